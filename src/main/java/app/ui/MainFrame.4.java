package app.ui;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.dialog.LicenseAgreementDialog;
import app.dialog.ModelSettingsDialog;
import app.dialog.OptionsDialog;
import app.dialog.VerticalSliceDialog;
import app.idw.VoxelDialog;
import app.math.LabeledPoint3d;
import app.model.DataLoader;
import app.model.ProjectXmlHandler;
import app.model.ProjectXmlHandler2;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.WellIntersections;
import app.ui3.LineEditorPanel;
import app.ui3.PropertyPane;
import app.ui3.ViewPane;
import app.ui3.ViewSplitPane;
import app.voxel.io.VoxelModel;
import editor.TableEditor;
import java.awt.Dimension;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.Timer;
import profile.DimensionElement;
import profile.ExportLayer;
import profile.Fault;
import profile.DrillLogMap;
import profile.GeologicalUnit;
import profile.GridView;
import profile.Geometry2DLayer;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ProfileEditor;
import profile.RasterMap;
import profile.ShapefileLayer;
import profile.TinViewObject;
import profile.ViewBinding;

/**
 * This is the main window. elements holds the loaded layers in load order, and boreholes maps each
 * quabebex name to its profile.
 */
public final class MainFrame extends JFrame implements ComponentListener, MouseListener {
    JMenuItem printItem;
    JMenuItem closeAllMenuItem;
    private JMenuItem closeItem;
    JMenuItem faultItem;
    private JMenuItem closeItem2;
    JMenuItem exportMenuItem;
    JMenuItem exportProfileItem;
    JMenuItem createProfileItem;
    JMenuItem createSvpItem;
    private JMenuItem modelEditItem;
    private JMenuItem auxiliaryItem;
    private JMenuItem extraItem;
    private final ProgressDialog backupManager;
    final ViewSplitPane objectList;
    final Vector elements;
    final Hashtable boreholes;
    WellIntersections gridModel = null;
    private Vector bindings;
    JMenu editMenu = null;
    JMenu calculationMenu = null;
    JMenu exportMenu2;
    private final Timer autoSaveTimer;
    private boolean busy2 = false;
    MainFrame parentWindow = null;
    JFrame gvsEditorFrame;
    public TableEditor gvsEditor;
    private VoxelModel baseModel = null;
    JComboBox attributeCombo = null;
    Vector importedSections = new Vector();
    private Layer activeSection = null;
    JSplitPane mainSplitPane;
    final PropertyPane mapPanel;
    final ViewPane owner;
    final LineEditorPanel documentController;
    VoxelDialog geoHelper;
    final Vector dataSources = new Vector();
    final ModelSettingsDialog projectSettingsDialog;
    final OptionsDialog programSettingsDialog;

    /**
     * Builds a new attribute combo box with a single "-" entry and stores it in attributeCombo,
     * replacing any earlier one.
     */
    public JComboBox createAttributeCombo() {
        Vector attributes = new Vector();
        attributes.add(new String("-"));
        this.attributeCombo = new JComboBox();
        for (int i = 0; i < attributes.size(); ++i) {
            this.attributeCombo.addItem(attributes.get(i));
        }
        // The size is derived from the font size, for example 12 gives 132 by 18 pixels. Size,
        // maximum size and preferred size all use the same value, so layouts keep the box at that
        // width.
        this.attributeCombo.setSize(new Dimension((int)(MainApp.fontSize * 11.0), (int)(MainApp.fontSize * 1.5)));
        this.attributeCombo.setMaximumSize(new Dimension((int)(MainApp.fontSize * 11.0), (int)((double)MainApp.fontSize * 1.5)));
        this.attributeCombo.setPreferredSize(new Dimension((int)(MainApp.fontSize * 11.0), (int)(MainApp.fontSize * 1.5)));
        this.attributeCombo.addActionListener(new SelectComboListener(this));
        this.attributeCombo.setToolTipText(MainApp.localize("Auswahl der Attributes der Schichtdarstellung"));
        return this.attributeCombo;
    }

    public ViewSplitPane getObjectList() {
        return this.objectList;
    }

    public PropertyPane getMapPanel() {
        return this.mapPanel;
    }

