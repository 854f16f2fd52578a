/*
 * Swing panel that runs the whole geostatistics workflow for one point file. The open button
 * stores a file name and clicks the reset button, and readPointData reads that file into data set
 * 0 in shifted coordinates. transformData, setTrendApplied and applyIndicatorMode derive further
 * sets from set 0, and each ends by calling createTorlevan. createTorlevan turns the chosen set
 * and the field values into a Torlevan, stores it by index in variograms and pushes it to the plot
 * and the settings panel. The range, sill, nugget and exponent fields, and drags in the plot,
 * write back into the current model's parameters. openVelromex and openCrossValidation hand the
 * sets, models, transforms and offsets to the 2D or 3D dialog, chosen by which point list is
 * loaded.
 */
package torlevan;

import app.MainApp;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.FileDialogs;
import app.ui2.PointDataStatistics;
import app.velromex.DataSetLoader;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Left panel of the velromex window: loads the point data, builds the torlevan of the selected
 * data set (plain, transformed, detrended or one indicator class), takes the model type, range,
 * sill and nugget from its fields and from drags in the torlevan plot, and starts velromex and
 * cross validation with the current models.
 * <br>Data sets are kept by index: 0 the input points, 1 the transformed and 2 the detrended
 * points. Points are moved by the lower left corner of the data (xOffset, yOffset, zOffset).
 */
public class TorlevanDialog extends JPanel implements ActionListener {

