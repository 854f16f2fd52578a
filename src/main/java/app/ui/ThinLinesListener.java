package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

// thin out polylines by given minimum distance between vertices
class ThinLinesListener implements ActionListener {
    final MainFrame frame;

    ThinLinesListener(MainFrame frame) {
        this.frame = frame;
    }

    /**
     * Cancel does nothing. Non-numeric input only prints a message. Any parsed value goes to
     * thinAllLines. On success the undo item is relabelled and enabled, and the label is added to
     * undoSteps.
     */
    public void actionPerformed(ActionEvent ae) {
    String result = JOptionPane.showInputDialog(MainApp.mainFrame,
    MainApp.localize("Minimale Punkt-Distanz")+" :", MainApp.localize("Linien ausduennen"), JOptionPane.QUESTION_MESSAGE);
    if (result != null) {
        try {
            double thin = Double.parseDouble(result);
            frame.thinAllLines(thin);
            frame.undoItem.setText(MainApp.localize("Rueckgaengig")+" : "+ MainApp.localize("Alle Linien in Schnitten ausduennen"));
            frame.undoSteps.add(MainApp.localize("Alle Linien in Schnitten ausduennen"));
            frame.undoItem.setEnabled(true);
        }
        catch (NumberFormatException ne) {
              System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
        }
    }
 }
}
