/*
 * Reads the parts of a line source into a PolygonSet of point vectors, widening minimum and
 * maximum x and y bounds over every point read. The kind field picks between the two source types.
 * The plain and z line sources come from the constructors, while the polygon sources are used by
 * getPaths only when both line sources are absent. getBoundingBox returns the bounds of the last
 * scan, or scans the line source itself while the bounds still hold their zero start values.
 */
package app.ui2;

import app.shapefile.EdgeGroupSource;
import app.shapefile.EdgeLayerSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PointHolder;
import app.shapefile.PolygonRecord;
import java.util.Vector;

/**
 * Turns the parts of a line or polygon shape into point lists and records the bounds of all points
 * met.
 */
public class PathBounds
{
  /**
   * The constructors store the caller's vector itself, and getLabels hands out this same vector.
   */
  private Vector labels = new Vector();

  private NodeLayerSource polyLine = null;
  private EdgeLayerSource polyLineZ = null;
  private PolygonRecord polygon = null;
  private EdgeGroupSource polygonZ = null;
  /**
   * All four bounds at zero means no scan has run yet, which getBoundingBox checks.
   */
  private double minX = 0.0D;
  private double maxX = 0.0D;
  private double minY = 0.0D;
  private double maxY = 0.0D;

  // 5 selects the shapes without z (polyLine, polygon), 15 those with z (polyLineZ, polygonZ)
  int kind = 5;

  /**
   * The default instance has no source, so getPaths and getBoundingBox return null.
   */
  public PathBounds()
  {
  }

  public PathBounds(NodeLayerSource polyLine, Vector labels)
  {
    this.polyLine = polyLine;
    this.kind = 5;
    this.labels = labels;
  }

  public PathBounds(EdgeLayerSource polyLineZ, Vector labels)
  {
    this.polyLineZ = polyLineZ;
    this.kind = 15;
    this.labels = labels;
  }

  public PolygonSet getPaths()
  {
    // Polygon sources are used only when no line source is set, and getGroupPaths then does the
    // scan.
    if ((this.polyLine == null) && (this.polyLineZ == null) && ((this.polygon != null) || (this.polygonZ != null)))
    {
      return getGroupPaths();
    }
    // Bounds start at the sentinels plus and minus 1e33 so the first point sets both ends. A
    // source with no points leaves the minimum above the maximum.
    this.minX = 1.E33D;
    this.maxX = -1.E33D;
    this.minY = 1.E33D;
    this.maxY = -1.E33D;
    // A kind with no matching source, or a kind other than 5 or 15, yields null, though the bounds
    // have already been reset.
    if (this.kind == 5) {
      if (this.polyLine == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      // getPart is asked once for each part index from 0 to getPartCount - 1.
      int partCount = this.polyLine.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.polyLine.getPart(part);
        int pointCount = points.length;
        Vector partPoints = new Vector();

        for (int i = 0; i < pointCount; i++) {
          // Each part becomes its own vector, so part boundaries survive in the PolygonSet.
          partPoints.add(points[i].getPoint());
          if (this.maxX < points[i].getPoint().x)
            this.maxX = points[i].getPoint().x;
          if (this.minX > points[i].getPoint().x)
            this.minX = points[i].getPoint().x;
          if (this.maxY < points[i].getPoint().y)
            this.maxY = points[i].getPoint().y;
          if (this.minY > points[i].getPoint().y) {
            this.minY = points[i].getPoint().y;
          }
        }
        parts.add(partPoints);
      }
      return new PolygonSet(parts);
    }
    // Same scan as above, over the z line source.
    if (this.kind == 15) {
      if (this.polyLineZ == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.polyLineZ.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.polyLineZ.getPart(part);
        int pointCount = points.length;
        Vector partPoints = new Vector();

        for (int i = 0; i < pointCount; i++) {
          partPoints.add(points[i].getPoint());
          if (this.maxX < points[i].getPoint().x)
            this.maxX = points[i].getPoint().x;
          if (this.minX > points[i].getPoint().x)
            this.minX = points[i].getPoint().x;
          if (this.maxY < points[i].getPoint().y)
            this.maxY = points[i].getPoint().y;
          if (this.minY > points[i].getPoint().y) {
            this.minY = points[i].getPoint().y;
          }
        }
        parts.add(partPoints);
      }
      return new PolygonSet(parts);
    }

    return null;
  }

