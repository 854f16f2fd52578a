/*
 * Closing the window of a VoxelModelDialog only hides it; result keeps its value, which is
 * "Canceld" at first.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window-Listener for the voxel model dialog
 */
class VoxelModelWindowListener extends WindowAdapter
{

	final VoxelModelDialog owner;

	VoxelModelWindowListener(VoxelModelDialog d)
	{
		super();
		owner = d;
	}

	public void windowClosing(WindowEvent ev)
	{
		owner.setVisible(false);
	}
}
