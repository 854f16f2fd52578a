package profile;

import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JMenuItem;

import app.MainApp;
import app.UnitCalculationSettings;
import app.dialog.LayerSettingsDialog;
import app.math.PointUtil;
import app.model2.TinModelBuilder;
import app.ui2.IconFactory;
import contour.ElevationGrid;
import contour.TriangleMesh;

/**
 * A geological unit with its surfaces, grids and export functions.
 *
 */
public final class GeologicalUnit extends Layer {
   
    // surfaces
    TriangleMesh lowerCurveRef = null;
    private TriangleMesh clipper2;
    TriangleMesh baseClip = null;
    
    private ElevationGrid baseContainer = null;
    private ElevationGrid baseSurface = null;
    
    // linked geometry and grid files
    String label = null;
    private String label2 = null;
    private String baseGridFile = null;
    
    Vector sectionLines = null;
    private PointUtil.Point3d[] additionPointArray = null;
    Vector cachedPoints = null;
    private Vector forwardNames = null;

    boolean exportTop = false;
    boolean exportBase = false;
    private JMenuItem menuItem;
    Vector crossings = null;
    boolean autoRefresh = true;
    LayerSettingsDialog controlPanel = null;
    UnitCalculationSettings extraData = null;

    public void saveLayers(double noData, Point2D.Double p0, Point2D.Double pOpp, String fileName, String format) {
        TriangleMesh mesh = baseClip;

        // The base prefers baseClip and falls back to converting baseContainer to a mesh. The top
        // below uses lowerCurveRef, then baseSurface.
        if ((baseClip == null) && (baseContainer != null)) {
            mesh = baseContainer.toMesh();
        }

        try {
            if (mesh != null) {
                ElevationGrid rd = mesh.toGrid(noData, p0, pOpp);
                // The output name is fileName with its extension stripped, followed by "_base."
                // and the format. The top uses "_top.".
                String fb = IconFactory.FileArchiveUtil.stripExtension(fileName) + "_base." + format;

                if (rd != null) {
                    rd.save(fb, format);
                }
            }

            TriangleMesh ref = lowerCurveRef;

            if ((lowerCurveRef == null) && (baseSurface != null)) {
                ref = baseSurface.toMesh();
            }

            if (ref != null) {
                ElevationGrid rd = ref.toGrid(noData, p0, pOpp);

                String ft = IconFactory.FileArchiveUtil.stripExtension(fileName) + "_top." + format;

                if (rd != null) {
                    rd.save(ft, format);
                }
            }
        }
        catch (Exception exe) {
            // A failure in either save is only printed. If the base fails, the top is not
            // attempted.
            System.out.println(exe);
        }
    }

    /**
     * Thickness grid (top minus base). Cells without data or with a negative
     * thickness are set to 1e33.
     */
    public ElevationGrid computeDifference(double noData, Point2D.Double p0, Point2D.Double pOpp) {
        ElevationGrid rdBase = null;
        TriangleMesh m = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            m = baseContainer.toMesh();
        }

        if (m != null) {
            rdBase = m.toGrid(noData, p0, pOpp);
        }

