/*
 * Builds a modal Swing form that interpolates point values onto a regular 3D voxel grid and writes
 * that grid as a text file. loadPoints reads a point file into the shared points vector and can
 * prefill the range and voxel-size fields from the data. calculate copies those points, derives
 * the node counts or takes them from masterGrid, calls GridInterpolator.idwGrid3D and keeps the
 * returned vector in results. saveVoxelModel asks for a path and writes a header plus one line per
 * value from results, optionally prefixing each line with the matching line of a master voxel
 * file. The buttons reach these methods through small ActionListener classes, and the save button
 * is enabled only after a calculation returns without an exception.
 */
package app.idw;

import app.MainApp;
import app.math.Point3d;
import app.math.Segment;
import app.model.PointFileLoader;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.MathUtil;
import app.ui2.PolygonSet;
import app.ui2.RangeFieldValidator;
import app.voxel.io.VoxelGrid;
import app.voxel.io.GridFileReader;
import image.JarImageLoader;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog fuer die IDW-Berechnung im 3D-Grid (Voxel-Modell)
 */
public class VoxelDialog extends JDialog {

	private String canceledText = "Canceld";

	/**
	 * One spacing is used for both x and y: it becomes dx and dy in the file header and divides
	 * both the x and y extents when node counts are derived.
	 */
	JTextField voxelSizeXyField = new JTextField(5);
	JTextField voxelSizeZField = new JTextField(5);
	private JTextField outputPathField;
	private JTextField inputPathField;
	private JButton calculateButton;
	private JButton saveButton;
	private JButton masterFileButton;
	/**
	 * Holds the last path returned by the save chooser, or null when that chooser returns null.
	 */
	private String savedPath = "";

	Frame parentFrame;

	private String initialValue; // Initialer Wert fuer Schalterzeilen

	private JCheckBox clipToPolygonBox;

	/**
	 * Set by loadPoints and null until a load succeeds; calculate returns early on null and casts
	 * each element to Segment.
	 */
	private Vector points;

	JTextField xMinField = new JTextField(10);
	private RangeFieldValidator xMinListener;
	private RangeFieldValidator xMaxListener;
	private RangeFieldValidator yMinListener;
	private RangeFieldValidator yMaxListener;
	private RangeFieldValidator voxelSizeXyListener;
	private RangeFieldValidator voxelSizeZListener;
	private RangeFieldValidator zMinListener;
	private RangeFieldValidator zMaxListener;
	private RangeFieldValidator maxPointsListener;
	private RangeFieldValidator exaggerationListener;
	private RangeFieldValidator weightPowerListener;
	/**
	 * Vector returned by the last calculation; saveVoxelModel writes only its first element, read
	 * as a double array, and a failed calculation sets it back to null.
	 */
	private Vector results = null;
	/**
	 * When set, chooseOutputFile refuses a save path equal to this one ignoring case, so the
	 * master file is not opened for writing while it is being read.
	 */
	String masterPath;

	// Beschriftungen
	private JLabel xMinLabel;
	private JLabel yMinLabel;
	private JLabel zMinLabel;
	private JLabel xMaxLabel;
	private JLabel yMaxLabel;
	private JLabel zMaxLabel;
	private JLabel voxelSizeXyLabel;
	private JLabel voxelSizeZLabel;

	/**
	 * calculate switches this to the wait cursor while it works and back to the default cursor
	 * afterwards.
	 */
	private Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	private JCheckBox autoRangeBox;

	JTextField xMaxField = new JTextField(10);
	JTextField yMinField = new JTextField(10);
	JTextField zMinField = new JTextField(10);
	private JTextField maxPointsField = new JTextField(10);
	private JTextField exaggerationField = new JTextField(10);
	private JTextField weightPowerField = new JTextField(10);
	JTextField yMaxField = new JTextField(10);
	JTextField zMaxField = new JTextField(10);
	JTextField masterFileField = new JTextField(10);

	/**
	 * When non-null, supplies the node counts, the nodata text, the field names and types, and a
	 * reader whose lines are prefixed to each output value.
	 */
	VoxelGrid masterGrid = null;

