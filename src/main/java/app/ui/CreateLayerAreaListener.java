/*
 * Forwards every action to the owning frame's createLayerArea and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateLayerAreaListener implements ActionListener
{
  final MainFrame owner;

  CreateLayerAreaListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.owner.createLayerArea();
  }
}
