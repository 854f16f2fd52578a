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
    // Any result other than "OK" leaves the frame unchanged.
    if (sDialog.getResult() != "OK") return;
    ShapefileLayer randomProfile = new ShapefileLayer(sDialog.getObjectName(), sDialog.getFieldSource());
    randomProfile.setLegend(sDialog.getLegend());
    randomProfile.setLayerProperties(sDialog);
    owner.addObject(randomProfile);
    // Unlike other imports, the shapefile layer is also registered as a data source and a
    // document.
    owner.shapefileLayers.add(randomProfile);
    owner.view2DPane.addElement(randomProfile);
    owner.sectionPane.onRecordAdded(randomProfile);
    // Only the section view is refreshed here, not all views.
    owner.refresh2DView();
  }
}
