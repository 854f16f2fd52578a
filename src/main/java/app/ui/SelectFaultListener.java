/*
 * Adds faults chosen in a FaultSelectionDialog to the model, the 2D view and the section view.
 * Each selected name is looked up in the dialog's project. If a Fault with that name, ignoring
 * case, is already among owner.elements, the name is only reported. 2D painting is suspended while
 * faults are added, and MainApp.isImporting stays true until the end.
 */
package app.ui;

import app.MainApp;
import app.dialog.FaultSelectionDialog;
import app.model.ProjectXmlHandler2;
import profile.Fault;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class SelectFaultListener implements ActionListener {

  final MainFrame owner;

  SelectFaultListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {

    MainApp.isImporting = true;
    final FaultSelectionDialog faultSelectionDialog = new FaultSelectionDialog(owner.ownerFrame,
        MainApp.localize("Auswahl der Stoerungen"));

    faultSelectionDialog.showDialog();
    String eventString = "Cancel";
    if (faultSelectionDialog.getResult() != null) {
      if (faultSelectionDialog.getResult().compareToIgnoreCase("OK") == 0) {
        owner.setBusy(true);
        // now add the selected layers
        final Vector<?> selectedlayers = faultSelectionDialog.getSelection();

        int i, j;
        Layer p3d = null;
        owner.view2DPane.setPaintSuspended(true);
        final ProjectXmlHandler2 project = faultSelectionDialog.getProject();
        if (project != null) {
          for (j = 0; j < selectedlayers.size(); j++) {
            i = 0;
            eventString = (String) selectedlayers.get(j);
            p3d = null;
            boolean isAdded = false;
            // Only a Fault blocks the import; a layer of another type with the same name does not.
            // The scan stops at the first matching Fault.
            if (owner.elements.size() > 0) {
              i = 0;
              while (i < owner.elements.size()) {
                @SuppressWarnings("unchecked")
                final Layer layer = (Layer) owner.elements.get(i);
                final String tmp = layer.getName();
                if (eventString.compareToIgnoreCase(tmp) == 0) {
                  if (layer instanceof Fault) {
                    System.out.println("FaultName " + tmp);
                    isAdded = true;
                    break;
                  }
                }
                i++;
              }
            }
            if (eventString != null) {
              if (!isAdded) {
                final Fault f = project.getFault(eventString);
                // now calculate vertical extension of Fault
                f.buildVerticalExtension();
                owner.addObject((Layer) f);
                // Once a fault has been added, opening another project, opening for transformation
                // and the recent-projects menu are disabled.
                owner.openProjectItem.setEnabled(false);
                owner.openForTransformationItem.setEnabled(false);
                owner.recentProjectsMenu.setEnabled(false);
                owner.view2DPane.addElement((Layer) f);
                owner.sectionPane.onRecordAdded((Layer) f);
              } else {
                System.out.println("Fault " + eventString + " allready exists");
              }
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
