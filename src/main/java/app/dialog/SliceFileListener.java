/*
 * Lets the user pick the slice's raster or image file. The path goes only into the read-only path
 * field; the dialog's takeFields takes it over on OK.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class SliceFileListener implements ActionListener {
    final VerticalSliceDialog dialog;

    SliceFileListener(VerticalSliceDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Chooses the raster or image of the slice; it is taken over with OK.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Descriptions and extensions are filled pairwise, index by index, so a new file type must
        // be added to both vectors at the same position.
        Vector descs = new Vector();
        Vector exts = new Vector();
        descs.add(MainApp.localize("ASCII-Raster *.asc"));
        exts.add("asc");
        descs.add(MainApp.localize("Bilddatei *.png"));
        exts.add("png");
        descs.add(MainApp.localize("Bilddatei *.jpg"));
        exts.add("jpg");
        descs.add(MainApp.localize("Bilddatei *.gif"));
        exts.add("gif");
        String path = FileDialogs.openFile(MainApp.localize("Auswahl der Raster- oder Bilddatei"), descs, exts, dialog.owner);
        // A null path leaves the field, and so any earlier choice, as it was.
        if (path != null) {
            dialog.pathField.setText(path);
        }
    }
}
