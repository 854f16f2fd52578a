/*
 * Lets the user choose boreholes and shows them as a drill log map layer in the frame, the 2D view
 * and the section view. The dialog's layer and sample paths are stored globally, but only on the
 * first import.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.LogLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.dialog.QuabebexImportDialog;
import app.dialog.DrillMapSettingsDialog;
import profile.DrillLogMap;
import profile.Layer;

// activate drillmap for imported and selected quabebex profiles
class QuabebexSelectionListener implements ActionListener {
    final MainFrame frame;

    QuabebexSelectionListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent ev) {
    QuabebexImportDialog bipd = new QuabebexImportDialog(frame.ownerFrame, MainApp.localize("Auswahl der Bohrungen"), frame.boreholes);
    bipd.showDialog();
    String buttonPressed = "OK";
    buttonPressed = bipd.getStatus();
    // Accepts "OK" in any letter case; a null status is treated as cancel.
    if (buttonPressed == null || buttonPressed.compareToIgnoreCase("OK") != 0) return;
    // Only paths that are still unset are filled, so later imports keep the paths from the first.
    if (MainApp.quabebexFile == null) {
        MainApp.quabebexFile = bipd.getLayerPath();
    }
    if (MainApp.layerFile == null) {
        MainApp.layerFile = bipd.getSamplePath();
    }
    Vector selectedProfiles = bipd.getBoreholes();
    DrillLogMap map = new DrillLogMap(bipd.getFileName());
    DrillMapSettingsDialog dmds = null;
    dmds = new DrillMapSettingsDialog(MainApp.mainWindow, "");
      // The settings dialog gets its log layout before it is attached to the map.
      dmds.setLogLayout(new LogLayout());
      map.setDisplaySettings(dmds);
    // Titles missing from frame.boreholes are skipped, and reset then runs once over all the added
    // logs.
    for (int i=0; i<selectedProfiles.size(); i++) {
        String title=(String)selectedProfiles.get(i);
        QuabebexProfile bp =(QuabebexProfile)frame.boreholes.get(title);
        if (bp != null) map.addDrillLog(bp);
    }
    map.reset();
    frame.addObject(map);
    frame.view2DPane.addElement((Layer) map);
    frame.sectionPane.onRecordAdded(map);
  }
}
