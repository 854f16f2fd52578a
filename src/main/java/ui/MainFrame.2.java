package ui;

import profile.Layer;

import app.dialog.AboutDialog;
import app.dialog.ExportDialog;
import app.dialog.ViewListener;
import app.math.Point3d;
import app.galmelia.GalmeliaExporter;
import project.ProjectManager;
import app.shapefile.EdgeGroupSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PolygonRecord;
import app.shapefile.ShapefileExporter;
import app.MainApp;
import app.ui2.BoundingBox;
import app.ui2.EditablePath;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.MetadataEditor;
import app.ui2.TextFrame;
import app.ui2.WellIntersections;
import app.ui3.LineEditorPanel;
import app.ui3.PropertyPane;
import app.ui3.ViewPane;
import app.ui3.ViewSplitPane;
import profile.GeologicalUnit;
import profile.HeightGridLayer;
import profile.ProfileEditor;
import profile.TinViewObject;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.geom.Area;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;

// Main application frame: view restore logic, shapefile and GALMELIA export routines,
// bulk edits over profile layers and extent calculations.
public final class MainFrame extends JFrame implements ComponentListener, MouseListener {

    final ViewPane owner;
    AboutDialog activeSelection = null;
    private final Timer autoSaveTimer;
    private boolean busy = false;
    private boolean busy2 = false;
    private JMenuItem exportMenuItem2 = null;
    private Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    int frameWidth = 400;
    private Layer activeSection = null;
    JMenu calculationMenu = null;
    private GraphicsDevice primaryDevice = null;
    GraphicsDevice screenDevice = null;
    private GraphicsDevice graphicsDevice = null;
    private JMenuItem decoupleItem;
    JMenuItem clipMenuItem;
    int frameHeight = 400;
    JSplitPane mainSplitPane;
    WellIntersections gridModel = null;
    JMenu addMenu;
    Dimension defaultSize = new Dimension(800, 600);
    Point defaultLocation = new Point();
    boolean showLayerMenu = true;
    boolean showSectionMenu = true;
    Point dragStart = new Point();
    Point dragEnd = new Point();
    Point dropPoint = new Point();
    private JMenuItem closeItem2;
    JMenuItem exportShpItem;
    JMenuItem digitalMapItem;
    JMenuItem exportProfileItem;
    JMenu exportMenu;
    final BoundingBox boundingBox =
            new BoundingBox(1e33f, 1e33f, 1e33f, -1e33f, -10332, -1e33f);
    final LineEditorPanel documentController;
    // the section window
    JFrame sectionFrame = new JFrame("Section-View");
    Dimension sectionFrameSize = new Dimension(800, 200);
    JMenuItem printItem;
    private JMenuItem faultItem;
    JSplitPane leftSplitPane;
    JMenuItem layoutMenuItem;
    MetadataEditor layerModel = null;
    final Frame ownerFrame;
    ViewListener profileChecker = null;
    final Vector dataSources = new Vector();
    JMenuItem decoupleTwoDItem;
    JMenuItem decouple3DItem;
    boolean dirty = false;
    JFrame twoDFrame = new JFrame("2D-View");
    Dimension twoDSize = new Dimension(400, 400);
    JMenuItem alignMenuItem;
    final ViewSplitPane objectList;
    JFrame threeDFrame = new JFrame("3D-View");
    Dimension threeDSize = new Dimension(400, 400);
    JMenuItem fitMenuItem;
    JMenuItem exportMenuItem;
    final PropertyPane mapPanel;
    final Vector elements;
    JMenu editMenu = null;
    JMenu settingsMenu = null;
    JMenuItem gvsMenuItem;
    JMenu toolMenu;
    private TextFrame labelModel;
    private JMenuItem closeItem;

