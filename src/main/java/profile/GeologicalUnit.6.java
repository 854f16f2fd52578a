package profile;

import java.awt.Color;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import app.MainApp;
import contour.ElevationGrid;
import contour.IsopachMap;
import contour.TriangleMesh;
import app.dialog.LayerSelectionDialog;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.ColorRamp;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel2;
import app.ui2.PayloadVector;
import app.ui2.PolygonSet;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.shapefile.EdgeLayerSource;
import app.shapefile.ShapefileExporter;

public final class GeologicalUnit extends Drawable {

  /**
   * Exports the contour set chosen by surface mode (0 base, 1 cell, anything else grid) as one
   * PolyLineZ per line. It assigns activeContours as a side effect, so describeAt later hit-tests
   * this same set. If no line is found, it shows an error dialog and writes no file.
   */
  public void exportShapefile() {
    Vector paths = new Vector();
    Vector ids = new Vector();
    activeContours = null;
    if (controlPanel.getSurfaceMode() == 0)
      activeContours = baseContours2;
    else if (controlPanel.getSurfaceMode() == 1)
      activeContours = cellContours;
    else
      activeContours = gridLines;
    if (activeContours != null) {
      for (int i = 0; i < activeContours.size(); i++) {
        Vector v = (Vector) activeContours.get(i);
        Vector lines = (Vector) v.get(1);
        // Each contour entry is a pair: the level as a Float at index 0, and its lines at index 1.
        // The lines may be null or empty.
        float value = ( (Float) v.get(0)).floatValue();
        if (lines != null && lines.size() > 0) {
          for (int j = 0; j < lines.size(); j++) {
            paths.add(GeometryUtil.toEdgeLayer( (Vector) lines.get(j)));
            Vector aVec = new Vector();
            // Each id vector holds one value, matching the single "Contour" field set up below.
            // paths and ids always grow together, so index i pairs them.
            aVec.add(new String(java.lang.Float.toString(value)));
            ids.add(aVec);
          }
        }
      }
    }
    if (paths.size() > 0) {
      Vector filt = new Vector();
      Vector ext = new Vector();
      filt.add(new String(MainApp.localize("Shape-Datei *.shp")));
      ext.add(new String("shp"));
      String name = FileDialogs.saveFile(MainApp.localize(
          "Export der Isolinien als Shape-Datei"), filt, ext,
                                         MainApp.mainWindow);
      if (name != null) {
        ShapefileExporter shp = new ShapefileExporter();
        Vector descr = new Vector();
        descr.add("Contour");
        // The single attribute field is 40 characters wide and holds the level written as text.
        int[] len = new int[1];
        len[0] = 40;
        shp.initFields(descr, len);
        // Records are added from last to first, so the file lists contours in the reverse order of
        // activeContours.
        for (int i = paths.size() - 1; i > -1; i--)
          shp.addPolyLineZ( (Vector) ids.get(i),
                           (EdgeLayerSource) paths.get(i));
        // A shapefile is a set of files sharing one base name, so the name is passed without its
        // extension.
        shp.writePolyLineZFiles(FileArchiveUtil.stripExtension(name));
      }
    }
    else
      JOptionPane.showMessageDialog(MainApp.mainWindow,
                                    MainApp.localize(
          "Keine Isolinien vorhanden"),
                                    MainApp.localize(
          "Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);
  }

  public Vector collectLines(Vector polys, Vector badLines) {
    return collectLines(polys, badLines, false);
  }

  /**
   * With cached TINs and showBadCells false, each TIN only receives the polygons the previous TINs
   * left unused. With showBadCells true, every TIN receives the full input, and badLines ends up
   * with all of it.
   */
  public Vector collectLines(Vector polys, Vector badLines, boolean showBadCells) {

    Vector ret = new Vector();

    if (contourCache != null) {
      Vector result = polys;
      for (int i = 0; i < contourCache.size(); i++) {
        Vector remaining = new Vector();
        Vector results = ( (TriangleMesh) contourCache.get(i)).
            buildPolygonsAndStore(result, remaining, true);
        if (!showBadCells)
          result = remaining;
        for (int j = 0; j < results.size(); j++)
          ret.add(results.get(j));
      }
      // Cross-checks every ordered pair of distinct TINs, so the cost is quadratic in the number
      // of cached TINs.
      if (!showBadCells) {
        // look for lines where one TIN's stored polygons cross another TIN
        for (int i = 0; i < contourCache.size(); i++) {
          TriangleMesh tin = ( (TriangleMesh) contourCache.get(i));
          for (int j = 0; j < contourCache.size(); j++) {
            TriangleMesh tin2 = ( (TriangleMesh) contourCache.get(j));
            if (i != j) {
              Vector isoLines = tin2.buildPolygonsAndStore(tin.
                  cachedPolygons, null, false);
              if (isoLines.size() > 0) {
                for (int k = 0; k < isoLines.size(); k++) {
                  Vector segment = ( (Vector) isoLines.get(k));
                  // Single-point pieces are ignored. A real crossing goes into the result and also
                  // into the leftovers, so it is reported in badLines too.
                  if (segment.size() > 1) {
                    System.out.println(
                        "$$$$$$$$$$$$ Subcrop line an ueberschobenem Tin entdeckt $$$$$$$$$$$$  "
                        + tin.coordinateDefName() + " -> " +
                        tin2.coordinateDefName());
                    ret.add(isoLines.get(k));
                    System.out.println(isoLines.get(k));
                    result.add(isoLines.get(k));
                  }
                }
              }
            }
          }
        }
      }
      if (badLines != null && result.size() > 0) {
        for (int k = 0; k < result.size(); k++)
          badLines.add(result.get(k));
      }
    }
    else {
      // Without cached TINs, the base triangulation takes precedence over the grid. If neither
      // exists, every input line counts as bad and the returned vector is empty.
      if (getBaseTriangulation() != null)
        return getBaseTriangulation().buildPolygons(polys, badLines);
      else if (getBaseInterpolator() != null) {
        return getBaseInterpolator().clipContours(polys, badLines);
      }
      else if (badLines != null) {
        for (int i = 0; i < polys.size(); i++) {
          badLines.add(polys.get(i));
        }
      }
    }
    return ret;
  }

  public ElevationGrid getBaseInterpolator() {
    return baseContainer;
  }

  public TriangleMesh getBaseTriangulation() {
    return baseClip;
  }

  /**
   * 1E33 means "no surface here". Callers such as projectPoint treat any value above 1E32 as
   * undefined. The triangulation takes precedence over the grid.
   */
  public double baseValueAt(double x, double y) {
    if (baseClip != null)
      return baseClip.heightAt(x, y);
    else if (baseContainer != null)
      return baseContainer.sampleAt(x, y);
    return 1E33;
  }

  public double topValueAt(double x, double y) {
    if (lowerCurveRef != null)
      return lowerCurveRef.heightAt(x, y);
    else if (baseSurface != null)
      return baseSurface.sampleAt(x, y);
    return 1E33;
  }

  public final Vector getMeshPoints() {
    return meshPoints;
  }

  @Override
  public Vector getBoundaryLines() {
    return boundaryLines;
  }

  public Vector getTriangulations() {
    return contourCache;
  }

  public Area getCoverageArea() {
    if (baseClip != null)
      return new Area(GeometryUtil.toShape(baseClip.getFixedPoints()));
    else if (meshPoints.size() > 0)
      return new Area(GeometryUtil.toShape(meshPoints));
    return null;
  }

  /**
   * 99999 marks "not yet resolved". Once the project exists, whatever indexOf returns replaces it
   * and is never looked up again. Without a project, 99999 itself is returned.
   */
  public int getLevelIndex() {
    if (defaultLimit != 99999)
      return defaultLimit;
    if (TinModelBuilder.getProject() != null)
      defaultLimit = TinModelBuilder.getProject().indexOf(getName());
    return defaultLimit;
  }

  /**
   * The pick tolerance is 5 * scale, so with scale 2 a point within 10 units of a segment is a
   * hit. The layers are checked in a fixed order, and the first hit wins. The result is null when
   * nothing is hit.
   */
  @Override
  public String describeAt(double px, double py) {
    float nearestDist = 0;
    float test = 5 * (float) scale;
    Line2D.Float myLine = new Line2D.Float();
    if (controlPanel.isBoundaryPolygonsSelected() && boundaryGraph != null) {
      Vector cells = boundaryGraph.getRightCells();
      // The boundary-cell pick only updates selectedIndex and refreshes the window. It does not
      // return, so the checks below still run. The first cell containing the point wins.
      selectedIndex = -1;
      for (int i = 0; i < cells.size(); i++) {
        PayloadVector pv = (PayloadVector) cells.get(i);
        Vector pv2 = new Vector();
        pv2.add(pv);
        java.awt.Shape polyShape = GeometryUtil.toShape(pv2);
        if (polyShape.contains(px, py)) {
          System.out.println(i + ". Mesh.ID= " + Integer.toString(pv.index) +
                             " >");
          selectedIndex = i;
          MainApp.mainWindow.refresh();
          break;
        }
      }
    }
    Point2D.Float pnt = new Point2D.Float( (float) px, (float) py);
    // The triangle report only appears in debug mode and only for the surface matching the current
    // mode.
    if (controlPanel.getSurfaceMode() == 0 && debug && baseClip != null &&
        controlPanel.isTinSelected()) {
      int index = baseClip.findContainingTriangle(px, py);
      if (index > -1) {
        baseClip.printTriangle(index);
        return new String("Base triangle-Nr. " + Integer.toString(index) +
                          " >");
      }
    }
    if (controlPanel.getSurfaceMode() == 1 && debug && lowerCurveRef != null &&
        controlPanel.isTinSelected()) {
      int index = lowerCurveRef.findContainingTriangle(px, py);
      if (index > -1) {
        lowerCurveRef.printTriangle(index);
        return new String("Top triangle-Nr. " + Integer.toString(index) + " >");
      }
    }
    if (controlPanel.unusedSegmentsCheckBox.isSelected()) {
      Vector lines = boundaryGraph.getOutputLines();
      for (int i = 0; i < lines.size(); i++) {
        Vector line = (Vector) lines.get(i);
        // Lines with fewer than two points have no segment and can never be hit.
        for (int j = 0; j < line.size() - 1; j++) {
          Point3d p1 = (Point3d) line.get(j);
          Point3d p2 = (Point3d) line.get(j + 1);
          myLine.setLine(p1.x, p1.y, p2.x, p2.y);
          float pDist = (float) myLine.ptSegDist(pnt);
          if (pDist < test) {
            System.out.println("unused : " + line.get(0) + " = " +
                               line.get(line.size() - 1));
            return new String("< " + line.get(0) + " = " + line.get(line.size() -
                1));
          }
        }
      }
    }
    if (controlPanel.rightConnectionLinesCheckBox.isSelected() &&
        faultLines != null && faultLines.size() > 0) {
      for (int i = 0; i < faultLines.size(); i++) {
        Vector line = (Vector) faultLines.get(i);
        for (int j = 0; j < line.size() - 1; j++) {
          Point3d p1 = (Point3d) line.get(j);
          Point3d p2 = (Point3d) line.get(j + 1);
          myLine.setLine(p1.x, p1.y, p2.x, p2.y);
          float pDist = (float) myLine.ptSegDist(pnt);
          if (pDist < test) {
            System.out.println(faultLabels.get(i) + "  " +
                               line.get(0) + "  " +
                               line.get(line.size() - 1));
            return new String("< " + faultLabels.get(i) + " = " +
                              GeometryUtil.describe(line));
          }
        }
      }
    }
    if (controlPanel.leftConnectionLinesCheckBox.isSelected() &&
        areaResults != null && areaResults.size() > 0) {
      for (int i = 0; i < areaResults.size(); i++) {
        Vector line = (Vector) areaResults.get(i);
        for (int j = 0; j < line.size() - 1; j++) {
          Point3d p1 = (Point3d) line.get(j);
          Point3d p2 = (Point3d) line.get(j + 1);
          myLine.setLine(p1.x, p1.y, p2.x, p2.y);
          float pDist = (float) myLine.ptSegDist(pnt);
          if (pDist < test) {
            System.out.println(forwardNames.get(i) + "  " +
                               line.get(0) + "  " +
                               line.get(line.size() - 1));
            return new String("< " + forwardNames.get(i) + " = " +
                              GeometryUtil.describe(line));
          }
        }
      }
    }
    if (activeContours != null) {
      for (int i = 0; i < activeContours.size(); i++) {
        Vector v = (Vector) activeContours.get(i);
        Vector lines = (Vector) v.get(1);
        Object result = null;
        if (lines != null) {
          for (int j = 0; j < lines.size(); j++) {
            Vector line = (Vector) lines.get(j);
            for (int k = 0; k < line.size() - 1; k++) {
              Point3d p1 = (Point3d) line.get(k);
              Point3d p2 = (Point3d) line.get(k + 1);
              myLine.setLine(p1.x, p1.y, p2.x, p2.y);
              float pDist = (float) myLine.ptSegDist(pnt);
              if (pDist < test) {
                Float result2 = (Float) v.get(0);
                return new String("< " + result2.toString() + " >");
              }
            }
          }
        }
      }
      return null;
    }
    return null;
  }

  public Vector getCellPoints() {
    if (boundaryGraph != null)
      return boundaryGraph.getCellPoints();
    else
      return null;
  }

  @Override
  public final Object getUserData() {
    return null;
  }

  public LayerSettingsDialog getControlPanel() {
    return controlPanel;
  }

  private JMenuItem createLegendItem() {
    JMenuItem jMenuItem1 = new JMenuItem(MainApp.localize("Legende"));
    jMenuItem1.addActionListener(new LegendListener(this));
    return jMenuItem1;
  }

  /**
   * Writes the base value to pos.x and the top value to pos.y. Only matching pairs are used: two
   * triangulations, or else two grids. On false, pos.x may already be overwritten.
   */
  public boolean projectPoint(double px, double py, Point2D.Float pos) {
    if (baseClip != null && lowerCurveRef != null) {
      double val = baseClip.heightAt(px, py);
      if (val > 1E32)
        return false;
      pos.x = (float) val;
      val = lowerCurveRef.heightAt(px, py);
      if (val > 1E32)
        return false;
      pos.y = (float) val;
      return true;
    }
    else if (baseContainer != null && baseSurface != null) {
      double val = baseContainer.sampleAt(px, py);
      if (val > 1E32)
        return false;
      pos.x = (float) val;
      val = baseSurface.sampleAt(px, py);
      if (val > 1E32)
        return false;
      pos.y = (float) val;
      return true;
    }
    else
      return false;
  }

  /**
   * The vertices are stored three per triangle, so 12 vertices give 4 triangles.
   */
  public int getBaseTriangleCount() {
    if (baseClip != null)
      return baseClip.getTriangleVertices().length / 3;
    else
      return 0;

  }

  public int getTopTriangleCount() {
    if (lowerCurveRef != null)
      return lowerCurveRef.getTriangleVertices().length / 3;
    else
      return 0;
  }

  /**
   * The result mixes types. It holds a Point3d for each vertex whose edge index is 0, with z
   * shifted down by val (z 120, val 100 gives 20), and then, as the last element, the fixed points
   * of the front mesh. The result is null if either surface or the front mesh is missing.
   */
  public Vector extractContour(double val) {
    int n = 0;
    if (baseClip != null && lowerCurveRef != null) {
      TriangleMesh base = null;
      Vector result = new Vector();
      if (n == 0) {
        Point3d[] mesh = baseClip.buildFrontMesh(lowerCurveRef);
        if (mesh == null)
          return null;
        base = new TriangleMesh(mesh, "ttt");
      }
      if (base != null) {
        base.markSlopeEdges();
        for (int i = 0; i < base.getVertices().length; i++) {
          if (base.getEdgeIndices()[i] == 0) {
            result.add(new Point3d(base.getVertices()[i].x,
                                   base.getVertices()[i].y,
                                   base.getVertices()[i].z - val));
          }
        }
        result.add(base.getFixedPoints());
        return result;
      }
    }
    return null;
  }

  @Override
  public final Vector getVertices() {
    return meshPoints;
  }

  public final java.awt.Color getLevelColor() {
    if (TinModelBuilder.getProject() != null) {
      String colName = TinModelBuilder.getProject().getColorName(getName(), MainApp.selectedAttribute);
      return ColorUtil.parse(colName);
    }
    return null;
  }

  public TriangleMesh buildCombinedTriangulation() {
    // extraVertices is built once and reused. Call sites that change either surface see the old
    // segments unless it is reset to null.
    if (baseClip != null && lowerCurveRef != null && extraVertices == null) {
      extraVertices = boundaryBuilder.buildSegments();
    }
    if (baseClip != null && lowerCurveRef != null && extraVertices != null) {
      Object boundary = null;
      // The array size is the sum of the three parts, for example 30 base + 24 top + 6 extra = 60
      // points.
      Point3d[] mesh = new Point3d[baseClip.getTriangleVertices().
          length + lowerCurveRef.getTriangleVertices().length +
          extraVertices.length];
      int n = 0;
      for (int i = 0; i < baseClip.getTriangleVertices().length; i++) {
        mesh[n] = baseClip.getTriangleVertices()[i];
        n++;
      }
      // top triangles are added with reversed vertex order
      for (int i = 0; i < lowerCurveRef.getTriangleVertices().length; i += 3) {
        mesh[n] = lowerCurveRef.getTriangleVertices()[i + 2];
        mesh[n + 1] = lowerCurveRef.getTriangleVertices()[i + 1];
        mesh[n + 2] = lowerCurveRef.getTriangleVertices()[i];
        n += 3;
      }
      for (int i = 0; i < extraVertices.length; i++) {
        mesh[n] = new Point3d(extraVertices[i].x, extraVertices[i].y,
                              extraVertices[i].z);
        n++;
      }
      return new TriangleMesh(mesh, "NN", true);
    }

    return null;
  }

  public ElevationGrid getTopInterpolator() {
    return baseSurface;
  }

  public TriangleMesh getTopTriangulation() {
    return lowerCurveRef;
  }

  @Override
  public float getStrokeWidth() {
    return controlPanel.get3DTransparency();
  }

  public PolygonSet getStyleSettings() {
    return clipPolygon;
  }

  public Vector getExtraPoints() {
    // Returns null unless lines are selected and there is at least one point.
    if (controlPanel.isLinesSelected() && allPoints != null && allPoints.size() > 0)
      return allPoints;
    return null;
  }

  public IsopachMap getBoundaryBuilder() {
    return boundaryBuilder;
  }

  @Override
  public boolean matchesName(String ptID) {
    // Names are compared ignoring case.
    if (getName().compareToIgnoreCase(ptID) == 0)
      return true;
    else
      return false;
  }

  private Vector baseSamples = null;

  private Vector baseContours2 = null;
  private ElevationGrid baseContainer = null;
  TriangleMesh baseClip = null;
  private float contourOffset = 0;

  private Vector cachedPoints = null;
  private Vector contourCache = null;

  private boolean debug = false;

  private int defaultLimit = 99999;
  Vector areaResults = null, forwardNames = null;
  LayerSelectionDialog clipper = null;
  String label = null;

  private MeshGenerator boundaryGraph = null;
  private TriangleMesh clipper2;

  private LegendPanel2 legendPanel = null;
  private JPopupMenu popupMenu = null;

  Vector faultLines = null, faultLabels = null;

  boolean exportBase = false, exportTop = false;

  private int selectedIndex = -1, activeIndex = -1;

  private Color fillColor = Color.gray;
  Vector activeContours = null;
  private ColorRamp colorScale = null;

  PolygonSet clipArea = null;

  LayerSettingsDialog controlPanel = null;
  JFrame detailFrame = null;
  private Vector allPoints = null;

  private ColorRamp colorScale2 = null;

  Segment[] extraVertices = null;
  private Vector gridLines = null;
  private Vector cellContours = null;
  private ElevationGrid baseSurface = null;
  TriangleMesh lowerCurveRef = null;

  private PolygonSet clipPolygon = null;
  IsopachMap boundaryBuilder = null;
}
