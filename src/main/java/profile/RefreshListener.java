/*
 * Menu action that calls computeFaults on its ShapefileLayer each time it fires.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListener implements ActionListener {

	final ShapefileLayer layer;


	RefreshListener (ShapefileLayer parent) { layer = parent;  }





    @Override
    public void actionPerformed(ActionEvent e) {
    	layer.computeFaults();
	}
}
