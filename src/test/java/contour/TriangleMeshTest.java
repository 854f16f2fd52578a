/*
 * Builds a TIN of the plane z = x from the triangles of a Voronoi diagram and checks the triangle
 * count, height lookup, slicing at a height, draping a line onto the mesh and the size of the
 * binary STL file it writes. Slicing returns a vector of polylines, or null when the height lies
 * outside the mesh.
 */
package contour;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.math.Point3d;
import voronoi.VoronoiDiagram;

import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TriangleMeshTest {

  /** A TIN of the plane z = x over a slightly irregular 11 x 11 point grid. */
  private static TriangleMesh planeTin() {
    Vector points = new Vector();
    for (int i = 0; i <= 10; i++)
      for (int j = 0; j <= 10; j++) {
        // x shifts by 0.01 per row and y by 0.013 per column, while z stays equal to x, so every
        // point lies on the plane.
        double x = i + 0.01 * j;
        points.add(new Point3d(x, j + 0.013 * i, x));
      }
    VoronoiDiagram diagram = new VoronoiDiagram();
    diagram.setMinAngle(0.0F);
    diagram.buildDiagram(points);
    return new TriangleMesh(diagram.getTriangles(), "plane");
  }

  @Test
  void tinFromPointsGivesItsContourLines() {
    TriangleMesh tin = planeTin();
    // The 11 x 11 points make 10 x 10 quads of two triangles each, 200 triangles, stored as three
    // vertices each in one flat array.
    assertEquals(200, tin.getTriangleVertices().length / 3);
    assertEquals(3.7, tin.heightAt(3.7, 5.2), 1e-6);

    Vector contours = TriangleMesh.sliceAtHeight(tin.getTriangleVertices(), 5.5, tin.getBounds());
    // one open line across the TIN, every point on x = z = 5.5
    assertEquals(1, contours.size());
    Vector line = (Vector) contours.get(0);
    double minY = 1e33;
    double maxY = -1e33;
    for (int i = 0; i < line.size(); i++) {
      Point3d p = (Point3d) line.get(i);
      assertEquals(5.5, p.x, 1e-6);
      assertEquals(5.5, p.z, 1e-6);
      minY = Math.min(minY, p.y);
      maxY = Math.max(maxY, p.y);
    }
    // The line's ends lie on the outer rows. With y = j + 0.013 * i and x about equal to i, the
    // edge at j = 0 reaches x 5.5 near y 0.013 * 5.5 = 0.0715, and the edge at j = 10 near
    // 10.0715.
    assertEquals(0.0715, minY, 0.01);
    assertEquals(10.0715, maxY, 0.01);
  }

  @Test
  void noContourOutsideTheHeightRange() {
    TriangleMesh tin = planeTin();
    // The highest vertex has z = 10 + 0.01 * 10 = 10.1, so 11 lies above the whole mesh and
    // slicing yields null.
    assertNull(TriangleMesh.sliceAtHeight(tin.getTriangleVertices(), 11.0, tin.getBounds()));
  }

  @Test
  void lineDrapedOnTheTinCrossesItsTrianglesInOrder() {
    TriangleMesh tin = planeTin();
    Vector line = new Vector();
    line.add(new Point2D.Double(1.2, 1.3));
    line.add(new Point2D.Double(8.4, 1.3));
    Vector lines = new Vector();
    lines.add(line);
    Vector draped = tin.buildPolygons(lines, null);
    assertEquals(1, draped.size());
    Vector points = (Vector) draped.get(0);
    // the end points and a point on every triangle edge crossed, ordered along the line
    assertTrue(points.size() > 10);
    // Starts just below 1.2 so that the first point, exactly at x 1.2, passes the check that x
    // never decreases.
    double lastX = 1.2 - 1e-9;
    for (int i = 0; i < points.size(); i++) {
      Point3d p = (Point3d) points.get(i);
      assertEquals(1.3, p.y, 1e-6);
      assertEquals(p.x, p.z, 1e-6);
      assertTrue(p.x >= lastX);
      lastX = p.x;
    }
    // After the loop lastX holds the last point, which must be the line's end at x 8.4.
    assertEquals(8.4, lastX, 1e-6);
  }

  @Test
  void aTinOfOneTriangleGivesItsContourLine() {
    Point3d[] triangle = { new Point3d(0, 0, 0), new Point3d(10, 0, 10), new Point3d(0, 10, 0) };
    TriangleMesh tin = new TriangleMesh(triangle, "one");
    Vector contours = TriangleMesh.sliceAtHeight(tin.getTriangleVertices(), 5, tin.getBounds());
    assertEquals(1, contours.size());
    // Height 5 crosses the two edges that meet at (10, 0, 10), at (5, 0, 5) and (5, 5, 5), so the
    // one contour has two points.
    assertEquals(2, ((Vector) contours.get(0)).size());
  }

  @Test
  void stlOfATinWithALongNameHoldsEveryTriangle(@TempDir Path dir) {
    TriangleMesh tin = planeTin();
    // The expected file length shows that the header stays 80 bytes however long the mesh name is.
    TriangleMesh named = new TriangleMesh(tin.getTriangleVertices(), "/data/projects/subsurface/models/quaternary/base/"
        + "surfaces/digital_terrain_model_2020.tin");
    File stl = dir.resolve("dtm.stl").toFile();
    named.saveStl(stl.getPath());
    // an 80-byte header, the triangle count and 50 bytes for each of the 200 triangles
    assertEquals(84 + 200 * 50, stl.length());
  }
}
