/*
 * Runnable that puts the tabs' split divider back at three quarters and refreshes the layout.
 */
package profile.ui;

class DividerReset implements Runnable {
	final ProfileTypeTabs tabs;

	DividerReset(ProfileTypeTabs tabs) {
		this.tabs = tabs;
	}

	@Override
	public void run() {
		tabs.splitPane.setDividerLocation(0.75d);
		tabs.revalidate();
		tabs.repaint();

	}
}
