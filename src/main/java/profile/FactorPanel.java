package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Stoerung berechnen: opens the fault settings and recalculates the fault on OK
class FactorPanel implements ActionListener {
	final Fault fault;
	FactorPanel(Fault fault) {
		this.fault = fault;
	}
	public void actionPerformed(ActionEvent e) {
		fault.settingsDialog();
	}
}
