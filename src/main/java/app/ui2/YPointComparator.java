package app.ui2;

import java.awt.geom.Point2D;
import java.util.Vector;

import sort.SortComparator;

	/**
	 * Orders IndexRef entries by the y of the Point2D.Double they index in the shared values
	 * vector; a NaN y compares equal to anything.
	 */
	class YPointComparator implements SortComparator {
	    private Vector values;

	    public YPointComparator(Vector vals) {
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

		double lhs = ((Point2D.Double) values.get(i1.index)).y;
		double rhs = ((Point2D.Double) values.get(i2.index)).y;

		if (lhs < rhs) {
		    return -1;
		} else if (lhs > rhs) {
		    return 1;
		} else {
		    return 0;
		}
	    }

	}
