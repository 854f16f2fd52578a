package app.ui2;

import app.shapefile.EdgeGroupSource;
import app.shapefile.EdgeLayerSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PointHolder;
import app.shapefile.PolygonRecord;
import java.util.Vector;

/**
 * Turns the parts of a node or edge source into point lists and records the bounds of all points
 * met.
 */
public class PathBounds
{
  /**
   * The vector passed in is kept and returned by getLabels as is.
   */
  private Vector labels = new Vector();

  private NodeLayerSource nodeLayers = null;
  private EdgeLayerSource edgeLayers = null;
  private PolygonRecord nodeGroups = null;
  private EdgeGroupSource edgeGroups = null;
  private double minX = 0.0D;
  private double maxX = 0.0D;
  private double minY = 0.0D;
  private double maxY = 0.0D;

  // 5 selects the node sources, 15 the edge sources
  int kind = 5;

  /**
   * Leaves kind 5 with no source, so getPaths and getBoundingBox return null.
   */
  public PathBounds()
  {
  }

  public PathBounds(NodeLayerSource nodeLayers, Vector labels)
  {
    this.nodeLayers = nodeLayers;
    this.kind = 5;
    this.labels = labels;
  }

  public PathBounds(EdgeLayerSource edgeLayers, Vector labels)
  {
    this.edgeLayers = edgeLayers;
    this.kind = 15;
    this.labels = labels;
  }

  public PolygonSet getPaths()
  {
    // Group sources are used only when neither layer source is set.
    if ((this.nodeLayers == null) && (this.edgeLayers == null) && ((this.nodeGroups != null) || (this.edgeGroups != null)))
    {
      return getGroupPaths();
    }
    // Sentinels any real coordinate replaces. After an empty source they stay put, so minX (1e33)
    // exceeds maxX (-1e33).
    this.minX = 1.E33D;
    this.maxX = -1.E33D;
    this.minY = 1.E33D;
    this.maxY = -1.E33D;
    if (this.kind == 5) {
      if (this.nodeLayers == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.nodeLayers.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.nodeLayers.getPart(part);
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
        // Each part becomes its own vector of points in the returned group.
        parts.add(partPoints);
      }
      return new PolygonSet(parts);
    }
    if (this.kind == 15) {
      if (this.edgeLayers == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.edgeLayers.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.edgeLayers.getPart(part);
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

    // Reached for a kind other than 5 or 15.
    return null;
  }

  public PolygonSet getGroupPaths()
  {
    this.minX = 1.E33D;
    this.maxX = -1.E33D;
    this.minY = 1.E33D;
    this.maxY = -1.E33D;
    if (this.kind == 5) {
      if (this.nodeGroups == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.nodeGroups.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.nodeGroups.getPart(part);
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
      if (this.edgeGroups == null)
        return null;
      PointHolder[] points = null;
      Vector parts = new Vector();
      int partCount = this.edgeGroups.getPartCount();
      for (int part = 0; part < partCount; part++)
      {
        points = this.edgeGroups.getPart(part);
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
    // Throws if the stored label is not a String.
    return (String)this.labels.get(index);
  }

  public Vector getLabels() {
    return this.labels;
  }

  public double[] getBoundingBox() {
    // All four at 0 marks bounds not yet computed. A real box of (0, 0, 0, 0) is therefore
    // recomputed on every call.
    if ((this.minX == 0.0D) && (this.maxX == 0.0D) && (this.minY == 0.0D) && (this.maxY == 0.0D)) {
      this.minX = 1.E33D;
      this.maxX = -1.E33D;
      this.minY = 1.E33D;
      this.maxY = -1.E33D;
      if (this.kind == 5) {
        if (this.nodeLayers == null)
          return null;
        int partCount = this.nodeLayers.getPartCount();
        for (int part = 0; part < partCount; part++)
        {
          PointHolder[] points = this.nodeLayers.getPart(part);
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
        if (this.edgeLayers == null)
          return null;
        int partCount = this.edgeLayers.getPartCount();
        for (int part = 0; part < partCount; part++)
        {
          PointHolder[] points = this.edgeLayers.getPart(part);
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
    // Order is minX, minY, maxX, maxY.
    double[] box = new double[4];
    box[0] = this.minX;
    box[1] = this.minY;
    box[2] = this.maxX;
    box[3] = this.maxY;
    return box;
  }
}
