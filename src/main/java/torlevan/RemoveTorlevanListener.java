/*
 * Removes the nested component at nestIndex, updates the count field and selector, selects the
 * first component again, and reapplies the remaining nested model through the controller.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveTorlevanListener implements ActionListener {
    final TorlevanPanel owner;

    RemoveTorlevanListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // An out-of-range nestIndex throws here, before any field changes.
        owner.nestedVariograms.remove(owner.nestIndex);
        owner.nestingCountField.setText(Integer.toString(owner.nestedVariograms.size()));
        owner.refreshNestingItems();
        owner.nestIndex = 0;
        owner.controller.applyTorlevanModel(true, owner.nestedVariograms, owner.nestIndex);
    }
}
