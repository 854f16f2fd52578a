package app.ui2;

import app.math.Point3d2i;
import app.sort.SortComparator;

/**
 * Orders Point3d2i samples by ascending w; a NaN w compares equal to anything.
 */
public class SampleComparator implements SortComparator {
	
	    
	    /**
	     * Compares two samples by their w value.
	     *
	     * @return -1 if the o1 element is less than the o2 element, 0 if they are
	     * equal, and 1 if o1 is greater than o2.
	     */
	    @Override
	    public int compare(Object o1, Object o2) {
		final double lhs = ((Point3d2i) o1).w;
		final double rhs = ((Point3d2i) o2).w;

		if (lhs < rhs) {
		    return -1;
		} else if (lhs > rhs) {
		    return 1;
		} else {
		    return 0;
		}
	    }
}
