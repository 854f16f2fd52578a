package profile;

import app.MainApp;
import app.math.Point3d;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Punktdaten hinzufuegen / loeschen: adds the 3D points of the clipboard to the unit, or removes
// the added points again
class PointDataToggleListener implements ActionListener {
	final GeologicalUnit owner;
	PointDataToggleListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		if (owner.sectionLines == null) {
			if (MainApp.copiedPoints != null && MainApp.copiedPoints.size() > 0 && MainApp.copiedPoints.get(0) instanceof Point3d)
				owner.setAdditionPoints(MainApp.copiedPoints);
		} else {
			owner.sectionLines = null;
		}
		owner.refreshMenus();
		MainApp.mainWindow.refreshAllViews();
	}
}
