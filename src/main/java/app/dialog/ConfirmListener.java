package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfirmListener implements ActionListener {
	
	final QuabebexImportDialog dialog;

	ConfirmListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Records OK, loads the chosen files for the selected boreholes and hides the dialog. */
	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.status="OK";
		dialog.loadFiles();
		dialog.setVisible(false);
	}
}
