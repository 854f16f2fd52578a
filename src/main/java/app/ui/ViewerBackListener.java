/*
 * Forwards every action to the owning frame's createFaultObject without inspecting the event.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewerBackListener implements ActionListener
{
  final MainFrame owner;

  ViewerBackListener(MainFrame owner)
  {
    this.owner = owner;
  }


  public void actionPerformed(ActionEvent ev)
  {
    this.owner.createFaultObject();
  }
}
