/*
 * Maintains a piecewise-linear curve as a list of Point3d nodes in non-decreasing x, whose y
 * values are snapped to evenly spaced levels between a lower and an upper limit. Point edits,
 * range changes and the preset initializers fed by PointDataStatistics change the nodes and then
 * mostly call rebuildSegments. That method turns each adjacent node pair into a {slope, start y}
 * entry, or into a NaN pair where a y is NaN. Each grid build adds both limits, so snapping, which
 * reads the first two levels, always finds them.
 */
package contour;

import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;
import app.math.Point3d;

import java.util.Vector;

public class PiecewiseCurve {
  /**
   * One double[2] per adjacent node pair, where entry i covers nodes i and i+1; only
   * rebuildSegments fills it.
   */
  private Vector segments = new Vector();
  /**
   * Nodes are kept in non-decreasing x, and a NaN y marks a gap; the constructor keeps the
   * caller's vector itself rather than a copy.
   */
  private Vector nodes = new Vector();
  /**
   * Evenly spaced y levels from clower to cupper inclusive.
   */
  private Vector grid = new Vector();
  private double clower = 0.0;
  private double cupper = 1.0;
  /**
   * Level count kept so that setRange can rebuild the grid with the same number of levels.
   */
  private int cgridSize = 2;

  public PiecewiseCurve(int gsize, double lowerLimit, double upperLimit, Vector nds)
  {
    nodes = nds;
    cupper = upperLimit;
    clower = lowerLimit;

    grid = new Vector();
    // Example: gsize 5 over 0..1 gives delta 0.25 and levels 0, 0.25, 0.5, 0.75, 1; the end levels
    // are added directly, so cupper is exact rather than accumulated.
    double delta = (cupper - clower) / (double) (gsize - 1);
    double level = clower;
    grid.add(new Double(clower));
    for (int i = 0; i < gsize - 2; ++i)
    {
      level += delta;
      grid.add(new Double(level));
    }
    grid.add(new Double(cupper));
    cgridSize = grid.size();

    // No sorting happens here, so the segment order follows the order of the given nodes.
    rebuildSegments();
  }

  /**
   * Default curve: a two-level grid of 0 and 1, with no nodes or segments.
   */
  public PiecewiseCurve() {
    grid.add(new Double(0.0));
    grid.add(new Double(1.0));
    cgridSize = 2;
  }

  /**
   * Snaps p.y in place to the grid, drops p if it nearly repeats an existing node, and otherwise
   * inserts it in x order and rebuilds the segments.
   */
  public void addPoint(Point3d p)
  {
    // A y within half of this gap from a level is pulled onto that level.
    double levelGap = ((Double)grid.get(1)).doubleValue() - ((Double)grid.get(0)).doubleValue();

    // snap the y value to a nearby grid level
    int vSize = grid.size();
    // p.y is re-read on each pass, so after one snap later levels compare against the snapped
    // value. Example with levels 0, 0.5, 1: y 0.3 snaps to 0.5, and y 0.25 ties and goes to 0. A
    // NaN y is left alone.
    for (int i = 0; i < vSize; ++i) {
      double level = ((Double)grid.get(i)).doubleValue();
      double dPosY = p.y;
      if (!(Double.isNaN(dPosY)))
      {
        if (Math.abs(level - dPosY) < 0.000001) {
          p.y = level;
          break;
        }if (Math.abs(level - dPosY) > levelGap * 0.5)
          continue;
        p.y = level;
      }
    }

    // A single node needs no ordering, and the method returns before rebuildSegments.
    if (nodes.isEmpty()) {
      nodes.add(p);
      return;
    }

    // The duplicate tolerance is 1% of the nodes' x span, capped at 0.001: a span of 0.05 gives
    // 0.0005 and a span of 10 gives 0.001. A zero span, with every node at one x, falls back to
    // 1e-6.
    double dEps = spanOfNodes() / 100.0;
    if (dEps > 0.001)
      dEps = 0.001;

    if (dEps == 0.0) {
      dEps = 0.000001;
    }
    int i;
    vSize = nodes.size();
    // A NaN-y node blocks only a NaN-y p at nearly the same x; in every other case Point3d.isNear
    // decides.
    for (i = 0; i < vSize; ++i) {
      if ((Double.isNaN(((Point3d)nodes.get(i)).y)))
      {
        if (!(Double.isNaN(p.y))) {
          continue;
        }
        if (Math.abs(((Point3d)nodes.get(i)).x - p.x) < dEps)
          return;
      }
      if (((Point3d)nodes.get(i)).isNear(p, dEps))
      {
        return;
      }
    }

    // The insertion works on a copy, so the indices found in nodes still line up while p goes into
    // nodes2.
    Vector nodes2 = new Vector();
    vSize = nodes.size();
    for (i = 0; i < vSize; ++i) {
      nodes2.add((Point3d)nodes.get(i));
    }

    boolean bAdded = false;
    int vSize2 = nodes.size();
    for (i = 0; i < vSize2; ++i) {
      // A p that shares a node's x goes after that whole run of equal-x nodes. Example: xs 1, 2,
      // 2, 3 with p.x 2 become 1, 2, 2, p, 3. If the run reaches the end, bAdded stays false and p
      // is appended.
      if (Math.abs(p.x - ((Point3d)nodes.get(i)).x) < 0.000001) {
        if (i < nodes.size() - 1)
        {
          int iReplace = -1;
          int k;
          int vSize3 = nodes.size();
          for (k = i + 1; k < vSize3; ++k) {
            if (Math.abs(((Point3d)nodes.get(k)).x - ((Point3d)nodes.get(i)).x) <= 0.000001)
              continue;
            iReplace = k;
            break;
          }

          if (iReplace > -1) {
            nodes2.add(iReplace, p);
            bAdded = true;
          }
        }
        break;
      }if (p.x < ((Point3d)nodes.get(i)).x) {
        nodes2.add(i, p);
        bAdded = true;
        break;
      }
    }
    if (!(bAdded)) {
      nodes2.add(p);
    }
    nodes = new Vector();
    int vSize1 = nodes2.size();
    for (i = 0; i < vSize1; ++i) {
      nodes.add((Point3d)nodes2.get(i));
    }

    if (nodes.isEmpty())
    {
      segments = new Vector();
      return;
    }
    rebuildSegments();
  }

