/*
 * Shows or hides the height scale and length display on the bore profile view as soon as the scale
 * box is clicked.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class ScaleToggleListener
    implements ActionListener {
  final BoreSettingsPanel panel;


  ScaleToggleListener(BoreSettingsPanel panel) {
    this.panel = panel;
  }


  @Override
  public void actionPerformed(ActionEvent event) {
    // Apply never reads scaleBox.
    MainApp.mainWindow.getSectionPanel().getBoreProfileView()
        .setAxesVisible(panel.scaleBox.isSelected());
  }
}
