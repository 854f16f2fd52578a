/*
 * Confirms the dialog: records OK in pendingPath, refreshes the view only while editable, then
 * hides the dialog and turns editable mode off.
 */
package app.voxel.io;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkAction implements ActionListener {
      final VoxelViewDialog owner;

      OkAction (VoxelViewDialog owner) {
        this.owner = owner;
      } 

      @Override
      public void actionPerformed(ActionEvent e) {
        owner.pendingPath = "OK";
        if (owner.editable)  {
            owner.refreshView();   
        }
        owner.setVisible(false);
        owner.setEditableMode(false);
      } 
    }
