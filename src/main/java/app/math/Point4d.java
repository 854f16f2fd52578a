package app.math;

/**
 * A point with a fourth coordinate w (e.g. the distance along a line) and the grid indices of the
 * cell it belongs to.
 */
public class Point4d extends Point3d2i {
  public Point4d() {
  }

  public Point4d(double x, double y, double z, double w) {
    super(x, y, z, w);
  }
}
