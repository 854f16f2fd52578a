/*
 * Opens the descriptive statistics dialog for the layer, creating it on the first click and
 * reusing the stored instance afterwards; once showDialog returns, the legend panel is refreshed
 * when one exists.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.dialog.DescriptiveStatisticsDialog;

class RefreshAction implements ActionListener {
    final HeightGridLayer layer;

    RefreshAction(HeightGridLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (this.layer.window == null) {
            this.layer.window = new DescriptiveStatisticsDialog(this.layer.getSelf());
        }
        this.layer.window.showDialog();
        if (this.layer.legendPanel != null) {
            this.layer.legendPanel.refresh();
        }
    }
}
