/*
 * Selected profiles are first offered to the ProfileEditor layers already loaded, through
 * attachSegments. Whatever is still in the selection afterwards is added as new sections, with the
 * importing and busy flags set around the work.
 */
package app.ui;

import app.MainApp;
import app.dialog.ProfileSelectDialog;
import profile.Layer;
import profile.ProfileEditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Menu action that lets the user pick profile sections from the owner's boreholes and adds them to
 * the model, the 2D view and the section view.
 */
class SelectProfileListener implements ActionListener {

  final MainFrame owner;

  SelectProfileListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    MainApp.isImporting = true;
    final ProfileSelectDialog profileSelectDialog = new ProfileSelectDialog(
        owner.ownerFrame, MainApp.localize("Auswahl der Profilschnitte"), owner.boreholes);
    profileSelectDialog.showDialog();
    String eventString = "OK";
    eventString = profileSelectDialog.getResult();
    if (eventString != null) {
      MainApp.mainWindow.setBusy(true);
      if (eventString.compareToIgnoreCase("OK") == 0) {
        owner.setBusy(true);

        // now add the selected profiles
        final Vector selectedProfiles = profileSelectDialog.getSelectedProfiles();
        boolean finished = true;
        System.out.println(MainApp.localize("geladene Profile") + "=" + selectedProfiles.size());

        // Rounds repeat while the list is non-empty and the last ProfileEditor in elements
        // returned true. Only that last return value counts, because finished is overwritten for
        // each editor. With no ProfileEditor loaded, one round runs and finished stays false.
        while (finished && (selectedProfiles.size() > 0)) {
          finished = false;
          for (int i = 0; i < owner.elements.size(); i++) {
            Layer layer = (Layer) owner.elements.get(i);
            if (layer instanceof ProfileEditor) {
              finished = ((ProfileEditor) layer).attachSegments(selectedProfiles);
            }
          }
        }
        // add all remaining profiles
        if (selectedProfiles.size() > 0) {
          owner.view2DPane.setPaintSuspended(true);
          for (int i = 0; i < selectedProfiles.size(); i++) {
            ProfileEditor profile = (ProfileEditor) selectedProfiles.get(i);

            owner.addObject((Layer) profile);
            owner.openProjectItem.setEnabled(false);
            owner.openForTransformationItem.setEnabled(false);
            owner.recentProjectsMenu.setEnabled(false);
            owner.sectionPane.onRecordAdded(profile);
            owner.view2DPane.addElement((Layer) profile);
          }

          owner.view2DPane.setPaintSuspended(false);
          owner.sectionPane.refresh();
          owner.sectionPane.getLineView().refreshLayers();

        }
        owner.setBusy(true);
      }
    }

    MainApp.isImporting = false;
    MainApp.mainWindow.setBusy(false);
  }

}
