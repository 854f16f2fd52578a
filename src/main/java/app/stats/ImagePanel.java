/*
 * Paints an image scaled to fit the panel without distortion, placed at the top-left on a white
 * background. It can add a text label at the bottom-left and a legend overlay, rendered off-screen
 * and drawn at the bottom-right. setContent stores the image as both source and scaled copy and
 * paints at once. Each paint rescales scaledImage in place, and ResizeListener copies sourceImage
 * back so that scaling after a resize starts from the original.
 */
package app.stats;

import app.ui2.LegendPanel2;
import app.ui2.MathUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ImagePanel extends JPanel {

  /**
   * Package-private so that ResizeListener can copy sourceImage back into scaledImage.
   */
  BufferedImage sourceImage = null;

  BufferedImage scaledImage = null;
  private String label = null;
  private LegendPanel2 overlay = null;

  public ImagePanel() {
    setBackground(Color.white);
    addComponentListener(new ResizeListener(this));
  }

  /**
   * paint the diagram into a JPanel ...
   * 
   * @param g the Graphics Object 2D for drawing
   */
  @Override
  public void paintComponent(Graphics g) {
    if (g==null) {
      return;
    }
    super.paintComponent(g);
    if (scaledImage == null) {
      g.setColor(Color.WHITE);
      g.fillRect(0,0,getWidth(),getHeight());
      return;
    }
    g.setColor(Color.WHITE);
    g.fillRect(0,0,getWidth(),getHeight());
    double xFactor = 1;
    double yFactor = 1;
    // Using the smaller factor keeps the aspect ratio. For a 400x300 panel and a 200x200 image the
    // factors are 2.0 and 1.5, both become 1.5, and the image is drawn at 300x300.
    xFactor = getWidth() / (double) scaledImage.getWidth();
    yFactor = getHeight() / (double) scaledImage.getHeight();
    if (xFactor <= yFactor) {
      yFactor = xFactor;
    }
    else {
      xFactor = yFactor;
    }
    int imgWidth = (int) MathUtil.round(xFactor * scaledImage.getWidth(), 0);
    int imgHeight = (int) MathUtil.round(yFactor * scaledImage.getHeight(), 0);
    // The scaled result replaces scaledImage, so the next paint scales this copy again. If
    // scaleImage returns null, scaledImage stays null until a resize restores sourceImage.
    scaledImage = scaleImage(scaledImage, imgWidth, imgHeight);
    g.drawImage(scaledImage, 0, 0, this);
    // draw label
    if (!label.equals("")) {
      g.setColor(Color.BLACK);
      g.drawString(label, 10, getHeight() - 10);
    }
    // draw overlay
    if (overlay != null) {
      // The legend is painted at a fixed 300x360 and then scaled by the smaller of width/900 and
      // height/1080, so it covers a third of the panel along the limiting side. A 450x900 panel
      // gives factors 0.5 and 0.83, so the legend is drawn at 150x180.
      BufferedImage img = new BufferedImage(300, 360, BufferedImage.TYPE_INT_RGB);
      Graphics gimg = img.getGraphics();
      gimg.setColor(Color.white);
      gimg.fillRect(0,0,300,360);
      overlay.paintComponent(gimg);
      double width = 300;
      double height = 360;
      double xoverlayFactor = 1.0;
      double yoverlayFactor = 1.0;
      xoverlayFactor = getWidth() / 900.0;
      yoverlayFactor = getHeight() / 1080.0;
      if (xoverlayFactor <= yoverlayFactor) {
        yoverlayFactor = xoverlayFactor;
      }
      else {
        xoverlayFactor = yoverlayFactor;
      }
      img = scaleImage(img, (int) (width * xoverlayFactor),
          (int) (height * yoverlayFactor));
      if (img != null) {
        g.drawImage(img, getWidth()-img.getWidth(), getHeight()-img.getHeight(), this);
      }
    }
  }

  public void setContent(BufferedImage img, String label, LegendPanel2 overlay) {
    scaledImage = null;
    sourceImage = null;
    scaledImage = img;
    sourceImage = img;
    this.label = label;
    this.overlay = overlay;
    // getGraphics returns null while the panel is not displayable. In that case paintComponent
    // returns at once and the image appears on the next normal paint.
    Graphics g = getGraphics();
    paintComponent(g);
    if (g != null) {
      g.dispose();
    }
  }

  /**
   * Returns null when the requested size is rejected, for example a width of zero on a very small
   * panel. The overlay path checks for that null before drawing.
   */
  private static BufferedImage scaleImage(BufferedImage src, int newWidth,
      int newHeight) {
    BufferedImage imgOut = null;
    try {
      Image image = src.getScaledInstance(newWidth, newHeight,
          Image.SCALE_SMOOTH);
      imgOut = new BufferedImage(newWidth, newHeight,
          BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = imgOut.createGraphics();
      g.drawImage(image, 0, 0, null);
      g.dispose();
    }
    catch (IllegalArgumentException ex) { // invalid size
      return null;
    }
    return imgOut;
  }

}
