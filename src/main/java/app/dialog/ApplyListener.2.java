package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shared by the three Apply buttons. Each button gets its own instance.
 */
class ApplyListener implements ActionListener {
  final BoreSettingsPanel panel;

  ApplyListener(BoreSettingsPanel panel) {
    this.panel = panel;
  }


  @Override
  public void actionPerformed(ActionEvent evt) {
    // Commits the controls of all three tabs, whichever tab was clicked.
    panel.applySettings();
  }
}
