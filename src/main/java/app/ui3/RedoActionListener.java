package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedoActionListener implements ActionListener {
    final TreePanel owner;

    RedoActionListener(TreePanel owner) {
        this.owner = owner;
    }

    /**
     * Redo is handled by the main window, like undo.
     */
    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.redo();
    }

}
