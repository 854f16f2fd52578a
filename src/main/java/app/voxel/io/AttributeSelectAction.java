/*
 * Copies the saturation attribute chosen in the combo box into the dialog and into the view
 * settings of every loaded voxel model.
 */
package app.voxel.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AttributeSelectAction implements ActionListener {
    final VoxelViewDialog owner;

    AttributeSelectAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        // A null selection, as from an empty combo box, changes nothing.
        if (owner.saturationCombo.getSelectedItem() != null) {
            owner.saturationField = (String) owner.saturationCombo.getSelectedItem();
            // update the settings only if voxelModels is not empty
            if (owner.voxelModels.size() > 0) {
                for (int i = 0; i < owner.voxelModels.size(); i++) {
                    VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                    // Each model gets the same field name.
                    vm.getViewSettings().setSaturationSelection(owner.saturationField);
                }
            }
        }
    }
}
