package app.ui;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.dialog.AboutDialog;
import app.dialog.LayerSettingsDialog;
import app.dialog.SurfaceSettings;
import app.dialog.TinDisplayDialog;
import app.dialog.VerticalSectionDialog;
import app.dialog.VoronoiDialog;
import app.idw.VoxelDialog;
import app.math.Point3d;
import app.model2.TinModelBuilder;
import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.PolygonSet;
import app.ui3.LineEditorPanel;
import app.ui3.ViewPane;
import app.ui3.ViewSplitPane;
import app.ui4.AppDialog;
import app.voxel.io.ModelPlacement;
import app.voxel.io.VoxelModel;
import app.voxel.io.VoxelViewDialog;
import contour.ElevationGrid;
import contour.TriangleMesh;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import profile.ContourLayer;
import profile.DimensionElement;
import profile.DrillLogMap;
import profile.ExportLayer;
import profile.Fault;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.GridView;
import profile.HeightGridLayer;
import profile.HorizontalSliceLayer;
import profile.HorizontalSliceLayer2;
import profile.Layer;
import profile.ProfileEditor;
import profile.RasterMap;
import profile.ShapefileLayer;
import profile.TinViewObject;
import profile.ViewBinding;

/**
 * Main window that owns the loaded layers in elements. It keeps boundingBox as the running union
 * of their bounds and switches menu items on or off as layers of each type arrive.
 */
public final class MainFrame extends JFrame implements ComponentListener, MouseListener {

    final Frame ownerFrame;
    final ViewPane owner;
    MainFrame parentWindow = null;
    final Vector elements;
    AboutDialog activeSelection = null;
    final BoundingBox boundingBox = new BoundingBox(9.999999944957273E32d, 9.999999944957273E32d, 9.999999944957273E32d, -9.999999944957273E32d, -10332.0d, -9.999999944957273E32d);
    private int counter = 0;
    private int scsCounter = 0;
    JMenuItem actionMenuItem;
    JMenuItem horizonCalcItem = null;
    private JMenuItem calcAllSurfacesItem = null;
    private JMenuItem exportMenuItem2 = null;
    JMenuItem commonBottomItem = null;
    private JMenuItem closeMenuItem;
    private JMenuItem exitMenuItem = null;
    JMenu calculationMenu = null;
    private JMenuItem decoupleItem;
    private JMenuItem faultItem;
    private JMenuItem gridItem;
    private JMenuItem copyMenuItem;
    private boolean busy2 = false;
    AppDialog gridSurface;
    private VoxelModel baseModel = null;
    JMenuItem clipMenuItem;
    private Vector bindings;
    JMenuItem menuZoomIn;
    VoxelDialog geoHelper;
    final LineEditorPanel documentController;
    final ViewSplitPane objectList;
    Vector importedSections = new Vector();
    JMenuItem centerMenuItem;
    JMenuItem layoutMenuItem;
    JMenuItem closeAllMenuItem;
    JMenuItem dialogMenuItem;
    JMenuItem digitalElevationItem;
    JMenuItem digitalMapItem;
    JMenuItem gvsMenuItem;
    JMenuItem geofactorRasterItem;
    private JMenuItem closeItem;
    JMenuItem exportMenuItem;
    JMenuItem exportProfileItem;
    JMenuItem profileCutItem;
    JMenuItem createProfileItem;
    JMenuItem aboutMenuItem;

