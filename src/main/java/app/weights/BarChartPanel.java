/*
 * Draws the values as a vertical stack of bars from the lower-left corner, each bar's height and
 * width proportional to its value and its color set by its share of the largest value. Callers set
 * the values and a parallel label list, then call refresh, which pairs each bar position with a
 * label before painting. Painting reads that pairing by index. Two optional highlight labels split
 * the bars into emphasized and muted styles. Values summing to 1 fill about 90% of the height.
 */
package app.weights;

import app.MainApp;
import app.ui2.ArrayUtils;
import app.ui2.ColorRamp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BarChartPanel extends JPanel {

  private static String valuePattern = "########.##";
  private static DecimalFormat formatter = new DecimalFormat(valuePattern);
  private double[] values;
  private List labels = new ArrayList();
  /**
   * Bar index to label, rebuilt by mapLabels and read by index in paintComponent, so it must be
   * remapped after values or labels change.
   */
  private HashMap labelMap = new HashMap();
  private double scaleX = 1.0;
  private double scaleY = 1.0;
  private int originX = 0;
  private int originY = 0;
  private int endX = 1;
  private int endY = 1;
  /**
   * Empty strings in both mean no highlighting; otherwise bars whose label equals either value are
   * emphasized.
   */
  private String highlightFirst = "";
  private String highlightSecond = "";
  private boolean sorted = false;

  public BarChartPanel() {
    super();
    DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    decimalFormatSymbols.setDecimalSeparator('.');
    decimalFormatSymbols.setGroupingSeparator(',');
    // The formatter is static, so each new panel replaces it for every panel; it prints three
    // decimals with '.' as separator, e.g. 0.25 as 0.250.
    formatter = new DecimalFormat("########0.000", decimalFormatSymbols);
    setSize(new Dimension(MainApp.fontSize * 28, MainApp.fontSize * 18));
    setMinimumSize(new Dimension(MainApp.fontSize * 28, MainApp.fontSize * 18));
    setPreferredSize(new Dimension(MainApp.fontSize * 28, MainApp.fontSize * 18));
    setBackground(Color.WHITE);
    setVisible(true);
    // Runs on the event thread after the constructor returns, so the first layout and paint see
    // the finished panel.
    SwingUtilities.invokeLater(new RepaintTask(this));
  }

  /** Draws the values as stacked bars with their labels */
  @Override
  public void paintComponent(Graphics g) {

    // getGraphics returns null while the panel is not displayable, and refresh passes that result
    // straight in.
    if (g == null) {
      return;
    }

    super.paintComponent(g);
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(Color.BLACK);
    g.drawRoundRect(0, 0, getWidth(), getHeight(), 2, 2);

    if (values == null) {
      return;
    }

    // Ninety percent of the panel size, using integer division: a height of 200 gives 200 - 20 =
    // 180 pixels per unit of value.
    scaleY = (getHeight() - (getHeight() / 10)) / (1);
    scaleX = ((getWidth() - (getWidth() / 10))) / (1);
    g.setColor(Color.white);
    g.fillRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 5, 5);
    g.setColor(Color.gray);
    g.drawRoundRect(1, 1, getWidth() - 2, getHeight() - 2, 5, 5);
    g.setColor(Color.BLACK);
    //draw x,y axis                         
    originX = 5;
    originY = getHeight() - 5;
    endX = 5 + (int) (1 * scaleX);
    endY = getHeight() - 5 - (int) (1 * scaleY);
    g.drawLine(originX, originY, endX, originY);
    g.drawLine(originX, originY, originX, endY);

    // find the max value
    double max_value = -1e33;
    for (int i = 0; i < values.length; i++) {
      if (values[i] > max_value) {
        max_value = values[i];
      }
    }

    ColorRamp colorRamp = new ColorRamp(Color.blue, Color.yellow, Color.red, 100, 0.0d);
    ColorRamp highlightColorRamp = new ColorRamp(Color.blue, Color.yellow, Color.red, 100, 0.5d);

    double cumulative = 0d;
    int color_index;

    for (int i = 0; i < values.length; i++) {

      // Value as a rounded percent of the maximum: with max 0.5, a value of 0.25 gives index 50.
      color_index = (int) Math.abs(ArrayUtils.round(values[i] / (max_value * 0.01), 0));

      // Bars matching a highlight, or all bars when none is set, use the first ramp; the rest use
      // the second.
      if ((labelMap.get(i).equals(highlightFirst))
              || (labelMap.get(i).equals(highlightSecond))) {
        // this value belongs to one of the 2 highlighted comparison
        g.setColor(colorRamp.colorAt(color_index));
      } else if (highlightFirst.equals("") && highlightSecond.equals("")) {
        // no highlight was set. Default rendering.
        g.setColor(colorRamp.colorAt(color_index));
      } else {
        // this value does not belong to the highlited comparisons (blanck rendering)
        g.setColor(highlightColorRamp.colorAt(color_index));
      }

      if (values[i] < 0.1) {
        g.setFont(new Font("default", Font.PLAIN, MainApp.fontSize));
      } else {
        g.setFont(new Font("default", Font.PLAIN, MainApp.fontSize - 1));
      }

      // Each bar's top sits at the running sum, so with scaleY 180 a value of 0.25 after another
      // 0.25 spans originY-90 to originY-45.
      cumulative += values[i];

      g.fillRoundRect(originX,
              originY - (int) (cumulative * scaleY),
              (int) (values[i] * scaleX),
              (int) (values[i] * scaleY),
              5, 5);

      // Emphasized or default bars get a 3-pixel black outline, muted bars a 1-pixel gray one.
      if ((labelMap.get(i).equals(highlightFirst))
              || (labelMap.get(i).equals(highlightSecond))) {
        // this value belongs to one of the 2 highlighted comparison
        g.setColor(Color.black);
        ((Graphics2D) g).setStroke(new BasicStroke(3));
      } else if (highlightFirst.equals("") && highlightSecond.equals("")) {
        // no highlight was set. Default rendering.
        g.setColor(Color.black);
        ((Graphics2D) g).setStroke(new BasicStroke(3));
      } else {
        // this value does not belong to the highlited comparisons (blanck rendering)
        g.setColor(Color.gray);
        ((Graphics2D) g).setStroke(new BasicStroke(1));
      }

      g.drawRoundRect(originX,
              originY - (int) (cumulative * scaleY),
              (int) (values[i] * scaleX),
              (int) (values[i] * scaleY),
              5, 5);

      // Text sits at the bar top plus half its height plus 5, centering it vertically in the bar.
      g.drawString((String) labelMap.get(i) + ": " + formatter.format(values[i]), originX + (int) (0.01 * scaleX) + 10,
              originY - +(int) (cumulative * scaleY) + (int) (values[i] / 2 * scaleY + 5));

    }

  }

  /**
   * Keeps the caller's array, so a sort in mapLabels reorders that same array; null makes painting
   * stop after the frame.
   */
  public void setValues(double[] values) {
    if (values == null) {
      this.values = null;
      return;
    }
    this.values = null;
    this.values = values;
  }

  public void setLabels(List labels) {
    this.labels = labels;
  }

  /**
   * For each position it takes the first original index whose value is within 0.000001 and whose
   * label is unused, so equal values get distinct labels in original order.
   */
  private void mapLabels() {
    if (values == null) {
      return;
    }
    labelMap = new HashMap();
    double[] originalValues = new double[values.length];
    for (int i = 0; i < values.length; i++) {
      originalValues[i] = values[i];
    }
    if (sorted) {
      Arrays.sort(values);
    }
    for (int i = 0; i < values.length; i++) {
      for (int j = 0; j < originalValues.length; j++) {
        if (Math.abs(originalValues[j] - values[i]) < 0.000001) {
          String test = (String) labels.get(j);
          if (!labelMap.containsValue(test)) {
            labelMap.put(i, test);
            break;
          }
        }
      }
    }
  }

  /**
   * Labels are mapped first because painting looks them up by index.
   */
  public void refresh() {
    mapLabels();
    paintComponent(getGraphics());
  }

  /**
   * Applies on the next paint; two empty strings restore default coloring.
   */
  public void setHighlights(String label1, String label2) {
    highlightFirst = label1;
    highlightSecond = label2;
  }

}
