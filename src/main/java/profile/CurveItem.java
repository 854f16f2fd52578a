package profile;

import java.awt.geom.Point2D;
import java.util.Vector;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;

import app.MainApp;
import app.UnitLayout;
import contour.ElevationGrid;
import contour.FaultLine;
import contour.IsopachMap;
import contour.TriangleMesh;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.math.Segment;
import app.model2.TinModelBuilder;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.FileArchiveUtil;
import app.ui2.PolygonSet;
import app.ui2.WorldInfo;

/**
 * A drawable unit with an upper side and a lower side, both fed into one IsopachMap. The upper
 * side uses baseContainer, baseClip, baseMesh, baseVertices and currentGraph, selected by setUpper
 * true. The lower side uses baseSurface, lowerCurveRef, topMesh, baseSamples and clipper2.
 */
public final class CurveItem extends Drawable {

    private Vector baseContours2 = null;
    private VertexBatch baseMesh = null;
    private ElevationGrid baseContainer = null;
    private String baseGridFile = null;
    TriangleMesh baseClip = null;
    private String label2 = null;
    private Vector cachedPoints = null;
    private JMenuItem menuItem;
    private boolean debug = false;

    Vector areaResults = null;
    Vector forwardNames = null;
    Vector crossings = null;
    Vector forwardEntries = null;
    String label = null;
    private boolean loading = false;

    private TriangleMesh currentGraph;
    private TriangleMesh clipper2;
    private Vector baseVertices = null;
    private Vector baseSamples = null;

    Vector faultLines = null;
    Vector faultLabels = null;
    Vector greenCrosses = null;
    Vector cutRows = null;
    boolean exportBase = false;

    boolean autoRefresh = true;

    boolean exportTop = false;

    Vector activeContours = null;

    PolygonSet clipArea = null;

    LayerSettingsDialog controlPanel = null;

    private Vector allPoints = null;
    private Vector pendingBases = null;
    private Vector baseContours = null;
    private Vector pendingShells = null;
    private JProgressBar progressBar = null;
    private Point3d[] outputCurves = null;

    Segment[] extraVertices = null;

    CurveItem neighbour = null;

    private VertexBatch topMesh = null;
    private ElevationGrid baseSurface = null;
    TriangleMesh lowerCurveRef = null;
    IsopachMap boundaryBuilder = null;
    private VertexBatch bottomGridCursor = null;

