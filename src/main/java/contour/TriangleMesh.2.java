package contour;

import app.math.Point3d;
import app.math.Vector3f;
import app.math.Vertex;
import app.MainApp;
import app.render.ClipPlane;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.Segment;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

public final class TriangleMesh {

    private boolean dirty = false;

    /** Debug flag. */
    private static boolean debug = false;

    private Vector3f[] nodes;

    private Point3d scratchVertex = new Point3d();

    /**
     * Slices a triangle list with the horizontal plane at the given height and joins the
     * resulting segments into contours.
     *
     * @param triangles triangle vertices, three per triangle
     * @param z height at which to slice
     * @param mbb the bounding box of the mesh
     * @return a Vector of contours, each a Vector of points, or null if the height is outside the bounds
     */
    public static Vector sliceAtHeight(Vertex triangles[], double z, BoundingBox mbb) {
        double origin1[] = new double[3];
        double origin2[] = new double[3];
        double origin3[] = new double[3];
        double u[] = new double[3];
        double v[] = new double[3];
        double w[] = new double[3];
        boolean coplanar[] = new boolean[1];
        double isectpt1[] = new double[3];
        double isectpt2[] = new double[3];

        // Heights outside the box return null rather than an empty Vector.
        if (z > mbb.maxZ ||
            z < mbb.minZ) {
            return null;
        }

        Vector segments = new Vector();

        double width = mbb.maxX - mbb.minX;
        // Scales the box extent eightfold so the cutting triangle reaches well past the mesh
        // footprint. With x from 0 to 10, the base runs from -80 to 90.
        width *= 8.0;
        double depth = mbb.maxY - mbb.minY;
        depth *= 8.0;
        double centerX = (mbb.maxX + mbb.minX) / 2.0;

        // a large triangle lying in the cutting plane
        origin1[0] = (mbb.minX - width);
        origin1[1] = (mbb.minY - depth);
        origin1[2] = z;

        origin2[0] = (mbb.maxX + width);
        origin2[1] = (mbb.minY - depth);
        origin2[2] = z;

        origin3[0] = centerX;
        origin3[1] = (mbb.maxY + depth);
        origin3[2] = z;

        for (int i = 0, nTris = triangles.length; i < nTris; i+=3) {

            u[0] = triangles[i].x;
            u[1] = triangles[i].y;
            u[2] = triangles[i].z;

            v[0] = triangles[i + 1].x;
            v[1] = triangles[i + 1].y;
            v[2] = triangles[i + 1].z;

            w[0] = triangles[i + 2].x;
            w[1] = triangles[i + 2].y;
            w[2] = triangles[i + 2].z;

            if (GeometryUtil.intersectTriangles(origin1, origin2, origin3, u, v, w, coplanar, isectpt1, isectpt2)) {
                // All intersection points lie at height z, so only x and y are kept. z is restored
                // when the contour points are built.
                segments.add(new Line2D.Double(isectpt1[0], isectpt1[1], isectpt2[0], isectpt2[1]));
            }
        }
        Point2D.Double p1 = new Point2D.Double();
        Point2D.Double p2 = new Point2D.Double();
        Vector contours = new Vector();
        Vector subSegments;
        boolean found = true;

        // join segments sharing end points into contours
        while (segments.size() > 1) {
            subSegments = new Vector();
            p1.x = ((Line2D.Double)segments.get(0)).x1;
            p1.y = ((Line2D.Double)segments.get(0)).y1;
            p2.x = ((Line2D.Double)segments.get(0)).x2;
            p2.y = ((Line2D.Double)segments.get(0)).y2;
            subSegments.add(new Point3d(p1.x, p1.y, z));
            subSegments.add(new Point3d(p2.x, p2.y, z));
            segments.removeElementAt(0);

            found = true;
            while (found) {
                found = false;
                for (int i = 0; i < segments.size(); i++) {
                    // Two ends match when x and y each differ by under 1e-6. This is a per-axis
                    // box test, not a distance.
                    if (Math.abs(p1.x - ((Line2D.Double) segments.get(i)).x1) < 0.000001 &&
                        Math.abs(p1.y - ((Line2D.Double) segments.get(i)).y1) < 0.000001) {
                            found = true;
                            subSegments.insertElementAt(new Point3d(((Line2D.Double) segments.get(i)).x2,
                                                                    ((Line2D.Double) segments.get(i)).y2,
                                                                    z), 0);
                            p1.x = ((Line2D.Double) segments.get(i)).x2;
                            p1.y = ((Line2D.Double) segments.get(i)).y2;
                            segments.removeElementAt(i);
                            // The scan restarts after each removal, because removing an element
                            // shifts the later indices. The inner loop ends only after a full pass
                            // finds no touching segment.
                            break;
                    }

                    else if (Math.abs(p1.x - ((Line2D.Double) segments.get(i)).x2) < 0.000001 &&
                            Math.abs(p1.y - ((Line2D.Double) segments.get(i)).y2) < 0.000001) {
                            found = true;
                            subSegments.insertElementAt(new Point3d(((Line2D.Double) segments.get(i)).x1,
                                                                    ((Line2D.Double) segments.get(i)).y1,
                                                                    z), 0);
                            p1.x = ((Line2D.Double) segments.get(i)).x1;
                            p1.y = ((Line2D.Double) segments.get(i)).y1;
                            segments.removeElementAt(i);
                            break;
                    }
                    else if (Math.abs(p2.x - ((Line2D.Double) segments.get(i)).x1) < 0.000001 &&
                            Math.abs(p2.y - ((Line2D.Double) segments.get(i)).y1) < 0.000001) {
                            found = true;
                            subSegments.add(new Point3d(((Line2D.Double) segments.get(i)).x2, ((Line2D.Double) segments.get(i)).y2, z));
                            p2.x = ((Line2D.Double) segments.get(i)).x2;
                            p2.y = ((Line2D.Double) segments.get(i)).y2;
                            segments.removeElementAt(i);
                            break;
                    }
                    else if (Math.abs(p2.x - ((Line2D.Double) segments.get(i)).x2) < 0.000001 &&
                            Math.abs(p2.y - ((Line2D.Double) segments.get(i)).y2) < 0.000001) {
                            found = true;
                            subSegments.add(new Point3d(((Line2D.Double) segments.get(i)).x1, ((Line2D.Double) segments.get(i)).y1, z));
                            p2.x = ((Line2D.Double) segments.get(i)).x1;
                            p2.y = ((Line2D.Double) segments.get(i)).y1;
                            segments.removeElementAt(i);
                            break;
                    }
                }
            }
            // A closed loop comes back to its start, so its first point appears again as its last.
            if (subSegments.size() > 1) {
                contours.add(subSegments);
            }
        }
        return contours;
    }

