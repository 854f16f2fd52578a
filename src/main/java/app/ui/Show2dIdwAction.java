package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.idw.GridDialog;

/**
 * ActionListener that shows the 2D inverse distance weighting dialog, creating it on first use.
 */
class Show2dIdwAction implements ActionListener {
  final MainFrame mainFrame;

  Show2dIdwAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (mainFrame.idw2dDialog == null) {
      mainFrame.idw2dDialog = new GridDialog(MainApp.mainWindow, "2D Inverse Distance Weighting");
    }
    mainFrame.idw2dDialog.showDialog();
  }
}
