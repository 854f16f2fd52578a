/*
 * Holds one polyline piece of a FaultLine: its end points, its ordered point list, and a length
 * measured once from those points in the constructor. prependPoints and appendPoints grow the
 * chain at either end and skip the first given point as shared. They move start or end but leave
 * pathLength unchanged.
 */
package contour;

import app.math.Point3d;
import app.ui2.GeometryUtil;

import java.util.Vector;

class Segment 
{
	Point3d start;
	Point3d end;
	Vector points;
    double pathLength;
    final FaultLine owner;

	public Segment( FaultLine owner, Point3d start, Point3d end, Vector points ) 
	{
        this.owner = owner;
        this.pathLength = 0;
		this.start = start;
		this.end = end;
		this.points = points;
	
		this.pathLength = GeometryUtil.polylineLength( points );
	}

	// the first point of the given points is shared with this segment and is skipped
	public void prependPoints( Point3d start, Vector points ) 
	{
		this.start = start;
		// Inserting each point at index 0 reverses the order: for given points A, B, C, with A
		// shared, the list becomes C, B and then the old points, so the given chain must run
		// outward from the current start.
		for( int p = 1; p < points.size(); p++ ) 
			this.points.insertElementAt( points.get(p), 0 );	
		
	}
	public void appendPoints( Point3d end, Vector points ) {
		this.end = end;
		// Adds the points in their given order after the current last point.
		for( int p = 1; p < points.size(); p++ ) 
			this.points.add( points.get(p) );	
	}
	public String toString() 
	{
		String log = new String();
		
		log += "P1 " + start.x +","+ start.y +","+ start.z;
		log += "P2 " + end.x +","+ end.y +","+ end.z;
		log += " length="+pathLength;
		
		return log;
	}
}
