package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ValueComboListener implements ActionListener {
    final TorlevanPanel owner;

    ValueComboListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // only do something, if listener is activated -> want to control
        // selection          
        if (!owner.listening) {
            return;
        }
        // change displayed torlevan
        if (owner.valueSelector.getSelectedItem() != null) {
            double newSelection = (Double) owner.valueSelector.getSelectedItem();
            // classMode is the 1-based position of the chosen threshold; a value missing from
            // thresholds gives 0.
            owner.classMode = (owner.thresholds.indexOf(newSelection)) + 1;
            // update drawing canvas and missing model labels            
            owner.plot.setDataset((EmpiricalTorlevan) null);
            if (owner.plot.getMode() == 6
                    || owner.plot.getMode() == 7) {
                owner.controller.showTorlevanMap();
            }
            // Anisotropy and nesting are reset before the torlevan of the new class is chosen.
            owner.resetAnisotropy();
            owner.resetNesting();
            // refresh torlevan with selected class
            if (owner.meansRadio.isSelected()) {
                // selectTorlevanPair takes the 0-based class index.
                owner.controller.selectTorlevanPair(owner.classMode - 1, "means");
            } else {
                owner.controller.selectTorlevanPair(owner.classMode - 1, "torlevan");
            }
            owner.plot.refresh();
        }
    }
}