    /**
     * Docks any separately opened views back into this frame and resets the frame to fill the
     * first screen. Busy is set for the whole method and cleared at the end.
     */
    public void restoreViews() {
        if (screenDevice != null && dirty) {}
        this.setBusy(true);
        if (mapPanel.getViewPanel().getSelection()) {
            mapPanel.getViewPanel().setEditable(false);
        }

        mapPanel.getViewPanel().clearSelection();
        editMenu.setVisible(true);
        toolMenu.setVisible(true);
        if (showLayerMenu)
            this.addMenu.setVisible(true);
        if (showSectionMenu)
            this.exportMenu.setVisible(true);
        settingsMenu.setVisible(true);
        mapPanel.setSnapEnabled(false);

        // save position and size of the views

        if (threeDSize == null) {
            // getLocationOnScreen throws IllegalComponentStateException unless the component is
            // showing, so this capture works only while the panes are docked and visible.
            dragStart = objectList.getLocationOnScreen();
            dragEnd = documentController.getLocationOnScreen();
            dropPoint = mapPanel.getLocationOnScreen();
            twoDSize = objectList.getSize();
            threeDSize = mapPanel.getSize();
            sectionFrameSize = documentController.getSize();
        }

        // When dirty is set, the views live in their own frames. Their bounds are saved before the
        // frames are hidden so a later decoupling can reopen them where they were.
        if (dirty) {
            this.setBusy(false);
            dragStart = twoDFrame.getLocation();
            dragEnd = sectionFrame.getLocation();
            dropPoint = threeDFrame.getLocation();
            twoDSize = twoDFrame.getSize();
            threeDSize = threeDFrame.getSize();
            sectionFrameSize = sectionFrame.getSize();

            alignMenuItem.setVisible(false);
            fitMenuItem.setVisible(false);
            printItem.setVisible(false);

            twoDFrame.setVisible(false);
            threeDFrame.setVisible(false);
            sectionFrame.setVisible(false);

            // The split pane goes back into this frame's content pane before the split panes are
            // refilled with the views taken from the separate frames.
            this.getContentPane().add(mainSplitPane);
            this.setSize(defaultSize);
            this.setLocation(defaultLocation);

            dirty = false;

            decoupleTwoDItem.setText(MainApp.localize("Views entkoppeln"));
            decouple3DItem.setEnabled(true);

            leftSplitPane.setLeftComponent(objectList);
            leftSplitPane.setRightComponent(mapPanel);
            leftSplitPane.validate();
            // frameHeight and frameWidth are pixel positions for the dividers. They are replaced
            // further down by the proportional positions 0.5 and 0.66.
            leftSplitPane.setDividerLocation(frameHeight);
            leftSplitPane.setContinuousLayout(false);
            leftSplitPane.setOneTouchExpandable(true);
            leftSplitPane.validate();
            mainSplitPane.setLeftComponent(leftSplitPane);
            mainSplitPane.setRightComponent(documentController);
            mainSplitPane.setDividerLocation(frameWidth);
            mainSplitPane.setContinuousLayout(false);

            if (MainApp.useGlCanvas)
                mainSplitPane.setOneTouchExpandable(false);
            else
                mainSplitPane.setOneTouchExpandable(true);

            this.setVisible(true);

            decouple3DItem.setEnabled(true);
            decoupleTwoDItem.setEnabled(true);
            clipMenuItem.setEnabled(true);
            mainSplitPane.setVisible(true);
            mainSplitPane.validate();
            // With -1, JSplitPane places the divider from the preferred sizes of its two sides.
            leftSplitPane.setDividerLocation(-1);
            toFront();
            mapPanel.setSnapEnabled(true);
            dirty = false;
        }

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        GraphicsDevice[] devs = ge.getScreenDevices();
        // Always the first screen device, whichever screen the frame is on.
        GraphicsDevice device = devs[0];

        // Leaves a 50 pixel margin. A 1920 x 1080 screen gives a 1870 x 1030 frame.
        this.setSize(device.getDefaultConfiguration().getBounds().width - 50, device
                .getDefaultConfiguration().getBounds().height - 50);

        MainApp.screenWidth = device.getDefaultConfiguration().getBounds().width;
        // A null argument centres the frame on the screen.
        this.setLocationRelativeTo(null);
        // The proportional divider positions are set before and again after the frame is
        // refreshed.
        leftSplitPane.setDividerLocation(0.5);
        leftSplitPane.setContinuousLayout(false);
        leftSplitPane.setOneTouchExpandable(true);
        leftSplitPane.setOpaque(true);
        mainSplitPane.setDividerLocation(0.66);
        mainSplitPane.setContinuousLayout(false);
        mainSplitPane.setOpaque(true);
        mainSplitPane.setVisible(true);
        leftSplitPane.setDividerLocation(0.5);
        mainSplitPane.setDividerLocation(0.66);
        this.refreshAllViews();
        documentController.setDividerLocation(-1);
        objectList.setDividerLocation(-1);
        mapPanel.setDividerLocation(-1);
        objectList.setItems(mapPanel.getSelection());
        dirty = false;
        decoupleTwoDItem.setText(MainApp.localize("Views entkoppeln"));
        decouple3DItem.setText(MainApp.localize("3D-View entkoppeln"));
        decoupleTwoDItem.setEnabled(true);
        decouple3DItem.setEnabled(true);

        mapPanel.setSnapEnabled(true);
        this.setBusy(false);
    }


