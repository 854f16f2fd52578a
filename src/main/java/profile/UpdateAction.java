/*
 * Menu action that only forwards the click to the layer's openFilterDialog.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UpdateAction implements ActionListener {
    final HeightGridLayer layer;

    UpdateAction(HeightGridLayer layer) {
        super();
        this.layer = layer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        this.layer.openFilterDialog();
    }
}
