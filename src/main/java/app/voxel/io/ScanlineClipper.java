package app.voxel.io;

import app.render.VertexBatch;

/**
 * This static class is used to turn a rectangle into a bunch of spans 
 * to be applied to the depth intervals.
 *
 */
class ScanlineClipper 
{

	/**
	 * After setClipBounds these hold the clip rectangle shifted so its min corner is always 0,0;
	 * carveRect applies the same shift to its input.
	 */
	private static double clipMinX;
	private static double clipMinY;
	private static double clipMaxX;
	private static double clipMaxY;

	private static double offsetX;
	private static double offsetY;

	//area of the clip rectangle that has not been 
	//filled in yet
	private static double remainingArea = 0.0;
	private static double left;
	private static double right;
	private static double bottom;
	private static double top;

	/**
	 * Each row is {minX, minY, maxX, maxY} in shifted coordinates. carveRect appends splits at
	 * index spanCount with no bound check, so at most 1000 spans can exist at once.
	 */
	public static double[][] spans = new double[1000][4];

	private static float[] colorBuffer = new float[] {0.5f,0.5f,0.5f,1f};
	
	public static int spanCount = 0;
	public static boolean dirty = false;
	public static ColorSource colorSource = null;

	/**
	 * Call this once before you start carving up the 
	 * span table.
	 */
	static void setClipBounds(double x1,double y1,double x2,double y2)
	{
		clipMinX = x1;
		clipMaxX = x2;

		clipMinY = y1;
		clipMaxY = y2;

		//Move the rectangle so that 0,0 correspond with x1,y1
		offsetX = clipMinX;
		// Example: setClipBounds(10,20,14,25) gives an offset of 10,20, a clip of 0..4 by 0..5 and
		// a remainingArea of 20.
		offsetY = clipMinY;
		clipMinX = clipMinX - offsetX;
		clipMaxX = clipMaxX - offsetX;
		clipMinY = clipMinY - offsetY;
		clipMaxY = clipMaxY - offsetY;

		//set the amount of area that is still unfilled by the rectangle
		remainingArea = 
			(clipMaxX - clipMinX) * (clipMaxY - clipMinY);		

		// Resets the table to one span covering the whole clip rectangle, and dirty to false.
		spanCount = 1;
		dirty = false;

		//set initial array contents
		spans[0][0] = clipMinX; 
		spans[0][1] = clipMinY; 
		spans[0][2] = clipMaxX; 
		spans[0][3] = clipMaxY; 	
	}

