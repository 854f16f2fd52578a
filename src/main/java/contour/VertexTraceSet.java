/*
 * Keeps traces in insertion order. Lookup by id scans the list and returns the first match, or
 * null when none matches. resolveClones fills each clone with the points of the first trace whose
 * id matches its cloneOf value, but only if that trace is not itself a clone. The clone receives
 * the same Point2D objects, so a later change to a point shows in both traces, and a second call
 * appends the points again.
 */
package contour;

import java.util.Vector;

public class VertexTraceSet 
{
	private Vector traces  = new Vector();
	public VertexTraceSet() 
	{
	}
	public void add( VertexTrace t ) {
		traces.add( t );
	}
	public int getTraceCount() {
		return traces.size();
	}
	public VertexTrace getTraceById( int id )
	{
		for( int i = 0; i < traces.size(); i++ ) {
			if( ((VertexTrace)traces.get(i)).getId() == id )
				return (VertexTrace)traces.get(i);
		}
		return null;
	}
	public final void writeTo( java.io.PrintWriter out )
	{
		for( int i = 0; i < traces.size(); i++ )
			((VertexTrace)traces.get(i)).writeTo( out );
	}
	public void resolveClones()
	{
		for( int i = 0; i < traces.size(); i++ )	{
			VertexTrace t = (VertexTrace) traces.get(i);
			if( t.isClone() )	{
				int cloneMasterId = t.getCloneOf();
				for( int j = 0; j < traces.size(); j++ )	{
					VertexTrace t2 = (VertexTrace) traces.get(j);
					if( t2.getId() == cloneMasterId )	{
						if( t2.isClone() == false )	{
							int pointCount = t2.getPointCount();
							for( int k = 0; k < pointCount; k++ )	
								t.addPoint( t2.getPoint(k) );
						}
						else
							System.out.println("error in vertex trace collection ; clone without master");

						// The scan stops at the first id match, whether or not it supplied points.
						break;
					}
				}
			}
		}
	}	
}
