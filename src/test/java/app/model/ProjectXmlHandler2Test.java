/*
 * Checks that ProjectXmlHandler2 reads back projects written with the program's own writers. Each
 * project goes to a fresh .gsipr file in the test's temporary folder, either built by hand from
 * the layers' own XML writers or saved by MainFrame.saveProject. It is then read either by the
 * ProjectXmlHandler2 constructor or by building a MainFrame while MainApp.startProject names the
 * file. Static MainApp state (gvsFile, blgFile, layers, startProject, activeLayer) is shared
 * between these steps, so each test sets or clears it before the next step relies on it. mainFrame
 * keeps answering message boxes so a window can be built without a user, xml turns a layer into
 * text so saved and re-read layers can be compared, and loaded picks a re-read layer by its class.
 */
package app.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.CrossSectionLayout;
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

import app.GeoFactorLayout;
import app.dialog.ParameterDialog;
import app.dialog.VerticalSliceDialog;
import app.ui.MainFrame;
import app.ui3.TreeNodeData;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.voxel.io.VoxelModel;
import contour.PiecewiseCurve;
import image.ImageLoader;
import profile.ContourLayer;
import profile.DimensionElement;
import profile.GridSession;
import profile.GridView;
import profile.Layer;
import profile.ProfileEditor;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.StringWriter;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectXmlHandler2Test {

  /**
   * JUnit gives each test its own empty folder, so the fixed file names used below cannot clash
   * between tests.
   */
  @TempDir
  Path dir;

  @Test
  void projectWrittenByTheProgramIsReadBack() throws Exception {
    File file = dir.resolve("test.gsipr").toFile();
    // writeSettingsXml is expected to write both paths; they are set to null again once the file
    // is closed, so the later asserts can only pass if reading the project sets them back.
    MainApp.gvsFile = "/data/units.gvs";
    MainApp.blgFile = "/data/logs.blg";
    PrintWriter pw = new PrintWriter(file);
    // Every element below is a child of the SubsurfaceViewer root, which is closed only after the
    // borehole block.
    pw.println(MainApp.xmlHeader);
    pw.println("<SubsurfaceViewer>");
    MainApp.writeSettingsXml(pw);
    pw.println("<SINGLELOGLAYOUT>");
    // The reader has to give back width 40, column1 "Lithology" and texture1 true from this
    // layout.
    new LogLayout(40f, 20f, "Lithology", true, false, true).writeXml(pw);
    pw.println("</SINGLELOGLAYOUT>");
    // a TIN layer element as TinViewObject writes it: layout, then the mesh
    Point3d[] triangles = {new Point3d(0, 0, 1), new Point3d(10, 0, 2), new Point3d(0, 10, 3),
        new Point3d(10, 0, 2), new Point3d(10, 10, 4), new Point3d(0, 10, 3)};
    // The six points make two triangles, three points each, that share the diagonal from (10,0) to
    // (0,10) and together cover the square from 0 to 10; only the TIN's name is checked on
    // reading.
    pw.println("<TINOBJECT NAME=\"Base\">");
    new app.TinLayout().writeXml(pw);
    new TriangleMesh(triangles, "Base").writeTin(pw);
    pw.println("</TINOBJECT>");
    // Hand-written fault with one LINE whose body is a 2 followed by two tab-separated x y pairs;
    // the reader only has to list the fault's NAME.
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
    // The fractional 10.25 is what the read-back compares, so a writer or reader that rounded
    // coordinates would fail.
    polygon.add(new Point2D.Double(10.25, 10));
    Vector polygons = new Vector();
    polygons.add(polygon);
    geometry.addPolygons(polygons, false);
    // A line name containing '=', expected back unchanged.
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
    // Tab-separated rows of label, x, y, z and a comment; the leading blank of " first well" is
    // expected to be dropped on reading.
    pw.println("B1\t3500100.5\t5600200.0\t120.0\t first well");
    // A "-" in the comment column is expected to come back as a null comment, and the value after
    // it as the borehole's tag.
    pw.println("B2\t3500200.0\t5600300.0\t118.5\t -\twell.las");
    pw.println("</BOHRKOORDINATEN>");
    pw.println("</DRILLLOGMAP>");
    pw.println("</SubsurfaceViewer>");
    // Closing flushes the writer; without it the reader could see a truncated file.
    pw.close();
    MainApp.gvsFile = null;
    MainApp.blgFile = null;

    // The constructor reads the whole file at once, and parsed reports whether that succeeded.
    ProjectXmlHandler2 project = new ProjectXmlHandler2(file.getPath());
    assertTrue(project.parsed);
    assertEquals("/data/units.gvs", MainApp.gvsFile);
    assertEquals("/data/logs.blg", MainApp.blgFile);
    LogLayout layout = project.getSingleLogLayout();
    assertEquals("Lithology", layout.column1);
    assertEquals(40f, layout.width, 0f);
    assertTrue(layout.texture1);

    // For TINs and faults only the names are listed, in the order the elements appear.
    Vector tins = project.getNamesByType(ProjectXmlHandler2.TYPE_TIN);
    assertEquals(1, tins.size());
    assertEquals("Base", tins.get(0));

    Vector faults = project.getNamesByType(ProjectXmlHandler2.TYPE_FAULT);
    assertEquals(1, faults.size());
    assertEquals("F1", faults.get(0));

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
    // Compared with a delta of 0, so the easting has to survive as exactly the written decimal
    // value.
    assertEquals(3500100.5, b1.x, 0.0);
    assertEquals("first well", b1.comment);
    LabeledPoint3d b2 = (LabeledPoint3d) boreholes.get(1);
    assertEquals(null, b2.comment);
    assertEquals("well.las", b2.tag);
  }

  @Test
  void sectionLayoutWithAQuoteInItsAttributeNameIsReadBack() throws Exception {
    File file = dir.resolve("names.gsipr").toFile();
    CrossSectionLayout layout = new CrossSectionLayout();
    // Holds a quote, an ampersand and angle brackets, all of which have to be escaped in XML; the
    // expected string equals the written one, so writing must escape them and reading must undo
    // it.
    layout.attributeNameCorrelated = "Grain \"size\" & <class>";
    PrintWriter pw = new PrintWriter(file);
    pw.println(MainApp.xmlHeader);
    pw.println("<SubsurfaceViewer>");
    layout.writeXml(pw);
    pw.println("</SubsurfaceViewer>");
    pw.close();

    ProjectXmlHandler2 project = new ProjectXmlHandler2(file.getPath());
    assertEquals("Grain \"size\" & <class>", project.getCrossSectionLayout().attributeNameCorrelated);
  }

  /** Answers the message boxes of the main window (the demo-mode notice) with OK. */
  private static MainFrame mainFrame() {
    // A daemon timer, so it does not keep the JVM alive; it fires after 500 ms and then every 500
    // ms and is never cancelled, so it also answers message boxes shown later in the same run.
    new Timer(true).schedule(new TimerTask() {
      public void run() {
        // Swing components are read and changed on the event dispatch thread, hence invokeLater.
        SwingUtilities.invokeLater(() -> {
          // Only visible dialogs that DialogWait.ready accepts and whose first content component
          // is a JOptionPane are answered; setting the pane's value closes the dialog as an OK
          // click would.
          for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isVisible() && app.DialogWait.ready(w) && ((JDialog) w).getContentPane().getComponentCount() > 0
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
              ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(JOptionPane.OK_OPTION);
        });
      }
    }, 500, 500);
    // Cleared so the new window opens no project.
    MainApp.startProject = null;
    return new MainFrame();
  }

  private static String xml(Layer layer) {
    // The PrintWriter writes straight into the StringWriter, so the text is complete without a
    // flush; comparing two such strings checks every attribute a layer writes.
    StringWriter out = new StringWriter();
    layer.write(new PrintWriter(out));
    return out.toString();
  }

  /** the section MainFrame.loadDataFile shows a vertical slice of an image file in */
  private static ProfileEditor sliceSection(VerticalSliceDialog slice) {
    // The section is built with the same steps the comment above names, so the saved layer matches
    // the one the main window would create.
    ContourLayer layer = new ContourLayer(slice.getOwner());
    layer.setFile(slice);
    layer.setExtent(slice.getExtent());
    layer.setImage(ImageLoader.loadBufferedImage(slice.getName(), false));
    return layer.getProfile();
  }

  @Test
  void geofactorVoxelParameterSliceAndSectionImageSavedByTheMainWindowOpenAgain() throws Exception {
    MainFrame frame = mainFrame();
    File asc = dir.resolve("slope.asc").toFile();
    // A 3 x 2 ASCII grid with 10 m cells at (1000, 2000) holding the values 1 to 6.
    Files.writeString(asc.toPath(), "ncols 3\nnrows 2\nxllcorner 1000\nyllcorner 2000\ncellsize 10\n"
        + "NODATA_value -9999\n1 2 3\n4 5 6\n");
    GeoFactorLayout layout = new GeoFactorLayout();
    layout.scoredMode = true;
    layout.minValue = 2;
    layout.maxValue = 5;
    layout.contours2D = true;
    layout.minColor = Color.blue;
    layout.transparency2D = 0.5f;
    Vector nodes = new Vector();
    // The objective curve has two nodes, the count the read-back checks.
    nodes.add(new Point3d(1, 0, 0));
    nodes.add(new Point3d(6, 1, 0));
    layout.objectiveFunction = new PiecewiseCurve(10, 1, 6, nodes);
    layout.objectiveMode = true;
    GridView factor = GridSession.loadGridView("Slope", asc.getPath(), layout);
    factor.subFolder = "Factors";

    // Eight value rows for nx * ny * nz = 2 * 2 * 2 cells, each with a float porosity and an int
    // unit; the third porosity is the nodata value.
    Files.writeString(dir.resolve("model.csv"), "sorting +Z +Y +X\nnx 2\nny 2\nnz 2\nxllcorner 100\nyllcorner 200\n"
        + "zllcorner -10\ndx 10\ndy 10\ndz 5\nnodata_value -9999\nporosity,unit\nfloat,int\n"
        + "0.25,3\n0.5,4\n-9999,5\n0.75,6\n0.1,1\n0.2,2\n0.3,3\n0.4,4\n");
    VoxelModel voxel = GridSession.createVoxelModel("Pores", dir.resolve("model.csv").toString(), "", "", "porosity", "unit",
        "-", "2");

    // Three points, one per cell the read-back expects to find.
    Vector values = new Vector();
    values.add(new Point3d(0, 0, 1.5));
    values.add(new Point3d(100, 0, 2.5));
    values.add(new Point3d(50, 80, 4));
    DimensionElement parameter = new DimensionElement("Cl  12.5a", new ParameterDialog(frame, "Cl"), values);
    parameter.attachGrid(null, "Cl", 12.5f);
    parameter.build();

    File png = dir.resolve("photo.png").toFile();
    // An empty 4 x 4 ARGB image, used both as the vertical slice and as a section's background.
    ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB), "png", png);
    VerticalSliceDialog slice = GridSession.createVerticalSlice("S1", png.getPath(), new BoundingBox(0, 0, -50, 30, 40, 10), frame);
    ProfileEditor sliceSection = sliceSection(slice);

    // MainApp.layers is static and shared by every window, so it is emptied first and only these
    // four layers get saved.
    MainApp.layers.removeAllElements();
    frame.addLayer(factor);
    frame.addLayer(voxel);
    frame.addLayer(parameter);
    frame.addLayer(sliceSection);
    // as File > Save as writes it: through the object tree
    File file = dir.resolve("layers.gsipr").toFile();
    frame.saveProject(file.getPath(), MainApp.getLayers(), false, true, false);
    // the slice is read as a slice only, not as a cross-section too
    assertEquals(0, new ProjectXmlHandler2(file.getPath()).getProfileViews().size());

    // a cross-section keeps its background image
    ProfileEditor section = new ProfileEditor("P1");
    section.addPoint(new Point2D.Double(0, 0));
    section.addPoint(new Point2D.Double(50, 0));
    section.setBackgroundImage(ImageIO.read(png), new Bounds(5, -20, 45, 5), png.getPath());
    File sectionFile = dir.resolve("section.gsipr").toFile();
    frame.saveProject(sectionFile.getPath(), new Vector(List.of(section)), false, false, true);
    Vector sections = new ProjectXmlHandler2(sectionFile.getPath()).getProfileViews();
    // The whole written XML of the original and of the re-read section must match, background
    // image included.
    assertEquals(xml(section), xml((ProfileEditor) sections.get(0)));
    // The saving window is closed before the project is opened in a new one.
    frame.dispose();

    // opened from the command line, as loadProject reads it
    MainApp.layers.removeAllElements();
    // The constructor opens the named project; resetting the path right afterwards keeps later
    // windows from opening it again.
    MainApp.startProject = file.getPath();
    MainFrame opened = new MainFrame();
    MainApp.startProject = null;
    // Each kind was saved once, so the first layer of a class is the one saved.
    GridView readFactor = (GridView) loaded(GridView.class);
    assertEquals("Slope", readFactor.getName());
    assertTrue(readFactor.getSettings().scoredMode && readFactor.getSettings().objectiveMode);
    assertEquals(2, readFactor.getSettings().objectiveFunction.getNodes().size());
    assertEquals(xml(factor), xml(readFactor));
    VoxelModel readVoxel = (VoxelModel) loaded(VoxelModel.class);
    assertEquals("Pores", readVoxel.getName());
    assertEquals(xml(voxel), xml(readVoxel));
    DimensionElement readParameter = (DimensionElement) loaded(DimensionElement.class);
    assertEquals(3, readParameter.getCells().size());
    assertEquals(xml(parameter), xml(readParameter));
    ProfileEditor readSlice = (ProfileEditor) loaded(ProfileEditor.class);
    assertEquals("S1", readSlice.getName());
    assertEquals(xml(sliceSection), xml(readSlice));
    opened.dispose();
  }

  @Test
  void viewSettingsAndOrderOfTheTreeSavedByTheMainWindowOpenAgain() throws Exception {
    MainFrame frame = mainFrame();
    Vector values = new Vector();
    values.add(new Point3d(0, 0, 1.5));
    values.add(new Point3d(100, 0, 2.5));
    values.add(new Point3d(50, 80, 4));
    DimensionElement parameter = new DimensionElement("Cl  12.5a", new ParameterDialog(frame, "Cl"), values);
    // Built the same way as in the previous test so the tree holds a layer of another kind in
    // front of the geometry.
    parameter.attachGrid(null, "Cl", 12.5f);
    parameter.build();
    Geometry2DLayer geometry = new Geometry2DLayer("Outcrops", "U1");
    geometry.subFolder = "Mapped";
    geometry.is3DObject = true;
    geometry.setLink("http://example.org/outcrops");
    MainApp.layers.removeAllElements();
    frame.addLayer(parameter);
    frame.addLayer(geometry);
    // switched off with the object tree's switch, and out of the sections
    ((TreeNodeData) geometry.getMapTreeNode().getUserObject()).toggleVisible();
    geometry.visibleVertical = false;
    // bound to the 3D view as its menu item does it
    geometry.setBound(true);
    File file = dir.resolve("view.gsipr").toFile();
    frame.saveProject(file.getPath(), MainApp.getLayers(), false, true, false);
    frame.dispose();

    // Cleared so that only the layers read from the file end up in MainApp.layers.
    MainApp.layers.removeAllElements();
    MainApp.startProject = file.getPath();
    MainFrame opened = new MainFrame();
    MainApp.startProject = null;
    Geometry2DLayer read = (Geometry2DLayer) loaded(Geometry2DLayer.class);
    assertFalse(read.isVisible());
    assertFalse(((TreeNodeData) read.getMapTreeNode().getUserObject()).isVisible());
    assertFalse(read.visibleVertical);
    assertTrue(read.is3DObject);
    assertTrue(read.isBound());
    assertEquals("http://example.org/outcrops", read.getHyperlink());
    // filed in its sub folder of the tree
    assertEquals("Mapped", ((DefaultMutableTreeNode) read.getMapTreeNode().getParent()).getUserObject().toString().trim());
    // The other layer stays visible, so the saved visibility belongs to each layer on its own.
    assertTrue(loaded(DimensionElement.class).isVisible());
    // the tree's order as saved, not the order the open code loads the kinds in
    Vector objects = opened.getView2DPane().getTreePanel().getObjects();
    // The parameter was added before the geometry, so it has to come first in the re-read tree as
    // well.
    assertTrue(objects.indexOf(loaded(DimensionElement.class)) < objects.indexOf(read));
    opened.dispose();
  }

  private static Layer loaded(Class<?> kind) {
    // findFirst().get() throws when no layer of that class was loaded, which fails the test at the
    // call.
    return (Layer) MainApp.getLayers().stream().filter(kind::isInstance).findFirst().get();
  }

  /** A grid of 2 x 2 cells of height 15 at (100, 200), loaded as the grid menu item loads it. */
  private profile.HeightGridLayer flatGrid(String name) throws Exception {
    // Every call writes to the same grid.asc in the test's folder, so a second call in one test
    // overwrites the first grid's file.
    Path asc = dir.resolve("grid.asc");
    Files.writeString(asc, "ncols 2\nnrows 2\nxllcorner 100\nyllcorner 200\ncellsize 10\nNODATA_value -9999\n15 15\n15 15\n");
    app.GridLayout2 style = new app.GridLayout2();
    profile.HeightGridLayer grid = GridSession.loadGridObject(name, asc.toString(), style);
    grid.setDisplaySettings(style);
    return grid;
  }

  @Test
  void demAndLayersBoundTo3DSavedByTheMainWindowOpenAgain() throws Exception {
    MainFrame frame = mainFrame();
    profile.HeightGridLayer dem = flatGrid("DGM");
    profile.TinViewObject tin = new profile.TinViewObject("Base", new app.dialog.TinDisplayDialog(frame, "Base"));
    // One flat triangle at height 3 lying over the grid's first cell.
    tin.setTriangles(new Point3d[] {new Point3d(100, 200, 3), new Point3d(110, 200, 3), new Point3d(110, 210, 3)});
    MainApp.layers.removeAllElements();
    frame.addLayer(dem);
    frame.addLayer(tin);
    // The active layer is part of what gets saved; it is reset to null before reopening, so the
    // assert below only passes if loading sets it again.
    MainApp.activeLayer = dem;
    // bound to the 3D view as its menu item does it
    dem.setBound(true);
    tin.setBound(true);
    File file = dir.resolve("dem.gsipr").toFile();
    frame.saveProject(file.getPath(), MainApp.getLayers(), false, true, false);
    frame.dispose();

    MainApp.layers.removeAllElements();
    MainApp.activeLayer = null;
    MainApp.startProject = file.getPath();
    MainFrame opened = new MainFrame();
    MainApp.startProject = null;
    // the DEM that "Berechnen aller Schichten" needs, and both layers in the 3D view's tree
    assertTrue(MainApp.activeLayer == loaded(profile.HeightGridLayer.class));
    Vector objects3D = opened.getView3DPane().getTreePanel().getObjects();
    assertTrue(objects3D.contains(MainApp.activeLayer) && objects3D.contains(loaded(profile.TinViewObject.class)));
    opened.dispose();
  }

  @Test
  void gridNamedWithAQuoteSavedByTheMainWindowOpensAgain() throws Exception {
    MainFrame frame = mainFrame();
    profile.HeightGridLayer grid = flatGrid("Top \"new\"");
    MainApp.layers.removeAllElements();
    frame.addLayer(grid);
    File file = dir.resolve("quote.gsipr").toFile();
    frame.saveProject(file.getPath(), MainApp.getLayers(), false, true, false);
    frame.dispose();

    // Read back with the handler alone, without opening a window, so only the file's escaping is
    // checked.
    assertEquals("Top \"new\"", ((Layer) new ProjectXmlHandler2(file.getPath()).getGridViews().get(0)).getName());
  }

  @Test
  void invalidProjectFileThrows() throws Exception {
    File file = dir.resolve("broken.gsipr").toFile();
    // Elements left open make the XML malformed.
    Files.write(file.toPath(), "<SubsurfaceViewer><TINOBJECT>".getBytes());
    // Both a malformed and a missing file have to make the constructor throw; any exception type
    // passes.
    assertThrows(Exception.class, () -> new ProjectXmlHandler2(file.getPath()));
    assertThrows(Exception.class, () -> new ProjectXmlHandler2(dir.resolve("missing.gsipr").toString()));
  }
}
