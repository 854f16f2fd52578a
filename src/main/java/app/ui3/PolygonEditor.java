/*
 * Shows a stack of map layers in a Swing panel and lets the user pan, zoom, query, measure, and
 * draw, edit, cut, merge, move and rotate the polygons and lines of the active layer. The view is
 * the map position of the panel's upper left corner (originX, topY) plus metersPerPixel;
 * toMapCoords and toScreenX/toScreenY convert between pixels and map units, and setView records
 * each view in a history that undoView steps back through. The mouse and key handlers branch on
 * the integer mode set by setMode and draw their feedback straight onto the panel in XOR mode,
 * while paintComponent renders the visible layers afresh through renderLayers and renderTile. The
 * polygons and lines lists come from the active layer in setActiveLayer; commands that build a new
 * list hand it back with setPolygons, and editing commands such as clearAll, cleanPolygons,
 * unionPolygons and removeIslands push an undo step on the layer before changing it.
 */
package app.ui3;

import app.math.Point3d;
import app.math.Point3dIndex;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.dialog.CoordinateDialog;
import app.dialog.LengthDialog;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.IconFactory;
import app.ui2.EditablePath;
import app.ui2.GeometryUtil;
import app.ui2.LabelRenderer;
import app.ui2.MathUtil;
import app.ui2.NamedList;
import app.ui2.Slot;
import app.ui2.WorldInfo;
import app.sort.Sorter;
import app.voxel.io.VoxelModel;
import profile.DrillLogMap;
import profile.ElementKind;
import profile.Geometry2DLayer;
import profile.GeologicalUnit;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ProfileEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PolygonEditor extends JPanel
		implements KeyListener, MouseListener, MouseMotionListener, MouseWheelListener {

	/**
	 * Map position of the upper left corner of the tile that renderTile made last. renderLayers
	 * reads it right after each call to place that tile, so the two must stay paired. Being
	 * static, it is shared by every editor instance.
	 */
	static final Point3d imageOrigin = new Point3d();

	/**
	 * Panel size recorded at each paintComponent call; static, so shared by all instances.
	 */
	static int panelWidth;
	static int panelHeight;

	/**
	 * Last picked point in map coordinates, drawn as a red marker. It starts at 1e33, far outside
	 * any view, so paintComponent skips the marker and the probe in mousePressed, which tests x <
	 * 1e32, treats it as no pick yet.
	 */
	private final Point2D.Double shapePoint = new Point2D.Double(1e33, 1e33);
	private Color backgroundColor = Color.white;
	private BasicStroke thinStroke = new BasicStroke(1.0f);
	private BasicStroke thickStroke = new BasicStroke(3.0f);
	/**
	 * Image that paintComponent gets back from renderLayers and draws; renderLayers returns it
	 * unchanged only when it has nothing to render.
	 */
	private BufferedImage cachedImage;
	private QuabebexProfile pickedBorehole = null;

	/**
	 * Lines of the active layer, taken in setActiveLayer; each entry is a Vector of points, stored
	 * open.
	 */
	Vector lines = null;
	private boolean buttonDown;
	/**
	 * Polygons of the active layer; finishPath closes each by appending its first point again, so
	 * a ring of n corners holds n + 1 entries.
	 */
	Vector polygons = null;
	/**
	 * Map points clicked for a cut in modes 6 and 9; null while no cut is under way.
	 */
	private Vector cutLine;

	private boolean crosshairVisible = true;
	/**
	 * True from the first click of a cut line until the double click ends it; while set, key
	 * panning and wheel zoom are ignored.
	 */
	private boolean polylineActive;

	private Cursor currentCursor;
	private Cursor savedCursor;
	/**
	 * Duration of the last paintComponent in milliseconds; keyPressed and mouseWheelMoved use it
	 * to drop events that would arrive faster than the map can repaint.
	 */
	private long lastPaintMillis = 0L;

	/**
	 * Font size divided by 12, set in the constructor; it scales handle size, vertex hit radius,
	 * marker bounds and the snap radius while dragging. With font size 18 it is 1.5, so a handle
	 * reaches 6 pixels each way from its centre.
	 */
	private static float handleScale = 1.0f;
	private long lastWheelMillis = System.currentTimeMillis();
	private boolean exporting = false;
	private boolean dragging = false;
	private Vector layers;

	/**
	 * Pane that receives the borehole picked in mode 3; while it is null a pick only shows up in
	 * the status text.
	 */
	private ViewPane boreholeView = null;

	/**
	 * Scratch copy of shapePoint for the section probe in mousePressed.
	 */
	private final Point2D.Double probePoint = new Point2D.Double();

	/**
	 * Crosshair position last drawn in XOR; drawing it a second time erases it, which
	 * drawCrosshair and paintComponent rely on.
	 */
	private Point2D.Double previousCrosshair = new Point2D.Double(0.0, 0.0);

	/**
	 * True once a mode 4 path has its first point, until finishPath commits it; while set,
	 * mouseMoved draws rubber band lines.
	 */
	private boolean polygonDrawing;

	// Is this a polygon or a polyline?
	private boolean lineMode = false;
	/**
	 * Path whose vertices are edited in mode 5, with handles toggled by drawPath; null when none
	 * is picked.
	 */
	private Vector selectedPath;
	/**
	 * Map points clicked while measuring; paintComponent redraws their segments after each
	 * repaint.
	 */
	private Vector measurePoints = new Vector();
	/**
	 * Map units per screen pixel. Every pixel to map conversion uses it, and setView stores it
	 * cast to float.
	 */
	double metersPerPixel;
	private boolean vertexMoved = false;
	private double measuredLength = 0.0;
	private boolean measuring = false;
	/**
	 * Current tool. The handlers branch on it: 1 pan, 2 zoom rectangle, 3 query and pan, 4 draw, 5
	 * vertex edit, 6 cut and split, 7 synthetic borehole, 9 cut handed to the main window, 11 move
	 * and 12 rotate the selection.
	 */
	private int mode;
	/**
	 * Besides thinning committed paths in finishPath, this makes mouseDragged add a point per drag
	 * event in mode 4, so paths can be drawn freehand.
	 */
	private boolean autoSimplify;
	/**
	 * Set while Ctrl or Alt is pressed and cleared on a key release without Ctrl. While set, a
	 * mode 3 press that hits nothing keeps the selection, and a hit line is added to it rather
	 * than replacing it.
	 */
	private boolean modifierHeld;
	/**
	 * Direction of the last rotation step: 13 after a step up or a positive wheel step, 14 after a
	 * step down or a negative one. A change of direction restarts rotationAngle from zero.
	 */
	private int rotateState = 13;
	private Cursor blankCursor;
	/**
	 * pressX and pressY hold the pixel position of the last left press, lastX and lastY the last
	 * mouse position; rubber bands and the zoom rectangle are drawn between them. Key panning
	 * shifts pressX and pressY by the panned pixels so a rubber band stays anchored to the same
	 * map point.
	 */
	private int pressX;
	private int lastX;
	private int pressY;
	private int lastY;
	/**
	 * Index in selectedPath of the vertex under the last press, or -1; mouseDragged moves that
	 * vertex.
	 */
	private int selectedIndex = -1;
	private boolean paintSuspended = false;
	/**
	 * Snap radius in pixels, kept between 0 and 15 by the key handlers; 0 turns snapping off when
	 * placing points in mode 4.
	 */
	private int snapRadius = 0;
	/**
	 * Polygon and line indices hit by the last mode 3 press on an editable layer, -1 for none;
	 * mouseReleased clears the selection when both are -1 and no modifier is held.
	 */
	private int hitPolygonIndex = -1;
	private int hitLineIndex = -1;

	/**
	 * Scratch point for pixel to map conversions, reused by several handlers; its value is only
	 * meaningful right after toMapCoords fills it.
	 */
	private final Point2D.Double mapPosition = new Point2D.Double();
	/**
	 * Pivot for rotation: the selection centroid captured once in startRotate, so every step turns
	 * about the same point.
	 */
	private Point2D.Double rotationCenter = new Point2D.Double();
	/**
	 * Screen position of the first point of the path or cut being drawn; for polygons the closing
	 * rubber band line runs to it.
	 */
	private int anchorX;
	private int anchorY;
	/**
	 * Map points of the path being drawn in mode 4. finishPath stores this Vector in polygons or
	 * lines and starts a new one, so the stored path is not extended further.
	 */
	private Vector currentPath = new Vector();

	Layer activeLayer = null;

	/**
	 * viewRect is the map rectangle of the image renderLayers is drawing, layerRect the extent of
	 * the current raster layer, and clipRect their intersection, which renderTile crops to.
	 */
	private final Rectangle2D.Double viewRect;
	private Rectangle2D.Double clipRect;
	private final Rectangle2D.Double layerRect;
	private final MapToolBarPane toolbarPane;
	/**
	 * Supplied through setContextMenu. removeEditItems, updateEditMenu and the mode 3 hit handling
	 * call it directly, so it must be set before the panel receives mouse input.
	 */
	private JPopupMenu contextMenu = null;
	private JMenuItem deleteItem;
	private JMenuItem renameItem;
	private JMenuItem condenseItem;
	private JMenuItem thinItem;
	private JMenuItem smoothItem;
	private JMenuItem copyItem;
	private JMenuItem undoItem;
	/**
	 * Accumulated rotation in degrees, wrapped into the range 0 to 360 and passed to
	 * shapeSelection.rotate on each step.
	 */
	private double rotationAngle = 0.0;

	/**
	 * Crosshair position being drawn by drawCrosshair; copied into previousCrosshair once drawn.
	 */
	private Point2D.Double crosshairPos = new Point2D.Double(0.0, 0.0);

	/**
	 * Time of the last key accepted by keyPressed, for its throttle.
	 */
	private long lastKeyMillis = System.currentTimeMillis();
	/**
	 * Last layer of the list, set by updateBounds; addPoint reports the y of each new point to it.
	 */
	private Layer lastLayer;

	// Bounds
	private double originX;
	/**
	 * Added to map positions by toMapCoords together with originX, the map x of the panel's left
	 * edge. toScreenX and toScreenY do not subtract these offsets, so the two conversions are
	 * exact inverses only while both are zero.
	 */
	private double offsetX = 0.0;
	private double offsetY = 0.0;

	/**
	 * Extent of all layers' world info, computed by updateBounds, with maxY as the top. zoomToFit,
	 * exportImage and the viewForCell methods use it.
	 */
	private double minX;
	private double maxX;
	/**
	 * Map y of the panel's top edge. Screen y grows downward while map y grows upward, so
	 * toMapCoords subtracts pixel y times the scale from it.
	 */
	private double topY;
	private double maxY;

	private double minY;

	/**
	 * True while a mode 2 zoom rectangle is being dragged.
	 */
	private boolean selecting;

	/**
	 * Views set through setView, oldest first; the last entry is the current view and undoView
	 * steps back one.
	 */
	private final Vector viewHistory;

	/**
	 * Created on the first measured segment and reset by setMeasuring.
	 */
	private LengthDialog measureDialog = null;

	private CoordinateDialog coordinateDialog = new CoordinateDialog(MainApp.mainWindow, MainApp.localize("Koordinate"));

	/**
	 * Draws a square outline reaching 4 * handleScale pixels each way from x, y in XOR mode, so a
	 * second call at the same spot erases it; drawPath relies on this to show and hide handles.
	 * With handleScale 1.25 the half side is 5 pixels.
	 */
	static void drawHandle(Graphics g, int x, int y) {

		g.setXORMode(Color.white);
		g.drawLine(x - (int) (4.0f * handleScale), y - (int) (4.0f * handleScale), x + (int) (4.0f * handleScale),
				y - (int) (4.0f * handleScale));
		g.drawLine(x + (int) (4.0f * handleScale), y - (int) (4.0f * handleScale), x + (int) (4.0f * handleScale),
				y + (int) (4.0f * handleScale));
		g.drawLine(x + (int) (4.0f * handleScale), y + (int) (4.0f * handleScale), x - (int) (4.0f * handleScale),
				y + (int) (4.0f * handleScale));
		g.drawLine(x - (int) (4.0f * handleScale), y + (int) (4.0f * handleScale), x - (int) (4.0f * handleScale),
				y - (int) (4.0f * handleScale));

	}

	/**
	 * Crops the part of the raster under clip and scales it by raster cell size over target pixel
	 * size. Interpolation 0 gives bilinear filtering, any other value nearest neighbour for grids.
	 * For 10 map unit cells drawn at 5 units per pixel the scale is 2, so a 50 by 40 cell crop
	 * becomes a 100 by 80 image.
	 */
	private static BufferedImage renderTile(BufferedImage bpic, WorldInfo vp, double pixelSize, Rectangle2D.Double clip,
			int interpolation) {

		Rectangle2D.Double imageClip = clip;
		AffineTransform transformInfo = new AffineTransform();
		double scale = vp.getXSpacing() / pixelSize;

		transformInfo.setToScale(scale, scale);

		AffineTransformOp transformOp;
		if (interpolation == 0) { // smooth rasters: bilinear
			if (scale < 1)
				transformOp = new AffineTransformOp(transformInfo, AffineTransformOp.TYPE_BILINEAR);
			else
				transformOp = new AffineTransformOp(transformInfo, AffineTransformOp.TYPE_BILINEAR);
		} else { // grids: nearest neighbor
			if (scale < 1)
				transformOp = new AffineTransformOp(transformInfo, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
			else
				transformOp = new AffineTransformOp(transformInfo, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
		}

		// The crop starts at the cell holding the clip's left edge and top edge, row 0 being the
		// raster's top. One extra column and row cover cells cut by the clip, and the loops below
		// trim the crop back so it stays inside the raster.
		int startX = (int) ((imageClip.x - vp.getOrigin().x) / vp.getXSpacing());
		int startY = (int) ((vp.getOrigin().y - (imageClip.y + imageClip.height)) / vp.getYSpacing());
		int columns = (int) Math.ceil(imageClip.width / vp.getXSpacing()) + 1;

		if (startX < 0)
			startX = 0;
		if (startY < 0)
			startY = 0;
		while (startX + columns > bpic.getWidth())
			columns--;
		int rows = (int) Math.ceil(imageClip.height / vp.getYSpacing()) + 1;
		while (startY + rows > bpic.getHeight())
			rows--;

		// At least one pixel each way, so an empty crop still yields an image, and at most 10000
		// pixels per side, which bounds the image size.
		int destWidth = Math.max(1, (int) (columns * scale));
		int destHeight = Math.max(1, (int) (rows * scale));

		if (destHeight > 10000)
			destHeight = 10000;
		if (destWidth > 10000)
			destWidth = 10000;

		BufferedImage destImage = new BufferedImage(destWidth, destHeight, BufferedImage.TYPE_INT_ARGB);
		transformOp.filter(bpic.getSubimage(startX, startY, columns, rows), destImage);
		// map position of the upper left corner of the rendered tile
		imageOrigin.x = vp.left + startX * vp.xSpacing;
		imageOrigin.y = vp.top - startY * vp.ySpacing;
		return destImage;
	}

	/**
	 * Starts in mode 3 at 25 map units per pixel with a unit square extent until setLayers
	 * supplies layers. The invisible cursor leaves the crosshair as the pointer. The edit menu
	 * items are created here but only put into the popup menu by mousePressed and updateEditMenu.
	 */
	public PolygonEditor(MapToolBarPane toolbarPane) {

		super();

		mode = 3;
		selecting = false;
		polygonDrawing = false;
		polylineActive = false;
		this.toolbarPane = toolbarPane;
		autoSimplify = false;
		modifierHeld = false;
		layers = new Vector();
		viewHistory = new Vector();

		// Init view
		originX = 0.0;

		topY = getHeight();
		metersPerPixel = 25.0;

		minX = 0.0;
		maxX = 1.0;
		maxY = 1.0;
		minY = 0.0;
		setBackground(Color.white);

		blankCursor = Toolkit.getDefaultToolkit().createCustomCursor(Toolkit.getDefaultToolkit().getImage(""),
				new Point(0, 0), "invisible");

		currentCursor = blankCursor;
		setCursor(currentCursor);

		// Get key events
		addKeyListener(this);
		// Get mouse events
		addMouseListener(this);
		// Get mouse (motion) events
		addMouseWheelListener(this);
		addMouseMotionListener(this);

		viewRect = new Rectangle2D.Double();
		layerRect = new Rectangle2D.Double();
		handleScale = (float) (MainApp.fontSize / 12.0);

		this.renameItem = new JMenuItem(MainApp.localize("Polygon/Linie umbenennen"));
		this.renameItem.setEnabled(false);
		this.renameItem.addActionListener(new ReselectListener(this));
		this.deleteItem = new JMenuItem(MainApp.localize("Polygon/Linie loeschen"));
		this.deleteItem.setEnabled(false);
		this.deleteItem.addActionListener(new DeletePolylineListener(this));
		this.copyItem = new JMenuItem(MainApp.localize("Polygon/Linie kopieren"));
		this.copyItem.setEnabled(false);
		this.copyItem.addActionListener(new StoreLinesListener(this));
		this.undoItem = new JMenuItem(MainApp.localize("Rueckgaengig"));
		this.undoItem.setEnabled(false);
		this.undoItem.addActionListener(new ReloadListener(this));
		this.condenseItem = new JMenuItem(MainApp.localize("Polygon/Linie verdichten"));
		this.condenseItem.addActionListener(new ResampleListener(this));
		this.smoothItem = new JMenuItem(MainApp.localize("Polygon/Linie glaetten"));
		this.smoothItem.addActionListener(new SmoothListener(this));
		this.thinItem = new JMenuItem(MainApp.localize("Polygon/Linie ausduennen"));
		this.thinItem.addActionListener(new ThinListener(this));
	}

	/**
	 * Disables the geometry edit items and takes them out of the popup; removing an item that is
	 * not in the menu has no effect, so this may be called repeatedly.
	 */
	final void removeEditItems() {
		this.deleteItem.setEnabled(false);
		this.contextMenu.remove(deleteItem);
		this.copyItem.setEnabled(false);
		this.contextMenu.remove(copyItem);
		this.condenseItem.setEnabled(false);
		this.contextMenu.remove(condenseItem);
		this.smoothItem.setEnabled(false);
		this.contextMenu.remove(smoothItem);
		this.thinItem.setEnabled(false);
		this.contextMenu.remove(thinItem);
		this.renameItem.setEnabled(false);
		this.contextMenu.remove(renameItem);

	}

	/**
	 * Undoes one step of the active layer when it has one; the panel is repainted either way.
	 * Nothing happens without an active layer.
	 */
	final void undoLastStep() {

		if (this.activeLayer != null) {
			if (this.activeLayer.canUndo()) {
				this.activeLayer.undo();
			}
			getGraphics().dispose();
			repaint();
		}
	}

	/**
	 * Stores a copy, so callers may reuse the point they pass.
	 */
	void addPoint(Point2D.Double pos) {

		currentPath.add(new Point2D.Double(pos.x, pos.y));
		if (this.lastLayer != null) {
			this.lastLayer.setCurrentY(pos.y);
		}
	}

	/**
	 * Recomputes the extent from the WorldInfo of each layer: the origin gives left and top,
	 * getBottomRight gives right and bottom. With origins (100, 500) and (50, 450) and bottom
	 * right corners (300, 200) and (250, 100), the extent becomes x 50 to 300 and y 100 to 500.
	 * With no layers it falls back to the unit square.
	 */
	private void updateBounds() {

		if (this.layers.size() > 0) {
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = (Layer) layers.get(i);
				// initialize extent values
				if (layer != null) {

					// Large start values, so the first layer with world info replaces them; if no
					// layer has any, they stay.
					minX = 9.999999944957273E32;
					maxY = -9.999999944957273E32;
					maxX = -9.999999944957273E32;
					minY = 9.999999944957273E32;
				}
			}
			for (int i = 0; i < layers.size(); i++) {
				Layer layer = (Layer) layers.get(i);
				// Ends as the last layer in the list, which addPoint then reports to.
				lastLayer = layer;
				WorldInfo vp = layer.getWorldInfo();
				if (vp != null) {
					if (vp.getOrigin().x < minX)
						minX = vp.getOrigin().x;
					if (vp.getOrigin().y > maxY)
						maxY = vp.getOrigin().y;
					if (vp.getBottomRight().x > maxX)
						maxX = vp.getBottomRight().x;
					if (vp.getBottomRight().y < minY)
						minY = vp.getBottomRight().y;
				}
			}
		} else {
			minX = 0.0;
			maxY = 1.0;
			maxX = 1.0;
			minY = 0.0;
		}
	}

	/**
	 * Needs an active layer. The undo step is pushed before the lists are emptied so undo can
	 * restore them; both lists are emptied in place and handed back.
	 */
	public void clearAll() {

		// Setup undo
		this.activeLayer.pushUndo(MainApp.localize("Alle Polygone/Linien loeschen"), 1);

		if (polygons != null) {
			polygons.removeAllElements();
			this.activeLayer.setPolygons(polygons);
		}
		if (lines != null) {
			lines.removeAllElements();
			this.activeLayer.setLines(lines);
		}
		repaint();
	}

	// Drops points closer than the given squared distance to the last kept point
	private void simplifyPolygons(double squareRadius) {

		// Polygons with fewer than three points are dropped, as are those left with fewer than
		// three after thinning. The first point is kept, and each later one only if its squared
		// distance from the last kept point exceeds squareRadius. With squareRadius 0.25, points
		// (0, 0), (0.3, 0) and (1, 0) keep the first and third, since 0.09 is not above 0.25 while
		// 1 is. Kept points are the same objects as in the input.
		Vector cleanedPoly = null; // a final, cleaned polygon
		Vector allGood = new Vector(); // a vector of cleaned polygons

		Point2D.Double point = new Point2D.Double();

		if (this.polygons != null) { // check if any polygon is there

			for (int i = 0; i < this.polygons.size(); i++) {

				double testX, testY = 0.0;
				// get this test polygon
				Vector testPoly = (Vector) this.polygons.get(i);
				if (testPoly.size() > 2) // ok, this is a polygon to keep
				{
					cleanedPoly = new Vector();// create a new polygon
					// let's keep the first point, always
					point = (Point2D.Double) testPoly.get(0);
					testX = point.x;
					testY = point.y;

					cleanedPoly.add(point); // and add it

					for (int j = 1; j < testPoly.size(); j++) {

						point = (Point2D.Double) testPoly.get(j);
						if ((testX - point.x) * (testX - point.x)
								+ (testY - point.y) * (testY - point.y) > squareRadius) {
							cleanedPoly.add(point); // add it again to new vector
							testX = point.x;
							testY = point.y;
						}

					}
					if (cleanedPoly != null) {
						if (cleanedPoly.size() > 2)
							// if something safe to keep?
							allGood.add(cleanedPoly);

					}

				}

			}

		}

		// polygons now refers to a new Vector. Callers must hand it back to the layer with
		// setPolygons.
		this.polygons = allGood;

	}

	/**
	 * Thins polygons with the minimum point distance from the application settings, squared to
	 * match simplifyPolygons. The undo step comes first, and setPolygons is needed because
	 * simplifyPolygons builds a new list.
	 */
	public final void cleanPolygons() {

		double minDistance = MainApp.getMinPointDistance(); // we have now minimal point distance
		double sqrToleranz = minDistance * minDistance;

		this.activeLayer.pushUndo(MainApp.localize("Polygone bereinigen"), 1);
		simplifyPolygons(sqrToleranz);
		this.activeLayer.setPolygons(this.polygons);
		repaint();

	}

	/**
	 * Commits currentPath. With lineMode false the path is closed by repeating its first point and
	 * stored in polygons. Otherwise it is stored open in lines. An empty path is
	 * discarded.
	 */
	void finishPath() {

		// setMode calls this too, so changing tools commits any open path. An empty path only
		// triggers a repaint. With auto simplify on, thinning runs over every path in the list,
		// not only the new one, with twice the minimum point distance as tolerance.
		if (!lineMode) {
			// this is a polyline...
			if (currentPath != null)
				if (currentPath.size() > 0) {
					// Appends the first point object itself, so the ring's end is the same object
					// as its start.
					currentPath.add(currentPath.get(0));
					polygons.add(currentPath);
					if (autoSimplify) {
						double minDistance = MainApp.getMinPointDistance();
						double tolerance = minDistance * 2.0;
						for (int i = 0; i < polygons.size(); i++) {
							GeometryUtil.thinLine(tolerance, (Vector) polygons.get(i));
						}
					}

				}

		} else {
			// polygon
			if (currentPath != null)
				if (currentPath.size() > 0) {
					// lines is fetched from the active layer when it is not yet set.
					if (lines == null)
						lines = this.activeLayer.getLines();
					lines.add(currentPath);
					if (autoSimplify) {
						double minDistance = MainApp.getMinPointDistance();
						double tolerance = minDistance * 2.0;
						for (int i = 0; i < lines.size(); i++) {
							GeometryUtil.thinLine(tolerance, (Vector) lines.get(i));
						}
					}

				}
		}

		repaint();
		currentPath = new Vector();
	}

	/**
	 * Refuses with a warning when nothing is selected; otherwise pushes an undo step so Escape or
	 * a right click during the move can roll it back. Returns whether the caller may go on.
	 */
	public boolean startMove() {
		if (MainApp.shapeSelection.getShapes().size() == 0) {
			JOptionPane.showMessageDialog(MainApp.mainWindow,
					MainApp.localize("Es muessen erst Linien oder ein Polygon selektiert sein."),
					MainApp.localize("Funktion nicht moeglich"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		this.activeLayer.pushUndo(MainApp.localize("Verschieben"), 3);
		return true;
	}

	/**
	 * Same check as startMove; the centroid is captured once, so every later rotation step turns
	 * about it.
	 */
	public boolean startRotate() {
		if (MainApp.shapeSelection.getShapes().size() == 0) {
			JOptionPane.showMessageDialog(MainApp.mainWindow,
					MainApp.localize("Es muessen erst Linien oder ein Polygon selektiert sein."),
					MainApp.localize("Funktion nicht moeglich"), JOptionPane.WARNING_MESSAGE);
			return false;
		}
		rotationCenter = MainApp.shapeSelection.getCentroid();
		this.activeLayer.pushUndo(MainApp.localize("Rotieren"), 3);
		return true;
	}

	/**
	 * Only an explicit No cancels; any other answer, closing the dialog included, pushes the undo
	 * step and returns true.
	 */
	public boolean startSplit() {
		String msg = MainApp.localize("ACHTUNG: der Ist-Zustand aller Polygone wird hier gesichert.") + System.lineSeparator();
		msg += MainApp.localize("Undo setzt alles auf diesen Punkt zurueck.");
		String title = MainApp.localize("Warnung fuer Undo-Option");
		int response = JOptionPane.showConfirmDialog(MainApp.mainFrame, msg, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.WARNING_MESSAGE);
		if (response == JOptionPane.NO_OPTION)
			return false;
		this.activeLayer.pushUndo(MainApp.localize("Polygon/Linie teilen"), 2);
		return true;
	}

	/**
	 * Splits each line where it crosses the cut line. Crossings are collected per line as
	 * Point3dIndex values holding the position, the distance from the line's start and the crossed
	 * segment's index, then sorted with SamplePointComparator and inserted into the line. Walking
	 * the line, each crossing ends one piece and starts the next with a copy of the crossing
	 * point: a line A, B, C crossed at X on segment A to B becomes A, X and X, B, C. Lines without
	 * crossings stay as they are.
	 */
	void splitLines(Vector cut) {

		if (cut != null && lines != null)
			if (lines.size() > 0) {
				Point2D.Double pResult = new Point2D.Double();
				Point2D.Double pA = new Point2D.Double();
				Vector additionalPolys = new Vector();
				for (int i = 0; i < lines.size(); i++) {
					Vector poly = (Vector) lines.get(i);
					if (poly.size() > 1) {
						double sLen = 0.0;
						Vector intersections = new Vector();

						for (int j = 0; j < poly.size() - 1; j++) {
							Point2D.Double a1 = (Point2D.Double) poly.get(j);
							Point2D.Double a2 = (Point2D.Double) poly.get(j + 1);
							for (int k = 0; k < cut.size() - 1; k++) {
								Point2D.Double b1 = (Point2D.Double) cutLine.get(k);
								Point2D.Double b2 = (Point2D.Double) cutLine.get(k + 1);
								if (GeometryUtil.segmentIntersection(a1.x, a1.y, a2.x, a2.y, b1.x, b1.y, b2.x, b2.y,
										pResult, pA) == 1) {
									// remember the cut with its distance along the outline
									double dL = Math
											.sqrt((a1.x - pResult.x) * (a1.x - pResult.x) + (a1.y - pResult.y)
													* (a1.y - pResult.y));
									// z holds the crossing's distance from the line's start: the
									// length of the segments before j plus the part of segment j
									// up to the crossing.
									intersections.add(new Point3dIndex(pResult.x, pResult.y, sLen + dL, j));
								}
							}

							double l = Math.sqrt((a1.x - a2.x) * (a1.x - a2.x) + (a1.y - a2.y) * (a1.y - a2.y));
							sLen += l;
						}

						if (intersections.size() > 0) {
							Point3dIndex[] sortedIntersections = new Point3dIndex[intersections
									.size()];
							for (int k = 0; k < intersections.size(); k++) {
								sortedIntersections[k] = (Point3dIndex) intersections.get(k);
							}
							new Sorter().sort(sortedIntersections, new SamplePointComparator(this), false);
							for (int k = 0; k < sortedIntersections.length; k++) {
								// Each earlier insertion shifts later positions by one, hence the
								// + k. Crossings on segments 1 and 3, in that order, go to
								// positions 2 and 5, each right after its segment's start vertex.
								poly.insertElementAt(sortedIntersections[k], sortedIntersections[k].index + k + 1);
							}

							NamedList nl = new NamedList();
							for (int k = 0; k < poly.size(); k++) {
								if (poly.get(k) instanceof Point3dIndex) {
									Point3dIndex p = (Point3dIndex) poly.get(k);
									nl.add(new Point2D.Double(p.x, p.y));
									// Pieces keep the name of the line they came from when it is a
									// NamedList.
									if (poly instanceof NamedList) {
										nl.setName(((NamedList) poly).getName());
									}

									additionalPolys.add(nl);
									nl = new NamedList();
									nl.add(new Point2D.Double(p.x, p.y));
								} else
									nl.add(poly.get(k));
							}
							if (poly instanceof NamedList) {
								nl.setName(((NamedList) poly).getName());
							}
							// The last piece is kept only if it holds at least two points.
							if (nl.size() > 1)
								additionalPolys.add(nl);
							// The original is removed and i stepped back so the line that moves
							// into index i is not skipped; new pieces are appended only after the
							// loop, so they are not split again in this pass.
							lines.removeElementAt(i);
							i--;
						}
					}
				}
				for (int i = 0; i < additionalPolys.size(); i++) {
					lines.add(additionalPolys.get(i));
				}
				repaint();
			}
	}

	/**
	 * Splits polygons that the cut line crosses exactly twice, on two different segments. Any
	 * other number of crossings leaves the polygon as it is.
	 */
	void splitPolygons(Vector cut) {
		// For a ring P0, P1, P2, P3, P0 cut through segment 0 at A and segment 2 at B, the pieces
		// become P0, A, B, P3, P0 and A, P1, P2, B, A. Polygons that are not split are put back
		// unchanged, in list order.
		Vector intersections = new Vector();
		Vector additionalPolys = new Vector();
		if (cut != null && polygons != null)
			if (polygons.size() > 0) {
				for (int i = 0; i < polygons.size(); i++) {
					Vector poly = (Vector) polygons.get(i);

					// The crossing list is shared across polygons, so it is cleared for each one.
					intersections.removeAllElements();

					if (poly.size() > 1) {
						for (int j = 0; j < poly.size() - 1; j++) {
							Line2D.Double l = new Line2D.Double((Point2D.Double) poly.get(j),
									(Point2D.Double) poly.get(j + 1));
							for (int k = 0; k < cut.size() - 1; k++) {
								Line2D.Double cutSegment = new Line2D.Double((Point2D.Double) cutLine.get(k),
										(Point2D.Double) cutLine.get(k + 1));
								if (l.intersectsLine(cutSegment)) {
									Point2D.Double pResult = GeometryUtil.intersectionPoint(l, cutSegment);
									if (pResult != null) {
										Point2D.Double r = new Point2D.Double(pResult.x, pResult.y);
										intersections.add(new IndexedPoint(j, r));
									}

								}
							}
						}
					}
					if (intersections.size() == 2) {
						IndexedPoint indexedPoint = (IndexedPoint) intersections.get(0);
						IndexedPoint indexedPoint2 = (IndexedPoint) intersections.get(1);
						if (indexedPoint.index != indexedPoint2.index) {
							IndexedPoint first;
							IndexedPoint second;
							if (indexedPoint.index < indexedPoint2.index) {
								first = (IndexedPoint) intersections.get(0);
								second = (IndexedPoint) intersections.get(1);
							} else {
								first = (IndexedPoint) intersections.get(1);
								second = (IndexedPoint) intersections.get(0);
							}
							// First piece: the vertices up to the first crossing's segment start,
							// the two crossing points, then the vertices after the second
							// crossing's segment, including the closing point.
							Vector mergedPoly = new Vector();
							for (int j = 0; j <= first.index; j++) {
								mergedPoly.add(poly.get(j));
							}
							mergedPoly.add(first.point);
							mergedPoly.add(second.point);
							for (int j = second.index + 1; j < poly.size(); j++) {
								mergedPoly.add(poly.get(j));
							}
							additionalPolys.add(mergedPoly);

							// Second piece: from the first crossing through the vertices between
							// the crossings to the second crossing, closed by another copy of the
							// first crossing point.
							mergedPoly = new Vector();

							mergedPoly.add(new Point2D.Double(first.point.x, first.point.y));
							for (int j = first.index + 1; j <= second.index; j++) {
								mergedPoly.add(poly.get(j));
							}
							mergedPoly.add(new Point2D.Double(second.point.x, second.point.y));
							mergedPoly.add(new Point2D.Double(first.point.x, first.point.y));
							additionalPolys.add(mergedPoly);
						} else
							additionalPolys.add(poly);

					} else
						additionalPolys.add(poly);
				}

			}
		// polygons is refilled in place rather than replaced, so the layer keeps pointing at
		// the same Vector.
		if (additionalPolys.size() > 0) {
			this.polygons.removeAllElements();
			for (int i = 0; i < additionalPolys.size(); i++) {
				this.polygons.add(additionalPolys.get(i));
			}

			repaint();
		}
	}

	/**
	 * Removes a vertex only while the path keeps more than minSize entries. A closed line needs 4
	 * (its first point is repeated at the end); an open line needs 2.
	 */
	void removeVertex(Vector path, int idx) {

		// For a ring P0, P1, P2, P3, P0, removing an end vertex drops P0 at both ends and closes
		// again on P1, giving P1, P2, P3, P1. An interior vertex needs neighbours on both sides;
		// the XOR line between them is quick feedback before the repaint.
		Graphics g = getGraphics();
		g.setXORMode(Color.white);
		int minSize = 4;
		if (lineMode)
			minSize = 2;
		if ((idx == 0 || idx == path.size() - 1) && path.size() > minSize) {
			if (lineMode) {
				path.remove(idx);
			} else {
				// closed polyline: drop the shared start/end point and close again
				path.remove(0);
				path.remove(path.size() - 1);
				path.add(path.get(0));
			}

			repaint();
		} else if (idx != -1 && path.size() > minSize) {
			Point2D.Double pCurrent = (Point2D.Double) path.get(idx - 1);

			int x = toScreenX(pCurrent);
			int y = toScreenY(pCurrent);
			pCurrent = (Point2D.Double) path.get(idx + 1);
			g.drawLine(x, y, toScreenX(pCurrent), toScreenY(pCurrent));
			path.remove(idx);
			repaint();
		}
		g.dispose();
	}

	/**
	 * Erases the crosshair last drawn by XOR drawing it again at previousCrosshair, then draws the
	 * new one and remembers it. Does nothing while the crosshair is hidden or the panel has no
	 * graphics. The XOR colour in effect is the application background colour.
	 */
	public void drawCrosshair(double x, double y) {

		Graphics g = getGraphics();

		if (g == null)
			return;

		if (crosshairVisible) {
			crosshairPos.x = x;
			crosshairPos.y = y;

			g.setXORMode(Color.white);
			g.setXORMode(MainApp.backgroundColor);

			g.drawLine(toScreenX(previousCrosshair), getHeight(), toScreenX(previousCrosshair), 0);
			g.drawLine(getWidth(), toScreenY(previousCrosshair), 0, toScreenY(previousCrosshair));

			g.drawLine(toScreenX(crosshairPos), getHeight(), toScreenX(crosshairPos), 0);
			g.drawLine(getWidth(), toScreenY(crosshairPos), 0, toScreenY(crosshairPos));

			g.dispose();

			previousCrosshair.x = crosshairPos.x;
			previousCrosshair.y = crosshairPos.y;

		}
	}

	/**
	 * Returns the last line in list order with a segment within 3 pixels of the point, or null;
	 * the limit 9.0 is a squared pixel distance. lineIndexAt returns the first instead.
	 */
	Vector findLineAt(int pressX, int pressY) {

		Vector line = null;

		if (lines != null) {
			if (lines.size() > 0) {
				for (int k = 0; k < lines.size(); k++) {
					Vector pathPoly = (Vector) lines.get(k);

					int idx1 = nearestSegmentIndex(pathPoly, pressX, pressY, 9.0);
					if (idx1 != -1)
						line = pathPoly;
				}
			}
		}
		return line;
	}

	/**
	 * Returns the last polygon within 3 pixels, in list order. polygonIndexAt returns the first one.
	 */
	Vector findPolygonAt(int pressX, int pressY) {

		Vector polygon = null;
		if (polygons != null) {
			if (polygons.size() > 0) {
				for (int k = 0; k < polygons.size(); k++) {
					Vector pathPoly = (Vector) polygons.get(k);

					int idx1 = nearestSegmentIndex(pathPoly, pressX, pressY, 9.0);
					if (idx1 != -1)
						polygon = pathPoly;
				}
			}
		}
		return polygon;
	}

	/**
	 * Index of the first line within 3 pixels (squared distance 9), or -1.
	 */
	int lineIndexAt(int pressX, int pressY) {

		if (lines != null) {
			if (lines.size() > 0) {
				for (int k = 0; k < lines.size(); k++) {
					Vector pathPoly = (Vector) lines.get(k);

					int idx1 = nearestSegmentIndex(pathPoly, pressX, pressY, 9.0);
					if (idx1 != -1)
						return k;
				}

			}
		}
		return -1; // nothing found, should perform a clear selection
	}

	/**
	 * Returns the last vertex whose screen position lies within 4 * handleScale pixels of x, y, or
	 * -1. Point3d entries are read through their x and y.
	 */
	int nearestVertexIndex(double x, double y, Vector poly) {
		int idx = -1;
		Point2D.Double pA = new Point2D.Double();
		Point2D.Double pA1 = new Point2D.Double();
		Point2D.Double pB = new Point2D.Double();

		pA.x = x;
		pA.y = y;
		for (int i = 0; i < poly.size(); i++) {
			if (poly.get(i) instanceof Point2D.Double)
				pA1 = (Point2D.Double) poly.get(i);
			if (poly.get(i) instanceof Point3d) {
				pA1.x = ((Point3d) poly.get(i)).x;
				pA1.y = ((Point3d) poly.get(i)).y;
			}
			pB.x = toScreenX(pA1);
			pB.y = toScreenY(pA1);
			if (pB.distance(pA) < 4.0f * handleScale) {
				idx = i;
			}
		}
		return idx;
	}

	/**
	 * Index of the first polygon within 3 pixels, or -1.
	 */
	int polygonIndexAt(int pressX, int pressY) {

		if (polygons != null) {
			if (polygons.size() > 0) {
				for (int k = 0; k < polygons.size(); k++) {
					Vector pathPoly = (Vector) polygons.get(k);

					int idx1 = nearestSegmentIndex(pathPoly, pressX, pressY, 9.0);
					if (idx1 != -1)
						return k;
				}

			}
		}
		return -1; // nothing found, should perform a clear selection
	}

	public final Color getBackgroundColor() {

		return this.backgroundColor;
	}

	/**
	 * Renders the full layer extent at the given pixel width, choosing the height to keep its
	 * aspect: an extent of 2000 by 1000 map units at width 1000 gives 2 units per pixel and height
	 * 500. The local scale shadows the field, so the view stays as it is, and exporting is reset
	 * after rendering whatever the flag.
	 */
	public final BufferedImage exportImage(int width, boolean transparent, boolean suppressHiddenLayers, SvgGraphics svg) {

		BufferedImage bpic = null;
		// image of the full layer extent
		double metersPerPixel = (maxX - minX) / width;
		int height = (int) ((float) width / ((maxX - minX) / (maxY - minY)));
		Point2D.Double layerOrigin = new Point2D.Double(minX, maxY);

		if (suppressHiddenLayers)
			this.exporting = true;
		BufferedImage result = this.renderLayers(bpic, minX, maxY, width, height, (float) metersPerPixel, layerOrigin,
				transparent, svg);
		// SUPPRESS HIDDEN LAYER FLAG
		this.exporting = false;

		return (result);
	}

	/**
	 * Returns the start index of the segment closest to the pixel position, measured in screen
	 * space, whose squared distance is below queryRadius, or -1. queryRadius shrinks to each
	 * better distance, so a later segment wins only if strictly closer. Point2D.Double,
	 * Point2D.Float and Point3d paths are handled according to their first entry; paths with fewer
	 * than two points give -1, and the path must not be empty.
	 */
	int nearestSegmentIndex(Vector poly, int xx, int yy, double queryRadius) {

		int idx = -1;

		if (poly.get(0) instanceof Point2D.Double) {

			Point2D.Double pA = new Point2D.Double();
			Point2D.Double pB = new Point2D.Double();
			Point2D.Double pC = new Point2D.Double();
			Line2D.Double l = new Line2D.Double();
			pC.x = xx;
			pC.y = yy;

			if (poly.size() > 1) {
				for (int i = 0; i < poly.size() - 1; i++) {
					Point2D.Double p1 = (Point2D.Double) poly.get(i);
					Point2D.Double p2 = (Point2D.Double) poly.get(i + 1);
					pA.x = toScreenX(p1);
					pA.y = toScreenY(p1);
					pB.x = toScreenX(p2);
					pB.y = toScreenY(p2);
					l.setLine(pA, pB);

					double d = l.ptSegDistSq(pC);
					if (d < queryRadius) {
						idx = i;
						queryRadius = d;
					}

				}
			}
		}

		if (poly.get(0) instanceof Point2D.Float) {
			Point2D.Float pA = new Point2D.Float();
			Point2D.Float pA1 = new Point2D.Float();
			Point2D.Double pB = new Point2D.Double();
			Point2D.Double pB1 = new Point2D.Double();
			Point2D.Float pC = new Point2D.Float();
			Line2D.Double l = new Line2D.Double();
			pC.x = xx;
			pC.y = yy;

			if (poly.size() > 1) {
				for (int i = 0; i < poly.size() - 1; i++) {
					pB.x = ((Point2D.Float) poly.get(i)).x;
					pB.y = ((Point2D.Float) poly.get(i)).y;
					pB1.x = ((Point2D.Float) poly.get(i + 1)).x;
					pB1.y = ((Point2D.Float) poly.get(i + 1)).y;
					pA.x = toScreenX(pB);
					pA.y = toScreenY(pB);
					pA1.x = toScreenX(pB1);
					pA1.y = toScreenY(pB1);
					l.setLine(pA, pA1);

					double d = l.ptSegDistSq(pC);
					if (d < queryRadius) {
						idx = i;
						queryRadius = d;
					}

				}
			}
		}

		if (poly.get(0) instanceof Point3d) {
			Point2D.Double pA = new Point2D.Double();
			Point2D.Double pB = new Point2D.Double();
			Point2D.Double pA1 = new Point2D.Double();
			Point2D.Double pB1 = new Point2D.Double();
			Point2D.Double pC = new Point2D.Double();
			Line2D.Double l = new Line2D.Double();
			pC.x = xx;
			pC.y = yy;

			if (poly.size() > 1) {
				for (int i = 0; i < poly.size() - 1; i++) {
					pB1.x = ((Point3d) poly.get(i)).x;
					pB1.y = ((Point3d) poly.get(i)).y;
					pB.x = ((Point3d) poly.get(i + 1)).x;
					pB.y = ((Point3d) poly.get(i + 1)).y;
					pA1.x = toScreenX(pB1);
					pA1.y = toScreenY(pB1);
					pA.x = toScreenX(pB);
					pA.y = toScreenY(pB);

					l.setLine(pA1, pA);

					double d = l.ptSegDistSq(pC);
					if (d < queryRadius) {
						idx = i;
						queryRadius = d;
					}

				}
				return idx;
			}
		}
		return idx;
	}

	/**
	 * Converts a panel pixel to map coordinates. With originX 1000, topY 5000 and 2 units per
	 * pixel, pixel (10, 20) maps to (1020, 4960), and toScreenX and toScreenY map it back.
	 */
	void toMapCoords(int x, int y, Point2D.Double r) {

		r.x = (this.originX + (x * metersPerPixel)) + offsetX;
		r.y = (this.topY - (y * metersPerPixel)) + offsetY;

	}

	/**
	 * Snaps to the start or end of an extra point chain of a GeologicalUnit active layer: chains
	 * are checked in list order, start before end, and the first end within radius pixels on both
	 * axes wins. Returns a new point in map coordinates, or null when the layer is of another
	 * type, has no extra points or nothing is near.
	 */
	private Point2D.Double findSnapVertex(int screenX, int screenY, int radius) {

		if (!(this.activeLayer instanceof GeologicalUnit))
			return null;

		Vector filteredPoints = ((GeologicalUnit) this.activeLayer).getExtraPoints();
		if (filteredPoints == null)
			return null;

		for (int i = 0; i < filteredPoints.size(); i++) {
			Vector chain = (Vector) filteredPoints.get(i);

			// The points of an extra chain are Point3d in model coordinates.
			Point3d first = (Point3d) chain.get(0);
			double firstScreenX = toScreenX(first);
			double firstScreenY = toScreenY(first);
			if (Math.abs(firstScreenX - screenX) <= radius && Math.abs(firstScreenY - screenY) <= radius) {
				return new Point2D.Double(first.x, first.y);
			}

			Point3d last = (Point3d) chain.get(chain.size() - 1);
			double lastScreenX = toScreenX(last);
			double lastScreenY = toScreenY(last);
			if (Math.abs(lastScreenX - screenX) <= radius && Math.abs(lastScreenY - screenY) <= radius) {
				return new Point2D.Double(last.x, last.y);
			}
		}

		return null;
	}

	/**
	 * Renders what the panel shows at a chosen pixel width. A screen 800 pixels wide at 2 units
	 * per pixel spans 1600 map units; exporting at width 3200 gives 0.5 units per pixel and a
	 * height that keeps the screen's aspect.
	 */
	public final BufferedImage exportScreenImage(int width, boolean transparent, boolean suppressHiddenLayers,
			SvgGraphics svg) {

		BufferedImage bpic = null;
		Point2D.Double l = new Point2D.Double();

		// upper left corner of the screen in map coordinates
		toMapCoords(0, 0, l);
		// lower right corner of the screen in map coordinates
		Point2D.Double r = new Point2D.Double();
		toMapCoords(getWidth(), getHeight(), r);

		float metersPerPixel = (float) (r.x - l.x) / width;
		int height = (int) ((float) width / ((r.x - l.x) / (l.y - r.y)));

		System.out.println("Bildgroesse=" + width + " " + height);
		Point2D.Double layerOrigin = new Point2D.Double(l.x, l.y);
		if (suppressHiddenLayers)
			this.exporting = true;
		BufferedImage result = this.renderLayers(bpic, l.x, l.y, width, height, metersPerPixel, layerOrigin,
				transparent, svg);
		// SUPPRESS HIDDEN LAYER FLAG
		this.exporting = false;

		return (result);
	}

	/**
	 * The view in map units with y at the bottom edge and height upward, matching how renderLayers
	 * builds viewRect.
	 */
	public final Rectangle2D.Double getViewBounds() {

		return new Rectangle2D.Double(originX, topY - getHeight() * metersPerPixel, (getWidth() * metersPerPixel),
				(getHeight() * metersPerPixel));
	}

	/**
	 * Describes a grid covering the screen with cells of pixelSize map units. Counts are truncated
	 * while spacing uses the untruncated width, so the spacing equals pixelSize: a screen of 1600
	 * by 1000 units with pixelSize 10 gives 160 columns, 100 rows and spacing 10.
	 */
	public final WorldInfo viewForPixelSize(float pixelSize) {

		Point2D.Double l = new Point2D.Double();

		// upper left corner of the screen in map coordinates
		toMapCoords(0, 0, l);
		Point2D.Double r = new Point2D.Double();
		// lower right corner of the screen in map coordinates
		toMapCoords(getWidth(), getHeight(), r);

		double width = (r.x - l.x) / pixelSize;
		double height = width / ((r.x - l.x) / (l.y - r.y));
		int rows = (int) height;
		int columns = (int) width;
		double xSpacing = (r.x - l.x) / width;
		double ySpacing = (l.y - r.y) / height;
		WorldInfo wi = new WorldInfo(l.x, l.y, columns, rows, (float) xSpacing, (float) ySpacing);
		return (wi);
	}

	/**
	 * Grid over the screen with the given column count; rows follow from the aspect, so both
	 * spacings match. A screen of 1600 by 1000 units with 400 columns gives spacing 4 and 250
	 * rows.
	 */
	public final WorldInfo viewForPixelCount(int horizontalCount) {
		Point2D.Double l = new Point2D.Double();
		// upper left corner of the screen in map coordinates
		toMapCoords(0, 0, l);
		Point2D.Double r = new Point2D.Double();
		// lower right corner of the screen in map coordinates
		toMapCoords(getWidth(), getHeight(), r);

		double width = horizontalCount;
		double height = width / ((r.x - l.x) / (l.y - r.y));
		int rows = (int) height;
		double xSpacing = (r.x - l.x) / width;
		double ySpacing = (l.y - r.y) / height;
		WorldInfo wi = new WorldInfo(l.x, l.y, horizontalCount, rows, (float) xSpacing, (float) ySpacing);
		return (wi);
	}

	/**
	 * The int cast truncates toward zero, so a point half a pixel left of the panel still maps to
	 * column 0.
	 */
	int toScreenX(Point2D.Double p) {

		return ((int) ((p.x - originX) / metersPerPixel));
	}

	int toScreenX(Point3d p) {

		return ((int) ((p.x - originX) / metersPerPixel));
	}

	int toScreenY(Point2D.Double p) {

		return ((int) ((topY - p.y) / metersPerPixel));
	}

	int toScreenY(Point3d p) {

		return ((int) ((topY - p.y) / metersPerPixel));
	}

	/**
	 * Same as viewForPixelSize, but over the full layer extent from updateBounds instead of the
	 * screen.
	 */
	public final WorldInfo viewForCellSize(float cellSize) {

		double width = (maxX - minX) / cellSize;
		double height = width / ((maxX - minX) / (maxY - minY));
		int rows = (int) height;
		int columns = (int) width;
		double xSpacing = (maxX - minX) / width;
		double ySpacing = (maxY - minY) / height;
		WorldInfo wi = new WorldInfo(minX, maxY, columns, rows, (float) xSpacing, (float) ySpacing);
		return (wi);
	}

	/**
	 * Same as viewForPixelCount, over the full layer extent.
	 */
	public final WorldInfo viewForCellCount(int horizontalCount) {

		double width = horizontalCount;
		double height = width / ((maxX - minX) / (maxY - minY));
		int rows = (int) height;
		double xSpacing = (maxX - minX) / width;
		double ySpacing = (maxY - minY) / height;
		WorldInfo wi = new WorldInfo(minX, maxY, horizontalCount, rows, (float) xSpacing, (float) ySpacing);
		return (wi);
	}

	// inserts the pressed position after segment start idx
	void insertVertex(Vector path, int idx) {

		// Inserts at the last pressed position, pressX and pressY, not at a passed point; idx must
		// be a segment start, from 0 to size minus 2, or nothing happens.
		if (idx > -1 && idx < path.size() - 1) {

			getGraphics();

			toMapCoords(pressX, pressY, mapPosition);
			path.add(idx + 1, new Point2D.Double(mapPosition.x, mapPosition.y));
			repaint();
		}
	}

	/**
	 * Merges crossing polygons pairwise. For each pair it looks for two segments that cross
	 * without sharing an end point; when found, both outlines become even-odd paths, their Areas
	 * are united, and the outlines of the union replace the pair at the end of the list. A polygon
	 * wholly inside another has no crossing segments and is not merged. The undo step is pushed
	 * only with two or more polygons.
	 */
	public final void unionPolygons() {
		Point2D.Double pA = new Point2D.Double();

		double minDistance = MainApp.getMinPointDistance();
		double sqrToleranz = minDistance * minDistance;

		if (polygons != null)
			if (polygons.size() > 1) {
				this.activeLayer.pushUndo(MainApp.localize("Polygone vereinigen"), 2);
				for (int i = 0; i < polygons.size() - 1; i++) {
					Vector check1 = (Vector) polygons.get(i);
					boolean merged = false;
					for (int j = i + 1; j < polygons.size(); j++) {
						Vector check2 = (Vector) polygons.get(j);

						for (int k = 0; k < check1.size() - 1; k++) {
							Point2D.Double p3Org = (Point2D.Double) check1.get(k);
							Point2D.Double p4Org = (Point2D.Double) check1.get(k + 1);
							Line2D.Double l1 = new Line2D.Double(p3Org, p4Org);

							for (int l = 0; l < check2.size() - 1; l++) {
								Point2D.Double p5Org = (Point2D.Double) check2.get(l);
								Point2D.Double p6Org = (Point2D.Double) check2.get(l + 1);
								Line2D.Double l2 = new Line2D.Double(p5Org, p6Org);

								if (l1.intersectsLine(l2)) {
									// intersectsLine() also reports segments that only touch,
									// so segments sharing an end point are skipped
									if ((p5Org.x != p3Org.x || p5Org.y != p3Org.y)
											&& (p5Org.x != p4Org.x || p5Org.y != p4Org.y)
											&& (p6Org.x != p4Org.x || p6Org.y != p4Org.y)
											&& (p6Org.x != p3Org.x || p6Org.y != p3Org.y)) {
										EditablePath pathA = new EditablePath();

										pA = (Point2D.Double) check1.get(0);
										pathA.moveTo(pA.x, pA.y);

										for (int n = 1; n < check1.size(); n++) {
											pA = (Point2D.Double) check1.get(n);
											pathA.lineTo(pA.x, pA.y);
										}
										EditablePath pathB = new EditablePath();
										pA = (Point2D.Double) check2.get(0);
										pathB.moveTo(pA.x, pA.y);
										for (int n = 1; n < check2.size(); n++) {
											pA = (Point2D.Double) check2.get(n);
											pathB.lineTo(pA.x, pA.y);
										}

										pathA.setWindingRule(PathIterator.WIND_EVEN_ODD);
										pathB.setWindingRule(PathIterator.WIND_EVEN_ODD);

										Area pA1 = new Area(pathA);
										pA1.add(new Area(pathB));

										Vector newPolys = GeometryUtil.areaToPolygons(pA1);

										if (newPolys.size() > 0) {
											// Removing i first shifts j down by one, hence j - 1.
											polygons.removeElementAt(i);
											polygons.removeElementAt(j - 1);
											for (int m = 0; m < newPolys.size(); m++) {
												polygons.add(newPolys.get(m));
											}

											// With i stepped back and all inner loops left through
											// the breaks, the outer loop checks index i again,
											// which now holds the polygon that followed the
											// removed one.
											i--;
											merged = true;
											// This replaces polygons with a new Vector. The
											// loops then read that new Vector, and setPolygons
											// below hands it to the layer.
											simplifyPolygons(sqrToleranz);
										}

									}
								}
								if (merged)
									break;

							}
							if (merged)
								break;
						}

						if (merged)
							break;
					}
				}

			}
		this.activeLayer.setPolygons(polygons);
		repaint();
	}

	/**
	 * Without Ctrl or Alt the map pans by a thirtieth of the panel's smaller side: a 900 by 600
	 * panel pans 20 pixels, 40 map units at 2 units per pixel, with MainApp.moveDirection flipping
	 * the sense. Keys are dropped while a cut line is active and when they come within the last
	 * paint time plus 20 ms of the last accepted key. In mode 12 the up and down arrows rotate
	 * instead; with Ctrl or Alt in mode 10 they change the snap radius.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		if (!e.isControlDown() && !e.isAltDown()) {

			if (this.polylineActive)
				return;
			// skip key repeats faster than the last paint took
			if (System.currentTimeMillis() - lastKeyMillis < lastPaintMillis + 20L)
				return;

			lastKeyMillis = System.currentTimeMillis();
			int step = getHeight();

			if (getHeight() > getWidth())
				step = getWidth();
			step = step / 30;
			// mode 12: rotate selection
			if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_A) { // left
				if (this.mode != 12) {
					originX = originX + (step * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressX -= step * MainApp.moveDirection;
					setView(view);
				}

			}
			if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_D) { // right
				if (this.mode != 12) {
					originX = originX - (step * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressX += step * MainApp.moveDirection;
					setView(view);
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_W) { // up
				if (this.mode != 12) {
					topY = topY - (step * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressY += step * MainApp.moveDirection;
					setView(view);
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_S) { // down
				if (this.mode != 12) {
					topY = topY + (step * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressY -= step * MainApp.moveDirection;
					setView(view);
				}
			}
			if (this.mode == 12) {

				if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN) {
					// if state changes from negative to positive
					// rotation angle must start from 0 again
					if (rotateState == 13)
						rotationAngle = 0.0;
					// A step down from zero wraps to 359 degrees, the same turn as minus one.
					rotationAngle -= 1.0;
					if (rotationAngle > 360.0) {
						rotationAngle -= 360.0;
					}
					if (rotationAngle < 0.0) {
						rotationAngle += 360.0;
					}
					// The accumulated angle goes in as radians, about the fixed centre from
					// startRotate.
					MainApp.shapeSelection.rotate(rotationCenter, Math.toRadians(rotationAngle));

					getGraphics().dispose();
					repaint();
					rotateState = 14;
					return;
				}
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP) {
					if (rotateState == 14)
						rotationAngle = 0.0;
					rotationAngle += 1.0;
					if (rotationAngle > 360.0) {
						rotationAngle -= 360.0;
					}
					if (rotationAngle < 0.0) {
						rotationAngle += 360.0;
					}
					MainApp.shapeSelection.rotate(rotationCenter, Math.toRadians(rotationAngle));

					getGraphics().dispose();
					repaint();
					rotateState = 13;
					return;
				}
			}

		} else {
			// here we have a compound event: adjust the snap radius
			if (this.mode == 10) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP
						|| e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD) {
					snapRadius++;
					if (snapRadius > 15)
						snapRadius = 15;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN
						|| e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
					snapRadius--;
					if (snapRadius < 0)
						snapRadius = 0;
				}

				currentCursor = IconFactory.getCursor(snapRadius);

				setCursor(currentCursor);
			}
			this.modifierHeld = true;
		}
	}

	/**
	 * Escape in modes 11 and 12 undoes the step pushed by startMove or startRotate and returns to
	 * mode 3; in any mode it clears the selection. Alt+X fits the map to the shown section. With
	 * Ctrl or Alt in mode 4 the arrows and plus or minus change the snap radius. Plain arrow and
	 * WASD releases pan by a tenth of the panel, unless a button is down, a path is being drawn or
	 * a cut line is active.
	 */
	@Override
	public void keyReleased(KeyEvent e) {

		// break all ongoing processes
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {

			// modes 11 and 12: move / rotate selection
			if (this.mode == 11 || this.mode == 12) {
				this.activeLayer.undo();
				this.toolbarPane.setInfoMode(true);
				this.mode = 3;
			}
			MainApp.shapeSelection.clearSelection();
			getGraphics().dispose();
		}

		if (!e.isControlDown()) {
			this.modifierHeld = false;
		}

		if (e.isAltDown() && e.getKeyCode() == KeyEvent.VK_X && MainApp.shownSection != null) {
			setView(MainApp.shownSection);
		}

		if (e.isControlDown() || e.isAltDown()) {

			if (this.mode == 4) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP
						|| e.getKeyCode() == KeyEvent.VK_PLUS || e.getKeyCode() == KeyEvent.VK_ADD) {
					snapRadius++;
					if (snapRadius > 15)
						snapRadius = 15;
				}
				if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN
						|| e.getKeyCode() == KeyEvent.VK_MINUS || e.getKeyCode() == KeyEvent.VK_SUBTRACT) {
					snapRadius--;
					if (snapRadius < 0)
						snapRadius = 0;
				}

				currentCursor = IconFactory.getCursor(snapRadius);

				setCursor(currentCursor);
			}
		} else {
			if (buttonDown)
				return;
			if (currentPath.size() > 0) {
				return;
			}
			if (polylineActive)
				return;

			if (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_A) { // left
				if (this.mode != 12) {
					originX = originX + ((this.getWidth() / 10) * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressX -= (this.getWidth() / 10) * MainApp.moveDirection;
					setView(view);
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_D) { // right
				if (this.mode != 12) {
					originX = originX - ((this.getWidth() / 10) * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressX += (this.getWidth() / 10) * MainApp.moveDirection;
					setView(view);
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_W) { // up
				if (this.mode != 12) {
					topY = topY - ((this.getHeight() / 10) * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressY += (this.getHeight() / 10) * MainApp.moveDirection;
					setView(view);
				}
			}
			if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_S) { // down
				if (this.mode != 12) {
					topY = topY + ((this.getHeight() / 10) * metersPerPixel) * MainApp.moveDirection;
					OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
					pressY -= (this.getHeight() / 10) * MainApp.moveDirection;
					setView(view);
				}
			}
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Renders the visible layers into a new image of the given pixel size, or into svg when one is
	 * given, with (x, y) as the map position of the upper left corner. Layers are drawn in list
	 * order, so later ones cover earlier ones, and with exporting set, layers marked
	 * hiddenInExport are left out. When the size is zero or there are no layers, bpic is returned
	 * as passed.
	 */
	private BufferedImage renderLayers(BufferedImage bpic, double x, double y, int width, int height, float metersPerPixel,
			Point2D.Double origin, boolean transparent, SvgGraphics svg) {

		Graphics2D g = null;

		if (width > 0 && height > 0 && this.layers.size() != 0) {
			if (transparent)
				bpic = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			else
				bpic = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			// Honor transparency and SVG export
			if (svg == null)
				g = (Graphics2D) bpic.getGraphics();
			else
				g = svg;
			g.setColor(backgroundColor);
			// In transparent mode the fill colour ends up with alpha zero, so the image stays
			// see-through.
			if (transparent) {
				if (backgroundColor.getRed() == 0 && backgroundColor.getGreen() == 0 && backgroundColor.getBlue() == 0)
					g.setColor(new Color(0, 0, 0, 0));

				g.setColor(new Color(255, 0, 0, 0));
			}
			g.fillRect(0, 0, width, height);
			// Map rectangle of the output, with y at its bottom edge, to test against layer
			// extents.
			this.viewRect.setRect(x, y - (height * metersPerPixel), (width * metersPerPixel), (height * metersPerPixel));

			for (int i = 0; i < this.layers.size(); i++) {
				Layer layer = (Layer) this.layers.get(i);
				if (layer.isVisible() && (!this.exporting || !layer.hiddenInExport)) {
					// a layer hidden in the export is left out when hidden layers are suppressed
					if (layer.getElementKind() == ElementKind.RASTER && layer.getImage() != null
							&& (!this.exporting || !layer.hiddenInExport)) {
						Layer imageLayer = layer;
						BufferedImage tileImage = imageLayer.getImage();
						WorldInfo di = imageLayer.getWorldInfo();
						this.layerRect.setRect(di.getLeft(), di.getBottom(), (di.getRight() - di.getLeft()),
								(di.getTop() - di.getBottom()));

						// Only the part of the raster inside the view is scaled. It is placed at
						// the pixel offset of imageOrigin: a tile starting 100 map units right of
						// x at 2 units per pixel lands at column 50.
						if (viewRect.intersects(this.layerRect)) {
							clipRect = (Rectangle2D.Double) viewRect.createIntersection(this.layerRect);
							// terrain models should never use smoothing
							if (!(layer instanceof VoxelModel) && !(layer instanceof HeightGridLayer)
									&& !(layer instanceof GridView))
								g.drawImage(renderTile(tileImage, di, metersPerPixel, clipRect, 0),
										(int) ((imageOrigin.x - x) / metersPerPixel),
										(int) ((y - imageOrigin.y) / metersPerPixel), this);
							else
								g.drawImage(renderTile(tileImage, di, metersPerPixel, clipRect, 1),
										(int) ((imageOrigin.x - x) / metersPerPixel),
										(int) ((y - imageOrigin.y) / metersPerPixel), this);
						}
						// Height grids are drawn as vectors too, over their raster.
						if (layer instanceof HeightGridLayer) {
							layer.setScale(metersPerPixel);
							layer.draw(g, new Point2D.Double(origin.x, origin.y));
						}
					} else {
						layer.setScale(metersPerPixel);
						layer.draw(g, new Point2D.Double(origin.x, origin.y));
					}
				}
			}
		}
		// An SVG graphics object stays open for the caller; only the image's own graphics are
		// disposed.
		if (svg == null && g != null)
			g.dispose();
		if (bpic != null)
			return (bpic);
		else
			return (null);

	}

	/**
	 * Toggles the vertex handles of path in XOR mode, so a second call hides them again; setMode,
	 * mousePressed and paintComponent use it that way. The last point gets a handle only in line
	 * mode, since in a ring it is the first point again and a second XOR handle there would erase
	 * the first.
	 */
	void drawPath(Graphics g, Vector path) {

		if (path.size() > 0) {
			if (path.get(0) instanceof Point2D.Double) {
				for (int i = 0; i < path.size() - 1; i++) {
					Point2D.Double pCurrent = (Point2D.Double) path.get(i);
					int x = toScreenX(pCurrent);
					int y = toScreenY(pCurrent);
					drawHandle(g, x, y);
				}
				if (lineMode) {
					Point2D.Double pCurrent = (Point2D.Double) path.get(path.size() - 1);
					int x = toScreenX(pCurrent);
					int y = toScreenY(pCurrent);
					drawHandle(g, x, y);
				}
			}
			if (path.get(0) instanceof Point3d) {

				for (int i = 0; i < path.size() - 1; i++) {

					Point3d pCurrent = (Point3d) path.get(i);
					int x = toScreenX(pCurrent);
					int y = toScreenY(pCurrent);
					drawHandle(g, x, y);
				}
				if (lineMode) {
					Point3d pCurrent = (Point3d) path.get(path.size() - 1);
					int x = toScreenX(pCurrent);
					int y = toScreenY(pCurrent);
					drawHandle(g, x, y);
				}

			}
		}
	}

	/**
	 * A popup trigger shows the context menu except while moving or rotating. While measuring,
	 * every click in any mode adds a point; from the second on, the segment is drawn directly and
	 * its map length added to the total, so points (0, 0) then (30, 40) add 50.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		requestFocus();

		if (e.isPopupTrigger() && this.mode != 11 && this.mode != 12) {

			// Set status of menu elements
			updateEditMenu();
			// Show edit menu, anchored at parent (1st param) with shown point as reference
			showContextMenu((Component) e.getSource(), e.getX(), e.getY());
			e.consume();
		}

		if (this.measuring) {
			Point2D.Double lastPoint = new Point2D.Double();
			toMapCoords(e.getX(), e.getY(), lastPoint);
			// Measuring, with or without another tool: each click adds a point, and the
			// segment length in map units adds to the total.
			this.measurePoints.add(lastPoint);
			Graphics2D g2;
			if (this.measurePoints.size() > 0) {
				g2 = (Graphics2D) this.getGraphics();
				g2.setStroke(this.thickStroke);
				if (this.measurePoints.size() > 1) {
					Point2D.Double lastPoint1 = (Point2D.Double) this.measurePoints.get(this.measurePoints.size() - 2);
					double currentSegmentLength = Math.sqrt((lastPoint.x - lastPoint1.x) * (lastPoint.x - lastPoint1.x)
							+ (lastPoint.y - lastPoint1.y) * (lastPoint.y - lastPoint1.y));
					this.measuredLength += currentSegmentLength;
					if (this.measureDialog == null)
						this.measureDialog = new LengthDialog(MainApp.mainWindow, MainApp.localize("Streckenmessung"));
					this.measureDialog.addSegment(currentSegmentLength);
					if (!this.measureDialog.isVisible())
						this.measureDialog.showDialog();
					System.out
							.println(MainApp.localize("Kartenfenster ") + " " + MainApp.localize("Laenge des Teilstuecks") + " " + (this.measurePoints.size()
									- 1) + "  = " + MainApp.numberFormat.format(currentSegmentLength) + "   "
									+ MainApp.localize("Gesamtlaenge") + " = "
									+ MainApp.numberFormat.format(this.measuredLength));
					g2.setColor(Color.YELLOW);
					g2.drawLine(toScreenX(lastPoint), toScreenY(lastPoint), toScreenX(lastPoint1), toScreenY(lastPoint1));
				}

				g2.setColor(Color.RED);
				g2.drawOval(toScreenX(lastPoint), toScreenY(lastPoint), (int) (4.0f * handleScale),
						(int) (4.0f * handleScale));
				g2.setStroke(this.thinStroke);
				g2.dispose();
			}
		}
	}

	/**
	 * Starting or stopping, the points and the total are cleared and the dialog reset.
	 */
	public void setMeasuring(boolean selected) {
		if (selected) {
			this.measurePoints.removeAllElements();
			this.measuredLength = 0.0;
			this.measuring = true;
		} else {
			this.measurePoints.removeAllElements();
			this.measuredLength = 0.0;
			this.measuring = false;
		}
		if (this.measureDialog != null)
			this.measureDialog.reset();
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// Focus is requested so the key handlers receive arrows and Escape.
		requestFocus();
		setCursor(this.currentCursor);

	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {

		// A right press in modes 11 and 12 rolls back the move or rotation; other presses that are
		// not left are ignored. A left press then acts by mode, drawing feedback straight onto the
		// panel in XOR mode.
		requestFocus();
		this.buttonDown = true;
		// right click cancels moving (11) or rotating (12) the selection
		if (e.getButton() == MouseEvent.BUTTON3 && (this.mode == 11 || this.mode == 12)) {
			this.activeLayer.undo();
			this.toolbarPane.setInfoMode(true);
			this.mode = 3;
			return;
		}

		if (e.getButton() != MouseEvent.BUTTON1)
			return;

		pressX = e.getX();
		pressY = e.getY();
		lastX = pressX;
		lastY = pressY;
		Graphics2D g = (Graphics2D) getGraphics();
		// mode 5: edit vertices of a line or polygon
		if (this.mode == 5 && (!e.isPopupTrigger())) {
			// A double click removes the vertex under the pointer. A single click off any vertex
			// inserts one on a nearby segment or, with no segment close, hides the handles and
			// drops the path, after which the block below tries to pick a new path at the same
			// spot.
			if ((e.getClickCount() == 2) && selectedPath != null) {
				this.selectedIndex = -1;
				this.selectedIndex = nearestVertexIndex(e.getX(), e.getY(), selectedPath);

				if (this.selectedIndex != -1)
					removeVertex(selectedPath, this.selectedIndex);
			} else if ((e.getClickCount() == 1) && selectedPath != null) {

				this.selectedIndex = -1;
				this.selectedIndex = nearestVertexIndex(e.getX(), e.getY(), selectedPath);
				if (this.selectedIndex == -1) {
					int idx = nearestSegmentIndex(selectedPath, e.getX(), e.getY(), 9.0);
					if (idx != -1)
						insertVertex(selectedPath, idx);
					else {
						drawPath(g, selectedPath);
						selectedPath = null;
					}
				}
			}
			if (selectedPath == null) {

				// Polygons are tried before lines. lineMode must match the kind found, since removal,
				// handles and dragging all depend on it.
				selectedPath = findPolygonAt(pressX, pressY);
				if (selectedPath != null)
					lineMode = false;
				if (selectedPath == null) {
					lineMode = true;
					selectedPath = findLineAt(pressX, pressY);
				}
				if (selectedPath != null) {

					drawPath(g, selectedPath);
					this.selectedIndex = -1;
				}

			}

		}
		if (this.mode == 2) {
			// zoom rectangle
			selecting = true;
			// The rectangle starts with zero size at the press; mouseDragged erases and redraws it
			// as the pointer moves.
			g.setXORMode(Color.white);
			g.drawLine(pressX, pressY, lastX, pressY);
			g.drawLine(lastX, pressY, lastX, lastY);
			g.drawLine(lastX, lastY, pressX, lastY);
			g.drawLine(pressX, lastY, pressX, pressY);
			g.dispose();
		} else if (this.mode == 3) {
			// query layers at the pressed position
			DrillLogMap selectedLog = null;
			String querystring = "";
			if (layers.size() > 0) {

				Layer layer;
				ProfileEditor profileEditor = null;

				// The probe uses shapePoint before it is moved below, so it runs only once an
				// earlier press has picked a point; the first visible, valid ProfileEditor is
				// asked for the segment under the press.
				for (int i = 0; i < this.layers.size(); i++) {
					layer = (Layer) this.layers.get(i);

					if (layer.isVisible()) {
						this.probePoint.x = this.shapePoint.x;
						this.probePoint.y = this.shapePoint.y;
						if (this.probePoint.x < 1e32) {
							if (layer instanceof ProfileEditor) {
								profileEditor = (ProfileEditor) layer;
								if (profileEditor.isValid()) {
									toMapCoords(pressX, pressY, mapPosition);
									int idx = profileEditor.segmentIndexAt((float) mapPosition.x,
											(float) mapPosition.y);
									if (idx > -1)
										toolbarPane.selectSectionSegment(profileEditor, idx);
									break;
								}
							}
						}
					}
				}
				// When a pick exists but no visible ProfileEditor was found, the toolbar's section
				// selection is cleared.
				if (this.probePoint.x < 1e32 && profileEditor == null) {
					toolbarPane.selectSectionSegment(null, -1);
				}

			}
			// The marker is drawn twice in XOR: first at the old pick to erase it, then at the new
			// one.
			g.setXORMode(Color.white);

			LabelRenderer.drawMarker(g, toScreenX(this.shapePoint), toScreenY(this.shapePoint), 3, Color.red);
			toMapCoords(pressX, pressY, this.shapePoint);
			MainApp.pickedPoint.x = this.shapePoint.x;
			MainApp.pickedPoint.y = this.shapePoint.y;
			MainApp.pickedPoint.z = 1.0e33;
			LabelRenderer.drawMarker(g, toScreenX(this.shapePoint), toScreenY(this.shapePoint), 3, Color.red);
			g.dispose();

			if (layers.size() > 0) {
				Layer layer;
				this.toolbarPane.setCurrentObject(null);
				for (int i = 0; i < this.layers.size(); i++) {
					layer = (Layer) this.layers.get(i);

					// Each layer that answers is added to the status string as [name: info] and
					// becomes the toolbar's current object, so the last answering layer wins.
					if ((layer.isVisible()) || (layer instanceof ProfileEditor)) { // will not query buffered images...
						toMapCoords(pressX, pressY, mapPosition);
						String info = layer.getInfoText(mapPosition.x, mapPosition.y);
						if (info != null) {
							this.toolbarPane.setCurrentObject(layer);
							querystring = querystring + "[" + layer.getName().trim() + ": " + info.trim() + "] ";
						}
						if (layer.getElementKind() == ElementKind.DRILL_LOG_MAP) {
							selectedLog = (DrillLogMap) layer;
							toMapCoords(pressX, pressY, mapPosition);
							// The pick tolerance is five pixels in map units, e.g. 10 units at 2
							// units per pixel.
							this.pickedBorehole = selectedLog
									.findLogAt(new Point2D.Double(mapPosition.x, mapPosition.y), (float) this.metersPerPixel * 5.0f);
							if (this.pickedBorehole != null) {
								querystring = querystring + "[ " + this.pickedBorehole.getName() + " ] ";
								if (this.boreholeView != null) {
									if (MainApp.alwaysShowBoreholeWindow)
										MainApp.mainWindow.showSideWindow();
									boreholeView.addObjectWithStyle(this.pickedBorehole, selectedLog.getHeader());
									MainApp.selectedBorehole = this.pickedBorehole;
								}
							}
						}

						if (layer.getElementKind() == ElementKind.PROFILE) {
							toMapCoords(pressX, pressY, mapPosition);

							if (this.pickedBorehole != null) {
								querystring = querystring + "[ " + this.pickedBorehole.getName() + " ] ";
								if (this.boreholeView != null && selectedLog != null) {
									if (MainApp.alwaysShowBoreholeWindow)
										MainApp.mainWindow.showSideWindow();
									boreholeView.addObjectWithStyle(this.pickedBorehole, selectedLog.getHeader());
									MainApp.selectedBorehole = this.pickedBorehole;
								} // end non null
							} // end non null
						} // end profile
					} // end visible or editor
				} // end layer iterations
				int polygonHit = -1;
				int lineHit = -1;
				this.hitPolygonIndex = -1;
				this.hitLineIndex = -1;
				// Polygons and lines are hit-tested only on an editable active layer.
				boolean editableGeometry = activeLayer != null && this.activeLayer.editable;
				if (editableGeometry) {
					polygonHit = polygonIndexAt(pressX, pressY);
					lineHit = lineIndexAt(pressX, pressY);
					this.hitPolygonIndex = polygonHit;
					this.hitLineIndex = lineHit;

				}

				// With no hit, the status shows the collected layer info and the edit items leave
				// the menu.
				if (polygonHit <= -1 && lineHit <= -1) {
					this.toolbarPane.updateStatusText(0.0, 0.0, 0.0, querystring);
					this.removeEditItems();
					if (!this.modifierHeld)
						MainApp.shapeSelection.clearSelection();
				} else {
					querystring = querystring + "[ " + this.activeLayer.getName() + " ]";
					this.copyItem.setEnabled(true);
					this.deleteItem.setEnabled(true);
					// renaming only for lines
					if (lineHit > -1)
						this.renameItem.setEnabled(true);
					this.condenseItem.setEnabled(true);
					this.smoothItem.setEnabled(true);
					this.thinItem.setEnabled(true);

					// Each insert goes to the top, so the final order is copy, delete, thin,
					// condense, smooth, with rename above them for Geometry2DLayer lines.
					// Inserting an item that is already in the menu moves it rather than adding it
					// twice.
					this.contextMenu.insert(this.smoothItem, 0);
					this.contextMenu.insert(this.condenseItem, 0);
					this.contextMenu.insert(this.thinItem, 0);
					this.contextMenu.insert(this.deleteItem, 0);
					this.contextMenu.insert(this.copyItem, 0);
					if (activeLayer instanceof Geometry2DLayer && lineHit > -1) {
						this.contextMenu.insert(this.renameItem, 0);
					}

					// When both a polygon and a line are hit without a modifier, the polygon is
					// toggled first and the line branch then clears the selection, so the line
					// alone ends up selected.
					if (this.hitPolygonIndex > -1) {
						Slot r = new Slot(this.hitPolygonIndex, polygons.get(this.hitPolygonIndex), 0);
						MainApp.shapeSelection.toggleShape(r);
					}
					if (this.hitLineIndex > -1) {
						// A hit line replaces the selection unless the modifier is held.
						if (MainApp.shapeSelection.getShapes().size() != 0 && !this.modifierHeld) {
							if (MainApp.shapeSelection.getShapes().size() != 0 && !this.modifierHeld) {
								MainApp.shapeSelection.clearSelection();
								Slot r = new Slot(this.hitLineIndex, lines.get(this.hitLineIndex), 1);
								MainApp.shapeSelection.toggleShape(r);
							}
						} else {
							Slot r = new Slot(this.hitLineIndex, lines.get(this.hitLineIndex), 1);
							MainApp.shapeSelection.toggleShape(r);
						}
					}
				}

			}
			g.dispose();
		} else if (this.mode == 7) {
			// synthetic borehole at the clicked, or entered, coordinate
			g.setXORMode(Color.white);
			LabelRenderer.drawMarker(g, toScreenX(this.shapePoint), toScreenY(this.shapePoint), 3, Color.red);
			toMapCoords(pressX, pressY, this.shapePoint);
			MainApp.pickedPoint.x = this.shapePoint.x;
			MainApp.pickedPoint.y = this.shapePoint.y;
			MainApp.pickedPoint.z = 1.0e33;
			LabelRenderer.drawMarker(g, toScreenX(this.shapePoint), toScreenY(this.shapePoint), 3, Color.red);
			g.dispose();

			if (this.shapePoint != null) {

				this.coordinateDialog.setX((float) shapePoint.x);
				this.coordinateDialog.setY((float) shapePoint.y);

				this.coordinateDialog.showDialog();
				if (this.coordinateDialog.getResult().compareToIgnoreCase("OK") == 0)
					try {
						// The entered point is accepted within the project extent widened by its
						// own width and height on each side: for x from 1000 to 2000 that means 0
						// to 3000.
						BoundingBox b = MainApp.mainWindow.computeExtent();
						double width = b.maxX - b.minX;
						double height = b.maxY - b.minY;
						if ((b.minX - width <= coordinateDialog.getValueX()) && (b.maxX + width >= coordinateDialog.getValueX())
								&& (b.minY - height <= coordinateDialog.getValueY())
								&& (b.maxY + height >= coordinateDialog.getValueY())) {
							MainApp.mainWindow.createSdlAtPoint(coordinateDialog.getValueX(), coordinateDialog.getValueY());
						} else {
							JOptionPane.showMessageDialog(MainApp.mainWindow,
									MainApp.localize("Koordinate liegt zu weit ausserhalb des Projektgebiets"),
									MainApp.localize("Funktion nicht moeglich"), JOptionPane.WARNING_MESSAGE);
						}
					} catch (Exception ex) {
						System.out.println(MainApp.localize("Koordinate kann nicht hinzugefuegt werden"));
						System.out.println(ex);
						ex.printStackTrace();
					}
			}
		} else if (this.mode == 4) {
			// draw a line or polygon point by point
			if ((e.getClickCount() == 2)) {
				// The first press of the double click has already added a point, since it arrived
				// with click count 1.
				finishPath();
				polygonDrawing = false;

			} else {

				Point2D.Double pPos = new Point2D.Double();
				Point2D.Double pSnap = null;
				// With a snap radius set, a nearby chain end from findSnapVertex replaces the
				// pressed position.
				if (snapRadius > 0)
					pSnap = findSnapVertex(pressX, pressY, snapRadius);
				if (pSnap != null) {
					pPos.x = pSnap.x;
					pPos.y = pSnap.y;
				} else {
					toMapCoords(pressX, pressY, pPos);
				}
				addPoint(pPos);
				g.setXORMode(Color.white);

				// The anchor is set on the first point, so the closing rubber band runs to it.
				if (!polygonDrawing) {
					anchorX = pressX;
					anchorY = pressY;
				}
				polygonDrawing = true;
				g.dispose();
			}

		} else if (this.mode == 9) {
			// cut line handed to the main window
			if ((e.getClickCount() == 2)) {
				// The double click position becomes the cut's final point.
				if (this.cutLine != null) {
					Point2D.Double pPos = new Point2D.Double();
					toMapCoords(pressX, pressY, pPos);
					cutLine.add(pPos);
					this.polylineActive = false;
					// Mode 9 hands the finished cut line to the main window. Mode 6 uses it to
					// split the polygons and lines here.
					submitCut();

					this.cutLine = null;
				}

			} else {
				if (this.cutLine == null) {
					this.cutLine = new Vector();
				}
				Point2D.Double pPos = new Point2D.Double();
				toMapCoords(pressX, pressY, pPos);
				cutLine.add(pPos);
				g.setXORMode(Color.white);

				if (!polylineActive) {
					anchorX = pressX;
					anchorY = pressY;
				}
				polylineActive = true;
				g.dispose();
			}
		} else if (this.mode == 6) {
			// cut line splitting lines and polygons
			if ((e.getClickCount() == 2)) {
				if (this.cutLine != null) {
					Point2D.Double pPos = new Point2D.Double();
					toMapCoords(pressX, pressY, pPos);
					cutLine.add(pPos);
					this.polylineActive = false;
					// Polygons are split before lines, both with the same cut line.
					splitPolygons(cutLine);
					splitLines(cutLine);

					this.cutLine = null;
				}

			} else {
				if (this.cutLine == null) {
					this.cutLine = new Vector();
				}
				Point2D.Double pPos = new Point2D.Double();
				toMapCoords(pressX, pressY, pPos);
				cutLine.add(pPos);
				g.setXORMode(Color.white);

				if (!polylineActive) {
					anchorX = pressX;
					anchorY = pressY;
				}
				polylineActive = true;
				g.dispose();
			}
		} else if (this.mode == 12) {
			if ((e.getClickCount() == 2)) {

				// The double click applies the current angle once more, then ends rotation and
				// returns to mode 3.
				Point2D.Double pPos = new Point2D.Double();
				toMapCoords(pressX, pressY, pPos);

				MainApp.shapeSelection.rotate(rotationCenter, Math.toRadians(rotationAngle));
				MainApp.shapeSelection.clearSelection();
				this.toolbarPane.setInfoMode(true);
				this.mode = 3;
			}

		} else if (this.mode == 11) {
			if ((e.getClickCount() == 2)) {
				// The selection is shifted so its centroid lands on the clicked point: centroid
				// (100, 100) and a click at (130, 90) shift it by (30, -10).
				Point2D.Double pN = MainApp.shapeSelection.getCentroid();
				Point2D.Double pN1 = new Point2D.Double();
				toMapCoords(pressX, pressY, pN1);

				double dx = pN1.x - pN.x;
				double dy = pN1.y - pN.y;
				MainApp.shapeSelection.translate(dx, dy);
				MainApp.shapeSelection.clearSelection();
				this.toolbarPane.setInfoMode(true);
				this.mode = 3;
			}

		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {

		// A press that hit no polygon or line clears the selection on release unless a modifier is
		// held. Popup triggers and right releases outside modes 11 and 12 open the context menu;
		// only left releases go on to pan, zoom or end a vertex drag.
		if (!this.modifierHeld) {
			if (hitLineIndex < 0 && hitPolygonIndex < 0) {
				MainApp.shapeSelection.clearSelection();
			}
		}
		this.buttonDown = false;
		if (!e.isPopupTrigger() && (e.getButton() != MouseEvent.BUTTON3 || this.mode == 11 || this.mode == 12)) {

			if (e.getButton() != MouseEvent.BUTTON1)
				return;
			// After a vertex drag the XOR feedback is replaced by one full repaint.
			if (vertexMoved) {
				getGraphics();
				vertexMoved = false;
				repaint();
			}
			// Modes 1 and 3, negative modes, and mode 5 when no vertex was dragged, pan by the
			// press to release distance: dragging 50 pixels right at 2 units per pixel lowers
			// originX by 100, so the map follows the pointer.
			if ((!selecting && (this.mode == 1)) || ((!selecting) && (this.mode == 3))
					|| ((!selecting) && (this.mode < 0))) {
				originX = originX + (pressX - e.getX()) * metersPerPixel;
				topY = topY - (pressY - e.getY()) * metersPerPixel;
				OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
				setView(view);

			} else if ((!selecting) && (this.mode == 5) && !(this.dragging)) {
				originX = originX + (pressX - e.getX()) * metersPerPixel;
				topY = topY - (pressY - e.getY()) * metersPerPixel;
				OkListener3 view = new OkListener3(originX, topY, metersPerPixel);
				setView(view);

			} else if ((selecting) && ((Math.abs(pressX - e.getX()) > 3) || (Math.abs(pressY - e.getY())) > 3)) {
				Graphics g = getGraphics();
				g.setXORMode(Color.white);

				g.drawLine(pressX, pressY, lastX, pressY);
				g.drawLine(lastX, pressY, lastX, lastY);
				g.drawLine(lastX, lastY, pressX, lastY);
				g.drawLine(pressX, lastY, pressX, pressY);
				g.dispose();
				selecting = false;
				double width, height, xMin, yMin;
				width = 0.0;
				height = 0.0;
				yMin = 0.0;
				xMin = 0.0;
				Point2D.Double p = new Point2D.Double();

				// A rectangle with zero width or height is ignored. The corners are also stored,
				// sorted, in MainApp.viewBounds.
				if (pressX != lastX && pressY != lastY) {
					toMapCoords(pressX, pressY, p);
					MainApp.viewBounds.minX = p.x;
					MainApp.viewBounds.minY = p.y;
					toMapCoords(lastX, lastY, p);
					MainApp.viewBounds.maxX = p.x;
					MainApp.viewBounds.maxY = p.y;
					double tmpVal;
					if (MainApp.viewBounds.minX > MainApp.viewBounds.maxX) {
						tmpVal = MainApp.viewBounds.minX;
						MainApp.viewBounds.minX = MainApp.viewBounds.maxX;
						MainApp.viewBounds.maxX = tmpVal;
					}
					if (MainApp.viewBounds.minY > MainApp.viewBounds.maxY) {
						tmpVal = MainApp.viewBounds.minY;
						MainApp.viewBounds.minY = MainApp.viewBounds.maxY;
						MainApp.viewBounds.maxY = tmpVal;
					}

					double l_x2, r_x2;
					double l_y2, r_y2;
					// originX and topY move to the rectangle's left and top edges first; the
					// conversions that follow use the shifted origin, which leaves their
					// differences, the rectangle size in map units, unchanged.
					if (pressX < lastX) {
						originX += pressX * metersPerPixel;
						toMapCoords(pressX, pressY, p);
						l_x2 = p.x;
						toMapCoords(lastX, pressY, p);
						r_x2 = p.x;
					} else {
						originX += lastX * metersPerPixel;
						toMapCoords(lastX, pressY, p);
						l_x2 = p.x;
						toMapCoords(pressX, pressY, p);
						r_x2 = p.x;
					}
					if (pressY < lastY) {
						topY -= pressY * metersPerPixel;
						toMapCoords(lastX, pressY, p);
						l_y2 = p.y;
						toMapCoords(pressX, lastY, p);
						r_y2 = p.y;
					} else {
						topY -= lastY * metersPerPixel;
						toMapCoords(lastX, lastY, p);
						l_y2 = p.y;
						toMapCoords(pressX, pressY, p);
						r_y2 = p.y;
					}
					// The larger ratio wins so the whole rectangle fits: 200 by 100 pixels at 2
					// units per pixel on an 800 by 600 panel gives 0.5 and about 0.33, so 0.5
					// units per pixel.
					float scaleX = (float) (r_x2 - l_x2) / getWidth();
					float scaleY = (float) (l_y2 - r_y2) / getHeight();
					double scale = scaleX;
					if (scaleY > scale)
						scale = scaleY;
					setView(new OkListener3(originX, topY, (float) scale));

				}

			} else if (selecting) {
				selecting = false;
				repaint();
			}
		} else {
			updateEditMenu();
			// Show edit menu, anchored at parent (1st param) with shown point as reference
			showContextMenu((Component) e.getSource(), e.getX(), e.getY());
		}
	}

	/**
	 * Works only with wheel zoom on. Zooming is blocked while a button, a path or a cut line is
	 * active.
	 */
	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {

		// In mode 12 each wheel event rotates by one degree, in the sense given by the wheel sign
		// times MainApp.moveDirection. Otherwise a positive step zooms in and a negative one out.
		if (!MainApp.wheelZoom)
			return;

		if (this.mode == 12) {

			if (e.getPreciseWheelRotation() * MainApp.moveDirection > 0.0) {
				if (rotateState == 14)
					rotationAngle = 0.0;
				rotationAngle += 1.0;
				rotateState = 13;
			} else {
				if (rotateState == 13)
					rotationAngle = 0.0;
				rotationAngle -= 1.0;
				rotateState = 14;
			}
			if (rotationAngle > 360.0) {
				rotationAngle -= 360.0;
			}
			if (rotationAngle < 0.0) {
				rotationAngle += 360.0;
			}

			MainApp.shapeSelection.rotate(rotationCenter, Math.toRadians(rotationAngle));

			getGraphics().dispose();
			repaint();

		} else {

			if (this.buttonDown)
				return;

			if (this.mode == 4 && currentPath.size() > 0) {
				return;
			}

			if (this.polylineActive) {
				return;
			}

			// throttle zooming to the duration of the last paint
			if (System.currentTimeMillis() - this.lastWheelMillis < lastPaintMillis * 1.2)
				return;
			// With a last paint of 50 ms, wheel events within 60 ms of the previous accepted one
			// have been dropped above.
			this.lastWheelMillis = System.currentTimeMillis();
			if (e.getWheelRotation() * MainApp.moveDirection > 0) {
				zoomIn();
			} else {
				zoomOut();
			}
		}
	}

	@Override
	public void mouseDragged(MouseEvent e) {

		// Mode 3 does nothing while dragging, as its pan is applied on release, and events outside
		// the panel are ignored. Vertex feedback is drawn in XOR: the old edges and handle are
		// drawn again from screen positions taken before the vertex moves, which erases them, then
		// drawn at the new place.
		if (this.mode == 3)
			return;

		if (e.getX() < 0)
			return;
		if (e.getX() > getSize().width)
			return;
		if (e.getY() < 0)
			return;
		if (e.getY() > getSize().height)
			return;

		Graphics g = getGraphics();
		this.dragging = false;

		if ((this.mode == 5) && (selectedPath != null) && (this.selectedIndex != -1)
				&& (!e.isPopupTrigger())) {

			this.dragging = true;
			int n1 = 0, n2 = 0, n3 = 0, n4 = 0, n5 = 0, n6 = 0, lastSelectedIndex = 0, maxIndex, x, y;
			g.setXORMode(Color.white);

			vertexMoved = true;
			// In a ring the first and last entries move together; snapping uses the handle size as
			// radius.
			if (!lineMode && (this.selectedIndex == 0 || this.selectedIndex == selectedPath.size() - 1)) {
				// start and end point of a closed line move together
				Point2D.Double pA = (Point2D.Double) selectedPath.get(0);
				Point2D.Double pB = (Point2D.Double) selectedPath.get(selectedPath.size() - 1);

				n1 = toScreenX(pA);
				n2 = toScreenY(pA);

				toMapCoords(e.getX(), e.getY(), mapPosition);

				Point2D.Double pSnap = findSnapVertex(e.getX(), e.getY(), (int) (4.0f * handleScale));
				if (pSnap != null) {
					pA.x = pSnap.x;
					pA.y = pSnap.y;
					pB.x = pSnap.x;
					pB.y = pSnap.y;
				} else {
					pA.x = mapPosition.x;
					pA.y = mapPosition.y;
					pB.x = mapPosition.x;
					pB.y = mapPosition.y;
				}
				Point2D.Double pA1 = (Point2D.Double) selectedPath.get(1);

				n3 = toScreenX(pA1);
				n4 = toScreenY(pA1);

				pA1 = (Point2D.Double) selectedPath.get(selectedPath.size() - 2);

				n5 = toScreenX(pA1);
				n6 = toScreenY(pA1);

				g.setXORMode(Color.white);
				drawHandle(g, n1, n2);

				g.drawLine(n1, n2, n3, n4);
				g.drawLine(n1, n2, n5, n6);

				pA = (Point2D.Double) selectedPath.get(0);
				x = toScreenX(pA);
				y = toScreenY(pA);

				g.drawLine(x, y, n3, n4);
				g.drawLine(x, y, n5, n6);

				drawHandle(g, x, y);

				g.dispose();
			} else if ((this.selectedIndex <= (selectedPath.size() - 1)) && (this.selectedIndex >= 0)) {
				maxIndex = selectedPath.size();
				lastSelectedIndex = this.selectedIndex - 1;
				int currentSelectedIndex = this.selectedIndex;
				int firstSelectedIndex = this.selectedIndex + 1;

				if (currentSelectedIndex < maxIndex) {

					Point2D.Double pA = (Point2D.Double) selectedPath.get(currentSelectedIndex);

					n1 = toScreenX(pA);
					n2 = toScreenY(pA);
					toMapCoords(e.getX(), e.getY(), mapPosition);

					Point2D.Double pSnap = findSnapVertex(e.getX(), e.getY(), (int) (4.0f * handleScale));
					if (pSnap != null) {
						pA.x = pSnap.x;
						pA.y = pSnap.y;
					} else {
						pA.x = mapPosition.x;
						pA.y = mapPosition.y;
					}
					g.setXORMode(Color.white);

					// A first or last vertex of an open line has only one neighbour.
					if (lastSelectedIndex >= 0) {
						pA = (Point2D.Double) selectedPath.get(lastSelectedIndex);

						n3 = toScreenX(pA);
						n4 = toScreenY(pA);
						g.drawLine(n1, n2, n3, n4);
					}

					if (firstSelectedIndex < maxIndex) {
						pA = (Point2D.Double) selectedPath.get(firstSelectedIndex);

						n5 = toScreenX(pA);
						n6 = toScreenY(pA);
						g.drawLine(n1, n2, n5, n6);
					}
					drawHandle(g, n1, n2);

					pA = (Point2D.Double) selectedPath.get(currentSelectedIndex);
					x = toScreenX(pA);
					y = toScreenY(pA);

					if (lastSelectedIndex >= 0) {

						g.drawLine(x, y, n3, n4);
					}

					if (firstSelectedIndex < maxIndex)
						g.drawLine(x, y, n5, n6);

					drawHandle(g, x, y);

				}
				g.dispose();
			}
		}

		// Draw rectangle while selecting rectangle
		if (selecting) {

			// erase the last rectangle (XOR)
			g.setXORMode(Color.white);
			g.drawLine(pressX, pressY, lastX, pressY);
			g.drawLine(lastX, pressY, lastX, lastY);
			g.drawLine(lastX, lastY, pressX, lastY);
			g.drawLine(pressX, lastY, pressX, pressY);

			// set mouse coordinates
			lastX = e.getX();
			lastY = e.getY();

			// paint the new rectangle
			g.drawLine(pressX, pressY, lastX, pressY);
			g.drawLine(lastX, pressY, lastX, lastY);
			g.drawLine(lastX, lastY, pressX, lastY);
			g.drawLine(pressX, lastY, pressX, pressY);

			g.dispose();
		}
		// Freehand drawing: with autoSimplify on, each drag event in mode 4 adds a point, snapped
		// when the snap radius is above 0.
		if (this.mode == 4 && autoSimplify) {
			pressX = e.getX();
			pressY = e.getY();
			Point2D.Double pPos = new Point2D.Double();
			Point2D.Double pSnap = null;
			if (snapRadius > 0)
				pSnap = findSnapVertex(pressX, pressY, snapRadius);
			if (pSnap != null) {
				pPos.x = pSnap.x;
				pPos.y = pSnap.y;
			} else {
				toMapCoords(pressX, pressY, pPos);
			}
			addPoint(pPos);

			g.setXORMode(Color.white);
			if (!polygonDrawing) {
				anchorX = pressX;
				anchorY = pressY;
			}
			polygonDrawing = true;
			g.setXORMode(Color.white);
			g.drawLine(pressX, pressY, lastX, lastY);
			if (!lineMode)
				g.drawLine(anchorX, anchorY, lastX, lastY);

			// set mouse coordinates
			lastX = e.getX();
			lastY = e.getY();

			// paint the rubber band lines
			g.drawLine(pressX, pressY, lastX, lastY);
			if (!lineMode)
				g.drawLine(anchorX, anchorY, lastX, lastY);

			g.dispose();
		}

		// The coordinate display follows the pointer while dragging inside the panel, except in
		// mode 3.
		toMapCoords(e.getX(), e.getY(), mapPosition);

		this.toolbarPane.updateCoordinates(mapPosition.x, mapPosition.y, 0.0);

	}

	@Override
	public void mouseMoved(MouseEvent e) {

		// In mode 4 and the cut modes the rubber band from the last point to the pointer is
		// redrawn in XOR: the old line is drawn again to erase it, lastX and lastY are updated,
		// then the new line is drawn. In mode 11 the selection is shifted so its centroid follows
		// the pointer.
		if ((mode == 3) && this.buttonDown)
			return;

		int x = e.getX();
		int y = e.getY();

		toMapCoords(e.getX(), e.getY(), mapPosition);

		this.toolbarPane.updateCoordinates(mapPosition.x, mapPosition.y, 0.0);

		Graphics g = getGraphics();
		if (this.polygonDrawing && this.mode == 4) {
			g.setXORMode(Color.white);
			g.drawLine(pressX, pressY, lastX, lastY);
			if (!lineMode)

				g.drawLine(anchorX, anchorY, lastX, lastY);
			// set mouse coordinates
			lastX = e.getX();
			lastY = e.getY();

			// paint the rubber band lines
			g.drawLine(pressX, pressY, lastX, lastY);
			if (!lineMode)
				g.drawLine(anchorX, anchorY, lastX, lastY);
			g.dispose();
		}

		if (this.polylineActive && (this.mode == 6 || this.mode == 9)) {
			g.setXORMode(Color.white);
			g.drawLine(pressX, pressY, lastX, lastY);

			// set mouse coordinates
			lastX = e.getX();
			lastY = e.getY();

			// paint the rubber band line
			g.drawLine(pressX, pressY, lastX, lastY);
			g.dispose();
		}
		// mode 11: the selection follows the mouse
		if (this.mode == 11) {
			Point2D.Double pN = MainApp.shapeSelection.getCentroid();
			Point2D.Double pN1 = new Point2D.Double();
			toMapCoords(x, y, pN1);

			double dx = pN1.x - pN.x;
			double dy = pN1.y - pN.y;
			MainApp.shapeSelection.translate(dx, dy);

			g.dispose();
			repaint();
		}
		g.dispose();
	}

	private void submitCut() {

		// Hands the finished cut line to the main window, which builds a profile from it.
		if (this.cutLine != null) {
			MainApp.mainWindow.createScsProfile(cutLine);
		}
	}

	@Override
	public final void paintComponent(Graphics g) {

		// Full redraw: the layers are rendered at the current view into cachedImage, then selected
		// path handles, measured segments, the picked marker and the crosshair go on top, since a
		// repaint loses the handlers' direct XOR drawings. The crosshair is drawn in XOR at
		// previousCrosshair so the next drawCrosshair erases it. The time taken goes into
		// lastPaintMillis for the key and wheel throttles. Nothing is drawn while painting is
		// suspended.
		if (g == null)
			return;

		panelWidth = getWidth();
		panelHeight = getHeight();

		if (!this.paintSuspended) {

			long ms = System.currentTimeMillis();

			Graphics2D g2 = (Graphics2D) g.create();
			g2.setPaintMode();
			setBackground(backgroundColor);
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (layers.size() == 0) {
				if (getWidth() > 0 && getHeight() > 0) {
					g2.setColor(backgroundColor);
					g2.fillRect(0, 0, getWidth(), getHeight());
				}
			} else if ((getWidth() > 0) && (getHeight() > 0)) {

				Point2D.Double layerOrigin = new Point2D.Double(originX, topY);
				this.cachedImage = this.renderLayers(this.cachedImage, originX, topY, this.getWidth(), this.getHeight(),
						(float) metersPerPixel, layerOrigin, false, null);
				if (cachedImage != null)
					g2.drawImage(cachedImage, 0, 0, this);
				if (selectedPath != null)
					drawPath(g2, selectedPath);
			}

			// drawPath leaves XOR mode on, so normal painting is restored here.
			g2.setPaintMode();
			if (this.measurePoints.size() > 1) {
				g2.setStroke(this.thickStroke);
				for (int i = 0; i < this.measurePoints.size() - 1; i++) {
					Point2D.Double p1, p2;
					p1 = (Point2D.Double) this.measurePoints.get(i);
					p2 = (Point2D.Double) this.measurePoints.get(i + 1);
					g2.setColor(Color.YELLOW);
					g2.setStroke(new BasicStroke(3.0f));
					g2.drawLine(toScreenX(p1), toScreenY(p1), toScreenX(p2), toScreenY(p2));

					g2.setColor(Color.RED);
					g2.drawOval(toScreenX(p1), toScreenY(p1), (int) (4.0f * handleScale), (int) (4.0f * handleScale));
					g2.drawOval(toScreenX(p2), toScreenY(p2), (int) (4.0f * handleScale), (int) (4.0f * handleScale));
				}
				g2.setStroke(this.thinStroke);

			}

			try {
				int markerX = toScreenX(shapePoint);
				int markerY = toScreenY(shapePoint);
				// The marker is drawn only when it lies more than a handle size inside the edges;
				// this also hides the starting 1e33 position.
				if (markerX > 4.0f * handleScale && markerX < getWidth() - 4.0f * handleScale && markerY > 4.0f * handleScale
						&& markerY < getHeight() - 4.0f * handleScale) {

					LabelRenderer.drawMarker(g2, toScreenX(shapePoint), toScreenY(shapePoint), 3, Color.red);
				}
			} catch (Exception eT) {
				System.out.println("PointShape error");
			}

			if (crosshairVisible) {
				g2.setColor(Color.black);
				g2.setXORMode(MainApp.backgroundColor);
				int xCh = toScreenX(previousCrosshair);
				int yCh = toScreenY(previousCrosshair);
				if ((xCh >= 0) && (xCh <= this.getWidth()) && (yCh >= 0) && (yCh <= this.getHeight())) {
					try {
						g2.drawLine(toScreenX(previousCrosshair), getHeight(), toScreenX(previousCrosshair), 0);
						g2.drawLine(getWidth(), toScreenY(previousCrosshair), 0, toScreenY(previousCrosshair));
					} catch (IllegalStateException ip) { // the JDK's InvalidPipeException is an IllegalStateException
						System.out.println("Graphics not ready jet");
					}
				}
			}
			g2.dispose();
			lastPaintMillis = System.currentTimeMillis() - ms;
		}
	}

	public void moveShapePoint(double x, double y) {

		// Moves the marker and repaints; setShapePoint below only stores the position.
		shapePoint.x = x;
		shapePoint.y = y;
		repaint();
	}

	public void setShapePoint(double x, double y) {

		shapePoint.x = x;
		shapePoint.y = y;

	}

	public void setBusyCursor(boolean show) {
		// Calls must alternate: true saves the current cursor and shows the wait cursor, false
		// restores the saved one.
		if (show) {
			this.savedCursor = this.currentCursor;
			this.currentCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
			setCursor(this.currentCursor);

		} else {
			this.currentCursor = this.savedCursor;
			setCursor(this.currentCursor);
		}

	}

	public final void setBackgroundColor(Color bgcolor) {

		this.backgroundColor = bgcolor;
		this.setBackground(bgcolor);
		this.toolbarPane.setBackground(bgcolor);
		repaint();
	}

	public void setActiveLayer(Layer layer) {

		// The layer must not be null. Hit indices and the selection are cleared, as they refer to
		// the previous layer's lists.
		this.polygons = layer.getPolygons();
		this.lines = layer.getLines();
		this.activeLayer = layer;
		this.hitPolygonIndex = -1;
		this.hitLineIndex = -1;
		MainApp.shapeSelection.clearSelection();

	}

	public final void setLayers(Vector layers) {

		// Keeps the view when the layer extent is unchanged; otherwise zooms to fit the new
		// extent.
		this.layers = layers;
		// remember the old bounds
		double ominX = this.minX;
		double omaxY = this.maxY;
		double omaxX = this.maxX;
		double ominY = this.minY;
		updateBounds();
		if (ominX == this.minX && this.maxY == omaxY && omaxX == this.maxX && ominY == this.minY)
			repaint();
		else
			zoomToFit();
	}

	public final void setBoreholeView(ViewPane boreholeView) {

		this.boreholeView = boreholeView;

	}

	public final void setPolylineMode(boolean lineMode) {

		// Same effect as setLineMode; mode 5 also resets lineMode to match the kind of path it
		// picks.
		this.lineMode = lineMode;
	}

	// Automatically thin out mouse strokes
	public final void setAutoSimplify(boolean autoSimplify) {

		// Also makes mouseDragged add points in mode 4.
		this.autoSimplify = autoSimplify;
	}

	public final void setMode(int mode) {
		// Commits any open path with the current lineMode first. Handles of the edited path are
		// hidden when leaving mode 5 and shown again on entering it. The cursor is chosen per
		// mode, with plain variants while the crosshair is shown; in mode 4 with no snap radius it
		// is blank, so the crosshair is the only pointer.
		finishPath();
		this.buttonDown = false;
		if (selectedPath != null && this.mode == 5 && mode != 5) {
			drawPath(getGraphics(), selectedPath);
			selectedPath = null;
		}
		if (selectedPath != null && this.mode != 5 && mode == 5) {
			drawPath(getGraphics(), selectedPath);
		}

		this.mode = mode;

		if (this.mode == 12) {
			rotationAngle = 0.0;
		}
		if (!this.crosshairVisible) {
			currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

			if (this.mode == 4) {

				currentCursor = IconFactory.getCursor(snapRadius);
			} else if (this.mode == 5) {
				currentCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			} else if (this.mode == 1) {
				currentCursor = IconFactory.getMoveCursor();
			} else if (this.mode == 6) {

				currentCursor = IconFactory.getCutCursor();
			} else if (this.mode == 3) {

				currentCursor = IconFactory.getInfoCursor();
			} else if (this.mode == 8) {

				currentCursor = IconFactory.getInfoCursor();
			} else if (this.mode == 2) {

				currentCursor = IconFactory.getZoomCursor();
			} else if (this.mode == 7) {

				currentCursor = IconFactory.getSyncLogCursor();
			} else if (this.mode == 9) {

				currentCursor = IconFactory.getCsCursor();
			}
		} else {

			currentCursor = this.blankCursor;

			if (this.mode == 4) {
				// Set drawing cursor or blank if zero
				if (snapRadius != 0)
					currentCursor = IconFactory.getCursor(snapRadius);
				else
					currentCursor = this.blankCursor;
			} else if (this.mode == 5) {
				currentCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			} else if (this.mode == 1) {
				currentCursor = IconFactory.getMoveCursorPlain();
			} else if (this.mode == 6) {

				currentCursor = IconFactory.getCutCursorPlain();
			} else if (this.mode == 3) {

				currentCursor = IconFactory.getInfoCursorPlain();
			} else if (this.mode == 8) {

				currentCursor = IconFactory.getInfoCursorPlain();
			} else if (this.mode == 2) {

				currentCursor = IconFactory.getZoomCursorPlain();
			} else if (this.mode == 7) {

				currentCursor = IconFactory.getSyncLogCursorPlain();
			} else if (this.mode == 9) {

				currentCursor = IconFactory.getCsOffsetCursor();
			}

		}
		setCursor(this.currentCursor);

	}

	/**
	 * No effect when no polygon list is active. The entries are added as they are.
	 */
	public final void addPolygons(Vector outlines) {
		if (polygons != null) {
			if (outlines != null) {
				for (int i = 0; i < outlines.size(); i++) {
					polygons.add(outlines.get(i));
				}
				repaint();
			}
		}
	}

	public void setContextMenu(JPopupMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	private void updateEditMenu() {
		// The undo item shows the layer's undo name and sits at the top of the menu only while an
		// editable active layer can undo; without an editable active layer the edit items are
		// removed too.
		if (this.activeLayer != null) {

			if (this.activeLayer.editable) { // buttons on if layer is editable
				if (this.activeLayer.canUndo()) {
					this.undoItem.setText((MainApp.localize("Rueckgaengig")) + ":" + this.activeLayer.getUndoName());
					this.undoItem.setEnabled(true);
					this.contextMenu.insert(this.undoItem, 0);
				} else {
					this.undoItem.setEnabled(false);
					this.contextMenu.remove(undoItem);
				}
			} else {
				this.undoItem.setEnabled(false);
				this.contextMenu.remove(undoItem);
				this.removeEditItems();
			}
		} else {
			// Done by removeEditItems, but let's make sure
			this.undoItem.setEnabled(false);
			this.contextMenu.remove(undoItem);
			this.removeEditItems();
			this.contextMenu.remove(copyItem);
		}
	}

	private void showContextMenu(Component source, int locationX, int locationY) {

		// Place context menu at the location of the mouse click
		this.contextMenu.show(source, locationX, locationY);
	}

	// Suspend screen update
	public void setPaintSuspended(boolean suspended) {

		// Resuming triggers one repaint.
		this.paintSuspended = suspended;
		if (!suspended)
			repaint();
	}

	public final void setLineMode(boolean lineMode) {

		this.lineMode = lineMode;
	}

	public final void toggleCrosshair() {

		// Flips the crosshair, picks the cursor for the current mode by the same rules as setMode,
		// then repaints.
		this.crosshairVisible = !this.crosshairVisible;

		if (!this.crosshairVisible) {
			currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
			if (this.mode == 4) {

				currentCursor = IconFactory.getCursor(snapRadius);
			} else if (this.mode == 5) {
				currentCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			} else if (this.mode == 1) {
				currentCursor = IconFactory.getMoveCursor();
			} else if (this.mode == 6) {

				currentCursor = IconFactory.getCutCursor();
			} else if (this.mode == 3) {

				currentCursor = IconFactory.getInfoCursor();
			} else if (this.mode == 8) {

				currentCursor = IconFactory.getInfoCursor();
			} else if (this.mode == 2) {

				currentCursor = IconFactory.getZoomCursor();
			} else if (this.mode == 7) {

				currentCursor = IconFactory.getSyncLogCursor();
			} else if (this.mode == 9) {

				currentCursor = IconFactory.getCsCursor();
			}
		} else {

			currentCursor = this.blankCursor;

			if (this.mode == 4) {
				// Set drawing cursor or blank if zero
				if (snapRadius != 0)
					currentCursor = IconFactory.getCursor(snapRadius);
				else
					currentCursor = this.blankCursor;
			} else if (this.mode == 5) {
				currentCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
			} else if (this.mode == 1) {
				currentCursor = IconFactory.getMoveCursorPlain();
			} else if (this.mode == 6) {

				currentCursor = IconFactory.getCutCursorPlain();
			} else if (this.mode == 3) {

				currentCursor = IconFactory.getInfoCursorPlain();
			} else if (this.mode == 8) {

				currentCursor = IconFactory.getInfoCursorPlain();
			} else if (this.mode == 2) {

				currentCursor = IconFactory.getZoomCursorPlain();
			} else if (this.mode == 7) {

				currentCursor = IconFactory.getSyncLogCursorPlain();
			} else if (this.mode == 9) {

				currentCursor = IconFactory.getCsOffsetCursor();
			}

		}

		setCursor(this.currentCursor);

		repaint();
	}

	/**
	 * Cleans the polygons, then replaces all of them with the outlines of their combined Area.
	 * Nothing is merged when there is only one line.
	 */
	public final void removeIslands() {

		// setup undo
		this.activeLayer.pushUndo(MainApp.localize("Inseln loeschen"), 2);

		// Each polygon is wrapped alone in check2 for GeometryUtil.toShape, and its Area is added
		// to the running union in list order.
		float minDistance = (float) MainApp.getMinPointDistance();
		float sqrToleranz = minDistance * minDistance;

		simplifyPolygons(sqrToleranz);

		// The thinned list is handed back before the union, as simplifyPolygons replaced it.
		this.activeLayer.setPolygons(polygons);
		Area pA = null;
		Vector check2 = new Vector();
		if (polygons != null) {
			if (polygons.size() > 1) {
				for (int i = 0; i < polygons.size(); i++) {

					check2.removeAllElements();
					check2.add(polygons.get(i));
					Area pB = new Area(GeometryUtil.toShape(check2));
					if (pA == null)
						pA = (Area) pB.clone();
					else
						pA.add((Area) pB.clone());

				}
				// The list is emptied in place. addPolygons refills it with the union outlines.
				this.polygons.removeAllElements();
				addPolygons(GeometryUtil.areaToPolygons(pA));
				this.activeLayer.setPolygons(polygons);
			}

		}

		repaint();
	}

	void setView(OkListener3 view) {

		// Applies a view and appends a copy to the history. The scale is cast to float, so
		// precision beyond float is lost. The last view button is enabled once the history holds
		// two entries.
		originX = view.originX;
		topY = view.topY;
		metersPerPixel = (float) view.scale;

		OkListener3 history = new OkListener3(view.originX, view.topY, view.scale);
		viewHistory.add(history);

		// Enable 'last view' button on (>1 history states) toolbar
		if (viewHistory.size() > 1) {

			this.toolbarPane.setLastViewEnabled(true);
		}

		repaint();

	}

	/**
	 * Fits the map to the trace of the section, with a tenth of its larger side as margin.
	 */
	void setView(Layer section) {
		// A box from 0 to 1000 in x and 0 to 400 in y gives a margin of 101, so the view spans
		// -101 to 1101 and -101 to 501.
		BoundingBox b = section.boundingBox;
		if (b == null || b.minX > b.maxX)
			return;
		double m = 0.1 * Math.max(b.maxX - b.minX, b.maxY - b.minY) + 1.0;
		zoomToExtent(new Bounds(b.minX - m, b.minY - m, b.maxX + m, b.maxY + m));
	}

	public final void undoView() {

		// Restores the second to last view and drops the last without going through setView, so no
		// entry is added. The first entry stays, and the last view button is disabled once only it
		// is left.
		if (viewHistory.size() > 1) {

			OkListener3 view = (OkListener3) viewHistory.get(viewHistory.size() - 2);
			originX = view.originX;
			topY = view.topY;
			metersPerPixel = (float) view.scale;

			viewHistory.removeElementAt(viewHistory.size() - 1);
			if (viewHistory.size() <= 1) {
				this.toolbarPane.setLastViewEnabled(false);
			}
			repaint();
		}

	}

	public void zoomToExtent(Bounds bounds) {
		// Uses the larger of the two units per pixel ratios so both sides fit, with the upper left
		// corner at (minX, maxY): bounds of 1000 by 500 on an 800 by 600 panel give 1.25 and about
		// 0.83, so 1.25.
		float fMx = (float) (bounds.maxX - bounds.minX) / getWidth();

		float fMy = (float) (bounds.maxY - bounds.minY) / getHeight();

		double f_meter_per_pixel = fMx;
		if (fMy > f_meter_per_pixel)
			f_meter_per_pixel = fMy;

		setView(new OkListener3(bounds.minX, bounds.maxY, (float) f_meter_per_pixel));
	}

	public final void zoomToFit() {

		// Recomputes the extent first, then fits it the same way as zoomToExtent.
		updateBounds();

		double fMxF = (maxX - minX) / getWidth();

		double fMyF = (maxY - minY) / getHeight();

		double f_meter_per_pixel_F = fMxF;
		if (fMyF > f_meter_per_pixel_F)
			f_meter_per_pixel_F = fMyF;

		setView(new OkListener3(minX, maxY, f_meter_per_pixel_F));
	}

	public final void zoomOutFar() {

		// Scales by 1.5 and moves the corner so the centre stays put; r.y minus l.y is negative,
		// so topY rises. A 1000 by 600 unit view becomes 1500 by 900, with originX 250 lower and
		// topY 150 higher.
		Point2D.Double l = new Point2D.Double();

		// upper left corner of the screen in map coordinates
		toMapCoords(0, 0, l);
		Point2D.Double r = new Point2D.Double();
		// lower right corner of the screen in map coordinates
		toMapCoords(getWidth(), getHeight(), r);

		setView(new OkListener3(originX - 0.25 * (r.x - l.x), topY - 0.25 * (r.y - l.y), metersPerPixel * 1.5));

	}

	public final void zoomIn() {

		// Scales by 0.9 and moves the corner 5 percent of the view inward on each axis to keep the
		// centre: a 1000 unit wide view becomes 900 wide with originX 50 higher.
		Point2D.Double l = new Point2D.Double();

		// upper left corner of the screen in map coordinates
		toMapCoords(0, 0, l);
		Point2D.Double r = new Point2D.Double();
		// lower right corner of the screen in map coordinates
		toMapCoords(getWidth(), getHeight(), r);

		setView(new OkListener3(originX + (r.x - l.x) * 0.05f, topY + (r.y - l.y) * 0.05f, metersPerPixel * 0.9f));

	}

	public final void zoomOut() {

		// The reverse step: scale 1.1 with the corner 5 percent outward, so a 1000 unit wide view
		// becomes 1100 wide with originX 50 lower.
		Point2D.Double l = new Point2D.Double();

		// upper left corner of the screen in map coordinates
		toMapCoords(0, 0, l);
		Point2D.Double r = new Point2D.Double();
		// lower right corner of the screen in map coordinates
		toMapCoords(getWidth(), getHeight(), r);

		setView(new OkListener3(originX - 0.05f * (r.x - l.x), topY - 0.05f * (r.y - l.y), metersPerPixel * 1.1f));
	}

}
