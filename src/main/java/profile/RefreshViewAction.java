/*
 * Triggers the editor's exportShapeFile on each action event, with no checks, dialogs or view
 * refresh of its own.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshViewAction implements ActionListener {
        final ProfileEditor owner;
        RefreshViewAction(ProfileEditor editor) {
        	owner=editor;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
        	owner.exportShapeFile();
        }
}
