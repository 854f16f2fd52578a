package app.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.LogLayout;
import app.MainApp;
import app.math.LabeledPoint3d;
import app.math.Point3d;
import app.ui2.NamedList;
import contour.TriangleMesh;
import profile.Geometry2DLayer;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectXmlHandler2Test {

  @TempDir
  Path dir;

  @Test
  void projectWrittenByTheProgramIsReadBack() throws Exception {
    File file = dir.resolve("test.gsipr").toFile();
    MainApp.gvsFile = "/data/units.gvs";
    MainApp.blgFile = "/data/logs.blg";
    PrintWriter pw = new PrintWriter(file);
    pw.println(MainApp.xmlHeader);
    pw.println("<SubsurfaceViewer>");
    MainApp.writeSettingsXml(pw);
    pw.println("<SINGLELOGLAYOUT>");
    new LogLayout(40f, 20f, "Lithology", true, false, true).writeXml(pw);
    pw.println("</SINGLELOGLAYOUT>");
    // a TIN layer element as TinViewObject writes it: layout, then the mesh
    Point3d[] triangles = {new Point3d(0, 0, 1), new Point3d(10, 0, 2), new Point3d(0, 10, 3),
        new Point3d(10, 0, 2), new Point3d(10, 10, 4), new Point3d(0, 10, 3)};
    pw.println("<TINOBJECT NAME=\"Base\">");
    new app.TinLayout().writeXml(pw);
    new TriangleMesh(triangles, "Base").writeTin(pw);
    pw.println("</TINOBJECT>");
    pw.println("<FAULTOBJECT NAME=\"F1\" ANGLE=\"90\" DIRECTION=\"false\" TOPELEVATION=\"NN\" BASEELEVATION=\"-1\" >");
    pw.println("<LINE   NAME=\"0\">");
    pw.println("2");
    pw.println("0.0 \t0.0");
    pw.println("10.0 \t5.0");
    pw.println("</LINE>");
    pw.println("</FAULTOBJECT>");
    // a 2D geometry layer written by itself
    Geometry2DLayer geometry = new Geometry2DLayer("Outcrops", "U1");
    Vector polygon = new Vector();
    polygon.add(new Point2D.Double(0, 0));
    polygon.add(new Point2D.Double(0, 10));
    polygon.add(new Point2D.Double(10.25, 10));
    Vector polygons = new Vector();
    polygons.add(polygon);
    geometry.addPolygons(polygons, false);
    NamedList line = new NamedList("h=100");
    line.add(new Point2D.Double(1, 1));
    line.add(new Point2D.Double(2, 3));
    Vector lines = new Vector();
    lines.add(line);
    geometry.setLines(lines);
    geometry.setMainColor(Color.blue);
    geometry.write(pw);
    pw.println("<DRILLLOGMAP NAME=\"Logs\">");
    pw.println("<BOHRKOORDINATEN>");
    pw.println("B1\t3500100.5\t5600200.0\t120.0\t first well");
    pw.println("B2\t3500200.0\t5600300.0\t118.5\t -\twell.las");
    pw.println("</BOHRKOORDINATEN>");
    pw.println("</DRILLLOGMAP>");
    pw.println("</SubsurfaceViewer>");
    pw.close();
    MainApp.gvsFile = null;
    MainApp.blgFile = null;

    ProjectXmlHandler2 project = new ProjectXmlHandler2(file.getPath());
    assertTrue(project.parsed);
    assertEquals("/data/units.gvs", MainApp.gvsFile);
    assertEquals("/data/logs.blg", MainApp.blgFile);
    LogLayout layout = project.getSingleLogLayout();
    assertEquals("Lithology", layout.column1);
    assertEquals(40f, layout.width, 0f);
    assertTrue(layout.texture1);

    Vector tins = project.getNamesByType(ProjectXmlHandler2.TYPE_TIN);
    assertEquals(1, tins.size());
    assertEquals("Base", tins.get(0));

    Vector sections = project.getNamesByType(ProjectXmlHandler2.TYPE_SECTION);
    assertEquals(1, sections.size());
    assertEquals("F1", sections.get(0));

    Vector geometries = project.getGeometries();
    assertEquals(1, geometries.size());
    Geometry2DLayer readGeometry = (Geometry2DLayer) geometries.get(0);
    assertEquals("Outcrops", readGeometry.getName());
    assertEquals(Color.blue, readGeometry.getMainColor());
    Vector readPolygon = (Vector) readGeometry.getPolygons().get(0);
    assertEquals(3, readPolygon.size());
    assertEquals(10.25, ((Point2D.Double) readPolygon.get(2)).x, 1e-9);
    NamedList readLine = (NamedList) readGeometry.getLines().get(0);
    assertEquals("h=100", readLine.getName());
    assertEquals(3.0, ((Point2D.Double) readLine.get(1)).y, 1e-9);

    Vector boreholes = project.getBoreholes();
    assertEquals(2, boreholes.size());
    LabeledPoint3d b1 = (LabeledPoint3d) boreholes.get(0);
    assertEquals("B1", b1.label);
    assertEquals(3500100.5, b1.x, 0.0);
    assertEquals("first well", b1.comment);
    LabeledPoint3d b2 = (LabeledPoint3d) boreholes.get(1);
    assertEquals(null, b2.comment);
    assertEquals("well.las", b2.tag);
  }

  @Test
  void invalidProjectFileThrows() throws Exception {
    File file = dir.resolve("broken.gsipr").toFile();
    Files.write(file.toPath(), "<SubsurfaceViewer><TINOBJECT>".getBytes());
    assertThrows(Exception.class, () -> new ProjectXmlHandler2(file.getPath()));
    assertThrows(Exception.class, () -> new ProjectXmlHandler2(dir.resolve("missing.gsipr").toString()));
  }
}
