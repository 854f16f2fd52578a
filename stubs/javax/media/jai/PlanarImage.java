/*
 * Stand-in for javax.media.jai.PlanarImage of Java Advanced Imaging, which no registry serves.
 * Only the members the project calls; it holds a BufferedImage read or scaled through javax.imageio
 * and java.awt.image.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class PlanarImage {

  private final BufferedImage image;

  PlanarImage(BufferedImage image) {
    this.image = image;
  }

  public int getWidth() {
    return image.getWidth();
  }

  public int getHeight() {
    return image.getHeight();
  }

  public BufferedImage getAsBufferedImage() {
    return image;
  }
}
