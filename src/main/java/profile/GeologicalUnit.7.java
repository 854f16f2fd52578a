package profile;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import app.MainApp;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.math.Segment;
import app.model.GocadTinReader;
import app.model.ObjReader;
import app.model.StlLoader;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.render.RenderBuffer;
import app.ui2.BoundingBox;
import app.ui2.ColorRamp;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.PolygonSet;
import contour.ElevationGrid;
import contour.TriangleMesh;
import voronoi.VoronoiDiagram;

/**
 * A layer whose geometry is built from imported points, lines or TIN files, with cached render
 * buffers for its meshes and outline.
 */
public final class GeologicalUnit extends Layer {
    Vector sectionLines = null;
    private RenderBuffer baseMesh = null;
    private RenderBuffer outlineBuffer = null;
    private TriangleMesh outlineMesh = null;
    private ElevationGrid baseContainer = null;
    TriangleMesh baseClip = null;
    private float contourOffset = 0.0F;
    private Vector sectionPoints = null;
    private JMenuItem importMenuItem;
    private boolean debug = false;
    Vector contourLines = null;
    private JMenuItem exportMenuItem = null;
    private boolean modified = false;
    private TriangleMesh coverMesh;
    private JMenuItem tinMenuItem;
    boolean showContours = true;
    private JMenuItem clipMenuItem;
    private ColorRamp colorScale = null;
    Vector baseLines = null;
    LayerSettingsDialog controlPanel = null;
    private Vector boundaryLines = null;
    private JProgressBar progressBar = null;
    Segment[] extraVertices = null;
    boolean busy = false;
    private RenderBuffer topMesh = null;
    private ElevationGrid baseSurface = null;
    private RenderBuffer bottomGridHandle = null;

    public void importGeometry()
    {
        if (MainApp.pointLayers != null)
        {
            Vector line;

            Object o = null;

            for (int g = 0; g < MainApp.pointLayers.size(); g++)
            {
                line = new Vector();

                Vector polygon = (Vector)(MainApp.pointLayers.get(g));

                for (int f=0; f < polygon.size(); f++)
                {
                    // Float, Double and Point3d points are all reduced to Point2D.Double, and any
                    // z is dropped. Other element types are skipped. A polygon without any
                    // recognised point still adds an empty line.
                    if (polygon.get(f) instanceof Point2D.Float)
                    {
                        Point2D.Float pt = (Point2D.Float)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point2D.Double)
                    {
                        Point2D.Double pt = (Point2D.Double)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point3d)
                    {
                        Point3d pt = (Point3d)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }
                }

                polygons.add(line);
            }

            System.out.println(""+MainApp.pointLayers.size() + " polygons inserted");
            // The global is cleared after import, so calling this again does not add the same
            // polygons twice.
            MainApp.pointLayers = null;
        }

        if (MainApp.selections != null)
        {
            Vector line;

            for (int g = 0; g < MainApp.selections.size(); g++)
            {
                line = new Vector();

                Vector polygon = (Vector)(MainApp.selections.get(g));

                for (int f=0; f < polygon.size(); f++)
                {
                    if (polygon.get(f) instanceof Point2D.Float)
                    {
                        Point2D.Float pt = (Point2D.Float)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point2D.Double)
                    {
                        Point2D.Double pt = (Point2D.Double)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point3d)
                    {
                        Point3d pt = (Point3d)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }
                }

                lines.add(line);
            }
            System.out.println(""+MainApp.selections.size()+" lines inserted");
            // The selections are cleared for the same reason, so they are imported only once.
            MainApp.selections = null;
        }
        MainApp.mainWindow.repaint();
    }

