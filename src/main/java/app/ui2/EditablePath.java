/*
 * Stores a double-precision path as parallel arrays of segment types and x and y coordinates, one
 * entry per stored point, and answers the Shape queries on it. Every append goes through
 * ensureCapacity, which demands a prior moveTo and doubles the arrays when they are full. Hit
 * tests translate the path to the query point and count crossings of a ray along an axis in
 * computeCrossings; the total is either a winding number or a plain crossing count.
 * PathSegmentIterator reads the arrays and point count directly to walk the segments.
 */
package app.ui2;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;

public final class EditablePath
  implements Shape, Cloneable
{
  int windingRule;
  byte[] segmentTypes;
  double[] xs;
  double[] ys;
  /**
   * Index of the current subpath's moveto. It stays -1 until the first moveTo, and ensureCapacity
   * rejects any other append while it is -1.
   */
  private int lastMoveIndex = -1;

  /**
   * Number of entries in use. A close entry counts as one and holds a copy of its subpath's moveto
   * point.
   */
  int pointCount;

  public EditablePath() {
    this(PathIterator.WIND_NON_ZERO, 10);
  }

  public EditablePath(int rule)
  {
    this(rule, 10);
  }

  public EditablePath(int rule, int initialCapacity)
  {
    if ((rule != PathIterator.WIND_EVEN_ODD) && (rule != PathIterator.WIND_NON_ZERO)) {
      throw new IllegalArgumentException();
    }
    this.windingRule = rule;

    if (initialCapacity < 10)
      initialCapacity = 10;
    this.segmentTypes = new byte[initialCapacity];
    this.xs = new double[initialCapacity];
    this.ys = new double[initialCapacity];
  }

  /**
   * Copies any shape by walking its iterator into fresh arrays, keeping the shape's winding rule.
   */
  private EditablePath(Shape shape)
  {
    this.segmentTypes = new byte[10];
    this.xs = new double[10];
    this.ys = new double[10];
    PathIterator iterator = shape.getPathIterator(null);
    setWindingRule(iterator.getWindingRule());
    appendIterator(iterator, false);
  }

  public void moveTo(double x, double y)
  {
    this.lastMoveIndex = this.pointCount;
    ensureCapacity(this.pointCount + 1);
    this.segmentTypes[this.pointCount] = PathIterator.SEG_MOVETO;
    this.xs[this.pointCount] = x;
    this.ys[(this.pointCount++)] = y;
  }

  public void lineTo(double x, double y)
  {
    ensureCapacity(this.pointCount + 1);
    this.segmentTypes[this.pointCount] = PathIterator.SEG_LINETO;
    this.xs[this.pointCount] = x;
    this.ys[(this.pointCount++)] = y;
  }

  public void closePath()
  {
    // A second close in a row is ignored. The new entry repeats the moveto coordinates so the
    // bounds and crossing code can read a point there.
    if ((this.pointCount < 1) || (this.segmentTypes[(this.pointCount - 1)] != PathIterator.SEG_CLOSE))
    {
      ensureCapacity(this.pointCount + 1);
      this.segmentTypes[this.pointCount] = PathIterator.SEG_CLOSE;
      this.xs[this.pointCount] = this.xs[this.lastMoveIndex];
      this.ys[(this.pointCount++)] = this.ys[this.lastMoveIndex];
    }
  }

  /**
   * Only move, line and close segments add entries; other segment types match no case and are
   * passed over. With connect set and a non-empty path, the first moveto becomes a lineTo joining
   * the old end, unless the path ends in a close at that same point.
   */
  private void appendIterator(PathIterator iterator, boolean connect)
  {
    double[] coords = new double[6];
    while (!iterator.isDone())
    {
      switch (iterator.currentSegment(coords))
      {
      case PathIterator.SEG_MOVETO:
        if ((!connect) || (this.pointCount == 0))
        {
          moveTo(coords[0], coords[1]);
        }
        else
          if ((this.pointCount < 1) || (this.segmentTypes[(this.pointCount - 1)] != PathIterator.SEG_CLOSE) || (coords[0] != this.xs[(this.pointCount - 1)]) || (coords[1] != this.ys[(this.pointCount - 1)]))
          {
            lineTo(coords[0], coords[1]);
          }break;
      case PathIterator.SEG_LINETO:
        lineTo(coords[0], coords[1]);
        break;
      case PathIterator.SEG_CLOSE:
        closePath();
      }

      connect = false;
      iterator.next();
    }
  }

  public void setWindingRule(int rule)
  {
    if ((rule != PathIterator.WIND_EVEN_ODD) && (rule != PathIterator.WIND_NON_ZERO)) {
      throw new IllegalArgumentException();
    }
    this.windingRule = rule;
  }

  @Override
  public Rectangle getBounds()
  {
    return getBounds2D().getBounds();
  }

  @Override
  public Rectangle2D getBounds2D()
  {
    double minX;
    double minY;
    double maxX;
    double maxY;
    if (this.pointCount > 0)
    {
      minX = maxX = this.xs[0];
      minY = maxY = this.ys[0];
    } else
    {
      minY = maxX = minX = maxY = 0.0D;
    }
    for (int i = 0; i < this.pointCount; i++) {
      minX = Math.min(this.xs[i], minX);
      minY = Math.min(this.ys[i], minY);
      maxX = Math.max(this.xs[i], maxX);
      maxY = Math.max(this.ys[i], maxY);
    }

    return new Rectangle2D.Double(minX, minY, maxX - minX, maxY - minY);
  }

  @Override
  public boolean contains(double x, double y) {
    // Inside means a nonzero signed crossing count on a ray from the point, or an odd count under
    // the even-odd rule.
    int count = windingCount(x, y);
    if ((this.windingRule == PathIterator.WIND_EVEN_ODD) ? ((count & 1) != 0) : (count != 0)) {
      return true;
    }
    return false;
  }

  @Override
  public boolean contains(Point2D point)
  {
    return contains(point.getX(), point.getY());
  }

  @Override
  public boolean contains(double x, double y, double w, double h) {
    if (!getBounds2D().intersects(x, y, w, h))
      return false;

    // Tests the top, bottom, right and left edges in turn. Any edge crossed by the path means the
    // rectangle is partly outside.
    if ((countCrossings(x, y, false, w) != 0) || (countCrossings(x, y + h, false, w) != 0) || (countCrossings(x + w, y, true, h) != 0) || (countCrossings(x, y, true, h) != 0))
    {
      return false;
    }

    // With no edge crossed, the rectangle is wholly in or wholly out, so the winding count at one
    // corner decides. The winding rule is not consulted here.
    if (windingCount(x, y) != 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean contains(Rectangle2D rect)
  {
    return contains(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  @Override
  public boolean intersects(double x, double y, double w, double h)
  {
    // Any path crossing of a rectangle edge means overlap. With none, a nonzero winding count at
    // the (x, y) corner means the rectangle lies inside the path.
    if ((countCrossings(x, y, false, w) != 0) || (countCrossings(x, y + h, false, w) != 0) || (countCrossings(x + w, y, true, h) != 0) || (countCrossings(x, y, true, h) != 0))
    {
      return true;
    }
    if (windingCount(x, y) != 0) {
      return true;
    }
    return false;
  }

  @Override
  public boolean intersects(Rectangle2D rect)
  {
    return intersects(rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  @Override
  public PathIterator getPathIterator(AffineTransform transform)
  {
    return new PathSegmentIterator(this, transform);
  }

  @Override
  public PathIterator getPathIterator(AffineTransform transform, double flatness)
  {
    return new FlatteningPathIterator(getPathIterator(transform), flatness);
  }

  /**
   * The copy goes through the private shape constructor, so it gets its own arrays holding the
   * same entries.
   */
  @Override
  public Object clone() {
    return new EditablePath(this);
  }

  /**
   * Growth doubles all three arrays together and copies only the used entries; for example, a path
   * of capacity 10 holding 10 points grows to 20 when the 11th is added. The check reads only xs,
   * so the three arrays must keep the same length.
   */
  private void ensureCapacity(int required)
  {
    if (this.lastMoveIndex < 0)
      throw new IllegalPathStateException("need initial moveto");
    if (required <= this.xs.length) {
      return;
    }
    byte[] newTypes = new byte[this.segmentTypes.length << 1];
    byte[] oldTypes = this.segmentTypes; 
    System.arraycopy(oldTypes, 0, newTypes, 0, this.pointCount);
    this.segmentTypes = newTypes;

    double[] newXs = new double[this.xs.length << 1];
    double[] oldXs = this.xs; 
    System.arraycopy(oldXs, 0, newXs, 0, this.pointCount);
    this.xs = newXs;

    double[] newYs = new double[this.ys.length << 1];
    double[] oldYs = this.ys; 
    System.arraycopy(oldYs, 0, newYs, 0, this.pointCount);
    this.ys = newYs;
  }

  /**
   * Unsigned count of path crossings with the segment from (x, y) of the given length, running
   * along x, or along y when vertical is set. Any nonzero result means the segment meets the path.
   */
  private int countCrossings(double x, double y, boolean vertical, double length) {
    return computeCrossings(x, y, false, vertical, length);
  }

  /**
   * Winding number of the point, taken on a ray along y of practically unlimited length.
   */
  private int windingCount(double x, double y) {
    return computeCrossings(x, y, true, true, 1.7976931348623158E307D);
  }

  // Counts path crossings of the ray from (x, y) of the given length, along x or, with swapAxes, along y.
  // With signed set, downward crossings count -1, which yields a winding number.
  private int computeCrossings(double x, double y, boolean signed, boolean swapAxes, double maxDistance) {
    double curX = 0.0D;
    double curY = 0.0D;
    double moveX = 0.0D;
    double moveY = 0.0D;
    int sign = signed ? -1 : 1;
    double[] coeffs = new double[4];
    double t = 0.0D;

    int j = 0;
    int crossings = 0;
    int subpathOpen = 0;

    if (this.pointCount == 0)
      return 0;
    // Swapping the coordinate arrays turns a ray along y into one along x, so the loop only
    // handles the x case. The arrays are swapped back before returning.
    if (swapAxes) {
      double[] tmp = this.ys; this.ys = this.xs; this.xs = tmp;
      double temp = x; x = y; y = temp;
    }
    // small offset that keeps vertices lying exactly on the ray off it
    double eps = this.ys[0] * 1.E-7D;
    // eps is scaled by the first stored y coordinate after any swap, and 1e-7 is used when that
    // product is zero.
    if (eps == 0.D)
    {
      eps = 1.E-7D;
    }
    int index = 0;
    while (index < this.pointCount) {
      switch (this.segmentTypes[index]) {
      case PathIterator.SEG_MOVETO: {
        // A new moveto implicitly closes an open previous subpath with a straight segment back to
        // its start.
        if (subpathOpen != 0) {
          double x1 = curX; double y1 = curY; double x2 = moveX; double y2 = moveY;
          // Endpoints lying exactly on the ray are nudged by eps, so a vertex shared by two
          // segments is counted on one side only.
          if (y1 == 0.D) { y1 -= eps; } if (y2 == 0.D) y2 -= eps;
          if (Line2D.linesIntersect(x1, y1, x2, y2, eps, 0.D, maxDistance, 0.D)) {
            // A segment whose y decreases adds 1, and any other adds sign. For example, an edge
            // translated to run from (5, 5) to (5, -5) crosses the ray at x = 5 and adds 1.
            crossings += (y2 < y1 ? 1 : sign);
          }
          x1 = moveX; y1 = moveY;
        }
        // Coordinates are kept relative to the query point, which makes the ray the positive x
        // axis from eps to maxDistance.
        curX = moveX = this.xs[index] - x; curY = moveY = this.ys[(index++)] - y; subpathOpen = 1;
        break;
      }
      case PathIterator.SEG_LINETO: {
        double x1 = curX; double y1 = curY;
        double x2 = this.xs[index] - x; double y2 = this.ys[(index++)] - y;
        if (y1 == 0.D) { y1 -= eps; } if (y2 == 0.D) y2 -= eps;
        if (Line2D.linesIntersect(x1, y1, x2, y2, eps, 0.D, maxDistance, 0.D)) {
          crossings += (y2 < y1 ? 1 : sign);
        }
        curX = this.xs[(index - 1)] - x; curY = this.ys[(index - 1)] - y;
        break;
      }
      case PathIterator.SEG_QUADTO: {
        double x1 = curX; double y1 = curY;
        double cx = this.xs[index] - x; double cy = this.ys[(index++)] - y;
        double x2 = this.xs[index] - x; double y2 = this.ys[(index++)] - y;
        // The curve is skipped when all its points lie at or left of the origin, or when no
        // consecutive control points straddle y = 0. In either case the curve stays within its
        // control hull and cannot reach the ray.
        if ((x1 > 0.D) || (cx > 0.D) || (x2 > 0.D)) {
          if ((y1 * cy <= 0.D) || (cy * y2 <= 0.D)) {
            if (y1 == 0.D) { y1 -= eps; } if (y2 == 0.D) y2 -= eps;
            // These are the coefficients of y(t) = y1 + 2t(cy - y1) + t^2(y2 - 2cy + y1), solved
            // for y(t) = 0. Roots are examined only when two are reported.
            coeffs[0] = y1;
            coeffs[1] = (2.0D * (cy - y1));
            coeffs[2] = (y2 - 2.0D * cy + y1);
            int rootCount;
            if ((rootCount = QuadCurve2D.solveQuadratic(coeffs)) == 2)
              for (int i = 0; i < rootCount; i++) {
                double root = coeffs[i];
                // Only roots strictly inside (0, 1) count. The crossing's x is the curve's x at
                // that t, and the sign of dy/dt picks the direction.
                if ((root > 0.D) && (root < 1.D)) {
                  double rootX = root * root * (x2 - 2.0D * cx + x1) + 2.0D * root * (cx - x1) + x1;
                  if ((rootX >= 0.D) && (rootX <= maxDistance)) {
                    crossings += (2.0D * root * (y2 - 2.0D * cy + y1) + 2.0D * (cy - y1) < 0.D ? 1 : sign);
                  }
                }
              }
          }
        }
        curX = this.xs[(index - 1)] - x; curY = this.ys[(index - 1)] - y;
        break;
      }
      case PathIterator.SEG_CUBICTO: {
        double x1 = curX; double y1 = curY;
        double c1x = this.xs[index] - x; double c1y = this.ys[(index++)] - y;
        double c2x = this.xs[index] - x; double c2y = this.ys[(index++)] - y;
        double x2 = this.xs[index] - x; double y2 = this.ys[(index++)] - y;
        if ((x1 > 0.D) || (c1x > 0.D) || (c2x > 0.D) || (x2 > 0.D)) {
          if ((y1 * c1y <= 0.D) || (c1y * c2y <= 0.D) || (c2y * y2 <= 0.D)) {
            if (y1 == 0.D) { y1 -= eps; } if (y2 == 0.D) y2 -= eps;
            // Power-basis coefficients of the cubic y(t). solveCubic overwrites coeffs with its
            // real roots and returns how many it found.
            coeffs[0] = y1;
            coeffs[1] = (3.0D * (c1y - y1));
            coeffs[2] = (3.0D * (c2y + y1 - 2.0D * c1y));
            coeffs[3] = (y2 - 3.0D * c2y + 3.0D * c1y - y1);
            int rootCount;
            if ((rootCount = CubicCurve2D.solveCubic(coeffs)) != 0)
              for (int i = 0; i < rootCount; i++) {
                double root = coeffs[i];
                if ((root > 0.D) && (root < 1.D)) {
                  double rootX = -(root * root * root) * (x1 - 3.0D * c1x + 3.0D * c2x - x2) + 3.0D * root * root * (x1 - 2.0D * c1x + c2x) + 3.0D * root * (c1x - x1) + x1;
                  if ((rootX >= 0.D) && (rootX <= maxDistance)) {
                    crossings += (3.0D * root * root * (y2 + 3.0D * c1y - 3.0D * c2y - y1) + 6.0D * root * (y1 - 2.0D * c1y + c2y) + 3.0D * (c1y - y1) < 0.D ? 1 : sign);
                  }
                }
              }
          }
        }
        curX = this.xs[(index - 1)] - x; curY = this.ys[(index - 1)] - y;
        break;
      }
      case PathIterator.SEG_CLOSE: {
        double x1 = curX; double y1 = curY; double x2 = moveX; double y2 = moveY;
        if (y1 == 0.D) { y1 -= eps; } if (y2 == 0.D) y2 -= eps;
        if (Line2D.linesIntersect(x1, y1, x2, y2, eps, 0.D, maxDistance, 0.D)) {
          crossings += (y2 < y1 ? 1 : sign);
        }
        // The close entry holds one point, so index advances by one, and the subpath is now
        // closed.
        curX = moveX; curY = moveY; index++; subpathOpen = 0; break;
      }
      default:
        break;
      }
    }
    if (subpathOpen != 0) {
      double x1 = curX; double y1 = curY; double x2 = moveX; double y2 = moveY;
      if (y1 == 0.D) { y1 -= eps; } if (y2 == 0.D) y2 -= eps;
      if (Line2D.linesIntersect(x1, y1, x2, y2, eps, 0.D, maxDistance, 0.D)) {
        crossings += (y2 < y1 ? 1 : sign);
      }
    }
    if (swapAxes) {
      double[] tmp = this.ys; this.ys = this.xs; this.xs = tmp;
    }
    return crossings;
  }
}
