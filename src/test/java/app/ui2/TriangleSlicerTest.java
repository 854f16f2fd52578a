/*
 * Tests how a TriangleSlicer clips section lines to its triangle, splits them where they cross and
 * cuts the triangle into pieces along them, and how clipToSurface and SplitPath cut triangles by
 * another surface. Each test checks that the pieces tile the original triangle, by summing their
 * xy or xz areas, and that no piece straddles the cut. area gives the signed xy area, which is
 * positive for counter-clockwise corners.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Line2D;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import app.math.Point3d;

/** A triangle of a TIN sliced along section lines, as the fault and section jobs do it. */
class TriangleSlicerTest {

  private static double area(Point3d a, Point3d b, Point3d c) {
    return ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) / 2.0;
  }

  @Test
  void aLineAcrossTheTriangleSplitsItIntoPiecesOnEitherSideWithZOnItsPlane() {
    // plane z = y
    TriangleSlicer slicer = new TriangleSlicer(new Point3d(0, 0, 0), new Point3d(4, 0, 0), new Point3d(0, 4, 4));
    // The line y = 1 crosses the left edge at x 0 and the hypotenuse x + y = 4 at x 3, so clipping
    // leaves x 0..3.
    slicer.addLine(new Line2D.Double(-1, 1, 5, 1));
    slicer.clipLines();
    Line2D.Double clipped = (Line2D.Double) slicer.getLines().get(0);
    assertEquals(0.0, Math.min(clipped.x1, clipped.x2), 1e-9);
    assertEquals(3.0, Math.max(clipped.x1, clipped.x2), 1e-9);

    // triangulate returns a flat Vector with three corners per piece, and there is at least one
    // piece on each side of the line.
    Vector pieces = GeometryUtil.triangulate(slicer);
    assertTrue(pieces.size() >= 6);
    double sum = 0;
    for (int i = 0; i < pieces.size(); i += 3) {
      Point3d a = (Point3d) pieces.get(i), b = (Point3d) pieces.get(i + 1), c = (Point3d) pieces.get(i + 2);
      double ar = area(a, b, c);
      assertTrue(ar > 0, "pieces keep the counter-clockwise winding of the triangle");
      sum += ar;
      boolean below = a.y <= 1 + 1e-9 && b.y <= 1 + 1e-9 && c.y <= 1 + 1e-9;
      boolean above = a.y >= 1 - 1e-9 && b.y >= 1 - 1e-9 && c.y >= 1 - 1e-9;
      assertTrue(below || above, "no piece crosses the line");
      // Every corner, including the new ones on the line, keeps the z of the triangle's plane z =
      // y.
      for (Point3d p : new Point3d[] {a, b, c}) assertEquals(p.y, p.z, 1e-9);
    }
    // The pieces add up to the triangle's own area, 4 * 4 / 2 = 8, so none overlap and none are
    // missing.
    assertEquals(8.0, sum, 1e-9);
  }

  @Test
  void crossingLinesAreSplitAtTheirCrossingAndALineOutsideIsDropped() {
    TriangleSlicer slicer = new TriangleSlicer(new Point3d(0, 0, 0), new Point3d(10, 0, 0), new Point3d(0, 10, 0));
    // Two lines cross at (2,2) inside the triangle; the third lies wholly outside it and is
    // removed by clipping.
    slicer.addLine(new Line2D.Double(0, 2, 6, 2));
    slicer.addLine(new Line2D.Double(2, 0, 2, 6));
    slicer.addLine(new Line2D.Double(20, 20, 30, 30));
    slicer.clipLines();
    // Each of the two remaining lines is split at (2,2), which gives 4 lines that all end there.
    assertEquals(4, slicer.getLineCount());
    int atCrossing = 0;
    for (Object o : slicer.getLines()) {
      Line2D.Double l = (Line2D.Double) o;
      if ((Math.abs(l.x1 - 2) < 1e-9 && Math.abs(l.y1 - 2) < 1e-9) || (Math.abs(l.x2 - 2) < 1e-9 && Math.abs(l.y2 - 2) < 1e-9))
        atCrossing++;
    }
    assertEquals(4, atCrossing);

    // a line ending on the second one is still split where the third crosses it
    slicer = new TriangleSlicer(new Point3d(0, 0, 0), new Point3d(10, 0, 0), new Point3d(0, 10, 0));
    // The lines go straight into the lines list without clipping. The first is split at x 1 where
    // the third crosses it, the third is split there too, and the second is split at (2,2) where
    // the first ends on it: 2 + 2 + 2 = 6.
    slicer.lines.add(new Line2D.Double(0, 2, 2, 2));
    slicer.lines.add(new Line2D.Double(2, 0, 2, 6));
    slicer.lines.add(new Line2D.Double(1, 0, 1, 6));
    slicer.splitIntersectingLines();
    assertEquals(6, slicer.getLineCount());
  }

  @Test
  void clippingATinToASurfaceKeepsThePartBelowAndHandsTheCutLineToTheSurfaceTriangle() {
    // a TIN triangle rising from z -2 to z 2 along x, under a flat surface at z 0
    Point3d[] tin = {new Point3d(0, 0, -2), new Point3d(4, 0, 2), new Point3d(0, 4, -2)};
    Point3d[] surface = {new Point3d(-10, -10, 0), new Point3d(20, -10, 0), new Point3d(-10, 20, 0)};
    Vector slicers = new Vector();
    // The kept pieces come back as a flat array of corners, three per piece, and slicers receives
    // one TriangleSlicer that carries the cut line for the surface triangle.
    Point3d[] kept = GeometryUtil.clipToSurface(tin, surface, slicers);
    assertNotNull(kept);
    double sum = 0;
    for (int i = 0; i < kept.length; i += 3) {
      for (int k = 0; k < 3; k++) assertTrue(kept[i + k].z <= 1e-9);
      sum += Math.abs(area(kept[i], kept[i + 1], kept[i + 2]));
    }
    // z = x - 2, so the part below is x <= 2: the triangle less the corner (2,0),(4,0),(2,2)
    assertEquals(8.0 - 2.0, sum, 1e-6);
    assertEquals(1, slicers.size());
    Line2D.Double cut = (Line2D.Double) ((TriangleSlicer) slicers.get(0)).getLines().get(0);
    // The cut lies where z = x - 2 reaches 0, along the vertical line x = 2.
    assertEquals(2.0, cut.x1, 1e-9);
    assertEquals(2.0, cut.x2, 1e-9);
    assertEquals(0, ((TriangleSlicer) slicers.get(0)).triangleIndex);
  }

  @Test
  void aSplitPathCutByAnotherTriangleIsSplitInItsOwnPlane() {
    // an upright triangle in the plane y = 0, cut by the level z = 1 of another unit's triangle
    SplitPath path = new SplitPath(new Point3d(0, 0, 0), new Point3d(4, 0, 0), new Point3d(0, 0, 4), 0);
    // The added triangle, numbered 1, lies flat at z 1 and covers the whole upright triangle in x.
    path.addTriangle(1, new Point3d(-1, -1, 1), new Point3d(10, -1, 1), new Point3d(-1, 10, 1));
    // clip cuts the path's triangle along z = 1 and returns the pieces as three corners each in
    // that triangle's own plane, so y stays 0.
    Vector pieces = GeometryUtil.clip(path);
    assertTrue(pieces.size() >= 6);
    double sum = 0;
    for (int i = 0; i < pieces.size(); i += 3) {
      Point3d a = (Point3d) pieces.get(i), b = (Point3d) pieces.get(i + 1), c = (Point3d) pieces.get(i + 2);
      for (Point3d p : new Point3d[] {a, b, c}) assertEquals(0.0, p.y, 1e-9);
      boolean below = a.z <= 1 + 1e-9 && b.z <= 1 + 1e-9 && c.z <= 1 + 1e-9;
      boolean above = a.z >= 1 - 1e-9 && b.z >= 1 - 1e-9 && c.z >= 1 - 1e-9;
      assertTrue(below || above, "no piece crosses the cut");
      sum += Math.abs(((b.x - a.x) * (c.z - a.z) - (b.z - a.z) * (c.x - a.x)) / 2.0);
    }
    // The xz areas add up to the upright triangle's 4 * 4 / 2 = 8.
    assertEquals(8.0, sum, 1e-9);
  }

  @Test
  void aSplitPathHandsOutTheSameWorldSegmentsEachTime() {
    SplitPath path = new SplitPath(new Point3d(0, 0, 0), new Point3d(4, 0, 0), new Point3d(0, 0, 4), 0);
    path.addTriangle(1, new Point3d(-1, -1, 1), new Point3d(10, -1, 1), new Point3d(-1, 10, 1));
    // The second call to getSegments must return the same world coordinates as the first.
    for (int call = 0; call < 2; call++) {
      Segment s = (Segment) path.getSegments().get(0);
      assertEquals(0.0, s.y1, 1e-9);
      assertEquals(1.0, s.z1, 1e-9);
      // At z 1 the hypotenuse x + z = 4 of the upright triangle lies at x 3.
      assertEquals(3.0, Math.max(s.x1, s.x2), 1e-9);
    }
  }
}
