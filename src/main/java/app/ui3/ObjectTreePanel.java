/*
 * Shows a view's layers as a Swing tree grouped under category nodes, and keeps the objects
 * Vector, the ordered layer list handed to the controller, in step with that tree. The constructor
 * builds a root for the view mode, and buildCategoryNodes adds the categories that mode uses.
 * addObject then files each layer under its category or a named folder, records the tree node on
 * the layer for this mode, and pushes the whole list to controller.setItems. removeObject,
 * deleteObject and clearNode take layers back out of both the tree and the list. The show, hide
 * and reorder methods work on tree children, on nodeObjects or on objects, and saveAll writes the
 * layers category by category in tree order.
 */
package app.ui3;

import app.MainApp;
import app.dialog.ListDialog;
import app.dialog.Settings3dDialog;
import app.model2.TinModelBuilder;
import app.voxel.io.VoxelModel;
import image.ImageUtils;
import image.JarImageLoader;
import profile.BohrProfileLayer;
import profile.ContourLayer;
import profile.DimensionElement;
import profile.DrillLogMap;
import profile.ElevationRasterMap;
import profile.ExportLayer;
import profile.Fault;
import profile.FaultLayer;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.GridView;
import profile.HeightGridLayer;
import profile.HorizontalSliceLayer;
import profile.HorizontalSliceLayer2;
import profile.Layer;
import profile.ProfileEditor;
import profile.RasterMap;
import profile.ShapefileLayer;
import profile.SurfaceLayer;
import profile.TinViewObject;
import profile.ViewBinding;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree of category nodes whose user objects are TreeNodeData entries, paired with the objects
 * Vector that orders the layers. viewMode decides which categories exist and which menus they
 * carry. It also decides which back-reference a layer gets: 2 uses setMapTreeNode, 3
 * set3dTreeNode, 4 setSectionTreeNode, 0 setQuabebexTreeNode.
 */
public final class ObjectTreePanel extends JRootPane {

    /**
     * Layers in the order handed to controller.setItems. addObject appends to it, and the move,
     * reorder and restore methods rearrange it by removing elements and adding them again at the
     * end. addObject appends without checking for an earlier copy, so the same layer can appear
     * twice.
     */
    final Vector objects;

    /**
     * Starts as GRAY, but the constructor replaces it with the content pane's actual background.
     */
    Color defaultBackground;
    /**
     * Category nodes stay null until buildCategoryNodes creates the ones this view mode uses.
     * Categories a mode never builds stay null, which is why clearAllCategories and saveAll test
     * each one before using it.
     */
    DefaultMutableTreeNode profileNode;
    private DefaultMutableTreeNode faultNode;
    private final Icon csIcon;
    private final Icon faultIcon;

    /**
     * The cursor setBusyCursor last applied. savedCursor holds the one to go back to when the busy
     * state ends.
     */
    Cursor cursor;
    private Cursor savedCursor;
    private final Icon quabebexIcon;
    private DefaultMutableTreeNode normalQuabebexNode;

    /**
     * Parent of the normal and synthetic quabebex categories. It is built only in modes 3 and 0
     * and holds no layers itself.
     */
    private DefaultMutableTreeNode quabebexNode;
    private final Icon surfaceIcon;
    /**
     * Category for HeightGridLayer and TinViewObject entries, and for folders named by their
     * subFolder.
     */
    private DefaultMutableTreeNode surfaceNode;
    private Icon logoIcon;
    /**
     * One entry per added layer, in the order of its latest addObject call. The hide, show, reset
     * and editing loops walk this list instead of the tree.
     */
    private final Vector nodeObjects;

    /**
     * Category for the map-type layers that addObject files in its last branch, from ExportLayer
     * through HorizontalSliceLayer.
     */
    private DefaultMutableTreeNode mapNode;

    private final Icon mapIcon;
    private final DefaultTreeModel treeModel;

    private final Icon voxelIcon;
    private DefaultMutableTreeNode syntheticQuabebexNode;
    private DefaultMutableTreeNode voxelNode;
    DefaultMutableTreeNode pendingNode;
    private DefaultMutableTreeNode rootNode;

    private final JScrollPane scrollPane;
    /**
     * Fixed at construction. The constructor and buildCategoryNodes handle the values 0, 2, 3, 4
     * and 5; mode 5 gets a root with no categories.
     */
    final int viewMode;
    Image switchImage;
    Image switchOffImage;
    private Icon switchIcon;
    Icon offIcon;
    private Icon switchOffIcon;

    /**
     * Receives the full objects list after every add and remove. In mode 4, buildCategoryNodes
     * casts it to LineEditorPanel, so in that mode it must be one.
     */
    final SplitPanelBase controller;
    final GradientTree tree;

    private final Icon unknownIcon;
    /**
     * Category for GeologicalUnit entries. It is the node that restoreLayerOrder() reorders
     * against the project's layer names.
     */
    private DefaultMutableTreeNode layerNode;

    /**
     * Created on first use by showSettingsDialog and reused on every later call.
     */
    private Settings3dDialog settingsDialog;
    private JButton button;
    ListDialog mapOrderDialog;


