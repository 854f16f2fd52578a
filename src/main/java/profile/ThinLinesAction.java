/*
 * Asks for a minimum point distance and has the editor thin all of its lines with it, then
 * refreshes the views.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class ThinLinesAction implements ActionListener {
        final ProfileEditor owner;
        ThinLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The prompt is offered only when lines exist. A cancel, or an entry that
            // Double.parseDouble rejects, changes nothing, though the views still refresh and
            // parse errors reach only standard output.
            if (owner.lines.size() > 0) {
                String input = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Minimale Punkt-Distanz") + " :",MainApp.localize("Alle Linien ausduennen"),JOptionPane.QUESTION_MESSAGE);
                if (input != null) {
                    try {
                        double mindis = Double.parseDouble(input);
                        owner.thinLines(mindis, "all", -1);
                    }
                    catch (NumberFormatException nfe) {
                        System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
                    }
                }
                MainApp.mainWindow.refreshAllViews();
            }
        }

}
