/*
 * Writes a BufferedImage to a PNG or JPEG file, chosen by file extension, either through a save
 * dialog (saveImage) or to a given path, and can add a six-line world file beside the image. The
 * static lastSavedPath links the calls: each save method records the path it handled, and
 * saveImageWithWorldFile writes the world file for whatever path was recorded last. Write failures
 * surface as RuntimeException from savePng and saveJpg, so the caller never reaches its recording
 * step.
 */
package image;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import app.ui2.JpegWriter;
import app.ui2.WorldInfo;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.imageio.ImageIO;

public class ImageExporter {
    
    /**
     * Shared by all save methods; null means no save has been recorded.
     */
    private static String lastSavedPath = null;
    
    public static void saveImage(BufferedImage i) {
        
        // Cleared first so that a cancelled dialog, or a path without an extension, leaves null
        // rather than an earlier path.
        lastSavedPath = null;
        
        // The two vectors run in parallel: entry n of the filter labels belongs to entry n of the
        // extensions.
        Vector filterVector = new Vector();
        Vector extensions   = new Vector();
        
        FileDialogs.resetSelection();
        
        filterVector.add(MainApp.localize("Bilddatei *.png"));       
        extensions.add(new String("png"));

        filterVector.add(MainApp.localize("Bilddatei *.jpg"));       
        extensions.add(new String("jpg"));
        
        String path = FileDialogs.saveFile(MainApp.localize("Bild sichern"),filterVector,extensions);
        
        if (path == null) return;
        if (FileNameUtils.getExtension(path) == null) return;
        
        // Extensions are matched case-insensitively; any other extension writes nothing, yet the
        // path is still recorded below.
        if (FileNameUtils.getExtension(path).compareToIgnoreCase("png")==0) 
           savePng (i,path);
        if (FileNameUtils.getExtension(path).compareToIgnoreCase("jpg")==0) 
           saveJpg (i,path);
        
        lastSavedPath = path;
    }
    
    public static void savePng (BufferedImage i,String path) {
    
       // Write errors are printed and rethrown unchecked, so callers do not record a failed save.
       try {
           
           ImageIO.write (i,"png",new File(path));           
       }
       catch (Exception e) {
          System.out.println(e);
          throw new RuntimeException(e);
       }
    }
    
    public static void saveJpg (BufferedImage i,String path) {
    
       try {
           File file = new File(path);
           JpegWriter j = (new JpegWriter());
           // Encoding is handed to JpegWriter with 1.0f as its third argument.
           j.write(i,file,1.0f);
           
       }
       catch (Exception e) {
          System.out.println(e);
          throw new RuntimeException(e);
       }
    }
    
    public static void saveImageWithWorldFile (BufferedImage i, WorldInfo wi, String path) {
        
        if (path != null && FileNameUtils.getExtension(path)!=null) {       
      
           if (FileNameUtils.getExtension(path).compareToIgnoreCase("png")==0) 
              savePng (i, path);
           
           if (FileNameUtils.getExtension(path).compareToIgnoreCase("jpg")==0) 
              saveJpg (i, path);
   
           lastSavedPath = path;
        }
        
        // Runs even when path is null, so the world file then goes with the last recorded image
        // path; its name is the image path plus 'w', e.g. map.png gives map.pngw.
        if (lastSavedPath!=null)
           writeWorldFile(wi,lastSavedPath+"w");
    }
    
    public static void saveImageToPath (BufferedImage i, String path) {
        
        if (path != null && FileNameUtils.getExtension(path)!=null) {       
      
           if (FileNameUtils.getExtension(path).compareToIgnoreCase("png")==0) 
              savePng (i, path);
           if (FileNameUtils.getExtension(path).compareToIgnoreCase("jpg")==0) 
              saveJpg (i, path);    
           
           lastSavedPath = path;
        }
    }
    
    private static void writeWorldFile(WorldInfo wi, String path) {
        
        try {  
           PrintWriter writer = new PrintWriter
             (new BufferedWriter(new FileWriter(path)));
 
           // Standard world-file order: x pixel size, two zero rotation terms, y pixel size
           // negated because image rows run downward, then the x and y origin.
           writer.println("   "+wi.xSpacing);
           writer.println("      0.000");
           writer.println("      0.000");
           writer.println("     "+(-1.0f*wi.ySpacing));
           writer.println("      "+wi.originX);
           writer.println("      "+wi.originY);          
                  
           writer.flush();
           writer.close();
         }
         catch (FileNotFoundException e) {
             
             // Errors are only printed; the image itself has already been written by this point.
             System.out.println(e);
         } 
         catch (IOException e) {
             
             System.out.println(e);
         }            
     }     
}
