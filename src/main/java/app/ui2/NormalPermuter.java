package app.ui2;

import app.math.Point3d;
import app.math.Vector3d;

/**
 * Permutes point coordinates by the dominant axis of a triangle's normal, after translating to the
 * triangle origin and scaling z.
 */
public class NormalPermuter {

	private Point3d origin, axisU, axisV;
	
	private Vector3d normal = new Vector3d();
	
	private int mode = 0;
	private boolean debug = false;
	
	private double scale = 1;
	
	public NormalPermuter(){

		origin = new Point3d(0, 0, 0);
		axisU = new Point3d(0, 0, 0);
		axisV = new Point3d(0, 0, 0);
		
	}
	
	
	
	public void setTriangle(Point3d o, Point3d u, Point3d v){
		
		origin.x = o.x; origin.y = o.y; origin.z = o.z;
		axisU.x = u.x; axisU.y = u.y; axisU.z = u.z;
		axisV.x = v.x; axisV.y = v.y; axisV.z = v.z;
		
		updateMode();
		
	}
	
	
	// Swaps the coordinates of p according to the dominant axis of the normal.
	// Direction 0 is the forward transformation (translated by the origin, z scaled),
	// any other value the inverse one.

	public void transform(Point3d p, int direction){

		// Mode 0 leaves points untouched, translation and scaling included.
		if(mode == 0)
			return;

		if(direction==0 ){

			// forward transformation.

			// subtract O.
			p.x -= origin.x;
			p.y -= origin.y;
			p.z -= origin.z;
			p.z *= scale;
		}

		double x, y, z;

		x = p.x;
		y = p.y;
		z = p.z;
		
		if(debug){
			
			System.out.println("Debug ="+debug); 
			String t = direction == 0 ? "FORWARD" : "INVERSE";
			System.out.println(t+" "+"PERMUTATION");
			System.out.println("Original: "+x+" "+y+" "+z);
			
		}
		
		// swap y and z.
		if(direction == 0)
			p.y = z;
		else 
			p.z = y;
		
		// Forward mode 1 maps (x, y, z) to (y, z, x) and mode 2 to (x, z, y); with origin 0 and
		// scale 1, (1, 2, 3) becomes (2, 3, 1) or (1, 3, 2).
		switch(mode){

		case 1 : 

			// mainly along X, first coordinate goes last.

			if(direction == 0){
				p.x = y;
				p.z = x;
				break;
			}
			else{
				p.y = x;
				p.x = z;
				break;
			}

		case 2 : 

			// mainly along Y, second coordinate goes last.
			if(direction == 0){

				p.z = y;
				break;
			}
			else{
				p.y = z;
				break;
			}

		default : break;

		}


		if(direction != 0){

			// first of all, inverse translation.
			p.x += origin.x;
			p.y += origin.y;

			// Undoes the forward steps in reverse order: z is unscaled before the origin is added
			// back.
			p.z /= scale;
			p.z += origin.z;
		}




		if(debug){


			System.out.println("Permuted: "+p.x+" "+p.y+" "+p.z);
		}


		return;
	}

	private void updateMode(){

		computeNormal();

		// Mode changes only when the normal's z is below 0.2 in size; otherwise the previous mode
		// stays.
		if(Math.abs(normal.z) <  0.2){

			// third coordinate of the normal is near zero.

			if(Math.abs(normal.x) > Math.abs(normal.y)){

				// normal is mainly along X.
				mode = 1;

			}
			else{

				// normal is mainly along Y
				mode = 2;
			}
		}

	}

	private void computeNormal(){

		Vector3d Ct = new Vector3d(axisU.x, axisU.y, axisU.z);
		Ct.translate(-origin.x,-origin.y,-origin.z);

		Vector3d Cs = new Vector3d(axisV.x, axisV.y, axisV.z);
		Cs.translate(-origin.x,-origin.y,-origin.z);

		normal.cross(Ct, Cs);
		normal.normalize();

		if(debug)
			System.out.println("NORMAL: "+normal.x+" "+normal.y+" "+normal.z);


	}

}
