/*
 * Builds a height grid layer through the grid options dialog, starting from a new GridLayout2, and
 * registers it with the owning frame. The target is checked before the result, so a dialog that
 * yields no target returns immediately, and any result other than OK leaves the frame unchanged.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.GridLayout2;
import app.MainApp;
import app.dialog.GridOptionsDialog;
import profile.HeightGridLayer;

class NewProfileListener implements ActionListener
{
  final MainFrame owner;

  NewProfileListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    GridOptionsDialog sDialog = new GridOptionsDialog(owner.ownerFrame, null, MainApp.localize(""));
    GridLayout2 gridSection = new GridLayout2();
    sDialog.setSettings(gridSection);
    if (sDialog.getTarget() == null) return;
    if (sDialog.getResult() == "OK")
    {
      HeightGridLayer profile = sDialog.getTarget();
      // Interval settings are applied before the layer reaches the frame, 2D view and section
      // view, and views refresh last.
      profile.onIntervalChanged(sDialog.getSettings());
      owner.addObject(profile);
      owner.view2DPane.addElement(profile);
      owner.sectionPane.onRecordAdded(profile);
      owner.refreshAllViews();
    }
  }
}
