/*
 * Hands each action event straight to the editor's chooseBackgroundImage, keeping no state and
 * refreshing nothing itself.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ReloadLinesAction implements ActionListener {
        final ProfileEditor owner;
        ReloadLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
        	owner.chooseBackgroundImage();
        }
}
