/*
 * Assembles the cross-section editor: a ProfileWindow on the right that shares one popup menu with
 * this panel and, when enabled, a tabbed tree and settings panel on the left. Layers arrive
 * through onRecordAdded and the tree. selectedLine is shared state: refresh, selectLine and
 * onRecordAdded set it, and the settings and menu methods act on it. The CrossSectionLayout in
 * settings is pushed to profile layers by applySettings, applySelectedSettings and setSettings.
 * The popup starts empty, and rebuildPopupMenu, updateMenuForSelection and setPositionItemEnabled
 * insert items according to what is selected.
 */
package app.ui3;

import app.CrossSectionLayout;
import app.MainApp;
import app.dialog.BoreSettingsPanel;
import app.dialog.ViewListener;
import app.listener.Observer;
import app.ui2.SceneNode;
import profile.ContourLayer;
import profile.DimensionElement;
import profile.DrillLogMap;
import profile.ElementKind;
import profile.ElevationRasterMap;
import profile.ExportLayer;
import profile.HorizontalSliceLayer;
import profile.HorizontalSliceLayer2;
import profile.Layer;
import profile.ProfileEditor;
import profile.RasterMap;
import profile.SurfaceLayer;

import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 *
 * Provides the split pane containing the editor components including profile view
 * and tree.
 *
 */
public class LineEditorPanel extends SplitPanelBase implements Observer {

    private static int orientation = 4;

    /**
     * Layout pushed to profile layers; applySettings, applySelectedSettings and setSettings
     * replace it.
     */
    CrossSectionLayout settings = null;
    JMenuItem copyLineItem;
    JMenuItem deletePositionItem;
    JMenuItem renameLineItem;
    JMenuItem deleteLineItem;
    JMenuItem densifyItem;
    JMenuItem undoItem;
    JMenuItem smoothItem;
    JMenuItem joinItem;
    JMenuItem showProfileItem;
    JMenuItem thinItem;
    JMenuItem adjustProfileItem;
    /**
     * Shared with the profile view; its items are removed and inserted again as the selection
     * changes.
     */
    private JPopupMenu popupMenu = null;
    ProfileWindow lineView;
    SceneNode selectedInfo = null;

    /**
     *
     * Stores the selected line for convenience.
     *
     */
    Layer selectedLine = null;

    /**
     *
     * The index of the selected line position.
     *
     */
    int selectedIndex = -1;

    /**
     * The index of the selected point
     */
    int selectedPointIndex = -1;
    /**
     * The nodes of the selected line
     */
    Vector selectedNodes = null;
    /**
     * The values of the selected line
     */
    Vector selectedValues = null;
    BoreSettingsPanel settingsPanel = null;
    ViewListener listener = null;

    private Vector lines = new Vector();

    /**
     * Create a new LineEditorPanel.
     *
     */
    public LineEditorPanel() {
        super(orientation);
        if (MainApp.isReaderEdition) {
            settings = new CrossSectionLayout(true);
        } else {
            settings = new CrossSectionLayout(false);
        }
        setOpaque(true);
        lineView = new ProfileWindow(this);
        setRightComponent(lineView);
        // The menu must be built before the next two lines, because createPopupMenu is what
        // creates undoItem.
        popupMenu = createPopupMenu();
        lineView.setPopupMenu(popupMenu);
        lineView.getProfileCanvas().setUndoItem(undoItem);
        setOneTouchExpandable(true);
        // settingsPanel and the tabbed left side exist only when MainApp.showSettingsTabs is set.
        // applySettings and the settings listener use the panel and assume it exists; refresh and
        // setSettings pass it the style only when it exists.
        if (MainApp.showSettingsTabs) {
            settingsPanel = new BoreSettingsPanel();
            settingsPanel.setSettingsListener(this);
            settingsPanel.setBoreView(this);
            javax.swing.JTabbedPane tabs = new javax.swing.JTabbedPane();
            tabs.add(MainApp.localize("Objekte"), treePanel);
            tabs.add(MainApp.localize("Einstellungen"), settingsPanel);
            setLeftComponent(tabs);
        }
        setDividerLocation(-1);
    }

