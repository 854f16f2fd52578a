/*
 * Loads a shapefile and the .dbf table beside it into memory. Each shape becomes a ShapeRecord
 * holding its geometry and that row's attribute strings, and the field names, shape type and
 * bounds are kept for lookup. All loading happens in the constructor. If either reader fails to
 * open, nothing is loaded, the type stays -1 and getRecordCount returns 0.
 */
package contour;

import app.dbf.DbfField;
import app.dbf.DbfReader;
import app.shapefile.ShapeFileReader;
import app.shapefile.ShapeGeometry;
import app.ui2.Bounds;
import app.ui2.FileNameUtils;

import java.lang.reflect.Array;
import java.util.Vector;

public class ShapeDataset {
  private ShapeFileReader shapeFile = null;
  private Vector records = null;
  private int fieldCount = 0;
  private double[] bounds;
  private Vector rows = null;
  private Vector fieldNames = null;
  private int shapeType = -1;
  private String path = null;
  private DbfReader dbfTable = null;

  public ShapeDataset(String path) {
    this.path = path;
    rows = new Vector();
    fieldNames = new Vector();
    DbfField[] fields = null;
    StringBuffer buf = null;
    String source = path; records = new Vector();
    String fileNameDbf = FileNameUtils.replaceExtension(source,"dbf");
    try {
      shapeFile = new ShapeFileReader(source);
      dbfTable = new DbfReader(fileNameDbf);
    }
    catch(Exception e) {
      e.printStackTrace();
      shapeFile = null;
    }
    // Only the type codes tested below are copied, and any other code leaves -1.
    shapeType = -1;
    if (shapeFile != null) {
      rows.add(shapeFile.getHeader());
      if (shapeFile.getShapeType() == 1)
        shapeType = 1;
      if (shapeFile.getShapeType() == 11)
        shapeType = 11;
      if (shapeFile.getShapeType() == 3)
        shapeType = 3;
      if (shapeFile.getShapeType() == 23)
        shapeType = 23;
      if (shapeFile.getShapeType() == 13)
        shapeType = 13;
      if (shapeFile.getShapeType() == 5)
        shapeType = 5;
      if (shapeFile.getShapeType() == 15)
        shapeType = 15;
      Vector recordsIn = shapeFile.getShapes();
      ShapeGeometry shape = null;
      DbfField fieldI;
      fields = dbfTable.fields;
      fieldCount = Array.getLength(fields);
      for (int i=0; i<fieldCount; i++) {
        fieldI = fields[i];
        fieldNames.add(fieldI.name.toString());
      }
      // Shape i is paired with dbf row i, and if that row cannot be read the record gets no
      // attribute values.
      for (int i=0; i<recordsIn.size(); i++) {
        shape = shapeFile.getShape(i);
        ShapeRecord record = new ShapeRecord(shape);
        records.add(record);
        try { buf = dbfTable.readRecord(i); }
        catch(Exception e) { e.printStackTrace(); buf = null; }
        for (int f=0; f<fieldCount; f++)
          if (buf != null) {
            fieldI = fields[f];
            // Each value is cut from the raw row text by the field's offset and length, without
            // trimming.
            record.add(buf.substring(fieldI.index,fieldI.index+fieldI.length));
          }
        // Bounds are only set inside this loop, so they stay null when the file has no shapes, and
        // getBounds needs at least one shape.
        this.bounds = shapeFile.getBounds();
      }
      try { dbfTable.close(); }
      catch(Exception e) { e.printStackTrace(); }

    }
    else {
      System.out.println("Shape file not valid");
    }
  }

  public int getShapeType() {
    return this.shapeType;
  }

  public Vector getFieldNames() {
    return this.fieldNames;
  }

  public int getRecordCount() {
    return this.records.size();
  }

  public Bounds getBounds() {
    return new Bounds((float)this.bounds[0], (float)this.bounds[1],
                      (float)this.bounds[2], (float)this.bounds[3]);
  }

  public ShapeFileReader getShapeFile() {
    return this.shapeFile;
  }

  public ShapeGeometry getRecord(int index) {
    return ((ShapeRecord)records.get(index)).getShape();
  }

  /**
   * Returns an empty string for a negative index or a record without attributes. Values come back
   * as stored, padding included, and an index past the end throws from Vector.get.
   */
  public String getValue(int fieldIndex, int recordIndex) {
    if (fieldIndex < 0)
      return "";
    if (recordIndex < 0)
      return "";
    ShapeRecord row = (ShapeRecord)records.get(recordIndex);
    if (row == null)
      return "";
    if (row.size() == 0)
      return "";
    if (row.get(0) == null)
      return "";
    return (String)row.get(fieldIndex);
  }

  public String getPath() {
    return path;
  }
}
