/*
 * Creates a ZonalStatsDialog on the main window's parent window each time the action fires. The
 * instance is discarded, and no show method is called on it here.
 */
package app.ui;

import app.grid.ZonalStatsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RasterStatisticsOpener implements ActionListener {
    final MainFrame mainWindow;

    RasterStatisticsOpener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        ZonalStatsDialog rd = new ZonalStatsDialog(mainWindow.parentWindow, "RasterStatistics to Polygonshape, beta version -  (c) Example Geodata Ltd");
    }
}
