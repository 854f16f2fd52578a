package app.dialog;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ClearListListener extends WindowAdapter {
	
	final QuabebexImportDialog dialog;

	ClearListListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Closing the window counts as cancel and empties the shared selection. */
	@Override
	public void windowClosing(WindowEvent e) {
		dialog.status="Canceld";
		QuabebexImportDialog.quabebexList.clear();
		dialog.setVisible(false);
	}
}
