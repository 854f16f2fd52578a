/*
 * Turns sending of bore profiles to the bore profile view on or off as soon as the box is clicked.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class SendProfilesListener implements ActionListener {
  final BoreSettingsPanel panel;


  SendProfilesListener(BoreSettingsPanel panel) {
    this.panel = panel;
  }


  @Override
  public void actionPerformed(ActionEvent event) {
    // Apply later sets the same flag again from sendProfilesBox.
    MainApp.mainWindow.getSectionPanel().getBoreProfileView()
        .setBoreEnabled(panel.sendProfilesBox.isSelected());
  }
}
