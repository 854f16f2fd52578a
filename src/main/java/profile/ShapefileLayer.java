/*
 * Wraps a loaded shape dataset as a map layer that draws its records in 2D with Java2D and in 3D
 * with OpenGL. Each record is coloured through a legend keyed by the value of the field chosen in
 * the settings dialog. The constructor derives the 2D bounds, a z range and world info from the
 * dataset, and builds the attribute table; that table's extra ID column maps sorted view rows back
 * to record indices for every method that honours a selection. When the layer becomes active,
 * setActive drapes polygon records onto an elevation reference and draw3d renders those cached
 * surfaces, while Z-type records are drawn straight from their own coordinates. setLayerProperties
 * must run before drawing, picking or refresh, because those methods read layerProperties and the
 * legend it supplies.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

import app.MainApp;
import app.GeoFactorLayout;
import app.model2.TinModelBuilder;
import app.dialog.GridSettingsDialog;
import app.dialog.ShpSettingsDialog;
import app.dialog.SurfaceSettings;
import app.ui2.ArrayTableModel;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.EditablePath;
import app.ui2.FileNameUtils;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel;
import app.ui2.ListTable;
import app.ui2.LogEntry;
import app.ui2.PathBounds;
import app.ui2.PointDataStatistics;
import app.ui2.PolygonSet;
import app.ui2.WorldInfo;
import app.voxel.io.LegendView;
import app.math.Point3d;
import app.math.ProfilePoint;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import app.shapefile.EdgeGroupSource;
import app.shapefile.EdgeLayerSource;
import app.shapefile.LineLayerSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PointHolder;
import app.shapefile.PointShape;
import contour.DataTable;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.ShapeDataset;
import contour.SurfaceImage;
import contour.TriangleMesh;

// shape types are the codes of the ESRI shapefile format
// (1 point, 3 polyline, 5 polygon, 11 pointZ, 13 polylineZ, 15 polygonZ, 23 polylineM)
public class ShapefileLayer extends Layer {
	/**
	 * RGBA buffer reused by every 3D material call. getRGBColorComponents fills only the first
	 * three entries, so index 3 keeps whatever alpha draw3d last wrote. It starts at 1.0, and only
	 * the draped-surface part of draw3d changes it.
	 */
	private float[] materialColor = {0.9f,0.9f,0.9f,1.0f};
	private JMenuItem copyMenuItem = null;
	private JMenuItem editItem = null;
	/** settings of the conversion into a geofactor raster, made on first use */
	GridSettingsDialog dataSource = null;
	private JMenuItem profileMenuItem = null;
	/**
	 * The layer that polygon records are draped onto when the layer is activated; setActive acts
	 * on it only when it is a TinViewObject or a HeightGridLayer. It comes from the settings
	 * dialog's selected item or from setElevationReference. closeTable clears it, after which
	 * isReferenceOf returns false.
	 */
	private Object elevationReference = null;
	/**
	 * Name saved as ELEVATION_REFERENCE by write. It stays null, and nothing is written, until
	 * refresh or setElevationReference finds a reference layer.
	 */
	private String elevationName = null;
	
	/**
	 * Draped surfaces drawn by the data-model part of draw3d. buildShapeCache indexes them by
	 * record and leaves null where a record gave no triangles, while rebuildCache indexes them by
	 * cache position. Because draw3d reads each renderer's sliceId to get the record, both layouts
	 * work. The array stays null until the layer is first activated with a usable elevation
	 * reference.
	 */
	private BufferedSurface[] shapeRenderers = null;
	private JMenuItem legendMenuItem = null;
	private JMenuItem convertMenuItem = null;
	GridSettingsDialog gridDialog = null;
	/**
	 * Scrollable view inside legendFrame that shows the current legend file; setLegend and refresh
	 * hand it the legend.
	 */
	private LegendView legendPanel = null;
	/** the legend file that colours the shapes by attribute value */
	private LegendPanel legend = null;
	/**
	 * The dataset's shape type selects the branch taken in the drawing, picking, profile and
	 * export methods, and records are cast to a class chosen by that type code.
	 */
	ShapeDataset shapeFile = null;
	/**
	 * Settings dialog holding the display field, colours, fill, outline, transparencies and
	 * legend. It is null until setLayerProperties runs, and draw, draw3d, getInfoText and refresh
	 * dereference it.
	 */
	ShpSettingsDialog layerProperties = null;
	JFrame tableFrame = null;
	JFrame secondaryFrame = null;
	JFrame legendFrame = null;
	/**
	 * Built by createTable with one column per dataset field plus a last ID column that holds the
	 * record index as an Integer. Selection-aware methods read that ID column for each selected
	 * view row, so sorting the table does not mix up records.
	 */
	ListTable attributeTable = null;
	/**
	 * Optional time-series table. While one of its rows is selected, a record value that equals a
	 * column header of attributeModel is replaced by that row's cell in the drawing, picking and
	 * info methods.
	 */
	ListTable selectionTable = null;
	DataTable attributeModel = null;
	/**
	 * Standard colour: it is handed to the settings dialog, used by the legend for keys it does
	 * not know, and written as COLOR by write.
	 */
	private Color layerColor = Color.GRAY;
	private JMenuItem timeSeriesTableItem;
	/**
	 * Starts false. Only the unselected polygon (type 5) pass of draw reads it, and only together
	 * with MainApp.texturesOn.
	 */
	private boolean useTextures = false;
	private JMenuItem animateMenuItem;
	/**
	 * Triangle arrays of the records that buildShapeCache draped, kept so rebuildCache can
	 * recreate the renderers. shapeIndices holds the matching record index at the same position.
	 */
	private Vector shapeParts = new Vector();
	/**
	 * Per-record 3D geometry for polygonZ records, built lazily by draw3d. Each entry is either a
	 * VertexBatch or the placeholder string "NN" for a record that gave no triangles, so position
	 * ii always belongs to record ii. rebuildCache releases the batches and empties the cache.
	 */
	private Vector geometryCache = new Vector();
	private Vector shapeIndices = new Vector();

	/**
	 * Builds a single path from every part of the record, closing each part, and asks the path
	 * whether the point lies inside. intersectProfile calls it for the profile's end points. Each
	 * part must have at least one point, since its first point is read unconditionally.
	 */
	private static boolean containsPoint(Point2D.Double event, NodeLayerSource shape) {
		boolean result = false;
		int aw = shape.getPartCount();
		EditablePath current = new EditablePath(1, aw);
		for (int j = 0; j < aw; j++) {
			PointHolder[] topIds = shape.getPart(j);
			int length = Array.getLength(topIds);
			Point2D.Float p0 = topIds[0].toPoint2D();
			current.moveTo(p0.x,p0.y);
			for (int i = 1; i < length; i++) {
				Point2D.Float p0a = topIds[i].toPoint2D();
				current.lineTo(p0a.x,p0a.y);
			}
			current.closePath();
		}
		if (current.contains(event.x, event.y))
			result = true;
		return result;
	}
	/**
	 * Same containment test as the polygon overload, for records read as EdgeLayerSource; the type
	 * 15 part of intersectProfile uses it.
	 */
	private static boolean containsPoint(Point2D.Double event, EdgeLayerSource shape) {
		boolean result = false;
		int aw = shape.getPartCount();
		EditablePath current = new EditablePath(1, aw);
		for (int j = 0; j < aw; j++) {
			PointHolder[] topIds = shape.getPart(j);
			int length = Array.getLength(topIds);
			Point2D.Float p0 = topIds[0].toPoint2D();
			current.moveTo(p0.x,p0.y);
			for (int i = 1; i < length; i++) {
				Point2D.Float p0a = topIds[i].toPoint2D();
				current.lineTo(p0a.x,p0a.y);
			}
			current.closePath();
		}
		if (current.contains(event.x, event.y))
			result = true;
		return result;
	}
	public ShapefileLayer(String layerName, ShapeDataset shapeFile) {
		kind = ElementKind.RASTER;
		this.shapeFile = shapeFile;
		// The 2D extent comes straight from the dataset; only the z range is computed here.
		bounds = this.shapeFile.getBounds();
		// minZ starts at a very large value and maxZ at its negative, so the first z seen replaces
		// both. For types without z values the box keeps these extremes until setActive replaces
		// it with a draped surface's bounds.
		boundingBox = new BoundingBox(bounds.minX,bounds.minY,9.999999944957273E32,bounds.maxX,bounds.maxY,-9.999999944957273E32);
		// update bounding box for z-range
		for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) {
			// Only polylineZ, polygonZ and pointZ records widen the z range, checking every vertex
			// of every part. For example, vertices at z 12, -3 and 40 give minZ -3 and maxZ 40.
			if (this.shapeFile.getShapeType() == 13) {
				EdgeLayerSource shape = (EdgeLayerSource) this.shapeFile.getRecord(ii);
				int aw = shape.getPartCount();
				for (int j = 0; j < aw; j++) {
					PointHolder[] topIds = shape.getPart(j);
					int length = Array.getLength(topIds);
					for (int i = 0; i < length; i++) {
						if (topIds[i].z < boundingBox.minZ)
							boundingBox.minZ = topIds[i].z;
						if (topIds[i].z > boundingBox.maxZ)
							boundingBox.maxZ = topIds[i].z;
					}
				}
			}
			if (this.shapeFile.getShapeType() == 15) {
				EdgeGroupSource shape = (EdgeGroupSource)this.shapeFile.getRecord(ii);
				int aw = shape.getPartCount();
				for (int j = 0; j < aw; j++) {
					PointHolder[] topIds = shape.getPart(j);
					int length = Array.getLength(topIds);
					for (int i = 0; i < length; i++) {
						if (topIds[i].z < boundingBox.minZ)
							boundingBox.minZ = topIds[i].z;
						if (topIds[i].z > boundingBox.maxZ)
							boundingBox.maxZ = topIds[i].z;
					}
				}
			}
			if (this.shapeFile.getShapeType() == 11) {
				PointShape shape = (PointShape) this.shapeFile.getRecord(ii);
				if (shape.z < boundingBox.minZ)
					boundingBox.minZ = shape.z;
				if (shape.z > boundingBox.maxZ)
					boundingBox.maxZ = shape.z;
			}
		}
		name = layerName;
		// World info describes a grid of one-unit cells anchored at the top-left corner (minX,
		// maxY). Columns and rows are the extent truncated to whole units, so minX 100.7 and maxX
		// 350.2 give 249 columns.
		worldInfo = new WorldInfo(0.0,0.0,0,0,1.0f,1.0f);
		worldInfo.originX = bounds.minX;
		worldInfo.originY = bounds.maxY;
		worldInfo.xSpacing = 1.0f;
		worldInfo.ySpacing = 1.0f;
		worldInfo.columns = (int) (bounds.maxX-bounds.minX);
		worldInfo.rows = (int) (bounds.maxY-bounds.minY);
		// name must be assigned first, because createTable titles the table frame with getName().
		// createTable also reads the icon of MainApp.mainWindow, so the main window must already
		// exist.
		createTable();
		// The legend window is built hidden; refreshMenus shows it whenever a legend is set.
		this.legendFrame = new JFrame(MainApp.getAppTitle());
		legendPanel = new LegendView();
		legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName());
		JScrollPane pane = new JScrollPane(legendPanel);
		legendFrame.getContentPane().add(pane,BorderLayout.CENTER);
		legendFrame.setSize(300,500);
		legendFrame.setVisible(false);
		legendFrame.setIconImage(MainApp.logoImage);
		legendFrame.getContentPane().validate();
		}
	/**
	 * Builds a fresh popup on every call and stores several of its items in fields. refreshMenus
	 * later enables or hides those items, so it needs this method to have run at least once. Each
	 * listener receives this layer and acts on it when its item is chosen.
	 */
	public JPopupMenu createPopupMenu() {
		JPopupMenu popup = new JPopupMenu("- SHP-Map -");
		this.editItem = createSettingsItem();
		popup.add(this.editItem);
		JMenuItem viewItem = new JMenuItem(MainApp.localize("Tabelle anzeigen"));
		ActionListener viewListener = new ShowColumnsListener(this);
		viewItem.addActionListener(viewListener);
        popup.add(viewItem);
        this.timeSeriesTableItem = new JMenuItem(MainApp.localize("Zeitreihen-Tabelle anzeigen"));
		ActionListener viewTimeListener = new ShowTableListener(this);
		this.timeSeriesTableItem.addActionListener(viewTimeListener);
		popup.add(this.timeSeriesTableItem);
		this.animateMenuItem = new JMenuItem(MainApp.localize("Zeitreihe animieren"));
		ActionListener animateListener = new SelectAllRowsListener(this);
		this.animateMenuItem.addActionListener(animateListener);
		popup.add(this.animateMenuItem);
		JMenuItem loadItem = new JMenuItem(MainApp.localize("Zeitreihen-Daten laden"));
		ActionListener loadListener = new LoadTimeSeriesListener(this);
		loadItem.addActionListener(loadListener);
		popup.add(loadItem);
		JMenuItem saveTable = new JMenuItem(MainApp.localize("Shape-Datei speichern"));
		ActionListener saveTableListener = createTableListener();
		saveTable.addActionListener(saveTableListener);
		popup.add(saveTable);

        this.profileMenuItem = new JMenuItem(MainApp.localize("Profilschnitt entlang der Linien erstellen"));
		ActionListener createProfileListener = new ReloadListener(this);
		this.profileMenuItem.addActionListener(createProfileListener);
		popup.add(this.profileMenuItem);
        
        JMenuItem faultsItem = new JMenuItem(MainApp.localize("Stoerungen aus SHP-Datei erstellen"));
		ActionListener faultsListener = new RefreshListener(this);
		faultsItem.addActionListener(faultsListener);
        // The fault item is added only in a non-reader edition that is also the limited edition.
        if ((!MainApp.isReaderEdition) && (MainApp.isLimitedEdition))
        	popup.add(faultsItem);

		this.copyMenuItem = new JMenuItem(MainApp.localize("Kopieren"));
		ActionListener copyListener = new ClipboardListener(this);
		copyMenuItem.addActionListener(copyListener);
        popup.add(copyMenuItem);
        this.legendMenuItem = createLegendMenuItem();
        popup.add(this.legendMenuItem);
        this.convertMenuItem = createConvertMenuItem();
        // Conversion to a geofactor grid is offered only for plain polygon (type 5) files.
        if (this.shapeFile.getShapeType() == 5)
        	popup.add(this.convertMenuItem);
        // Forces a heavyweight popup window, which Swing can show above heavyweight components.
        popup.setLightWeightPopupEnabled(false);
		return popup;
	}

	/**
	 * Drapes polygon and polygonZ records onto the given surface mesh. Each record's parts become
	 * one closed 2D path, which GeometryUtil turns into polygons, and the mesh clipped to those
	 * polygons yields the record's triangles. A record with three or more vertices gets a
	 * BufferedSurface at its own record index and is remembered in shapeParts and shapeIndices for
	 * rebuildCache. Earlier renderers are discarded, because the array is reallocated to the
	 * record count.
	 */
	private void buildShapeCache(TriangleMesh mesh)
	{
		shapeParts.removeAllElements();
		shapeIndices.removeAllElements();
		shapeRenderers = new BufferedSurface[this.shapeFile.getRecordCount()];
		for (int i = 0; i < this.shapeFile.getRecordCount(); i++) {
			if (this.shapeFile.getShapeType() == 5) {
				NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(i);
				int aw = source.getPartCount();
				EditablePath current = new EditablePath(1, aw);
				for (int j = 0; j < aw; j++) {
					PointHolder[] topIds = source.getPart(j);
					int length = Array.getLength(topIds);
					Point2D.Float p0 = topIds[0].toPoint2D();
					current.moveTo(p0.x,p0.y);
					for (int k = 1; k < length; k++) {
						Point2D.Float p0a = topIds[k].toPoint2D();
						current.lineTo(p0a.x,p0a.y);
					}
					current.closePath();
				}

				PolygonSet cover = new PolygonSet(GeometryUtil.areaToPolygons(current));
				// triangulate polygon
				Vector resultTriangles = mesh.clipToPolygon(cover, false);
				// Only the first element of the clip result is used; it must be a Point3d array or
				// null.
				Point3d[] triangles = (Point3d[]) resultTriangles.get(0);
				if (triangles != null) {
					// Three vertices make one triangle, so any shorter result is dropped and the
					// record gets no renderer.
					if (triangles.length > 2) {
						shapeParts.add(triangles);
						shapeIndices.add(new Integer(i));
						shapeRenderers[i] = new BufferedSurface(this,triangles,i);
					}
				}
			}
			// polygonZ records are draped the same way. toPoint2D drops their own z values, so the
			// heights come from the mesh.
			if (this.shapeFile.getShapeType() == 15) {
				EdgeGroupSource source = (EdgeGroupSource) shapeFile.getRecord(i);
				int aw = source.getPartCount();
				EditablePath current = new EditablePath(1, aw);
				for (int j = 0; j < aw; j++) {
					PointHolder[] topIds = source.getPart(j);
					int length = Array.getLength(topIds);
					Point2D.Float p0 = topIds[0].toPoint2D();
					current.moveTo(p0.x,p0.y);
					for (int k = 1; k < length; k++) {
						Point2D.Float p0a = topIds[k].toPoint2D();
						current.lineTo(p0a.x,p0a.y);
					}
					current.closePath();
				}

				PolygonSet cover = new PolygonSet(GeometryUtil.areaToPolygons(current));
				// triangulate polygon
				Vector resultTriangles = mesh.clipToPolygon(cover, false);
				Point3d[] triangles = (Point3d[]) resultTriangles.get(0);
				if (triangles != null) {
					if (triangles.length > 2) {
						shapeParts.add(triangles);
						shapeIndices.add(new Integer(i));
						shapeRenderers[i] = new BufferedSurface(this,triangles,i);
					}
				}
			}
		}
	}
	@Override
	public void settingsDialog() {
		layerProperties.showObject(getName());
		if (layerProperties.getResult() != null)
			{
			if (layerProperties.getResult().compareTo("OK")==0)
				{
				this.refresh();
				}
			}
	}
	/**
	 * Hides the attribute table window and drops both the window and the table. Until createTable
	 * builds them again, draw and the surface part of draw3d return early because attributeTable
	 * is null. The elevation reference is cleared too, so a later setActive builds no draped
	 * surface unless refresh sets a reference again.
	 */
	public void closeTable() {
		if (tableFrame != null) {
			tableFrame.setVisible(false);
			}
		attributeTable = null;
		tableFrame = null;
		elevationReference = null;
	}
	/**
	 * Compares by identity: the result is true only when the given layer is the same object as the
	 * current elevation reference.
	 */
	public boolean isReferenceOf(Layer test) {
		boolean result = false;
		if (elevationReference != null) {
			if (test == this.elevationReference)
				result = true;
			}
		return result;
		}
	@Override
	public JPopupMenu getPopupMenu(Component source)
	{
		return this.createPopupMenu();
	}
	@Override
	public void draw(Graphics g2D, Point2D.Double offset) {
		double cornerX = offset.x;
		double cornerY = offset.y;
		Object fillColor = null;
		Graphics2D g2 = (Graphics2D) g2D;
		boolean isGeofactor = false;
		// quality2D equal to 1 turns antialiasing on; any other value turns it off.
		if (MainApp.quality2D == 1)
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		else
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		// Geofactor mode needs a project with units and a display field named "Name", ignoring
		// case; values are then translated through the project's attribute for
		// MainApp.selectedAttribute. Because of short-circuit evaluation, layerProperties is read
		// here only when the project test passes.
		if (TinModelBuilder.getProject() != null && TinModelBuilder.getProject().getUnitCount() > 0
				&& ((String) this.shapeFile.getFieldNames().get(this.layerProperties.getFieldIndex())).compareToIgnoreCase("Name")==0)
			isGeofactor = true;
		Area extentArea = null;
		Rectangle2D.Float extentRect = null;
		// extentArea holds the clip box in screen coordinates for clipping polygons. extentRect
		// keeps it in world coordinates, because the segment tests compare unconverted points.
		if (clipBounds != null)
			{
			EditablePath current = new EditablePath(1, 1);
			current.moveTo((clipBounds.minX-cornerX)/scale,(cornerY-clipBounds.minY)/scale);
			current.lineTo((clipBounds.minX-cornerX)/scale,(cornerY-clipBounds.maxY)/scale);
			current.lineTo((clipBounds.maxX-cornerX)/scale,(cornerY-clipBounds.maxY)/scale);
			current.lineTo((clipBounds.maxX-cornerX)/scale,(cornerY-clipBounds.minY)/scale);
			current.lineTo((clipBounds.minX-cornerX)/scale,(cornerY-clipBounds.minY)/scale);
			extentArea = new Area(current);
			extentRect = new Rectangle2D.Float((float)clipBounds.minX,(float)clipBounds.minY,(float)(clipBounds.maxX-clipBounds.minX),(float)(clipBounds.maxY-clipBounds.minY));
			}
		if (this.attributeTable == null)
			return;
			// Without a selection, every record is drawn and the method returns; otherwise only
			// the selected rows are drawn by the loop below.
			if (this.attributeTable.getSelectedRowCount()==0)
				{
				for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) {
					String value = this.shapeFile.getValue(layerProperties.getFieldIndex(), ii).trim();
					if (isGeofactor)
						{
						value = TinModelBuilder.getProject().getAttributeValue(value, MainApp.selectedAttribute);
						}
					// Header column 0 is skipped, so only the value columns can match. For
					// example, with value "W12", headers {"T","W12","W13"} and selected row 4, the
					// value becomes the cell at row 4, column 1.
					if (this.selectionTable != null)
						{
						int j = this.selectionTable.getSelectedRow();
						if (j > -1)
							{
							String[] columnName = this.attributeModel.getHeader();
							for (int i = 1; i < columnName.length; i++) {
								if (columnName[i].compareTo(value)==0)
									{
									value = this.attributeModel.getValue(j, i);
									break;
									}
								}
							}
					}
					Color renderingColor = null;
					// The standard colour is made the legend default only around the lookup, so a
					// key missing from the legend gets that colour; resetDefaultColor then
					// restores the legend.
					this.legend.setDefaultColor(layerProperties.getStandardColor());
					renderingColor = null;
					// A 2D transparency of exactly 0 keeps the legend colour as it is. Otherwise
					// alpha is 255 minus the truncated product, so 0.25 gives 255 - 63 = 192.
					if (this.layerProperties.getTransparency2D() == 0.0f)
						renderingColor = this.legend.colorForKey(value.trim());
					else
						{
						Color myColor = this.legend.colorForKey(value.trim());
						renderingColor = new Color(myColor.getRed(),myColor.getGreen(),myColor.getBlue(),255-(int)(this.layerProperties.getTransparency2D()*255f));
						}
					this.legend.resetDefaultColor();
					if (this.shapeFile.getShapeType() == 5) {
						NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						g2.setPaint(null);
						// A texture replaces the flat colour only when this layer and the
						// application both have textures on and the legend holds a texture for the
						// key.
						if (this.useTextures && MainApp.texturesOn) {
							if (this.legend.getTexturePaint(value.trim()) != null) {
								g2.setPaint(this.legend.getTexturePaint(value.trim()));
							}
						}
						int aw = source.getPartCount();
						EditablePath current = new EditablePath(1, aw);
						for (int j = 0; j < aw; j++) {
							PointHolder[] topIds = source.getPart(j);
							int length = Array.getLength(topIds);
							Point2D.Float p0 = topIds[0].toPoint2D();
							current.moveTo((p0.x-cornerX)/scale,(cornerY-p0.y)/scale);
							for (int i = 1; i < length; i++) {
								Point2D.Float p0a = topIds[i].toPoint2D();
								current.lineTo((p0a.x-cornerX)/scale,(cornerY-p0a.y)/scale);
							}
							current.closePath();
						}
						Area myArea = null;
						// A record with an empty display value is not filled, but it can still be
						// outlined.
						if (this.layerProperties.isFill() && value.length()>0) {
							if (extentArea == null)
								g2.fill(current);
							else {
								myArea = new Area(current);
								myArea.intersect(extentArea);
								g2.fill(myArea);
								}
						}
						// Outlines are always black; the record colour is set back afterwards.
						if (this.layerProperties.isOutline()) {
							g2.setColor(Color.black);
							if (extentArea == null)
								g2.draw(current);
							else {
								if (myArea == null) {
									myArea = new Area(current);
									myArea.intersect(extentArea);
									}
								g2.draw(myArea);
								}
							g2.setColor(renderingColor);
							}
					}
					// polygonZ records are drawn without the clip box, and only MainApp.texturesOn
					// is checked for textures.
					if (this.shapeFile.getShapeType() == 15) {
						EdgeGroupSource source = (EdgeGroupSource) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						g2.setPaint(null);
						if (MainApp.texturesOn) {
							if (this.legend.getTexturePaint(value.trim()) != null) {
								g2.setPaint(this.legend.getTexturePaint(value.trim()));
							}
						}
						int aw = source.getPartCount();
						EditablePath current = new EditablePath(1, aw);
						for (int j = 0; j < aw; j++) {
							PointHolder[] topIds = source.getPart(j);
							int length = Array.getLength(topIds);
							Point2D.Float p0 = topIds[0].toPoint2D();
							current.moveTo((p0.x-cornerX)/scale,(cornerY-p0.y)/scale);
							for (int i = 1; i < length; i++) {
								Point2D.Float p0a = topIds[i].toPoint2D();
								current.lineTo((p0a.x-cornerX)/scale,(cornerY-p0a.y)/scale);
							}
							current.closePath();
						}
						if (this.layerProperties.isFill() && value.length()>0) {
							g2.fill(current);
						}
						if (this.layerProperties.isOutline()) {
							g2.setColor(Color.black);
							g2.draw(current);
							g2.setColor(renderingColor);
							}
					}
					// Polylines are drawn segment by segment. A part with one point draws nothing,
					// because the loop stops at length - 1.
					if (this.shapeFile.getShapeType() == 3)
					{
						NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						int aw = source.getPartCount();
						for (int j = 0; j < aw; j++) {
							PointHolder[] topIds = source.getPart(j);
							int length = Array.getLength(topIds);
							for (int i = 0; i < length-1; i++) 
								{
								Point2D.Float p0 = topIds[i].toPoint2D();
								Point2D.Float p1 = topIds[i+1].toPoint2D();
								Line2D.Double line = new Line2D.Double((p0.x-cornerX)/scale,(cornerY-p0.y)/scale, (p1.x-cornerX)/scale,(cornerY-p1.y)/scale);
								// A segment is drawn whole if it touches the clipBounds in world
								// coordinates; it is not cut at the clipBounds edge.
								if (extentRect != null)
									{
									if (extentRect.intersectsLine(p0.x,p0.y,p1.x,p1.y))
										g2.draw(line);
									}
								else
									g2.draw(line);
								}
						} // end for
					} 
					// polylineM records use the same segment drawing.
					if (this.shapeFile.getShapeType() == 23)
					{
						LineLayerSource source = (LineLayerSource) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						int aw = source.getPartCount();
						for (int j = 0; j < aw; j++) {
							PointHolder[] topIds = source.getPart(j);
							int length = Array.getLength(topIds);
							for (int i = 0; i < length-1; i++) 
								{
								Point2D.Float p0 = topIds[i].toPoint2D();
								Point2D.Float p1 = topIds[i+1].toPoint2D();
								Line2D.Double line = new Line2D.Double((p0.x-cornerX)/scale,(cornerY-p0.y)/scale, (p1.x-cornerX)/scale,(cornerY-p1.y)/scale);
								if (extentRect != null)
									{
									if (extentRect.intersectsLine(p0.x,p0.y,p1.x,p1.y))
										g2.draw(line);
									}
								else
									g2.draw(line);
								}
						} // end for
					} 
					// polylineZ records use the same segment drawing; z is ignored in 2D.
					if (this.shapeFile.getShapeType() == 13)
					{
						EdgeLayerSource source = (EdgeLayerSource) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						int aw = source.getPartCount();
						for (int j = 0; j < aw; j++) {
							PointHolder[] topIds = source.getPart(j);
							int length = Array.getLength(topIds);
							for (int i = 0; i < length-1; i++) 
								{
								Point2D.Float p0 = topIds[i].toPoint2D();
								Point2D.Float p1 = topIds[i+1].toPoint2D();
								Line2D.Double line = new Line2D.Double((p0.x-cornerX)/scale,(cornerY-p0.y)/scale, (p1.x-cornerX)/scale,(cornerY-p1.y)/scale);
								if (extentRect != null)
									{
									if (extentRect.intersectsLine(p0.x,p0.y,p1.x,p1.y))
										g2.draw(line);
									}
								else
									g2.draw(line);
								}
						} // end for
					}
					// A point is drawn as an X whose arms reach 5 pixels each way, whatever the
					// scale. Screen point (50, 100) gives the segments (45, 95)-(55, 105) and (55,
					// 95)-(45, 105).
					if (this.shapeFile.getShapeType() == 1) {
						PointHolder shape = (PointHolder) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						Point2D.Float point = new Point2D.Float((float)shape.getX(),(float)shape.getY());
						Line2D.Double line1 = new Line2D.Double((point.x-cornerX)/scale-5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale+5,(cornerY-point.y)/scale+5);
						Line2D.Double line2 = new Line2D.Double((point.x-cornerX)/scale+5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale-5,(cornerY-point.y)/scale+5);
						g2.draw(line1);
						g2.draw(line2);
					}
					// pointZ records get the same X marker, with z ignored.
					if (this.shapeFile.getShapeType() == 11) {
						PointShape shape = (PointShape) shapeFile.getRecord(ii);
						g2.setColor(renderingColor);
						Point2D.Float point = new Point2D.Float((float)shape.getX(),(float)shape.getY());
						Line2D.Double line1 = new Line2D.Double((point.x-cornerX)/scale-5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale+5,(cornerY-point.y)/scale+5);
						Line2D.Double line2 = new Line2D.Double((point.x-cornerX)/scale+5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale-5,(cornerY-point.y)/scale+5);
						g2.draw(line1);
						g2.draw(line2);
					}
				}
				return;
				}
			// handle selected records
			for (int iii = 0; iii < this.attributeTable.getSelectedRows().length; iii++)
				{
				// getSelectedRows gives view rows and getValueAt reads in view order too, so the
				// ID column at index fieldNames.size() yields the record index even after sorting.
				int rowNY = this.attributeTable.getSelectedRows()[iii];
				int ii = ((Integer) this.attributeTable.getValueAt(rowNY, shapeFile.getFieldNames().size())).intValue();
				String value = this.shapeFile.getValue(layerProperties.getFieldIndex(), ii).trim();
				if (isGeofactor)
					{
					value = TinModelBuilder.getProject().getAttributeValue(value, MainApp.selectedAttribute);
					}
				if (this.selectionTable != null)
					{
					int j = this.selectionTable.getSelectedRow();
					if (j > -1)
						{
						String[] columnName = this.attributeModel.getHeader();
						for (int i = 1; i < columnName.length; i++) {
							if (columnName[i].compareTo(value)==0)
								{
								value = this.attributeModel.getValue(j, i);
								break;
								}
							}
						}
				}
				
				// In this pass the legend default is not replaced by the standard colour, so
				// unknown keys get whatever default the legend holds.
				Color renderingColor = null;
				if (this.layerProperties.getTransparency2D() == 0.0f)
					renderingColor = this.legend.colorForKey(value.trim());
				else
					{
					Color myColor = this.legend.colorForKey(value.trim());
					renderingColor = new Color(myColor.getRed(),myColor.getGreen(),myColor.getBlue(),255-(int)(this.layerProperties.getTransparency2D()*255f));
					}					
				// Selected polygons follow the same fill, clip and outline rules as the unselected
				// pass, except that only MainApp.texturesOn is checked for textures.
				if (this.shapeFile.getShapeType() == 5) {
					NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					g2.setPaint(null);
					if (MainApp.texturesOn) {
						if (this.legend.getTexturePaint(value.trim()) != null) {
							g2.setPaint(this.legend.getTexturePaint(value.trim()));
						}
					}
					int aw = source.getPartCount();
					EditablePath current = new EditablePath(1, aw);
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						Point2D.Float p0 = topIds[0].toPoint2D();
						current.moveTo((p0.x-cornerX)/scale,(cornerY-p0.y)/scale);
						for (int i = 1; i < length; i++) {
							Point2D.Float p0a = topIds[i].toPoint2D();
							current.lineTo((p0a.x-cornerX)/scale,(cornerY-p0a.y)/scale);
						}
						current.closePath();
					}
					Area myArea = null;
					if (this.layerProperties.isFill() && value.length()>0) {
						if (extentArea == null)
							g2.fill(current);
						else {
							myArea = new Area(current);
							myArea.intersect(extentArea);
							g2.fill(myArea);
							}
					}
					if (this.layerProperties.isOutline()) {
						g2.setColor(Color.black);
						if (extentArea == null)
							g2.draw(current);
						else {
							if (myArea == null) {
								myArea = new Area(current);
								myArea.intersect(extentArea);
								}
							g2.draw(myArea);
							}
						g2.setColor(renderingColor);
						}
				}
				// Selected polygonZ records are clipped like plain polygons.
				if (this.shapeFile.getShapeType() == 15) {
					EdgeLayerSource source = (EdgeLayerSource) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					g2.setPaint(null);
					if (MainApp.texturesOn) {
						if (this.legend.getTexturePaint(value.trim()) != null) {
							g2.setPaint(this.legend.getTexturePaint(value.trim()));
						}
					}
					int aw = source.getPartCount();
					EditablePath current = new EditablePath(1, aw);
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						Point2D.Float p0 = topIds[0].toPoint2D();
						current.moveTo((p0.x-cornerX)/scale,(cornerY-p0.y)/scale);
						for (int i = 1; i < length; i++) {
							Point2D.Float p0a = topIds[i].toPoint2D();
							current.lineTo((p0a.x-cornerX)/scale,(cornerY-p0a.y)/scale);
						}
						current.closePath();
					}
					Area myArea = null;
					if (this.layerProperties.isFill() && value.length()>0) {
						if (extentArea == null)
							g2.fill(current);
						else {
							myArea = new Area(current);
							myArea.intersect(extentArea);
							g2.fill(myArea);
							}
					}
					if (this.layerProperties.isOutline()) {
						g2.setColor(Color.black);
						if (extentArea == null)
							g2.draw(current);
						else {
							if (myArea == null) {
								myArea = new Area(current);
								myArea.intersect(extentArea);
								}
							g2.draw(myArea);
							}
						g2.setColor(renderingColor);
						}
				}
				// Selected polylines are drawn as in the unselected pass: segment by segment, with
				// the world-space clip test.
				if (this.shapeFile.getShapeType() == 3)
				{
					NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					int aw = source.getPartCount();
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						for (int i = 0; i < length-1; i++) 
							{
							Point2D.Float p0 = topIds[i].toPoint2D();
							Point2D.Float p1 = topIds[i+1].toPoint2D();
							Line2D.Double line = new Line2D.Double((p0.x-cornerX)/scale,(cornerY-p0.y)/scale, (p1.x-cornerX)/scale,(cornerY-p1.y)/scale);
							if (extentRect != null)
								{
								if (extentRect.intersectsLine(p0.x,p0.y,p1.x,p1.y))
									g2.draw(line);
								}
							else
								g2.draw(line);
							}
					} // end for
				} 
				if (this.shapeFile.getShapeType() == 23)
				{
					LineLayerSource source = (LineLayerSource) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					int aw = source.getPartCount();
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						for (int i = 0; i < length-1; i++) 
							{
							Point2D.Float p0 = topIds[i].toPoint2D();
							Point2D.Float p1 = topIds[i+1].toPoint2D();
							Line2D.Double line = new Line2D.Double((p0.x-cornerX)/scale,(cornerY-p0.y)/scale, (p1.x-cornerX)/scale,(cornerY-p1.y)/scale);
							if (extentRect != null)
								{
								if (extentRect.intersectsLine(p0.x,p0.y,p1.x,p1.y))
									g2.draw(line);
								}
							else
								g2.draw(line);
							}
					} // end for
				} 
				if (this.shapeFile.getShapeType() == 13)
				{
					EdgeLayerSource source = (EdgeLayerSource) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					int aw = source.getPartCount();
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						for (int i = 0; i < length-1; i++) 
							{
							Point2D.Float p0 = topIds[i].toPoint2D();
							Point2D.Float p1 = topIds[i+1].toPoint2D();
							Line2D.Double line = new Line2D.Double((p0.x-cornerX)/scale,(cornerY-p0.y)/scale, (p1.x-cornerX)/scale,(cornerY-p1.y)/scale);
							if (extentRect != null)
								{
								if (extentRect.intersectsLine(p0.x,p0.y,p1.x,p1.y))
									g2.draw(line);
								}
							else
								g2.draw(line);
							}
					} // end for
				}
				// Selected point records get the same 5-pixel X marker.
				if (this.shapeFile.getShapeType() == 1) {
					PointHolder shape = (PointHolder) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					Point2D.Float point = new Point2D.Float((float)shape.getX(),(float)shape.getY());
					Line2D.Double line1 = new Line2D.Double((point.x-cornerX)/scale-5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale+5,(cornerY-point.y)/scale+5);
					Line2D.Double line2 = new Line2D.Double((point.x-cornerX)/scale+5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale-5,(cornerY-point.y)/scale+5);
					g2.draw(line1);
					g2.draw(line2);
				}
				if (this.shapeFile.getShapeType() == 11) {
					PointShape shape = (PointShape) shapeFile.getRecord(ii);
					g2.setColor(renderingColor);
					Point2D.Float point = new Point2D.Float((float)shape.getX(),(float)shape.getY());
					Line2D.Double line1 = new Line2D.Double((point.x-cornerX)/scale-5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale+5,(cornerY-point.y)/scale+5);
					Line2D.Double line2 = new Line2D.Double((point.x-cornerX)/scale+5,(cornerY-point.y)/scale-5, (point.x-cornerX)/scale-5,(cornerY-point.y)/scale+5);
					g2.draw(line1);
					g2.draw(line2);
				}
			}
	}
	@Override
	public void draw3d(GL2 gl, GLU glu, int pickIndex, double exaggeration, boolean force)
	{
		// Hidden layers are skipped unless the caller forces drawing.
		if ((!visible)&&(!force))
			return;
		// polygonZ geometry is triangulated once from the records' own 3D points and cached.
		// Because rebuildCache empties the cache, the next call after it rebuilds the geometry.
		if ((this.geometryCache.size() == 0) && (this.shapeFile.getShapeType() == 15)) {
			for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) {
				EdgeGroupSource source = (EdgeGroupSource) shapeFile.getRecord(ii);
				int aw = source.getPartCount();
				Vector polygonSet = new Vector();
				for (int j = 0; j < aw; j++) {
					PointHolder[] topIds = source.getPart(j);
					Vector contour = new Vector();
					int length = topIds.length;
					Point3d lastPoint = topIds[0].toPoint3d();
					for (int k = 0; k < length; k++) {
						contour.add(topIds[k].toPoint3d());
						}
					polygonSet.add(contour);
					}
				// Each part becomes one contour of the polygon set, so a record with several rings
				// is triangulated as one shape.
				PolygonSet cover = new PolygonSet(polygonSet);
				// triangulate polygon
				Point3d triangles[] = null;
				triangles = cover.triangulate(false);
				Object ready = triangles;
				// The placeholder keeps the cache aligned with record indices when triangulation
				// fails or yields fewer than three vertices.
				if (ready == null) {
					this.geometryCache.addElement("NN");
					}
				else {
					if (triangles.length > 2) {
						TriangleMesh mesh = new TriangleMesh(triangles,"NN");
						VertexBatch currentShape = mesh.toRenderBuffer(false);
						this.geometryCache.addElement(currentShape);
						}
					else
						this.geometryCache.addElement("NN");
						
					}
				}
			}
		// Each cached record is drawn with the phong shader, or with the pick shader in a pick
		// pass. A placeholder entry only sets the material.
		if (this.shapeFile.getShapeType() == 15) {
			if (MainApp.useShaders)
				gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"phongShader"));
			for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) {
				String value = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), ii).trim();				
				if (pickIndex != -1) {
					// Pick ids start at 1000 and follow the number of entries already stored; with
					// three entries, the next record gets 1003. The entry text names the layer and
					// the value.
					int pickId = this.pickEntries.size() + 1000;
					LogEntry entry = new LogEntry(pickId,"Shape file: "+this.getName()+" -> "+ value,this);
					this.pickEntries.add(entry);
					PickPass.applyPickUniforms(gl, glu, pickId);
					}
				// Only the RGB entries of materialColor are refreshed here.
				this.legend.colorForKey(value.trim()).getRGBColorComponents(materialColor);
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor,0);
				Object ready = this.geometryCache.get(ii);
				if (ready instanceof VertexBatch) {
					String pgm = "phongShader";
					if (pickIndex != -1)
						pgm = "pickShader";
					((VertexBatch)ready).draw(gl, glu, pgm);
				}
			}
			return;
		}
		if (this.shapeFile.getShapeType() == 11) {
			if (MainApp.useShaders)
				gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"phongShader"));
			// The marker half-size is a thousandth of the layer width, so a layer 5000 units wide
			// gives arms of 5 units. The vertical arm is divided by exaggeration, so with exaggeration 2 it
			// reaches 2.5 units up and 2.5 units down.
			double size = (this.boundingBox.maxX - this.boundingBox.minX)/1000;
			for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) {
				String value = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), ii).trim();				
				this.legend.colorForKey(value.trim()).getRGBColorComponents(materialColor);
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor,0);
				gl.glLineWidth(1.0f);
				// Three axis-parallel segments cross at the point: x and y arms of length size on
				// each side, and a z arm divided by the vertical exaggeration.
				gl.glBegin(GL2.GL_LINES);
				PointShape p = (PointShape) this.shapeFile.getRecord(ii);
				SceneView.emitVertex(gl, p.x - size, p.y, p.z);
				SceneView.emitVertex(gl, p.x + size, p.y, p.z);
				SceneView.emitVertex(gl, p.x, p.y - size, p.z);
				SceneView.emitVertex(gl, p.x, p.y + size, p.z);
				SceneView.emitVertex(gl, p.x, p.y, p.z + size/exaggeration);
				SceneView.emitVertex(gl, p.x, p.y, p.z - size/exaggeration);
				gl.glEnd();
			}
			return;
		}
		// Each polylineZ record is one GL_LINES batch, with a vertex pair for each consecutive
		// point pair; this branch has no pick handling.
		if (this.shapeFile.getShapeType() == 13) {
			if (MainApp.useShaders)
				gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"phongShader"));
			for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) {
				String value = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), ii).trim();				
				this.legend.colorForKey(value.trim()).getRGBColorComponents(materialColor);
				EdgeLayerSource source = (EdgeLayerSource) shapeFile.getRecord(ii);
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor,0);
	            gl.glLineWidth(1.0f);
	            gl.glBegin(GL2.GL_LINES);
				int aw = source.getPartCount();
				for (int j = 0; j < aw; j++) {
					PointHolder[] topIds = source.getPart(j);
					int length = Array.getLength(topIds);
					for (int i = 0; i < length-1; i++)
						{
						Point3d p1 = topIds[i].toPoint3d();
						Point3d p2 = topIds[i+1].toPoint3d();
			            SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
			            SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
						}
					}
            	gl.glEnd();
				}
			return;
			}
		// data model
		if (this.shapeRenderers == null)
			return;
		// The selection test below needs attributeTable, so after closeTable nothing is drawn
		// here.
		if (this.attributeTable == null)
			return;
		// Without a selection, every draped record is drawn; with one, only the selected records
		// that have a renderer.
		if (this.attributeTable.getSelectedRowCount()==0)
			{
			for (int ii = 0; ii < this.shapeRenderers.length; ii++)
				{
				BufferedSurface	currentShape = this.shapeRenderers[ii];
				if (currentShape == null)
					continue;
				// sliceId is the renderer's record index, used here to read its display value.
				String value = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), currentShape.sliceId).trim();
				if (this.selectionTable != null)
					{
					int j = this.selectionTable.getSelectedRow();
					if (j > -1)
						{
						String[] columnName = this.attributeModel.getHeader();
						for (int i = 1; i < columnName.length; i++) {
							if (columnName[i].compareTo(value)==0)
								{
								value = this.attributeModel.getValue(j, i);
								break;
								}
							}
						}
				}
				if (pickIndex != -1) {
					int pickId = this.pickEntries.size() + 1000;
					LogEntry entry = new LogEntry(pickId,"Shape file: "+this.getName()+" -> "+ value,this);
					this.pickEntries.add(entry);
					PickPass.applyPickUniforms(gl, glu, pickId);
					}
				this.legend.colorForKey(value.trim()).getRGBColorComponents(materialColor);
				// When the 3D transparency is above 0, the material alpha is the transparency
				// itself, blending combines source alpha with source colour, and depth writes are
				// turned off so that surfaces behind still show. Otherwise the surface is opaque
				// and writes depth.
				if (this.layerProperties.getTransparency3D() > 0) {
					gl.glEnable(GL2.GL_BLEND);
					gl.glBlendEquation(GL2.GL_FUNC_ADD);
					gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_SRC_COLOR);
					materialColor[3] = this.layerProperties.getTransparency3D();
					gl.glDepthMask(false);
				}
				else {
				materialColor[3] = 1.0f;
				gl.glDisable(GL2.GL_BLEND);
				gl.glDepthMask(true);
				}
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor,0);
				// Flat shading, with front and back faces filled.
				gl.glShadeModel(GL2.GL_FLAT);
				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
				if (MainApp.useShaders)
					gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"phongShader"));
				// A pick pass switches to the pick shader after any phong program and turns
				// blending off, so the pick colour reaches the buffer unmixed.
				if (pickIndex != -1)
					{
					gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"pickShader"));
					gl.glDisable(GL2.GL_BLEND);
					}
				// The renderer's vertex and normal buffers are fed as client arrays and drawn as
				// plain triangles, with normalCount used as the vertex count.
				gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
				gl.glVertexPointer(3,GL2.GL_FLOAT,0,currentShape.vertexBuffer);
				gl.glNormalPointer(GL2.GL_FLOAT,0,currentShape.normalBuffer); 
				gl.glDrawArrays(GL2.GL_TRIANGLES,0,currentShape.normalCount);
				gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
				}
			}
		else 
			{
			// Each selected view row is mapped to its record through the ID column.
			for (int i = 0; i < this.attributeTable.getSelectedRows().length; i++)
				{
				int row = this.attributeTable.getSelectedRows()[i];
				int rowNY = row;
				int ii = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();

				BufferedSurface currentShape = null;
				// Linear search for the renderer of record ii. If several renderers match, the
				// last one wins; a record without a renderer is skipped.
				for (int j = 0; j < this.shapeRenderers.length; j++) {
					if (this.shapeRenderers[j]==null)
						continue;
					if (this.shapeRenderers[j].sliceId==ii)
						{
						currentShape = this.shapeRenderers[j];
						}
					}
				if (currentShape == null)
					continue;
				String value = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), currentShape.sliceId).trim();
				if (this.selectionTable != null)
					{
					int j = this.selectionTable.getSelectedRow();
					if (j > -1)
						{
						String[] columnName = this.attributeModel.getHeader();
						for (int iii = 1; iii < columnName.length; iii++) {
							if (columnName[iii].compareTo(value)==0)
								{
								value = this.attributeModel.getValue(j, iii);
								break;
								}
							}
						}
				}
				this.legend.colorForKey(value.trim()).getRGBColorComponents(materialColor);
				if (pickIndex != -1) {
					int pickId = this.pickEntries.size() + 1000;
					LogEntry entry = new LogEntry(pickId,"Shape file: "+this.getName()+" -> "+ value,this);
					this.pickEntries.add(entry);
					PickPass.applyPickUniforms(gl, glu, pickId);
					}
				// In this pass the material alpha is one minus the transparency, so 0.3 gives 0.7.
				// Colours blend source alpha over one minus source alpha, and the alpha channel is
				// combined by maximum.
				if (this.layerProperties.getTransparency3D() > 0) {
					gl.glEnable(GL2.GL_BLEND);
					gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
					gl.glBlendEquationSeparate(GL2.GL_FUNC_ADD,GL2.GL_MAX);
					materialColor[3] = 1.0f-this.layerProperties.getTransparency3D();
					gl.glDepthMask(false);
					}
				else {
					materialColor[3] = 1.0f;
					gl.glDisable(GL2.GL_BLEND);
					gl.glDepthMask(true);
					}
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor,0);
				gl.glShadeModel(GL2.GL_FLAT);
				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
				if (MainApp.useShaders)
					gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"phongShader"));
				if (pickIndex != -1) {
					gl.glUseProgram(ShaderPrograms.getShaderProgram(gl,glu,"pickShader"));
					gl.glDisable(GL2.GL_BLEND);
					}
				gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
				gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);	
				gl.glVertexPointer(3,GL2.GL_FLOAT,0,currentShape.vertexBuffer);
				gl.glNormalPointer(GL2.GL_FLOAT,0,currentShape.normalBuffer); 
				gl.glDrawArrays(GL2.GL_TRIANGLES,0,currentShape.normalCount);
				gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
				gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);	
				}
			}
		// Blending, depth writes and the default program are restored only after the draped
		// surfaces; the branches above return before this point.
		gl.glDisable(GL2.GL_BLEND);
		gl.glDepthMask(true);
		if (MainApp.useShaders)
			gl.glUseProgram(0);
	}
	@Override
	public void paint(Graphics g2D, Point2D.Float p0) {
	}
	public float getBeltSize()
	{
		// Band width setting taken from the dialog.
		return this.layerProperties.getBandwidth();
	}
	/**
	 * Applies the same colour rule as the unselected 2D pass: the standard colour for unknown
	 * keys, and alpha from the 2D transparency. With transparency 0.5, alpha is 255 - 127 = 128.
	 */
	public Color getColorFor(String value)
	{
		this.legend.setDefaultColor(this.layerProperties.getStandardColor());
		Color renderingColor = null;
		if (this.layerProperties.getTransparency2D() == 0.0f)
			renderingColor = this.legend.colorForKey(value.trim());
		else
			{
			Color myColor = this.legend.colorForKey(value.trim());
			renderingColor = new Color(myColor.getRed(),myColor.getGreen(),myColor.getBlue(),255-(int)(this.layerProperties.getTransparency2D()*255f));
			}
		this.legend.resetDefaultColor();
		return renderingColor;
	}
	public ShpSettingsDialog getLayerProperties()
	{
		return this.layerProperties;
	}
	
	/**
	 * Builds Fault layers from the selected records of polyline (type 3) and polylineZ (type 13)
	 * files and adds each one to the main window; any other type, or an empty selection, returns
	 * at once. For type 3 with an ELEVATION field, records sharing a LAYER value are paired into
	 * one inclined fault between two constant-elevation lines. Without that field, each selected
	 * record becomes a vertical fault. For type 13, records are grouped by LAYER and each group is
	 * triangulated from its 3D lines.
	 */
	public void computeFaults()
	{
		int layerid = -1;
		
		if ((this.shapeFile.getShapeType() != 3)&&
		    (this.shapeFile.getShapeType() != 13))
			return;
		if (this.attributeTable.getSelectedRowCount()==0)
			return;
		if (this.shapeFile.getShapeType() == 3)
		{
		String layerName = null;
		int topID = -1;
		int layerTOPid = -1;
		int baseID = -1;
		// determine features
		for (int ii = 0; ii < this.shapeFile.getFieldNames().size(); ii++)
			{
			String name = (String) this.shapeFile.getFieldNames().get(ii);
			// Field names match ignoring case; if a name occurs twice, the later field wins.
			if (name.compareToIgnoreCase("LAYER")==0)
				layerid = ii;
			if (name.compareToIgnoreCase("ELEVATION")==0)
				topID = ii;
			if (name.compareToIgnoreCase("TOP")==0)
				layerTOPid= ii;
			if (name.compareToIgnoreCase("BASE")==0)
				baseID = ii;
			}
		Hashtable faultNameTable = new Hashtable();
		Vector faultNameList = new Vector();
		if (topID != -1)
			{
			for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
				{
				int row = this.attributeTable.getSelectedRows()[i];
				int rowNY = row;
				int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
				layerName = this.shapeFile.getValue(layerid, j).trim();
				String layerTop = this.shapeFile.getValue(topID, j).trim();
				String layerTOP = this.shapeFile.getValue(layerTOPid, j).trim();
				String layerBase = this.shapeFile.getValue(baseID, j).trim();
				// The first record of a LAYER name creates its swapper, with that record's
				// ELEVATION as one side, and the next record of the same name fills the other
				// side. A third record overwrites the other side, so only the last one is paired.
				// For example, records 4 and 9 named F1 give index 4 and otherIndex 9.
				if (faultNameTable.get(layerName) == null)
					{
					LineEndSwapper swapper = new LineEndSwapper(this, j, layerName, layerTop, layerBase, layerTOP);
					faultNameTable.put(layerName, swapper);
					faultNameList.add(swapper);
					}
				else
					{
					LineEndSwapper swapper = (LineEndSwapper)faultNameTable.get(layerName);
					swapper.otherIndex = j;
					swapper.otherValue = layerTop;
					}
				}
			}
		if (topID != -1)
			{
			for (int ii = 0; ii < faultNameList.size(); ii++)
				{
				LineEndSwapper swapper = (LineEndSwapper)faultNameList.get(ii);
				// Pairs that lack either elevation value are skipped.
				if ((swapper.value == null)||(swapper.otherValue == null))
					continue;
				swapper.orderEnds();
				// Elevations are parsed as decimal numbers; text that is not a number makes
				// parseDouble throw.
				double elevation1 = Double.parseDouble(swapper.value);
				NodeLayerSource nodes = (NodeLayerSource) this.shapeFile.getRecord(swapper.index);
				int aw = nodes.getPartCount();
				// model elevation line
				Vector topLine = new Vector();
				// Only single-part lines are accepted; a line with several parts is reported on
				// the console and the fault is dropped.
				if (aw <= 1)
					{
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = nodes.getPart(j);
						int length = Array.getLength(topIds);
						for (int k = 0; k < length; k++) {
							Point2D.Float p = topIds[k].toPoint2D();
							topLine.add(new Point3d(p.x, p.y, elevation1));
							} // end for point
						} // end for part
					}
				else
					{
					System.out.println("Fault "+ swapper.faultName +" not calculated - line fragmented !");
					continue;
					}
				// The partner record supplies the bottom line at its own elevation.
				double elevation2 = Double.parseDouble(swapper.otherValue);
				nodes = (NodeLayerSource) this.shapeFile.getRecord(swapper.otherIndex);
				aw = nodes.getPartCount();
				// model elevation line
				Vector bottomLine = new Vector();
				if (aw <= 1)
					{
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = nodes.getPart(j);
						int length = Array.getLength(topIds);
						for (int k = 0; k < length; k++) {
							Point2D.Float p = topIds[k].toPoint2D();
							bottomLine.add(new Point3d(p.x, p.y, elevation2));
							} // end for point
						} // end for part
					}
				else
					{
					System.out.println("Fault "+ swapper.faultName +" not calculated - line fragmented !");
					continue;
					}

				Fault layer = new Fault(swapper.faultName, new SurfaceSettings(MainApp.mainWindow,swapper.faultName));
				Point3d tp1 = (Point3d)topLine.get(0);
				Point3d tp2 = (Point3d)bottomLine.get(0);
				Point3d tp3 = (Point3d)bottomLine.get(bottomLine.size()-1);
				// The bottom line is turned so that it starts at the end nearer the top line's
				// start. With top start (0, 0, 100), bottom start (100, 0, 50) and bottom end (0,
				// 10, 50), the distances are about 111.8 and 51.0, so the bottom line is reversed.
				double distance1 = Math.sqrt((tp1.x-tp2.x)*(tp1.x-tp2.x)+(tp1.y-tp2.y)*(tp1.y-tp2.y)+(tp1.z-tp2.z)*(tp1.z-tp2.z));
				double distance2 = Math.sqrt((tp1.x-tp3.x)*(tp1.x-tp3.x)+(tp1.y-tp3.y)*(tp1.y-tp3.y)+(tp1.z-tp3.z)*(tp1.z-tp3.z));
				if (distance2 < distance1)
					{
					// switch nodes
					GeometryUtil.reversePoints(bottomLine);
					}

				// The plan view of the bottom line, taken after any reversal, is passed on
				// together with the two 3D lines.
				Vector planarLine = new Vector();
				for (int j = 0;j < bottomLine.size();j ++)
					{
					Point3d p1 = (Point3d)bottomLine.get(j);
					planarLine.add(new Point2D.Float((float)p1.x,(float)p1.y));
					}
				// clean planar nodes
				for (int j = 0; j < planarLine.size()-1; j++)
					{
					Point2D.Float pa = (Point2D.Float) planarLine.get(j);
					Point2D.Float pb = (Point2D.Float) planarLine.get(j+1);
					if ((Math.abs(pa.x - pb.x)<0.000001)&&
						(Math.abs(pa.y - pb.y)<0.000001)) {
						System.out.println("Point deleted - same koordinates");
						planarLine.removeElementAt(j+1);
						j--;
						}
					}
				layer.setupFault(topLine, bottomLine, planarLine, elevation1, elevation2);
				layer.buildSurface(0.0f,true);
				layer.setHorizonNames(swapper.targetName,swapper.sourceName);
				MainApp.mainWindow.addLayer(layer);
				MainApp.mainWindow.selectLayer(layer);
				}
			// When an ELEVATION field exists, the vertical branch below is not reached.
			return;
			}
		// Without an ELEVATION field, every selected record becomes its own vertical fault.
		// Consecutive points with identical x and y are skipped, and every point gets z 0.
		for (int i = 0; i < this.attributeTable.getSelectedRows().length; i++) {
			System.out.println("Fault-Name "+layerName+" vertical");
			int row = this.attributeTable.getSelectedRows()[i];
			int rowNY = row;
			int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
			layerName = this.shapeFile.getValue(layerid, j).trim();
			String layerTop = this.shapeFile.getValue(layerTOPid, j).trim();
			String layerBase = this.shapeFile.getValue(baseID, j).trim();
			
			NodeLayerSource nodes = (NodeLayerSource) this.shapeFile.getRecord(j);
			int aw = nodes.getPartCount();
			// model elevation line
			Vector topLine = new Vector();
			for (int k = 0; k < aw; k++) {
				PointHolder[] topIds = nodes.getPart(k);
				int length = topIds.length;
				for (int m = 0; m < length; m++) {
					Point2D.Float p = topIds[m].toPoint2D();
					if (m > 0) {
						Point2D.Float p0a = topIds[m-1].toPoint2D();
						if ((p.x==p0a.x)&&(p.y==p0a.y))
							continue;
						}
					topLine.add(new Point3d(p.x, p.y,0.0));
					}
				}
			Vector planarLine = new Vector();
			for (int k = 0;k < topLine.size();k ++)
				{
				Point3d p1 = (Point3d)topLine.get(k);
				planarLine.add(new Point2D.Float((float)p1.x,(float)p1.y));
				}
			Fault layer = new Fault(layerName, new SurfaceSettings(MainApp.mainWindow,layerName));
			layer.addLine(topLine, planarLine);
			// The fault's vertical extent spans the z range of the whole scene, taken from
			// computeExtent.
			BoundingBox box = MainApp.mainWindow.computeExtent();
			layer.setElevations(89.99f,true, (float)box.minZ, (float)box.maxZ);
			// The TOP and BASE fields of the record name the horizons on either side of the fault.
			layer.setHorizonNames(layerTop,layerBase);
			MainApp.mainWindow.addLayer(layer);
			MainApp.mainWindow.selectLayer(layer);
			}
		}
		if (this.shapeFile.getShapeType() == 13)
		{
			// Only the LAYER field is needed for polylineZ files. Because field columns come first
			// in the attribute table, its field index is also its table column.
			for (int ii = 0; ii < this.shapeFile.getFieldNames().size(); ii++)
			{
			String name = (String) this.shapeFile.getFieldNames().get(ii);
			if (name.compareToIgnoreCase("LAYER")==0)
				layerid = ii;
			}
			System.out.println("LayerID ="+ layerid);
			Hashtable layerTable = new Hashtable();
			Vector layerSet = new Vector();
			EdgeLayerSource layer;
			for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
				{
				int row = this.attributeTable.getSelectedRows()[i];
				int rowNY = row;
				// Records are grouped by the LAYER cell of each selected table row, and layerSet
				// keeps the names in first-seen order.
				String name = (String) this.attributeTable.getValueAt(rowNY, layerid);
				int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
				layer = (EdgeLayerSource) this.shapeFile.getRecord(j);
				if (layerTable.get(name) == null)
					{
					Vector faultSet = new Vector();
					layerTable.put(name, faultSet);
					layerSet.add(name);
					System.out.println("Fault : "+ name);
					}
				((Vector)layerTable.get(name)).add(layer);		
 				}
			// Console report of each group's name and size.
			for (int i = 0; i < layerSet.size(); i++)
				{
				Vector layerGroup = (Vector)layerTable.get(layerSet.get(i));
				System.out.println(layerSet.get(i)+"  "+layerGroup.size());
				}
			for (int i = 0; i < layerSet.size(); i++)
				{
				String layerName = (String) layerSet.get(i);
				Vector layerGroup = (Vector)layerTable.get(layerSet.get(i));
				int aw;
				// Each record becomes one point list, with all its parts joined in order.
				Vector outlineList = new Vector();
				for (int j=0; j < layerGroup.size(); j++)
					{
					layer = (EdgeLayerSource) layerGroup.get(j);
					aw = layer.getPartCount();
					Vector outline = new Vector();
					for (int k = 0; k < aw; k++) {
						PointHolder[] topIds = layer.getPart(k);
						int length = topIds.length;
						for (int m = 0; m < length; m++) {
							outline.add(new Point3d(topIds[m].x,topIds[m].y,topIds[m].z));
							}
						}
					outlineList.add(outline);
					}
				// use the longest line as reference for the orientation
				int absolute = 0;
				// If every line has length 0, the first line becomes the reference.
				double highestValue = 0.0;
				for (int m = 0; m < outlineList.size(); m++)
					{
					double lineLength = GeometryUtil.computeLength((Vector)outlineList.get(m));
					if (lineLength > highestValue)
						{
						highestValue = lineLength;
						absolute = m;
						}
					}
				Point3d startPoint = (Point3d)((Vector)outlineList.get(absolute)).get(0);
				// Each other line is reversed when its end lies nearer the reference start than
				// its start does, so all lines run the same way.
				for (int m = 0; m < outlineList.size(); m++)
					{
					if (m == absolute)
						continue;
					Vector currentLine = (Vector)outlineList.get(m);
					Point3d d1 = (Point3d)currentLine.get(0);
					Point3d f1 = (Point3d) currentLine.get(currentLine.size()-1);
					double distance1 = Math.sqrt((startPoint.x-d1.x)*(startPoint.x-d1.x)+(startPoint.y-d1.y)*(startPoint.y-d1.y)+(startPoint.z-d1.z)*(startPoint.z-d1.z));
					double distance2 = Math.sqrt((startPoint.x-f1.x)*(startPoint.x-f1.x)+(startPoint.y-f1.y)*(startPoint.y-f1.y)+(startPoint.z-f1.z)*(startPoint.z-f1.z));
					if (distance2 < distance1)
						{
						GeometryUtil.reversePoints(currentLine);
						}
					}
				// sort by elevation of the first point, highest first
				int endCondition = 1;
				// Bubble sort on the first point's z, highest first, repeated until a pass makes
				// no swap. First z values 10, 30, 20 become 30, 20, 10 after one pass, and a
				// second pass confirms the order.
				while (endCondition == 1)
					{
					endCondition = 0;
					for (int m = 0; m < outlineList.size()-1; m++)
						{
						Vector currentLine = (Vector)outlineList.get(m);
						Point3d d1 = (Point3d)currentLine.get(0);
						Vector nextLine = (Vector)outlineList.get(m+1);
						Point3d d1a = (Point3d)nextLine.get(0);
						if (d1a.z > d1.z)
							{
							endCondition = 1;
							// switch elements
							outlineList.setElementAt(nextLine, m);
							outlineList.setElementAt(currentLine, m+1);
							}
						}
					}
				Fault newLayer = new Fault(layerName, new SurfaceSettings(MainApp.mainWindow,layerName));
				
				// The sorted, equally oriented lines are triangulated into the fault surface.
				newLayer.triangulateGrid(outlineList);
				MainApp.mainWindow.addLayer(newLayer);
				MainApp.mainWindow.selectLayer(newLayer);
				}
			return;
		}
	}
	@Override
	public String getInfoText(double x, double y)
	{
		String value, id = null;
		for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) 
				{
				value = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), ii).trim();
				if (this.selectionTable != null)
					{
					int j = this.selectionTable.getSelectedRow();
					if (j > -1)
						{
						String[] columnName = this.attributeModel.getHeader();
						for (int i = 1; i < columnName.length; i++) {
							if (columnName[i].compareTo(value)==0)
								{
								String entry = this.attributeModel.getValue(j, i);
								// Here the substituted value is labelled with column 0 of the
								// selected time-series row, in the form "label: entry".
								value = this.attributeModel.getValue(j, 0) +": " + entry;
								break;
								}
							}
						}
				}
				if (shapeFile.getShapeType() == 15) {
					EdgeLayerSource source = (EdgeLayerSource) shapeFile.getRecord(ii);
					int aw = source.getPartCount();
					EditablePath current = new EditablePath(1, aw);
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						Point2D.Float p0 = topIds[0].toPoint2D();
						current.moveTo(p0.x,p0.y);
						for (int i = 1; i < length; i++) {
							Point2D.Float p0a = topIds[i].toPoint2D();
							current.lineTo(p0a.x,p0a.y);
						}
						current.closePath();
					}
					if (current.contains(x,y))
						{
						id = value;
						}
				}
				if (shapeFile.getShapeType() == 5) {
					NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(ii);
					int aw = source.getPartCount();
					EditablePath current = new EditablePath(1, aw);
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						Point2D.Float p0 = topIds[0].toPoint2D();
						current.moveTo(p0.x,p0.y);
						for (int i = 1; i < length; i++) {
							Point2D.Float p0a = topIds[i].toPoint2D();
							current.lineTo(p0a.x,p0a.y);
						}
						current.closePath();
					}
					if (current.contains(x, y))
						id = value;
				}
				if (this.shapeFile.getShapeType() == 3) {
					NodeLayerSource nodes = (NodeLayerSource) this.shapeFile.getRecord(ii);
					Rectangle2D.Double matchRectangle = 
							new Rectangle2D.Double(x-3.0*this.scale, y-3.0*this.scale, 6.0*this.scale, 6.0*this.scale);
		 			int aw = nodes.getPartCount();
		 			for (int k = 0; k < aw; k++) {
						PointHolder[] topIds = nodes.getPart(k);
						int length = Array.getLength(topIds);
						for (int j = 0; j < length-1; j++) 
							{
							Point2D.Float p0 = topIds[j].toPoint2D();
							Point2D.Float p1 = topIds[j+1].toPoint2D();
				 			Line2D.Float matchLine = new Line2D.Float(p0.x,p0.y,p1.x,p1.y);
				 			if (matchLine.intersects(matchRectangle))
				 				{
				 				id = value;
				 				break;
				 				}
							} // end for point
		 				// Stops scanning parts once a segment has matched.
		 				if (id != null)
		 					break;
		 					} // end for part
				}
				if (shapeFile.getShapeType() == 23)
				{
					LineLayerSource nodes = (LineLayerSource) this.shapeFile.getRecord(ii);
					Rectangle2D.Double matchRectangle = 
							new Rectangle2D.Double(x-3.0*this.scale, y-3.0*this.scale, 6.0*this.scale, 6.0*this.scale);
		 			int aw = nodes.getPartCount();
		 			for (int k = 0; k < aw; k++) {
						PointHolder[] topIds = nodes.getPart(k);
						int length = Array.getLength(topIds);
						for (int j = 0; j < length-1; j++) 
							{
							Point2D.Float p0 = topIds[j].toPoint2D();
							Point2D.Float p1 = topIds[j+1].toPoint2D();
				 			Line2D.Float matchLine = new Line2D.Float(p0.x,p0.y,p1.x,p1.y);
				 			if (matchLine.intersects(matchRectangle))
				 				{
				 				id = "  " + value;
				 				break;
				 				}
							} // end for point
		 				if (id != null)
		 					break;
		 					} // end for part
				}
				if (shapeFile.getShapeType() == 13)
				{
					EdgeLayerSource nodes = (EdgeLayerSource) this.shapeFile.getRecord(ii);
					Rectangle2D.Double matchRectangle = 
							new Rectangle2D.Double(x-3.0*this.scale, y-3.0*this.scale, 6.0*this.scale, 6.0*this.scale);
		 			int aw = nodes.getPartCount();
		 			for (int k = 0; k < aw; k++) {
						PointHolder[] topIds = nodes.getPart(k);
						int length = Array.getLength(topIds);
						for (int j = 0; j < length-1; j++) 
							{
							Point2D.Float p0 = topIds[j].toPoint2D();
							Point2D.Float p1 = topIds[j+1].toPoint2D();
				 			Line2D.Float matchLine = new Line2D.Float(p0.x,p0.y,p1.x,p1.y);
				 			if (matchLine.intersects(matchRectangle))
				 				{
				 				id = "  " + value;
				 				break;
				 				}
							} // end for point
		 				if (id != null)
		 					break;
		 					} // end for part
				}
				// The first matching record wins.
				if (id != null)
					break;
				}
		System.out.println(this.getName()+" -> "+ x +","+ y + "  " +id);
		return id;
	}
	/**
	 * Works like getInfoText, but reads the value from the given column and tests only polygon and
	 * polygonZ records, so other types always give null. Nothing is printed.
	 */
	public String findObjectAt(double x, double y, int columnNY)
	{
		String value, id = null;
		for (int ii = 0; ii < this.shapeFile.getRecordCount(); ii++) 
				{
				value = this.shapeFile.getValue(columnNY, ii).trim();
				if (this.selectionTable != null)
					{
					int j = this.selectionTable.getSelectedRow();
					if (j > -1)
						{
						String[] columnName = this.attributeModel.getHeader();
						for (int i = 1; i < columnName.length; i++) {
							if (columnName[i].compareTo(value)==0)
								{
								String entry = this.attributeModel.getValue(j, i);
								value = this.attributeModel.getValue(j, 0) +": " + entry;
								break;
								}
							}
						}
				}
				if (shapeFile.getShapeType() == 15) {
					EdgeLayerSource source = (EdgeLayerSource) shapeFile.getRecord(ii);
					int aw = source.getPartCount();
					EditablePath current = new EditablePath(1, aw);
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						Point2D.Float p0 = topIds[0].toPoint2D();
						current.moveTo(p0.x,p0.y);
						for (int i = 1; i < length; i++) {
							Point2D.Float p0a = topIds[i].toPoint2D();
							current.lineTo(p0a.x,p0a.y);
						}
						current.closePath();
					}
					if (current.contains(x,y))
						{
						id = value;
						}
				}
				if (shapeFile.getShapeType() == 5) {
					NodeLayerSource source = (NodeLayerSource) shapeFile.getRecord(ii);
					int aw = source.getPartCount();
					EditablePath current = new EditablePath(1, aw);
					for (int j = 0; j < aw; j++) {
						PointHolder[] topIds = source.getPart(j);
						int length = Array.getLength(topIds);
						Point2D.Float p0 = topIds[0].toPoint2D();
						current.moveTo(p0.x,p0.y);
						for (int i = 1; i < length; i++) {
							Point2D.Float p0a = topIds[i].toPoint2D();
							current.lineTo(p0a.x,p0a.y);
						}
						current.closePath();
					}
					if (current.contains(x, y))
						id = value;
				}
				if (id != null)
					break;
				}
		return id;
	}
	private JMenuItem createLegendMenuItem() {
		// Menu item whose listener opens the legend panel for this layer.
		JMenuItem editLegends = new JMenuItem(MainApp.localize("Legende"));
		ActionListener legendListener = new ShowPanelListener(this);
		editLegends.addActionListener(legendListener);
		return editLegends;
	}
	private JMenuItem createConvertMenuItem() {
		// Menu item whose listener converts the polygons into a geofactor grid.
		JMenuItem convertItem = new JMenuItem(MainApp.localize("Umwandeln in Geofactor"));
		ActionListener convertListener = new ConvertShpListener(this);
		convertItem.addActionListener(convertListener);
		return convertItem;
	}
	/**
	 * Intersects a profile polyline, given as a Vector of Point2D.Double, with polygon or polygonZ
	 * records; other types give an empty result. Each record the profile crosses adds one Vector:
	 * the record's display value first, then ProfilePoints sorted by distance along the profile,
	 * with equal distances removed. A record the profile never crosses is left out, even when the
	 * profile lies wholly inside it.
	 */
	public Vector intersectProfile(Vector profile)
	{
		int aw;
		int length;
		float distanceMeter;
		Vector finalResult = new Vector();
		Vector profileList = new Vector();
		float totalLength;
		Vector myResult;

		totalLength = 0.0f;
		if (shapeFile.getShapeType() == 5)
		{
		for (int k=0;k<shapeFile.getRecordCount();k++)
			{
			NodeLayerSource nodes = (NodeLayerSource) shapeFile.getRecord(k);
			aw = nodes.getPartCount();
			myResult = null;
			for (int j = 0; j < aw; j++) {
				PointHolder[] topIds = nodes.getPart(j);
				length = Array.getLength(topIds);
				for (int i = 0; i < length-1; i++) 
					{
					Point2D.Float p0 = topIds[i].toPoint2D();
					Point2D.Float p1 = topIds[i+1].toPoint2D();
					Line2D.Double line = new Line2D.Double(p0, p1);
					Point2D.Double p0l,p1l,searchPoint;
					double distance;
					// The distance is rebuilt for each polygon segment by walking the profile from
					// its start, so after the loops totalLength is the full profile length. With
					// profile (0,0)-(100,0)-(100,100), a crossing at (100, 40) on the second
					// segment gets distance 100 + 40 = 140.
					totalLength = 0.0f;
					for (int m=0; m<profile.size()-1; m++)
						{
						p0l = (Point2D.Double)profile.get(m);
						p1l = (Point2D.Double)profile.get(m+1);
						Line2D.Double profileLine = new Line2D.Double(p0l,p1l);
						if (profileLine.intersectsLine(line))
							{
							searchPoint = GeometryUtil.intersectionPoint(profileLine, line);
							if (searchPoint != null)
							{
							// distance on profile
							distance = Math.sqrt((p0l.x-searchPoint.x)*(p0l.x-searchPoint.x)+(p0l.y-searchPoint.y)*(p0l.y-searchPoint.y));
							ProfilePoint pp;
							pp = new ProfilePoint((float)searchPoint.x,(float)searchPoint.y,0.0f,0.0f);
							pp.distance = totalLength+(float)distance;
							if (myResult != null)
								myResult.add(pp);
							else
								{
								myResult = new Vector();
								myResult.add(pp);
								}
							}
							}
							distance = Math.sqrt((p0l.x-p1l.x)*(p0l.x-p1l.x)+(p0l.y-p1l.y)*(p0l.y-p1l.y));
							totalLength += (float)distance;
						}
					} // end for point
			} // end for part
			// handle surface point
			if (myResult != null)
				{
				// Profile end points that lie inside the record are added as well: the start point
				// is created with 0 and the end point with the full profile length.
				Point2D.Double startPoint = (Point2D.Double)profile.get(0);
				if (containsPoint(startPoint, nodes))
					myResult.add(new ProfilePoint((float)startPoint.x,(float)startPoint.y,0.0f,0.0f));
				Point2D.Double endPoint = (Point2D.Double)profile.get(profile.size()-1);
				if (containsPoint(endPoint, nodes))
					myResult.add(new ProfilePoint((float)endPoint.x,(float)endPoint.y,0.0f,totalLength));
				// sort result
				int endCondition = 0;
				// Bubble sort by distance, repeated until a pass makes no swap.
				while (endCondition == 0)
					{
					endCondition = 1;
					for (int m = 0; m< myResult.size()-1; m++)
						{
						ProfilePoint pp1,pp2;
						pp1 = (ProfilePoint)myResult.get(m);
						distanceMeter = pp1.distance;
						pp2 = (ProfilePoint)myResult.get(m+1);
						if (distanceMeter > pp2.distance)
							{
							myResult.setElementAt(pp2, m);
							myResult.setElementAt(pp1, m+1);
							endCondition = 0;
							}
						}
					}
				// Points at exactly the same distance collapse to one, and m-- re-checks the same
				// position.
				for (int m = 0;m<myResult.size()-1;m++)
					{
					ProfilePoint pp1,pp2;
					pp1 = (ProfilePoint)myResult.get(m);
					pp2 = (ProfilePoint)myResult.get(m+1);
					if (pp1.distance==pp2.distance)
						{
						myResult.removeElementAt(m+1);
						m--;
						}
					}
				// The untrimmed display value is stored at index 0, ahead of the points.
				String category = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), k);
				myResult.insertElementAt(category, 0);
				finalResult.add(myResult);
				}
			}
		}
		// polygonZ records go through the same steps.
		if (shapeFile.getShapeType() == 15)
		{
		for (int k=0;k<shapeFile.getRecordCount();k++)
			{
			EdgeLayerSource nodes = (EdgeLayerSource) shapeFile.getRecord(k);
			aw = nodes.getPartCount();
			myResult = null;
			for (int j = 0; j < aw; j++) {
				PointHolder[] topIds = nodes.getPart(j);
				length = Array.getLength(topIds);
				for (int i = 0; i < length-1; i++) 
					{
					Point2D.Float p0 = topIds[i].toPoint2D();
					Point2D.Float p1 = topIds[i+1].toPoint2D();
					Line2D.Double line = new Line2D.Double(p0, p1);
					Point2D.Double p0l,p1l,searchPoint;
					double distance;
					totalLength = 0.0f;
					for (int m=0; m<profile.size()-1; m++)
						{
						p0l = (Point2D.Double)profile.get(m);
						p1l = (Point2D.Double)profile.get(m+1);
						Line2D.Double profileLine = new Line2D.Double(p0l,p1l);
						if (profileLine.intersectsLine(line))
							{
							searchPoint = GeometryUtil.intersectionPoint(profileLine, line);
							if (searchPoint != null)
							{
							// distance on profile
							distance = Math.sqrt((p0l.x-searchPoint.x)*(p0l.x-searchPoint.x)+(p0l.y-searchPoint.y)*(p0l.y-searchPoint.y));
							ProfilePoint pp;
							pp = new ProfilePoint((float)searchPoint.x,(float)searchPoint.y,0.0f,0.0f);
							pp.distance = totalLength+(float)distance;
							if (myResult != null)
								myResult.add(pp);
							else
								{
								myResult = new Vector();
								myResult.add(pp);
								}
							}
							}
							distance = Math.sqrt((p0l.x-p1l.x)*(p0l.x-p1l.x)+(p0l.y-p1l.y)*(p0l.y-p1l.y));
							totalLength += (float)distance;
						}
					} // end for point
			} // end for part
			// handle surface point
			if (myResult != null)
				{
				Point2D.Double startPoint = (Point2D.Double)profile.get(0);
				if (containsPoint(startPoint, nodes))
					myResult.add(new ProfilePoint((float)startPoint.x,(float)startPoint.y,0.0f,0.0f));
				Point2D.Double endPoint = (Point2D.Double)profile.get(profile.size()-1);
				if (containsPoint(endPoint, nodes))
					myResult.add(new ProfilePoint((float)endPoint.x,(float)endPoint.y,0.0f,totalLength));
				// sort result
				int endCondition = 0;
				while (endCondition == 0)
					{
					endCondition = 1;
					for (int m = 0; m< myResult.size()-1; m++)
						{
						ProfilePoint pp1,pp2;
						pp1 = (ProfilePoint)myResult.get(m);
						distanceMeter = pp1.distance;
						pp2 = (ProfilePoint)myResult.get(m+1);
						if (distanceMeter > pp2.distance)
							{
							myResult.setElementAt(pp2, m);
							myResult.setElementAt(pp1, m+1);
							endCondition = 0;
							}
						}
					}
				for (int m = 0;m<myResult.size()-1;m++)
					{
					ProfilePoint pp1,pp2;
					pp1 = (ProfilePoint)myResult.get(m);
					pp2 = (ProfilePoint)myResult.get(m+1);
					if (pp1.distance==pp2.distance)
						{
						myResult.removeElementAt(m+1);
						m--;
						}
					}
				String category = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), k);
				myResult.insertElementAt(category, 0);
				finalResult.add(myResult);
				}
			}
		return finalResult;
		}
		return finalResult;
	}
	/**
	 * Handles only types 13 and 3. For each record, it opens a new profile in the main window and
	 * adds all the record's points as the profile path. It then adds each part as a section line
	 * of (distance along the part, z) pairs, named by the display value. Records for which
	 * createProfile returns null are skipped.
	 */
	public void addToProfileTable()
	{
		if ((this.shapeFile.getShapeType() != 13)&&
		    (this.shapeFile.getShapeType() != 3))
				return;
		// transfer data
		for (int ii=0; ii < this.shapeFile.getRecordCount(); ii++)
			{
			// assemble profile
			int aw;
	        String selectedItem = this.shapeFile.getValue(this.layerProperties.getFieldIndex(), ii).trim();
	        ProfileEditor profilePanel = MainApp.mainWindow.createProfile();
	        
	        if (profilePanel == null)
	        	continue;

	        EdgeLayerSource nodes = (EdgeLayerSource) this.shapeFile.getRecord(ii);
 			aw = nodes.getPartCount(); 
	        for (int p = 0; p < aw; p++) {
				PointHolder[] topIds = nodes.getPart(p);
				int length = Array.getLength(topIds);
				for (int m = 0; m < length; m++) {
		    		Point2D.Double sourceLocation = new Point2D.Double(topIds[m].x,topIds[m].y);
		    		profilePanel.addPoint(sourceLocation);
				}
				}
	        Vector sectionList = profilePanel.getLines();
	        Vector layerList = profilePanel.getLineNames();
	        // add line
	        for (int p = 0; p < aw; p++) {
				PointHolder[] topIds = nodes.getPart(p);
				int length = Array.getLength(topIds);
				layerList.add(selectedItem);
				Vector currentLine = new Vector();
				float distance = 0.0f;
				// Distance is measured in plan and restarts at 0 for each part: points (0,0,10),
				// (3,4,12), (3,10,8) give (0,10), (5,12), (11,8).
				currentLine.add(new Point2D.Float(distance,(float)topIds[0].z));
				Point2D.Double currentPoint = new Point2D.Double(topIds[0].x, topIds[0].y);
				for (int m = 1; m < length; m++) {
					Point2D.Double nextPoint = new Point2D.Double(topIds[m].x, topIds[m].y);
					distance += Math.sqrt((currentPoint.x-nextPoint.x)*(currentPoint.x-nextPoint.x)+(currentPoint.y-nextPoint.y)*(currentPoint.y-nextPoint.y));
					currentLine.add(new Point2D.Float(distance,(float)topIds[m].z));
					currentPoint = nextPoint;
					}		        	
				sectionList.add(currentLine);
			}
			// The profile is rebuilt and the section view refreshed once per record.
			profilePanel.rebuild();
			MainApp.mainWindow.getSectionView().refresh();
			}
		}
	
	/**
	 * Returns the parts of the selected polylineZ records, each as a Vector of Point3d; the result
	 * is null for other types or an empty selection.
	 */
	public Vector getSelectedLines()
	{
		if (this.shapeFile.getShapeType() != 13)
			return null;

		if (this.attributeTable.getSelectedRowCount()==0)
			return null;
		EdgeLayerSource layer;
		Vector finalResult = new Vector();
		for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
			{
			int row = this.attributeTable.getSelectedRows()[i];
			int rowNY = row;
			int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
			layer = (EdgeLayerSource) this.shapeFile.getRecord(j);
			int aw = layer.getPartCount();
			for (int k = 0; k < aw; k++)
				{
				PointHolder[] topIds = layer.getPart(k);
				int length = topIds.length;
				Vector outline = new Vector();
				for (int m = 0; m < length; m++) {
					outline.add(topIds[m].toPoint3d());
					}
				finalResult.add(outline);
				}
			}
		return finalResult;
	}
	/**
	 * Returns the parts of the selected plain polylines as 2D points; the result is null for other
	 * types or an empty selection.
	 */
	public Vector getSelectedPolylines()
	{
		if (this.shapeFile.getShapeType() != 3)
			return null;

		if (this.attributeTable.getSelectedRowCount()==0)
			return null;
		NodeLayerSource layer;
		Vector finalResult = new Vector();
		for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
			{
			int row = this.attributeTable.getSelectedRows()[i];
			int rowNY = row;
			int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
			layer = (NodeLayerSource) this.shapeFile.getRecord(j);
			int aw = layer.getPartCount();
			for (int k = 0; k < aw; k++)
				{
				PointHolder[] topIds = layer.getPart(k);
				int length = topIds.length;
				Vector outline = new Vector();
				for (int m = 0; m < length; m++) {
					outline.add(topIds[m].toPoint2D());
					}
				finalResult.add(outline);
				}
			}
		return finalResult;
	}
	/**
	 * Returns the selected polygon parts when there is a selection. Otherwise it returns every
	 * part of every polygon or polygonZ record as a 2D point list, and null for other types.
	 */
	public Vector getSelectedGeometry()
	{
		Vector result = getSelectedParts();	    	
		if (result != null)
			return result;

		if (this.shapeFile.getShapeType() != 5)
			{
			if (this.shapeFile.getShapeType() != 15)
				return null;
			EdgeLayerSource layer;
			Vector finalResultM = new Vector();
			for (int i=0;i<this.shapeFile.getRecordCount();i++)
				{
				layer = (EdgeLayerSource) this.shapeFile.getRecord(i);
				int aw = layer.getPartCount();
				for (int k = 0; k < aw; k++)
					{
					PointHolder[] topIds = layer.getPart(k);
					int length = topIds.length;
					Vector outline = new Vector();
					for (int m = 0; m < length; m++) {
						outline.add(topIds[m].toPoint2D());
						}
					finalResultM.add(outline);
					}
				}
			return finalResultM;
			}

		NodeLayerSource layer;
		Vector finalResult = new Vector();
		for (int i=0;i<this.shapeFile.getRecordCount();i++)
			{
			layer = (NodeLayerSource) this.shapeFile.getRecord(i);
			int aw = layer.getPartCount();
			for (int k = 0; k < aw; k++)
				{
				PointHolder[] topIds = layer.getPart(k);
				int length = topIds.length;
				Vector outline = new Vector();
				for (int m = 0; m < length; m++) {
					outline.add(topIds[m].toPoint2D());
					}
				finalResult.add(outline);
				}
			}
		return finalResult;
	}
	/**
	 * Wraps records together with their trimmed attribute values in PathBounds: the selected
	 * records if any, otherwise all records. Only polygon and polygonZ types are handled, so other
	 * types give an empty Vector.
	 */
	public Vector getSelectedRecords()
	{
		Vector result = new Vector();
		if (this.shapeFile.getShapeType() == 5)
			{
			NodeLayerSource layer;
			if (this.attributeTable.getSelectedRowCount() > 0)
				{
				for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
					{
					int row = this.attributeTable.getSelectedRows()[i];
					int rowNY = row;
					int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
					// get attributes
					Vector attributes = new Vector();
					for (int k=0; k < this.shapeFile.getFieldNames().size(); k++)
						attributes.add(this.shapeFile.getValue(k, j).trim());
			        layer = (NodeLayerSource) this.shapeFile.getRecord(j);
					result.add(new PathBounds(layer,attributes));
					}
				}
			else
				{
				for (int i=0;i<this.shapeFile.getRecordCount();i++)
					{
					Vector attributes = new Vector();
					for (int k=0; k < this.shapeFile.getFieldNames().size(); k++)
						attributes.add(this.shapeFile.getValue(k, i).trim());
			        layer = (NodeLayerSource) this.shapeFile.getRecord(i);
					result.add(new PathBounds(layer,attributes));
					}
				}
			}
		if (this.shapeFile.getShapeType() == 15)
			{
			EdgeLayerSource layer;
			if (this.attributeTable.getSelectedRowCount() > 0)
				{
				for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
					{
					int row = this.attributeTable.getSelectedRows()[i];
					int rowNY = row;
					int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
					// get attributes
					Vector attributes = new Vector();
					for (int k=0; k < this.shapeFile.getFieldNames().size(); k++)
						attributes.add(this.shapeFile.getValue(k, j).trim());
			        layer = (EdgeLayerSource) this.shapeFile.getRecord(j);
					result.add(new PathBounds(layer,attributes));
					}
				return result;
				}
			else
				{
				for (int i=0;i<this.shapeFile.getRecordCount();i++)
					{
					Vector attributes = new Vector();
					for (int k=0; k < this.shapeFile.getFieldNames().size(); k++)
						attributes.add(this.shapeFile.getValue(k, i).trim());
			        layer = (EdgeLayerSource) this.shapeFile.getRecord(i);
					result.add(new PathBounds(layer,attributes));
					}
				return result;
				}
			}
		return result;
	}
	/**
	 * Returns the parts of the selected polygon or polygonZ records as 2D point lists. The result
	 * is null when nothing is selected or the type is another one, which lets getSelectedGeometry
	 * fall back to all records.
	 */
	public Vector getSelectedParts()
	{
		if (this.shapeFile.getShapeType() == 5)
			{
			if (this.attributeTable.getSelectedRowCount()>0)
			{
			NodeLayerSource layer;
			Vector finalResult = new Vector();
			for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
				{
				int row = this.attributeTable.getSelectedRows()[i];
				int rowNY = row;
				int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
				layer = (NodeLayerSource) this.shapeFile.getRecord(j);
				int aw = layer.getPartCount();
				for (int k = 0; k < aw; k++)
					{
					PointHolder[] topIds = layer.getPart(k);
					int length = topIds.length;
					Vector outline = new Vector();
					for (int m = 0; m < length; m++) {
						outline.add(topIds[m].toPoint2D());
						}
					finalResult.add(outline);
					}
				}
			return finalResult;
			}
		}
		if (this.shapeFile.getShapeType() == 15)
			{
			if (this.attributeTable.getSelectedRowCount()>0)
				{
				EdgeLayerSource layer;
				Vector finalResult = new Vector();
				for (int i=0;i<this.attributeTable.getSelectedRows().length;i++)
					{
					int row = this.attributeTable.getSelectedRows()[i];
					int rowNY = row;
					int j = ((Integer) this.attributeTable.getValueAt(rowNY, this.shapeFile.getFieldNames().size())).intValue();
					layer = (EdgeLayerSource) this.shapeFile.getRecord(j);
					int aw = layer.getPartCount();
					for (int k = 0; k < aw; k++)
						{
						PointHolder[] topIds = layer.getPart(k);
						int length = topIds.length;
						Vector outline = new Vector();
						for (int m = 0; m < length; m++) {
							outline.add(topIds[m].toPoint2D());
							}
						finalResult.add(outline);
						}
					}
				return finalResult;
				}
			}
		return null;
	}
	@Override
	public float getTransparency() {
		// The 3D transparency doubles as the layer transparency.
		return this.layerProperties.getTransparency3D();
	}
	public ShapeDataset getShapeFile()
	{
		return this.shapeFile;
	}
	
	/**
	 * Rasterizes this layer into an elevation grid over the given extent and step through
	 * GridOperations. The grid is wrapped in a GridView named after the layer with the suffix
	 * "_gf", placed in a grid group and added to the main window. A NullPointerException anywhere
	 * in these steps is caught and only reported on the console, and the remaining steps are
	 * skipped.
	 */
	public void exportGeofactor(final String Label, final double llx, final double lly, final double urx, final double ury, final double step, final int squareGrid, final boolean options, final float missingData,JProgressBar bar) {
		try {
			ElevationGrid grid = GridOperations.rasterizeGrid(this, llx, lly, urx, ury, step, squareGrid, options, missingData, bar);
			GridView resultView = new GridView(super.getName() + "_gf");
			GeoFactorLayout setting = new GeoFactorLayout();
			setting.geoType = 1;
			setting.setRange(grid.getMinZ(), grid.getMaxZ());
			// The secondary grid is built from the same coordinates, origin and raw values as the
			// result grid.
			ElevationGrid altGrid = new ElevationGrid(grid.getXCoords(),grid.getYCoords(),grid.getOriginX(),grid.getOriginY(),grid.getRawValues(),false,null);
			resultView.setGrid(grid);
			resultView.setSecondaryGrid(altGrid);
			resultView.setGridUrl((String)null);
			resultView.setSettings(setting);
			resultView.rename(super.getName() + "_gf");
			resultView.setLegend(new PointDataStatistics(grid.getRawValues()));
			
			// A label of "-" asks for an automatic group. The new grid takes the group of an
			// existing grid with the same cell size, origin, and column and row counts, or else
			// gets a fresh numbered name.
			if (Label.equals("-")) {
				// Maps lower-cased names of the groups already compared to false. A group is
				// compared only through the first of its grids met in the layer list, because
				// names already in the map are passed over.
				HashMap values = new HashMap();
				boolean exists = false;
				for (int i = 0; i < MainApp.mainWindow.getLayers().size(); i++)
					{
					Layer currentLayer = (Layer) MainApp.mainWindow.getLayers().get(i);
					if (currentLayer instanceof GridView)
						{
						String name = currentLayer.getGroup();
						if (name != null && !values.containsKey(name.toLowerCase()))
							{
							double cellSize1 = ((GridView)currentLayer).getGrid().getCellSize();
							double originX1 = ((GridView)currentLayer).getGrid().getOriginX();
							double originY1 = ((GridView)currentLayer).getGrid().getOriginY();
							int columns1 = ((GridView)currentLayer).getGrid().getXCoords().length;
							int rows1 = ((GridView)currentLayer).getGrid().getYCoords().length;
							double cellSize2 = resultView.getGrid().getCellSize();
							double originX2 = resultView.getGrid().getOriginX();
							double originY2 = resultView.getGrid().getOriginY();
							int columns2 = resultView.getGrid().getXCoords().length;
							int rows2 = resultView.getGrid().getYCoords().length;
							// Grids match when cell size and origin agree within 0.000001 and the
							// column and row counts are equal. The integer counts go through the
							// same tolerance, so any difference in them fails the match.
							if (Math.abs(cellSize1-cellSize2)>0.000001)
								values.put(name.toLowerCase(), false);
							else if (Math.abs(originX1-originX2)>0.000001)
								values.put(name.toLowerCase(), false);
							else if (Math.abs(originY1-originY2)>0.000001)
								values.put(name.toLowerCase(), false);
							else if (Math.abs(columns1-columns2)>0.000001)
								values.put(name.toLowerCase(), false);
							else
								{
								if (!(Math.abs(rows1-rows2)>0.000001))
									{
									// group found 
									resultView.setGroup(name);
									exists = true;
									break;
									}
								// Groups of grids that did not match are kept lower-cased, so a
								// generated group never repeats one of them.
								values.put(name.toLowerCase(), false);
								}
							}
						}
					}
				if (!exists)
					{
					// create new label
					boolean done = false;
					int id = 0;
					// Tries the suffixes 1, 2, 3 and so on against the compared group names,
					// ignoring case; if the name with suffix 1 matches a compared group, suffix 2
					// is tried next. decisionMode switches to the result prefix instead of the
					// group prefix.
					do
						{
						id++;
						String newName = null;
						if (setting.decisionMode)
							newName = String.join("-",MainApp.localize("Ergebnis"),Integer.toString(id));
						else
							newName = String.join("-",MainApp.localize("GeofaktorGruppe"),Integer.toString(id));
						if (!values.containsKey(newName.toLowerCase()))
							{
							resultView.setGroup(newName);
							done = true;
							}
						// The search stops at 100. If every suffix from 1 to 100 is already taken,
						// the group stays unset.
						if (id == 100)
							done = true;
						}
					while (!done);
					}
				}
			else
				{
				// Any other label is used as the group name exactly as given.
				resultView.setGroup(Label);
				}
			// The 2D image uses the colours, chart type, transparency, shading and type of the
			// freshly created layout settings.
			resultView.setGridResult(new SurfaceImage(setting.minColor,
					setting.midColor,
					setting.maxColor,
					setting.chartType,
					setting.transparency2D,
					setting.shadingLevel,
					setting.geoType, resultView.getGrid(),false));
			// The view is registered both as an object of the main window and as an element of the
			// 2D pane before the view refresh.
			MainApp.mainWindow.addObject(resultView);
			MainApp.mainWindow.getView2DPane().addElement(resultView);
			MainApp.mainWindow.refreshView();
			
		} catch (NullPointerException ex) { System.out.println("ERROR: Could not convert shapefile to geofactor!"); }
	}
	@Override
	public boolean accepts(String Label)
	{
		// search
		int nameColumn = -1;
		for (int i=0;i<this.shapeFile.getFieldNames().size();i++) 
			{
			String columnName = (String) this.shapeFile.getFieldNames().get(i);
			if (columnName.compareToIgnoreCase("Name")==0)
				{
				nameColumn = i;
				break;
				}
			}
		if (nameColumn > -1) 
			{
			// search values
			for (int j=0;j < this.shapeFile.getRecordCount();j++) 
				{
				String value = this.shapeFile.getValue(nameColumn, j).trim();
				if (value.compareToIgnoreCase(Label)==0)
					return true;				
				}
			return false;
			}
		return false;
		}
	
	/**
	 * Builds the table rows from the dataset, with trimmed values in the field columns and the
	 * record index in the last column, and prints each field name. The frame and table are created
	 * only while tableFrame is null, so a later call with the frame present builds the data but
	 * keeps the existing table.
	 */
	public void createTable() { // create table for shapefile
	  int columnCount = this.shapeFile.getFieldNames().size();
	  Vector columns = this.shapeFile.getFieldNames();
	  String[] columnName= null;
	  columnName = new String[columnCount+1];
	  for (int i = 0; i < columnCount; i++)
	  	{
		columnName[i] = new String((String) columns.get(i));
		System.out.println(columns.get(i));
	  	}
	  columnName[columnCount] = new String("ID");
	  Object[][] data= new Object[this.shapeFile.getRecordCount()][columnName.length];
	  for (int i = 0; i < this.shapeFile.getRecordCount(); i++) {
		  for (int j = 0; j < columns.size(); j++)
		  {
		  data[i][j] = this.shapeFile.getValue(j, i).trim();
		  }
		// This ID column lets selected rows be mapped back to records after sorting.
		data[i][columnName.length - 1]= Integer.valueOf(i);
	  }
		if (this.tableFrame == null) {
			this.tableFrame = new JFrame(getName() + " " + MainApp.localize("SHP-Datei"));
			this.tableFrame.setIconImage(MainApp.mainWindow.iconImage);
			ArrayTableModel tableModel = new ArrayTableModel(columnName,data);
			this.attributeTable = new ListTable(tableModel);
			JScrollPane scrollPane= new JScrollPane(this.attributeTable);
			// Rows can be sorted by clicking the headers, so view order may differ from record
			// order.
			this.attributeTable.setAutoCreateRowSorter(true);
			this.tableFrame.getContentPane().add(scrollPane);
			this.tableFrame.pack();
			this.tableFrame.setLocationRelativeTo(MainApp.mainFrame);
		}
	}
	@Override
	public void rebuildCache()
		{
		if (this.geometryCache.size() > 0) {
			for (int ii = 0; ii < this.geometryCache.size(); ii++)
				{
				if (this.geometryCache.get(ii) instanceof VertexBatch)
					((VertexBatch)this.geometryCache.get(ii)).release();
				}
			}
		this.geometryCache.removeAllElements();
		if (this.shapeParts.size()==0)
			return;		
		this.shapeRenderers = new BufferedSurface[this.shapeParts.size()];
		for (int ii = 0; ii < this.shapeParts.size(); ii++)
			{
			Point3d triangles[] = (Point3d[]) this.shapeParts.get(ii);
			if (triangles == null)
				continue;
			if (triangles.length > 2) {
				int index = ((Integer)this.shapeIndices.get(ii)).intValue();
				this.shapeRenderers[ii] = new BufferedSurface(this,triangles,index);
				}
			}
		}
	private ActionListener createTableListener() {
		return new SaveShpFileAction(this);
	}
	/**
	 * Returns this instance.
	 */
	final ShapefileLayer self() {
		return this;
	}

	@Override
	public void write(PrintWriter st) {
		if (this.excluded)
			return;
		MainApp.usedFiles.add(this.shapeFile.getPath());
		MainApp.usedFiles.add(FileNameUtils.replaceExtension(this.shapeFile.getPath(), "dbf"));
		MainApp.usedFiles.add(FileNameUtils.replaceExtension(this.shapeFile.getPath(), "shx"));
		if (legend != null)
			MainApp.usedFiles.add(this.legend.getLegendName());
		String legendName = "";
		if (legend!=null)
			legendName = this.legend.getLegendName();
		if (MainApp.isRelativePaths)
			{
			st.println("<SHPVIEWOBJECT NAME=\"" + getName() +  "\" " + " URL=\"file://" + FileNameUtils.getFileName(this.shapeFile.getPath()) + "\" " + 
							"LEGEND_URL=\"file://" + FileNameUtils.getFileName(legendName) + "\" " +
							"COLOR=\"" + this.layerColor.getRGB() + "\" " +
							"BOUNDARY=\"" + this.layerProperties.isOutline() + "\" " +
							"FILLAREAS=\"" + this.layerProperties.isFill() + "\" " +
							"BELTSIZE=\"" + this.layerProperties.getBandwidth() + "\" " +
							"TRANSPARENCY2D=\"" + this.layerProperties.getTransparency2D() + "\" " +
							"TRANSPARENCY3D=\"" + this.layerProperties.getTransparency3D() + "\" " + " > ");
			}
		else
			{
			st.println("<SHPVIEWOBJECT NAME=\"" + getName() +  "\" " + " URL=\"file://" + this.shapeFile.getPath() + "\" " + 
					"LEGEND_URL=\"file://" + legendName + "\" " +
					"COLOR=\"" + this.layerColor.getRGB() + "\" " +
					"BOUNDARY=\"" + this.layerProperties.isOutline() + "\" " +
					"FILLAREAS=\"" + this.layerProperties.isFill() + "\" " +
					"BELTSIZE=\"" + this.layerProperties.getBandwidth() + "\" " +
					"TRANSPARENCY2D=\"" + this.layerProperties.getTransparency2D() + "\" " + 
					"TRANSPARENCY3D=\"" + this.layerProperties.getTransparency3D() + "\" " + " > ");
			}
		// save attribute selection
		st.println("<SELECTED_ATTRIBUTE NAME=\"" + this.layerProperties.getSelectedField() + "\" />");
		// The elevation reference is written only when a reference name is known.
		if (this.elevationName != null)
			st.println("<ELEVATION_REFERENCE NAME=\"" + this.elevationName + "\" />");
		this.writeMetadata(st);
		st.println("</SHPVIEWOBJECT>");
		st.flush();
	} 

	@Override
	public void setActive(boolean activeFlag) {
		if (activeFlag)
			{
			if (!this.active)
				{
				MainApp.mainWindow.setBusy(true);
				if (this.elevationReference instanceof TinViewObject)
					{
					TinViewObject grid = (TinViewObject) this.elevationReference;
					if (grid.getTin() != null)
						{
						// A reference without a TIN leaves the renderers as they were.
						this.buildShapeCache(grid.getTin());
						this.boundingBox = grid.getTin().getBounds();
						}
					}
				if (this.elevationReference instanceof HeightGridLayer)
					{
					HeightGridLayer grid = (HeightGridLayer) this.elevationReference;
					if (grid.getGrid() != null)
						{
						// A reference without a grid is skipped the same way; otherwise every grid
						// cell contributes vertices to the mesh that is draped on.
						Point3d surface[] = grid.getGrid().buildCellVertices();
						TriangleMesh mesh = new TriangleMesh(surface,"nn");
						this.buildShapeCache(mesh);
						this.boundingBox = mesh.getBounds();
						}
					}
				MainApp.mainWindow.registerLayer(this);
				MainApp.mainWindow.setBusy(false);
				}
			}
		this.active = activeFlag;
	}
	@Override
	public void setBounds(BoundingBox clipBounds)
		{
		this.clipBounds = clipBounds;
		// A null clipBounds restores the full shape-file bounds and the matching world info.
		if (this.clipBounds == null)
			{
			super.bounds = shapeFile.getBounds();
			// The box's z range is reset to the extreme starting values, which drops the z range
			// found in the constructor.
			boundingBox = new BoundingBox(super.bounds.minX,super.bounds.minY,9.999999944957273E32,super.bounds.maxX,super.bounds.maxY,-9.999999944957273E32);
			worldInfo = new WorldInfo(0.0,0.0,0,0,1.0f,1.0f);
			worldInfo.originX = super.bounds.minX;
			worldInfo.originY = super.bounds.maxY;
			worldInfo.xSpacing = 1.0f;
			worldInfo.ySpacing = 1.0f;
			worldInfo.columns = (int) (super.bounds.maxX-super.bounds.minX);
			worldInfo.rows = (int) (super.bounds.maxY-super.bounds.minY);
			}
		else
			{
			// A fresh Bounds is built, so clipping to the clipBounds leaves the shape file's own
			// bounds untouched. Each side is clipped to the overlap: shape x 0..100 with clipBounds x
			// 20..150 gives 20..100.
			super.bounds = new Bounds(shapeFile.getBounds().minX,shapeFile.getBounds().minY,shapeFile.getBounds().maxX,shapeFile.getBounds().maxY);
			if (this.clipBounds.minX > super.bounds.minX)
				bounds.minX = this.clipBounds.minX;
			if (this.clipBounds.maxX < super.bounds.maxX)
				bounds.maxX = this.clipBounds.maxX;
			if (this.clipBounds.minY > super.bounds.minY)
				bounds.minY = this.clipBounds.minY;
			if (this.clipBounds.maxY < super.bounds.maxY)
				bounds.maxY = this.clipBounds.maxY;
			boundingBox = new BoundingBox(super.bounds.minX,super.bounds.minY,9.999999944957273E32,super.bounds.maxX,super.bounds.maxY,-9.999999944957273E32);
			worldInfo = new WorldInfo(0.0,0.0,0,0,1.0f,1.0f);
			worldInfo.originX = super.bounds.minX;
			worldInfo.originY = super.bounds.maxY;
			worldInfo.xSpacing = 1.0f;
			worldInfo.ySpacing = 1.0f;
			worldInfo.columns = (int) (super.bounds.maxX-super.bounds.minX);
			worldInfo.rows = (int) (super.bounds.maxY-super.bounds.minY);
			}
		}
	/**
	 * The colour reaches the settings dialog only if the dialog already exists; otherwise
	 * setLayerProperties pushes it later.
	 */
	public void setLayerColor(Color layerColor) {
		this.layerColor  = layerColor;
		if (this.layerProperties != null)
			this.layerProperties.setStandardColor(this.layerColor);
	}
	/**
	 * Order matters: the dialog is stored, its selected layer becomes the elevation reference, the
	 * layer registers itself as the dialog's result item, and the current colour is pushed. Only
	 * then does refresh read the legend, reference and colour back from the dialog.
	 */
	public void setLayerProperties(ShpSettingsDialog myproperties) {
		this.layerProperties = myproperties;
		elevationReference = this.layerProperties.getSelectedItem();
		this.layerProperties.setResultItem(this);
		// set colour
		this.layerProperties.setStandardColor(this.layerColor);
		refresh();
	}
	/**
	 * Looks the reference up by name, ignoring case, in MainApp.layers and keeps the first match
	 * together with its name. If nothing matches, the previous reference and name stay unchanged;
	 * a null name is only reported on the console.
	 */
	public void setElevationReference(String reference) {
		Vector layers = MainApp.layers;
		if (reference == null)
			{
			System.out.println(this.getName()+" null elevation reference");
			return;
			}
		for (int i = 0; i < layers.size(); i++)
			{
			Layer currentLayer = (Layer) layers.get(i);
			if (currentLayer.getName().compareToIgnoreCase(reference)==0)
				{
				elevationReference = currentLayer;
				this.elevationName = reference;
				break;
				}
			}
	}
	/**
	 * The legend panel is created in the constructor, so this can be called at any time after
	 * construction; a null legend is passed on as it is.
	 */
	public void setLegend(LegendPanel legend) {
		this.legend = legend;
		this.legendPanel.setLegendFile(legend);
	}
	@Override
	public void refreshMenus() {
		if (this.legendFrame != null) {
			if (legend == null)
				this.legendFrame.setVisible(false);
			else
				this.legendFrame.setVisible(true);
			}
		if (this.attributeTable.getSelectedRowCount() > 0) 
			this.copyMenuItem.setEnabled(true);
		else
			this.copyMenuItem.setEnabled(false);
		if (layerProperties.getLegend() != null) 
			this.legendMenuItem.setEnabled(true);
		else
			this.legendMenuItem.setEnabled(true);
		this.profileMenuItem.setVisible(false);
		if (this.selectionTable != null)
			this.timeSeriesTableItem.setVisible(true);
		else
			this.timeSeriesTableItem.setVisible(false);
		if (this.shapeFile.getShapeType() == 13) 
			this.profileMenuItem.setVisible(true);
		if (this.shapeFile.getShapeType() == 3) 
			this.profileMenuItem.setVisible(true);
		this.editItem.setEnabled(false);
		if (!this.active)
			{
			if (this.shapeFile.getShapeType() == 5) 
				if (this.elevationReference != null)
					this.editItem.setEnabled(true);
			if (this.shapeFile.getShapeType() == 15)
				this.editItem.setEnabled(true);
			if (this.shapeFile.getShapeType() == 13) 
				this.editItem.setEnabled(true);
			if (this.shapeFile.getShapeType() == 11) 
				this.editItem.setEnabled(true);
			}
	}
	@Override
	public void refresh()
		{
		setLegend(this.layerProperties.getLegend());
		elevationReference = this.layerProperties.getSelectedItem();
		layerColor = this.layerProperties.getStandardColor();

		if (elevationReference!=null)
			elevationName = ((Layer)elevationReference).getName();
		else 
			elevationName = null;
		MainApp.mainWindow.refreshAllViews();
		this.attributeTable.setColumnSelectionInterval(this.layerProperties.getFieldIndex(), this.layerProperties.getFieldIndex());
		if (this.layerProperties.getLegend() != null) 
			this.legendPanel.setLegendFile(this.layerProperties.getLegend());
		else
			this.legendMenuItem.setEnabled(true);
		MainApp.mainWindow.refreshAllViews();
	}

}
