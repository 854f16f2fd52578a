/*
 * Empties MainApp's shared recent-projects list, then has the main window rebuild its
 * recent-projects menu so the menu shows the empty list.
 */
package app.ui;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearListListener implements ActionListener {
    final MainFrame mainWindow;

    ClearListListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        MainApp.recentProjects.removeAllElements();
        mainWindow.rebuildRecentMenu();
    }
}
