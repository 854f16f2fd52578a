/*
 * Builds a panel with chart-type radio buttons above a continuous chart (PlotPanel), a category
 * chart (ChartPanel) and a read-only text field for an average and a deviation. Clicking a button
 * deselects its two siblings and passes a mode number from 1 to 3 to the chart of its group, which
 * is then redrawn. The category buttons and their chart are created and added to the layout, but
 * they are hidden because hideCategoryOptions starts as true. Callers fill the text field through
 * setStatsText.
 */
package app.stats;

import stats.qualitative.QualitativeStatistics;
import contour.PlotPanel;
import app.ui2.MathUtil;
import app.ui2.PointDataStatistics;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ChartOptionsPanel extends JPanel implements ActionListener {

  /**
   * Read only in the constructor. While it is true, the Frequency, Percent and Cake chart buttons
   * and the category chart are made invisible after they have been added.
   */
  private boolean hideCategoryOptions = true;

  private JRadioButton histogramButton;

  private JRadioButton boxplotButton;

  private JRadioButton cumulativeButton;

  private JRadioButton frequencyButton;

  private JRadioButton percentButton;

  private JRadioButton cakeButton;

  private PlotPanel continuousChart = null;

  private ChartPanel categoryChart = null;

  private PointDataStatistics dataSource = null;

  private QualitativeStatistics categoryData = null;

  /**
   * Holds the text "avg,sigma" written by setStatsText. It is fourteen columns wide and the user
   * cannot edit it.
   */
  private JTextField statsField = new JTextField(14);


  public ChartOptionsPanel() {
    GridBagLayout globalLayout = new GridBagLayout();
    GridBagConstraints globalConstraints = new GridBagConstraints();
    globalConstraints.anchor = GridBagConstraints.WEST;
    globalConstraints.insets = app.MainApp.borderInsets;
    globalConstraints.gridwidth = GridBagConstraints.REMAINDER;
    setLayout(globalLayout);

    // All six radio buttons go into this inner panel, three per row, so both groups sit together
    // in the top cell of the outer layout above the charts.
    JPanel optionsPanel = new JPanel();
    GridBagLayout optionsLayout = new GridBagLayout();
    GridBagConstraints optionsConstraints = new GridBagConstraints();
    optionsConstraints.anchor = GridBagConstraints.WEST;
    optionsConstraints.insets = app.MainApp.borderInsets;
    optionsConstraints.gridwidth = GridBagConstraints.REMAINDER;
    optionsPanel.setLayout(optionsLayout);
    add(optionsPanel, globalConstraints);

    histogramButton = new JRadioButton("Histogram");
    histogramButton.setSelected(true);
    histogramButton.addActionListener(this);
    // The first two buttons of a row take one cell each and the third uses REMAINDER, which ends
    // the row. The category buttons below repeat the same pattern on a second row.
    optionsConstraints.gridwidth = 1;
    optionsPanel.add(histogramButton, optionsConstraints);
    boxplotButton = new JRadioButton("Boxplot");
    boxplotButton.setSelected(false);
    boxplotButton.addActionListener(this);
    optionsConstraints.gridwidth = 1;
    optionsPanel.add(boxplotButton, optionsConstraints);
    cumulativeButton = new JRadioButton("Cumulative curve");
    cumulativeButton.setSelected(false);
    cumulativeButton.addActionListener(this);
    optionsConstraints.gridwidth = GridBagConstraints.REMAINDER;
    optionsPanel.add(cumulativeButton, optionsConstraints);

    continuousChart = new PlotPanel();
    optionsConstraints.gridwidth = GridBagConstraints.REMAINDER;
    add(continuousChart, globalConstraints);

    frequencyButton = new JRadioButton("Frequency");
    frequencyButton.setSelected(true);
    frequencyButton.addActionListener(this);
    optionsConstraints.gridwidth = 1;
    optionsPanel.add(frequencyButton, optionsConstraints);
    percentButton = new JRadioButton("Percent");
    percentButton.setSelected(false);
    percentButton.addActionListener(this);
    optionsConstraints.gridwidth = 1;
    optionsPanel.add(percentButton, optionsConstraints);
    cakeButton = new JRadioButton("Cake chart");
    cakeButton.setSelected(false);
    cakeButton.addActionListener(this);
    optionsConstraints.gridwidth = GridBagConstraints.REMAINDER;
    optionsPanel.add(cakeButton, optionsConstraints);
    // The category chart is built and added even when the flag below hides it, so its place in the
    // layout already exists.
    categoryChart = new ChartPanel();
    optionsConstraints.gridwidth = GridBagConstraints.REMAINDER;
    add(categoryChart, globalConstraints);
    if (hideCategoryOptions) {
      frequencyButton.setVisible(false);
      percentButton.setVisible(false);
      cakeButton.setVisible(false);
      categoryChart.setVisible(false);
    }
    statsField.setEditable(false);
    statsField.setEnabled(true);
    statsField.setAutoscrolls(true);
    statsField.setMinimumSize(app.MainApp.mediumButtonSize);
    // Blank placeholder around a comma, the same shape as the "avg,sigma" text that setStatsText
    // writes later.
    statsField.setText("                 ,                 ");
    globalConstraints.gridwidth = GridBagConstraints.REMAINDER;
    add(statsField, globalConstraints);
  }


  /**
   * Method for events on JRadioButtons
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // The buttons are not put in a ButtonGroup, so each branch clears the other two buttons of its
    // group itself. Histogram, Boxplot and Cumulative curve send PlotPanel modes 1, 2 and 3.
    if (e.getSource() == histogramButton) {
      histogramButton.setSelected(true);
      boxplotButton.setSelected(false);
      cumulativeButton.setSelected(false);
      continuousChart.setMode(1);
      continuousChart.repaint();
    }
    if (e.getSource() == boxplotButton) {
      histogramButton.setSelected(false);
      boxplotButton.setSelected(true);
      cumulativeButton.setSelected(false);
      continuousChart.setMode(2);
      continuousChart.repaint();
    }
    if (e.getSource() == cumulativeButton) {
      histogramButton.setSelected(false);
      boxplotButton.setSelected(false);
      cumulativeButton.setSelected(true);
      continuousChart.setMode(3);
      continuousChart.repaint();
    }
    // Frequency, Percent and Cake chart send ChartPanel modes 1, 2 and 3. The chart is updated
    // through refresh instead of repaint.
    if (e.getSource() == frequencyButton) {
      frequencyButton.setSelected(true);
      percentButton.setSelected(false);
      cakeButton.setSelected(false);
      categoryChart.setMode(1);
      categoryChart.refresh();
    }
    if (e.getSource() == percentButton) {
      frequencyButton.setSelected(false);
      percentButton.setSelected(true);
      cakeButton.setSelected(false);
      categoryChart.setMode(2);
      categoryChart.refresh();
    }
    if (e.getSource() == cakeButton) {
      frequencyButton.setSelected(false);
      percentButton.setSelected(false);
      cakeButton.setSelected(true);
      categoryChart.setMode(3);
      categoryChart.refresh();
    }
  }


  /**
   * Writes "avg,sigma" into the text field. Each value goes through MathUtil.round with 3 digits
   * when it is below 1 and 2 digits otherwise. For example, avg 0.5 takes the 3-digit branch and
   * sigma 4.2 the 2-digit branch. Negative values are also below 1, so they always get 3 digits.
   */
  public void setStatsText(double avg, double sigma) {
    double shortAvg;
    if (avg < 1) {
      shortAvg = MathUtil.round(avg, 3);
    }
    else {
      shortAvg = MathUtil.round(avg, 2);
    }
    double shortSigma;
    if (sigma < 1) {
      shortSigma = MathUtil.round(sigma, 3);
    }
    else {
      shortSigma = MathUtil.round(sigma, 2);
    }
    // Double.toString switches to exponent notation for magnitudes below 0.001 or from 10^7
    // upward, so such values show as, for example, 1.0E7.
    statsField.setText(Double.toString(shortAvg) + "," + Double.toString(shortSigma));
  }
}