    /**
     * A null object is only reported and ignored. When restrictLayers is set, the menu item for
     * the object's type is disabled before canAddLayer is asked. That item therefore stays
     * disabled even if the object is then refused.
     */
    public void addObject(Layer o) {
        if (o == null) {
            System.out.println("error creating VieObject : object = null ");
            return;
        }
        if (MainApp.isSaveAllowed) {
            syncRunState();
        }
        // Each type handled here has its own menu item, and that item is disabled once an object
        // of the type is offered.
        if (MainApp.restrictLayers) {
            if (o instanceof VoxelModel) {
                this.gvsMenuItem.setEnabled(false);
            }
            if (o instanceof HeightGridLayer) {
                this.digitalElevationItem.setEnabled(false);
            }
            if (o instanceof GridView) {
                this.geofactorRasterItem.setEnabled(false);
            }
            if (o instanceof ShapefileLayer) {
                this.layoutMenuItem.setEnabled(false);
            }
            if (o instanceof RasterMap) {
                this.digitalMapItem.setEnabled(false);
            }
            if (o instanceof DrillLogMap) {
                this.actionMenuItem.setEnabled(false);
            }
            if (o instanceof ProfileEditor) {
                this.profileCutItem.setEnabled(false);
                this.createProfileItem.setEnabled(false);
            }
            if (o instanceof ExportLayer) {
                this.dialogMenuItem.setEnabled(false);
            }
            if (o instanceof ContourLayer) {
                this.exportMenuItem.setEnabled(false);
            }
            if (o instanceof GeologicalUnit) {
                this.aboutMenuItem.setEnabled(false);
            }
            if (o instanceof Fault) {
                this.faultItem.setEnabled(false);
            }
            if (o instanceof HorizontalSliceLayer) {
                this.centerMenuItem.setEnabled(false);
            }
            if (o instanceof TinViewObject) {
                this.menuZoomIn.setEnabled(false);
            }
            if (o instanceof HorizontalSliceLayer2) {
                this.horizonCalcItem.setEnabled(false);
            }
            if (o instanceof DimensionElement) {
                this.exportProfileItem.setEnabled(false);
            }
        }
        if (!MainApp.restrictLayers || MainApp.canAddLayer(o)) {
            // append "(n)" until the name is unique among the loaded objects
            int fix = 1;
            boolean found = true;
            String nName = o.getName();
            while (found) {
                found = false;
                int i = 0;
                while (true) {
                    if (i >= this.elements.size()) {
                        break;
                    }
                    Layer e = (Layer) this.elements.get(i);
                    if (o.getName().compareToIgnoreCase(e.getName()) == 0) {
                        // The suffix always goes onto the name taken before the loop, so repeated
                        // clashes give "A(1)", then "A(2)", never "A(1)(2)". After each rename the
                        // scan starts again from the first element. The comparison ignores case.
                        o.setName(nName + "(" + fix + ")");
                        found = true;
                        fix++;
                        break;
                    }
                    i++;
                }
            }
            if (o instanceof VoxelModel) {
                setExportEnabled(false);
            }
            // The object is stored under its final, unique name.
            this.elements.add(o);
            // grow the overall bounding box by the new object's bounds
            BoundingBox cs = o.getBounds();
            // An object without bounds is still added but leaves the box unchanged. The box only
            // ever widens here.
            if (cs != null) {
                if (cs.minX < this.boundingBox.minX) {
                    this.boundingBox.minX = cs.minX;
                }
                if (cs.minY < this.boundingBox.minY) {
                    this.boundingBox.minY = cs.minY;
                }
                if (cs.minZ < this.boundingBox.minZ) {
                    this.boundingBox.minZ = cs.minZ;
                }
                if (cs.maxX > this.boundingBox.maxX) {
                    this.boundingBox.maxX = cs.maxX;
                }
                if (cs.maxY > this.boundingBox.maxY) {
                    this.boundingBox.maxY = cs.maxY;
                }
                if (cs.maxZ > this.boundingBox.maxZ) {
                    this.boundingBox.maxZ = cs.maxZ;
                }
            }
            // This runs after the restriction block, so every accepted object leaves
            // createProfileItem enabled. That includes a ProfileEditor, whose item was disabled
            // above.
            this.closeAllMenuItem.setEnabled(false);
            this.calculationMenu.setEnabled(false);
            this.createProfileItem.setEnabled(true);
            // Only a GeologicalUnit enables the surface calculation items.
            if (o instanceof GeologicalUnit) {
                this.horizonCalcItem.setEnabled(true);
                this.commonBottomItem.setEnabled(true);
                this.calcAllSurfacesItem.setEnabled(true);
                this.exitMenuItem.setEnabled(true);
                this.closeMenuItem.setEnabled(true);
            }
            if (this.bindings != null) {
                int i2 = 0;
                while (true) {
                    if (i2 >= this.bindings.size()) {
                        break;
                    }
                    ViewBinding vb = (ViewBinding) this.bindings.get(i2);
                    // A binding matches by exact, case-sensitive name. A layer renamed to "A(1)"
                    // above therefore does not take the colour of a binding for "A".
                    if (vb.name.compareTo(o.getName()) == 0) {
                        o.colorIndex = vb.colorIndex;
                        break;
                    }
                    i2++;
                }
            }
        } else {
            System.out.println("Not allowed");
        }
    }

