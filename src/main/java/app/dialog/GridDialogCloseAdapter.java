package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This Adapter takes care of the case a closing event is received from the
 * Dialog frame
 */
class GridDialogCloseAdapter extends WindowAdapter {
	final GridSettingsDialog dialog;

	GridDialogCloseAdapter(GridSettingsDialog dialog) {
		super();
		this.dialog = dialog;
	}

	/**
	 * Only hides the dialog. Its state is kept, so reloadKeys can show it again.
	 */
	public void windowClosing(WindowEvent e) {
		dialog.setVisible(false);

	}

}
