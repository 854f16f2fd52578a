package app.voxel.io;

import app.model2.ColumnFormatter;

import java.io.PrintWriter;
import java.util.Vector;

/**
* SpanTable holds a list of value spans over depth.
*/
public class SpanTable 
{
	/**
	 * Holds Span objects. Index 0 is the entry added by initSpans, which findSpan and writeSpans
	 * skip.
	 */
	public Vector spans = new Vector();
	Vector pending = new Vector();
	public int spanCount = 0;
		
	//surrounding axis aligned position of table
	public double originX;
	public double originY;
	public double width;
	public double height;
	
	public SpanTable(double originX,double originY,double width,double height,float depth)
	{
		initSpans(depth);
		this.originX = originX;
		this.originY = originY;
		this.width = width;
		this.height = height;
	}
	
	public void initSpans(float depth)
	{
		spans.add(new Span(this,999999,depth,depth));
	}
	
	public void addTail(int value,float depth) 
	{
		// Compares against the last span by position, so the result depends on the order of adds.
		// The constructor ensures the list is never empty here.
		if(depth < ((Span)spans.get(spans.size()-1)).end) 
		{
			// 1e33f is a placeholder start until linkSpans sets it.
			spans.add( new Span(this,value,1e33f,depth));
		}
		// else nothing to do, the last span we have 'eats up' the new span anyway
	}	
	
	public void addRange(int value,float s1,float s2) 
	{
		//the larger of the two depths becomes the start of the span
		if(s1 > s2) {
			spans.add( new Span(this, value, s1, s2));
		}
		else {
			spans.add( new Span(this,value, s2, s1));
		}
	}
	
	public void linkSpans() 
	{
		// After sorting by end, largest first, each span starts where the one before it ends.
		// Example: ends 10, 7, 3 give starts of 10 and 7 to the second and third spans. The first
		// span keeps its start.
		sortByEnd();
		for(int t=1;t<spans.size();t++) 
		{
			//start each span where the previous one ends
			Span p = (Span)spans.get(t-1);
			Span c = (Span)spans.get(t);			
			c.start = p.end;
		}
	}
	
	//Now we must split overlaps: a span lying inside
	//another span splits that span in two
	public void splitOverlaps() 
	{
		sortByStart();		
		for(int t=0;t<spans.size();t++) 
		{
			Span mainSpan = (Span)spans.get(t);
			for(int u=0;u<spans.size();u++) 
			{
				if(t == u) continue;
				Span localSpan = (Span)spans.get(u);										

				// Here localSpan lies inside mainSpan. Example: main 10..2 and local 8..4 leave
				// main as 10..8 and add 4..2. The t-- rechecks the shortened main.
				if(localSpan.start < mainSpan.start && localSpan.end > mainSpan.end) 
				{
					//must split 
					Span n = new Span(this,mainSpan.value,localSpan.end,mainSpan.end);
					mainSpan.end = localSpan.start;
					spans.add(n);
					t--;
					break;
				}
			}
		}
	} 
	
		
	public int findSpan(double depth) 
	{
		//the first span is skipped
		for(int t=1;t<spans.size();t++) 
		{
			Span tempSpan = (Span)spans.get(t);
			// Both ends are inclusive and the first match wins. 1000000 is returned when no span
			// holds the depth.
			if(depth <= tempSpan.start && depth >= tempSpan.end) return tempSpan.value;
		}		
		return 1000000;
	}
	
	public void writeSpans(PrintWriter pw,ColumnFormatter formatter)
	{
		for(int p = 1; p < spans.size(); p++) 
		{
			Span tempSpan = (Span)spans.get(p);	
		
			String outText = formatter.getValue(tempSpan.value,1);
			
			// Column order is originX, height, start, width, originY, end, formatted column 1, raw
			// value, then formatted columns 3 and up.
			pw.print(
			originX+"\t"+
			height+"\t"+
			tempSpan.start+"\t"+					
			width+"\t"+
			originY+"\t"+
			tempSpan.end+"\t"+
			outText+"\t");					
			pw.print(tempSpan.value);								
			for(int t=2;t<formatter.getColumnCount();t++) 
			{
				outText = formatter.getValue(tempSpan.value,t+1);
				pw.print("\t"+outText);								
			}																														 
		
	
			pw.println();
		}	
	}
	
	//sorts the spans by start, largest first
	public void sortByStart()
	{
		// Bubble sort that swaps only on strictly smaller start, so spans with equal starts keep
		// their order.
		boolean finished = false;
		
		while(!finished) 
		{
			//default to being finished
			//if no replacements are needed it will skip out
			finished = true;
			
			for(int t=0;t<spans.size()-1;t++) 
			{
				
				Span p1 = (Span)spans.get(t);
				Span p2 = (Span)spans.get(t+1);
				if( p1.start < p2.start) {
					finished = false;
					spans.removeElementAt(t+1);				
					spans.insertElementAt(p2,t);
				}				
			}
						
		}	//while
	}	
		
	//sorts the spans by end, largest first
	public void sortByEnd()
	{
		boolean finished = false;
		
		while(!finished) 
		{
			//default to being finished
			//if no replacements are needed it will skip out
			finished = true;
			
			for(int t=0;t<spans.size()-1;t++) 
			{
				
				Span p1 = (Span)spans.get(t);
				Span p2 = (Span)spans.get(t+1);
				if( p1.end < p2.end) {
					finished = false;
					spans.removeElementAt(t+1);				
					spans.insertElementAt(p2,t);
				}				
			}
						
		}	//while
	}	
}
