/*
 * Renames every line with a given name in all profile sections. It asks for the old name, counts
 * matches per section and stops with a warning if there are none. It then asks for the new name in
 * a dialog titled with the totals, lets the frame rename the lines and records the step for the
 * undo menu.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class RenameLinesListener implements ActionListener {
    final MainFrame frame;

    RenameLinesListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        String lineName = JOptionPane.showInputDialog(MainApp.mainFrame,
                MainApp.localize("Bisheriger Name der zu aendernden Linien") + " :", MainApp.localize("Linien umbenennen"),
                JOptionPane.QUESTION_MESSAGE);
        // Null means the first dialog was cancelled; an empty name is still searched for.
        if (lineName == null) {
            return;
        }
        int count = 0;
        int linesAffected = 0;
        for (int p = 0; p < frame.elements.size(); p++) {
            if (frame.elements.get(p) instanceof ProfileEditor) {
                int matchesFound = ((ProfileEditor) frame.elements.get(p)).countLinesNamed(lineName);
                // count tallies sections with at least one match and linesAffected tallies the
                // matching lines. For example, sections with 1, 4 and 0 matches give count 2 and
                // linesAffected 5.
                if (matchesFound > 0) {
                    linesAffected += matchesFound;
                    count++;
                }
            }
        }
        // Nothing is renamed and no undo step is recorded when no line has the old name.
        if (linesAffected == 0) {
            JOptionPane.showMessageDialog(frame.parentWindow, MainApp.localize("Keine Linien gefunden mit dem Namen") + ": "
                            + lineName, MainApp.localize("Linien umbenennen"),
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        String nameNew = JOptionPane.showInputDialog(MainApp.mainFrame, lineName
                        + " " + MainApp.localize("ersetzen durch") + " :",
                linesAffected + " " + MainApp.localize("Linien in") + " " + count + " " + MainApp.localize("Profilschnitten gefunden"),
                JOptionPane.QUESTION_MESSAGE);
        // Only a cancelled dialog aborts. An empty or unchanged new name is passed on to the frame
        // as entered.
        if (nameNew == null) {
            return;
        }
        // The undo text and the undoSteps entry are set after the rename. UndoListener shows and
        // pops this entry later.
        frame.renameLineInAllSections(lineName, nameNew);
        frame.undoItem.setText(MainApp.localize("Rueckgaengig") + " : " + MainApp.localize("Linien in Schnitten umbenennen"));
        frame.undoSteps.add(MainApp.localize("Linien in Schnitten umbenennen"));
        frame.undoItem.setEnabled(true);
    }
}
