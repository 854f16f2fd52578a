/*
 * Packs, centres, shows and raises the legend editor frame, then enlarges it by 20 pixels in each
 * direction beyond its packed size. For example, a packed 300 by 200 frame ends at 320 by 220.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that displays the legend editor frame.
 */
class ShowFrame6Action implements ActionListener {
  final MainFrame mainFrame;

  ShowFrame6Action(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.legendEditorFrame.pack();
    mainFrame.legendEditorFrame.setLocationRelativeTo(MainApp.mainFrame);
    mainFrame.legendEditorFrame.setVisible(true);
    mainFrame.legendEditorFrame.toFront();
    mainFrame.legendEditorFrame.setSize(mainFrame.legendEditorFrame.getWidth()+20, mainFrame.legendEditorFrame.getHeight()+20);
    mainFrame.legendEditorFrame.setResizable(true);
  }
}
