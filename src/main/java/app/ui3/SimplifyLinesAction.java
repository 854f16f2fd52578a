/*
 * Asks the user for a maximum point distance and thins every line through the main window with it,
 * provided the entry parses as a double.
 */
package app.ui3;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class SimplifyLinesAction implements ActionListener {
    final ObjectTreePanel owner;

    SimplifyLinesAction(ObjectTreePanel owner1) {
        owner = owner1;
    }

    public void actionPerformed(ActionEvent a) {
        String result = JOptionPane.showInputDialog(MainApp.mainFrame,
                MainApp.localize("Maximale Punkt-Distanz") + " :",
                MainApp.localize("Linien verdichten"),
                JOptionPane.QUESTION_MESSAGE);

        // A null result means the dialog was cancelled, so nothing happens.
        if (result != null) {
            try {
                double max = Double.parseDouble(result);
                MainApp.mainWindow.thinAllLines(max);
            } catch (NumberFormatException f) {
                System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
            }
        }
    }

}
