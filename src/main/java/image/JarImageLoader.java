/*
 * Reads images packed in a jar or zip archive and waits until the AWT toolkit has decoded them.
 * loadJarImage takes a plain archive entry, or a file under a class folder, and in debug mode with
 * a font size other than 12 rescales it to 65 percent of the toolbar button size.
 * loadJarImageUnscaled takes an entry whose stream is passed through CipherStreams.decrypt, keyed
 * with MainApp.productId, and read as an inner zip. The read methods hand their bytes to
 * Toolkit.createImage, which decodes lazily, so the MediaTracker wait in the public methods must
 * finish before size or pixels are used.
 */
package image;

import app.MainApp;
import app.ui2.CipherStreams;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.swing.JComponent;

public class JarImageLoader extends JComponent {
   
    public static Image loadJarImage(String jarPath, String filename, Component comp) {
        
		Image image = null;
		
		image = JarImageLoader.readJarImage(jarPath, filename);
       
        // The component only anchors the MediaTracker; errors during the wait are printed and the
        // image is returned as it is.
        MediaTracker tracker  = new MediaTracker(comp);  
        tracker.addImage(image, 1);
      
		try {  
				tracker.waitForAll();  
		}  
		catch (Exception e)  {  
			  
			  System.out.println(e);  
		} 
       
        // auf 65% der Buttongroesse skalieren
       
        if (MainApp.isDebug) {

           // Converted first because ImageUtils.scaleToSize needs a BufferedImage.
           BufferedImage imageNN = ImageUtils.toBufferedImage(image);
        
           if (MainApp.fontSize != 12) {
                
                // Example: a 32x32 button size gives 20x20, since 32 * 0.65 = 20.8 truncates to
                // 20.
                image = ImageUtils.scaleToSize (
        	    imageNN, (int) (MainApp.toolbarButtonSize.width * 0.65f), (int) (MainApp.toolbarButtonSize.height * 0.65f), 
        	    AffineTransformOp.TYPE_BICUBIC);
        	 
           }
        }
        return image;
    }
    
    public static Image loadJarImageUnscaled (String jarPath, String filename, Component comp) {
        
	Image image = null;
		
	image = JarImageLoader.readNestedJarImage(jarPath, filename);
       
        MediaTracker tracker  = new MediaTracker(comp);  
        tracker.addImage(image, 1);
      
        try {  
		tracker.waitForAll();  
	}  
	catch (Exception e)  {  
		  System.out.println(e);  
	} 

        return image;
    }
    
    private static Image readNestedJarImage(String jarPath, String filename) {
        
        // A new CipherStreams is built on each call from MainApp.productId.
        CipherStreams c = new CipherStreams(MainApp.productId);
	Image image = null;
	System.out.println("JarImageReader : "+filename);
	
	ZipFile zipFile = null;
	InputStream is = null;
	try {
            zipFile = new ZipFile(new File(jarPath));
            ZipEntry entry  = zipFile.getEntry(filename);
            is  = c.decrypt(zipFile.getInputStream(entry));

            ZipInputStream zipInputStream = new ZipInputStream(is);
            // Only the first entry of the inner zip is read; any later entries are ignored.
            zipInputStream.getNextEntry();

            // Copies in 128-byte chunks until read returns -1, so the whole entry is in memory
            // before decoding.
            byte[] buf = new byte[128];
            ByteArrayOutputStream data = new ByteArrayOutputStream();

            while (true) {
                int r = zipInputStream.read(buf);
                if (r < 0) {
                    break; // end of stream
                }
                else { 
                    data.write(buf,0,r);
                }
            }	
            
            byte[] bytearray = data.toByteArray();
            data.flush(); 
            System.out.println("JarImageReader : "+bytearray.length); 
            
            image = Toolkit.getDefaultToolkit().createImage(bytearray);
            is.close();
            zipFile.close();
       }
       catch(Exception eop) { 
           
           System.out.println(eop);
       }
       finally {
           // The closes are repeated here to cover the exception path; errors from closing are
           // discarded.
           try { if (is != null) is.close(); } catch (Exception ex) { }
           try { if (zipFile != null) zipFile.close(); } catch (Exception ex) { }
       }
       
       return image;
    }
   
   /**
    * Any failure opening the archive or reading the entry is printed and yields null. When the
    * program runs from a class folder instead of a jar, the entry is read from that folder.
    */
   private static Image readJarImage(String jarPath, String filename) {


        Image image = null;

        File folder = new File(jarPath);
        // A directory path means the classes run unpacked, so the image is read straight from that
        // folder.
        if (folder.isDirectory()) {
            File entryFile = new File(folder, filename);
            if (!entryFile.isFile()) {
                System.out.println("Image not found : " + entryFile);
                return null;
            }
            return Toolkit.getDefaultToolkit().createImage(entryFile.getAbsolutePath());
        }
         
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(new File(jarPath));
            ZipEntry entry  = zipFile.getEntry(filename);
          
            InputStream zipInputStream = zipFile.getInputStream(entry); 
          
            if (zipInputStream != null) {
               
               byte[] buf = new byte[128];
               ByteArrayOutputStream data = new ByteArrayOutputStream();
               
               while (true) {

                  int r = zipInputStream.read(buf);

                  if (r  < 0) 
                       break; // end of stream
                  else { 
                       data.write(buf,0,r);
                  }
               }   
               // createImage works from this in-memory copy, so the archive can be closed right
               // after.
               byte[] bytearray = data.toByteArray();
               data.flush(); 
               image = Toolkit.getDefaultToolkit().createImage(bytearray);
            }    
            zipFile.close();
        }
        catch(Exception e) { 
           
            System.out.println(e);
        }
        finally {
            try { if (zipFile != null) zipFile.close(); } catch (Exception ex) { }
        }
        
       return image;
   }
}
