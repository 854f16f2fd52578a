/*
 * Holds a layer of 2D lines and polygons drawn in a profile view; the shapes carry no height
 * except what line names supply. A plain number as a line name marks a contour line, "a to b"
 * marks a line whose height runs linearly from a to b, and "CrossLine" marks a line whose heights
 * are interpolated from its crossings with contour lines. computeCrossLines, getPoints3D and
 * interpolateGrid turn these names into 3D points or a grid. draw renders the lines, the polygons
 * and the lines of a linked GeologicalUnit found by unitName, and write saves everything as tagged
 * text. Edits are recorded by pushUndo before a change and reversed by undo through three parallel
 * stacks; setLines, addPolygons, setActive and undo then recompute bounds through updateBounds.
 */
package profile;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import app.MainApp;
import contour.ElevationGrid;
import app.dialog.LayerStyleDialog;
import app.ui2.Bounds;
import app.ui2.EditablePath;
import app.ui2.GeometryUtil;
import app.ui2.LabelRenderer;
import app.ui2.NamedList;
import app.ui2.Slot;
import app.ui2.WorldInfo;
import app.math.Point3d;
import app.math.Segment;
import app.sort.Sorter;
import app.model2.TinModelBuilder;

/**
* Geometry2DLayer.java creiert eine Layer mit verschiedenen
* Geometrien 2D im Hintergrund des Profiles KEIN HOEHENWERT
*/
public class Geometry2DLayer extends Layer {

    /**
     * Built once by getPopupMenu and returned on every later call, so the menu items and their
     * listeners are created only once per layer.
     */
    private JPopupMenu popupMenu = null;
    /**
     * Kept in a field so updateMenuState can enable or disable paste later; it stays null until
     * getPopupMenu has run.
     */
    private JMenuItem pasteItem;

    /**
     * First of three parallel stacks: pushUndo appends one entry to each and undo reads and
     * removes the last entry of each, so entry i of all three belongs to the same step. This one
     * holds the label returned by getUndoName.
     */
    private Vector undoNames = new Vector();
    private Vector undoLineStates = new Vector();
    private Vector undoPolygonStates = new Vector();


    /**
     * Set by getPoints3D to the result of computeCrossLines: a Vector of lines whose elements are
     * read as Point3d carrying derived heights.
     */
    Vector crossLines = null;
    /**
     * Name of the GeologicalUnit this layer links to; findLayer matches it ignoring case and write
     * saves it as UNITNAME.
     */
    private String unitName = "";

    /**
     * Lines of Point3d taken from the linked unit by relinkLayer; draw shows them in secondColor
     * and getInfoText reports their segment heights. Null means no link, and setUnitName relinks
     * only when this is already non-null.
     */
    Vector linkedLayerLines = null;

    /**
     * Used for line strokes, the start markers and polygon outlines; saved as COLORMAIN.
     */
    private Color mainColor = Color.black;
    /**
     * Fills polygons and draws the linked lines; saved as COLORSECOND.
     */
    private Color secondColor = Color.red;
    /**
     * Stroke width for lines, linked lines and polygon outlines; draw sets the stroke back to
     * width 1 after each group.
     */
    private int strokeWidth = 1;

    /**
     * Created on the first settingsDialog call and reused on every later one.
     */
    private LayerStyleDialog settingsDialog = null;

    //*****************************************************************************
    public Geometry2DLayer(String name, String unitName) {
        super();
        // name is the inherited field that getName reads back. A null unitName is treated by
        // setUnitName as having no earlier link to clear.
        this.name = name;
        this.unitName = unitName;
    }

    //*****************************************************************************
    void updateBounds() {

        // Recomputes bounds and worldInfo from every vertex of lines and polygons; a vertex that
        // is not Point2D.Float, Point2D.Double or Point3d adds nothing. Lines with fewer than two
        // vertices are first removed from lines itself, so this call changes the data as well as
        // the box.
        int i = 0;
        int j = 0;
        Point2D.Float tmpPoint = null;
        // Starts inverted so the first vertex sets both min and max. Example: vertices (2,5) and
        // (4,1) give minX 2, maxX 4, minY 1, maxY 5. With no vertices at all the box stays
        // inverted.
        bounds = new Bounds(9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);
        worldInfo = null;

//Bounds estimation: for lines
        if (lines != null && lines.size() > 0) {
//remove lines with size 1
            for (i = 0; i < lines.size(); i++) {
                // The index steps back after each removal. Example: sizes [3,1,1,4] remove index
                // 1, step back to 1, remove the next short line now at 1, and leave [3,4]; without
                // the decrement the second short line would be passed over.
                if (((Vector) lines.get(i)).size() < 2) {
                    lines.removeElementAt(i);
                    --i; //carefull: because we removed one element
                }
            }

            for (i = 0; i < lines.size(); i++) {
                Vector currentVector = (Vector) lines.get(i);
                for (j = 0; j < currentVector.size(); j++) {

                    // The three instanceof tests are independent, so each vertex is matched
                    // against each type; for Point3d only x and y count and z is ignored.
                    if (currentVector.get(j) instanceof Point2D.Float) {
                        tmpPoint = (Point2D.Float) currentVector.get(j);
                        if (tmpPoint.x > bounds.maxX) {
                            bounds.maxX = tmpPoint.x;
                        }
                        if (tmpPoint.x < bounds.minX) {
                            bounds.minX = tmpPoint.x;
                        }
                        if (tmpPoint.y > bounds.maxY) {
                            bounds.maxY = tmpPoint.y;
                        }
                        if (tmpPoint.y < bounds.minY) {
                            bounds.minY = tmpPoint.y;
                        }
                    }

                    if (currentVector.get(j) instanceof Point2D.Double) {
                        Point2D.Double currentPointDouble = (Point2D.Double) currentVector.get(j);
                        if (currentPointDouble.x > bounds.maxX) {
                            bounds.maxX = currentPointDouble.x;
                        }
                        if (currentPointDouble.x < bounds.minX) {
                            bounds.minX = currentPointDouble.x;
                        }
                        if (currentPointDouble.y > bounds.maxY) {
                            bounds.maxY = currentPointDouble.y;
                        }
                        if (currentPointDouble.y < bounds.minY) {
                            bounds.minY = currentPointDouble.y;
                        }
                    }
                    if (currentVector.get(j) instanceof Point3d) {
                        Point3d tmpPoint3d = (Point3d) currentVector.get(j);
                        if (tmpPoint3d.x > bounds.maxX) {
                            bounds.maxX = tmpPoint3d.x;
                        }
                        if (tmpPoint3d.x < bounds.minX) {
                            bounds.minX = tmpPoint3d.x;
                        }
                        if (tmpPoint3d.y > bounds.maxY) {
                            bounds.maxY = tmpPoint3d.y;
                        }
                        if (tmpPoint3d.y < bounds.minY) {
                            bounds.minY = tmpPoint3d.y;
                        }
                    }
                }
            }
        } //end line bounds estimation

        //Bounds estimation: for polygons
        if (polygons != null) {
            // Polygons get the same extent test as lines but are not filtered by size; an empty
            // polygon simply adds nothing.
            for (i = 0; i < polygons.size(); i++) {
                Vector polygon = (Vector) polygons.get(i);
                for (j = 0; j < polygon.size(); j++) {

                    if (polygon.get(j) instanceof Point2D.Float) {
                        tmpPoint = (Point2D.Float) polygon.get(j);
                        if (tmpPoint.x > bounds.maxX) {
                            bounds.maxX = tmpPoint.x;
                        }
                        if (tmpPoint.x < bounds.minX) {
                            bounds.minX = tmpPoint.x;
                        }
                        if (tmpPoint.y > bounds.maxY) {
                            bounds.maxY = tmpPoint.y;
                        }
                        if (tmpPoint.y < bounds.minY) {
                            bounds.minY = tmpPoint.y;
                        }
                    }

                    if (polygon.get(j) instanceof Point2D.Double) {
                        Point2D.Double currentPointDouble = (Point2D.Double) polygon.get(j);
                        if (currentPointDouble.x > bounds.maxX) {
                            bounds.maxX = currentPointDouble.x;
                        }
                        if (currentPointDouble.x < bounds.minX) {
                            bounds.minX = currentPointDouble.x;
                        }
                        if (currentPointDouble.y > bounds.maxY) {
                            bounds.maxY = currentPointDouble.y;
                        }
                        if (currentPointDouble.y < bounds.minY) {
                            bounds.minY = currentPointDouble.y;
                        }
                    }

                    if (polygon.get(j) instanceof Point3d) {
                        Point3d tmpPoint3d = (Point3d) polygon.get(j);
                        if (tmpPoint3d.x > bounds.maxX) {
                            bounds.maxX = tmpPoint3d.x;
                        }
                        if (tmpPoint3d.x < bounds.minX) {
                            bounds.minX = tmpPoint3d.x;
                        }
                        if (tmpPoint3d.y > bounds.maxY) {
                            bounds.maxY = tmpPoint3d.y;
                        }
                        if (tmpPoint3d.y < bounds.minY) {
                            bounds.minY = tmpPoint3d.y;
                        }
                    }
                }
            }
        }

//try to remove the not updated TinModels from the Bounds
        if (boundingBox != null) {
            // An boundingBox whose minZ is still above 1.0E32 holds no real heights and is dropped.
            if (boundingBox.minZ > 1.0E32) {
                boundingBox = null;
            }
        }

        if (bounds != null) {
            // Passes minX, maxY, two values of 1, and the width and height of the box cast to
            // float. Example: the box 2..4 by 1..5 gives width 2 and height 4.
            worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1, (float) (bounds.maxX - bounds.minX), (float) (bounds.maxY - bounds.minY));
        } else {
            worldInfo = null;
        }

    }

    //*****************************************************************************
    @Override
    public JPopupMenu getPopupMenu(Component anchor) {

        // The anchor argument is not used. Items are added in the order settings, paste, copy,
        // densify, thin out, smooth, TIN, refresh and reset; paste is left out in the reader
        // edition but is still created, because updateMenuState needs pasteItem.
        if (popupMenu != null) {
            return popupMenu;
        }

        JMenuItem menuItem = null;
        popupMenu = new JPopupMenu("- Geometry2D -");
        popupMenu.setBorderPainted(true);

//toggle active
        popupMenu.add(createSettingsItem());

        pasteItem = new JMenuItem(MainApp.localize("Einfuegen"));
        pasteItem.addActionListener(new InsertPolygonsListener(this));
        if (!MainApp.isReaderEdition) {
            popupMenu.add(pasteItem);
        }

        menuItem = new JMenuItem(MainApp.localize("Kopieren"));
        menuItem.addActionListener(new CopyToClipboardListener(this));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(MainApp.localize("Alle Polygone/Linien verdichten"), 1);
        menuItem.addActionListener(new DensifyListener(this));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(MainApp.localize("Alle Polygone/Linien ausduennen"));
        menuItem.addActionListener(new ThinOutListener(this));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(MainApp.localize("Alle Polygone/Linien glaetten"));
        menuItem.addActionListener(new SmoothLinesListener(this));
        popupMenu.add(menuItem);

// created but not shown in the menu
        menuItem = new JMenuItem(MainApp.localize("Berechne Grid aus Isolinien"));
        menuItem.addActionListener(new SaveGridListener(this));

        menuItem = new JMenuItem(MainApp.localize("TIN erstellen"));
        menuItem.addActionListener(new CreateTinListener(this));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(MainApp.localize("Aktualisieren"));
        menuItem.addActionListener(new ExecuteListener(this));
        popupMenu.add(menuItem);

        menuItem = new JMenuItem(MainApp.localize("Schichtumrandung deaktivieren"));
        menuItem.addActionListener(new ResetListener(this));
        popupMenu.add(menuItem);

// created but not shown in the menu
        menuItem = new JMenuItem(MainApp.localize("JTS"));
        menuItem.addActionListener(new BufferListener(this));


        // With lightweight popups turned off, Swing shows this menu in its own heavyweight window.
        popupMenu.setLightWeightPopupEnabled(false);
        return popupMenu;
    }

    //*****************************************************************************
    @Override
    public void settingsDialog() {

        if (settingsDialog == null) {
            settingsDialog = new LayerStyleDialog(MainApp.mainWindow, this, "Geometry2D Settings");
        }
        // reloadAndShow runs on every call, including when the cached dialog is reused.
        settingsDialog.reloadAndShow();

    }

    //******************************************************************************
