/*
 * Plain 2D double vector with public fields and in-place normalization.
 */
package app.math;

public class Vector2d
{
  public final void normalize()
  {
    // Scales by the reciprocal of the length. A zero vector gives infinity times zero, so both
    // parts become NaN.
    double d1 = 1.0D / Math.sqrt(this.x * this.x + this.y * this.y);
    
    this.x *= d1;
    this.y *= d1;
  }
  
  public Vector2d(double paramDouble1, double paramDouble2)
  {
    this.x = paramDouble1;
    this.y = paramDouble2;
  }
  
  public Vector2d()
  {
    this.x = 0.0D;
    this.y = 0.0D;
  }
  
  public double x;
  public double y;
}
