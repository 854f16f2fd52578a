/*
 * Edits how one raster geofactor, a GridView layer, is evaluated and drawn. The constructor builds
 * the whole form; setGeoFactor and then loadSettings fill it from a GeoFactorLayout and show it.
 * commitSettings reads the form back into a new layout, rebuilds the raster as raw, normalized or
 * passed through the objective function, picks a layer group, renders a SurfaceImage and hands it
 * to the geofactor. The decision, scored, normalized and objective setters each deselect and
 * disable the other three mode checks when switched on. The public point methods edit the shared
 * objective function in place, and commitSettings reads the geofactor without a null check.
 */
package app.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.GeoFactorLayout;
import app.MainApp;
import app.math.Point3d;
import app.ui2.ColorIcon;
import app.ui2.FileDialogs;
import app.ui2.LegendPanel;
import app.ui2.MathUtil;
import app.ui2.MetadataEditor;
import app.ui2.PointDataStatistics;
import app.ui2.RangeFieldValidator;
import app.ui2.SymbolEntry;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.PiecewiseCurve;
import contour.PlotPanel;
import contour.SurfaceImage;
import image.JarImageLoader;
import profile.GridView;
import profile.Layer;

public class GeoFactorDialog extends JDialog {
	/**
	 * Compared with "OK" in commitSettings to decide whether the committed layout also becomes the
	 * geofactor's saved settings. loadSettings sets it to "Confirmed", and no method of this class
	 * sets it to "OK".
	 */
	String status = "Canceld";
    Frame owner;
    /**
     * Initial pattern only: every constructor call replaces the static numberFormat with one that
     * fixes the separators. Because the field is static, that replacement applies to every dialog
     * of this class.
     */
    private static String numberPattern = "########.####";
    static DecimalFormat numberFormat = new DecimalFormat(numberPattern);
    // false while the combo boxes are filled programmatically
    boolean updating = true;
    private JButton browseButton;
    private JButton okButton;
    private JButton applyButton;
    /**
     * The layer being edited, set through setGeoFactor. commitSettings reads it without a null
     * check, so it must be set before a commit.
     */
    GridView geoFactor;
    /**
     * Current layout. Each commitSettings replaces it with a fresh object, and loadSettings
     * replaces it with the caller's own object, so code holding an older reference keeps the older
     * values.
     */
    GeoFactorLayout settings = new GeoFactorLayout();
    PlotPanel chartPanel = new PlotPanel();
    /**
     * Curve used by commitSettings to transform the raw raster through
     * GridOperations.interpolateAlongProfile; null means no objective function. Its grid holds the
     * class levels addressed by classIndex, and its nodes are the points changed by the point
     * methods below.
     */
    PiecewiseCurve objectiveFunction = null;
    /**
     * Raster that is shown and rendered. It comes from the constructor and is then replaced by
     * commitSettings with the raw, normalized or transformed grid. loadSettings fills the extent
     * fields only while it is non-null.
     */
    ElevationGrid raster = null;
    private SurfaceImage result;
    /**
     * Mirrors settings.locked. While it is true, loadSettings disables the mode checks, the
     * objective editing controls and both restore buttons.
     */
    private boolean locked = false;
    private String title = "";
    JTextField pathField;
    private String name;
    /**
     * Read-only extent display, filled by loadSettings from raster through numberFormat. Both
     * cell-size fields show the same getCellSize value.
     */
    JTextField lowerLeftX = new JTextField( 10 );
    JTextField lowerLeftY = new JTextField( 10 );
    JTextField upperRightX = new JTextField( 10 );
    JTextField upperRightY = new JTextField( 10 );
    JTextField dimensionX = new JTextField( 10 );
    JTextField dimensionY = new JTextField( 10 );
    JTextField cellSizeX = new JTextField( 10 );
    JTextField cellSizeY = new JTextField( 10 );
    MetadataEditor metadataEditor = null;
    private JButton metadataButton;
    JButton statisticsButton;
    JPanel evaluationPanel;
    JCheckBox evaluationCheck;
    JRadioButton histogramRadio;
    JRadioButton boxplotRadio;
    JRadioButton cumulativeRadio;
    private boolean refreshEnabled = true;
    JCheckBox decisionCheck;
    JCheckBox scoredCheck;
    JCheckBox normalizeCheck;
    JCheckBox objectiveCheck;
    JCheckBox noStatisticsCheck;
    /**
     * minScoreField and maxScoreField hold the scored-mode bounds parsed in commitSettings.
     * minRangeField and maxRangeField hold the objective range read by readRange, and a commit
     * that finds them still enabled resets them from the function.
     */
    JTextField minScoreField = new JTextField( 5 );
    JTextField maxScoreField = new JTextField( 5 );
    JTextField levelCountField = new JTextField( 5 );
    JTextField minRangeField = new JTextField( 5 );
    JTextField maxRangeField = new JTextField( 5 );
    JButton editButton;
    JComboBox classIdCombo;
    private JTextField pointsField = new JTextField( 18 );
    JTextField selectedField = new JTextField( 5 );
    JTextField addPointsField = new JTextField( 10 );
    private JButton loadFromLegendButton;
    private JButton copyButton;
    private JButton suggestButton;
    private JButton deleteButton;
    JButton restoreLastButton;
    JButton restoreInitialButton;
    /**
     * proposalIndex is the preset objective function ProposalAction built last, 1 to 9.
     * classIndex indexes the class levels of objectiveFunction.getGrid(). selectedPointIndex is -1
     * when no node is selected.
     */
    int proposalIndex = 0;
    /**
     * Number of score levels. Its start value 2 matches the text of levelCountField and the two
     * items, 1 and 2, that the constructor puts into classIdCombo.
     */
    int levelCount = 2;
    int classIndex = 0;
    int selectedPointIndex = -1;
    private String selectedObjectiveName = null;
    private JButton loadLegendButton;
    JCheckBox paletteCheck;
    JTextField legendNameField = new JTextField( 10 );
    JComboBox legendCombo = new JComboBox();
    private JLabel gradientLabel;
    JButton firstColorButton;
    JButton secondColorButton;
    JButton thirdColorButton;
    /**
     * Default gradient colors red, yellow and green for the three color buttons. firstColor,
     * secondColor and thirdColor start equal to them, and commitSettings copies those three into
     * minColor, midColor and maxColor.
     */
    Color thirdChooserColor = new Color( 0, 204, 0);
    Color secondChooserColor = new Color(255, 255, 0);
    Color firstChooserColor = new Color(255, 0, 0);
    Color firstColor;
    Color secondColor;
    Color thirdColor;
    /**
     * Scratch string reused while the form is built, holding each numeric field's initial text.
     */
    private String defaultText;
    /**
     * Each validator is added as both the action listener and the focus listener of its field, so
     * it is notified on Enter and on focus changes.
     */
    private RangeFieldValidator transparency2DListener;
    private RangeFieldValidator shadingListener;
    private RangeFieldValidator intervalListener;
    private RangeFieldValidator transparency3DListener;
    private RangeFieldValidator contourSpacingListener;
    private JTextField coordinatesField;
    JTextField intervalField;
    private JTextField shadingField;
    private JTextField transparency2DField;
    private JTextField transparency3DField;
    private JTextField contourSpacingField;
	JTextField geofactorNameField;
    private JCheckBox isolines2DCheck;
    private JCheckBox isolines3DCheck;
    private JCheckBox surface2DCheck;
    private JCheckBox surface3DCheck;
	
