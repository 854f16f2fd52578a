/*
 * Holds one numbered trace: its id, aspect and cloneOf values plus an ordered list of 2D points. A
 * trace whose cloneOf is not -1 refers to another trace by id. writeTo prints only the header and
 * footer lines for such a clone, and writes tab-separated x/y lines for a trace that is not a
 * clone.
 */
package contour;

import java.awt.geom.Point2D;
import java.util.Vector;

public class VertexTrace 
{
	private int id = -1;
	private int aspect = 0;
	private int cloneOf = -1;
	private Vector points = new Vector();
	private double traceAngle = 0;

	public VertexTrace( int id, int aspect, int cloneOf ) {
		this.id = id;
		this.aspect = aspect;
		this.cloneOf = cloneOf;
	}
	public void addPoint( Point2D.Double p ) {
		points.add( p );
	}
	public int getPointCount() {
		return points.size();
	}
	public int getId() { return id; }
	public Point2D.Double getPoint( int index ) {
		return (Point2D.Double) points.get( index );
	}
	public boolean isClone() {
		if( cloneOf != -1 )
			return true;
		else
			return false;
	}
	public int getCloneOf() { return cloneOf; }
	public String toString()
	{
		String log = new String();
		log += "id=" + Integer.toString( id );
		log += " aspect=" + Integer.toString( aspect );
		log += " cloneOf=" + Integer.toString( cloneOf );
		log += " traceAngle=" + Double.toString( traceAngle );
		
		for( int i = 0; i < points.size(); i++ )
			log += " " + Integer.toString(i) + " " + ((Point2D.Double)points.get(i)).toString();
		
		return log;
	}
	public void clearPoints()
	{
		points.removeAllElements();
	}
	public final void writeTo( java.io.PrintWriter out )
	{
		out.println("<VertexTrace   id=\""+getId()+"\" aspect=\""+aspect+"\" cloneOf=\""+cloneOf+"\" >" );
		if( cloneOf == -1 )
			for( int i =0; i < points.size(); i++ )
				out.println( ""+((Point2D.Double)points.get(i)).x +" \t"+ ((Point2D.Double)points.get(i)).y );

		out.println("</VertexTrace>" );
	}
	public void makeXIncreasing()
	{
		// lastX starts at 0, not at point 0's x, so point 0 is left unchanged and compared with
		// nothing. For x values 5, 3, 3, 10 the result is 5, 3, 4, 10, because each later x that
		// is not greater than the previous one becomes the previous x plus 1.
		double lastX = 0.0f;
		
		for( int i = 1; i < points.size(); i++ )	
		{
			Point2D.Double p = (Point2D.Double) points.get(i);
			if( p.x <= lastX )
				p.x = lastX + 1.0;
	
			lastX = p.x;
		}		
	}
}
