/*
 * Centres the metadata editor held by the main frame on the main application frame, raises it and
 * makes it visible. When no editor exists, nothing happens and no message is shown.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that displays the layer model window, if there is one.
 */
class ShowAuxPanelAction implements ActionListener {
  final MainFrame mainFrame;

  ShowAuxPanelAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (mainFrame.metadataEditor != null) {
      mainFrame.metadataEditor.setLocationRelativeTo(MainApp.mainFrame);
      mainFrame.metadataEditor.toFront();
      mainFrame.metadataEditor.setVisible(true);
    }
  }
}
