/*
 * Deletes every line with a user-given name from all profile sections. It asks for the name and
 * counts matches per section. It then asks for confirmation, showing how many lines in how many
 * sections would be hit. After a yes, the frame does the deletion and the step is recorded for the
 * undo menu.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class DeleteLinesListener implements ActionListener {
    final MainFrame frame;

    DeleteLinesListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        String lineName = JOptionPane.showInputDialog(MainApp.mainFrame,
                MainApp.localize("Name der zu loeschenden Linien") + " :", MainApp.localize("Linien loeschen"),
                JOptionPane.QUESTION_MESSAGE);
        // Null means the input dialog was cancelled; an empty string is still searched for like
        // any other name.
        if (lineName == null) {
            return;
        }
        int count = 0;
        int linesAffected = 0;
        for (int p = 0; p < frame.elements.size(); p++) {
            if (frame.elements.get(p) instanceof ProfileEditor) {
                int matchesFound = ((ProfileEditor) frame.elements.get(p)).countLinesNamed(lineName);
                // count tallies sections with at least one match and linesAffected tallies the
                // matching lines. For example, sections with 2, 0 and 3 matches give count 2 and
                // linesAffected 5.
                if (matchesFound > 0) {
                    linesAffected += matchesFound;
                    count++;
                }
            }
        }
        // Nothing is deleted and no undo step is recorded when no section holds a line of that
        // name.
        if (linesAffected == 0) {
            JOptionPane.showMessageDialog(frame.parentWindow, MainApp.localize("Keine Linien gefunden mit dem Namen") + " : "
                            + lineName, MainApp.localize("Linien loeschen"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        int answer = JOptionPane.showConfirmDialog(MainApp.mainFrame, lineName
                        + " " + MainApp.localize("in Profilschnitten loeschen") + " ?",
                linesAffected + " " + MainApp.localize("Linien in") + " " + count + " " + MainApp.localize("Profilschnitten gefunden"),
                JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        // The menu text, the undoSteps entry and enabling the item come after the deletion.
        // UndoListener later reads and pops this entry.
        frame.deleteLineInAllSections(lineName);
        frame.undoItem.setText(MainApp.localize("Rueckgaengig") + " : " + MainApp.localize("Linien in Schnitten loeschen"));
        frame.undoSteps.add(MainApp.localize("Linien in Schnitten loeschen"));
        frame.undoItem.setEnabled(true);
    }
}