    public void openPath(String Path) {

        Path = FileArchiveUtil.resolvePath(Path.replaceAll("file://", ""));
        baseGridFile = Path;

        if (Path != null) {

            ElevationGrid grid = new ElevationGrid(Path, false);
            // An unreadable grid clears the line cache and clip area through setMap(null) but
            // keeps the previous baseContainer.
            if (!grid.valid) {

                setMap((ElevationGrid) null, true);
                return;
            }

            int sizeSubGrid = grid.getPointCount();
            int rcCount = 0;
            // With a view window only the cells inside it count toward the limit. A count of -1 is
            // handled as no data in the window.
            if (viewBounds != null) {
                rcCount = grid.countCellsInBox(viewBounds.minX,
                        viewBounds.minY, viewBounds.maxX, viewBounds.maxY);
                sizeSubGrid = rcCount;
                if (sizeSubGrid == -1) {
                    setMap((ElevationGrid) null, true);
                    return;
                }
            }

            // pick the smallest sampling step that brings the cell count under the limit
            int subGridSize = 1;
            if (sizeSubGrid > MainApp.maxGridSize) {

                // Each test below overwrites the one before, so the last passing test wins. The
                // result is the smallest step whose integer-divided count falls under the limit.
                // Example: 1,000,000 cells with a limit of 100,000 gives 62,500 at step 4 but
                // 111,111 at step 3, so the step is 4. If even step 60 is not enough, the step
                // stays 1.
                if (sizeSubGrid / (60 * 60) < MainApp.maxGridSize) {
                    subGridSize = 60;
                }
                if (sizeSubGrid / (50 * 50) < MainApp.maxGridSize) {
                    subGridSize = 50;
                }
                if (sizeSubGrid / (40 * 40) < MainApp.maxGridSize) {
                    subGridSize = 40;
                }
                if (sizeSubGrid / (30 * 30) < MainApp.maxGridSize) {
                    subGridSize = 30;
                }
                if (sizeSubGrid / (20 * 20) < MainApp.maxGridSize) {
                    subGridSize = 20;
                }
                if (sizeSubGrid / (10 * 10) < MainApp.maxGridSize) {
                    subGridSize = 10;
                }
                if (sizeSubGrid / (9 * 9) < MainApp.maxGridSize) {
                    subGridSize = 9;
                }
                if (sizeSubGrid / (8 * 8) < MainApp.maxGridSize) {
                    subGridSize = 8;
                }
                if (sizeSubGrid / (7 * 7) < MainApp.maxGridSize) {
                    subGridSize = 7;
                }
                if (sizeSubGrid / (6 * 6) < MainApp.maxGridSize) {
                    subGridSize = 6;
                }
                if (sizeSubGrid / (5 * 5) < MainApp.maxGridSize) {
                    subGridSize = 5;
                }
                if (sizeSubGrid / (4 * 4) < MainApp.maxGridSize) {
                    subGridSize = 4;
                }
                if (sizeSubGrid / (3 * 3) < MainApp.maxGridSize) {
                    subGridSize = 3;
                }
                if (sizeSubGrid / (2 * 2) < MainApp.maxGridSize) {
                    subGridSize = 2;
                }
            }

            // Untergrid aus Grid-Ausschnitt berechnen
            if (subGridSize != 1 && viewBounds == null) {
                // Without a window the whole grid is resampled, using its own extent widened by
                // 1.0 on every side. With a step of 1 and no window, the grid is used as loaded.
                grid = grid.subGrid(
                        grid.getOriginX() - 1.0,
                        grid.getOriginY() - 1.0,
                        grid.getMaxX() + 1.0, grid.getMaxY() + 1.0, subGridSize);
            } else if (viewBounds != null) {
                // With a window the grid is always cut to it, even at step 1.
                grid = grid.subGrid(viewBounds.minX,
                        viewBounds.minY, viewBounds.maxX, viewBounds.maxY, subGridSize);
            }
            setMap(grid, true);
        }
    }

    /**
     * Applies a new view window. viewBounds must be assigned first, because openPath and
     * loadSecondary read it to choose the cut and the sampling step; both grids are therefore
     * rebuilt for the new window. A null box restores the full meshes.
     */
    @Override
    public void setBounds(BoundingBox box) {
        this.viewBounds = box;// worldBox
        releaseCaches();
        baseVertices = null;
        baseSamples = null;

        if (baseContainer != null) {
            extent = null;
            bounds = null;
            worldInfo = null;
            baseContainer.releaseMesh();  // Clean Container
            openPath(baseGridFile);      //reopen Grid with new subgrid Size
        }
        // The lower grid is reloaded from its last path if one was set; otherwise it is rebuilt
        // from the upper grid.
        if (baseSurface != null) {
            baseSurface.releaseMesh();  // Clean Container
            if (label2 != null) {
                loadSecondary(label2);
            } else {
                calculateTopFromGrid();
            }
        }

        if (bottomGridCursor != null) {
            bottomGridCursor.release();  // Clean Surface when Base New
        }
        bottomGridCursor = null;
        extraVertices = null;
        /*
         * if Clipping windows set clip Mesh to this Box Tiangles selected Tiangelmesh Overlapping, contains, interect Box.
         */
        if (box == null) {// Alle Dreiecke anzeigen

            // currentGraph and clipper2 keep the unclipped triangles. setUnits replaces baseClip
            // and lowerCurveRef with the clipped result, so restoring the full view and every
            // later clip must start from these copies. Returning here skips the lower-side
            // clipping below.
            if (currentGraph != null) {
                setUnits(currentGraph.getTriangleVertices(), true);
            }
            if (clipper2 != null) {
                setUnits(clipper2.getTriangleVertices(), false);
            }
            return;
        } else if (this.baseClip != null) {
            if (baseMesh != null) {
                baseMesh.release();  // del mesh Buffer
            }
            // Built once from the mesh present at the first clip and reused for every later
            // window, so clips never compound on an already clipped mesh.
            if (currentGraph == null) {
                currentGraph = new TriangleMesh(baseClip.getTriangleVertices(),
                        getName() + " in clipping rectangle ", false);
            }
            Point3d[] tri = currentGraph.clipToRectangle(
                    box.minX, box.minY, box.maxX, box.maxY);

            // A null result means no triangles in the window and clears the upper mesh.
            if (tri != null) {
                setUnits(tri, true);
            } else {
                setUnits((Point3d[]) null, true);
            }//no data in window
        } else {
            recalculateBounds();  // in Window but no Data
        }
        // The lower mesh is clipped the same way, always from the unclipped copy in clipper2.
        if (this.lowerCurveRef != null) {
            if (topMesh != null) {
                topMesh.release();
            }
            if (clipper2 == null) {
                clipper2 = new TriangleMesh(lowerCurveRef.getTriangleVertices(), getName() + " in clipping rectangle ", false);
            }

            Point3d[] tri = clipper2.clipToRectangle(
                    box.minX, box.minY, box.maxX, box.maxY);
            if (tri != null) {
                setUnits(tri, false);
            } else {
                setUnits((Point3d[]) null, false);
            } //no Data in View
        } else {
            recalculateBounds();
        }
    }

