/*
 * Shows one image scaled to fit the panel with its aspect ratio kept, plus an optional caption at
 * the lower left and an optional legend in the lower right corner. showImage stores the image,
 * caption and legend, then paints at once through getGraphics. Each run of paintComponent replaces
 * image with its scaled copy. ResizeListener resets image to originalImage on a resize, so the
 * next paint scales from the unscaled source.
 */
package profile.ui;

import app.ui2.LegendPanel3;
import app.ui2.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

   /**
    * Holds the image to draw; after a paint it holds the scaled copy rather than the source.
    */
   BufferedImage image = null;
   /**
    * Unscaled source, kept so a resize can start again from it instead of from a copy that was
    * already shrunk.
    */
   BufferedImage originalImage = null;
   String caption = null;
   LegendPanel3 overlay = null;

   public ImagePanel(ModelViewerDialog controller) {

      super();
      setBackground(Color.white);
      addComponentListener(new ResizeListener(this));
   }

   @Override
   public void paintComponent(Graphics g) {

      if (g == null) {
         return;
      }

      super.paintComponent(g);

      if (image == null) {
         g.setColor(Color.WHITE);
         g.fillRect(0, 0, getWidth(), getHeight());
         return;
      }
      g.setColor(Color.WHITE);
      g.fillRect(0, 0, getWidth(), getHeight());

      double scaleFactorX = 1.0;
      double scaleFactorY = 1.0;

      // determine scaling factors separately for both axis
      double factorX = getWidth() / (double) image.getWidth();
      double factorY = getHeight() / (double) image.getHeight();

      double factor;
      // The smaller ratio wins so the whole image fits: an 800x400 image in a 400x300 panel gives
      // factorX 0.5 and factorY 0.75, so it is drawn at 400x200.
      if (factorX <= factorY) {
         factor = factorX;
      } else {
         factor = factorY;
      }
      scaleFactorX = factor;
      scaleFactorY = factor;

      int newWidth =
         (int) MathUtil.round(image.getWidth() * scaleFactorX, 0);
      int newHeight =
         (int) MathUtil.round(image.getHeight() * scaleFactorY, 0);
      image = scaleImage(image, newWidth, newHeight);

      g.drawImage(image, 0, 0, this);

      if (!caption.equals("")) {
         g.setColor(Color.BLACK);
         g.drawString(caption, 10, this.getHeight() - 10);
      }

      if (overlay != null) {
         // paint the legend at lower right corner
         // first, render the legend on a buffered image
         BufferedImage legend =
            new BufferedImage(300, 360,
               BufferedImage.TYPE_INT_RGB);
         Graphics gLegend = legend.getGraphics();
         gLegend.setColor(Color.white);
         gLegend.fillRect(0, 0, 300, 360);
         // The legend paints into a fixed 300x360 white buffer rather than onto the screen, so its
         // drawn size does not depend on this panel.
         overlay.paintComponent(gLegend);
         // transfer to display, but take care that it is
         // not scaled excessively
         double relFactor = 1.0;
         // determine scaling factors separately for both axis
         double relFactorX = this.getWidth() / 900.0;
         // The legend is scaled by the smaller of width/900 and height/1080: a 900x1080 panel
         // keeps it at 300x360, and a 450x1080 panel shrinks it to 150x180.
         double relFactorY = this.getHeight() / 1080.0;

         if (relFactorX <= relFactorY) {
            relFactor = relFactorX;
         } else {
            relFactor = relFactorY;
         }

         BufferedImage rescaledLegend =
            scaleImage(legend, (int) (300.0 * relFactor),
               (int) (360.0 * relFactor));
         g.drawImage(rescaledLegend, getWidth()
            - rescaledLegend.getWidth(), getHeight()
            - rescaledLegend.getHeight(), this);
      }

   }

   public void showImage(BufferedImage image, String caption,
      LegendPanel3 overlay) {
      this.originalImage = null;
      this.image = null;
      this.image = image;
      this.originalImage = image;
      this.caption = caption;
      this.overlay = overlay;
      // getGraphics can return null when the panel is not displayable, and paintComponent then
      // returns at once.
      Graphics g = getGraphics();
      paintComponent(g);
      if (g != null) {
         g.dispose();
      }
   }

   private static BufferedImage scaleImage(
      BufferedImage original, int width, int height) {
      try {
         // get a scaled instance from the given image
         Image resizedImage =
            original.getScaledInstance(width, height,
               Image.SCALE_SMOOTH);

         // copy to Buffered Image for return
         BufferedImage result =
            new BufferedImage(width, height,
               BufferedImage.TYPE_INT_ARGB);
         Graphics2D g2 = result.createGraphics();
         g2.drawImage(resizedImage, 0, 0, null);
         g2.dispose();
         return result;
      } catch (java.lang.IllegalArgumentException ex) {
         // Returns null when the scaled image cannot be built, for example for a width or height
         // of zero.
         return null;
      }
   }
}
