/*
 * Button handler that only calls relinkLayer on the Geometry2DLayer it was built with.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
   * Listener to relink the layer
   */
class ExecuteListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  ExecuteListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}

 
public void actionPerformed(ActionEvent e) {
	ownerRef.relinkLayer();
}

}
