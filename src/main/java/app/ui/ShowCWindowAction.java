/*
 * Centres the legend frame over the main application frame, then raises it, shows it and
 * revalidates its layout. Setting its state to NORMAL restores it if it had been minimised.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

import app.MainApp;

/**
 * ActionListener that brings the legend frame to the front and restores it.
 */
class ShowCWindowAction implements ActionListener {
  final MainFrame mainFrame;

  ShowCWindowAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.legendFrame.setLocationRelativeTo(MainApp.mainFrame);
    mainFrame.legendFrame.toFront();
    mainFrame.legendFrame.setVisible(true);
    mainFrame.legendFrame.validate();
    mainFrame.legendFrame.setState(JFrame.NORMAL);
  }
}
