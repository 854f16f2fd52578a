/*
 * Asks for a maximum point distance and has the editor densify all of its lines with it, then
 * refreshes the views.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class DensifyLinesAction implements ActionListener {
        final ProfileEditor owner;
        DensifyLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The prompt is offered only when the editor holds lines. A cancel or a non-numeric
            // entry leaves the lines unchanged, but the views are still refreshed.
            if (owner.lines.size() > 0) {
                String input = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Maximale Punkt-Distanz") + " :",MainApp.localize("Alle Linien verdichten"),JOptionPane.QUESTION_MESSAGE);
                if (input != null) {
                    try {
                        double maxdis = Double.parseDouble(input);
                        owner.densifyLines(maxdis, "all", -1);
                    }
                    catch (NumberFormatException nfe) {
                        // Parse errors go only to standard output, so the user sees no dialog.
                        System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
                    }
                }
                MainApp.mainWindow.refreshAllViews();
            }
        }
}
