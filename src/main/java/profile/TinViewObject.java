/*
 * Keeps one triangle mesh as a map layer. The mesh is built from point data or from named
 * profile-section lines, can be clipped to a rectangle or a polygon, and is drawn in 2D with
 * Graphics2D and in 3D with OpenGL. Every new vertex array goes through setTriangles, which
 * rebuilds the TriangleMesh, the bounds, the contour lines and the editable outline in lines.
 * applySettings reacts to the display dialog: it refreshes the colors, the legend and the
 * contours, and drops the GPU buffer, which draw3d rebuilds on its next call. The outline in lines
 * and polygons can be edited, and undo state is kept in three parallel stacks. Menu items are
 * created once by buildPopupMenu, and updateMenuState then enables or disables them.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import app.MainApp;
import contour.TriangleMesh;
import voronoi.VoronoiDiagram;
import app.dialog.TinDialog;
import app.dialog.TinCalcDialog;
import app.dialog.TinCalculationDialog;
import app.dialog.TinDisplayDialog;
import app.math.Point3d;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import app.shapefile.EdgeLayerSource;
import app.shapefile.ShapefileExporter;
import app.ui2.BoundingBox;
import app.ui2.ColorRamp;
import app.ui2.EditablePath;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel2;
import app.ui2.LogEntry;
import app.ui2.PolygonSet;
import app.ui2.WorldInfo;

/**
 * Layer holding one mesh, its cached drawing data and its context menu; most state below is
 * derived from tin and has to be rebuilt whenever tin is replaced.
 */
public final class TinViewObject extends Layer {
   /**
    * Input points for triangulation, set by setPoints; triangulate thins them into displayPoints
    * before building the mesh.
    */
   Vector points = null;
   /**
    * One entry per contour level, each a Vector of [Float height, Vector of lines of Point3d] as
    * built by computeContours; null when contours are off or could not be computed.
    */
   private Vector contourLines = null;
   /**
    * GPU buffer built from the mesh by buildRenderer; dispose releases it and sets it to null, so
    * the next draw3d builds it again.
    */
   private VertexBatch renderer = null;
   TriangleMesh tin = null;
   /**
    * Handed to the triangulator as its minimum angle in triangulate; filled from the dialog in
    * calculateFromSections or calculateFromPoints.
    */
   float gridSpacing = 0.0F;
   boolean profileSectionsEnabled = false;
   private Vector breaklines = null;
   private javax.swing.JMenuItem cutDtmItem;
   /**
    * Scratch RGBA buffer reused for every color handed to OpenGL; draw3d writes the alpha into
    * index 3 before each material call.
    */
   private float[] colorBuffer = new float[]{0.5F, 0.5F, 0.5F, 1.0F};
   private Color tinColor = Color.blue;
   private javax.swing.JMenuItem cutTinItem;
   private boolean verbose = false;
   private JMenu advancedMenu = null;
   private javax.swing.JMenuItem importTinItem;
   private javax.swing.JMenuItem calcTinItem;
   private javax.swing.JMenuItem profileTinItem;
   private javax.swing.JMenuItem importGridItem;
   private boolean enabled = true;
   private javax.swing.JMenuItem insertItem;
   private javax.swing.JMenuItem legendMenuItem = null;
   private javax.swing.JMenuItem moveScaleItem;
   private javax.swing.JMenuItem retriangulateItem;
   private javax.swing.JMenuItem refineItem;
   boolean keepBoundary = false;
   private Vector edgeLines = null;
   LegendPanel2 legendPanel = null;
   private JPopupMenu popupMenu = null;
   private javax.swing.JMenuItem exportTinItem;
   private javax.swing.JMenuItem exportGridItem;
   private javax.swing.JMenuItem exportIsolinesItem;
   TinCalculationDialog view;
   private Color fillColor = Color.gray;
   private Vector isolineSegments = null;
   private ColorRamp colorMap = null;
   private Vector displayPoints = null;
   private PolygonSet clipPolygon = null;
   TinDisplayDialog displayOptions = null;
   JFrame frame = null;
   /**
    * Flat vertex array with three consecutive entries per triangle, copied from the mesh; draw,
    * updateBounds and the selection highlight index into it.
    */
   private Point3d[] triangles = null;
   boolean dirty = false;
   /**
    * Parallel undo stacks of description, polygon copy and line copy; pushUndo adds to all three
    * and undo removes from all three, so their sizes must stay equal.
    */
   private Vector undoNames = new Vector();
   private Vector undoPoints = new Vector();
   private Vector undoLines = new Vector();
   /**
    * Interval the current contourLines were built with. applySettings rebuilds the contours only
    * when the dialog interval differs from it, so setting it to -1E33 forces a rebuild.
    */
   private float lastInterval = 0.0F;
   boolean smoothing = false;
   boolean smoothingAlt = false;
   /**
    * Last seen value of !isFlat; applySettings compares against it to detect a toggle that needs a
    * new render buffer.
    */
   private boolean lastState = false;
   /**
    * Tolerance passed to rebuildTin when triangulate smooths or densifies the mesh.
    */
   double tolerance = 0.01D;
   /**
    * Unclipped copy of the mesh, created on the first rectangle clip in setBounds. Later clips
    * start from it so that repeated rectangles do not shrink the mesh step by step, and a null
    * rectangle restores it; triangulate clears it.
    */
   private TriangleMesh clipBase = null;

   // Boundary lines followed by constraint lines of the mesh, as one list.
   private static Vector collectEdgeLines(TriangleMesh mesh) {
      // Null mesh gives null, which draw3d treats as no outline to draw.
      if (mesh != null) {
         Vector result = new Vector<>();
         // The edges must be built before the boundary lines can be read from the mesh.
         mesh.buildEdges();
         Vector boundaryLines = mesh.getBoundaryLines();
         Vector constraintLines = mesh.getContours();
         Vector allLines = new Vector<>();
         for (int i = 0; i < boundaryLines.size(); i++) {
            allLines.add(boundaryLines.get(i));
         }
         for (int i = 0; i < constraintLines.size(); i++) {
            allLines.add(constraintLines.get(i));
         }
         for (int i = 0; i < allLines.size(); i++) {
            result.add(allLines.get(i));
         }
         return result;
      }
      return null;
   }

   // Contour heights over the z range of the box; null when the range is empty or too many levels.
   private static float[] computeContourLevels(BoundingBox box, float interval) {
      // A flat surface has no contour levels; returning here also avoids a zero count below.
      if (box.minZ == box.maxZ) {
         return null;
      }
      // Truncation keeps the top level at or below maxZ. An interval of 0 gives Infinity, which
      // the cast turns into Integer.MAX_VALUE, so the cap below rejects it; a negative interval
      // gives a negative count and returns null.
      int count = (int) ((box.maxZ - box.minZ) / interval);
      if (count <= 0) {
         return null;
      }
      // At most 256 levels are allowed; a steeper range or finer interval is refused, and only a
      // message is printed.
      if (count > 256) {
         System.out.println(new StringBuilder("To much contours for ").append(interval).append(" interval").toString());
         System.out.println("Contours not calculated");
         return null;
      }
      float[] levels = new float[count];
      // The first level is the smallest multiple of the interval not below minZ. For minZ 12.3,
      // maxZ 47.9 and interval 5, count is (int)(35.6 / 5) = 7 and start is 3 * 5 = 15, giving
      // levels 15, 20 ... 45. For a negative minZ such as -12.3 start is -10.
      float start = (float) (Math.ceil(box.minZ / interval) * interval);
      for (int i = 0; i < count; i++) {
         levels[i] = start + i * interval;
      }
      return levels;
   }

