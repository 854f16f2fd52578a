/*
 * Shows the background image dialog held in the editor's layer field, creating it on first use
 * with the editor's background bounds.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;
import app.dialog.BackgroundImageDialog;

class ShowDialogAction implements ActionListener {
        final ProfileEditor owner;
        ShowDialogAction(ProfileEditor editor) {
        	owner=editor;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The dialog is created once and reused, so later calls reopen the same dialog rather
            // than build one from the current bounds.
            if (owner.layer == null) {
            	owner.layer = new BackgroundImageDialog(MainApp.mainWindow, owner.backgroundBounds);
            }
            // dialog wieder anzeigen
            owner.layer.setLocationRelativeTo(MainApp.mainFrame);
            owner.layer.setVisible(true);
        }

}
