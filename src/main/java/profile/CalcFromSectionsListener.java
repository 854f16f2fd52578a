/*
 * Menu action with no state of its own that passes each click on to the layer's
 * calculateFromSections.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// TIN aus Profilschnitten berechnen
class CalcFromSectionsListener implements ActionListener {
	final TinViewObject layer;
	CalcFromSectionsListener(TinViewObject layer) {
		this.layer = layer;
	}
	public void actionPerformed(ActionEvent e) {
		layer.calculateFromSections();
	}
}
