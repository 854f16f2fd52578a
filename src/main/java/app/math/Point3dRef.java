/*
 * Point holding a reference to a float normal vector, which is null by default. toString reports
 * only the coordinates, in Point3d's format.
 */
package app.math;

public class Point3dRef extends Point3d {

	public Point3dRef() {
		super();
		this.x = 0.0D;
		this.y = 0.0D;
		this.z = 0.0D;
		this.normal = null;
	}

	public Point3dRef(double paramDouble1, double paramDouble2,	double paramDouble3, Vector3f paramVector3f) {
		super();
		this.x = paramDouble1;
		this.y = paramDouble2;
		this.z = paramDouble3;
		this.normal = paramVector3f;
	}

	public String toString() {
		return super.toString();
	}

	public Vector3f normal;
}
