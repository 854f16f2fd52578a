/*
 * Builds a modal dialog that collects the settings for writing a grid: an output file chosen
 * through a save dialog, a cell size, and the lower-left and upper-right corners. OK stays
 * disabled until chooseGridFile receives a file name. The OK and cancel listeners write the
 * package-visible result and hide the dialog, which lets the blocking setVisible in showDialog
 * return. The caller then checks getResult and reads the path, cell size and corner points. The
 * corner setters format doubles with the shared number format, while the getters parse with
 * Float.parseFloat.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.RangeFieldValidator;
import image.JarImageLoader;

public class GridSettingsDialog2 extends JDialog {

	/**
	 * Starts as "Canceld" and is replaced by the OK listener with "OK", so closing without
	 * pressing OK leaves the cancelled value in place.
	 */
	String result = "Canceld";
	private JTextField cellSizeField = new JTextField(10);
	private JTextField gridPathField;
	private JButton okButton;
	private JButton browseButton;
	/**
	 * Empty until chooseGridFile runs; after that it holds either the newly chosen name or the
	 * text already in the path field.
	 */
	private String gridPath = "";
	private Frame ownerFrame;
	private String initialText;
	private JTextField minXField = new JTextField(10);
	private RangeFieldValidator minValidator;
	private RangeFieldValidator cellValidator;
	private JLabel minXLabel;
	private JLabel minYLabel;
	private JLabel maxXLabel;
	private JLabel maxYLabel;
	private JLabel cellSizeLabel;
	private JTextField maxXField = new JTextField(10);
	private JTextField minYField = new JTextField(10);
	private JTextField maxYField = new JTextField(10);

	public GridSettingsDialog2(Frame ownerFrame, String title) {
		super(ownerFrame, title);
		this.ownerFrame = ownerFrame;
		// Positioned once here; showDialog positions it again relative to the main frame each time
		// it is shown.
		this.setLocationRelativeTo(ownerFrame);
		this.addWindowListener(new GridDialogCloseListener(this));
		this.setModal(true);
		toFront();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.insets = MainApp.borderInsets;
		c.gridwidth = 1;

		// Ausgabedatei fuer Grid waehlen
		ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/OPEN.GIF", this));
		browseButton = new JButton(openIcon);
		browseButton.setToolTipText(MainApp.localize("Auswahl des Dateinamen des Grid"));
		browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		browseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		browseButton.addActionListener(createBrowseListener());
		browseButton.setVisible(true);
		getContentPane().add(browseButton, c);

		// The path field is read-only, so chooseGridFile is the only way its text changes.
		gridPathField = new JTextField("", 25);
		gridPathField.setEditable(false);
		gridbag.setConstraints(gridPathField, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(gridPathField, c);

		// Zellengroessenangabe
		cellSizeLabel = new JLabel(MainApp.localize("Zellengroesse"));
		cellSizeLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(cellSizeLabel, c);

		// initialText is reused as a scratch value for each field's starting text; only the last
		// assignment, "0", remains afterwards.
		initialText = "25";
		cellSizeField.setText(initialText);
		// Bounds 0.1 to 10000, with 0 as the third argument, registered for both Enter and focus
		// events.
		this.cellValidator = new RangeFieldValidator(0.1f, 10000.0f, 0.0f);
		cellSizeField.addActionListener(cellValidator);
		cellSizeField.addFocusListener(cellValidator);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(cellSizeField, c);

		// Untere linke Ecke des Grid
		c.gridwidth = 1;
		minXLabel = new JLabel(MainApp.localize("Gridbereich X-Min:"));
		minXLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(minXLabel, c);

		initialText = "0";
		minXField.setText(initialText);
		// A single validator with bounds of plus or minus 1e9 is shared by all four corner fields.
		this.minValidator = new RangeFieldValidator(-1.0E9f, 1.0E9f, 0.0f);
		minXField.addActionListener(minValidator);
		minXField.addFocusListener(minValidator);
		getContentPane().add(minXField, c);

		// Eingabezeile fuer Y-Koordinate
		minYLabel = new JLabel(MainApp.localize(" Y-Min:"));
		minYLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(minYLabel, c);

		initialText = "0";
		minYField.setText(initialText);
		minYField.addActionListener(minValidator);
		minYField.addFocusListener(minValidator);
		c.gridwidth = GridBagConstraints.REMAINDER; // last on the row
		getContentPane().add(minYField, c);

		// Obere rechte Ecke des Grid
		c.gridwidth = 1;
		maxXLabel = new JLabel(MainApp.localize("Gridbereich X-Max:"));
		maxXLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(maxXLabel, c);

		initialText = "0";
		maxXField.setText(initialText);
		maxXField.addActionListener(minValidator);
		maxXField.addFocusListener(minValidator);
		getContentPane().add(maxXField, c);

		// Eingabezeile fuer Y-Koordinate
		maxYLabel = new JLabel(MainApp.localize(" Y-Max:"));
		maxYLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(maxYLabel, c);

		initialText = "0";
		maxYField.setText(initialText);
		maxYField.addActionListener(minValidator);
		maxYField.addFocusListener(minValidator);
		c.gridwidth = GridBagConstraints.REMAINDER; // last on the row
		getContentPane().add(maxYField, c);

		// ok- Button
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(this.createOkListener());
		c.gridwidth = 1; // next-to-last in row
		getContentPane().add(okButton, c);
		// Disabled here and enabled only in chooseGridFile, so OK cannot be pressed before an
		// output file has been chosen.
		okButton.setEnabled(false);

		// Cancel- Button
		JButton cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(this.createCancelListener());
		c.gridwidth = GridBagConstraints.REMAINDER; //last in row
		gridbag.setConstraints(cancelButton, c);
		getContentPane().add(cancelButton, c);
		pack();
		this.setSize((int) (this.getWidth() * 1.25), (int) (this.getHeight() * 1.25));
		setResizable(false);

	}

	private ActionListener createCancelListener() {
		return new GridDialogCancelListener(this);
	}

	public String getResult() {
		return result;
	}

	/**
	 * Parses the current text on each call; text Float.parseFloat cannot read throws
	 * NumberFormatException.
	 */
	public float getCellSize() {
		return Float.parseFloat(cellSizeField.getText());
	}

	public String getGridPath() {
		return gridPath;
	}

	/**
	 * Builds the lower-left corner from the two min fields at the time of the call; an unparsable
	 * field throws NumberFormatException.
	 */
	public Point2D.Float getMinPoint() {
		float x = (Float.parseFloat(minXField.getText()));
		float y = (Float.parseFloat(minYField.getText()));

		return new Point2D.Float(x, y);
	}

	/**
	 * Offers five grid formats in a save dialog and stores the returned file name.
	 */
	void chooseGridFile() {
		String gridFileName = null;
		// Cleared first; when the save dialog returns null, the path shown in the field is kept.
		gridPath = null;
		Vector descriptions;
		Vector suffixes;
		descriptions = new Vector();
		suffixes = new Vector();
		// The descriptions and suffixes are parallel: entry i of one belongs with entry i of the
		// other, so index 2 pairs the SURFER text with "GRD". Both lists must change together.
		descriptions.add(new String(MainApp.localize("GeoObject Raster *.RST")));
		suffixes.add(new String("RST"));
		descriptions.add(new String(MainApp.localize("Binaeres Grid *.BGRID")));
		suffixes.add(new String("BGRID"));
		descriptions.add(new String(MainApp.localize("SURFER ASCII-Grids *.grd")));
		suffixes.add(new String("GRD"));
		descriptions.add(new String(MainApp.localize("Binaeres Grid *.BGF")));
		suffixes.add(new String("BGF"));
		descriptions.add(new String(MainApp.localize("ESRI ASCII-grids *.ASC")));
		suffixes.add(new String("ASC"));
		gridFileName = FileDialogs.saveFile(MainApp.localize("Grid speichern"), descriptions, suffixes,
				ownerFrame);

		// If the chooser returns no name, gridPath falls back to the field text; on a first cancel
		// that text is "", and OK stays disabled.
		if (gridFileName != null) {
			gridPath = gridFileName;
			gridPathField.setText(gridPath);
			okButton.setEnabled(true);
		} else
			gridPath = gridPathField.getText();
	}

	/**
	 * Builds the upper-right corner from the two max fields; it parses and throws like
	 * getMinPoint.
	 */
	public Point2D.Float getMaxPoint() {
		float x = (Float.parseFloat(maxXField.getText()));
		float y = (Float.parseFloat(maxYField.getText()));

		return new Point2D.Float(x, y);
	}

	private ActionListener createOkListener() {
		return new GridDialogOkListener(this);
	}

	private ActionListener createBrowseListener() {
		return new GridDialogBrowseListener(this);
	}

	public void setCellSize(float cellSize) {
		cellSizeField.setText(Float.toString(cellSize));
	}

	/**
	 * Uses the shared number format, while getMinPoint reads the text back with Float.parseFloat.
	 */
	public void setMinPoint(Point2D.Double minPoint) {
		minXField.setText(MainApp.numberFormat.format(minPoint.x));
		minYField.setText(MainApp.numberFormat.format(minPoint.y));
	}

	public void setMaxPoint(Point2D.Double maxPoint) {
		maxXField.setText(MainApp.numberFormat.format(maxPoint.x));
		maxYField.setText(MainApp.numberFormat.format(maxPoint.y));
	}

	public void showDialog() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		this.setVisible(true);
	}

}
