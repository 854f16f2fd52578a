/*
 * Renders an ElevationGrid into an ARGB image with one pixel per cell. The first constructor
 * colours cells through a three-colour ramp by elevation, slope or aspect band, with optional
 * hillshade. The second takes each colour from a LegendPanel and applies transparency. Both read
 * the flipped values and optional mask, write 0 (transparent) for missing or masked cells, and
 * copy the pixels into the image with one setRGB call. getBounds gives the extent shifted half a
 * cell outward, so it covers cell edges rather than centres.
 */
package contour;

import app.math.Vector3f;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;
import app.ui2.MathUtil;
import app.ui2.WorldInfo;

import java.awt.Color;
import java.awt.image.BufferedImage;

public final class SurfaceImage 
{
	private final BufferedImage image;
	private final int width, height;
	private ElevationGrid source;
	private final int[] pixels;
	private int pixel = 0;
	private float[] values;
	private byte[] mask = null;
	private boolean flagged = false;
	private final WorldInfo bounds;
	private final float originX, originY, cellWidth, cellHeight;

	// direction of the vector (x, y) in degrees, clockwise from the +y axis
	public static double angleDegrees( double x, double y )
	{
		if( (x == 0) & (y >= 0) )
			return 0;
		
		if( (x == 0) & (y < 0) )
			return 180;

		if( (y == 0) & (x > 0) )
			return 90;
		
		if( (y == 0) & (x < 0) )
			return 270;

		// The axis cases above are handled first so that x/y never divides by zero; (0,0) returns
		// 0. Traced examples: (1,1) gives 45, (1,-1) gives 135, (-1,-1) gives 225 and (-1,1) gives
		// 315.
		double angle = Math.toDegrees( Math.atan( Math.abs( x / y ) ));

		if( (x > 0) & (y < 0) )
			return 180 - angle;

		if( (x < 0) & (y < 0) )
			return 180 + angle;

		if( (x < 0) & (y > 0) )
			return 360 - angle;
		
		return angle;
	}
	
