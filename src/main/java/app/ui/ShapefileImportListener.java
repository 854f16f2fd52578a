/*
 * Creates a shapefile layer from the SHP settings dialog, which is offered the frame's current
 * elements as sources. If the result is not OK nothing changes. Otherwise the layer gets its
 * legend and properties from the dialog and is registered in the frame's objects, its shapefile
 * list, the 2D view and the section view, after which only the 2D view is refreshed.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.ShpSettingsDialog;
import profile.ShapefileLayer;

class ShapefileImportListener implements ActionListener
{
  final MainFrame owner;

  ShapefileImportListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent ev)
  {
    ShpSettingsDialog sDialog = new ShpSettingsDialog(owner.ownerFrame, MainApp.localize("SHP-Datei"));
    sDialog.setSourceObjects(owner.elements);
    sDialog.showDialog();
    if (sDialog.getResult() != "OK") return;
    ShapefileLayer shapefileLayer = new ShapefileLayer(sDialog.getObjectName(), sDialog.getFieldSource());
    shapefileLayer.setLegend(sDialog.getLegend());
    shapefileLayer.setLayerProperties(sDialog);
    owner.addObject(shapefileLayer);
    owner.shapefileLayers.add(shapefileLayer);
    owner.view2DPane.addElement(shapefileLayer);
    owner.sectionPane.onRecordAdded(shapefileLayer);
    owner.refresh2DView();
  }
}