    public Rectangle2D.Double getProjectBounds() {
        return this.objectList.getDataBounds();
    }

    /**
     * Adds every voxel model from an SVP file. The first accepted model becomes the base model,
     * and later ones are linked to it instead of replacing it.
     */
    void openModelFile() {
        Vector filters = new Vector();
        Vector extensions = new Vector();
        filters.add(new String(MainApp.localize("Project-FILE *.SVP")));
        extensions.add(new String("SVP"));
        String fileName = FileDialogs.openFile(MainApp.localize("Voxel-Modell einlesen"), filters, extensions, this);
        if (fileName != null) {
            // Only a file with the SVP extension marks the session as exported and records its
            // name.
            if (FileArchiveUtil.getExtension(fileName).compareToIgnoreCase("SVP") == 0) {
                MainApp.isBidExported = true;
                MainApp.sessionName = fileName;
            }
            ProjectXmlHandler2 projectParser = null;
            try {
                projectParser = new ProjectXmlHandler2(fileName);
            }
            catch (Exception ue) {
                System.out.println(" Unable to read " + fileName);
                JOptionPane.showMessageDialog(this.parentWindow, (Object)MainApp.localize("Ungueltige Projektdatei"), String.valueOf(MainApp.getAppTitle()) + " Version " + "8.2.2  December 2021", 2);
                this.setBusy(false);
                return;
            }
            Vector voxelModelList = projectParser.getVoxels();
            if (voxelModelList.size() > 0) {
                for (int i = 0; i < voxelModelList.size(); ++i) {
                    VoxelModel voxel = (VoxelModel)voxelModelList.get(i);
                    if (MainApp.canAddLayer((Layer)voxel)) {
                        this.addObject((Layer)voxel);
                        this.objectList.addLayer((Layer)voxel);
                        if (this.baseModel != null) {
                            this.baseModel.getLinkedModels().addModel(voxel);
                        } else {
                            this.baseModel = voxel;
                        }
                        this.documentController.onRecordAdded(voxel);
                        this.refreshAllViews();
                    }
                }
            }
        }
    }

