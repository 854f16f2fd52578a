/*
 * Adds the items selected in the dialog's candidate list to the static quabebexList, which every
 * instance of the dialog shares, and then asks the dialog to refresh its selection view.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

class AddSelectionListener implements ActionListener {
	
	final QuabebexImportDialog dialog;

	AddSelectionListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Appends the selected candidates not yet in the selection, in list order. */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (dialog.candidateList.isSelectionEmpty()) return;
		List values=dialog.candidateList.getSelectedValuesList();
		for(int i=0;i<values.size();i++){
			// The contains check keeps the shared list free of duplicates, so pressing Add twice
			// on the same item leaves the list unchanged.
			if(!QuabebexImportDialog.quabebexList.contains(values.get(i))) QuabebexImportDialog.quabebexList.add(values.get(i));
		}
		dialog.updateSelection();
	}
}
