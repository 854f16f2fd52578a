/*
 * Renders one voxel model as a map layer, in a 2D plan, in 2D section views and in a 3D scene. The
 * 3D scene can show section meshes along x, y and z, the outer sides of a selected voxel set, the
 * polygons a clip plane cuts from the cells, picked points drawn as spheres, and up to three iso
 * surfaces. The grid spec selects one of two layouts: a regular 3D array addressed by i, j, k with
 * slice values and visibility flags (is3D), or a list of box cells of type Segment (is2D). Builder
 * methods fill VertexBatch buffers that draw3d and the section draw methods later read, so a
 * builder has to run before its part can appear. The work arrays cubeCorners, colorBuffer,
 * edgeIntersections and faceIntersections are shared and overwritten by many methods, so those
 * methods must not run interleaved.
 */
package app.voxel.io;

import app.math.Point3d2i;
import app.math.Vector3d;
import app.math.Vector3f;
import app.math.Point3d;
import app.MainApp;
import app.render.ClipPlane;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.FaceEdge;
import app.ui2.FileNameUtils;
import app.ui2.GeometryUtil;
import app.ui2.IndexTri;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.ui2.PolygonSet;
import app.ui2.WorldInfo;
import contour.ElevationGrid;
import contour.TriangleMesh;
import profile.ElementKind;
import profile.Layer;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Layer that shows a voxel model as sections, selected voxels, points and iso surfaces.
 */
public final class VoxelModel extends Layer {

    /**
     * parent view of this layer
     */
    private VoxelModel parentView;
    /**
     * corners of the current cube
     */
    private Point3d[] cubeCorners;
    /**
     * points drawn as spheres
     */
    private Vector pickedPoints;
    /**
     * color components of the current material
     */
    private float[] colorBuffer;
    /**
     * prints debug output when set
     */
    private boolean debugEnabled;
    /**
     * allows the label lookup by position
     */
    private boolean pickEnabled;
    /**
     * first iso surface
     */
    private TriangleMesh isoSurface;
    /**
     * render buffer of the first iso surface
     */
    private VertexBatch isoSurfaceMesh;
    /**
     * second iso surface
     */
    private TriangleMesh secondSurface;
    /**
     * render buffer of the second iso surface
     */
    private VertexBatch secondSurfaceMesh;
    /**
     * third iso surface
     */
    private TriangleMesh thirdSurface;
    /**
     * render buffer of the third iso surface
     */
    private VertexBatch thirdSurfaceMesh;
    /**
     * cells cut by the horizontal section, drawn in 2D
     */
    private Vector horizontalSectionCells;
    private boolean dirty;
    /**
     * radius factor of the drawn points
     */
    private double pointRadiusFactor;
    /**
     * 3D bounds of the voxel model
     */
    private BoundingBox bounds2;
    /**
     * grid index of the picked voxel
     */
    private int[] pickedIndex;
    /**
     * number of selected visible voxels or sides
     */
    private int visibleCount;
    /**
     * Set when the buffer of the selected voxels could not be allocated.
     */
    public boolean memoryWarning=false;
    /**
     * selected voxels on the border of the selection
     */
    private Vector visibleVoxels;
    /**
     * mesh of the selected voxels
     */
    private VertexBatch selectedVoxelMesh;
    /**
     * One-element int holder for pick state. The constructor stores -9999 and prepare stores -1.
     */
    private int[] pickState;
    /**
     * picked cell of a general voxel model
     */
    private Segment pickedFace;
    private PolygonSet auxObject;
    /**
     * transparency of the last drawn iso surface
     */
    private float transparency;
    private Color defaultColor;
    /**
     * file the model was loaded from
     */
    private String fileName;
    /**
     * stores polylines for each view section, temporary data
     */
    private Hashtable sectionPolylines;
    /**
     * stores the source location polyline for each view section, temporary data
     */
    private Hashtable sectionSources;
    /**
     * corresponding view popup dialog, which stores view settings, pass-through variable
     */
    private VoxelViewDialog viewSettings;
    /**
     * actual model being transformed by this object
     */
    private VoxelData voxelModel;
    /**
     * 3D model of the x sections
     */
    private VertexBatch xSliceMesh;
    /**
     * 3D model of the NS section
     */
    private VertexBatch nsSliceMesh;
    /**
     * 3D model of the y sections
     */
    private VertexBatch ySliceMesh;
    /**
     * 3D model of the WE section
     */
    private VertexBatch weSliceMesh;
    /**
     * 3D model of the z sections
     */
    private VertexBatch zSliceMesh;
    /**
     * clip plane of the selected voxel view
     */
    private ClipPlane clipPlane;
    /**
     * polygons where the clip plane cuts the voxels
     */
    private Vector faceList;
    /**
     * 3D model of horizontal slice
     */
    private VertexBatch horizontalSliceMesh;
    /**
     * work variable for the clip plane polygons
     */
    private double[] cornerSigns;
    /**
     * work variable for the clip plane polygons
     */
    private Point3d[] edgeIntersections;
    /**
     * work variable for the clip plane polygons
     */
    private Vector polygonChain;
    /**
     * work variable for the clip plane polygons
     */
    private FaceEdge[] faceIntersections;

    /**
     * Creates a new voxel layer with the given label.
     * @param label
     */
    public VoxelModel(String label) {
        // The layer starts with no model, no settings and no meshes. setVoxelData and
        // setViewSettings must both run before any builder or draw method, since nearly all of
        // them dereference voxelModel and viewSettings without a null check.
        sectionPolylines = null;
        voxelModel = null;
        pickedPoints = null;
        pickedFace = null;
        viewSettings = null;
        pickedIndex = null;
        debugEnabled = false;
        pickEnabled = true;
        isoSurface = null;
        isoSurfaceMesh = null;
        secondSurface = null;
        thirdSurface = null;
        thirdSurfaceMesh = null;
        secondSurfaceMesh = null;
        dirty = false;
        weSliceMesh = null;
        horizontalSectionCells = new Vector();
        this.name = label;
        selectedVoxelMesh = null;
        defaultColor = Color.GRAY;
        cubeCorners = new Point3d[8];
        // Four entries because glMaterialfv reads RGBA. Color.getRGBColorComponents only
        // overwrites the first three, so the alpha entry keeps whatever a builder or draw step
        // last stored there.
        colorBuffer = new float[] {0.5f, 0.5f, 0.5f, 1f};
        // Starts as an inverted box, with the minimum corner near 1E33 and the maximum near -1E33.
        // setVoxelData replaces it with the model bounds, and every cell corner formula of the
        // form minX + i * cellWidth depends on that replacement.
        bounds2 = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);
        visibleVoxels = new Vector();
        visibleCount = 0;
        pickState = new int[1];
        // Initial marker value. prepare later overwrites it with -1.
        pickState[0] = -9999;
        auxObject = null;
        transparency = 0.0f;
        fileName = null;
        nsSliceMesh = null;
        xSliceMesh = null;
        zSliceMesh = null;
        ySliceMesh = null;
        // 0.5 is the factor that setPointRadiusPercent(50) would also produce.
        pointRadiusFactor = 0.5d;
        horizontalSliceMesh = null;

        // Created eagerly, so drawFaces and getClipPlane never see null. drawFaces still draws
        // nothing until hasClip reports a plane.
        clipPlane = new ClipPlane();