    @Override
    public void setActive(boolean activ) {
        this.active = activ;

        // Deactivating snapshots the current paths into clipArea; activating leaves clipArea as it
        // is.
        if (!activ) {
            clipArea = new PolygonSet(this.paths);
        }

    }

    /**
     * Rebuilds the fault-cut lists from scratch for every unit in project, walking it from the
     * last entry to the first. Entries of toptopLineList that are not FaultLine are ignored.
     * faultLines with faultLabels, and areaResults with forwardNames, grow in step, one label per
     * segment, so equal indexes belong together. cutRows and forwardEntries get the fault once per
     * unit that has segments on that side.
     */
    private final void rebuildIndex(Vector project,
            Vector toptopLineList) {
        faultLines = new Vector();
        greenCrosses = new Vector();
        faultLabels = new Vector();
        cutRows = new Vector();

        areaResults = new Vector();
        crossings = new Vector();
        forwardNames = new Vector();
        forwardEntries = new Vector();

        CurveItem topUnit;
        for (int i = project.size() - 1; i >= 0; i--) {//Stratigraphie Top first
            topUnit = (CurveItem) project.get(i);
            System.out.println("TopUnit " + topUnit.getName());
            if (toptopLineList != null) {
                for (int j = 0; j < toptopLineList.size(); j++) {

                    if (toptopLineList.get(j) instanceof FaultLine) {
                        FaultLine tn = (FaultLine) toptopLineList.get(j);
                        // side 0 collects both sides, 1 only the right one
                        if (tn.getSide() == 0 || tn.getSide() == 1) {
                            Vector s1 = tn.getRightSegments(topUnit.getName());
                            if (s1 != null) {
                                for (int g = 0; g < s1.size(); g++) {
                                    faultLines.add(s1.get(g));
                                    faultLabels.add(topUnit.getName());
                                }
                                cutRows.add(tn);
                            }

                            Vector cross = tn.getRightPoints(topUnit.getName());
                            if (cross != null) {
                                greenCrosses.add(cross);
                            }
                        }
                        // side 0 collects both sides, 2 only the left one
                        if (tn.getSide() == 0 || tn.getSide() == 2) {

                            Vector s2 = tn.getLeftSegments(topUnit.getName());
                            if (s2 != null) {
                                for (int g = 0; g < s2.size(); g++) {
                                    areaResults.add(s2.get(g));
                                    forwardNames.add(topUnit.getName());
                                }
                                forwardEntries.add(tn);
                            }
                            Vector cross = tn.getLeftPoints(topUnit.getName());
                            if (cross != null) {
                                crossings.add(cross);
                            }

                        }
                    }
                }
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Installs a grid on the upper side (setUpper true) or the lower side, and drops that side's
     * mesh buffer and vertex cache. A null grid only clears the line cache, the clip area and the
     * loading flag; the stored grids are kept.
     */
    public final void setMap(ElevationGrid Container, boolean setUpper) {
        loading = false;
        clearLineCache();
        clipArea = null;

        if (Container != null) {

            if (setUpper) {
                baseContainer = Container;
            }else{
                baseSurface=Container;
            }

            if (setUpper) {
                if (baseMesh != null) {
                    baseMesh.release();// del mesh Buffer
                }
                baseMesh = null;
                baseVertices = null;
            } else {
                if (topMesh != null) {
                    topMesh.release();
                }
                topMesh = null;
                baseSamples = null;
            }
            // A new upper grid discards the IsopachMap so it is rebuilt around that grid; a lower
            // grid is added to the existing one.
            if (setUpper) {
                boundaryBuilder = null;
            }
            if (boundaryBuilder!= null){
                 if (setUpper){
                    boundaryBuilder.setUpperGrid(baseContainer);
                 }else{
                    boundaryBuilder.setLowerGrid(baseSurface);
                 }
            } else {
                boundaryBuilder = new IsopachMap(getName());
                String hex = TinModelBuilder.getProject().getUnitColorName(getName(), MainApp.selectedAttribute);
                boundaryBuilder.setLineColor(colorUtil.parseColor(hex));
                // Units not found in the project are made visible at once.
                if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                    boundaryBuilder.setVisible(true);
                }

                if (setUpper){
                    boundaryBuilder.setUpperGrid(baseContainer);
                 }else{
                    boundaryBuilder.setLowerGrid(baseSurface);
                 }
            }

            recalculateBounds();

           // After an upper grid, the lower grid is loaded from the source path of the new
           // IsopachMap's spatial index. loadSecondary calls back with false, so this does not
           // recurse.
           if (setUpper){
               loadSecondary(boundaryBuilder.getSpatialIndex().getSourcePath());
           }
        }
    }

    @Override
    public final void notifySelection(Object layerItem) {
        if (layerItem != null && controlPanel != null) {
                controlPanel.loadSettings((UnitLayout) layerItem);// Update Panel
        }
    }

    /**
     * Uncovered units take lower elevations from the neighbour's mesh points. Covered units
     * compute lens elevations twice: from their own faults into pendingShells, and from the
     * previous unit's faults into baseContours.
     */
    public final void refreshHitTests() {

         if (!isCovered()) {
            baseContours = TinModelBuilder.calculateLowerElevations(neighbour, getMeshPoints());
            recalculateBounds();
        }else {
        pendingShells = TinModelBuilder.calculateLensElevations(paths, TinModelBuilder.collectLayerFaults(getName()), getName());
        baseContours = TinModelBuilder.calculateLensElevations(paths, TinModelBuilder.collectLayerFaults(TinModelBuilder.getProject().getPreviousUnit(getName())), getName());
        recalculateBounds();
        }
    }

    /**
     * Grows bounds over fault points and then derives worldInfo. Covered units use the previous
     * unit's faults plus their own; others use only their own. recalculateBounds must run first,
     * since the loops only widen what it leaves. Null points are skipped and coordinates are
     * narrowed to float. worldInfo is anchored at (minX, maxY) with the box's width and height: x
     * 100..300 and y 50..90 give origin (100, 90) and size 200 x 40.
     */
    public final void computeBounds() {
        if (isCovered()) {
            allPoints = TinModelBuilder.collectLayerFaults(TinModelBuilder.getProject().getPreviousUnit(getName()));
            pendingBases = TinModelBuilder.collectLayerFaults(getName());
        } else {
            allPoints = TinModelBuilder.collectLayerFaults(getName());
        }
        recalculateBounds();

        if (allPoints != null && allPoints.size() > 0) {
            for (int i = 0; i < allPoints.size(); i++) {
                Vector vecCords = (Vector) allPoints.get(i);

                for (int k = 0; k < vecCords.size(); k++) {
                    Point3d transportBox = (Point3d) vecCords.get(k);
                    if (transportBox != null) {
                        if (transportBox.x > bounds.maxX) {
                            bounds.maxX = (float) transportBox.x;
                        }
                        if (transportBox.x < bounds.minX) {
                            bounds.minX = (float) transportBox.x;
                        }
                        if (transportBox.y > bounds.maxY) {
                            bounds.maxY = (float) transportBox.y;
                        }
                        if (transportBox.y < bounds.minY) {
                            bounds.minY = (float) transportBox.y;
                        }
                    }
                }
            }
        }

        if (pendingBases != null && pendingBases.size() > 0) {
            for (int i = 0; i < pendingBases.size(); i++) {
                Vector vecCords = (Vector) pendingBases.get(i);

                for (int k = 0; k < vecCords.size(); k++) {
                    Point3d transportBox = (Point3d) vecCords.get(k);
                    if (transportBox != null) {
                        if (transportBox.x > bounds.maxX) {
                            bounds.maxX = (float) transportBox.x;
                        }
                        if (transportBox.x < bounds.minX) {
                            bounds.minX = (float) transportBox.x;
                        }
                        if (transportBox.y > bounds.maxY) {
                            bounds.maxY = (float) transportBox.y;
                        }
                        if (transportBox.y < bounds.minY) {
                            bounds.minY = (float) transportBox.y;
                        }
                    }
                }
            }
        }
        //get all BaseMap Points and calculate worldInfo
        worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1,
                (float) (bounds.maxX - bounds.minX),
                (float) (bounds.maxY - bounds.minY));
    }

    public void setTitle(String name) {
        this.label = name;
    }

    /**
     * add true appends p to paths and reloads the whole list; false loads p alone and leaves paths
     * untouched.
     */
    public final void addUnits(Vector p, boolean add) {
        if (add) {
            if (paths == null) {
                paths = new Vector();
            }
            for (int i = 0; i < p.size(); i++) {
                paths.add(p.get(i));
            }
            loadPaths(paths);
        } else {
            loadPaths(p);
        }
    }

    public final void setProgressBar(JProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * The parameter names differ from the fields: beforeBase sets autoRefresh, aboutBase sets
     * exportBase, aboutTop sets exportTop.
     */
    public void setDisplayFlags(boolean beforeBase, boolean aboutBase, boolean aboutTop) {
        this.autoRefresh = beforeBase;
        this.exportBase = aboutBase;
        this.exportTop = aboutTop;
    }

    @Override
    public final void setPaths(Vector drawable) {
        this.pathGroups = drawable;

        /**
         * remove single clicks Points
         */
        if (drawable != null && drawable.size() > 0) {
            for (int g = 0; g < this.pathGroups.size(); g++) {
                if (((Vector) this.pathGroups.get(g)).size() < 2) {
                    paths.removeElementAt(g);
                    g--;
                }
            }

            for (int m = 0; m < drawable.size(); m++) {
                Vector all = (Vector) drawable.get(m);
                for (int i = 0; i < all.size(); i++) {

                    // The first point decides the cast for the whole group, so a group must hold
                    // only Point2D.Float or only Point2D.Double.
                    if (all.get(0) instanceof Point2D.Float) {
                        Point2D.Float transport = (Point2D.Float) all.get(i);
                        if (transport.x > bounds.maxX) {
                            bounds.maxX = transport.x;
                        }
                        if (transport.x < bounds.minX) {
                            bounds.minX = transport.x;
                        }
                        if (transport.y > bounds.maxY) {
                            bounds.maxY = transport.y;
                        }
                        if (transport.y < bounds.minY) {
                            bounds.minY = transport.y;
                        }
                    }else {
                        Point2D.Double transport = (Point2D.Double) all.get(i);
                        if (transport.x > bounds.maxX) {
                            bounds.maxX = transport.x;
                        }
                        if (transport.x < bounds.minX) {
                            bounds.minX = transport.x;
                        }
                        if (transport.y > bounds.maxY) {
                            bounds.maxY = transport.y;
                        }
                        if (transport.y < bounds.minY) {
                            bounds.minY = transport.y;
                        }
                    }
                }
            }
            // worldInfo is rebuilt only for a non-empty list. Bounds are only widened here, never
            // reset.
            worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1,
                    (float) (bounds.maxX - bounds.minX),
                    (float) (bounds.maxY - bounds.minY));
        }
    }

    /**
     * Installs triangles on the upper or lower side. That side's mesh is cleared first, so null or
     * fewer than three vertices leaves it empty and changes nothing else.
     */
    public final void setUnits(Point3d[] tristrip, boolean setUpper) {
        loading = false;
        clearLineCache();
        if (setUpper) {
            baseClip = null;
        } else {
            lowerCurveRef = null;
        }
        if (tristrip != null && tristrip.length > 2) {

            if (setUpper) {
                if (baseClip != null) {
                    baseClip.setTrianglesFiltered(tristrip);
                } else {
                    // A unit not found in the project names its upper mesh after the previous
                    // unit.
                    if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                        baseClip = new TriangleMesh(tristrip, TinModelBuilder.getProject().getPreviousUnit(
                                getName()), true);
                    } else {
                        baseClip = new TriangleMesh(tristrip, getName(), true);
                    }

                }

                outputCurves = baseClip.getTriangleVertices();
                if (boundaryBuilder != null) {
                    boundaryBuilder.setUpperSurface(baseClip);
                } else {
                    boundaryBuilder = new IsopachMap(getName());
                    String hex = TinModelBuilder.getProject().getUnitColorName(getName(), MainApp.selectedAttribute);

                    boundaryBuilder.setLineColor(colorUtil.parseColor(hex));
                    if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                        boundaryBuilder.setVisible(true);
                    }
                    boundaryBuilder.setUpperSurface(baseClip);
                }
            } else {
                if (lowerCurveRef != null) {
                    lowerCurveRef.setTrianglesFiltered(tristrip);
                } else {
                    lowerCurveRef = new TriangleMesh(tristrip, getName(), true);
                }
                if (boundaryBuilder != null) {
                    boundaryBuilder.setLowerSurface(lowerCurveRef);
                } else {
                    boundaryBuilder = new IsopachMap(getName());
                    String hex = TinModelBuilder.getProject().getUnitColorName(getName(), MainApp.selectedAttribute);
                    boundaryBuilder.setLineColor(colorUtil.parseColor(hex));
                    if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                        boundaryBuilder.setVisible(true);
                    }
                    boundaryBuilder.setLowerSurface(lowerCurveRef);
                }
            }

