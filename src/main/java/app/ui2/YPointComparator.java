package app.ui2;

import java.awt.geom.Point2D;
import java.util.Vector;

import app.sort.SortComparator;

	/**
	 * Orders EdgeRange entries by the y of the Point2D.Double at their lower end in the shared values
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
		final EdgeRange i1 = (EdgeRange) o1;
		final EdgeRange i2 = (EdgeRange) o2;

		double lhs = ((Point2D.Double) values.get(i1.lowerIndex)).y;
		double rhs = ((Point2D.Double) values.get(i2.lowerIndex)).y;

		if (lhs < rhs) {
		    return -1;
		} else if (lhs > rhs) {
		    return 1;
		} else {
		    return 0;
		}
	    }

	}
