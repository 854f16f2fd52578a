/*
 * Hides the LengthDialog when its window is closed, so its totals stay until reset.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class LengthDialogWindowListener extends WindowAdapter {

	final LengthDialog owner;

	LengthDialogWindowListener(LengthDialog owner) {
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		owner.setVisible(false);
	}
}
