/*
 * Handles Cancel for VoxelModelDialog: sets result to "Canceld" and hides the dialog, leaving
 * savedPath as it was.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VoxelModelCancelListener implements ActionListener
{

	final VoxelModelDialog owner;

	VoxelModelCancelListener(VoxelModelDialog d)
	{
		owner = d;
	}

	public void actionPerformed(ActionEvent ev)
	{
		owner.result = "Canceld";
		owner.setVisible(false);
	}
}
