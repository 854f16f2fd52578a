/*
 * Keeps the import dialog's selection label in step with the candidate list by rewriting the label
 * on every selection change.
 */
package app.dialog;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.MainApp;

class SelectionCountListener implements ListSelectionListener {
	
	final QuabebexImportDialog dialog;

	SelectionCountListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/** Shows the count of the selected candidate boreholes. */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// An empty selection gives a list of size 0, so the label then shows < 0 >.
		int count=dialog.candidateList.getSelectedValuesList().size();
		dialog.selectedLabel.setText(MainApp.localize(".   Ausgewaehlt")+" < "+Integer.toString(count)+" > ");
	}
}