	//Format fuer Eingabefelder
	private DecimalFormat dcf;
	/**
	 * Handed to idwGrid3D during a calculation and reset to zero by calculate afterwards.
	 */
	private JProgressBar progressBar = new JProgressBar();

	public VoxelDialog(Frame parent, String title) {
		setTitle(title);
		//Symbol des Hauptfensters
		setIconImage(JarImageLoader.loadJarImage(MainApp.classPath,"images/3DDESIGN.GIF", this)); 
		//Numerisches Format (unabhaengig von Systemeinstellungen)
		DecimalFormatSymbols dfs = new DecimalFormatSymbols();  
		// A point as decimal separator keeps the text written into the fields readable by
		// Float.parseFloat, whatever the system locale.
		dfs.setDecimalSeparator('.');
		dfs.setGroupingSeparator(',');
		// The pattern has no grouping, so no commas appear, and it always gives three decimals: 10
		// becomes 10.000 and 1234.5678 becomes 1234.568.
		dcf = new DecimalFormat("########0.000",dfs); 
		// Fenstermanager
		addWindowListener(new WindowCloseHandler(this));

		// Being modal, the dialog makes setVisible(true) in display block until the dialog is
		// hidden again.
		setModal(true);
		toFront();

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		constraints.anchor = GridBagConstraints.NORTH;
		// In GridBagLayout, REMAINDER ends the current row; each section below uses gridwidth 1
		// for ordinary cells and REMAINDER for the last cell of a row.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = MainApp.borderInsets;

		// Abschnitt Eingabedatei
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		JButton loadButton = new JButton(MainApp.localize("Punktdaten einlesen"));
		loadButton.setToolTipText(MainApp.localize("Auswahl der Punktdatendatei"));
		loadButton.setHorizontalTextPosition(SwingConstants.CENTER);
		loadButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		loadButton.addActionListener(createLoadListener());
		loadButton.setVisible(true);
		this.getContentPane().add(loadButton, constraints);

		inputPathField = new JTextField("", 25);
		inputPathField.setEditable(false);
		inputPathField.setMinimumSize(new Dimension(MainApp.fontSize * 18, MainApp.fontSize + 2));
		getContentPane().add(inputPathField, constraints);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// Checked by default; while selected, loadPoints overwrites the range and voxel-size
		// fields with values derived from the file.
		autoRangeBox = new JCheckBox(MainApp.localize("Bereich automatisch anpassen"), true);
		getContentPane().add(autoRangeBox, constraints);

		// Abschnitt Ausgabedatei
		// Symbol
		ImageIcon saveIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/SAVE.GIF", this));
		// Schaltfelder
		constraints.gridwidth = 1;
		saveButton = new JButton(MainApp.localize("Voxel speichern"));
		saveButton.setToolTipText(MainApp.localize("Auswahl der Voxelmodell-Datei"));
		saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		saveButton.addActionListener(createSaveListener());
		saveButton.setVisible(true);
		// Stays disabled until calculate finishes without an exception, so a manual save always
		// has results to write.
		saveButton.setEnabled(false);
		getContentPane().add(saveButton, constraints);
		// Datenfeld fuer den Pfad
		outputPathField = new JTextField("", 25);
		outputPathField.setEditable(false);
		layout.setConstraints(outputPathField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(outputPathField, constraints);

		// Voxelgroesse (x,y)
		voxelSizeXyLabel = new JLabel(MainApp.localize("Voxelgroesse (xy)"));
		voxelSizeXyLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(voxelSizeXyLabel, constraints);
		// initialValue is only a scratch holder for each field's starting text and is overwritten
		// for every field below.
		initialValue = "25";
		voxelSizeXyField.setText(initialValue);
		// Wertebereich: Pixelgroesse > 0
		voxelSizeXyListener = new RangeFieldValidator(0.1f, 10000, 0.0);
		// The same validator is registered as both action and focus listener, so its check runs on
		// Enter and on focus events.
		voxelSizeXyField.addActionListener(voxelSizeXyListener);
		voxelSizeXyField.addFocusListener(voxelSizeXyListener);
		constraints.gridwidth = 1;
		getContentPane().add(voxelSizeXyField, constraints);

		// Voxelgroesse (z)
		voxelSizeZLabel = new JLabel(MainApp.localize("Voxelgroesse (z)"));
		voxelSizeZLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(voxelSizeZLabel, constraints);
		initialValue = "25";
		voxelSizeZField.setText(initialValue);
		// Wertebereich: Pixelgroesse > 0
		voxelSizeZListener = new RangeFieldValidator(0.1f, 10000, 0.0);
		voxelSizeZField.addActionListener(voxelSizeZListener);
		voxelSizeZField.addFocusListener(voxelSizeZListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(voxelSizeZField, constraints);

		// 2. Zeile Minimum des Koordinatenbereichs
		constraints.gridwidth = 1;
		xMinLabel = new JLabel(MainApp.localize("X-Min"));
		xMinLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(xMinLabel, constraints);
		initialValue = "0";
		xMinField.setText(initialValue);
		// Wertebereich
		xMinListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		xMinField.addActionListener(xMinListener);
		xMinField.addFocusListener(xMinListener);
		getContentPane().add(xMinField, constraints);
		// Maximum des Koordinatenbereichs
		xMaxLabel = new JLabel(MainApp.localize("X-Max"));
		xMaxLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(xMaxLabel, constraints);
		initialValue = "1000";
		xMaxField.setText(initialValue);
		// Wertebereich
		xMaxListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		xMaxField.addActionListener(xMaxListener);
		xMaxField.addFocusListener(xMaxListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(xMaxField, constraints);

		// Minimum des Koordinatenbereichs
		yMinLabel = new JLabel(MainApp.localize(" Y-Min"));
		yMinLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(yMinLabel, constraints);
		initialValue = "0";
		yMinField.setText(initialValue);
		// Wertebereich
		yMinListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		yMinField.addActionListener(yMinListener);
		yMinField.addFocusListener(yMinListener);
		constraints.gridwidth = 1;
		getContentPane().add(yMinField, constraints);
		// Maximum des Koordinatenbereichs
		constraints.gridwidth = 1;
		yMaxLabel = new JLabel(MainApp.localize(" Y-Max"));
		yMaxLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(yMaxLabel, constraints);
		initialValue = "1000";
		yMaxField.setText(initialValue);
		// Wertebereich
		yMaxListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		yMaxField.addActionListener(yMaxListener);
		yMaxField.addFocusListener(yMaxListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(yMaxField, constraints);

		// Minimum des Koordinatenbereichs
		zMinLabel = new JLabel(MainApp.localize("Z-Min"));
		zMinLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(zMinLabel, constraints);
		initialValue = "0";
		zMinField.setText(initialValue);
		// Wertebereich
		zMinListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		zMinField.addActionListener(zMinListener);
		zMinField.addFocusListener(zMinListener);
		constraints.gridwidth = 1;
		getContentPane().add(zMinField, constraints);

		// Maximum des Koordinatenbereichs
		constraints.gridwidth = 1;
		zMaxLabel = new JLabel(MainApp.localize("Z-Max"));
		zMaxLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(zMaxLabel, constraints);
		initialValue = "1000";
		zMaxField.setText(initialValue);
		// Wertebereich
		zMaxListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		zMaxField.addActionListener(zMaxListener);
		zMaxField.addFocusListener(zMaxListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(zMaxField, constraints);

		// Its value reaches idwGrid3D through maxPointsListener.getValue, cast to int; the label
		// tells the user that 0 means all points.
		JLabel maxPointsLabel = new JLabel(MainApp.localize("Maximale Punktzahl (0=alle)"));
		maxPointsLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(maxPointsLabel, constraints);
		initialValue = "0";
		maxPointsField.setText(initialValue);
		// Wertebereich
		maxPointsListener = new RangeFieldValidator(-9999999, 9999999, 0.0);
		maxPointsField.addActionListener(maxPointsListener);
		maxPointsField.addFocusListener(maxPointsListener);
		getContentPane().add(maxPointsField, constraints);

		//Ueberhoehung der Z-Werte 
		JLabel exaggerationLabel = new JLabel(MainApp.localize("Ueberhoehung der Z-Werte"));
		exaggerationLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(exaggerationLabel, constraints);
		initialValue = "1";
		exaggerationField.setText(initialValue);
		// Wertebereich
		exaggerationListener = new RangeFieldValidator(-9999999, 9999999, 1.0);
		// Its getValue is passed to idwGrid3D as the z exaggeration argument; the starting text is
		// 1.
		exaggerationField.addActionListener(exaggerationListener);
		exaggerationField.addFocusListener(exaggerationListener);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(exaggerationField, constraints);

		//Potenz der Wichtung
		JLabel weightPowerLabel = new JLabel(MainApp.localize("Pow der Wichtung"));
		weightPowerLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(weightPowerLabel, constraints);
		initialValue = "1";
		weightPowerField.setText(initialValue);
		// Wertebereich
		weightPowerListener = new RangeFieldValidator(0.1f, 9999999, 1.0);
		// Its getValue is passed to idwGrid3D as the weight power; the lower bound given to the
		// validator is 0.1.
		weightPowerField.addActionListener(weightPowerListener);
		weightPowerField.addFocusListener(weightPowerListener);
		getContentPane().add(weightPowerField, constraints);

		// Auf ggf. eingelesenes Polygon begrenzen
		clipToPolygonBox = new JCheckBox(MainApp.localize("Auf Polygon begrenzen"), false);
		// Starts unchecked; display enables it only when MainApp.copiedPolygons exists, and
		// calculate checks that list again before building the clip PolygonSet.
		clipToPolygonBox.setRolloverEnabled(false);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(clipToPolygonBox, constraints);


		//Master-File-Auswahl
		masterFileButton = new JButton(MainApp.localize("Master-Voxel-Datei"));
		masterFileButton.setToolTipText(MainApp.localize("Auswahl der Master-Voxel-Datei"));
		masterFileButton.setHorizontalTextPosition(SwingConstants.CENTER);
		masterFileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		masterFileButton.addActionListener(createMasterListener());
		masterFileButton.setVisible(true);
		masterFileButton.setEnabled(true);
		constraints.gridwidth = 1;
		getContentPane().add(masterFileButton, constraints);
		// Datenfeld fuer den Pfad
		masterFileField = new JTextField("", 25);
		// This replaces the field created at declaration and stays editable; its preferred size
		// also sets the width of the progress bar below.
		masterFileField.setEditable(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(masterFileField, constraints);

		// Schalter zum Starten der Berechnung
		calculateButton = new JButton(MainApp.localize("Berechnen"));
		calculateButton.addActionListener(createCalculateListener());
		constraints.gridwidth = 1;
		getContentPane().add(calculateButton, constraints);
		calculateButton.setEnabled(true);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		progressBar.setPreferredSize(masterFileField.getPreferredSize());
		getContentPane().add(progressBar, constraints);

		// pack sizes the dialog to its components; the extra 20 pixels in each direction add
		// margin before resizing is turned off.
		pack();
		setSize(getWidth() + 20, getHeight() + 20);
		setResizable(false);
	}

	/**
	 * @return float Groesse des Voxels in XY-Ebene
	 */
	public float getVoxelSizeXy() {
		// The field text is parsed on every call, so a non-numeric entry throws
		// NumberFormatException to the caller.
		return Float.parseFloat(voxelSizeXyField.getText());
	}

	/**
	 * @return float Groesse des Voxels in Z-Richtung
	 */
	public float getVoxelSizeZ() {
		return Float.parseFloat(voxelSizeZField.getText());
	}
	
	/**
	 * @return Minimum-Koordinate
	 */
	public Point3d getMinCorner() {
		// The coordinates are parsed as float, so large values lose digits: for example
		// 1234567.891 comes back as 1234567.875.
		float x = Float.parseFloat(xMinField.getText());
		float y = Float.parseFloat(yMinField.getText());
		float z = Float.parseFloat(zMinField.getText());
		return new Point3d(x, y, z);
	}

	/**
	 * Punkte einlesen
	 */
	void loadPoints() {
		//Dateiauswahl *.XYZW, *.PTDW, *.DATW
		Vector types = new Vector();
		// types and extensions are parallel lists, so entry i of types is the label shown for
		// extension i.
		Vector extensions = new Vector();
		types.add(new String(MainApp.localize("3D-Punktdaten einlesen *.XYZW")));
		extensions.add(new String("XYZW"));
		types.add(new String(MainApp.localize("3D-Punktdaten einlesen *.PTDW")));
		extensions.add(new String("PTDW"));
		types.add(new String(MainApp.localize("3D-Punktdaten einlesen *.DATW")));
		extensions.add(new String("DATW"));
		String pathName = FileDialogs.openFile(MainApp.localize("Punktdaten einlesen"), types, extensions);
		// A null path means the chooser returned no file, and nothing is changed.
		if (pathName != null) {
			try {
				// Pfadnamen anzeigen
				inputPathField.setText(pathName);
				inputPathField.setToolTipText(pathName);
				Segment pt = null;
				// The loader yields either Segment objects, which carry a value, or Point3d
				// objects; the type of the first element decides which branch below runs.
				Vector data = new PointFileLoader(pathName).getPoints();
				// The bounds start at plus or minus 1.0E33 so that the first point replaces each
				// of them; a single point leaves each minimum equal to its maximum.
				double xMin = 1.0E33;
				double xMax = -1.0E33;
				double yMin = 1.0E33;
				double yMax = -1.0E33;
				double zMin = 1.0E33;
				double zMax = -1.0E33;
				double wMin = 1.0E33;
				double wMax = -1.0E33;
				// Daten wie gefordert bereinigen
				if (data.size() >= 1) {
					if (data.get(0) instanceof Segment) {
						//Homogene Koordinaten
						points = GeometryUtil.mergePoints(data, 1.0E-6);
						//Eigenschaftsbereich loggen
						for (int i = 0; i < points.size(); i++) {
							// These ranges come from the merged list that mergePoints built with
							// tolerance 1.0E-6, not from the raw file data.
							pt = (Segment) points.get(i);
							if (pt.x > xMax)
								xMax = pt.x;
							if (pt.x < xMin)
								xMin = pt.x;
							if (pt.y > yMax)
								yMax = pt.y;
							if (pt.y < yMin)
								yMin = pt.y;
							if (pt.z > zMax)
								zMax = pt.z;
							if (pt.z < zMin)
								zMin = pt.z;
							// The value range is tracked only in this branch, because Point3d
							// input carries no value.
							if (pt.value > wMax)
								wMax = pt.value;
							if (pt.value < wMin)
								wMin = pt.value;
						}
						System.out.println("Range :" + xMin + " - " + xMax + " " + yMin + " - " + yMax + " " + zMin + " - " + zMax + " " + wMin
								+ " - " + wMax);
					}
					else {
						//Euklidische Koordinaten mit gewicht
						points = GeometryUtil.toHomogeneousPoints(data, 1.0);

						//Eigenschaftsbereich loggen
						for (int i = 0; i < data.size(); i++) {
							// Here the ranges come from the original Point3d list in data, not
							// from the converted points.
							Point3d op = (Point3d) data.get(i);
							if (op.x > xMax)
								xMax = op.x;
							if (op.x < xMin)
								xMin = op.x;
							if (op.y > yMax)
								yMax = op.y;
							if (op.y < yMin)
								yMin = op.y;
							if (op.z > zMax)
								zMax = op.z;
							if (op.z < zMin)
								zMin = op.z;
						}
						System.out.println("Range :" + xMin + " - " + xMax + " " + yMin + " - " + yMax + " " + zMin + " - " + zMax);
					}

					//Defaults neu vorschlagen
					if (autoRangeBox.isSelected()) {
						// The suggested sizes give 100 xy steps over the x extent and 10 z steps
						// over the z extent: x from 0 to 500 and z from 0 to 40 give 5.000 and
						// 4.000. The y extent is not used.
						xMinField.setText(dcf.format(xMin));
						yMinField.setText(dcf.format(yMin));
						xMaxField.setText(dcf.format(xMax));
						yMaxField.setText(dcf.format(yMax));
						zMaxField.setText(dcf.format(zMax));
						zMinField.setText(dcf.format(zMin));
						voxelSizeXyField.setText(dcf.format((xMax - xMin) / 100));
						voxelSizeZField.setText(dcf.format((zMax - zMin) / 10));
					}
				} 
				else {
					// An empty file only raises this warning; points and the fields keep what they
					// held before.
					MainApp.showWarning("Keine Daten eingelesen -> Datei ueberpruefen", "Punktdaten einlesen");
				}
			} 

			catch (Exception ex) {
				// By now the path field already shows the new file, so the points of any
				// earlier load are dropped.
				points = null;
				System.out.println("Error reading point-data :" + pathName);
				ex.printStackTrace();
				MainApp.showWarning("Fehler beim Einlesen -> Datei ueberpruefen", "Punktdaten einlesen");
			}
		}

	}

	/**
	 * Voxel-Model-Dateiauswahl
	 * @return Speicherpfad oder NULL
	 */
	private String chooseOutputFile() {
		//Namensfilterung fuer die Dateiauswahl
		Vector types = new Vector();
		// Both extensions receive the same text layout, because saveVoxelModel writes the same
		// content whatever extension is chosen.
		Vector extensions = new Vector();
		FileDialogs.resetSelection();
		types.add(new String("Voxel-Model *.csv"));
		extensions.add(new String("csv"));
		types.add(new String("Voxel-Model *.rvmd"));
		extensions.add(new String("rvmd"));
		savedPath = FileDialogs.saveFile(MainApp.localize("Voxel-Modell speichern"), types, extensions, parentFrame);

		//Speichern erfolgreich?
		if (savedPath != null) {
			// Nicht die Master-Voxeldatei ueberschreiben
			if (masterPath != null && savedPath.compareToIgnoreCase(masterPath) == 0) {
				// Reached when the chosen path equals masterPath ignoring case, for example A.CSV
				// against a.csv; null is returned and the output field is not updated.
				JOptionPane.showMessageDialog(MainApp.mainFrame, MainApp.localize("Ueberschreiben nicht moeglich"),
						MainApp.localize("Dateiname entspricht Master-Voxeldatei"), JOptionPane.WARNING_MESSAGE);
				return null;
			} 
			else {
					//Pfad anzeigen
					outputPathField.setText(savedPath);
					return savedPath;
			}
		}
		// Reached when the save chooser returns null.
		return null;
	}

	
	/**
	 * @return Maximum-Koordinate
	 */
	public Point3d getMaxCorner() {
		float x = Float.parseFloat(xMaxField.getText());
		float y = Float.parseFloat(yMaxField.getText());
		float z = Float.parseFloat(zMaxField.getText());
		return new Point3d(x, y, z);
	}
	
	/**
	 * Startet die Berechnung im 3D-Grid
	 */
	public void calculate() {
		// Without loaded points there is nothing to interpolate, so only a console message is
		// printed.
		if (points == null) {
			System.out.println("No points available");
			return;
		}
		// Clearing this first means the field afterwards shows only a path saved during this run.
		outputPathField.setText("");

		// The busy state and a refresh of the main views are set before the long calculation,
		// which runs on the thread that called this method.
		waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.setBusy(true);
		}
		this.setCursor(waitCursor);
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.refreshAllViews();
		}
		progressBar.setStringPainted(true);

		// Each point is rebuilt as a new Segment from x, y, z and value, so idwGrid3D receives an
		// array of objects separate from those held in points.
		Segment[] calcPoints = new Segment[points.size()];
		for (int i = 0; i < calcPoints.length; i++) {
			calcPoints[i] = new Segment(((Segment) points.get(i)).x, ((Segment) points.get(i)).y, ((Segment) points.get(i)).z,	((Segment) points.get(i)).value);
		}
		
		Point3d minCorner = getMinCorner();
		Point3d maxCorner = getMaxCorner();
		double vSizeXy = this.getVoxelSizeXy();
		double vSizeZ = this.getVoxelSizeZ();
		
		//Berechnung der Gridparameter aus dem Voxel-Master
		int sx;
		int sy;
		int sz;
		// A master grid fixes the node counts, so that each computed value lines up with one line
		// of the master file when saving.
		if (masterGrid != null) {
			sx = masterGrid.loadedX;
			sy = masterGrid.loadedY;
			sz = masterGrid.loadedZ;
		}
		else {
			// The node count per axis is the extent divided by the voxel size, plus one to count
			// both end nodes: 0 to 1000 with size 25 gives 40 + 1 = 41.
			sx = (int) MathUtil.round(((double) (maxCorner.x - minCorner.x)) / vSizeXy, 0) + 1;
			sy = (int) MathUtil.round(((double) (maxCorner.y - minCorner.y)) / vSizeXy, 0) + 1;
			sz = (int) MathUtil.round(((double) (maxCorner.z - minCorner.z)) / vSizeZ, 0) + 1;
		}
		System.out.println("Voxelmodel dimension= " + maxCorner.x + " " + maxCorner.y + " " + maxCorner.z + " " + minCorner.x + " "
				+ minCorner.y + " " + minCorner.z + " " + sx + " " + sy + " " + sz);
		
		//Berechnung durchfuehren
		try {
			long time0 = System.currentTimeMillis();
			//Zu verwendende Polygon (wenn gewuenscht)
			PolygonSet clipPolygon = null;
			// Clipping needs both the checked box and an existing polygon list; otherwise null is
			// passed to idwGrid3D.
			if (clipToPolygonBox.isSelected() && MainApp.copiedPolygons != null) {
				clipPolygon = new PolygonSet(MainApp.copiedPolygons);
			}
			// The interpolation runs inside this try, so any exception it throws resets results
			// and disables the save button.
			results = GridInterpolator.idwGrid3D(calcPoints, minCorner.x, minCorner.y, minCorner.z, vSizeXy, vSizeXy,
					vSizeZ, sx, sy, sz, (int) maxPointsListener.getValue(), exaggerationListener.getValue(), weightPowerListener.getValue(), progressBar, clipPolygon);
			System.out.println("3D IDW calculation finished in " + (System.currentTimeMillis() - time0) + "  ms");
			// The save dialog opens straight away, and the button is enabled afterwards whether or
			// not that save went through, so a cancelled save can be repeated later with the same
			// results.
			saveVoxelModel();
			this.saveButton.setEnabled(true);
		} 
		catch (Exception ex) {			
			ex.printStackTrace();
			results = null;
			this.saveButton.setEnabled(false);
			MainApp.showWarning("Berechnung fehlgeschlagen", "Berechnen");
		}

		// These steps run after both success and failure, restoring the cursor and clearing the
		// busy state.
		waitCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		this.setCursor(waitCursor);
		if (MainApp.mainWindow != null) {
			MainApp.mainWindow.setBusy(false);
		}
		progressBar.setValue(0);
		// update paints the bar at once with its current graphics, so the reset shows before
		// control returns.
		progressBar.update(progressBar.getGraphics());
	}

	private ActionListener createCalculateListener() {
		return new CalculateAction(this);
	}

	/**
	 * Berechnung im Grid speichern
	 */
	final void saveVoxelModel() {
		// A null from chooseOutputFile (a cancelled chooser or the master path) skips writing
		// entirely.
		String fileName = chooseOutputFile();
		if (fileName != null) {
			GridFileReader masterIterator = null;
			PrintWriter out = null;
			try {
				if(this.masterGrid!=null) {
					 // The reader over the master grid supplies one master line for each output
					 // value in the loop below.
					 masterIterator = new GridFileReader(masterGrid);
				}
				// Header sizes are computed from the fields unless a master grid supplied the
				// sizes in calculate().
				int sx = (int) MathUtil
						.round(((double) (getMaxCorner().x - getMinCorner().x)) / getVoxelSizeXy(), 0) + 1;
				int sy = (int) MathUtil
						.round(((double) (getMaxCorner().y - getMinCorner().y)) / getVoxelSizeXy(), 0) + 1;
				int sz = (int) MathUtil
						.round(((double) (getMaxCorner().z - getMinCorner().z)) / getVoxelSizeZ(), 0) + 1;
				if (masterGrid != null) {
					sx = masterGrid.loadedX;
					sy = masterGrid.loadedY;
					sz = masterGrid.loadedZ;
				}
				System.out.println("Voxelmodel dimension= " + getMaxCorner().x + " " + getMaxCorner().y + " "
						+ getMaxCorner().z + " " + getMinCorner().x + " " + getMinCorner().y + " "
						+ getMinCorner().z + " " + sx + " " + sy + " " + sz);
				// FileWriter truncates any existing file, so every check above can fail without
				// touching the target. The header then gives the node counts, the lower-left
				// centre taken from the min corner, the spacings, the nodata text, a line of field
				// names and a line of types.
				out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				//Headerzeilen mit Parametern des Rasters
				out.println("gridtype regular");
				out.println("sorting +Z +Y +X");
				out.println("nx " + sx);
				out.println("ny " + sy);
				out.println("nz " + sz);
				out.println("xllcenter " + getMinCorner().x);
				out.println("yllcenter " + getMinCorner().y);
				out.println("zllcenter " + getMinCorner().z);
				out.println("dx " + getVoxelSizeXy());
				out.println("dy " + getVoxelSizeXy());
				out.println("dz " + getVoxelSizeZ());
				// Without a master the nodata text is 9999.9; with a master its own nodata text is
				// used, so both columns use the same text.
				String nodataValue = "9999.9";
				if(masterGrid!=null) {
					nodataValue = masterGrid.noDataText;
				}
				out.println("nodata_value " + nodataValue);
				
				//Field-Namen zusammensetzen
				String staticName = "Value";
				// With a master, its field names come first, and the new column is renamed if a
				// name matches Value ignoring case: fields Depth and value give the line
				// Depth,value,Value(1).
				String headerName = staticName;
				int index = 1;
				if(masterGrid!=null) {
					for(int i=0;i<masterGrid.fieldNames.size();i++) {
						String nextField = (String)masterGrid.fieldNames.get(i);
						out.print(nextField+",");
						if(headerName.compareToIgnoreCase(nextField)==0) {
							headerName =staticName+"("+Integer.toString(index)+")";
							index++;
						}
					}
				}
				out.println(headerName);
				//Datentypen zusammensetzen
				if(masterGrid!=null) {
					for(int i=0;i<masterGrid.fieldTypes.size();i++) {
						Object nextField = masterGrid.fieldTypes.get(i);
						out.print(nextField+",");
					}
				}
				// The type line mirrors the name line, with the master's types first and float for
				// the computed column last.
				out.println("float ");

				
				// Only the first element of results is written, one line per array entry; without
				// a master each line holds just the number.
				double[] oneLevelResult = (double[]) results.get(0);
				for (int i = 0; i < oneLevelResult.length; i++) {
					if(masterIterator!=null) {
						out.print(masterIterator.readNextLine()+",");
					}
					// Entries at or above 1.0E32 are written as the nodata text instead of the
					// number.
					if (oneLevelResult[i] < 1.0E32) {
						out.println(oneLevelResult[i]);
					} else {
						out.println(nodataValue);
					}
				}
				//Datei abschliessen
				out.flush();
				// PrintWriter does not throw on write errors, so flushing and then checking
				// checkError turns a failed write into an IOException for the catch below.
				if (out.checkError()) {
					throw new IOException("Error writing voxel model: " + fileName);
				}
			} 

			catch (Exception ex) {
				ex.printStackTrace();
				// Clearing the displayed path shows that the save did not complete.
				outputPathField.setText("");
				MainApp.showWarning("Fehler beim Speichern -> Pfad ueberpruefen", "Voxel-Modell speichern");
			}
			finally {
				// This finally block closes the writer and the master reader after success and
				// after failure alike; an error while closing the reader is only printed.
				if (out != null) {
					out.close();
				}
				if(masterIterator!=null) {
					try {
						masterIterator.close();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Each button gets its own listener object, and that object holds this dialog.
	 */
	private ActionListener createLoadListener() {
		return new LoadPointsAction(this);
	}

	private ActionListener createSaveListener() {
		return new SaveVoxelAction(this);
	}
	
	private ActionListener createMasterListener() {
		return new VoxelModelLoader(this);
	}
	
	/**
	 * Sichtbar machen
	 */
	public void display() {
		// Each display clears the output path and checks MainApp.copiedPolygons afresh, so the
		// clip box is enabled only while polygons exist.
		setLocationRelativeTo(MainApp.mainFrame);
		//Ausgabedatei ist leer
		outputPathField.setText("");
		//Polygon hinzunaehmen
		if (MainApp.copiedPolygons != null) {
			clipToPolygonBox.setEnabled(true);
		} else {
			clipToPolygonBox.setSelected(false);
			clipToPolygonBox.setEnabled(false);
		}
		setVisible(true);
	}

}