	// colorMode: 1 = by elevation, 2 = by slope angle, 3 = by aspect
	public SurfaceImage( Color low, Color mid, Color high, float classInterval, float transparency, float scale, int colorMode, ElevationGrid source, boolean includeMask )
	{
		this.source = source;
		this.width = source.getLastColIndex() + 1;
		this.height = source.getLastRow() + 1;
		this.originX = (float) source.getOriginX(); 
		this.originY = (float) source.getMaxY(); 
		this.cellWidth = source.getCellSize(); 
		this.cellHeight = source.getCellSize(); 
		// The extent starts half a cell left of and above the first cell centre; originX 100 with
		// cellWidth 10 gives a left edge of 95.
		bounds = new WorldInfo( originX - cellWidth / 2.0f, originY + cellHeight / 2.0f, width, height, cellWidth, cellHeight );
		image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        values = source.getValuesFlipped();
		if( includeMask )
			mask = source.getMaskFlipped();
		
		Vector3f lightDir = new Vector3f();
		lightDir.x = 0.75f;
		lightDir.y = 0;
		lightDir.z = 0.25f;
		Vector3f directedNormal = new Vector3f();		
		double dot = 0;
		double rangeScale = 1;
		int maxStop = 1;
        double aspectMin = 1000;
        double aspectMax = -1000;
		
		// A non-positive interval is replaced with 1, so the band divisions below never divide by
		// zero or by a negative value.
		if( classInterval <= 0 )
			classInterval = 1.0f;
		
		if( colorMode == 2 ) {
			// For a unit normal, acos(|z|) is the slope in degrees: z 1 gives 0 and z 0.5 gives
			// 60.
			aspectMin = Math.toDegrees( Math.acos( Math.abs( source.getMaxNormal().z ) ) );
			aspectMax = Math.toDegrees( Math.acos( Math.abs( source.getMinNormal().z ) ) );
		}
		else if( colorMode == 3 ) {
			aspectMin = 0;
			aspectMax = 360;
		}
		
		if( colorMode == 1 )
		{
			rangeScale = 1.0 / (source.getMaxZ() - source.getMinZ());
			// Number of colour bands. For z from 100 to 600 with classInterval 50, maxStop is 10 and
			// the ramp has 11 colors.
			maxStop = (int)(((source.getMaxZ() - source.getMinZ()) / classInterval));
		}
		else if( colorMode == 2 )
		{
			rangeScale = 1.0 / (aspectMax - aspectMin);
			maxStop = (int)((( aspectMax - aspectMin ) / classInterval));
		}
		else if( colorMode == 3 )
		{
			// Aspect bands split the full circle; classInterval 45 gives maxStop 8 and a ramp of 9
			// colours.
			rangeScale = 1.0 / 360.0;
			maxStop = (int)(360.0 / classInterval);
		}

		if( maxStop > 64000 )
			maxStop = 64000;
		
		pixels = new int[ width * height ];
		int step = 0;
		
		ColorRamp ramp = new ColorRamp( low, mid, high, maxStop + 1, transparency );
		for( int i = 0; i < width * height; i++ )
		{
			// A cell whose normal is null is treated like missing data and written transparent.
			Vector3f normal = source.computeNormal( i );
			// values of 1E32 and above mark missing data
			if( values[i] < 1E32 && normal != null )
			{
				if( mask == null || mask[i] != 0 ) 
				{
					if( colorMode == 1 )
						step = (int) ( (new Double((values[i] - source.getMinZ()) / classInterval).intValue() * classInterval) * rangeScale* maxStop );
				
					else if( colorMode == 2 )
					{
						double zf = Math.toDegrees( Math.acos( Math.abs( normal.z ) ) );
						zf = (zf - aspectMin) / classInterval;
						step = (int) ((new Double( zf ).intValue() * classInterval) * rangeScale* maxStop );
					}
					else if( colorMode == 3 )
					{
						// Aspect band: with interval 45 and an angle of 135, the band is 3 and the
						// index is 135/360*8 = 3.
						double theta = angleDegrees( normal.x, normal.y ) / classInterval;
						step = (int) ((new Double( theta ).intValue() * classInterval) * rangeScale* maxStop );
					}
					
					double shadeAmount = 1;
					if( scale > 0 ) 
					{
						directedNormal.x = normal.x;
						directedNormal.y = normal.y;
						directedNormal.z = normal.z / scale;
	
						directedNormal.setNormalized( directedNormal );
						dot = (directedNormal.x * lightDir.x) + (directedNormal.y * lightDir.y) + (directedNormal.z * lightDir.z);
						shadeAmount = (dot / 2.0f) + 0.5;			
					}
					
					// Any index past the ramp's end is clamped to the last ramp entry, so the
					// highest band still gets a colour.
					if( step < ramp.getBlues().length ) {
						pixel = ( (int)(ramp.getBlues()[step] * shadeAmount) |
								  (int)(ramp.getGreens()[step] * shadeAmount) << 8 |
								  (int)(ramp.getReds()[step] * shadeAmount) << 16 |
								  ramp.getAlphas()[step] << 24 );

						pixels[i] = pixel;					
					}
					else 
					{
						pixel = ( (int)(ramp.getBlues()[ramp.getBlues().length - 1] * shadeAmount) |
								  (int)(ramp.getGreens()[ramp.getBlues().length - 1] * shadeAmount) << 8 |
								  (int)(ramp.getReds()[ramp.getBlues().length - 1] * shadeAmount) << 16 |
								  ramp.getAlphas()[ramp.getBlues().length - 1] << 24 );

						pixels[i] = pixel;
					}
				}
				else  {
					pixels[i] = 0;
				}
			}
			else {
					pixels[i] = 0;
			}

		}
		values = null;
		image.setRGB( 0, 0, width, height, pixels, 0, width );
    }
    
    public SurfaceImage( LegendPanel legend, float transparency, ElevationGrid source, boolean includeMask )
	{
		this.source = source;
		this.width = source.getLastColIndex() + 1;
		this.height = source.getLastRow() + 1;
		this.originX = (float) source.getOriginX(); 
		this.originY = (float) source.getMaxY(); 
		this.cellWidth = source.getCellSize(); 
		this.cellHeight = source.getCellSize(); 
		bounds = new WorldInfo( originX - cellWidth / 2.0f, originY + cellHeight / 2.0f, width, height, cellWidth, cellHeight );
		image = new BufferedImage( width, height, BufferedImage.TYPE_INT_ARGB );
        values = source.getValuesFlipped();
		if( includeMask )
			mask = source.getMaskFlipped();
		
		pixels = new int[ width * height ];
		
		for( int i = 0; i < width * height; i++ )
		{
			if( values[i] < 1E32  )
			{
				if( mask == null || mask[i] != 0 ) 
				{
					Color c = legend.colorFor( values[i] );
					int alpha = c.getAlpha();
					// Transparency is applied only to fully opaque legend colours: alpha 255 with
					// transparency 0.25 becomes 191, while already translucent colours keep their
					// own alpha.
					if( alpha == 255 )
						alpha = (int)( MathUtil.max((1.0 - transparency) * alpha, 0 ) );
					
					// Uses the same ARGB packing as the ramp path, without shading.
					pixel = c.getBlue() | c.getGreen() << 8 | c.getRed() << 16 | alpha << 24;
					pixels[i] = pixel;					
				}
				else  {
					pixels[i] = 0;
				}
			}
			else {
					pixels[i] = 0;
			}

		}
		values = null;
		image.setRGB( 0, 0, width, height, pixels, 0, width );
    }

	public final BufferedImage getImage()
	{
		return image;
	}
	public final ElevationGrid getSource() {
		return source;
	}
	public final WorldInfo getBounds()
	{
		return bounds;
	}
}
