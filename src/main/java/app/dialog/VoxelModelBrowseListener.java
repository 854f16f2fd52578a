package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Browse-Listener for Choosing of a file within a file dialog
 */
class VoxelModelBrowseListener implements ActionListener
{

	final VoxelModelDialog owner;

	VoxelModelBrowseListener(VoxelModelDialog d)
	{
		owner = d;
	}

	/**
	 * chooseFile owns the file filters and updates the path field and the OK button.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		owner.chooseFile();
	}
}
