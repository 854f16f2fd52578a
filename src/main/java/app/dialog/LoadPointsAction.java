/*
 * Lets the user pick a point-data file for a TinCalculationDialog. When a file is chosen, it puts
 * the path into the dialog's source text field and source value and enables the dialog's OK
 * button. The file chooser gets two parallel lists: one of localized labels and one of file
 * extensions.
 */
package app.dialog;

import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.IconFactory;

class LoadPointsAction implements ActionListener {
    final TinCalculationDialog dialog;

    LoadPointsAction(TinCalculationDialog tinCalculationDialog) {
        this.dialog = tinCalculationDialog;
    }

    @Override // java.awt.event.ActionListener
    public void actionPerformed(ActionEvent event) {
        // Entries are added in pairs, so index i of names labels the extension at index i of
        // extensions; new formats must be added to both lists at the same position.
        Vector names = new Vector();
        Vector extensions = new Vector();
        names.add(new String(MainApp.localize("Punkte hinzufuegen *.BID")));
        extensions.add(new String("BID"));
        names.add(new String(MainApp.localize("Punkte hinzufuegen *.XYZ")));
        extensions.add(new String("XYZ"));
        names.add(new String(MainApp.localize("Punkte hinzufuegen *.DGM")));
        extensions.add(new String("DGM"));
        names.add(new String(MainApp.localize("Punktdaten einlesen *.PTD")));
        extensions.add(new String("PTD"));
        names.add(new String(MainApp.localize("Punktdaten einlesen *.DAT")));
        extensions.add(new String("DAT"));
        String fileName = FileDialogs.openFile(MainApp.localize("Punkte hinzufuegen"), names, extensions);
        // A null file name causes no change to the dialog, so the source field and the OK button
        // keep their previous state.
        if (fileName != null) {
            try {
                this.dialog.sourceField.setText(fileName);
                this.dialog.source = fileName;
                this.dialog.okButton.setEnabled(true);
            } catch (Exception e) {
                System.out.println(new StringBuilder("Error reading point-data :").append(fileName).toString());
                e.printStackTrace();
            }
        }
    }
}
