/*
 * Draws one of three charts of a PointDataStatistics in a Swing panel, scaling data coordinates
 * into the area inside a fixed pixel margin. Each paint takes the value axis range from the
 * statistics' min and max, then the chosen chart routine sets the vertical range before drawing,
 * and the markers and axes painted afterwards reuse that range. Mouse moves map pixels back
 * through the same ranges, so reported coordinates follow the last chart painted. Only setData
 * repaints; the other setters just store their value, so callers must call repaint to see a
 * change.
 */
package contour;

import app.math.Point3d;
import app.ui2.PointDataStatistics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Chart of the value distribution of a data set: mode 1 the histogram (bars outlined, or filled
 * when alternate is set), mode 2 the box plot (quartiles, median, whiskers at the mild outlier
 * bounds), mode 3 the cumulative curve. With markers shown, the quartiles and the median are drawn
 * as vertical lines, the highlighted bin is drawn in the highlight colour and the selected sample
 * of the cumulative curve is marked. Moving the mouse reports the data coordinates to the
 * showCoordinates(double, double) of the dialog or panel that owns the chart.
 */
public class PlotPanel extends JPanel {

  /**
   * Pixels kept free on each side of the plot area; the axis labels are drawn into this border.
   */
  private static final int MARGIN = 40;

  private PointDataStatistics data = null;
  private int mode = 1;
  private boolean alternate = false;
  private boolean showMarkers = false;
  /**
   * Bin index in the histogram; -1 matches no bin, so nothing is highlighted.
   */
  private int highlightIndex = -1;
  /**
   * Sample index on the cumulative curve; it is marked only when it lies within 0 to length - 1.
   */
  private int selectedIndex = -1;
  private JDialog dialog = null;
  private JComponent panel = null;

  /** data range of the axes: x is the value axis, y the count or probability */
  private double minX = 0, maxX = 1, minY = 0, maxY = 1;