    /**
     * The int argument is the view mode. Steps run in a fixed order: the icons load, the switch
     * images are scaled, then the root is made, then the model and tree. Mode 2 adds drag and
     * drop. After that come the categories, the renderer and listeners, and finally the scroll
     * pane.
     */
    public ObjectTreePanel(SplitPanelBase baseSplitPane, int i) {
        super();

        this.defaultBackground = Color.GRAY;
        this.profileNode = null;
        this.faultNode = null;
        this.csIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/CS.GIF", this));

        this.faultIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/FAULT.GIF", this));
        this.cursor = Cursor.getDefaultCursor();
        this.savedCursor = Cursor.getDefaultCursor();
        this.quabebexIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/DL.GIF", this));

        this.normalQuabebexNode = null;
        this.quabebexNode = null;
        this.surfaceIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/GR.GIF", this));
        this.surfaceNode = null;
        this.logoIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/ssvLogo.gif", this));

        this.nodeObjects = new Vector();
        this.mapNode = null;
        this.mapIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/MP.GIF", this));

        this.voxelIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/VOXEL.GIF", this));
        this.syntheticQuabebexNode = null;
        this.voxelNode = null;
        this.pendingNode = null;
        this.rootNode = null;

        // These first loads of the switch images are replaced further down by copies that may be
        // scaled.
        this.switchImage = JarImageLoader.loadJarImage(MainApp.classPath, "images/SW.GIF", this);

        this.switchOffImage = JarImageLoader.loadJarImage(MainApp.classPath, "images/SW_OFF.GIF", this);

        this.switchIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SW.GIF", this));
        this.offIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OFF.GIF", this));
        this.switchOffIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SW_OFF.GIF", this));
        this.unknownIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/UN.GIF", this));

        this.layerNode = null;
        this.settingsDialog = null;
        this.button = null;
        this.mapOrderDialog = null;

        this.controller = baseSplitPane;
        this.switchImage = JarImageLoader.loadJarImage(MainApp.classPath, "images/SW.GIF", this);
        // Images shorter than the font are scaled up to two pixels above the font size. For
        // example, with a 12-pixel image and fontSize 14, f = 16 / 12 ≈ 1.33, giving a 16-pixel
        // switch. Images at least as tall as the font keep their size.
        if (this.switchImage.getHeight(null) < MainApp.fontSize) {
            float f = (float) (MainApp.fontSize + 2) / (float) this.switchImage.getHeight(MainApp.mainWindow);

            this.switchImage = ImageUtils.scaleImage(ImageUtils.toBufferedImage(this.switchImage), f, f, 2);
        }
        this.switchOffImage = JarImageLoader.loadJarImage(MainApp.classPath, "images/SW_OFF.GIF", this);
        if (this.switchOffImage.getHeight(null) < MainApp.fontSize) {
            float f = (float) (MainApp.fontSize + 2) / (float) this.switchOffImage.getHeight(MainApp.mainWindow);

            this.switchOffImage = ImageUtils.scaleImage(ImageUtils.toBufferedImage(this.switchOffImage), f, f, 2);
        }
        // The switch icons are rebuilt from the scaled images, replacing the ones made from the
        // raw files above, so the renderer sees the font-sized versions.
        this.switchIcon = new ImageIcon(this.switchImage, null);
        this.switchOffIcon = new ImageIcon(this.switchOffImage, null);

        // Overwrites the GRAY set earlier with the background the look and feel gave the content
        // pane.
        this.defaultBackground = this.getContentPane().getBackground();
        this.viewMode = i;
        this.setOpaque(true);
        this.objects = new Vector();
        // Only the mode 2 root gets the map-order menu. The other modes get a root with an empty
        // popup.
        JPopupMenu jPopupMenu = this.createMapOrderMenu();
        JPopupMenu jPopupMenu1 = new JPopupMenu("");

        this.rootNode = null;
        // The root label is a single space and shows only the logo icon. A mode outside 0 and 2 to
        // 5 leaves rootNode null.
        if (this.viewMode == 2)
            this.rootNode = new DefaultMutableTreeNode(new TreeNodeData(this, " ", this.logoIcon, this.logoIcon, jPopupMenu, null));
        if (this.viewMode == 3)
            this.rootNode = new DefaultMutableTreeNode(new TreeNodeData(this, " ", this.logoIcon, this.logoIcon, jPopupMenu1, null));
        if (this.viewMode == 4)
            this.rootNode = new DefaultMutableTreeNode(new TreeNodeData(this, " ", this.logoIcon, this.logoIcon, jPopupMenu1, null));
        if (this.viewMode == 5)
            this.rootNode = new DefaultMutableTreeNode(new TreeNodeData(this, " ", this.logoIcon, this.logoIcon, jPopupMenu1, null));
        if (this.viewMode == 0)
            this.rootNode = new DefaultMutableTreeNode(new TreeNodeData(this, " ", this.logoIcon, this.logoIcon, jPopupMenu1, null));

        // The model is created before the categories, because buildCategoryNodes inserts every
        // category through it so that the tree receives insert events.
        this.treeModel = new DefaultTreeModel(this.rootNode);
        this.tree = new GradientTree(this, this.treeModel);
        // Only mode 2 accepts drags: one node at a time, dropped onto the selection.
        if (this.viewMode == 2) {
            this.tree.setDragEnabled(true);
            this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
            this.tree.setDropMode(DropMode.USE_SELECTION);
            this.tree.setDropTarget(new DropTarget(this.tree, DnDConstants.ACTION_MOVE,
                    new TreeDropHandler(this)));
        }

        // Must run after rootNode and treeModel exist: each category is inserted at an index under
        // rootNode.
        this.buildCategoryNodes(this.treeModel);

        // Registering the tree with the shared ToolTipManager is what makes the per-entry tooltips
        // set in addObject appear.
        ToolTipManager.sharedInstance().registerComponent(this.tree);
        // Expands the root so the categories are visible from the start.
        TreeNode[] p = this.rootNode.getPath();
        TreePath p2 = new TreePath(p);
        this.tree.expandPath(p2);

        // The renderer and mouse adapter both get this panel, so they work on the same
        // TreeNodeData entries the methods below change.
        this.tree.setCellRenderer(new TreeNodeRenderer(this));
        TreeMouseAdapter treeMouseAdapter = new TreeMouseAdapter(this);
        this.tree.addMouseListener(treeMouseAdapter);
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(true);
        // The tree sits in a scroll pane placed in the centre of the content pane, so long layer
        // lists scroll instead of growing the panel.
        this.scrollPane = new JScrollPane(this.tree);

        this.scrollPane.setOpaque(true);
        this.scrollPane.setVisible(true);
        this.getContentPane().add(this.scrollPane, "Center");
        this.tree.setVisible(true);
        this.setVisible(true);
    }

    private final List collectNodes(DefaultMutableTreeNode defaultMutableTreeNode) {
        ArrayList list = new ArrayList();

        Enumeration enumeration = defaultMutableTreeNode.preorderEnumeration();
        while (enumeration.hasMoreElements())
            list.add(enumeration.nextElement());

        return list;
    }

    private DefaultMutableTreeNode findNextNode(DefaultMutableTreeNode defaultMutableTreeNode, String string) {
        List list = this.collectNodes(defaultMutableTreeNode);

        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        int i0 = -1;
        if (defaultMutableTreeNode != null) {
            for (int i1 = 0; i1 < list.size(); i1++) {
                if (list.get(i1) == defaultMutableTreeNode) {
                    i0 = i1;
                    break;
                }
            }
        }

        // Suchen hinter dem aktuellen Knoten
        for (int i1 = i0 + 1; i1 < list.size(); i1++) {
            if (((DefaultMutableTreeNode) list.get(i1)).toString().toLowerCase().contains(string.toLowerCase())) {
                defaultMutableTreeNode1 = (DefaultMutableTreeNode) list.get(i1);
                break;
            }
        }

        // Wrap / Suchen vor dem aktuellen Knoten
        if (defaultMutableTreeNode1 == null) {

            for (int i1 = 0; i1 <= i0; i1++) {
                if (((DefaultMutableTreeNode) list.get(i1)).toString().toLowerCase().contains(string.toLowerCase()))
                    return (DefaultMutableTreeNode) list.get(i1);
            }
        }

        return defaultMutableTreeNode1;
    }

    /**
     * With no subFolder the layer goes straight under its category. Otherwise it goes under the
     * folder of that name, found or created there. For example, two maps with subFolder "Wells"
     * and "wells" share one folder: the first call creates it and the second matches it, ignoring
     * case.
     */
    private DefaultMutableTreeNode resolveParentNode(Layer layer, DefaultMutableTreeNode defaultMutableTreeNode) {
        return layer.subFolder == null ? defaultMutableTreeNode : this.findOrCreateNode(defaultMutableTreeNode, layer.subFolder);
    }

