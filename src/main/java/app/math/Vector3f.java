package app.math;

public class Vector3f
{
  public Vector3f(float paramFloat1, float paramFloat2, float paramFloat3)
  {
    this.x = paramFloat1;
    this.y = paramFloat2;
    this.z = paramFloat3;
  }
  
  public void set(float paramFloat1, float paramFloat2, float paramFloat3) {
	  this.x = paramFloat1;
	  this.y = paramFloat2;
	  this.z = paramFloat3;
  }
  
  public Vector3f()
  {
    this.x = 0.0F;
    this.y = 0.0F;
    this.z = 0.0F;
  }
  
  /**
   * Like Vector3d.cross, each input is read before its target field is written, so this may also
   * be an operand.
   */
  public final void cross(Vector3f paramVector3f1, Vector3f paramVector3f2)
  {
    float f1 = paramVector3f1.y * paramVector3f2.z - paramVector3f1.z * paramVector3f2.y;
    float f2 = paramVector3f2.x * paramVector3f1.z - paramVector3f2.z * paramVector3f1.x;
    this.z =
      (paramVector3f1.x * paramVector3f2.y - paramVector3f1.y * paramVector3f2.x);
    this.x = f1;
    this.y = f2;
  }
  
  public final float dot(Vector3f paramVector3f)
  {
    return this.x * paramVector3f.x + this.y * paramVector3f.y + this.z * paramVector3f.z;
  }
  
  /**
   * Each component is read before it is overwritten, so v.setNormalized(v) works. A zero input
   * gives NaN components.
   */
  public final void setNormalized(Vector3f paramVector3f)
  {
    // The sum of squares is formed in float and only the square root runs in double.
    float f = (float)(1.0D / Math.sqrt(paramVector3f.x * paramVector3f.x + paramVector3f.y * paramVector3f.y + paramVector3f.z * paramVector3f.z));
    
    this.x = (paramVector3f.x * f);
    this.y = (paramVector3f.y * f);
    this.z = (paramVector3f.z * f);
  }
  
  public final void normalize()
  {
    float f = (float)(1.0D / Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z));
    
    this.x *= f;
    this.y *= f;
    this.z *= f;
  }
  
  public float x;
  public float y;
  public float z;
}
