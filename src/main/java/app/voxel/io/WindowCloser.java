package app.voxel.io;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/* ---------------------------------------------------------
 * window closer. Ensures that hiding instead of actually
 * closing can occur when the close button of the window manager
 * is clicked.
 * ---------------------------------------------------------
 */
class WindowCloser extends WindowAdapter {
  final VoxelViewDialog owner;

  WindowCloser (VoxelViewDialog owner) {
    super ();
    this.owner = owner;
  }

  @Override
  public void windowClosing(WindowEvent we) {
    // Only hides the dialog, so its state is kept and it can be shown again.
    owner.setVisible (false);
  }
}
