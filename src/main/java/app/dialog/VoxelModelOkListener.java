package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

/**
 * OK-Listener for the voxel model dialog, which checks the entered ranges
 */
class VoxelModelOkListener implements ActionListener
{

	final VoxelModelDialog owner;

	VoxelModelOkListener(VoxelModelDialog d)
	{
		owner = d;
	}

	/**
	 * The dialog is hidden only when every axis has max > min. Otherwise a warning appears and the
	 * modal dialog stays open. result is "OK" only in the first case.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		owner.result = owner.validateRanges() ? "OK" : "Canceld";
		if ( owner.validateRanges()){
			owner.setVisible(false);
		} else {
			JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp
					.localize("Ungueltige Bereichsangabe"), MainApp
					.getAppTitle()
					+ " " + "Version" + " " + "8.2.2  December 2021", JOptionPane.WARNING_MESSAGE);						
		}
	}

}
