/*
 * Fills the grid settings dialog's extent and cell size fields from the grid layer named in its
 * feature combo box and locks them. When no such grid is chosen, it unlocks the fields for manual
 * entry instead.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import contour.ElevationGrid;
import profile.GridView;
import profile.Layer;

class StatsItemSelectionListener implements ActionListener {

    final GridSettingsDialog dialog;

    StatsItemSelectionListener(GridSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts only while dialog.updatingKeys is true; any other selection change leaves the fields
        // untouched.
        if (!dialog.updatingKeys)
            return;
        ElevationGrid grid = null;
        // The placeholder "-" means no layer is chosen; the fields are enabled and keep their
        // text.
        if (!dialog.featureCombo.getSelectedItem().equals("-")) {
            Vector layers = MainApp.mainWindow.getLayers();
            int numLayers = layers.size();
            Layer layer;
            // The first GridView whose name equals the selected item wins; other layer types with
            // the same name are skipped.
            for (int i = 0; i < numLayers; i++) {
                layer = (Layer) layers.get(i);
                if ((layer instanceof GridView)
                        && (layer.getName().equals(dialog.featureCombo.getSelectedItem()))) {
                    grid = ((GridView) layer).getGrid();
                    break;
                }
            }
            // Values are written with the dialog's shared format, and the fields are disabled so
            // the extent and cell size stay tied to the chosen grid.
            if (grid != null) {
                dialog.xMinField.setText(GridSettingsDialog.format.format(grid.getOriginX()));
                dialog.yMinField.setText(GridSettingsDialog.format.format(grid.getOriginY()));
                dialog.xMaxField.setText(GridSettingsDialog.format.format(grid.getMaxXValue()));
                dialog.yMaxField.setText(GridSettingsDialog.format.format(grid.getMaxYValue()));
                dialog.cellSizeField
                        .setText(GridSettingsDialog.format.format(grid.getCellSize()));
                dialog.xMinField.setEnabled(false);
                dialog.yMinField.setEnabled(false);
                dialog.xMaxField.setEnabled(false);
                dialog.yMaxField.setEnabled(false);
                dialog.cellSizeField.setEnabled(false);
                return;
            } else {
                // No grid layer has that name, so the fields are enabled again but their text is
                // left as it was.
                dialog.xMinField.setEnabled(true);
                dialog.yMinField.setEnabled(true);
                dialog.xMaxField.setEnabled(true);
                dialog.yMaxField.setEnabled(true);
                dialog.cellSizeField.setEnabled(true);
                return;
            }
        } else {
            dialog.xMinField.setEnabled(true);
            dialog.yMinField.setEnabled(true);
            dialog.xMaxField.setEnabled(true);
            dialog.yMaxField.setEnabled(true);
            dialog.cellSizeField.setEnabled(true);
            return;
        }
    }
}
