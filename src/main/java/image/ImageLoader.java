/*
 * Loads a GIF, JPEG, PNG or TIFF file into a TYPE_INT_ARGB BufferedImage. It reads from the
 * session archive through JarImageLoader when MainApp.isBidExported is set, and from disk
 * otherwise. An optional step rescales the result so each side is the nearest power of two, capped
 * at 1024, using nearest-neighbour sampling. Failure paths return null instead of throwing.
 */
package image;

import app.MainApp;
import app.ui2.FileNameUtils;

import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;

public class ImageLoader {

    public static BufferedImage loadBufferedImage (String filename, boolean isScaled) {
        
        Image        image;
        Frame        frame;
        
        image   = null;
        frame   = null;
        
        String extension = FileNameUtils.getExtension(filename);
        
        // A name without an extension, or with one outside the four listed, is rejected before any
        // I/O.
        if (extension == null) return null;
        
        if ((extension.compareToIgnoreCase("gif")!= 0)
           && (extension.compareToIgnoreCase("jpg")!= 0)
           && (extension.compareToIgnoreCase("png")!= 0)
           && (extension.compareToIgnoreCase("tif")!= 0)
                
          ) return null;
        
        // The Frame is never shown; it only serves as the component for MediaTracker and as the
        // observer for width and height queries.
        frame = new Frame();
                  
        if (MainApp.isBidExported) {
           image   = JarImageLoader.loadJarImage(MainApp.sessionName, filename,frame);           
        }
        else {
           File file   = new File(filename);
           if (file.exists()) {
               image   = frame.getToolkit().getImage(filename);
           
               // Toolkit images load asynchronously, so waitForAll blocks until pixel data is
               // available before the size is read.
               MediaTracker tracker  = new MediaTracker(frame);  
               tracker.addImage(image, 1);
           
               try {  
                       tracker.waitForAll();  
               }  
               catch (Exception e)  {  
                  System.out.println("Error reading image file :"+filename);
                  return null;
               }
           }
        }
        
        if (image == null) return null;
        
        BufferedImage i;
       
        // Width or height is not positive when loading failed, e.g. for a missing file or
        // unreadable data.
        if (   (image.getWidth(frame) > 0) 
            && (image.getHeight(frame) > 0) 
           ) 
        {
            // Drawing into a fresh ARGB buffer turns any Toolkit image into a BufferedImage that
            // AffineTransformOp can scale.
            i = new BufferedImage(image.getWidth(frame),image.getHeight(frame),BufferedImage.TYPE_INT_ARGB);
            Graphics g = i.getGraphics();
            g.drawImage(image, 0, 0, frame);
            g.dispose();
        }
        else {
            
            System.out.println("No valid image file :"+filename);
            return null;
        }
      
        image   = null;
        
        // Skalieren auf 2^n
        
        if (isScaled) {
            BufferedImage i2 = scaleToPowerOfTwo(i);
           
            // The check keeps the unscaled image if scaling yields no result.
            if (i2 != null)
                i = i2;
        }        
        return i;     
    }
    
    public static BufferedImage scaleToPowerOfTwo (BufferedImage i) {
        
        int imgWidth  = i.getWidth();
        int imgHeight = i.getHeight();
        
        int wt = nearestPowerOfTwo (imgWidth);
        int ht = nearestPowerOfTwo (imgHeight);
        
        // The cap applies after rounding: a 1500-pixel side rounds to 1024 anyway, while 3000
        // rounds to 2048 and is cut back to 1024.
        if (wt > 1024) wt = 1024;
        if (ht > 1024) ht = 1024;
        
        return scaleToSize (i,wt,ht);
    }
    
    
    private static BufferedImage scaleToSize (BufferedImage i, int wt, int ht) {
              
        // Ratios of target size to current size, e.g. scaling 600 wide to 512 gives sx of about
        // 0.853.
        float sx = (float) wt / (float) i.getWidth();
        float sy = (float) ht / (float) i.getHeight();
        
        return scaleImage (i, sx, sy);
        
    }
         
    private static BufferedImage scaleImage (BufferedImage image, float sx, float sy) {
        
        // An exact 1.0 on both axes returns the same instance unchanged, so callers may get their
        // input back.
        if (sx ==1.0f && sy == 1.0f)
            return image;
        
        BufferedImage img = null;
        
        //the affine transform to scale image
        AffineTransform tx = AffineTransform.getScaleInstance(sx, sy);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
        img = op.filter (image, img);
        return img;
    }
             
    /**
     * Rounds to the closer of the two powers of two around i, with ties going up. For 600 the loop
     * ends with of2 1024 and ni 512; 424 > 88, so 512 is returned. For 768 both distances are 256
     * and 1024 is returned. An exact power such as 512 returns itself, and values below 1 pass
     * through.
     */
    private static int nearestPowerOfTwo (int i) {
        
        if (i < 1)
            return i;
        
        int of2 = 1;
        int ni  = 0;
        
        while (i >= of2) {
            of2 = of2 * 2;
            ni = of2 / 2;
        }
        
        if (of2-i > i-ni)
            return ni;
        else
            return of2;
    }
}
