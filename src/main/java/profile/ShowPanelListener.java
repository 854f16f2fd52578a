/*
 * Makes the layer's legend frame visible each time the menu item fires.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ShowPanelListener implements ActionListener {

	 final ShapefileLayer layer;


    ShowPanelListener(ShapefileLayer parent) { layer = parent;   }

    @Override
    public void actionPerformed(ActionEvent e) {
        layer.legendFrame.setVisible(true);
    }
}
