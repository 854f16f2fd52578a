/*
 * Forwards each button press to chooseGvsFile of the model settings dialog; the listener keeps no
 * state of its own.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class GvsOpenAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	GvsOpenAction(ModelSettingsDialog aDialog) 
	{
		dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		dialog.chooseGvsFile();
	}
}
