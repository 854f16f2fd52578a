/*
 * Copies the transparency check box's selected state into MapDialog.transparent on every change
 * event. Reading isSelected each time means repeated events, such as rollover or press, leave the
 * flag correct.
 */
package app.dialog;

import javax.swing.AbstractButton;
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
	 * Sets dialog.transparent to match the box's selected state on every change event.
	 */
	public void stateChanged(final ChangeEvent e) {
		if (!((AbstractButton) e.getSource()).isSelected()) {
			toggled = false;
			dialog.transparent = false;
		} else {
			dialog.transparent = true;
			toggled = true;
		}
	}
}
