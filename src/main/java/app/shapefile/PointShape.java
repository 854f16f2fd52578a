package app.shapefile;

import java.io.IOException;

/**
 * A shape of type 11 (PointZ): a point with height and measure.
 */
public class PointShape extends PointHolder {

  public PointShape(double x, double y, double z) {
    super(x, y, z);
  }

  public PointShape(double x, double y, double z, double m) {
    super(x, y, z, m);
  }

  @Override
  int getContentLength() {
    return 36;
  }

  @Override
  public int getType() {
    return 11;
  }

  @Override
  public void writeTo(ShapeOutput so) throws IOException {
    super.writeTo(so);
    so.writeDouble(z);
    so.writeDouble(m);
  }
}
