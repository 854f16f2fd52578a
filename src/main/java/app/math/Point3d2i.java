/*
 * Point with an extra w value and an (indexI, indexJ) pair. No constructor sets both w and the
 * indices, so whichever is not passed stays at zero. toString prints all six numbers.
 */
package app.math;

public class Point3d2i extends Point3d {
	public int indexI;
	public int indexJ;
 
	public double w;

	/**
	 * Only the coordinates of pt are read, so later changes to pt do not reach this point.
	 */
	public Point3d2i(Point3d pt, int indexI, int indexJ) {
		super(pt.x, pt.y, pt.z);
		this.w = 0.0D;
		this.indexI = indexI;
		this.indexJ = indexJ;
	  }
	  
	public Point3d2i() {
		super(0.0D, 0.0D, 0.0D);
		this.w = 0.0D;
	  }
	  
	  public Point3d2i(double x, double y, double z, double w) {
	    super(x, y, z);
	    this.w = 0.0D;
	    this.w = w;
	  }

	  public Point3d2i(double x, double y, double z, int indexI, int indexJ) {
	    super(x, y, z);
	    this.w = 0.0D;
	    this.indexI = indexI;
	    this.indexJ = indexJ;
	  }

	  /**
	   * Example: (1,2,3) with indices 4 and 5 prints "Point3d2i 1.0,2.0,3.0,0.0,4,5".
	   */
	  public String toString() {
	    StringBuilder localStringBuilder = new StringBuilder("Point3d2i ");
	    localStringBuilder.append(this.x).append(",");
	    localStringBuilder.append(this.y).append(",");
	    localStringBuilder.append(this.z).append(",");
	    localStringBuilder.append(this.w).append(",");
	    localStringBuilder.append(this.indexI).append(",");
	    localStringBuilder.append(this.indexJ);
	    return new String(localStringBuilder);
	  }
}
