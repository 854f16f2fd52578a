package app.dialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

/**
 * Reads the six-line world file next to an image: pixel sizes come from lines 1 and 4, and the
 * upper-left pixel centre from lines 5 and 6. Lines 2 and 3, the rotation terms, are skipped.
 */
class WorldFileReader
{
	private LineNumberReader  reader ;
    // Line 1 (passt)
    private double pixelWidth ;
    // Line 4 (passt)
    private double pixelHeight ;
    // Line 5 (passt)
    private double originX ;
    // Line 6 (passt)
    private double originY ;

    final MapDialog dialog;

    public WorldFileReader(final MapDialog dialog, File worldFile)
    {
    	/*
    	 * @param worldFile the World-File to read
    	 */
        this.dialog = dialog;
        try
        {
            reader = new LineNumberReader(new FileReader(worldFile));
            }
            catch(FileNotFoundException ex)
            {
            System.out.println(ex);
            }
        String pixelWidthString = new String();
        String pixelHeightString = new String();
        String originXString = new String();
        String originYString = new String();
        try
        {
            pixelWidthString = reader.readLine();
            reader.readLine();
            reader.readLine();
            pixelHeightString = reader.readLine();
            originXString = reader.readLine();
            originYString = reader.readLine();

        }
        catch(IOException ex)
        {
            System.out.println(ex);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(IOException ex)
                {
                    System.out.println(ex);
                }
            }
        }
        // A missing file, fewer than six lines or non-numeric text ends in an unchecked exception
        // from this constructor.
        pixelWidth = Double.parseDouble(pixelWidthString.trim());
        // Line 4 is normally negative since map y grows upward; the sign flip stores a positive
        // size, e.g. -0.5 becomes 0.5.
        pixelHeight = Double.parseDouble(pixelHeightString.trim())
        	*-1d;
        originX = Double.parseDouble(originXString.trim());
        originY = Double.parseDouble(originYString.trim());
    }
    public double getOriginX()
    {
    	/*
    	 * @return The return value represents the x-coordinate of the center
    	 *  of the upper-left pixel.
    	*/
        return originX;
    }
	public double getPixelWidth()
    {
		/*
		 * @return The return value represents the pixel size in the 
		 * x-direction.
		 * The units are the same as used by the coordinate reference system. 
		*/		
        return pixelWidth;
    }
    public double getOriginY()
    {
		/*
		 * @return  The return value represents the y-coordinate of the center 
		 * of the upper-left pixel.
		*/		
        return originY;
    }
    public double getPixelHeight()
    {
		/*
		 * @return  The return value represents the pixel size in the
		 * 			y-direction.
		 *  		The units are the same as used by the coordinate reference
		 *  		system.
		*/		
        return pixelHeight;
    }
   }
