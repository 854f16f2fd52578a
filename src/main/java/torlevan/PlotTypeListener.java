package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * Switches between the torlevan, means and boxplot views and between the along and perpendicular
 * anisotropy views. The radios are toggled by hand, so each branch clears the others.
 */
class PlotTypeListener implements ActionListener {
    final TorlevanPanel owner;

    PlotTypeListener(TorlevanPanel v) {
        owner = v;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == owner.torlevanRadio) {
            owner.torlevanRadio.setSelected(true);
            owner.meansRadio.setSelected(false);
            owner.boxplotRadio.setSelected(false);
            owner.currentMode = TorlevanPanel.TORLEVAN_MODE;
            // Only the torlevan view restores the selected class in the result handler.
            owner.resultHandler.setSelectedIndex(owner.controller.getSelectedIndex());
            owner.resultHandler.clearBuffer();
            // Type 7 is the means counterpart of type 6. The torlevan and boxplot views turn 7
            // into 6, and the means view turns 6 into 7; other types are left alone.
            if (owner.plot.getMode() == 7) {
                owner.plot.setMode(6);
                owner.plot.refresh();
            }
            owner.controller.selectTorlevanPair(owner.controller.getSelectedIndex(), "torlevan");
        }
        if (e.getSource() == owner.meansRadio) {
            owner.meansRadio.setSelected(true);
            owner.torlevanRadio.setSelected(false);
            owner.boxplotRadio.setSelected(false);
            owner.currentMode = TorlevanPanel.MEANS_MODE;
            owner.resultHandler.clearBuffer();
            if (owner.plot.getMode() == 6) {
                owner.plot.setMode(7);
                owner.plot.refresh();
            }
            owner.controller.selectTorlevanPair(owner.controller.getSelectedIndex(), "means");
        }
        if (e.getSource() == owner.boxplotRadio) {
            owner.boxplotRadio.setSelected(true);
            owner.meansRadio.setSelected(false);
            owner.torlevanRadio.setSelected(false);
            owner.currentMode = TorlevanPanel.BOXPLOT_MODE;
            owner.resultHandler.clearBuffer();
            if (owner.plot.getMode() == 7) {
                owner.plot.setMode(6);
                owner.plot.refresh();
            }
            owner.controller.selectTorlevanPair(owner.controller.getSelectedIndex(), "boxplots");
        }
        // Direction switches apply only with anisotropy on. Each one discards the nested models,
        // so the chosen torlevan starts without nesting.
        if (e.getSource() == owner.alongAnisotropyRadio && owner.anisotropyCheck.isSelected()) {
            owner.alongAnisotropyRadio.setSelected(true);
            owner.perpendicularRadio.setSelected(false);
            owner.perpendicularView = false;
            owner.resultHandler.setUseSecondary(false);
            owner.nestedVariograms = new Vector();
            owner.controller.selectTorlevan(owner.controller.getSelectedIndex(), "torlevan");
        }
        // update current torlevan to display orthogonal model
        if (e.getSource() == owner.perpendicularRadio && owner.anisotropyCheck.isSelected()) {
            owner.alongAnisotropyRadio.setSelected(false);
            owner.perpendicularRadio.setSelected(true);
            owner.perpendicularView = true;
            owner.resultHandler.setUseSecondary(true);
            owner.nestedVariograms = new Vector();
            int selected = owner.controller.getSelectedIndex();
            // In the perpendicular view, plot type 7 selects the means torlevan and any other
            // type the plain torlevan.
            if (owner.plot.getMode() == 7) {
                owner.controller.selectTorlevan(selected, "means");
            } else {
                owner.controller.selectTorlevan(selected, "torlevan");
            }
        }
    }
}
