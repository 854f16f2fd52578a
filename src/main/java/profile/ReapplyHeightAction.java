package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReapplyHeightAction implements ActionListener {
	final OkListener owner;
	ReapplyHeightAction(OkListener okListener) {
		owner=okListener;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
    	// Applies the owner's caption through correctToSection.
    	owner.correctToSection(owner.caption);
    }
}
