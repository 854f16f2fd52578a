/*
 * Shows the owning frame's programSettingsDialog, which must already exist when the action fires.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgramSettingsListener implements ActionListener
{
  final MainFrame owner;

  ProgramSettingsListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.programSettingsDialog.display();
  }
}