    /**
     * Slices the mesh, shifted by the application offset, with the given ClipPlane and adds
     * the resulting disjoint line Segments of the mesh to segs
     *
     */
    public static void classifyAgainstPlane(Point3d triangles[], ClipPlane clipPlane, Vector segs) {
        Point3d tri0 = new Point3d();
        Point3d tri1 = new Point3d();
        Point3d tri2 = new Point3d();
        Point3d cp = new Point3d();
        Point3d cp1 = new Point3d();

        for (int i = 0, nTris = triangles.length; i < nTris; i+=3) {

            // Vertices are moved into the application's offset frame before being tested against
            // the plane. The input array itself is not written.
            tri0.x =  (triangles[i].x - MainApp.offsetX);
            tri0.y =  (triangles[i].y - MainApp.offsetY);
            tri0.z =  (triangles[i].z - MainApp.offsetZ);

            tri1.x =  (triangles[i + 1].x - MainApp.offsetX);
            tri1.y =  (triangles[i + 1].y - MainApp.offsetY);
            tri1.z =  (triangles[i + 1].z - MainApp.offsetZ);

            tri2.x =  (triangles[i + 2].x - MainApp.offsetX);
            tri2.y =  (triangles[i + 2].y - MainApp.offsetY);
            tri2.z =  (triangles[i + 2].z - MainApp.offsetZ);

            double sign0 = Math.signum(clipPlane.signedDistance(tri0));
            double sign1 = Math.signum(clipPlane.signedDistance(tri1));
            double sign2 = Math.signum(clipPlane.signedDistance(tri2));

            // tri0 alone on one side of the plane
            if (sign0 != sign1 &&
                sign0 != sign2) {
                clipPlane.intersectEdge(tri0, tri1, cp);
                clipPlane.intersectEdge(tri0, tri2, cp1);
            }
            else if (sign0 != sign1 &&
                sign1 != sign2) {
                clipPlane.intersectEdge(tri0, tri1, cp);
                clipPlane.intersectEdge(tri1, tri2, cp1);
            }
            else if (sign0 != sign2 &&
                sign1 != sign2) {
                clipPlane.intersectEdge(tri0, tri2, cp);
                clipPlane.intersectEdge(tri1, tri2, cp1);
            }
            else {
                continue;
            }
            segs.add(new Segment(cp, cp1));
        }
    }

