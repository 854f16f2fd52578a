package app.voxel.io;

import app.MainApp;
import app.ui2.LegendPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class LegendSelectAction implements ActionListener {
    final VoxelViewDialog owner;

    LegendSelectAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        if (owner.legendCombo.getSelectedItem() != null) {
            // The legend is looked up by the exact combo string. A string with no table entry
            // yields null, which leaves the view without a legend file.
            String fName = (String) owner.legendCombo.getSelectedItem();
            // get legend for file name from Hashtable
            owner.legend = (LegendPanel) owner.legendFiles.get(fName);
            // set the legend panel as legend to the legend view
            owner.legendView.setLegendFile(owner.legend);
            // set palette colors to false
            owner.paletteColorsBox.setSelected(false);
            // The file path itself is passed through localize for the tooltip.
            owner.legendCombo.setToolTipText(MainApp.localize(fName));
            // update the settings only if voxelModels is not empty
            if (owner.voxelModels.size() > 0) {
                // Every model selects the legend by the same file name.
                for (int i = 0; i < owner.voxelModels.size(); i++) {
                    VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                    vm.getViewSettings().selectLegend(fName);
                }
            }
        }
    }
}
