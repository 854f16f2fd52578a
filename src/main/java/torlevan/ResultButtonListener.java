/*
 * Forwards any button action to the voxel model dialog's writeOutput method, which receives no
 * event details.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResultButtonListener implements ActionListener {
    final VoxelModelDialog dialog;

    ResultButtonListener(VoxelModelDialog dialog) {
        this.dialog = dialog;
    }
    public void actionPerformed(ActionEvent event) {
        dialog.writeOutput();
    }
}
