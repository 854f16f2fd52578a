/*
 * Builds the drill-log view: a plot canvas in the center, a toolbar of icon buttons above it and a
 * coordinate label below. Each button gets a listener object that keeps a reference back to this
 * pane and uses its package-visible fields, chiefly the canvas, the current log, the move flag and
 * the depth entries. showLog hands a log and a world extent to the canvas and makes it the current
 * log, which the save, depth and cursor listeners then read. The view actions go straight to the
 * canvas.
 */
package app.ui3;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.math.LabeledPoint3d;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.WorldInfo;
import image.JarImageLoader;
import profile.BohrProfileLayer;

//######################################################################

final class DrillLogPane extends JRootPane
{
	private final JButton restoreButton;
	/**
	 * Package-visible so that BackgroundColorListener can use it as the parent of its color
	 * dialog.
	 */
	final JButton colorButton;
	private final JButton depthButton;
	/**
	 * Shared with the view listeners, which call fitView, zoomIn, zoomOut, undoView, setMode and
	 * setBackgroundColor on it directly.
	 */
	final PlotPanel canvas;
	/**
	 * Null until showLog runs. getLogData then returns null, and the listeners that read this
	 * field directly need it set.
	 */
	BohrProfileLayer currentLog = null;
	private final JLabel coordLabel;
	private final String coordTemplate = "X:  Y:";
	/**
	 * Filled with LabeledPoint3d entries by DepthInputListener, one for each confirmed depth
	 * dialog.
	 */
	final Vector depthEntries;
	private JLabel logLabel;
	/**
	 * Package-visible for MoveToggleListener, which sets its selected state.
	 */
	JButton moveButton;
	/**
	 * Toggled by MoveToggleListener together with the canvas mode and moveButton's selected state.
	 */
	boolean moveActive = false;



	//######################################################################
	public DrillLogPane()
	{
		getContentPane().setLayout(new BorderLayout());
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);

		// The canvas receives this pane. The cursor listener added to the canvas changes this
		// pane's cursor, not the canvas's.
		canvas = new PlotPanel(this);
		canvas.addMouseListener(createCursorListener());
		getContentPane().add(canvas, BorderLayout.CENTER);
		depthEntries = new Vector<LabeledPoint3d>();
		JToolBar toolbar = new JToolBar();
		// Buttons are square, at one and a half times the app font size truncated to whole pixels:
		// a font size of 13 gives 19 by 19.
		Dimension bsize = new Dimension((int) (1.5F * MainApp.fontSize), (int) (1.5F * MainApp.fontSize));
		ImageIcon hintergrund = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/COLORSW.GIF", this));
		this.colorButton = new JButton(hintergrund);
		this.colorButton.setBorderPainted(false);
		this.colorButton.setPreferredSize(bsize);
		this.colorButton.setMaximumSize(bsize);
		this.colorButton.setSize(bsize);
		this.colorButton.setToolTipText(MainApp.localize("Auswahl der Hintergrund-Farbe"));
		this.colorButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.colorButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.colorButton.addActionListener(createColorListener());
		toolbar.add(this.colorButton);
		
		ImageIcon discimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SAVE.GIF", this));
		JButton disket = new JButton(discimage);
		disket.setSelected(false);
		disket.setPreferredSize(bsize);
		disket.setMaximumSize(bsize);
		disket.setSize(bsize);
		disket.setToolTipText(MainApp.localize("Speichern der Bohrbeschreibung als Text"));
		disket.setHorizontalTextPosition(SwingConstants.CENTER);
		disket.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Saves the current log's model as text through SaveTextListener.
		disket.addActionListener(createSaveListener());
		toolbar.add(disket);
		//################ Reset auf optimale Darstellungsgröße
		ImageIcon defaultimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DEFAULT.GIF", this));
		JButton defaultButton = new JButton(defaultimage);
		defaultButton.setBorderPainted(false);
		defaultButton.setPreferredSize(bsize);
		defaultButton.setMaximumSize(bsize);
		defaultButton.setSize(bsize);
		defaultButton.setToolTipText(MainApp.localize("Gesamtansicht"));
		defaultButton.setHorizontalTextPosition(SwingConstants.CENTER);
		defaultButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		// Full view, zoom in and zoom out only call the canvas and keep no state in this pane.
		defaultButton.addActionListener(createFullViewListener());
		toolbar.add(defaultButton);