  /**
   * Applies addPoint's snapping, duplicate and insertion rules to each input point in turn, checks
   * later points against points already accepted, and rebuilds the segments once at the end.
   */
  public void addPoints(Vector inPoints)
  {
    double levelGap = ((Double)grid.get(1)).doubleValue() - ((Double)grid.get(0)).doubleValue();

    Vector nodes2 = new Vector();
    int vSize = nodes.size();
    for (int i = 0; i < vSize; ++i) {
      nodes2.add((Point3d)nodes.get(i));
    }

    int iReplace = 0;
    boolean bAdded = false;

    vSize = inPoints.size();
    for (int u = 0; u < vSize; ++u)
    {
      Point3d p = (Point3d)inPoints.get(u);

      int vSize2 = grid.size();
      for (int i = 0; i < vSize2; ++i) {
        double level = ((Double)grid.get(i)).doubleValue();
        double dPosY = p.y;
        if (!(Double.isNaN(dPosY)))
        {
          if (Math.abs(level - dPosY) < 0.000001) {
            p.y = level;
            break;
          }if (Math.abs(level - dPosY) > levelGap * 0.5)
            continue;
          p.y = level;
        }
      }

      // the first point goes into both the working copy and nodes
      if (nodes2.isEmpty()) {
        nodes2.add(p);
        nodes.add(p);
        continue;
      }

      // The tolerance is recomputed for each point because the span grows as points are accepted.
      double dEps = spanOfNodes() / 100.0;
      if (dEps > 0.001)
        dEps = 0.001;

      if (dEps == 0.0) {
        dEps = 0.000001;
      }

      boolean bFound = false;
      int vSize3 = nodes.size();
      for (int i = 0; i < vSize3; ++i)
      {
        if (Double.isNaN(((Point3d)nodes.get(i)).y))
        {
          if (!(Double.isNaN(p.y))) {
            continue;
          }
          if (Math.abs(((Point3d)nodes.get(i)).x - p.x) < dEps)
          {
            bFound = true;
            break;
          }
        }
        if (((Point3d)nodes.get(i)).isNear(p, dEps))
        {
          bFound = true;
          break;
        }
      }

      if (bFound)
      {
        continue;
      }

      bAdded = false;
      int vSize4 = nodes.size();
      for (int j = 0; j < vSize4; ++j) {
        if (Math.abs(p.x - ((Point3d)nodes.get(j)).x) < 0.000001) {
          if (j < nodes.size() - 1)
          {
            iReplace = -1;
            int k;
            int vSize5 = nodes.size();
            for (k = j + 1; k < vSize5; ++k) {
              if (Math.abs(((Point3d)nodes.get(k)).x - ((Point3d)nodes.get(j)).x) <= 0.000001)
                continue;
              iReplace = k;
              break;
            }

            if (iReplace > -1) {
              nodes2.add(iReplace, p);
              bAdded = true;
            }
          }
          break;
        }if (p.x < ((Point3d)nodes.get(j)).x) {
          nodes2.add(j, p);
          bAdded = true;
          break;
        }
      }
      if (!(bAdded))
        nodes2.add(p);

      // Refreshing nodes from the working copy lets the next point's search and insertion see this
      // point.
      nodes = new Vector();
      int vSize6 = nodes2.size();
      for (int k = 0; k < vSize6; ++k) {
        nodes.add((Point3d)nodes2.get(k));
      }
    }

    if (nodes.isEmpty())
    {
      segments = new Vector();
      return;
    }
    rebuildSegments();
  }

