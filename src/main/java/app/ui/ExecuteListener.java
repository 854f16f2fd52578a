/*
 * Forwards the menu action to frame.createVerticalSection, with no input, checks or state of its
 * own.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// create vertical section
class ExecuteListener implements ActionListener {
    final MainFrame frame;

    ExecuteListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
        frame.createVerticalSection();
    }
}
