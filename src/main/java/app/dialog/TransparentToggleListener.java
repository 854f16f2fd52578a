package app.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class TransparentToggleListener implements ChangeListener {

	final MapDialog dialog;

	private boolean toggled;

	TransparentToggleListener(final MapDialog dialog) {
		this.dialog = dialog;
		toggled = false;
	}

	/**
	 * Inverts dialog.transparent on every change event, independent of whether the box is
	 * selected.
	 */
	public void stateChanged(final ChangeEvent e) {
		if (toggled) {
			toggled = false;
			dialog.transparent = false;
		} else {
			dialog.transparent = true;
			toggled = true;
		}
	}
}
