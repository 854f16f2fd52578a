/*
 * Redisplays the secondary table window with its first column selected, and does nothing while
 * selectionTable is null.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowTableListener implements ActionListener {

	final ShapefileLayer layer;


    ShowTableListener(ShapefileLayer parent) { layer = parent;   }

    @Override
    public void actionPerformed(ActionEvent e) {
    	if (layer.selectionTable == null) return;
    	layer.selectionTable.setColumnSelectionAllowed(true);
    	layer.selectionTable.setColumnSelectionInterval(0,0);
    	// Whenever selectionTable is set, secondaryFrame must be set as well.
    	layer.secondaryFrame.pack();
    	layer.secondaryFrame.setVisible(true);
    	layer.secondaryFrame.toFront();
	}
}