// Die Layer Geometry2D ist verlinkbar.
    public void setUnitName(String newName) {

        // Every GeologicalUnit in MainApp.layers whose name equals the old unitName, ignoring
        // case, gets setTitle with null; the whole list is scanned, so several units with that
        // name are all cleared.
        if (unitName != null) //wenn eine Verbindung zu einer 3DLayer oder TinModell existiert, muss die noch aufgehoben werden.
        {
            for (int i = 0; i < MainApp.layers.size(); i++) {
                if (MainApp.layers.get(i) instanceof GeologicalUnit) {
                    GeologicalUnit unit = (GeologicalUnit) MainApp.layers.get(i);
                    if (unit.getName().compareToIgnoreCase(unitName) == 0) {
                        unit.setTitle((String) null);
                    }
                }
            }
        }

        // The new name is only stored when no link exists yet; a relink happens here only if
        // linkedLayerLines is already set.
        unitName = newName;
// create the reference here
        if (linkedLayerLines != null) {
            relinkLayer();
        }
    }
//******************************************************************************

    final void relinkLayer() {
        // The unit is looked up before TinModelBuilder.refreshUnitLists runs, and
        // collectUpstreamFaults runs after it. When no unit matches, linkedLayerLines keeps its
        // earlier value.
        GeologicalUnit linkedUnit = findLayer(unitName);
        TinModelBuilder.refreshUnitLists();
        if (linkedUnit != null) {
            linkedLayerLines = TinModelBuilder.collectUpstreamFaults(linkedUnit, linkedUnit.getMeshPoints());
            System.out.println("Linked layer = " + linkedUnit.getName());
        }

        // Views are refreshed whether or not a unit was found.
        MainApp.mainWindow.refreshAllViews();
    }

    //******************************************************************************
// Sammelt die 3D-Punkte der Querlinien und aller Linien mit einem Zahlenwert als Hoehe.
    public Vector getPoints3D() {

        // Builds a new Vector on each call: first copies of all cross-line points, then one point
        // per vertex of each line named by a plain number, with that number as z. Example: a line
        // named "250" with vertices (0,0) and (10,0) adds (0,0,250) and (10,0,250).
        Vector points3d = new Vector();
        // Also replaces the crossLines field with the freshly computed set, so other readers of
        // that field see this result.
        crossLines = computeCrossLines();

        if (crossLines != null) {
            for (int i = 0; i < crossLines.size(); i++) {
                Vector currentLine = (Vector) crossLines.get(i);
                for (int j = 0; j < currentLine.size(); j++) {
                    Point3d currentPoint = (Point3d) currentLine.get(j);
                    // New Point3d objects are added, so changes to the returned points do not
                    // touch the cross-line objects.
                    points3d.add(new Point3d(currentPoint.x, currentPoint.y, currentPoint.z));
                }
            }
            System.out.println("3D-Linepoints =" + points3d.size());
        }

// and the vector lines itself
        boolean hasHeight;
        for (int i = 0; lines != null && i < lines.size(); i++) {
            // Plain Vector lines have no name and add nothing. Lines named "CrossLine" or "a to b"
            // fail the parse below and reach the result only through computeCrossLines.
            if (((Object) ((Vector) lines.get(i))) instanceof NamedList) {
                NamedList currentList = (NamedList) lines.get(i);
                double height = 0;
                hasHeight = false;

                try {
                    if (currentList.getName() != null) {
                        // A NumberFormatException leaves hasHeight false and the line is skipped;
                        // a null name skips it too.
                        height = Double.parseDouble(currentList.getName());
                        hasHeight = true;
                    }
                } catch (NumberFormatException e) {
                    hasHeight = false;
                }

                if (hasHeight) {
                    for (int j = 0; j < currentList.size(); j++) {
                        // Vertices are read as Point2D.Double; a named line holding another point
                        // type throws ClassCastException here.
                        Point2D.Double currentPoint = (Point2D.Double) currentList.get(j);
                        points3d.add(new Point3d(currentPoint.x, currentPoint.y, height));
                    }
                }
            }
        }
        return points3d;
    }

