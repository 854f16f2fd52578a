package app.stats;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Without it, enlarging an ImagePanel would upscale its last, smaller scaled copy.
 */
class ResizeListener extends ComponentAdapter {

  final ImagePanel panel;


  ResizeListener(ImagePanel panel) {
    this.panel = panel;
  }

  @Override
  public void componentResized(ComponentEvent e) {
    // restore the unscaled image so the next paint scales from the source
    panel.scaledImage = panel.sourceImage;
  }
}
