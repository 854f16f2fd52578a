package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Schaltet das Sichtbarkeitsflag
 * fuer den Legendendialog an
 */
class ApplyRangeAction implements ActionListener {
    final HeightGridLayer layer;

    ApplyRangeAction(HeightGridLayer layer) {
        super();
        this.layer = layer;
    }

    /**
     * Loads the legend with the current offset and height range before showing it, so it never
     * shows old values.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        this.layer.legendPanel.setRange(this.layer.offset.x, this.layer.offset.y, this.layer.offset.z, this.layer.bounds.minZ, this.layer.bounds.maxZ);
        this.layer.legendFrame.setVisible(true);
    }
}
