/*
 * Forwards the menu action to frame.clipFaultsToVerticalExtent, with no input, checks or state of
 * its own.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// filter faults by vertical data extent
class ProcessListener implements ActionListener {
    final MainFrame frame;

    ProcessListener(MainFrame frame) {
        this.frame = frame;
    }

  public void actionPerformed(ActionEvent ae) {
  frame.clipFaultsToVerticalExtent();
 }
}
