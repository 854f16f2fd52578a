/*
 * Walks an EditablePath's entry arrays segment by segment, reading its fields directly, and
 * applies an optional transform to the coordinates it hands out.
 */
package app.ui2;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

class PathSegmentIterator
  implements PathIterator
{
  // number of stored points per segment type
  private static final int[] segmentSizes = { 1, 1, 2, 3, 0 };
  final EditablePath path;
  private final AffineTransform transform;
  /**
   * Entry index of the current segment. It starts at 0, and iteration is done once it reaches the
   * path's point count.
   */
  private int index;

  PathSegmentIterator(EditablePath path, AffineTransform transform)
  {
    this.path = path;
    this.transform = transform;
  }

  @Override
  public int getWindingRule()
  {
    return this.path.windingRule;
  }

  @Override
  public boolean isDone()
  {
    if (this.index >= this.path.pointCount) {
      return true;
    }
    return false;
  }

  @Override
  public void next()
  {
    byte type = this.path.segmentTypes[this.index];
    // A close reports no points but occupies one entry, so it advances by one; a line advances by
    // one and a cubic by three.
    if (type == PathIterator.SEG_CLOSE)
      this.index += 1;
    else
      this.index += segmentSizes[type];
  }

  @Override
  public int currentSegment(float[] coords)
  {
    byte type = this.path.segmentTypes[this.index];
    int count = segmentSizes[type];
    // Coordinates go into coords as x, y pairs, with point j at 2j and 2j + 1, and the transform
    // rewrites them in place. A close leaves coords untouched.
    if (count > 0) {
      for (int j = 0; j < count; j++) {
        coords[(j << 1)] = (float)this.path.xs[(this.index + j)];
        coords[((j << 1) + 1)] = (float)this.path.ys[(this.index + j)];
      }
      if (this.transform != null)
        this.transform.transform(coords, 0, coords, 0, count);
    }
    return type;
  }

  @Override
  public int currentSegment(double[] coords)
  {
    byte type = this.path.segmentTypes[this.index];
    int count = segmentSizes[type];
    if (count > 0) {
      for (int j = 0; j < count; j++) {
        coords[(j << 1)] = this.path.xs[(this.index + j)];
        coords[((j << 1) + 1)] = this.path.ys[(this.index + j)];
      }
      if (this.transform != null)
        this.transform.transform(coords, 0, coords, 0, count);
    }
    return type;
  }
}
