/*
 * Handles the master-file button of the import dialog. It lets the user pick the borehole table,
 * copies the path into the dialog and derives an object name from the file name. When the file
 * exists, it then creates a tab-separated reader, reads the header, and rebuilds the column combos
 * and the preview, in that order.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import app.MainApp;
import app.model.DataLoader;
import app.ui2.FileDialogs;

class MasterFileListener implements ActionListener {
	
	final QuabebexImportDialog dialog;

	MasterFileListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Vector fileTypes=new Vector();
		Vector suffices= new Vector();
		fileTypes.add(new String(MainApp.localize("Text-Tabelle *.txt")));
		suffices.add(new String("TXT"));
		fileTypes.add(new String(MainApp.localize("Tabelle *.tab")));
		suffices.add(new String("TAB"));
		fileTypes.add(new String(MainApp.localize("Stammdaten *.bid")));
		suffices.add(new String("BID"));
		
		dialog.masterFile=FileDialogs.openFile(MainApp.localize("Auswahl der Bohrungsstammdaten"),
				fileTypes,suffices,dialog.owner);
		
		if (dialog.masterFile!=null){
			dialog.masterPathField.setText(dialog.masterFile);
			// Takes the text after the last character with code 47, or failing that after the
			// platform separator, and lower-cases it. For example, a last separator just before
			// Wells.TXT gives wells.txt. A separator at position 0 or at the very end leaves the
			// name field unchanged.
			int nameIndex=dialog.masterFile.lastIndexOf(47);
			if (nameIndex>0 & nameIndex<dialog.masterFile.length()-1)
			{dialog.fileNameField.setText(dialog.masterFile.substring(nameIndex+1,dialog.masterFile.length()).toLowerCase());
			}
			else {nameIndex=dialog.masterFile.lastIndexOf(System.getProperty("file.separator"));
			if (nameIndex>0 & nameIndex<dialog.masterFile.length()-1)
			{dialog.fileNameField.setText(dialog.masterFile.substring(nameIndex+1,dialog.masterFile.length()).toLowerCase());
			}
			}
			// check for existing file
			if ((new File(dialog.masterFile).exists())){
				// The reader must exist before refreshPreview runs, or refreshPreview returns
				// without listing any rows.
				dialog.reader=new DataLoader("\t");
				dialog.fileContent=dialog.reader.readHeader(dialog.masterFile);
				for(int i=0;i<MainApp.bidColumns.length;i++) System.out.print(MainApp.bidColumns[i]+dialog.fileContent);
				System.out.println();
				dialog.resetColumns();
				dialog.refreshPreview();
				return;
			}
		}
	}
	
}
