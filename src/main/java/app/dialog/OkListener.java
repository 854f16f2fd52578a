/*
 * Sets the dialog's result to "OK", pushes the form into the target layer when one is set, and
 * hides the dialog, which lets a blocked setSettings call return.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener implements ActionListener {
	final GridOptionsDialog option_dialog;

	OkListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
	}

	public void actionPerformed(ActionEvent ae) {
		/* Normales OK */
		option_dialog.result = "OK";

		if (option_dialog.target != null)
		{
			option_dialog.collectSettings();
			option_dialog.target.reloadGrid();
		}
		option_dialog.setVisible(false);
	}
}
