package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener implements ActionListener {
	final GridOptionsDialog option_dialog;

	ApplyListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
	}

	/**
	 * collectSettings already reloads the target, so Apply reloads it a second time.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (option_dialog.target == null || option_dialog.target ==null)
			return;

		option_dialog.collectSettings();
		option_dialog.target.reloadGrid();
	}
}
