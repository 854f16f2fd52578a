/*
 * Hides the ShpSettingsDialog when its window is closed, leaving its result field unchanged.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainWindowListener extends WindowAdapter {

	final ShpSettingsDialog owner;

	MainWindowListener(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.setVisible(false);
	}
};
