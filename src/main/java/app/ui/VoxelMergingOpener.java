/*
 * Builds a new VoxelCombineDialog on the main window's parent window each time the action fires.
 * No show method is called here, and the instance is discarded.
 */
package app.ui;

import app.extraction.ui.VoxelCombineDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VoxelMergingOpener implements ActionListener {
    final MainFrame mainWindow;

    VoxelMergingOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        VoxelCombineDialog vc = new VoxelCombineDialog(mainWindow.parentWindow, "Voxel Merging -  (c) Example Geodata Ltd");
    }
}
