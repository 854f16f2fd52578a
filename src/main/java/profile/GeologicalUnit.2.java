package profile;

import app.MainApp;
import app.UnitCalculationSettings;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.math.Segment;
import app.math.Vector3f;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.glu.GLU;
import contour.ElevationGrid;
import contour.IsopachMap;
import contour.TriangleMesh;
import java.util.Vector;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/**
 * Unit layer holding a base TIN, an optional lens TIN, grid surfaces and their vertex batches, all
 * derived from the DGM, faults and the unit region.
 */
public final class GeologicalUnit extends Layer {

   private TriangleMesh clipper2;
   // region polygon of the unit
   PolygonSet clipArea = null;
   UnitCalculationSettings extraData = null;
   boolean busy = false;
   /**
    * Cached boundary segments; buildMesh rebuilds them only while this is null.
    */
   Segment[] extraVertices = null;
   private ElevationGrid baseContainer = null;
   TriangleMesh baseClip = null;
   private boolean debug = false;
   TriangleMesh lowerCurveRef = null;
   private Vector baseVertices = null;
   private VertexBatch topMesh = null;
   private VertexBatch baseMesh = null;
   private VertexBatch bottomGridCursor = null;
   private Vector baseSamples = null;
   private Vector gridLines = null;
   private ElevationGrid baseSurface = null;
   private Vector baseContours2 = null;
   Vector areaResults = null;
   private Vector cachedPoints = null;
   Vector crossings = null;
   IsopachMap boundaryBuilder = null;
   private Vector clipLinesAlt = null;
   private Vector cellContours = null;
   LayerSettingsDialog controlPanel = null;
   private JProgressBar progressBar = null;
   String label = null;
   /**
    * Set by buildMesh when there were too few segments to draw.
    */
   private boolean loading = false;

