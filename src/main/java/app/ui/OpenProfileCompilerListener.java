/*
 * Opens the model viewer dialog once a 3D model is present and, for layered models, a terrain
 * model too. Only one visible viewer is allowed; a hidden viewer is discarded and rebuilt. A scan
 * of the elements decides the model kind, then two checks show an error dialog and stop when no
 * model or no terrain is found.
 */
package app.ui;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.model2.TinModelBuilder;
import app.voxel.io.VoxelModel;
import profile.GeologicalUnit;
import profile.Layer;
import profile.TinViewObject;
import profile.HeightGridLayer;
import profile.ui.ModelViewerDialog;

// open profile compiler plugin
class OpenProfileCompilerListener implements ActionListener {
    final MainFrame frame;

    OpenProfileCompilerListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
       if (frame.viewer != null) {
            if (frame.viewer.isVisible()) return;
       }
       frame.viewer = null;
       boolean modelLoaded = false, voxelModel = false;
       int i=0;
       Layer lu;
       // Stops at the first voxel model, or at the first geological unit that has both top and
       // base triangulations or both interpolators while a TinModelBuilder project exists.
       // Whichever comes first in frame.elements decides voxelModel.
       while (i<frame.elements.size()) {
           lu = (Layer) frame.elements.get(i);
           if (lu instanceof VoxelModel) {
               modelLoaded = modelLoaded || true; voxelModel = true;
               break;
           }
           if ((lu) instanceof GeologicalUnit &&
                TinModelBuilder.getProject() != null) {
                if ((((GeologicalUnit) lu).getBaseTriangulation() != null &&
                    ((GeologicalUnit) lu).getTopTriangulation() != null) ||
                    (((GeologicalUnit) lu).getBaseInterpolator() != null &&
                     ((GeologicalUnit) lu).getTopInterpolator() != null)) {
                    modelLoaded = modelLoaded || true;
                    voxelModel = false;
                    break;
                }
           }
        i++;
       }
       boolean okay = false;
       // A voxel model needs no terrain; a layered model needs the active layer to be a TIN or a
       // height grid.
       if (!voxelModel) {
           Layer layer = MainApp.getActiveLayer();
           TinViewObject dgm = null;
           if (layer != null) {
                if ((layer instanceof TinViewObject)) {
                    dgm = (TinViewObject) layer;
                    if (dgm != null) okay = true;
                }
                if ((layer instanceof HeightGridLayer)) {
                    HeightGridLayer grid = (HeightGridLayer) layer;
                    if (grid != null) okay = true;
                }
           }
        }
        else okay = true;
       // The model check runs before the terrain check, so without a model only the model error
       // appears.
       if (!modelLoaded) {
           JOptionPane.showMessageDialog(
               frame.ownerFrame,
               MainApp.localize("Fuer diese Option muss ein 3D Modell als Schichten- oder Voxelmodell geladen sein!"),
               MainApp.localize("Modell-Check"),
               JOptionPane.ERROR_MESSAGE);
          return;
       }
       if (!okay) {
           JOptionPane.showMessageDialog(
               frame.ownerFrame,
               MainApp.localize("Es ist kein DTM in den Projekt-Eigenschaften gesetzt!"),
               MainApp.localize("DTM-Check"),
               JOptionPane.ERROR_MESSAGE);
          return;
       }
       frame.viewer = new ModelViewerDialog(frame.parentWindow,
           "ProfileType Compiler 0.1 -  (c) Sample Vendor", null);
       // Modeless, so the main frame stays usable while the viewer is open.
       frame.viewer.setModalityType(Dialog.ModalityType.MODELESS);
       frame.viewer.setVisible(true);
    }
}
