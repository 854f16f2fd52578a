package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Topologische Schichtunterflaechenberechnung: rebuilds the base surface from the region, the
// connected faults and the units before this one
class SubsurfaceListener implements ActionListener {
	final GeologicalUnit owner;
	SubsurfaceListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.setBusy(true);
		owner.recalculate2();
		MainApp.mainWindow.setBusy(false);
		MainApp.mainWindow.refreshAllViews();
	}
}
