/*
 * Each time the action fires, builds a new VoxelExportDialog on the main window's parent window
 * and calls showDialog on it; no instance is kept between actions.
 */
package app.ui;

import app.extraction.ui.VoxelExportDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VoxelExportOpener implements ActionListener {
    final MainFrame mainWindow;

    VoxelExportOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        VoxelExportDialog export = new VoxelExportDialog(mainWindow.parentWindow, "VoxelExportWindow -  (c) Example Geodata Ltd");
        export.showDialog();
    }
}
