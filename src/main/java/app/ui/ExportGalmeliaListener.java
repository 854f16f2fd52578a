/*
 * Listener bound at construction to one MainFrame; each event only triggers that frame and its
 * contents are ignored.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExportGalmeliaListener implements ActionListener
{
  final MainFrame owner;

  ExportGalmeliaListener(MainFrame owner)
  {
    this.owner = owner;
  }

  /**
   * Delegates to the owning frame's GALMELIA export.
   */
  public void actionPerformed(ActionEvent e)
  {
    owner.exportGalmelia();
  }
}
