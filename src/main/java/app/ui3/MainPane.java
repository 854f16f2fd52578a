/*
 * Root pane for a view placed beside the object tree; a subclass overrides only the calls it
 * supports and inherits inert defaults for the rest.
 */
package app.ui3;

import app.listener.DataSetListener;
import profile.Layer;

import java.awt.Cursor;
import java.util.Vector;

import javax.swing.JRootPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * Base view panel; every method is an empty default for subclasses.
 */

public class MainPane extends JRootPane {

    /**
     * Public cursors left for subclasses to assign; this class sets neither, so both stay null
     * here.
     */
    public Cursor resizeCursor;
    public Cursor moveCursor;

    public MainPane() {
    }

    /**
     * Null here, and PropertyPane.getSelection passes this value straight on to its callers.
     */
    public DataSetListener getSelectedItem() {
        return null;
    }

    /**
     * PropertyPane adds this result directly as a tab or as the lower half of a split pane.
     */
    public JTabbedPane getSettingsTabs() {
        return null;
    }

    public boolean isEditing() {
        return false;
    }

    public void setMode(int mode) {

    }

    public void updateView() {

    }

    public void selectElement(Layer e) {

    }

    public void setSnapEnabled(boolean enabled) {

    }

    public void reset() {

    }

    public void clearSelection() {

    }

    public void repaintAll() {

    }

    /**
     * In PropertyPane's split layout this receives the tree panel's object list.
     */
    public void setItems(Vector v) {

    }

    public void setShowGrid(boolean grid) {

    }

    public void setLocked(boolean locked) {

    }

    /**
     * Set zoom factor
     *
     * @param z zoom factor
     */
    public void setZoom(float z) {

    }

    /**
     * PropertyPane calls this right after creating its view, handing over itself as the split
     * pane.
     */
    public void setSplitPane(JSplitPane p) {

    }

    public void addElement(Layer element) {

    }

    public void setPanelWidth(int w) {

    }

    public void setBusy(boolean busy) {

    }

}
