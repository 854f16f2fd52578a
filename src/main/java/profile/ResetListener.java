/*
 * Removes the layer's linked lines by setting linkedLayerLines to null, then redraws every view so
 * the change appears everywhere.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class ResetListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  ResetListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}
 
public void actionPerformed(ActionEvent e) {
	ownerRef.linkedLayerLines = null;
	MainApp.mainWindow.refreshAllViews();
}

}
