/*
 * Button handler that passes the click on to the settings dialog's chooseBoundaryLegendFile.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BoundaryLegendOpenAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	BoundaryLegendOpenAction(ModelSettingsDialog aDialog) 
	{
		dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		dialog.chooseBoundaryLegendFile();
	}
}
