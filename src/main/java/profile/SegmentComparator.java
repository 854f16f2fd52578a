package profile;

import app.math.Segment;
import app.sort.SortComparator;

/**
 * Orders section nodes (Segment) by ascending distance along the section, held in their value
 * field. Equal distances compare as 0.
 */
class SegmentComparator implements SortComparator {
	@Override
	public int compare(Object a, Object b) {
		if (a instanceof Segment && b instanceof Segment) {
			double da = ((Segment) a).value;
			double db = ((Segment) b).value;
			if (da < db)
				return -1;
			else if (da > db)
				return 1;
			else
				return 0;
		}
		throw INVALID_TYPE;
	}
}
