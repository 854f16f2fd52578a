package profile;

import app.dialog.RasterCorrelationDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the raster correlation dialog for the owning GridView.
 */
class OpenDialogAction implements ActionListener {
	final GridView ownerRef;

	OpenDialogAction(GridView owner) {
		this.ownerRef = owner;
	}

	public void actionPerformed(ActionEvent e) {
		new RasterCorrelationDialog(ownerRef).setVisible(true);
	}
}
