package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ModelSettingsOkAction implements ActionListener 
{
	final ModelSettingsDialog dialog;

	ModelSettingsOkAction(ModelSettingsDialog aDialog) 
	{
		dialog = aDialog;
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
	    // The field values are taken over into MainApp before the modal dialog is hidden.
	    dialog.result = "OK";
	    dialog.saveSettings();
		dialog.setVisible(false);		
	}
}
