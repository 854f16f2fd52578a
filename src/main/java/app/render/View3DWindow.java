/*
 * Shows a 3D scene of layers with a toolbar, keyboard shortcuts, keyframe playback and a separate
 * full-screen display. A main SceneView draws into either a GLCanvas or a GLJPanel inside this
 * pane. A secondary SceneView draws into a GLJPanel, and setLocked moves that panel into an
 * undecorated frame on a chosen screen. Layers passed to addElement are collected in one list that
 * both renderers receive; updateView rebuilds the scene box from them and pushes bounds, pick
 * scale and a refresh to each renderer. Image save, print and keyframe capture read from whichever
 * renderer is visible, which is the secondary one while full screen is on.
 */
package app.render;

import app.MainApp;

import app.ui2.BoundingBox;
import app.ui2.IconFactory;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.ImagePrinter;

import app.ui3.MainPane;

import app.listener.DataSetListener;
import app.listener.PointListener;

import image.ImageExporter;
import image.ImageUtils;
import image.JaiImageLoader;
import image.JarImageLoader;

import profile.GeologicalUnit;
import profile.Layer;

import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLCapabilitiesImmutable;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.awt.GLJPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;

public final class View3DWindow extends MainPane implements ActionListener, ComponentListener, KeyListener, PointListener {

	private SceneView spareRenderer = null; ;

	
	static String lastSaveFolder = null;
	static String lastSaveName = null;
	boolean inFullView = false;
	boolean useAnaglyph = false;
	JButton anaglyphButton;
	boolean maximized = false;

	/**
	 * Starts from the application's 3D background colour. chooseBackground replaces it, applies it
	 * to every renderer, and also offers it as the starting colour in the chooser.
	 */
	private Color backgroundColor = MainApp.backgroundColor3D;
	/**
	 * Preset exaggeration values for zoomCombo. setZoom inserts any value missing from the combo
	 * at its top, so the combo can end up holding more items than this array.
	 */
	private final String[] zoomLevels = { "1", "5", "10", "15", "20", "25",
			"30", "50", "100" };

	final JComboBox zoomCombo = new JComboBox(zoomLevels);
	boolean rotating = false;
	/**
	 * First screen device reported by the graphics environment. createFullScreenFrame uses its
	 * bounds to place the frame when there is more than one screen.
	 */
	private GraphicsDevice primaryScreen = null;
	private ImageIcon fullScreenIcon = null;

	private javax.swing.JButton fullScreenButton;
	
	boolean fullScreen = false;

	private JButton colorButton;

	private JButton synthLogButton = null;

	private JButton infoButton;

	private boolean probeActive = false;

	private boolean stereoEnabled = false;
	Icon leftIcon;
	JButton rotateLeftButton;
	private JFrame hiddenFrame = null;
	private Dimension preferredSize = null;
	boolean modeFlag = false;

	private Icon mapIcon;

	private JButton mapViewButton;

	/**
	 * Number of screen devices found at construction. Only when it is above 1 does
	 * createFullScreenFrame apply its multi-screen placement rules.
	 */
	private int screenCount = 1;
	SceneView mainRenderer = null;
	SceneView secondaryRenderer = null;
	/**
	 * Holds mainRenderer first and secondaryRenderer second. updateView takes the pick scale from
	 * index 0, and the background, zoom, bounds, pick-mode and view-reset loops all walk this
	 * list.
	 */
	Vector renderers = new Vector();

	/**
	 * View snapshots appended by addKeyframe and emptied by rebuildProfile. interpolateKeyframes
	 * turns each consecutive pair into frames.
	 */
	private Vector keyframes = new Vector();

	private javax.swing.JButton printButton;

	boolean showAxes = true;
	boolean showOverlay = true;
	Icon rightIcon;
	JButton rotateRightButton;
	private JButton defaultViewButton;

	private Icon sectionIcon;

	private JButton sectionViewButton;

	private JButton saveButton;

	private float imageScale = 1.0f;
	boolean anaglyphActive = false;

	
	/**
	 * Undecorated frame that receives secondaryPanel in full screen. The constructor creates it
	 * only when stereo is off; otherwise the first setLocked(true) creates it.
	 */
	private JFrame fullScreenFrame = null;

	private GraphicsDevice fullScreenDevice = null;

	private final String[] viewDirections = { "N", "S", "E", "W", "SW", "NW",
			"SE", "NE", "T", "B" };

	private ImageIcon multiScreenIcon = null;

	ImageIcon stopIcon = null;

	private boolean videoMode = false;

	private javax.swing.JTextField exaggerationField = null;   

	private javax.swing.JToolBar toolBar = null;

	/**
	 * Scene box handed to every renderer, starting as the cube from -1 to 1 on each axis.
	 * updateBounds rewrites its fields in place instead of replacing the object, so anything
	 * holding this reference sees the new values.
	 */
	private BoundingBox sceneBounds = new BoundingBox(-1.0, -1.0, -1.0, 1.0, 1.0, 1.0);

	Keyframe savedViewState = null;

	
	/**
	 * Result of the last updateFrames, or null after rebuildProfile.
	 */
	private Vector frames = null;
	/**
	 * Settings tabs returned by getSettingsTabs. It also supplies the view count used for
	 * interpolation and the light angles applied to new renderers.
	 */
	private VideoSettingsPanel tabbedPane = null;

	final JComboBox directionCombo = new JComboBox(viewDirections);
	/**
	 * Layers shown in this view. addElement adds to it without duplicates, selectElement removes
	 * from it, and both renderers are given this same vector.
	 */
	Vector layers = null;

	private Window ownerWindow = null;

