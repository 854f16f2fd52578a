package contour;

import app.ui2.BoundingBox;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3d;
import app.math.Vector3f;
import app.MainApp;
import app.render.ClipPlane;
import app.ui2.GeometryUtil;
import app.ui2.Segment;
import voronoi.VoronoiDiagram;
import app.ui2.TriangleSlicer;
import java.lang.reflect.Array;
import java.util.Hashtable;
import mesh.split.TriangleSplitter;
import app.render.VertexBatch;
import java.util.Enumeration;
import app.dialog.TinDisplayDialog;
import app.ui2.SampleComparator;
import app.ui2.WorldInfo;
import profile.TinViewObject;
import app.sort.Sorter;
import surface.SurfaceBuilder;
import java.awt.Color;
import java.io.PrintWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

public final class TriangleMesh {
    // Private data members
    private Vector contours = null;

    /**
     * Read only in setTrianglesFiltered, so changing it later affects only the next call that sets
     * triangles.
     */
    private boolean flipBackward = false; // When set, backward triangles get their winding flipped.

	private static boolean	debug	= false;	// enables diagnostic output

	/**
	 * Entry 3t+c is the vertex number of corner c of triangle t and indexes vertices. sortAndGroup
	 * fills it, so corners at equal points carry the same number.
	 */
	private int[]	triangleIndices	= null;		// vertex indices, three per triangle

    /**
     * Sentinel stored in the Hashtable detectTriangles uses to mark visited vertices; only the
     * presence of a key matters, never this value.
     */
    private final Object visitedMark = new Object();

    /**
     * One entry per vertex, 1 when the vertex ends an edge without a neighbouring triangle, 0
     * otherwise; rebuilt by markBoundaryVertices.
     */
    private int[] boundaryFlags = null;

    /**
     * Second output point handed to GeometryUtil.segmentIntersection by walkIntersectionsToCell,
     * kept as a field so the walk allocates nothing per edge test.
     */
    private Point2D.Double scratchPoint = new Point2D.Double();

    private int gridStep = 1;

    /**
     * Per-vertex normals, rebuilt from scratch by both computeNormals and getNormals;
     * computeVertexGradients reads whatever the last of them left here.
     */
    private Vector3f[] vertexNormals;

    /**
     * Per edge slot, the smallest dihedral angle seen across that edge, paired with the triangle
     * in neighbors; allocated only when manifold is false.
     */
    private double[] angleLeft = null;

    /**
     * Per edge slot, the largest dihedral angle seen across that edge, paired with the triangle in
     * altNeighbors; allocated only when manifold is false.
     */
    private double[] angleRight = null;

    /**
     * Per edge slot 3t+c (edge from corner c to the next corner of triangle t): the triangle
     * across that edge, or -1 for an open edge. During sortAndGroup, collectFan and
     * findUnvisitedNeighbor temporarily set visited open edges to -2, and sortAndGroup turns them
     * back into -1 at its end.
     */
    private int[] neighbors = null;

	private int altNeighbors[] = null;//for non-manifolds

    /**
     * Component-wise maximum over all corner normals, filled by getNormals.
     */
    private Point3d maxNormal = new Point3d();

    /**
     * Component-wise minimum over all corner normals, filled by getNormals.
     */
    private Point3d minNormal = new Point3d();

    /**
     * Number of labels the last labelComponents handed out; labels run from 1 to this count.
     */
    private int componentCount = 0;

    /**
     * Length of the corner list as copied in setTrianglesFiltered, counted before degenerate
     * triangles are removed.
     */
    private int cornerCount = 0;

	/**
	 * When set it must hold one entry per triangle; setTrianglesFiltered and cleanTin compact it
	 * together with the triangles so the pairing holds.
	 */
	int[]               regionIds           = null;	// region id per triangle

    /**
     * Boundary chains from sortAndGroup that did not close on their own; they are joined by
     * connectOpenRings before becoming part of clipPolygon.
     */
    Vector openBoundaryLines = new Vector();

    private OwnerRef ownerRef = new OwnerRef(this);

    /**
     * Shared query point for every heightAt overload; its z carries the result back.
     */
    private Point3d heightProbe = new Point3d();