//******************************************************************************
    public Vector computeCrossLines() {
        // Sorts the named lines into three kinds by name: "CrossLine" ignoring case and outer
        // spaces, a name with "to" after its first character as a graded line, and a plain number
        // as a contour line. Each graded line becomes Segments whose height rises linearly along
        // its length. Each cross line becomes its crossings with contour lines plus its own
        // vertices, with heights filled in by interpolation. This local list shadows the
        // crossLines field; only getPoints3D stores the result there.
        Vector crossLines = new Vector();

//  korrekte Linien eintragen
        Vector correctLines = new Vector();
        Vector correctLineNames = new Vector();
        Vector crossingLines = new Vector();
        Vector spreadLines = new Vector();

        System.out.println("Starting crossLine calculation");

        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                if (((Object) lines.get(i)) instanceof NamedList) {
                    String currentName = ((NamedList) lines.get(i)).getName();
                    // Lines with a null name, and plain Vector lines, are skipped without a
                    // warning.
                    if (currentName != null) {
                        currentName = currentName.trim();
                        if (currentName.compareToIgnoreCase("CrossLine") == 0) {
                            crossingLines.add(lines.get(i));
                        } else {
                            // The test is lastIndexOf("to") > 0, so "to" at the very start does
                            // not count; such a name goes to the number test and is warned about.
                            if (currentName.lastIndexOf("to") > 0) {
                                spreadLines.add(lines.get(i));
                            } else {
                                boolean isNumber = true;
                                try {
                                    double test = Double.parseDouble(currentName);
                                } catch (Exception e) {
                                    isNumber = false;
                                    // The warning reads the first vertex, so the line must have at
                                    // least one vertex and it must be Point2D.Double.
                                    Point2D.Double firstVertex = (Point2D.Double) ((NamedList) lines.get(i)).get(0);
                                    System.out.println("WARNING:  invalid line value (line ignored) " + currentName + " at " + firstVertex);
                                }

                                if (isNumber) {
                                    correctLines.add(lines.get(i));
                                    correctLineNames.add(currentName);
                                }
                            }
                        }
                    }
                }
            }

// Zeilen mit Spreadvalue berechnen
            if (spreadLines.size() > 0) {
                for (int i = 0; i < spreadLines.size(); i++) {
                    NamedList currentGradedLine = (NamedList) spreadLines.get(i);
                    String lineName = currentGradedLine.getName();

                    try {
                        // The character just before "to" is dropped, so the name needs one
                        // character, usually a space, between the first value and "to". Example:
                        // "100 to 200" has "to" at index 4, giving "100" and "200", so fromHeight
                        // is 100 and heightSpan is 100.
                        String fromValue = lineName.substring(0, lineName.lastIndexOf("to") - 1).trim();
                        String toValue = lineName.substring(lineName.lastIndexOf("to") + 2, lineName.length()).trim();
                        System.out.println("3D line from " + fromValue + " - " + toValue);

                        // Any parse or cast failure inside this try drops only this graded line
                        // with a warning; the other lines are still processed.
                        double fromHeight = Double.parseDouble(fromValue);
                        double heightSpan = Double.parseDouble(toValue) - fromHeight;
                        double lineLength = 0;
                        // First pass: sums the 2D length of all segments, so runLength /
                        // lineLength below is the share of the line covered at each vertex.
                        for (int j = 1; j < currentGradedLine.size(); j++) {
                            Point2D.Double segmentStart = (Point2D.Double) currentGradedLine.get(j - 1);
                            Point2D.Double segmentEnd = (Point2D.Double) currentGradedLine.get(j);
                            lineLength += Math.sqrt(
                                    (segmentStart.x - segmentEnd.x) * (segmentStart.x - segmentEnd.x)
                                    + (segmentStart.y - segmentEnd.y) * (segmentStart.y - segmentEnd.y));
                        }
                        Vector convertedLine = new Vector();
                        Point2D.Double pCurrent = (Point2D.Double) currentGradedLine.get(0), pPrevious;
                        double runLength = 0;
                        // The first vertex always gets fromHeight and run length 0, and the last
                        // vertex reaches fromHeight plus the whole span.
                        convertedLine.add(new Segment(pCurrent.x, pCurrent.y, fromHeight, 0));
                        for (int index = 1; index < currentGradedLine.size(); index++) {
                            pPrevious = pCurrent;
                            pCurrent = (Point2D.Double) currentGradedLine.get(index);
                            runLength += Math.sqrt(
                                    (pPrevious.x - pCurrent.x) * (pPrevious.x - pCurrent.x) + (pPrevious.y - pCurrent.y) * (pPrevious.y - pCurrent.y));
                            // Example: on "100 to 200" with total length 10, a vertex at run
                            // length 4 gets 100 + (4 / 10) × 100 = 140.
                            convertedLine.add(new Segment(
                                    pCurrent.x, pCurrent.y, fromHeight + ((runLength / lineLength) * heightSpan), runLength));
                        }

                        crossLines.add(convertedLine);
                    } catch (Exception e) {
                        System.out.println("WARNING: invalid intervall " + lineName + " (line not used)");
                    }
                }
            }

//---------------------------------------------------------------------------------------
            if (crossingLines.size() > 0) {
                System.out.println("Cross-lines found " + crossingLines.size());
//intersect all cross lines
                Line2D.Double profileLine = new Line2D.Double();
                Line2D.Double tinLine = new Line2D.Double();
                Vector intersections = new Vector();
                Point2D.Double segmentStart = null;
                Point2D.Double segmentEnd = null;
                double totalL = 0;
                int counter = 0;
                // segmentIntersection writes its result into these points; a return value of 1
                // counts as a crossing, and only intPoint1 is read then.
                Point2D.Double intPoint1 = new Point2D.Double();
                Point2D.Double intPoint2 = new Point2D.Double();

                for (int i = 0; i < crossingLines.size(); i++) {
                    Vector currentLine = (Vector) crossingLines.get(i);
                    // intersections is reused for every cross line and is emptied here. The Segments
                    // already handed to crossLines are separate objects.
                    intersections.removeAllElements();
                    counter = 0; // intersections
                    // totalL is the cross-line length up to the start of the current segment, so
                    // the distance of a hit is totalL plus its offset inside that segment.
                    totalL = 0;
//Intersection with TINlines
                    for (int j = 0; j < currentLine.size() - 1; j++) {
                        // Every segment of the cross line is tested against every segment of every
                        // contour line, so the work grows with the product of their vertex counts.
                        segmentStart = (Point2D.Double) currentLine.get(j);
                        segmentEnd = (Point2D.Double) currentLine.get(j + 1);

                        profileLine.x1 = segmentStart.x;
                        profileLine.y1 = segmentStart.y;
                        profileLine.x2 = segmentEnd.x;
                        profileLine.y2 = segmentEnd.y;
                        for (int k = 0; k < correctLines.size(); k++) {
                            // The height is parsed again from the stored name; these names already
                            // passed the number test above.
                            double height = Double.parseDouble(((String) correctLineNames.get(k)));
                            Vector contourLine = (Vector) correctLines.get(k);
                            for (int l = 0; l < contourLine.size() - 1; l++) {
                                Point2D.Double tinPoint1 = (Point2D.Double) contourLine.get(l);
                                Point2D.Double tinPoint2 = (Point2D.Double) contourLine.get(l + 1);

                                tinLine.x1 = tinPoint1.x;
                                tinLine.y1 = tinPoint1.y;
                                tinLine.x2 = tinPoint2.x;
                                tinLine.y2 = tinPoint2.y;
                                if (GeometryUtil.segmentIntersection(profileLine.x1, profileLine.y1,
                                        profileLine.x2, profileLine.y2, tinLine.x1, tinLine.y1, tinLine.x2, tinLine.y2,
                                        intPoint1, intPoint2) == 1) {
                                    // distance along the cross line up to the intersection
                                    double intersectionDistance = totalL + Math.sqrt(
                                            (segmentStart.x - intPoint1.x) * (segmentStart.x - intPoint1.x) + (segmentStart.y - intPoint1.y) * (segmentStart.y - intPoint1.y));
                                    // Each hit stores the contour height as z and its distance
                                    // from the cross line's start, so hits can be placed in order
                                    // along the line.
                                    intersections.add(new Segment(intPoint1.x, intPoint1.y, height, intersectionDistance));
                                    counter++;
                                }
                            }
                        }
                        // Added only after all contour segments are tested, so hits on segment j
                        // are measured from its start. Example: segments of length 30 and 40 and a
                        // hit 10 units into the second give a distance of 30 + 10 = 40.
                        totalL += Math.sqrt(
                                (profileLine.x1 - profileLine.x2) * (profileLine.x1 - profileLine.x2) + (profileLine.y1 - profileLine.y2) * (profileLine.y1 - profileLine.y2));
                    }

//Enhance the profile line to each cross line (sorted)
                    {
                        // A cross line with fewer than two crossings produces no output line.
                        if (counter > 1) {

                            int j, k;
// First: sort the intersections to prifle line
                            sortSegments(intersections);
                            new Vector();

                            double totalLength = 0;
                            // The cross line's own vertices are added with their distances along
                            // the line, so the array mixes entries with real heights and entries
                            // still waiting for one.
                            segmentStart = (Point2D.Double) currentLine.get(0);

                            // the vertices of the cross line get no height yet (1.0E33)
                            intersections.add(new Segment(segmentStart.x, segmentStart.y, 1.0E33, 0));
                            for (j = 1; j < currentLine.size(); j++) {
                                segmentStart = (Point2D.Double) currentLine.get(j - 1);
                                segmentEnd = (Point2D.Double) currentLine.get(j);
                                totalLength += Math.sqrt((segmentStart.x - segmentEnd.x) * (segmentStart.x - segmentEnd.x) + (segmentStart.y - segmentEnd.y) * (segmentStart.y - segmentEnd.y));
                                intersections.add(new Segment(segmentEnd.x, segmentEnd.y, 1.0E33, totalLength));
                            }
                            // The walk below reads entries in array order and treats value as the
                            // distance along the line, so it depends on the order
                            // SegmentComparator produces.
                            Segment[] lineIntersections = sortSegments(intersections);
                            Vector interpolatedLine = new Vector();
                            int startIndex = -1, stopIndex = -1;
                            // startIndex becomes the first entry with a real height; entries
                            // before it are dropped from the output.
                            for (j = 0; j < lineIntersections.length; j++) {
//only heights lower 1.0E32
                                if (lineIntersections[j].z > 1.0E32) {
                                } else {
                                    interpolatedLine.add(lineIntersections[j]);
                                    startIndex = j;
                                    break;
                                }
                            }

                            boolean loop = true;
                            // Each pass finds the next entry with a real height and fills the gap
                            // linearly by distance. Example: z 100 at distance 0 and z 200 at
                            // distance 50 give a vertex at distance 20 the height 100 + 100 × 20 /
                            // 50 = 140. When no later entry has a height, stopIndex still equals
                            // startIndex, the difference is 0 and the loop ends, so vertices after
                            // the last crossing are dropped.
                            while ((loop) && (startIndex + 1 < lineIntersections.length)) {
                                loop = false;

                                for (k = startIndex + 1; k < lineIntersections.length; k++) {
//only point with Z lower 1.0E32
                                    if (lineIntersections[k].z > 1.0E32) {
                                    } else {
                                        stopIndex = k;
                                        break;
                                    }
                                }

                                if (stopIndex - startIndex > 0) {
                                    double delHeight = (lineIntersections[stopIndex].z - lineIntersections[startIndex].z);
                                    double delL = (lineIntersections[stopIndex].value - lineIntersections[startIndex].value);
                                    for (k = startIndex + 1; k < stopIndex; k++) {
                                        double deltaDist = (lineIntersections[k].value - lineIntersections[startIndex].value);
                                        double newHeight = (lineIntersections[startIndex].z) + (delHeight * (deltaDist / delL));
                                        // The new height is written into the Segment itself, and
                                        // that same object is what interpolatedLine holds.
                                        lineIntersections[k].z = newHeight;
                                        interpolatedLine.add(lineIntersections[k]);
                                    }

                                    // stopIndex is added here once; as the startIndex of the next
                                    // pass it is not added again.
                                    interpolatedLine.add(lineIntersections[stopIndex]);

                                    startIndex = stopIndex;
                                    loop = true;
                                }
                            }

                            if (interpolatedLine.size() > 0) {
                                crossLines.add(interpolatedLine);
                            }
                        }
                    }
                }
            }
        }

        return crossLines;
    }