  /**
   * Drops the node at iPoint; an out-of-range index removes nothing, but the segments are still
   * rebuilt.
   */
  public void removePoint(int iPoint)
  {
    Vector nodes2 = new Vector();
    int vSize = nodes.size();
    for (int i = 0; i < vSize; ++i) {
      if (i == iPoint) {
        continue;
      }
      nodes2.add((Point3d)nodes.get(i));
    }

    nodes = new Vector();
    nodes = nodes2;

    // With no nodes left, the segments are cleared rather than rebuilt.
    if (nodes.isEmpty())
    {
      segments = new Vector();
      return;
    }
    rebuildSegments();
  }

  /**
   * Removes every node within the span-based tolerance of p, so several close nodes can go at
   * once.
   */
  public void removeNear(Point3d p) {
    Vector nodes2 = new Vector();

    double dEps = spanOfNodes() / 100.0;
    if (dEps > 0.001)
      dEps = 0.001;

    if (dEps == 0.0) {
      dEps = 0.000001;
    }
    int vSize = nodes.size();
    for (int i = 0; i < vSize; ++i) {
      if (((Point3d)nodes.get(i)).isNear(p, dEps))
        continue;
      nodes2.add((Point3d)nodes.get(i));
    }

    nodes = new Vector();
    nodes = nodes2;

    if (nodes.isEmpty())
    {
      segments = new Vector();
      return;
    }
    rebuildSegments();
  }

  /**
   * Puts p at iReplace after snapping its y with a looser 1e-4 exact-match test, then makes x
   * non-decreasing, merges coincident nodes and returns the index that dedupNodes reports for p.
   */
  public int replacePoint(Point3d p, int iReplace)
  {
    double levelGap = ((Double)grid.get(1)).doubleValue() - ((Double)grid.get(0)).doubleValue();

    Vector nodes2 = new Vector();

    int vSize = grid.size();
    for (int i = 0; i < vSize; ++i) {
      double level = ((Double)grid.get(i)).doubleValue();
      double dPosY = p.y;
      if (!(Double.isNaN(dPosY)))
      {
        if (Math.abs(level - dPosY) < 0.0001) {
          p.y = level;
          break;
        }if (Math.abs(level - dPosY) > levelGap * 0.5)
          continue;
        p.y = level;
      }
    }

    double dEps = spanOfNodes() / 100.0;
    if (dEps > 0.001)
      dEps = 0.001;

    if (dEps == 0.0) {
      dEps = 0.000001;
    }int iPt = -1;
    // This compares the node currently at iReplace, not p, with its neighbours. Vector.get throws
    // ArrayIndexOutOfBoundsException at index -1 or past the end, so at either end that check is
    // skipped.
    try
    {
      if (((Point3d)nodes.get(iReplace)).x < ((Point3d)nodes.get(iReplace - 1)).x) {
        iPt = iReplace - 1;
      }

    }
    catch (ArrayIndexOutOfBoundsException e)
    {
    }

    try
    {
      if (((Point3d)nodes.get(iReplace)).x > ((Point3d)nodes.get(iReplace + 1)).x) {
        iPt = iReplace + 1;
      }

    }
    catch (ArrayIndexOutOfBoundsException e)
    {
    }

    // An out-of-order neighbour takes p's x; if both neighbours are out of order, the right one
    // wins.
    if (iPt > -1) ((Point3d)nodes.get(iPt)).x = p.x;

    vSize = nodes.size();
    for (int i = 0; i < vSize; ++i) {
      if (i != iReplace) {
        nodes2.add((Point3d)nodes.get(i));
      } else {
        nodes2.add(p);
      }
    }
    // sortNodes does not reorder: it lowers any x that exceeds the next node's x until the
    // sequence is non-decreasing.
    Vector nodes3 = sortNodes(nodes2);

    nodes = new Vector();
    nodes = nodes3;

    // Merges the nodes that now coincide and follows p's index through the merge.
    iPt = dedupNodes(iReplace);
    rebuildSegments();
    return iPt;
  }

