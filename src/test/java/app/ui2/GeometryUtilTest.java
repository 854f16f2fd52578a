/*
 * Exercises the static geometry helpers used by the map and section code: segment and triangle
 * intersection, polygon orientation and area, densifying, thinning and smoothing of lines, removal
 * of near-duplicate points, joining of segments into rings, and conversion between contour rings
 * and a java.awt.geom.Area. Most tests build their input from literal coordinates through pts and
 * compare the results with values worked out by hand. One test marks the triangles of a TIN built
 * from a Voronoi diagram, and another checks where a trace enters and leaves a voxel column. The
 * last test reads fields back through TabData's static accessors after parse.
 */
package app.ui2;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import app.math.Point3d;
import app.math.Point3d2i;

class GeometryUtilTest {

  /**
   * Takes a flat list of coordinates, three per point, and returns a raw Vector of Point3d; a
   * length that is not a multiple of three ends in an index exception on the last partial triple.
   */
  private static Vector pts(double... xyz) {
    Vector v = new Vector();
    for (int i = 0; i < xyz.length; i += 3) v.add(new Point3d(xyz[i], xyz[i + 1], xyz[i + 2]));
    return v;
  }

  @Test
  void segmentIntersectionGivesTheCrossingTheOverlapOrNothing() {
    // p and q are output holders reused across calls, and the returned count says how many of them
    // were filled: 1 for a crossing, 2 for the two ends of a collinear overlap, 0 for none.
    Point2D.Double p = new Point2D.Double(), q = new Point2D.Double();
    // The diagonals of the 4 x 4 square cross at their shared midpoint (2,2).
    assertEquals(1, GeometryUtil.intersectSegments(0, 0, 4, 4, 0, 4, 4, 0, p, q));
    assertEquals(new Point2D.Double(2, 2), p);
    // the lines cross at (1.5,1.5), beyond the end of the first segment
    assertEquals(0, GeometryUtil.intersectSegments(0, 0, 1, 1, 3, 0, 0, 3, p, q));
    // Parallel horizontal segments one unit apart never meet.
    assertEquals(0, GeometryUtil.intersectSegments(0, 0, 4, 0, 0, 1, 4, 1, p, q));
    // Collinear segments 0..4 and 6..2 on the x axis overlap from x 2 to x 4, and these two ends
    // come back in p and q.
    assertEquals(2, GeometryUtil.intersectSegments(0, 0, 4, 0, 6, 0, 2, 0, p, q));
    assertEquals(new Point2D.Double(2, 0), p);
    assertEquals(new Point2D.Double(4, 0), q);
    // The lines here are unbounded: y = 5 and x = 2 meet at (2,5), although neither segment
    // reaches that point.
    assertEquals(new Point2D.Double(2, 5), GeometryUtil.intersectionPoint(new Line2D.Double(0, 5, 1, 5), new Line2D.Double(2, 0, 2, 1)));
  }

  @Test
  void aLineOnATinMarksOnlyTheTrianglesItTouches() {
    // An 11 x 11 grid of points, slightly sheared in both directions so that it is not exactly
    // regular.
    Vector points = new Vector();
    for (int i = 0; i <= 10; i++)
      for (int j = 0; j <= 10; j++) points.add(new Point3d(i + 0.01 * j, j + 0.013 * i, 0));
    voronoi.VoronoiDiagram diagram = new voronoi.VoronoiDiagram();
    diagram.buildDiagram(points);
    contour.TriangleMesh tin = new contour.TriangleMesh(diagram.getTriangles(), "plane");
    Vector lines = new Vector();
    // One horizontal line at y 1.3 from x 1.2 to 2.6, spanning about one and a half grid cells.
    lines.add(pts(1.2, 1.3, 0, 2.6, 1.3, 0));
    Vector slicers = tin.collectTriangles(lines, null);
    // The mesh of 121 points has 200 triangles, and only a few of them along the line may be
    // marked.
    assertTrue(slicers.size() > 1 && slicers.size() < 10, "triangles marked: " + slicers.size());
    for (Object o : slicers) {
      TriangleSlicer t = (TriangleSlicer) o;
      // The y range of each marked triangle must include 1.3, the height of the line.
      assertTrue(Math.min(t.vertexA.y, Math.min(t.vertexB.y, t.vertexC.y)) <= 1.3
          && Math.max(t.vertexA.y, Math.max(t.vertexB.y, t.vertexC.y)) >= 1.3);
    }
  }