    /**
     * Layers of the listed kinds are ignored entirely: they neither enter the tree nor become the
     * selected line. Any other layer goes into the tree, and a ProfileEditor also gets the current
     * layout and becomes selectedLine.
     */
    public void onRecordAdded(Layer layer) {
        if (layer instanceof HorizontalSliceLayer2) {
            return;
        } else if (layer instanceof HorizontalSliceLayer) {
            return;
        } else if (layer instanceof RasterMap) {
            return;
        } else if (layer instanceof ElevationRasterMap) {
            return;
        } else if (layer instanceof SurfaceLayer) {
            return;
        } else if (layer instanceof DimensionElement) {
            return;
        } else if (layer instanceof ExportLayer) {
            return;
        } else if (layer instanceof DrillLogMap) {
            return;
        } else {
            treePanel.addObject(layer);
        }
        if (layer instanceof ProfileEditor) {
            ((ProfileEditor) layer).setDisplaySettings(settings);
            selectedLine = layer;
        }
    }

    public ActionListener createSettingsListener() {
        return new SettingsRefreshListener(this);
    }

    @Override
    public void apply() {
        applySettings();
    }

    /**
     * Reads the layout from settingsPanel, so it needs the settings tabs. It updates every layer
     * whose element kind is PROFILE, rebuilds only the selected line and then repaints all views.
     */
    public void applySettings() {
        settings = settingsPanel.getSettings();
        for (int i = 0; i < MainApp.getLayers().size(); i++) {
            Layer layer = (Layer) MainApp.getLayers().get(i);
            if (layer.getElementKind() != ElementKind.PROFILE) {
                continue;
            }
            layer.setDisplaySettings(settings);  
        }
        if ( selectedLine != null)
        { 
          selectedLine.rebuild();
        }       
        MainApp.mainWindow.refreshAllViews();
    }

    /**
     * Replaces settings even when no line is selected, but applies the layout and repaints only
     * when a line is selected.
     */
    public void applySelectedSettings() {
        settings = settingsPanel.getSettings();
        if (selectedLine != null) {
            selectedLine.setDisplaySettings(settings);
            MainApp.mainWindow.refreshAllViews();
        }
    }

    /**
     * Only the items tied to a selection start disabled. None is added here, so the menu stays
     * empty until items are inserted for a selection.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();

        renameLineItem = new JMenuItem(MainApp.localize("Linienname aendern"));
        renameLineItem.setEnabled(false);
        renameLineItem.addActionListener(new RenameLineListener(this));

        deleteLineItem = new JMenuItem(MainApp.localize("Linie loeschen"));
        deleteLineItem.setEnabled(false);
        deleteLineItem.addActionListener(new DeleteLineListener(this));

        copyLineItem = new JMenuItem(MainApp.localize("Linie kopieren"));
        copyLineItem.setEnabled(false);
        copyLineItem.addActionListener(new OffsetZListener(this));

        showProfileItem = new JMenuItem(MainApp.localize("Kreuzendes Profil anzeigen"));
        showProfileItem.setEnabled(false);
        showProfileItem.addActionListener(new DeleteSelectedListener(this, menu));

        adjustProfileItem = new JMenuItem(MainApp.localize("Linie im kreuzenden Profil anpassen"));
        adjustProfileItem.setEnabled(false);
        adjustProfileItem.addActionListener(new RemoveSelectedListener(this, menu));

        deletePositionItem = new JMenuItem(MainApp.localize("Position oder Bohrung loeschen"));
        deletePositionItem.setEnabled(false);
        deletePositionItem.addActionListener(new DeletePositionListener(this, menu));

        densifyItem = new JMenuItem(MainApp.localize("Linien verdichten"));
        densifyItem.addActionListener(new MaxDistanceListener(this));

        undoItem = new JMenuItem(MainApp.localize("Rueckgaengig"));
        undoItem.addActionListener(new UndoListener(this));

        smoothItem = new JMenuItem(MainApp.localize("Linien glaetten"));
        smoothItem.addActionListener(new SmoothLineListener(this));

        thinItem = new JMenuItem(MainApp.localize("Linien ausduennen"));
        thinItem.addActionListener(new ThinLineListener(this));

        joinItem = new JMenuItem(MainApp.localize("Linien verbinden"));
        joinItem.addActionListener(new ConnectLinesListener(this));

        // A heavyweight popup can appear over heavyweight components, which would hide a
        // lightweight one.
        menu.setLightWeightPopupEnabled(false);

        return menu;
    }

    /**
     *
     * Returns the settings.
     *
     */
    public CrossSectionLayout getSettings() {
        return settings;
    }

