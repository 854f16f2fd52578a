/*
 * Orders Integer indices into a Point3d array by x, then y, then z, and treats coordinate
 * differences within 1e-6 as equal, so nearly coincident points compare as 0.
 */
package contour;

import app.math.Point3d;
import app.sort.SortComparator;

class NodeComparator implements SortComparator
{
  private Point3d[] nodes;
  final TriangleMesh owner;

  public NodeComparator(TriangleMesh mesh, Point3d[] nodes)
  {
    this.owner = mesh; this.nodes = nodes; }

  @Override
  public int compare(Object p, Object q) {
    int pref = ((Integer)p).intValue();
    int qref = ((Integer)q).intValue();

    // Example: x values 1.0 and 1.0000005 differ by 5e-7, which is inside the tolerance, so the
    // comparison falls through to y.
    if (this.nodes[pref].x - this.nodes[qref].x < -0.000001D)
      return -1;
    if (this.nodes[pref].x - this.nodes[qref].x > 0.000001D)
      return 1;
    if (this.nodes[pref].y - this.nodes[qref].y < -0.000001D)
      return -1;
    if (this.nodes[pref].y - this.nodes[qref].y > 0.000001D)
      return 1;
    if (this.nodes[pref].z - this.nodes[qref].z < -0.000001D) {
      return -1;
    }
    if (this.nodes[pref].z - this.nodes[qref].z > 0.000001D) {
      return 1;
    }
    return 0;
  }
}
