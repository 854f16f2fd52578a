/*
 * Loads x y z points separated by tabs or spaces from a .xyz text file and records their bounding
 * box and a guessed cell size. It can then resample the points onto an ElevationGrid and write
 * that grid to disk. One constructor asks the user for a file through a dialog, and the other
 * takes a path; both go through loadFile. saveGrid shows a settings dialog seeded with the loaded
 * bounds and cell size, then runs buildGrid over the chosen area and saves in the chosen format.
 * It therefore needs loadFile to have run first.
 */
package app.model;

import app.MainApp;
import app.dialog.GridSettingsDialog2;
import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import contour.ElevationGrid;

import java.awt.geom.Point2D;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.Vector;

public class XyzGridImporter {
    private Vector points = new Vector();
    private ElevationGrid grid = null;
    /**
     * This stays null until loadFile runs, and saveGrid reads it directly.
     */
    private BoundingBox bounds = null;
    /**
     * This stays -1 until loadFile sees more than three points.
     */
    private float cellSize = -1;

    //**************************************************************************
    public XyzGridImporter() throws IOException { // get File from FileDialog
        Vector extensions = new Vector();
        Vector descriptions = new Vector();
        descriptions.add(new String(MainApp.localize("XYZ-Daten *.xyz")));
        extensions.add(new String("XYZ"));

        String path = FileDialogs.openFile(MainApp.localize("XYZ-Daten in Grid wandeln"), descriptions, extensions);

        // Cancelling, or picking a file that is not .xyz, returns with no points loaded.
        if (path == null) return;
        if (FileNameUtils.getExtension(path).compareToIgnoreCase("xyz") != 0) return;

        if (MainApp.mainWindow != null) MainApp.mainWindow.setBusy(true);
        try {
            loadFile(path);
        } finally {
            if (MainApp.mainWindow != null) MainApp.mainWindow.setBusy(false);
        }
    }


    //**************************************************************************
    public XyzGridImporter(String path) throws IOException {
        if (FileNameUtils.getExtension(path).compareToIgnoreCase("xyz") != 0) return;
        loadFile(path);
    }


    public void loadFile(String path) throws IOException {
        LineNumberReader d = new LineNumberReader(new FileReader(path));
        String s;
        int n = 1;
        Point3d p = null;
        String tabString = " ";

        bounds = new BoundingBox(1.0e33, 1.0e33, 1.0e33, -1.0e33, -1.0e33, -1.0e33);

        try {
        while (d.ready()) {
            s = d.readLine().trim();

            // Runs of tabs shrink to one tab and runs of spaces to one space, so a single split
            // yields one field per value.
            while (s.indexOf("\t\t") > -1)
                s = s.replaceAll("\t\t", "\t"); // delete double tabs
            while (s.indexOf("  ") > -1)
                s = s.replaceAll("  ", " "); // delete double blanks

            // Once any line contains a tab, tabString stays a tab for the rest of the file. Later
            // lines that use only spaces then split into one field and are skipped.
            if (s.indexOf("\t") > -1) tabString = "\t";

            try {
                String[] ss = s.split(tabString);
                // Only the first three fields are used. Lines with fewer fields are skipped
                // without a message, while non-numeric fields are reported with their 1-based line
                // number.
                if (ss.length > 2) {
                    p = new Point3d(Double.parseDouble(ss[0].trim()), Double.parseDouble(ss[1].trim()), Double.parseDouble(ss[2].trim()));
                    points.add(p); // add point to vector

                    if (p.x < bounds.minX) bounds.minX = p.x;
                    if (p.x > bounds.maxX) bounds.maxX = p.x;

                    if (p.y < bounds.minY) bounds.minY = p.y;
                    if (p.y > bounds.maxY) bounds.maxY = p.y;

                    if (p.z < bounds.minZ) bounds.minZ = p.z;
                    if (p.z > bounds.maxZ) bounds.maxZ = p.z;
                }
            } catch (Exception e) {
                System.out.println("invalid line " + n + "  " + s);
            }
            n++;
        }
        } finally {
            d.close();
        }
        System.out.println(points.size() + " data-sets loaded from " + path);
        System.out.println(bounds);

        d.close();
        d = null;

        // The cell size is guessed from the first two points: (100, 200) then (105, 200) gives 5.
        // If the x values match, as with (100, 200) then (100, 205), the y difference of 5 is
        // used.
        if (points.size() > 3) { // find cell-size
            Point3d pp1 = (Point3d) points.get(0);
            Point3d pp2 = (Point3d) points.get(1);
            cellSize = (float) (Math.abs(pp1.x - pp2.x));
            if (cellSize == 0) cellSize = (float) (Math.abs(pp1.y - pp2.y));
        }
    }

