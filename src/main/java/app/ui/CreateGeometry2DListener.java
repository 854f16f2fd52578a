/*
 * Forwards every action to the owning frame's createGeometry2D without inspecting the event.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateGeometry2DListener implements ActionListener
{
  final MainFrame owner;

  CreateGeometry2DListener(MainFrame owner)
  {
    this.owner = owner;
  }


  public void actionPerformed(ActionEvent ev)
  {
    this.owner.createGeometry2D();
  }
}
