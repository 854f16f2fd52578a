/*
 * Writes the current drill log's model as text to a file that the user picks in a save dialog
 * offering a txt filter.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class SaveTextListener implements ActionListener
{
	final DrillLogPane owner;

	SaveTextListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent e)
	{
		Vector filterNames = new Vector();
		Vector filterExtensions = new Vector();
		filterNames.add(new String(MainApp.localize("Textatei *.txt")));
		filterExtensions.add(new String("txt"));
		String fileName = FileDialogs.saveFile(MainApp.localize("Speichern der Bohrbeschreibung als Text"), filterNames, filterExtensions,
			MainApp.mainWindow);
		if (fileName != null)
		{
			try
			{
				// FileWriter replaces an existing file. A shown log is needed, and any exception
				// is printed and not passed on.
				PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				this.owner.currentLog.getModel().writeProfile(writer);
				// Closing flushes the buffered text to the file.
				writer.close();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
