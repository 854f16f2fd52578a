package app.ui2;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryCollection;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Segment;
import app.math.Vector3d;
import app.shapefile.EdgeGroupSource;
import app.shapefile.EdgeLayerSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PointHolder;
import app.shapefile.PointShape;
import app.shapefile.PolygonRecord;

/**
 * Static geometry helpers: intersections of segments, lines and triangles, point on segment and in
 * triangle, areas and orientation, polyline editing (densify, thin out, smooth), conversions
 * between contour lists (Vectors of Point2D.Double, Point2D.Float or Point3d), Areas, paths and
 * shapefile records, and the splitting of triangles along the lines a TriangleSlicer holds.
 * Planar tests use x and y only.
 */
public class GeometryUtil {

  /** Distance within which a point counts as lying on a segment. */
  private static final double ON_LINE_TOLERANCE = 1.0E-6;

  private static final double EPS = 1.0E-10;

  // ---------------------------------------------------------------------------------------------
  // point access

  private static double px(Object o) {
    if (o instanceof Point3d) return ((Point3d) o).x;
    if (o instanceof Point2D) return ((Point2D) o).getX();
    if (o instanceof PointHolder) return ((PointHolder) o).x;
    throw new ClassCastException("no point: " + o);
  }

  private static double py(Object o) {
    if (o instanceof Point3d) return ((Point3d) o).y;
    if (o instanceof Point2D) return ((Point2D) o).getY();
    if (o instanceof PointHolder) return ((PointHolder) o).y;
    throw new ClassCastException("no point: " + o);
  }

  private static double pz(Object o) {
    if (o instanceof Point3d) return ((Point3d) o).z;
    if (o instanceof PointHolder) return ((PointHolder) o).z;
    return 0.0;
  }

  /** A new point of the same kind as template, for points inserted into a list of that kind. */
  private static Object pointLike(Object template, double x, double y, double z, double w) {
    if (template instanceof Point2D.Float) return new Point2D.Float((float) x, (float) y);
    if (template instanceof Point2D) return new Point2D.Double(x, y);
    if (template instanceof Point3d2i) return new Point3d2i(x, y, z, w);
    return new Point3d(x, y, z);
  }

  private static double pw(Object o) {
    if (o instanceof Point3d2i) return ((Point3d2i) o).w;
    return 0.0;
  }

  private static boolean isClosed(Vector v) {
    if (v.size() < 3) return false;
    Object a = v.get(0);
    Object b = v.get(v.size() - 1);
    return a == b || (px(a) == px(b) && py(a) == py(b) && pz(a) == pz(b));
  }

  // ---------------------------------------------------------------------------------------------
  // parsing

  /** Parses a number; a decimal comma is read as a point. */
  public static float parseNumber(String s) {
    return Float.parseFloat(s.trim().replace(',', '.'));
  }

