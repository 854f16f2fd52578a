/*
 * Applies the table editor's sequence to the GVS editor frame: pack, centre on the main
 * application frame, show, raise, then resize to half the screen size. The frame keeps the packed
 * frame's top-left corner and is not re-centred.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that displays the GVS editor frame at half the screen size.
 */
class ShowFrame3Action implements ActionListener {
  final MainFrame mainFrame;

  ShowFrame3Action(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.gvsEditorFrame.pack();
    mainFrame.gvsEditorFrame.setLocationRelativeTo(MainApp.mainFrame);
    mainFrame.gvsEditorFrame.setVisible(true);
    mainFrame.gvsEditorFrame.toFront();
    mainFrame.gvsEditorFrame.setSize(MainApp.screenWidth/2, MainApp.screenHeight/2);
    mainFrame.gvsEditorFrame.setResizable(true);
  }
}
