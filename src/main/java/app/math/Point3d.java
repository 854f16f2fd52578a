/*
 * Mutable point with public x, y and z. copy and clone build a new Point3d field by field, and
 * isNear tests closeness one axis at a time.
 */
package app.math;

public class Point3d {
  public Point3d(double x, double y, double z) {
	  this.x = x;
	  this.y = y;
	  this.z = z;
  }

  public Point3d(Point3d other) {
    this.x = other.x;
    this.y = other.y;
    this.z = other.z;
  }

  public Point3d copy() {
    return new Point3d(this.x, this.y, this.z);
  }

  public Point3d() {
    super();
    this.x = 0.0D;
    this.y = 0.0D;
    this.z = 0.0D;
  }

	/**
	 * This is a box test, not a distance test: each axis gap must be strictly below tolerance, so
	 * a tolerance of 0 never matches. Example: (0,0,0) and (0.5,0,0.9) with tolerance 1 match,
	 * though their distance is about 1.03.
	 */
	public boolean isNear(Point3d other, double tolerance) {
	    double dx = Math.abs(x - other.x);
	    double dy = Math.abs(y - other.y);
	    double dz = Math.abs(z - other.z);
	    if ((dx < tolerance) && (dy < tolerance) && (dz < tolerance)) {
	      return true;
	    }
	    return false;
	}

  /**
   * Output has the form (x,y,z) with no spaces.
   */
  public String toString() {
    StringBuilder buffer = new StringBuilder("(");
    buffer.append(this.x).append(",").append(this.y).append(",").append(this.z).append(")");
    return new String(buffer);
  }

  /**
   * Returns copy(), so the result is a Point3d even when this is a subclass instance.
   */
  public Object clone() {
    return copy();
  }

  public double x;
  public double y;
  public double z;
}
