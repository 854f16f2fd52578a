package contour;

import app.MainApp;
import app.ui2.BoundingBox;
import geometry.GeometryUtil;
import app.ui2.PolygonSet;
import app.math.Point3d;
import app.math.Vector3f;
import voronoi.VoronoiDiagram;

import java.awt.Color;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

public final class TriangleMesh {

    private boolean initialized = false;

    private static boolean debug = false;

    private int[] triangleIndices = null;
    private int[] neighbors = null;
    /**
     * Minimum corners start at the large positive value and maximum corners at the large negative
     * one, so the first real coordinate compared against them replaces both.
     */
    private BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);
    private Integer[] coordinateIds = null;
    private Point3d[] vertices = null;
    private Point3d[] baseTriangles;

    private String label = "";

    double[] cache = null;

    public void extractLargestPart(PolygonSet poly) {

        // Every vertex is copied into a list, because the duplicate filter works on the list.
        Vector allpoints = new Vector();
        for (int i = 0; i < vertices.length; i++) {
            allpoints.add(vertices[i]);
        }

        // remove duplicate points (points with a certain min distance to an existing one)
        Vector cleanSet = GeometryUtil.removeClosePoints(allpoints, MainApp.getMinPointDistance() / 100.0);

        // build voronoi triangulation
        VoronoiDiagram v = new VoronoiDiagram();
        // A minimum angle of 0 keeps every triangle the diagram produces.
        v.setMinAngle(0f);
        v.buildDiagram(cleanSet);
        Point3d[] tris = v.getTriangles();
        // Three points or fewer cannot yield more than one triangle, and this case clears the
        // filtered triangles instead.
        if (tris != null && tris.length > 3) {

            TriangleMesh m = new TriangleMesh(tris, "NN");

            // now split triangles using poly
            Vector parts = m.clipToPolygon(poly, false);

            // Only the first part returned by the clip is kept. Any further parts are discarded.
            setTrianglesFiltered((Point3d[]) parts.get(0));
        } else {
            setTrianglesFiltered(null);
        }
    }

    public final void writeIfc(PrintWriter pw, String name, Color color) {
        int limit = Array.getLength(vertices);
        pw.println("ISO-10303-21;");

        // Ids for IFC-Export...
        int id = 200;
        int IDIFCCARTESIANPOINT;
        IDIFCCARTESIANPOINT = 0;

        pw.println("HEADER;");
        pw.println("FILE_DESCRIPTION(('ViewDefinition [CoordinationView_V2.0]'),'2;1');");
        pw.println("FILE_NAME('TEST','2020-02-12T13:29:14',(''),(''),'SubsurfaceViewer Export Tool','','');");
        pw.println("FILE_SCHEMA(('IFC2X3'));");
        pw.println("ENDSEC;");
        pw.println("DATA;");

        pw.println(
                ""
                + "#1= IFCORGANIZATION($,'Example Organization',$,$,$);\r\n"
                + "#5= IFCAPPLICATION(#1,'2020','SubsurfaceViewer (R) 2020','SubsurfaceViewer');\r\n"
                + "#6= IFCCARTESIANPOINT((0.,0.,0.));\r\n"
                + "#10= IFCCARTESIANPOINT((0.,0.));\r\n"
                + "#12= IFCDIRECTION((1.,0.,0.));\r\n"
                + "#14= IFCDIRECTION((-1.,0.,0.));\r\n"
                + "#16= IFCDIRECTION((0.,1.,0.));\r\n"
                + "#18= IFCDIRECTION((0.,-1.,0.));\r\n"
                + "#20= IFCDIRECTION((0.,0.,1.));\r\n"
                + "#22= IFCDIRECTION((0.,0.,-1.));\r\n"
                + "#24= IFCDIRECTION((1.,0.));\r\n"
                + "#26= IFCDIRECTION((-1.,0.));\r\n"
                + "#28= IFCDIRECTION((0.,1.));\r\n"
                + "#30= IFCDIRECTION((0.,-1.));\r\n"
                + "#32= IFCAXIS2PLACEMENT3D(#6,$,$);\r\n"
                + "#36= IFCPERSON($,'','unknown',$,$,$,$,$);\r\n"
                + "#38= IFCORGANIZATION($,'','',$,$);\r\n"
                + "#39= IFCPERSONANDORGANIZATION(#36,#38,$);\r\n"
                + "#42= IFCOWNERHISTORY(#39,#5,$,.NOCHANGE.,$,$,$,1573054760);\r\n"
                + "#43= IFCSIUNIT(*,.LENGTHUNIT.,$,.METRE.);\r\n"
                + "#44= IFCSIUNIT(*,.AREAUNIT.,$,.SQUARE_METRE.);\r\n"
                + "#45= IFCSIUNIT(*,.VOLUMEUNIT.,$,.CUBIC_METRE.);\r\n"
                + "#46= IFCSIUNIT(*,.PLANEANGLEUNIT.,$,.RADIAN.);\r\n"
                + "#47= IFCDIMENSIONALEXPONENTS(0,0,0,0,0,0,0);\r\n"
                + "#48= IFCMEASUREWITHUNIT(IFCRATIOMEASURE(0.0174532925199433),#46);\r\n"
                + "#49= IFCCONVERSIONBASEDUNIT(#47,.PLANEANGLEUNIT.,'DEGREE',#48);\r\n"
                + "#50= IFCSIUNIT(*,.MASSUNIT.,.KILO.,.GRAM.);\r\n"
                + "#51= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#52= IFCDERIVEDUNITELEMENT(#43,-3);\r\n"
                + "#53= IFCDERIVEDUNIT((#51,#52),.MASSDENSITYUNIT.,$);\r\n"
                + "#55= IFCSIUNIT(*,.TIMEUNIT.,$,.SECOND.);\r\n"
                + "#56= IFCSIUNIT(*,.FREQUENCYUNIT.,$,.HERTZ.);\r\n"
                + "#57= IFCSIUNIT(*,.THERMODYNAMICTEMPERATUREUNIT.,$,.KELVIN.);\r\n"
                + "#58= IFCSIUNIT(*,.THERMODYNAMICTEMPERATUREUNIT.,$,.DEGREE_CELSIUS.);\r\n"
                + "#59= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#60= IFCDERIVEDUNITELEMENT(#57,-1);\r\n"
                + "#61= IFCDERIVEDUNITELEMENT(#55,-3);\r\n"
                + "#62= IFCDERIVEDUNIT((#59,#60,#61),.THERMALTRANSMITTANCEUNIT.,$);\r\n"
                + "#64= IFCSIUNIT(*,.LENGTHUNIT.,.DECI.,.METRE.);\r\n"
                + "#65= IFCDERIVEDUNITELEMENT(#43,3);\r\n"
                + "#66= IFCDERIVEDUNITELEMENT(#55,-1);\r\n"
                + "#67= IFCDERIVEDUNIT((#65,#66),.VOLUMETRICFLOWRATEUNIT.,$);\r\n"
                + "#69= IFCSIUNIT(*,.ELECTRICCURRENTUNIT.,$,.AMPERE.);\r\n"
                + "#70= IFCSIUNIT(*,.ELECTRICVOLTAGEUNIT.,$,.VOLT.);\r\n"
                + "#71= IFCSIUNIT(*,.POWERUNIT.,$,.WATT.);\r\n"
                + "#72= IFCSIUNIT(*,.FORCEUNIT.,.KILO.,.NEWTON.);\r\n"
                + "#73= IFCSIUNIT(*,.ILLUMINANCEUNIT.,$,.LUX.);\r\n"
                + "#74= IFCSIUNIT(*,.LUMINOUSFLUXUNIT.,$,.LUMEN.);\r\n"
                + "#75= IFCSIUNIT(*,.LUMINOUSINTENSITYUNIT.,$,.CANDELA.);\r\n"
                + "#76= IFCDERIVEDUNITELEMENT(#50,-1);\r\n"
                + "#77= IFCDERIVEDUNITELEMENT(#43,-2);\r\n"
                + "#78= IFCDERIVEDUNITELEMENT(#55,3);\r\n"
                + "#79= IFCDERIVEDUNITELEMENT(#74,1);\r\n"
                + "#80= IFCDERIVEDUNIT((#76,#77,#78,#79),.USERDEFINED.,'Luminous Efficacy');\r\n"
                + "#82= IFCDERIVEDUNITELEMENT(#43,1);\r\n"
                + "#83= IFCDERIVEDUNITELEMENT(#55,-1);\r\n"
                + "#84= IFCDERIVEDUNIT((#82,#83),.LINEARVELOCITYUNIT.,$);\r\n"
                + "#86= IFCSIUNIT(*,.PRESSUREUNIT.,$,.PASCAL.);\r\n"
                + "#87= IFCDERIVEDUNITELEMENT(#43,-2);\r\n"
                + "#88= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#89= IFCDERIVEDUNITELEMENT(#55,-2);\r\n"
                + "#90= IFCDERIVEDUNIT((#87,#88,#89),.USERDEFINED.,'Friction Loss');\r\n"
                + "#92= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#93= IFCDERIVEDUNITELEMENT(#43,1);\r\n"
                + "#94= IFCDERIVEDUNITELEMENT(#55,-2);\r\n"
                + "#95= IFCDERIVEDUNITELEMENT(#43,-1);\r\n"
                + "#96= IFCDERIVEDUNIT((#92,#93,#94,#95),.LINEARFORCEUNIT.,$);\r\n"
                + "#98= IFCDERIVEDUNITELEMENT(#50,1);\r\n"
                + "#99= IFCDERIVEDUNITELEMENT(#43,1);\r\n"
                + "#100= IFCDERIVEDUNITELEMENT(#55,-2);\r\n"
                + "#101= IFCDERIVEDUNITELEMENT(#43,-2);\r\n"
                + "#102= IFCDERIVEDUNIT((#98,#99,#100,#101),.PLANARFORCEUNIT.,$);\r\n"
                + "#104= IFCUNITASSIGNMENT((#43,#44,#45,#49,#50,#53,#55,#56,#58,#62,#67,#69,#70,#71,#72,#73,#74,#75,#80,#84,#86,#90,#96,#102));\r\n"
                + "#106= IFCAXIS2PLACEMENT3D(#6,$,$);\r\n"
                + "#107= IFCDIRECTION((6.12303176911189E-17,1.));\r\n"
                + "#109= IFCGEOMETRICREPRESENTATIONCONTEXT($,'Model',3,1.00000000000000E-5,#106,#107);\r\n"
                + "#112= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('Axis','Model',*,*,*,*,#109,$,.GRAPH_VIEW.,$);\r\n"
                + "#114= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('Body','Model',*,*,*,*,#109,$,.MODEL_VIEW.,$);\r\n"
                + "#115= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('Box','Model',*,*,*,*,#109,$,.MODEL_VIEW.,$);\r\n"
                + "#116= IFCGEOMETRICREPRESENTATIONSUBCONTEXT('FootPrint','Model',*,*,*,*,#109,$,.MODEL_VIEW.,$);\r\n"
                + "#117= IFCPROJECT('0x$VOsNJXCgPYBg5N461lE',#42,'1.100.100',$,$,'','Projekt  Status',(#109),#104);\r\n"
                + "#124= IFCCARTESIANPOINT((0,0,0.));\r\n"
                + "#126= IFCDIRECTION((0.913545457642601,-0.4067366430758,0.));\r\n"
                + "#128= IFCAXIS2PLACEMENT3D(#124,#20,#126);\r\n"
                + "#129= IFCLOCALPLACEMENT($,#128);\r\n"
                + "#130= IFCPOSTALADDRESS($,$,$,$,('Projektadresse'),$,'','','','');\r\n"
                + "\r\n"
                + "#134= IFCSITE('0x$VOsNJXCgPYBg5N461lC',#42,'Default',$,$,#129,$,$,.ELEMENT.,$,$,0.,$,$);\r\n"
                + "\r\n"
        );

        // Each channel is scaled from 0..255 to 0..1. For example, a red value of 128 gives about
        // 0.50196.
        pw.println("#135= IFCCOLOURRGB($,"
                + (((float) (color.getRed())) / 255f) + ","
                + (((float) (color.getGreen())) / 255f) + ","
                + (((float) (color.getBlue())) / 255f) + ");");
        pw.println("#136= IFCSURFACESTYLERENDERING(#135,0.,$,$,$,$,IFCNORMALISEDRATIOMEASURE(0.5),IFCSPECULAREXPONENT(64.),.NOTDEFINED.);");
        pw.println("#137= IFCSURFACESTYLE('Stein - Pflaster verzahnt',.BOTH.,(#136));");
        pw.println("#139= IFCPRESENTATIONSTYLEASSIGNMENT((#137));");

        // A factor of 1 writes z unchanged.
        double zFactor = 1;
        // Cartesian point ids start at 200, above the highest fixed entity number in the header
        // block (#139).
        IDIFCCARTESIANPOINT = id++;
        for (int i = 0; i < limit; i++) {
            pw.println("#" + IDIFCCARTESIANPOINT + "= IFCCARTESIANPOINT((" + vertices[i].x + "," + vertices[i].y + "," + (vertices[i].z * zFactor) + "));");
            IDIFCCARTESIANPOINT++;

        }
        pw.flush();
        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        // Face entities continue numbering straight after the last point id, so ids stay unique
        // without a gap.
        id = IDIFCCARTESIANPOINT;
        Vector v = new Vector();
        for (int i = 0; i < limit; i += 3) {
            // A first index of -2 marks a dropped triangle. All writers skip it by this test, so
            // the other two slots of that triple are never read.
            if (triangleIndices[i] == -2) {
                continue;
            }
            //165= IFCPOLYLOOP((#31,#37,#34));
            pw.println("#" + id + "= IFCPOLYLOOP((#" + (triangleIndices[i] + (IDIFCCARTESIANPOINT - Array.getLength(vertices))) + ",#" + (triangleIndices[i + 1] + (IDIFCCARTESIANPOINT - Array.getLength(vertices))) + ",#" + (triangleIndices[i + 2] + (IDIFCCARTESIANPOINT - Array.getLength(vertices))) + "));");
            id++;
            //166= IFCFACEOUTERBOUND(#165,.T.);
            pw.println("#" + id + "= IFCFACEOUTERBOUND(#" + (id - 1) + ",.T.);");
            id++;
            //167= IFCFACE((#166));
            pw.println("#" + id + "= IFCFACE((#" + (id - 1) + "));");
            // Only the face id of each polyloop/bound/face triple is kept, for the connected face
            // set.
            v.add(new Integer(id));
            id++;
        }
        //168= IFCCONNECTEDFACESET((#119,#127,#135,#143,#151,#159,#167,#175,#183,#191,#199,#207));
        pw.print("#" + id + "= IFCCONNECTEDFACESET((");
        for (int i = 0; i < v.size(); i++) {
            Integer vid = (Integer) v.get(i);
            pw.print("#" + vid.intValue());
            // A comma goes only between ids, so an empty list prints "()".
            if (i < v.size() - 1) {
                pw.print(",");
            }

        }
        pw.println("));");
        id++;
        //169= IFCFACEBASEDSURFACEMODEL((#168));
        pw.println("#" + id + "= IFCFACEBASEDSURFACEMODEL((#" + (id - 1) + "));");
        id++;
        //179= IFCSTYLEDITEM(#178,(#139),$);
        pw.println("#" + id + "= IFCSTYLEDITEM(#" + (id - 1) + ",(#139),$);");
        id++;
        //180= IFCSHAPEREPRESENTATION(#20,'Body','SurfaceModel',(#169));
        pw.println("#" + id + "= IFCSHAPEREPRESENTATION(#20,'Body','SurfaceModel',(#" + (id - 2) + "));");
        id++;
        pw.println("#" + id + "= IFCPRODUCTDEFINITIONSHAPE($,$,(#" + (id - 1) + "));");
        id++;
        pw.println("#" + id + "= IFCBUILDINGELEMENTPROXY('08IUhNHnbCSQBnxAZ0drVe',#42,'" + name + "',$,$,#24,#" + (id - 1) + ",'DTM',$);");
        int IDIFCBUILDINGELEMENTPROXY = id;
        id++;
        pw.println("#" + id + "= IFCBUILDINGELEMENTPROXYTYPE('3EvpGeRF1EwAOfpd8t25fF',#42,'" + name + "',$,$,$,$,'DTM',$,.NOTDEFINED.);");
        id++;
        pw.println("#" + id + "= IFCRELCONTAINEDINSPATIALSTRUCTURE('3ArnKS23b6KfTZD95LuN09',#42,$,$,(#" + (IDIFCBUILDINGELEMENTPROXY) + "),#23);");
        id++;
        // Project -> Site
        pw.println("#" + id + "= IFCRELAGGREGATES('38rjw9gor8$9W2EQt_Gz3M',#42,$,$,#117,(#134)); ");
        id++;
        //221= IFCRELDEFINESBYTYPE('0BB3f2NJLELRa9VHIHJOt6',#42,$,$,(#199),#206);
        pw.println("#" + id + "= IFCRELDEFINESBYTYPE('0BB3f2NJLELRa9VHIHJOt6',#42,$,$,(#" + (id - 4) + "),#" + (id - 3) + ");");

        pw.println("ENDSEC;");
        pw.println("END-ISO-10303-21;");
        pw.flush();

        // This closes the writer, so the caller cannot append to the stream afterwards.
        pw.close();
    }

    public final void writeGocadTSurf(PrintWriter pw, String name, Color color) {

        int limit = Array.getLength(vertices);
        pw.println("GOCAD TSurf 1");
        pw.println("HEADER {");
        pw.println("name:" + name);
        pw.println("*solid*color:" + (((float) (color.getRed())) / 255f) + " " + (((float) (color.getGreen())) / 255f) + " " + (((float) (color.getBlue())) / 255f));
        pw.println("}");
        pw.println("TFACE");

        for (int i = 0; i < limit; i++) {
            // Vertex numbers in this format are 1-based, so TRGL entries add 1 to each 0-based
            // index.
            pw.println("VRTX " + (i + 1) + " " + vertices[i].x + " " + vertices[i].y + " " + vertices[i].z);
        }
        pw.flush();
        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        for (int i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            pw.println("TRGL " + (triangleIndices[i] + 1) + " " + (triangleIndices[i + 1] + 1) + " " + (triangleIndices[i + 2] + 1));
        }
        pw.flush();
        if (cache != null) {
            // One value is written per triangle slot, including dropped ones, so cache must hold
            // at least triangleIndices.length / 3 entries.
            for (int i = 0; i < triangleIndices.length / 3; i++) {
                pw.println("VAL " + i + "  " + cache[i]);
            }
        }
        pw.flush();
        pw.close();
    }

    public final void writePovRay(PrintWriter pw, String name, double height) {
        // The height is negated, so every z is written as z times minus the given height.
        height *= -1;
        int limit = Array.getLength(vertices);
        pw.println("#declare " + name + "=");
        pw.println("mesh2{");
        pw.println("vertex_vectors{");
        pw.println(limit);
        for (int i = 0; i < limit; i++) {
            pw.println("<" + vertices[i].x + "," + vertices[i].y + "," + vertices[i].z * height + ">,");

        }
        pw.println("   }");
        pw.flush();
        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        pw.println("face_indices{");
        // The face count is the number of triangle slots in baseTriangles.
        pw.println((limit / 3) + ",");
        for (int i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            pw.println("<" + (triangleIndices[i]) + "," + (triangleIndices[i + 1]) + "," + (triangleIndices[i + 2]) + ">,");
        }
        pw.println("  }");
        pw.println("}");
        pw.flush();
    }

    public final void writeTextTables(PrintWriter pw1, PrintWriter pw2) {
        int limit = Array.getLength(vertices);
        for (int i = 0; i < limit; i++) {
            // Vertex rows are numbered from 1, while the face table below uses 0-based vertex
            // indices.
            pw1.println((i + 1) + "\t" + vertices[i].x + "\t" + vertices[i].y + "\t" + vertices[i].z);
        }
        pw1.flush();
        pw1.close();

        // End of points...
        //FACES
        limit = Array.getLength(baseTriangles);
        for (int i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            // Each row starts with the triangle number (i / 3), followed by its three vertex
            // indices and the three neighbor entries stored at the same slots.
            pw2.println((i / 3) + "\t" + (triangleIndices[i]) + "\t" + (triangleIndices[i + 1]) + "\t" + (triangleIndices[i + 2]) + "\t" + (neighbors[i]) + "\t" + (neighbors[i + 1]) + "\t" + (neighbors[i + 2]));
        }
        pw2.flush();
        pw2.close();
    }

    /**
     * write this mesh as an X3D scene embedded in an HTML page
     *
     * @param pw
     * @param h height scale
     */
    public final void writeX3d(PrintWriter pw, double h) {

        int i;
        float heightScale = (float) h;
        // Each factor maps one extent to 10 units. The z factor includes heightScale because the
        // Transform later multiplies z by it again.
        float xf = (float) (10. / (bounds.maxX - bounds.minX));
        float yf = (float) (10. / (bounds.maxY - bounds.minY));
        float zf = (float) (10. / ((bounds.maxZ - bounds.minZ) * heightScale));

        // The smallest factor is used, so the longest axis fits into 10 units and proportions are
        // kept. For example, extents of 100, 50 and 20 with h = 2 give 0.1, 0.2 and 0.25, so fac =
        // 0.1. A zero extent gives an infinite factor, which this minimum never picks.
        float fac = xf;
        if (yf < fac) {
            fac = yf;
        }
        if (zf < fac) {
            fac = zf;
        }

        int limit = vertices.length;
        pw.println("<html xmlns='http://www.w3.org/1999/xhtml'>");
        pw.print("<body style=\"font-size: 14px;\">");
        pw.println("<h1> SubsurfaceViewer MX X3D EXPORT </h1>");
        pw.println(" <p>This 3D-scene was exported by SubsurfaceViewer MX Version 7</p>");
        pw.println("<X3D xmlns='http://www.web3d.org/specifications/x3d-namespace' showStat='false' showLog='false' x='150px' y='150px' width='800px' height='600px'>");
        pw.println(" <Scene DEF='scene'>");
        pw.print("<directionalLight DEF=\"directional1\" direction='0 0 1' on =\"TRUE\" intensity='0.5' shadowIntensity='0.0'> </directionalLight> ");
        pw.print("<directionalLight DEF=\"directional2\" direction='0 0 -1' on =\"TRUE\" intensity='0.5' shadowIntensity='0.0'> </directionalLight> ");
        pw.println("<Background skyColor=\"0.0 0.0 0.0 \"/>");
        // Shifting by -5 centres the 0..10 range of x and y on the origin.
        pw.println("<Transform DEF='TIN' translation='-5. -5. 0' rotation=' 0 0 0 0' scale='1 1 " + (heightScale) + "' >");
        pw.println("<Shape>");
        pw.println("<Appearance>");
        pw.println("<Material diffuseColor='0.6 0.5 0.65'  specularColor='0.2 0.2 0.2' shininess='0.01' />");
        pw.println("</Appearance>");
        pw.print("<IndexedFaceSet solid='false'  normalPerVertex='true' coordIndex='");
        limit = baseTriangles.length;

        for (i = 0; i < limit; i += 3) {
            if (triangleIndices[i] == -2) {
                continue;
            }
            pw.print((triangleIndices[i]) + " " + (triangleIndices[i + 1]) + " " + (triangleIndices[i + 2]) + " -1  ");
        }
        pw.println("' >");
        pw.print("<Coordinate DEF='" + this.coordinateDefName() + "' point='");
        // limit stays at the vertex count for the normal loop below.
        limit = vertices.length;
        for (i = 0; i < limit; i++) {
            // Coordinates are shifted to the bounds minimum before scaling, so they depend on
            // bounds enclosing all vertices.
            pw.print((float) ((vertices[i].x - bounds.minX) * fac) + " " + (float) ((vertices[i].y - bounds.minY) * fac) + " " + (float) ((vertices[i].z - bounds.minZ) * fac) + ", ");
        }
        pw.println("' />");

        pw.print("<Normal DEF='NORMALS' vector='");
        // One normal is read per vertex, so the returned array must have at least vertices.length
        // entries.
        Vector3f[] n = computeNormals();
        for (i = 0; i < limit; i++) {
            pw.print(n[i].x + " " + n[i].y + " " + n[i].z + " , ");
        }
        pw.println("' />");
        pw.println("</IndexedFaceSet>");
        pw.println("</Shape>");
        pw.println("</Transform>");
        pw.println(" </Scene>");
        pw.println("</X3D>");

        pw.println("<script type='text/javascript' src='https://www.x3dom.org/download/x3dom.js'> </script>");

        pw.println("</body>");
        pw.println("</html>");
        // The writer is only flushed here and is left open for the caller.
        pw.flush();
    }

}
