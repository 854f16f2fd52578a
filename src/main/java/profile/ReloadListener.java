/*
 * Menu action that calls addToProfileTable on its ShapefileLayer each time it fires, with no
 * checks of its own.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadListener implements ActionListener {

	final ShapefileLayer layer;


	ReloadListener (ShapefileLayer parent) { layer = parent;  }





    @Override
    public void actionPerformed(ActionEvent e) {
    	layer.addToProfileTable();
	}
}
