/*
 * Calls the panel's syncFormulaText both when a field gains focus and when it loses it, keeping
 * the formula text in step either way.
 */
package formula.panel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class FormulaFocusListener implements FocusListener {
    final FormulaPanel formulaPanel;

    FormulaFocusListener(final FormulaPanel p) {
        formulaPanel = p;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        formulaPanel.syncFormulaText();
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        formulaPanel.syncFormulaText();
    }
}
