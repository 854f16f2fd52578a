package app.shapefile;

import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * A point of a shapefile: the shape of type 1 (Point) and the vertex of the parts of the line and
 * polygon shapes. z and m are only written by the Z and M shape types.
 */
public class PointHolder implements ShapeGeometry {

  public double x;
  public double y;
  public double z;
  public double m;

  public PointHolder(double x, double y) {
    this.x = x;
    this.y = y;
  }

  public PointHolder(double x, double y, double z) {
    this(x, y);
    this.z = z;
  }

  public PointHolder(double x, double y, double z, double m) {
    this(x, y, z);
    this.m = m;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getZ() {
    return z;
  }

  public Point2D.Double getPoint() {
    return new Point2D.Double(x, y);
  }

  public Point2D.Float toPoint2D() {
    return new Point2D.Float((float) x, (float) y);
  }

  /** Content length of the record in bytes. */
  int getContentLength() {
    return 20;
  }

  @Override
  public int getType() {
    return 1;
  }

  @Override
  public void writeTo(ShapeOutput so) throws IOException {
    so.writeInt(getType());
    so.writeDouble(x);
    so.writeDouble(y);
  }

  static PointHolder read(int type, LittleEndianDataInput in) throws IOException {
    double x = in.readDouble();
    double y = in.readDouble();
    if (type == 11) {
      double z = in.readDouble();
      double m = in.readDouble();
      return new PointShape(x, y, z, m);
    }
    if (type == 21) {
      return new PointHolder(x, y, 0.0, in.readDouble());
    }
    return new PointHolder(x, y);
  }

  public app.math.Point3d toPoint3d() {
    return new app.math.Point3d(x, y, z);
  }
}
