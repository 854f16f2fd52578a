package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.model.XyzGridImporter;

/**
 * ActionListener that imports an XYZ grid and saves it if it has more than four points.
 */
class RunCheckAction implements ActionListener {
  final MainFrame mainFrame;

  RunCheckAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    try {
      final XyzGridImporter xyz = new XyzGridImporter();
      if (xyz.getPointCount() > 4) {
        xyz.saveGrid();
      }
    } catch (Exception e1) {
      e1.printStackTrace();
      JOptionPane.showMessageDialog(null, "Could not import or save the grid: " + e1.getMessage(),
          "Error", JOptionPane.ERROR_MESSAGE);
    }
  }
}
