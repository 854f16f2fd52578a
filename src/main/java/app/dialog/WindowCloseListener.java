/*
 * Hides the owning correlation dialog when the user closes its window, keeping the instance and
 * its state for a later populateAndShow call.
 */
package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseListener
	extends WindowAdapter {
	final RasterCorrelationDialog owner;

	WindowCloseListener(final RasterCorrelationDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent event) {
		this.owner.setVisible(false);
	}
}
