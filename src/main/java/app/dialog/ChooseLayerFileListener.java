/*
 * Lets the user pick the layer description table of the import dialog, as a TXT, TAB or BLG file.
 * The path is stored in the dialog's layerFile field and also shown in its layer path field.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class ChooseLayerFileListener implements ActionListener {
	
	final QuabebexImportDialog dialog;
	
	ChooseLayerFileListener(QuabebexImportDialog dialog) {
		this.dialog=dialog;
	}

	/** Chooses the layer description table; loadFiles reads the path from the field. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// fileTypes and suffices are parallel vectors: entry i of each one describes the same
		// filter.
		Vector fileTypes=new Vector();
		Vector suffices= new Vector();
		fileTypes.add(new String(MainApp.localize("Text-Tabelle *.txt")));
		suffices.add(new String("TXT"));
		fileTypes.add(new String(MainApp.localize("Tabelle *.tab")));
		suffices.add(new String("TAB"));
		fileTypes.add(new String(MainApp.localize("Schichtenbeschreibung *.BLG")));
		suffices.add(new String("BLG"));
		// layerFile is set even when the chooser returns null. A cancel therefore clears layerFile
		// while the text field still shows the old path.
		dialog.layerFile=FileDialogs.openFile(MainApp.localize("Auswahl der Schichtbeschreibungen"),
				fileTypes,suffices,dialog.owner);
		if (dialog.layerFile!=null){
			dialog.layerPathField.setText(dialog.layerFile);
		}		
	}	
}
