/*
 * Switches the data transform between log and normal score from two radio buttons, keeping them
 * exclusive by hand. Either choice first leaves the perpendicular view, then asks the controller
 * to transform the data with "log" or "nscore".
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TransformTypeListener implements ActionListener {
    final TorlevanPanel owner;

    TransformTypeListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == owner.logRadio) {
            owner.perpendicularView = false;
            owner.resultHandler.setUseSecondary(false);
            owner.logRadio.setSelected(true);
            owner.normalScoreRadio.setSelected(false);
            owner.controller.transformData("log");
        }
        if (e.getSource() == owner.normalScoreRadio) {
            owner.perpendicularView = false;
            owner.resultHandler.setUseSecondary(false);
            owner.normalScoreRadio.setSelected(true);
            owner.logRadio.setSelected(false);
            owner.controller.transformData("nscore");
        }
    }
}
