/*
 * Forwards to the owning frame's importVoxelModelSimple unless MainApp.restrictLayers is set, in
 * which case the action does nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class ImportVoxelModelSimpleListener implements ActionListener
{
  final MainFrame owner;

  ImportVoxelModelSimpleListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent ev)
  {
    if(MainApp.restrictLayers) return;
    this.owner.importVoxelModelSimple();
  }
}
