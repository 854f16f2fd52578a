package app.math;

public class Vector3d
{
  /**
   * All inputs are read before the field they feed is written, so this may also be one of the
   * operands. Example: (1,0,0) x (0,1,0) gives (0,0,1).
   */
  public final void cross(Vector3d paramVector3d1, Vector3d paramVector3d2)
  {
    double d1 = paramVector3d1.y * paramVector3d2.z - paramVector3d1.z * paramVector3d2.y;
    double d2 = paramVector3d2.x * paramVector3d1.z - paramVector3d2.z * paramVector3d1.x;
    this.z =
      (paramVector3d1.x * paramVector3d2.y - paramVector3d1.y * paramVector3d2.x);
    this.x = d1;
    this.y = d2;
  }
  
  /**
   * A zero vector gives NaN components, since 1/0 is infinite and 0 times infinity is NaN.
   */
  public final void normalize()
  {
    double d1 = 1.0D / Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
    
    this.x *= d1;
    this.y *= d1;
    this.z *= d1;
  }
  
  public final double dot(Vector3d paramVector3d)
  {
    return this.x * paramVector3d.x + this.y * paramVector3d.y + this.z * paramVector3d.z;
  }
  
  public Vector3d(double paramDouble1, double paramDouble2, double paramDouble3)
  {
    this.x = paramDouble1;
    this.y = paramDouble2;
    this.z = paramDouble3;
  }
  
  public final void translate(double paramDouble1, double paramDouble2, double paramDouble3)
  {
    this.x -= paramDouble1;
    this.y -= paramDouble2;
    this.z -= paramDouble3;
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
