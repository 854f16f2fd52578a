/*
 * Asks for confirmation, then removes the editor's background image: path and image are cleared,
 * the selection index is reset to -1, the editor is rebuilt, all views are refreshed and the
 * editor's menus are updated.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class ClearBackgroundImageAction implements ActionListener {
        final ProfileEditor owner;
        ClearBackgroundImageAction(ProfileEditor editor) {
        	owner=editor;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Any answer other than Yes, including closing the dialog, leaves the image in place.
            if (JOptionPane.showConfirmDialog(MainApp.mainWindow, MainApp.localize("Wollen Sie das Hintergrundbild wirklich loeschen"),MainApp.localize("Bild loeschen"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;
        	owner.backgroundPath=null;
        	owner.backgroundImage=null;
        	owner.selectedIndex=-1;
        	owner.rebuild();
            MainApp.mainWindow.refreshAllViews();
        	owner.refreshMenus();
        }
}
