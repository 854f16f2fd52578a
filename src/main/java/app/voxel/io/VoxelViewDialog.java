/*
 * Swing dialog that holds the display settings of a voxel model and feeds them to it. initVoxel
 * reads a data header chosen by file extension, enables the remaining tabs, sets the slider ranges
 * from the loaded dimensions and creates a VoxelData and VoxelModel pair, with this dialog as the
 * model's view settings. updateView then reads or filters the cell values through VoxelReader and
 * FilterManager, rebuilds the section index lists and slice meshes, and refreshes the main window.
 * Cell colors come from colorForValue, colorForCell and colorForDouble: either a 256-step
 * ColorRamp over the value range or a loaded LegendPanel, depending on paletteColorsBox. Models
 * added with addVoxelModel follow this dialog, which copies check box, slider and section changes
 * into their own settings dialogs. Several accessors read voxelData or voxelGrid and assume
 * initVoxel has already succeeded.
 */
package app.voxel.io;

import app.MainApp;
import app.render.Keyframe;
import app.filter.FilterManager;
import calc.model.Condition;
import app.filter.ui.ConditionPanel;
import app.grid.io.GridFileWriter;
import app.math.Point3d;
import app.math.Segment;
import app.model.PointFileLoader;
import app.ui2.ColorConverter;
import app.ui2.ColorIcon;
import app.ui2.ColorRamp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel;
import app.ui2.RangeFieldValidator;
import contour.ElevationGrid;
import image.JarImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Voxel view dialog box for GeoObject
 */
public class VoxelViewDialog extends JDialog implements ActionListener, MouseListener, ChangeListener, ColorSource {
    /**
     * Switches the clip plane of the primary model and of each model in voxelModels on or off.
     * stateChanged applies the new state directly, without a full updateView.
     */
    private JCheckBox sectionPlaneBox;
    private JButton cutButton;
    /**
     * Range is 0 to 180 with default 90, matching the initial cutSteepness. The cut button passes
     * the negated cutSteepness as the clip plane elevation, so 90 becomes -90.
     */
    JSlider cutSteepnessSlider;
    JSlider cutAngleSlider;
    /**
     * Percent position of the clip plane, 0 to 100, starting at 50 like cutPosition.
     */
    JSlider cutPositionSlider;
    /**
     * Checked stands for a clip plane side sign of -1, unchecked for 1. stateChanged writes the
     * sign only when it differs from the model's current one.
     */
    private JCheckBox invertViewBox;
    private JPanel calcPanel = null;

    /**
     * Starts with "-" alone. setColorFieldsFromData refills it with "-" followed by the fields
     * whose type is float.
     */
    JComboBox saturationCombo;
    JComboBox colorAttributeCombo;
    /**
     * The value "-" (any case) switches saturation scaling off in applySaturation and
     * colorForCell. When no field name matches, updateView leaves saturationFieldColumn at -1.
     */
    String saturationField = "";
    String colorField = "";
    /**
     * Type string taken from voxelData.fieldTypes for the color field. The value "string" (any
     * case) makes colorForValue look the cell value up in a string table instead of using the
     * number itself as the legend key.
     */
    String colorFieldType = "";
    /**
     * Index into voxelData.cellTables that colorForValue uses for string fields. It is -1 until
     * setColorFieldsFromData sets it to 0 for the first field.
     */
    protected int colorFieldIndex = -1;
    /**
     * One-based column of the color field, recomputed by each updateView and passed to the
     * VoxelReader calls. It is -1 when colorField matches no field name. saturationFieldColumn
     * follows the same rule for saturationField.
     */
    protected int colorFieldColumn;
    protected int saturationFieldColumn;
    JComboBox legendCombo;
    private JPanel colorPanel = new JPanel();
    /**
     * Holds the 2D transparency field to the 0 to 1 range shown on its label. Each of these
     * validators listens for both Enter and focus loss, so an edit is checked either way.
     */
    private RangeFieldValidator transparency2DModel;
    /**
     * The three iso validators are bounded to plus or minus one million. getIso1Value to
     * getIso3Value cast their doubles to float, and updateView compares the results with the
     * lastIso cache.
     */
    private RangeFieldValidator iso1Model;
    private RangeFieldValidator iso2Model;
    private RangeFieldValidator iso3Model;

    // label for the dialog
    private JLabel titleLabel;

    // general panel
    private JPanel generalPanel = new JPanel();
    // last values for iso-values
    private float lastIso1 = 1.0f;
    /**
     * Together with lastIso1, these start at 1.0 and hold the last level sent to the model for
     * each iso surface. updateView calls the level setter again only when the validator value
     * differs or forceRedraw is set, so an unchanged level is not sent twice.
     */
    private float lastIso2 = 1.0f;
    private float lastIso3 = 1.0f;

    // iso-surface panel
    private JPanel isoPanel = new JPanel();

    /**
     * Registered only as an action listener. actionPerformed swaps the low and high colors in
     * palette mode. Separately, stateChanged copies this box's checked state into
     * legendView.setReversed on each change event, whatever its source.
     */
    private JCheckBox invertLegendBox;

    // flag for editable mode
    boolean editable = true;

    // checkboxes for iso-values
    private JCheckBox iso1Box;
    private JCheckBox iso2Box;
    private JCheckBox iso3Box;
    /**
     * Read-only. loadPointData shows the chosen path here and clears it again when loading throws.
     */
    private JTextField pointFileField;

    // iso-values
    private JTextField iso1ValueField;
    private JTextField iso2ValueField;
    private JTextField iso3ValueField;
    private JTextField transparency2DField;

    // fields for dialog
    JTextField pathField;
    /**
     * Set at the start of updateView and by palette or color changes. While true, updateView
     * rebuilds all three section index lists even if their counts are unchanged. updateView clears
     * it again at its end.
     */
    boolean needsRefresh = false;
    /**
     * When true, updateView resends all three iso levels even if they equal lastIso1 to lastIso3.
     * This class reads it but does not change it.
     */
    boolean forceRedraw = false;
    JTextField nameField;
    /**
     * Initial copies of the default ramp colors. setColors and the invert handler change colorLow,
     * colorMid and colorHigh, not these fields.
     */
    Color fieldColorLow;
    Color fieldColorMid;
    Color fieldColorHigh;
    JButton colorButton1;
    JButton colorButton2;
    JButton colorButton3;
    private JButton okButton;
    private JButton cancelButton;
    private JButton fileButton;
    private JButton legendFileButton;
    Frame owner;
    /**
     * 256-step ramp running from colorLow over colorMid to colorHigh. It is rebuilt whenever those
     * colors or the palette mode change, and colorForDouble indexes it with 0 to 255.
     */
    ColorRamp colorScale;
    /**
     * Checked makes updateView read the whole grid; unchecked makes it call runSelection with the
     * FilterManager. updateView checks it again itself when the filter manager turns out empty.
     */
    private JCheckBox selectAllBox;
    private JCheckBox selectionAtSectionBox;

    // check box for calculation
    private JCheckBox minimalBox;
    private JCheckBox maximalBox;
    private JCheckBox totalBox;
    private JCheckBox pointsBox;
    private JCheckBox thicknessBox;
    private JCheckBox baseHeightBox;
    private JCheckBox topHeightBox;
    private JCheckBox showSelectedBox;
    JCheckBox paletteColorsBox;

    // panel for selecting
    private JPanel selectionPanel = new JPanel();

    // panel for legend in extra tab
    LegendView legendView;

    // list of legend files
    Hashtable legendFiles = new Hashtable();

    // loaded point data
    private Vector pointData = null;
    /**
     * Primary model driven by this dialog. It is created by initVoxel, or by updateView if it is
     * still null, and receives this dialog through setViewSettings.
     */
    VoxelModel voxelModel = null;
    /**
     * Header read by VoxelReader in initVoxel. Its loadedX, loadedY and loadedZ set the slider
     * ranges. Its is2D, is3D, descriptor and tmpFileName fields choose the reading path in
     * updateView and runSelection.
     */
    VoxelGrid voxelData = null;
    /**
     * Only returned by getPendingPath in this class.
     */
    String pendingPath;
    /**
     * Same object as this; it is the reference handed to the model as its view settings.
     */
    private VoxelViewDialog self = null;
    private String valueText;
    private JCheckBox sectionBoxA;
    private JCheckBox sectionBoxB;
    /**
     * The constructor adds tabs 0 to 5, and other methods address them by index. initVoxel appends
     * a seventh tab at index 6 (iso surfaces or calculations) and removes it again when the grid
     * is irregular in x and y.
     */
    JTabbedPane tabs = new JTabbedPane();
    private JButton applyButton;
    // currently loaded file
    private String loadedFile = null;
    /**
     * Section counts of the last built index lists: X for set A, Y for set B, Z for set C. The
     * starting value -1 makes sure the first updateView builds all three.
     */
    private int lastYSectionCount = -1;
    private int lastXSectionCount = -1;
    private int lastZSectionCount = -1;
    private JTextField pathInfoField;

    // timer for animating sections
    private Timer animationTimer;

    // the legend object
    LegendPanel legend = null;

    // options panel for the selection
    private OptionsPanel selectionHandler;

    // voxel-grid
    VoxelData voxelGrid;

    /**
     * Show or hide the single section along each axis. stateChanged copies their state to the
     * follower models. zSectionBox starts unchecked; the other two start checked.
     */
    private JCheckBox nsSectionBox;
    private JCheckBox ewSectionBox;
    private JCheckBox zSectionBox;

    // check box for percent sections
    private JCheckBox nsPercentBox;
    /**
     * Choose the fence-diagram mode per axis. The percent sliders beside them have no listeners,
     * so a new percent takes effect only at the next updateView.
     */
    private JCheckBox ewPercentBox;
    private JCheckBox zPercentBox;

    // animation controls
    private JCheckBox nsAnimateBox;
    /**
     * While any of these is checked, stateChanged keeps animationTimer running. The NS and EW rows
     * animate only while their section box is also checked; the Z row animates regardless of
     * zSectionBox.
     */
    private JCheckBox ewAnimateBox;
    private JCheckBox zAnimateBox;
    private JCheckBox edgesBox;
    private JButton calcButton;
    /**
     * Default ramp ends and middle: pure blue, yellow and red. setColors replaces all three, and
     * the invert handler swaps colorLow and colorHigh.
     */
    protected Color colorLow = new Color(0, 0, 255);
    protected Color colorMid = new Color(255, 255, 0);
    protected Color colorHigh = new Color(255, 0, 0);
    /**
     * Holds whichever cursor initVoxel or updateView assigned last, the wait cursor or the default
     * one. mouseEntered reapplies it.
     */
    Cursor waitCursor;

    // animation direction
    private boolean nsAnimForward = true;
    /**
     * Direction of the back-and-forth animation per axis. The animation flips it at either end.
     * The minus buttons set it to backward and the plus buttons to forward.
     */
    private boolean ewAnimForward = true;
    private boolean zAnimForward = true;
    /**
     * Range 0 to 100, default 50. stateChanged hands its value to the primary model as a point
     * radius percent.
     */
    private JSlider pointSizeSlider;
    private JSlider nsSlider;
    private JSlider ewSlider;
    private JSlider zSlider;
    private JSlider nsPercentSlider;
    private JSlider ewPercentSlider;
    private JSlider zPercentSlider;
    private JSlider iso1TransparencySlider;
    private JSlider iso2TransparencySlider;
    private JSlider iso3TransparencySlider;
    private JButton ewDecButton;
    private JButton ewIncButton;
    private JButton zDecButton;
    private JButton zIncButton;
    private JButton nsDecButton;
    private JButton nsIncButton;
    private JTextField nsValueField;
    private JTextField ewValueField;
    private JTextField zValueField;

    // scratch buffers for HSB / RGB conversion
    private float[] hsbScratch = new float[3];
    /**
     * applySaturation and colorForCell reuse these two arrays for each conversion. Their contents
     * are valid only within one call, so those methods must not overlap.
     */
    private float[] rgbScratch = new float[3];
    /**
     * When false, updateView returns at once. This class reads it but never sets it.
     */
    boolean updateEnabled = true;
    /**
     * Follower models added by addVoxelModel. Changes made here are copied to each follower's own
     * settings dialog through getViewSettings().
     */
    Vector voxelModels = new Vector();

    // selection handler
    ConditionPanel filterPanel = null;

    /**
     * Built in the constructor without a model. updateView rebuilds it with the primary model when
     * the color or saturation field changes, the condition panel is modified or an explicit
     * condition list is passed. runSelection filters voxels with it.
     */
    private FilterManager filterManager = null;
    /**
     * Copied from colorField in updateView and written out as SELECTEDATTRIBUTENAME by
     * writeLayout.
     */
    private String colorAttributeName = "";
    /**
     * Field names seen at the last filter rebuild. They start empty, so the first updateView after
     * a non-empty color field has been set rebuilds the filter manager.
     */
    private String lastColorField = "";
    private String lastSaturationField = "";
    /**
     * One GridBagLayout and one constraints object are shared by several panels. GridBagLayout
     * copies the constraints when a component is added, so changing gridwidth afterwards affects
     * only later additions. A gridwidth of REMAINDER ends a row; 1 keeps the next component in the
     * same row.
     */
    private GridBagLayout gridLayout = new GridBagLayout();
    private GridBagConstraints gridConstraints = new GridBagConstraints();
    private BorderLayout borderLayout = new BorderLayout();
    /**
     * Clip plane settings: position in percent, angle and steepness in degrees. The defaults match
     * those of the three cut sliders.
     */
    float cutPosition = 50.0f;
    float cutAngle = 180.0f;
    float cutSteepness = 90.0f;