    /**
     * The project file is chosen through a dialog. Both editions accept SVP and GSIPR files; only
     * the order of the filters differs.
     */
    void openProject() {
        this.syncRunState();
        Vector filters = new Vector();
        Vector extensions = new Vector();
        if (!MainApp.isReaderEdition) {
            filters.add(new String(MainApp.localize("MODEL-FILE *.SVP")));
            extensions.add(new String("SVP"));
            filters.add(new String(MainApp.localize("Projekt *.GSIPR")));
            extensions.add(new String("GSIPR"));
        } else {
            filters.add(new String(MainApp.localize("Projekt *.GSIPR")));
            extensions.add(new String("GSIPR"));
            filters.add(new String(MainApp.localize("MODEL-FILE *.SVP")));
            extensions.add(new String("SVP"));
        }
        String fileName = FileDialogs.openFile(MainApp.localize("Projekt oeffnen"), filters, extensions, this);
        if (fileName != null) {
            try {
                // The handler is built here only for its effect on MainApp.referencedProject. If a
                // referenced project is set, it is loaded before the chosen file. A failure in
                // this step is only printed, and the chosen file still loads.
                new ProjectXmlHandler(fileName);
                if (MainApp.referencedProject != null) {
                    this.loadProject(MainApp.referencedProject);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // The export flag is cleared while the chosen file loads, so its layers are not marked
            // read-only. The flag is set again afterwards so the session stays exported.
            if (MainApp.referencedProject != null) {
                MainApp.isBidExported = false;
            }
            this.loadProject(fileName);
            if (MainApp.referencedProject != null) {
                MainApp.isBidExported = true;
            }
        }
    }

    /**
     * This method loads a project file into this frame. It holds the busy flag and hides the
     * legend while it runs. Layers from each category are added only when MainApp.canAddLayer
     * accepts them, and they are added in file-section order.
     */
    void loadProject(String fileName) {
        this.setBusy(true);
        MainApp.showLegend = false;
        // The labelled block lets a successful load break out of the polling loop and fall through
        // to the common finishing steps below.
        load: {
            if (fileName != null) {
                ProjectXmlHandler2 projectParser;
                System.out.println(new StringBuilder( " ______________   LOADING  _____________").append(fileName).toString());
                long startTime = System.currentTimeMillis();
                try {
                    projectParser = new ProjectXmlHandler2(fileName);
                }
                catch (Exception ue) {
                    System.out.println(" Unable to read " + fileName);
                    JOptionPane.showMessageDialog(this.parentWindow, (Object)MainApp.localize("Ungueltige Projektdatei"), String.valueOf(MainApp.getAppTitle()) + " Version " + "8.2.2  December 2021", 2);
                    this.setBusy(false);
                    return;
                }
                // Waits up to 15 seconds for the parser to report a valid project
                do {
                    // The parser reports success only through its parsed flag. If the flag is not
                    // set, this loop keeps polling until 15000 ms have passed since startTime.
                    // startTime is taken before the parser is built, so parse time counts against
                    // that limit.
                    if (projectParser.parsed) {
                        MainApp.addRecentProject(fileName);
                        this.setProgress(5);
                        // SVP and JAR files open as exported sessions. The model edit item is
                        // removed from the edit menu, and the export submenu is also removed when
                        // settings are loaded.
                        if (FileArchiveUtil.getExtension(fileName).compareToIgnoreCase("SVP") == 0 || FileArchiveUtil.getExtension(fileName).compareToIgnoreCase("JAR") == 0) {
                            MainApp.isBidExported = true;
                            MainApp.sessionName = fileName;
                            this.editMenu.remove(this.modelEditItem);
                            if (MainApp.settingsLoaded) {
                                this.editMenu.remove(this.exportMenu2);
                            }
                            LicenseAgreementDialog disclaimer = new LicenseAgreementDialog(this.parentWindow, "License agreement", "StartUp.rtf", fileName);
                            // A declined licence aborts the load before anything is added and
                            // before the autosave timer is stopped.
                            if (disclaimer.isRequired()) {
                                disclaimer.showDialog();
                                if (disclaimer.getResult() == "OK" && !disclaimer.isAccepted()) {
                                    this.setBusy(false);
                                    return;
                                }
                            }
                        }
                        // Autosave stays off for the whole load. It restarts at the end only
                        // outside the reader edition.
                        this.autoSaveTimer.stop();
                        this.objectList.setEditable(true);
                        this.setProgress(5);
                        // Each external path is resolved, and the resolved form replaces the
                        // stored path. A path that cannot be resolved is set to null, so later
                        // steps skip that file.
                        if (MainApp.gvsFile != null) {
                            System.out.println(new StringBuilder("GVS-URL : ").append(MainApp.gvsFile).toString());
                            String gvsName = FileArchiveUtil.resolvePath(MainApp.gvsFile);
                            if (gvsName != null) {
                                System.out.println(new StringBuilder("GVS-Name : ").append(gvsName).toString());
                                MainApp.gvsFile = gvsName;
                                TinModelBuilder.setProject(new ColumnFormatter(MainApp.gvsFile));
                                this.updateLayerCombo();
                                this.gvsEditor.loadFile(MainApp.gvsFile);
                            } else {
                                MainApp.gvsFile = null;
                            }
                        }
                        this.setProgress(10);
                        if (MainApp.legendPath != null ) {
                            String legName = FileArchiveUtil.resolvePath(MainApp.legendPath);
                            if (legName != null) {
                                MainApp.getViewSettings().loadLegend(legName);
                                MainApp.legendPath = legName;
                            } else {
                                MainApp.legendPath = null;
                            }
                        }
                        if (MainApp.plgPath != null) {
                            String plgName = FileArchiveUtil.resolvePath(MainApp.plgPath);
                            if (plgName != null) {
                                MainApp.getLegendNvSource().load(plgName);
                                // gridModel is dereferenced here. It starts as null, so it must be
                                // set before a project with a PLG path is loaded.
                                this.gridModel.setLegendSource(MainApp.legendNvSource);
                                MainApp.plgPath = plgName;
                            } else {
                                MainApp.plgPath = null;
                            }
                        }
                        // The 3D objects are kept as bindings. Their names are matched against
                        // layer names after all layers are loaded.
                        this.bindings = projectParser.getObjects3D();
                        Vector logList = projectParser.getBoreholes();
                        System.out.println(new StringBuilder("Loaded drill-logs :").append(logList.size()).toString());
                        int logCount = 0;
                        for (int i = 0; i < logList.size(); ++i) {
                            LabeledPoint3d p = (LabeledPoint3d)logList.get(i);
                            // Entries labelled Coordinate, in any case, are not boreholes and are
                            // skipped. When a label already exists, the existing profile is kept
                            // and only its tag is updated.
                            if (p.label.compareToIgnoreCase("Coordinate") == 0) continue;
                            if (this.boreholes.get(p.label) == null) {
                                QuabebexProfile newProfile = new QuabebexProfile(p.label, p.x, p.y, p.z);
                                if (p.comment != null) {
                                    newProfile.setComment(p.comment);
                                }
                                if (p.tag != null) {
                                    newProfile.setTag(p.tag);
                                    newProfile.refresh();
                                }
                                // With restrictLayers set, at most 5 new boreholes are added.
                                // logCount counts only the profiles that were actually stored.
                                if (MainApp.restrictLayers) {
                                    if (logCount < 5) {
                                        this.boreholes.put(newProfile.getName(), newProfile);
                                        ++logCount;
                                    }
                                } else {
                                    this.boreholes.put(newProfile.getName(), newProfile);
                                    ++logCount;
                                }
                                continue;
                            }
                            QuabebexProfile profile = (QuabebexProfile)this.boreholes.get(p.label);
                            if (p.tag == null) continue;
                            profile.setTag(p.tag);
                            profile.refresh();
                        }
                        System.out.println(new StringBuilder("Added drill-logs :").append(logCount).toString());
                        this.setProgress(15);
                        // The BLG and EBID files are applied to the quabebex table, so they must
                        // come after the drill-log loop has filled it.
                        if (MainApp.blgFile != null) {
                            String blgName = FileArchiveUtil.resolvePath(MainApp.blgFile);
                            if (blgName != null) {
                                this.loadSettings(blgName, this.boreholes);
                                MainApp.blgFile = blgName;
                            } else {
                                MainApp.blgFile = null;
                            }
                        }
                        if (MainApp.ebidFile != null) {
                            String ebidName = FileArchiveUtil.resolvePath(MainApp.ebidFile);
                            if (ebidName != null) {
                                DataLoader.loadSecondDataFile((Hashtable)this.boreholes, ebidName);
                                MainApp.ebidFile = ebidName;
                            } else {
                                MainApp.ebidFile = null;
                            }
                        }
                        this.setProgress(20);
                        if (MainApp.plgFile != null) {
                            String plgName = FileArchiveUtil.resolvePath(MainApp.plgFile);
                            if (plgName != null) {
                                this.saveSettings(plgName, this.boreholes);
                                MainApp.plgFile = plgName;
                            } else {
                                MainApp.plgFile = null;
                            }
                        }
                        MainApp.bidColumns = projectParser.getBidColumnNames();
                        Vector drillLogs = projectParser.getDrillLogs();
                        if (drillLogs.size() > 0) {
                            for (int i = 0; i < drillLogs.size(); ++i) {
                                DrillLogMap drilllog = (DrillLogMap)drillLogs.get(i);
                                if (MainApp.canAddLayer((Layer)drilllog)) {
                                    if (MainApp.viewer != null) {
                                        // The viewer is attached before the layer is added, so the
                                        // layer has it from the start.
                                        drilllog.setViewer(MainApp.viewer);
                                    }
                                    this.addObject((Layer)drilllog);
                                    this.objectList.addLayer((Layer)drilllog);
                                    this.documentController.onRecordAdded((Layer)drilllog);
                                }
                            }
                        }
                        this.setProgress(25);
                        Vector gridViews = projectParser.getGridViews();
                        if (gridViews.size() > 0) {
                            for (int i = 0; i < gridViews.size(); ++i) {
                                HeightGridLayer grid = (HeightGridLayer)gridViews.get(i);
                                if (MainApp.canAddLayer((Layer)grid)) {
                                    if (MainApp.viewer != null) {
                                        grid.setViewer(MainApp.viewer);
                                    }
                                    this.addObject((Layer)grid);
                                    this.objectList.addLayer((Layer)grid);
                                    this.documentController.onRecordAdded((Layer)grid);
                                }
                            }
                        }
                        this.setProgress(30);
                        Vector geoFactorViews = projectParser.getGeoFactorViews();
                        if (geoFactorViews.size() > 0) {
                            for (int i = 0; i < geoFactorViews.size(); ++i) {
                                GridView gv = (GridView)geoFactorViews.get(i);
                                if (MainApp.canAddLayer((Layer)gv)) {
                                    if (MainApp.viewer != null) {
                                        gv.setViewer(MainApp.viewer);
                                    }
                                    this.addObject((Layer)gv);
                                    this.objectList.addLayer((Layer)gv);
                                }
                            }
                        }
                        this.setProgress(40);
                        Vector voxelModels = projectParser.getVoxels();
                        if (voxelModels.size() > 0) {
                            for (int i = 0; i < voxelModels.size(); ++i) {
                                VoxelModel voxeo = (VoxelModel)voxelModels.get(i);
                                if (MainApp.canAddLayer((Layer)voxeo)) {
                                    if (MainApp.isToolbarVisible) {
                                        this.attachVoxelItem.setEnabled(true);
                                    }
                                    this.addObject((Layer)voxeo);
                                    // The first voxel model becomes the base model. Unlike
                                    // openModelFile, later voxel models here are not linked to it.
                                    if (this.baseModel == null) {
                                        this.baseModel = voxeo;
                                    }
                                    this.objectList.addLayer((Layer)voxeo);
                                    this.documentController.onRecordAdded((Layer)voxeo);
                                }
                            }
                        }
                        Vector geometryList = projectParser.getGeometries();
                        if (geometryList.size() > 0) {
                            for (int i = 0; i < geometryList.size(); ++i) {
                                Geometry2DLayer go = (Geometry2DLayer)geometryList.get(i);
                                if (MainApp.canAddLayer((Layer)go)) {
                                    this.addObject((Layer)go);
                                    this.objectList.addLayer((Layer)go);
                                }
                            }
                        }
                        this.setProgress(50);
                        // Units are loaded only when a GVS project is set. That is why the GVS
                        // file has to be resolved and loaded earlier in this method.
                        if (TinModelBuilder.getProject() != null) {
                            Vector units = projectParser.getUnits();
                            if (units.size() > 0) {
                                // The units share the progress range 50 to 70. For example, 8
                                // units give 2.5 per unit, and the last unit reports 50 + 17 = 67.
                                // The step uses the loop index, so skipped units still advance the
                                // bar.
                                double progressStep = (double)20 / (double)units.size();
                                for (int i = 0; i < units.size(); ++i) {
                                    GeologicalUnit gb = (GeologicalUnit)units.get(i);
                                    if (MainApp.canAddLayer((Layer)gb)) {
                                        this.addObject((Layer)gb);
                                        this.objectList.addLayer((Layer)gb);
                                        this.documentController.onRecordAdded((Layer)gb);
                                        gb.refresh();
                                        this.setProgress(50 + (int)(progressStep * (double)i));
                                    }
                                }
                            }
                        } else {
                            System.out.println("Units not loaded - no GVS available");
                        }
                        this.setProgress(70);
                        Vector voronoi = projectParser.getVoronoiDiagrams();
                        if (voronoi.size() > 0) {
                            for (int i = 0; i < voronoi.size(); ++i) {
                                ExportLayer diagram = (ExportLayer)voronoi.get(i);
                                if (MainApp.canAddLayer((Layer)diagram)) {
                                    this.addObject((Layer)diagram);
                                    this.objectList.addLayer((Layer)diagram);
                                }
                            }
                        }
                        this.setProgress(75);

                        Vector numericalValues = projectParser.getNumericalValues();
                        if (numericalValues.size() > 0) {
                            for (int i = 0; i < numericalValues.size(); ++i) {
                                DimensionElement nrlc = (DimensionElement)numericalValues.get(i);
                                // Well intersections are attached before the canAddLayer check, so
                                // rejected elements receive them as well.
                                nrlc.setWellIntersections(this.gridModel);
                                if (MainApp.canAddLayer((Layer)nrlc)) {
                                    this.addObject((Layer)nrlc);
                                    this.objectList.addLayer((Layer)nrlc);
                                    nrlc.setEditMode(false);
                                }
                            }
                        }
                        this.setProgress(80);

                        Vector dtmList = projectParser.getTins();
                        if (dtmList.size() > 0) {
                            for (int i = 0; i < dtmList.size(); ++i) {
                                TinViewObject dtm = (TinViewObject)dtmList.get(i);
                                if (MainApp.canAddLayer((Layer)dtm)) {
                                    this.addObject((Layer)dtm);
                                    this.objectList.addLayer((Layer)dtm);
                                    this.documentController.onRecordAdded((Layer)dtm);
                                    System.out.println(new StringBuilder("TIN ").append(dtm.getName()).toString());
                                }
                            }
                        }

                        Vector shapes = projectParser.getShapes();
                        if (shapes.size() > 0) {
                            for (int i = 0; i < shapes.size(); ++i) {
                                ShapefileLayer shape = (ShapefileLayer)shapes.get(i);
                                if (MainApp.canAddLayer((Layer)shape)) {
                                    if (MainApp.viewer != null) {
                                        shape.setViewer(MainApp.viewer);
                                    }
                                    this.addObject((Layer)shape);
                                    this.dataSources.add(shape);
                                    this.objectList.addLayer((Layer)shape);
                                    this.documentController.onRecordAdded((Layer)shape);
                                    shape.updateMenus();
                                    System.out.println(new StringBuilder("Shape ").append(shape.getName()).toString());
                                }
                            }
                        }

                        Vector sections = projectParser.getSections();
                        if (sections.size() > 0) {
                            for (int i = 0; i < sections.size(); ++i) {
                                Fault fault = (Fault)sections.get(i);
                                if (MainApp.canAddLayer((Layer)fault)) {
                                    if (MainApp.viewer != null) {
                                        fault.setViewer(MainApp.viewer);
                                    }
                                    this.addObject((Layer)fault);
                                    this.objectList.addLayer((Layer)fault);
                                    this.documentController.onRecordAdded((Layer)fault);
                                    System.out.println(new StringBuilder("Fault ").append(fault.getName()).toString());
                                }
                            }
                        }

                        this.setProgress(65);
                        Vector profileList = projectParser.getProfileViews();
                        if (profileList.size() > 0) {
                            for (int i = 0; i < profileList.size(); ++i) {
                                ProfileEditor section = (ProfileEditor)profileList.get(i);
                                if (MainApp.canAddLayer((Layer)section)) {
                                    this.addObject((Layer)section);
                                    this.objectList.addLayer((Layer)section);
                                    this.documentController.onRecordAdded(section);
                                    // Loaded profile sections are also recorded in
                                    // importedSections.
                                    this.importedSections.add((Object)section);
                                    System.out.println(new StringBuilder("Section ").append(section.getName()).toString());
                                }
                            }
                        }
                        this.setProgress(70);
                        // Vertical slices bypass canAddLayer and are passed straight to
                        // loadDataFile.
                        Vector slices = projectParser.getVerticalSlices(this);
                        if (slices.size() > 0) {
                            for (int i = 0; i < slices.size(); ++i) {
                                VerticalSliceDialog v = (VerticalSliceDialog)slices.get(i);
                                this.loadDataFile(v);
                            }
                        }
                        this.setProgress(75);
                        // iniFileName names the layer to activate. Only TIN and height-grid layers
                        // are compared, case-insensitively, and the search stops at the first
                        // match.
                        String activeObject = MainApp.iniFileName;
                        if (activeObject != null) {
                            for (int i = 0; i < this.elements.size(); ++i) {
                                String name;
                                if (this.elements.get(i) instanceof TinViewObject) {
                                    TinViewObject ds = (TinViewObject)this.elements.get(i);
                                    name = ds.getName();
                                    if (name.compareToIgnoreCase(activeObject) == 0) {
                                        MainApp.setActiveLayer((Layer)ds);
                                        System.out.println(new StringBuilder("DTM =").append(name).toString());
                                        break;
                                    }
                                }
                                if (this.elements.get(i) instanceof HeightGridLayer) {
                                    HeightGridLayer ds = (HeightGridLayer)this.elements.get(i);
                                    name = ds.getName();
                                    if (name.compareToIgnoreCase(activeObject) == 0) {
                                        MainApp.setActiveLayer((Layer)ds);
                                        System.out.println(new StringBuilder("DTM =").append(name).toString());
                                        break;
                                    }
                                }
                            }
                        }
                        Vector maps = projectParser.getImageMaps();
                        if (maps.size() > 0) {
                            for (int i = 0; i < maps.size(); ++i) {
                                RasterMap map = (RasterMap)maps.get(i);
                                if (MainApp.canAddLayer((Layer)map)) {
                                    if (MainApp.viewer != null) {
                                        map.setViewer(MainApp.viewer);
                                    }
                                    this.addObject((Layer)map);
                                    this.objectList.addLayer((Layer)map);
                                    this.documentController.onRecordAdded((Layer)map);
                                    System.out.println(new StringBuilder("Map ").append(map.getName()).toString());
                                }
                            }
                        }
                        this.setProgress(80);
                        // Below 40 sections, each section is rebuilt during the load. Above 40,
                        // the user is warned that sections must be refreshed by hand.
                        int sectionCount = 0;
                        for (int i = 0; i < this.elements.size(); ++i) {
                            if (!(this.elements.get(i) instanceof ProfileEditor)) continue;
                            ++sectionCount;
                        }
                        if (sectionCount < 40) {
                            for (int i = 0; i < this.elements.size(); ++i) {
                                if (!(this.elements.get(i) instanceof ProfileEditor)) continue;
                                ((ProfileEditor)this.elements.get(i)).rebuild();
                            }
                        }
                        System.out.println("Sections refreshed");
                        this.setProgress(90);
                        this.setTitle(String.valueOf(fileName) + "- " + MainApp.getAppTitle() + " Version " + "8.2.2  December 2021");
                        // Binding objects are added to the object list only if the file contains
                        // any.
                        if (this.bindings.size() > 0) {
                            this.objectList.addObjects(this.bindings);
                        }
                        if (MainApp.isReaderEdition) {
                            this.updateMissingLogs();
                        }
                        // Duplicate names are resolved pairwise, and each later copy gets "(1)"
                        // appended. Three layers named A become A, A(1) and A(1)(1): after the
                        // first rename, the second and third are compared again. This runs before
                        // bindings are applied, and bindings match by name, so only the first
                        // layer keeps a binding saved under the shared name.
                        for (int i = 0; i < this.elements.size() - 1; ++i) {
                            Layer v1 = (Layer)this.elements.get(i);
                            for (int j = i + 1; j < this.elements.size(); ++j) {
                                Layer v2 = (Layer)this.elements.get(j);
                                if (v1.getName().compareTo(v2.getName()) != 0) continue;
                                System.out.println(new StringBuilder("ViewObject Name doppelt ").append(v2.getName()).toString());
                                v2.setName(String.valueOf(v2.getName()) + "(1)");
                            }
                        }

                        boolean showParent = true;
                        MainApp.showLegend = false;

                        for (int i = 0; i < this.elements.size(); ++i) {
                            Layer v = (Layer)this.elements.get(i);
                            // Exported sessions make every element read-only. This includes layers
                            // loaded earlier into this frame, not only the ones from this file.
                            if (MainApp.isBidExported) {
                                v.setReadOnly(true);
                            }
                            // Bindings are scanned from last to first, and every match is applied.
                            // When two bindings share a name, the one earlier in the list is
                            // applied last and wins.
                            for (int j = this.bindings.size() - 1; j >= 0; --j) {
                                ViewBinding o = (ViewBinding)this.bindings.get(j);
                                if (o.name.compareTo(v.getName()) != 0) continue;
                                // Any binding that matches a GeologicalUnit stops the object list
                                // from being expanded at the end.
                                if (v instanceof GeologicalUnit) {
                                    showParent = false;
                                }
                                v.displayState = o.displayState;
                                if (o.style != null) {
                                    v.setStyle(o.style);
                                }
                                if (o.hasLabel) {
                                    v.setLabelShown(true);
                                    v.setLabelText(o.labelText);
                                }
                                // A hidden binding removes the layer from both display and
                                // listing. A visible binding never calls setDisplayed(true), so it
                                // leaves the current state as it is.
                                if (!o.visible) {
                                    v.setDisplayed(false);
                                    v.setListed(false);
                                }
                                // Profile editors never have their active or checked flags changed
                                // here. An active one is remembered so it can be selected once
                                // loading finishes, and if several are active the last one applied
                                // is kept.
                                if (!(v instanceof ProfileEditor)) {
                                    if (!o.active) {
                                        v.setActive(false);
                                        v.setChecked(false);
                                    } else {
                                        v.setActive(true);
                                        v.setChecked(true);
                                    }
                                } else if (o.active) {
                                    this.activeSection = (Layer)v;
                                }
                            }
                        }

                        // The tree is expanded only when no binding matched a GeologicalUnit.
                        if (showParent) {
                            this.objectList.expandAll();
                        }
                        if (!MainApp.isReaderEdition) {
                            this.autoSaveTimer.start();
                        }
                        // After a successful load, close-all and the calculation menu are disabled
                        // and the second close item is enabled.
                        this.closeAllMenuItem.setEnabled(false);
                        this.calculationMenu.setEnabled(false);
                        this.setProgress(100);
                        System.out.println(new StringBuilder("Time to load project file :").append((System.currentTimeMillis() - startTime)).append(" ms").toString());
                        if (this.backupManager != null) {
                            this.backupManager.close();
                        }
                        // Exaggeration and layouts are applied after all layers exist, so the
                        // refresh covers them.
                        this.mapPanel.setVerticalExaggeration(projectParser.getVerticalExaggeration());
                        this.mapPanel.refresh();
                        this.documentController.setSectionExaggeration(projectParser.getSectionExaggeration());
                        if (projectParser.getCrossSectionLayout() != null) {
                            this.documentController.setCrossSectionLayout(projectParser.getCrossSectionLayout());
                        }
                        if (projectParser.getSingleLogLayout() != null) {
                            this.owner.addObject(projectParser.getSingleLogLayout());
                            this.owner.applyEdit();
                        }
                        if (projectParser.getSyntheticLogLayout() != null) {
                            this.owner.setHoverStyle(projectParser.getSyntheticLogLayout());
                            this.owner.applyEdit();
                        }
                        if (MainApp.viewer != null) {
                            this.attachDialog(MainApp.viewer);
                        }
                        this.closeItem2.setEnabled(true);
                        // The active section is selected last, after the cross-section layout has
                        // been set.
                        if (this.activeSection != null) {
                            this.documentController.selectLine(this.activeSection);
                            this.activeSection.treeItem.setSelected(true);
                        }
                        if (sectionCount > 40) {
                            MainApp.showWarning(MainApp.localize("Profilschnitte muessen manuell aktualisiert werden"), MainApp.localize("Aktualisieren der Profilschnitte"));
                        }
                        break load;
                    }
                } while (System.currentTimeMillis() - startTime <= 15000L);
                // This is the timeout path. The progress dialog is closed, the export flag is
                // cleared, autosave is restarted and the object list is made read-only again.
                if (this.backupManager != null) {
                    this.backupManager.close();
                }
                JOptionPane.showMessageDialog(MainApp.mainFrame, new StringBuilder(String.valueOf(fileName)).append(" is not a valid project file").toString(), "No project loaded !", 0);
                this.setProgress(0);
                MainApp.isBidExported = false;
                this.autoSaveTimer.start();
                this.objectList.setEditable(false);
                return;
            }
        }
        // A null file name jumps straight here. A successful load also reaches this point through
        // break load. The legend is shown again and the busy flag is cleared.
        MainApp.showLegend = true;
        this.objectList.setEditable(false);
        this.refreshAllViews();
        this.setProgress(0);
        this.documentController.updateView();
        this.setBusy(false);
    }
}
