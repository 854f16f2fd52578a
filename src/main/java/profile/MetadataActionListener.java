package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener for the metadata menu item.
 */
class MetadataActionListener implements ActionListener {
  final Layer target;

  MetadataActionListener(Layer layer) {
    target = layer;
  }

  /**
   * Opens the metadata link, if any.
   */
  public void actionPerformed(ActionEvent e) {
    // Checks link directly, so a missing link only prints a message and openLink is never reached.
    if (target.link != null) {
      target.openLink();
    } else {
      System.out.println("No hyper link availabe");
    }
  }
}
