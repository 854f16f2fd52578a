/*
 * Plots paired x/y samples as a scatter chart with two axes, min/max labels and fixed axis
 * captions, and reports the data coordinates under the mouse. Callers pass the arrays and ranges
 * through setData, then paint or call redraw. paintComponent derives the scales and axis ends from
 * the current panel size. mouseMoved reuses those scales to turn a pixel position back into data
 * units for an attached RasterCorrelationDialog.
 */
package contour;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JDialog;
import javax.swing.JPanel;

import app.MainApp;
import app.dialog.RasterCorrelationDialog;

public class GraphPanel extends JPanel
implements MouseListener, MouseMotionListener, MouseWheelListener {
  /**
   * Stays null until setDialog is called, and while it is null mouseMoved does nothing.
   */
  private JDialog dialog = null;
  private static String FORMAT_PATTERN = "########.##";
  /**
   * Static, so it is shared by every panel; each constructor call replaces it with a pattern that
   * uses '.' as decimal separator and shows up to three fraction digits.
   */
  private static DecimalFormat formatter = new DecimalFormat(FORMAT_PATTERN);
  /**
   * The scales are in pixels per data unit, recomputed on every paint and read back by mouseMoved.
   */
  private double scaleX = 1D, scaleY = 1D, minX = 0D, minY = 0D, maxX = 0D,
                 maxY = 0D;
  private int originX = 0, originY = -1, endX = 1, endY = 0;
  BufferedImage buffer = null;
  public double mouseDataX = Double.NaN;
  public double mouseDataY = Double.NaN;
  public float[] xValues = null, yValues = null;
  public float alpha     = 1f;

  public GraphPanel() {
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator('.');
    dfs.setGroupingSeparator(',');
    formatter = new DecimalFormat("########0.###",dfs);
    this.setBackground(Color.WHITE);
    this.addMouseMotionListener(this);
    this.addMouseListener(this);
    this.setPreferredSize(new Dimension(MainApp.fontSize*40,
        MainApp.fontSize*40));
    this.setMinimumSize(new Dimension(MainApp.fontSize*40,
        MainApp.fontSize*40));
    this.setBorder(MainApp.createBorder(this.getBackground()));
    this.setVisible(true);
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    // Three quarters of each side holds the data range: a 400 px tall panel with y from 0 to 10
    // gives scaleY = 300/10 = 30 px per unit, and the rest leaves room for labels.
    scaleY = (this.getHeight()-this.getHeight()/4)/(maxY-minY);
    scaleX = (this.getWidth()-this.getWidth()/4)/(maxX-minX);
    // Everything is drawn into a fresh off-screen image of the current size and copied to the
    // screen in one step at the end.
    buffer = new BufferedImage(this.getWidth(),this.getHeight(),
        BufferedImage.TYPE_INT_RGB);
    Graphics g2 = buffer.getGraphics();
    g2.setColor(Color.white);
    g2.fillRect(0, 0, this.getWidth(), this.getHeight());
    g2.setColor(Color.gray);
    g2.drawRoundRect(2, 2, this.getWidth()-4,this.getHeight()-4,10,10);
    g2.setColor(Color.black);
    // The origin sits 30 px from the left and 50 px above the bottom, so a 400 px wide panel gives
    // endX of about 30 + 300 = 330.
    originX = 30; originY = this.getHeight()-50;
    endX = 30 + (int)((maxX-minX)*scaleX);
    endY = this.getHeight()-50 - (int)((maxY-minY)*scaleY);
    g2.drawLine(originX, originY, endX, originY);
    g2.drawLine(originX, originY, originX, endY);
    g2.setColor(new Color(0f,0f,0f,alpha));
    // The letters are stacked 10 px apart around the middle of the y axis, so the caption reads
    // vertically.
    g2.drawString("o",originX-25,(originY+endY)/2-20);
    g2.drawString("t",originX-25,(originY+endY)/2-10);
    g2.drawString("h",originX-25,(originY+endY)/2);
    g2.drawString("e",originX-25,(originY+endY)/2+10);
    g2.drawString("r",originX-25,(originY+endY)/2+20);
    g2.drawString(formatter.format(minX),originX-10,originY+20);
    g2.drawString(formatter.format(maxX),
        (int)(originX + (maxX-minX)*scaleX)-10,originY+20);
    g2.drawString("parent",(originY-originX)/2,originY+40);
    g2.drawString(formatter.format(minY),originX-20,originY);
    g2.drawString(formatter.format(maxY),originX-20,endY);
    g2.setColor(Color.blue);
    int w = MainApp.fontSize/2, h = MainApp.fontSize/2;
    // setData must run first, and yValues must be at least as long as xValues. Pairs where either
    // value is 1e32 or more are skipped, and each point is a circle fontSize/2 wide centred on its
    // position.
    for (int i=0; i<xValues.length; i++) {
      if (xValues[i] < 1e32 && yValues[i] <1e32)
      g2.drawOval((int)(originX + (xValues[i]-minX)*scaleX) - w/2,
                  originY - (int)(scaleY*(yValues[i]-minY)) - h/2,w,h);
    }
    g.drawImage(buffer, 0, 0, this);
  }

  public void setData(float[] xValues, float[] yValues,
                      double minX, double maxX, double minY, double maxY) {
    this.xValues = xValues;
    this.yValues = yValues;
    this.minX = minX;
    this.maxX = maxX;
    this.minY = minY;
    this.maxY = maxY;
  }

  /**
   * Paints at once through getGraphics instead of waiting for a repaint; Swing returns null there
   * while the panel is not displayable.
   */
  public void redraw() {
    Graphics g = this.getGraphics();
    this.paintComponent(g);
    g.dispose();
  }

  public void setDialog(JDialog dialog) {
    this.dialog = dialog;
  }

  // *********************************
  // *** implement MouseListener   ***
  // *********************************
  public void mouseClicked(MouseEvent e)  {
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  // *********************************
  // *** implement MouseMotionListener   ***
  // *********************************
  public void mouseDragged(MouseEvent e) {
  }

  public void mouseMoved(MouseEvent e) {
    if (dialog == null) return;
    // This inverts the paint mapping: with scaleX 30 and minX 0, a pointer 90 px from the left
    // gives (90-30)/30 + 0 = 2.
    mouseDataX = (e.getX()-30)/scaleX + minX;
    mouseDataY = minY - (e.getY()-(this.getHeight()-50))/scaleY;
    if (dialog instanceof RasterCorrelationDialog) {
      ((RasterCorrelationDialog)dialog).showValues(mouseDataX, mouseDataY);
    }
  }

  // *********************************
  // *** implement MouseWheelListener   ***
  // *********************************
  public void mouseWheelMoved(MouseWheelEvent e) {
  }

}
