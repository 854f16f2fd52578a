/*
 * Passes the owning frame's full element list to exportLayersAsDepthModel on every action.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerEraseListener implements ActionListener
{
  final MainFrame owner;

  ViewerEraseListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent e)
  {
    owner.exportLayersAsDepthModel(owner.elements);
  }
}
