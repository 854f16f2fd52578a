/*
 * Shows the editor's current master flag as on or off and lets the user set it with Yes or No.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class MasterAttributeAction implements ActionListener {
        final ProfileEditor owner;
        MasterAttributeAction(ProfileEditor editor) {
        	owner=editor;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            String oldmaster = "";
            String mastext = "";
            if (owner.master) mastext = MainApp.localize("an");
            else mastext = MainApp.localize("aus");
            int x = JOptionPane.showConfirmDialog(MainApp.mainWindow, MainApp.localize("Master-Attribut festlegen"),
            owner.getName() + " Master-Attribute = " + mastext, JOptionPane.YES_NO_OPTION);
            // Yes sets the flag and No clears it. Closing the dialog gives neither value, so the
            // flag stays as it was. Nothing is refreshed afterwards.
            if (x == JOptionPane.YES_OPTION) owner.master = true;
            if (x == JOptionPane.NO_OPTION) owner.master = false;
        }
}
