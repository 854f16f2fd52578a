/*
 * Forwards to the owning frame's importVoxelModel unless MainApp.restrictLayers is set, in which
 * case the action does nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class ImportVoxelModelListener implements ActionListener
{
  final MainFrame owner;

  ImportVoxelModelListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent ev)
  {
    if(MainApp.restrictLayers) return;
    this.owner.importVoxelModel();
  }
}
