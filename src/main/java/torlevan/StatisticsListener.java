/*
 * Opens a statistics window for the dialog's current point set, and does nothing while
 * currentPoints is null.
 */
package torlevan;

import app.ui2.DesignFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatisticsListener implements ActionListener {
	final TorlevanDialog owner;

	StatisticsListener(TorlevanDialog v) {
		this.owner = v;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (this.owner.currentPoints == null) {
			return;
		}
		new DesignFrame("Statistics for loaded parameter: ").displayPointStatistics(this.owner.currentPoints);
	}
}