    /**
     * Slices the mesh with the plane through p1, p2 and p3 and joins the resulting
     * segments into contours.
     *
     */
    public static Vector buildContours(Point3d triangles[],
                                       Point3d p1, Point3d p2, Point3d p3, BoundingBox mbb) {
        double origin1[] = new double[3];
        double origin2[] = new double[3];
        double origin3[] = new double[3];
        double u[] = new double[3];
        double v[] = new double[3];
        double w[] = new double[3];
        boolean coplanar[] = new boolean[1];
        double isectpt1[] = new double[3];
        double isectpt2[] = new double[3];

        // The cutting triangle extends four box extents beyond each side, using the larger of
        // width and depth on both axes. For a 10 by 2 box, maxDim is 40.
        double width = (mbb.maxX - mbb.minX) * 4.0;
        double depth = (mbb.maxY - mbb.minY) * 4.0;
        double centerX = (mbb.maxX + mbb.minX) / 2.0;

        double maxDim = width;
        if (maxDim < depth) {
            maxDim = depth;
        }

        origin1[0] = (mbb.minX - maxDim);
        origin1[1] = (mbb.minY - maxDim);
        // Each corner's z is taken from interpolateZ over p1, p2 and p3 at that corner's x and y.
        origin1[2] = interpolateZ(p1, p2, p3, origin1[0], origin1[1]);

        origin2[0] = (mbb.maxX + maxDim);
        origin2[1] = (mbb.minY - maxDim);
        origin2[2] = interpolateZ(p1, p2, p3, origin2[0], origin2[1]);

        origin3[0] = centerX;
        origin3[1] = (mbb.maxY + maxDim);
        origin3[2] = interpolateZ(p1, p2, p3, origin3[0], origin3[1]);

        Vector segs = new Vector();

        // find segments where a large triangle lying in the cutting plane meets each mesh triangle
        for (int i = 0, nTris = triangles.length; i < nTris; i+=3) {

            u[0] = triangles[i].x;
            u[1] = triangles[i].y;
            u[2] = triangles[i].z;

            v[0] = triangles[i + 1].x;
            v[1] = triangles[i + 1].y;
            v[2] = triangles[i + 1].z;

            w[0] = triangles[i + 2].x;
            w[1] = triangles[i + 2].y;
            w[2] = triangles[i + 2].z;

            if (GeometryUtil.intersectTriangles(origin1, origin2, origin3, u, v, w, coplanar, isectpt1, isectpt2)) {
                // Segments keep all three coordinates, because the cutting plane here need not be
                // horizontal.
                segs.add(new Segment(isectpt1[0], isectpt1[1], isectpt1[2],
                                     isectpt2[0], isectpt2[1], isectpt2[2]));
            }
        }

        // One tolerance serves both duplicate removal and end matching, so both agree on when two
        // points coincide. Each axis is compared separately.
        double tolerance = 0.001;

        removeDuplicateEdges(segs, tolerance);

        // build continuous contours from the disjoint segments
        Point3d a1 = new Point3d();
        Point3d a2 = new Point3d();
        Vector contours = new Vector();
        Vector subSegments;
        boolean found = true;

        // This loop runs until the pool is empty, so every segment ends up either in a kept
        // contour or in a dropped degenerate one.
        while (segs.size() > 0) {
            subSegments = new Vector();
            a1.x = ((Segment)segs.get(0)).x1;
            a1.y = ((Segment)segs.get(0)).y1;
            a1.z = ((Segment)segs.get(0)).z1;
            a2.x = ((Segment)segs.get(0)).x2;
            a2.y = ((Segment)segs.get(0)).y2;
            a2.z = ((Segment)segs.get(0)).z2;
            subSegments.add(new Point3d(a1.x, a1.y, a1.z));
            subSegments.add(new Point3d(a2.x, a2.y, a2.z));
            segs.removeElementAt(0);

            found = true;
            while (found) {
                found = false;
                for (int i = 0; i < segs.size(); i++) {
                    if (Math.abs(a1.x - ((Segment) segs.get(i)).x1) < tolerance &&
                        Math.abs(a1.y - ((Segment) segs.get(i)).y1) < tolerance &&
                        Math.abs(a1.z - ((Segment) segs.get(i)).z1) < tolerance) {
                            found = true;
                            subSegments.insertElementAt(new Point3d(((Segment) segs.get(i)).x2,
                                                                    ((Segment) segs.get(i)).y2,
                                                                    ((Segment) segs.get(i)).z2), 0);
                            a1.x = ((Segment) segs.get(i)).x2;
                            a1.y = ((Segment) segs.get(i)).y2;
                            a1.z = ((Segment) segs.get(i)).z2;
                            segs.removeElementAt(i);
                            break;
                    }

                    else if (Math.abs(a1.x - ((Segment) segs.get(i)).x2) < tolerance &&
                         Math.abs(a1.y - ((Segment) segs.get(i)).y2) < tolerance &&
                         Math.abs(a1.z - ((Segment) segs.get(i)).z2) < tolerance) {
                            found = true;
                            subSegments.insertElementAt(new Point3d(((Segment) segs.get(i)).x1,
                                                                    ((Segment) segs.get(i)).y1,
                                                                    ((Segment) segs.get(i)).z1), 0);
                            a1.x = ((Segment) segs.get(i)).x1;
                            a1.y = ((Segment) segs.get(i)).y1;
                            a1.z = ((Segment) segs.get(i)).z1;
                            segs.removeElementAt(i);
                            break;
                    }
                    else if (Math.abs(a2.x - ((Segment) segs.get(i)).x1) < tolerance &&
                         Math.abs(a2.y - ((Segment) segs.get(i)).y1) < tolerance &&
                         Math.abs(a2.z - ((Segment) segs.get(i)).z1) < tolerance) {
                            found = true;
                            subSegments.add(new Point3d(((Segment) segs.get(i)).x2,
                                                        ((Segment) segs.get(i)).y2,
                                                        ((Segment) segs.get(i)).z2));
                            a2.x = ((Segment) segs.get(i)).x2;
                            a2.y = ((Segment) segs.get(i)).y2;
                            a2.z = ((Segment) segs.get(i)).z2;
                            segs.removeElementAt(i);
                            break;
                    }

                    else if (Math.abs(a2.x - ((Segment) segs.get(i)).x2) < tolerance &&
                         Math.abs(a2.y - ((Segment) segs.get(i)).y2) < tolerance &&
                         Math.abs(a2.z - ((Segment) segs.get(i)).z2) < tolerance) {
                            found = true;
                            subSegments.add(new Point3d(((Segment) segs.get(i)).x1,
                                                        ((Segment) segs.get(i)).y1,
                                                        ((Segment) segs.get(i)).z1));
                            a2.x = ((Segment) segs.get(i)).x1;
                            a2.y = ((Segment) segs.get(i)).y1;
                            a2.z = ((Segment) segs.get(i)).z1;
                            segs.removeElementAt(i);
                            break;
                    }
                }
            }
            // A closed loop repeats its first point as its last.
            if (subSegments.size() > 1) {
                // skip two-point contours whose ends coincide
                if (subSegments.size() == 2) {
                    Point3d start = (Point3d)subSegments.get(0);
                    Point3d end = (Point3d)subSegments.get(1);
                    if (Math.abs(start.x - end.x) > tolerance ||
                        Math.abs(start.y - end.y) > tolerance ||
                        Math.abs(start.z - end.z) > tolerance) {
                        contours.add(subSegments);
                    }
                }
                else {
                    contours.add(subSegments);
                }
            }
        }
        //debug
        if (debug && contours.size() > 1) {
            subSegments = (Vector)contours.get(0);
            System.out.println("Start 1 " + subSegments.get(0)  + "  End 1 "  + subSegments.get(subSegments.size() - 1));
            subSegments = (Vector)contours.get(1);
            System.out.println("Start 2 " + subSegments.get(0) + "  End 2 " + subSegments.get(subSegments.size() - 1));
            if (contours.size() > 2) {
                subSegments = (Vector)contours.get(2);
                System.out.println("Start 3 " + subSegments.get(0) + "  End 3 " + subSegments.get(subSegments.size() - 1));
            }
        }
        return contours;
    }


