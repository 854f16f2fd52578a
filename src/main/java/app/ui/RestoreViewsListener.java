/*
 * A menu action that calls the frame's restoreViews, with no checks of its own.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreViewsListener implements ActionListener {
    final MainFrame frame;

    RestoreViewsListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent event) {
        frame.restoreViews();
    }
}
