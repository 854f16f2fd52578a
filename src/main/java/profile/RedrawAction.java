/*
 * Runs the editor's line shape export on each action event; no state is kept and no view is
 * refreshed here.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RedrawAction implements ActionListener {
        final ProfileEditor owner;
        RedrawAction(ProfileEditor editor) {
        	owner=editor;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
        	// Delegates to the owner's exportLineShapeFile.
        	owner.exportLineShapeFile();
        }
}
