package profile;
import app.MainApp;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.render.VertexBatch;
import app.ui2.ColorRamp;
import app.ui2.LogEntry;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import contour.ElevationGrid;
import contour.TriangleMesh;

import java.awt.Color;
import java.util.Vector;

import static com.jogamp.opengl.GL2.*;

/**
 * A layer drawn as base, top and wall surfaces, with outlines, edges, isolines and overlay lines,
 * and a selection pass that gives each visible surface its own pick id.
 */
public final class GeologicalUnit extends Layer
{
    private java.util.Vector baseContours2 = null;
    private VertexBatch baseMesh = null;
    private VertexBatch bottomGridHandle = null;
    private ElevationGrid baseContainer = null;
    TriangleMesh baseClip = null;
    private Vector cachedPoints = null;
    /**
     * Reusable RGBA scratch array. RGB is rewritten before each use, and index 3 holds the current
     * alpha.
     */
    private float[] colorBuffer = new float[]
    {
        0.5f, 0.5f, 0.5f, 1.0f
    };
    Vector areaResults = null;
    private MeshGenerator boundaryGraph = null;
    /**
     * While true, draw3d does not start building the wall batch.
     */
    private boolean loading = false;
    private TriangleMesh clipper2;
    private Vector baseVertices = null;
    private Vector baseSamples = null;
    Vector faultLines = null;
    /**
     * Texture id for the current frame, or -1 when untextured. It is reset on every draw.
     */
    private int activeIndex = -1;
    private Color fillColor = Color.gray;
    Vector activeContours = null;
    private ColorRamp colorScale = null;
    LayerSettingsDialog controlPanel = null;
    private Vector allPoints = null;
    private Vector pendingBases = null;
    private Vector baseContours = null;
    private Vector pendingShells = null;
    private Vector cellContours = null;
    private VertexBatch topMesh = null;
    private ElevationGrid baseSurface = null;
    TriangleMesh lowerCurveRef = null;
    private Vector clipLinesAlt = null;
    private VertexBatch bottomGridCursor = null;

