/*
 * Lets the user pick the sample data table of the import dialog, as a TXT or TAB file. The path is
 * stored in sampleFile and also shown in the sample path field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class ChooseTextFileListener implements ActionListener {
	
	final QuabebexImportDialog dialog;
	
	ChooseTextFileListener(QuabebexImportDialog dialog) {
		this.dialog=dialog;
	}

	/** Chooses the sample data table; loadFiles reads the path from the field. */
	@Override
	public void actionPerformed(ActionEvent e) {
		Vector fileTypes=new Vector();
		Vector suffices= new Vector();
		fileTypes.add(new String(MainApp.localize("Text-Tabelle *.txt")));
		suffices.add(new String("TXT"));
		fileTypes.add(new String(MainApp.localize("Tabelle *.tab")));
		suffices.add(new String("TAB"));
		// sampleFile is set even when the chooser returns null. A cancel therefore clears
		// sampleFile while the field still shows the old path.
		dialog.sampleFile=FileDialogs.openFile(MainApp.localize("Auswahl der Probendaten"),
				fileTypes,suffices,dialog.owner);
		if (dialog.sampleFile!=null){
			dialog.samplePathField.setText(dialog.sampleFile);
		}		
	}	
}
