/*
 * On mouse release, turns the steepness slider value into a clip-plane elevation corrected for
 * vertical exaggeration. It applies that elevation to the selected voxel model and to every loaded
 * model, then refreshes all views.
 */
package app.voxel.io;

import app.MainApp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class RotationSliderListener extends MouseAdapter {

    final VoxelViewDialog owner;

    RotationSliderListener(VoxelViewDialog owner) { this.owner = owner; }

    public void mouseClicked(MouseEvent evt) {
    }

    public void mouseReleased(MouseEvent evt) {
        double cutSteep = owner.cutSteepnessSlider.getValue(); // the direction of the slice
        // The work is skipped when the value equals the stored steepness or when no model is
        // selected.
        if (cutSteep != owner.cutSteepness) {
            // set cut steepness if voxelModel is ready
            if (owner.voxelModel != null) {
                // change cut value only if it is different
                // correct the value for the cos() factor
                if (cutSteep < 90.0) {
                    // Below 90 the angle is divided by cos(angle) times the exaggeration; for
                    // example, 60 with exaggeration 4 gives 0.5 × 4 = 2, so the result is 30. If
                    // the product is zero, the angle is left unchanged.
                    double factor = Math.abs(Math.cos(Math.toRadians(cutSteep)));
                    double factorz = factor * MainApp.threeDExaggeration;
                    if (factorz != 0) {
                        cutSteep = cutSteep / factorz;
                    }
                }
                else {
                    // From 90 up, the angle is mirrored about 180, corrected the same way and
                    // mirrored back: 120 becomes 60, then 30 with exaggeration 4, then 150.
                    double otherSteep = Math.abs(180 - cutSteep);
                    double factor = Math.abs(Math.cos(Math.toRadians(otherSteep)));
                    double factorz = factor * MainApp.threeDExaggeration;
                    double cutSteepN = otherSteep;
                    if (factorz != 0) {
                        cutSteepN = otherSteep / factorz;
                    }
                    cutSteep = 180 - cutSteepN;
                }
                // The elevation is passed negated.
                owner.voxelModel.getClipPlane().setElevation(-1.0 * cutSteep);
                owner.voxelModel.update();
                // update settings for other models
                if (owner.voxelModels.size() > 0) {
                    for (int i = 0; i < owner.voxelModels.size(); i++) {
                        VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                        vm.getClipPlane().setElevation(-1.0 * cutSteep);
                        vm.update();
                    }
                }
                owner.cutSteepness = (float) cutSteep;
                // explicitly force a redraw
                MainApp.fullRedraw = false;
                // fullRedraw is false only while the views refresh.
                MainApp.mainWindow.refreshAllViews();
                MainApp.fullRedraw = true;
            }
        }
    }
}
