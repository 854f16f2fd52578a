/*
 * Holds the state of one navigation-tree item: many public display and edit flags, the four tree
 * nodes that show it, two extents, legend statistics, attribute and value Vectors, metadata and a
 * hyperlink. The constructor leaves both extents inverted; expandRange widens the altitude range
 * of boundingBox, and computeClipBounds joins that range with the x/y extent stored by setBounds.
 * The bind and metadata popup items are built once and cached, and refreshMenus brings their
 * enabled and visible state back in line with bound and link. Most other methods are plain
 * accessors, empty hooks or fixed return values, and a few only forward to another method.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

import app.MainApp;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.LegendPanel;
import app.ui2.PointDataStatistics;
import app.ui2.WorldInfo;
import app.ui3.TreeNodeData;
import contour.MetadataRecord;
import contour.SurfaceImage;

/***
 * An item in the navigation tree.
 */
public class Layer {
	public boolean selected = false;
	/**
	 * The four nodes are reached through the getter and setter pairs named Map (objectNode), 3d
	 * (gridNode), Section (sliceNode) and Quabebex (metaNode); rename and the enable setters
	 * update the TreeNodeData labels and visibility inside them.
	 */
	public DefaultMutableTreeNode objectNode = null;
	public DefaultMutableTreeNode gridNode = null;
	public DefaultMutableTreeNode sliceNode = null;
	public DefaultMutableTreeNode metaNode = null;
	public int index = 0;
	public int layer = -1;
	/** bound to the 3D view */
	public boolean bound = false;
	public boolean expanded = false;
	/** whether item is visible */
	public boolean visible = true;
	public boolean flagged = false;
	public boolean locked = false;
	public boolean hidden = false;
	public boolean metaEnabled = false;
	public boolean objectEnabled = false;
	public JMenuItem bindItem = null;
	JMenuItem metadataItem = null;
	public String name = "NN";
	public PointDataStatistics legend = null;
	public boolean modified = false;
	public BoundingBox bounds = null;
	public BoundingBox boundingBox = null;
	public BoundingBox clipBounds = null;
	LegendPanel palette = null;
	Vector children = new Vector();
	/**
	 * These Vectors start empty; setValues, replaceValues, setExtras and setAttrs store the
	 * caller's Vector itself, so later changes by the caller show through the getters.
	 */
	Vector values = new Vector();
	public double scaleFactor = 1.0;
	public MetadataRecord metadata = null;
	Vector extras = new Vector();
	Vector attrs = new Vector();
	public Vector sources = null;
	Vector listeners = new Vector();
	Vector entries = new Vector();
	public int count = 0;
	public WorldInfo worldInfo = null;
	public float scale = 1.0f;
	public Vector points = null;
	public String description = null;
	public TreeNodeData userData = null;
	/**
	 * link decides whether the metadata menu item is shown, and openLink passes it to
	 * MainApp.openUrl.
	 */
	String link = null;
	public boolean dirtyFlag = false;
	public double weight = 0.0;
	public Vector tiles = null;
	public boolean disabled = false;
	public String tag = null;