//******************************************************************************
    private Segment[] sortSegments(Vector input) {
        // Copies the Vector's elements into a new array, sorts that array with Sorter and
        // SegmentComparator, passing false as the third argument, and returns it. An empty input
        // returns null. The input Vector itself is never reordered, because only the array is
        // handed to the sorter.
        Sorter sorter = null;
        Segment[] segments = null;
        if (input.size() > 0) {
            segments = new Segment[input.size()];
            int i;
            for (i = 0; i < input.size(); i++) {
                segments[i] = (Segment) input.get(i);
            }
            sorter = new Sorter();
            sorter.sort(segments, new SegmentComparator(), false);
            return segments;
        } else {
            return null;
        }
    }

    //*****************************************************************************
    @Override
    public final void draw(Graphics g, Point2D.Double offset) {

        // World to screen: sx = (x - offset.x) / scale and sy = (offset.y - y) / scale, so y
        // grows upward in the data and downward on screen. Example: offset (100, 500), scale 2
        // and point (110, 480) give (5, 10).
        double xOffset = offset.x;
        double yOffset = offset.y;
        int i = 0;
        Graphics2D g2 = (Graphics2D) g;

        if (lines != null) {
            Point2D.Double vertex = new Point2D.Double();
            if (lines.size() > 0) {
                // setPaintMode makes the drawing overwrite pixels, whatever mode the shared
                // Graphics was left in.
                g2.setPaintMode();
                g2.setStroke(new BasicStroke(strokeWidth));
                g2.setColor(mainColor);

                for (i = 0; i < lines.size(); i++) {
                    Vector currentVector = (Vector) lines.get(i);

                    if (currentVector != null && currentVector.size() > 0) {
                        // The type of the first vertex decides how every vertex of the line is
                        // read. Mixing types throws ClassCastException. An unknown type leaves
                        // vertex at its previous value.
                        if (currentVector.get(0) instanceof Point2D.Float) {
                            vertex.x = (double) ((Point2D.Float) currentVector.get(0)).x;
                            vertex.y = (double) ((Point2D.Float) currentVector.get(0)).y;
                        }
                        if (currentVector.get(0) instanceof Point2D.Double) {
                            vertex.x = ((Point2D.Double) currentVector.get(0)).x;
                            vertex.y = ((Point2D.Double) currentVector.get(0)).y;
                        }
                        if (currentVector.get(0) instanceof Point3d) {
                            vertex.x = ((Point3d) currentVector.get(0)).x;
                            vertex.y = ((Point3d) currentVector.get(0)).y;
                        }
                        // A marker with size argument 8 is drawn at each line's first vertex in
                        // mainColor, before the selection color is chosen.
                        LabelRenderer.drawMarker(g2, (int) ((vertex.x - xOffset) / scale), (int) ((yOffset - vertex.y) / scale), 8, mainColor);

                        double oldX = ((vertex.x - xOffset) / scale);
                        double oldY = ((yOffset - vertex.y) / scale);

                        // A line counts as selected when a level 1 slot in the global selection
                        // carries its index. Level 1 holds lines and level 0 holds polygons, the
                        // same split the snapshot methods use.
                        for (int j = 0; j < MainApp.shapeSelection.getShapes().size(); j++) {
                            if (((Slot) MainApp.shapeSelection.getShapes().get(j)).getLevel() == 1) {
                                if (i == ((Slot) MainApp.shapeSelection.getShapes().get(j)).getIndex()) {
                                    g2.setColor(MainApp.selectionColor);
                                    break;
                                }
                            }
                        }

                        for (int j = 1; j < currentVector.size(); j++) {
                            if (currentVector.get(0) instanceof Point2D.Float) {
                                vertex.x = (double) ((Point2D.Float) currentVector.get(j)).x;
                                vertex.y = (double) ((Point2D.Float) currentVector.get(j)).y;
                            }
                            if (currentVector.get(0) instanceof Point2D.Double) {
                                vertex.x = ((Point2D.Double) currentVector.get(j)).x;
                                vertex.y = ((Point2D.Double) currentVector.get(j)).y;
                            }
                            if (currentVector.get(0) instanceof Point3d) {
                                vertex.x = ((Point3d) currentVector.get(j)).x;
                                vertex.y = ((Point3d) currentVector.get(j)).y;
                            }

                            double x = ((vertex.x - xOffset) / scale);
                            double y = ((yOffset - vertex.y) / scale);
                            // Only the drawLine arguments are truncated to int; oldX and oldY keep
                            // the double values, so rounding does not build up along the line.
                            g2.drawLine((int) oldX, (int) oldY, (int) x, (int) y);
                            oldX = x;
                            oldY = y;
                        }

                        // The color is reset after each line so that a selected line does not
                        // color the next one.
                        g2.setColor(mainColor);
                    }
                }

                // Color and stroke return to black and width 1, so later drawing on the same
                // Graphics starts from that state.
                g2.setColor(Color.black);
                g2.setStroke(new BasicStroke(1));
            }
        }

// Linkage
// Die Layer Geometry2D ist verlinkbar.
        if (linkedLayerLines != null) {
            Point2D.Double vertex = new Point2D.Double();
            if (linkedLayerLines.size() > 0) {
                g2.setPaintMode();
                g2.setColor(secondColor);
                g2.setStroke(new BasicStroke(strokeWidth));

                // Linked lines read only Point3d vertices; any other type leaves vertex at its
                // previous value. They get no start marker and no selection color.
                for (i = 0; i < linkedLayerLines.size(); i++) {
                    Vector currentVector = (Vector) linkedLayerLines.get(i);
                    if (currentVector.size() > 0) {
                        if (currentVector.get(0) instanceof Point3d) {
                            vertex.x = ((Point3d) currentVector.get(0)).x;
                            vertex.y = ((Point3d) currentVector.get(0)).y;
                        }

                        double oldX = ((vertex.x - xOffset) / scale);
                        double oldY = ((yOffset - vertex.y) / scale);

                        g2.setColor(secondColor);
                        for (int j = 1; j < currentVector.size(); j++) {
                            if (currentVector.get(0) instanceof Point3d) {
                                vertex.x = ((Point3d) currentVector.get(j)).x;
                                vertex.y = ((Point3d) currentVector.get(j)).y;
                            }

                            double x = ((vertex.x - xOffset) / scale);
                            double y = ((yOffset - vertex.y) / scale);
                            g2.drawLine((int) oldX, (int) oldY, (int) x, (int) y);
                            oldX = x;
                            oldY = y;
                        }
                    }
                }

                g2.setColor(Color.black);
                g2.setStroke(new BasicStroke(1));
            }
        }

        if (polygons != null) {
            Point2D.Double vertex = new Point2D.Double();
            if (polygons.size() > 0) {
                // All polygons go into one path, each beginning a new subpath with moveTo, so they
                // are filled together in secondColor and outlined together in mainColor.
                EditablePath polygonPath = new EditablePath();
                polygonPath.setWindingRule(0);

                g2.setPaintMode();
                g2.setColor(mainColor);
                g2.setStroke(new BasicStroke(strokeWidth));

                for (i = 0; i < polygons.size(); i++) {
                    Vector currentVector = (Vector) polygons.get(i);
                    if (currentVector != null && currentVector.size() > 0) {
                        if (currentVector.get(0) instanceof Point2D.Float) {
                            vertex.x = (double) ((Point2D.Float) currentVector.get(0)).x;
                            vertex.y = (double) ((Point2D.Float) currentVector.get(0)).y;
                        } else if (currentVector.get(0) instanceof Point3d) {
                            vertex.x = ((Point3d) currentVector.get(0)).x;
                            vertex.y = ((Point3d) currentVector.get(0)).y;
                        } else if (currentVector.get(0) instanceof Point2D.Double) {
                            vertex.x = ((Point2D.Double) currentVector.get(0)).x;
                            vertex.y = ((Point2D.Double) currentVector.get(0)).y;
                        }
                        polygonPath.moveTo(((vertex.x - xOffset) / scale), ((yOffset - vertex.y) / scale));
                        for (int j = 1; j < currentVector.size(); j++) {
                            if (currentVector.get(0) instanceof Point2D.Float) {
                                vertex.x = (double) ((Point2D.Float) currentVector.get(j)).x;
                                vertex.y = (double) ((Point2D.Float) currentVector.get(j)).y;
                            } else if (currentVector.get(0) instanceof Point3d) {
                                vertex.x = ((Point3d) currentVector.get(j)).x;
                                vertex.y = ((Point3d) currentVector.get(j)).y;
                            } else if (currentVector.get(0) instanceof Point2D.Double) {
                                vertex.x = ((Point2D.Double) currentVector.get(j)).x;
                                vertex.y = ((Point2D.Double) currentVector.get(j)).y;
                            }

                            double x = ((vertex.x - xOffset) / scale);
                            double y = ((yOffset - vertex.y) / scale);
                            polygonPath.lineTo(x, y);
                        }
                    }
                }

                g2.setColor(secondColor);
                // Filling before drawing keeps the outline on top of the fill.
                g2.fill(polygonPath);

                g2.setColor(mainColor);
                g2.setStroke(new BasicStroke(strokeWidth));
                g2.draw(polygonPath);

                g2.setColor(Color.black);
                g2.setStroke(new BasicStroke(1));
            }
        }
    }

