/*
 * Lets the user pick the low ramp colour and passes the low, mid and high colours to the view
 * settings of every voxel model. When palette colours are in use, it also rebuilds the legend's
 * colour ramp.
 */
package app.voxel.io;

import app.MainApp;
import app.ui2.ColorIcon;
import app.ui2.ColorRamp;
import app.ui2.LegendPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

/**
 * Picks the low colour of the ramp. The dialog opens on colorLow, and the mid and high
 * colours are kept.
 */
class ColorChooserAction implements ActionListener {
    final VoxelViewDialog owner;

    ColorChooserAction(VoxelViewDialog owner) { this.owner = owner; }

    public void actionPerformed(ActionEvent e) {
        // show color select dialog
        Color oldColor = owner.fieldColorLow;
        // Show it
        owner.fieldColorLow = JColorChooser.showDialog(owner.colorButton1, MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.colorLow);
        // JColorChooser.showDialog returns null when the user cancels; then colorLow and the
        // button icon stay as they were, and only fieldColorLow is put back.
        if (owner.fieldColorLow != null) {
            owner.colorLow = owner.fieldColorLow;
            owner.colorButton1.setIcon(ColorIcon.colorIcon(owner.colorLow));
            // set the ramp colors for all voxels...
            if (owner.voxelModels.size() > 0) {
                for (int i = 0; i < owner.voxelModels.size(); i++) {
                    VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                    // All models receive the same three colours from the owner's getters.
                    vm.getViewSettings().setColors(owner.getLowColor(), owner.getMidColor(), owner.getHighColor());
                }
            }
            if (owner.voxelModel != null) {
                if (owner.paletteColorsBox.isSelected()) {
                    // The ramp has 256 steps, matching the 256 lines LegendView draws, and spans
                    // the grid's minimum to maximum cell values.
                    owner.colorScale = new ColorRamp(owner.getLowColor(), owner.getMidColor(), owner.getHighColor(), 256, 0.0);
                    owner.legendView.setColorRamp(owner.colorScale, owner.voxelGrid.getMinCellValue(), owner.voxelGrid.getMaxCellValue());
                    // The legend file must be cleared because LegendView draws a legend file in
                    // preference to a colour ramp.
                    owner.legendView.setLegendFile((LegendPanel) null);
                    owner.needsRefresh = true;
                    System.out.println("min color value = " + owner.voxelGrid.getMinCellValue() + "  max Color value =" + owner.voxelGrid.getMaxCellValue());
                }
            }
        }
        else {
            // restore the previous color
            owner.fieldColorLow = oldColor;
        }
    }
}