    /**
     * Only lists the object and notifies the controller. It does not go through addObject, so
     * there is no renaming, no bounds update and no menu change.
     */
    public void registerObject(Layer object) {
        this.objectList.addObject(object);
        this.documentController.onRecordAdded(object);
    }

    static void showCouplingError() {
        JOptionPane.showMessageDialog(null, MainApp.localize("Koppeln der Fenster nicht moeglich"), MainApp.getAppTitle() + " Version " + "8.2.2  December 2021", 2);
    }

    public void importVoxelModel() {
        VoxelViewDialog vvd = new VoxelViewDialog(this.ownerFrame, MainApp.localize("Voxel-Modell"));
        try {
            vvd.showDialog();
            if (vvd.getPendingPath() != null && vvd.getPendingPath() == "OK") {
                VoxelModel vm = vvd.getVoxelModel();
                addObject(vm);
                this.objectList.addObject(vm);
                // The first imported voxel model becomes baseModel. Later ones are added to its
                // legend data so that they share it.
                if (this.baseModel != null) {
                    this.baseModel.getLegendData().addVoxelModel(vm);
                } else {
                    this.baseModel = vm;
                }
                this.documentController.onRecordAdded(vm);
                refreshAllViews();
            }
        } catch (Exception ex) {
            System.out.println(MainApp.localize("Fehler im Programmablauf") + "  " + ex);
            ex.printStackTrace();
        }
    }

    private ActionListener createActionListener2() {
        return new RunBackgroundListener(this);
    }

    /**
     * Returns a grid holding, at each cell, the lowest value among the active DTM grid, the grids
     * from collectPrecedingGrids for the named unit, and, with dig, that unit's base grid. It
     * returns null when the active layer is not a HeightGridLayer, when there is no active layer,
     * or when no GeologicalUnit matches name. The match ignores case, and the last match wins.
     */
    public ElevationGrid calculateCommonBase(String name, boolean dig) {
        TinModelBuilder.refreshUnitLists();
        GeologicalUnit active = null;
        for (int i = 0; i < this.elements.size(); i++) {
            Layer o = (Layer) this.elements.get(i);
            if ((o instanceof GeologicalUnit) && o.getName().compareToIgnoreCase(name) == 0) {
                active = (GeologicalUnit) o;
            }
        }
        Vector calcList = TinModelBuilder.collectPrecedingGrids(active);
        ElevationGrid rasterBase = null;
        if (MainApp.getActiveLayer() != null) {
            Layer o2 = MainApp.getActiveLayer();
            if (!(o2 instanceof HeightGridLayer)) {
                System.out.println("_______TopCalculation of " + getName() + "___________ not possible: DTM is not a grid ");
                return null;
            }
            // The DTM sits at index 0. Each step can only lower a cell, so the order of the loop
            // does not change the result.
            calcList.insertElementAt(((HeightGridLayer) o2).getGrid(), 0);
            rasterBase = ((HeightGridLayer) o2).getGrid();
        }
        if (active == null) {
            return null;
        }
        System.out.println("_______Common base calculation to " + active.getName() + "___________");
        if (rasterBase == null) {
            return null;
        }
        ElevationGrid shallowGrid = new ElevationGrid(rasterBase.getXCoords(), rasterBase.getYCoords(), rasterBase.getOriginX(), rasterBase.getOriginY(), rasterBase.getRawValues());
        float[] flatGrid = shallowGrid.getRawValues();
        if (dig) {
            calcList.add(active.getBaseInterpolator());
        }
        // keep the lowest valid value of all grids at each cell
        for (int k = calcList.size() - 1; k >= 0; k--) {
            if (calcList.get(k) instanceof ElevationGrid) {
                ElevationGrid gridK = (ElevationGrid) calcList.get(k);
                for (int i2 = 0; i2 < flatGrid.length; i2++) {
                    // A cell at 1.0E32 or above, in either the DTM copy or gridK, is left
                    // unchanged. For example, DTM 120.0, a preceding grid 95.5 and a base 101.0
                    // give 95.5. Every grid must have at least as many cells as the DTM, or
                    // indexing past its end throws ArrayIndexOutOfBoundsException.
                    if (shallowGrid.getRawValues()[i2] < 1.0E32f && gridK.getRawValues()[i2] < 1.0E32f && gridK.getRawValues()[i2] < shallowGrid.getRawValues()[i2]) {
                        shallowGrid.getRawValues()[i2] = gridK.getRawValues()[i2];
                    }
                }
            }
        }
        // The value range is recomputed because cells were changed in place above.
        shallowGrid.recomputeRange(false);
        return shallowGrid;
    }

