package app.dialog;

import javax.swing.AbstractButton;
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
	 * Sets dialog.grayscale to match the box's selected state on every change event.
	 */
	public void stateChanged(final ChangeEvent e) {
		if (!((AbstractButton) e.getSource()).isSelected()) {
			toggled = false;
			dialog.grayscale = false;
		} else {
			dialog.grayscale = true;
			toggled = true;
		}
	}
}
