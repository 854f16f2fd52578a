package app.ui3;

import app.math.Point3dIndex;
import app.sort.SortComparator;

class SamplePointComparator implements SortComparator
{
	final PolygonEditor owner;

	SamplePointComparator(PolygonEditor polygonEditor)
	{
		this.owner = polygonEditor;
	}

	/**
	 * Sorts by ascending z, the distance along the outline. Equal values compare as 0, and so does a NaN, since both tests
	 * fail. Other types throw INVALID_TYPE.
	 */
	public int compare(Object o1, Object o2)
	{
		int comparison;
		if (o1 instanceof Point3dIndex && o2 instanceof Point3dIndex)
		{
			double key1 = ((Point3dIndex) o1).z;
			double key2 = ((Point3dIndex) o2).z;
			if (key1 < key2) comparison = -1;
			else if (key1 > key2) comparison = 1;
			else comparison = 0;
		}
		else throw INVALID_TYPE;
		return comparison;
	}
}