  /**
   * Rebuilds the grid between the new limits with the same level count. A node within 1e-5 of old
   * level j moves to new level j; other nodes keep their y.
   */
  public void setRange(double numMinRange, double numMaxRange)
  {
    Vector oldgrid = new Vector();
    int vSize = grid.size();
    for (int i = 0; i < vSize; ++i) {
      oldgrid.add((Double)grid.get(i));
    }
    clower = numMinRange;
    cupper = numMaxRange;

    grid = new Vector();
    grid = new Vector();
    // Example: three levels 0, 0.5, 1 moved to 0..10 give delta 5, so a node at 0.5 (j = 1) moves
    // to 5.
    double delta = (cupper - clower) / (double) (cgridSize - 1);
    double level = clower;
    grid.add(new Double(clower));
    for (int i = 0; i < cgridSize - 2; ++i)
    {
      level += delta;
      grid.add(new Double(level));
    }
    grid.add(new Double(cupper));

    if (nodes.isEmpty()) {
      return;
    }
    // move nodes that sat on an old grid level to the matching new level
    vSize = nodes.size();
    for (int i = 0; i < vSize; ++i) {
      Point3d pp = (Point3d)nodes.get(i);
      double num = pp.y;

      int vSize2 = oldgrid.size();
      for (int j = 0; j < vSize2; ++j) {
        double oldgridnum = ((Double)oldgrid.get(j)).doubleValue();
        if (Math.abs(oldgridnum - num) >= 0.00001)
          continue;
        pp.y = (clower + delta * j);
        break;
      }
    }
    rebuildSegments();
  }

  public double getLower()
  {
    return MathUtil.round(this.clower, 2);
  }

  public double getUpper() {
    return MathUtil.round(this.cupper, 2);
  }

  /**
   * n nodes give n-1 entries, and a NaN y at either end of a pair gives {NaN, NaN}.
   */
  private void rebuildSegments()
  {
    segments = new Vector();
    int num = nodes.size() - 1;
    for (int i = 0; i < num; ++i)
    {
      if ((Double.isNaN(((Point3d)nodes.get(i)).y)) || (Double.isNaN(((Point3d)nodes.get(i + 1)).y))) {
        double[] seg = { 0.0 / 0.0, 0.0 / 0.0 };
        segments.add(seg);
        continue;
      }
      double[] seg = segmentBetween((Point3d)nodes.get(i), (Point3d)nodes.get(i + 1));
      segments.add(seg);
    }
  }

  /**
   * Returns {slope, p.y}, where the second value is the start y itself rather than an intercept at
   * x = 0. Example: (1,0) to (3,1) gives {0.5, 0}, and an equal x gives {0, p.y}.
   */
  private double[] segmentBetween(Point3d p, Point3d q)
  {
    double x1 = p.x;
    double x2 = q.x;
    double y1 = p.y;
    double y2 = q.y;
    double slope = 0.0 / 0.0; double b = 0.0 / 0.0;

    double rise = y2 - y1;
    double run = x2 - x1;

    if (run == 0.0) {
      slope = 0.0;
      b = y1;
      double[] seg = { slope, b };
      return seg;
    }

    slope = rise / run;
    b = y1;
    double[] seg = { slope, b };
    return seg;
  }

  /**
   * Appends without snapping, ordering or a duplicate check; the init methods call dedupNodes and
   * rebuildSegments afterwards.
   */
  private void addNode(double xval, double yval)
  {
    Point3d np = new Point3d(xval, yval, 0.0);
    nodes.add(np);
  }

