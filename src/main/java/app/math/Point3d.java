package app.math;

public class Point3d {
  public Point3d(double paramDouble1, double paramDouble2, double paramDouble3) {
	  this.x = paramDouble1;
	  this.y = paramDouble2;
	  this.z = paramDouble3;
  }

  public Point3d(Point3d paramPoint3d) {
    this.x = paramPoint3d.x;
    this.y = paramPoint3d.y;
    this.z = paramPoint3d.z;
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
	 * True only when every axis differs by strictly less than the tolerance, so the match region
	 * is a cube, not a sphere. A tolerance of zero never matches, and NaN coordinates never match.
	 */
	public boolean isNear(Point3d paramPoint3d, double paramDouble) {
	    double dx = Math.abs(x - paramPoint3d.x);
	    double dy = Math.abs(y - paramPoint3d.y);
	    double dz = Math.abs(z - paramPoint3d.z);
	    if ((dx < paramDouble) && (dy < paramDouble) && (dz < paramDouble)) {
	      return true;
	    }
	    return false;
	}

  public String toString() {
    StringBuilder buffer = new StringBuilder("(");
    buffer.append(this.x).append(",").append(this.y).append(",").append(this.z).append(")");
    return new String(buffer);
  }

  /**
   * Returns copy(), so a subclass instance clones to a plain Point3d without its extra fields.
   */
  public Object clone() {
    return copy();
  }

  public double x;
  public double y;
  public double z;
}