    /**
     * Builds a "<name>_cb" TIN only when the active layer is a TinViewObject and a GeologicalUnit
     * matches name, ignoring case, with the last match winning. The TIN's fixed points give the
     * starting outline. The list runs from the unit's base triangulation back to the active TIN at
     * index 0. Each mesh is clipped to the outline still uncovered, and then its drawn area is cut
     * away. Later entries therefore claim their area first, and earlier ones only fill what is
     * left.
     */
    private void buildCommonBaseTin(String name) {
        Layer o = null;
        PolygonSet poly = null;
        if (MainApp.getActiveLayer() != null) {
            o = MainApp.getActiveLayer();
            if (o instanceof TinViewObject) {
                poly = new PolygonSet(((TinViewObject) o).getTin().getFixedPoints());
            }
        }
        TinModelBuilder.refreshUnitLists();
        Vector<Point3d[]> clippedList = new Vector<>();
        GeologicalUnit active = null;
        int i = 0;
        while (true) {
            if (i < this.elements.size()) {
                Layer o2 = (Layer) this.elements.get(i);
                if ((o2 instanceof GeologicalUnit) && o2.getName().compareToIgnoreCase(name) == 0) {
                    active = (GeologicalUnit) o2;
                }
                i++;
            } else {
                break;
            }
        }
        if (!(active == null || o == null || poly == null)) {
            Vector calcList = TinModelBuilder.collectPrecedingTins(active);
            calcList.add(active.getBaseTriangulation());
            calcList.insertElementAt(((TinViewObject) o).getTin(), 0);
            // clip each TIN to the remaining outline, then cut away the area it covers
            for (int k = calcList.size() - 1; k >= 0; k--) {
                if (calcList.get(k) instanceof TriangleMesh) {
                    TriangleMesh mesh = (TriangleMesh) calcList.get(k);
                    // Only the first clipped piece is kept. Pieces with fewer than three points
                    // add nothing.
                    Point3d[] clipper = (Point3d[]) mesh.clipToPolygon(poly, false).get(0);
                    if (clipper != null && clipper.length > 2) {
                        clippedList.add(clipper);
                    }
                    PolygonSet drawP = mesh.getDrawer();
                    // Index 0 is the last mesh handled, so nothing is subtracted after it. The
                    // loop stops early once the remaining outline becomes null.
                    if (k > 0) {
                        poly = poly.subtract(drawP);
                    }
                    if (poly == null) {
                        break;
                    }
                }
            }
        }
        // With no usable piece, no object is created at all.
        if (clippedList.size() > 0) {
            TinViewObject outerView = new TinViewObject(name + "_cb", new TinDisplayDialog(this.parentWindow, name + "_cb"));
            ((TinViewObject) outerView).setPoints(GeometryUtil.mergeContours(clippedList));
            addObject(outerView);
            this.objectList.addObject(outerView);
        }
    }

