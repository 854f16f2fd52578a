package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddTorlevanListener implements ActionListener {
    final TorlevanPanel owner;

    AddTorlevanListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Appends the current settings as a new nested component. nested marks the model as
        // nested for export, the weight comes from the nesting slider, and the selection returns
        // to the first component.
        TorlevanParameters newParams = owner.controller.getTorlevanParams();
        owner.readSettings(newParams);
        newParams.setNested(true);
        newParams.setNestingWeightPercent(owner.nestingWeightSlider.getValue());
        newParams.setModelType(owner.controller.getParameterKind());

        if (owner.additiveCheck.isSelected()) {
            newParams.setAdditive(true);
        } else {
            newParams.setAdditive(false);
        }
        owner.nestedVariograms.add(newParams);
        owner.refreshNestingItems();
        owner.nestingCountField.setText(Integer.toString(owner.nestedVariograms.size()));
        owner.nestIndex = 0;
        owner.controller.applyTorlevanModel(true, owner.nestedVariograms, owner.nestIndex);
    }
}
