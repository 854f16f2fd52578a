package app.voxel.io;

import app.MainApp;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class AlphaSliderListener extends MouseAdapter {
    final VoxelViewDialog owner;

    AlphaSliderListener(VoxelViewDialog owner) { this.owner = owner; }

    public void mouseClicked(MouseEvent evt) {
    }

    /**
     * The slider value is passed on unchanged to the selected model and to every model in the
     * list, on release only.
     */
    public void mouseReleased(MouseEvent evt) {
        float cutAngle = (float) owner.cutAngleSlider.getValue();
        if (cutAngle != owner.cutAngle) {
            // set cut angle if voxelModel is ready
            if (owner.voxelModel != null) {
                // change cut value only if it is different
                // update only the selected model
                owner.voxelModel.getClipPlane().setAzimuth(cutAngle);
                owner.voxelModel.update();
                // update settings for other models
                if (owner.voxelModels.size() > 0) {
                    for (int i = 0; i < owner.voxelModels.size(); i++) {
                        VoxelModel vm = (VoxelModel) owner.voxelModels.get(i);
                        vm.getClipPlane().setAzimuth(cutAngle);
                        vm.update();
                    }
                }
                // This is remembered only when a model exists; releasing at the same value later
                // skips all updates.
                owner.cutAngle = cutAngle;
                // explicitly force a redraw
                MainApp.fullRedraw = false;
                // The redraw is not a full one; full redraws are turned back on right after.
                MainApp.mainWindow.refreshAllViews();
                MainApp.fullRedraw = true;
            }
        }
    }
}
