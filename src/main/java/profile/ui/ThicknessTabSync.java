/*
 * Copies a row selection made in the thickness table, tab 0, to the other four result tables and
 * passes the rows to ResultTabs.applySelection. Adjusting events are dropped, and so is every
 * event while selectionSyncEnabled is false. The changes made here fire the other tables'
 * listeners, which test for their own tab index and return.
 */
package profile.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ThicknessTabSync implements ListSelectionListener {

final ResultTabs resultTabs;

ThicknessTabSync(ResultTabs resultTabs) {
	this.resultTabs = resultTabs;
}

@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) {
			return;
		}
		if (!resultTabs.selectionSyncEnabled) {
			return;
		}
		int selectedIndex = resultTabs.getSelectedIndex();
		int[] rowsSelected = null;
		// On any other tab rowsSelected stays null, so the check below returns without filtering.
		if (selectedIndex == 0) {
			rowsSelected = resultTabs.thicknessTable.getSelectedRows();
			// An empty selection moves the other tables to row 0, the row of column labels, and
			// applySelection receives the empty array.
			if (rowsSelected.length==0) {
				resultTabs.topDepthTable.changeSelection(0, 0, false, false);
				resultTabs.baseDepthTable.changeSelection(0, 0, false, false);
				resultTabs.topTeufeTable.changeSelection(0, 0, false, false);
				resultTabs.baseTeufeTable.changeSelection(0, 0, false, false);
			}
			for (int i=0; i<rowsSelected.length; i++) {
				for (int j=0; j<resultTabs.thicknessTable.getColumnCount(); j++) {
					if (i==0 && j==0) {
						resultTabs.topDepthTable.changeSelection(rowsSelected[i], j, false, false);
						resultTabs.baseDepthTable.changeSelection(rowsSelected[i], j, false, false);
						resultTabs.topTeufeTable.changeSelection(rowsSelected[i], j, false, false);
						resultTabs.baseTeufeTable.changeSelection(rowsSelected[i], j, false, false);
					} else {
						resultTabs.topDepthTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
						resultTabs.baseDepthTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
						resultTabs.topTeufeTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
						resultTabs.baseTeufeTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
					}
				}
			}
		}
		if (rowsSelected==null) {
			return;
		}
		resultTabs.applySelection(rowsSelected);
	}
	
}
