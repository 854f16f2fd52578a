package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An <code>ActionListener</code> that applies the stored
 * <code>TorlevanParameters</code> of the <code>TorlevanDialog</code>.
 * A complete new set of variograms and perpendicular variograms is then created
 * using these parameters.
 *
 */

class LoadListener implements ActionListener {
    final TorlevanDialog owner;

    LoadListener(TorlevanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Without stored parameters the click does nothing.
        if (owner.torlevanParams != null) {
            owner.currentTorlevan = null;
            owner.variograms.clear();
            owner.perpendicularVariograms.clear();
            owner.nuggetField.setText("0.");
            owner.setRange(owner.torlevanParams.effectiveRange);
            owner.setSill(owner.torlevanParams.sill);
            owner.setMaxDistance(owner.torlevanParams.maxDistance);
            owner.settingsPanel.setRangeValue(owner.torlevanParams.maxDistance);
            owner.classCountField.setText(Integer.toString(owner.torlevanParams.lagCount));
            owner.overhangField.setText(TorlevanDialog.formatter.format(owner.torlevanParams.zScale));
            owner.settingsPanel.resetNesting();
            owner.settingsPanel.resetAnisotropy();
            owner.dualMode = false;
            // With thresholds active, both lists get one new Torlevan per threshold; otherwise
            // one each. Either way the two lists end with equal length. An empty threshold list
            // leaves both lists empty.
            if (owner.settingsPanel.thresholdMode != TorlevanPanel.THRESHOLD_NONE) {
                for (int i=0; i<owner.settingsPanel.thresholds.size(); i++) {
                    Torlevan temp = new Torlevan();
                    owner.variograms.add(temp);
                }
                for (int i=0; i<owner.settingsPanel.thresholds.size(); i++) {
                    Torlevan temp = new Torlevan();
                    owner.perpendicularVariograms.add(temp);
                }
            } else {
                Torlevan temp = new Torlevan();
                owner.variograms.add(temp);
                temp = new Torlevan();
                owner.perpendicularVariograms.add(temp);
            }
            // perpendicularView, dualMode and the secondary plot are all cleared before createTorlevan
            // runs, so the new torlevan is built in single mode.
            owner.settingsPanel.perpendicularView = false;
            owner.torlevanPlot.setUseSecondary(false);
            owner.createTorlevan(owner.getSelectedIndex());
            // This runs after createTorlevan and reads parameterKind as it stands then.
            // powerField shows exponent for POWER, the unformatted holeLength for HOLE_EFFECT, and
            // "0" otherwise.
            if (owner.parameterKind == Torlevan.POWER) {
                owner.powerField.setText(TorlevanDialog.formatter.format(owner.torlevanParams.exponent));
            } else if (owner.parameterKind == Torlevan.HOLE_EFFECT) {
                owner.powerField.setText(Double.toString(owner.torlevanParams.holeLength));
            } else {
                owner.powerField.setText("0");
            }
            // loadingData is cleared before the view returns to the histogram.
            owner.loadingData = false;
            owner.resetToHistogram();
        }
    }
}
