/*
 * A vector of Point2D.Double vertices that caches its summed segment length, with -1 marking the
 * length as not yet computed.
 */
package app.ui2;

import java.awt.geom.Point2D;
import java.util.Vector;

class Polyline extends Vector
{
  public boolean closed = false;
  public double length = -1.0D;

  public Polyline() {
  }

  public void computeLength() {
    // These reads need at least two points and throw otherwise.
    Point2D.Double first = (Point2D.Double)get(0);
    Point2D.Double second = (Point2D.Double)get(1);
    this.length = 0.0D;
    for (int i = 0; i < size() - 1; i++) {
      Point2D.Double current = (Point2D.Double)get(i);
      Point2D.Double following = (Point2D.Double)get(i + 1);
      this.length += Math.sqrt((current.x - following.x) * (current.x - following.x) + (current.y - following.y) * (current.y - following.y));
    }
  }

  public double getLength()
  {
    // The length is computed once. Later calls return the stored value unless length is set back
    // to -1.
    if (this.length == -1.0D) {
      computeLength();
    }
    return this.length;
  }
}
