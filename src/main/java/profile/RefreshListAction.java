package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshListAction implements ActionListener {

	final TinViewObject owner ;

	RefreshListAction(TinViewObject owner) {
		this.owner=owner ;
	}
	public void actionPerformed(ActionEvent e){
		// The owner is both the target and the first argument, along with its own item list.
		owner.refreshList(owner, owner.lines) ;
	}


}
