/*
 * Packs, centres, shows and raises the table editor frame, then sets it to half of MainApp's
 * screen width and height. Because the resize follows the centring, the top-left corner keeps the
 * position computed for the packed size.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that displays the table editor frame at half the screen size.
 */
class ShowFrame2Action implements ActionListener {
  final MainFrame mainFrame;

  ShowFrame2Action(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.tableEditorFrame.pack();
    mainFrame.tableEditorFrame.setLocationRelativeTo(MainApp.mainFrame);
    mainFrame.tableEditorFrame.setVisible(true);
    mainFrame.tableEditorFrame.toFront();
    mainFrame.tableEditorFrame.setSize(MainApp.screenWidth/2, MainApp.screenHeight/2);
    mainFrame.tableEditorFrame.setResizable(true);
  }
}
