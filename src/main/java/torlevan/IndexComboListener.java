package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class IndexComboListener implements ActionListener {

    final TorlevanPanel owner;

    IndexComboListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // only do something, if listener is activated -> want to control
        // selection
        if (!owner.listening) {
            // While listening is false the selector is being filled by code, and its events must
            // not change the selection.
            return;
        }
        // change displayed torlevan
        if (owner.nestingSelector.getSelectedItem() != null) {
            Integer newSelection = (Integer) owner.nestingSelector.getSelectedItem();
            // Items are 1-based component numbers, while nestIndex is 0-based.
            owner.nestIndex = newSelection.intValue() - 1;
            owner.refreshNestingSlider();
        }
    }
}