	/**
	 * Creates the 3D view window.
	 */
	public View3DWindow() {

		addComponentListener(this);
		resizeCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		tabbedPane = new VideoSettingsPanel(this);

		// devices[0] is taken as the primary screen, and the device count later decides how the
		// full-screen frame is placed.
		GraphicsDevice devices[] = GraphicsEnvironment
				.getLocalGraphicsEnvironment().getScreenDevices();
		primaryScreen = devices[0];
		screenCount = devices.length;

		// MainApp.fullScreenDevice is a one-based screen number. It is used when the device list
		// has at least that many entries; otherwise the first screen is used. With two screens, a
		// setting of 2 picks devices[1], while a setting of 3 falls back to devices[0].
		int fullScreenDeviceNr = MainApp.fullScreenDevice;
		System.out.println("FullScreenDevice = " + fullScreenDeviceNr);
		if (devices.length > fullScreenDeviceNr - 1)
			fullScreenDevice = devices[fullScreenDeviceNr - 1];
		else
			fullScreenDevice = devices[0];

		// Both capability sets below are built on the GL2 profile.
		final GLProfile profile = GLProfile.get("GL2");

		// Makes popup menus heavyweight so they can appear above a heavyweight GLCanvas rather
		// than being drawn beneath it.
		javax.swing.JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		/* Configuration */
		if (MainApp.activeStereo) {
			// Active stereo is used only if checkStereoCapabilities returns capabilities that
			// really report stereo. In that case the GLCanvas path is forced as well. Otherwise
			// both capability sets fall back to plain GL2.
			primaryCapabilities = checkStereoCapabilities();
			secondaryCapabilities = new GLCapabilities(profile);
			if (primaryCapabilities.getStereo()) {
				stereoEnabled = true;
				MainApp.useGlCanvas = true;
			} else {
				System.out.println("Activ stereo not available");
				stereoEnabled = false;
				secondaryCapabilities = new GLCapabilities(profile);
				primaryCapabilities = new GLCapabilities(profile);
			}
		} else {
			primaryCapabilities = new GLCapabilities(profile);
			secondaryCapabilities = new GLCapabilities(profile);
		}
		// A positive quality3D is used as the multisample count for both surfaces. Zero or below
		// leaves the capabilities' defaults untouched.
		if (MainApp.quality3D > 0) {
			primaryCapabilities.setNumSamples(MainApp.quality3D);
			primaryCapabilities.setSampleBuffers(true);
			secondaryCapabilities.setNumSamples(MainApp.quality3D);
			secondaryCapabilities.setSampleBuffers(true);
		}

		// The main view is either a heavyweight GLCanvas or a Swing GLJPanel. Afterwards exactly
		// one of glCanvas and panelView is non-null, and the rest of the class branches on which
		// one it is.
		if (MainApp.useGlCanvas) {
			glCanvas = new GLCanvas(primaryCapabilities, new DefaultCapabilitiesChooser(), null);
			glCanvas.addKeyListener(this);
		} else {
			panelView = new GLJPanel(primaryCapabilities);
			panelView.addKeyListener(this);
		}

		// The secondary surface is always a GLJPanel, so it can be moved into the full-screen
		// frame.
		secondaryPanel = new GLJPanel(secondaryCapabilities);
		
		// The renderers are created after tabbedPane exists, so createRenderer applies the light
		// angles to both of them.
		mainRenderer = createRenderer();
		secondaryRenderer = createRenderer();
		secondaryRenderer.setController(this);
		mainRenderer.setController(this);
		
		if (glCanvas != null) {
			mainRenderer.attachToCanvas(glCanvas);
		} else {
			mainRenderer.attachToPanel(panelView);
		}

		secondaryRenderer.attachToPanel(secondaryPanel);
		// The secondary renderer is also registered with the main window's renderer list. Its auto
		// refresh stays off until setLocked(true) shows it.
		MainApp.mainWindow.getRenderers().add(secondaryRenderer);
		
		secondaryRenderer.setAutoRefresh(false);
		layers = new Vector();
		
		// Registering each renderer as GLEventListener makes its drawable call the renderer's GL
		// callbacks on init, reshape and display.
		if (glCanvas != null)
			glCanvas.addGLEventListener(mainRenderer);
		else
			panelView.addGLEventListener(mainRenderer);
		secondaryPanel.addGLEventListener(secondaryRenderer);

		secondaryPanel.addKeyListener(this);
		mainRenderer.setObjects(layers);
		secondaryRenderer.setObjects(layers);
		
		// Without stereo the full-screen frame is prepared at once. With stereo it is left for
		// setLocked to create when first needed.
		if (stereoEnabled) {
			mainRenderer.setStereoMode(false);
			secondaryRenderer.setStereoMode(false);
		} else {
			createFullScreenFrame();
		}
		// Order matters: updateView treats index 0 as the main renderer when computing the pick
		// scale.
		renderers.add(mainRenderer);
		renderers.add(secondaryRenderer);

		/* tool bar */
		toolBar = createToolBar(stereoEnabled);
		// The stereo button is added to the toolbar only when the stereo check succeeded.
		toolBar.validate();
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(toolBar,BorderLayout.NORTH);
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);

		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// The main GL component fills the centre, below the toolbar in the north.
		if (glCanvas != null)
			getContentPane().add(glCanvas, BorderLayout.CENTER);
		else
			getContentPane().add(panelView, BorderLayout.CENTER);
		
