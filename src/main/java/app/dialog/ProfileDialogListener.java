/*
 * Opens the bore profile dialog when the panel's profile settings button is pressed.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfileDialogListener implements ActionListener {
  final BoreSettingsPanel panel;

  ProfileDialogListener(BoreSettingsPanel panel) {
    this.panel = panel;
  }


  @Override
  public void actionPerformed(ActionEvent event) {
    panel.profileDialog.setLocationRelativeTo(panel.owner);
    // The panel's constructor creates this dialog once, so each press shows that same dialog
    // again.
    panel.profileDialog.setVisible(true);
  }
}
