package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is used by the voronoi dialog to handle a click to the cancel button
 *
 */
class CancelListener3 implements ActionListener {
	/**
	 * Dialog to handle by this listener
	 */
	final VoronoiDialog owner;
	
	/**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to be handled  by this listener
     */
	CancelListener3(VoronoiDialog owner) {
		this.owner = owner;
	}
	
    /**
     * Handle the event when cancel button is pressed by setting the
     * result to "Canceld" and hides the dialog.
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Same literal as the initial value, so a caller sees a cancel whether or not the dialog
		// was used before.
		owner.result = "Canceld";
		// Hiding the modal dialog lets the blocked show method return.
		owner.setVisible(false);
	}
}
