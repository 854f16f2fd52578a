package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Virtuelle Erosion berechnen: splits the unit where top and base surfaces meet
class ErosionListener implements ActionListener {
	final GeologicalUnit owner;
	ErosionListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		MainApp.mainWindow.setBusy(true);
		owner.splitAtJunction();
		MainApp.mainWindow.setBusy(false);
		MainApp.mainWindow.refreshAllViews();
	}
}
