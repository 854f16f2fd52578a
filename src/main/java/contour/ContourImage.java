/*
 * Builds an ARGB image of an ElevationGrid with one pixel per grid cell, colouring each cell by
 * its elevation band on a ColorRamp and optionally darkening it with hillshade. The constructor
 * does all the work. It reads the grid extent, the flipped values and the per-cell normals, and
 * derives the band count maxStop on a linear or log10 scale. It then builds a three- or
 * four-colour ramp of maxStop+1 entries, packs each cell into an int, and copies the array into
 * the image in one setRGB call.
 */
package contour;

import app.math.Vector3f;
import app.ui2.ColorRamp;
import app.ui2.WorldInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Vector;

public final class ContourImage 
{
	private final BufferedImage image;
	private final int width, height;
	private ElevationGrid source;
	private final int[] pixels;
	private int pixel = 0;
	private int index;
	private float[] values;
	private Vector3f[] normals;
	private final WorldInfo bounds;
	private final float originX, originY, stepX, stepY;
	
	public ContourImage( Vector colors, float classInterval, float transparency, float scale, boolean log, float stopMid, float stopHigh, ElevationGrid source )
	{
		this.source = source;
		this.width = this.source.getLastColIndex() + 1;
		this.height = this.source.getLastRow() + 1;
		this.originX = (float) this.source.getOriginX(); 
		// The Y origin is the grid's maximum Y, so the image origin is its top-left corner.
		this.originY = (float) this.source.getMaxY(); 
		// Spacing between cell centres: originX 0, maxX 500 and width 101 give stepX 5.
		this.stepX = (float)(this.source.getMaxX() - originX) / (width - 1);
		this.stepY = (float)(originY - this.source.getOriginY()) / (height - 1);
		bounds = new WorldInfo( originX, originY, width, height, stepX, stepY );
		
		image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        values = this.source.getValuesFlipped();
		normals = this.source.computeAllNormals();
		
		// The light vector is not unit length, so shade values span less than 0 to 1; a flat
		// normal (0,0,1) with scale 1 gives dot 0.25 and shade 0.625.
		Vector3f lightDir = new Vector3f();
		lightDir.x = 0.75f;
		lightDir.y = 0;
		lightDir.z = 0.25f;
		Vector3f directedNormal = new Vector3f();		
		double dot = 0, rangeScale = 1;
		int  maxStop = 1;
		double offset = 0, pX = 1;
		
		if( log == false )
		{
			// In linear mode, offset moves minZ to 0, so band numbers count up from the lowest
			// elevation.
			rangeScale = 1.0 / (this.source.getMaxZ() - this.source.getMinZ());
			maxStop = (int)(((this.source.getMaxZ() - this.source.getMinZ()) / classInterval));
			offset = (this.source.getMinZ() * -1.0f);
		}
		else
		{
			// shift values so the lowest one becomes 1 before taking the logarithm
			offset = (-1.0f * this.source.getMinZ()) + 1.0f;
			double pZ = offset + this.source.getMaxZ();
			
			// rangeLo is always 0, since the lowest shifted value is 1. With minZ -9 and maxZ 90,
			// offset is 10 and pZ is 100, so rangeHi is 2; a classInterval of 0.5 gives maxStop 4.
			double rangeLo = Math.log( pX ) / Math.log( 10.0f );
			double rangeHi = Math.log( pZ ) / Math.log( 10.0f );

			maxStop = (int)( (rangeHi - rangeLo) / classInterval );
			rangeScale = 1.0 / (rangeHi - rangeLo);
		}

		// maxStop is clamped to the range 3 to 64000, which bounds the ramp at 64001 entries.
		if( maxStop > 64000 )
			maxStop = 64000;

		if( maxStop < 3 )
			maxStop = 3;
		
		pixels = new int[ width * height ];
		int step = 0;
		
		ColorRamp ramp = null;
		
		// With any colour count other than 3 or 4, ramp stays null, and every valid cell keeps its
		// initial pixel value 0 (fully transparent).
		if( colors.size() == 3 )
			ramp = new ColorRamp( (Color)colors.get(0), (Color)colors.get(1), (Color)colors.get(2), maxStop + 1, transparency );
		
		if( colors.size() == 4 )
			ramp = new ColorRamp( (Color)colors.get(0), (Color)colors.get(1), (Color)colors.get(2), (Color)colors.get(3), maxStop + 1, stopMid, stopHigh, transparency );
		
		for( index = 0; index < width * height; index++ )
		{
			// values of 1E32 and above mark missing data
			if( values[index] < 1E32 )
			{
				// In log mode the band is log10(f)/classInterval, truncated by intValue.
				double f = (double)values[index] + offset;
				if( log )
					step = new Double( Math.log( f ) / (classInterval * Math.log( 10.0f ))).intValue();
				else
					step = new Double( f / classInterval ).intValue();
				
				// Turns the band number into a ramp index. With minZ 100, maxZ 600, classInterval 50 and
				// a value of 237: f is 137, band 2, and 2*50/500*10 gives index 2.
				step = (int)( (step * classInterval) * rangeScale* maxStop );
				
				double shader = 1;
				if( scale > 0 )
				{
					// A cell whose normal is null keeps shader 1 and is drawn unshaded.
					if( normals[index] != null ) 
					{
						directedNormal.x = normals[index].x;
						directedNormal.y = normals[index].y;
						// Dividing z by scale before normalising tilts the normal toward
						// horizontal, so a larger scale deepens the relief shading; a scale of 0
						// or below skips shading.
						directedNormal.z = normals[index].z / scale;
	
						directedNormal.setNormalized( directedNormal );
						
						dot = (directedNormal.x * lightDir.x) + (directedNormal.y * lightDir.y) + (directedNormal.z * lightDir.z);
						shader = (dot / 2.0f) + 0.5;
					}
				}
				
				if( ramp == null )
					continue;
				
				// Packs the pixel with blue in the low byte, green shifted by 8, red by 16 and
				// alpha by 24; only the colour channels are multiplied by the shade.
				pixel = (int)(ramp.getBlues()[step] * shader) |
						(int)(ramp.getGreens()[step] * shader) << 8 |
						(int)(ramp.getReds()[step] * shader) << 16 |
						ramp.getAlphas()[step] << 24;
				
				pixels[index] = pixel;					
			}
			else {
					pixels[index] = 0;
			}
		}
		// Only the value array reference is dropped; the packed pixels remain until setRGB copies
		// them row by row with a scan width of width.
		values = null;
		image.setRGB( 0, 0, width, height, pixels, 0, width );
	}

	public final BufferedImage getImage()
	{
		return image;
	}
}
