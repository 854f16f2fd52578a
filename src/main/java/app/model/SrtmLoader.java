/*
 * Turns one SRTM height tile into a tab-separated x y z text file in UTM coordinates.
 * convertHgtFile checks the file name and extension and reads the latitude and longitude from the
 * name. It then calls readHgtSamples, which fills the shared static point list with longitude,
 * latitude and height. Next it converts each point in place through UtmConverter and writes the
 * list beside the input file. The point list and the elevation range are static, so every call
 * uses the same storage.
 */
package app.model;

import app.math.Point3d;
import app.ui2.FileNameUtils;
import geo.UtmConverter;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Vector;

public class SrtmLoader {
    private static float minElevation;
    private static float maxElevation;
    private static Vector points = new Vector();

    //***************************************************************************
    public static boolean convertHgtFile(String fileName, int resolution) {
        // The static list still holds points from any earlier call, so it is emptied before a new
        // tile is read.
        points.removeAllElements();
        String s1 = "";
        String s2 = "";
        int lat, lon;
        String name = FileNameUtils.getFileName(fileName);
        System.out.println(name);

        try {
            // The first seven characters of the name encode the corner. For example, N47E011 gives
            // s1 "N47" and s2 "E011", which parse as lat 47 and lon 11. A short or non-numeric
            // name lands in the catch.
            s1 = name.substring(0, 3);
            s2 = name.substring(3, 7);
            lat = Integer.parseInt(s1.substring(1, 3));
            lon = Integer.parseInt(s2.substring(1, 4));
        } catch (Exception e) {
            System.out.println("invalid file name for SRTM-3 data");
            return false;
        }

        if (!(fileName.endsWith(".hgt") || fileName.endsWith(".HGT"))) {
            System.out.println("invalid file name for SRTM-3 data");
            return false;
        }

        // The hemisphere letters only flip the sign, so S47W011 becomes lat -47 and lon -11.
        if (s2.indexOf("W") > -1) lon *= -1;
        if (s1.indexOf("S") > -1) lat *= -1;
        System.out.println(s1 + "  " + lat + "  " + s2 + "  " + lon);

        if (lat > 84 || lat < -80 || lon > 180 || lon < -180) {
            System.out.println("area not in UTM range");
            return false;
        }

        readHgtSamples(fileName, lat, lon, resolution);
        // An empty list means the file could not be read, was shorter than the expected grid, or
        // held only samples of 32000 and above.
        if (points.size() == 0) return false;

        // convert to UTM, the zone ends up in UtmConverter.zone
        for (int ii = 0; ii < points.size(); ii++) {
            Point3d pp = (Point3d) points.get(ii);
            // The zone used in the output name is whatever UtmConverter holds after the last point
            // is converted.
            UtmConverter.convertToUtm(pp.x, pp.y);
            pp.x = UtmConverter.easting;
            pp.y = UtmConverter.northing;
        }

        // write to file
        try {
            PrintWriter d = new PrintWriter(
                    new BufferedWriter(
                            new FileWriter(fileName + "." + UtmConverter.zone + ".xyz")));

            for (int ii = 0; ii < points.size(); ii++) {
                Point3d pp = (Point3d) points.get(ii);
                d.println("" + pp.x + "\t" + pp.y + "\t" + pp.z);
            }
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    //***************************************************************************
    public static void readHgtSamples(String fileName,
                                      float north,  // sw corner
                                      float west, int resolution) {

        // 1200 steps of this size span about one degree, so 1201 samples cover a tile from edge to
        // edge; 3600 steps of the 1-arc-second size also make one degree.
        float step = 0.00083333335f; // 3 arc seconds

        if (resolution == 1) // 1 arc second
            step = 0.00027777778f;

        float xx = west;
        float yy = north;

        minElevation = 1.0e33f;
        maxElevation = -1.0e33f;

        byte[] mapBuffer = null;
        int hh = 0;

        try {
            RandomAccessFile d = new RandomAccessFile(fileName, "r");
            mapBuffer = new byte[(int) d.length()];
            d.read(mapBuffer);
            d.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        int hsize = 0;

        int nRows = 1201; // 3 arc
        if (resolution == 1) nRows = 3601; // 1 arc

        int nCols = 1201; // 3 arc
        if (resolution == 1) nCols = 3601; // 1 arc

        // A file shorter than rows*cols*2 bytes yields no points at all; for 1201x1201 that limit
        // is 2,884,802 bytes.
        if (mapBuffer != null && mapBuffer.length >= nRows * nCols * 2) {
            for (int nRow = 0; nRow < nRows; nRow++) {
                for (int nCol = 0; nCol < nCols; nCol++, hsize = hsize + 2) {
                    // Each sample is two bytes with the high byte first; masking each byte keeps
                    // the result unsigned, in 0..65535.
                    hh = (mapBuffer[hsize] & 0xff) << 8 | mapBuffer[hsize + 1] & 0xff;
                    if (hh < 32000) {
                        // Row 0 sits at latitude north+1, the upper edge of the tile, and the rows
                        // move south. With north 47, row 0 is at y 48 and row 1200 is at about y
                        // 47.
                        Point3d p = new Point3d(
                                (xx + step * nCol),
                                (yy + 1 - step * nRow),
                                hh);
                        points.add(p);
                        if (hh > maxElevation) maxElevation = hh;
                        if (hh < minElevation) minElevation = hh;
                    }
                }
            }
        }
    }

}
