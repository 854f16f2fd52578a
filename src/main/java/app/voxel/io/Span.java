/*
 * A value over a depth interval, built by SpanTable with start as the larger bound.
 */
package app.voxel.io;

class Span 
{
	final SpanTable owner;
	
	public int value;
	public float start;
	public float end;
	
	public Span(SpanTable owner,int value,float start,float end) 
	{
		this.owner = owner;
		this.value = value;
		this.start = start;
		this.end = end;		
	}
}