	/**
	 * Each bound starts inverted: the min corner at a large positive sentinel, the max corner at
	 * its negative, so a new layer has no extent. computeClipBounds treats a boundingBox.minZ at or
	 * above 1E32 as no altitude recorded yet.
	 */
	public Layer() {
		bounds = new Bounds(0.0, 0.0, 0.0, 0.0);
		bounds.minX = 9.999999944957273E32;
		bounds.minY = 9.999999944957273E32;
		bounds.maxX = -9.999999944957273E32;
		bounds.maxY = -9.999999944957273E32;
		boundingBox = new BoundingBox(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		boundingBox.minX = 9.999999944957273E32;
		boundingBox.minY = 9.999999944957273E32;
		boundingBox.minZ = 9.999999944957273E32;
		boundingBox.maxX = -9.999999944957273E32;
		boundingBox.maxY = -9.999999944957273E32;
		boundingBox.maxZ = -9.999999944957273E32;
		// The palette is fetched from MainApp once, when the layer is built.
		palette = MainApp.getLegend();
	}

	public void refresh() {
	}

	public JPopupMenu getPopupMenu(Component c) {
		return new JPopupMenu("ViewObject Menu");
	}

	public void setBounds(BoundingBox box) {
		// setBounds stores clipBounds, which only computeClipBounds reads; getBounds and
		// getSliceBounds return the separate bounds extent.
		clipBounds = box;
	}

	public void draw(Graphics g, Point2D.Double pd) {
	}

	public void writeMetadata(PrintWriter w) {
		// Without metadata nothing is written; otherwise the record's XML is wrapped in a METADATA
		// element.
		if (metadata != null) {
			w.println("<METADATA>");
			metadata.writeXml(w);
			w.println("</METADATA>");
		}
	}

	public void draw3d(GL2 gl, GLU glu, int pickIndex, double exaggeration, boolean force) {
	}

	public void paint(Graphics g, Point2D.Float pd) {
	}

	public JMenuItem createBindItem() {
		// The item is built once and later calls return the same item, so repeated calls add no
		// further listeners.
		if (bindItem != null) {
			return bindItem;
		}
		bindItem = new JMenuItem(MainApp.localize("Binden an 3D-View"));
		bindItem.addActionListener(new BindActionListener(this));
		return bindItem;
	}

	public JMenuItem createMetadataItem() {
		if (metadataItem != null) {
			return metadataItem;
		}
		metadataItem = new JMenuItem(MainApp.localize("Metadata"));
		// Visibility is set from link only when the item is created; after setLink, refreshMenus
		// updates it.
		if (link == null) {
			metadataItem.setVisible(false);
		} else {
			metadataItem.setVisible(true);
		}
		metadataItem.addActionListener(new MetadataActionListener(this));
		return metadataItem;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Opens the link of the item.
	 */
	void openLink() {
		// Exceptions of any type from MainApp.openUrl are caught and printed;
		// MetadataActionListener calls this only when link is non-null.
		String lnk = link;
		try {
			MainApp.openUrl(lnk);
		} catch (Exception ue) {
			System.out.println(" unable to show site ");
		}
	}

	public BufferedImage getImage() {
		return null;
	}

	public Vector getValues() {
		return values;
	}

	public Vector getExtras() {
		return extras;
	}

	public DefaultMutableTreeNode getMapTreeNode() {
		return objectNode;
	}

	public DefaultMutableTreeNode get3dTreeNode() {
		return gridNode;
	}

	public DefaultMutableTreeNode getSectionTreeNode() {
		return sliceNode;
	}

	public DefaultMutableTreeNode getQuabebexTreeNode() {
		return metaNode;
	}

	public String getHyperlink() {
		return link;
	}

	public BoundingBox getBounds() {
		return bounds;
	}

	public String getInfoText(double x, double y) {
		return null;
	}

	public Object getData() {
		return null;
	}

	public MetadataRecord getMetadata() {
		return metadata;
	}

	public String getName() {
		return name;
	}

	public PointDataStatistics getLegend() {
		// In this class getLegend always returns null; statistics stored by setLegend are read
		// through getStatistics.
		return null;
	}

	public Vector getAttrs() {
		return attrs;
	}

	public BoundingBox getSliceBounds() {
		return bounds;
	}

	/**
	 * Combines the slice's x/y extent with the recorded altitude range when both exist. Returns
	 * null when boundingBox is null or no altitude is recorded, otherwise the boundingBox field itself,
	 * so callers share that object.
	 */
	public BoundingBox computeClipBounds() {
		// Example: clipBounds x 0..10 and y 0..20, with expandRange called at 5 and at 40, give a
		// new box (0,0,5)-(10,20,40). With no expandRange call, minZ still holds the sentinel of
		// about 1E33, so the result is null.
		if (clipBounds != null && boundingBox != null && boundingBox.minZ < 1E32) {
			return new BoundingBox(clipBounds.minX, clipBounds.minY, boundingBox.minZ,
					clipBounds.maxX, clipBounds.maxY, boundingBox.maxZ);
		} else if (boundingBox == null) {
			return boundingBox;
		} else if (boundingBox.minZ < 1E32) {
			return boundingBox;
		} else {
			return null;
		}
	}

	public SurfaceImage createView() {
		return null;
	}

	public String getDescription() {
		return description;
	}

	public Vector getSubItems() {
		return new Vector();
	}

	public Vector getEntries() {
		return new Vector();
	}

	public float getScale() {
		return 0;
	}

	public boolean isEditable() {
		return false;
	}

	public void onSelect() {
	}

	public String getTypeName() {
		return "";
	}

	public void apply(String folder, int numCopies) {
	}

	public boolean isMetaEnabled() {
		return metaEnabled;
	}

	public int getCount() {
		return count;
	}

	public boolean isObjectEnabled() {
		return objectEnabled;
	}

	public WorldInfo getWorldInfo() {
		return worldInfo;
	}

	public float[] getColors() {
		return null;
	}

	public boolean accepts(String type) {
		return false;
	}

	public boolean isBound() {
		return bound;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public boolean isFlagged() {
		return flagged;
	}

	public void update() {
	}

	public void dispose() {
	}

	public void clear() {
	}

	public void prepare() {
	}

	public void invalidate() {
	}

	public void release() {
	}

	public void setDisabled(boolean ui) {
		disabled = ui;
	}

	public void write(PrintWriter w) {
	}

	/**
	 * Connect item to 3D-Viewer
	 */
	public void setBound(boolean flag) {
		// notifyBound is called only on a change from unbound to bound; setting true again, or
		// false, just stores the flag.
		if (flag == true && bound == false) {
			bound = flag;
			MainApp.mainWindow.notifyBound(this);
		}
		bound = flag;
	}

	/**
	 * The model viewer of an opened SVP session; the project loader hands it to each layer.
	 */
	protected profile.ui.ModelViewerDialog modelViewer = null;

	public void setViewer(profile.ui.ModelViewerDialog viewer) {
		modelViewer = viewer;
	}

	public void setExpanded(boolean b) {
		expanded = b;
	}

	public void setValues(Vector values) {
		this.values = values;
	}

	public void setExtras(Vector extras) {
		this.extras = extras;
	}

	public void setVisible(boolean isVisible) {
		visible = isVisible;
	}

	public void setMapTreeNode(DefaultMutableTreeNode treeNode) {
		objectNode = treeNode;
	}

	public void set3dTreeNode(DefaultMutableTreeNode treeNode) {
		gridNode = treeNode;
	}

	public void setSectionTreeNode(DefaultMutableTreeNode sNode) {
		sliceNode = sNode;
	}

	public void setQuabebexTreeNode(DefaultMutableTreeNode metaNode) {
		this.metaNode = metaNode;
	}

	public void setFlagged(boolean flag) {
		flagged = flag;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setLink(String lnk) {
		link = lnk;
	}

	public void attach(Object obj) {

	}

	public void setWeight(double factor) {
		// The factor goes to scaleFactor, and the weight field is not touched.
		scaleFactor = factor;
	}

	public void setMetadata(MetadataRecord spec) {
		metadata = spec;
		// A null record clears metadata; a non-null one is given this layer through setLayer.
		if (metadata == null) {
			return;
		}
		metadata.setLayer(this);
	}

	/**
	 * Every attached tree node must carry a TreeNodeData user object, or the cast throws; nodes not
	 * set are skipped.
	 */
	public void rename(String labelText) {
		name = labelText;
		if (objectNode != null) {
			// name changes first, so getName and getLabel report the new text even if a later cast
			// throws.
			TreeNodeData uo = (TreeNodeData) objectNode.getUserObject();
			uo.setLabel(labelText);
		}
		if (metaNode != null) {
			TreeNodeData uo = (TreeNodeData) metaNode.getUserObject();
			uo.setLabel(labelText);
		}
		if (gridNode != null) {
			TreeNodeData uo = (TreeNodeData) gridNode.getUserObject();
			uo.setLabel(labelText);
		}
		if (sliceNode != null) {
			TreeNodeData uo = (TreeNodeData) sliceNode.getUserObject();
			uo.setLabel(labelText);
		}
	}

	/**
	 * Requires objectNode to be set and to hold a TreeNodeData.
	 */
	public void setObjectEnabled(boolean flag) {
		objectEnabled = flag;
		// objectEnabled is stored before the cast, so it changes even when the call then fails.
		TreeNodeData uo = (TreeNodeData) objectNode.getUserObject();
		uo.setVisible(flag);
	}

	public void setMetaEnabled(boolean flag) {
		// Without a metaNode the call returns before storing flag, so metaEnabled keeps its old
		// value.
		if (metaNode == null) {
			return;
		}
		metaEnabled = flag;
		TreeNodeData uo = (TreeNodeData) metaNode.getUserObject();
		uo.setVisible(flag);
	}

	public void setGridEnabled(boolean flag) {
		// The flag is stored in expanded, so isExpanded reports it; the grid node's visibility is
		// updated only when gridNode is set.
		expanded = flag;
		if (gridNode != null) {
			TreeNodeData uo = (TreeNodeData) gridNode.getUserObject();
			uo.setVisible(flag);
		}
	}

	public void setLegend(PointDataStatistics pst) {
		legend = pst;
	}

	public void setAttrs(Vector vec) {
		attrs = vec;
	}

	public void markModified(boolean flag) {
		modified = flag;
	}

	public void setHidden(boolean flag) {
		hidden = flag;
	}

	public void setHighlight(boolean flag) {
		highlighted = flag;
	}

	public void setPoints(Vector vec) {
		points = vec;
	}

	public void setDescription(String descr) {
		description = descr;
	}

	public void replaceValues(Vector vec) {
		values = vec;
	}

	/** Sets metaEnabled flag */
	public void setMetaFlag(boolean flag) {
		metaEnabled = flag;
	}

	/** Sets objectEnabled flag */
	public void setObjectFlag(boolean flag) {
		objectEnabled = flag;
	}

	public void setLayerNode(TreeNodeData treeNode) {
		userData = treeNode;
	}

	public void expandRange(double alt) {
		// Example on a new layer: expandRange(12.5) sets both maxZ and minZ to 12.5, because the
		// sentinels lie outside any real altitude, and expandRange(3) then lowers only minZ. Once
		// minZ is below 1E32, computeClipBounds treats the altitude as recorded. Each value passes
		// through a float cast, so precision beyond float is lost.
		if (boundingBox != null) {
			if (alt > boundingBox.maxZ) {
				boundingBox.maxZ = (float) alt;
			}
			if (alt < boundingBox.minZ) {
				boundingBox.minZ = (float) alt;
			}
		}
	}

	/**
	 * (de-)Activates menu items of the item.
	 */
	public void refreshMenus() {
		// The bind item is enabled only while the layer is unbound, and the metadata item is shown
		// only when a link is set; items not yet created are skipped.
		if (!bound) {
			if (bindItem != null) {
				bindItem.setEnabled(true);
			}
		} else {
			if (bindItem != null) {
				bindItem.setEnabled(false);
			}
		}
		if (metadataItem != null) {
			if (link == null) {
				metadataItem.setVisible(false);
			} else {
				metadataItem.setVisible(true);
			}
		}

	}

	public void clearState() {
	}

	public boolean active = false;
	public boolean highlighted = false;
	/** when set, the layer is left out of the saved project */
	public boolean excluded = false;
	public ElementKind kind = ElementKind.DEFAULT;
	public boolean encrypted = false;
	public boolean editable = false;
	public boolean included = true;
	public boolean hiddenInExport = false;
	public boolean visibleVertical = true;
	public boolean is3DObject = false;
	public boolean displayed = true;
	public boolean readOnly = false;
	public boolean listed = true;
	public boolean labelShown = false;
	public boolean editing = false;
	public int displayState = 0;
	public int colorIndex = 0;
	public String parentName = null;
	public String subFolder = null;
	public String group = null;
	public String key = null;
	public Vector lines = new Vector();
	public Vector polygons = new Vector();
	public Vector pickEntries = new Vector();
	public double currentY = 0.0;

	public void setName(String name) {
		this.name = name;
	}

	public ElementKind getElementKind() {
		return kind;
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setActive(boolean flag) {
		active = flag;
	}

	public boolean isActive() {
		return active;
	}

	public void activate() {
		setActive(true);
	}

	public void deselect() {
		selected = false;
	}

	public void resetSelection() {
		selected = false;
	}

	public boolean isDisplayed() {
		return displayed;
	}

	public void setDisplayed(boolean flag) {
		displayed = flag;
	}

	public void setChecked(boolean flag) {
		// setChecked writes selected, the same field that deselect and resetSelection clear and
		// isSelected reads.
		selected = flag;
	}

	public void setListed(boolean flag) {
		listed = flag;
	}

	public void setReadOnly(boolean flag) {
		readOnly = flag;
	}

	public void setLocked(boolean flag) {
		locked = flag;
	}

	public void setLabelShown(boolean flag) {
		labelShown = flag;
	}

	/** the switch of the vertical sections' object tree */
	public void setPreview(boolean flag) {
		visibleVertical = flag;
	}

	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean flag) {
		editing = flag;
	}

	public boolean isConstructed() {
		return false;
	}

	public Layer getElement() {
		return this;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getGroup() {
		return group;
	}

	public String getKey() {
		return key;
	}

	public WorldInfo getExtent() {
		// getExtent only delegates, so an override of getWorldInfo changes both methods.
		return getWorldInfo();
	}

	public PointDataStatistics getStatistics() {
		return legend;
	}

	public Vector getLines() {
		return lines;
	}

	public void setLines(Vector v) {
		lines = v;
	}

	public Vector getPolygons() {
		return polygons;
	}

	public void setPolygons(Vector v) {
		polygons = v;
	}

	public Vector getNodes() {
		return points;
	}

	public void setCurrentY(double y) {
		currentY = y;
	}

	public Object getStyle() {
		return null;
	}

	public void setDisplaySettings(Object settings) {
	}

	public float getStrokeWidth() {
		return 0.0f;
	}

	public boolean canUndo() {
		return false;
	}

	public void undo() {
	}

	public String getUndoName() {
		return "";
	}

	public void pushUndo(String description, int type) {
	}

	public void rebuild() {
	}

	public void refreshDisplay() {
		// refreshDisplay, updateMenuState, createPopupMenu, getSettings and disposeObjects only
		// forward to another method, so overriding the target changes both entry points.
		refresh();
	}

	/**
	 * The 3D view's offsets changed: GL buffers built relative to the old ones are released, and
	 * the next draw builds them anew; cached surfaces are rebuilt relative to the new ones.
	 */
	public void onBoundsChanged() {
		dispose();
		rebuildCache();
	}

	public void releaseCaches() {
	}

	public void settingsDialog() {
	}

	public void updateMenuState() {
		refreshMenus();
	}

	public JPopupMenu createPopupMenu(Component c) {
		return getPopupMenu(c);
	}

	public float getTransparency() {
		return 0.0f;
	}

	public void setSelection(Object selection) {
	}

	public Vector getOutline() {
		return null;
	}

	public Vector getBoundaryLines() {
		return null;
	}

	public Vector getVertices() {
		return points;
	}

	public Object getUserData() {
		return userData;
	}

	public void applySettings() {
	}

	public void applyChanges() {
	}

	public void applyEdit() {
	}

	public void onSettingsChanged() {
	}

	public void rebuildCache() {
	}

	public void repaintView() {
	}

	public void repaintMap() {
	}

	public void updateTriangles() {
	}

	public void updateObjects() {
	}

	public void reloadGrid() {
	}

	public void reset() {
	}

	public void resetTextureId() {
	}

	public void setHeader(Object header) {
	}

	public void refreshControls() {
	}

	public void onReload() {
	}

	public Object getSettings() {
		return getStyle();
	}

	public void disposeObjects() {
		dispose();
	}

	/**
	 * labelText is separate from name, and getLabel returns name, not labelText.
	 */
	public String labelText = null;

	public void setLabelText(String text) {
		labelText = text;
	}

	public void setStyle(Object style) {
	}

	/**
	 * The settings entry of the layer's popup menu; it opens the layer's settings dialog.
	 */
	public JMenuItem createSettingsItem() {
		// A new item and listener are built on each call, unlike the cached bind and metadata
		// items.
		JMenuItem item = new JMenuItem(MainApp.localize("Einstellungen"));
		item.addActionListener(new SettingsActionListener(this));
		return item;
	}

	public void setSettings(Object settings) {
	}

	/** The label of the layer, its name. */
	public String getLabel() {
		return name;
	}

	/**
	 * Makes the layer number its pick entries in the given list, which all layers of one pick
	 * pass share, so that every id is unique within the pass.
	 */
	public void registerPicks(Vector picks) {
		// The list is stored by reference, so every layer given the same Vector shares it.
		pickEntries = picks;
	}
} // end of class
