package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Stoerung vertikal auf Schichten begrenzen: takes the horizons between the fault's top and base
// unit and redraws the fault limited to them
class MapCanvas implements ActionListener {
	final Fault fault;
	MapCanvas(Fault fault) {
		this.fault = fault;
	}
	public void actionPerformed(ActionEvent e) {
		fault.loadHorizons();
		fault.refreshDisplay();
		MainApp.mainWindow.refreshAllViews();
	}
}
