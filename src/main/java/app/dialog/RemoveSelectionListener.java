/*
 * Removes the rows highlighted in the selection list from the shared static list, then refreshes
 * the display.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

class RemoveSelectionListener implements ActionListener {
	
	final QuabebexImportDialog dialog;

	RemoveSelectionListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Drops the selected rows of the selection list. */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (dialog.selectionList.isSelectionEmpty()) return;
		// removeAll drops every equal entry, not only the highlighted row, so a name listed twice
		// disappears entirely.
		Vector help=new Vector(dialog.selectionList.getSelectedValuesList());
		QuabebexImportDialog.quabebexList.removeAll(help);
		dialog.updateSelection();
	}
}
