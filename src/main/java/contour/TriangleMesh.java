package contour;

import app.ui2.BoundingBox;
import geometry.GeometryUtil;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import geometry.Segment;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;
import app.math.Point3d;
import app.math.Point3d2i;
import math.Segment3d;
import app.math.Vector3d;
import app.math.Vector3f;

/**
 * The static methods take their triangles as one flat array of points, three per triangle.
 */
public final class TriangleMesh {
    private Vector contours = null;
    private boolean dirty = false;
    private static boolean debug = false;

    private int[] triangleIndices = null;
    private final Object lock = new Object();
    private int[] boundaryFlags = null;
    private Point2D.Double scratchPoint = new Point2D.Double();
    private int gridStep = 1;
    private Vector3f[] nodes;
    private double[] heights = null;

    private double[] angleRight = null;
    private int[] neighbors = null;
    private int[] altNeighbors = null;
    private Point3d scratchVertex = new Point3d();
    private Point3d minCorner = new Point3d();
    private int componentCount = 0;
    private int faceCountHint = 0;
    int[] regionIds = null;
    Vector contourLines = new Vector();
    private OkListener3 listener = new OkListener3(this);

    private Segment3d meshBuilder = new Segment3d();
    private BoundingBox bounds = new BoundingBox(9.999999944957273E32D, 9.999999944957273E32D, 9.999999944957273E32D, -9.999999944957273E32D, -9.999999944957273E32D, -9.999999944957273E32D);
    private Vector3f[] facets = null;
    private boolean[] visited = null;
    private boolean[] altEdgeFlags = null;
    private boolean[] edgeFlags = null;
    private boolean dirty2 = false;
    private boolean enabled = true;
    private int lastIndex = 0;
    private Vector clipPolygon = null;
    public PolygonSet clipArea = null;
    private Integer[] coordinateIds = null;
    private Point3d[] vertices = null;
    private int[] groupStarts = null;
    int[] componentLabels = null;
    private Point3d[] baseTriangles;
    public Vector cachedPolygons = new Vector();
    private String label = "";
    private int[] faceIndex = null;
    double[] cache = null;
    Vector breakLines = null;
    private Point2D.Double anchor = new Point2D.Double();

