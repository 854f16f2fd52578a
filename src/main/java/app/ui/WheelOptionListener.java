package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import app.MainApp;

class WheelOptionListener implements ActionListener
{
  final MainFrame owner;

  WheelOptionListener(MainFrame owner)
  {
    this.owner = owner;
  }

  /**
   * The event source must be a JCheckBox, otherwise the cast throws. The checkbox state sets the
   * textures flag, then all views redraw.
   */
  public void actionPerformed(ActionEvent ev)
  {
    JCheckBox check = (JCheckBox) ev.getSource();
    MainApp.texturesOn = check.isSelected();
    owner.refreshAllViews();
  }
}
