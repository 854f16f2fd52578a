/*
 * Handles the GridSaveDialog directory button. A directories-only file chooser starts in the
 * application's default directory, and an approved choice is written into the dialog's read-only
 * directory field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import app.MainApp;

class GridDirectoryListener implements ActionListener {
    final GridSaveDialog dialog;

    GridDirectoryListener(GridSaveDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Chooses the directory the grids are written to; it is taken over with OK.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(MainApp.getDefaultDirectoryFile());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setDialogTitle(MainApp.localize("Auswahl des Verzeichnisses"));
        // Cancelling the chooser leaves the field unchanged; a "-" still there makes takeFields
        // return false.
        if (chooser.showOpenDialog(dialog) == JFileChooser.APPROVE_OPTION) {
            File dir = chooser.getSelectedFile();
            dialog.directoryField.setText(dir.getPath());
        }
    }
}
