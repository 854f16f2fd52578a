/*
 * Resets the panel's image to its unscaled original on each resize, so the next paint rescales
 * from the source.
 */
package profile.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class ResizeListener extends ComponentAdapter {

   final ImagePanel panel;

   ResizeListener(ImagePanel panel) {
      super();
      this.panel = panel;
   }

   @Override
   public void componentResized(ComponentEvent e) {
      panel.image = panel.originalImage;
   }

}
