/*
 * Holds a regular 2.5-dimensional height grid and writes it to disk in one of four formats. The
 * constructor derives column and row counts from a bounding box and a spacing, fills every node
 * with the box's maximum z and records the lower-left and upper-right corners; setValues then
 * overwrites nodes in row-major order. save dispatches on the extension: bgrid goes to
 * writeBinary, while asc, grd and rst go through writeFormat, which recomputes the value range
 * from nodes below 1e32 before writing. Values of 1e32 or more are written as a no-data marker in
 * every text format.
 */
package torlevan;

import app.math.Point3d;
import app.math.Segment;
import app.math.Vector3f;
import app.render.VertexBatch;
import app.ui2.BoundingBox;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Objects of this class can be used for data and space allocation of a 2 1/2 dimensional grid
 */
public final class GridWriter {

  /**
   * Number of grid nodes, (intervals in x + 1) times (intervals in y + 1), and the length of
   * hoehen.
   */
  private int cellCount;
  private static int[] indices = new int[4096];
  private boolean isModified = false;
  private VertexBatch model = null;
  private float[] texCoords;
  private double tolerance = 1e-05;

  private Vector3f range = new Vector3f();
  private Point3d min = new Point3d();
  private Point3d max = new Point3d();
  private String name = "";
  private Segment segment = new Segment(0, 0, 0, 0);
  public int format = 0;

  /**
   * Offsets of each column and row from xll and yll, i * spacing; entry [1] minus entry [0] is
   * reported as the cell size by the writers.
   */
  private float[] xAbstaende;
  private float[] yAbstaende;

  /**
   * Smallest and largest z; set from the box in the constructor and recomputed by writeFormat from
   * nodes below 1e32.
   */
  private float ganzKleinerWert;
  private float ganzGrosserWert;
  private double xll;
  private double yll;
  private double xur;
  private double yur;
  /**
   * Counts of intervals, not nodes: one less than the lengths of yAbstaende and xAbstaende, so
   * loops over nodes run up to and including these values.
   */
  private int zeilenAnzahl;
  private int spaltenAnzahl;
  /**
   * Node heights in row-major order, index row * (spaltenAnzahl + 1) + column, with row 0 at yll.
   */
  private float[] hoehen;
  private Vector3f amp = new Vector3f();

  private double[] f1 = new double[3];
  private double[] f2 = new double[3];
  private double[] f3 = new double[3];
  private double[] v = new double[3];
  private double[] coeffs = new double[3];

  public GridWriter(BoundingBox boxEx, float spacing) {

    // Nodes per axis are the truncated extent divided by spacing, plus one; a 10 wide box with
    // spacing 2.5 gives 4 + 1 = 5 columns. A remainder smaller than spacing is dropped, so xur can
    // fall short of the box's maxX.
    int xRes = (int) ( (boxEx.maxX - boxEx.minX) / spacing);
    xRes++;
    int yRes = (int) ( (boxEx.maxY - boxEx.minY) / spacing);
    yRes++;

    cellCount = xRes * yRes;
    hoehen = new float[cellCount];
    xAbstaende = new float[xRes];
    yAbstaende = new float[yRes];
    yll = boxEx.minY;
    xll = boxEx.minX;
    float width = spacing;
    for (int i = 0; i < xAbstaende.length; i++) {
      xAbstaende[i] = i * width;
    }
    float height = spacing;
    for (int i = 0; i < yAbstaende.length; i++) {
      yAbstaende[i] = i * height;
    }
    // Every node starts at the box's maximum z until setValues overwrites it.
    for (int i = 0; i < cellCount; i++) {
      hoehen[i] = (float) boxEx.maxZ;
    }
    spaltenAnzahl = xAbstaende.length - 1;
    zeilenAnzahl = yAbstaende.length - 1;

    xur = xll + xAbstaende[spaltenAnzahl];
    yur = yll + yAbstaende[zeilenAnzahl];

    ganzKleinerWert = (float) boxEx.minZ;
    ganzGrosserWert = (float) boxEx.maxZ;
  }

  public final float[] getValues() {
    return hoehen;
  }