		//#############Vergrößern
		ImageIcon loupeimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOM.GIF", this));
		JButton loupeButton = new JButton(loupeimage);
		loupeButton.setBorderPainted(false);
		loupeButton.setPreferredSize(bsize);
		loupeButton.setMaximumSize(bsize);
		loupeButton.setSize(bsize);
		loupeButton.setToolTipText(MainApp.localize("Ansicht vergroessern"));
		loupeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		loupeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		loupeButton.addActionListener(createZoomInListener());
		toolbar.add(loupeButton);

		//#############Verkleinern
		ImageIcon loupeMimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZOOMM.GIF", this));
		JButton loupeMButton = new JButton(loupeMimage);
		loupeMButton.setBorderPainted(false);
		loupeMButton.setPreferredSize(bsize);
		loupeMButton.setMaximumSize(bsize);
		loupeMButton.setSize(bsize);
		loupeMButton.setToolTipText(MainApp.localize("Ansicht verkleinern"));
		loupeMButton.setHorizontalTextPosition(SwingConstants.CENTER);
		loupeMButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		loupeMButton.addActionListener(createZoomOutListener());
		toolbar.add(loupeMButton);

		ImageIcon moveimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/MOVE.GIF", this));
		this.moveButton = new JButton(moveimage);
		this.moveButton.setBorderPainted(false);
		this.moveButton.setPreferredSize(bsize);
		this.moveButton.setMaximumSize(bsize);
		this.moveButton.setSize(bsize);
		this.moveButton.setToolTipText(MainApp.localize("Verschieben"));
		this.moveButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.moveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.moveButton.addActionListener(createMoveListener());

		//#############Zoom zurück zur letzten Darstellung
		ImageIcon zoomBackimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ZO_BACK.GIF", this));
		this.restoreButton = new JButton(zoomBackimage);
		this.restoreButton.setBorderPainted(false);
		this.restoreButton.setPreferredSize(bsize);
		this.restoreButton.setMaximumSize(bsize);
		this.restoreButton.setSize(bsize);
		this.restoreButton.setToolTipText(MainApp.localize("Letze Sicht wiederherstellen"));
		this.restoreButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.restoreButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.restoreButton.addActionListener(createRestoreListener());
		toolbar.add(this.restoreButton);
		// The restore button stays disabled until setRestoreEnabled is called with true.
		this.restoreButton.setEnabled(false);
		
		//#############Teufenschreiben
		ImageIcon spimage = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SP.GIF", this));
		this.depthButton = new JButton(spimage);
		this.depthButton.setBorderPainted(false);
		this.depthButton.setPreferredSize(bsize);
		this.depthButton.setMaximumSize(bsize);
		this.depthButton.setSize(bsize);
		this.depthButton.setToolTipText(MainApp.localize("Schreiben der Koordinaten und Schichtteufe"));
		this.depthButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.depthButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.depthButton.addActionListener(createDepthListener());
		// Starts empty. showLog puts the log name here, and showDrillLog a title with the
		// position.
		this.logLabel = new JLabel("");

		toolbar.add(this.logLabel);

