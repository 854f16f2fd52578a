/*
 * Deletes the layer behind one tree node after confirmation: a yes/no warning dialog shows the
 * localized prompt and the layer's name, and only a yes answer reaches the node's owning panel.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class DeleteObjectAction implements ActionListener {

    final TreeNodeData owner;

    DeleteObjectAction(TreeNodeData owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent a) {
        // The message goes in as a one-element array, so JOptionPane shows it as a single line.
        String s[] = new String[1];
        s[0] = MainApp.localize("Objekt entfernen") + ":  " + owner.object.getName();
        // Closing the dialog or answering no leaves the layer in place.
        if (JOptionPane.showConfirmDialog(MainApp.mainFrame, s,
                MainApp.localize("Objekt loeschen"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION) {
            owner.owner.deleteObject(owner.object);
        }
    }

}
