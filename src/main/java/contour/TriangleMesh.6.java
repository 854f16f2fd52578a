package contour;

import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3d;
import app.math.Vector3f;
import app.ui2.GeometryUtil;
import app.ui2.TriangleSlicer;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

public final class TriangleMesh {
    private Vector contours = null;
    private boolean dirty = false;
    private static boolean debug = false;
    private int[] triangleIndices = null;
    /**
     * Used only as a non-null value in visitedVerts, since Hashtable rejects null values.
     */
    private final Object lock = new Object();
    /**
     * Output buffers for segment intersections in walkIntersectionsToCell, shared by the whole
     * instance.
     */
    private Point2D.Double scratchPoint = new Point2D.Double();
    private Vector3f[] nodes;
    private double[] heights = null;
    /**
     * One entry per corner slot, triangle*3 + corner. It names the triangle across the edge from
     * that corner to the next. -1 marks an open edge, and open edges claimed by the fan walk are
     * overwritten with -2.
     */
    private int[] neighbors = null;
    private Point3d scratchVertex = new Point3d();
    private Point3d auxVertex = new Point3d();
    private Integer[] coordinateIds = null;
    private Point3d[] vertices = null;
    private int[] groupStarts = null;
    /**
     * One label per triangle. splitAndPartition takes only triangles labelled 0.
     */
    int[] componentLabels = null;
    /**
     * Flat list with three points per triangle: triangle t uses entries 3t to 3t+2.
     */
    private Point3d baseTriangles[];
    public Vector cachedPolygons = new Vector();
    Vector breakLines = null;
    private Point2D.Double anchor = new Point2D.Double();

    /**
     * Breadth-first spread of a parity flag starting at parityStart; start is only printed. Each
     * queued Marker carries an index and the flag to pass on.
     */
    public void traverseFromIdent(int start, int parityStart, boolean parityValue) {
        Vector queue = new Vector();
        System.out.println("Ident Index =" + start);
        propagateParity(parityStart, parityValue, queue);
        while (queue.size() > 0) {
            // The head stays queued while it is processed and is removed afterwards, unlike the
            // walk methods, which remove it themselves.
            propagateParity(((Marker) queue.get(0)).getIndex(), ((Marker) queue.get(0)).isFlag(), queue);
            queue.removeElementAt(0);
        }
    }

    public void traverseVertex(int vertex, int component) {
        Vector queue = new Vector();
        markNeighbors(vertex, queue, component);
        while (queue.size() > 0) {
            markNeighbors(((Marker) queue.get(0)).getIndex(), queue, component);
            queue.removeElementAt(0);
        }
    }

    public void traverseRange(int component, int start, int limit) {
        Vector queue = new Vector();
        markNeighborsInRegion(start, queue, component, limit);
        while (queue.size() > 0) {
            markNeighborsInRegion(((Marker) queue.get(0)).getIndex(), queue, component, limit);
            queue.removeElementAt(0);
        }
    }

    /**
     * Follows a chain of open edges from startEdge, appending each vertex with its vertex index
     * and triangle index. It stops when the reached vertex has no unclaimed open edge left.
     */
    private void collectFan(Vector points, int startEdge) {
        int edge = startEdge;
        points.add(new Point3d2i(vertices[triangleIndices[edge]], triangleIndices[edge], edge / 3));
        // Claiming the start edge keeps findUnvisitedNeighbor from returning it again.
        neighbors[edge] = -2;
        do {
            // step to the following edge of the same triangle
            int pivot;
            // Same as edge % 3. Corners 0 and 1 step forward and corner 2 wraps to corner 0, so
            // edge 7 goes to 8 and edge 8 goes to 6.
            if (edge - (edge / 3) * 3 < 2) {
                pivot = edge + 1;
            } else {
                pivot = edge - 2;
            }
            points.add(new Point3d2i(vertices[triangleIndices[pivot]], triangleIndices[pivot], pivot / 3));
            edge = findUnvisitedNeighbor(triangleIndices[pivot]);
        } while (edge != -1);
    }

