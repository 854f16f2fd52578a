/*
 * Lets the user pick an extended master data file (*.EBID) from the settings dialog. When a path
 * is chosen, it shows the path in the dialog field, stores it globally in MainApp.ebidFile and
 * loads it into the shared borehole collection.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;
import app.model.DataLoader;

class MasterDataOpenAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	MasterDataOpenAction(ModelSettingsDialog aDialog) 
	{
	dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	// Ausgabe eines Dialogs, um die Daten zu lesen
	// **********************************************	
	   Vector text = new Vector();
	   Vector filter = new Vector();
	
	   text.add(new String(MainApp.localize("Erweiterte Stammdaten *.EBID")));
	   filter.add(new String("EBID"));
	   

	   String aStr = FileDialogs.openFile(MainApp.localize("Erweiterte Stammdaten laden"),
			   text,filter,dialog.mainFrame); // parent
	   // A null result from the chooser skips all three steps, so the field, the path and the
	   // boreholes keep their values.
	   if ( aStr!=null)
	   {
		   dialog.masterDataFileField.setText(aStr);

		   	// Namen uebernehmen
			MainApp.ebidFile=aStr;	   	 
		   
			// The global path is assigned before this load, so it already holds the new name if
			// loadSecondDataFile throws.
			DataLoader.loadSecondDataFile(MainApp.boreholes, MainApp.ebidFile);		
	   }
	}
}
