/*
 * Renames the editor's lines through two prompts. The first asks for the current name and counts
 * its matches. The second asks for the replacement, which renameLine then applies.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class RenameLinesAction implements ActionListener {
        final ProfileEditor owner;
        RenameLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            String input = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Bisheriger Name der zu aendernden Linien") + " :",MainApp.localize("Linien umbenennen"),JOptionPane.QUESTION_MESSAGE);
            // Cancel at either prompt stops the action with no change.
            if (input == null) return;
            
            int count = owner.countLinesNamed(input);
            // No matches gives a warning and skips the second prompt. Otherwise the number found
            // appears in the second prompt's title.
            if (count == 0) {
                // keine Linien mit diesem Namen gefunden
                JOptionPane.showMessageDialog(MainApp.mainFrame, MainApp.localize("Keine Linien gefunden mit dem Namen") + " : " + input,MainApp.localize("Linien umbenennen"),JOptionPane.WARNING_MESSAGE);
                return;
            } 
            String rep = JOptionPane.showInputDialog(MainApp.mainFrame, input + " " +  MainApp.localize("ersetzen durch") + " :", count + " " +  MainApp.localize("Linien gefunden"),JOptionPane.QUESTION_MESSAGE);
            if (rep == null)	return;
            // An empty replacement is passed on as it is, since only the null from a cancel is
            // caught.
            owner.renameLine(input, rep);
        }
}
