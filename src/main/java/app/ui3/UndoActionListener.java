package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UndoActionListener implements ActionListener {
    final ObjectTreePanel owner;

    UndoActionListener(ObjectTreePanel owner1) {
        owner = owner1;
    }

    /**
     * Undo is handled by the main window, not by the owning tree panel.
     */
    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.exportLayerShapes();
    }

}
