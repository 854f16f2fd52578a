/*
 * Hides its TextFrame on window close instead of disposing it, keeping its text.
 */
package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TextWindowCloser extends WindowAdapter {
  final TextFrame frame;
  TextWindowCloser(TextFrame f) { frame = f; }
  @Override
  public void windowClosing(WindowEvent e) { frame.setVisible(false); }
}
