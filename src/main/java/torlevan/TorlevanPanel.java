/*
 * Moves torlevan settings between Swing controls on four tabs and TorlevanParameters objects.
 * readSettings copies the control states into a parameter object, and loadSettings pushes a stored
 * Torlevan's parameters back into the controls. Check-box and text-field events arrive in
 * actionPerformed and go to the onXxxToggled handlers, which enable or disable dependent controls
 * and call into the TorlevanDialog controller, the DistributionPlot and the TorlevanPanel2 result
 * handler. Shared state includes the threshold Vector built from PointDataStatistics, the nested
 * model list with the index being edited, and the classMode, currentMode and thresholdMode fields.
 * setController, setPlot and setResultHandler must run before reset, loadSettings or most toggles,
 * because those use the three references directly.
 */
package torlevan;

import app.MainApp;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.ArrayUtils;
import app.ui2.RangeFieldValidator;
import app.ui2.PointDataStatistics;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Four-tab settings panel for the torlevan dialog. It handles its own check boxes, the range and
 * uncertainty fields and the nesting weight slider, and hands the remaining controls to small
 * listener classes that are given this panel.
 */
public class TorlevanPanel extends JTabbedPane implements ActionListener, ChangeListener {
	/**
	 * Initial pattern only; the constructor replaces decimalFormat before this class formats
	 * anything.
	 */
	private static String decimalPattern = "########.##";
	/**
	 * Static, so the format built by the most recent constructor is shared by every panel
	 * instance; it formats thresholds, ranges and coordinates.
	 */
	private static DecimalFormat decimalFormat = new DecimalFormat(decimalPattern);
	/**
	 * Recomputed at the end of the constructor from the component size and then used as the
	 * minimum size.
	 */
	private Dimension defaultSize = new Dimension(500, 300);
	
	/**
	 * Validator on rangeField for both Enter and focus loss, built with the arguments 0.0, 1E06
	 * and 0.0; this panel is registered on the same field as a further action listener.
	 */
	private RangeFieldValidator rangeListener;
	/**
	 * Same kind of validator, with the same constructor arguments, attached to uncertaintyField.
	 */
	private RangeFieldValidator uncertaintyListener;
	
	Frame ownerFrame;
	
	/**
	 * Gate for actionPerformed: while false, every action event routed to this panel is ignored.
	 * reset, refreshNestingItems and refreshValueItems clear it while they change controls
	 * themselves.
	 */
	boolean listening = true;
	
	/* Parameter editing components */
	JTextField thresholdField = new JTextField(30);
	/**
	 * Holds the simplex uncertainty; it is enabled only while simplexCheck is selected and is read
	 * when Enter is pressed in it.
	 */
	private JTextField uncertaintyField = new JTextField(5);
	/**
	 * Read-only display whose text is written only by showCoordinates.
	 */
	private JTextField coordinateField = new JTextField(15);
	/* Property detection components */
	private JTextField rangeField = new JTextField(10);

	/**
	 * Master switch of the anisotropy tab; selecting it enables the direction sliders, the range
	 * field and the two view radios.
	 */
	JCheckBox anisotropyCheck;
	/**
	 * Master switch for nesting; turning it on seeds nestedVariograms with two parameter entries.
	 */
	private JCheckBox nestingCheck;
	/**
	 * Turning indicator mode on rebuilds the thresholds and disables trend, transform, anisotropy,
	 * nesting and the boxplot view.
	 */
	JCheckBox indicatorCheck;

	/**
	 * The three view radios share no ButtonGroup, so code that selects one clears the other two
	 * itself, as loadSettings and onIndicatorToggled do; currentMode mirrors the choice.
	 */
	JRadioButton torlevanRadio;
	JRadioButton meansRadio;
	JRadioButton boxplotRadio;
	
	/* Post processing components */
	protected JCheckBox trendCheck;

	/* Preprocessing components */
	JCheckBox transformCheck;

	/**
	 * Transform kind, enabled only while transformCheck is selected; readSettings maps log to
	 * transform type 1 and normal score to 2.
	 */
	JRadioButton logRadio;
	JRadioButton normalScoreRadio;
	
	/**
	 * Each export button gets its own TorlevanExportListener instance built with this panel.
	 */
	JButton exportTorlevanButton;
	JButton exportStatsButton;
	
	/**
	 * Azimuth in whole degrees from 0 to 180, written to params as a float.
	 */
	JSlider angleSlider;
	/**
	 * Angle tolerance in whole degrees from 0 to 45.
	 */
	JSlider toleranceSlider;
	/**
	 * Inclination and tilt both span 0 to 90; onAnisotropyToggled enables them only for the "4d"
	 * dimension, loadSettings only for 3D parameters.
	 */
	JSlider inclinationSlider;
	JSlider tiltSlider;
	/**
	 * Along and perpendicular view radios; the range-field handler and both branches of
	 * onAnisotropyToggled put the selection back to along.
	 */
	JRadioButton alongAnisotropyRadio;
	JRadioButton perpendicularRadio;
	
	/**
	 * Integer weight from 0 to 100 for the nested model at nestIndex; this panel is its
	 * ChangeListener, gated by sliderSyncing.
	 */
	JSlider nestingWeightSlider;
	/**
	 * Read-only text with the number of nested models.
	 */
	JTextField nestingCountField = new JTextField(5);
	/**
	 * When selected, every nested model gets weight 1 and the weight slider is disabled.
	 */
	JCheckBox additiveCheck;


	/**
	 * Both nesting buttons delegate to listener objects built with this panel and are enabled only
	 * while nesting is on.
	 */
	private JButton addNestedButton;
	private JButton deleteNestedButton;
	
	/**
	 * Holds 1-based numbers of the nested models, rebuilt by refreshNestingItems; the constructor
	 * replaces the instance created here.
	 */
	JComboBox nestingSelector = new JComboBox();

	/** Indicator specific: On / off checkbox
	 */
	protected JCheckBox simplexCheck;
	/**
	 * Marks loaded data as categorical; when selected, refreshThresholds builds thresholds from
	 * unique data values instead of quartiles.
	 */
	JCheckBox categoricalCheck;

	/** Indicator specific: threshold / category switch
	 */
	JRadioButton categoriesRadio;
	/**
	 * Together with categoriesRadio, decides the default threshold list: refreshThresholds starts
	 * at the minimum when categoriesRadio is selected and ends at the maximum otherwise.
	 */
	JRadioButton thresholdsRadio;
	
	/** Indicator specific: multi-selection
	 */
	JComboBox valueSelector = new JComboBox();
	/**
	 * Median solution: inserts the median into the thresholds if it is absent and locks the value
	 * selector on it.
	 */
	JCheckBox medianCheck;

	
	/* References to related components */
	DistributionPlot plot = null;
	/**
	 * Source of min, max, median and quartiles for the thresholds; null until setStatistics is
	 * called.
	 */
	PointDataStatistics statistics = null;
	/**
	 * The owning dialog; most handlers call into it without a null check, so it must be set first.
	 */
	TorlevanDialog controller = null;
	/**
	 * Receives setUseSecondary(false) from resetAnisotropy and from the anisotropy, trend,
	 * transform and indicator handlers.
	 */
	TorlevanPanel2 resultHandler = null;
	
	/**
	 * Class index for the view: 0 with neither trend nor transform, 1 with transform or indicator
	 * mode, 2 with trend; median mode sets it to selectedIndex + 1.
	 */
	protected int classMode = 0;
	
	/** Used for switching between torlevan, means and boxplot view */
	protected static int TORLEVAN_MODE = 10, BOXPLOT_MODE = 20, MEANS_MODE = 30;
	/**
	 * Set by loadSettings and onIndicatorToggled to one of the three mode constants.
	 */
	protected int currentMode = TORLEVAN_MODE;
	
	/** Threshold handling modes.
	 */
	protected static int THRESHOLD_NONE = 0, THRESHOLD_INTERVAL = 1, THRESHOLD_ABOVE = 2;
	/**
	 * NONE while indicator mode is off and INTERVAL when it is on; ABOVE changes how
	 * parseThresholds filters values and adds one class to the uncertainty bound.
	 */
	protected int thresholdMode = THRESHOLD_NONE;
	
	/**
	 * Mirrors whether simplexCheck is selected.
	 */
	protected boolean uncertaintyEnabled = false;
	/**
	 * Default 0.001, restored by reset and after an entry that cannot be parsed.
	 */
	protected double uncertainty = 0.001;
	
	/**
	 * Vector of Double thresholds; null until refreshThresholds runs with statistics, and again
	 * after reset.
	 */
	protected Vector thresholds = null;
	
	/**
	 * Index of the threshold chosen in median mode, or -1 for none.
	 */
	protected int selectedIndex = -1;

	/**
	 * Last threshold text written by showThresholds or read back after indicator mode starts.
	 */
	String thresholdText = null;
	
	protected boolean needsRefresh = true;
	
	/**
	 * Kept alongside the controls: loadSettings and resetAnisotropy set these together with the
	 * sliders, and actionPerformed and setRangeValue also set the range. readSettings reads the
	 * controls themselves, not these fields.
	 */
	protected double angleValue = 0;
	/**
	 * The tolerance slider holds integers and starts at 22; resetAnisotropy later sets this field
	 * to 22 as well.
	 */
	protected double toleranceValue = 22.5;
	protected double rangeValue = 0;
	protected double inclinationValue = 0;
	protected double tiltValue = 0;
	
	/**
	 * Passed on as params.perpendicular in readSettings while anisotropy is on. Every anisotropy,
	 * trend, transform or indicator toggle clears it.
	 */
	protected boolean perpendicularView = false;
	
	/**
	 * Holds TorlevanParameters. nestIndex is the entry edited by the weight slider and is reset
	 * to 0 whenever the list is rebuilt.
	 */
	List nestedVariograms = new ArrayList();
	/**
	 * Index into nestedVariograms of the model that the weight slider edits and that is passed to
	 * applyTorlevanModel.
	 */
	int nestIndex = 1;
    
    // Suppresses weight slider events while the slider is updated programmatically
    private boolean sliderSyncing = true;
	