    /**
     * Writes one polygon shapefile with the visible footprint of each included unit, then the
     * lenses unclipped. The user is asked for a file name only if there is at least one shape.
     */
    public void exportLayerShapes()
    {
        PolygonRecord pr = null;
        Vector geoShapes = new Vector();
        Vector itemIndices = new Vector();
        Area drawArea = null;
        boolean writePolygon = true;
        GeologicalUnit h = null;
        Layer obj;

        ProjectManager.refreshUnitLists();
        Vector modelLayers = ProjectManager.getSelectedUnits();
        this.setBusy(true);

        // Units are prepared before the null check below, so prepareUnits receives the list even
        // when it is null.
        GeometryUtil.prepareUnits(modelLayers);
        if (modelLayers != null)
        {
            if (modelLayers.size() > 0)
            {
                for (int m = 0; m < modelLayers.size(); m++)
                {
                    obj = (Layer)modelLayers.get(m);
                    if (obj.included)
                    {
                        System.out.println("Calculating area of " + obj.getName());
                        h = (GeologicalUnit)obj;
                        Area sourceArea = h.getCoverageArea();

                        if (sourceArea != null)
                        {
                            // Area.subtract changes the area it is called on. Working on a clone
                            // leaves the area returned by getCoverageArea unchanged.
                            drawArea = (Area)sourceArea.clone();
                            // Each unit keeps only the part not covered by any included unit after
                            // it in the list. With A, B, C in that order, A becomes A minus B
                            // minus C and C is written whole.
                            if (drawArea != null && m < (modelLayers.size() - 1))
                            {
                                // abschneiden k. Obj. u. alle Obj. darunter
                                for (int i = m + 1; i < modelLayers.size(); i++)
                                {
                                    obj = (Layer)modelLayers.get(i);
                                    if (obj.included)
                                    {
                                        sourceArea = ((GeologicalUnit)obj).getCoverageArea();
                                        if (sourceArea != null)
                                            drawArea.subtract(sourceArea);
                                        // Once nothing is left, the remaining units cannot change
                                        // the result.
                                        if (drawArea.isEmpty())
                                            break;
                                    }
                                }
                            }
                            if (drawArea != null && !drawArea.isEmpty())
                            {
                                if (writePolygon)
                                    geoShapes.add(GeometryUtil.polygonRecord(GeometryUtil.toPoints(drawArea), drawArea));
                                else
                                    geoShapes.add(GeometryUtil.edgeGroupSource(GeometryUtil
                                            .toPoints(drawArea), drawArea));
                                // itemIndices is kept parallel to geoShapes, so index j in one
                                // belongs to index j in the other.
                                itemIndices.add(ProjectManager.getProject().getUnitId(
                                        h.getName()));
                            }
                        }
                    }
                }
            }
        }
        // Auch die Linsen ausgeben
        modelLayers = ProjectManager.refreshSelectedUnits();
        if (modelLayers != null && modelLayers.size() > 0)
        {
            for (int m = 0; m < modelLayers.size(); m++)
            {
                obj = (Layer)modelLayers.get(m);
                if (obj.included)
                {
                    System.out.println("Calculating area of lens " + obj.getName());
                    h = (GeologicalUnit)obj;
                    Area sourceArea = h.getCoverageArea();
                    // Lenses are written with their full coverage area. They are not clipped
                    // against the units or against each other.
                    if (sourceArea != null && !sourceArea.isEmpty())
                    {
                        if (writePolygon)
                            geoShapes
                                    .add(GeometryUtil.polygonRecord(GeometryUtil.toPoints(sourceArea), sourceArea));
                        else
                            geoShapes.add(GeometryUtil.edgeGroupSource(GeometryUtil
                                    .toPoints(sourceArea), sourceArea));
                        itemIndices.add(ProjectManager.getProject().getUnitId(h.getName()));
                    }
                }
            }
        }
        this.setBusy(false);
        if (geoShapes.size() > 0)
        {
            Vector filter = new Vector();
            Vector extension = new Vector();
            filter.add(new String(MainApp.localize("Shape-Datei  *.shp")));
            extension.add(new String("shp"));
            String fname = FileDialogs.saveFile(MainApp.localize("Karte als SHP-Datei speichern"), filter,
                    extension, this);
            if (fname != null)
            {
                ShapefileExporter shapefileExporter = new ShapefileExporter();
                shapefileExporter.initFields(ProjectManager.getProject().getFieldNames(), ProjectManager
                        .getProject().getFieldLengths());
                // Records are added last to first. Shape and field values are read by the same
                // index, so each pair stays together.
                for (int j = geoShapes.size() - 1; j > -1; j--)
                {
                    // Each entry must be the Vector of field values that getUnitId returned for
                    // that unit.
                    Vector fields = (Vector)itemIndices.get(j);
                    if (writePolygon)
                        shapefileExporter.addPolygon(fields, (PolygonRecord)geoShapes.get(j));
                    else
                        shapefileExporter.addPolygonZ(fields, (EdgeGroupSource)geoShapes.get(j));
                }
                // The exporter is given the name without extension.
                fname = FileArchiveUtil.stripExtension(fname);
                this.setBusy(true);
                if (writePolygon)
                    shapefileExporter.writePolygonFiles(fname);
                else
                    shapefileExporter.writePolygonZFiles(fname);
                this.setBusy(false);

            }
        } else
            JOptionPane.showMessageDialog(this.ownerFrame, MainApp
                    .localize("Keine Schichtkoerper vorhanden"), MainApp
                    .localize("Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);

    }


    /**
     * Needs an active surface layer and an open project. Runs only when the dialog returns exactly
     * "OK".
     */
    void exportGalmelia()
    {
        if (MainApp.getActiveLayer() != null && ProjectManager.getProject() != null)
        {
            ExportDialog dialog = new ExportDialog(this.ownerFrame, MainApp
                    .localize("GALMELIA Export"));
            dialog.showDialog();
            if (dialog.getResult().compareTo("OK") == 0)
            {
                double conductance;
                int layer;
                GeologicalUnit h;
                this.setBusy(true);

                if (this.elements.size() > 0)
                {
                    GalmeliaExporter exporter = new GalmeliaExporter(
                            GeometryUtil.createGrid(dialog.getColumns(), dialog.getRows(), dialog.getCellSize(), 1e33f));
                    // The active layer is sampled as a TIN when it is a TinViewObject. Otherwise
                    // it must be a HeightGridLayer, or the cast fails.
                    if (MainApp.activeLayer instanceof TinViewObject)
                        exporter.sampleExtendedModel(((TinViewObject)MainApp.activeLayer).getTin());
                    else exporter.sampleModel(((HeightGridLayer)MainApp.activeLayer).getGrid());

                    System.out.println("DTM filled with data");
                    // write the object list in the same order as the project

                    Vector sequence = ProjectManager.getProject().getLayerNames();
                    Vector layerList = new Vector();
                    Vector conductanceList = new Vector();
                    Vector layerIndices = new Vector();
                    Layer obj;
                    int numLayer = -1;
                    String layerName = null;
                    // Layers are collected in project name order, not element order, so GALMELIA
                    // layers follow the project's sequence.
                    for (int h1 = 0; h1 < sequence.size(); h1++)
                    {
                        layerName = (String)sequence.get(h1);

                        for (int j = 0; j < this.elements.size(); j++)
                        {
                            obj = (Layer)this.elements.get(j);
                            if (obj instanceof GeologicalUnit)
                            {
                                h = (GeologicalUnit)obj;
                                // check for name
                                if (h.getName().compareToIgnoreCase(layerName) == 0)
                                {
                                    // check for triangulated object
                                    if (h.getBaseTriangulation() != null)
                                    {
                                        // -99999 marks a value that could not be read. A failed
                                        // parse leaves this marker or layer -1, and the unit is
                                        // then skipped.
                                        conductance = -99999d;
                                        layer = -1;
                                        try
                                        {
                                            conductance = Double.parseDouble(ProjectManager
                                                    .getProject().getProperty(h.getName(),
                                                            dialog.getConductivityField()));
                                        } catch (Exception e)
                                        {
                                            System.out.println(h.getName()
                                                    + ": error reading conductivity " + ProjectManager
                                                    .getProject().getProperty(h.getName(),
                                                            dialog.getConductivityField()) + "  is not a number "
                                                    + dialog.getConductivityField());
                                        }
                                        try
                                        {
                                            layer = Integer.parseInt(ProjectManager.getProject()
                                                    .getProperty(h.getName(), dialog.getLayerField()));
                                        } catch (Exception e)
                                        {
                                            System.out.println(h.getName()
                                                    + ":error reading layer number " + ProjectManager
                                                    .getProject().getProperty(h.getName(),
                                                            dialog.getLayerField()) + "  is not an integer number "
                                                    + dialog.getLayerField());
                                        }
                                        // A unit is exported only with a readable conductivity and
                                        // a layer number of 0 or more. A conductivity that reads
                                        // exactly -99999 is also skipped.
                                        if (conductance != -99999d && layer >= 0)
                                        {
                                            // numLayer ends as the largest layer number seen.
                                            // Layers 0, 2 and 3 give 3.
                                            if (layer > numLayer) numLayer = layer;
                                            layerList.add(h);
                                            conductanceList.add(new Double(conductance));
                                            layerIndices.add(new Integer(layer));
                                        } else System.out.println(h.getName()
                                                + " not exported to GALMELIA");
                                    }
                                    // Only the first element whose name matches, ignoring case, is
                                    // considered, even if it has no base triangulation.
                                    break;
                                }
                            }
                        }
                    }
                    if (layerList.size() > 0)
                    {
                        System.out.println("_______________________________________________");
                        // Called only when at least one unit was accepted, so numLayer is 0 or
                        // more here.
                        exporter.setLayerCount(numLayer);
                        for (int i = 0; i < layerList.size(); i++)
                        {
                            conductance = ((Double)conductanceList.get(i)).doubleValue();
                            layer = ((Integer)layerIndices.get(i)).intValue();

                            exporter.updateCells((GeologicalUnit)layerList.get(i), layer,
                                    conductance);
                        }
                        exporter.writeHeadFiles(dialog.getOutputPath(), dialog
                                .getOutputPrefix(), dialog.getHeadValue());
                        exporter.writeDrawdownFiles(dialog.getOutputPath(), dialog
                                .getOutputPrefix(), dialog.getDrawdownValue());
                    }
                }
                this.setBusy(false);
            }
        } else System.out.println("No DTM or GVS defined");
    }

    /**
     * The ID field holds the element's index in elements, not its position in the file. Field
     * widths are 5 for ID and 40 for Name.
     */
    public void exportProfiles()
    {   // export the traces of all profile layers as a polyline shape file

        ProfileEditor h = null;
        Vector polyLines = new Vector();
        Vector profileIds = new Vector();
        Vector entry;

        for (int j = 0; j < this.elements.size(); j++)
        {
            if (this.elements.get(j) instanceof ProfileEditor)
            {
                h = (ProfileEditor)this.elements.get(j);
                if (h.included)
                {
                    polyLines
                            .add(GeometryUtil.nodeLayerSource(h.copyPointsAsFloat()));
                    entry = new Vector();
                    entry.add(Integer.toString(j));
                    entry.add(new String(h.getName()));
                    profileIds.add(entry);
                }
            }
        }
        if (polyLines.size() > 0)
        {
            Vector filter = new Vector();
            Vector extension = new Vector();
            filter.add(new String(MainApp.localize("Shape-Datei *.shp")));
            extension.add(new String("shp"));
            String fname = FileDialogs.saveFile(MainApp
                    .localize("Profilverlaeufe als SHP-Datei speichern"), filter, extension, this);
            if (fname != null)
            {
                ShapefileExporter shapefileExporter = new ShapefileExporter();
                Vector fieldNames = new Vector();
                fieldNames.add("ID");
                fieldNames.add("Name");

                int[] lengths = new int[2];
                lengths[0] = 5;
                lengths[1] = 40;
                shapefileExporter.initFields(fieldNames, lengths);
                // Written last to first. Ids and lines share the index.
                for (int j = polyLines.size() - 1; j > -1; j--)
                {
                    shapefileExporter.addPolyLine((Vector)profileIds.get(j),
                            (NodeLayerSource)polyLines.get(j));
                }
                fname = FileArchiveUtil.stripExtension(fname);
                shapefileExporter.writePolyLineFiles(fname);
            }
        } else
            JOptionPane.showMessageDialog(this.ownerFrame, MainApp
                    .localize("Keine Profilschnitte vorhanden"), MainApp
                    .localize("Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);

    }

    /**
     * Each entry of vecs is a Point3d array: index 0 is the cell centre and the rest are corners.
     * An entry needs the centre and at least two corners.
     */
    public void exportVoronoiDiagram(Vector vecs, Area clipArea)
    {   // export one polygon shape file

        EditablePath poly;
        Vector polygonList = new Vector();
        Vector indexList = new Vector();
        Area testArea = null;
        Area clippedArea = null;
        if (vecs != null)
        {
            for (int j = 0; j < vecs.size(); j++)
            {
                Point3d[] fp = (Point3d[])vecs.get(j);
                int numNodes = fp.length;
                Point3d p0;
                Point3d p1;
                if (numNodes > 2)
                {
                    poly = new EditablePath(0);
                    p0 = (Point3d)fp[0]; // the polygon centre
                    p1 = (Point3d)fp[1]; // the first corner
                    // The path starts at the first corner and is closed by returning to it.
                    poly.moveTo(p1.x, p1.y);
                    for (int i = 1; i < numNodes; i++)
                    {
                        Point3d corner = (Point3d)fp[i];
                        poly.lineTo(corner.x, corner.y);
                    }
                    poly.lineTo(p1.x, p1.y);
                    testArea = new Area(poly);
                    // The first entry is never written. Without a clipArea, its outline becomes
                    // the clip area for all later cells. With a clipArea, the first entry is still
                    // skipped.
                    if (j == 0)
                    {
                        if (clipArea == null) clippedArea = new Area(poly);
                        else clippedArea = clipArea;
                    }
                    // clip with the first polygon or the given area
                    else
                    {
                        // Each cell is cut to the clip area, so cells reaching outside it are
                        // trimmed.
                        testArea.intersect(clippedArea);
                        // create polygon
                        polygonList
                                .add(GeometryUtil.polygonRecord(GeometryUtil
                                        .toPoints(testArea), testArea));
                        Vector row = new Vector();
                        // IDs are positions in vecs, so they start at 1. Value is the centre's z
                        // as a float, in a 12 character field.
                        row.add(Integer.toString(j));
                        row.add(Float.toString((float)p0.z));
                        indexList.add(row);
                    }
                } else
                {
                    System.out.println("Fehlerhaftes Polygon: nur 2 Punkte");
                }
            }
        }
        if (polygonList.size() > 0)
        {
            Vector filter = new Vector();
            Vector extension = new Vector();
            filter.add(new String(MainApp.localize("Shape-Datei  *.shp")));
            extension.add(new String("shp"));
            String fname = FileDialogs.saveFile(MainApp
                    .localize("Voronoi-Diagramm als SHP-Datei speichern"), filter, extension, this);
            if (fname != null)
            {
                ShapefileExporter shapefileExporter = new ShapefileExporter();
                Vector fieldNames = new Vector();
                fieldNames.add("ID");
                fieldNames.add("Value");
                int[] lengths = new int[2];
                lengths[0] = 5;
                lengths[1] = 12;
                shapefileExporter.initFields(fieldNames, lengths);
                for (int j = polygonList.size() - 1; j > -1; j--)
                {
                    shapefileExporter.addPolygon((Vector)indexList.get(j),
                            (PolygonRecord)polygonList.get(j));
                }
                fname = FileArchiveUtil.stripExtension(fname);
                shapefileExporter.writePolygonFiles(fname);
            }
        } else
            JOptionPane.showMessageDialog(this.ownerFrame, MainApp
                    .localize("Keine Diagramm vorhanden"), MainApp
                    .localize("Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Densifies every line of every profile layer with parameter d. isGuiReady stays set while the
     * loop runs and is cleared after it.
     */
    public final void setAllValues(double d)
    {
        Layer obj;
        MainApp.isGuiReady = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).densifyLines(d, "all", -1);
        }
        MainApp.isGuiReady = false;
    }

    /**
     * Same pattern as setAllValues, but smoothing lines.
     */
    public final void updateAllValues(double d)
    {
        Layer obj;
        MainApp.isGuiReady = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).smoothLines(d, "all", -1);
        }
        MainApp.isGuiReady = false;
    }

    /**
     * Deletes the named line from every profile layer. Layers without such a line are left to
     * deleteLine.
     */
    public final void updateAllByName(String name)
    {
        Layer obj;
        MainApp.isGuiReady = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).deleteLine(name);
        }
        MainApp.isGuiReady = false;
    }

    /**
     * Renames the line in every profile layer.
     */
    public final void replaceAllText(String oldName, String newName)
    {
        Layer obj;
        MainApp.isGuiReady = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).renameLine(oldName, newName);
        }
        MainApp.isGuiReady = false;
    }

    /**
     * Thins every line of every profile layer with parameter d.
     */
    public final void scaleAllValues(double d)
    {
        Layer obj;
        MainApp.isGuiReady = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).thinLines(d, "all", -1);
        }
        MainApp.isGuiReady = false;
    }

    public Vector getItemList()
    {
        // Returns the live vector, not a copy, so changes made by callers show up here.
        return dataSources;
    }

    public Vector getObjectList()
    {
        return elements;
    }

    public TextFrame getLabelModel()
    {
        // Created on first use with empty text.
        if (this.labelModel == null)
        {
            this.labelModel = new TextFrame("");
        }
        return this.labelModel;
    }

    public WellIntersections getGridModel()
    {
        return this.gridModel;
    }

    public MetadataEditor getLayerModel()
    {
        return this.layerModel;
    }

    public ViewListener getViewer3D()
    {
        return this.profileChecker;
    }

    public LineEditorPanel getSectionView()
    {
        return this.documentController;
    }

    public BoundingBox getExtent()
    {
        return this.boundingBox;
    }

    /**
     * The list is walked from its end, so the last entry in recentProjects is shown first.
     */
    public void rebuildRecentMenu()
    {   // rebuild in reversed order

        String name;
        JMenuItem item;

        this.calculationMenu.removeAll();

        for (int i = MainApp.recentProjects.size() - 1; i >= 0; i--)
        {
            name = (String)MainApp.recentProjects.get(i);
            item = new JMenuItem(name);
            item.addActionListener(new OpenMenuListener(this));
            calculationMenu.add(item);
        }
        // The separator is always added. The clear entry appears only when there are recent
        // projects.
        this.calculationMenu.addSeparator();
        item = new JMenuItem(MainApp.localize("Liste leeren"));
        item.addActionListener(new ClearListListener(this));
        if (MainApp.recentProjects.size() > 0)
            this.calculationMenu.add(item);
    }

    /**
     * Fills the shared boundingBox with the combined extent of all elements and returns that same
     * instance. Callers holding it see later recalculations.
     */
    public BoundingBox computeExtent()
    {
        // calculate and cache the extent of all active objects
        Layer obj;
        BoundingBox ext;
        // Starting at the inverted limits of plus and minus 1e33 lets the first real extent
        // replace every bound. With no extents, min stays above max.
        boundingBox.minX = 1e33f;
        boundingBox.maxX = -1e33f;
        boundingBox.minY = 1e33f;
        boundingBox.maxY = -1e33f;
        boundingBox.minZ = 1e33f;
        boundingBox.maxZ = -1e33f;

        if (this.elements.size() > 0)
        {
            for (int i = 0; i < this.elements.size(); i++)
            {
                obj = (Layer)this.elements.get(i);
                ext = obj.getExtent();
                if (ext != null)
                {
                    if (ext.minX < boundingBox.minX) boundingBox.minX = ext.minX;
                    if (ext.minY < boundingBox.minY) boundingBox.minY = ext.minY;
                    if (ext.minZ < boundingBox.minZ) boundingBox.minZ = ext.minZ;
                    if (ext.maxX > boundingBox.maxX) boundingBox.maxX = ext.maxX;
                    if (ext.maxY > boundingBox.maxY) boundingBox.maxY = ext.maxY;
                    if (ext.maxZ > boundingBox.maxZ) boundingBox.maxZ = ext.maxZ;
                }
            }
        }
        return boundingBox;
    }

    /**
     * Same as computeExtent, restricted to GeologicalUnit elements. It overwrites the same shared
     * boundingBox.
     */
    public BoundingBox computeSolidExtent()
    {
        // calculate and cache the extent of all active units
        Layer obj;
        BoundingBox ext;
        boundingBox.minX = 1e33f;
        boundingBox.maxX = -1e33f;
        boundingBox.minY = 1e33f;
        boundingBox.maxY = -1e33f;
        boundingBox.minZ = 1e33f;
        boundingBox.maxZ = -1e33f;

        if (this.elements.size() > 0)
        {
            for (int i = 0; i < this.elements.size(); i++)
            {
                obj = (Layer)this.elements.get(i);
                if (obj instanceof GeologicalUnit)
                {
                    ext = obj.getExtent();
                    if (ext != null)
                    {
                        if (ext.minX < boundingBox.minX) boundingBox.minX = ext.minX;
                        if (ext.minY < boundingBox.minY) boundingBox.minY = ext.minY;
                        if (ext.minZ < boundingBox.minZ) boundingBox.minZ = ext.minZ;
                        if (ext.maxX > boundingBox.maxX) boundingBox.maxX = ext.maxX;
                        if (ext.maxY > boundingBox.maxY) boundingBox.maxY = ext.maxY;
                        if (ext.maxZ > boundingBox.maxZ) boundingBox.maxZ = ext.maxZ;
                    }
                }
            }
        }
        return boundingBox;
    }

}
