/*
 * Loads a user-chosen metadata file into the editor. The chosen path is parsed, the parsed record
 * replaces the editor's record, and the form fields are refilled from it.
 */
package app.ui2;

import app.model.QmdMetadataParser;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

class ComputeAction implements ActionListener
{
	final MetadataEditor owner;

	ComputeAction(final MetadataEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		owner.chooseLoadFile();
		// Nothing is loaded when no path is set after the chooser call.
		if(owner.loadedPath == null)
			return;

		try
		{
			QmdMetadataParser parser = new QmdMetadataParser(owner.loadedPath);
			owner.record = parser.getMetadata();
			// The record is replaced before this call, so if filling the form throws, the editor
			// already holds the new record.
			owner.fillFieldsFromRecord();
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			JOptionPane.showMessageDialog(null, "Could not read metadata file: " + e1.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
