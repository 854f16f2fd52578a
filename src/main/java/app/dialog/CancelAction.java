/*
 * Cancel handler that records the cancel result on the dialog and hides it without calling
 * saveSettings.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	CancelAction(ModelSettingsDialog aDialog) 
	{
		dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	    dialog.result = "Canceld";
		dialog.setVisible(false);		
	}
}
