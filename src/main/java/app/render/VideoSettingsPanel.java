/*
 * Builds a five-tab Swing settings pane for a 3D view window and passes each control change on to
 * every SceneView in a shared list. The constructor builds the tabs with GridBagLayout and
 * registers this object as the change and action listener for most controls. Other buttons go to
 * small listener objects that are built around this panel. stateChanged picks a branch from the
 * event source, and most branches loop over graphicsList and call one setter on each scene; the
 * frame-export, info-window and texture-scale controls write global MainApp fields instead.
 * setGraphicsList must be called before the first event arrives, and getViewCount and
 * applyLightAngles let other code read the speed choice and the light sliders.
 */
package app.render;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.AbstractBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.MainApp;
import app.dialog.FileViewDialog;
import image.JarImageLoader;
import app.math.Vector3f;
import app.ui2.ColorIcon;
import app.ui2.FontChooser;

/**
 * The pane is its own ActionListener and ChangeListener, so actionPerformed and stateChanged tell
 * controls apart by comparing e.getSource() with these fields by identity; a field that still
 * holds null never matches a real source.
 */
public class VideoSettingsPanel extends JTabbedPane implements
		java.awt.event.ActionListener, ChangeListener {

	private JCheckBox orthoCheck = null;
	private JCheckBox perspectiveCheck = null;
	private boolean orthoState = false;
	private javax.swing.JSlider horizontalAngleSlider = null;
	private javax.swing.JSlider textureScaleSlider = null;
	private javax.swing.JSlider verticalAngleSlider = null;
	JButton textColorButton;
	JButton scaleColorButton;
	JButton lightColorButton;
	private javax.swing.JSlider lightPositionSlider = null;
	private javax.swing.JSlider lightIncidenceSlider = null;

	private javax.swing.JSlider fontDepthSlider = null;

	private JCheckBox backgroundCheck = null;

	private JCheckBox sectionPlaneCheck = null;

	JCheckBox slowCheck = null;
	JCheckBox mediumCheck = null;
	JCheckBox fastCheck = null;
	private Color darkColor = new Color(0, 0, 0);
	/**
	 * Near-black foreground, set on the pane itself, on backgroundCheck and on most of the plain
	 * labels.
	 */
	private Color textColor = new Color(5, 5, 5);

	private javax.swing.JSlider depthOffsetSlider = null;
	private JButton infoButton;
	private JButton helpButton;

	/**
	 * Gray that ColorIcon paints on the scale color and text color buttons when they are created.
	 */
	Color defaultColor = new Color(0.35f, 0.35f, 0.35f);

	private javax.swing.JSlider alphaSlider = null;

	private javax.swing.JSlider sizeSlider = null;

	private JCheckBox explosionCheck = null;

	private JCheckBox crosshairCheck = null;

	private JCheckBox crosshairExtendedCheck = null;

	private JCheckBox limitedRotationCheck = null;

	private JCheckBox autoRotationCheck = null;

	private JCheckBox infoWindowCheck = null;

	private JCheckBox infoModeCheck = null;

	private javax.swing.JSlider yOffsetSlider = null;

	private JCheckBox labelCheck = null;
	/**
	 * Last selection of labelCheck that was passed to the scenes. It starts true to match the box,
	 * so press, arm and rollover change events that leave the selection as it is do nothing.
	 */
	private boolean labelState = true;
	int selectionIndex = 0;
	private JCheckBox quadViewCheck = null;
	/**
	 * Raw Vector whose elements every loop casts to SceneView; any other element type throws
	 * ClassCastException. It is null until setGraphicsList is called, and both listener methods
	 * call size() on it.
	 */
	Vector graphicsList = null;

	private JCheckBox secondaryCheck = null;

	private JCheckBox topBottomCheck = null;

	private JCheckBox sideBySideCheck = null;

	private JPanel contentPanel = null;

	private JCheckBox frameCheck = null;

	private javax.swing.JSlider xOffsetSlider = null;

	private JCheckBox northArrowCheck = null;

	private JCheckBox northArrowTopCheck = null;
	int graphicsDepth = 3;
	private JButton renderButton;
	JButton saveButton;

	private javax.swing.JButton sectionButton;
	private JCheckBox tickCheck = null;
	/**
	 * Last selection of tickCheck that was passed on to setShowGrid. It starts true, matching the
	 * box's initial state.
	 */
	private boolean tickState = true;
	private JCheckBox primaryCheck = null;

	private javax.swing.JSlider fontSizeSlider = null;

	/**
	 * After the first font size event this holds the raw slider value, 0..100, not a scale. The
	 * 0.5 start can never equal an integer slider value, so the first event always goes through.
	 */
	private float textScale = 0.5f;
	/**
	 * Replaced with fontChooser.getFontName() at the start of every actionPerformed call. The
	 * initial value is never sent to a scene by this class.
	 */
	private String fontName = "Dialog";
	private FontChooser fontChooser;

	private javax.swing.JSlider brightnessSlider = null;
	/**
	 * Window that owns this pane. It is used for the save button's listener and for the view width
	 * and height shown by the info button.
	 */
	View3DWindow controller = null;
	private JCheckBox nsDirectionCheck = null;
	JTextField xLabelField;
	JTextField yLabelField;
	private JSlider nsTransparencySlider = null;

	private JSlider explodeNsSlider = null;

	private JCheckBox ewDirectionCheck = null;

	private JCheckBox frameExportCheck = null;

	private JSlider ewTransparencySlider = null;

	private JSlider explodeEwSlider = null;

	private JSlider opacitySlider = null;

	private float opacityValue = 0f;

	private JSlider explodeZSlider = null;

	/**
	 * Last value sent from explodeZSlider. The slider starts at 50 and this starts at 0, so the
	 * first Z event, even one at 50, still reaches the scenes.
	 */
	private float explodeZValue = 0f;

	/**
	 * Builds every tab and wires its listeners. controller must not be null, because its
	 * defaultViewListener is fetched while the video tab is built. Each slider and check box gets
	 * its starting value before its change listener is attached, so building the pane sends
	 * nothing to stateChanged while graphicsList is still null, and the scenes keep their own
	 * defaults until a control first changes.
	 */
	public VideoSettingsPanel(View3DWindow controller) {
		super();

		this.controller = controller;
		// The ToolTipManager is shared, so this switches every tooltip in the application to
		// heavyweight popup windows. Heavyweight popups can be drawn above heavyweight AWT
		// components, which would hide lightweight tooltips.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		setForeground(textColor);

		JPanel generalPanel = new JPanel();
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		generalPanel.setLayout(gridbag);
		// One GridBagConstraints object is reused for each add. GridBagLayout copies the
		// constraints when a component is added, so changing gridwidth later only affects later
		// components. A gridwidth of 1 keeps the next component on the same row, and REMAINDER
		// ends the row.
		constraints.gridwidth = 1;
		constraints.insets = MainApp.borderInsets;
		constraints.anchor = GridBagConstraints.WEST;

		// Only switches background display on the scenes through setShowBackground. The image
		// itself is read through the open button next to this box, whose listener is a
		// SimulationRunListener built around this panel.
		backgroundCheck = new JCheckBox(MainApp.localize("Hintergrund"), false);
		backgroundCheck.setToolTipText(MainApp.localize("Ein/ausschalten des Hintergrundbildes"));
		backgroundCheck.setForeground(textColor);
		backgroundCheck.addChangeListener(this);
		constraints.gridwidth = 1;
		generalPanel.add(backgroundCheck, constraints);

		Dimension buttonDimension = MainApp.toolbarButtonSize;

		ImageIcon openIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "OPEN" + ".GIF", this));
		JButton openButton = new javax.swing.JButton(openIcon);
		openButton.setBorderPainted(false);
		openButton.setMinimumSize(buttonDimension);
		openButton.setToolTipText(MainApp.localize("Einlesen des Hintergrundbildes"));
		openButton.setHorizontalTextPosition(JButton.CENTER);
		openButton.setVerticalTextPosition(JButton.BOTTOM);
		openButton.addActionListener(backgroundListener());
		constraints.gridwidth = 1;
		generalPanel.add(openButton, constraints);

		JLabel openLabel = new JLabel(MainApp.localize("Bild"));
		openLabel.setForeground(textColor);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(openLabel, constraints);

		// the info mode check box is created but not placed on the panel
		infoModeCheck = new JCheckBox(MainApp.localize("Info"), false);
		infoModeCheck.setToolTipText(MainApp.localize("Ein/ausschalten des Info-Modus"));
		constraints.gridwidth = 1;
		infoModeCheck.addChangeListener(this);

		// In stateChanged this box drives setHoverEnabled on every scene, and the extended box
		// next to it drives setShowExtraLines.
		crosshairCheck = new JCheckBox(MainApp.localize("Fadenkreuz"), false);
		crosshairCheck.setToolTipText(MainApp.localize("Ein/ausschalten des Fadenkreuz"));
		crosshairCheck.addChangeListener(this);
		constraints.gridwidth = 1;
		generalPanel.add(crosshairCheck, constraints);

		crosshairExtendedCheck = new JCheckBox(MainApp.localize("erweitert"), false);
		// In the limited edition the extended crosshair starts selected. setSelected runs before
		// the change listener is attached, so no event fires here and the scenes only get this
		// value the next time the box changes.
		if (MainApp.isLimitedEdition)
			crosshairExtendedCheck.setSelected(true);
		crosshairExtendedCheck.setToolTipText(MainApp.localize("Ein/ausschalten der Fadenkreuzerweiterung"));
		crosshairExtendedCheck.addChangeListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(crosshairExtendedCheck, constraints);

		// Starts selected and drives setSnapToAxis. The auto-rotation box beside it drives
		// setDragRotate. Neither value reaches a scene until its box fires a change event.
		limitedRotationCheck = new JCheckBox(MainApp.localize("Limitierte Rotation"), true);
		limitedRotationCheck.setToolTipText(MainApp.localize("Ein/ausschalten der limitierten Rotation"));
		limitedRotationCheck.addChangeListener(this);
		constraints.gridwidth = 1;
		generalPanel.add(limitedRotationCheck, constraints);

		autoRotationCheck = new JCheckBox(MainApp.localize("Auto-Rotation"), false);
		autoRotationCheck.setToolTipText(MainApp.localize("Ein/ausschalten der automatischen Rotation"));
		autoRotationCheck.addChangeListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(autoRotationCheck, constraints);

		// Starts selected, but stateChanged only copies its selection into the global
		// MainApp.showInfoWindow when it changes. Until then the global keeps whatever value
		// MainApp gave it.
		infoWindowCheck = new JCheckBox(MainApp.localize("Infofenster automatisch anzeigen"), true);
		infoWindowCheck.setToolTipText(MainApp.localize("Ein/ausschalten der automatischen Anzeige des Infofensters"));
		infoWindowCheck.addChangeListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(infoWindowCheck, constraints);

		// Selecting it calls setSideBySide(true) on each scene and enables the two angle sliders
		// below. Both stereo boxes clear and disable it while they are selected.
		quadViewCheck = new JCheckBox(MainApp.localize("4-fach"), false);
		quadViewCheck.setToolTipText(MainApp.localize("Ein/ausschalten der 4-fach Achsicht"));
		quadViewCheck.addChangeListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(quadViewCheck, constraints);

		JLabel horizontalAngleLabel = new JLabel(MainApp.localize("horizontal"));
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(horizontalAngleLabel, constraints);
		// Starts disabled. It is enabled only while quad view is on, and its value is passed
		// unscaled in degrees (0..90) to setQuadElevationStep.
		horizontalAngleSlider = new javax.swing.JSlider(0, 90, 45);
		horizontalAngleSlider.setMajorTickSpacing(15);
		horizontalAngleSlider.setMinorTickSpacing(5);
		horizontalAngleSlider.setPaintTicks(true);
		horizontalAngleSlider.setPaintLabels(true);
		horizontalAngleSlider.setMinimumSize(new Dimension(80, 20));
		horizontalAngleSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		horizontalAngleSlider.addChangeListener(this);
		horizontalAngleSlider.setEnabled(false);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(horizontalAngleSlider, constraints);

		JLabel verticalAngleLabel = new JLabel(MainApp.localize("vertikal"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(verticalAngleLabel, constraints);

		// Range -90..90 degrees, passed unscaled to setQuadAzimuthStep. Disabled together with the
		// horizontal slider while quad view is off.
		verticalAngleSlider = new javax.swing.JSlider(-90, 90, 0);
		verticalAngleSlider.setMajorTickSpacing(30);
		verticalAngleSlider.setMinorTickSpacing(5);
		verticalAngleSlider.setPaintTicks(true);
		verticalAngleSlider.setPaintLabels(true);
		verticalAngleSlider.setMinimumSize(new Dimension(80, 20));
		verticalAngleSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		verticalAngleSlider.addChangeListener(this);
		verticalAngleSlider.setEnabled(false);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(verticalAngleSlider, constraints);

		// Label only; the tooltip warns that the stereo boxes below switch off quad view, which
		// stateChanged does when either one is selected.
		JLabel stereoLabel = new JLabel(MainApp.localize("Stereo-Einstellung"));
		stereoLabel.setToolTipText(MainApp.localize("Stereo-Einstellungen - Schaltet 4fach aus"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(stereoLabel, constraints);

		// Rollover is turned off so that hovering fires no change events. The unselected branch
		// for this box in stateChanged runs on every event it gets and clears both split flags on
		// every scene.
		topBottomCheck = new JCheckBox(MainApp.localize("T / B"), false);
		topBottomCheck.addChangeListener(this);
		topBottomCheck.setRolloverEnabled(false);
		topBottomCheck.setToolTipText(MainApp.localize("Stereo TOP - BOTTOM ein/aus"));
		constraints.gridwidth = 1;
		generalPanel.add(topBottomCheck, constraints);

		sideBySideCheck = new JCheckBox(MainApp.localize("L / R"), false);
		sideBySideCheck.setToolTipText(MainApp.localize("Stereo SIDE BY SIDE ein/aus"));
		sideBySideCheck.addChangeListener(this);
		sideBySideCheck.setRolloverEnabled(false);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(sideBySideCheck, constraints);

		JLabel sizeLabel = new JLabel(MainApp.localize("Stereotiefe") + " %");
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(sizeLabel, constraints);

		// Starts at 50 percent. Like the other sliders, this value only reaches the scenes once
		// the slider is moved.
		sizeSlider = new javax.swing.JSlider(0, 100, 50);
		sizeSlider.setMajorTickSpacing(25);
		sizeSlider.setMinorTickSpacing(5);
		sizeSlider.setPaintTicks(true);
		sizeSlider.setPaintLabels(true);
		sizeSlider.setMinimumSize(new Dimension(80, 20));
		sizeSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		sizeSlider.addChangeListener(this);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		generalPanel.add(sizeSlider, constraints);

		ImageIcon cutIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "CUT" + ".GIF", this));
		sectionButton = new javax.swing.JButton(cutIcon);
		sectionButton.setToolTipText(MainApp.localize("Festlegen der Winkel der Schnittebene fuer Voxelmodelle"));
		sectionButton.setMinimumSize(buttonDimension);
		sectionButton.setMaximumSize(buttonDimension);
		sectionButton.setPreferredSize(buttonDimension);
		sectionButton.setEnabled(true);
		sectionButton.addActionListener(this);
		constraints.gridwidth = 1;

		sectionPlaneCheck = new JCheckBox(MainApp.localize("Schnittebene nutzen"), false);
		sectionPlaneCheck.setToolTipText(MainApp.localize("Ein/ausschalten der Schnttebene fuer Voxel-Modelle"));
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		sectionPlaneCheck.addChangeListener(this);

		// Second tab: bounding frame, north arrow, axis labels and ticks, scale and light colors,
		// and the two light angles. It uses its own constraints object, separate from the general
		// tab's.
		JPanel scalebarPanel = new JPanel();
		GridBagLayout scalebarlayout = new GridBagLayout();
		GridBagConstraints scalebarconstraints = new GridBagConstraints();
		scalebarPanel.setLayout(scalebarlayout);
		scalebarconstraints.anchor = GridBagConstraints.NORTH;
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarconstraints.gridwidth = 1;
		scalebarconstraints.insets = MainApp.borderInsets;
		scalebarconstraints.anchor = GridBagConstraints.WEST;

		// Starts selected. In stateChanged it drives setShowBounds; the north arrow boxes below
		// drive setShowNorthArrow and setNorthArrowOnTop.
		frameCheck = new JCheckBox(MainApp.localize("Rahmen"), true);
		frameCheck.setToolTipText(MainApp.localize("Ein/ausschalten des Gebietsrahmen"));
		frameCheck.addChangeListener(this);
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(frameCheck, scalebarconstraints);

		northArrowCheck = new JCheckBox(MainApp.localize("Nordpfeil"), true);
		northArrowCheck.setToolTipText(MainApp.localize("Ein/ausschalten des Nordpfeils"));
		northArrowCheck.addChangeListener(this);
		scalebarconstraints.gridwidth = 1;
		scalebarPanel.add(northArrowCheck, scalebarconstraints);

		northArrowTopCheck = new JCheckBox(MainApp.localize("oben"), false);
		northArrowTopCheck.setToolTipText(MainApp.localize("Nordpfeilposition nach oben verschieben"));
		northArrowTopCheck.addChangeListener(this);
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(northArrowTopCheck, scalebarconstraints);

		// Starts selected so that it matches labelState; tickCheck below likewise matches
		// tickState. stateChanged relies on this match to ignore events that do not flip the
		// selection.
		labelCheck = new JCheckBox(MainApp.localize("Beschriftung"), true);
		labelCheck.setToolTipText(MainApp.localize("Ein/ausschalten der Achsenbeschriftung"));
		labelCheck.addChangeListener(this);
		scalebarconstraints.gridwidth = 1;
		scalebarPanel.add(labelCheck, scalebarconstraints);

		tickCheck = new JCheckBox(MainApp.localize("Einteilung"), true);
		tickCheck.setToolTipText(MainApp.localize("Ein/ausschalten der Achseneinteilung"));
		tickCheck.addChangeListener(this);
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(tickCheck, scalebarconstraints);

		JLabel scaleLabel = new JLabel(MainApp.localize("Skalenfarbe"));
		scaleLabel.setForeground(textColor);
		scalebarconstraints.gridwidth = 1;
		scalebarPanel.add(scaleLabel, scalebarconstraints);

		// The color choice is handled by an AddListener built around this panel. The icon only
		// shows the starting gray.
		scaleColorButton = new JButton(ColorIcon.colorIcon(this.defaultColor));
		scaleColorButton.setToolTipText(MainApp.localize("Festlegen der Skalenfarbe"));
		scaleColorButton.setHorizontalTextPosition(JButton.CENTER);
		scaleColorButton.setVerticalTextPosition(JButton.BOTTOM);
		scaleColorButton.addActionListener(this.scaleColorListener());
		scaleColorButton.setVisible(true);
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(scaleColorButton, scalebarconstraints);

		JLabel lightLabel = new JLabel(MainApp.localize("Lichtfarbe"));
		lightLabel.setForeground(textColor);
		scalebarconstraints.gridwidth = 1;
		scalebarPanel.add(lightLabel, scalebarconstraints);

		// The icon starts at 40 percent gray with full alpha. Picking the color is left to an
		// AddAllListener built around this panel.
		lightColorButton = new JButton(ColorIcon.colorIcon(new Color(0.4f, 0.4f, 0.4f, 1f)));
		lightColorButton.setToolTipText(MainApp.localize("Festlegen der Lichtfarbe"));
		lightColorButton.setHorizontalTextPosition(JButton.CENTER);
		lightColorButton.setVerticalTextPosition(JButton.BOTTOM);
		lightColorButton.addActionListener(lightColorListener());
		lightColorButton.setVisible(true);
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(lightColorButton, scalebarconstraints);

		JLabel lightPositionLabel = new JLabel("0 " + MainApp.localize("Licht-Position") + " 360");
		scalebarconstraints.anchor = GridBagConstraints.CENTER;
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(lightPositionLabel, scalebarconstraints);

		// Light azimuth in degrees, 0..360, starting at 180. It is used as phi in the direction
		// computed by the light branches of stateChanged and by applyLightAngles.
		lightPositionSlider = new javax.swing.JSlider(0, 360, 180);
		lightPositionSlider.setMajorTickSpacing(90);
		lightPositionSlider.setMinorTickSpacing(30);
		lightPositionSlider.setPaintTicks(true);
		lightPositionSlider.setPaintLabels(true);
		lightPositionSlider.setMinimumSize(new Dimension(80, 20));
		lightPositionSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		lightPositionSlider.addChangeListener(this);
		lightPositionSlider.setEnabled(true);
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(lightPositionSlider, scalebarconstraints);

		JLabel lightIncidenceLabel = new JLabel("0 " + MainApp.localize("Licht-Einfallwinkel") + " 90");
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		scalebarPanel.add(lightIncidenceLabel, scalebarconstraints);

		// Light elevation in degrees, 0..90. The code uses 90 minus this value as the polar angle
		// theta, so 90 points the light along +z and 0 lays it in the x-y plane.
		lightIncidenceSlider = new javax.swing.JSlider(0, 90, 45);
		lightIncidenceSlider.setMajorTickSpacing(30);
		lightIncidenceSlider.setMinorTickSpacing(10);
		lightIncidenceSlider.setPaintTicks(true);
		lightIncidenceSlider.setPaintLabels(true);
		lightIncidenceSlider.setMinimumSize(new Dimension(80, 20));
		lightIncidenceSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		lightIncidenceSlider.addChangeListener(this);
		lightIncidenceSlider.addChangeListener(this);
		lightIncidenceSlider.setEnabled(true);
		scalebarPanel.add(lightIncidenceSlider, scalebarconstraints);

		JLabel textureScaleLabel = new JLabel(MainApp.localize("Textur-Skalierung"));
		scalebarconstraints.gridwidth = GridBagConstraints.REMAINDER;
		// The label and slider are placed only when shaders are on, outside the TNO edition. The
		// slider is still created in every case, so stateChanged never compares against a null
		// field for it.
		if (MainApp.useShaders && !MainApp.isTnoEdition)
			scalebarPanel.add(textureScaleLabel, scalebarconstraints);

		// Its raw value, 0..100, is written to the global MainApp.textureScale. It is not stored per
		// scene.
		textureScaleSlider = new javax.swing.JSlider(0, 100, 50);
		textureScaleSlider.setMinimumSize(new Dimension(80, 20));
		textureScaleSlider.setPreferredSize(new Dimension(100, 20));
		textureScaleSlider.addChangeListener(this);
		textureScaleSlider.setEnabled(true);
		if (MainApp.useShaders && !MainApp.isTnoEdition)
			scalebarPanel.add(textureScaleSlider, constraints);

		// built but not placed in any tab
		JPanel directionPanel = new JPanel();
		GridBagLayout directionLayout = new GridBagLayout();
		GridBagConstraints directionConstraints = new GridBagConstraints();
		directionConstraints.anchor = GridBagConstraints.WEST;
		directionConstraints.gridwidth = 1;
		directionConstraints.insets = MainApp.borderInsets;
		directionConstraints.anchor = GridBagConstraints.WEST;

		directionPanel.setLayout(directionLayout);

		nsDirectionCheck = new JCheckBox(MainApp.localize("NS-Richtung"), false);
		nsDirectionCheck.addChangeListener(this);
		directionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		directionPanel.add(nsDirectionCheck, directionConstraints);
		JLabel transparencyLabel2 = new JLabel(MainApp.localize("0% Transparenz 100%"));

		directionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		directionPanel.add(transparencyLabel2, directionConstraints);

		nsTransparencySlider = new JSlider(0, 100, 0);
		nsTransparencySlider.setMinimumSize(new Dimension(80, 20));
		nsTransparencySlider.setPreferredSize(new Dimension(100, 20));
		nsTransparencySlider.addChangeListener(this);
		directionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		directionPanel.add(nsTransparencySlider, directionConstraints);

		ewDirectionCheck = new JCheckBox(MainApp.localize("EW-Richtung"), false);
		ewDirectionCheck.addChangeListener(this);
		directionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		directionPanel.add(ewDirectionCheck, directionConstraints);
		JLabel transparencyLabel3 = new JLabel(MainApp.localize("0% Transparenz 100%"));

		directionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		directionPanel.add(transparencyLabel3, directionConstraints);

		ewTransparencySlider = new JSlider(0, 100, 0);
		ewTransparencySlider.addChangeListener(this);
		ewTransparencySlider.setMinimumSize(new Dimension(80, 20));
		ewTransparencySlider.setPreferredSize(new Dimension(100, 20));
		directionConstraints.gridwidth = GridBagConstraints.REMAINDER;
		directionPanel.add(ewTransparencySlider, directionConstraints);

		// Fourth tab in add order. Its three sliders send raw, unscaled offsets to the scenes'
		// spread setters, and the check box switches exploded mode on or off.
		JPanel explodePanel = new JPanel();
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		GridBagLayout layoutOptions = new GridBagLayout();
		GridBagConstraints constraintsOptions = new GridBagConstraints();
		directionConstraints.anchor = GridBagConstraints.CENTER;
		constraintsOptions.gridwidth = 1;
		constraintsOptions.insets = MainApp.borderInsets;
		constraintsOptions.anchor = GridBagConstraints.CENTER;

		explodePanel.setLayout(layoutOptions);

		explosionCheck = new JCheckBox(MainApp.localize("Explosionsansicht"), false);
		explosionCheck.setToolTipText(MainApp.localize("Ein/ausschalten der Explosionsansicht"));
		explosionCheck.addChangeListener(this);
		constraintsOptions.gridwidth = GridBagConstraints.REMAINDER;
		explodePanel.add(explosionCheck, constraintsOptions);
		JLabel explodeNsLabel = new JLabel(MainApp.localize("-100% NS-Versatz 100%"));

		explodePanel.add(explodeNsLabel, constraintsOptions);
		// Range -100..100, starting at 50. Each raw value goes to setSpreadY, so the north-south
		// offset maps onto the y axis.
		explodeNsSlider = new JSlider(-100, 100, 50);
		explodeNsSlider.setMajorTickSpacing(50);
		explodeNsSlider.setMinorTickSpacing(10);
		explodeNsSlider.setPaintTicks(true);
		explodeNsSlider.setPaintLabels(true);
		explodeNsSlider.setMinimumSize(new Dimension(80, 20));
		explodeNsSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		explodeNsSlider.addChangeListener(this);
		explodePanel.add(explodeNsSlider, constraintsOptions);

		JLabel explodeEwLabel = new JLabel(MainApp.localize("-100%  EW-Versatz  100%"));
		constraintsOptions.gridwidth = GridBagConstraints.REMAINDER;
		explodePanel.add(explodeEwLabel, constraintsOptions);
		// Same range and start as the north-south slider, but its value goes to setSpreadX, so the
		// east-west offset maps onto the x axis.
		explodeEwSlider = new JSlider(-100, 100, 50);
		explodeEwSlider.setMajorTickSpacing(50);
		explodeEwSlider.setMinorTickSpacing(10);
		explodeEwSlider.setPaintTicks(true);
		explodeEwSlider.setPaintLabels(true);
		explodeEwSlider.setMinimumSize(new Dimension(80, 20));
		explodeEwSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		explodeEwSlider.addChangeListener(this);
		explodePanel.add(explodeEwSlider, constraintsOptions);

		JLabel explodeZLabel = new JLabel(MainApp.localize("0%  Z-Versatz  100%"));
		constraintsOptions.gridwidth = GridBagConstraints.REMAINDER;
		explodePanel.add(explodeZLabel, constraintsOptions);
		// Range 0..100, starting at 50, sent to setSpreadZ. Unlike the other two offsets,
		// stateChanged skips values equal to the last one it sent.
		explodeZSlider = new JSlider(0, 100, 50);
		explodeZSlider.setMajorTickSpacing(25);
		explodeZSlider.setMinorTickSpacing(5);
		explodeZSlider.setPaintTicks(true);
		explodeZSlider.setPaintLabels(true);
		explodeZSlider.setMinimumSize(new Dimension(80, 20));
		explodeZSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		explodeZSlider.addChangeListener(this);
		explodePanel.add(explodeZSlider, constraintsOptions);

		// Fifth tab. Each row is a small icon button that keeps the row open (gridwidth 1)
		// followed by a label with REMAINDER that closes it.
		JPanel videoPanel = new JPanel();
		GridBagLayout videoLayout = new GridBagLayout();
		GridBagConstraints videoConstraints = new GridBagConstraints();
		videoConstraints.anchor = GridBagConstraints.WEST;
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		videoConstraints.insets = MainApp.borderInsets;
		videoConstraints.anchor = GridBagConstraints.WEST;
		videoPanel.setLayout(videoLayout);

		// Handled in actionPerformed, which opens a FileViewDialog with the video help resource.
		helpButton = new JButton("?");
		helpButton.setPreferredSize(new Dimension(2 * MainApp.fontSize, 2 * MainApp.fontSize));
		helpButton.setEnabled(true);
		helpButton.addActionListener(this);
		videoConstraints.gridwidth = 1;
		videoPanel.add(helpButton, videoConstraints);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel helpLabel = new JLabel(MainApp.localize("Hilfe"));
		helpLabel.setForeground(textColor);
		videoPanel.add(helpLabel, videoConstraints);

		ImageIcon infoIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "INFO" + ".GIF", this));
		// Handled in actionPerformed, which reports the controller's view size and a matching
		// aspect ratio if there is one.
		infoButton = new JButton(infoIcon);
		infoButton.setMinimumSize(new Dimension(20, 20));
		infoButton.setMaximumSize(new Dimension(20, 20));
		infoButton.setPreferredSize(new Dimension(20, 20));
		infoButton.setEnabled(true);
		infoButton.addActionListener(this);
		videoConstraints.gridwidth = 1;
		videoPanel.add(infoButton, videoConstraints);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel infoLabel = new JLabel(MainApp.localize("Info"));
		infoLabel.setForeground(textColor);
		videoPanel.add(infoLabel, videoConstraints);

		ImageIcon resetIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "ON" + ".GIF", this));
		// Wired to videoInfoListener(), which returns a LayerListener built around this panel.
		JButton resetButton = new JButton(resetIcon);
		resetButton.setMinimumSize(new Dimension(20, 20));
		resetButton.setMaximumSize(new Dimension(20, 20));
		resetButton.setPreferredSize(new Dimension(20, 20));
		resetButton.setEnabled(true);
		resetButton.setVisible(true);
		resetButton.addActionListener(videoInfoListener());
		videoConstraints.gridwidth = 1;
		videoPanel.add(resetButton, videoConstraints);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel resetLabel = new JLabel(MainApp.localize("Video zuruecksetzen"));
		resetLabel.setForeground(textColor);
		videoPanel.add(resetLabel, videoConstraints);

		ImageIcon positionIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "SETPOINT" + ".GIF", this));
		// Wired to resetListener(), which returns a VelromexMatrixBuilder built around this panel.
		JButton positionButton = new JButton(positionIcon);
		positionButton.setMinimumSize(new Dimension(20, 20));
		positionButton.setMaximumSize(new Dimension(20, 20));
		positionButton.setPreferredSize(new Dimension(20, 20));
		positionButton.setEnabled(true);
		positionButton.setVisible(true);
		positionButton.addActionListener(resetListener());
		videoConstraints.gridwidth = 1;
		videoPanel.add(positionButton, videoConstraints);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel positionLabel = new JLabel(MainApp.localize("Zwischenposition"));
		positionLabel.setForeground(textColor);
		videoPanel.add(positionLabel, videoConstraints);

		ImageIcon renderIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "START_VIDEO" + ".GIF", this));
		// Rendering is started by the CancelListener2 that renderListener() builds around this
		// panel.
		renderButton = new JButton(renderIcon);
		renderButton.setMinimumSize(new Dimension(20, 20));
		renderButton.setMaximumSize(new Dimension(20, 20));
		renderButton.setPreferredSize(new Dimension(20, 20));
		renderButton.setToolTipText(MainApp.localize("Erstellen des Videos fuer die Vorschau oder zum Abspeichern"));
		renderButton.setEnabled(true);
		renderButton.setVisible(true);
		renderButton.addActionListener(renderListener());
		videoConstraints.gridwidth = 1;
		videoPanel.add(renderButton, videoConstraints);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel renderLabel = new JLabel(MainApp.localize("Video berechnen"));
		renderLabel.setForeground(textColor);
		videoPanel.add(renderLabel, videoConstraints);

		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel speedLabel = new JLabel(MainApp.localize("Video-Geschwindigkeit"));
		speedLabel.setForeground(textColor);
		videoPanel.add(speedLabel, videoConstraints);

		// One listener instance serves all three speed boxes. The boxes are not put into a
		// ButtonGroup here, so getViewCount settles overlaps by checking slow, then medium, then
		// fast. Medium starts selected, which gives a count of 2.
		ActionListener speedListener = speedListener();
		slowCheck = new JCheckBox(MainApp.localize("langsam"), false);
		slowCheck.addActionListener(speedListener);
		mediumCheck = new JCheckBox(MainApp.localize("mittel"), true);
		mediumCheck.addActionListener(speedListener);
		fastCheck = new JCheckBox(MainApp.localize("schnell"), false);
		fastCheck.addActionListener(speedListener);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		videoPanel.add(slowCheck, videoConstraints);
		videoPanel.add(mediumCheck, videoConstraints);
		videoPanel.add(fastCheck, videoConstraints);

		ImageIcon saveIcon = new ImageIcon(
				JarImageLoader.loadJarImage(
						MainApp.classPath,
						"images/" + "SAVE" + ".GIF", this));
		// Starts disabled and is never enabled in this class. The field has package access, and
		// its listener comes from the controller, not from this pane.
		saveButton = new JButton(saveIcon);
		saveButton.setToolTipText(MainApp.localize("Speichern des Videos als MOV-Datei"));
		saveButton.setEnabled(false);
		saveButton.setVisible(true);
		saveButton.addActionListener(this.controller.defaultViewListener());
		videoConstraints.gridwidth = 1;
		videoPanel.add(saveButton, videoConstraints);
		videoConstraints.gridwidth = GridBagConstraints.REMAINDER;
		JLabel saveLabel = new JLabel(MainApp.localize("Video speichern"));
		saveLabel.setForeground(textColor);
		videoPanel.add(saveLabel, videoConstraints);

		// On every change event of this box, its selection is copied into the global
		// MainApp.saveMovieFrames, not into the scenes.
		frameExportCheck = new JCheckBox(MainApp.localize("Einzelbilder abspeichern"), false);
		frameExportCheck.setToolTipText(MainApp.localize("Zusaetzliche Abspeicherung aller Einzelbilder des Videos als JPG-Dateien"));
		frameExportCheck.addChangeListener(this);
		frameExportCheck.setRolloverEnabled(false);
		videoPanel.add(frameExportCheck, videoConstraints);

		JPanel labelPanel = new JPanel();
		GridBagLayout labelLayout = new GridBagLayout();
		GridBagConstraints labelConstraints = new GridBagConstraints();
		labelConstraints.gridwidth = 1;
		labelConstraints.insets = MainApp.borderInsets;
		labelConstraints.anchor = GridBagConstraints.CENTER;
		labelPanel.setLayout(labelLayout);
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;

		// setActionListener(this) sends chooser actions to actionPerformed, whose first step
		// copies getFontName into every scene.
		fontChooser = new FontChooser(MainApp.localize("Schriftart"), true);
		labelPanel.add(fontChooser, labelConstraints);
		fontChooser.setActionListener(this);

		JLabel fontColorLabel = new JLabel(MainApp.localize("Schriftfarbe"));
		fontColorLabel.setForeground(textColor);
		labelConstraints.gridwidth = 1;
		labelPanel.add(fontColorLabel, labelConstraints);

		// The chosen text color is handled by the SelectionListener that textColorListener()
		// builds around this panel.
		textColorButton = new JButton(ColorIcon.colorIcon(this.defaultColor));
		textColorButton.setToolTipText(MainApp.localize("Festlegen der Textfarbe"));
		textColorButton.setHorizontalTextPosition(JButton.CENTER);
		textColorButton.setVerticalTextPosition(JButton.BOTTOM);
		textColorButton.addActionListener(textColorListener());
		textColorButton.setVisible(true);
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(textColorButton, labelConstraints);

		JLabel fontSizeLabel = new JLabel(MainApp.localize("Schriftgroesse"));
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(fontSizeLabel, labelConstraints);

		// Range 0..100, starting at 50. stateChanged divides by 100, so 50 gives a label scale of
		// 0.5 and 75 gives 0.75.
		fontSizeSlider = new javax.swing.JSlider(0, 100, 50);
		fontSizeSlider.setMajorTickSpacing(25);
		fontSizeSlider.setMinorTickSpacing(5);
		fontSizeSlider.setPaintTicks(true);
		fontSizeSlider.setPaintLabels(true);
		fontSizeSlider.setMinimumSize(new Dimension(80, 20));
		fontSizeSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		fontSizeSlider.addChangeListener(this);
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(fontSizeSlider, labelConstraints);

		JLabel fontDepthLabel = new JLabel(MainApp.localize("Schrifttiefe"));
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(fontDepthLabel, labelConstraints);

		// Range 0..100, starting at 0. stateChanged divides its value by 100 before handing it to
		// each scene, so it reaches the scenes as 0..1.
		fontDepthSlider = new javax.swing.JSlider(0, 100, 0);
		fontDepthSlider.setMajorTickSpacing(25);
		fontDepthSlider.setMinorTickSpacing(5);
		fontDepthSlider.setPaintTicks(true);
		fontDepthSlider.setPaintLabels(true);
		fontDepthSlider.setMinimumSize(new Dimension(80, 20));
		fontDepthSlider.setPreferredSize(new Dimension(12 * MainApp.fontSize, 3 * MainApp.fontSize));
		fontDepthSlider.addChangeListener(this);
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(fontDepthSlider, labelConstraints);

		JLabel xLabelLabel = new JLabel(MainApp.localize("X-Achsen-Beschriftung"));
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(xLabelLabel, labelConstraints);

		// Each axis-label field gets its own key listener and focus listener instance, built fresh
		// by textKeyListener and textFocusListener.
		xLabelField = new JTextField();
		xLabelField.setMaximumSize(new Dimension(150, 22));
		xLabelField.setPreferredSize(new Dimension(12 * MainApp.fontSize, 2 * MainApp.fontSize));
		xLabelField.setToolTipText(MainApp.localize("Beschriftung der X-Achse"));
		xLabelField.setEditable(true);
		xLabelField.addKeyListener(textKeyListener());
		xLabelField.addFocusListener(textFocusListener());
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(xLabelField, constraints);

		JLabel yLabelLabel = new JLabel(MainApp.localize("Y-Achsen-Beschriftung"));
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(yLabelLabel, labelConstraints);

		yLabelField = new JTextField();
		yLabelField.setMaximumSize(new Dimension(150, 22));
		yLabelField.setPreferredSize(new Dimension(12 * MainApp.fontSize, 2 * MainApp.fontSize));
		yLabelField.setToolTipText(MainApp.localize("Beschriftung der Y-Achse"));
		yLabelField.setEditable(true);
		yLabelField.addKeyListener(textKeyListener());
		yLabelField.addFocusListener(textFocusListener());
		labelConstraints.gridwidth = GridBagConstraints.REMAINDER;
		labelPanel.add(yLabelField, constraints);

		// One border object, created from this pane's background color, is shared by the five tab
		// panels.
		AbstractBorder etchedBorder = MainApp.createBorder(this.getBackground());

		generalPanel.setBorder(etchedBorder);
		scalebarPanel.setBorder(etchedBorder);
		explodePanel.setBorder(etchedBorder);
		videoPanel.setBorder(etchedBorder);
		labelPanel.setBorder(etchedBorder);

		// Tabs get indices 0 to 4 in this add order. The tooltip calls below count the same order,
		// so a tab added or moved here needs a matching change to the tabNo sequence, or later
		// tooltips land on the wrong tab.
		add(MainApp.localize("Allgemein"), generalPanel);
		add(MainApp.localize("Skala"), scalebarPanel);
		add(MainApp.localize("Beschriftung"), labelPanel);
		add(MainApp.localize("Exploded"), explodePanel);
		add(MainApp.localize("Video"), videoPanel);

		int tabNo = 0;
		setToolTipTextAt(tabNo, MainApp.localize("Allgemeine Einstellungen des 3D-Fensters"));
		tabNo++;
		setToolTipTextAt(tabNo, MainApp.localize("Einstellungen der Skalierungen  (Rahmen, Nordpfeil, Einteilungen ...)"));
		tabNo++;
		setToolTipTextAt(tabNo, MainApp.localize("Einstellug der Beschriftung ( Schrifttyp, Schriftfarbe, Achsenbeschriftung etc)\t"));
		tabNo++;
		setToolTipTextAt(tabNo, MainApp.localize("Explosionsansicht der Schichten  (blendet alle andern Objekte aus)"));
		tabNo++;
		setToolTipTextAt(tabNo, MainApp.localize("Einstellungen zur Definition einer Videosequenz"));
	}

	/**
	 * Each call creates a new SelectionListener holding this panel. The constructor calls it once,
	 * for textColorButton.
	 */
	private ActionListener textColorListener() {
		return new SelectionListener(this);
	}

	/**
	 * Creates the AddListener attached to scaleColorButton, passing this panel to it.
	 */
	private ActionListener scaleColorListener() {
		return new AddListener(this);
	}

	/**
	 * Creates the AddAllListener attached to lightColorButton, passing this panel to it.
	 */
	private ActionListener lightColorListener() {
		return new AddAllListener(this);
	}

	/**
	 * Handles the font chooser, the info button and the help button, and any other component that
	 * names this pane as its action listener. The font step runs before the source checks, for
	 * every source.
	 */
	@Override
	public void actionPerformed(java.awt.event.ActionEvent e) {
		// Because this runs for every action event, a click on help or info also sends the current
		// font name to each scene again. graphicsList must already be set, or size() throws
		// NullPointerException.
		fontName = fontChooser.getFontName();
		for (int i = 0; i < graphicsList.size(); i++) {
			SceneView scene = (SceneView) graphicsList.get(i);
			scene.setFontName(fontName);
		}

		if (e.getSource() == infoButton) {

			// The ratio uses float division, so a zero height gives Infinity or NaN. That value
			// matches no target, leaving the message empty rather than throwing.
			int xW = controller.getViewWidth();
			int xH = controller.getViewHeight();
			String message = "";
			// Each test stands alone, and a later match would overwrite an earlier one. With a
			// 0.01 tolerance the four targets (1, 1.333, 1.778, 2) cannot both match one ratio.
			// Example: 1920 x 1080 gives 1.7778, which matches only 16/9.
			if (Math.abs((float) xW / (float) xH - 1.f) < 0.01)
				message = "Ration about 1/1 ";
			if (Math.abs((float) xW / (float) xH - 1.7777777777777777) < 0.01)
				message = "Ration about 16/9 ";
			if (Math.abs((float) xW / (float) xH - 1.3333333333333333) < 0.01)
				message = "Ration about 4/3 ";
			if (Math.abs((float) xW / (float) xH - 2.0) < 0.01)
				message = "Ration about 2/1 ";

			JOptionPane.showMessageDialog(MainApp.mainWindow,
					message + MainApp.localize("Bildgroesse") + " : " + xW + " x " + xH,
					MainApp.localize("Video"), JOptionPane.INFORMATION_MESSAGE);
		}
		// Opens a dialog that shows the help file named by the string below, owned by the main
		// window.
		if (e.getSource() == helpButton) {
			new FileViewDialog(MainApp.mainWindow, MainApp.localize("Anleitung zum Erstellen eines Videos"), "VideoHelp.ssvHelp").display();
		}
	}

	/**
	 * Creates a new Curve focus listener for each axis-label field, passing this panel to it.
	 */
	private FocusAdapter textFocusListener() {
		return new Curve(this);
	}

	/**
	 * Creates a new InsertListener key listener for each axis-label field, passing this panel to
	 * it.
	 */
	private KeyListener textKeyListener() {
		return new InsertListener(this);
	}

	/**
	 * The count rises as the speed slows: 4 for slow, 2 for medium, and 1 for fast or when no box
	 * is selected. Slow is checked first, so slow and fast selected together return 4.
	 */
	public int getViewCount() {
		if (slowCheck.isSelected())
			return 4;
		if (mediumCheck.isSelected())
			return 2;
		if (fastCheck.isSelected())
			return 1;
		return 1;
	}

	// sets the scene's light direction from the light position and incidence sliders (degrees)
	public void applyLightAngles(SceneView scene) {
		float xx = 0;
		float yy = 0;
		float radiusSurface = 1f;
		// phi is the position slider value and theta is 90 minus the incidence value, both turned
		// into radians. With the defaults 180 and 45: theta is 45 degrees and phi is 180 degrees,
		// giving x about -0.707, y about 0 and z about 0.707.
		yy = lightPositionSlider.getValue();
		xx = 90 - lightIncidenceSlider.getValue();
		float theta = (float) Math.toRadians(xx);
		float phi = (float) Math.toRadians(yy);
		// The vector returned by getLightDirection is written over in place and then passed back
		// through setLightDirection.
		Vector3f newDirection = scene.getLightDirection();
		newDirection.x = (float) (radiusSurface * Math.sin(theta) * Math.cos(phi));
		newDirection.y = (float) (radiusSurface * Math.sin(theta) * Math.sin(phi));
		// With radius 1 the result has unit length, since sin²θ·(cos²φ + sin²φ) + cos²θ = 1.
		newDirection.z = (float) (1f * Math.cos(theta));

		scene.setLightDirection(newDirection);
	}

	/**
	 * Creates the single OkListener3 that the constructor shares among the three speed boxes.
	 */
	private ActionListener speedListener() {
		return new OkListener3(this);
	}

	/**
	 * Creates the listener for the intermediate-position button; videoInfoListener,
	 * backgroundListener and renderListener below follow the same pattern.
	 */
	private ActionListener resetListener() {
		return new VelromexMatrixBuilder(this);
	}

	private ActionListener videoInfoListener() {
		return new LayerListener(this);
	}

	private ActionListener backgroundListener() {
		return new SimulationRunListener(this);
	}

	private ActionListener renderListener() {
		return new CancelListener2(this);
	}

	/**
	 * Keeps the list by reference. Every loop reads it when an event arrives, so scenes added to
	 * this same Vector later get future changes but none of the settings made before.
	 */
	public void setGraphicsList(Vector graphicsList) {
		this.graphicsList = graphicsList;
	}

	/**
	 * Change events from check boxes fire on press, arm and rollover as well as on selection, and
	 * sliders fire on each drag step. So some branches compare against a stored value first, and
	 * the rest resend the current value each time. The first three ifs stand alone; from
	 * opacitySlider on it is one else-if chain, so at most one of those branches runs per event.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		if (e.getSource() == frameExportCheck) {
			MainApp.saveMovieFrames = frameExportCheck.isSelected();
		}

		// T/B and L/R stereo exclude each other and quad view: each sets one split flag on every
		// scene and leaves quad view off and disabled while it is selected.
		if (e.getSource() == topBottomCheck) {
			if (topBottomCheck.isSelected()) {
				// This runs before the loop because, if the other box was selected, clearing it
				// re-enters stateChanged. Its unselected branch clears both split flags and
				// enables quad view again, and the loop and the quad lines after this then
				// override that.
				sideBySideCheck.setSelected(false);
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView scene = (SceneView) graphicsList.get(i);
					scene.setSplitHorizontal(true);
					scene.setSplitVertical(false);
				}
				// Clearing quad view fires its own event. That re-entrant call sends
				// setSideBySide(false) to every scene and disables the angle sliders. The disable
				// after it keeps quad view locked while the stereo split is on.
				quadViewCheck.setSelected(false);
				quadViewCheck.setEnabled(false);
			} else {
				// Runs on any event while the box is unselected, including the one fired when the
				// other stereo box clears it. That re-entrant pass is why the order of steps in
				// the selected branch matters.
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView scene = (SceneView) graphicsList.get(i);
					scene.setSplitHorizontal(false);
					scene.setSplitVertical(false);
				}
				quadViewCheck.setEnabled(true);
			}
		}

		// Mirror of the T/B block with the split flags swapped: setSplitVertical(true) and
		// setSplitHorizontal(false).
		if (e.getSource() == sideBySideCheck) {
			if (sideBySideCheck.isSelected()) {
				topBottomCheck.setSelected(false);
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView scene = (SceneView) graphicsList.get(i);
					scene.setSplitHorizontal(false);
					scene.setSplitVertical(true);
				}
				quadViewCheck.setSelected(false);
				quadViewCheck.setEnabled(false);
			} else {
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView scene = (SceneView) graphicsList.get(i);
					scene.setSplitHorizontal(false);
					scene.setSplitVertical(false);
				}
				quadViewCheck.setEnabled(true);
			}
		}

		if (e.getSource() == opacitySlider) {
			float value = ((JSlider) e.getSource()).getValue();
			if (value >= 0 && value != opacityValue) {
				opacityValue = value;
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView scene = (SceneView) graphicsList.get(i);
					scene.setPointSize(value / 100);
				}
			}
		} else if (e.getSource() == fontSizeSlider) {
			// Skips events whose value equals textScale, which holds the last raw value sent.
			// Example: moving from 50 to 75 sends setLabelScale(0.75) to each scene, and a repeat
			// event at 75 sends nothing.
			float value = ((JSlider) e.getSource()).getValue();
			if (value >= 0 && value != textScale) {
				textScale = value;
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView scene = (SceneView) graphicsList.get(i);
					scene.setLabelScale(value / 100);
				}
			}
		} else if (e.getSource() == explodeZSlider) {
			// The value goes unscaled, so the slider's 0..100 reaches setSpreadZ as 0..100.
			float value = ((JSlider) e.getSource()).getValue();
			if (value != explodeZValue) {
				explodeZValue = value;
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView view = (SceneView) graphicsList.get(i);
					view.setSpreadZ(value);
				}
			}
		} else if (e.getSource() == explodeNsSlider) {
			// No stored value is kept here or in the east-west branch, so every event, including
			// each step of a drag, is sent to all scenes.
			float value = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setSpreadY(value);
			}
		} else if (e.getSource() == explodeEwSlider) {
			float value = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setSpreadX(value);
			}
		} else if (e.getSource() == infoModeCheck) {
			// Forwards the selection to setPickArmed on every event. The box is built in the
			// constructor but added to no tab, so in practice the event comes only from code that
			// changes it.
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).setPickArmed(infoModeCheck.isSelected());
			}
		} else if (e.getSource() == frameCheck) {
			// This branch and the simple toggles after it resend the current selection on every
			// event, including press and rollover events. So the scenes get the same value many
			// times while the mouse is over the box.
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setShowBounds(frameCheck.isSelected());
			}
		} else if (e.getSource() == northArrowCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setShowNorthArrow(northArrowCheck.isSelected());
			}
		} else if (e.getSource() == northArrowTopCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setNorthArrowOnTop(northArrowTopCheck.isSelected());
			}
		} else if (e.getSource() == explosionCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).setExploded(explosionCheck.isSelected());
			}
		} else if (e.getSource() == crosshairCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setHoverEnabled(crosshairCheck.isSelected());
			}
		} else if (e.getSource() == crosshairExtendedCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setShowExtraLines(crosshairExtendedCheck.isSelected());
			}
		} else if (e.getSource() == limitedRotationCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setSnapToAxis(limitedRotationCheck.isSelected());
			}
		} else if (e.getSource() == autoRotationCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setDragRotate(autoRotationCheck.isSelected());
			}
		} else if (e.getSource() == infoWindowCheck) {
			// Only the global flag changes; no scene is called.
			MainApp.showInfoWindow = infoWindowCheck.isSelected();
		} else if (e.getSource() == backgroundCheck) {
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setShowBackground(backgroundCheck.isSelected());
			}
		} else if (e.getSource() == labelCheck) {
			// Only a real flip of the selection goes to setShowLabels, and labelState is updated
			// first, so the re-sent value always equals the stored state.
			if (labelCheck.isSelected() != labelState) {
				labelState = labelCheck.isSelected();
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView view = (SceneView) graphicsList.get(i);
					view.setShowLabels(labelState);
				}
			}
		} else if (e.getSource() == tickCheck) {
			// Same pattern as the label branch: only a real change in tickCheck's selection
			// reaches setShowGrid.
			if (tickCheck.isSelected() != tickState) {
				tickState = tickCheck.isSelected();
				for (int i = 0; i < graphicsList.size(); i++) {
					SceneView view = (SceneView) graphicsList.get(i);
					view.setShowGrid(tickState);
				}
			}
		} else if (e.getSource() == quadViewCheck) {
			// The quad view selection goes to setSideBySide on every scene, even when the event
			// did not change the selection.
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setSideBySide(quadViewCheck.isSelected());
			}
			// The angle sliders follow quad view, so elevation and azimuth steps can only be set
			// by the user while quad view is on.
			if (quadViewCheck.isSelected()) {
				horizontalAngleSlider.setEnabled(true);
				verticalAngleSlider.setEnabled(true);
			} else {
				horizontalAngleSlider.setEnabled(false);
				verticalAngleSlider.setEnabled(false);
			}
		} else if (e.getSource() == primaryCheck) {
			if (primaryCheck.isSelected()) {
				secondaryCheck.setSelected(false);
			}
		} else if (e.getSource() == brightnessSlider) {
			float value = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView scene = (SceneView) graphicsList.get(i);
				scene.setFogStrength(value / 100.f);
			}
		} else if (e.getSource() == horizontalAngleSlider) {
			float angle = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setQuadElevationStep(angle);
			}
		} else if (e.getSource() == fontDepthSlider) {
			// Dividing by 100 maps 0..100 onto 0..1 before the value reaches each scene.
			float value = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setLabelScale(value / 100.f);
			}
		} else if (e.getSource() == lightPositionSlider) {
			// Recomputes the direction from both light sliders, not only the one that moved, using
			// the same formula as applyLightAngles, and writes it to every scene in the list.
			float xx = 0;
			float yy = 0;
			float radiusSurface = 1f;

			yy = lightPositionSlider.getValue();
			xx = 90 - lightIncidenceSlider.getValue();

			float theta = (float) Math.toRadians(xx);
			float phi = (float) Math.toRadians(yy);

			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				Vector3f newDirection = view.getLightDirection();
				newDirection.x = (float) (radiusSurface * Math.sin(theta) * Math.cos(phi));
				newDirection.y = (float) (radiusSurface * Math.sin(theta) * Math.sin(phi));
				newDirection.z = (float) (radiusSurface * Math.cos(theta));
				view.setLightDirection(newDirection);
			}
		} else if (e.getSource() == lightIncidenceSlider) {
			// Mirrors the position branch, so moving either slider gives the same direction for
			// the same pair of values. Example: position 90 and incidence 0 give theta 90 and phi
			// 90 degrees, so the direction is about (0, 1, 0).
			float xx = 0;
			float yy = 0;
			float radiusSurface = 1f;

			yy = lightPositionSlider.getValue();
			xx = 90 - lightIncidenceSlider.getValue();

			float theta = (float) Math.toRadians(xx);
			float phi = (float) Math.toRadians(yy);

			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				Vector3f newDirection = view.getLightDirection();
				newDirection.x = (float) (radiusSurface * Math.sin(theta) * Math.cos(phi));
				newDirection.y = (float) (radiusSurface * Math.sin(theta) * Math.sin(phi));
				newDirection.z = (float) (radiusSurface * Math.cos(theta));
				view.setLightDirection(newDirection);
			}
		} else if (e.getSource() == verticalAngleSlider) {
			float angle = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setQuadAzimuthStep(angle);
			}
		} else if (e.getSource() == textureScaleSlider) {
			// No setter passes the value to the scenes. After the global changes, each scene's
			// refresh is called.
			MainApp.textureScale = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).refresh();
			}
		} else if (e.getSource() == sizeSlider) {
			// Stereo depth in percent, 0..100, passed unscaled to setEyeSeparation.
			float depth = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				SceneView view = (SceneView) graphicsList.get(i);
				view.setEyeSeparation(depth);
			}
		} else if (e.getSource() == alphaSlider) {
			float alpha = ((JSlider) e.getSource()).getValue();
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).setDepthOffset(alpha);
			}
		} else if (e.getSource() == xOffsetSlider) {
			int xOffset = ((JSlider) e.getSource()).getValue();
			ShadingScale.setFirstScale(xOffset);
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).refresh();
			}
		} else if (e.getSource() == yOffsetSlider) {
			int yOffset = ((JSlider) e.getSource()).getValue();
			ShadingScale.setSecondScale(yOffset);
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).refresh();
			}
		} else if (e.getSource() == depthOffsetSlider) {
			int zOffset = ((JSlider) e.getSource()).getValue();
			ShadingScale.setThirdScale(zOffset);
			for (int i = 0; i < graphicsList.size(); i++) {
				((SceneView) graphicsList.get(i)).refresh();
			}
		} else if (e.getSource() == perspectiveCheck) {
			if (perspectiveCheck.isSelected() != orthoState) {
				orthoState = perspectiveCheck.isSelected();
				if (primaryCheck.isSelected()) {
					for (int i = 0; i < graphicsList.size(); i++)
						((SceneView) graphicsList.get(i)).setAnaglyph(perspectiveCheck.isSelected());
				} else {
					((SceneView) graphicsList.get(0)).setAnaglyph(perspectiveCheck.isSelected());
				}
				if (perspectiveCheck.isSelected()) {
					if (secondaryCheck.isSelected()) {
						secondaryCheck.setSelected(false);
					}
					if (orthoCheck.isSelected()) {
						orthoCheck.setSelected(false);
					}
				}
			}
		}
	}
}
