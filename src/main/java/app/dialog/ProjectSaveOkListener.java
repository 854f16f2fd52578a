/*
 * Handles OK: sets the owner's result to "OK", hides the dialog, then calls update with its
 * current Graphics.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectSaveOkListener implements ActionListener
{
	final ProjectSaveDialog owner;

	ProjectSaveOkListener(ProjectSaveDialog d)
	{
		owner = d;
	}

	public void actionPerformed(ActionEvent ev)
	{
		owner.result = "OK";
		owner.setVisible(false);
		owner.update( owner.getGraphics());
	}

}
