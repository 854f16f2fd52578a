/*
 * Forwards every action to the owning frame's exportVoxelModel and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportVoxelModelListener implements ActionListener
{
  final MainFrame owner;

  ExportVoxelModelListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.owner.exportVoxelModel();
  }
}
