package app.voxel.io;

import app.MainApp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * The cut position is applied on mouse release only, so dragging the slider triggers no model
 * updates.
 */
class ScaleSliderListener extends MouseAdapter {
    final VoxelViewDialog owner;

    ScaleSliderListener(VoxelViewDialog owner) { this.owner = owner; }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
        // The slider gives a percentage and the cut settings take a fraction, e.g. 40 becomes 0.4.
        float cutPos = (float) owner.cutPositionSlider.getValue();
        if (cutPos != owner.cutPosition) {
            // set cut position if voxelModel is ready
            if (owner.voxelModel != null) {
                // change cut value only if it is different
                // update the settings of the selected model
                owner.voxelModel.getClipPlane().setRatio(cutPos / 100.0f);
                owner.voxelModel.update();
                if (owner.voxelModels.size() > 0) {
                    for (int i = 0; i < owner.voxelModels.size(); i++) {
                        VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                        // update the settings for all other models
                        vm.getClipPlane().setRatio(cutPos / 100.0f);
                        vm.update();
                    }
                }
                // This is stored only when a model exists, so a release with no model loaded
                // retries the same value next time.
                owner.cutPosition = cutPos;
                // explicitly force a redraw
                MainApp.fullRedraw = false;
                // Full redraws are off only for this redraw and are switched back on afterwards.
                MainApp.mainWindow.refreshAllViews();
                MainApp.fullRedraw = true;
            }
        }
    }
}