  public PlotPanel() {
    setBackground(Color.white);
    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        reportCoordinates(e.getX(), e.getY());
      }
    });
  }

  public void setData(PointDataStatistics statistics) {
    data = statistics;
    repaint();
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public void setAlternate(boolean alternate) {
    this.alternate = alternate;
  }

  public void setShowMarkers(boolean showMarkers) {
    this.showMarkers = showMarkers;
  }

  public void setHighlightIndex(int index) {
    highlightIndex = index;
  }

  public void setSelectedIndex(int index) {
    selectedIndex = index;
  }

  public void setDialog(JDialog dialog) {
    this.dialog = dialog;
  }

  public void setPanel(JComponent panel) {
    this.panel = panel;
  }

  /**
   * Inverse of toScreenX, with the width clamped to 1 so a panel narrower than both margins cannot
   * divide by zero. With width 280, w is 200; for minX 0 and maxX 10, pixel 140 gives 100 * 10 /
   * 200 = 5.
   */
  private double toDataX(int px) {
    int w = Math.max(1, getWidth() - 2 * MARGIN);
    return minX + (px - MARGIN) * (maxX - minX) / w;
  }

  /**
   * Screen rows grow downwards, so y is measured up from the bottom margin and the top of the plot
   * area maps to maxY.
   */
  private double toDataY(int py) {
    int h = Math.max(1, getHeight() - 2 * MARGIN);
    return minY + (getHeight() - MARGIN - py) * (maxY - minY) / h;
  }

  /**
   * Divides by maxX - minX, which paintComponent keeps positive.
   */
  private int toScreenX(double x) {
    int w = Math.max(1, getWidth() - 2 * MARGIN);
    return MARGIN + (int) Math.round((x - minX) / (maxX - minX) * w);
  }

  /**
   * With height 240, h is 160; for minY 0 and maxY 4, y = 1 gives 240 - 40 - 40 = 160.
   */
  private int toScreenY(double y) {
    int h = Math.max(1, getHeight() - 2 * MARGIN);
    return getHeight() - MARGIN - (int) Math.round((y - minY) / (maxY - minY) * h);
  }

  private void reportCoordinates(int px, int py) {
    if (data == null)
      return;
    double x = toDataX(px);
    double y = toDataY(py);
    // Both owners get the same coordinates, and either may be null.
    showCoordinates(dialog, x, y);
    showCoordinates(panel, x, y);
  }

  /** Calls showCoordinates(double, double) of the owner, the statistics dialogs and panels. */
  private static void showCoordinates(Object owner, double x, double y) {
    if (owner == null)
      return;
    try {
      // The method is looked up each time, so an owner needs only a public showCoordinates(double,
      // double). A missing method, or an exception thrown inside it (wrapped by invoke), ends in
      // the empty catch.
      Method m = owner.getClass().getMethod("showCoordinates", double.class, double.class);
      m.invoke(owner, x, y);
    }
    catch (ReflectiveOperationException e) {
      // an owner without coordinate display
    }
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (data == null)
      return;
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    // A single distinct value gives min equal to max, so the span is widened by 1 to stay nonzero.
    minX = data.min;
    maxX = data.max;
    if (maxX <= minX)
      maxX = minX + 1.0;
    if (mode == 1)
      paintHistogram(g2);
    else if (mode == 2)
      paintBoxPlot(g2);
    else
      paintCumulative(g2);
    // The box plot already draws its quartiles and median itself.
    if (showMarkers && mode != 2)
      paintMarkers(g2);
    // Axes are painted last so they lie on top of the chart.
    paintAxes(g2);
  }

  private void paintHistogram(Graphics2D g) {
    Vector bins = data.getHistogramBins();
    minY = 0;
    // Starting at 1 keeps a nonzero span when there are no bins or all heights are zero.
    maxY = 1;
    for (int i = 0; i < bins.size(); i++)
      maxY = Math.max(maxY, ((Point3d) bins.get(i)).z);
    for (int i = 0; i < bins.size(); i++) {
      Point3d bin = (Point3d) bins.get(i);
      int x0 = toScreenX(bin.x);
      int x1 = toScreenX(bin.y);
      int y0 = toScreenY(bin.z);
      int h = toScreenY(0) - y0;
      Color fill = i == highlightIndex ? Color.orange : Color.lightGray;
      // Every bar is outlined, but only filled when alternate is set or it is the highlighted bin.
      // Widths are at least one pixel so narrow bins stay visible.
      if (alternate || i == highlightIndex) {
        g.setColor(fill);
        g.fillRect(x0, y0, Math.max(1, x1 - x0), h);
      }
      g.setColor(Color.darkGray);
      g.drawRect(x0, y0, Math.max(1, x1 - x0), h);
    }
  }

  private void paintBoxPlot(Graphics2D g) {
    minY = 0;
    maxY = 1;
    // The vertical scale is fixed at 0 to 1, with the box spanning 0.3 to 0.7 and the whiskers at
    // 0.5.
    int top = toScreenY(0.7);
    int bottom = toScreenY(0.3);
    int middle = toScreenY(0.5);
    int q1 = toScreenX(data.quartiles[0]);
    int q3 = toScreenX(data.quartiles[1]);
    // Each whisker stops at whichever is nearer, the extreme value or the outlier bound. With min
    // 2 and lower bound -1, it ends at 2.
    int lowWhisker = toScreenX(Math.max(data.min, data.mildOutlierBounds[0]));
    int highWhisker = toScreenX(Math.min(data.max, data.mildOutlierBounds[1]));
    g.setColor(Color.lightGray);
    g.fillRect(q1, top, Math.max(1, q3 - q1), bottom - top);
    g.setColor(Color.darkGray);
    g.drawRect(q1, top, Math.max(1, q3 - q1), bottom - top);
    g.setStroke(new BasicStroke(2f));
    g.drawLine(toScreenX(data.median), top, toScreenX(data.median), bottom);
    // The stroke stays on the Graphics2D, so it is set back to 1 for the whiskers and the axes.
    g.setStroke(new BasicStroke(1f));
    g.drawLine(lowWhisker, middle, q1, middle);
    g.drawLine(q3, middle, highWhisker, middle);
    // End caps cover the middle half of the box height.
    g.drawLine(lowWhisker, top + (bottom - top) / 4, lowWhisker, bottom - (bottom - top) / 4);
    g.drawLine(highWhisker, top + (bottom - top) / 4, highWhisker, bottom - (bottom - top) / 4);
  }

  private void paintCumulative(Graphics2D g) {
    // Each row is used as [0] cumulative probability and [1] value.
    double[][] samples = data.getSamplePoints();
    minY = 0;
    maxY = 1;
    // maxY is already set, so the axes still get a 0 to 1 range.
    if (samples == null || samples.length == 0)
      return;
    g.setColor(Color.blue);
    // The step curve starts at zero on the first value. Each sample runs across at the previous
    // level, then up to its own. For (0.5, 2) and (1, 4) it rises at 2 to 0.5, runs to 4, then
    // rises to 1.
    int lastX = toScreenX(samples[0][1]);
    int lastY = toScreenY(0);
    for (int i = 0; i < samples.length; i++) {
      int x = toScreenX(samples[i][1]);
      int y = toScreenY(samples[i][0]);
      g.drawLine(lastX, lastY, x, lastY);
      g.drawLine(x, lastY, x, y);
      lastX = x;
      lastY = y;
    }
    if (selectedIndex >= 0 && selectedIndex < samples.length) {
      g.setColor(Color.red);
      int x = toScreenX(samples[selectedIndex][1]);
      int y = toScreenY(samples[selectedIndex][0]);
      g.fillOval(x - 4, y - 4, 8, 8);
    }
  }

  private void paintMarkers(Graphics2D g) {
    g.setColor(Color.red);
    double[] marks = {data.quartiles[0], data.median, data.quartiles[1]};
    for (int i = 0; i < marks.length; i++) {
      int x = toScreenX(marks[i]);
      // Each line spans the vertical range that the chart set.
      g.drawLine(x, toScreenY(minY), x, toScreenY(maxY));
    }
  }

  private void paintAxes(Graphics2D g) {
    g.setColor(Color.black);
    int x0 = toScreenX(minX);
    int y0 = toScreenY(minY);
    g.drawLine(x0, y0, toScreenX(maxX), y0);
    g.drawLine(x0, y0, x0, toScreenY(maxY));
    g.drawString(format(minX), x0, y0 + 15);
    String right = format(maxX);
    // The right-hand label is shifted left by its width so that it ends at the end of the axis.
    g.drawString(right, toScreenX(maxX) - g.getFontMetrics().stringWidth(right), y0 + 15);
    // The box plot's vertical scale carries no data, so it gets no top label.
    if (mode != 2)
      g.drawString(format(maxY), 2, toScreenY(maxY) + 5);
  }

  private static String format(double v) {
    // Whole numbers and magnitudes of 1000 or more print as rounded integers. Others get three
    // significant digits, so 0.12345 prints as 0.123.
    if (Math.abs(v) >= 1000 || v == Math.rint(v))
      return Long.toString(Math.round(v));
    return String.format("%.3g", v);
  }
}
