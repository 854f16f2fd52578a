/*
 * Shows or hides the crosshair on the main window's bore profile view as soon as the center-mark
 * box is clicked.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class CenterMarkListener
    implements ActionListener {
  final BoreSettingsPanel panel;


  CenterMarkListener(BoreSettingsPanel panel) {
    this.panel = panel;
  }


  @Override
  public void actionPerformed(ActionEvent event) {
    // Takes effect at once; the panel's Apply buttons never read centerMarkBox.
    MainApp.mainWindow.getSectionPanel().getBoreProfileView()
        .setCrosshairVisible(panel.centerMarkBox.isSelected());
  }
}