            if (setUpper) {
                if (baseMesh != null) {
                    baseMesh.release();
                }// del mesh Buffer
                baseMesh = null;
                baseVertices = null;
            } else {
                if (topMesh != null) {
                    topMesh.release();  // del mesh Buffer
                }
                topMesh = null;
                baseSamples = null;
            }
            extraVertices = null;

            if (bottomGridCursor != null) {
                bottomGridCursor.release();  // Clean Surface when Base New
            }
            bottomGridCursor = null;
            if (debug) {
                System.out.println("Resource Object erstellt");
            }
            if (setUpper) {
                if (baseClip != null) {
                    expandBounds(baseClip.getTriangleVertices());
                }
            } else if (lowerCurveRef != null) {
                expandBounds(lowerCurveRef.getTriangleVertices());
            }
            //World MAximum erstellen.
            worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1,
                    (float) (bounds.maxX - bounds.minX),
                    (float) (bounds.maxY - bounds.minY));

            // Surface mode 0 recomputes isolines only on upper updates; any other mode recomputes
            // them only on lower updates. Grid slicing runs after mesh slicing and overwrites its
            // result, so a grid takes precedence when both exist.
            if (this.controlPanel.isIsolinesSelected()) {

                if (controlPanel.getSurfaceMode() == 0) {
                    if (setUpper) {
                        if (baseClip != null) {
                            activeContours = sliceFromMesh(baseClip);
                        }
                        if (baseContainer != null) {
                            activeContours = sliceFromSurface(baseContainer);
                        }
                    }
                } else if (!setUpper) {
                    if (lowerCurveRef != null) {
                        activeContours = sliceFromMesh(lowerCurveRef);
                    }
                    if (baseSurface != null) {
                        activeContours = sliceFromSurface(baseSurface);
                    }
                }
            }

            // reset the extent and grow it over both meshes
            extent = new BoundingBox(9.999999944957273E32,
                    9.999999944957273E32,
                    9.999999944957273E32,
                    -9.999999944957273E32,
                    -9.999999944957273E32,
                    -9.999999944957273E32);
            // Starting from the limits of about 1e33 above, the first vertex sets each limit. Both
            // meshes are added, so the extent covers both surfaces whichever side changed.
            if (baseClip != null) {
                expandBounds(baseClip.getTriangleVertices());
            }
            if (lowerCurveRef != null) {
                expandBounds(lowerCurveRef.getTriangleVertices());
            }

        }

    }

    /**
     * Loads the lower grid with the same window and step rules openPath uses for the upper one.
     * The path is kept in label2 before any check, so setBounds retries it. An unreadable grid or
     * a count of -1 returns without touching the current lower grid.
     */
    public void loadSecondary(String Path) {

        Path = FileArchiveUtil.resolvePath(Path.replaceAll("file://", ""));

        this.label2 = Path;

        if (Path != null) {

            ElevationGrid grid = new ElevationGrid(Path, false);
            if (!grid.valid) {
                return;
            }
            int rcCount = grid.getPointCount();
            if (viewBounds != null) {
                rcCount = grid.countCellsInBox(viewBounds.minX,
                        viewBounds.minY, viewBounds.maxX, viewBounds.maxY);
                if (rcCount == -1) {
                    return;
                }
            }

            // pick the smallest sampling step that brings the cell count under the limit
            int subGridSize = 1;
            if (rcCount > MainApp.maxGridSize) {

                // Same last-wins cascade as in openPath: the smallest step that brings rcCount
                // under the limit, or 1 if step 60 is not enough.
                if (rcCount / (60 * 60) < MainApp.maxGridSize) {
                    subGridSize = 60;
                }
                if (rcCount / (50 * 50) < MainApp.maxGridSize) {
                    subGridSize = 50;
                }
                if (rcCount / (40 * 40) < MainApp.maxGridSize) {
                    subGridSize = 40;
                }
                if (rcCount / (30 * 30) < MainApp.maxGridSize) {
                    subGridSize = 30;
                }
                if (rcCount / (20 * 20) < MainApp.maxGridSize) {
                    subGridSize = 20;
                }
                if (rcCount / (10 * 10) < MainApp.maxGridSize) {
                    subGridSize = 10;
                }
                if (rcCount / (9 * 9) < MainApp.maxGridSize) {
                    subGridSize = 9;
                }
                if (rcCount / (8 * 8) < MainApp.maxGridSize) {
                    subGridSize = 8;
                }
                if (rcCount / (7 * 7) < MainApp.maxGridSize) {
                    subGridSize = 7;
                }
                if (rcCount / (6 * 6) < MainApp.maxGridSize) {
                    subGridSize = 6;
                }
                if (rcCount / (5 * 5) < MainApp.maxGridSize) {
                    subGridSize = 5;
                }
                if (rcCount / (4 * 4) < MainApp.maxGridSize) {
                    subGridSize = 4;
                }
                if (rcCount / (3 * 3) < MainApp.maxGridSize) {
                    subGridSize = 3;
                }
                if (rcCount / (2 * 2) < MainApp.maxGridSize) {
                    subGridSize = 2;
                }
            }
            // Same cut as in openPath: the widened full extent without a window, the window
            // otherwise.
            if (subGridSize != 1 && viewBounds == null) {
                grid = grid.subGrid(
                        grid.getOriginX() - 1.0,
                        grid.getOriginY() - 1.0,
                        grid.getMaxX() + 1.0, grid.getMaxY() + 1.0, subGridSize);
            } else if (viewBounds != null) {
                grid = grid.subGrid(viewBounds.minX,
                        viewBounds.minY, viewBounds.maxX, viewBounds.maxY, subGridSize);
            }
            setMap(grid, false);
        }
    }
}