    /**
     * Starts with minimum values far above and maximum values far below any real coordinate, so
     * the first point that is compared extends every side; setTrianglesFiltered replaces it with
     * computeBounds once at least three corners remain.
     */
    private BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);

    /**
     * Cache of one normal per index entry, built by getNormals; setTrianglesFiltered sets it back
     * to null so the next getNormals rebuilds it.
     */
    private Vector3f[] cornerNormals = null;

	private boolean edgeFlags[];//per edge: flips the parity when crossing to the neighbor

	private boolean altEdgeFlags[];//per edge: flips the parity when crossing to the alternate neighbor

    /**
     * Per triangle, the side (front or back) propagateParity assigned; allocated by flagRegion and
     * replaceable through setFrontFlags.
     */
    private boolean[] frontFlags = null;

	private boolean recordLastIndex = false;//when set, interpolateHeight() records the found triangle in lastIndex

    /**
     * Chooses in computeNeighbors between plain neighbour assignment (true) and tracking the
     * lowest and highest angle per edge (false).
     */
    private boolean manifold = true;

    /**
     * Triangle index found by the latest interpolateHeight call while recordLastIndex is set.
     */
    private int lastIndex = 0;

    /**
     * Boundary rings built by sortAndGroup: closed fans of open edges plus the chains
     * connectOpenRings made from the open ones.
     */
    private Vector clipPolygon = null;

    /**
     * Polygon set over copies of the clipPolygon rings; splitByRegion, splitSegments,
     * searchTriangles and rebuildTin test points against it.
     */
    public PolygonSet clipArea = null;

    /**
     * Positions 0..n-1 of the corner list, sorted by NodeComparator so corners at equal points sit
     * next to each other; findAdjacent and findUnvisitedNeighbor read the run of one vertex
     * through groupStarts.
     */
    private Integer[] coordinateIds = null;

    private Point3d[] vertices = null; // Unique vertices after merging equal points.

    /**
     * For vertex v, the first position in coordinateIds holding a corner of v; the run ends at
     * groupStarts[v + 1], or at coordinateIds.length for the last vertex.
     */
    private int[] groupStarts = null;

    /**
     * One int per triangle, reused as component label, region label, visit stamp or "crossed" mark
     * depending on the caller; clearFlags zeroes it.
     */
    int[] componentLabels = null;

    /**
     * Three corner points per triangle. After computeGroups each entry is the shared Point3d from
     * vertices, so editing one corner's coordinates moves that point in every triangle using it.
     */
    private Point3d baseTriangles[];

    /**
     * Result kept by buildPolygonsAndStore when it is called with store set.
     */
    public Vector cachedPolygons = new Vector();

    private String label = "";

    private int[] faceIndex = null;

    /**
     * Optional value per triangle, written as VAL lines by writeGocadTSurf.
     */
    double[] triangleValues = null;

	/**
	 * TriangleSlicer objects built by detectTriangles for triangles whose open edges carry other
	 * vertices; cleanTin consumes the list and sets it back to null.
	 */
	Vector breakLines = null;

    /**
     * First output point handed to GeometryUtil.segmentIntersection by walkIntersectionsToCell.
     */
    private Point2D.Double anchor = new Point2D.Double();

    /**
     * Cuts the triangle soup with vertical walls raised along the polyline and joins the
     * resulting pieces into chains of (x, y, z, distance along the polyline) points.
     */
    public static Vector sectionAlongPolyline(Point3d[] triangles, Vector polyline, BoundingBox box) {
        // A single point gives no leg and so no wall; null here differs from the empty Vector
        // returned when the wall meets nothing.
        if (polyline.size() < 2)
            return null;
        // The legs of the wall follow the point order GeometryUtil.orderPoints returns, not
        // necessarily the caller's order.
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
        // Planar length of the legs already processed; adding it to each hit's distance makes w
        // run from the start of the whole polyline.
        double total = 0.0D;

        for (int i = 0; i < clipped.size() - 1; i++) {
            Point2D.Double from = (Point2D.Double)clipped.get(i);
            Point2D.Double to = (Point2D.Double)clipped.get(i + 1);
            // Single-slot output for intersectTriangles, reused for every test.
            boolean[] hitFlag = new boolean[1];
            vA[0] = from.x;
            vA[1] = from.y;
            // The wall reaches 100 units above maxZ and below minZ so every triangle inside the
            // box lies within its height.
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
            // Steps over the soup three points at a time; the array length is taken to be a
            // multiple of three.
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
                // The wall quad is tested as two triangles; this first one is (vA, vB, vC).
                if (GeometryUtil.intersectTriangles(vA, vB, vC, t0, t1, t2, hitFlag, hitA, hitB)) {
                    // Distances are planar, measured from the leg start; each piece is stored with
                    // its nearer end first. Example: leg from (0,0), hits at (3,4) and (0,1) give
                    // 5 and 1, so the second hit becomes x1 with w = 1 + total.
                    double dist1 = Math.sqrt((from.x - hitA[0]) * (from.x - hitA[0]) + (from.y - hitA[1]) * (from.y - hitA[1]));
                    double dist2 = Math.sqrt((from.x - hitB[0]) * (from.x - hitB[0]) + (from.y - hitB[1]) * (from.y - hitB[1]));
                    if (dist1 < dist2) {
                        pieces.add(new Segment(hitA[0], hitA[1], hitA[2], dist1 + total, hitB[0], hitB[1], hitB[2], dist2 + total));
                    } else {
                        pieces.add(new Segment(hitB[0], hitB[1], hitB[2], dist2 + total, hitA[0], hitA[1], hitA[2], dist1 + total));
                    }
                }
                // Second half of the quad, (vC, vD, vA); a triangle straddling the diagonal vA-vC
                // can yield one piece from each half.
                if (GeometryUtil.intersectTriangles(vC, vD, vA, t0, t1, t2, hitFlag, hitA, hitB)) {
                    double dist1 = Math.sqrt((from.x - hitA[0]) * (from.x - hitA[0]) + (from.y - hitA[1]) * (from.y - hitA[1]));
                    double dist2 = Math.sqrt((from.x - hitB[0]) * (from.x - hitB[0]) + (from.y - hitB[1]) * (from.y - hitB[1]));
                    if (dist1 < dist2) {
                        pieces.add(new Segment(hitA[0], hitA[1], hitA[2], dist1 + total, hitB[0], hitB[1], hitB[2], dist2 + total));
                    } else {
                        pieces.add(new Segment(hitB[0], hitB[1], hitB[2], dist2 + total, hitA[0], hitA[1], hitA[2], dist1 + total));
                    }
                }
            }
            // Example: legs of length 3 and 4 give total 3 while the second leg is processed, so
            // its hits get w between 3 and 7.
            total += Math.sqrt((from.x - to.x) * (from.x - to.x) + (from.y - to.y) * (from.y - to.y));
        }
        // drop duplicate pieces
        for (int i = 0; i < pieces.size() - 1; i++) {
            // Duplicate test compares x, y and z of both ends within 1e-6, in the same orientation
            // only; w is not compared.
            Segment seg = (Segment)pieces.get(i);
            for (int k = i + 1; k < pieces.size(); k++) {
                Segment seg2 = (Segment)pieces.get(k);
                if (Math.abs(seg.x1 - seg2.x1) < 1.0E-6D && Math.abs(seg.y1 - seg2.y1) < 1.0E-6D && Math.abs(seg.z1 - seg2.z1) < 1.0E-6D && Math.abs(seg.x2 - seg2.x2) < 1.0E-6D && Math.abs(seg.y2 - seg2.y2) < 1.0E-6D && Math.abs(seg.z2 - seg2.z2) < 1.0E-6D) {
                    // Stepping k back re-examines the element that moved into slot k after the
                    // removal.
                    pieces.removeElementAt(k);
                    k--;
                }
            }
        }

        // startKey and endKey track the two open ends of the chain being grown, including w.
        Point3d2i startKey = new Point3d2i();
        Point3d2i endKey = new Point3d2i();
        Vector result = new Vector();

        // grow each chain at both ends until no remaining piece connects
        while (pieces.size() > 0) {
            Vector chain = new Vector();
            // Each chain is seeded with the first remaining piece, which is then removed.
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
            // A full scan that adds nothing ends the chain; every match breaks out so the next
            // scan starts from index 0 with the new ends.
            while (changed != 0) {
                changed = 0;
                for (int k = 0; k < pieces.size(); k++) {
                    // A piece whose start equals the chain start (x, y, z and w within 1e-6) is
                    // prepended by its other end; the next three tests cover the remaining end
                    // pairings.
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
            // The seed alone already gives two points, so every chain reaches result.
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
        // Works on copies so the caller's points are untouched; everything is shifted so pivot
        // becomes the origin.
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
        // n1 is the normal of the plane (pivot, first, second) and n2 of (pivot, first, third),
        // both through the shared edge pivot-first.
        Vector3d n1 = NormalCalculator.crossProduct(origin, p1, p2);
        Vector3d n2 = NormalCalculator.crossProduct(origin, p1, p3);
        // The cosine is clamped to [-1, 1] because rounding can push it slightly past 1, where
        // Math.acos would give NaN.
        double cosine = n1.dot(n2);
        if (cosine > 1.0D)
            cosine = 1.0D;
        if (cosine < -1.0D)
            cosine = -1.0D;
        // acos yields only 0..180 degrees; the sign test below extends that to 0..360.
        double angle = Math.toDegrees(Math.acos(cosine));
        // With the origin at zero this is just the edge direction pivot-first, made unit length.
        Vector3d axis = new Vector3d(p1.x - origin.x, p1.y - origin.y, p1.z - origin.z);
        axis.normalize();
        Vector3d perp = new Vector3d();
        // perp is perpendicular to both the edge and n2; the sign of n1 on it tells on which side
        // of the second plane the first one turns.
        perp.cross(axis, n2);
        double sine = n1.dot(perp);
        if (sine > 1.0D)
            sine = 1.0D;
        if (sine < -1.0D)
            sine = -1.0D;
        // Example: acos gives 90 and sine is negative, so the result is 270. An angle of exactly 0
        // stays 0 whatever the sign.
        if (angle != 0.0D && sine < 0.0D)
            angle = 360.0D - angle;
        return angle;
    }

    /**
     * Intersects the triangle soup with the horizontal plane at the given height and
     * returns the contour lines as chains of points; null if the height is outside the box.
     */
    public static Vector sliceAtHeight(Point3d[] triangles, double height, BoundingBox box) {
        // Heights equal to minZ or maxZ are still sliced; only heights strictly outside the box
        // give null.
        if (height > box.maxZ || height < box.minZ)
            return null;
        boolean[] hitFlag = new boolean[1];
        Vector segments = new Vector();
        // The cutting triangle reaches eight box widths past each side. Example: x from 0 to 10
        // gives spanX 80, base corners at x = -80 and 90 and the apex over x = 5, so every
        // triangle of the box lies inside it.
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
            // intersectTriangles returns the cut as two points; only x and y are kept because z
            // equals height.
            if (GeometryUtil.intersectTriangles(p0, p1, p2, t0, t1, t2, hitFlag, hit1, hit2))
                segments.add(new Line2D.Double(hit1[0], hit1[1], hit2[0], hit2[1]));
        }
        // head and tail are the two open ends of the chain being grown.
        Point2D.Double head = new Point2D.Double();
        Point2D.Double tail = new Point2D.Double();
        Vector contours = new Vector();
        // Removes copies of a segment, equal in either direction within 1e-6; after one removal
        // the inner loop stops, so each pass drops at most one copy per segment.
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

        // Chains are grown from both ends by matching x and y within 1e-6; the same end pairing as
        // in sectionAlongPolyline applies.
        while (segments.size() > 0) {
            Vector chain = new Vector();
            head.x = ((Line2D.Double)segments.get(0)).x1;
            head.y = ((Line2D.Double)segments.get(0)).y1;
            tail.x = ((Line2D.Double)segments.get(0)).x2;
            tail.y = ((Line2D.Double)segments.get(0)).y2;
            chain.add(new Point3d(head.x, head.y, height));
            chain.add(new Point3d(tail.x, tail.y, height));
            segments.removeElementAt(0);
            // Each match breaks the scan so it restarts from index 0 with the moved end.
            int changed = 1;
            while (changed != 0) {
                changed = 0;
                for (int k = 0; k < segments.size(); k++) {
                    // A segment starting at head extends the chain at its front by the segment's
                    // other end.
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
            // continue only skips the "open" message when a chain's ends coincide; the chain was
            // added already.
            if (chain.size() > 1) {
                contours.add(chain);
                if (debug) {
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

    /**
     * Slices a triangle list with the horizontal plane at the given height and joins the
     * resulting segments into contours.
     *
     * @param triangles triangle vertices, three per triangle
     * @param z height at which to slice
     * @param mbb the bounding box of the mesh
     * @return a Vector of contours, each a Vector of points, or null if the height is outside the bounds
     */
    public static Vector sliceAtLevel(Point3d triangles[], double z, BoundingBox mbb) {
        // Scratch arrays for the cutting triangle (origin1-3), the current mesh triangle (u, v, w)
        // and the intersection output.
        double origin1[] = new double[3];
        double origin2[] = new double[3];
        double origin3[] = new double[3];
        double u[] = new double[3];
        double v[] = new double[3];
        double w[] = new double[3];
        boolean coplanar[] = new boolean[1];
        double isectpt1[] = new double[3];
        double isectpt2[] = new double[3];

        // Unlike sliceAtHeight, this version removes no duplicate segments before joining, so a
        // cut that runs exactly along a shared edge can be joined twice.
        if (z > mbb.maxZ ||
            z < mbb.minZ) {
            return null;
        }

        Vector segments = new Vector();

        // The cutting triangle extends eight box widths and depths past each side, as in
        // sliceAtHeight.
        double width = mbb.maxX - mbb.minX;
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

        // Triangles are read three points at a time; a trailing partial triangle would fail with
        // an index error.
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

            // The z of each cut point is dropped here and restored as z when the contour points
            // are built.
            if (GeometryUtil.intersectTriangles(origin1, origin2, origin3, u, v, w, coplanar, isectpt1, isectpt2)) {
                segments.add(new Line2D.Double(isectpt1[0], isectpt1[1], isectpt2[0], isectpt2[1]));
            }
        }
        // p1 and p2 are the two open ends of the contour being grown.
        Point2D.Double p1 = new Point2D.Double();
        Point2D.Double p2 = new Point2D.Double();
        Vector contours = new Vector();
        Vector subSegments;
        boolean found = true;

        // join segments sharing end points into contours
        while (segments.size() > 0) {
            subSegments = new Vector();
            p1.x = ((Line2D.Double)segments.get(0)).x1;
            p1.y = ((Line2D.Double)segments.get(0)).y1;
            p2.x = ((Line2D.Double)segments.get(0)).x2;
            p2.y = ((Line2D.Double)segments.get(0)).y2;
            subSegments.add(new Point3d(p1.x, p1.y, z));
            subSegments.add(new Point3d(p2.x, p2.y, z));
            segments.removeElementAt(0);

            found = true;
            // Each found segment breaks the for loop, so the scan restarts at index 0; the loop
            // ends after a scan with no match.
            while (found) {
                found = false;
                for (int i = 0; i < segments.size(); i++) {
                    // The else-if chain applies only the first matching end pairing for a segment
                    // per scan.
                    if (Math.abs(p1.x - ((Line2D.Double) segments.get(i)).x1) < 0.000001 &&
                        Math.abs(p1.y - ((Line2D.Double) segments.get(i)).y1) < 0.000001) {
                            found = true;
                            subSegments.insertElementAt(new Point3d(((Line2D.Double) segments.get(i)).x2,
                                                                    ((Line2D.Double) segments.get(i)).y2,
                                                                    z), 0);
                            p1.x = ((Line2D.Double) segments.get(i)).x2;
                            p1.y = ((Line2D.Double) segments.get(i)).y2;
                            segments.removeElementAt(i);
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
            // The seed alone gives two points, so every joined contour is kept.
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
    public static void sliceWithPlane(Point3d triangles[], ClipPlane clipPlane, Vector segs) {
        // tri0-tri2 are shifted copies of the current triangle; cp and cp1 receive the two edge
        // crossings.
        Point3d tri0 = new Point3d();
        Point3d tri1 = new Point3d();
        Point3d tri2 = new Point3d();
        Point3d cp = new Point3d();
        Point3d cp1 = new Point3d();

        for (int i = 0, nTris = triangles.length; i < nTris; i+=3) {

            // The mesh is shifted by the application offset before the distance test, so the plane
            // is given in offset coordinates and so are the resulting Segments.
            tri0.x =  (triangles[i].x - MainApp.offsetX);
            tri0.y =  (triangles[i].y - MainApp.offsetY);
            tri0.z =  (triangles[i].z - MainApp.offsetZ);

            tri1.x =  (triangles[i + 1].x - MainApp.offsetX);
            tri1.y =  (triangles[i + 1].y - MainApp.offsetY);
            tri1.z =  (triangles[i + 1].z - MainApp.offsetZ);

            tri2.x =  (triangles[i + 2].x - MainApp.offsetX);
            tri2.y =  (triangles[i + 2].y - MainApp.offsetY);
            tri2.z =  (triangles[i + 2].z - MainApp.offsetZ);

            // signum gives -1, 0 or 1; a vertex lying on the plane has sign 0 and thus counts as a
            // side of its own. Example: signs (1, -1, -1) take the first branch and cut edges 0-1
            // and 0-2.
            double sign0 = Math.signum(clipPlane.getDist(tri0));
            double sign1 = Math.signum(clipPlane.getDist(tri1));
            double sign2 = Math.signum(clipPlane.getDist(tri2));

            // tri0 alone on one side of the plane
            if (sign0 != sign1 &&
                sign0 != sign2) {
                clipPlane.intersectEdge(tri0, tri1, cp);
                clipPlane.intersectEdge(tri0, tri2, cp1);
            }
            else if (sign0 != sign1 &&
                sign1 != sign2) {
                // tri1 alone on one side: the crossings lie on edges 0-1 and 1-2.
                clipPlane.intersectEdge(tri0, tri1, cp);
                clipPlane.intersectEdge(tri1, tri2, cp1);
            }
            else if (sign0 != sign2 &&
                sign1 != sign2) {
                // tri2 alone on one side: the crossings lie on edges 0-2 and 1-2.
                clipPlane.intersectEdge(tri0, tri2, cp);
                clipPlane.intersectEdge(tri1, tri2, cp1);
            }
            else {
                // All three signs are equal, so the plane does not cross this triangle.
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
        // Scratch arrays as in sliceAtLevel; here the cutting triangle lies in an arbitrary plane
        // instead of a horizontal one.
        double origin1[] = new double[3];
        double origin2[] = new double[3];
        double origin3[] = new double[3];
        double u[] = new double[3];
        double v[] = new double[3];
        double w[] = new double[3];
        boolean coplanar[] = new boolean[1];
        double isectpt1[] = new double[3];
        double isectpt2[] = new double[3];

        // Margins are four box sizes; using the larger one in both directions keeps the cutting
        // triangle wide whatever the box's aspect.
        double width = (mbb.maxX - mbb.minX) * 4.0;
        double depth = (mbb.maxY - mbb.minY) * 4.0;
        double centerX = (mbb.maxX + mbb.minX) / 2.0;

        // Example: a 10 by 40 box gives width 40 and depth 160, so maxDim is 160 on every side.
        double maxDim = width;
        if (maxDim < depth) {
            maxDim = depth;
        }

        origin1[0] = (mbb.minX - maxDim);
        origin1[1] = (mbb.minY - maxDim);
        // interpolateZ evaluates the plane through p1, p2 and p3 at this corner, so all three
        // corners of the cutting triangle lie in that plane.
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

            // Segments keep full 3D coordinates because the plane need not be horizontal.
            if (GeometryUtil.intersectTriangles(origin1, origin2, origin3, u, v, w, coplanar, isectpt1, isectpt2)) {
                segs.add(new Segment(isectpt1[0], isectpt1[1], isectpt1[2],
                                     isectpt2[0], isectpt2[1], isectpt2[2]));
            }
        }

        // One tolerance serves duplicate removal and end matching below.
        double tolerance = 0.001;

        // Drops segments equal to an earlier one in x and y, in either direction; z is not
        // compared there.
        removeDuplicateEdges(segs, tolerance);

        // build continuous contours from the disjoint segments
        Point3d a1 = new Point3d();
        Point3d a2 = new Point3d();
        Vector contours = new Vector();
        Vector subSegments;
        boolean found = true;

        // Same end-matching join as sliceAtLevel, but in 3D with the 0.001 tolerance.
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
                // Each match breaks so the scan restarts at 0 with the updated end; the else-if
                // chain takes the first pairing that fits.
                for (int i = 0; i < segs.size(); i++) {
                    // The chain's first end matches this segment's start, so its far end is
                    // prepended and becomes the new first end.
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
            // The seed gives two points, so every chain reaches this test.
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
            // Debug output of the end points of the first two or three contours.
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

    public static double[] dihedralAngles(Point3d v0, Point3d v1, Point3d v2, Point3d v3, Point3d v4, Point3d v5) {
        // Finds the edge both triangles share (same vertex objects) and measures each
        // triangle against the other triangle's opposite vertex.
        double[] overlap = new double[2];
        // The branches compare Point3d identities, not coordinates, so both triangles must use the
        // same objects on the shared edge, as sortAndGroup arranges by merging equal points. Each
        // branch puts the shared edge first as pivot and first point, the triangle's own third
        // vertex next and the other triangle's third vertex last; if no branch matches, both
        // angles stay 0.
        if ((v0 == v3) && (v1 == v4)) {
                // Example: v0 == v3 and v1 == v4, so the edge is v0-v1 and the opposite vertices
                // are v2 and v5.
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
            // Returns the pair after normalizeAngles, or two zeros when the triangles share no
            // edge.
            return overlap;
        }

  /**
   * The path lies on the contour where the vertical plane through p1 and p2 cuts the mesh; among
   * the contours that contain both points the shortest stretch between them wins.
   */
  public static double findShortestPath(Point3d p1, Point3d p2, BoundingBox boundingBox, Point3d contour[], Vector result) {
    // connects two points along the contours of the terrain model, returns the path length or -1
    final Vector v;
    // Sentinel length; any real path is shorter, and a value still above 1e32 at the end means
    // nothing was found.
    double minLength = 1e33;
    // Diagonal of the box in plan view, used as a distance that reaches past the whole box.
    double maxDim = Math.sqrt((boundingBox.minX - boundingBox.maxX) * (boundingBox.minX - boundingBox.maxX) + (boundingBox.minY - boundingBox.maxY)
        * (boundingBox.minY - boundingBox.maxY));
    // Planar distance only; points closer than 1e-6 in plan give -1.
    double dist = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p1.y - p2.y) * (p1.y - p2.y));
    if (dist > 1.000000e-06) {
      Vector bestVector = null;
      // pp is the point GeometryUtil.offsetPoint returns for the line p2-p1 and maxDim; with p2
      // and p1 it fixes the cutting plane handed to buildContours.
      Point2D.Double pp = GeometryUtil.offsetPoint(new Line2D.Double(p2.x, p2.y, p1.x, p1.y), maxDim, false);
      // make line long enough to guarantee intersections with diagram
      v = buildContours(contour, new Point3d(pp.x, pp.y, p2.z), p2, p1, boundingBox);
      Line2D.Double l = new Line2D.Double();
      // No contours leaves v empty and the loops below do nothing, so the method ends with -1.
      if (v.size() == 0) {
        System.out.println("No contours over plane ");
      }
      // Closed contours cannot be walked from p1 to p2 along one direction, so they are replaced
      // by the open pieces splitRing returns. splitRing rebuilds the contours itself and splits
      // the first closed ring it finds.
      for (int i1 = 0; i1 < v.size(); i1++) {
        Vector v1 = (Vector) v.get(i1);
        Point3d temp5 = (Point3d) v1.get(0);
        Point3d temp6 = (Point3d) v1.get(v1.size() - 1);
        // A contour is closed when its first and last points agree within 1e-5 in plan.
        if (Math.abs(temp5.x - temp6.x) < .000009999999999999999
            && Math.abs(temp5.y - temp6.y) < .000009999999999999999) {
          Vector temp7 = splitRing(p1, p2, boundingBox, contour);
          if (temp7.size() > 0) {
            // Removing shifts the next contour into slot i1, and the i1-- lets the loop visit it;
            // the replacement piece goes to the end and is visited later.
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
      // For each contour, find the segment holding p1 (s1) and the one holding p2 (s2); the scan
      // stops once both are known.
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
          boolean bp1 = GeometryUtil.isOnSegment(l, p1.x, p1.y);
          if (bp1) {
            s1 = j;
          }
          boolean bp2 = GeometryUtil.isOnSegment(l, p2.x, p2.y);
          if (bp2) {
            s2 = j;
          }
          if (s1 != -1 && s2 != -1) {
            break;
          }
        }
        // Only in debug mode does a contour holding neither point end the whole search with -1;
        // otherwise such a contour is skipped by the next test.
        if (debug && s1 == -1 && s2 == -1) {
          System.out.println("xxxxxxxxxxxxx No line on TIN calculated xxxxxxxxxxxxx" + s1 + "  " + s2 + " " + p1 + "  " + p2);
          return -1;
        }
        Vector temp5 = new Vector();
        // Contours that hold only one of the two points yield no path.
        if (v1 != null && s1 != -1 && s2 != -1) {
          // Example: s1 = 2 and s2 = 5 give p1, points 3, 4 and 5 of the contour, then p2.
          if (s1 < s2) {
            temp5.add(p1);
            for (int j = s1 + 1; j <= s2; j++) {
              temp5.add(v1.get(j));
            }
            temp5.add(p2);
          }
          // With p2 earlier on the contour the path is built from p2; it is turned round below so
          // the result starts at p1.
          if (s1 > s2) {
            temp5.add(p2);
            for (int j = s2 + 1; j <= s1; j++) {
              temp5.add(v1.get(j));
            }
            temp5.add(p1);
          }
          // Both points on one segment: the straight line between them.
          if (s1 == s2) {
            temp5.add(p1);
            temp5.add(p2);
          }
          // The shortest candidate over all contours is kept.
          double len = GeometryUtil.polylineLength(temp5);
          if (len < minLength) {
            minLength = len;
            bestVector = temp5;
          }
        }
      }
      // At least one candidate was found; the result Vector is cleared and refilled in place.
      if (minLength < 1.000000e+32) {
        result.removeAllElements();
        if (bestVector != null) {
          for (int i = 0; i < bestVector.size(); i++) {
            result.add(bestVector.get(i));
          }
        }
        // A path built from p2 starts away from p1 in x and is reversed so every result runs from
        // p1 to p2.
        if (Math.abs(((Point3d) result.get(0)).x - p1.x) > 1.000000e-06) {
          GeometryUtil.reversePoints(result);
        }
        return minLength;
      }
    }
    return -1.0;
  }

  /**
   * Makes two angles equal when they differ by less than 0.2 degrees, including across the 0/360
   * seam. Example: 0.1 and 359.9 both become 0.1; 10.05 and 10.15 both become 10.05.
   */
  private static void normalizeAngles(double angles[]) {
    if (Math.abs(angles[0] - angles[1]) < .2) {
      angles[1] = angles[0];
    }
    // Near-zero first angle and near-360 second angle are the same orientation seen across the
    // seam.
    if (angles[0] > 0 && angles[0] < .2 && angles[1] > 359.8) {
      angles[1] = angles[0];
    }
    if (angles[1] > 0 && angles[1] < .2 && angles[0] > 359.8) {
      angles[1] = angles[0];
    }
  }

  /**
   * Example: points A, B, C, A, D with tol 0.001 give A, B, C, A; a contour that never returns to
   * its first point comes back whole.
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
      // Only x and y are compared; z may differ.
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
    // Without a boundary, or with one that has no contours, the very same array comes back
    // unchanged.
    Object object = null;
    if (boundary != null) {
      object = boundary.getContours();
    }
    // getContours is read once to decide whether any clipping happens.
    if (object != null && ((Vector) object).size() > 0) {
      int j = 0;
      int size = triangles.length;
      int total = 0;
      Point2D.Double p = new Point2D.Double();
      // A triangle's centroid decides for the whole triangle, so triangles crossing the boundary
      // are kept or dropped as a whole. Example: corners (0,0), (3,0), (0,3) give centroid (1,1).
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
      // total counts kept triangles, so the new array has exactly three slots per kept triangle.
      Point3d[] newTriangles = new Point3d[total * 3];
      // compact the retained triangles into the new array
      j = 0;
      // A null first corner marks a dropped triangle; the caller's array keeps these nulls.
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

  /**
   * Edges equal in x and y within tol are duplicates, in the same or in reversed direction; the
   * first occurrence stays.
   */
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
    for (int i = 0; i < p.size() - 1; i++) {
      Segment ref = (Segment) p.get(i);
      for (int j = i + 1; j < p.size(); j++) {
        Segment seg = (Segment) p.get(j);
        // z is not compared, so two edges with the same plan view but different heights count as
        // duplicates.
        if (Math.abs(ref.x1 - seg.x1) < tol && Math.abs(ref.y1 - seg.y1) < tol && Math.abs(ref.x2 - seg.x2) < tol
            && Math.abs(ref.y2 - seg.y2) < tol) {
          p.removeElementAt(j);// remove duplicate
          // Stepping j back re-checks the element that moved into slot j.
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

  /**
   * Result holds up to two open pieces, each running from p1 to p2 along a different side of the
   * ring; empty when no ring holding both points is found.
   */
  public static Vector splitRing(Point3d p1, Point3d p2, BoundingBox boundingBox, Point3d contour[]) {
    // finds and returns two rings that split a given ring by an imaginery line across it
    // assumes that the start and end points of the rings coincide and that the line crosses the ring
    final Vector contours;
    Vector result = new Vector();
    // Same plane construction as in findShortestPath: the plan diagonal of the box extends the
    // line far past the mesh.
    double maxDim = Math.sqrt((boundingBox.minX - boundingBox.maxX) * (boundingBox.minX - boundingBox.maxX) + (boundingBox.minY - boundingBox.maxY)
        * (boundingBox.minY - boundingBox.maxY));
    double dist = Math.sqrt((p2.x - p1.x) * (p2.x - p1.x) + (p1.y - p2.y) * (p1.y - p2.y));
    // Points closer than 1e-6 in plan define no plane; the empty result comes back.
    if (dist > 1.000000e-06) {
      Point2D.Double pp = GeometryUtil.offsetPoint(new Line2D.Double(p2.x, p2.y, p1.x, p1.y), maxDim, false);
      // make line long enough to guarantee intersections with diagram
      contours = buildContours(contour, new Point3d(pp.x, pp.y, p2.z), p2, p1, boundingBox);
      Line2D.Double l = new Line2D.Double();
      if (contours.size() == 0) {
        System.out.println("No contours over plane ");
        return result;
      }
      Vector ring, ringa, ringb;
      for (int i = 0; i < contours.size(); i++) {
        // Each contour is cut at the first point where it returns to its start within 0.001, so
        // trailing points past the closure are ignored.
        ring = collectUntilClosed((Vector) contours.get(i), .001);
        Point3d temp5 = (Point3d) ring.get(0);
        Point3d temb5 = (Point3d) ring.get(ring.size() - 1);
        // Only rings whose ends meet are split; others are reported and skipped.
        if (Math.abs(temp5.x - temb5.x) < .001 && Math.abs(temp5.y - temb5.y) < .001) {
          Point3d pa, pb;
          int s1 = -1, s2 = -1;
          // Finds the ring segment holding p1 (s1) and the one holding p2 (s2).
          for (int j = 0; j < ring.size() - 1; j++) {
            pa = (Point3d) ring.get(j);
            pb = (Point3d) ring.get(j + 1);
            l.x1 = pa.x;
            l.y1 = pa.y;
            l.x2 = pb.x;
            l.y2 = pb.y;
            boolean bp1 = GeometryUtil.isOnSegment(l, p1.x, p1.y);
            if (bp1) {
              s1 = j;
            }
            boolean bp2 = GeometryUtil.isOnSegment(l, p2.x, p2.y);
            if (bp2) {
              s2 = j;
            }
            if (s1 != -1 && s2 != -1) {
              break;
            }
          }
          // Both points must lie on this ring; otherwise the message is printed and the next
          // contour is tried.
          if (s1 != -1 && s2 != -1) {
            ringa = new Vector();
            ringb = new Vector();
            // Ring points 0 and last coincide, so both pieces skip index 0 when they wrap.
            // Example: a ring r0..r5 with r5 == r0, s1 = 1, s2 = 3 gives ringa p1, r2, r3, p2 and
            // ringb p2, r4, r5, r1, p1.
            if (s1 <= s2) {
              ringa.add(p1);
              for (int j = s1 + 1; j <= s2; j++) {
                ringa.add(ring.get(j));
              }
              ringa.add(p2);
              // ringb goes round the other way from p2 back to p1; reversing it afterwards makes
              // it run from p1 to p2 like ringa.
              ringb.add(p2);
              for (int j = s2 + 1; j < ring.size(); j++) {
                ringb.add(ring.get(j));
              }
              for (int j = 1; j <= s1; j++) {
                ringb.add(ring.get(j));
              }
              ringb.add(p1);
              // Example continued: ringb becomes p1, r1, r5, r4, p2.
              GeometryUtil.reversePoints(ringb);
            }
            else {
              // Mirror case with p2 before p1 on the ring: ringa is built from p2 and reversed,
              // ringb from p1 runs forward to p2.
              ringa.add(p2);
              for (int j = s2 + 1; j <= s1; j++) {
                ringa.add(ring.get(j));
              }
              ringa.add(p1);
              GeometryUtil.reversePoints(ringa);
              // ringb wraps from s1 past the end and on to s2.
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
            // A piece whose ends coincide in plan would not connect p1 and p2 and is not kept.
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
            // The first ring holding both points ends the search.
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
   * Solves z = a*x + b*y + c for the plane through the three points in coordinates shifted by (p,
   * q), so c is the height at (p, q). Example: (0,0,0), (1,0,1), (0,1,2) give a = 1 and b = 2; at
   * (p, q) = (1, 1) the shifted x1, y1 are -1, -1 and c = 0 + 1 + 2 = 3.
   */
  public static double interpolateZ(Point3d pa, Point3d pb, Point3d pc, double p, double q) {
    double x1, y1, z1, x2, y2, z2, x3, y3, z3, d1, d2, a, b, c;
    // Shifting puts the query point at the origin, which turns the constant term into the answer.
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
    // b is taken from the point pair with the larger y difference so the division uses the larger
    // divisor.
    if (Math.abs(y1 - y2) > Math.abs(y2 - y3)) {
      b = (z1 - z2 - a * (x1 - x2)) / (y1 - y2);
    }
    else {
      b = (z2 - z3 - a * (x2 - x3)) / (y2 - y3);
    }
    // a and b do not depend on the shift; only c does.
    c = z1 - (a * x1) - (b * y1);// nb the constant is the z value at (p, q)
    return c;
  }

  /**
   * Fills plane with a, b and c of z = a*(x - pa.x) + b*(y - pa.y) + c, so c equals pa.z. Example:
   * (0,0,0), (1,0,1), (0,1,2) give 1, 2 and 0; interpolateGrid evaluates the plane with offsets
   * from pa.
   */
  public static void planeCoefficients(Point3d pa, Point3d pb, Point3d pc, double plane[]) {
    double x1, y1, z1, x2, y2, z2, x3, y3, z3, d1, d2, a, b, c;
    // pa becomes the origin, so x1 and y1 are 0.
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
    // With y1 fixed at 0 this tests whether pb differs from pa in y.
    if ((y1 - y2) != 0) {
      b = (z1 - z2 - a * (x1 - x2)) / (y1 - y2);
    }
    else {
      b = (z2 - z3 - a * (x2 - x3)) / (y2 - y3);
    }
    c = z1 - (a * x1) - (b * y1);// nb the constant is the z value at pa
    // These three values are read by interpolateGrid as plane[0..2].
    plane[0] = a;
    plane[1] = b;
    plane[2] = c;
  }

  // build triangles from a set of polygons, keeping those inside the clip boundary
  public static Point3d[] buildTriangles(Vector polygons, PolygonSet clipBoundary) {
    // A minimum angle of 0 is passed to the Delaunay builder; the resulting triangles are then
    // kept by centroid inside clipBoundary.
    VoronoiDiagram voronoi = new VoronoiDiagram();
    voronoi.setMinAngle(0.f);
    voronoi.buildDiagram(polygons);
    return filterTriangles(voronoi.getTriangles(), clipBoundary, true);
  }

  /**
   * Sets pd.z to the height of the plane through pa, pb and pc at pd's x and y; pa, pb and pc are
   * not changed.
   */
  public static void interpolateVertexZ(Point3d pa, Point3d pb, Point3d pc, Point3d pd) {
    double x1, y1, z1, x2, y2, z2, x3, y3, z3, d1, d2, a, b, c;
    // A query point equal in plan to a corner copies that corner's z without solving.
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
    // Same solver as interpolateZ, shifted so pd is the origin and c is its height.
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

  /**
   * Triangulates the vertices of the mesh anew (Delaunay) and keeps the triangles inside the
   * outline; they replace the triangles getTriangleVertices returns.
   */
  public void retriangulate(PolygonSet outline) {
    // The diagram is built from the merged vertices, so the new triangulation has no duplicate
    // points.
    voronoi.VoronoiDiagram diagram = new voronoi.VoronoiDiagram();
    diagram.buildDiagram(new Vector(java.util.Arrays.asList(vertices)));
    TriangleMesh all = new TriangleMesh(diagram.getTriangles(), label);
    // Only baseTriangles is assigned; triangleIndices, neighbors and vertices keep describing the
    // previous triangulation. With an outline, the first array clipToPolygon returns holds the
    // inside triangles.
    baseTriangles = outline == null ? all.getTriangleVertices() : (Point3d[]) all.clipToPolygon(outline, false).get(0);
  }

  /**
   * Smooths the heights of the vertices inside the given polygons: each becomes the mean height
   * of its neighbours, pass after pass, until no height changes by more than tolerance (at most
   * 100 passes). With keepBorder the vertices on the border of the mesh keep their heights.
   */
  public void smooth(Vector polygons, double tolerance, boolean keepBorder) {
    if (polygons == null || polygons.size() == 0)
      return;
    // Only vertices whose point lies inside these polygons are moved.
    PolygonSet area = new PolygonSet(polygons);
    Point3d[] t = getTriangleVertices();
    // Keys are "x y" strings, so corners at the same plan position are one vertex here even where
    // their heights differ; the list holds every corner Point3d at that key.
    java.util.HashMap<String, java.util.List<Point3d>> same = new java.util.HashMap<String, java.util.List<Point3d>>();
    // Undirected vertex graph: each triangle edge adds each end to the other's set.
    java.util.HashMap<String, java.util.Set<String>> next = new java.util.HashMap<String, java.util.Set<String>>();
    // Use count per undirected edge; an edge used by one triangle only lies on the border of the
    // mesh.
    java.util.HashMap<String, Integer> edgeUse = new java.util.HashMap<String, Integer>();
    for (int i = 0; i + 2 < t.length; i += 3) {
      for (int k = 0; k < 3; k++) {
        // Corners k and k+1 (wrapping to 0) form the edge being recorded.
        String a = t[i + k].x + " " + t[i + k].y;
        String b = t[i + (k + 1) % 3].x + " " + t[i + (k + 1) % 3].y;
        same.computeIfAbsent(a, key -> new java.util.ArrayList<Point3d>()).add(t[i + k]);
        next.computeIfAbsent(a, key -> new java.util.HashSet<String>()).add(b);
        next.computeIfAbsent(b, key -> new java.util.HashSet<String>()).add(a);
        // The smaller key goes first so both directions of an edge share one entry.
        String edge = a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
        edgeUse.merge(edge, 1, Integer::sum);
      }
    }
    // Both end keys of every edge used once are border vertices.
    java.util.HashSet<String> border = new java.util.HashSet<String>();
    for (java.util.Map.Entry<String, Integer> e : edgeUse.entrySet())
      if (e.getValue() == 1)
        for (String v : e.getKey().split("\\|"))
          border.add(v);
    // Heights are written in place during a pass, so vertices visited later already see their
    // neighbours' new heights; the visiting order is the HashMap's.
    for (int pass = 0; pass < 100; pass++) {
      double change = 0.0;
      for (String v : same.keySet()) {
        // The first corner at a key stands for all of them; all are set to the same height below.
        Point3d p = same.get(v).get(0);
        // Border vertices keep their height only with keepBorder; vertices outside the area never
        // change.
        if ((keepBorder && border.contains(v)) || !area.contains(p.x, p.y))
          continue;
        double sum = 0.0;
        int n = 0;
        for (String w : next.get(v)) {
          sum += same.get(w).get(0).z;
          n++;
        }
        if (n == 0)
          continue;
        // Example: neighbours at heights 1, 2 and 6 give 3.
        double z = sum / n;
        change = Math.max(change, Math.abs(z - p.z));
        // Every corner sharing the key is moved, keeping the triangles joined.
        for (Point3d q : same.get(v))
          q.z = z;
      }
      // The pass stops once the largest change of the pass is at most tolerance, or after 100
      // passes.
      if (change <= tolerance)
        break;
    }
  }

  /** The part of this mesh that lies inside the outline of the other mesh. */
  public TriangleMesh clipTo(TriangleMesh other) {
    // The outline is the other mesh's clipArea; the first array clipToPolygon returns becomes the
    // new mesh, which takes this mesh's label.
    return new TriangleMesh((Point3d[]) clipToPolygon(other.getClipArea(), false).get(0), label);
  }

  /**
   * The triangle array is copied and processed by setTrianglesFiltered; manifold keeps its default
   * true.
   */
  public TriangleMesh(Point3d[] triangles, String label) {

    this.label = label;
    setTrianglesFiltered(triangles);
  }

  /**
   * flipBackward is set before the triangles are processed so backward triangles are flipped on
   * this first load.
   */
  public TriangleMesh(Point3d[] triangles, String label, boolean flipBackward) {

    this.label = label;
    this.flipBackward = flipBackward;
    setTrianglesFiltered(triangles);
  }

  /**
   * Non-manifold mode makes computeNeighbors keep two neighbours per edge with their angles.
   */
  public TriangleMesh(Point3d[] triangles, String label, int[] indexes) {

    // This is the only constructor that clears manifold.
    manifold = false;
    this.label = label;
    // The indexes become regionIds before filtering, so removal of degenerate triangles keeps them
    // aligned with the triangles.
    setTrianglesIndexed(triangles, indexes);
  }

  /**
   * Needs clipArea; splitSegments does nothing without it, which leaves both lists untouched.
   */
  public void splitByRegion(Vector polylineSegments, Vector inside, Vector outside) {
    /*
    divides the polylineSegments up at triangle boundaries, then collects the pieces
    whose midpoint lies inside the clip area and over a triangle into inside,
    and the pieces outside the clip area into outside
     */
    double xinc, yinc;
    Vector vp = new Vector();

    // Pieces are cut wherever the polylines cross the clip boundary; each piece is a Vector of
    // Point3d2i with w as the distance along its polyline.
    this.splitSegments(polylineSegments, vp);
    if (vp.size() > 0) {
      for (int k = 0; k < vp.size(); k++) {
        Vector v = (Vector) vp.get(k);
        Point3d2i p1 = (Point3d2i) v.get(0);
        Point3d2i p2 = (Point3d2i) v.get(1);
        xinc = 0;
        yinc = 0;
        // Only the first two points of a piece decide: their midpoint must lie in the clip area.
        if (clipArea.contains((p1.x + p2.x) / 2, (p1.y + p2.y) / 2)) {
          // A linear search over all triangles; xinc and yinc stay 0, so the piece's first point
          // itself is located. A piece inside the clip area but over no triangle goes to neither
          // list.
          p1.indexI = this.findContainingTriangle(p1.x + xinc, p1.y + yinc);
          if (p1.indexI > -1) {
            try {
              // The first point gets its z from the plane of the triangle found.
              this.interpolateInTriangle(p1.indexI, p1);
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
          // Pieces outside the clip area keep z 0 from splitSegments.
          outside.add(v); // collect the outside lines
        }
      }
      return;
    }
  }

	/**
	 * For each polyline builds a point list with w measured along it, inserts its crossings with
	 * the clip boundary in order of w, and cuts the list at each crossing. Example: A(0,0) to
	 * B(10,0) crossing the boundary at x = 4 gives points A(w 0), H(w 4), B(w 10) and the pieces
	 * A-H and H-B.
	 */
	private void splitSegments(Vector polylines, Vector result) {
		// Nothing happens without a clip area or without polylines.
		if (polylines.size() > 0 && clipArea != null) {
			for (int i = 0; i < polylines.size(); i++) {
				Vector polyline = (Vector) polylines.get(i);
				Vector points = new Vector();
				Vector pieces = new Vector();
				Vector hits = null;
				Point3d2i point;
				Point2D.Double pa;
				Point2D.Double pb;
				double length = 0D;

				if (polyline != null) {
					if (polyline.size() > 1) {
						for (int k = 0; k < polyline.size() - 1; k++) {
							// Polylines may hold Point2D.Double or Point3d; both become Point3d2i
							// with z 0 and indexI -2, which marks an original polyline point.
							if (polyline.get(k) instanceof Point2D.Double) {
								point = new Point3d2i(
										((Point2D.Double) polyline.get(k)).x,
										((Point2D.Double) polyline.get(k)).y, 0D,
										-2, -2);
								// w is the planar distance from the polyline start to this point.
								point.w = length;
							} else {
								point = new Point3d2i(
										((Point3d) polyline.get(k)).x,
										((Point3d) polyline.get(k)).y, 0D, -2,
										-2);
								point.w = length;
							}

							points.add(point);
							if (polyline.get(k) instanceof Point2D.Double) {
								pa = (Point2D.Double) polyline.get(k);
								pb = (Point2D.Double) polyline.get(k + 1);
							} else {
								pa = new Point2D.Double(
										((Point3d) polyline.get(k)).x,
										((Point3d) polyline.get(k)).y);
								pb = new Point2D.Double(
										((Point3d) polyline.get(k + 1)).x,
										((Point3d) polyline.get(k + 1)).y);
							}

							// Crossings of this leg with the clip boundary; each gets its w below.
							hits = clipArea.getIntersectingSegments(pa, pb);
							if (hits != null) {
								if (hits.size() > 0) {
									for (int m = 0; m < hits.size(); m++) {
										point = (Point3d2i) hits.get(m);
										// Example: leg start w 10, start (0,0), hit at (3,4) gives
										// w 15.
										point.w = length
												+ Math.sqrt(((point.x - pa.x) * (point.x - pa.x))
														+ ((point.y - pa.y) * (point.y - pa.y)));
									}

									// order the hits by their distance along the polyline
									if (hits.size() > 1) {
										// Bubble sort by w so the crossings follow the leg's
										// direction.
										boolean swapped = true;
										Point3d2i q;
										while (swapped) {
											swapped = false;
											for (int n = 0; n < (hits.size() - 1); n++) {
												q = (Point3d2i) hits.get(n);
												point = (Point3d2i) hits.get(n + 1);
												if (q.w > point.w) {
													swapped = true;
													hits.setElementAt(point, n);
													hits.setElementAt(q, n + 1);
												}
											}
										}
									}
								}
								for (int m = 0; m < hits.size(); m++) {
									points.add(hits.get(m));
								}

							}
							// length advances by the leg, so the next leg's points carry the
							// running distance.
							length = length
									+ Math.sqrt(((pa.x - pb.x) * (pa.x - pb.x))
											+ ((pa.y - pb.y) * (pa.y - pb.y)));
						}
					}
					if (polyline.get(polyline.size() - 1) instanceof Point2D.Double) {
						point = new Point3d2i(
								((Point2D.Double) polyline.get(polyline.size() - 1)).x,
								((Point2D.Double) polyline.get(polyline.size() - 1)).y,
								0D, -2, -2);
					} else {
						point = new Point3d2i(
								((Point3d) polyline.get(polyline.size() - 1)).x,
								((Point3d) polyline.get(polyline.size() - 1)).y,
								0D, -2, -2);
					}
					// The last polyline point closes the list with the full length as w.
					point.w = length;

					points.add(point);

					// No crossings means as many points as the polyline had, and the whole list
					// becomes one piece.
					if (points.size() != polyline.size()) {
						Vector piece = new Vector();

						piece.add(points.get(0));
						for (int k = 1; k < points.size(); k++) {
							point = (Point3d2i) points.get(k);
							piece.add(point);

							// Any point not marked -2 is a crossing: it ends the current piece and
							// starts the next one, so consecutive pieces share it.
							if (point.indexI != -2) {
								pieces.add(piece);
								piece = new Vector();
								piece.add(point);
							}

						}
						// A trailing piece with only the last crossing is dropped.
						if (piece.size() > 1) {
							pieces.add(piece);
						}
					} else if (points.size() > 1) {
						// Without crossings the whole list is one piece when it has at least two
						// points.
						pieces.add(points);
					}
				}
				if (pieces.size() > 0) {
					Vector piece;
					for (int k = 0; k < pieces.size(); k++) {
						piece = (Vector) pieces.get(k);
						// Only pieces with at least two points are handed to the caller.
						if (piece.size() > 1) {
							result.add(piece);
						}
					}
				}
			}
		}
	}

	// id starts at 1..
	public int labelComponents() {
		// Labels live in componentLabels, so any marks there from earlier calls are lost.
		clearFlags();
		componentCount = 0;

		for (int i = 0; i < triangleIndices.length / 3; i++) {
			// An unlabelled triangle starts a new component; traverseComponent then labels
			// everything reachable over neighbors. A triangle without neighbours forms a component
			// of its own.
			if (componentLabels[i] == 0) {
				componentCount++;
				componentLabels[i] = componentCount;
				traverseComponent(i, componentCount);
			}
		}
		return componentCount;
	}

	/**
	 * Builds a fresh slicer for triangle i from its three merged vertices.
	 */
	private TriangleSlicer triangleAt(int i) {
		return new TriangleSlicer(vertices[triangleIndices[i * 3]],
				vertices[triangleIndices[i * 3 + 1]],
				vertices[triangleIndices[i * 3 + 2]], i);
	}

	/**
	 * Both arrays get one slot per corner; sortAndGroup writes the vertex numbers into
	 * triangleIndices through its faceIndex parameter.
	 */
	private void allocate(Point3d[] points) {
		triangleIndices = new int[points.length];
		neighbors = new int[points.length];
		// Called with baseTriangles from setTrianglesFiltered, so the merging in sortAndGroup
		// rewrites that array's entries.
		sortAndGroup(points, triangleIndices);
	}

	/**
	 * Scans all points for the extent; an empty array leaves the inverted start values in place.
	 */
	private static BoundingBox computeBounds(Point3d[] points) {
		double minX, minY, minZ;
		double maxX, maxY, maxZ;
		double TEST = 9.999999944957273E32;

		// Start values far outside any real coordinate so the first point sets every side.
		// Example: points (1,5,0) and (3,2,4) give x 1..3, y 2..5, z 0..4.
		minX = minY = minZ = TEST;
		maxX = maxY = maxZ = -TEST;
		int length;

		length = Array.getLength(points);
		
		BoundingBox bounds = new BoundingBox(minX, minY, minZ, maxX, maxY, maxZ);
		
		for (int i = 0; i < length; i++) {
			if (points[i].x > bounds.maxX) {
				bounds.maxX = points[i].x;
			}
			if (points[i].x < bounds.minX) {
				bounds.minX = points[i].x;
			}
			if (points[i].y > bounds.maxY) {
				bounds.maxY = points[i].y;
			}
			if (points[i].y < bounds.minY) {
				bounds.minY = points[i].y;
			}
			if (points[i].z > bounds.maxZ) {
				bounds.maxZ = points[i].z;
			}
			if (points[i].z < bounds.minZ) {
				bounds.minZ = points[i].z;
			}
		}
		return bounds;
	}

	// integers holds corner positions ordered so that corners on the same vertex follow each other
	private void computeNeighbors(Integer[] integers) {
		
		long t = System.currentTimeMillis();
		Point3d F, G, H, f, g, h;
		
		double angleMinimum;
		double angleMaximum;
		double[] angles;
		int index_1, index_2, edge_1, edge_2, vertP_1, corner_1, corner_2;
		// indexPP/indexQQ: the two other corners of a triangle; slotPP/slotQQ: the edge slots joining them to the shared corner
		int indexPP_1, indexPP_2, slotPP_1, slotPP_2, indexQQ_1, indexQQ_2, slotQQ_1, slotQQ_2;

		// Every edge starts open; matches found below fill in the neighbour triangle.
		for (int i = 0; i < neighbors.length; i++) {
			neighbors[i] = -1;
		}
		// altNeighbors and the other per-slot arrays are created only on a pass with manifold
		// false. buildEdges reads altNeighbors whenever regionIds is set.
		if (!manifold) {
			altNeighbors = new int[neighbors.length];
			angleLeft = new double[neighbors.length];
			angleRight = new double[neighbors.length];
			edgeFlags = new boolean[neighbors.length];
			altEdgeFlags = new boolean[neighbors.length];

			for (int i = 0; i < neighbors.length; i++) {
				altNeighbors[i] = -1;
				angleLeft[i] = -1;
				angleRight[i] = -1;
			}
		}

		// integers lists corner positions sorted so all corners at one vertex are consecutive. For
		// each corner, the following corners at the same vertex belong to other triangles meeting
		// there, and two such triangles share an edge when they also share one of their other two
		// vertices. Example: t0 = (a, b, c) and t1 = (b, a, d) meet at a; t0's next vertex b
		// equals t1's previous vertex b, so neighbors[0] = 1 and neighbors[3] = 0, slots 0 (a to
		// b) and 3 (b to a).
		for (int i = 0; i < (integers.length - 1); i++) {
			index_1 = integers[i];
			// edge_1 is the triangle number and corner_1 the corner within it.
			edge_1 = index_1 / 3;
			vertP_1 = triangleIndices[integers[i]];
			corner_1 = index_1 - (edge_1 * 3);
			// Edge slot 3t+c runs from corner c to corner c+1 (wrapping), so the slot joining this
			// corner to each of the other two depends on the corner number. F, G and H are always
			// corners 0, 1 and 2 of the triangle.
			if (corner_1 == 0) {
				indexPP_1 = index_1 + 1;
				slotPP_1 = index_1;
				indexPP_2 = index_1 + 2;
				slotPP_2 = index_1 + 2;
				F = vertices[triangleIndices[index_1]];
				G = vertices[triangleIndices[indexPP_1]];
				H = vertices[triangleIndices[indexPP_2]];
			} else if (corner_1 == 1) {
				indexPP_1 = index_1 - 1;
				slotPP_1 = index_1 - 1;
				indexPP_2 = index_1 + 1;
				slotPP_2 = index_1;
				F = vertices[triangleIndices[indexPP_1]];
				G = vertices[triangleIndices[index_1]];
				H = vertices[triangleIndices[indexPP_2]];
			} else {
				indexPP_1 = index_1 - 2;
				slotPP_1 = index_1;
				indexPP_2 = index_1 - 1;
				slotPP_2 = index_1 - 1;
				F = vertices[triangleIndices[indexPP_1]];
				G = vertices[triangleIndices[indexPP_2]];
				H = vertices[triangleIndices[index_1]];
			}

			// The inner loop walks only the run of corners at the same vertex and stops as soon as
			// the vertex changes.
			for (int j = i; ((vertP_1 == triangleIndices[integers[(j + 1)]]) && (j < (integers.length - 2))); ++j) {
				index_2 = integers[(j + 1)];
				edge_2 = index_2 / 3;
				corner_2 = index_2 - (edge_2 * 3);

				if (corner_2 == 0) {
					indexQQ_1 = index_2 + 1;
					slotQQ_1 = index_2;
					indexQQ_2 = index_2 + 2;
					slotQQ_2 = index_2 + 2;
					f = vertices[triangleIndices[index_2]];
					g = vertices[triangleIndices[indexQQ_1]];
					h = vertices[triangleIndices[indexQQ_2]];
				} else if (corner_2 == 1) {
					indexQQ_1 = index_2 - 1;
					slotQQ_1 = index_2 - 1;
					indexQQ_2 = index_2 + 1;
					slotQQ_2 = index_2;
					f = vertices[triangleIndices[indexQQ_1]];
					g = vertices[triangleIndices[index_2]];
					h = vertices[triangleIndices[indexQQ_2]];
				} else {
					indexQQ_1 = index_2 - 2;
					slotQQ_1 = index_2;
					indexQQ_2 = index_2 - 1;
					slotQQ_2 = index_2 - 1;
					f = vertices[triangleIndices[indexQQ_1]];
					g = vertices[triangleIndices[indexQQ_2]];
					h = vertices[triangleIndices[index_2]];
				}

				// A second shared vertex means the two triangles share an edge. When manifold, each
				// side stores the other triangle in its edge slot. Otherwise dihedralAngles feeds
				// updateEdgeExtrema, and continue keeps it to one update per pair.
				if ((triangleIndices[indexPP_1]) == (triangleIndices[indexQQ_1])) {
					if (!manifold) {
						angles = dihedralAngles(F, G, H, f, g, h);
						angleMinimum = angles[0];
						angleMaximum = angles[1];

						updateEdgeExtrema(slotPP_1, slotQQ_1, angleMinimum,
								angleMaximum);
						if (debug && (regionIds[edge_1] == regionIds[edge_2]
								&& angleMinimum != angleMaximum)) {
							System.out.println(" Error calculating angle "
									+ angleMinimum + "  " + angleMaximum + " "
									+ regionIds[edge_1]);
							System.out.println(F + "  " + G + "  " + H);
							System.out.println(f + "  " + g + "  " + h);

						}
						continue;
					} else {
						// In manifold mode each side records the other; later matches for the same
						// slot overwrite earlier ones.
						neighbors[slotPP_1] = edge_2;
						neighbors[slotQQ_1] = edge_1;
					}
				}
				if ((triangleIndices[indexPP_1]) == (triangleIndices[indexQQ_2])) {
					if (!manifold) {
						angles = dihedralAngles(F, G, H, f, g, h);
						angleMinimum = angles[0];
						angleMaximum = angles[1];
						updateEdgeExtrema(slotPP_1, slotQQ_2, angleMinimum,
								angleMaximum);
						if (debug && (regionIds[edge_1] == regionIds[edge_2]
								&& angleMinimum != angleMaximum)) {
							System.out.println(" Error calculating angle "
									+ angleMinimum + "  " + angleMaximum + " "
									+ regionIds[edge_1]);
							System.out.println(F + "  " + G + "  " + H);
							System.out.println(f + "  " + g + "  " + h);

						}
						continue;
					} else {
						neighbors[slotPP_1] = edge_2;
						neighbors[slotQQ_2] = edge_1;
					}
				}
				if ((triangleIndices[indexPP_2]) == (triangleIndices[indexQQ_1])) {
					if (!manifold) {
						angles = dihedralAngles(F, G, H, f, g, h);
						angleMinimum = angles[0];
						angleMaximum = angles[1];
						updateEdgeExtrema(slotPP_2, slotQQ_1, angleMinimum,
								angleMaximum);
						if (debug
								&& (regionIds[edge_1] == regionIds[edge_2] && angleMinimum != angleMaximum)) {

							System.out.println(" Error calculating angle "
									+ angleMinimum + "  " + angleMaximum + " "
									+ regionIds[edge_1]);
							System.out.println(F + "  " + G + "  " + H);
							System.out.println(f + "  " + g + "  " + h);
						}
						continue;
					} else {
						neighbors[slotPP_2] = edge_2;
						neighbors[slotQQ_1] = edge_1;
					}
				}
				// Only the last pairing remains; without a match the two triangles share just this
				// one vertex.
				if ((triangleIndices[indexPP_2]) != (triangleIndices[indexQQ_2])) {
					continue;
				}
				if (manifold) {

					neighbors[slotPP_2] = edge_2;
					neighbors[slotQQ_2] = edge_1;
				} else {
					angles = dihedralAngles(F, G, H, f, g, h);
					angleMinimum = angles[0];
					angleMaximum = angles[1];
					updateEdgeExtrema(slotPP_2, slotQQ_2, angleMinimum,
							angleMaximum);

					if (debug
							&& (regionIds[edge_1] == regionIds[edge_2] && angleMinimum != angleMaximum)) {
						System.out.println(" Error calculating angle "
								+ angleMinimum + "  " + angleMaximum + " "
								+ regionIds[edge_1]);
						System.out.println(F + "  " + G + "  " + H);
						System.out.println(f + "  " + g + "  " + h);

					}
				}
			}
		}
		// Debug timing output.
		if (debug) {
			System.out.println("Nachbarliste berechnet in :"
					+ (System.currentTimeMillis() - t));
		}
	}

	/**
	 * Requires regionIds; without it contours is left as a new empty Vector.
	 */
	public void buildEdges() {
		contours = new Vector();

		// The loops read altNeighbors as well, so they need the arrays a non-manifold
		// computeNeighbors pass creates.
		if (regionIds != null) {
			for (int i = 0; i < componentLabels.length; i++) {
				// An edge whose neighbour belongs to another region is a region border; it is
				// added once from each side when both slots name each other.
				if (((neighbors[i * 3] != -1) && (regionIds[neighbors[i * 3]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3]]);
					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					contours.add(edge);
				}

				if (((neighbors[i * 3 + 1] != -1) && (regionIds[neighbors[i * 3 + 1]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					contours.add(edge);
				}

				if (((neighbors[i * 3 + 2] != -1) && (regionIds[neighbors[i * 3 + 2]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					edge.add(vertices[triangleIndices[i * 3]]);
					contours.add(edge);
				}

				// Alternate neighbours across non-manifold edges are checked the same way.
				if (((altNeighbors[i * 3] != -1) && (regionIds[altNeighbors[i * 3]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3]]);
					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					contours.add(edge);
				}

				if (((altNeighbors[i * 3 + 1] != -1) && (regionIds[altNeighbors[i * 3 + 1]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 1]]);
					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					contours.add(edge);
				}

				if (((altNeighbors[i * 3 + 2] != -1) && (regionIds[altNeighbors[i * 3 + 2]] != regionIds[i]))) {
					Vector edge = new Vector();

					edge.add(vertices[triangleIndices[i * 3 + 2]]);
					edge.add(vertices[triangleIndices[i * 3]]);
					contours.add(edge);
				}

			}
		}
	}

	/**
	 * Looks at the corners of vertex k and the vertex g that follows each of them in its triangle.
	 * When g lies straight ahead from vertex from along the unit direction normal, it writes g's
	 * vertex number to values if g lies on the segment edgeStart-edgeEnd, and returns after two
	 * such finds. The result counts the vertices written, 0 to 2.
	 */
	private int findAdjacent(int from, int to, int k, Hashtable ignore,
			Vector3d normal, Line2D.Double segment, Point3d edgeStart, Point3d edgeEnd,
			Vector altTriangles, int values[]) {

		int j = -1;
		int ii = k;

		int u = coordinateIds.length;
		int d, di;
		int found = 0;

		// The run of corners at vertex k in coordinateIds, as described for groupStarts.
		int start = groupStarts[ii];
		int end = ii < vertices.length - 1 ? groupStarts[ii + 1] : u;

		Point3d f;
		Point3d g;
		Vector3d toG;
		double vecMag;
		int index = 0;

		for (int i = start; i < end; i++) {
			// index is a corner position, which is also the edge slot from that corner to the
			// next.
			index = coordinateIds[i];
			d = index - ((index / 3) * 3);
			// j is the next corner of the same triangle, wrapping from corner 2 back to corner 0.
			if (d < 2) {
				j = index + 1;
			} else {
				j = index - 2;
			}
			// Vertices already visited by the caller are skipped.
			if (!(ignore.get(Integer.toString(triangleIndices[j])) != null)) {
				f = vertices[triangleIndices[index]];
				g = vertices[triangleIndices[j]];

				// Unit direction from vertex from to g, compared with the edge direction below.
				toG = new Vector3d(g.x - vertices[from].x, g.y - vertices[from].y, g.z
						- vertices[from].z);
				toG.normalize();
				vecMag = normal.dot(toG);
				if (vecMag < -1.0) {
					vecMag = -1.0;
				}
				if (vecMag > 1.0) {
					vecMag = 1.0;
				}
				// The dot product is clamped to [-1, 1] and must lie within 1e-9 of 1, so g has to
				// be almost exactly in the edge direction.
				if (Math.abs(vecMag - 1.0) < 9.999999999999999e-10) {
					// When f is the vertex to and isOnSegment(f, g, edgeStart) holds, this
					// corner's edge has its neighbour cleared and is appended to altTriangles; the
					// caller passes its list of open edge slots there, which makes the edge slot
					// an open edge it handles later.
					if (vertices[to] == f && GeometryUtil.isOnSegment(f, g, edgeStart)) {
						if (neighbors[index] != -1) {

							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g + "  " + index / 3);

							// The corner position is appended, not a triangle number.
							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}

					if (vertices[from] == f && GeometryUtil.isOnSegment(f, g, edgeEnd)) {
						if (neighbors[index] != -1) {

							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g + "  " + index / 3);

							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}
					// Only vertices on the open edge itself are reported back.
					if (GeometryUtil.isOnSegment(edgeStart, edgeEnd, g)) {
						values[found] = triangleIndices[j];
						found++;
						// Two finds fill values, so the search stops.
						if (found == 2) {
							return found;
						}
					}
				}
			}
			// index itself moves on to the corner checked next
			if (d == 0) {
				// Moves index to the corner before it in the same triangle; the block using it
				// runs only in debug mode.
				index += 2;
				di = index;
			} else {
				index--;
				di = index;
			}

			// Debug-only variant of the checks above, done in plan view against segment.
			if (debug && !(ignore.get(Integer.toString(triangleIndices[di])) != null)) {
				f = vertices[triangleIndices[index]];
				g = vertices[triangleIndices[di]];
				toG = new Vector3d(g.x - vertices[from].x, g.y - vertices[from].y, g.z
						- vertices[from].z);
				toG.normalize();

				if (Math.abs(normal.dot(toG) - 1.0) < 9.999999999999999e-10) {

					Line2D.Double line = new Line2D.Double(f.x, f.y, g.x, g.y);

					if (vertices[to] == f && GeometryUtil.isOnSegment(line, segment.x1, segment.y1)) {
						if (neighbors[index] != -1)// overlapping edges
						{
							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g);

							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}

					if (vertices[from] == f && GeometryUtil.isOnSegment(line, segment.x2, segment.y2)) {
						if ((neighbors[index]) != -1) {
							System.out.println(normal.dot(toG) + " "
									+ vertices[from] + " " + vertices[to] + "  " + f
									+ "  " + g);

							altTriangles.add(new Integer(index));
							neighbors[index] = -1;

						}
					}

					if (GeometryUtil.isOnSegment(segment, g.x, g.y)) {

						values[found] = triangleIndices[di];
						found++;
						if (found == 2) {
							return found;
						}
					}
				}
			}
		}
		// 0 means no further vertex along the edge is reachable from k.
		return found;
	}

	/**
	 * Replaces every triangle listed in breakLines by the triangles its slicer outlines, then
	 * reloads the whole mesh.
	 */
	public void cleanTin ( )
	{
		// Does nothing unless detectTriangles has filled breakLines.
		if ( breakLines == null || breakLines.size ( ) <= 0 )
			return;

		System.out.println ( "Start cleaning TIN with " + breakLines.size ( ) );

		// componentLabels is used below to mark the triangles being replaced.
		clearFlags ( );

		// clear double entries
		for ( int i = 0 ; i < breakLines.size ( ) - 1 ; i++ )
		{
			// Slicers of the same triangle are merged: the later one's points go to the earlier
			// and the later is removed, so each triangle is replaced once.
			TriangleSlicer t0 = (TriangleSlicer) breakLines.get ( i );
			for ( int j = i + 1 ; j < breakLines.size ( ) ; j++ )
			{
				TriangleSlicer t1 = (TriangleSlicer) breakLines.get ( j );
				// triangleIndex is the triangle of this mesh the slicer was built for.
				if ( t0.triangleIndex == t1.triangleIndex )
				{
					for ( int k = 0 ; k < t1.getPoints ( ).size ( ) ; k++ )
					{
						t0.addPoint ( (Point3d) t1.getPoints ( ).get ( k ) );
					}
					// Stepping j back re-checks the slicer that moved into slot j.
					breakLines.removeElementAt ( j );
					j--;
				}
			}
		}
				
		// mark trimmed tris
		for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
		{
			TriangleSlicer t0 = (TriangleSlicer) breakLines.get ( i );
			// Mark 1 keeps the triangle out of the copy of untouched triangles below.
			componentLabels[t0.triangleIndex] = 1;
		}
		// One outline triangle list per slicer and the region of the triangle it replaces.
		Vector[] tstrips = new Vector[breakLines.size ( )];
		int[] tRegions = new int[breakLines.size( )];
		// Without regionIds all new pieces get region 0 and the array built below is discarded.
		if ( regionIds != null )
		{
			for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
			{
				int ii = ( (TriangleSlicer) breakLines.get ( i ) ).triangleIndex;
				tRegions[i] = regionIds[ii];
			}
		}
		int summe = 0;
		new Vector ( ).add ( new int[1] );
		// calculate outline for trimmed tris
		for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
		{
			// summe counts the points of all outlines, three per new triangle.
			tstrips[i] = ( (TriangleSlicer) breakLines.get ( i ) ).buildOutline ( );
			summe += tstrips[i].size ( );
		}
		
		// Zulegen des neuen Koordinatenbereiches, ersetzen der alten Indizierung , dann Neuaufbau koord ...
		Point3d[] newTrianglePoints = new Point3d[triangleIndices.length - breakLines.size ( ) * 3 + summe];
		
		// Example: 100 triangles (300 corners) with 2 replaced by outlines of 9 and 6 points give
		// 300 - 6 + 15 = 309 points, that is 103 triangles.
		int[]     newRegionIds      = new int[newTrianglePoints.length / 3];
		
		// idx counts triangles written; the new pieces come first, then the untouched originals.
		int idx = 0; // current tri index for writing
		int regId = 0;
				
		// Each piece inherits the region of the triangle it replaces.
		for ( int i = 0 ; i < breakLines.size ( ) ; i++ )
		{
			Vector strip = tstrips[i];
			if ( regionIds != null )
			{
				regId = tRegions[i];
			}
			for ( int j = 0 ; j < strip.size ( ) / 3 ; j++ )
			{
				newTrianglePoints[idx * 3] = (Point3d) strip.get ( j * 3 );
				newTrianglePoints[idx * 3 + 1] = (Point3d) strip.get ( j * 3 + 1 );
				newTrianglePoints[idx * 3 + 2] = (Point3d) strip.get ( j * 3 + 2 );
				newRegionIds[idx] = regId;
				idx++;
			}
		}
		// Unmarked triangles are copied from baseTriangles with their own region.
		for ( int i = 0 ; i < componentLabels.length ; i++ )
		{
			if ( componentLabels[i] == 0 )
			{
				newTrianglePoints[idx * 3] = baseTriangles[i * 3];
				newTrianglePoints[idx * 3 + 1] = baseTriangles[i * 3 + 1];
				newTrianglePoints[idx * 3 + 2] = baseTriangles[i * 3 + 2];
				if ( regionIds != null )
				{
					newRegionIds[idx] = regionIds[i];
				}
				idx++;
			}

		}
		// regionIds must be replaced before setTrianglesFiltered, which compacts regionIds
		// together with the triangles.
		if ( regionIds != null )
		{
			regionIds = newRegionIds;
		}
		// Rebuilds vertices, indices, neighbours and the boundary from the new list.
		setTrianglesFiltered ( newTrianglePoints );		
		
		System.out.println ( "End cleaning TIN with " + ( summe / 3 ) );

		// The slicers are spent; a new detectTriangles is needed before the next clean.
		breakLines = null;
	}

	/**
	 * mesh partition with completly crossing tinset this is a Two Tin intersection, (SurfaceA minus SurfaceB)
	 */
	public Vector partitionByTin ( TriangleMesh cutTin, boolean topMesh )
	{
		// baseMeshes and partitions are parallel: mesh 0 is this surface with group 0 per triangle
		// and mesh 1 the cutting surface with group 1.
		Vector baseMeshes = new Vector ( );
		Vector partitions = new Vector ( );
		// baseTriangles is passed as is, not copied.
		baseMeshes.add ( baseTriangles );
		baseMeshes.add ( cutTin.getTriangleVertices ( ) );

		Integer base = new Integer ( 0 );
		Vector idxb = new Vector ( );
		Vector result = new Vector ( );
		// One group entry per triangle of this mesh.
		for ( int i = 0 ; i < baseTriangles.length / 3 ; i++ )
			idxb.add ( base );
		if ( debug )
			System.out.println ( "base triangles at start " + idxb.size ( ) );
		partitions.add ( idxb );
		Integer top = new Integer ( 1 );
		Vector idxtop = new Vector ( );
		for ( int i = 0 ; i < cutTin.getTriangleVertices ( ).length / 3 ; i++ )
			idxtop.add ( top );
		if ( debug )
			System.out.println ( "top triangles at start " + idxtop.size ( ) );
		partitions.add ( idxtop );

		// TinTinIntersection
		Vector newTrisBase = new Vector ( );
		Point3d center = new Point3d ( );

		// buildSubMesh gets -1 as its group argument here and no output vectors; a null result
		// leads to an empty return Vector.
		TriangleMesh subMesh = TriangleSplitter.buildSubMesh ( baseMeshes, partitions, -1, null, null );

		if ( debug )
			System.out.println ( "TinTinIntersection erstellt " );
		Vector insideTri = null;
		Vector outsideTri = null;
		if ( subMesh != null )
		{
			// testen welche Komponenten schon "richtig" sind
			insideTri = subMesh.collectRegion ( 0 );
			if ( debug )
				System.out.println ( "base parts detected " + insideTri.size ( ) );
			// collectRegion(0) returns one start triangle per connected piece of group 0 and
			// labels the piece i + 1 in subMesh.componentLabels, so start i stands for label i +
			// 1.
			for ( int i = 0 ; i < insideTri.size ( ) ; i++ )
			{
				int dd = ( (Integer) insideTri.get ( i ) ).intValue ( );
				center.x = ( subMesh.getTriangleVertices ( )[dd * 3].x + subMesh.getTriangleVertices ( )[dd * 3 + 1].x + subMesh.getTriangleVertices ( )[dd * 3 + 2].x ) / 3.0;
				center.y = ( subMesh.getTriangleVertices ( )[dd * 3].y + subMesh.getTriangleVertices ( )[dd * 3 + 1].y + subMesh.getTriangleVertices ( )[dd * 3 + 2].y ) / 3.0;
				center.z = ( subMesh.getTriangleVertices ( )[dd * 3].z + subMesh.getTriangleVertices ( )[dd * 3 + 1].z + subMesh.getTriangleVertices ( )[dd * 3 + 2].z ) / 3.0;
				// heightAt gives 1.0E33 where the cutting surface has no triangle, so pieces
				// outside its footprint pass the test below and are kept.
				double ht = cutTin.heightAt ( center.x, center.y );
				// The centroid of the piece's start triangle decides for the whole piece: it is
				// kept when it lies below the cutting surface.
				if ( ht > center.z)
				{
					// inside -> keep
					for ( int ii = 0 ; ii < subMesh.componentLabels.length ; ii++ )
					{
						// Copies every triangle carrying the piece's label, in triangle order.
						if ( subMesh.componentLabels[ii] == i + 1 )
						{
							newTrisBase.add ( subMesh.getTriangleVertices ( )[ii * 3] );
							newTrisBase.add ( subMesh.getTriangleVertices ( )[ii * 3 + 1] );
							newTrisBase.add ( subMesh.getTriangleVertices ( )[ii * 3 + 2] );
						}
					}
				}
			}
					
			// copy keepers to array
			Point3d[] newBase = new Point3d[newTrisBase.size ( )];
			if ( debug )
				System.out.println ( "new base triangels = " + newBase.length );
			for ( int i = 0 ; i < newTrisBase.size ( ) ; i++ )
				newBase[i] = (Point3d) newTrisBase.get ( i );
			// The first result entry is always the kept part of this surface.
			result.add ( newBase );
			// top mesh
			if ( ! topMesh )
				return result;

			Vector newTrisTop = new Vector ( );
						
			// collectRegion clears componentLabels again before labelling group 1, so the labels
			// from the base pass are gone.
			outsideTri = subMesh.collectRegion ( 1 );
			if ( debug )
				System.out.println ( "top parts detected " + outsideTri.size ( ) );
			for ( int i = 0 ; i < outsideTri.size ( ) ; i++ )
			{
				int dd = ( (Integer) outsideTri.get ( i ) ).intValue ( );
				center.x = ( subMesh.getTriangleVertices ( )[dd * 3].x + subMesh.getTriangleVertices ( )[dd * 3 + 1].x + subMesh.getTriangleVertices ( )[dd * 3 + 2].x ) / 3.0;
				center.y = ( subMesh.getTriangleVertices ( )[dd * 3].y + subMesh.getTriangleVertices ( )[dd * 3 + 1].y + subMesh.getTriangleVertices ( )[dd * 3 + 2].y ) / 3.0;
				center.z = ( subMesh.getTriangleVertices ( )[dd * 3].z + subMesh.getTriangleVertices ( )[dd * 3 + 1].z + subMesh.getTriangleVertices ( )[dd * 3 + 2].z ) / 3.0;
				// Heights come from this mesh; outside its footprint heightAt gives 1.0E33, so
				// such pieces fail the test and are dropped.
				double ht = heightAt ( center.x, center.y );
				// A piece of the cutting surface is kept when it lies above this surface.
				if ( ht < center.z )
				{
					for ( int j = 0 ; j < subMesh.componentLabels.length ; j++ )
					{
						if ( subMesh.componentLabels[j] == i + 1 )
						{
							// keep
							newTrisTop.add ( subMesh.getTriangleVertices ( )[j * 3] );
							newTrisTop.add ( subMesh.getTriangleVertices ( )[j * 3 + 1] );
							newTrisTop.add ( subMesh.getTriangleVertices ( )[j * 3 + 2] );
						}
					}
				}
			}

			// else drop -> nothing
			// copy keepers to array
			Point3d[] newTop = new Point3d[newTrisTop.size ( )];
			for ( int i = 0 ; i < newTrisTop.size ( ) ; i++ )
				newTop[i] = (Point3d) newTrisTop.get ( i );
			if ( debug )
				System.out.println ( "new top triangels = " + newTop.length );
			// The second entry is present only with topMesh.
			result.add ( newTop );
		}
		// Empty when buildSubMesh returned null.
		return result;
	}

	/**
	 * mesh partition with completly crossing tinset this is a Two Tin intersection, (SurfaceA minus SurfaceB)
	 */
	public Vector partitionByTinSelective ( TriangleMesh cutTin, boolean topMesh )
	{
		// Same two-mesh setup as partitionByTin, but triangles are tested one by one instead of
		// per connected piece.
		Vector baseMeshes = new Vector ( );
		Vector partitions = new Vector ( );
		baseMeshes.add ( baseTriangles );
		baseMeshes.add ( cutTin.getTriangleVertices ( ) );

		Integer base = new Integer ( 0 );
		Vector idxb = new Vector ( );
		Vector result = new Vector ( );
		for ( int i = 0 ; i < baseTriangles.length / 3 ; i++ )
			idxb.add ( base );
		partitions.add ( idxb );
		Integer top = new Integer ( 1 );
		Vector idxtop = new Vector ( );
		for ( int i = 0 ; i < cutTin.getTriangleVertices ( ).length / 3 ; i++ )
			idxtop.add ( top );
		partitions.add ( idxtop );

		// TinTinIntersection
		Vector newTri = new Vector ( );
		Point3d center = new Point3d ( );

		// The group argument for buildSubMesh is 0 here unless topMesh is set.
		int group = 0;
		if ( topMesh )
		{
			// The group passed to buildSubMesh depends on topMesh: -1 (all groups) with the top mesh,
			// 0 without.
			group = -1;
		}
		// As in partitionByTin, a null sub-mesh gives an empty result.
		TriangleMesh subMesh = TriangleSplitter.buildSubMesh ( baseMeshes, partitions, group, null, null );
		int[] dicts = null;
		if ( subMesh != null )
		{
			// testen welche Komponenten schon "richtig" sind
			if ( topMesh )
			{
				// getLabels returns the sub-mesh's regionIds: 0 for triangles from this surface, 1
				// for triangles from the cutting one.
				dicts = subMesh.getLabels ( );
				for ( int i = 0 ; i < dicts.length ; i++ )
				{
					// Each base triangle is kept on its own when its centroid lies below the
					// cutting surface (or outside its footprint, where heightAt gives 1.0E33).
					if ( dicts[i] == 0 )
					{

						center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
						center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
						center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
						// heightAt reuses cutTin's shared probe point, so the calls here run one
						// after another.
						double d = cutTin.heightAt ( center.x, center.y );
						if ( d > center.z)
						{
							// keep
							newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
							newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
							newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
						}
					}
				}
			}
			else
			{
				// Without topMesh every triangle of the sub-mesh is tested against the cutting
				// surface.
				for ( int i = 0 ; i < subMesh.getTriangleVertices ( ).length / 3 ; i++ )
				{
					center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
					center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
					center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
					// Same test as above: kept when the cutting surface is higher at the centroid.
					double d = cutTin.heightAt ( center.x, center.y );
					if ( d > center.z )
					{
						// keep
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
					}
				}
			}
			// copy keepers to array
			Point3d[] newBase = new Point3d[newTri.size ( )];
			for ( int i = 0 ; i < newTri.size ( ) ; i++ )
				newBase[i] = (Point3d) newTri.get ( i );
			// newBase is a snapshot taken now; the top triangles added below do not change it.
			result.add ( newBase );
			// top mesh
			if ( ! topMesh )
				return result;
			// dicts stays null only when getLabels returned null.
			if ( dicts == null )
				return result;
			// top tris are appended to the kept base tris
			for ( int i = 0 ; i < dicts.length ; i++ )
			{
				// Triangles from the cutting surface are kept when they lie above this surface.
				if ( dicts[i] == 1 )
				{
					center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
					center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
					center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
					// Outside this mesh's footprint heightAt gives 1.0E33, so those triangles are
					// dropped.
					double d = heightAt ( center.x, center.y );
					if ( d < center.z)
					{
						// keep
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
						newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
					}
					// else drop -> nothing
				}
			}
			// copy keepers to array
			Point3d[] newTops = new Point3d[newTri.size ( )];
			for ( int i = 0 ; i < newTri.size ( ) ; i++ )
				newTops[i] = (Point3d) newTri.get ( i );
			// The second array starts with the kept base triangles, as newTri was never cleared.
			result.add ( newTops );
		}

		return result;
	}

	/**
	 * clip Tin to polygon
	 * @return Vector of two triangle arrays (in, out)
	 */
	public final Vector clipToPolygon ( PolygonSet polySet, boolean withOutside )
	{
		// A null polygon set gives null, not an empty result.
		if ( polySet == null)
			return null;
	
		Vector result = new Vector ( );
		// mark is the same array as componentLabels; collectTriangles sets it to 1 on every
		// triangle the boundary crosses, which stops the flood fills below.
		int[] mark    = componentLabels;
		clearFlags ( );		
		if ( debug )
			System.out.println ( "Test array reset finished" );

		// The polygon outlines are traced through the mesh to find the triangles they cross.
		Vector tris = polySet.getContours ( );
		if ( debug )
			System.out.println ( "InOut polygons ok" );
		// collect all tris to be tested
		Vector trisToSplit = collectTriangles ( tris, null );
		if ( debug )
			System.out.println ( "Triangles to split =" + trisToSplit.size ( ) );
		// splitTriangles cuts the crossed triangles along the traced lines and returns the pieces
		// as a flat point list, three per triangle.
		int[] sourceRoot = new int[1];
		// Runs before the flood fills; the crossed triangles are replaced by its pieces in the
		// output.
		Vector splitResult = GeometryUtil.splitTriangles ( trisToSplit, sourceRoot );

		if ( debug )
			System.out.println ( "Triangles to split finished" );

		// classify triangles
		Vector innerTris = new Vector ( );
		Vector outerTris = new Vector ( );
		// Per triangle: 1 inside, -1 outside, 0 crossed or not reached.
		byte[] inoutSign = new byte[triangleIndices.length / 3];
		Vector indexPropagationList = new Vector ( );		

		// Each unvisited, uncrossed triangle seeds a flood fill; its centroid decides the side of
		// everything reachable without passing a crossed triangle. Example: a boundary through the
		// middle of a strip splits it into two fills, one per side.
		for ( int i = 0 ; i < triangleIndices.length / 3 ; i++ )
		{
			// Triangles already filled or crossed are skipped as seeds.
			if ( mark[i] == 0 && inoutSign[i] == 0 )
			{
				double cx = ( vertices[triangleIndices[i * 3]].x + vertices[triangleIndices[i * 3 + 1]].x + vertices[triangleIndices[i * 3 + 2]].x ) / 3.0;
				double cy = ( vertices[triangleIndices[i * 3]].y + vertices[triangleIndices[i * 3 + 1]].y + vertices[triangleIndices[i * 3 + 2]].y ) / 3.0;
				// Only the seed's centroid is tested; the fill carries its result to the whole
				// connected region.
				if ( polySet.contains ( cx, cy ) )
				{
					// The seed is marked before the fill so it is not queued again.
					inoutSign[i] = 1;
					// Argument order is (id, face, barrier, labels, queue): mark is the barrier
					// and inoutSign the label array.
					fillNeighbors ( (byte) 1, i, mark, inoutSign, indexPropagationList );
					// The queue is consumed from its head until the region is exhausted.
					while ( indexPropagationList.size ( ) > 0 )
					{
						fillNeighbors ( (byte) 1, ( (Integer) indexPropagationList.get ( 0 ) ).intValue ( ), mark, inoutSign,
								indexPropagationList );
						// remove index at 0
						indexPropagationList.removeElementAt ( 0 );
					}
				}
				else
				{
					// Same fill for a seed outside the polygons.
					inoutSign[i] = -1;
					fillNeighbors ( (byte) -1, i, mark, inoutSign, indexPropagationList );
					while ( indexPropagationList.size ( ) > 0 )
					{
						fillNeighbors ( (byte) -1, ( (Integer) indexPropagationList.get ( 0 ) ).intValue ( ), mark, inoutSign,
								indexPropagationList );
						// remove index at 0
						indexPropagationList.removeElementAt ( 0 );
					}
				}
			}
		}
		if ( debug )
			System.out.println ( "Inside Outside berechnet" );
		// Counts of whole triangles on each side, used to size the output arrays.
		int inside = 0;
		int outside = 0;
		for ( int i = 0 ; i < inoutSign.length ; i++ )
		{
			if ( inoutSign[i] == 1 )
				inside++;
			else
				if ( inoutSign[i] == -1 )
					outside++;
		}
		// Debug check: inside, outside and crossed should add up to the triangle count.
		int ssum = inside + outside + trisToSplit.size ( );
		if ( debug )
			System.out.println ( "Summe tris= " + triangleIndices.length / 3 + " InOutSplitSum " + ssum );
		// Split pieces exist only when something was crossed.
		if ( trisToSplit.size ( ) > 0 )
		{
			// Each split piece is classified by its own centroid.
			for ( int i = 0 ; i < splitResult.size ( ) ; i += 3 )
			{
			    
				
				double cx = ( ( (Point3d) splitResult.get ( i ) ).x + ( (Point3d) splitResult.get ( i + 1 ) ).x + ( (Point3d) splitResult
					.get ( i + 2 ) ).x ) / 3.0;
				double cy = ( ( (Point3d) splitResult.get ( i ) ).y + ( (Point3d) splitResult.get ( i + 1 ) ).y + ( (Point3d) splitResult
					.get ( i + 2 ) ).y ) / 3.0;

				// Pieces are copied into new Point3d objects, unlike the whole triangles below,
				// which reuse the shared vertices.
				if ( polySet.contains ( cx, cy ) )
				{
					innerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i ) ).x, ( (Point3d) splitResult.get ( i ) ).y, ( (Point3d) splitResult
						.get ( i ) ).z ) );
					innerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 1 ) ).x, ( (Point3d) splitResult.get ( i + 1 ) ).y,
						( (Point3d) splitResult.get ( i + 1 ) ).z ) );
					innerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 2 ) ).x, ( (Point3d) splitResult.get ( i + 2 ) ).y,
						( (Point3d) splitResult.get ( i + 2 ) ).z ) );
				}
				else
				{
					// Outside pieces are built only on request.
					if ( withOutside )
					{
						outerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i ) ).x, ( (Point3d) splitResult.get ( i ) ).y, ( (Point3d) splitResult
							.get ( i ) ).z ) );
						outerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 1 ) ).x, ( (Point3d) splitResult.get ( i + 1 ) ).y,
							( (Point3d) splitResult.get ( i + 1 ) ).z ) );
						outerTris.add ( new Point3d ( ( (Point3d) splitResult.get ( i + 2 ) ).x, ( (Point3d) splitResult.get ( i + 2 ) ).y,
							( (Point3d) splitResult.get ( i + 2 ) ).z ) );
					}
				}
			}
		}
		// Split pieces first, then whole inside triangles, three slots each.
		Point3d[] inVert = new Point3d[innerTris.size ( ) + inside * 3];
		for ( int i = 0 ; i < innerTris.size ( ) ; i++ )
			inVert[i] = (Point3d) innerTris.get ( i );
		// start is the offset just past the split pieces.
		int start = innerTris.size ( );
		int off = 0;
		// Whole triangles are appended in triangle order.
		for ( int i = 0 ; i < inoutSign.length ; i++ )
		{
			if ( inoutSign[i] == 1 )
			{
				// These entries are the shared vertex objects, so editing them changes this mesh
				// too.
				inVert[start + off] = vertices[triangleIndices[i * 3]];
				inVert[start + off + 1] = vertices[triangleIndices[i * 3 + 1]];
				inVert[start + off + 2] = vertices[triangleIndices[i * 3 + 2]];
				off += 3;
			}
		}
		
		// Stays null without withOutside, and index 1 of the result is then null.
		Point3d[] outVert = null;
		if ( withOutside )
		{
			// Same layout as inVert: split pieces first, then whole outside triangles.
			outVert = new Point3d[outerTris.size ( ) + outside * 3];
			for ( int i = 0 ; i < outerTris.size ( ) ; i++ )
				outVert[i] = (Point3d) outerTris.get ( i );

			start = outerTris.size ( );
			off = 0;
			for ( int i = 0 ; i < inoutSign.length ; i++ )
			{
				if ( inoutSign[i] == -1)
				{
					outVert[start + off] = vertices[triangleIndices[i * 3]];
					outVert[start + off + 1] = vertices[triangleIndices[i * 3 + 1]];
					outVert[start + off + 2] = vertices[triangleIndices[i * 3 + 2]];
					off += 3;
				}
			}
		}

		// cleaning
		inoutSign = null;
		innerTris = null;
		outerTris = null;
		indexPropagationList = null;
		if ( debug )
			System.out.println ( "Clipping finished" );

		// Index 0 holds the inside triangles and index 1 the outside triangles or null.
		result.add ( inVert );
		result.add ( outVert );
		return result;
	}

	/**
	 * clip Tin to rectangle
	 */
	public Point3d[] clipToRectangle ( double xmin, double ymin, double xmax, double ymax )
	{
		// Two-mesh setup for buildSubMesh: the four walls of the rectangle as mesh 0 and this
		// surface as mesh 1.
		Vector baseMeshes = new Vector ( );
		Vector partitions = new Vector ( );
		// The walls reach 100 units below and above the mesh so every triangle inside the
		// rectangle meets them.
		Point3d mmm = new Point3d ( xmin, ymin, bounds.minZ - 100 );
		Point3d mpm = new Point3d ( xmax, ymin, bounds.minZ - 100 );
		Point3d mpp = new Point3d ( xmax, ymax, bounds.minZ - 100 );
		Point3d mmp = new Point3d ( xmin, ymax, bounds.minZ - 100 );
		// Upper corners of the walls; the names give y first, then x, then z.
		Point3d pmm = new Point3d ( xmin, ymin, bounds.maxZ + 100 );
		Point3d ppm = new Point3d ( xmax, ymin, bounds.maxZ + 100 );
		Point3d ppp = new Point3d ( xmax, ymax, bounds.maxZ + 100 );
		Point3d pmp = new Point3d ( xmin, ymax, bounds.maxZ + 100 );
		// Eight triangles, two per wall: y = ymin, y = ymax, x = xmin, x = xmax; there is no top
		// or bottom.
		Point3d[] clip = new Point3d[24];
		// Wall y = ymin from the two lower and two upper corners on that side.
		clip[0] = mmm;
		clip[1] = mpm;
		clip[2] = pmm;
		clip[3] = mpm;
		clip[4] = ppm;
		clip[5] = pmm;
		// Wall y = ymax.
		clip[6] = mmp;
		clip[7] = mpp;
		clip[8] = pmp;
		clip[9] = mpp;
		clip[10] = ppp;
		clip[11] = pmp;
		// Wall x = xmin.
		clip[12] = mmm;
		clip[13] = pmm;
		clip[14] = mmp;
		clip[15] = mmp;
		clip[16] = pmp;
		clip[17] = pmm;
		// Wall x = xmax.
		clip[18] = mpm;
		clip[19] = mpp;
		clip[20] = ppm;
		clip[21] = mpp;
		clip[22] = ppp;
		clip[23] = ppm;
		// Mesh 0 is the wall box.
		baseMeshes.add ( clip );
		Integer base = new Integer ( 0 );
		Vector idxb = new Vector ( );
		for ( int i = 0 ; i < 24 ; i++ )
			idxb.add ( base );
		partitions.add ( idxb );

		// Mesh 1 is this surface, passed without copying.
		Point3d[] triangles = baseTriangles;
		baseMeshes.add ( triangles );
		Integer top = new Integer ( 1 );
		Vector idxtop = new Vector ( );
		for ( int i = 0 ; i < triangles.length / 3 ; i++ )
			idxtop.add ( top );
		partitions.add ( idxtop );

		// TinTinIntersection
		Vector newTri = new Vector ( );
		Point3d center = new Point3d ( );
		// Group 1 requests the pieces of this surface as cut by the walls.
		TriangleMesh subMesh = TriangleSplitter.buildSubMesh ( baseMeshes, partitions, 1, null, null );
		if ( subMesh != null )
		{
			for ( int i = 0 ; i < subMesh.getTriangleVertices ( ).length / 3 ; i++ )
			{
				center.x = ( subMesh.getTriangleVertices ( )[i * 3].x + subMesh.getTriangleVertices ( )[i * 3 + 1].x + subMesh.getTriangleVertices ( )[i * 3 + 2].x ) / 3.0;
				center.y = ( subMesh.getTriangleVertices ( )[i * 3].y + subMesh.getTriangleVertices ( )[i * 3 + 1].y + subMesh.getTriangleVertices ( )[i * 3 + 2].y ) / 3.0;
				center.z = ( subMesh.getTriangleVertices ( )[i * 3].z + subMesh.getTriangleVertices ( )[i * 3 + 1].z + subMesh.getTriangleVertices ( )[i * 3 + 2].z ) / 3.0;
				// A piece is kept when its centroid lies inside the rectangle, edges included.
				if ( ( center.x >= xmin ) && ( center.x <= xmax ) && ( center.y >= ymin ) && ( center.y <= ymax ) )
				{
					// keep
					newTri.add ( subMesh.getTriangleVertices ( )[i * 3] );
					newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 1] );
					newTri.add ( subMesh.getTriangleVertices ( )[i * 3 + 2] );
				}
			}
		}
		// Prints the label and the number of kept points (three per triangle).
		System.out.println ( getLabel ( ) + "  number of points in clipped tin " + newTri.size ( ) );
		// null when nothing lies inside, not an empty array.
		if ( newTri.size ( ) == 0 )
			return null;
		Point3d[] nTris = new Point3d[newTri.size ( )];
		for ( int i = 0 ; i < newTri.size ( ) ; i++ )
			nTris[i] = (Point3d) newTri.get ( i );
		return nTris;
	}

    private Point3d auxVertex = new Point3d();

    /**
     * Breadth-first walk from face parityStart that gives every reached face a front or back flag;
     * start is only printed.
     */
    public void traverseFromIdent(int start, int parityStart, boolean parityValue) {
        Vector queue = new Vector();
        System.out.println("Ident Index =" + start);
        // The first Marker handed to propagateParity is the seed itself with parityValue.
        propagateParity(parityStart, parityValue, queue);
        while (queue.size() > 0) {
            propagateParity(((Marker) queue.get(0)).getIndex(), ((Marker) queue.get(0)).isFlag(), queue);
            queue.removeElementAt(0);
        }
    }

    /**
     * The caller labels face itself; labelComponents does so before calling.
     */
    public void traverseComponent(int face, int label) {
        Vector queue = new Vector();
        // Breadth-first: neighbours are queued as Markers and the head is processed and removed
        // until the queue is empty.
        markNeighbors(face, queue, label);
        while (queue.size() > 0) {
            markNeighbors(((Marker) queue.get(0)).getIndex(), queue, label);
            queue.removeElementAt(0);
        }
    }

    /**
     * The start triangle's own label is not set here; it receives label when a neighbour in the
     * same region reaches back to it.
     */
    public void traverseRange(int region, int start, int label) {
        Vector queue = new Vector();
        // Same breadth-first loop as traverseComponent, restricted by markNeighborsInRegion.
        markNeighborsInRegion(start, queue, region, label);
        while (queue.size() > 0) {
            markNeighborsInRegion(((Marker) queue.get(0)).getIndex(), queue, region, label);
            queue.removeElementAt(0);
        }
    }

    /**
     * Walks the open edges of the mesh from startEdge: at the end vertex of each edge it takes
     * another unvisited open edge leaving that vertex, until none is left. Example: a square with
     * four open edges from v0 gives v0, v1, v2, v3, v0, which the caller treats as closed.
     */
    private void collectFan(Vector points, int startEdge) {
        int edge = startEdge;
        // Each point records its vertex number and the triangle of the edge.
        points.add(new Point3d2i(vertices[triangleIndices[edge]], triangleIndices[edge], edge / 3));
        // -2 marks the start edge as used so no other walk takes it.
        neighbors[edge] = -2;
        do {
            // step to the following edge of the same triangle
            int pivot;
            if (edge - (edge / 3) * 3 < 2) {
                pivot = edge + 1;
            } else {
                pivot = edge - 2;
            }
            // The end vertex of the current edge is appended before the next edge is sought.
            points.add(new Point3d2i(vertices[triangleIndices[pivot]], triangleIndices[pivot], pivot / 3));
            // findUnvisitedNeighbor also marks the edge it returns with -2; -1 ends the walk.
            edge = findUnvisitedNeighbor(triangleIndices[pivot]);
        } while (edge != -1);
    }

    /**
     * Joins open chains whose ends match exactly (x, y and z compared with ==) into longer chains
     * and appends each result to outLoops.
     */
    private static void connectOpenRings(Vector result, Vector outLoops) {
        if (debug) {
            System.out.println("Start openRing connect");
        }
        // Chains merged into an earlier one are removed from result, so they are not emitted a
        // second time.
        for (int i = 0; i < result.size(); i++) {
            // The last remaining chain has nothing after it to join and is added as it stands.
            if (i == result.size() - 1) {
                outLoops.add(result.get(i));
                break;
            } else {
                boolean connect_ok = true;
                Vector testLine = (Vector) result.get(i);
                // The chain keeps growing until a full scan finds no match or it closes.
                while (connect_ok == true) {
                    connect_ok = false;
                    Point3d2i testStart = (Point3d2i) testLine.get(0);
                    Point3d2i testEnd = (Point3d2i) testLine.get(testLine.size() - 1);
                    // A chain whose ends meet is a ring and takes nothing more.
                    if (testStart.x == testEnd.x && testStart.y == testEnd.y && testStart.z == testEnd.z) {
                        break;
                    }
                    for (int j = i+1 ; j < result.size(); j++) {
                        Vector conLine = (Vector) result.get(j);

                        Point3d2i conStart = (Point3d2i) conLine.get(0);
                        Point3d2i conEnd = (Point3d2i) conLine.get(conLine.size() - 1);
                        // Example: testLine A-B and conLine C-A: the shared point A is skipped and
                        // C is put in front, giving C-A-B.
                        if (testStart.x == conEnd.x && testStart.y == conEnd.y && testStart.z == conEnd.z) {
                            // Inserting at 0 while stepping backwards keeps conLine's order in
                            // front of testLine.
                            for (int n = conLine.size()-2; n >= 0; n--) {
                                testLine.insertElementAt(conLine.get(n), 0);
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                        // Both start at the same point: conLine is prepended in reverse, skipping
                        // the shared first point.
                        if (testStart.x == conStart.x && testStart.y == conStart.y && testStart.z == conStart.z) {

                            // Inserting conLine's points one by one at index 0 reverses them.
                            for (int n = 1; n < conLine.size(); n++) {
                                testLine.insertElementAt(conLine.get(n), 0);
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                        // Both end at the same point: conLine is appended in reverse, skipping its
                        // last point.
                        if (testEnd.x == conEnd.x && testEnd.y == conEnd.y && testEnd.z == conEnd.z) {
                            for (int n = conLine.size() - 2; n >= 0; n--) {
                                testLine.add(conLine.get(n));
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                        // testLine's end meets conLine's start: conLine is appended forward,
                        // skipping the shared point.
                        if (testEnd.x == conStart.x && testEnd.y == conStart.y && testEnd.z == conStart.z) {

                            for (int n = 1; n < conLine.size(); n++) {
                                testLine.add(conLine.get(n));
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                    }
                }
                // The grown chain, closed or not, is handed on.
                outLoops.add(testLine);
            }
        }
    }

    /**
     * One step of the walk of segment previous-next across the mesh: the head of the queue is the
     * current triangle, and each triangle the segment reaches gets the segment added to its
     * slicer, which is stored in triangles under the triangle number as a string.
     */
    private void walkIntersectionsToTable(int current,
        int[] triangleIndex,
        int stamp,
        int[] visited,
        Vector queue,
        Point3d2i previous,
        Point3d2i next,
        Hashtable triangles) {
        if (current < 0 && debug) {
            System.out.println(" Error in algorithem " + getLabel());
        }
        int np0 = neighbors[(current * 3)];
        int np1 = neighbors[(current * 3) + 1];
        int np2 = neighbors[(current * 3) + 2];
        Point2D.Double a1 = new Point2D.Double();
        Point2D.Double a2 = new Point2D.Double();
        // The head is removed first, so the caller's loop always advances even when this triangle
        // was already visited.
        queue.removeElementAt(0);
        // visited holds the stamp of the last segment that reached each triangle; a new stamp per
        // segment makes clearing between segments unnecessary.
        if (visited[current] != stamp) {
            visited[current] = stamp;
        } else {
            return;
        }
        // The triangle holding the segment's end is reported through triangleIndex and
        // next.indexI, and the next segment's walk starts there.
        if ((GeometryUtil.pointInTriangle(vertices[triangleIndices[(current * 3)]].x,
            vertices[triangleIndices[(current * 3)]].y,
            vertices[triangleIndices[(current * 3) + 1]].x,
            vertices[triangleIndices[(current * 3) + 1]].y,
            vertices[triangleIndices[(current * 3) + 2]].x,
            vertices[triangleIndices[(current * 3) + 2]].y, next.x, next.y))) {
            // indexJ -1 marks an end point rather than an edge crossing.
            triangleIndex[0] = current;
            next.indexI = current;
            next.indexJ = -1;
            // A slicer is created on first use and shared by all segments touching that triangle.
            TriangleSlicer tri = (TriangleSlicer) triangles.get(Integer.toString(current));
            if (tri == null) {
                tri = triangleAt(current);
                triangles.put(Integer.toString(current), tri);
            }
            Line2D.Double segment = new Line2D.Double(previous.x, previous.y, next.x,
                    next.y);
            tri.addLine(segment);
        }
        // The check on np0 skips open edges; any result above -1 from segmentIntersection counts
        // as a crossing here, while the Cell and List walks require exactly 1.
        if ((np0 != -1)) {
            // Edge 0 runs from corner 0 to corner 1, matching neighbour slot 3t.
            if ((GeometryUtil.segmentIntersection(previous.x,
                previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3)]].x,
                vertices[triangleIndices[(current * 3)]].y,
                vertices[triangleIndices[(current * 3) + 1]].x,
                vertices[triangleIndices[(current * 3) + 1]].y, a1, a2) > -1)) {
                TriangleSlicer tri = (TriangleSlicer) triangles.get(Integer.toString(np0));
                if (tri == null) {
                    tri = triangleAt(np0);
                    triangles.put(Integer.toString(np0), tri);
                }
                Line2D.Double segment = new Line2D.Double(previous.x, previous.y,
                        next.x, next.y);
                tri.addLine(segment);
                // Triangles already reached by this segment are not queued again.
                if (visited[np0] != stamp) {
                    queue.add(new Integer(np0));
                }
            }
        }
        if (np1 != -1) {
            if ((GeometryUtil.segmentIntersection(previous.x,
                previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3) + 1]].x,
                vertices[triangleIndices[(current * 3) + 1]].y,
                vertices[triangleIndices[(current * 3) + 2]].x,
                vertices[triangleIndices[(current * 3) + 2]].y, a1, a2) > -1)) {
                TriangleSlicer tri = (TriangleSlicer) triangles.get(Integer.toString(np1));
                if (tri == null) {
                    tri = triangleAt(np1);
                    triangles.put(Integer.toString(np1), tri);
                }
                Line2D.Double segment = new Line2D.Double(previous.x, previous.y,
                        next.x, next.y);
                tri.addLine(segment);
                if (visited[np1] != stamp) {
                    queue.add(new Integer(np1));
                }
            }
        }
        if (np2 != -1) {
            if (GeometryUtil.segmentIntersection(previous.x,
                previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3) + 2]].x,
                vertices[triangleIndices[(current * 3) + 2]].y,
                vertices[triangleIndices[(current * 3)]].x,
                vertices[triangleIndices[(current * 3)]].y, a1, a2) > -1) {
                TriangleSlicer tri = (TriangleSlicer) triangles.get(Integer.toString(np2));
                if (tri == null) {
                    tri = triangleAt(np2);
                    triangles.put(Integer.toString(np2), tri);
                }
                Line2D.Double segment = new Line2D.Double(previous.x, previous.y, next.x,
                        next.y);
                tri.addLine(segment);
                if (visited[np2] != stamp) {
                    queue.add(new Integer(np2));
                }
            }
        }
    }

    /**
     * Like walkIntersectionsToTable, but every triangle the segment reaches is added from
     * baseTriangles to the single slicer triObj instead of a slicer per triangle.
     */
    private void walkIntersectionsToCell(int current,
        int[] triangleIndex,
        int stamp,
        int[] visited,
        Vector queue,
        Point3d2i previous,
        Point3d2i next,
        TriangleSlicer triObj) {
        int np0,
        np1,
        np2;
        if (current < 0 && debug) {
            System.out.println(" Error in algorithem " + getLabel());
        }
        // -1 marks an edge without a neighbouring triangle
        np0 = neighbors[(current * 3)];
        np1 = neighbors[(current * 3) + 1];
        np2 = neighbors[(current * 3) + 2];
        // Removing the head before the visited test keeps the caller's loop advancing.
        queue.removeElementAt(0);
        // A triangle already reached with this stamp is skipped.
        if (visited[current] == stamp) {
            return;
        }
        visited[current] = stamp;
        // The triangle holding the segment's end becomes the start for the next segment.
        if (GeometryUtil.pointInTriangle(vertices[triangleIndices[(current * 3)]].x,
            vertices[triangleIndices[(current * 3)]].y,
            vertices[triangleIndices[(current * 3) + 1]].x,
            vertices[triangleIndices[(current * 3) + 1]].y,
            vertices[triangleIndices[(current * 3) + 2]].x,
            vertices[triangleIndices[(current * 3) + 2]].y, next.x, next.y)) {
            triangleIndex[0] = current;
            next.indexI = current;
            next.indexJ = -1;
            // The triangle holding the end point is added as well.
            triObj.addTriangleFromArray(current, this.baseTriangles);
        }

        if (np0 != -1) {
            // Only a result of exactly 1 from segmentIntersection counts as a crossing here.
            if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                    vertices[triangleIndices[(current * 3)]].x,
                    vertices[triangleIndices[(current * 3)]].y,
                    vertices[triangleIndices[(current * 3) + 1]].x,
                    vertices[triangleIndices[(current * 3) + 1]].y, anchor,
                    scratchPoint) == 1) {
                // The neighbour across the crossed edge is added to triObj, then queued if new to
                // this segment.
                triObj.addTriangleFromArray(np0, this.baseTriangles);
                if (visited[np0] != stamp) {
                    queue.add(new Integer(np0));
                }
            }
        }
        if (np1 != -1) {
            if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                    vertices[triangleIndices[(current * 3) + 1]].x,
                    vertices[triangleIndices[(current * 3) + 1]].y,
                    vertices[triangleIndices[(current * 3) + 2]].x,
                    vertices[triangleIndices[(current * 3) + 2]].y, anchor,
                    scratchPoint) == 1) {
                triObj.addTriangleFromArray(np1, this.baseTriangles);
                if (visited[np1] != stamp) {
                    queue.add(new Integer(np1));
                }
            }
        }
        if (np2 != -1) {
            if (GeometryUtil.segmentIntersection(previous.x,
                previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3) + 2]].x,
                vertices[triangleIndices[(current * 3) + 2]].y,
                vertices[triangleIndices[(current * 3)]].x,
                vertices[triangleIndices[(current * 3)]].y, anchor,
                scratchPoint) == 1) {
                triObj.addTriangleFromArray(np2, this.baseTriangles);
                if (visited[np2] != stamp) {
                    queue.add(new Integer(np2));
                }
            }
        }
    }

    /**
     * Like the other walks, but builds the draped points of segment previous-next: one crossing
     * point per triangle edge it cuts, with z from the triangle's plane and w as the distance from
     * the polyline start, plus the end point once its triangle is found.
     */
    private void walkIntersectionsToList(int current,
        int[] triangleIndex,
        int stamp,
        int[] visited,
        Vector queue,
        Point3d2i previous,
        Point3d2i next,
        Vector triangleInters) {
        int np0,
        np1,
        np2;
        if (current < 0 && debug) {
            System.out.println(" Error in algorithem " + getLabel());
        }
        // -1 marks an edge without a neighbouring triangle
        np0 = neighbors[(current * 3)];
        np1 = neighbors[(current * 3) + 1];
        np2 = neighbors[(current * 3) + 2];
        Point2D.Double a1 = new Point2D.Double();
        Point2D.Double a2 = new Point2D.Double();
        // The head is removed first so the caller's loop advances even for visited triangles.
        queue.removeElementAt(0);
        if (visited[current] == stamp) {
            return;
        }
        visited[current] = stamp;
        // The end point gets its z here and is added once its triangle is reached.
        if (GeometryUtil.pointInTriangle(vertices[triangleIndices[(current * 3)]].x,
            vertices[triangleIndices[(current * 3)]].y,
            vertices[triangleIndices[(current * 3) + 1]].x,
            vertices[triangleIndices[(current * 3) + 1]].y,
            vertices[triangleIndices[(current * 3) + 2]].x,
            vertices[triangleIndices[(current * 3) + 2]].y, next.x, next.y)) {
            triangleIndex[0] = current;
            // z comes from the plane of the triangle that contains the point.
            this.interpolateInTriangle(current, next);
            next.indexI = current;
            next.indexJ = -1;
            triangleInters.add(next);
        }

        // Crossings are recorded on every edge the segment cuts, including open edges; only the
        // walk onward needs a neighbour.
        if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3)]].x,
                vertices[triangleIndices[(current * 3)]].y,
                vertices[triangleIndices[(current * 3) + 1]].x,
                vertices[triangleIndices[(current * 3) + 1]].y, a1,
                a2) == 1) {
            // indexI is the triangle and indexJ the edge number (0, 1 or 2) the crossing lies on.
            Point3d2i crossing = new Point3d2i(a1.x, a1.y, 0.0, current, 0);
            this.interpolateInTriangle(current, crossing);
            // Example: previous.w 10, previous at (0,0) and crossing at (3,4) give w 15.
            crossing.w = previous.w +
                Math.sqrt((a1.x - previous.x) * (a1.x - previous.x) +
                    (a1.y - previous.y) * (a1.y - previous.y));
            // Both triangles sharing a crossed edge can add a point there; collectContourPoints
            // later drops points with equal w.
            triangleInters.add(crossing);
            // An open edge gives no neighbour, so the walk ends at the mesh border in that
            // direction.
            if (np0 != -1) {
                if (visited[np0] != stamp) {
                    queue.add(new Integer(np0));
                }
            }
        }
        if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3) + 1]].x,
                vertices[triangleIndices[(current * 3) + 1]].y,
                vertices[triangleIndices[(current * 3) + 2]].x,
                vertices[triangleIndices[(current * 3) + 2]].y, a1,
                a2) == 1) {
            Point3d2i crossing = new Point3d2i(a1.x, a1.y, 0.0, current, 1);
            this.interpolateInTriangle(current, crossing);
            crossing.w = previous.w +
                Math.sqrt((a1.x - previous.x) * (a1.x - previous.x) +
                    (a1.y - previous.y) * (a1.y - previous.y));
            triangleInters.add(crossing);
            if (np1 != -1) {
                if (visited[np1] != stamp) {
                    queue.add(new Integer(np1));
                }
            }
        }
        if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3) + 2]].x,
                vertices[triangleIndices[(current * 3) + 2]].y,
                vertices[triangleIndices[(current * 3)]].x,
                vertices[triangleIndices[(current * 3)]].y, a1,
                a2) == 1) {
            Point3d2i crossing = new Point3d2i(a1.x, a1.y, 0.0, current, 2);
            this.interpolateInTriangle(current, crossing);
            crossing.w = previous.w +
                Math.sqrt((a1.x - previous.x) * (a1.x - previous.x) +
                    (a1.y - previous.y) * (a1.y - previous.y));
            triangleInters.add(crossing);
            if (np2 != -1) {
                if (visited[np2] != stamp) {
                    queue.add(new Integer(np2));
                }
            }
        }
    }

    /**
     * For every open edge it looks for vertices of other triangles that lie on that edge (where
     * the mesh does not share the vertex), collects them in a slicer for the edge's triangle and
     * stores the slicers in breakLines for cleanTin.
     */
    public void detectTriangles() {
        System.out.println("Start detecting Tris");
        // Replaces any earlier list; cleanTin consumes this one.
        breakLines = new Vector();
        Vector broken_tri = null;
        Point3d connectionPoint = null;
        Vector fringe_pts = new Vector();
        Vector tri_pts;
        Hashtable visitedVerts;
        TriangleSlicer triObj;
        int ident_ref;
        int pt1;
        int pt2;
        int nextEdge;
        Line2D.Double pline1;
        // collect the open edges (no neighbouring triangle)
        for (int i = 0; i < neighbors.length; i++) {
            // Edge slots still without a neighbour are the open edges.
            if (neighbors[i] == -1) {
                fringe_pts.add(new Integer(i));
            }
        }
        // fringe_pts can grow while this loop runs, because findAdjacent appends corner positions
        // whose neighbour it cleared, and those are processed as open edges too.
        for (int i = 0; i < fringe_pts.size(); i++) {
            ident_ref = ((Integer) fringe_pts.get(i)).intValue();
            // The triangle that owns this open edge; found vertices are added to its slicer.
            int triangleIndex = ident_ref / 3;
            tri_pts = new Vector();
            // Fresh per edge, so each open edge is searched independently.
            visitedVerts = new Hashtable();
            triObj = null;
            pt1 = triangleIndices[ident_ref];
            int npt = -1;
            // nextEdge is the corner after ident_ref in the same triangle, so pt1-pt2 is the open
            // edge.
            if (ident_ref - (ident_ref / 3) * 3 < 2) {
                nextEdge = ident_ref + 1;
            } else {
                nextEdge = ident_ref - 2;
            }
            pt2 = triangleIndices[nextEdge];
            // The search direction is always measured from pt1.
            int pt1t = pt1;
            int[] triangleIndex1 = new int[2];
            tri_pts.add(new Integer(pt1));
            tri_pts.add(new Integer(pt2));
            // Both ends of the edge count as visited, so they are never reported as found.
            visitedVerts.put(Integer.toString(pt1), visitedMark);
            visitedVerts.put(Integer.toString(pt2), visitedMark);
            // Unit direction from pt1 to pt2; findAdjacent accepts only vertices straight ahead of
            // pt1 along it.
            Vector3d abc = new Vector3d(vertices[pt2].x - vertices[pt1].x,
                    vertices[pt2].y - vertices[pt1].y,
                    vertices[pt2].z - vertices[pt1].z);
            pline1 = new Line2D.Double(vertices[pt1].x, vertices[pt1].y,
                    vertices[pt2].x, vertices[pt2].y);
            Point3d edgeStart = vertices[pt1];
            Point3d edgeEnd = vertices[pt2];
            int ret;
            abc.normalize();
            // Breadth-first over vertices: each found vertex is queued and searched from in turn.
            while (tri_pts.size() > 0) {
                int current = ((Integer) tri_pts.get(0)).intValue();
                tri_pts.removeElementAt(0);
                // findAdjacent returns how many new vertices it wrote to triangleIndex1 (0 to 2).
                ret = findAdjacent(pt1t, pt2, current, visitedVerts, abc, pline1,
                        edgeStart, edgeEnd, fringe_pts,
                        triangleIndex1);
                // The same vertex is searched again until nothing new turns up, as found vertices
                // become ignored.
                while (ret > 0) {
                    // The slicer is created on the first find, so edges without extra vertices add
                    // nothing to breakLines.
                    if (triObj == null) {
                        triObj = new TriangleSlicer(vertices[triangleIndices[(triangleIndex *
                                            3)]],
                                vertices[triangleIndices[(triangleIndex * 3) + 1]],
                                vertices[triangleIndices[(triangleIndex * 3) + 2]],
                                triangleIndex);
                        breakLines.add(triObj);
                    }
                    // The found vertex becomes a point of the slicer, marked visited and queued.
                    triObj.addPoint(vertices[triangleIndex1[0]]);
                    tri_pts.add(new Integer(triangleIndex1[0]));
                    visitedVerts.put(Integer.toString(triangleIndex1[0]), visitedMark);
                    // A second find in the same call is handled the same way.
                    if (ret == 2) {
                        triObj.addPoint(vertices[triangleIndex1[1]]);
                        tri_pts.add(new Integer(triangleIndex1[1]));
                        visitedVerts.put(Integer.toString(triangleIndex1[1]),
                            visitedMark);
                    }
                    ret = findAdjacent(pt1t, pt2, current, visitedVerts, abc, pline1,
                            edgeStart, edgeEnd, fringe_pts,
                            triangleIndex1);
                }
            }
        }
        System.out.println("Detected tris to clean " + breakLines.size());
    }

    /**
     * Splits the mesh along the first inside piece of the given lines and sorts all triangles by
     * the side of that piece's first two points; returns {left, right} as arrays, or null when
     * nothing lies inside or no triangle is crossed.
     */
    public final Vector splitAndPartition(Vector triObjs) {
        // componentLabels is cleared so collectTriangles can mark the crossed triangles.
        this.clearFlags();
        Vector colRegions = new Vector();
        // Only the inside pieces are kept; the outside ones go to a throwaway Vector.
        splitByRegion(triObjs, colRegions, new Vector());
        if (colRegions.size() > 0) {
            // collectTriangles runs splitByRegion again on the pieces and marks each crossed
            // triangle with 1.
            Vector triangles = collectTriangles(colRegions, null);
            // The dividing line is the first two points of the first inside piece, extended
            // without limit by the side test.
            Vector lineSource = (Vector) colRegions.get(0);
            Point3d2i lineStart = (Point3d2i) lineSource.get(0);
            Point3d2i lineEnd = (Point3d2i) lineSource.get(1);
            if (debug) {
                System.out.println("Triangles to split =" + triangles.size());
            }
            int splitCount[] = new int[1];
            // The crossed triangles are cut into pieces along the traced lines.
            Vector splitTris = GeometryUtil.splitTriangles(triangles, splitCount);
            if (debug) {
                System.out.println("splited triangles =" + splitCount[0]);
            }

            if (debug) {
                System.out.println("Triangles to split finishes " +
                    splitTris.size() / 3);
            }
            Vector withinTris = new Vector();
            Vector withoutTris = new Vector();
            Point3d centroid = new Point3d();
            // The side test needs at least one crossed triangle; otherwise null comes back.
            if (triangles.size() > 0) {
                for (int l = 0; l < splitTris.size(); l = l + 3) {
                    Point3d vertex0 = ((Point3d) splitTris.get(l));
                    Point3d vertex1 = ((Point3d) splitTris.get(l + 1));
                    Point3d vertex2 = ((Point3d) splitTris.get(l + 2));
                    centroid.x = (vertex0.x + vertex1.x + vertex2.x) / 3.0;
                    centroid.y = (vertex0.y + vertex1.y + vertex2.y) / 3.0;
                    // Counter-clockwise from the line means left of it: those triangles go to the
                    // first array.
                    if (GeometryUtil.isCounterClockwise(lineStart, lineEnd, centroid)) {
                        withinTris.add(splitTris.get(l));
                        withinTris.add(splitTris.get(l + 1));
                        withinTris.add(splitTris.get(l + 2));
                    } else {
                        withoutTris.add(splitTris.get(l));
                        withoutTris.add(splitTris.get(l + 1));
                        withoutTris.add(splitTris.get(l + 2));
                    }
                }
                // Uncut triangles are sorted by the same test; crossed ones are skipped since
                // their pieces are already included.
                for (int l = 0; l < this.baseTriangles.length; l = l + 3) {
                    // The mark set by collectTriangles tells which triangles were cut.
                    if (componentLabels[l / 3] != 0) {
                        continue;
                    }
                    centroid.x = (baseTriangles[l].x + baseTriangles[l + 1].x +
                            baseTriangles[l + 2].x) / 3.0;
                    centroid.y = (baseTriangles[l].y + baseTriangles[l + 1].y +
                            baseTriangles[l + 2].y) / 3.0;
                    if (GeometryUtil.isCounterClockwise(lineStart, lineEnd, centroid)) {
                        withinTris.add(baseTriangles[l]);
                        withinTris.add(baseTriangles[l + 1]);
                        withinTris.add(baseTriangles[l + 2]);
                    } else {
                        withoutTris.add(baseTriangles[l]);
                        withoutTris.add(baseTriangles[l + 1]);
                        withoutTris.add(baseTriangles[l + 2]);
                    }
                }

                Vector3f normal;
                normal = null;
                Point3d envelope[] = new Point3d[withinTris.size()];
                for (int l = 0; l < envelope.length; l++) {
                    envelope[l] = (Point3d) withinTris.get(l);
                }
                Point3d toDrape[] = new Point3d[withoutTris.size()];
                for (int l = 0; l < toDrape.length; l++) {
                    toDrape[l] = (Point3d) withoutTris.get(l);
                }
                Vector returnedTris = new Vector();
                // Index 0 holds the left side and index 1 the right side.
                returnedTris.add(envelope);
                returnedTris.add(toDrape);
                return returnedTris;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the first open edge (neighbour -1) leaving vertex pIndex, marking it -2 so it is
     * used once; -1 when all are taken.
     */
    private int findUnvisitedNeighbor(int pIndex) {
        int startIt = groupStarts[pIndex];
        int stopIt;
        // The last vertex's run ends at the end of coordinateIds.
        if (pIndex < vertices.length - 1) {
            stopIt = groupStarts[pIndex + 1];
        } else {
            stopIt = coordinateIds.length;
        }
        for (int i = startIt; i < stopIt; i++) {
            int ttr = coordinateIds[i];
            // Corner positions double as edge slots, so this edge starts at vertex pIndex.
            if (neighbors[ttr] == -1) { //Not visited
                neighbors[ttr] = -2;
                return ttr;
            }
        }
        return -1;
    }

    /**
     * Cuts the polylines at the clip boundary and drapes each inside piece over the mesh; returns
     * one Vector of Point3d2i per piece, sorted along it with z on the surface.
     */
    public Vector buildPolygons(Vector allPts, Vector regions) {
        // A null input gives an empty Vector.
        if (allPts == null) {
            return new Vector();
        }
        Vector polygon = new Vector();
        Vector region = new Vector();
        // componentLabels serves as visit stamps during draping.
        this.clearFlags();
        for (int i = 0; i < allPts.size(); i++) {
            region.add(GeometryUtil.toPoint2DVector((Vector) allPts.get(i)));
        }
        //Debug -> check polygon inegrity
        Line2D.Double test_line = new Line2D.Double();
        // Debug mode only: middle points lying on the line through their neighbours are removed.
        if (debug) {
            for (int i = 0; i < region.size(); i++) {
                Vector lop_region = (Vector) region.get(i);
                for (int j = 0; j < lop_region.size() - 2; j++) {
                    test_line.x1 = ((Point2D.Double) lop_region.get(j)).x;
                    test_line.y1 = ((Point2D.Double) lop_region.get(j)).y;
                    test_line.x2 = ((Point2D.Double) lop_region.get(j + 2)).x;
                    test_line.y2 = ((Point2D.Double) lop_region.get(j + 2)).y;
                    if (GeometryUtil.isOnSegment(test_line,
                        ((Point2D.Double) lop_region.get(j + 1)).x,
                        ((Point2D.Double) lop_region.get(j + 1)).y)) {
                        lop_region.removeElementAt(j + 1);
                        j = j - 1;
                    }
                }
            }
        }
        Vector environment = new Vector();
        // Without a Vector from the caller the outside pieces are collected and discarded.
        if (regions == null) {
            regions = new Vector();
        }
        // The inside pieces go to polygon and the outside pieces to regions.
        splitByRegion(region, polygon, regions);
        if (polygon.size() > 0) {
            // Stamps start at 1 and advance by each piece's point count, so every segment of every
            // piece gets its own stamp and the cleared value 0 never matches.
            int cumRegActLocations = 1;
            for (int i = 0; i < polygon.size(); i++) {
                // collectContourPoints walks each segment across the mesh and keeps crossing
                // points with distinct w.
                environment.add(collectContourPoints((Vector) polygon.get(i), cumRegActLocations, componentLabels, true));
                cumRegActLocations += ((Vector) polygon.get(i)).size();
            }
            return environment;
        } else {
            return environment;
        }
    }

    /**
     * With store set, the result also replaces cachedPolygons.
     */
    public Vector buildPolygonsAndStore(Vector allPts, Vector regions, boolean store) {
        if (store) {
            this.cachedPolygons = buildPolygons(allPts, regions);
            return cachedPolygons;
        } else {
            return buildPolygons(allPts, regions);
        }
    }

    /**
     * Returns the slicers of all triangles found for the given contour groups. regions may be null
     * and is replaced by an empty Vector.
     */
    public Vector collectTriangles(Vector contours, Vector regions) {
        // vector gathers the slicers, vector1 the polylines in plan view.
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        // componentLabels is cleared to serve as visit stamps.
        clearFlags();
        for (int i = 0; i < contours.size(); i++) {
            Vector vector3 = GeometryUtil.toPoint2DVector((Vector) contours.get(i));
            vector1.add(vector3);
        }

        Line2D.Double line2d = new Line2D.Double();
        // Debug mode only, as in buildPolygons.
        if (debug) {
            // drop collinear middle points
            for (int j = 0; j < vector1.size(); j++) {
                Vector vector4 = (Vector) vector1.get(j);
                for (int k = 0; k < vector4.size() - 2; k++) {
                    line2d.x1 = ((Point2D.Double) vector4.get(k)).x;
                    line2d.y1 = ((Point2D.Double) vector4.get(k)).y;
                    line2d.x2 = ((Point2D.Double) vector4.get(k + 2)).x;
                    line2d.y2 = ((Point2D.Double) vector4.get(k + 2)).y;
                    if (GeometryUtil.isOnSegment(line2d, ((Point2D.Double) vector4.get(k + 1)).x, ((Point2D.Double) vector4.get(k + 1)).y)) {
                        vector4.removeElementAt(k + 1);
                        k--;
                    }
                }
            }

        }
        // Debug mode only: a point within 1e-6 of the one before it is removed.
        if (debug) {
            // drop duplicate consecutive points
            for (int l = 0; l < vector1.size(); l++) {
                Vector vector5 = (Vector) vector1.get(l);
                for (int i1 = 0; i1 < vector5.size() - 1; i1++) {
                    line2d.x1 = ((Point2D.Double) vector5.get(i1)).x;
                    line2d.y1 = ((Point2D.Double) vector5.get(i1)).y;
                    line2d.x2 = ((Point2D.Double) vector5.get(i1 + 1)).x;
                    line2d.y2 = ((Point2D.Double) vector5.get(i1 + 1)).y;
                    if (Math.abs(line2d.x1 - line2d.x2) < 1e-06 && Math.abs(line2d.y1 - line2d.y2) < 1e-06) {
                        vector5.removeElementAt(i1 + 1);
                        i1--;
                    }
                }
            }

        }
        Vector vector2 = new Vector();
        // A null regions is replaced so splitByRegion has somewhere to put the outside pieces.
        if (regions == null) {
            regions = new Vector();
        }
        // Only the inside pieces are traced.
        splitByRegion(vector1, vector2, regions);
        Hashtable hashtable = new Hashtable();
        if (vector2.size() > 0) {
            // Stamps start at 1 and advance by the point count of each piece, as in buildPolygons.
            int k1 = 1;
            for (int j1 = 0; j1 < vector2.size(); j1++) {
                // traceContours adds each segment to the slicers of the triangles it reaches,
                // keyed by triangle number.
                traceContours((Vector) vector2.get(j1), k1, componentLabels, hashtable);
                k1 += ((Vector) vector2.get(j1)).size();
            }

            // The for header itself adds each slicer and the body is empty; the order follows the
            // Hashtable's enumeration, not the triangle numbers.
            for (Enumeration enumeration = hashtable.elements(); enumeration.hasMoreElements(); vector.add((TriangleSlicer) enumeration.nextElement())) {
            }
            // After tracing, the stamps are replaced by plain marks: 1 on each triangle that has a
            // slicer.
            clearFlags();
            for (int l1 = 0; l1 < vector.size(); l1++) {
                TriangleSlicer cell = (TriangleSlicer) vector.get(l1);
                // Callers such as clipToPolygon and splitTrianglesBy read this mark to leave cut
                // triangles out.
                componentLabels[cell.triangleIndex] = 1;
                // traceContours hands it whole segments: cut them to its triangle before it is split
                cell.clipLines();
            }

        }
        if (debug) {
            System.out.println((new StringBuilder()).append("Triangles detected ").append(vector.size()).append("  ").append(getLabel()).toString());
        }
        return vector;
    }

    /**
     * Needs component labels in componentLabels (buildFrontMesh runs labelComponents first); the
     * labels are cleared on the way, so a second call finds nothing.
     */
    public Vector extractFrontTriangles(TriangleMesh triangleMesh) {
        Vector vector = new Vector();
        // The first triangle met with a given label is the lowest index of that component.
        for (int i = 0; i < componentLabels.length; i++) {
            if (componentLabels[i] != 0) {
                // j is the component's label.
                int j = componentLabels[i];
                Point3d point3d = vertices[triangleIndices[i * 3]];
                Point3d point3d1 = vertices[triangleIndices[i * 3 + 1]];
                Point3d point3d2 = vertices[triangleIndices[i * 3 + 2]];
                double d = (point3d.x + point3d1.x + point3d2.x) / 3D;
                double d1 = (point3d.y + point3d1.y + point3d2.y) / 3D;
                double d2 = (point3d.z + point3d1.z + point3d2.z) / 3D;
                // Heights come from the other mesh; outside its footprint heightAt gives 1.0E33,
                // so such components count as below it.
                double d3 = triangleMesh.heightAt(d, d1);
                // The first triangle's centroid decides for the whole component: it is kept when
                // it lies below the other mesh.
                if (d3 > d2) {
                    // Starting at i suffices, as no triangle of this component has a lower index.
                    for (int k = i; k < componentLabels.length; k++) {
                        if (componentLabels[k] == j) {
                            vector.add(vertices[triangleIndices[k * 3]]);
                            vector.add(vertices[triangleIndices[k * 3 + 1]]);
                            vector.add(vertices[triangleIndices[k * 3 + 2]]);
                            componentLabels[k] = 0;
                        }
                    }

                } else {
                    // Components that fail are unlabelled without being collected, so they are not
                    // tested again.
                    for (int l = i; l < componentLabels.length; l++) {
                        if (componentLabels[l] == j) {
                            componentLabels[l] = 0;
                        }
                    }

                }
            }
        }

        return vector;
    }

    /**
     * For each triangle of the other mesh, walks its three edges across this mesh and collects the
     * triangles of this mesh each edge reaches in a slicer keyed by the other triangle's number.
     */
    public Hashtable searchTriangles(TriangleMesh triangleMesh) {
        if (debug) {
            System.out.println("Triangelsuche gestartet");
        }
        int i = triangleMesh.getTriangleVertices().length / 3;
        // Per vertex of the other mesh, the triangle of this mesh that holds it, or -1 while
        // unknown.
        int ai[] = new int[triangleMesh.getVertices().length];
        for (int j = 0; j < ai.length; j++) {
            ai[j] = -1;
        }

        Hashtable hashtable = new Hashtable();
        clearFlags();
        int l = 0;
        // The three edges are i1-j1, j1-k1 and k1-i1, walked in that order.
        for (int k = 0; k < i; k++) {
            int i1 = k * 3;
            int j1 = i1 + 1;
            int k1 = j1 + 1;
            // The vertex's location is reused when already known.
            int l1 = ai[triangleMesh.getIndices()[i1]];
            // The linear search runs only for vertices inside this mesh's clip area.
            if (l1 == -1 && clipArea.contains(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].y)) {
                l1 = findContainingTriangle(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].y);
                ai[triangleMesh.getIndices()[i1]] = l1;
                l++;
            }
            if (l1 != -1) {
                // The slicer starts with the other mesh's triangle; triangles of this mesh are
                // added to it.
                TriangleSlicer cell = new TriangleSlicer(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]], triangleMesh.getVertices()[triangleMesh.getIndices()[j1]], triangleMesh.getVertices()[triangleMesh.getIndices()[k1]], k);
                hashtable.put(Integer.toString(k), cell);
                // The triangle holding the edge's start is added first.
                cell.addTriangleFromArray(l1, baseTriangles);
                Point3d point3d = triangleMesh.getVertices()[triangleMesh.getIndices()[i1]];
                Point3d point3d1 = triangleMesh.getVertices()[triangleMesh.getIndices()[j1]];
                // Walks from the start vertex to the next vertex; the stamp is the other mesh's
                // corner position, so each edge gets its own stamp.
                int i2 = floodFillCell(new Point3d2i(point3d.x, point3d.y, point3d.z, l1, -1), new Point3d2i(point3d1.x, point3d1.y, point3d1.z, -2, -2), l1, i1, componentLabels, cell);
                // The triangle the walk ends in becomes the known location of the next vertex, or
                // -1 when the end was not reached.
                ai[triangleMesh.getIndices()[j1]] = i2;
            }
            // Second edge, from j1 to k1, handled like the first.
            int j2 = ai[triangleMesh.getIndices()[j1]];
            if (j2 == -1 && clipArea.contains(triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].y)) {
                j2 = findContainingTriangle(triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].y);
                ai[triangleMesh.getIndices()[j1]] = j2;
                l++;
            }
            if (j2 != -1) {
                // The slicer for triangle k is shared by all three edges.
                TriangleSlicer cell1 = (TriangleSlicer) hashtable.get(Integer.toString(k));
                if (cell1 == null) {
                    cell1 = new TriangleSlicer(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]], triangleMesh.getVertices()[triangleMesh.getIndices()[j1]], triangleMesh.getVertices()[triangleMesh.getIndices()[k1]], k);
                    hashtable.put(Integer.toString(k), cell1);
                }
                cell1.addTriangleFromArray(j2, baseTriangles);
                Point3d point3d2 = triangleMesh.getVertices()[triangleMesh.getIndices()[j1]];
                Point3d point3d4 = triangleMesh.getVertices()[triangleMesh.getIndices()[k1]];
                int j3 = floodFillCell(new Point3d2i(point3d2.x, point3d2.y, point3d2.z, j2, -1), new Point3d2i(point3d4.x, point3d4.y, point3d4.z, -2, -2), j2, j1, componentLabels, cell1);
                ai[triangleMesh.getIndices()[k1]] = j3;
            }
            int k2 = ai[triangleMesh.getIndices()[k1]];
            if (k2 == -1 && clipArea.contains(triangleMesh.getVertices()[triangleMesh.getIndices()[k1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[k1]].y)) {
                k2 = findContainingTriangle(triangleMesh.getVertices()[triangleMesh.getIndices()[k1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[k1]].y);
                ai[triangleMesh.getIndices()[k1]] = k2;
                l++;
            }
            if (k2 != -1) {
                TriangleSlicer cell2 = (TriangleSlicer) hashtable.get(Integer.toString(k));
                if (cell2 == null) {
                    cell2 = new TriangleSlicer(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]], triangleMesh.getVertices()[triangleMesh.getIndices()[j1]], triangleMesh.getVertices()[triangleMesh.getIndices()[k1]], k);
                    hashtable.put(Integer.toString(k), cell2);
                }
                cell2.addTriangleFromArray(k2, baseTriangles);
                Point3d point3d3 = triangleMesh.getVertices()[triangleMesh.getIndices()[k1]];
                Point3d point3d5 = triangleMesh.getVertices()[triangleMesh.getIndices()[i1]];
                int k3 = floodFillCell(new Point3d2i(point3d3.x, point3d3.y, point3d3.z, k2, -1), new Point3d2i(point3d5.x, point3d5.y, point3d5.z, -2, -2), k2, k1, componentLabels, cell2);
                // The third walk ends at the first vertex and updates its stored location.
                ai[triangleMesh.getIndices()[i1]] = k3;
            }
        }

        if (debug) {
            System.out.println("Triangeln gefunden");
        }
        if (debug) {
            System.out.println((new StringBuilder()).append("NumLocatorCalls=").append(l).toString());
        }
        return hashtable;
    }

    /**
     * Stays null until markBoundaryVertices has run.
     */
    public int[] getBoundaryVertexFlags() {
        return boundaryFlags;
    }

    /**
     * Closed boundary rings from the last sortAndGroup.
     */
    public Vector getClipPolygon() {
        return clipPolygon;
    }

    /**
     * Keeps the parts of the other mesh that lie below this one, using the two Vectors
     * buildSubMesh fills, and returns them as a flat triangle array or null.
     */
    public Point3d[] buildFrontMesh(TriangleMesh triangleMesh) {
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        vector.add(baseTriangles);
        vector.add(triangleMesh.getTriangleVertices());
        Integer integer = new Integer(0);
        Vector vector2 = new Vector();
        // Group 0 per triangle of this mesh, group 1 per triangle of the other one, as in
        // partitionByTin.
        for (int j = 0; j < baseTriangles.length / 3; j++) {
            vector2.add(integer);
        }

        vector1.add(vector2);
        Integer integer1 = new Integer(1);
        Vector vector3 = new Vector();
        for (int k = 0; k < triangleMesh.getTriangleVertices().length / 3; k++) {
            vector3.add(integer1);
        }

        vector1.add(vector3);
        Vector vector4 = new Vector();
        Vector vector5 = new Vector();
        Vector vector6 = new Vector();
        // The return value is not used; only the two output Vectors are read.
        TriangleSplitter.buildSubMesh(vector, vector1, 1, vector5, vector6);
        if (vector5.size() > 0) {
            Point3d ap3d[] = new Point3d[vector5.size()];
            for (int i = 0; i < vector5.size(); i++) {
                ap3d[i] = (Point3d) vector5.get(i);
            }

            // A temporary mesh over the first output, so its connected components can be labelled.
            TriangleMesh triangleMesh1 = new TriangleMesh(ap3d, "NN");
            // labelComponents must run before extractFrontTriangles, which reads the labels.
            triangleMesh1.labelComponents();
            // Components lying below this mesh are kept whole.
            vector4 = triangleMesh1.extractFrontTriangles(this);
            // Triangles of the second output are tested one by one against this mesh.
            for (int l = 0; l < vector6.size(); l += 3) {
                Point3d point3d = (Point3d) vector6.get(l);
                Point3d point3d1 = (Point3d) vector6.get(l + 1);
                Point3d point3d2 = (Point3d) vector6.get(l + 2);
                double d = (point3d.x + point3d1.x + point3d2.x) / 3D;
                double d1 = (point3d.y + point3d1.y + point3d2.y) / 3D;
                double d2 = (point3d.z + point3d1.z + point3d2.z) / 3D;
                // Outside this mesh's footprint heightAt gives 1.0E33, so those triangles are
                // kept.
                double d3 = heightAt(d, d1);
                if (d3 > d2) {
                    vector4.add(point3d);
                    vector4.add(point3d1);
                    vector4.add(point3d2);
                }
            }

        }
        // null rather than an empty array when nothing is kept.
        if (vector4.size() == 0) {
            return null;
        }
        Point3d ap3d1[] = new Point3d[vector4.size()];
        for (int i1 = 0; i1 < vector4.size(); i1++) {
            ap3d1[i1] = (Point3d) vector4.get(i1);
        }

        return ap3d1;
    }

    /**
     * Returns null when no index data exists; otherwise one vertex and one normal per corner of
     * baseTriangles.
     */
    public VertexBatch toRenderBuffer(boolean flatShading) {
        // Cached corner normals; computed on the first call.
        Vector3f avector3f[] = getNormals();
        if (avector3f == null) {
            return null;
        }
        // Room for three coordinates per corner.
        VertexBatch vertexBuffer = new VertexBatch(baseTriangles.length * 3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_WIRE);
        for (int i = 0; i < baseTriangles.length; i++) {
            double d = baseTriangles[i].x;
            double d1 = baseTriangles[i].y;
            double d2 = baseTriangles[i].z;
            // Axes are handed over as stored: mesh x goes to addVertexY, y to addVertexZ and z to
            // addVertexX.
            vertexBuffer.addVertexY(d);
            vertexBuffer.addVertexZ(d1);
            vertexBuffer.addVertexX(d2);
        }

        if (flatShading) {
            // flat shading: one face normal for all three corners
            for (int j = 0; j < baseTriangles.length / 3; j++) {
                Vector3f vector3f = NormalCalculator.computeNormal(baseTriangles[j * 3], baseTriangles[j * 3 + 1], baseTriangles[j * 3 + 2]);
                vertexBuffer.addNormal(vector3f.x);
                vertexBuffer.addNormal(vector3f.y);
                vertexBuffer.addNormal(vector3f.z);
                vertexBuffer.addNormal(vector3f.x);
                vertexBuffer.addNormal(vector3f.y);
                vertexBuffer.addNormal(vector3f.z);
                vertexBuffer.addNormal(vector3f.x);
                vertexBuffer.addNormal(vector3f.y);
                vertexBuffer.addNormal(vector3f.z);
            }

        } else {
            // Corner normals follow the index list, which lines up with baseTriangles because
            // computeGroups builds baseTriangles from the indices position by position.
            for (int k = 0; k < avector3f.length; k++) {
                vertexBuffer.addNormal(avector3f[k].x);
                vertexBuffer.addNormal(avector3f[k].y);
                vertexBuffer.addNormal(avector3f[k].z);
            }

        }
        // Rewinds the batch buffers before it is returned.
        vertexBuffer.rewindAll();
        return vertexBuffer;
    }

    /**
     * All heightAt overloads write to the shared heightProbe point. Concurrent calls on one mesh
     * overwrite each other's query.
     */
    public final double heightAt(double x, double y) {
        heightProbe.x = x;
        heightProbe.y = y;
        // The result is 1.0E33 where no triangle contains (x, y).
        interpolateHeight(heightProbe);
        return heightProbe.z;
    }

    /**
     * float coordinates are widened into the same shared probe.
     */
    public final double heightAt(float x, float y) {
        heightProbe.x = x;
        heightProbe.y = y;
        interpolateHeight(heightProbe);
        return heightProbe.z;
    }

    /**
     * recordIndex stays set for later calls until resetFlag clears it.
     */
    public final double heightAt(float x, float y, boolean recordIndex) {
        heightProbe.x = x;
        heightProbe.y = y;
        this.recordLastIndex = recordIndex;
        interpolateHeight(heightProbe);
        return heightProbe.z;
    }

    public PolygonSet getClipArea() {
        return clipArea;
    }

    public int[] getIndices() {
        return triangleIndices;
    }

    /**
     * Region id of each labelled triangle in triangle order; null without regionIds or with fewer
     * than three labelled triangles.
     */
    public int[] getVisibleIndices() {
        if (regionIds != null) {
            int i = 0;
            for (int j = 0; j < componentLabels.length; j++)
            {
                if (componentLabels[j] != 0) {
                    i++;
                }
            }

            // Fewer than three labelled triangles give null.
            if (i < 3) {
                return null;
            }
            int ai[] = new int[i * 3];
            int k = 0;
            for (int i1 = 0; i1 < componentLabels.length; i1++) {
                if (componentLabels[i1] != 0) {
                    // Region ids are written in triangle order of the labelled triangles.
                    ai[k] = regionIds[i1];
                    k++;
                }
            }

            return ai;
        } else {
            return null;
        }
    }

    /**
     * Same selection as getVisibleIndices, but with the front flag of each labelled triangle;
     * frontFlags must exist, as flagRegion or setFrontFlags provide.
     */
    public boolean[] getVisibleFlags() {
        if (regionIds != null) {
            int i = 0;
            for (int j = 0; j < componentLabels.length; j++)
            {
                if (componentLabels[j] != 0) {
                    i++;
                }
            }

            if (i < 3) {
                return null;
            }
            boolean aflag[] = new boolean[i * 3];
            int k = 0;
            for (int i1 = 0; i1 < componentLabels.length; i1++) {
                if (componentLabels[i1] != 0) {
                    // The flag of triangle i1, from frontFlags.
                    aflag[k] = frontFlags[i1];
                    k++;
                }
            }

            return aflag;
        } else {
            return null;
        }
    }

    /**
     * Corners of every triangle with a nonzero label, three per triangle; null when none is
     * labelled.
     */
    public Point3d[] getLabeledVertices() {
        int i = 0;
        for (int j = 0; j < componentLabels.length; j++)
        {
            if (componentLabels[j] != 0) {
                i++;
            }
        }

        // No labelled triangle gives null.
        if (i < 1) {
            return null;
        }
        Point3d ap3d[] = new Point3d[i * 3];
        System.out.println((new StringBuilder()).append("number of labeled triangles=").append(ap3d.length / 3).toString());
        int k = 0;
        for (int l = 0; l < componentLabels.length; l++) {
            if (componentLabels[l] != 0) {
                ap3d[k * 3] = vertices[triangleIndices[l * 3]];
                ap3d[k * 3 + 1] = vertices[triangleIndices[l * 3 + 1]];
                ap3d[k * 3 + 2] = vertices[triangleIndices[l * 3 + 2]];
                k++;
            }
        }

        return ap3d;
    }

    // each step consumes the head of the work queue until it is empty
    private int floodFillTable(Point3d2i startPt, Point3d2i endPt, int startTriangle, int stamp, int visited[], Hashtable slicers) {
        int endTriangle[] = new int[1];
        endTriangle[0] = -1;
        Vector queue = new Vector();
        queue.add(new Integer(startTriangle));
        // Runs walkIntersectionsToTable until the queue is empty; the result is the triangle
        // holding endPt, or -1 if the walk never reached it.
        while (queue.size() > 0) {
            walkIntersectionsToTable(((Integer) queue.get(0)).intValue(), endTriangle, stamp, visited, queue, startPt, endPt, slicers);
        }
        return endTriangle[0];
    }

    /**
     * Same loop with walkIntersectionsToCell, which collects the triangles passed into the given
     * cell.
     */
    private int floodFillCell(Point3d2i startPt, Point3d2i endPt, int startTriangle, int stamp, int visited[], TriangleSlicer cell) {
        int endTriangle[] = new int[1];
        endTriangle[0] = -1;
        Vector queue = new Vector();
        queue.add(new Integer(startTriangle));
        while (queue.size() > 0) {
            walkIntersectionsToCell(((Integer) queue.get(0)).intValue(), endTriangle, stamp, visited, queue, startPt, endPt, cell);
        }
        return endTriangle[0];
    }

    // like the other flood fills, but gives up after as many steps as there are index entries
    private int floodFillList(Point3d2i startPt, Point3d2i endPt, int startTriangle, int stamp, int visited[], Vector crossings) {
        // endTriangle stays -1 unless a step finds the triangle holding endPt.
        int endTriangle[] = new int[1];
        endTriangle[0] = -1;
        Vector queue = new Vector();
        queue.add(new Integer(startTriangle));
        int k;
        // At most one step per index entry.
        for (k = 0; queue.size() > 0 && k < triangleIndices.length; k++) {
            walkIntersectionsToList(((Integer) queue.get(0)).intValue(), endTriangle, stamp, visited, queue, startPt, endPt, crossings);
        }
        // Reaching the cap prints the message and returns -1, which stops the caller from walking
        // further segments.
        if (k >= triangleIndices.length) {
            System.out.println("Endles loop");
            return -1;
        }
        return endTriangle[0];
    }

    public final String getLabel() {
        return label;
    }

    public int[] getAdjacency() {
        return neighbors;
    }

    public Point3d getMaxNormal() {
        return maxNormal;
    }

    public Point3d getMinNormal() {
        return minNormal;
    }

    /**
     * Each vertex normal is the sum of the face normals of the triangles that use it, then
     * normalized. This rebuilds vertexNormals on every call and does not touch the cornerNormals cache.
     */
    public Vector3f[] computeNormals() {
        // No index data gives null.
        if (triangleIndices == null) {
            return null;
        }
        int i = triangleIndices.length / 3;
        vertexNormals = new Vector3f[vertices.length];
        for (int j = 0; j < vertices.length; j++) {
            vertexNormals[j] = new Vector3f(0F, 0F, 0F);
        }

        for (int k = 0; k < i; k++) {
            // Each face normal is added to all three of its vertices before the sums are
            // normalized.
            Vector3f vector3f = NormalCalculator.computeNormal(vertices[triangleIndices[k * 3]], vertices[triangleIndices[k * 3 + 1]], vertices[triangleIndices[k * 3 + 2]]);
            vertexNormals[triangleIndices[k * 3]].x += vector3f.x;
            vertexNormals[triangleIndices[k * 3]].y += vector3f.y;
            vertexNormals[triangleIndices[k * 3]].z += vector3f.z;
            vertexNormals[triangleIndices[k * 3 + 1]].x += vector3f.x;
            vertexNormals[triangleIndices[k * 3 + 1]].y += vector3f.y;
            vertexNormals[triangleIndices[k * 3 + 1]].z += vector3f.z;
            vertexNormals[triangleIndices[k * 3 + 2]].x += vector3f.x;
            vertexNormals[triangleIndices[k * 3 + 2]].y += vector3f.y;
            vertexNormals[triangleIndices[k * 3 + 2]].z += vector3f.z;
        }

        for (int l = 0; l < vertices.length; l++) {
            vertexNormals[l].normalize();
        }

        return vertexNormals;
    }

    public Vector3f[] getNormals() {
        // The result is computed once and cached. Later changes to vertices or indices are not
        // reflected until cornerNormals is reset.
        if (cornerNormals != null) {
            return cornerNormals;
        }
        if (triangleIndices == null) {
            return null;
        }
        // Same accumulation as computeNormals; vertexNormals is refreshed as a side effect.
        int i = triangleIndices.length / 3;
        vertexNormals = new Vector3f[vertices.length];
        for (int j = 0; j < vertices.length; j++) {
            vertexNormals[j] = new Vector3f(0F, 0F, 0F);
        }

        for (int k = 0; k < i; k++) {
            Vector3f vector3f = NormalCalculator.computeNormal(vertices[triangleIndices[k * 3]], vertices[triangleIndices[k * 3 + 1]], vertices[triangleIndices[k * 3 + 2]]);
            vertexNormals[triangleIndices[k * 3]].x += vector3f.x;
            vertexNormals[triangleIndices[k * 3]].y += vector3f.y;
            vertexNormals[triangleIndices[k * 3]].z += vector3f.z;
            vertexNormals[triangleIndices[k * 3 + 1]].x += vector3f.x;
            vertexNormals[triangleIndices[k * 3 + 1]].y += vector3f.y;
            vertexNormals[triangleIndices[k * 3 + 1]].z += vector3f.z;
            vertexNormals[triangleIndices[k * 3 + 2]].x += vector3f.x;
            vertexNormals[triangleIndices[k * 3 + 2]].y += vector3f.y;
            vertexNormals[triangleIndices[k * 3 + 2]].z += vector3f.z;
        }

        for (int l = 0; l < vertices.length; l++) {
            vertexNormals[l].normalize();
        }

        // expand to one normal per index entry and track the normals' extent
        cornerNormals = new Vector3f[triangleIndices.length];
        // After normalize, the components lie in [-1, 1]. These start values lie outside that
        // range, so the first normal replaces them. getMinNormal() and getMaxNormal() return this extent
        // and are meaningful only after getNormals has run.
        minNormal.x = 10D;
        minNormal.y = 10D;
        minNormal.z = 10D;
        maxNormal.x = -10D;
        maxNormal.y = -10D;
        maxNormal.z = -10D;
        for (int i1 = 0; i1 < triangleIndices.length; i1++) {
            // Each index entry points at its vertex's normal object, so corners of one vertex
            // share the same Vector3f.
            cornerNormals[i1] = vertexNormals[triangleIndices[i1]];
            if (cornerNormals[i1].x < minNormal.x) {
                minNormal.x = cornerNormals[i1].x;
            }
            if (cornerNormals[i1].y < minNormal.y) {
                minNormal.y = cornerNormals[i1].y;
            }
            if (cornerNormals[i1].z < minNormal.z) {
                minNormal.z = cornerNormals[i1].z;
            }
            if (cornerNormals[i1].x > maxNormal.x) {
                maxNormal.x = cornerNormals[i1].x;
            }
            if (cornerNormals[i1].y > maxNormal.y) {
                maxNormal.y = cornerNormals[i1].y;
            }
            if (cornerNormals[i1].z > maxNormal.z) {
                maxNormal.z = cornerNormals[i1].z;
            }
        }

        return cornerNormals;
    }

    public int getTriangleCount() {
        return triangleIndices.length / 3;
    }

    public int[] getLabels() {
        return regionIds;
    }

    public Vector getOpenBoundaryLines() {
        return openBoundaryLines;
    }

    public Vector getContours() {
        return contours;
    }

   /**
    * Both arrays need one slot per vertex. A plane z = a*x + b*y + c has a normal along (-a, -b,
    * 1), so -nx/nz gives a. Example: normal (-0.6, 0, 0.8) gives slopeX 0.75.
    */
   public void computeVertexGradients(double[] slopeX, double[] slopeY) {
      // getNormals refreshes vertexNormals only when its cache is empty; otherwise the
      // vertexNormals left by the last computation are used.
      this.getNormals();
      Vector3f[] normals = this.vertexNormals;

      for(int i = 0; i < normals.length; ++i) {
         // A normal with z 0 has no finite slope.
         slopeX[i] = -1.0F * normals[i].x / normals[i].z;
         slopeY[i] = -1.0F * normals[i].y / normals[i].z;
      }

   }

   public Point3d[] getVertices() {
      return this.vertices;
   }

   public BoundingBox getBounds() {
      return this.bounds;
   }

   /**
    * Rasterizes this mesh onto the grid points, clamps it between the grid values and the lower
    * grid, lowers the grid values in place and returns {surface, original, difference}; 1.0E33
    * marks points without data in all three.
    */
   public final Vector subtractGrid(ElevationGrid grid, ElevationGrid lowerGrid) {
      float[] surface = new float[grid.getPointCount()];

      for(int i = 0; i < grid.getPointCount(); ++i) {
         surface[i] = 1.0E33F;
      }

      // Each point covered by a triangle gets this mesh's height; the others keep 1.0E33.
      this.interpolateGrid(surface, grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY());
      float[] values = grid.getRawValues();
      // Keeps the grid values as they were before this method writes into the array getRawValues
      // returns.
      float[] original = new float[grid.getPointCount()];

      int i;
      for(i = 0; i < grid.getPointCount(); ++i) {
         original[i] = values[i];
      }

      float[] lowerValues = null;
      if (lowerGrid != null) {
         lowerValues = lowerGrid.getRawValues();
      }

      for(i = 0; i < grid.getPointCount(); ++i) {
         // Lower grid handling only where this mesh has data.
         if (surface[i] < 1.0E32F && lowerGrid != null && lowerValues != null) {
            // Where the grid is not above the lower grid, this mesh's value is dropped.
            if (values[i] <= lowerValues[i]) {
               surface[i] = 1.0E33F;
            }

            // This mesh is raised to the lower grid where it lies beneath it.
            if (surface[i] < lowerValues[i]) {
               surface[i] = lowerValues[i];
            }
         }

         // Where this mesh still has data, it either fills or lowers the grid value or is dropped.
         if (surface[i] < 1.0E32F) {
            // A grid point without data takes this mesh's height.
            if (values[i] > 1.0E32D) {
               values[i] = surface[i];
            } else if (surface[i] > values[i]) {
               surface[i] = 1.0E33F;
            } else {
               // This mesh at or below the grid value lowers the grid to it. Example: grid 10 and
               // mesh 7 set the grid to 7; the difference below is 3.
               values[i] = surface[i];
            }
         }

         // A grid value below the lower grid invalidates the surface value there.
         if (lowerGrid != null && lowerValues != null && values[i] < lowerValues[i]) {
            surface[i] = 1.0E33F;
         }
      }

      // The original is masked wherever the surface has no value, so both grids have data at the
      // same points.
      for(i = 0; i < grid.getPointCount(); ++i) {
         if (surface[i] > 1.0E32D) {
            original[i] = 1.0E33F;
         }
      }

      float[] difference = new float[grid.getPointCount()];

      // Difference is original minus surface where both have data.
      for(int j = 0; j < grid.getPointCount(); ++j) {
         if (surface[j] < 1.0E32D && original[j] < 1.0E32D) {
            difference[j] = original[j] - surface[j];
         } else {
            difference[j] = 1.0E33F;
         }
      }

      ElevationGrid surfaceGrid = new ElevationGrid(grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY(), surface);
      ElevationGrid originalGrid = new ElevationGrid(grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY(), original);
      ElevationGrid differenceGrid = new ElevationGrid(grid.getXCoords(), grid.getYCoords(), grid.getMinX(), grid.getMinY(), difference);
      // The three grids share the coordinate arrays of the input grid.
      Vector result = new Vector();
      result.add(surfaceGrid);
      result.add(originalGrid);
      result.add(differenceGrid);
      return result;
   }

   /**
    * Builds a grid from origin to corner with the given step, filled from this mesh; null when
    * interpolateGrid reports nothing. Example: origin x 0, corner x 10 and step 3 give 4 columns
    * at offsets 0, 3, 6 and 9.
    */
   public final ElevationGrid createGrid(double step, Point2D.Double origin, Point2D.Double corner) {
      double minX = 9.999999944957273E32D;
      double maxX = -9.999999944957273E32D;
      double minY = 9.999999944957273E32D;
      double maxY = -9.999999944957273E32D;
      double cornerX = corner.x;
      double cornerY = corner.y;
      double originX = origin.x;
      double originY = origin.y;
      // Integer division rounds down, so a corner that is not on the step is not reached.
      int columns = (int)((cornerX - originX) / step) + 1;
      int rows = (int)((cornerY - originY) / step) + 1;
      float[] xs = new float[columns];

      int i;
      for(i = 0; i < columns; ++i) {
         // Coordinates are stored as offsets from the origin, which interpolateGrid adds back.
         xs[i] = (float)(step * (double)i);
      }

      float[] ys = new float[rows];

      for(i = 0; i < rows; ++i) {
         ys[i] = (float)(step * (double)i);
      }

      // Row-major: row i, column j is at i * columns + j.
      float[] values = new float[rows * columns];

      for(int j = 0; j < rows * columns; ++j) {
         values[j] = 1.0E33F;
      }

      // Cells no triangle covers keep 1.0E33.
      if (this.interpolateGrid(values, xs, ys, originX, originY)) {
         return new ElevationGrid(xs, ys, originX, originY, values);
      } else {
         return null;
      }
   }

   /**
    * The array itself, not a copy.
    */
   public int[] componentLabels() {
      return this.componentLabels;
   }

   /**
    * Maps a point to coordinates relative to the world's extent, 0 at the left and bottom edges
    * and 1 at the right and top. Example: origin (0, 100) and bottom-right (200, 0) turn (50, 25)
    * into (0.25, 0.25).
    */
   public static void toGridCoords(WorldInfo world, Point3d point, Point2D.Float result) {
      double left = world.getOrigin().x;
      double bottom = world.getBottomRight().y;
      double width = world.getBottomRight().x - world.originX;
      double height = world.originY - world.getBottomRight().y;
      double scaleX = 1.0D / width;
      double scaleY = 1.0D / height;
      // z is ignored.
      double gridX = (point.x - left) * scaleX;
      double gridY = (point.y - bottom) * scaleY;
      result.x = (float)gridX;
      result.y = (float)gridY;
   }

   /**
    * Subtracts the other surface's height from every corner and builds a new mesh from the result.
    */
   public TriangleMesh subtractSurface(TriangleMesh other) {
      Point3d[] points = this.getTriangleVertices();
      Point3d[] shifted = new Point3d[points.length];

      for(int i = 0; i < points.length; ++i) {
         // Where the other surface has no triangle, heightAt gives 1.0E33, so the corner drops to
         // about -1.0E33.
         shifted[i] = new Point3d(
               points[i].x, points[i].y, points[i].z - other.heightAt(points[i].x, points[i].y));
      }

      // Each corner becomes a new Point3d; the new mesh merges equal ones again in sortAndGroup.
      return new TriangleMesh(shifted, "");
   }

   public Point3d[] getTriangleVertices() {
      return this.baseTriangles;
   }

   /**
    * Per triangle slopes, same formula as computeVertexGradients; both arrays need one slot per
    * triangle.
    */
   public void computeTriangleGradients(double[] slopeX, double[] slopeY) {
      int triangleCount = this.triangleIndices.length / 3;
      double maxSlope = 0.0D;

      for(int i = 0; i < triangleCount; ++i) {
         Vector3f normal = NormalCalculator.computeNormal(
               this.vertices[this.triangleIndices[i * 3]], this.vertices[this.triangleIndices[i * 3 + 1]], this.vertices[this.triangleIndices[i * 3 + 2]]);

         // Example: a face normal (0, 0.6, 0.8) gives slopeY -0.75.
         slopeX[i] = -1.0F * normal.x / normal.z;
         slopeY[i] = -1.0F * normal.y / normal.z;
         if (Math.abs(slopeX[i]) > maxSlope) {
            maxSlope = slopeX[i];
         }

         if (Math.abs(slopeY[i]) > maxSlope) {
            maxSlope = slopeY[i];
         }
      }

   }

   /**
    * Drapes one piece over the mesh: walks each segment from the triangle recorded for the first
    * point, collects crossing and end points with z and w, sorts them and drops points whose w
    * repeats. Returns null for fewer than two points.
    */
   private Vector collectContourPoints(Vector segmentPoints, int startIndex, int[] indices, boolean skipDuplicates) {
      Vector collected = new Vector();
      // A single point has no segment to walk.
      if (segmentPoints.size() <= 1) {
         return null;
      } else {
         // The first point's triangle comes from splitByRegion; -1 there means nothing is walked.
         int current = ((Point3d2i)segmentPoints.get(0)).indexI;
         collected.add(segmentPoints.get(0));

         for(int i = 0; i < segmentPoints.size() - 1; ++i) {
            Point3d2i from = (Point3d2i)segmentPoints.get(i);
            Point3d2i to = (Point3d2i)segmentPoints.get(i + 1);
            if (current > -1) {
               // Each segment walk starts in the triangle where the previous one ended; the stamp
               // startIndex + i keeps segments apart in indices.
               current = this.floodFillList(from, to, current, startIndex + i, indices, collected);
            } else if (debug) {
               System.out.println("ungewoehnliche Situation " + from + "  " + to);
            }
         }

         Point3d2i[] sorted = new Point3d2i[collected.size()];

         for(int i = 0; i < sorted.length; ++i) {
            sorted[i] = (Point3d2i)collected.get(i);
         }

         (new Sorter()).sort(sorted, new SampleComparator(), false);
         // After sorting with SampleComparator, a point is dropped when its w lies within 1e-6 of
         // the last kept point's w, which removes crossings found from both sides of an edge.
         Vector result = new Vector();
         double lastValue = 1.0E33D;

         for(int i = 0; i < sorted.length; ++i) {
            if (skipDuplicates) {
               // lastValue starts at 1.0E33, so the first point is always kept.
               if (Math.abs(sorted[i].w - lastValue) > 1.0E-6D) {
                  result.add(sorted[i]);
                  lastValue = sorted[i].w;
               }
            } else {
               result.add(sorted[i]);
               lastValue = sorted[i].w;
            }
         }

         collected = null;
         return result;
      }
   }

   /**
    * Adds each segment of a piece to the slicers of the triangles it passes, starting in the
    * triangle recorded for the first point.
    */
   private void traceContours(Vector segmentPoints, int startIndex, int[] indices, Hashtable slicers) {
      if (segmentPoints.size() <= 1) {
         return;
      } else {
         int current = ((Point3d2i)segmentPoints.get(0)).indexI;
         // A piece whose first point lies on no triangle is skipped.
         if (((Point3d2i)segmentPoints.get(0)).indexI <= -1) {
            return;
         } else {
            Point3d2i first = (Point3d2i)segmentPoints.get(0);
            Point3d2i second = (Point3d2i)segmentPoints.get(1);
            TriangleSlicer slicer = (TriangleSlicer)slicers.get(Integer.toString(current));
            if (slicer == null) {
               slicer = this.triangleAt(current);
               slicers.put(Integer.toString(current), slicer);
            }

            // The walks record a segment only in triangles they enter across an edge or that hold
            // the segment's end, so the start triangle gets the first segment here.
            slicer.addLine(new Line2D.Double(first.x, first.y, second.x, second.y));

            for(int i = 0; i < segmentPoints.size() - 1; ++i) {
               Point3d2i from = (Point3d2i)segmentPoints.get(i);
               Point3d2i to = (Point3d2i)segmentPoints.get(i + 1);
               if (current > -1) {
                  // Each segment walk starts in the triangle where the previous one ended.
                  current = this.floodFillTable(from, to, current, startIndex + i, indices, slicers);
               } else if (debug) {
                  System.out.println("ungewoehnliche Situation " + from + "  " + to);
               }
            }

         }
      }
   }

   /**
    * Linear search; returns the first triangle in index order whose pointInTriangle test passes,
    * or -1.
    */
   public int findContainingTriangle(double x, double y) {
      for(int i = 0; i < this.triangleIndices.length / 3; ++i) {
         if (GeometryUtil.pointInTriangle(
               this.vertices[this.triangleIndices[i * 3]].x,
               this.vertices[this.triangleIndices[i * 3]].y,
               this.vertices[this.triangleIndices[i * 3 + 1]].x,
               this.vertices[this.triangleIndices[i * 3 + 1]].y,
               this.vertices[this.triangleIndices[i * 3 + 2]].x,
               this.vertices[this.triangleIndices[i * 3 + 2]].y,
               x,
               y)) {
            // A point on an edge shared by two triangles gets whichever passes first.
            return i;
         }
      }

      return -1;
   }

   /**
    * The open edges of the mesh (edge slots without a neighbouring triangle), each a Vector of its
    * two corner points, read as detectTriangles reads them; joinLines makes the outline of them.
    */
   public Vector getBoundaryLines() {
      Vector result = new Vector();
      if (neighbors == null)
         return result;
      for (int i = 0; i < neighbors.length; i++) {
         if (neighbors[i] == -1) {
            Vector edge = new Vector();
            edge.add(vertices[triangleIndices[i]]);
            // The edge ends at the next corner of the same triangle, wrapping from corner 2 to
            // corner 0. Example: slot 5 ends at corner 3.
            edge.add(vertices[triangleIndices[i % 3 < 2 ? i + 1 : i - 2]]);
            result.add(edge);
         }
      }
      return result;
   }

   public Vector getBreakLines() {
      return this.breakLines;
   }

   /** indices of the triangles picked in the map, in picking order */
   private Vector selectedTriangles = new Vector();

   /** Adds the triangle to the selection. */
   public void selectTriangle(int index) {
      // The same index can be selected more than once.
      selectedTriangles.add(Integer.valueOf(index));
   }

   public Vector getSelectedTriangles() {
      return selectedTriangles;
   }

   // For both edges, keeps the neighbouring triangles with the lowest and the highest value.
   private void updateEdgeExtrema(int edge, int otherEdge, double value, double otherValue) {
      // Both flags become true when the two angles differ by more than 1e-6; propagateParity flips
      // parity across edges whose flag is set.
      boolean changed = false;
      boolean otherChanged = false;
      // Example: a first call with 200 from triangle t stores t at 200 in neighbors; a second with
      // 90 from u stores u in altNeighbors, then swaps so u at 90 is the minimum and t at 200 the
      // maximum; a later 300 from w replaces the maximum, while 150 changes nothing.
      if (Math.abs(value - otherValue) > 1.0E-6D) {
         changed = true;
         otherChanged = true;
      }

      // Each edge slot is 3 * triangle + corner, so slot / 3 is the owning triangle.
      // neighbors/angleLeft keep the lowest value seen across the edge and altNeighbors/angleRight
      // keep the highest. A value equal to the current minimum or maximum never replaces it.
      int swapTriangle;
      if (this.neighbors[edge] == -1) {
         this.neighbors[edge] = otherEdge / 3;
         this.angleLeft[edge] = value;
         this.edgeFlags[edge] = changed;
      } else if (this.altNeighbors[edge] == -1) {
         if (this.neighbors[edge] != otherEdge / 3) {
            this.altNeighbors[edge] = otherEdge / 3;
            this.angleRight[edge] = value;
            this.altEdgeFlags[edge] = changed;
            // When the second entry arrives, the two are swapped if needed so that angleLeft <=
            // angleRight always holds. A triangle already stored as the minimum is not stored
            // again as the maximum.
            if (this.angleLeft[edge] > this.angleRight[edge]) {
               value = this.angleLeft[edge];
               swapTriangle = this.neighbors[edge];
               changed = this.edgeFlags[edge];
               this.neighbors[edge] = this.altNeighbors[edge];
               this.angleLeft[edge] = this.angleRight[edge];
               this.edgeFlags[edge] = this.altEdgeFlags[edge];
               this.altNeighbors[edge] = swapTriangle;
               this.angleRight[edge] = value;
               this.altEdgeFlags[edge] = changed;
            }
         }
      } else if (value < this.angleLeft[edge]) {
         this.neighbors[edge] = otherEdge / 3;
         this.angleLeft[edge] = value;
         this.edgeFlags[edge] = changed;
      } else if (value > this.angleRight[edge]) {
         this.altNeighbors[edge] = otherEdge / 3;
         this.angleRight[edge] = value;
         this.altEdgeFlags[edge] = changed;
      }

      // The other edge gets the same treatment with otherValue, recording this edge's triangle.
      if (this.neighbors[otherEdge] == -1) {
         this.neighbors[otherEdge] = edge / 3;
         this.angleLeft[otherEdge] = otherValue;
         this.edgeFlags[otherEdge] = otherChanged;
      } else if (this.altNeighbors[otherEdge] == -1) {
         if (this.neighbors[otherEdge] != edge / 3) {
            this.altNeighbors[otherEdge] = edge / 3;
            this.angleRight[otherEdge] = otherValue;
            this.altEdgeFlags[otherEdge] = otherChanged;
            if (this.angleLeft[otherEdge] > this.angleRight[otherEdge]) {
               otherValue = this.angleLeft[otherEdge];
               swapTriangle = this.neighbors[otherEdge];
               otherChanged = this.edgeFlags[otherEdge];
               this.neighbors[otherEdge] = this.altNeighbors[otherEdge];
               this.angleLeft[otherEdge] = this.angleRight[otherEdge];
               this.edgeFlags[otherEdge] = this.altEdgeFlags[otherEdge];
               this.altNeighbors[otherEdge] = swapTriangle;
               this.angleRight[otherEdge] = otherValue;
               this.altEdgeFlags[otherEdge] = otherChanged;
            }
         }
      } else if (otherValue < this.angleLeft[otherEdge]) {
         this.neighbors[otherEdge] = edge / 3;
         this.angleLeft[otherEdge] = otherValue;
         this.edgeFlags[otherEdge] = otherChanged;
      } else if (otherValue > this.angleRight[otherEdge]) {
         this.altNeighbors[otherEdge] = edge / 3;
         this.angleRight[otherEdge] = otherValue;
         this.altEdgeFlags[otherEdge] = otherChanged;
      }

   }

   /**
    * Without regionIds nothing happens. Otherwise each face of the region that no earlier walk
    * reached seeds a parity walk with flag.
    */
   public void flagRegion(int region, boolean flag) {
      if (this.regionIds != null) {
         this.clearFlags();
         // frontFlags is reallocated, so flags from earlier calls are lost.
         this.frontFlags = new boolean[this.componentLabels.length];

         for(int i = 0; i < this.regionIds.length; ++i) {
            // Walks cross into other regions, so faces of this region reached that way are not
            // seeded again.
            if (this.componentLabels[i] == 0 && this.regionIds[i] == region) {
               // The seed face gets flag; its neighbours get flag or its opposite across flagged
               // edges.
               this.traverseFromIdent(region, i, flag);
            }
         }

      }
   }

   /**
    * Labels each connected piece of the region in componentLabels with 1, 2, ... and returns the
    * start triangle of each piece in that order, so start i stands for label i + 1.
    */
   public Vector collectRegion(int region) {
      Vector starts = new Vector();
      if (this.regionIds != null) {
         this.clearFlags();
         // order starts at 1 so a labelled triangle never reads as 0.
         int order = 0;
         ++order;

         for(int i = 0; i < this.regionIds.length; ++i) {
            // Triangles of the region not reached yet start a new piece.
            if (this.componentLabels[i] == 0 && this.regionIds[i] == region) {
               starts.add(new Integer(i));
               // The walk follows only edges without an alternate neighbour and stays in the
               // region.
               this.traverseRange(region, i, order);
               ++order;
            }
         }

         return starts;
      } else {
         return starts;
      }
   }

   // Densifies the triangulation with centroids of large triangles inside the clip area, then clips the result.
   public void rebuildTin(BoundingBox area, double factor, boolean refine) {
      // Works on a copy of the clip contours.
      PolygonSet clip = new PolygonSet(GeometryUtil.copyContours(this.clipArea.getContours()));
      double areaLimit = Math.sqrt(area.maxX - area.minX) * (area.maxY - area.minY) * factor;
      // Triangles with an area at least this large get their centroid added. Example: clip bounds
      // 100 wide and 50 high with factor 0.1 give sqrt(100) * 50 * 0.1 = 50.
      double clipAreaLimit = Math.sqrt(clip.getBounds().maxX - clip.getBounds().minX) * (clip.getBounds().maxY - clip.getBounds().minY) * factor;
      Vector points = new Vector();
      int maxIterations = 15;
      // boundaryFlags must be current before the border triangles are chosen.
      this.markBoundaryVertices();

      for(int i = 0; i < this.vertices.length; ++i) {
         points.add(this.vertices[i]);
      }

      Vector additional = new Vector();
      boolean added = true;

      // Before the loop, markBoundaryVertices rebuilds boundaryFlags. Only triangles whose three corners
      // all lie on the outer edge, with at most one open edge, get their centroid added here.
      for(int t = 0; t < this.triangleIndices.length; t += 3) {
         // A triangle with all three corners on the border and fewer than two open edges gets its
         // centroid added once, before the loop.
         if (this.boundaryFlags[this.triangleIndices[t]] == 1
               && this.boundaryFlags[this.triangleIndices[t + 1]] == 1
               && this.boundaryFlags[this.triangleIndices[t + 2]] == 1) {
            int openEdges = 0;
            if (this.neighbors[t] < 0) {
               ++openEdges;
            }

            if (this.neighbors[t + 1] < 0) {
               ++openEdges;
            }

            if (this.neighbors[t + 2] < 0) {
               ++openEdges;
            }

            // One open edge or none; triangles with two or three open edges stand out of the
            // border and add nothing.
            if (openEdges < 2) {
               additional.add(
                     new Point3d(
                           (this.vertices[this.triangleIndices[t]].x + this.vertices[this.triangleIndices[t + 1]].x + this.vertices[this.triangleIndices[t + 2]].x) / 3.0D,
                           (this.vertices[this.triangleIndices[t]].y + this.vertices[this.triangleIndices[t + 1]].y + this.vertices[this.triangleIndices[t + 2]].y) / 3.0D,
                           (this.vertices[this.triangleIndices[t]].z + this.vertices[this.triangleIndices[t + 1]].z + this.vertices[this.triangleIndices[t + 2]].z) / 3.0D));
            }
         }
      }

      // The loop starts from the current triangles and replaces them with each new triangulation.
      Point3d[] triangles = this.baseTriangles;
      int iteration = 0;

      // At most 15 rounds; a round that adds nothing ends the loop.
      while(added && iteration < maxIterations) {
         ++iteration;
         added = false;
         if (debug) {
            System.out.println("Count for better tin = " + iteration + "  number of TRIs " + triangles.length / 3);
         }

         for(int t = 0; t < triangles.length; t += 3) {
            // Each round tests every triangle of the latest triangulation; a triangle whose area
            // is not below the limit adds its centroid if that lies in the clip area.
            if (!(GeometryUtil.triangleArea(triangles[t], triangles[t + 1], triangles[t + 2]) < clipAreaLimit)) {
               Point3d centroid = new Point3d(
                     (triangles[t].x + triangles[t + 1].x + triangles[t + 2].x) / 3.0D,
                     (triangles[t].y + triangles[t + 1].y + triangles[t + 2].y) / 3.0D,
                     (triangles[t].z + triangles[t + 1].z + triangles[t + 2].z) / 3.0D);
               // Centroids outside the clip area are not added.
               if (this.clipArea.contains(centroid.x, centroid.y)) {
                  additional.add(centroid);
                  added = true;
               }
            }
         }

         if (added) {
            Vector allPoints = new Vector();

            for(int k = 0; k < points.size(); ++k) {
               allPoints.add(points.get(k));
            }

            for(int k = 0; k < additional.size(); ++k) {
               allPoints.add(additional.get(k));
            }

            if (debug) {
               System.out.println("New Delauns starts with " + additional.size() + " additional points");
            }

            // Original vertices plus every added centroid so far, passed through
            // removeNearDuplicates with 1.0 as its distance argument, then triangulated anew.
            Vector filtered = GeometryUtil.removeNearDuplicates(allPoints, 1.0D);
            VoronoiDiagram diagram = new VoronoiDiagram();
            diagram.setMinAngle(0.0F);
            diagram.buildDiagram(filtered);
            // The next round tests this new triangulation.
            triangles = diagram.getTriangles();
            if (debug) {
               System.out.println("New Delauny with " + triangles.length / 3);
            }
         }
      }

      if (debug) {
         System.out.println("Delauny already finished - start cleaning");
      }

      if (debug) {
         System.out.println("Iterations for better TIn " + iteration);
      }

      Point3d[] result;
      // With refine, this mesh's gradients and arrays are handed to SurfaceBuilder, and the
      // original vertices plus the additional points are triangulated once more; the loop's last
      // triangulation is not used then.
      if (refine) {
         double[] triangleSlopeX = new double[this.getTriangleCount()];
         double[] triangleSlopeY = new double[this.getTriangleCount()];
         this.computeTriangleGradients(triangleSlopeX, triangleSlopeY);
         double[] vertexSlopeX = new double[this.getVertices().length];
         double[] vertexSlopeY = new double[this.getVertices().length];
         this.computeVertexGradients(vertexSlopeX, vertexSlopeY);
         Point3d[] meshVertices = this.getVertices();
         double[] xs = new double[meshVertices.length];
         double[] ys = new double[meshVertices.length];
         double[] zs = new double[meshVertices.length];

         for(int i = 0; i < meshVertices.length; ++i) {
            xs[i] = meshVertices[i].x;
            ys[i] = meshVertices[i].y;
            zs[i] = meshVertices[i].z;
         }

         int[] indices = this.getIndices();
         int[] firstCorner = new int[indices.length / 3];
         int[] secondCorner = new int[indices.length / 3];
         int[] thirdCorner = new int[indices.length / 3];

         // The surface builder expects one-based indices.
         for(int i = 0; i < indices.length / 3; ++i) {
            // Corner indices are passed one-based.
            firstCorner[i] = indices[i * 3] + 1;
            secondCorner[i] = indices[i * 3 + 1] + 1;
            thirdCorner[i] = indices[i * 3 + 2] + 1;
         }

         int triangleCount = indices.length / 3;
         int[] adjacency = this.getAdjacency();
         int[] firstNeighbor = new int[adjacency.length / 3];
         int[] secondNeighbor = new int[adjacency.length / 3];
         int[] thirdNeighbor = new int[adjacency.length / 3];

         for(int i = 0; i < adjacency.length / 3; ++i) {
            // Neighbour numbers are shifted by one as well, so an open edge (-1) becomes 0.
            firstNeighbor[i] = adjacency[i * 3] + 1;
            secondNeighbor[i] = adjacency[i * 3 + 1] + 1;
            thirdNeighbor[i] = adjacency[i * 3 + 2] + 1;
         }

         // Receives the additional Vector as well as this mesh's height range.
         new SurfaceBuilder(
               xs, ys, zs, firstCorner, secondCorner, thirdCorner, firstNeighbor, secondNeighbor, thirdNeighbor, vertexSlopeX, vertexSlopeY, triangleSlopeX, triangleSlopeY, triangleCount, additional, this.bounds.minZ, this.bounds.maxZ);

         // The original points plus the additional points form the final point set.
         for(int i = 0; i < additional.size(); ++i) {
            points.add(additional.get(i));
         }

         VoronoiDiagram diagram = new VoronoiDiagram();
         diagram.setMinAngle(0.0F);
         // removeNearDuplicates is called with 1.0 again.
         diagram.buildDiagram(GeometryUtil.removeNearDuplicates(points, 1.0D));
         result = diagram.getTriangles();
      } else {
         result = triangles;
      }

      if (result != null) {
         // A result of one triangle or less leaves the mesh as it was, since setTrianglesFiltered
         // ignores null.
         if (result.length > 3) {
            TriangleMesh mesh = new TriangleMesh(result, "NN");
            if (debug) {
               System.out.println("Start clipping TIN");
            }

            // Only the inside part of the new triangulation within this mesh's clip area is kept.
            Point3d[] clipped = (Point3d[])mesh.clipToPolygon(this.clipArea, false).get(0);
            if (debug) {
               System.out.println("Endclipping TIN");
            }

            this.setTrianglesFiltered(clipped);
         } else {
            // setTrianglesFiltered ignores null, so the mesh stays unchanged.
            this.setTrianglesFiltered((Point3d[])null);
         }
      } else {
         this.setTrianglesFiltered((Point3d[])null);
      }
   }

   /**
    * Creates a display layer with its own dialog, adds it to the main window and makes it the
    * active layer.
    */
   public TinViewObject toTinLayer(String name) {
      TinDisplayDialog dialog = new TinDisplayDialog(MainApp.mainWindow, name);
      TinViewObject layer = new TinViewObject(name, dialog);
      layer.setKeepBoundary(true);
      // A new array holding the same Point3d objects as baseTriangles.
      Point3d[] copy = new Point3d[this.baseTriangles.length];

      for(int i = 0; i < copy.length; ++i) {
         copy[i] = this.baseTriangles[i];
      }

      layer.setTriangles(copy);
      // Registers the layer with the main window before making it active.
      MainApp.mainWindow.addLayer(layer);
      MainApp.mainWindow.setActiveLayer(layer);
      return layer;
   }

   // Marks both end vertices of every edge that has no neighbouring triangle.
   public void markBoundaryVertices() {
      // Reallocated on every call, so vertices without an open edge read 0.
      this.boundaryFlags = new int[this.vertices.length];

      for(int i = 0; i < this.triangleIndices.length; i += 3) {
         int start;
         int end;
         if (this.neighbors[i] < 0) {
            start = this.triangleIndices[i];
            end = this.triangleIndices[i + 1];
            this.boundaryFlags[start] = 1;
            this.boundaryFlags[end] = 1;
         }

         if (this.neighbors[i + 1] < 0) {
            start = this.triangleIndices[i + 1];
            end = this.triangleIndices[i + 2];
            this.boundaryFlags[start] = 1;
            this.boundaryFlags[end] = 1;
         }

         if (this.neighbors[i + 2] < 0) {
            start = this.triangleIndices[i + 2];
            end = this.triangleIndices[i];
            this.boundaryFlags[start] = 1;
            this.boundaryFlags[end] = 1;
         }
      }

   }

   private boolean sameRegion(int first, int second) {
      return this.regionIds[first] == this.regionIds[second] ? true : true;
   }

   /**
    * Returns false as soon as the second point exceeds the first by more than 1e-6 in x, y or z,
    * checked in that order; with the corners sorted by NodeComparator, sortAndGroup uses it to
    * find where a run of equal points ends.
    */
   private static boolean isOrdered(int first, int second, Integer[] order, Point3d[] points) {
      if (points[order[second]].x - points[order[first]].x > 1.0E-6D) {
         return false;
      } else if (points[order[second]].y - points[order[first]].y > 1.0E-6D) {
         return false;
      } else if (points[order[second]].z - points[order[first]].z > 1.0E-6D) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Debug output of one triangle's corners and its three neighbour numbers.
    */
   public void printTriangle(int triangle) {
      System.out.println(
            "Tri "
                  + triangle
                  + "  "
                  + this.vertices[this.triangleIndices[triangle * 3]]
                  + "  "
                  + this.vertices[this.triangleIndices[triangle * 3 + 1]]
                  + "  "
                  + this.vertices[this.triangleIndices[triangle * 3 + 2]]);
      System.out.println("Nachbarn : " + this.neighbors[triangle * 3] + "  " + this.neighbors[triangle * 3 + 1] + "  " + this.neighbors[triangle * 3 + 2]);
   }

   /**
    * Rebuilds baseTriangles from the merged vertices so equal corners share one Point3d, and gives
    * componentLabels a fresh zeroed array.
    */
   private void computeGroups() {
      // A new array is made only when the length differs; otherwise the existing one is
      // overwritten.
      if (this.triangleIndices.length != this.baseTriangles.length) {
         this.baseTriangles = new Point3d[this.triangleIndices.length];
      }

      // Entry i is the vertex of corner i, keeping baseTriangles in step with triangleIndices.
      for(int i = 0; i < this.triangleIndices.length; ++i) {
         this.baseTriangles[i] = this.vertices[this.triangleIndices[i]];
      }

      // Zeroed labels, one per triangle.
      this.componentLabels = new int[this.triangleIndices.length / 3];
   }

   /**
    * Stops heightAt calls from recording lastIndex.
    */
   public void resetFlag() {
      this.recordLastIndex = false;
   }

   /**
    * Zeroes componentLabels; before the first load there is nothing to clear.
    */
   public void clearFlags() {
      if (this.componentLabels != null) {
         for(int i = 0; i < this.componentLabels.length; ++i) {
            this.componentLabels[i] = 0;
         }

      }
   }

    private boolean initialized = false;

    /**
     * Retriangulates the current vertices after removing points that lie closer together than
     * MainApp.getMinPointDistance() / 100, then keeps the part inside poly.
     */
    public void retriangulateClipped(PolygonSet poly) {

        Vector allpoints = new Vector();
        for (int i = 0; i < vertices.length; i++) {
            allpoints.add(vertices[i]);
        }

        // remove duplicate points (points with a certain min distance to an existing one)
        Vector cleanSet = GeometryUtil.removeNearDuplicates(allpoints, MainApp.getMinPointDistance() / 100.0);

        // build voronoi triangulation
        VoronoiDiagram v = new VoronoiDiagram();
        // A minimum angle of 0 is passed to the Delaunay builder.
        v.setMinAngle(0f);
        v.buildDiagram(cleanSet);
        Point3d[] tris = v.getTriangles();
        // One triangle or less leaves the mesh as it was.
        if (tris != null && tris.length > 3) {

            TriangleMesh m = new TriangleMesh(tris, "NN");

            // now split triangles using poly
            Vector parts = m.clipToPolygon(poly, false);

            // Index 0 of the clip result holds the inside triangles.
            setTrianglesFiltered((Point3d[]) parts.get(0));
        } else {
            // setTrianglesFiltered ignores null, so the mesh stays unchanged.
            setTrianglesFiltered(null);
        }
    }

    /**
     * Writes the mesh as a text STEP file: a fixed header and entity block, a colour, one point
     * entity per vertex, three entities per triangle and the entities that bind the faces into one
     * styled element. The writer is closed at the end.
     */
    public final void writeIfc(PrintWriter pw, String name, Color color) {
        int limit = Array.getLength(vertices);
        pw.println("ISO-10303-21;");

        // Ids for IFC-Export...
        int id = 200;
        // First point id; together with the points written this offset turns vertex numbers into
        // entity ids.
        int IDIFCCARTESIANPOINT;
        IDIFCCARTESIANPOINT = 0;

        // Fixed header section before the data section starts.
        pw.println("HEADER;");
        pw.println("FILE_DESCRIPTION(('ViewDefinition [CoordinationView_V2.0]'),'2;1');");
        pw.println("FILE_NAME('TEST','2020-02-12T13:29:14',(''),(''),'SubsurfaceViewer Export Tool','','');");
        pw.println("FILE_SCHEMA(('IFC2X3'));");
        pw.println("ENDSEC;");
        pw.println("DATA;");

        // Fixed entity block with ids from #1 to #134 (units, contexts, project and site); the
        // lines written later refer to #42, #117 and #134 from it, so renumbering here means
        // changing those references too.
        pw.println(
                ""
                + "#1= IFCORGANIZATION($,'Example Organization',$,$,$);\r\n"
                + "#5= IFCAPPLICATION(#1,'2020','SubsurfaceViewer (R) 2020','SubsurfaceViewer');\r\n"
                + "#6= IFCCARTESIANPOINT((0.,0.,0.));\r\n"
                + "#10= IFCCARTESIANPOINT((0.,0.));\r\n"
                + "#12= IFCDIRECTION((1.,0.,0.));\r\n"
                + "#14= IFCDIRECTION((-1.,0.,0.));\r\n"
                + "#16= IFCDIRECTION((0.,1.,0.));\r\n"
                + "#18= IFCDIRECTION((0.,-1.,0.));\r\n"
                + "#20= IFCDIRECTION((0.,0.,1.));\r\n"
                + "#22= IFCDIRECTION((0.,0.,-1.));\r\n"
                + "#24= IFCDIRECTION((1.,0.));\r\n"
                + "#26= IFCDIRECTION((-1.,0.));\r\n"
                + "#28= IFCDIRECTION((0.,1.));\r\n"
                + "#30= IFCDIRECTION((0.,-1.));\r\n"
                + "#32= IFCAXIS2PLACEMENT3D(#6,$,$);\r\n"
                + "#36= IFCPERSON($,'','unknown',$,$,$,$,$);\r\n"
                + "#38= IFCORGANIZATION($,'','',$,$);\r\n"
                + "#39= IFCPERSONANDORGANIZATION(#36,#38,$);\r\n"
                + "#42= IFCOWNERHISTORY(#39,#5,$,.NOCHANGE.,$,$,$,1573054760);\r\n"
                + "#43= IFCSIUNIT(*,.LENGTHUNIT.,$,.METRE.);\r\n"
                + "#44= IFCSIUNIT(*,.AREAUNIT.,$,.SQUARE_METRE.);\r\n"
                + "#45= IFCSIUNIT(*,.VOLUMEUNIT.,$,.CUBIC_METRE.);\r\n"
                + "#46= IFCSIUNIT(*,.PLANEANGLEUNIT.,$,.RADIAN.);\r\n"
                + "#47= IFCDIMENSIONALEXPONENTS(0,0,0,0,0,0,0);\r\n"
                + "#48= IFCMEASUREWITHUNIT(IFCRATIOMEASURE(0.0174532925199433),#46);\r\n"
                + "#49= IFCCONVERSIONBASEDUNIT(#47,.PLANEANGLEUNIT.,'DEGREE',#48);\r\n"
                + "#50= IFCSIUNIT(*,.MASSUNIT.,.KILO.,.GRAM.);\r\n"
                + "#51= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#52= IFCDERIVEDUNITELEMENT(#43,-3);\r\n"
                + "#53= IFCDERIVEDUNIT((#51,#52),.MASSDENSITYUNIT.,$);\r\n"
                + "#55= IFCSIUNIT(*,.TIMEUNIT.,$,.SECOND.);\r\n"
                + "#56= IFCSIUNIT(*,.FREQUENCYUNIT.,$,.HERTZ.);\r\n"
                + "#57= IFCSIUNIT(*,.THERMODYNAMICTEMPERATUREUNIT.,$,.KELVIN.);\r\n"
                + "#58= IFCSIUNIT(*,.THERMODYNAMICTEMPERATUREUNIT.,$,.DEGREE_CELSIUS.);\r\n"
                + "#59= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#60= IFCDERIVEDUNITELEMENT(#57,-1);\r\n"
                + "#61= IFCDERIVEDUNITELEMENT(#55,-3);\r\n"
                + "#62= IFCDERIVEDUNIT((#59,#60,#61),.THERMALTRANSMITTANCEUNIT.,$);\r\n"
                + "#64= IFCSIUNIT(*,.LENGTHUNIT.,.DECI.,.METRE.);\r\n"
                + "#65= IFCDERIVEDUNITELEMENT(#43,3);\r\n"
                + "#66= IFCDERIVEDUNITELEMENT(#55,-1);\r\n"
                + "#67= IFCDERIVEDUNIT((#65,#66),.VOLUMETRICFLOWRATEUNIT.,$);\r\n"
                + "#69= IFCSIUNIT(*,.ELECTRICCURRENTUNIT.,$,.AMPERE.);\r\n"
                + "#70= IFCSIUNIT(*,.ELECTRICVOLTAGEUNIT.,$,.VOLT.);\r\n"
                + "#71= IFCSIUNIT(*,.POWERUNIT.,$,.WATT.);\r\n"
                + "#72= IFCSIUNIT(*,.FORCEUNIT.,.KILO.,.NEWTON.);\r\n"
                + "#73= IFCSIUNIT(*,.ILLUMINANCEUNIT.,$,.LUX.);\r\n"
                + "#74= IFCSIUNIT(*,.LUMINOUSFLUXUNIT.,$,.LUMEN.);\r\n"
                + "#75= IFCSIUNIT(*,.LUMINOUSINTENSITYUNIT.,$,.CANDELA.);\r\n"
                + "#76= IFCDERIVEDUNITELEMENT(#50,-1);\r\n"
                + "#77= IFCDERIVEDUNITELEMENT(#43,-2);\r\n"
                + "#78= IFCDERIVEDUNITELEMENT(#55,3);\r\n"
                + "#79= IFCDERIVEDUNITELEMENT(#74,1);\r\n"
                + "#80= IFCDERIVEDUNIT((#76,#77,#78,#79),.USERDEFINED.,'Luminous Efficacy');\r\n"
                + "#82= IFCDERIVEDUNITELEMENT(#43,1);\r\n"
                + "#83= IFCDERIVEDUNITELEMENT(#55,-1);\r\n"
                + "#84= IFCDERIVEDUNIT((#82,#83),.LINEARVELOCITYUNIT.,$);\r\n"
                + "#86= IFCSIUNIT(*,.PRESSUREUNIT.,$,.PASCAL.);\r\n"
                + "#87= IFCDERIVEDUNITELEMENT(#43,-2);\r\n"
                + "#88= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#89= IFCDERIVEDUNITELEMENT(#55,-2);\r\n"
                + "#90= IFCDERIVEDUNIT((#87,#88,#89),.USERDEFINED.,'Friction Loss');\r\n"
                + "#92= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#93= IFCDERIVEDUNITELEMENT(#43,1);\r\n"
                + "#94= IFCDERIVEDUNITELEMENT(#55,-2);\r\n"
                + "#95= IFCDERIVEDUNITELEMENT(#43,-1);\r\n"
                + "#96= IFCDERIVEDUNIT((#92,#93,#94,#95),.LINEARFORCEUNIT.,$);\r\n"
                + "#98= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#99= IFCDERIVEDUNITELEMENT(#43,1);\r\n"
                + "#100= IFCDERIVEDUNITELEMENT(#55,-2);\r\n"
                + "#101= IFCDERIVEDUNITELEMENT(#43,-2);\r\n"
                + "#102= IFCDERIVEDUNIT((#98,#99,#100,#101),.PLANARFORCEUNIT.,$);\r\n"
                + "#104= IFCUNITASSIGNMENT((#43,#44,#45,#49,#50,#53,#55,#56,#58,#62,#67,#69,#70,#71,#72,#73,#74,#75,#80,#84,#86,#90,#96,#102));\r\n"
                + "#106= IFCAXIS2PLACEMENT3D(#6,$,$);\r\n"
                + "#107= IFCDIRECTION((6.12303176911189E-17,1.));\r\n"
                + "#109= IFCGEOMETRICREPRESENTATIONCONTEXT($,'Model',3,1.00000000000000E-5,#106,#107);\r\n"
                + "#112= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('Axis','Model',*,*,*,*,#109,$,.GRAPH_VIEW.,$);\r\n"
                + "#114= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('Body','Model',*,*,*,*,#109,$,.MODEL_VIEW.,$);\r\n"
                + "#115= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('Box','Model',*,*,*,*,#109,$,.MODEL_VIEW.,$);\r\n"
                + "#116= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('FootPrint','Model',*,*,*,*,#109,$,.MODEL_VIEW.,$);\r\n"
                + "#117= IFCPROJECT('0x$VOsNJXCgPYBg5N461lE',#42,'1.100.100',$,$,'','Projekt  Status',(#109),#104);\r\n"
                + "#124= IFCCARTESIANPOINT((0,0,0.));\r\n"
                + "#126= IFCDIRECTION((0.913545457642601,-0.4067366430758,0.));\r\n"
                + "#128= IFCAXIS2PLACEMENT3D(#124,#20,#126);\r\n"
                + "#129= IFCLOCALPLACEMENT($,#128);\r\n"
                + "#130= IFCPOSTALADDRESS($,$,$,$,('Projektadresse'),$,'','','','');\r\n"
                + "\r\n"
                + "#134= IFCSITE('0x$VOsNJXCgPYBg5N461lC',#42,'Default',$,$,#129,$,$,.ELEMENT.,$,$,0.,$,$);\r\n"
                + "\r\n"
        );

        // The colour is written as red, green and blue fractions; 255 becomes 1.0.
        pw.println("#135= IFCCOLOURRGB($,"
                + (((float) (color.getRed())) / 255f) + ","
                + (((float) (color.getGreen())) / 255f) + ","
                + (((float) (color.getBlue())) / 255f) + ");");
        pw.println("#136= IFCSURFACESTYLERENDERING(#135,0.,$,$,$,$,IFCNORMALISEDRATIOMEASURE(0.5),IFCSPECULAREXPONENT(64.),.NOTDEFINED.);");
        pw.println("#137= IFCSURFACESTYLE('Stein - Pflaster verzahnt',.BOTH.,(#136));");
        pw.println("#139= IFCPRESENTATIONSTYLEASSIGNMENT((#137));");

        double zFactor = 1;
        // Points take ids 200, 201, ... in vertex order.
        IDIFCCARTESIANPOINT = id++;
        // One point entity per merged vertex, written with zFactor 1.
        for (int i = 0; i < limit; i++) {
            // Coordinates are written as Java prints doubles.
            pw.println("#" + IDIFCCARTESIANPOINT + "= IFCCARTESIANPOINT((" + vertices[i].x + "," + vertices[i].y + "," + (vertices[i].z * zFactor) + "));");
            IDIFCCARTESIANPOINT++;

        }
        pw.flush();
        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        // Face ids continue right after the last point id.
        id = IDIFCCARTESIANPOINT;
        Vector v = new Vector();
        // Three entities per triangle: a loop over its three point ids, a bound around the loop
        // and the face.
        for (int i = 0; i < limit; i += 3) {
            // Triangles marked -2 are skipped.
            if (triangleIndices[i] == -2) {
                continue;
            }
            //165= IFCPOLYLOOP((#31,#37,#34));
            pw.println("#" + id + "= IFCPOLYLOOP((#" + (triangleIndices[i] + (IDIFCCARTESIANPOINT - Array.getLength(vertices))) + ",#" + (triangleIndices[i + 1] + (IDIFCCARTESIANPOINT - Array.getLength(vertices))) + ",#" + (triangleIndices[i + 2] + (IDIFCCARTESIANPOINT - Array.getLength(vertices))) + "));");
            // Example: 5 vertices end the points at id 205, so vertex 3 is written as #203, that
            // is 3 + 205 - 5.
            id++;
            //166= IFCFACEOUTERBOUND(#165,.T.);
            pw.println("#" + id + "= IFCFACEOUTERBOUND(#" + (id - 1) + ",.T.);");
            id++;
            //167= IFCFACE((#166));
            pw.println("#" + id + "= IFCFACE((#" + (id - 1) + "));");
            v.add(new Integer(id));
            id++;
        }
        //168= IFCCONNECTEDFACESET((#119,#127,#135,#143,#151,#159,#167,#175,#183,#191,#199,#207));
        pw.print("#" + id + "= IFCCONNECTEDFACESET((");
        // The face set lists the id of every face written above.
        for (int i = 0; i < v.size(); i++) {
            Integer vid = (Integer) v.get(i);
            pw.print("#" + vid.intValue());
            if (i < v.size() - 1) {
                pw.print(",");
            }

        }
        pw.println("));");
        id++;
        //169= IFCFACEBASEDSURFACEMODEL((#168));
        pw.println("#" + id + "= IFCFACEBASEDSURFACEMODEL((#" + (id - 1) + "));");
        // The surface model wraps the face set, and the styled item points at the model with style
        // #139.
        id++;
        //179= IFCSTYLEDITEM(#178,(#139),$);
        pw.println("#" + id + "= IFCSTYLEDITEM(#" + (id - 1) + ",(#139),$);");
        id++;
        //180= IFCSHAPEREPRESENTATION(#20,'Body','SurfaceModel',(#169));
        pw.println("#" + id + "= IFCSHAPEREPRESENTATION(#20,'Body','SurfaceModel',(#" + (id - 2) + "));");
        // The shape representation (two ids back) refers to the surface model.
        id++;
        pw.println("#" + id + "= IFCPRODUCTDEFINITIONSHAPE($,$,(#" + (id - 1) + "));");
        id++;
        // The proxy element refers to the product shape written just before it and carries the
        // given name.
        pw.println("#" + id + "= IFCBUILDINGELEMENTPROXY('08IUhNHnbCSQBnxAZ0drVe',#42,'" + name + "',$,$,#24,#" + (id - 1) + ",'DTM',$);");
        // The proxy's id is kept for the containment relation below.
        int IDIFCBUILDINGELEMENTPROXY = id;
        id++;
        pw.println("#" + id + "= IFCBUILDINGELEMENTPROXYTYPE('3EvpGeRF1EwAOfpd8t25fF',#42,'" + name + "',$,$,$,$,'DTM',$,.NOTDEFINED.);");
        id++;
        // Places the proxy in the site #134.
        pw.println("#" + id + "= IFCRELCONTAINEDINSPATIALSTRUCTURE('3ArnKS23b6KfTZD95LuN09',#42,$,$,(#" + (IDIFCBUILDINGELEMENTPROXY) + "),#134);");
        id++;
        // Project -> Site
        pw.println("#" + id + "= IFCRELAGGREGATES('38rjw9gor8$9W2EQt_Gz3M',#42,$,$,#117,(#134)); ");
        id++;
        //221= IFCRELDEFINESBYTYPE('0BB3f2NJLELRa9VHIHJOt6',#42,$,$,(#199),#206);
        pw.println("#" + id + "= IFCRELDEFINESBYTYPE('0BB3f2NJLELRa9VHIHJOt6',#42,$,$,(#" + (id - 4) + "),#" + (id - 3) + ");");

        // Closes the data section and the file.
        pw.println("ENDSEC;");
        pw.println("END-ISO-10303-21;");
        pw.flush();

        // The writer is closed, so it cannot be used after this call.
        pw.close();
    }

    public final void writeGocadTSurf(PrintWriter pw, String name, Color color) {

        // Header with the name and the colour as fractions, then one VRTX line per vertex numbered
        // from 1.
        int limit = Array.getLength(vertices);
        pw.println("GOCAD TSurf 1");
        pw.println("HEADER {");
        pw.println("name:" + name);
        // Example: red 255, green 128, blue 0 give 1.0, about 0.502 and 0.0.
        pw.println("*solid*color:" + (((float) (color.getRed())) / 255f) + " " + (((float) (color.getGreen())) / 255f) + " " + (((float) (color.getBlue())) / 255f));
        pw.println("}");
        pw.println("TFACE");

        for (int i = 0; i < limit; i++) {
            // Vertex numbers start at 1, so the TRGL lines add 1 to every index.
            pw.println("VRTX " + (i + 1) + " " + vertices[i].x + " " + vertices[i].y + " " + vertices[i].z);
        }
        pw.flush();
        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        for (int i = 0; i < limit; i += 3) {
            // Triangles marked -2 are skipped.
            if (triangleIndices[i] == -2) {
                continue;
            }
            // Indices are written one-based to match the VRTX numbering.
            pw.println("TRGL " + (triangleIndices[i] + 1) + " " + (triangleIndices[i + 1] + 1) + " " + (triangleIndices[i + 2] + 1));
        }
        pw.flush();
        if (triangleValues != null) {
            // One value is written per triangle slot, including dropped ones, so triangleValues must hold
            // at least triangleIndices.length / 3 entries.
            for (int i = 0; i < triangleIndices.length / 3; i++) {
                pw.println("VAL " + i + "  " + triangleValues[i]);
            }
        }
        pw.flush();
        // The writer is closed here.
        pw.close();
    }

    public final void writePovRay(PrintWriter pw, String name, double height) {
        // The height factor is negated and multiplied into z. Example: height 2 turns z = 5 into
        // -10.
        height *= -1;
        int limit = Array.getLength(vertices);
        pw.println("#declare " + name + "=");
        pw.println("mesh2{");
        pw.println("vertex_vectors{");
        pw.println(limit);
        for (int i = 0; i < limit; i++) {
            // One vector per merged vertex; x and y are written unchanged.
            pw.println("<" + vertices[i].x + "," + vertices[i].y + "," + vertices[i].z * height + ">,");

        }
        pw.println("   }");
        pw.flush();
        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        pw.println("face_indices{");
        // The face count line is the number of triangle slots.
        pw.println((limit / 3) + ",");
        for (int i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            // Zero-based vertex indices, matching the order of vertex_vectors.
            pw.println("<" + (triangleIndices[i]) + "," + (triangleIndices[i + 1]) + "," + (triangleIndices[i + 2]) + ">,");
        }
        pw.println("  }");
        pw.println("}");
        pw.flush();
    }

    public final void writeTextTables(PrintWriter vertexWriter, PrintWriter faceWriter) {
        // Vertex lines: number from 1, then x, y and z, separated by tabs.
        int limit = Array.getLength(vertices);
        for (int i = 0; i < limit; i++) {
            // The vertex writer is closed once the vertex table is written.
            vertexWriter.println((i + 1) + "\t" + vertices[i].x + "\t" + vertices[i].y + "\t" + vertices[i].z);
        }
        vertexWriter.flush();
        vertexWriter.close();

        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        for (int i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            // Face lines: triangle number from 0, three zero-based vertex positions and the three
            // neighbour triangles (-1 for an open edge), separated by tabs.
            faceWriter.println((i / 3) + "\t" + (triangleIndices[i]) + "\t" + (triangleIndices[i + 1]) + "\t" + (triangleIndices[i + 2]) + "\t" + (neighbors[i]) + "\t" + (neighbors[i + 1]) + "\t" + (neighbors[i + 2]));
        }
        faceWriter.flush();
        faceWriter.close();
    }

    /**
     * write this mesh as an X3D scene embedded in an HTML page
     *
     * @param pw
     * @param h height scale
     */
    public final void writeX3d(PrintWriter pw, double h) {

        // Writes an HTML page with one scene: the mesh as an indexed face set scaled to fit 10
        // units, shifted so its x-y centre sits near the origin, with per-vertex normals.
        int i;
        float heightScale = (float) h;
        // Scale factors that would bring each extent to 10 units; z is first multiplied by the
        // height scale.
        float xf = (float) (10. / (bounds.maxX - bounds.minX));
        float yf = (float) (10. / (bounds.maxY - bounds.minY));
        float zf = (float) (10. / ((bounds.maxZ - bounds.minZ) * heightScale));

        // The smallest factor is applied to every axis so proportions are kept. Example: extents
        // 200, 100 and 20 with h 2 give 0.05, 0.1 and 0.25, so fac is 0.05 and x spans 0..10.
        float fac = xf;
        if (yf < fac) {
            fac = yf;
        }
        if (zf < fac) {
            fac = zf;
        }

        int limit = vertices.length;
        pw.println("<html xmlns='http://www.w3.org/1999/xhtml'>");
        pw.print("<body style=\"font-size: 14px;\">");
        pw.println("<h1> SubsurfaceViewer MX X3D EXPORT </h1>");
        pw.println(" <p>This 3D-scene was exported by SubsurfaceViewer MX Version 7</p>");
        pw.println("<X3D xmlns='http://www.web3d.org/specifications/x3d-namespace' showStat='false' showLog='false' x='150px' y='150px' width='800px' height='600px'>");
        pw.println(" <Scene DEF='scene'>");
        pw.print("<directionalLight DEF=\"directional1\" direction='0 0 1' on =\"TRUE\" intensity='0.5' shadowIntensity='0.0'> </directionalLight> ");
        pw.print("<directionalLight DEF=\"directional2\" direction='0 0 -1' on =\"TRUE\" intensity='0.5' shadowIntensity='0.0'> </directionalLight> ");
        pw.println("<Background skyColor=\"0.0 0.0 0.0 \"/>");
        // The transform moves the scaled mesh by -5 in x and y and scales z by the height factor.
        pw.println("<Transform DEF='TIN' translation='-5. -5. 0' rotation=' 0 0 0 0' scale='1 1 " + (heightScale) + "' >");
        pw.println("<Shape>");
        pw.println("<Appearance>");
        pw.println("<Material diffuseColor='0.6 0.5 0.65'  specularColor='0.2 0.2 0.2' shininess='0.01' />");
        pw.println("</Appearance>");
        pw.print("<IndexedFaceSet solid='false'  normalPerVertex='true' coordIndex='");
        limit = baseTriangles.length;

        // Each triangle is three zero-based indices ended by -1; triangles marked -2 are skipped.
        for (i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            pw.print((triangleIndices[i]) + " " + (triangleIndices[i + 1]) + " " + (triangleIndices[i + 2]) + " -1  ");
        }
        pw.println("' >");
        pw.print("<Coordinate DEF='" + this.getLabel() + "' point='");
        limit = vertices.length;
        for (i = 0; i < limit; i++) {
            // Each vertex is shifted to the minimum corner of bounds before scaling.
            pw.print((float) ((vertices[i].x - bounds.minX) * fac) + " " + (float) ((vertices[i].y - bounds.minY) * fac) + " " + (float) ((vertices[i].z - bounds.minZ) * fac) + ", ");
        }
        pw.println("' />");

        pw.print("<Normal DEF='NORMALS' vector='");
        // One normal per vertex in vertex order, matching normalPerVertex.
        Vector3f[] n = computeNormals();
        for (i = 0; i < limit; i++) {
            pw.print(n[i].x + " " + n[i].y + " " + n[i].z + " , ");
        }
        pw.println("' />");
        pw.println("</IndexedFaceSet>");
        pw.println("</Shape>");
        pw.println("</Transform>");
        pw.println(" </Scene>");
        pw.println("</X3D>");

        pw.println("<script type='text/javascript' src='https://www.x3dom.org/download/x3dom.js'> </script>");

        pw.println("</body>");
        pw.println("</html>");
        pw.flush();
    }

	private int numFaces = 0;//number of baseTriangles entries to rasterize

	/**Write this TriangleMesh as a VRML IndexedFaceSet, scaling z by the given factor*/
	public final void writeVrml(PrintWriter out, double scale) {
		// Coordinates become floats, with z multiplied by scale; x and y are unscaled.
		int j;
		int numVertices = vertices.length;
		out.println("geometry IndexedFaceSet {");
		out.println("solid FALSE");

		//assign coordinates to the vrml file
		out.println("coord Coordinate { point [");
		for (j = 0; j < numVertices; j++) {
			out.println(
				(float) vertices[j].x
					+ " , "
					+ (float) vertices[j].y
					+ " , "
					+ (float) (vertices[j].z * scale));
		}
		out.println(" ]");
		out.println("}");
		out.flush();
		int size = baseTriangles.length;
		out.println("coordIndex [");
		for (int i = 0; i < size; i += 3) {
			// Each face is ended by -1; triangles marked -2 are skipped.
			if (triangleIndices[i] != -2) 
				out.println(
						triangleIndices[i]
												+ " , "
												+ triangleIndices[i + 1]
												                  + " , "
												                  + triangleIndices[i + 2]
												                                    + " , -1 ,");
		}
		out.println("  ]");
		out.println("}  ");
		out.flush();
	}

	/**Write this TriangleMesh in TIN format*/
	public final void writeTin(PrintWriter out) {
		// Nothing is written before the first load.
		if (vertices == null)
			return;
		out.println("<TIN>");
		out.println("<POINTS>");

		int size = vertices.length;
		for (int i = 0; i < size; i++) {
			out.println(
				vertices[i].x
					+ " \t"
					+ vertices[i].y
					+ " \t"
					+ vertices[i].z);
		}
		out.println("</POINTS>");
		out.println("<INDEXLIST>");
		size = Array.getLength(baseTriangles);
		for (int i = 0; i < size; i += 3) {
			// Triangles marked -2 are skipped.
			if(triangleIndices[i] != -2){
				// With regionIds each face line gets the triangle's region as a fourth column.
				if(regionIds == null)
					out.println(
							triangleIndices[i]
							                + " \t"
											+ triangleIndices[i + 1]
												+ " \t"
												+ triangleIndices[i + 2]);
				else
					out.println(
							triangleIndices[i]
							                + " \t"
											+ triangleIndices[i + 1]
												+ " \t"
												+ triangleIndices[i + 2]
												+ " \t"
												+ regionIds[i/3]);
			}
		
		}

		out.println("</INDEXLIST>");
		out.println("</TIN>");
	}

	/**Write as a soup of points*/
	public final void writePoints(PrintWriter out) {
		// Nothing is written before the first load.
		if (vertices == null)
			return;
		int size = vertices.length;
		String x,y,z;
		for (int i = 0; i < size; i++) {
			// Each coordinate is formatted with the application's number format.
			x=MainApp.numberFormat.format(vertices[i].x);
			y=MainApp.numberFormat.format(vertices[i].y);
			z=MainApp.numberFormat.format(vertices[i].z);
			out.println(x+" "+y+" "+z);
		}
	}

	/**
	 * Write a Wavefront OBJ file from our TIN
	 *
	 */
	public final void writeObj(PrintWriter writer) {
		// Nothing is written before the first load.
		if (vertices == null)
			return;
		for (int i = 0; i < vertices.length; i++) {
			writer.println("v " + vertices[i].x + " " + vertices[i].y + " " + vertices[i].z);
		}
		writer.flush();
		int size = baseTriangles.length;
		for (int i = 0; i < size; i += 3) {
			// Only faces with three non-negative indices are written, one-based as OBJ counts.
			if(triangleIndices[i] > -1 && triangleIndices[i + 1] > -1 && triangleIndices[i + 2] > -1)
				writer.println("f " + (triangleIndices[i] + 1) + " " + (triangleIndices[i + 1] + 1) + " " + (triangleIndices[i + 2] + 1));
		}
		writer.flush();
	}

	/**
	 * Write the vertices and their normals to a text file,
	 * eight values per vertex.
	 *
	 */
	public final void writeNormalsText(PrintWriter writer) {
		if (vertices == null)
			return;
		// Per-vertex normals, looked up through each corner's vertex number.
		Vector3f[] normals = computeNormals();
		// The first line gives the number of values that follow: eight per corner.
		writer.println(baseTriangles.length*8);
		for(int i=0;i < baseTriangles.length; i+=3){
			//first vertex
			writer.println((float)baseTriangles[i].x);
			writer.println((float)baseTriangles[i].y);
			writer.println((float)baseTriangles[i].z);
			// Two zeros follow the coordinates of every corner.
			writer.println(0);
			writer.println(0);
			writer.println(normals[triangleIndices[i]].x);//normal at the first vertex
			writer.println(normals[triangleIndices[i]].y);
			writer.println(normals[triangleIndices[i]].z);

			//second vertex
			writer.println((float)baseTriangles[i+1].x);
			writer.println((float)baseTriangles[i+1].y);
			writer.println((float)baseTriangles[i+1].z);
			writer.println(0);
			writer.println(0);
			writer.println(normals[triangleIndices[i+1]].x);//normal at the second vertex
			writer.println(normals[triangleIndices[i+1]].y);
			writer.println(normals[triangleIndices[i+1]].z);

			//third vertex
			writer.println((float)baseTriangles[i+2].x);
			writer.println((float)baseTriangles[i+2].y);
			writer.println((float)baseTriangles[i+2].z);
			writer.println(0);
			writer.println(0);
			writer.println(normals[triangleIndices[i+2]].x);//normal at the third vertex
			writer.println(normals[triangleIndices[i+2]].y);
			writer.println(normals[triangleIndices[i+2]].z);
		}
		
		writer.flush();
	}

	/*
	 * Write binary STL from this TIN
	 */
	public void saveStl(String fileName) {
		// The output stream is closed again in finally if anything fails.
		FileOutputStream fos = null;
		try {
			
			File file = new File(fileName);
		    fos = new FileOutputStream(file);
			WritableByteChannel fc = Channels.newChannel(fos);
            // The label is padded with spaces to at least 80 characters.
            String h = new String(getLabel());
            while (h.length() < 80) {
                h = h + " ";
            }
            // Only the first 80 bytes of the label become the header.
            byte[] header = h.getBytes();
            // 80 header bytes, a 4-byte count and 50 bytes per triangle. Example: 2 triangles take
            // 184 bytes.
            ByteBuffer bb = ByteBuffer.allocate(84 + (baseTriangles.length / 3 * 50));
            // Single bytes need no byte order.
            for (int i = 0; i < 80; i++) {
          	  bb.put(header[i]);
            }

	      
            // The triangle count is little-endian, as are all values that follow.
            bb.order(ByteOrder.LITTLE_ENDIAN).putInt(baseTriangles.length / 3);
		      
	      int i = 0;
	      while (i < baseTriangles.length) {
	            // Per triangle: face normal, three corners as floats, and a 2-byte attribute of 0.
	            Vector3f normalVector = NormalCalculator.computeNormal(baseTriangles[i], baseTriangles[i + 1],
                    baseTriangles[i + 2]);
	            bb.order(ByteOrder.LITTLE_ENDIAN).putFloat(normalVector.x);
	            bb.order(ByteOrder.LITTLE_ENDIAN).putFloat(normalVector.y);
	            bb.order(ByteOrder.LITTLE_ENDIAN).putFloat(normalVector.z);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i].x);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i].y);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i].z);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 1].x);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 1].y);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 1].z);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 2].x);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 2].y);
	          bb.order(ByteOrder.LITTLE_ENDIAN).putFloat((float)baseTriangles[i + 2].z);
	          // Zero attribute bytes end each 50-byte record.
	          bb.order(ByteOrder.LITTLE_ENDIAN).putShort((short)0);
	          i += 3;
	      }
	      // Rewinds so the channel writes the whole buffer.
	      bb.rewind();
          fc.write(bb);
          fc.close();
          fos.close();
		}
		catch (Exception e) { e.printStackTrace();  }
		finally {
			// Closing again after a successful write only repeats the close.
			if (fos != null) {
				try { fos.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}

	}

	/** Use an adjacency graph for a connected mesh to trace
	 *  to connected triangles, breadth first.
	 *  Mark the unlabelled neighbors with the label argument.
	 *  
	 *   @param face			currently visited TIN face
	 *   @param container		The container to add to with Markers
	 *   @param label			label given to the reached faces
	 */
	private void markNeighbors(int face, Vector container, int label){
		// front is always true here; traverseComponent reads only the index from each Marker.
		boolean front = true;
		// A neighbour is labelled when queued, so each triangle enters the queue at most once.
		if (neighbors[face * 3] != -1 
				&& componentLabels[neighbors[face * 3]] == 0) {
				componentLabels[neighbors[face * 3]] = label;
				container.add(new Marker(this, neighbors[face * 3], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3]);
			}
			if (neighbors[face * 3 + 1] != -1 
					&& componentLabels[neighbors[face * 3 + 1]] == 0) {
				componentLabels[neighbors[face * 3 + 1]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 1], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 1]);
			}
			if (neighbors[face * 3 + 2] != -1 
					&& componentLabels[neighbors[face * 3 + 2]] == 0) {
				componentLabels[neighbors[face * 3 + 2]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 2], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 2]);
			}
	}

	/** Use an adjacency graph for a connected mesh to trace
	 *  to connected triangles, breadth first, but prune to the
	 *  given regionId.
	 *  Boundaries are not added to the queue.
	 *  Mark the reached neighbors with the label argument.
	 *  
	 *   @param face			currently visited TIN face
	 *   @param container		The container to add to with Markers
	 *   @param region			region the neighbors must belong to
	 *   @param label			label given to the reached faces
	 */
	private void markNeighborsInRegion(int face, Vector container, int region, int label){
		// As in markNeighbors, front is always true and only the index is used.
		boolean front = true;
		// Edges with an alternate neighbour are not crossed, so a non-manifold edge ends a
		// region's piece.
		if (neighbors[face * 3] != -1 
				&& altNeighbors[face * 3] == -1 
				&& componentLabels[neighbors[face * 3]] == 0 
				&& regionIds[neighbors[face * 3]] == region
				&& sameRegion(face, neighbors[face * 3])) {
				componentLabels[neighbors[face * 3]] = label;
				container.add(new Marker(this, neighbors[face * 3], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3]);
			}
			if (neighbors[face * 3 + 1] != -1 
					&& altNeighbors[face * 3 + 1] == -1 
					&& componentLabels[neighbors[face * 3 + 1]] == 0
					&& regionIds[neighbors[face * 3 + 1]] == region
					&& sameRegion(face, neighbors[face * 3 + 1])) {
				componentLabels[neighbors[face * 3 + 1]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 1], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 1]);
			}
			if (neighbors[face * 3 + 2] != -1 
					&& altNeighbors[face * 3 + 2] == -1 
					&& componentLabels[neighbors[face * 3 + 2]] == 0
					&& regionIds[neighbors[face * 3 + 2]] == region
					&& sameRegion(face, neighbors[face * 3 + 2])) {
				componentLabels[neighbors[face * 3 + 2]] = label;
				container.add(new Marker(this, neighbors[face * 3 + 2], front));
				if (debug)
					System.out.println(
						"From " + face + " to " + neighbors[face * 3 + 2]);
			}
	}

	/* Parity is used in simply-connected mesh to propagate from the current face down any  
	 * edges and mark connected components.  Assumes a unique starting face for each connected component.
	 */
	private void propagateParity(int face, boolean front, Vector container){
		// The face's own side is stored first, then each unlabelled neighbour is queued with its
		// side.
		frontFlags[face] = front;
		// Edge 0 of the face; edges 1 and 2 follow the same rules below.
		if (neighbors[face * 3] != -1) {
			// Without an alternate neighbour the edge is ordinary.
			if (altNeighbors[face * 3] == -1) {
				// Labels are set to 1 when a face is queued, so each face is queued once and later
				// routes to it are ignored.
				if (componentLabels[neighbors[face * 3]] == 0) {
					componentLabels[neighbors[face * 3]] = 1;//always 1
					boolean parity = front;
					// Across an ordinary edge, parity flips only where the region changes and the
					// edge's flag in edgeFlags is set.
					if(regionIds[neighbors[face*3]] != regionIds[face] && edgeFlags[face * 3])//region boundary
						parity = ! parity;
					container.add(new Marker(this, neighbors[face * 3], parity));
					if (debug)
						System.out.println(
							"From " + face + " to " + neighbors[face * 3]);
				}
			} else {// non-manifold
				// At a non-manifold edge a back face goes to the neighbour with the lowest angle,
				// flipping parity where edgeFlags is set, whatever the regions.
				if (!front) {
					if (componentLabels[neighbors[face * 3]] == 0) {
						componentLabels[neighbors[face * 3]] = 1;//always 1
						boolean parity = front;
						if(edgeFlags[face*3])
							parity = !parity;
						container.add(new Marker(this, neighbors[face * 3], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3]);
					}
				} else {//front side goes to the alternate neighbor
					// A front face goes to the neighbour with the highest angle, flipping parity
					// where altEdgeFlags is set.
					if (componentLabels[altNeighbors[face * 3]] == 0) {
						componentLabels[altNeighbors[face * 3]] = 1;
						boolean parity = front;
						if(altEdgeFlags[face*3])
							parity = !parity;
						container.add(
							new Marker(this, altNeighbors[face * 3], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3]);
					}
				}
			}
		}
		if (neighbors[face * 3 + 1] != -1) {
			if (altNeighbors[face * 3 + 1] == -1) {
				if (componentLabels[neighbors[face * 3 + 1]] == 0) {
					componentLabels[neighbors[face * 3 + 1]] = 1;//always 1
					boolean parity = front;
					if(regionIds[neighbors[face*3+1]] != regionIds[face] && edgeFlags[face * 3 + 1])//region boundary
						parity = ! parity;
					container.add(
						new Marker(this, neighbors[face * 3 + 1], parity));
					if (debug)
						System.out.println(
							"From "
								+ face
								+ " to "
								+ neighbors[face * 3 + 1]);
				}
			} else {// non-manifold
				if (!front) {
					if (componentLabels[neighbors[face * 3 + 1]] == 0) {
						componentLabels[neighbors[face * 3 + 1]] = 1;//always 1
						boolean parity = front;
						if(edgeFlags[face*3+1])
							parity = !parity;
						container.add(new Marker(this, neighbors[face * 3 + 1], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 1]);
					}
				} else {//front side goes to the alternate neighbor
					if (componentLabels[altNeighbors[face * 3 + 1]] == 0) {
						componentLabels[altNeighbors[face * 3 + 1]] = 1;
						boolean parity = front;
						if(altEdgeFlags[face*3+1])
							parity = !parity;
						container.add(new Marker(this, altNeighbors[face * 3 + 1], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 1]);
					}
				}
			}
		}
		if (neighbors[face * 3 + 2] != -1) {
			if (altNeighbors[face * 3 + 2] == -1) {
				if (componentLabels[neighbors[face * 3 + 2]] == 0) {
					componentLabels[neighbors[face * 3 + 2]] = 1;//always 1
					boolean parity = front;
					if(regionIds[neighbors[face*3+2]] != regionIds[face] && edgeFlags[face * 3 + 2])//region boundary
						parity = ! parity;
					container.add(
						new Marker(this, neighbors[face * 3 + 2], parity));
					if (debug)
						System.out.println(
							"From "
								+ face
								+ " to "
								+ neighbors[face * 3 + 2]);
				}
			} else {// non-manifold
				if (!front) {
					if (componentLabels[neighbors[face * 3 + 2]] == 0) {
						componentLabels[neighbors[face * 3 + 2]] = 1;
						boolean parity = front;
						if(edgeFlags[face*3+2])
							parity = !parity;
						container.add(new Marker(this, neighbors[face * 3 + 2], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 2]);
					}
				} else {//front side goes to the alternate neighbor
					if (componentLabels[altNeighbors[face * 3 + 2]] == 0) {
						componentLabels[altNeighbors[face * 3 + 2]] = 1;
						boolean parity = front;
						if(altEdgeFlags[face*3+2])
							parity = !parity;
						container.add(
							new Marker(this, altNeighbors[face * 3 + 2], parity));
						if (debug)
							System.out.println(
								"From "
									+ face
									+ " to "
									+ neighbors[face * 3 + 2]);
					}
				}
			}
		}
	}

	/** Flood-fill faces from startIndex with id, stopping at faces whose regions entry is nonzero */
	public void fillRegion(byte id, int startIndex, byte[] componentLabels, int[] regions){
		// The componentLabels parameter hides the field of the same name; the caller's array is
		// filled.
		Vector markers = new Vector();
		// The start face is set to 1 first and to id by fillNeighbors.
		componentLabels[startIndex] = 1;//always 1
		// regions acts as a barrier: faces with a nonzero entry there are not entered.
		fillNeighbors(id, startIndex, regions, componentLabels, markers);
		while (markers.size() > 0) {
			fillNeighbors(id, ((Integer)markers.get(0)).intValue(), regions, componentLabels, markers);
			markers.removeElementAt(0);
		}
	}

	/**
	 * id must be nonzero, since 0 means "not yet filled" in componentLabels; clipToPolygon uses 1
	 * and -1.
	 */
	private void fillNeighbors(byte id, int face, int[] regions, byte[] componentLabels, Vector markers) {
		// Sets the face itself, which also covers the seed of fillRegion.
		componentLabels[face]=id;
		// A neighbour is filled and queued once, only when unfilled and not a barrier.
		if (neighbors[face * 3] != -1
				&& componentLabels[neighbors[face * 3]] == 0
				&& regions[neighbors[face * 3]] == 0) {
				componentLabels[neighbors[face * 3]] = id;
				markers.add(new Integer(neighbors[face * 3]));
			}
			if (neighbors[face * 3 + 1] != -1 
					&& componentLabels[neighbors[face * 3 + 1]] == 0
					&& regions[neighbors[face * 3 + 1]] == 0) {
				componentLabels[neighbors[face * 3 + 1]] = id;
				markers.add(new Integer(neighbors[face * 3 + 1]));
			}
			if (neighbors[face * 3 + 2] != -1
					&& componentLabels[neighbors[face * 3 + 2]] == 0
					&& regions[neighbors[face * 3 + 2]] == 0) {
				componentLabels[neighbors[face * 3 + 2]] = id;
				markers.add(new Integer(neighbors[face * 3 + 2]));
			}
	}

	/**Interpolate a grid of values from the internal TIN
	 * 
	 * @param values		A Dimension of sizes x * y
	 * @param x				Array start with offsets from the xref
	 * @param y				Array start with offsets from the yref
	 */
	private  boolean interpolateGrid(float[] values, 
			float[] x, float[] y, 	
			double xref, double yref){
		// phantom is the return value; createGrid gives null when it stays false.
		boolean phantom = false;
		Point2D.Double grid = new Point2D.Double();
		int numCols = Array.getLength(x);
		int numRows = Array.getLength(y);
		
		Line2D.Float line1 = new Line2D.Float();
		Line2D.Float line2 = new Line2D.Float();
		Line2D.Float line3 = new Line2D.Float();
		Point3d p1 = new Point3d();
		Point3d p2 = new Point3d();
		Point3d p3 = new Point3d();
		
		double c[] = new double[3];
		int numTriangles = baseTriangles.length;
		// The loop steps over baseTriangles entries three at a time: three per triangle.
		for(int baseTriangle = 0; baseTriangle < numTriangles; baseTriangle +=3){
			p1.x = baseTriangles[baseTriangle].x;
			p1.y = baseTriangles[baseTriangle].y;
			p1.z = baseTriangles[baseTriangle].z;

			p2.x = baseTriangles[baseTriangle + 1].x;
			p2.y = baseTriangles[baseTriangle + 1].y;
			p2.z = baseTriangles[baseTriangle + 1].z;

			p3.x = baseTriangles[baseTriangle + 2].x;
			p3.y = baseTriangles[baseTriangle + 2].y;
			p3.z = baseTriangles[baseTriangle + 2].z;
			
			//create c[]
			planeCoefficients(p1, p2, p3, c);
			// The three plan edges are set but not used below.
			line1.setLine(p1.x, p1.y, p2.x, p2.y);
			line2.setLine(p2.x, p2.y, p3.x, p3.y);
			line3.setLine(p3.x, p3.y, p1.x, p1.y);
			
			
			//bounding box of the base triangle
			double tempXlo = p1.x;
			if (p2.x < tempXlo)
				tempXlo = p2.x;
			if (p3.x < tempXlo)
				tempXlo = p3.x;
			double tempXhi = p1.x;
			if (p2.x > tempXhi)
				tempXhi = p2.x;
			if (p3.x > tempXhi)
				tempXhi = p3.x;
			
			double tempYlo = p1.y;
			if (p2.y < tempYlo)
				tempYlo = p2.y;
			if (p3.y < tempYlo)
				tempYlo = p3.y;
			double tempYhi = p1.y;
			if (p2.y > tempYhi)
				tempYhi = p2.y;
			if (p3.y > tempYhi)
				tempYhi = p3.y;
			
			//onto the grid semantics
			for(int i = 0; i < numRows; i++){//along the y axis
				// Rows are taken in ascending y; once a row is above the triangle the rest are
				// too, so the loop breaks. This needs ascending y offsets, as createGrid builds.
				grid.y = y[i] + yref;
				// Rows above the triangle's top end the row loop.
				if(grid.y > tempYhi)
					break;

				// Rows below the triangle's bottom are skipped.
				if(grid.y >= tempYlo){
					// Offset from the first corner in y, as planeCoefficients expects.
					double tempY = grid.y - p1.y;
					for(int j = 0; j < numCols; j++){
						grid.x = x[j] + xref;
						// Columns also ascend, so the first one past the right edge ends the
						// column loop.
						if(grid.x > tempXhi)
							break;
						
						if(grid.x < tempXlo)
							continue;

						//evaluate
						double tempWest = grid.x - p1.x;
						// A cell exactly on a corner takes that corner's z, even over a value
						// already there.
						if(p1.x == grid.x && p1.y == grid.y){
							values[i*numCols+j]=(float)p1.z;
						}else if(p2.x == grid.x && p2.y == grid.y){
							values[i*numCols+j]=(float)p2.z;
						}else if(p3.x == grid.x && p3.y == grid.y){
							values[i*numCols+j]=(float)p3.z;
						}else if(values[i*numCols+j] > 1.0E32f  && 
								GeometryUtil.pointInTriangle(p1.x, p1.y, p2.x, p2.y, p3.x, p3.y, grid.x, grid.y)){
							// Other cells are filled only while they hold no data (above 1e32), so
							// the first triangle covering a cell wins. Example: plane 1, 2, 0 with
							// offsets 0.5 and 0.25 gives 0.5 + 0.5 = 1.0.
							values[i*numCols+j]=(float)(tempWest * c[0] + tempY * c[1] + c[2]);
						}
					}
				}
				// grid.x is always a finite coordinate here (0 before any column is visited), so
				// phantom turns true as soon as any row is not above a triangle's top.
				if(grid.x < 1.0E33){
					phantom=true;
				}
			}
		}
		return phantom;
	}

	/**Interpolate the height at the x and y of the given point from the plane
	 *  through the TIN triangle that contains it.
	 *  
	 *  Inspect the returned point for 3D z; it stays 1E33 when no triangle contains the point.
	 *  
	 *  @param intersect		x and y are valid at this time
	 */
	private void interpolateHeight(Point3d intersect) {
		intersect.z = 1.0E33;//ensure some value is set;inspect the returned point for 3D z
		
		// Linear search for the triangle holding the point.
		int i = findContainingTriangle(intersect.x, intersect.y);
		// When recordLastIndex is set, lastIndex also records -1 if no triangle contains the point.
		if(recordLastIndex)
			lastIndex = i;
		// Without a containing triangle z stays 1.0E33.
		if(i > -1 ){
			i *= 3;

			// A point exactly on a corner takes that corner's z.
			if(baseTriangles[i].x == intersect.x && 
					baseTriangles[i].y == intersect.y){
				intersect.z = baseTriangles[i].z;
				return;
			}else if(baseTriangles[i + 1].x == intersect.x &&
					baseTriangles[i + 1].y == intersect.y){
				intersect.z = baseTriangles[i + 1].z;
				return;
			}else if(baseTriangles[i + 2].x == intersect.x &&
					baseTriangles[i + 2].y == intersect.y){
				intersect.z = baseTriangles[i + 2].z;
				return;
			}

			//else interpolate
			///find parameters for the z = ax + by + c plane through the TIN triangle
			double x1 = baseTriangles[i].x - intersect.x;
			// Shifted so the query point is the origin and c is its height, as in interpolateZ.
			double y1 = baseTriangles[i].y - intersect.y;
			double z1 = baseTriangles[i].z;

			double x2 = baseTriangles[i + 1].x - intersect.x;
			double y2 = baseTriangles[i + 1].y - intersect.y;
			double z2 = baseTriangles[i + 1].z;

			double x3 = baseTriangles[i + 2].x - intersect.x;
			double y3 = baseTriangles[i + 2].y - intersect.y;
			double z3 = baseTriangles[i + 2].z;
			
			// Same solver as interpolateZ, with a from the three points.
			double a = ((z2-z3)*(y1-y2)-(y2-y3)*(z1-z2))/((x2-x3)*(y1-y2)-(x1-x2)*(y2-y3));
			//avoid divide by zero; with nonzero a available
			double b = 0;
			// b uses the pair with the larger y difference as divisor.
			if(Math.abs(y1-y2)>Math.abs(y2-y3))
				b=(z1-z2-a*(x1-x2))/(y1-y2);
			else 
				b=(z2-z3-a*(x2-x3))/(y2-y3);
			double c = z1-a*x1-b*y1;
			
			intersect.z = c;//point is in 3D;
		}
	}

  /**
   * Sets p.z from the plane of triangle index; x and y of p are not changed.
   */
  public void interpolateInTriangle( int index, Point3d p){
    interpolateVertexZ( baseTriangles[index*3], baseTriangles[index*3+1], baseTriangles[index*3+2],p);
  }

  /**
   * Fills the grid's values from this mesh; cells no triangle covers keep their value.
   */
  public final void rasterizeInto(ElevationGrid data){
    interpolateGrid(data.getRawValues(), data.getXCoords(), data.getYCoords(), data.getOriginX(), data.getOriginY());
  }

  /**
   * Makes the same call as rasterizeInto.
   */
  public final void rasterizeIntoIndexed(ElevationGrid data){
    interpolateGrid( data.getRawValues(), data.getXCoords(), data.getYCoords(), data.getOriginX(), data.getOriginY());
  }

  /**
   * Merges equal points and builds the index, neighbour and boundary data. Example: corners A, B,
   * C, B', A', D with A' equal to A and B' to B give four vertices, and both A and A' get A's
   * number.
   */
  private void sortAndGroup(Point3d[] points, int [] faceIndex) {
    int size = points.length;
    openBoundaryLines = new Vector();

    // Positions 0..n-1 of the corner list, sorted next so equal points are adjacent.
    coordinateIds = new Integer[size];
    for(int j=0;j<size;j++){
      coordinateIds[j] = new Integer(j);
    }
long start = System.currentTimeMillis();
    Sorter shell = new Sorter();
    // NodeComparator orders the positions by the points they refer to.
    shell.sort( coordinateIds, new NodeComparator(this, points), false);
if(debug) System.out.println("Sortierung berechnet in :"+(System.currentTimeMillis()-start));
start = System.currentTimeMillis();
    // newEntry is the vertex number given to the current run of equal points.
    int newEntry = 0;
    Vector data = new Vector();
    for(int k = 0;k<size;){
      int first = k;
      // The first point of a run becomes the vertex.
      data.add(points[coordinateIds[k]]);
      faceIndex[coordinateIds[k]] = newEntry;
      // The last position ends the grouping.
      if(++k == size) {
        break;
      }
      // Equal points following the first one share its entry.
      while(isOrdered(first, k, coordinateIds, points)){
        faceIndex[coordinateIds[k]] = newEntry;
        // Later equal points in the input are replaced by the run's first point, so all corners at
        // a vertex share one Point3d; with allocate's call this rewrites baseTriangles.
        points[coordinateIds[k]] = (Point3d)data.get(newEntry);
        if(++k == size) {
          break;
        }
      }
      // Each run gets the next number, so vertex numbers follow sorted order.
      ++newEntry;
    }
    // One vertex per run.
    vertices = new Point3d[ data.size()];
    for(int k=0;k<data.size();k++){
      vertices[k] = (Point3d) data.get(k);
    }
    data = null;
    int currentEntrie = 0;
    // Vertex numbers grow by one at each new run along coordinateIds, which gives each run's
    // start.
    groupStarts = new int[vertices.length];
    currentEntrie = 0;
    groupStarts[0] = 0;
    // Records where each run begins in coordinateIds.
    for(int j =0;j<coordinateIds.length;j++){
      if( faceIndex[coordinateIds[j]] != currentEntrie){
        currentEntrie++;
        groupStarts[currentEntrie] = j;
      }
    }
    if(debug) System.out.println("Indexliste berechnet in :"+(System.currentTimeMillis()-start));

    // Neighbours need the sorted positions and the filled triangleIndices.
    computeNeighbors(coordinateIds);

    // baseTriangles is rebuilt from vertices and componentLabels is reset.
    computeGroups();
// Collect the outside edges. Closed ones become polygons, open ones are connected afterwards.
    this.faceIndex = new int[ faceIndex.length/3];
    // clipPolygon and openBoundaryLines are rebuilt on each call.
    Vector surfacePolygon = new Vector();
    this.clipPolygon = new Vector();
// Start an edge at every vertex that has no neighbor yet.
    for(int j = 0; j< coordinateIds.length; ++j){
      // Corner positions are edge slots; only open edges start a chain.
      int id = coordinateIds[j];
      // Edges already taken by an earlier chain are -2 and are skipped as well.
      if( neighbors[id] != -1) {
        continue; // Skip.
      }
      Vector edge = new Vector();
      // collectFan follows open edges vertex to vertex and marks each edge it takes.
      collectFan(edge, id);
      if( edge.size() > 1){
        // A chain that returns to its start vertex is closed; the points are compared exactly,
        // which holds because they are the same merged vertex.
        if( ( ((Point3d2i)edge.get(0)).x == ((Point3d2i)edge.get(edge.size()-1)).x) &&
            ( ((Point3d2i)edge.get(0)).y == ((Point3d2i)edge.get(edge.size()-1)).y) &&
            ( ((Point3d2i)edge.get(0)).z == ((Point3d2i)edge.get(edge.size()-1)).z) ) {
          clipPolygon.add(edge);
        } else {
          // An open chain ends where no unused open edge leaves its last vertex.
          openBoundaryLines.add(edge); // These are open contours lines along the edge.
        }
      }
    }
    // Open chains are joined end to end before they join clipPolygon.
    if( openBoundaryLines.size() > 0) {
      Vector connected = new Vector();
      // Joined chains, closed or not, are added as boundary rings.
      connectOpenRings(openBoundaryLines, connected);
      if( connected.size() > 0) {
        for( int i = 0; i < connected.size(); ++i) {
          clipPolygon.add( connected.get(i));
        }
      }
    }

    // Copy the rings, so the polygon set does not share them with clipPolygon.
    Vector rings = new Vector();
    for( int i = 0; i < clipPolygon.size(); ++i) {
      Vector old = (Vector)clipPolygon.get( i);
      Vector ring = new Vector();
      rings.add( ring);
      for( int o = 0; o < old.size(); ++o) {
        ring.add( old.get( o));
      }
    }
    // clipArea now covers the mesh's outline, which splitByRegion and the other clipping code test
    // against.
    clipArea = new PolygonSet( rings);
// Clean out any visited marks.
    for( int i = 0; i < neighbors.length; ++i) {
      if( neighbors[i] == -2) {
        neighbors[i] = -1;
      }
    }
  }

  public final void setLabel( String s) {
    label = new String(s);
  }

  /**
   * The array is kept, not copied; it needs one entry per triangle.
   */
  public void setSourceIndices( int [] triangleParents) {
    this.regionIds = triangleParents;
  }

  /**
   * The array is kept, not copied; it needs one entry per triangle.
   */
  public void setFrontFlags( boolean[] flags) {
    this.frontFlags = flags;
  }

  /**
   * Adds one texture set with two coordinates per corner of baseTriangles, mapped through
   * toGridCoords, and returns the set's id.
   */
  public int addTexCoords( WorldInfo world, VertexBatch dest) {
     Point2D.Float texCoords = new Point2D.Float();
     // The set id selects where the coordinates go.
     int arrary = dest.addTexSet();
     for( int i = 0; i < baseTriangles.length; ++i) {
         // Corners follow baseTriangles order, so they line up with the vertices toRenderBuffer
         // writes.
         toGridCoords( world, baseTriangles[i], texCoords);
         dest.addTexCoord( texCoords.x, arrary);
         dest.addTexCoord( texCoords.y, arrary);
     }
     dest.rewindTexCoords();
     return arrary;
   }

  /**
   * A null array leaves everything unchanged. The copy holds the same Point3d objects as data, so
   * flipping the winding reorders only the copy.
   */
  public final void setTrianglesFiltered(Point3d[] data) {
    // The array length is taken to be a multiple of three.
    if(data != null){
      // The normal cache is dropped so getNormals rebuilds it for the new triangles.
      cornerNormals = null;
      baseTriangles = new Point3d[data.length];
      for(int j=0;j<baseTriangles.length;j++){
        baseTriangles[j]= data[j];
      }
      // cornerCount is the length before degenerate triangles are removed.
      cornerCount = baseTriangles.length;
      if(debug) System.out.println("Start with "+cornerCount);

// Check if the triangles are sane and remove the degenerate ones.
      int deleted = 0;
      if(flipBackward){ // if set, flip the winding of backward triangles
        for(int j=0;j<cornerCount;j+=3){
          // Swapping corners 0 and 2 reverses the winding of a backward triangle.
          if(!GeometryUtil.isCounterClockwise(baseTriangles[j],baseTriangles[j+1],baseTriangles[j+2])){
            Point3d help = baseTriangles[j];
            baseTriangles[j] = baseTriangles[j+2];
            baseTriangles[j+2] = help;
          }
        }
      }
      // One flag per corner slot; only the slot of each triangle's first corner is used.
      int []deletedTriangles = new int[cornerCount];
      double eps = 0.000001;
      // A triangle is degenerate when two of its corners agree within 1e-6 in all three
      // coordinates. Example: (0,0,0), (0,0,0), (1,0,0).
      for(int j=0;j<cornerCount;j+=3){
        // Corners 0 and 1 are compared first, then 0 and 2, then 1 and 2, each only while the
        // triangle is still kept.
        if(Math.abs(baseTriangles[j].x-baseTriangles[j+1].x) < eps){
            if(Math.abs(baseTriangles[j].y-baseTriangles[j+1].y) < eps){
                if(Math.abs(baseTriangles[j].z-baseTriangles[j+1].z) < eps){
                  deletedTriangles[j]= -1;
                }
            }
        }
        // Corners 0 and 2.
        if(deletedTriangles[j] == 0 ){
          if(Math.abs(baseTriangles[j].x-baseTriangles[j+2].x) < eps){
            if(Math.abs(baseTriangles[j].y-baseTriangles[j+2].y) < eps){
                if(Math.abs(baseTriangles[j].z-baseTriangles[j+2].z) < eps){
                  deletedTriangles[j]= -1;
                }
            }
          }
        }
        if(deletedTriangles[j] == 0 ){
          if(Math.abs(baseTriangles[j+1].x-baseTriangles[j+2].x) < eps){
            if(Math.abs(baseTriangles[j+1].y-baseTriangles[j+2].y) < eps){
                if(Math.abs(baseTriangles[j+1].z-baseTriangles[j+2].z) < eps){
                  deletedTriangles[j]= -1;
                }
            }
          }
        }
        // deleted counts the degenerate triangles.
        if(deletedTriangles[j]!=0) {
          ++deleted;
        }
        if(debug && deletedTriangles[j] == -1) {
          System.out.println("deleted triangle :"+baseTriangles[j]+ " "+baseTriangles[j+1]+ baseTriangles[j+2]);
        }
      }
      // Only when something was deleted is the list compacted.
      if( deleted != 0){
        if(debug) System.out.println(" Tris deleted "+deleted+" from "+baseTriangles.length/3);
        // Three fewer slots per deleted triangle.
        Point3d[] newBase = new Point3d[baseTriangles.length - (3*deleted)];
        int newStart = 0;
        int sourceTriangles[] = null;
        // Region ids are compacted in step, so they stay one per kept triangle.
        if( regionIds != null) {
          sourceTriangles = new int[newBase.length/3];
        }
        for( int j = 0; j < baseTriangles.length; j += 3){
          if( deletedTriangles[j] == 0) {
            if( sourceTriangles != null) {
              sourceTriangles[ newStart/3] = regionIds[ j/3];
            }
            newBase[newStart++]= baseTriangles[j];
            newBase[newStart++]= baseTriangles[j+1];
            newBase[newStart++]= baseTriangles[j+2];
          }
        }
        // A null regionIds stays null.
        regionIds = sourceTriangles;
        baseTriangles = newBase;
        // With no whole triangle left, allocate is skipped and the index data keeps its previous
        // content.
        if( baseTriangles.length > 2) {
          allocate( baseTriangles);
        }

      } else {
        if( baseTriangles.length > 2){
          allocate(baseTriangles);
        }
      }
      // bounds are recomputed only when at least one triangle remains.
      if( baseTriangles.length > 2) {
        bounds = computeBounds( baseTriangles);
      }
    }
  }

  public final void setTrianglesIndexed(Point3d[] data, int[] sourceTriangles) {
    // regionIds must be set before filtering so the compaction can carry it along.
    this.regionIds = sourceTriangles;
    setTrianglesFiltered( data);
  }

  public void clearTriangleValues() {
    triangleValues = null;
  }

  /**
   * Replaces the triangles named by the slicers with the pieces GeometryUtil.splitTriangles makes
   * from them; returns the new list, or null when nothing changed or no slicer was given.
   */
  public final Point3d[] splitTriangles( Vector points) {
    // mark the triangles that are split, they are replaced by the split result
    clearFlags();
    for(int i = 0; i< points.size(); ++i){
      TriangleSlicer slicer = (TriangleSlicer) points.get( i);
      // Each slicer's triangle is marked so it is not copied unchanged below.
      componentLabels[slicer.triangleIndex] = 1;
    }
    int [] count = new int[1];
    // count receives a number reported by the split.
    Vector clippedTriangles = GeometryUtil.splitTriangles( points, count);
    if(debug) System.out.println("splited triangles ="+count[0]);
    if(debug) System.out.println("Triangles to split finishes "+clippedTriangles.size()/3);
    Vector splited = new Vector();
    // No slicers means no change: null.
    if( points.size() > 0) {
      for(int nTri = 0; nTri < clippedTriangles.size(); ++nTri){
        splited.add(clippedTriangles.get(nTri));
      }

      // Unmarked triangles are appended after the pieces.
      for(int i = 0; i < baseTriangles.length; i += 3){
        if( componentLabels[i/3] != 0) {
          continue;
        }
        splited.add(baseTriangles[i]);
        splited.add(baseTriangles[i + 1]);
        splited.add(baseTriangles[i + 2]);
      }
      Point3d[] result = new Point3d[splited.size()];
      for(int i = 0; i < result.length; i++){
        result[i] = (Point3d)splited.get(i);
      }
      // The same length as before is read as no change, including when the pieces exactly replace
      // the marked triangles' points in number.
      if( result.length == baseTriangles.length) {
        return null; // Nothing changed.
      }
    return result;
    }
    return null;
  }

  /**
   * Same as splitTriangles, but the slicers come from tracing the given areas through the mesh
   * with collectTriangles.
   */
  public final Point3d[] splitTrianglesBy( Vector areas) {
    // collectTriangles clears componentLabels as well, then marks the crossed triangles with 1.
    clearFlags();
    // collect the triangles touched by the areas and split them
    Vector clippedTriangles = collectTriangles( areas, null);
    if(debug) System.out.println("Triangles to split ="+clippedTriangles.size());
    int [] count = new int[1];
    Vector splited = GeometryUtil.splitTriangles( clippedTriangles, count);
    if(debug) System.out.println("splited triangles ="+count[0]);
    if(debug) System.out.println("Triangles to split finishes "+splited.size()/3);
    Vector points = new Vector();
    // No crossed triangle means no change: null.
    if( clippedTriangles.size() > 0) {
      for(int nTri = 0; nTri < splited.size(); ++nTri){
        points.add(splited.get(nTri));
      }

      for(int i = 0; i < baseTriangles.length; i += 3){
        if( componentLabels[i/3] != 0) {
          continue;
        }
        points.add(baseTriangles[i]);
        points.add(baseTriangles[i + 1]);
        points.add(baseTriangles[i + 2]);
      }
      Point3d[] result = new Point3d[points.size()];
      for(int i = 0; i < result.length; i++){
        result[i] = (Point3d)points.get(i);
      }
      // An unchanged length is read as no change and gives null.
      if( result.length == baseTriangles.length) {
        return null; // Nothing changed.
      }
    return result;
    }
    return null;
  }

}
