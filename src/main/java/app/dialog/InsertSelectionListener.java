package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

class InsertSelectionListener implements ActionListener {
	
	final QuabebexImportDialog dialog;

	InsertSelectionListener(QuabebexImportDialog dialog){
		this.dialog=dialog;
	}

	/**
	 * Inserts the selected candidates not yet present before the selected row of the selection
	 * list, or at the front when no row is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (dialog.candidateList.isSelectionEmpty()) return;
		Vector list=QuabebexImportDialog.quabebexList;
		int j=dialog.selectionList.getSelectedIndex();
		if (j==-1) j=0;
		Vector help=new Vector();
		for(int i=0;i<j;i++) help.add(list.get(i));
		List values=dialog.candidateList.getSelectedValuesList();
		for(int i=0;i<values.size();i++){
			if(!list.contains(values.get(i)) && !help.contains(values.get(i))) help.add(values.get(i));
		}
		for(int i=j;i<list.size();i++) help.add(list.get(i));
		list.clear();
		list.addAll(help);
		dialog.updateSelection();
	}
}
