/*
 * Shows the layer's attribute table window with one column selected, the one given by the layer
 * properties' field index, and brings the window to the front.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/*
 * Callback for menu "Show Attributes Table"
 */

class ShowColumnsListener implements ActionListener {

	final ShapefileLayer layer;


    ShowColumnsListener(ShapefileLayer parent) { layer = parent;   }

    @Override
    public void actionPerformed(ActionEvent e) {
    	layer.attributeTable.setColumnSelectionAllowed(true);
    	layer.attributeTable.setColumnSelectionInterval(layer.layerProperties.getFieldIndex(),layer.layerProperties.getFieldIndex());
    	layer.tableFrame.setVisible(true);
    	layer.tableFrame.toFront();
	}
}
