/*
 * Reload button of the import dialog: it replaces the shared static selection list with the
 * dialog's rows in their order, then refreshes the display.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener {
	
	final QuabebexImportDialog dialog;

	ReloadListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Fills the selection anew with every candidate row of the master file. */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Without loaded rows nothing happens, and the current selection is kept.
		if (dialog.rows==null) return;
		QuabebexImportDialog.quabebexList.clear();
		for(int i=0;i<dialog.rows.size();i++){
			// Duplicates are dropped, keeping the first occurrence, e.g. rows A, B, A give A, B.
			if(!QuabebexImportDialog.quabebexList.contains(dialog.rows.get(i))) QuabebexImportDialog.quabebexList.add(dialog.rows.get(i));
		}
		dialog.updateSelection();
	}
}
