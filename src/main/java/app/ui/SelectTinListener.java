/*
 * For each name selected, the TIN is read from the dialog's project and added. 2D painting is
 * suspended for the loop, and MainApp.isImporting stays true until the end.
 */
package app.ui;

import app.MainApp;
import app.dialog.TinSelectionDialog;
import app.model.ProjectXmlHandler2;
import profile.TinViewObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Adds the TINs selected in a TinSelectionDialog to the model, the 2D view and the section
 * view.
 */
class SelectTinListener implements ActionListener {

  final MainFrame owner;

  SelectTinListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    MainApp.isImporting = true;
    final TinSelectionDialog tinSelectionDialog = new TinSelectionDialog(owner.ownerFrame,
        MainApp.localize("Auswahl der TINs"));

    tinSelectionDialog.showDialog();
    String eventString = "Cancel";
    if (tinSelectionDialog.getResult() != null) {
      if (tinSelectionDialog.getResult().compareToIgnoreCase("OK") == 0) {
        owner.setBusy(true);
        // now add the selected layers
        final Vector<?> selectedlayers = tinSelectionDialog.getSelection();

        int i;
        owner.view2DPane.setPaintSuspended(true);
        final ProjectXmlHandler2 project = tinSelectionDialog.getProject();
        // Without a project from the dialog nothing is added, although the paint and busy states
        // are still reset below.
        if (project != null) {

          for (i = 0; i < selectedlayers.size(); i++) {
            eventString = (String) selectedlayers.get(i);
            // Unlike the fault and layer imports, no check is made for an already loaded layer of
            // the same name, so a TIN chosen again is passed to addObject again.
            if (eventString != null) {
              final TinViewObject m = project.getTin(eventString);
              owner.addObject(m);
              // Adding a TIN disables opening another project from the menus.
              owner.openProjectItem.setEnabled(false);
              owner.openForTransformationItem.setEnabled(false);
              owner.recentProjectsMenu.setEnabled(false);
              owner.view2DPane.addElement(m);
              owner.sectionPane.onRecordAdded(m);
            }
          }
        }

        owner.view2DPane.setPaintSuspended(false);

        owner.setBusy(false);
      }
    }
    MainApp.mainWindow.setBusy(false);
    MainApp.isImporting = false;
  }

}