    /**
     * Cuts the triangle soup with vertical walls raised along the polyline and joins the
     * resulting pieces into chains of (x, y, z, distance along the polyline) points.
     */
    public static Vector sectionAlongPolyline(Point3d[] triangles, Vector polyline, BoundingBox box) {
        // With fewer than two points there is no wall to cut with, so null is returned. Otherwise
        // the result is a possibly empty Vector of chains of Point3d2i.
        if (polyline.size() < 2)
            return null;
        // Walls are raised between consecutive points in the order returned by orderPoints, not in
        // the caller's order.
        Vector clipped = GeometryUtil.orderPoints(polyline);
        Vector pieces = new Vector();
        double[] vA = new double[3];
        double[] vB = new double[3];
        double[] vC = new double[3];
        double[] vD = new double[4];
        double[] t0 = new double[3];
        double[] t1 = new double[3];
        double[] t2 = new double[3];
        double[] hitA = new double[3];
        double[] hitB = new double[3];
        int count = triangles.length;
        double total = 0.0D;

        for (int i = 0; i < clipped.size() - 1; i++) {
            Point2D.Double from = (Point2D.Double)clipped.get(i);
            Point2D.Double to = (Point2D.Double)clipped.get(i + 1);
            boolean[] hitFlag = new boolean[1];
            vA[0] = from.x;
            vA[1] = from.y;
            // Each wall is the quad standing on the from-to segment, reaching 100 above box.maxZ
            // and 100 below box.minZ. It is tested as two triangles, (vA, vB, vC) and (vC, vD,
            // vA). The margin keeps every triangle within the box heights inside the wall.
            vA[2] = box.maxZ + 100.0D;
            vB[0] = to.x;
            vB[1] = to.y;
            vB[2] = box.maxZ + 100.0D;
            vC[0] = to.x;
            vC[1] = to.y;
            vC[2] = box.minZ - 100.0D;
            vD[0] = from.x;
            vD[1] = from.y;
            vD[2] = box.minZ - 100.0D;
            // triangles holds three consecutive points per triangle. A length that is not a
            // multiple of three throws ArrayIndexOutOfBoundsException.
            for (int t = 0; t < count; t += 3) {
                t0[0] = triangles[t].x;
                t0[1] = triangles[t].y;
                t0[2] = triangles[t].z;
                t1[0] = triangles[t + 1].x;
                t1[1] = triangles[t + 1].y;
                t1[2] = triangles[t + 1].z;
                t2[0] = triangles[t + 2].x;
                t2[1] = triangles[t + 2].y;
                t2[2] = triangles[t + 2].z;
                if (GeometryUtil.intersectSegmentTriangle(vA, vB, vC, t0, t1, t2, hitFlag, hitA, hitB)) {
                    // Distances are measured in x and y only, from the start of this polyline
                    // segment. Adding total turns them into distance along the whole polyline.
                    // With a first segment from (0,0) to (3,4), a hit at (6,4) on the next segment
                    // gets 5 + 3 = 8.
                    double dist1 = Math.sqrt((from.x - hitA[0]) * (from.x - hitA[0]) + (from.y - hitA[1]) * (from.y - hitA[1]));
                    double dist2 = Math.sqrt((from.x - hitB[0]) * (from.x - hitB[0]) + (from.y - hitB[1]) * (from.y - hitB[1]));
                    // Each piece is stored with its smaller distance first.
                    if (dist1 < dist2) {
                        pieces.add(new Segment(hitA[0], hitA[1], hitA[2], dist1 + total, hitB[0], hitB[1], hitB[2], dist2 + total));
                    } else {
                        pieces.add(new Segment(hitB[0], hitB[1], hitB[2], dist2 + total, hitA[0], hitA[1], hitA[2], dist1 + total));
                    }
                }
                if (GeometryUtil.intersectSegmentTriangle(vC, vD, vA, t0, t1, t2, hitFlag, hitA, hitB)) {
                    double dist1 = Math.sqrt((from.x - hitA[0]) * (from.x - hitA[0]) + (from.y - hitA[1]) * (from.y - hitA[1]));
                    double dist2 = Math.sqrt((from.x - hitB[0]) * (from.x - hitB[0]) + (from.y - hitB[1]) * (from.y - hitB[1]));
                    if (dist1 < dist2) {
                        pieces.add(new Segment(hitA[0], hitA[1], hitA[2], dist1 + total, hitB[0], hitB[1], hitB[2], dist2 + total));
                    } else {
                        pieces.add(new Segment(hitB[0], hitB[1], hitB[2], dist2 + total, hitA[0], hitA[1], hitA[2], dist1 + total));
                    }
                }
            }
            // total grows only after every triangle has been tested, so hits on segment i are
            // offset by the summed lengths of the segments before it.
            total += Math.sqrt((from.x - to.x) * (from.x - to.x) + (from.y - to.y) * (from.y - to.y));
        }
        // drop duplicate pieces
        for (int i = 0; i < pieces.size() - 1; i++) {
            Segment seg = (Segment)pieces.get(i);
            for (int k = i + 1; k < pieces.size(); k++) {
                Segment seg2 = (Segment)pieces.get(k);
                // A duplicate must match both ends in x, y and z within 1e-6, in the same order.
                // The distance values are not compared. Decrementing k rechecks the piece that
                // slides into the removed slot.
                if (Math.abs(seg.x1 - seg2.x1) < 1.0E-6D && Math.abs(seg.y1 - seg2.y1) < 1.0E-6D && Math.abs(seg.z1 - seg2.z1) < 1.0E-6D && Math.abs(seg.x2 - seg2.x2) < 1.0E-6D && Math.abs(seg.y2 - seg2.y2) < 1.0E-6D && Math.abs(seg.z2 - seg2.z2) < 1.0E-6D) {
                    pieces.removeElementAt(k);
                    k--;
                }
            }
        }

        Point3d2i startKey = new Point3d2i();
        Point3d2i endKey = new Point3d2i();
        Vector result = new Vector();

        // grow each chain at both ends until no remaining piece connects
        while (pieces.size() > 0) {
            Vector chain = new Vector();
            startKey.x = ((Segment)pieces.get(0)).x1;
            startKey.y = ((Segment)pieces.get(0)).y1;
            startKey.z = ((Segment)pieces.get(0)).z1;
            startKey.w = ((Segment)pieces.get(0)).w1;
            endKey.x = ((Segment)pieces.get(0)).x2;
            endKey.y = ((Segment)pieces.get(0)).y2;
            endKey.z = ((Segment)pieces.get(0)).z2;
            endKey.w = ((Segment)pieces.get(0)).w2;
            chain.add(new Point3d2i(startKey.x, startKey.y, startKey.z, startKey.w));
            chain.add(new Point3d2i(endKey.x, endKey.y, endKey.z, endKey.w));
            pieces.removeElementAt(0);
            int changed = 1;
            // A piece joins when either of its ends matches the current start or end key in all
            // four values within 1e-6. Its other end then becomes the new key. Each join restarts
            // the scan because the removal shifts indices, and the chain ends after a pass that
            // joins nothing. Every piece ends up in exactly one chain.
            while (changed != 0) {
                changed = 0;
                for (int k = 0; k < pieces.size(); k++) {
                    if (Math.abs(startKey.x - ((Segment)pieces.get(k)).x1) < 1.0E-6D && Math.abs(startKey.y - ((Segment)pieces.get(k)).y1) < 1.0E-6D && Math.abs(startKey.z - ((Segment)pieces.get(k)).z1) < 1.0E-6D && Math.abs(startKey.w - ((Segment)pieces.get(k)).w1) < 1.0E-6D) {
                        changed = 1;
                        chain.insertElementAt(new Point3d2i(((Segment)pieces.get(k)).x2, ((Segment)pieces.get(k)).y2, ((Segment)pieces.get(k)).z2, ((Segment)pieces.get(k)).w2), 0);
                        startKey.x = ((Segment)pieces.get(k)).x2;
                        startKey.y = ((Segment)pieces.get(k)).y2;
                        startKey.z = ((Segment)pieces.get(k)).z2;
                        startKey.w = ((Segment)pieces.get(k)).w2;
                        pieces.removeElementAt(k);
                        break;
                    }
                    if (Math.abs(startKey.x - ((Segment)pieces.get(k)).x2) < 1.0E-6D && Math.abs(startKey.y - ((Segment)pieces.get(k)).y2) < 1.0E-6D && Math.abs(startKey.z - ((Segment)pieces.get(k)).z2) < 1.0E-6D && Math.abs(startKey.w - ((Segment)pieces.get(k)).w2) < 1.0E-6D) {
                        changed = 1;
                        chain.insertElementAt(new Point3d2i(((Segment)pieces.get(k)).x1, ((Segment)pieces.get(k)).y1, ((Segment)pieces.get(k)).z1, ((Segment)pieces.get(k)).w1), 0);
                        startKey.x = ((Segment)pieces.get(k)).x1;
                        startKey.y = ((Segment)pieces.get(k)).y1;
                        startKey.z = ((Segment)pieces.get(k)).z1;
                        startKey.w = ((Segment)pieces.get(k)).w1;
                        pieces.removeElementAt(k);
                        break;
                    }
                    if (Math.abs(endKey.x - ((Segment)pieces.get(k)).x1) < 1.0E-6D && Math.abs(endKey.y - ((Segment)pieces.get(k)).y1) < 1.0E-6D && Math.abs(endKey.z - ((Segment)pieces.get(k)).z1) < 1.0E-6D && Math.abs(endKey.w - ((Segment)pieces.get(k)).w1) < 1.0E-6D) {
                        changed = 1;
                        chain.add(new Point3d2i(((Segment)pieces.get(k)).x2, ((Segment)pieces.get(k)).y2, ((Segment)pieces.get(k)).z2, ((Segment)pieces.get(k)).w2));
                        endKey.x = ((Segment)pieces.get(k)).x2;
                        endKey.y = ((Segment)pieces.get(k)).y2;
                        endKey.z = ((Segment)pieces.get(k)).z2;
                        endKey.w = ((Segment)pieces.get(k)).w2;
                        pieces.removeElementAt(k);
                        break;
                    }
                    if (Math.abs(endKey.x - ((Segment)pieces.get(k)).x2) < 1.0E-6D && Math.abs(endKey.y - ((Segment)pieces.get(k)).y2) < 1.0E-6D && Math.abs(endKey.z - ((Segment)pieces.get(k)).z2) < 1.0E-6D && Math.abs(endKey.w - ((Segment)pieces.get(k)).w2) < 1.0E-6D) {
                        changed = 1;
                        chain.add(new Point3d2i(((Segment)pieces.get(k)).x1, ((Segment)pieces.get(k)).y1, ((Segment)pieces.get(k)).z1, ((Segment)pieces.get(k)).w1));
                        endKey.x = ((Segment)pieces.get(k)).x1;
                        endKey.y = ((Segment)pieces.get(k)).y1;
                        endKey.z = ((Segment)pieces.get(k)).z1;
                        endKey.w = ((Segment)pieces.get(k)).w1;
                        pieces.removeElementAt(k);
                        break;
                    }
                }
            }
            if (chain.size() > 1)
                result.add(chain);
        }
        return result;
    }