  @Test
  void aTraceThroughAVoxelColumnEntersAndLeavesAtItsSides() {
    app.voxel.io.Segment column = new app.voxel.io.Segment(0, 0, 0, 10, 10, 5);
    Point3d2i[] hits = new Point3d2i[2];
    // The trace runs along y 5 from x -5 to x 15 and crosses the column at x 0 and at x 10; w is
    // the distance from the trace's start plus the offset 100, so 5 + 100 = 105 and 15 + 100 =
    // 115.
    assertTrue(column.intersect(new Point2D.Double(-5, 5), new Point2D.Double(15, 5), hits, 100));
    assertEquals(0, hits[0].x, 1e-9);
    assertEquals(5, hits[0].y, 1e-9);
    assertEquals(105, hits[0].w, 1e-9);
    assertEquals(10, hits[1].x, 1e-9);
    assertEquals(115, hits[1].w, 1e-9);
  }

  @Test
  void crossingTrianglesMeetAlongTheirCommonPiece() {
    double[] a0 = {0, 0, 0}, a1 = {4, 0, 0}, a2 = {0, 4, 0};
    // Triangle b lies in the plane x = 1 and crosses a, which lies in z = 0; on their common line
    // x = 1, z = 0, b spans y 0..2 and a spans y 0..3, so the shared piece is y 0..2. Its ends
    // come back unordered, which is why they are sorted.
    double[] b0 = {1, -1, -1}, b1 = {1, 3, -1}, b2 = {1, 1, 1};
    boolean[] coplanar = new boolean[1];
    double[] i1 = new double[3], i2 = new double[3];
    assertTrue(GeometryUtil.intersectTriangles(a0, a1, a2, b0, b1, b2, coplanar, i1, i2));
    assertFalse(coplanar[0]);
    double[] ys = {i1[1], i2[1]};
    Arrays.sort(ys);
    assertArrayEquals(new double[] {0, 2}, ys, 1e-9);
    assertEquals(1, i1[0], 1e-9);
    assertEquals(0, i2[2], 1e-9);
    // Triangle c has the same shape as b but is moved to x = 11, outside a's reach in x, so the
    // two do not touch.
    double[] c0 = {11, -1, -1}, c1 = {11, 3, -1}, c2 = {11, 1, 1};
    assertFalse(GeometryUtil.trianglesIntersect(a0, a1, a2, c0, c1, c2));
    // the planes cross, but the pieces on the common line (y 0..3 and y 6..8) do not meet
    double[] e0 = {1, 5, -1}, e1 = {1, 9, -1}, e2 = {1, 7, 1};
    assertFalse(GeometryUtil.trianglesIntersect(a0, a1, a2, e0, e1, e2));
    // Triangle d lies in a's own plane z = 0 and overlaps it, so the intersection is reported with
    // the coplanar flag set.
    double[] d0 = {1, 1, 0}, d1 = {9, 1, 0}, d2 = {1, 9, 0};
    assertTrue(GeometryUtil.intersectTriangles(a0, a1, a2, d0, d1, d2, coplanar, i1, i2));
    assertTrue(coplanar[0]);
  }

