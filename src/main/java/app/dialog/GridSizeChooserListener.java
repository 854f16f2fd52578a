/*
 * Asks the user for the maximum cell count per grid from a fixed list, stores it globally in
 * MainApp.maxGridSize and echoes the choice in the options dialog's field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class GridSizeChooserListener implements ActionListener {

    final OptionsDialog dialog;

    GridSizeChooserListener(OptionsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String[] possibleValues = {"20000000", "10000000", "5000000", "4000000",
                "2000000", "1000000", "500000", "275000", "200000", "100000",
                "50000", "25000", "10000"};
        String selectedGridSize = (String) JOptionPane.showInputDialog(MainApp.mainWindow,
                MainApp.localize("Maximale Zellenanzahl pro Raster"),
                MainApp.localize("Festlegen der Rastergroesse"),
                JOptionPane.PLAIN_MESSAGE, null, possibleValues, possibleValues[0]);
        // Null means the input dialog was cancelled; then neither the global limit nor the field
        // changes.
        if (selectedGridSize != null) {
            // Fallback if parsing fails: the limit becomes 1000000 while the field still shows the
            // selected text.
            int maxAllowedPts = 1000000;
            try {
                maxAllowedPts = Integer.parseInt(selectedGridSize);
            } catch (NumberFormatException nfe) {
            }
            MainApp.maxGridSize = maxAllowedPts;
            dialog.maxCellCountField.setText(selectedGridSize);
        }
    }
}
