package app.dialog;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class GrayscaleToggleListener implements ChangeListener {
	
	final MapDialog dialog;

	private boolean toggled;

	GrayscaleToggleListener(final MapDialog dialog) {
		this.dialog = dialog;
		toggled = false;
	}

	/**
	 * Inverts dialog.grayscale on every change event; the box's selected state is never read.
	 */
	public void stateChanged(final ChangeEvent e) {
		if (toggled) {
			toggled = false;
			dialog.grayscale = false;
		} else {
			dialog.grayscale = true;
			toggled = true;
		}
	}
}
