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
		if (MainApp.copiedLines != null)
			owner.addUnits(MainApp.copiedLines, true);
		else if (MainApp.copiedPolygons != null)
			owner.addUnits(MainApp.copiedPolygons, true);
		MainApp.mainWindow.refreshAllViews();
	}
}
