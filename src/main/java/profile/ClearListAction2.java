/*
 * Empties the owning TinViewObject's lines vector when the action fires, then calls
 * refreshAllViews on the main window.
 */
package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearListAction2 implements ActionListener {

	final TinViewObject owner ;

	ClearListAction2(TinViewObject owner) {
		this.owner=owner ;
	}

	public void actionPerformed(ActionEvent e){
		owner.lines.removeAllElements();
		MainApp.mainWindow.refreshAllViews() ;
	}


}
