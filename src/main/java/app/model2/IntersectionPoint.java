package app.model2;

/**
 * A crossing of two lines found by MeshGenerator: its position, the index of the line segment it
 * lies on and its distance along the line from the line's start.
 */
class IntersectionPoint {
	final MeshGenerator owner;
	double x;
	double y;
	double z;
	int index;
	double distance;

	IntersectionPoint(MeshGenerator owner, double x, double y, double z, int index, double distance) {
		this.owner = owner;
		this.x = x;
		this.y = y;
		this.z = z;
		this.index = index;
		this.distance = distance;
	}
}
