/*
 * Forwards each button press to chooseLegendFile of the model settings dialog; the listener keeps
 * no state of its own.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LegendOpenAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	LegendOpenAction(ModelSettingsDialog aDialog) 
	{
		dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		dialog.chooseLegendFile();
	}
}
