/*
 * Change listener that is registered on the profile type tabs and keeps a reference to them, but
 * does nothing when the selected tab changes.
 */
package profile.ui;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class NoopChangeListener implements ChangeListener {
	final ProfileTypeTabs tabs;

	NoopChangeListener(ProfileTypeTabs tabs) {
		this.tabs = tabs;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}
}