    /**
     * Builds every tab and button but leaves tabs 1 to 5 and the OK button disabled and hides the
     * apply button. initVoxel enables them once a header has been read, and showForEditing shows
     * the apply button. The dialog is document-modal.
     */
    public VoxelViewDialog(Frame owner, String title) {
        super(owner, title);
        // 250 ms timer that delivers its ticks to actionPerformed. Only the end of stateChanged
        // starts it, and only when an animate box is checked.
        animationTimer = new Timer(250, this);
        animationTimer.stop();
        setLocationRelativeTo(owner);
        self = this;
        this.owner = owner;
        addWindowListener(new WindowCloser(this));
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        toFront();
        String minusString = "-";
        String plusString = "+";

        // create overall layout
        Container contentPane = getContentPane();
        contentPane.setLayout(borderLayout);
        generalPanel.setLayout(gridLayout);
        selectionPanel.setLayout(gridLayout);
        isoPanel.setLayout(gridLayout);
        colorPanel.setLayout(gridLayout);

        // add title label
        gridConstraints.anchor = GridBagConstraints.NORTH;
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridConstraints.insets = MainApp.borderInsets;
        titleLabel = new JLabel(MainApp.localize("Einstellung der Voxel-Darstellung"));
        titleLabel.setForeground(new Color(0, 0, 0));
        gridConstraints.anchor = GridBagConstraints.WEST;
        gridConstraints.gridwidth = 1;

        // add text fields for name
        JLabel label = new JLabel(MainApp.localize("Name"));
        label.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        generalPanel.add(label, gridConstraints);
        nameField = new JTextField("NN", 10);
        nameField.setEditable(true);
        nameField.setMinimumSize(MainApp.mediumButtonSize);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(nameField, gridConstraints);

        ////////////////////////////////////////////////////////////////
        // create file selection for voxel-files
        JLabel label1 = new JLabel(MainApp.localize("Voxel-Datei"));
        label1.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        generalPanel.add(label1, gridConstraints);
        gridConstraints.gridwidth = 1;
        // The open icon is loaded once from the class path; the point-file button further down
        // reuses it.
        ImageIcon icon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
                "images/OPEN.GIF", this));
        fileButton = new JButton(icon);
        fileButton.setToolTipText(MainApp.localize("Auswahl des Voxel-Modells"));
        fileButton.setHorizontalTextPosition(SwingConstants.CENTER);
        fileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        fileButton.addActionListener(createVoxelFileListener());
        fileButton.setVisible(true);
        generalPanel.add(fileButton, gridConstraints);
        pathInfoField = new JTextField("", 20);
        pathInfoField.setEditable(false);
        pathInfoField.setMinimumSize(MainApp.mediumButtonSize);
        gridLayout.setConstraints(pathInfoField, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(pathInfoField, gridConstraints);
        ////////////////////////////////////////////////////////////////

        // alpha value for 2D
        JLabel label2 = new JLabel(MainApp.localize("Transp. 2D (0..1)"));
        label2.setForeground(new Color(0, 0, 0));
        label2.setMinimumSize(new Dimension(100, 20));
        gridConstraints.gridwidth = 1;
        generalPanel.add(label2, gridConstraints);
        valueText = "0";
        transparency2DField = new JTextField(6);
        transparency2DField.setText(valueText);
        transparency2DField.setMinimumSize(MainApp.smallButtonSize);
        // The field text starts at "0", and the validator keeps the value between 0 and 1.
        transparency2DModel = new RangeFieldValidator(0.0, 1.0, 0.0);
        transparency2DField.addActionListener(transparency2DModel);
        transparency2DField.addFocusListener(transparency2DModel);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(transparency2DField, gridConstraints);

        // create edges option
        gridConstraints.gridwidth = 1;
        // Its change listener copies the state to the follower models. isEdgesShown exposes the
        // state for the primary model.
        edgesBox = new JCheckBox(MainApp.localize("Voxel-Kanten 3D"), false);
        edgesBox.addChangeListener(this);
        edgesBox.setRolloverEnabled(false);

        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(edgesBox, gridConstraints);

        // create points option
        gridConstraints.gridwidth = 1;
        // Toggling it hands pointData, which may still be null, to the primary model and to every
        // follower in stateChanged.
        pointsBox = new JCheckBox(MainApp.localize("Punkte"), false);
        pointsBox.addChangeListener(this);
        pointsBox.setRolloverEnabled(false);
        gridConstraints.gridwidth = 1;
        generalPanel.add(pointsBox, gridConstraints);
        // The value is read as a percentage for the point radius; changing it updates only the
        // primary model.
        pointSizeSlider = new JSlider(0, 100, 50);
        pointSizeSlider.addChangeListener(this);

        pointSizeSlider.setMinimumSize(new Dimension(80, 20));
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(pointSizeSlider, gridConstraints);
        //////////////////////////////////////////////////////////////
        // create point-file selection
        JLabel label3 = new JLabel(MainApp.localize("Punktdaten-Datei"));
        label1.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        generalPanel.add(label3, gridConstraints);
        gridConstraints.gridwidth = 1;
        JButton button = new JButton(icon);
        button.setToolTipText(MainApp.localize("Auswahl des Punktdaten"));
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.addActionListener(createPointFileListener());
        button.setVisible(true);
        generalPanel.add(button, gridConstraints);
        pointFileField = new JTextField("", 20);
        pointFileField.setEditable(false);
        pointFileField.setMinimumSize(MainApp.mediumButtonSize);
        gridLayout.setConstraints(pointFileField, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(pointFileField, gridConstraints);
        ///////////////////////////////////////////////////////////////

        // define button for cut
        Dimension buttonSize = MainApp.iconButtonSize;
        ImageIcon icon1 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
                "images/CUT.GIF", this));
        // Handled in actionPerformed: the main view's current angles become the clip plane
        // orientation for the primary model and each follower.
        cutButton = new JButton(icon1);
        cutButton.setToolTipText(MainApp.localize("Festlegen der Winkel der Schnittebene fuer Voxelmodelle"));
        cutButton.setMinimumSize(buttonSize);
        cutButton.setMaximumSize(buttonSize);
        cutButton.setPreferredSize(buttonSize);
        cutButton.setEnabled(true);
        cutButton.addActionListener(this);

        gridConstraints.gridwidth = 1;
        generalPanel.add(cutButton, gridConstraints);
        sectionPlaneBox = new JCheckBox(MainApp.localize("Schnittebene nutzen"), false);
        sectionPlaneBox.setToolTipText(MainApp.localize("Ein/ausschalten der Schnttebene fuer Voxel-Modelle"));
        sectionPlaneBox.setRolloverEnabled(false);
        sectionPlaneBox.addChangeListener(this);
        generalPanel.add(sectionPlaneBox, gridConstraints);
        invertViewBox = new JCheckBox(MainApp.localize("Sicht invertieren"), false);
        invertViewBox.setToolTipText(MainApp.localize("Invertiert den sichtbaren Teil zur Schnittebene"));
        invertViewBox.setRolloverEnabled(false);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        invertViewBox.addChangeListener(this);
        generalPanel.add(invertViewBox, gridConstraints);

        // labels for the slider elements
        JLabel label4 = new JLabel(MainApp.localize("Schnittebenen-Lage %"));
        gridConstraints.gridwidth = 1;
        generalPanel.add(label4, gridConstraints);

        JLabel label5 = new JLabel(MainApp.localize("Schnittebenen-Winkel"));
        gridConstraints.gridwidth = 1;
        generalPanel.add(label5, gridConstraints);
        JLabel label6 = new JLabel(MainApp.localize("Steilheit der Schnittebene"));
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(label6, gridConstraints);

        // Percent slider with ticks every 5 and labels every 25. Its extra mouse listener is a
        // separate class, as are those of the other two cut sliders.
        cutPositionSlider = new JSlider(0, 100, 50);

        cutPositionSlider.setMajorTickSpacing(25);
        cutPositionSlider.setMinorTickSpacing(5);
        cutPositionSlider.setPaintTicks(true);
        cutPositionSlider.setPaintLabels(true);
        cutPositionSlider.setMinimumSize(new Dimension(80, 20));
        cutPositionSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        cutPositionSlider.addChangeListener(this);
        cutPositionSlider.addMouseListener(new ScaleSliderListener(this));

        gridConstraints.gridwidth = 1;
        generalPanel.add(cutPositionSlider, gridConstraints);
        // Degrees from 0 to 360, starting at 180 like cutAngle. After a cut, actionPerformed moves
        // this slider to the clip plane's new azimuth.
        cutAngleSlider = new JSlider(0, 360, 180);

        cutAngleSlider.setMajorTickSpacing(90);
        cutAngleSlider.setMinorTickSpacing(15);
        cutAngleSlider.setPaintTicks(true);
        cutAngleSlider.setPaintLabels(true);
        cutAngleSlider.setMinimumSize(new Dimension(80, 20));
        cutAngleSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        cutAngleSlider.addChangeListener(this);
        cutAngleSlider.addMouseListener(new AlphaSliderListener(this));

        gridConstraints.gridwidth = 1;
        generalPanel.add(cutAngleSlider, gridConstraints);
        cutSteepnessSlider = new JSlider(0, 180, 90);

        cutSteepnessSlider.setMajorTickSpacing(45);
        cutSteepnessSlider.setMinorTickSpacing(15);
        // With an extent of 1, the slider value can reach at most 179 instead of 180.
        cutSteepnessSlider.setExtent(1);
        cutSteepnessSlider.setPaintTicks(true);
        cutSteepnessSlider.setPaintLabels(true);
        cutSteepnessSlider.setMinimumSize(new Dimension(80, 20));
        cutSteepnessSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        cutSteepnessSlider.addChangeListener(this);
        cutSteepnessSlider.addMouseListener(new RotationSliderListener(this));
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(cutSteepnessSlider, gridConstraints);

        // iso1 surface check box
        iso1Box = new JCheckBox(MainApp.localize("Iso-Flaeche") + "(1)",
                false);
        // Each of the three iso rows has an enable box, a level field held to plus or minus one
        // million, and a 0 to 100 transparency slider. The getIsoNTransparency methods divide the
        // slider value by 100.
        iso1Box.addChangeListener(this);
        iso1Box.setRolloverEnabled(false);
        gridConstraints.gridwidth = 1;
        isoPanel.add(iso1Box, gridConstraints);

        // iso-value field
        valueText = "1";
        iso1ValueField = new JTextField(6);
        iso1ValueField.setText(valueText);
        iso1ValueField.setMinimumSize(MainApp.mediumButtonSize);
        iso1Model = new RangeFieldValidator(-1.e6, 1.e6, (double) 0);
        iso1ValueField.addActionListener(iso1Model);
        iso1ValueField.addFocusListener(iso1Model);
        isoPanel.add(iso1ValueField, gridConstraints);

        // slider for transparency
        JLabel label7 = new JLabel(MainApp.localize("Transparenz") + " %");
        label7.setForeground(new Color(0, 0, 0));

        gridConstraints.gridwidth = 1;
        isoPanel.add(label7, gridConstraints);
        iso1TransparencySlider = new JSlider(0, 100, 0);
        iso1TransparencySlider.setPaintTicks(true);
        iso1TransparencySlider.setMajorTickSpacing(25);
        iso1TransparencySlider.setMinorTickSpacing(5);
        iso1TransparencySlider.setPaintLabels(true);

        iso1TransparencySlider.setMinimumSize(new Dimension(80, 20));
        iso1TransparencySlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        iso1TransparencySlider.addChangeListener(this);
        iso1TransparencySlider.setMinimumSize(MainApp.mediumButtonSize);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        isoPanel.add(iso1TransparencySlider, gridConstraints);

        // iso-surface checkbox 2
        iso2Box = new JCheckBox(MainApp.localize("Iso-Flaeche") + "(2)",
                false);
        iso2Box.addChangeListener(this);
        iso2Box.setRolloverEnabled(false);
        gridConstraints.gridwidth = 1;
        isoPanel.add(iso2Box, gridConstraints);

        // field for iso-surface 2
        valueText = "1";
        iso2ValueField = new JTextField(6);
        iso2ValueField.setText(valueText);
        iso2ValueField.setMinimumSize(MainApp.mediumButtonSize);
        iso2Model = new RangeFieldValidator(-1.e6, 1.e6, (double) 0);
        iso2ValueField.addActionListener(iso2Model);
        iso2ValueField.addFocusListener(iso2Model);
        isoPanel.add(iso2ValueField, gridConstraints);

        // slider for iso-transparency 2
        JLabel label8 = new JLabel(MainApp.localize("Transparenz") + " %");
        label8.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        isoPanel.add(label8, gridConstraints);
        iso2TransparencySlider = new JSlider(0, 100, 0);
        iso2TransparencySlider.setPaintTicks(true);
        iso2TransparencySlider.setMajorTickSpacing(25);
        iso2TransparencySlider.setMinorTickSpacing(5);
        iso2TransparencySlider.setPaintLabels(true);
        iso2TransparencySlider.setMinimumSize(new Dimension(80, 20));
        iso2TransparencySlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        iso2TransparencySlider.addChangeListener(this);
        iso2TransparencySlider.setMinimumSize(MainApp.mediumButtonSize);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        isoPanel.add(iso2TransparencySlider, gridConstraints);

        // iso-surface checkbox 3
        iso3Box = new JCheckBox(MainApp.localize("Iso-Flaeche") + "(3)",
                false);
        iso3Box.addChangeListener(this);
        iso3Box.setRolloverEnabled(false);
        gridConstraints.gridwidth = 1;
        isoPanel.add(iso3Box, gridConstraints);

        // field for iso-surface 3
        valueText = "1";
        iso3ValueField = new JTextField(6);
        iso3ValueField.setText(valueText);
        iso3ValueField.setMinimumSize(MainApp.mediumButtonSize);
        iso3Model = new RangeFieldValidator(-1.e6, 1.e6, (double) 0);
        iso3ValueField.addActionListener(iso3Model);
        iso3ValueField.addFocusListener(iso3Model);
        isoPanel.add(iso3ValueField, gridConstraints);

        // slider for iso-transparency 3
        JLabel label9 = new JLabel(MainApp.localize("Transparenz") + " %");
        label9.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        isoPanel.add(label9, gridConstraints);
        iso3TransparencySlider = new JSlider(0, 100, 0);
        iso3TransparencySlider.setPaintTicks(true);
        iso3TransparencySlider.setMajorTickSpacing(25);
        iso3TransparencySlider.setMinorTickSpacing(5);
        iso3TransparencySlider.setPaintLabels(true);
        iso3TransparencySlider.setMinimumSize(new Dimension(80, 20));
        iso3TransparencySlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        iso3TransparencySlider.addChangeListener(this);
        iso3TransparencySlider.setMinimumSize(MainApp.mediumButtonSize);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        isoPanel.add(iso3TransparencySlider, gridConstraints);

        // panel for calculation option
        calcPanel = new JPanel();
        calcPanel.setBorder(BorderFactory.createTitledBorder(MainApp.localize("Berechnung")));
        calcPanel.setLayout(gridLayout);
        calcPanel.setVisible(false);
        JPanel calcPanel1 = new JPanel();
        calcPanel1.setLayout(gridLayout);

        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        JLabel label10 = new JLabel(MainApp.localize("Berechnen von") + " :");
        label10.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel1.add(label10, gridConstraints);
        // Thickness, base heights and top heights act as one choice: actionPerformed clears all
        // three and checks the clicked one again. Minimal, maximal and total below work the same
        // way and pick the thickness mode.
        thicknessBox = new JCheckBox(MainApp.localize("Maechtigkeit"), true);
        thicknessBox.setRolloverEnabled(false);
        thicknessBox.addActionListener(this);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel1.add(thicknessBox, gridConstraints);
        baseHeightBox = new JCheckBox(MainApp.localize("Basis-Hoehen"), false);
        baseHeightBox.setRolloverEnabled(false);
        baseHeightBox.addActionListener(this);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel1.add(baseHeightBox, gridConstraints);
        topHeightBox = new JCheckBox(MainApp.localize("Top-Hoehen"), false);
        topHeightBox.setRolloverEnabled(false);
        topHeightBox.addActionListener(this);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel1.add(topHeightBox, gridConstraints);
        gridConstraints.gridwidth = 1;
        calcPanel.add(calcPanel1, gridConstraints);
        // panel for calculation options
        JPanel calcPanel2 = new JPanel();
        calcPanel2.setLayout(gridLayout);
        final JLabel label11 = new JLabel(MainApp.localize("Maechtigkeits-Typ"));
        label11.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel2.add(label11, gridConstraints);
        minimalBox = new JCheckBox(MainApp.localize("minimal"), false);
        minimalBox.setRolloverEnabled(false);
        minimalBox.addActionListener(this);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel2.add(minimalBox, gridConstraints);
        maximalBox = new JCheckBox(MainApp.localize("maximal"), false);
        maximalBox.setRolloverEnabled(false);
        maximalBox.addActionListener(this);
        calcPanel2.add(maximalBox, gridConstraints);
        totalBox = new JCheckBox(MainApp.localize("gesamt"), true);
        totalBox.setRolloverEnabled(false);
        totalBox.addActionListener(this);
        calcPanel2.add(totalBox, gridConstraints);
        // Handled in actionPerformed: computes one or two grids from the model and offers to save
        // them.
        calcButton = new JButton(MainApp.localize("Berechnung durchfueheren"));
        calcButton.setToolTipText(MainApp.localize("Berechnung starten und speichern des Ergebnis als GRID"));
        calcButton.setHorizontalTextPosition(SwingConstants.CENTER);
        calcButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        calcButton.setVisible(true);
        calcButton.addActionListener(this);
        calcPanel2.add(calcButton, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        calcPanel.add(calcPanel2, gridConstraints);
        gridConstraints.anchor = GridBagConstraints.NORTH;
        gridConstraints.gridwidth = 4;
        isoPanel.add(calcPanel, gridConstraints);

        JLabel label12 = new JLabel(MainApp.localize("Attribut der Farben"));
        label12.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        colorPanel.add(label12, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        colorPanel.add(createColorAttributeCombo(), gridConstraints);

        JLabel label13 = new JLabel(MainApp.localize("Attribut der Farbsaettigung"));
        label13.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        colorPanel.add(label13, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        colorPanel.add(createSaturationCombo(), gridConstraints);

        JLabel label14 = new JLabel(MainApp.localize("Legendenauswahl"));
        label14.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;
        colorPanel.add(label14, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        colorPanel.add(createLegendCombo(), gridConstraints);
        JLabel label15 = new JLabel(MainApp.localize("Legendendatei hinzufuegen"));

        label15.setForeground(new Color(0, 0, 0));
        gridConstraints.gridwidth = 1;

        // The label and button for adding legend files appear only when MainApp.isBidExported is
        // false. In that mode, listLegendFiles reads legends from the session archive instead of a
        // directory.
        if (!MainApp.isBidExported) {
            colorPanel.add(label15, gridConstraints);
        }

        ImageIcon icon2 = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
                "images/OPEN.GIF", this));
        legendFileButton = new JButton(icon2);
        legendFileButton.setToolTipText(MainApp.localize("Legendendatei hinzufuegen"));
        legendFileButton.setHorizontalTextPosition(SwingConstants.CENTER);
        legendFileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        legendFileButton.addActionListener(createLegendFileListener());
        legendFileButton.setVisible(true);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;

        if (!MainApp.isBidExported) {
            colorPanel.add(legendFileButton, gridConstraints);
        }

        pathField = new JTextField("", 20);
        pathField.setEditable(false);
        pathField.setPreferredSize(new Dimension(250, 20));
        gridLayout.setConstraints(pathField, gridConstraints);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;

        gridConstraints.gridwidth = 1;
        // Checked means colors come from the ramp. Once a grid is loaded, actionPerformed refuses
        // a direct uncheck; loading a legend through setLegendFile or legendFilesRefresh clears
        // it.
        paletteColorsBox = new JCheckBox(MainApp.localize("Paletten-Farben"), true);
        paletteColorsBox.addActionListener(this);
        paletteColorsBox.setRolloverEnabled(false);
        colorPanel.add(paletteColorsBox, gridConstraints);
        fieldColorLow = colorLow;
        // Each button shows its color as an icon, and setColors refreshes these icons. The
        // choosers behind the buttons are separate listener classes.
        colorButton1 = new JButton(ColorIcon.colorIcon(colorLow));
        colorButton1.setEnabled(true);
        colorButton1.setVisible(true);
        colorButton1.addActionListener(createColorOneListener());
        fieldColorMid = colorMid;
        colorButton2 = new JButton(ColorIcon.colorIcon(colorMid));
        colorButton2.setEnabled(true);
        colorButton2.setVisible(true);
        colorButton2.addActionListener(createColorMidListener());
        fieldColorHigh = colorHigh;
        colorButton3 = new JButton(ColorIcon.colorIcon(colorHigh));
        colorButton3.setEnabled(true);
        colorButton3.setVisible(true);
        colorButton3.addActionListener(createColorHighListener());
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        JPanel panel2 = new JPanel();
        panel2.add(colorButton1);
        panel2.add(colorButton2);
        panel2.add(colorButton3);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        colorPanel.add(panel2, gridConstraints);
        // Checking it swaps the ramp's low and high colors via actionPerformed. Its state also
        // sets the legend view's reversed flag.
        invertLegendBox = new JCheckBox(MainApp.localize("Legendendarstellung umkehren"), false);
        invertLegendBox.addActionListener(this);
        invertLegendBox.setRolloverEnabled(false);
        colorPanel.add(invertLegendBox, gridConstraints);

        // Single-section tab. Each axis row holds a visibility box, minus and plus buttons, a
        // slider, an animate box and a read-only field. stateChanged fills that field with the
        // world coordinate of the slider position.
        JPanel sectionPanel = new JPanel();
        GridBagLayout gridLayout2 = new GridBagLayout();
        GridBagConstraints gridConstraints2 = new GridBagConstraints();
        gridConstraints2.anchor = GridBagConstraints.WEST;
        gridConstraints2.gridwidth = 1;
        gridConstraints2.insets = MainApp.borderInsets;
        gridConstraints2.anchor = GridBagConstraints.WEST;
        sectionPanel.setLayout(gridLayout2);
        nsSectionBox = new JCheckBox(MainApp.localize("NS-Schnitt"), true);
        nsSectionBox.setRolloverEnabled(false);
        nsSectionBox.addChangeListener(this);
        gridConstraints2.gridwidth = 1;
        sectionPanel.add(nsSectionBox, gridConstraints2);
        nsDecButton = new JButton(minusString);
        nsDecButton.addActionListener(this);
        sectionPanel.add(nsDecButton, gridConstraints2);
        // Range 0 to 100 until initVoxel resets it to 0 to loadedX and starts it in the middle.
        // The EW and Z sliders below are handled the same way with loadedY and loadedZ.
        nsSlider = new JSlider(0, 100, 50);
        nsSlider.addChangeListener(this);
        nsSlider.setPaintTicks(true);
        nsSlider.setMajorTickSpacing(25);
        nsSlider.setMinorTickSpacing(5);
        nsSlider.setPaintLabels(false);
        nsSlider.setMinimumSize(new Dimension(80, 20));
        nsSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        nsSlider.addChangeListener(this);
        sectionPanel.add(nsSlider, gridConstraints2);
        gridConstraints2.gridwidth = 1;
        nsIncButton = new JButton(plusString);
        nsIncButton.addActionListener(this);
        sectionPanel.add(nsIncButton, gridConstraints2);
        nsAnimateBox = new JCheckBox(MainApp.localize("animiert"), false);
        nsAnimateBox.setRolloverEnabled(false);
        nsAnimateBox.addChangeListener(this);
        gridConstraints2.gridwidth = 1;
        sectionPanel.add(nsAnimateBox, gridConstraints2);
        nsValueField = new JTextField(12);
        nsValueField.setMinimumSize(MainApp.mediumButtonSize);
        nsValueField.setEditable(false);
        gridConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        sectionPanel.add(nsValueField, gridConstraints2);
        ewSectionBox = new JCheckBox(MainApp.localize("EW-Schnitt"), true);
        ewSectionBox.setRolloverEnabled(false);
        ewSectionBox.addChangeListener(this);
        gridConstraints2.gridwidth = 1;
        sectionPanel.add(ewSectionBox, gridConstraints2);
        ewDecButton = new JButton(minusString);
        ewDecButton.addActionListener(this);
        sectionPanel.add(ewDecButton, gridConstraints2);
        ewSlider = new JSlider(0, 100, 50);
        ewSlider.addChangeListener(this);
        ewSlider.setPaintTicks(true);
        ewSlider.setMajorTickSpacing(25);
        ewSlider.setMinorTickSpacing(5);
        ewSlider.setPaintLabels(false);
        ewSlider.setMinimumSize(new Dimension(80, 20));
        ewSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        sectionPanel.add(ewSlider, gridConstraints2);
        gridConstraints2.gridwidth = 1;
        ewIncButton = new JButton(plusString);
        ewIncButton.addActionListener(this);
        sectionPanel.add(ewIncButton, gridConstraints2);
        ewAnimateBox = new JCheckBox(MainApp.localize("animiert"), false);
        ewAnimateBox.setRolloverEnabled(false);
        ewAnimateBox.addChangeListener(this);
        gridConstraints2.gridwidth = 1;
        sectionPanel.add(ewAnimateBox, gridConstraints2);
        ewValueField = new JTextField(12);
        ewValueField.setMinimumSize(MainApp.mediumButtonSize);
        ewValueField.setEditable(false);
        gridConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        sectionPanel.add(ewValueField, gridConstraints2);
        zSectionBox = new JCheckBox(MainApp.localize("Z-Schnitt"), false);
        zSectionBox.setRolloverEnabled(false);
        zSectionBox.addChangeListener(this);
        gridConstraints2.gridwidth = 1;
        sectionPanel.add(zSectionBox, gridConstraints2);
        zDecButton = new JButton(minusString);
        zDecButton.addActionListener(this);
        sectionPanel.add(zDecButton, gridConstraints2);
        zSlider = new JSlider(0, 100, 50);
        zSlider.addChangeListener(this);
        zSlider.addChangeListener(this);
        zSlider.setPaintTicks(true);
        zSlider.setMajorTickSpacing(25);
        zSlider.setMinorTickSpacing(5);
        zSlider.setPaintLabels(false);
        zSlider.setMinimumSize(new Dimension(80, 20));
        zSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        sectionPanel.add(zSlider, gridConstraints2);
        gridConstraints2.gridwidth = 1;
        zIncButton = new JButton(plusString);
        zIncButton.addActionListener(this);
        sectionPanel.add(zIncButton, gridConstraints2);
        zAnimateBox = new JCheckBox(MainApp.localize("animiert"), false);
        zAnimateBox.setRolloverEnabled(false);
        zAnimateBox.addChangeListener(this);
        gridConstraints2.gridwidth = 1;
        sectionPanel.add(zAnimateBox, gridConstraints2);
        zValueField = new JTextField(12);
        zValueField.setMinimumSize(MainApp.mediumButtonSize);
        zValueField.setEditable(false);
        gridConstraints2.gridwidth = GridBagConstraints.REMAINDER;
        sectionPanel.add(zValueField, gridConstraints2);

        // Fence-diagram tab. Each percent slider sets how many sections updateView places along
        // one axis; the section count is the percent divided by nSections.
        JPanel percentPanel = new JPanel();
        GridBagLayout gridLayout3 = new GridBagLayout();
        GridBagConstraints gridConstraints3 = new GridBagConstraints();
        gridConstraints3.anchor = GridBagConstraints.WEST;
        gridConstraints3.gridwidth = 1;
        gridConstraints3.insets = MainApp.borderInsets;
        gridConstraints3.anchor = GridBagConstraints.WEST;
        percentPanel.setLayout(gridLayout3);
        nsPercentBox = new JCheckBox(MainApp.localize("NS-Schnitte") + " %", false);
        nsPercentBox.setRolloverEnabled(false);
        nsPercentBox.addChangeListener(this);
        gridConstraints3.gridwidth = 1;
        percentPanel.add(nsPercentBox, gridConstraints3);
        nsPercentSlider = new JSlider(0, 100, 50);
        nsPercentSlider.setPaintTicks(true);
        nsPercentSlider.setMajorTickSpacing(25);
        nsPercentSlider.setMinorTickSpacing(5);
        nsPercentSlider.setPaintLabels(true);
        nsPercentSlider.setMinimumSize(new Dimension(80, 20));
        nsPercentSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        gridConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        percentPanel.add(nsPercentSlider, gridConstraints3);
        ewPercentBox = new JCheckBox(MainApp.localize("EW-Schnitte") + " %",
                false);
        ewPercentBox.setRolloverEnabled(false);
        ewPercentBox.addChangeListener(this);
        gridConstraints3.gridwidth = 1;
        percentPanel.add(ewPercentBox, gridConstraints3);
        ewPercentSlider = new JSlider(0, 100, 50);
        ewPercentSlider = new JSlider(0, 100, 50);
        ewPercentSlider.setPaintTicks(true);
        ewPercentSlider.setMajorTickSpacing(25);
        ewPercentSlider.setMinorTickSpacing(5);
        ewPercentSlider.setPaintLabels(true);
        ewPercentSlider.setMinimumSize(new Dimension(80, 20));
        ewPercentSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        gridConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        percentPanel.add(ewPercentSlider, gridConstraints3);
        zPercentBox = new JCheckBox(MainApp.localize("Z-Schnitte") + " %",
                false);
        zPercentBox.setRolloverEnabled(false);
        zPercentBox.addChangeListener(this);
        gridConstraints3.gridwidth = 1;
        percentPanel.add(zPercentBox, gridConstraints3);
        zPercentSlider = new JSlider(0, 100, 50);
        zPercentSlider = new JSlider(0, 100, 50);
        zPercentSlider.setPaintTicks(true);
        zPercentSlider.setMajorTickSpacing(25);
        zPercentSlider.setMinorTickSpacing(5);
        zPercentSlider.setPaintLabels(true);
        zPercentSlider.setMinimumSize(new Dimension(80, 20));
        zPercentSlider.setPreferredSize(new Dimension(MainApp.fontSize * 12, MainApp.fontSize * 3));
        gridConstraints3.gridwidth = GridBagConstraints.REMAINDER;
        percentPanel.add(zPercentSlider, gridConstraints3);

        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        generalPanel.add(new JSeparator(), gridConstraints);
        // selection panel
        JPanel selectPanel = new JPanel();
        GridBagLayout gridLayout1 = new GridBagLayout();
        GridBagConstraints gridConstraints1 = new GridBagConstraints();
        selectPanel.setLayout(gridLayout1);
        gridConstraints1.anchor = GridBagConstraints.WEST;
        gridConstraints1.insets = MainApp.borderInsets;
        gridConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        showSelectedBox = new JCheckBox(MainApp.localize("Selektierte Voxel anzeigen"), true);
        showSelectedBox.addChangeListener(this);
        showSelectedBox.setRolloverEnabled(false);
        gridConstraints1.gridwidth = 1;
        selectPanel.add(showSelectedBox, gridConstraints1);
        selectAllBox = new JCheckBox(MainApp.localize("Alle auswaehlen"), true);
        selectAllBox.addActionListener(this);
        selectAllBox.setRolloverEnabled(false);
        gridConstraints1.gridwidth = 1;
        selectPanel.add(selectAllBox, gridConstraints1);
        selectionAtSectionBox = new JCheckBox(MainApp.localize("Selektion bei Schnitten anwenden"), false);
        selectionAtSectionBox.addChangeListener(this);
        selectionAtSectionBox.setRolloverEnabled(false);
        gridConstraints1.gridwidth = GridBagConstraints.REMAINDER;
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        selectionPanel.add(selectPanel, gridConstraints);
        JLabel label16=new JLabel("_________________________________________________________________");// separator line
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        selectionPanel.add(label16,gridConstraints);
        selectPanel.add(selectionAtSectionBox, gridConstraints1);
        // create user interface for conditions
        filterManager = new FilterManager();
        // Supplies the selection conditions. updateView attaches and saves its selections, and its
        // modified flag triggers a filter rebuild.
        filterPanel = new ConditionPanel(false);
        filterPanel.setDialog(this);
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        filterPanel.selectType(6);
        selectionPanel.add(filterPanel, gridConstraints);
        // Initial ramp from the default blue, yellow and red, before any data range is known.
        colorScale = new ColorRamp(getLowColor(),
                getMidColor(),
                getHighColor(),
                256, 0.0);
        legendView = new LegendView();
        JScrollPane panelModel = new JScrollPane(generalPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane panelSurfaceA = new JScrollPane(selectionPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane panelSurfaceB = new JScrollPane(sectionPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane panelSurfaceC = new JScrollPane(percentPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane panelColor = new JScrollPane(colorPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane panelLegend = new JScrollPane(legendView,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The tab order is fixed, and later code enables and removes tabs by index: 0 general, 1
        // selection, 2 single sections, 3 section series, 4 colors, 5 legend.
        tabs.add(MainApp.localize("Allgemein"), panelModel);
        tabs.add(MainApp.localize("Auswahl"), panelSurfaceA);
        tabs.add(MainApp.localize("Einzel-Schnitte"), panelSurfaceB);
        tabs.add(MainApp.localize("Schnitte"), panelSurfaceC);
        tabs.add(MainApp.localize("Farben"), panelColor);
        tabs.add(MainApp.localize("Legende"), panelLegend);
        tabs.setEnabledAt(1, false);
        tabs.setEnabledAt(2, false);
        tabs.setEnabledAt(3, false);
        tabs.setEnabledAt(4, false);
        tabs.setEnabledAt(5, false);
        tabs.setToolTipTextAt(1, MainApp.localize("Festlegen der Selektionskriterien"));
        tabs.setToolTipTextAt(2, MainApp.localize("Bestimmen der Lage und Animation der Einzelschnitte"));
        tabs.setToolTipTextAt(3, MainApp.localize("Festlegen von Zaundiagrammen -> Sichtbarkeit und Abstand der Schnitte"));
        tabs.setToolTipTextAt(4, MainApp.localize("Festlegen des Farbattributes und der dazugehoerigen Legende"));
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        getContentPane().add(tabs, BorderLayout.CENTER);
        // After the first pack, the tab pane's minimum and maximum sizes are pinned to the packed
        // dialog size, and the dialog is packed again.
        pack();

        tabs.setMinimumSize(new Dimension(getWidth(), getHeight()));
        tabs.setMaximumSize(new Dimension(getWidth(), getHeight()));
        this.pack();

        // create lower panel with OK button
        okButton = new JButton(MainApp.localize("OK"));
        JPanel panel = new JPanel();
        panel.setLayout(gridLayout);
        okButton.addActionListener(createOkListener());
        gridConstraints.gridwidth = 1;
        panel.add(okButton, gridConstraints);
        // Disabled until initVoxel has read a header, so the dialog cannot be confirmed without
        // data.
        okButton.setEnabled(false);
        cancelButton = new JButton(MainApp.localize("Abbruch"));
        cancelButton.addActionListener(createCancelListener());
        gridLayout.setConstraints(cancelButton, gridConstraints);
        panel.add(cancelButton, gridConstraints);
        applyButton = new JButton(MainApp.localize("Uebernehmen"));
        applyButton.addActionListener(createApplyListener());
        gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
        panel.add(applyButton, gridConstraints);

        // add panel to contentPane
        getContentPane().add(panel, BorderLayout.SOUTH);
        // Hidden in the new-model mode; showForEditing makes it visible.
        applyButton.setVisible(false);

        // set size and resizability
        setSize(new Dimension(this.getWidth() + 3 * MainApp.fontSize, this.getHeight() + 10 * MainApp.fontSize));
        this.setResizable(true);
    }

    private ActionListener createCancelListener() {
        return new CancelAction(this);
    }

    /**
     * Shared action handler for buttons, check boxes and animationTimer. It marks the main window
     * busy on entry. Each early return clears the busy state first, as does the end of the method.
     * The if blocks are independent, so a source that matches one block still passes through the
     * later tests.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        MainApp.mainWindow.setBusy(true);
        // The project's current view angles are copied to the cut view of every model, with
        // elevation converted as 90 minus it. The elevation is then set from the negated steepness,
        // and the cut is applied.
        if (e.getSource()==cutButton) {
            Keyframe rotation = MainApp.viewState;
            double az = rotation.getAzimuthRaw();
            double el = rotation.getElevationRaw();
            // Acts only once a primary model exists. Example: a view elevation of 30 and an
            // azimuth of 45 give angles 60 and 45, and a steepness of 90 sets the elevation to
            // -90. Faces are rebuilt for the primary model and for each follower.
            if (voxelModel != null) {
                voxelModel.getClipPlane().setAngles(90 - el, az);
                voxelModel.getClipPlane().setElevation(-1 * cutSteepness);
                voxelModel.buildFaces();
                if (voxelModels.size() > 0) {
                    for (int ii = 0; ii < voxelModels.size(); ii++) {
                        VoxelModel model = (VoxelModel) voxelModels.get(ii);
                        model.getClipPlane().setAngles(90 - el, az);
                        model.getClipPlane().setElevation(-1 * cutSteepness);
                        model.buildFaces();
                    }
                }
                // The slider moves to the resulting azimuth truncated to int, and cutAngle copies
                // that value. setValue also fires stateChanged.
                cutAngleSlider.setValue((int) voxelModel.getClipPlane().getAzimuth());
                cutAngle = cutAngleSlider.getValue();
                MainApp.mainWindow.refreshAllViews();
            }
        }
        // compute grids from the voxel model and save them
        if (e.getSource()==calcButton) {
            if (voxelModel != null) {
                ElevationGrid[] result = null;
                if (thicknessBox.isSelected()) {
                    // Thickness mode 0 is total, 1 maximal and 2 minimal; minimal wins if both of
                    // its boxes were checked. The base and top height tests run afterwards and
                    // overwrite result when their boxes are checked.
                    int mode = 0;

                    if (maximalBox.isSelected()) {
                        mode = 1;
                    }

                    if (minimalBox.isSelected()) {
                        mode = 2;
                    }

                    result = voxelModel.computeSurfaceStats(mode);
                }

                if (baseHeightBox.isSelected()) {
                    result = voxelModel.buildBottomSurface((int[]) null);
                }

                if (topHeightBox.isSelected()) {
                    result = voxelModel.buildTopSurface((int[]) null);
                }

                // result[0] holds the main grid and is offered for saving first. result[1], when
                // present, is a second grid saved through its own dialog. A cancelled dialog
                // returns null, and that grid is skipped.
                if ((result != null) && (result[0] != null)) {
                    Vector fileTypes = new Vector();
                    Vector ids = new Vector();
                    fileTypes.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
                    ids.add(new String("GRD"));
                    fileTypes.add(new String(MainApp.localize("GeoObject Grid *.RST")));
                    ids.add(new String("RST"));
                    fileTypes.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
                    ids.add(new String("BGRID"));
                    fileTypes.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
                    ids.add(new String("BGF"));
                    fileTypes.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
                    ids.add(new String("ASC"));
                    String path = FileDialogs.saveFile(
                            MainApp.localize("Raster speichern als") + ":",
                            fileTypes,
                            ids,
                            MainApp.mainFrame);

                    if (path != null) {
                        // The extension of the chosen path selects the output format passed to
                        // save.
                        result[0].save(path,
                                FileNameUtils.getExtension(path));
                    }
                }

                if ((result != null) && (result.length > 1) && (result[1] != null)) {
                    Vector fileTypes = new Vector();
                    Vector ids = new Vector();
                    fileTypes.add(new String(MainApp.localize("Surfer ASCII-Grid *.GRD")));
                    ids.add(new String("GRD"));
                    fileTypes.add(new String(MainApp.localize("GeoObject Grid *.RST")));
                    ids.add(new String("RST"));
                    fileTypes.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
                    ids.add(new String("BGRID"));
                    fileTypes.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
                    ids.add(new String("BGF"));
                    fileTypes.add(new String(MainApp.localize("ESRI ASC-Grid *.ASC")));
                    ids.add(new String("ASC"));
                    String path = FileDialogs.saveFile(
                            MainApp.localize("ID-Raster speichern als") + ":",
                            fileTypes,
                            ids,
                            MainApp.mainFrame);

                    if (path != null) {
                        result[1].save(path,
                                FileNameUtils.getExtension(path));
                    }
                }
            }

            // This branch returns here, so the exclusivity logic and the later blocks never run
            // for the calculation button.
            MainApp.mainWindow.setBusy(false);

            return;
        }

        // Radio-style behavior: all three boxes are cleared and the clicked one is checked again.
        // A click on a box that was already checked therefore leaves it checked.
        if ((e.getSource() == totalBox) || (e.getSource() == maximalBox) ||
                (e.getSource() == minimalBox)) {
            totalBox.setSelected(false);
            minimalBox.setSelected(false);
            maximalBox.setSelected(false);
            ((JCheckBox) e.getSource()).setSelected(true);
        }

        // Select-all has no immediate effect here; updateView reads the box state later.
        if (e.getSource() == selectAllBox) {
            MainApp.mainWindow.setBusy(false);

            return;
        }

        if ((e.getSource() == thicknessBox) || (e.getSource() == baseHeightBox) ||
                (e.getSource() == topHeightBox)) {
            thicknessBox.setSelected(false);
            baseHeightBox.setSelected(false);
            topHeightBox.setSelected(false);
            ((JCheckBox) e.getSource()).setSelected(true);
        }

        // Palette on: the value range is recomputed, the ramp is rebuilt over it, the legend is
        // dropped from the view, and every follower is switched to palette colors. Palette off is
        // undone at once. With no grid loaded, this block is skipped and the box can be unchecked.
        if ((e.getSource() == paletteColorsBox) && (voxelGrid != null)) {
            if (paletteColorsBox.isSelected()) {
                voxelGrid.updateValueRange();
                colorScale = new ColorRamp(getLowColor(),
                        getMidColor(),
                        getHighColor(),
                        256, 0.0);
                legendView.setColorRamp(colorScale,
                        voxelGrid.getMinCellValue(),
                        voxelGrid.getMaxCellValue());
                legendView.setLegendFile((LegendPanel) null);
                needsRefresh = true;
                System.out.println("min color value = " +
                                    voxelGrid.getMinCellValue() +
                                    "  max Color value =" +
                                    voxelGrid.getMaxCellValue());
                if (voxelModels.size()>0) {
                        for (int ii=0;ii<voxelModels.size();ii++ ) {
                                ((VoxelModel)voxelModels.get(ii)).getViewSettings().setPaletteColors(true);
                        }
                }
            } else {
                paletteColorsBox.setSelected(true);
            }
        }
        // Swaps colorLow and colorHigh and rebuilds the ramp; colorMid stays. Example: blue,
        // yellow, red becomes red, yellow, blue, and a second click restores it. It acts only in
        // palette mode with a grid loaded.
        if ((e.getSource() == invertLegendBox) && (voxelGrid != null) && paletteColorsBox.isSelected()) {
            Color tempColor = getHighColor();
            Color tempColor2 = getLowColor();
            colorLow = tempColor;
            colorHigh = tempColor2;
            colorScale = new ColorRamp(getLowColor(),
                    getMidColor(),
                    getHighColor(),
                    256, 0.0);
            legendView.setColorRamp(colorScale,
                    voxelGrid.getMinCellValue(),
                    voxelGrid.getMaxCellValue());
            needsRefresh = true;
        }

        // Timer ticks are dropped while MainApp.isRendering3D is set.
        if ((e.getSource() == animationTimer) && (MainApp.isRendering3D)) {
            MainApp.mainWindow.setBusy(false);

            return;
        }

        // The minus and plus buttons step a slider by one and set the matching animation
        // direction. setValue fires stateChanged, which rebuilds that slice mesh. The plus buttons
        // stop at loadedY for EW, loadedX for NS, and loadedZ for a 3D Z axis or 100 otherwise;
        // they read voxelData.
        if (e.getSource() == ewDecButton) {
            int index = ewSlider.getValue();

            if (index > 0) {
                ewSlider.setValue(index - 1);
            }

            ewAnimForward = false;
        }

        if (e.getSource() == ewIncButton) {
            int index = ewSlider.getValue();

            if (index < voxelData.loadedY) {
                ewSlider.setValue(index + 1);
            }

            ewAnimForward = true;
        }

        if (e.getSource() == zDecButton) {
            int index = zSlider.getValue();

            if (index > 0) {
                zSlider.setValue(index - 1);
            }

            zAnimForward = false;
        }

        if (e.getSource() == zIncButton) {
            int index = zSlider.getValue();

            if (voxelData.is3D) {
                if (index < voxelData.loadedZ) {
                    zSlider.setValue(index + 1);
                }
            } else {
                if (index < 100) {
                    zSlider.setValue(index + 1);
                }
            }

            zAnimForward = true;
        }

        if (e.getSource() == nsDecButton) {
            int index = nsSlider.getValue();

            if (index > 0) {
                nsSlider.setValue(index - 1);
            }

            nsAnimForward = false;
        }

        if (e.getSource() == nsIncButton) {
            int index = nsSlider.getValue();

            if (index < voxelData.loadedX) {
                nsSlider.setValue(index + 1);
            }

            nsAnimForward = true;
        }

        // animated moving of sections
        if (e.getSource() == animationTimer) {
            if ((nsSectionBox.isSelected()) && (nsAnimateBox.isSelected())) {
                int index = nsSlider.getValue();

                if (nsAnimForward) {
                    if (index < voxelData.loadedX) {
                        nsSlider.setValue(index + 1);
                    } else {
                        nsAnimForward = !nsAnimForward;
                    }
                } else {
                    if (index > 0) {
                        nsSlider.setValue(index - 1);
                    } else {
                        nsAnimForward = !nsAnimForward;
                    }
                }
            }

            if ((ewSectionBox.isSelected()) && (ewAnimateBox.isSelected())) {
                int index = ewSlider.getValue();

                if (ewAnimForward) {
                    if (index < voxelData.loadedY) {
                        ewSlider.setValue(index + 1);
                    } else {
                        ewAnimForward = !ewAnimForward;
                    }
                } else {
                    if (index > 0) {
                        ewSlider.setValue(index - 1);
                    } else {
                        ewAnimForward = !ewAnimForward;
                    }
                }
            }

            // Unlike the NS and EW rows, the Z animation does not check zSectionBox. Non-3D data
            // bounces between 0 and 100.
            if (zAnimateBox.isSelected()) {
                int index = zSlider.getValue();

                if (zAnimForward) {
                    if (voxelData.is3D) {
                        if (index < voxelData.loadedZ) {
                            zSlider.setValue(index + 1);
                        } else {
                            zAnimForward = !zAnimForward;
                        }
                    } else {
                        if (index < 100) {
                            zSlider.setValue(index + 1);
                        } else {
                            zAnimForward = !zAnimForward;
                        }
                    }
                } else {
                    if (index > 0) {
                        zSlider.setValue(index - 1);
                    } else {
                        zAnimForward = !zAnimForward;
                    }
                }
            }
        }

        MainApp.mainWindow.setBusy(false);
    }

    /**
     * Adds a further voxel model that follows the settings of this dialog
     * @param model voxel model to add
     */
    public void addVoxelModel(VoxelModel model) {
        // Requires a primary model, since its name is printed first. The added model's parent view
        // becomes the primary model. Its name is appended to the path field and to the title after
        // a plus sign.
        System.out.println("Voxel model added to " + voxelModel.getName());
        model.setParentView(voxelModel);
        voxelModels.add(model);
        pathInfoField.setText(pathInfoField.getText() + "  +  " + model.getName());
        setTitle(getTitle() + "  +  " + model.getName());
    }

    /**
     * Returns the color unchanged when no saturation field is chosen or the value exceeds 1e32,
     * which this class treats as no data. Otherwise the value is clamped to 0..1 and multiplies
     * the HSV saturation. A factor of 0.5 halves it; 0 leaves only brightness, a grey of the same
     * value.
     */
    private Color applySaturation(Color color, float saturation) {
        if (saturationField.compareToIgnoreCase("-") == 0) {
            return color;
        }

        if (saturation > 1.e32) {
            return color;
        }

        if (saturation < 0) {
            saturation = 0;
        }

        if (saturation > 1) {
            saturation = 1;
        }

        // scale the HSB saturation by the given factor
        rgbScratch[0] = color.getRed() / 255.0f;
        rgbScratch[1] = color.getGreen() / 255.0f;
        rgbScratch[2] = color.getBlue() / 255.0f;
        ColorConverter.rgbToHsv(rgbScratch, hsbScratch);
        hsbScratch[1] = saturation * hsbScratch[1];
        ColorConverter.hsvToRgb(rgbScratch, hsbScratch);

        return new Color(rgbScratch[0], rgbScratch[1], rgbScratch[2]);
    }

    public void deselectAll() {
        selectAllBox.setSelected(false);
    }

    public String getPendingPath() {
        return pendingPath;
    }

    // accessor for field
    public Color getLowColor() {
        return colorLow;
    }

    public Color getMidColor() {
        return colorMid;
    }

    public Color getHighColor() {
        return colorHigh;
    }
    private JComboBox createColorAttributeCombo() {
        Vector items = new Vector();
        items.add(new String("-"));
        colorAttributeCombo = new JComboBox();

        for (int ii = 0; ii < items.size(); ii++) {
            colorAttributeCombo.addItem(items.get(ii));
        }

        colorAttributeCombo.setMinimumSize(new Dimension(200, 25));
        colorAttributeCombo.addActionListener(new ColumnSelectAction(this));
        colorAttributeCombo.setToolTipText(MainApp.localize("Auswahl des Farbattributes"));

        return colorAttributeCombo;
    }

    /**
     * Return name of color field
     * @return name of color field
     */
    public String getColorField() {
        return colorField;
    }
    public int getColorFieldColumn()
    {
        return colorFieldColumn;
    }

    /**
     * Legend mode, string field: the truncated value indexes the string table of colorFieldIndex,
     * and that string is the key. Legend mode, numeric field: the key is the truncated integer
     * text, so 3.7 becomes "3". No legend gives gray. Palette mode goes through colorForDouble.
     * Every non-gray result then passes through applySaturation.
     */
    public Color colorForValue(float value, float saturation) {
        if (paletteColorsBox.isSelected() == false) {
            if (legend != null) {
                if (colorFieldType.compareToIgnoreCase("string") == 0) {
                    String sValue = (String) voxelData.cellTables[colorFieldIndex].
                            get((int) value);

                    return applySaturation(legend.colorForKey(sValue),
                            saturation);
                } else {
                    return applySaturation(legend.colorForKey(Integer.toString((int) value)),
                            saturation);
                }
            } else {
                return Color.gray;
            }
        }

        return applySaturation(colorForDouble(value), saturation);
    }

    /**
     * Legend mode hands the value to the legend directly, so a legend must be loaded. Palette mode
     * maps the grid's value range linearly onto 0 to 255. Example: min 10 and max 30 give a factor
     * of 12.75, so 20 maps to 127 and 30 to 255. Truncation toward zero maps 9.95 (offset -0.64)
     * to index 0, while 9 gives -12 and therefore gray.
     */
    public Color colorForDouble(double value) {
        if (paletteColorsBox.isSelected() == false) {
            return legend.colorFor(value);
        }

        float vRange = 255.0f / (voxelGrid.getMaxCellValue() -
                voxelGrid.getMinCellValue());
        int hitNr = (int) ((value - voxelGrid.getMinCellValue()) * vRange);

        if ((hitNr >= 0) && (hitNr < 256)) {
            return colorScale.colorAt(hitNr);
        } else {
            return Color.gray;
        }
    }

    /**
     * Cells above 1e32 count as no data and are drawn gray. In legend mode the truncated cell
     * value is the key. Without a saturation field, the legend color is returned as it is.
     */
    public Color colorForCell(int ns, int ew, int z) {
        if (voxelGrid.getValues()[ns][ew][z] > 1.e32) {
            return Color.gray;
        }

        if (paletteColorsBox.isSelected() == false) {
            if (legend != null) {
                if (saturationField.compareToIgnoreCase("-") == 0) {
                    return legend.colorForKey(Integer.toString((int) voxelGrid.getValues()
                            [ns][ew][z]));
                } else {
                    Color baseColor = legend.colorForKey(Integer.toString((int) voxelGrid.getValues()
                            [ns][ew][z]));
                    float saturation = voxelGrid.getSaturationValues()[ns]
                            [ew][z];

                    if (saturation > 1.e32) {
                        return baseColor;
                    }

                    // The saturation is normalized with the grid's minimum and scale, clamped to
                    // 0..1, then inverted before it multiplies the HSV saturation. Example:
                    // minimum 0 and scale 0.1 turn a raw 4 into 0.4, which keeps 60 percent of the
                    // color's saturation; a raw 15 clamps to 1 and leaves a grey.
                    saturation = (saturation -
                            voxelGrid.getMinSaturation()) *
                            voxelGrid.getSaturationScale();

                    if (saturation < 0) {
                        saturation = 0;
                    }

                    if (saturation > 1) {
                        saturation = 1;
                    }

                    // high attribute values reduce the saturation
                    saturation = 1 - saturation;
                    rgbScratch[0] = baseColor.getRed() / 255.0f;
                    rgbScratch[1] = baseColor.getGreen() / 255.0f;
                    rgbScratch[2] = baseColor.getBlue() / 255.0f;
                    ColorConverter.rgbToHsv(rgbScratch, hsbScratch);
                    hsbScratch[1] = saturation * hsbScratch[1];
                    ColorConverter.hsvToRgb(rgbScratch, hsbScratch);

                    return new Color(rgbScratch[0], rgbScratch[1], rgbScratch[2]);
                }
            } else {
                return Color.gray;
            }
        }

        // Palette mode goes to the shared ramp mapping without any saturation adjustment.
        return colorForDouble(voxelGrid.getValues()[ns][ew][z]);
    }

    /**
     * Raw cell value, without the 1e32 no-data test that colorForCell applies.
     */
    public float valueAt(int ns, int ew, int z) {
        return voxelGrid.getValues()[ns][ew][z];
    }

    public VoxelGrid getVoxelData() {
        return voxelData;
    }
    // load point data from file

    void loadPointData() {
        // Offers three point formats. The loader's result type chooses the merge tolerance.
        // pointData is replaced on success; on any exception, the path field is cleared and the
        // old pointData is left as it was.
        Vector fileTypes = new Vector();
        Vector ids = new Vector();
        fileTypes.add(new String(MainApp.localize("3D-Punktdaten einlesen *.XYZW")));
        ids.add(new String("XYZW"));
        fileTypes.add(new String(MainApp.localize("3D-Punktdaten einlesen *.PTDW")));
        ids.add(new String("PTDW"));
        fileTypes.add(new String(MainApp.localize("3D-Punktdaten einlesen *.DATW")));
        ids.add(new String("DATW"));

        String selPath = FileDialogs.openFile(MainApp.localize(
                "Punkte hinzufuegen"),
                fileTypes,
                ids);

        if (selPath != null) {
            try {
                pointFileField.setText(selPath);

                PointFileLoader loader = new PointFileLoader(selPath);
                Vector pList = loader.getPoints();
                double xMin = 1.e33;
                double xMax = -1.e33;
                double yMin = 1.e33;
                double yMax = -1.e33;
                double zMin = 1.e33;
                double zMax = -1.e33;
                double vMin = 1.e33;
                double vMax = -1.e33;

                // The type of the first element chooses the branch. An empty list throws here and
                // ends in the catch block.
                if (pList.get(0) instanceof Segment) {
                    // Segments are merged with a tolerance of 1e-6 and passed to the primary model
                    // at once. The ranges, including the value range, are only printed.
                    pointData = GeometryUtil.mergePoints(pList, 1.e-6);

                    for (int ii=0;ii<pointData.size();ii++) {
                            Segment pt=(Segment)pointData.get(ii);
                             if (pt.x>xMax) xMax=pt.x;
                             if (pt.x<xMin) xMin=pt.x;
                             if (pt.y>yMax) yMax=pt.y;
                             if (pt.y<yMin) yMin=pt.y;
                             if (pt.z>zMax) zMax=pt.z;
                             if (pt.z<zMin) zMin=pt.z;
                             if (pt.value>vMax) vMax=pt.value;
                             if (pt.value<vMin) vMin=pt.value;
                    }
                    System.out.println("Range :"+xMin+" - "+xMax+" "+yMin+" - "+yMax+" "+zMin+" - "+zMax+" "+vMin+" - "+vMax);
                    if (voxelModel!=null) voxelModel.setPoints(pointData);
                } else {
                    // Point3d lists are merged with a tolerance of 1. These ranges come from the
                    // unmerged list. The merged points reach the models later, through
                    // getVoxelModel or the points box.
                    pointData = GeometryUtil.mergePoints(pList, 1.);
                    for (int ii = 0; ii < pList.size(); ii++) {
                            Point3d pt=(Point3d)pList.get(ii);
                            if (pt.x>xMax) xMax=pt.x;
                            if (pt.x<xMin) xMin=pt.x;
                            if (pt.y>yMax) yMax=pt.y;
                            if (pt.y<yMin) yMin=pt.y;
                            if (pt.z>zMax) zMax=pt.z;
                            if (pt.z<zMin) zMin=pt.z;
                    }
                    System.out.println("Range :"+xMin+" - "+xMax+" "+yMin+" - "+yMax+" "+zMin+" - "+zMax);
                }
            } catch (Exception e) {
                pointFileField.setText("");
                System.out.println("Error reading point-data :" + selPath);
                e.printStackTrace();
            }
        }
    }

    public boolean isIso1Enabled() {
        return iso1Box.isSelected();
    }

    public boolean isIso2Enabled() {
        return iso2Box.isSelected();
    }

    public boolean isIso3Enabled() {
        return iso3Box.isSelected();
    }

    public float getIso1Value() {
        return (float) iso1Model.getValue();
    }

    public float getIso2Value() {
        return (float) iso2Model.getValue();
    }

    public float getIso3Value() {
        return (float) iso3Model.getValue();
    }

    public LegendPanel getLegend() {
        return legend;
    }

    /**
     * True only when a legend is loaded and palette mode is off, the same condition under which
     * the color methods use the legend.
     */
    public boolean hasLegend() {
        if (legend == null) {
            return false;
        }

        if (paletteColorsBox.isSelected()) {
            return false;
        }

        return true;
    }

    public ColorRamp getColorScale() {
        return colorScale;
    }
    //list legend files for session
    // if it is an archive all files are searched

    private Vector listLegendFiles() {
        // Collects legend paths for the legend combo. Each legend found is also loaded into a
        // LegendPanel and stored in legendFiles under the same string. In export mode the session
        // archive is searched; otherwise the default directory is.
        Vector fileToLoad = new Vector();

        if (MainApp.isBidExported) {
            ZipFile zf = null;
            try {
                zf = new ZipFile(new File(MainApp.sessionName));
                Enumeration entries = zf.entries();

                while (entries.hasMoreElements()) {
                    ZipEntry ze = (ZipEntry) entries.nextElement();

                    // Archive entries match by their ending. The six endings cover the three
                    // legend suffixes in lower and upper case. The entry name, not a disk path, is
                    // used as the key and as the name given to loadLegend.
                    if (ze.toString().endsWith("voleg") ||
                            ze.toString().endsWith("VOLEG") ||
                            ze.toString().endsWith("beleg") ||
                            ze.toString().endsWith("BELEG") ||
                            ze.toString().endsWith("paleg") ||
                            ze.toString().endsWith("PALEG")) {
                        fileToLoad.add(ze.toString());
                        System.out.println(ze.toString());
                        LegendPanel legend2 = new LegendPanel();
                        legend2.loadLegend(ze.toString());
                        legendFiles.put(ze.toString(), legend2);
                    }
                }

                // On an exception the archive is closed and the method falls through to the final
                // return, handing back whatever was collected before the failure.
                zf.close();

                return fileToLoad;
            } catch (Exception err) {
                System.out.println("no legend files in project");

                if (zf != null) {
                    try {
                        zf.close();
                    } catch (Exception closeErr) {
                        closeErr.printStackTrace();
                    }
                }
            }

            //project path or working directory
        } else {
            File projectPath = MainApp.getDefaultDirectoryFile();

            if (projectPath.isDirectory()) {
                String[] files = projectPath.list();

                if (files.length > 0) {
                    for (int ii = 0; ii < files.length; ii++) {
                        // A name matches when a suffix with its dot appears anywhere in it, so a
                        // name such as a.voleg.old also matches. Each path joins the default
                        // directory and the platform file separator.
                        if ((files[ii].indexOf(".voleg") >= 0) ||
                                (files[ii].indexOf(".VOLEG") >= 0) ||
                                (files[ii].indexOf(".beleg") >= 0) ||
                                (files[ii].indexOf(".BELEG") >= 0) ||
                                (files[ii].indexOf(".paleg") >= 0) ||
                                (files[ii].indexOf(".PALEG") >= 0)) {
                            fileToLoad.add(MainApp.getDefaultDirectoryFile() + System.getProperty("file.separator") +
                                files[ii]);
                            System.out.println(MainApp.getDefaultDirectoryFile() + System.getProperty("file.separator") +
                               files[ii]);

                            LegendPanel legend3 = new LegendPanel();
                            legend3.loadLegend(MainApp.getDefaultDirectoryFile() + System.getProperty("file.separator") +
                                    files[ii]);
                            legendFiles.put(MainApp.getDefaultDirectoryFile() + System.getProperty("file.separator") +
                                files[ii], legend3);
                        }
                    }

                    return fileToLoad;
                }
            }
        }

        return fileToLoad;
    }
    //create item list for lookup-table select box

    private JComboBox createLegendCombo() {
        // Starts with "-" only; legendFilesRefresh replaces the items. Selections are handled by a
        // separate listener class.
        Vector items = new Vector();
        items.add(new String("-"));
        legendCombo = new JComboBox();
        legendCombo.addItem(items.get(0));
        legendCombo.addActionListener(new LegendSelectAction(this));

        return legendCombo;
    }

    /**
     * Return name of object
     * @return name of object
     */
    @Override
    public String getName() {
        // Overrides Component.getName, so anything asking this dialog for its component name gets
        // the text the user typed into the name field.
        return nameField.getText();
    }

    public boolean isEdgesShown() {
        return edgesBox.isSelected();
    }

    public boolean isPointsShown() {
        return pointsBox.isSelected();
    }
    //create item list for saturation attribute select box

    private JComboBox createSaturationCombo() {
        // Holds only "-" until setColorFieldsFromData fills it. The second setMinimumSize call
        // replaces the first.
        Vector items = new Vector();
        items.add(new String("-"));

        saturationCombo = new JComboBox();

        for (int ii = 0; ii < items.size(); ii++) {
            saturationCombo.addItem(items.get(ii));
        }

        saturationCombo.setMinimumSize(MainApp.mediumButtonSize);
        saturationCombo.addActionListener(new AttributeSelectAction(this));
        saturationCombo.setMinimumSize(MainApp.smallButtonSize);
        saturationCombo.setToolTipText(MainApp.localize("Auswahl des Farbsaettigungs-Attributes"));

        return saturationCombo;
    }
    /**
     * return name of color scale attribute
     * @return name of color scale attribute
     */
    public String getColorAttributeName() {
        return colorAttributeName;
    }

    /**
     * Returns the name of the color field.
     */
    public String getColorFieldName() {
        return colorField;
    }

    public String getSaturationFieldName() {
    	return saturationField;
    }

    public boolean isSelectionAtSection() {
        return selectionAtSectionBox.isSelected();
    }

    public boolean isShowSelected() {
        return showSelectedBox.isSelected();
    }

    public void setSelectionAtSection(boolean flag) {
        selectionAtSectionBox.setSelected(flag);
    }

    /**
     * Converts the 0 to 100 slider to a fraction; for example, 35 gives 0.35.
     */
    public float getIso1Transparency() {
        return (float) (((double) iso1TransparencySlider.getValue()) / 100.0);
    }

    public float getIso2Transparency() {
        return (float) (((double) iso2TransparencySlider.getValue()) / 100.0);
    }

    public float getIso3Transparency() {
        return (float) (((double) iso3TransparencySlider.getValue()) / 100.0);
    }

    /**
     * Reads the saturation grid.
     */
    public float getSaturationAt(int ns, int ew, int z) {
        // Raw saturation attribute of a cell, without the normalization that colorForCell applies.
        return voxelGrid.getSaturationValues()[ns][ew][z];
    }

    public VoxelData getVoxelGrid() {
        return voxelGrid;
    }

    /**
     * Pushes pointData into the primary model on each call, even when it is still null, so a model
     * fetched here reflects the last loaded points.
     */
    public VoxelModel getVoxelModel() {
        // always update point data
        if (voxelModel != null) {
            voxelModel.setPoints(pointData);
        }

        return voxelModel;
    }
    // return flag for percent cut

    public boolean isNsPercent() {
        return nsPercentBox.isSelected();
    }
    // set flag for percent cut

    public void setNsPercent(boolean flag) {
        nsPercentBox.setSelected(flag);
    }
    // set flag for percent cut

    public void setEwPercent(boolean flag) {
        ewPercentBox.setSelected(flag);
    }
    // set flag for percent cut

    public void setZPercent(boolean flag) {
        zPercentBox.setSelected(flag);
    }

    public int getNsPercent() {
        return nsPercentSlider.getValue();
    }

    public boolean isNsSection() {
        return nsSectionBox.isSelected();
    }

    public void setNsSection(boolean flag) {
        nsSectionBox.setSelected(flag);
    }

    public void setEwSection(boolean flag) {
        ewSectionBox.setSelected(flag);
    }

    public void setZSection(boolean flag) {
        zSectionBox.setSelected(flag);
    }

    /**
     * The slider can reach loadedX, but the index is clamped to loadedX minus 2. Example: with
     * loadedX 20, slider values 18, 19 and 20 all return 18. The EW getter does the same with
     * loadedY.
     */
    public int getNsSectionIndex() {
        int pos = nsSlider.getValue();

        if (pos >= (voxelData.loadedX - 1)) {
            pos = voxelData.loadedX - 2;
        }

        return pos;
    }

    public boolean isEwPercent() {
        return ewPercentBox.isSelected();
    }

    public int getEwPercent() {
        return ewPercentSlider.getValue();
    }

    public boolean isEwSection() {
        return ewSectionBox.isSelected();
    }

    public int getEwSectionIndex() {
        int pos = ewSlider.getValue();

        if (pos >= (voxelData.loadedY - 1)) {
            pos = voxelData.loadedY - 2;
        }

        return pos;
    }

    public boolean isZPercent() {
        return zPercentBox.isSelected();
    }

    public int getZPercent() {
        return zPercentSlider.getValue();
    }

    public boolean isZSection() {
        return zSectionBox.isSelected();
    }

    /**
     * Clamps to loadedZ minus 2 only for 3D data; otherwise the slider value is returned
     * unchanged.
     */
    public int getZSectionIndex() {
        int pos = zSlider.getValue();

        if (voxelData.is3D) {
            if (pos >= (voxelData.loadedZ - 1)) {
                pos = voxelData.loadedZ - 2;
            }
        }

        return pos;
    }

    /**
     * Loads a header, prepares the tabs and sliders and creates a fresh model; it returns false
     * when the extension is unknown or the header cannot be read. OK, apply and tabs 1 to 5 are
     * enabled before the header is read. The busy state and the wait cursor are reset on each
     * return path.
     */
    public boolean initVoxel(String voxelPath) {
        waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        MainApp.mainWindow.setBusy(true);
        setCursor(waitCursor);

        System.out.println("Init voxel view object " + voxelPath);
        pathInfoField.setText(voxelPath);
        okButton.setEnabled(true);
        applyButton.setEnabled(true);
        tabs.setEnabledAt(1, true);
        tabs.setEnabledAt(2, true);
        tabs.setEnabledAt(3, true);
        tabs.setEnabledAt(4, true);
        tabs.setEnabledAt(5, true);

        // check which type of file has been selected
        if (FileNameUtils.getExtension(voxelPath).compareToIgnoreCase("CSV") == 0) {
            voxelData = VoxelReader.readCsvHeader(voxelPath);
        } else if (FileNameUtils.getExtension(voxelPath).compareToIgnoreCase("RVMD") == 0) {
            voxelData = VoxelReader.readCsvHeader(voxelPath);
        } else if (FileNameUtils.getExtension(voxelPath).compareToIgnoreCase("RVMDH") == 0) {
            voxelData = VoxelReader.readCsvHeader(voxelPath);
        } // grid
        else if (FileNameUtils.getExtension(voxelPath).compareToIgnoreCase("GVMD") == 0) {
            voxelData = VoxelReader.readGvmdHeader(voxelPath);
        } else {
            waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            MainApp.mainWindow.setBusy(false);
            setCursor(waitCursor);

            return false;
        }

        // header data could not be read
        if (voxelData == null) {
            waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
            MainApp.mainWindow.setBusy(false);
            setCursor(waitCursor);

            return false;
        }
        // Non-2D data gets an iso-surface tab. 2D data gets the calculation panel as its tab
        // instead. Either way the new tab lands at index 6.
        if (voxelData.is2D == false) {
            calcPanel.setVisible(false);
            JScrollPane panelIso = new JScrollPane(isoPanel,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            tabs.add(MainApp.localize("Isoflaechen"), panelIso);

            // Without a descriptor, the ASCII data is converted with every column into a binary
            // file in the temporary directory, named after the data file with the suffix SSVtmp.
            // Once tmpFileName is set, updateView reads from that file instead of the ASCII
            // source.
            if (voxelData.descriptor == null) {
                /////////////////////////////////////////////////
                // create binary data as temporary file
                String tmpName = FileNameUtils.getFileName(voxelData.filePath);
                String tmpPath = new File(System.getProperty("java.io.tmpdir"),
                        tmpName +
                        ".SSVtmp").getPath();

                Vector columns = new Vector();

                for (int ii = 0;
                        ii < voxelData.fieldNames.size(); ii++) {
                    columns.add(Integer.valueOf(ii));
                }

                GridFileWriter.convertMaskedAsciiToBinary(voxelData,
                        tmpPath,
                        null,
                        columns,
                        null);
                voxelData.tmpFileName = tmpPath;
                /////////////////////////////////////////////////
            }
        } else {
            calcPanel.setVisible(true);
            JScrollPane panelIso = new JScrollPane(calcPanel,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            tabs.add(MainApp.localize("Berechnungen"), panelIso);
        }

        // Removes the tab just added at index 6 when the grid is irregular in x and y.
        if (voxelData.xyIrregular) {
            tabs.remove(6);
        }

        tabs.validate();
        loadedFile = voxelData.filePath;
        // The first field becomes the color field. The legend list is refreshed, and loading its
        // first legend turns palette mode off.
        setColorFieldsFromData();
        legendFilesRefresh();

        // set range of sliders
        ewSlider.setMinimum(0);
        // Each slider runs from 0 to the loaded count and starts in the middle. Example: loadedY
        // 45 gives a maximum of 45, a start of 22 and a major tick spacing of 4; fewer than 10
        // cells give a spacing of 0.
        ewSlider.setMaximum(voxelData.loadedY);
        ewSlider.setValue(voxelData.loadedY / 2);
        ewSlider.setMajorTickSpacing(voxelData.loadedY / 10);

        nsSlider.setMinimum(0);
        nsSlider.setMaximum(voxelData.loadedX);
        nsSlider.setValue(voxelData.loadedX / 2);
        nsSlider.setMajorTickSpacing(voxelData.loadedX / 10);

        zSlider.setMinimum(0);
        zSlider.setMaximum(voxelData.loadedZ);
        zSlider.setValue(voxelData.loadedZ / 2);
        zSlider.setMajorTickSpacing(voxelData.loadedZ / 10);

        waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        // The busy state is cleared before the model is built, so model creation and refresh run
        // with the default cursor.
        MainApp.mainWindow.setBusy(false);
        setCursor(waitCursor);

        // create grid data and voxel model
        voxelGrid = null;
        voxelModel = null;

        // create slots for grid data
        voxelGrid = new VoxelData(voxelData);

        // The model is named after the current name field text, receives this dialog as its
        // settings and the new VoxelData as its grid, and then refreshes.
        voxelModel = new VoxelModel(nameField.getText());
        voxelModel.setViewSettings(self);

        voxelModel.setVoxelData(voxelGrid);

        voxelModel.setFileName(loadedFile);
        voxelModel.refresh();
        filterPanel.restoreSelection();

        return true;
    }

    public boolean isPaletteColors() {
        return paletteColorsBox.isSelected();
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Sets whichever cursor waitCursor holds at that moment, the wait or the default one.
     */
    @Override
    public void mouseEntered(MouseEvent e) {
        this.setCursor(waitCursor);
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }
    // return listener to select the low color

    private ActionListener createColorOneListener() {
        return new ColorChooserAction(this);
    }
    // return listener to select the middle color

    private ActionListener createColorMidListener() {
        return new SurfaceColorAction(this);
    }
    // return listener to select the high color

    private ActionListener createColorHighListener() {
        return new BaseColorAction(this);
    }

    //create listener for load point button
    private ActionListener createPointFileListener() {
        return new ResetAction(this);
    }

    // return listener for OK button
    private ActionListener createOkListener() {
        return new OkAction(this);
    }

    /**
     * Set editable mode
     * @param flag editable flag
     */
    public void setEditableMode(boolean flag) {
        // Stores the flag, retitles the dialog with the model name and relabels the OK button.
        editable = flag;
        nameField.setEditable(false);
        this.setTitle(MainApp.localize("Voxel-Modell") + " : "+ getName());

        okButton.setText(MainApp.localize("Schliessen"));
    }
    //create listener for voxel file selection

    private ActionListener createVoxelFileListener() {
        return new OpenModelAction(this);
    }
    //create action listener for legend file selection

    private ActionListener createLegendFileListener() {
        return new OpenLegendAction(this);
    }


    // set items in selection box
    public void setColorFieldsFromData() {
        // Does nothing when the header lists no fields. Otherwise the first field becomes the
        // color field with index 0. Both combos are refilled, and the saturation combo lists only
        // fields whose type is float (any case). Selecting the first field in the saturation combo
        // takes effect only if that field is itself listed there.
        Vector names = voxelData.fieldNames;

        if (names.size() > 0) {
            colorField = (String) names.get(0);
            colorFieldIndex = 0;
            colorFieldType = (String) voxelData.fieldTypes.get(0);
            legendView.setTitle(colorField);

            this.colorAttributeCombo.removeAllItems();
            saturationCombo.removeAllItems();
            saturationCombo.addItem("-");

            for (int ii = 0; ii < names.size(); ii++) {
                this.colorAttributeCombo.addItem(names.get(ii));

                if (((String) voxelData.fieldTypes.get(ii)).compareToIgnoreCase("float") == 0) {
                    saturationCombo.addItem(names.get(ii));
                }
            }

            this.colorAttributeCombo.setSelectedItem(names.get(0));
            saturationCombo.setSelectedItem(names.get(0));
        }
    }
    // refresh legend combo box

    public void legendFilesRefresh() {
        // Refills the legend combo and selects its first entry. That entry is loaded as the active
        // legend only if the string names an existing file, and loading it switches palette mode
        // off.
        if (legendCombo != null) {
            Vector files = listLegendFiles();
            legendCombo.removeAllItems();

            if (files.size() > 0) {
                for (int ii = 0; ii < files.size(); ii++) {
                    legendCombo.addItem(files.get(ii));
                }

                legendCombo.setSelectedItem(files.get(0));

                String tPath = (String) legendCombo.getSelectedItem();

                if ((new File(tPath)).exists()) {
                    legend = new LegendPanel();
                    legend.loadLegend(tPath);
                    legendView.setLegendFile(legend);
                    paletteColorsBox.setSelected(false);
                }
            }
        }
    }

    /**
     * write VOXEL layout for project file
     * @param pw PrintWriter
     */
    public void writeLayout(PrintWriter pw) {
        // Registers every legend combo entry in MainApp.usedFiles, then writes one VOXELLAYOUT
        // element with the attribute, color and saturation field names, the selected legend and
        // the Z slider position. With relative paths, only the legend's file name is written.
        // SELECTEDATTRIBUTENAME_2 is written as an empty value.
        for (int ii = 0; ii < legendCombo.getItemCount(); ii++) {
            String assignedlegendbidfile2 = (String) legendCombo.getItemAt(ii);
            MainApp.usedFiles.add(assignedlegendbidfile2);
        }

        String secatt2 = "";
        if (MainApp.isRelativePaths) {
            pw.println("<VOXELLAYOUT " + "SELECTEDATTRIBUTENAME=\"" +
                    colorAttributeName + "\"" +
                    "  " + "SELECTEDATTRIBUTENAME_2=\"" + secatt2 +
                    "\""+"  SELECTEDCOLORFIELDNAME=\"" +colorField + "\""+
                    "  SELECTEDSATURATIONFIELDNAME=\"" +saturationField + "\""+
                    "  " + "SELECTEDLEGENDNAME=\"" +
                    FileNameUtils.getFileName((String) legendCombo.getSelectedItem()) +
                    "\"" + "  ZSLICEPOSITION=\"" +
                    zSlider.getValue() + "\" " + " /> ");
        } else {
            pw.println("<VOXELLAYOUT " + "SELECTEDATTRIBUTENAME=\"" +
                    colorAttributeName + "\"" +
                    "  " + "SELECTEDATTRIBUTENAME_2=\"" + secatt2 +
                    "\""+"  SELECTEDCOLORFIELDNAME=\"" +colorField + "\""+
                    "  SELECTEDSATURATIONFIELDNAME=\"" +saturationField + "\""+
                    "  " + "SELECTEDLEGENDNAME=\"" +
                    (String) legendCombo.getSelectedItem() + "\"" +
                    "  ZSLICEPOSITION=\"" + zSlider.getValue() +
                    "\" " + " /> ");
        }

        pw.flush();
    }

    public void selectLegend(String legendPath) {
        legendCombo.setSelectedItem(legendPath);
    }

    /**
     * Set name of object
     * @param name name of object
     */
    public void setObjectName(String name) {
        nameField.setText(name);
    }

    public void setEdgesShown(boolean flag) {
        edgesBox.setSelected(flag);
    }

    /**
     * Sets the colors of the color ramp
     * @param colorLow lowest value color
     * @param colorMid middle value color
     * @param colorHigh highest value color
     */
    public void setColors(Color colorLow, Color colorMid, Color colorHigh) {
        // Stores the colors and updates the button icons. The ramp, the legend view and the model
        // are rebuilt only when a model exists and palette mode is on; otherwise the colors are
        // just stored.
        this.colorLow = colorLow;
        colorButton1.setIcon(ColorIcon.colorIcon(this.colorLow));
        this.colorMid = colorMid;
        colorButton2.setIcon(ColorIcon.colorIcon(this.colorMid));
        this.colorHigh = colorHigh;
        colorButton3.setIcon(ColorIcon.colorIcon(this.colorHigh));

        if (voxelModel != null) {
            if (paletteColorsBox.isSelected()) {
                colorScale = new ColorRamp(getLowColor(),
                        getMidColor(),
                        getHighColor(), 256, 0.0);

                legendView.setColorRamp(colorScale,
                        voxelGrid.getMinCellValue(),
                        voxelGrid.getMaxCellValue());
                legendView.setLegendFile((LegendPanel) null);
                needsRefresh = true;
                refreshView();
            }
        }
    }

    //set selectall box and refresh
    public void selectAllAndRefresh() {
        // The primary dialog's updateView calls this on each follower in select-all mode: select
        // all is checked, and this dialog's model runs a full update.
        selectAllBox.setSelected(true);
        refreshView();
    }

    /**
     * Sets name of field used as source for color
     * @param fieldName name of field used as source for color
     */
    public void setColorField(String fieldName) {
        // The combo item must match exactly, case included. The field type is looked up ignoring
        // case, and when several names match, the last one wins. Without voxelData the type is
        // left unchanged.
        this.colorField = fieldName;

        int numItems = colorAttributeCombo.getItemCount();

        for (int ii = 0; ii < numItems; ii++) {
            String item = (String) colorAttributeCombo.getItemAt(ii);

            if (item.compareTo(colorField) == 0) {
                colorAttributeCombo.setSelectedItem(item);
            }
        }
        if (voxelData!=null)
        {
                for (int ii = 0; ii < voxelData.fieldNames.size();
                        ii++) {
                    if (((String) voxelData.fieldNames.get(ii)).compareToIgnoreCase(colorField) == 0) {
                        colorFieldType = (String) voxelData.fieldTypes.get(ii);
                    }
                }
       }
    }

    /**
     * Sets color selection field
     * @param selectionName name of field used as source for colors
     */
    public void setColorFieldSelection(String selectionName) {
        colorAttributeCombo.setSelectedItem(selectionName);
    }

    /**
     * Sets file name of legend file
     * @param fileName name of legend file
     */
    public void setLegendFile(String fileName) {
        // Loads the legend, shows it and switches palette mode off. It then selects the combo item
        // whose text equals fileName exactly; a path that is not in the combo selects nothing.
        legend = new LegendPanel();
        legend.loadLegend(fileName);
        legendView.setLegendFile(legend);
        paletteColorsBox.setSelected(false);

        //select legend item
        int numItems = legendCombo.getItemCount();

        for (int ii = 0; ii < numItems; ii++) {
            String item = (String) legendCombo.getItemAt(ii);

            if (item.compareTo(fileName) == 0) {
                legendCombo.setSelectedItem(item);
            }
        }
    }

    /**
     * Sets name of field used as source for saturation
     * @param fieldName name of field used as source for saturation
     */
    public void setSaturationField(String fieldName) {
    	// Stores the name and selects the combo item that matches exactly, case included; the name
    	// is kept even when no item matches.
    	this.saturationField = fieldName;
        //select saturation item
        int numItems = saturationCombo.getItemCount();

        for (int ii = 0; ii < numItems; ii++) {
            String item = (String) saturationCombo.getItemAt(ii);

            if (item.compareTo(saturationField) == 0) {
                saturationCombo.setSelectedItem(item);
            }
        }
    }

    /**
     * Sets saturation-selection item
     * @param selectionName name of field used as source for saturation
     */
    public void setSaturationSelection(String selectionName) {
        saturationCombo.setSelectedItem(selectionName);
    }

    public void setShowSelected(boolean flag) {
        showSelectedBox.setSelected(flag);
    }

    public void setPaletteColors(boolean flag) {
        // Turning palette mode on rebuilds the ramp over the grid's value range, so a grid must
        // already be loaded. It also switches each follower to palette colors and refreshes the
        // view. Turning it off only unchecks the box.
        paletteColorsBox.setSelected(flag);

        if (paletteColorsBox.isSelected()) {
            colorScale = new ColorRamp(getLowColor(),
                    getMidColor(),
                    getHighColor(),
                    256, 0.0);

            legendView.setColorRamp(colorScale,
                    voxelGrid.getMinCellValue(),
                    voxelGrid.getMaxCellValue());
            legendView.setLegendFile((LegendPanel) null);
            needsRefresh = true;
            if (voxelModels.size()>0) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setPaletteColors(true);
                }
            }
            refreshView();
        }
    }

    public void setNsSliderValue(int value) {
        nsSlider.setValue(value);
    }

    public void setEwSliderValue(int value) {
        ewSlider.setValue(value);
    }

    public void setZSliderValue(int value) {
        zSlider.setValue(value);
    }

    /**
     * Show VoxelViewDialogBox in new mode
     */
    public void showDialog() {
        // New-model mode: the path field shows "-", and OK and apply stay disabled until initVoxel
        // succeeds.
        this.setLocationRelativeTo(MainApp.mainFrame);
        pathInfoField.setText("-");
        filterPanel.restoreSelection();
        okButton.setEnabled(false);
        applyButton.setEnabled(false);
        super.setVisible(true);
    }

    /**
     * Show VoxelViewDialogBox in edit mode
     */
    public void showForEditing() {
        // When this dialog's model has a parent view, editing is handed over to the parent model's
        // settings dialog. Otherwise tabs 1 to 5 (and 6 if present) are enabled, the file button
        // is disabled, cancel is swapped for apply, and the dialog opens modeless.
        if ((voxelModel!=null) && (voxelModel.getParentView()!=null)) {
            voxelModel.getParentView().getViewSettings().showForEditing();
        } else {
            this.setLocationRelativeTo(MainApp.mainFrame);
            tabs.setEnabledAt(1, true);
            tabs.setEnabledAt(2, true);
            tabs.setEnabledAt(3, true);
            tabs.setEnabledAt(4, true);
            tabs.setEnabledAt(5, true);

            if (tabs.getTabCount() > 6) {
                tabs.setEnabledAt(6, true);
            }

            if ((tabs.getTabCount() > 6) && (voxelData.xyIrregular == false)) {
                tabs.setEnabledAt(6, true);
            }

            tabs.validate();
            pathInfoField.setEnabled(true);
            fileButton.setEnabled(false);
            okButton.setEnabled(true);
            okButton.setVisible(true);
            cancelButton.setVisible(false);
            applyButton.setVisible(true);
            filterPanel.restoreSelection();
            this.setModal(false);
            super.setVisible(true);
        }
    }

    /**
     * Handles every change event. The animation timer is stopped first and, once a model exists,
     * restarted at the end if any animate box is checked. The ticks therefore run through here as
     * well, since each one moves a slider.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        animationTimer.stop();
        if (legendView!=null) legendView.setReversed(invertLegendBox.isSelected());
         if (e.getSource() == invertLegendBox)
        {
               return;
        }

        // Each of these blocks copies one box state into every follower's settings dialog, where
        // the setter fires that dialog's own change handling.
        if ((e.getSource() == selectionAtSectionBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setSelectionAtSection(selectionAtSectionBox.isSelected());
                }
        }

        if ((e.getSource() == nsSectionBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setNsSection(nsSectionBox.isSelected());
                }
        }

        if ((e.getSource() == ewSectionBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setEwSection(ewSectionBox.isSelected());
                }
        }

        if ((e.getSource() == zSectionBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setZSection(zSectionBox.isSelected());
                }
        }

        if ((e.getSource() == nsPercentBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setNsPercent(nsPercentBox.isSelected());
                }
        }

        if ((e.getSource() == ewPercentBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setEwPercent(ewPercentBox.isSelected());
                }
        }


        if ((e.getSource() == zPercentBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setZPercent(zPercentBox.isSelected());
                }
        }

        //section plane enabled / disabled
        if ((e.getSource() == sectionPlaneBox) && (voxelModel != null)) {
            // Enables or disables clipping on the primary model and every follower; nothing is
            // rebuilt here.
            voxelModel.getClipPlane().setClipEnabled(sectionPlaneBox.isSelected());

            if (voxelModels.size() > 0) {
                for (int ii = 0; ii < voxelModels.size(); ii++) {
                    ((VoxelModel) voxelModels.get(ii)).getClipPlane().setClipEnabled(sectionPlaneBox.isSelected());
                }
            }
        }

        if ((e.getSource() == invertViewBox) &&
                (voxelModel != null)) {
            // Inverting returns early after setting the side sign to -1, so the coordinate fields,
            // the redraw and the timer restart below do not run for that event. Clearing the box
            // sets the sign back to 1 and continues.
            if (invertViewBox.isSelected() &&
                    (voxelModel.getClipPlane().getSideSign() != -1.0f)) {
                voxelModel.getClipPlane().setSideSign(-1.0f);

                if (voxelModels.size() > 0) {
                    for (int ii = 0; ii < voxelModels.size(); ii++) {
                        ((VoxelModel) voxelModels.get(ii)).getClipPlane().setSideSign(-1.0f);
                    }
                }

                return;
            } else {
                if (invertViewBox.isSelected() == false &&
                        (voxelModel.getClipPlane().getSideSign() != 1.0f)) {
                    voxelModel.getClipPlane().setSideSign(1.0f);

                    if (voxelModels.size() > 0) {
                        for (int ii = 0; ii < voxelModels.size(); ii++) {
                            ((VoxelModel) voxelModels.get(ii)).getClipPlane().setSideSign(1.0f);
                        }
                    }
                }
            }
        }

        if ((e.getSource() == selectAllBox) && selectAllBox.isSelected()) {
            selectionHandler.setControlsEnabled(false);

            if (voxelModels.size() > 0) {
                for (int ii = 0; ii < voxelModels.size(); ii++) {
                    ((VoxelModel) voxelModels.get(ii)).getViewSettings().selectionHandler.setControlsEnabled(false);
                }
            }
        }

        if ((e.getSource() == sectionBoxA) && sectionBoxA.isSelected()) {
            sectionBoxB.setSelected(false);

            if (voxelModels.size() > 0) {
                for (int ii = 0; ii < voxelModels.size(); ii++) {
                    ((VoxelModel) voxelModels.get(ii)).getViewSettings().sectionBoxB.setSelected(false);
                }
            }
        }

        if ((e.getSource() == sectionBoxB) && sectionBoxB.isSelected()) {
            sectionBoxA.setSelected(false);

            if (voxelModels.size() > 0) {
                for (int ii = 0; ii < voxelModels.size(); ii++) {
                    ((VoxelModel) voxelModels.get(ii)).getViewSettings().sectionBoxA.setSelected(false);
                }
            }
        }

        if ((e.getSource() == edgesBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setEdgesShown(edgesBox.isSelected());
                }
        }

        // Hands the current pointData, possibly null, to the primary model and to every follower.
        if ((e.getSource() == pointsBox) && (voxelModel != null)) {
                voxelModel.setPoints(pointData);
                if (voxelModels.size() > 0) {
                        for (int ii=0;ii<voxelModels.size();ii++ ) {
                                ((VoxelModel)voxelModels.get(ii)).setPoints(pointData);
                        }
                }
        }

        if ((e.getSource() == pointSizeSlider) && (voxelModel != null)) {
                voxelModel.setPointRadiusPercent(pointSizeSlider.getValue());
        }

        if ((e.getSource() == showSelectedBox) && (voxelModels.size() > 0)) {
                for (int ii=0;ii<voxelModels.size();ii++ ) {
                        ((VoxelModel)voxelModels.get(ii)).getViewSettings().setShowSelected(showSelectedBox.isSelected());
                }
        }

        // A Z change rebuilds the horizontal slice mesh and its section cells, passes the slider
        // value on to the followers and redraws the 3D view. The NS and EW blocks below rebuild
        // only their own slice mesh.
        if ((e.getSource() == zSlider) || (e.getSource() == zDecButton) ||
                (e.getSource() == zIncButton)) {
            if ((voxelModel != null))
            {
                voxelModel.buildHorizontalSliceMesh();
                voxelModel.updateHorizontalSectionCells();

                if (voxelModels.size() > 0) {
                    for (int ii = 0; ii < voxelModels.size();     ii++) {
                        ((VoxelModel) voxelModels.get(ii)).getViewSettings().setZSliderValue(zSlider.getValue());
                    }
                }

                MainApp.mainWindow.refresh3DView();
            }
        }

        if ((e.getSource() == nsSlider) || (e.getSource() == nsDecButton) ||
                (e.getSource() == nsIncButton)) {
            if (voxelModel != null) {
                voxelModel.buildNsSliceMesh();

                if (voxelModels.size() > 0) {
                    for (int ii = 0; ii < voxelModels.size();
                            ii++) {
                        ((VoxelModel) voxelModels.get(ii)).getViewSettings().setNsSliderValue(nsSlider.getValue());
                    }
                }
            }
        }

        if ((e.getSource() == ewSlider) || (e.getSource() == ewDecButton) ||
                (e.getSource() == ewIncButton)) {
            if (voxelModel != null) {
                voxelModel.buildWeSliceMesh();

                if (voxelModels.size() > 0) {
                    for (int ii = 0; ii < voxelModels.size(); ii++) {
                        ((VoxelModel) voxelModels.get(ii)).getViewSettings().setEwSliderValue(ewSlider.getValue());
                    }
                }
            }
        }

        // Updates the read-only coordinate fields. The NS slider index is converted with
        // coordinateY and the EW index with coordinateX.
        if (voxelModel != null) {
            if (voxelData != null) {
                int value = nsSlider.getValue();
                nsValueField.setText(java.lang.Double.toString(voxelData.coordinateY(
                                value)));

                value = ewSlider.getValue();
                ewValueField.setText(java.lang.Double.toString(voxelData.coordinateX(
                                value)));

                value = zSlider.getValue();

                String results = java.lang.Double.toString(voxelData.coordinateZ(
                            value));

                // keep at most two decimals
                if ((results.indexOf(".") >= 0) &&
                        (results.length() > (results.indexOf(".") + 3))) {
                    results = results.substring(0, results.indexOf(".") + 3);
                }

                zValueField.setText(results);
            }

            // The redraw is not a full one (labels stay). Afterwards the flag is set to true, whatever
            // it was before.
            MainApp.fullRedraw = false;
            MainApp.mainWindow.refreshAllViews();
            MainApp.fullRedraw = true;

            // Counts the checked animate boxes. The timer starts when at least one is checked and
            // stops when none is.
            int nAnimates = 0;

            if (nsAnimateBox.isSelected()) {
                nAnimates++;
            }

            if (ewAnimateBox.isSelected()) {
                nAnimates++;
            }

            if (zAnimateBox.isSelected()) {
                nAnimates++;
            }

            if ((nAnimates != 0) &&
                    !animationTimer.isRunning()) {
                animationTimer.start();
            }

            if ((nAnimates == 0) &&
                    animationTimer.isRunning()) {
                animationTimer.stop();
            }
        }
    }

    public JCheckBox getSelectAllBox() {
        return selectAllBox;
    }

    public void refreshView() {
        updateView((Vector) null);
    }

    // apply dialog settings, build surfaces and refresh viewport
    public void updateView(Vector filterAndConditionObjects) {
        // Applies the dialog settings to the model: resolves field columns, rebuilds the filter
        // when needed, selects or reads the cells, updates the iso levels, rebuilds the section
        // lists and meshes, and refreshes the main window. It returns at once without data or
        // while updateEnabled is false. A null argument means the conditions come from this
        // dialog's panel.
        if (voxelData == null) {
            return;
        }

        if (updateEnabled == false) {
            return;
        }

        System.out.println("Starting update : " + voxelModel.getName());
        if (filterAndConditionObjects!=null) System.out.println("filterAndConditionObjects size ="+filterAndConditionObjects.size());
        else System.out.println("filterAndConditionObjects size =null");

        needsRefresh = true;

        waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        MainApp.mainWindow.setBusy(true);
        setCursor(waitCursor);

        // Creates the model lazily when initVoxel did not, with the same setup as initVoxel.
        if (voxelModel == null) {
            voxelGrid = new VoxelData(voxelData);
            voxelModel = new VoxelModel(nameField.getText());
            voxelModel.setViewSettings(self);
            voxelModel.setVoxelData(voxelGrid);
            voxelModel.setFileName(loadedFile);
            needsRefresh = true;
        }

        // find columns of color and saturation attribute
        colorFieldColumn = -1;

        for (int ii = 0; ii < voxelData.fieldNames.size(); ii++) {
            if (colorField.compareToIgnoreCase((String) voxelData.fieldNames.get(ii)) == 0) {
                colorFieldColumn = ii + 1;

                break;
            }
        }
        colorAttributeName=colorField;
        System.out.println("Selected color field "+colorFieldColumn + " " +
                           colorField);

        saturationFieldColumn = -1;

        for (int ii = 0; ii < voxelData.fieldNames.size(); ii++) {
            if (saturationField.compareToIgnoreCase((String) voxelData.fieldNames.get(ii)) == 0) {
                saturationFieldColumn = ii + 1;

                break;
            }
        }

        System.out.println("Selected saturation field " + saturationFieldColumn + " " +
                saturationField);
        //select conditions
        filterPanel.attachSelections();
        filterPanel.saveSelection();

        //rebuild filter set if required
        if ((lastColorField.compareTo(colorField) != 0) ||
                (lastSaturationField.compareTo(saturationField) != 0) || (filterPanel.isModified()) || (filterAndConditionObjects!=null)) {
            lastColorField = colorField;
            lastSaturationField = saturationField;
            filterManager = null;

            filterManager = new FilterManager(voxelModel);

            if (filterAndConditionObjects==null) {
                    filterManager.setConditions(filterPanel.getConditions());
            } else {
                    System.out.println("filterAndConditionObject set"+filterAndConditionObjects.size());
                    filterManager.setConditions(filterAndConditionObjects);
            }

            // let conditions that need the model initialize from it
            for (int ii = 0; ii < filterManager.getConditionList().size();
                        ii++) {
                    if (((Condition) filterManager.getConditionList().get(ii)).selectionFlagged) {
                            ((Condition) filterManager.getConditionList().get(ii)).setVoxelModel(voxelModel);
                    }
            }
        }

        // An empty filter checks select all, so the full grid is read instead of an empty
        // selection.
        if (filterManager.isEmpty())
        {
                System.out.println("Fitermanager is empty ="+filterManager.isEmpty()+"  ");
                selectAllBox.setSelected(true);
        }

        // take over the inversion flag of the condition panel
        filterManager.invertSelection = filterPanel.invertSelection;

        //select Voxels if selectAll false
        System.out.println("Starting selection of voxel");
        // With a selection active, this model is filtered, then each follower has select all
        // cleared and is updated with this panel's conditions, so it runs the same filter.
        if (selectAllBox.isSelected() == false) {
            runSelection();

            if (voxelModels.size()>0) {
                    for (int ii=0;ii<voxelModels.size();ii++ ) {
                            VoxelModel vModel = (VoxelModel)voxelModels.get(ii);
                            System.out.println("_________________________    "+vModel.getName()+" __________________");
                            vModel.getViewSettings().getSelectAllBox().setSelected(false);
                            System.out.println(" selectAll ="+vModel.getViewSettings().getSelectAllBox().isSelected());
                            vModel.getViewSettings().updateView(filterPanel.getConditions());
                    }
            }
        } else {
            System.out.println("selecting all visible voxel ");
            // Select all reads the whole grid into the VoxelData arrays, from the ASCII source or
            // from the temporary binary file when one exists. It then refreshes the slice, value
            // and saturation ranges.
            voxelModel.refresh();

            if (voxelData.is3D) {
                // read full grid
                if (voxelData.tmpFileName == null) {
                    VoxelReader.readVoxelGrid(voxelData,
                                                colorFieldColumn,
                                                colorFieldColumn,
                                                saturationFieldColumn, -1,
                                                voxelGrid.getSliceValues(),
                                                voxelGrid.getValues(),
                                                voxelGrid.getSaturationValues(),
                                                null);
                } else {
                    try {
                        // A failing binary read is printed, and processing continues with whatever
                        // the arrays already hold.
                        VoxelReader.readTmpVoxelGrid(voxelData,
                                                        colorFieldColumn,
                                                        colorFieldColumn,
                                                        saturationFieldColumn, -1,
                                                        voxelGrid.getSliceValues(),
                                                        voxelGrid.getValues(),
                                                        voxelGrid.getSaturationValues(),
                                                        null);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                }

                voxelGrid.updateSliceRange();
                voxelGrid.updateValueRange();
                voxelGrid.updateSaturationScale();
            }

            // 2D data takes its values from assignFieldValues instead, and only the slice and
            // value ranges are updated.
            if (voxelData.is2D) {
                VoxelReader.assignFieldValues(voxelData,
                                                colorFieldColumn, -1,
                                                colorFieldColumn,
                                                saturationFieldColumn);
                voxelGrid.updateSliceRange();
                voxelGrid.updateValueRange();
            }
            voxelModel.updateVisibility();

            // Each follower is then switched to select all and updated in full.
            if (voxelModels.size()>0) {
                    for (int ii=0;ii<voxelModels.size();ii++ ) {
                            ( (VoxelModel)voxelModels.get(ii)).getViewSettings().selectAllAndRefresh();
                    }
            }
        }

        System.out.println("Selection finished");
        filterPanel.setModified(false);

        // A default ramp over the current value range is set only while the legend view reports
        // that it is not ready.
        if (legendView.isReady() == false) {
            colorScale = new ColorRamp(getLowColor(),
                    getMidColor(),
                    getHighColor(),
                    256, 0.0);

            legendView.setColorRamp(colorScale,
                voxelGrid.getMinCellValue(),
                voxelGrid.getMaxCellValue());
        }

        // update iso values if required
        float iso = getIso1Value();

        // Each iso level is sent only when it differs from the cached one or forceRedraw is set,
        // and the cache is updated afterwards.
        if ((iso != lastIso1) || forceRedraw) {
            System.out.println("Iso surface = " + iso);
            voxelModel.setIsoValue(iso);
            lastIso1 = iso;
        }

        iso = getIso2Value();

        if ((iso != lastIso2) || forceRedraw) {
            System.out.println("Iso surface 2 = " + iso);
            voxelModel.setSecondSurfaceLevel(iso);
            lastIso2 = iso;
        }

        iso = getIso3Value();

        if ((iso != lastIso3) || forceRedraw) {
            System.out.println("Iso surface 3 = " + iso);
            voxelModel.setThirdSurfaceLevel(iso);
            lastIso3 = iso;
        }

        // prepare surfaces
        voxelModel.updateHorizontalSectionCells();
        // The visible voxels are collected and the selection mesh rebuilt. A count of zero warns
        // that nothing is selected. A missing mesh together with the model's memory flag warns
        // about memory.
        voxelModel.collectVisibleVoxels();
        voxelModel.rebuildSelectedVoxelMesh();

        if (voxelModel.getSelectedCount() == 0) {
            MainApp.showWarning(MainApp.localize("Keine Voxel selektiert"),
                MainApp.localize("Voxel Modell"));
        } else {
            if (voxelModel.hasSelectedVoxelMesh() == false) {
                if (voxelModel.memoryWarning == true) {
                    MainApp.showWarning(MainApp.localize("Nicht genuegend Speicher fuer Selektion"),
                        MainApp.localize("Voxel Modell"));
                }
            }
        }

        // create arrays which define cross-sections
        int nSections=10;
                 // With more than 2000 buffers the divisor drops to 5, which doubles the section
                 // count. Example: a percent of 50 then gives 10 sections instead of 5.
                 if (MainApp.getBufferCount()>2000) nSections=5;
                else
                nSections=10;

        int sectionCount = 10;
        // Set A holds NS indices. Its count comes from the EW percent slider and is cached in
        // lastXSectionCount. Example: slider 50 with nSections 10 gives 5 sections. Slider
        // values 0 to 19 give fewer than 2 and are raised to 2.
        sectionCount = getEwPercent() / nSections;

        if (sectionCount < 2) {
            sectionCount = 2;
        }

        if (needsRefresh || (lastXSectionCount != sectionCount) ||
                (voxelModel.hasXSliceMesh() == false)) {
            // getSizeX() yields an integer, so the division truncates before the result becomes a
            // float. Example: size 45 with 5 sections gives a step of 9 and indices 0, 9, 18, 27
            // and 36, plus the closing 44.
            float toStep = voxelGrid.getSizeX() / sectionCount;
            lastXSectionCount = sectionCount;

            Vector sectionIndices = new Vector();

            for (int ii = 0; ii < sectionCount; ii++) {
                sectionIndices.add(new Integer((int) (toStep * ii)));
            }

            // The last index of the axis is always appended, so the far face is included even when
            // the steps stop short of it.
            sectionIndices.add(new Integer(voxelGrid.getSizeX() - 1));
            voxelModel.setXPositions(sectionIndices);
            // The same Vector instance is handed to the primary model and to every follower.
            if (voxelModels.size()>0) {
                    for (int ii=0;ii<voxelModels.size();ii++ ) {
                            ((VoxelModel)voxelModels.get(ii)).setXPositions(sectionIndices);
                    }
            }
        }

        sectionCount = 10;

        // Set B holds EW indices. Its count comes from the NS percent slider and is cached in
        // lastYSectionCount.
        sectionCount = getNsPercent() / nSections;

        if (sectionCount < 2) {
            sectionCount = 2;
        }

        if (needsRefresh || (lastYSectionCount != sectionCount) ||
                (voxelModel.hasYSliceMesh() == false)) {
            // Set B uses the same stepping over getSizeY(), with the count taken from the NS
            // percent slider and cached in lastYSectionCount.
            float toStep = voxelGrid.getSizeY() / sectionCount;
            lastYSectionCount = sectionCount;

            // build cross section
            Vector sectionIndices = new Vector();

            for (int ii = 0; ii < sectionCount; ii++) {
                sectionIndices.add(new Integer((int) (toStep * ii)));
            }

            sectionIndices.add(new Integer(voxelGrid.getSizeY() - 1));
            voxelModel.setYPositions(sectionIndices);
            if (voxelModels.size()>0) {
                    for (int ii=0;ii<voxelModels.size();ii++ ) {
                            ((VoxelModel)voxelModels.get(ii)).setYPositions(sectionIndices);
                    }
            }

        }

        sectionCount = 10;

        // Set C's count comes from the Z percent slider and is cached in lastZSectionCount.
        sectionCount = getZPercent() / nSections;

        if (sectionCount < 2) {
            sectionCount = 2;
        }

        if (needsRefresh || (lastZSectionCount != sectionCount) ||
                (voxelModel.hasZSliceMesh() == false)) {
            lastZSectionCount = sectionCount;

            // For non-3D data the step is 100 divided by the count, for example 20 for five
            // sections, while the closing index still comes from getSizeZ().
            float toStep = voxelGrid.getSizeZ() / sectionCount;

            if (!voxelData.is3D) {
                toStep = 100 / sectionCount;
            }

            // build cross section
            Vector sectionIndices = new Vector();

            for (int ii = 0; ii < sectionCount; ii++) {
                sectionIndices.add(new Integer((int) (toStep * ii)));
            }

            sectionIndices.add(new Integer(voxelGrid.getSizeZ() - 1));
            voxelModel.setZPositions(sectionIndices);
            if (voxelModels.size()>0) {
                    for (int ii=0;ii<voxelModels.size();ii++ ) {
                            ((VoxelModel)voxelModels.get(ii)).setZPositions(sectionIndices);
                    }
            }
        }

        System.out.println("All sections build");

        // The three single-section meshes are always rebuilt here, independently of whether the
        // index lists changed.
        voxelModel.buildNsSliceMesh();
        voxelModel.buildWeSliceMesh();
        voxelModel.buildHorizontalSliceMesh();

        // The views are refreshed before needsRefresh is cleared and the busy state and cursor are
        // reset.
        MainApp.mainWindow.refreshAllViews();
        System.out.println("Refresh View3D finished");
        MainApp.mainWindow.refresh3DView();
        MainApp.mainWindow.refreshView();
        MainApp.mainWindow.refreshSectionTree();
        needsRefresh = false;
        waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        MainApp.mainWindow.setBusy(false);
        setCursor(waitCursor);
        System.out.println("Update finished");
    }

    // run selection for complete voxel model
    public void runSelection()
    {
        // Needs the filter manager and column numbers set up by updateView, which is its caller
        // here. Visibility flags are cleared first so the filter starts from an empty selection.
        System.out.println("  ");
        System.out.println("START OF SELECTION !!!! " + voxelModel.getName());

        // clear previous selection data
        voxelModel.clearVisibilityFlags();

        // select from full list
            if (voxelData.is3D) {
                // 3D data is filtered from the ASCII source only when there is neither a temporary
                // binary file nor a descriptor; otherwise the binary reader is used. The value
                // arrays and ranges are refreshed afterwards.
                if ((voxelData.tmpFileName == null) &&
                        voxelData.descriptor == null) {
                    VoxelReader.readVoxelFilter(voxelData, filterManager,
                                                    colorFieldColumn,
                                                    saturationFieldColumn,
                                                    voxelGrid.getVisibilityFlags(),
                                                    voxelGrid.getSliceValues(),
                                                    voxelGrid.getValues(),
                                                    voxelGrid.getSaturationValues());
                } else {
                    VoxelReader.readBinaryFilter(voxelData, filterManager,
                                                    colorFieldColumn,
                                                    saturationFieldColumn,
                                                    voxelGrid.getVisibilityFlags(),
                                                    voxelGrid.getSliceValues(),
                                                    voxelGrid.getValues(),
                                                    voxelGrid.getSaturationValues());
                }

                voxelGrid.updateSliceRange();
                voxelGrid.updateValueRange();
                voxelGrid.updateSaturationScale();
            }

            // 2D data is filtered in place through filterVoxels, and then only the slice and value
            // ranges are refreshed.
            if (voxelData.is2D) {
                 VoxelReader.filterVoxels(voxelData,
                                             filterManager,
                                             colorFieldColumn,
                                             saturationFieldColumn);
                voxelGrid.updateSliceRange();
                voxelGrid.updateValueRange();
            }
    }

    private ActionListener createApplyListener() {
        return new ResetCursorAction(this);
    }
}
