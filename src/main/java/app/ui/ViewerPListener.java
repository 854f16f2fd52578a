package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerPListener implements ActionListener
{
  final MainFrame owner;

  ViewerPListener(MainFrame owner)
  {
    this.owner = owner;
  }

  /**
   * Exports the traces of the profile sections as a shape file.
   */
  public void actionPerformed(ActionEvent e)
  {
    this.owner.exportProfiles();
  }
}