  @Test
  void orientationAndAreas() {
    // A closed 4 x 4 square whose first point is repeated at the end, listed counter-clockwise so
    // that its signed area is +16.
    Vector ccw = pts(0, 0, 0, 4, 0, 0, 4, 4, 0, 0, 4, 0, 0, 0, 0);
    assertEquals(16.0, GeometryUtil.signedArea(ccw), 1e-12);
    assertFalse(GeometryUtil.isClockwise(ccw));
    // The points are reversed in place, which flips the sign of the area and the orientation.
    GeometryUtil.reversePoints(ccw);
    assertEquals(-16.0, GeometryUtil.signedArea(ccw), 1e-12);
    assertTrue(GeometryUtil.isClockwise(ccw));
    // triangleArea works on the xy projection: the legs are 3 and 2, which gives 3, whereas the
    // sloping 3D triangle would be larger.
    Point3d a = new Point3d(0, 0, 5), b = new Point3d(3, 0, 0), c = new Point3d(0, 2, 9);
    assertEquals(3.0, GeometryUtil.triangleArea(a, b, c), 1e-12);
    assertTrue(GeometryUtil.isCounterClockwise(a, b, c));
    assertTrue(GeometryUtil.isClockwise(a, c, b));
    // The arguments are the three corners and then the point. (1.5, 0) lies on the edge from (0,0)
    // to (3,0) and still counts as inside, while (2,1) lies past the hypotenuse 2x + 3y = 6.
    assertTrue(GeometryUtil.pointInTriangle(0, 0, 3, 0, 0, 2, 1, 0.5));
    assertTrue(GeometryUtil.pointInTriangle(0, 0, 3, 0, 0, 2, 1.5, 0));
    assertFalse(GeometryUtil.pointInTriangle(0, 0, 3, 0, 0, 2, 2, 1));
    // the point beside a line: right of its direction unless left is asked for
    assertEquals(new Point2D.Double(2, -1), GeometryUtil.offsetPoint(new Line2D.Double(0, 0, 2, 0), 1, false));
    assertEquals(new Point2D.Double(2, 1), GeometryUtil.offsetPoint(new Line2D.Double(0, 0, 2, 0), 1, true));
  }

  @Test
  void azimuthIsMeasuredClockwiseFromNorth() {
    Point3d o = new Point3d();
    // Azimuth is 0 towards +y, pi/2 towards +x and 3pi/2 towards -x, so it runs from 0 to 2pi, not
    // from -pi to pi.
    assertEquals(0.0, GeometryUtil.pointAzimuth(o, new Point3d(0, 1, 0)), 1e-12);
    assertEquals(Math.PI / 2, GeometryUtil.pointAzimuth(o, new Point3d(1, 0, 0)), 1e-12);
    assertEquals(3 * Math.PI / 2, GeometryUtil.pointAzimuth(o, new Point3d(-1, 0, 0)), 1e-12);
  }

  @Test
  void densifyThinOutAndSimplifyEditTheLineInPlace() {
    Vector line = pts(0, 0, 0, 10, 0, 10);
    // The 10-unit line is cut into 4 pieces of 2.5, none longer than 3, which gives 5 points; the
    // middle point is interpolated in z as well as in x.
    GeometryUtil.densify(3, line);
    assertEquals(5, line.size());
    assertEquals(5.0, ((Point3d) line.get(2)).x, 1e-12);
    assertEquals(5.0, ((Point3d) line.get(2)).z, 1e-12);

    Vector thin = pts(0, 0, 0, 0.5, 0, 0, 1, 0, 0, 3, 0, 0, 3.2, 0, 0, 6, 0, 0);
    // Points closer than 1 to the last kept point are dropped: 0.5 after 0 and 3.2 after 3. The
    // point at 1 stays because it is exactly 1 away.
    GeometryUtil.thinOut(1, thin);
    double[] xs = new double[thin.size()];
    for (int i = 0; i < xs.length; i++) xs[i] = ((Point3d) thin.get(i)).x;
    assertArrayEquals(new double[] {0, 1, 3, 6}, xs, 1e-12);

    Vector corner = pts(0, 0, 0, 1, 0.001, 0, 2, 0, 0, 2, 1, 0, 2, 2, 0);
    // (1, 0.001) lies within 0.01 of the run from (0,0) to (2,0), and (2,1) lies on the run from
    // (2,0) to (2,2). Both are removed, leaving the ends and the corner at (2,0).
    GeometryUtil.thinLine(0.01, corner);
    assertEquals(3, corner.size());
    assertEquals(2.0, ((Point3d) corner.get(1)).x, 1e-12);
    assertEquals(0.0, ((Point3d) corner.get(1)).y, 1e-12);
  }

