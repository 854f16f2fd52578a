/*
 * Lets the user pick a save file for the owning ProjectSaveDialog, offering a single file type
 * chosen from the owner's extension. When a path is chosen, it is written into the owner, shown in
 * its field, and the owner's OK button is enabled.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

/**
 * Browse-Listener for Choosing of a file within a file dialog
 * 
 */
class ProjectSaveBrowseListener implements ActionListener
{

    final ProjectSaveDialog owner;

    ProjectSaveBrowseListener(ProjectSaveDialog d)
    {
        owner = d;
    }

    public void actionPerformed(ActionEvent ev)
    {
        Vector descriptions = new Vector();
        Vector extensions = new Vector();
        // The comparison ignores case, so "gsipr" or "GSIPR" offers the GSIPR entry; any other
        // extension, not just "svp", falls to the SVP entry.
        if ( owner.extension.compareToIgnoreCase("gsipr") == 0) {
            descriptions.add(new String(MainApp.getAppTitle() + " "
                    + MainApp.localize("-Projekt *.GSIPR")));
            extensions.add(new String("GSIPR"));
        } else {
            descriptions.add(new String(MainApp.getAppTitle() + " "
                    + MainApp.localize("-SVP *.SVP")));
            extensions.add(new String("SVP"));
        }
        
        // savedPath, the field and the OK button
        // change only for a non-null path.
        String path = FileDialogs.saveFile(MainApp.getAppTitle() + " - "
                + MainApp.localize("Projekt speichern"), descriptions,
                extensions, owner.dialog);
        if (path != null) {
            // savedPath is assigned first because the next-but-one line shows it in the field.
            owner.savedPath = path;
            owner.okButton.setEnabled(true);
            owner.pathField.setText(owner.savedPath);
        }
    }
}
