/*
 * Apply button handler. It writes the dialog's widgets into its LogLayout, then notifies the
 * optional Observer and refreshes the optional Layer, in that order.
 */
package app.quabebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener
{
	final BoreProfileDialog dialog;
	
	ApplyListener(BoreProfileDialog d)
	{
		dialog = d; 
	}
	

	public void actionPerformed(ActionEvent e)
	{
 		dialog.storeSettings();
 		if (dialog.listener != null)
		{
 			dialog.listener.apply();
 	   	}  
 		if (dialog.callback != null)
 	   	{
 			dialog.callback.refresh();
 	   	}
	}
}
