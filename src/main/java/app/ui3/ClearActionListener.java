/*
 * Swing listener created with an object tree panel; each action event calls the application's
 * static main window, so which panel created it makes no difference to the result.
 */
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
     * Rebuilds every cross-section through the main window.
     */
    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.refreshAllSections();
    }

}
