package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveAndCloseListener implements ActionListener
{
  final MainFrame owner;

  SaveAndCloseListener(MainFrame owner)
  {
    this.owner = owner;
  }

  /**
   * Closes the owning frame's map panel when the action fires.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.owner.view3DPane.refreshViewPanel();
  }
}
