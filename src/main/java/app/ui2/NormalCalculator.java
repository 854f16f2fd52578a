/*
 * Computes unit normals of triangles given as three points, from the cross product of two edge
 * vectors, for array, VertexF, Point3d and Segment inputs. Results go into a float Vector3f,
 * except in crossProduct, which returns a normalized double Vector3d. The array and VertexF
 * versions use (c - b) x (b - a), while the Point3d, Segment and crossProduct versions use (a - b)
 * x (b - c). For the same vertex order the two groups therefore point in opposite directions.
 */
package app.ui2;

import app.math.Point3d;
import app.math.Segment;
import app.math.Vector3d;
import app.math.Vector3f;
import app.math.VertexF;

public class NormalCalculator {

  /**
   * Scratch edges shared by every computeNormalInto call, so no objects are allocated there; calls
   * from several threads at once would overwrite each other's edges.
   */
  private static Point3d edge1 = new Point3d();
  private static Point3d edge2 = new Point3d();

  public final static void computeNormalInto(double[] a, double[] b, double[] c, Vector3f normal) {

    edge1.x = c[0] - b[0];
    edge1.y = c[1] - b[1];
    edge1.z = c[2] - b[2];


    edge2.x = b[0] - a[0];
    edge2.y = b[1] - a[1];
    edge2.z = b[2] - a[2];


    normal.x = (float)((edge1.y * edge2.z) - (edge1.z * edge2.y));
    normal.y = (float)((edge1.z * edge2.x) - (edge1.x * edge2.z));
    normal.z = (float)((edge1.x * edge2.y) - (edge1.y * edge2.x));

    normal.normalize();

  }

  public final static Vector3f computeNormal(VertexF a, VertexF b, VertexF c) {

    VertexF v1 = new VertexF();
    VertexF v2 = new VertexF();
    Vector3f v3 = new Vector3f();


    v1.x = c.x - b.x;
    v1.y = c.y - b.y;
    v1.z = c.z - b.z;


    v2.x = b.x - a.x;
    v2.y = b.y - a.y;
    v2.z = b.z - a.z;


    v3.x = (v1.y * v2.z) - (v1.z * v2.y);
    v3.y = (v1.z * v2.x) - (v1.x * v2.z);
    v3.z = (v1.x * v2.y) - (v1.y * v2.x);

    v3.normalize();

    return v3;
  }

  public final static Vector3f computeNormal(Point3d a, Point3d b, Point3d c) {

    Point3d v1 = new Point3d();
    Point3d v2 = new Point3d();
    Vector3f v3 = new Vector3f();


    // Example: a=(0,0,0), b=(1,0,0), c=(1,1,0) gives v1=(-1,0,0), v2=(0,-1,0) and the normal
    // (0,0,1), while computeNormalInto gives (0,0,-1) for the same points.
    v1.x = a.x - b.x;
    v1.y = a.y - b.y;
    v1.z = a.z - b.z;


    v2.x = b.x - c.x;
    v2.y = b.y - c.y;
    v2.z = b.z - c.z;


    v3.x = (float)((v1.y * v2.z) - (v1.z * v2.y));
    v3.y = (float)((v1.z * v2.x) - (v1.x * v2.z));
    v3.z = (float)((v1.x * v2.y) - (v1.y * v2.x));

    v3.normalize();

    return v3;
  }

  public final static Vector3f computeNormal(Segment a, Segment b, Segment c) {

    Point3d v1 = new Point3d();
    Point3d v2 = new Point3d();
    Vector3f v3 = new Vector3f();


    v1.x = a.x - b.x;
    v1.y = a.y - b.y;
    v1.z = a.z - b.z;


    v2.x = b.x - c.x;
    v2.y = b.y - c.y;
    v2.z = b.z - c.z;


    v3.x = (float)((v1.y * v2.z) - (v1.z * v2.y));
    v3.y = (float)((v1.z * v2.x) - (v1.x * v2.z));
    v3.z = (float)((v1.x * v2.y) - (v1.y * v2.x));

    v3.normalize();

    return v3;
  }

   public final static Vector3d crossProduct(Point3d a, Point3d b, Point3d c) {

    Point3d v1 = new Point3d();
    Point3d v2 = new Point3d();
    Vector3d v3 = new Vector3d();


    v1.x = a.x - b.x;
    v1.y = a.y - b.y;
    v1.z = a.z - b.z;


    v2.x = b.x - c.x;
    v2.y = b.y - c.y;
    v2.z = b.z - c.z;


    v3.x = (v1.y * v2.z) - (v1.z * v2.y);
    v3.y = (v1.z * v2.x) - (v1.x * v2.z);
    v3.z = (v1.x * v2.y) - (v1.y * v2.x);

    v3.normalize();

    return v3;
  }
}
