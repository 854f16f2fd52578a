package formula.panel;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Syncs the formula text both when the field gains focus and when it loses focus.
 */
class FormulaFocusListener implements FocusListener {
    final FormulaPanel chartPanel;

    FormulaFocusListener(final FormulaPanel p) {
        chartPanel = p;
    }

    @Override
    public void focusGained(final FocusEvent focusEvent) {
        chartPanel.syncFormulaText();
    }

    @Override
    public void focusLost(final FocusEvent focusEvent) {
        chartPanel.syncFormulaText();
    }
}
