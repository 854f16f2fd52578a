/*
 * Reads a shapefile into a list of shape objects, or builds one from given shapes and writes it
 * together with its .shx index. Reading parses the 100-byte header, whose first words are
 * big-endian and the rest little-endian. It then loops over the records, each a big-endian number
 * and content length followed by little-endian content. Point types go to PointHolder.read and
 * multi-part types to NodeLayerSource.read. All lengths in headers are counted in 16-bit words, so
 * byte lengths are halved when writing. The static helpers only peek at a file's header to report
 * or check its type.
 */
package app.shapefile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.MainApp;

/**
 * A shapefile (ESRI .shp main file and .shx index): read from a file, or built from shapes of one
 * type and written. Supported types: 1 Point, 3 PolyLine, 5 Polygon, 11 PointZ, 13 PolyLineZ,
 * 15 PolygonZ, 23 PolyLineM.
 */
public class ShapeFileReader {

  /**
   * The types that isSupported accepts; the reading constructor also takes the null type 0 and
   * point type 21.
   */
  private static final int[] SUPPORTED = {1, 3, 5, 11, 13, 15, 23};

  private int shapeType;
  /** minX, minY, maxX, maxY */
  private double[] bounds = new double[4];
  private double[] zRange = new double[2];
  private double[] measureRange = new double[2];
  private Vector shapes = new Vector();

  public ShapeFileReader(String path) throws IOException, ShapefileException {
    // in an opened package (MainApp.sessionName) the file is its entry
    ZipFile zip = MainApp.isBidExported ? new ZipFile(MainApp.sessionName) : null;
    InputStream is = null;
    try {
      // When MainApp.isBidExported is set, path is looked up as an entry of the session archive;
      // if no entry matches, the file is read from disk instead.
      ZipEntry entry = zip == null ? null : zip.getEntry(path);
      is = new BufferedInputStream(entry != null ? zip.getInputStream(entry) : new FileInputStream(path));
      LittleEndianDataInput in = new LittleEndianDataInput(is);
      int fileLength = readHeader(in);
      // Counting is in 16-bit words: the header takes 50, and each record adds 4 words of record
      // header plus its content length.
      int read = 50;
      while (read < fileLength) {
        // Record headers are big-endian but contents are little-endian, so the byte order is
        // switched for every record.
        in.setLittleEndian(false);
        in.readInt(); // record number
        int contentLength = in.readInt();
        in.setLittleEndian(true);
        int type = in.readInt();
        if (type == 0) {
          // The type already read took 4 bytes, so 2*contentLength-4 remain; the added null keeps
          // list indices in step with record numbers.
          in.skipBytes(2 * contentLength - 4);
          shapes.add(null);
        }
        else if (type == 1 || type == 11 || type == 21)
          shapes.add(PointHolder.read(type, in));
        else if (isSupported(type))
          shapes.add(NodeLayerSource.read(type, in));
        else
          throw new ShapefileException("Shape type " + type + " not supported");
        // An unsupported type above stops reading with an exception, and the finally block still
        // closes the stream and the archive.
        read += 4 + contentLength;
      }
    }
    finally {
      try {
        if (is != null)
          is.close();
      }
      finally {
        // The nested finally closes the archive even when closing the stream throws.
        if (zip != null)
          zip.close();
      }
    }
  }

  public ShapeFileReader(int shapeType, double[] bounds, ShapeGeometry[] shapes) {
    this.shapeType = shapeType;
    this.bounds = bounds;
    for (int i = 0; i < shapes.length; i++)
      this.shapes.add(shapes[i]);
    // The Z range is computed from the shapes; a point contributes its z as both min and max, and
    // other entries are skipped.
    zRange[0] = 1e33;
    zRange[1] = -1e33;
    for (int i = 0; i < shapes.length; i++) {
      double[] r = null;
      if (shapes[i] instanceof NodeLayerSource)
        r = ((NodeLayerSource) shapes[i]).getZRange();
      else if (shapes[i] instanceof PointHolder)
        r = new double[] {((PointHolder) shapes[i]).z, ((PointHolder) shapes[i]).z};
      if (r == null)
        continue;
      if (r[0] < zRange[0]) zRange[0] = r[0];
      if (r[1] > zRange[1]) zRange[1] = r[1];
    }
    // With no shapes the range becomes 0, 0 instead of the sentinels; this constructor leaves
    // measureRange at 0, 0.
    if (shapes.length == 0)
      zRange = new double[2];
  }

  public ShapeFileReader(int shapeType, double[] bounds, double[] measureRange, ShapeGeometry[] shapes) {
    this(shapeType, bounds, shapes);
    this.measureRange = measureRange;
  }

  /** Reads the 100 byte file header and returns the file length in 16 bit words. */
  private int readHeader(LittleEndianDataInput in) throws IOException, ShapefileException {
    in.setLittleEndian(false);
    int code = in.readInt();
    if (code != 9994)
      throw new ShapefileException("Not a shape file (file code " + code + ")");
    // Skips the five unused header ints to reach the file length at byte 24.
    in.skipBytes(20);
    int fileLength = in.readInt();
    in.setLittleEndian(true);
    in.readInt(); // version
    // The header doubles follow in order: the box, then the z min/max, then the m min/max.
    shapeType = in.readInt();
    for (int i = 0; i < 4; i++)
      bounds[i] = in.readDouble();
    zRange[0] = in.readDouble();
    zRange[1] = in.readDouble();
    measureRange[0] = in.readDouble();
    measureRange[1] = in.readDouble();
    return fileLength;
  }

