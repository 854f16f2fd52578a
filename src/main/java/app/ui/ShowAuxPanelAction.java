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
    if (mainFrame.layerModel != null) {
      mainFrame.layerModel.setLocationRelativeTo(MainApp.mainFrame);
      mainFrame.layerModel.toFront();
      mainFrame.layerModel.setVisible(true);
    }
  }
}
