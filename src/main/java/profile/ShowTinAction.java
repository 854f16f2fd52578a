/*
 * On every click a new DescriptiveStatisticsDialog is built for the GridView and shown; no dialog
 * is kept between clicks.
 */
package profile;

import app.dialog.DescriptiveStatisticsDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the descriptive statistics of the owning GridView.
 */
class ShowTinAction implements ActionListener {
	final GridView ownerRef;

	ShowTinAction(GridView owner) {
		this.ownerRef = owner;
	}

	public void actionPerformed(ActionEvent e) {
		new DescriptiveStatisticsDialog(ownerRef).showDialog();
	}
}