    /**
     * Angle in degrees (0..360) between the planes (pivot, first, second) and
     * (pivot, first, third) around the edge pivot-first.
     */
    public static double dihedralAngle(Point3d pivot, Point3d first, Point3d second, Point3d third) {
        // All four points are copied before being shifted so the pivot sits at the origin, so the
        // arguments are left unchanged.
        Point3d origin = new Point3d(pivot);
        Point3d p1 = new Point3d(first);
        Point3d p2 = new Point3d(second);
        Point3d p3 = new Point3d(third);
        p1.x -= origin.x;
        p1.y -= origin.y;
        p1.z -= origin.z;
        p2.x -= origin.x;
        p2.y -= origin.y;
        p2.z -= origin.z;
        p3.x -= origin.x;
        p3.y -= origin.y;
        p3.z -= origin.z;
        origin.x = 0.0D;
        origin.y = 0.0D;
        origin.z = 0.0D;
        Vector3d n1 = NormalCalculator.crossProduct(origin, p1, p2);
        Vector3d n2 = NormalCalculator.crossProduct(origin, p1, p3);
        double cosine = n1.dot(n2);
        // The dot product is used as a cosine, so it is clamped first. Rounding can push it just
        // past ±1, where Math.acos returns NaN.
        if (cosine > 1.0D)
            cosine = 1.0D;
        if (cosine < -1.0D)
            cosine = -1.0D;
        double angle = Math.toDegrees(Math.acos(cosine));
        Vector3d axis = new Vector3d(p1.x - origin.x, p1.y - origin.y, p1.z - origin.z);
        axis.normalize();
        Vector3d perp = new Vector3d();
        perp.cross(axis, n2);
        double sine = n1.dot(perp);
        if (sine > 1.0D)
            sine = 1.0D;
        if (sine < -1.0D)
            sine = -1.0D;
        // Math.acos gives only 0..180. The sign of n1 against axis × n2 tells which side the
        // second plane lies on, and that side is mapped to 360 minus the angle, so 90 becomes 270.
        // A zero angle stays 0 rather than becoming 360.
        if (angle != 0.0D && sine < 0.0D)
            angle = 360.0D - angle;
        return angle;
    }

