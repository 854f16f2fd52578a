package sorting;

import app.math.Segment;
import app.sort.SortComparator;

/**
 * Orders segments by ascending distance. Equal distances compare as 0.
 */
public class DistanceComparator implements SortComparator {
	@Override
	public int compare(Object a, Object b) {
		if (a instanceof Segment && b instanceof Segment) {
			double da = ((Segment) a).distance;
			double db = ((Segment) b).distance;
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
