package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Einfuegen: appends the selected lines, or else the clipboard polygons, to the unit region
class InsertListener implements ActionListener {
	final GeologicalUnit owner;
	InsertListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		if (MainApp.selections != null)
			owner.addUnits(MainApp.selections, true);
		else if (MainApp.pointLayers != null)
			owner.addUnits(MainApp.pointLayers, true);
		MainApp.mainWindow.refreshAllViews();
	}
}