    /**
     * Intersects the triangle soup with the horizontal plane at the given height and
     * returns the contour lines as chains of points; null if the height is outside the box.
     */
    public static Vector sliceAtHeight(Point3d[] triangles, double height, BoundingBox box) {
        // Heights exactly at minZ or maxZ are still sliced.
        if (height > box.maxZ || height < box.minZ)
            return null;
        boolean[] hitFlag = new boolean[1];
        Vector segments = new Vector();
        // The cutting triangle reaches eight box widths past each side, so it covers the whole box
        // footprint. With x and y both from 0 to 10, the base runs from x=-80 to 90 at y=-80 and
        // the apex sits at (5, 90). At y=10 the triangle is still 80 wide, from -35 to 45.
        double spanX = (box.maxX - box.minX) * 8.0D;
        double spanY = (box.maxY - box.minY) * 8.0D;
        double centerX = (box.maxX + box.minX) / 2.0D;

        // a large triangle in the cutting plane covering the whole box
        double[] p0 = new double[3];
        p0[0] = box.minX - spanX;
        p0[1] = box.minY - spanY;
        p0[2] = height;
        double[] p1 = new double[3];
        p1[0] = box.maxX + spanX;
        p1[1] = box.minY - spanY;
        p1[2] = height;
        double[] p2 = new double[3];
        p2[0] = centerX;
        p2[1] = box.maxY + spanY;
        p2[2] = height;

        double[] t0 = new double[3];
        double[] t1 = new double[3];
        double[] t2 = new double[3];
        double[] hit1 = new double[3];
        double[] hit2 = new double[3];
        int count = triangles.length;
        for (int i = 0; i < count; i += 3) {
            t0[0] = triangles[i].x;
            t0[1] = triangles[i].y;
            t0[2] = triangles[i].z;
            t1[0] = triangles[i + 1].x;
            t1[1] = triangles[i + 1].y;
            t1[2] = triangles[i + 1].z;
            t2[0] = triangles[i + 2].x;
            t2[1] = triangles[i + 2].y;
            t2[2] = triangles[i + 2].z;
            // Only x and y of the two hit points are kept. Every output point gets z = height.
            if (GeometryUtil.intersectSegmentTriangle(p0, p1, p2, t0, t1, t2, hitFlag, hit1, hit2))
                segments.add(new Line2D.Double(hit1[0], hit1[1], hit2[0], hit2[1]));
        }
        Point2D.Double head = new Point2D.Double();
        Point2D.Double tail = new Point2D.Double();
        Vector contours = new Vector();
        // Each line removes at most one later copy, matched in either direction, because the break
        // ends the inner scan after a removal.
        for (int i = 0; i < segments.size() - 1; i++) {
            Line2D.Double line1 = (Line2D.Double)segments.get(i);
            for (int k = i + 1; k < segments.size(); k++) {
                Line2D.Double line2 = (Line2D.Double)segments.get(k);
                if (Math.abs(line1.x1 - line2.x1) < 1.0E-6D && Math.abs(line1.y1 - line2.y1) < 1.0E-6D && Math.abs(line1.x2 - line2.x2) < 1.0E-6D && Math.abs(line1.y2 - line2.y2) < 1.0E-6D) {
                    segments.removeElementAt(k);
                    k--;
                    break;
                }
                if (Math.abs(line1.x1 - line2.x2) < 1.0E-6D && Math.abs(line1.y1 - line2.y2) < 1.0E-6D && Math.abs(line1.x2 - line2.x1) < 1.0E-6D && Math.abs(line1.y2 - line2.y1) < 1.0E-6D) {
                    segments.removeElementAt(k);
                    k--;
                    break;
                }
            }
        }

        while (segments.size() > 1) {
            Vector chain = new Vector();
            head.x = ((Line2D.Double)segments.get(0)).x1;
            head.y = ((Line2D.Double)segments.get(0)).y1;
            tail.x = ((Line2D.Double)segments.get(0)).x2;
            tail.y = ((Line2D.Double)segments.get(0)).y2;
            chain.add(new Point3d(head.x, head.y, height));
            chain.add(new Point3d(tail.x, tail.y, height));
            segments.removeElementAt(0);
            int changed = 1;
            // This uses the same joining rule as the section chains, but in x and y only. Points
            // are prepended at the head and appended at the tail.
            while (changed != 0) {
                changed = 0;
                for (int k = 0; k < segments.size(); k++) {
                    if (Math.abs(head.x - ((Line2D.Double)segments.get(k)).x1) < 1.0E-6D && Math.abs(head.y - ((Line2D.Double)segments.get(k)).y1) < 1.0E-6D) {
                        changed = 1;
                        chain.insertElementAt(new Point3d(((Line2D.Double)segments.get(k)).x2, ((Line2D.Double)segments.get(k)).y2, height), 0);
                        head.x = ((Line2D.Double)segments.get(k)).x2;
                        head.y = ((Line2D.Double)segments.get(k)).y2;
                        segments.removeElementAt(k);
                        break;
                    }
                    if (Math.abs(head.x - ((Line2D.Double)segments.get(k)).x2) < 1.0E-6D && Math.abs(head.y - ((Line2D.Double)segments.get(k)).y2) < 1.0E-6D) {
                        changed = 1;
                        chain.insertElementAt(new Point3d(((Line2D.Double)segments.get(k)).x1, ((Line2D.Double)segments.get(k)).y1, height), 0);
                        head.x = ((Line2D.Double)segments.get(k)).x1;
                        head.y = ((Line2D.Double)segments.get(k)).y1;
                        segments.removeElementAt(k);
                        break;
                    }
                    if (Math.abs(tail.x - ((Line2D.Double)segments.get(k)).x1) < 1.0E-6D && Math.abs(tail.y - ((Line2D.Double)segments.get(k)).y1) < 1.0E-6D) {
                        changed = 1;
                        chain.add(new Point3d(((Line2D.Double)segments.get(k)).x2, ((Line2D.Double)segments.get(k)).y2, height));
                        tail.x = ((Line2D.Double)segments.get(k)).x2;
                        tail.y = ((Line2D.Double)segments.get(k)).y2;
                        segments.removeElementAt(k);
                        break;
                    }
                    if (Math.abs(tail.x - ((Line2D.Double)segments.get(k)).x2) < 1.0E-6D && Math.abs(tail.y - ((Line2D.Double)segments.get(k)).y2) < 1.0E-6D) {
                        changed = 1;
                        chain.add(new Point3d(((Line2D.Double)segments.get(k)).x1, ((Line2D.Double)segments.get(k)).y1, height));
                        tail.x = ((Line2D.Double)segments.get(k)).x1;
                        tail.y = ((Line2D.Double)segments.get(k)).y1;
                        segments.removeElementAt(k);
                        break;
                    }
                }
            }
            if (chain.size() > 1) {
                contours.add(chain);
                if (debug) {
                    // A chain counts as closed when its first and last points coincide within
                    // 1e-6. The continue skips the open message.
                    if (Math.abs(((Point3d)chain.get(0)).x - ((Point3d)chain.get(chain.size() - 1)).x) < 1.0E-6D && Math.abs(((Point3d)chain.get(0)).y - ((Point3d)chain.get(chain.size() - 1)).y) < 1.0E-6D) {
                        System.out.println("Contour " + height + " " + "closed " + chain.size());
                        continue;
                    }
                    System.out.println("Contour " + height + " " + "open " + chain.size());
                }
            }
        }
        return contours;
    }
}
