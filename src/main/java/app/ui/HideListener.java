/*
 * Opens a model file through the frame, then hides the open-project item and the recent-projects
 * menu once openModelFile returns.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// hide import menu items
class HideListener implements ActionListener {
    final MainFrame frame;

    HideListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent ae) {
        frame.openModelFile();
        frame.openProjectItem.setVisible(false);
        frame.recentProjectsMenu.setVisible(false);
    }
}