  /**
   * Returns the largest x minus the smallest x; one node, or all nodes at one x, gives 0, which
   * sends the callers to their 1e-6 fallback.
   */
  private double spanOfNodes()
  {
    double dret = 0.0;
    double minx = 1.0E+033;
    double maxx = -1.0E+033;

    int vSize = nodes.size();
    for (int i = 0; i < vSize; ++i) {
      if (((Point3d)nodes.get(i)).x > maxx)
        maxx = ((Point3d)nodes.get(i)).x;
      if (((Point3d)nodes.get(i)).x < minx) {
        minx = ((Point3d)nodes.get(i)).x;
      }
    }
    dret = maxx - minx;
    return dret;
  }

  /**
   * Copies the vector but not the points, so the x clamping below changes the same Point3d objects
   * the caller holds.
   */
  private Vector sortNodes(Vector inNodes)
  {
    Vector V = new Vector();

    int vSize = inNodes.size();
    for (int i = 0; i < vSize; ++i) {
      V.add((Point3d)inNodes.get(i));
    }

    // clamp any node whose x exceeds the next node's x until x is non-decreasing
    boolean bOK = false;
    int z = 0;
    int j = 0;
    // Example: xs 1, 3, 2 become 1, 2, 2 in the first pass, and a second pass finds nothing to
    // change and ends the loop.
    while (!(bOK)) {
      bOK = true;
      int vSize2 = V.size() - 1;
      for (j = 0; j < vSize2; ++j) {
        if (((Point3d)V.get(j)).x <= ((Point3d)V.get(j + 1)).x) {
          continue;
        }
        bOK = false;
        ((Point3d)V.get(j)).x = ((Point3d)V.get(j + 1)).x;
      }
    }

    return V;
  }

  /**
   * Keeps the first of any nodes that coincide within 1e-6; a NaN-y node also merges into a kept
   * node at nearly the same x. Entry 0 is read first, so nodes must not be empty.
   */
  private int dedupNodes(int iReplace)
  {
    int iPt = iReplace;
    double dEps = 0.000001;

    Vector V = new Vector();
    V.add((Point3d)nodes.get(0));

    int vSize = nodes.size();
    for (int i = 1; i < vSize; ++i)
    {
      boolean bFound = false;
      int vSize2 = V.size();
      for (int j = 0; j < vSize2; ++j)
      {
        if (Double.isNaN(((Point3d)nodes.get(i)).y)
            && Math.abs(((Point3d)nodes.get(i)).x - ((Point3d)V.get(j)).x) < dEps)
        {
          bFound = true;
          // When node iReplace is merged away, the reported index is iReplace - 1.
          if ((i == iReplace) && (i > 0)) iPt = i - 1;
          break;
        }if (!(((Point3d)nodes.get(i)).isNear((Point3d)V.get(j), dEps)))
          continue;
        bFound = true;
        if ((i == iReplace) && (i > 0)) iPt = i - 1;

        break;
      }

      if (bFound) continue;
      // A node that is kept lands at index V.size() of the new list.
      if (i == iReplace) iPt = V.size();
      V.add((Point3d)nodes.get(i));
    }

    nodes = new Vector();
    nodes = V;
    return iPt;
  }

  /**
   * Rebuilds only the levels: nodes keep their y and the segments are not rebuilt. Example: gcount
   * 3 over 0..1 gives 0, 0.5, 1.
   */
  public void setGridCount(int gcount) {
    grid = new Vector();
    double delta = (cupper - clower) / (double) (gcount - 1);
    double level = clower;
    grid.add(new Double(clower));
    for (int i = 0; i < gcount - 2; ++i)
    {
      level += delta;
      grid.add(new Double(level));
    }
    grid.add(new Double(cupper));
    cgridSize = grid.size();
  }

  public int getGridSize() {
    return grid.size();
  }

  /**
   * getGrid, getNodes and getSegments hand back the live vectors, so changes made by a caller
   * reach this curve until a method replaces a vector.
   */
  public Vector getGrid() {
    return grid;
  }

  public Vector getNodes() {
    return nodes;
  }

  public Vector getSegments() {
    return segments;
  }

  /**
   * Builds a step at the median: flat at one limit from min to the median, a vertical jump there,
   * then flat at the other limit up to max; yUp starts at the lower limit.
   */
  public void initLinear(PointDataStatistics s, boolean yUp)
  {
    this.nodes = new Vector();
    setGridCount(2);

    double md = s.median;
    double mn = s.min;
    double mx = s.max;

    if (yUp) {
      addNode(mn, this.clower);
      addNode(md, this.clower);
      addNode(md, this.cupper);
      addNode(mx, this.cupper);
    } else {
      addNode(mn, this.cupper);
      addNode(md, this.cupper);
      addNode(md, this.clower);
      addNode(mx, this.clower);
    }

    // dedupNodes(0) removes collapsed nodes, such as when min equals the median.
    dedupNodes(0);
    rebuildSegments();
  }

