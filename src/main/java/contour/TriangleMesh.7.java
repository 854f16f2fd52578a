package contour;

import app.geom.GridPoint;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Vector3f;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import mesh.split.TriangleSplitter;

/**
 * Triangle mesh with per-vertex normals, triangle component labels and height lookup.
 */
public final class TriangleMesh {

    /**
     * Returns the slicers of all triangles found for the given contour groups. v1 may be null and
     * is replaced by an empty Vector.
     */
    public Vector collectTriangles(Vector v, Vector v1) {
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        clearFlags();
        for (int i = 0; i < v.size(); i++) {
            Vector vector3 = GeometryUtil.copyPoints((Vector) v.get(i));
            vector1.add(vector3);
        }

        Line2D.Double line2d = new Line2D.Double();
        if (debug) {
            // drop collinear middle points
            for (int j = 0; j < vector1.size(); j++) {
                Vector vector4 = (Vector) vector1.get(j);
                // After a removal, k is stepped back so the same start point is tested against the
                // next point. For example, with A, B, C, D and B on segment AC, B is dropped and
                // A, C, D is tested next.
                for (int k = 0; k < vector4.size() - 2; k++) {
                    line2d.x1 = ((Point2D.Double) vector4.get(k)).x;
                    line2d.y1 = ((Point2D.Double) vector4.get(k)).y;
                    line2d.x2 = ((Point2D.Double) vector4.get(k + 2)).x;
                    line2d.y2 = ((Point2D.Double) vector4.get(k + 2)).y;
                    if (GeometryUtil.pointOnLine(line2d, ((Point2D.Double) vector4.get(k + 1)).x, ((Point2D.Double) vector4.get(k + 1)).y)) {
                        vector4.removeElementAt(k + 1);
                        k--;
                    }
                }
            }

        }
        if (debug) {
            // drop duplicate consecutive points
            for (int l = 0; l < vector1.size(); l++) {
                Vector vector5 = (Vector) vector1.get(l);
                for (int i1 = 0; i1 < vector5.size() - 1; i1++) {
                    line2d.x1 = ((Point2D.Double) vector5.get(i1)).x;
                    line2d.y1 = ((Point2D.Double) vector5.get(i1)).y;
                    line2d.x2 = ((Point2D.Double) vector5.get(i1 + 1)).x;
                    line2d.y2 = ((Point2D.Double) vector5.get(i1 + 1)).y;
                    // Points count as duplicates when both coordinates differ by less than 1e-06.
                    if (Math.abs(line2d.x1 - line2d.x2) < 1e-06 && Math.abs(line2d.y1 - line2d.y2) < 1e-06) {
                        vector5.removeElementAt(i1 + 1);
                        i1--;
                    }
                }
            }

        }
        Vector vector2 = new Vector();
        if (v1 == null) {
            v1 = new Vector();
        }
        splitByRegion(vector1, vector2, v1);
        Hashtable hashtable = new Hashtable();
        if (vector2.size() > 0) {
            // Label 0 means unlabeled, so numbering starts at 1. Each group reserves as many
            // labels as it has entries: groups of sizes 2 and 3 start at 1 and 3.
            int k1 = 1;
            for (int j1 = 0; j1 < vector2.size(); j1++) {
                traceContours((Vector) vector2.get(j1), k1, componentLabels, hashtable);
                k1 += ((Vector) vector2.get(j1)).size();
            }

            // Collects the slicer values. Hashtable gives no guaranteed order, so the result order
            // is unspecified.
            for (Enumeration enumeration = hashtable.elements(); enumeration.hasMoreElements(); vector.add((TriangleSlicer) enumeration.nextElement())) {
            }
            clearFlags();
            for (int l1 = 0; l1 < vector.size(); l1++) {
                TriangleSlicer cell = (TriangleSlicer) vector.get(l1);
                // Every triangle that produced a slicer ends up with label 1, whatever label it
                // had before.
                componentLabels[cell.triangleIndex] = 1;
            }

        }
        if (debug) {
            System.out.println((new StringBuilder()).append("Triangles detected ").append(vector.size()).append("  ").append(coordinateDefName()).toString());
        }
        return vector;
    }

