package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelListener4 implements ActionListener {
	
	final QuabebexImportDialog dialog;

	CancelListener4(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Records the cancel and hides the dialog; nothing is loaded. */
	@Override
	public void actionPerformed(ActionEvent e) {
		dialog.status="Canceld";
		dialog.setVisible(false);
	}
}
