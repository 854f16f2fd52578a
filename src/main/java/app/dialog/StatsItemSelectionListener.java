package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import contour.ElevationGrid;
import profile.GridView;
import profile.Layer;

/**
 * Keeps the grid extent fields of GridSettingsDialog in step with the feature chosen in its combo
 * box.
 */
class StatsItemSelectionListener implements ActionListener {

    final GridSettingsDialog panel;

    StatsItemSelectionListener(GridSettingsDialog panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts only while panel.updatingKeys is true; any other selection change leaves the fields
        // untouched.
        if (!panel.updatingKeys)
            return;
        ElevationGrid grid = null;
        // The "-" entry enables all five fields for manual input and fills in nothing.
        if (!panel.featureCombo.getSelectedItem().equals("-")) {
            Vector layers = MainApp.mainWindow.getLayers();
            int numLayers = layers.size();
            Layer layer;
            // The first GridView layer whose name equals the selected item wins; later layers with
            // the same name are never read.
            for (int i = 0; i < numLayers; i++) {
                layer = (Layer) layers.get(i);
                if ((layer instanceof GridView)
                        && (layer.getName().equals(panel.featureCombo.getSelectedItem()))) {
                    grid = ((GridView) layer).getGrid();
                    break;
                }
            }
            // A matched grid fills the fields from its origin, maxima and cell size, then locks
            // them so they cannot disagree with that grid.
            if (grid != null) {
                panel.xMinField.setText(GridSettingsDialog.format.format(grid.getOriginX()));
                panel.yMinField.setText(GridSettingsDialog.format.format(grid.getOriginY()));
                panel.xMaxField.setText(GridSettingsDialog.format.format(grid.getMaxXValue()));
                panel.yMaxField.setText(GridSettingsDialog.format.format(grid.getMaxYValue()));
                panel.cellSizeField
                        .setText(GridSettingsDialog.format.format(grid.getCellSize()));
                panel.xMinField.setEnabled(false);
                panel.yMinField.setEnabled(false);
                panel.xMaxField.setEnabled(false);
                panel.yMaxField.setEnabled(false);
                panel.cellSizeField.setEnabled(false);
                return;
            } else {
                // No matching layer: the fields are enabled again but keep whatever text they
                // held.
                panel.xMinField.setEnabled(true);
                panel.yMinField.setEnabled(true);
                panel.xMaxField.setEnabled(true);
                panel.yMaxField.setEnabled(true);
                panel.cellSizeField.setEnabled(true);
                return;
            }
        } else {
            panel.xMinField.setEnabled(true);
            panel.yMinField.setEnabled(true);
            panel.xMaxField.setEnabled(true);
            panel.yMaxField.setEnabled(true);
            panel.cellSizeField.setEnabled(true);
            return;
        }
    }
}
