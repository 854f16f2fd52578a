/*
 * Lets the user pick a PLG parameter file from the model settings dialog. A file dialog filtered
 * to that extension opens over the dialog's main frame; a chosen path is shown in the dialog's
 * field, kept in MainApp and loaded against the current boreholes.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui.MainFrame;
import app.ui2.FileDialogs;

class ParameterFileOpenAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	ParameterFileOpenAction(ModelSettingsDialog aDialog) 
	{
		dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	   Vector text = new Vector();
	   Vector filter = new Vector();
	
	   text.add(new String(MainApp.localize("Parameter-Datei *.PLG")));
	   filter.add(new String("PLG"));

	   String aStr = FileDialogs.openFile(MainApp.localize("Parameter-Datei laden"),
			   text,filter,dialog.mainFrame); // parent
	   // A null path leaves the field, MainApp.plgFile and the loaded parameters as they were.
	   if ( aStr!=null)
	   {
		   // As with the master data, the path is stored and the parameters are read at once.
		   dialog.parameterFileField.setText(aStr);
		   MainApp.plgFile=aStr;
		   MainFrame.loadParameterFile(MainApp.plgFile, MainApp.boreholes);
	   }
	}
}
