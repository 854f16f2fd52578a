/*
 * Orders Segment objects by their min corner, ascending: minY first, then minX, then minZ.
 */
package app.voxel.io;

import app.sort.SortComparator;

public class SortByMinY implements SortComparator {
	
	double comp1Y;
	double comp2Y;
	
	double comp1X;
	double comp2X;
	
	double comp1Z;
	double comp2Z;
	
	//Comparator interface method
	@Override
	public int compare(Object o1, Object o2)
	{
		comp1Y = ((Segment)o1).minY;
		comp2Y = ((Segment)o2).minY;
		
		comp1X = ((Segment)o1).minX;
		comp2X = ((Segment)o2).minX;
		
		comp1Z = ((Segment)o1).minZ;
		comp2Z = ((Segment)o2).minZ;
		
		// For example, with equal minY and minX of 4.0 against 2.0, it returns 1 without reading
		// Z.
		if(comp1Y < comp2Y) return -1;
		else if(comp1Y > comp2Y) return 1;
		else if(comp1X < comp2X) return -1;
		else if(comp1X > comp2X) return 1;
		else if(comp1Z < comp2Z) return -1;
		else if(comp1Z > comp2Z) return 1;
		return 0;
	}
	
	
}
