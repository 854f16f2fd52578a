/*
 * With more than one point in the editor, reverses and rebuilds it, aligns it against the main
 * window's sections and refreshes all views.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class MergeLinesAction implements ActionListener {
        final ProfileEditor owner;
        MergeLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Fewer than two points make the action do nothing.
            if (owner.points.size() > 1) {
            	owner.reverse();
            	owner.rebuild();
            	owner.alignOverlapping(MainApp.mainWindow.getSections());
                MainApp.mainWindow.refreshAllViews();
            }
        }
}
