package app.ui3;

import app.LogLayout;
import app.MainApp;
import app.quabebex.BoreProfileDialog;
import app.quabebex.QuabebexProfile;
import app.dialog.SettingsPanel;
import app.listener.Observer;
import profile.BohrProfileLayer;
import profile.Layer;

import java.util.Vector;

import javax.swing.JTabbedPane;

/**
 * Quabebex log view with an object tree and a style edit dialog.
 */

public class ViewPane extends SplitPanelBase implements Observer {

    private BoreProfileDialog editDialog;
    private DrillLogPane logPane;
    private SettingsPanel settingsPanel;
    private SplitPanelBase owner = this;

    // settings
    private LogLayout defaultStyle = new LogLayout(5.0f, 25.0f, "1", true, true, false);
    /**
     * Starts with the same values as the default style but is a separate object, so editing one
     * leaves the other unchanged.
     */
    private LogLayout hoverStyle = new LogLayout(5.0f, 25.0f, "1", true, true, false);
    /** Whether the edit dialog was opened on the hover style rather than the default style. */
    private boolean editingHover;

    public ViewPane() {
        // Mode 0 lets SplitPanelBase.removeElement take deleted layers out of the main window.
        super(0);

        setOpaque(true);
        logPane = new DrillLogPane();
        setRightComponent(logPane);
        setOneTouchExpandable(true);

        if (MainApp.isTnoEdition) {
            // In the TNO edition a wider default style replaces the initial one; the hover
            // style keeps its values.
            defaultStyle = new LogLayout(25.0f, 75.0f, 1, true, false, false);
        }

        if (MainApp.showSettingsTabs) {
            settingsPanel = new SettingsPanel();
            JTabbedPane tabs = new JTabbedPane();
            tabs.add(MainApp.localize("Objekte"), treePanel);

            tabs.add(MainApp.localize("Einstellungen"), settingsPanel);
            setLeftComponent(tabs);
        }

        editDialog = new BoreProfileDialog();

        editDialog.setLocationRelativeTo(owner);
        editDialog.setListener(this);


    }


    /**
     * Profiles in model mode use the hover style when one is set; all others get the default
     * style.
     */
    public void addObject(QuabebexProfile object) {

        if (object.modelMode && hoverStyle != null) {
            this.addObjectWithStyle(object, hoverStyle);
        } else {
            this.addObjectWithStyle(object, null);
        }

    }


    public void addObjectWithStyle(QuabebexProfile object, LogLayout style) {

        // Existing layers are matched case-insensitively against the profile's display name. A
        // match is shown again rather than added twice.
        boolean isPresent = false;
        Layer element = null;

        if (object == null) {
            return;
        }

        for (int i = 0; i < MainApp.getLayers().size(); i++) {
            element = (Layer) MainApp.getLayers().get(i);

            if (element.getName().compareToIgnoreCase(object.getDisplayName()) == 0) {
                isPresent = true;
                break;
            }
        }

        if (!isPresent) {

            BohrProfileLayer object3d = new BohrProfileLayer(object);

            if (style == null) {
                object3d.setSettings(defaultStyle);
            } else {
                object3d.setSettings(style);
                // This writes into the given object, so passing hoverStyle changes hoverStyle's
                // own width to the default width.
                style.width = defaultStyle.width;
                // A style without column1 falls back to the default style.
                if (style.column1 == null) {
                    object3d.setSettings(defaultStyle);
                }
            }

            treePanel.addObject(object3d);

            MainApp.getLayers().add(object3d);

            logPane.showLog(object3d, true);

        } else {

            // element is the matched layer. It is cast to BohrProfileLayer, so no other layer type
            // may share a quabebex's name.
            if (element != null) {
                if (!element.isActive()) {
                    treePanel.hideObject(element);
                }
                logPane.showLog((BohrProfileLayer) element, true);

            }
        }

        if (this.settingsPanel != null && this.settingsPanel.isOverviewSelected()) {
            logPane.fitView();
        }
        // refresh then shows the last active profile in the tree.
        this.refresh();

    }


    /**
     * Stores the dialog result as the style the dialog was opened on (applyEdit: as the hover or
     * default style, depending on the shown log's mode). Then it restyles every quabebex layer:
     * filled ones get the hover style, the rest the default.
     */
    @Override
    public void apply() {
        applyEdit(editingHover);
    }

    public void applyEdit() {

        // Nothing is applied when no log is shown.
        if (logPane.getLogData() == null) {
            return;
        }

        applyEdit(logPane.getLogData().modelMode);
    }

    private void applyEdit(boolean hover) {

        if (hover) {
            hoverStyle = editDialog.getSettings();
        } else {

            defaultStyle = editDialog.getSettings();
        }

        for (int i = 0; i < MainApp.getLayers().size(); i++) {
            if (MainApp.getLayers().get(i) instanceof BohrProfileLayer) {
                BohrProfileLayer object3d = (BohrProfileLayer) MainApp.getLayers().get(i);

                if (object3d.isFilled()) {
                    object3d.setSettings(hoverStyle);
                } else {
                    object3d.setSettings(defaultStyle);
                }
            }
        }

        refresh();
    }

    public void editDefaultStyle() {

        editingHover = false;
        editDialog.loadSettings(defaultStyle);
        editDialog.setVisible(true);
        // Applies only when the dialog ended with OK and returned settings.
        if (editDialog.getCancelState() == "OK" &
                editDialog.getSettings() != null) {

            applyEdit(false);
        }

    }

    public void editHoverStyle() {

        editingHover = true;
        editDialog.editSettings(hoverStyle);
        editDialog.setVisible(true);
        if (editDialog.getCancelState() == "OK" &
                editDialog.getSettings() != null) {

            applyEdit(true);
        }


    }

    /**
     * The drill log view on the right side of the pane.
     */
    public DrillLogPane getLogView() {
        return logPane;
    }

    public QuabebexProfile getSelection() {
        return logPane.getLogData();

    }

    public LogLayout getDefaultStyle() {
        return defaultStyle;
    }

    public LogLayout getHoverStyle() {
        return hoverStyle;
    }


    public void setItems(Vector objects) {

    }

    /**
     * Shows the last active profile in tree order; if none is active, the current log stays. Every
     * tree object must be a BohrProfileLayer because of the cast.
     */
    public void refresh() {

        Layer element;
        BohrProfileLayer object = null;
        boolean hide = true;

        Vector vects = treePanel.getObjects();

        for (int i = 0; i < vects.size(); i++) {
            element = (BohrProfileLayer) vects.get(i);
            if (element.isActive()) {
                hide = false;
                object = (BohrProfileLayer) element;
            }
        }

        if (!hide) {
            logPane.showLog(object, true);
        }
    }


    /**
     * Layers are not restyled here; applyEdit does that.
     */
    public void setDefaultStyle(LogLayout s) {
        defaultStyle = s;
    }

    public void setHoverStyle(LogLayout s) {
        hoverStyle = s;
    }

    public void setElementState(Layer layer, boolean editable, boolean polygonsEditable, boolean linesEditable) {

    }
}
