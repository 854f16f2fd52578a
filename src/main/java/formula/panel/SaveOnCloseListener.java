/*
 * Decides whether a CalculatorWindow may close. If the panel reports the calculation is not ready,
 * any answer other than yes keeps the window open. Otherwise it cleans temporary files, hides and
 * disposes the dialog, and tells the main window.
 */
package formula.panel;

import app.MainApp;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

class SaveOnCloseListener extends WindowAdapter {
    final CalculatorWindow dialog;

    SaveOnCloseListener(final CalculatorWindow p) {
        super();
        dialog = p;
    }

    @Override
    public void windowClosing(final WindowEvent event) {
        if (dialog.formulaPanel != null) {
            if (!dialog.formulaPanel.isCalcReady() && JOptionPane.showConfirmDialog(MainApp.mainWindow,
                    MainApp.localize("Die Berechnung wurde noch nicht gespeichert. Sicher schliessen?!"),
                    MainApp.localize("Berechnung speichern"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            dialog.formulaPanel.cleanTempFiles();
        }

        dialog.setVisible(false);
        dialog.dispose();

        MainApp.mainWindow.dialogClosed(dialog.getDialog());
    }
}
