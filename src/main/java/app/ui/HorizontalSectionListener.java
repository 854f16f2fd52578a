/*
 * Reads a reference height and adds a horizontal slice layer at that level to the frame and the 2D
 * view. A non-numeric entry shows a warning and adds nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.HorizontalSliceLayer2;

// create horizontal slice through volumetric models
class HorizontalSectionListener implements ActionListener {
    final MainFrame frame;
    /**
     * Last parsed level, kept across calls; it starts at 1e33, above the 1e32 cut-off, so the
     * initial value itself is never sliced.
     */
    double level;

    HorizontalSectionListener(MainFrame frame) {
        this.frame = frame;
        level = 1e33;
    }

    public void actionPerformed(ActionEvent ae) {
 String result = JOptionPane.showInputDialog(frame.parentWindow,
            MainApp.localize("Bezugshoehe"),MainApp.localize( "Horizontalen Schnitt berechnen"), JOptionPane.QUESTION_MESSAGE);
    if (result != null) {
        try {
            level = Float.parseFloat(result);
        }
        catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(frame.parentWindow,
            MainApp.localize("Fehlerhafte Eingabe"),MainApp.localize("Berechnung nicht moeglich"),
            JOptionPane.WARNING_MESSAGE);
            return;
        }
        // Values of 1e32 or more are not sliced: typing 5e32 stores 5e32 and is skipped, and an
        // entry of NaN also fails this comparison.
        if (level < 1e32) {
        frame.setBusy(true);
        HorizontalSliceLayer2 obj = new HorizontalSliceLayer2(MainApp.localize("Hor.-Schnitt")+result, level);
        frame.addObject(obj);
        frame.view2DPane.addElement(obj);
        frame.setBusy(false);
        }
    }
   }
}
