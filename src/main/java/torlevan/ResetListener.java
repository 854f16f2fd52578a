package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

/**
 * An action listener that resets the <code>TorlevanDialog</code>.
 *
 */

class ResetListener implements ActionListener {
    final TorlevanDialog owner;

    ResetListener(TorlevanDialog owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // loadingData stays true from here until it is cleared below, so every reset in between
        // happens while the dialog is marked as loading.
        owner.readPointData();
        owner.loadingData = true;
        owner.nuggetField.setText("0");
        owner.currentTorlevan = null;
        owner.velromex2DWindow = null;
        owner.velromex3DWindow = null;
        owner.crossValidation2DWindow = null;
        owner.crossValidation3DWindow = null;
        owner.suppressEvents = false;
        // Reset the list of original and perpendicular variograms.
        owner.variograms = new Vector();
        owner.perpendicularVariograms = new Vector();
        Torlevan tempTorlevan = new Torlevan();
        Torlevan tempIndicator = new Torlevan();
        owner.variograms.add(tempTorlevan);
        owner.perpendicularVariograms.add(tempIndicator);
        owner.indicatorThresholds = null;
        owner.logTransformed = false;
        owner.dualMode = false;
        owner.indicatorMode = false;
        owner.loadingData = false;
        // The settings panel is reset only after the dialog's own state is cleared, and before the
        // torlevan is rebuilt.
        owner.settingsPanel.reset();
        owner.createTorlevan(owner.getSelectedIndex());
    }
}
