/*
 * Saves the editor's record to a user-chosen file. Form fields are copied into the record first,
 * and then the record writes its XML between an opening and a closing qgis element.
 */
package app.ui2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import javax.swing.JOptionPane;

class SaveProjectAction implements ActionListener
{
	final MetadataEditor owner;

	SaveProjectAction(final MetadataEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.chooseSaveFile();
		if(owner.savedPath == null)	return;
		
		try
		{
			// Copying first makes the file reflect the latest edits in the form rather than the
			// last stored record.
			owner.copyFieldsToRecord();
			PrintWriter outp = null;
			outp = new PrintWriter(new BufferedWriter(new FileWriter(owner.savedPath)));
			outp.println("<qgis version=\"3.14.1-Pi\">");
			owner.record.writeXml(outp);
			outp.println("</qgis>");
			outp.flush();
			outp.close(); // make sure that all output is committed to file
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
			// After an I/O failure the saved path is cleared, so no path is kept for a file that
			// was not written.
			owner.savedPath = null;
			JOptionPane.showMessageDialog(null, "Could not save file: " + e1.getMessage(), "Save failed", JOptionPane.ERROR_MESSAGE);
		}
	}
}
