/*
 * Passes the owning frame's full element list to exportLayersAsProject on every action.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerDrawListener implements ActionListener
{
  final MainFrame owner;

  ViewerDrawListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.exportLayersAsProject(owner.elements);
  }
}
