package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * ActionListener that saves all elements as an SVP package.
 */
class ApplyFilterAction implements ActionListener {
  final MainFrame mainFrame;

  ApplyFilterAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.saveSvpPackage(mainFrame.elements);
  }
}
