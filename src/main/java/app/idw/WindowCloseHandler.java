/*
 * Hides the dialog on window close instead of disposing it, so loaded points and field values stay
 * for the next display.
 */
package app.idw;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Klasse fuer Ereignis Fenster-Schliessen
 */
class WindowCloseHandler extends WindowAdapter {
  final VoxelDialog dialog;
  WindowCloseHandler(VoxelDialog dial) {
    super();
    this.dialog = dial;
  }
  public void windowClosing(WindowEvent ev) {
    dialog.setVisible(false);
  }
}