   /**
    * displayOptions must not be null; this layer registers itself as its owner so the dialog can
    * call back into it.
    */
   public TinViewObject(String name, TinDisplayDialog displayOptions) {
      this.displayOptions = displayOptions;
      this.displayOptions.setOwner(this);
      kind = ElementKind.DEFAULT;
      worldInfo = null;
      this.name = name;
      // Legend window with a scrollable LegendPanel2; it is built hidden here, and applySettings
      // fills the panel's gradient.
      frame = new JFrame(MainApp.getAppTitle());
      legendPanel = new LegendPanel2();
      legendPanel.setTitle(new StringBuilder(String.valueOf(MainApp.translate("Legende"))).append(" : ").append(getName()).toString());
      JScrollPane pane = new JScrollPane(legendPanel);
      frame.getContentPane().add(pane, "Center");
      frame.setSize(300, 500);
      frame.setVisible(false);
      frame.setIconImage(MainApp.logoImage);
      frame.getContentPane().validate();
   }

   /**
    * The menu is built on the first call and the same instance is returned afterwards; which items
    * are enabled is decided later by updateMenuState.
    */
   private JPopupMenu buildPopupMenu() {
      if (popupMenu != null) {
         return popupMenu;
      }
      popupMenu = new JPopupMenu("- TinViewObject -");
      popupMenu.setBorderPainted(true);
      popupMenu.add(createSettingsItem());
      advancedMenu = new JMenu(MainApp.translate("Erweitert"));
      // The advanced submenu is also registered in MainApp.menuItems, next to adding it to this
      // popup.
      MainApp.menuItems.add(advancedMenu);
      calcTinItem = new JMenuItem(MainApp.translate("TIN aus Punktdaten berechnen"));
      calcTinItem.addActionListener(new PointFileImportListener(this));
      advancedMenu.add(calcTinItem);
      // In the reader edition the import and calculation items stay in the menu but are disabled,
      // while profile, export and editing items are not added at all.
      if (MainApp.isReaderEdition) {
         calcTinItem.setEnabled(false);
      }
      profileTinItem = new JMenuItem(MainApp.translate("TIN aus Profilschnitten berechnen"));
      profileTinItem.addActionListener(new CalcFromSectionsListener(this));
      if (!MainApp.isReaderEdition) {
         advancedMenu.add(profileTinItem);
      }
      importGridItem = new JMenuItem(MainApp.translate("Raster als TIN importieren (asc/bgrid/grd/rst)"));
      importGridItem.addActionListener(new ImportGridListener(this));
      advancedMenu.add(importGridItem);
      if (MainApp.isReaderEdition) {
         importGridItem.setEnabled(false);
      }
      importTinItem = new JMenuItem(MainApp.translate("TIN importieren (TS/OBJ/STL)"));
      importTinItem.addActionListener(new ImportTinAction(this));
      advancedMenu.add(importTinItem);
      if (MainApp.isReaderEdition) {
         importTinItem.setEnabled(false);
      }
      advancedMenu.addSeparator();
      exportGridItem = new JMenuItem(MainApp.translate("Export als Grid (asc/grd/bgrid/rst)"));
      exportGridItem.addActionListener(new SaveGridAction2(this));
      if (!MainApp.isReaderEdition && !MainApp.viewerMode) {
         advancedMenu.add(exportGridItem);
      }
      if (MainApp.isReaderEdition) {
         exportGridItem.setEnabled(false);
      }
      exportGridItem.setEnabled(false);
      exportTinItem = new JMenuItem(MainApp.translate("TIN exportieren (TS/GSIPR/OBJ/STL/X3D/IFC)"));
      exportTinItem.addActionListener(new ExportTinAction(this));
      exportTinItem.setEnabled(false);
      if (!MainApp.isReaderEdition && !MainApp.viewerMode) {
         advancedMenu.add(exportTinItem);
      }
      // Guarded so the isoline export item is created only once, even though the cached popup
      // already prevents a second build.
      if (exportIsolinesItem == null) {
         exportIsolinesItem = new JMenuItem(MainApp.translate("Export der Isolinien als Shape-Datei"));
         exportIsolinesItem.addActionListener(new ReloadAction(this));
         if (!MainApp.isReaderEdition) {
            advancedMenu.add(exportIsolinesItem);
         }
         exportIsolinesItem.setEnabled(false);
      }
      advancedMenu.addSeparator();
      JMenuItem deleteOutlineItem = new JMenuItem(MainApp.translate("Umrandung loeschen"));
      deleteOutlineItem.addActionListener(new ClearListAction2(this));
      deleteOutlineItem.setEnabled(true);
      cutTinItem = new JMenuItem(MainApp.translate("TIN ausschneiden"));
      cutTinItem.addActionListener(new CutTinListener(this));
      cutTinItem.setEnabled(false);
      if (!MainApp.isReaderEdition) {
         advancedMenu.add(cutTinItem);
      }
      cutDtmItem = new JMenuItem(MainApp.translate("Schneiden gegen DTM"));
      cutDtmItem.addActionListener(new TinClipListener(this));
      cutDtmItem.setEnabled(false);
      if (!MainApp.isReaderEdition) {
         advancedMenu.add(cutDtmItem);
      }
      moveScaleItem = new JMenuItem(MainApp.translate("TIN verschieben & skalieren"));
      moveScaleItem.addActionListener(new TinTranslateScaleListener(this));
      moveScaleItem.setEnabled(false);
      if (!MainApp.isReaderEdition) {
         advancedMenu.add(moveScaleItem);
      }
      popupMenu.add(advancedMenu);
      retriangulateItem = new JMenuItem(MainApp.translate("TIN neu triangulieren"));
      retriangulateItem.addActionListener(new TinRecalculateListener(this));
      retriangulateItem.setEnabled(false);
      refineItem = new JMenuItem(MainApp.translate("TIN verfeinern"));
      refineItem.addActionListener(new TinSmoothListener(this));
      refineItem.setEnabled(false);
      legendMenuItem = createLegendItem();
      popupMenu.add(legendMenuItem);
      insertItem = new JMenuItem(MainApp.translate("Einfuegen"));
      insertItem.addActionListener(new PolygonInsertListener(this));
      if (!MainApp.isReaderEdition) {
         popupMenu.add(insertItem);
      }
      // Heavyweight popup, so the menu can appear over the OpenGL canvas.
      popupMenu.setLightWeightPopupEnabled(false);
      return popupMenu;
   }

   /**
    * Without a mesh there is nothing to upload and renderer stays null, so draw3d keeps calling
    * this method until a mesh exists.
    */
   private void buildRenderer() {
      if (tin == null) {
         return;
      }
      // The buffer depends on the flat setting, which is why applySettings forces a rebuild when
      // that setting is toggled.
      renderer = tin.toRenderBuffer(!displayOptions.isFlat());
      // The outline edges are rebuilt together with the buffer so the 3D outline always matches
      // the uploaded mesh.
      edgeLines = collectEdgeLines(tin);
   }