        if (rdBase != null) {
            TriangleMesh ref = lowerCurveRef;

            if ((lowerCurveRef == null) && (baseSurface != null)) {
                ref = baseSurface.toMesh();
            }

            if (ref != null) {
                ElevationGrid rdTop = ref.toGrid(noData, p0, pOpp);

                if (rdTop != null) {
                    float[] b = rdBase.getValues();
                    float[] t = rdTop.getValues();

                    for (int i = 0; i < b.length; i++) {
                        float tt = t[i];
                        float bb = b[i];
                        float val = 1e33f;

                        // Values at or above 1e32 count as no data. Example: top 120.5 and base
                        // 100.0 give 20.5, while top 90 and base 100 give -10, so that cell gets
                        // 1e33.
                        if ((tt < 1e32) && (bb < 1e32)) {
                            float diff = tt - bb;

                            if (diff >= 0) {
                                val = diff;
                            }
                        }

                        // The result overwrites the base grid's values, so rdBase is returned as
                        // the thickness grid. Indexing assumes the top grid has at least as many
                        // cells, because both grids are built from the same noData, p0 and pOpp.
                        b[i] = val;
                    }

                    return rdBase;
                }
            }
        }
        return null;
    }

    public void saveBase(double noData, Point2D.Double p0, Point2D.Double pOpp, String fileName, String format) {
        TriangleMesh mesh = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            mesh = baseContainer.toMesh();
        }

        if (mesh != null) {
            ElevationGrid rd = mesh.toGrid(noData, p0, pOpp);

            if (rd != null) {
                rd.save(fileName, format);
            }
        }
    }

    public void saveThicknessLayers(ElevationGrid base, ElevationGrid top, String prefix, String format) {
        TriangleMesh mesh = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            mesh = baseContainer.toMesh();
        }

        if (mesh != null) {
            // The grids are expected in the order base, top, thickness at indices 0 to 2. Only the
            // first one is null-checked.
            Vector grids = mesh.toThicknessGrids(base, top);

            String unit = getName();

            // Slashes in the unit name would act as path separators. Example: unit "A/B" with
            // prefix "out_" and format "asc" gives out_A_B_B.asc, out_A_B_T.asc and
            // out_A_B_TH.asc.
            unit = unit.replace('/', '_');

            String fb = prefix + unit + "_B." + format;
            ElevationGrid rd = (ElevationGrid) grids.get(0);
            if (rd != null) {
            rd.save(fb, format);

            String ft = prefix + unit + "_T." + format;

            rd = (ElevationGrid) grids.get(1);
            rd.save(ft, format);

            String ftk = prefix + unit + "_TH." + format;

            rd = (ElevationGrid) grids.get(2);
            rd.save(ftk, format);
            }
        }
    }

    public final void writeObject(PrintWriter ow, TriangleMesh pt) {
        if (excluded) {
            return;
        }

        if (!autoRefresh && !exportTop && !exportBase) {
            return;
        }

        String back = baseGridFile;
        String back2 = label2;

        if (!autoRefresh && (baseClip == null) && (lowerCurveRef == null) && (baseGridFile == null) && (label2 == null)) {
            return;
        }

        ow.println("<UNITOBJECT NAME=\"" + getName() + "\">");

        // layer management
        if (controlPanel != null) {
            controlPanel.update();
            controlPanel.getSettings().write(ow);
        }

        if (exportBase && (baseClip != null)) {
            ow.println("<BASE>");
            // Unlike write, this clips both meshes to pt. It leaves out the linked geometry, the
            // extra data, the polygons, the lines and the addition points.
            baseClip.clipTo(pt).write(ow);
            ow.println("</BASE>");
        }

        if (exportTop && (lowerCurveRef != null)) {
            ow.println("<TOP>");
            lowerCurveRef.clipTo(pt).write(ow);
            ow.println("</TOP>");
        }
        else if (!exportTop && exportBase && TinModelBuilder.getProject().containsUnit(getName()) && (lowerCurveRef != null)){
            ow.println("<TOP>");
            lowerCurveRef.clipTo(pt).write(ow);
            ow.println("</TOP>");
        }

        if (baseGridFile != null) {
            ow.println("<BASEGRID>");
            // With relative paths only the file name is written. No encryption suffix is added
            // here, unlike in write.
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + IconFactory.FileArchiveUtil.getFileName(back) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back + "\"/>");
            }

            ow.println("</BASEGRID>");
        }

        if (label2 != null) {
            ow.println("<TOPGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + IconFactory.FileArchiveUtil.getFileName(back2) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back2 + "\"/>");
            }

            ow.println("</TOPGRID>");
        }

        writeExtras(ow);
        ow.println("</UNITOBJECT>");
        ow.flush();
    }

    @Override
    public final void write(PrintWriter ow) {
        if (excluded) {
            return;
        }

        // With autoRefresh off, the unit is written only if its top or base is flagged for export.
        if (!autoRefresh && !exportTop && !exportBase) {
            return;
        }

        String back = baseGridFile;
        String back2 = label2;

        // The suffix is added before the path is recorded in usedFiles and written as a URL, so
        // both carry the same name.
        if (MainApp.isRelativePaths && (baseGridFile != null) && (MainApp.isSaving || encrypted)) {
            back = back + ".GSI3DEncrypt";
        }

        if (MainApp.isRelativePaths && (label2 != null) && (MainApp.isSaving || encrypted)) {
            back2 = back2 + ".GSI3DEncrypt";
        }

        if (baseGridFile != null) {
            MainApp.usedFiles.add(back);
        }

        if (label2 != null) {
            MainApp.usedFiles.add(back2);
        }

        // With autoRefresh off, a unit that has no surface and no grid link is left out entirely.
        if (!autoRefresh && (baseClip == null) && (lowerCurveRef == null) && (baseGridFile == null) && (label2 == null)) {
            return;
        }

        ow.println("<UNITOBJECT NAME=\"" + getName() + "\">");

        if (label != null) {
            ow.println("<LINKEDGEOMETRY2D NAME=\"" + label + "\"/>");
        }

        if (extraData != null) {
            extraData.writeXml(ow);
        }

        // layer management
        if (controlPanel != null) {
            controlPanel.update();
            controlPanel.getSettings().write(ow);
        }

        // polygons
        if (autoRefresh && (polygons != null) && (polygons.size() > 0)) {
            ow.println("<UNITPOLYGON>");

            Vector vv;
            PointUtil.Point3d p3;

            for (int kk = 0; kk < polygons.size(); kk++) {
                vv = (Vector) polygons.get(kk);

                if (vv.size() > 0) {
                    ow.println("<POLYGON>");
                    // The point count is written before the coordinates.
                    ow.println(vv.size());

                    Point2D.Float p2;

                    // Only the first element decides the point type, and each branch casts every
                    // element, so one vector must hold a single point type. Float and Point3d
                    // coordinates are written without rounding, and z is dropped.
                    if (vv.get(0) instanceof Point2D.Float) {
                        for (int i = 0; i < vv.size(); i++) {
                            p2 = (Point2D.Float) vv.get(i);
                            ow.println(p2.x + " \t" + p2.y);
                        }
                    }

                    // coordinates are rounded to three decimals
                    double xone, yone;

                    if (vv.get(0) instanceof Point2D.Double) {
                        for (int i = 0; i < vv.size(); i++) {
                            Point2D.Double pp3 = (Point2D.Double) vv.get(i);

                            // Rounds to three decimals: 12.34567 becomes 12346.17, is cut to
                            // 12346, and gives 12.346. The cast truncates toward zero, so -1.2346
                            // gives -1.234.
                            xone = (long) ((pp3.x * 1000) + 0.5) / (double) 1000;
                            yone = (long) ((pp3.y * 1000) + 0.5) / (double) 1000;

                            ow.println(xone + " \t" + yone);
                        }
                    }

                    if (vv.get(0) instanceof PointUtil.Point3d) {
                        for (int i = 0; i < vv.size(); i++) {
                            p3 = (PointUtil.Point3d) vv.get(i);
                            ow.println(p3.x + " \t" + p3.y);
                        }
                    }

                    ow.println("</POLYGON>");
                }
            }
            ow.println("</UNITPOLYGON>");
        }

        // lines
        if (autoRefresh) {
            // Unlike polygons, lines is not null-checked here, so it must be set whenever
            // autoRefresh is on.
            for (int kk = 0; kk < lines.size(); kk++) {
                Vector vv = (Vector) lines.get(kk);

                if (vv.size() > 0) {
                    ow.println("<LINE>");
                    ow.println(vv.size());

                    Point2D.Float p2;

                    if (vv.get(0) instanceof Point2D.Float) {
                        for (int i = 0; i < vv.size(); i++) {
                            p2 = (Point2D.Float) vv.get(i);
                            ow.println(p2.x + " \t" + p2.y);
                        }
                    }

                    PointUtil.Point3d p3;
                    double xone, yone;

                    if (vv.get(0) instanceof Point2D.Double) {
                        for (int i = 0; i < vv.size(); i++) {
                            Point2D.Double pp3 = (Point2D.Double) vv.get(i);

                            xone = (long) ((pp3.x * 1000) + 0.5) / (double) 1000;
                            yone = (long) ((pp3.y * 1000) + 0.5) / (double) 1000;

                            ow.println(xone + " \t" + yone);
                        }
                    }

                    if (vv.get(0) instanceof PointUtil.Point3d) {
                        for (int i = 0; i < vv.size(); i++) {
                            p3 = (PointUtil.Point3d) vv.get(i);
                            ow.println(p3.x + " \t" + p3.y);
                        }
                    }

                    ow.println("</LINE>");
                }
            }
        }

        // additional points
        if (sectionLines != null) {
            if (sectionLines.size() > 0) {
                ow.println("<ADDITIONPOINTS>");

                PointUtil.Point3d kr;

                for (int i = 0; i < sectionLines.size(); i++) {
                    kr = (PointUtil.Point3d) sectionLines.get(i);
                    double xx = kr.x;
                    double yy = kr.y;
                    double zz = kr.z;

                    // One point per line, with x, y and z separated by tabs and not rounded.
                    ow.print(xx + "\t" + yy + "\t" + zz);
                    ow.println();
                }

                ow.println("</ADDITIONPOINTS>");
            }
        }

        if (exportBase && (baseClip != null)) {
            ow.println("<BASE>");
            baseClip.write(ow);
            ow.println("</BASE>");
        }

        if (exportTop && (lowerCurveRef != null)) {
            ow.println("<TOP>");
            lowerCurveRef.write(ow);
            ow.println("</TOP>");
        }
        else if (!exportTop && exportBase && TinModelBuilder.getProject().containsUnit(getName()) && (lowerCurveRef != null)){
            ow.println("<TOP>");
            lowerCurveRef.write(ow);
            ow.println("</TOP>");
        }

        if (baseGridFile != null) {
            ow.println("<BASEGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + IconFactory.FileArchiveUtil.getFileName(back) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back + "\"/>");
            }

            ow.println("</BASEGRID>");
        }

        if (label2 != null) {
            ow.println("<TOPGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + IconFactory.FileArchiveUtil.getFileName(back2) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back2 + "\"/>");
            }

            ow.println("</TOPGRID>");
        }

        writeExtras(ow);
        ow.println("</UNITOBJECT>");
        ow.flush();
    }

    public void saveTop(double noData, Point2D.Double p0, Point2D.Double pOpp, String fileName, String format) {
        TriangleMesh mesh = lowerCurveRef;

        if ((lowerCurveRef == null) && (baseSurface != null)) {
            mesh = baseSurface.toMesh();
        }

        if (mesh != null) {
            ElevationGrid rd = mesh.toGrid(noData, p0, pOpp);

            if (rd != null) {
                rd.save(fileName, format);
            }
        }
    }

    public void writePovray(PrintWriter p, double noData) {
        float[] color = new float[3];
        String unitName = getName();

        // The name becomes a scene identifier, so hyphens are replaced. Both baseClip and
        // lowerCurveRef must be non-null here.
        unitName = unitName.replace('-', '_');
        baseClip.writePovray(p, unitName + "_b", noData);
        p.println("object {");
        p.println(unitName + "_b");

        // Without project attributes the colour stays 0,0,0. The VRML export starts from grey 0.5
        // instead.
        if ((TinModelBuilder.getProject() != null) && (TinModelBuilder.getProject().getAttributeCount() > 0)) {
            String st = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
            ColorUtil.getColor(st).getRGBColorComponents(color);
        }

        p.println("pigment {color rgb <" + color[0] + "," + color[1] + "," + color[2] + "> }");
        p.println("finish {");
        p.println("reflection {");
        p.println("0.5,0.5");
        p.println("fresnel");
        p.println("}");
        p.println("}");
        p.println("}");
        lowerCurveRef.writePovray(p, unitName + "_t", noData);
        p.println("object {");
        p.println(unitName + "_t");
        p.println("pigment {color rgb <" + color[0] + "," + color[1] + "," + color[2] + "> }");
        p.println("finish {");
        p.println("roughness 0.001");
        p.println("reflection {");
        p.println("0.5,0.5");
        p.println("fresnel");
        p.println("}");
        p.println("}");
        p.println("}");
    }

    public void writeVrml(PrintWriter p, double thickness) {
        // Nothing is written if no combined triangulation can be built.
        TriangleMesh po = buildCombinedTriangulation();

        if (po != null) {
            float[] color = new float[3];

            color[0] = 0.5f;
            color[1] = 0.5f;
            color[2] = 0.5f;

            if ((TinModelBuilder.getProject() != null) && (TinModelBuilder.getProject().getAttributeCount() > 0)) {
                String st = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
                ColorUtil.getColor(st).getRGBColorComponents(color);
            }

            p.println("DEF " + getName() + " Shape {");
            p.println("appearance Appearance { material  Material { " + "diffuseColor " + color[0] + " " + color[1] + " " + color[2] + " shininess 0.3 }" + " }");

            po.writeVrml(p, thickness);
            p.println(" } ");
        }
    }

    /**
     * Points added after basic creation; the bounds are extended to hold them.
     *
     * @param points Vector of PointUtil.Point3d
     */
    public final void setAdditionPoints(Vector points) {
        // The vector is stored as given and later written out as the addition points. The bounds
        // can only grow, never shrink.
        sectionLines = points;
        for (int i = 0; i < sectionLines.size(); i++) {
            PointUtil.Point3d nn = (PointUtil.Point3d) sectionLines.get(i);
            if (nn.x > bounds2d.maxX) {
                bounds2d.maxX = (float) nn.x;
            }
            if (nn.x < bounds2d.minX) {
                bounds2d.minX = (float) nn.x;
            }
            if (nn.y > bounds2d.maxY) {
                bounds2d.maxY = (float) nn.y;
            }
            if (nn.y < bounds2d.minY) {
                bounds2d.minY = (float) nn.y;
            }

            if (nn.x > bounds3d.maxX) {
                bounds3d.maxX = (float) nn.x;
            }
            if (nn.x < bounds3d.minX) {
                bounds3d.minX = (float) nn.x;
            }
            if (nn.y > bounds3d.maxY) {
                bounds3d.maxY = (float) nn.y;
            }
            if (nn.y < bounds3d.minY) {
                bounds3d.minY = (float) nn.y;
            }
            if (nn.z > bounds3d.maxZ) {
                bounds3d.maxZ = (float) nn.z;
            }
            if (nn.z < bounds3d.minZ) {
                bounds3d.minZ = (float) nn.z;
            }
        }
        // The world info is rebuilt from the 2D bounds with its origin at (minX, maxY). Width is
        // maxX - minX and height is maxY - minY. Example: x from 10 to 30 and y from 5 to 25 give
        // origin (10, 25) and size 20 by 20.
        worldInfo = new IconFactory.WorldInfo(bounds2d.minX, bounds2d.maxY, 1, 1, (float) (bounds2d.maxX - bounds2d.minX), (float) (bounds2d.maxY - bounds2d.minY));
    }

    /**
     * Points added after basic creation
     *
     * @param nm PointUtil.Point3d[]
     *
     */
    public final void setAdditionPointArray(PointUtil.Point3d[] nm) {
        // A null array is ignored and leaves the current points and bounds unchanged.
        if (nm == null) {
            return;
        }
        Vector v = new Vector();

        for (int i = 0; i < nm.length; i++) {
            v.add(nm[i]);
        }

        this.setAdditionPoints(v);
    }

}
