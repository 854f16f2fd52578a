/*
 * Asks the ShpSettingsDialog's result item to refresh its display, and does nothing while
 * resultItem is null.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RunActionListener implements ActionListener {
	final ShpSettingsDialog owner;

	RunActionListener(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.resultItem != null) {
			owner.resultItem.refreshDisplay();
		}
	}
};
