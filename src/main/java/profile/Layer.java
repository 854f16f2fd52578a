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
import app.ui3.LayerNode;
import contour.MetadataRecord;
import contour.SurfaceImage;

/***
 * An item in the navigation tree.
 */
public class Layer {
	public boolean selected = false;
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
	boolean hidden = false;
	public boolean metaEnabled = false;
	public boolean objectEnabled = false;
	public JMenuItem bindItem = null;
	JMenuItem metadataItem = null;
	public String label = "NN";
	public PointDataStatistics legend = null;
	public boolean modified = false;
	public Bounds bounds = null;
	public BoundingBox bounds3D = null;
	public BoundingBox sliceBounds = null;
	LegendPanel palette = null;
	Vector children = new Vector();
	Vector values = new Vector();
	public double scaleFactor = 1.0;
	public MetadataRecord metadata = null;
	Vector extras = new Vector();
	Vector attrs = new Vector();
	public Vector sources = null;
	Vector listeners = new Vector();
	Vector entries = new Vector();
	public int count = 0;
	public WorldInfo renderer = null;
	public float scale = 1.0f;
	public Vector points = null;
	public String description = null;
	public LayerNode userData = null;
	String link = null;
	public boolean dirtyFlag = false;
	public double weight = 0.0;
	public Vector tiles = null;
	public boolean disabled = false;
	public String tag = null;