    /**
     * Shared by all instances. The decimal separator is '.', so texts written by format parse back
     * with Double.parseDouble; no grouping is used and at most three decimals are kept, so
     * 1234.56789 prints as 1234.568.
     */
    static DecimalFormat formatter;

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        formatter = new DecimalFormat("########0.###", symbols);
    }

    JRadioButton histogramRadio = new JRadioButton(MainApp.localize("Histogramm"), true);
    JRadioButton boxplotRadio = new JRadioButton(MainApp.localize("Boxplot"));
    JRadioButton cumulativePlotRadio = new JRadioButton(MainApp.localize("Summenkurve"));
    JRadioButton qqPlotRadio = new JRadioButton(MainApp.localize("QQ-Plot"));
    JRadioButton torlevanMapRadio = new JRadioButton(MainApp.localize("Variogrammkarte"));

    JComboBox modelCombo = new JComboBox(new String[] {"Spherical", "Linear", "Cubic", "Gaussian", "Exponential",
            "Pentaspherical", "SpericalExponential", "Power", "HoleEffect"});

    /**
     * Holds the exponent for the Power model and the hole length for the HoleEffect model, as
     * applyTorlevanModel reads it. It stays disabled until enablePowerField is called.
     */
    JTextField powerField = new JTextField("0", 6);
    JTextField nuggetField = new JTextField("0", 6);
    JTextField rangeField = new JTextField("0", 6);
    JTextField sillField = new JTextField("0", 6);
    /**
     * Maximum lag distance. readPointData fills it with half the largest pair distance, and
     * getTorlevanParams falls back to that same value when the text does not parse.
     */
    JTextField distanceField = new JTextField("0", 6);
    /**
     * Number of lag classes; text that does not parse falls back to 25.
     */
    JTextField classCountField = new JTextField("25", 6);
    /**
     * Vertical exaggeration. It scales z differences in getMaxPairDistance and goes into the
     * parameters as the z scale; text that does not parse counts as 1.
     */
    JTextField overhangField = new JTextField("1", 6);

    private JButton openButton = new JButton(MainApp.localize("Punktdaten laden"));
    private JButton resetButton = new JButton(MainApp.localize("Zuruecksetzen"));
    private JButton statisticsButton = new JButton(MainApp.localize("Statistik"));
    private JButton storeButton = new JButton(MainApp.localize("Parameter merken"));
    private JButton loadButton = new JButton(MainApp.localize("Parameter anwenden"));
    private JButton applyButton = new JButton(MainApp.localize("Variogramm berechnen"));
    private JButton velromexButton = new JButton(MainApp.localize("Velromex"));
    private JButton crossValidationButton = new JButton(MainApp.localize("Kreuzvalidierung"));

    /**
     * These are set through the setters and are null until then, so every use checks them first.
     */
    TorlevanPanel settingsPanel = null;
    TorlevanPanel2 torlevanPlot = null;
    DistributionPlot plot = null;

    /** Torlevans by data set index, or one per threshold in indicator mode. */
    Vector variograms = new Vector();
    /** Companion torlevans across the anisotropy direction, same indexing as variograms. */
    Vector perpendicularVariograms = new Vector();
    /**
     * Thresholds taken from the settings panel in indicator mode and null otherwise; they are
     * passed on to the velromex and cross validation dialogs.
     */
    Vector indicatorThresholds = null;
    /**
     * The model that the fields, the store button and plot drags act on; it is set by
     * createTorlevan and selectTorlevan.
     */
    Torlevan currentTorlevan = null;
    /** Parameters kept by the store button and applied again by LoadListener. */
    TorlevanParameters torlevanParams = null;
    /**
     * Model type given to each new parameter set in getTorlevanParams.
     */
    int parameterKind = Torlevan.SPHERICAL;

    /**
     * When true, createTorlevan also rebuilds the perpendicular torlevan through setDualMode.
     */
    boolean dualMode = false;
    boolean loadingData = false;
    boolean reloadOnChange = true;
    boolean suppressEvents = false;
    /**
     * True only while data set 1 holds the log transform; reset and nscore clear it.
     */
    boolean logTransformed = false;
    /**
     * Switches dataFor, openVelromex and openCrossValidation from the plain data sets to points5D,
     * with one torlevan per threshold.
     */
    boolean indicatorMode = false;

    /**
     * Statistics of data set 0 in shifted coordinates. The DataTransform constructors receive them
     * and the distribution plot shows them.
     */
    PointDataStatistics currentPoints = null;
    /** Point3d[] data sets of 2D data (x, y, value). */
    Vector points2D = null;
    /** Segment[] data sets of 3D data (x, y, z, value). */
    Vector points3D = null;
    /** Indicator sets: index 0 the input points, then one set per threshold. */
    Vector points5D = null;
    /**
     * PointDataStatistics per data set index, padded with nulls so that indices 1 and 2 line up
     * with the transformed and detrended sets.
     */
    private Vector pointSets = new Vector();
    /** Transform of data set 1 and trend of data set 2. */
    private DataTransform[] transforms = new DataTransform[2];

    VelromexDialog velromex2DWindow = null;
    VoxelModelDialog velromex3DWindow = null;
    CrossValidation2DDialog crossValidation2DWindow = null;
    CrossValidation3DDialog crossValidation3DWindow = null;

    /**
     * Path chosen with the open button; readPointData clears the data and stops while it is null.
     */
    String fileName = null;
    /**
     * Index of the data set and torlevan in use; every reload sets it back to 0.
     */
    private int selectedIndex = 0;
    /**
     * Lower corner of the loaded data, subtracted from every point. zOffset stays 0 for 2D data,
     * whose z is the measured value and is not shifted.
     */
    private double xOffset = 0, yOffset = 0, zOffset = 0;
    /**
     * Despite the names, these hold the maxima of the data in file coordinates, not widths.
     */
    private double xExtent = 0, yExtent = 0, zExtent = 0;

    /**
     * Lays out a single column with one component per row; the label rows put a label and its
     * field side by side. Buttons handled here share actionPerformed, while the others get
     * listener objects that hold this panel.
     */
    public TorlevanDialog() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.insets = MainApp.borderInsets;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(openButton, c);
        add(resetButton, c);
        add(statisticsButton, c);
        // Grouping makes the five view choices exclusive, and all of them report to one
        // ViewChoiceListener.
        ButtonGroup views = new ButtonGroup();
        ActionListener viewListener = new ViewChoiceListener(this);
        JRadioButton[] radios = {histogramRadio, boxplotRadio, cumulativePlotRadio, qqPlotRadio, torlevanMapRadio};
        for (int i = 0; i < radios.length; i++) {
            views.add(radios[i]);
            radios[i].addActionListener(viewListener);
            add(radios[i], c);
        }
        addRow(MainApp.localize("Modell"), modelCombo, c);
        addRow(MainApp.localize("Exponent"), powerField, c);
        addRow(MainApp.localize("Nugget"), nuggetField, c);
        addRow(MainApp.localize("Reichweite"), rangeField, c);
        addRow(MainApp.localize("Schwellenwert"), sillField, c);
        addRow(MainApp.localize("Max. Distanz"), distanceField, c);
        addRow(MainApp.localize("Klassen"), classCountField, c);
        addRow(MainApp.localize("Vertikale Ueberhoehung"), overhangField, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(applyButton, c);
        add(storeButton, c);
        add(loadButton, c);
        add(velromexButton, c);
        add(crossValidationButton, c);
        powerField.setEnabled(false);
        modelCombo.addActionListener(new ModelChoiceListener(this));
        resetButton.addActionListener(new ResetListener(this));
        statisticsButton.addActionListener(new StatisticsListener(this));
        loadButton.addActionListener(new LoadListener(this));
        openButton.addActionListener(this);
        storeButton.addActionListener(this);
        applyButton.addActionListener(this);
        velromexButton.addActionListener(this);
        crossValidationButton.addActionListener(this);
        // Pressing Enter in the nugget, range, sill or power field reaches the last branch of
        // actionPerformed and refits the current model.
        nuggetField.addActionListener(this);
        rangeField.addActionListener(this);
        sillField.addActionListener(this);
        powerField.addActionListener(this);
    }

    /**
     * A label with gridwidth 1, then a component with REMAINDER, puts both on one row. gridwidth
     * is left at REMAINDER, so the next full-width add needs no reset.
     */
    private void addRow(String label, java.awt.Component field, GridBagConstraints c) {
        c.gridwidth = 1;
        add(new JLabel(label), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(field, c);
    }

    public void setTorlevanPlot(TorlevanPanel2 p) {
        torlevanPlot = p;
    }

    public void setSettingsPanel(TorlevanPanel p) {
        settingsPanel = p;
    }

    public void setPlot(DistributionPlot p) {
        plot = p;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == openButton) {
            Vector descriptions = new Vector();
            Vector extensions = new Vector();
            // Each extension becomes its own filter entry in the open dialog.
            String[] ext = {"DAT", "XYZ", "BID", "DGM", "XYZW", "PTDW", "DATW"};
            for (int i = 0; i < ext.length; i++) {
                descriptions.add(MainApp.localize("Punktdaten") + " *." + ext[i]);
                extensions.add(ext[i]);
            }
            String name = FileDialogs.openFile(MainApp.localize("Punktdaten laden"), descriptions, extensions);
            if (name != null) {
                fileName = name;
                // doClick runs the reset button's listeners just as a user click would, so loading
                // a file and resetting share one path.
                resetButton.doClick();
            }
        } else if (e.getSource() == storeButton) {
            if (currentTorlevan != null) {
                // Keeps the result of copy() for LoadListener to apply later; the button does
                // nothing before any torlevan exists.
                torlevanParams = currentTorlevan.params.copy();
            }
        } else if (e.getSource() == applyButton) {
            createTorlevan(getSelectedIndex());
        } else if (e.getSource() == velromexButton) {
            openVelromex();
        } else if (e.getSource() == crossValidationButton) {
            openCrossValidation();
        } else if (currentTorlevan != null) {
            // A value typed into one of the model fields refits the current model.
            applyTorlevanModel(currentTorlevan.isNested(), currentTorlevan.getModels(), currentTorlevan.modelIndex);
        }
    }

    /**
     * Reads the point file again into data set 0. 2D files give Point3d sets, 3D files Segment
     * sets; the transformed and detrended sets are dropped.
     */
    void readPointData() {
        // All derived state is cleared first, so a missing, failed or empty read leaves no data
        // rather than the previous file's data.
        points2D = null;
        points3D = null;
        points5D = null;
        pointSets = new Vector();
        transforms = new DataTransform[2];
        selectedIndex = 0;
        if (fileName == null) {
            return;
        }
        Vector data;
        try {
            // Any exception from the loader, not only an IO error, is reported and ends the read
            // with the data already cleared.
            data = new DataSetLoader(fileName).getDataSets();
        } catch (Exception ex) {
            System.out.println("unable to read " + fileName + ": " + ex.getMessage());
            JOptionPane.showMessageDialog(this, fileName + ": " + ex.getMessage(),
                    MainApp.localize("Punktdaten laden"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // An empty result also counts as a failure; the message then shows just the file name.
        if (data.isEmpty()) {
            JOptionPane.showMessageDialog(this, fileName, MainApp.localize("Punktdaten laden"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The ±1e33 start values lose to any real coordinate, so after the loop these six hold the
        // bounding box.
        double minX = 1e33, minY = 1e33, minZ = 1e33, maxX = -1e33, maxY = -1e33, maxZ = -1e33;
        for (int i = 0; i < data.size(); i++) {
            Point3d p = (Point3d) data.get(i);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
            minZ = Math.min(minZ, p.z);
            maxZ = Math.max(maxZ, p.z);
        }
        xOffset = minX;
        yOffset = minY;
        xExtent = maxX;
        yExtent = maxY;
        if (data.get(0) instanceof Segment) {
            zOffset = minZ;
            zExtent = maxZ;
            Segment[] samples = new Segment[data.size()];
            for (int i = 0; i < samples.length; i++) {
                Segment s = (Segment) data.get(i);
                // Shifting by the lower corner keeps the coordinates small, and the value is
                // copied unchanged; for example, x 3500 with a minimum x of 3000 becomes 500.
                samples[i] = new Segment(s.x - xOffset, s.y - yOffset, s.z - zOffset, s.value);
            }
            points3D = new Vector();
            points3D.add(samples);
            currentPoints = new PointDataStatistics(samples);
        } else {
            zOffset = 0;
            Point3d[] samples = new Point3d[data.size()];
            for (int i = 0; i < samples.length; i++) {
                Point3d p = (Point3d) data.get(i);
                // In 2D data z is the measured value, so only x and y are shifted.
                samples[i] = new Point3d(p.x - xOffset, p.y - yOffset, p.z);
            }
            points2D = new Vector();
            points2D.add(samples);
            currentPoints = new PointDataStatistics(samples);
        }
        pointSets.add(currentPoints);
        // The default maximum lag is half the largest pair distance; samples at most 1600 apart
        // give 800.
        distanceField.setText(formatter.format(getMaxPairDistance() / 2.0));
        if (settingsPanel != null) {
            settingsPanel.setStatistics(currentPoints);
            // The settings panel gets the full largest distance, not the half used for the field.
            settingsPanel.setRangeValue(getMaxPairDistance());
        }
        if (plot != null) {
            plot.setData(currentPoints);
        }
    }

    /** "3d" for x, y and value, "4d" for x, y, z and value, "" without data. */
    public String getDimension() {
        if (points2D != null) {
            return "3d";
        }
        if (points3D != null) {
            return "4d";
        }
        return "";
    }

    public Vector getPoints2D() {
        return points2D;
    }

    public Vector getPoints3D() {
        return points3D;
    }

    public Vector getPointSets() {
        return pointSets;
    }

    public Vector getVariograms() {
        return variograms;
    }

    public Vector getPerpendicularVariograms() {
        return perpendicularVariograms;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getParameterKind() {
        return parameterKind;
    }

    /** Largest distance between two samples of data set 0, z scaled by the vertical factor. */
    public double getMaxPairDistance() {
        // Brute force over every pair, so the cost is O(n²); 2D sets use only x and y. One sample,
        // or none, gives 0.
        double max = 0;
        double zScale = parse(overhangField, 1.0);
        if (points2D != null) {
            Point3d[] p = (Point3d[]) points2D.get(0);
            for (int i = 0; i < p.length; i++) {
                for (int j = i + 1; j < p.length; j++) {
                    max = Math.max(max, Math.hypot(p[i].x - p[j].x, p[i].y - p[j].y));
                }
            }
        } else if (points3D != null) {
            Segment[] s = (Segment[]) points3D.get(0);
            for (int i = 0; i < s.length; i++) {
                for (int j = i + 1; j < s.length; j++) {
                    // Only dz is scaled. For dx 30, dy 40 and dz 10 with a factor of 5, dz counts
                    // as 50 and the distance is about 70.7.
                    double dx = s[i].x - s[j].x, dy = s[i].y - s[j].y, dz = (s[i].z - s[j].z) * zScale;
                    max = Math.max(max, Math.sqrt(dx * dx + dy * dy + dz * dz));
                }
            }
        }
        return max;
    }

    /**
     * New parameters from the fields and the settings panel: model type, lag count, maximum
     * distance and vertical factor, with ranges derived from the maximum distance.
     */
    public TorlevanParameters getTorlevanParams() {
        // The settings panel is read first, so the values set below override whatever it stored
        // for ranges, lag count, z scale, model type and exponent.
        TorlevanParameters params = new TorlevanParameters(parameterKind, false, indicatorMode);
        if (settingsPanel != null) {
            settingsPanel.readSettings(params);
        }
        double distance = parse(distanceField, getMaxPairDistance() / 2.0);
        // Both range arguments get the same maximum distance.
        params.setRanges(distance, distance);
        // A decimal entry is truncated, so 12.7 gives 12 classes.
        params.setLagCount((int) parse(classCountField, 25));
        params.setZScale(parse(overhangField, 1.0));
        params.setModelType(parameterKind);
        // The fallback is the value already in params, so an empty or invalid power field keeps
        // it.
        params.setExponent(parse(powerField, params.exponent));
        return params;
    }

    /** Data set behind torlevan index: indicator sets in indicator mode, else 0, 1 or 2. */
    private Object dataFor(int index) {
        // Indicator sets start at points5D index 1, because index 0 holds the raw points; torlevan
        // 0 therefore uses set 1, and an index past the last set gives null.
        if (indicatorMode && points5D != null) {
            return points5D.size() > index + 1 ? points5D.get(index + 1) : null;
        }
        Vector sets = points2D != null ? points2D : points3D;
        if (sets == null) {
            return null;
        }
        if (index < sets.size() && sets.get(index) != null) {
            return sets.get(index);
        }
        // A missing or dropped transformed or detrended set falls back to data set 0; for example,
        // index 2 after the trend has been removed uses the raw points.
        return sets.get(0);
    }

    /**
     * Builds the empirical torlevan of data set index and fits the selected model to it: the sill
     * comes from the mean class semivariance, the range from two thirds of the maximum distance.
     */
    void createTorlevan(int index) {
        Object data = dataFor(index);
        if (data == null) {
            return;
        }
        // selectedIndex changes only when data exists for the index.
        selectedIndex = index;
        TorlevanParameters params = getTorlevanParams();
        // The array type of the set picks the 2D or 3D constructor.
        Torlevan t = data instanceof Point3d[] ? new Torlevan((Point3d[]) data, params) : new Torlevan((Segment[]) data, params);
        // The nugget goes into the same params object the torlevan was built with; the range and
        // sill fields are then refilled from it.
        params.setNugget(parse(nuggetField, 0.0));
        // Pads variograms with empty torlevans so that set(index) works for any index; index 2 on
        // an empty list adds three entries.
        while (variograms.size() <= index) {
            variograms.add(new Torlevan());
        }
        variograms.set(index, t);
        currentTorlevan = t;
        rangeField.setText(formatter.format(params.effectiveRange));
        sillField.setText(formatter.format(params.sill));
        // Rebuilding the perpendicular torlevan here keeps it in step with the new main one.
        if (dualMode) {
            setDualMode(true);
        }
        if (torlevanPlot != null) {
            // The whole list goes to the plot, and the index tells it which entry is selected.
            torlevanPlot.setPrimarySeries(variograms);
            torlevanPlot.setSelectedIndex(index);
        }
        if (settingsPanel != null) {
            settingsPanel.loadSettings(t);
        }
    }

    /**
     * Takes range, sill, nugget and exponent from the fields into the current model. With nested
     * models, the model at nestIndex gets the values and the torlevan sums all of them.
     */
    void applyTorlevanModel(boolean nested, java.util.List models, int nestIndex) {
        if (currentTorlevan == null || currentTorlevan.params == null) {
            return;
        }
        TorlevanParameters target = currentTorlevan.params;
        // With no list, or a nestIndex past its end, the top-level parameters of the current
        // torlevan are edited instead.
        if (nested && models != null && nestIndex < models.size()) {
            target = (TorlevanParameters) models.get(nestIndex);
        }
        // Each field keeps the model's current value when its text does not parse.
        target.setEffectiveRange(parse(rangeField, target.effectiveRange));
        target.setSill(parse(sillField, target.sill));
        target.setNugget(parse(nuggetField, target.nugget));
        // The power field feeds the exponent of the power model or the hole length of the
        // hole-effect model; other models ignore it.
        if (target.modelType == Torlevan.POWER) {
            target.setExponent(parse(powerField, target.exponent));
        } else if (target.modelType == Torlevan.HOLE_EFFECT) {
            target.setHoleLength(parse(powerField, target.holeLength));
        }
        currentTorlevan.setModels(nested, models);
        currentTorlevan.setModelIndex(nestIndex);
        repaintTorlevan();
    }

    /** Called by the torlevan plot while the model curve is dragged. */
    public void updatePlotRangeAndSill(double range, double sill) {
        // Each setter repaints on its own, so one drag step repaints twice.
        setRange(range);
        setSill(sill);
    }

    /**
     * The field is updated even without a current torlevan; the model itself changes only when one
     * exists.
     */
    public void setRange(double range) {
        rangeField.setText(formatter.format(range));
        if (currentTorlevan != null && currentTorlevan.params != null) {
            currentTorlevan.params.setEffectiveRange(range);
            repaintTorlevan();
        }
    }

    public void setSill(double sill) {
        sillField.setText(formatter.format(sill));
        if (currentTorlevan != null && currentTorlevan.params != null) {
            currentTorlevan.params.setSill(sill);
            repaintTorlevan();
        }
    }

    /** The maximum lag distance of the next torlevan. */
    void setMaxDistance(double distance) {
        distanceField.setText(formatter.format(distance));
    }

    public void showCoordinates(double x, double y) {
        if (settingsPanel != null) {
            settingsPanel.showCoordinates(x, y);
        }
    }

    void enablePowerField() {
        powerField.setEnabled(true);
    }

    void resetToHistogram() {
        histogramRadio.setSelected(true);
        if (plot != null && currentPoints != null) {
            plot.setData(currentPoints);
            plot.setMode(1);
            plot.refresh();
        }
    }

    /** With dual mode the torlevan across the anisotropy direction is built beside the main one. */
    void setDualMode(boolean dual) {
        // The flag is stored before the plot check, so createTorlevan honours it even while no
        // plot is attached.
        dualMode = dual;
        if (torlevanPlot == null) {
            return;
        }
        // Turning dual mode off, or having no model yet, removes the secondary curves from the
        // plot.
        if (!dual || currentTorlevan == null || currentTorlevan.params == null) {
            torlevanPlot.setSecondarySeries(null);
            torlevanPlot.clearBuffer();
            torlevanPlot.repaint();
            return;
        }
        Object data = dataFor(selectedIndex);
        if (data == null) {
            return;
        }
        TorlevanParameters across = currentTorlevan.params.copy();
        // Rotates the azimuth by a quarter turn within 0 to 180: 30 becomes 120, and 120 becomes
        // 30.
        across.setAzimuth((across.azimuth + 90) % 180);
        Torlevan t = data instanceof Point3d[] ? new Torlevan((Point3d[]) data, across) : new Torlevan((Segment[]) data, across);
        // Padded like variograms, so the perpendicular entry sits at the same index as its main
        // torlevan.
        while (perpendicularVariograms.size() <= selectedIndex) {
            perpendicularVariograms.add(new Torlevan());
        }
        perpendicularVariograms.set(selectedIndex, t);
        torlevanPlot.setSecondarySeries(perpendicularVariograms);
        repaintTorlevan();
    }

    /** Builds or drops data set 2, the points with the trend plane removed. */
    void setTrendApplied(boolean trend) {
        Vector sets = points2D != null ? points2D : points3D;
        if (sets == null) {
            return;
        }
        // Padding to three entries lets set(2) work even when no transform has filled index 1.
        while (sets.size() < 3) {
            sets.add(null);
        }
        while (pointSets.size() < 3) {
            pointSets.add(null);
        }
        if (trend) {
            DataTransform t = points2D != null ? new DataTransform((Point3d[]) sets.get(0), currentPoints)
                    : new DataTransform((Segment[]) sets.get(0), currentPoints);
            // transformData uses 1 for log and 2 for nscore; the trend removal here uses 3.
            t.setTransformType(3);
            t.transform();
            // The transforms array runs one index below the data sets: the trend goes to
            // transforms[1], while its set goes to index 2.
            transforms[1] = t;
            // The cast to Object lets the conditional choose between the 2D and 3D arrays.
            sets.set(2, points2D != null ? (Object) t.trendPoints : t.trendSamples);
            // The statistics come from t.transformed, while the stored set is trendPoints or
            // trendSamples.
            pointSets.set(2, new PointDataStatistics(t.transformed));
            selectedIndex = 2;
        } else {
            transforms[1] = null;
            sets.set(2, null);
            selectedIndex = 0;
        }
        // In both branches the torlevan is rebuilt for the newly selected set.
        createTorlevan(selectedIndex);
    }

    /** "log" or "nscore" builds data set 1 with that transform, "reset" drops it. */
    void transformData(String kind) {
        Vector sets = points2D != null ? points2D : points3D;
        if (sets == null) {
            return;
        }
        while (sets.size() < 2) {
            sets.add(null);
        }
        while (pointSets.size() < 2) {
            pointSets.add(null);
        }
        // reset drops only set 1 and its transform; a detrended set at index 2 survives.
        if (kind.equals("reset")) {
            transforms[0] = null;
            sets.set(1, null);
            logTransformed = false;
            selectedIndex = 0;
        } else {
            DataTransform t = points2D != null ? new DataTransform((Point3d[]) sets.get(0), currentPoints)
                    : new DataTransform((Segment[]) sets.get(0), currentPoints);
            // Any kind other than "log" or "reset" is treated as nscore.
            t.setTransformType(kind.equals("log") ? 1 : 2);
            t.transform();
            // If the transform gives nothing, the padding stays but the selected index, the set
            // and the torlevan are left as they were.
            if (t.transformed == null) {
                return;
            }
            transforms[0] = t;
            sets.set(1, points2D != null ? (Object) t.trendPoints : t.trendSamples);
            pointSets.set(1, new PointDataStatistics(t.transformed));
            logTransformed = kind.equals("log");
            selectedIndex = 1;
        }
        createTorlevan(selectedIndex);
    }

    /**
     * "classification" splits data set 0 into one indicator set per threshold of the settings
     * panel, with one torlevan each; "removeIndicator" goes back to the plain data.
     */
    void applyIndicatorMode(String mode) {
        // Without a settings panel or thresholds, a classification request also falls back to
        // plain mode. All torlevans, including the plain ones, are discarded and set 0 is rebuilt.
        if (mode.equals("removeIndicator") || settingsPanel == null || settingsPanel.thresholds == null) {
            indicatorMode = false;
            points5D = null;
            indicatorThresholds = null;
            variograms = new Vector();
            perpendicularVariograms = new Vector();
            selectedIndex = 0;
            createTorlevan(0);
            return;
        }
        indicatorMode = true;
        indicatorThresholds = settingsPanel.thresholds;
        // The threshold mode of the settings panel picks which pair of IndicatorThresholds
        // classifiers is used.
        boolean above = settingsPanel.thresholdMode == TorlevanPanel.THRESHOLD_ABOVE;
        Vector sets;
        if (points2D != null) {
            Point3d[] raw = (Point3d[]) points2D.get(0);
            sets = above ? IndicatorThresholds.classifyBelowThresholds(raw, indicatorThresholds)
                    : IndicatorThresholds.classifyIntoBins(raw, indicatorThresholds);
            points5D = new Vector();
            // The raw points go first, so indicator set k sits at points5D index k+1, matching
            // dataFor.
            points5D.add(raw);
        } else if (points3D != null) {
            Segment[] raw = (Segment[]) points3D.get(0);
            sets = above ? IndicatorThresholds.classifyGridBelowThresholds(raw, indicatorThresholds)
                    : IndicatorThresholds.classifyGridIntoBins(raw, indicatorThresholds);
            points5D = new Vector();
            points5D.add(raw);
        } else {
            return;
        }
        points5D.addAll(sets);
        variograms = new Vector();
        perpendicularVariograms = new Vector();
        // One empty torlevan per set, so selectTorlevan computes each one the first time it is
        // chosen.
        for (int i = 0; i < sets.size(); i++) {
            variograms.add(new Torlevan());
            perpendicularVariograms.add(new Torlevan());
        }
        selectedIndex = 0;
        createTorlevan(0);
    }

    /** Sets how the torlevan is drawn ("torlevan", "means" or "boxplots") and selects it. */
    void selectTorlevanPair(int index, String kind) {
        selectTorlevan(index, kind);
        if (currentTorlevan == null || currentTorlevan.params == null) {
            return;
        }
        // means and boxplots exclude each other, and any other kind turns both off.
        currentTorlevan.params.setShowMeans(kind.equals("means"));
        currentTorlevan.params.setShowBoxplots(kind.equals("boxplots"));
        repaintTorlevan();
    }

    /** Makes torlevan index current, computing it first if it has no classes yet. */
    void selectTorlevan(int index, String kind) {
        // A negative index is clamped to 0.
        if (index < 0) {
            index = 0;
        }
        // Missing entries and invalid ones, such as the empty placeholders, are computed through
        // createTorlevan, which also refreshes the fields and the plot.
        if (index >= variograms.size() || ((Torlevan) variograms.get(index)).isInvalid()) {
            createTorlevan(index);
            return;
        }
        selectedIndex = index;
        currentTorlevan = (Torlevan) variograms.get(index);
        // Only the range and sill fields are refreshed; the nugget field keeps its current text.
        rangeField.setText(formatter.format(currentTorlevan.params.effectiveRange));
        sillField.setText(formatter.format(currentTorlevan.params.sill));
        if (torlevanPlot != null) {
            torlevanPlot.setSelectedIndex(index);
        }
    }

    /** Shows the torlevan map (rose of semivariances by direction and lag) of the current data. */
    void showTorlevanMap() {
        Object data = dataFor(selectedIndex);
        if (data == null || plot == null) {
            return;
        }
        // The map uses freshly read parameters rather than the current torlevan's, so field edits
        // that were never applied still show up.
        TorlevanParameters params = getTorlevanParams();
        EmpiricalTorlevan map = data instanceof Point3d[] ? new EmpiricalTorlevan((Point3d[]) data, params)
                : new EmpiricalTorlevan((Segment[]) data, params);
        plot.setDataset(map);
        // The settings panel's means mode selects the means display of the map; every other mode
        // selects the plain one.
        if (settingsPanel != null && settingsPanel.currentMode == TorlevanPanel.MEANS_MODE) {
            plot.setMode(7);
        } else {
            plot.setMode(6);
        }
        plot.refresh();
    }

    void updateAnisotropyView() {
        if (torlevanMapRadio.isSelected()) {
            showTorlevanMap();
        } else if (plot != null) {
            plot.refresh();
        }
    }

    private void openVelromex() {
        // No dialog opens until a valid model exists.
        if (currentTorlevan == null || currentTorlevan.isInvalid()) {
            return;
        }
        Vector models = new Vector();
        Vector across = new Vector();
        // In indicator mode every per-threshold torlevan goes along. Otherwise only the current
        // one goes, plus its perpendicular companion when dual mode has built one.
        if (indicatorMode) {
            models = variograms;
            across = perpendicularVariograms;
        } else {
            models.add(currentTorlevan);
            if (dualMode && selectedIndex < perpendicularVariograms.size()) {
                across.add(perpendicularVariograms.get(selectedIndex));
            }
        }
        if (points2D != null) {
            Vector data = indicatorMode ? points5D : points2D;
            // The dialog receives the lower and upper corner of the data. The settings panel's
            // selected index is passed only in indicator mode, and -1 otherwise.
            velromex2DWindow = new VelromexDialog(MainApp.localize("2D Velromex"), data, models, across, transforms,
                    indicatorThresholds, indicatorMode && settingsPanel != null ? settingsPanel.selectedIndex : -1, false,
                    xOffset, xExtent, yOffset, yExtent);
            velromex2DWindow.setVisible(true);
        } else if (points3D != null) {
            Vector data = indicatorMode ? points5D : points3D;
            velromex3DWindow = new VoxelModelDialog(MainApp.localize("3D Velromex"), data, models, across, transforms,
                    indicatorThresholds, indicatorMode && settingsPanel != null ? settingsPanel.selectedIndex : -1, false,
                    xOffset, xExtent, yOffset, yExtent, zOffset, zExtent);
            velromex3DWindow.setVisible(true);
        }
    }

    private void openCrossValidation() {
        if (currentTorlevan == null || currentTorlevan.isInvalid()) {
            return;
        }
        Vector models = new Vector();
        Vector across = new Vector();
        if (indicatorMode) {
            models = variograms;
            across = perpendicularVariograms;
        } else {
            models.add(currentTorlevan);
            // Unlike openVelromex, across always gets exactly one entry here: an empty Torlevan
            // when dual mode has no perpendicular model.
            across.add(dualMode && selectedIndex < perpendicularVariograms.size() ? perpendicularVariograms.get(selectedIndex) : new Torlevan());
        }
        // Outside indicator mode, or without a settings panel, the index passed on is -1.
        int index = indicatorMode && settingsPanel != null ? settingsPanel.selectedIndex : -1;
        if (points2D != null) {
            crossValidation2DWindow = new CrossValidation2DDialog(MainApp.localize("Kreuzvalidierung"),
                    indicatorMode ? points5D : points2D, models, across, transforms, indicatorThresholds, index, xOffset, yOffset);
            crossValidation2DWindow.setVisible(true);
        } else if (points3D != null) {
            crossValidation3DWindow = new CrossValidation3DDialog(MainApp.localize("Kreuzvalidierung"),
                    indicatorMode ? points5D : points3D, models, across, transforms, indicatorThresholds, index, xOffset, yOffset, zOffset);
            crossValidation3DWindow.setVisible(true);
        }
    }

    private void repaintTorlevan() {
        if (torlevanPlot != null) {
            torlevanPlot.clearBuffer();
            torlevanPlot.repaint();
        }
    }

    private static double parse(JTextField field, double fallback) {
        try {
            return Double.parseDouble(field.getText().trim());
        } catch (Exception e) {
            return fallback;
        }
    }
}
