/*
 * Forwards every action to the owning frame's createTin and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CreateTinListener implements ActionListener
{
  final MainFrame owner;

  CreateTinListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent ev)
  {
    this.owner.createTin();
  }
}