//******************************************************************************
// Searching for a curve layer by name within the layers of the application; none without a project.
    private GeologicalUnit findLayer(String name) {

        if (TinModelBuilder.getProject() == null) {
            return null;
        }

        // The first case-insensitive match in MainApp.layers order wins.
        for (int i = 0; i < MainApp.layers.size(); i++) {
            if (MainApp.layers.get(i) instanceof GeologicalUnit) {
                GeologicalUnit curve = (GeologicalUnit) MainApp.layers.get(i);
                if (curve.getName().compareToIgnoreCase(name) == 0) {
                    return curve;
                }
            }
        }

        return null;
    }

    //*****************************************************************************
    public String getUnitName() {
        return unitName;
    }

    @Override
    public Vector getLines() {
        // Returns the live Vector, not a copy, so changes made by callers go straight into this
        // layer.
        return lines;
    }

    @Override
    public Vector getOutline() {
        // The polygons Vector serves as the outline and is returned live as well.
        return polygons;
    }

    //*****************************************************************************
    private double distanceToLine(Vector lineVector, double x, double y, double limit) {

        // Returns the smaller of limit and the nearest segment distance. Only lines of
        // Point2D.Double are measured; any other line returns limit unchanged. An empty line
        // throws on get(0).
        double nearest = limit;

        if (lineVector == null) {
            return nearest;
        }

        if (lineVector.get(0) instanceof Point2D.Double) {
            Line2D.Double currentPair = new Line2D.Double();
            if (lineVector.size() > 1) {
                for (int j = 0; j < lineVector.size() - 1; j++) {
                    currentPair.setLine((Point2D.Double) lineVector.get(j), (Point2D.Double) lineVector.get(j + 1));
                    double distance = currentPair.ptSegDist(x, y);

//Kleiner
                    if (distance < nearest) {
                        nearest = distance;
                    }
                }
                return nearest;
            }
        }
        return nearest;
    }

    //*****************************************************************************
    public final ElevationGrid interpolateGrid(double cellSize, Point2D.Double minCorner, Point2D.Double maxCorner) {
        // Builds an ElevationGrid over the given box in which each node takes the name value of
        // the nearest segment of any numeric line, with no blending between lines. distGrid holds
        // the best distance found so far for each node and starts at 1.0E33, so the first
        // qualifying segment reaches every node. If no line qualifies, every node keeps 1.0E33.
        double minX = 9.999999944957273E32;
        double maxX = -9.999999944957273E32;
        double minY = 9.999999944957273E32;
        double maxY = -9.999999944957273E32;

        double maxXExtent = maxCorner.x;
        double maxYExtent = maxCorner.y;
        double minXExtent = minCorner.x;
        double minYExtent = minCorner.y;

        // Example: x from 0 to 100 with cellSize 10 gives 100 / 10 + 1 = 11 columns at 0, 10, …,
        // 100; x from 0 to 105 also gives 11 columns, leaving the last 5 units outside the grid.
        int cols = (int) ((maxXExtent - minXExtent) / (cellSize)) + 1;
        int rows = (int) ((maxYExtent - minYExtent) / (cellSize)) + 1;
        float[] xCoords = new float[cols];

        for (int i = 0; i < cols; i++) {
            // Coordinates are offsets from the corner; the corner itself is passed to
            // ElevationGrid separately.
            xCoords[i] = (float) (i * cellSize);
        }

        float[] yCoords = new float[rows];
        for (int i = 0; i < rows; i++) {
            yCoords[i] = (float) (i * cellSize);
        }

        float[] zValues = new float[rows * cols];
        for (int j = 0; j < (rows * cols); j++) {
            zValues[j] = 1.0E33f;
        }

        float[] distValues = new float[rows * cols];
        for (int j = 0; j < (rows * cols); j++) {
            distValues[j] = 1.0E33f;
        }

        // Both grids share the coordinate arrays but each has its own value array.
        ElevationGrid reGrid = new ElevationGrid(xCoords, yCoords, minXExtent, minYExtent, zValues);
        ElevationGrid distGrid = new ElevationGrid(xCoords, yCoords, minXExtent, minYExtent, distValues);
        Line2D.Double currentPair = new Line2D.Double();

        double distance = 0;
        double line_dist = 0;
        double progress = 0;
        double startTime = 0;

        double currentX, currentY;
        double minDistance;
        startTime = System.currentTimeMillis();

//interpolate the grid values!

        if (lines != null) {

// First: Kontur Linien

            if (lines.size() > 0 && (lines.get(0)) instanceof NamedList) {
                // The grid is filled only when the first line is a NamedList, and then every line
                // is cast to NamedList. Progress per line: with 4 lines it steps 0, 25, 50, 75 and
                // is reset to 0 at the end.
                progress = 100.0 / lines.size();
                for (int i = 0; i < lines.size(); i++) {
                    NamedList currentLine = (NamedList) lines.get(i);
                    line_dist = 0;
                    distance = 0; // Wert
                    if (currentLine.size() > 1) {
                        // A line whose name is not a number is skipped.
                        float value;
                        try {
                            value = Float.parseFloat(currentLine.getName());
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        for (int j = 0; j < currentLine.size() - 1; j++) {
                            // Vertices must be Point2D.Double, or the cast throws.
                            currentPair.setLine((Point2D.Double) currentLine.get(j), (Point2D.Double) currentLine.get(j + 1));
                            // Each node takes the value of the nearest segment over all lines,
                            // with no blending. The cost grows with lines × columns × rows.
                            for (int k = 0; k <= reGrid.getLastColumnIndex(); k++) {
                                currentX = reGrid.getOriginX() + ((double) k * reGrid.getCellSize());
                                for (int n = 0; n <= reGrid.getLastRowIndex(); n++) {
                                    currentY = reGrid.getOriginY() + ((double) n * reGrid.getCellSize());
//Find the minimum distance and assign this value
                                    minDistance = currentPair.ptSegDist(currentX, currentY);
                                    double nodeDistance = distGrid.getValue(k, n);

                                    // The comparison is strict, so on a tie the line processed
                                    // earlier keeps the node.
                                    if (minDistance < nodeDistance) {
                                        distGrid.setValue((float) minDistance, k, n);
                                        reGrid.setValue(value, k, n);
                                    }
                                }
                            }
                        }
                    }
                    MainApp.mainWindow.setProgress((int) (i * progress));
                    System.out.println("Line " + i);
                }
            }
            System.out.println("Time to calculate grid " + (System.currentTimeMillis() - startTime));
            MainApp.mainWindow.setProgress(0);
        }

        return reGrid;
    }

    public Color getMainColor() {
        return mainColor;
    }

    public Color getSecondColor() {
        return secondColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    //*****************************************************************************
    public void editLineValue(int index) {

        // A plain Vector line is first replaced at the same index by a NamedList with an empty
        // name and copied Point2D.Double vertices, so it can hold a name. index must be valid and
        // lines non-null.
        if ((((Object) ((Vector) lines.get(index))) instanceof NamedList) == false) {
            Vector plainLine = (Vector) lines.get(index);
            NamedList newList = new NamedList();
            newList.setName("");
            for (int i = 0; i < plainLine.size(); i++) {
                Point2D.Double currentPoint = (Point2D.Double) plainLine.get(i);
                newList.add(new Point2D.Double(currentPoint.x, currentPoint.y));
            }
            lines.setElementAt(newList, index);
        }

        String text = MainApp.localize("z.B.: Zahl oder Zahl1 to Zahl2 oder crossline") + System.lineSeparator();
        text += MainApp.localize("aktuell") + ": ";
        text += ((NamedList) lines.get(index)).getName();
        // The prompt shows the current name; a cancelled dialog returns null, and both null and
        // empty input leave the name unchanged. The forms named in the prompt are the ones
        // computeCrossLines understands.
        String newName = JOptionPane.showInputDialog(MainApp.mainFrame, text, MainApp.localize("Hoehenwert(e) oder Definition"), JOptionPane.QUESTION_MESSAGE);

        if ((newName != null) && (newName.length() > 0)) {
            ((NamedList) lines.get(index)).setName(newName);
        }
    }

//*****************************************************************************
    @Override
    public String getInfoText(double x, double y) {
        // The result is the layer name and a colon, then "Line value: " with the name of the
        // nearest named line within 50 units, then any linked-line elevation text.
        String returnString = new String(getName() + ":");

//Line heights
        if (lines != null) {
            // Finds the nearest line. distanceToLine returns less than minDist only when one of
            // the line's lines is closer.
            double minDist = 1.0E33;
            double lineDistance = 1.0E33;
            int index = -1;
            for (int i = 0; i < lines.size(); i++) {
                lineDistance = distanceToLine(((Vector) lines.get(i)), x, y, minDist);
                if (lineDistance < minDist) {
                    index = i;
                    minDist = lineDistance;
                }
            }

            // 50 is in the same units as the data coordinates; x and y are compared with vertices
            // directly, not with screen pixels.
            if (minDist < 50) // sensitivity of the cursor
            {
                // index is valid here, because minDist can fall below 50 only through a line that
                // also set index.
                if ((lines.get(index)) instanceof NamedList) {
                    returnString += "Line value: " + ((NamedList) lines.get(index)).getName();
                }
            }
        }

//profile line-elevation
        String elevationText = "";
        double minDist = 1.0E33;
        if (linkedLayerLines != null) {
            Line2D.Double currentPair = new Line2D.Double();
            for (int i = 0; i < linkedLayerLines.size(); i++) {
                Vector linkedLine = (Vector) linkedLayerLines.get(i);
                for (int j = 0; j < linkedLine.size() - 1; j++) {
                    Point3d segmentStart = (Point3d) linkedLine.get(j);
                    Point3d segmentEnd = (Point3d) linkedLine.get(j + 1);

                    currentPair.x1 = segmentStart.x;
                    currentPair.y1 = segmentStart.y;
                    currentPair.x2 = segmentEnd.x;
                    currentPair.y2 = segmentEnd.y;

                    // This test uses the squared distance, so 50 covers points within about 7.07
                    // units and the nearest segment by squared distance wins. Example: a point 5
                    // units from a segment gives 25, which is below 50.
                    if (currentPair.ptSegDistSq(x, y) < 50) // sensitivity of the cursor
                    {
                        if (currentPair.ptSegDistSq(x, y) < minDist) {
                            // Shows the heights at both ends of the segment, formatted by
                            // MainApp.numberFormat; no height between them is computed.
                            elevationText = "line elevtion: " + MainApp.numberFormat.format(segmentStart.z) + " to " + MainApp.numberFormat.format(segmentEnd.z);
                            minDist = currentPair.ptSegDistSq(x, y);
                        }
                    }
                }
            }
        }

        // elevationText is appended without a separator and stays empty when no linked segment is in
        // range.
        returnString += elevationText;
        return returnString;
    }

    //*******************************************************************************
    @Override
    public final void write(PrintWriter fileWriter) {

        // Nothing is written once excluded is set.
        if (excluded) {
            return;
        }
        int i = 0;

        // Each color is written as "r,g,b,a"; opaque red, for example, becomes "255,0,0,255".
        String colorDefinition = "";
        colorDefinition += mainColor.getRed();
        colorDefinition += ",";

        colorDefinition += mainColor.getGreen();
        colorDefinition += ",";

        colorDefinition += mainColor.getBlue();
        colorDefinition += ",";

        colorDefinition += mainColor.getAlpha();

        String colorSecondDefinition = "";
        colorSecondDefinition += secondColor.getRed();
        colorSecondDefinition += ",";

        colorSecondDefinition += secondColor.getGreen();
        colorSecondDefinition += ",";

        colorSecondDefinition += secondColor.getBlue();
        colorSecondDefinition += ",";

        colorSecondDefinition += secondColor.getAlpha();

        String strokeText = Integer.toString(strokeWidth);

        // Header tag carrying the name, unit name, both colors and the stroke width; the name
        // values are written as they are, inside double quotes.
        fileWriter.println("<GEOMETRY2D" + " NAME=\"" + getName() + "\"" + " UNITNAME=\"" + unitName + "\"" + " COLORMAIN=\"" + colorDefinition + "\"" + " COLORSECOND=\"" + colorSecondDefinition + "\"" + " STROKE=\"" + strokeText + "\"" + ">");

        Vector currentVector;

        if (polygons != null && polygons.size() > 0) {
            for (i = 0; i < polygons.size(); i++) {
                currentVector = (Vector) polygons.get(i);
                if (currentVector.size() > 0) {
                    fileWriter.println("<POLYGON>");
                    // Each block gives the vertex count and then one "x \ty" line per vertex; the
                    // type of the first vertex decides how all vertices of the block are read.
                    fileWriter.println(currentVector.size());

                    if (currentVector.get(0) instanceof Point2D.Float) {
                        for (int j = 0; j < currentVector.size(); j++) {
                            Point2D.Float vertex = (Point2D.Float) currentVector.get(j);
                            fileWriter.println(vertex.x + " \t" + vertex.y);
                        }
                    }

                    if (currentVector.get(0) instanceof Point2D.Double) {
                        for (int j = 0; j < currentVector.size(); j++) {
                            Point2D.Double vertex = (Point2D.Double) currentVector.get(j);

                            // Rounds to three decimals: 12.34567 becomes 12346, then 12.346, and
                            // -1.2346 gives -1.235.
                            double xRounded = Math.round(vertex.x * 1000.0) / 1000.0;
                            // The y value gets the same three-decimal rounding as x.
                            double yRounded = Math.round(vertex.y * 1000.0) / 1000.0;

                            fileWriter.println(xRounded + " \t" + yRounded);
                        }
                    }

                    if (currentVector.get(0) instanceof Point3d) {
                        for (int j = 0; j < currentVector.size(); j++) {
                            Point3d vertex = (Point3d) currentVector.get(j);
                            // Float and Point3d vertices are written without rounding, and the z
                            // of a Point3d is not written.
                            fileWriter.println(vertex.x + " \t" + vertex.y);
                        }
                    }
                    fileWriter.println("</POLYGON>");
                }
            }
        }

        if (lines != null) {
            for (i = 0; i < lines.size(); i++) {
                currentVector = (Vector) lines.get(i);
                if (currentVector.size() > 0) {
                    if ((((Object) currentVector)) instanceof NamedList) {
                        // Named lines carry NAME, which holds the height or definition that
                        // computeCrossLines later reads.
                        fileWriter.println("<LINE" + " NAME=\"" + ((NamedList) currentVector).getName() + "\"" + ">");
                    } else {
                        fileWriter.println("<LINE>");
                    }

                    fileWriter.println(currentVector.size());

                    if (currentVector.get(0) instanceof Point2D.Float) {
                        for (int j = 0; j < currentVector.size(); j++) {
                            Point2D.Float vertex = (Point2D.Float) currentVector.get(j);
                            fileWriter.println(vertex.x + " \t" + vertex.y);
                        }
                    }

                    if (currentVector.get(0) instanceof Point2D.Double) {
                        for (int j = 0; j < currentVector.size(); j++) {
                            Point2D.Double vertex = (Point2D.Double) currentVector.get(j);

                            double xRounded = Math.round(vertex.x * 1000.0) / 1000.0;
                            double yRounded = Math.round(vertex.y * 1000.0) / 1000.0;

                            fileWriter.println(xRounded + " \t" + yRounded);
                        }
                    }

                    if (currentVector.get(0) instanceof Point3d) {
                        for (int j = 0; j < currentVector.size(); j++) {
                            Point3d vertex = (Point3d) currentVector.get(j);
                            fileWriter.println(vertex.x + " \t" + vertex.y);
                        }
                    }
                    fileWriter.println("</LINE>");
                }
            }
        }

//take over the common elements
        writeMetadata(fileWriter);

        fileWriter.println("</GEOMETRY2D>");
        // The writer is flushed but not closed, so the caller can keep writing other layers to it.
        fileWriter.flush();
    }

//*******************************************************************************
    @Override
    public void setActive(boolean active) {
        this.active = active;
        // Bounds are recomputed on every switch, which also drops lines with fewer than two
        // vertices.
        updateBounds();
    }

//********************************************************************************
//append the given polygons or replace them
    public final void addPolygons(Vector polygons, boolean append) {
        // Appending adds the given polygon objects themselves, not copies, to the existing Vector,
        // creating it when null; replacing hands the given Vector to setPolygons. Bounds are
        // recomputed in both cases.
        if (append) {
            if (this.polygons == null) {
                this.polygons = new Vector();
            }
            for (int i = 0; i < polygons.size(); i++) {
                this.polygons.add(polygons.get(i));
            }
            setPolygons(this.polygons);
        } else {
            setPolygons(polygons);
        }
        updateBounds();
    }

//******************************************************************************
    public final void insertLines(Vector newLines) {

        // Each new line with at least two vertices is copied into a new NamedList of new
        // Point2D.Double vertices, keeping the name when the source is a NamedList; lines with
        // fewer vertices are skipped. Because of the copies, later edits to newLines do not reach
        // this layer. Source vertices must be Point2D.Double.
        int i = 0;
        Vector currentVector = null;

        if (newLines == null) {
            return;
        }

        if (newLines.size() > 0) {

            for (i = 0; i < newLines.size(); i++) {
                currentVector = (Vector) newLines.get(i);

                if (currentVector.size() > 1) {
                    NamedList currentList = new NamedList();
                    for (int j = 0; j < currentVector.size(); j++) {
                        currentList.add(new Point2D.Double(((Point2D.Double) currentVector.get(j)).x, ((Point2D.Double) currentVector.get(j)).y));
                    }

                    if (currentVector instanceof NamedList) {
                        currentList.setName(((NamedList) currentVector).getName());
                    }

                    // lines is created only once a line qualifies, so input made up only of short
                    // lines leaves a null lines as null.
                    if (lines == null) {
                        lines = new Vector();
                    }

                    lines.add(currentList);
                }
            }
            System.out.println(lines.size() + " lines inserted");
        }
    }

//******************************************************************************
    @Override
    public final void setLines(Vector newLines) {
        // Keeps the given Vector itself and removes short lines from it in place, so the caller's
        // Vector changes too; the index step back works as described in updateBounds.
        lines = newLines;
        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                if (((Vector) lines.get(i)).size() < 2) {
                    lines.removeElementAt(i);
                    --i; //carefull: because we have removed one element
                }
            }
        }
        updateBounds();
    }