	/**
	 * Each bound starts inverted: a, b and e at a large positive sentinel, c, d and f at its
	 * negative, so a new layer has no extent. computeClipBounds treats e at or above 1E32 as no
	 * altitude recorded yet.
	 */
	public Layer() {
		bounds = new Bounds(0.0, 0.0, 0.0, 0.0);
		bounds.a = 9.999999944957273E32;
		bounds.b = 9.999999944957273E32;
		bounds.c = -9.999999944957273E32;
		bounds.d = -9.999999944957273E32;
		bounds3D = new BoundingBox(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
		bounds3D.a = 9.999999944957273E32;
		bounds3D.b = 9.999999944957273E32;
		bounds3D.e = 9.999999944957273E32;
		bounds3D.c = -9.999999944957273E32;
		bounds3D.d = -9.999999944957273E32;
		bounds3D.f = -9.999999944957273E32;
		palette = MainApp.getDocument();
	}

	public void refresh() {
	}

	public JPopupMenu createPopupMenu(Component c) {
		return new JPopupMenu("ViewObject Menu");
	}

	public void setSliceBounds(BoundingBox box) {
		sliceBounds = box;
	}

	public void paint2D(Graphics g, Point2D.Double pd) {
	}

	/**
	 * Writes nothing without metadata; otherwise the record's XML is wrapped in a METADATA
	 * element.
	 */
	public void writeMetadata(PrintWriter w) {
		if (metadata != null) {
			w.println("<METADATA>");
			metadata.writeXml(w);
			w.println("</METADATA>");
		}
	}

	public void render3D(GL2 gl, GLU glu, int elayer, double level, boolean fast) {
	}

	public void paintFloat(Graphics g, Point2D.Float pd) {
	}

	/**
	 * Created once and cached; later calls return the same item, whose enabled state refreshMenus
	 * keeps in step with bound.
	 */
	public JMenuItem createBindItem() {
		if (bindItem != null) {
			return bindItem;
		}
		bindItem = new JMenuItem(MainApp.localize("Binden an 3D-View"));
		bindItem.addActionListener(new BindActionListener(this));
		return bindItem;
	}

	/**
	 * Created once and cached. Visibility follows link only at creation; after setLink,
	 * refreshMenus must run to bring it back in step.
	 */
	public JMenuItem createMetadataItem() {
		if (metadataItem != null) {
			return metadataItem;
		}
		metadataItem = new JMenuItem(MainApp.localize("Metadata"));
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
		// Any failure opening the link is only printed; the caller is not told.
		String lnk = link;
		try {
			MainApp.openUrl(lnk);
		} catch (Exception ue) {
			System.out.println(" unable to show site ");
		}
	}

	public BufferedImage createImage() {
		return null;
	}

	public Vector getValues() {
		return values;
	}

	public Vector getExtras() {
		return extras;
	}

	public DefaultMutableTreeNode getObjectNode() {
		return objectNode;
	}

	public DefaultMutableTreeNode getGridNode() {
		return gridNode;
	}

	public DefaultMutableTreeNode getSliceNode() {
		return sliceNode;
	}

	public DefaultMutableTreeNode getMetaNode() {
		return metaNode;
	}

	public String getLink() {
		return link;
	}

	public Bounds getBounds() {
		return bounds;
	}

	public String labelAt(double x, double y) {
		return null;
	}

	public Object getPayload() {
		return null;
	}

	public MetadataRecord getMetadata() {
		return metadata;
	}

	public String getLabel() {
		return label;
	}

	public PointDataStatistics getLegend() {
		return null;
	}

	public Vector getAttrs() {
		return attrs;
	}

	public Bounds getSliceBounds() {
		return bounds;
	}

	/**
	 * Combines the slice's x/y extent with the recorded altitude range when both exist. Returns
	 * null when bounds3D is null or no altitude is recorded, otherwise the bounds3D field itself,
	 * so callers share that object.
	 */
	public BoundingBox computeClipBounds() {
		if (sliceBounds != null && bounds3D != null && bounds3D.e < 1E32) {
			return new BoundingBox(sliceBounds.a, sliceBounds.b, bounds3D.e,
					sliceBounds.c, sliceBounds.d, bounds3D.f);
		} else if (bounds3D == null) {
			return bounds3D;
		} else if (bounds3D.e < 1E32) {
			return bounds3D;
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

	/**
	 * A new empty Vector on every call; anything added to it is lost.
	 */
	public Vector getSubItems() {
		return new Vector();
	}

	/**
	 * As getSubItems, a new empty Vector each call.
	 */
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

	public WorldInfo getRenderer() {
		return renderer;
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

	public void writeBody(PrintWriter w) {
	}

	/**
	 * Connect item to 3D-Viewer
	 */
	public void setBound(boolean flag) {
		// The main window is notified only on a false-to-true change, after bound is set so it
		// sees the layer as bound. Unbinding and repeated binds are silent.
		if (flag == true && bound == false) {
			bound = flag;
			MainApp.mainWindow.notifyBound(this);
		}
		bound = flag;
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

	public void setObjectNode(DefaultMutableTreeNode treeNode) {
		objectNode = treeNode;
	}

	public void setGridNode(DefaultMutableTreeNode treeNode) {
		gridNode = treeNode;
	}

	public void setSliceNode(DefaultMutableTreeNode sNode) {
		sliceNode = sNode;
	}

	public void setMetaNode(DefaultMutableTreeNode metaNode) {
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
		scaleFactor = factor;
	}

	/**
	 * The record gets this layer as its handler; passing null clears the field without touching
	 * the previous record.
	 */
	public void setMetadata(MetadataRecord spec) {
		metadata = spec;
		if (metadata == null) {
			return;
		}
		metadata.setHandler(this);
	}

	/**
	 * Every attached tree node must carry a LayerNode user object, or the cast throws; nodes not
	 * set are skipped.
	 */
	public void rename(String labelText) {
		label = labelText;
		if (objectNode != null) {
			LayerNode uo = (LayerNode) objectNode.getUserObject();
			uo.setLabel(labelText);
		}
		if (metaNode != null) {
			LayerNode uo = (LayerNode) metaNode.getUserObject();
			uo.setLabel(labelText);
		}
		if (gridNode != null) {
			LayerNode uo = (LayerNode) gridNode.getUserObject();
			uo.setLabel(labelText);
		}
		if (sliceNode != null) {
			LayerNode uo = (LayerNode) sliceNode.getUserObject();
			uo.setLabel(labelText);
		}
	}

	/**
	 * Requires objectNode to be set and to hold a LayerNode.
	 */
	public void setObjectEnabled(boolean flag) {
		objectEnabled = flag;
		LayerNode uo = (LayerNode) objectNode.getUserObject();
		uo.setVisible(flag);
	}

	/**
	 * Without a meta node the flag itself is left unchanged, not only the node update.
	 */
	public void setMetaEnabled(boolean flag) {
		if (metaNode == null) {
			return;
		}
		metaEnabled = flag;
		LayerNode uo = (LayerNode) metaNode.getUserObject();
		uo.setVisible(flag);
	}

	/**
	 * The flag is stored in expanded even when there is no grid node.
	 */
	public void setGridEnabled(boolean flag) {
		expanded = flag;
		if (gridNode != null) {
			LayerNode uo = (LayerNode) gridNode.getUserObject();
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
		modified = true;
	}

	public void setHidden(boolean flag) {
		hidden = flag;
	}

	public void setHighlight(boolean flag) {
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

	public void setUserData(LayerNode treeNode) {
		userData = treeNode;
	}

	/**
	 * Widens the altitude range to include alt, narrowed to float. From the inverted start the
	 * first call sets both ends, e.g. 12.5 gives e = f = 12.5.
	 */
	public void expandRange(double alt) {
		if (bounds3D != null) {
			if (alt > bounds3D.f) {
				bounds3D.f = (float) alt;
			}
			if (alt < bounds3D.e) {
				bounds3D.e = (float) alt;
			}
		}
	}

	/**
	 * (de-)Activates menu items of the item.
	 */
	public void refreshMenus() {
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
} // end of class
