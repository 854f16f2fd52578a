package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * This class is used by the drill hole map settings dialog to notify
 * its callback of a change.
 *
 */
class RedrawListener implements ActionListener {

	final DrillMapSettingsDialog owner;
	
	/**
     * Constructor which stores the dialog to be handled.
     * 
     * @param owner dialog to be handled  by this listener
     */
	RedrawListener(DrillMapSettingsDialog owner) {
		this.owner = owner;
	}
	
    /**
     * Handle the event by calling the callback, if one is set
     */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The callback is optional. Without one, the event is dropped and nothing is notified.
		if (owner.callback != null) {
			owner.callback.onReload();
		}
	}
}