  @Test
  void smoothingKeepsTheEndsAndFlattensAZigzag() {
    Vector zigzag = pts(0, 0, 0, 1, 1, 0, 2, 0, 0, 3, 1, 0, 4, 0, 0);
    // Smoothing returns a new NamedList. The end points stay where they were, and each inner point
    // of the zigzag between y 0 and y 1 is pulled strictly between the two levels.
    NamedList smooth = GeometryUtil.smooth(0.5, zigzag);
    assertEquals(0.0, ((Point3d) smooth.get(0)).x, 1e-12);
    assertEquals(4.0, ((Point3d) smooth.lastElement()).x, 1e-12);
    for (int i = 1; i < smooth.size() - 1; i++) {
      double y = ((Point3d) smooth.get(i)).y;
      assertTrue(y > 0.1 && y < 0.9, "inner point pulled towards the middle: " + y);
    }
  }

  @Test
  void pointSetsLoseNearDuplicatesAndSegmentsJoinIntoRings() {
    Vector v = new Vector();
    v.add(pts(5, 5, 1, 0, 0, 1));
    v.add(new Point3d(0.0000001, 0, 2));
    v.add(new Point3d(1, 1, 1));
    assertEquals(3, GeometryUtil.removeNearDuplicates(v, 1e-6).size());

    Vector segs = new Vector();
    // Three edges of the right triangle (0,0), (1,0), (1,1), one of them reversed, join into one
    // closed ring of 4 points. Its area is 0.5 whichever way it winds, hence the absolute value.
    segs.add(new Segment(0, 0, 0, 1, 0, 0));
    segs.add(new Segment(1, 1, 0, 0, 0, 0));
    segs.add(new Segment(1, 0, 0, 1, 1, 0));
    Vector<Vector<Point3d>> rings = GeometryUtil.joinSegments(segs, true, 1e-6);
    assertEquals(1, rings.size());
    assertEquals(4, rings.get(0).size());
    assertEquals(0.5, Math.abs(GeometryUtil.signedArea(rings.get(0))), 1e-12);
  }

  @Test
  void contoursWithAHoleMakeAnAreaAndComeBackAsRings() {
    Vector contours = new Vector();
    contours.add(pts(0, 0, 0, 4, 0, 0, 4, 4, 0, 0, 4, 0));
    contours.add(pts(1, 1, 0, 3, 1, 0, 3, 3, 0, 1, 3, 0));
    // The inner square becomes a hole, so (0.5, 0.5) lies inside the area and (2,2) does not.
    Area area = GeometryUtil.toArea(contours);
    assertTrue(area.contains(0.5, 0.5));
    assertFalse(area.contains(2, 2));
    Vector rings = GeometryUtil.areaToPolygons(area);
    assertEquals(2, rings.size());
    // areaToPolygons gives the outer ring and the hole as separate rings, so their unsigned areas
    // add up to 16 + 4 = 20, not to the 12 of the area itself.
    double sum = 0;
    for (Object r : rings) sum += Math.abs(GeometryUtil.signedArea((Vector) r));
    assertEquals(20.0, sum, 1e-9);
  }

  @Test
  void tabSeparatedFieldsKeepTheirPlacesAndPickColorsRoundTrip() {
    // Splitting on tabs keeps the empty middle field, so there are three fields and field 1 is an
    // empty string. parseNumber takes the comma as the decimal separator, which gives -2.25.
    TabData.parse("1.5\t\t-2,25", "\t");
    assertEquals(3, TabData.getCount());
    assertEquals("", TabData.getOrEmpty(1));
    assertEquals(-2.25f, GeometryUtil.parseNumber(TabData.getOrEmpty(2)));
    // Entries 1 to 3 of the components go back into packColor along with a first argument of 0,
    // which matches the zero top byte of 0x123456, so the same value comes out.
    int[] c = GeometryUtil.toColorComponents(0x123456);
    assertEquals(0x123456, GeometryUtil.packColor(0, c[1], c[2], c[3]));
  }
}
