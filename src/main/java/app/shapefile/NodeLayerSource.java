/*
 * Holds the parts of a multi-part shapefile record, keeps their x/y bounding box, and both writes
 * and reads the record content. The constructor computes the bounds once from the points. writeTo
 * emits the type, the box, the part starts and the x/y pairs, then the Z and M blocks, each led by
 * its range, as the subclass's hasZ and hasM decide. read parses the same layout, splits the flat
 * point array into parts by their start indices and picks the subclass from the type.
 */
package app.shapefile;

import java.io.IOException;

/**
 * A shape of type 3 (PolyLine): one or more parts, each a sequence of x/y points. The polygon,
 * measured and Z shapes extend it.
 */
public class NodeLayerSource implements ShapeGeometry {

  protected PointHolder[][] parts;
  /** minX, minY, maxX, maxY */
  protected double[] bounds = new double[4];

  public NodeLayerSource(PointHolder[][] parts) {
    this.parts = parts;
    // The 1e33 and -1e33 sentinels start the min and max; a shape with no points keeps them, so
    // its box stays inverted.
    bounds[0] = 1e33;
    bounds[1] = 1e33;
    bounds[2] = -1e33;
    bounds[3] = -1e33;
    for (int i = 0; i < parts.length; i++) {
      for (int j = 0; j < parts[i].length; j++) {
        PointHolder p = parts[i][j];
        if (p.x < bounds[0]) bounds[0] = p.x;
        if (p.y < bounds[1]) bounds[1] = p.y;
        if (p.x > bounds[2]) bounds[2] = p.x;
        if (p.y > bounds[3]) bounds[3] = p.y;
      }
    }
  }

  public NodeLayerSource(PointHolder[] points) {
    this(new PointHolder[][] {points});
  }

  public double[] getBounds() {
    return bounds;
  }

  public int getPartCount() {
    return parts.length;
  }

  public PointHolder[] getPart(int index) {
    return parts[index];
  }

  public int getPointCount() {
    int n = 0;
    for (int i = 0; i < parts.length; i++)
      n += parts[i].length;
    return n;
  }

  /** All points of all parts, in part order. */
  public PointHolder[] getPointHolders() {
    PointHolder[] all = new PointHolder[getPointCount()];
    int n = 0;
    for (int i = 0; i < parts.length; i++)
      for (int j = 0; j < parts[i].length; j++)
        all[n++] = parts[i][j];
    return all;
  }

  @Override
  public int getType() {
    return 3;
  }

  boolean hasZ() {
    return false;
  }

  boolean hasM() {
    return false;
  }

  /** Content length of the record in bytes. */
  int getContentLength() {
    int n = getPointCount();
    // 44 bytes hold the type, the box and the two counts, then 4 bytes per part start and 16 bytes
    // of x/y per point; one part of 3 points gives 44+4+48=96.
    int length = 44 + 4 * parts.length + 16 * n;
    // Z and M each add a 16-byte range plus 8 bytes per point, so a PolyLineZ of those 3 points
    // gives 96+40+40=176.
    if (hasZ())
      length += 16 + 8 * n;
    if (hasM())
      length += 16 + 8 * n;
    return length;
  }

  /** lowest and highest z of the points */
  public double[] getZRange() {
    // With no points the result stays {1e33, -1e33}.
    double[] r = {1e33, -1e33};
    PointHolder[] all = getPointHolders();
    for (int i = 0; i < all.length; i++) {
      if (all[i].z < r[0]) r[0] = all[i].z;
      if (all[i].z > r[1]) r[1] = all[i].z;
    }
    return r;
  }

  /** lowest and highest measure of the points */
  double[] getMRange() {
    double[] r = {1e33, -1e33};
    PointHolder[] all = getPointHolders();
    for (int i = 0; i < all.length; i++) {
      if (all[i].m < r[0]) r[0] = all[i].m;
      if (all[i].m > r[1]) r[1] = all[i].m;
    }
    return r;
  }

  @Override
  public void writeTo(ShapeOutput so) throws IOException {
    so.writeInt(getType());
    for (int i = 0; i < 4; i++)
      so.writeDouble(bounds[i]);
    so.writeInt(parts.length);
    so.writeInt(getPointCount());
    // Each start is the index of the part's first point in the flat array; parts of 3 and 2 points
    // give starts 0 and 3.
    int start = 0;
    for (int i = 0; i < parts.length; i++) {
      so.writeInt(start);
      start += parts[i].length;
    }
    PointHolder[] all = getPointHolders();
    for (int i = 0; i < all.length; i++) {
      so.writeDouble(all[i].x);
      so.writeDouble(all[i].y);
    }
    if (hasZ()) {
      double[] r = getZRange();
      so.writeDouble(r[0]);
      so.writeDouble(r[1]);
      for (int i = 0; i < all.length; i++)
        so.writeDouble(all[i].z);
    }
    if (hasM()) {
      double[] r = getMRange();
      so.writeDouble(r[0]);
      so.writeDouble(r[1]);
      for (int i = 0; i < all.length; i++)
        so.writeDouble(all[i].m);
    }
  }

  /** Reads the content of a record of the given multi-part type, after its type field. */
  static NodeLayerSource read(int type, LittleEndianDataInput in) throws IOException {
    // The stored box is skipped because the constructor recomputes bounds from the points.
    for (int i = 0; i < 4; i++)
      in.readDouble();
    int partCount = in.readInt();
    int pointCount = in.readInt();
    int[] starts = new int[partCount + 1];
    for (int i = 0; i < partCount; i++)
      starts[i] = in.readInt();
    // The extra entry lets the last part end at pointCount, so part i spans starts[i] up to
    // starts[i+1].
    starts[partCount] = pointCount;
    PointHolder[] all = new PointHolder[pointCount];
    for (int i = 0; i < pointCount; i++)
      all[i] = new PointHolder(in.readDouble(), in.readDouble());
    // Types 13 and 15 carry both Z and M blocks, 23 and 25 only M; the min/max pair before each
    // block is skipped.
    boolean z = type == 13 || type == 15;
    boolean m = z || type == 23 || type == 25;
    if (z) {
      in.readDouble();
      in.readDouble();
      for (int i = 0; i < pointCount; i++)
        all[i].z = in.readDouble();
    }
    if (m) {
      in.readDouble();
      in.readDouble();
      for (int i = 0; i < pointCount; i++)
        all[i].m = in.readDouble();
    }
    PointHolder[][] parts = new PointHolder[partCount][];
    for (int i = 0; i < partCount; i++) {
      parts[i] = new PointHolder[starts[i + 1] - starts[i]];
      System.arraycopy(all, starts[i], parts[i], 0, parts[i].length);
    }
    // Any type not listed here, 3 included, yields a plain NodeLayerSource.
    switch (type) {
      case 5:
        return new PolygonRecord(parts);
      case 13:
        return new EdgeLayerSource(parts);
      case 15:
        return new EdgeGroupSource(parts);
      case 23:
        return new LineLayerSource(parts);
      default:
        return new NodeLayerSource(parts);
    }
  }
}
