package app.ui2;

/**
 * Places an image in the world: the lower left corner (xll, yll), the world size of one pixel in
 * x and y, and the rotation of the image about its lower left corner.
 */
public class Projection
{
   public float xll,yll;
   public float xSpacing,ySpacing;
   public float rotationAngle;

   public Projection(float xll, float yll, float xSpacing, float ySpacing, float rotationAngle)
   {
      this.xll=xll;
      this.yll=yll;
      this.xSpacing=xSpacing;
      this.ySpacing=ySpacing;
      this.rotationAngle=rotationAngle;
   }
}
