/*
 * Walks every row of the layer's selection table, setting the selection to that row and refreshing
 * all views after each one. It does nothing when no table has been loaded.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/*
 * Callback for menu "Select all rows"
 */


class SelectAllRowsListener implements ActionListener {

	final ShapefileLayer layer;


    SelectAllRowsListener(ShapefileLayer parent) { layer = parent;   }

    @Override
    public void actionPerformed(ActionEvent e) {
    	if (layer.selectionTable == null) return;
        int nrows = layer.selectionTable.getRowCount();
        for (int i=0;i<nrows;i++) {
        	layer.selectionTable.setRowSelectionInterval(i, i);
            MainApp.mainWindow.refreshAllViews();

        }

	}
}