	/**
	 * Call this once for each face that we need to add. This method adds 
	 * geometry for each clipping span and fills in the appropriate color
	 * for each vertex.
	 */
	static void emitFace(int faceNumber,Segment s,VertexBatch vb) 
	{
		//emit each span as a face
		if(faceNumber == 0) {	
			// colorSource must be set before any call, because the colour lookup after the face
			// branches dereferences it. Each span gives a quad of four vertices with one normal
			// each. Only span columns 1 and 3 are used, offset from s.minY here and from s.minZ
			// for faces 2 to 5.
			for(int t=0;t<spanCount;t++) {
								
				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY+spans[t][3]); 
				vb.addVertexX((float)s.minZ);	
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(-1f);
                                
				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY+spans[t][3]); 
				vb.addVertexX((float)s.minZ);	
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(-1f);                                
                                
				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY+spans[t][1]); 
				vb.addVertexX((float)s.minZ);	
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(-1f);

				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY+spans[t][1]); 
				vb.addVertexX((float)s.minZ);		
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(-1f);
			}
		}
                
		//emit each span as a face
		if(faceNumber == 1) {	
			for(int t=0;t<spanCount;t++) 
			{
				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY+spans[t][1]); 
				vb.addVertexX((float)s.maxZ);									
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(1f);
				
				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY+spans[t][1]); 
				vb.addVertexX((float)s.maxZ);
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(1f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY+spans[t][3]); 
				vb.addVertexX((float)s.maxZ);
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(1f);

				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY+spans[t][3]); 
				vb.addVertexX((float)s.maxZ);	
				vb.addNormal(0f);
				vb.addNormal(0f);
				vb.addNormal(1f);
			}
		}

		//emit each span as a face
		if(faceNumber == 2) {	
			for(int t=0;t<spanCount;t++) 
			{
				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;			
				vb.addNormal(1f);
				vb.addNormal(0f);
				vb.addNormal(0f);
				
				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY ); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;			
				vb.addNormal(1f);
				vb.addNormal(0f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;			
				vb.addNormal(1f);
				vb.addNormal(0f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;			
				vb.addNormal(1f);
				vb.addNormal(0f);
				vb.addNormal(0f);
			}
		}

		//emit each span as a face
		if(faceNumber == 3) {	
			for(int t=0;t<spanCount;t++) 
			{
				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;					
				vb.addNormal(-1f);
				vb.addNormal(0f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.maxY ); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;			
				vb.addNormal(-1f);
				vb.addNormal(0f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;			
				vb.addNormal(-1f);
				vb.addNormal(0f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;			
				vb.addNormal(-1f);
				vb.addNormal(0f);
				vb.addNormal(0f);

			}
		}

		//emit each span as a face
		if(faceNumber == 4) {	
			for(int t=0;t<spanCount;t++) 
			{
				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;					
				vb.addNormal(0f);
				vb.addNormal(1f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;					
				vb.addNormal(0f);
				vb.addNormal(1f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;					
				vb.addNormal(0f);
				vb.addNormal(1f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.minY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;					
				vb.addNormal(0f);
				vb.addNormal(1f);
				vb.addNormal(0f);
			}
		}

		//emit each span as a face
		if(faceNumber == 5) {	

			for(int t=0;t<spanCount;t++) 
			{
				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;				
				vb.addNormal(0f);
				vb.addNormal(-1f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][3]) ;
				vb.addNormal(0f);
				vb.addNormal(-1f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.maxX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;
				vb.addNormal(0f);
				vb.addNormal(-1f);
				vb.addNormal(0f);

				vb.addVertexY((float)s.minX); 
				vb.addVertexZ((float)s.maxY); 
				vb.addVertexX((float)s.minZ + spans[t][1]) ;
				vb.addNormal(0f);
				vb.addNormal(-1f);
				vb.addNormal(0f);
			}
		}	

		//add the color information
		colorSource.colorForValue(s.colorValue,s.saturationValue).getRGBColorComponents(colorBuffer);

		//Add colors for all the spans
		for(int t=0;t<spanCount;t++) 
		{
			// Three colour floats per vertex and four vertices per span, so the colour count
			// matches the vertices added above. A faceNumber outside 0..5 still adds colours but
			// no vertices.
			vb.addColor(colorBuffer[0]);
			vb.addColor(colorBuffer[1]);
			vb.addColor(colorBuffer[2]);
			vb.addColor(colorBuffer[0]);
			vb.addColor(colorBuffer[1]);
			vb.addColor(colorBuffer[2]);
			vb.addColor(colorBuffer[0]);
			vb.addColor(colorBuffer[1]);
			vb.addColor(colorBuffer[2]);
			vb.addColor(colorBuffer[0]);
			vb.addColor(colorBuffer[1]);
			vb.addColor(colorBuffer[2]);
		}        
	}

	/**
	 * Re-maps the spans to exclude the rectangle between left,right
	 * bottom,top.
	 */
	static void carveRect(double l,double b,double r,double tp)
	{
		// Once the area is used up, later carves are ignored and the span table is left as it
		// stands.
		if(remainingArea < 0.000001) return;
		
		left = l;
		right = r;
		bottom = b;
		top = tp;
		
		// Shift into the same coordinates as the clip rectangle.
		left = left - offsetX;					
		bottom = bottom - offsetY;
		right = right - offsetX;
		top = top - offsetY;

		//first check for trivial reject
		if(left >= clipMaxX) return;
		// Rectangles that only touch an edge count as a miss.
		if(right <= clipMinX) return;			
		if(bottom >= clipMaxY) return;
		if(top <= clipMinY) return;

		//now must intersect with the rectangle or it's inside
		if(left < clipMinX) left = clipMinX;
		// Clamp to the clip so only the overlapping part is carved and subtracted.
		if(right > clipMaxX) right = clipMaxX;				
		if(bottom < clipMinY) bottom = clipMinY;
		if(top > clipMaxY) top = clipMaxY;

		// A carve thinner than 1e-6 on either axis changes nothing.
		if( (right-left) < 0.000001) return;
		if( (top-bottom)< 0.000001) return;

		//now adjust the remaining area
		remainingArea = remainingArea - ( (right-left) * (top-bottom) );

		// Overlapping carves are each subtracted in full. Example: carving the same 2x2 twice on a
		// 4x5 clip takes 20 down to 12.
		if(remainingArea < 0.000001) return;

		//Now adjust the spans
		for(int t=0;t<spanCount;t++)
		{
			//check to see if it's possible for the clip
			//to have an effect on this particular span
			if( bottom >= spans[t][3] || top <= spans[t][1] ) 
			{
				//out of range, skip this span
			}
			else 
			{
				//check to see if the clip rectangle is larger than 
				//the emited span and eliminate span if bigger
				if(bottom<=spans[t][1] && top >= spans[t][3])
				{
					//then span has been completely eliminated so remove it
					//since it would not have been emited anyway
					for(int j=t+1;j<spanCount;j++) {
						// Shift later rows down one so the table stays packed from index 0.
						spans[j-1][0] = spans[j][0];
						spans[j-1][1] = spans[j][1];
						spans[j-1][2] = spans[j][2];
						spans[j-1][3] = spans[j][3];
					}
					spanCount--;	
					// Step back so the row just moved into index t is also checked.
					t--;
					continue;
				}				
				//if the clip rectangle passes through the entire
				//middle of the span we need to split the span
				else if(top < spans[t][3] && top > spans[t][1] 
							 && bottom > spans[t][1] && bottom < spans[t][3] ) 
				{
					//then we need to split this span into two spans
					spans[spanCount][0] = spans[t][0];
					// Only columns 1 and 3 change; the x extent of a span is never narrowed. The
					// new row keeps min..bottom and the old row keeps top..max. Example: a span
					// 0..5 carved by 2..3 becomes 0..2 and 3..5. The appended row lies wholly
					// below the carve, so the loop skips it when it reaches it.
					spans[spanCount][1] = spans[t][1]; //min-depth
					spans[spanCount][2] = spans[t][2];					
					spans[spanCount][3] = bottom; //bottom end of clip rectangle

					spans[t][1] = top; //max-depth
					spanCount++;

					// dirty records a split or trim. Removing a whole span does not set it.
					dirty=true;
				}
				else if(top>=spans[t][3] && bottom > spans[t][1]) {
					//clip the span's max
					spans[t][3] = bottom;					
					dirty=true;
				}
				else if(top >spans[t][1] && bottom <=  spans[t][1]) {
					//clip the span's min
					spans[t][1] = top;					
					dirty=true;
				}	
			}
		}
	}
	
	static int getSpanCount()
	{
		return spanCount;
	}
	
	static boolean isEmpty()
	{
		// Uses the same 1e-6 threshold as carveRect, so empty here means carveRect ignores further
		// carves.
		if(remainingArea < 0.000001) return true;
		return false;
	}
	
}
