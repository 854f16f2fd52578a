/*
 * Forwards every action to the owning frame's saveGridSurfaces and ignores the event itself.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveGridSurfacesListener implements ActionListener
{
  final MainFrame owner;

  SaveGridSurfacesListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    this.owner.saveGridSurfaces();
  }
}
