/*
 * Reloads the owning dialog's point data through loadPointData when the action fires, changing
 * nothing else itself.
 */
package app.voxel.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ResetAction implements ActionListener {
      final VoxelViewDialog owner;

      ResetAction (VoxelViewDialog owner) {
        this.owner = owner;
      }

      @Override
      public void actionPerformed(ActionEvent e) {
        owner.loadPointData();
      }
    }
