package app.ui2;

/**
 * An axis-parallel rectangle in the plane, given by its min and max corners. Its z range starts
 * flat at 0 and is set by layers that know their heights.
 */
public class Bounds extends BoundingBox
{
   public Bounds(double minX, double minY, double maxX, double maxY)
   {
      super(minX,minY,0.0,maxX,maxY,0.0);
   }
}
