/*
 * Brings the GVS frame of TinModelBuilder's current project to the front, shows it and revalidates
 * it. Without a project, an error dialog reports that no GVS file is loaded. A project whose GVS
 * frame is null is passed over with no message.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.model2.TinModelBuilder;

/**
 * ActionListener that displays the currently loaded GVS file.
 */
class ShowGvsFileAction implements ActionListener {
  final MainFrame mainFrame;

  ShowGvsFileAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // getProject is called again for each step, so every step acts on whatever project it returns
    // at that moment.
    if (TinModelBuilder.getProject() != null) {
      if (TinModelBuilder.getProject().getGvsFrame() != null) {
        TinModelBuilder.getProject().getGvsFrame().toFront();
        TinModelBuilder.getProject().getGvsFrame().setVisible(true);
        TinModelBuilder.getProject().getGvsFrame().validate();
      }
    } else {
      JOptionPane.showMessageDialog(mainFrame.ownerFrame, MainApp.localize("GVS-Datei nicht geladen"),
                                    MainApp.localize("GVS anzeigen"), JOptionPane.ERROR_MESSAGE);
    }
  }
}
