/*
 * Corrects the editor to a section by passing the editor's own caption unchanged to
 * correctToSection.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReapplyHeightAction implements ActionListener {
	final ProfileEditor owner;
	ReapplyHeightAction(ProfileEditor editor) {
		owner=editor;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
    	owner.correctToSection(owner.caption);
    }
}
