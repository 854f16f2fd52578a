package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Rebuilds the legend of the owning GridView from its current settings and shows the legend
 * window.
 */
class ShowGridAction implements ActionListener {
	final GridView ownerRef;

	ShowGridAction(GridView owner) {
		this.ownerRef = owner;
	}

	public void actionPerformed(ActionEvent e) {
		ownerRef.buildLegend();
		ownerRef.frame.setVisible(true);
	}
}
