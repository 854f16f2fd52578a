package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

// densify polylines by given maximum distance between vertices
class DensifyLinesListener implements ActionListener {
    final MainFrame frame;

    DensifyLinesListener(MainFrame frame) {
        this.frame = frame;
    }

  /**
   * Cancel does nothing. Non-numeric input only prints a message. Any parsed value, zero or
   * negative included, goes to densifyAllLines. On success the undo item is relabelled and
   * enabled, and the label is added to undoSteps.
   */
  public void actionPerformed(ActionEvent ae) {
    String result = JOptionPane.showInputDialog(MainApp.mainFrame,
    MainApp.localize("Maximale Punkt-Distanz")+" :", MainApp.localize("Linien verdichten"), JOptionPane.QUESTION_MESSAGE);
    if (result != null) {
          try {
              double density = Double.parseDouble(result);
              frame.densifyAllLines(density);
              frame.undoItem.setText(MainApp.localize("Rueckgaengig")+" : "+ MainApp.localize("Alle Linien in Schnitten verdichten"));
              frame.undoSteps.add(MainApp.localize("Alle Linien in Schnitten verdichten"));
              frame.undoItem.setEnabled(true);
          }
          catch (NumberFormatException ne) {
              System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
          }
      }
   }
}
