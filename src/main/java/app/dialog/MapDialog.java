/*
 * A modal Swing dialog where the user picks a georeferenced raster image, chooses how it is
 * recolored and how high and how transparent it sits, and gets back an ARGB image with its world
 * coordinates. The constructor builds the form and wires small listener classes that write into
 * package-visible fields such as grayscale, transparent, status, worldFilePath and mapObject.
 * OpenListener chooses the image and locates its world file. processImage loads and downscales the
 * image once, caches it in sourceImage, and rebuilds resultImage from the current settings on each
 * OK or Apply. Callers show the dialog with showForNewMap or showForEdit, which block because the
 * dialog is modal, and then read getStatus, getResultImage, getGeoReference and the other getters.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.MainApp;
import app.ui2.RangeFieldValidator;
import app.ui2.WorldInfo;
import image.ImageUtils;
import image.JaiImageLoader;
import image.JarImageLoader;
import profile.HeightGridLayer;
import profile.Layer;
import profile.TinViewObject;

public class MapDialog extends JDialog implements ChangeListener {

	/**
	 * Replaced on every processImage call and stays null until the first one.
	 */
	private BufferedImage resultImage;

	/**
	 * Cached, possibly downscaled image. Once it is non-null, processImage never reads the file
	 * again, so editing the path afterwards has no effect; setSource can preset it.
	 */
	private BufferedImage sourceImage;

	/**
	 * Written by GrayscaleToggleListener; together with transparent it selects the branch
	 * processImage takes.
	 */
	boolean grayscale;

	boolean transparent;

	/**
	 * Only OkListener2 changes this to "OK"; nothing in this class resets it.
	 */
	String status = "Canceld";

	private JComboBox mapCombo = null;

	private JCheckBox fixedHeightBox;

	private RangeFieldValidator transparencyRange;

	JTextField imagePathField;

	String imagePath;

	JTextField mapNameField;

	JButton okButton;

	private JButton cancelButton;

	private JButton applyButton;

	private JButton openButton;

	/**
	 * Parent window for the file chooser opened by OpenListener.
	 */
	Frame owner;

	private WorldFileReader worldFile;

	/**
	 * Layer being edited. Apply refreshes it, and OK notifies it only when it is non-null.
	 */
	Layer mapObject = null;

	/**
	 * Set by OpenListener to the world file that was found. It must be non-null before
	 * processImage loads from disk, because it is passed straight to new File.
	 */
	String worldFilePath = null;

	private String defaultText;

	private JTextField transparencyInput = new JTextField(10);

	private JSlider transparency3DSlider;

	private JLabel transparencyLabel;

	/**
	 * Pixel grid to world mapping, either built by processImage from the world file or handed in
	 * through setSource.
	 */
	private WorldInfo geoReference;

	/**
	 * Set only when processImage actually loads a file, so it stays null when the image came from
	 * setSource.
	 */
	private String loadedImagePath;

	private JLabel heightLabel;

	private JTextField heightInput = new JTextField(10);

	private RangeFieldValidator transparency3DRange;

	private RangeFieldValidator heightRange;

	private JLabel transparency3DLabel;

	private JTextField transparency3DInput = new JTextField(10);

	/**
	 * RGB threshold from 0 to 255 with a default of 240. Only the transparent branch of
	 * processImage reads it.
	 */
	private JSlider thresholdSlider = new JSlider();

	public MapDialog(final Frame owner, final String title) {
		super(owner, title);
		this.owner = owner;
		this.setLocationRelativeTo(owner);
		this.addWindowListener(new CloseAdapter(this));
		// Being modal makes setVisible(true) in the show methods block until a listener hides the
		// dialog.
		this.setModal(true);
		this.toFront();
		final GridBagLayout layout = new GridBagLayout();
		final GridBagConstraints constraints = new GridBagConstraints();
		getContentPane().setLayout(layout);
		final Dimension toolbarSize = MainApp.toolbarButtonSize;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		constraints.insets = MainApp.borderInsets;
		constraints.gridwidth = 1;
		// Open
		final ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
		openButton = new JButton(openIcon);
		openButton.setToolTipText(MainApp.localize("Kartenbild"));
		openButton.setHorizontalTextPosition(SwingConstants.CENTER);
		openButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		openButton.addActionListener(createOpenListener());
		openButton.setMinimumSize(toolbarSize);
		openButton.setSize(toolbarSize);
		openButton.setVisible(true);
		getContentPane().add(openButton, constraints);
		imagePathField = new JTextField("", 20);
		imagePathField.setEditable(true);
		layout.setConstraints(imagePathField, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(imagePathField, constraints);
		// Map-Name
		JLabel label = new JLabel(MainApp.localize("Name der Karte"));
		label.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(label, constraints);
		mapNameField = new JTextField("-", 10);
		mapNameField.setEditable(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(mapNameField, constraints);
		// Hand-tuning
		grayscale = false;
		transparent = false;
		constraints.gridwidth = 1;
		final JCheckBox grayscaleCheck = new JCheckBox(MainApp.localize("Als Schwarz-Weiss"), false);
		grayscaleCheck.setToolTipText(MainApp.localize("Umrechnung des Farbbildes in S/W"));
		grayscaleCheck.getModel().setRollover(false);
		grayscaleCheck.setForeground(new Color(0, 0, 0));
		grayscaleCheck.addChangeListener(new GrayscaleToggleListener(this));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(grayscaleCheck, constraints);
		constraints.gridwidth = 1;
		final JCheckBox transparentcheck = new JCheckBox(MainApp.localize("Transparenter Hintergrund"), false);
		transparentcheck.setToolTipText(MainApp.localize("Umrechnung des Farbbildes mit Transparenz"));
		transparentcheck.getModel().setRollover(false);
		transparentcheck.setForeground(new Color(0, 0, 0));
		transparentcheck.addChangeListener(new TransparentToggleListener(this));
		constraints.gridwidth = 1;
		getContentPane().add(transparentcheck, constraints);
		thresholdSlider.setOrientation(SwingConstants.HORIZONTAL);
		thresholdSlider.setToolTipText(MainApp.localize("Legt den Schwellenwert fuer die Transparenz fest (RGB)"));
		thresholdSlider.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 21));
		thresholdSlider.setMinimum(0);
		thresholdSlider.setMaximum(255);
		thresholdSlider.setMajorTickSpacing(50);
		thresholdSlider.setMinorTickSpacing(5);
		thresholdSlider.setValue(240);
		thresholdSlider.setEnabled(true);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(thresholdSlider, constraints);
		transparencyLabel = new JLabel(MainApp.localize("Transparenz (0..1)"));
		transparencyLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(transparencyLabel, constraints);
		defaultText = "0";
		transparencyInput.setText(defaultText);
		// Enter and focus loss on the field feed the validator, and getTransparency reads the
		// validator's value instead of the raw text.
		transparencyRange = new RangeFieldValidator(0d, 1d, 0d);
		transparencyInput.addActionListener(transparencyRange);
		transparencyInput.addFocusListener(transparencyRange);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(transparencyInput, constraints);
		// height
		heightLabel = new JLabel(MainApp.localize("Hoehe"));
		heightLabel.setForeground(new Color(0, 0, 0));
		heightLabel.setToolTipText(MainApp.localize("Einheitliche Hoehe oder Differenz zu Grid oder Tin"));
		constraints.gridwidth = 1;
		getContentPane().add(heightLabel, constraints);
		defaultText = "0";
		heightInput.setText(defaultText);
		// Elevation goes through its own validator, and getElevation reads the value from it.
		heightRange = new RangeFieldValidator(-1000d, 1000d, 0d);
		heightInput.addActionListener(heightRange);
		heightInput.addFocusListener(heightRange);
		constraints.gridwidth = 1;
		getContentPane().add(heightInput, constraints);
		fixedHeightBox = new JCheckBox(MainApp.localize("Feste Hoehe benutzen"), true);
		fixedHeightBox.setToolTipText(MainApp.localize("Feste Hoehe benutzen"));
		fixedHeightBox.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(fixedHeightBox, constraints);
		label = new JLabel(MainApp.localize("Hoehenreferenz"));
		label.setToolTipText(MainApp.localize("Auswahl der Hoehenreferenz GRID oder TIN"));
		label.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(label, constraints);
		defaultText = "1";
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(buildMapCombo(), constraints);
		// 3d transparency label and slider
		transparency3DLabel = new JLabel(MainApp.localize("Transparenz 3D (0..1)"));
		transparency3DLabel.setForeground(new Color(0, 0, 0));
		constraints.gridwidth = 1;
		getContentPane().add(transparency3DLabel, constraints);
		defaultText = "0";
		transparency3DInput.setText(defaultText);
		transparency3DRange = new RangeFieldValidator(0d, 1d, 0d);
		transparency3DInput.addActionListener(transparency3DRange);
		transparency3DInput.addFocusListener(transparency3DRange);
		// Integer steps from 0 to 100; stateChanged maps them onto the 0 to 1 text field.
		transparency3DSlider = new JSlider(0, 100, 0);
		transparency3DSlider.addChangeListener(this);
		transparency3DSlider.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize * 21));
		transparency3DSlider.setMinimum(0);
		transparency3DSlider.setMaximum(100);
		transparency3DSlider.setMajorTickSpacing(2);
		transparency3DSlider.setMinorTickSpacing(1);
		transparency3DSlider.setEnabled(true);
		transparency3DSlider.setEnabled(true);
		constraints.gridwidth = 1;
		getContentPane().add(transparency3DSlider, constraints);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(transparency3DInput, constraints);
		// OK, Cancel and Apply
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		constraints.gridwidth = 1;
		getContentPane().add(okButton, constraints);
		// Stays disabled until OpenListener finds a world file for the chosen image.
		okButton.setEnabled(false);
		cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(createCancelListener());
		constraints.gridwidth = 1;
		layout.setConstraints(cancelButton, constraints);
		getContentPane().add(cancelButton, constraints);
		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.addActionListener(createApplyListener());
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(applyButton, constraints);
		getContentPane().add(applyButton, constraints);
		imagePath = "";
		pack();
		// Enlarges the packed size by a quarter, so 400 by 300 becomes 500 by 375, and then locks
		// that size.
		setSize((int) (getWidth() * 1.25), (int) (getHeight() * 1.25));
		this.setResizable(false);
	}

	private ActionListener createCancelListener() {
		return new CancelListener(this);
	}

	void processImage() {
		BufferedImage originalImage;
		int transparencyByte;
		float transparencySet;
		// Turns transparency t into an alpha byte, truncating the product. t = 0 gives 255
		// (opaque), t = 0.5 gives 255 - 127 = 128, and t = 1 gives 0.
		transparencyByte = 255 - (int) (transparencyRange.getValue() * 255d);
		// Opacity as a fraction, used for black pixels in the grayscale plus transparent case.
		transparencySet = 1f - (float) transparencyRange.getValue();

		// read file and process only one time
		if (sourceImage == null) {
			imagePath = imagePathField.getText();

			final File imageFile = new File(imagePath);
			// world-file
			final File worldFileHandle = new File(this.worldFilePath);
			if (imageFile.exists() && worldFileHandle.exists()) {
				sourceImage = JaiImageLoader.loadImage(imagePath);
				loadedImagePath = imagePath;
				this.worldFile = new WorldFileReader(this, worldFileHandle);
				double scaleFactor = 1;
				final float maxPoints = MainApp.maxPoints;
				// Scales only when one side exceeds maxPoints, and the longer side sets the
				// factor. With maxPoints 2000, a 4000 by 3000 image gets 0.5 and becomes 2000 by
				// 1500.
				if ((sourceImage.getWidth() > maxPoints) || (sourceImage.getHeight() > maxPoints)) {
					if (sourceImage.getWidth() > sourceImage.getHeight()) {
						scaleFactor = maxPoints / sourceImage.getWidth();
					} else {
						scaleFactor = maxPoints / sourceImage.getHeight();
					}
					if (scaleFactor != 1) {
						System.out.println("Image : " + imagePath + " " + sourceImage.getWidth() + " * " + sourceImage.getHeight() + " rescaled to " + sourceImage.getWidth() * scaleFactor + " * " + sourceImage.getHeight() * scaleFactor);
						sourceImage = ImageUtils.scaleImage(sourceImage, (float) scaleFactor, (float) scaleFactor, AffineTransformOp.TYPE_BILINEAR);
					}
				}
				// Pixel sizes are divided by the scale factor so the ground extent stays the same:
				// at 0.5, each pixel covers twice the distance. WorldFileReader has already
				// negated the pixel height.
				geoReference = new WorldInfo((float) this.worldFile.getOriginX(), //
						(float) this.worldFile.getOriginY(), //
						sourceImage.getWidth(this), //
						sourceImage.getHeight(this), //
						(float) (this.worldFile.getPixelWidth() / scaleFactor), //
						(float) (this.worldFile.getPixelHeight() / scaleFactor));
			}
		}
		// 0x01000000. Multiplying by a byte value shifts it into the alpha position, for example
		// 128 becomes 0x80000000.
		final int baseOffset = 0x00000001 << 24;
		// want nothing changed
		if (!grayscale & !transparent) {
			originalImage = sourceImage;
			// Drawing into a fresh ARGB buffer gives an alpha channel no matter what type the
			// source image is.
			resultImage = new BufferedImage(originalImage.getWidth(this), originalImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
			final Graphics g = resultImage.getGraphics();
			g.drawImage(originalImage, 0, 0, this);
			g.dispose();
			for (int x = 0; x < resultImage.getWidth(this); x++) {
				for (int y = 0; y < resultImage.getHeight(this); y++) {
					final int alpha0 = baseOffset * transparencyByte;
					// Replaces only the top byte without touching RGB. For an opaque pixel at
					// t = 0.5, alpha becomes 0x80.
					final int newRGB = (resultImage.getRGB(x, y) & 0x00FFFFFF) | alpha0;
					resultImage.setRGB(x, y, newRGB);
				}
			}
		} else {
			originalImage = sourceImage;
			resultImage = new BufferedImage(originalImage.getWidth(this), originalImage.getHeight(this), BufferedImage.TYPE_INT_ARGB);
			final Graphics g2 = resultImage.getGraphics();
			g2.drawImage(originalImage, 0, 0, this);
			g2.dispose();
			for (int x = 0; x < resultImage.getWidth(this); x++) {
				for (int y = 0; y < resultImage.getHeight(this); y++) {
					// Grauwert bezogen auf Alpha
					final Color col1 = new Color(resultImage.getRGB(x, y), true);
					if (!transparent) {
						if (grayscale) {
							// Rec. 709 luminance split at 192, so the result has two levels and is
							// fully opaque. For example, (200,200,200) gives 200 and becomes
							// white, while pure green gives about 182 and becomes black.
							if ((col1.getRed() * 0.2126d + col1.getGreen() * 0.7152d + col1.getBlue() * 0.0722d) > 192) {
								final int whiteValue = 0xFFFFFFFF;
								resultImage.setRGB(x, y, whiteValue);
							} else {
								resultImage.setRGB(x, y, 0xFF000000);
							}
						}
					} else {
						final int transparencyValue = thresholdSlider.getValue();
						// A pixel counts as background only if all three channels exceed the
						// threshold. At 240, (250,250,245) is cleared to fully transparent, while
						// (250,250,230) is kept.
						if ((col1.getRed() > transparencyValue) && (col1.getGreen() > transparencyValue) && (col1.getBlue() > transparencyValue)) {
							resultImage.setRGB(x, y, 0);
						} else if (grayscale) {
							// The pixel becomes black whose alpha is the opacity. t = 0 gives 255,
							// and t = 0.25 gives 191.
							final int intensity = (int) (transparencySet * 255f);
							resultImage.setRGB(x, y, intensity << 24);
						} else {
							// Same top-byte replacement as the unmodified path, applied to pixels at
							// or below the threshold.
							resultImage.setRGB(x, y, (resultImage.getRGB(x, y) & 0x00FFFFFF) | (baseOffset * transparencyByte));
						}
					}
				}
			}
		}
	}

	private ActionListener createApplyListener() {
		return new ApplyListener2(this);
	}

	/**
	 * Returns the resultImage.
	 *
	 * @return Returns the resultImage.
	 */
	public BufferedImage getResultImage() {
		return this.resultImage;
	}

	/**
	 * Returns the status.
	 *
	 * @return Returns the status.
	 */
	public String getStatus() {
		return this.status;
	}

	public boolean isFixedHeight() {
		return fixedHeightBox.isSelected();
	}

	public float getElevation() {
		return (float) heightRange.getValue();
	}

	JComboBox buildMapCombo() {
		// The leading "-" means no height reference. Grid and TIN layers follow in MainApp.layers
		// order.
		final Vector ret = new Vector();
		ret.add(new String("-"));
		for (int i = 0; i < MainApp.layers.size(); i++) {
			final Layer tmp = (Layer) MainApp.layers.get(i);
			if (tmp instanceof HeightGridLayer) {
				ret.add(tmp.getName());
			}
			if (tmp instanceof TinViewObject) {
				ret.add(tmp.getName());
			}
		}
		final Vector elements = ret;
		// The list is built once in the constructor, so layers added later do not show up in it.
		mapCombo = new JComboBox();
		for (int i = 0; i < elements.size(); i++) {
			mapCombo.addItem(elements.get(i));
		}
		mapCombo.setSelectedIndex(0);
		mapCombo.setMinimumSize(new Dimension(MainApp.fontSize * 15, MainApp.fontSize + 2));
		return mapCombo;
	}

	public String getMapName() {
		return mapNameField.getText();
	}

	public String getSelectedMap() {
		// Returns a layer name, or "-" when no reference is chosen.
		return (String) mapCombo.getSelectedItem();
	}

	public float getTransparency() {
		return (float) transparencyRange.getValue();
	}

	public float getTransparency3D() {
		// Reads the text field, which the slider also writes, and falls back to 0 when the text
		// does not parse.
		float ret = 0;
		try {
			ret = Float.parseFloat(transparency3DInput.getText());
		} catch (final Exception e) {
		}
		return ret;
	}

	public String getLoadedImagePath() {
		return loadedImagePath;
	}

	public String getWorldFilePath() {
		return this.worldFilePath;
	}

	public WorldInfo getGeoReference() {
		return this.geoReference;
	}

	// EVENT HANDLING
	private ActionListener createOkListener() {
		return new OkListener2(this);
	}

	private ActionListener createOpenListener() {
		return new OpenListener(this);
	}

	public void execute() {
		// Public entry point with the same effect as OK or Apply, but it does not change status or
		// hide the dialog.
		this.processImage();
	}

	public void setSource(final BufferedImage sourceImage, final WorldInfo geoReference) {
		// Presetting the cache makes processImage skip the file and world-file loading entirely.
		this.sourceImage = sourceImage;
		this.geoReference = geoReference;
	}

	public void setMapAndPath(final String mapName, final String path) {
		mapNameField.setText(mapName);
		imagePathField.setText(path);
	}

	public void setElevation(final float h) {
		// Updates both the text and the validator so that getElevation agrees with what is shown.
		heightInput.setText(Float.toString(h));
		heightRange.setValue(h);
	}

	public void setFixedHeight(final boolean f) {
		fixedHeightBox.setSelected(f);
	}

	public void selectMap(final Layer l) {
		if (mapCombo != null) {
			mapCombo.setSelectedItem(l.getName());
			// Choosing a reference layer implies a relative height, so fixed height is turned off.
			fixedHeightBox.setSelected(false);
		}
	}

	public void setMapObject(final Layer m) {
		mapObject = m;
	}

	public void setTransparency(final float f) {
		transparencyRange.setValue(f);
		transparencyInput.setText(Float.toString(f));
	}

	public void setTransparency3D(final float f3d) {
		transparency3DRange.setValue(f3d);
		transparency3DInput.setText(Float.toString(f3d));
	}

	public void showForNewMap() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		// Resets the path, so a new image has to be chosen before OK becomes enabled again.
		imagePathField.setText("-");
		imagePath = "-";
		okButton.setEnabled(false);
		cancelButton.setVisible(true);
		applyButton.setVisible(false);
		this.setVisible(true);
	}

	public void showForEdit() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		// Disables the fields that identify the map, which leaves only appearance and height
		// values editable. Apply replaces Cancel so that settings can be previewed.
		fixedHeightBox.setEnabled(false);
		mapCombo.setEnabled(false);
		imagePathField.setEnabled(false);
		openButton.setEnabled(false);
		mapNameField.setEnabled(false);
		okButton.setEnabled(true);
		cancelButton.setVisible(false);
		applyButton.setVisible(true);
		this.setVisible(true);
	}

	public void stateChanged(final ChangeEvent e) {
		// Transparency
		transparency3DInput.setText(Float.toString((float) (transparency3DSlider.getValue() / 100.)));
		MainApp.mainWindow.refreshAllViews();
	}
}
