/*
 * Float counterpart of Vector3d, adding set and setNormalized; setNormalized writes the unit form
 * of another vector into this one.
 */
package app.math;

public class Vector3f
{
  public Vector3f(float x, float y, float z)
  {
    this.x = x;
    this.y = y;
    this.z = z;
  }
  
  public void set(float x, float y, float z) {
	  this.x = x;
	  this.y = y;
	  this.z = z;
  }
  
  public Vector3f()
  {
    this.x = 0.0F;
    this.y = 0.0F;
    this.z = 0.0F;
  }
  
  public final void cross(Vector3f a, Vector3f b)
  {
    // Uses the same alias-safe order as the double version: x and y go to locals before z is
    // written.
    float f1 = a.y * b.z - a.z * b.y;
    float f2 = b.x * a.z - b.z * a.x;
    this.z =
      (a.x * b.y - a.y * b.x);
    this.x = f1;
    this.y = f2;
  }
  
  public final float dot(Vector3f other)
  {
    return this.x * other.x + this.y * other.y + this.z * other.z;
  }
  
  public final void setNormalized(Vector3f source)
  {
    // The length is taken in double and its reciprocal cast to float. source may be this, since
    // each component is read before it is written. A zero source gives NaN.
    float f = (float)(1.0D / Math.sqrt(source.x * source.x + source.y * source.y + source.z * source.z));
    
    this.x = (source.x * f);
    this.y = (source.y * f);
    this.z = (source.z * f);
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