    /**
     * Returns the selected line, null when none is selected.
     */
    public Layer getActiveLayer() {
        return selectedLine;
    }

    /**
     *
     * Returns the view pane.
     *
     */
    public ProfileView getBoreProfileView() {
        return getLineView().getProfileCanvas();
    }

    public ProfileWindow getLineView() {
        return lineView;
    }

    /**
     *
     * Returns the bounds of the view.
     *
     */
    public Rectangle2D.Double getViewBounds() {
        return MainApp.mainWindow.getProjectBounds();
    }

    /**
     * Clears the selection and the view, then scans the tree; the last constructed ProfileEditor
     * or ContourLayer becomes selectedLine. A missing style is replaced by a default layout for
     * the settings panel only, and the layer itself gets none. With no match, the view stays
     * cleared.
     */
    @Override
    public void refresh() {
        selectedLine = null;
        Vector lines = treePanel.getObjects();
        lineView.clearLines();
        treePanel.repaintView();
        for (int i = 0; i < lines.size(); i++) {
            Layer layer = (Layer) lines.get(i);
            if ((layer instanceof ProfileEditor || layer instanceof ContourLayer) && layer.isConstructed()) {
                selectedLine = layer;
                CrossSectionLayout styles = (CrossSectionLayout) selectedLine.getStyle();
                if (styles == null) {
                    styles = new CrossSectionLayout();
                }
                if (settingsPanel != null) {
                    settingsPanel.setSettings(styles);
                }
            }
        }
        if (selectedLine != null) {
            lineView.setActiveProfile(selectedLine, true);
            lineView.getProfileCanvas().refreshCanvas();
        }
    }

    public void refreshAllViews() {
        MainApp.mainWindow.refreshAllViews();
    }

    @Override
    public void clearTree() {
        treePanel.clearAllCategories();
        lineView.setActiveProfile(null, false);
    }

    /**
     * A changed line other than the selected one is dropped from the tree; the selected line
     * stays, and refresh then rebuilds the view.
     */
    public void onLineChanged(Layer line) {
        if (line != selectedLine) {
            treePanel.removeObject(line);
        }
        refresh();
    }

    /**
     *
     * Selects the given line and notifies the view.
     *
     */
    public void selectLine(Layer line) {
        selectedLine = line;
        getLineView().getProfileCanvas().setActiveLine(line, true);
        Vector lines = treePanel.getObjects();
        // Emptying the menu drops items from the previous selection; they come back only when
        // rebuildPopupMenu, updateMenuForSelection or setPositionItemEnabled inserts them.
        popupMenu.removeAll();
        for (int i = 0; i < lines.size(); i++) {
            Layer layer = (Layer) lines.get(i);
            if ((layer instanceof ProfileEditor || layer instanceof ContourLayer) && layer.isConstructed()) {
                // Other constructed profile and contour layers are deactivated; the chosen line
                // itself is handled only through the canvas call above.
                if (layer != line) {
                    layer.setActive(false);
                }
            }
        }
    }

