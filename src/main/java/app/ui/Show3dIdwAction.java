package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.idw.VoxelDialog;

/**
 * ActionListener that shows the 3D inverse distance weighting dialog, creating it on first use.
 */
class Show3dIdwAction implements ActionListener {
  final MainFrame mainFrame;

  Show3dIdwAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (mainFrame.idw3dDialog == null) {
      mainFrame.idw3dDialog = new VoxelDialog(MainApp.mainWindow, "3D Inverse Distance Weighting");
    }
    mainFrame.idw3dDialog.display();
  }
}
