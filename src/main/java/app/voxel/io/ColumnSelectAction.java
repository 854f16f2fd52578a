/*
 * Makes the chosen attribute the colour field: titles the legend with it, looks up its type and
 * index in the voxel data and passes it to every voxel model's view settings.
 */
package app.voxel.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ColumnSelectAction implements ActionListener {
    final VoxelViewDialog owner;

    ColumnSelectAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        if (owner.colorAttributeCombo.getSelectedItem() != null) {
            owner.colorField = (String) owner.colorAttributeCombo.getSelectedItem();
            owner.legendView.setTitle(owner.colorField);
            // get color field name and type
            for (int i = 0; i < owner.voxelData.fieldNames.size(); i++) {
                // Names match ignoring case. The loop does not stop at a match, so with duplicates
                // the last one wins; with no match, the type and index keep their earlier values.
                if (((String) owner.voxelData.fieldNames.get(i)).compareToIgnoreCase(owner.colorField) == 0) {
                    owner.colorFieldType = (String) owner.voxelData.fieldTypes.get(i);
                    owner.colorFieldIndex = i;
                }
            }
            // update the settings only if voxelModels is not empty
            if (owner.voxelModels.size() > 0) {
                for (int i = 0; i < owner.voxelModels.size(); i++) {
                    VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                    vm.getViewSettings().setColorField(owner.colorField);
                }
            }
        }
    }
}
