/*
 * Each time the action fires, builds a new RasterExtractionDialog on the main window's parent
 * window and calls showDialog on it; the dialog is not kept afterwards.
 */
package app.ui;

import app.extraction.ui.RasterExtractionDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VoxelExtractionOpener implements ActionListener {
    final MainFrame mainWindow;

    VoxelExtractionOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        RasterExtractionDialog extract = new RasterExtractionDialog(mainWindow.parentWindow, "VoxelExtractionsWindow -  (c) Example Geodata Ltd");
        extract.showDialog();
    }
}
