package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

// smooth polylines by given preferred distance between vertices
class SmoothLinesListener implements ActionListener {
    final MainFrame frame;

    SmoothLinesListener(MainFrame frame) {
        this.frame = frame;
    }

    /**
     * Cancel does nothing. Non-numeric input only prints a message. Any parsed value goes to
     * smoothAllLines. On success the undo item is relabelled and enabled, and the label is added
     * to undoSteps.
     */
    public void actionPerformed(ActionEvent ae) {
    String result = JOptionPane.showInputDialog(MainApp.mainFrame,
    MainApp.localize("Bevorzugte Punkt-Distanz")+" :", MainApp.localize("Linien glaetten"), JOptionPane.QUESTION_MESSAGE);
    if (result != null) {
         try {
            double ratio = Double.parseDouble(result);
            frame.smoothAllLines(ratio);
            frame.undoItem.setText(MainApp.localize("Rueckgaengig")+" : "+ MainApp.localize("Alle Linien in Schnitten glaetten"));
            frame.undoSteps.add(MainApp.localize("Alle Linien in Schnitten glaetten"));
            frame.undoItem.setEnabled(true);
        }
        catch (NumberFormatException ne) {
             System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
        }
    }
  }
}
