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
    if (mainFrame.childFrame != null) {
      mainFrame.childFrame.setLocationRelativeTo(MainApp.mainFrame);
      mainFrame.childFrame.toFront();
      mainFrame.childFrame.setVisible(true);
      mainFrame.childFrame.validate();
    }
  }
}
