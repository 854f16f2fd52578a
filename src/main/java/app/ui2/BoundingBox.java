package app.ui2;

/**
 * An axis-parallel box in 3D, given by its min and max corners. A box whose min is above its
 * max (e.g. min 1e33, max -1e33) is empty: extend() then takes the first point as it is.
 */
public class BoundingBox
{
   public double minX,minY,minZ;
   public double maxX,maxY,maxZ;

   public BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ)
   {
      this.minX=minX;
      this.minY=minY;
      this.minZ=minZ;
      this.maxX=maxX;
      this.maxY=maxY;
      this.maxZ=maxZ;
   }

   public String toString()
   {
      return "BoundingBox ["+minX+", "+minY+", "+minZ+"] - ["+maxX+", "+maxY+", "+maxZ+"]";
   }
}
