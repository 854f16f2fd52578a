/*
 * Loads numeric rows from a text file in the constructor and keeps one object per accepted row for
 * getDataSets. The file extension, compared case-insensitively, sets three flags: DAT, BID and DGM
 * rows drop their first column, DGM rows also drop the column between y and z, 3D extensions add a
 * w value, and rotated ones add q. Those flags choose Point3d, Segment or Cell3d for each row.
 * Rows without x, y and z, or with an unparsable number, are printed and skipped, and rows whose z
 * lies outside ±1.0e30 are dropped silently.
 */
package app.velromex;

import app.ui2.FileNameUtils;
import app.ui2.Tokenizer;
import app.math.Cell3d;
import app.math.Point3d;
import app.math.Segment;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

/** gets a File name and reads the data sets
* - Supports DGM, BID and DAT Files (x, y, z)
* - and 3 dimensional datasets
*/

public class DataSetLoader {
    // data sets
    private Vector dataSets = new Vector();
    /**
     * Set only for .DGM; it makes the loader collapse repeated spaces and skip two columns.
     */
    private boolean dgmFormat = false;
    private boolean threeD=false;
    /**
     * Set for DAT, BID, DATW and DATRW; it makes the first column of each row be skipped.
     */
    private boolean datFormat=false;
    /**
     * Only ever set together with threeD; it adds the q column and selects Cell3d over Segment.
     */
    private boolean rotated=false;

    /**
     * All loading happens here; only I/O errors from opening or reading the file escape as
     * IOException.
     */
    public DataSetLoader(String fileName) throws IOException {
        String tab = "\t";

        // weis, ob DGM
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("DGM") == 0)
            dgmFormat = true;

        // weis, ob DAT
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("DAT") == 0)
            datFormat = true;

        // weis, ob BID
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("BID") == 0)
            datFormat = true;

        // weis, ob 3d
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("XYZW") == 0)
            threeD = true;
        // 3D
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("PTDW") == 0)
            threeD = true;

        // 3D, DAT layout
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("DATW") == 0) {
            threeD = true;
            datFormat=true;
        }

        // 3D, DAT layout, rotated
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("DATRW") == 0) {
            threeD = true;
            datFormat=true;
            rotated=true;
        }

        // 3D, rotated
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("PTDRW") == 0) {
            threeD = true;
            rotated = true;
        }

        // 3D xyz, rotated
        if ((FileNameUtils.getExtension(fileName)).compareToIgnoreCase("XYZRW") == 0) {
            threeD = true;
            rotated = true;
        }


        Tokenizer st = new Tokenizer("");

        // Overridden for every line below, which picks tab if the line contains one and space
        // otherwise.
        if (dgmFormat)
            st.setDelimiter(" ");
        else
            st.setDelimiter(tab);
        System.out.println("Dat-Extension = " + datFormat + " dreiDExtension =" + threeD);

          LineNumberReader in = new LineNumberReader(new FileReader(fileName));
          int lineNo = -1;
          int dimension = 4;
          String format = null;

          while (in.ready()) {
            String s = in.readLine();

            if (s.lastIndexOf("\t") > -1)
                st.setDelimiter(tab);
            else
                st.setDelimiter(" ");

            if (dgmFormat) {
              // make separator " " unique
               while ( s.lastIndexOf("  ") > 0)
                  s = s.substring(0, s.lastIndexOf ("  ")) +
                        s.substring(s.lastIndexOf ("  ")+1);
            }

            st.reset(s);
            lineNo++;
            // Counts down once for each of x, y and z found, so it reaches 0 only when all three
            // are present.
            int dim = 3; // x,y,z
            try {
                String item;
                // skip the first column
                if ( (datFormat || dgmFormat) && st.hasMoreTokens())
                    item = st.nextToken().trim();

                double x = 0.0;
                if (st.hasMoreTokens()) {
                    item = st.nextToken().trim();
                    // A non-numeric token throws here, and the catch below logs the row and moves
                    // on.
                    x = Double.parseDouble(item);
                    dim--;
                }

                double y = 0.0;
                if (st.hasMoreTokens()) {
                    item = st.nextToken().trim();
                    y = Double.parseDouble(item);
                    dim--;
                }

                // DGM rows carry an extra column between y and z, which is read and discarded.
                if (dgmFormat) {
                    if (st.hasMoreTokens()) {
                    item = st.nextToken().trim(); // skip this column
                    }
                }

                double z = 0.0;
                if (st.hasMoreTokens()) {
                    item = st.nextToken().trim();
                    z = Double.parseDouble(item);
                    dim--;
                }

                double w = 0.0;
                // A missing w or q stays 0.0 and does not affect dim.
                if (threeD && st.hasMoreTokens()) {
                    item = st.nextToken().trim();
                    w = Double.parseDouble(item);
                }

                double q = 0.0;
                if (threeD && rotated && st.hasMoreTokens()) {
                    item = st.nextToken().trim();
                    q = Double.parseDouble(item);
                }

                // A row such as "1.5 2.0" leaves dim at 1 and is only printed with its partial
                // values.
                if (dim == 0) {
                    // only values within +-1.0e30 are taken
                    if (z > -1.0e30 && z < 1.0e30) {
                            // The flags are fixed per file, so every stored element in one load is
                            // of the same class.
                            if (!threeD)
                                dataSets.add(new Point3d(x, y, z));
                                if (threeD && !rotated)
                                    dataSets.add(new Segment(x, y, z, w));
                                else if (threeD && rotated)
                                    dataSets.add(new Cell3d(x, y, z, w, q));
                        }
                  }
                else
                    System.out.println(
                        "NumberFormat error in line"
                            + lineNo
                            + ":  "
                            + s
                            + " "
                            + x
                            + " "
                            + y
                            + "  "
                            + z
                            + "  "
                             + dim
                        );
            }
            catch (Exception ex) {
                // A blank line has no tokens, so it reaches the dim message above rather than this
                // catch.
                System.out.println("data ignored in line " + lineNo + ":  " + s);
            }
          }

          String info = " data-sets loaded from " + fileName;
          System.out.println(dataSets.size() + info);

        in.close();
        format=null;
    }

    /**
     * Returns the vector the constructor filled, holding Point3d, Segment or Cell3d objects
     * depending on the extension.
     */
    public Vector getDataSets() {
        return dataSets;
    }
}
