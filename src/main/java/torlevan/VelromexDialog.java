/*
 * Builds a form for the grid rectangle, cell size and point limit, and reads the estimation mode
 * from the first torlevan in the variograms vector into flags that only the constructor sets.
 * calculate reads the fields at run time, derives the node counts, hands the points to
 * VelromexEstimator or MedianIndicatorVelromex and keeps the returned arrays in results.
 * chooseSaveFile then stores a path in savedPath. saveGrid turns each array into a GridWriter
 * through createGrid and writes it through writeGrid. saveGrid needs both a successful calculate
 * and a chosen path first; the calculate flow and SaveListener provide both.
 */
package torlevan;

import app.MainApp;
import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.PolygonSet;
import app.ui2.RangeFieldValidator;
import app.ui2.TextFrame;
import contour.ElevationGrid;
import image.JarImageLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Non-modal dialog that interpolates the given points onto a regular grid over the rectangle in
 * the X/Y fields, by ordinary or universal velromex or by indicator velromex, depending on the first
 * torlevan, then offers to write the result grids to a file.
 */
class VelromexDialog
   extends JDialog
   implements ActionListener
{
	private JCheckBox polygonCheckBox;
	private JCheckBox universalCheckBox;
	private JCheckBox multiThreadCheckBox;
	private RangeFieldValidator cellSizeListener;
	private JLabel xMinLabel;
	private JLabel xMaxLabel;
	private JLabel yMinLabel;
	private JLabel yMaxLabel;
	private RangeFieldValidator maxPointsListener;
	private static String decimalPattern = "########.##";
	private static DecimalFormat decimalFormat = new DecimalFormat(decimalPattern);
	private JTextField cellSizeField;
	private JLabel cellSizeLabel;
	private String cancelText               = "Canceld";
	/**
	 * Set by chooseSaveFile and null after a cancelled choice; getGridName returns it, and
	 * saveGrid derives every output file name from it.
	 */
	private String savedPath               = "";
	private String defaultText;
	private TextFrame infoWindow;
	/**
	 * Package-visible so CalculateListener can clear it before a run; saveGrid shows the chosen
	 * path here after writing.
	 */
	JTextField gridNameField;
	private JTextField maxPointsField;
	private JTextField xMinField;
	private JTextField xMaxField;
	private JTextField yMinField;
	private JTextField yMaxField;
	private JButton calculateButton;
	private JButton saveButton;
	private Dimension minimumSize;
	/**
	 * Handed to the estimators during calculate and reset to zero afterwards.
	 */
	private JProgressBar progressBar = new JProgressBar();
	private Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	/**
	 * Element 0 must be a Torlevan or the cast in the constructor throws; in indicator mode both
	 * variogram vectors are handed whole to MedianIndicatorVelromex.
	 */
	private Vector variograms        = null;
	private Vector perpendicularVariograms = null;
	private Torlevan torlevan      = null;
	private Torlevan perpendicularTorlevan = null;
	private double originX;
	private double originY;
	private Vector thresholds = null;
	/**
	 * A value above -1 selects one threshold for indicator velromex; -1 makes indicator mode
	 * estimate all thresholds.
	 */
	private int thresholdIndex = -1;
	/**
	 * Stays null unless the first torlevan uses a transform or a fixed trend; null is then passed on
	 * to the estimator.
	 */
	private DataTransform[] transforms = null;
	/**
	 * Ordinary mode takes a Point3d array from it by index, so it needs at least as many elements
	 * as that index plus one; indicator mode passes the whole vector on.
	 */
	private Vector points = null;
	/**
	 * Arrays of node values from the last calculate; null after a failed run, which keeps
	 * saveButton disabled.
	 */
	private Vector results = null;
	/**
	 * Mode flags derived in the constructor from the first torlevan's params; indicatorMode
	 * decides both the estimator in calculate and the file naming in saveGrid.
	 */
	private boolean indicatorMode = false;
	private boolean fullGrid = false;
	private boolean mostProbableOnly = false;
	private boolean universalDisabled = false;
	private boolean useTransform = false;
	private boolean fixedTrend = false;

	/**
	 * Takes the grid extent as originX to xMax and originY to yMax. originX and originY also
	 * become the estimator origin, and later edits of the X-Min and Y-Min fields don't change that
	 * origin.
	 */
	public VelromexDialog(String title,
		Vector points,
		Vector variograms,
		Vector perpendicularVariograms,
		DataTransform transforms[],
		Vector thresholds,
		int thresholdIndex,
		boolean mostProbableOnly,
		double originX,
		double xMax,
		double originY,
		double yMax)
	{
		setTitle(title);
		setIconImage(JarImageLoader.loadJarImage(MainApp.classPath,"images/3DDESIGN.GIF", this));
		minimumSize = new Dimension(300,500);
		cellSizeField = new JTextField(10);
		maxPointsField = new JTextField(10);
		xMinField = new JTextField(10);
		xMaxField = new JTextField(10);
		yMinField = new JTextField(10);
		yMaxField = new JTextField(10);
		// A fixed '.' decimal separator keeps the texts written below parseable by
		// Double.parseDouble and Float.parseFloat in the corner and cell-size getters, whatever
		// the default locale.
		DecimalFormatSymbols decimSymbols = new DecimalFormatSymbols();
		decimSymbols.setDecimalSeparator('.');
		decimSymbols.setGroupingSeparator(',');
		decimalFormat = new DecimalFormat("########0.000", decimSymbols);
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.insets = MainApp.borderInsets;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		setModal(false);
		// *******************
		// Calculation frame *
		// *******************
		JLabel dlgLabel = new JLabel(MainApp.localize("Velromex 2D"));
		dlgLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// Calculate buttons
		javax.swing.ImageIcon compImg = new javax.swing.ImageIcon
			(JarImageLoader.loadJarImage(MainApp.classPath,"images/SAVE.GIF", this));
		calculateButton = new JButton(compImg);
		saveButton = new JButton(compImg);
		saveButton.setToolTipText(MainApp.localize("Auswahl des Gridnamens und sichern"));
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(createSaveListener());
		saveButton.setVisible(true);
		// calculate enables this only when it produced results.
		saveButton.setEnabled(false); 
		constraints.gridwidth = 1;
		getContentPane().add(saveButton,constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		gridNameField = new JTextField("",25);
		// Read-only: it only displays the path that saveGrid last wrote.
		gridNameField.setEditable(false);
		gridbag.setConstraints(gridNameField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(gridNameField,constraints);
		// Cell Size
		cellSizeLabel = new JLabel(MainApp.localize("Zellengroesse"));
		cellSizeLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = 1;
		getContentPane().add(cellSizeLabel,constraints);
		defaultText = String.valueOf(25);
		cellSizeField.setText(defaultText);
		// getCellSize parses the field text itself, not this validator's value.
		cellSizeListener = new RangeFieldValidator(0.1f, 10000.0f, 0.0f);
		cellSizeField.addActionListener(cellSizeListener);
		cellSizeField.addFocusListener(cellSizeListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(cellSizeField, constraints);
		constraints.gridwidth=1;
		xMinLabel = new JLabel(MainApp.localize("X-Min"));
		xMinLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = 1;
		getContentPane().add(xMinLabel,constraints);
		defaultText = String.valueOf(0);
		xMinField.setText(defaultText);
		// This one validator instance is attached to all four corner fields.
		xRangeListener = new RangeFieldValidator(-9999999.0, 9999999.0, 0.0);
		xMinField.addActionListener(xRangeListener);
		xMinField.addFocusListener(xRangeListener);
		getContentPane().add(xMinField,constraints);
		xMaxLabel = new JLabel(MainApp.localize("X-Max"));
		xMaxLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = 1;
		getContentPane().add(xMaxLabel,constraints);
		defaultText = String.valueOf(0);
		xMaxField.setText(defaultText);
		xMaxField.addActionListener(xRangeListener);
		xMaxField.addFocusListener(xRangeListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(xMaxField,constraints);
		yMinLabel = new JLabel(MainApp.localize("Y-Min"));
		yMinLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = 1;
		getContentPane().add(yMinLabel,constraints);
		defaultText = String.valueOf(0);
		yMinField.setText(defaultText);
		yMinField.addActionListener(xRangeListener);
		yMinField.addFocusListener(xRangeListener);
		constraints.gridwidth = 1;
		getContentPane().add(yMinField,constraints);
		constraints.gridwidth = 1;
		yMaxLabel = new JLabel(MainApp.localize("Y-Max"));
		yMaxLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = 1;
		getContentPane().add(yMaxLabel,constraints);
		defaultText = String.valueOf(0);
		yMaxField.setText(defaultText);
		yMaxField.addActionListener(xRangeListener);
		yMaxField.addFocusListener(xRangeListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(yMaxField,constraints);
		// Maximale Punktzahl
		JLabel maxLabel = new JLabel(MainApp.localize("Maximale Punktzahl (0=alle)"));
		maxLabel.setForeground(new Color(0,0,0));
		constraints.gridwidth = 1;
		getContentPane().add(maxLabel,constraints);
		defaultText = String.valueOf(0);
		maxPointsField.setText(defaultText);
		// calculate reads the point limit from this validator's value cast to int, not from the
		// field text.
		maxPointsListener = new RangeFieldValidator(-9999999.0, 9999999.0, 0.0);
		maxPointsField.addActionListener(maxPointsListener);
		// Enter in this field also reaches actionPerformed, which switches Multi-Threading off for
		// a positive limit.
		maxPointsField.addActionListener(this);
		maxPointsField.addFocusListener(maxPointsListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(maxPointsField,constraints);
		polygonCheckBox = new JCheckBox(MainApp.localize("Auf Polygon begrenzen"), false);
		polygonCheckBox.setRolloverEnabled(false);
		constraints.gridwidth = 1;
		getContentPane().add(polygonCheckBox,constraints);
		JButton infoButton = new JButton(MainApp.localize("?"));
		// actionPerformed toggles the polygon info window on each press.
		infoButton.addActionListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(infoButton,constraints);
		// Multi-Threading
		multiThreadCheckBox = new JCheckBox(MainApp.localize("Multi-Threading"), false);
		multiThreadCheckBox.setRolloverEnabled(false);
		multiThreadCheckBox.setEnabled(true);
		// Hidden until the constructor finds an indicator torlevan; while hidden it stays
		// unticked, so ordinary velromex runs single-threaded.
		multiThreadCheckBox.setVisible(false);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(multiThreadCheckBox,constraints);
		// Universal velromex
		universalCheckBox = new JCheckBox(MainApp.localize("Universal Velromex (linear)"), false);
		universalCheckBox.setRolloverEnabled(false);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(universalCheckBox,constraints);
		// Calculate buttons
		calculateButton = new JButton(MainApp.localize("Berechnen"));
		calculateButton.setToolTipText(MainApp.localize("Berechnen des Grids mit den gewaehlten Variogrameinstellungen"));
		calculateButton.setHorizontalTextPosition(SwingConstants.CENTER);
		calculateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		calculateButton.addActionListener(createCalculateListener());
		calculateButton.setVisible(true);
		calculateButton.setEnabled(true); 
		constraints.gridwidth = 1;
		getContentPane().add(calculateButton,constraints);
		progressBar.setPreferredSize(gridNameField.getPreferredSize());
		getContentPane().add(progressBar,constraints);
		// Set Values
		xMinField.setText(decimalFormat.format(originX));
		yMinField.setText(decimalFormat.format(originY));
		xMaxField.setText(decimalFormat.format(xMax));
		yMaxField.setText(decimalFormat.format(yMax));
		// The default cell size is one hundredth of the X span: originX 0 and xMax 5000 give
		// 50.000, and calculate then derives (int)(5000/50)+1 = 101 columns.
		cellSizeField.setText(decimalFormat.format((xMax-originX)/100.0));
		pack();
		// Pads the packed size by 20 pixels each way and makes that the minimum, so the form can't
		// be shrunk below its laid-out size.
		this.setSize(this.getWidth()+20,this.getHeight()+20);
		minimumSize = new Dimension(this.getWidth(),this.getHeight());
		setMinimumSize(minimumSize);
		// Variables 
		this.points = points;
		this.variograms = variograms;
		this.perpendicularVariograms = perpendicularVariograms;
		// The variograms list must be non-empty and the perpendicular list non-null, or these calls
		// throw. All mode flags below come from this first torlevan.
		torlevan = (Torlevan)this.variograms.get(0);
		if (perpendicularVariograms.isEmpty() == false) {
			perpendicularTorlevan = (Torlevan)perpendicularVariograms.get(0);
		} else {
			// With no perpendicular variograms a default one is created, so the estimators never
			// receive null.
			perpendicularTorlevan = new Torlevan();
		}
		this.originX = originX;
		this.originY = originY;
		this.thresholdIndex = thresholdIndex;
		this.thresholds = thresholds;
		// Indicator mode hides the universal option and offers Multi-Threading instead;
		// mostProbableOnly is kept only here, so ordinary mode leaves it false.
		if (torlevan.params.indicator == true) {
			indicatorMode = true;
			universalCheckBox.setVisible(false);
			multiThreadCheckBox.setVisible(true);
			if (torlevan.params.fullGrid == true) {
				fullGrid = true;
			}
			this.mostProbableOnly = mostProbableOnly;
		} else {
			universalCheckBox.setVisible(true);
            multiThreadCheckBox.setVisible(false);
		}
		if (torlevan.params.isotropic == false) {
			universalDisabled = true;
		}
		if (torlevan.params.trend == true) {
			fixedTrend = true;
			universalCheckBox.setEnabled(false);
		}
		if (torlevan.params.transformType != 0) {
			useTransform = true;
		}
		// Transforms are stored only when useTransform or fixedTrend is set; calculate picks the
		// points index from the same two flags.
		if (useTransform == true || fixedTrend == true) {
			this.transforms = transforms;
		}
		// Universal velromex can't be chosen when the torlevan doesn't allow it or when a fixed
		// trend is used.
		if (universalDisabled == true || fixedTrend == true) {
			universalCheckBox.setEnabled(false);
		}
		// Packs again because the visibility of the two check boxes changed after the first pack.
		pack();
	}

	/**
	 * Runs synchronously in the caller's thread, which is the Swing event thread when started from
	 * the button. All inputs are read from the fields at call time. Afterwards the cursor, busy
	 * state and progress bar are restored, and if there are results the user is asked for a file
	 * and the grids are saved.
	 */
	public void calculate() {
		// Returns before any busy state is set, so nothing needs restoring.
		if (points == null) {
			System.out.println("No points available");
			return;
		}
		cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.setBusy(true);
		}
		setCursor(cursor);
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.refreshAllViews();
		}
		progressBar.setStringPainted(true);
		// Node counts include both ends: X-Min 0, X-Max 1010 and cell 25 give (int)40.4+1 = 41
		// columns, the last at 1000, so a span not divisible by the cell drops the remainder.
		int nCols = (int)((getMaxCorner().x - getMinCorner().x)/getCellSize()) + 1;
		int nRows = (int)((getMaxCorner().y - getMinCorner().y)/getCellSize()) + 1;
		try {
			long startTime = System.currentTimeMillis();
			PolygonSet polyset = null;
			// The clip polygon needs both the ticked box and polygons on the program clipboard;
			// otherwise polyset stays null.
			if (polygonCheckBox.isSelected() && MainApp.copiedPolygons != null) {
				polyset = new PolygonSet(MainApp.copiedPolygons);
			}
			if (indicatorMode == false) {
				// The points vector holds arrays by index: 0 by default, 1 when a transform is used,
				// 2 for a fixed trend. The fixed trend wins when both apply.
				int velromexVersionIndex = 0;
				int universalVelromexFlag = 0;
                boolean multiThread = false;
                if (multiThreadCheckBox.isSelected()) {
                    multiThread = true;
                }
				if (useTransform == true) {
					velromexVersionIndex = 1;
				}
				if (fixedTrend == true) {
					velromexVersionIndex = 2;
				}
				// The box can only be ticked when the constructor left it enabled, that is for an
				// isotropic torlevan without a fixed trend.
				if (universalCheckBox.isSelected()) {
					universalVelromexFlag = 1;
				}
				// The same cell size goes in for both axes, so cells are square. originX and
				// originY stay the constructor's values, while the corner comes from the fields.
				results = VelromexEstimator.estimateGrid((Point3d[])points.get(velromexVersionIndex),
					transforms, originX, originY,
					getMinCorner().x,getMinCorner().y,
					getCellSize(), getCellSize(), nCols, nRows,  (int)
					maxPointsListener.getValue(),
					torlevan,
					perpendicularTorlevan,
					0,
					progressBar,
					polyset,
					universalVelromexFlag,
                    multiThread);
				long endTime = System.currentTimeMillis();
				System.out.println("Velromex calculation finished in "+
					(endTime-startTime)+"  ms");
			} else {
                boolean multiThread = false;
                if (multiThreadCheckBox.isSelected()) {
                    multiThread = true;
                }
				// Only one threshold is kriged when a threshold index is given and the torlevan
				// doesn't ask for the full grid; otherwise all thresholds are.
				if ((thresholdIndex > -1) && (fullGrid == false)) {
					// This path passes false as its last flag, whatever the Multi-Threading box
					// says.
					results = MedianIndicatorVelromex
						.krigeMedianThreshold2D(
							points,
							variograms,
							perpendicularVariograms,
							thresholds,
							mostProbableOnly,
							originX,
							originY,
							getMinCorner().x,
							getMinCorner().y,
							getCellSize(),
							getCellSize(),
							nCols,
							nRows,
							thresholdIndex,
							(int) maxPointsListener.getValue(),
							progressBar,
							polyset,
                            false);
				} else {
					results = MedianIndicatorVelromex.krigeAllThresholds2D(
						points,
						variograms,
						perpendicularVariograms,
						thresholds,
						mostProbableOnly,
						originX, originY,
						getMinCorner().x, getMinCorner().y,
						getCellSize(), getCellSize(),  nCols, nRows,
						(int) maxPointsListener.getValue(),
						progressBar,
						polyset,
                        multiThread);
				}
				long endTime = System.currentTimeMillis();
				System.out.println("Indicator velromex calculation finished in "+
					(endTime-startTime)+"  ms");
			}
		} catch(Exception e) {
			e.printStackTrace();
			results = null;
		}
		saveButton.setEnabled(results != null);
		cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(cursor);
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.setBusy(false);
		}
		// Resets the bar and paints it at once through update on its own Graphics, instead of
		// waiting for a queued repaint.
		progressBar.setIndeterminate(false);
		progressBar.setValue(0);
		progressBar.setString("0");
		progressBar.update(progressBar.getGraphics());
		// chooseSaveFile must run first because it sets savedPath, which saveGrid reads; a
		// cancelled dialog leaves results in place for the save button.
		if (results != null && chooseSaveFile()) {
			saveGrid();
		}
	}

	private ActionListener createCalculateListener() {
		return new CalculateListener(this);
	}
	
/**
 *  Get the value of cellSize.
 *
 *@return    The cellSize value
 */
   public float getCellSize() {
        // Parsed from the text on every call; calculate calls it several times per run.
        return Float.parseFloat(cellSizeField.getText());
    }
/**
 *  Get the value of gridName.
 *
 *@return    The gridName value
 */
    public String getGridName() {
		// Empty until the first save choice, null after a cancelled one, otherwise the chosen
		// path.
		return savedPath;
    }
	/**
	 * Builds the box from the current field values with z fixed at 0, so it matches the values
	 * only while the fields are unchanged since calculate produced them.
	 */
	public GridWriter createGrid(double[] values) {
		GridWriter grid = 
			new GridWriter(new BoundingBox(
				getMinCorner().x,
				getMinCorner().y,
				0.0,
				getMaxCorner().x,
				getMaxCorner().y,
				0.0),
				getCellSize());
		grid.setValues(values);
		return grid;
	}
/**
 *  Get the value of minimum Coordinates.
 *
 *@return    The Coordinates value
 */
	public Point2D.Double getMinCorner() {
		// The constructor writes these texts with '.' decimals; a non-numeric entry throws
		// NumberFormatException to the caller.
		double x = Double.parseDouble(xMinField.getText());
		double y = Double.parseDouble(yMinField.getText());
		return new Point2D.Double(x,y);
	}

  boolean chooseSaveFile() {
		// Cleared first so a cancelled dialog leaves no earlier path behind.
		savedPath = null;
		Vector filterDescriptions = new Vector();
		Vector filterExtensions   = new Vector();
		// Output
		filterDescriptions.add(new String(MainApp.localize("GeoObject Raster *.RST")));
		filterExtensions.add(new String("RST"));
		filterDescriptions.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		filterExtensions.add(new String("BGRID"));
		filterDescriptions.add(new String(MainApp.localize("SURFER ASCII-Grids *.GRD")));
		filterExtensions.add(new String("GRD"));
		filterDescriptions.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
		filterExtensions.add(new String("BGF"));
		filterDescriptions.add(new String(MainApp.localize("ESRI ASCII-grids *.ASC")));
		filterExtensions.add(new String("ASC"));
		// Five filters, each extension paired with its description by position; a null path counts
		// as cancelled and returns false.
		String filePath = FileDialogs.saveFile(MainApp.localize("Grid speichern"),
		filterDescriptions,
		filterExtensions,
		this);
		if (filePath != null) {
			savedPath = filePath;
		} else {
			return false;
		}
		return true;
	}
/**
 *  Get the value of maximum Coordinates.
 *
 *@return    The Coordinates value
 */
	public Point2D.Double getMaxCorner() {
		// Parsed from the fields on each call, like getMinCorner.
		double x = Double.parseDouble(xMaxField.getText());
		double y = Double.parseDouble(yMaxField.getText());
		return new Point2D.Double(x,y);
	}

  /** GridWriter writes no BGF, so that goes through ElevationGrid over createGrid's nodes. */
  private void writeGrid(GridWriter grid, String name, String extension) {
		if (extension.compareToIgnoreCase("bgf") != 0) {
			grid.save(name, extension);
			return;
		}
		float cell = getCellSize();
		Point2D.Double min = getMinCorner(), max = getMaxCorner();
		// The BGF box ends on the last grid node: min 0, max 1010 and cell 25 give 0 +
		// 25*(int)40.4 = 1000 instead of 1010.
		ElevationGrid bgf = new ElevationGrid(new BoundingBox(min.x, min.y, 0.0, min.x + cell * (int) ((max.x - min.x) / cell),
			min.y + cell * (int) ((max.y - min.y) / cell), 0.0), cell);
		bgf.setValues(grid.getValues());
		bgf.save(name, extension);
  }

  private ActionListener createSaveListener() {
		return new SaveListener(this);
  }
  /**
   * Writes every array in results under names derived from savedPath; needs a prior successful
   * calculate and chooseSaveFile.
   */
  final void saveGrid() {
		try {
			String extension = FileNameUtils.getExtension(getGridName());
			System.out.println("Extension->" + extension + "<-");
			// Only asc, rst, grd, bgrid and bgf, ignoring case, are written; any other extension
			// prints a message and writes nothing.
			if (extension.compareToIgnoreCase("asc") != 0
			    && extension.compareToIgnoreCase("rst") != 0
			    && extension.compareToIgnoreCase("grd") != 0
			    && extension.compareToIgnoreCase("bgrid") != 0 && extension.compareToIgnoreCase("bgf") != 0) {
				System.out.println("Invalide filename -> Extension must be asc,grd,bgrd,bgf or rst");
				return;
			}
			if (indicatorMode == false) {
				// Index 0 holds the estimate. With more than one array, index 2 is written as
				// well, so 'out.asc' also gives 'out.asc.sdt.asc'.
				GridWriter listener = createGrid((double[])results.get(0));
				String name = null;
				writeGrid(listener, getGridName(), extension);
				if (results.size() > 1) {
					GridWriter stdListener = createGrid((double[])results.get(2));
					if (stdListener != null) {
						writeGrid(stdListener, getGridName()+".sdt."+extension,extension);
					}
				}
			} else if ( indicatorMode == true) {
				// One file per array: an index below the threshold count is named by that
				// threshold, so 2.5 on 'g.grd' gives 'g.grd.2.5.grd'; any later index is named
				// mostProbable.
				for (int i = 0; i < results.size(); i++) {
					GridWriter listener = createGrid((double[])results.get(i));
					if (listener != null) {
						String dataName = null;
						if (i >= thresholds.size()) {
							dataName = "mostProbable";
						} else {
							// Each threshold element must be a Double or the cast throws, which
							// the catch below reports as a write error.
							dataName = Double.toString(((Double)
								(thresholds.get(i))).doubleValue());
						}
						writeGrid(listener, getGridName()+"."+dataName+"."+extension,extension);
					}
				}
			}
			// Reached only after all files were written without an exception.
			gridNameField.setText(getGridName());
		} catch(Exception e) {
			System.out.println("Error writing GridVO !");
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, MainApp.localize("Fehler beim Schreiben des Grids"),
				MainApp.localize("Grid speichern"), JOptionPane.ERROR_MESSAGE);
		}
	}
	/**
	 * Serves both the info button and Enter in maxPointsField; without a main window or text frame
	 * it returns before the maxPointsField check.
	 */
	public void actionPerformed(ActionEvent e) {
		if (MainApp.mainWindow == null)
			return;
		infoWindow = MainApp.mainWindow.getTextFrame();
		if (infoWindow == null)
			return;
		// Each call toggles the shared text frame: it is filled and shown when hidden, and hidden
		// otherwise.
		if (infoWindow.isVisible() == false) {
			infoWindow.setTitle(MainApp.localize("Auf Polygon begrenzen"));
			infoWindow.setText("               --- INFO HOW TO TRIM THE RESULT TO A POLYGON  --- ");
			infoWindow.appendLine("");
			infoWindow.appendLine("This option allows to restrict the calculation to an area defined by a polygon.");
			infoWindow.appendLine("The polygon must be selected from a SHP-file and copied to the program clipboard.");
			infoWindow.appendLine("This option is not available if no polygons are on the clipboard.");
			// Place the info window to the right of this dialog
			Point p = getLocationOnScreen();
			// Placed against this dialog's right edge at the same height.
			infoWindow.setLocation(p.x +  getWidth(),p.y);
			infoWindow.setVisible(true);
			infoWindow.toFront();
		} else {
			infoWindow.setVisible(false);
		}
		if (e.getSource() == maxPointsField) {
			try {
				// A positive limit unticks and disables Multi-Threading, while 0 or a negative
				// value enables it; text that isn't an integer, like '12.5', changes nothing.
				int numPoints = Integer.parseInt(maxPointsField.getText());
				if (numPoints > 0) {
					multiThreadCheckBox.setSelected(false);
					multiThreadCheckBox.setEnabled(false);
				} else {
                    multiThreadCheckBox.setEnabled(true);
                }
			} catch(NumberFormatException nfe) {
			}
		}	
	}
	/**
	 * Hiding the dialog also hides the info window it opened.
	 */
	public void setVisible(boolean value) {
		if (value == false &&
			infoWindow != null) {
			infoWindow.setVisible(false);
		}
		super.setVisible(value);
	}
	/**
	 * Re-checks the program clipboard on every show: without copied polygons the polygon box is
	 * unticked and disabled, so calculate passes no clip polygon.
	 */
	public void showDialog() {
		setLocationRelativeTo(MainApp.mainFrame);
		if (MainApp.copiedPolygons != null) {
        	polygonCheckBox.setEnabled(true);
		} else {
			polygonCheckBox.setSelected(false);
        	polygonCheckBox.setEnabled(false);
		}
		setVisible(true);
	}
	private RangeFieldValidator xRangeListener;
}
