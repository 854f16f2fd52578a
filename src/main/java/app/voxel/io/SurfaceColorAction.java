/*
 * Lets the user pick the mid color of a VoxelViewDialog, working like the high-color action but on
 * colorMid and colorButton2. A confirmed pick updates the button icon and gives every model in
 * voxelModels the current low, mid and high colors. With a current model and palette colors on,
 * the color ramp and legend are rebuilt over the grid's cell value range.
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

class SurfaceColorAction implements ActionListener {
      final VoxelViewDialog owner;

      SurfaceColorAction (VoxelViewDialog owner) {
        this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // Saved because showDialog returns null on cancel; the else branch restores it.
        Color f = owner.fieldColorMid;
        owner.fieldColorMid = JColorChooser.showDialog (owner.colorButton2, MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.colorMid);
        if (owner.fieldColorMid != null) {
           owner.colorMid = owner.fieldColorMid;
           owner.colorButton2.setIcon (ColorIcon.colorIcon (owner.colorMid));
           if (owner.voxelModels.size() > 0) {
             for (int m=0; m< owner.voxelModels.size();m++) {
                 VoxelModel vm =  (VoxelModel) owner.voxelModels.get(m);
                 vm.getViewSettings().setColors (owner.getLowColor(), owner.getMidColor(), owner.getHighColor());
               }
             }
           if (owner.voxelModel != null) {
              if (owner.paletteColorsBox.isSelected()) {
                  // The ramp always takes all three colors, so changing only mid still needs the
                  // low and high getters.
                  owner.colorScale = new ColorRamp(owner.getLowColor(), owner.getMidColor(), owner.getHighColor(),256, 0.0);
                  owner.legendView.setColorRamp(owner.colorScale, owner.voxelGrid.getMinCellValue(), owner.voxelGrid.getMaxCellValue());
                 owner.legendView.setLegendFile((LegendPanel) null);
                 owner.needsRefresh = true;
                 System.out.println("min color value = "+owner.voxelGrid.getMinCellValue()+"  max Color value =" + owner.voxelGrid.getMaxCellValue());
              }
           }
        }
        else {
          owner.fieldColorMid = f;
        }
      }
    }
