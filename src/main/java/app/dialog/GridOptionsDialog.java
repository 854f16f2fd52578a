/*
 * Modal Swing form that edits how a height grid layer is drawn: display mode, four colours, class
 * interval, shading, isoline spacing, and 2D/3D fill, isoline and transparency options.
 * setSettings copies a GridLayout2 into the form, enables OK and then shows the dialog. The dialog
 * blocks until OK or a window close hides it, so setTarget must be called before it.
 * collectSettings goes the other way, building a fresh GridLayout2 from the form and, when a
 * target layer is set, handing it over and reloading the layer. The listener classes of this
 * package read and write the package-private fields directly.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.GridLayout2;
import app.MainApp;
import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
import contour.ElevationGrid;
import contour.SurfaceImage;
import image.JarImageLoader;
import profile.HeightGridLayer;
import profile.Layer;

public class GridOptionsDialog extends JDialog {
	/**
	 * Stays at its initial text unless OkListener sets it to "OK"; closing the window leaves it
	 * unchanged.
	 */
	String result = "Canceld";

	JButton surfaceColorButton, gradientStartButton, gradientEndButton, profileColorButton;

	/**
	 * Colours that preset each colour chooser and paint the button icons; a chosen colour is
	 * written here and into the matching *Color field.
	 */
	Color surfaceColorValue = new Color(0, 0, 255), gradientStartValue = new Color(255, 255, 0), gradientEndValue = new Color(255, 0, 0), profileColorValue = new Color(0, 0, 255);

	private JLabel gradientLabel;

	private RangeFieldValidator transparency2DListener;

	private RangeFieldValidator shadingListener;

	private RangeFieldValidator intervalListener;

	private RangeFieldValidator transparency3DListener;

	private RangeFieldValidator isolineSpacingListener;

	JCheckBox gradientCheckBox, heightCheckBox;

	/**
	 * Layer that receives the settings; set by setTarget or by FileBrowseListener after loading a
	 * file. While it is null, collectSettings updates no layer and setSettings hides Apply.
	 */
	HeightGridLayer target;

	/**
	 * Read-only display of the chosen raster path, written by FileBrowseListener.
	 */
	JTextField filePathField;

	private String name;

	/**
	 * Package-private so FileBrowseListener can write the rounded class interval after loading a
	 * raster.
	 */
	JTextField intervalField;

	private JTextField shadingField;

	private JTextField transparency2DField;

	private JTextField transparency3DField;

	private JTextField isolineSpacingField;

	private SurfaceImage surfaceImage;

	/**
	 * Read-only; its text is what getSurfaceName returns and what FileBrowseListener passes to
	 * loadGridObject.
	 */
	JTextField nameField;

	/**
	 * The four *Color fields are what collectSettings copies into color1 to color4 and what
	 * SurfaceImage receives; the colour listeners restore the previous value when the chooser is
	 * cancelled.
	 */
	Color surfaceColor;

	Color gradientStartColor;

	Color gradientEndColor;

	Color profileColor;

	private JButton okButton;

	private JButton applyButton;

	private JCheckBox isolines2DCheckBox;

	private JCheckBox isolines3DCheckBox;

	private JCheckBox fill2DCheckBox;

	private JCheckBox fill3DCheckBox;

	JCheckBox directionCheckBox;

	private JButton browseButton;

	/**
	 * Replaced, not modified, by collectSettings and setSettings, so a reference obtained earlier
	 * through getSettings keeps pointing at the previous object.
	 */
	GridLayout2 settings = new GridLayout2();

	/**
	 * Grid passed to the SurfaceImage built in collectSettings; a non-null value at construction
	 * also hides the browse button and path field.
	 */
	ElevationGrid gridSource = null;

	/**
	 * Scratch holder for each field's initial text during construction.
	 */
	private String valueText;

	/**
	 * Parent frame, also used as the parent of the file chooser opened by FileBrowseListener.
	 */
	Frame owner;

	private String title="";

	/**
	 * Builds every control on a GridBagLayout; the order of the add calls, not the order of
	 * creation, fixes the rows.
	 */
	public GridOptionsDialog(Frame _owner, ElevationGrid _gridSource,String _title) {
		super(_owner, _title);
		title =_title;
		setLocationRelativeTo(MainApp.mainFrame);
		owner = _owner;

		if (_gridSource != null) {
			gridSource = _gridSource;
		}

		ActionListener modeListener = createModeListener();
		this.addWindowListener(new DialogCloseListener2(this));
		// DEFAULT_MODALITY_TYPE is application modal, so setVisible(true) in setSettings does not
		// return until the dialog is hidden.
		this.setModalityType(Dialog.DEFAULT_MODALITY_TYPE);

		toFront();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.getContentPane().setLayout(gbl);
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = MainApp.borderInsets;

		gbc.gridwidth = 1;
//Definition des Oeffen Button
		ImageIcon setDirIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
		browseButton = new JButton(setDirIcon);
		browseButton.setToolTipText(MainApp.localize("Auswahl des Rasternamens"));
		browseButton.setHorizontalTextPosition(SwingConstants.CENTER);
		browseButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		browseButton.addActionListener(createBrowseListener());
		browseButton.setBorderPainted(false);

		// When a grid was supplied, the button and path field are created but not added, so the
		// first row is the name row.
		if (gridSource == null)
			this.getContentPane().add(browseButton, gbc);
//Pfadanzeige des Grids hinter Button
		filePathField = new JTextField("", 20);
		filePathField.setEditable(false);
		gbl.setConstraints(filePathField, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		if (gridSource == null)
			this.getContentPane().add(filePathField, gbc);
		// From here on, components sit left-aligned and vertically centred in their cells instead
		// of at the top.
		gbc.anchor = GridBagConstraints.WEST;
//Auswahl der Darstellungsart
		gbc.gridwidth = 1;
		// Height is the default mode; ModeSelectListener, shared by all three boxes, keeps exactly
		// one selected after each click.
		this.heightCheckBox = new JCheckBox(MainApp.localize("Hoehe"), true);
		heightCheckBox.addActionListener(modeListener);
		this.gradientCheckBox = new JCheckBox(MainApp.localize("Gradient"), false);
		gradientCheckBox.addActionListener(modeListener);
		this.directionCheckBox = new JCheckBox(MainApp.localize("Richtung"), false);
		directionCheckBox.addActionListener(modeListener);
		// Filled here but added two rows lower, after the name row.
		JPanel darstellungsPanel = new JPanel();
		darstellungsPanel.add(heightCheckBox);
		darstellungsPanel.add(gradientCheckBox);
		darstellungsPanel.add(directionCheckBox);
//Name der Oberflaeche/Ausgabe
		JLabel nameLabel = new JLabel(MainApp.localize("Name der Oberflaeche"));
		nameLabel.setForeground(new Color(0, 0, 0));
		gbc.gridwidth = 1;
		this.getContentPane().add(nameLabel, gbc);

		// Starts with the window title and is read-only; setSurfaceName and FileBrowseListener
		// replace its text.
		nameField = new JTextField(title, 10);

		nameField.setEditable(false);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(nameField, gbc);

		JLabel darstellungsLabel = new JLabel(MainApp.localize("Darstellungsart"));
		darstellungsLabel.setForeground(new Color(0, 0, 0));

		gbc.gridwidth = 1;
		this.getContentPane().add(darstellungsLabel, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(darstellungsPanel, gbc);

		gradientLabel = new JLabel(MainApp.localize("Farbverlauf"));
		gradientLabel.setForeground(new Color(0, 0, 0));

		gbc.gridwidth = 1;
		this.getContentPane().add(gradientLabel, gbc);

		// The surface, gradient start and gradient end buttons share one row behind the gradient
		// label, and each gets its own chooser listener.
		surfaceColorButton = new JButton();

		surfaceColorButton.setEnabled(true);
		surfaceColorButton.setVisible(true);
		surfaceColor = surfaceColorValue;
		surfaceColorButton.setIcon(ColorIcon.colorIcon(surfaceColorValue));
		surfaceColorButton.addActionListener(createSurfaceColorListener());

		gradientStartButton = new JButton();

		gradientStartButton.setEnabled(true);
		gradientStartButton.setVisible(true);
		gradientStartColor = gradientStartValue;
		gradientStartButton.setIcon(ColorIcon.colorIcon(gradientStartValue));
		gradientStartButton.addActionListener(createGradientStartListener());

		gradientEndButton = new JButton();

		gradientEndButton.setEnabled(true);
		gradientEndButton.setVisible(true);
		gradientEndColor = gradientEndValue;
		gradientEndButton.setIcon(ColorIcon.colorIcon(gradientEndValue));
		gradientEndButton.addActionListener(createGradientEndListener());

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		JPanel colorPanel = new JPanel();
		colorPanel.add(surfaceColorButton);
		colorPanel.add(gradientStartButton);
		colorPanel.add(gradientEndButton);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(colorPanel, gbc);

		JLabel profileLabel = new JLabel(MainApp.localize("Farbe in Profilschnitten"));
		profileLabel.setForeground(new Color(0, 0, 0));

		gbc.gridwidth = 1;
		this.getContentPane().add(profileLabel, gbc);

		profileColorButton = new JButton();

		profileColorButton.setEnabled(true);
		profileColorButton.setVisible(true);
		profileColor = profileColorValue;
		profileColorButton.setIcon(ColorIcon.colorIcon(profileColorValue));

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		profileColorButton.addActionListener(createProfileColorListener());
		this.getContentPane().add(profileColorButton, gbc);

		JLabel intervalLabel = new JLabel(MainApp.localize("Intervallbreite ( >0 )"));
		intervalLabel.setForeground(new Color(0, 0, 0));
		gbc.gridwidth = 1;
		this.getContentPane().add(intervalLabel, gbc);
		valueText = "1";
		this.intervalField = new JTextField(6);
		intervalField.setText(valueText);
		// The same validator instance is registered both as action and as focus listener on the
		// field, so it sees Enter as well as focus changes; the fields below repeat this pattern.
		intervalListener = new RangeFieldValidator(1.0E-6F, 1000000, 1);
		intervalField.addActionListener(intervalListener);
		intervalField.addFocusListener(intervalListener);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(intervalField, gbc);

		// The range shown in the label text is typed here, separately from the bounds passed to
		// the validator below.
		JLabel shadingLabel = new JLabel(MainApp.localize("Schattierungsfaktor") + " (0..10000)");
		shadingLabel.setForeground(new Color(0, 0, 0));
		gbc.gridwidth = 1;
		this.getContentPane().add(shadingLabel, gbc);
		valueText = "0";
		this.shadingField = new JTextField(6);
		shadingField.setText(valueText);
		shadingListener = new RangeFieldValidator(0, 10000, 0);
		shadingField.addActionListener(shadingListener);
		shadingField.addFocusListener(shadingListener);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(shadingField, gbc);

		JLabel contourLabel = new JLabel(MainApp.localize("Isolinienabstand"));
		contourLabel.setForeground(new Color(0, 0, 0));
		gbc.gridwidth = 1;
		this.getContentPane().add(contourLabel, gbc);
		valueText = "0";
		this.isolineSpacingField = new JTextField(6);
		isolineSpacingField.setText(valueText);
		isolineSpacingListener = new RangeFieldValidator(0, 1000000, 0);
		isolineSpacingField.addActionListener(isolineSpacingListener);
		isolineSpacingField.addFocusListener(isolineSpacingListener);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(isolineSpacingField, gbc);

		// Each 2D and 3D row pairs an isoline check box in one cell with a fill check box that
		// ends the row.
		gbc.gridwidth = 1;
		this.isolines2DCheckBox = new JCheckBox(MainApp.localize("Isolinien 2D"), false);
		this.getContentPane().add(isolines2DCheckBox, gbc);

		this.fill2DCheckBox = new JCheckBox(MainApp.localize("Flaeche darstellen 2D"), false);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(fill2DCheckBox, gbc);

		JLabel transparency2DLabel = new JLabel(MainApp.localize("Transparenz 2D (0..1)"));
		transparency2DLabel.setForeground(new Color(0, 0, 0));
		gbc.gridwidth = 1;
		this.getContentPane().add(transparency2DLabel, gbc);
		valueText = "0";
		this.transparency2DField = new JTextField(6);
		transparency2DField.setText(valueText);
		transparency2DListener = new RangeFieldValidator(0, 1, 0);
		transparency2DField.addActionListener(transparency2DListener);
		transparency2DField.addFocusListener(transparency2DListener);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(transparency2DField, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		// Full-width separator between the 2D and the 3D options.
		this.getContentPane().add(new JSeparator(), gbc);

		this.isolines3DCheckBox = new JCheckBox(MainApp.localize("Isolinien 3D"), false);
		gbc.gridwidth = 1;
		this.getContentPane().add(isolines3DCheckBox, gbc);

		this.fill3DCheckBox = new JCheckBox(MainApp.localize("Flaeche darstellen 3D"), false);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(fill3DCheckBox, gbc);

		JLabel transparency3DLabel = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
		transparency3DLabel.setForeground(new Color(0, 0, 0));
		gbc.gridwidth = 1;
		this.getContentPane().add(transparency3DLabel, gbc);
		valueText = "0";
		this.transparency3DField = new JTextField(6);
		transparency3DField.setText(valueText);
		transparency3DListener = new RangeFieldValidator(0, 1, 0);
		transparency3DField.addActionListener(transparency3DListener);
		transparency3DField.addFocusListener(transparency3DListener);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		this.getContentPane().add(transparency3DField, gbc);

		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		gbc.gridwidth = 1;
		this.getContentPane().add(okButton, gbc);
		// OK stays disabled until setSettings has filled the form, so a form that was never
		// initialized cannot be confirmed.
		okButton.setEnabled(false);

		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.addActionListener(createApplyListener());
		gbc.gridwidth = 1;
		this.getContentPane().add(applyButton, gbc);
		// Apply starts visible; setSettings hides it when no target is set, and nothing in this
		// class shows it again.
		applyButton.setEnabled(true);
		applyButton.setVisible(true);

		this.name = "";
		pack();
		// Pads the packed size by a quarter, truncating: a packed 410 by 330 window becomes 512 by
		// 412.
		setSize((int) (getWidth() * 1.25), (int) (getHeight() * 1.25));
		this.setResizable(false);
	}

	/**
	 * Keeps title, the name field and the window title in step; FileBrowseListener writes
	 * nameField alone, leaving title and the window title as they were.
	 */
	public void setSurfaceName(String s) {
		title = s;
		this.nameField.setText(title);
		this.setTitle(title);
	}

	/**
	 * Einlesen aller Eingabedaten des Formulars zum Speichern der Layerparameter
	 * 
	 */
	boolean collectSettings() {
		// Mode codes: 1 height, 2 gradient, 3 direction.
		int type = 1;

		// Gradient is tested first, so if both gradient and direction were selected the result is
		// 2; with neither, it is 1.
		if (gradientCheckBox.isSelected())
			type = 2;
		else if (directionCheckBox.isSelected())
			type = 3;

		// A fresh object on every call: values not parsed below keep the GridLayout2 defaults, not
		// the previous settings.
		settings = new GridLayout2();
		boolean valid = true;
		settings.type = type;

		if (!valid) {
		} else {
			// Fields are parsed in this order. On a bad number, the fields before it keep their
			// parsed values and the rest keep the GridLayout2 defaults. Colours and flags are
			// still set, but the target is not updated.
			try {
				settings.classInterval = Float.parseFloat(intervalField.getText());
				settings.shadingLevel = Float.parseFloat(this.shadingField.getText());
				settings.transparency2D = Float.parseFloat(this.transparency2DField.getText());
				settings.transparency3D = Float.parseFloat(this.transparency3DField.getText());
				settings.contourInterval = Float.parseFloat(this.isolineSpacingField.getText());
			} catch (NumberFormatException ex) {
				// The message is shown once, for the first bad field only.
				JOptionPane.showMessageDialog(this, "Ungueltige Eingabe einer Zahl", "Fehler", JOptionPane.ERROR_MESSAGE);
				valid = false;
			}

			settings.color1 = surfaceColor;
			settings.color2 = gradientStartColor;
			settings.color3 = gradientEndColor;
			settings.color4 = profileColor;
			settings.contours2D = this.isolines2DCheckBox.isSelected();
			settings.contours3D = this.isolines3DCheckBox.isSelected();
			settings.surfaceOn2D = this.fill2DCheckBox.isSelected();
			settings.surfaceOn3D = this.fill3DCheckBox.isSelected();
		}

		// The SurfaceImage returned by getSurfaceImage is built from the same values. The layer
		// itself gets the settings object and reloads.
		if (valid && target != null) {
			surfaceImage = new SurfaceImage(surfaceColor, gradientStartColor, gradientEndColor, settings.classInterval, settings.transparency2D, settings.shadingLevel, type, gridSource, false);
			target.setDisplaySettings((Object) settings);
			target.reloadGrid();
		}

		// False only after a parse error. OkListener and ApplyListener do not check it and call
		// target.reloadGrid() either way.
		return valid;
	}

	private ActionListener createModeListener() {
		return (ActionListener) new ModeSelectListener(this);
	}

	private ActionListener createApplyListener() {
		return new ApplyListener(this);
	}

	public String getResult() {
		return result;
	}

	public HeightGridLayer getTarget() {
		return target;
	}

	// General Getters, Setters
	@Override
	public String getName() {
		// Returns the private name, not Component's name, so setName does not change the result;
		// only the constructor assigns it, to the empty string.
		return name;
	}

	public String getSurfaceName() {
		return nameField.getText();
	}

	public SurfaceImage getSurfaceImage() {
		// Null until collectSettings succeeds with a target set, unless setSurfaceImage was
		// called.
		return surfaceImage;
	}

	public GridLayout2 getSettings() {
		return settings;
	}

	/**
	 * Setzen der Quelle des Hoehenrasters
	 * 
	 * @param _gridSource -
	 *                   Verweis auf das Hoehenraster
	 */
	public void setGridSource(ElevationGrid _gridSource) {
		// Only affects later SurfaceImage construction in collectSettings; the browse row hidden
		// or shown in the constructor stays as it is.
		this.gridSource = _gridSource;
	}

	public void setSurfaceImage(SurfaceImage surfaceImage) {
		this.surfaceImage = surfaceImage;
	}

	private ActionListener createSurfaceColorListener() {
		return new SurfaceColorListener2(this);
	}

	private ActionListener createGradientStartListener() {
		return new GradientStartColorListener(this);
	}

	private ActionListener createGradientEndListener() {
		return new GradientEndColorListener(this);
	}

	private ActionListener createProfileColorListener() {
		return new ProfileColorListener(this);
	}

	private ActionListener createOkListener() {
		return new OkListener(this);
	}

	public void setTarget(Layer layer) {
		// A layer that is not a HeightGridLayer fails here with ClassCastException; null is
		// accepted and makes setSettings hide Apply.
		target = (HeightGridLayer) layer;
	}

	private ActionListener createBrowseListener() {
		return new FileBrowseListener(this);
	}

	/**
	 * Oeffnen des Dialogs Initialisieren der Felder mit Parametern
	 * 
	 * @param _settings - Parameter als Streamobjekt
	 */
	public void setSettings(GridLayout2 _settings) {
		// Keeps the caller's object itself; collectSettings later replaces the reference instead
		// of writing into it.
		this.settings = _settings;

		// Only types 2 and 3 change the mode boxes; type 1, or any other value, leaves them as
		// they were.
		if (settings.type == 2) {
			heightCheckBox.setSelected(false);
			gradientCheckBox.setSelected(true);
		}

		if (settings.type == 3) {
			heightCheckBox.setSelected(false);
			directionCheckBox.setSelected(true);
		}

		// Float.toString gives texts such as "2.5" or, for small values, "1.0E-4", which
		// Float.parseFloat reads back unchanged.
		intervalField.setText(Float.toString(settings.classInterval));
		this.shadingField.setText(Float.toString(settings.shadingLevel));
		this.transparency2DField.setText(Float.toString(settings.transparency2D));
		this.transparency3DField.setText(Float.toString(settings.transparency3D));
		surfaceColor = settings.color1;
		gradientStartColor = settings.color2;
		gradientEndColor = settings.color3;
		profileColor = settings.color4;
		surfaceColorButton.setIcon(ColorIcon.colorIcon(settings.color1));
		gradientStartButton.setIcon(ColorIcon.colorIcon(settings.color2));
		gradientEndButton.setIcon(ColorIcon.colorIcon(settings.color3));
		profileColorButton.setIcon(ColorIcon.colorIcon(settings.color4));
		this.fill2DCheckBox.setSelected(settings.surfaceOn2D);
		this.fill3DCheckBox.setSelected(settings.surfaceOn3D);
		this.isolines2DCheckBox.setSelected(settings.contours2D);
		this.isolines3DCheckBox.setSelected(settings.contours3D);
		this.isolineSpacingField.setText(Float.toString(settings.contourInterval));
		this.okButton.setEnabled(true);

		if (target == null)
			applyButton.setVisible(false);

		setLocationRelativeTo(MainApp.mainFrame);
		// Blocks here, the dialog being modal, until OK or a window close hides it.
		this.setVisible(true);

	} // Ende setSettings

}