		// The toolbar is fixed, so its buttons cannot be dragged out into a separate window.
		toolbar.setFloatable(false);
		// The tooltip setting is process-wide in ToolTipManager, so the value set here,
		// heavyweight popups, is what remains after construction.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		getContentPane().add(toolbar, BorderLayout.NORTH);
		// Default cursor at start. CursorFeedbackListener switches it while the mouse is pressed
		// on the canvas.
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		//#############Anzeigefeld für aktuelle Mausposition
		JRootPane statusBar = new JRootPane();
		this.coordLabel = new JLabel();
		this.coordLabel.setPreferredSize(new Dimension(20, 15));
		this.coordLabel.setVerticalAlignment(SwingConstants.BOTTOM);
		// Shows the placeholder text until showCoordinates first runs.
		this.coordLabel.setText(this.coordTemplate);
		statusBar.getContentPane().add(this.coordLabel, BorderLayout.CENTER);
		// The status bar is a nested root pane whose content pane holds the coordinate label in
		// its center.
		getContentPane().add(statusBar, BorderLayout.SOUTH);
	}

	//######################################################################
	private ActionListener createSaveListener()
	{
		// Each create method returns a new listener bound to this pane, and the constructor calls
		// each of them once.
		return new SaveTextListener(this);
	}

	//######################################################################
	public final void setRestoreEnabled(boolean x)
	{
		this.restoreButton.setEnabled(x);
	}

	//######################################################################
	private ActionListener createColorListener()
	{
		return new BackgroundColorListener(this);
	}

	//#######################################################################
	private ActionListener createFullViewListener()
	{
		return new FullViewListener(this);
	}

	//#######################################################################
	private ActionListener createZoomInListener()
	{
		return new ZoomInListener(this);
	}

	//#######################################################################
	private ActionListener createZoomOutListener()
	{
		return new ZoomOutListener(this);
	}

	//#######################################################################
	private ActionListener createMoveListener()
	{
		return new MoveToggleListener(this);
	}

	//#######################################################################
	private ActionListener createRestoreListener()
	{
		return new RestoreViewListener(this);
	}

	//#######################################################################
	private ActionListener createDepthListener()
	{
		return new DepthInputListener(this);
	}

	//#######################################################################
	public final void showCoordinates(float x, float y)
	{
		// The first value is negated for the relative depth and the second is shown as it is: 12.5
		// and -3 give "Z (rel) :-12.5 Z (abs) :-3.0".
		Float relZ = new Float(-x);
		Float absZ = new Float(y);
		String xx = "Z (rel) :" + relZ.toString() + " Z (abs) :" + absZ.toString();
		
		this.coordLabel.setText(xx);
	}

	//######################################################################
	public final void showLog(BohrProfileLayer log, boolean newData)
	{
		// The log must not be null, since its bounds are read first.
		BoundingBox compBounds = log.getBounds();
		// The world height is the log's vertical span plus 25 on each side, truncated to int: a
		// span from 0 to 100.7 gives 150.
		int worldHeight = (int) (compBounds.maxY - compBounds.minY + 2 * 25);
		int worldWidth = 150;
		// The scale is 0.5 over the same padded span, kept as a float, so that span gives about
		// 0.00332.
		log.setScale(0.5f / ((float) (compBounds.maxY - compBounds.minY + 2 * 25)));
		WorldInfo newWorld = new WorldInfo(50.0, 50.0, worldWidth, worldHeight, 1.0f, 1.0f);
		// The canvas gets the data before currentLog is replaced, and the label and side panel
		// below then follow the new log.
		this.canvas.setData(log, newWorld, newData);
		this.currentLog = log;
		this.logLabel.setText(this.currentLog.getName());
		// Same side-panel update that CursorFeedbackListener makes when the mouse enters. Skipped
		// while no main window exists.
		if ((this.currentLog != null) && (MainApp.mainWindow != null)) MainApp.mainWindow.getSidePanel().getLogView().showDrillLog(this.currentLog
			.getEasting(), this.currentLog.getNorthing(), this.currentLog.getElevation(), "Drill log : " + this.currentLog.getName());
	}

	//######################################################################
	/**
	 * Shows the title with the log's place in the log label: its callers hand on the easting,
	 * northing and elevation that BohrProfileLayer gives under getMinZ, getMaxZ and getDefaultZ.
	 */
	public final void showDrillLog(double x, double y, double z, String title)
	{
		this.logLabel.setText(title + "   X: " + x + "   Y: " + y + "   Z0: " + z);
	}

	//#######################################################################
	public final void fitView()
	{
		// Same effect as the full-view toolbar button.
		this.canvas.fitView();
	}

	//######################################################################
	public final QuabebexProfile getLogData()
	{
		// Returns null when no log has been shown, otherwise the model behind the current log.
		QuabebexProfile geoLog = null;
		if (this.currentLog != null) geoLog = this.currentLog.getModel();
		return geoLog;
	}

	//#######################################################################
	private MouseListener createCursorListener()
	{
		return new CursorFeedbackListener(this);
	}
}