    public void importTin(boolean smooth)
    {
        Vector formats = new Vector();
        Vector extensions = new Vector();
        formats.add(new String(MainApp.localize("STL-File *.STL")));
        extensions.add(new String("STL"));
        formats.add(new String(MainApp.localize("Object-File *.OBJ")));
        extensions.add(new String("OBJ"));
        formats.add(new String(MainApp.localize("GoCad Tin *.TS")));
        extensions.add(new String("TS"));
        Vector names = null;
        String fileName =
            FileDialogs.openFile(MainApp.localize("TIN importieren (TS/OBJ/STL)"), formats, extensions);
        if (fileName == null) { return; }
        // Only all-upper or all-lower case suffixes match. A mixed-case name matches no branch,
        // and nothing is loaded.
        if (fileName.endsWith("TS") || fileName.endsWith("ts"))
        {
            if (fileName != null)
            {
                names = new Vector();
                names.add(fileName);
            }
            if (names != null)
            {
                try
                {
                    Vector readers = new Vector();
                    for (int i = 0; i < names.size(); i++)
                    {
                        System.out.println(names.get(i));
                        readers.add(new GocadTinReader((String) (names.get(i))));
                    }
                    // The vertex counts of all readers are summed first, so one array can hold
                    // every vertex in reader order.
                    int np = 0;
                    for (int i = 0; i < readers.size(); i++)
                    {
                        np += ((GocadTinReader) (readers.get(i))).getVertices().length;
                    }

                    Point3d[] vertices = new Point3d[np];

                    int k = 0;
                    for (int i = 0; i < readers.size(); i++)
                    {
                        Point3d[] vert_ar = ((GocadTinReader) (readers.get(i))).getVertices();
                        for (int j = 0; j < vert_ar.length; j++)
                        {
                            vertices[k] = vert_ar[j];
                            k++;
                        }
                    }
                    setUnits(vertices, smooth);
                    vertices = null;

                    // busy is set after setUnits has consumed the vertices and before the window
                    // refreshes.
                    busy = true;
                    MainApp.mainWindow.refresh();
                    System.gc();
                }
                catch (FileNotFoundException fe
                )
                {
                    System.out.println("File not found ");
                }
                catch (IOException ie
                )
                {
                    System.out.println("Error while reading file ");
                }
            }
        }
        if (fileName.endsWith("STL") || fileName.endsWith("stl"))
        {
            if (fileName != null)
            {
                names = new Vector();
                names.add(fileName);
            }
            if (names != null)
            {
                Point3d[] vertices = null;
                for (int i = 0; i < names.size(); i++)
                {
                    System.out.println(names.get(i));
                    StlLoader reader = new StlLoader();
                    // The Y/Z swap question is asked once per file, and the answer goes to the
                    // reader as its flag.
                    if (javax.swing.JOptionPane.showConfirmDialog(MainApp.mainFrame, MainApp.localize("Y mit Z Koordinaten vertauschen") + "?", MainApp.localize("STL-File laden") , javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION)
                    {
                        vertices = reader.readStl((String) (names.get(i)), true);
                    }
                    else
                    {
                        vertices = reader.readStl((String) (names.get(i)), false);
                    }
                }
                // Only the vertices of the last file read reach setUnits.
                setUnits(vertices, smooth);
                busy = true;
                MainApp.mainWindow.refresh();
                System.gc();
            }

        }
        if (fileName.endsWith("OBJ") || fileName.endsWith("obj"))
        {
            if (fileName != null)
            {
                names = new Vector();
                names.add(fileName);
            }
            if (names != null)
            {
                Point3d[] vertices = null;
                try
                {
                    for (int i = 0; i < names.size(); i++)
                    {
                        System.out.println(names.get(i));
                        // The question is asked before the reader is created, so the dialog
                        // appears before the file is opened.
                        int reply = javax.swing.JOptionPane.showConfirmDialog(MainApp.mainFrame, MainApp.localize("Y mit Z Koordinaten vertauschen") + "?", MainApp.localize("OBJ-File laden") , javax.swing.JOptionPane.YES_NO_OPTION);
                        ObjReader reader = new ObjReader((String) (names.get(i)));
                        if (reply == javax.swing.JOptionPane.YES_OPTION)
                        {
                            vertices = reader.readObj((String) (names.get(i)), true);
                        }
                        else
                        {
                            vertices = reader.readObj((String) (names.get(i)), false);
                        }

                    }
                    setUnits(vertices, smooth);
                    busy = true;
                    MainApp.mainWindow.refresh();
                    System.gc();
                }
                catch (FileNotFoundException fe
                )
                {
                    System.out.println("File not found ");
                }
                catch (IOException ie
                )
                {
                    System.out.println("Error while reading file ");
                }
            }
        }
    }

    public boolean isCovered()
    {
        // Without a loaded project the unit counts as not covered.
        if (TinModelBuilder.getProject() != null)
        {
            return TinModelBuilder.getProject().covers(this.getBaseSource());
        }
        return false;
    }


    /**
     * The triangle vertices are contoured at every level from levelValues. The result is null when
     * there are no vertices or no levels.
     */
    private Vector sliceFromPoints(Point3d[] vertices)
    {
        Vector isolines = null;
        if (vertices != null)
        {
            float dz = controlPanel.getIsolineInterval();


            // The bounds start inverted at about plus and minus 1e33, so the first vertex replaces
            // every field. An empty array leaves them inverted.
            BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);

            for (int i = 0; i < vertices.length; i++)
            {
                if (vertices[i].x < bounds.minX)
                {
                    bounds.minX = (float) vertices[i].x;
                }
                if (vertices[i].y < bounds.minY)
                {
                    bounds.minY = (float) vertices[i].y;
                }
                if (vertices[i].z < bounds.minZ)
                {
                    bounds.minZ = (float) vertices[i].z;
                }
                if (vertices[i].x > bounds.maxX)
                {
                    bounds.maxX = (float) vertices[i].x;
                }
                if (vertices[i].y > bounds.maxY)
                {
                    bounds.maxY = (float) vertices[i].y;
                }
                if (vertices[i].z > bounds.maxZ)
                {
                    bounds.maxZ = (float) vertices[i].z;
                }
            }
            float z = controlPanel.getIsolineInterval();
            // n counts the whole intervals in the height range. The cast truncates toward zero, so
            // base is minZ rounded toward zero to a multiple of z. For example, minZ 12.5, maxZ 47
            // and z 10 give n 3, base 10 and a ramp from 10 to 40. A minZ of -12.5 gives base -10,
            // which lies above the minimum.
            int n = (int) ((bounds.maxZ - bounds.minZ) / z);
            float base = (int) (bounds.minZ / z) * z;
            colorScale = new ColorRamp(controlPanel.getFirstColor(),
                                            controlPanel.getSecondColor(), controlPanel.getThirdColor(), z, base, base + n * z);
            float[] hstep = levelValues(bounds, dz);
            if (hstep != null)
            {
                isolines = new Vector();
                for (int i = 0; i < hstep.length; i++)
                {
                    // Each entry holds two elements: index 0 is the level height as a Float, and
                    // index 1 is the slice at that height.
                    Vector crossing = new Vector();
                    crossing.add(new Float(hstep[i]));
                    crossing.add((TriangleMesh.sliceAtHeight(vertices, hstep[i], bounds)));
                    isolines.add(crossing);
                }
            }
            else
            {
                return null;
            }
        }
        return isolines;
    }

