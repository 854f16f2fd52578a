package app.ui4;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import app.MainApp;
import app.GeoFactorLayout;
import app.dialog.ListSelectionDialog;
import app.math.Point3d;
import app.ui2.ColorIcon;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;
import app.ui2.MathUtil;
import app.ui2.MetadataEditor;
import app.ui2.PointDataStatistics;
import app.ui2.SymbolEntry;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.PiecewiseCurve;
import contour.PlotPanel;
import contour.SurfaceImage;
import profile.GridView;

public class GeofactorPanel
  extends JPanel
{
  /**
   * loadSettings sets this to "Confirmed" on every call.
   */
  private String status = "Canceld"; 
  /**
   * The geofactor being edited; it supplies the settings, the grid URL, the secondary grid, the
   * legend statistics and the profile legend.
   */
  GridView geofactor = null;
  /**
   * Layout object read and written by the panel; loadSettings and refreshFromSettings may replace
   * it.
   */
  GeoFactorLayout settings = null;
  /**
   * Replaced in the constructor by a new PlotPanel that receives this panel through setPanel;
   * loadSettings and refreshFromSettings feed it PointDataStatistics, and the mode methods switch
   * its chart mode, markers and alternate display.
   */
  PlotPanel graph = new PlotPanel();
  /**
   * Target curve under edit, or null when no target function is active. loadSettings,
   * loadTargetFunction and apply leave this field and settings.objectiveFunction on one object;
   * refreshFromSettings builds a separate one.
   */
  PiecewiseCurve scoreFunction = null;
  /**
   * Grid last built by apply for the chosen mode; it feeds setRange and the SurfaceImage.
   */
  private ElevationGrid raster = null;
  /**
   * Image apply builds from raster and hands to the geofactor through setGridResult; set to null
   * before each rebuild.
   */
  private SurfaceImage surfaceImage;
  private JButton metadataButton;
  MetadataEditor metadataEditor = null;
  private JButton statisticsButton;
  /**
   * Chart type radios, mapped to settings.chartType 1, 2 and 3. They are not joined in a
   * ButtonGroup, so loadSettings, refreshFromSettings and setTargetMode switch the other two off
   * in code.
   */
  JRadioButton histogramRadio;
  JRadioButton boxplotRadio;
  JRadioButton cumulativeRadio;
  /**
   * Turning one of the first four modes on through its setter clears and disables the other three;
   * noStatisticsCheck is a sub-option that only setTargetMode(true) enables.
   */
  JCheckBox geoNormalizedCheck;
  JCheckBox ratedDataCheck;
  JCheckBox normalizeCheck;
  JCheckBox targetFunctionCheck;
  JCheckBox noStatisticsCheck;
  /**
   * Score range for rated data, enabled by setRatedMode(true). apply parses both before changing
   * anything and stores them as settings.maxValue and minValue.
   */
  JTextField minScoreField = new JTextField(5);
  JTextField maxScoreField = new JTextField(5);
  /**
   * Number of score levels; enabled only while the target mode is on.
   */
  JTextField levelCountField = new JTextField(5);
  /**
   * Lower and upper bounds of the score curve, shown with format; readMinMax parses them, and
   * apply treats either one being enabled as an open edit.
   */
  JTextField minValueField = new JTextField(5);
  JTextField maxValueField = new JTextField(5);
  JButton editButton;
  /**
   * Lists 1..levelCount; its selected index is a grid index of scoreFunction, so item k stands for
   * grid index k - 1.
   */
  JComboBox classIdCombo;
  /**
   * Disabled read-out, filled by refreshSelectedValue with the x values of the nodes on the
   * selected level.
   */
  private JTextField pointsField = new JTextField(9 * 2);
  /**
   * Shows the x of the node picked by selectPoint, formatted with format; emptied when the
   * selection index is -1.
   */
  JTextField selectedField = new JTextField(5);
  /**
   * Takes comma-separated values for the target curve; its action listener is built by
   * addPointsListener.
   */
  JTextField addPointsField = new JTextField(5 * 2);
  private JButton loadFromLegendButton;
  private JButton copyButton;
  private JButton suggestButton;
  private JButton clearButton;
  JButton backLastButton;
  JButton backInitialButton;
  private JButton applyButton;
  int mode = 0;
  /**
   * Level count of scoreFunction. Its default 2 matches the "2" in levelCountField and the two
   * items first put into classIdCombo.
   */
  int levelCount = 2;
  /**
   * Grid index of the level whose nodes refreshSelectedValue lists; resetLevels and
   * loadTargetFunction put it back to 0.
   */
  int selectedLevel = 0;
  /**
   * Index into scoreFunction.getNodes() of the selected node, or -1 for none; selectPoint,
   * addPoint and addPoints write it.
   */
  int selectedIndex = -1;
  /**
   * Written by setSelectedName and read by loadTargetFunction after its list dialog; null or empty
   * means nothing was chosen.
   */
  private String selectedGeofactorName = null;
  private JButton loadLegendButton;
  JCheckBox usePaletteCheck;
  private JLabel gradientLabel;
  JButton redColorButton;
  JButton yellowColorButton;
  JButton greenColorButton;
  /**
   * Default colours for the low, middle and high end of the gradient; they seed the current
   * colours in the constructor.
   */
  Color greenColor = new Color(0, 204, 0);
  Color yellowColor = new Color(255, 255, 0);
  Color redColor = new Color(255, 0, 0);
  /**
   * Colours apply copies into settings.minColor, midColor and maxColor. loadSettings sets them
   * from the layout, and the three colour buttons show them as icons.
   */
  Color currentRedColor;
  Color currentYellowColor;
  Color currentGreenColor;
  /**
   * Read-only display of the last point passed to showCoordinates, as "x,y".
   */
  private JTextField coordinatesField;
  /**
   * Mirrors settings.locked; apply writes it back.
   */
  private boolean locked = false;
  /**
   * Cleared while the panel itself changes controls that have listeners, such as the combo rebuild
   * in resetLevels and the restores in loadTargetFunction and refreshFromSettings.
   */
  boolean listening = true;
  /**
   * Static, so all instances share one format; each constructor call replaces it with a pattern
   * that keeps a leading zero and up to four decimals.
   */
  private static String FORMAT_PATTERN = "########.####";
  static DecimalFormat format = new DecimalFormat(FORMAT_PATTERN);
  /**
   * refreshSelectedValue does nothing while this is false; it starts true.
   */
  private boolean ready = true;
  /**
   * Owning dialog: its model lists the geofactors for loadTargetFunction, and it parents the
   * legend file dialog.
   */
  AppDialog window = null;
  
  
  /**
   * Builds the controls in two columns inside outerPanel: on the left the chart-type row, the
   * plot, the coordinate read-out, legend and palette controls, three colour buttons and the apply
   * button; in the centre the parameter form. Mode-specific fields start disabled, and the closing
   * loadSettings call selects and enables them from the geofactor's stored layout. g must not be
   * null, because its settings are read at once.
   */
  public GeofactorPanel(AppDialog w, GridView g)
  {
    this.window = w;
    this.geofactor = g;
    settings = this.geofactor.getSettings();
    
    // With '.' as decimal separator and a 0 before the point, 0.5 prints as "0.5" rather than ".5"
    // or "0,5", and 2.123456 prints as "2.1235"; readMinMax and apply read these texts back with
    // Double.parseDouble, which accepts only '.'.
    DecimalFormatSymbols dec = new DecimalFormatSymbols();
    dec.setDecimalSeparator('.');
    dec.setGroupingSeparator(',');
    format = new DecimalFormat("########0.####", dec);
    
    JPanel outerPanel = new JPanel();
    GridBagLayout outerLayout = new GridBagLayout();
    GridBagConstraints outerConstraints = new GridBagConstraints();
    
    outerPanel.setLayout(outerLayout);
    
    outerConstraints.anchor = GridBagConstraints.WEST;
    outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
    outerConstraints.insets = MainApp.borderInsets;
    outerConstraints.gridwidth = 1;
    
    JPanel unusedPanel = new JPanel();
    
    GridBagLayout unusedLayout = new GridBagLayout();
    GridBagConstraints unusedConstraints = new GridBagConstraints();
    
    unusedPanel.setLayout(unusedLayout);
    
    unusedConstraints.anchor = GridBagConstraints.WEST;
    unusedConstraints.gridwidth = GridBagConstraints.REMAINDER;
    unusedConstraints.insets = MainApp.borderInsets;
    
    
    
    // mainPanel holds the chart column in West and the parameter form in Center.
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    
    
    JPanel chartSidePanel = new JPanel();
    
    chartSidePanel.setLayout(new BorderLayout());
    
    
    // Row above the plot: metadata, the three chart radios and statistics, each one grid cell
    // wide.
    JPanel chartButtonPanel = new JPanel();
    
    GridBagLayout chartButtonLayout = new GridBagLayout();
    GridBagConstraints chartButtonConstraints = new GridBagConstraints();
    
    chartButtonPanel.setLayout(chartButtonLayout);
    
    chartButtonConstraints.anchor = GridBagConstraints.NORTH;
    chartButtonConstraints.gridwidth = GridBagConstraints.REMAINDER;
    chartButtonConstraints.insets = MainApp.borderInsets;
    chartButtonConstraints.gridwidth = 1;
    
    
    
    // Each action listener is a fresh object built with this panel by the small factory methods
    // further down.
    this.metadataButton = new JButton(MainApp.localize("Metadaten"));
    this.metadataButton.setToolTipText(MainApp.localize("Zeigt die Metadaten."));
    this.metadataButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.metadataButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.metadataButton.addActionListener(metadataListener());
    this.metadataButton.setVisible(true);
    
    chartButtonConstraints.gridwidth = 1;
    chartButtonPanel.add(this.metadataButton, chartButtonConstraints);
    
    
    
    this.histogramRadio = new JRadioButton(MainApp.localize("Histogramm"));
    
    this.histogramRadio.addActionListener(chartTypeListener());
    // Histogram starts selected; loadSettings then selects the radio matching settings.chartType
    // when it is 1, 2 or 3.
    this.histogramRadio.setSelected(true);
    
    chartButtonConstraints.gridwidth = 1;
    chartButtonPanel.add(this.histogramRadio, chartButtonConstraints);
    
    
    this.boxplotRadio = new JRadioButton(MainApp.localize("Boxplot"));
    
    this.boxplotRadio.addActionListener(chartTypeListener());
    
    chartButtonConstraints.gridwidth = 1;
    chartButtonPanel.add(this.boxplotRadio, chartButtonConstraints);
    
    
    this.cumulativeRadio = new JRadioButton(MainApp.localize("Summenkurve"));
    
    this.cumulativeRadio.addActionListener(chartTypeListener());
    chartButtonConstraints.gridwidth = 1;
    chartButtonPanel.add(this.cumulativeRadio, chartButtonConstraints);
    
    
    this.statisticsButton = new JButton(MainApp.localize("Statistik"));
    this.statisticsButton.setToolTipText(MainApp.localize("Zeigt die Statistik in Textform."));
    this.statisticsButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.statisticsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.statisticsButton.addActionListener(statisticsListener());
    this.statisticsButton.setVisible(true);
    this.statisticsButton.setEnabled(true);
    
    outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
    chartButtonPanel.add(this.statisticsButton, chartButtonConstraints);
    
    
    // "North", "West" and "Center" are the string values of the BorderLayout constants.
    chartSidePanel.add(chartButtonPanel, "North");
    
    
    JPanel graphPanel = new JPanel();
    
    GridBagLayout graphLayout = new GridBagLayout();
    GridBagConstraints graphConstraints = new GridBagConstraints();
    
    graphPanel.setLayout(graphLayout);
    
    graphConstraints.anchor = GridBagConstraints.NORTH;
    graphConstraints.gridwidth = GridBagConstraints.REMAINDER;
    graphConstraints.insets = MainApp.borderInsets;
    graphConstraints.gridwidth = 1;
    
    
    
    
    // The field initializer's PlotPanel is dropped here; this instance gets a reference to the
    // panel and takes a full row of graphPanel.
    this.graph = new PlotPanel();
    this.graph.setPanel(this);
    
    graphConstraints.gridwidth = GridBagConstraints.REMAINDER;
    graphPanel.add(this.graph, graphConstraints);
    
    
    
    JLabel coordinatesLabel = new JLabel(MainApp.localize("Grafik-Koordinaten"));
    
    coordinatesLabel.setForeground(new Color(0, 
      0, 0));
    
    
    graphConstraints.gridwidth = 1;
    graphPanel.add(coordinatesLabel, graphConstraints);
    
    
    
    // Not editable; only showCoordinates writes its text.
    this.coordinatesField = new JTextField(7 * 2);
    
    this.coordinatesField.setMinimumSize(MainApp.mediumButtonSize);
    
    this.coordinatesField.setEditable(false);
    this.coordinatesField.setEnabled(true);
    this.coordinatesField.setAutoscrolls(true);
    
    // Blank placeholder in the "x,y" shape of showCoordinates' output.
    this.coordinatesField.setText("                 ,                 ");
    
    
    graphConstraints.gridwidth = GridBagConstraints.REMAINDER;
    graphPanel.add(this.coordinatesField, graphConstraints);
    
    
    
    
    // Legend file loading is handled by the listener built by legendLoadListener.
    this.loadLegendButton = new JButton(MainApp.localize("Lade Legende"));
    this.loadLegendButton.setToolTipText(MainApp.localize("Laedt eine Legenden-Datei"));
    this.loadLegendButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.loadLegendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.loadLegendButton.addActionListener(legendLoadListener());
    this.loadLegendButton.setVisible(true);
    
    graphConstraints.gridwidth = 1;
    graphPanel.add(this.loadLegendButton, graphConstraints);
    
    
    
    // In the branch that draws a normal surface, apply uses the colour map instead of the gradient
    // only when this box is cleared and settings.colorMap is not null.
    this.usePaletteCheck = new JCheckBox(MainApp.localize("Nutze Farbpalette"));
    
    this.usePaletteCheck.setSelected(true);
    this.usePaletteCheck.addActionListener(paletteListener());
    
    graphConstraints.gridwidth = 1;
    graphPanel.add(this.usePaletteCheck, graphConstraints);
    
    
    
    this.gradientLabel = new JLabel(MainApp.localize("Farbverlauf"));
    this.gradientLabel.setForeground(new Color(0, 
      0, 0));
    graphConstraints.gridwidth = 1;
    graphPanel.add(this.gradientLabel, graphConstraints);
    
    
    
    // Each button shows its current colour as an icon; loadSettings resets the icons from the
    // layout's minColor, midColor and maxColor.
    this.redColorButton = new JButton();
    this.redColorButton.setEnabled(true);
    this.redColorButton.setVisible(true);
    this.currentRedColor = this.redColor;
    this.redColorButton.setIcon(ColorIcon.colorIcon(this.currentRedColor));
    
    this.redColorButton.addActionListener(redColorListener());
    
    this.yellowColorButton = new JButton();
    this.yellowColorButton.setEnabled(true);
    this.yellowColorButton.setVisible(true);
    this.currentYellowColor = this.yellowColor;
    this.yellowColorButton.setIcon(ColorIcon.colorIcon(this.currentYellowColor));
    
    this.yellowColorButton.addActionListener(yellowColorListener());
    
    this.greenColorButton = new JButton();
    this.greenColorButton.setEnabled(true);
    this.greenColorButton.setVisible(true);
    this.currentGreenColor = this.greenColor;
    this.greenColorButton.setIcon(ColorIcon.colorIcon(this.currentGreenColor));
    
    this.greenColorButton.addActionListener(greenColorListener());
    
    outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
    
    JPanel colorButtonPanel = new JPanel();
    
    colorButtonPanel.add(this.redColorButton);
    colorButtonPanel.add(this.yellowColorButton);
    colorButtonPanel.add(this.greenColorButton);
    
    
    graphConstraints.gridwidth = GridBagConstraints.REMAINDER;
    graphPanel.add(colorButtonPanel, graphConstraints);
    
    
    
    this.applyButton = new JButton(MainApp.localize("Uebernehmen"));
    this.applyButton.setToolTipText(MainApp.localize("Uebernimmt die Einstellungen. Der letzte Stand wird ueberschrieben."));
    this.applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.applyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.applyButton.addActionListener(applyListener());
    this.applyButton.setVisible(true);
    
    graphConstraints.gridwidth = GridBagConstraints.REMAINDER;
    graphPanel.add(this.applyButton, graphConstraints);
    
    
    
    chartSidePanel.add(graphPanel, "West");
    
    mainPanel.add(chartSidePanel, "West");
    
    // Parameter form laid out in a GridBag: a gridwidth of 1 keeps the next control on the same
    // row, REMAINDER ends the row.
    JPanel parameterPanel = new JPanel();
    GridBagLayout parameterLayout = new GridBagLayout();
    GridBagConstraints parameterConstraints = new GridBagConstraints();
    
    parameterPanel.setLayout(parameterLayout);
    
    parameterConstraints.anchor = GridBagConstraints.WEST;
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterConstraints.insets = MainApp.borderInsets;
    
    
    
    JLabel parameterLabel = new JLabel(MainApp.localize("Parameter fuer den Geofaktor"));
    
    parameterLabel.setForeground(new Color(0, 
      0, 0));
    
    parameterPanel.add(parameterLabel, parameterConstraints);
    
    
    
    // Disabled for profile results; refreshFromSettings and loadSettings also clear and disable it
    // in that case.
    this.geoNormalizedCheck = new JCheckBox(MainApp.localize("Geofaktor ist ein Entscheidungs-Resultat [0,1]"));
    
    this.geoNormalizedCheck.setSelected(false);
    if (this.geofactor.getSettings().profileResult) {
      this.geoNormalizedCheck.setEnabled(false);
    }
    this.geoNormalizedCheck.addActionListener(geoNormalizeListener());
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.geoNormalizedCheck, parameterConstraints);
    
    
    JLabel fixedSeparator = new JLabel("_______________________________________");
    fixedSeparator.setForeground(new Color(0, 
      0, 0));
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(fixedSeparator, parameterConstraints);
    
    
    
    // Its listener type is also attached to the two score fields below, so Enter in either field
    // reaches the same kind of handler.
    this.ratedDataCheck = new JCheckBox(MainApp.localize("Geladene Daten sind bewertet"));
    
    this.ratedDataCheck.addActionListener(ratedDataListener());
    if (this.geofactor.getSettings().profileResult) {
      this.ratedDataCheck.setEnabled(false);
    }
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.ratedDataCheck, parameterConstraints);
    
    
    
    JPanel spacerPanel = new JPanel();
    GridBagLayout spacerLayout = new GridBagLayout();
    GridBagConstraints spacerConstraints = new GridBagConstraints();
    
    spacerPanel.setLayout(spacerLayout);
    
    spacerConstraints.anchor = GridBagConstraints.WEST;
    spacerConstraints.gridwidth = GridBagConstraints.REMAINDER;
    spacerConstraints.insets = MainApp.borderInsets;
    
    JLabel minScoreLabel = new JLabel("Minimum Score");
    
    minScoreLabel.setForeground(new Color(0, 
      0, 0));
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(minScoreLabel, parameterConstraints);
    
    
    
    // Empty and disabled until setRatedMode(true); refreshFromSettings and loadSettings fill them
    // from settings.minValue and maxValue.
    this.minScoreField.setText("");
    this.minScoreField.setMinimumSize(MainApp.smallButtonSize);
    this.minScoreField.addActionListener(ratedDataListener());
    
    this.minScoreField.setEnabled(false);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.minScoreField, parameterConstraints);
    
    
    
    JLabel maxScoreLabel = new JLabel("Maximum Score");
    
    maxScoreLabel.setForeground(new Color(0, 
      0, 0));
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(maxScoreLabel, parameterConstraints);
    
    
    
    this.maxScoreField.setText("");
    this.maxScoreField.setMinimumSize(MainApp.smallButtonSize);
    this.maxScoreField.addActionListener(ratedDataListener());
    this.maxScoreField.setEnabled(false);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.maxScoreField, parameterConstraints);
    
    
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(spacerPanel, parameterConstraints);
    
    
    
    // Disabled for profile results, like the two checkboxes above.
    this.normalizeCheck = new JCheckBox(MainApp.localize("Auf 0 bis 1 normieren"));
    
    
    this.normalizeCheck.addActionListener(normalizeListener());
    
    
    if (this.geofactor.getSettings().profileResult) {
      this.normalizeCheck.setEnabled(false);
    }
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.normalizeCheck, parameterConstraints);
    
    JLabel normalizeSeparator = new JLabel("_______________________________________");
    normalizeSeparator.setForeground(new Color(0, 
      0, 0));
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(normalizeSeparator, parameterConstraints);
    
    
    
    // Of the four mode checkboxes, this is the one left enabled for profile results; the controls
    // below it stay disabled until setTargetMode(true).
    this.targetFunctionCheck = new JCheckBox(MainApp.localize("Setzen einer Zielfunktion"));
    
    this.targetFunctionCheck.addActionListener(targetFunctionListener());
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(this.targetFunctionCheck, parameterConstraints);
    
    
    
    // Sub-option of the target mode: setTargetMode enables it when on, and clears and disables it
    // when off.
    this.noStatisticsCheck = new JCheckBox(MainApp.localize("Keine Statistik"));
    
    this.noStatisticsCheck.addActionListener(noStatisticsListener());
    this.noStatisticsCheck.setEnabled(false);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.noStatisticsCheck, parameterConstraints);
    
    
    
    JLabel levelCountLabel = new JLabel(MainApp.localize("Anzahl der Score Level"));
    levelCountLabel.setForeground(new Color(0, 
      0, 0));
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(levelCountLabel, parameterConstraints);
    
    
    
    // Starts at "2", matching levelCount and the two items first put into classIdCombo.
    this.levelCountField.setText("2");
    this.levelCountField.setMinimumSize(MainApp.smallButtonSize);
    
    // A new count is picked up on Enter and on focus loss through two separate listener objects.
    this.levelCountField.addActionListener(levelCountListener());
    this.levelCountField.addFocusListener(levelCountFocusListener());
    this.levelCountField.setEnabled(false);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.levelCountField, parameterConstraints);
    
    
    
    // Range sub-panel with the curve bounds, placed next to the edit button on one form row.
    JPanel rangePanel = new JPanel();
    GridBagLayout rangeLayout = new GridBagLayout();
    GridBagConstraints rangeConstraints = new GridBagConstraints();
    
    rangePanel.setLayout(rangeLayout);
    
    rangeConstraints.anchor = GridBagConstraints.WEST;
    rangeConstraints.gridwidth = GridBagConstraints.REMAINDER;
    rangeConstraints.insets = MainApp.borderInsets;
    
    JLabel minValueLabel = new JLabel("Minimum Score");
    
    minValueLabel.setForeground(new Color(0, 
      0, 0));
    
    rangeConstraints.gridwidth = 1;
    rangePanel.add(minValueLabel, rangeConstraints);
    
    
    
    // Defaults 0 and 1; readMinMax rejects any pair where the minimum is not strictly below the
    // maximum.
    this.minValueField.setText("0");
    this.minValueField.setToolTipText(MainApp.localize("Wert bei 0% Erfuellung der Zielsetzung. Schlechtester Fall."));
    this.minValueField.setMinimumSize(MainApp.smallButtonSize);
    
    this.minValueField.setEnabled(false);
    rangeConstraints.gridwidth = GridBagConstraints.REMAINDER;
    rangePanel.add(this.minValueField, rangeConstraints);
    
    
    
    JLabel maxValueLabel = new JLabel("Maximum Score");
    
    maxValueLabel.setForeground(new Color(0, 
      0, 0));
    
    rangeConstraints.gridwidth = 1;
    rangePanel.add(maxValueLabel, rangeConstraints);
    
    
    
    this.maxValueField.setText("1");
    this.maxValueField.setToolTipText(MainApp.localize("Wert bei 100% Erfuellung der Zielsetzung. Bester Fall."));
    this.maxValueField.setMinimumSize(MainApp.smallButtonSize);
    
    this.maxValueField.setEnabled(false);
    rangeConstraints.gridwidth = GridBagConstraints.REMAINDER;
    rangePanel.add(this.maxValueField, rangeConstraints);
    
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(rangePanel, parameterConstraints);
    
    // apply, setFixedMode, setRatedMode and setNormalizedMode put the text back to "Editieren"
    // while disabling the two bound fields.
    this.editButton = new JButton(MainApp.localize("Editieren"));
    this.editButton.setToolTipText(MainApp.localize("Schaltet die beiden Textfelder links frei zum editieren. Diesen Knopf wieder druecken um zu bestaetigen."));
    this.editButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.editButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.editButton.addActionListener(editListener());
    this.editButton.setEnabled(false);
    this.editButton.setVisible(true);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.editButton, parameterConstraints);
    
    
    
    JPanel classIdPanel = new JPanel();
    JLabel classIdLabel = new JLabel(MainApp.localize("Klassen ID (schlecht nach optimal)"));
    
    classIdLabel.setForeground(new Color(0, 
      0, 0));
    
    classIdPanel.add(classIdLabel);
    
    
    
    // Starts with items 1 and 2; resetLevels rebuilds it as 1..levelCount.
    this.classIdCombo = new JComboBox();
    this.classIdCombo.addItem(Integer.valueOf(1));
    this.classIdCombo.addItem(Integer.valueOf(2));
    this.classIdCombo.addActionListener(classIdListener());
    
    this.classIdCombo.setMinimumSize(MainApp.smallButtonSize);
    this.classIdCombo.setEnabled(false);
    
    classIdPanel.add(this.classIdCombo);
    
    
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(classIdPanel, parameterConstraints);
    
    
    
    JPanel pointsPanel = new JPanel();
    JLabel pointsLabel = new JLabel(MainApp.localize("Punkte in Klasse"));
    
    pointsLabel.setForeground(new Color(0, 
      0, 0));
    
    pointsPanel.add(pointsLabel);
    
    
    
    // Disabled text field that refreshSelectedValue fills with ";"-separated x values.
    this.pointsField.setText("");
    this.pointsField.setToolTipText(MainApp.localize("Nutze die Maus, gedrueckt, um durch die Werte zu scrollen, die zu einer Klasse gehoeren."));
    this.pointsField.setMinimumSize(MainApp.mediumButtonSize);
    
    this.pointsField.setEnabled(false);
    this.pointsField.setAutoscrolls(true);
    
    pointsPanel.add(this.pointsField);
    
    
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(pointsPanel, parameterConstraints);
    
    
    
    JPanel selectedPanel = new JPanel();
    JLabel selectedLabel = new JLabel(MainApp.localize("Selektiert"));
    
    selectedLabel.setForeground(new Color(0, 
      0, 0));
    
    selectedPanel.add(selectedLabel);
    
    
    
    // Enter and focus loss each have their own listener object.
    this.selectedField.setText("");
    this.selectedField.setToolTipText(MainApp.localize("x-Wert des selektierten Punktes aus der Zielfunktion."));
    this.selectedField.setMinimumSize(MainApp.smallButtonSize);
    
    this.selectedField.setEnabled(false);
    this.selectedField.setAutoscrolls(true);
    
    this.selectedField.addActionListener(selectedListener());
    this.selectedField.addFocusListener(selectedFocusListener());
    
    selectedPanel.add(this.selectedField);
    
    
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(selectedPanel, parameterConstraints);
    
    
    
    JPanel addPointsPanel = new JPanel();
    JLabel addPointsLabel = new JLabel(MainApp.localize("Punkt(e) hinzu [,]"));
    
    addPointsLabel.setForeground(new Color(0, 
      0, 0));
    
    addPointsPanel.add(addPointsLabel);
    
    
    
    this.addPointsField.setText("");
    this.addPointsField.setToolTipText(MainApp.localize("Setzt die eingegebenen Werte (,-getrennt) in die Zielfunktion ein.  Nutze \"Return\" zum Bestaetigen."));
    this.addPointsField.setMinimumSize(MainApp.smallButtonSize);
    
    this.addPointsField.setEnabled(false);
    this.addPointsField.setAutoscrolls(true);
    
    this.addPointsField.addActionListener(addPointsListener());
    
    addPointsPanel.add(this.addPointsField);
    
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(addPointsPanel, parameterConstraints);
    
    
    
    // Enabled by setTargetMode(true) along with the copy, suggest and clear buttons below.
    this.loadFromLegendButton = new JButton(MainApp.localize("Lade aus Legende"));
    this.loadFromLegendButton.setToolTipText(MainApp.localize("Nutzt eine BELEG Legende zur Konstruktion der Zielfunktion. Auch die Farben werden uebernommen."));
    this.loadFromLegendButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.loadFromLegendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.loadFromLegendButton.addActionListener(loadFromLegendListener());
    this.loadFromLegendButton.setVisible(true);
    this.loadFromLegendButton.setEnabled(false);
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(this.loadFromLegendButton, parameterConstraints);
    
    
    
    this.copyButton = new JButton(MainApp.localize("Kopiere von anderen"));
    this.copyButton.setToolTipText(MainApp.localize("Oeffnet eine Liste zum Auswaehlen des Geofaktors, dessen Zielfunktion hier uebernommen werden soll."));
    this.copyButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.copyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.copyButton.addActionListener(copyListener());
    this.copyButton.setVisible(true);
    this.copyButton.setEnabled(false);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.copyButton, parameterConstraints);
    
    

    this.suggestButton = new JButton(MainApp.localize("Schalte einen Vorschlag"));
    this.suggestButton.setToolTipText(MainApp.localize("Schaltet nacheinander einige Vorschlaege fuer eine Klassifizierung auf Basis von Perzentilen der Verteilung."));
    this.suggestButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.suggestButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.suggestButton.addActionListener(suggestListener());
    this.suggestButton.setVisible(true);
    this.suggestButton.setEnabled(false);
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(this.suggestButton, parameterConstraints);
    
    this.clearButton = new JButton(MainApp.localize("Loeschen"));
    this.clearButton.setToolTipText(MainApp.localize("Loescht die aktuelle Zielfunktion und beginnt neu."));
    this.clearButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.clearButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.clearButton.addActionListener(clearListener());
    this.clearButton.setVisible(true);
    this.clearButton.setEnabled(false);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.clearButton, parameterConstraints);
    

    JLabel backSeparator = new JLabel("_______________________________________");
    backSeparator.setForeground(new Color(0, 
      0, 0));
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(backSeparator, parameterConstraints);
    
    
    
    // Both reset buttons get separate listener objects of one type, each built with only this
    // panel. A layout locked in loadSettings disables both.
    this.backLastButton = new JButton(MainApp.localize("Zurueck - letzter"));
    this.backLastButton.setToolTipText(MainApp.localize("Setzt die Settings auf den letzten Stand zurueck."));
    this.backLastButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.backLastButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.backLastButton.addActionListener(resetListener());
    this.backLastButton.setVisible(true);
    
    parameterConstraints.gridwidth = 1;
    parameterPanel.add(this.backLastButton, parameterConstraints);
    

    
    this.backInitialButton = new JButton(MainApp.localize("Zurueck - initial"));
    this.backInitialButton.setToolTipText(MainApp.localize("Setzt die Settings auf den initialen Stand zurueck."));
    this.backInitialButton.setHorizontalTextPosition(SwingConstants.CENTER);
    this.backInitialButton.setVerticalTextPosition(SwingConstants.BOTTOM);
    this.backInitialButton.addActionListener(resetListener());
    this.backInitialButton.setVisible(true);
    
    parameterConstraints.gridwidth = GridBagConstraints.REMAINDER;
    parameterPanel.add(this.backInitialButton, parameterConstraints);
    

    // The parameter form fills the centre of mainPanel, beside the chart column.
    mainPanel.add(parameterPanel, "Center");
    
    outerConstraints.gridwidth = GridBagConstraints.REMAINDER;
    outerPanel.add(mainPanel, outerConstraints);
    
    // RepaintTask is queued on the event dispatch thread instead of being run here.
    SwingUtilities.invokeLater(new RepaintTask(this));
    
    add(outerPanel);
    
    // Runs last so every control it selects or enables already exists; it also replaces the
    // graph's data and sets scoreFunction.
    loadSettings(this.settings);
  }
  
  
  /**
   * Writes the control state into settings, rebuilds the raster for the chosen mode, builds the
   * surface image and hands both to the geofactor. Returns false without changes when a rated
   * score field is not a number, otherwise true.
   */
  protected boolean apply()
  {
    boolean result = true;
    boolean rasterReplaced = false;
    // Example: "12,5" in the maximum field makes parseDouble throw, so the message appears and the
    // method returns before any setting is touched.
    if (this.ratedDataCheck.isSelected())
    {
      try
      {
        Double.parseDouble(this.maxScoreField.getText());
        Double.parseDouble(this.minScoreField.getText());
      }
      catch (NumberFormatException e)
      {
        JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Ungueltige Eingabe. Nur Zahlen!"), MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
        return false;
      }
    }
    // Either bound field being enabled means an edit was left open; its text is replaced by the
    // curve's own bounds and the fields are closed, so unconfirmed bound edits are dropped.
    // scoreFunction must be non-null whenever these fields are enabled.
    if ((this.maxValueField.isEnabled()) || (this.minValueField.isEnabled()))
    {
      this.minValueField.setText(Double.toString(this.scoreFunction.getLower()));
      this.maxValueField.setText(Double.toString(this.scoreFunction.getUpper()));
      this.editButton.setText(MainApp.localize("Editieren"));
      this.minValueField.setEnabled(false);
      this.maxValueField.setEnabled(false);
    }
    // Always 1 here; it reaches the gradient SurfaceImage constructor as its geoType argument.
    this.settings.geoType = 1;
    
    // chartType: 1 is histogram, 2 is boxplot, 3 is cumulative curve.
    // refreshFromSettings and loadSettings read it back with the same mapping.
    if (this.histogramRadio.isSelected()) {
      this.settings.chartType = 1;
    }
    if (this.boxplotRadio.isSelected()) {
      this.settings.chartType = 2;
    }
    if (this.cumulativeRadio.isSelected()) {
      this.settings.chartType = 3;
    }
    if (this.geoNormalizedCheck.isSelected()) {
      this.settings.decisionMode = true;
    } else {
      this.settings.decisionMode = false;
    }
    // rasterReplaced records that the normalize or target branch has already put a new raster on
    // the geofactor, so the plain reload further down is skipped. The mode setters keep these two
    // options exclusive.
    if (this.normalizeCheck.isSelected())
    {
      rasterReplaced = true;
      
      this.settings.normalizedMode = true;
      ElevationGrid localLandscapeRaster = null;
      try
      {
        // The grid is read again from the geofactor's URL; any exception there switches to a copy
        // built from the secondary grid's coordinates, origin and a cloned value array, so
        // GridOperations does not receive the secondary grid's own array.
        localLandscapeRaster = new ElevationGrid(this.geofactor.getGridUrl(), false);
      }
      catch (Exception e)
      {
        try
        {
          localLandscapeRaster = this.geofactor.getSecondaryGrid();
          localLandscapeRaster = new ElevationGrid(localLandscapeRaster.getXCoords(), localLandscapeRaster.getYCoords(), localLandscapeRaster.getOriginX(), localLandscapeRaster.getOriginY(), (float[])localLandscapeRaster.getRawValues().clone(), false, null);
        }
        catch (NullPointerException npe2)
        {
          System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
        }
      }
      // The raster handed to the geofactor is the normalized grid, and the legend statistics below
      // are built from it, so the chart then shows normalized values.
      localLandscapeRaster = GridOperations.normalize(localLandscapeRaster);
      this.raster = localLandscapeRaster;
      
      this.geofactor.setGrid(this.raster);
      

      this.geofactor.setLegend(new PointDataStatistics(this.raster.getRawValues()));
      
      // The settings range follows the extent of the new raster.
      this.settings.setRange(this.raster.getMinZ(), this.raster.getMaxZ());
      double d8 = this.settings.classInterval;
      int base = 0;
      
      if ((d8 > 1.0D) && (d8 < 10.0D)) {
        base = 1;
      } else if ((d8 > 0.1D) && (d8 < 1.0D)) {
        base = 2;
      } else if ((d8 > 0.01D) && (d8 < 0.1D)) {
        base = 3;
      } else {
        base = 4;
      }
      d8 = MathUtil.round(d8, base);
      
    }
    else
    {
    
      this.settings.normalizedMode = false;
    }
    if (this.targetFunctionCheck.isSelected()) {
      // A target function without nodes counts as none: the option is switched off and
      // objectiveMode is cleared.
      if (this.scoreFunction == null) {
        this.settings.objectiveMode = false;
        this.targetFunctionCheck.setSelected(false);
        
        setTargetMode(false);
      }
      else if (this.scoreFunction.getNodes().isEmpty()) {
        this.settings.objectiveMode = false;
        
        this.targetFunctionCheck.setSelected(false);
        
        setTargetMode(false);
      } else {
        rasterReplaced = true;
        
        this.settings.objectiveMode = true;
        // settings.objectiveFunction holds the panel's own curve object, so later edits in the
        // panel also change the stored one.
        this.settings.objectiveFunction = this.scoreFunction;
        
        ElevationGrid localLandscapeRaster = null;
        try
        {
          // Same reload and secondary-grid fallback as in the normalize branch.
          localLandscapeRaster = new ElevationGrid(this.geofactor.getGridUrl(), false);
          // Unlike the normalize branch, the legend statistics come from the raw grid before
          // interpolation.
          this.geofactor.setLegend(new PointDataStatistics(localLandscapeRaster.getRawValues()));
          
        }
        catch (Exception e)
        {
          try
          {
            localLandscapeRaster = this.geofactor.getSecondaryGrid();
            localLandscapeRaster = new ElevationGrid(localLandscapeRaster.getXCoords(), localLandscapeRaster.getYCoords(), localLandscapeRaster.getOriginX(), localLandscapeRaster.getOriginY(), (float[])localLandscapeRaster.getRawValues().clone(), false, null);
            
            this.geofactor.setLegend(new PointDataStatistics(localLandscapeRaster.getRawValues()));


          }
          catch (NullPointerException npe2)
          {

            System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
          }
        }
        

        // The raw grid and the curve go to GridOperations.interpolateAlongProfile; its result, not
        // the raw grid, becomes the raster, the settings range and the basis of the surface image.
        localLandscapeRaster = GridOperations.interpolateAlongProfile(localLandscapeRaster, this.scoreFunction);
        this.raster = localLandscapeRaster;
        
        this.geofactor.setGrid(this.raster);
        

        this.settings.setRange(this.raster.getMinZ(), this.raster.getMaxZ());
        double d8 = this.settings.classInterval;
        int base = 0;
        
        if ((d8 > 1.0D) && (d8 < 10.0D)) {
          base = 1;
        } else if ((d8 > 0.1D) && (d8 < 1.0D)) {
          base = 2;
        } else if ((d8 > 0.01D) && (d8 < 0.1D)) {
          base = 3;
        } else {
          base = 4;
        }
        d8 = MathUtil.round(d8, base);
        
        // Profile results with a recorded legend file reload the colour map from that path; if
        // anything fails there, the map is dropped and the gradient is used.
        if ((this.settings.profileResult) && (this.settings.legendPath != null)) {
          try {
            this.settings.colorMap = new LegendPanel();
            
            this.settings.colorMap.loadLegend(this.settings.legendPath);
          } catch (Exception e) {
            this.settings.colorMap = null;
            this.settings.useGradient = true;
          }
        }
        
      }
    } else {
      this.settings.objectiveMode = false;
      this.settings.objectiveFunction = null;
    }
    if (this.ratedDataCheck.isSelected())
    {

      this.settings.scoredMode = true;
      // Both fields were checked at the start of apply, so parsing here succeeds.
      this.settings.maxValue = Double.parseDouble(this.maxScoreField.getText());
      this.settings.minValue = Double.parseDouble(this.minScoreField.getText());
    }
    else {
      this.settings.scoredMode = false;
    }
    // Neither normalize nor target ran, so the raw raster is reloaded. In decisionMode the
    // geofactor's current grid is kept as it is.
    if (!rasterReplaced)
    {
      if (!this.settings.decisionMode)
      {
        ElevationGrid localLandscapeRaster = null;
        try
        {
          // Same reload and fallback again; the legend statistics come from the raw values.
          localLandscapeRaster = new ElevationGrid(this.geofactor.getGridUrl(), false);
          this.geofactor.setLegend(new PointDataStatistics(localLandscapeRaster.getRawValues()));
        }
        catch (Exception e)
        {
          try
          {
            localLandscapeRaster = this.geofactor.getSecondaryGrid();
            localLandscapeRaster = new ElevationGrid(localLandscapeRaster.getXCoords(), localLandscapeRaster.getYCoords(), localLandscapeRaster.getOriginX(), localLandscapeRaster.getOriginY(), (float[])localLandscapeRaster.getRawValues().clone(), false, null);
            
            this.geofactor.setLegend(new PointDataStatistics(localLandscapeRaster.getRawValues()));
          }
          catch (NullPointerException npe2)
          {
            System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
          }
        }
        

        this.raster = localLandscapeRaster;
        
        this.geofactor.setGrid(this.raster);
        if (this.settings.profileResult)
        {
          this.settings.colorMap = new LegendPanel(this.geofactor.getProfile().modelValues.getEntries(), true);
          
          this.settings.useGradient = false;
        }
      }
      else
      {
        // In decisionMode the geofactor's current grid is reused as is; no file is read and the
        // legend is left unchanged.
        this.raster = this.geofactor.getGrid();
      }
      this.geofactor.setGrid(this.raster);
      

      this.settings.setRange(this.raster.getMinZ(), this.raster.getMaxZ());
      double d8 = this.settings.classInterval;
      int base = 0;
      
      if ((d8 > 1.0D) && (d8 < 10.0D)) {
        base = 1;
      } else if ((d8 > 0.1D) && (d8 < 1.0D)) {
        base = 2;
      } else if ((d8 > 0.01D) && (d8 < 0.1D)) {
        base = 3;
      } else {
        base = 4;
      }
      d8 = MathUtil.round(d8, base);
      // For profile results the colour map is built from the profile's model value entries on both
      // the decision and the plain path.
      if (this.settings.profileResult)
      {
        this.settings.colorMap = new LegendPanel(this.geofactor.getProfile().modelValues.getEntries(), true);
        
        this.settings.useGradient = false;
      }
    }
    // The locked state is stored as settings.locked, which loadSettings and refreshFromSettings
    // turn back into locked.
    this.settings.locked = this.locked;
    
    // Any drawn surface uses the gradient, unless the palette box is cleared and a colour map
    // exists. A transparent surface with neither fill nor grid is coloured by the profile legend,
    // recorded under the legendPath name "resultlegend".
    if (((this.settings.profileResult) && ((this.settings.objectiveMode) || (this.settings.normalizedMode))) || (!this.settings.profileResult))
    {
      if ((!this.usePaletteCheck.isSelected()) && (this.settings.colorMap != null)) {
        this.settings.useGradient = false;
      } else {
        this.settings.useGradient = true;
      }
    }
    else if ((this.settings.profileResult) && (!this.settings.objectiveMode) && (!this.settings.normalizedMode))
    {
      this.settings.useGradient = false;
      this.settings.colorMap = this.geofactor.getProfile().modelValues;
      this.settings.legendPath = "resultlegend";
    }
    

    if (result)
    {
      // The current colours from the three buttons become the gradient's min, mid and max colours.
      this.settings.minColor = this.currentRedColor;
      this.settings.midColor = this.currentYellowColor;
      this.settings.maxColor = this.currentGreenColor;
    }
    this.surfaceImage = null;
    // useGradient picks the image type: a three-colour gradient over classInterval, or the
    // classes of the colour map.
    if (this.settings.useGradient)
    {
      // Gradient image: the three colours over classInterval, with transparency2D, shadingLevel
      // and geoType on the mode's raster.
      this.surfaceImage = new SurfaceImage(this.settings.minColor, this.settings.midColor, this.settings.maxColor, this.settings.classInterval, this.settings.transparency2D, this.settings.shadingLevel, this.settings.geoType, this.raster, false);
    }
    else
    {
      // Class image from settings.colorMap with the same transparency and raster.
      this.surfaceImage = new SurfaceImage(this.settings.colorMap, this.settings.transparency2D, this.raster, false);
    }
    // The image is handed over before the display settings, and refresh comes last.
    this.geofactor.setGridResult(this.surfaceImage);
    if (this.geofactor != null)
    {
      this.geofactor.setDisplaySettings(this.settings);
      this.geofactor.setDisplaySettings(this.settings);
      this.geofactor.refresh();
    }
    return result;
  }
  
  /**
   * Returns the live curve, not a copy, so callers share edits with the panel; null when no target
   * function is active.
   */
  public PiecewiseCurve getScoreFunction()
  {
    return this.scoreFunction;
  }
  
  /**
   * Value last read from settings.locked by loadSettings or refreshFromSettings.
   */
  public boolean isLocked()
  {
    return this.locked;
  }
  
  
  /**
   * Each factory here returns a new listener object built with this panel, so a control wired more
   * than once holds independent listeners.
   */
  private ActionListener metadataListener()
  {
    return new MetadataListener(this);
  }
  
  
  private ActionListener statisticsListener()
  {
    return new StatisticsListener(this);
  }
  
  
  /**
   * Called once per chart radio, so each radio holds its own listener instance.
   */
  private ActionListener chartTypeListener()
  {
    return new RadioGroupListener(this);
  }
  

  private ActionListener geoNormalizeListener()
  {
    return new OverlayToggleListener(this);
  }
  
  private ActionListener applyListener()
  {
    return new NormalizeCheckListener(this);
  }
  
  
  /**
   * Used for ratedDataCheck and both score fields: three separate instances of one listener type.
   */
  private ActionListener ratedDataListener()
  {
    return new RangeInputListener(this);
  }
  
  
  private ActionListener normalizeListener()
  {
    return new RasterToggleListener(this);
  }
  
  
  private ActionListener targetFunctionListener()
  {
    return new GeoFactorToggleListener(this);
  }
  

  /**
   * Lists in pointsField the x values of all nodes lying on grid level selectedLevel, separated by
   * ";" and rounded to three decimals. With grid [0, 0.5, 1], selectedLevel 1 and nodes (2, 0.5),
   * (3.25, 0.5), (4, 1), the field shows 2.0;3.25. Does nothing while there is no score function
   * or ready is false.
   */
  final void refreshSelectedValue()
  {
    String text = "";
    if (this.scoreFunction == null) {
      return;
    }
    if (!this.ready) {
      return;
    }
    Vector nodes = this.scoreFunction.getNodes();
    Vector levels = this.scoreFunction.getGrid();
    int count = nodes.size();
    
    for (int j = 0; j < count; j++) {
      Point3d node = (Point3d)nodes.get(j);
      // Levels match within 1e-6, so y values produced by arithmetic still count. selectedLevel
      // must be a valid index into the grid.
      if (Math.abs(node.y - ((Double)levels.get(this.selectedLevel)).doubleValue()) < 1.0E-6D)
      {
        // Reference comparison: it holds while text is still the initial literal, since equal
        // string literals share one instance; after the first number is added it is false.
        if (text == "") {
          text = Double.toString(MathUtil.round(node.x, 3));
        } else {
          text = text + ";" + Double.toString(MathUtil.round(node.x, 3));
        }
      }
    }
    
    this.pointsField.setText(text);
  }
  
  final ActionListener levelCountListener()
  {
    return new BinCountActionListener(this);
  }
  
  private FocusListener levelCountFocusListener() {
    return new BinCountFocusListener(this);
  }
  

  private ActionListener editListener()
  {
    return new EditButtonListener(this);
  }
  
  private ActionListener selectedListener()
  {
    return new ValueFieldActionListener(this);
  }
  
  private FocusListener selectedFocusListener() {
    return new ValueFieldFocusListener(this);
  }
  

  /**
   * Parses the two bound fields and returns {min, max} when min is strictly below max; otherwise
   * shows an error and returns null. Example: "0" and "1" give {0.0, 1.0}; "1" and "1" give the
   * order message; "0" and "x" give the number message. Callers must check for null.
   */
  final double[] readMinMax()
  {
    double[] range = new double[2];
    double d1 = 0.0D;
    double d2 = 1.0D;
    try
    {
      double min = Double.parseDouble(this.minValueField.getText());
      double max = Double.parseDouble(this.maxValueField.getText());
      
      if (min < max) {
        range[0] = min;
        range[1] = max;
        return range;
      }
      JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Minimum muss kleiner sein als Maximum"), MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
      
      return null;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Ungueltige Eingabe. Nur Zahlen!"), MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
      

      return null;
    }
  }
  

  /**
   * Sets scoreFunction's grid count to levelCount and rebuilds classIdCombo to match, with level 0
   * selected. scoreFunction must not be null. Example: levelCount 4 gives combo items 1 to 4 with
   * item 1 selected.
   */
  final void resetLevels()
  {
    // Item changes on a JComboBox fire its action listeners. listening stays false for the whole
    // rebuild and ends up true, whatever its value was before.
    this.listening = false;
    this.scoreFunction.setGridCount(this.levelCount);
    this.classIdCombo.removeAllItems();
    for (int i = 0; i < this.levelCount; i++) {
      this.classIdCombo.addItem(Integer.valueOf(i + 1));
    }
    this.classIdCombo.setSelectedItem(Integer.valueOf(1));
    this.selectedLevel = 0;
    this.listening = true;
  }
  
  private ActionListener addPointsListener()
  {
    return new ComputeIntervalsListener(this);
  }
  

  /**
   * Copies the score function of another geofactor chosen from a list. Only geofactors with a
   * different name and a non-null objectiveFunction are offered.
   */
  final void loadTargetFunction()
  {
    if (this.geofactor == null) {
      return;
    }
    Vector candidates = new Vector();
    // window.model must be present; candidates are told apart from this geofactor by name.
    GridView[] gfactors = this.window.model.getGeofactors();
    for (int i = 0; i < gfactors.length; i++) {
      if ((gfactors[i].getName().compareTo(this.geofactor.getName()) != 0) && (gfactors[i].getSettings().objectiveFunction != null)) {
        candidates.add(gfactors[i]);
      }
    }
    // Entries follow the model's order of geofactors, and entries[j] names candidates[j].
    String[] entries = new String[candidates.size()];
    int i = candidates.size();
    for (int j = 0; j < i; j++) {
      entries[j] = ((GridView)candidates.get(j)).getName();
    }
    // The code after this call reads selectedGeofactorName, which setSelectedName fills; when it
    // is null or empty the method stops without changes.
    new ListSelectionDialog(MainApp.localize("Selektiere aus Geofaktoren eine Zielfunktion"), this, entries, 0);
    

    int k = 0;
    double lower = 1.0E33D;
    double upper = -1.0E33D;
    PiecewiseCurve curve = null;
    Vector nodes = null;
    LegendPanel colorMap = null;
    String legendPath = "";
    if (this.selectedGeofactorName == null) {
      return;
    }
    if (this.selectedGeofactorName.equals("")) {
      return;
    }
    int n = candidates.size();
    // The first candidate with the chosen name supplies the curve, its colour map and its legend
    // path.
    for (int m = 0; m < n; m++) {
      if (((GridView)candidates.get(m)).getName().equals(this.selectedGeofactorName))
      {
        curve = ((GridView)candidates.get(m)).getSettings().objectiveFunction;
        

        colorMap = ((GridView)candidates.get(m)).getSettings().colorMap;
        legendPath = ((GridView)candidates.get(m)).getSettings().legendPath;
        

        nodes = new Vector();
        break;
      }
    }
    if (curve == null) {
      return;
    }
    // The copy keeps the source's grid size and bounds.
    n = curve.getGridSize();
    lower = curve.getLower();
    upper = curve.getUpper();
    Vector sourceNodes = curve.getNodes();
    int i1 = sourceNodes.size();
    // Nodes are copied field by field into new Point3d objects, so edits to the copy's nodes leave
    // the source geofactor's node objects untouched.
    for (int i2 = 0; i2 < i1; i2++) {
      Point3d node = new Point3d();
      node.x = ((Point3d)sourceNodes.get(i2)).x;
      node.y = ((Point3d)sourceNodes.get(i2)).y;
      node.z = ((Point3d)sourceNodes.get(i2)).z;
      nodes.add(node);
    }
    // settings.objectiveFunction and scoreFunction now name the same new curve, and objectiveMode
    // is switched on.
    curve = new PiecewiseCurve(n, lower, upper, nodes);
    this.settings.objectiveFunction = curve;
    this.settings.objectiveMode = true;
    this.scoreFunction = curve;
    

    // levelCount and the bound fields follow the copied curve; resetLevels then rebuilds the combo
    // and leaves listening true, which the next lines repeat.
    this.listening = false;
    this.levelCount = this.settings.objectiveFunction.getGridSize();
    this.levelCountField.setText(Integer.toString(this.levelCount));
    
    this.minValueField.setText(format.format(this.settings.objectiveFunction.getLower()));
    this.maxValueField.setText(format.format(this.settings.objectiveFunction.getUpper()));
    
    resetLevels();
    refreshSelectedValue();
    this.classIdCombo.setSelectedItem(Integer.valueOf(1));
    this.listening = true;
    


    // The source's colour map object is shared, not copied; without one the gradient is used.
    if (colorMap == null)
    {
      this.settings.colorMap = null;
      this.settings.useGradient = true;
    }
    else {
      this.settings.colorMap = colorMap;
      this.settings.legendPath = legendPath;
      this.settings.useGradient = false;
    }
    colorMap = null;
    

    this.selectedLevel = 0;
    // The plot highlights level 0, matching selectedLevel, and shows node markers.
    this.graph.setHighlightIndex(this.selectedLevel);
    

    this.graph.setShowMarkers(true);
    this.graph.repaint();
  }
  
  /**
   * Selects node i of scoreFunction, or clears the selection for -1. Does nothing without a curve
   * or while the target box is cleared; i must be -1 or a valid node index.
   */
  public void selectPoint(int i)
  {
    if (this.scoreFunction == null) {
      return;
    }
    if (!this.targetFunctionCheck.isSelected()) {
      return;
    }
    if (i == -1) {
      this.selectedIndex = i;
      this.selectedField.setText("");
    } else {
      this.selectedIndex = i;
      Point3d node = (Point3d)this.scoreFunction.getNodes().get(i);
      this.selectedField.setText(format.format(node.x));
      // The combo moves to the grid level whose value matches node.y within 1e-6; with no match it
      // keeps its current index. Example: grid [0, 0.5, 1] and node (3.25, 0.5) show "3.25" and
      // select combo item 2.
      int level = this.classIdCombo.getSelectedIndex();
      Vector levels = this.scoreFunction.getGrid();
      int j = levels.size();
      for (int m = 0; m < j; m++)
        if (Math.abs(node.y - ((Double)levels.get(m)).doubleValue()) < 1.0E-6D) {
          level = m;
          break;
        }
      this.classIdCombo.setSelectedIndex(level);
    }
  }
  
  /**
   * Stores the name loadTargetFunction reads after its dialog.
   */
  public void setSelectedName(String name) {
    this.selectedGeofactorName = name;
  }
  
  /**
   * Adds p while the target box is checked; scoreFunction must not be null then. Afterwards the
   * level list is refreshed and the selection is cleared in both the plot and selectedField.
   */
  public void addPoint(Point3d p)
  {
    if (!this.targetFunctionCheck.isSelected()) {
      return;
    }
    this.scoreFunction.addPoint(p);
    
    refreshSelectedValue();
    this.selectedIndex = -1;
    this.graph.setSelectedIndex(this.selectedIndex);
    selectPoint(this.selectedIndex);
    this.graph.repaint();
  }
  
  /**
   * Same as addPoint for a batch of points.
   */
  public void addPoints(Vector p) {
    if (!this.targetFunctionCheck.isSelected()) {
      return;
    }
    this.scoreFunction.addPoints(p);
    
    refreshSelectedValue();
    this.selectedIndex = -1;
    this.graph.setSelectedIndex(this.selectedIndex);
    selectPoint(this.selectedIndex);
    this.graph.repaint();
  }
  
  /**
   * Removes the node near p through removeNear and refreshes the level list; selectedIndex is left
   * as it was.
   */
  public void removePoint(Point3d p) {
    if (!this.targetFunctionCheck.isSelected()) {
      return;
    }
    this.scoreFunction.removeNear(p);
    
    refreshSelectedValue();
    this.graph.repaint();
  }
  
  /**
   * Replaces node j with p and returns the index scoreFunction.replacePoint gives back, or -1 when
   * the target box is cleared.
   */
  public int replacePoint(Point3d p, int j) { int i;
    if (!this.targetFunctionCheck.isSelected()) {
      return -1;
    }
    i = this.scoreFunction.replacePoint(p, j);
    
    refreshSelectedValue();
    this.graph.repaint();
    
    return i;
  }
  
  private ActionListener classIdListener() {
    return new SelectionListener(this);
  }
  

  private ActionListener loadFromLegendListener()
  {
    return new LegendImportListener(this);
  }
  
  private ActionListener copyListener() {
    return new RefreshListener2(this);
  }
  

  /**
   * Reads a BELEG legend chosen by the user into curve nodes: each entry's name is an x value and
   * its description a y value. Returns null when there is no geofactor, the dialog is cancelled,
   * the file does not exist or an entry does not parse; on success it also replaces the colour map
   * as noted further down.
   */
  final Vector readLegendPoints()
  {
    LegendPanel legend;
    
    if (this.geofactor == null) {
      return null;
    }
    Vector filterNames = new Vector();
    Vector extensions = new Vector();
    filterNames.add(new String(MainApp.localize("Bereich-Legende *.BELEG")));
    extensions.add(new String("BELEG"));
    // openFile yields null when no file is chosen.
    String path = FileDialogs.openFile(MainApp.localize("Legende auswaehlen"), filterNames, extensions, this.window);
    if (path != null)
    {


      File file = new File(path);
      if (file.exists()) {
        legend = new LegendPanel();
        Vector colorEntries = new Vector();
        legend.loadLegend(path);
        
        Vector nodes = new Vector();
        Vector entries = legend.getEntries();
        // Example: legend values 3, 2, 1 make the second entry set descending, so the colour
        // entries end as 1, 2, 3; the first entry was appended before the order was known and ends
        // last.
        boolean descending = false;
        double firstValue = Double.NaN;
        for (int j = 0; j < entries.size(); j++) {
          SymbolEntry entry = (SymbolEntry)entries.get(j);
          Point3d node = new Point3d();
          String name = entry.getName();
          try
          {
            // A name that is not a number ends the import with an error and returns null; the text
            // "NaN" parses to NaN.
            node.x = Double.parseDouble(name);
          }
          catch (NumberFormatException e)
          {
            JOptionPane.showMessageDialog(this, MainApp.localize("Ungueltige Legende"), MainApp.localize("Abbruch"), JOptionPane.ERROR_MESSAGE);
            


            return null;
          }
          String description = entry.getDescription();
          
          try
          {
            double value = Double.parseDouble(description);
            node.y = value;
            
            // only the first two entries decide whether the legend runs in descending order
            switch (j) {
            case 0: 
              firstValue = value;
              break;
            case 1: 
              if (value < firstValue) {
                descending = true;
              }
              break;
            default: 
              break;
            }
          } catch (NumberFormatException e) {
            if (description.compareToIgnoreCase("nan") == 0) {
              node.y = Double.NaN;
            } else if (j < entries.size() - 1) {
              JOptionPane.showMessageDialog(this, MainApp.localize("Ungueltige Legende"), MainApp.localize("Abbruch"), JOptionPane.ERROR_MESSAGE);
              
              return null;
            } else {
              node.y = ((Point3d)nodes.get(nodes.size() - 1)).y;
            }
          }
          // Entries with a numeric value keep their fill colour; "nan" entries get grey, unless
          // the name also parsed to NaN, in which case no colour entry is made.
          if (!Double.isNaN(node.y))
          {
            SymbolEntry colorEntry = new SymbolEntry(entry.getDescription(), entry.getName(), entry.getFillColor(), entry.getTextureKey());
            

            if (descending) {
              colorEntries.add(0, colorEntry);
            } else {
              colorEntries.add(colorEntry);
            }
            
          }
          else if (!Double.isNaN(node.x))
          {
            SymbolEntry colorEntry = new SymbolEntry(entry.getDescription(), entry.getName(), Color.gray, entry.getTextureKey());
            

            if (descending) {
              colorEntries.add(0, colorEntry);
            } else {
              colorEntries.add(colorEntry);
            }
          }
          
          node.z = 0.0D;
          
          // First and last entries add one node; each middle entry adds a step node at its x with
          // the previous y, then its own node. Example: (0, 1), (10, 2), (20, 3) give nodes (0,
          // 1), (10, 1), (10, 2), (20, 3).
          if ((j == 0) || (j == entries.size() - 1))
          {
            nodes.add(node);
          }
          else
          {
            if ((j > 0) && (j < entries.size() - 1))
            {
              Point3d stepNode = new Point3d();
              stepNode.x = node.x;
              
              stepNode.y = ((Point3d)nodes.get(nodes.size() - 1)).y;
              stepNode.z = 0.0D;
              nodes.add(stepNode);
              nodes.add(node);
            }
          }
        }
        

        // The import replaces the colour map, records the legend file path as legendPath and
        // switches off the gradient. This happens here, before the caller uses the returned nodes.
        LegendPanel colorMap = new LegendPanel(colorEntries, false);
        this.settings.colorMap = colorMap;
        this.settings.legendPath = path;
        this.settings.useGradient = false;
        
        return nodes;
      }
      
      return null;
    }
    
    return null;
  }
  

  private ActionListener suggestListener()
  {
    return new ProposalListener(this);
  }
  
  private ActionListener clearListener()
  {
    return new ClearListener(this);
  }
  
  private ActionListener resetListener()
  {
    return new ResetActionListener(this);
  }
  

  private ActionListener noStatisticsListener()
  {
    return new FilterModeListener(this);
  }
  
  private ActionListener legendLoadListener() {
    return new LegendLoadListener(this);
  }
  
  private ActionListener paletteListener() {
    return new FlagToggleListener(this);
  }
  
  /**
   * The three colour buttons get listeners of three distinct types, one per button.
   */
  private ActionListener redColorListener() {
    return new ForegroundColorListener(this);
  }
  
  private ActionListener yellowColorListener() {
    return new BackgroundColorListener(this);
  }
  
  private ActionListener greenColorListener() {
    return new HighlightColorListener(this);
  }
  

  /**
   * Reloads the controls from the geofactor's current settings, replacing the settings field. The
   * mode setters run in the order rated, decision, normalized, target, and each may re-enable or
   * clear controls set by an earlier one; the lock and profileResult blocks at the end override
   * them. Unlike loadSettings it reads the grid again to feed the chart and gives scoreFunction
   * its own curve object.
   */
  protected void refreshFromSettings()
  {
    this.settings = this.geofactor.getSettings();
    if (this.settings.scoredMode)
    {
      this.ratedDataCheck.setSelected(true);
      this.graph.setShowMarkers(false);
      this.graph.setAlternate(true);
      this.minScoreField.setText(format.format(this.settings.minValue));
      
      this.maxScoreField.setText(format.format(this.settings.maxValue));
      
      setRatedMode(true);
    } else {
      this.ratedDataCheck.setSelected(false);
      setRatedMode(false);
      this.graph.setShowMarkers(false);
      this.graph.setAlternate(false);
    }
    if (this.settings.decisionMode)
    {
      this.geoNormalizedCheck.setSelected(true);
      this.graph.setShowMarkers(false);
      setFixedMode(true);
    } else {
      this.geoNormalizedCheck.setSelected(false);
      this.graph.setShowMarkers(false);
      setFixedMode(false);
    }
    // The chart data comes from a freshly read grid, normalized first when normalizedMode is set,
    // rather than from the geofactor's legend.
    if (this.settings.normalizedMode)
    {
      this.normalizeCheck.setSelected(true);
      this.graph.setShowMarkers(false);
      ElevationGrid localLandscapeRaster = null;
      try
      {
        // Same grid reload and secondary-grid fallback as in apply.
        localLandscapeRaster = new ElevationGrid(this.geofactor.getGridUrl(), false);
      }
      catch (Exception e)
      {
        try
        {
          localLandscapeRaster = this.geofactor.getSecondaryGrid();
          localLandscapeRaster = new ElevationGrid(localLandscapeRaster.getXCoords(), localLandscapeRaster.getYCoords(), localLandscapeRaster.getOriginX(), localLandscapeRaster.getOriginY(), (float[])localLandscapeRaster.getRawValues().clone(), false, null);
        }
        catch (NullPointerException npe2)
        {
          System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
          // Without either grid the method returns here, so the target, chart type, lock and
          // profile blocks below are not applied.
          return;
        }
      }
      localLandscapeRaster = GridOperations.normalize(localLandscapeRaster);
      
      this.graph.setData(new PointDataStatistics(localLandscapeRaster.getRawValues()));
      setNormalizedMode(true);
    }
    else
    {
      this.normalizeCheck.setSelected(false);
      this.graph.setShowMarkers(false);
      ElevationGrid localLandscapeRaster = null;
      try
      {
        // Same reload and fallback as above, without normalizing.
        localLandscapeRaster = new ElevationGrid(this.geofactor.getGridUrl(), false);
      }
      catch (Exception e)
      {
        try
        {
          localLandscapeRaster = this.geofactor.getSecondaryGrid();
          
          localLandscapeRaster = new ElevationGrid(localLandscapeRaster.getXCoords(), localLandscapeRaster.getYCoords(), localLandscapeRaster.getOriginX(), localLandscapeRaster.getOriginY(), (float[])localLandscapeRaster.getRawValues().clone(), false, null);
        }
        catch (NullPointerException npe2)
        {
          System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
          return;
        }
      }
      
      this.graph.setData(new PointDataStatistics(localLandscapeRaster.getRawValues()));
      setNormalizedMode(false);
    }
    // A target function is restored when objectiveMode is set or objectiveFunction exists. It must
    // not be null on that path.
    if ((!this.settings.objectiveMode) && (this.settings.objectiveFunction == null))
    {

      this.scoreFunction = null;
      this.graph.setShowMarkers(false);
      this.targetFunctionCheck.setSelected(false);
      setTargetMode(false);
    }
    else {
      // A separate curve object is built from the stored bounds and nodes. From here on,
      // scoreFunction and settings.objectiveFunction are different instances until apply assigns
      // the curve again.
      this.scoreFunction = new PiecewiseCurve(this.settings.objectiveFunction.getGridSize(), this.settings.objectiveFunction.getLower(), this.settings.objectiveFunction.getUpper(), this.settings.objectiveFunction.getNodes());
      
      this.listening = false;
      this.levelCount = this.settings.objectiveFunction.getGridSize();
      this.levelCountField.setText(Integer.toString(this.levelCount));
      
      this.minValueField.setText(format.format(this.settings.objectiveFunction.getLower()));
      
      this.maxValueField.setText(format.format(this.settings.objectiveFunction.getUpper()));
      
      this.listening = true;
      
      resetLevels();
      refreshSelectedValue();
      
      this.graph.setShowMarkers(true);
      
      this.targetFunctionCheck.setSelected(true);
      setTargetMode(true);
    }
    // chartType values other than 1, 2 or 3 leave the radios and the plot mode as they are.
    if (this.settings.chartType == 1)
    {
      this.histogramRadio.setSelected(true);
      this.boxplotRadio.setSelected(false);
      this.cumulativeRadio.setSelected(false);
      this.graph.setMode(1);
      this.graph.repaint();
    }
    if (this.settings.chartType == 2)
    {
      this.boxplotRadio.setSelected(true);
      this.histogramRadio.setSelected(false);
      this.cumulativeRadio.setSelected(false);
      this.graph.setMode(2);
      this.graph.repaint();
    }
    if (this.settings.chartType == 3)
    {
      this.cumulativeRadio.setSelected(true);
      this.histogramRadio.setSelected(false);
      this.boxplotRadio.setSelected(false);
      this.graph.setMode(3);
      this.graph.repaint();
    }
    // A locked layout runs clearModes, which clears the mode checkboxes and drops scoreFunction,
    // then the decision box is disabled.
    if (this.settings.locked)
    {
      this.locked = true;
      clearModes();
      this.geoNormalizedCheck.setEnabled(false);
    }
    else {
      this.locked = false;
    }
    // Profile results clear and disable the decision, rated and normalize options last, after any
    // mode setter could have re-enabled them.
    if (this.settings.profileResult)
    {
      this.geoNormalizedCheck.setSelected(false);
      this.geoNormalizedCheck.setEnabled(false);
      this.ratedDataCheck.setSelected(false);
      this.ratedDataCheck.setEnabled(false);
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.normalizeCheck.setSelected(false);
      this.normalizeCheck.setEnabled(false);
    }
  }
  

  /**
   * Turning on clears the other mode boxes and disables them and every target-function control,
   * leaving the decision box itself enabled. Turning off re-enables the rated and normalize boxes,
   * unless the layout is a profile result, and the target box; it re-selects nothing.
   */
  private void setFixedMode(boolean on)
  {
    if (on)
    {
      this.geoNormalizedCheck.setEnabled(true);
      this.ratedDataCheck.setSelected(false);
      this.ratedDataCheck.setEnabled(false);
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.normalizeCheck.setSelected(false);
      this.normalizeCheck.setEnabled(false);
      this.targetFunctionCheck.setSelected(false);
      this.targetFunctionCheck.setEnabled(false);
      this.noStatisticsCheck.setSelected(false);
      this.noStatisticsCheck.setEnabled(false);
      this.levelCountField.setEnabled(false);
      this.minValueField.setEnabled(false);
      this.maxValueField.setEnabled(false);
      this.editButton.setText(MainApp.localize("Editieren"));
      this.editButton.setEnabled(false);
      this.classIdCombo.setEnabled(false);
      this.selectedField.setEnabled(false);
      this.addPointsField.setEnabled(false);
      this.suggestButton.setEnabled(false);
      this.clearButton.setEnabled(false);
      this.loadFromLegendButton.setEnabled(false);
      this.copyButton.setEnabled(false);
    }
    else
    {
      if (!this.settings.profileResult)
      {
        this.ratedDataCheck.setEnabled(true);
        this.normalizeCheck.setEnabled(true);
      }
      this.targetFunctionCheck.setEnabled(true);
    }
  }
  
  /**
   * On: enables the score fields, clears and disables the other modes and the target controls, and
   * switches the plot to its alternate display. Off: disables the score fields, turns the
   * alternate display off and re-enables the decision and normalize boxes, unless the layout is a
   * profile result, and the target box.
   */
  void setRatedMode(boolean on)
  {
    if (on)
    {
      this.ratedDataCheck.setEnabled(true);
      this.minScoreField.setEnabled(true);
      this.maxScoreField.setEnabled(true);
      this.geoNormalizedCheck.setSelected(false);
      this.geoNormalizedCheck.setEnabled(false);
      this.normalizeCheck.setSelected(false);
      this.normalizeCheck.setEnabled(false);
      this.targetFunctionCheck.setSelected(false);
      this.targetFunctionCheck.setEnabled(false);
      this.noStatisticsCheck.setSelected(false);
      this.noStatisticsCheck.setEnabled(false);
      this.levelCountField.setEnabled(false);
      this.minValueField.setEnabled(false);
      this.maxValueField.setEnabled(false);
      this.editButton.setText(MainApp.localize("Editieren"));
      this.editButton.setEnabled(false);
      this.classIdCombo.setEnabled(false);
      this.selectedField.setEnabled(false);
      this.addPointsField.setEnabled(false);
      this.suggestButton.setEnabled(false);
      this.clearButton.setEnabled(false);
      this.loadFromLegendButton.setEnabled(false);
      this.copyButton.setEnabled(false);
      this.graph.setAlternate(true);
    }
    else
    {
      if (!this.settings.profileResult)
      {
        this.geoNormalizedCheck.setEnabled(true);
        this.normalizeCheck.setEnabled(true);
      }
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.targetFunctionCheck.setEnabled(true);
      this.graph.setAlternate(false);
    }
  }
  
  /**
   * On: clears and disables the decision, rated and target options and every target control. Off:
   * re-enables the decision and rated boxes, unless the layout is a profile result, and the target
   * box.
   */
  final void setNormalizedMode(boolean on)
  {
    if (on)
    {
      this.normalizeCheck.setEnabled(true);
      this.geoNormalizedCheck.setSelected(false);
      this.geoNormalizedCheck.setEnabled(false);
      this.ratedDataCheck.setSelected(false);
      this.ratedDataCheck.setEnabled(false);
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.targetFunctionCheck.setSelected(false);
      this.targetFunctionCheck.setEnabled(false);
      this.noStatisticsCheck.setSelected(false);
      this.noStatisticsCheck.setEnabled(false);
      this.levelCountField.setEnabled(false);
      this.minValueField.setEnabled(false);
      this.maxValueField.setEnabled(false);
      this.editButton.setText(MainApp.localize("Editieren"));
      this.editButton.setEnabled(false);
      this.classIdCombo.setEnabled(false);
      this.selectedField.setEnabled(false);
      this.addPointsField.setEnabled(false);
      this.suggestButton.setEnabled(false);
      this.clearButton.setEnabled(false);
      this.loadFromLegendButton.setEnabled(false);
      this.copyButton.setEnabled(false);
    }
    else
    {
      if (!this.settings.profileResult)
      {
        this.geoNormalizedCheck.setEnabled(true);
        this.ratedDataCheck.setEnabled(true);
      }
      this.targetFunctionCheck.setEnabled(true);
    }
  }
  
  /**
   * On: enables the target controls and clears and disables the other three modes; for profile
   * results it also drops the colour map so the gradient is used. Off: disables the target
   * controls, pushes the selected chart radio to the plot and re-enables the other modes, or for
   * profile results rebuilds the colour map from the profile legend and keeps them disabled.
   */
  final void setTargetMode(boolean on)
  {
    if (on)
    {
      this.targetFunctionCheck.setEnabled(true);
      this.noStatisticsCheck.setEnabled(true);
      this.levelCountField.setEnabled(true);
      this.editButton.setEnabled(true);
      this.classIdCombo.setEnabled(true);
      this.suggestButton.setEnabled(true);
      this.selectedField.setEnabled(true);
      this.addPointsField.setEnabled(true);
      this.clearButton.setEnabled(true);
      this.loadFromLegendButton.setEnabled(true);
      this.copyButton.setEnabled(true);
      this.ratedDataCheck.setSelected(false);
      this.ratedDataCheck.setEnabled(false);
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.normalizeCheck.setSelected(false);
      this.normalizeCheck.setEnabled(false);
      this.geoNormalizedCheck.setEnabled(false);
      this.geoNormalizedCheck.setSelected(false);
      if (this.settings.profileResult)
      {
        this.settings.useGradient = true;
        this.settings.colorMap = null;
      }
    }
    else
    {
      this.noStatisticsCheck.setEnabled(false);
      this.noStatisticsCheck.setSelected(false);
      // If several radios are selected, the first of histogram, boxplot, cumulative wins and the
      // others are cleared; example: histogram and cumulative both selected give plot mode 1.
      if (this.histogramRadio.isSelected())
      {
        this.histogramRadio.setSelected(true);
        this.boxplotRadio.setSelected(false);
        this.cumulativeRadio.setSelected(false);
        this.graph.setMode(1);
        this.graph.repaint();
      }
      if (this.boxplotRadio.isSelected())
      {
        this.histogramRadio.setSelected(false);
        this.boxplotRadio.setSelected(true);
        this.cumulativeRadio.setSelected(false);
        this.graph.setMode(2);
        this.graph.repaint();
      }
      if (this.cumulativeRadio.isSelected())
      {
        this.histogramRadio.setSelected(false);
        this.boxplotRadio.setSelected(false);
        this.cumulativeRadio.setSelected(true);
        this.graph.setMode(3);
        this.graph.repaint();
      }
      this.levelCountField.setEnabled(false);
      this.classIdCombo.setEnabled(false);
      this.selectedField.setEnabled(false);
      this.addPointsField.setEnabled(false);
      this.suggestButton.setEnabled(false);
      this.clearButton.setEnabled(false);
      this.editButton.setText(MainApp.localize("Editieren"));
      this.editButton.setEnabled(false);
      this.loadFromLegendButton.setEnabled(false);
      this.copyButton.setEnabled(false);
      if (this.settings.profileResult)
      {
        LegendPanel profileLegend = this.geofactor.getProfile().modelValues;
        
        this.settings.colorMap = new LegendPanel(profileLegend.getEntries(), true);
        
        this.settings.useGradient = false;
        this.normalizeCheck.setEnabled(false);
        this.geoNormalizedCheck.setEnabled(false);
        this.ratedDataCheck.setEnabled(false);
      }
      else
      {
        this.normalizeCheck.setEnabled(true);
        this.geoNormalizedCheck.setEnabled(true);
        this.ratedDataCheck.setEnabled(true);
      }
    }
  }
  
  /**
   * Turns all four modes off through their setters and clears their boxes, then drops
   * scoreFunction and the plot markers. The final setTargetMode(false) decides the enabling: it
   * re-enables the decision, rated and normalize boxes except for profile results.
   */
  void clearModes()
  {
    setFixedMode(false);
    this.geoNormalizedCheck.setSelected(false);
    setRatedMode(false);
    this.ratedDataCheck.setSelected(false);
    setNormalizedMode(false);
    this.normalizeCheck.setSelected(false);
    setTargetMode(false);
    this.targetFunctionCheck.setSelected(false);
    this.scoreFunction = null;
    this.graph.setShowMarkers(false);
    setTargetMode(false);
  }
  
  /**
   * Values below 1, including negative ones, are rounded with 3 digits and others with 2, then
   * shown as "x,y"; Double.toString switches to exponent form from 1e7 upward, so 12345678.9 shows
   * as 1.23456789E7.
   */
  public void showCoordinates(double x, double y)
  {
    String text = null;
    
    if (x < 1.0D) {
      x = MathUtil.round(x, 3);
    } else {
      x = MathUtil.round(x, 2);
    }
    if (y < 1.0D) {
      y = MathUtil.round(y, 3);
    } else {
      y = MathUtil.round(y, 2);
    }
    text = Double.toString(x) + "," + Double.toString(y);
    
    this.coordinatesField.setText(text);
  }
  
  /**
   * Copies layout into the controls. The mode blocks form an else-if chain in the order scored,
   * decision, normalized, objective, so only the first set flag is restored; example: scoredMode
   * and objectiveMode both true restore rated mode only. The graph data comes from the geofactor's
   * legend.
   */
  public void loadSettings(GeoFactorLayout layout) {
    this.status = "Confirmed";
    this.settings = layout;
    if (this.geofactor != null)
    {
      this.graph.setData(this.geofactor.getLegend());
      // scoreFunction is the curve stored in the geofactor's own settings, not a copy, even when
      // layout is a different object.
      this.scoreFunction = this.geofactor.getSettings().objectiveFunction;
    }
    if (this.settings.scoredMode)
    {
      this.ratedDataCheck.setSelected(true);
      this.graph.setShowMarkers(false);
      this.minScoreField.setText(format.format(this.settings.minValue));
      this.maxScoreField.setText(format.format(this.settings.maxValue));
      this.graph.setAlternate(true);
      setRatedMode(true);
    }
    else if (this.settings.decisionMode)
    {
      this.geoNormalizedCheck.setSelected(true);
      this.graph.setShowMarkers(false);
      setFixedMode(true);
    }
    else if (this.settings.normalizedMode)
    {
      this.normalizeCheck.setSelected(true);
      this.graph.setShowMarkers(false);
      setNormalizedMode(true);
    }
    else if (this.settings.objectiveMode)
    {
      // Here the panel edits the stored curve object directly. objectiveMode requires
      // objectiveFunction to be non-null.
      this.scoreFunction = this.settings.objectiveFunction;
      
      this.levelCount = this.settings.objectiveFunction.getGridSize();
      this.levelCountField.setText(Integer.toString(this.levelCount));
      
      this.minValueField.setText(format.format(this.settings.objectiveFunction.getLower()));
      
      this.maxValueField.setText(format.format(this.settings.objectiveFunction.getUpper()));
      
      // resetLevels sets the curve's grid count from levelCount, which here equals its own grid
      // size.
      resetLevels();
      refreshSelectedValue();
      
      this.graph.setShowMarkers(true);
      
      this.targetFunctionCheck.setSelected(true);
      setTargetMode(true);
    }
    if (this.settings.chartType == 1)
    {
      this.histogramRadio.setSelected(true);
      this.boxplotRadio.setSelected(false);
      this.cumulativeRadio.setSelected(false);
      this.graph.setMode(1);
      this.graph.repaint();
    }
    if (this.settings.chartType == 2)
    {
      this.boxplotRadio.setSelected(true);
      this.histogramRadio.setSelected(false);
      this.cumulativeRadio.setSelected(false);
      this.graph.setMode(2);
      this.graph.repaint();
    }
    if (this.settings.chartType == 3)
    {
      this.cumulativeRadio.setSelected(true);
      this.histogramRadio.setSelected(false);
      this.boxplotRadio.setSelected(false);
      this.graph.setMode(3);
      this.graph.repaint();
    }
    // The current colours follow the layout, so the next apply writes the same colours back unless
    // a colour button changes them.
    this.currentRedColor = this.settings.minColor;
    this.currentYellowColor = this.settings.midColor;
    this.currentGreenColor = this.settings.maxColor;
    if (this.settings.profileResult)
    {
      this.geoNormalizedCheck.setSelected(false);
      this.geoNormalizedCheck.setEnabled(false);
      this.ratedDataCheck.setSelected(false);
      this.ratedDataCheck.setEnabled(false);
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.normalizeCheck.setSelected(false);
      this.normalizeCheck.setEnabled(false);
    }
    this.redColorButton.setIcon(ColorIcon.colorIcon(this.settings.minColor));
    this.yellowColorButton.setIcon(ColorIcon.colorIcon(this.settings.midColor));
    this.greenColorButton.setIcon(ColorIcon.colorIcon(this.settings.maxColor));
    // A locked layout disables nearly every option, including both reset buttons. Unlike
    // refreshFromSettings it does not run clearModes: the decision and target selections stay,
    // while rated and normalize are cleared.
    if (this.settings.locked)
    {
      this.locked = true;
      if (this.settings.decisionMode) {
        this.geoNormalizedCheck.setSelected(true);
      }
      this.geoNormalizedCheck.setEnabled(false);
      this.targetFunctionCheck.setEnabled(false);
      this.ratedDataCheck.setSelected(false);
      this.ratedDataCheck.setEnabled(false);
      this.minScoreField.setEnabled(false);
      this.maxScoreField.setEnabled(false);
      this.normalizeCheck.setSelected(false);
      this.normalizeCheck.setEnabled(false);
      this.levelCountField.setEnabled(false);
      this.minValueField.setEnabled(false);
      this.maxValueField.setEnabled(false);
      this.classIdCombo.setEnabled(false);
      
      this.suggestButton.setEnabled(false);
      this.clearButton.setEnabled(false);
      this.backLastButton.setEnabled(false);
      this.backInitialButton.setEnabled(false);
      this.loadFromLegendButton.setEnabled(false);
      this.copyButton.setEnabled(false);
      this.noStatisticsCheck.setEnabled(false);
      this.editButton.setEnabled(false);
    }
    else
    {
      // Unlocking does not re-enable controls disabled by an earlier lock, such as the reset
      // buttons.
      this.locked = false;
    }
    setVisible(true);
  }
}
