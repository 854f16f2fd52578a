/*
 * Forwards every action to the owning frame's openProject and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OpenProjectListener implements ActionListener
{
  final MainFrame owner;

  OpenProjectListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.openProject();
  }
}
