/*
 * Window listener that hides the ProfileTypeDialog on close instead of disposing it, so setProfile
 * can show it again later.
 */
package profile.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProfileTypeDialogCloseListener extends WindowAdapter
{

	final ProfileTypeDialog dialog;

	ProfileTypeDialogCloseListener(ProfileTypeDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		this.dialog.setVisible(false);
	}
}
