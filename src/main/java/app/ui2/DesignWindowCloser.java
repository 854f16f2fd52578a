/*
 * Hides its DesignFrame when the window is closed, keeping it for later display.
 */
package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DesignWindowCloser extends WindowAdapter {
  final DesignFrame frame;
  DesignWindowCloser(DesignFrame f) { frame = f; }
  @Override
  public void windowClosing(WindowEvent e) { frame.setVisible(false); }
}
