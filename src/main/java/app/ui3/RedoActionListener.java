/*
 * Listener whose whole action is a single call on the static main window; no tree panel state is
 * read or changed when it fires.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedoActionListener implements ActionListener {
    final ObjectTreePanel owner;

    RedoActionListener(ObjectTreePanel owner) {
        this.owner = owner;
    }

    /**
     * Creates a new cross-section through the main window.
     */
    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.createProfile();
    }

}
