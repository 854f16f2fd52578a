/*
 * Imports geological units chosen in a LayerSelectionDialog, either updating units already loaded
 * or adding new ones from the dialog's project. It needs a project from TinModelBuilder; without
 * one only a warning is shown. For each selected name, every matching GeologicalUnit in
 * owner.elements receives the dialog's lines, paths and unit points. A name with no loaded unit is
 * added to the model, the 2D view and the section view, but only if the project's unit names
 * contain it. MainApp.isImporting stays true until the end.
 */
package app.ui;

import app.MainApp;
import app.dialog.LayerSelectionDialog;
import app.math.Point3d;
import app.model2.TinModelBuilder;
import profile.GeologicalUnit;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class ImportLayerListener implements ActionListener {

  final MainFrame owner;

  ImportLayerListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    MainApp.isImporting = true;
    if (TinModelBuilder.getProject() != null) {
      // The unit names are fetched before the dialog opens and decide, for names with no loaded
      // unit, whether they may be added.
      final Vector<?> unitNames = TinModelBuilder.getProject().getUnitNames(1);

      final LayerSelectionDialog layerSelectionDialog = new LayerSelectionDialog(
          owner.ownerFrame, MainApp.localize("Auswahl der Schichtdaten"));

      layerSelectionDialog.showDialog();
      String eventString = layerSelectionDialog.getResult();

      if (eventString != null) {
        if (eventString.compareToIgnoreCase("OK") == 0) {
          owner.setBusy(true);
          // zunächst alle Ansichten aktualisieren
          owner.refreshAllViews();
          // now add the selected layers
          final Vector<?> selectedlayers = layerSelectionDialog.getSelectedNames();

          int j;
          int i = 0;
          // now add the selected layers
          owner.view2DPane.setPaintSuspended(true);
          for (j = 0; j < selectedlayers.size(); j++) {
            eventString = (String) selectedlayers.get(j);
            final Vector<?> lines = layerSelectionDialog.getLines(eventString);
            final Vector<?> traces = layerSelectionDialog.getPaths(eventString);
            final Point3d[] units = layerSelectionDialog.getUnits(eventString);
            final Point3d[] addunits = layerSelectionDialog.getAltUnits(eventString);
            i = 0;
            boolean isAdded = false;
            if (owner.elements.size() > 0) {
              i = 0;
              // update every existing unit of the same name
              while (i < owner.elements.size()) {
                @SuppressWarnings("unchecked")
                final Layer layer = (Layer) owner.elements.get(i);
                final String layerName = layer.getName();
                if (eventString.compareToIgnoreCase(layerName) == 0) {
                  if (layer instanceof GeologicalUnit) {
                    if (!MainApp.isReaderEdition) {
                      final GeologicalUnit unit = (GeologicalUnit) layer;
                      if (lines != null) {
                        unit.addUnits(lines, layerSelectionDialog.isAddUnits());
                      }
                      if (traces != null) {
                        unit.setLines(traces);
                      }
                      // Units are replaced only when the dialog asks for it. A unit that then has
                      // no vertices and was given no lines or paths gets its base outline rebuilt.
                      if ((units != null) && layerSelectionDialog.isUpdateUnits()) {
                        unit.setUnits(units, true);
                        if ((lines == null) && (traces == null)
                            && (unit.getVertices().size() == 0)) {
                          unit.updateBaseOutline();
                        }
                      }
                      if ((addunits != null) && layerSelectionDialog.isUpdateAltUnits()) {
                        unit.setUnits(addunits, false);
                      }
                      isAdded = true;
                    } else {
                      isAdded = true;
                      System.out.println(layerName + " Unit exists - no import possible");
                    }
                  }
                }
                i++;
              }
            }

            if (!isAdded) { // Layer did not yet exist, add it
              Object tmpLayer = null;
              boolean isOk = false;
              if (unitNames.size() > 0) {
                for (int ii = 0; ii < unitNames.size(); ii++) {
                  // This lookup is case-sensitive, unlike the name match against loaded layers
                  // above. A selection that differs only in case from the project's entry is
                  // reported as not found.
                  if (((String) unitNames.get(ii)).compareTo(eventString) == 0) {
                    isOk = true;
                    break;
                  }
                }
              }
              if (isOk) {
                final GeologicalUnit unit = layerSelectionDialog.getProject()
                    .getUnit(eventString);
                if (unit != null) {
                  unit.recalculateBounds();
                  owner.addObject(unit);
                  // Once a unit has been added, opening another project, opening for
                  // transformation and the recent-projects menu are disabled.
                  owner.openProjectItem.setEnabled(false);
                  owner.openForTransformationItem.setEnabled(false);
                  owner.recentProjectsMenu.setEnabled(false);
                  owner.view2DPane.addElement(unit);
                  owner.sectionPane.onRecordAdded(unit);
                }
              } else {
                System.out.println(eventString + " layer not in GVS ");
              }
            }
          }
          owner.setBusy(false);
        }
      }
      // Painting is resumed whenever a project exists, even when the dialog was cancelled.
      owner.view2DPane.setPaintSuspended(false);

    } else {
      JOptionPane.showMessageDialog(owner.parentWindow,
          MainApp.localize("GVS-Datei nicht vorhanden"),
          MainApp.localize("Einlesen nicht moeglich"), JOptionPane.WARNING_MESSAGE);
    }

    MainApp.mainWindow.setBusy(false);
    MainApp.isImporting = false;
  }

}
