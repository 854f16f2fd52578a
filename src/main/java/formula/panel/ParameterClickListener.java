/*
 * On a double click in a JList, passes the clicked entry to the FormulaPanel's appendQuoted.
 * Single clicks are ignored, and each entry is cast to String.
 */
package formula.panel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

class ParameterClickListener extends MouseAdapter {
    final FormulaPanel formulaPanel;

    ParameterClickListener(final FormulaPanel p) {
        super();
        formulaPanel = p;
    }

    @Override
    public void mouseClicked(final MouseEvent mouseEvent) {
        final JList list = (JList)mouseEvent.getSource();
        if (mouseEvent.getClickCount() == 2) {
            final int index = list.locationToIndex(mouseEvent.getPoint());
            // locationToIndex returns -1 for an empty list, and that case is skipped.
            if (index >= 0) {
                final Object o = list.getModel().getElementAt(index);
                formulaPanel.appendQuoted((String)o);
            }
        }
    }
}
