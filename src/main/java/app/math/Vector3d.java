/*
 * Double 3D vector whose cross, normalize and translate methods mutate its public fields in place.
 */
package app.math;

public class Vector3d
{
  /**
   * Stores a × b in this. x and y go into locals before any field is written, and z is computed
   * only from x and y parts, so this may be a or b. Example: (1,0,0) × (0,1,0) gives (0,0,1).
   */
  public final void cross(Vector3d a, Vector3d b)
  {
    double d1 = a.y * b.z - a.z * b.y;
    double d2 = b.x * a.z - b.z * a.x;
    this.z =
      (a.x * b.y - a.y * b.x);
    this.x = d1;
    this.y = d2;
  }
  
  public final void normalize()
  {
    // A zero-length vector gives NaN components.
    double d1 = 1.0D / Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    
    this.x *= d1;
    this.y *= d1;
    this.z *= d1;
  }
  
  public final double dot(Vector3d other)
  {
    return this.x * other.x + this.y * other.y + this.z * other.z;
  }
  
  public Vector3d(double x, double y, double z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  /**
   * Subtracts the offsets: translate(1, 2, 3) moves the vector by (-1, -2, -3).
   */
  public final void translate(double dx, double dy, double dz)
  {
    this.x -= dx;
    this.y -= dy;
    this.z -= dz;
  }
  
  public Vector3d()
  {
    this.x = 0.0D;
    this.y = 0.0D;
    this.z = 0.0D;
  }
  
  public double x;
  public double y;
  public double z;
}
