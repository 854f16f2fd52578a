/*
 * Cancel button handler: leaves the status as cancelled and hides the modal dialog, which returns
 * control to whoever showed it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Job :
 * for Cancel - Button
 *
 * @see ActionListener
 */
class CancelListener implements ActionListener {
	
	final MapDialog dialog;

	CancelListener(final MapDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(final ActionEvent e) {
		dialog.status = "Canceld";
		dialog.setVisible(false);
	}
}
