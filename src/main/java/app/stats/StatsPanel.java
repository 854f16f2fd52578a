/*
 * Side panel that shows min/max pairs for X, Y, Z, XY point distance and value, plus a volume or
 * area figure, a variables list, a preselection check box and a button that opens a full
 * statistics dialog. setMode first calls reset, which clears every text, the title, the data
 * sources and the list, and only then chooses which rows are visible. Callers therefore fill the
 * fields after setMode. Range setters format numbers with a shared formatter, while the ...All
 * setters only set tool tips. The check box, title, flags and data sources are package-private so
 * that PreselectListener and StatsButtonListener can read them.
 */
package app.stats;

import stats.qualitative.QualitativeStatistics;
import app.MainApp;
import app.ui2.PointDataStatistics;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class StatsPanel extends JPanel {

  // mode 0 and 6 = point stats (6 with volume), 2 = none, 3 = area stats,
  // 4 and 5 = z range only
  private boolean fullMode = true; // show value fields instead of the variables list

  /**
   * Only the values 0, 2, 3, 4, 5 and 6 change the layout. Any other value falls to the default
   * branch and keeps the current visibility, although reset still clears everything.
   */
  private int mode = 0;

  /**
   * Used only for the static initializer. The constructor replaces the formatter before any field
   * is formatted.
   */
  private static String numberPattern = "########.##";

  /**
   * Static, so all StatsPanel instances share it, and each constructor replaces it with the same
   * three-decimal, '.'-separated form.
   */
  private static DecimalFormat formatter = new DecimalFormat(numberPattern);

  /**
   * Appended to the dialog title by StatsButtonListener. reset and setMode clear it.
   */
  String title = "";

  JCheckBox preselectBox = null;

  /**
   * The state the check box is held at. PreselectListener sets the box back to this value after
   * each click, so a user click cannot change it.
   */
  boolean preselected = false;

  private JTextField xMinField = new JTextField(10);

  private JTextField xMaxField = new JTextField(10);

  private JTextField yMinField = new JTextField(10);

  private JTextField yMaxField = new JTextField(10);

  private JTextField zMinField = new JTextField(10);

  private JTextField zMaxField = new JTextField(10);

  private JTextField valueMinField = new JTextField(10);

  private JTextField valueMaxField = new JTextField(10);

  private JTextField xyMinField = new JTextField(10);

  private JTextField xyMaxField = new JTextField(10);

  /**
   * In mode 3 its label reads "Area" instead of "Volume", but the same setVolume call fills it.
   */
  private JTextField volumeField = new JTextField(10);

  private JButton statButton;

  /**
   * setDataSource and setCategoryData each clear the other field, so at most one of the two is
   * non-null through those setters. StatsButtonListener reads them to choose which dialog to open.
   */
  PointDataStatistics dataSource = null;

  QualitativeStatistics categoryData = null;

  private JLabel valueLabel;

  private JLabel variablesLabel;

  private JLabel volumeLabel;

  private JLabel xyDistanceLabel;

  private JLabel zLabel;

  private JList variableList = new JList();

  private JScrollPane variableScroll;

  /**
   * The ...All values are stored only to appear in tool tips. Each stays NaN until its setter
   * runs, and reset does not clear them.
   */
  private double xMinAll = Double.NaN;

  private double xMaxAll = Double.NaN;

  private double yMinAll = Double.NaN;

  private double yMaxAll = Double.NaN;

  private double zMinAll = Double.NaN;

  private double zMaxAll = Double.NaN;

  private double valueMinAll = Double.NaN;

  private double valueMaxAll = Double.NaN;

  private double xyMinAll = Double.NaN;

  private double xyMaxAll = Double.NaN;

  private double volumeAll = Double.NaN;

  /**
   * setPreselected clears this flag while it updates the box, and PreselectListener ignores events
   * while it is false.
   */
  boolean listening = true;


  public StatsPanel() {
    // The explicit '.' decimal separator makes output independent of the default locale. For
    // example, 1234.5678 formats as 1234.568 and 2.0 as 2. The pattern has no grouping positions,
    // so ',' never appears in the output.
    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
    dfs.setDecimalSeparator('.');
    dfs.setGroupingSeparator(',');
    formatter = new DecimalFormat("#########.###", dfs);
    setBackground(Color.white);
    GridBagLayout commandBar1Layout = new GridBagLayout();
    GridBagConstraints commandBar1Constraints = new GridBagConstraints();
    setLayout(commandBar1Layout);
    commandBar1Constraints.anchor = GridBagConstraints.WEST;
    commandBar1Constraints.insets = MainApp.borderInsets;
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    preselectBox = new JCheckBox(
        MainApp.localize("ist bereits vorselektiert"));
    preselectBox.setForeground(Color.black);
    preselectBox.setBackground(Color.white);
    preselectBox.setSelected(false);
    preselectBox.setFont(new Font(getFont().getFontName(), Font.BOLD,
        (int) getFont().getSize()));
    // PreselectListener undoes user clicks, so the box only displays the preset value.
    preselectBox.addActionListener(createPreselectListener());
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(preselectBox, commandBar1Constraints);

    JLabel xLabel = new JLabel("X (min/max)");
    xLabel.setForeground(Color.black);
    // Each row is a label and a min field of one cell each, followed by a max field with REMAINDER
    // that ends the row.
    commandBar1Constraints.gridwidth = 1;
    add(xLabel, commandBar1Constraints);
    xMinField.setText("");
    xMinField.setMinimumSize(MainApp.mediumButtonSize);
    xMinField.setAutoscrolls(true);
    xMinField.setEditable(false);
    commandBar1Constraints.gridwidth = 1;
    add(xMinField, commandBar1Constraints);
    xMaxField.setText("");
    xMaxField.setMinimumSize(MainApp.mediumButtonSize);
    xMaxField.setAutoscrolls(true);
    xMaxField.setEditable(false);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(xMaxField, commandBar1Constraints);

    JLabel yLabel = new JLabel("Y (min/max)");
    yLabel.setForeground(Color.black);
    commandBar1Constraints.gridwidth = 1;
    add(yLabel, commandBar1Constraints);
    yMinField.setText("");
    yMinField.setMinimumSize(MainApp.mediumButtonSize);
    yMinField.setAutoscrolls(true);
    yMinField.setEditable(false);
    commandBar1Constraints.gridwidth = 1;
    add(yMinField, commandBar1Constraints);
    yMaxField.setText("");
    yMaxField.setMinimumSize(MainApp.mediumButtonSize);
    yMaxField.setAutoscrolls(true);
    yMaxField.setEditable(false);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(yMaxField, commandBar1Constraints);

    zLabel = new JLabel("Z (min/max)");
    zLabel.setForeground(Color.black);
    commandBar1Constraints.gridwidth = 1;
    add(zLabel, commandBar1Constraints);
    zMinField.setText("");
    zMinField.setMinimumSize(MainApp.mediumButtonSize);
    zMinField.setAutoscrolls(true);
    zMinField.setEditable(false);
    commandBar1Constraints.gridwidth = 1;
    add(zMinField, commandBar1Constraints);
    zMaxField.setText("");
    zMaxField.setMinimumSize(MainApp.mediumButtonSize);
    zMaxField.setAutoscrolls(true);
    zMaxField.setEditable(false);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(zMaxField, commandBar1Constraints);

    xyDistanceLabel = new JLabel("XY-Point Distance (min/max)");
    xyDistanceLabel.setForeground(Color.black);
    commandBar1Constraints.gridwidth = 1;
    add(xyDistanceLabel, commandBar1Constraints);
    xyMinField.setText("");
    xyMinField.setMinimumSize(MainApp.mediumButtonSize);
    xyMinField.setAutoscrolls(true);
    xyMinField.setEditable(false);
    commandBar1Constraints.gridwidth = 1;
    add(xyMinField, commandBar1Constraints);
    xyMaxField.setText("");
    xyMaxField.setMinimumSize(MainApp.mediumButtonSize);
    xyMaxField.setAutoscrolls(true);
    xyMaxField.setEditable(false);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(xyMaxField, commandBar1Constraints);

    valueLabel = new JLabel("Value (min/max)");
    valueLabel.setForeground(Color.black);
    commandBar1Constraints.gridwidth = 1;
    add(valueLabel, commandBar1Constraints);
    valueMinField.setText("");
    valueMinField.setMinimumSize(MainApp.mediumButtonSize);
    valueMinField.setAutoscrolls(true);
    valueMinField.setEditable(false);
    commandBar1Constraints.gridwidth = 1;
    add(valueMinField, commandBar1Constraints);
    valueMaxField.setText("");
    valueMaxField.setMinimumSize(MainApp.mediumButtonSize);
    valueMaxField.setAutoscrolls(true);
    valueMaxField.setEditable(false);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(valueMaxField, commandBar1Constraints);

    // The volume row has a single field, which takes REMAINDER directly after the label.
    volumeLabel = new JLabel("Volume");
    volumeLabel.setForeground(Color.black);
    commandBar1Constraints.gridwidth = 1;
    add(volumeLabel, commandBar1Constraints);
    volumeField.setText("");
    volumeField.setMinimumSize(MainApp.mediumButtonSize);
    volumeField.setAutoscrolls(true);
    volumeField.setEditable(false);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(volumeField, commandBar1Constraints);

    variablesLabel = new JLabel("Variables");
    variablesLabel.setForeground(Color.black);
    commandBar1Constraints.gridwidth = 1;
    add(variablesLabel, commandBar1Constraints);
    // Replaces the list made in the field initializer. The list is disabled, so its entries are
    // shown but cannot be selected.
    variableList = new JList();
    variableList.setEnabled(false);
    variableScroll = new JScrollPane(variableList,
        ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Width is 13 times the font size and height 10 times. With a font size of 12, the list area
    // is 156x120 pixels.
    variableScroll.setMinimumSize(new Dimension(10 * MainApp.fontSize + 3 * MainApp.fontSize,
        10 * MainApp.fontSize));
    variableScroll.setPreferredSize(new Dimension(10 * MainApp.fontSize + 3 * MainApp.fontSize,
        10 * MainApp.fontSize));
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(variableScroll, commandBar1Constraints);

    statButton = new JButton(MainApp.localize("Statistik"));
    statButton.setToolTipText(MainApp
        .localize("Zeigt die Statistik in einem separaten Fenster"));
    statButton.setHorizontalTextPosition(SwingConstants.CENTER);
    statButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    statButton.addActionListener(createStatsListener());
    statButton.setVisible(true);
    statButton.setBackground(Color.white);
    commandBar1Constraints.gridwidth = GridBagConstraints.REMAINDER;
    add(statButton, commandBar1Constraints);
  }


  /**
   * reset runs before the switch, so every mode change discards shown values, the title, the
   * preselect state and both data sources. In modes 0 and 6, fullMode chooses between the value
   * layout and the variables layout.
   */
  public void setMode(int mode, boolean fullMode) {
    this.mode = mode;
    this.fullMode = fullMode;
    reset();
    switch (this.mode) {
      case 0: {
        if (fullMode) {
          showValueLayout();
        }
        else {
          showVariablesLayout();
        }
        break;
      }
      // Mode 6 differs from 0 only inside the layout methods, where the volume row replaces the XY
      // distance row.
      case 6: {
        if (fullMode) {
          showValueLayout();
        }
        else {
          showVariablesLayout();
        }
        break;
      }
      case 3: {
        showAreaLayout();
        break;
      }
      // Modes 4 and 5 call different methods, but both methods set the same visibility on every
      // row.
      case 4: {
        showZLayout();
        break;
      }
      case 5: {
        showSimpleLayout();
        break;
      }
      // Hides every row except X and Y, hides the statistics button, and leaves the preselect box
      // visible.
      case 2: {
        hideAll();
        break;
      }
      default: {
        break;
      }
    }
    repaint();
  }


  private void showValueLayout() {
    // show value fields, hide variables
    zLabel.setVisible(true);
    zMinField.setVisible(true);
    zMaxField.setVisible(true);
    statButton.setVisible(true);
    valueLabel.setVisible(true);
    valueMinField.setVisible(true);
    valueMaxField.setVisible(true);
    // Mode 6 swaps the XY distance row for the volume row. The label is set back to "Volume"
    // because showAreaLayout renames it to "Area".
    if (mode != 6) {
      // hide volume field
      xyDistanceLabel.setVisible(true);
      xyMinField.setVisible(true);
      xyMaxField.setVisible(true);
      volumeLabel.setVisible(false);
      volumeField.setVisible(false);
    }
    else {
      // hide xyDistance fields
      volumeLabel.setText("Volume");
      volumeLabel.setVisible(true);
      volumeField.setVisible(true);
      xyDistanceLabel.setVisible(false);
      xyMinField.setVisible(false);
      xyMaxField.setVisible(false);
    }
    variablesLabel.setVisible(false);
    variableScroll.setVisible(false);
  }


  private void showVariablesLayout() {
    zLabel.setVisible(true);
    zMinField.setVisible(true);
    zMaxField.setVisible(true);
    statButton.setVisible(true);
    // Same as showValueLayout except that the value row is hidden and the variables list is shown.
    valueLabel.setVisible(false);
    valueMinField.setVisible(false);
    valueMaxField.setVisible(false);
    if (mode != 6) {
      xyDistanceLabel.setVisible(true);
      xyMinField.setVisible(true);
      xyMaxField.setVisible(true);
      volumeLabel.setVisible(false);
      volumeField.setVisible(false);
    }
    else {
      volumeLabel.setText("Volume");
      volumeLabel.setVisible(true);
      volumeField.setVisible(true);
      xyDistanceLabel.setVisible(false);
      xyMinField.setVisible(false);
      xyMaxField.setVisible(false);
    }
    variablesLabel.setVisible(true);
    variableScroll.setVisible(true);
  }


  /**
   * The X and Y rows and the preselect box are not touched here, so they stay visible in mode 2.
   */
  private void hideAll() {
    zLabel.setVisible(false);
    zMinField.setVisible(false);
    zMaxField.setVisible(false);
    statButton.setVisible(false);
    valueLabel.setVisible(false);
    valueMinField.setVisible(false);
    valueMaxField.setVisible(false);
    volumeLabel.setVisible(false);
    volumeField.setVisible(false);
    xyDistanceLabel.setVisible(false);
    xyMinField.setVisible(false);
    xyMaxField.setVisible(false);
    variablesLabel.setVisible(false);
    variableScroll.setVisible(false);
  }


  /**
   * Reuses the volume row under the label "Area" next to the value range, and hides Z, XY distance
   * and the variables list.
   */
  private void showAreaLayout() {
    // hide Z axis stats and variables
    zLabel.setVisible(false);
    zMinField.setVisible(false);
    zMaxField.setVisible(false);
    statButton.setVisible(true);
    valueLabel.setVisible(true);
    valueMinField.setVisible(true);
    valueMaxField.setVisible(true);
    volumeLabel.setText("Area");
    volumeLabel.setVisible(true);
    volumeField.setVisible(true);
    variablesLabel.setVisible(false);
    variableScroll.setVisible(false);
    xyDistanceLabel.setVisible(false);
    xyMinField.setVisible(false);
    xyMaxField.setVisible(false);
  }


  /**
   * showSimpleLayout below sets exactly the same visibility as this method.
   */
  private void showZLayout() {
    // Z range only
    zLabel.setVisible(true);
    zMinField.setVisible(true);
    zMaxField.setVisible(true);
    statButton.setVisible(true);
    valueLabel.setVisible(false);
    valueMinField.setVisible(false);
    valueMaxField.setVisible(false);
    volumeLabel.setVisible(false);
    volumeField.setVisible(false);
    variablesLabel.setVisible(false);
    variableScroll.setVisible(false);
    xyDistanceLabel.setVisible(false);
    xyMinField.setVisible(false);
    xyMaxField.setVisible(false);
  }


  private void showSimpleLayout() {
    // Z range only
    zLabel.setVisible(true);
    zMinField.setVisible(true);
    zMaxField.setVisible(true);
    statButton.setVisible(true);
    valueLabel.setVisible(false);
    valueMinField.setVisible(false);
    valueMaxField.setVisible(false);
    volumeLabel.setVisible(false);
    volumeField.setVisible(false);
    variablesLabel.setVisible(false);
    variableScroll.setVisible(false);
    xyDistanceLabel.setVisible(false);
    xyMinField.setVisible(false);
    xyMaxField.setVisible(false);
  }


  public void setTitle(String title) {
    this.title = title;
  }


  /**
   * The stored value is set before the box, so a PreselectListener event that arrives afterwards
   * restores the new state rather than the old one.
   */
  public void setPreselected(boolean preselected) {
    listening = false;
    this.preselected = preselected;
    this.preselectBox.setSelected(preselected);
    listening = true;
  }


  public void setXRange(double min, double max) {
    xMinField.setText(formatter.format(min));
    xMaxField.setText(formatter.format(max));
  }


  public void setYRange(double min, double max) {
    yMinField.setText(formatter.format(min));
    yMaxField.setText(formatter.format(max));
  }


  public void setZRange(double min, double max) {
    zMinField.setText(formatter.format(min));
    zMaxField.setText(formatter.format(max));
  }


  public void setValueRange(double min, double max) {
    valueMinField.setText(formatter.format(min));
    valueMaxField.setText(formatter.format(max));
  }


  /**
   * revalidate lets the scroll pane recompute its size and scroll bars for the new list content.
   */
  public void setVariables(Vector variables) {
    variableList.setListData(variables);
    variableScroll.revalidate();
  }


  /**
   * The same field serves for volume and area. The label shown next to it depends on the current
   * layout.
   */
  public void setVolume(double volume) {
    volumeField.setText(formatter.format(volume));
  }


  /**
   * Clears categoryData, so StatsButtonListener opens the point-data dialog.
   */
  public void setDataSource(PointDataStatistics stats) {
    this.dataSource = stats;
    this.categoryData = null;
  }


  /**
   * Clears dataSource, so StatsButtonListener opens the category dialog.
   */
  public void setCategoryData(QualitativeStatistics stats) {
    this.categoryData = stats;
    this.dataSource = null;
  }


  private ActionListener createStatsListener() {
    return new StatsButtonListener(this);
  }


  private ActionListener createPreselectListener() {
    return new PreselectListener(this);
  }


  /**
   * Only the tool tips change, for example "xmin for all: 0" for xMin 0.0. The field texts keep
   * what setXRange and setYRange wrote.
   */
  public void setXYRangeAll(double xMin, double xMax, double yMin, double yMax) {
    xMinAll = xMin;
    xMinField.setToolTipText("xmin for all: "
        + formatter.format(xMinAll));
    xMaxAll = xMax;
    xMaxField.setToolTipText("xmax for all: "
        + formatter.format(xMaxAll));
    yMinAll = yMin;
    yMinField.setToolTipText("ymin for all: "
        + formatter.format(yMinAll));
    yMaxAll = yMax;
    yMaxField.setToolTipText("ymax for all: "
        + formatter.format(yMaxAll));
  }


  public void setZRangeAll(double zMin, double zMax) {
    zMinAll = zMin;
    zMinField.setToolTipText("zmin for all: "
        + formatter.format(zMinAll));
    zMaxAll = zMax;
    zMaxField.setToolTipText("zmax for all: "
        + formatter.format(zMaxAll));
  }


  public void setValueRangeAll(double valueMin, double valueMax) {
    valueMinAll = valueMin;
    valueMinField.setToolTipText("value min for all: "
        + formatter.format(valueMinAll));
    valueMaxAll = valueMax;
    valueMaxField.setToolTipText("value max for all: "
        + formatter.format(valueMaxAll));
  }


  /**
   * Changes only the tool tip. The field text comes from setVolume.
   */
  public void setVolumeAll(double volume) {
    volumeAll = volume;
    volumeField.setToolTipText("total volume for all: "
        + formatter.format(volumeAll));
  }


  /**
   * Leaves the mode, the ...All values and their tool tips unchanged. Only texts, title, preselect
   * state, data sources and list entries are cleared.
   */
  public void reset() {
    preselected = false;
    preselectBox.setSelected(false);
    title = "";
    xMinField.setText("");
    xMaxField.setText("");
    yMinField.setText("");
    yMaxField.setText("");
    zMinField.setText("");
    zMaxField.setText("");
    valueMinField.setText("");
    valueMaxField.setText("");
    volumeField.setText("");
    xyMinField.setText("");
    xyMaxField.setText("");
    dataSource = null;
    categoryData = null;
    // Passes an empty Vector rather than null, so the list shows no rows.
    variableList.setListData(new Vector());
  }

}