    /**
     * Only a folder entry directly under the category whose name equals the given one, ignoring
     * case, is reused. New folders are always made directly under the category.
     */
    private DefaultMutableTreeNode findOrCreateNode(DefaultMutableTreeNode defaultMutableTreeNode, String string) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        for (int i = 0; i < this.treeModel.getChildCount(defaultMutableTreeNode); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i);
            // An entry whose getObject is null is a folder. A layer entry with the same text is
            // never taken as the folder. The cast assumes every child carries a TreeNodeData.
            if (((TreeNodeData) child.getUserObject()).getObject() == null && child.toString().equalsIgnoreCase(string)) {
                defaultMutableTreeNode1 = child;
                break;
            }
        }
        if (defaultMutableTreeNode1 == null) {

            defaultMutableTreeNode1 = this.addFolderNode(defaultMutableTreeNode, string);
        }
        return defaultMutableTreeNode1;
    }

    /**
     * Builds the entry for a layer, files it under its category or the named folder there, and
     * records the tree node on the layer for this mode. The target category must exist in this
     * mode: mode 0 builds only the quabebex categories, mode 5 none.
     */
    public final void addObject(Layer layer) {
        Object object = null;

        // Popups are built only for these types in modes 2 and 0, and for ProfileEditor and
        // ContourLayer in mode 4. Every other case, including all of modes 3 and 5, leaves the
        // entry with a null popup. Of the listed types, ExportLayer, Geometry2DLayer and GridView
        // get no bind item.
        if ((this.viewMode == 2 || this.viewMode == 0) && (layer instanceof GeologicalUnit || layer instanceof HeightGridLayer || layer instanceof Fault || layer instanceof BohrProfileLayer || layer instanceof HorizontalSliceLayer || layer instanceof DimensionElement || layer instanceof HorizontalSliceLayer2 || layer instanceof DrillLogMap || layer instanceof TinViewObject || layer instanceof FaultLayer || layer instanceof ShapefileLayer || layer instanceof ExportLayer || layer instanceof RasterMap || layer instanceof Geometry2DLayer || layer instanceof VoxelModel || layer instanceof GridView)) {
            object = layer.createPopupMenu(this.controller);
            if (!(layer instanceof ExportLayer) && !(layer instanceof Geometry2DLayer) && !(layer instanceof GridView))
                ((JPopupMenu) object).add(layer.createBindItem());
        }
        if (this.viewMode == 4 && (layer instanceof ProfileEditor || layer instanceof ContourLayer)) {
            object = layer.createPopupMenu(this.controller);
            ((JPopupMenu) object).add(layer.createBindItem());
        }
        if (object != null) ((JPopupMenu) object).setEnabled(true);

        // The layer name serves as both label and tooltip. Most branches below replace the tooltip
        // with a type prefix, for example "Grid : name".
        TreeNodeData entry = new TreeNodeData(this, layer.getName(), this.switchIcon, this.switchOffIcon, (JPopupMenu) object, layer.getName());
        entry.setObject(layer);
        entry.applyVisibility(true);
        // Only in mode 4, and only for these two types, does the layer get the entry itself as
        // well as the tree node recorded further down.
        if (this.viewMode == 4 && (layer instanceof ProfileEditor || layer instanceof ContourLayer)) {
            layer.setLayerNode(entry);
        }
        DefaultMutableTreeNode defaultMutableTreeNode = new DefaultMutableTreeNode(entry);

        // The first matching type test decides the category, so the order of these tests decides
        // where a layer goes if it is an instance of more than one type. A layer matching none is
        // still recorded in nodeObjects, added to objects and given its node reference, but is not
        // inserted into the tree. Each insert uses the parent's child count as its index, so new
        // entries go to the end of their parent.
        if (layer instanceof Fault) {
            // faultNode is built in modes 2 to 4 but attached to the root only when
            // MainApp.hasFaults. Otherwise faults land under a node that is not shown.
            DefaultMutableTreeNode fault = this.resolveParentNode(layer, this.faultNode);

            this.treeModel.insertNodeInto(defaultMutableTreeNode, fault, this.treeModel.getChildCount(fault));
        } else if (layer instanceof FaultLayer) {
            DefaultMutableTreeNode fault = this.resolveParentNode(layer, this.faultNode);

            this.treeModel.insertNodeInto(defaultMutableTreeNode, fault, this.treeModel.getChildCount(fault));
        } else if (layer instanceof ProfileEditor) {
            DefaultMutableTreeNode profile = this.resolveParentNode(layer, this.profileNode);

            this.treeModel.insertNodeInto(defaultMutableTreeNode, profile, this.treeModel.getChildCount(profile));
        } else if (layer instanceof ContourLayer) {
            DefaultMutableTreeNode profile = this.resolveParentNode(layer, this.profileNode);

            this.treeModel.insertNodeInto(defaultMutableTreeNode, profile, this.treeModel.getChildCount(profile));
            entry.setTooltip("Vertical slice : " + layer.getName());
        } else {
            DefaultMutableTreeNode normalQuabebex;
            if (layer instanceof GeologicalUnit) {
                normalQuabebex = this.resolveParentNode(layer, this.layerNode);

                this.treeModel.insertNodeInto(defaultMutableTreeNode, normalQuabebex, this.treeModel.getChildCount(normalQuabebex));
            } else {
                DefaultMutableTreeNode defaultMutableTreeNode1;
                if (layer instanceof HeightGridLayer) {
                    entry.setTooltip("Grid : " + layer.getName());
                    defaultMutableTreeNode1 = this.resolveParentNode(layer, this.surfaceNode);

                    this.treeModel.insertNodeInto(defaultMutableTreeNode, defaultMutableTreeNode1, this.treeModel.getChildCount(defaultMutableTreeNode1));
                } else {
                    DefaultMutableTreeNode defaultMutableTreeNode2;
                    if (layer instanceof TinViewObject) {
                        entry.setTooltip("TIN : " + layer.getName());
                        defaultMutableTreeNode2 = this.resolveParentNode(layer, this.surfaceNode);

                        this.treeModel.insertNodeInto(defaultMutableTreeNode, defaultMutableTreeNode2, this.treeModel.getChildCount(defaultMutableTreeNode2));
                    } else {
                        DefaultMutableTreeNode s;
                        DefaultMutableTreeNode z;
                        if (layer instanceof ExportLayer) {
                            DefaultMutableTreeNode z2 = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z2, this.treeModel.getChildCount(z2));
                            entry.setTooltip("Voronoi : " + layer.getName());
                        } else if (layer instanceof GridView) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            // The tooltip is chosen by precedence: a set profile wins over a set
                            // decision, and with neither the plain GeoFactor text is used.
                            if (((GridView) layer).getProfile() != null)
                                entry.setTooltip("GeoFactor (PofileType Map) : " + layer.getName());
                            else if (((GridView) layer).getDecision() != null)
                                entry.setTooltip("GeoFactor (Suitability Index) : " + layer.getName());
                            else entry.setTooltip("GeoFactor : " + layer.getName());
                        } else if (layer instanceof SurfaceLayer) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Obj 3D : " + layer.getName());
                        } else if (layer instanceof ElevationRasterMap) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Map 3D : " + layer.getName());
                        } else if (layer instanceof ShapefileLayer) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Shape : " + layer.getName());
                        } else if (layer instanceof Geometry2DLayer) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Geometry2D : " + layer.getName());
                        } else if (layer instanceof HorizontalSliceLayer2) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Horizontal section : " + layer.getName());
                        } else if (layer instanceof DrillLogMap) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip(MainApp.localize("Bohrungen") + " : " + layer.getName());
                        } else if (layer instanceof RasterMap) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Image map : " + layer.getName());
                        } else if (layer instanceof DimensionElement) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                        } else if (layer instanceof HorizontalSliceLayer) {
                            z = this.resolveParentNode(layer, this.mapNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, z, this.treeModel.getChildCount(z));
                            entry.setTooltip("Horizontal slice : " + layer.getName());
                        } else if (layer instanceof BohrProfileLayer) {
                            // Filled profiles count as synthetic boreholes; all others go to the
                            // normal quabebex category.
                            if (((BohrProfileLayer) layer).isFilled()) {
                                s = this.resolveParentNode(layer, this.syntheticQuabebexNode);

                                this.treeModel.insertNodeInto(defaultMutableTreeNode, s, this.treeModel.getChildCount(s));
                            } else {
                                normalQuabebex = this.resolveParentNode(layer, this.normalQuabebexNode);

                                this.treeModel.insertNodeInto(defaultMutableTreeNode, normalQuabebex, this.treeModel.getChildCount(normalQuabebex));
                            }
                        } else if (layer instanceof VoxelModel) {
                            s = this.resolveParentNode(layer, this.voxelNode);

                            this.treeModel.insertNodeInto(defaultMutableTreeNode, s, this.treeModel.getChildCount(s));
                        }
                    }
                }
            }
        }
        // Drops earlier entries for the same layer, so re-adding it, as restoreLayerOrder does,
        // leaves exactly one entry, at the end. The loop runs backwards so that removing an
        // element does not shift indexes still to be checked.
        for (int i = this.nodeObjects.size() - 1; i >= 0; i--)
            if (((TreeNodeData) this.nodeObjects.get(i)).getObject() == layer) this.nodeObjects.removeElementAt(i);
        this.nodeObjects.add(entry);
        // Unlike nodeObjects, objects is appended to without checking for an earlier copy of the
        // layer.
        this.objects.add(layer);

        // Each mode stores the node in its own field on the layer, so one layer can sit in several
        // panels at once. removeObject and deleteObject read the same field back. Mode 5 records
        // nothing.
        if (this.viewMode == 2) {
            layer.setMapTreeNode(defaultMutableTreeNode);

        }

        if (this.viewMode == 3) {
            layer.set3dTreeNode(defaultMutableTreeNode);

        }
        if (this.viewMode == 4) {
            layer.setSectionTreeNode(defaultMutableTreeNode);

        }

        if (this.viewMode == 0) {
            layer.setQuabebexTreeNode(defaultMutableTreeNode);

        }
        // Every add ends by handing the whole list to the controller, not just the new layer.
        this.tree.treeDidChange();
        this.controller.setItems(this.objects);
    }

    /**
     * Cancel returns null and adds nothing; an empty name still creates a folder.
     */
    final void promptNewFolder(DefaultMutableTreeNode defaultMutableTreeNode) {
        // The folder goes under whatever node the caller passes, which can be a category or
        // another folder. addFolderNode picks the icon from that parent.
        String string = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Name des Ordners") + " :", MainApp.localize("Ordner"), JOptionPane.QUESTION_MESSAGE);

        if (string != null) {
            this.addFolderNode(defaultMutableTreeNode, string);
        }
    }

    /**
     * The icon comes from the parent. Folders under the surface, fault, map, normal quabebex,
     * layer or profile category get that category's icon. Any other parent, including the
     * synthetic quabebex and voxel categories or another folder, gives the logo icon. Folders get
     * createContextMenu(false, false), so their menu offers the DeleteFolderListener item instead
     * of subfolder creation.
     */
    private DefaultMutableTreeNode addFolderNode(DefaultMutableTreeNode defaultMutableTreeNode, String string) {
        JPopupMenu jPopupMenu = this.createContextMenu(false, false);

        Icon icon = this.logoIcon;
        if (defaultMutableTreeNode == this.surfaceNode) {
            icon = this.surfaceIcon;
        }
        if (defaultMutableTreeNode == this.faultNode) {
            icon = this.faultIcon;
        }
        if (defaultMutableTreeNode == this.mapNode) {
            icon = this.mapIcon;
        }
        if (defaultMutableTreeNode == this.normalQuabebexNode) {
            icon = this.quabebexIcon;
        }
        if (defaultMutableTreeNode == this.layerNode) {
            icon = this.unknownIcon;
        }
        if (defaultMutableTreeNode == this.profileNode) {
            icon = this.csIcon;
        }
        TreeNodeData entry = new TreeNodeData(this, string, icon, icon, jPopupMenu, string);
        // The entry records its parent node, not the node built on the next line.
        entry.setTreeNode(defaultMutableTreeNode);
        DefaultMutableTreeNode defaultMutableTreeNode1 = new DefaultMutableTreeNode(entry);
        this.treeModel.insertNodeInto(defaultMutableTreeNode1, defaultMutableTreeNode, this.treeModel.getChildCount(defaultMutableTreeNode));
        // Expands the parent so the new folder is visible right away.
        TreePath p1 = new TreePath(defaultMutableTreeNode.getPath());
        this.tree.expandPath(p1);
        return defaultMutableTreeNode1;
    }

    /**
     * Only the tree model changes here. The node and its whole subtree leave the tree, but objects
     * and nodeObjects keep their layers.
     */
    final void deleteNode(DefaultMutableTreeNode defaultMutableTreeNode) {
        this.treeModel.removeNodeFromParent(defaultMutableTreeNode);
        MainApp.mainWindow.refreshAllViews();
    }

    /**
     * A single item whose listener comes from createReorderListener. It is used only as the mode 2
     * root menu. The popup is heavyweight, so it is drawn in its own window and heavyweight
     * components do not cover it.
     */
    private JPopupMenu createMapOrderMenu() {
        JPopupMenu jPopupMenu = new JPopupMenu("");
        JMenuItem jMenuItem = new JMenuItem(MainApp.localize("2D Karten Reihenfolge festlegen"));
        jMenuItem.addActionListener(this.createReorderListener());
        jPopupMenu.add(jMenuItem);
        jPopupMenu.setLightWeightPopupEnabled(false);
        return jPopupMenu;
    }

    /**
     * Category nodes are built with folder true and folders with folder false. The bind item
     * appears in modes 0, 2 and 5 for non-profile menus, and in mode 4 only for the profile menu.
     * Hide and show appear in modes 2, 3 and 4, except on the mode 4 profile menu. Delete-all
     * appears in modes 0, 2 and 3. For example, the mode 4 profile category gets bind, a separator
     * and the subfolder item, and buildCategoryNodes then adds the refresh item.
     */
    private JPopupMenu createContextMenu(boolean profile, boolean folder) {
        JPopupMenu jPopupMenu = new JPopupMenu("");
        JMenuItem jMenuItem = new JMenuItem(MainApp.localize("Binden aller Objekte an 3D-View"));
        jMenuItem.addActionListener(new MoveUpListener(this));
        if (this.viewMode != 3 && this.viewMode != 4 && !profile) jPopupMenu.add(jMenuItem);
        if (profile && this.viewMode == 4) jPopupMenu.add(jMenuItem);
        JMenuItem hideItem = new JMenuItem(MainApp.localize("Alle Objekte ausblenden"));
        hideItem.addActionListener(new MoveDownListener(this));
        if (this.viewMode == 3 || this.viewMode == 2 || this.viewMode == 4) jPopupMenu.add(hideItem);
        // JPopupMenu.remove does nothing if the item is not in the menu, so these two calls only
        // undo the adds made just above.
        if (profile && this.viewMode == 4) jPopupMenu.remove(hideItem);
        JMenuItem showItem = new JMenuItem(MainApp.localize("Alle Objekte einblenden"));
        showItem.addActionListener(new CopyItemListener(this));
        if (this.viewMode == 3 || this.viewMode == 2 || this.viewMode == 4) jPopupMenu.add(showItem);
        if (profile && this.viewMode == 4) jPopupMenu.remove(showItem);
        JMenuItem jMenuItem3 = new JMenuItem(MainApp.localize("Loeschen aller Objekte"), this.offIcon);
        jMenuItem3.addActionListener(new CollapseItemListener(this));
        if (this.viewMode == 3 || this.viewMode == 2 || this.viewMode == 0) jPopupMenu.add(jMenuItem3);
        if (folder) {
            JMenuItem jMenuItem4 = new JMenuItem(MainApp.localize("Unterordner erstellen"));
            jMenuItem4.addActionListener(new RenameItemListener(this));
            // The reader edition gets neither the separator nor the folder item, so its menus end
            // after the object items.
            if (!MainApp.isReaderEdition) {
                jPopupMenu.addSeparator();
                jPopupMenu.add(jMenuItem4);
            }
        }
        if (!folder) {
            JMenuItem jMenuItem4 = new JMenuItem(MainApp.localize("Unterordner loeschen"));
            jMenuItem4.addActionListener(new DeleteFolderListener(this));
            if (!MainApp.isReaderEdition) {
                jPopupMenu.addSeparator();
                jPopupMenu.add(jMenuItem4);
            }
        }
        jPopupMenu.setLightWeightPopupEnabled(false);
        return jPopupMenu;
    }


    /**
     * Calls toggleVisible on the first entry in nodeObjects whose object is this layer. Whatever
     * state the entry is in, it is flipped. If no entry matches, nothing happens.
     */
    public final void hideObject(Layer layer) {
        if (this.nodeObjects.size() > 0) {
            for (int i = 0; i < this.nodeObjects.size(); i++) {
                TreeNodeData entry = (TreeNodeData) this.nodeObjects.get(i);
                if (entry.getObject() == layer) {
                    entry.toggleVisible();
                    break;
                }
            }
        }
    }


    /**
     * Each block's insertion index depends on what earlier blocks added, so the blocks must stay
     * in this order. insertNodeInto rejects an index above the current child count. Root order for
     * modes 2 and 4: profiles, maps, surfaces, layers, faults (only with MainApp.hasFaults),
     * voxels. Mode 3 also puts boreholes at index 2, right after maps. Mode 0 has only boreholes;
     * mode 5 has none.
     */
    private void buildCategoryNodes(DefaultTreeModel defaultTreeModel) {
        // The surface category is inserted first, into an empty root at index 0. The later blocks
        // insert relative to it.
        if (this.viewMode == 2 || this.viewMode == 3 || this.viewMode == 4) {
            JMenuItem menuItemTinRegeneration = null;

            JPopupMenu surfaceMenu = this.createContextMenu(false, true);
            this.surfaceNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Oberflaechen"), this.surfaceIcon, this.surfaceIcon, surfaceMenu, MainApp.localize("Oberflaechen")));
            menuItemTinRegeneration = new JMenuItem(MainApp.localize("Neues TIN erstellen"));
            menuItemTinRegeneration.addActionListener(new RefreshListener(this));

            defaultTreeModel.insertNodeInto(this.surfaceNode, this.rootNode, defaultTreeModel.getChildCount(this.rootNode));
        }
        if (this.viewMode == 2 || this.viewMode == 3 || this.viewMode == 4) {
            JMenuItem menuItemNewLayer = null;
            JMenuItem listOrderItem = null;
            JMenuItem menuItemReverseOrder = null;
            JMenuItem jMenuItem5 = null;

            // The layer menu is a category menu followed by a separator. After that come the mode
            // items: mode 2 gets the MoveActionListener and CopyActionListener items, and modes 3
            // and 4 get the CopyActionListener item.
            JPopupMenu layerMenu = this.createContextMenu(false, true);

            layerMenu.addSeparator();

            this.layerNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Schichten"), this.unknownIcon, this.unknownIcon, layerMenu, MainApp.localize("Geologische Schichten")));
            defaultTreeModel.insertNodeInto(this.layerNode, this.rootNode, defaultTreeModel.getChildCount(this.rootNode));
            menuItemNewLayer = new JMenuItem(MainApp.localize("Neue Schicht erstellen"));
            menuItemNewLayer.addActionListener(new LineFilterAction(this));
            listOrderItem = new JMenuItem(MainApp.localize("Nach Liste darstellen"));
            listOrderItem.addActionListener(new EditActionListener(this));
            menuItemReverseOrder = new JMenuItem(MainApp.localize("Reihenfolge invertieren"));
            menuItemReverseOrder.addActionListener(new MoveActionListener(this));
            if (this.viewMode == 2) layerMenu.add(menuItemReverseOrder);

            jMenuItem5 = new JMenuItem(MainApp.localize("Nach GVS sortieren"));
            jMenuItem5.addActionListener(new CopyActionListener(this));
            if (this.viewMode == 2) layerMenu.add(jMenuItem5);

            if (this.viewMode == 3) layerMenu.add(jMenuItem5);

            if (this.viewMode == 4) layerMenu.add(jMenuItem5);

            // The variable is reused for a settings item that only mode 3 places at the top of the
            // layer menu, above the object items.
            menuItemReverseOrder = new JMenuItem(MainApp.localize("Einstellungen"));
            menuItemReverseOrder.addActionListener(new RefreshActionListener(this));
            if (this.viewMode == 3) layerMenu.insert(menuItemReverseOrder, 0);

            layerMenu.addSeparator();

            menuItemReverseOrder = new JMenuItem(MainApp.localize("Export der Karte als SHP-Datei"));
            menuItemReverseOrder.addActionListener(new UndoActionListener(this));
        }

        if (this.viewMode == 2 || this.viewMode == 3 || this.viewMode == 4) {
            JMenuItem menuItemNewProfile = null;
            JMenuItem projectSettingsItem = null;
            JMenuItem menuItemExportShapefile = null;
            JMenuItem refreshSectionsItem = null;

            // profile true gives this menu the profile variant of createContextMenu.
            JPopupMenu profileMenu = this.createContextMenu(true, true);

            this.profileNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Profilschnitte"), this.csIcon, this.csIcon, profileMenu, MainApp.localize("Profilschnitte")));
            menuItemNewProfile = new JMenuItem(MainApp.localize("Neuen Profilschnitt erstellen"));
            menuItemNewProfile.addActionListener(new RedoActionListener(this));
            if (this.viewMode == 2) menuItemNewProfile = new JMenuItem(MainApp.localize("Linien verdichten"));
            menuItemNewProfile.addActionListener(new SimplifyLinesAction(this));
            if (this.viewMode == 4) menuItemNewProfile = new JMenuItem(MainApp.localize("Linien glaetten"));
            menuItemNewProfile.addActionListener(new SmoothLinesAction(this));
            if (this.viewMode == 4) {
                boolean readerEdition = MainApp.isReaderEdition;
            }
            refreshSectionsItem = new JMenuItem(MainApp.localize("Profilschnitte aktualisieren"));
            refreshSectionsItem.addActionListener(new ClearActionListener(this));
            // Only mode 4 gets the section refresh item, at the end of the profile menu.
            if (this.viewMode == 4) profileMenu.add(refreshSectionsItem);

            // The cast runs in mode 4, so there the controller must be a LineEditorPanel or
            // construction fails with a ClassCastException.
            if (this.viewMode == 4) {
                projectSettingsItem = new JMenuItem(MainApp.localize("Einstellungen"));
                projectSettingsItem.addActionListener(((LineEditorPanel) this.controller).createSettingsListener());
            }
            menuItemExportShapefile = new JMenuItem(MainApp.localize("Export Profilverlaeufe als SHP-Datei"));
            menuItemExportShapefile.addActionListener(new ProjectListener(this));
            // Index 0 puts profiles in front of the surface and layer categories already present.
            // For example, in mode 2 the root goes from [surfaces, layers] to [profiles, surfaces,
            // layers].
            defaultTreeModel.insertNodeInto(this.profileNode, this.rootNode, 0);
        }
        if (this.viewMode == 2 || this.viewMode == 3 || this.viewMode == 4) {
            JPopupMenu jPopupMenu = this.createContextMenu(false, true);
            this.mapNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Karten"), this.mapIcon, this.mapIcon, jPopupMenu, MainApp.localize("Kartendarstellungen")));
            // Index 1 places maps between profiles and surfaces, which works only because profiles
            // was just inserted at 0. The root is then [profiles, maps, surfaces, layers].
            defaultTreeModel.insertNodeInto(this.mapNode, this.rootNode, 1);
        }
        if (this.viewMode == 3 || this.viewMode == 0) {
            // The quabebex group has no popup of its own. Only its two subcategories carry menus,
            // and only they are cleared and saved.
            this.quabebexNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Bohrprofile"), this.quabebexIcon, this.quabebexIcon, null, MainApp.localize("Bohrprofile")));
            // In mode 3, index 2 follows the two inserts above. In mode 0 the root is still empty,
            // so index 0 is the only valid position.
            if (this.viewMode == 3) defaultTreeModel.insertNodeInto(this.quabebexNode, this.rootNode, 2);


            else
                defaultTreeModel.insertNodeInto(this.quabebexNode, this.rootNode, 0);

            JMenuItem jMenuItem1;
            JPopupMenu jPopupMenu = this.createContextMenu(false, true);
            this.normalQuabebexNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Normale Bohrprofile"), this.quabebexIcon, this.quabebexIcon, jPopupMenu, MainApp.localize("Normale Bohrprofile")));
            // Normal is added before synthetic, so it is the first child of the quabebex group.
            defaultTreeModel.insertNodeInto(this.normalQuabebexNode, this.quabebexNode, defaultTreeModel.getChildCount(this.quabebexNode));
            // In mode 0 each quabebex subcategory gets its own settings item at the top.
            if (this.viewMode == 0) {
                jMenuItem1 = new JMenuItem(MainApp.localize("Einstellungen"));
                jMenuItem1.addActionListener(new TreeBackListener(this));

                // Inserted at index 0, the settings item sits above the items createContextMenu
                // added.
                jPopupMenu.insert(jMenuItem1, 0);
            }
            jPopupMenu = this.createContextMenu(false, true);
            this.syntheticQuabebexNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Syn. Bohrprofile"), this.quabebexIcon, this.quabebexIcon, jPopupMenu, MainApp.localize("Synthetische Bohrprofile")));
            defaultTreeModel.insertNodeInto(this.syntheticQuabebexNode, this.quabebexNode, defaultTreeModel.getChildCount(this.quabebexNode));
            if (this.viewMode == 0) {
                jMenuItem1 = new JMenuItem(MainApp.localize("Einstellungen"));
                jMenuItem1.addActionListener(new TreeForwardListener(this));

                jPopupMenu.insert(jMenuItem1, 0);
            }
        }
        if (this.viewMode == 2 || this.viewMode == 3 || this.viewMode == 4) {
            // The fault category is always built in these modes, so faultNode is never null there,
            // even when it is not shown.
            JPopupMenu faultMenu = this.createContextMenu(false, true);
            this.faultNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("Stoerungen"), this.faultIcon, this.faultIcon, faultMenu, MainApp.localize("Stoerungen")));
            JMenuItem faultItem = new JMenuItem(MainApp.localize("Neue Stoerung erstellen"));
            faultItem.addActionListener(new ReloadDataListener(this));
            faultItem = new JMenuItem(MainApp.localize("Stoerungen vertikal auf Schichten begrenzen"));
            faultItem.addActionListener(new ClearListener(this));
            // Without MainApp.hasFaults the fault category exists but stays detached;
            // clearAllCategories and saveAll still process it.
            if (MainApp.hasFaults) defaultTreeModel.insertNodeInto(this.faultNode, this.rootNode, defaultTreeModel.getChildCount(this.rootNode));
        }
        if (this.viewMode == 2 || this.viewMode == 3 || this.viewMode == 4) {
            JPopupMenu voxelMenu = this.createContextMenu(false, true);
            this.voxelNode = new DefaultMutableTreeNode(new TreeNodeData(this, MainApp.localize("VOXEL-Modelle"), this.voxelIcon, this.voxelIcon, voxelMenu, MainApp.localize("VOXEL-Modelle")));

            // Appended last, so voxels follow faults when faults are shown and layers when they
            // are not.
            defaultTreeModel.insertNodeInto(this.voxelNode, this.rootNode, defaultTreeModel.getChildCount(this.rootNode));
        }
    }

    /**
     * The dialog is built once and reused, so settings left in it carry over between openings.
     */
    void showSettingsDialog() {
        if (this.settingsDialog == null) this.settingsDialog = new Settings3dDialog();
        this.settingsDialog.showDialog();
    }

    /**
     * Returns the live list rather than a copy, so a caller that changes it changes the panel's
     * order without any controller.setItems call.
     */
    public final Vector getObjects() {
        return this.objects;
    }

    /**
     * Looks only at direct children, folders included, and flips each one that reports visible.
     */
    private void hideChildren(DefaultMutableTreeNode defaultMutableTreeNode) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        int i = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int j0 = 0; j0 < i; j0++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, j0);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (entry.isVisible()) entry.toggleVisible();
        }
    }

    /**
     * Goes two levels deep. Layer entries directly under the node are turned off, and for each
     * folder, hideChildren turns off its direct children. Folders nested deeper than one level are
     * not entered.
     */
    final void hideTree(DefaultMutableTreeNode defaultMutableTreeNode) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        TreeNodeData entry;
        int i = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int j0 = 0; j0 < i; j0++) {
            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, j0);
            entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (entry.getObject() != null) {
                if (entry.isVisible()) entry.toggleVisible();
            } else this.hideChildren(defaultMutableTreeNode1);
        }
    }

    /**
     * Works from nodeObjects, so it reaches every added layer wherever it sits in the tree,
     * setting the flag and applying it in one pass.
     */
    final void hideAllEntries() {
        for (int i = 0; i < this.nodeObjects.size(); i++) {

            TreeNodeData entry = (TreeNodeData) this.nodeObjects.get(i);
            entry.setVisible(false);
            entry.applyVisibility(false);
        }
    }

    /**
     * Like hideAllEntries, except that profile editors keep their state.
     */
    void resetOtherStates() {
        TreeNodeData entry;
        for (int j0 = 0; j0 < this.nodeObjects.size(); j0++) {

            entry = (TreeNodeData) this.nodeObjects.get(j0);
            if (!(entry.getObject() instanceof ProfileEditor)) {
                entry.setVisible(false);
                entry.applyVisibility(false);
            }
        }
    }

    /**
     * Leaves only entry visible; hidden entries are skipped because toggling would show them.
     */
    void hideOtherEntries(TreeNodeData entry) {
        // Compares entries by identity, so the given entry is the only one skipped.
        for (int j0 = 0; j0 < this.nodeObjects.size(); j0++) {

            TreeNodeData other = (TreeNodeData) this.nodeObjects.get(j0);
            if (other.isVisible() && other != entry) other.toggleVisible();
        }
    }


    /**
     * Takes the layers directly under the node out of objects and appends them at the end in
     * reverse tree order. For example, objects [A, B, C, D] with children B then D becomes [A, C,
     * D, B]. Folder children are skipped, and the controller is not told.
     */
    void moveChildrenFirst(DefaultMutableTreeNode parentNode) {
        TreeNodeData layerNode;
        int childCount = this.treeModel.getChildCount(parentNode);
        Vector orderedLayers = new Vector();
        for (int i = 0; i < childCount; i++) {
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) this.treeModel.getChild(parentNode, i);
            layerNode = (TreeNodeData) childNode.getUserObject();
            if (layerNode.getObject() != null) {
                orderedLayers.add(layerNode.getObject());
                this.objects.removeElement(layerNode.getObject());
            }
        }
        for (int i = orderedLayers.size() - 1; i >= 0; i--) this.objects.add(orderedLayers.get(i));


    }

    /**
     * Moves every GeologicalUnit to the end in reverse of its current order. For example, [U1, X,
     * U2] becomes [X, U2, U1]. The --i after each removal makes the loop check the element that
     * moved into the freed slot.
     */
    void moveLayersToEnd() {
        Vector<Layer> objectsToMove = new Vector<Layer>();
        for (int i = 0; i < this.objects.size(); i++) {
            if (!(this.objects.get(i) instanceof GeologicalUnit)) continue;
            objectsToMove.add((Layer) this.objects.get(i));
            this.objects.removeElementAt(i);
            --i;
        }
        if (objectsToMove.size() > 0)
            for (int i = objectsToMove.size() - 1; i >= 0; i--)
                this.objects.add(objectsToMove.get(i));
    }

    /**
     * Always reports opaque, whatever setOpaque last stored, including the setOpaque(false) in
     * paintComponent.
     */
    @Override
    public final boolean isOpaque() {
        return true;
    }


    /**
     * Does nothing without a project, or if any direct child of the node is a folder. Otherwise it
     * takes every layer out of objects, MainApp.layers and the tree, then adds back, in the order
     * of the project's layer names, each one whose name matches one of them, ignoring case. A
     * layer whose name is not in that list is not added back.
     */
    final void restoreLayerOrder(DefaultMutableTreeNode defaultMutableTreeNode) {
        if (TinModelBuilder.getProject() == null) {
            return;
        }
        Vector vector = new Vector();
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        // The child count is taken before any node is removed, because the removal loop below
        // needs the original number of layers.
        int i0 = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int i1 = 0; i1 < this.treeModel.getChildCount(defaultMutableTreeNode); i1++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i1);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (entry.getObject() == null) return;

        }
        for (int i1 = 0; i1 < this.treeModel.getChildCount(defaultMutableTreeNode); i1++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i1);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (entry.getObject() != null) vector.add(entry.getObject());
            this.objects.removeElement(entry.getObject());
            MainApp.layers.removeElement(entry.getObject());
        }
        for (int i1 = 0; i1 < i0; i1++) {
            if (this.viewMode == 2) this.treeModel.removeNodeFromParent(((Layer) vector.get(i1)).getMapTreeNode());
            // In modes 3 and 4 any exception thrown while removing a node is swallowed and the
            // loop goes on. Mode 2 has no such guard.
            if (this.viewMode == 3) try {
                this.treeModel.removeNodeFromParent(((Layer) vector.get(i1)).get3dTreeNode());
            } catch (Exception exception) {
            }
            if (this.viewMode == 4) try {
                this.treeModel.removeNodeFromParent(((Layer) vector.get(i1)).getSectionTreeNode());
            } catch (Exception exception) {
            }
        }
        // Schichten in der Reihenfolge des Projekts wieder einfuegen
        if (TinModelBuilder.getProject() != null && vector.size() > 0) {
            Vector vector1 = TinModelBuilder.getProject().getLayerNames();
            if (vector.size() > 0)
                for (int i2 = 0; i2 < vector1.size(); i2++) {
                    String string = (String) vector1.get(i2);
                    for (int i1 = 0; i1 < vector.size(); i1++)
                        if (((GeologicalUnit) vector.get(i1)).getName().compareToIgnoreCase(string) == 0) {
                            GeologicalUnit unitObject = (GeologicalUnit) vector.get(i1);
                            // The visible flag is read before addObject and set back after it, so
                            // the unit ends with the flag it had before the reorder, whatever
                            // addObject did to it.
                            boolean flag = unitObject.visible;
                            this.addObject(unitObject);
                            unitObject.setVisible(flag);
                            // The unit goes back to the end of MainApp.layers, so that list ends
                            // up in the same project order as the tree.
                            MainApp.layers.add(vector.get(i1));
                        }
                }
        }
    }

    /**
     * Like moveChildrenFirst, but the layers are re-appended in tree order. For example, objects
     * [A, B, C, D] with children B then D becomes [A, C, B, D]. Folder entries put null into the
     * temporary list, and the null check on re-adding skips them.
     */
    void moveChildrenLast(DefaultMutableTreeNode defaultMutableTreeNode) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        TreeNodeData entry;
        int i0 = this.treeModel.getChildCount(defaultMutableTreeNode);
        Vector vector = new Vector();
        for (int j0 = 0; j0 < i0; j0++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, j0);
            entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            vector.add(entry.getObject());
            this.objects.removeElement(entry.getObject());
        }
        for (int j0 = 0; j0 < i0; j0++)
            if (vector.get(j0) != null) this.objects.add(vector.get(j0));
    }

    /**
     * Does not call super. The first fillRect uses whatever colour g already carries, then a
     * gradient covers the same area, from the background colour at the top-left corner to green at
     * the bottom-right.
     */
    @Override
    public void paintComponent(Graphics g) {
        Dimension dimension = this.getSize();
        this.setOpaque(false);
        Graphics2D graphics2D = (Graphics2D) g;
        Color color = this.getBackground();
        graphics2D.fillRect(0, 0, dimension.width, dimension.height);
        GradientPaint backgroundPaint = new GradientPaint(0.0F, 0.0F, color, dimension.width, dimension.height, Color.green);
        graphics2D.setPaint(backgroundPaint);
        graphics2D.fillRect(0, 0, dimension.width, dimension.height);
    }

    public void repaintView() {
        this.repaint();
    }

    /**
     * The quabebex parent holds no layers itself, so only its two subcategories are cleared.
     */
    public void clearAllCategories() {
        // Each category is tested for null because every mode builds only some of them. The fault
        // category is cleared even when it is not attached to the root.
        if (this.mapNode != null) this.clearNode(this.mapNode);
        if (this.surfaceNode != null) this.clearNode(this.surfaceNode);
        if (this.faultNode != null) this.clearNode(this.faultNode);
        if (this.normalQuabebexNode != null) this.clearNode(this.normalQuabebexNode);
        if (this.syntheticQuabebexNode != null) this.clearNode(this.syntheticQuabebexNode);
        if (this.layerNode != null) this.clearNode(this.layerNode);
        if (this.profileNode != null) this.clearNode(this.profileNode);
        if (this.voxelNode != null) this.clearNode(this.voxelNode);
    }

    /**
     * The synthetic quabebex refresh runs whatever the answer.
     */
    void confirmClearNodes(DefaultMutableTreeNode defaultMutableTreeNode) {
        String[] message = new String[]{MainApp.localize("Objekte entfernen")};
        String string = MainApp.localize("Objekte loeschen");

        // Closing the dialog returns CLOSED_OPTION, which is handled like No.
        int i = JOptionPane.showConfirmDialog(MainApp.mainFrame, message, string, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (i == JOptionPane.YES_OPTION) this.clearNode(defaultMutableTreeNode);

        if (defaultMutableTreeNode == syntheticQuabebexNode) MainApp.mainWindow.refreshLogView();
    }

    void clearProfiles() {
        this.clearNode(this.profileNode);
    }

    /**
     * Each round deletes the layer of the current first child. The loop ends only once
     * deleteObject has removed every child node, so each child must be a layer entry whose
     * recorded node for this mode is that child.
     */
    private void removeChildObjects(DefaultMutableTreeNode defaultMutableTreeNode) {
        while (this.treeModel.getChildCount(defaultMutableTreeNode) > 0) {
            DefaultMutableTreeNode defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, 0);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            Layer layer = entry.getObject();
            if (layer != null) this.deleteObject(layer);

        }
    }

    /**
     * The children are sorted into folders and layers before anything changes, so the deletions
     * cannot shift the indexes being read. Layers are deleted through deleteObject. Each folder is
     * first emptied of its direct layers and then detached with DefaultMutableTreeNode.remove,
     * which fires no model event. The updateUI call at the end makes the tree read the model
     * again. The main window is unlocked for the duration and locked again after.
     */
    void clearNode(DefaultMutableTreeNode defaultMutableTreeNode) {
        MainApp.mainWindow.setLocked(false);
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        TreeNodeData entry = null;
        Layer layer = null;
        int childCount = this.treeModel.getChildCount(defaultMutableTreeNode);
        Vector<DefaultMutableTreeNode> nodesToRemove = new Vector<DefaultMutableTreeNode>();
        Vector<DefaultMutableTreeNode> layerNodes = new Vector<DefaultMutableTreeNode>();
        for (int i = 0; i < childCount; i++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i);
            entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (entry.getObject() == null) nodesToRemove.add(defaultMutableTreeNode1);
            else layerNodes.add(defaultMutableTreeNode1);
        }
        for (int i = 0; i < layerNodes.size(); i++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) layerNodes.get(i);
            entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            layer = entry.getObject();
            if (layer != null) this.deleteObject(layer);

        }
        for (int i = 0; i < nodesToRemove.size(); i++) {
            defaultMutableTreeNode1 = (DefaultMutableTreeNode) nodesToRemove.get(i);

            this.removeChildObjects(defaultMutableTreeNode1);
            defaultMutableTreeNode.remove((DefaultMutableTreeNode) nodesToRemove.get(i));
        }
        MainApp.mainWindow.setLocked(true);
        MainApp.mainWindow.refreshAllViews();
        this.tree.updateUI();
    }


    /**
     * Removes the layer from objects in every mode, but removes its node only where this mode's
     * node is recorded and still attached. A second call, or a call in mode 5, changes only the
     * list. The controller then receives the new list.
     */
    public void removeObject(Layer layer) {

        this.objects.removeElement(layer);

        if (this.viewMode == 2 && layer.getMapTreeNode() != null && layer.getMapTreeNode().getParent() != null)
            this.treeModel.removeNodeFromParent(layer.getMapTreeNode());


        if (this.viewMode == 3 && layer.get3dTreeNode() != null && layer.get3dTreeNode().getParent() != null)
            this.treeModel.removeNodeFromParent(layer.get3dTreeNode());

        if (this.viewMode == 4 && layer.getSectionTreeNode() != null && layer.getSectionTreeNode().getParent() != null)
            this.treeModel.removeNodeFromParent(layer.getSectionTreeNode());

        if (this.viewMode == 0 && layer.getQuabebexTreeNode() != null && layer.getQuabebexTreeNode().getParent() != null)
            this.treeModel.removeNodeFromParent(layer.getQuabebexTreeNode());

        this.tree.treeDidChange();
        this.controller.setItems(this.objects);
    }

    /**
     * Writes only the layers directly under the node. Folder children are skipped, not descended
     * into.
     */
    public void saveNode(DefaultMutableTreeNode defaultMutableTreeNode, PrintWriter printWriter) {
        Layer layer;
        int childCount = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int i = 0; i < childCount; i++) {

            DefaultMutableTreeNode defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            layer = entry.getObject();
            if (layer != null) layer.write(printWriter);
        }
    }

    /**
     * Together with saveNode, this reaches the layers directly under a category and the layers
     * directly under each of its folders, writing them in tree order.
     */
    public void saveFolder(DefaultMutableTreeNode defaultMutableTreeNode, PrintWriter printWriter) {
        int childCount = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int i = 0; i < childCount; i++) {

            DefaultMutableTreeNode defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            Layer layer = entry.getObject();

            if (layer == null) this.saveNode(defaultMutableTreeNode1, printWriter);
            else layer.write(printWriter);
        }
    }

    /**
     * Opens every node of the tree, for example after a project was loaded.
     */
    public void expandAll() {
        // getRowCount is read again on each pass, so rows revealed by expanding a node are visited
        // later in the same loop. That is how nested levels get opened too.
        for (int i = 0; i < this.tree.getRowCount(); i++)
            this.tree.expandRow(i);
    }

    /**
     * Categories are written in this fixed order and each in tree order, so the file follows the
     * tree. The quabebex parent is reached only through its two subcategories.
     */
    public void saveAll(PrintWriter printWriter) {
        if (this.mapNode != null) this.saveFolder(this.mapNode, printWriter);
        if (this.surfaceNode != null) this.saveFolder(this.surfaceNode, printWriter);
        if (this.faultNode != null) this.saveFolder(this.faultNode, printWriter);
        if (this.normalQuabebexNode != null) this.saveFolder(this.normalQuabebexNode, printWriter);
        if (this.syntheticQuabebexNode != null) this.saveFolder(this.syntheticQuabebexNode, printWriter);
        if (this.layerNode != null) this.saveFolder(this.layerNode, printWriter);
        if (this.profileNode != null) this.saveFolder(this.profileNode, printWriter);
        if (this.voxelNode != null) this.saveFolder(this.voxelNode, printWriter);
    }

    /**
     * Except in mode 3, the layer's node for this mode must exist and be attached, because
     * removeNodeFromParent rejects a node without a parent. Unlike removeObject, this also passes
     * the removed layer to controller.removeElement.
     */
    public void deleteObject(Layer layer) {
        // The layer leaves objects before its node is removed. The controller gets removeElement
        // and then the shortened list.
        this.objects.removeElement(layer);
        if (this.viewMode == 2) this.treeModel.removeNodeFromParent(layer.getMapTreeNode());


        if (this.viewMode == 3 && layer.get3dTreeNode().getParent() != null)
            this.treeModel.removeNodeFromParent(layer.get3dTreeNode());

        if (this.viewMode == 4) this.treeModel.removeNodeFromParent(layer.getSectionTreeNode());

        if (this.viewMode == 0) this.treeModel.removeNodeFromParent(layer.getQuabebexTreeNode());

        this.tree.treeDidChange();
        this.controller.removeElement(layer);
        this.controller.setItems(this.objects);
    }

    /**
     * Calls must not nest. A second true stores the wait cursor as the saved one, so the next
     * false leaves the wait cursor in place.
     */
    public void setBusyCursor(boolean flag) {
        if (flag) {
            this.savedCursor = this.cursor;
            this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            this.cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        } else {
            this.cursor = this.savedCursor;
            this.setCursor(this.cursor);
        }
    }

    /**
     * Mirrors hideChildren: each direct child that reports hidden is flipped.
     */
    void showChildren(DefaultMutableTreeNode defaultMutableTreeNode) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        int i = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int j0 = 0; j0 < i; j0++) {
            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, j0);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (!entry.isVisible()) entry.toggleVisible();
        }
    }

    /**
     * Mirrors hideTree: layers directly under the node, and the direct children of each of its
     * folders, are turned on.
     */
    void showTree(DefaultMutableTreeNode defaultMutableTreeNode) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        int i = this.treeModel.getChildCount(defaultMutableTreeNode);
        for (int j0 = 0; j0 < i; j0++) {
            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, j0);
            TreeNodeData entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            if (entry.getObject() != null) {
                if (!entry.isVisible()) entry.toggleVisible();

            } else this.showChildren(defaultMutableTreeNode1);
        }
    }

    /**
     * Reorders the layer category, the only node these callers want matched against the project's
     * layer names.
     */
    public void restoreLayerOrder() {
        this.restoreLayerOrder(this.layerNode);
    }

    /**
     * Moves the layers named in objModels to the end, in objModels order. Each binding takes the
     * first layer whose name matches, ignoring case, and layers not named stay at the front in
     * their old order. For example, objects [A, B, C] with bindings [c, a] becomes [B, C, A]. The
     * controller is not told.
     */
    public void reorderObjects(Vector objModels) {
        Vector<Layer> objectsInNewOrder = new Vector<Layer>();
        for (int i = 0; i < objModels.size(); i++) {
            ViewBinding vbm = (ViewBinding) objModels.get(i);
            for (int j = 0; j < this.objects.size(); j++) {
                Layer object = (Layer) this.objects.get(j);
                if (vbm.name.compareToIgnoreCase(object.getName()) != 0) continue;
                objectsInNewOrder.add(object);
                this.objects.removeElement(object);
                break;
            }
        }
        for (int i = 0; i < objectsInNewOrder.size(); i++) {
            this.objects.add(objectsInNewOrder.get(i));
        }
    }

    /**
     * Names are read from last to first and compared case-sensitively, so the matched layers end
     * up at the end in reverse of the names order. For example, objects [A, B, C, D] with names
     * [B, D] becomes [A, C, D, B]. Each name moves at most one layer, and the controller gets the
     * new list.
     */
    public void moveNamedObjectsToEnd(Vector names) {
        Vector<Layer> movedObjects = new Vector<Layer>();
        for (int i = names.size() - 1; i >= 0; --i) {
            for (int j = 0; j < this.objects.size(); ++j) {
                Layer object = (Layer) this.objects.get(j);
                if (object.getName().compareTo((String) names.get(i)) != 0) continue;
                movedObjects.add(object);
                this.objects.remove(j);
                break;
            }
        }
        for (int i = 0; i < movedObjects.size(); ++i) {
            this.objects.add(movedObjects.get(i));
        }
        this.controller.setItems(this.objects);
    }

    /**
     * Clears the editing flag on every entry that has it set, wherever the entry sits in the tree.
     */
    void endAllEditing() {
        if (this.nodeObjects.size() > 0) {
            for (int i = this.nodeObjects.size() - 1; i >= 0; i--) {
                TreeNodeData entry = (TreeNodeData) this.nodeObjects.get(i);
                if (entry.isEditing()) entry.setEditing(false);
            }
        }
    }

    /**
     * Full redraws and view refreshes are off while layers are switched on, then set to true
     * afterwards rather than back to their earlier values. Only direct layer children are shown.
     */
    void showChildObjects(DefaultMutableTreeNode defaultMutableTreeNode) {
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        TreeNodeData entry;
        Layer layer;
        int childCount = this.treeModel.getChildCount(defaultMutableTreeNode);
        MainApp.fullRedraw = false;
        MainApp.viewRefreshOn = false;
        for (int i = 0; i < childCount; i++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i);
            entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            layer = entry.getObject();
            if (layer != null) {
                if (!layer.isDisplayed()) layer.setDisplayed(true);
                continue;
            }
        }
        MainApp.fullRedraw = true;
        MainApp.viewRefreshOn = true;
    }

    void showTreeObjects(DefaultMutableTreeNode defaultMutableTreeNode) {
        // The busy state is set before any layer is switched on and cleared only after the views
        // have been refreshed.
        MainApp.mainWindow.setBusy(true);
        DefaultMutableTreeNode defaultMutableTreeNode1 = null;
        TreeNodeData entry = null;
        Layer layer = null;
        int childCount = this.treeModel.getChildCount(defaultMutableTreeNode);
        MainApp.fullRedraw = false;
        MainApp.viewRefreshOn = false;
        // Layers directly under the node are turned on here. Each folder child is passed to
        // showChildObjects, which turns on the layers directly inside it.
        for (int i = 0; i < childCount; i++) {

            defaultMutableTreeNode1 = (DefaultMutableTreeNode) this.treeModel.getChild(defaultMutableTreeNode, i);
            entry = (TreeNodeData) defaultMutableTreeNode1.getUserObject();
            layer = entry.getObject();
            if (layer != null) {
                if (!layer.isDisplayed()) layer.setDisplayed(true);
                continue;
            }
            this.showChildObjects(defaultMutableTreeNode1);
        }
        MainApp.fullRedraw = true;
        MainApp.viewRefreshOn = true;
        // One refresh after all layers are on replaces the per-layer redraws that the flags held
        // back.
        MainApp.mainWindow.refreshAllViews();
        MainApp.mainWindow.setBusy(false);
    }

    /**
     * Gives the map-order menu item a listener tied to this panel.
     */
    private ActionListener createReorderListener() {
        return new SortTreeListener(this);
    }

    final ObjectTreePanel asPanel() {
        return this;
    }

}
