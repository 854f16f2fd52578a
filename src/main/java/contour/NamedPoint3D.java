/*
 * A named point with float x and y that carries either a z height or an array of values, depending
 * on the constructor used. hasValues reports which form was built, and the values array is kept as
 * passed rather than copied.
 */
package contour;

public class NamedPoint3D {

		private String name;
		private float x;
		private float y; 
		private float z;
		private float [] values;

		public NamedPoint3D(String name,float x,float y,float z) {
			
			this.name = new String(name);
			this.x = x;
			this.y = y;
			this.z = z;
			
		}
		
		/**
		 * In this form z keeps its default of 0.
		 */
		public NamedPoint3D(String name,float x,float y,float [] values) {
			
			this.name = new String(name);
			this.x = x;
			this.y = y;
			this.values = values;
			
		}

		public String getName() {return name;}
		public float getX() {return x;}
		public float getY() {return y;}
		public float getZ() {return z;}
		public boolean hasValues() {if (values != null) return true; else return false;}
		public float [] getValues() {return values;}
		
}
