/*
 * Deletes every editor line carrying a name the user types, after showing how many match and
 * asking for confirmation.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class DeleteLinesAction implements ActionListener {
        final ProfileEditor owner;
        
        DeleteLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        
		@Override
		public void actionPerformed(ActionEvent e) {
            String input = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Name der zu loeschenden Linien") + " :",MainApp.localize("Linien loeschen"),JOptionPane.QUESTION_MESSAGE);
            // Cancel at the prompt ends the action with nothing changed.
            if (input == null)
                return;
            // The count is taken first so the user sees how many lines will go before anything is
            // deleted. With zero matches only a warning is shown and deleteLine is never called.
            int count = owner.countLinesNamed(input);
            if (count == 0) {
                // keine Linien mit diesem Namen gefunden
                JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Keine Linien gefunden mit dem Namen") + " : " + input,MainApp.localize("Linien loeschen"),JOptionPane.WARNING_MESSAGE);
                return;
            }

            if (JOptionPane.showConfirmDialog(MainApp.mainFrame, MainApp.localize("Loesche") + "  " + input + " ? ",count + " " +  MainApp.localize("Linien gefunden"),JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
            // No view refresh follows here.
            owner.deleteLine(input);
		}

}
