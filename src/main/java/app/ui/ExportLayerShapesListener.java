/*
 * Forwards every action to the owning frame's exportLayerShapes and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportLayerShapesListener implements ActionListener
{
  final MainFrame owner;

  ExportLayerShapesListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.owner.exportLayerShapes();
  }
}
