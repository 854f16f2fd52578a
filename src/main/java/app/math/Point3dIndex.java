/*
 * Point that carries one int index. The constructor assigns the coordinates after super() has
 * zeroed them.
 */
package app.math;

public class Point3dIndex extends Point3d {

	public Point3dIndex(double paramDouble1, double paramDouble2, double paramDouble3, int index) {
		super();
		this.x = paramDouble1;
		this.y = paramDouble2;
		this.z = paramDouble3;
		this.index = index;
	}
	
	public int index;

}