  /**
   * Writes a big-endian header of interval counts, lower-left corner and cell size followed by all
   * heights in storage order. The cell size needs at least two columns; any failure is rethrown as
   * a RuntimeException, and the finally block closes the stream.
   */
  public void writeBinary(String filename) {

  DataOutputStream out = null;
  try {
      File file = new File(filename);
      PrintWriter pw = null;
      BufferedWriter writer = null;
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
      out = new DataOutputStream(bos);
      float[] heights = getValues();

      // write 2D overview
      out.writeInt(spaltenAnzahl); // Anzahl der Spalten
      // Both counts are intervals, one less than the nodes per axis, so a reader must add one to
      // each to match the number of floats that follow.
      out.writeInt(zeilenAnzahl); // Anzahl der Reihen
      out.writeDouble(xll);
      out.writeDouble(yll);
      double gridSize = xAbstaende[1] - xAbstaende[0];
      out.writeDouble(gridSize) ;
      for (int k = 0; k < heights.length; k++) {
        out.writeFloat(heights[k]);
      }
      out.close();
      bos.close();
   }
   catch (Exception e) {
      throw new RuntimeException(e);
   }
   finally {
      if (out != null) {
        try { out.close(); } catch (Exception e) { }
      }
   }
  }

  /**
   * The extension is compared ignoring case; any extension other than bgrid, asc, grd or rst still
   * creates the file through FileWriter but writes nothing into it.
   */
  public final void save(String filename, String extension) {
    if (extension.compareToIgnoreCase("bgrid")==0) writeBinary( filename);
    else {
    try {
       PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
       writeFormat(pw, extension);
       pw.close();
    }
    catch (Exception e) {
       throw new RuntimeException(e);
    }
    }
  }

