/*
 * Keeps a shared bounding box and the length of its XY diagonal, both replaced together by
 * setSegment.
 */
package app.render;

import app.ui2.BoundingBox;

public class LineSegment {
	private static BoundingBox bounds=new BoundingBox(0.0,0.0,0.0,0.0,0.0,0.0);
	private static double length;
	public static void setSegment(BoundingBox box){
		bounds=box;
		// distance between the (minX,minY) and (maxX,maxY) corners
		length=Math.sqrt((bounds.maxX-bounds.minX)*(bounds.maxX-bounds.minX)+(bounds.maxY-bounds.minY)*(bounds.maxY-bounds.minY));
	}
}