  public PolygonSet getGroupPaths()
  {
    // Same bound reset and per-part scan as getPaths, over the polygon sources.
    this.minX = 1.E33D;
    this.maxX = -1.E33D;
    this.minY = 1.E33D;
    this.maxY = -1.E33D;
    // Kind 5 reads the polygon source and kind 15 reads the z polygon source.
    if (this.kind == 5) {
      if (this.polygon == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.polygon.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.polygon.getPart(part);
        int pointCount = points.length;
        Vector partPoints = new Vector();

        for (int i = 0; i < pointCount; i++) {
          partPoints.add(points[i].getPoint());
          if (this.maxX < points[i].getPoint().x)
            this.maxX = points[i].getPoint().x;
          if (this.minX > points[i].getPoint().x)
            this.minX = points[i].getPoint().x;
          if (this.maxY < points[i].getPoint().y)
            this.maxY = points[i].getPoint().y;
          if (this.minY > points[i].getPoint().y) {
            this.minY = points[i].getPoint().y;
          }
        }
        parts.add(partPoints);
      }
      return new PolygonSet(parts);
    }
    if (this.kind == 15) {
      if (this.polygonZ == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.polygonZ.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.polygonZ.getPart(part);
        int pointCount = points.length;
        Vector partPoints = new Vector();

        for (int i = 0; i < pointCount; i++) {
          partPoints.add(points[i].getPoint());
          if (this.maxX < points[i].getPoint().x)
            this.maxX = points[i].getPoint().x;
          if (this.minX > points[i].getPoint().x)
            this.minX = points[i].getPoint().x;
          if (this.maxY < points[i].getPoint().y)
            this.maxY = points[i].getPoint().y;
          if (this.minY > points[i].getPoint().y) {
            this.minY = points[i].getPoint().y;
          }
        }
        parts.add(partPoints);
      }
      return new PolygonSet(parts);
    }

    return null;
  }

  public String getLabel(int index)
  {
    // Throws when index is outside the label vector, and fails on the cast if the entry is not a
    // String.
    return (String)this.labels.get(index);
  }

  public Vector getLabels() {
    return this.labels;
  }

  public double[] getBoundingBox() {
    // Rescans only when all bounds are zero, so a shape whose points all sit at the origin is
    // rescanned on each call with the same result.
    if ((this.minX == 0.0D) && (this.maxX == 0.0D) && (this.minY == 0.0D) && (this.maxY == 0.0D)) {
      this.minX = 1.E33D;
      this.maxX = -1.E33D;
      this.minY = 1.E33D;
      this.maxY = -1.E33D;
      // Only the line sources are scanned here, and a missing source returns null.
      if (this.kind == 5) {
        if (this.polyLine == null)
          return null;
        int partCount = this.polyLine.getPartCount();
        for (int part = 0; part < partCount; part++)
        {
          PointHolder[] points = this.polyLine.getPart(part);
          int pointCount = points.length;
          Vector partPoints = new Vector();

          for (int i = 0; i < pointCount; i++) {
            partPoints.add(points[i].getPoint());
            if (this.maxX < points[i].getPoint().x)
              this.maxX = points[i].getPoint().x;
            if (this.minX > points[i].getPoint().x)
              this.minX = points[i].getPoint().x;
            if (this.maxY < points[i].getPoint().y)
              this.maxY = points[i].getPoint().y;
            if (this.minY > points[i].getPoint().y)
              this.minY = points[i].getPoint().y;
          }
        }
      }
      else if (this.kind == 15) {
        if (this.polyLineZ == null)
          return null;
        int partCount = this.polyLineZ.getPartCount();
        for (int part = 0; part < partCount; part++)
        {
          PointHolder[] points = this.polyLineZ.getPart(part);
          int pointCount = points.length;
          Vector partPoints = new Vector();

          for (int i = 0; i < pointCount; i++) {
            partPoints.add(points[i].getPoint());
            if (this.maxX < points[i].getPoint().x)
              this.maxX = points[i].getPoint().x;
            if (this.minX > points[i].getPoint().x)
              this.minX = points[i].getPoint().x;
            if (this.maxY < points[i].getPoint().y)
              this.maxY = points[i].getPoint().y;
            if (this.minY > points[i].getPoint().y)
              this.minY = points[i].getPoint().y;
          }
        }
      }
    }
    // The order is minX, minY, maxX, maxY.
    double[] box = new double[4];
    box[0] = this.minX;
    box[1] = this.minY;
    box[2] = this.maxX;
    box[3] = this.maxY;
    return box;
  }
}
