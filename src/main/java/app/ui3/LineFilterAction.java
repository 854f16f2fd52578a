package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Menu action that creates a new layer through the main window.
 */
class LineFilterAction implements ActionListener {

    final ObjectTreePanel owner;

    LineFilterAction(ObjectTreePanel owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.createLayerArea();
    }

}
