package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListAction implements ActionListener {

	final TinViewObject owner ;

	RefreshListAction(TinViewObject owner) {
		this.owner=owner ;
	}
	public void actionPerformed(ActionEvent e){
		// The outline lines are rebuilt from the boundary of the current mesh.
		owner.updateOutline() ;
	}


}