    //**************************************************************************
    public void buildGrid(BoundingBox b, float cellSize) {
        // Every cell starts at 1.0e33, which marks a cell that has no point yet.
        grid = new ElevationGrid(b, cellSize, (float) 1.0e33);
        System.out.println("Grid :" + grid.getLastColIndex() + " x " + grid.getLastRow() + "  " + this.cellSize + "  " + grid.getPointCount());

        int r = 0;
        int c = 0;
        int i = 0;
        int idx = 0;

        Point3d p = null;
        int[] hits = new int[grid.getRawValues().length];

        for (i = 0; i < points.size(); i++) {
            p = (Point3d) points.get(i);
            // normalize to index in grid
            r = (int) ((p.y - b.minY) / cellSize + 0.5);
            if (r < 0 || r > grid.getLastRowIndex()) continue;
            c = (int) ((p.x - b.minX) / cellSize + 0.5);
            if (c < 0 || c > grid.getLastColumnIndex()) continue;

            // The index is row-major: with 10 columns, row 2 column 3 is 23.
            idx = r * (grid.getLastColumnIndex() + 1) + c;
            // The first point in a cell replaces the marker and later points add to it. The loop
            // below divides by the hit count, leaving the mean; cells with no hits keep 1.0e33.
            if (grid.getRawValues()[idx] > 1.0e32) grid.getRawValues()[idx] = (float) p.z;
            else grid.getRawValues()[idx] += (float) p.z;

            hits[idx]++;
        }
        for (i = 0; i < grid.getRawValues().length; i++) {
            if (hits[i] > 1) grid.getRawValues()[i] /= hits[i];
        }
    }

    //**************************************************************************
    public Vector getPoints() {
        return points;
    }

    //**************************************************************************
    public void saveGrid() {
        GridSettingsDialog2 d = new GridSettingsDialog2(null, MainApp.localize("Grid speichern"));

        d.setMinPoint(new Point2D.Double(bounds.minX, bounds.minY));
        d.setMaxPoint(new Point2D.Double(bounds.maxX, bounds.maxY));
        d.setCellSize(cellSize);

        d.setVisible(true);

        // Any result other than OK returns without writing.
        if (d.getResult() == null || d.getResult().compareTo("OK") != 0) return;

        try {
            String st = FileNameUtils.getExtension(d.getGridPath());
            System.out.println("Extension->" + st + "<-");
            if (st.compareToIgnoreCase("asc") == 0
                    || st.compareToIgnoreCase("rst") == 0
                    || st.compareToIgnoreCase("grd") == 0
                    || st.compareToIgnoreCase("bgrid") == 0 || st.compareToIgnoreCase("bgf") == 0) {
            } else {
                System.out.println("Invalide filename -> Extension must be asc,grd,bgrid,bgf or rst");
                return;
            }

            if (MainApp.mainWindow != null) MainApp.mainWindow.setBusy(true);

            // x and y come from the dialog, while the z range stays that of the loaded points.
            buildGrid(new BoundingBox(d.getMinPoint().x, d.getMinPoint().y, bounds.minZ, d.getMaxPoint().x, d.getMaxPoint().y, bounds.maxZ), d.getCellSize());

            grid.save(d.getGridPath(), st);
            if (MainApp.mainWindow != null) MainApp.mainWindow.setBusy(false);
        } catch (Exception e) {
            System.out.println("Error writing Grid  !");
            e.printStackTrace();
            if (MainApp.mainWindow != null) MainApp.mainWindow.setBusy(false);
        }
    }

    //**************************************************************************
    public int getPointCount() {
        return points.size();
    }
}
