/*
 * Empties the editor's label list in one step, with no confirmation and no view refresh.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClearListAction implements ActionListener {
	final ProfileEditor owner;
	ClearListAction(ProfileEditor editor) {
		owner=editor;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
        owner.getLabels().removeAllElements();
    }
}
