package app.render;

import app.ui2.BoundingBox;

public class LineSegment {
	private static BoundingBox bounds=new BoundingBox(0.0,0.0,0.0,0.0,0.0,0.0);
	private static double length;
	/**
	 * The length ignores z. For example, x from 0 to 3 and y from 0 to 4 give 5.
	 */
	public static void setSegment(BoundingBox box){
		bounds=box;
		// distance between the (x1,y1) and (x2,y2) corners
		length=Math.sqrt((bounds.x2-bounds.x1)*(bounds.x2-bounds.x1)+(bounds.y2-bounds.y1)*(bounds.y2-bounds.y1));
	}
}