    /**
     * Builds every control once, top to bottom: raster chooser, name and metadata row, extent
     * panel, chart with its type radios, the hidden evaluation panel, legend and color choice,
     * numeric fields, and the OK and apply buttons. No values from a layout are shown yet;
     * loadSettings fills them.
     */
    public GeoFactorDialog(Frame frame, final ElevationGrid raster, String title ) {
        super( frame, title );
        this.title = title;
        setLocationRelativeTo(MainApp.mainFrame);
        owner = frame;
        // A null raster leaves the field null, and the browse button and path field are then
        // placed so that a raster can be chosen.
        if (raster != null)
        this.raster = raster;
        this.addWindowListener( new HideOnCloseListener( this ) );
        
        // Fixes '.' as the decimal separator regardless of the default locale, so text written by
        // numberFormat parses again with Double.parseDouble. The pattern keeps one integer digit
        // and up to four decimals: 0.5 formats as "0.5", 12.34567 as "12.3457" and 3.0 as "3".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        numberFormat = new DecimalFormat("########0.####", symbols);

        JPanel panel = new JPanel();
        // Document modality blocks input to the other windows of the same owner hierarchy while
        // the dialog is shown. It also makes the setVisible(true) at the end of loadSettings wait
        // until the dialog is hidden.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        this.toFront();
        GridBagLayout grid = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout( grid );
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = MainApp.borderInsets;
        constraints.gridwidth = 1;
        ImageIcon imageIcon = null;
        // The browse button uses an icon loaded from the application class path. It is created in
        // any case but only placed in the form when no raster was given.
        Image img = JarImageLoader.loadJarImage( MainApp.classPath, "images/OPEN.GIF", this );
        imageIcon = new ImageIcon( img );
        browseButton = new JButton( imageIcon );
        browseButton.setToolTipText(MainApp.localize("Auswahl des Rasternamens"));
        browseButton.setHorizontalTextPosition( SwingConstants.CENTER );
        browseButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        browseButton.addActionListener( browseListener() );
        browseButton.setBorderPainted( false );
        if (this.raster == null) {
        panel.add( browseButton, constraints );
        }
        pathField = new JTextField( "", 20 );
        pathField.setEditable( false );
        grid.setConstraints( pathField, constraints  );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        if (this.raster == null) {
        panel.add( pathField, constraints );
        }
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        JLabel label = new JLabel(MainApp.localize("Name des Geofaktors"));
        label.setForeground(new Color(0,0,0));
        constraints.gridwidth = 1;
        panel.add( label, constraints );
        // Starts with the dialog title and stays read-only. setGeofactorTitle changes it, and
        // getGeofactorName reads it back.
        geofactorNameField = new JTextField(title, 10);
        geofactorNameField.setMinimumSize(MainApp.mediumButtonSize);
        geofactorNameField.setEditable(false);
        constraints.gridwidth = 1;
        panel.add( geofactorNameField , constraints );
        metadataButton = new JButton(MainApp.localize("Metadaten"));
        metadataButton.setToolTipText(MainApp.localize("Zeigt die Metadaten."));
        metadataButton.setHorizontalTextPosition( SwingConstants.CENTER );
        metadataButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        metadataButton.addActionListener( metadataListener() );
        metadataButton.setVisible( true );
        metadataButton.setEnabled( true);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add( metadataButton, constraints );

        
        // Read-only extent grid: each row is a label followed by X and Y fields, and the REMAINDER
        // width on the last field of a row starts the next row.
        JPanel coordPanel = new JPanel();
        GridBagLayout grid1 = new GridBagLayout();
        GridBagConstraints constraints1 = new GridBagConstraints();
        coordPanel.setLayout( grid1 );
        constraints1.anchor = GridBagConstraints.WEST;
        constraints1.gridwidth = GridBagConstraints.REMAINDER;
        constraints1.insets = MainApp.borderInsets;
        label = new JLabel(MainApp.localize("Linke untere Ecke"));
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        label = new JLabel( "X:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        lowerLeftX.setText("");
        lowerLeftX.setMinimumSize(MainApp.mediumButtonSize);
        lowerLeftX.setEditable(false);
        constraints1.gridwidth = 1;
        coordPanel.add( lowerLeftX , constraints1 );
        label = new JLabel( "Y:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        lowerLeftY.setText("");
        lowerLeftY.setMinimumSize(MainApp.mediumButtonSize);
        lowerLeftY.setEditable(false);
        constraints1.gridwidth = GridBagConstraints.REMAINDER;
        coordPanel.add( lowerLeftY , constraints1 );
        label = new JLabel(MainApp.localize("Rechte obere Ecke"));
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        label = new JLabel( "X:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        upperRightX.setText("");
        upperRightX.setMinimumSize(MainApp.mediumButtonSize);
        upperRightX.setEditable(false);
        constraints1.gridwidth = 1;
        coordPanel.add( upperRightX , constraints1 );
        label = new JLabel( "Y:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        upperRightY.setText("");
        upperRightY.setMinimumSize(MainApp.mediumButtonSize);
        upperRightY.setEditable(false);
        constraints1.gridwidth = GridBagConstraints.REMAINDER;
        coordPanel.add( upperRightY , constraints1 );
        label = new JLabel( "Dimension");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        label = new JLabel( "In X:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        dimensionX.setText("");
        dimensionX.setMinimumSize(MainApp.mediumButtonSize);
        dimensionX.setEditable(false);
        constraints1.gridwidth = 1;
        coordPanel.add( dimensionX , constraints1 );
        label = new JLabel( "In Y:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        dimensionY.setText("");
        dimensionY.setMinimumSize(MainApp.mediumButtonSize);
        dimensionY.setEditable(false);
        constraints1.gridwidth = GridBagConstraints.REMAINDER;
        coordPanel.add( dimensionY , constraints1 );
        label = new JLabel(MainApp.localize("Zellengroesse"));
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        label = new JLabel( "In X:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        cellSizeX.setText("");
        cellSizeX.setMinimumSize(MainApp.mediumButtonSize);
        cellSizeX.setEditable(false);
        constraints1.gridwidth = 1;
        coordPanel.add( cellSizeX , constraints1 );
        label = new JLabel( "In Y:");
        label.setForeground(new Color(0,0,0));
        constraints1.gridwidth = 1;
        coordPanel.add( label, constraints1 );
        cellSizeY.setText("");
        cellSizeY.setMinimumSize(MainApp.mediumButtonSize);
        cellSizeY.setEditable(false);
        constraints1.gridwidth = GridBagConstraints.REMAINDER;
        coordPanel.add( cellSizeY , constraints1 );

        // Added with the REMAINDER width left over from the metadata button, so the extent panel
        // takes a full row of the outer form.
        panel.add( coordPanel, constraints );

        JPanel basePanel = new JPanel(); 
        basePanel.setLayout(new BorderLayout());
        
        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        
        JPanel leftPanel = new JPanel();
        GridBagLayout grid2 = new GridBagLayout();
        GridBagConstraints constraints2 = new GridBagConstraints();
        leftPanel.setLayout( grid2 );
        constraints2.anchor = GridBagConstraints.NORTH;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        constraints2.insets = MainApp.borderInsets;
        constraints2.gridwidth = 1;
        // The three chart-type radios are not in a ButtonGroup. loadSettings, loadFromSettings and
        // setObjectiveMode clear the other two explicitly whenever they select one.
        histogramRadio = new JRadioButton(MainApp.localize("Histogramm"));
        histogramRadio.addActionListener( chartTypeListener() );
        histogramRadio.setSelected(true);
        constraints2.gridwidth = 1;
        leftPanel.add( histogramRadio, constraints2 );
        boxplotRadio = new JRadioButton(MainApp.localize("Boxplot"));
        boxplotRadio.addActionListener( chartTypeListener() );
        constraints2.gridwidth = 1;
        leftPanel.add( boxplotRadio, constraints2 );
        cumulativeRadio = new JRadioButton(MainApp.localize("Summenkurve"));
        cumulativeRadio.addActionListener( chartTypeListener() );
        constraints2.gridwidth = 1;
        leftPanel.add( cumulativeRadio, constraints2 );
        statisticsButton = new JButton(MainApp.localize("Statistik"));
        statisticsButton.setToolTipText(MainApp.localize("Zeigt die Statistik in Textform."));
        statisticsButton.setHorizontalTextPosition( SwingConstants.CENTER );
        statisticsButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        statisticsButton.addActionListener( statisticsListener() );
        statisticsButton.setVisible( true );
        // Disabled until loadSettings finds a geofactor whose statistics can be shown.
        statisticsButton.setEnabled( false );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        leftPanel.add( statisticsButton, constraints2 );
        bottomPanel.add( leftPanel, BorderLayout.NORTH );
        JPanel chartPanelHolder = new JPanel();
        GridBagLayout grid3 = new GridBagLayout();
        GridBagConstraints constraints3 = new GridBagConstraints();
        chartPanelHolder.setLayout( grid3 );
        constraints3.anchor = GridBagConstraints.NORTH;
        constraints3.gridwidth = GridBagConstraints.REMAINDER;
        constraints3.insets = MainApp.borderInsets;
        constraints3.gridwidth = 1;
        // Replaces the instance made by the field initializer and gives it this dialog. The
        // dialog's public selectPoint, addPoint, addPoints, removePoint, movePoint and
        // showCoordinates methods are the point-editing and coordinate entry points of this class.
        chartPanel = new PlotPanel();
        chartPanel.setDialog(this);
        constraints3.gridwidth = GridBagConstraints.REMAINDER;
        chartPanelHolder.add( chartPanel, constraints3 );
        label = new JLabel(MainApp.localize("Grafik-Koordinaten"));
        label.setForeground(new Color(0,0,0));
        constraints3.gridwidth = 1;
        chartPanelHolder.add( label, constraints3 );
        coordinatesField = new JTextField( 14);
        coordinatesField.setMinimumSize(MainApp.mediumButtonSize);
        coordinatesField.setEditable(false);
        coordinatesField.setEnabled( true );
        coordinatesField.setAutoscrolls( true );
        // Blank text around a comma reserves the width of an "x,y" pair until showCoordinates
        // writes one.
        coordinatesField.setText( "                 ,                 ");
        constraints3.gridwidth = GridBagConstraints.REMAINDER;
        chartPanelHolder.add( coordinatesField, constraints3 );
        bottomPanel.add( chartPanelHolder, BorderLayout.WEST );
        basePanel.add( bottomPanel, BorderLayout.WEST );

        JPanel rightPanel = new JPanel();
        GridBagLayout grid4 = new GridBagLayout();
        GridBagConstraints constraints4 = new GridBagConstraints();
        rightPanel.setLayout( grid4 );
        constraints4.anchor = GridBagConstraints.WEST;
        constraints4.gridwidth = GridBagConstraints.REMAINDER;
        constraints4.insets = MainApp.borderInsets;
        // Starts unchecked, matching the evaluation panel, which is hidden when its construction
        // ends.
        evaluationCheck = new JCheckBox(MainApp.localize("Zeige Evaluation"));
        evaluationCheck.setSelected(false);
        evaluationCheck.addActionListener(evaluationListener());
        constraints4.gridwidth = GridBagConstraints.REMAINDER;
        rightPanel.add( evaluationCheck , constraints4 );
        evaluationPanel = new JPanel();
        GridBagLayout grid10 = new GridBagLayout();
        GridBagConstraints constraints10 = new GridBagConstraints();
        constraints10.anchor = GridBagConstraints.WEST;
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        constraints10.insets = MainApp.borderInsets;
        evaluationPanel.setLayout( grid10 );
        label = new JLabel(MainApp.localize("Parameter fuer den Geofaktor"));
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add( label, constraints10 );
        decisionCheck = new JCheckBox(MainApp.localize("Geofaktor ist ein Entscheidungs-Resultat [0,1]"));
        decisionCheck.setSelected(false);
        decisionCheck.addActionListener( decisionListener() );
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add( decisionCheck, constraints10 );
        label = new JLabel("_______________________________________");
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(label, constraints10);
        // The check and both score fields each get their own RangeListener instance, so toggling
        // the check and pressing Enter in either field reach the same kind of handler.
        scoredCheck = new JCheckBox(MainApp.localize("Geladene Daten sind bewertet"));
        scoredCheck.addActionListener(scoreFieldListener());
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(scoredCheck, constraints10);
        label = new JLabel("Minimum Score");
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = 1;
        evaluationPanel.add(label, constraints10);
        minScoreField.setText("");
        minScoreField.setToolTipText(MainApp.localize("Wert bei 0% Erfuellung der Zielsetzung. Schlechtester Fall."));
        minScoreField.setMinimumSize( MainApp.smallButtonSize );
        minScoreField.addActionListener(scoreFieldListener());
        minScoreField.setEnabled(false);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add( minScoreField, constraints10 );
        label = new JLabel("Maximum Score");
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = 1;
        evaluationPanel.add(label, constraints10);
        maxScoreField.setText("");
        maxScoreField.setToolTipText(MainApp.localize("Wert bei 100% Erfuellung der Zielsetzung. Bester Fall."));
        maxScoreField.setMinimumSize(MainApp.smallButtonSize);
        maxScoreField.addActionListener(scoreFieldListener());
        maxScoreField.setEnabled(false);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(maxScoreField, constraints10);
        normalizeCheck = new JCheckBox(MainApp.localize("Auf 0 bis 1 normieren"));
        normalizeCheck.addActionListener(normalizeListener());
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(normalizeCheck, constraints10);
        label = new JLabel("_______________________________________");
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(label, constraints10);
        objectiveCheck = new JCheckBox(MainApp.localize("Setzen einer Zielfunktion"));
        objectiveCheck.addActionListener(objectiveListener());
        constraints10.gridwidth = 1;
        evaluationPanel.add(objectiveCheck, constraints10);
        noStatisticsCheck = new JCheckBox(MainApp.localize("Keine Statistik"));
        noStatisticsCheck.addActionListener(noStatisticsListener());
        noStatisticsCheck.setEnabled(false);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(noStatisticsCheck, constraints10);
        label = new JLabel(MainApp.localize("Anzahl der Score Level"));
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = 1;
        evaluationPanel.add(label, constraints10);
        // Kept equal to levelCount. rebuildLevels refills classIdCombo with the items 1 to
        // levelCount.
        levelCountField.setText("2");
        levelCountField.setMinimumSize(MainApp.smallButtonSize);
        levelCountField.addActionListener(levelCountListener());
        levelCountField.addFocusListener(levelFocusListener());
        levelCountField.setEnabled(false);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(levelCountField, constraints10);
        JPanel scorePanel = new JPanel();
        GridBagLayout grid11 = new GridBagLayout();
        GridBagConstraints constraints11 = new GridBagConstraints();
        constraints11.anchor = GridBagConstraints.WEST;
        constraints11.gridwidth = GridBagConstraints.REMAINDER;
        constraints11.insets = MainApp.borderInsets;
        scorePanel.setLayout( grid11 );
        label = new JLabel("Minimum Score");
        label.setForeground(new Color(0,0,0));
        constraints11.gridwidth = 1;
        scorePanel.add(label, constraints11);
        // Default objective range is 0 to 1. The mode setters always disable these fields, and
        // commitSettings resets them from the function and disables them again if it finds them
        // enabled.
        minRangeField.setText("0");
        minRangeField.setToolTipText(MainApp.localize("Wert bei 0% Erfuellung der Zielsetzung. Schlechtester Fall."));
        minRangeField.setMinimumSize(MainApp.smallButtonSize);
        minRangeField.setEnabled(false);
        constraints11.gridwidth = GridBagConstraints.REMAINDER;
        scorePanel.add(minRangeField, constraints11);
        label = new JLabel("Maximum Score");
        label.setForeground(new Color(0,0,0));
        constraints11.gridwidth = 1;
        scorePanel.add(label, constraints11);
        maxRangeField.setText("1");
        maxRangeField.setToolTipText("Maximum Score");
        maxRangeField.setMinimumSize(MainApp.smallButtonSize);
        maxRangeField.setEnabled(false);
        constraints11.gridwidth = GridBagConstraints.REMAINDER;
        scorePanel.add(maxRangeField, constraints11);
        constraints10.gridwidth = 1;
        evaluationPanel.add(scorePanel, constraints10);
        editButton = new JButton(MainApp.localize("Editieren"));
        editButton.setToolTipText(MainApp.localize("Schaltet die beiden Textfelder links frei zum editieren. Diesen Knopf wieder druecken um zu bestaetigen."));
        editButton.setHorizontalTextPosition( SwingConstants.CENTER );
        editButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        editButton.addActionListener(editListener());
        editButton.setEnabled( false );
        editButton.setVisible(true);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(editButton, constraints10);
        JPanel catPanel = new JPanel();
        label = new JLabel(MainApp.localize("Klassen ID (schlecht nach optimal)"));
        label.setForeground(new Color(0,0,0));
        catPanel.add(label);
        // Items are 1-based class numbers, while classIndex is the 0-based index into the
        // function's grid. rebuildLevels resets both to the first class.
        classIdCombo = new JComboBox();
        classIdCombo.addItem( 1 );
        classIdCombo.addItem( 2 );
        classIdCombo.addActionListener(classIdListener());
        classIdCombo.setMinimumSize(MainApp.smallButtonSize);
        classIdCombo.setEnabled(false);
        catPanel.add(classIdCombo);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(catPanel, constraints10);
        JPanel pointsCountPanel = new JPanel();
        label = new JLabel(MainApp.localize("Punkte in Klasse"));
        label.setForeground(new Color(0,0,0));
        pointsCountPanel.add(label);
        pointsField.setText("");
        pointsField.setToolTipText(MainApp.localize("Nutze die Maus, gedrueckt, um durch die Werte zu scrollen, die zu einer Klasse gehoeren."));
        pointsField.setMinimumSize(MainApp.mediumButtonSize);
        pointsField.setEnabled(false);
        pointsField.setAutoscrolls(true);
        pointsCountPanel.add(pointsField);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(pointsCountPanel, constraints10);
        JPanel pointPanel = new JPanel();
        label = new JLabel(MainApp.localize("Selektiert"));
        label.setForeground(new Color(0,0,0));
        pointPanel.add(label);
        selectedField.setText("");
        selectedField.setToolTipText(MainApp.localize("x-Wert des selektierten Punktes aus der Zielfunktion."));
        selectedField.setMinimumSize(MainApp.smallButtonSize);
        selectedField.setEnabled(false);
        selectedField.setAutoscrolls(true);
        // Shows the x of the selected node, written by selectPoint through numberFormat. Its
        // action and focus listeners receive edits of that value.
        selectedField.addActionListener(selectedPointListener());
        selectedField.addFocusListener(selectedPointFocusListener());
        pointPanel.add(selectedField);
        label = new JLabel(MainApp.localize("Punkt(e) hinzu [,]"));
        label.setForeground(new Color(0,0,0));
        pointPanel.add(label);
        addPointsField.setText("");
        addPointsField.setToolTipText(MainApp.localize("Setzt die eingegebenen Werte (,-getrennt) in die Zielfunktion ein. Nutze \"Return\" zum Bestaetigen."));
        addPointsField.setMinimumSize(MainApp.mediumButtonSize);
        addPointsField.setEnabled(false);
        addPointsField.setAutoscrolls(true);
        // Takes comma-separated values, handled by AddPointsAction.
        addPointsField.addActionListener(addPointsListener());
        pointPanel.add(addPointsField);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(pointPanel, constraints10);
        loadFromLegendButton =  new JButton(MainApp.localize("Lade aus Legende"));
        loadFromLegendButton.setToolTipText(MainApp.localize("Nutzt eine BELEG Legende zur Konstruktion der Zielfunktion. Auch die Farben werden uebernommen."));
        loadFromLegendButton.setHorizontalTextPosition( SwingConstants.CENTER );
        loadFromLegendButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        loadFromLegendButton.addActionListener( loadFromLegendListener() );
        loadFromLegendButton.setVisible( true );
        loadFromLegendButton.setEnabled( false );
        constraints10.gridwidth = 1;
        evaluationPanel.add(loadFromLegendButton, constraints10);
        copyButton = new JButton(MainApp.localize("Kopiere von anderen"));
        copyButton.setToolTipText(MainApp.localize("Oeffnet eine Liste zum Auswaehlen des Geofaktors, dessen Zielfunktion hier uebernommen werden soll."));
        copyButton.setHorizontalTextPosition( SwingConstants.CENTER );
        copyButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        copyButton.addActionListener( copyListener() );
        copyButton.setVisible( true );
        copyButton.setEnabled( false );
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(copyButton, constraints10);
        suggestButton = new JButton(MainApp.localize("Schalte einen Vorschlag"));
        suggestButton.setToolTipText(MainApp.localize("Schaltet nacheinander einige Vorschlaege fuer eine Klassifizierung auf Basis von Perzentilen der Verteilung."));
        suggestButton.setHorizontalTextPosition( SwingConstants.CENTER );
        suggestButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        suggestButton.addActionListener( suggestListener() );
        suggestButton.setVisible( true );
        suggestButton.setEnabled( false );
        constraints10.gridwidth = 1;
        evaluationPanel.add(suggestButton, constraints10);
        deleteButton = new JButton(MainApp.localize("Loeschen"));
        deleteButton.setToolTipText(MainApp.localize("Loescht die aktuelle Zielfunktion und beginnt neu."));
        deleteButton.setHorizontalTextPosition( SwingConstants.CENTER );
        deleteButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        deleteButton.addActionListener( deleteListener() );
        deleteButton.setVisible( true );
        deleteButton.setEnabled( false );
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(deleteButton, constraints10);
        label = new JLabel("_______________________________________");
        label.setForeground(new Color(0,0,0));
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(label, constraints10);
        // Each restore button gets its own ResetSettingsAction. loadSettings disables both when
        // the layout is locked.
        restoreLastButton = new JButton(MainApp.localize("Zurueck- letzter"));
        restoreLastButton.setToolTipText(MainApp.localize("Setzt die Settings auf den letzten Stand zurueck."));
        restoreLastButton.setHorizontalTextPosition( SwingConstants.CENTER );
        restoreLastButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        restoreLastButton.addActionListener( restoreListener() );
        restoreLastButton.setVisible(true);
        constraints10.gridwidth = 1;
        evaluationPanel.add(restoreLastButton, constraints10);
        restoreInitialButton = new JButton(MainApp.localize("Zurueck - initial"));
        restoreInitialButton.setToolTipText(MainApp.localize("Setzt die Settings auf den initialen Stand zurueck."));
        restoreInitialButton.setHorizontalTextPosition( SwingConstants.CENTER );
        restoreInitialButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        restoreInitialButton.addActionListener( restoreListener() );
        restoreInitialButton.setVisible(true);
        constraints10.gridwidth = GridBagConstraints.REMAINDER;
        evaluationPanel.add(restoreInitialButton, constraints10);
        evaluationPanel.setVisible(false);
        constraints4.gridwidth = GridBagConstraints.REMAINDER;
        rightPanel.add(evaluationPanel, constraints4);
        basePanel.add(rightPanel, BorderLayout.CENTER);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(basePanel, constraints);
        loadLegendButton = new JButton(MainApp.localize("Lade Legende"));
        loadLegendButton.setToolTipText(MainApp.localize("Laedt eine Legenden-Datei"));
        loadLegendButton.setHorizontalTextPosition( SwingConstants.CENTER );
        loadLegendButton.setVerticalTextPosition( SwingConstants.BOTTOM );
        loadLegendButton.addActionListener( loadLegendButtonListener() );
        loadLegendButton.setVisible( true );
        constraints.gridwidth = 1;
        panel.add( loadLegendButton, constraints );
        // Recreated here, replacing the initializer's combo, with "-" as the only entry.
        // loadSettings refills it from listLegendFiles and the stored legend path.
        legendCombo = new JComboBox();
        Vector legendFiles = new Vector();
        legendFiles.add(new String("-"));
        legendCombo.addItem( (String) legendFiles.get(0));
        legendCombo.setMinimumSize(MainApp.mediumButtonSize);
        legendCombo.setAutoscrolls(true);
        legendCombo.addActionListener(legendSelectListener());
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add( legendCombo, constraints );
        listLegendFiles();
        paletteCheck = new JCheckBox(MainApp.localize("Nutze Farbpalette"));
        paletteCheck.setSelected(true);
        // The palette check and the legend combo each get a LegendComboListener. With the check
        // selected, commitSettings draws with the three gradient colors; otherwise it draws with
        // the legend chosen in the combo.
        paletteCheck.addActionListener(legendSelectListener());
        constraints.gridwidth = 1;
        panel.add(paletteCheck, constraints);
        gradientLabel = new JLabel( MainApp.localize("Farbverlauf"));
        gradientLabel.setForeground(new Color(0,0,0));
        constraints.gridwidth = 1;
        panel.add(gradientLabel, constraints);
        firstColorButton= new JButton();
        firstColorButton.setEnabled(true);
        firstColorButton.setVisible(true);
        // The committed colors start as the chooser defaults, and each button shows its color as
        // an icon. loadSettings replaces both the colors and the icons from the layout.
        firstColor = firstChooserColor;
        firstColorButton.setIcon(ColorIcon.colorIcon(firstChooserColor));
        firstColorButton.addActionListener(firstColorListener());
        secondColorButton = new JButton();
        secondColorButton.setEnabled(true);
        secondColorButton.setVisible(true);
        secondColor = secondChooserColor;
        secondColorButton.setIcon(ColorIcon.colorIcon(secondChooserColor));
        secondColorButton.addActionListener(secondColorListener());
        thirdColorButton = new JButton();
        thirdColorButton.setEnabled(true);
        thirdColorButton.setVisible(true);
        thirdColor = thirdChooserColor;
        thirdColorButton.setIcon(ColorIcon.colorIcon(thirdChooserColor));
        thirdColorButton.addActionListener(thirdColorListener());
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JPanel colPanel = new JPanel();
        colPanel.add(firstColorButton);
        colPanel.add(secondColorButton);
        colPanel.add(thirdColorButton);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(colPanel, constraints);
        label = new JLabel(MainApp.localize("Intervallbreite ( >0 )"));
        label.setForeground(new Color(0,0,0));
        defaultText = "1";
        // The interval, shading, contour-spacing and transparency fields each get a
        // RangeFieldValidator whose first two arguments match the range in the label, e.g. 0 to 1
        // for the transparencies and 0 to 10000 for shading. commitSettings parses all five fields
        // with Float.parseFloat.
        intervalField = new JTextField( 6 );
        intervalField.setText( defaultText );
        intervalField.setMinimumSize(MainApp.mediumButtonSize);
        intervalListener = new RangeFieldValidator( 0.000001f, 1000000, 1.0);
        intervalField.addActionListener( intervalListener );
        intervalField.addFocusListener( intervalListener );
        label = new JLabel(MainApp.localize("Schattierungsfaktor") + " (0..10000)");
        label.setForeground(new Color(0,0,0));
        defaultText = "0";
        shadingField = new JTextField( 6 );
        shadingField.setText( defaultText );
        shadingListener = new RangeFieldValidator( 0.0, 10000.0, 0.0 );
        shadingField.addActionListener( shadingListener );
        shadingField.addFocusListener( shadingListener );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        label = new JLabel(MainApp.localize("Isolinienabstand"));
        label.setForeground(new Color(0,0,0));
        constraints.gridwidth = 1;
        defaultText = "0";
        contourSpacingField = new JTextField( 6 );
        contourSpacingField.setText( defaultText );
        contourSpacingListener = new RangeFieldValidator( 0.0, 1000000, 0.0);
        contourSpacingField.addActionListener( contourSpacingListener );
        contourSpacingField.addFocusListener( contourSpacingListener );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.gridwidth = 1;
        // These checks feed contours2D, contours3D, surfaceOn2D and surfaceOn3D in commitSettings,
        // and loadSettings sets them back from the layout.
        isolines2DCheck = new JCheckBox(MainApp.localize("Isolinien 2D"), false);
        surface2DCheck = new JCheckBox(MainApp.localize("Flaeche darstellen 2D"), false);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        label = new JLabel(MainApp.localize("Transparenz 2D (0..1)"));
        label.setForeground(new Color(0,0,0));
        constraints.gridwidth = 1;
        panel.add(label, constraints );
        defaultText = "0";
        transparency2DField = new JTextField( 6 );
        transparency2DField.setText( defaultText );
        transparency2DListener = new RangeFieldValidator( 0.0, 1.0, 0.0 );
        transparency2DField.addActionListener( transparency2DListener );
        transparency2DField.addFocusListener( transparency2DListener );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add( transparency2DField, constraints );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        isolines3DCheck = new JCheckBox(MainApp.localize("Isolinien 3D"), false);
        constraints.gridwidth = 1;
        surface3DCheck = new JCheckBox(MainApp.localize("Flaeche darstellen 3D"), false);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        label = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
        label.setForeground(new Color(0,0,0));
        constraints.gridwidth = 1;
        defaultText = "0";
        transparency3DField = new JTextField( 6 );
        transparency3DField.setText( defaultText );
        transparency3DListener = new RangeFieldValidator( 0.0, 1.0, 0.0 );
        transparency3DField.addActionListener( transparency3DListener);
        transparency3DField.addFocusListener( transparency3DListener );
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        okButton = new JButton(MainApp.localize("OK"));
        okButton.setToolTipText(MainApp.localize("Uebernimmt die aktuellen Einstellungen und schliesst das Fenster. Der letzte Stand wird ueberschrieben."));
        okButton.addActionListener( okListener() );
        constraints.gridwidth = 1;
        panel.add( okButton, constraints );
        // OK stays disabled until loadSettings has filled the form.
        okButton.setEnabled( false);
        applyButton = new JButton(MainApp.localize("Uebernehmen"));
        applyButton.setToolTipText(MainApp.localize("Uebernimmt die aktuellen Einstellungen ohne das Fenster zu schliessen. Der letzte Stand wird noch nicht ueberschrieben."));
        applyButton.addActionListener( applyListener() );
        constraints.gridwidth = 1;
        panel.add( applyButton, constraints );
        applyButton.setEnabled( true);
        applyButton.setVisible(true);
        // getName returns this field, so it reports an empty string.
        name ="";
        
        JScrollPane sp = new JScrollPane( panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        getContentPane().add( sp );
        pack();
        // Grows the packed size by 5 percent in each direction, e.g. 800 by 600 becomes 840 by
        // 630.
        this.setSize((int) (this.getWidth() * 1.05), (int) (this.getHeight() * 1.05));
        setResizable( true );
    } 

    /**
     * Keeps the read-only name field and the window title equal to the given name.
     */
    public void setGeofactorTitle(String t) {
    	
		this.title = t;
    	this.geofactorNameField.setText(this.title);
    	this.setTitle(this.title);
    }
    
    /**
     * Rebuilds settings from the form, recomputes the raster, assigns a group if the geofactor has
     * none, renders the result image and hands the layout and image to the geofactor, which is
     * then refreshed. Returns false early, before any image is built, when neither the grid URL
     * nor a secondary grid yields a raster. Returns false after an error dialog when a numeric
     * field does not parse; in that case the image is still built and applied.
     */
    final boolean commitSettings() {
    	boolean rasterFound = false;
    	int geofactorType = 1;
    	
    	// Range fields left enabled mean an unfinished edit. The fields are reset to the
    	// function's current bounds and disabled, so the typed values are dropped.
    	if (maxRangeField.isEnabled() || minRangeField.isEnabled()) {
            minRangeField.setText(Double.toString(objectiveFunction.getLower()));
            maxRangeField.setText(Double.toString(objectiveFunction.getUpper()));
            editButton.setText(MainApp.localize("Editieren"));
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
    	}
    	// Skalierungen beachten und vorbehalten; falls Zielfunktion benutzt wird Raster daraus erzeugen
    	
    	settings = new GeoFactorLayout();
    	settings.geoType = geofactorType;
    	
    	// profileResult marks a geofactor backed by a profile. It decides below whether the legend
    	// comes from the profile's result values.
    	if (geoFactor.getProfile() != null) {
    		settings.profileResult = true;
    	}
    	// chartType: 1 histogram, 2 boxplot, 3 cumulative curve.
    	// loadSettings maps the same codes back to the radios and to chartPanel.setMode.
    	if (histogramRadio.isSelected()) {
    		settings.chartType = 1;
    	}
    	if (boxplotRadio.isSelected()) {
    		settings.chartType = 2;
    	}
    	if (cumulativeRadio.isSelected()) {
    		settings.chartType = 3;
    	}
    	if (decisionCheck.isSelected()) {
            settings.decisionMode = true;
    	} else {
            settings.decisionMode = false;
    	}
    	ElevationGrid raw = null;
    	// Normalized mode reads the raw grid again from the geofactor's grid URL. If that throws,
    	// a clone of the secondary grid's values is used, and if there is no secondary grid the
    	// NullPointerException ends the commit with false. Setting rasterFound skips the plain
    	// reload at the end.
    	if (normalizeCheck.isSelected()) {
    		rasterFound = true;
    		settings.normalizedMode = true;
            try {
            	raw = new ElevationGrid(geoFactor.getGridUrl(), false);
            }  catch (Exception e) {
                try {
                    ElevationGrid secondaryGrid = geoFactor.getSecondaryGrid();
                	raw = new ElevationGrid(secondaryGrid.getXCoords(), secondaryGrid.getYCoords(), secondaryGrid.getOriginX(), secondaryGrid.getOriginY(), 
                       secondaryGrid.getRawValues().clone(), false, null);
                } catch (NullPointerException npe) {
                    System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                    return false;
                }
            }
        	// The geofactor gets the normalized grid and statistics built from the normalized
        	// values, so its legend matches what is drawn.
        	raster = GridOperations.normalize(raw);
    		geoFactor.setGrid( raster );
            geoFactor.setLegend( new PointDataStatistics( raster.getRawValues() ) );
    		settings.setRange( raster.getMinZ(), raster.getMaxZ());
            // d is the digit count passed to MathUtil.round for the displayed interval. dx
            // in (1,10) gives 1, (0.1,1) gives 2, (0.01,0.1) gives 3. Everything else gives 4,
            // including the exact bounds 0.1, 1.0 and 10.0 and any dx of 10 or more. Example: dx =
            // 0.25 gives d = 2.
            double dx = settings.classInterval;
            int d = 4;
            boolean found = false;
            if (dx > 1.0 && dx < 10.0 ) {
                d = 1; 
                found = true;
            } 
            if (dx > 0.1 && dx < 1.0 ) {
                d = 2; 
                found = true;
            }
            if (dx > 0.01 && dx < 0.1 ) {
                d = 3; 
                found = true;
            }
            // The rounded interval is only written to the field; the commit step further down
            // parses it back into settings.classInterval.
            double interval = MathUtil.round(settings.classInterval, d);
            intervalField.setText(Double.toString(interval));
    		
    	} else {
    		settings.normalizedMode = false;
    	}
    	// Objective mode needs a function with at least one node. Otherwise the check is cleared,
    	// setObjectiveMode(false) restores the plain controls, and the raster is loaded by the
    	// plain path below.
    	if (objectiveCheck.isSelected()) {
    		if (objectiveFunction == null) {
    			settings.objectiveMode = false;
                objectiveCheck.setSelected(false);
                setObjectiveMode(false);
    		} else {
    			if (objectiveFunction.getNodes().isEmpty()) {
    				settings.objectiveMode = false;
                    objectiveCheck.setSelected(false);
                    setObjectiveMode(false);
    			} else {
    				rasterFound = true;
    				settings.objectiveMode = true;
    				settings.objectiveFunction = objectiveFunction;
                    // Unlike normalized mode, the legend statistics here come from the raw values
                    // before transformation. The same fallback applies: grid URL first, then the
                    // secondary grid.
                    try {
                    	raw = new ElevationGrid(geoFactor.getGridUrl(), false);
                        geoFactor.setLegend(new PointDataStatistics( raw.getRawValues() ));
                    }  catch (Exception e) {
                        try {
                            ElevationGrid secondaryGrid = geoFactor.getSecondaryGrid();
                        	raw = new ElevationGrid(secondaryGrid.getXCoords(), secondaryGrid.getYCoords(), secondaryGrid.getOriginX(), secondaryGrid.getOriginY(), 
                               secondaryGrid.getRawValues().clone(), false, null);
                            geoFactor.setLegend(new PointDataStatistics( raw.getRawValues() ));
                        } catch (NullPointerException npe) {
                            System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                            return false;
                        }
                    }
                	// The transformed grid replaces the geofactor's grid, and the range and
                	// interval come from the transformed values. The interval's digit count
                	// follows the rule given in the normalized branch.
                	raster = GridOperations.interpolateAlongProfile(raw, objectiveFunction);
            		geoFactor.setGrid( raster );
            		settings.setRange( raster.getMinZ(), raster.getMaxZ());
                    double dx = settings.classInterval;
                    int d = 4;
                    boolean found = false;
                    if (dx > 1.0 && dx < 10.0 ) {
                        d = 1; 
                        found = true;
                    } 
                    if (dx > 0.1 && dx < 1.0 ) {
                        d = 2; 
                        found = true;
                    }
                    if (dx > 0.01 && dx < 0.1 ) {
                        d = 3; 
                        found = true;
                    }
                    double interval = MathUtil.round(settings.classInterval, d);
                    intervalField.setText(Double.toString(interval));
                    // a result geofactor keeps its stored legend if one is named
                    if (settings.profileResult) {
                        if (settings.legendPath != null) {
                            try {
                                settings.colorMap =  new LegendPanel();
                                settings.colorMap.loadLegend(settings.legendPath);
                            } catch (Exception e) {
                               settings.colorMap = null;    
                               settings.fixed = true;
                            }
                        } 
                    }
    			}
    		}
    	} else {
    		settings.objectiveMode = false;
    		settings.objectiveFunction = null;
    	}
    	// Scored mode copies the two score bounds. These parses are not inside any try, so a
    	// non-number in either field throws NumberFormatException out of commitSettings.
    	if (scoredCheck.isSelected()) {
    		settings.scoredMode = true;
            settings.maxValue = Double.parseDouble(maxScoreField.getText());
            settings.minValue = Double.parseDouble(minScoreField.getText());
    	} else {
    		settings.scoredMode = false;
    	}
    	// Neither normalized nor objective mode produced a raster. Decision mode keeps the
    	// geofactor's current grid; any other case reloads the raw grid with the same fallback. A
    	// profile result then takes its legend from a new LegendPanel over the profile's result
    	// values.
    	if (!rasterFound) {
            if (settings.decisionMode) {
            	raster = geoFactor.getGrid();
            } else {
                try {
                	raw = new ElevationGrid(geoFactor.getGridUrl(), false);
                    geoFactor.setLegend(new PointDataStatistics( raw.getRawValues() ));
                }  catch (Exception e) {
                    try {
                        ElevationGrid secondaryGrid = geoFactor.getSecondaryGrid();
                    	raw = new ElevationGrid(secondaryGrid.getXCoords(), secondaryGrid.getYCoords(), secondaryGrid.getOriginX(), secondaryGrid.getOriginY(), 
                           secondaryGrid.getRawValues().clone(), false, null);
                        geoFactor.setLegend(new PointDataStatistics( raw.getRawValues() ));
                    } catch (NullPointerException npe) {
                        System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                        return false;
                    }
                }
                raster = raw;
                geoFactor.setGrid(raster);
                if (settings.profileResult) {
                    settings.colorMap = new LegendPanel(geoFactor.getProfile().resultValues.getEntries(), true);
                    settings.fixed = false;
                }
            }
    		// Whichever grid was chosen sets the range, and the displayed interval uses the same
    		// digit rule as the normalized branch.
    		settings.setRange( raster.getMinZ(), raster.getMaxZ());
            double dx = settings.classInterval;
            int d = 4;
            boolean found = false;
            if (dx > 1.0 && dx < 10.0 ) {
                d = 1; 
                found = true;
            } 
            if (dx > 0.1 && dx < 1.0 ) {
                d = 2; 
                found = true;
            }
            if (dx > 0.01 && dx < 0.1 ) {
                d = 3; 
                found = true;
            }
            double interval = MathUtil.round(settings.classInterval, d);
            intervalField.setText(Double.toString(interval));
    	}
		// The locked state is stored in settings.locked; loadSettings and loadFromSettings turn it
		// back into locked.
		settings.locked = locked;
		// Stays true unless a numeric field fails to parse below.
		boolean selectionOk = true;
		// Two cases. A non-result geofactor, or a result geofactor in objective or normalized
		// mode, follows the palette check. A result geofactor in neither mode keeps the profile's
		// own result legend under the path "resultlegend".
		if ((settings.profileResult && (settings.objectiveMode || settings.normalizedMode)) || !settings.profileResult){
	    	// Here fixed (saved as ISFIXED) serves as the gradient switch: true means the image is drawn
	    	// from the three gradient colors, false from colorMap (see the SurfaceImage choice further
	    	// down). The other views read useGradient for that.
	    	if (paletteCheck.isSelected()) {
	    		settings.fixed = true;
	    	} else {
	    		settings.fixed = false;
	            // A legend is loaded from the combo only when none was set earlier in this commit,
	            // e.g. by the plain branch for a profile result. The combo's selected text is used
	            // as the path and stored as legendPath.
	            if (settings.colorMap == null) {
	            	LegendPanel legend = new LegendPanel();
            		String key = (String) legendCombo.getSelectedItem();
      				legend.loadLegend(key);
      				settings.colorMap = legend;
      				settings.legendPath = key;
	            }
	    	}
		} else if (settings.profileResult && !settings.objectiveMode && !settings.normalizedMode) {
			// nur die originale Ergebnisfarbe
    		settings.fixed = false;
    		settings.colorMap = geoFactor.getProfile().resultValues;
    		settings.legendPath = "resultlegend";
		}
		// commit fields
		if (selectionOk) {
            // A parse failure stops at the first bad field: fields before it are already copied,
            // and the bad one and those after it keep the fresh layout's values. E.g. a bad
            // transparency 2D keeps the new classInterval and shading but not transparency 3D or
            // the contour interval.
            try {
	    		settings.classInterval = Float.parseFloat(intervalField.getText());
	    		settings.shadingLevel = Float.parseFloat(shadingField.getText());
	    		settings.transparency2D = Float.parseFloat(transparency2DField.getText());
	    		settings.transparency3D = Float.parseFloat(transparency3DField.getText());
	    		settings.contourInterval = Float.parseFloat(contourSpacingField.getText());
            } catch (NumberFormatException nfe) {
                JOptionPane.showMessageDialog(this, "Ungueltige Eingabe einer Zahl", "Fehler", JOptionPane.ERROR_MESSAGE );
                selectionOk = false;
            }

    		// The colors are copied even after a parse failure, since they are set in the same
    		// block after the catch.
    		settings.minColor = firstColor;
    		settings.midColor = secondColor;
    		settings.maxColor = thirdColor;

		}
        settings.contours2D = isolines2DCheck.isSelected();
        settings.contours3D = isolines3DCheck.isSelected();
        settings.surfaceOn2D = surface2DCheck.isSelected();
        settings.surfaceOn3D = surface3DCheck.isSelected();
        // decide on the group of the geofactor
        if (geoFactor.getGroup() == null) {
        	// look for fitting
        	HashMap rejectedGroups = new HashMap();
        	// rejectedGroups holds, in lower case, each group whose grid differed. A group seen
        	// again on another layer is not compared twice, and the same keys keep the generated
        	// names below from reusing a group that does not fit.
        	boolean fitFound = false;
        	Vector layers = MainApp.mainWindow.getLayers();
        	int numLayers = layers.size();
        	// Layers are scanned in order, and the first grouped GridView whose grid matches gives
        	// its group. The geofactor being edited has no group at this point, so it never
        	// matches itself.
        	for (int l = 0; l < numLayers; l++) {
        		Layer lay = (Layer) layers.get(l);
        		if (lay instanceof GridView) {
        			String group = lay.getGroup();
        			if (group != null) {
            			if (!rejectedGroups.containsKey(group.toLowerCase())) {
            				double cs1 = ((GridView) lay).getGrid().getCellSize();
            				double orx1 = ((GridView) lay).getGrid().getOriginX();
            				double ory1 = ((GridView) lay).getGrid().getOriginY();
            				int rdx1 =  ((GridView) lay).getGrid().getXCoords().length;
            				int rdy1 =  ((GridView) lay).getGrid().getYCoords().length;
            				// deviation metric
            				double cs2 = geoFactor.getGrid().getCellSize();
            				double orx2 = geoFactor.getGrid().getOriginX();
            				double ory2 = geoFactor.getGrid().getOriginY();
            				int rdx2 =  geoFactor.getGrid().getXCoords().length;
            				int rdy2 =  geoFactor.getGrid().getYCoords().length;
                			// A match needs cell sizes within 1e-6, origins within 0.001 in X and
                			// Y, and equal column and row counts. E.g. cell sizes 25.0 and
                			// 25.0000005 match, while origins 100.000 and 100.002 reject the
                			// group.
                			if (!(Math.abs(cs1 - cs2) > 1e-6)) {
                				if (!(Math.abs(orx1 - orx2) > 0.001)) {
                   					if (!(Math.abs(ory1 - ory2) > 0.001)) {
                    					// The counts are ints, so a difference below 1e-6 means
                    					// they are equal.
                    					if (Math.abs(rdx1 - rdx2) < 1e-6) {
                    						if (Math.abs(rdy1 - rdy2) < 1e-6) {
                                                geoFactor.setGroup(group);
                                                fitFound = true;

                    						} else {
                        						rejectedGroups.put(group.toLowerCase(), false);
                    						}
                    					} else {
                    						rejectedGroups.put(group.toLowerCase(),false);
                    					}
                   					} else {
                   						rejectedGroups.put(group.toLowerCase(), false);
                   					}

                				} else {
                					rejectedGroups.put(group.toLowerCase(), false);
                				}

                			} else {
                				rejectedGroups.put(group.toLowerCase(), false);
                			}
                		
            			}
        			}
        			if (fitFound) {
        				break;
        			}
        		} 
        	}
        	// With no fitting group, names are tried as prefix-1, prefix-2 and so on, using one
        	// prefix in decision mode and another otherwise. The first name not among the rejected
        	// groups is set; e.g. if the group prefix-1 was rejected, prefix-2 is used. After 100
        	// tries the loop ends even if that name was rejected, and then no group is set.
        	if (!fitFound) {
        		boolean redo = false;
        		String x = "";
        		int cnt = 0;
        		do {
        			cnt = cnt + 1;
        			String[] ta = new String[2];
        			if (settings.decisionMode) {
            			ta[0] =  MainApp.localize("SMCA-Ergebnis");
        			} else {
        				ta[0] = MainApp.localize("GeofaktorGruppe");
        			}
        			ta[1] = Integer.toString(cnt);
        	        x = String.join("-", ta);
        			if (!rejectedGroups.containsKey(x.toLowerCase())) {
        				geoFactor.setGroup(x);
                        redo = true;
        			}
        			if (cnt == 100) {
        				redo = true;
        			}
        		} while (!redo);
        	}
        }
		// fixed false draws the raster through colorMap. Otherwise a gradient image is built from
		// the three colors, class interval, transparency, shading and geoType.
		if (geoFactor != null) {
            result = null;
			if (settings.fixed == false) {
                result = new SurfaceImage(settings.colorMap,
                    settings.transparency2D,
                    raster, false);
			} else {
	            result = new SurfaceImage(settings.minColor,
	                settings.midColor, settings.maxColor, settings.classInterval, settings.transparency2D, settings.shadingLevel, settings.geoType,
	            	raster, false);
			}
    		geoFactor.setGridResult( result );
    		// Only an "OK" status also stores the layout as the saved settings. The display
    		// settings are always replaced, and the geofactor is then refreshed to show the new
    		// image.
    		if (status.equals("OK")) {
    			geoFactor.setSavedSettings(settings);
    		}
    		
			geoFactor.setDisplaySettings(settings);
    		geoFactor.refresh();
		}
		return selectionOk;
    }

    /**
     * Each factory below binds a control to a listener class that is handed this dialog; the
     * handlers' behaviour lives in those classes.
     */
    private ActionListener applyListener() {
        return new ConfirmAction( this );
    }

    public String getStatus() {
        return status;
    }

    public GridView getGeoFactor() {
        return geoFactor;
    }

    public PiecewiseCurve getObjectiveFunction() {
        return objectiveFunction;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getGeofactorName() {
    	return geofactorNameField.getText();
    }
    
    /**
     * Null until commitSettings has built an image. It is reset to null at the start of each
     * commit that has a geofactor.
     */
    public SurfaceImage getResult() {
        return result;
    }

    /**
     * Returns the live object, which after loadSettings is the caller's own layout.
     */
    public GeoFactorLayout getSettings() {
        return settings;
    }

    public boolean isLocked() {
    	return locked;
    }
    
    private ActionListener metadataListener() {
        return new MetadataListener( this );
    }
    
    private ActionListener statisticsListener() {
        return new StatisticsListener( this );
    }
    private ActionListener chartTypeListener() {
        return new RadioGroupListener( this );
    }
    private ActionListener evaluationListener() {
        return new PanelVisibilityListener( this );
    }
    private ActionListener decisionListener() {
        return new FlagToggleListener( this );
    }
    private ActionListener scoreFieldListener() {
        return new RangeListener( this );
    }
    private ActionListener normalizeListener() {
        return new RasterToggleListener( this );
    }
    private ActionListener objectiveListener() {
        return new EnableCheckboxAction( this );
    }

    /**
     * Lists the x of every node lying on the selected class level, rounded with 3 digits and
     * separated by ", ". E.g. with level 0.5 selected and nodes (2, 0.5), (4.25, 0.5) and (6,
     * 1.0), the field shows "2.0, 4.25". Returns without touching the field when there is no
     * function or refreshEnabled is false. classIndex must index the function's grid.
     */
    final void updatePointsLabel() {
        String text = "";
        if (objectiveFunction == null) {
            return;
        }
        if (!refreshEnabled) {
            return;
        }
        Vector nodes = objectiveFunction.getNodes();
        Vector lGrid = objectiveFunction.getGrid();
        int count = nodes.size();
        for (int s = 0; s < count; s++) {
            Point3d p = (Point3d) nodes.get(s);
            // collect the x values of all points lying on the selected class level
            if (Math.abs(p.y - ((Double) lGrid.get(classIndex)).doubleValue()) < 1e-6) {
                if (text.isEmpty()) {
                    text = Double.toString(MathUtil.round(p.x, 3));
                } else {
                    text = text + ", " + Double.toString(MathUtil.round(p.x, 3));
                }
            }
        }
        pointsField.setText(text);
    }

    final ActionListener levelCountListener() {
        return new IterationsFieldAction( this );
    }
    /**
     * The level count field gets both action and focus listeners, so Enter and focus events both
     * reach the level-count handlers.
     */
    private FocusListener levelFocusListener() {
        return new IterationsFocusListener( this );
    }
    private ActionListener editListener() {
        return new EditButtonAction( this );
    }
    private ActionListener selectedPointListener() {
        return new PointValueAction( this );
    }
    private FocusListener selectedPointFocusListener() {
        return new PointValueFocusListener( this );
    }
    /**
     * Parses the objective range fields into {low, high}. A parse failure, or a minimum not
     * strictly below the maximum, shows an error on the main window and returns null. E.g. "1" and
     * "1" fail, as does NaN in either field, since comparisons with NaN are false.
     */
    final double[] readRange() {
        double[] result = new double[2];
        double low = 0.0;
        double high = 1.0;
        
        try {
            String lowS = minRangeField.getText();
            String highS = maxRangeField.getText();
            low = Double.parseDouble( lowS );
            high = Double.parseDouble( highS ); 
            if (!(low < high)) {
                JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Minimum muss kleiner sein als Maximum"), MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
                return null;
            }
            result[0] = low;
            result[1] = high;
            return result;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Ungueltige Eingabe. Nur Zahlen!"), MainApp.localize("Fehler"), JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }
    /**
     * Sets the function's grid count to levelCount and refills classIdCombo with 1 to levelCount,
     * selecting class 1 so that classIndex 0 stays valid for any count. updating is lowered while
     * the items change and is true on return, whatever it was before the call. objectiveFunction
     * must be non-null.
     */
    final void rebuildLevels() {
        updating = false;
        objectiveFunction.setGridCount(levelCount);
        classIdCombo.removeAllItems();
        for (int s = 0; s < levelCount; s++) {
            classIdCombo.addItem(s + 1);
        }
        classIdCombo.setSelectedItem(1);
        classIndex = 0;
        updating = true;
    }
    private ActionListener addPointsListener() {
        return new AddPointsAction( this );
    }

    /**
     * Offers every other GridView layer, compared by name, whose settings hold an objective
     * function. It copies the chosen layer's function, range, level count and legend into this
     * dialog. The choice is read from selectedObjectiveName, which setSelectedObjective sets; null
     * or empty copies nothing.
     */
    final void copyFromOther() {
        Vector pList;
        Vector candidates = new Vector();
        Vector layers = MainApp.mainWindow.getLayers();
        int l = layers.size();
        for (int k = 0; k < l; k++) {
            if (((Layer)layers.get(k)) instanceof GridView) {
                if ( this.geoFactor == null ||
                   ((GridView) (layers.get(k))).getName().compareTo(this.geoFactor.getName()) != 0) {
                    if (((GridView) (layers.get(k))).getSettings().objectiveFunction != null ) {
                        candidates.add(((GridView) (layers.get(k))));
                    }
                }
            }
        }
        String[] layerNames = new String[candidates.size()];
        l = candidates.size();
        for (int k = 0; k < l; k++) {
            layerNames[k] = ((GridView) (candidates.get(k))).getName();
        }
        new ListSelectionDialog(MainApp.localize("Selektiere aus Geofaktoren eine Zielfunktion"), this, layerNames, 0);
        boolean found = false;
        double xmax = -1e33;
        double xmin = 1e33;
        Vector copiedNodes = null;
        LegendPanel colorMap = null;
        String colorLegend = "";
        if (selectedObjectiveName != null) {
            if (!selectedObjectiveName.equals("")) {
                int idx;
                PiecewiseCurve sourceFunction = null;
                l = candidates.size();
                for (idx = 0; idx < l; idx++) {
                    if (((GridView) (candidates.get(idx))).getName().equals(selectedObjectiveName)) {
                       found  = true;
                       sourceFunction = ((GridView) (candidates.get(idx))).getSettings().objectiveFunction;
                       colorMap = ((GridView) (candidates.get(idx))).getSettings().colorMap;
                       colorLegend = ((GridView) (candidates.get(idx))).getSettings().legendPath;
                       copiedNodes = new Vector();
                       break;
                    }
                }
                if (sourceFunction != null) {
                    int gridSize = sourceFunction.getGridSize();
                    double lower = sourceFunction.getLower();
                    double upper = sourceFunction.getUpper();
                    Vector sourceNodes = sourceFunction.getNodes();
                    l = sourceNodes.size();
                    // Nodes are copied into new Point3d objects one by one, so editing the copy
                    // does not move the source geofactor's nodes. The legend, by contrast, is
                    // shared by reference.
                    for (int c = 0; c < l; c++) {
                        Point3d node = new Point3d();
                        node.x = ((Point3d)sourceNodes.get(c)).x;
                        node.y = ((Point3d)sourceNodes.get(c)).y;
                        node.z = ((Point3d)sourceNodes.get(c)).z;
                        copiedNodes.add(node);
                    }
                    PiecewiseCurve copy = new PiecewiseCurve(gridSize, lower, upper, copiedNodes);
                    settings.objectiveFunction = copy;
                    settings.objectiveMode = true;
                    objectiveFunction = copy;
                    // updating is lowered for the field changes. rebuildLevels raises it again, so
                    // the combo is then set to class 1 with updating already true.
                    updating = false;
                    levelCount = settings.objectiveFunction.getGridSize();
                    levelCountField.setText(Integer.toString(levelCount));
                    minRangeField.setText(numberFormat.format(settings.objectiveFunction.getLower()));
                    maxRangeField.setText(numberFormat.format(settings.objectiveFunction.getUpper()));
                    rebuildLevels();
                    updatePointsLabel();
                    classIdCombo.setSelectedItem(1);
                    updating = true;
                    // If the source has no legend, the copy draws with the gradient. Otherwise its
                    // legend path is selected in the combo, and added first when the combo does
                    // not list it, since a non-editable JComboBox ignores a selection it does not
                    // contain.
                    if (colorMap == null) {
                        settings.colorMap = null;
                        settings.fixed = true;
                    } else {
                        settings.colorMap = colorMap;
                        settings.legendPath = colorLegend;
                        try {
                            legendCombo.setSelectedItem(colorLegend);
                            if (colorLegend != null && !colorLegend.equals(legendCombo.getSelectedItem())) {
                                legendCombo.addItem(colorLegend);
                                legendCombo.setSelectedItem(colorLegend);
                            }
                        } catch (Exception e) {
                            legendCombo.addItem(colorLegend);
                            legendCombo.setSelectedItem(colorLegend);
                        }
                        settings.fixed = false;
                        paletteCheck.setSelected(false);
                    }
                    pList = null;
                    classIndex = 0;
                    // The plot highlights the first class and shows the node markers of the copied
                    // function.
                    chartPanel.setHighlightIndex(classIndex);
                    chartPanel.setShowMarkers( true );
                    chartPanel.repaint();           
                } 
            } else {
                return;
            }
        }
            
    }

    /**
     * copyFromOther reads this value after its selection dialog; null or empty copies nothing.
     */
    public void setSelectedObjective(String name) {
        selectedObjectiveName = name;
    }

    /**
     * Acts only in objective mode with a function. -1 clears the selection and the field; any
     * other index must be a valid node index. The node's x is shown, and the class combo moves to
     * the level equal to the node's y within 1e-6, staying on the current class when no level
     * matches.
     */
    public void selectPoint(int idx) {
        int l;
        int k;
        if (objectiveFunction == null) {
            return;
        }
        if (objectiveCheck.isSelected()) {
            Vector lGrid;
            l = -1;
            if (idx == l) {
                selectedPointIndex = idx;
                selectedField.setText("");
                return;
            }
            selectedPointIndex = idx;
            Point3d p = (Point3d) objectiveFunction.getNodes().get(selectedPointIndex);
            selectedField.setText(numberFormat.format(p.x));
            l = classIdCombo.getSelectedIndex();
            lGrid = objectiveFunction.getGrid();
            k = lGrid.size();
            for (int s = 0; s < k; s++) {
                double d = ((Double) (lGrid.get(s))).doubleValue();
                if (Math.abs(p.y - d) < 1e-6) {
                    l = s;
                    break;
                }
            }
            classIdCombo.setSelectedIndex(l);
        }
    }

    /**
     * Ignored unless objective mode is checked. After the node is added, the selection is cleared
     * in the dialog and the plot, the class's point list is rebuilt and the plot is repainted;
     * addPoints does the same for a batch.
     */
    public void addPoint(Point3d p) {
        if (objectiveCheck.isSelected() == false) {
            return;
        }
        objectiveFunction.addPoint(p);
        selectedPointIndex = -1;
        chartPanel.setSelectedIndex(selectedPointIndex);
        selectPoint(selectedPointIndex);
        updatePointsLabel();
        chartPanel.repaint();
    }

    public void addPoints(Vector curvePoints) {
        if (objectiveCheck.isSelected() == false) {
            return;
        }
        objectiveFunction.addPoints(curvePoints);
        selectedPointIndex = -1;
        chartPanel.setSelectedIndex(selectedPointIndex);
        selectPoint(selectedPointIndex);
        updatePointsLabel();
        chartPanel.repaint();
    }

    /**
     * Ignored unless objective mode is checked; removing the node is left to the function's
     * removeNear.
     */
    public void removePoint(Point3d point) {
        if (objectiveCheck.isSelected() == false) {
            return;
        }
        objectiveFunction.removeNear(point);
        updatePointsLabel();
        chartPanel.repaint();
    }

    /**
     * Returns -1 when objective mode is off; otherwise returns the index that replacePoint reports
     * for the moved node.
     */
    public int movePoint( Point3d p, int idx) {
        if (objectiveCheck.isSelected() == false) {
            return -1;
        }
        int index = objectiveFunction.replacePoint(p, idx);
        updatePointsLabel();
        chartPanel.repaint();
        return index;
    }
    private ActionListener classIdListener() {
        return new SelectionComboAction( this );
    }
    private ActionListener legendSelectListener() {
        return new LegendComboListener( this );
    }
    private ActionListener loadFromLegendListener() {
        return new BuildFunctionAction( this );
    }
    /**
     * Asks for a .BELEG legend and turns it into objective-function points, and also derives a
     * legend that becomes the colorMap. Returns null when there is no geofactor, the choice is
     * cancelled or the file is missing, or after an error dialog for a bad entry.
     */
    final Vector loadLegend() {
        Vector functionPoints;
        if (geoFactor == null) {
            return null;
        }
        String name;
        Vector displayNames = new Vector();
        Vector extensionList = new Vector();
        displayNames.add(new String( MainApp.localize("Bereich-Legende *.BELEG") ));
        extensionList.add(new String( "BELEG" ));
        name = FileDialogs.openFile( MainApp.localize("Legende auswaehlen"), displayNames, extensionList, owner );
        if (name != null) {
            File f = new File(name);
            if (f.exists()) {
                LegendPanel legend = new LegendPanel();
                Vector legendParts = new Vector();
                legend.loadLegend(name);
                functionPoints = new Vector();
                double v = -1e33;
                boolean descending = false;
                Vector entries = legend.getEntries();
                int l = entries.size();
                // Each entry's name gives x and its description gives y. The first and last
                // entries add one point each; each middle entry adds a point at its x with the
                // previous y and then one with its own y, which forms steps. E.g. entries (0,
                // "1"), (10, "2"), (20, "3") give (0,1), (10,1), (10,2), (20,3).
                for (int f0 = 0; f0 < l; f0++) {
                    Point3d p;
                    SymbolEntry entry = (SymbolEntry) entries.get(f0);
                    p = new Point3d();
                    String string = entry.getName();
                    try {
                        p.x = Double.parseDouble( string );
                    } catch (NumberFormatException nfe) {
                        JOptionPane.showMessageDialog( this, MainApp.localize("Ungueltige Legende"), MainApp.localize("Abbruch"),JOptionPane.ERROR_MESSAGE);
                        return null;
                    }
                    string = entry.getDescription();
                    try {
                        double u = Double.parseDouble(string);
                        p.y = u;
                        // Only the first two descriptions decide the direction. A second value
                        // below the first marks the legend as descending, and the derived entries
                        // are then prepended, so they end up in reverse order.
                        switch(f0) {
                            case 0: v = u;
                            break;
                            case 1: 
                            if (u < v) {
                                descending = true;
                            }
                            default:
                        }
                    } catch (NumberFormatException nfe) {
                        // A description of "nan", in any case, gives NaN. A bad description before
                        // the last entry aborts, and a bad last description repeats the previous
                        // y.
                        if ((string.compareToIgnoreCase("nan") == 0)) {
                            p.y = Double.NaN;
                        } else if (f0 < entries.size()-1) {
                            JOptionPane.showMessageDialog( this, MainApp.localize("Ungueltige Legende"), MainApp.localize("Abbruch"),JOptionPane.ERROR_MESSAGE);
                            return null;
                        } else {
                            p.y = ((Point3d)(functionPoints.get(functionPoints.size()-1))).y;
                        }
                    }
                    // Entries with a numeric y keep their fill color, while NaN entries are kept
                    // in gray. Each derived entry is built with its description passed before its
                    // name.
                    if (!Double.isNaN(p.y)) { 
                        SymbolEntry part = new SymbolEntry(
                           ((SymbolEntry) (entries.get(f0))).getDescription(),
                           ((SymbolEntry) (entries.get(f0))).getName(),
                           ((SymbolEntry) (entries.get(f0))).getFillColor(),
                           ((SymbolEntry) (entries.get(f0))).getTextureKey()
                        );
                        if (descending) {
                            legendParts.add(0, part);
                        } else {
                        legendParts.add(part);
                        }
                    } else {
                        if (!Double.isNaN(p.x)) {
                            SymbolEntry part = new SymbolEntry(
                               ((SymbolEntry) (entries.get(f0))).getDescription(),
                               ((SymbolEntry) (entries.get(f0))).getName(),
                               Color.gray,
                               ((SymbolEntry) (entries.get(f0))).getTextureKey()
                            );
                            if (descending) {
                                legendParts.add(0, part);
                            } else {
                            legendParts.add(part);
                        }
                    
                        }
                    }
                    p.z = 0;
                    if (f0 == 0 || f0 == entries.size()-1) {
                        functionPoints.add(p);
                    } else {
                        if (f0 > 0 && f0 < entries.size()-1) {
                            Point3d q = new Point3d();
                            q.x = p.x;
                            q.y = ((Point3d)(functionPoints.get(functionPoints.size()-1))).y;
                            q.z = 0;
                            functionPoints.add(q);
                            functionPoints.add(p);
                        } 
                    }
                }
                String tmpLegend = null;
                LegendPanel loadedLegend = null;
                LegendPanel derivedLegend = new LegendPanel(legendParts, false);
                // The derived legend is stored next to the chosen file with "_tfunc.BELEG"
                // appended, e.g. a.BELEG becomes a.BELEG_tfunc.BELEG. If a file of that name
                // already exists, it is only selected, not rewritten.
                tmpLegend = name + "_tfunc.BELEG";
                // test, if legend file name already selected as new legend    
                settings.colorMap = derivedLegend;
                settings.fixed = false;
                settings.legendPath = tmpLegend;
                loadedLegend = new LegendPanel();
                loadedLegend.loadLegend(tmpLegend);
                if (new File(tmpLegend).exists()) {
                    // already stored, select
                    legendCombo.setSelectedItem(tmpLegend);

                } else {
                    BufferedWriter writer;
                    PrintWriter out;
                    try {
                        // Each derived entry is written as one tab-separated line: name,
                        // description, red, green, blue, alpha and texture key. A write failure is
                        // only printed, and the path is still added to the combo.
                        writer = new BufferedWriter(new FileWriter(tmpLegend));
                        out = new PrintWriter(writer);
                        entries = derivedLegend.getEntries();
                        l = entries.size();
                        for (int idx = 0; idx < l; idx++) {
                            SymbolEntry entry = (SymbolEntry) entries.get(idx);
                            out.println(entry.getName() + "\t" + entry.getDescription()
                                + "\t" + entry.getFillColor().getRed() + "\t" + entry.getFillColor().getGreen()
                                + "\t" + entry.getFillColor().getBlue() + "\t" + entry.getFillColor().getAlpha()
                                + "\t" + entry.getTextureKey()
                            );
                        }
                        out.flush();
                        out.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } 
                    legendCombo.addItem(tmpLegend);
                    legendCombo.setSelectedItem(tmpLegend);
                }
                // Clearing the palette check makes the next commit draw with this derived legend
                // rather than the gradient.
                paletteCheck.setSelected(false);
                return functionPoints;
            }
        }
        return null;
    }

    /**
     * These two factories bind copyButton to ProposalAction and suggestButton to RefreshAction.
     */
    private ActionListener copyListener() {
        return new ProposalAction( this );
    }
    private ActionListener suggestListener() {
        return new RefreshAction( this );
    }
    private ActionListener deleteListener() {
        return new ResetFieldsAction( this );
    }
    private ActionListener restoreListener() {
        return new ResetSettingsAction( this );
    }

    private ActionListener noStatisticsListener() {
        return new ModeRadioAction( this );
    }

    /**
     * Restores the controls from the current settings rather than from a passed layout. It reloads
     * the raw grid, normalized when normalizedMode is set, for the chart statistics, and returns
     * on the spot if no raster is found, skipping the later steps. The mode setters run one after
     * another, so scoredMode with decisionMode false ends with normalizeCheck re-enabled by
     * setDecisionMode(false).
     */
    final void loadFromSettings() {
        ElevationGrid raw = null;
        if (settings.scoredMode) {
            // enable score range field
            scoredCheck.setSelected(true);
            chartPanel.setShowMarkers( false);
            chartPanel.setAlternate(true);
            minScoreField.setText(numberFormat.format(settings.minValue));
            maxScoreField.setText(numberFormat.format(settings.maxValue));
            setScoredMode(true);

        } else {
            scoredCheck.setSelected(false);
            setScoredMode(false);
            chartPanel.setShowMarkers( false);
            chartPanel.setAlternate(false);
        }
        if (settings.decisionMode) {
            decisionCheck.setSelected(true);
            chartPanel.setShowMarkers( false);
            setDecisionMode(true);
        } else {
            decisionCheck.setSelected(false);
            chartPanel.setShowMarkers( false);
            setDecisionMode(false);
        }

        if (settings.normalizedMode) {
            normalizeCheck.setSelected(true);
            chartPanel.setShowMarkers( false);
            raw = null;
            try {
            	raw = new ElevationGrid(geoFactor.getGridUrl(), false);
            }  catch (Exception e) {
                try {
                    ElevationGrid secondaryGrid = geoFactor.getSecondaryGrid();
                	raw = new ElevationGrid(secondaryGrid.getXCoords(), secondaryGrid.getYCoords(), secondaryGrid.getOriginX(), secondaryGrid.getOriginY(), 
                       secondaryGrid.getRawValues().clone(), false, null);
                } catch (NullPointerException npe) {
                    System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                	return;
                }
            }
            ElevationGrid rawNormalized = GridOperations.normalize(raw);
            chartPanel.setData(new PointDataStatistics( rawNormalized.getRawValues() ));
            setNormalizedMode(true);
        } else {
        	normalizeCheck.setSelected(false);
            chartPanel.setShowMarkers( false);
            raw = null;
            try {
            	raw = new ElevationGrid(geoFactor.getGridUrl(), false);
            }  catch (Exception e) {
                try {
                    ElevationGrid secondaryGrid = geoFactor.getSecondaryGrid();
                	raw = new ElevationGrid(secondaryGrid.getXCoords(), secondaryGrid.getYCoords(), secondaryGrid.getOriginX(), secondaryGrid.getOriginY(), 
                       secondaryGrid.getRawValues().clone(), false, null);
                } catch (NullPointerException npe) {
                    System.out.println("ERROR: Did not found the original raster from this geofactors. STOP!");
                	return;
                }
            }
            chartPanel.setData(new PointDataStatistics( raw.getRawValues() ));
            setNormalizedMode(false);
        }
        // The objective function is rebuilt as a new PiecewiseCurve from the stored one.
        // rebuildLevels then refills the class combo and selects class 1.
        if (settings.objectiveMode == false && settings.objectiveFunction == null) {
            objectiveFunction = null;
            chartPanel.setShowMarkers( false);
            objectiveCheck.setSelected(false);
            setObjectiveMode(false);
        } else {
            objectiveFunction = new PiecewiseCurve( settings.objectiveFunction.getGridSize(),
               settings.objectiveFunction.getLower(),
               settings.objectiveFunction.getUpper(),
               settings.objectiveFunction.getNodes()
            );
            updating = false;
            levelCount = settings.objectiveFunction.getGridSize();
            levelCountField.setText(Integer.toString(levelCount));
            minRangeField.setText(numberFormat.format(settings.objectiveFunction.getLower()));
            maxRangeField.setText(numberFormat.format(settings.objectiveFunction.getUpper()));
            updating = true;
            rebuildLevels();
            updatePointsLabel();
            chartPanel.setShowMarkers( true );
            objectiveCheck.setSelected(true);
            setObjectiveMode(true);
        }
        // chartType codes outside 1 to 3 leave the radios and the plot mode as they were.
        if (settings.chartType == 1) {
            histogramRadio.setSelected(true);
            boxplotRadio.setSelected(false);
            cumulativeRadio.setSelected(false);
            chartPanel.setMode(1);
            chartPanel.repaint();           
        }
        if (settings.chartType == 2) {
            boxplotRadio.setSelected(true);
            histogramRadio.setSelected(false);
            cumulativeRadio.setSelected(false);
            chartPanel.setMode(2);
            chartPanel.repaint();            
        }
        if (settings.chartType == 3) {
            cumulativeRadio.setSelected(true);
            histogramRadio.setSelected(false);
            boxplotRadio.setSelected(false);
            chartPanel.setMode(3);
            chartPanel.repaint();            
        }
        // A locked layout clears every mode and the function through resetObjective and keeps
        // decisionCheck disabled.
        if (settings.locked) {
        	locked = true;
        	resetObjective();
        	decisionCheck.setEnabled(false);
        } else {
        	locked = false;
        }
        // The numeric fields show the stored values through Float.toString, e.g. 0.5f as "0.5".
        intervalField.setText(Float.toString(settings.classInterval));
        shadingField.setText(Float.toString(settings.shadingLevel));
        transparency2DField.setText(Float.toString(settings.transparency2D));
        transparency3DField.setText(Float.toString(settings.transparency3D));
    }

    /**
     * Decision mode. Turning it on clears and disables the scored, normalized and objective modes
     * along with every objective editing control. Turning it off only re-enables those three mode
     * checks and leaves the other controls as they are.
     */
    void setDecisionMode(boolean flag) {
        if (flag) {
            decisionCheck.setEnabled( true);
            scoredCheck.setSelected(false);
            scoredCheck.setEnabled(false);
            minScoreField.setEnabled(false);
            maxScoreField.setEnabled(false);
            normalizeCheck.setSelected(false);
            normalizeCheck.setEnabled(false);
            objectiveCheck.setSelected(false);
            objectiveCheck.setEnabled(false);
            noStatisticsCheck.setSelected(false);
            noStatisticsCheck.setEnabled(false);
            levelCountField.setEnabled(false);
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
            editButton.setText(MainApp.localize("Editieren"));
            editButton.setEnabled(false);
            classIdCombo.setEnabled(false);
            selectedField.setEnabled(false);
            addPointsField.setEnabled(false);
            suggestButton.setEnabled(false);
            deleteButton.setEnabled(false);
            loadFromLegendButton.setEnabled(false);
            copyButton.setEnabled(false);
        } else {
            scoredCheck.setEnabled(true);
            normalizeCheck.setEnabled( true);
            objectiveCheck.setEnabled( true);
        }
    }

    /**
     * Scored mode. Turning it on enables the score fields, clears and disables the decision,
     * normalize and objective checks and the objective controls, and sets the plot's alternate
     * display. Turning it off disables the score fields, re-enables the other three checks and
     * clears the alternate display.
     */
    void setScoredMode(boolean flag) {
        if (flag) {
            scoredCheck.setEnabled(true);
            minScoreField.setEnabled(true);
            maxScoreField.setEnabled(true);
            decisionCheck.setSelected(false);
            decisionCheck.setEnabled(false);
            normalizeCheck.setSelected(false);
            normalizeCheck.setEnabled(false);
            objectiveCheck.setSelected(false);
            objectiveCheck.setEnabled(false);
            noStatisticsCheck.setSelected(false);
            noStatisticsCheck.setEnabled(false);
            levelCountField.setEnabled(false);
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
            editButton.setText(MainApp.localize("Editieren"));
            editButton.setEnabled(false);
            classIdCombo.setEnabled(false);
            selectedField.setEnabled(false);
            addPointsField.setEnabled(false);
            suggestButton.setEnabled(false);
            deleteButton.setEnabled(false);
            loadFromLegendButton.setEnabled(false);
            copyButton.setEnabled(false);
            chartPanel.setAlternate(true);
        } else {
            minScoreField.setEnabled(false);
            maxScoreField.setEnabled(false);
            decisionCheck.setEnabled(true);
            normalizeCheck.setEnabled( true);
            objectiveCheck.setEnabled( true);
            chartPanel.setAlternate(false);
        }
    }

    /**
     * Normalized mode. Turning it on clears and disables the decision, scored and objective
     * checks, the score fields and the objective controls. Turning it off re-enables only those
     * three checks.
     */
    final void setNormalizedMode(boolean flag) {
        if (flag) {
            normalizeCheck.setEnabled(true);
            decisionCheck.setSelected(false);
            decisionCheck.setEnabled(false);
            scoredCheck.setSelected(false);
            scoredCheck.setEnabled(false);
            minScoreField.setEnabled(false);
            maxScoreField.setEnabled(false);
            objectiveCheck.setSelected(false);
            objectiveCheck.setEnabled(false);
            noStatisticsCheck.setSelected(false);
            noStatisticsCheck.setEnabled(false);
            levelCountField.setEnabled(false);
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
            editButton.setText(MainApp.localize("Editieren"));
            editButton.setEnabled(false);
            classIdCombo.setEnabled(false);
            selectedField.setEnabled(false);
            addPointsField.setEnabled(false);
            suggestButton.setEnabled(false);
            deleteButton.setEnabled(false);
            loadFromLegendButton.setEnabled(false);
            copyButton.setEnabled(false);
        } else {
            decisionCheck.setEnabled(true);
            scoredCheck.setEnabled( true);
            objectiveCheck.setEnabled( true);
        }
    }

    /**
     * Objective mode. Turning it on enables the editing controls and clears the competing modes;
     * for a profile result it also enables the color controls and picks the gradient or the combo
     * legend at once. Turning it off re-applies the selected radio's chart mode and disables the
     * editing controls. A profile result then loses its color controls and gets a legend from the
     * profile's result values, while other geofactors get the three mode checks back.
     */
    final void setObjectiveMode(boolean flag) {
        if (flag) {
            objectiveCheck.setEnabled(true);
            noStatisticsCheck.setEnabled(true);
            levelCountField.setEnabled(true);
            editButton.setEnabled(true);
            classIdCombo.setEnabled(true);
            selectedField.setEnabled(true);
            addPointsField.setEnabled(true);
            suggestButton.setEnabled(true);
            deleteButton.setEnabled(true);
            loadFromLegendButton.setEnabled(true);
            copyButton.setEnabled(true);
            scoredCheck.setSelected(false);
            scoredCheck.setEnabled(false);
            minScoreField.setEnabled(false);
            maxScoreField.setEnabled(false);
            normalizeCheck.setSelected(false);
            normalizeCheck.setEnabled(false);
            decisionCheck.setEnabled(false);
            decisionCheck.setSelected(false);
            if (settings.profileResult) {
            	firstColorButton.setEnabled(true);
            	secondColorButton.setEnabled(true);
            	thirdColorButton.setEnabled(true);
            	paletteCheck.setEnabled(true);
            	loadLegendButton.setEnabled(true);
                legendCombo.setEnabled(true);
                if (paletteCheck.isSelected()) {
            		// goto geofactor default colors gradient
            		settings.fixed = true;
            		settings.colorMap = null;
            	} else {
            		settings.fixed = false;
            		LegendPanel legend = new LegendPanel();
            		String key = (String) legendCombo.getSelectedItem();
      				legend.loadLegend(key);
      				settings.colorMap = legend;
      				settings.legendPath = key;
            	}
            }
            
        } else {
            noStatisticsCheck.setSelected(false);
            if (histogramRadio.isSelected()) {
                // Each branch re-selects the same radio and clears the other two, then sets the
                // matching plot mode and repaints.
                histogramRadio.setSelected(true);
                boxplotRadio.setSelected(false);
                cumulativeRadio.setSelected(false);
                chartPanel.setMode(1);
                chartPanel.repaint();           
            }
            if (boxplotRadio.isSelected()) {
                histogramRadio.setSelected(false);
                boxplotRadio.setSelected(true);
                cumulativeRadio.setSelected(false);
                chartPanel.setMode(2);
                chartPanel.repaint();            
            }
            if (cumulativeRadio.isSelected()) {
                histogramRadio.setSelected(false);
                boxplotRadio.setSelected(false);
                cumulativeRadio.setSelected(true);
                chartPanel.setMode(3);
                chartPanel.repaint();            
            }
            noStatisticsCheck.setEnabled(false);
            levelCountField.setEnabled(false);
            classIdCombo.setEnabled(false);
            selectedField.setEnabled(false);
            addPointsField.setEnabled(false);
            suggestButton.setEnabled(false);
            deleteButton.setEnabled(false);
            editButton.setText(MainApp.localize("Editieren"));
            editButton.setEnabled(false);
            loadFromLegendButton.setEnabled(false);
            copyButton.setEnabled(false);
            if (settings.profileResult) {
            	firstColorButton.setEnabled(false);
            	secondColorButton.setEnabled(false);
            	thirdColorButton.setEnabled(false);
            	paletteCheck.setEnabled(false);
            	loadLegendButton.setEnabled(false);
                legendCombo.setEnabled(false);	
            	LegendPanel legend = geoFactor.getProfile().resultValues;
            	settings.colorMap = new LegendPanel(legend.getEntries(), true);
            	settings.fixed = false;
                normalizeCheck.setEnabled(false);
                decisionCheck.setEnabled(false);
                scoredCheck.setEnabled(false);
            } else {
            	normalizeCheck.setEnabled(true);
            	decisionCheck.setEnabled(true);
            	scoredCheck.setEnabled(true);
            }
        }
    }

    /**
     * Turns all four modes off in order, unchecking each one, drops the objective function and
     * hides the plot markers.
     */
    final void resetObjective() {
        setDecisionMode(false);
        decisionCheck.setSelected(false);
        setScoredMode(false);
        scoredCheck.setSelected(false);
        setNormalizedMode(false);
        normalizeCheck.setSelected(false);
        setObjectiveMode(false);
        objectiveCheck.setSelected(false);
        objectiveFunction = null;
        chartPanel.setShowMarkers( false);
        setObjectiveMode(false); 
    }
    private ActionListener firstColorListener() {
        return new SurfaceColorAction( this );
    }
    private ActionListener secondColorListener() {
        return new AltSurfaceColorAction( this );
    }
    private ActionListener thirdColorListener() {
        return new SurfaceColorListener( this );
    }

    /**
     * Collects legend files with beleg or paleg extensions in lower or upper case. In an exported
     * session these are entry names inside the session zip, matched by ending. Otherwise they are
     * full paths in the default directory, matched by containing the extension, so "x.beleg.bak"
     * is listed from the directory but would not be from the zip. A zip error, a missing directory
     * or an empty directory gives an empty list.
     */
    private Vector listLegendFiles() {
        String contents;
        ZipFile zfReader = null;
        Vector legendList = new Vector();
        if (MainApp.isBidExported) {
            try {
                File f = new File(MainApp.sessionName);
                zfReader = new ZipFile(f);

                Enumeration fileList = zfReader.entries();
                while (fileList.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry)fileList.nextElement();
                    contents = ze.toString();
                    if (contents.endsWith("beleg") || contents.endsWith("BELEG")
                            || contents.endsWith("paleg") || contents.endsWith("PALEG")) {
                        legendList.add(contents);
                    }
                }
                zfReader.close();
                return legendList;
            } catch (Exception e) {
                System.out.println("no legend files in project");
                return legendList;
            }
        } else {
            File f = MainApp.getDefaultDirectoryFile();
            String[] contentsList;
            if (f.isDirectory() == false) {
                return legendList;
            }
            contentsList = f.list();
            if (contentsList.length < 1) {
                return legendList;
            }
            for  (int k = 0; k < contentsList.length; k++) {
                contents = contentsList[k];
                if (contentsList[k].indexOf(".beleg") >= 0 
                      || contentsList[k].indexOf(".BELEG") >= 0 
                      || contentsList[k].indexOf(".paleg") >= 0 
                      || contentsList[k].indexOf(".PALEG") >= 0) {
                    contents = MainApp.getDefaultDirectoryFile() 
                                + System.getProperty("file.separator")
                                + contentsList[k];
                    legendList.add(contents);
                }
            }
            return legendList;
        }
    }
    private ActionListener loadLegendButtonListener() {
        return new LegendChooserListener( this );
    }
    private ActionListener okListener() {
        return new MainOkListener( this );
    }
   

	/**
	 * The layer must be a GridView; any other Layer throws ClassCastException here.
	 */
	public void setGeoFactor(Layer l) {
		geoFactor = (GridView) l;
	}

	/**
	 * Writes the cursor position as "x,y", rounding with 3 digits below 1 and with 2 digits from 1
	 * up. Negative values are all below 1, so they get 3 digits.
	 */
	public void showCoordinates(double x, double y) {
        double rx, ry;
        if (x < 1.0) {
            rx = MathUtil.round(x, 3);     
        } else {
            rx = MathUtil.round(x, 2); 
        }
        if (y < 1.0) {
            ry = MathUtil.round(y, 3);     
        } else {
            ry = MathUtil.round(y, 2); 
        }
    	coordinatesField.setText(Double.toString(rx) + "," + Double.toString(ry));
	}

    private ActionListener browseListener() {
        return new RasterChooserListener(  this );
    }

	
	/**
	 * Shows the dialog for a layout. It fills the legend combo and extent fields, takes s as the
	 * live settings, restores modes, chart type, numbers, colors and lock state, enables OK, and
	 * finally calls setVisible(true), which waits while the modal dialog is open.
	 */
	public void loadSettings(GeoFactorLayout s) {
		status = "Confirmed";
		Vector legendFiles = listLegendFiles();
		updating = false;
		// The combo lists the stored legend path first, then every found legend file except one
		// equal to that path, so the path appears once. updating is lowered while the items
		// change.
		legendCombo.removeAllItems();
		if (!(s.legendPath == null) && !(s.legendPath.equals(""))) {
		    legendCombo.addItem(s.legendPath);
		}
		int legendCount = legendFiles.size();
		for (int l = 0; l < legendCount; l++) {
			if (null != s.legendPath) {
			   if (!((String)legendFiles.get(l)).equals(s.legendPath))
				legendCombo.addItem( (String) legendFiles.get(l));
			} else {
			   legendCombo.addItem( (String) legendFiles.get(l));
			}
	    }
	    if (!(s.legendPath == null) && !(s.legendPath.equals(""))) {
	        legendCombo.setSelectedItem(s.legendPath);
	    }
	    updating = true;
	    // The extent fields are filled only when the constructor received a raster. The counts are
	    // the last column and row index plus one, e.g. a last column index of 99 shows 100.
	    if (raster != null) {
	    	lowerLeftX.setText(numberFormat.format(raster.getOriginX()));
	    	lowerLeftY.setText(numberFormat.format(raster.getOriginY()));
	    	upperRightX.setText(numberFormat.format(raster.getMaxXValue()));
	    	upperRightY.setText(numberFormat.format(raster.getMaxYValue()));
	    	dimensionX.setText(numberFormat.format(raster.getLastColIndex()+1));
			dimensionY.setText(numberFormat.format(raster.getLastRow()+1));
			cellSizeX.setText(numberFormat.format(raster.getCellSize()));
			cellSizeY.setText(numberFormat.format(raster.getCellSize()));
	    }
	    // settings now refers to s itself, so the colorMap and fixed changes below also change
	    // the caller's object.
	    settings = s;
        // The chart shows the geofactor's legend statistics, and objectiveFunction starts as the
        // geofactor's current function; the objective branch below may replace it with the
        // layout's function.
        if (geoFactor != null) {
            chartPanel.setData( geoFactor.getLegend() );
            objectiveFunction = geoFactor.getSettings().objectiveFunction;
            statisticsButton.setEnabled(true);
        } else {
        	statisticsButton.setEnabled(false);
        }
        // Modes are restored by priority: scored, then decision, then normalized, then objective.
        // Only the first one set in the layout is applied; when none is set, the score and
        // objective controls are disabled.
        if (settings.scoredMode) {
        
            // enable score range field
            scoredCheck.setSelected(true);
            chartPanel.setShowMarkers( false);
            minScoreField.setText(numberFormat.format(settings.minValue));
            maxScoreField.setText(numberFormat.format(settings.maxValue));
            chartPanel.setAlternate(true);
            setScoredMode(true);
        } else {
        	if (settings.decisionMode) {
                decisionCheck.setSelected(true);
                chartPanel.setShowMarkers( false);
                setDecisionMode(true);
        	} else {
        		if (settings.normalizedMode) {
        	        normalizeCheck.setSelected(true);
        	        chartPanel.setShowMarkers( false);
        	        setNormalizedMode(true);
        		} else {
        			if (settings.objectiveMode) {
        	            // The layout's function object itself becomes objectiveFunction, so point
        	            // edits change the layout's function until commitSettings builds a fresh
        	            // layout.
        	            objectiveFunction = settings.objectiveFunction;
        	            updating = false;
        	            levelCount = settings.objectiveFunction.getGridSize();
        	            levelCountField.setText(Integer.toString(levelCount));
        	            minRangeField.setText(numberFormat.format(settings.objectiveFunction.getLower()));
        	            maxRangeField.setText(numberFormat.format(settings.objectiveFunction.getUpper()));
        	            rebuildLevels();
        	            updatePointsLabel();
        	            updating = true;
        	            noStatisticsCheck.setSelected(false);
        	            chartPanel.setShowMarkers( true );
        	            objectiveCheck.setSelected(true);
        	            setObjectiveMode(true);
        			} else {
                        minScoreField.setEnabled(false);
                        maxScoreField.setEnabled(false);
                        levelCountField.setEnabled(false);
                        minRangeField.setEnabled(false);
                        maxRangeField.setEnabled(false);
                        noStatisticsCheck.setEnabled(false);
                        editButton.setEnabled(false);
                        suggestButton.setEnabled(false);
                        deleteButton.setEnabled(false);
        			}
        		}
        	}
        }
        if (settings.chartType == 1) {
            histogramRadio.setSelected(true);
            boxplotRadio.setSelected(false);
            cumulativeRadio.setSelected(false);
            chartPanel.setMode(1);
            chartPanel.repaint();           
        }
        if (settings.chartType == 2) {
            boxplotRadio.setSelected(true);
            histogramRadio.setSelected(false);
            cumulativeRadio.setSelected(false);
            chartPanel.setMode(2);
            chartPanel.repaint();            
        }
        if (settings.chartType == 3) {
            cumulativeRadio.setSelected(true);
            histogramRadio.setSelected(false);
            boxplotRadio.setSelected(false);
            chartPanel.setMode(3);
            chartPanel.repaint();            
        }
        intervalField.setText(Float.toString(settings.classInterval));
        shadingField.setText(Float.toString(settings.shadingLevel));
        transparency2DField.setText(Float.toString(settings.transparency2D));
        transparency3DField.setText(Float.toString(settings.transparency3D));

        // The committed colors follow the layout, so a commit without color changes keeps them,
        // and the button icons show them.
        firstColor = settings.minColor;
    	secondColor = settings.midColor;
    	thirdColor = settings.maxColor;
    	// With a colorMap and a legend path, the combo selects the entry equal to the path,
    	// ignoring case. With a colorMap but no path, the combo is disabled.
    	if (settings.colorMap != null) {
           if (settings.legendPath  != null) {
        	   int count = legendCombo.getItemCount();
               for (int x = 0; x < count; x++) {
            	   if ( ((String) legendCombo.getItemAt(x)).compareToIgnoreCase(settings.legendPath) == 0) {
            		   legendCombo.setSelectedItem(settings.legendPath);
            	   }
               }
               legendCombo.setEnabled(true);
           } else {
        	   legendCombo.setEnabled(false);
           }
    	}
        // The palette check mirrors fixed, which commitSettings uses as the gradient switch.
        if (settings.fixed) {
        	paletteCheck.setSelected(true);
        } else {
        	paletteCheck.setSelected(false);
        }
    	
    	firstColorButton.setIcon(ColorIcon.colorIcon(settings.minColor));
    	secondColorButton.setIcon(ColorIcon.colorIcon(settings.midColor));
    	thirdColorButton.setIcon(ColorIcon.colorIcon(settings.maxColor));
    	// A profile result outside objective mode locks the color controls and draws with a new
    	// legend over the profile's result values. A profile result never allows decision, scored
    	// or normalized mode. Other geofactors, or no geofactor, get all color controls enabled.
    	if (geoFactor != null) {
        	if (geoFactor.getProfile() != null) {
            	if (!settings.objectiveMode) {
                	firstColorButton.setEnabled(false);
                	secondColorButton.setEnabled(false);
                	thirdColorButton.setEnabled(false);
                 	paletteCheck.setEnabled(false);
                 	loadLegendButton.setEnabled(false);
                    legendCombo.setEnabled(false);	
                 	LegendPanel legend = geoFactor.getProfile().resultValues;
                 	settings.colorMap = new LegendPanel(legend.getEntries(), true);
                 	settings.fixed = false;
            	} else {
            		firstColorButton.setEnabled(true);
                	secondColorButton.setEnabled(true);
                	thirdColorButton.setEnabled(true);
                 	paletteCheck.setEnabled(true);
                 	loadLegendButton.setEnabled(true);
                    legendCombo.setEnabled(true);            		
            	}
                decisionCheck.setSelected(false);
                decisionCheck.setEnabled(false);
                scoredCheck.setSelected(false);
                scoredCheck.setEnabled(false);
                minScoreField.setEnabled(false);
                maxScoreField.setEnabled(false);
                normalizeCheck.setSelected(false);
                normalizeCheck.setEnabled(false);
        	} else {
        		firstColorButton.setEnabled(true);
        		secondColorButton.setEnabled(true);
        		thirdColorButton.setEnabled(true);
        	 	paletteCheck.setEnabled(true);
        	 	loadLegendButton.setEnabled(true);
        	    legendCombo.setEnabled(true);
        	}
    	} else {
    		firstColorButton.setEnabled(true);
    		secondColorButton.setEnabled(true);
    		thirdColorButton.setEnabled(true);
    	 	paletteCheck.setEnabled(true);
    	 	loadLegendButton.setEnabled(true);
    	    legendCombo.setEnabled(true);
    	}

    	surface2DCheck.setSelected(settings.surfaceOn2D);
    	surface3DCheck.setSelected(settings.surfaceOn3D);
    	isolines2DCheck.setSelected(settings.contours2D);
    	isolines3DCheck.setSelected(settings.contours3D);
        contourSpacingField.setText(Float.toString(settings.contourInterval));
        // A locked layout disables every mode and objective control, including both restore
        // buttons. Only the decision check's stored state stays visible.
        if (settings.locked) {
        	locked = true;
        	if (settings.decisionMode) {
        		decisionCheck.setSelected(true);
        	}
        	decisionCheck.setEnabled(false);
        	objectiveCheck.setEnabled(false);
            scoredCheck.setSelected(false);
            scoredCheck.setEnabled(false);
            minScoreField.setEnabled(false);
            maxScoreField.setEnabled(false);
            normalizeCheck.setSelected(false);
            normalizeCheck.setEnabled(false);
            levelCountField.setEnabled(false);
            minRangeField.setEnabled(false);
            maxRangeField.setEnabled(false);
            classIdCombo.setEnabled(false);
            suggestButton.setEnabled(false);
            deleteButton.setEnabled(false);
            restoreLastButton.setEnabled(false);
            restoreInitialButton.setEnabled(false);
            loadFromLegendButton.setEnabled(false);
            copyButton.setEnabled(false);
            noStatisticsCheck.setEnabled(false);
            editButton.setEnabled(false);
        } else {
        	locked = false;
        }
        // OK becomes usable now. Without a geofactor the apply button is hidden; otherwise the
        // metadata button is usable only when the geofactor has metadata.
        this.okButton.setEnabled(true);
        if (geoFactor == null) {
        	this.applyButton.setVisible(false);
        	metadataButton.setEnabled(false);
        } else {
        	if (geoFactor.getMetadata() == null) {
        		metadataButton.setEnabled(false);
        	} else {
        		metadataButton.setEnabled(true);
        	}
        }
	    setLocationRelativeTo(MainApp.mainFrame);
        setVisible( true );
    }
}
