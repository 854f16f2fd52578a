package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Apply button listener of GridOptionsDialog, and of BoreSettingsPanel, which shares it
 * between its three Apply buttons. Each button gets its own instance.
 */
class ApplyListener implements ActionListener {
	final GridOptionsDialog option_dialog;
	final BoreSettingsPanel panel;

	ApplyListener(final GridOptionsDialog newDialog) {
		option_dialog = newDialog;
		panel = null;
	}

	ApplyListener(BoreSettingsPanel panel) {
		this.panel = panel;
		option_dialog = null;
	}

	/**
	 * collectSettings already reloads the target, so Apply reloads it a second time.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (panel != null) {
			// Commits the controls of all three tabs, whichever tab was clicked.
			panel.applySettings();
			return;
		}
		if (option_dialog.target == null || option_dialog.target ==null)
			return;

		option_dialog.collectSettings();
		option_dialog.target.reloadGrid();
	}
}
