/*
 * Calls exportContours on the owning TinViewObject each time the action fires; nothing else
 * happens here.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadAction implements ActionListener {

	final TinViewObject owner ;

	ReloadAction(TinViewObject owner) {
		this.owner=owner ;
	}


	public void actionPerformed(ActionEvent e) {
		owner.exportContours() ;
	}
}
