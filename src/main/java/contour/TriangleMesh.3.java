package contour;

import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3f;
import app.ui2.BoundingBox;
import ui2.GeometryUtil;
import app.ui2.PolygonSet;
import ui2.Segment;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;
import voronoi.VoronoiDiagram;

public final class TriangleMesh {

  private Vector contours = null;

  private boolean dirty = false;

  private static boolean debug = false;
  private int triangleIndices[] = null; // indices
  private final Object lock = new Object();
  private Point2D.Double scratchPoint = new Point2D.Double();
  private int gridStep = 1;
  private Vector3f[] nodes;
  private double[] heights = null;
  private Point3d scratchVertex = new Point3d();
  int regionIds[] = null;
  private boolean enabled = true;
  public PolygonSet clipArea = null;
  private Point3d[] baseTriangles;
  private String label = "";

  public static double findShortestPath(Point3d p1, Point3d p2, BoundingBox boundingBox, Point3d contour[], Vector result) {
    // connects two points along the contours of the terrain model, returns the path length or -1
    final Vector v;
    double minLength = 1e33;
    // maxDim is the bounding box diagonal, used as the extension length for the cutting line.
    double maxDim = Math.sqrt((boundingBox.minX - boundingBox.maxX) * (boundingBox.minX - boundingBox.maxX) + (boundingBox.minY - boundingBox.maxY)
        * (boundingBox.minY - boundingBox.maxY));
    // Only x and y count: points differing only in height are treated as coincident and give -1.
    double dist = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p1.y - p2.y) * (p1.y - p2.y));
    if (dist > 1.000000e-06) {
      Vector bestVector = null;
      Point2D.Double pp = GeometryUtil.pointAtDistance(new Line2D.Double(p2.x, p2.y, p1.x, p1.y), maxDim, false);
      // make line long enough to guarantee intersections with diagram
      v = buildContours(contour, new Point3d(pp.x, pp.y, p2.z), p2, p1, boundingBox);
      Line2D.Double l = new Line2D.Double();
      if (v.size() == 0) {
        System.out.println("No contours over plane ");
      }
      for (int i1 = 0; i1 < v.size(); i1++) {
        Vector v1 = (Vector) v.get(i1);
        Point3d temp5 = (Point3d) v1.get(0);
        Point3d temp6 = (Point3d) v1.get(v1.size() - 1);
        // A contour whose ends meet within 1e-5 is a ring. It is replaced by the pieces splitRing
        // cuts between p1 and p2, and i1-- rechecks the element that removeElementAt moved into
        // this index.
        if (Math.abs(temp5.x - temp6.x) < .000009999999999999999
            && Math.abs(temp5.y - temp6.y) < .000009999999999999999) {
          Vector temp7 = splitRing(p1, p2, boundingBox, contour);
          if (temp7.size() > 0) {
            v.removeElementAt(i1);
            v.add(temp7.get(0));
            i1--;
          }
          if (temp7.size() == 2) {
            v.add(temp7.get(1));
          }
        }
      }
      Point3d p1b, p2b;
      for (int i1 = 0; i1 < v.size(); i1++) {
        Vector v1 = (Vector) v.get(i1);
        int s1 = -1;
        int s2 = -1;
        for (int j = 0; j < v1.size() - 1; j++) {
          p1b = (Point3d) v1.get(j);
          p2b = (Point3d) v1.get(j + 1);
          l.x1 = p1b.x;
          l.y1 = p1b.y;
          l.x2 = p2b.x;
          l.y2 = p2b.y;
          boolean bp1 = GeometryUtil.pointOnSegment(l, p1.x, p1.y);
          if (bp1) {
            s1 = j;
          }
          boolean bp2 = GeometryUtil.pointOnSegment(l, p2.x, p2.y);
          if (bp2) {
            s2 = j;
          }
          // Stops once both points are placed. If a point lies on several segments, the last one
          // reached before then wins.
          if (s1 != -1 && s2 != -1) {
            break;
          }
        }
        // Only in debug mode does a contour missing both points end the search. Otherwise such
        // contours are skipped.
        if (debug && s1 == -1 && s2 == -1) {
          System.out.println("xxxxxxxxxxxxx No line on TIN calculated xxxxxxxxxxxxx" + s1 + "  " + s2 + " " + p1 + "  " + p2);
          return -1;
        }
        Vector temp5 = new Vector();
        if (v1 != null && s1 != -1 && s2 != -1) {
          if (s1 < s2) {
            temp5.add(p1);
            for (int j = s1 + 1; j <= s2; j++) {
              temp5.add(v1.get(j));
            }
            temp5.add(p2);
          }
          if (s1 > s2) {
            temp5.add(p2);
            for (int j = s2 + 1; j <= s1; j++) {
              temp5.add(v1.get(j));
            }
            temp5.add(p1);
          }
          if (s1 == s2) {
            temp5.add(p1);
            temp5.add(p2);
          }
          double len = GeometryUtil.polylineLength(temp5);
          if (len < minLength) {
            minLength = len;
            bestVector = temp5;
          }
        }
      }
      // minLength still above 1e32 means no contour held both points. bestVector is set together
      // with minLength, so result is non-empty below.
      if (minLength < 1.000000e+32) {
        result.removeAllElements();
        if (bestVector != null) {
          for (int i = 0; i < bestVector.size(); i++) {
            result.add(bestVector.get(i));
          }
        }
        // Makes result start at p1, judged on x alone.
        if (Math.abs(((Point3d) result.get(0)).x - p1.x) > 1.000000e-06) {
          GeometryUtil.reversePoints(result);
        }
        return minLength;
      }
    }
    return -1.0;
  }

  private static void normalizeAngles(double angles[]) {
    // Snaps angles[1] onto angles[0] when they differ by under 0.2, including across the 360 wrap,
    // e.g. 0.1 and 359.9. Needs at least two entries.
    if (Math.abs(angles[0] - angles[1]) < .2) {
      angles[1] = angles[0];
    }
    if (angles[0] > 0 && angles[0] < .2 && angles[1] > 359.8) {
      angles[1] = angles[0];
    }
    if (angles[1] > 0 && angles[1] < .2 && angles[0] > 359.8) {
      angles[1] = angles[0];
    }
  }

  /**
   * Returns the prefix up to the first later point within tol of the first one, or the whole
   * contour if it never comes back. contour must not be empty.
   */
  private static Vector collectUntilClosed(Vector contour, double tol) {
    // run down a contour, taking points until it closes, return segment
    Point3d temp;
    Vector tour = new Vector();
    Point3d first = (Point3d) contour.get(0);
    tour.add(first);
    for (int i = 1; i < contour.size(); i++) {
      temp = (Point3d) contour.get(i);
      tour.add(temp);
      if (Math.abs(first.x - temp.x) < tol && Math.abs(first.y - temp.y) < tol) {
        return tour;
      }
    }
    return tour;
  }

  /**
   * Keeps the triangles whose centre lies inside (or outside) a boundary.
   *
   * @param triangles vertices, 3 per triangle; dropped triangles have their first vertex nulled
   * @param boundary clip boundary, may be null
   * @param inside true to return only inside triangles. false for triangles outside
   * @return the retained triangles, or the input array when the boundary has no polygons
   */
  public static Point3d[] filterTriangles(Point3d[] triangles, PolygonSet boundary, boolean inside) {
    Object object = null;
    if (boundary != null) {
      object = boundary.getPolygons();
    }
    if (object != null && ((Vector) object).size() > 0) {
      int j = 0;
      int size = triangles.length;
      int total = 0;
      Point2D.Double p = new Point2D.Double();
      for (int i = 0; i < size; i += 3) {
        // calc centre of triangle
        p.x = (triangles[i].x + triangles[i + 1].x + triangles[i + 2].x) / 3;
        p.y = (triangles[i].y + triangles[i + 1].y + triangles[i + 2].y) / 3;
        if (boundary != null) {
          if (inside) {
            if (boundary.contains(p.x, p.y)) {
              total++;
            }
            else {
              triangles[i] = null;
            }
          }
          else {
            // Return Triangles outside the boundary
            if (!boundary.contains(p.x, p.y)) {
              total++;
            }
            else {
              triangles[i] = null;
            }
          }
        }
      }
      // total counts the kept triangles, so j*3 never runs past the end of newTriangles.
      Point3d[] newTriangles = new Point3d[total * 3];
      // compact the retained triangles into the new array
      j = 0;
      for (int i = 0; i < size; i += 3) {
        // untouched triangles
        if (triangles[i] != null) {
          newTriangles[j * 3] = triangles[i];
          newTriangles[j * 3 + 1] = triangles[i + 1];
          newTriangles[j * 3 + 2] = triangles[i + 2];
          j++;
        }
      }
      return newTriangles;
    }
    else {
      // unmodified
      return triangles;
    }
  }

  private static void removeDuplicateEdges(Vector p, double tol) {
    // compares every pair of edges, slow for large boundaries
    if (0 != 0) {
      for (int i = 0; i < p.size() - 1; i++) {
        Segment ref = (Segment) p.get(i);
        if (Math.abs(ref.x1 - ref.x2) < tol && Math.abs(ref.y1 - ref.y2) < tol && Math.abs(ref.z1 - ref.z2) < tol) {
          p.removeElementAt(i);// remove zero length edge
        }
      }
    }
    // O(n^2) comparison on x and y only, so edges differing only in z still count as duplicates.
    // The first occurrence is kept, and j-- rechecks the element shifted into slot j.
    for (int i = 0; i < p.size() - 1; i++) {
      Segment ref = (Segment) p.get(i);
      for (int j = i + 1; j < p.size(); j++) {
        Segment seg = (Segment) p.get(j);
        if (Math.abs(ref.x1 - seg.x1) < tol && Math.abs(ref.y1 - seg.y1) < tol && Math.abs(ref.x2 - seg.x2) < tol
            && Math.abs(ref.y2 - seg.y2) < tol) {
          p.removeElementAt(j);// remove duplicate
          j--;
        }// flipped
        else if (Math.abs(ref.x1 - seg.x2) < tol && Math.abs(ref.y1 - seg.y2) < tol && Math.abs(ref.x2 - seg.x1) < tol
            && Math.abs(ref.y2 - seg.y1) < tol) {
          p.removeElementAt(j);// remove duplicate
          j--;
        }
      }
    }
  }

  public static Vector splitRing(Point3d p1, Point3d p2, BoundingBox boundingBox, Point3d contour[]) {
    // finds and returns two rings that split a given ring by an imaginery line across it
    // assumes that the start and end points of the rings coincide and that the line crosses the ring
    final Vector contours;
    Vector result = new Vector();
    double maxDim = Math.sqrt((boundingBox.minX - boundingBox.maxX) * (boundingBox.minX - boundingBox.maxX) + (boundingBox.minY - boundingBox.maxY)
        * (boundingBox.minY - boundingBox.maxY));
    double dist = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p1.y - p2.y) * (p1.y - p2.y));
    if (dist > 1.000000e-06) {
      Point2D.Double pp = GeometryUtil.pointAtDistance(new Line2D.Double(p2.x, p2.y, p1.x, p1.y), maxDim, false);
      // make line long enough to guarantee intersections with diagram
      contours = buildContours(contour, new Point3d(pp.x, pp.y, p2.z), p2, p1, boundingBox);
      Line2D.Double l = new Line2D.Double();
      if (contours.size() == 0) {
        System.out.println("No contours over plane ");
        return result;
      }
      Vector ring, ringa, ringb;
      for (int i = 0; i < contours.size(); i++) {
        ring = collectUntilClosed((Vector) contours.get(i), .001);
        Point3d temp5 = (Point3d) ring.get(0);
        Point3d temb5 = (Point3d) ring.get(ring.size() - 1);
        if (Math.abs(temp5.x - temb5.x) < .001 && Math.abs(temp5.y - temb5.y) < .001) {
          Point3d pa, pb;
          int s1 = -1, s2 = -1;
          for (int j = 0; j < ring.size() - 1; j++) {
            pa = (Point3d) ring.get(j);
            pb = (Point3d) ring.get(j + 1);
            l.x1 = pa.x;
            l.y1 = pa.y;
            l.x2 = pb.x;
            l.y2 = pb.y;
            boolean bp1 = GeometryUtil.pointOnSegment(l, p1.x, p1.y);
            if (bp1) {
              s1 = j;
            }
            boolean bp2 = GeometryUtil.pointOnSegment(l, p2.x, p2.y);
            if (bp2) {
              s2 = j;
            }
            if (s1 != -1 && s2 != -1) {
              break;
            }
          }
          // Only the first ring that holds both points is split. Pieces whose ends meet within
          // 1e-6 are not returned, so the result can hold 0, 1 or 2 pieces.
          if (s1 != -1 && s2 != -1) {
            ringa = new Vector();
            ringb = new Vector();
            if (s1 <= s2) {
              ringa.add(p1);
              for (int j = s1 + 1; j <= s2; j++) {
                ringa.add(ring.get(j));
              }
              ringa.add(p2);
              ringb.add(p2);
              for (int j = s2 + 1; j < ring.size(); j++) {
                ringb.add(ring.get(j));
              }
              // Starts at 1 because index 0 repeats the closing last point already added by the
              // loop above.
              for (int j = 1; j <= s1; j++) {
                ringb.add(ring.get(j));
              }
              ringb.add(p1);
              // Reversing ringb makes both pieces run from p1 to p2, whichever of s1 and s2 comes
              // first.
              GeometryUtil.reversePoints(ringb);
            }
            else {
              ringa.add(p2);
              for (int j = s2 + 1; j <= s1; j++) {
                ringa.add(ring.get(j));
              }
              ringa.add(p1);
              GeometryUtil.reversePoints(ringa);
              ringb.add(p1);
              for (int j = s1 + 1; j < ring.size(); j++) {
                ringb.add(ring.get(j));
              }
              for (int j = 1; j <= s2; j++) {
                ringb.add(ring.get(j));
              }
              ringb.add(p2);
            }
            Point3d temp = (Point3d) ringa.get(0);
            Point3d temp2 = (Point3d) ringa.get(ringa.size() - 1);
            if (Math.abs(temp.x - temp2.x) > 1.000000e-06 || Math.abs(temp.y - temp2.y) > 1.000000e-06) {
              result.add(ringa);
            }
            else {
              System.out.println("Part one not saved");
            }
            temp = (Point3d) ringb.get(0);
            temp2 = (Point3d) ringb.get(ringb.size() - 1);
            if (Math.abs(temp.x - temp2.x) > 1.000000e-06 || Math.abs(temp.y - temp2.y) > 1.000000e-06) {
              result.add(ringb);
            }
            else {
              System.out.println("Part two not saved");
            }
            return result;
          }
          else {
            System.out.println("!!!!!!!! Unexcepted situation in ring !!!!!!!!!");
          }
        }
        else {
          System.out.println("________________________________________________________________");
          System.out.println("Start- end point problem in ring " + temp5 + "  " + temb5 + "  " + contours.size());
          if (debug) {
            for (int j = 0; j < contours.size(); j++) {
              Vector v1 = (Vector) contours.get(j);
              System.out.println(j + "  " + v1.size());
              for (int k = 0; k < v1.size(); k++) {
                Point3d temp3 = (Point3d) v1.get(k);
                System.out.println(temp3);
              }
              System.out.println("________________________________________________________________");
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Each vertex is shifted so that (p, q) becomes the origin. In the plane z = a*x + b*y + c the
   * constant c is then the height at (p, q), so b and c are never turned back into world
   * coordinates. Example: pa=(0,0,1), pb=(1,0,2), pc=(0,1,3) at p=q=1 gives a=1, b=2, c=4.
   */
  public static double interpolateZ(Point3d pa, Point3d pb, Point3d pc, double p, double q) {
    double x1, y1, z1, x2, y2, z2, x3, y3, z3, d1, d2, a, b, c;
    x1 = pa.x - p;
    y1 = pa.y - q;
    z1 = pa.z;
    x2 = pb.x - p;
    y2 = pb.y - q;
    z2 = pb.z;
    x3 = pc.x - p;
    y3 = pc.y - q;
    z3 = pc.z;
    //solve three simultanious equations for three unknowns with nasty case handling
    //to avoid divide by zero problems
    a = ((z2 - z3) * (y1 - y2) - (y2 - y3) * (z1 - z2)) / ((x2 - x3) * (y1 - y2) - (x1 - x2) * (y2 - y3));
    b = 0;
    // Divides by the larger of the two y differences, so b is only taken from a zero difference
    // when both are zero. A collinear triangle makes the denominator of a zero, which yields NaN
    // or infinity in double arithmetic rather than an exception.
    if (Math.abs(y1 - y2) > Math.abs(y2 - y3)) {
      b = (z1 - z2 - a * (x1 - x2)) / (y1 - y2);
    }
    else {
      b = (z2 - z3 - a * (x2 - x3)) / (y2 - y3);
    }
    c = z1 - (a * x1) - (b * y1);// nb the constant is the z value at (p, q)
    return c;
  }

  /**
   * Same solve with pa as the origin, so x1=y1=0 and plane[2] always equals pa.z. The caller
   * evaluates z = plane[0]*(x-pa.x) + plane[1]*(y-pa.y) + plane[2]. plane needs at least three
   * slots.
   */
  public static void planeCoefficients(Point3d pa, Point3d pb, Point3d pc, double plane[]) {
    double x1, y1, z1, x2, y2, z2, x3, y3, z3, d1, d2, a, b, c;
    x1 = 0;
    y1 = 0;
    z1 = pa.z;
    x2 = pb.x - pa.x;
    y2 = pb.y - pa.y;
    z2 = pb.z;
    x3 = pc.x - pa.x;
    y3 = pc.y - pa.y;
    z3 = pc.z;
    //solve three simultanious equations for three unknowns with nasty case handling
    //to avoid divide by zero problems
    a = ((z2 - z3) * (y1 - y2) - (y2 - y3) * (z1 - z2)) / ((x2 - x3) * (y1 - y2) - (x1 - x2) * (y2 - y3));
    b = 0;
    // Unlike interpolateZ, this tests exactly for zero, so a tiny nonzero pb.y-pa.y is still used
    // as the divisor.
    if ((y1 - y2) != 0) {
      b = (z1 - z2 - a * (x1 - x2)) / (y1 - y2);
    }
    else {
      b = (z2 - z3 - a * (x2 - x3)) / (y2 - y3);
    }
    c = z1 - (a * x1) - (b * y1);// nb the constant is the z value at pa
    plane[0] = a;
    plane[1] = b;
    plane[2] = c;
  }

  // build triangles from a set of polygons, keeping those inside the clip boundary
  public static Point3d[] buildTriangles(Vector polygons, PolygonSet clipBoundary) {
    VoronoiDiagram voronoi = new VoronoiDiagram();
    voronoi.setMinAngle(0.f);
    voronoi.buildDiagram(polygons);
    // A null or empty clip boundary keeps every triangle.
    return filterTriangles(voronoi.getTriangles(), clipBoundary, true);
  }

  public static void interpolateVertexZ(Point3d pa, Point3d pb, Point3d pc, Point3d pd) {
    double x1, y1, z1, x2, y2, z2, x3, y3, z3, d1, d2, a, b, c;
    // An exact hit on a vertex copies its z without solving, so a vertex gets its own height back
    // without rounding error.
    if (pa.x == pd.x && pa.y == pd.y) {
      pd.z = pa.z;
      return;
    }
    if (pb.x == pd.x && pb.y == pd.y) {
      pd.z = pb.z;
      return;
    }
    if (pc.x == pd.x && pc.y == pd.y) {
      pd.z = pc.z;
      return;
    }
    x1 = pa.x - pd.x;
    y1 = pa.y - pd.y;
    z1 = pa.z;
    x2 = pb.x - pd.x;
    y2 = pb.y - pd.y;
    z2 = pb.z;
    x3 = pc.x - pd.x;
    y3 = pc.y - pd.y;
    z3 = pc.z;
    //solve three simultanious equations for three unknowns with nasty case handling
    //to avoid divide by zero problems
    a = ((z2 - z3) * (y1 - y2) - (y2 - y3) * (z1 - z2)) / ((x2 - x3) * (y1 - y2) - (x1 - x2) * (y2 - y3));
    b = 0;
    if (Math.abs(y1 - y2) > Math.abs(y2 - y3)) {
      b = (z1 - z2 - a * (x1 - x2)) / (y1 - y2);
    }
    else {
      b = (z2 - z3 - a * (x2 - x3)) / (y2 - y3);
    }
    c = z1 - (a * x1) - (b * y1);// nb the constant is the z value at pd
    pd.z = c;
  }

// constructors

  public TriangleMesh(Point3d[] triangles, String label) {

    this.label = label;
    setTrianglesFiltered(triangles);
  }

  public TriangleMesh(Point3d[] triangles, String label, boolean rebuild) {

    this.label = label;
    dirty = rebuild;
    setTrianglesFiltered(triangles);
  }

  public TriangleMesh(Point3d[] triangles, String label, int[] indexes) {

    // This is the only constructor that clears enabled.
    enabled = false;
    this.label = label;
    setTrianglesIndexed(triangles, indexes);
  }

  /**
   * clipArea must be set before calling. A piece whose midpoint is inside the clip area but over
   * no triangle goes into neither list.
   */
  public void splitByRegion(Vector polylineSegments, Vector inside, Vector outside) {
    /*
    divides the polylineSegments up at triangle boundaries, then collects the pieces
    whose midpoint lies inside the clip area and over a triangle into inside,
    and the pieces outside the clip area into outside
     */
    double xinc, yinc;
    Vector vp = new Vector();

    this.splitSegments(polylineSegments, vp);
    if (vp.size() > 0) {
      for (int k = 0; k < vp.size(); k++) {
        Vector v = (Vector) vp.get(k);
        Point3d2i p1 = (Point3d2i) v.get(0);
        Point3d2i p2 = (Point3d2i) v.get(1);
        xinc = 0;
        yinc = 0;
        if (clipArea.contains((p1.x + p2.x) / 2, (p1.y + p2.y) / 2)) {
          // Overwrites indexI on the piece's first point with the containing triangle, or -1 when
          // there is none.
          p1.indexI = this.findContainingTriangle(p1.x + xinc, p1.y + yinc);
          if (p1.indexI > -1) {
            try {
              this.getTriangle(p1.indexI, p1);
              inside.add(v); // collect the inside lines
            }
            catch (Exception e) {
              System.out.println(e.toString());
              System.out.println("Error inside/outside test " + this.triangleIndices.length / 3 + "  " + p1.indexI + "  "
                  + this.baseTriangles.length);
            }
          }
        }
        else {
          outside.add(v); // collect the outside lines
        }
      }
      return;
    }
  }

}
