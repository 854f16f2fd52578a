package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK button handler of the drill hole map settings dialog.
 */
class OkListener4 implements ActionListener {
	/**
	 * Dialog to be handled by this listener
	 */
	final DrillMapSettingsDialog owner;

    /**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to handle by this listener
     */
	OkListener4(DrillMapSettingsDialog owner) {
		this.owner = owner;
	}


    /**
     * Handle the event when ok button is pressed by setting the
     * result to "OK", calling the change callback
     * and hides the dialog
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		// result is set first. The callback then runs while the dialog is still visible, before it
		// is hidden.
		owner.result = "OK";
		if (owner.callback != null) {
			owner.callback.onReload();
		}
		owner.setVisible(false);
	}	


}