		tabbedPane.setGraphicsList(renderers);

	} 
	
	/**
	 * The layer is stored once (the tree's refresh hands every layer on again), but the view is
	 * redrawn only when view refreshes are on.
	 */
	@Override
	public void addElement(Layer element) {
		if (!layers.contains(element))
			layers.add(element);
		if (MainApp.viewRefreshOn) {
			MainApp.mainWindow.setBusy(true);
			updateView();
			MainApp.mainWindow.setBusy(false);
		}
	}

	/**
	 * Each of these small factory methods returns a new listener object that holds this window.
	 * createToolBar wires the buttons and combos to them.
	 */
	private ActionListener stereoListener() {
		return new ToggleFlagListener(this);
	}

	private ActionListener anaglyphListener() {
		return new ToggleCheckListener(this);
	}

	/**
	 * Recomputes sceneBounds as the union of the layers' boxes. Maxima start very negative and
	 * minima very positive, so the first box counted replaces them. A layer with null bounds, or
	 * whose minZ is above 1.0000000331813535E32, adds nothing. With no layers the box resets to
	 * the cube from -1 to 1. When layers is null the box is left unchanged, and if no layer
	 * contributes, the start values remain. Example: boxes spanning x 0..10 and x 5..20 give minX
	 * 0 and maxX 20.
	 */
	private void updateBounds() {
		if (layers != null) {
			if (layers.size() > 0) {
				sceneBounds.maxX = -9.999999944957273E32;
				sceneBounds.minX = 9.999999944957273E32;
				sceneBounds.maxY = -9.999999944957273E32;
				sceneBounds.minY = 9.999999944957273E32;
				sceneBounds.maxZ = -9.999999944957273E32;
				sceneBounds.minZ = 9.999999944957273E32;
				for (int i = 0; i < layers.size(); i++) {
					Layer ll = (Layer) layers.get(i);
					BoundingBox r = ll.getBounds();
					if (r != null) {
						if (r.minZ > 1.0000000331813535E32)
							continue;
						if (r.maxX > sceneBounds.maxX)
							sceneBounds.maxX = r.maxX;
						if (r.maxY > sceneBounds.maxY)
							sceneBounds.maxY = r.maxY;
						if (r.maxZ > sceneBounds.maxZ)
							sceneBounds.maxZ = r.maxZ;
						if (r.minX < sceneBounds.minX)
							sceneBounds.minX = r.minX;
						if (r.minY < sceneBounds.minY)
							sceneBounds.minY = r.minY;
						if (r.minZ < sceneBounds.minZ)
							sceneBounds.minZ = r.minZ;
					}
				} 
			} else {
				sceneBounds.maxX = 1.0;
				sceneBounds.minX = -1.0;
				sceneBounds.maxY = 1.0;
				sceneBounds.minY = -1.0;
				sceneBounds.maxZ = 1.0;
				sceneBounds.minZ = -1.0;
			}
		}

	}

	/**
	 * Frames for playback. Each consecutive pair k1, k2 is interpolated using the view count from
	 * the settings tabs, and every element of that result except its last is appended. Example:
	 * three keyframes with 10 elements per pair result give 2 × 9 = 18 frames.
	 */
	final Vector interpolateKeyframes() {

		final Vector points = new Vector();
		// Builds the frames from consecutive pairs of keyframes.
		// Fewer than two keyframes give an empty result.
		for (int j = 0; j < keyframes.size() - 1; j++) {
			final Keyframe k1 = (Keyframe) keyframes.get(j);
			final Keyframe k2 = (Keyframe) keyframes.get(j + 1);
			Vector v = k1.interpolate(k2, tabbedPane.getViewCount());
			for (int i = 0; i < v.size() - 1; i++) {
				points.add(v.get(i));
			}
		}
		return points;
	}

	/**
	 * Hiding this pane also hides the main GL component and the full-screen frame, so the separate
	 * frame does not stay on screen by itself.
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
		if (mainRenderer != null) {
			if (glCanvas != null)
				glCanvas.setVisible(false);
			else
				panelView.setVisible(false);
		}

		if (fullScreenFrame != null) {
			fullScreenFrame.setVisible(false);
		}

	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentResized(ComponentEvent e) {

	}

	@Override
	public void componentShown(ComponentEvent e) {

	}

	/**
	 * Calls resetView on every renderer. It is reached from the default-view button and from its
	 * keyboard shortcut.
	 */
	private void refreshRenderers() {
		for (int i = 0; i < renderers.size(); i++) {
			SceneView r = (SceneView) renderers.get(i);
			r.resetView();
		}
	}

	private ActionListener zoomListener() {
		return new ExaggerationListener(this);
	}

	private ActionListener fullScreenListener() {
		return new ToggleOptionListener(this);
	}

	/**
	 * Does nothing unless full screen is on; otherwise it behaves the same as setLocked(false).
	 */
	public void exitFullScreen() {
		if (fullScreen) {
			setLocked(false);
		}
	}

	/**
	 * Always answers with the main renderer, even while the secondary one is shown in full screen.
	 */
	@Override
	public DataSetListener getSelectedItem() {
		return mainRenderer;
	}

	@Override
	public JTabbedPane getSettingsTabs() {
		return tabbedPane;
	}

	private FocusAdapter exaggerationFocusListener() {
		return new ExaggerationFocusListener(this);

	}

	/**
	 * Reports the full-screen state as the editing state.
	 */
	@Override
	public boolean isEditing() {
		return fullScreen;
	}
	private java.awt.event.KeyListener exaggerationKeyListener() {
		return new EnterKeyListener(this);
	}

	/**
	 * A zero minimum lets layout managers shrink this pane to any size.
	 */
	@Override
	public final Dimension getMinimumSize() {
		return new Dimension(0, 0);
	}

	/**
	 * The constructor sets exactly one of panelView and glCanvas; secondaryPanel is always
	 * created.
	 */
	private GLJPanel panelView;
	private GLCanvas glCanvas;
	private GLJPanel secondaryPanel;
	private GLCapabilities primaryCapabilities = null;
	private GLCapabilities secondaryCapabilities = null;
	

	/**
	 * Checks whether active stereo is available by opening a test canvas.
	 * 
	 * @return the capabilities after the check
	 */

	public static GLCapabilities checkStereoCapabilities() {
		
		final GLProfile profile = GLProfile.get("GL2");
		GLCapabilities cap = new GLCapabilities(profile);
		cap.setStereo(true);
		// A throwaway frame is shown and painted so the stereo GLCanvas added to it gets realized
		// before its chosen capabilities are read. The frame is disposed immediately afterwards.
		JFrame frame = new JFrame();
		frame.setSize(300, 200);
		frame.setTitle("Checking aktiv stereo capability");
		frame.setLocationRelativeTo(null);
		frame.toBack();
		frame.setVisible(true);
		frame.paint(frame.getGraphics());
		GLCanvas canvas = new GLCanvas(cap);
		frame.getContentPane().add(canvas);
		canvas.paint(canvas.getGraphics());
		GLCapabilitiesImmutable chosen = canvas.getChosenGLCapabilities();
		System.out.println(cap.toString());
		frame.dispose();
		// If no capabilities were chosen, the request comes back with stereo switched off, and the
		// constructor then falls back to plain GL2. Otherwise a mutable clone of the chosen set is
		// returned, and its getStereo tells whether stereo was granted.
		if (chosen == null) {
			cap.setStereo(false);
			return cap;
		}
		return (GLCapabilities) chosen.cloneMutable();
	}

	private ActionListener synthProfileListener() {
		return new UpdateListener(this);
	}

	/**
	 * Returns the width of the main GL component, replaced by the secondary panel's width while
	 * full screen is on. getViewHeight follows the same rule for height.
	 */
	public int getViewWidth() {
		int w = 0;
		if (glCanvas != null)
			w = glCanvas.getWidth();
		else
			w = panelView.getWidth();
		if (fullScreen && secondaryPanel != null)
			w = secondaryPanel.getWidth();
		return w;
	}

	public int getViewHeight() {
		int h = 0;
		if (glCanvas != null)
			h = glCanvas.getHeight();
		else
			h = panelView.getHeight();
		if (fullScreen && secondaryPanel != null)
			h = secondaryPanel.getHeight();
		return h;

	}

	/**
	 * Builds the toolbar and assigns the button fields used by actionPerformed, setBusy,
	 * setFullViewMode and the toggle methods, so it must run before any of those. The colour,
	 * save, print, default-view and info buttons report to this window's actionPerformed; every
	 * other control gets its own listener object.
	 */
	public javax.swing.JToolBar createToolBar(boolean appendStereoButton) {
		// This local toolBar shadows the field; the constructor stores the returned bar into the
		// field.
		javax.swing.JToolBar toolBar = new javax.swing.JToolBar("3D-View");
		final Dimension tbbDim = MainApp.toolbarButtonSize;

		stopIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/STOP.GIF", this));

		/* COLOR MENU */
		ImageIcon colorIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/COLORSW.GIF", this));

		colorButton = new javax.swing.JButton(colorIcon);
		colorButton.setPreferredSize(tbbDim);
		colorButton.setMaximumSize(tbbDim);
		colorButton.setSize(tbbDim);
		colorButton.setSelected(false);
		colorButton.setToolTipText(MainApp
				.localize("Auswahl der Hintergrund-Farbe"));
		colorButton.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		colorButton.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		colorButton.addActionListener(this);
		toolBar.add(colorButton);

		/* Save button for image */
		ImageIcon iconSave = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/SAVE.GIF", this));
		saveButton = new javax.swing.JButton(iconSave);
		saveButton.setSelected(false);
		saveButton.setPreferredSize(tbbDim);
		saveButton.setMaximumSize(tbbDim);
		saveButton.setSize(tbbDim);
		saveButton.setToolTipText(MainApp
				.localize("3D-Fenster als Image speichern"));
		saveButton.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		saveButton.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		saveButton.addActionListener(this);
		toolBar.add(saveButton);

		/* print button for image */
		ImageIcon iconPrint = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/DRUCK.gif", this));
		printButton = new javax.swing.JButton(iconPrint);
		printButton.setSelected(false);
		printButton.setPreferredSize(tbbDim);
		printButton.setMaximumSize(tbbDim);
		printButton.setSize(tbbDim);
		printButton.setToolTipText(MainApp.localize("3D-Fenster drucken"));
		printButton.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		printButton.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		printButton.addActionListener(this);
		toolBar.add(printButton);

		ImageIcon iconDefault = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/DEFAULT.GIF", this));
		defaultViewButton = new javax.swing.JButton(iconDefault);
		defaultViewButton.setSelected(false);
		defaultViewButton.setMaximumSize(tbbDim);
		defaultViewButton.setToolTipText(MainApp.localize("Gesamtansicht"));
		defaultViewButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		defaultViewButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		defaultViewButton.addActionListener(this);
		toolBar.add(defaultViewButton);

		mapIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/MAPVIEW.GIF", this));
		mapViewButton = new JButton(mapIcon);
		mapViewButton.setSelected(false);
		mapViewButton.setMaximumSize(tbbDim);
		mapViewButton.setToolTipText(MainApp.localize("Kartensicht"));
		mapViewButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		mapViewButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		mapViewButton.addActionListener(mapViewListener());
		toolBar.add(mapViewButton);

		sectionIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/SECVIEW.GIF", this));
		sectionViewButton = new JButton(sectionIcon);
		sectionViewButton.setSelected(false);
		sectionViewButton.setMaximumSize(tbbDim);
		sectionViewButton.setToolTipText(MainApp.localize("Vertikale Sicht"));
		sectionViewButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		sectionViewButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		sectionViewButton.addActionListener(sectionListener());
		toolBar.add(sectionViewButton);

		/* ***************** DIRECTION COMBO BOX ****************** */
		directionCombo.setSize(new Dimension((int) (MainApp.fontSize * 5.0),
				(int) (MainApp.fontSize * 2.0)));
		directionCombo.setMaximumSize(new Dimension(
				(int) (MainApp.fontSize * 5.0), (int) (MainApp.fontSize * 2.0)));
		directionCombo.setPreferredSize(new Dimension(
				(int) (MainApp.fontSize * 5.0), (int) (MainApp.fontSize * 2.0)));
		directionCombo.setEditable(false);
		directionCombo.addActionListener(directionListener());
		directionCombo.setToolTipText(MainApp
				.localize("Standard Ansicht in Richtung (N,S,W,E,SW,NW,SE,NW) auswaehlen"));
		// The direction combo is sized to five by two font sizes and is added only on the GLJPanel
		// path.
		if (!MainApp.useGlCanvas)
			toolBar.add(directionCombo);

		/* ***************** ROTATION BUTTONS ****************** */
		rightIcon = new ImageIcon(
				JarImageLoader.loadJarImage(MainApp.classPath, "images/RIGHT.GIF", this));
		rotateRightButton = new javax.swing.JButton(rightIcon);
		rotateRightButton.setSelected(false);
		rotateRightButton.setMaximumSize(tbbDim);
		rotateRightButton.setToolTipText(MainApp
				.localize("Drehen gegen den Uhrzeigersinn oder Video abspielen"));
		rotateRightButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		rotateRightButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		rotateRightButton.addActionListener(rotateRightListener());
		toolBar.add(rotateRightButton);

		leftIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/LEFT.GIF", this));
		rotateLeftButton = new javax.swing.JButton(leftIcon);
		rotateLeftButton.setSelected(false);
		rotateLeftButton.setMaximumSize(tbbDim);
		rotateLeftButton.setToolTipText(MainApp
				.localize("Drehen im Uhrzeigersinn oder Video rueckwaerts abspielen"));
		rotateLeftButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		rotateLeftButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		rotateLeftButton.addActionListener(rotateLeftListener());
		toolBar.add(rotateLeftButton);

		ImageIcon iconInfo = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/INFO.GIF", this));
		infoButton = new javax.swing.JButton(iconInfo);
		infoButton.setToolTipText(MainApp.localize("Info"));
		infoButton.setSelected(false);
		infoButton.setPreferredSize(tbbDim);
		infoButton.setMaximumSize(tbbDim);
		infoButton.setSize(tbbDim);
		infoButton.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		infoButton.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		infoButton.addActionListener(this);
		// The info and synthetic-log buttons are created in all cases but added only when shaders
		// are on. Later code still calls setEnabled and setSelected on them.
		if (MainApp.useShaders)
			toolBar.add(infoButton);

		ImageIcon iconSphere = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/SYNLOG.GIF", this));
		synthLogButton = new javax.swing.JButton(iconSphere);
		synthLogButton.setToolTipText(MainApp
				.localize("Synthetisches Bohrprofil erstellen"));
		synthLogButton.setSelected(false);
		synthLogButton.setPreferredSize(tbbDim);
		synthLogButton.setMaximumSize(tbbDim);
		synthLogButton.setSize(tbbDim);
		synthLogButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		synthLogButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		synthLogButton.addActionListener(synthProfileListener());
		if (MainApp.useShaders)
			toolBar.add(synthLogButton);

		ImageIcon anchor = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/Anker.gif", this));
		javax.swing.JButton anchorButton = new javax.swing.JButton(anchor);
		anchorButton.setToolTipText(MainApp
				.localize("Setzen des Ankerpunktes & Mittelpunktes"));
		anchorButton.setPreferredSize(tbbDim);
		anchorButton.setMaximumSize(tbbDim);
		anchorButton.setSize(tbbDim);
		anchorButton.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		anchorButton.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		anchorButton.addActionListener(anchorListener());
		toolBar.add(anchorButton);

		ImageIcon dock = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/undock.gif", this));
		javax.swing.JButton resetButton = new javax.swing.JButton(dock);
		resetButton.setPreferredSize(tbbDim);
		resetButton.setMaximumSize(tbbDim);
		resetButton.setSize(tbbDim);
		resetButton.setEnabled(true);
		resetButton.setToolTipText(MainApp.localize("Voreinstellung"));
		resetButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		resetButton.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		resetButton.addActionListener(new ClearListener(this));
		toolBar.add(resetButton);

		toolBar.addSeparator();

		/* ***************** EXAGGERATION MENU ****************** */
		if (MainApp.useGlCanvas) {
			// On the GLCanvas path, exaggeration is edited in a text field with Enter-key and
			// focus-loss listeners. The GLJPanel path uses the editable zoomCombo instead, so
			// exaggerationField stays null there, which is why setZoom checks it.
			exaggerationField = new JTextField("1", 5);
			exaggerationField.setSize(new Dimension(50, 25));
			exaggerationField.setMaximumSize(new Dimension(50, 25));
			exaggerationField
					.setToolTipText(MainApp
							.localize("Einstellen der Uberhoehung"));
			exaggerationField.setEditable(true);
			exaggerationField.addKeyListener(exaggerationKeyListener());
			exaggerationField.addFocusListener(exaggerationFocusListener());
			toolBar.add(exaggerationField);
			toolBar.addSeparator();
		} else {
			zoomCombo.setSize(new Dimension((int) (MainApp.fontSize * 5.0),
					(int) (MainApp.fontSize * 2.0)));
			zoomCombo.setMaximumSize(new Dimension(
					(int) (MainApp.fontSize * 5.0), (int) (MainApp.fontSize * 2.0)));
			zoomCombo.setPreferredSize(new Dimension(
					(int) (MainApp.fontSize * 5.0), (int) (MainApp.fontSize * 2.0)));
			zoomCombo.setEditable(true);
			zoomCombo.addActionListener(zoomListener());
			zoomCombo.setToolTipText(MainApp
					.localize("Einstellen der Uberhoehung"));
			toolBar.add(zoomCombo);
		}

		toolBar.addSeparator();
		ImageIcon iconAnaglyphen = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/Anaglyphen.gif", this));
		anaglyphButton = new JButton(iconAnaglyphen);
		anaglyphButton.setSelected(false);
		anaglyphButton.setPreferredSize(tbbDim);
		anaglyphButton.setMaximumSize(tbbDim);
		anaglyphButton.setToolTipText(MainApp
				.localize("Anaglyphen ein/aus schalten"));
		anaglyphButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		anaglyphButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		anaglyphButton.addActionListener(anaglyphListener());
		toolBar.add(anaglyphButton);

		this.fullScreenIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/fullscreen.GIF", this));
		this.multiScreenIcon = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/multiscreen.GIF", this));
		fullScreenButton = new javax.swing.JButton(fullScreenIcon);
		fullScreenButton.setSelected(false);
		fullScreenButton.setSelected(false);
		fullScreenButton.setPreferredSize(tbbDim);
		fullScreenButton.setMaximumSize(tbbDim);
		fullScreenButton.setToolTipText(MainApp
				.localize("Full screen ein/aus"));
		fullScreenButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		fullScreenButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		fullScreenButton.addActionListener(fullScreenListener());
		toolBar.add(fullScreenButton);

		ImageIcon stereo = new ImageIcon(JarImageLoader.loadJarImage(
				MainApp.classPath, "images/Schutter.gif", this));
		javax.swing.JButton stereoButton = new javax.swing.JButton(stereo);
		stereoButton.setSelected(false);
		stereoButton.setPreferredSize(tbbDim);
		stereoButton.setMaximumSize(tbbDim);
		stereoButton.setToolTipText(MainApp
				.localize("Aktives Stereo ein/aus schalten"));
		stereoButton
				.setHorizontalTextPosition(javax.swing.AbstractButton.CENTER);
		stereoButton
				.setVerticalTextPosition(javax.swing.AbstractButton.BOTTOM);
		stereoButton.addActionListener(stereoListener());
		// The stereo button always exists and has its listener, but it appears only when the
		// caller asks for it.
		if (appendStereoButton)
			toolBar.add(stereoButton);

		toolBar.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// The toolbar can be dragged out of the pane and docked elsewhere.
		toolBar.setFloatable(true);
		toolBar.setOrientation(javax.swing.SwingConstants.HORIZONTAL);
		return toolBar;
	}

	/**
	 * No mode necessary
	 */

	@Override
	public void setMode(int mode) {
	}

	private ActionListener rotateLeftListener() {
		return new PlaybackToggleListener(this);
	}

	/**
	 * Lets the user pick a gif, bmp, tif, png or jpg file. The image is scaled and set as texture
	 * and overlay on the main renderer, and on the secondary renderer too while full screen is on.
	 */
	public void importImage() {
		BufferedImage image = null;
		Vector suffixes = new Vector();
		Vector accepted = new Vector();
		FileDialogs.resetSelection();
		suffixes.add(MainApp.localize("Bilddatei *.gif"));
		accepted.add(new String("gif"));
		suffixes.add(MainApp.localize("Bilddatei *.bmp"));
		accepted.add(new String("bmp"));
		suffixes.add(MainApp.localize("Bilddatei *.tif"));
		accepted.add(new String("tif"));
		suffixes.add(MainApp.localize("Bilddatei *.png"));
		accepted.add(new String("png"));
		suffixes.add(MainApp.localize("Bilddatei *.jpg"));
		accepted.add(new String("jpg"));

		String filename = FileDialogs.openFile(
				MainApp.localize("Bild einlesen"), suffixes, accepted,
				MainApp.mainFrame);
		// A cancelled dialog, a missing file or an image that fails to load leaves the textures
		// and imageScale unchanged.
		if (filename != null) {

			if (new File(filename).exists()) {
				image = JaiImageLoader.loadImage(filename);
			}
			if (image != null) {
				// Landscape images are scaled to 1920 wide; all others to 1080 high. Example:
				// 3840×2160 gives 1920/3840 = 0.5, 1000×2000 gives 1080/2000 = 0.54, and a square
				// image takes the height branch.
				if (image.getWidth() > image.getHeight())
					imageScale = (float) 1920 / (float) image.getWidth();
				else
					imageScale = (float) 1080 / (float) image.getHeight();

				BufferedImage scaledImage = ImageUtils.scaleImage(image,
						imageScale, imageScale, AffineTransformOp.TYPE_BILINEAR);
				mainRenderer.setTexture(scaledImage);
				mainRenderer.setOverlayImage(scaledImage);
				if (fullScreen) {
					if (secondaryRenderer != null)
						secondaryRenderer.setTexture(scaledImage);
					if (secondaryRenderer != null)
						secondaryRenderer.setOverlayImage(scaledImage);
				}
			}
		}
	}

	/**
	 * Builds a renderer at zoom 1 with the current sceneBounds, the application's default 3D
	 * background, this window as pick listener and a 640×480 view size. Light angles come from
	 * tabbedPane when it exists.
	 */
	private SceneView createRenderer() {
		SceneView r = new SceneView();
		r.setZoom(1.0f);
		r.setBounds(sceneBounds.minX, sceneBounds.minY, sceneBounds.minZ,
				sceneBounds.maxX, sceneBounds.maxY, sceneBounds.maxZ);
		r.setBackground(MainApp.backgroundColor3D);
		r.addPickListener(this);
		r.setViewSize(640, 480);
		
		r.setViewSize(640, 480);
		if (tabbedPane != null) {
			tabbedPane.applyLightAngles(r);
		}
		return r;
	}

	/**
	 * Creates an undecorated, fixed-size frame on fullScreenDevice's configuration and places it
	 * at that device's x with y 0. With more than one screen, a device at x 0 makes the frame use
	 * the primary screen's x instead, and a main window at negative x forces x 0. Example: a
	 * device at x 1920 with the main window at x 100 gives location (1920, 0). setLocked later
	 * sets the size and location again from the device bounds.
	 */
	public void createFullScreenFrame() {

		Rectangle r1 = primaryScreen.getDefaultConfiguration().getBounds();
		Rectangle r2 = fullScreenDevice.getDefaultConfiguration().getBounds();
		fullScreenFrame = new JFrame(
				fullScreenDevice.getDefaultConfiguration());
		fullScreenFrame.getContentPane().setLayout(new BorderLayout());
		fullScreenFrame.setResizable(false);
		fullScreenFrame.setUndecorated(true);

		try {
			int screenLocation = r2.x;
			if (screenCount > 1) {
				if (r2.x == 0)
					screenLocation = r1.x;
				if (MainApp.mainWindow.getLocation().x < 0)
					screenLocation = 0;
			}
			fullScreenFrame.setLocation(screenLocation, 0);
		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	private ActionListener mapViewListener() {
		return new ResetViewListener(this);
	}

	/**
	 * Print actual 3d image
	 */

	public void printView() {
		// Captures from the secondary renderer in full screen, otherwise from the main one, and
		// passes the image to ImagePrinter. Any exception is printed and then swallowed.
		try {
			BufferedImage bufferedImage = null;
			if (fullScreen)
				bufferedImage = secondaryRenderer.captureImage();
			else
				bufferedImage = mainRenderer.captureImage();
			ImagePrinter imagePrinter = new ImagePrinter(bufferedImage);

			imagePrinter.print();
		} catch (Exception ex) {
			System.out.println(ex);
			ex.printStackTrace();
		}
	}

	@Override
	public void onPoint(double x, double y, double z, double bear,
			Object dataSet) {
		for (int i = 0; i < renderers.size(); i++) {
		}
	}

	@Override
	public void updateView() {
		// Nothing is recomputed or redrawn while view refreshes are off. This includes bounds and
		// pick scale.
		if (!MainApp.viewRefreshOn)
			return;

		
		// pickScale starts at 1 and is recomputed only for the first renderer; the later renderer
		// reuses that value. Example: a main renderer 1280 wide in a pane 640 wide gives 2.0 for
		// both renderers.
		double pickScale = 1.0;
		// Bounds are recomputed first so that every renderer receives the same updated box.
		updateBounds();
		LineSegment.setSegment(sceneBounds);
		for (int i = 0; i < renderers.size(); i++) {
			SceneView renderer = (SceneView) renderers.get(i);
			
			renderer.setBounds(sceneBounds.minX, sceneBounds.minY, sceneBounds.minZ,
					sceneBounds.maxX, sceneBounds.maxY, sceneBounds.maxZ);
			if (i == 0 && getWidth() != renderer.getViewWidth()) {
				pickScale = (double) (renderer.getViewWidth())
						/ (double) (getWidth());
			}
			renderer.setPickScale(pickScale);
			renderer.refresh();
		}
	} 

	/**
	 * Removes the given layer from this view's list, then runs updateView.
	 */
	@Override
	public void selectElement(Layer d) {

		layers.remove(d);
		updateView();
		
	}

	/**
	 * Pushes the current sceneBounds to each renderer and refreshes it, without recomputing the
	 * bounds from the layers as updateView does.
	 */
	@Override
	public void reset() {
		for (int i = 0; i < renderers.size(); i++) {
			SceneView renderer = (SceneView) renderers.get(i);
			renderer.setBounds(sceneBounds.minX, sceneBounds.minY, sceneBounds.minZ,
					sceneBounds.maxX, sceneBounds.maxY, sceneBounds.maxZ);
			renderer.refresh();
		}

	}

	/** 
	 * Clear data
	 */
	
	@Override
	public void clearSelection() {				
		
		// Textures on both renderers are invalidated, and the shader programs and texture loader
		// are reset. setLocked calls this whenever it changes which GL surface is shown.
		if (secondaryRenderer != null)
			secondaryRenderer.invalidateTexture();
		
		mainRenderer.invalidateTexture();		
		
		ShaderPrograms.resetPrograms();
		TextureLoader.clear();
		// Deselects every layer in the application-wide MainApp.layers, not only the layers held
		// by this view.
		for (int i = 0; i < MainApp.layers.size(); i++) {
			Layer row = (Layer) MainApp.layers.get(i);
			row.deselect();
		}

	}

	/**
	 * After this call the frames and all keyframes are empty on both renderers.
	 */
	public void rebuildProfile() {
		frames = null;
		mainRenderer.setFrames((Vector) null);
		if (secondaryRenderer != null)
			secondaryRenderer.setFrames((Vector) null);
		keyframes.removeAllElements();
		Keyframe k = null;
		if (!fullScreen)
			k = mainRenderer.getViewState().copy();					
		else {
			if (secondaryRenderer != null) {
				secondaryRenderer.setFrames(frames);
				k = secondaryRenderer.getViewState().copy(); 
			}
		}
		if (k != null)
			k.addItems(layers, true);		
	}

	private ActionListener rotateRightListener() {
		return new PlayPauseListener(this);
	}

	private ActionListener anchorListener() {
		return new RefreshViewListener(this);
	}
	/***
	 * Save image
	 ***/

	public void saveImage() {

		BufferedImage bufferedImage = null;
		String value;
		float factor;
		try {
			// In full screen the secondary renderer is captured as it is. Otherwise, on the
			// GLJPanel path and outside the reader edition, the user is first asked for a
			// magnification.
			if (fullScreen) {
				if (secondaryRenderer != null)
					bufferedImage = secondaryRenderer.captureImage();
			} else {
				if (!MainApp.isReaderEdition && panelView != null) {
					value = JOptionPane.showInputDialog(
							MainApp.mainWindow,
							MainApp.localize("Vergroesserung (0.1 .. 4)")
									+ ":",
							MainApp.localize("Eingabe des Vergroesserungsfaktors"),
							javax.swing.JOptionPane.QUESTION_MESSAGE);
					// Cancelling the dialog returns null, which ends the method without saving
					// anything.
					if (value == null)
						return;

					factor = 1.0f;

					
					// Unparsable or out-of-range input falls back to 1. Example: "2" stays 2,
					// while "5" and "abc" both become 1.
					try {
						factor = Float.parseFloat(value);
						if ((factor < 0.1) || (factor > 4.0f)) {
							System.out
									.println("Value not in range 0.1 .. 4");
							factor = 1.0f;
						}
					} catch (Exception ex) {
						System.out.println("Value not in range 0.1 .. 4");
						factor = 1.0f;
					}
					
					// The panel is resized by the factor, refreshed and captured, then restored to
					// its old size and refreshed again, so the capture is taken at the scaled
					// panel size. Example: an 800×600 panel at factor 2 is captured at 1600×1200.
					int w = panelView.getWidth();
					int h = panelView.getHeight();					
					panelView.setSize((int)(w *factor),(int) (h* factor));					
					mainRenderer.refresh();
					bufferedImage = mainRenderer.captureImage();
					panelView.setSize(w, h);
					mainRenderer.refresh();
					
				} else
					bufferedImage = mainRenderer.captureImage();
			}
			
			// Errors from capture or export are printed and swallowed.
			ImageExporter.saveImage(bufferedImage);
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println(ex);
		}

	}

	/**
	 * Snapshots the visible view with the current layers and appends it to keyframes.
	 * interpolateKeyframes interpolates between consecutive snapshots.
	 */
	public void addKeyframe() {

		Keyframe k = null;
		// The snapshot follows what is visible: the main renderer normally, the secondary one in
		// full screen. If full screen is on with no secondary renderer, nothing is added.
		if (!fullScreen)
			k = mainRenderer.getViewState().copy();
		else {
			if (secondaryRenderer != null)
				k = secondaryRenderer.getViewState().copy();
		}
		if (k != null) {
			k.addItems(layers,true);
			keyframes.add(k);
		}
	}

	/**
		 * Export Curve items to povray and vrml
		 */
		@Override
		public void repaintAll() {
			boolean ok = false;
			// Export proceeds only if at least one selected layer is a GeologicalUnit. Otherwise a
			// warning is shown and no file dialog opens.
			for (int j = 0; j < layers.size(); j++) {									
				Layer l = (Layer) layers.get(j);
				if (l.selected)
					if (l instanceof GeologicalUnit) {
						ok = true;
						break;
					}
			}
			if (!ok) {
				JOptionPane
						.showMessageDialog(MainApp.mainFrame,
								MainApp.localize("Keine Schichten im 3D-View vorhanden"),
								MainApp.localize("Export nicht moeglich"),
								javax.swing.JOptionPane.WARNING_MESSAGE);
				return;
			}
	
			// Offers .pov and .wrl. The extension of the chosen name decides the format; any name
			// whose extension is not wrl (ignoring case) is written as POV-Ray.
			Vector suffixes = new Vector();
			Vector accepted = new Vector();
			FileDialogs.resetSelection();
			suffixes.add(new String("POV-Datei *.pov"));
			accepted.add(new String("pov"));
			suffixes.add(new String("VRML-Datei *.wrl"));
			accepted.add(new String("wrl"));
		
			String fileName = FileDialogs.saveFile(
					MainApp.localize("VRML- or POV Datei"), suffixes, accepted);
			if (fileName != null) {
				PrintWriter out = null;
				try {
					out = new PrintWriter(new BufferedWriter(new FileWriter(
							fileName)));
					if (FileNameUtils.getExtension(fileName)
							.compareToIgnoreCase("wrl") == 0) {
						out.println("#VRML V2.0 utf8");
						out.println("#(c) Copyright 2011 Example Company GmbH, GSI3D  ");
						out.println("DEF NavInfo01 NavigationInfo {");
						out.println("headlight TRUE");						
						out.println("type \"ANY\" }");
						out.println("Transform {");
						// VRML only: everything is wrapped in a Transform that centres x and y and
						// shifts z by -2 × maxZ × exaggeration. Example: x 0..100, y 0..50, maxZ
						// 10 and exaggeration 5 give translation -50.0 -25.0 -100.0.
						out.println("translation "
								+ (-1.0
										* (sceneBounds.minX + (sceneBounds.maxX - sceneBounds.minX)
												/ 2.0))
								+ " "
								+ (-1.0
										* (sceneBounds.minY + (sceneBounds.maxY - sceneBounds.minY)
												/ 2.0))							
								+ " "
								+ (-2.0 * (sceneBounds.maxZ)
										* MainApp.threeDExaggeration));
						out.println("children [");
					}
					
					
					// Writes only selected GeologicalUnit layers, using the same test as the check
					// above, with the current exaggeration.
					for (int j = 0; j < layers.size(); j++) {						
						Layer l = (Layer) layers.get(j);
						if (l.selected) 
							if (l instanceof GeologicalUnit) {
								GeologicalUnit ci=(GeologicalUnit)l;
								if (FileNameUtils.getExtension(fileName)
										.compareToIgnoreCase("wrl") == 0) {
									ci.writeVrml(out,MainApp.threeDExaggeration);
								} else {
									ci.writePovray(out,MainApp.threeDExaggeration);
								}
							}											
					}
					// Closes the children list and the Transform opened in the VRML header.
					if (FileNameUtils.getExtension(fileName)
							.compareToIgnoreCase("wrl") == 0)
						out.println("] } ");
					out.close();
				} catch (Exception ex) {
					System.out.println(ex);
					ex.printStackTrace();
					if (out != null) {
						out.close();
						new File(fileName).delete();
					}
					JOptionPane.showMessageDialog(MainApp.mainFrame,
							ex.toString(),
							MainApp.localize("Export nicht moeglich"),
							javax.swing.JOptionPane.ERROR_MESSAGE);
				}
			}
		}

	public ActionListener defaultViewListener() {
		return new ExportMovieListener(this);
	}

	private ActionListener sectionListener() {
		return new RotateUpListener(this);
	}

	/**
	 * Busy true sets stereo mode on the main renderer, and on the secondary renderer in full
	 * screen. It also leaves full-view mode, switches off probe and video modes, and disables the
	 * info and synthetic-log buttons. Busy false clears stereo mode and re-enables the buttons.
	 * inFullView mirrors the busy flag.
	 */
	public void setBusy(boolean busy) {
		if (busy) {
			mainRenderer.setStereoMode(true);
			if (fullScreen && secondaryRenderer != null)
				secondaryRenderer.setStereoMode(true);
			setFullViewMode(false);
			inFullView = true;
			if (probeActive)
				toggleProbe();
			if (videoMode)
				toggleVideoMode();

			infoButton.setEnabled(false);
			synthLogButton.setEnabled(false);
		} else {
			mainRenderer.setStereoMode(false);
			if (fullScreen && secondaryRenderer != null)
				secondaryRenderer.setStereoMode(false);
			inFullView = false;

			infoButton.setEnabled(true);
			synthLogButton.setEnabled(true);
		}
	}

	/**
	 * Acts only when the flag differs from maximized. Entering calls setBusy(false) first, turns
	 * anaglyph on, switches probe and video off, and disables the two pick buttons. Leaving
	 * re-enables the buttons and turns anaglyph off. setBusy(true) calls this with false, and this
	 * method calls setBusy only with false, so the pair does not recurse.
	 */
	public void setFullViewMode(boolean flag) {
		if (flag != maximized) {
			maximized = flag;
			if (flag) {
				setBusy(false);
				mainRenderer.setAnaglyph(true);
				if (fullScreen && secondaryRenderer != null)
					secondaryRenderer.setAnaglyph(true);
				if (probeActive)
					toggleProbe();
				if (videoMode)
					toggleVideoMode();
				infoButton.setEnabled(false);
				synthLogButton.setEnabled(false);
			} else {
				infoButton.setEnabled(true);
				synthLogButton.setEnabled(true);
				mainRenderer.setAnaglyph(false);
				if (fullScreen && secondaryRenderer != null)
					secondaryRenderer.setAnaglyph(false);
			}
		}
	}

	private void chooseBackground() {
		Color color = JColorChooser.showDialog(MainApp.mainWindow,
				MainApp.localize("Auswahl der Hintergrundfarbe"),
				backgroundColor);
		// A cancelled chooser returns null and leaves the colour unchanged.
		if (color != null) {
			backgroundColor = color;
			// Apply changed background immediate
			for (int i = 0; i < renderers.size(); i++) {
				SceneView r = (SceneView) renderers.get(i);
				r.setBackground(backgroundColor);
			}
		}
	}

	@Override
	public void setShowGrid(boolean flag) {
		// True saves the current resizeCursor in moveCursor and switches to the move cursor; false
		// restores the saved cursor. Calls need to alternate: two trues in a row overwrite the
		// saved cursor with the move cursor.
		if (flag) {
			moveCursor = resizeCursor;
			setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			resizeCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
		} else {
			resizeCursor = moveCursor;
			setCursor(resizeCursor);
		}
	}

	@Override
	public void setCursor(Cursor cursor) {
		// The cursor is mirrored onto the full-screen frame so it also shows there.
		super.setCursor(cursor);
		if (fullScreenFrame != null)
			fullScreenFrame.setCursor(cursor);
	}

	/** 
	 * Set zoom value
	 * @param value
	 */
	@Override
	public void setZoom(float value) {
		// Formats the value as an integer string when it has no fraction, then selects the
		// matching combo entry or inserts one. Example: 10.0 becomes "10" and selects the preset;
		// 2.5 becomes "2.5", matches nothing and is inserted at index 0.
		boolean found = true;
		String zoomString = Float.toString(value);
		if ((float) ((int) value) - value == 0)
			zoomString = Integer.toString((int) value);

		for (int i = 0; i < zoomCombo.getItemCount(); i++) {
			String d = (String) zoomCombo.getItemAt(i);
			if (d.compareToIgnoreCase(zoomString) == 0) {
				found = false;
				zoomCombo.setSelectedIndex(i);
			}
		}
		// found stays true only when no item matched; in that case the string is inserted and
		// selected.
		if (found) {
			zoomCombo.insertItemAt(zoomString, 0);
			zoomCombo.setSelectedIndex(0);
		}
		// The value also goes to every renderer, the text field (as a float string such as "10.0")
		// and MainApp.threeDExaggeration, which the VRML and POV-Ray export reads.
		for (int i = 0; i < this.renderers.size(); i++) {
			SceneView r = (SceneView) renderers.get(i);
			r.setZoom(value);
		}
		if (exaggerationField != null)
			exaggerationField.setText(java.lang.Float.toString(value));
		MainApp.threeDExaggeration = value;

	}

	public void hideFullScreenButton() {
		fullScreenButton.setVisible(false);
	}

	/**
	 * Switch between full and standard screen
	 */
	
	@Override
	public void setLocked(boolean flag) {

		// The main window shows as busy for the whole switch and is cleared at the end in both
		// branches.
		MainApp.mainWindow.setBusy(true);

		if (flag) {
			fullScreen = true;
			fullScreenButton.setIcon(multiScreenIcon);

			if (fullScreenFrame == null)
				createFullScreenFrame();

			// The secondary view starts from the main renderer's current view state. The frame is
			// then sized and placed over the full-screen device's bounds, kept on top, and given
			// secondaryPanel.
			secondaryRenderer.setViewState(mainRenderer.getViewState());
			Rectangle r = fullScreenDevice.getDefaultConfiguration()
					.getBounds();
			fullScreenFrame.setSize(r.width, r.height);
			fullScreenFrame.setLocation(r.x, r.y);
			fullScreenFrame.setAlwaysOnTop(true);
			fullScreenFrame.getContentPane().add(secondaryPanel,
					BorderLayout.CENTER);
			fullScreenFrame.setVisible(true);
			this.fullScreen = true;	
			// Auto refresh is on only while the secondary panel is visible, and the main GL
			// component is hidden meanwhile.
			secondaryRenderer.setAutoRefresh(true);
			if (panelView != null)  
				panelView.setVisible(false);
			if (glCanvas != null)
				glCanvas.setVisible(false);
			
			clearSelection();
			updateView();
		} else {
			fullScreenButton.setIcon(fullScreenIcon);
			// Leaving acts only when full screen is on. The frame is hidden and shrunk to 10×10,
			// the secondary renderer is refreshed once and its auto refresh turned off, and the
			// main GL component is shown again.
			if (fullScreen && fullScreenFrame != null) {
				fullScreenFrame.setVisible(false);
				fullScreen = false;
				fullScreenFrame.setSize(10, 10);
				secondaryRenderer.refresh();
				secondaryRenderer.setAutoRefresh(false);
				if (panelView != null)
					panelView.setVisible(true);
				if (glCanvas != null)
					glCanvas.setVisible(true);
				
				clearSelection();
				updateView();
				// Setting always-on-top briefly brings the main window in front of other windows,
				// and it is released again at once.
				MainApp.mainWindow.setAlwaysOnTop(true);
				MainApp.mainWindow.toFront();
				MainApp.mainWindow.setAlwaysOnTop(false);
			}
		}
		MainApp.mainWindow.setBusy(false);
	}

	public void updateFrames() {
		// Recomputed from keyframes each time. The secondary renderer is updated only while
		// full screen is active.
		frames = interpolateKeyframes();
		mainRenderer.setFrames(frames);
		if (fullScreen && secondaryRenderer != null)
			secondaryRenderer.setFrames(frames);
	}

	private ActionListener directionListener() {
		return new CompassDirectionListener(this);
	}

	public void toggleVideoMode() {
		// Video mode arms picking in pick mode on every renderer, shows the synthetic-log cursor
		// and selects synthLogButton. It clears probeActive, so the two mode flags are not both
		// set. Turning it off disarms picking and restores the default cursor.
		if (videoMode) {
			infoButton.setSelected(false);
			videoMode = false;
			synthLogButton.setSelected(false);
			for (int i = 0; i < renderers.size(); i++) {
				SceneView r = (SceneView) renderers.get(i);
				r.setPickMode(false);
				r.setPickArmed(false);
				resizeCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				setCursor(resizeCursor);
			}
		} else {

			synthLogButton.setSelected(true);
			infoButton.setSelected(false);
			probeActive = false;
			videoMode = true;

			for (int i = 0; i < renderers.size(); i++) {
				SceneView r = (SceneView) renderers.get(i);
				r.setPickArmed(true);
				r.setPickMode(true);
				resizeCursor = IconFactory.getSyncLogCursor();
				setCursor(resizeCursor);
			}
		}
	}

	/**
	 * Re-applies resizeCursor, the cursor last set by the mode toggles or setShowGrid.
	 */
	public void restoreCursor() {
		setCursor(resizeCursor);
	}

	public void toggleProbe() {
		// Probe mode arms picking without pick mode, shows the info cursor and selects infoButton,
		// clearing videoMode and the synthetic-log selection. Turning it off disarms picking and
		// restores the default cursor.
		if (probeActive) {
			infoButton.setSelected(false);
			probeActive = false;
			for (int i = 0; i < renderers.size(); i++) {
				SceneView r = (SceneView) renderers.get(i);
				r.setPickArmed(false);
				resizeCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
				setCursor(resizeCursor);
			}

		} else {
			infoButton.setSelected(true);
			probeActive = true;
			synthLogButton.setSelected(false);
			videoMode = false;
			for (int i = 0; i < renderers.size(); i++) {
				SceneView r = (SceneView) renderers.get(i);
				r.setPickArmed(true);
				resizeCursor = IconFactory.getInfoCursor();
				setCursor(resizeCursor);
			}
		}

	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {

		/* COLORS BUTTON */
		if (actionEvent.getSource() == colorButton) {
			chooseBackground();
		}

		/* SAVE BUTTON */
		if (actionEvent.getSource() == saveButton) {			
				saveImage();
		}
		/* Print button */
		if (actionEvent.getSource() == printButton) {
			printView();
		}

		/* DEFAULT BUTTON */
		if (actionEvent.getSource() == defaultViewButton)
			refreshRenderers();

		/* Information */
		if (actionEvent.getSource() == infoButton) {
			toggleProbe();
		}

	}

	@Override
	public void keyPressed(KeyEvent e) {

		// modifiers is a single code, not a bitmask: each later check overwrites the earlier one,
		// so Shift wins over AltGr, Alt and Ctrl. Example: Ctrl+Shift+S gives 4, Ctrl+S gives 1,
		// and no modifier gives 0.
		int modifiers = 0;
		int specKey = KeyEvent.VK_UNDEFINED;

		if (e.isControlDown())
			modifiers = 1;
		if (e.isAltDown())
			modifiers = 2;
		if (e.isAltGraphDown())
			modifiers = 3;
		if (e.isShiftDown())
			modifiers = 4;

		// Each configured shortcut pairs a modifier code (getPrimary) with a key code
		// (getSecondary). All shortcuts are checked, so every shortcut matching the same pair
		// runs.
		int keyCode = e.getKeyCode();

		/* Short cut for background color */
		if ((MainApp.backgroundButton.getPrimary() == modifiers)
				&& (MainApp.backgroundButton.getSecondary() == keyCode)) {
			chooseBackground();
		}

		/* Short cut for Save image */
		if ((MainApp.saveButton.getPrimary() == modifiers)
				&& (MainApp.saveButton.getSecondary() == keyCode)) {
			saveImage();
		}

		/* Short cut for Print image */
		if ((MainApp.printButton.getPrimary() == modifiers)
				&& (MainApp.printButton.getSecondary() == keyCode)) {
			printView();
		}

		/* Short cut for default (view) */
		if ((MainApp.defaultButton.getPrimary() == modifiers)
				&& (MainApp.defaultButton.getSecondary() == keyCode)) {
			refreshRenderers();
		}

		/* Short cut info */
		if ((MainApp.infoButton.getPrimary() == modifiers)
				&& (MainApp.infoButton.getSecondary() == keyCode)) {
			toggleProbe();
		}

	}

}
