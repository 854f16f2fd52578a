package app.math;

/**
 * The point where a section line crosses a line of a layer: x, y, its height z and its distance
 * along the section.
 */
public class Crossing extends Point3d {
  public double distance;

  public Crossing(double x, double y, double z, double distance) {
    super(x, y, z);
    this.distance = distance;
  }
}
