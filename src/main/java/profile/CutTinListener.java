package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// TIN ausschneiden: cuts the TIN to the polygons selected in the map
class CutTinListener implements ActionListener {
	final TinViewObject layer;
	CutTinListener(TinViewObject layer) {
		this.layer = layer;
	}
	public void actionPerformed(ActionEvent e) {
		if (MainApp.copiedLines != null)
			layer.cutToPolygon(MainApp.copiedLines);
	}
}
