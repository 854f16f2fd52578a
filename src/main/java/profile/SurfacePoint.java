package profile;

import java.util.Vector;

/**
 * Where the cut line of another fault meets the top and the base trace of a fault: the top
 * position (x2, y1), its distance along the top trace (z2) and segment index (index1), the base
 * position (x1, y2), its distance along the base trace (z1) and segment index (index2), and the
 * points of the cut from top to base. An index of -1 means that trace was not met.
 */
class SurfacePoint {
	final Fault fault;
	double x1, y1, z1;
	double x2, y2, z2;
	int index1 = -1;
	int index2 = -1;
	Vector triangles = null;

	SurfacePoint(Fault fault) {
		this.fault = fault;
	}
}
