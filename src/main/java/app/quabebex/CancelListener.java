/*
 * Cancel handler. It reloads the widgets from savedSettings, which must not be null, then hides
 * the dialog.
 */
package app.quabebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener implements ActionListener 
{
	final BoreProfileDialog dialog;
	
	CancelListener(BoreProfileDialog d)
	{
		dialog = d;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		dialog.cancelState = "Canceld";
	 	if (dialog.savedSettings != null)
	 	{
	   	}
	  	dialog.loadSettings(dialog.savedSettings);
	  	dialog.setVisible(false);
	}
}
