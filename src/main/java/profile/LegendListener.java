package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// Legende: shows the legend window of the unit
class LegendListener implements ActionListener {
	final GeologicalUnit owner;
	LegendListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		owner.legendFrame.setVisible(true);
	}
}
