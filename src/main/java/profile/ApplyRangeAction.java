/*
 * Menu action that loads the legend panel with the style's three colours and the bounding box's
 * height range, minZ to maxZ, before making the legend frame visible.
 */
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

    @Override
    public void actionPerformed(ActionEvent e) {
        this.layer.legendPanel.setGradient(this.layer.style.color1, this.layer.style.color2, this.layer.style.color3, this.layer.boundingBox.minZ, this.layer.boundingBox.maxZ);
        this.layer.legendFrame.setVisible(true);
    }
}