        faceList = new Vector();
        // Eight reusable corner points with a fixed order. Indices 0 to 3 form the low z ring
        // (x0y0, x1y0, x1y1, x0y1) and 4 to 7 repeat that ring at high z. computeCellPolygon,
        // buildVoxelMesh, appendVoxelFaces and the picked cube outline all depend on this
        // numbering.
        cubeCorners[0] = new Point3d();
        cubeCorners[1] = new Point3d();
        cubeCorners[2] = new Point3d();
        cubeCorners[3] = new Point3d();
        cubeCorners[4] = new Point3d();
        cubeCorners[5] = new Point3d();
        cubeCorners[6] = new Point3d();
        cubeCorners[7] = new Point3d();
        // Only the arrays are created here. Their element objects are allocated by buildFaces, so
        // computeCellPolygon fails if it runs before buildFaces has filled edgeIntersections and
        // faceIntersections.
        cornerSigns = new double[8];
        edgeIntersections = new Point3d[12];
        polygonChain = new Vector();
        faceIntersections = new FaceEdge[6];
    }

    /**
     * Builds the render buffer of the first iso surface.
     */
    private void updateIsoMesh() {
        // draw3d calls this only while isoSurfaceMesh is null, which is the state setIsoValue
        // leaves after it releases the old buffer. A null surface leaves the buffer null, and
        // draw3d then skips drawing it.
        if( isoSurface != null )
        {
            isoSurfaceMesh = isoSurface.toRenderBuffer(false);
        }
    }

    /**
     * Builds the render buffer of the second iso surface.
     */
    private void updateSecondMesh() {
        // Same lazy rebuild as updateIsoMesh, for the buffer that setSecondSurfaceLevel releases
        // and nulls.
        if( secondSurface != null )
        {
            secondSurfaceMesh = secondSurface.toRenderBuffer(false);
        }
    }

    /**
     * Builds the render buffer of the third iso surface.
     */
    private void updateThirdMesh() {
        // Same lazy rebuild as updateIsoMesh, for the buffer that setThirdSurfaceLevel releases
        // and nulls.
        if( thirdSurface != null )
        {
            thirdSurfaceMesh = thirdSurface.toRenderBuffer(false);
        }
    }

    /**
     * Creates the grid map.
     * @return
     */
    public ElevationGrid createGridMap() {
        // The section index chosen in the settings is used directly as the z layer of the 3D
        // array. The is2D kind prints a message and returns null, and a spec that is neither kind
        // also returns null.
        int k = viewSettings.getZSectionIndex();
        if( voxelModel.getGridSpec().is2D )
        {
            System.out.println("General voxel model: Grid not possible");
            return null;
        }
        if( voxelModel.getGridSpec().is3D )
        {
            // The grid is created from the model itself, so the copy loops below can address its
            // nodes by the model's x and y indices.
            ElevationGrid grid = new ElevationGrid(voxelModel);
            for(int l = 0; l < voxelModel.getSizeX(); l++)
			{
                for(int j = 0; j < voxelModel.getSizeY(); j++)
				{
                    // Values at or above 1E32 count as no value. Those nodes keep whatever the
                    // ElevationGrid constructor put there.
                    if( voxelModel.getSliceValues()[l][j][k] < 1E32F )
                    {
                        // With selection at section switched on, only cells whose visibility flag
                        // is exactly 1 are copied. Otherwise every cell with a value is copied.
                        if( viewSettings.isSelectionAtSection() )
                        {
                            if( voxelModel.getVisibilityFlags()[l][j][k] == 1 )
                            {
                                // Row-major node index j * (lastColumnIndex + 1) + l. Example:
                                // lastColumnIndex 9 gives rows of 10 nodes, so cell l = 3, j = 2
                                // goes to index 23.
                                grid.getRawValues()[j * (grid.getLastColumnIndex() + 1) + l] = voxelModel.getSliceValues()[l][j][k];
                            }
                        } else
                        {
                            grid.getRawValues()[j * (grid.getLastColumnIndex() + 1) + l] = voxelModel.getSliceValues()[l][j][k];
                        }
                    }
                }
            }

            // Runs after all writes, so the stored range covers exactly the copied values.
            grid.recomputeRange(false);
            return grid;
        } else
        {
            return null;
        }
    }

    /**
     * Collects the cells cut by the horizontal section for the 2D drawing.
     */
    public void updateHorizontalSectionCells() {
        // draw casts entries to Segment in 2D and to IndexTri in 3D, so the list has to be
        // rebuilt when the grid kind or the section index changes.
        int k = viewSettings.getZSectionIndex();
        // For the is2D kind the section index is a percentage of the z range rather than a layer
        // number. The cells kept are those whose z extent contains that level.
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            horizontalSectionCells.removeAllElements();
            // Percentage to height. Example: rangeMinZ 100, rangeMaxZ 300 and k = 25 give 200 /
            // 100 * 25 + 100 = 150.
            float level = (float)(spec.rangeMaxZ - spec.rangeMinZ) / 100F * (float)k + (float)spec.rangeMinZ;
            Segment cells[] = voxelModel.getGridSpec().cellsA;
            for(int j = 0; j < cells.length; j++)
            {
                // Both ends are inclusive, so a cell whose top or bottom lies exactly at the level
                // is kept.
                if( cells[j].minZ <= (double)level && cells[j].maxZ >= (double)level )
                {
                    horizontalSectionCells.add(cells[j]);
                }
            }
            // Returning here keeps the list holding only Segment entries, which is what draw
            // expects for this grid kind.
            return;
        }
        if( voxelModel.getGridSpec().is3D )
        {
            // The list is cleared first, so entries from an earlier section index or grid kind
            // never mix with the new IndexTri entries.
            horizontalSectionCells.removeAllElements();
            for(int l = 0; l < voxelModel.getSizeX(); l++)
            {
                for(int j = 0; j < voxelModel.getSizeY(); j++)
                {
                    if( voxelModel.getSliceValues()[l][j][k] < 1E32F )
                    {
                        // Every non-empty cell of the layer is kept. The selection filter is
                        // applied later in draw.
                        horizontalSectionCells.add(new IndexTri(l, j, k));
                    }
                }

            }

        }
    }

    /**
     * Creates the context menu.
     * @param parent
     * @return
     */
    @Override
    public JPopupMenu getPopupMenu(Component parent) {
        // The menu holds the metadata item from the base layer and one export action. The action's
        // listener gets this layer as its argument. The label text goes through MainApp.localize.
        JPopupMenu popup = new JPopupMenu("Voxel");
        popup.setBorderPainted(true);
        popup.add(createMetadataItem());
        JMenuItem menuItem = new JMenuItem(MainApp.localize("Horizontalschnitt als Raster speichern"));
        menuItem.addActionListener(new ExportListener(this));
        popup.add(menuItem);
        return popup;
    }

    /**
     * Writes the colors of the selected voxel sides into the mesh.
     */
    private void fillVisibleColors() {
        // Rewrites only the color stream of selectedVoxelMesh, in place. For each entry of
        // visibleVoxels it writes one RGB triple per vertex, four vertices per exposed side, in
        // the side order buildVoxelMesh uses for positions: zMin, zMax, xMin, xMax, yMin, yMax.
        // Returns quietly when nothing is selected or no mesh exists.
        if( visibleCount <= 0 )
        {
            return;
        }
        if( selectedVoxelMesh == null )
        {
            return;
        }
        // Rewinding first makes the writes start at the first vertex, so they line up with the
        // positions written earlier.
        selectedVoxelMesh.rewindColors();
        if( voxelModel.getGridSpec().is3D || voxelModel.getGridSpec().is2D )
        {
			for (int i = 0; i < visibleVoxels.size(); i++) {
				Object obj = visibleVoxels.get(i);
				// A GridPoint is colored by its grid cell and a Segment by its color and
				// saturation values. An entry of any other type keeps the color of the previous
				// entry.
				if ((obj instanceof GridPoint)) {
					GridPoint pt = (GridPoint) obj;
					viewSettings.colorForCell(pt.x, pt.y, pt.z).getRGBColorComponents(colorBuffer);
				}
				if ((obj instanceof Segment)) {
					Segment sd = (Segment) obj;
					viewSettings.colorForValue(sd.colorValue, sd.saturationValue).getRGBColorComponents(colorBuffer);
				}
				// Every entry must implement Flagged, otherwise this cast throws. Each true side
				// flag writes 12 floats, which is four vertices of three components each.
				Flagged repVo = (Flagged) visibleVoxels.get(i);
				if (repVo.isZMin()) {

					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
				}
				if (repVo.isZMax()) {

					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
				}
				if (repVo.isXMin()) {

					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
				}
				if (repVo.isXMax()) {

					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
				}
				if (repVo.isYMin()) {

					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
				}
				if (repVo.isYMax()) {

					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
					selectedVoxelMesh.addColor(colorBuffer[0]);
					selectedVoxelMesh.addColor(colorBuffer[1]);
					selectedVoxelMesh.addColor(colorBuffer[2]);
				}
			}

            // Rewinding again makes a following draw read the colors from the start.
            selectedVoxelMesh.rewindColors();
        }
    }

    /**
     * Calculates the intersection point of the clip plane with the line through c0 and c1.
     * @param section
     * @param c0
     * @param c1
     * @param c
     */
    private void interpolateEdge(ClipPlane section, Point3d c0, Point3d c1, Point3d c) {
        // Solves for the point where the line P(t) = c0 + t * (c0 - c1) meets the plane normal . P
        // = offset, with t = (offset - normal . c0) / (normal . (c0 - c1)). Example: plane z = 5
        // with normal (0, 0, 1), c0.z = 0 and c1.z = 10 give d0 = 0, d1 = -10 and t = -0.5, so c.z
        // = 0 + (-0.5)(-10) = 5. The result is written into c and no new object is created.
        double dx = c0.x - c1.x;
        double dy = c0.y - c1.y;
        double dz = c0.z - c1.z;
        double d0 = c0.x * section.getNormalX() + c0.y * section.getNormalY() + c0.z * section.getNormalZ();
        double d1 = dx * section.getNormalX() + dy * section.getNormalY() + dz * section.getNormalZ();
        double t = (section.getOffset() - d0) / d1;
        c.x = c0.x + t * dx;
        c.y = c0.y + t * dy;
        c.z = c0.z + t * dz;
    }

    /**
     * Draws the polygons where the clip plane cuts the voxels.
     * @param gl
     * @param glu
     */
    private void drawFaces(GL2 gl, GLU glu) {
        // Does nothing unless the clip plane is active and buildFaces has stored at least one
        // polygon.
        if( !clipPlane.hasClip() )
        {
            return;
        }
        if( faceList.size() == 0 )
        {
            return;
        }
        // Every polygon lies in the clip plane, so a single normal taken from the plane serves all
        // of them.
        gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
        gl.glNormal3d(clipPlane.getNormalX(), clipPlane.getNormalY(), clipPlane.getNormalZ());
        for(int i = 0; i < faceList.size(); i++)
        {
            ModelData omfElement = (ModelData)faceList.get(i);
            // Visibility is taken from the Segment's own flag in the is2D layout and from the grid
            // visibility flag at the polygon's cell index in the 3D layout.
            if( voxelModel.getGridSpec().is2D )
            {
                if( !omfElement.getModel().visible )
                {
                    continue;
                }
            } else
            {
                if( voxelModel.getVisibilityFlags()[omfElement.gridX][omfElement.gridY][omfElement.gridZ] == 0 )
                {
                    continue;
                }
            }
            // Three or fewer stored points are skipped. A triangle cut yields four stored points
            // because its closing point repeats.
            if( omfElement.vertices.length <= 3 )
            {
                continue;
            }
            // A polygon without a model Segment comes from the 3D grid and is colored by its cell.
            // Otherwise it is colored by the Segment's color and saturation values.
            if( omfElement.getModel() == null )
            {
                viewSettings.colorForCell(omfElement.gridX, omfElement.gridY, omfElement.gridZ).getRGBColorComponents(colorBuffer);
            } else
            {
                viewSettings.colorForValue(omfElement.getModel().colorValue, omfElement.getModel().saturationValue).getRGBColorComponents(colorBuffer);
            }
            // Sets GL_AMBIENT_AND_DIFFUSE for GL_FRONT_AND_BACK from colorBuffer,
            // including its alpha entry.
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            // GL_TRIANGLE_FAN from the first point is enough, because a plane section of a box
            // is convex.
            gl.glBegin(GL2.GL_TRIANGLE_FAN);
            // Stops one point short. The chain built in computeCellPolygon ends on the point it
            // started from, so the last entry would repeat the first.
            for(int j = 0; j < omfElement.vertices.length - 1; j++)
            {
				Point3d point = omfElement.vertices[j];
                SceneView.emitVertex(gl, point.x, point.y, point.z);
            }

            gl.glEnd();
        }

    }

    /**
     * Computes the polygon where the clip plane cuts the current cube.
     * @param polygonOut
     */
    private void computeCellPolygon(Vector polygonOut) {
        // Cuts the current cube, given by cubeCorners, with the clip plane and writes the polygon
        // corners in order into polygonOut. Each crossed edge yields one point, stored once in
        // edgeIntersections and handed to the two faces that share that edge. A face with two
        // points holds one side of the polygon, and those sides are then chained into a closed
        // loop.
        for(int i = 0; i < 12; i++)
        {
            edgeIntersections[i].x = 1.0E33D;
        }

        // Only the sign of each corner's distance matters. Two corners on an edge with different
        // signs mean the plane crosses that edge.
        for(int l = 0; l < 8; l++)
        {
            cornerSigns[l] = Math.signum(clipPlane.getDist(cubeCorners[l]));
        }


        int crossings = 0;
        for(int k = 0; k < 6; k++)
        {
            faceIntersections[k].clearPoints();
        }


        // Edges 0 to 3 form the low ring and belong to face 4, edges 4 to 7 form the high ring and
        // belong to face 5, and edges 8 to 11 are the verticals. The side faces are 0 (corners 0,
        // 1, 4, 5), 1 (1, 2, 5, 6), 2 (2, 3, 6, 7) and 3 (3, 0, 7, 4), so each edge feeds exactly
        // the two faces listed in its block.
        if( cornerSigns[0] != cornerSigns[1] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[0], cubeCorners[1], edgeIntersections[0]);
            faceIntersections[4].addPoint(edgeIntersections[0]);
            faceIntersections[0].addPoint(edgeIntersections[0]);
        }
        if( cornerSigns[1] != cornerSigns[2] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[1], cubeCorners[2], edgeIntersections[1]);
            faceIntersections[4].addPoint(edgeIntersections[1]);
            faceIntersections[1].addPoint(edgeIntersections[1]);
        }
        if( cornerSigns[2] != cornerSigns[3] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[2], cubeCorners[3], edgeIntersections[2]);
            faceIntersections[4].addPoint(edgeIntersections[2]);
            faceIntersections[2].addPoint(edgeIntersections[2]);
        }
        if( cornerSigns[3] != cornerSigns[0] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[3], cubeCorners[0], edgeIntersections[3]);
            faceIntersections[4].addPoint(edgeIntersections[3]);
            faceIntersections[3].addPoint(edgeIntersections[3]);
        }

		if( cornerSigns[4] != cornerSigns[5] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[4], cubeCorners[5], edgeIntersections[4]);
            faceIntersections[5].addPoint(edgeIntersections[4]);
            faceIntersections[0].addPoint(edgeIntersections[4]);
        }
        if( cornerSigns[5] != cornerSigns[6] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[5], cubeCorners[6], edgeIntersections[5]);
            faceIntersections[5].addPoint(edgeIntersections[5]);
            faceIntersections[1].addPoint(edgeIntersections[5]);
        }
        if( cornerSigns[6] != cornerSigns[7] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[6], cubeCorners[7], edgeIntersections[6]);
            faceIntersections[5].addPoint(edgeIntersections[6]);
            faceIntersections[2].addPoint(edgeIntersections[6]);
        }
        if( cornerSigns[7] != cornerSigns[4] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[7], cubeCorners[4], edgeIntersections[7]);
            faceIntersections[5].addPoint(edgeIntersections[7]);
            faceIntersections[3].addPoint(edgeIntersections[7]);
        }

		if( cornerSigns[0] != cornerSigns[4] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[0], cubeCorners[4], edgeIntersections[8]);
            faceIntersections[0].addPoint(edgeIntersections[8]);
            faceIntersections[3].addPoint(edgeIntersections[8]);
        }
        if( cornerSigns[1] != cornerSigns[5] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[1], cubeCorners[5], edgeIntersections[9]);
            faceIntersections[0].addPoint(edgeIntersections[9]);
            faceIntersections[1].addPoint(edgeIntersections[9]);
        }
        if( cornerSigns[2] != cornerSigns[6] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[2], cubeCorners[6], edgeIntersections[10]);
            faceIntersections[1].addPoint(edgeIntersections[10]);
            faceIntersections[2].addPoint(edgeIntersections[10]);
        }

		if( cornerSigns[3] != cornerSigns[7] )
        {
            crossings++;
            interpolateEdge(clipPlane, cubeCorners[3], cubeCorners[7], edgeIntersections[11]);
            faceIntersections[2].addPoint(edgeIntersections[11]);
            faceIntersections[3].addPoint(edgeIntersections[11]);
        }


        // Cleared before the early return, so a cube the plane misses yields an empty polygon
        // rather than the previous cube's polygon.
        polygonOut.removeAllElements();
        if( crossings == 0 )
        {
            return;
        }


        // Only faces holding both points contribute a side to the chain.
        polygonChain.removeAllElements();
        for(int l = 0; l < 6; l++)
        {
            if( faceIntersections[l].hasBothPoints() )
            {
                polygonChain.add(faceIntersections[l]);
            }
        }


        // Chaining needs at least three sides. With fewer, polygonOut stays empty and buildFaces
        // discards the cube.
        if( polygonChain.size() > 2 )
        {
            // The first side seeds the chain. Each pass then looks for a remaining side that
            // shares an endpoint with either end of the chain and adds that side's other endpoint
            // at the matching end. The loop stops after a pass that finds no such side.
            FaceEdge sd = (FaceEdge)polygonChain.get(0);
            polygonOut.add(sd.getStartPoint());
            polygonOut.add(sd.getEndPoint());
            polygonChain.removeElementAt(0);
            for(boolean foundAny = true; foundAny;)
            {
                foundAny = false;
                for(int k = 0; k < polygonChain.size(); k++)
                {
                    sd = (FaceEdge)polygonChain.get(k);
                    // The == identity test works because both faces of an edge received the same
                    // Point3d object from edgeIntersections. Example: a horizontal cut through the
                    // four vertical edges gives four sides and five chain entries, with the
                    // closing point at both ends.
                    if( sd.getStartPoint() == (Point3d)polygonOut.get(0) )
                    {
                        polygonOut.insertElementAt(sd.getEndPoint(), 0);
                        polygonChain.removeElementAt(k);
                        foundAny = true;
                        break;
                    }
                    if( sd.getStartPoint() == (Point3d)polygonOut.get(polygonOut.size() - 1) )
                    {
                        polygonOut.add(sd.getEndPoint());
                        polygonChain.removeElementAt(k);
                        foundAny = true;
                        break;
                    }
                    if( sd.getEndPoint() == (Point3d)polygonOut.get(0) )
                    {
                        polygonOut.insertElementAt(sd.getStartPoint(), 0);
                        polygonChain.removeElementAt(k);
                        foundAny = true;
                        break;
                    }
                    if( sd.getEndPoint() == (Point3d)polygonOut.get(polygonOut.size() - 1) )
                    {
                        polygonOut.add(sd.getStartPoint());
                        polygonChain.removeElementAt(k);
                        foundAny = true;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Computes the clip plane polygons of all cells.
     */
    public void buildFaces() {
        // Rebuilds faceList from scratch by placing each cell into cubeCorners and cutting it with
        // the current clip plane. The plane has to be set before this runs, and buildFaces must
        // run again after the plane or the grid changes.
        faceList.removeAllElements();
        Vector polygon = new Vector();
        // Fresh work points and face collectors are allocated on each call. computeCellPolygon
        // depends on these objects existing.
        for(int i = 0; i < 12; i++)
        {
            edgeIntersections[i] = new Point3d(0.0D, 0.0D, 0.0D);
        }

        for(int j = 0; j < 6; j++)
        {
            faceIntersections[j] = new FaceEdge();
        }

        int l = 0;
        if( voxelModel.getGridSpec().is2D )
        {
            // Each is2D cell box is cut directly. Every corner is shifted by the MainApp offsets,
            // so the clip plane is tested in that shifted frame.
            for(int sliceIndex = 0; sliceIndex < voxelModel.getGridSpec().cellsA.length; sliceIndex++)
            {
                Segment sd = voxelModel.getGridSpec().cellsA[sliceIndex];
                cubeCorners[0].x = sd.minX - MainApp.offsetX;
                cubeCorners[0].y = sd.minY - MainApp.offsetY;
                cubeCorners[0].z = sd.minZ - MainApp.offsetZ;
                cubeCorners[1].x = sd.maxX - MainApp.offsetX;
                cubeCorners[1].y = cubeCorners[0].y;
                cubeCorners[1].z = cubeCorners[0].z;
                cubeCorners[2].x = cubeCorners[1].x;
                cubeCorners[2].y = sd.maxY - MainApp.offsetY;
                cubeCorners[2].z = cubeCorners[0].z;
                cubeCorners[3].x = cubeCorners[0].x;
                cubeCorners[3].y = cubeCorners[2].y;
                cubeCorners[3].z = cubeCorners[0].z;
                cubeCorners[4].x = cubeCorners[0].x;
                cubeCorners[4].y = cubeCorners[0].y;
                cubeCorners[4].z = sd.maxZ - MainApp.offsetZ;
                cubeCorners[5].x = cubeCorners[1].x;
                cubeCorners[5].y = cubeCorners[1].y;
                cubeCorners[5].z = cubeCorners[4].z;
                cubeCorners[6].x = cubeCorners[2].x;
                cubeCorners[6].y = cubeCorners[2].y;
                cubeCorners[6].z = cubeCorners[4].z;
                cubeCorners[7].x = cubeCorners[3].x;
                cubeCorners[7].y = cubeCorners[3].y;
                cubeCorners[7].z = cubeCorners[4].z;
                computeCellPolygon(polygon);
                // Same threshold that drawFaces applies, so stored polygons have at least a
                // triangle plus its closing point.
                if( polygon.size() > 3 )
                {
                    faceList.add(new ModelData(sd, polygon));
                    l++;
                }
            }

        }
        if( voxelModel.getGridSpec().is3D )
        {
            for(int i = 0; i < voxelModel.getSizeX(); i++)
            {
                for(int j = 0; j < voxelModel.getSizeY(); j++)
                {
                    for(int k = 0; k < voxelModel.getSizeZ(); k++)
                    {
                        // Cell corner from the grid index. Example: minX 1000, cellWidthX 10 and i
                        // = 3 put x at 1030 to 1040 before the offset is subtracted. Every cell is
                        // cut here, including empty ones; visibility is checked only when drawing.
                        cubeCorners[0].x = bounds2.minX + (double)i * voxelModel.getCellWidthX() - MainApp.offsetX;
                        cubeCorners[0].y = bounds2.minY + (double)j * voxelModel.getCellWidthY() - MainApp.offsetY;
                        cubeCorners[0].z = bounds2.minZ + (double)k * voxelModel.getCellWidthZ() - MainApp.offsetZ;
                        cubeCorners[1].x = bounds2.minX + (double)(i + 1) * voxelModel.getCellWidthX() - MainApp.offsetX;
                        cubeCorners[1].y = cubeCorners[0].y;
                        cubeCorners[1].z = cubeCorners[0].z;
                        cubeCorners[2].x = cubeCorners[1].x;
                        cubeCorners[2].y = bounds2.minY + (double)(j + 1) * voxelModel.getCellWidthY() - MainApp.offsetY;
                        cubeCorners[2].z = cubeCorners[0].z;
                        cubeCorners[3].x = cubeCorners[0].x;
                        cubeCorners[3].y = cubeCorners[2].y;
                        cubeCorners[3].z = cubeCorners[0].z;
                        cubeCorners[4].x = cubeCorners[0].x;
                        cubeCorners[4].y = cubeCorners[0].y;
                        cubeCorners[4].z = bounds2.minZ + (double)(k + 1) * voxelModel.getCellWidthZ() - MainApp.offsetZ;
                        cubeCorners[5].x = cubeCorners[1].x;
                        cubeCorners[5].y = cubeCorners[1].y;
                        cubeCorners[5].z = cubeCorners[4].z;
                        cubeCorners[6].x = cubeCorners[2].x;
                        cubeCorners[6].y = cubeCorners[2].y;
                        cubeCorners[6].z = cubeCorners[4].z;
                        cubeCorners[7].x = cubeCorners[3].x;
                        cubeCorners[7].y = cubeCorners[3].y;
                        cubeCorners[7].z = cubeCorners[4].z;
                        computeCellPolygon(polygon);
                        if( polygon.size() > 3 )
                        {
                            faceList.add(new ModelData(i, j, k, polygon));
                            l++;
                        }
                    }

                }

            }

        }
    }

    /**
     * Builds the mesh of the selected voxels.
     * @return
     */
    private int buildVoxelMesh() {
        // The old buffer is released before any new one is built, so after a failed build no stale
        // mesh remains.
        if( selectedVoxelMesh != null )
        {
            selectedVoxelMesh.release();
            selectedVoxelMesh = null;
        }
        int i = 0;
        if( voxelModel.getGridSpec().is2D )
        {
            // Two passes over the cell list. The first, with no batch, only counts sides. The
            // second fills the new batch, sized at sides * 3 * 4 floats (four vertices of three
            // components each), and the return value is that side count.
            i = voxelModel.getGridSpec().buildScene(true, null);
            // Assigned before the filling pass runs.
            ScanlineClipper.colorSource = viewSettings;
            visibleCount = i;
            selectedVoxelMesh = new VertexBatch(i * 3 * 4, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
            System.out.println("Voxel sides to display :" + i);
            voxelModel.getGridSpec().buildScene(false, selectedVoxelMesh);
            selectedVoxelMesh.rewindAll();
        }
        // The 3D path first counts one side per true side flag of each collected voxel. That count
        // sizes the batch.
        if( voxelModel.getGridSpec().is3D && visibleVoxels.size() > 0 )
        {
			int l = 0;
            for(l = 0; l < visibleVoxels.size(); l++)
            {
                Flagged myVo = (Flagged)visibleVoxels.get(l);
                if( myVo.isXMin() )
				{
					i++;
                }
				if( myVo.isXMax() )
				{
					i++;
                }

				if( myVo.isZMax() )
				{
					i++;
                }

				if( myVo.isZMin() )
				{
                    i++;
                }

				if( myVo.isYMin() )
				{
					i++;
                }

				if( myVo.isYMax() )
				{
                    i++;
                }
            }

            // Example: ten voxels with two exposed sides each give 20 sides and 20 * 4 * 3 = 240
            // floats.
            selectedVoxelMesh = new VertexBatch(i * 3 * 4, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
            System.out.println("Voxel sides to display :" + i);
            // memoryWarning mirrors the allocation result. On failure the mesh is dropped and 0 is
            // returned, while visibleCount keeps its value.
            memoryWarning = !selectedVoxelMesh.allocated;
            if( !selectedVoxelMesh.allocated )
            {
                System.out.println("could not build 3D graphic for selected VOXEL");
                selectedVoxelMesh = null;
                return 0;
            }
            // From here i counts written vertex floats, three per vertex and twelve per side, and
            // that becomes the return value of the 3D path.
            i = 0;
            for(l = 0; l < visibleVoxels.size(); l++)
            {
                // The 3D list holds only GridPoint entries, which is how collectVisibleVoxels
                // builds it.
                GridPoint s0 = (GridPoint)visibleVoxels.get(l);
                cubeCorners[0].x = bounds2.minX + (double)s0.x * voxelModel.getCellWidthX();
                cubeCorners[0].y = bounds2.minY + (double)s0.y * voxelModel.getCellWidthY();
                cubeCorners[0].z = bounds2.minZ + (double)s0.z * voxelModel.getCellWidthZ();
                cubeCorners[1].x = bounds2.minX + (double)(s0.x + 1) * voxelModel.getCellWidthX();
                cubeCorners[1].y = bounds2.minY + (double)s0.y * voxelModel.getCellWidthY();
                cubeCorners[1].z = bounds2.minZ + (double)s0.z * voxelModel.getCellWidthZ();
                cubeCorners[2].x = bounds2.minX + (double)(s0.x + 1) * voxelModel.getCellWidthX();
                cubeCorners[2].y = bounds2.minY + (double)(s0.y + 1) * voxelModel.getCellWidthY();
                cubeCorners[2].z = bounds2.minZ + (double)s0.z * voxelModel.getCellWidthZ();
                cubeCorners[3].x = bounds2.minX + (double)s0.x * voxelModel.getCellWidthX();
                cubeCorners[3].y = bounds2.minY + (double)(s0.y + 1) * voxelModel.getCellWidthY();
                cubeCorners[3].z = bounds2.minZ + (double)s0.z * voxelModel.getCellWidthZ();
                cubeCorners[4].x = bounds2.minX + (double)s0.x * voxelModel.getCellWidthX();
                cubeCorners[4].y = bounds2.minY + (double)s0.y * voxelModel.getCellWidthY();
                cubeCorners[4].z = bounds2.minZ + (double)(s0.z + 1) * voxelModel.getCellWidthZ();
                cubeCorners[5].x = bounds2.minX + (double)(s0.x + 1) * voxelModel.getCellWidthX();
                cubeCorners[5].y = bounds2.minY + (double)s0.y * voxelModel.getCellWidthY();
                cubeCorners[5].z = bounds2.minZ + (double)(s0.z + 1) * voxelModel.getCellWidthZ();
                cubeCorners[6].x = bounds2.minX + (double)(s0.x + 1) * voxelModel.getCellWidthX();
                cubeCorners[6].y = bounds2.minY + (double)(s0.y + 1) * voxelModel.getCellWidthY();
                cubeCorners[6].z = bounds2.minZ + (double)(s0.z + 1) * voxelModel.getCellWidthZ();
                cubeCorners[7].x = bounds2.minX + (double)s0.x * voxelModel.getCellWidthX();
                cubeCorners[7].y = bounds2.minY + (double)(s0.y + 1) * voxelModel.getCellWidthY();
                cubeCorners[7].z = bounds2.minZ + (double)(s0.z + 1) * voxelModel.getCellWidthZ();
                Flagged obj = (Flagged)visibleVoxels.get(l);
                // Each side writes its four corners, then a unit normal per vertex. x goes through
                // addVertexY, y through addVertexZ and z through addVertexX.
                // fillVisibleColors writes colors in the same side order.
                if( obj.isZMin() )
                {
                    selectedVoxelMesh.addVertexY((float)cubeCorners[3].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[3].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[3].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[2].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[2].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[2].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[1].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[1].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[1].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[0].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[0].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[0].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    i += 3;
                }
                if( obj.isZMax() )
                {
                    selectedVoxelMesh.addVertexY((float)cubeCorners[4].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[4].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[4].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[5].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[5].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[5].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[6].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[6].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[6].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[7].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[7].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[7].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    i += 3;
                }
                if( obj.isXMin() )
                {
                    selectedVoxelMesh.addVertexY((float)cubeCorners[0].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[0].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[0].z);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[4].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[4].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[4].z);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[7].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[7].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[7].z);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[3].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[3].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[3].z);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                }
                if( obj.isXMax() )
                {
                    selectedVoxelMesh.addVertexY((float)cubeCorners[2].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[2].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[2].z);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[6].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[6].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[6].z);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[5].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[5].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[5].z);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[1].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[1].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[1].z);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                }
                if( obj.isYMin() )
                {
                    selectedVoxelMesh.addVertexY((float)cubeCorners[0].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[0].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[0].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[1].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[1].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[1].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[5].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[5].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[5].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[4].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[4].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[4].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(1.0F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                }
                if( obj.isYMax() )
                {
                    selectedVoxelMesh.addVertexY((float)cubeCorners[7].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[7].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[7].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[6].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[6].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[6].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[2].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[2].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[2].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                    selectedVoxelMesh.addVertexY((float)cubeCorners[3].x);
                    selectedVoxelMesh.addVertexZ((float)cubeCorners[3].y);
                    selectedVoxelMesh.addVertexX((float)cubeCorners[3].z);
                    selectedVoxelMesh.addNormal(0.0F);
                    selectedVoxelMesh.addNormal(-1F);
                    selectedVoxelMesh.addNormal(0.0F);
                    i += 3;
                }
            }

            // Colors are written after all positions, in the same side order, so both streams line
            // up per vertex.
            fillVisibleColors();
            selectedVoxelMesh.rewindAll();
        }
        return i;
    }

    /**
     * Apply new section positions
     * @param xPositions
     */
    public void setXPositions(Vector xPositions) {
        // Each entry must be an Integer. It is a grid x index in the 3D layout and a percentage of
        // the x range in the is2D layout.
        if( debugEnabled )
        {
            System.out.print("x-positions ");
            for(int i = 0; i < xPositions.size(); i++)
            {
                System.out.print(xPositions.get(i) + ",");
            }

            System.out.println();
        }
        buildXSlices(xPositions);
    }

    /**
     * Sets the flags of the sides whose neighbour is empty, unselected or outside the grid.
     * @param flags
     * @param gridX
     * @param gridY
     * @param gridZ
     */
    private void markHiddenSides(byte flags[], int gridX, int gridY, int gridZ) {
        // Side indices are 0 = low z, 1 = high z, 2 = low x, 3 = high x, 4 = low y and 5 = high y.
        // A side is set to 1 at the grid border, when the neighbour's value is above 1E32, or when
        // selection at section is on and the neighbour's visibility flag is 0. Flags are only set,
        // never cleared, so callers preset the sides they always want.
        if( gridX == 0 )
        {
            flags[2] = 1;
        } else
        {
            if( voxelModel.getSliceValues()[gridX - 1][gridY][gridZ] > 1E+032F )
            {
                flags[2] = 1;
            }
            if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[gridX - 1][gridY][gridZ] == 0 )
            {
                flags[2] = 1;
            }
        }
        if( gridX == voxelModel.getSizeX() - 1 )
        {
            flags[3] = 1;
        } else
        {
            if( voxelModel.getSliceValues()[gridX + 1][gridY][gridZ] > 1E+032F )
            {
                flags[3] = 1;
            }
            if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[gridX + 1][gridY][gridZ] == 0 )
            {
                flags[3] = 1;
            }
        }
        if( gridY == 0 )
        {
            flags[4] = 1;
        } else
        {
            if( voxelModel.getSliceValues()[gridX][gridY - 1][gridZ] > 1E+032F )
            {
                flags[4] = 1;
            }
            if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[gridX][gridY - 1][gridZ] == 0 )
            {
                flags[4] = 1;
            }
        }
        if( gridY == voxelModel.getSizeY() - 1 )
        {
            flags[5] = 1;
        } else
        {
            if( voxelModel.getSliceValues()[gridX][gridY + 1][gridZ] > 1E+032F )
            {
                flags[5] = 1;
            }
            if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[gridX][gridY + 1][gridZ] == 0 )
            {
                flags[5] = 1;
            }
        }
        if( gridZ == 0 )
        {
            flags[0] = 1;
        } else
        {
            if( voxelModel.getSliceValues()[gridX][gridY][gridZ - 1] > 1E+032F )
            {
                flags[0] = 1;
            }
            if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[gridX][gridY][gridZ - 1] == 0 )
            {
                flags[0] = 1;
            }
        }
        if( gridZ == voxelModel.getSizeZ() - 1 )
        {
            flags[1] = 1;
        } else
        {
            if( voxelModel.getSliceValues()[gridX][gridY][gridZ + 1] > 1E+032F )
            {
                flags[1] = 1;
            }
            if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[gridX][gridY][gridZ + 1] == 0 )
            {
                flags[1] = 1;
            }
        }
    }

    /**
     * Builds the mesh of the x sections.
     * @param xPositions
     */
    private void buildXSlices(Vector xPositions) {
        // Works in two passes. The first counts quads to size the batch and the second writes
        // them, so both passes must apply the same skip rules.
        int l = 0;
        byte flags[] = new byte[6];
        // Alpha is fixed at 1, and the per-cell color lookups below change only the RGB entries.
        colorBuffer[3] = 1.0F;
        for(int k = 0; k < xPositions.size(); k++)
        {
            int i = ((Integer)xPositions.get(k)).intValue();
            if( voxelModel.getGridSpec().is3D )
            {
                for(int j = 0; j < voxelModel.getSizeY(); j++)
                {
                    for(int i1 = 0; i1 < voxelModel.getSizeZ(); i1++)
                    {
                        if( voxelModel.getSliceValues()[i][j][i1] > 1E+032F )
                        {
                            continue;
                        }
                        if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[i][j][i1] == 0 )
                        {
                            continue;
                        }
                        // Six sides are counted per cell, the most one cell can emit. The count is
                        // therefore an upper bound on what appendVoxelFaces writes.
                        l += 6;
                    }

                }

            }
            if( voxelModel.getGridSpec().is2D )
            {
                VoxelGrid spec = voxelModel.getGridSpec();
                // Percentage to x level. Example: rangeMinX 0, rangeMaxX 500 and position 40 give
                // 500 / 100 * 40 + 0 = 200.
                float f = (float)(spec.rangeMaxX - spec.rangeMinX) / 100F * (float)i + (float)spec.rangeMinX;
                for(int sliceIndex = 0; sliceIndex < spec.cellsB.length; sliceIndex++)
                {
                    if( viewSettings.isSelectionAtSection() && !spec.cellsB[sliceIndex].visible )
                    {
                        continue;
                    }
                    // Stopping at the first cell that starts at or beyond the level assumes cellsB
                    // is ordered by minX. Cells after that point are not examined.
                    if( spec.cellsB[sliceIndex].minX >= (double)f )
                    {
                        break;
                    }
                    // A cell counts when minX < level <= maxX.
                    if( !(spec.cellsB[sliceIndex].maxX < (double)f) )
                    {
                        l++;
                    }
                }

            }
        }
        // Above this fixed size the method returns and keeps the existing x section mesh
        // unchanged.
        if( l * 4 * 3 > 0x1e84800 )
        {
            return;
        }
        if( xSliceMesh != null )
        {
            xSliceMesh.release();
        }
        xSliceMesh = null;
        xSliceMesh = new VertexBatch(l * 4 * 3, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
        // A failed allocation leaves no x section mesh, and draw3d then skips it.
        if( !xSliceMesh.allocated )
        {
            xSliceMesh = null;
            return;
        }
        for(int i2 = 0; i2 < xPositions.size(); i2++)
        {
            int x = ((Integer)xPositions.get(i2)).intValue();
            if( voxelModel.getGridSpec().is3D )
            {
                for(int y = 0; y < voxelModel.getSizeY(); y++)
                {
                    for(int k1 = 0; k1 < voxelModel.getSizeZ(); k1++)
                    {
                        if( voxelModel.getSliceValues()[x][y][k1] > 1E+032F )
                        {
                            continue;
                        }
                        if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[x][y][k1] == 0 )
                        {
                            continue;
                        }
                        // Both x sides are always drawn for a cell on an x section.
                        // markHiddenSides adds any other exposed sides.
                        flags[2] = 1;
                        flags[3] = 1;
                        flags[0] = 0;
                        flags[1] = 0;
                        flags[4] = 0;
                        flags[5] = 0;
                        markHiddenSides(flags, x, y, k1);
                        // Fills only RGB, so the alpha of 1 stored above stays in place.
                        viewSettings.colorForCell(x, y, k1).getRGBColorComponents(colorBuffer);
                        appendVoxelFaces(x, y, k1, xSliceMesh, colorBuffer, flags);
                    }

                }

            }
            if( voxelModel.getGridSpec().is2D )
            {
                VoxelGrid spec = voxelModel.getGridSpec();
                float f1 = (float)(spec.rangeMaxX - spec.rangeMinX) / 100F * (float)x + (float)spec.rangeMinX;
                for(int sliceIndex = 0; sliceIndex < spec.cellsB.length; sliceIndex++)
                {
                    if( viewSettings.isSelectionAtSection() && !spec.cellsB[sliceIndex].visible )
                    {
                        continue;
                    }
                    if( spec.cellsB[sliceIndex].minX >= (double)f1 )
                    {
                        break;
                    }
                    if( !(spec.cellsB[sliceIndex].maxX < (double)f1) )
                    {
                        viewSettings.colorForValue(spec.cellsB[sliceIndex].colorValue, spec.cellsB[sliceIndex].saturationValue).getRGBColorComponents(colorBuffer);
                        appendXPlaneQuad(f1, spec.cellsB[sliceIndex], xSliceMesh, colorBuffer);
                    }
                }

            }
        }
        xSliceMesh.rewindAll();
    }

    /**
     * Builds the mesh of the NS section.
     */
    public void buildNsSliceMesh() {
        // Same counting and filling as buildXSlices, but for the single x index that
        // getNsSectionIndex returns.
        int l = 0;
        byte flags[] = new byte[6];
        for(int i = 0; i < 6; i++)
        {
            flags[i] = 0;
        }
        int i = viewSettings.getNsSectionIndex();
        colorBuffer[3] = 1.0F;
        if( voxelModel.getGridSpec().is3D )
        {
            for(int j = 0; j < voxelModel.getSizeY(); j++)
            {
                for(int k1 = 0; k1 < voxelModel.getSizeZ(); k1++)
                {
                    if( voxelModel.getSliceValues()[i][j][k1] > 1E+032F )
                    {
                        continue;
                    }
                    if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[i][j][k1] == 0 )
                    {
                        continue;
                    }
                    l += 6;
                }

            }

        }
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            float f = (float)(spec.rangeMaxX - spec.rangeMinX) / 100F * (float)i + (float)spec.rangeMinX;
            for(int sliceIndex = 0; sliceIndex < spec.cellsB.length; sliceIndex++)
            {
                if( viewSettings.isSelectionAtSection() && !spec.cellsB[sliceIndex].visible )
                {
                    continue;
                }
                if( spec.cellsB[sliceIndex].minX >= (double)f )
                {
                    break;
                }
                if( !(spec.cellsB[sliceIndex].maxX < (double)f) )
                {
                    l++;
                }
            }

        }
        // Above the fixed size the method returns and keeps the existing NS mesh.
        if( l * 4 * 3 > 0x1e84800 )
        {
            return;
        }
        if( nsSliceMesh != null )
        {
            nsSliceMesh.release();
        }
        nsSliceMesh = null;
        nsSliceMesh = new VertexBatch(l * 4 * 3, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
        if( !nsSliceMesh.allocated )
        {
            nsSliceMesh = null;
            return;
        }
        if( voxelModel.getGridSpec().is3D )
        {
            for(int k = 0; k < voxelModel.getSizeY(); k++)
            {
                for(int l1 = 0; l1 < voxelModel.getSizeZ(); l1++)
                {
                    if( voxelModel.getSliceValues()[i][k][l1] > 1E+032F )
                    {
                        continue;
                    }
                    if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[i][k][l1] == 0 )
                    {
                        continue;
                    }
                    // Both x sides are preset for each cell on this plane, and markHiddenSides
                    // adds the exposed ones.
                    flags[2] = 1;
                    flags[3] = 1;
                    flags[0] = 0;
                    flags[1] = 0;
                    flags[4] = 0;
                    flags[5] = 0;
                    markHiddenSides(flags, i, k, l1);
                    viewSettings.colorForCell(i, k, l1).getRGBColorComponents(colorBuffer);
                    appendVoxelFaces(i, k, l1, nsSliceMesh, colorBuffer, flags);
                }

            }

        }
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            float f1 = (float)(spec.rangeMaxX - spec.rangeMinX) / 100F * (float)i + (float)spec.rangeMinX;
            for(int sliceIndex = 0; sliceIndex < spec.cellsB.length; sliceIndex++)
            {
                if( viewSettings.isSelectionAtSection() && !spec.cellsB[sliceIndex].visible )
                {
                    continue;
                }
                if( spec.cellsB[sliceIndex].minX >= (double)f1 )
                {
                    break;
                }
                if( !(spec.cellsB[sliceIndex].maxX < (double)f1) )
                {
                    viewSettings.colorForValue(spec.cellsB[sliceIndex].colorValue, spec.cellsB[sliceIndex].saturationValue).getRGBColorComponents(colorBuffer);
                    appendXPlaneQuad(f1, spec.cellsB[sliceIndex], nsSliceMesh, colorBuffer);
                }
            }

        }
        nsSliceMesh.rewindAll();
    }

    /**
     * Apply new section positions
     * @param yPositions
     */
    public void setYPositions(Vector yPositions) {
        // Each entry must be an Integer, either a grid y index or a percentage of the y range.
        if( debugEnabled )
        {
            System.out.print("y-positions :");
            for(int i = 0; i < yPositions.size(); i++)
            {
                System.out.print(yPositions.get(i) + ",");
            }

            System.out.println();
        }
        buildYSlices(yPositions);
    }

    /**
     * Builds the mesh of the y sections.
     * @param ySections
     */
    private void buildYSlices(Vector ySections) {
        // Same two-pass scheme as buildXSlices, with y as the fixed index and cellsD ordered by
        // minY for the is2D layout.
        int l = 0;
        byte flags[] = new byte[6];
        for(int k = 0; k < ySections.size(); k++)
        {
            int i = ((Integer)ySections.get(k)).intValue();
            colorBuffer[3] = 1.0F;
            if( voxelModel.getGridSpec().is3D )
            {
                for(int j = 0; j < voxelModel.getSizeX(); j++)
                {
                    for(int i1 = 0; i1 < voxelModel.getSizeZ(); i1++)
                    {
                        if( voxelModel.getSliceValues()[j][i][i1] > 1E+032F )
                        {
                            continue;
                        }
                        if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[j][i][i1] == 0 )
                        {
                            continue;
                        }
                        l += 6;
                    }

                }

            }
            if( voxelModel.getGridSpec().is2D )
            {
                VoxelGrid spec = voxelModel.getGridSpec();
                // Percentage to y level, for example rangeMinY 0, rangeMaxY 800 and position 25
                // give 200.
                float f = (float)(spec.rangeMaxY - spec.rangeMinY) / 100F * (float)i + (float)spec.rangeMinY;
                for(int sliceIndex = 0; sliceIndex < spec.cellsD.length; sliceIndex++)
                {
                    if( viewSettings.isSelectionAtSection() && !spec.cellsD[sliceIndex].visible )
                    {
                        continue;
                    }
                    if( spec.cellsD[sliceIndex].minY >= (double)f )
                    {
                        break;
                    }
                    if( !(spec.cellsD[sliceIndex].maxY < (double)f) )
                    {
                        l++;
                    }
                }

            }
        }
        // Above the fixed size the method returns and keeps the existing y section mesh.
        if( l * 4 * 3 > 0x1e84800 )
        {
            return;
        }
        if( ySliceMesh != null )
        {
            ySliceMesh.release();
        }
        ySliceMesh = null;
        ySliceMesh = new VertexBatch(l * 4 * 3, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
        if( !ySliceMesh.allocated )
        {
            ySliceMesh = null;
            return;
        }
        for(int i2 = 0; i2 < ySections.size(); i2++)
        {
            int y = ((Integer)ySections.get(i2)).intValue();
            int i1 = 0;
            if( voxelModel.getGridSpec().is3D )
            {
                for(int x = 0; x < voxelModel.getSizeX(); x++)
                {
                    for(int k1 = 0; k1 < voxelModel.getSizeZ(); k1++)
                    {
                        if( voxelModel.getSliceValues()[x][y][k1] > 1E+032F )
                        {
                            continue;
                        }
                        if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[x][y][k1] == 0 )
                        {
                            continue;
                        }
                        // Both y sides are always drawn on a y section, and markHiddenSides adds
                        // the other exposed sides.
                        flags[2] = 0;
                        flags[3] = 0;
                        flags[0] = 0;
                        flags[1] = 0;
                        flags[4] = 1;
                        flags[5] = 1;
                        markHiddenSides(flags, x, y, k1);
                        viewSettings.colorForCell(x, y, k1).getRGBColorComponents(colorBuffer);
                        appendVoxelFaces(x, y, k1, ySliceMesh, colorBuffer, flags);
                    }

                }

            }
            if( voxelModel.getGridSpec().is2D )
            {
                VoxelGrid spec = voxelModel.getGridSpec();
                float f1 = (float)(spec.rangeMaxY - spec.rangeMinY) / 100F * (float)y + (float)spec.rangeMinY;
                for(int sliceIndex = 0; sliceIndex < spec.cellsD.length; sliceIndex++)
                {
                    if( viewSettings.isSelectionAtSection() && !spec.cellsD[sliceIndex].visible )
                    {
                        continue;
                    }
                    if( spec.cellsD[sliceIndex].minY >= (double)f1 )
                    {
                        break;
                    }
                    if( !(spec.cellsD[sliceIndex].maxY < (double)f1) )
                    {
                        viewSettings.colorForValue(spec.cellsD[sliceIndex].colorValue, spec.cellsD[sliceIndex].saturationValue).getRGBColorComponents(colorBuffer);
                        appendYPlaneQuad(f1, spec.cellsD[sliceIndex], ySliceMesh, colorBuffer);
                    }
                }

            }
        }
        ySliceMesh.rewindAll();
    }

    /**
     * Builds the mesh of the WE section.
     */
    public void buildWeSliceMesh() {
        // Single y section at the index from getEwSectionIndex, counted and filled like
        // buildYSlices. The batch is allocated for whatever count results.
        int l = 0;
        byte flags[] = new byte[6];
        int i = viewSettings.getEwSectionIndex();
        colorBuffer[3] = 1.0F;
        if( voxelModel.getGridSpec().is3D )
        {
            for(int j = 0; j < voxelModel.getSizeX(); j++)
            {
                for(int l1 = 0; l1 < voxelModel.getSizeZ(); l1++)
                {
                    if( voxelModel.getSliceValues()[j][i][l1] > 1E+032F )
                    {
                        continue;
                    }
                    if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[j][i][l1] == 0 )
                    {
                        continue;
                    }
                    l += 6;
                }

            }

        }
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            float f = (float)(spec.rangeMaxY - spec.rangeMinY) / 100F * (float)i + (float)spec.rangeMinY;
            for(int sliceIndex = 0; sliceIndex < spec.cellsD.length; sliceIndex++)
            {
                if( viewSettings.isSelectionAtSection() && !spec.cellsD[sliceIndex].visible )
                {
                    continue;
                }
                if( spec.cellsD[sliceIndex].minY >= (double)f )
                {
                    break;
                }
                if( !(spec.cellsD[sliceIndex].maxY < (double)f) )
                {
                    l++;
                }
            }

        }
        if( weSliceMesh != null )
        {
            weSliceMesh.release();
        }
        weSliceMesh = null;
        weSliceMesh = new VertexBatch(l * 4 * 3, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
        if( !weSliceMesh.allocated )
        {
            weSliceMesh = null;
            return;
        }
        if( voxelModel.getGridSpec().is3D )
        {
            for(int k = 0; k < voxelModel.getSizeX(); k++)
            {
                for(int i1 = 0; i1 < voxelModel.getSizeZ(); i1++)
                {
                    if( voxelModel.getSliceValues()[k][i][i1] > 1E+032F )
                    {
                        continue;
                    }
                    if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[k][i][i1] == 0 )
                    {
                        continue;
                    }
                    // Preset both y sides, as in buildYSlices.
                    flags[2] = 0;
                    flags[3] = 0;
                    flags[0] = 0;
                    flags[1] = 0;
                    flags[4] = 1;
                    flags[5] = 1;
                    markHiddenSides(flags, k, i, i1);
                    viewSettings.colorForCell(k, i, i1).getRGBColorComponents(colorBuffer);
                    appendVoxelFaces(k, i, i1, weSliceMesh, colorBuffer, flags);
                }

            }

        }
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            float f1 = (float)(spec.rangeMaxY - spec.rangeMinY) / 100F * (float)i + (float)spec.rangeMinY;
            for(int sliceIndex = 0; sliceIndex < spec.cellsD.length; sliceIndex++)
            {
                if( viewSettings.isSelectionAtSection() && !spec.cellsD[sliceIndex].visible )
                {
                    continue;
                }
                if( spec.cellsD[sliceIndex].minY >= (double)f1 )
                {
                    break;
                }
                if( !(spec.cellsD[sliceIndex].maxY < (double)f1) )
                {
                    viewSettings.colorForValue(spec.cellsD[sliceIndex].colorValue, spec.cellsD[sliceIndex].saturationValue).getRGBColorComponents(colorBuffer);
                    appendYPlaneQuad(f1, spec.cellsD[sliceIndex], weSliceMesh, colorBuffer);
                }
            }

        }
        weSliceMesh.rewindAll();
    }

    /**
     * Apply new section positions
     * @param zPositions
     */
    public void setZPositions(Vector zPositions) {
        // Each entry must be an Integer, either a grid z index or a percentage of the z range.
        if( debugEnabled )
        {
            System.out.print("z-positions ");
            for(int i = 0; i < zPositions.size(); i++)
            {
                System.out.print(zPositions.get(i) + ",");
            }

            System.out.println();
        }
        buildZSlices(zPositions);
    }

    /**
     * Builds the mesh of the z sections.
     * @param zSections
     */
    private void buildZSlices(Vector zSections) {
        // Same two-pass scheme with z as the fixed index. The is2D layout reads cellsF, ordered by
        // minZ.
        int l = 0;
        byte flags[] = new byte[6];
        for(int k = 0; k < zSections.size(); k++)
        {
            int i = ((Integer)zSections.get(k)).intValue();
            colorBuffer[3] = 1.0F;
            if( voxelModel.getGridSpec().is3D )
            {
                for(int j = 0; j < voxelModel.getSizeX(); j++)
                {
                    for(int i1 = 0; i1 < voxelModel.getSizeY(); i1++)
                    {
                        if( voxelModel.getSliceValues()[j][i1][i] > 1E+032F )
                        {
                            continue;
                        }
                        if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[j][i1][i] == 0 )
                        {
                            continue;
                        }
                        l += 6;
                    }

                }

            }
            if( voxelModel.getGridSpec().is2D )
            {
                VoxelGrid spec = voxelModel.getGridSpec();
                // Percentage to z level, for example rangeMinZ -50, rangeMaxZ 50 and position 30
                // give 100 / 100 * 30 - 50 = -20.
                float f = (float)(spec.rangeMaxZ - spec.rangeMinZ) / 100F * (float)i + (float)spec.rangeMinZ;
                for(int sliceIndex = 0; sliceIndex < spec.cellsF.length; sliceIndex++)
                {
                    if( viewSettings.isSelectionAtSection() && !spec.cellsF[sliceIndex].visible )
                    {
                        continue;
                    }
                    if( spec.cellsF[sliceIndex].minZ >= (double)f )
                    {
                        break;
                    }
                    if( !(spec.cellsF[sliceIndex].maxZ < (double)f) )
                    {
                        l++;
                    }
                }

            }
        }
        if( zSliceMesh != null )
        {
            zSliceMesh.release();
        }
        zSliceMesh = null;
        // This path allocates without a size limit.
        zSliceMesh = new VertexBatch(l * 4 * 3, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
        if( !zSliceMesh.allocated )
        {
            zSliceMesh = null;
            return;
        }
        for(int i2 = 0; i2 < zSections.size(); i2++)
        {
            int z = ((Integer)zSections.get(i2)).intValue();
            int i1 = 0;
            if( voxelModel.getGridSpec().is3D )
            {
                for(int x = 0; x < voxelModel.getSizeX(); x++)
                {
                    for(int y = 0; y < voxelModel.getSizeY(); y++)
                    {
                        if( voxelModel.getSliceValues()[x][y][z] > 1E+032F )
                        {
                            continue;
                        }
                        if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[x][y][z] == 0 )
                        {
                            continue;
                        }
                        // Both z sides are always drawn on a z section, and markHiddenSides adds
                        // the others.
                        flags[2] = 0;
                        flags[3] = 0;
                        flags[0] = 1;
                        flags[1] = 1;
                        flags[4] = 0;
                        flags[5] = 0;
                        markHiddenSides(flags, x, y, z);
                        viewSettings.colorForCell(x, y, z).getRGBColorComponents(colorBuffer);
                        appendVoxelFaces(x, y, z, zSliceMesh, colorBuffer, flags);
                    }

                }

            }
            if( voxelModel.getGridSpec().is2D )
            {
                VoxelGrid spec = voxelModel.getGridSpec();
                float f2 = (float)(spec.rangeMaxZ - spec.rangeMinZ) / 100F * (float)z + (float)spec.rangeMinZ;
                for(int sliceIndex = 0; sliceIndex < spec.cellsB.length; sliceIndex++)
                {
                    if( viewSettings.isSelectionAtSection() && !spec.cellsF[sliceIndex].visible )
                    {
                        continue;
                    }
                    if( spec.cellsF[sliceIndex].minZ >= (double)f2 )
                    {
                        break;
                    }
                    if( !(spec.cellsF[sliceIndex].maxZ < (double)f2) )
                    {
                        viewSettings.colorForValue(spec.cellsF[sliceIndex].colorValue, spec.cellsF[sliceIndex].saturationValue).getRGBColorComponents(colorBuffer);
                        appendZPlaneQuad(f2, spec.cellsF[sliceIndex], zSliceMesh, colorBuffer);
                    }
                }

            }
        }
        zSliceMesh.rewindAll();
    }

    /**
     * Builds the mesh of the horizontal section.
     */
    public void buildHorizontalSliceMesh() {
        // Mesh for the single z layer from getZSectionIndex. The 3D count reserves six sides per
        // cell plus one for each x or y neighbour that is the border or empty. Example: a cell at
        // x = 0, y = 0 with filled neighbours counts 6 + 2 = 8, which still covers the at most six
        // sides written.
        int l = 0;
        int z = viewSettings.getZSectionIndex();
        byte flags[] = new byte[6];
        colorBuffer[3] = 1.0F;
        if( voxelModel.getGridSpec().is3D )
        {
            for(int j = 0; j < voxelModel.getSizeX(); j++)
            {
                for(int i1 = 0; i1 < voxelModel.getSizeY(); i1++)
                {
                    if( voxelModel.getSliceValues()[j][i1][z] > 1E+032F )
                    {
                        continue;
                    }
                    if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[j][i1][z] == 0 )
                    {
                        continue;
                    }
                    if( j == 0 )
                    {
                        l++;
                    } else
                    if( voxelModel.getSliceValues()[j - 1][i1][z] > 1E+032F )
                    {
                        l++;
                    }
                    if( j == voxelModel.getSizeX() - 1 )
                    {
                        l++;
                    } else
                    if( voxelModel.getSliceValues()[j + 1][i1][z] > 1E+032F )
                    {
                        l++;
                    }
                    if( i1 == 0 )
                    {
                        l++;
                    } else
                    if( voxelModel.getSliceValues()[j][i1 - 1][z] > 1E+032F )
                    {
                        l++;
                    }
                    if( i1 == voxelModel.getSizeY() - 1 )
                    {
                        l++;
                    } else
                    if( voxelModel.getSliceValues()[j][i1 + 1][z] > 1E+032F )
                    {
                        l++;
                    }
                    l += 6;
                }

            }

        }
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            float f = (float)(spec.rangeMaxZ - spec.rangeMinZ) / 100F * (float)z + (float)spec.rangeMinZ;
            for(int sliceIndex = 0; sliceIndex < spec.cellsF.length; sliceIndex++)
            {
                if( viewSettings.isSelectionAtSection() && !spec.cellsF[sliceIndex].visible )
                {
                    continue;
                }
                if( spec.cellsF[sliceIndex].minZ >= (double)f )
                {
                    break;
                }
                if( !(spec.cellsF[sliceIndex].maxZ < (double)f) )
                {
                    l++;
                }
            }

        }
        if( horizontalSliceMesh != null )
        {
            horizontalSliceMesh.release();
        }
        horizontalSliceMesh = null;
        horizontalSliceMesh = new VertexBatch(l * 4 * 3, VertexBatch.MODE_COLORED, VertexBatch.MODE_SOLID);
        if( !horizontalSliceMesh.allocated )
        {
            horizontalSliceMesh = null;
            return;
        }
        if( voxelModel.getGridSpec().is3D )
        {
            for(int k = 0; k < voxelModel.getSizeX(); k++)
            {
                for(int j1 = 0; j1 < voxelModel.getSizeY(); j1++)
                {
                    if( voxelModel.getSliceValues()[k][j1][z] > 1E+032F )
                    {
                        continue;
                    }
                    if( viewSettings.isSelectionAtSection() && voxelModel.getVisibilityFlags()[k][j1][z] == 0 )
                    {
                        continue;
                    }
                    // Both z sides are preset, and markHiddenSides adds exposed lateral sides.
                    flags[2] = 0;
                    flags[3] = 0;
                    flags[0] = 1;
                    flags[1] = 1;
                    flags[4] = 0;
                    flags[5] = 0;
                    markHiddenSides(flags, k, j1, z);
                    viewSettings.colorForCell(k, j1, z).getRGBColorComponents(colorBuffer);
                    appendVoxelFaces(k, j1, z, horizontalSliceMesh, colorBuffer, flags);
                }

            }

        }
        if( voxelModel.getGridSpec().is2D )
        {
            VoxelGrid spec = voxelModel.getGridSpec();
            float f1 = (float)(spec.rangeMaxZ - spec.rangeMinZ) / 100F * (float)z + (float)spec.rangeMinZ;
            for(int sliceIndex = 0; sliceIndex < spec.cellsB.length; sliceIndex++)
            {
                if( viewSettings.isSelectionAtSection() && !spec.cellsF[sliceIndex].visible )
                {
                    continue;
                }
                if( spec.cellsF[sliceIndex].minZ >= (double)f1 )
                {
                    break;
                }
                if( !(spec.cellsF[sliceIndex].maxZ < (double)f1) )
                {
                    viewSettings.colorForValue(spec.cellsF[sliceIndex].colorValue, spec.cellsF[sliceIndex].saturationValue).getRGBColorComponents(colorBuffer);
                    appendZPlaneQuad(f1, spec.cellsF[sliceIndex], horizontalSliceMesh, colorBuffer);
                }
            }

        }
        horizontalSliceMesh.rewindAll();
    }

    /**
     * Builds a grid holding the smallest minZ of the visible cells at each grid point.
     * @param workBuffer
     * @return
     */
    public ElevationGrid[] buildTopSurface(int workBuffer[]) {
        // is2D layout only. It reads cellsA, which must hold at least one cell, and takes the plan
        // cell size from the x extent of the first cell. Every node starts at 1E33, and each
        // visible cell then lowers its node to the smallest minZ seen. Example: minZ 12 and then 8
        // at one node leave 8. Returns a one-element array.
        int j = -1;
        Segment grid[] = voxelModel.getGridSpec().cellsA;
        double d = grid[0].maxX - grid[0].minX;
        float cellPlanSize = (float)d;
        ElevationGrid g = new ElevationGrid(computeClipBounds(), cellPlanSize);
        g.fill(1E+033F);
        for(int sliceIndex = 0; sliceIndex < grid.length; sliceIndex++)
        {
            if( !grid[sliceIndex].visible )
            {
                continue;
            }
            // The node is found by the cell's minimum corner. A negative index means the corner
            // falls outside the grid, and the cell is skipped.
            j = g.indexAt((float)grid[sliceIndex].minX, (float)grid[sliceIndex].minY);
            if( j <= -1 )
            {
                continue;
            }
            double t = grid[sliceIndex].minZ;
            // A value still above 1E32 means the node has not been written, so the first cell
            // simply sets it.
            if( g.getRawValues()[j] > 9.9999999999999996E+031D )
            {
                g.getRawValues()[j] = (float)t;
                continue;
            }
            if( g.getRawValues()[j] > t )
            {
                g.getRawValues()[j] = (float)t;
            }
        }

        ElevationGrid meshes[] = new ElevationGrid[1];
        meshes[0] = g;
        return meshes;
    }

    /**
     * Builds a grid of the cell heights per grid point (0 = sum, 1 = maximum, 2 = minimum)
     * and prints the selected area and volume.
     * @param op
     * @return
     */
    public ElevationGrid[] computeSurfaceStats(int op) {
        // Only the is2D layout fills a grid. For any other layout the printed totals are zero and
        // the returned array holds null. Per node, op 0 sums the cell heights maxZ - minZ, op 1
        // keeps the largest and op 2 the smallest. Example: heights 2 and 3 at one node give 5, 3
        // or 2.
        int gridIndex = -1;
        double globalTotal = 0.0D;
        // This local shadows the field of the same name. The field's selection count is left
        // untouched.
        int visibleCount = 0;
		float cellSize = 0.0F;
        ElevationGrid grid = null;
        if( voxelModel.getGridSpec().is2D )
        {
            Segment[] baseGrid = voxelModel.getGridSpec().cellsA;
            double cellPlanSize = baseGrid[0].maxX - baseGrid[0].minX;
            grid = new ElevationGrid(computeClipBounds(), (float)cellPlanSize);
            grid.fill(1E+033F);
            for(int i = 0; i < baseGrid.length; i++)
            {
                if( !baseGrid[i].visible )
                {
                    continue;
                }
                gridIndex = grid.indexAt((float)baseGrid[i].minX, (float)baseGrid[i].minY);
                if( gridIndex <= -1 )
                {
                    continue;
                }
                float newZ = (float)(baseGrid[i].maxZ - baseGrid[i].minZ);
                // The first visible cell at a node sets its height and adds one to the node count.
                // Later cells at the same node only add to the height total.
                if( grid.getRawValues()[gridIndex] > 9.9999999999999996E+031D )
                {
                    grid.getRawValues()[gridIndex] = newZ;
                    globalTotal += newZ;
                    visibleCount++;
                    continue;
                }
                // Any op other than 0, 1 or 2 keeps the first height per node and adds only those
                // heights to the total.
                if( op == 0 )
                {
                    grid.getRawValues()[gridIndex] += newZ;
                    globalTotal += newZ;
                }
                if( op == 1 )
                {
                    if( grid.getRawValues()[gridIndex] < newZ )
                    {
                        grid.getRawValues()[gridIndex] = newZ;
                    }
                    globalTotal += newZ;
                }
                if( op == 2 )
                {
                    if( grid.getRawValues()[gridIndex] > newZ )
                    {
                        grid.getRawValues()[gridIndex] = newZ;
                    }
                    globalTotal += newZ;
                }
            }
        }
        // Fixed symbols give '.' as decimal and ',' as grouping separator whatever the locale.
        // Example: 1234567.891 prints as 1,234,567.89, and 0.5 prints as .50 because the integer
        // digits are optional.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        DecimalFormat formatter = new DecimalFormat("###,###,###.00", symbols);
        System.out.println();
        // Both plan sides use cellWidthX. Example: cellWidthX 10, four nodes and summed height 30
        // give area 4 * 100 = 400 and volume 30 * 100 = 3000.
        double totalVolume = globalTotal * voxelModel.getCellWidthX() * voxelModel.getCellWidthX();
        double totalArea = (double)visibleCount * voxelModel.getCellWidthX() * voxelModel.getCellWidthX();
        System.out.println(getName() + ":");
        System.out.println(" selected area   (m2)= " + formatter.format(totalArea));
        System.out.println(" selected volume (m3)= " + formatter.format(totalVolume));
        System.out.println("________________________________________________________");
        System.out.println();
        ElevationGrid meshes[] = new ElevationGrid[1];
        meshes[0] = grid;
        return meshes;
    }

    /**
     * Builds a grid holding the largest maxZ of the visible cells at each grid point.
     * @param mask
     * @return
     */
    public ElevationGrid[] buildBottomSurface(int mask[]) {
        // Counterpart of buildTopSurface that keeps the largest maxZ per node. Example: maxZ 15
        // and then 20 at one node leave 20. It needs a non-empty cellsA and returns a one-element
        // array.
        int base = -1;
        Segment grid[] = voxelModel.getGridSpec().cellsA;
		float cellPlanSize = 0.0F;
        cellPlanSize = (float)(grid[0].maxX - grid[0].minX);
        ElevationGrid g = new ElevationGrid(computeClipBounds(), cellPlanSize);
        g.fill(1E+033F);
        for(int sliceIndex = 0; sliceIndex < grid.length; sliceIndex++)
        {
            if( !grid[sliceIndex].visible )
            {
                continue;
            }
            base = g.indexAt((float)grid[sliceIndex].minX, (float)grid[sliceIndex].minY);
            if( base <= -1 )
            {
                continue;
            }
            float t = (float)grid[sliceIndex].maxZ;
            // A value still above 1E32 marks a node that has not been written, so the first cell
            // sets it directly.
            if( g.getRawValues()[base] > 9.9999999999999996E+031D )
            {
                g.getRawValues()[base] = t;
                continue;
            }
            if( g.getRawValues()[base] < t )
            {
                g.getRawValues()[base] = t;
            }
        }

        ElevationGrid meshes[] = new ElevationGrid[1];
        meshes[0] = g;
        return meshes;
    }

    /**
     * Shows the view settings for editing.
     */
    @Override
    public final void refresh() {
        // Refreshing this layer opens its settings for editing.
        viewSettings.showForEditing();
    }

    /**
     * Prints the last OpenGL error in debug mode.
     * @param gl
     * @param glu
     * @param label
     */
    private void checkGlError(GL2 gl, GLU glu, String label) {
        // Does nothing outside debug mode. glGetError returns and clears one pending error code,
        // and any nonzero code is printed to stderr together with the caller's label.
        if( !debugEnabled )
        {
            return;
        }
        int err = gl.glGetError();
        if( err != 0 )
        {
            String msg = glu.gluErrorString(err);
            System.err.println(label);
            System.err.println(getName() + "  OpenGL error : " + msg);
        }
    }

    /**
     * Releases the meshes.
     */
    public void disposeMeshes() {
        // Releases the selected voxel, x, y and z section meshes and the first iso buffer, then
        // nulls them. The NS, WE and horizontal meshes and the second and third iso buffers are
        // not touched here.
        if( selectedVoxelMesh != null )
        {
            selectedVoxelMesh.release();
        }
        if( xSliceMesh != null )
        {
            xSliceMesh.release();
        }
        if( ySliceMesh != null )
        {
            ySliceMesh.release();
        }
        if( zSliceMesh != null )
        {
            zSliceMesh.release();
        }
        if( isoSurfaceMesh != null )
        {
            isoSurfaceMesh.release();
        }
        isoSurfaceMesh = null;
        selectedVoxelMesh = null;
        xSliceMesh = null;
        ySliceMesh = null;
        zSliceMesh = null;
    }

    /**
     * Marks the sides of a voxel that lie on the border of the grid or of the selection.
     * @param voxel
     */
    private void markBoundaryFlags(GridPoint voxel) {
        // Sets the field of each exposed side to 1. A side is exposed on the grid border or when
        // the neighbour's visibility flag is 0. Fields are only set, never cleared.
        if( voxel.x == 0 )
        {
            voxel.xMinExposed = 1;
        }
        if( voxel.x == voxelModel.getSizeX() - 1 )
        {
            voxel.xMaxExposed = 1;
        }
        if( voxel.y == 0 )
        {
            voxel.yMinExposed = 1;
        }
        if( voxel.y == voxelModel.getSizeY() - 1 )
        {
            voxel.yMaxExposed = 1;
        }
        if( voxel.z == 0 )
        {
            voxel.zMinExposed = 1;
        }
        if( voxel.z == voxelModel.getSizeZ() - 1 )
        {
            voxel.zMaxExposed = 1;
        }
        // Unlike markHiddenSides, only neighbour visibility flags count here; a neighbour's value
        // is not checked.
        if( voxel.x > 0 && voxelModel.getVisibilityFlags()[voxel.x - 1][voxel.y][voxel.z] == 0 )
        {
            voxel.xMinExposed = 1;
        }
        if( voxel.x < voxelModel.getSizeX() - 1 && voxelModel.getVisibilityFlags()[voxel.x + 1][voxel.y][voxel.z] == 0 )
        {
            voxel.xMaxExposed = 1;
        }
        if( voxel.y < voxelModel.getSizeY() - 1 && voxelModel.getVisibilityFlags()[voxel.x][voxel.y + 1][voxel.z] == 0 )
        {
            voxel.yMaxExposed = 1;
        }
        if( voxel.y > 0 && voxelModel.getVisibilityFlags()[voxel.x][voxel.y - 1][voxel.z] == 0 )
        {
            voxel.yMinExposed = 1;
        }
        if( voxel.z < voxelModel.getSizeZ() - 1 && voxelModel.getVisibilityFlags()[voxel.x][voxel.y][voxel.z + 1] == 0 )
        {
            voxel.zMaxExposed = 1;
        }
        if( voxel.z > 0 && voxelModel.getVisibilityFlags()[voxel.x][voxel.y][voxel.z - 1] == 0 )
        {
            voxel.zMinExposed = 1;
        }
    }

    /**
     * draw to 2D  rasterizing fillRect
     * @param g
     * @param pixelOrigin
     */
    @Override
    public final void draw(Graphics g, Point2D.Double pixelOrigin) {
        // Entry types follow the grid kind, as updateHorizontalSectionCells builds them: IndexTri
        // for the 3D layout and Segment for is2D. That method must run again when the grid kind or
        // section changes.
        for(int i = 0; i < horizontalSectionCells.size(); i++)
        {
            if( voxelModel.getGridSpec().is3D )
            {
                IndexTri tri = (IndexTri)horizontalSectionCells.get(i);
                if( viewSettings.isSelectionAtSection() )
                {
                    // The selection filter for 3D cells is applied here at draw time, so changing
                    // the selection needs no rebuild of the list.
                    if( voxelModel.getVisibilityFlags()[tri.a][tri.b][tri.c] != 1 )
                    {
                        continue;
                    }
                }
                g.setColor(viewSettings.colorForCell(tri.a, tri.b, tri.c));
                double xmin = bounds2.minX + (double)tri.a * voxelModel.getCellWidthX();
                double ymin = bounds2.minY + (double)tri.b * voxelModel.getCellWidthY();
                double xmax = bounds2.minX + (double)(tri.a + 1) * voxelModel.getCellWidthX();
                double ymax = bounds2.minY + (double)(tri.b + 1) * voxelModel.getCellWidthY();
                // World to pixel mapping. x goes to (x - origin.x) / scaleFactor - 0.5 and y is
                // flipped to (origin.y - ymax) / scaleFactor - 0.5, and the extra pixel in width
                // and height closes gaps between neighbouring cells. Example: origin.x 1000,
                // scaleFactor 2 and xmin 1010 give (10 / 2 - 0.5) = 4.5, which truncates to pixel
                // 4.
                g.fillRect((int)((xmin - pixelOrigin.x) / (double)scaleFactor - 0.5D), (int)((pixelOrigin.y - ymax) / (double)scaleFactor - 0.5D), (int)((xmax - xmin) / (double)scaleFactor + 1.0D), (int)((ymax - ymin) / (double)scaleFactor) + 1);
            }
            if( voxelModel.getGridSpec().is2D )
            {
                Segment sd = (Segment)horizontalSectionCells.get(i);
                if( !viewSettings.isSelectionAtSection() || sd.visible )
                {
                    g.setColor(viewSettings.colorForValue(sd.colorValue, sd.saturationValue));
                    g.fillRect((int)((sd.minX - pixelOrigin.x) / (double)scaleFactor - 0.5D), (int)((pixelOrigin.y - sd.maxY) / (double)scaleFactor - 0.5D), (int)((sd.maxX - sd.minX) / (double)scaleFactor + 1.0D), (int)((sd.maxY - sd.minY) / (double)scaleFactor) + 1);
                }
            }
        }

    }

	/**
     * Draws the sections, the selected voxels, the points and the iso surfaces in 3D;
     * with a pick id the pickable parts are drawn for picking.
     * @param gl
     * @param glu
     * @param pickId
     * @param wrapangle
     * @param preview
     */
    @Override
    public void draw3d(GL2 gl, GLU glu, int pickId, double wrapangle, boolean preview) {
        // Nothing is drawn before a model has been set.
        if( voxelModel == null )
        {
            return;
        }
        // Hidden layers are skipped unless a preview is drawn.
        if( !visible && !preview )
        {
            return;
        }
        // A pick pass draws each enabled part with pickShader under its own id, paired with a
        // LogEntry added to points so the id maps back to the part. Ids count up from
        // points.size() + 1000 in this order: WE, NS and horizontal percent sections, then the
        // fixed NS, WE and horizontal sections, the selected voxels and the first iso surface. The
        // second and third iso surfaces get no pick id.
        if( pickId != -1 )
        {
            // Any previously picked voxel is forgotten, which also removes the black cube outline.
            clearPick();
            int indext = points.size() + 1000;
            if( viewSettings.isEwPercent() && ySliceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("WE-section");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                ySliceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isNsPercent() && xSliceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("NS-section");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                xSliceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isZPercent() && zSliceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("Horizontal section");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                zSliceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isNsSection() && nsSliceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("NS-section");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                nsSliceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isEwSection() && weSliceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("WE-section");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                weSliceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isZSection() && horizontalSliceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("Horizontal section");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                horizontalSliceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isShowSelected() && selectedVoxelMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("Selected voxel");
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                selectedVoxelMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            if( viewSettings.isIso1Enabled() && isoSurfaceMesh != null )
            {
                LogEntry feature = new LogEntry(indext, "VOXEL-model : " + getName(), this);
                feature.addLine("Iso surface value :" + viewSettings.getIso1Value());
                points.add(feature);
                PickPass.applyPickUniforms(gl, glu, indext);
                isoSurfaceMesh.draw(gl, glu, "pickShader");
                indext++;
            }
            // Leaves GL_POLYGON_OFFSET_FILL enabled after the pick meshes.
            gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
        }
        // Only the first entry is tested here. Every entry is cast to app.math.Segment below, so
        // the list must hold only those and must not be empty.
        if( viewSettings.isPointsShown() && pickedPoints != null && (pickedPoints.get(0) instanceof app.math.Segment) )
        {
            // Sphere radius is a fraction of the model width: width / 100 * pointRadiusFactor.
            // Example: width 2000 and setPointRadiusPercent(50) give 2000 / 100 * 0.5 = 10.
            double radius = (getSliceBounds().maxX - getSliceBounds().minX) / 100D * pointRadiusFactor;
            // Spheres use pickShader in the pick pass and phongShader otherwise, so picked points
            // can be identified.
            if( pickId != -1 )
            {
                gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "pickShader"));
            } else
            {
                gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
            }
            // More points give a coarser tessellation step of Math.PI / slices: up to 200 points
            // use 16, up to 500 use 12, up to 1000 use 8, and above that 4. Example: 300 points
            // give π/12.
            int slices = 16;
            if( pickedPoints.size() > 200 )
            {
                slices = 12;
            }
            if( pickedPoints.size() > 500 )
            {
                slices = 8;
            }
            if( pickedPoints.size() > 1000 )
            {
                slices = 4;
            }
            Vector sphere = GeometryUtil.sphereTriangles(radius, Math.PI / slices);
            // points has grown during the section entries above, so point ids continue after the
            // section ids.
            int indexeq = points.size() + 1000;
            for(int i = 0; i < pickedPoints.size(); i++)
            {
                app.math.Segment value = (app.math.Segment)pickedPoints.get(i);
                viewSettings.colorForDouble(value.value).getRGBColorComponents(colorBuffer);
                gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                if( pickId != -1 )
                {
                    LogEntry pointFeature = new LogEntry(indexeq, "Point : " + value.value, this);
                    points.add(pointFeature);
                    PickPass.applyPickUniforms(gl, glu, indexeq);
                    indexeq++;
                }
                gl.glBegin(GL2.GL_QUADS);
                // The sphere vector alternates a vertex offset and its normal, hence the step of
                // two. Only the z offset is divided by wrapangle.
                for(int j = 0; j < sphere.size(); j += 2)
                {
					Point3d point = (Point3d)sphere.get(j);
                    Vector3d normal = (Vector3d)sphere.get(j + 1);
                    gl.glNormal3d(normal.x, normal.y, normal.z);
                    SceneView.emitVertex(gl, value.x + point.x, value.y + point.y, value.z + point.z / wrapangle);
                }

                gl.glEnd();
            }
        }
        // A pick pass ends here, so the cube outline, the shaded sections and the iso surfaces are
        // drawn only in a normal pass.
        if( pickId != -1 )
        {
            return;
        }
        // Outlines the picked cell in black with lines of width 2. The corners are computed like
        // those in appendVoxelFaces, from the grid index and bounds2.
        if( pickedIndex != null )
        {
            cubeCorners[0].x = bounds2.minX + (double)pickedIndex[0] * voxelModel.getCellWidthX();
            cubeCorners[0].y = bounds2.minY + (double)pickedIndex[1] * voxelModel.getCellWidthY();
            cubeCorners[0].z = bounds2.minZ + (double)pickedIndex[2] * voxelModel.getCellWidthZ();
            cubeCorners[1].x = bounds2.minX + (double)(pickedIndex[0] + 1) * voxelModel.getCellWidthX();
            cubeCorners[1].y = bounds2.minY + (double)pickedIndex[1] * voxelModel.getCellWidthY();
            cubeCorners[1].z = bounds2.minZ + (double)pickedIndex[2] * voxelModel.getCellWidthZ();
            cubeCorners[2].x = bounds2.minX + (double)(pickedIndex[0] + 1) * voxelModel.getCellWidthX();
            cubeCorners[2].y = bounds2.minY + (double)(pickedIndex[1] + 1) * voxelModel.getCellWidthY();
            cubeCorners[2].z = bounds2.minZ + (double)pickedIndex[2] * voxelModel.getCellWidthZ();
            cubeCorners[3].x = bounds2.minX + (double)pickedIndex[0] * voxelModel.getCellWidthX();
            cubeCorners[3].y = bounds2.minY + (double)(pickedIndex[1] + 1) * voxelModel.getCellWidthY();
            cubeCorners[3].z = bounds2.minZ + (double)pickedIndex[2] * voxelModel.getCellWidthZ();
            cubeCorners[4].x = bounds2.minX + (double)pickedIndex[0] * voxelModel.getCellWidthX();
            cubeCorners[4].y = bounds2.minY + (double)pickedIndex[1] * voxelModel.getCellWidthY();
            cubeCorners[4].z = bounds2.minZ + (double)(pickedIndex[2] + 1) * voxelModel.getCellWidthZ();
            cubeCorners[5].x = bounds2.minX + (double)(pickedIndex[0] + 1) * voxelModel.getCellWidthX();
            cubeCorners[5].y = bounds2.minY + (double)pickedIndex[1] * voxelModel.getCellWidthY();
            cubeCorners[5].z = bounds2.minZ + (double)(pickedIndex[2] + 1) * voxelModel.getCellWidthZ();
            cubeCorners[6].x = bounds2.minX + (double)(pickedIndex[0] + 1) * voxelModel.getCellWidthX();
            cubeCorners[6].y = bounds2.minY + (double)(pickedIndex[1] + 1) * voxelModel.getCellWidthY();
            cubeCorners[6].z = bounds2.minZ + (double)(pickedIndex[2] + 1) * voxelModel.getCellWidthZ();
            cubeCorners[7].x = bounds2.minX + (double)pickedIndex[0] * voxelModel.getCellWidthX();
            cubeCorners[7].y = bounds2.minY + (double)(pickedIndex[1] + 1) * voxelModel.getCellWidthY();
            cubeCorners[7].z = bounds2.minZ + (double)(pickedIndex[2] + 1) * voxelModel.getCellWidthZ();
            Color.BLACK.getRGBColorComponents(colorBuffer);
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glLineWidth(2.0F);
            // GL_LINES: 24 vertices give the 12 cube edges, four in the low ring, four in the
            // high ring and four verticals.
            gl.glBegin(GL2.GL_LINES);
            SceneView.emitVertex(gl, cubeCorners[0].x, cubeCorners[0].y, cubeCorners[0].z);
            SceneView.emitVertex(gl, cubeCorners[1].x, cubeCorners[1].y, cubeCorners[1].z);
            SceneView.emitVertex(gl, cubeCorners[1].x, cubeCorners[1].y, cubeCorners[1].z);
            SceneView.emitVertex(gl, cubeCorners[2].x, cubeCorners[2].y, cubeCorners[2].z);
            SceneView.emitVertex(gl, cubeCorners[2].x, cubeCorners[2].y, cubeCorners[2].z);
            SceneView.emitVertex(gl, cubeCorners[3].x, cubeCorners[3].y, cubeCorners[3].z);
            SceneView.emitVertex(gl, cubeCorners[3].x, cubeCorners[3].y, cubeCorners[3].z);
            SceneView.emitVertex(gl, cubeCorners[0].x, cubeCorners[0].y, cubeCorners[0].z);
            SceneView.emitVertex(gl, cubeCorners[4].x, cubeCorners[4].y, cubeCorners[4].z);
            SceneView.emitVertex(gl, cubeCorners[5].x, cubeCorners[5].y, cubeCorners[5].z);
            SceneView.emitVertex(gl, cubeCorners[5].x, cubeCorners[5].y, cubeCorners[5].z);
            SceneView.emitVertex(gl, cubeCorners[6].x, cubeCorners[6].y, cubeCorners[6].z);
            SceneView.emitVertex(gl, cubeCorners[6].x, cubeCorners[6].y, cubeCorners[6].z);
            SceneView.emitVertex(gl, cubeCorners[7].x, cubeCorners[7].y, cubeCorners[7].z);
            SceneView.emitVertex(gl, cubeCorners[7].x, cubeCorners[7].y, cubeCorners[7].z);
            SceneView.emitVertex(gl, cubeCorners[4].x, cubeCorners[4].y, cubeCorners[4].z);
            SceneView.emitVertex(gl, cubeCorners[0].x, cubeCorners[0].y, cubeCorners[0].z);
            SceneView.emitVertex(gl, cubeCorners[4].x, cubeCorners[4].y, cubeCorners[4].z);
            SceneView.emitVertex(gl, cubeCorners[1].x, cubeCorners[1].y, cubeCorners[1].z);
            SceneView.emitVertex(gl, cubeCorners[5].x, cubeCorners[5].y, cubeCorners[5].z);
            SceneView.emitVertex(gl, cubeCorners[2].x, cubeCorners[2].y, cubeCorners[2].z);
            SceneView.emitVertex(gl, cubeCorners[6].x, cubeCorners[6].y, cubeCorners[6].z);
            SceneView.emitVertex(gl, cubeCorners[3].x, cubeCorners[3].y, cubeCorners[3].z);
            SceneView.emitVertex(gl, cubeCorners[7].x, cubeCorners[7].y, cubeCorners[7].z);
            gl.glEnd();
        }
        // Percent sections drawn with shading. The WE option draws ySliceMesh, the NS option
        // xSliceMesh and the Z option zSliceMesh.
        if( viewSettings.isEwPercent() && ySliceMesh != null )
        {
            if( viewSettings.isEdgesShown() )
            {
                // Edge display works in two passes. The filled pass (GL_FILL) gets a polygon
                // offset of 1, 1, which pushes it slightly back. A line pass (GL_LINE) with
                // GL_LIGHTING off and no shader then draws the edges on top. Lighting is
                // switched back on afterwards.
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
            }
            ySliceMesh.draw(gl, glu, "phongPerVertexShader");
            if( viewSettings.isEdgesShown() )
            {
                gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glLineWidth(1.0F);
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                ySliceMesh.draw(gl, glu, null);
                gl.glEnable(GL2.GL_LIGHTING);
            }
        }
        if( viewSettings.isNsPercent() && xSliceMesh != null )
        {
            if( viewSettings.isEdgesShown() )
            {
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
            }
            xSliceMesh.draw(gl, glu, "phongPerVertexShader");
            if( viewSettings.isEdgesShown() )
            {
                gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glLineWidth(1.0F);
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                xSliceMesh.draw(gl, glu, null);
                gl.glEnable(GL2.GL_LIGHTING);
            }
        }
        if( viewSettings.isZPercent() && zSliceMesh != null )
        {
            if( viewSettings.isEdgesShown() )
            {
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
            }
            zSliceMesh.draw(gl, glu, "phongPerVertexShader");
            if( viewSettings.isEdgesShown() )
            {
                gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glLineWidth(1.0F);
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                zSliceMesh.draw(gl, glu, null);
                gl.glEnable(GL2.GL_LIGHTING);
            }
        }
        // visibleCount rather than the mesh decides here. drawSelectedVoxelMesh then skips quietly
        // when the mesh is null.
        if( viewSettings.isShowSelected() && visibleCount > 0 )
        {
            // Weak GL_SPECULAR and low GL_SHININESS for the selected voxels.
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[] {0.1F, 0.1F, 0.1F, 0.1F}, 0);
            gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.03F);
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
            if( viewSettings.isEdgesShown() )
            {
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
            }
			// The cut polygons lie in the clip plane. The voxel mesh drawn after them uses the
			// clip plane uniforms from clipPlane.
			drawFaces(gl, glu);
            clipPlane.applyUniforms(gl, glu, "phongPerVertexShaderCP");
            drawSelectedVoxelMesh(gl, glu, "phongPerVertexShaderCP");
            // Offset factors go back to 0 after the filled pass, before the optional edge pass.
            gl.glPolygonOffset(0.0F, 0.0F);
            if( viewSettings.isEdgesShown() )
            {
                gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glDisable(GL2.GL_LIGHTING);
                gl.glLineWidth(1.0F);
                gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                clipPlane.applyUniforms(gl, glu, "simpleShader");
                drawSelectedVoxelMesh(gl, glu, "simpleShader");
                gl.glEnable(GL2.GL_LIGHTING);
            }
        }
        // Fixed sections, each with the same two-pass edge pattern as the percent sections.
        if( viewSettings.isNsSection() || viewSettings.isEwSection() || viewSettings.isZSection() )
        {
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[] {0.1F, 0.1F, 0.1F, 0.1F}, 0);
            gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.03F);
            if( nsSliceMesh != null && viewSettings.isNsSection() )
            {
                if( viewSettings.isEdgesShown() )
                {
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                    gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(1.0F, 1.0F);
                }
                drawNsSliceMesh(gl, glu, "phongPerVertexShader");
                if( viewSettings.isEdgesShown() )
                {
                    gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                    gl.glDisable(GL2.GL_LIGHTING);
                    gl.glLineWidth(1.0F);
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                    // A mesh is drawn a second time as lines only while its buffer is allocated.
                    if( nsSliceMesh.allocated )
                    {
                        drawNsSliceMesh(gl, glu, null);
                    }
                    gl.glEnable(GL2.GL_LIGHTING);
                }
            }
            if( weSliceMesh != null && viewSettings.isEwSection() )
            {
                if( viewSettings.isEdgesShown() )
                {
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                    gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(1.0F, 1.0F);
                }
                if( weSliceMesh.allocated )
                {
                    drawWeSliceMesh(gl, glu, "phongPerVertexShader");
                }
                if( viewSettings.isEdgesShown() )
                {
                    gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                    gl.glDisable(GL2.GL_LIGHTING);
                    gl.glLineWidth(1.0F);
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                    if( weSliceMesh.allocated )
                    {
                        drawWeSliceMesh(gl, glu, null);
                    }
                    gl.glEnable(GL2.GL_LIGHTING);
                }
            }
            if( horizontalSliceMesh != null && viewSettings.isZSection() )
            {
                if( viewSettings.isEdgesShown() )
                {
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
                    gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(1.0F, 1.0F);
                }
                drawHorizontalSliceMesh(gl, glu, "phongPerVertexShader");
                if( viewSettings.isEdgesShown() )
                {
                    gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
                    gl.glDisable(GL2.GL_LIGHTING);
                    gl.glLineWidth(1.0F);
                    gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_LINE);
                    drawHorizontalSliceMesh(gl, glu, null);
                    gl.glEnable(GL2.GL_LIGHTING);
                }
            }
        }
        // All three iso surfaces follow one pattern. The render buffer is built lazily when it is
        // null, because the level setters release and null it. A transparency above 0 turns on
        // blending with depth writes off. Afterwards blending, the depth mask and the program are
        // reset so later layers are unaffected.
        if( isoSurface != null && viewSettings.isIso1Enabled() )
        {
            // Rebuilt lazily because the level setters release and null the buffer.
            if( isoSurfaceMesh == null )
            {
                updateIsoMesh();
            }
            if( MainApp.useShaders )
            {
                gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
            }
            checkGlError(gl, glu, "phong");
            gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.3F);
            viewSettings.colorForDouble(viewSettings.getIso1Value()).getRGBColorComponents(colorBuffer);
            // transparency is kept in a field, and getScale returns it, so it reflects the last iso
            // surface drawn.
            transparency = viewSettings.getIso1Transparency();
            if( transparency > 0.0F )
            {
                colorBuffer[3] = 1.0F - transparency;
            } else
            {
                colorBuffer[3] = 1.0F;
            }
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
            if( transparency > 0.0F )
            {
                gl.glEnable(GL2.GL_BLEND);
                gl.glBlendEquation(GL2.GL_FUNC_ADD);
                gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
                gl.glDepthMask(false);
            } else
            {
                gl.glDisable(GL2.GL_BLEND);
                gl.glDepthMask(true);
            }
            // If no buffer could be built, only the material and blend state are set, and the
            // reset below still runs.
            if( isoSurfaceMesh != null )
            {
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
                isoSurfaceMesh.draw(gl, glu, "phongShader");
            }
            gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
            gl.glDisable(GL2.GL_BLEND);
            gl.glDepthMask(true);
            gl.glUseProgram(0);
        }
        if( secondSurface != null && viewSettings.isIso2Enabled() )
        {
            if( secondSurfaceMesh == null )
            {
                updateSecondMesh();
            }
            if( MainApp.useShaders )
            {
                gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
            }
            checkGlError(gl, glu, "phong");
            gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.3F);
            viewSettings.colorForDouble(viewSettings.getIso2Value()).getRGBColorComponents(colorBuffer);
            transparency = viewSettings.getIso2Transparency();
            if( transparency > 0.0F )
            {
                colorBuffer[3] = 1.0F - transparency;
            } else
            {
                colorBuffer[3] = 1.0F;
            }
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
            if( transparency > 0.0F )
            {
                gl.glEnable(GL2.GL_BLEND);
                // GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA blending. The separate equations add the
                // color (GL_FUNC_ADD) and take the larger alpha (GL_MAX).
                gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
                gl.glBlendEquationSeparate(GL2.GL_FUNC_ADD, GL2.GL_MAX);
                gl.glDepthMask(false);
            } else
            {
                gl.glDisable(GL2.GL_BLEND);
                gl.glDepthMask(true);
            }
            if( secondSurfaceMesh != null )
            {
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
                secondSurfaceMesh.draw(gl, glu, "phongShader");
            }
            gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
            gl.glDisable(GL2.GL_BLEND);
            gl.glDepthMask(true);
            gl.glUseProgram(0);
        }
        if( thirdSurface != null && viewSettings.isIso3Enabled() )
        {
            if( thirdSurfaceMesh == null )
            {
                updateThirdMesh();
            }
            if( MainApp.useShaders )
            {
                gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
            }
            checkGlError(gl, glu, "phong");
            gl.glMaterialf(GL2.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.3F);
            viewSettings.colorForDouble(viewSettings.getIso3Value()).getRGBColorComponents(colorBuffer);
            transparency = viewSettings.getIso3Transparency();
            if( transparency > 0.0F )
            {
                colorBuffer[3] = 1.0F - transparency;
            } else
            {
                colorBuffer[3] = 1.0F;
            }
            gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
            if( transparency > 0.0F )
            {
                gl.glEnable(GL2.GL_BLEND);
                gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
                gl.glBlendEquationSeparate(GL2.GL_FUNC_ADD, GL2.GL_MAX);
                gl.glDepthMask(false);
            } else
            {
                gl.glDisable(GL2.GL_BLEND);
                gl.glDepthMask(true);
            }
            if( thirdSurfaceMesh != null )
            {
                gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
                gl.glPolygonOffset(1.0F, 1.0F);
                thirdSurfaceMesh.draw(gl, glu, "phongShader");
            }
            gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
            gl.glDisable(GL2.GL_BLEND);
            gl.glDepthMask(true);
            gl.glUseProgram(0);
        }
        // Reports one pending GL error in debug mode, labelled as the end of this method.
        checkGlError(gl, glu, "VoxelViewObject end draw3d");
    }

    /**
     * 3D rendering  of sections in 2D view
     * @param gl
     * @param glu
     * @param pickId
     * @param wrapangle
     * @param preview
     * @param name
     */
    public void drawSectionPolygons(GL2 gl, GLU glu, int pickId, double wrapangle, boolean preview, String name) {
        // Draws the cells stored by computeSection under this section name as vertical quads.
        // Nothing is drawn before a section of that name has been computed.
        if( voxelModel == null )
        {
            return;
        }
        if( sectionPolylines == null )
        {
            return;
        }
        Vector vo = (Vector)sectionPolylines.get(name);
        if( vo == null )
        {
            return;
        }
        // Same id base as draw3d. A pick pass registers one LogEntry for the whole section.
        int index = points.size() + 1000;
        if( MainApp.useShaders )
        {
            // Program 0 selects the fixed-function pipeline, which the glColor3f and
            // GL_COLOR_MATERIAL calls below depend on.
            gl.glUseProgram(0);
        }
        if( pickId != -1 )
        {
            LogEntry feature = new LogEntry(index, "VOXEL-model in section " + name, this);
            points.add(feature);
            PickPass.applyPickUniforms(gl, glu, index);
        }
        Point3d a = new Point3d();
        Point3d b = new Point3d();
        Point3d c = new Point3d();
        // Flat shading (GL_FLAT), filled polygons and GL_COLOR_MATERIAL, so the
        // glColor3f calls below set the material color.
        gl.glShadeModel(GL2.GL_FLAT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
        gl.glEnable(GL2.GL_COLOR_MATERIAL);
        // One GL_QUADS block for all cells. Between glBegin and glEnd only normal, color and
        // vertex calls are allowed, so the program and pick setup must stay above this line.
        gl.glBegin(GL2.GL_QUADS);
        for(int i = 0; i < vo.size(); i++)
        {
            // a and c are the lower plan point and b the upper one. Each quad runs a top, b top, b
            // bottom, c bottom, a vertical wall along the section between the two cut points. The
            // normal comes from a, b and c.
            BoundsPair pz = (BoundsPair)vo.get(i);
            a.x = pz.lower.x;
            a.y = pz.lower.y;
            b.x = pz.upper.x;
            b.y = pz.upper.y;
            c.x = pz.lower.x;
            c.y = pz.lower.y;
            Vector vs = pz.items;
            if( voxelModel.getGridSpec().is2D )
            {
                viewSettings.colorForValue(pz.model.colorValue, pz.model.saturationValue).getRGBColorComponents(colorBuffer);
                a.z = pz.model.maxZ;
                b.z = pz.model.maxZ;
                c.z = pz.model.minZ;
                Vector3f normal = NormalCalculator.computeNormal(a, b, c);
                gl.glNormal3f(normal.x, normal.y, normal.z);
                gl.glColor3f(colorBuffer[0], colorBuffer[1], colorBuffer[2]);
                SceneView.emitVertex(gl, a.x, a.y, a.z);
                SceneView.emitVertex(gl, b.x, b.y, b.z);
                SceneView.emitVertex(gl, b.x, b.y, c.z);
                SceneView.emitVertex(gl, c.x, c.y, c.z);
            }
            if( voxelModel.getGridSpec().is3D )
            {
                for(int pt = 0; pt < vs.size(); pt++)
                {
                    ModelPlacement mp = (ModelPlacement)vs.get(pt);
                    Color c5 = viewSettings.colorForCell(mp.getCol(), mp.getRow(), mp.getLayer());
                    // Cells with a value at or above 1E32, or whose color has alpha 0, are
                    // skipped.
                    if( !(voxelModel.getValues()[mp.getCol()][mp.getRow()][mp.getLayer()] < 1E32 && c5.getAlpha() != 0) )
                    {
                        continue;
                    }
                    c5.getRGBColorComponents(colorBuffer);
                    a.z = mp.topZ;
                    b.z = mp.topZ;
                    c.z = mp.bottomZ;
                    Vector3f normal = NormalCalculator.computeNormal(a, b, c);
                    gl.glNormal3f(normal.x, normal.y, normal.z);
                    gl.glColor3f(colorBuffer[0], colorBuffer[1], colorBuffer[2]);
                    SceneView.emitVertex(gl, a.x, a.y, a.z);
                    SceneView.emitVertex(gl, b.x, b.y, b.z);
                    SceneView.emitVertex(gl, b.x, b.y, c.z);
                    SceneView.emitVertex(gl, c.x, c.y, c.z);
                }

            }
        }

        gl.glEnd();
        gl.glDisable(GL2.GL_COLOR_MATERIAL);
    }

    /**
     * Draws the selected voxel mesh with the given shader.
     * @param gl
     * @param glu
     * @param shaderName
     */
    private void drawSelectedVoxelMesh(GL2 gl, GLU glu, String shaderName) {
        if( selectedVoxelMesh != null )
        {
            selectedVoxelMesh.draw(gl, glu, shaderName);
        }
    }

    /**
     * Draws the cells cut by the named section in a 2D section view.
     * @param g2
     * @param name
     * @param zoom
     * @param xOrigin
     * @param yOrigin
     * @param bottom
     * @param sliceWidth
     */
    public void drawSectionSlice2D(Graphics g2, String name, double zoom, double xOrigin, double yOrigin, double bottom, double sliceWidth) {
        // Draws the same stored cells as flat rectangles in a 2D section view. Antialiasing is
        // switched off for the fills and switched on at the end, whatever it was before.
        Graphics2D g = (Graphics2D)g2;
        if( sectionPolylines == null )
        {
            return;
        }
        Vector vo = (Vector)sectionPolylines.get(name);
        if( vo == null )
        {
            return;
        }
        g.setColor(Color.BLACK);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        for(int i = 0; i < vo.size(); i++)
        {
            // The rectangle x is w / bottom + zoom - 1, and y is xOrigin + (yOrigin - top) *
            // sliceWidth / bottom + 1. Example: bottom 2, zoom 50 and w 100 give x = 99. The extra
            // two pixels in width and height overlap neighbouring cells.
            BoundsPair pz = (BoundsPair)vo.get(i);
            Point3d2i ta1 = pz.lower;
            Point3d2i ta2 = pz.upper;
            if( !voxelModel.getGridSpec().is2D )
            {
                Vector vs = pz.items;
                for(int pt = 0; pt < vs.size(); pt++)
                {
                    ModelPlacement mp = (ModelPlacement)vs.get(pt);
                    if( voxelModel.getGridSpec().is3D )
                    {
                        if( viewSettings.isSelectionAtSection() )
                        {
                            // With selection at section switched on, only cells whose visibility
                            // flag is 1 are drawn.
                            if( voxelModel.getVisibilityFlags()[mp.getCol()][mp.getRow()][mp.getLayer()] != 1 )
                            {
                                continue;
                            }
                        }
                        Color c5 = viewSettings.colorForCell(mp.getCol(), mp.getRow(), mp.getLayer());
                        if( voxelModel.getValues()[mp.getCol()][mp.getRow()][mp.getLayer()] < 1E+032D )
                        {
							g.setColor(c5);
                            g.fillRect((int)(ta1.w / bottom + zoom) - 1, (int)(xOrigin + (yOrigin - mp.topZ) * sliceWidth / bottom) + 1, (int)((ta2.w - ta1.w) / bottom) + 2, (int)((mp.topZ - mp.bottomZ) * sliceWidth / bottom) + 2);
                        }
                    }
                }

            } else
            if( (!viewSettings.isSelectionAtSection() || !(pz.model.sliceValue > 1E+032D)) && (!viewSettings.isSelectionAtSection() || pz.model.visible) )
            {
                // Cells with sliceValue above 1E32, or not visible, are skipped only when
                // selection at section is on.
                g.setColor(viewSettings.colorForValue(pz.model.colorValue, pz.model.saturationValue));
                // The cut points may come in either order along the section, so the smaller w is
                // used as the left edge to keep the width positive.
                if( ta1.w < ta2.w )
                {
					g.fillRect((int)(ta1.w / bottom + zoom) - 1, (int)(xOrigin + (yOrigin - pz.model.maxZ) * sliceWidth / bottom) + 1, (int)((ta2.w - ta1.w) / bottom) + 2, (int)((pz.model.maxZ - pz.model.minZ) * sliceWidth / bottom) + 2);
                } else
                {
					g.fillRect((int)(ta2.w / bottom + zoom) - 1, (int)(xOrigin + (yOrigin - pz.model.maxZ) * sliceWidth / bottom) + 1, (int)((ta1.w - ta2.w) / bottom) + 2, (int)((pz.model.maxZ - pz.model.minZ) * sliceWidth / bottom) + 2);
                }
            }
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }

	/**
     * Draws the NS section mesh.
     * @param gl
     * @param glu
     * @param shaderName
     */
    private void drawNsSliceMesh(GL2 gl, GLU glu, String shaderName) {
        if( nsSliceMesh == null )
        {
            return;
        } else
        {
            nsSliceMesh.draw(gl, glu, shaderName);
            return;
        }
    }

    /**
     * Draws the WE section mesh.
     * @param gl
     * @param glu
     * @param shaderName
     */
    private void drawWeSliceMesh(GL2 gl, GLU glu, String shaderName) {
        if( weSliceMesh == null )
        {
            return;
        } else
        {
            weSliceMesh.draw(gl, glu, shaderName);
            return;
        }
    }

    /**
     * Draws the horizontal section mesh.
     * @param gl
     * @param glu
     * @param shaderName
     */
    private void drawHorizontalSliceMesh(GL2 gl, GLU glu, String shaderName) {
        if( horizontalSliceMesh == null )
        {
            return;
        } else
        {
            horizontalSliceMesh.draw(gl, glu, shaderName);
            return;
        }
    }

    /**
     * Returns the clip plane of the selected voxel view.
     * @return
     */
    public ClipPlane getClipPlane() {
        return clipPlane;
    }

    /**
     * Returns the source polyline of the named section.
     * @param string
     * @return
     */
    public Vector getSectionSources(String string) {
        // Returns the polyline that computeSection stored under the same name, or null when none
        // was stored.
        if( sectionSources == null )
        {
            return null;
        }
        if( sectionSources.get(string) == null )
        {
            return null;
        } else
        {
            return (Vector)sectionSources.get(string);
        }
    }

	/**
     * Returns the label if the first iso surface lies at the given position.
     * @param xValue
     * @param yValue
     * @return
     */
    @Override
    public String getInfoText(double xValue, double yValue) {
        // Only the clip area of the first iso surface is tested. The name is returned only while
        // the layer is enabled and label lookup is allowed.
        if( !objectEnabled || !pickEnabled )
        {
            return null;
        }
        if( isoSurface != null && isoSurface.getClipArea().contains(xValue, yValue) )
        {
            return getName();
        } else
        {
            return null;
        }
    }

    /**
     * Returns the 2D bounds of the voxel model.
     * @return
     */
    @Override
    public Bounds getSliceBounds() {
        if( voxelModel != null )
        {
            return voxelModel.getBounds2D();
        } else
        {
            return null;
        }
    }

    /**
     * Returns the 3D bounds of the voxel model.
     * @return
     */
    @Override
    public BoundingBox computeClipBounds() {
        if( voxelModel != null )
        {
            return voxelModel.getBounds();
        } else
        {
            return null;
        }
    }

    /**
     * Returns the transparency of the last drawn iso surface.
     * @return
     */
    @Override
    public float getScale() {
        // Set during draw3d, so it holds the transparency of the most recently drawn iso surface
        // and is 0 before any has been drawn.
        return transparency;
    }

    /**
     * Returns the voxel model cells at the given position.
     * @param xValue
     * @param yValue
     * @return
     */
    public Vector findCellsAlong(float xValue, float yValue) {
        return voxelModel.cellsAt(xValue, yValue);
    }

    /**
     * Returns the kind of this layer.
     * @return
     */
    @Override
    public ElementKind getElementKind() {
        return ElementKind.VOXEL;
    }

    /**
     * Returns the settings dialog used for this view
     * @return
     */
    public VoxelViewDialog getViewSettings() {
        return viewSettings;
    }

    /**
     * Returns the voxel model.
     * @return
     */
    public VoxelData getVoxelData() {
        return voxelModel;
    }

    /**
     * Returns the grid layout of the voxel model.
     * @return
     */
    @Override
    public WorldInfo getWorldInfo() {
        if( voxelModel != null )
        {
            return voxelModel.getGridLayout();
        } else
        {
            return null;
        }
    }

	/**
     * create and repaint specified iso 1 level surface  from dialogs iso value
     * @param level
     */
    public void setIsoValue(float level) {
        // Nothing happens without slice values. Otherwise the new surface is extracted and the old
        // render buffer is released and nulled, so draw3d builds a fresh one. Every view is then
        // refreshed.
        if( voxelModel.getSliceValues() == null )
        {
            return;
        }
        isoSurface = voxelModel.extractIsoSurface(level);
        if( isoSurfaceMesh != null )
        {
            isoSurfaceMesh.release();
            isoSurfaceMesh = null;
        }
        MainApp.mainWindow.refreshAllViews();
    }

    /**
     * create and repaint specified iso 2 level surface  from dialogs iso value
     * @param level
     */
    public void setSecondSurfaceLevel(float level) {
        // Same flow as setIsoValue, for the second surface.
        if( voxelModel.getSliceValues() == null )
        {
            return;
        }
        secondSurface = voxelModel.extractIsoSurface(level);
        if( secondSurfaceMesh != null )
        {
            secondSurfaceMesh.release();
            secondSurfaceMesh = null;
        }
        MainApp.mainWindow.refreshAllViews();
    }

    /**
     * create and repaint specified iso 3 level surface  from dialogs iso value
     * @param level
     */
    public void setThirdSurfaceLevel(float level) {
        // Same flow as setIsoValue, for the third surface.
        if( voxelModel.getSliceValues() == null )
        {
            return;
        }
        thirdSurface = voxelModel.extractIsoSurface(level);
        if( thirdSurfaceMesh != null )
        {
            thirdSurfaceMesh.release();
            thirdSurfaceMesh = null;
        }
        MainApp.mainWindow.refreshAllViews();
    }

    /**
     * Collects the cells cut by the given polyline under the section name and returns their z range.
     * @param layerName
     * @param polyline
     * @return
     */
    public Point2D.Float computeSection(String layerName, Vector polyline) {
        // The range starts inverted at (1E33, -1E33), so the first hit sets both ends. x holds the
        // lowest z and y the highest. When nothing is cut the inverted pair is returned unchanged.
        Point2D.Float globalRange = new Point2D.Float(1.0E33F, -1.0E33F);
        // Both tables are created together on the first call, and entries are keyed by section
        // name.
        if( sectionPolylines == null )
        {
            sectionPolylines = new Hashtable();
            sectionSources = new Hashtable();
        }
        Vector collected = new Vector();
        if( voxelModel.getGridSpec().is2D )
        {
            Segment[] gridCells = voxelModel.getGridSpec().cellsA;
            Point3d2i[] snaps = new Point3d2i[2];
            double accumulatedDistance = 0.0D;
            // Each polyline segment is tested against every cell. accumulatedDistance is the
            // length of all earlier segments, passed to intersect. Example: points (0,0), (3,4),
            // (3,10) give 0 for the first segment and 5 for the second.
            for(int i = 0; i < polyline.size() - 1; i++)
            {
                Point2D.Double end = (Point2D.Double)polyline.get(i);
                Point2D.Double next = (Point2D.Double)polyline.get(i + 1);
                for(int j = 0; j < gridCells.length; j++)
                {
                    if( gridCells[j].intersect(end, next, snaps, accumulatedDistance) )
                    {
                        collected.add(new BoundsPair(snaps[0], snaps[1], gridCells[j]));
                        // Both minZ and maxZ of a cut cell widen the range.
                        if( gridCells[j].minZ < (double)globalRange.x )
                        {
                            globalRange.x = (float)gridCells[j].minZ;
                        }
                        if( gridCells[j].minZ > (double)globalRange.y )
                        {
                            globalRange.y = (float)gridCells[j].minZ;
                        }
                        if( gridCells[j].maxZ < (double)globalRange.x )
                        {
                            globalRange.x = (float)gridCells[j].maxZ;
                        }
                        if( gridCells[j].maxZ > (double)globalRange.y )
                        {
                            globalRange.y = (float)gridCells[j].maxZ;
                        }
                    }
                }

                accumulatedDistance += Math.sqrt((end.x - next.x) * (end.x - next.x) + (end.y - next.y) * (end.y - next.y));
            }

            // Any earlier result under this name is dropped. If nothing was cut, no new entry is
            // stored, and the draw methods for this name then return early.
            if( sectionPolylines.get(layerName) != null )
            {
                sectionPolylines.remove(layerName);
                sectionSources.remove(layerName);
            }
            if( collected.size() > 0 )
            {
                sectionPolylines.put(layerName, collected);
                sectionSources.put(layerName, polyline);
            }
        }
        if( voxelModel.getGridSpec().is3D )
        {
            Point3d2i[] snaps = new Point3d2i[2];
            double accumulatedDistance = 0.0D;
            for(int i = 0; i < polyline.size() - 1; i++)
            {
                Point2D.Double end = (Point2D.Double)polyline.get(i);
                Point2D.Double next = (Point2D.Double)polyline.get(i + 1);
                // One reusable box. Only its plan bounds are set per cell, and its z values stay
                // 0.
                Segment gridCell = new Segment(0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D);
                Vector gridChain = null;
                for(int j = 0; j < voxelModel.getSizeX(); j++)
                {
                    for(int k = 0; k < voxelModel.getSizeY(); k++)
                    {
                        gridCell.minX = (float)bounds2.minX + j * voxelModel.getCellWidthX();
                        gridCell.minY = (float)bounds2.minY + k * voxelModel.getCellWidthY();
                        gridCell.maxX = (float)bounds2.minX + (j + 1) * voxelModel.getCellWidthX();
                        gridCell.maxY = (float)bounds2.minY + (k + 1) * voxelModel.getCellWidthY();
                        if( gridCell.intersect(end, next, snaps, accumulatedDistance) )
                        {
                            gridChain = new Vector();
                            BoundsPair newBP = new BoundsPair(snaps[0], snaps[1], gridChain);
                            // Every z layer of the cut column is added, including empty ones. The
                            // draw methods filter them by value and visibility.
                            for(int l = 0; l < voxelModel.getSizeZ(); l++)
                            {
                                gridChain.add(voxelModel.createCell(j, k, l));
                            }

                            if( newBP.items != null && newBP.items.size() > 0 )
                            {
                                collected.add(newBP);
                                for(int pt = 0; pt < newBP.items.size(); pt++)
                                {
                                    ModelPlacement mp = (ModelPlacement)newBP.items.get(pt);
                                    // Both topZ and bottomZ of each placement widen the range.
                                    if( (double)mp.topZ < (double)globalRange.x )
                                    {
                                        globalRange.x = mp.topZ;
                                    }
                                    if( (double)mp.topZ > (double)globalRange.y )
                                    {
                                        globalRange.y = mp.topZ;
                                    }
                                    if( (double)mp.bottomZ < (double)globalRange.x )
                                    {
                                        globalRange.x = mp.bottomZ;
                                    }
                                    if( (double)mp.bottomZ > (double)globalRange.y )
                                    {
                                        globalRange.y = mp.bottomZ;
                                    }
                                }

                            }
                        }
                    }

                }

                accumulatedDistance += Math.sqrt((end.x - next.x) * (end.x - next.x) + (end.y - next.y) * (end.y - next.y));
            }

            if( sectionPolylines.get(layerName) != null )
            {
                sectionPolylines.remove(layerName);
                sectionSources.remove(layerName);
            }
            if( collected.size() > 0 )
            {
                sectionPolylines.put(layerName, collected);
                sectionSources.put(layerName, polyline);
            }
            return globalRange;
        } else
        {
            return globalRange;
        }
    }

    public int getSelectedCount() {
        return visibleCount;
    }

    /**
     * Rebuilds the mesh of the selected voxels if the layer is bound; returns -1 otherwise.
     * @return
     */
    public int rebuildSelectedVoxelMesh() {
        // isBound comes from the base layer. When the layer is not bound nothing is rebuilt and -1
        // is returned.
        if( isBound() )
        {
            return buildVoxelMesh();
        } else
        {
            return -1;
        }
    }

    /**
     * print point info for mouse picking
     * @param hasLocationText
     */
    public void printPickInfo(boolean hasLocationText) {
        if( pickedFace != null )
        {
            String s1 = "";
            // saturationFieldIndex must be at least 1, since the table is read at index - 1. The
            // entry is looked up by colorValue truncated to int.
            if( voxelModel.getGridSpec().cellTables[viewSettings.saturationFieldColumn - 1] != null )
            {
                String text = (String)voxelModel.getGridSpec().cellTables[viewSettings.saturationFieldColumn - 1].get((int)pickedFace.colorValue);
                System.out.println("Color by " + viewSettings.getColorField() + " : " + text);
            } else
            {
                System.out.println(viewSettings.getColorField() + " : " + pickedFace.colorValue);
            }
        }
        // The 3D part prints the picked cell's value and, when available, its saturation value.
        if( pickedIndex == null )
        {
            return;
        }
        float iso = voxelModel.getSliceValues()[pickedIndex[0]][pickedIndex[1]][pickedIndex[2]];
        float f1 = voxelModel.getValues()[pickedIndex[0]][pickedIndex[1]][pickedIndex[2]];
        float f2 = 1.0F;
        if( voxelModel.getSaturationValues() != null )
        {
            f2 = voxelModel.getSaturationValues()[pickedIndex[0]][pickedIndex[1]][pickedIndex[2]];
        }
        // "-" stands in when the value is at or above 1E32.
        String s0 = "-";
        if( iso < 1E32 )
        {
            Float.toString(iso);
        }
        if( f1 < 1E32 )
        {
            s0 = Float.toString(f1);
        }
        // The legend is looked up by the integer part of the value. Example: 3.7 looks up "3".
        String s = Integer.toString((int)f1);
        if( viewSettings.getLegend() != null )
        {
            // The legend label is added only when palette colors are off. All of this output needs
            // a legend.
            if( !viewSettings.isPaletteColors() )
            {
                System.out.println(" , " + viewSettings.getColorField() + " : " + s0 + "  -> " + viewSettings.getLegend().getLabel(s));
            } else
            {
                System.out.println(" , " + viewSettings.getColorField() + " : " + s0);
            }
            // The saturation line is printed only when saturation values exist and the field name
            // is not "-" in any letter case.
            if( voxelModel.getSaturationValues() != null && viewSettings.getSaturationFieldName().compareToIgnoreCase("-") != 0 )
            {
                if( f2 < 1E32 )
                {
                    System.out.println("Saturation value :" + viewSettings.getSaturationFieldName() + " -> " + f2);
                } else
                {
                    System.out.println("Saturation value :" + viewSettings.getSaturationFieldName() + " ->  - ");
                }
            }
        }
    }

    /**
     * Resets the pick state.
     */
    @Override
    public void prepare() {
        pickState[0] = -1;
    }

    /**
     * clear the pick variable when a new pick is required
     */
    public void clearPick() {
        // A null pickedIndex also removes the black outline that draw3d draws around a picked
        // cell.
        pickedIndex = null;
    }

    /**
     * Clears the visibility flags of the grid.
     */
    public void clearVisibilityFlags() {
        // Only the 3D layout has flags to clear. Meshes are not rebuilt here, so callers have to
        // rebuild them after changing the selection.
        if( voxelModel.getGridSpec().is3D )
        {
            for(int i = 0; i < voxelModel.getSizeX(); i++)
            {
                for(int j = 0; j < voxelModel.getSizeY(); j++)
                {
                    for(int k = 0; k < voxelModel.getSizeZ(); k++)
                    {
                        voxelModel.getVisibilityFlags()[i][j][k] = 0;
                    }

                }

            }

        }
    }

    /**
     * Marks the view settings for refresh and refreshes the view.
     */
    @Override
    public void invalidate() {
        // Marks the settings as needing a refresh and then refreshes the view.
        viewSettings.needsRefresh = true;
        viewSettings.refreshView();
    }

    /**
     * Sets the reference to the parent view.
     * @param iv
     */
    public void setParentView(VoxelModel iv) {
        parentView = iv;
    }

    /**
     * Returns the parent view.
     * @return
     */
    public VoxelModel getParentView() {
        return parentView;
    }

    /**
     * Sets the radius factor of the drawn points from a percentage.
     * @param i
     */
    public void setPointRadiusPercent(int i) {
        // Percent to factor, for example 50 gives 0.5.
        pointRadiusFactor = (double)i / 100D;
    }

    /**
     * Writes this layer as XML.
     * @param out PrintWriter
     */
    @Override
    public void write(PrintWriter out) {
        // Disabled layers write nothing. The model file and any grid descriptor are recorded in
        // usedFiles before the tag is written. With relative paths, only the file name from
        // FileNameUtils.getFileName goes into the URL.
        if( disabled )
        {
            return;
        }
        MainApp.usedFiles.add(fileName);
        if( voxelModel.getGridSpec().descriptor != null )
        {
            MainApp.usedFiles.add(voxelModel.getGridSpec().descriptor);
        }
        if( MainApp.isRelativePaths )
        {
            out.println("<VOXELVIEWOBJECT NAME=\"" + getName() + "\"" + "  URL=\"file://" + FileNameUtils.getFileName(fileName) + "\"" + "  > ");
        } else
        {
            out.println("<VOXELVIEWOBJECT NAME=\"" + getName() + "\"" + "  URL=\"file://" + fileName + "\"" + "  > ");
        }
        // The layout and metadata are written inside the tag before it closes, and the writer is
        // flushed.
        viewSettings.writeLayout(out);
        writeMetadata(out);
        out.println("</VOXELVIEWOBJECT>");
        out.flush();
    }

    /**
     * Makes all voxels with values visible and rebuilds the selected voxel mesh.
     */
    public void updateVisibility() {
        // Every 3D cell with a value at or below 1E32 becomes visible and every other cell hidden.
        // The outer shell is then collected again, and in the is2D layout every cell becomes
        // visible. The selected voxel mesh is rebuilt last, and only when the layer is bound.
        if( voxelModel.getGridSpec().is3D && voxelModel.getGridSpec().is3D )
        {
            for(int i = 0; i < voxelModel.getSizeX(); i++)
            {
                for(int j = 0; j < voxelModel.getSizeY(); j++)
                {
                    for(int k = 0; k < voxelModel.getSizeZ(); k++)
                    {
                        if( voxelModel.getValues()[i][j][k] > 1E32 )
                        {
                            voxelModel.getVisibilityFlags()[i][j][k] = 0;
                        } else
                        {
                            voxelModel.getVisibilityFlags()[i][j][k] = 1;
                        }
                    }

                }

            }

        }
        if( voxelModel.getGridSpec().is3D )
        {
            collectVisibleVoxels();
        }
        if( voxelModel.getGridSpec().is2D )
        {
            Segment sd[] = voxelModel.getGridSpec().cellsA;
            for(int sliceIndex = 0; sliceIndex < sd.length; sliceIndex++)
            {
                sd[sliceIndex].visible = true;
            }

        }
        rebuildSelectedVoxelMesh();
    }

    /**
     * True while a selected voxel mesh exists. buildVoxelMesh leaves it null after a failed
     * allocation.
     */
    public boolean hasSelectedVoxelMesh() {
        if( selectedVoxelMesh != null )
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Collects the selected voxels on the border of the selection or the grid.
     * @return
     */
    public int collectVisibleVoxels() {
        // Gathers the visible 3D voxels that lie on the grid border or touch a hidden neighbour,
        // and then sets each side flag through markBoundaryFlags. Each voxel is added once,
        // because the first matching test moves on to the next cell. Example: a fully visible
        // 3×3×3 grid keeps 26 voxels and leaves out the centre (1, 1, 1). The result is also
        // stored as visibleCount.
        if( !voxelModel.getGridSpec().is3D )
        {
            visibleCount = 0;
            return 0;
        }
        if( voxelModel.getSliceValues() == null )
        {
            visibleCount = 0;
            return 0;
        }
        // A new list replaces the old one, so selectedVoxelMesh reflects the old list until
        // buildVoxelMesh runs again.
        visibleVoxels = new Vector();
        for(int i = 0; i < voxelModel.getSizeX(); i++)
        {
            for(int j = 0; j < voxelModel.getSizeY(); j++)
            {
                for(int k = 0; k < voxelModel.getSizeZ(); k++)
                {
                    if( voxelModel.getVisibilityFlags()[i][j][k] == 0 )
                    {
                        continue;
                    }
                    if( i == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( i == voxelModel.getSizeX() - 1 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( j == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( j == voxelModel.getSizeY() - 1 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( k == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( k == voxelModel.getSizeZ() - 1 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( voxelModel.getVisibilityFlags()[i + 1][j][k] == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( voxelModel.getVisibilityFlags()[i - 1][j][k] == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( voxelModel.getVisibilityFlags()[i][j + 1][k] == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( voxelModel.getVisibilityFlags()[i][j - 1][k] == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( voxelModel.getVisibilityFlags()[i][j][k + 1] == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                        continue;
                    }
                    if( voxelModel.getVisibilityFlags()[i][j][k - 1] == 0 )
                    {
                        visibleVoxels.add(new GridPoint(i, j, k));
                    }
                }

            }

        }

        for(int i = 0; i < visibleVoxels.size(); i++)
        {
            markBoundaryFlags((GridPoint)visibleVoxels.get(i));
        }

        System.out.println("Selected visible voxel :" + visibleVoxels.size());
        visibleCount = visibleVoxels.size();
        return visibleVoxels.size();
    }

    /**
     * Picks the voxel or cell at the given position.
     * @param x
     * @param y
     * @param z
     */
    public void pickAt(double x, double y, double z) {
        // The 3D layout asks the model for the grid index. The is2D layout takes the first cell
        // that strictly contains the point, so a point exactly on a cell boundary picks nothing.
        pickedIndex = null;
        if( voxelModel.getGridSpec().is3D )
        {
            pickedIndex = voxelModel.locate(x, y, z);
        }
        if( voxelModel.getGridSpec().is2D )
        {
            pickedFace = null;
            for(int sliceIndex = 0; sliceIndex < voxelModel.getGridSpec().cellsA.length; sliceIndex++)
            {
                Segment cell = voxelModel.getGridSpec().cellsA[sliceIndex];
                if( x > cell.minX && x < cell.maxX && y > cell.minY && y < cell.maxY && z > cell.minZ && z < cell.maxZ )
                {
                    pickedFace = cell;
                    return;
                }
            }

        }
    }

    /**
     * Sets a new voxel area.
     * @param sliceBounds
     */
    @Override
    public void setBounds(BoundingBox sliceBounds) {
        // Only the inherited clipBounds changes. bounds2 and the built meshes stay as they are.
        this.clipBounds = sliceBounds;
        System.out.println("New voxel area defined");
    }

    /**
     * Stored by reference. draw3d reads entry 0 whenever points are shown, so a non-null list must
     * be non-empty and hold only app.math.Segment entries.
     */
    public void setPickedPoints(Vector pickedPts) {
        pickedPoints = pickedPts;
    }

    /** the file the model was read from */
    public String getSourceName() {
        return fileName;
    }

    /**
     * Used by write and by getSourceName.
     */
    public void setFileName(String string) {
        fileName = string;
    }

    /**
     * Must be set before any builder or draw method runs, since they read section indices, flags
     * and colors from it.
     */
    public void setViewSettings(VoxelViewDialog settings) {
        viewSettings = settings;
    }

    /**
     * The model must not be null. bounds2 feeds every cell corner formula and the inherited bounds
     * feed the 2D extent, so this has to run before any builder.
     */
    public void setVoxelData(VoxelData model) {
        voxelModel = model;
        bounds2 = voxelModel.getBounds();
        bounds = voxelModel.getBounds2D();
    }

    /**
     * Adds a quad of a cell on an x section plane.
     * @param x
     * @param dsty
     * @param vertexBuffer
     * @param pColor
     */
    private static void appendXPlaneQuad(float x, Segment dsty, VertexBatch vertexBuffer, float pColor[]) {
        // Quad of one cell on the plane at x, with corners (minY, minZ), (maxY, minZ), (maxY,
        // maxZ), (minY, maxZ). World x goes to addVertexY, y to addVertexZ and z to addVertexX,
        // the same mapping the other builders use. Each vertex writes three coordinates, three
        // color components and three normal components.
        vertexBuffer.addVertexY((double)x);
        vertexBuffer.addVertexZ(dsty.minY);
        vertexBuffer.addVertexX(dsty.minZ);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addVertexY((double)x);
        vertexBuffer.addVertexZ(dsty.maxY);
        vertexBuffer.addVertexX(dsty.minZ);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addVertexY((double)x);
        vertexBuffer.addVertexZ(dsty.maxY);
        vertexBuffer.addVertexX(dsty.maxZ);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addVertexY((double)x);
        vertexBuffer.addVertexZ(dsty.minY);
        vertexBuffer.addVertexX(dsty.maxZ);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
    }

    /**
     * Adds a quad of a cell on a z section plane.
     * @param z
     * @param dstz
     * @param vertexBuffer
     * @param pColor
     */
    private static void appendZPlaneQuad(float z, Segment dstz, VertexBatch vertexBuffer, float pColor[]) {
        // Quad of one cell on the plane at z, with corners (minX, minY), (maxX, minY), (maxX,
        // maxY), (minX, maxY). The axis mapping and per-vertex layout are the same as in
        // appendXPlaneQuad.
        vertexBuffer.addVertexY(dstz.minX);
        vertexBuffer.addVertexZ(dstz.minY);
        vertexBuffer.addVertexX(z);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addVertexY(dstz.maxX);
        vertexBuffer.addVertexZ(dstz.minY);
        vertexBuffer.addVertexX(z);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addVertexY(dstz.maxX);
        vertexBuffer.addVertexZ(dstz.maxY);
        vertexBuffer.addVertexX(z);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addVertexY(dstz.minX);
        vertexBuffer.addVertexZ(dstz.maxY);
        vertexBuffer.addVertexX(z);
        vertexBuffer.addColor(pColor[0]);
        vertexBuffer.addColor(pColor[1]);
        vertexBuffer.addColor(pColor[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
    }

    /**
     * Adds a quad of a cell on a y section plane.
     * @param y
     * @param dsty
     * @param vertexBuffer
     * @param color
     */
    private static void appendYPlaneQuad(float y, Segment dsty, VertexBatch vertexBuffer, float color[]) {
        // Quad of one cell on the plane at y, with corners (minX, minZ), (maxX, minZ), (maxX,
        // maxZ), (minX, maxZ). The axis mapping and per-vertex layout are the same as in
        // appendXPlaneQuad.
        vertexBuffer.addVertexY(dsty.minX);
        vertexBuffer.addVertexZ(y);
        vertexBuffer.addVertexX(dsty.minZ);
        vertexBuffer.addColor(color[0]);
        vertexBuffer.addColor(color[1]);
        vertexBuffer.addColor(color[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addVertexY(dsty.maxX);
        vertexBuffer.addVertexZ(y);
        vertexBuffer.addVertexX(dsty.minZ);
        vertexBuffer.addColor(color[0]);
        vertexBuffer.addColor(color[1]);
        vertexBuffer.addColor(color[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addVertexY(dsty.maxX);
        vertexBuffer.addVertexZ(y);
        vertexBuffer.addVertexX(dsty.maxZ);
        vertexBuffer.addColor(color[0]);
        vertexBuffer.addColor(color[1]);
        vertexBuffer.addColor(color[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addVertexY(dsty.minX);
        vertexBuffer.addVertexZ(y);
        vertexBuffer.addVertexX(dsty.maxZ);
        vertexBuffer.addColor(color[0]);
        vertexBuffer.addColor(color[1]);
        vertexBuffer.addColor(color[2]);
        vertexBuffer.addNormal(0.0F);
        vertexBuffer.addNormal(1.0F);
        vertexBuffer.addNormal(0.0F);
    }

    /**
     * Adds the flagged sides of the voxel at the given grid index.
     * @param i
     * @param j
     * @param k
     * @param vertexBuffer
     * @param color
     * @param flags
     */
    private void appendVoxelFaces(int i, int j, int k, VertexBatch vertexBuffer, float color[], byte flags[]) {
        // Places the cell's eight corners in cubeCorners and writes four vertices for each side
        // flagged 1, using the side numbering of markHiddenSides. Sides use corners 0-1-2-3 (low
        // z), 4-5-6-7 (high z), 0-4-7-3 (low x), 1-5-6-2 (high x), 0-1-5-4 (low y) and 3-2-6-7
        // (high y). Example: flags {0, 0, 1, 1, 0, 0} write eight vertices, 24 coordinate floats.
        // Callers size the batch with at least 12 floats per side drawn.
        cubeCorners[0].x = bounds2.minX + (double)i * voxelModel.getCellWidthX();
        cubeCorners[0].y = bounds2.minY + (double)j * voxelModel.getCellWidthY();
        cubeCorners[0].z = bounds2.minZ + (double)k * voxelModel.getCellWidthZ();
        cubeCorners[1].x = bounds2.minX + (double)(i + 1) * voxelModel.getCellWidthX();
        cubeCorners[1].y = bounds2.minY + (double)j * voxelModel.getCellWidthY();
        cubeCorners[1].z = bounds2.minZ + (double)k * voxelModel.getCellWidthZ();
        cubeCorners[2].x = bounds2.minX + (double)(i + 1) * voxelModel.getCellWidthX();
        cubeCorners[2].y = bounds2.minY + (double)(j + 1) * voxelModel.getCellWidthY();
        cubeCorners[2].z = bounds2.minZ + (double)k * voxelModel.getCellWidthZ();
        cubeCorners[3].x = bounds2.minX + (double)i * voxelModel.getCellWidthX();
        cubeCorners[3].y = bounds2.minY + (double)(j + 1) * voxelModel.getCellWidthY();
        cubeCorners[3].z = bounds2.minZ + (double)k * voxelModel.getCellWidthZ();
        cubeCorners[4].x = bounds2.minX + (double)i * voxelModel.getCellWidthX();
        cubeCorners[4].y = bounds2.minY + (double)j * voxelModel.getCellWidthY();
        cubeCorners[4].z = bounds2.minZ + (double)(k + 1) * voxelModel.getCellWidthZ();
        cubeCorners[5].x = bounds2.minX + (double)(i + 1) * voxelModel.getCellWidthX();
        cubeCorners[5].y = bounds2.minY + (double)j * voxelModel.getCellWidthY();
        cubeCorners[5].z = bounds2.minZ + (double)(k + 1) * voxelModel.getCellWidthZ();
        cubeCorners[6].x = bounds2.minX + (double)(i + 1) * voxelModel.getCellWidthX();
        cubeCorners[6].y = bounds2.minY + (double)(j + 1) * voxelModel.getCellWidthY();
        cubeCorners[6].z = bounds2.minZ + (double)(k + 1) * voxelModel.getCellWidthZ();
        cubeCorners[7].x = bounds2.minX + (double)i * voxelModel.getCellWidthX();
        cubeCorners[7].y = bounds2.minY + (double)(j + 1) * voxelModel.getCellWidthY();
        cubeCorners[7].z = bounds2.minZ + (double)(k + 1) * voxelModel.getCellWidthZ();
        if( flags[0] == 1 )
        {
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[0].x);
            vertexBuffer.addVertexZ((float)cubeCorners[0].y);
            vertexBuffer.addVertexX((float)cubeCorners[0].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[1].x);
            vertexBuffer.addVertexZ((float)cubeCorners[1].y);
            vertexBuffer.addVertexX((float)cubeCorners[1].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[2].x);
            vertexBuffer.addVertexZ((float)cubeCorners[2].y);
            vertexBuffer.addVertexX((float)cubeCorners[2].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[3].x);
            vertexBuffer.addVertexZ((float)cubeCorners[3].y);
            vertexBuffer.addVertexX((float)cubeCorners[3].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
        }
        if( flags[1] == 1 )
        {
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[4].x);
            vertexBuffer.addVertexZ((float)cubeCorners[4].y);
            vertexBuffer.addVertexX((float)cubeCorners[4].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[5].x);
            vertexBuffer.addVertexZ((float)cubeCorners[5].y);
            vertexBuffer.addVertexX((float)cubeCorners[5].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[6].x);
            vertexBuffer.addVertexZ((float)cubeCorners[6].y);
            vertexBuffer.addVertexX((float)cubeCorners[6].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addVertexY((float)cubeCorners[7].x);
            vertexBuffer.addVertexZ((float)cubeCorners[7].y);
            vertexBuffer.addVertexX((float)cubeCorners[7].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
        }
        if( flags[2] == 1 )
        {
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[0].x);
            vertexBuffer.addVertexZ((float)cubeCorners[0].y);
            vertexBuffer.addVertexX((float)cubeCorners[0].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[4].x);
            vertexBuffer.addVertexZ((float)cubeCorners[4].y);
            vertexBuffer.addVertexX((float)cubeCorners[4].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[7].x);
            vertexBuffer.addVertexZ((float)cubeCorners[7].y);
            vertexBuffer.addVertexX((float)cubeCorners[7].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[3].x);
            vertexBuffer.addVertexZ((float)cubeCorners[3].y);
            vertexBuffer.addVertexX((float)cubeCorners[3].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
        }
        if( flags[3] == 1 )
        {
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[1].x);
            vertexBuffer.addVertexZ((float)cubeCorners[1].y);
            vertexBuffer.addVertexX((float)cubeCorners[1].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[5].x);
            vertexBuffer.addVertexZ((float)cubeCorners[5].y);
            vertexBuffer.addVertexX((float)cubeCorners[5].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[6].x);
            vertexBuffer.addVertexZ((float)cubeCorners[6].y);
            vertexBuffer.addVertexX((float)cubeCorners[6].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[2].x);
            vertexBuffer.addVertexZ((float)cubeCorners[2].y);
            vertexBuffer.addVertexX((float)cubeCorners[2].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
        }
        if( flags[4] == 1 )
        {
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[0].x);
            vertexBuffer.addVertexZ((float)cubeCorners[0].y);
            vertexBuffer.addVertexX((float)cubeCorners[0].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[1].x);
            vertexBuffer.addVertexZ((float)cubeCorners[1].y);
            vertexBuffer.addVertexX((float)cubeCorners[1].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[5].x);
            vertexBuffer.addVertexZ((float)cubeCorners[5].y);
            vertexBuffer.addVertexX((float)cubeCorners[5].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[4].x);
            vertexBuffer.addVertexZ((float)cubeCorners[4].y);
            vertexBuffer.addVertexX((float)cubeCorners[4].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
        }
        if( flags[5] == 1 )
        {
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[3].x);
            vertexBuffer.addVertexZ((float)cubeCorners[3].y);
            vertexBuffer.addVertexX((float)cubeCorners[3].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[2].x);
            vertexBuffer.addVertexZ((float)cubeCorners[2].y);
            vertexBuffer.addVertexX((float)cubeCorners[2].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[6].x);
            vertexBuffer.addVertexZ((float)cubeCorners[6].y);
            vertexBuffer.addVertexX((float)cubeCorners[6].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addNormal(1.0F);
            vertexBuffer.addNormal(0.0F);
            vertexBuffer.addVertexY((float)cubeCorners[7].x);
            vertexBuffer.addVertexZ((float)cubeCorners[7].y);
            vertexBuffer.addVertexX((float)cubeCorners[7].z);
            vertexBuffer.addColor(color[0]);
            vertexBuffer.addColor(color[1]);
            vertexBuffer.addColor(color[2]);
        }
    }

    /**
     * True while an x section mesh exists. buildXSlices leaves it null after a failed allocation
     * and keeps the old one when the size limit is exceeded.
     */
    public boolean hasXSliceMesh() {
        if( xSliceMesh != null )
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * True while a y section mesh exists. buildYSlices leaves it null after a failed allocation.
     */
    public boolean hasYSliceMesh() {
        if( ySliceMesh != null )
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * True while a z section mesh exists. buildZSlices leaves it null after a failed allocation.
     */
    public boolean hasZSliceMesh() {
        if( zSliceMesh != null )
        {
            return true;
        } else
        {
            return false;
        }
    }
}
