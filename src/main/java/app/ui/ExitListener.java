/*
 * Forwards every action to the owning frame's exitApplication and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitListener implements ActionListener
{
  final MainFrame owner;

  ExitListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent ev)
  {
    this.owner.exitApplication();
  }
}