    /**
     * Measures two triangles that share an edge. Vertices are matched by identity (==), not by
     * coordinates, so coincident but distinct Point3d objects never match. Returns {0, 0} when no
     * edge is shared, since those are the array's default values.
     */
    public static double[] overlapParams(Point3d v0, Point3d v1, Point3d v2, Point3d v3, Point3d v4, Point3d v5) {
        // Finds the edge both triangles share (same vertex objects) and measures each
        // triangle against the other triangle's opposite vertex.
        double[] overlap = new double[2];
        // Eighteen cases: each edge of the first triangle against each edge of the second, in both
        // directions. Every call passes the edge in its own triangle's cyclic order (v0→v1→v2 or
        // v3→v4→v5), then that triangle's third vertex, then the other triangle's third vertex.
        if ((v0 == v3) && (v1 == v4)) {
                overlap[0] = dihedralAngle(v0, v1, v2, v5);
                overlap[1] = dihedralAngle(v3, v4, v5, v2);
                normalizeAngles(overlap);
            }
        else if ((v0 == v3) && (v1 == v5)) {
                overlap[0] = dihedralAngle(v0, v1, v2, v4);
                overlap[1] = dihedralAngle(v5, v3, v4, v2);
                normalizeAngles(overlap);
            }
        else if ((v0 == v4) && (v1 == v5)) {
                overlap[0] = dihedralAngle(v0, v1, v2, v3);
                overlap[1] = dihedralAngle(v4, v5, v3, v2);
                normalizeAngles(overlap);
            }
        else if ((v0 == v4) && (v1 == v3)) {
                overlap[0] = dihedralAngle(v0, v1, v2, v5);
                overlap[1] = dihedralAngle(v3, v4, v5, v2);
                normalizeAngles(overlap);
            }
        else  if ((v0 == v5) && (v1 == v3)) {
                overlap[0] = dihedralAngle(v0, v1, v2, v4);
                overlap[1] = dihedralAngle(v5, v3, v4, v2);
                normalizeAngles(overlap);
            }
        else if ((v0 == v5) && (v1 == v4)) {
                overlap[0] = dihedralAngle(v0, v1, v2, v3);
                overlap[1] = dihedralAngle(v4, v5, v3, v2);
                normalizeAngles(overlap);
            }
        else if ((v1 == v3) && (v2 == v4)) {
                overlap[0] = dihedralAngle(v1, v2, v0, v5);
                overlap[1] = dihedralAngle(v3, v4, v5, v0);
                normalizeAngles(overlap);
            }
        else if ((v1 == v3) && (v2 == v5)) {
                overlap[0] = dihedralAngle(v1, v2, v0, v4);
                overlap[1] = dihedralAngle(v5, v3, v4, v0);
                normalizeAngles(overlap);
            }
        else  if ((v1 == v4) && (v2 == v5)) {
                overlap[0] = dihedralAngle(v1, v2, v0, v3);
                overlap[1] = dihedralAngle(v4, v5, v3, v0);
                normalizeAngles(overlap);
            }
        else  if ((v1 == v4) && (v2 == v3)) {
                overlap[0] = dihedralAngle(v1, v2, v0, v5);
                overlap[1] = dihedralAngle(v3, v4, v5, v0);
                normalizeAngles(overlap);
            }
        else if ((v1 == v5) && (v2 == v4)) {
                overlap[0] = dihedralAngle(v1, v2, v0, v3);
                overlap[1] = dihedralAngle(v4, v5, v3, v0);
                normalizeAngles(overlap);
            }
        else if ((v1 == v5) && (v2 == v3)) {
                overlap[0] = dihedralAngle(v1, v2, v0, v4);
                overlap[1] = dihedralAngle(v5, v3, v4, v0);
                normalizeAngles(overlap);
            }
        else if ((v2 == v3) && (v0 == v4)) {
                overlap[0] = dihedralAngle(v2, v0, v1, v5);
                overlap[1] = dihedralAngle(v3, v4, v5, v1);
                normalizeAngles(overlap);
            }
        else if ((v2 == v3) && (v0 == v5)) {
                overlap[0] = dihedralAngle(v2, v0, v1, v4);
                overlap[1] = dihedralAngle(v5, v3, v4, v1);
                normalizeAngles(overlap);
            }
        else if ((v2 == v4) && (v0 == v5)) {
                overlap[0] = dihedralAngle(v2, v0, v1, v3);
                overlap[1] = dihedralAngle(v4, v5, v3, v1);
                normalizeAngles(overlap);
            }
        else if ((v2 == v4)&& (v0 == v3)) {
                overlap[0] = dihedralAngle(v2, v0, v1, v5);
                overlap[1] = dihedralAngle(v3, v4, v5, v1);
                normalizeAngles(overlap);
            }
            else if ((v2 == v5) && (v0 == v3)) {
                overlap[0] = dihedralAngle(v2, v0, v1, v4);
                overlap[1] = dihedralAngle(v5, v3, v4, v1);
                normalizeAngles(overlap);
            }
            else if ((v2 == v5) && (v0 == v4)) {
                overlap[0] = dihedralAngle(v2, v0, v1, v3);
                overlap[1] = dihedralAngle(v4, v5, v3, v1);
                normalizeAngles(overlap);
            }
            return overlap;
        }
}
