/*
 * Shows a thumbnail of the file currently selected in a JFileChooser, acting as its property
 * listener. propertyChange loads the picture through JaiImageLoader. scalePreview then shrinks it
 * into the panel's 200-pixel-wide area and stores the resulting size in previewWidth and
 * previewHeight. paintComponent centres the image using those sizes.
 */
package image;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;

//----------------------------------------------------------------------------------------
/**
 *
 *  Panel fuer Bildvorschau in FileChooser
 */
public class ImagePreviewPanel	extends JPanel 
								implements PropertyChangeListener 
{

   /**
    * Holds the scaled preview once scalePreview has run, replacing the loaded original.
    */
   private Image image;
   private int previewWidth;
   private int previewHeight;
   private Color background;
   
   // - Konstruktor -----------------------------------
   
   public ImagePreviewPanel() {
	
	   super();
	   // Fixes the preferred width at 200, the same width paintComponent fills with the
	   // background.
	   setPreferredSize(new Dimension(200, -1));
	   background = getBackground();
   }
   
   // - propertyChange --------------------------------
   
   public void propertyChange(PropertyChangeEvent e) {
	   
	   String property = e.getPropertyName();
	   
	   // Only selection changes matter; other chooser events, such as directory changes, are
	   // ignored.
	   if (property.equals(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY)) {
		 
		   // Hole Datei Namen
		   File file = (File) e.getNewValue();
             
		   if (file == null)
			  return;
			  
		   String filename = file.getAbsolutePath();
               
		   if (filename == null)
			   return;
			  
		   // Lade Bild
              
		   if (  (filename.toLowerCase().endsWith(".jpg"))
			  || (filename.toLowerCase().endsWith(".jpeg"))
			  || (filename.toLowerCase().endsWith(".gif"))
			  || (filename.toLowerCase().endsWith(".png"))
			  || (filename.toLowerCase().endsWith(".tif"))
			  || (filename.toLowerCase().endsWith(".bmp"))     )
		   {
			   // Only files with one of the listed suffixes are loaded; other selections leave the
			   // field untouched.
			   image = JaiImageLoader.loadImage(filename);
			   
			   if (image != null) {
				   scalePreview();
   			       repaint();
			   }
		   }
	   }
   }
   
   // - private Methoden ------------------------------
   
   private void scalePreview() {
            
      double scale;
   
      previewWidth = image.getWidth(this);
      previewHeight = image.getHeight(this);
      
      scale = 1.0;
         
      // Landscape or square images are fitted to 195 wide, e.g. 800x600 becomes 195x146. Portrait
      // images go to 195 tall when the panel is taller than 150 pixels, and otherwise to the panel
      // height so they are not clipped.
      if (previewWidth >= previewHeight) {
      
         scale    = 195. / (double) previewWidth;
         previewWidth  = 195;
         previewHeight = (int) (((double) previewHeight) * scale);
      }
      else {
         
         int heightPreviewPane = this.getHeight();
         
         if (heightPreviewPane > 150) {
         
	         scale    = 195. / (double) previewHeight;
	         previewHeight = 195;
	         previewWidth  = (int) (((double) previewWidth) * scale);   
         }
         else {
         
	         scale    = (double) this.getHeight() / (double) previewHeight;
	         previewHeight = this.getHeight();
	         previewWidth  = (int) (((double) previewWidth) * scale);           	
         }
      }
      // The scaled instance may render asynchronously; passing this panel as observer in drawImage
      // lets it repaint once the pixels are ready.
      image = image.getScaledInstance(previewWidth, previewHeight, Image.SCALE_DEFAULT);
   }
   
    // - paintComponent -----------------------------------------------------------

    public void paintComponent (Graphics g) 
    {
		g.setColor(background);
		g.fillRect(0, 0, 200, this.getHeight());
		// Centres the preview in the panel, shifted 5 pixels to the right.
		g.drawImage(image, (this.getWidth() / 2) - (previewWidth / 2) + 5, (this.getHeight() / 2) - (previewHeight / 2), this);
    }    
    
}