    /**
     * Builds the tab contents with GridBagLayout and BorderLayout and wires the listeners;
     * controller, plot and handler are still null here, so nothing in the constructor calls them.
     */
    public TorlevanPanel() {
		super();
		
		// A fixed '.' decimal separator lets Double.parseDouble read formatted numbers back
		// whatever the default locale; the pattern "########0.000" turns 12.34567 into "12.346"
		// and 0.5 into "0.500", with no grouping.
		final DecimalFormatSymbols customSymbols = new DecimalFormatSymbols();
	    customSymbols.setDecimalSeparator('.');
	    customSymbols.setGroupingSeparator(',');
	    decimalFormat = new DecimalFormat("########0.000", customSymbols);
	    
	    // The first tab lays out its sub-panels side by side along the X axis.
	    JPanel analysisPanel = new JPanel();
	    analysisPanel.setLayout(new BoxLayout(analysisPanel, BoxLayout.X_AXIS));
	    
	    /* Panel 1 and its respective buttons -------------------------------------------------------------*/

	    JPanel plotPanel = new JPanel();
	    
	    GridBagLayout layout = new GridBagLayout();
	    GridBagConstraints constraints = new GridBagConstraints();
	    plotPanel.setLayout(layout);
	    // One constraints object is reused for each add; GridBagLayout copies constraints when a
	    // component is added, so later changes to gridwidth affect only components added
	    // afterwards.
	    constraints.anchor=GridBagConstraints.WEST;
	    constraints.gridwidth = 1;
	    constraints.insets = new Insets (3, 3, 3, 3);
	    /* Label introducing plot mode (torlevan / boxplots) */
	    JLabel modeLabel = new JLabel(MainApp.localize("Torlevan-Ansicht: "));;
	    // REMAINDER ends the grid row, so each view radio sits on its own line.
	    constraints.gridwidth = GridBagConstraints.REMAINDER;
		plotPanel.add(modeLabel, constraints);
		
		torlevanRadio = new JRadioButton(MainApp.localize("Torlevan"));
		// Each radio gets its own PlotTypeListener instance built with this panel.
		torlevanRadio.addActionListener(createModeListener());
		torlevanRadio.setSelected(true);
		torlevanRadio.setEnabled(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		plotPanel.add(torlevanRadio, constraints);
		
		meansRadio = new JRadioButton(MainApp.localize("Mittelwerte der Klassen"));
		meansRadio.addActionListener(createModeListener());
		meansRadio.setSelected(false);
		meansRadio.setEnabled(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		plotPanel.add(meansRadio, constraints);
		
		boxplotRadio = new JRadioButton(MainApp.localize("Boxplots der Klassen"));
		boxplotRadio.addActionListener(createModeListener());
		boxplotRadio.setSelected(false);
		boxplotRadio.setEnabled(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		plotPanel.add(boxplotRadio, constraints);
	
		/* Postprocessing panel ---------------------------------------------------*/
		JPanel postPanel = new JPanel();
		GridBagLayout postlayout = new GridBagLayout();
	    GridBagConstraints postconstraints = new GridBagConstraints();
	    postPanel.setLayout(postlayout);
	    postconstraints.anchor=GridBagConstraints.WEST;
	    postconstraints.gridwidth = 1;
	    postconstraints.insets = new Insets (3, 3, 3, 3);
		
		// Trend check; its handler sets classMode to 2 and tells the controller whether the trend
		// is applied.
		trendCheck = new JCheckBox(MainApp.localize("Trendflaeche (linear) berechnen"), false);
		trendCheck.addActionListener(this);
		trendCheck.setRolloverEnabled(false);
		postconstraints.gridwidth = GridBagConstraints.REMAINDER;
		postPanel.add(trendCheck, postconstraints);

	    // Underscore label used as a visual separator between the post-processing and
	    // preprocessing controls.
	    JLabel be = new JLabel("____________________________");
	    be.setForeground(new Color(0,0,0));
	    postconstraints.gridwidth = GridBagConstraints.REMAINDER;
	    postPanel.add(be, postconstraints);

		/* Preprocessing panel ---------------------------------------------------*/

		transformCheck = new JCheckBox(MainApp.localize("Transformation"), false);
		transformCheck.addActionListener(this);
		transformCheck.setRolloverEnabled(false);
		postconstraints.gridwidth = GridBagConstraints.REMAINDER;
		postPanel.add(transformCheck, postconstraints);
		
		logRadio = new JRadioButton(MainApp.localize("Log (ln)"));
		logRadio.addActionListener(createTransformListener());
		// Log starts selected, so turning transform on first applies the log transform.
		logRadio.setSelected(true);
		logRadio.setEnabled(false);
		postconstraints.gridwidth = 1;
		postPanel.add(logRadio, postconstraints);
		
		normalScoreRadio = new JRadioButton(MainApp.localize("Normal Score"));
		normalScoreRadio.addActionListener(createTransformListener());
		normalScoreRadio.setSelected(false);
		normalScoreRadio.setEnabled(false);
		postconstraints.gridwidth = GridBagConstraints.REMAINDER;
		postPanel.add(normalScoreRadio, postconstraints);

	    // Spacer panel between the processing column and the export column.
	    JPanel spacePanel = new JPanel();
	    JLabel space = new JLabel("                        ");;
	    space.setForeground(new Color(0,0,0));
	    spacePanel.add(space);


	    /* Properties panel ---------------------------------------------------*/
		
		JPanel propertyPanel = new JPanel();
		GridBagLayout propertylayout = new GridBagLayout();
	    GridBagConstraints propertyconstraints = new GridBagConstraints();
	    propertyPanel.setLayout(propertylayout);
	    propertyconstraints.anchor=GridBagConstraints.WEST;
	    propertyconstraints.gridwidth = 1;
	    propertyconstraints.insets = new Insets (3, 3, 3, 3);
		
		JLabel propertyLabel = new JLabel(MainApp.localize("Zusaetzliche Funktionen:"));;
	    propertyLabel.setForeground(new Color(0.2f,0.2f,0.2f));
	    propertyconstraints.gridwidth = GridBagConstraints.REMAINDER;
		propertyPanel.add(propertyLabel, propertyconstraints);

		exportTorlevanButton = new JButton(MainApp.localize("Torlevan(me) exportieren"));
		exportTorlevanButton.setToolTipText(MainApp.localize("Exportiert alle Torlevan-Einstellungen in Textform."));
		exportTorlevanButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportTorlevanButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// The two export buttons use separate TorlevanExportListener instances.
		exportTorlevanButton.addActionListener(createExportListener());
		exportTorlevanButton.setVisible(true);
		exportTorlevanButton.setEnabled(true);
		propertyconstraints.gridwidth = GridBagConstraints.REMAINDER;
		propertyPanel.add(exportTorlevanButton, propertyconstraints);

		exportStatsButton = new JButton(MainApp.localize("Punktstatistik exportieren"));
		exportStatsButton.setToolTipText(MainApp.localize("Exportiert die aktuelle Punktstatistik in Textform."));
		exportStatsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		exportStatsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		exportStatsButton.addActionListener(createExportListener());
		exportStatsButton.setVisible(true);
		exportStatsButton.setEnabled(true);
		propertyconstraints.gridwidth = GridBagConstraints.REMAINDER;
		propertyPanel.add(exportStatsButton, propertyconstraints);

		
		
		/* Panel 2 ----------------------------------------------------------------------------------------*/
		
		GridBagLayout layout2 = new GridBagLayout();
		GridBagConstraints constraints2 = new GridBagConstraints();
		JPanel analysisPanel2 = new JPanel();
	    analysisPanel2.setLayout(new BorderLayout());

		// Anisotropy tab: the check box and view radios form the first row, followed by rows of
		// labels and sliders; the range field ends the azimuth row.
		JPanel anisotropyPanel = new JPanel();
	    anisotropyPanel.setLayout(layout2);
	    constraints2.anchor=GridBagConstraints.WEST;
	    constraints2.gridwidth = 1;
	    constraints2.insets = new Insets (3, 3, 3, 3);
	    
		anisotropyCheck = new JCheckBox(MainApp.localize("Richtungabhaengig"), false);
		anisotropyCheck.addActionListener(this);
		anisotropyCheck.setRolloverEnabled(false);
		constraints2.gridwidth = 1;
		anisotropyCheck.setForeground(new Color(0.2f, 0.2f, 0.2f));
		anisotropyPanel.add(anisotropyCheck, constraints2);
		
		alongAnisotropyRadio = new JRadioButton(MainApp.localize("Torlevan in Richtung Anisotropie"));
		alongAnisotropyRadio.addActionListener(createModeListener());
		alongAnisotropyRadio.setSelected(true);
		alongAnisotropyRadio.setEnabled(false);
		constraints2.gridwidth = 1;
		anisotropyPanel.add(alongAnisotropyRadio, constraints2);
		
		anisotropyPanel.add(new JLabel("     "), constraints2);
		
		perpendicularRadio = new JRadioButton(MainApp.localize("Torlevan senkrecht zur Anisotropie"));
		perpendicularRadio.addActionListener(createModeListener());
		perpendicularRadio.setSelected(false);
		perpendicularRadio.setEnabled(false);
		constraints2.gridwidth = GridBagConstraints.REMAINDER;
		anisotropyPanel.add(perpendicularRadio, constraints2);
		
		constraints2.gridwidth = 1;
		JLabel directionLabel = new JLabel(MainApp.localize("Variogramrichtung"));
	    directionLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		anisotropyPanel.add(directionLabel, constraints2);
		
		angleSlider = new JSlider();
		angleSlider.setMinimumSize(new Dimension(MainApp.fontSize*15, MainApp.fontSize*5));
		// Each direction slider gets its own PlotMouseListener built with this panel.
		angleSlider.addMouseListener(createSliderMouseAdapter());
		angleSlider.setMinimum(0);
		angleSlider.setMaximum(180);
		angleSlider.setMajorTickSpacing(45);
		angleSlider.setMinorTickSpacing(5);
		
		angleSlider.setPaintTicks(true);
		angleSlider.setPaintLabels(true);
		angleSlider.setValue(0);
		angleSlider.setEnabled(false);		
		constraints2.gridwidth = 1;
		anisotropyPanel.add(angleSlider, constraints2);
		
		constraints2.gridwidth = 1;
		// A left inset of 10 separates the second column of labels from the sliders before them.
		constraints2.insets = new Insets (3, 10, 3, 3);
		JLabel inclinationLabel = new JLabel(MainApp.localize("Inklination (um X-Achse)"));
	    inclinationLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		anisotropyPanel.add(inclinationLabel, constraints2);	
		
		constraints2.insets = new Insets (3, 3, 3, 3);
		inclinationSlider = new JSlider();
		inclinationSlider.setMinimumSize(new Dimension(MainApp.fontSize*15, MainApp.fontSize*5));
		inclinationSlider.addMouseListener(createSliderMouseAdapter());
		inclinationSlider.setMinimum(0);
		inclinationSlider.setMaximum(90);
		inclinationSlider.setMajorTickSpacing(10);
		inclinationSlider.setMinorTickSpacing(5);

		inclinationSlider.setPaintTicks(true);
		inclinationSlider.setPaintLabels(true);
		inclinationSlider.setValue(0);
		inclinationSlider.setEnabled(false);
		constraints2.gridwidth = 1;
		anisotropyPanel.add(inclinationSlider, constraints2);	

		constraints2.insets = new Insets (3, 10, 3, 3);
		JLabel badLabel = new JLabel(MainApp.localize("Bandbreite"));
	    badLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		anisotropyPanel.add(badLabel, constraints2);	
		constraints2.insets = new Insets (3, 3, 3, 3);
		
		// The range field starts at "0" and is disabled until anisotropy is on; both the validator
		// and this panel receive its Enter events.
		rangeField.setText("0");
		rangeField.setMinimumSize(new Dimension(100,20));		
		rangeField.setAutoscrolls(true);
		rangeListener = new RangeFieldValidator(0.0, 1E06, 0.0);
		rangeField.addActionListener(rangeListener);
		rangeField.addFocusListener(rangeListener);
		rangeField.addActionListener(this);
		rangeField.setEnabled(false);
		constraints2.gridwidth = GridBagConstraints.REMAINDER;
		anisotropyPanel.add(rangeField, constraints2);
		
		constraints2.gridwidth = 1;
		JLabel methodLabel = new JLabel(MainApp.localize("Winkeltoleranz"));
	    methodLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		anisotropyPanel.add(methodLabel, constraints2);
		
		toleranceSlider = new JSlider();
		toleranceSlider.setMinimumSize(new Dimension(MainApp.fontSize*15, MainApp.fontSize*5));
		toleranceSlider.addMouseListener(createSliderMouseAdapter());
		toleranceSlider.setMinimum(0);
		toleranceSlider.setMaximum(45);
		toleranceSlider.setMajorTickSpacing(5);
		toleranceSlider.setMinorTickSpacing(1);
		toleranceSlider.setPaintTicks(true);
		toleranceSlider.setPaintLabels(true);
		// Starts at 22, the integer part of toleranceValue's 22.5.
		toleranceSlider.setValue(22);
		toleranceSlider.setEnabled(false);
		constraints2.gridwidth = 1;
		anisotropyPanel.add(toleranceSlider, constraints2);	
		
		constraints2.insets = new Insets (3, 10, 3, 3);
		constraints2.gridwidth = 1;
		JLabel tiltLabel = new JLabel(MainApp.localize("Neigung (um Y-Achse)"));
	    tiltLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		anisotropyPanel.add(tiltLabel, constraints2);	
		constraints2.insets = new Insets (3, 3, 3, 3);
		constraints2.insets = new Insets (3, 3, 3, 3);
		
		tiltSlider = new JSlider();
		tiltSlider.setMinimumSize(new Dimension(MainApp.fontSize*15, MainApp.fontSize*5));
		tiltSlider.addMouseListener(createSliderMouseAdapter());
		tiltSlider.setMinimum(0);
		tiltSlider.setMaximum(90);
		tiltSlider.setMajorTickSpacing(10);
		tiltSlider.setMinorTickSpacing(5);
		tiltSlider.setPaintTicks(true);
		tiltSlider.setPaintLabels(true);
		tiltSlider.setValue(0);
		tiltSlider.setEnabled(false);
		constraints2.gridwidth = 1;
		anisotropyPanel.add(tiltSlider, constraints2);	
		
		/* Panel 3 ---------------------------------------------------------------------------------------*/
		
		JPanel analysisPanel3 = new JPanel();
		analysisPanel3.setLayout(new BorderLayout());

		GridBagLayout layout3 = new GridBagLayout();
		GridBagConstraints constraints3 = new GridBagConstraints();
		JPanel nestingPanel = new JPanel();
		nestingPanel.setLayout(layout3);
		constraints3.anchor=GridBagConstraints.WEST;
		constraints3.gridwidth = 1;
		constraints3.insets = new Insets (3, 3, 3, 3);
		
		// Nesting tab: the master check box and the count row, then the add and delete buttons.
		nestingCheck = new JCheckBox(MainApp.localize("Variogramme verschachteln"), false);
		nestingCheck.addActionListener(this);
		nestingCheck.setRolloverEnabled(false);
		constraints3.gridwidth = 1;
		nestingPanel.add(nestingCheck, constraints3);

		JLabel a1 = new JLabel("  ");
	    a1.setForeground(new Color(0.2f,0.2f,0.2f));
		constraints3.gridwidth = GridBagConstraints.REMAINDER;
		nestingPanel.add(a1, constraints3);

		JLabel structureLabel = new JLabel(MainApp.localize("Anzahl der Verschachtelungen"));
	    structureLabel.setForeground(new Color(0.2f,0.2f,0.2f));
	    constraints3.gridwidth = 1;
		nestingPanel.add(structureLabel, constraints3);
		
		// Shows "1" until nesting is on; onNestingToggled and loadSettings write the real count.
		nestingCountField.setText("1");
		nestingCountField.setEditable(false);
		constraints3.gridwidth = GridBagConstraints.REMAINDER;
		nestingPanel.add(nestingCountField, constraints3);

		addNestedButton = new JButton(MainApp.localize("Fuege Schachtel-Torlevan hinzu"));
		addNestedButton.setToolTipText(MainApp.localize("Fuegt ein neues Schachtel-Torlevan hinzu."));
		addNestedButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addNestedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addNestedButton.addActionListener(createAddNestedListener());
		addNestedButton.setVisible(true);
		addNestedButton.setEnabled(false);
		constraints3.gridwidth = GridBagConstraints.REMAINDER;
		nestingPanel.add(addNestedButton, constraints3);

		deleteNestedButton = new JButton(MainApp.localize("Aktives Schachtel-Torlevan loeschen"));
		deleteNestedButton.setToolTipText(MainApp.localize("Loescht die verschachtelte Struktur, welche durch die Torlevan-Nummer definiert wurde."));
		deleteNestedButton.setHorizontalTextPosition(SwingConstants.CENTER);
		deleteNestedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		deleteNestedButton.addActionListener(createDeleteNestedListener());
		deleteNestedButton.setVisible(true);
		deleteNestedButton.setEnabled(false);
		constraints3.gridwidth = GridBagConstraints.REMAINDER;
		nestingPanel.add(deleteNestedButton, constraints3);
	    
	    
	    GridBagLayout layout4 = new GridBagLayout();
		GridBagConstraints constraints4 = new GridBagConstraints();
		JPanel nestingSelectionPanel = new JPanel();
		nestingSelectionPanel.setLayout(layout4);
		constraints4.anchor=GridBagConstraints.WEST;
		constraints4.gridwidth = 1;
		constraints4.insets = new Insets (3, 3, 3, 3);

		JLabel structureLabel2 = new JLabel(MainApp.localize("Bearbeite Verschachtelung Nr"));
	    structureLabel2.setForeground(new Color(0.2f,0.2f,0.2f));
	    constraints4.gridwidth = 1;
		nestingSelectionPanel.add(structureLabel2, constraints4);
		
		// Replaces the instance from the field initializer before any listener is attached.
		nestingSelector = new JComboBox();
		nestingSelector.setMaximumSize(new Dimension(100,25));		
		nestingSelector.setEnabled(false);			
		nestingSelector.addActionListener(createNestingSelectListener());
		constraints4.gridwidth = 1;
		nestingSelectionPanel.add(nestingSelector, constraints4);	
		
		
		JLabel structureLabel3 = new JLabel("");
	    structureLabel3.setForeground(new Color(0.2f,0.2f,0.2f));
	    constraints4.gridwidth = 1;
		nestingSelectionPanel.add(structureLabel3, constraints4);
		
		JLabel structureLabel4 = new JLabel(MainApp.localize("Waehle Gewicht des Variograms"));
	    structureLabel4.setForeground(new Color(0.2f,0.2f,0.2f));
	    constraints4.gridwidth = GridBagConstraints.REMAINDER;
		nestingSelectionPanel.add(structureLabel4, constraints4);
		
		additiveCheck = new JCheckBox(MainApp.localize("Additive Verrechnung"));
		additiveCheck.addActionListener(this);
		additiveCheck.setRolloverEnabled(false);
		additiveCheck.setEnabled(false);
		additiveCheck.setSelected(false);
		constraints4.gridwidth = 1;
		nestingSelectionPanel.add(additiveCheck, constraints4);
		
		JLabel a2 = new JLabel("");
	    a2.setForeground(new Color(0.2f,0.2f,0.2f));
		constraints4.gridwidth = 1;
		nestingSelectionPanel.add(a2, constraints4);
		
		JLabel a3 = new JLabel("");
	    a3.setForeground(new Color(0.2f,0.2f,0.2f));
		constraints4.gridwidth = 1;
		nestingSelectionPanel.add(a3, constraints4);
		
		nestingWeightSlider = new JSlider();
		nestingWeightSlider.setMinimumSize(new Dimension(MainApp.fontSize*10, MainApp.fontSize*3));
		nestingWeightSlider.setMinimum(0);
		nestingWeightSlider.setMaximum(100);
		nestingWeightSlider.setMajorTickSpacing(25);
		nestingWeightSlider.setMinorTickSpacing(5);
		// The slider works in integers 0..100 and its labels show them as weights, e.g. 25 as
		// 0.25, matching nestingWeightPercent / 100 used for the nesting weights.
		final Hashtable pTable = new Hashtable();
		pTable.put(new Integer(0), new JLabel("0"));
		pTable.put(new Integer(25), new JLabel("0.25"));
		pTable.put(new Integer(50), new JLabel("0.5"));
		pTable.put(new Integer(75), new JLabel("0.75"));
		pTable.put(new Integer(100), new JLabel("1"));
		nestingWeightSlider.setLabelTable(pTable);
		nestingWeightSlider.setPaintTicks(true);
		nestingWeightSlider.setPaintLabels(true);
		// Default weight 50; the change listener is added only afterwards, so this initial value
		// triggers no nesting update.
		nestingWeightSlider.setValue(50);
		nestingWeightSlider.setEnabled(false);
		nestingWeightSlider.addChangeListener(this);		
		constraints4.gridwidth = GridBagConstraints.REMAINDER;
		nestingSelectionPanel.add(nestingWeightSlider, constraints4);
		
		
		/* Panel 4 indicator velromex */
		GridBagLayout layout5 = new GridBagLayout();
		GridBagConstraints constraints5 = new GridBagConstraints();
		JPanel analysisPanel4 = new JPanel();
	    analysisPanel4.setLayout(new BorderLayout());

		JPanel indicatorPanel = new JPanel();
	    indicatorPanel.setLayout(layout5);
	    constraints5.anchor=GridBagConstraints.WEST;
	    constraints5.gridwidth = 1;
	    constraints5.insets = new Insets (3, 3, 3, 3);
	    
		// Indicator tab: the indicator check box, simplex check and uncertainty row, then the
		// categorical check.
		indicatorCheck = new JCheckBox(MainApp.localize("Indikatorkriging"));
		indicatorCheck.addActionListener(this);
		indicatorCheck.setRolloverEnabled(false);
		indicatorCheck.setEnabled(true);
		indicatorCheck.setSelected(false);
		constraints5.gridwidth = GridBagConstraints.REMAINDER;
		indicatorPanel.add(indicatorCheck, constraints5);

		simplexCheck = new JCheckBox(MainApp.localize("Simplex-Methode"));
		simplexCheck.addActionListener(this);
		simplexCheck.setRolloverEnabled(false);
		simplexCheck.setEnabled(false);
		simplexCheck.setSelected(false);
		constraints5.gridwidth = 1;
		indicatorPanel.add(simplexCheck, constraints5);

		JLabel uncertaintyLabel = new JLabel(MainApp.localize("Unsicherheit"));
	    uncertaintyLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		constraints5.insets = new Insets (3, 3, 3, 3);
	    constraints5.gridwidth = 1;
		// Added without constraints, so this label gets GridBagLayout's default constraints rather
		// than constraints5.
		indicatorPanel.add(uncertaintyLabel);
		
		// set up uncertainty field
	    uncertaintyField.setText("0.001");
		uncertaintyField.setMinimumSize(MainApp.mediumButtonSize);
		uncertaintyListener = new RangeFieldValidator(0.0, 1E06, 0.0);
		uncertaintyField.addActionListener(uncertaintyListener);
		uncertaintyField.addFocusListener(uncertaintyListener);
		uncertaintyField.setAutoscrolls(true);
		uncertaintyField.addActionListener(this);
		uncertaintyField.setEditable(true);
		uncertaintyField.setEnabled(false);
		constraints5.gridwidth = GridBagConstraints.REMAINDER;
		indicatorPanel.add(uncertaintyField, constraints5);

		JLabel indicatorLine = new JLabel("_______________________________________");
	    indicatorLine.setForeground(new Color(0,0,0));
		constraints5.insets = new Insets (3, 3, 3, 3);
		constraints5.gridwidth = GridBagConstraints.REMAINDER;
		indicatorPanel.add(indicatorLine, constraints5);
		
		
		categoricalCheck = new JCheckBox(MainApp.localize("Geladene Daten sind kategorial"));
		categoricalCheck.addActionListener(createCategoricalListener());
		categoricalCheck.setRolloverEnabled(false);
		categoricalCheck.setSelected(false);
		categoricalCheck.setEnabled(false);
		constraints5.gridwidth = GridBagConstraints.REMAINDER;
		indicatorPanel.add(categoricalCheck, constraints5);

		JLabel indicatorLine2 = new JLabel("_______________________________________");
	    indicatorLine2.setForeground(new Color(0,0,0));
		constraints5.gridwidth = GridBagConstraints.REMAINDER;
		indicatorPanel.add(indicatorLine2, constraints5);
	    
		/* Panel 5 - threshold interface */
		GridBagLayout layout6 = new GridBagLayout();
		GridBagConstraints constraints6 = new GridBagConstraints();
		JPanel thresholdPanel = new JPanel();
		thresholdPanel.setLayout(layout6);
		constraints6.anchor=GridBagConstraints.WEST;
		constraints6.gridwidth = 1;
		constraints6.insets = new Insets (3, 3, 3, 3);
		
		JLabel thresholdMgmtLabel = new JLabel(MainApp.localize("Klassifikation"));;
	    thresholdMgmtLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		constraints6.gridwidth = GridBagConstraints.REMAINDER;
		thresholdPanel.add(thresholdMgmtLabel, constraints6);

		// Red placeholder text, not editable until indicator mode is on; showThresholds overwrites
		// it with real values.
		thresholdField.setForeground(Color.RED);
		// The placeholder does not parse as numbers, so parseThresholds returns null while it is
		// shown.
		thresholdField.setText("threshold1, threshold2, threshold3, ..");
		thresholdField.setMinimumSize(MainApp.largeButtonSize);
		thresholdField.setAutoscrolls(true);
		thresholdField.addActionListener(createThresholdFieldListener());
		thresholdField.setEditable(false);
		constraints6.gridwidth = GridBagConstraints.REMAINDER;
		thresholdPanel.add(thresholdField, constraints6);
		
		// Blank coordinate display until showCoordinates writes to it.
		coordinateField.setText("                      ,                    ");
		coordinateField.setMinimumSize(MainApp.largeButtonSize);
		coordinateField.setAutoscrolls(true);		
		coordinateField.setEditable(false);
		coordinateField.setEnabled(true);
		constraints6.gridwidth = GridBagConstraints.REMAINDER;
		thresholdPanel.add(coordinateField, constraints6);
		
		constraints6.gridwidth = 1;
		// categoriesRadio starts selected, so the first refreshThresholds call starts its list
		// with the minimum.
		categoriesRadio = new JRadioButton(MainApp.localize("als Kategorien nutzen"));
		categoriesRadio.addActionListener(createThresholdTypeListener());
		categoriesRadio.setEnabled(false);
		categoriesRadio.setSelected(true);
		thresholdPanel.add(categoriesRadio, constraints6);
		
		thresholdsRadio = new JRadioButton(MainApp.localize("als Grenzwerte nutzen"));
		thresholdsRadio.addActionListener(createThresholdTypeListener());
		constraints6.gridwidth = GridBagConstraints.REMAINDER;
		thresholdsRadio.setEnabled(false);
		thresholdsRadio.setSelected(false);
		thresholdPanel.add(thresholdsRadio, constraints6);
		
		
		
		GridBagLayout valueSelectionLayout = new GridBagLayout();
		GridBagConstraints valueSelectionConstraints = new GridBagConstraints();
		JPanel valueSelectionPanel = new JPanel();
		valueSelectionPanel.setLayout(valueSelectionLayout);
		valueSelectionConstraints.anchor=GridBagConstraints.WEST;
		valueSelectionConstraints.gridwidth = 1;
		valueSelectionConstraints.insets = new Insets (3, 3, 3, 3);		
		
		
		medianCheck = new JCheckBox(MainApp.localize("Loesung ueber Median"));
		medianCheck.setToolTipText(MainApp.localize("Schaetzt die Indikatoren mittels des Loesungssystems fuer den Median. Kontinuitaet in den Daten ist Voraussetzung."));
		medianCheck.addActionListener(this);
		medianCheck.setVisible(true);
		medianCheck.setEnabled(false);
		medianCheck.setSelected(false);
		valueSelectionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		valueSelectionPanel.add(medianCheck, valueSelectionConstraints);
		
		JLabel valueSelectorLabel = new JLabel(MainApp.localize("Definiere Variogramme"));;
	    valueSelectorLabel.setForeground(new Color(0.2f,0.2f,0.2f));
		valueSelectionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		valueSelectionPanel.add(valueSelectorLabel, valueSelectionConstraints);
		
		valueSelectionConstraints.gridheight = GridBagConstraints.REMAINDER;
		valueSelector = new JComboBox();
		valueSelector.setMaximumSize(new Dimension(100,25));		
		valueSelector.setEnabled(false);			
		valueSelector.addActionListener(createValueSelectListener());
		valueSelectionPanel.add(valueSelector, constraints6);
		

		// One border instance is shared by every sub-panel.
		AbstractBorder border = MainApp.createBorder(getBackground());
		postPanel.setBorder(border);
		propertyPanel.setBorder(border);
		nestingPanel.setBorder(border);
		nestingSelectionPanel.setBorder(border);
		indicatorPanel.setBorder(border);
		thresholdPanel.setBorder(border);
		valueSelectionPanel.setBorder(border);
		plotPanel.setBorder(border);
		anisotropyPanel.setBorder(border);
		
		/* Composition of organized panels */
		analysisPanel.add(plotPanel);
		analysisPanel.add(postPanel);
		analysisPanel.add(spacePanel);
		analysisPanel.add(propertyPanel);
		analysisPanel2.add(anisotropyPanel, BorderLayout.WEST);
		analysisPanel3.add(nestingPanel, BorderLayout.WEST);
		analysisPanel3.add(nestingSelectionPanel, BorderLayout.CENTER);
		analysisPanel4.add(indicatorPanel, BorderLayout.WEST);
		analysisPanel4.add(thresholdPanel, BorderLayout.CENTER);
		analysisPanel4.add(valueSelectionPanel, BorderLayout.EAST);

		
		/* Manage tabs as well as size */
		this.add(MainApp.localize("Analyse und Transformieren"), analysisPanel);
		this.add(MainApp.localize("Anisotropie"), analysisPanel2);
		this.add(MainApp.localize("Verschachtelt"), analysisPanel3);
		this.add(MainApp.localize("IndikatorVelromex"), analysisPanel4);
		// Width and height are read before any layout has run, when a new Swing component reports
		// 0 for both, so the size and the minimum size become 20 by 20.
		this.setSize(this.getWidth()+20, this.getHeight()+20);
		defaultSize = new Dimension(this.getWidth(), this.getHeight());
		this.setMinimumSize(defaultSize);
	}
	
	/**
	 * Must be called before reset, loadSettings or any toggle, since those call the controller
	 * directly.
	 */
	public void setController(TorlevanDialog o) {
		controller = o;
	}
	
	/**
	 * Needed before resetAnisotropy and before the anisotropy, trend, transform and indicator
	 * handlers, which all clear its secondary state.
	 */
	public void setResultHandler(TorlevanPanel2 o) {
		resultHandler = o;
	}
	
	/**
	 * The plot is used by reset, loadSettings and most handlers without a null check.
	 */
	public void setPlot(DistributionPlot d) {
		plot = d;
	}
	
	public void setStatistics(PointDataStatistics r) {
		// Thresholds are rebuilt from the new statistics immediately. A null PointDataStatistics leaves the
		// old thresholds.
		statistics = r;
		// refreshThresholds reads categoricalCheck and categoriesRadio, so the rebuilt list
		// follows the current indicator options.
		this.refreshThresholds();
		needsRefresh = true;
	}
	
	/**
	 * Writes the control states into params and returns the same object. The caller must have set
	 * params.indicator, because that flag decides whether the indicator options are written.
	 */
	public TorlevanParameters readSettings(TorlevanParameters params) {
		params.setTrend(trendCheck.isSelected());
		// Transform type 0 means none, 1 log and 2 normal score; if transform is on but neither
		// radio is selected, the type keeps its previous value.
		if (transformCheck.isSelected()) {
			if (normalScoreRadio.isSelected()) {
				params.setTransformType(2);
			} else if (logRadio.isSelected()) {
				params.setTransformType(1);
			} 
		} else {
			params.setTransformType(0);
		}
		
		if (anisotropyCheck.isSelected()) {
			params.setIsotropic(false);
		
			if (perpendicularView) {
				params.setPerpendicular(true);
			} else {
				params.setPerpendicular(false);
			}

			// Slider integers are widened to float, e.g. an azimuth of 45 becomes 45.0f.
			params.setAzimuth((float)angleSlider.getValue());
			params.setAngleTolerance(toleranceSlider.getValue());
			params.setInclination((float)inclinationSlider.getValue());
			params.setTilt((float)tiltSlider.getValue());

			// The bandwidth comes from the field text, so it must hold a number that
			// Double.parseDouble accepts, e.g. "1234.500" gives 1234.5.
			params.setBandwidth(Double.parseDouble(rangeField.getText()));
		} else {
			// With anisotropy off, every direction value and the bandwidth are written as zero and
			// the view is not perpendicular.
			params.setIsotropic(true);
			params.setPerpendicular(false);
			params.setAzimuth(0);
			params.setAngleTolerance(0);
			params.setInclination(0);
			params.setTilt(0);
			params.setBandwidth(0.0);
		}
		
		// When nesting is off, the nested, additive and weight values of params are left
		// untouched.
		if (nestingCheck.isSelected()) {
			params.setNested(true);
			params.setAdditive(additiveCheck.isSelected());
			// The weight is passed as the slider's percent, e.g. 50, not as a fraction.
			params.setNestingWeightPercent(nestingWeightSlider.getValue());

		} 
		// Indicator options are only written for an indicator torlevan.
		if (params.indicator) {
			if (medianCheck.isSelected()) {
				params.setMedian(true);
			} else {
				params.setMedian(false);
			}
			
			if (simplexCheck.isSelected()) {
				params.setSimplex(true);
				// Uncertainty is written only with simplex on; otherwise params keeps whatever
				// uncertainty it had.
				params.setUncertainty(uncertainty);
			} else {
				params.setSimplex(false);
			}
			
			// Either the categorical check or the categories radio makes the indicator data
			// categorical.
			if (categoricalCheck.isSelected() || categoriesRadio.isSelected()) {
				params.setCategorical(true);
			} else {
				params.setCategorical(false);
			}		
		}
		return params;
	}
	
	/* Resets view. */
	public void reset() {
		// Returns every tab to its defaults. listening is false until near the end so
		// actionPerformed ignores events raised meanwhile; controller, plot and result handler
		// must already be set.
		classMode = 0;
		thresholdMode = THRESHOLD_NONE;
		listening = false;
		perpendicularView = false;
		// resetAnisotropy also clears the result handler's secondary state and the plot's angle
		// overlay.
		resetAnisotropy();
		resetNesting();
		
		indicatorCheck.setSelected(false);
		categoricalCheck.setEnabled(false);
		categoricalCheck.setSelected(false);
		thresholdField.setEditable(false);
		
		// Thresholds are dropped; setStatistics or turning indicator mode on rebuilds them.
		thresholds = null;
		
		uncertaintyEnabled = false;
		simplexCheck.setSelected(false);
		simplexCheck.setEnabled(false);
		uncertainty = 0.001;
		uncertaintyField.setText("0.001");
		uncertaintyField.setEnabled(false);
		
		selectedIndex = -1;
		medianCheck.setSelected(false);
		medianCheck.setEnabled(false);
		
		categoriesRadio.setEnabled(false);
		thresholdsRadio.setEnabled(false);
		
		valueSelector.setEnabled(false);
		
		// Trend is offered only when the controller reports the "3d" dimension.
		if (controller.getDimension() == "3d") {
			trendCheck.setEnabled(true);
		} else {
			trendCheck.setEnabled(false);
		}
		transformCheck.setEnabled(true);
		boxplotRadio.setEnabled(true);
		
		// reset mode, plot and data
		plot.setShowSelection(false);
		plot.setDataset((EmpiricalTorlevan)null);
		plot.setUseAlternate(false);
		if (plot.getMode() == 6 ||
				plot.getMode() == 7) {
			controller.showTorlevanMap();
		}
		plot.refresh();
		// Puts the placeholder text back in the threshold field.
		thresholdField.setText("threshold1, threshold2, threshold3, ..");
		
		trendCheck.setSelected(false);
		transformCheck.setSelected(false);
		logRadio.setEnabled(false);
		normalScoreRadio.setEnabled(false);
		
		listening = true;
		// resetNesting runs again after listening is back on; it turns the nesting controls off
		// and empties nestedVariograms.
		resetNesting();
	}
	
	/**
	 * Restores view mode, anisotropy, power field and nesting from v.params. The boxplot and
	 * torlevan views move plot mode 7 to 6, and the means view moves 6 to 7.
	 */
	public void loadSettings(Torlevan v) {
		// reactivate gui items
		if (v.params.showBoxplots) {
			boxplotRadio.setSelected(true);
			meansRadio.setSelected(false);
			torlevanRadio.setSelected(false);
			currentMode = BOXPLOT_MODE;
			if (plot.getMode() == 7) {
				plot.setMode(6);
			}
		} else if (v.params.showMeans) {
			meansRadio.setSelected(true);
			boxplotRadio.setSelected(false);
			torlevanRadio.setSelected(false);
			currentMode = MEANS_MODE;
			if (plot.getMode() == 6) {
				plot.setMode(7);
			}
		} else {
			torlevanRadio.setSelected(true);
			boxplotRadio.setSelected(false);
			meansRadio.setSelected(false);
			currentMode = TORLEVAN_MODE;
			if (plot.getMode() == 7) {
				plot.setMode(6);
			}
		}
		
		// Isotropic parameters reset all anisotropy controls and mirrored values to their
		// defaults.
		if (v.params.isotropic) {
			resetAnisotropy();
		} else {
			anisotropyCheck.setSelected(true);
			angleSlider.setEnabled(true);
			// Float angles are truncated for the slider, e.g. 37.8 shows as 37, while angleValue
			// keeps 37.8.
			angleSlider.setValue((int)v.params.azimuth);
			angleValue = v.params.azimuth;
			toleranceSlider.setEnabled(true);
			toleranceSlider.setValue((int)v.params.angleTolerance);
			toleranceValue = v.params.angleTolerance;
			
			// Inclination and tilt are only restored for 3D models. Otherwise the sliders
			// keep their previous values.
			if (v.params.threeD) {
				inclinationSlider.setEnabled(true);
				inclinationSlider.setValue((int)v.params.inclination);
				inclinationValue = v.params.inclination;
				tiltSlider.setEnabled(true);
				tiltSlider.setValue((int)v.params.tilt);
				tiltValue = v.params.tilt;
			}
			
			rangeField.setEnabled(true);
			// The bandwidth is shown with three decimals, e.g. 250 becomes "250.000".
			rangeField.setText(decimalFormat.format(v.params.bandwidth));
			rangeValue = v.params.bandwidth;
			plot.setShowAngle(true);
			
			alongAnisotropyRadio.setEnabled(true);
			perpendicularRadio.setEnabled(true);
			// The controller refreshes its anisotropy view only after all controls are set.
			controller.updateAnisotropyView();

		}
		
		plot.refresh();
		
		// The power field is enabled for the hole-effect and power model types; nothing here
		// disables it for other types.
		if (v.params.modelType == Torlevan.HOLE_EFFECT || v.params.modelType == Torlevan.POWER) {
			controller.enablePowerField();
		}

		
		if (v.params.nested) {
			// sliderSyncing stays false for this block, so programmatic slider changes neither
			// write a weight into a nested model nor reapply the models.
			sliderSyncing = false;
			nestedVariograms = new Vector();
			// The list becomes the model list returned by v.getModels().
			nestedVariograms = v.getModels();
			nestingCheck.setSelected(true);
			addNestedButton.setEnabled(true);
			nestingWeightSlider.setEnabled(true);
			nestingCountField.setEnabled(true);
			additiveCheck.setEnabled(true);
			deleteNestedButton.setEnabled(true);
			nestingSelector.setEnabled(true);
			
			// The selector is rebuilt before nestIndex is set to 0, so the first model is the one
			// being edited; nestedVariograms must hold at least one model.
			refreshNestingItems();
			this.nestIndex = 0;

			// The first nested model can also enable the power field.
			if (((TorlevanParameters)nestedVariograms.get(nestIndex)).modelType == Torlevan.HOLE_EFFECT || 
					((TorlevanParameters)nestedVariograms.get(nestIndex)).modelType == Torlevan.POWER) {
				controller.enablePowerField();
			}

			// nestingWeightPercent is truncated to an int for the slider, e.g. 37.8 shows as 37.
			nestingWeightSlider.setValue((int)v.params.nestingWeightPercent);
			sliderSyncing = true;
			// The count field shows the number of models, e.g. "3".
			nestingCountField.setText(Integer.toString(v.getModels().size()));
		} else {
			// Without nesting, the list is emptied, nestingCheck is cleared and every nesting
			// control is disabled.
			nestedVariograms = new Vector();
			nestingCheck.setSelected(false);
			addNestedButton.setEnabled(false);
			nestingWeightSlider.setEnabled(false);
			nestingCountField.setEnabled(false);
			additiveCheck.setEnabled(false);
			deleteNestedButton.setEnabled(false);
			nestingSelector.setEnabled(false);
		}
	}
	
	/**
	 * Each slider move while sliderSyncing is true writes the integer value as the percent of the
	 * model at nestIndex and reapplies all nested models, e.g. moving to 75 stores 75 for that
	 * model; programmatic updates wrapped in sliderSyncing false return early.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == nestingWeightSlider) {
            // avoid slider listening to all weight changes
            if(!sliderSyncing)
                return;
			((TorlevanParameters)nestedVariograms.get(nestIndex)).setNestingWeightPercent(nestingWeightSlider.getValue());
			controller.applyTorlevanModel(true, nestedVariograms, nestIndex);
		} 
	}
	
	/**
	 * Dispatches by event source; the sources are distinct components, so one branch runs per
	 * event, and nothing runs while listening is false.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (!listening) {
			return;
		}
		
		if (e.getSource() == anisotropyCheck) {
			onAnisotropyToggled();
		}
		if (e.getSource() == indicatorCheck) {
			onIndicatorToggled();
		}
		if (e.getSource() == medianCheck) {
			onMedianToggled();
		}
		if (e.getSource() == simplexCheck) {
			onSimplexToggled();
		}
		if (e.getSource() == trendCheck) {
			onTrendToggled();
		}
		if (e.getSource()== transformCheck) {
			onTransformToggled();
		}
		if (e.getSource() == nestingCheck) {
			onNestingToggled();
		}
		if (e.getSource() == additiveCheck) {
			// In additive mode every nested model gets nesting weight 1 and the weight slider is locked.
			// Otherwise each nesting weight is its percent / 100, e.g. a percent of 50 gives 0.5.
			if (additiveCheck.isSelected()) {
				// E.g. two models with percents 30 and 70: additive on gives weights 1 and 1,
				// additive off gives 0.3 and 0.7.
				for (int i=0; i<this.nestedVariograms.size(); i++) {
					((TorlevanParameters)nestedVariograms.get(i)).setAdditive(true);
					((TorlevanParameters)nestedVariograms.get(i)).setNestingWeight(1d);
				}
                // avoid slider listening to all weight changes
                sliderSyncing = false;
                nestingWeightSlider.setEnabled(false);
                sliderSyncing = true;
			} else {
				for (int i=0; i<this.nestedVariograms.size(); i++) {
					((TorlevanParameters)nestedVariograms.get(i)).setAdditive(false);
					((TorlevanParameters)nestedVariograms.get(i)).setNestingWeight(((TorlevanParameters)nestedVariograms.get(i)).nestingWeightPercent/100.0);
				}
                sliderSyncing = false;
                nestingWeightSlider.setEnabled(true);
                sliderSyncing = true;
			}
			// The models are reapplied in both cases with the current nestIndex.
			controller.applyTorlevanModel(true, this.nestedVariograms, nestIndex);
		}
		if (e.getSource()== rangeField) {
			// Text that does not parse leaves rangeValue unchanged and ends handling here.
			try {
				rangeValue = Double.parseDouble(rangeField.getText());
			} catch(Exception x) {
				return;
			} ;
			
			// A valid range puts the view back to along the anisotropy and turns the controller's
			// dual mode on; the angle overlay is redrawn only while the torlevan map radio is
			// selected.
			if (controller != null) {
				if (controller.torlevanMapRadio.isSelected()) {
					plot.setShowAngle(true);
					plot.refresh();
				}
				
				alongAnisotropyRadio.setSelected(true);
				perpendicularRadio.setSelected(false);
				controller.setDualMode(true);
			}
		}
		
		if (e.getSource()== uncertaintyField) {
			// Unparsable text restores 0.001 in both the value and the field, then stops.
			try {
				uncertainty = Double.parseDouble(uncertaintyField.getText());
			} catch (Exception x) {
				uncertainty = 0.001;
				uncertaintyField.setText(Double.toString(uncertainty));
				return;
			};
			
			// The upper bound is (n-1)/n, where n is the threshold count plus one in ABOVE mode;
			// thresholds must be non-null here. E.g. 4 thresholds in interval mode give 0.75, so
			// entering 0.9 becomes 0.75 and the field shows "0.750".
			int size = thresholds.size();
			if (thresholdMode == THRESHOLD_ABOVE) {
				size ++;
			}
			
			if (uncertainty > ((double)(size-1)/(double)size)) {
				// introduce meaningful limits
				uncertainty = ((double)(size-1))/(double)size;
				
				uncertaintyField.setText(decimalFormat.format(uncertainty));
				System.out.println("INFO: You did not enter a meaningful uncertainty factor for the given number of thresholds.");
				System.out.println("Thus, it is automatically set to the meaningful upper limit.");
				System.out.println("Simplicial B : " + uncertainty);
			}
		}

	}
	

	/****** GUI SUBROUTINES ******************************************************
	 *
	 ****************************************************************************/
	
	private MouseAdapter createSliderMouseAdapter() {
		// Each slider gets a fresh listener instance.
		return new PlotMouseListener(this);
	}
	
	private ActionListener createModeListener() {
		// Each view radio gets a fresh listener instance.
		return new PlotTypeListener(this);
	}
	
	private void onTrendToggled() {
		// Trend wins over transform: trend on gives 2, trend off with transform on gives 1, both
		// off give 0.
		this.classMode = trendCheck.isSelected() ? 2 : (transformCheck.isSelected() ? 1 : 0);
		perpendicularView = false;
		resultHandler.setUseSecondary(false);
		controller.setTrendApplied(trendCheck.isSelected());
	}
	
	private void onTransformToggled() {
		perpendicularView = false;
		resultHandler.setUseSecondary(false);
		// Transform on sets classMode 1, enables the kind radios and has the controller transform
		// with "log" or "nscore" per the selected radio; off sets 0, disables the radios and sends
		// "reset".
		if (transformCheck.isSelected()) {
			this.classMode = 1;
			logRadio.setEnabled(true);
			normalScoreRadio.setEnabled(true);
			if (logRadio.isSelected()) {
				controller.transformData("log");
			} else if (normalScoreRadio.isSelected()) {
				controller.transformData("nscore");
			}
		} else {
			this.classMode = 0;
			logRadio.setEnabled(false);
			normalScoreRadio.setEnabled(false);
			controller.transformData("reset");
		}	
	}
	
	private void onAnisotropyToggled() {
		// Any toggle clears perpendicularView and the result handler's secondary state before anything
		// else.
		perpendicularView = false;
		resultHandler.setUseSecondary(false);
		// On: the sliders, range field and view radios are enabled, the view is reset to along,
		// and dual mode is turned on. Off: all of these are disabled and dual mode is turned off.
		if (anisotropyCheck.isSelected()) {
			angleSlider.setEnabled(true);
			toleranceSlider.setEnabled(true);

			// Inclination and tilt are enabled only for "4d"; the off branch disables them
			// whatever the dimension.
			if (controller.getDimension() == "4d") {
				inclinationSlider.setEnabled(true);
				tiltSlider.setEnabled(true);
			}

			rangeField.setEnabled(true);
			alongAnisotropyRadio.setEnabled(true);
			alongAnisotropyRadio.setSelected(true);
			perpendicularRadio.setSelected(false);
			perpendicularRadio.setEnabled(true);
			plot.setShowAngle(true);
			// Both branches fill the range field with the controller's maximum pair distance in
			// three decimals, e.g. 1234.5 becomes "1234.500".
			rangeField.setText(decimalFormat.format(controller.getMaxPairDistance()));
			controller.setDualMode(true);
			
		} else {
			angleSlider.setEnabled(false);
			toleranceSlider.setEnabled(false);
			inclinationSlider.setEnabled(false);
			tiltSlider.setEnabled(false);
			rangeField.setEnabled(false);
			alongAnisotropyRadio.setSelected(true);
			alongAnisotropyRadio.setEnabled(false);
			perpendicularRadio.setSelected(false);
			perpendicularRadio.setEnabled(false);
			plot.setShowAngle(false);
			rangeField.setText(decimalFormat.format(controller.getMaxPairDistance()));
			controller.setDualMode(false);
		}
	}
	
	private ActionListener createAddNestedListener() {
		// New listener holding this panel; it adds nested models through the panel's fields.
		return new AddTorlevanListener(this);
	}
	
	private ActionListener createDeleteNestedListener() {
		// New listener holding this panel; it removes the active nested model.
		return new RemoveTorlevanListener(this);
	}
	
	/**
	 * Without additive mode, the slider is moved to the current model's percent (truncated to int)
	 * with sliderSyncing off, so stateChanged does not write it back; both branches then reapply.
	 * nestedVariograms must contain nestIndex.
	 */
	final void refreshNestingSlider() {
		if (!this.additiveCheck.isSelected()) {
            // avoid slider listening to all weight changes
            sliderSyncing = false;
            nestingWeightSlider.setValue((int)((TorlevanParameters)nestedVariograms.get(nestIndex)).nestingWeightPercent);
            sliderSyncing = true;
			controller.applyTorlevanModel(true, nestedVariograms, nestIndex);
		} else {
			controller.applyTorlevanModel(true, nestedVariograms, nestIndex);
		}
	}
	
	private ActionListener createCategoricalListener(){
		// Categorical check events go to an InputModeListener built with this panel.
		return new InputModeListener(this);
	}
	
	private ActionListener createThresholdTypeListener() {
		// Each threshold-type radio gets its own ModeSelectListener.
		return new ModeSelectListener(this);
	}
	
	private void onNestingToggled() {
		// On: a fresh list gets two parameter objects from the controller, both marked nested,
		// with the current slider weight and the controller's parameter kind; nestIndex 0, count
		// "2", then slider sync, selector rebuild and apply. Off: the list is emptied, controls
		// disabled and the controller told with false and null.
		if (nestingCheck.isSelected()) {
			nestingWeightSlider.setEnabled(true);
			nestingCountField.setEnabled(true);
			
			// Additive weighting is not offered while indicator mode is on.
			if (!indicatorCheck.isSelected()) {
				additiveCheck.setEnabled(true);
			}
			deleteNestedButton.setEnabled(true);
			addNestedButton.setEnabled(true);
			nestingSelector.setEnabled(true);
			nestIndex = 0;
			nestedVariograms = new Vector();

			if (nestedVariograms.isEmpty()) {
				/* add first datum */
				TorlevanParameters p1 = controller.getTorlevanParams();
				p1.setNested(true);
				// E.g. with the slider at 50, both starting models get percent 50.
				p1.setNestingWeightPercent(nestingWeightSlider.getValue());
				p1.setModelType(controller.getParameterKind());
				if (additiveCheck.isSelected()) {
					p1.setAdditive(true);
				} else {
					p1.setAdditive(false);
				}
				
				TorlevanParameters p2 = controller.getTorlevanParams();
				p2.setNested(true);
				p2.setNestingWeightPercent(nestingWeightSlider.getValue());
				p2.setModelType(controller.getParameterKind());
				if (additiveCheck.isSelected()) {
					p2.setAdditive(true);
				} else {
					p2.setAdditive(false);
				}
				
				nestedVariograms.add(p1);
				nestedVariograms.add(p2);
			}
			this.nestingCountField.setText(Integer.toString(nestedVariograms.size()));
			this.refreshNestingSlider();
			this.refreshNestingItems();
			controller.applyTorlevanModel(true, nestedVariograms, nestIndex);
		} else {
			nestIndex = 0;
			nestedVariograms = new Vector();
			nestingWeightSlider.setEnabled(false);
			nestingCountField.setEnabled(false);
			additiveCheck.setEnabled(false);
			addNestedButton.setEnabled(false);
			deleteNestedButton.setEnabled(false);
			nestingSelector.setEnabled(false);
			controller.applyTorlevanModel(false, null, nestIndex);
		}
	}
	
	private ActionListener createNestingSelectListener() {
		// Nesting selector events go to an IndexComboListener built with this panel.
		return new IndexComboListener(this);
	}
	
	private ActionListener createValueSelectListener() {
		// Value selector events go to a ValueComboListener built with this panel.
		return new ValueComboListener(this);
	}

	private void onIndicatorToggled() {
		perpendicularView = false;
		resultHandler.setUseSecondary(false);
		
		if (indicatorCheck.isSelected()) {
			// On: interval threshold mode, classMode 1, and the categorical, threshold,
			// value-selector and simplex controls enabled.
			thresholdMode = THRESHOLD_INTERVAL;
			classMode = 1;
			categoricalCheck.setEnabled(true);
			
			thresholdField.setEditable(true);
			categoriesRadio.setEnabled(true);
			categoriesRadio.setSelected(true);
			thresholdsRadio.setEnabled(true);
			thresholdsRadio.setSelected(false);
			valueSelector.setEnabled(true);
			simplexCheck.setEnabled(true);

			// setSelected fires no ActionEvent, so the trend and transform handlers are called
			// directly to undo their effects before the checks are disabled.
			if(trendCheck.isSelected()) {
				trendCheck.setSelected(false);
				onTrendToggled();
			}
			trendCheck.setEnabled(false);
			if (transformCheck.isSelected()) {
				transformCheck.setSelected(false);
				onTransformToggled();
			}			
			transformCheck.setEnabled(false);
			
			// The boxplot view is not offered in indicator mode; it switches to the torlevan view
			// and moves plot mode 7 to 6.
			if (boxplotRadio.isSelected()) {
				torlevanRadio.setSelected(true);
				meansRadio.setSelected(false);
				boxplotRadio.setSelected(false);
				currentMode = TORLEVAN_MODE;
				if (plot.getMode() == 7) {
					plot.setMode(6);
					plot.refresh();
				}
			}

			// Anisotropy is switched off control by control rather than through resetAnisotropy,
			// so the slider values are kept.
			anisotropyCheck.setSelected(false);
			angleSlider.setEnabled(false);
			toleranceSlider.setEnabled(false);
			inclinationSlider.setEnabled(false);
			tiltSlider.setEnabled(false);
			rangeField.setEnabled(false);
			alongAnisotropyRadio.setSelected(true);
			alongAnisotropyRadio.setEnabled(false);
			perpendicularRadio.setSelected(false);
			perpendicularRadio.setEnabled(false);
			plot.setShowAngle(false);
			
			if (controller != null	) {
				if (controller.torlevanMapRadio.isSelected()) {
					plot.setShowAngle(false);
				}
			}
			resetNesting();
			boxplotRadio.setEnabled(false);

			
			// Thresholds are rebuilt from the current statistics and shown, and the shown text is
			// saved as thresholdText.
			refreshThresholds();

			showThresholds(thresholds);
			thresholdText = thresholdField.getText();
			plot.setShowSelection(true);
			// The controller enters classification first, then the value selector is filled from
			// the thresholds, which also sets classMode back to 1.
			controller.applyIndicatorMode("classification");
			refreshValueItems();
			// After the dataset is cleared, plot modes 6 and 7 return to the torlevan map.
			plot.setDataset((EmpiricalTorlevan)null);
			if (plot.getMode() == 6 ||
					plot.getMode() == 7) {
				controller.showTorlevanMap();
			}
			// getGraphics can return null for a plot that is not displayed; drawCutLines receives
			// the result either way and only a non-null context is disposed.
			Graphics cutGraphics = plot.getGraphics();
			plot.drawCutLines(cutGraphics);
			if (cutGraphics != null) {
				cutGraphics.dispose();
			}

		} else {
			// Off: indicator state is cleared; trend (for "3d" only), transform and boxplot are
			// re-enabled; anisotropy and nesting are turned off; and the controller removes the
			// indicator before the plot is reset.
			thresholdMode = THRESHOLD_NONE;
			uncertaintyEnabled = false;
			selectedIndex = -1;
			classMode = 0;
			categoricalCheck.setEnabled(false);
			categoricalCheck.setSelected(false);
			simplexCheck.setEnabled(false);
			simplexCheck.setSelected(false);
			thresholdField.setEditable(false);
			categoriesRadio.setEnabled(false);
			thresholdsRadio.setEnabled(false);
			valueSelector.setEnabled(false);
			if (controller.getDimension() == "3d") {
				trendCheck.setEnabled(true);
			}
			transformCheck.setEnabled(true);
			boxplotRadio.setEnabled(true);
			anisotropyCheck.setSelected(false);
			angleSlider.setEnabled(false);
			toleranceSlider.setEnabled(false);
			inclinationSlider.setEnabled(false);
			tiltSlider.setEnabled(false);
			rangeField.setEnabled(false);
			alongAnisotropyRadio.setSelected(true);
			alongAnisotropyRadio.setEnabled(false);
			perpendicularRadio.setSelected(false);
			perpendicularRadio.setEnabled(false);
			plot.setShowAngle(false);
			
			if (controller != null	) {
				if (controller.torlevanMapRadio.isSelected()) {
					plot.setShowAngle(false);
				}
			}
			
			resetNesting();
			plot.setShowSelection(false);
			controller.applyIndicatorMode("removeIndicator");
			plot.setDataset((EmpiricalTorlevan)null);
			if (plot.getMode() == 6 ||
					plot.getMode() == 7) {
				controller.showTorlevanMap();
			}
			plot.refresh();
		}
	}

	
	/** Listens to medianCheck. Enables or disables value combobox and
	 * adjusts thresholds to median.
	 * 
	 */
	private void onMedianToggled() {
		// Requires thresholds and statistics; the scan relies on the thresholds being in ascending
		// order to find the first value not below the median.
		if (medianCheck.isSelected()) {
			
			selectedIndex = -1;
			// E.g. thresholds [1.0, 3.0, 7.0] and median 5.0: 5.0 is inserted at index 2, giving
			// [1, 3, 5, 7], selectedIndex 2, classMode 3 and selectTorlevanPair(2, ...). An equal
			// threshold is selected without insertion; if every threshold is below the median,
			// selectedIndex stays -1 and classMode becomes 0.
			for (int i=0; i<thresholds.size(); i++) {
				if ((double)thresholds.get(i) == statistics.median) {
					selectedIndex = i;
					break; // no insert needed
				} else if ((double)thresholds.get(i) > statistics.median) {
					selectedIndex = i;
					thresholds.insertElementAt(statistics.median, i); // virtual insert
					showThresholds(thresholds);
					
					// After an insertion the controller reclassifies and the selector is rebuilt,
					// which sets classMode to 1 until the line after the loop overwrites it.
					controller.applyIndicatorMode("classification");
					refreshValueItems();
					break;
				}
			}
			// An index of -1 clears the combo selection.
			valueSelector.setSelectedIndex(selectedIndex);
			classMode = selectedIndex+1;
	
			valueSelector.setEnabled(false);
			plot.setDataset((EmpiricalTorlevan)null);
			if (plot.getMode() == 6 ||
					plot.getMode() == 7) {
				controller.showTorlevanMap();
			}
			Graphics cutGraphics = plot.getGraphics();
			plot.drawCutLines(cutGraphics);
			if (cutGraphics != null) {
				cutGraphics.dispose();
			}
			// Median mode also turns anisotropy and nesting off.
			resetAnisotropy();
			resetNesting();			
			// The pair index classMode - 1 equals selectedIndex, used for either the means or the
			// torlevan view.
			if (meansRadio.isSelected()) {
				controller.selectTorlevanPair(classMode-1, "means");
			} else {
				controller.selectTorlevanPair(classMode-1, "torlevan");
			}
		} else {
			// Turning median mode off keeps any median already inserted into the thresholds.
			selectedIndex = -1;
			
			valueSelector.setEnabled(true);
		}
	}
	
	private void onSimplexToggled() {
		// uncertaintyEnabled and the uncertainty field follow the simplex check.
		if(simplexCheck.isSelected()) {
			uncertaintyEnabled = true;
			uncertaintyField.setEnabled(true);
		} else {
			uncertaintyEnabled = false;
			uncertaintyField.setEnabled(false);
		}		
	}
	
	private ActionListener createTransformListener() {
		// Each transform radio gets its own TorlevanExportListener-free TransformTypeListener
		// built with this panel.
		return new TransformTypeListener(this);
	}
	
	private ActionListener createExportListener() {
		// Each export button gets a new listener built with this panel.
		return new TorlevanExportListener(this);
	}

	/**
	 * Writes "label:" TAB value lines. Direction lines appear only for anisotropic models,
	 * inclination and tilt only for 3D anisotropic ones, exaggeration for any 3D model, the
	 * exponent for the power type and the damp distance for the hole-effect type.
	 */
	void writeTorlevanSettings(PrintWriter out, TorlevanParameters param) {
		// Any modelType not listed below is exported as "linear".
		String varioType = "linear";
		if (param.modelType == Torlevan.HEPTASPHERICAL) {
			varioType = "cubic";
		} else if (param.modelType == Torlevan.EXPONENTIAL) {
			varioType = "exponential";
		} else if (param.modelType == Torlevan.GAUSSIAN) {
			varioType = "gaussian";
		} else if (param.modelType == Torlevan.SPHERICAL) {
			varioType = "spherical";
		} else if (param.modelType == Torlevan.EXPONENTIAL_SPHERICAL) {
			varioType = "spericalExponential";
		} else if (param.modelType == Torlevan.PENTASPHERICAL) {
			varioType = "pentasperical";
		} else if (param.modelType == Torlevan.HOLE_EFFECT) {
			varioType = "holeEffectModel";
		} else if (param.modelType == Torlevan.POWER) {
			varioType = "power";
		}

		// The dimension label is "3D" when param.threeD is set and "2D" otherwise.
		String modelTypeString = "2D";
		if (param.threeD) {
			modelTypeString = "3D";
		}

		out.println("Dimension of Input-Data: "+"\t" + modelTypeString);
		
		out.println("Number of Classes: "+ "\t" +  param.lagCount);
		out.println("Torlevan-Type: "+"\t"+ varioType);
		out.println("Nugget-Value: "+"\t"+ param.nugget);
		out.println("Range-Value: "+"\t"+ param.effectiveRange);
		out.println("Sill-Value: "+"\t"+ param.sill);
		out.println("Anisotropy: "+"\t"+ !param.isotropic);
		
		if (!param.isotropic) {
			out.println("Angle of principal direction from North: "+"\t"+ param.azimuth);
			if (param.threeD) {
				out.println("Angle of inclination (X): " +  "\t" + param.inclination);
				out.println("Angle of second inclination (Y): " + "\t" + param.tilt);
			}
		}
		
		if (modelTypeString == "3D") {
			out.println("Exaggeration: "+"\t"+ param.zScale);
		}
		if (varioType == "power") {
			out.println("Power-Value: "+"\t"+ param.exponent);
		}
		if (varioType == "holeEffectModel") {
			out.println("Damp distance: "+"\t"+ param.holeLength);
		}
	}
	
	/**
	 * Writes the statistics block framed by blank lines; quartiles[0] and quartiles[1] are
	 * reported as the lower and upper IQR bounds.
	 */
	void writeStatistics(PrintWriter out, PointDataStatistics result) {
		out.println("");
		out.println("Minimum: "+"\t" + result.min);
		out.println("Maximum: "+"\t"+ result.max);
		out.println("Mean: "+"\t"+ result.mean);
		out.println("Median: "+"\t"+ result.median);
		out.println("Standard Deviation: "+"\t"+ result.stdDev);
		out.println("Variance: "+"\t"+ result.variance);
		out.println("Variance with Bessels Correction: "+"\t"+ result.besselVariance);
		out.println("IQR range: "+"\t"+ result.iqr);
		out.println("IQR lower bound (25%-percentile): "+ "\t"+ result.quartiles[0]);
		out.println("IQR upper bound (75%-percentile): "+ "\t"+ result.quartiles[1]);
		out.println("Mild outliers, lower bound: "+"\t"+ result.mildOutlierBounds[0]);
		out.println("Mild outliers, upper bound: "+"\t"+ result.mildOutlierBounds[1]);
		out.println("Extreme outliers, lower bound: "+"\t"+ result.extremeOutlierBounds[0]);
		out.println("Extreme outliers, upper bound: "+"\t"+ result.extremeOutlierBounds[1]);
		out.println("");
	}
	
	protected ActionListener createThresholdFieldListener() {
		return new ClassesApplyListener(this);
	}
	
	/**
	 * Null leaves the field unchanged; otherwise the values are joined with ", " in three
	 * decimals, e.g. [1.0, 2.5] gives "1.000, 2.500", and thresholdText is kept equal to the
	 * field.
	 */
	protected void showThresholds(Vector thresholds) {
		if (thresholds == null) {
			return;
		}
		
		List<String> thresholdStrings = new ArrayList<String>();
		for (int i=0; i<thresholds.size(); i++) {
			thresholdStrings.add(decimalFormat.format(thresholds.get(i)));
		}
		String s = String.join(", ", thresholdStrings);
		thresholdField.setText(s);
		thresholdText = s;
	}
	
	/**
	 * Reads the comma-separated field into a sorted, duplicate-free Vector of Double, filtered
	 * against statistics.min and max by thresholdMode, and writes the cleaned list back to the
	 * field.
	 */
	protected Vector parseThresholds() {
		Vector split = new Vector();
		String[] s = thresholdField.getText().split(",");

		for (int i=0; i<s.length; i++) {
			try {
				// Whitespace is removed before parsing, so " 2.5 " reads as 2.5.
				s[i] = s[i].replaceAll("\\s+","");
				double d = Double.parseDouble(s[i]);
				// ABOVE drops values at or below min. INTERVAL raises values below min to min and
				// drops values at or above max. NONE keeps every value.
				if (thresholdMode == THRESHOLD_ABOVE) {
					if (d <= statistics.min) {
						continue;
					}
				} else if (thresholdMode == THRESHOLD_INTERVAL) {
					if (d < statistics.min) {
						d = statistics.min;
					}
					if (d >= statistics.max) {
						continue;
					} 
				}
				split.add(d);
			} catch (Exception e) {
				return null;
			}
		}
		
		// E.g. min 1, max 10, interval mode and "5, 0.5, 12, 5" give [5, 1, 5], sorted [1, 5, 5],
		// then [1, 5] shown as "1.000, 5.000".
		Collections.sort(split);
		// remove duplicates
		split = (Vector)split.stream().distinct().collect(Collectors.toCollection(Vector::new));
		showThresholds(split);
		return split;	
	}
	
	/**
	 * Items are 1-based Integers, e.g. three models give 1, 2, 3, so item i names
	 * nestedVariograms.get(i); listening is false while the items are added.
	 */
	protected void refreshNestingItems() {
			nestingSelector.removeAllItems();
			
			listening = false;
			if (nestedVariograms == null) {
				return;
			}
			for (int i=0; i<nestedVariograms.size(); i++) {
				nestingSelector.addItem(i+1);
			}
			listening = true;
	}
	
	/**
	 * Resets classMode to 1 and fills the value selector with the thresholds rounded to three
	 * decimals, e.g. 2.34567 becomes 2.346, selecting the first; listening is false during the
	 * rebuild.
	 */
	protected void refreshValueItems() {
		listening = false;
		classMode = 1;
		valueSelector.removeAllItems();
		if (thresholds == null) {
			listening = true;
			return;
		}
		for (int i=0; i<thresholds.size(); i++) {
			valueSelector.addItem(Double.parseDouble(decimalFormat.format(thresholds.get(i))));
		}
		valueSelector.setSelectedIndex(0);
		listening = true;
	}
	
	
	
	/**
	 * Does nothing without statistics; otherwise it replaces thresholds with either four
	 * statistics-based values or the unique data values.
	 */
	protected void refreshThresholds() {
		if (statistics == null) {
			return;
		}
		
		if (!categoricalCheck.isSelected()) {
			/* Thresholds from the quartiles and the median,
			 * completed by the minimum or the maximum
			 */
			thresholds = new Vector();
			// Each value is rounded to three decimals by formatting and parsing back. E.g. min
			// 0.5, Q1 2, median 3, Q3 4.25 and max 9 give [0.5, 2.0, 3.0, 4.25] with the
			// categories radio and [2.0, 3.0, 4.25, 9.0] otherwise.
			if (categoriesRadio.isSelected()) {
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.min)));
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.quartiles[0])));
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.median)));
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.quartiles[1])));
			} else {
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.quartiles[0])));
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.median)));
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.quartiles[1])));
				thresholds.add(Double.parseDouble(decimalFormat.format(statistics.max)));
			}
		} else {
			/* Create thresholds out of unique data values, assuming they are categories */
			thresholds = new Vector();
			
			// Categorical values keep their order of first occurrence, unsorted: the z of each
			// Point3d for "3d" and the value of each Segment for "4d", both from the first element
			// of the controller's list; any other dimension leaves the list empty.
			if (controller.getDimension() == "3d") {
				Point3d[] points = (Point3d[])controller.getPoints2D().get(0);
				for (int i=0; i<points.length; i++) {
					double val = points[i].z;
					if (ArrayUtils.indexOfValue(thresholds, val) == -1) {
						thresholds.add(val);
					}
				}
			} else if (controller.getDimension() == "4d") {
				Segment[] segments = (Segment[])controller.getPoints3D().get(0);
				for (int i=0; i<segments.length; i++) {
					double val = segments[i].value;
					if (ArrayUtils.indexOfValue(thresholds, val) == -1) {
						thresholds.add(val);
					}
				}
			}
		}
		// Removes values that became equal after rounding, e.g. Q1 and median both 3.0 leave one
		// 3.0.
		thresholds = (Vector)thresholds.stream().distinct().collect(Collectors.toCollection(Vector::new));
	}

	/**
	 * Keeps the mirrored value and the field text together, e.g. 12.5 shows as "12.500".
	 */
	protected void setRangeValue(double d) {
		rangeValue = d;
		rangeField.setText(decimalFormat.format(d));
	}
	
	/**
	 * Turns nesting off, disables its controls, empties the list and shows a count of "1";
	 * additiveCheck and nestIndex are left as they are.
	 */
	protected void resetNesting() {
		nestingCheck.setSelected(false);
		nestingWeightSlider.setEnabled(false);
		nestingCountField.setEnabled(false);
		nestingSelector.setEnabled(false);
		addNestedButton.setEnabled(false);
		deleteNestedButton.setEnabled(false);
		nestedVariograms = new Vector();
		nestingCountField.setText("1");
	}
	
	/**
	 * Restores the construction defaults: angle 0, tolerance 22, inclination 0, tilt 0 and range
	 * "0", each with its mirrored field; resultHandler and plot must be set.
	 */
	protected void resetAnisotropy() {
		perpendicularView = false;
		resultHandler.setUseSecondary(false);
		anisotropyCheck.setSelected(false);
		angleSlider.setValue(0);
		angleValue = 0;
		angleSlider.setEnabled(false);
		toleranceSlider.setValue(22);
		toleranceValue = 22;
		toleranceSlider.setEnabled(false);
		inclinationSlider.setValue(0);
		inclinationValue = 0;
		inclinationSlider.setEnabled(false);
		tiltSlider.setValue(0);
		tiltValue = 0;
		tiltSlider.setEnabled(false);
		rangeField.setText("0");
		rangeValue = 0;
		rangeField.setEnabled(false);
		alongAnisotropyRadio.setEnabled(false);
		perpendicularRadio.setEnabled(false);
		plot.setShowAngle(false);
		if (controller != null	) {
			if (controller.torlevanMapRadio.isSelected()) {
				plot.setShowAngle(false);
				plot.refresh();
			}
		}
	}
	
	/**
	 * Writes "x,y" in three decimals without a space, e.g. (3.14159, 2) gives "3.142,2.000".
	 */
	public void showCoordinates(double x, double y) {
		coordinateField.setText(decimalFormat.format(x) + "," + decimalFormat.format(y));
	}
}