    /**
     * This does the same for segment data, but also rejects a bad interval or a flat range.
     */
    private Vector sliceFromTriangles(Segment[] vertices)
    {
        Vector isolines = null;
        if (vertices != null)
        {
            float dz = controlPanel.getIsolineInterval();
            BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);

            for (int i = 0; i < vertices.length; i++)
            {
                if (vertices[i].x < bounds.minX)
                {
                    bounds.minX = (float) vertices[i].x;
                }
                if (vertices[i].y < bounds.minY)
                {
                    bounds.minY = (float) vertices[i].y;
                }
                if (vertices[i].z < bounds.minZ)
                {
                    bounds.minZ = (float) vertices[i].z;
                }
                if (vertices[i].x > bounds.maxX)
                {
                    bounds.maxX = (float) vertices[i].x;
                }
                if (vertices[i].y > bounds.maxY)
                {
                    bounds.maxY = (float) vertices[i].y;
                }
                if (vertices[i].z > bounds.maxZ)
                {
                    bounds.maxZ = (float) vertices[i].z;
                }
            }

            float z = controlPanel.getIsolineInterval();
            // A zero or negative interval would break the division below. Null is returned before
            // colorScale is touched, so the previous ramp stays.
            if (z <= 0.0f) {
                return null;
            }

            int n = (int) ((bounds.maxZ - bounds.minZ) / z);
            // A height range smaller than one interval gives n == 0. Then there are no levels and
            // colorScale keeps its old value.
            if (n == 0)
            {
                return null;
            }

            float base = (int) (bounds.minZ / z) * z;
            colorScale = new ColorRamp(controlPanel.getFirstColor(),
                                            controlPanel.getSecondColor(), controlPanel.getThirdColor(), z, base, base + n * z);
            float[] hstep = levelValues(bounds, dz);
            if (hstep != null)
            {
                isolines = new Vector();
                for (int i = 0; i < hstep.length; i++)
                {
                    Vector crossing = new Vector();
                    crossing.add(new Float(hstep[i]));
                    crossing.add((TriangleMesh.sliceAtHeight(vertices, hstep[i], bounds)));
                    isolines.add(crossing);
                }
            }
            else
            {
                return null;
            }
        }
        return isolines;
    }

    /**
     * A null grid gives null. Otherwise the work is done by sliceFromGrid.
     */
    private Vector sliceFromSurface(ElevationGrid g) {
        Vector isolines = null;
        if (g != null) {
            isolines = sliceFromGrid(g);
        }
        return isolines;
    }

    private Vector sliceFromMesh(TriangleMesh s)
    {
        Point3d[] vertices;
        Vector isolines = null;
        if (s != null)
        {
            vertices = s.getTriangleVertices();
            isolines = sliceFromPoints(vertices);
        }
        return isolines;
    }

    /**
     * The grid's own bounds set the ramp, and each level's contour is taken from the grid. The
     * result is null when levelValues gives none.
     */
    private Vector sliceFromGrid(ElevationGrid g)
    {
        Vector isolines = null;
        if (g != null)
        {
            float dz = controlPanel.getIsolineInterval();
            BoundingBox bounds = g.getBounds();
            float z = controlPanel.getIsolineInterval();
            int n = (int) ((bounds.maxZ - bounds.minZ) / z);
            float base = (int) (bounds.minZ / z) * z;
            colorScale = new ColorRamp(controlPanel.getFirstColor(),
                                            controlPanel.getSecondColor(), controlPanel.getThirdColor(), z, base, base + n * z);
            float[] hstep = levelValues(bounds, dz);
            if (hstep != null)
            {
                isolines = new Vector();
                for (int i = 0; i < hstep.length; i++)
                {
                    Vector crossing = new Vector();
                    crossing.add(new Float(hstep[i]));
                    crossing.add(g.extractContour(hstep[i]));
                    isolines.add(crossing);
                }
            }
        }
        return isolines;
    }

    public final void triangulatePoints(Vector points, boolean smooth)
    {
        if (points == null) return;
        // baseLines is the caller's Vector, so the section lines added below are also added to the
        // caller's list.
        baseLines = points;

        // Without the menu item this returns after storing the points and does not triangulate.
        if (tinMenuItem == null)
        {
            return;
        }
        tinMenuItem.setEnabled(true);

        if (sectionLines != null)
        {
            for (int i = 0; i < sectionLines.size(); i++)
            {
                baseLines.add(sectionLines.get(i));
            }
        }

        // Points closer than 1e-4 are merged so the triangulation gets no duplicate sites.
        baseLines = GeometryUtil.removeDuplicates(baseLines, 9.999999999999999E-05);

        if (debug) System.out.println("Delaunay nach sortAndCleanPoint3dData mit" +  baseLines.size() + " angeworfen");

        VoronoiDiagram v = new VoronoiDiagram();
        // contourOffset is passed as the minimum angle of the triangulation.
        v.setMinAngle(this.contourOffset);
        v.buildDiagram(baseLines);
        setUnits(v.getTriangles(), smooth);

        if (debug)
            System.out.println("Delaunay beendet  ");
        v = null;
    }

    /**
     * Each cell is triangulated, trimmed to its own outline and clipped to the DGM polygon set.
     * The pieces are then merged into one vertex array.
     */
    private Point3d[] buildBoundaryArrays(MeshGenerator s)
    {
        PolygonSet polygonSet = new PolygonSet(TinModelBuilder.loadDgmTins());

        Vector cells = s.getCellPoints();
        Vector extraPolys = new Vector();
        Vector ps = null;
        for (int i = 0; i < cells.size(); i++)
        {
            Vector cell = (Vector) cells.get(i);
            Vector face = new Vector();
            face.add(cell);
            PolygonSet p = new PolygonSet(face);
            // This replaces the baseLines field with each cell's points in turn. After the loop it
            // holds the last cell's points.
            baseLines = GeometryUtil.removeDuplicates(cell, 0.000001d);
            VoronoiDiagram v = new VoronoiDiagram();
            v.setMinAngle(0f);
            v.buildDiagram(baseLines);
            // Triangles are kept only inside their own cell. The result is then cut to the polygon
            // set, and the first layer of that cut is used.
            Point3d[] triangles = TriangleMesh.filterTriangles(v.getTriangles(), p, true);
            if (triangles != null)
            {
                // Fewer than three vertices cannot form a triangle, so such cells are dropped.
                if (triangles.length > 2)
                {
                    Vector layers = (new TriangleMesh(triangles, "NN")).clipToPolygon(polygonSet, false);
                    triangles = (Point3d[]) layers.get(0);
                }
                else
                {
                    triangles = null;
                }
            }
            if ((triangles != null) && (triangles.length > 2))
            {
                extraPolys.add(triangles);
            }
        }

        return mergeTriangleArrays(extraPolys);
    }

    @Override
    public void releaseCaches()
    {
        if (this.bottomGridHandle != null)
        {
            this.bottomGridHandle.release();
        }
        bottomGridHandle = null;
        extraVertices = null;

        if (baseMesh != null)
        {
            baseMesh.release();
        }
        baseMesh = null;
        if (topMesh != null)
        {
            topMesh.release();
        }
        topMesh = null;
        if (baseContainer != null)
        {
            baseContainer.releaseMesh();
        }
        if (baseSurface != null)
        {
            baseSurface.releaseMesh();
        }
    }

    /**
     * Only the bottom grid buffer is released here. The other meshes stay.
     */
    private void clearLineCache()
    {
        if (this.bottomGridHandle != null)
        {
            this.bottomGridHandle.release();
        }
        bottomGridHandle = null;
    }

    /**
     * Segments from the clip mesh and from the container grid are joined into polygons. These are
     * returned sorted left to right and each runs left to right.
     */
    public Vector getSegments()
    {
        Vector uncoupledSegments = new Vector();

        if (baseClip != null)
        {
            TriangleMesh.writeVertices(baseClip.getTriangleVertices(), MainApp.undoStack, uncoupledSegments);
        }
        if (baseContainer != null)
        {
            baseContainer.writeVertices(MainApp.undoStack, uncoupledSegments);
        }

        // At least three segments are needed before connecting is tried. With fewer segments, or
        // when no polygon forms, the result is null.
        if (uncoupledSegments.size() > 2)
        {
            Vector boundaryPolygons_ = GeometryUtil.connectSegments(uncoupledSegments, false, 0.000001d);
            if (boundaryPolygons_.size() > 0)
            {
                // The points are transformed in place before the orientation test and the sort.
                // Both therefore compare transformed x values, not the stored ones.
                for (int p = 0; p < boundaryPolygons_.size(); p++)
                { // offset von POINT3d
                    Vector polygon = (Vector) (boundaryPolygons_.get(p));
                    for (int i = 0; i < polygon.size(); i++)
                    {
                        Point3d v = (Point3d) (polygon.get(i));
                        MainApp.undoStack.transform(v);
                    }
                }
                for (int p = 0; p < boundaryPolygons_.size(); p++)
                {
                    Vector polygon = (Vector) (boundaryPolygons_.get(p));

                    Point3d v = (Point3d) (polygon.get(0));
                    Point3d w = (Point3d) (polygon.get(polygon.size() - 1));

                    // Each polygon is reversed so its first point has the smaller x. The sort
                    // below then orders the polygons by their left ends.
                    if (v.x > w.x)
                    {
                        GeometryUtil.reverseVector(polygon);
                    }
                }

                // bubble sort of the polygons by the x of their first point
                boolean sorted_ = false;
                if (boundaryPolygons_.size() > 1)
                {
                    sorted_ = true;

                    // The loop restarts from the first pair after every swap and ends only when a
                    // full pass finds no pair out of order. Because the flag is cleared at the
                    // start of each pair, it ends true only when the pass ended on a swap.
                    while (sorted_)
                    {
                        for (int t = 0; t < boundaryPolygons_.size() - 1; t++)
                        {
                            sorted_ = false;
                            Point3d v = (Point3d) ((Vector) (boundaryPolygons_.get(t))).get(0);
                            Point3d w = (Point3d) ((Vector) (boundaryPolygons_.get(t + 1))).get(0);
                            if (v.x > w.x)
                            {
                                Vector pttt_ = (Vector) (boundaryPolygons_.get(t));
                                boundaryPolygons_.removeElementAt(t);
                                boundaryPolygons_.insertElementAt(pttt_, t + 1);
                                sorted_ = true;
                                break;
                            }
                        }
                    }
                }
                for (int p = 0; p < boundaryPolygons_.size(); p++)
                {
                    Vector polygon = (Vector) (boundaryPolygons_.get(p));
                    Point3d v = (Point3d) (polygon.get(0));
                    Point3d w = (Point3d) (polygon.get(polygon.size() - 1));
                }
                return boundaryPolygons_;
            }
        }
        return null;
    }

    public void clearOutline()
    {
        if (this.outlineBuffer != null)
        {
            this.outlineBuffer.release();
        }
        outlineBuffer = null;
        outlineMesh = null;
    }

    public void setBoundary(Area a)
    {
        // The old buffer is released before the new one is built, so two outline buffers are never
        // held at once.
        clearOutline();

        Vector face = GeometryUtil.areaToVectors(a);
        PolygonSet polygon = new PolygonSet(face);

        face = null;
        Point3d[] triangles = polygon.triangulate(false);
        if (triangles != null)
        {
            for (int v = 0; v < triangles.length; v++)
            { // offset von POINT3d
                // The outline comes in display coordinates. Undoing the transform and adding the
                // global offsets moves it into model coordinates. z starts at 0, so the result is
                // offsetZ plus whatever the inverse transform adds.
                Point3d offset = new Point3d(triangles[v].x, triangles[v].y, 0.0);
                MainApp.undoStack.inverseTransform(offset);
                triangles[v].x = offset.x + MainApp.offsetX;
                triangles[v].y = offset.y + MainApp.offsetY;
                triangles[v].z = offset.z + MainApp.offsetZ;
            }

            // A mesh is built only when there is at least one triangle. Because the old outline
            // was cleared first, a failed triangulation leaves no outline.
            if (triangles.length > 2)
            {
                outlineMesh = new TriangleMesh(triangles, "NN", false);
                outlineBuffer = outlineMesh.toRenderBuffer(true);
            }
        }
    }

}
