/*
 * Hides the log window when its frame is closed, keeping the window for showing again.
 */
package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LogWindowCloser extends WindowAdapter {

    final LogWindow parent;

    LogWindowCloser(LogWindow p) {
        parent = p;
    }

    @Override
    public void windowClosing(WindowEvent we) {
        parent.setVisible(false);
    }
}
