package app.math;

/**
 * A node between two surfaces at (x, y): the heights of the upper and the lower surface (1.0e43
 * where a surface has no point here), which surface it came from (0 lower, 1 upper), and its
 * distance from the start of the edge it lies on.
 */
public class Node {
  public double x;
  public double y;
  public double upperZ;
  public double lowerZ;
  public int side;
  public double distance;

  public Node(double x, double y, double upperZ, double lowerZ, int side) {
    this.x = x;
    this.y = y;
    this.upperZ = upperZ;
    this.lowerZ = lowerZ;
    this.side = side;
  }
}