  /**
   * Flat from min to quartiles[0], a straight ramp between the limits from quartiles[0] to
   * quartiles[1], then flat up to max.
   */
  public void initTwoSegment(PointDataStatistics s, boolean yUp)
  {
    this.nodes = new Vector();
    setGridCount(2);

    double mn = s.min;
    double mx = s.max;

    double[] qArr = s.quartiles;

    if (yUp) {
      addNode(mn, this.clower);
      addNode(qArr[0], this.clower);
      addNode(qArr[1], this.cupper);
      addNode(mx, this.cupper);
    } else {
      addNode(mn, this.cupper);
      addNode(qArr[0], this.cupper);
      addNode(qArr[1], this.clower);
      addNode(mx, this.clower);
    }

    dedupNodes(0);
    rebuildSegments();
  }

  /**
   * Three levels, with vertical steps at quartiles[0] and quartiles[1] around a plateau at the
   * midpoint of the limits, which is 0.5 for 0..1.
   */
  public void initThreeSegment(PointDataStatistics s, boolean yUp)
  {
    this.nodes = new Vector();
    setGridCount(3);

    double mn = s.min;
    double mx = s.max;

    double[] qArr = s.quartiles;

    if (yUp) {
      addNode(mn, this.clower);
      addNode(qArr[0], this.clower);
      addNode(qArr[0], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(qArr[1], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(qArr[1], this.cupper);
      addNode(mx, this.cupper);
    } else {
      addNode(mn, this.cupper);
      addNode(qArr[0], this.cupper);
      addNode(qArr[0], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(qArr[1], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(qArr[1], this.clower);
      addNode(mx, this.clower);
    }

    dedupNodes(0);
    rebuildSegments();
  }

  /**
   * Ramps from one limit at mildOutlierBounds[0] to the midpoint at quartiles[0], stays flat up to
   * quartiles[1], then ramps to the other limit at mildOutlierBounds[1].
   */
  public void initBounded(PointDataStatistics s, boolean yUp)
  {
    setGridCount(3);
    this.nodes = new Vector();
    double mn = s.min;
    double mx = s.max;

    double[] qArr = s.quartiles;

    double[] bArr = s.mildOutlierBounds;

    // A NaN bound leaves the curve with no nodes and its old segments, because the return comes
    // before rebuildSegments.
    if ((Double.isNaN(bArr[0])) || (Double.isNaN(bArr[1]))) {
      return;
    }if (yUp) {
      addNode(mn, this.clower);
      addNode(bArr[0], this.clower);
      addNode(qArr[0], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(qArr[1], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(bArr[1], this.cupper);
      addNode(mx, this.cupper);
    } else {
      addNode(mn, this.cupper);
      addNode(bArr[0], this.cupper);
      addNode(qArr[0], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(qArr[1], (this.cupper - this.clower) / 2.0 + this.clower);
      addNode(bArr[1], this.clower);
      addNode(mx, this.clower);
    }

    dedupNodes(0);
    rebuildSegments();
  }

  /**
   * Low outside the bounds, at the midpoint between each bound and its quartile, and high between
   * quartiles[0] and quartiles[1], with vertical steps at each bound and quartile; there is no yUp
   * choice.
   */
  public void initFull(PointDataStatistics s)
  {
    setGridCount(3);
    this.nodes = new Vector();

    double mn = s.min;
    double mx = s.max;

    double[] qArr = s.quartiles;

    double[] bArr = s.mildOutlierBounds;

    // Midpoint of the limits, such as 5 for 0..10.
    double uQ = (this.cupper - this.clower) / 2.0 + this.clower;

    if ((Double.isNaN(bArr[0])) || (Double.isNaN(bArr[1]))) {
      return;
    }addNode(mn, this.clower);
    addNode(bArr[0], this.clower);
    addNode(bArr[0], uQ);
    addNode(qArr[0], uQ);
    addNode(qArr[0], this.cupper);
    addNode(qArr[1], this.cupper);
    addNode(qArr[1], uQ);
    addNode(bArr[1], uQ);
    addNode(bArr[1], this.clower);
    addNode(mx, this.clower);

    dedupNodes(0);
    rebuildSegments();
  }
}
