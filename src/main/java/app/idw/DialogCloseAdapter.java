/*
 * Hides the wrapped GridDialog when its window gets a closing request, so it can be reopened.
 */
package app.idw;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogCloseAdapter extends WindowAdapter {
  final GridDialog dialog;
  DialogCloseAdapter(GridDialog dialog) {
	   this.dialog = dialog;
  }

  @Override
  public void windowClosing(WindowEvent e) {
	dialog.setVisible(false);
  }
}
