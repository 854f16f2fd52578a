/*
 * Creates a RasterOutlierDialog on the main window's parent window each time the action fires. The
 * instance is not kept, and no show method is called here.
 */
package app.ui;

import app.grid.RasterOutlierDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RasterCleaningOpener implements ActionListener {
    final MainFrame mainWindow;

    RasterCleaningOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        RasterOutlierDialog rd = new RasterOutlierDialog(mainWindow.parentWindow, "RasterCleaning, beta version -  (c) Example Geodata Ltd");
    }
}
