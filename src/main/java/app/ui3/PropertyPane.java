/*
 * Split pane that pairs the object tree with a 3D view window and keeps a name-keyed table of
 * every layer added through it. Adding a layer puts it in the tree, the view and the table;
 * refresh repaints the tree, then walks the table and either selects or re-adds each layer's
 * element in the view before updating it. A global flag chooses whether the left side is a tabbed
 * pane or a vertical split of tree and view settings.
 */
package app.ui3;

import app.MainApp;
import app.render.View3DWindow;
import profile.Layer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import app.listener.DataSetListener;

public class PropertyPane extends SplitPanelBase {

    /**
     * Created in the constructor as a View3DWindow; every view call in this class goes to it.
     */
    private MainPane viewPanel;
    /**
     * Static, so it can be passed to super() before any instance field exists. Mode 3 also makes
     * SplitPanelBase.removeElement do nothing.
     */
    private static int dividerMode = 3;

    /**
     * Layers keyed by name: a later layer with an equal name replaces the earlier entry here,
     * though both were added to tree and view.
     */
    private Hashtable elements = new Hashtable();

    public PropertyPane() {
        // With mode 3 the base class leaves the left side empty, so this constructor places the
        // tree panel itself.
        super(dividerMode);

        viewPanel = new View3DWindow();
        viewPanel.setSplitPane(this);
        setRightComponent(viewPanel);

        setOneTouchExpandable(true);

        if (MainApp.tabbedPropertyPane) {
            JTabbedPane settingsTabs = new JTabbedPane();
            settingsTabs.add(MainApp.localize("Objekte"), treePanel);

            settingsTabs.add(MainApp.localize("Einstellungen"), viewPanel.getSettingsTabs());

            setLeftComponent(settingsTabs);
        } else {
            JSplitPane propSplitPane = new JSplitPane();
            propSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);

            propSplitPane.setLeftComponent(treePanel);
            // Only the split layout passes the tree's object list to the view.
            viewPanel.setItems(treePanel.getObjects());
            propSplitPane.setRightComponent(viewPanel.getSettingsTabs());

            // A resize weight of 1.0 gives all extra height to the tree on top.
            propSplitPane.setResizeWeight(1.0);
            setLeftComponent(propSplitPane);
            propSplitPane.setDividerSize(8);
            propSplitPane.setOneTouchExpandable(true);
            // The pane is validated before the divider is set as a proportion, so 0.8 is measured
            // on a laid-out height and gives the tree 80% of it.
            validate();
            propSplitPane.setDividerLocation(0.8);
        }


        validate();
    }

    public void addElement(Layer element) {
        treePanel.addObject(element);
        viewPanel.addElement(element);
        elements.put(element.getName(), element);
    }

    public MainPane getViewPanel() {
        return viewPanel;
    }

    public DataSetListener getSelection() {
        return viewPanel.getSelectedItem();
    }

    public void refreshViewPanel() {
        viewPanel.repaintAll();
    }

    public void refresh() {

        treePanel.repaintView();

        Enumeration keys = null;

        keys = elements.keys();

        // A Hashtable enumeration has no fixed order, so layers are visited in no particular
        // sequence.
        while (keys.hasMoreElements()) {
            Layer e = (Layer) elements.get(keys.nextElement());

            if (e.isSelected()) {

                viewPanel.selectElement(e.getElement());
            } else {
                viewPanel.addElement(e.getElement());

            }
        }

        viewPanel.updateView();
    }

    /**
     * The layer is selected in the view before it leaves the tree and is hidden.
     */
    public void removeElement(Layer element) {
        viewPanel.selectElement(element);
        treePanel.removeObject(element);
        element.setVisible(false);

    }


    public void setSnapEnabled(boolean enabled) {
        viewPanel.setSnapEnabled(enabled);
    }

    /**
     * Empty; layers reach this pane through addElement instead.
     */
    public void setItems(Vector v) {

    }

    public void setZoom(float z) {
        viewPanel.setZoom(z);
    }

    public void setElementState(Layer layer, boolean editable, boolean polygonsEditable, boolean linesEditable) {

    }

}
