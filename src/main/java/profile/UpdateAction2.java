/*
 * Forwards each action event to the editor's exportPLine, with no dialogs, checks or refresh here.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateAction2 implements ActionListener {
	
	final ProfileEditor owner;
	
	UpdateAction2(ProfileEditor editor) {
		owner=editor;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		owner.exportPLine();
	}
}
