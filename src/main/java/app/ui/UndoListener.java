/*
 * After the user confirms, resets all sections through the frame's undoAllSections. It then pops
 * the newest entry from undoSteps and relabels the undo menu item with the entry now on top. When
 * no entries remain, the item is disabled instead.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class UndoListener implements ActionListener {
    final MainFrame frame;

    UndoListener(MainFrame frame) {
        this.frame = frame;
    }
    @Override
    public void actionPerformed(ActionEvent e) {
        int answer = JOptionPane.showConfirmDialog(frame.ownerFrame,
                MainApp.localize("Alle Profilschnitte werden vor die letzte globale Aenderung zurueckgesetzt - fortfahren")
                        + "?",
                MainApp.localize("Rueckgaengig"), JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION) {
            return;
        }
        // The frame is marked busy only while undoAllSections runs.
        frame.setBusy(true);
        frame.undoAllSections();
        frame.setBusy(false);
        // With steps [rename, delete], this pops "delete" and the item then reads the rename
        // label. The size guard keeps an empty list from throwing.
        if (frame.undoSteps.size() > 0) {
            frame.undoSteps.removeElementAt(frame.undoSteps.size() - 1);
        }
        if (frame.undoSteps.size() > 0) {
            String lastStep = (String) frame.undoSteps.get(frame.undoSteps.size() - 1);
            frame.undoItem.setText(MainApp.localize("Rueckgaengig") + " : " + lastStep);
        }
        else {
            frame.undoItem.setText(MainApp.localize("Rueckgaengig"));
            frame.undoItem.setEnabled(false);
        }
    }
}