  public final void writeFormat(PrintWriter pw, String extension) {
System.out.println("Writing grid ");

    // The range starts inverted so the first valid node sets both ends; if every node is 1e32 or
    // more the bounds stay at 1e33 and -1e33.
    ganzKleinerWert = 1e33f;
    ganzGrosserWert = -1e33f;
    for (int i = 0; i <= zeilenAnzahl; i++) {
      for (int j = 0; j <= spaltenAnzahl; j++) {
        float value = hoehen[(zeilenAnzahl - i) * (spaltenAnzahl + 1) + j];
        if (value < 1e32f) {
          if (value > ganzGrosserWert) {
            ganzGrosserWert = value;
          }
          if (value < ganzKleinerWert) {
            ganzKleinerWert = value;
          }
        }
      }
    }

    // This layout writes the highest row index first, so the row at yll comes last; each branch
    // closes pw, so callers cannot write to it afterwards.
    if (extension.compareToIgnoreCase("asc")==0) {
      try {
        pw.println("ncols " + ( (spaltenAnzahl + 1)));
        pw.println("nrows " + ( (zeilenAnzahl + 1)));
        pw.println("xllcenter " + xll);
        pw.println("yllcenter " + yll);
        pw.println("cellsize " + (xAbstaende[1] - xAbstaende[0]));
        pw.println("nodata_value 10e32");
        int j, k, show = 0, m = 0;

        texCoords = new float[ (cellCount)];

        for (j = 0; j <= zeilenAnzahl; j++) {
          for (k = 0; k <= spaltenAnzahl; k++) {
            float value = hoehen[ ( (zeilenAnzahl - j) * (spaltenAnzahl + 1) + k)];
            if (value < 1e32f) {
              pw.print( "" + value + " ");
            }
            else pw.print("10e32 ");
          }
          pw.println();
        }
        pw.flush();
        pw.close();
      }
      catch (Exception e) {
        System.out.println("Grid konnte nicht geschrieben werden");
      }
    }

    if (extension.compareToIgnoreCase("grd")==0) {
      try {

        // The DSAA header lists node counts, x and y extents and the z range; rows follow from row
        // 0 upward, wrapped every 10 values with a blank line after each row, and no-data nodes
        // become 1.70141E+038.
        pw.println("DSAA");
        pw.println( (spaltenAnzahl + 1) + " " + (zeilenAnzahl + 1));
        pw.println(xll + "  " + xur);
        pw.println(yll + "  " + yur);
        pw.println(ganzKleinerWert + " " + ganzGrosserWert);

        int j, k, show = 0;
        // Schreibe die Höhen dieses Gitters
        for (j = 0; j <= zeilenAnzahl; j++) {
          for (k = 0; k <= spaltenAnzahl; k++) {
            float value = hoehen[j * (spaltenAnzahl + 1) + k];
            if (value < 1e32f) {
              pw.print( "" + value + " ");
            }
            else pw.print("1.70141E+038 ");
            show++;
            if (show == 10) {
              pw.println();
              show = 0;

            }
          }
          if (show != 0) pw.println();
          pw.println();
          show = 0;
        }
        pw.flush();
        pw.close();
      }
      catch (Exception e) {
         e.printStackTrace();
        System.out.println("Grid konnte nicht geschrieben werden");
      }
    }

    if (extension.compareToIgnoreCase("rst")==0) {
      try {
        // The range is recomputed over the raw array and matches the result of the pass at the top
        // of writeFormat.
        ganzKleinerWert = 1e33f;
        ganzGrosserWert = -1e33f;

        for (int i = 0; i < cellCount; i++) {
          if (hoehen[i] < 1e32f) {
            if (hoehen[i] < ganzKleinerWert) {
              ganzKleinerWert = hoehen[i];
            }
            if (hoehen[i] > ganzGrosserWert) {
              ganzGrosserWert = hoehen[i];
            }
          }
        }

        pw.println("(                    )");
        pw.println("( GeoObject - Raster )");
        pw.println("(                    )");
        pw.println("XANFANG=");
        pw.println(xll);
        pw.println("YANFANG=");
        pw.println(yll);
        pw.println("XENDWERT=");
        pw.println(xur);
        pw.println("YENDWERT=");
        pw.println(yur);
        pw.println("XACHSE=");
        pw.println("2500");
        pw.println("YACHSE=");
        // The y axis length keeps the grid's aspect ratio against a fixed x length of 2500; a 100
        // by 50 extent gives 50 / 100 * 2500 = 1250.
        pw.println( (int) ( (yur - yll) / (xur - xll) * 2500));
        pw.println("UEBERHOEHUNG=");
        pw.println("1");
        pw.println("EINGABEMASS=");
        pw.println("1");
        pw.println("XFELDGROESSE=");
        pw.println(spaltenAnzahl);
        pw.println("YFELDGROESSE=");
        pw.println(zeilenAnzahl);
        pw.println("XABSTAENDE=");
        int j, k, show = 0;
        // Spacing offsets are printed five per line, one for each node along the axis.
        for (j = 0; j <= spaltenAnzahl; j++) {
          pw.print(xAbstaende[j] + " ");
          show++;
          if (show == 5) {
            pw.println();
            show = 0;
          }
        }
        if (show != 0) pw.println();
        pw.println("YABSTAENDE=");

        show = 0;
        for (j = 0; j <= zeilenAnzahl; j++) {
          pw.print(yAbstaende[j] + " ");
          show++;
          if (show == 5) {
            pw.println();
            show = 0;
          }
        }
        if (show != 0) pw.println();
        pw.println("NIEDRIGSTERZWERT=");
        pw.println(ganzKleinerWert);
        pw.println("HOECHSTERZWERT=");
        pw.println(ganzGrosserWert);
        pw.println("RASTERWERTE=");

        // Schreibe die Höhen dieses Gitters
        show = 0;
        // Heights follow from row 0 upward, five per line, and each grid row ends its own line
        // whatever the count reached.
        for (j = 0; j <= zeilenAnzahl; j++) {
          for (k = 0; k <= spaltenAnzahl; k++) {
            float value = hoehen[j * (spaltenAnzahl + 1) + k];
            if (value < 1e32f) {
              pw.print( "" + value + " ");
            }
            else pw.print("10e32 ");
            show++;
            if (show == 5) {
              pw.println();
              show = 0;
            }
          }
          pw.println();
          show = 0;
        }
        pw.println("( Ende der Datei )");
        pw.flush();
        pw.close();
      }
      catch (Exception e) {
         e.printStackTrace();
        System.out.println("Grid konnte nicht geschrieben werden");
      }
    }
  }

  /**
   * Copies data into hoehen with a float cast in the same row-major order; data longer than
   * cellCount throws ArrayIndexOutOfBoundsException, while shorter data leaves the remaining nodes
   * unchanged.
   */
  public void setValues(double[] data) {
    for (int i=0;i<data.length;i++) this.hoehen[i] = (float)data[i];
  }

}
