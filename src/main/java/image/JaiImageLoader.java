/*
 * Loads images through Java Advanced Imaging and caps their size. loadImage sends JPEG files to
 * ImageLoader and everything else to loadPlanarImage. loadPlanarImage reads the file with JAI
 * fileload, first copying it from the session archive to a temporary file when
 * MainApp.isBidExported is set. It then scales any side above the limit down with
 * nearest-neighbour interpolation.
 */
package image;

import app.MainApp;
import app.ui2.FileNameUtils;

import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

public class JaiImageLoader {
	
	
	// Bild laden und auf maxImageSize Pixel begrenzen
   	public static PlanarImage loadPlanarImage (String filename, int maxImageSize) {
    
	    String path = FileNameUtils.resolvePath (filename);

	    if (path == null) return null;
    
	    if (MainApp.isBidExported) {
 	  
	       // JAI fileload takes a path, so the archive entry is copied to a file under
	       // java.io.tmpdir whose name is a fixed prefix plus the entry name.
	       try (ZipFile zipFile = new ZipFile (new File(MainApp.sessionName))) {

			ZipEntry entry  = zipFile.getEntry(path);
			InputStream is  = zipFile.getInputStream(entry);
			File tmpFile = new File (new File(System.getProperty("java.io.tmpdir")),"SSVtmp"+entry);

			if (is != null) {   
						
				byte[] buf = new byte[128];
				// Entry names can contain folders, so the parent directories are created first.
				tmpFile.getParentFile().mkdirs();
				try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
                ByteArrayOutputStream data  = new ByteArrayOutputStream();

				while (true) {
	             	int anz = is.read(buf);
                	if (anz  < 0) 
                     	break; // end of stream
                	else { 
                     	data.write(buf,0,anz);
                	}
             	}   		
			
				data.writeTo(fos);
				data.close();
				fos.close();
				}
				// From here on, the temporary copy is loaded instead of the archive path.
				path = tmpFile.toString();
			}
			zipFile.close();
		   }
           catch(Exception eop) { 
            
               System.out.println(eop);
           }
        }           
        // Files ending in tga are refused with null.
        if (path.toLowerCase().endsWith("tga"))
			return null;
         
        PlanarImage image = JAI.create("fileload", path);		    
        System.out.println(" Loading "+filename);
	    
        if (image == null) return null;
    
		int w = image.getWidth(); 
        int h = image.getHeight();
  
        if (w==0) return null;
        if (h==0) return null;
        
        // wenn Bild klein genug, wird es unveraendert zurueckgegeben
        if ((w < maxImageSize) && (h < maxImageSize)) 
			return image;
  
        // Each axis is scaled on its own, so the aspect ratio can change: 30000x10000 with limit
        // 25000 gives scaleX of about 0.833 and scaleY of 1.0, i.e. 25000x10000.
        float scaleX = 1.0f;
        float scaleY = 1.0f;
   	  
        // Bitte skalieren
        if (w > maxImageSize) {  
        
              scaleX = ((float)maxImageSize) / ((float) w);
              w = maxImageSize;
        }
        if (h > maxImageSize) {
            
              scaleY = ((float)maxImageSize) / ((float) h);
              h = maxImageSize;
        }
        System.out.println
           (FileNameUtils.getFileName(filename)+" "+image.getWidth()+" * "+image.getHeight()+ " image resized to = "+w+" * "+h);
             
        ParameterBlock pb = new ParameterBlock();
        pb.addSource(image);
        pb.add(scaleX);
        pb.add(scaleY);
        // The two zero values are the x and y translation of the JAI scale operation.
        pb.add(0.0F);
        pb.add(0.0F);
        pb.add(new InterpolationNearest());
  
        return JAI.create("scale", pb,null);	  
	}
	
	// Bild laden, JPEG direkt, sonst ueber JAI
	public static BufferedImage loadImage (String filename) {
		
	   	if (FileNameUtils.getExtension(filename).compareToIgnoreCase("jpg") == 0) {
	   	   
			return ImageLoader.loadBufferedImage(filename,false);
	   	}
	   	
	   	else if (FileNameUtils.getExtension(filename).compareToIgnoreCase("jpeg") == 0) {
	   	   
			return ImageLoader.loadBufferedImage(filename,false);
	   	}
	   	else {
	
			 // A limit of 25000 keeps all but very large images at full size.
			 PlanarImage planarImage = JaiImageLoader.loadPlanarImage(filename, 25000);   
			 if (planarImage!=null)
			   return planarImage.getAsBufferedImage();
			 else return null;
	   	}
	}   
}