  private static boolean isSupported(int type) {
    for (int i = 0; i < SUPPORTED.length; i++)
      if (SUPPORTED[i] == type)
        return true;
    return false;
  }

  /** The shape type in the header of the file at path, or -1 if it can't be read. */
  private static int readType(String path) {
    try {
      InputStream is = new FileInputStream(path);
      try {
        LittleEndianDataInput in = new LittleEndianDataInput(is);
        in.setLittleEndian(false);
        if (in.readInt() != 9994)
          return -1;
        // Reading 4 bytes and skipping 24 reaches the version at byte 28; the type follows at byte
        // 32. Unlike the constructor, this only reads from disk.
        in.skipBytes(24);
        in.setLittleEndian(true);
        in.readInt();
        return in.readInt();
      }
      finally {
        is.close();
      }
    }
    catch (IOException e) {
      // A wrong file code or any IOException gives -1, which isSupported rejects and getTypeName
      // shows as "-".
      return -1;
    }
  }

  public static boolean isSupported(String path) {
    return isSupported(readType(path));
  }

  public static String getTypeName(int type) {
    switch (type) {
      case 0: return "Null Shape";
      case 1: return "Point";
      case 3: return "PolyLine";
      case 5: return "Polygon";
      case 8: return "MultiPoint";
      case 11: return "PointZ";
      case 13: return "PolyLineZ";
      case 15: return "PolygonZ";
      case 18: return "MultiPointZ";
      case 21: return "PointM";
      case 23: return "PolyLineM";
      case 25: return "PolygonM";
      case 28: return "MultiPointM";
      case 31: return "MultiPatch";
      default: return "-";
    }
  }

  /** The name of the shape type of the file at path, "-" for none. */
  public static String getDescription(String path) {
    return getTypeName(readType(path));
  }

  public String getHeader() {
    return getTypeName(shapeType) + " (" + shapeType + "), " + shapes.size() + " shapes, bounds "
        + bounds[0] + " " + bounds[1] + " " + bounds[2] + " " + bounds[3];
  }

  public int getShapeType() {
    return shapeType;
  }

  public double[] getBounds() {
    return bounds;
  }

  public Vector getShapes() {
    return shapes;
  }

  public ShapeGeometry getShape(int index) {
    return (ShapeGeometry) shapes.get(index);
  }

  private static int contentLength(ShapeGeometry shape) {
    if (shape instanceof NodeLayerSource)
      return ((NodeLayerSource) shape).getContentLength();
    if (shape instanceof PointHolder)
      return ((PointHolder) shape).getContentLength();
    // A null or unknown shape counts as 4 bytes, the type field alone, matching the 0 that writeTo
    // writes for it.
    return 4;
  }

  private void writeHeader(ShapeOutput so, int fileLength) throws IOException {
    // The file code and file length are big-endian; the version 1000 and everything after it are
    // little-endian, as readHeader expects.
    so.writeIntBig(9994);
    for (int i = 0; i < 5; i++)
      so.writeIntBig(0);
    so.writeIntBig(fileLength);
    so.writeInt(1000);
    so.writeInt(shapeType);
    for (int i = 0; i < 4; i++)
      so.writeDouble(bounds[i]);
    so.writeDouble(zRange[0]);
    so.writeDouble(zRange[1]);
    so.writeDouble(measureRange[0]);
    so.writeDouble(measureRange[1]);
  }

  /** Writes the main (.shp) file to the stream and closes it. */
  public void writeTo(OutputStream os) throws IOException {
    // Length in words: 50 for the header plus, per record, 4 words of record header and half the
    // content bytes; one PointHolder gives 50+4+10=64.
    int length = 50;
    for (int i = 0; i < shapes.size(); i++)
      length += 4 + contentLength(getShape(i)) / 2;
    ShapeOutput so = new ShapeOutput(new BufferedOutputStream(os));
    writeHeader(so, length);
    for (int i = 0; i < shapes.size(); i++) {
      ShapeGeometry shape = getShape(i);
      // Record numbers start at 1.
      so.writeIntBig(i + 1);
      so.writeIntBig(contentLength(shape) / 2);
      if (shape == null)
        so.writeInt(0);
      else
        shape.writeTo(so);
    }
    so.flush();
    // The caller's stream is closed here, after the buffered wrapper has been flushed.
    os.close();
  }

  public void writeShapeFile(OutputStream os) throws IOException {
    writeTo(os);
  }

  /** Writes the index (.shx) file to the stream and closes it. */
  public void writeIndexFile(OutputStream os) throws IOException {
    ShapeOutput so = new ShapeOutput(new BufferedOutputStream(os));
    // The index has a 50-word header and 4 words, offset and length, per shape.
    writeHeader(so, 50 + 4 * shapes.size());
    // Offsets are in words from the start of the .shp file: the first record starts right after
    // its header at 50, and each next one adds 4 plus the previous content length.
    int offset = 50;
    for (int i = 0; i < shapes.size(); i++) {
      int length = contentLength(getShape(i)) / 2;
      so.writeIntBig(offset);
      so.writeIntBig(length);
      offset += 4 + length;
    }
    so.flush();
    os.close();
  }
}