    public void createFaultObject() {
        Frame frame = this.ownerFrame;
        String message = MainApp.localize("Name der ");
        String name = JOptionPane.showInputDialog(frame, message + " :", MainApp.localize("Stoerung"), 3);
        if (name != null && name.length() > 0) {
            SurfaceSettings dlg = new SurfaceSettings(this, name);
            Fault model = new Fault(name, dlg);
            addObject(model);
            this.objectList.addObject(model);
            this.documentController.onRecordAdded(model);
        }
    }

    public void createGeometry2D() {
        String name = JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("Geometry2D-Name"), MainApp.localize("Eingabe des Geometry2D-Namens"), 3);
        if (name != null && name.length() > 0) {
            Geometry2DLayer model = new Geometry2DLayer(name, "");
            addObject(model);
            this.objectList.addObject(model);
            this.documentController.onRecordAdded(model);
        }
    }

    public ProfileEditor createProfile() {
        String name = JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("Profilname :"), MainApp.localize("Eingabe des Profilnamens"), 3);
        if (name == null || name.length() <= 0) {
            return null;
        }
        ProfileEditor editor = new ProfileEditor(name);
        if (MainApp.isReaderEdition) {
            editor.setDisplaySettings(new CrossSectionLayout(true));
            editor.setFixed(true);
            editor.setConstructed(false);
            this.copyMenuItem.setEnabled(true);
        }
        addObject((Layer) editor);
        this.importedSections.add(editor);
        this.documentController.onRecordAdded(editor);
        this.objectList.addObject((Layer) editor);
        this.objectList.getInfoPanel().setVisible(true);
        this.documentController.refresh();
        return editor;
    }

    /**
     * Names run "SCS-0", "SCS-1", … from a counter that is never reset in this frame. Every entry
     * in points must be a Point2D.Double, or the cast throws.
     */
    public void createScsProfile(Vector points) {
        String name = "SCS-" + Integer.toString(this.scsCounter);
        this.scsCounter++;
        setBusy(true);
        if (name.length() > 0) {
            ProfileEditor editor = new ProfileEditor(name);
            if (MainApp.isReaderEdition) {
                editor.setDisplaySettings(new CrossSectionLayout(true));
                editor.setFixed(true);
                editor.setConstructed(false);
                this.copyMenuItem.setEnabled(true);
            }
            for (int i = 0; i < points.size(); i++) {
                editor.addPoint((Point2D.Double) points.get(i));
            }
            // Runs once all points are in and before addObject reads the bounds.
            editor.rebuild();
            addObject((Layer) editor);
            this.importedSections.add(editor);
            this.documentController.onRecordAdded(editor);
            this.objectList.addObject((Layer) editor);
            this.documentController.refresh();
            this.documentController.getLineView().getInfoPanel().refresh();
        }
        setBusy(false);
    }

    public void createTin() {
        String name = JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("TIN-Name :"), MainApp.localize("Eingabe des Tin-Namens"), 3);
        if (name != null && name.length() > 0) {
            TinViewObject ts = new TinViewObject(name, new TinDisplayDialog(this.parentWindow, name));
            addObject(ts);
            this.objectList.addObject(ts);
            this.documentController.onRecordAdded(ts);
        }
    }

    public void createVerticalSection() {
        VerticalSectionDialog vsd = new VerticalSectionDialog(this.ownerFrame, MainApp.localize("Vertikalen Schnitt erstellen"));
        vsd.showDialog();
        if (vsd.getResult() == "OK") {
            loadDataFile(vsd);
        }
    }

    public void createVoronoi() {
        VoronoiDialog vd = new VoronoiDialog(this.parentWindow, MainApp.localize("Voronoi-Diagramm"));
        vd.showForNewData();
        if (vd.getResult() == "OK") {
            Vector pts = vd.getDataSet().getPoints();
            ExportLayer voronoiObject = new ExportLayer(vd.getNameText(), vd);
            voronoiObject.setPoints(pts);
            voronoiObject.build();
            addObject(voronoiObject);
            this.objectList.addObject(voronoiObject);
            this.documentController.onRecordAdded(voronoiObject);
        }
    }

    public void importVoxelModelSimple() {
        VoxelViewDialog vvd = new VoxelViewDialog(this.ownerFrame, MainApp.localize("Voxel-Modell"));
        try {
            vvd.showDialog();
            if (vvd.getPendingPath() == "OK") {
                VoxelModel vm = vvd.getVoxelModel();
                addObject(vm);
                this.objectList.addObject(vm);
                // Unlike importVoxelModel, a later model is not added to the base model's legend
                // data.
                if (this.baseModel == null) {
                    this.baseModel = vm;
                }
                this.documentController.onRecordAdded(vm);
                refreshAllViews();
            }
        } catch (Exception ex) {
            System.out.println(MainApp.localize("Fehler im Programmablauf") + "  " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * Builds a synthetic quabebex "SDL n" at (x, y). The counter advances even when nothing is
     * shown. groundLevel stays at 1.0E33 unless the active TIN or height grid gives a value below
     * 1.0E32.
     */
    public void createSdlAtPoint(double x, double y) {
        float se;
        this.counter++;
        String sep = "\t";
        String result = "";
        boolean hasAny = false;
        QuabebexProfile sdl = new QuabebexProfile("SDL " + this.counter, x, y, 0.0d);
        sdl.modelMode = true;
        if (TinModelBuilder.getProject() != null) {
            sdl.setAttributeNames(TinModelBuilder.getProject().getAttributeNames());
            sdl.setVisibleNames(TinModelBuilder.getProject().getAttributeNames());
        }
        Vector topSurfaces = new Vector<>();
        Vector layers = new Vector<>();
        Vector unusedUnits = new Vector<>();
        for (int li = 0; li < this.elements.size(); li++) {
            if (this.elements.get(li) instanceof GeologicalUnit) {
                topSurfaces.add(this.elements.get(li));
            }
        }
        // split the units into plain layers and excluded ones, in project order
        if (!(TinModelBuilder.getProject() == null || topSurfaces.size() <= 0)) {
            Vector vectorNames = TinModelBuilder.getProject().getLayerNames();
            int k = 0;
            while (k < vectorNames.size()) {
                String sName = (String) vectorNames.get(k);
                if (!TinModelBuilder.getProject().isExcluded(sName)) {
                    for (int m = 0; m < topSurfaces.size(); m++) {
                        if (((GeologicalUnit) topSurfaces.get(m)).getName().compareToIgnoreCase(sName) == 0) {
                            layers.add(topSurfaces.get(m));
                        }
                    }
                }
                if (TinModelBuilder.getProject().isExcluded(sName)) {
                    for (int m2 = 0; m2 < topSurfaces.size(); m2++) {
                        if (((GeologicalUnit) topSurfaces.get(m2)).getName().compareToIgnoreCase(sName) == 0) {
                            unusedUnits.add(topSurfaces.get(m2));
                        }
                    }
                }
                k++;
            }
        }
        float groundLevel = 1.0E33f;
        Layer base = MainApp.getActiveLayer();
        if (base != null) {
            if (base instanceof TinViewObject) {
                groundLevel = (float) ((TinViewObject) base).getTin().heightAt(x, y);
            }
            if (base instanceof HeightGridLayer) {
                groundLevel = (float) ((HeightGridLayer) base).getGrid().sampleAt(x, y);
            }
        }
        // Unit layers are added only when a ground level was found. Each depth is groundLevel
        // minus the base height, for example 120.0 − 95.5 = 24.5.
        if (groundLevel < 1.0E32d && layers.size() > 0) {
            sdl.setElevation(groundLevel);
            for (int ll = 0; ll < layers.size(); ll++) {
                GeologicalUnit go = (GeologicalUnit) layers.get(ll);
                String label = go.getName();
                TriangleMesh bt = go.getBaseTriangulation();
                // When both exist, the base triangulation is used in preference to the base grid.
                if (bt != null) {
                    float z = (float) bt.heightAt(x, y);
                    if (z < 1.0E32f) {
                        sdl.addLayerFromDepth("SDL " + sep + (groundLevel - z) + sep + TinModelBuilder.getProject().getUnitLabel(label), sep);
                        hasAny = true;
                    }
                } else {
                    ElevationGrid buttom = go.getBaseInterpolator();
                    if (buttom != null && (se = (float) buttom.sampleAt(x, y)) < 1.0E32f) {
                        sdl.addLayerFromDepth("SDL " + sep + (groundLevel - se) + sep + TinModelBuilder.getProject().getUnitLabel(label), sep);
                        hasAny = true;
                    }
                }
            }
            for (int ll2 = 0; ll2 < unusedUnits.size(); ll2++) {
                GeologicalUnit go2 = (GeologicalUnit) unusedUnits.get(ll2);
                String label2 = go2.getName();
                TriangleMesh vbtlol = go2.getBaseTriangulation();
                TriangleMesh vbtlul = go2.getTopTriangulation();
                // Excluded units need both top and base as TINs. Otherwise they fall back to both
                // grids, and a unit missing either grid adds nothing.
                if (vbtlol == null || vbtlul == null) {
                    ElevationGrid vbtl = go2.getBaseInterpolator();
                    ElevationGrid vbtu = go2.getTopInterpolator();
                    if (vbtl != null && vbtu != null) {
                        float z2 = (float) vbtl.sampleAt(x, y);
                        float zu = (float) vbtu.sampleAt(x, y);
                        if (z2 < 1.0E32f && zu < 1.0E32f) {
                            // Inserted with both its base depth and its top depth (groundLevel −
                            // zu) rather than appended.
                            sdl.insertLayerOrdered("SDL " + sep + (groundLevel - z2) + sep + TinModelBuilder.getProject().getUnitLabel(label2), groundLevel - zu, sep);
                            hasAny = true;
                        }
                    }
                } else {
                    float z22 = (float) vbtlol.heightAt(x, y);
                    float zu2 = (float) vbtlul.heightAt(x, y);
                    if (z22 < 1.0E32f && zu2 < 1.0E32f) {
                        sdl.insertLayerOrdered("SDL " + sep + (groundLevel - z22) + sep + TinModelBuilder.getProject().getUnitLabel(label2), groundLevel - zu2, sep);
                        hasAny = true;
                    }
                }
            }
        }
        int vi = 0;
        while (vi < this.elements.size()) {
            if (this.elements.get(vi) instanceof VoxelModel) {
                VoxelModel vm = (VoxelModel) this.elements.get(vi);
                Vector<String> vv = new Vector<>();
                vv.add(vm.getName());
                if (!sdl.isAttributeListSet()) {
                    sdl.setAttributeNames(vv);
                } else {
                    sdl.addAttributeName(vm.getName());
                }
                MainApp.addSyntheticAttributes(vv);
                // With no ground level yet, the first voxel model's maxZ becomes it. That value is
                // below the threshold, so later models keep it.
                if (groundLevel > 1.0E32d) {
                    groundLevel = (float) vm.getBounds().maxZ;
                }
                sdl.setElevation(groundLevel);
                Vector ips = vm.getPlacementsAt((float) x, (float) y);
                // A model with no placements at this point still adds its name to the attributes
                // but does not make the quabebex shown.
                if (ips != null) {
                    hasAny = true;
                    for (int k2 = 0; k2 < ips.size(); k2++) {
                        sdl.addPoint((ModelPlacement) ips.get(k2));
                    }
                    sdl.setColorMap(vm.getLegendData());
                }
                vi++;
            } else {
                vi++;
            }
        }
        // The quabebex reaches the side window only when at least one layer or placement was
        // added.
        if (hasAny) {
            showSideWindow();
            this.owner.addObject(sdl);
        }
    }

    /**
     * The choice list is the project's getUnitNames(1). An empty list makes pLabels[0] throw. A
     * name already used by any loaded layer, compared ignoring case, gets a message instead of a
     * new layer. Without a project only a message is shown.
     */
    public void createLayerArea() {
        if (TinModelBuilder.getProject() != null) {
            Vector v = TinModelBuilder.getProject().getUnitNames(1);
            String[] pLabels = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                pLabels[i] = (String) v.get(i);
            }
            String name = (String) JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("Name der Schicht ?"), MainApp.localize("Auswahl der Schicht"), -1, null, pLabels, pLabels[0]);
            if (name != null) {
                boolean found = false;
                int i2 = 0;
                while (true) {
                    if (i2 >= this.elements.size()) {
                        break;
                    } else if (((Layer) this.elements.get(i2)).getName().compareToIgnoreCase(name) == 0) {
                        found = true;
                        break;
                    } else {
                        i2++;
                    }
                }
                if (!found) {
                    GeologicalUnit model = new GeologicalUnit(name, new LayerSettingsDialog(name));
                    addObject(model);
                    this.objectList.addObject(model);
                    this.documentController.onRecordAdded(model);
                    return;
                }
                JOptionPane.showMessageDialog(this.ownerFrame, MainApp.localize("Schicht schon vorhanden"), MainApp.localize("Schicht :") + name, 0);
                return;
            }
            return;
        }
        Frame frame = this.ownerFrame;
        String message = MainApp.localize("GVS-Datei nicht geladen");
        JOptionPane.showMessageDialog(frame, message + "   :", MainApp.localize("Schichtflaeche erstellen"), 0);
    }

    /**
     * Lowers MainApp.minModelDepth to the smallest fault getMinTopDepth. It never raises it.
     */
    void updateLowestLevel() {
        double lowest = MainApp.minModelDepth;
        for (int i = 0; i < this.elements.size(); i++) {
            if (this.elements.get(i) instanceof Fault) {
                double minD = ((Fault) this.elements.get(i)).getMinTopDepth();
                if (minD < lowest) {
                    lowest = minD;
                }
            }
        }
        if (lowest < MainApp.minModelDepth) {
            MainApp.minModelDepth = lowest;
        }
        // Extensions are rebuilt only after the minimum is final.
        for (int i2 = 0; i2 < this.elements.size(); i2++) {
            if (this.elements.get(i2) instanceof Fault) {
                ((Fault) this.elements.get(i2)).buildVerticalExtension();
            }
        }
    }

    /**
     * Same depth update as updateLowestLevel. Each fault's geometry is then rebuilt, and this
     * starts only after every fault's vertical extension is rebuilt.
     */
    void updateLevelsAndGeometry() {
        double lowest = MainApp.minModelDepth;
        for (int i = 0; i < this.elements.size(); i++) {
            if (this.elements.get(i) instanceof Fault) {
                double minD = ((Fault) this.elements.get(i)).getMinTopDepth();
                if (minD < lowest) {
                    lowest = minD;
                }
            }
        }
        if (lowest < MainApp.minModelDepth) {
            MainApp.minModelDepth = lowest;
        }
        for (int i2 = 0; i2 < this.elements.size(); i2++) {
            if (this.elements.get(i2) instanceof Fault) {
                ((Fault) this.elements.get(i2)).buildVerticalExtension();
            }
        }
        for (int i3 = 0; i3 < this.elements.size(); i3++) {
            if (this.elements.get(i3) instanceof Fault) {
                ((Fault) this.elements.get(i3)).buildFaultGeometry();
            }
        }
    }
}