    /**
     * Unlike applySettings, this picks layers by ProfileEditor type instead of element kind, works
     * without the settings panel, and also refreshes when a line is selected.
     */
    public void setSettings(CrossSectionLayout styles) {
        settings = styles;
        if (settingsPanel != null) {
            settingsPanel.setSettings(settings);
        }
        for (int i = 0; i < MainApp.getLayers().size(); i++) {
            Layer layer = (Layer) MainApp.getLayers().get(i);
            if (layer instanceof ProfileEditor) {
                ((ProfileEditor) layer).setDisplaySettings(settings);
            }
        }
        if (selectedLine != null) {
            selectedLine.rebuild();
            refresh();
        }
    }

    /**
     * Acts only when the selected line is a ProfileEditor. Enabling records the position index and
     * puts the delete item at the top; disabling resets the index to -1 and removes the item.
     */
    public void setPositionItemEnabled(boolean flag, int index) {
        if (selectedLine instanceof ProfileEditor) {
            if (flag == true) {
                selectedIndex = index;
                deletePositionItem.setEnabled(true);
                popupMenu.insert(deletePositionItem, 0);
            } else {
                selectedIndex = -1;
                deletePositionItem.setEnabled(false);
                popupMenu.remove(deletePositionItem);
            }
        }
    }

    /**
     * The exaggeration goes to the view's setScale, while setScale below sets the view's
     * horizontal zoom.
     */
    public void setExaggeration(float exaggeration) {
        lineView.setScale(exaggeration);
    }

    public void setLabelFont(String label, int width) {
        lineView.setLabelFont(label, width);
    }

    public void setBoreholeView(ViewPane boreholeView) {
        lineView.setBoreholeView(boreholeView);
    }

    /**
     * Keeps only the delete-position item, and only while setPositionItemEnabled has it enabled.
     */
    public void rebuildPopupMenu() {
        popupMenu.removeAll();
        if (deletePositionItem.isEnabled() == true) {
            popupMenu.insert(deletePositionItem, 0);
        }
    }

    /**
     * The reader edition never gets editing items. Inserting at 0 in reverse gives a top-down
     * order of adjust, show, rename, delete, densify, smooth, join, thin, copy, then
     * delete-position.
     */
    public void updateMenuForSelection(boolean isValid, int pointIndex, SceneNode info) {
        rebuildPopupMenu();
        if (MainApp.isReaderEdition) {
            return;
        }
        // The selection snapshot and the line items need a valid selection with a point index of 0
        // or more; the crossing-profile items need only non-null info.
        if (selectedLine instanceof ProfileEditor) {
            selectedInfo = info;
            if (isValid == true && pointIndex > -1) {
                selectedNodes = selectedLine.getNodes();
                selectedValues = selectedLine.getValues();
                selectedPointIndex = pointIndex;
                renameLineItem.setEnabled(true);
                deleteLineItem.setEnabled(true);
                densifyItem.setEnabled(true);
                copyLineItem.setEnabled(true);
                smoothItem.setEnabled(true);
                thinItem.setEnabled(true);
                joinItem.setEnabled(true);
                popupMenu.insert(copyLineItem, 0);
                popupMenu.insert(thinItem, 0);
                popupMenu.insert(joinItem, 0);
                popupMenu.insert(smoothItem, 0);
                popupMenu.insert(densifyItem, 0);
                popupMenu.insert(deleteLineItem, 0);
                popupMenu.insert(renameLineItem, 0);
            }
            if (info != null) {
                showProfileItem.setEnabled(true);
                popupMenu.insert(showProfileItem, 0);
                adjustProfileItem.setEnabled(true);
                popupMenu.insert(adjustProfileItem, 0);
            }
        }
    }

    public void setScale(double scale) {
        lineView.setHorizontalZoom(scale);
    }

    @Override
    public void setElementState(Layer layer, boolean editable, boolean polygonsEditable,
            boolean linesEditable) {

    }

    public void setListener(ViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void setItems(java.util.Vector items) {
    }

    public void fitView() {
        lineView.zoomToFit();
    }

}
