/*
 * Checks the ConditionPanel's range input whenever a watched field loses focus. If the input is
 * invalid, it shows a localized error box. Focus is not pulled back, so the user can go on with
 * the bad input.
 */
package app.filter.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JOptionPane;

import app.MainApp;

class InvalidInputFocusListener implements FocusListener {
    final ConditionPanel conditionPanel;

    InvalidInputFocusListener(final ConditionPanel p) {
        conditionPanel = p;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        if (!conditionPanel.isValidRangeInput()) {
            JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Falsche Eingabe"),
                    MainApp.localize("Werte und Wertebereiche"), JOptionPane.ERROR_MESSAGE);
        }

    }
}
