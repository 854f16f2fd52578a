/*
 * When the action fires, passes the main window's element list to saveProfileSections; nothing
 * else happens here.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedrawListener implements ActionListener {
    final MainFrame mainWindow;

    RedrawListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        mainWindow.saveProfileSections(mainWindow.elements);

    }
}
