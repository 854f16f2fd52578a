/*
 * Triangulates an array of 3D points with TriangleMesh and keeps the triangle vertices and their
 * normals as float buffers, tagged with a slice number and tied to an owning ShapefileLayer. All
 * the work happens once, in the constructor. The getters only hand out the stored buffers and
 * slice number.
 */
package profile;

import java.nio.FloatBuffer;

import app.MainApp;
import app.math.Point3d;
import app.math.Vector3f;
import app.render.NativeBuffers;
import contour.TriangleMesh;

public class BufferedSurface {

    FloatBuffer vertexBuffer;
    int         sliceId;
    FloatBuffer normalBuffer;
    int         normalCount;

    final             ShapefileLayer owner;

    public BufferedSurface(ShapefileLayer parent, Point3d[] myVertices, int fNumber) {
        owner  = parent;
        vertexBuffer = null;
        sliceId      = -1;
        normalBuffer = null;
        normalCount  = 0;

        TriangleMesh mesh = new TriangleMesh(myVertices, "nn");
        Point3d[] triangleVertices = mesh.getTriangleVertices();
        sliceId = fNumber;
        // normalCount is set to the number of triangle vertices, three per triangle, so 4
        // triangles give 12.
        normalCount = triangleVertices.length;
        // Three floats per vertex in x, y, z order: with 12 vertices the array holds 36 floats,
        // and vertex i starts at index i*3.
        float[] myTriangleVertices = new float[(triangleVertices.length) * 3];
        for (int i = 0; i < triangleVertices.length; i++) {
            // Each coordinate is shifted by the global MainApp offset while still a double, and
            // only then cast to float. For example, x 1000.5 with offsetX 1000 gives 0.5f.
            myTriangleVertices[i * 3] = (float) (triangleVertices[i].x - MainApp.offsetX);
            myTriangleVertices[i * 3 + 1] = (float) (triangleVertices[i].y - MainApp.offsetY);
            myTriangleVertices[i * 3 + 2] = (float) (triangleVertices[i].z - MainApp.offsetZ);
        }
        vertexBuffer = NativeBuffers.copyFloats(FloatBuffer.wrap(myTriangleVertices));
        Vector3f[] Normals = mesh.getNormals();
        float[] myNormals = new float[(Normals.length) * 3];
        for (int i = 0; i < triangleVertices.length; i++) {
            myNormals[i * 3] = Normals[i].x;
            myNormals[i * 3 + 1] = Normals[i].y;
            myNormals[i * 3 + 2] = Normals[i].z;
        }
        normalBuffer = NativeBuffers.copyFloats(FloatBuffer.wrap(myNormals));

    }

    public int getSliceId() {
        return sliceId;
    }

    public FloatBuffer getNormalBuffer() {
        return normalBuffer;
    }


    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

}
