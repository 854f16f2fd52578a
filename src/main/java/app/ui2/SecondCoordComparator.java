package app.ui2;

import java.util.Vector;

import app.math.Point3d;
import sort.SortComparator;

/**
 * Orders IndexRef entries by the y, the second coordinate, of the Point3d they index in values; a
 * NaN y compares equal to anything.
 */
class SecondCoordComparator implements SortComparator {
	    private Vector values;

	    public SecondCoordComparator(Vector vals) {
		values = vals;
	    }

	    /**
	     * Compares two index references by the y coordinate of the points they refer to.
	     *
	     * @return -1 if the o1 element is less than the o2 element, 0 if they are
	     * equal, and 1 if o1 is greater than o2.
	     */
	    @Override
	    public int compare(Object o1, Object o2) {
		final IndexRef i1 = (IndexRef) o1;
		final IndexRef i2 = (IndexRef) o2;

		double lhs = ((Point3d) values.get(i1.index)).y;
		double rhs = ((Point3d) values.get(i2.index)).y;

		if (lhs < rhs) {
		    return -1;
		} else if (lhs > rhs) {
		    return 1;
		} else {
		    return 0;
		}
	    }

	}