//******************************************************************************
    public void setMainColor(Color color) {
        mainColor = color;
    }

    public void setSecondColor(Color color) {
        secondColor = color;
    }

    public void setStrokeWidth(int w) {
        strokeWidth = w;
    }

    //********************************************************************************
//******************************** UNDO functions *****************************************
    @Override
    public void undo() {
        // Restores the most recent step and then pops all three stacks together.
        if (undoNames.size() > 0) { //if undo active

            // The stored lines are either Slots from snapshotLines or full NamedList copies from
            // copyLines; the type of the first element tells them apart.
            Vector lastLines = (Vector) undoLineStates.get((undoLineStates.size() - 1));
            Vector lastPolygons = (Vector) undoPolygonStates.get((undoPolygonStates.size() - 1));
            boolean moveLine = true;

//recover the lines
            if (lastLines != null && lastLines.size() > 0) {
//the array contains indexde lines as vector with indexed items
                if ((lastLines.get(0)) instanceof Slot) {
                    if (lines != null) {
//selected entries were removed and are inserted again
//all other elements are replaced
                        for (int i = 0; i < lastLines.size(); i++) {
                            // Selected slots come from type 0 pushes and are put back with
                            // insertElementAt, shifting later elements right; the others overwrite
                            // their index with set. Example: [a,c] after b at 1 and d at 3 were
                            // removed becomes [a,b,c] and then [a,b,c,d]. Positions come out right
                            // only when the slots are in ascending index order.
                            if (((Slot) lastLines.get(i)).isSelected()) {
                                int currentId = ((Slot) lastLines.get(i)).getIndex();
                                lines.insertElementAt(((Slot) lastLines.get(i)).getPayload(), currentId);
                            } else {
                                int currentId = ((Slot) lastLines.get(i)).getIndex();
                                lines.set(currentId, ((Slot) lastLines.get(i)).getPayload());
                            }
                        }
                    } else { //create a new reference
                        // With no current Vector, one null is added per slot and each slot is then
                        // placed by its index; an index at or past the slot count throws, is
                        // logged, and leaves a null entry.
                        lines = new Vector();
                        for (int i = 0; i < lastLines.size(); i++) {
                            lines.add(null);
                        }

                        for (int i = 0; i < lastLines.size(); i++) {
                            try {
                                lines.set(((Slot) lastLines.get(i)).getIndex(), ((Slot) lastLines.get(i)).getPayload());
                            } catch (Exception e) {
                                System.out.println("");
                                System.out.println("ERROR in line-undo option. LINES are not continuously indexed. FAILED!");
                                System.out.println("Size of stored undo-Vector: " + lastLines.size());
                                System.out.println("Found Line Index: " + ((Slot) lastLines.get(i)).getIndex());
                                System.out.println("");
                            }
                        }
                    }
                } else//at least active slot is updated
                {
                    // A full copy replaces the contents of the existing Vector, so the same Vector
                    // object stays in place for anyone holding it.
                    if (lines != null) {
                        lines.removeAllElements();
                    } else {
                        lines = new Vector();
                    }

                    for (int i = 0; i < lastLines.size(); i++) {
                        lines.add(lastLines.get(i));
                    }
                }
                moveLine = false;
            }

//recover the polygons
            if (lastPolygons != null && lastPolygons.size() > 0) {
//the array contains indexed lines as vector with indexed items
                if ((lastPolygons.get(0)) instanceof Slot) {
                    // Polygons follow the same rules as lines, with Slots from snapshotPolygons or
                    // full copies from copyPolygons.
                    if (polygons != null) {
//selected entries were removed and are inserted again
//all other elements are replaced
                        for (int i = 0; i < lastPolygons.size(); i++) {
                            if (((Slot) lastPolygons.get(i)).isSelected()) {
                                int currentId = ((Slot) lastPolygons.get(i)).getIndex();
                                polygons.insertElementAt(((Slot) lastPolygons.get(i)).getPayload(), currentId);
                            } else {
                                int currentId = ((Slot) lastPolygons.get(i)).getIndex();
                                polygons.set(currentId, ((Slot) lastPolygons.get(i)).getPayload());
                            }
                        }
                    } else //create new reference
                     {
                        polygons = new Vector();
                        for (int i = 0; i < lastPolygons.size(); i++) {
                            polygons.add(null);
                        }

                        for (int i = 0; i < lastPolygons.size(); i++) {
                            try {
                                polygons.set(((Slot) lastPolygons.get(i)).getIndex(), ((Slot) lastPolygons.get(i)).getPayload());
                            } catch (Exception e) {
                                System.out.println("");
                                System.out.println("ERROR in polygon-undo option. POLYGONS are not continuously indexed. FAILED!");
                                System.out.println("Size of stored undo-Vector: " + lastPolygons.size());
                                System.out.println("Found Polygon Index: " + ((Slot) lastPolygons.get(i)).getIndex());
                                System.out.println("");
                            }
                        }
                    }
                } else//at least active slot is updated
                {
                    if (polygons != null) {
                        polygons.removeAllElements();
                    } else {
                        polygons = new Vector();
                    }

                    for (int i = 0; i < lastPolygons.size(); i++) {
                        polygons.add(lastPolygons.get(i));
                    }
                }

            }

            // The entries are popped even when the stored states were empty; such a step leaves
            // the data as it is but still uses up one undo.
            undoNames.removeElementAt((undoNames.size() - 1));
            undoPolygonStates.removeElementAt((undoPolygonStates.size() - 1));
            undoLineStates.removeElementAt((undoLineStates.size() - 1));
            updateBounds();
        }
    }

    //********************************************************************************
    @Override
    public String getUndoName() {
        // Returns the label of the step undo would restore next, or "" when the stack is empty.
        if (undoNames.size() > 0) {
            return (String) undoNames.get((undoNames.size() - 1));
        }
        return "";
    }

    //********************************************************************************
    @Override
    public boolean canUndo() {
        if (undoNames.size() > 0) {
            return true;
        }
        return false;
    }

    //********************************************************************************
