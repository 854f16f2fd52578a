/*
 * Shows one profile model as a layer, in a 2D view and in OpenGL. The constructor takes the name
 * and depth extent from the model and links a settings dialog back to this layer. Painting passes
 * the layer scale, unit scale, palette and current LogLayout to the model's 2D drawing. draw3d
 * pushes the palette and settings into the model before it renders. The settings field is the
 * shared state: settingsDialog, setSettings and applyEdit replace it, and paint and draw3d read
 * it. Position, bounds and metadata queries all forward to the model.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import app.MainApp;
import app.LogLayout;
import app.quabebex.QuabebexProfile;
import app.quabebex.BoreProfileDialog;
import app.ui2.BoundingBox;
import contour.MetadataRecord;

/**
 * Layer that shows one QuabebexProfile in 2D and OpenGL. A LogLayout edited through
 * BoreProfileDialog controls its appearance.
 */
public class BohrProfileLayer extends Layer {
	QuabebexProfile model = null;
	private LogLayout settings = new LogLayout();
	JMenuItem commentMenuItem;
	BoreProfileDialog dialog;
	/**
	 * Unit scale handed to the model's draw2D, which draws depths at transform / scale pixels per
	 * metre; 1 keeps metres.
	 */
	float transform = 1.0f;
	/** the drawing area of the profile: fixed width, height the maximum depth */
	Rectangle2D.Double extent = new Rectangle2D.Double();

	public BohrProfileLayer(QuabebexProfile newModel) {
		kind = ElementKind.DRILL_LOG;
		model = newModel;
		dialog = new BoreProfileDialog();
		dialog.setCallback(this);
		name = model.getName();
		// The extent has its origin at 0,0, is a fixed 500 wide, and is as high as the model's
		// maximum depth.
		extent.height = model.getMaxDepth();
		extent.y = 0.0;
		extent.x = 0.0;
		extent.width = 500.0;
	}

	@Override
	public void paint(Graphics g, Point2D.Float offs) {
		Graphics2D g2D = (Graphics2D) g;
		// The model keeps the scale it is given, so it is set again before every draw2D call and
		// tracks the layer's current scale.
		model.setScale((float) scale);
		model.draw2D(g2D, offs, transform, true, palette, settings);
	}

	public void setUnitScale(float unitScale) {
		transform = unitScale;
	}

	public Dimension getDrawSize() {
		return model.getSize();
	}

	@Override
	public void settingsDialog() {
		boolean changeOK = false; // Aenderung Ok ?
		// The model's modelMode flag chooses how the current settings reach the dialog:
		// loadSettings when it is false, editSettings when it is true.
		if (isFilled() == false)
			dialog.loadSettings(settings);
		else
			dialog.editSettings(settings);
		dialog.setLocationRelativeTo(MainApp.mainFrame);
		dialog.setVisible(true);
		// The settings are replaced only when the dialog reports "OK" and returns settings.
		// Otherwise the layer keeps its current LogLayout.
		changeOK = (dialog.getCancelState() == "OK")
				& (dialog.getSettings() != null);
		if (changeOK)
			applyEdit();
	}

	@Override
	public void applyEdit() {
		settings = dialog.getSettings();
		if (visible)
			repaintView();
		MainApp.mainWindow.refreshAllViews();
	}

	@Override
	public void repaintView() {
		MainApp.mainWindow.refreshAllViews();
	}

	public double getEasting() {
		return model.getEasting();
	}

	public double getNorthing() {
		return model.getNorthing();
	}

	public double getElevation() {
		return model.getElevation();
	}

	public QuabebexProfile getModel() {
		return model;
	}

	@Override
	public BoundingBox computeClipBounds() {
		return model.getBounds();
	}

	/**
	 * Zeichnet das Modell 3D
	 */
	@Override
	public void draw3d(GL2 gl, GLU glu, int pickId, double zExag,
			boolean force) {
		// A hidden layer is skipped unless force is set.
		if (visible == false && force == false)
			return;
		// renderOpenGL takes neither palette nor settings as arguments, so both are stored on the
		// model first.
		model.setColorScheme(palette);
		model.setSettings(settings);
		model.renderOpenGL(gl, glu, pickId, zExag);
	}

	public boolean isFilled() {
		return model.modelMode;
	}

	public void setSettings(LogLayout newSettings) {
		settings = newSettings;
		// Loading the new settings into the dialog keeps the dialog in step with what the layer
		// draws.
		dialog.loadSettings(settings);
		if (visible == true)
			repaintView();
	}

	@Override
	public Object getStyle() {
		return settings;
	}

	@Override
	public MetadataRecord getMetadata() {
		return model.getMetadata();
	}

	// Context menu with comment item

	@Override
	public final JPopupMenu getPopupMenu(Component c) {
		// A new menu is built on each request, and the component argument is not used.
		return buildPopupMenu();
	}

	private JPopupMenu buildPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu("- Bohr-Profil -");
		JMenuItem item1 = createSettingsItem();
		popupMenu.add(item1);
		commentMenuItem = new JMenuItem(MainApp.localize("Kommentar aendern"));
		commentMenuItem.addActionListener(new CommentEditListener(this));
		// The comment item is always created and kept in commentMenuItem, but it is added to the
		// menu only outside the reader edition.
		if (MainApp.isReaderEdition == false)
			popupMenu.add(commentMenuItem);
		// A heavyweight popup can show above heavyweight components, which a lightweight Swing
		// popup cannot.
		popupMenu.setLightWeightPopupEnabled(false);
		return popupMenu;
	}
}
