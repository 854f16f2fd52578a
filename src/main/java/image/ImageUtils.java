/*
 * Static helpers that convert any AWT Image to a BufferedImage and scale BufferedImages with
 * AffineTransformOp, using an interpolation type the caller chooses, such as
 * AffineTransformOp.TYPE_BICUBIC.
 */
package image;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

public class ImageUtils {
    
    public static BufferedImage toBufferedImage(Image image) {
        if (image instanceof BufferedImage) {
            // Images that are already buffered are returned as the same instance, not copied.
            return (BufferedImage) image;
        }

        // Create an ARGB buffered image of the same size
        BufferedImage bimage = new BufferedImage(
            image.getWidth(null), image.getHeight(null),
            BufferedImage.TYPE_INT_ARGB );

        // Draw the image on to the buffered image
        Graphics2D g = bimage.createGraphics();
        // A null observer assumes the image is already fully loaded, as loadJarImage ensures with
        // its MediaTracker wait.
        g.drawImage(image, 0, 0, null);
        g.dispose();

        // Return the buffered image
        return bimage;
    }
    
    public static BufferedImage scaleImage (BufferedImage image, float sx, float sy,int method) {
        
        if (sx ==1.0f && sy == 1.0f)
            return image;
        
        BufferedImage img = null;
        
        //the affine transform to scale image
        AffineTransform tx = AffineTransform.getScaleInstance(sx, sy);
        AffineTransformOp op = new AffineTransformOp(tx, method);
        // A null destination lets filter create a compatible image sized by the transform.
        img = op.filter (image, img);
        return img;
    }
    
    public static BufferedImage scaleToSize (BufferedImage i, int wt, int ht,int method) {
              
        float sx = (float) wt / (float) i.getWidth();
        float sy = (float) ht / (float) i.getHeight();
        
        return scaleImage (i, sx, sy,method);
        
    }
}
