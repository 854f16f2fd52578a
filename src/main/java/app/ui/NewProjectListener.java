/*
 * Resets the application to an empty project once the user confirms. It hides the main window and
 * starts a fresh viewer with a single empty argument. It then deletes SSVtmp files from the system
 * temp directory and clears every view and the shared layer list. Finally it sets the
 * project-related fields of MainApp and the main window back to empty or null.
 */
package app.ui;

import app.MainApp;
import app.ui2.FaultRegistry;
import app.ui2.LegacyLegendPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class NewProjectListener implements ActionListener {
    final MainFrame mainWindow;

    NewProjectListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        if (JOptionPane.showConfirmDialog(mainWindow.ownerFrame,
            MainApp.localize("Alle Objekte werden geloescht - fortsetzen") + "?",
            MainApp.localize("Neues Projekt"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        String[] blank = new String[1];
        blank[0] = "";
        // Everything from here on runs without further checks, so the confirmation above is the
        // only way to back out.
        MainApp.mainWindow.setVisible(false);

        MainFrame.launchViewer(blank);
        // Only files in java.io.tmpdir whose names match SSVtmp are removed.
        FaultRegistry.deleteMatching(System.getProperty("java.io.tmpdir"), "SSVtmp");
        // The 3D view is disabled and the 2D view enabled while clearing; both states are
        // reversed below.
        mainWindow.view3DPane.setEnabled(false);
        mainWindow.view2DPane.setEnabled(true);
        mainWindow.sectionPane.clearTree();
        mainWindow.view2DPane.clearObjects();
        mainWindow.view3DPane.clearTree();
        mainWindow.logViewPane.clearTree();
        // This empties the shared layers vector that every MainApp.layers user sees.
        MainApp.layers.removeAllElements();
        System.gc();
        // With the project empty, opening a project and the recent-projects menu are enabled
        // again.
        mainWindow.openProjectItem.setEnabled(true);
        mainWindow.recentProjectsMenu.setEnabled(true);
        mainWindow.view3DPane.setEnabled(true);
        mainWindow.view2DPane.setEnabled(false);
        MainApp.plgFileAux = null;
        MainApp.legendPath = null;
        MainApp.blgFile = null;
        MainApp.plgFile = null;
        // The old legend panel is replaced by a new empty one rather than cleared.
        MainApp.parameterLegend = new LegacyLegendPanel();
        MainApp.dtmLayerName = null;
        MainApp.activeLayer = null;
        MainApp.boreholes.clear();
        MainApp.isBidExported = false;
        mainWindow.multiCriteriaDialog = null;
        mainWindow.viewer = null;
        // reset the extent to an empty (inverted) box
        mainWindow.boundingBox.minX = 9.999999944957273E32;
        mainWindow.boundingBox.maxX = -9.999999944957273E32;
        mainWindow.boundingBox.minY = 9.999999944957273E32;
        mainWindow.boundingBox.maxY = -9.999999944957273E32;
        mainWindow.boundingBox.minZ = 9.999999944957273E32;
        mainWindow.boundingBox.maxZ = -9.999999944957273E32;
        // Only the reader edition re-enables the geofactor raster item; other editions leave that
        // item unchanged.
        if (MainApp.isReaderEdition)
            mainWindow.geofactorRasterItem.setEnabled(true);
        MainApp.viewBounds.minX = 9.999999944957273E32;
        mainWindow.importedSections.removeAllElements();
        MainApp.forgetProjectFiles();
        MainApp.clearParameters();
    }
}
