/*
 * Compares two IntersectionPoints by their distance field, so that a sort puts them in ascending
 * order along the line.
 */
package app.model2;

import app.sort.SortComparator;

/**
 * Orders IntersectionPoints by their distance along the line.
 */
class IntersectionOrder implements SortComparator {
	final MeshGenerator owner;

	IntersectionOrder(MeshGenerator owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object first, Object second) {
		// Any other object, null included, fails the instanceof test and raises INVALID_TYPE.
		if (!(first instanceof IntersectionPoint) || !(second instanceof IntersectionPoint))
			throw INVALID_TYPE;
		double d1 = ((IntersectionPoint) first).distance;
		double d2 = ((IntersectionPoint) second).distance;
		if (d1 < d2)
			return -1;
		if (d1 > d2)
			return 1;
		return 0;
	}
}
