/*
 * Adds the layer behind one tree node as an element of the main window's 3D pane whenever the
 * action fires.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowPropertiesAction implements ActionListener {
    final TreeNodeData owner;

    ShowPropertiesAction(TreeNodeData owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent a) {
        MainApp.mainWindow.getView3DPane().addElement(owner.object);
    }

}
