/*
 * Builds a GridView through the geo-factor dialog, starting from a new GeoFactorLayout, then adds
 * it to the owning frame's objects and 2D view and refreshes all views. When getGeoFactor returns
 * null or the status is not OK, the frame is left unchanged.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.GeoFactorLayout;
import app.MainApp;
import app.dialog.GeoFactorDialog;
import profile.GridView;

class NewSectionListener implements ActionListener
{
  final MainFrame owner;

  NewSectionListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    GeoFactorDialog sDialog = new GeoFactorDialog(owner.ownerFrame, null, MainApp.localize(""));
    GeoFactorLayout layout = new GeoFactorLayout();
    sDialog.loadSettings(layout);
    if (sDialog.getGeoFactor() == null) return;
    if (sDialog.getStatus() == "OK")
    {
      GridView gridView = sDialog.getGeoFactor();
      // Unlike new profiles, the section is not registered with the section view.
      owner.addObject(gridView);
      owner.view2DPane.addElement(gridView);
      owner.refreshAllViews();
    }
  }
}
