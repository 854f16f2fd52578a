/*
 * Asks for a maximum point distance and has the editor connect all of its lines with it, then
 * refreshes the views.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class ConnectLinesAction implements ActionListener {
	final ProfileEditor owner;
	ConnectLinesAction(ProfileEditor editor) {
		owner=editor;
	}
    @Override
    public void actionPerformed(ActionEvent e) {
        // The prompt appears only when the editor holds at least one line.
        if (owner.lines.size() > 0) {
            String input = JOptionPane.showInputDialog(MainApp.mainFrame, MainApp.localize("Maximale Punkt-Distanz") + " :",MainApp.localize("Linien verbinden"),JOptionPane.QUESTION_MESSAGE);
            if (input != null) {
                try {
                    double maxdis = Double.parseDouble(input);
                    owner.connectLines(maxdis, "all"); 
                } catch (NumberFormatException nfe) {
                    // Input that is not a number is reported only on standard output; nothing is
                    // connected, but the views are still refreshed, as they are after a cancel.
                    System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
                }
            }
            MainApp.mainWindow.refreshAllViews();
        }
    }
}