  /** Splits at every delimiter and keeps empty fields; null gives no fields. */
  public static String[] split(String s, char delimiter) {
    if (s == null) return new String[0];
    Vector parts = new Vector();
    int start = 0;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == delimiter) {
        parts.add(s.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(s.substring(start));
    return (String[]) parts.toArray(new String[parts.size()]);
  }

  // ---------------------------------------------------------------------------------------------
  // colors (pick ids)

  public static int packColor(int a, int r, int g, int b) {
    return ((a & 0xff) << 24) | ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
  }

  /** {alpha, red, green, blue} of a packed color. */
  public static int[] toColorComponents(int color) {
    return new int[] {(color >>> 24) & 0xff, (color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff};
  }

  // ---------------------------------------------------------------------------------------------
  // segment and line intersections

  /**
   * Intersection of the segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4). Returns 0 when they do not
   * meet, 1 for a single crossing written to p, 2 when they overlap along a piece written to p and
   * q.
   */
  public static int intersectSegments(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
      double y4, Point2D.Double p, Point2D.Double q) {
    double dx1 = x2 - x1;
    double dy1 = y2 - y1;
    double dx2 = x4 - x3;
    double dy2 = y4 - y3;
    double denom = dy2 * dx1 - dx2 * dy1;
    double numA = dx2 * (y1 - y3) - dy2 * (x1 - x3);
    double numB = dx1 * (y1 - y3) - dy1 * (x1 - x3);
    double scale = Math.max(Math.abs(dx1) + Math.abs(dy1), Math.abs(dx2) + Math.abs(dy2));
    if (Math.abs(denom) <= EPS * scale * scale) {
      // parallel; collinear only when the second segment lies on the first one's line
      double len2 = dx1 * dx1 + dy1 * dy1;
      if (len2 == 0.0) return 0;
      double cross = dx1 * (y3 - y1) - dy1 * (x3 - x1);
      if (Math.abs(cross) > ON_LINE_TOLERANCE * Math.sqrt(len2)) return 0;
      double t3 = ((x3 - x1) * dx1 + (y3 - y1) * dy1) / len2;
      double t4 = ((x4 - x1) * dx1 + (y4 - y1) * dy1) / len2;
      double lo = Math.max(0.0, Math.min(t3, t4));
      double hi = Math.min(1.0, Math.max(t3, t4));
      if (lo > hi + EPS) return 0;
      if (p != null) p.setLocation(x1 + lo * dx1, y1 + lo * dy1);
      if (hi - lo <= EPS) return 1;
      if (q != null) q.setLocation(x1 + hi * dx1, y1 + hi * dy1);
      return 2;
    }
    double ua = numA / denom;
    double ub = numB / denom;
    if (ua < -EPS || ua > 1.0 + EPS || ub < -EPS || ub > 1.0 + EPS) return 0;
    if (p != null) p.setLocation(x1 + ua * dx1, y1 + ua * dy1);
    return 1;
  }

  /** As intersectSegments, but -1 when the segments do not meet (the mesh walks count any other result). */
  public static int segmentIntersection(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
      double y4, Point2D.Double p, Point2D.Double q) {
    int r = intersectSegments(x1, y1, x2, y2, x3, y3, x4, y4, p, q);
    return r == 0 ? -1 : r;
  }

  /** Crossing point of the infinite lines through a and b, or null when they are parallel. */
  public static Point2D.Double intersectionPoint(Line2D.Double a, Line2D.Double b) {
    double[] r = lineCrossing(a.x1, a.y1, a.x2, a.y2, b.x1, b.y1, b.x2, b.y2);
    return r == null ? null : new Point2D.Double(r[0], r[1]);
  }

  public static Point2D.Float intersectionPoint(Line2D.Float a, Line2D.Float b) {
    double[] r = lineCrossing(a.x1, a.y1, a.x2, a.y2, b.x1, b.y1, b.x2, b.y2);
    return r == null ? null : new Point2D.Float((float) r[0], (float) r[1]);
  }

  private static double[] lineCrossing(double x1, double y1, double x2, double y2, double x3, double y3, double x4,
      double y4) {
    double dx1 = x2 - x1;
    double dy1 = y2 - y1;
    double dx2 = x4 - x3;
    double dy2 = y4 - y3;
    double denom = dy2 * dx1 - dx2 * dy1;
    if (denom == 0.0) return null;
    double ua = (dx2 * (y1 - y3) - dy2 * (x1 - x3)) / denom;
    return new double[] {x1 + ua * dx1, y1 + ua * dy1};
  }

  /**
   * Clips the line to the triangle (ax,ay),(bx,by),(cx,cy). Returns the part inside, or null when
   * no piece of positive length lies inside.
   */
  public static Line2D.Double clipLine(double ax, double ay, double bx, double by, double cx, double cy,
      Line2D.Double line) {
    double[] vx = {ax, bx, cx};
    double[] vy = {ay, by, cy};
    double orient = (bx - ax) * (cy - ay) - (by - ay) * (cx - ax);
    if (orient == 0.0) return null;
    double sign = orient > 0 ? 1.0 : -1.0;
    double t0 = 0.0;
    double t1 = 1.0;
    double dx = line.x2 - line.x1;
    double dy = line.y2 - line.y1;
    for (int i = 0; i < 3; i++) {
      int j = (i + 1) % 3;
      double ex = vx[j] - vx[i];
      double ey = vy[j] - vy[i];
      // inside means sign * cross(edge, p - v_i) >= 0
      double f0 = sign * (ex * (line.y1 - vy[i]) - ey * (line.x1 - vx[i]));
      double fd = sign * (ex * dy - ey * dx);
      double tol = EPS * (Math.abs(ex) + Math.abs(ey));
      if (Math.abs(fd) <= EPS * EPS) {
        if (f0 < -tol) return null;
        continue;
      }
      double t = -f0 / fd;
      if (fd > 0) {
        if (t > t0) t0 = t;
      } else {
        if (t < t1) t1 = t;
      }
      if (t0 > t1) return null;
    }
    Line2D.Double r = new Line2D.Double(line.x1 + t0 * dx, line.y1 + t0 * dy, line.x1 + t1 * dx,
        line.y1 + t1 * dy);
    if (lineLength(r) < ON_LINE_TOLERANCE) return null;
    return r;
  }

  // ---------------------------------------------------------------------------------------------
  // point on line and in triangle

  /** True when (x,y) lies on the segment within 1e-6. */
  public static boolean isOnSegment(Line2D.Double line, double x, double y) {
    return line.ptSegDist(x, y) < ON_LINE_TOLERANCE;
  }

  /** True when p lies on the segment a-b in x and y, within 1e-6. */
  public static boolean isOnSegment(Point3d a, Point3d b, Point3d p) {
    return Line2D.ptSegDist(a.x, a.y, b.x, b.y, p.x, p.y) < ON_LINE_TOLERANCE;
  }

  /** Squared distance of p from the segment. */
  public static double pointLineDistance(Point2D.Double p, Line2D.Double line) {
    return line.ptSegDistSq(p);
  }

  /** True when (px,py) lies inside the triangle or on its border. */
  public static boolean pointInTriangle(double x1, double y1, double x2, double y2, double x3, double y3, double px,
      double py) {
    double d1 = (x2 - x1) * (py - y1) - (y2 - y1) * (px - x1);
    double d2 = (x3 - x2) * (py - y2) - (y3 - y2) * (px - x2);
    double d3 = (x1 - x3) * (py - y3) - (y1 - y3) * (px - x3);
    double tol = Math.abs(x2 - x1) + Math.abs(y2 - y1) + Math.abs(x3 - x1) + Math.abs(y3 - y1);
    tol = EPS * tol * tol;
    boolean hasNeg = d1 < -tol || d2 < -tol || d3 < -tol;
    boolean hasPos = d1 > tol || d2 > tol || d3 > tol;
    return !(hasNeg && hasPos);
  }

  // ---------------------------------------------------------------------------------------------
  // orientation and areas

  private static double cross(Point3d a, Point3d b, Point3d c) {
    return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
  }

  /** Signed area in x and y, positive for a counter-clockwise ring; a closing point is optional. */
  public static double signedArea(Vector ring) {
    int n = ring.size();
    if (n < 3) return 0.0;
    double sum = 0.0;
    for (int i = 0; i < n; i++) {
      Object a = ring.get(i);
      Object b = ring.get((i + 1) % n);
      sum += px(a) * py(b) - px(b) * py(a);
    }
    return sum / 2.0;
  }

  public static boolean isClockwise(Vector ring) {
    return signedArea(ring) < 0.0;
  }

  public static boolean isClockwise(Point3d a, Point3d b, Point3d c) {
    return cross(a, b, c) < 0.0;
  }

  /** True when a, b, c wind counter-clockwise seen from above: c lies left of the line a to b. */
  public static boolean isCounterClockwise(Point3d a, Point3d b, Point3d c) {
    return cross(a, b, c) > 0.0;
  }

  /** Plan area of the triangle. */
  public static double triangleArea(Point3d a, Point3d b, Point3d c) {
    return Math.abs(cross(a, b, c)) / 2.0;
  }

  /** True when a and b lie in the same direction seen from p (x and y). */
  public static boolean onSameSide(Point3d p, Point3d a, Point3d b) {
    return (a.x - p.x) * (b.x - p.x) + (a.y - p.y) * (b.y - p.y) > 0.0;
  }

  /** True when the directions from origin to v and to n point away from each other. */
  public static boolean isInverted(Point3d origin, Point3d v, Point3d n) {
    return (v.x - origin.x) * (n.x - origin.x) + (v.y - origin.y) * (n.y - origin.y)
        + (v.z - origin.z) * (n.z - origin.z) < 0.0;
  }

  /** Horizontal azimuth from a to b, clockwise from north (+y), in radians within [0, 2 pi). */
  public static double pointAzimuth(Point3d a, Point3d b) {
    double az = Math.atan2(b.x - a.x, b.y - a.y);
    if (az < 0) az += 2.0 * Math.PI;
    return az;
  }

  // ---------------------------------------------------------------------------------------------
  // points beside, along and around lines

  /**
   * The point at distance d beside the end (x2,y2) of the line, at right angles to it: on the right
   * of its direction, or on the left when left is set. A negative d goes to the other side.
   */
  public static Point2D.Double offsetPoint(Line2D.Double line, double d, boolean left) {
    double dx = line.x2 - line.x1;
    double dy = line.y2 - line.y1;
    double len = Math.sqrt(dx * dx + dy * dy);
    if (len == 0.0) return new Point2D.Double(line.x2, line.y2);
    double nx = dy / len;
    double ny = -dx / len;
    if (left) {
      nx = -nx;
      ny = -ny;
    }
    return new Point2D.Double(line.x2 + nx * d, line.y2 + ny * d);
  }

  /** The point at distance d from p on the line through q and p, beyond p (towards q for d < 0). */
  public static Point3d extendPoint(Point3d p, Point3d q, double d) {
    double dx = p.x - q.x;
    double dy = p.y - q.y;
    double dz = p.z - q.z;
    double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
    if (len == 0.0) return new Point3d(p);
    return new Point3d(p.x + dx / len * d, p.y + dy / len * d, p.z + dz / len * d);
  }

  /**
   * The line from (vx,vy) one unit along the mean direction of the segments u to v and v to w, the
   * direction the polyline has at v.
   */
  public static Line2D.Double bisector(double ux, double uy, double vx, double vy, double wx, double wy) {
    double ax = vx - ux;
    double ay = vy - uy;
    double la = Math.sqrt(ax * ax + ay * ay);
    double bx = wx - vx;
    double by = wy - vy;
    double lb = Math.sqrt(bx * bx + by * by);
    double dx = (la > 0 ? ax / la : 0) + (lb > 0 ? bx / lb : 0);
    double dy = (la > 0 ? ay / la : 0) + (lb > 0 ? by / lb : 0);
    double l = Math.sqrt(dx * dx + dy * dy);
    if (l == 0.0) {
      // the line turns back on itself: take the normal of the incoming segment
      dx = -ay / la;
      dy = ax / la;
      l = 1.0;
    }
    return new Line2D.Double(vx, vy, vx + dx / l, vy + dy / l);
  }

  /** Rotates p about origin by the angle in degrees, counter-clockwise. */
  public static Point2D.Float rotatePoint(Point2D.Float p, float degrees, Point2D.Float origin) {
    double a = Math.toRadians(degrees);
    double c = Math.cos(a);
    double s = Math.sin(a);
    double dx = p.x - origin.x;
    double dy = p.y - origin.y;
    return new Point2D.Float((float) (origin.x + dx * c - dy * s), (float) (origin.y + dx * s + dy * c));
  }

  /**
   * p in the frame of a line that starts at origin and rises at alpha radians: x along the line, y
   * across it (positive to the left).
   */
  public static Point2D.Double rotate(Point2D.Double p, float alpha, Point2D.Double origin) {
    double c = Math.cos(alpha);
    double s = Math.sin(alpha);
    double dx = p.x - origin.x;
    double dy = p.y - origin.y;
    return new Point2D.Double(dx * c + dy * s, -dx * s + dy * c);
  }

  // ---------------------------------------------------------------------------------------------
  // lengths

  public static double lineLength(Line2D.Double line) {
    double dx = line.x2 - line.x1;
    double dy = line.y2 - line.y1;
    return Math.sqrt(dx * dx + dy * dy);
  }

  /** Length of the polyline, with z for points that have one. */
  public static double polylineLength(Vector points) {
    double len = 0.0;
    for (int i = 0; i < points.size() - 1; i++) {
      Object a = points.get(i);
      Object b = points.get(i + 1);
      double dx = px(b) - px(a);
      double dy = py(b) - py(a);
      double dz = pz(b) - pz(a);
      len += Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
    return len;
  }

  /** Plan length of the polyline. */
  public static double computeLength(Vector points) {
    double len = 0.0;
    for (int i = 0; i < points.size() - 1; i++) {
      Object a = points.get(i);
      Object b = points.get(i + 1);
      len += Math.hypot(px(b) - px(a), py(b) - py(a));
    }
    return len;
  }

  /** First and last point and plan length of a polyline. */
  public static String describe(Vector line) {
    if (line == null || line.size() == 0) return "[]";
    Object a = line.get(0);
    Object b = line.get(line.size() - 1);
    return "[" + line.size() + " points (" + px(a) + ", " + py(a) + ") - (" + px(b) + ", " + py(b) + "), length "
        + computeLength(line) + "]";
  }

  // ---------------------------------------------------------------------------------------------
  // list order

  /** Reverses the list in place, so that the line runs the other way. */
  public static void reversePoints(Vector v) {
    Collections.reverse(v);
  }

  /**
   * The polyline as Point2D.Double, running from its west end (smaller x) to its east end, with
   * repeated points left out.
   */
  public static Vector orderPoints(Vector polyline) {
    Vector r = new Vector();
    for (int i = 0; i < polyline.size(); i++) {
      Object o = polyline.get(i);
      Point2D.Double p = new Point2D.Double(px(o), py(o));
      if (r.size() > 0) {
        Point2D.Double last = (Point2D.Double) r.get(r.size() - 1);
        if (Math.abs(last.x - p.x) < ON_LINE_TOLERANCE && Math.abs(last.y - p.y) < ON_LINE_TOLERANCE) continue;
      }
      r.add(p);
    }
    if (r.size() > 1 && ((Point2D.Double) r.get(0)).x > ((Point2D.Double) r.get(r.size() - 1)).x)
      Collections.reverse(r);
    return r;
  }

  // ---------------------------------------------------------------------------------------------
  // polyline editing, in place

  /**
   * Inserts points so that no segment is longer than maxDist. New points are interpolated, with z
   * for 3D points.
   */
  public static void densify(double maxDist, Vector line) {
    if (line == null || maxDist <= 0.0) return;
    for (int i = 0; i < line.size() - 1; i++) {
      Object a = line.get(i);
      Object b = line.get(i + 1);
      double dx = px(b) - px(a);
      double dy = py(b) - py(a);
      double len = Math.sqrt(dx * dx + dy * dy);
      int parts = (int) Math.ceil(len / maxDist);
      if (parts < 2) continue;
      for (int k = 1; k < parts; k++) {
        double f = (double) k / parts;
        line.insertElementAt(pointLike(a, px(a) + f * dx, py(a) + f * dy, pz(a) + f * (pz(b) - pz(a)),
            pw(a) + f * (pw(b) - pw(a))), i + k);
      }
      i += parts - 1;
    }
  }

  /**
   * Removes every inner point that lies closer than minDist to the point kept before it. The first
   * and the last point stay.
   */
  public static void thinOut(double minDist, Vector line) {
    if (line == null || line.size() < 3) return;
    Object kept = line.get(0);
    for (int i = 1; i < line.size() - 1; i++) {
      Object p = line.get(i);
      if (Math.hypot(px(p) - px(kept), py(p) - py(kept)) < minDist) {
        line.removeElementAt(i);
        i--;
      } else {
        kept = p;
      }
    }
  }

  /**
   * Simplifies the line in place (Douglas-Peucker): points closer than tolerance to the line
   * through the points kept around them are removed. The ends stay.
   */
  public static void thinLine(double tolerance, Vector line) {
    if (line == null || line.size() < 3) return;
    int n = line.size();
    boolean[] keep = new boolean[n];
    keep[0] = true;
    keep[n - 1] = true;
    simplify(line, 0, n - 1, tolerance, keep);
    if (isClosed(line) && n > 3) {
      // a closed line has both ends on one point: split it at the point farthest from it
      int far = 0;
      double best = -1;
      for (int i = 1; i < n - 1; i++) {
        double d = Math.hypot(px(line.get(i)) - px(line.get(0)), py(line.get(i)) - py(line.get(0)));
        if (d > best) {
          best = d;
          far = i;
        }
      }
      for (int i = 1; i < n - 1; i++) keep[i] = false;
      keep[far] = true;
      simplify(line, 0, far, tolerance, keep);
      simplify(line, far, n - 1, tolerance, keep);
    }
    for (int i = n - 1; i >= 0; i--)
      if (!keep[i]) line.removeElementAt(i);
  }

  private static void simplify(Vector line, int first, int last, double tolerance, boolean[] keep) {
    if (last - first < 2) return;
    Object a = line.get(first);
    Object b = line.get(last);
    int index = -1;
    double max = -1.0;
    for (int i = first + 1; i < last; i++) {
      Object p = line.get(i);
      double d = Line2D.ptSegDist(px(a), py(a), px(b), py(b), px(p), py(p));
      if (d > max) {
        max = d;
        index = i;
      }
    }
    if (max > tolerance) {
      keep[index] = true;
      simplify(line, first, index, tolerance, keep);
      simplify(line, index, last, tolerance, keep);
    }
  }

  /**
   * A smoothed copy of the line: points are set about dist apart along it, then each inner point is
   * averaged with its neighbours (weights 1/4, 1/2, 1/4). A closed line stays closed and is
   * smoothed across its closing point; the ends of an open line stay in place.
   */
  public static NamedList smooth(double dist, Vector line) {
    NamedList result = new NamedList();
    if (line == null || line.size() < 3 || dist <= 0.0) {
      if (line != null) result.addAll(line);
      return result;
    }
    boolean closed = isClosed(line);
    Vector pts = new Vector();
    double total = computeLength(line);
    int parts = Math.max(2, (int) Math.round(total / dist));
    double step = total / parts;
    // resample at equal steps along the line
    pts.add(line.get(0));
    double walked = 0.0;
    double next = step;
    for (int i = 0; i < line.size() - 1 && pts.size() < parts; i++) {
      Object a = line.get(i);
      Object b = line.get(i + 1);
      double len = Math.hypot(px(b) - px(a), py(b) - py(a));
      while (len > 0 && next <= walked + len + EPS && pts.size() < parts) {
        double f = (next - walked) / len;
        pts.add(pointLike(a, px(a) + f * (px(b) - px(a)), py(a) + f * (py(b) - py(a)), pz(a) + f * (pz(b) - pz(a)),
            pw(a) + f * (pw(b) - pw(a))));
        next += step;
      }
      walked += len;
    }
    Object last = line.get(line.size() - 1);
    int n = pts.size();
    // n points, the last one followed by the end point of the line
    Vector all = new Vector(pts);
    if (!closed) all.add(last);
    int m = all.size();
    for (int i = 0; i < m; i++) {
      Object p = all.get(i);
      if (!closed && (i == 0 || i == m - 1)) {
        result.add(pointLike(p, px(p), py(p), pz(p), pw(p)));
        continue;
      }
      Object prev = all.get((i - 1 + m) % m);
      Object nxt = all.get((i + 1) % m);
      result.add(pointLike(p, (px(prev) + 2 * px(p) + px(nxt)) / 4.0, (py(prev) + 2 * py(p) + py(nxt)) / 4.0,
          (pz(prev) + 2 * pz(p) + pz(nxt)) / 4.0, pw(p)));
    }
    if (closed) result.add(pointLike(result.get(0), px(result.get(0)), py(result.get(0)), pz(result.get(0)),
        pw(result.get(0))));
    return result;
  }

  // ---------------------------------------------------------------------------------------------
  // point sets

  /** All points of the items: a point, a list of points, a Point3d array, or lists of those. */
  private static void collectFlat(Object item, Vector out) {
    if (item == null) return;
    if (item instanceof Vector) {
      Vector v = (Vector) item;
      for (int i = 0; i < v.size(); i++) collectFlat(v.get(i), out);
    } else if (item instanceof Object[]) {
      Object[] a = (Object[]) item;
      for (int i = 0; i < a.length; i++) collectFlat(a[i], out);
    } else {
      out.add(item);
    }
  }

  /**
   * The points of items (points or point lists, flattened), sorted by x and y, keeping the first of
   * every group closer than tolerance in x and in y (and in z when withZ is set).
   */
  private static Vector cleanPoints(Vector items, final double tolerance, boolean withZ) {
    Vector flat = new Vector();
    collectFlat(items, flat);
    Object[] sorted = flat.toArray();
    java.util.Arrays.sort(sorted, new Comparator() {
      public int compare(Object a, Object b) {
        int c = Double.compare(px(a), px(b));
        return c != 0 ? c : Double.compare(py(a), py(b));
      }
    });
    Vector result = new Vector();
    int windowStart = 0;
    for (int i = 0; i < sorted.length; i++) {
      Object p = sorted[i];
      boolean duplicate = false;
      while (windowStart < result.size() && px(p) - px(result.get(windowStart)) >= tolerance) windowStart++;
      for (int k = windowStart; k < result.size(); k++) {
        Object q = result.get(k);
        if (Math.abs(px(p) - px(q)) < tolerance && Math.abs(py(p) - py(q)) < tolerance
            && (!withZ || Math.abs(pz(p) - pz(q)) < tolerance)) {
          duplicate = true;
          break;
        }
      }
      if (!duplicate) result.add(p);
    }
    return result;
  }

  /** The points of the items (points or point lists), sorted, each place (x and y) once. */
  public static Vector removeNearDuplicates(Vector points, double tolerance) {
    return cleanPoints(points, tolerance, false);
  }

  /** The points with those lying within tolerance of an earlier one (x, y and z) left out. */
  public static Vector mergePoints(Vector points, double tolerance) {
    return cleanPoints(points, tolerance, true);
  }

  /** The points as samples (x, y, z) carrying the given value, without repeated places. */
  public static Vector toHomogeneousPoints(Vector points, double value) {
    Vector r = new Vector();
    Vector clean = cleanPoints(points, 1.0E-6, true);
    for (int i = 0; i < clean.size(); i++) {
      Object p = clean.get(i);
      r.add(new Segment(px(p), py(p), pz(p), value));
    }
    return r;
  }

  /** A copy of a point list with Point2D.Double points (x and y). */
  public static Vector toPoint2DVector(Vector points) {
    Vector r = new Vector();
    for (int i = 0; i < points.size(); i++) r.add(new Point2D.Double(px(points.get(i)), py(points.get(i))));
    return r;
  }

  /** A copy of the point list with copied points of the same kind. */
  private static Vector copyList(Vector points) {
    Vector r = new Vector();
    for (int i = 0; i < points.size(); i++) {
      Object p = points.get(i);
      r.add(pointLike(p, px(p), py(p), pz(p), pw(p)));
    }
    return r;
  }

  /** A copy of the contour list with copied points. */
  public static Vector copyContours(Vector contours) {
    Vector r = new Vector();
    if (contours == null) return r;
    for (int i = 0; i < contours.size(); i++) r.add(copyList((Vector) contours.get(i)));
    return r;
  }

  // ---------------------------------------------------------------------------------------------
  // joining

  /** The triangle arrays one after another. */
  public static Point3d[] mergeTriangles(Vector arrays) {
    int n = 0;
    for (int i = 0; i < arrays.size(); i++)
      if (arrays.get(i) != null) n += ((Point3d[]) arrays.get(i)).length;
    Point3d[] r = new Point3d[n];
    int k = 0;
    for (int i = 0; i < arrays.size(); i++) {
      Point3d[] a = (Point3d[]) arrays.get(i);
      if (a == null) continue;
      System.arraycopy(a, 0, r, k, a.length);
      k += a.length;
    }
    return r;
  }

  /** The points of the arrays one after another, as one list. */
  public static Vector mergeContours(Vector<Point3d[]> arrays) {
    Vector r = new Vector();
    Collections.addAll(r, mergeTriangles(arrays));
    return r;
  }

  /** The index arrays one after another. */
  public static int[] flattenIndices(Vector arrays) {
    int n = 0;
    for (int i = 0; i < arrays.size(); i++) n += ((int[]) arrays.get(i)).length;
    int[] r = new int[n];
    int k = 0;
    for (int i = 0; i < arrays.size(); i++) {
      int[] a = (int[]) arrays.get(i);
      System.arraycopy(a, 0, r, k, a.length);
      k += a.length;
    }
    return r;
  }

  /** End points of a segment, a line or a polyline, as Point3d; null for anything else. */
  private static Vector piecePoints(Object o) {
    Vector r = new Vector();
    if (o instanceof app.ui2.Segment) {
      app.ui2.Segment s = (app.ui2.Segment) o;
      r.add(new Point3d(s.x1, s.y1, s.z1));
      r.add(new Point3d(s.x2, s.y2, s.z2));
    } else if (o instanceof Line2D) {
      Line2D l = (Line2D) o;
      r.add(new Point3d(l.getX1(), l.getY1(), 0.0));
      r.add(new Point3d(l.getX2(), l.getY2(), 0.0));
    } else if (o instanceof Vector) {
      Vector v = (Vector) o;
      for (int i = 0; i < v.size(); i++) r.add(new Point3d(px(v.get(i)), py(v.get(i)), pz(v.get(i))));
    } else if (o instanceof Point3d[]) {
      Point3d[] a = (Point3d[]) o;
      for (int i = 0; i < a.length; i++) r.add(new Point3d(a[i]));
    }
    return r;
  }

  private static boolean same(Point3d a, Point3d b, double tol) {
    return Math.abs(a.x - b.x) < tol && Math.abs(a.y - b.y) < tol && Math.abs(a.z - b.z) < tol;
  }

  /**
   * Chains segments (app.ui2.Segment, Line2D or point lists) into polylines of Point3d, joining
   * ends that lie within tol of each other (in x, y and z). With closed set, a chain whose ends
   * meet is closed by repeating its first point. Pieces of no length are dropped.
   */
  public static Vector<Vector<Point3d>> joinSegments(Vector segments, boolean closed, double tol) {
    Vector<Vector<Point3d>> chains = new Vector<Vector<Point3d>>();
    Vector pieces = new Vector();
    for (int i = 0; i < segments.size(); i++) {
      Vector p = piecePoints(segments.get(i));
      if (p.size() > 1 && !(p.size() == 2 && same((Point3d) p.get(0), (Point3d) p.get(1), tol))) pieces.add(p);
    }
    while (pieces.size() > 0) {
      Vector<Point3d> chain = new Vector<Point3d>((Vector) pieces.remove(0));
      boolean grown = true;
      while (grown) {
        grown = false;
        Point3d head = chain.get(0);
        Point3d tail = chain.get(chain.size() - 1);
        if (chain.size() > 2 && same(head, tail, tol)) break;
        for (int i = 0; i < pieces.size(); i++) {
          Vector p = (Vector) pieces.get(i);
          Point3d a = (Point3d) p.get(0);
          Point3d b = (Point3d) p.get(p.size() - 1);
          if (same(tail, a, tol)) {
            for (int k = 1; k < p.size(); k++) chain.add((Point3d) p.get(k));
          } else if (same(tail, b, tol)) {
            for (int k = p.size() - 2; k >= 0; k--) chain.add((Point3d) p.get(k));
          } else if (same(head, b, tol)) {
            for (int k = p.size() - 2; k >= 0; k--) chain.insertElementAt((Point3d) p.get(k), 0);
          } else if (same(head, a, tol)) {
            for (int k = 1; k < p.size(); k++) chain.insertElementAt((Point3d) p.get(k), 0);
          } else {
            continue;
          }
          pieces.removeElementAt(i);
          grown = true;
          break;
        }
      }
      if (closed && chain.size() > 2 && same(chain.get(0), chain.get(chain.size() - 1), tol))
        chain.setElementAt(new Point3d(chain.get(0)), chain.size() - 1);
      chains.add(chain);
    }
    return chains;
  }

  /** Joins the lines into closed rings where their ends meet. */
  public static Vector joinLines(Vector lines) {
    return joinSegments(lines, true, ON_LINE_TOLERANCE);
  }

  // ---------------------------------------------------------------------------------------------
  // triangles

  private static double[] sub(double[] a, double[] b) {
    return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
  }

  private static double[] crossV(double[] a, double[] b) {
    return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
  }

  private static double dot(double[] a, double[] b) {
    return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
  }

  /**
   * The piece of triangle (a,b,c) on the plane n.x = d, given the signed distances of its
   * corners; one or two points.
   */
  private static Vector planeCut(double[] a, double[] b, double[] c, double da, double db, double dc) {
    double[][] v = {a, b, c};
    double[] d = {da, db, dc};
    Vector pts = new Vector();
    for (int i = 0; i < 3; i++) {
      if (d[i] == 0.0) pts.add(v[i].clone());
    }
    for (int i = 0; i < 3; i++) {
      int j = (i + 1) % 3;
      if ((d[i] < 0 && d[j] > 0) || (d[i] > 0 && d[j] < 0)) {
        double t = d[i] / (d[i] - d[j]);
        pts.add(new double[] {v[i][0] + t * (v[j][0] - v[i][0]), v[i][1] + t * (v[j][1] - v[i][1]),
            v[i][2] + t * (v[j][2] - v[i][2])});
      }
    }
    return pts;
  }

  private static double[] distances(double[] n, double d, double[] a, double[] b, double[] c, double scale) {
    double[] r = {dot(n, a) - d, dot(n, b) - d, dot(n, c) - d};
    double tol = EPS * scale;
    for (int i = 0; i < 3; i++)
      if (Math.abs(r[i]) < tol) r[i] = 0.0;
    return r;
  }

  /**
   * Intersection of the triangles (v0,v1,v2) and (u0,u1,u2). Returns true when they meet. For
   * triangles in different planes the common piece is written to isect1 and isect2 (equal for a
   * single touching point) and coplanar[0] is false; for triangles in one plane coplanar[0] is set
   * and no piece is written.
   */
  public static boolean intersectTriangles(double[] v0, double[] v1, double[] v2, double[] u0, double[] u1,
      double[] u2, boolean[] coplanar, double[] isect1, double[] isect2) {
    coplanar[0] = false;
    double[] n1 = crossV(sub(v1, v0), sub(v2, v0));
    double[] n2 = crossV(sub(u1, u0), sub(u2, u0));
    double scale = 0.0;
    double[][] all = {v0, v1, v2, u0, u1, u2};
    for (int i = 1; i < 6; i++)
      for (int k = 0; k < 3; k++) scale = Math.max(scale, Math.abs(all[i][k] - all[0][k]));
    double len1 = Math.sqrt(dot(n1, n1));
    double len2 = Math.sqrt(dot(n2, n2));
    if (len1 == 0.0 || len2 == 0.0) return false;
    // distances of the first triangle's corners from the second's plane, and the other way round
    double[] un2 = {n2[0] / len2, n2[1] / len2, n2[2] / len2};
    double[] un1 = {n1[0] / len1, n1[1] / len1, n1[2] / len1};
    double[] dv = distances(un2, dot(un2, u0), v0, v1, v2, scale);
    if ((dv[0] > 0 && dv[1] > 0 && dv[2] > 0) || (dv[0] < 0 && dv[1] < 0 && dv[2] < 0)) return false;
    if (dv[0] == 0 && dv[1] == 0 && dv[2] == 0) {
      coplanar[0] = true;
      return coplanarOverlap(un1, v0, v1, v2, u0, u1, u2);
    }
    double[] du = distances(un1, dot(un1, v0), u0, u1, u2, scale);
    if ((du[0] > 0 && du[1] > 0 && du[2] > 0) || (du[0] < 0 && du[1] < 0 && du[2] < 0)) return false;
    Vector s1 = planeCut(v0, v1, v2, dv[0], dv[1], dv[2]);
    Vector s2 = planeCut(u0, u1, u2, du[0], du[1], du[2]);
    if (s1.size() == 0 || s2.size() == 0) return false;
    double[] dir = crossV(un1, un2);
    double[] a0 = (double[]) s1.get(0);
    double[] a1 = (double[]) s1.get(s1.size() - 1);
    double[] b0 = (double[]) s2.get(0);
    double[] b1 = (double[]) s2.get(s2.size() - 1);
    if (dot(dir, a0) > dot(dir, a1)) {
      double[] t = a0;
      a0 = a1;
      a1 = t;
    }
    if (dot(dir, b0) > dot(dir, b1)) {
      double[] t = b0;
      b0 = b1;
      b1 = t;
    }
    double lo = Math.max(dot(dir, a0), dot(dir, b0));
    double hi = Math.min(dot(dir, a1), dot(dir, b1));
    if (lo > hi + EPS * scale) return false;
    double[] start = dot(dir, a0) >= dot(dir, b0) ? a0 : b0;
    double[] end = dot(dir, a1) <= dot(dir, b1) ? a1 : b1;
    System.arraycopy(start, 0, isect1, 0, 3);
    System.arraycopy(end, 0, isect2, 0, 3);
    return true;
  }

  /** Triangles in one plane: do they overlap (projected to the plane's main axes)? */
  private static boolean coplanarOverlap(double[] n, double[] v0, double[] v1, double[] v2, double[] u0, double[] u1,
      double[] u2) {
    int i0;
    int i1;
    double ax = Math.abs(n[0]);
    double ay = Math.abs(n[1]);
    double az = Math.abs(n[2]);
    if (ax >= ay && ax >= az) {
      i0 = 1;
      i1 = 2;
    } else if (ay >= az) {
      i0 = 0;
      i1 = 2;
    } else {
      i0 = 0;
      i1 = 1;
    }
    double[][] t = {v0, v1, v2};
    double[][] u = {u0, u1, u2};
    for (int i = 0; i < 3; i++) {
      for (int j = 0; j < 3; j++) {
        if (intersectSegments(t[i][i0], t[i][i1], t[(i + 1) % 3][i0], t[(i + 1) % 3][i1], u[j][i0], u[j][i1],
            u[(j + 1) % 3][i0], u[(j + 1) % 3][i1], null, null) > 0) return true;
      }
    }
    return pointInTriangle(u0[i0], u0[i1], u1[i0], u1[i1], u2[i0], u2[i1], v0[i0], v0[i1])
        || pointInTriangle(v0[i0], v0[i1], v1[i0], v1[i1], v2[i0], v2[i1], u0[i0], u0[i1]);
  }

  /** True when the triangles meet. */
  public static boolean trianglesIntersect(double[] v0, double[] v1, double[] v2, double[] u0, double[] u1,
      double[] u2) {
    return intersectTriangles(v0, v1, v2, u0, u1, u2, new boolean[1], new double[3], new double[3]);
  }

  private static double[] arr(Point3d p) {
    return new double[] {p.x, p.y, p.z};
  }

  /**
   * The lines along which the two triangle sets (three points per triangle) cross, joined into
   * polylines of Point3d.
   */
  public static Vector intersectMeshes(Point3d[] a, Point3d[] b) {
    Vector segs = new Vector();
    if (a == null || b == null) return segs;
    boolean[] coplanar = new boolean[1];
    double[] i1 = new double[3];
    double[] i2 = new double[3];
    double[][] boxB = boxes(b);
    for (int i = 0; i + 2 < a.length; i += 3) {
      double[] box = box(a, i);
      for (int j = 0; j + 2 < b.length; j += 3) {
        if (!overlaps(box, boxB[j / 3])) continue;
        if (intersectTriangles(arr(a[i]), arr(a[i + 1]), arr(a[i + 2]), arr(b[j]), arr(b[j + 1]), arr(b[j + 2]),
            coplanar, i1, i2) && !coplanar[0]) {
          if (Math.abs(i1[0] - i2[0]) + Math.abs(i1[1] - i2[1]) + Math.abs(i1[2] - i2[2]) > ON_LINE_TOLERANCE)
            segs.add(new app.ui2.Segment(i1[0], i1[1], i1[2], i2[0], i2[1], i2[2]));
        }
      }
    }
    return joinSegments(segs, false, ON_LINE_TOLERANCE);
  }

  private static double[] box(Point3d[] t, int i) {
    double[] r = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE,
        -Double.MAX_VALUE};
    for (int k = i; k < i + 3; k++) {
      r[0] = Math.min(r[0], t[k].x);
      r[1] = Math.min(r[1], t[k].y);
      r[2] = Math.min(r[2], t[k].z);
      r[3] = Math.max(r[3], t[k].x);
      r[4] = Math.max(r[4], t[k].y);
      r[5] = Math.max(r[5], t[k].z);
    }
    return r;
  }

  private static double[][] boxes(Point3d[] t) {
    double[][] r = new double[t.length / 3][];
    for (int i = 0; i + 2 < t.length; i += 3) r[i / 3] = box(t, i);
    return r;
  }

  private static boolean overlaps(double[] a, double[] b) {
    double tol = ON_LINE_TOLERANCE;
    return a[0] <= b[3] + tol && b[0] <= a[3] + tol && a[1] <= b[4] + tol && b[1] <= a[4] + tol
        && a[2] <= b[5] + tol && b[2] <= a[5] + tol;
  }

  /** z of the plane through the triangle (a,b,c) at (x,y); c.z when the triangle has no plan area. */
  private static double planeZ(Point3d a, Point3d b, Point3d c, double x, double y) {
    double det = (b.x - a.x) * (c.y - a.y) - (c.x - a.x) * (b.y - a.y);
    if (det == 0.0) return (a.z + b.z + c.z) / 3.0;
    double u = ((x - a.x) * (c.y - a.y) - (c.x - a.x) * (y - a.y)) / det;
    double v = ((b.x - a.x) * (y - a.y) - (x - a.x) * (b.y - a.y)) / det;
    return a.z + u * (b.z - a.z) + v * (c.z - a.z);
  }

  /**
   * Splits the slicer's triangle along its lines (2D lines in the triangle's x,y plane, already
   * split where they cross) and through its points. Returns the pieces as Point3d triples wound
   * like the triangle, with z on the triangle's plane. Without lines and points the triangle itself
   * is returned.
   */
  public static Vector triangulate(TriangleSlicer slicer) {
    Point3d a = slicer.vertexA;
    Point3d b = slicer.vertexB;
    Point3d c = slicer.vertexC;
    Vector result = new Vector();
    Vector lines = slicer.getLines();
    // a SplitPath hands out the ends of its segments in world coordinates as its points; its
    // triangle is split along its lines alone
    Vector points = slicer instanceof SplitPath ? null : slicer.getPoints();
    boolean ccw = cross(a, b, c) >= 0.0;
    if (cross(a, b, c) == 0.0 || ((lines == null || lines.size() == 0) && (points == null || points.size() == 0))) {
      result.add(new Point3d(a));
      result.add(new Point3d(b));
      result.add(new Point3d(c));
      return result;
    }
    GeometryFactory gf = new GeometryFactory();
    Vector sites = new Vector();
    sites.add(new Coordinate(a.x, a.y));
    sites.add(new Coordinate(b.x, b.y));
    sites.add(new Coordinate(c.x, c.y));
    Vector constraints = new Vector();
    if (lines != null) {
      for (int i = 0; i < lines.size(); i++) {
        Line2D.Double l = (Line2D.Double) lines.get(i);
        Coordinate p = new Coordinate(l.x1, l.y1);
        Coordinate q = new Coordinate(l.x2, l.y2);
        sites.add(p);
        sites.add(q);
        if (!p.equals2D(q)) constraints.add(gf.createLineString(new Coordinate[] {p, q}));
      }
    }
    if (points != null) {
      for (int i = 0; i < points.size(); i++) {
        Object o = points.get(i);
        if (pointInTriangle(a.x, a.y, b.x, b.y, c.x, c.y, px(o), py(o))) sites.add(new Coordinate(px(o), py(o)));
      }
    }
    double size = Math.max(Math.max(Math.abs(b.x - a.x), Math.abs(c.x - a.x)),
        Math.max(Math.abs(b.y - a.y), Math.abs(c.y - a.y)));
    Geometry tris;
    MultiPoint siteGeom = gf.createMultiPointFromCoords((Coordinate[]) sites.toArray(new Coordinate[sites.size()]));
    try {
      ConformingDelaunayTriangulationBuilder builder = new ConformingDelaunayTriangulationBuilder();
      builder.setSites(siteGeom);
      builder.setConstraints(gf.createMultiLineString(
          (LineString[]) constraints.toArray(new LineString[constraints.size()])));
      builder.setTolerance(size * 1.0E-9);
      tris = builder.getTriangles(gf);
    } catch (RuntimeException e) {
      // constraints that cannot be kept: split through the sites alone
      DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
      builder.setSites(siteGeom);
      builder.setTolerance(size * 1.0E-9);
      tris = builder.getTriangles(gf);
    }
    for (int i = 0; i < tris.getNumGeometries(); i++) {
      Coordinate[] t = tris.getGeometryN(i).getCoordinates();
      double cx = (t[0].x + t[1].x + t[2].x) / 3.0;
      double cy = (t[0].y + t[1].y + t[2].y) / 3.0;
      if (!pointInTriangle(a.x, a.y, b.x, b.y, c.x, c.y, cx, cy)) continue;
      Point3d p0 = new Point3d(t[0].x, t[0].y, planeZ(a, b, c, t[0].x, t[0].y));
      Point3d p1 = new Point3d(t[1].x, t[1].y, planeZ(a, b, c, t[1].x, t[1].y));
      Point3d p2 = new Point3d(t[2].x, t[2].y, planeZ(a, b, c, t[2].x, t[2].y));
      double cr = cross(p0, p1, p2);
      if (Math.abs(cr) <= EPS * size * size) continue;
      result.add(p0);
      if ((cr > 0) == ccw) {
        result.add(p1);
        result.add(p2);
      } else {
        result.add(p2);
        result.add(p1);
      }
    }
    return result;
  }

  /**
   * Splits every slicer's triangle (see triangulate) and returns all pieces as Point3d triples;
   * count[0] is set to the number of slicers.
   */
  public static Vector splitTriangles(Vector slicers, int[] count) {
    Vector result = new Vector();
    for (int i = 0; i < slicers.size(); i++) result.addAll(triangulate((TriangleSlicer) slicers.get(i)));
    if (count != null && count.length > 0) count[0] = slicers.size();
    return result;
  }

  /**
   * Splits the triangle of a SplitPath along its lines in the path's own plane and returns the
   * pieces, as Point3d triples, back in world coordinates.
   */
  public static Vector clip(SplitPath path) {
    return path.transformPoints(triangulate(path));
  }

  /**
   * Cuts the triangles of tin (three points per triangle) with the surface: each triangle crossed
   * by the surface is split along the crossing line and only the pieces below the surface are
   * kept, as are the triangles wholly below it; what lies outside its plan extent is dropped. For
   * every surface triangle crossed, a TriangleSlicer with the crossing lines and the triangle's
   * index is added to slicers. Returns null when the surface crosses no triangle and removes none.
   */
  public static Point3d[] clipToSurface(Point3d[] tin, Point3d[] surface, Vector slicers) {
    if (tin == null || surface == null) return null;
    boolean[] coplanar = new boolean[1];
    double[] i1 = new double[3];
    double[] i2 = new double[3];
    double[][] boxS = boxes(surface);
    java.util.Hashtable surfaceSlicers = new java.util.Hashtable();
    Vector result = new Vector();
    boolean changed = false;
    for (int i = 0; i + 2 < tin.length; i += 3) {
      TriangleSlicer piece = new TriangleSlicer(tin[i], tin[i + 1], tin[i + 2], i / 3);
      double[] box = box(tin, i);
      for (int j = 0; j + 2 < surface.length; j += 3) {
        if (!overlaps(box, boxS[j / 3])) continue;
        if (intersectTriangles(arr(tin[i]), arr(tin[i + 1]), arr(tin[i + 2]), arr(surface[j]),
            arr(surface[j + 1]), arr(surface[j + 2]), coplanar, i1, i2) && !coplanar[0]) {
          if (Math.hypot(i1[0] - i2[0], i1[1] - i2[1]) < ON_LINE_TOLERANCE) continue;
          Line2D.Double l = new Line2D.Double(i1[0], i1[1], i2[0], i2[1]);
          piece.addLine(l);
          TriangleSlicer s = (TriangleSlicer) surfaceSlicers.get(Integer.valueOf(j / 3));
          if (s == null) {
            s = new TriangleSlicer(surface[j], surface[j + 1], surface[j + 2], j / 3);
            surfaceSlicers.put(Integer.valueOf(j / 3), s);
            slicers.add(s);
          }
          s.addLine(new Line2D.Double(i1[0], i1[1], i2[0], i2[1]));
        }
      }
      Vector parts;
      if (piece.getLineCount() > 0) {
        piece.clipLines();
        parts = triangulate(piece);
        changed = true;
      } else {
        parts = new Vector();
        parts.add(tin[i]);
        parts.add(tin[i + 1]);
        parts.add(tin[i + 2]);
      }
      for (int k = 0; k + 2 < parts.size(); k += 3) {
        Point3d p0 = (Point3d) parts.get(k);
        Point3d p1 = (Point3d) parts.get(k + 1);
        Point3d p2 = (Point3d) parts.get(k + 2);
        double cx = (p0.x + p1.x + p2.x) / 3.0;
        double cy = (p0.y + p1.y + p2.y) / 3.0;
        double cz = (p0.z + p1.z + p2.z) / 3.0;
        double top = surfaceZ(surface, boxS, cx, cy);
        if (cz <= top) {
          result.add(p0);
          result.add(p1);
          result.add(p2);
        } else {
          changed = true;
        }
      }
    }
    if (!changed) return null;
    return (Point3d[]) result.toArray(new Point3d[result.size()]);
  }

  /** z of the surface triangles at (x,y), NaN outside them. */
  private static double surfaceZ(Point3d[] surface, double[][] boxes, double x, double y) {
    for (int j = 0; j + 2 < surface.length; j += 3) {
      double[] b = boxes[j / 3];
      if (x < b[0] || x > b[3] || y < b[1] || y > b[4]) continue;
      if (pointInTriangle(surface[j].x, surface[j].y, surface[j + 1].x, surface[j + 1].y, surface[j + 2].x,
          surface[j + 2].y, x, y))
        return planeZ(surface[j], surface[j + 1], surface[j + 2], x, y);
    }
    return Double.NaN;
  }

  /**
   * A sphere of the radius around the origin as quads: four corners per quad, each entry a Point3d
   * followed by its normal (Vector3d). step is the angle between neighbouring rings and meridians.
   */
  public static Vector sphereTriangles(double radius, double step) {
    Vector r = new Vector();
    int rings = Math.max(1, (int) Math.round(Math.PI / step));
    int meridians = Math.max(3, (int) Math.round(2.0 * Math.PI / step));
    double dLat = Math.PI / rings;
    double dLon = 2.0 * Math.PI / meridians;
    for (int i = 0; i < rings; i++) {
      double lat0 = -Math.PI / 2.0 + i * dLat;
      double lat1 = lat0 + dLat;
      for (int j = 0; j < meridians; j++) {
        double lon0 = j * dLon;
        double lon1 = lon0 + dLon;
        addSphereVertex(r, radius, lat0, lon0);
        addSphereVertex(r, radius, lat0, lon1);
        addSphereVertex(r, radius, lat1, lon1);
        addSphereVertex(r, radius, lat1, lon0);
      }
    }
    return r;
  }

  private static void addSphereVertex(Vector r, double radius, double lat, double lon) {
    double nx = Math.cos(lat) * Math.cos(lon);
    double ny = Math.cos(lat) * Math.sin(lon);
    double nz = Math.sin(lat);
    r.add(new Point3d(radius * nx, radius * ny, radius * nz));
    r.add(new Vector3d(nx, ny, nz));
  }

  // ---------------------------------------------------------------------------------------------
  // areas and paths

  private static void appendRing(EditablePath path, Vector ring, double xOffset, double yOffset, double scale,
      boolean screen) {
    if (ring == null || ring.size() < 2) return;
    for (int i = 0; i < ring.size(); i++) {
      Object p = ring.get(i);
      double x = screen ? (px(p) - xOffset) / scale : px(p);
      double y = screen ? (yOffset - py(p)) / scale : py(p);
      if (i == 0) path.moveTo(x, y);
      else path.lineTo(x, y);
    }
    path.closePath();
  }

  /** The contours (lists of points) as one closed path, even-odd filled. */
  public static EditablePath toShape(Vector contours) {
    EditablePath path = new EditablePath(PathIterator.WIND_EVEN_ODD);
    for (int i = 0; i < contours.size(); i++) appendRing(path, (Vector) contours.get(i), 0, 0, 1, false);
    return path;
  }

  /** The contours drawn at screen scale: x = (x - xOffset) / scale, y = (yOffset - y) / scale. */
  public static EditablePath buildPath(Vector contours, double xOffset, double yOffset, float scale) {
    EditablePath path = new EditablePath(PathIterator.WIND_EVEN_ODD);
    for (int i = 0; i < contours.size(); i++) appendRing(path, (Vector) contours.get(i), xOffset, yOffset, scale, true);
    return path;
  }

  public static Area toArea(Vector contours) {
    return new Area(toShape(contours));
  }

  /** The closed rings of a shape as lists of Point2D.Double (first point repeated at the end). */
  private static Vector rings(Shape shape, boolean asFloat) {
    Vector result = new Vector();
    PathIterator it = shape.getPathIterator(null, 0.01);
    double[] c = new double[6];
    Vector ring = null;
    while (!it.isDone()) {
      int type = it.currentSegment(c);
      if (type == PathIterator.SEG_MOVETO) {
        closeRing(ring, result, asFloat);
        ring = new Vector();
        ring.add(asFloat ? (Object) new Point2D.Float((float) c[0], (float) c[1]) : new Point2D.Double(c[0], c[1]));
      } else if (type == PathIterator.SEG_LINETO) {
        if (ring == null) ring = new Vector();
        ring.add(asFloat ? (Object) new Point2D.Float((float) c[0], (float) c[1]) : new Point2D.Double(c[0], c[1]));
      } else if (type == PathIterator.SEG_CLOSE) {
        closeRing(ring, result, asFloat);
        ring = null;
      }
      it.next();
    }
    closeRing(ring, result, asFloat);
    return result;
  }

  private static void closeRing(Vector ring, Vector result, boolean asFloat) {
    if (ring == null || ring.size() < 3) return;
    Object first = ring.get(0);
    Object last = ring.get(ring.size() - 1);
    if (px(first) != px(last) || py(first) != py(last))
      ring.add(asFloat ? (Object) new Point2D.Float((float) px(first), (float) py(first))
          : new Point2D.Double(px(first), py(first)));
    if (ring.size() > 3) result.add(ring);
  }

  /** The rings of the area or path as closed lists of Point2D.Double; none for null. */
  public static Vector areaToPolygons(Shape shape) {
    return shape == null ? new Vector() : rings(shape, false);
  }

  /** The rings of the area as closed lists of Point2D.Float. */
  public static Vector toPolylines(Area area) {
    return area == null ? new Vector() : rings(area, true);
  }

  // ---------------------------------------------------------------------------------------------
  // shapefile records

  private static PointHolder[] holders(Vector points, boolean withZ) {
    PointHolder[] r = new PointHolder[points.size()];
    for (int i = 0; i < r.length; i++) {
      Object p = points.get(i);
      r[i] = withZ ? new PointHolder(px(p), py(p), pz(p)) : new PointHolder(px(p), py(p));
    }
    return r;
  }

  /**
   * The rings of the area as shapefile parts: outer rings clockwise, holes counter-clockwise, as
   * the shapefile format wants them.
   */
  private static PointHolder[][] ringParts(Vector rings, Area area) {
    PointHolder[][] parts = new PointHolder[rings.size()][];
    for (int i = 0; i < rings.size(); i++) {
      Vector ring = new Vector((Vector) rings.get(i));
      // counter-clockwise first: its interior lies left of each edge
      if (signedArea(ring) < 0) Collections.reverse(ring);
      boolean hole = false;
      if (area != null) {
        Object a = ring.get(0);
        Object b = ring.get(1);
        Point2D.Double left = offsetPoint(new Line2D.Double(px(a), py(a), (px(a) + px(b)) / 2, (py(a) + py(b)) / 2),
            1.0E-6 * Math.max(1.0, Math.hypot(px(b) - px(a), py(b) - py(a))), true);
        hole = !area.contains(left.x, left.y);
      }
      if (!hole) Collections.reverse(ring);
      parts[i] = holders(ring, false);
    }
    return parts;
  }

  /** The rings of the area as shapefile parts (see polygonRecord). */
  public static PointHolder[][] toPoints(Area area) {
    return ringParts(rings(area, false), area);
  }

  /** A polygon record of the parts, as toPoints gives them for the area. */
  public static PolygonRecord polygonRecord(PointHolder[][] parts, Area area) {
    return new PolygonRecord(parts);
  }

  public static EdgeGroupSource edgeGroupSource(PointHolder[][] parts, Area area) {
    return new EdgeGroupSource(parts);
  }

  /** A polygon record of the rings (lists of points) of the area. */
  public static PolygonRecord toPolygon(Vector rings, Area area) {
    return new PolygonRecord(ringParts(rings, area));
  }

  /** A 2D polyline record of the points. */
  public static NodeLayerSource nodeLayerSource(Vector points) {
    return new NodeLayerSource(holders(points, false));
  }

  /** A polyline record with z of the points. */
  public static EdgeLayerSource toEdgeLayer(Vector points) {
    return new EdgeLayerSource(holders(points, true));
  }

  public static PointShape toPointShape(Point3d p) {
    return new PointShape(p.x, p.y, p.z);
  }

  /** Whether the segment (x1,y1,z1)-(x2,y2,z2) meets the triangle a, b, c in space. */
  public static boolean edgeHitsTriangle(double x1, double y1, double z1, double x2, double y2, double z2, Point3d a,
      Point3d b, Point3d c) {
    return intersectTriangle(new double[] {x1, y1, z1}, new double[] {x2, y2, z2}, arr(a), arr(b), arr(c), new Point3d());
  }

  /**
   * Whether the segment from orig to the point toward meets the triangle v0, v1, v2; the hit
   * goes to hit.
   */
  public static boolean intersectTriangle(double[] orig, double[] toward, double[] v0, double[] v1, double[] v2,
      Point3d hit) {
    double dx = toward[0] - orig[0], dy = toward[1] - orig[1], dz = toward[2] - orig[2];
    double e1x = v1[0] - v0[0], e1y = v1[1] - v0[1], e1z = v1[2] - v0[2];
    double e2x = v2[0] - v0[0], e2y = v2[1] - v0[1], e2z = v2[2] - v0[2];
    double px = dy * e2z - dz * e2y, py = dz * e2x - dx * e2z, pz = dx * e2y - dy * e2x;
    double det = e1x * px + e1y * py + e1z * pz;
    if (Math.abs(det) < 1.0E-12) return false;
    double sx = orig[0] - v0[0], sy = orig[1] - v0[1], sz = orig[2] - v0[2];
    double u = (sx * px + sy * py + sz * pz) / det;
    if (u < 0.0 || u > 1.0) return false;
    double qx = sy * e1z - sz * e1y, qy = sz * e1x - sx * e1z, qz = sx * e1y - sy * e1x;
    double v = (dx * qx + dy * qy + dz * qz) / det;
    if (v < 0.0 || u + v > 1.0) return false;
    double t = (e2x * qx + e2y * qy + e2z * qz) / det;
    if (t < 0.0 || t > 1.0) return false;
    hit.x = orig[0] + t * dx;
    hit.y = orig[1] + t * dy;
    hit.z = orig[2] + t * dz;
    return true;
  }

  /**
   * A grid with the given spacing over the rectangle of the two corners, every node set to
   * value.
   */
  public static contour.ElevationGrid createGrid(float spacing, Point2D.Double lowerLeft, Point2D.Double upperRight, float value) {
    return new contour.ElevationGrid(new BoundingBox(lowerLeft.x, lowerLeft.y, value, upperRight.x, upperRight.y, value), spacing, value);
  }

  /**
   * A grid of columns x rows nodes with the given spacing from the origin 0,0, every node set to
   * value.
   */
  public static contour.ElevationGrid createGrid(int columns, int rows, float spacing, float value) {
    return createGrid(spacing, new Point2D.Double(0.0, 0.0),
        new Point2D.Double((columns - 1) * (double) spacing, (rows - 1) * (double) spacing), value);
  }

  /**
   * Brings the bounds of the units up to date before their areas are used. A null list is
   * ignored.
   */
  public static void prepareUnits(Vector units) {
    if (units == null) return;
    for (int i = 0; i < units.size(); i++)
      if (units.get(i) instanceof profile.GeologicalUnit)
        ((profile.GeologicalUnit) units.get(i)).computeBounds();
  }
}
