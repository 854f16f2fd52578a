/*
 * Opens the fault's plane dialog centred on the main frame. When its result is OK, it sets the
 * fault's elevations from the angle, direction, base and top values and redraws the fault.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.ScalarDialog;

// Stoerung berechnen: opens the fault's plane settings and recalculates the fault on OK
class FactorPanel implements ActionListener {
	final Fault fault;
	FactorPanel(Fault fault) {
		this.fault = fault;
	}
	public void actionPerformed(ActionEvent e) {
		ScalarDialog plane = fault.faultPlane;
		plane.setLocationRelativeTo(MainApp.mainFrame);
		plane.setVisible(true);
		if (plane.getResult() == "OK") {
			fault.setElevations((float) plane.getAngle(), plane.getDirection(), (float) plane.getBaseElevation(),
			                    (float) plane.getTopElevation());
			fault.refreshDisplay();
		}
	}
}
