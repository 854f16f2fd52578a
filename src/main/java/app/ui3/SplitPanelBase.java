package app.ui3;

import app.MainApp;
import profile.Layer;

import java.util.Vector;

import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;

/**
 * Split pane with the object tree on the left; subclasses supply the view.
 */

public abstract class SplitPanelBase extends JSplitPane {

    ObjectTreePanel treePanel;
    private int mode;

    /**
     * m is the panel mode. Mode 3 turns removeElement into a no-op.
     */
    public SplitPanelBase(int m) {
        super(JSplitPane.HORIZONTAL_SPLIT);
        mode = m;

        // This changes the shared ToolTipManager, so it affects tooltips application-wide.
        ToolTipManager t = ToolTipManager.sharedInstance();
        t.setLightWeightPopupEnabled(true);

        // The tree is created here, before any subclass constructor runs, so subclasses can place
        // it in their own layout.
        treePanel = new ObjectTreePanel(this, mode);

        if (mode != 3 && mode != 4) {

            setLeftComponent(treePanel);
        }
        // The divider scales with font size; for example, fontSize 12 gives 8 pixels.
        setDividerSize((int) (MainApp.fontSize / 1.5f));
        setContinuousLayout(false);
        setOneTouchExpandable(false);
    }


    public void restoreLayerOrder() {
        treePanel.restoreLayerOrder();
    }

    public ObjectTreePanel getTreePanel() {
        return treePanel;
    }

    public abstract void setItems(Vector o);

    public abstract void refresh();

    public abstract void setElementState(Layer element, boolean editable, boolean polygonsEditable, boolean linesEditable);

    public void clearTree() {
        treePanel.clearAllCategories();
    }

    public void clearProfiles() {
        treePanel.clearProfiles();
    }

    /**
     * A layer deleted from this tree leaves the project and the section editor, and the 3D view if
     * it is displayed.
     */
    public void removeElement(Layer element) {
        if (mode != 3) {
            MainApp.mainWindow.removeSection(element);
            MainApp.mainWindow.removeFromSectionPane(element);
            if (element.isDisplayed()) {
                MainApp.mainWindow.removeFrom3DPane(element);
            }
        }

    }

    public void removeObject(Layer layer) {
        treePanel.removeObject(layer);
    }

}
