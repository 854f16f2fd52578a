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
     * Exports the map as a shape file through the main window.
     */
    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.exportLayerShapes();
    }

}
