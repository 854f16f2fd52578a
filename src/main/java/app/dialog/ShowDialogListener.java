package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is used by the drill hole map settings dialog to show
 * its helper dialog.
 * 
 *
 */
class ShowDialogListener implements ActionListener {
	
	final DrillMapSettingsDialog owner;

    /**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to handle by this listener
     */
	ShowDialogListener(DrillMapSettingsDialog owner) {
		super();
		this.owner = owner;
	}

	
    /**
     * Handle the event by showing the helper dialog
     * relative to the owner's dialog
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Repositions the helper over the owner's dialog on every click, because that dialog may
		// have moved since the last time.
		owner.helper.setLocationRelativeTo(owner.dialog);
		owner.helper.setVisible(true);
	}
}