    /**
     * Draws the layer in one of two modes. When aktlayer is not -1, this is a selection pass that
     * renders pick ids and returns early. Otherwise it draws the solid surfaces, then wireframes,
     * edges and isolines, and finally the overlay lines. GL state such as blend, depth mask,
     * texture and program is reset along the way, so the next layer starts clean.
     */
    @Override
    public void draw3d(GL2 gl, GLU glu, int aktlayer, double aktexageration, boolean forcedraw)
    {
        int anzlayers;
        // A hidden layer is skipped entirely unless forcedraw is set.
        if (!visible && !forcedraw)
            return;

        if (bounds != null)
        {
            // The base and top batches are built lazily on the first draw that finds them null.
            if (baseMesh == null)
            {
                updateBaseSource();
            }

            if (topMesh == null)
            {
                updateTopSource();
            }


            // The wall batch is built only while no load is running and no wall batch exists. It
            // needs either both curve references or both elevation grids.
            if (!loading && bottomGridCursor == null)
            {
                if (baseClip != null && lowerCurveRef != null)
                {
                    buildMesh();
                }

                if (baseContainer != null && baseSurface != null)
                {
                    buildMesh();
                }
            }

            // Fixed material terms for the solid pass. Only the ambient-and-diffuse colour varies
            // with the layer.
            float[] materialSpecular = new float[]{0.1f, 0.1f, 0.1f, 0.1f};
            float[] materialDiffuse = new float[]{0.6f, 0.6f, 0.6f, 1.0f};
            float[] materialAmbient = new float[]{0.1f, 0.1f, 0.1f, 1.0f};

            // Selection pass: each visible surface gets its own pick id
            if (aktlayer != -1)
            {
                // Pick ids start at entries.size() + 1000, and base, top and wall take three
                // consecutive ids. The counter also advances when a surface is skipped, so each
                // part keeps a fixed offset. For example, with 5 entries the base gets 1005, the
                // top 1006 and the wall 1007. Each LogEntry stores its id so that a picked id maps
                // back to this layer and part.
                anzlayers = entries.size() + 1000;
                LogEntry ulog;
                if (controlPanel.showBase.isSelected() && baseMesh != null)
                {
                    ulog = new LogEntry(anzlayers, MainApp.translate("Schicht") + " : " + getLayerName(), this);
                    ulog.setPart("Base");
                    entries.add(ulog);
                    PickPass.setPickId(gl, glu, anzlayers);
                    baseMesh.draw(gl, glu, "pickShader");
                }
                anzlayers++;
                if (controlPanel.showTop.isSelected() && topMesh != null)
                {
                    ulog = new LogEntry(anzlayers, MainApp.translate("Schicht") + " : " + getLayerName(), this);
                    ulog.setPart("Top");
                    entries.add(ulog);
                    PickPass.setPickId(gl, glu, anzlayers);
                    topMesh.draw(gl, glu, "pickShader");
                }
                anzlayers++;
                if (controlPanel.showWall.isSelected() && bottomGridCursor != null)
                {
                    ulog = new LogEntry(anzlayers, MainApp.translate("Schicht") + " : " + getLayerName(), this);
                    ulog.setPart("Wall");
                    entries.add(ulog);
                    PickPass.setPickId(gl, glu, anzlayers);
                    // Positive polygon offset pushes the wall back in depth, so a surface coplanar
                    // with it wins the depth test. The negative offset below pulls a masked,
                    // non-wireframe wall in front instead. The main pass repeats this rule so that
                    // picking and display agree.
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (!controlPanel.wallWireframe.isSelected() && TinModelBuilder.project().isMasked(getLayerName()))
                    {
                        gl.glPolygonOffset(-2.0f, -2.0f);
                    }
                    bottomGridCursor.draw(gl, glu, "pickShader");
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
                // The selection pass ends here. It draws only the pick ids of the solid surfaces,
                // with no outlines, lines or colours.
                return;
            }

            if (controlPanel.showOutlines.isSelected())
            {
                if (controlPanel.showBase.isSelected())
                {
                    if (baseContours != null)
                    {
                        if (MainApp.isTooltipsOn)
                        {
                            MainApp.undoStack.setupShader(gl, glu, "phongShaderCP");
                            int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                            gl.glUseProgram(prog);
                        }
                        for (int i = 0; i < baseContours.size(); i++)
                        {
                            // baseContours is a list of polygons, and each polygon is a list of
                            // rings of Point3d.
                            Vector<Vector> polygon = (Vector) baseContours.get(i);
                            Color.DARK_GRAY.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int j = 0; j < polygon.size(); j++)
                            {
                                Vector<Point3d> ring = (Vector) polygon.get(j);
                                // Each pair of neighbouring points becomes one GL_LINES segment,
                                // so a ring of n points gives n - 1 segments. A ring closes only
                                // if its last point repeats its first. Rings with fewer than two
                                // points draw nothing.
                                for (int k = 0; k < ring.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) ring.get(k);
                                    Point3d p2 = (Point3d) ring.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                            gl.glEnd();
                        }
                    }
                    // allPoints is a flat list of rings, each drawn in the layer's attribute
                    // colour.
                    if (allPoints != null)
                    {
                        for (int i = 0; i < allPoints.size(); i++)
                        {
                            Vector<Point3d> ring = (Vector) allPoints.get(i);
                            Color polyColor = Color.DARK_GRAY;
                            // The attribute colour is used only when a project exists; otherwise
                            // the outline stays dark gray.
                            if (TinModelBuilder.project() != null)
                            {
                                String colval = TinModelBuilder.project().getAttributeValue(getLayerName(), MainApp.selectedAttribute);
                                polyColor = colorUtil.getColor(colval);
                            }
                            polyColor.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int k = 0; k < ring.size() - 1; k++)
                            {
                                Point3d p1 = (Point3d) ring.get(k);
                                Point3d p2 = (Point3d) ring.get(k + 1);
                                SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                            }
                            gl.glEnd();
                        }
                    }
                }
                if (controlPanel.showTop.isSelected())
                {
                    if (pendingShells != null)
                    {
                        if (MainApp.isTooltipsOn)
                        {
                            MainApp.undoStack.setupShader(gl, glu, "phongShaderCP");
                            int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                            gl.glUseProgram(prog);
                        }
                        for (int i = 0; i < pendingShells.size(); i++)
                        {
                            Vector<Vector> polygon = (Vector) pendingShells.get(i);
                            Color.DARK_GRAY.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int j = 0; j < polygon.size(); j++)
                            {
                                Vector<Point3d> ring = (Vector) polygon.get(j);
                                for (int k = 0; k < ring.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) ring.get(k);
                                    Point3d p2 = (Point3d) ring.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                            gl.glEnd();
                        }
                    }
                    // The same layout as allPoints, but for the top surface.
                    if (pendingBases != null)
                    {
                        for (int i = 0; i < pendingBases.size(); i++)
                        {
                            Vector<Point3d> ring = (Vector) pendingBases.get(i);
                            Color polyColor = Color.DARK_GRAY;
                            if (TinModelBuilder.project() != null)
                            {
                                String colval = TinModelBuilder.project().getAttributeValue(getLayerName(), MainApp.selectedAttribute);
                                polyColor = colorUtil.getColor(colval);
                            }
                            polyColor.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int k = 0; k < ring.size() - 1; k++)
                            {
                                Point3d p1 = (Point3d) ring.get(k);
                                Point3d p2 = (Point3d) ring.get(k + 1);
                                SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                            }
                            gl.glEnd();
                        }
                    }
                }
            }

            // Layerfarbe holen
            fillColor = Color.gray;
            String colval = "";
            if (TinModelBuilder.project() != null)
            {
                colval = TinModelBuilder.project().getAttributeValue(getLayerName(), MainApp.selectedAttribute);
            }
            fillColor = colorUtil.getColor(colval);
            if (highlighted)
            {
                fillColor = MainApp.selectionColor;
            }
            // Only RGB is written here. The alpha in colorBuffer[3] is set further down from the
            // transparency slider.
            fillColor.getRGBColorComponents(colorBuffer);

            // Textur ermitteln und aktivieren
            activeIndex = -1;
            // A texture is only looked up when both flags are set. An activeIndex of -1 means
            // untextured, and every draw below branches on it.
            if (MainApp.isTooltipsOn)
            {
                if (MainApp.isAutoSave)
                {
                    activeIndex = TextureLoader.loadTexture(gl, colval);
                }
                // A highlighted layer never uses the texture shader, so the selection colour shows
                // instead of the texture.
                if (activeIndex != -1 && !highlighted)
                {
                    int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                    gl.glUseProgram(prog);
                    prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                    int u_Explode = gl.glGetUniformLocation(prog, "exageration");
                    int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                    int u_TexScale = gl.glGetUniformLocation(prog, "texScale");
                    int u_TexUnit = gl.glGetUniformLocation(prog, "theTex");
                    // The texture sampler reads from texture unit 0.
                    gl.glUniform1i(u_TexUnit, 0);
                    gl.glUniform1f(u_Explode, (float) aktexageration);
                    gl.glUniform1f(u_SwapYZ, 0.0f);
                    gl.glUniform1f(u_TexScale, MainApp.pointSize);
                }
                else
                {
                    MainApp.undoStack.setupShader(gl, glu, "contourShaderCP");
                    int prog = ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP");
                    gl.glUseProgram(prog);

                    int iso = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "ContourIntervall");
                    int u_Threshold = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "threshold");
                    int u_Type = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "type");
                    int u_MinZ = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "minz");
                    int u_MaxZ = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "maxz");
                    int u_OffsetZ = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "offset");
                    int u_Color1Red = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "red_1");
                    int u_Color1Green = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "green_1");
                    int u_Color1Blue = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "blue_1");
                    int u_Color2Red = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "red_2");
                    int u_Color2Green = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "green_2");
                    int u_Color2Blue = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "blue_2");
                    int u_Color3Red = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "red_3");
                    int u_Color3Green = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "green_3");
                    int u_Color3Blue = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "blue_3");
                    int u_Transparency = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "transparency");

                    float contourvalue = controlPanel.getIsolineInterval();

                    gl.glUniform1f(iso, contourvalue);
                    gl.glUniform1f(iso, contourvalue);
                    // Threshold is 1.0 when bands are selected and 0.0 otherwise.
                    if (controlPanel.isBandsSelected())
                    {
                        gl.glUniform1f(u_Threshold, 1.0f);
                    }
                    else
                    {
                        gl.glUniform1f(u_Threshold, 0.0f);
                    }
                    gl.glUniform1f(u_Type, 1.0f);
                    gl.glUniform1f(u_MinZ, (float) bounds.minZ);
                    gl.glUniform1f(u_MaxZ, (float) bounds.maxZ);
                    gl.glUniform1f(u_OffsetZ, (float) MainApp.offsetZ);
                    // All three colour slots of the contour shader get the same fill colour.
                    gl.glUniform1f(u_Color1Red, colorBuffer[0]);
                    gl.glUniform1f(u_Color1Green, colorBuffer[1]);
                    gl.glUniform1f(u_Color1Blue, colorBuffer[2]);
                    gl.glUniform1f(u_Color2Red, colorBuffer[0]);
                    gl.glUniform1f(u_Color2Green, colorBuffer[1]);
                    gl.glUniform1f(u_Color2Blue, colorBuffer[2]);
                    gl.glUniform1f(u_Color3Red, colorBuffer[0]);
                    gl.glUniform1f(u_Color3Green, colorBuffer[1]);
                    gl.glUniform1f(u_Color3Blue, colorBuffer[2]);
                    // The shader receives opacity as 1 minus the slider value, so a slider of 0.3
                    // uploads 0.7. A zero or negative slider uploads 1.0, which is fully opaque.
                    if (controlPanel.get3DTransparency() > 0.0f)
                    {
                        gl.glUniform1f(u_Transparency, 1.0f - controlPanel.get3DTransparency());
                    }
                    else
                    {
                        gl.glUniform1f(u_Transparency, 1.0f);
                    }
                }
            }

            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT, materialAmbient, 0);
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_DIFFUSE, materialDiffuse, 0);
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_SPECULAR, materialSpecular, 0);
            gl.glMaterialf(GL_FRONT_AND_BACK, GL_SHININESS, 0.03f);
            // Sets the material alpha before the blend setup below, which may overwrite it again.
            if (controlPanel.get3DTransparency() > 0.0f)
            {
                colorBuffer[3] = controlPanel.get3DTransparency();
            }
            else
            {
                colorBuffer[3] = 1.0f;
            }
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glShadeModel(GL_SMOOTH);
            // Restores fill mode, which the wireframe pass of the previous frame left as GL_LINE.
            gl.glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
            if (activeIndex != -1)
            {
                gl.glEnable(GL_TEXTURE_2D);
                gl.glBindTexture(GL_TEXTURE_2D, activeIndex);
            }
            // Blending depends on the slider value t. Below 0.5 the source colour is used as the
            // destination factor and the alpha is t. From 0.5 up, normal alpha blending is used
            // with alpha 1 - t, so t = 0.7 gives alpha 0.3. Depth writes are off while blending,
            // so surfaces behind are still drawn. Line 484 turns depth writes back on.
            if (controlPanel.get3DTransparency() > 0.0f)
            {
                gl.glEnable(GL_BLEND);
                float transparency = controlPanel.get3DTransparency();
                if (transparency < 0.5)
                {
                    gl.glBlendEquation(GL_FUNC_ADD);
                    gl.glBlendFunc(GL_SRC_ALPHA, GL_SRC_COLOR);
                    colorBuffer[3] = transparency;
                }
                else
                {
                    gl.glBlendEquation(GL_FUNC_ADD);
                    gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                    colorBuffer[3] = 1f - transparency;
                }
                gl.glDepthMask(false);
            }
            else
            {
                gl.glDisable(GL_BLEND);
                gl.glDepthMask(true);
            }
            // Uploaded again because the blend branch above may have changed the alpha in
            // colorBuffer[3].
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            // Solid surfaces are drawn in a fixed order: wall, then base, then top, then the
            // bottom grid handle. Each uses polygon offset so that the wireframes drawn later are
            // not hidden by them.
            if (bottomGridCursor != null)
            {
                if (controlPanel.showWall.isSelected() && controlPanel.wallSolid.isSelected())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (!controlPanel.wallWireframe.isSelected())
                    {
                        if (TinModelBuilder.project().isMasked(getLayerName()))
                        {
                            gl.glPolygonOffset(-2.0f, -2.0f);
                        }
                    }
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        // The wall is drawn with swapYZ set to 1. Base, top and the bottom grid
                        // handle set it back to 0 before drawing, because the uniform keeps its
                        // last value.
                        gl.glUniform1f(u_SwapYZ, 1.0f);
                        bottomGridCursor.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        bottomGridCursor.draw(gl, glu, "contourShaderCP");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            if (baseMesh != null)
            {
                if (controlPanel.showBase.isSelected() && controlPanel.baseSolid.isSelected())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 0.0f);
                        baseMesh.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        baseMesh.draw(gl, glu, "contourShaderCP");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            if (topMesh != null)
            {
                if (controlPanel.showTop.isSelected() && controlPanel.topSolid.isSelected())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 0.0f);
                        topMesh.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        topMesh.draw(gl, glu, "contourShaderCP");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            if (bottomGridHandle != null)
            {
                // The bottom grid handle is shown only together with the wall and when undoStack
                // is enabled.
                if (controlPanel.showWall.isSelected() && MainApp.undoStack.isEnabled())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 0.0f);
                        bottomGridHandle.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        bottomGridHandle.draw(gl, glu, "phongShader");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            // Resets texturing, blending and depth writes before the wireframe and line passes, so
            // lines are drawn opaque and write depth.
            gl.glDisable(GL_TEXTURE_2D);
            gl.glDisable(GL_BLEND);
            gl.glDepthMask(true);

            // Kanten zeichnen
            checkGlError(gl, glu, "before wireframe");
            if (MainApp.isTooltipsOn)
            {
                MainApp.undoStack.setupShader(gl, glu, "simpleShader");
                int prog = ShaderPrograms.getShaderProgram(gl, glu, "simpleShader");
                gl.glUseProgram(prog);
            }
            if (baseMesh != null)
            {
                if (controlPanel.showBase.isSelected() && controlPanel.baseWireframe.isSelected())
                {
                    // Wireframes are drawn unlit in polygon-line mode. The mode stays GL_LINE
                    // after this block, and line 365 sets GL_FILL again on the next frame.
                    gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glDisable(GL_LIGHTING);
                    gl.glColor3fv(new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glLineWidth(1.0f);
                    gl.glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);

                    baseMesh.draw(gl, glu, "simpleShader");

                    gl.glEnable(GL_LIGHTING);
                }
            }
            if (topMesh != null)
            {
                if (controlPanel.showTop.isSelected() && controlPanel.topWireframe.isSelected())
                {
                    gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glDisable(GL_LIGHTING);
                    gl.glColor3fv(new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glLineWidth(1.0f);
                    gl.glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);

                    topMesh.draw(gl, glu, "simpleShader");

                    gl.glEnable(GL_LIGHTING);
                }
            }
            if (bottomGridCursor != null)
            {
                if (controlPanel.showWall.isSelected() && controlPanel.wallWireframe.isSelected())
                {
                    gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glDisable(GL_LIGHTING);
                    gl.glColor3fv(new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glLineWidth(1.0f);
                    gl.glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);

                    bottomGridCursor.draw(gl, glu, "simpleShader");

                    gl.glEnable(GL_LIGHTING);
                }
            }
            // Top edges come from baseSamples and base edges from baseVertices, each a list of
            // polylines in dark gray.
            if (controlPanel.showTop.isSelected() && controlPanel.topEdges.isSelected())
            {
                if (baseSamples != null)
                {
                    if (MainApp.isTooltipsOn)
                    {
                        MainApp.undoStack.setupShader(gl, glu, "simpleShader");
                        gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "simpleShader"));
                    }
                    for (int i = 0; i < baseSamples.size(); i++)
                    {
                        Vector<Point3d> segment = (Vector) baseSamples.get(i);
                        Color.darkGray.getRGBColorComponents(colorBuffer);
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "simpleShader");
                        gl.glUseProgram(prog);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        for (int j = 0; j < segment.size() - 1; j++)
                        {
                            Point3d p1 = (Point3d) segment.get(j);
                            Point3d p2 = (Point3d) segment.get(j + 1);
                            SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                            SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                        }
                        gl.glEnd();
                    }
                }
            }
            if (controlPanel.showBase.isSelected() && controlPanel.baseEdges.isSelected())
            {
                if (baseVertices != null)
                {
                    if (MainApp.isTooltipsOn)
                    {
                        MainApp.undoStack.setupShader(gl, glu, "simpleShader");
                        gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "simpleShader"));
                    }
                    for (int i = 0; i < baseVertices.size(); i++)
                    {
                        Vector<Point3d> segment = (Vector) baseVertices.get(i);
                        Color.darkGray.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        for (int j = 0; j < segment.size() - 1; j++)
                        {
                            Point3d p1 = (Point3d) segment.get(j);
                            Point3d p2 = (Point3d) segment.get(j + 1);
                            SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                            SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                        }
                        gl.glEnd();
                    }
                }
            }

            if (controlPanel.showBase.isSelected() && controlPanel.baseIsolines.isSelected())
            {
                // activeContours is reassigned to whichever isoline set is drawn, so after the
                // frame it holds the last set that was drawn.
                activeContours = baseContours2;
                if (activeContours != null)
                {
                    if (MainApp.isTooltipsOn)
                    {
                        MainApp.undoStack.setupShader(gl, glu, "phongShaderCP");
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                        gl.glUseProgram(prog);
                    }
                    for (int i = 0; i < activeContours.size(); i++)
                    {
                        // Each isoline entry holds a Float altitude at index 0 and a list of
                        // polylines at index 1. The list may be null, which produces an empty
                        // GL_LINES batch. The line colour comes from colorScale at that altitude.
                        Vector segment = (Vector) activeContours.get(i);
                        Vector<Vector> segList = (Vector) segment.get(1);
                        float altitude = ((Float) segment.get(0)).floatValue();
                        Color color = colorScale.colorAt(altitude);
                        color.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        if (segList != null)
                        {
                            for (int j = 0; j < segList.size(); j++)
                            {
                                Vector<Point3d> polygon = (Vector) segList.get(j);
                                for (int k = 0; k < polygon.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) polygon.get(k);
                                    Point3d p2 = (Point3d) polygon.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                        }
                        gl.glEnd();
                    }
                }
            }

            if (controlPanel.showTop.isSelected() && controlPanel.topIsolines.isSelected())
            {
                activeContours = cellContours;
                if (activeContours != null)
                {
                    if (MainApp.isTooltipsOn)
                    {
                        MainApp.undoStack.setupShader(gl, glu, "phongShaderCP");
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                        gl.glUseProgram(prog);
                    }
                    for (int i = 0; i < activeContours.size(); i++)
                    {
                        Vector segment = (Vector) activeContours.get(i);
                        Vector<Vector> segList = (Vector) segment.get(1);
                        float altitude = ((Float) segment.get(0)).floatValue();
                        Color color = colorScale.colorAt(altitude);
                        color.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        if (segList != null)
                        {
                            for (int j = 0; j < segList.size(); j++)
                            {
                                Vector<Point3d> polygon = (Vector) segList.get(j);
                                for (int k = 0; k < polygon.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) polygon.get(k);
                                    Point3d p2 = (Point3d) polygon.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                        }
                        gl.glEnd();
                    }
                }
            }

            if (controlPanel.showWall.isSelected() && controlPanel.wallIsolines.isSelected())
            {
                activeContours = clipLinesAlt;
                if (activeContours != null)
                {
                    if (MainApp.isTooltipsOn)
                    {
                        MainApp.undoStack.setupShader(gl, glu, "phongShaderCP");
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                        gl.glUseProgram(prog);
                    }
                    for (int i = 0; i < activeContours.size(); i++)
                    {
                        Vector segment = (Vector) activeContours.get(i);
                        Vector<Vector> segList = (Vector) segment.get(1);
                        float altitude = ((Float) segment.get(0)).floatValue();
                        Color color = colorScale.colorAt(altitude);
                        color.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        if (segList != null)
                        {
                            for (int j = 0; j < segList.size(); j++)
                            {
                                Vector<Point3d> polygon = (Vector) segList.get(j);
                                for (int k = 0; k < polygon.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) polygon.get(k);
                                    Point3d p2 = (Point3d) polygon.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                        }
                        gl.glEnd();
                    }
                }
            }
        }
        // Returns to the fixed pipeline for the overlay lines below. This runs even when bounds is
        // null.
        if (MainApp.isTooltipsOn)
        {
            gl.glUseProgram(0);
        }

        // Overlay lines are drawn outside the bounds check, so they appear even before any surface
        // exists. colorBuffer is replaced by a new array, and the next frame refills it from the
        // fill colour.
        if (controlPanel.showCutLines.isSelected())
        {
            if (boundaryGraph != null)
            {

                colorBuffer = new float[]
                {
                    0.1f, 0.1f, 0.9f, 1.0f
                };
                gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                Vector close = boundaryGraph.getCellPoints();
                for (int i = 0; i < close.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) close.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        if (controlPanel.showOutputLines.isSelected())
        {
            if (boundaryGraph != null)
            {

                colorBuffer = new float[]
                {
                    0.1f, 0.9f, 0.9f, 1.0f
                };
                gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                Vector close = boundaryGraph.getOutputLines();
                for (int i = 0; i < close.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) close.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        if (controlPanel.showFaultLines.isSelected())
        {
            colorBuffer = new float[]
            {
                0.1f, 0.9f, 0.1f, 1.0f
            };
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            if (faultLines != null && faultLines.size() > 0)
            {
                gl.glLineWidth(1.0f);
                // Lighting is on so that the material colour set above is applied to the lines.
                gl.glEnable(GL_LIGHTING);
                for (int i = 0; i < faultLines.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) faultLines.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        if (controlPanel.showAreaResults.isSelected())
        {
            colorBuffer = new float[]
            {
                0.9f, 0.1f, 0.1f, 1.0f
            };
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            if (areaResults != null && areaResults.size() > 0)
            {
                gl.glLineWidth(1.0f);
                gl.glEnable(GL_LIGHTING);
                for (int i = 0; i < areaResults.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) areaResults.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        // Leaves blending disabled for whatever is drawn after this layer.
        gl.glDisable(GL_BLEND);

        checkGlError(gl, glu, "UnitViewObject end draw3d");
    }

}