//updateType 1 or 2: full copy of all lines and polygons, otherwise copies of the selected slots
    @Override
    public void pushUndo(String undoName, int updateType) {

        // Stores the state at the time of the call, so it has to run before the change it should
        // reverse. Types 1 and 2 copy all lines and polygons; any other type stores copies of the
        // selected shapes only, and type 0 marks them selected so undo inserts them back rather
        // than overwriting. Each call adds exactly one entry to each of the three stacks, and undo
        // relies on that.
        undoNames.add(undoName);

//full
        if ((updateType == 2) || (updateType == 1)) {
            undoLineStates.add(copyLines());
            undoPolygonStates.add(copyPolygons());
        } else //Slots
        {
            undoLineStates.add(snapshotLines(updateType));
            undoPolygonStates.add(snapshotPolygons(updateType));
        }
    }

//********************************************************************************
    public Vector copyLines() {
        // Deep copy: every line becomes a new NamedList of new Point2D.Double vertices, and plain
        // Vector lines get the name "". Vertices of another type throw ClassCastException. With no
        // lines an empty Vector is returned.
        Vector copies = new Vector();
        Vector currentVector = null;

        if (lines != null && lines.size() > 0) {
            for (int i = 0; i < lines.size(); i++) {
                if ((((Object) ((Vector) lines.get(i)))) instanceof NamedList) {
                    NamedList namedLine = (NamedList) ((Vector) lines.get(i));
                    NamedList lineCopy = new NamedList();
                    if (namedLine.getName() != null) {
                        lineCopy.setName(namedLine.getName());
                    }
                    for (int j = 0; j < namedLine.size(); j++) {
                        Point2D.Double vertex = (Point2D.Double) namedLine.get(j);
                        lineCopy.add(new Point2D.Double(vertex.x, vertex.y));
                    }
                    copies.add(lineCopy);
                } else {
                    currentVector = (Vector) lines.get(i);
                    NamedList currentList = new NamedList();
                    currentList.setName("");
                    for (int j = 0; j < currentVector.size(); j++) {
                        Point2D.Double vertex = (Point2D.Double) currentVector.get(j);
                        currentList.add(new Point2D.Double(vertex.x, vertex.y));
                    }
                    copies.add(currentList);
                }
            }
            return copies;
        } else {
            return copies;
        }
    }

    //********************************************************************************
    public Vector copyPolygons() {
        // Deep copy into plain Vectors of new Point2D.Double vertices; polygons must hold
        // Point2D.Double.
        Vector copies = new Vector();
        Vector currentVector = null;

        if (polygons != null && polygons.size() > 0) {
            for (int i = 0; i < polygons.size(); i++) {
                currentVector = (Vector) polygons.get(i);
                Vector currentList = new Vector();
                for (int j = 0; j < currentVector.size(); j++) {
                    Point2D.Double vertex = (Point2D.Double) currentVector.get(j);
                    currentList.add(new Point2D.Double(vertex.x, vertex.y));
                }
                copies.add(currentList);
            }
            return copies;
        } else {
            return copies;
        }
    }