   private void buildMesh() {
      Segment[] tbl;
      if (bottomGridCursor != null)
         bottomGridCursor.release();
      // Segments are built from the boundary builder only once; a cached array is reused until it
      // is set back to null.
      if (boundaryBuilder != null && extraVertices == null)
         extraVertices = boundaryBuilder.buildSegments();
      if (extraVertices == null)
         return;
      else
         tbl = extraVertices;
      // Fewer than three segments cannot form a triangle, so no batch is filled and the loading
      // flag is raised.
      if (extraVertices.length > 2) {
         // A base TIN selects the wire layout; otherwise the grid container selects the solid quad
         // layout. Capacity is three floats per entry.
         if (baseClip != null)
            bottomGridCursor = new VertexBatch(tbl.length * 3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_WIRE);
         else if (baseContainer != null)
            bottomGridCursor = new VertexBatch(tbl.length * 3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_SOLID);
         if (baseClip != null) {
            for (int i = 0; i < tbl.length; i++) {
               bottomGridCursor.addValue((float)tbl[i].x);
               bottomGridCursor.addFloat((float)tbl[i].y);
               bottomGridCursor.addDouble((float)tbl[i].z);
            }
         } else {
            // quads: corners 0, 1, 4 and 5 of every group of six
            for (int i = 0; i < tbl.length; i += 6) {
               bottomGridCursor.addValue((float)tbl[i].x);
               bottomGridCursor.addFloat((float)tbl[i].y);
               bottomGridCursor.addDouble((float)tbl[i].z);
               bottomGridCursor.addValue((float)tbl[i + 1].x);
               bottomGridCursor.addFloat((float)tbl[i + 1].y);
               bottomGridCursor.addDouble((float)tbl[i + 1].z);
               bottomGridCursor.addValue((float)tbl[i + 4].x);
               bottomGridCursor.addFloat((float)tbl[i + 4].y);
               bottomGridCursor.addDouble((float)tbl[i + 4].z);
               bottomGridCursor.addValue((float)tbl[i + 5].x);
               bottomGridCursor.addFloat((float)tbl[i + 5].y);
               bottomGridCursor.addDouble((float)tbl[i + 5].z);
            }
         }

         if (baseClip != null) {
            // One normal per triangle, repeated for its three vertices, so the normal stream lines
            // up with the position stream.
            for (int i = 0; i < tbl.length; i += 3) {
               Vector3f n;
               Segment a = tbl[i];
               Segment b = tbl[i + 1];
               Segment c = tbl[i + 2];
               n = NormalCalculator.computeNormal(a, b, c);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
            }
         } else {
            // Each quad gets one flat normal, taken from the first three entries of its group and
            // repeated for all four corners. With 12 entries this writes 2 normals × 4 copies × 3
            // floats = 24 values.
            for (int i = 0; i < tbl.length; i += 6) {
               Vector3f n;
               Segment a = tbl[i];
               Segment b = tbl[i + 1];
               Segment c = tbl[i + 2];
               n = NormalCalculator.computeNormal(a, b, c);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
               bottomGridCursor.addValue(n.x);
               bottomGridCursor.addValue(n.y);
               bottomGridCursor.addValue(n.z);
            }
         }

         // Positions and normals must be complete and rewound before the texture set is opened;
         // the texture coordinates are then written as a separate stream.
         bottomGridCursor.rewindAll();
         bottomGridCursor.addTexSet();
         if (baseClip != null) {
            for (int i = 0; i < tbl.length; i++) {
               bottomGridCursor.addTexCoord((float)tbl[i].texture, 0);
               bottomGridCursor.addTexCoord(0.0F, 0);
            }
         } else {
            // In solid mode the second texture coordinate carries the elevation (z) of the corner.
            // In wire mode it is always 0.
            for (int i = 0; i < tbl.length; i += 6) {
               bottomGridCursor.addTexCoord((float)tbl[i].texture, 0);
               bottomGridCursor.addTexCoord((float)tbl[i].z, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 1].texture, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 1].z, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 4].texture, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 4].z, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 5].texture, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 5].z, 0);
            }
         }

         bottomGridCursor.rewindTexCoords();
         bottomGridCursor.setTexSet(0);
      } else loading = true;
   }

   private static float[] levelValues(BoundingBox box, float spacing) {
      if (box == null)
         return null;
      if (box.minZ == box.maxZ)
         return null;
      // The division is floating point, so a zero spacing gives an infinite quotient that casts to
      // Integer.MAX_VALUE and is rejected by the 256 limit. A negative spacing gives count <= 0.
      int count = (int)((box.maxZ - box.minZ) / spacing);
      if (count <= 0)
         return null;
      if (count > 256)
         return null;
      float[] values = new float[count];
      // The start is truncated toward zero, not floored. For minZ 12.5, maxZ 47 and spacing 10:
      // count = (int)(34.5 / 10) = 3, start = 10, levels 10, 20, 30. For minZ -12.5 the start is
      // -10, which lies above minZ.
      float start = (int)(box.minZ / spacing) * spacing;
      for (int i = 0; i < count; i++)
         values[i] = start + i * spacing;
      return values;
   }

   public void updateIntersections() {
      if (baseContainer == null) return;
      int i;
      Vector faults;

      faults = MainApp.layers;
      // Flags are cleared before marking; otherwise cells from earlier fault positions would stay
      // marked.
      baseContainer.initFlags();
      if (baseSurface != null)
         baseSurface.initFlags();
      for (i = 0; i < faults.size(); i++) {
         if (faults.get(i) instanceof Fault) {
            Fault fault;
            TriangleMesh tin;
            fault = (Fault)faults.get(i);
            // Only faults that name this unit as a horizon mark cells in the grids.
            if (fault.hasHorizon(getName())) {
               tin = fault.getFaultTin();
               baseContainer.markTriangleCells(tin);
               if (baseSurface != null)
                  baseSurface.markTriangleCells(tin);
            }
         }
      }
      // Cached meshes and vertex lists are dropped so they are rebuilt from the newly flagged
      // grids. The bottom batch is rebuilt only when a top surface exists.
      baseContainer.releaseMesh();
      baseMesh = null;
      baseVertices = null;
      if (baseSurface != null) {
         baseSurface.releaseMesh();
         topMesh = null;
         baseSamples = null;
         buildMesh();
      }
   }

   final public void calculate(boolean withTin) {

      double precision;

      // Base precision is 0.01. A "low" ratio doubles it to 0.02 and "high" halves it to 0.005,
      // ignoring case. Any other value keeps 0.01.
      if (extraData != null) {
         precision = 0.01;
         if (extraData.ratio.compareToIgnoreCase("low") == 0)
            precision = precision * 2;
         if (extraData.ratio.compareToIgnoreCase("high") == 0)
            precision = precision * 0.5;
         calculateLayer(
             withTin,
             extraData.useGeometry2D,
             extraData.smooth,
             extraData.refinement,
             extraData.cleanTopBase,
             extraData.minThickness,
             extraData.clipTopBase,
             precision);
      } else {
         System.out.println("no calculation settings availabel for layer " + getName());
      }
   }

   final public void calculateLayer(
       boolean buildTin,
       boolean util2D,
       boolean smoothing,
       boolean useFineRefinement,
       boolean useCleanup,
       double minthickness,
       boolean allowSplit,
       double precision) {

      Vector toTriangulate;
      Vector result;
      Vector items;
      Point3d[] baseCoords;
      PolygonSet dgmArea;
      PolygonSet lensArea;
      MeshGenerator generator;
      Vector tmp;

      // The calculation needs the active DGM to be a ContourLayer (a TIN). Otherwise the user gets
      // an error dialog and nothing changes.
      if (MainApp.getActiveLayer() == null) {
         JOptionPane.showMessageDialog(
             null,
             MainApp.localize("DGM nicht definiert - Berechnung nicht moeglich"),
             MainApp.localize("Schichtberechnung nicht moeglich"),
             JOptionPane.ERROR_MESSAGE);
         return;
      } else if (!(MainApp.getActiveLayer() instanceof ContourLayer)) {
         JOptionPane.showMessageDialog(
             null,
             MainApp.localize("DGM ist kein TIN - Bitte TIN als DGM definieren"),
             MainApp.localize("Schichtberechnung nicht moeglich"),
             JOptionPane.ERROR_MESSAGE);
         return;
      }

      toTriangulate = new Vector();
      // While busy, the existing meshes and TINs are kept and the steps guarded by busy below are
      // skipped.
      if (!busy) {
         if (topMesh != null)
            topMesh.release();
         if (topMesh != null)
            topMesh.release();
         if (baseMesh != null)
            baseMesh.release();
         if (baseMesh != null)
            baseMesh.release();
         if (bottomGridCursor != null)
            bottomGridCursor.release();
         baseClip = null;
         lowerCurveRef = null;
         baseContours2 = null;
         cellContours = null;
         clipLinesAlt = null;
         gridLines = null;
      }
      if (progressBar != null)
         progressBar.setValue(10);
      dgmArea = new PolygonSet(TinModelBuilder.loadDgmTins());
      System.out.println("Calculation base of -> " + getName());
      clipArea = new PolygonSet(regionPoints);
      // A unit region that does not overlap the DGM clears the base and ends the calculation
      // before any triangulation.
      if (!busy && regionPoints.size() > 0) {
         PolygonSet overlap = dgmArea.intersect(clipArea);
         if (debug)
            System.out.println("Intersection DGM - UNIT finished");
         if (overlap == null) {
            System.out.println("Layer not inside DTM area");
            baseClip = null;
            return;
         }
      }
      // For a locked unit, the base is neither retriangulated nor clipped.
      if (!TinModelBuilder.getProject().isLocked(getName())) {
         if (!busy) {
            if (debug)
               System.out.println("Abtastung der Anbindungspunkte gestartet");
            result = TinModelBuilder.collectUpstreamTins(this, getMeshPoints());
            if (debug)
               System.out.println("Abtastung der Anbindungspunkte beendet");
            items = TinModelBuilder.collectTypeFaults(getName());
            for (int i = 0; i < result.size(); i++)
               items.add(result.get(i));
            if (util2D && label != null) {
               Layer layer;
               layer = MainApp.findLayer(label);
               if (layer != null && layer instanceof Geometry2DLayer) {
                  Vector lines;
                  System.out.println(" using Geometry2D " + layer.getName());
                  lines = ((Geometry2DLayer)layer).getPoints3D();
                  if (lines != null) {
                     for (int i = 0; i < lines.size(); i++)
                        items.add(lines.get(i));
                  }
               }
            }
            // Upstream TIN points, type faults and optional Geometry2D lines are thinned to the
            // minimum point distance before triangulation.
            result = GeometryUtil.filterByDistance(items, MainApp.getMinPointDistance());
            for (int i = 0; i < result.size(); i++)
               toTriangulate.add(result.get(i));
            if (debug)
               System.out.println("Starting Tin calculation");
            triangulatePoints(toTriangulate, true);
            if (debug)
               System.out.println("Tin calculation finished");
            if (progressBar != null) {
               progressBar.setValue(30);
               progressBar.validate();
            }
         } else {
            System.out.println(getName() + " Tin frozen. No calculation for base");
         }
         if (debug)
            System.out.println("Clippen der Basis");
         if (baseClip != null && baseClip.getTriangleVertices().length > 0) {
            if (debug)
               System.out.println("Clipping started " + baseClip.getTriangleVertices().length);
            // The base is clipped to the DGM first, then to the unit region when one exists.
            baseCoords = (Point3d[])baseClip.clipToPolygon(dgmArea, false).get(0);
            if (debug)
               System.out.println("Clipping finished ");
            if (regionPoints.size() > 0) {
               baseCoords = TriangleMesh.filterTriangles(baseCoords, clipArea, true);
            }
            if (baseCoords == null)
               baseClip = null;
            else {
               // Fewer than three coordinates leave no triangle, so the base is dropped.
               if (baseCoords.length > 2) {
                  setUnits(baseCoords, true);
                  // After smoothing or refinement the rebuilt TIN replaces the clipped vertices,
                  // so setUnits runs a second time.
                  if (smoothing || useFineRefinement) {
                     baseClip.rebuildTin(MainApp.mainWindow.getDisplayBounds(), precision, smoothing);
                     setUnits(baseClip.getTriangleVertices(), true);
                  }
               } else
                  baseClip = null;
            }
            if (progressBar != null) {
               progressBar.setValue(50);
               progressBar.validate();
            }
            if (buildTin) {
               if (baseClip != null)
                  calculateTopFromTin();
            }
         }
      }
      // Lens surfaces are generated only when the project defines no unit of this name.
      if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
         //		generate lenses when there is no unit defined
         boolean lenses = true;
         lensArea = null;
         if (!busy) {
            items = TinModelBuilder.collectTypeFaults(getName());
            if (lenses) {
               tmp = TinModelBuilder.buildLensPoints(
                   items,
                   regionPoints,
                   TinModelBuilder.collectLayerFaults(getName()),
                   getName());
               if (tmp.size() > 0)
                  lensArea = new PolygonSet((Vector)tmp.get(0));
               else
                  lensArea = clipArea;
               triangulatePoints(items, false);
            } else {
               result =
                  TinModelBuilder.adjustLensBoundaries(
                      regionPoints,
                      TinModelBuilder.collectLayerFaults(getName()),
                      getName());
               generator = new MeshGenerator(result);
               triangulatePoints(meshFromSlices(generator), false);
               if (lowerCurveRef != null && (smoothing || useFineRefinement))
                  lowerCurveRef.rebuildTin(
                      MainApp.mainWindow.getDisplayBounds(),
                      precision,
                      smoothing);
               System.out.println("lense top build " + getName());
            }
         }
         if (lenses && lowerCurveRef != null) {
            lowerCurveRef.getTriangleVertices();
            if (lowerCurveRef.getTriangleVertices().length > 0) {
               if (debug)
                  System.out.println("Cliping started " + lowerCurveRef.getTriangleVertices().length);
               baseCoords = (Point3d[])lowerCurveRef.clipToPolygon(dgmArea, false).get(0);
               if (debug)
                  System.out.println("Cliping finished " + baseCoords.length);
               // The lens area filter applies only when not busy and only when the unit has a
               // region.
               if (!busy && baseCoords != null) {
                  if (regionPoints.size() > 0)
                     baseCoords = TriangleMesh.filterTriangles(baseCoords, lensArea, true);
                  if (debug)
                     System.out.println("Clean finished " + baseCoords.length);
               }
               if (baseCoords != null) {
                  if (baseCoords.length > 2) {
                     setUnits(baseCoords, false);
                     if (smoothing || useFineRefinement) {
                        lowerCurveRef.rebuildTin(MainApp.mainWindow.getDisplayBounds(), precision, smoothing);
                        setUnits(lowerCurveRef.getTriangleVertices(), false);
                     }
                  } else
                     lowerCurveRef = null;
               }
            }
            // With an upper unit, the lens base is triangulated from that unit's faults. Its
            // outline comes from that unit's layer faults but is built under this unit's name.
            if (TinModelBuilder.getProject().getUpperUnitName(getName()) != null) {
               String name = TinModelBuilder.getProject().getUpperUnitName(getName());
               if (lenses) {
                  result = TinModelBuilder.collectTypeFaults(name);
                  tmp = TinModelBuilder.buildLensPoints(
                      result,
                      regionPoints,
                      TinModelBuilder.collectLayerFaults(name),
                      getName());
                  if (tmp.size() > 0)
                     lensArea = new PolygonSet((Vector)tmp.get(0));
                  else
                     lensArea = clipArea;
                  triangulatePoints(result, true);
               }
            } else {
               result =
                  TinModelBuilder.adjustLensBoundaries(
                      regionPoints,
                      TinModelBuilder.collectLayerFaults(
                          TinModelBuilder.getProject().getUpperUnitName(getName())),
                      getName());
               generator = new MeshGenerator(result);
               triangulatePoints(meshFromSlices(generator), true);
               if (baseClip != null && (smoothing || useFineRefinement))
                  baseClip.rebuildTin(MainApp.mainWindow.getDisplayBounds(), precision, smoothing);
               System.out.println("lense base build " + getName());
            }
            if (lenses) {
               if (baseClip != null) {
                  if (baseClip.getTriangleVertices().length > 0) {
                     if (debug)
                        System.out.println("Cliping started " + baseClip.getTriangleVertices().length);
                     baseCoords = (Point3d[])baseClip.clipToPolygon(dgmArea, false).get(0);
                     if (debug)
                        System.out.println("Cliping finished " + baseCoords.length);

                     if (baseCoords == null)
                        baseClip = null;
                     else {
                        if (regionPoints.size() > 0)
                           baseCoords = TriangleMesh.filterTriangles(baseCoords, lensArea, true);
                        if (debug)
                           System.out.println("Clean finished " + baseCoords.length);
                        if (baseCoords.length > 2) {
                           setUnits(baseCoords, true);
                           if (smoothing || useFineRefinement) {
                              baseClip.rebuildTin(MainApp.mainWindow.getDisplayBounds(), precision, smoothing);
                              setUnits(baseClip.getTriangleVertices(), true);
                           }
                        } else
                           baseClip = null;
                     }

                  } // lensen basis ende
               }
            }
         }
      }
      if (progressBar != null) {
         progressBar.setValue(80);
         progressBar.validate();
      }
      // Split and cleanup run for lens units or when a TIN was requested, and only when both
      // surfaces exist. allowSplit selects splitting; otherwise cleanup runs only with useCleanup,
      // using minthickness.
      if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1 || buildTin) {
         if (baseClip != null && lowerCurveRef != null && allowSplit) {
            splitAtJunction();
         }
         if (!allowSplit && baseClip != null && lowerCurveRef != null) {
            if (useCleanup)
               eraseSegment(minthickness);
         }
      }
      if (progressBar != null) {
         progressBar.setValue(100);
         progressBar.validate();
      }
      System.out.println(" ______________________");
      // Resets the progress bar for the next run once all stages (10, 30, 50, 80, 100) are done.
      if (progressBar != null)
         progressBar.setValue(0);
   }

   @Override
   final public void refreshAfterEdit() {
      controlPanel.showDialog();
      controlPanel.loadDefaultColor();
      // The display is refreshed only when the dialog returned the "OK" result, with the waiting
      // state set around the refresh.
      if (controlPanel.getResult() != null) {
         if (controlPanel.getResult() == "OK") {
            MainApp.mainWindow.setWaiting(true);
            refreshDisplay();
            MainApp.mainWindow.setWaiting(false);
         }
      }
   }

   /**
    * Applies the same limits as levelValues but warns the user about each one, so the two methods
    * must keep the same rules. A null box or a flat z range fails without a message.
    */
   private static boolean validateInterval(BoundingBox box, float spacing) {
      if (box == null)
         return false;
      if (box.minZ == box.maxZ)
         return false;
      int count = (int)((box.maxZ - box.minZ) / spacing);
      if (count <= 0) {
         JOptionPane.showMessageDialog(
             MainApp.mainWindow,
             MainApp.localize("Isolinien-Interval negatv") + " :" + spacing,
             MainApp.localize("Isolinien nicht berechnet"),
             JOptionPane.WARNING_MESSAGE);
         return false;
      }
      if (count > 256) {
         JOptionPane.showMessageDialog(
             MainApp.mainWindow,
             MainApp.localize("Zu viele Isolinien") + " :" + count,
             MainApp.localize("Isolinien nicht berechnet"),
             JOptionPane.WARNING_MESSAGE);
         return false;
      }
      return true;
   }

   /**
    * Walks surfaces, then polygons, then Point3d vertices. A null list leaves the box unchanged.
    */
   private void updateBounds(BoundingBox box, Vector surfaces) {
      Vector surface;
      Vector polygon;
      Point3d pt;
      if (surfaces != null) {
         for (int i = 0; i < surfaces.size(); i++) {
            surface = (Vector)surfaces.get(i);
            for (int j = 0; j < surface.size(); j++) {
               polygon = (Vector)surface.get(j);
               for (int v = 0; v < polygon.size(); v++) {
                  pt = (Point3d)polygon.get(v);
                  // Coordinates at or above 1E32 are treated as no-data markers and skipped, each
                  // axis on its own. The box is only widened, so the caller must seed it with min
                  // values high and max values low.
                  if (pt.x < 1E32 && pt.x > box.maxX)
                     box.maxX = pt.x;
                  if (pt.y < 1E32 && pt.y > box.maxY)
                     box.maxY = pt.y;
                  if (pt.z < 1E32 && pt.z > box.maxZ)
                     box.maxZ = pt.z;
                  if (pt.x < 1E32 && pt.x < box.minX)
                     box.minX = pt.x;
                  if (pt.y < 1E32 && pt.y < box.minY)
                     box.minY = pt.y;
                  if (pt.z < 1E32 && pt.z < box.minZ)
                     box.minZ = pt.z;
               }
            }
         }
      }
   }

   //	prints pending OpenGL errors in debug mode
   private void checkGlError(GL gl, GLU glu, String error) {
      int error2;
      String sError;

      // glGetError reports one pending error flag per call; the caller's label is printed before
      // the decoded message.
      if (debug) {
         error2 = gl.glGetError();
         if (error2 != GL.GL_NO_ERROR) {
            sError = glu.gluErrorString(error2);
            System.err.println(error);
            System.err.println(getName() + "  OpenGL error : " + sError);
         }
      }
   }

}
