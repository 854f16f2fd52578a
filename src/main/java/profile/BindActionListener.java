/*
 * Marks the given layer as bound to the 3D view when its bind menu item is activated.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Handler for bind context action.
 */
class BindActionListener implements ActionListener {
  final Layer target;

  BindActionListener(Layer layer) {
    target = layer;
  }

  public void actionPerformed(ActionEvent e) {
    target.setBound(true);
  }
}
