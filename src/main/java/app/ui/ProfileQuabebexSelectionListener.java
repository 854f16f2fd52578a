/*
 * Lets the user choose boreholes from the imported profiles and builds one profile editor layer
 * from them. The editor is added to the frame, the 2D view and the section view.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.dialog.QuabebexImportDialog;
import profile.Layer;
import profile.ProfileEditor;

// activate profile editor for selected quabebex profiles
class ProfileQuabebexSelectionListener implements ActionListener {
    final MainFrame frame;

    ProfileQuabebexSelectionListener(MainFrame frame) {
        this.frame = frame;
    }

    /**
     * Like the drill map import, but builds a profile editor. It leaves MainApp.quabebexFile and
     * layerFile untouched.
     */
    public void actionPerformed(ActionEvent e) {
    QuabebexImportDialog bipd = new QuabebexImportDialog(
            frame.ownerFrame, MainApp.localize("Auswahl der Bohrungen fuer Profil"), frame.boreholes);
    bipd.showDialog();
    String buttonPressed = "OK";
    buttonPressed = bipd.getStatus();
    // Continues only when the dialog status is "OK" in any letter case; a null status counts as
    // cancel.
    if (buttonPressed == null || buttonPressed.compareToIgnoreCase("OK") != 0) return;
    Vector selectedProfiles = bipd.getBoreholes();
    // The editor is named after the file name chosen in the dialog.
    ProfileEditor editor= new ProfileEditor(bipd.getFileName());
    for (int i=0; i<selectedProfiles.size(); i++) {
        String title=(String)selectedProfiles.get(i);
        QuabebexProfile bp =(QuabebexProfile)frame.boreholes.get(title);
        // Titles with no entry in frame.boreholes are skipped, and rebuild runs once after all
        // profiles have been added.
        if (bp != null) editor.addQuabebexAndRedraw(bp);
    }
    editor.rebuild();
    frame.addObject((Layer) editor);
    frame.view2DPane.addElement((Layer) editor);
    frame.sectionPane.onRecordAdded(editor);
  }
}
