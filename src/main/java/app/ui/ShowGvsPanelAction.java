/*
 * Centres the log window held by the main frame on the main application frame, then raises, shows
 * and revalidates it. If the main frame has no log window, the action does nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that displays the child frame, if there is one.
 */
class ShowGvsPanelAction implements ActionListener {
  final MainFrame mainFrame;

  ShowGvsPanelAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (mainFrame.logWindow != null) {
      mainFrame.logWindow.setLocationRelativeTo(MainApp.mainFrame);
      mainFrame.logWindow.toFront();
      mainFrame.logWindow.setVisible(true);
      mainFrame.logWindow.validate();
    }
  }
}
