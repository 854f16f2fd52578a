/*
 * Reopens the current project through openProject, raising the refresh and exit-request flags for
 * the call and lowering them again afterwards.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class RefreshListener implements ActionListener {
    final MainFrame frame;

    RefreshListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
      MainApp.isRefreshing = true; MainApp.isExitRequested = true;
      frame.openProject();
      MainApp.isRefreshing = false; MainApp.isExitRequested = false;
    }
}
