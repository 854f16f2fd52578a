/*
 * Brings up the main window's legend frame centred on MainApp.mainFrame. The frame is raised,
 * shown, revalidated and restored to normal state, so it returns even if it was minimised or
 * hidden.
 */
package app.ui;

import app.MainApp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowWindowListener implements ActionListener {
    final MainFrame mainWindow;

    ShowWindowListener(MainFrame mainWindow) {
        this.mainWindow = mainWindow;
    }

    public void actionPerformed(ActionEvent e) {
        mainWindow.legendFrame.setLocationRelativeTo(MainApp.mainFrame);
        mainWindow.legendFrame.toFront();
        mainWindow.legendFrame.setVisible(true);
        mainWindow.legendFrame.validate();
        mainWindow.legendFrame.setState(Frame.NORMAL);
    }
}
