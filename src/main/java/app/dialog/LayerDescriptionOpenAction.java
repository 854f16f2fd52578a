package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;
import app.model.DataLoader;

class LayerDescriptionOpenAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	LayerDescriptionOpenAction(ModelSettingsDialog aDialog) 
	{
	    dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	// Ausgabe eines Dialogs, um die Daten zu lesen
	// **********************************************	
	   Vector text2 = new Vector();
	   Vector filter = new Vector();
	
	   text2.add(new String(MainApp.localize("Schichtenbeschreibung *.BLG")));
	   filter.add(new String("BLG"));
	   

	   String aStr= FileDialogs.openFile(MainApp.localize("Schichtbeschreibungsdatei laden"),text2,filter,dialog.mainFrame); // parent
	   if ( aStr!=null)
	   {
	   	 // The path is taken over at once, not when OK is pressed, so cancel does not undo it.
	   	 dialog.layerFileField.setText(aStr);

	   	// Namen uebernehmen
		MainApp.blgFile=aStr;	   	 
	   	 
	   	 // Layerdaten lesen, um die Bohrungsdaten neu zu befuellen
	   	 // ***************************************************
	   	 DataLoader dLoader = new DataLoader("\t");
	   	 // Reloads MainApp.boreholes from the file as tab-separated data; the quabebex count
	   	 // label picks this up on the next showDialog.
	   	 dLoader.loadOptional(MainApp.boreholes,MainApp.blgFile);	   	
	   	 String aMessText = null;
	   	 System.gc();
	   }
	}
}
