package app.math;

/**
 * A data record of the statistics and the estimators: a sample point with its value and a second
 * value (extra), its index; a voxel cell column (centre x, y, bottom z1, top z2 and plan area);
 * or the box plot of a torlevan lag (median, quartiles, whiskers).
 */
public class Cell3d extends Segment {
  public int index;
  public double z1;
  public double z2;
  public double area;
  public double median;
  public double lowerQuartile;
  public double upperQuartile;
  public double lowerWhisker;
  public double upperWhisker;

  public Cell3d() {
  }

  public Cell3d(double x, double y, double z, double value) {
    super(x, y, z, value);
  }

  public Cell3d(double x, double y, double z, double value, double extra) {
    super(x, y, z, value);
    this.extra = extra;
  }
}
