package app.ui2;

import java.awt.geom.Point2D;
import java.util.Vector;

import app.sort.SortComparator;

/**
 * Like YPointComparator but for Point2D.Float; y is widened to double exactly, and a NaN y
 * compares equal to anything.
 */
class YFloatPointComparator implements SortComparator {
	    private Vector values;

	    public YFloatPointComparator(Vector vals) {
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

		double lhs = ((Point2D.Float) values.get(i1.lowerIndex)).y;
		double rhs = ((Point2D.Float) values.get(i2.lowerIndex)).y;

		if (lhs < rhs) {
		    return -1;
		} else if (lhs > rhs) {
		    return 1;
		} else {
		    return 0;
		}
	    }

	}
