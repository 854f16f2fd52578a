/*
 * Orders Segment objects by their max corner, ascending: maxZ first, then maxX, then maxY.
 */
package app.voxel.io;

import app.sort.SortComparator;

public class SortByMaxZ implements SortComparator {
	
	double comp1Z;
	double comp2Z;
	
	double comp1X;
	double comp2X;
	
	double comp1Y;
	double comp2Y;
	
	//Comparator interface method
	@Override
	public int compare(Object o1, Object o2)
	{
		comp1Z = ((Segment)o1).maxZ;
		comp2Z = ((Segment)o2).maxZ;
		
		comp1X = ((Segment)o1).maxX;
		comp2X = ((Segment)o2).maxX;
		
		comp1Y = ((Segment)o1).maxY;
		comp2Y = ((Segment)o2).maxY;
		
		// For example, with equal maxZ and maxX of 1.0 against 3.0, it returns -1 without reading
		// Y.
		if(comp1Z < comp2Z) return -1;
		else if(comp1Z > comp2Z) return 1;
		else if(comp1X < comp2X) return -1;
		else if(comp1X > comp2X) return 1;
		else if(comp1Y < comp2Y) return -1;
		else if(comp1Y > comp2Y) return 1;
		return 0;
	}
	
	
}
