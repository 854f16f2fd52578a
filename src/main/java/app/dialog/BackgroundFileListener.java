/*
 * Lets the user pick a PNG, JPG or GIF file for the background image dialog and puts the chosen
 * path into its read-only path field. Nothing is read from the file here.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class BackgroundFileListener implements ActionListener {
    final BackgroundImageDialog2 dialog;

    BackgroundFileListener(BackgroundImageDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * Chooses the image; it is read when OK is pressed.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // descs and exts are parallel vectors: entry i of each one describes the same filter.
        Vector descs = new Vector();
        Vector exts = new Vector();
        descs.add(MainApp.localize("Bilddatei *.png"));
        exts.add("png");
        descs.add(MainApp.localize("Bilddatei *.jpg"));
        exts.add("jpg");
        descs.add(MainApp.localize("Bilddatei *.gif"));
        exts.add("gif");
        String path = FileDialogs.openFile(MainApp.localize("Auswahl der Bilddatei"), descs, exts, dialog.owner);
        // A null path means the file dialog was cancelled; the field then keeps its earlier text.
        if (path != null) {
            dialog.pathField.setText(path);
        }
    }
}
