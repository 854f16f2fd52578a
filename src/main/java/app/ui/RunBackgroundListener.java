/*
 * Starts a new BackupThread for the main frame when MainApp.layers holds at least one entry; with
 * none, the action does nothing.
 */
package app.ui;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunBackgroundListener implements ActionListener {

  final MainFrame owner;

  RunBackgroundListener(final MainFrame owner) {
    this.owner = owner;
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (MainApp.layers.size() == 0) {
      return;
    }
    owner.backupThread = new BackupThread(owner);
    owner.backupThread.start();
  }

}