    /**
     * Joins open polylines of Point3d2i that share an endpoint into longer lines or closed rings.
     * result is consumed in place, and each line either goes to outLoops or is merged into one
     * that does.
     */
    private static void connectOpenRings(Vector result, Vector outLoops) {
        if (debug) {
            System.out.println("Start openRing connect");
        }
        for (int i = 0; i < result.size(); i++) {
            // The last remaining line has already been offered to every earlier line, so it goes
            // out unchanged.
            if (i == result.size() - 1) {
                outLoops.add(result.get(i));
                break;
            } else {
                boolean connect_ok = true;
                Vector testLine = (Vector) result.get(i);
                // Merging into testLine repeats until the line closes on itself or no remaining
                // line shares an endpoint. Endpoints match only when x, y and z are exactly equal,
                // with no tolerance.
                while (connect_ok == true) {
                    connect_ok = false;
                    Point3d2i testStart = (Point3d2i) testLine.get(0);
                    Point3d2i testEnd = (Point3d2i) testLine.get(testLine.size() - 1);
                    if (testStart.x == testEnd.x && testStart.y == testEnd.y && testStart.z == testEnd.z) {
                        break;
                    }
                    for (int j = i+1 ; j < result.size(); j++) {
                        Vector conLine = (Vector) result.get(j);

                        Point3d2i conStart = (Point3d2i) conLine.get(0);
                        Point3d2i conEnd = (Point3d2i) conLine.get(conLine.size() - 1);
                        if (testStart.x == conEnd.x && testStart.y == conEnd.y && testStart.z == conEnd.z) {
                            // Start meets end. This prepends conLine in its own order and drops
                            // its last point, which equals testStart, so [C,A] joined to [A,B]
                            // gives [C,A,B].
                            for (int n = conLine.size()-2; n >= 0; n--) {
                                testLine.insertElementAt(conLine.get(n), 0);
                            }
                            // Removing the merged line shrinks result, so the outer loop never
                            // reaches it. The next pass scans again from i+1 with the new
                            // endpoints.
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                        if (testStart.x == conStart.x && testStart.y == conStart.y && testStart.z == conStart.z) {

                            // Start meets start. Inserting each point at index 0 reverses conLine,
                            // and its shared first point is skipped, so [A,C] joined to [A,B]
                            // gives [C,A,B].
                            for (int n = 1; n < conLine.size(); n++) {
                                testLine.insertElementAt(conLine.get(n), 0);
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                        if (testEnd.x == conEnd.x && testEnd.y == conEnd.y && testEnd.z == conEnd.z) {
                            // End meets end. This appends conLine backwards without its shared
                            // last point, so [A,B] with [C,B] gives [A,B,C].
                            for (int n = conLine.size() - 2; n >= 0; n--) {
                                testLine.add(conLine.get(n));
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                        if (testEnd.x == conStart.x && testEnd.y == conStart.y && testEnd.z == conStart.z) {

                            // End meets start. This appends conLine in order from its second
                            // point.
                            for (int n = 1; n < conLine.size(); n++) {
                                testLine.add(conLine.get(n));
                            }
                            result.removeElementAt(j);
                            connect_ok = true;
                            break;
                        }
                    }
                }
                outLoops.add(testLine);
            }
        }
    }

    /**
     * Same walk, but the segment is added as a line to one TriangleSlicer per touched triangle.
     * Slicers are kept in triangles under the decimal string of the triangle index, so repeated
     * hits add to the same slicer.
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
            System.out.println(" Error in algorithem " + coordinateDefName());
        }
        int np0 = neighbors[(current * 3)];
        int np1 = neighbors[(current * 3) + 1];
        int np2 = neighbors[(current * 3) + 2];
        Point2D.Double a1 = new Point2D.Double();
        Point2D.Double a2 = new Point2D.Double();
        queue.removeElementAt(0);
        // A triangle already stamped in this walk is skipped. Its neighbour indices were read
        // above but are unused.
        if (visited[current] != stamp) {
            visited[current] = stamp;
        } else {
            return;
        }
        if ((GeometryUtil.pointInTriangle(vertices[triangleIndices[(current * 3)]].x,
            vertices[triangleIndices[(current * 3)]].y,
            vertices[triangleIndices[(current * 3) + 1]].x,
            vertices[triangleIndices[(current * 3) + 1]].y,
            vertices[triangleIndices[(current * 3) + 2]].x,
            vertices[triangleIndices[(current * 3) + 2]].y, next.x, next.y))) {
            triangleIndex[0] = current;
            next.indexI = current;
            // indexJ -1 marks this as the end point rather than an edge crossing.
            next.indexJ = -1;
            TriangleSlicer tri = (TriangleSlicer) triangles.get(Integer.toString(current));
            if (tri == null) {
                tri = triangleAt(current);
                triangles.put(Integer.toString(current), tri);
            }
            Line2D.Double dummyi = new Line2D.Double(previous.x, previous.y, next.x,
                    next.y);
            tri.addLine(dummyi);
        }
        if ((np0 != -1)) {
            // Any result above -1 counts as a crossing here, while the cell and list walks accept
            // only 1.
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
                Line2D.Double dummyi = new Line2D.Double(previous.x, previous.y,
                        next.x, next.y);
                tri.addLine(dummyi);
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
                Line2D.Double dummyi = new Line2D.Double(previous.x, previous.y,
                        next.x, next.y);
                tri.addLine(dummyi);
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
                Line2D.Double dummyi = new Line2D.Double(previous.x, previous.y, next.x,
                        next.y);
                tri.addLine(dummyi);
                if (visited[np2] != stamp) {
                    queue.add(new Integer(np2));
                }
            }
        }
    }

    /**
     * Same walk, adding every touched triangle from baseTriangles to triObj. It writes crossings
     * into the shared fields anchor and scratchPoint, so only one walk may run on a mesh at a
     * time.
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
            System.out.println(" Error in algorithem " + coordinateDefName());
        }
        // -1 marks an edge without a neighbouring triangle
        np0 = neighbors[(current * 3)];
        np1 = neighbors[(current * 3) + 1];
        np2 = neighbors[(current * 3) + 2];
        queue.removeElementAt(0);
        // Comparing with a per-walk stamp lets visited be reused across walks without clearing it.
        if (visited[current] == stamp) {
            return;
        }
        visited[current] = stamp;
        if (GeometryUtil.pointInTriangle(vertices[triangleIndices[(current * 3)]].x,
            vertices[triangleIndices[(current * 3)]].y,
            vertices[triangleIndices[(current * 3) + 1]].x,
            vertices[triangleIndices[(current * 3) + 1]].y,
            vertices[triangleIndices[(current * 3) + 2]].x,
            vertices[triangleIndices[(current * 3) + 2]].y, next.x, next.y)) {
            triangleIndex[0] = current;
            next.indexI = current;
            next.indexJ = -1;
            triObj.addTriangleFromArray(current, this.baseTriangles);
        }

        if (np0 != -1) {
            if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                    vertices[triangleIndices[(current * 3)]].x,
                    vertices[triangleIndices[(current * 3)]].y,
                    vertices[triangleIndices[(current * 3) + 1]].x,
                    vertices[triangleIndices[(current * 3) + 1]].y, anchor,
                    scratchPoint) == 1) {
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
     * One step of a breadth-first walk over the triangles crossed by segment previous to next. It
     * collects edge crossings and the end point into triangleInters. The caller must put current
     * at the head of queue, because it is removed here before any check.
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
            System.out.println(" Error in algorithem " + coordinateDefName());
        }
        // -1 marks an edge without a neighbouring triangle
        np0 = neighbors[(current * 3)];
        np1 = neighbors[(current * 3) + 1];
        np2 = neighbors[(current * 3) + 2];
        Point2D.Double a1 = new Point2D.Double();
        Point2D.Double a2 = new Point2D.Double();
        queue.removeElementAt(0);
        if (visited[current] == stamp) {
            return;
        }
        visited[current] = stamp;
        if (GeometryUtil.pointInTriangle(vertices[triangleIndices[(current * 3)]].x,
            vertices[triangleIndices[(current * 3)]].y,
            vertices[triangleIndices[(current * 3) + 1]].x,
            vertices[triangleIndices[(current * 3) + 1]].y,
            vertices[triangleIndices[(current * 3) + 2]].x,
            vertices[triangleIndices[(current * 3) + 2]].y, next.x, next.y)) {
            triangleIndex[0] = current;
            this.getTriangle(current, next);
            next.indexI = current;
            next.indexJ = -1;
            triangleInters.add(next);
        }

        if (GeometryUtil.segmentIntersection(previous.x, previous.y, next.x, next.y,
                vertices[triangleIndices[(current * 3)]].x,
                vertices[triangleIndices[(current * 3)]].y,
                vertices[triangleIndices[(current * 3) + 1]].x,
                vertices[triangleIndices[(current * 3) + 1]].y, a1,
                a2) == 1) {
            // The final argument is the crossed edge number 0, 1 or 2. It matches the neighbour
            // slot np0, np1 or np2 of the same edge.
            Point3d2i dummyi = new Point3d2i(a1.x, a1.y, 0.0, current, 0);
            this.getTriangle(current, dummyi);
            // w is the running distance along the traced line: previous.w plus the planar distance
            // to the crossing. With previous at (0,0) and w 10, a crossing at (3,4) gets w 15.
            dummyi.w = previous.w +
                Math.sqrt((a1.x - previous.x) * (a1.x - previous.x) +
                    (a1.y - previous.y) * (a1.y - previous.y));
            triangleInters.add(dummyi);
            // A neighbour is queued only when the segment crosses the shared edge, so the walk
            // stays on triangles along the segment.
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
            Point3d2i dummyi = new Point3d2i(a1.x, a1.y, 0.0, current, 1);
            this.getTriangle(current, dummyi);
            dummyi.w = previous.w +
                Math.sqrt((a1.x - previous.x) * (a1.x - previous.x) +
                    (a1.y - previous.y) * (a1.y - previous.y));
            triangleInters.add(dummyi);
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
            Point3d2i dummyi = new Point3d2i(a1.x, a1.y, 0.0, current, 2);
            this.getTriangle(current, dummyi);
            dummyi.w = previous.w +
                Math.sqrt((a1.x - previous.x) * (a1.x - previous.x) +
                    (a1.y - previous.y) * (a1.y - previous.y));
            triangleInters.add(dummyi);
            if (np2 != -1) {
                if (visited[np2] != stamp) {
                    queue.add(new Integer(np2));
                }
            }
        }
    }

    /**
     * For every open edge, grows a set of vertices outward from its two endpoints through
     * findAdjacent. Hits are recorded on a TriangleSlicer built on the edge's triangle. breakLines
     * is replaced on each call.
     */
    public void detectTriangles() {
        System.out.println("Start detecting Tris");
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
            if (neighbors[i] == -1) {
                fringe_pts.add(new Integer(i));
            }
        }
        for (int i = 0; i < fringe_pts.size(); i++) {
            ident_ref = ((Integer) fringe_pts.get(i)).intValue();
            int triangleIndex = ident_ref / 3;
            tri_pts = new Vector();
            visitedVerts = new Hashtable();
            triObj = null;
            pt1 = triangleIndices[ident_ref];
            int npt = -1;
            // Same modulo step as in collectFan: the edge's second endpoint is the next corner of
            // its triangle.
            if (ident_ref - (ident_ref / 3) * 3 < 2) {
                nextEdge = ident_ref + 1;
            } else {
                nextEdge = ident_ref - 2;
            }
            pt2 = triangleIndices[nextEdge];
            int pt1t = pt1;
            int[] triangleIndex1 = new int[2];
            tri_pts.add(new Integer(pt1));
            tri_pts.add(new Integer(pt2));
            visitedVerts.put(Integer.toString(pt1), lock);
            visitedVerts.put(Integer.toString(pt2), lock);
            Vector3d abc = new Vector3d(vertices[pt2].x - vertices[pt1].x,
                    vertices[pt2].y - vertices[pt1].y,
                    vertices[pt2].z - vertices[pt1].z);
            pline1 = new Line2D.Double(vertices[pt1].x, vertices[pt1].y,
                    vertices[pt2].x, vertices[pt2].y);
            Point3d dummyz = vertices[pt1];
            Point3d dummyz2 = vertices[pt2];
            int ret;
            abc.normalize();
            while (tri_pts.size() > 0) {
                int current = ((Integer) tri_pts.get(0)).intValue();
                tri_pts.removeElementAt(0);
                ret = findAdjacent(pt1t, pt2, current, visitedVerts, abc, pline1,
                        dummyz, dummyz2, fringe_pts,
                        triangleIndex1);
                // A result of 1 uses triangleIndex1[0], and 2 uses both entries. Each new vertex
                // is queued so its own surroundings are searched too.
                while (ret > 0) {
                    // The slicer is created only when the first hit appears, so edges without hits
                    // add nothing to breakLines.
                    if (triObj == null) {
                        triObj = new TriangleSlicer(vertices[triangleIndices[(triangleIndex *
                                            3)]],
                                vertices[triangleIndices[(triangleIndex * 3) + 1]],
                                vertices[triangleIndices[(triangleIndex * 3) + 2]],
                                triangleIndex);
                        breakLines.add(triObj);
                    }
                    triObj.addPoint(vertices[triangleIndex1[0]]);
                    tri_pts.add(new Integer(triangleIndex1[0]));
                    visitedVerts.put(Integer.toString(triangleIndex1[0]), lock);
                    if (ret == 2) {
                        triObj.addPoint(vertices[triangleIndex1[1]]);
                        tri_pts.add(new Integer(triangleIndex1[1]));
                        visitedVerts.put(Integer.toString(triangleIndex1[1]),
                            lock);
                    }
                    ret = findAdjacent(pt1t, pt2, current, visitedVerts, abc, pline1,
                            dummyz, dummyz2, fringe_pts,
                            triangleIndex1);
                }
            }
        }
        System.out.println("Detected tris to clean " + breakLines.size());
    }

    /**
     * Splits the triangles crossed by the regions. It then sorts the pieces, and the untouched
     * triangles labelled 0, by which side of the first region's first segment their centroid lies
     * on. Returns {inside, outside} as Point3d arrays with three points per triangle, or null when
     * there is no region or nothing to split.
     */
    public final Vector splitAndPartition(Vector triObjs) {
        this.clearFlags();
        Vector colRegions = new Vector();
        splitByRegion(triObjs, colRegions, new Vector());
        if (colRegions.size() > 0) {
            Vector triangles = collectTriangles(colRegions, null);
            // The first two points of the first region define the dividing line, so that region
            // needs at least two points.
            Vector lineSource = (Vector) colRegions.get(0);
            Point3d2i dummyd = (Point3d2i) lineSource.get(0);
            Point3d2i dummyd2 = (Point3d2i) lineSource.get(1);
            if (debug) {
                System.out.println("Triangles to split =" + triangles.size());
            }
            int dummyi[] = new int[1];
            Vector splitTris = GeometryUtil.splitTriangles(triangles, dummyi);
            if (debug) {
                System.out.println("splited triangles =" + dummyi[0]);
            }

            if (debug) {
                System.out.println("Triangles to split finishes " +
                    splitTris.size() / 3);
            }
            Vector withinTris = new Vector();
            Vector withoutTris = new Vector();
            Point3d anchor = new Point3d();
            if (triangles.size() > 0) {
                for (int l = 0; l < splitTris.size(); l = l + 3) {
                    Point3d vertex0 = ((Point3d) splitTris.get(l));
                    Point3d vertex1 = ((Point3d) splitTris.get(l + 1));
                    Point3d vertex2 = ((Point3d) splitTris.get(l + 2));
                    // Only x and y are set, so the side test is planar. For (0,0),(3,0),(0,3) the
                    // centroid is (1,1).
                    anchor.x = (vertex0.x + vertex1.x + vertex2.x) / 3.0;
                    anchor.y = (vertex0.y + vertex1.y + vertex2.y) / 3.0;
                    if (GeometryUtil.isLeftOfLine(dummyd, dummyd2, anchor)) {
                        withinTris.add(splitTris.get(l));
                        withinTris.add(splitTris.get(l + 1));
                        withinTris.add(splitTris.get(l + 2));
                    } else {
                        withoutTris.add(splitTris.get(l));
                        withoutTris.add(splitTris.get(l + 1));
                        withoutTris.add(splitTris.get(l + 2));
                    }
                }
                for (int l = 0; l < this.baseTriangles.length; l = l + 3) {
                    // Triangles with a non-zero label go into neither output list.
                    if (componentLabels[l / 3] != 0) {
                        continue;
                    }
                    anchor.x = (baseTriangles[l].x + baseTriangles[l + 1].x +
                            baseTriangles[l + 2].x) / 3.0;
                    anchor.y = (baseTriangles[l].y + baseTriangles[l + 1].y +
                            baseTriangles[l + 2].y) / 3.0;
                    if (GeometryUtil.isLeftOfLine(dummyd, dummyd2, anchor)) {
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
                returnedTris.add(envelope);
                returnedTris.add(toDrape);
                return returnedTris;
            }
            return null;
        }
        return null;
    }

    /**
     * Returns the first open edge slot listed for vertex pIndex and marks it -2, so each open edge
     * is handed out once. Returns -1 when none remain.
     */
    private int findUnvisitedNeighbor(int pIndex) {
        // groupStarts[p] up to groupStarts[p+1] bounds vertex p's entries in coordinateIds. The
        // last vertex runs to the end of the array.
        int startIt = groupStarts[pIndex];
        int stopIt;
        if (pIndex < vertices.length - 1) {
            stopIt = groupStarts[pIndex + 1];
        } else {
            stopIt = coordinateIds.length;
        }
        for (int i = startIt; i < stopIt; i++) {
            int ttr = coordinateIds[i];
            if (neighbors[ttr] == -1) { //Not visited
                neighbors[ttr] = -2;
                return ttr;
            }
        }
        return -1;
    }

    /**
     * Turns point lists into polygons through splitByRegion and collects contour points for each.
     * Null input gives an empty Vector, never null.
     */
    public Vector buildPolygons(Vector allPts, Vector regions) {
        if (allPts == null) {
            return new Vector();
        }
        Vector polygon = new Vector();
        Vector region = new Vector();
        this.clearFlags();
        for (int i = 0; i < allPts.size(); i++) {
            region.add(GeometryUtil.toPoint2DVector((Vector) allPts.get(i)));
        }
        //Debug -> check polygon inegrity
        Line2D.Double test_line = new Line2D.Double();
        // Runs only with debug on. It drops any middle point lying on the line from its
        // predecessor to its successor, so the polygons built below depend on the debug flag.
        if (debug) {
            for (int i = 0; i < region.size(); i++) {
                Vector lop_region = (Vector) region.get(i);
                for (int j = 0; j < lop_region.size() - 2; j++) {
                    test_line.x1 = ((Point2D.Double) lop_region.get(j)).x;
                    test_line.y1 = ((Point2D.Double) lop_region.get(j)).y;
                    test_line.x2 = ((Point2D.Double) lop_region.get(j + 2)).x;
                    test_line.y2 = ((Point2D.Double) lop_region.get(j + 2)).y;
                    if (GeometryUtil.isPointOnLine(test_line,
                        ((Point2D.Double) lop_region.get(j + 1)).x,
                        ((Point2D.Double) lop_region.get(j + 1)).y)) {
                        lop_region.removeElementAt(j + 1);
                        // Stepping back retests slot j against the point that has just moved into
                        // slot j+1.
                        j = j - 1;
                    }
                }
            }
        }
        Vector environment = new Vector();
        // splitByRegion gets a fresh list when none is passed.
        if (regions == null) {
            regions = new Vector();
        }
        splitByRegion(region, polygon, regions);
        if (polygon.size() > 0) {
            // Running offset passed to collectContourPoints. It starts at 1 and advances by each
            // polygon's point count, so sizes 5 and 7 give 1 then 6.
            int cumRegActLocations = 1;
            for (int i = 0; i < polygon.size(); i++) {
                environment.add(collectContourPoints((Vector) polygon.get(i), cumRegActLocations, componentLabels, true));
                cumRegActLocations += ((Vector) polygon.get(i)).size();
            }
            return environment;
        } else {
            return environment;
        }
    }

    public Vector buildPolygonsAndStore(Vector allPts, Vector regions, boolean store) {
        if (store) {
            // With store set, the result also replaces cachedPolygons, including the empty Vector
            // from null input.
            this.cachedPolygons = buildPolygons(allPts, regions);
            return cachedPolygons;
        } else {
            return buildPolygons(allPts, regions);
        }
    }


}
