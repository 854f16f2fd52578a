/*
 * Lets the user pick the high color of a VoxelViewDialog and passes it to every loaded voxel
 * model. When palette colors are selected, it also passes the color to the legend. The chooser
 * opens on the current high color. A confirmed pick updates colorHigh and the button icon, then
 * pushes the low, mid and high triple to each model's view settings. Cancel restores the earlier
 * field value and changes nothing else.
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

class BaseColorAction implements ActionListener {
      final VoxelViewDialog owner;

      BaseColorAction (VoxelViewDialog owner) {
        this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        // Kept because showDialog returns null on cancel, and the else branch writes it back.
        Color f = owner.fieldColorHigh;
        owner.fieldColorHigh = JColorChooser.showDialog (owner.colorButton3, MainApp.localize("Auswahl der Oberflaechenfarbe"), owner.colorHigh);
        if (owner.fieldColorHigh != null) {
           owner.colorHigh = owner.fieldColorHigh;
           owner.colorButton3.setIcon (ColorIcon.colorIcon (owner.colorHigh));
           if (owner.voxelModels.size() > 0) {
             for (int m=0; m< owner.voxelModels.size();m++) {
                 VoxelModel vm =  (VoxelModel) owner.voxelModels.get(m);
                 vm.getViewSettings().setColors (owner.getLowColor(), owner.getMidColor(), owner.getHighColor());
               }
             }
           if (owner.voxelModel != null) {
              if (owner.paletteColorsBox.isSelected()) {
                  // Rebuilt only with a current model and palette colors on, spanning the grid's
                  // minimum to maximum cell value.
                  owner.colorScale = new ColorRamp(owner.getLowColor(), owner.getMidColor(), owner.getHighColor(),256, 0.0);
                  owner.legendView.setColorRamp(owner.colorScale, owner.voxelGrid.getMinCellValue(), owner.voxelGrid.getMaxCellValue());
                  System.out.println("min color value = "+owner.voxelGrid.getMinCellValue()+"  max Color value =" + owner.voxelGrid.getMaxCellValue());
                  owner.legendView.setLegendFile((LegendPanel) null);
                  owner.needsRefresh = true;
                  System.out.println("min color value = "+owner.voxelGrid.getMinCellValue()+"  max Color value =" + owner.voxelGrid.getMaxCellValue());
              }
           }
        }
        else {
          owner.fieldColorHigh = f;
        }
      }
    }