    /**
     * Consumes componentLabels: every label it visits is reset to 0. A whole component is kept or
     * dropped based on its first triangle in index order. It is kept when the other mesh's height
     * at that triangle's centroid is above the centroid. For example, z values 0, 3 and 6 give a
     * centroid height of 3, so a height of 4 keeps the component. The result is a flat list, three
     * vertices per triangle.
     */
    public Vector extractFrontTriangles(TriangleMesh triangleMesh) {
        Vector vector = new Vector();
        for (int i = 0; i < componentLabels.length; i++) {
            if (componentLabels[i] != 0) {
                int j = componentLabels[i];
                Point3d point3d = vertices[triangleIndices[i * 3]];
                Point3d point3d1 = vertices[triangleIndices[i * 3 + 1]];
                Point3d point3d2 = vertices[triangleIndices[i * 3 + 2]];
                double d = (point3d.x + point3d1.x + point3d2.x) / 3D;
                double d1 = (point3d.y + point3d1.y + point3d2.y) / 3D;
                double d2 = (point3d.z + point3d1.z + point3d2.z) / 3D;
                double d3 = triangleMesh.heightAt(d, d1);
                if (d3 > d2) {
                    // Scanning from i is enough because any earlier triangle with label j would
                    // have been handled first and would have cleared this label.
                    for (int k = i; k < componentLabels.length; k++) {
                        if (componentLabels[k] == j) {
                            vector.add(vertices[triangleIndices[k * 3]]);
                            vector.add(vertices[triangleIndices[k * 3 + 1]]);
                            vector.add(vertices[triangleIndices[k * 3 + 2]]);
                            componentLabels[k] = 0;
                        }
                    }

                } else {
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
     * Maps each triangle index of the other mesh, as a decimal string, to one TriangleSlicer. Each
     * triangle's three edges (first to second, second to third, third to first) are walked through
     * this mesh. A walk starts in the triangle that contains the edge's start vertex.
     */
    public Hashtable searchTriangles(TriangleMesh triangleMesh) {
        if (debug) {
            System.out.println("Triangelsuche gestartet");
        }
        int i = triangleMesh.getTriangleVertices().length / 3;
        // Cache from the other mesh's vertex index to the triangle of this mesh that contains it.
        // The value -1 means not yet known. Vertices outside clipArea stay -1, and edges starting
        // there are skipped.
        int ai[] = new int[triangleMesh.getVertices().length];
        for (int j = 0; j < ai.length; j++) {
            ai[j] = -1;
        }

        Hashtable hashtable = new Hashtable();
        clearFlags();
        int l = 0;
        for (int k = 0; k < i; k++) {
            int i1 = k * 3;
            int j1 = i1 + 1;
            int k1 = j1 + 1;
            int l1 = ai[triangleMesh.getIndices()[i1]];
            if (l1 == -1 && clipArea.contains(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].y)) {
                l1 = findContainingTriangle(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[i1]].y);
                ai[triangleMesh.getIndices()[i1]] = l1;
                // Counts locator calls. Every vertex reached by an edge walk is cached and not
                // located again.
                l++;
            }
            if (l1 != -1) {
                TriangleSlicer cell = new TriangleSlicer(triangleMesh.getVertices()[triangleMesh.getIndices()[i1]], triangleMesh.getVertices()[triangleMesh.getIndices()[j1]], triangleMesh.getVertices()[triangleMesh.getIndices()[k1]], k);
                hashtable.put(Integer.toString(k), cell);
                cell.addTriangleFromArray(l1, baseTriangles);
                Point3d point3d = triangleMesh.getVertices()[triangleMesh.getIndices()[i1]];
                Point3d point3d1 = triangleMesh.getVertices()[triangleMesh.getIndices()[j1]];
                int i2 = floodFillCell(new Point3d2i(point3d.x, point3d.y, point3d.z, l1, -1), new Point3d2i(point3d1.x, point3d1.y, point3d1.z, -2, -2), l1, i1, componentLabels, cell);
                // The triangle where this edge walk ended becomes the cached start for the next
                // edge. Here it is stored even when it is -1.
                ai[triangleMesh.getIndices()[j1]] = i2;
            }
            int j2 = ai[triangleMesh.getIndices()[j1]];
            if (j2 == -1 && clipArea.contains(triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].y)) {
                j2 = findContainingTriangle(triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].x, triangleMesh.getVertices()[triangleMesh.getIndices()[j1]].y);
                ai[triangleMesh.getIndices()[j1]] = j2;
                l++;
            }
            if (j2 != -1) {
                // All three edges of triangle k share one slicer. It is created by whichever edge
                // first finds a start triangle.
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
     * Returns the internal array itself, so a caller's changes affect this mesh.
     */
    public int[] getEdgeIndices() {
        return boundaryFlags;
    }

    public Vector getFixedPoints() {
        return clipPolygon;
    }

    public Point3d[] buildFrontMesh(TriangleMesh triangleMesh) {
        Vector vector = new Vector();
        Vector vector1 = new Vector();
        vector.add(baseTriangles);
        vector.add(triangleMesh.getTriangleVertices());
        Integer integer = new Integer(0);
        Vector vector2 = new Vector();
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
        // The triangles of both meshes go in as two arrays, each with a per-triangle tag: 0 for
        // this mesh and 1 for the other.
        TriangleSplitter.buildSubMesh(vector, vector1, 1, vector5, vector6);
        if (vector5.size() > 0) {
            Point3d ap3d[] = new Point3d[vector5.size()];
            for (int i = 0; i < vector5.size(); i++) {
                ap3d[i] = (Point3d) vector5.get(i);
            }

            TriangleMesh triangleMesh1 = new TriangleMesh(ap3d, "NN");
            // The triangles split into vector5 are labeled by component and then kept whole or
            // dropped against this mesh's height. Each triple in vector6 is tested on its own
            // centroid.
            triangleMesh1.labelComponents();
            vector4 = triangleMesh1.extractFrontTriangles(this);
            // vector6 is read in steps of three, so its size is expected to be a multiple of 3.
            for (int l = 0; l < vector6.size(); l += 3) {
                Point3d point3d = (Point3d) vector6.get(l);
                Point3d point3d1 = (Point3d) vector6.get(l + 1);
                Point3d point3d2 = (Point3d) vector6.get(l + 2);
                double d = (point3d.x + point3d1.x + point3d2.x) / 3D;
                double d1 = (point3d.y + point3d1.y + point3d2.y) / 3D;
                double d2 = (point3d.z + point3d1.z + point3d2.z) / 3D;
                double d3 = heightAt(d, d1);
                if (d3 > d2) {
                    vector4.add(point3d);
                    vector4.add(point3d1);
                    vector4.add(point3d2);
                }
            }

        }
        // Returns null rather than an empty array when no triangle lies below this mesh.
        if (vector4.size() == 0) {
            return null;
        }
        Point3d ap3d1[] = new Point3d[vector4.size()];
        for (int i1 = 0; i1 < vector4.size(); i1++) {
            ap3d1[i1] = (Point3d) vector4.get(i1);
        }

        return ap3d1;
    }

    public VertexBatch toRenderBuffer(boolean flag) {
        Vector3f avector3f[] = getNormals();
        if (avector3f == null) {
            return null;
        }
        // Capacity is three coordinates per vertex.
        VertexBatch vertexBuffer = new VertexBatch(baseTriangles.length * 3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_WIRE);
        for (int i = 0; i < baseTriangles.length; i++) {
            double d = baseTriangles[i].x;
            double d1 = baseTriangles[i].y;
            double d2 = baseTriangles[i].z;
            // The axes are stored rotated: x goes to the Y slot, y to the Z slot and z to the X
            // slot.
            vertexBuffer.addVertexY(d);
            vertexBuffer.addVertexZ(d1);
            vertexBuffer.addVertexX(d2);
        }

        if (flag) {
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
            for (int k = 0; k < avector3f.length; k++) {
                vertexBuffer.addNormal(avector3f[k].x);
                vertexBuffer.addNormal(avector3f[k].y);
                vertexBuffer.addNormal(avector3f[k].z);
            }

        }
        // Buffers are rewound so the renderer reads them from the start.
        vertexBuffer.rewindAll();
        return vertexBuffer;
    }

    /**
     * All heightAt overloads write to the shared meshBuilder point. Concurrent calls on one mesh
     * overwrite each other's query.
     */
    public final double heightAt(double x, double y) {
        meshBuilder.x = x;
        meshBuilder.y = y;
        interpolateHeight(meshBuilder);
        return meshBuilder.z;
    }

    public final double heightAt(float f, float f1) {
        meshBuilder.x = f;
        meshBuilder.y = f1;
        interpolateHeight(meshBuilder);
        return meshBuilder.z;
    }

    public final double heightAt(float f, float f1, boolean flag) {
        meshBuilder.x = f;
        meshBuilder.y = f1;
        // The flag stays set for all later queries until another call to this overload changes it.
        this.dirty2 = flag;
        interpolateHeight(meshBuilder);
        return meshBuilder.z;
    }

    public PolygonSet getDrawer() {
        return clipArea;
    }

    public int[] getIndices() {
        return triangleIndices;
    }

    public int[] getVisibleIndices() {
        if (regionIds != null) {
            int i = 0;
            for (int j = 0; j < componentLabels.length; j++)
            {
                if (componentLabels[j] != 0) {
                    i++;
                }
            }

            // Fewer than three labeled triangles gives null, not an empty array.
            if (i < 3) {
                return null;
            }
            int ai[] = new int[i * 3];
            int k = 0;
            for (int i1 = 0; i1 < componentLabels.length; i1++) {
                if (componentLabels[i1] != 0) {
                    ai[k] = regionIds[i1];
                    k++;
                }
            }

            return ai;
        } else {
            return null;
        }
    }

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
                    aflag[k] = edgeFlags[i1];
                    k++;
                }
            }

            return aflag;
        } else {
            return null;
        }
    }

    public Point3d[] getLabeledVertices() {
        int i = 0;
        for (int j = 0; j < componentLabels.length; j++)
        {
            if (componentLabels[j] != 0) {
                i++;
            }
        }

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
    private int floodFillTable(Point3d2i startPt, Point3d2i endPt, int i, int j, int ai[], Hashtable hashtable) {
        int ai1[] = new int[1];
        ai1[0] = -1;
        Vector vector = new Vector();
        vector.add(new Integer(i));
        while (vector.size() > 0) {
            walkIntersectionsToTable(((Integer) vector.get(0)).intValue(), ai1, j, ai, vector, startPt, endPt, hashtable);
        }
        return ai1[0];
    }

    private int floodFillCell(Point3d2i startPt, Point3d2i endPt, int i, int j, int ai[], TriangleSlicer cell) {
        int ai1[] = new int[1];
        ai1[0] = -1;
        Vector vector = new Vector();
        vector.add(new Integer(i));
        while (vector.size() > 0) {
            walkIntersectionsToCell(((Integer) vector.get(0)).intValue(), ai1, j, ai, vector, startPt, endPt, cell);
        }
        return ai1[0];
    }

    // like the other flood fills, but gives up after as many steps as there are index entries
    private int floodFillList(Point3d2i startPt, Point3d2i endPt, int i, int j, int ai[], Vector vector) {
        int ai1[] = new int[1];
        ai1[0] = -1;
        Vector vector1 = new Vector();
        vector1.add(new Integer(i));
        int k;
        // The step limit is the number of index entries, three per triangle. Hitting the limit
        // returns -1, the same value as finding nothing.
        for (k = 0; vector1.size() > 0 && k < triangleIndices.length; k++) {
            walkIntersectionsToList(((Integer) vector1.get(0)).intValue(), ai1, j, ai, vector1, startPt, endPt, vector);
        }
        if (k >= triangleIndices.length) {
            System.out.println("Endles loop");
            return -1;
        }
        return ai1[0];
    }

    public final String coordinateDefName() {
        return label;
    }

    public int[] getAdjacency() {
        return neighbors;
    }

    public Point3d position() {
        return scratchVertex;
    }

    public Point3d minimum() {
        return minCorner;
    }

    /**
     * Each vertex normal is the sum of the face normals of the triangles that use it, then
     * normalized. This rebuilds nodes on every call and does not touch the facets cache.
     */
    public Vector3f[] computeNormals() {
        if (triangleIndices == null) {
            return null;
        }
        int i = triangleIndices.length / 3;
        nodes = new Vector3f[vertices.length];
        for (int j = 0; j < vertices.length; j++) {
            nodes[j] = new Vector3f(0F, 0F, 0F);
        }

        for (int k = 0; k < i; k++) {
            Vector3f vector3f = NormalCalculator.computeNormal(vertices[triangleIndices[k * 3]], vertices[triangleIndices[k * 3 + 1]], vertices[triangleIndices[k * 3 + 2]]);
            nodes[triangleIndices[k * 3]].x += vector3f.x;
            nodes[triangleIndices[k * 3]].y += vector3f.y;
            nodes[triangleIndices[k * 3]].z += vector3f.z;
            nodes[triangleIndices[k * 3 + 1]].x += vector3f.x;
            nodes[triangleIndices[k * 3 + 1]].y += vector3f.y;
            nodes[triangleIndices[k * 3 + 1]].z += vector3f.z;
            nodes[triangleIndices[k * 3 + 2]].x += vector3f.x;
            nodes[triangleIndices[k * 3 + 2]].y += vector3f.y;
            nodes[triangleIndices[k * 3 + 2]].z += vector3f.z;
        }

        for (int l = 0; l < vertices.length; l++) {
            nodes[l].normalize();
        }

        return nodes;
    }

    public Vector3f[] getNormals() {
        // The result is computed once and cached. Later changes to vertices or indices are not
        // reflected until facets is reset.
        if (facets != null) {
            return facets;
        }
        if (triangleIndices == null) {
            return null;
        }
        int i = triangleIndices.length / 3;
        nodes = new Vector3f[vertices.length];
        for (int j = 0; j < vertices.length; j++) {
            nodes[j] = new Vector3f(0F, 0F, 0F);
        }

        for (int k = 0; k < i; k++) {
            Vector3f vector3f = NormalCalculator.computeNormal(vertices[triangleIndices[k * 3]], vertices[triangleIndices[k * 3 + 1]], vertices[triangleIndices[k * 3 + 2]]);
            nodes[triangleIndices[k * 3]].x += vector3f.x;
            nodes[triangleIndices[k * 3]].y += vector3f.y;
            nodes[triangleIndices[k * 3]].z += vector3f.z;
            nodes[triangleIndices[k * 3 + 1]].x += vector3f.x;
            nodes[triangleIndices[k * 3 + 1]].y += vector3f.y;
            nodes[triangleIndices[k * 3 + 1]].z += vector3f.z;
            nodes[triangleIndices[k * 3 + 2]].x += vector3f.x;
            nodes[triangleIndices[k * 3 + 2]].y += vector3f.y;
            nodes[triangleIndices[k * 3 + 2]].z += vector3f.z;
        }

        for (int l = 0; l < vertices.length; l++) {
            nodes[l].normalize();
        }

        // expand to one normal per index entry and track the normals' extent
        facets = new Vector3f[triangleIndices.length];
        // After normalize, the components lie in [-1, 1]. These start values lie outside that
        // range, so the first normal replaces them. minimum() and position() return this extent
        // and are meaningful only after getNormals has run.
        minCorner.x = 10D;
        minCorner.y = 10D;
        minCorner.z = 10D;
        scratchVertex.x = -10D;
        scratchVertex.y = -10D;
        scratchVertex.z = -10D;
        for (int i1 = 0; i1 < triangleIndices.length; i1++) {
            facets[i1] = nodes[triangleIndices[i1]];
            if (facets[i1].x < minCorner.x) {
                minCorner.x = facets[i1].x;
            }
            if (facets[i1].y < minCorner.y) {
                minCorner.y = facets[i1].y;
            }
            if (facets[i1].z < minCorner.z) {
                minCorner.z = facets[i1].z;
            }
            if (facets[i1].x > scratchVertex.x) {
                scratchVertex.x = facets[i1].x;
            }
            if (facets[i1].y > scratchVertex.y) {
                scratchVertex.y = facets[i1].y;
            }
            if (facets[i1].z > scratchVertex.z) {
                scratchVertex.z = facets[i1].z;
            }
        }

        return facets;
    }

    /**
     * Requires the index array to be set.
     */
    public int getTriangleCount() {
        return triangleIndices.length / 3;
    }

    public int[] getLabels() {
        return regionIds;
    }

    public Vector getTriangles() {
        return contourLines;
    }

    public Vector getContours() {
        return contours;
    }

    private Vector contours = null;
    private boolean dirty = false;
    private static boolean debug = false;
    private int triangleIndices[] = null;
    private final Object lock = new Object();
    private int boundaryFlags[] = null;
    private Vector3f nodes[];
    private double heights[] = null;
    private double angleRight[] = null;
    private int neighbors[] = null;
    private Point3d scratchVertex = new Point3d();
    private Point3d minCorner = new Point3d();
    private int componentCount = 0;
    private int faceCountHint = 0;
    int regionIds[] = null;
    Vector contourLines = new Vector();
    private OwnerRef listener = new OwnerRef(this);
    private GridPoint meshBuilder = new GridPoint();
    /**
     * The start values are near plus and minus 1e33, so the first real point replaces both
     * corners.
     */
    private BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32,
            -9.999999944957273E32, -9.999999944957273E32);
    private Vector3f facets[] = null;
    private boolean visited[] = null;
    private boolean altEdgeFlags[] = null;
    private boolean edgeFlags[] = null;
    private boolean dirty2 = false;
    private Vector clipPolygon = null;
    public PolygonSet clipArea = null;
    private Integer coordinateIds[] = null;
    private Point3d vertices[] = null;
    int componentLabels[] = null;
    private Point3d baseTriangles[];
    private String label = "";
}
