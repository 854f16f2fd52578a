package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Schichtflaechen berechnen: calculates the unit surfaces with its calculation settings
class LayerSurfaceListener implements ActionListener {
	final GeologicalUnit owner;
	LayerSurfaceListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.setBusy(true);
		owner.calculate(true);
		MainApp.mainWindow.setBusy(false);
		MainApp.mainWindow.refreshAllViews();
	}
}
