/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging, which no registry serves. Only the
 * two operations the project calls, done through javax.imageio and java.awt.image:
 * "fileload" (parameter: the file path) and "scale" (sources: the image; parameters: scaleX,
 * scaleY, translateX, translateY, interpolation).
 */
package javax.media.jai;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public final class JAI {

  private JAI() {
  }

  /** "fileload": reads the image file at the given path; null if it can't be read. */
  public static PlanarImage create(String operation, Object parameter) {
    if (!"fileload".equalsIgnoreCase(operation))
      throw new IllegalArgumentException("Operation not supported: " + operation);
    try {
      BufferedImage image = ImageIO.read(new File((String) parameter));
      return image == null ? null : new PlanarImage(image);
    }
    catch (IOException e) {
      return null;
    }
  }

  /** "scale": scales and translates the source image. */
  public static PlanarImage create(String operation, ParameterBlock pb, RenderingHints hints) {
    if (!"scale".equalsIgnoreCase(operation))
      throw new IllegalArgumentException("Operation not supported: " + operation);
    BufferedImage source = ((PlanarImage) pb.getSource(0)).getAsBufferedImage();
    float scaleX = pb.getFloatParameter(0);
    float scaleY = pb.getFloatParameter(1);
    float translateX = pb.getNumParameters() > 2 ? pb.getFloatParameter(2) : 0f;
    float translateY = pb.getNumParameters() > 3 ? pb.getFloatParameter(3) : 0f;
    Object interpolation = RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR;
    if (pb.getNumParameters() > 4 && !(pb.getObjectParameter(4) instanceof InterpolationNearest))
      interpolation = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
    int w = Math.max(1, Math.round(source.getWidth() * scaleX));
    int h = Math.max(1, Math.round(source.getHeight() * scaleY));
    BufferedImage target = new BufferedImage(w, h,
        source.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    Graphics2D g = target.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, interpolation);
    g.drawImage(source, new AffineTransform(scaleX, 0, 0, scaleY, translateX, translateY), null);
    g.dispose();
    return new PlanarImage(target);
  }
}
