/*
 * Opens a layer selection dialog and, only when it returns "ok" ignoring case, asks the owning
 * frame to export the chosen layer's points using the dialog's residual choice. A null result
 * counts as cancelled, and no export runs without a selected layer.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.LayerSelectDialog;

class CorrelationExportListener implements ActionListener
{
  final MainFrame owner;

  CorrelationExportListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    LayerSelectDialog sDialog = new LayerSelectDialog(owner.parentWindow, MainApp.localize("Export von Korrelationspunkten"));
    sDialog.showDialog();
    if(sDialog.getResult() == null || sDialog.getResult().compareToIgnoreCase("ok") != 0) return;

    String layerName = sDialog.getSelectedLayer();
    if(layerName != null)
      owner.exportPoints(layerName, sDialog.isResidualSelected());
  }
}
