/*
 * Copies a row selection made in the base Teufe table, tab 4, to the other four result tables,
 * then calls ResultTabs.applySelection with those rows. Adjusting events are ignored, and so is
 * every event while selectionSyncEnabled is false. The listeners on the other tables are fired by
 * the changes made here, find a tab index that is not their own and return.
 */
package profile.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class BaseTeufeTabSync implements ListSelectionListener {

final ResultTabs resultTabs;

BaseTeufeTabSync(ResultTabs resultTabs) {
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
		if (selectedIndex == 4) {
			rowsSelected = resultTabs.baseTeufeTable.getSelectedRows();
			// An empty selection sends the other tables to row 0, which holds the column labels.
			// applySelection then receives no rows and shows the image from
			// profileModel.getData().
			if (rowsSelected.length==0) {
				resultTabs.thicknessTable.changeSelection(0, 0, false, false);
				resultTabs.topDepthTable.changeSelection(0, 0, false, false);
				resultTabs.baseDepthTable.changeSelection(0, 0, false, false);
				resultTabs.topTeufeTable.changeSelection(0, 0, false, false);
			}
			for (int i=0; i<rowsSelected.length; i++) {
				for (int j=0; j<resultTabs.baseTeufeTable.getColumnCount(); j++) {
					// Only the first pass replaces the other tables' selection; every later pass
					// adds the row, so all the selected rows end up selected there too.
					if (i==0 && j==0) {
						resultTabs.thicknessTable.changeSelection(rowsSelected[i], j, false, false);
						resultTabs.topDepthTable.changeSelection(rowsSelected[i], j, false, false);
						resultTabs.baseDepthTable.changeSelection(rowsSelected[i], j, false, false);
						resultTabs.topTeufeTable.changeSelection(rowsSelected[i], j, false, false);
					} else {
						resultTabs.thicknessTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
						resultTabs.topDepthTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
						resultTabs.baseDepthTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
						resultTabs.topTeufeTable.addRowSelectionInterval(rowsSelected[i], rowsSelected[i]);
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
