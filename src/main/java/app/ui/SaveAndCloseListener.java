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
   * Repaints the owning frame's 3D view when the action fires.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.owner.view3DPane.refreshViewPanel();
  }
}
