/*
 * Lets the user pick the extended master-data file for the import dialog. A click opens a chooser
 * offering three table types, stores the chosen path in the dialog's extendedFile and copies it
 * into the matching path field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class ExtendedFileListener implements ActionListener {
	
	final QuabebexImportDialog dialog;
	
	ExtendedFileListener(QuabebexImportDialog quabebexImportDialog) {
		dialog=quabebexImportDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// fileTypes and suffices are parallel lists: label i goes with suffix i.
		Vector fileTypes=new Vector();
		Vector suffices= new Vector();
		fileTypes.add(new String(MainApp.localize("Text-Tabelle *.txt")));
		suffices.add(new String("TXT"));
		fileTypes.add(new String(MainApp.localize("Tabelle *.tab")));
		suffices.add(new String("TAB"));
		fileTypes.add(new String(MainApp.localize("Stammdaten-Erweiterung *.ebid")));
		suffices.add(new String("EBID"));
		dialog.extendedFile=FileDialogs.openFile(MainApp.localize("Auswahl der Stammdaten-Erweiterung"),
				fileTypes,suffices,dialog.owner);
		if (dialog.extendedFile!=null){
			dialog.extendedPathField.setText(dialog.extendedFile);
		}		
	}	
}
