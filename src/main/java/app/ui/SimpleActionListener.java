/*
 * Forwards the menu action to frame.createProfile, with no input, checks or state of its own.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SimpleActionListener implements ActionListener {
   final MainFrame frame;

    SimpleActionListener(MainFrame frame) {
       this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        frame.createProfile();
  }
}
