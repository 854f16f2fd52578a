package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

class ShowProfileListener implements ActionListener {
	
	final ViewSplitPane owner;
	private final JPopupMenu _menu;
	
	ShowProfileListener(ViewSplitPane owner, JPopupMenu menu) {
		this.owner = owner;
		_menu = menu;
	}
	
	@Override
	public void actionPerformed(ActionEvent arg0) {
		// The item is removed before the profile opens, so it reappears only after the next
		// selectQuabebex call.
		owner.showProfileItem.setEnabled(false);
		_menu.remove(owner.showProfileItem);
		MainApp.mainWindow.showProfile(owner.selectedQuabebex);
	}
}
