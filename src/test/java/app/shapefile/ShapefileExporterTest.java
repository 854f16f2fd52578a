/*
 * Writes small shapefile sets with ShapefileExporter and reads them back through ShapeFileReader,
 * DbfReader and ShapeDataset, checking geometry, attributes and shape types. Each test first calls
 * initFields, then adds one attribute row with each shape, then calls a write method for the whole
 * set. The row's values follow the order of the field names. Each field's width caps what its
 * values keep. The written files go to a JUnit temporary directory under one base name plus .shp,
 * .shx and .dbf.
 */
package app.shapefile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import app.dbf.DbfReader;
import contour.ShapeDataset;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShapefileExporterTest {

  @TempDir
  Path dir;

  /**
   * Builds an untyped row holding a name and an id, in the same order as the Name and ID fields
   * passed to initFields.
   */
  private static Vector row(String name, String id) {
    Vector v = new Vector();
    v.add(name);
    v.add(id);
    return v;
  }

  @Test
  void polylinesZWithAttributesAreWrittenAndReadBack() throws Exception {
    ShapefileExporter exporter = new ShapefileExporter();
    Vector fields = new Vector();
    fields.add("Name");
    fields.add("ID");
    // Sets Name to 10 characters and ID to 4. Every row added afterwards is cut to these widths in
    // the .dbf table.
    exporter.initFields(fields, new int[] {10, 4});
    PointHolder[] line1 = {new PointHolder(0, 0, 5), new PointHolder(10, 0, 6), new PointHolder(10, 20, 7)};
    PointHolder[] line2a = {new PointHolder(-5, 1, 1), new PointHolder(-4, 2, 2)};
    PointHolder[] line2b = {new PointHolder(30, 40, 3), new PointHolder(31, 41, 4)};
    exporter.addPolyLineZ(row("Fault A", "1"), new EdgeLayerSource(line1));
    // The second record holds two separate parts, so it is written as one multi-part PolyLineZ
    // instead of two records.
    exporter.addPolyLineZ(row("Fault B", "22"), new EdgeLayerSource(new PointHolder[][] {line2a, line2b}));
    String base = dir.resolve("lines").toString();
    exporter.writePolyLineZFiles(base);

    // .shx: 100 byte header and 8 bytes per record
    assertEquals(116, Files.size(dir.resolve("lines.shx")));
    // Checks that the written .shp is accepted by the reader and described by its type name. The
    // last test checks a file of zeros for the opposite case.
    assertTrue(ShapeFileReader.isSupported(base + ".shp"));
    assertEquals("PolyLineZ", ShapeFileReader.getDescription(base + ".shp"));

    ShapeFileReader reader = new ShapeFileReader(base + ".shp");
    // 13 is the shapefile type code for PolyLineZ.
    assertEquals(13, reader.getShapeType());
    assertEquals(2, reader.getShapes().size());
    // Bounds are minX, minY, maxX, maxY over every point of both records, with z left out: -5
    // comes from line2a, 0 from line1, and 31 and 41 from line2b's last point.
    double[] bounds = reader.getBounds();
    assertEquals(-5, bounds[0], 0.0);
    assertEquals(0, bounds[1], 0.0);
    assertEquals(31, bounds[2], 0.0);
    assertEquals(41, bounds[3], 0.0);
    EdgeLayerSource first = (EdgeLayerSource) reader.getShape(0);
    assertEquals(1, first.getPartCount());
    // Point 2 of line1 is (10, 20, 7), so both y and z survive the round trip.
    assertEquals(7.0, first.getPart(0)[2].z, 0.0);
    assertEquals(20.0, first.getPart(0)[2].y, 0.0);
    EdgeLayerSource second = (EdgeLayerSource) reader.getShape(1);
    assertEquals(2, second.getPartCount());
    assertEquals(31.0, second.getPart(1)[1].x, 0.0);

    // Each DbfReader field has an index (its start in the record string) and a length. The
    // substring from index to index + length is that field's space-padded value, which trim
    // reduces to the text written.
    DbfReader table = new DbfReader(base + ".dbf");
    assertEquals(2, table.fields.length);
    assertEquals("Name", table.fields[0].name.toString());
    String record = table.readRecord(0).toString();
    assertEquals("Fault A", record.substring(table.fields[0].index, table.fields[0].index + table.fields[0].length).trim());
    assertEquals("1", record.substring(table.fields[1].index, table.fields[1].index + table.fields[1].length).trim());
    record = table.readRecord(1).toString();
    assertEquals("Fault B", record.substring(table.fields[0].index, table.fields[0].index + table.fields[0].length).trim());

    // the layer data set reads geometry and attributes together, and leaves the table file closed
    long open = openHandles(base + ".dbf");
    // The handle count is taken before and after construction. Equal counts show that ShapeDataset
    // has closed the .dbf after reading.
    ShapeDataset data = new ShapeDataset(base + ".shp");
    assertEquals(open, openHandles(base + ".dbf"));
    assertEquals(13, data.getShapeType());
    assertEquals(2, data.getRecordCount());
    assertEquals("ID", data.getFieldNames().get(1));
    // getValue is addressed by record and then field: record 1 is Fault B's row, and field 1 is
    // ID.
    assertEquals("22", data.getValue(1, 1).trim());
    assertEquals(-5.0, data.getBounds().minX, 0.0);
    assertEquals(2, ((EdgeLayerSource) data.getRecord(1)).getPartCount());
  }

  /** The handles this process holds open on the file (Linux). */
  private static long openHandles(String path) throws Exception {
    // Each entry of /proc/self/fd is a link to a file this process holds open. Entries whose link
    // target equals the path's absolute form are counted. Links that can't be read count as no
    // match. Where /proc is absent, Files.list throws and the test fails.
    try (java.util.stream.Stream<java.nio.file.Path> fds = java.nio.file.Files.list(java.nio.file.Paths.get("/proc/self/fd"))) {
      return fds.filter(fd -> {
        try { return java.nio.file.Files.readSymbolicLink(fd).toString().equals(new java.io.File(path).getAbsolutePath()); }
        catch (Exception e) { return false; }
      }).count();
    }
  }

  @Test
  void aDbfRecordIsReadByItsIndex() throws Exception {
    ShapefileExporter exporter = new ShapefileExporter();
    Vector fields = new Vector();
    fields.add("Name");
    fields.add("ID");
    exporter.initFields(fields, new int[] {10, 4});
    // Two rows are written so that reading index 1 must skip the first record instead of always
    // returning the first one.
    exporter.addPoint(row("P1", "1"), new PointShape(1, 2, 3));
    exporter.addPoint(row("P2", "2"), new PointShape(4, 5, 6));
    String base = dir.resolve("wells").toString();
    exporter.writePointFiles(base);

    DbfReader table = new DbfReader(base + ".dbf");
    String record = table.readRecord(1).toString();
    assertEquals("P2", record.substring(table.fields[0].index, table.fields[0].index + table.fields[0].length).trim());
  }

  @Test
  void fieldsAfterAFieldOfAnUnlistedTypeAreRead() throws Exception {
    ShapefileExporter exporter = new ShapefileExporter();
    Vector fields = new Vector();
    fields.add("Name");
    fields.add("ID");
    exporter.initFields(fields, new int[] {10, 4});
    exporter.addPoint(row("P1", "1"), new PointShape(1, 2, 3));
    String base = dir.resolve("typed").toString();
    exporter.writePointFiles(base);
    // the first field descriptor's type byte (header 32 bytes, name 11 bytes) becomes 'I', integer
    Path dbf = dir.resolve("typed.dbf");
    byte[] bytes = Files.readAllBytes(dbf);
    // The file is written, patched in place, then read again, so only the reader's handling of the
    // retyped field is under test.
    bytes[32 + 11] = 'I';
    Files.write(dbf, bytes);

    DbfReader table = new DbfReader(base + ".dbf");
    assertEquals("ID", table.fields[1].name.toString());
    // ID starts at 11: one leading byte in each dBASE record plus Name's width of 10. The reader
    // must therefore step over the retyped field by its stored length.
    assertEquals(11, table.fields[1].index);
  }

  @Test
  void eachRecordHoldsOnlyItsOwnValuesUpToTheFieldWidth() throws Exception {
    ShapefileExporter exporter = new ShapefileExporter();
    Vector fields = new Vector();
    fields.add("Name");
    fields.add("ID");
    // Both widths are 4. "Spring" is cut to "Spri", and the second row gives no ID at all.
    exporter.initFields(fields, new int[] {4, 4});
    exporter.addPoint(row("Well", "17"), new PointShape(1, 2, 3));
    Vector nameOnly = new Vector();
    nameOnly.add("Spring");
    exporter.addPoint(nameOnly, new PointShape(4, 5, 6));
    String base = dir.resolve("wells").toString();
    exporter.writePointFiles(base);

    DbfReader table = new DbfReader(base + ".dbf");
    String record = table.readRecord(1).toString();
    // There is no trim here, so the value must be exactly the first four characters, with no
    // padding.
    assertEquals("Spri", record.substring(table.fields[0].index, table.fields[0].index + table.fields[0].length));
    assertEquals("", record.substring(table.fields[1].index, table.fields[1].index + table.fields[1].length).trim());
  }

  @Test
  void pointsAndPolygonsKeepTheirTypes() throws Exception {
    ShapefileExporter exporter = new ShapefileExporter();
    Vector fields = new Vector();
    fields.add("Name");
    exporter.initFields(fields, new int[] {8});
    Vector pointRow = new Vector();
    pointRow.add("P1");
    exporter.addPoint(pointRow, new PointShape(1, 2, 3));
    String base = dir.resolve("points").toString();
    exporter.writePointFiles(base);
    ShapeFileReader points = new ShapeFileReader(base + ".shp");
    // 11 is the shapefile type code for PointZ, so the z of 3 is kept.
    assertEquals(11, points.getShapeType());
    PointShape p = (PointShape) points.getShape(0);
    assertEquals(3.0, p.z, 0.0);

    ShapefileExporter polygons = new ShapefileExporter();
    polygons.initFields(fields, new int[] {8});
    // The ring is closed, repeating its first point at the end. getPointCount counts that closing
    // point, which gives 4.
    PointHolder[] ring = {new PointHolder(0, 0), new PointHolder(0, 1), new PointHolder(1, 1), new PointHolder(0, 0)};
    polygons.addPolygon(pointRow, new PolygonRecord(new PointHolder[][] {ring}));
    base = dir.resolve("areas").toString();
    polygons.writePolygonFiles(base);
    ShapeFileReader areas = new ShapeFileReader(base + ".shp");
    // 5 is the shapefile type code for Polygon.
    assertEquals(5, areas.getShapeType());
    assertTrue(areas.getShape(0) instanceof PolygonRecord);
    assertEquals(4, ((PolygonRecord) areas.getShape(0)).getPointCount());
  }

  @Test
  void aFileThatIsNoShapefileIsRejected() throws Exception {
    File f = dir.resolve("bad.shp").toFile();
    // 100 zero bytes have a shapefile header's length but none of its values. The reader refuses
    // the file and describes it as "-".
    Files.write(f.toPath(), new byte[100]);
    assertFalse(ShapeFileReader.isSupported(f.getPath()));
    assertEquals("-", ShapeFileReader.getDescription(f.getPath()));
  }
}
