/*
 * Lets the user confirm a background image in the editor's dialog; on OK, the dialog's image goes
 * into the editor, the selection index is reset to -1 and all views are refreshed.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

class ApplyBackgroundImageAction implements ActionListener {
        final ProfileEditor owner;
        ApplyBackgroundImageAction(ProfileEditor editor) {
        	owner=editor;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            // Nothing happens until the editor has created its background dialog.
            if (owner.backgroundDialog == null)
                return;
            owner.backgroundDialog.setLocationRelativeTo(MainApp.mainFrame);
            owner.backgroundDialog.showDialog();
            
            // showDialog runs before getResult is read, so the result belongs to this showing of
            // the dialog.
            if (owner.backgroundDialog.getResult()!=null && owner.backgroundDialog.getResult() == "OK") {
            	owner.backgroundImage=owner.backgroundDialog.getImage();
            	owner.selectedIndex=-1;
                MainApp.mainWindow.refreshAllViews();
            }
        }
}