// *****************************************************************************************************************************
    public Vector snapshotLines(int updateType) {

        // Copies only the level 1 slots of MainApp.shapeSelection into new Slots with the same
        // index and level and a copied NamedList payload. A null or empty selection gives an empty
        // Vector. The selected flag is true only for type 0.
        Vector snapshot = new Vector();
        Vector currentVector = null;
        boolean selected = false;

        if (updateType == 0) {
            selected = true;
        }

        if (MainApp.shapeSelection == null || MainApp.shapeSelection.getShapes().size() <= 0) {
            return snapshot;
        }

        for (int i = 0; i < MainApp.shapeSelection.getShapes().size(); i++) {
            Slot slot = (Slot) MainApp.shapeSelection.getShapes().get(i);
            if (slot.getLevel() != 1) {
                continue;
            }

            if ((Vector) slot.getPayload() instanceof NamedList) {
                NamedList namedLine = (NamedList) slot.getPayload();
                NamedList lineCopy = new NamedList();
                if (namedLine.getName() != null) {
                    lineCopy.setName(namedLine.getName());
                }
                for (int j = 0; j < namedLine.size(); j++) {
                    Point2D.Double vertex = (Point2D.Double) namedLine.get(j);
                    lineCopy.add(new Point2D.Double(vertex.x, vertex.y));
                }

                Slot slotCopy = new Slot(slot.getIndex(), lineCopy, slot.getLevel());
                slotCopy.setSelected(selected);
                snapshot.add(slotCopy);
            } else {
                // A plain Vector payload is copied into a NamedList named "", the same way
                // copyLines treats unnamed lines.
                currentVector = (Vector) slot.getPayload();
                NamedList currentList = new NamedList();
                currentList.setName("");
                for (int j = 0; j < currentVector.size(); j++) {
                    Point2D.Double vertex = (Point2D.Double) currentVector.get(j);
                    currentList.add(new Point2D.Double(vertex.x, vertex.y));
                }

                Slot slotCopy = new Slot(slot.getIndex(), currentList, slot.getLevel());
                slotCopy.setSelected(selected);
                snapshot.add(slotCopy);
            }
        }
        return snapshot;
    }

//********************************************************************************
    public Vector snapshotPolygons(int updateType) {
        // Copies only the level 0 slots of the selection, with plain Vector copies of their
        // Point2D.Double vertices; the selected flag follows the same type 0 rule as
        // snapshotLines.
        Vector snapshot = new Vector();
        Vector currentVector = null;
        boolean selected = false;

        if (updateType == 0) {
            selected = true;
        }

        if (MainApp.shapeSelection == null || MainApp.shapeSelection.getShapes().size() <= 0) {
            return snapshot;
        }

        for (int i = 0; i < MainApp.shapeSelection.getShapes().size(); i++) {
            Slot slot = (Slot) MainApp.shapeSelection.getShapes().get(i);
            if (slot.getLevel() != 0) {
                continue;
            }

            currentVector = (Vector) slot.getPayload();
            Vector currentList = new Vector();
            for (int j = 0; j < currentVector.size(); j++) {
                Point2D.Double vertex = (Point2D.Double) currentVector.get(j);
                currentList.add(new Point2D.Double(vertex.x, vertex.y));
            }

            Slot slotCopy = new Slot(slot.getIndex(), currentList, slot.getLevel());
            slotCopy.setSelected(selected);
            snapshot.add(slotCopy);
        }
        return snapshot;
    }

//****************************************************************************************************************
    @Override
    public void updateMenuState() {

        // pasteItem is set only by getPopupMenu, so the menu must have been built before this
        // runs.
        super.updateMenuState();

        pasteItem.setEnabled(false);

        pasteItem.setEnabled(false);

        // Paste is enabled only when editing is not hidden, the layer is active, and selections
        // or copiedPolygons exists.
        if (MainApp.hideEditAndExport || !active || ((MainApp.copiedLines == null) && (MainApp.copiedPolygons == null))) {
        } else {
            pasteItem.setEnabled(true);
        }
    }
} // end class Geometry2DLayer
