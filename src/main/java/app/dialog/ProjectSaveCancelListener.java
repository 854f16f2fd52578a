/*
 * Handles Cancel: sets the owner's result to "Canceld", clears savedPath so getSavedPath returns
 * null, and hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProjectSaveCancelListener implements ActionListener
{

	final ProjectSaveDialog owner;

	ProjectSaveCancelListener(ProjectSaveDialog d)
	{
		owner = d;
	}

	public void actionPerformed(ActionEvent ev)
	{
		owner.result = "Canceld";
		owner.savedPath = null;
		owner.setVisible(false);
	}
}
