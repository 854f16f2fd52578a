/*
 * Logs the Java version, requests garbage collection and shows the about dialog. The dialog is
 * created on first use and reused on later calls. System.gc is only a request that the JVM may
 * ignore.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.AboutDialog;

class MemoryCleanupListener implements ActionListener {
    final MainFrame frame;

    MemoryCleanupListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        System.out.println("Java version = " + System.getProperty("java.version"));
        if (frame.aboutDialog == null) {
            frame.aboutDialog = new AboutDialog(MainApp.mainWindow);
        }
        System.gc();
        frame.aboutDialog.refreshAndShow();
    }
}
