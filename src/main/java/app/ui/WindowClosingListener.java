/*
 * Sends the window-closing event to the frame's exitApplication, so closing the window follows the
 * same exit path the frame uses.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowClosingListener extends WindowAdapter {
    final MainFrame frame;

    WindowClosingListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void windowClosing(WindowEvent we) {
        frame.exitApplication();
    }
}
