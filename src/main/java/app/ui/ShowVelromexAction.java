package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import torlevan.ViewerWindow;

/**
 * ActionListener that shows the 2D & 3D Velromex window, creating it on first use.
 */
class ShowVelromexAction implements ActionListener {
  final MainFrame mainFrame;

  ShowVelromexAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (mainFrame.velromexWindow == null) {
      mainFrame.velromexWindow = new ViewerWindow(MainApp.mainWindow, MainApp.localize("2D & 3D Velromex"));
    }
    mainFrame.velromexWindow.setVisible(true);
  }
}
