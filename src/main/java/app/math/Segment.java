package app.math;

/**
 * A sample point: x, y, z and the value measured there (a point of a 3D data set, a lag of a
 * torlevan, a section node with its distance). distance and extra are working fields that the
 * searches and interpolations set for themselves (e.g. the squared distance to a search centre).
 */
public class Segment extends Point3d {
  public double value;
  public double distance;
  public double extra;

  public Segment() {
  }

  public Segment(double x, double y, double z, double value) {
    super(x, y, z);
    this.value = value;
  }

  public Point3d copy() {
    return new Segment(x, y, z, value);
  }

  public String toString() {
    return "(" + x + "," + y + "," + z + "," + value + ")";
  }
}
