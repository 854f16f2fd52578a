package profile;

import app.sort.SortComparator;

/**
 * Orders the cut points of a fault along its top trace: by the segment they lie on, then by their
 * distance along the trace.
 */
class SelectionListener implements SortComparator {
	final Fault fault;

	SelectionListener(Fault fault) {
		this.fault = fault;
	}

	public int compare(Object first, Object second) {
		if (!(first instanceof SurfacePoint) || !(second instanceof SurfacePoint))
			throw INVALID_TYPE;
		SurfacePoint a = (SurfacePoint) first;
		SurfacePoint b = (SurfacePoint) second;
		if (a.index1 != b.index1)
			return a.index1 < b.index1 ? -1 : 1;
		return Double.compare(a.z2, b.z2);
	}
}
