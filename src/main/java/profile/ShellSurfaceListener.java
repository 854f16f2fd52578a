package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Schichtoberflaeche berechnen: calculates the top surface from the base TIN or grid
class ShellSurfaceListener implements ActionListener {
	final GeologicalUnit owner;
	ShellSurfaceListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.setBusy(true);
		owner.recalculate();
		MainApp.mainWindow.setBusy(false);
		MainApp.mainWindow.refreshAllViews();
	}
}