   /**
    * Returns false when the dialog is cancelled or no section name is chosen, and true once a name
    * is given, even if too few points were found to triangulate.
    */
   public boolean calculateFromSections() {
      TinDialog dialog = new TinDialog(MainApp.mainFrame);
      dialog.showDialog();
      if (dialog.getResult() == null) {
         return false;
      }
      if (dialog.getResult() != "OK") {
         return false;
      }
      String sectionName = dialog.getLineName();
      // Dialog values are stored in fields because triangulate reads them from there, not from its
      // arguments.
      gridSpacing = dialog.getEdgeAngle();
      smoothing = dialog.isSmooth();
      smoothingAlt = dialog.isDensify();
      tolerance = dialog.getPointSpacing();
      if (sectionName != null) {
         if (sectionName.length() > 0) {
            System.out.println(new StringBuilder("Selected name in sections = ").append(sectionName).toString());
            Vector layers = MainApp.layers;
            Vector names = new Vector<>();
            names.add(sectionName);
            // First pass: each ProfileEditor layer caches its segments for the chosen name. Second
            // pass below: those editors append the points of lines with that name into
            // sectionPoints.
            for (int i = 0; i < layers.size(); i++) {
               if (layers.get(i) instanceof ProfileEditor) {
                  ((ProfileEditor) layers.get(i)).cacheSegments(names);
               }
            }
            Vector sectionPoints = new Vector<>();
            if (layers.size() > 0) {
               for (int i = 0; i < layers.size(); i++) {
                  if (layers.get(i) instanceof ProfileEditor) {
                     ((ProfileEditor) layers.get(i)).addLinesNamed(sectionPoints, sectionName);
                  }
               }
            }
            System.out.println(new StringBuilder("Number of points in lines :").append(sectionPoints.size()).toString());
            // At least four points are needed before setPoints and triangulate are run; with
            // fewer, the old mesh is kept.
            if (sectionPoints.size() > 3) {
               setPoints(sectionPoints);
               triangulate();
            }
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Works on the points already set through setPoints and triangulates only when there are more
    * than three; otherwise returns false without changing the mesh.
    */
   public boolean calculateFromPoints() {
      TinCalcDialog dialog = new TinCalcDialog(MainApp.mainFrame);
      dialog.showDialog();
      if (dialog.getResult() == null) {
         return false;
      }
      if (dialog.getResult() != "OK") {
         return false;
      }
      gridSpacing = dialog.getMinAngle();
      smoothing = dialog.isSmoothing();
      smoothingAlt = dialog.isCompacting();
      tolerance = dialog.getDensityFactor();
      if (points.size() > 3) {
         triangulate();
         return true;
      }
      return false;
   }

   /**
    * Settings are applied only when the dialog ends with OK; on cancel the layer keeps its
    * previous state.
    */
   @Override
   public final void settingsDialog() {
      displayOptions.showDialog();
      if (displayOptions.getResult() == "OK") {
         applySettings();
      }
   }

   /**
    * With neither triangles nor points, bounds and worldInfo are cleared. Otherwise the box is
    * grown from the vertices of triangles.
    */
   void updateBounds() {
      if (triangles == null && points == null) {
         worldInfo = null;
         bounds = null;
      } else {
         // The box starts at the sentinel extremes of ±1E33 so the first vertex sets all six
         // values; while no vertex has been seen, minZ stays above 1E32, and updateMenuState
         // relies on that.
         bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32,
               -9.999999944957273E32, -9.999999944957273E32);
         if (triangles != null) {
            int length = triangles.length;
            for (int i = 0; i < length; i++) {
               // bounds is widened here but never reset in this method, so it only grows across
               // calls while bounds is rebuilt each time.
               if (triangles[i].x > bounds.maxX) {
                  bounds.maxX = (float) triangles[i].x;
               }
               if (triangles[i].x < bounds.minX) {
                  bounds.minX = (float) triangles[i].x;
               }
               if (triangles[i].y > bounds.maxY) {
                  bounds.maxY = (float) triangles[i].y;
               }
               if (triangles[i].y < bounds.minY) {
                  bounds.minY = (float) triangles[i].y;
               }
               if (triangles[i].x > bounds.maxX) {
                  bounds.maxX = (float) triangles[i].x;
               }
               if (triangles[i].x < bounds.minX) {
                  bounds.minX = (float) triangles[i].x;
               }
               if (triangles[i].y > bounds.maxY) {
                  bounds.maxY = (float) triangles[i].y;
               }
               if (triangles[i].y < bounds.minY) {
                  bounds.minY = (float) triangles[i].y;
               }
               if (triangles[i].z > bounds.maxZ) {
                  bounds.maxZ = (float) triangles[i].z;
               }
               if (triangles[i].z < bounds.minZ) {
                  bounds.minZ = (float) triangles[i].z;
               }
            }
         }
         // worldInfo is derived from the box: the min-X/max-Y corner, the fixed values 1 and 1,
         // and the width and height of the box.
         worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1, (float) (bounds.maxX - bounds.minX),
               (float) (bounds.maxY - bounds.minY));
      }
      boundingBox = bounds; // the map extent with its z range (computeClipBounds)
   }

   /**
    * Shows the busy state on both paths. With an empty polygon or no mesh, nothing changes.
    */
   void cutToPolygon(Vector polygon) {
      MainApp.mainWindow.setBusy(true);
      if (polygon.size() > 0 && tin != null) {
         // The polygon is kept in clipPolygon, and the first element returned by clipToPolygon
         // becomes the new vertex array, which setTriangles turns into a fresh mesh, contours and
         // outline.
         clipPolygon = new PolygonSet(polygon);
         setTriangles((Point3d[]) tin.clipToPolygon(clipPolygon, false).get(0));
      }
      MainApp.mainWindow.setBusy(false);
   }

   @Override
   public final JPopupMenu getPopupMenu(Component component) {
      return buildPopupMenu();
   }

   @Override
   public final void draw(Graphics graphics, Point2D.Double origin) {
      double originX = origin.x;
      double originY = origin.y;
      Graphics2D g2 = (Graphics2D) graphics;
      // The outline in lines is filled and stroked only when the mesh exists and the boundary
      // option is on.
      if (tin != null && displayOptions.isBoundary()) {
         g2.setColor(Color.DARK_GRAY);
         if (lines != null) {
            Point2D.Double point = new Point2D.Double();
            if (lines.size() > 0) {
               EditablePath path = new EditablePath();
               path.setWindingRule(0);
               g2.setPaintMode();
               g2.setColor(Color.black);
               for (int i = 0; i < lines.size(); i++) {
                  Vector line = (Vector) lines.get(i);
                  if (line.size() > 1) {
                     // The class of a line's first vertex decides how every vertex of that line is
                     // read, so mixing point types inside one line would fail on the cast.
                     if (line.get(0) instanceof Point2D.Float) {
                        point.x = ((Point2D.Float) line.get(0)).x;
                        point.y = ((Point2D.Float) line.get(0)).y;
                     }
                     if (line.get(0) instanceof Point2D.Double) {
                        point.x = ((Point2D.Double) line.get(0)).x;
                        point.y = ((Point2D.Double) line.get(0)).y;
                     }
                     if (line.get(0) instanceof Point3d) {
                        point.x = ((Point3d) line.get(0)).x;
                        point.y = ((Point3d) line.get(0)).y;
                     }
                     // In verbose mode a red cross marks the start of each line and a green cross
                     // marks its second vertex.
                     double startX = (point.x - originX) / scale;
                     double startY = (originY - point.y) / scale;
                     if (verbose) {
                        g2.setColor(Color.red);
                        g2.drawLine((int) startX - 5, (int) startY, (int) startX + 5, (int) startY);
                        g2.drawLine((int) startX, (int) startY - 5, (int) startX, (int) startY + 5);
                     }
                     path.moveTo(startX, startY);
                     for (int j = 1; j < line.size(); j++) {
                        if (line.get(0) instanceof Point2D.Float) {
                           point.x = ((Point2D.Float) line.get(j)).x;
                           point.y = ((Point2D.Float) line.get(j)).y;
                        }
                        if (line.get(0) instanceof Point2D.Double) {
                           point.x = ((Point2D.Double) line.get(j)).x;
                           point.y = ((Point2D.Double) line.get(j)).y;
                        }
                        if (line.get(0) instanceof Point3d) {
                           point.x = ((Point3d) line.get(j)).x;
                           point.y = ((Point3d) line.get(j)).y;
                        }
                        double nextX = (point.x - originX) / scale;
                        double nextY = (originY - point.y) / scale;
                        path.lineTo(nextX, nextY);
                        if (verbose && j == 1) {
                           g2.setColor(Color.green);
                           g2.drawLine((int) nextX - 5, (int) nextY, (int) nextX + 5, (int) nextY);
                           g2.drawLine((int) nextX, (int) nextY - 5, (int) nextX, (int) nextY + 5);
                        }
                        double lastX = nextX;
                        double lastY = nextY;
                     }
                  }
               }
               // Fill opacity follows the 2D transparency setting: 0.5 gives alpha (int) 127.5 =
               // 127.
               int alpha = (int) (255.0F * displayOptions.getTransparency2D());
               if (alpha > 255) {
                  alpha = 200;
               }
               g2.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), alpha));
               // Every line is added to one path, so all outline rings are filled and stroked
               // together in a single call.
               g2.fill(path);
               g2.setColor(Color.black);
               g2.draw(path);
            }
         }
      }
      // Each thinned input point is drawn as a cross five pixels wide in each direction.
      if (displayPoints != null && displayOptions.isPoints()) {
         g2.setColor(fillColor);
         float crossSize = 5.0F;
         for (int i = 0; i < displayPoints.size(); i++) {
            Point3d p = (Point3d) displayPoints.get(i);
            double px = p.x;
            double py = p.y;
            g2.drawLine((int) ((px - originX) / scale - 5.0), (int) ((originY - py) / scale), (int) ((px - originX) / scale + 5.0),
                  (int) ((originY - py) / scale));
            g2.drawLine((int) ((px - originX) / scale), (int) ((originY - py) / scale - 5.0), (int) ((px - originX) / scale),
                  (int) ((originY - py) / scale + 5.0));
         }
      }
      if (displayOptions.isTin()) {
         if (tin != null) {
            // The vertex array is taken again from the mesh on every paint, so the triangles field
            // follows the current mesh.
            triangles = tin.getTriangleVertices();
         }
         if (triangles != null) {
            int length = triangles.length;
            // Steps by three because each triangle takes three consecutive vertices; in verbose
            // mode a small cross marks each centroid.
            for (int i = 0; i < length; i += 3) {
               g2.setColor(fillColor);
               Point3d p0 = triangles[i];
               Point3d p1 = triangles[i + 1];
               Point3d p2 = triangles[i + 2];
               g2.drawLine((int) ((p0.x - originX) / scale), (int) ((originY - p0.y) / scale), (int) ((p1.x - originX) / scale),
                     (int) ((originY - p1.y) / scale));
               g2.drawLine((int) ((p0.x - originX) / scale), (int) ((originY - p0.y) / scale), (int) ((p2.x - originX) / scale),
                     (int) ((originY - p2.y) / scale));
               g2.drawLine((int) ((p1.x - originX) / scale), (int) ((originY - p1.y) / scale), (int) ((p2.x - originX) / scale),
                     (int) ((originY - p2.y) / scale));
               if (verbose) {
                  double centerX = (p0.x + p1.x + p2.x) / 3.0;
                  double centerY = (p0.y + p1.y + p2.y) / 3.0;
                  g2.drawLine((int) ((centerX - originX) / scale) - 2, (int) ((originY - centerY) / scale), (int) ((centerX - originX) / scale) + 2,
                        (int) ((originY - centerY) / scale));
                  g2.drawLine((int) ((centerX - originX) / scale), (int) ((originY - centerY) / scale) - 2, (int) ((centerX - originX) / scale),
                        (int) ((originY - centerY) / scale) + 2);
               }
            }
         }
      }
      // Breaklines are drawn in green whenever they are set, independent of the display options;
      // their vertices must be Point2D.Double.
      if (breaklines != null) {
         for (int i = 0; i < breaklines.size(); i++) {
            g2.setColor(Color.GREEN);
            Vector line = (Vector) breaklines.get(i);
            for (int j = 0; j < line.size() - 1; j++) {
               Point2D.Double from = (Point2D.Double) line.get(j);
               Point2D.Double to = (Point2D.Double) line.get(j + 1);
               g2.drawLine((int) ((from.x - originX) / scale), (int) ((originY - from.y) / scale), (int) ((to.x - originX) / scale),
                     (int) ((originY - to.y) / scale));
            }
         }
      }
      if (displayOptions.isIsolines()) {
         isolineSegments = null;
         // isolineSegments is pointed at the current contour list here; getInfoText later uses
         // whatever draw, draw3d or exportContours last assigned.
         isolineSegments = contourLines;
         if (isolineSegments != null) {
            for (int i = 0; i < isolineSegments.size(); i++) {
               Vector level = (Vector) isolineSegments.get(i);
               Vector lines = (Vector) level.get(1);
               float height = (Float) level.get(0);
               // Each contour level is colored from the ramp at its height, the same ramp used for
               // the 3D lines.
               g2.setColor(colorMap.colorAt(height));
               if (lines != null) {
                  for (int j = 0; j < lines.size(); j++) {
                     Vector line = (Vector) lines.get(j);
                     for (int k = 0; k < line.size() - 1; k++) {
                        Point3d from = (Point3d) line.get(k);
                        Point3d to = (Point3d) line.get(k + 1);
                        g2.drawLine((int) ((from.x - originX) / scale), (int) ((originY - from.y) / scale),
                              (int) ((to.x - originX) / scale), (int) ((originY - to.y) / scale));
                     }
                  }
               }
            }
         }
      }
      Vector selected = null;
      if (tin != null) {
         // The mesh's selection holds triangle numbers; number n starts at vertex index n * 3 in
         // the vertex array.
         selected = tin.getSelectedTriangles();
      }
      if (selected != null) {
         g2.setColor(Color.red);
         for (int i = 0; i < selected.size(); i++) {
            int first = ((Integer) selected.get(i)).intValue() * 3;
            Point3d p0 = triangles[first];
            Point3d p1 = triangles[first + 1];
            Point3d p2 = triangles[first + 2];
            g2.drawLine((int) ((p0.x - originX) / scale), (int) ((originY - p0.y) / scale), (int) ((p1.x - originX) / scale),
                  (int) ((originY - p1.y) / scale));
            g2.drawLine((int) ((p0.x - originX) / scale), (int) ((originY - p0.y) / scale), (int) ((p2.x - originX) / scale),
                  (int) ((originY - p2.y) / scale));
            g2.drawLine((int) ((p1.x - originX) / scale), (int) ((originY - p1.y) / scale), (int) ((p2.x - originX) / scale),
                  (int) ((originY - p2.y) / scale));
         }
      }
      g2.setColor(Color.black);
      // Clearing dirtyFlag marks the 2D view as up to date after this paint.
      dirtyFlag = false;
   }

   @Override
   public void draw3d(GL2 gl, GLU glu, int pickIndex, double exaggeration, boolean force) {
      if (tin == null) {
         return;
      }
      if (!visible && !force) {
         return;
      }
      if (renderer == null) {
         buildRenderer();
      }
      // In a pick pass the mesh is drawn once with the pick shader under a fresh id (pickEntries
      // size + 1000), so the first entry gets 1000, and the method returns before any normal
      // drawing.
      if (renderer != null && pickIndex != -1) {
         int pickId = pickEntries.size() + 1000;
         LogEntry entry = new LogEntry(pickId, new StringBuilder("TIN: ").append(getName()).toString(), this);
         pickEntries.add(entry);
         PickPass.applyPickUniforms(gl, glu, pickId);
         drawMesh(gl, glu, "pickShader");
         return;
      }
      // The outline edges are drawn as dark gray GL line pairs, each segment sending both of its
      // end vertices.
      if (edgeLines != null && displayOptions.isOutline()) {
         for (int i = 0; i < edgeLines.size(); i++) {
            Vector line = (Vector) edgeLines.get(i);
            Color.darkGray.getRGBColorComponents(colorBuffer);
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glLineWidth(1.0F);
            gl.glBegin(GL2.GL_LINES);
            for (int j = 0; j < line.size() - 1; j++) {
               Point3d from = (Point3d) line.get(j);
               Point3d to = (Point3d) line.get(j + 1);
               SceneView.emitVertex(gl, from.x, from.y, from.z);
               SceneView.emitVertex(gl, to.x, to.y, to.z);
            }
            gl.glEnd();
         }
      }
      // With shaders on, the contour shader gets the isoline interval, a 1 or 0 threshold for
      // bands, the shading mode and its z range, the offset and the three gradient colors.
      if (MainApp.useShaders) {
         gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"));
         int intervalLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "ContourIntervall");
         int thresholdLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "threshold");
         int typeLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "type");
         int minZLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "minz");
         int maxZLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "maxz");
         int offsetLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "offset");
         int red1Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "red_1");
         int green1Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "green_1");
         int blue1Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "blue_1");
         int red2Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "red_2");
         int green2Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "green_2");
         int blue2Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "blue_2");
         int red3Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "red_3");
         int green3Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "green_3");
         int blue3Location = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "blue_3");
         int transparencyLocation = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShader"), "transparency");
         gl.glUniform1f(intervalLocation, displayOptions.getIsolineInterval());
         if (displayOptions.isBands()) {
            gl.glUniform1f(thresholdLocation, 1.0F);
         } else {
            gl.glUniform1f(thresholdLocation, 0.0F);
         }
         gl.glUniform1f(typeLocation, displayOptions.getShadingMode());
         if (displayOptions.getShadingMode() == 1) {
            gl.glUniform1f(minZLocation, (float) bounds.minZ);
            gl.glUniform1f(maxZLocation, (float) bounds.maxZ);
         }
         // In mode 2 the range is the mesh's own z range when |minZ| < |maxZ|. Otherwise the
         // absolute values are swapped in: for minZ -50 and maxZ 20 this sends 20 and 50.
         if (displayOptions.getShadingMode() == 2) {
            if (Math.abs(tin.getBounds().minZ) < Math.abs(tin.getBounds().maxZ)) {
               gl.glUniform1f(minZLocation, (float) tin.getBounds().minZ);
               gl.glUniform1f(maxZLocation, (float) tin.getBounds().maxZ);
            } else {
               gl.glUniform1f(minZLocation, (float) Math.abs(tin.getBounds().maxZ));
               gl.glUniform1f(maxZLocation, (float) Math.abs(tin.getBounds().minZ));
            }
         }
         gl.glUniform1f(offsetLocation, (float) MainApp.shaderOffset);
         // Mode 3 uses the fixed range 0 to 6.2831855 instead of heights.
         if (displayOptions.getShadingMode() == 3) {
            gl.glUniform1f(minZLocation, 0.0F);
            gl.glUniform1f(maxZLocation, 6.2831855F);
         }
         displayOptions.getGradientLowColor().getRGBColorComponents(colorBuffer);
         gl.glUniform1f(red1Location, colorBuffer[0]);
         gl.glUniform1f(green1Location, colorBuffer[1]);
         gl.glUniform1f(blue1Location, colorBuffer[2]);
         displayOptions.getGradientMidColor().getRGBColorComponents(colorBuffer);
         gl.glUniform1f(red2Location, colorBuffer[0]);
         gl.glUniform1f(green2Location, colorBuffer[1]);
         gl.glUniform1f(blue2Location, colorBuffer[2]);
         displayOptions.getGradientHighColor().getRGBColorComponents(colorBuffer);
         gl.glUniform1f(red3Location, colorBuffer[0]);
         gl.glUniform1f(green3Location, colorBuffer[1]);
         gl.glUniform1f(blue3Location, colorBuffer[2]);
         // The shader gets the opacity, 1 - transparency, so a transparency of 0 sends 1.
         if (displayOptions.getTransparency3D() > 0.0F) {
            gl.glUniform1f(transparencyLocation, 1.0F - displayOptions.getTransparency3D());
         } else {
            gl.glUniform1f(transparencyLocation, 1.0F);
         }
      }
      gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[]{0.1F, 0.1F, 0.1F, 0.1F}, 0);
      gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.3F);
      displayOptions.getGradientLowColor().getRGBColorComponents(colorBuffer);
      gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT, new float[]{0.1F, 0.1F, 0.1F, 1.0F}, 0);
      gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_DIFFUSE, new float[]{0.6F, 0.6F, 0.6F, 1.0F}, 0);
      if (displayOptions.getTransparency3D() > 0.0F) {
         colorBuffer[3] = displayOptions.getTransparency3D();
      } else {
         colorBuffer[3] = 1.0F;
      }
      gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
      gl.glShadeModel(GL2.GL_SMOOTH);
      gl.glLightModelf(GL2.GL_LIGHT_MODEL_TWO_SIDE, 1.0F);
      gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
      // Under 0.5 transparency the blend adds source color weighted by itself and alpha equals the
      // transparency; from 0.5 on, standard alpha blending is used with alpha 1 - transparency.
      // Depth writes are turned off while blending so surfaces behind stay visible.
      if (displayOptions.getTransparency3D() > 0.0F) {
         gl.glEnable(GL2.GL_BLEND);
         float transparency = displayOptions.getTransparency3D();
         if (transparency < 0.5) {
            gl.glBlendEquation(GL2.GL_FUNC_ADD);
            gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_SRC_COLOR);
            colorBuffer[3] = transparency;
         } else {
            gl.glBlendEquation(GL2.GL_FUNC_ADD);
            gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
            colorBuffer[3] = 1.0F - transparency;
         }
         gl.glDepthMask(false);
      } else {
         gl.glDisable(GL2.GL_BLEND);
         gl.glDepthMask(true);
      }
      gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
      // The polygon offset pushes the filled surface back in depth so the wire mesh and lines
      // drawn afterwards are not hidden by depth fighting.
      if (displayOptions.surfaceCheckBox.isSelected()) {
         gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
         gl.glPolygonOffset(1.0F, 1.0F);
         drawMesh(gl, glu, "contourShader");
         gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
      }
      // Blending and depth writes are reset here, so the wire mesh and isolines are always drawn
      // opaque.
      gl.glDisable(GL2.GL_BLEND);
      gl.glDepthMask(true);
      if (MainApp.useShaders) {
         gl.glUseProgram(0);
      }
      // The wire mesh is drawn unlit in dark gray with line polygon mode and no shader, then
      // lighting is turned back on.
      if (displayOptions.meshCheckBox.isSelected()) {
         gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, new float[]{0.2F, 0.2F, 0.2F, 1.0F}, 0);
         gl.glDisable(GL2.GL_LIGHTING);
         gl.glColor3fv(new float[]{0.2F, 0.2F, 0.2F, 1.0F}, 0);
         gl.glLineWidth(1.0F);
         gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
         drawMesh(gl, glu, null);
         gl.glEnable(GL2.GL_LIGHTING);
      }
      // 3D isolines use the phong shader when shaders are on. Each level gets its ramp color, and
      // every segment is sent as a pair of vertices at its own height.
      if (displayOptions.isolines3DCheckBox.isSelected()) {
         isolineSegments = contourLines;
         if (isolineSegments != null) {
            if (MainApp.useShaders) {
               gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
            }
            for (int i = 0; i < isolineSegments.size(); i++) {
               Vector level = (Vector) isolineSegments.get(i);
               Vector lines = (Vector) level.get(1);
               float height = (Float) level.get(0);
               colorMap.colorAt(height).getRGBColorComponents(colorBuffer);
               gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
               gl.glLineWidth(1.0F);
               gl.glBegin(GL2.GL_LINES);
               if (lines != null) {
                  for (int j = 0; j < lines.size(); j++) {
                     Vector line = (Vector) lines.get(j);
                     for (int k = 0; k < line.size() - 1; k++) {
                        Point3d from = (Point3d) line.get(k);
                        Point3d to = (Point3d) line.get(k + 1);
                        SceneView.emitVertex(gl, from.x, from.y, (float) from.z);
                        SceneView.emitVertex(gl, to.x, to.y, (float) to.z);
                     }
                  }
               }
               gl.glEnd();
            }
            if (MainApp.useShaders) {
               gl.glUseProgram(0);
            }
            return;
         }
      }
   }

   /**
    * Silently skips drawing while no render buffer exists; a null shader name is passed through to
    * the buffer unchanged.
    */
   private void drawMesh(GL2 gl, GLU glu, String shaderName) {
      if (renderer == null) {
         return;
      }
      renderer.draw(gl, glu, shaderName);
   }

   /**
    * Collects contours only when 2D isolines are on, one shape per contour line with its height as
    * text in the single field "Contour" 40 wide. Without shapes an error message is shown instead
    * of a file dialog.
    */
   public void exportContours() {
      Vector shapes = new Vector<>();
      Vector attributes = new Vector<>();
      isolineSegments = null;
      if (displayOptions.isIsolines()) {
         isolineSegments = contourLines;
      }
      if (isolineSegments != null) {
         for (int i = 0; i < isolineSegments.size(); i++) {
            Vector level = (Vector) isolineSegments.get(i);
            Vector lines = (Vector) level.get(1);
            float height = (Float) level.get(0);
            if (lines != null && lines.size() > 0) {
               for (int j = 0; j < lines.size(); j++) {
                  shapes.add(GeometryUtil.toEdgeLayer((Vector) lines.get(j)));
                  Vector record = new Vector<>();
                  record.add(new String(Float.toString(height)));
                  attributes.add(record);
               }
            }
         }
      }
      if (shapes.size() > 0) {
         Vector descriptions = new Vector<>();
         Vector extensions = new Vector<>();
         descriptions.add(new String(MainApp.translate("Shape-Datei *.shp")));
         extensions.add(new String("shp"));
         String path = FileDialogs.saveFile(MainApp.translate("Export der Isolinien als Shape-Datei"), descriptions, extensions, MainApp.mainWindow);
         if (path != null) {
            ShapefileExporter exporter = new ShapefileExporter();
            Vector fieldNames = new Vector<>();
            fieldNames.add("Contour");
            int[] fieldWidths = new int[1];
            fieldWidths[0] = 40;
            exporter.initFields(fieldNames, fieldWidths);
            // Records are added from the last collected line to the first, so the highest level
            // comes first in the file.
            for (int i = shapes.size() - 1; i > -1; i--) {
               exporter.addPolyLineZ((Vector) attributes.get(i), (EdgeLayerSource) shapes.get(i));
            }
            // The chosen path is passed without its extension, so the exporter names the output
            // files from that base.
            exporter.writePolyLineZFiles(FileNameUtils.stripExtension(path));
            return;
         }
      } else {
         JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.translate("Keine Isolinien vorhanden"),
               MainApp.translate("Shape-Datei nicht erstellt"), 0);
      }
   }

   public TriangleMesh getTin() {
      return tin;
   }

   public Color getTinColor() {
      return tinColor;
   }

   @Override
   public String getInfoText(double x, double y) {
      float minDistance = 0.0F;
      // The hit distance is five pixels converted to world units; with scale 0.5 a contour segment
      // within 2.5 world units counts as hit.
      float hitDistance = 5.0F * (float) scale;
      Line2D.Float segment = new Line2D.Float();
      Point2D.Float position = new Point2D.Float((float) x, (float) y);
      if (verbose && tin != null && displayOptions.isTin()) {
         // In verbose mode the triangle under the cursor is also selected, so the next draw
         // outlines it in red.
         int triangleIndex = tin.findContainingTriangle(x, y);
         if (triangleIndex > -1) {
            tin.selectTriangle(triangleIndex);
            return new String(new StringBuilder("Base triangle-Nr. ").append(Integer.toString(triangleIndex)).append(" >")
                  .toString());
         }
      }
      if (isolineSegments != null) {
         for (int i = 0; i < isolineSegments.size(); i++) {
            Vector level = (Vector) isolineSegments.get(i);
            Vector lines = (Vector) level.get(1);
            if (lines != null) {
               for (int j = 0; j < lines.size(); j++) {
                  Vector line = (Vector) lines.get(j);
                  for (int k = 0; k < line.size() - 1; k++) {
                     Point3d from = (Point3d) line.get(k);
                     Point3d to = (Point3d) line.get(k + 1);
                     segment.setLine(from.x, from.y, to.x, to.y);
                     if ((float) segment.ptSegDist(position) < hitDistance) {
                        Float height = (Float) level.get(0);
                        return new String(new StringBuilder("< ").append(height.toString()).append(" >").toString());
                     }
                  }
               }
            }
            Object marker = null;
         }
      }
      if (tin != null) {
         double height = tin.heightAt(x, y);
         // Heights of 1E33 or more are treated as no height, so the point is taken to be off the
         // mesh.
         if (height < 1E33) {
            return new String(new StringBuilder(String.valueOf(MainApp.translate("Hoehe"))).append(" -> ").append(height)
                  .append(" >").toString());
         }
      }
      return null;
   }

   public final Object getDisplayOptions() {
      return displayOptions;
   }

   /**
    * Created apart from the other items so updateMenuState can toggle the legend item on its own.
    */
   private JMenuItem createLegendItem() {
      JMenuItem item = new JMenuItem(MainApp.translate("Legende"));
      item.addActionListener(new TinShowListener(this));
      return item;
   }

   /**
    * Each triangle uses three entries of the vertex array, so 30 vertices give 10 triangles;
    * without a mesh the count is 0.
    */
   public int getTriangleCount() {
      if (tin != null) {
         return tin.getTriangleVertices().length / 3;
      }
      return 0;
   }

   @Override
   public final Vector getOutline() {
      return lines;
   }

   @Override
   public float getTransparency() {
      return displayOptions.getTransparency3D();
   }

   public boolean isEnabled() {
      return enabled;
   }

   // One entry per contour level: the height and the contour lines at that height.
   private Vector computeContours(TriangleMesh mesh) {
      if (mesh != null) {
         float interval = displayOptions.getIsolineInterval();
         float[] levels = computeContourLevels(mesh.getBounds(), interval);
         if (levels != null) {
            Vector result = new Vector<>();
            for (int i = 0; i < levels.length; i++) {
               Vector level = new Vector<>();
               level.add(new Float(levels[i]));
               level.add(TriangleMesh.buildContours(mesh.getTriangleVertices(), new Point3d(0, 0, levels[i]), new Point3d(1, 0, levels[i]),
                     new Point3d(0, 1, levels[i]), mesh.getBounds()));
               result.add(level);
            }
            return result;
         }
      }
      return null;
   }

   /**
    * Rebuilds the mesh from points: near duplicates closer than the app's minimum distance are
    * removed, the result is triangulated with gridSpacing as minimum angle, and the mesh is
    * optionally rebuilt with tolerance.
    */
   public final void triangulate() {
      long startTime = System.currentTimeMillis();
      displayPoints = points;
      displayPoints = GeometryUtil.removeNearDuplicates(displayPoints, MainApp.getMinPointDistance());
      if (verbose) {
         System.out.println(new StringBuilder("Delaunay nach sortAndCleanPoint3dData mit").append(displayPoints.size())
               .append(" angeworfen").toString());
      }
      VoronoiDiagram triangulator = new VoronoiDiagram();
      triangulator.setMinAngle(gridSpacing);
      triangulator.buildDiagram(displayPoints);
      // The old unclipped copy belongs to the previous mesh, so it is dropped before the new
      // triangles are set.
      clipBase = null;
      setTriangles(triangulator.getTriangles());
      if (smoothing) {
         // smoothing wins over smoothingAlt; both call rebuildTin on the layer bounds and differ
         // only in the boolean flag.
         tin.rebuildTin(bounds, tolerance, true);
      } else if (smoothingAlt) {
         tin.rebuildTin(bounds, tolerance, false);
      }
      if (smoothing || smoothingAlt) {
         // The sentinel makes applySettings rebuild the contours, since the rebuilt mesh no longer
         // matches the ones made in setTriangles.
         lastInterval = -1E33F;
      }
      System.out.println(new StringBuilder("calculation time in sec : ")
            .append((System.currentTimeMillis() - startTime) / 1000L).toString());
      if (verbose) {
         System.out.println("Delaunay beendet  ");
      }
      // Dropping the buffer and reapplying the settings has to follow the mesh change so that the
      // 3D view and the contours use the new triangles.
      invalidate();
      applySettings();
      MainApp.mainWindow.refresh2DView();
      Object marker = null;
   }

   @Override
   public void invalidate() {
      // Releases the render buffer only while the mesh has at least one full triangle; draw3d then
      // builds a fresh one.
      if (tin != null && tin.getTriangleVertices() != null && tin.getTriangleVertices().length > 2) {
         dispose();
      }
   }

   @Override
   public void dispose() {
      // Safe to call repeatedly: after the first call renderer is null and nothing is released
      // again.
      if (renderer != null) {
         renderer.release();
      }
      renderer = null;
   }

   /**
    * Samples the TIN on a grid of the given cell size between min and max and saves it in the
    * given format (asc, grd, bgrid or rst).
    */
   public void addFeature(float cellSize, Point2D.Double min, Point2D.Double max, String path, String format) {
      // Does nothing without a mesh.
      if (tin != null) {
         tin.createGrid(cellSize, min, max).save(path, format);
      }
   }

   /**
    * Writes the heights of the TIN along the line from start to end, one sample every spacing, as
    * "distance height" lines under the title; samples off the TIN are left out.
    */
   public void exportSection(double spacing, Point2D.Double start, Point2D.Double end, String title, String path) {
      // Samples at distances 0, spacing, 2·spacing and so on while they stay within the line
      // length. From (0,0) to (10,0) with spacing 4 this samples 0, 4 and 8, but not the end
      // point.
      double length = start.distance(end);
      try {
         PrintWriter out = new PrintWriter(new java.io.FileWriter(path));
         out.println(title);
         for (double d = 0.0; d <= length; d += spacing) {
            // A zero-length line evaluates only the start point.
            double t = length > 0.0 ? d / length : 0.0;
            double height = tin.heightAt(start.x + t * (end.x - start.x), start.y + t * (end.y - start.y));
            // Samples of 1E32 or more are taken as off the mesh and skipped, so the distances in
            // the file can have gaps.
            if (height < 1E32) {
               out.println(d + " " + height);
            }
         }
         out.close();
      } catch (java.io.IOException e) {
         System.out.println("Error writing section " + path);
         JOptionPane.showMessageDialog(MainApp.mainWindow, "Error writing section " + path, "Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   @Override
   public final void write(PrintWriter writer) {
      if (excluded) {
         return;
      }
      if (tin == null) {
         System.out.println(new StringBuilder("empty TIN not saved : ").append(getName()).toString());
      }
      writer.println(new StringBuilder("<TINOBJECT NAME=\"").append(getName()).append("\">").toString());
      // The dialog state is saved into its settings object before that object is written, so the
      // XML reflects the current dialog values.
      displayOptions.saveSettings();
      displayOptions.getSettings().writeXml(writer);
      if (tin != null) {
         tin.writeTin(writer);
      }
      writeMetadata(writer);
      writer.println("</TINOBJECT>");
      writer.flush();
   }

   public final void setPoints(Vector newPoints) {
      // With restricted layers only the first 12 points are kept; otherwise the caller's Vector
      // itself is stored.
      if (MainApp.restrictLayers && newPoints.size() > 12) {
         this.points = new Vector<>();
         for (int i = 0; i < 12; i++) {
            this.points.add(newPoints.get(i));
         }
      } else {
         this.points = newPoints;
      }
      System.out.println(new StringBuilder("number of points for TIN calculation = ").append(this.points.size())
            .toString());
      // The bounds are refreshed at once, though the mesh is only rebuilt later by triangulate.
      updateBounds();
   }

   void updateOutline() {
      // lines is cleared first, so without a mesh the outline ends up empty.
      lines.removeAllElements();
      if (tin == null) {
         return;
      }
      // The boundary lines are joined into closed polygons; clipPolygon then also serves as the
      // current cut lines.
      clipPolygon = new PolygonSet(GeometryUtil.joinLines(tin.getBoundaryLines()));
      if (clipPolygon != null) {
         Vector polygons = clipPolygon.getContours();
         for (int i = 0; i < polygons.size(); i++) {
            Vector polygon = (Vector) polygons.get(i);
            Vector copy = new Vector<>();
            for (int j = 0; j < polygon.size(); j++) {
               Object vertex = polygon.get(j);
               // Vertices are copied into new Point2D.Double objects so editing the lines leaves
               // the mesh polygons untouched. Vertices of any other type are dropped.
               if (vertex instanceof Point2D.Double) {
                  Point2D.Double p = (Point2D.Double) polygon.get(j);
                  copy.add(new Point2D.Double(p.x, p.y));
               }
               if (vertex instanceof Point3d) {
                  Point3d p = (Point3d) polygon.get(j);
                  copy.add(new Point2D.Double(p.x, p.y));
               }
            }
            lines.add(copy);
         }
         return;
      }
   }

   @Override
   public void setBounds(BoundingBox clipBounds) {
      // The rectangle is kept and the render buffer dropped. A null rectangle restores the
      // unclipped mesh from clipBase if one exists.
      this.clipBounds = clipBounds;
      dispose();
      if (clipBounds == null) {
         if (clipBase != null) {
            setTriangles(clipBase.getTriangleVertices());
         }
         return;
      }
      if (tin != null) {
         if (renderer != null) {
            renderer.release();
         }
         // The unclipped copy is made only once, so every later rectangle clips the original mesh
         // and not the result of an earlier clip.
         if (clipBase == null) {
            clipBase = new TriangleMesh(tin.getTriangleVertices(),
                  new StringBuilder(String.valueOf(getName())).append(" in clipping rectangle ").toString(), false);
         }
         Point3d[] clipped = clipBase.clipToRectangle(this.clipBounds.minX, this.clipBounds.minY, this.clipBounds.maxX, this.clipBounds.maxY);
         if (clipped != null) {
            setTriangles(clipped);
         } else {
            setTriangles((Point3d[]) null);
         }
      } else {
         // Without a mesh only the bounds are recomputed from what is set.
         updateBounds();
      }
   }

   @Override
   public void setEditing(boolean editing) {
      // On entering edit mode only the flag changes.
      this.editing = editing;
      if (!editing) {
         // Leaving edit mode takes the edited lines as the new cut polygon.
         clipPolygon = new PolygonSet(lines);
      }
   }

   @Override
   public final void setSelection(Object selection) {}

   public void setKeepBoundary(boolean keepBoundary) {
      this.keepBoundary = keepBoundary;
   }

   public final void setTriangles(Point3d[] newTriangles) {
      // Arrays with fewer than three vertices are ignored and the current mesh stays. Otherwise
      // the mesh, vertex array and bounds are rebuilt in that order, because the contour code
      // below reads bounds.
      if (newTriangles != null && newTriangles.length > 2) {
         tin = new TriangleMesh(newTriangles, getName(), keepBoundary);
         triangles = tin.getTriangleVertices();
         updateBounds();
         if (verbose) {
            System.out.println("Resource Object erstellt");
         }
         // Contours are built here only when 2D or 3D isolines are on and the interval is not
         // zero; lastInterval is updated so applySettings won't build them a second time.
         if ((displayOptions.isIsolines() || displayOptions.isolines3DCheckBox.isSelected()) && displayOptions.getIsolineInterval() != 0.0F) {
            lastInterval = displayOptions.getIsolineInterval();
            float interval = displayOptions.getIsolineInterval();
            int count = (int) ((bounds.maxZ - bounds.minZ) / interval);
            // The ramp starts at minZ / interval truncated toward zero times the interval. For
            // minZ 12.3, maxZ 47.9 and interval 5: count 7, start 10, end 45.
            float start = (int) (bounds.minZ / interval) * interval;
            float end = start + count * interval;
            System.out.println(new StringBuilder("Num Contours ").append(count).append(" ").append(bounds.maxZ).append(" ")
                  .append(bounds.minZ).append(" ").append(interval).append(" ").append(start).append(" ").append(end).toString());
            colorMap = new ColorRamp(displayOptions.getGradientLowColor(), displayOptions.getGradientMidColor(), displayOptions.getGradientHighColor(), interval, start, end);
            contourLines = computeContours(tin);
         }
         // The lines is rebuilt from the new mesh boundary after bounds and contours.
         updateOutline();
         if (visible) {
            invalidate();
         }
         MainApp.mainWindow.refreshAllViews();
      }
   }

   /**
    * Same rebuild as setTriangles but with explicit indices. Contours are built only for 2D
    * isolines, without a new color ramp, and the outline in lines is left as it was.
    */
   public final void setTrianglesWithIndices(Point3d[] newTriangles, int[] indices) {
      if (newTriangles != null && newTriangles.length > 2) {
         tin = new TriangleMesh(newTriangles, getName(), indices);
         triangles = tin.getTriangleVertices();
         updateBounds();
         if (verbose) {
            System.out.println("Resource Object erstellt");
         }
         if (displayOptions.isIsolines()) {
            contourLines = computeContours(tin);
         }
         if (visible) {
            invalidate();
         }
         MainApp.mainWindow.refreshAllViews();
      }
   }

   @Override
   public void undo() {
      if (undoNames.size() > 0) {
         Vector savedVertices = (Vector) undoPoints.get(undoPoints.size() - 1);
         Vector savedLines = (Vector) undoLines.get(undoLines.size() - 1);
         if (savedVertices != null) {
            polygons.removeAllElements();
            lines.removeAllElements();
            for (int i = 0; i < savedVertices.size(); i++) {
               polygons.add(savedVertices.get(i));
            }
            for (int i = 0; i < savedLines.size(); i++) {
               lines.add(savedLines.get(i));
            }
            undoNames.removeElementAt(undoNames.size() - 1);
            undoPoints.removeElementAt(undoPoints.size() - 1);
            undoLines.removeElementAt(undoLines.size() - 1);
         }
         // refresh runs whenever an entry existed, so the views follow the restored outline.
         refresh();
      }
   }

   @Override
   public String getUndoName() {
      // An empty string means there is nothing to undo.
      if (undoNames.size() > 0) {
         return (String) undoNames.get(undoNames.size() - 1);
      }
      return "";
   }

   @Override
   public boolean canUndo() {
      if (undoNames.size() > 0) {
         return true;
      }
      return false;
   }

   @Override
   public void pushUndo(String description, int type) {
      undoNames.add(description);
      undoPoints.add(copyOutlineVertices());
      undoLines.add(copyOutline());
   }

   /**
    * Copies each polygon point by point into new Point2D.Double objects, so later edits do not
    * change the saved state. Every vertex must be a Point2D.Double; an empty list gives an empty
    * result.
    */
   public Vector copyOutlineVertices() {
      Vector result = new Vector<>();
      if (polygons.size() > 0) {
         for (int i = 0; i < polygons.size(); i++) {
            Vector line = (Vector) polygons.get(i);
            Vector copy = new Vector<>();
            for (int j = 0; j < line.size(); j++) {
               Point2D.Double p = (Point2D.Double) line.get(j);
               copy.add(new Point2D.Double(p.x, p.y));
            }
            result.add(copy);
         }
         return result;
      }
      return result;
   }

   /**
    * Same deep copy as copyOutlineVertices, applied to lines.
    */
   public Vector copyOutline() {
      Vector result = new Vector<>();
      if (lines.size() > 0) {
         for (int i = 0; i < lines.size(); i++) {
            Vector line = (Vector) lines.get(i);
            Vector copy = new Vector<>();
            for (int j = 0; j < line.size(); j++) {
               Point2D.Double p = (Point2D.Double) line.get(j);
               copy.add(new Point2D.Double(p.x, p.y));
            }
            result.add(copy);
         }
         return result;
      }
      return result;
   }

   @Override
   public void updateMenuState() {
      super.updateMenuState();
      insertItem.setEnabled(false);
      legendMenuItem.setEnabled(false);
      if (bounds != null) {
         // minZ below 1E32 means at least one vertex widened the bounds, so there is a z range the
         // legend can show.
         if (bounds.minZ < 1E32) {
            legendMenuItem.setEnabled(true);
         } else if (editing && (MainApp.copiedPolygons != null || MainApp.copiedLines != null)) {
            insertItem.setEnabled(true);
         }
      }
      // With a mesh present, export, cut, move and refine actions are enabled and the calculate
      // and import actions are disabled; the profile item follows profileSectionsEnabled.
      if (tin != null) {
         if (displayOptions.isIsolines() && displayOptions.getIsolineInterval() != 0.0F) {
            exportIsolinesItem.setEnabled(true);
         } else {
            exportIsolinesItem.setEnabled(false);
         }
         exportGridItem.setEnabled(true);
         exportTinItem.setEnabled(true);
         cutDtmItem.setEnabled(true);
         cutTinItem.setEnabled(true);
         moveScaleItem.setEnabled(true);
         retriangulateItem.setEnabled(true);
         refineItem.setEnabled(true);
         calcTinItem.setEnabled(false);
         if (profileSectionsEnabled) {
            profileTinItem.setEnabled(true);
         } else {
            profileTinItem.setEnabled(false);
         }
         importGridItem.setEnabled(false);
         importTinItem.setEnabled(false);
      }
      // The paste item is decided again here, so its final state depends only on viewer mode, edit
      // mode and whether polygons or lines have been copied.
      insertItem.setEnabled(false);
      if (!MainApp.viewerMode && editing && (MainApp.copiedPolygons != null || MainApp.copiedLines != null)) {
         insertItem.setEnabled(true);
      }
      MainApp.setMenuItemsVisible(MainApp.menuItemsVisible);
   }

   @Override
   public void applySettings() {
      int rebuild = 0;
      MainApp.mainWindow.setBusy(true);
      if (!displayOptions.isFlat() != lastState) {
         lastState = !displayOptions.isFlat();
         rebuild = 1;
      }
      if (tin != null) {
         triangles = tin.getTriangleVertices();
      }
      updateBounds();
      tinColor = displayOptions.getSectionColor();
      // bounds is null when neither points nor triangles are set; the legend range is then kept.
      if (bounds != null) {
         // The legend gradient spans the z range of the current bounds.
         legendPanel.setGradient(displayOptions.getGradientLowColor(), displayOptions.getGradientMidColor(), displayOptions.getGradientHighColor(), bounds.minZ, bounds.maxZ);
      }
      legendPanel.refresh();
      if (bounds != null && displayOptions.getIsolineInterval() != 0.0F) {
         float interval = displayOptions.getIsolineInterval();
         // Between 1 and 255 levels are accepted. For minZ 100, maxZ 2000 and interval 5 the count
         // is 380, so a warning is shown, contours are cleared and lastInterval is reset so the
         // next valid interval rebuilds them.
         int count = (int) ((bounds.maxZ - bounds.minZ) / interval);
         if (count < 256 && count > 0) {
            // The color ramp is rebuilt on every call, but contours are recomputed only when the
            // interval has changed since the last build.
            int intervalChanged = displayOptions.getIsolineInterval() != lastInterval ? 1 : 0;
            lastInterval = displayOptions.getIsolineInterval();
            float start = (int) (bounds.minZ / interval) * interval;
            colorMap = new ColorRamp(displayOptions.getGradientLowColor(), displayOptions.getGradientMidColor(), displayOptions.getGradientHighColor(), interval, start, start + count * interval);
            if (tin != null && intervalChanged != 0) {
               contourLines = computeContours(tin);
               rebuild = 1;
            }
         } else {
            JOptionPane.showMessageDialog(MainApp.mainWindow,
                  new StringBuilder(String.valueOf(MainApp.translate("Zu viele Isolinien fuer das Intervall oder Intervall negativ")))
                  .append(" :").append(count).append(" ").append(MainApp.translate("Isolinien")).toString(),
                  MainApp.translate("Isolinien nicht berechnet"), 2);
            contourLines = null;
            lastInterval = -1E33F;
         }
      }
      // An interval of zero turns the contours off whatever the bounds.
      if (displayOptions.getIsolineInterval() == 0.0F) {
         contourLines = null;
      }
      if (rebuild != 0) {
         invalidate();
      }
      // The 2D fill color is read after the contours and before the views are refreshed, so the
      // next paint uses the new color.
      fillColor = displayOptions.getColor2D();
      MainApp.mainWindow.refreshAllViews();
      MainApp.mainWindow.setBusy(false);
   }
}
