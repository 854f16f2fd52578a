package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearActionListener implements ActionListener {
    final ObjectTreePanel owner;

    ClearActionListener(ObjectTreePanel owner1) {
        owner = owner1;
    }

    /**
     * Clears everything in the main window without asking for confirmation.
     */
    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.refreshAllSections();
    }

}
