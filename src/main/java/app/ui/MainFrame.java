/*
 * Builds and runs the program's main window. It owns the shared list of loaded layers and keeps
 * the 2D view, the 3D view, the section editor, the side quabebex window and the legend in step
 * whenever objects are added, removed or recalculated. The constructor reads the licence state and
 * the screen layout, sets the look and feel and fonts, builds menus whose listeners call back into
 * this frame, and may open a start project. New data enters through loadProject or a create or
 * import method, which sends each object through addObject (renaming, bounds, menu state, saved
 * binding) and then registers it with the views. The other methods export layers, grids, voxels
 * and shapes, clip faults against unit surfaces, and save projects or packages, reporting work
 * through setBusy and setProgress, while much shared state sits in static MainApp fields whose
 * values depend on call order.
 */
package app.ui;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.print.PrinterJob;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.plaf.FontUIResource;
import app.MainApp;
import app.dialog.AboutDialog;
import app.dialog.CalculationDialog;
import app.dialog.ModelSettingsDialog;
import app.dialog.OptionsDialog;
import app.dialog.ViewListener;
import app.idw.GridDialog;
import app.idw.VoxelDialog;
import app.model.ProjectXmlHandler;
import app.model2.TinModelBuilder;
import app.ui2.BoundingBox;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.FaultRegistry;
import app.ui2.LegacyLegendPanel;
import app.ui2.LogWindow;
import app.ui2.MetadataEditor;
import app.ui2.TextFrame;
import app.ui2.WellIntersections;
import app.ui3.ItemListPane;
import app.ui3.LegendFrame;
import app.ui3.LineEditorPanel;
import app.ui3.PropertyPane;
import app.ui3.TreeNodeData;
import app.ui3.ViewPane;
import app.ui3.ViewSplitPane;
import app.ui4.AppDialog;
import app.voxel.io.VoxelModel;
import editor.LegendEditor;
import editor.TableEditor;
import image.JarImageLoader;
import profile.ProfileEditor;
import profile.ui.ModelViewerDialog;
import torlevan.ViewerWindow;
import app.CrossSectionLayout;
import app.quabebex.QuabebexProfile;
import app.dialog.LayerSettingsDialog;
import app.dialog.TinDisplayDialog;
import app.dialog.VoronoiDialog;
import app.math.Point3d;
import app.ui2.GeometryUtil;
import app.ui2.PolygonSet;
import app.voxel.io.ModelPlacement;
import app.voxel.io.VoxelViewDialog;
import contour.ElevationGrid;
import contour.TriangleMesh;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import profile.ContourLayer;
import profile.DimensionElement;
import profile.DrillLogMap;
import profile.ExportLayer;
import profile.Fault;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.GridSession;
import profile.GridView;
import profile.HeightGridLayer;
import profile.HorizontalSliceLayer;
import profile.HorizontalSliceLayer2;
import profile.Layer;
import profile.RasterMap;
import profile.ShapefileLayer;
import profile.TinViewObject;
import profile.ViewBinding;
import java.awt.event.ComponentEvent;
import java.awt.geom.Area;
import mesh.split.TriangleSplitter;
import app.dialog.LicenseAgreementDialog;
import app.dialog.VerticalSliceDialog;
import app.math.LabeledPoint3d;
import app.model.DataLoader;
import app.model.ProjectXmlHandler2;
import app.model2.ColumnFormatter;
import java.awt.geom.Rectangle2D;
import app.dialog.FixGeofactorsDialog;
import app.dialog.ImportedFile;
import app.dialog.ProjectSaveDialog;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.shapefile.PointShape;
import app.shapefile.ShapefileExporter;
import contour.ContourImage;
import image.ImageLoader;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import app.GridLayout2;
import app.dialog.GridSaveDialog;
import java.io.File;
import java.awt.geom.Line2D;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import app.dialog.VoxelModelDialog;
import app.ui2.MathUtil;
import app.voxel.io.SpanTable;
import app.ui2.LicenseCheck;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import app.dialog.ExportDialog;
import app.galmelia.GalmeliaExporter;
import app.shapefile.EdgeGroupSource;
import app.shapefile.NodeLayerSource;
import app.shapefile.PolygonRecord;
import app.ui2.EditablePath;

/**
 * Listens to its own component events so the docked quabebex side window follows the frame's moves
 * and resizes, and to mouse entry so the cursor chosen by setBusy is restored whenever the pointer
 * comes back.
 */
public final class MainFrame extends JFrame implements ComponentListener, MouseListener {
    /**
     * The pane shown inside quabebexFrame. The section editor and the 2D view both get it as their
     * borehole view, synthetic SDL quabebex profiles from createSdlAtPoint are added to it, and
     * loadProject sets its layouts from the project file.
     */
    final ViewPane logViewPane;

    AboutDialog aboutDialog = null;

    JMenuItem actionMenuItem;

    /**
     * Runs the backup listener. Its period comes from MainApp.backupInterval in minutes.
     * loadProject stops it while objects are added and starts it again afterwards outside the
     * reader edition, and also restarts it on the timeout path.
     */
    private final Timer autoSaveTimer;

    /**
     * Guards setBusy, so a call with the value already set does nothing. Calls do not nest: one
     * setBusy(false) ends the busy state for every caller, including an outer method that set it
     * first.
     */
    private boolean busy = false;

    /**
     * Read together with viewsDetached by the component handlers; while it is true they do not
     * move or hide the side window.
     */
    private boolean busy2 = false;

    JMenuItem horizonCalcItem = null;

    /**
     * Starts disabled in createMenus and is enabled by addObject once a GeologicalUnit is added,
     * together with horizonCalcItem, commonBottomItem, faultIntersectionItem and updateLayersItem.
     */
    private JMenuItem calcAllSurfacesItem = null;

    /**
     * Enabled in createMenus and disabled by addObject as soon as a VoxelModel is added.
     * setRestrictAreaEnabled dereferences it, so that method may only run after createMenus.
     */
    private JMenuItem restrictAreaItem = null;

    JMenuItem commonBottomItem = null;

	/**
	 * Cursor last set by setBusy.
	 */
	private Cursor currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    private JMenuItem updateLayersItem;

    private JMenuItem exitMenuItem = null;

    /**
     * Pixel position of the main divider, used when restoreViews docks detached views back into
     * the frame.
     */
    int mainDividerLocation = 400;

    /**
     * The profile editor whose saved binding was marked active in the last loaded project.
     * loadProject selects it in the section editor and checks it once all objects are in.
     */
    private Layer activeSection = null;

    JMenu recentProjectsMenu = null;

    /**
     * Set by the constructor to the widest screen found; the frame's first size and
     * MainApp.screenWidth and screenHeight are taken from its bounds.
     */
    private GraphicsDevice primaryDevice = null;

    /**
     * The second screen device when more than one is present, otherwise null.
     */
    GraphicsDevice secondScreen = null;

    private GraphicsDevice thirdScreen = null;

    private GraphicsDevice fourthScreen = null;

    JMenuItem digitalElevationItem;

    private JMenuItem geometry2DItem;

    private JMenuItem attachVoxelItem;

    JMenuItem clipMenuItem;

    /**
     * Pixel position of the divider between the 2D and 3D views, used by restoreViews when it
     * docks detached views.
     */
    int viewsDividerLocation = 400;

    JSplitPane mainSplitPane;

    JMenu importMenu;

    /**
     * Parameter table built over the quabebex table. It is created in the constructor right after
     * MainApp.parameterLegend, and loadProject, the parameter layers and loadParameterFile all
     * reach it.
     */
    WellIntersections wellIntersections = null;

    final ModelSettingsDialog projectSettingsDialog;

    final OptionsDialog programSettingsDialog;

    JMenu addMenu;

    GridDialog idw2dDialog;

    VoxelDialog idw3dDialog;

    /**
     * Size restoreViews gives the frame while docking detached views; restoreViews later resizes
     * the frame to the first screen in any case.
     */
    Dimension defaultSize = new Dimension(800, 600);

    /**
     * Location restoreViews gives the frame while docking detached views, before it centres the
     * frame again.
     */
    Point defaultLocation = new Point();

    /**
     * The last value passed to setProgress. A call with the same value returns at once, and 0
     * always resets it.
     */
    private int lastProgress = 0;

    /**
     * When true, restoreViews makes addMenu visible again; modellingMenuWasVisible does the same
     * for modellingMenu.
     */
    boolean addMenuWasVisible = true;

    boolean modellingMenuWasVisible = true;

    /**
     * Screen positions of the three views. The constructor sets them to null, so the first
     * restoreViews call records the docked positions; later calls with detached views save the
     * frames' positions here.
     */
    Point twoDLocation = new Point();

    Point sectionLocation = new Point();

    Point threeDLocation = new Point();

    /**
     * Legend list built over the shared elements list; refreshAllViews and updateLayerLegendPanel
     * repaint it.
     */
    private ItemListPane legendPane;

    JMenuItem openProjectItem;

    private JMenuItem loadSectionsItem;

    JMenuItem openForTransformationItem;

    JMenuItem digitalMapItem;

    JMenuItem exportProfileItem;

    /**
     * Filled by applyBounds with the profile editors it takes out before adding their clipped
     * pieces.
     */
    private Vector removedSections;

    /**
     * ViewBinding entries read from the last project file. addObject copies colour, sub folder and
     * link from the entry whose name matches exactly, and loadProject applies the display and
     * visibility state once all objects exist.
     */
    private Vector bindings;

    JMenuItem profileCutItem;

    JMenu modellingMenu;

    AppDialog multiCriteriaDialog;

    ModelViewerDialog viewer;

    private JProgressBar progressBar;

    /**
     * Quabebex profiles keyed by name. loadProject fills it, the BLG, EBID and parameter loaders
     * write into its entries, and collectIntersections reads it.
     */
    final Hashtable boreholes;

    /**
     * Running extent of every added object. addObject only widens it, while computeExtent and
     * computeSolidExtent reset it and rebuild it in place. The minima start near 1e33, maxX and
     * maxZ near -1e33 and maxY at -10332.0, so the first real bounds replace the minima and the
     * low maxima.
     */
    final BoundingBox boundingBox = new BoundingBox(9.999999944957273E32d, 9.999999944957273E32d, 9.999999944957273E32d, -9.999999944957273E32d, -10332.0d, -9.999999944957273E32d);

    /**
     * The section editor shown below the 2D and 3D views. Most new objects reach it through
     * onRecordAdded, and setBusy passes the busy state to its tree and canvas.
     */
    final LineEditorPanel sectionPane;

    // the section window
    JFrame sectionFrame = new JFrame("Section-View");

    Dimension sectionFrameSize = new Dimension(800, 200);

    JMenuItem printItem;

    JMenuItem aboutMenuItem;

    JMenuItem undoItem;

    Vector undoSteps = new Vector<>();

    /**
     * Profile editors made by createProfile, createScsProfile and loadDataFile, or read by
     * loadProject; getSections returns this list.
     */
    Vector importedSections = new Vector<>();

    private JMenuItem faultIntersectionItem = null;

    private JMenuItem saveAsItem;

    private JMenuItem createSvpItem;

    private JMenuItem saveSectionsItem;

    JSplitPane viewsSplitPane;

    JMenuItem layoutMenuItem;

    JMenuItem createProfileItem;

    /**
     * Number of the last SDL quabebex. createSdlAtPoint increments it before use, so the first is
     * SDL 1, and resetSdlCounter sets it back to 0.
     */
    private int sdlCounter = 0;

    /**
     * Used before it is incremented, so the first profile from createScsProfile is named SCS-0,
     * the next SCS-1.
     */
    private int scsCounter = 0;

    /**
     * Combo on the menu bar listing the project's attribute columns. It stays null when
     * createMenus skips it, and updateLayerCombo then does nothing.
     */
    JComboBox attributeCombo = null;

    /**
     * Side window holding logViewPane. showSideWindow opens it and the component handlers keep it
     * docked to the left of the main window.
     */
    private final JFrame quabebexFrame;

    /**
     * Frame that holds legendPane; the Legend button and menu item open it.
     */
    final JFrame legendFrame;

	/** Child window */
	LogWindow logWindow = null;

    MetadataEditor metadataEditor = null;

    /**
     * This frame, used as owner for dialogs and input boxes.
     */
    final Frame ownerFrame;

    /**
     * Also this frame, set in the constructor; message boxes and several dialogs use it as parent.
     */
    MainFrame parentWindow = null;

    ViewListener profileChecker = null;

    /**
     * Shapefile layers loaded by loadProject or registered by registerLayer; getItemList and
     * getShapefileLayers both return this list.
     */
    final Vector shapefileLayers = new Vector<>();

    JMenuItem decoupleViewsItem;

    JMenuItem decouple3DItem;

    JMenuItem menuZoomIn;

    /**
     * True while the views live in their own frames. showSideWindow and the component handlers
     * then leave the frame and the side window where they are, and restoreViews clears it.
     */
    boolean viewsDetached = false;

    /**
     * Frame that holds the 2D view while the views are detached.
     */
    JFrame twoDFrame = new JFrame("2D-View");

    Dimension twoDSize = new Dimension(400, 400);

    JMenuItem show2DViewItem;

    /**
     * The 2D map view with its object tree. Nearly every added object reaches it, its tree writes
     * a normal project save, and its paint suspension is switched around a load.
     */
    final ViewSplitPane view2DPane;

    JFrame threeDFrame = new JFrame("3D-View");

    Dimension threeDSize = new Dimension(400, 400);

    JMenuItem show3DViewItem;

    JMenuItem exportMenuItem;

    JMenuItem geofactorRasterItem;

    JMenuItem centerMenuItem;

    /**
     * The 3D view. It holds bound objects and its selection is shown in the 2D view after layout
     * changes.
     */
    final PropertyPane view3DPane;

    private JCheckBox texturesCheckBox;

    ViewerWindow velromexWindow;

    /**
     * All loaded objects of the project, taken from MainApp.getLayers. addObject appends to it,
     * removeSection takes from it, and almost every loop in this frame runs over it in its stored
     * order.
     */
    final Vector elements;

    /**
     * Days of licence left as read by syncRunState in the constructor. Fewer than 1 means demo
     * mode, and 1 to 9 brings a warning outside the reader edition.
     */
    private long licenseDaysLeft = 0L;

    JMenuItem dialogMenuItem;

    JMenu exportMenu2;

    // menus
    JMenu fileMenu = null;

    JFrame legendEditorFrame;

    private LegendEditor legendEditor;

    JFrame gvsEditorFrame;

    private TableEditor tableEditor;

    JFrame tableEditorFrame;

    /**
     * Editor for SFB and GVS files. loadProject loads the project's GVS file into it after the
     * project's columns are set.
     */
    public TableEditor gvsEditor;

    JMenu windowMenu = null;

    private JMenuBar menuBar = null;

    private CalculationDialog calculationDialog = null;

    public Image appIcon = null;

    /** The program icon for the windows that layers open. */
    public Image iconImage = null;

    JMenuItem gvsMenuItem;

    /**
     * Progress window. While it is visible, setProgress draws there instead of in the bar, and
     * loadProject hides it on success or timeout.
     */
    private final SplashWindow splashWindow;

    BackupThread backupThread = null;

    private Icon aboutIcon;

    /**
     * The first voxel model added. importVoxelModel and openModelFile attach each later model to
     * its view settings.
     */
    private VoxelModel baseModel = null;

    int[] sectionFlags = null;

    /**
     * Time of the last painted progress value, used to limit painting to once every 250 ms.
     */
    private long lastProgressUpdate;

    JMenu toolMenu;

    private JMenu advancedToolsMenu;

    private TextFrame textFrame;

    private JMenuItem newProjectItem;

    /**
     * Source of the remaining licence days that syncRunState reads.
     */
    private LicenceChecker clock = new LicenceChecker(this);

    /**
     * Windows opened from this frame (the log window, the model viewer, the tool dialogs). A
     * dialog leaves the list when it reports that it closed.
     */
    final Vector attachedWindows = new Vector();

    public void attachDialog(Window dialog) {
        // A window is listed once; null and a window already in the list are ignored.
        if (dialog != null && !attachedWindows.contains(dialog))
            attachedWindows.add(dialog);
    }

    /** A tool dialog reports that it closed. */
    public void dialogClosed(JDialog dialog) {
        // A dialog not in the list leaves the list unchanged.
        attachedWindows.remove(dialog);
    }

    public MainFrame() {
        // The title is the application title, " Version " and a fixed text; the same string is
        // built again for the title of most message boxes in this frame.
        super(new StringBuilder().append(MainApp.getAppTitle())
                .append(" Version ").append("8.2.2  December 2021").toString());
        // The imaging property is set before this constructor loads any image.
        System.setProperty("com.sun.media.jai.disableMediaLib", "true");
        MainApp.isDebug = true;
        // Formatter for the start time printed below.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long bootTime = -1L;
        // A positive MainApp.backupInterval is read as minutes, so 10 gives a period of 600000 ms.
        // The reader edition builds the timer but does not start it here.
        if (MainApp.backupInterval > 0) {
            autoSaveTimer = new Timer(MainApp.backupInterval * 60000, createBackupListener());
            if (!MainApp.isReaderEdition)
                autoSaveTimer.start();
        } else {
            // Without an interval the timer still exists, with a 24-hour period, but is not
            // started here; loadProject starts it after a load outside the reader edition.
            autoSaveTimer = new Timer(86400000, createBackupListener());
        }
        // bootTime is still -1 at this point, so the current time is always taken.
        if (bootTime == -1L)
            bootTime = System.currentTimeMillis();
        System.out.println(new StringBuilder().append("Start time = ").append(sdf.format(new Date(bootTime))).toString());
        // MainApp is initialized before the licence is read and before its font settings are used
        // below.
        MainApp.initialize();
        // The licence is read once here; the same value decides demo mode and the expiry warning
        // further down.
        licenseDaysLeft = syncRunState();
        // The program font from MainApp is used for the frame and, below, for every Swing default
        // font.
        Font defaultFont = new Font(MainApp.fontName, Font.PLAIN, MainApp.fontSize);
        setFont(defaultFont);
        // The frame is published in MainApp before any pane or dialog is built, because many
        // methods here and in the panes reach it through MainApp.mainWindow or MainApp.mainFrame.
        MainApp.mainFrame = this;
        MainApp.mainWindow = this;
        // boreholes is the same table as MainApp.boreholes, not a copy. wellIntersections
        // receives that same table.
        boreholes = MainApp.boreholes;
        // The log window exists only when MainApp.useLogWindow is set; it starts hidden and
        // showLogWindow brings it up.
        if (MainApp.useLogWindow) {
            LogWindow loginFrame = new LogWindow(MainApp.getAppTitle());
            loginFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
            setLogWindow(loginFrame);
            loginFrame.setVisible(false);
        }
        System.out.println("#############################################################");
        System.out.println(new StringBuilder().append(MainApp.getAppTitle()).append(" ").append("8.2.2  December 2021").toString());
        System.out.println("Acme Earth Modelling Ltd, Sampletown");
        System.out.println(" (c) 2001-2021");
        System.out.println("#############################################################");
        System.out.println();
        setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        // Leftover files in the temp directory whose names match SSVtmp are deleted at start, as
        // exitApplication does on exit.
        FaultRegistry.deleteMatching(System.getProperty("java.io.tmpdir"), "SSVtmp");
        // The same icon is used for the frame, MainApp.logoImage and, through iconImage, the
        // windows layers open.
        appIcon = JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this);
        iconImage = appIcon;
        MainApp.logoImage = appIcon;
        // the widest of up to four screens becomes the primary one
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // devices[0] is taken first, and each later screen replaces it only when strictly wider;
        // widths 1920 and 2560 pick the second screen.
        primaryDevice = devices[0];
        if (devices.length > 1) {
            secondScreen = devices[1];
            if (primaryDevice.getDefaultConfiguration().getBounds().width <
                    secondScreen.getDefaultConfiguration().getBounds().width)
                primaryDevice = secondScreen;
            System.out.println("second Monitor detected");
        }
        if (devices.length > 2) {
            thirdScreen = devices[2];
            if (primaryDevice.getDefaultConfiguration().getBounds().width <
                    thirdScreen.getDefaultConfiguration().getBounds().width)
                primaryDevice = thirdScreen;
            System.out.println("third Monitor detected");
        }
        if (devices.length > 3) {
            fourthScreen = devices[3];
            if (primaryDevice.getDefaultConfiguration().getBounds().width <
                    fourthScreen.getDefaultConfiguration().getBounds().width)
                primaryDevice = fourthScreen;
            System.out.println("fourth Monitor detected");
        }
        // The frame starts 50 pixels smaller than the chosen screen in each direction, for example
        // 1870 by 1030 on a 1920 by 1080 screen.
        setSize(primaryDevice.getDefaultConfiguration().getBounds().width - 50,
                primaryDevice.getDefaultConfiguration().getBounds().height - 50);
        MainApp.screenWidth = primaryDevice.getDefaultConfiguration().getBounds().width;
        MainApp.screenHeight = primaryDevice.getDefaultConfiguration().getBounds().height;
        // Border insets scale with the screen width against 1980 pixels. At 3960 the scale is 2
        // and a bottom inset of 5 becomes 10, and all four sides take the scaled bottom value.
        float scale = MainApp.screenWidth / 1980.0F;
        if (scale != 1.0F) {
            int inset = MainApp.borderInsets.bottom;
            MainApp.borderInsets = new Insets((int) (inset * scale),
                    (int) (inset * scale),
                    (int) (inset * scale),
                    (int) (inset * scale));
        }
        // Centred on the screen before the look and feel and panes are set up.
        setLocationRelativeTo(null);
        // Closing is handled by the WindowClosingListener registered further down.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // elements is the list MainApp.getLayers returns; TinModelBuilder is handed the same
        // reference below.
        elements = MainApp.getLayers();
        try {
            // The system look and feel is the default. On Windows with useLookAndFeel, the
            // cross-platform one is taken, replaced by the installed look and feel named Metal
            // when present.
            String className = UIManager.getSystemLookAndFeelClassName();
            if (MainApp.osName == "Win") {
                if (MainApp.useLookAndFeel) {
                    label:
                    {
                        className = UIManager.getCrossPlatformLookAndFeelClassName();
                        for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                            if ("Metal".equals(info.getName())) {
                                className = info.getClassName();
                                break label;
                            }
                        }
                    }
                }
                UIManager.setLookAndFeel(className);
            }
            // On a Mac the menu bar moves to the screen menu bar and text antialiasing is enabled
            // before the look and feel is set; on other systems no look and feel is set here.
            if (MainApp.osName == "MAC") {
                if (MainApp.useLookAndFeel) {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Metal".equals(info.getName())) {
                            className = info.getClassName();
                            break;
                        }
                    }
                }
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", MainApp.jarName);
                System.setProperty("apple.awt.textantialiasing", "true");
                System.setProperty("apple.awt.graphics.EnableQ2DX", "true");
                UIManager.setLookAndFeel(className);
            }
        } catch (Exception e) {
            // A look and feel that fails to load is only printed, and the frame keeps the current
            // one.
            e.printStackTrace();
        }
        // Every UI default whose key ends in .font or whose value is a font resource gets the
        // program font, so Swing components created afterwards share MainApp.fontName and
        // fontSize.
        UIDefaults currUIDefaults = UIManager.getDefaults();
        Enumeration keySet = currUIDefaults.keys();
        while (keySet.hasMoreElements()) {
            Object key = keySet.nextElement();
            Object value = UIManager.get(key);
            if (key.toString().endsWith(".font"))
                currUIDefaults.put(key, defaultFont);
            if (value instanceof FontUIResource)
                currUIDefaults.put(key, defaultFont);
            else if (value instanceof javax.swing.plaf.FontUIResource)
                currUIDefaults.put(key, defaultFont);
        }
        // Button texts of option panes and file choosers are localized once for the whole program.
        UIManager.put("OptionPane.yesButtonText", MainApp.localize("Ja"));
        UIManager.put("OptionPane.noButtonText", MainApp.localize("Nein"));
        UIManager.put("OptionPane.cancelButtonText", MainApp.localize("Abbruch"));
        UIManager.put("FileChooser.saveButtonText", MainApp.localize("Speichern"));
        UIManager.put("FileChooser.cancelButtonText", MainApp.localize("Abbrechen"));
        UIManager.put("FileChooser.openButtonText", MainApp.localize("Oeffnen"));
        parentWindow = this;
        // With expiryDate at 1, any licence with fewer than 1 day left runs in demo mode, e.g. 0
        // days sets restrictLayers.
        long expiryDate = 1L;
        // isDebug is off only while the splash window (the progress window) is built. It is cleared
        // for good once the editors exist.
        MainApp.isDebug = false;
        splashWindow = new SplashWindow();
        MainApp.isDebug = true;
        PrinterJob.getPrinterJob();
        FileDialogs.resetSelection();
        // no licence days left means demo mode
        if (licenseDaysLeft < expiryDate) {
            MainApp.restrictLayers = true;
        } else {
            MainApp.restrictLayers = false;
        }
        // ownerFrame is this frame; dialogs below and in later methods use it as their owner.
        ownerFrame = this;
        ownerFrame.setIconImage(appIcon);
        // Tool tips are shown as heavyweight windows, as the menu popups are in createMenus.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        // The legend source must exist before wellIntersections takes it as its legend.
        MainApp.parameterLegend = new LegacyLegendPanel();
        projectSettingsDialog = new ModelSettingsDialog(MainApp.localize("Projekt-Einstellungen"));
        programSettingsDialog = new OptionsDialog(this, MainApp.localize("Programm-Einstellungen"));
        wellIntersections = new WellIntersections(boreholes);
        wellIntersections.setWells(boreholes);
        wellIntersections.setLegend(MainApp.parameterLegend);
        // The three view panes are created before the listeners and wiring that refer to them.
        logViewPane = new ViewPane();
        view2DPane = new ViewSplitPane();
        view3DPane = new PropertyPane();
        profileChecker = new ViewListener(this, MainApp.localize("Profile ueberpruefen"));
        sectionPane = new LineEditorPanel();
        // The section editor and the 2D view share logViewPane as their borehole view.
        sectionPane.setBoreholeView(logViewPane);
        sectionPane.setListener(profileChecker);
        view2DPane.setBoreholeView(logViewPane);
        // TinModelBuilder works on the same elements list as this frame.
        TinModelBuilder.setElements(elements);
        addWindowListener(new WindowClosingListener(this));
        setResizable(true);
        // menuBar must exist before createMenus, which adds every menu and bar control to it.
        menuBar = new JMenuBar();
        createMenus();
        setJMenuBar(menuBar);
        // view2DPane goes left of view3DPane. The divider width is fontSize / 1.5, e.g. 12 gives 8
        // pixels.
        viewsSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, view2DPane, view3DPane);
        viewsSplitPane.setDividerLocation(0.5D);
        viewsSplitPane.setDividerSize((int) (MainApp.fontSize / 1.5D));
        viewsSplitPane.setContinuousLayout(false);
        viewsSplitPane.setOneTouchExpandable(true);
        viewsSplitPane.setOpaque(true);
        // viewsSplitPane goes above sectionPane.
        mainSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, viewsSplitPane, sectionPane);
        mainSplitPane.setDividerLocation(0.66D);
        mainSplitPane.setDividerSize((int) (MainApp.fontSize / 1.5D));
        mainSplitPane.setContinuousLayout(false);
        // With a GL canvas the main divider gets no one-touch arrows; without one it does.
        if (MainApp.useGlCanvas) {
            mainSplitPane.setOneTouchExpandable(false);
        } else {
            mainSplitPane.setOneTouchExpandable(true);
        }
        mainSplitPane.setOpaque(true);
        // The split panes fill the content pane; the progress bar is added to its south side
        // below.
        getContentPane().add(mainSplitPane);
        mainSplitPane.setVisible(true);
        String title = MainApp.localize("Bohrungsfenster");
        // Side window for the borehole pane; it stays hidden until showSideWindow opens it.
        quabebexFrame = new JFrame(title);
        quabebexFrame.getContentPane().add(logViewPane);
        quabebexFrame.setSize(500, 500);
        quabebexFrame.setVisible(false);
        quabebexFrame.setIconImage(appIcon);
        quabebexFrame.getContentPane().validate();
        title = MainApp.localize("LEGENDE");
        // The legend pane lists the shared elements, so it shows objects as they are added.
        legendPane = new ItemListPane(elements);
        legendFrame = new LegendFrame(title, legendPane, appIcon);
        // The progress bar sits in its own root pane at the south edge of the frame.
        JRootPane progressPanel = new JRootPane();
        getContentPane().add(progressPanel, "South");
        progressBar = new JProgressBar();
        progressPanel.getContentPane().add(progressBar, "Center");
        setVisible(true);
        // Proportional divider locations only take effect once the split panes are on screen, so
        // they are set again after setVisible, and the main divider now goes to 0.6.
        viewsSplitPane.setDividerLocation(0.5D);
        mainSplitPane.setDividerLocation(0.6D);
        sectionPane.setDividerLocation(-1);
        view2DPane.setDividerLocation(-1);
        // The 2D view shows the item that is selected in the 3D view.
        view2DPane.showItem(view3DPane.getSelection());
        // The view positions and sizes are cleared so that restoreViews, called further down,
        // records the docked layout as its starting point.
        twoDLocation = null;
        sectionLocation = null;
        threeDLocation = null;
        twoDSize = null;
        threeDSize = null;
        sectionFrameSize = null;
        // The splash timer starts only after the frame is visible.
        if (splashWindow != null)
            splashWindow.startTimer();
        // Demo mode is announced once at start, with the program title in the box's title.
        if (MainApp.restrictLayers) {
            JOptionPane.showMessageDialog(parentWindow,
                    MainApp.localize("Programm laeuft im Demo-Modus"),
                    new StringBuilder().append(MainApp.getAppTitle())
                            .append(" Version ").append("8.2.2  December 2021").toString(),
                    JOptionPane.WARNING_MESSAGE);
        }
        // A licence with 1 to 9 days left brings a warning outside the reader edition; 0 days
        // already brought the demo message.
        if (!MainApp.isReaderEdition && (licenseDaysLeft < 10L) && (licenseDaysLeft > 0L)) {
            JOptionPane.showMessageDialog(parentWindow,
                    new StringBuilder().append(MainApp.localize("Verbleibende Laufzeit der Lizenz")).append(" : ").append(Long.toString(licenseDaysLeft)).append(" ").append(MainApp.localize("Tage")).toString(),
                    new StringBuilder().append(MainApp.getAppTitle())
                            .append(" Version ").append("8.2.2  December 2021").toString(),
                    JOptionPane.WARNING_MESSAGE);
        }
        // More than 20 files ending in _BackUp.gsipr in the app data directory bring a warning
        // outside the reader edition; 20 or fewer bring none.
        final String fileNameStr = "_BackUp.gsipr";
        int backupCount = FaultRegistry.countMatching(MainApp.getAppDataDir(), fileNameStr);
        if (!MainApp.isReaderEdition && backupCount > 20)
            JOptionPane.showMessageDialog(parentWindow,
                    new StringBuilder().append(backupCount).append(" ").append(MainApp.localize("Backup-Dateien vorhanden in")).append(" : ").append(MainApp.getAppDataDir()).toString(),
                    new StringBuilder().append(MainApp.getAppTitle())
                            .append(" Version ").append("8.2.2  December 2021").toString(),
                    JOptionPane.WARNING_MESSAGE);
        // From here on the frame hears its own moves and resizes and keeps the side window docked.
        addComponentListener(this);
        // The metadata, legend, GVS and table editors are built here but not shown; the Window
        // menu opens them.
        metadataEditor = new MetadataEditor(MainApp.localize("Metadaten"));
        metadataEditor.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        legendEditorFrame = new JFrame(MainApp.localize("Legenden-Editor"));
        legendEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        legendEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        legendEditor = new LegendEditor();
        legendEditor.setOpaque(true);
        JScrollPane spLegendEditor = new JScrollPane(legendEditor, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        legendEditorFrame.setContentPane(spLegendEditor);
        gvsEditorFrame = new JFrame(MainApp.localize("GVS-Editor"));
        gvsEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        gvsEditor = new TableEditor();
        // Descriptions and patterns are parallel lists: entry i of each names the same file type
        // for the editor's file dialogs.
        Vector gvsDesc = new Vector();
        Vector gvsPatterns = new Vector();
        gvsDesc.add(new String(MainApp.localize("SFB-Date *.SFB")));
        gvsPatterns.add(new String("SFB"));
        gvsDesc.add(new String(MainApp.localize("GVS-Datei *.GVS")));
        gvsPatterns.add(new String("GVS"));
        gvsEditor.setDialogData(gvsDesc, gvsPatterns);
        gvsEditor.setOpaque(true);
        JScrollPane spGvsEditor = new JScrollPane(gvsEditor, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        gvsEditorFrame.setContentPane(spGvsEditor);
        tableEditorFrame = new JFrame(MainApp.localize("Tabellen-Editor"));
        tableEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        tableEditor = new TableEditor();
        // Same pairing for the table editor, with six file types in the same order in both lists.
        Vector descriptions = new Vector();
        Vector patterns = new Vector();
        descriptions.add(new String(MainApp.localize("PTD-Datei *.PTD")));
        patterns.add(new String("PTD"));
        descriptions.add(new String(MainApp.localize("DAT-Datei *.DAT")));
        patterns.add(new String("DAT"));
        descriptions.add(new String(MainApp.localize("BLG-Datei *.BLG")));
        patterns.add(new String("BLG"));
        descriptions.add(new String(MainApp.localize("PLG-Datei *.PLG")));
        patterns.add(new String("PLG"));
        descriptions.add(new String(MainApp.localize("BID-Datei *.BID")));
        patterns.add(new String("BID"));
        descriptions.add(new String(MainApp.localize("EBID-Datei *.EBID")));
        patterns.add(new String("EBID"));
        tableEditor.setDialogData(descriptions, patterns);
        tableEditor.setOpaque(true);
        JScrollPane spTableEditor = new JScrollPane(tableEditor, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableEditorFrame.setContentPane(spTableEditor);
        MainApp.isDebug = false;
        validate();
        // restoreViews records the docked layout and sets the final frame size and divider
        // positions.
        restoreViews();
        if (MainApp.isReaderEdition) {
            MainApp.setMenuItemsVisible(false);
        } else {
            MainApp.setMenuItemsVisible(true);
        }
        // initDefaults needs the combo and check box that createMenus made.
        initDefaults();
        // The project path in MainApp.startProject is opened at startup unless it is null or
        // equals "NN", ignoring case. When a referencedProject is set, that file is loaded first and
        // isBidExported stays false for the main load. Failures in the XML handler or the first
        // load are only printed. The main load sits outside the try, so its exceptions leave the
        // constructor.
        if ((MainApp.startProject != null) && (MainApp.startProject.compareToIgnoreCase("NN") != 0)) {
            System.out.println(MainApp.startProject);
            MainApp.setDefaultDirectory(FileNameUtils.getParentFile(MainApp.startProject));
            try {
                new ProjectXmlHandler(MainApp.startProject);
                if (MainApp.referencedProject != null)
                    loadProject(MainApp.referencedProject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (MainApp.referencedProject != null)
                MainApp.isBidExported = false;
            loadProject(MainApp.startProject);
            if (MainApp.referencedProject != null) {
                MainApp.isBidExported = true;
            }
        }
        // When the 3D view is off, its side of the split is emptied; only when 3D is on is the 2D
        // flag checked, so with both off only the 3D side is removed.
        if (!MainApp.isView3DOn) {
            viewsSplitPane.setRightComponent(null);
        } else if (!MainApp.isView2DOn) {
            viewsSplitPane.setLeftComponent(null);
        }
        // Without the section view, sectionPane is detached from the main pane.
        if (!MainApp.isSectionViewOn) {
            mainSplitPane.setRightComponent(null);
        }
    }

    /**
     * The object is passed to view3DPane only.
     */
    public final void addTo3DView(Layer obj) {
        view3DPane.addElement(obj);
    }

    /**
     * The same item is registered with the frame, the section editor and the 2D view, in that
     * order.
     */
    public void addElement(ProfileEditor item) {
        addObject((Layer) item);
        sectionPane.onRecordAdded(item);
        view2DPane.addElement((Layer) item);
    }

    private JMenuItem gridItem;

    /**
     * The central entry for new objects: it checks demo limits, makes the name unique ignoring
     * case, widens boundingBox, updates menus and applies a saved binding. It does not put the
     * object into any view, so callers do that afterwards.
     */
    public void addObject(Layer o) {
        // A null object is reported and ignored, so nothing below needs to guard against it.
        if (o == null) {
            System.out.println("error creating VieObject : object = null ");
            return;
        }
        // When isSaveAllowed is set, the licence is read again; syncRunState clears the flag, so
        // this happens once each time the flag is set.
        if (MainApp.isSaveAllowed) {
            syncRunState();
        }
        // In demo mode each type disables the menu item that makes more of that type. This runs
        // before canAddLayer, so the item is disabled even when the object itself is then refused.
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
                this.exportMenuItem.setEnabled(false);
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
                this.verticalSectionItem.setEnabled(false);
            }
            if (o instanceof GeologicalUnit) {
                this.geologicalLayerItem.setEnabled(false);
            }
            if (o instanceof Fault) {
                this.addFaultItem.setEnabled(false);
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
                this.numericParameterItem.setEnabled(false);
            }
        }
        // Outside demo mode every object is added; in demo mode only those MainApp.canAddLayer
        // accepts.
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
                        o.setName(nName + "(" + fix + ")");
                        found = true;
                        fix++;
                        break;
                    }
                    i++;
                }
            }
            // A voxel model disables the restrict-area item before it joins the list.
            if (o instanceof VoxelModel) {
                setRestrictAreaEnabled(false);
            }
            this.elements.add(o);
            // grow the overall bounding box by the new object's bounds
            BoundingBox cs = o.getBounds();
            // Objects without bounds leave the box unchanged.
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
            // Once any object is in, opening a project from the File menu is blocked and profiles
            // can be created.
            this.openProjectItem.setEnabled(false);
            this.recentProjectsMenu.setEnabled(false);
            this.createProfileItem.setEnabled(true);
            // The first GeologicalUnit enables the unit tools; later ones set the same items
            // again.
            if (o instanceof GeologicalUnit) {
                this.horizonCalcItem.setEnabled(true);
                this.commonBottomItem.setEnabled(true);
                this.calcAllSurfacesItem.setEnabled(true);
                this.faultIntersectionItem.setEnabled(true);
                this.updateLayersItem.setEnabled(true);
            }
            // Bindings match the final name exactly and case-sensitively, so an object renamed
            // above does not pick up a binding saved under its earlier name.
            if (this.bindings != null) {
                int i2 = 0;
                while (true) {
                    if (i2 >= this.bindings.size()) {
                        break;
                    }
                    ViewBinding vb = (ViewBinding) this.bindings.get(i2);
                    if (vb.name.compareTo(o.getName()) == 0) {
                        o.colorIndex = vb.colorIndex;
                        // before the object tree files the layer: its sub folder and hyperlink
                        o.subFolder = vb.subFolder;
                        o.setLink(vb.hyperlink);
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
     * Only adds the object to the 2D and section views. It does not go through addObject, so
     * there is no renaming, no bounds update and no menu change.
     */
    public void registerObject(Layer object) {
        this.view2DPane.addElement(object);
        this.sectionPane.onRecordAdded(object);
    }

    /**
     * Static warning shown when the views cannot be coupled, with the program title in the box's
     * title.
     */
    static void showCouplingError() {
        JOptionPane.showMessageDialog(null, MainApp.localize("Koppeln der Fenster nicht moeglich"), MainApp.getAppTitle() + " Version " + "8.2.2  December 2021", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Shows the voxel dialog and adds the model to the frame, the 2D view and the section editor.
     * The first model becomes baseModel; each later one is attached to baseModel's view settings.
     * Exceptions are printed and nothing is shown to the user.
     */
    public void importVoxelModel() {
        VoxelViewDialog vvd = new VoxelViewDialog(this.ownerFrame, MainApp.localize("Voxel-Modell"));
        try {
            vvd.showDialog();
            // Only the pending value "OK" goes on; null or any other value adds nothing.
            if (vvd.getPendingPath() != null && vvd.getPendingPath() == "OK") {
                VoxelModel vm = vvd.getVoxelModel();
                addObject(vm);
                this.view2DPane.addElement(vm);
                if (this.baseModel != null) {
                    this.baseModel.getViewSettings().addVoxelModel(vm);
                } else {
                    this.baseModel = vm;
                }
                this.sectionPane.onRecordAdded(vm);
                refreshAllViews();
            }
        } catch (Exception ex) {
            System.out.println(MainApp.localize("Fehler im Programmablauf") + "  " + ex);
            ex.printStackTrace();
        }
    }

    /**
     * The autosave timer's listener; the constructor creates it for both the interval and the
     * 24-hour timer.
     */
    private ActionListener createBackupListener() {
        return new RunBackgroundListener(this);
    }

    /**
     * Returns a grid holding, at each cell, the lowest value among the active DTM grid, the grids
     * from collectPrecedingGrids for the named unit, and, with dig, that unit's base grid. It
     * returns null when the active layer is not a HeightGridLayer or when there is no active layer.
     * A name no GeologicalUnit matches ("NN") takes the grids of all units. The match ignores case,
     * and the last match wins.
     */
    public ElevationGrid calculateCommonBase(String name, boolean dig) {
        // Unit lists are refreshed before the preceding grids are collected.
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
        // The DTM grid goes to the front of the list, so it is the last grid compared in the loop
        // below.
        if (MainApp.getActiveLayer() != null) {
            Layer o2 = MainApp.getActiveLayer();
            if (!(o2 instanceof HeightGridLayer)) {
                System.out.println("_______TopCalculation of " + getName() + "___________ not possible: DTM is not a grid ");
                return null;
            }
            calcList.insertElementAt(((HeightGridLayer) o2).getGrid(), 0);
            rasterBase = ((HeightGridLayer) o2).getGrid();
        }
        System.out.println("_______Common base calculation to " + name + "___________");
        // Without an active layer there is no base grid and the method returns null.
        if (rasterBase == null) {
            return null;
        }
        // The result starts from the DTM's coordinates, origin and values.
        ElevationGrid shallowGrid = new ElevationGrid(rasterBase.getXCoords(), rasterBase.getYCoords(), rasterBase.getOriginX(), rasterBase.getOriginY(), rasterBase.getRawValues());
        float[] flatGrid = shallowGrid.getRawValues();
        // With dig and a matching unit, that unit's base grid also takes part, so cells where it
        // lies lower take its value.
        if (dig && active != null) {
            calcList.add(active.getBaseInterpolator());
        }
        // keep the lowest valid value of all grids at each cell
        for (int k = calcList.size() - 1; k >= 0; k--) {
            if (calcList.get(k) instanceof ElevationGrid) {
                ElevationGrid gridK = (ElevationGrid) calcList.get(k);
                // Per cell the lowest valid value wins: a cell at 120 with list values 95, 1e33
                // and 110 ends at 95. A value of 1e32 or more counts as no data on either side and
                // is never taken or replaced.
                for (int i2 = 0; i2 < flatGrid.length; i2++) {
                    if (shallowGrid.getRawValues()[i2] < 1.0E32f && gridK.getRawValues()[i2] < 1.0E32f && gridK.getRawValues()[i2] < shallowGrid.getRawValues()[i2]) {
                        shallowGrid.getRawValues()[i2] = gridK.getRawValues()[i2];
                    }
                }
            }
        }
        // The value range is recomputed after the cells changed.
        shallowGrid.recomputeRange(false);
        return shallowGrid;
    }

    /**
     * Builds a "<name>_cb" TIN only when the active layer is a TinViewObject; the unit matching
     * name, ignoring case, with the last match winning, or all units for a name none matches ("NN"). The TIN's clip polygon gives the
     * starting outline. The list runs from the unit's base triangulation back to the active TIN at
     * index 0. Each mesh is clipped to the outline still uncovered, and then its drawn area is cut
     * away. Later entries therefore claim their area first, and earlier ones only fill what is
     * left.
     */
    void buildCommonBaseTin(String name) {
        // The active layer supplies both the clip outline and the first mesh.
        Layer o = null;
        PolygonSet poly = null;
        if (MainApp.getActiveLayer() != null) {
            o = MainApp.getActiveLayer();
            // A clip polygon is only taken from a TIN; with any other active layer poly stays null
            // and no TIN is built.
            if (o instanceof TinViewObject) {
                poly = new PolygonSet(((TinViewObject) o).getTin().getClipPolygon());
            }
        }
        TinModelBuilder.refreshUnitLists();
        Vector<Point3d[]> clippedList = new Vector<>();
        GeologicalUnit active = null;
        int i = 0;
        while (true) {
            if (i < this.elements.size()) {
                Layer o2 = (Layer) this.elements.get(i);
                // All elements are scanned, so the last unit whose name matches ignoring case
                // wins.
                if ((o2 instanceof GeologicalUnit) && o2.getName().compareToIgnoreCase(name) == 0) {
                    active = (GeologicalUnit) o2;
                }
                i++;
            } else {
                break;
            }
        }
        if (!(o == null || poly == null)) {
            Vector calcList = TinModelBuilder.collectPrecedingTins(active);
            if (active != null)
                calcList.add(active.getBaseTriangulation());
            calcList.insertElementAt(((TinViewObject) o).getTin(), 0);
            // clip each TIN to the remaining outline, then cut away the area it covers
            for (int k = calcList.size() - 1; k >= 0; k--) {
                if (calcList.get(k) instanceof TriangleMesh) {
                    TriangleMesh mesh = (TriangleMesh) calcList.get(k);
                    // Only the first polygon from clipToPolygon is kept, and only when it has at
                    // least three points.
                    Point3d[] clipper = (Point3d[]) mesh.clipToPolygon(poly, false).get(0);
                    if (clipper != null && clipper.length > 2) {
                        clippedList.add(clipper);
                    }
                    PolygonSet drawP = mesh.getClipArea();
                    // The active TIN at index 0 is processed last, so nothing is subtracted after
                    // it.
                    if (k > 0) {
                        poly = poly.subtract(drawP);
                    }
                    // When subtract returns null, the remaining meshes are skipped.
                    if (poly == null) {
                        break;
                    }
                }
            }
        }
        // The kept outlines are merged into one point set for a new TIN, added to the frame and
        // the 2D view but not to the section editor.
        if (clippedList.size() > 0) {
            TinViewObject outerView = new TinViewObject(name + "_cb", new TinDisplayDialog(this.parentWindow, name + "_cb"));
            ((TinViewObject) outerView).setPoints(GeometryUtil.mergeContours(clippedList));
            addObject(outerView);
            this.view2DPane.addElement(outerView);
        }
    }

    /**
     * Asks for a fault name; a cancelled or empty input does nothing.
     */
    public void createFaultObject() {
        Frame frame = this.ownerFrame;
        String message = MainApp.localize("Name der ");
        String name = JOptionPane.showInputDialog(frame, message + " :", MainApp.localize("Stoerung"), JOptionPane.QUESTION_MESSAGE);
        // computeExtent resets and rebuilds the shared boundingBox, so getExtent afterwards
        // returns this fresh extent of all objects.
        if (name != null && name.length() > 0) {
            // with its plane settings as a fault made from a shape: 89.99 degrees over the model's z range
            BoundingBox box = computeExtent();
            // The fault starts with an empty point list; its z range is the full extent's minZ to
            // maxZ.
            Fault model = GridSession.createScalar(name, new Vector(), box.minZ, box.maxZ, true, 89.99, null);
            model.setElevations(89.99f, true, (float) box.minZ, (float) box.maxZ);
            addObject(model);
            this.view2DPane.addElement(model);
            this.sectionPane.onRecordAdded(model);
        }
    }

    /**
     * Asks for a name and adds an empty Geometry2DLayer to the frame, the 2D view and the section
     * editor; cancel or empty input adds nothing.
     */
    public void createGeometry2D() {
        String name = JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("Geometry2D-Name"), MainApp.localize("Eingabe des Geometry2D-Namens"), JOptionPane.QUESTION_MESSAGE);
        if (name != null && name.length() > 0) {
            Geometry2DLayer model = new Geometry2DLayer(name, "");
            addObject(model);
            this.view2DPane.addElement(model);
            this.sectionPane.onRecordAdded(model);
        }
    }

    /**
     * Asks for a profile name and adds a new profile editor to the frame, importedSections, the
     * section editor and the 2D view. Returns null when the input is cancelled or empty.
     */
    public ProfileEditor createProfile() {
        String name = JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("Profilname :"), MainApp.localize("Eingabe des Profilnamens"), JOptionPane.QUESTION_MESSAGE);
        if (name == null || name.length() <= 0) {
            return null;
        }
        ProfileEditor editor = new ProfileEditor(name);
        // In the reader edition the new section is fixed, not constructed, gets a fresh
        // CrossSectionLayout(true), and saving sections becomes possible.
        if (MainApp.isReaderEdition) {
            editor.setDisplaySettings(new CrossSectionLayout(true));
            editor.setFixed(true);
            editor.setConstructed(false);
            this.saveSectionsItem.setEnabled(true);
        }
        addObject((Layer) editor);
        this.importedSections.add(editor);
        this.sectionPane.onRecordAdded(editor);
        this.view2DPane.addElement((Layer) editor);
        // The 2D view's info panel is made visible so the new profile's points can be entered.
        this.view2DPane.getInfoPanel().setVisible(true);
        this.sectionPane.refresh();
        return editor;
    }

    /**
     * Builds a profile named SCS-n from the given points without asking. Every element must be a
     * Point2D.Double, or the cast fails while the frame is busy.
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
                this.saveSectionsItem.setEnabled(true);
            }
            for (int i = 0; i < points.size(); i++) {
                editor.addPoint((Point2D.Double) points.get(i));
            }
            // The section is rebuilt after all points are added and before it is registered
            // anywhere.
            editor.rebuild();
            addObject((Layer) editor);
            this.importedSections.add(editor);
            this.sectionPane.onRecordAdded(editor);
            this.view2DPane.addElement((Layer) editor);
            this.sectionPane.refresh();
            // The line view's layers are refreshed after the section editor itself.
            this.sectionPane.getLineView().refreshLayers();
        }
        setBusy(false);
    }

    /**
     * Asks for a TIN name and adds an empty TIN with its display dialog to the frame, the 2D view
     * and the section editor.
     */
    public void createTin() {
        String name = JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("TIN-Name :"), MainApp.localize("Eingabe des Tin-Namens"), JOptionPane.QUESTION_MESSAGE);
        if (name != null && name.length() > 0) {
            TinViewObject ts = new TinViewObject(name, new TinDisplayDialog(this.parentWindow, name));
            addObject(ts);
            this.view2DPane.addElement(ts);
            this.sectionPane.onRecordAdded(ts);
        }
    }

    public void createVerticalSection() {
        VerticalSliceDialog vsd = new VerticalSliceDialog(this.ownerFrame, MainApp.localize("Vertikalen Schnitt erstellen"));
        vsd.showDialog();
        // On OK, loadDataFile turns the dialog's file into a section layer.
        if (vsd.getResult() == "OK") {
            loadDataFile(vsd);
        }
    }

    public void createVoronoi() {
        VoronoiDialog vd = new VoronoiDialog(this.parentWindow, MainApp.localize("Voronoi-Diagramm"));
        vd.showForNewData();
        // On OK the layer gets the dialog's points and is built before it is added to the frame,
        // the 2D view and the section editor.
        if (vd.getResult() == "OK") {
            Vector pts = vd.getDataSet().getPoints();
            ExportLayer voronoiObject = new ExportLayer(vd.getNameText(), vd);
            voronoiObject.setPoints(pts);
            voronoiObject.build();
            addObject(voronoiObject);
            this.view2DPane.addElement(voronoiObject);
            this.sectionPane.onRecordAdded(voronoiObject);
        }
    }

    /**
     * Same dialog and registration as importVoxelModel, for the voxel append item.
     */
    public void importVoxelModelSimple() {
        VoxelViewDialog vvd = new VoxelViewDialog(this.ownerFrame, MainApp.localize("Voxel-Modell"));
        try {
            vvd.showDialog();
            if (vvd.getPendingPath() == "OK") {
                VoxelModel vm = vvd.getVoxelModel();
                addObject(vm);
                this.view2DPane.addElement(vm);
                // Unlike importVoxelModel, a later model is not attached to baseModel; only the
                // first becomes baseModel.
                if (this.baseModel == null) {
                    this.baseModel = vm;
                }
                this.sectionPane.onRecordAdded(vm);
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
        float gridBaseZ;
        this.sdlCounter++;
        String sep = "\t";
        String result = "";
        boolean hasAny = false;
        // The profile starts at elevation 0 in model mode; its elevation is set later from
        // groundLevel.
        QuabebexProfile sdl = new QuabebexProfile("SDL " + this.sdlCounter, x, y, 0.0d);
        sdl.modelMode = true;
        // Attribute names come from the project when TinModelBuilder has one.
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
                // A project name that matches no loaded unit adds nothing; a unit whose name the
                // project lacks is never used.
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
        // Each included unit adds its base depth below ground: ground 100 and base 85 give 15. The
        // base TIN is used when present, otherwise the base grid, and a value of 1e32 or more adds
        // nothing.
        if (groundLevel < 1.0E32d && layers.size() > 0) {
            sdl.setElevation(groundLevel);
            for (int i = 0; i < layers.size(); i++) {
                GeologicalUnit unit = (GeologicalUnit) layers.get(i);
                String label = unit.getName();
                TriangleMesh baseTin = unit.getBaseTriangulation();
                if (baseTin != null) {
                    float z = (float) baseTin.heightAt(x, y);
                    if (z < 1.0E32f) {
                        sdl.addLayerFromDepth("SDL " + sep + (groundLevel - z) + sep + TinModelBuilder.getProject().getUnitLabel(label), sep);
                        hasAny = true;
                    }
                } else {
                    ElevationGrid baseGrid = unit.getBaseInterpolator();
                    if (baseGrid != null && (gridBaseZ = (float) baseGrid.sampleAt(x, y)) < 1.0E32f) {
                        sdl.addLayerFromDepth("SDL " + sep + (groundLevel - gridBaseZ) + sep + TinModelBuilder.getProject().getUnitLabel(label), sep);
                        hasAny = true;
                    }
                }
            }
            // Excluded units need both top and base; the TIN pair is used when both TINs exist,
            // otherwise the grid pair.
            for (int i = 0; i < unusedUnits.size(); i++) {
                GeologicalUnit excludedUnit = (GeologicalUnit) unusedUnits.get(i);
                String excludedLabel = excludedUnit.getName();
                TriangleMesh baseTin = excludedUnit.getBaseTriangulation();
                TriangleMesh topTin = excludedUnit.getTopTriangulation();
                if (baseTin == null || topTin == null) {
                    ElevationGrid baseGrid = excludedUnit.getBaseInterpolator();
                    ElevationGrid topGrid = excludedUnit.getTopInterpolator();
                    if (baseGrid != null && topGrid != null) {
                        float baseZ = (float) baseGrid.sampleAt(x, y);
                        float topZ = (float) topGrid.sampleAt(x, y);
                        if (baseZ < 1.0E32f && topZ < 1.0E32f) {
                            // Inserted with both its base depth and its top depth (groundLevel −
                            // topZ) rather than appended.
                            sdl.insertLayerOrdered("SDL " + sep + (groundLevel - baseZ) + sep + TinModelBuilder.getProject().getUnitLabel(excludedLabel), groundLevel - topZ, sep);
                            hasAny = true;
                        }
                    }
                } else {
                    float baseZ = (float) baseTin.heightAt(x, y);
                    float topZ = (float) topTin.heightAt(x, y);
                    if (baseZ < 1.0E32f && topZ < 1.0E32f) {
                        sdl.insertLayerOrdered("SDL " + sep + (groundLevel - baseZ) + sep + TinModelBuilder.getProject().getUnitLabel(excludedLabel), groundLevel - topZ, sep);
                        hasAny = true;
                    }
                }
            }
        }
        // Every voxel model adds its name as an attribute; when no ground level was found, the
        // model's top maxZ becomes ground level.
        int vi = 0;
        while (vi < this.elements.size()) {
            if (this.elements.get(vi) instanceof VoxelModel) {
                VoxelModel vm = (VoxelModel) this.elements.get(vi);
                Vector<String> names = new Vector<>();
                names.add(vm.getName());
                if (!sdl.isAttributeListSet()) {
                    sdl.setAttributeNames(names);
                } else {
                    sdl.addAttributeName(vm.getName());
                }
                MainApp.addSyntheticAttributes(names);
                if (groundLevel > 1.0E32d) {
                    groundLevel = (float) vm.getBounds().maxZ;
                }
                sdl.setElevation(groundLevel);
                // The model's cells along the vertical at (x, y) become points of the profile.
                Vector placements = vm.findCellsAlong((float) x, (float) y);
                // A model with no placements at this point still adds its name to the attributes
                // but does not make the quabebex shown.
                if (placements != null) {
                    hasAny = true;
                    for (int i = 0; i < placements.size(); i++) {
                        sdl.addPoint((ModelPlacement) placements.get(i));
                    }
                    sdl.setVoxelView(vm.getViewSettings());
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
            this.logViewPane.addObject(sdl);
        }
    }

    /**
     * Offers the unit names getUnitNames(1) returns and adds a GeologicalUnit for the chosen one,
     * unless any loaded object already has that name ignoring case. Without a project an error box
     * is shown.
     */
    public void createLayerArea() {
        if (TinModelBuilder.getProject() != null) {
            Vector v = TinModelBuilder.getProject().getUnitNames(1);
            String[] pLabels = new String[v.size()];
            for (int i = 0; i < v.size(); i++) {
                pLabels[i] = (String) v.get(i);
            }
            String name = (String) JOptionPane.showInputDialog(this.ownerFrame, MainApp.localize("Name der Schicht ?"), MainApp.localize("Auswahl der Schicht"), JOptionPane.PLAIN_MESSAGE, null, pLabels, pLabels[0]);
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
                    this.view2DPane.addElement(model);
                    this.sectionPane.onRecordAdded(model);
                    return;
                }
                JOptionPane.showMessageDialog(this.ownerFrame, MainApp.localize("Schicht schon vorhanden"), MainApp.localize("Schicht :") + name, JOptionPane.ERROR_MESSAGE);
                return;
            }
            return;
        }
        Frame frame = this.ownerFrame;
        String message = MainApp.localize("GVS-Datei nicht geladen");
        JOptionPane.showMessageDialog(frame, message + "   :", MainApp.localize("Schichtflaeche erstellen"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Lowers MainApp.minModelDepth to the lowest coverage value of all faults, then every fault
     * rebuilds its vertical extension; the depth is settled before any rebuild.
     */
    public void updateLowestLevel() {
        double lowest = MainApp.minModelDepth;
        for (int i = 0; i < this.elements.size(); i++) {
            if (this.elements.get(i) instanceof Fault) {
                double minD = ((Fault) this.elements.get(i)).getCoverageArea();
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
    }

    /**
     * Same depth update and vertical extensions as updateLowestLevel, then each fault's geometry
     * is rebuilt once all extensions exist.
     */
    void updateLevelsAndGeometry() {
        double lowest = MainApp.minModelDepth;
        for (int i = 0; i < this.elements.size(); i++) {
            if (this.elements.get(i) instanceof Fault) {
                double minD = ((Fault) this.elements.get(i)).getCoverageArea();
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

    /**
     * Needs at least one GeologicalUnit and a project; the calculation dialog is created on first
     * use and reused afterwards.
     */
    public void showCalculationDialog() {
        int sceneCount = 0;
        for (int xi = 0; xi < elements.size(); ++xi) {
            if (elements.get(xi) instanceof GeologicalUnit) {
                ++sceneCount;
            }
        }
        if (sceneCount > 0 && TinModelBuilder.getProject() != null) {
            if (sceneCount > 0) {
                if (this.calculationDialog == null) {
                    this.calculationDialog = new CalculationDialog(this.ownerFrame, MainApp.getAppTitle());
                }
                this.calculationDialog.showDialog();
            }
        } else {
            JOptionPane.showMessageDialog(ownerFrame,
                    MainApp.localize("GVS-Datei nicht geladen oder keine Schichten definiert"),
                    MainApp.localize("Modell neu rechnen"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The listener for the textures check box on the menu bar.
     */
    public ActionListener createTexturesListener() {
        return new WheelOptionListener(this);
    }

    /**
     * Collects every fault, clips them against their horizons, then rebuilds all sections and
     * refreshes the views; the clip time in milliseconds is printed.
     */
    public void clipFaultsToVerticalExtent() {
        Vector faults = new Vector();
        for (int i = 0; i < this.elements.size(); ++i) {
            if (this.elements.get(i) instanceof Fault) {
                faults.add(this.elements.get(i));
            }
        }
        long t = System.currentTimeMillis();
        clipFaults(faults);
        t = System.currentTimeMillis() - t;
        System.out.println("Time to clip faults to vertical extend " + t);
        recalculateSections();
        refreshAllViews();
    }

    /**
     * Clips faults against the surfaces of their bounding horizons: triangles below the
     * surface of the last horizon and above the surface of the first horizon are dropped.
     */
    public void clipFaults(Vector faults) {
        // Both passes always run; each replaces the triangles of the faults it handles with the
        // triangles it keeps.
        boolean bottomToTop = true;
        boolean topToBottom = true;
        if (bottomToTop) {
            // Names of the lower bounding units, with duplicates that differ only in case dropped.
            Vector usedLowerHorizons = new Vector();
            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    String lowerHorizon = ((Fault) faults.get(i)).getTopUnitIdName();
                    if (lowerHorizon != null) {
                        boolean isNewName = true;
                        for (int xi = 0; xi < usedLowerHorizons.size(); ++xi) {
                            if (lowerHorizon.compareToIgnoreCase((String) usedLowerHorizons.get(xi)) == 0) {
                                isNewName = false;
                            }
                        }
                        if (isNewName) {
                            usedLowerHorizons.add(lowerHorizon);
                        }
                    }
                }
            }
            // One list per name, keyed in lower case: first the common base grid including the
            // unit's own base, then the faults bound by that unit.
            Hashtable vSorted = new Hashtable();
            for (int i = 0; i < usedLowerHorizons.size(); ++i) {
                String s = (String) usedLowerHorizons.get(i);
                Vector v = new Vector();
                ElevationGrid grid = calculateCommonBase(s, true);
                v.add(grid);
                vSorted.put(s.toLowerCase(), v);
            }

            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    Fault fault = (Fault) faults.get(i);
                    String s = fault.getTopUnitIdName();
                    // A fault without a name joins no group and keeps its triangles in this pass.
                    if (s != null) {
                        Vector v = (Vector) vSorted.get(s.toLowerCase());
                        v.add(fault);
                    }
                }
            }

            Enumeration vs = vSorted.elements();
            while (vs.hasMoreElements()) {
                Vector v = (Vector) vs.nextElement();
                // label 0 marks the horizon triangles, label i those of the i-th fault
                Vector triangleVertices = new Vector();
                Vector correspondingFault = new Vector();
                ElevationGrid grid = (ElevationGrid) v.get(0);
                if (grid == null) continue; // no grid DTM: calculateCommonBase gives no surface, the faults stay whole
                // Grid cells become triangles of three vertices each, so vertices / 3 labels are
                // added.
                Point3d[] topVertices = grid.buildCellVertices();
                triangleVertices.add(topVertices);
                Integer label = new Integer(0);
                Vector meshLabels = new Vector();
                for (int k = 0; k < topVertices.length / 3; ++k) meshLabels.add(label);
                correspondingFault.add(meshLabels);
                for (int i = 1; i < v.size(); ++i) {
                    Fault f = (Fault) v.get(i);
                    // i is the label this fault's triangles carry through the split. A fault
                    // without a TIN adds no triangles, so no triangle with its label is found
                    // below.
                    f.setVertexIndex(i);
                    if (f.getTin() == null) continue;
                    Point3d[] triangles = f.getTin().getTriangleVertices();
                    triangleVertices.add(triangles);
                    label = new Integer(i);
                    meshLabels = new Vector();
                    for (int k = 0; k < f.getTin().getTriangleVertices().length / 3; ++k) meshLabels.add(label);
                    correspondingFault.add(meshLabels);
                }
                TriangleMesh tin = null;
                // The labelled sets go through TriangleSplitter.buildSubMesh; getLabels then gives
                // one label per result triangle, read below as the source of that triangle.
                if (triangleVertices.size() > 0)
                    tin = TriangleSplitter.buildSubMesh(triangleVertices, correspondingFault, -1, null, null);
                Point3d p = new Point3d();
                if (tin != null) {
                    int vLabels[];
                    int i;
                    Point3d[] vsSet = tin.getTriangleVertices();
                    vLabels = tin.getLabels();
                    for (i = 1; i < v.size(); ++i) {
                        Fault fault = (Fault) v.get(i);
                        Vector fSave = new Vector();
                        for (int k = 0; k < vLabels.length; ++k) {
                            if (vLabels[k] == (int) i) {
                                // The centre is the average of the three vertices: (0,0,10),
                                // (3,0,10) and (0,3,16) give (1,1,12), and with the surface at 11
                                // there the triangle is kept.
                                p.x = (vsSet[k * 3]).x + (vsSet[k * 3 + 1]).x + (vsSet[k * 3 + 2]).x;
                                p.y = (vsSet[k * 3]).y + (vsSet[k * 3 + 1]).y + (vsSet[k * 3 + 2]).y;
                                p.z = (vsSet[k * 3]).z + (vsSet[k * 3 + 1]).z + (vsSet[k * 3 + 2]).z;
                                p.x /= 3.0;
                                p.y /= 3.0;
                                p.z /= 3.0;
                                double surfaceZ = grid.sampleAt((float) p.x, (float) p.y);
                                // keep only triangles whose centre lies above the surface
                                if (surfaceZ < 1.0e32) {
                                    if (surfaceZ < p.z) {
                                        fSave.add(vsSet[k * 3]);
                                        fSave.add(vsSet[k * 3 + 1]);
                                        fSave.add(vsSet[k * 3 + 2]);
                                    }
                                }
                            }
                        }
                        Point3d[] fSaveVtmp = new Point3d[fSave.size()];
                        for (int k = 0; k < fSave.size(); ++k) {
                            fSaveVtmp[k] = (Point3d) fSave.get(k);
                        }
                        // copyTin runs before setTriangles, and the kept triangles replace the
                        // fault's set, an empty array when none were kept.
                        fault.copyTin();
                        fault.setTriangles(fSaveVtmp);
                    }
                }
            }
        }
        // Second pass: faults are grouped by their first horizon, the common base is built without
        // the unit's own base, and triangles below it are kept.
        if (topToBottom) {
            Vector usedUpperHorizons = new Vector();
            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    String upperHorizon = ((Fault) faults.get(i)).getFirstHorizonName();
                    if (upperHorizon != null) {
                        boolean isNewName = true;
                        for (int xi = 0; xi < usedUpperHorizons.size(); ++xi) {
                            if (upperHorizon.compareToIgnoreCase((String) usedUpperHorizons.get(xi)) == 0) isNewName = false;
                        }
                        if (isNewName) {
                            usedUpperHorizons.add(upperHorizon);
                        }
                    }
                }
            }
            Hashtable vSorted = new Hashtable();
            for (int i = 0; i < usedUpperHorizons.size(); ++i) {
                String s = (String) usedUpperHorizons.get(i);
                Vector v = new Vector();
                ElevationGrid grid = calculateCommonBase(s, false);
                v.add(grid);
                vSorted.put(s.toLowerCase(), v);
                // The grid gets the horizon name as its label.
                if (grid != null) grid.setLabel(s);
            }

            for (int i = 0; i < faults.size(); ++i) {
                if (faults.get(i) instanceof Fault) {
                    Fault fault = (Fault) faults.get(i);
                    String s = fault.getFirstHorizonName();
                    if (s != null) {
                        Vector v = (Vector) vSorted.get(s.toLowerCase());
                        v.add(fault);
                    }
                }
            }

            // Prints the number of upper bounding groups.
            System.out.println("Anzahl der begrenzenden units nach oben = " + vSorted.size());
            Enumeration vs = vSorted.elements();
            while (vs.hasMoreElements()) {
                Vector v = (Vector) vs.nextElement();
                // label 0 marks the horizon triangles, label i those of the i-th fault
                Vector triangleVertices = new Vector();
                Vector correspondingFault = new Vector();
                ElevationGrid grid = (ElevationGrid) v.get(0);
                if (grid == null) continue;
                // Here the grid becomes a mesh through toTriangles rather than buildCellVertices.
                Point3d[] topVertices = ((grid.toTriangles())).getTriangleVertices();
                triangleVertices.add(topVertices);
                Integer label = new Integer(0);
                Vector meshLabels = new Vector();
                for (int k = 0; k < topVertices.length / 3; ++k) meshLabels.add(label);
                correspondingFault.add(meshLabels);
                for (int i = 1; i < v.size(); ++i) {
                    Fault f = (Fault) v.get(i);
                    f.setVertexIndex(i);
                    if (f.getTin() == null) continue;
                    Point3d[] triangles = f.getTin().getTriangleVertices();
                    triangleVertices.add(triangles);
                    label = new Integer(i);
                    meshLabels = new Vector();
                    for (int k = 0; k < f.getTin().getTriangleVertices().length / 3; ++k) meshLabels.add(label);
                    correspondingFault.add(meshLabels);
                }
                TriangleMesh tin = null;
                if (triangleVertices.size() > 0)
                    tin = TriangleSplitter.buildSubMesh(triangleVertices, correspondingFault, -1, null, null);
                Point3d p = new Point3d();
                if (tin != null) {
                    int vLabels[];
                    int i;
                    Point3d[] vsSet = tin.getTriangleVertices();
                    vLabels = tin.getLabels();
                    Point3d[] vSave = null;
                    Vector vs2 = new Vector();
                    for (int k = 0; k < vLabels.length; ++k) {
                        if (vLabels[k] != 0) {
                            vs2.add(vsSet[k * 3]);
                            vs2.add(vsSet[k * 3 + 1]);
                            vs2.add(vsSet[k * 3 + 2]);
                        }
                    }
                    vSave = new Point3d[vs2.size()];
                    for (int k = 0; k < vs2.size(); ++k) {
                        vSave[k] = (Point3d) vs2.get(k);
                    }

                    for (i = 1; i < v.size(); ++i) {
                        Fault fault = (Fault) v.get(i);
                        Vector fSave = new Vector();
                        for (int k = 0; k < vLabels.length; ++k) {
                            if (vLabels[k] == (int) i) {
                                p.x = (vsSet[k * 3]).x + (vsSet[k * 3 + 1]).x + (vsSet[k * 3 + 2]).x;
                                p.y = (vsSet[k * 3]).y + (vsSet[k * 3 + 1]).y + (vsSet[k * 3 + 2]).y;
                                p.z = (vsSet[k * 3]).z + (vsSet[k * 3 + 1]).z + (vsSet[k * 3 + 2]).z;
                                p.x /= 3.0;
                                p.y /= 3.0;
                                p.z /= 3.0;
                                double surfaceZ = grid.sampleAt((float) p.x, (float) p.y);
                                // keep only triangles whose centre lies below the surface
                                if (surfaceZ < 1.0e32) {
                                    if (surfaceZ > p.z) {
                                        fSave.add(vsSet[k * 3]);
                                        fSave.add(vsSet[k * 3 + 1]);
                                        fSave.add(vsSet[k * 3 + 2]);
                                    }
                                }
                            }
                        }
                        Point3d[] fSaveVtmp = new Point3d[fSave.size()];
                        for (int k = 0; k < fSave.size(); ++k) {
                            fSaveVtmp[k] = (Point3d) fSave.get(k);
                        }
                        fault.copyTin();
                        fault.setTriangles(fSaveVtmp);
                    }
                }
            }
        }
    }

    /**
     * Cuts every profile editor to the rectangle bb and replaces the originals with the pieces;
     * with a null box it only refreshes the views and resets progress.
     */
    private void applyBounds(BoundingBox bb) {
        if (bb != null) {
            Vector more = new Vector();
            Vector points = new Vector();
            // A closed ring: min/min, min/max, max/max, max/min, and min/min again.
            points.add(new Point2D.Double(bb.minX, bb.minY));
            points.add(new Point2D.Double(bb.minX, bb.maxY));
            points.add(new Point2D.Double(bb.maxX, bb.maxY));
            points.add(new Point2D.Double(bb.maxX, bb.minY));
            points.add(new Point2D.Double(bb.minX, bb.minY));
            Vector areaPolygons = new Vector();
            areaPolygons.add(points);
            Area splitArea = GeometryUtil.toArea(areaPolygons);
            // Pieces are collected in more while the originals still sit in elements.
            for (int i = 0; i < this.elements.size(); ++i) {
                Layer layer = (Layer) this.elements.get(i);
                if (layer instanceof ProfileEditor) {
                    ((ProfileEditor) layer).splitByRegion(more, areaPolygons, splitArea);
                }
            }

            // removedSections holds the original editors removed below.
            this.removedSections = new Vector();

            for (int i = 0; i < this.elements.size(); ++i) {
                Layer layer = (Layer) this.elements.get(i);
                if (layer instanceof ProfileEditor) {
                    ProfileEditor pe = (ProfileEditor) layer;
                    this.removedSections.add(pe);
                    // A profile leaves the 3D pane only when it is flagged; removeSection then
                    // drops it from elements.
                    removeFrom2DPane(pe);
                    if (pe.isFlagged()) removeFrom3DPane(pe);
                    removeFromSectionPane(pe);
                    removeSection(pe);

                    // stay on this index, the element has left the list
                    --i;
                }
            }
            // Pieces go in through addElement, so they are renamed, bounded and registered like
            // new objects.
            for (int i = 0; i < more.size(); ++i) {
                ProfileEditor pe = (ProfileEditor) more.get(i);
                addElement(pe);
            }
        }
        refreshAllViews();
        setProgress(0);
    }

    /**
     * After a resize the docked side window follows; componentMoved and componentShown do the
     * same.
     */
    @Override
    public void componentResized(ComponentEvent e) {
        if (this.quabebexFrame.isVisible() && !viewsDetached && !busy2) {
            syncSideWindow();
        }
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        if (this.quabebexFrame.isVisible() && !viewsDetached && !busy2) {
            syncSideWindow();
        }
    }

    @Override
    public void componentShown(ComponentEvent e) {
        if (this.quabebexFrame.isVisible() && !viewsDetached && !busy2) {
            syncSideWindow();
        }
    }

    @Override
    public void componentHidden(ComponentEvent e) {
        // Hiding the main frame also hides the quabebex frame, under the same conditions as the
        // sync.
        if (this.quabebexFrame.isVisible() && !viewsDetached && !busy2) {
            quabebexFrame.setVisible(false);
        }
    }

    private JMenuItem modelEditItem;

    private JMenuItem auxiliaryItem;

    private JMenuItem extraItem;

    /**
     * Starts with the single entry "-" until updateLayerCombo fills it. Width is 11 font sizes and
     * height 1.5, e.g. 132 by 18 pixels at size 12.
     */
    public JComboBox createAttributeCombo() {
        Vector attributes = new Vector();
        attributes.add(new String("-"));
        this.attributeCombo = new JComboBox();
        for (int i = 0; i < attributes.size(); ++i) {
            this.attributeCombo.addItem(attributes.get(i));
        }
        this.attributeCombo.setSize(new Dimension((int)(MainApp.fontSize * 11.0), (int)(MainApp.fontSize * 1.5)));
        this.attributeCombo.setMaximumSize(new Dimension((int)(MainApp.fontSize * 11.0), (int)((double)MainApp.fontSize * 1.5)));
        this.attributeCombo.setPreferredSize(new Dimension((int)(MainApp.fontSize * 11.0), (int)(MainApp.fontSize * 1.5)));
        this.attributeCombo.addActionListener(new SelectComboListener(this));
        this.attributeCombo.setToolTipText(MainApp.localize("Auswahl der Attributes der Schichtdarstellung"));
        return this.attributeCombo;
    }

    public ViewSplitPane getView2DPane() {
        return this.view2DPane;
    }

    public PropertyPane getView3DPane() {
        return this.view3DPane;
    }

    /**
     * The data bounds of the 2D view.
     */
    public Rectangle2D.Double getProjectBounds() {
        return this.view2DPane.getDataBounds();
    }

    /**
     * Reads only the voxel models of an SVP file and adds those canAddLayer accepts; an SVP file
     * marks the session as exported with this file as session name.
     */
    void openModelFile() {
        Vector filters = new Vector();
        Vector extensions = new Vector();
        filters.add(new String(MainApp.localize("Project-FILE *.SVP")));
        extensions.add(new String("SVP"));
        String fileName = FileDialogs.openFile(MainApp.localize("Voxel-Modell einlesen"), filters, extensions, this);
        if (fileName != null) {
            if (FileNameUtils.getExtension(fileName).compareToIgnoreCase("SVP") == 0) {
                MainApp.isBidExported = true;
                MainApp.sessionName = fileName;
            }
            ProjectXmlHandler2 projectParser = null;
            try {
                projectParser = new ProjectXmlHandler2(fileName);
            }
            catch (Exception ue) {
                System.out.println(" Unable to read " + fileName);
                JOptionPane.showMessageDialog(this.parentWindow, MainApp.localize("Ungueltige Projektdatei"), String.valueOf(MainApp.getAppTitle()) + " Version " + "8.2.2  December 2021", JOptionPane.WARNING_MESSAGE);
                // A file that cannot be parsed ends with a warning and the busy state cleared.
                this.setBusy(false);
                return;
            }
            Vector voxelModelList = projectParser.getVoxels();
            if (voxelModelList.size() > 0) {
                for (int i = 0; i < voxelModelList.size(); ++i) {
                    VoxelModel voxel = (VoxelModel)voxelModelList.get(i);
                    if (MainApp.canAddLayer((Layer)voxel)) {
                        this.addObject((Layer)voxel);
                        this.view2DPane.addElement((Layer)voxel);
                        // Models after the first are attached to baseModel's view settings, and
                        // the views refresh after each.
                        if (this.baseModel != null) {
                            this.baseModel.getViewSettings().addVoxelModel(voxel);
                        } else {
                            this.baseModel = voxel;
                        }
                        this.sectionPane.onRecordAdded(voxel);
                        this.refreshAllViews();
                    }
                }
            }
        }
    }

    /**
     * Reads the licence state, asks for a file and loads it, preceded by the referenced project
     * when the first parse names one.
     */
    public void openProject() {
        this.syncRunState();
        Vector filters = new Vector();
        Vector extensions = new Vector();
        // The reader edition lists GSIPR first; other editions list SVP first.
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
                // ProjectXmlHandler runs first; referencedProject is read only after it, and any
                // exception is only printed.
                new ProjectXmlHandler(fileName);
                if (MainApp.referencedProject != null) {
                    this.loadProject(MainApp.referencedProject);
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            // With a referenced project, isBidExported is cleared for the main load and set again
            // afterwards.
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
     * Parses a project with ProjectXmlHandler2 and adds its objects in a fixed order: GVS and
     * legends, quabebex profiles and their tables, drill logs, grids, geofactors, voxels,
     * geometries, units, Voronoi layers, parameters, TINs, shapes, faults, sections, vertical
     * slices and maps. Each object goes through canAddLayer and addObject before the views;
     * bindings, layouts and the active DTM are applied once all objects exist.
     */
    void loadProject(String fileName) {
        // The load runs busy with view refresh off; the common exit at the end turns both back.
        this.setBusy(true);
        MainApp.viewRefreshOn = false;
        // The label lets a successful load jump past the timeout path to the common exit.
        load: {
            if (fileName != null) {
                ProjectXmlHandler2 projectParser;
                System.out.println(new StringBuilder( " ______________   LOADING  _____________").append(fileName).toString());
                long startTime = System.currentTimeMillis();
                try {
                    // A parse exception shows a warning and returns with only the busy state
                    // cleared; the common exit is not reached.
                    projectParser = new ProjectXmlHandler2(fileName);
                }
                catch (Exception ue) {
                    System.out.println(" Unable to read " + fileName);
                    JOptionPane.showMessageDialog(this.parentWindow, MainApp.localize("Ungueltige Projektdatei"), String.valueOf(MainApp.getAppTitle()) + " Version " + "8.2.2  December 2021", JOptionPane.WARNING_MESSAGE);
                    this.setBusy(false);
                    return;
                }
                // Waits up to 15 seconds for the parser to report a valid project
                do {
                    // parsed is read in a loop with no pause. Once it is true the whole load runs
                    // inside this branch and leaves through break load.
                    if (projectParser.parsed) {
                        MainApp.addRecentProject(fileName);
                        this.setProgress(5);
                        // SVP and JAR files open as exported sessions. The SVP item is removed
                        // from the file menu (the package's files are no files on disk to pack
                        // again), and the export submenu is also removed when editing and exports are hidden.
                        if (FileNameUtils.getExtension(fileName).compareToIgnoreCase("SVP") == 0 || FileNameUtils.getExtension(fileName).compareToIgnoreCase("JAR") == 0) {
                            MainApp.isBidExported = true;
                            MainApp.sessionName = fileName;
                            this.fileMenu.remove(this.createSvpItem);
                            if (MainApp.hideEditAndExport) {
                                this.fileMenu.remove(this.exportMenu2);
                            }
                            LicenseAgreementDialog disclaimer = new LicenseAgreementDialog(this.parentWindow, "License agreement", "StartUp.rtf", fileName);
                            // The agreement is shown only when the package has an entry; a refusal
                            // ends the load with only the busy state cleared.
                            if (disclaimer.hasEntry()) {
                                disclaimer.presentDialog();
                                if (disclaimer.getResult() == "OK" && !disclaimer.isAgreed()) {
                                    this.setBusy(false);
                                    return;
                                }
                            }
                        }
                        // Autosave stops and 2D painting is suspended while objects are added.
                        this.autoSaveTimer.stop();
                        this.view2DPane.setPaintSuspended(true);
                        this.setProgress(5);
                        // The GVS file must be set before units load, since units are added only
                        // when TinModelBuilder has a project.
                        if (MainApp.gvsFile != null) {
                            System.out.println(new StringBuilder("GVS-URL : ").append(MainApp.gvsFile).toString());
                            // Each referenced path is resolved; one that cannot be resolved is set
                            // to null in MainApp.
                            String gvsName = FileNameUtils.resolvePath(MainApp.gvsFile);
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
                        // The main legend is loaded from the resolved legend path.
                        if (MainApp.legendPath != null ) {
                            String legName = FileNameUtils.resolvePath(MainApp.legendPath);
                            if (legName != null) {
                                MainApp.getLegend().loadLegend(legName);
                                MainApp.legendPath = legName;
                            } else {
                                MainApp.legendPath = null;
                            }
                        }
                        // The PLG path loads the parameter legend, which is then handed to
                        // wellIntersections.
                        if (MainApp.plgPath != null) {
                            String plgName = FileNameUtils.resolvePath(MainApp.plgPath);
                            if (plgName != null) {
                                MainApp.getParameterLegend().loadLegend(plgName);
                                // wellIntersections is dereferenced here. It starts as null, so it
                                // must be set before a project with a PLG path is loaded.
                                this.wellIntersections.setLegend(MainApp.parameterLegend);
                                MainApp.plgPath = plgName;
                            } else {
                                MainApp.plgPath = null;
                            }
                        }
                        // Bindings are read before any object is added, so addObject can apply
                        // each object's binding.
                        this.bindings = projectParser.getObjects3D();
                        Vector logList = projectParser.getBoreholes();
                        System.out.println(new StringBuilder("Loaded drill-logs :").append(logList.size()).toString());
                        int logCount = 0;
                        for (int i = 0; i < logList.size(); ++i) {
                            LabeledPoint3d p = (LabeledPoint3d)logList.get(i);
                            // Entries labelled Coordinate, in any case, are not profiles and are
                            // skipped.
                            if (p.label.compareToIgnoreCase("Coordinate") == 0) continue;
                            // A new label creates a profile with its comment and LAS data. In demo
                            // mode only the first 5 new profiles are kept.
                            if (this.boreholes.get(p.label) == null) {
                                QuabebexProfile newProfile = new QuabebexProfile(p.label, p.x, p.y, p.z);
                                if (p.comment != null) {
                                    newProfile.setAnnotation(p.comment);
                                }
                                if (p.tag != null) {
                                    newProfile.setLasFile(p.tag);
                                    newProfile.loadLasData();
                                }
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
                            // An existing profile only gets the LAS file when the entry has one.
                            QuabebexProfile profile = (QuabebexProfile)this.boreholes.get(p.label);
                            if (p.tag == null) continue;
                            profile.setLasFile(p.tag);
                            profile.loadLasData();
                        }
                        System.out.println(new StringBuilder("Added drill-logs :").append(logCount).toString());
                        this.setProgress(15);
                        // The BLG and EBID files are applied to the quabebex table, so they must
                        // come after the drill-log loop has filled it.
                        if (MainApp.blgFile != null) {
                            String blgName = FileNameUtils.resolvePath(MainApp.blgFile);
                            if (blgName != null) {
                                this.loadOptionalTable(blgName, this.boreholes);
                                MainApp.blgFile = blgName;
                            } else {
                                MainApp.blgFile = null;
                            }
                        }
                        if (MainApp.ebidFile != null) {
                            String ebidName = FileNameUtils.resolvePath(MainApp.ebidFile);
                            if (ebidName != null) {
                                DataLoader.loadSecondDataFile((Hashtable)this.boreholes, ebidName);
                                MainApp.ebidFile = ebidName;
                            } else {
                                MainApp.ebidFile = null;
                            }
                        }
                        this.setProgress(20);
                        // Parameter values also need the filled table, so they load after the
                        // profiles.
                        if (MainApp.plgFile != null) {
                            String plgName = FileNameUtils.resolvePath(MainApp.plgFile);
                            if (plgName != null) {
                                this.loadParameterFile(plgName, this.boreholes);
                                MainApp.plgFile = plgName;
                            } else {
                                MainApp.plgFile = null;
                            }
                        }
                        // The BID column names are stored in MainApp.
                        MainApp.bidColumns = projectParser.getBidColumnNames();
                        Vector drillLogs = projectParser.getDrillLogs();
                        // When a model viewer exists, each object is linked to it before being
                        // added; grids, geofactors, shapes, faults and maps do the same.
                        if (drillLogs.size() > 0) {
                            for (int i = 0; i < drillLogs.size(); ++i) {
                                DrillLogMap drilllog = (DrillLogMap)drillLogs.get(i);
                                if (MainApp.canAddLayer((Layer)drilllog)) {
                                    if (viewer != null) {
                                        drilllog.setViewer(viewer);
                                    }
                                    this.addObject((Layer)drilllog);
                                    this.view2DPane.addElement((Layer)drilllog);
                                    this.sectionPane.onRecordAdded((Layer)drilllog);
                                }
                            }
                        }
                        this.setProgress(25);
                        Vector gridViews = projectParser.getGridViews();
                        if (gridViews.size() > 0) {
                            for (int i = 0; i < gridViews.size(); ++i) {
                                HeightGridLayer grid = (HeightGridLayer)gridViews.get(i);
                                if (MainApp.canAddLayer((Layer)grid)) {
                                    if (viewer != null) {
                                        grid.setViewer(viewer);
                                    }
                                    this.addObject((Layer)grid);
                                    this.view2DPane.addElement((Layer)grid);
                                    this.sectionPane.onRecordAdded((Layer)grid);
                                }
                            }
                        }
                        this.setProgress(30);
                        Vector geoFactorViews = projectParser.getGeoFactorViews();
                        // Geofactor grids go to the frame and the 2D view only, not to the section
                        // editor.
                        if (geoFactorViews.size() > 0) {
                            for (int i = 0; i < geoFactorViews.size(); ++i) {
                                GridView gv = (GridView)geoFactorViews.get(i);
                                if (MainApp.canAddLayer((Layer)gv)) {
                                    if (viewer != null) {
                                        gv.setViewer(viewer);
                                    }
                                    this.addObject((Layer)gv);
                                    this.view2DPane.addElement((Layer)gv);
                                }
                            }
                        }
                        this.setProgress(40);
                        Vector voxelModels = projectParser.getVoxels();
                        if (voxelModels.size() > 0) {
                            for (int i = 0; i < voxelModels.size(); ++i) {
                                VoxelModel voxel = (VoxelModel)voxelModels.get(i);
                                if (MainApp.canAddLayer((Layer)voxel)) {
                                    // With isTnoEdition set, the attach-voxel item is enabled.
                                    if (MainApp.isTnoEdition) {
                                        this.attachVoxelItem.setEnabled(true);
                                    }
                                    this.addObject((Layer)voxel);
                                    // Here the first model becomes baseModel and later ones are
                                    // not attached to it.
                                    if (this.baseModel == null) {
                                        this.baseModel = voxel;
                                    }
                                    this.view2DPane.addElement((Layer)voxel);
                                    this.sectionPane.onRecordAdded((Layer)voxel);
                                }
                            }
                        }
                        Vector geometryList = projectParser.getGeometries();
                        if (geometryList.size() > 0) {
                            for (int i = 0; i < geometryList.size(); ++i) {
                                Geometry2DLayer go = (Geometry2DLayer)geometryList.get(i);
                                if (MainApp.canAddLayer((Layer)go)) {
                                    this.addObject((Layer)go);
                                    this.view2DPane.addElement((Layer)go);
                                }
                            }
                        }
                        this.setProgress(50);
                        // Units need the project; without one they are skipped with a message.
                        if (TinModelBuilder.getProject() != null) {
                            Vector units = projectParser.getUnits();
                            if (units.size() > 0) {
                                // Units share progress 50 to 70: with 4 units the step is 5, so
                                // 50, 55, 60 and 65 are reported.
                                double progressStep = (double)20 / (double)units.size();
                                for (int i = 0; i < units.size(); ++i) {
                                    GeologicalUnit gb = (GeologicalUnit)units.get(i);
                                    if (MainApp.canAddLayer((Layer)gb)) {
                                        this.addObject((Layer)gb);
                                        this.view2DPane.addElement((Layer)gb);
                                        this.sectionPane.onRecordAdded((Layer)gb);
                                        // Each unit is refreshed after it is registered with the
                                        // views.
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
                                    this.view2DPane.addElement((Layer)diagram);
                                }
                            }
                        }
                        this.setProgress(75);

                        Vector numericalValues = projectParser.getNumericalValues();
                        if (numericalValues.size() > 0) {
                            for (int i = 0; i < numericalValues.size(); ++i) {
                                DimensionElement parameterLayer = (DimensionElement)numericalValues.get(i);
                                // The parameter table is set before the canAddLayer check, and
                                // each added layer leaves editing mode.
                                parameterLayer.setWellIntersections(this.wellIntersections);
                                if (MainApp.canAddLayer((Layer)parameterLayer)) {
                                    this.addObject((Layer)parameterLayer);
                                    this.view2DPane.addElement((Layer)parameterLayer);
                                    parameterLayer.setEditing(false);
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
                                    this.view2DPane.addElement((Layer)dtm);
                                    this.sectionPane.onRecordAdded((Layer)dtm);
                                    System.out.println(new StringBuilder("TIN ").append(dtm.getName()).toString());
                                }
                            }
                        }

                        Vector shapes = projectParser.getShapes();
                        if (shapes.size() > 0) {
                            for (int i = 0; i < shapes.size(); ++i) {
                                ShapefileLayer shape = (ShapefileLayer)shapes.get(i);
                                if (MainApp.canAddLayer((Layer)shape)) {
                                    if (viewer != null) {
                                        shape.setViewer(viewer);
                                    }
                                    this.addObject((Layer)shape);
                                    // Shapes are also kept in shapefileLayers and refresh their
                                    // menus once added.
                                    this.shapefileLayers.add(shape);
                                    this.view2DPane.addElement((Layer)shape);
                                    this.sectionPane.onRecordAdded((Layer)shape);
                                    shape.refreshMenus();
                                    System.out.println(new StringBuilder("Shape ").append(shape.getName()).toString());
                                }
                            }
                        }

                        Vector faults = projectParser.getFaults();
                        if (faults.size() > 0) {
                            for (int i = 0; i < faults.size(); ++i) {
                                Fault fault = (Fault)faults.get(i);
                                // extended over the model's height, as the fault import does
                                fault.buildVerticalExtension();
                                if (MainApp.canAddLayer((Layer)fault)) {
                                    if (viewer != null) {
                                        fault.setViewer(viewer);
                                    }
                                    this.addObject((Layer)fault);
                                    this.view2DPane.addElement((Layer)fault);
                                    this.sectionPane.onRecordAdded((Layer)fault);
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
                                    this.view2DPane.addElement((Layer)section);
                                    this.sectionPane.onRecordAdded(section);
                                    // Loaded sections join importedSections like created ones.
                                    this.importedSections.add((Object)section);
                                    System.out.println(new StringBuilder("Section ").append(section.getName()).toString());
                                }
                            }
                        }
                        this.setProgress(70);
                        // The parser builds the slice dialogs with this frame as owner, and each
                        // file becomes a section through loadDataFile.
                        Vector slices = projectParser.getVerticalSlices(this);
                        if (slices.size() > 0) {
                            for (int i = 0; i < slices.size(); ++i) {
                                VerticalSliceDialog v = (VerticalSliceDialog)slices.get(i);
                                this.loadDataFile(v);
                            }
                        }
                        this.setProgress(75);
                        // dtmLayerName names the layer to activate. Only TIN and height-grid layers
                        // are compared, case-insensitively, and the search stops at the first
                        // match.
                        String activeObject = MainApp.dtmLayerName;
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
                                    if (viewer != null) {
                                        map.setViewer(viewer);
                                    }
                                    this.addObject((Layer)map);
                                    this.view2DPane.addElement((Layer)map);
                                    this.sectionPane.onRecordAdded((Layer)map);
                                    System.out.println(new StringBuilder("Map ").append(map.getName()).toString());
                                }
                            }
                        }
                        this.setProgress(80);
                        // Sections are rebuilt only when there are fewer than 40; more than 40
                        // brings the manual-update warning at the end.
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
                        // The title shows the project path and the program title.
                        this.setTitle(String.valueOf(fileName) + "- " + MainApp.getAppTitle() + " Version " + "8.2.2  December 2021");
                        // Binding objects are added to the 2D view only if the file contains
                        // any.
                        if (this.bindings.size() > 0) {
                            this.view2DPane.addObjects(this.bindings);
                        }
                        // The reader edition recalculates units that have a base but no top.
                        if (MainApp.isReaderEdition) {
                            this.recalculateIncompleteUnits();
                        }
                        // Exact duplicate names get "(1)" on the later object. With three objects
                        // named A, the second and third both become A(1) against the first, then
                        // the third becomes A(1)(1) against the second.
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
                        MainApp.viewRefreshOn = false;

                        for (int i = 0; i < this.elements.size(); ++i) {
                            Layer v = (Layer)this.elements.get(i);
                            // In an exported session every object becomes read-only.
                            if (MainApp.isBidExported) {
                                v.setReadOnly(true);
                            }
                            // Bindings are walked from last to first and every match applies, so
                            // the earliest matching binding in the file has the last word.
                            for (int j = this.bindings.size() - 1; j >= 0; --j) {
                                ViewBinding o = (ViewBinding)this.bindings.get(j);
                                if (o.name.compareTo(v.getName()) != 0) continue;
                                // Any binding that matches a GeologicalUnit stops the 2D view's tree
                                // from being expanded at the end.
                                if (v instanceof GeologicalUnit) {
                                    showParent = false;
                                }
                                v.displayState = o.displayState;
                                // switched off in 2D or in the sections as the tree's switches do it
                                if (!o.visible2D && v.getMapTreeNode() != null) ((TreeNodeData) v.getMapTreeNode().getUserObject()).applyVisibility(false);
                                if (!o.visibleVertical && v.getSectionTreeNode() != null) ((TreeNodeData) v.getSectionTreeNode().getUserObject()).applyVisibility(false);
                                v.visibleVertical = o.visibleVertical;
                                v.is3DObject = o.is3DObject;
                                v.encrypted = o.encrypted;
                                // visible3D turns on the object's 3D binding.
                                if (o.visible3D) v.setBound(true);
                                if (o.style != null) {
                                    v.setStyle(o.style);
                                }
                                if (o.hasLabel) {
                                    v.setLabelShown(true);
                                    v.setLabelText(o.labelText);
                                }
                                // An invisible binding hides the object and takes it off the list.
                                if (!o.visible) {
                                    v.setDisplayed(false);
                                    v.setListed(false);
                                }
                                // Profile editors are not switched active or inactive; an active
                                // one becomes activeSection instead, the last such editor in
                                // elements winning.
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

                        // The 2D tree is expanded only when no binding matched a GeologicalUnit.
                        if (showParent) {
                            this.view2DPane.getTreePanel().expandAll();
                        }
                        if (!MainApp.isReaderEdition) {
                            this.autoSaveTimer.start();
                        }
                        // After a successful load, the open-project item and the recent-projects
                        // menu are disabled and the load-sections item is enabled.
                        this.openProjectItem.setEnabled(false);
                        this.recentProjectsMenu.setEnabled(false);
                        this.setProgress(100);
                        System.out.println(new StringBuilder("Time to load project file :").append((System.currentTimeMillis() - startTime)).append(" ms").toString());
                        if (this.splashWindow != null) {
                            this.splashWindow.setVisible(false);
                        }
                        // The 3D zoom and the section scale come from the file's exaggeration
                        // values.
                        this.view3DPane.setZoom(projectParser.getVerticalExaggeration());
                        this.view3DPane.refresh();
                        this.sectionPane.getLineView().setScale(projectParser.getSectionExaggeration());
                        // The section and log layouts are applied only when the file holds them.
                        if (projectParser.getCrossSectionLayout() != null) {
                            this.sectionPane.setSettings(projectParser.getCrossSectionLayout());
                        }
                        if (projectParser.getSingleLogLayout() != null) {
                            this.logViewPane.setDefaultStyle(projectParser.getSingleLogLayout());
                            this.logViewPane.applyEdit();
                        }
                        if (projectParser.getSyntheticLogLayout() != null) {
                            this.logViewPane.setHoverStyle(projectParser.getSyntheticLogLayout());
                            this.logViewPane.applyEdit();
                        }
                        // The model viewer is listed among the frame's attached windows.
                        if (viewer != null) {
                            this.attachDialog(viewer);
                        }
                        this.loadSectionsItem.setEnabled(true);
                        // The remembered active section is selected and checked in the section
                        // editor.
                        if (this.activeSection != null) {
                            this.sectionPane.selectLine(this.activeSection);
                            this.activeSection.setChecked(true);
                        }
                        if (sectionCount > 40) {
                            MainApp.showWarning(MainApp.localize("Profilschnitte muessen manuell aktualisiert werden"), MainApp.localize("Aktualisieren der Profilschnitte"));
                        }
                        break load;
                    }
                } while (System.currentTimeMillis() - startTime <= 15000L);
                // This is the timeout path. The progress dialog is closed, the export flag is
                // cleared, autosave is restarted and the 2D view is made read-only again.
                if (this.splashWindow != null) {
                    this.splashWindow.setVisible(false);
                }
                // The file name is shown in an error box after the progress window is hidden.
                JOptionPane.showMessageDialog(MainApp.mainFrame, new StringBuilder(String.valueOf(fileName)).append(" is not a valid project file").toString(), "No project loaded !", JOptionPane.ERROR_MESSAGE);
                this.setProgress(0);
                MainApp.isBidExported = false;
                this.autoSaveTimer.start();
                this.view2DPane.setPaintSuspended(false);
                return;
            }
        }
        // A null file name jumps straight here. A successful load also reaches this point through
        // break load. View refreshes are on again and the busy flag is cleared.
        MainApp.viewRefreshOn = true;
        this.view2DPane.setPaintSuspended(false);
        this.refreshAllViews();
        this.setProgress(0);
        // The section tree refreshes before the busy state ends.
        this.sectionPane.refresh();
        this.setBusy(false);
    }

	/**
	 * Shapefile layers that removeSection also takes out when it removes them.
	 */
	final Vector geofactorLayers = new Vector();

	/**
	 * Imports profile sections and adds them to the view
	 */
	void importProfileSections(){
		Vector FILTER_NAMES = new Vector();
		Vector FILTER_EXTS = new Vector();

		FILTER_NAMES.add(new String(MainApp.localize("Datei der Schnitte *.SVPS")));
		FILTER_EXTS.add(new String("SVPS"));
		String filename=FileDialogs.openFile(MainApp.localize("Profilschnitte einlesen"), FILTER_NAMES, FILTER_EXTS, this);
		if(filename != null){
			ProjectXmlHandler2 projectParser = null;
			try{
				projectParser = new ProjectXmlHandler2(filename);

			}
			catch(Exception e){
				System.out.println(" Unable to read "+filename);
				JOptionPane.showMessageDialog(parentWindow,
						MainApp.localize("Ungueltige Projektdatei"),
						MainApp.getAppTitle()+" Version "+"8.2.2  December 2021", JOptionPane.WARNING_MESSAGE);
				setBusy(false);
				return;
			}
			Vector sections = projectParser.getProfileViews();
			// The save-sections item is enabled when the file holds at least one section, even if
			// canAddLayer rejects all of them.
			if(sections.size() > 0){
				// Each section below is forced into fixed, non-constructed mode with a fresh
				// layout.
				saveSectionsItem.setEnabled(true);
				for(int i=0; i< sections.size(); i++){
					ProfileEditor ps=(ProfileEditor) sections.get(i);
					ps.setDisplaySettings(new CrossSectionLayout(true));
					ps.setFixed(true);
					ps.setConstructed(false);
					// Sections are rebuilt before canAddLayer is asked.
					ps.rebuild();
					if(MainApp.canAddLayer(ps)){
						addObject((Layer) ps);
						view2DPane.addElement((Layer) ps);
						sectionPane.onRecordAdded(ps);
						// onLineChanged follows onRecordAdded so the editor treats the section as
						// a changed line too.
						sectionPane.onLineChanged(ps);
					}
				}
			}
		}
	}

	/**
	 * loadDataFile loads an image or grid from the specified file and adds it as a section
	 * @param dataFile the file to be loaded
	 */
	void loadDataFile(ImportedFile dataFile){
		// Wraps the file in a ContourLayer that yields a profile editor. gif, jpg and png, in any
		// case, become the layer's image; any other extension is read as an elevation grid.
		BufferedImage image = null;
		ElevationGrid grid = null;
		ContourLayer cl = new ContourLayer(dataFile.getOwner());
		cl.setFile(dataFile);
		cl.setExtent(dataFile.getExtent());
		String ext = FileNameUtils.getExtension(dataFile.getName());
		if(ext.compareToIgnoreCase("gif") == 0 ||
				ext.compareToIgnoreCase("jpg") == 0 ||
				ext.compareToIgnoreCase("png") == 0){
			String fn = FileNameUtils.resolvePath(dataFile.getName());
			Image javaImage = null;
			// In an exported session the image is read from the archive named by sessionName,
			// otherwise from disk.
			if(MainApp.isBidExported){
				try {
					javaImage = JarImageLoader.loadJarImage(MainApp.sessionName, fn, MainApp.mainWindow);
					// A new Frame serves as image observer for the size and draw calls.
					Frame fr = new Frame();
					image = new BufferedImage(javaImage.getWidth(fr), javaImage.getHeight(fr), BufferedImage.TYPE_INT_ARGB);
					Graphics g = image.getGraphics();	    			
					g.drawImage(javaImage, 0, 0, fr);
					g.dispose();
					javaImage=null;
				} catch (Exception e) { e.printStackTrace(); }
			}
			else
				image = ImageLoader.loadBufferedImage(fn,false);
		}
		else {
			grid = new ElevationGrid(dataFile.getName(),false);
			cl.setGrid(grid);
		}
		// When no image was loaded, the layer image is built as a contour image of the grid in the
		// file's low, middle and high ramp colours (getLowColor, getMidColor, getHighColor), with grid left
		// null if an image load was tried.
		if(image==null) {
			Vector legendColumns = new Vector();
			legendColumns.add(dataFile.getLowColor());
			legendColumns.add(dataFile.getMidColor());
			legendColumns.add(dataFile.getHighColor());
			cl.setImage(new ContourImage(legendColumns,dataFile.getInterval(),0F,dataFile.getShading(),
					dataFile.isLogarithmic(), dataFile.getMidStop(), dataFile.getHighStop(),grid).getImage() );
		}
		else {
			cl.setImage(image);
			// Garbage collection is requested after a loaded image is handed to the layer.
			System.gc();
		}
		// The profile comes from the layer; a refused one is not added, but the section editor is
		// refreshed anyway.
		ProfileEditor ps=cl.getProfile();
		if(MainApp.canAddLayer(ps)){
			addObject((Layer) ps);
			view2DPane.addElement((Layer) ps);
			// Adding a data layer disables the open-project item, the open-for-transformation item
			// and the recent-projects menu.
			openProjectItem.setEnabled(false);
			openForTransformationItem.setEnabled(false);
			recentProjectsMenu.setEnabled(false);
			sectionPane.onRecordAdded(ps);
			importedSections.add(ps);
		}		
		sectionPane.refresh();
	}

	/**
	 * mouseClicked the mouse is clicked
	 * @param evt adapt the click
	 * @see           mouseEntered()
	 */
	@Override
	public void mouseClicked(MouseEvent evt){
	}

	/**
	 * mouseEntered the mouse enters a clickable field
	 * @param evt adapt this event
	 * @see           mouseClicked()
	 */
	@Override
	public void mouseEntered(MouseEvent evt){
		// Restores the cursor setBusy last chose, so the wait cursor stays while work runs.
		setCursor(currentCursor);
	}

	@Override
	public void mouseExited(MouseEvent evt){
	}

	@Override
	public void mousePressed(MouseEvent evt) { }

	@Override
	public void mouseReleased(MouseEvent evt){
	}

	/**
	 * Only a Yes in the confirm box goes on; No leaves the program running.
	 */
	void exitApplication(){
		// Pending changes are confirmed before the settings are saved, and SSVtmp files in the temp
		// directory are removed before the JVM exits.
		if ( JOptionPane.showConfirmDialog(ownerFrame,
				MainApp.localize("SubsurfaceViewer beenden"), MainApp.localize("Beenden bestaetigen"),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ){
			legendEditor.confirmPendingChanges();
			MainApp.saveSettings();
			MainApp.forgetProjectFiles();
			FaultRegistry.deleteMatching(System.getProperty("java.io.tmpdir"),"SSVtmp");
			System.exit(0);
		}
	}

	/**
	 * Loads the parameter values of a file into the quabebex profiles
	 * @param filename the parameter file to read
	 * @param profiles the quabebex profiles by name that receive the values
	 */
	public static void loadParameterFile(String filename, Hashtable profiles){
		// DataLoader is built with a tab as separator.
		DataLoader dl = new DataLoader("\t");
		Vector items = new Vector();
		// Every profile in MainApp.boreholes is reset, not only those in profiles; the frame
		// passes that same table.
		Enumeration enu = MainApp.boreholes.elements();
		while(enu.hasMoreElements()){
			// Each quabebex's intervals are cleared and it gets the grid model's settings, and its
			// display name is collected for the grid model's item list.
			QuabebexProfile well = (QuabebexProfile)enu.nextElement();
			items.add(well.getDisplayName());
			well.clearIntervals();
			well.setWellIntersections(MainApp.mainWindow.getWellIntersections());
		}
		// The display names go to the parameter table before the values are loaded.
		MainApp.mainWindow.getWellIntersections().setWellNames(items);
		dl.loadParameters(profiles, filename);		
	}

	public static void loadOptionalTable(String fileName, Hashtable profiles){
		DataLoader dl = new DataLoader("\t");
		// Optional table values are written into the given profiles.
		dl.loadOptional(profiles, fileName);
		profiles = null;
	}

	/**
	 * Revalidates and repaints the frame itself, not the panes inside it.
	 */
	public void refreshView(){
		this.revalidate();
		this.repaint();
	}

	/**
	 * refresh2DView refreshes the 2D view
	 * @see #refreshAllViews()
	 */
	public final void refresh2DView(){
		view2DPane.refresh();
	}

	/**
	 * Rebuilds every profile editor in elements order.
	 */
	public final void recalculateSections(){
		for(int i=0; i< elements.size(); i++){
			Layer layer=(Layer)elements.get(i);
			if(layer instanceof ProfileEditor)
				((ProfileEditor)layer).rebuild();
		}
	}

	/**
	 * Unit lists are refreshed first; then each unit recomputes its bounds before its hit tests.
	 * Busy state goes through MainApp.mainWindow.
	 */
	public final void updateInterpretations(){
		MainApp.mainWindow.setBusy(true);
		TinModelBuilder.refreshUnitLists();
		for(int i=0; i< elements.size(); i++){
			Layer layer=(Layer)elements.get(i);
			if(layer instanceof GeologicalUnit){
				GeologicalUnit gu=(GeologicalUnit)layer;
				gu.computeBounds();
				gu.refreshHitTests();
			}
		}
		refreshAllViews();
		MainApp.mainWindow.setBusy(false);
	}

	/**
	 * A unit that has a base but no top, as grid or as TIN, is recalculated.
	 */
	public final void recalculateIncompleteUnits(){
		MainApp.mainWindow.setBusy(true);
		for(int i=0; i< elements.size(); i++){
			Layer layer=(Layer)elements.get(i);
			if(layer instanceof GeologicalUnit){
				GeologicalUnit gu=(GeologicalUnit)layer;
				if(gu.getBaseInterpolator() != null && gu.getTopInterpolator()==null)
					gu.recalculate();
				if(gu.getBaseTriangulation() != null && gu.getTopTriangulation()==null)
					gu.recalculate();
			}
		}
		refreshAllViews();
		MainApp.mainWindow.setBusy(false);
	}

	public final void refreshLogView(){
		logViewPane.refresh();
	}

	/**
	 * Shows the side window in normal state against the left edge of the main window at the same
	 * height; a 300 wide side window and a main window at x=400 give x=100.
	 */
	private void syncSideWindow(){
		quabebexFrame.toFront();
		quabebexFrame.setVisible(true);
		quabebexFrame.setVisible(true);
		quabebexFrame.validate();
		quabebexFrame.setState(Frame.NORMAL);
		Point p=MainApp.mainWindow.getLocationOnScreen();
		p.x-=quabebexFrame.getWidth();
		quabebexFrame.setSize(quabebexFrame.getWidth(),MainApp.mainWindow.getHeight());
		quabebexFrame.setLocation(p);
	}

	public final void refreshSectionTree(){
		sectionPane.refresh();
	}

	/**
	 * Rebuilds and refreshes every profile editor, printing each name, then refreshes all views
	 * while busy.
	 */
	public final void refreshAllSections(){
		setBusy(true);
		if(elements.size() > 0 ){
			for(int i=0; i< elements.size(); i++){
				Layer o = (Layer)elements.get(i);
				if(o instanceof ProfileEditor){
					System.out.println("refreshing section : "+
							((ProfileEditor)elements.get(i)).getName());
					o.rebuild();
					o.refresh();
				}
			}
		}
		refreshAllViews();
		setBusy(false);
	}

	/**
	 * Fills the attribute combo from the project's column names and reselects
	 * MainApp.selectedAttribute.
	 */
	public void updateLayerCombo(){
		if(attributeCombo != null){
			Vector layerItems = new Vector();
			if(TinModelBuilder.getProject() != null){
				Vector labels=TinModelBuilder.getProject().getColumnNames();
				// Columns from index 2 on are listed: names a, b, c, d give c and d.
				for(int i=2; i< labels.size(); i++)
					layerItems.add( labels.get(i));

			}
			else {
				// Without a project only "-" is offered.
				layerItems = new Vector();
				layerItems.add(new String("-"));
			}

			attributeCombo.removeAllItems();
			for(int i=0; i< layerItems.size(); i++)
				attributeCombo.addItem( layerItems.get(i));
			// When the stored attribute is not among the items, a non-editable combo keeps its
			// current selection.
			attributeCombo.setSelectedItem(MainApp.selectedAttribute);
		}
	}

	public final void refresh3DView(){
		view3DPane.refresh();
	}

	/**
	 * Refreshes the log, 3D, 2D and section views, then repaints the legend.
	 */
	public final void refreshAllViews(){
		logViewPane.refresh();
		view3DPane.refresh();
		view2DPane.refresh();
		sectionPane.refresh();
		legendPane.repaintIfReady();
	}

	/** removeSection invoked when deleting an element
	 * @param layer the <code>Layer</code> to be removed
	 */
	public void removeSection(Layer layer){
		// Removes from elements and releases caches; the views are handled by the removeFrom
		// methods.
		elements.removeElement(layer);
		layer.releaseCaches();
		// Shapefile layers also close their table and leave geofactorLayers, and only then is the
		// section tree refreshed.
		if(layer instanceof ShapefileLayer){
			ShapefileLayer gis = (ShapefileLayer)layer;
			gis.closeTable();
			geofactorLayers.removeElement(layer);
			sectionPane.refresh();
		}
	}

	/**
	 * Removes the element from the 2D pane's object tree.
	 * @param layer the element to be removed
	 */
	public void removeFrom2DPane(Layer layer){
		view2DPane.removeObject(layer);
	}

	/**
	 * Removes the element from the 3D pane's object tree and hides it.
	 * @param layer the element to be removed
	 */
	public void removeFrom3DPane(Layer layer){
		view3DPane.removeElement(layer);
	}

	/**
	 * Removes the element from the section pane's object tree.
	 * @param layer the element to be removed
	 */
	public void removeFromSectionPane(Layer layer){
		sectionPane.removeObject(layer);
	}

	/**
	 * resets all GL renderers
	 **/
	public void resetDisplays(){
		// Shader programs and textures are cleared before each layer resets its selection.
		ShaderPrograms.resetPrograms();
		TextureLoader.clear();
		for(int i=0; i<elements.size(); i++)
			((Layer)elements.get(i)).resetSelection();
	}

	/**
	 * reset the counter
	 */
	public void resetSdlCounter(){
		// The next SDL quabebex is SDL 1 again.
		sdlCounter = 0;
	}

	/**
	 * Exports the points of the named layer to a shape or text file
	 * @param label the layer name
	 * @param relativeToBase take the depths relative to the base of the matching unit
	 */
	public void exportPoints(String label, boolean relativeToBase) {		
		// Each profile editor caches its segments for this list, which holds only this frame's
		// component name, before the points are collected.
		Vector names = new Vector();
		names.add(getName());
		for(int i=0;i<MainApp.layers.size();i++)
			if(MainApp.layers.get(i) instanceof ProfileEditor){
				((ProfileEditor)MainApp.layers.get(i)).cacheSegments(names);
			}
		// collectTypeFaults gives the Point3d points for label.
		Vector items = TinModelBuilder.collectTypeFaults(label);		
		// With relativeToBase, z becomes the unit's base minus z: base 50 and z 42 give 8. Points
		// where the base is 1e32 or more are dropped, and z is changed on the point objects
		// themselves.
		if(relativeToBase){
			Vector items2 = new Vector();
			for(int j=0;j<elements.size();j++){
				if(elements.get(j) instanceof GeologicalUnit){
					GeologicalUnit gu = (GeologicalUnit)elements.get(j);
					if(gu.getName().compareToIgnoreCase(label)==0) {
						Point3d po;
						for (int k=0;k<items.size();k++) {
							po=(Point3d)items.get(k);
							double val=gu.baseValueAt(po.x,po.y);
							if(val < 1.0E32){
								po.z=val - po.z;							
								items2.add(po);
							}
						}	
						// items is replaced once a matching unit is found; with no match the
						// absolute points stay.
						items=items2;
					}
				}
			}
		}
		// At least three points are needed; fewer bring an error box titled with the frame's name.
		if(items.size() > 2) {
			Vector FILTER_NAMES = new Vector();
			Vector FILTER_EXTS = new Vector();
			FILTER_NAMES.add(new String(MainApp.localize("Shape-Datei (3D-Punkte)")));
			FILTER_EXTS.add(new String("SHP"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte DAT-Datei")));
			FILTER_EXTS.add(new String("DAT"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte TXT-Datei")));
			FILTER_EXTS.add(new String("TXT"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte PTD-Datei")));
			FILTER_EXTS.add(new String("PTD"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte XYZ-Datei")));
			FILTER_EXTS.add(new String("XYZ"));

			String filename = FileDialogs.saveFile(MainApp.localize("Speichern aller Einzelpunkte"),
					FILTER_NAMES, FILTER_EXTS, this);
			if(filename == null) return;
			String ext = FileNameUtils.getExtension(filename);
			// A shapefile holds each point with one Z field 20 wide, and the path is passed
			// without extension.
			if (ext.compareToIgnoreCase("shp") == 0){								
				Vector pointShapes = new Vector();
				Vector dbData = new Vector();
				Vector record;
				Point3d po;
				for(int i=0;i<items.size();i++){
					po=(Point3d)items.get(i);
					pointShapes.add(GeometryUtil.toPointShape(po));
					record = new Vector();
					record.add(Double.toString(po.z));
					dbData.add(record);
				}    				
				ShapefileExporter exporter = new ShapefileExporter();
				Vector fieldNames = new Vector();
				fieldNames.add("Z");
				int[] lengths = new int[1];
				lengths[0]=20;	    			
				exporter.initFields(fieldNames,lengths);	    			
				for(int i=0;i<pointShapes.size();i++){
					exporter.addPoint((Vector)dbData.get(i),(PointShape)pointShapes.get(i));
				}
				exporter.writePointFiles(FileNameUtils.stripExtension(filename));		
			}
			else {
				// Text formats differ only in layout: TXT has a quoted header and commas, DAT a
				// leading tab, PTD tabs and XYZ spaces.
				try{
					PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
					if(ext.compareToIgnoreCase("txt") == 0)	
						pw.println("\"X\",\"Y\",\"Z\"");
					for(int i=0;i<items.size();i++){
						Point3d p = (Point3d)items.get(i);
						if(ext.compareToIgnoreCase("txt") == 0)    				
							pw.println(p.x+","+p.y+","+p.z);
						if(ext.compareToIgnoreCase("dat") == 0)							
							pw.println("\t"+p.x+"\t"+p.y+"\t"+p.z);
						if(ext.compareToIgnoreCase("ptd") == 0)							
							pw.println(p.x+"\t"+p.y+"\t"+p.z);    				
						if(ext.compareToIgnoreCase("xyz") == 0)							
							pw.println(p.x+" "+p.y+" "+p.z);    				
					}
					pw.flush();
					pw.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		else {
			JOptionPane.showMessageDialog(MainApp.mainFrame, 
					MainApp.localize("Keine Korrelationspunkte vorhanden"), 
					MainApp.localize("Schicht :")+getName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes a project XML document: the package reference when exported, settings and section
	 * layout unless writesvp, both log layouts, the objects, then the view settings.
	 * MainApp.usedFiles is emptied first, and I/O errors are only printed.
	 */
	public void saveProject(String filename, Vector elements, boolean writesvp, boolean writeFileName, boolean isBareSave){
		if(filename != null){
			MainApp.usedFiles.removeAllElements();
			try{
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
				pw.println(MainApp.xmlHeader);
				pw.println("<SubsurfaceViewer>");
				// An exported session writes the package path as an SVP_FILE element.
				if(MainApp.isBidExported){
					String svpFile = "<SVP_FILE URL=\"file://"+MainApp.sessionName+"\" />";
					pw.println(svpFile);
				}
				if(!writesvp) {
					// only save this if writing real project:
					MainApp.writeSettingsXml(pw);
					sectionPane.getSettings().writeXml(pw);
				}
				pw.println("<SINGLELOGLAYOUT>");
				logViewPane.getDefaultStyle().writeXml(pw);
				pw.println("</SINGLELOGLAYOUT>");
				
				pw.println("<SINGLESYNTHETICLOGLAYOUT>");
				logViewPane.getHoverStyle().writeXml(pw);
				pw.println("</SINGLESYNTHETICLOGLAYOUT>");
				
				// A bare save writes each layer itself. Otherwise the 2D view's tree writes its own
				// element list. In both cases elements is the parameter, not the field.
				if(isBareSave){
					if(elements.size() > 0 ){				
						float delta = elements.size()/100;
						for(int i=0; i< elements.size(); i++)
						{
							int currentNum = (int) (i*delta);
							setProgress(currentNum);						
							((Layer)elements.get(i)).write(pw);
						}					
					}
				}
				else {
					if(elements.size() > 0 )					
						view2DPane.getTreePanel().saveAll(pw);
				}
				// the view settings of the tree's objects, in tree order; the open code reads them as bindings
				view2DPane.writeSettings(pw);
				if(writesvp)
					pw.println("</SubsurfaceViewer>");
				else
					pw.println("</SubsurfaceViewer>");
				pw.close();
				// Only a save with writeFileName retitles the frame with the file path.
				if(writeFileName) {
					setTitle(filename+" - "+MainApp.getAppTitle()+" "+"Version "+"8.2.2  December 2021");				        
				}
				// Progress is reset after the writer is closed.
				setProgress(0);
			}
			catch (FileNotFoundException e) {System.out.println(e);}
			catch (IOException e) { System.out.println(e); }
		}
	}	

	/**
	 * Outside the reader edition the save dialog also sets each unit's export flags for polygons,
	 * base TIN and top TIN; the reader edition uses a plain file dialog and always exports base
	 * and top without polygons.
	 */
	void saveProjectDialog(Vector items, boolean bareSave) {
		ProjectSaveDialog saveDialog=null;
		String filename=null;
		if(!MainApp.isReaderEdition){
			saveDialog = new ProjectSaveDialog(ownerFrame,MainApp.localize("Projekt speichern"), "gsipr");	
			saveDialog.showDialog();
			filename = saveDialog.getSavedPath();
			if(items.size() > 0 ){  
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setExportFlags( saveDialog.isPolygonsSelected(), 
								saveDialog.isBaseTinSelected(), saveDialog.isTopTinSelected());
					}
			}
		}
		else{
			Vector FILTER_NAMES = new Vector();
			Vector FILTER_EXTS = new Vector();
			FILTER_NAMES.add(new String(MainApp.localize("Projekt *.GSIPR")));
			FILTER_EXTS.add(new String("GSIPR"));
			filename=FileDialogs.saveFile(MainApp.localize("Projekt speichern"),FILTER_NAMES,FILTER_EXTS, MainApp.mainWindow);			
			if(items.size() > 0 ){
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setExportFlags( false, true,true );
					}
			}
		}
		// A cancel leaves everything unchanged; otherwise folder, metadata and recent list are
		// updated before saving.
		if(filename != null){
			MainApp.lastProjectPath=FileNameUtils.getParentPath(filename);
			if(metadataEditor!=null)
				metadataEditor.saveMetadata();
			MainApp.addRecentProject(filename);
			setBusy(true);
			// A bare save keeps the title; a normal save puts the file name in it.
			if(bareSave)
				saveProject(filename, items, false, false,bareSave);
			else saveProject(filename, items, false, true,bareSave);
			setBusy(false);
		}
	}

	/**
	 * Saves the items to a temporary project, then zips it with the files MainApp.usedFiles holds
	 * and each quabebex LAS file into the chosen package. The snap flag is restored and grid views
	 * set to fixed = false at the end, also when the save is cancelled.
	 */
	void saveSvpPackage(Vector items){			
		ProjectSaveDialog saveDialog=null;
		String filename=null;
		// The user's snap setting is kept here and put back at the end, since the prompts below
		// change it for this package only.
		boolean isSnapEnabledLocal = MainApp.isSnapEnabled;
		// Yes sets the flag and asks about grids and images; No clears it for this save.
		if(MainApp.isSnapEnabled){
			if (JOptionPane.showConfirmDialog(ownerFrame,MainApp.localize("SVP verschluesseln "), MainApp.localize("SVP erstellen"),JOptionPane.YES_NO_OPTION) == 0 ){
				MainApp.isSnapEnabled = true;
				if (JOptionPane.showConfirmDialog(ownerFrame,MainApp.localize("Alle GRIDs und IMAGEs verschluesseln "), MainApp.localize("Einstellungen fuer alle GRIDs und IMAGEs"),
						JOptionPane.YES_NO_OPTION) == 0 )
					MainApp.encryptGridsAndImages = true;
				else MainApp.encryptGridsAndImages = false;
			}
			else MainApp.isSnapEnabled = false;
		}
		// Every grid view gets fixed = false and is handed to the geofactor dialog.
		if(items.size() > 0 ){
			Vector moreItems = new Vector();
			for(int i=0; i< items.size(); i++)
				if(items.get(i) instanceof GridView){
					GridView gv = (GridView)items.get(i);
					gv.getSettings().fixed = false;
					moreItems.add(gv);
				}
			if(!moreItems.isEmpty())
				new FixGeofactorsDialog(parentWindow,MainApp.localize("Geofaktoren fixieren"), moreItems);
		}
		if(!MainApp.isReaderEdition){
			saveDialog = new ProjectSaveDialog(ownerFrame,MainApp.localize("Projekt speichern"), "svp");	
			saveDialog.showDialog();
			filename = saveDialog.getSavedPath();	
			if(items.size() > 0 ){
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setExportFlags( saveDialog.isPolygonsSelected(), 
								saveDialog.isBaseTinSelected(), saveDialog.isTopTinSelected());
					}

			}	
		}
		else{
			Vector FILTER_NAMES = new Vector();
			Vector FILTER_EXTS = new Vector();
			FILTER_NAMES.add(new String(MainApp.localize("Projekt *.SVP")));
			FILTER_EXTS.add(new String("SVP"));		
			filename=FileDialogs.saveFile(MainApp.localize("SVP erstellen"),FILTER_NAMES,FILTER_EXTS, MainApp.mainWindow);			
			if(items.size() > 0 ){
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setExportFlags( false, true, true );
					}
			}
		}
		if(filename != null){
			if(metadataEditor!=null)
				metadataEditor.saveMetadata();
			setBusy(true);
			System.out.println("Save SVP started");
			// Relative paths are on only while the temporary project is written and packed.
			MainApp.isRelativePaths = true;			
			// saveProject empties usedFiles when it starts, so the project path and LAS files are
			// added after it returns.
			saveProject(new File(System.getProperty("java.io.tmpdir"), "TheModel.gsipr").getPath(), items, false, false,false);
			MainApp.usedFiles.add(new File(System.getProperty("java.io.tmpdir"), "TheModel.gsipr").getPath());
			// add the files referenced by the quabebex profiles
			Hashtable profiles = MainApp.boreholes;
			Enumeration enu = profiles.keys();			
			QuabebexProfile well;
			while(enu.hasMoreElements()){
				well = (QuabebexProfile)profiles.get(enu.nextElement());
				if(well.getLasFile() != null){
					// resolve path before adding to list
					String pathname = FileNameUtils.resolvePath(well.getLasFile());
					MainApp.usedFiles.add(pathname);
				}
			}
			// The snap flag decides the last argument of zipFiles.
			if(MainApp.isSnapEnabled)
				FileNameUtils.zipFiles(MainApp.usedFiles,filename,true);
			else
				FileNameUtils.zipFiles(MainApp.usedFiles,filename,false);
			
			
			// The temporary project is deleted once packed.
			FileNameUtils.deleteFileAt(System.getProperty("java.io.tmpdir"),
					"TheModel.gsipr");				
			MainApp.isRelativePaths = false;
		}
		MainApp.isSnapEnabled = isSnapEnabledLocal;
		if(items.size() > 0 ){
			for(int i=0; i< items.size(); i++)
				if(items.get(i) instanceof GridView){
					GridView gv = (GridView)items.get(i);
					gv.getSettings().fixed = false;
				}
		}
		setBusy(false);
	}

    /**
     * Rasterizes the DTM, chosen layers and unit surfaces into grids of the dialog's cell size and
     * extent, and writes them with a TheModel.GSIPR that points to them. Needs an active DTM
     * layer.
     */
    void saveGridSurfaces() {
        if(MainApp.getActiveLayer() != null)
        {
            GridSaveDialog dialog = new GridSaveDialog( this.ownerFrame, MainApp.localize( "Schichtflaechen als Grids speichern"));
            BoundingBox range = null;

            if( MainApp.getActiveLayer() != null )
            {
                if( MainApp.getActiveLayer() instanceof TinViewObject )
                    range = ((TinViewObject) MainApp.getActiveLayer()).getTin().getBounds();
                if( MainApp.getActiveLayer() instanceof HeightGridLayer)
                    range = ((HeightGridLayer) MainApp.getActiveLayer()).getData().getSource().getBounds();
            }

            if( range != null )
                dialog.setRange( range );
            else
                System.out.println("Range3d == null");

            // narrow the range to the current view extent when one is set
            if( MainApp.viewBounds.minX < 1E32 && range != null )
            {
                // Only x and y come from the view extent; the z range stays the layer's.
                BoundingBox viewRange = new BoundingBox((float) MainApp.viewBounds.minX, (float) MainApp.viewBounds.minY, range.minZ, (float) MainApp.viewBounds.maxX, (float) MainApp.viewBounds.maxY, range.maxZ);
                dialog.setRange(viewRange);
            }

            dialog.showDialog();
            ElevationGrid topGrid = null;
            ElevationGrid grid = null;
            Vector gridNames = new Vector();
            Vector gridPaths = new Vector();

            // Only OK goes on, and the whole export runs busy.
            if( dialog.getResult().compareTo("OK") == 0 )
            {
                setBusy(true);
                if( elements.size() > 0 )
                {
                    if( MainApp.getActiveLayer() != null && dialog.isDtmSelected() )
                    {
                        // Two identical grids are filled from the active layer. grid is saved as
                        // DTM_GRID, and topGrid is kept for the top fill and the unit grids further
                        // down.
                        topGrid = GeometryUtil.createGrid(dialog.getCellSize(), dialog.getLowerLeft(), dialog.getUpperRight(), 1E33F);
                        grid = GeometryUtil.createGrid(dialog.getCellSize(), dialog.getLowerLeft(), dialog.getUpperRight(), 1E33F);

                        if( MainApp.getActiveLayer() instanceof TinViewObject )                            {
                            ((TinViewObject) MainApp.getActiveLayer()).getTin().rasterizeInto(topGrid);
                            ((TinViewObject) MainApp.getActiveLayer()).getTin().rasterizeInto(grid);
                        }
                        if( MainApp.getActiveLayer() instanceof HeightGridLayer )
                        {
                            ((HeightGridLayer) MainApp.getActiveLayer()).getData().getSource().sampleInto(topGrid);
                            ((HeightGridLayer) MainApp.getActiveLayer()).getData().getSource().sampleInto(grid);
                        }
                        System.out.println("DGM belegt");
                        String dtmPath = dialog.getDirectory() + System.getProperty("file.separator") + "DTM_GRID." + dialog.getFormat();
                        File dtmFile = new File(dtmPath);

                        // An existing file is kept unless overwrite is chosen.
                        if(dtmFile.exists() && !dialog.isOverwrite())
                            System.out.println("DTM Grid not saved :" + dtmPath);
                        else
                        {
                            try
                            {
                                grid.save(dtmPath, dialog.getFormat());
                            } catch (Exception e) {
                                System.out.println("Error writing Grid: " + dtmPath);
                            }
                        }
                    }
                    // Each selected layer is filled into a grid of its own, so its file holds
                    // only that layer's values.
                    if( dialog.getSelectedLayers().size() > 0 )
                    {
                        String layerName = null;
                        for( int i = 0; i < dialog.getSelectedLayers().size(); ++i) {
                            grid = GeometryUtil.createGrid(dialog.getCellSize(), dialog.getLowerLeft(), dialog.getUpperRight(), 1E33F);
                            if( dialog.getSelectedLayers().get(i) instanceof TinViewObject ) {
                                layerName = ((TinViewObject) dialog.getSelectedLayers().get( i)).getName();
                                ((TinViewObject) dialog.getSelectedLayers().get(i)).getTin().rasterizeInto(grid);
                            }
                            if ( dialog.getSelectedLayers().get(i ) instanceof HeightGridLayer ) {
                                layerName = ((HeightGridLayer) dialog.getSelectedLayers().get(i)).getName();
                                ((HeightGridLayer) dialog.getSelectedLayers().get(i)).getData().getSource().sampleInto(grid);
                            }

                            // Slashes become underscores for the file name. A layer that is
                            // neither TIN nor grid keeps the previous layer's name, or ? when it
                            // is the first.
                            if(layerName != null)
                                layerName = layerName.replace('/', '_');
                            else
                                layerName = "?";
                            String gridPath = dialog.getDirectory() + System.getProperty("file.separator") + layerName + "." + dialog.getFormat();
                            // gridNames and gridPaths are parallel lists: entry i of each gives the name
                            // and path of one selected layer. Both are added even when the file
                            // was not written.
                            gridNames.add(layerName);
                            gridPaths.add(gridPath);
                            File gridFile = new File(gridPath);

                            if(gridFile.exists() && !dialog.isOverwrite())
                                System.out.println( layerName + " Grid not saved :" + gridPath);
                            else {
                                try {
                                    grid.save(gridPath, dialog.getFormat());
                                } catch (Exception e) {
                                    System.out.println("Error writing Grid: " + gridPath);
                                }
                            }
                        }
                    }
                    if (dialog.getBoundaryLayer(true) != null)
                    {
                        // If a DTM grid was made, the top boundary is filled into that same grid,
                        // so topGrid then holds DTM values overlaid by the top surface.
                        if( topGrid == null )
                            topGrid = GeometryUtil.createGrid(dialog.getCellSize(), dialog.getLowerLeft(), dialog.getUpperRight(), 1E33F);
                        // A TIN boundary is rasterized with rasterizeIntoIndexed, a grid one with
                        // sampleIntoMin.
                        if( dialog.getBoundaryLayer( true) instanceof TinViewObject )
                            ((TinViewObject) dialog.getBoundaryLayer(true)).getTin().rasterizeIntoIndexed(topGrid);
                        if( dialog.getBoundaryLayer( true) instanceof HeightGridLayer )
                            ((HeightGridLayer) dialog.getBoundaryLayer(true)).getData().getSource().sampleIntoMin(topGrid);
                        System.out.println("Top belegt");
                    }
                    // grid now holds the base boundary, or null when none is chosen.
                    grid = null;
                    if( dialog.getBoundaryLayer( false) != null)
                    {
                        grid = GeometryUtil.createGrid(dialog.getCellSize(), dialog.getLowerLeft(), dialog.getUpperRight(), 1E33F);
                        if( dialog.getBoundaryLayer(false) instanceof TinViewObject )
                            ((TinViewObject) dialog.getBoundaryLayer(false)).getTin().rasterizeInto(grid);
                        if( dialog.getBoundaryLayer(false) instanceof HeightGridLayer)
                            ((HeightGridLayer) dialog.getBoundaryLayer(false)).getData().getSource().sampleInto(grid);
                        System.out.println("Base belegt");
                    }
                    // Units are gathered in project order, one per name, the first match ignoring
                    // case.
                    Vector units = new Vector();
                    if( TinModelBuilder.getProject() != null )
                    {
                        Vector unitNames = TinModelBuilder.getProject().getUnitNames();
                        for(int i = 0; i < unitNames.size(); ++i)
                        {
                            String unitName = (String)unitNames.get( i);

                            for(int j = 0; j < elements.size(); ++j)
                            {
                                Layer layer = (Layer)elements.get( j );

                                if( layer instanceof GeologicalUnit)
                                {
                                    GeologicalUnit unit = (GeologicalUnit)layer;
                                    if( unit.getName().compareToIgnoreCase(unitName) == 0 )
                                    {
                                        units.add(unit);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if( units.size() > 0 )
                    {
                        try
                        {
                            // The project file is written even when no grid file was.
                            String projectPath = dialog.getDirectory() + System.getProperty("file.separator") + "TheModel.GSIPR";
                            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(projectPath)));
                            writer.println(MainApp.xmlHeader);
                            writer.println("<SubsurfaceViewer>");
                            MainApp.writeSettingsXml(writer);
                            if( gridNames.size() > 0 )
                            {
                                for(int i = 0; i < gridNames.size(); ++i)
                                {
                                    String gridName = ((String)gridNames.get( i)).replace('/', '_');
                                    String gridPath = (String)gridPaths.get( i);
                                    // Each layer grid becomes a GRIDVIEWOBJECT with a default
                                    // layout.
                                    writer.println("<GRIDVIEWOBJECT NAME=\"" + gridName + "\"  URL=\"file://" + gridPath + "\"  > ");

                                    GridLayout2 layout = new GridLayout2();
                                    layout.writeXml(writer);
                                    writer.println("</GRIDVIEWOBJECT>");
                                }
                            }
                            for(int i = 0; i < units.size(); ++i) {
                                GeologicalUnit unit = (GeologicalUnit)units.get( i);
                                String underscoredName = unit.getName().replace('/', '_');
                                writer.println("<SCHICHTOBJECT NAME=\"" + unit.getName() + "\">");
                                int unitType = TinModelBuilder.getProject().getUnitType(unit.getName() );

                                // Units of type 0 with a DTM take base and top from
                                // saveThicknessLayers over topGrid and grid; others save a
                                // thickness grid (_TH), a base (_B) and a top (_T).
                                if( dialog.isDtmSelected() && unitType == 0)
                                {
                                    unit.saveThicknessLayers(topGrid, grid, dialog.getDirectory() + System.getProperty("file.separator"), dialog.getFormat());
                                    // These paths must match the names saveThicknessLayers writes:
                                    // <name>_B and <name>_T with the chosen format, in the chosen
                                    // directory.
                                    String fileName = unit.getName().replace('/', '_');
                                    String gridPath = dialog.getDirectory() + System.getProperty("file.separator") + fileName + "_B." + dialog.getFormat();
                                    writer.println("<BASEGRID>");
                                    writer.println("<GRID URL=\"file://" + gridPath + "\"/>");
                                    writer.println("</BASEGRID>");
                                    gridPath = dialog.getDirectory() + System.getProperty("file.separator") + fileName + "_T." + dialog.getFormat();
                                    writer.println("<TOPGRID>");
                                    writer.println("<GRID URL=\"file://" + gridPath + "\"/>");
                                    writer.println("</TOPGRID>");
                                }
                                else
                                {
                                    String fileName = unit.getName().replace('/', '_');
                                    String gridPath = dialog.getDirectory() + System.getProperty("file.separator") + fileName + "_TH." + dialog.getFormat();
                                    Point2D.Double lowerLeft = new Point2D.Double(dialog.getLowerLeft().x, dialog.getLowerLeft().y);
                                    Point2D.Double upperRight = new Point2D.Double(dialog.getUpperRight().x, dialog.getUpperRight().y);
                                    ElevationGrid thickness = unit.computeDifference(dialog.getCellSize(), lowerLeft, upperRight);
                                    // The thickness grid is written whatever the overwrite choice
                                    // and is not listed in the project.
                                    if (thickness != null) thickness.save(gridPath, dialog.getFormat());
                                    gridPath = dialog.getDirectory() + System.getProperty("file.separator") + fileName + "_B." + dialog.getFormat();
                                    File gridFile = new File(gridPath);

                                    if(gridFile.exists() && !dialog.isOverwrite())
                                        System.out.println("Grid not saved :" + gridPath);
                                    else
                                    {
                                        try
                                        {
                                            Point2D.Double baseLowerLeft = new Point2D.Double(dialog.getLowerLeft().x, dialog.getLowerLeft().y);
                                            Point2D.Double baseUpperRight = new Point2D.Double(dialog.getUpperRight().x, dialog.getUpperRight().y);
                                            unit.saveBase(dialog.getCellSize(), baseLowerLeft, baseUpperRight, gridPath, dialog.getFormat() );
                                            writer.println("<BASEGRID>");
                                            writer.println("<GRID URL=\"file://" + gridPath + "\"/>");
                                            writer.println("</BASEGRID>");
                                        } catch (Exception e) {
                                            System.out.println("Error writing Grid: " + gridPath );
                                        }
                                    }
                                    gridPath = dialog.getDirectory() + System.getProperty("file.separator") + fileName + "_T." + dialog.getFormat();
                                    gridFile = new File(gridPath);
                                    if(gridFile.exists() && !dialog.isOverwrite())
                                        System.out.println("Grid not saved :" + gridPath);
                                    else
                                    {
                                        try
                                        {
                                            Point2D.Double topLowerLeft = new Point2D.Double(dialog.getLowerLeft().x, dialog.getLowerLeft().y);
                                            Point2D.Double topUpperRight = new Point2D.Double(dialog.getUpperRight().x, dialog.getUpperRight().y);
                                            unit.saveTop(dialog.getCellSize(), topLowerLeft, topUpperRight, gridPath, dialog.getFormat());
                                            writer.println("<TOPGRID>");
                                            writer.println("<GRID URL=\"file://" + gridPath + "\"/>");
                                            writer.println("</TOPGRID>");
                                        }
                                        catch (Exception e)
                                        {
                                            System.out.println("Error writing Grid: " + gridPath);
                                        }
                                    }
                                }
                                writer.println("</SCHICHTOBJECT>");
                                writer.flush();
                            }
                            writer.println("</SubsurfaceViewer>");
                            writer.close();
                        }
                        catch( FileNotFoundException e )
                        {
                            e.printStackTrace();
                            System.out.println(e);
                        }
                        catch( IOException e )
                        {
                            e.printStackTrace();
                            System.out.println(e);
                        }
                    }
                }
                setBusy(false);
            }
        }
        else
            JOptionPane.showMessageDialog( this.ownerFrame, MainApp.localize( "Kein DGM definiert: Funktion benoetigt DGM Definition"), MainApp.localize( "Funktion nicht moeglich"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks for a project file and writes the settings plus every GeologicalUnit in layers as XML.
     */
    void exportLayersAsProject(Vector layers) {
        Vector filters = new Vector();
        Vector extensions = new Vector();
        filters.add(new String(MainApp.localize( "Projekt *.GSIPR")));
        extensions.add(new String("GSIPR"));
        String fileName = FileDialogs.saveFile(MainApp.localize( "Projekt speichern"), filters, extensions, MainApp.mainWindow);

        // Export flags are set before the dialog result is checked.
        if(layers.size() > 0)
            for (int i = 0; i < layers.size(); ++i)
                if(layers.get( i ) instanceof GeologicalUnit )
                    ((GeologicalUnit) layers.get(i)).setExportFlags(false, true, true);

        if (fileName != null) {
            this.setBusy(true);

            try {
                PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                writer.println( MainApp.xmlHeader);
                writer.println("<GSI3DPROJECT>");
                MainApp.writeSettingsXml(writer);
                if(layers.size() > 0)
                {
                    float progressStep = layers.size() / 100;
                    for (int i = 0; i < layers.size(); ++i)
                    {
                        this.setProgress((int)(i * progressStep));
                        Layer layer = (Layer)layers.get( i);
                        if(layer instanceof GeologicalUnit)
                            layer.write(writer);
                    }
                }
                writer.println("</GSI3DPROJECT>");
                writer.close();
                this.setProgress(0);
            } catch (FileNotFoundException e) {
                System.out.println(e);
            } catch (IOException e) {
                System.out.println(e);
            }
            this.setBusy(false);
        }
    }

    /**
     * Like exportLayersAsProject, but each unit is written with writeObject against the TIN of the
     * active layer.
     */
    void exportLayersAsDepthModel(Vector layers) {
        Vector filters = new Vector();
        Vector extensions = new Vector();
        filters.add(new String(MainApp.localize( "Projekt *.GSIPR")));
        extensions.add(new String("GSIPR"));
        String fileName = FileDialogs.saveFile(MainApp.localize( "Projekt speichern"), filters, extensions, MainApp.mainWindow);

        // As in exportLayersAsProject, the flags are set before the dialog result is checked.
        if(layers.size() > 0)
            for (int i = 0; i < layers.size(); ++i)
                if(layers.get( i ) instanceof GeologicalUnit)
                    ((GeologicalUnit) layers.get(i)).setExportFlags(false, true, true);
        if (fileName != null) {
            this.setBusy(true);
            try
            {
                PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
                writer.println( MainApp.xmlHeader);
                writer.println("<GSI3DPROJECT>");
                MainApp.writeSettingsXml(writer);
                if(layers.size() > 0)
                {
                    float progressStep = layers.size() / 100;
                    for(int i = 0; i < layers.size(); ++i)
                    {
                        GeologicalUnit unit;
                        this.setProgress((int)(i * progressStep));
                        Layer layer = (Layer)layers.get( i );
                        if(layer instanceof GeologicalUnit )
                        {
                            unit = (GeologicalUnit)layer;
                            // Units are written only when the active layer is a TIN.
                            if( MainApp.getActiveLayer() instanceof TinViewObject)
                            {
                                System.out.println("Save corrected unit " +unit.getName());
                                unit.writeObject(writer, ((TinViewObject)MainApp.getActiveLayer()).getTin() );
                            }
                        }
                    }
                }
                writer.println("</GSI3DPROJECT>");
                writer.close();
                this.setProgress(0);
            }
            catch( FileNotFoundException e )
            {
                System.out.println(e);
            }
            catch( IOException e )
            {
                System.out.println(e);
            }
            this.setBusy(false);
        }
    }

	/**
	 * Exports the units as a regular voxel model. CSV and RVMD write text rows, RVMDH writes a
	 * text header plus a binary rvmdb file, and GVMD writes each column's spans. Column building
	 * takes progress to 50, or to 100 for GVMD.
	 */
	public void exportVoxelModel() {

		// Extent of the units only; a minimum still at 1e33 means no unit has bounds.
		BoundingBox box = computeSolidExtent();
		if (box.minX > 1e32 || box.minY > 1e32 || box.minZ > 1e32) {
			JOptionPane
					.showMessageDialog(ownerFrame, MainApp.localize("Keine Schichten vorhanden"), MainApp.localize("Export nicht moeglich"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		VoxelModelDialog dlg = new VoxelModelDialog(ownerFrame, MainApp.localize("Schichten als VOXEL speichern"));
		dlg.fillFields(box);
		// A set view extent replaces x and y, keeping the unit z range.
		if (MainApp.viewBounds.minX < 1e32) {
			box = new BoundingBox((float) MainApp.viewBounds.minX, (float) MainApp.viewBounds.minY, box.minZ, (float) MainApp.viewBounds.maxX, (float) MainApp.viewBounds.maxY, box.maxZ);
			dlg.fillFields(box);
		}
		dlg.showDialog();
		// Anything but OK returns before the busy state is set.
		if (dlg.getResult() != "OK") {
			return;
		}

		setBusy(true);
		String fileName = dlg.getSavedPath();
		Point3d max = dlg.getMaxCorner();
		Point3d min = dlg.getMinCorner();
		float voxelSizeXY = dlg.getVoxelSizeXY();
		float voxelSizeZ = dlg.getVoxelSizeZ();

		// Counts include both ends: 0 to 100 with size 10 gives 11, and a negative span gives 1.
		int cx = (int) MathUtil.max((max.x - min.x) / voxelSizeXY, 0) + 1;
		int cy = (int) MathUtil.max((max.y - min.y) / voxelSizeXY, 0) + 1;
		int cz = (int) MathUtil.max((max.z - min.z) / voxelSizeZ, 0) + 1;

		float progress2 = 50;
		float progressStep = progress2 / cx;

		String ext = FileNameUtils.getExtension(fileName);
		if (ext.compareToIgnoreCase("csv") == 0 || ext.compareToIgnoreCase("rvmd") == 0) {

			try {
				SpanTable spans[][];
				System.out.println("Voxel =" + cx + " * " + cy + " * " + cz);
				PrintWriter outy = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				outy.println("gridtype regular");
				outy.println("sorting +Z +Y +X");
				outy.println("nx " + cx);
				outy.println("ny " + cy);
				outy.println("nz " + cz);
				outy.println("xllcenter " + min.x);
				outy.println("yllcenter " + min.y);
				outy.println("zllcenter " + min.z);
				outy.println("dx " + voxelSizeXY);
				outy.println("dy " + voxelSizeXY);
				outy.println("dz " + voxelSizeZ);
				outy.println("nodata_value 9999.9");

				// The header lists ID plus each float or int column from index 2, then the
				// matching types.
				outy.print("ID");
				for (int i = 2; i < TinModelBuilder.getProject().getColumnCount(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnNames().get(i));
					}
				}
				outy.println();
				outy.print("int");
				for (int i = 2; i < TinModelBuilder.getProject().getColumnTypes().size(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnTypes().get(i));
					}
				}
				outy.println();

				outy.flush();

				Point3d voxel = new Point3d();
				int indexCurrent;
				int columnIndex;
				double zs = 0;
				int k, j;

				// One line per z level, reused for every x, y column.
				String lines[] = new String[cz];
				// The no-data line has one 9999.9 for the ID and one per numeric column, e.g.
				// 9999.9,9999.9,9999.9 for two columns.
				String nodataLine = new String("9999.9");
				for (int it = 2; it < TinModelBuilder.getProject().getColumnTypes().size(); it++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(it)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(it)).compareToIgnoreCase("int") == 0) {
						nodataLine += ",9999.9";
					}
				}
				spans = buildVoxelGrid(min, cx, cy, voxelSizeXY, 50);

				// Loop order is x outer, then y, then z inner, each upward from the minimum
				// corner.
				for (int xi = 0; xi < cx; xi++) {

					setProgress((int) (progressStep * xi) + 50);
					voxel.x = min.x + voxelSizeXY * xi;
					for (int yi = 0; yi < cy; yi++) {

						voxel.y = min.y + voxelSizeXY * yi;
						for (j = 0; j < cz; j++) {
							lines[j] = nodataLine;
						}
						if (spans[xi][yi] == null)// Wenn ausserhalb des Bereiches keine
						// Voxel der Dgm
						{
							for (j = 0; j < cz; j++) {
								outy.println(lines[j]);
							}
						} else {

							// Overlapping spans are split before any lookup.
							spans[xi][yi].splitOverlaps();
							for (k = 0; k < cz; k++) {
								zs = min.z + voxelSizeZ * k;

								indexCurrent = spans[xi][yi].findSpan(zs);

								// findSpan values of 999999 or more mean no unit at zs, and the
								// line stays the no-data line.
								if (indexCurrent < 999999) {

									lines[k] = new String(Integer.toString(indexCurrent));
									for (columnIndex = 2; columnIndex < TinModelBuilder.getProject().getColumnTypes().size(); columnIndex++) {
										if (((String) TinModelBuilder.getProject().getColumnTypes().get(columnIndex)).compareToIgnoreCase("float") == 0
												|| ((String) TinModelBuilder.getProject().getColumnTypes().get(columnIndex)).compareToIgnoreCase("int") == 0) {
											// Values come from the project row of the unit index,
											// at column index + 1.
											lines[k] += "," + TinModelBuilder.getProject().getValue(indexCurrent, columnIndex + 1);
										}
									}

								}
								outy.println(lines[k]);
							}

						}

					}
					outy.flush();
				}

				outy.close();
				setProgress(0);
			} catch (Exception e) {
				System.out.println("Error writing VOXEL: " + fileName);
				e.printStackTrace();
			}
		} else if (ext.compareToIgnoreCase("rvmdh") == 0) {
			try {
				SpanTable spans[][];
				System.out.println("Voxel =" + cx + " * " + cy + " * " + cz);
				PrintWriter outy = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				outy.println("gridtype regular");
				outy.println("sorting +Z +Y +X");
				outy.println("nx " + cx);
				outy.println("ny " + cy);
				outy.println("nz " + cz);
				outy.println("xllcenter " + min.x);
				outy.println("yllcenter " + min.y);
				outy.println("zllcenter " + min.z);
				outy.println("dx " + voxelSizeXY);
				outy.println("dy " + voxelSizeXY);
				outy.println("dz " + voxelSizeZ);
				outy.println("nodata_value 9999.9");

				outy.print("ID");
				for (int i = 2; i < TinModelBuilder.getProject().getColumnCount(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnNames().get(i));
					}
				}
				outy.println();
				outy.print("int");
				// number of values written per voxel: the ID plus every numeric column
				int n = 1;
				for (int i = 2; i < TinModelBuilder.getProject().getColumnTypes().size(); i++) {
					if (((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("float") == 0
							|| ((String) TinModelBuilder.getProject().getColumnTypes().get(i)).compareToIgnoreCase("int") == 0) {
						outy.print("," + TinModelBuilder.getProject().getColumnTypes().get(i));
						n++;
					}
				}
				outy.println();

				outy.flush();
				// The text file holds only the header; voxel values go to a binary file with the
				// rvmdb extension.
				outy.close();

				Point3d voxel = new Point3d();
				int indexCurrent;
				int columnIndex;
				double zs = 0;
				int i, k, j;

				float nodataValue = 1E33F;
				float value;

				spans = buildVoxelGrid(min, cx, cy, voxelSizeXY, 50);
				float intInc = 50.0F / (TinModelBuilder.getProject().getColumnTypes().size());
				BufferedOutputStream fout = new BufferedOutputStream(new FileOutputStream(FileNameUtils.replaceExtension(fileName, "rvmdb")));
				DataOutputStream dsout = new DataOutputStream(fout);
				// Each voxel gets n big-endian floats: the index and one value per numeric column,
				// or n no-data values.
				for (int xi = 0; xi < cx; xi++) {
					setProgress((int) (intInc * xi) + 50);
					voxel.x = min.x + voxelSizeXY * xi;
					for (int yi = 0; yi < cy; yi++) {

						voxel.y = min.y + voxelSizeXY * yi;
						if (spans[xi][yi] == null)// Wenn ausserhalb des Bereiches keine
						// Voxel der Dgm
						{
							for (j = 0; j < cz; j++) {
								for (i = 0; i < n; i++) {
									dsout.writeFloat(nodataValue);
								}
							}
						} else {

							spans[xi][yi].splitOverlaps();
							for (k = 0; k < cz; k++) {
								zs = min.z + voxelSizeZ * k;

								indexCurrent = spans[xi][yi].findSpan(zs);

								if (indexCurrent < 999999) {
									dsout.writeFloat(indexCurrent);

									for (columnIndex = 2; columnIndex < TinModelBuilder.getProject().getColumnTypes().size(); columnIndex++) {
										if (((String) TinModelBuilder.getProject().getColumnTypes().get(columnIndex)).compareToIgnoreCase("float") == 0
												|| ((String) TinModelBuilder.getProject().getColumnTypes().get(columnIndex)).compareToIgnoreCase("int") == 0) {
											try {
												value = Float.parseFloat(TinModelBuilder.getProject().getValue(indexCurrent, columnIndex + 1));

												dsout.writeFloat(value);
											} catch (NumberFormatException e) {
												// A value that does not parse is written as no-data
												// and reported.
												dsout.writeFloat(nodataValue);
												System.out.println("error in GVS-File :" + TinModelBuilder.getProject().getValue(indexCurrent, columnIndex + 1) + " is not a number");
											}

										}
									}

								} else {
									for (i = 0; i < n; i++) {
										dsout.writeFloat(nodataValue);
									}
								}
							}

						}

					}
					dsout.flush();

				}

				dsout.close();

				setProgress(0);
			} catch (Exception e) {
				System.out.println("Error writing VOXEL: " + fileName);
				e.printStackTrace();
			}
		} else if (ext.compareToIgnoreCase("gvmd") == 0) {
			System.out.println("Saving gvmd voxel model " + fileName);
			try {
				SpanTable spans[][];
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long timestamp = System.currentTimeMillis();

				PrintWriter outy = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
				outy.println("************************************************************");
				outy.println(MainApp.getAppTitle() + " Version " + "8.2.2  December 2021" + "   gvmd export ");
				outy.println("TIME = " + simpleDateFormat.format(new Date(timestamp)));
				outy.println("************************************************************");
				outy.println("XY_irregular=false");
				// The GVMD header lists the six box columns and then every project column with its
				// type.
				outy.print("xmin\tymax\tzmax\txmax\tymin\tzmin");
				for (int i = 0; i < TinModelBuilder.getProject().getColumnCount(); i++) {
					if (i < TinModelBuilder.getProject().getColumnTypes().size()) {
						outy.print("\t" + TinModelBuilder.getProject().getColumnNames().get(i));
					}
				}
				outy.println();
				outy.print("float\tfloat\tfloat\tfloat\tfloat\tfloat");
				for (int i = 0; i < TinModelBuilder.getProject().getColumnTypes().size(); i++) {
					outy.print("\t" + TinModelBuilder.getProject().getColumnTypes().get(i));
				}
				outy.println();

				outy.flush();

				// Here the column build takes progress all the way to 100.
				spans = buildVoxelGrid(min, cx, cy, voxelSizeXY, 100);
				for (int xi = 0; xi < cx; xi++) {
					for (int yi = 0; yi < cy; yi++) {
						if (spans[xi][yi] != null) {
							spans[xi][yi].splitOverlaps();
							spans[xi][yi].writeSpans(outy, TinModelBuilder.getProject());
						}
					}
					outy.flush();
				}

				outy.close();
				setProgress(0);
			} catch (Exception e) {
				System.out.println("Error writing VOXEL: " + fileName);
				e.printStackTrace();
			}
		}
		setBusy(false);
	}

	/**
	 * Builds one SpanTable per x, y column centre where the DGM elevation is below 1e32, null
	 * elsewhere. Each selected unit adds its base as a tail at its level index, the tails are
	 * linked, then each covered unit adds the range projectPoint gives.
	 */
	SpanTable[][] buildVoxelGrid(Point3d min, int cx, int cy, float voxelSizeXY, float totalProgress) {
		SpanTable[][] spans = new SpanTable[cx][cy];
		float progressStep = totalProgress / cx;
		Point3d voxel = new Point3d();
		Point2D.Float tm = new Point2D.Float();

		TinModelBuilder.refreshUnitLists();
		// walks the unit list without using its entries
		for (int i = 0; i < TinModelBuilder.getSelectedUnits().size(); i++) {
		}

		System.out.println("start voxel export with " + cx + " x " + cy + "  cells");

		for (int xi = 0; xi < cx; xi++) {

			setProgress((int) (progressStep * xi));
			voxel.x = min.x + voxelSizeXY * xi;
			for (int yi = 0; yi < cy; yi++) {

				voxel.y = min.y + voxelSizeXY * yi;

				float dgmHeight = (float) TinModelBuilder.getDgmElevation(voxel.x, voxel.y);

				if (dgmHeight < 1e32) {
					// The table covers the cell, half a size each side of the centre: centre 105
					// with size 10 gives 100 to 110.
					spans[xi][yi] = new SpanTable(voxel.x - voxelSizeXY / 2, voxel.y - voxelSizeXY / 2, voxel.x + voxelSizeXY / 2, voxel.y + voxelSizeXY / 2, dgmHeight);

					for (int i = 0; i < TinModelBuilder.getSelectedUnits().size(); i++) {

						GeologicalUnit unit = (GeologicalUnit) TinModelBuilder.getSelectedUnits().get(i);
						double z = unit.baseValueAt(voxel.x, voxel.y);
						if (z < 1.0000000331813535E32) {
							spans[xi][yi].addTail(unit.getLevelIndex(), (float) z);
						}

					}

					spans[xi][yi].linkSpans();

					// Level-Array ready
					for (int i = 0; i < this.elements.size(); i++) {
						Layer layer = (Layer) this.elements.get(i);
						if (layer instanceof GeologicalUnit) {
							GeologicalUnit unit = (GeologicalUnit) layer;
							if (unit.isCovered() && unit.projectPoint(voxel.x, voxel.y, tm)) {
								// tm.y and tm.x are passed as the range, in that order.
								spans[xi][yi].addRange(unit.getLevelIndex(), tm.y, tm.x);
							}
						}
					}

				}

			}
		}
		System.out.println("All general voxel columns build");
		return spans;
	}

	/**
	 * Saves only the selected profile editors as an SVPS file through saveProject with writesvp
	 * and a bare save, so settings are left out and the title stays.
	 */
	void saveProfileSections(Vector items) {
		String outName = null;
		Vector filters = new Vector();
		Vector extensions = new Vector();
		filters.add(new String(MainApp.localize("Profilschnitte *.SVPS")));
		extensions.add(new String("SVPS"));
		outName = FileDialogs.saveFile(MainApp.localize("Profilschnitte speichern"), filters, extensions, MainApp.mainWindow);
		// The selection is gathered even after a cancel; nothing is written then.
		Vector editors = new Vector();
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i) instanceof ProfileEditor) {
					ProfileEditor editor = (ProfileEditor) items.get(i);
					if (editor.isSelected()) {
						editors.add(editor);
					}
				}
			}
		}

		if (outName != null) {
			saveProject(outName, editors, true, false, true);
		}
	}

	/**
	 * restrictAreaItem starts null and must be assigned before this is called.
	 */
	public void setRestrictAreaEnabled(boolean z) {
		restrictAreaItem.setEnabled(z);
	}

	/**
	 * The line is changed in place so that x1 <= x2. Quabebex positions are returned in line
	 * coordinates: x is the distance along the line and y is the perpendicular offset.
	 */
	public void collectIntersections(Line2D.Float line, float limit, Vector boreVector, Vector bhProfileVec) {
		boolean flipped = false;

		float alpha;

		Point2D.Double b;

		Object o;

		// The length is taken before any swap and does not change with it.
		double length = Math.sqrt((line.x1 - line.x2) * (line.x1 - line.x2) + (line.y1 - line.y2) * (line.y1 - line.y2));
		// asin only gives angles between -90 and 90 degrees, so the line is turned to point toward
		// +x first.
		if (line.x1 > line.x2) {
			flipped = true;
			double oldX1 = line.x1;
			double oldY1 = line.y1;
			line.x1 = line.x2;
			line.y1 = line.y2;
			line.x2 = (float) oldX1;
			line.y2 = (float) oldY1;
		}
		// angle of the line against the x axis
		alpha = (float) Math.asin((line.y2 - line.y1) / length);

		b = null;
		// Every quabebex in the table is tested against the line.
		Enumeration enumObj = boreholes.elements();

		while (enumObj.hasMoreElements()) {
			o = enumObj.nextElement();
			if (o != null) {
				// calculate position relative to line for all boreholes
				b = GeometryUtil.rotate(new Point2D.Double(((QuabebexProfile) o).getEasting(), ((QuabebexProfile) o).getNorthing()), alpha, new Point2D.Double(line.x1, line.y1));

				// A quabebex is accepted only if its projection falls between the ends and it lies
				// within limit of the line.
				if (b.x >= 0 && b.x <= length) {
					// check whether the quabebex lies within the limit distance of the line
					if (Math.abs(b.y) <= limit) {
						// The same point object goes into boreVector, so the flip below shows
						// there too: with length 10, x 3 becomes 7.
						boreVector.add(b);

						if (flipped) {
							b.x = (float) length - b.x;
						}

						bhProfileVec.add(o);
					}
				}
			} else {
				System.out.println("null in ht");
			}
		}

		// bubble sort of boreVector by x, bhProfileVec kept in the same order
		boolean finished = false;
		Point2D.Double pi, pip;
		while (!finished) {
			finished = true;
			for (int i = 0; i < boreVector.size() - 1; i++) {
				pi = (Point2D.Double) boreVector.get(i);
				pip = (Point2D.Double) boreVector.get(i + 1);
				if (pi.x > pip.x) {
					boreVector.setElementAt(pip, i);
					boreVector.setElementAt(pi, i + 1);
					QuabebexProfile profile = (QuabebexProfile) bhProfileVec.get(i);
					bhProfileVec.setElementAt((QuabebexProfile) bhProfileVec.get(i + 1), i);
					bhProfileVec.setElementAt(profile, i + 1);
					finished = false;
				}
			}
		}
	}

	/**
	 * Switches the wait or default cursor on the frame and every view pane, and keeps it in
	 * currentCursor for mouseEntered.
	 */
	public void setBusy(boolean b) {
		if (this.busy == b)
			return;

		this.busy = b;
		if (b) {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			currentCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		} else {
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			currentCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		}
		view3DPane.getTreePanel().setBusyCursor(b);
		view2DPane.getTreePanel().setBusyCursor(b);
		sectionPane.getTreePanel().setBusyCursor(b);
		view2DPane.getInfoPanel().getMapCanvas().setBusyCursor(b);
		sectionPane.getLineView().getProfileCanvas().setBusy(b);
		view3DPane.getViewPanel().setBusy(b);
	}

	private void setLogWindow(LogWindow f) {
		this.logWindow = f;
	}

	public final void addPoint(Point3d bkRef) {
		if (bkRef != null)
			view2DPane.addMarker(bkRef);
	}

	private ActionListener createDemListener() {
		return new DemGridSelectListener(this);
	}

	public void addSection(ProfileEditor pe) {
		sectionPane.onLineChanged(pe);
	}

	/**
	 * 0 is painted at once and resets the stored value. Other values are painted only when they
	 * differ from the last and 250 ms have passed, and a skipped value is still stored, so
	 * repeating it later paints nothing.
	 */
	public void setProgress(int n) {
		if (n == 0) {
			progressBar.setValue(n);
			progressBar.validate();
			progressBar.paint(progressBar.getGraphics());
			lastProgress = n;
			return;
		}
		if (lastProgress == n) {
			return;
		}
		lastProgress = n;
		// update at most once every 250 ms
		if (System.currentTimeMillis() - lastProgressUpdate < 250) {
			return;
		}
		lastProgressUpdate = System.currentTimeMillis();
		// While the progress window is visible it takes the value and the bar is left alone.
		if (splashWindow != null && splashWindow.isVisible()) {
			splashWindow.setProgress(n);
			return;

		}
		// paint is called directly with the bar's graphics, drawing at once rather than waiting
		// for a repaint.
		progressBar.setValue(n);
		progressBar.validate();
		progressBar.paint(progressBar.getGraphics());
	}

	/**
	 * Does nothing when no log window was created.
	 */
	public void showLogWindow() {
		if (logWindow == null)
			return;
		logWindow.toFront();
		logWindow.setVisible(true);
		logWindow.validate();
	}

	public void showSideWindow() {
		if (quabebexFrame.isVisible()) {
			// is already visible
			return;
		}
		quabebexFrame.toFront();
		quabebexFrame.setVisible(true);
		quabebexFrame.validate();
		quabebexFrame.setState(Frame.NORMAL);
		// Unless viewsDetached is set, the main window is shrunk and shifted right so the side window fits
		// to its left. For example, with a side window 300 wide and the main window at x=100, dx
		// is 200: the main window narrows by 200 and moves to x=300, and the side window goes to
		// x=0 at the main window's height.
		if (!viewsDetached) {
			// make room for the side window left of the main window
			Point p = MainApp.mainWindow.getLocationOnScreen();
			int dx = quabebexFrame.getWidth() - p.x;
			if (dx > 0) {
				MainApp.mainWindow.setSize(MainApp.mainWindow.getWidth() - dx, MainApp.mainWindow.getHeight());
				MainApp.mainWindow.setLocation(p.x + dx, p.y);
			}
			quabebexFrame.setSize(quabebexFrame.getWidth(), MainApp.mainWindow.getHeight());
			Point p2 = MainApp.mainWindow.getLocationOnScreen();
			p2.x -= quabebexFrame.getWidth();
			quabebexFrame.setLocation(p2);
		}
	}

	/**
	 * Reads the remaining days, sets demo mode below 1 day, clears isSaveAllowed and returns the
	 * days.
	 */
	private long syncRunState() {
		long remaining = clock.getRemainingDays();
		if (remaining < 1) {
			MainApp.restrictLayers = true;
		} else {
			MainApp.restrictLayers = false;
		}
		MainApp.isSaveAllowed = false;

		return remaining;
	}

	/**
	 * Locking turns view refreshes on and makes the 2D view read-only, and unlocking reverses both.
	 */
	public void setLocked(boolean locked) {
		MainApp.viewRefreshOn = locked;
		view2DPane.setPaintSuspended(!locked);
	}

	/**
	 * Sets the bar controls from the settings loaded before the frame was built: the attribute
	 * combo gets the project's attributes and the textures check box the stored state.
	 */
	private void initDefaults() {
		updateLayerCombo();
		if (texturesCheckBox != null)
			texturesCheckBox.setSelected(MainApp.texturesOn);
	}

	/**
	 * allSectionsEdit stays set while every profile editor undoes and is cleared after the loop.
	 */
	public final void undoAllSections()
	{
		app.MainApp.allSectionsEdit = true;
		for( int i=0; i<elements.size(); i++ )
		{
			Layer element = (Layer)elements.get(i);
			if( element instanceof ProfileEditor )
			{
				((ProfileEditor)element).undo();
			}
		}
		app.MainApp.allSectionsEdit = false;
	}

	/** Starts the 3D viewer in a separate JVM and prints whatever it writes to its error stream. */
	public static void launchViewer(String[] args)
	{
		System.out.println(System.getProperty("os.name") + " " +System.getProperty("os.version") +" "+System.getProperty("os.arch") +" "+System.getProperty("sun.arch.data.model"));
		// The reader edition starts a different jar.
		String jarName = "SubsurfaceViewer_8_MX.jar";
		if( app.MainApp.isReaderEdition )
			jarName = "SubsurfaceViewer_8.jar";
	
		try
		{
			Process viewProcess = null;
		
			System.out.println("Java version = "+System.getProperty("java.version"));
				String execCmd = app.MainApp.runtimeName+" ";
			if( LicenseCheck.isWindows() )
			{
				// Heap is 1024 MB on a 32-bit JVM and 8192 MB when the data model contains 64.
				String exec = "-Xmx1024m  -Dsun.java2d.noddraw=true -cp ";
				if( System.getProperty("sun.arch.data.model").indexOf("64") == -1 )
				{
					execCmd = execCmd+exec+jarName+" SubsurfaceViewer -3DQ m";
				}
				else
				{
					execCmd = execCmd+"-Xmx8192m  -Dsun.java2d.noddraw=true -cp "+jarName+" SubsurfaceViewer  -3DQ m";
				}
				System.out.println("Data model "+System.getProperty("sun.arch.data.model"));
				for(int i=0; i<args.length; i++ )
					execCmd = execCmd+" "+args[i];
				System.out.println(execCmd);
				// The viewer's standard output goes straight to this console, so it never fills a pipe
				// that nobody reads and blocks the viewer.
				viewProcess = new ProcessBuilder(execCmd.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			}
			else if( LicenseCheck.isMac() )
			{
				// On a Mac a bundled runtime path and native library folders go on the class path.
				String exec = "jre/bin/java -Xmx8192m -Dsun.java2d.noddraw=true  -cp .:"+jarName+":lib/*:natives/macosx-universal/* SubsurfaceViewer -3dQ m -l 2";
				execCmd = exec;
				for(int i=0; i<args.length; i++ )
					execCmd = execCmd+" "+args[i];
				System.out.println(execCmd);
				viewProcess = new ProcessBuilder(execCmd.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
			}
			else 
			{
				// Any other system ends the program at once.
				System.out.println("Operating system not supported");
				System.exit(0);
			}

			int read = -1;		
			Vector errBuf = new Vector();
			// The error stream is read byte by byte until it ends, blocking until the viewer
			// closes it; the bytes are then printed as one string.
			if( viewProcess != null ) read = viewProcess.getErrorStream().read();
			while( read != -1 )
			{
				errBuf.add(new Integer(read));
				read = viewProcess.getErrorStream().read();
			}
			if( errBuf.size() > 0 )
			{
				byte a[] = new byte[errBuf.size()];
				for( int i=0; i<errBuf.size(); i++ )
				{
					a[i] = ((Integer)errBuf.get(i)).byteValue();
				}
				System.out.println(new String(a));
				}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// The JVM always exits afterwards, also after an exception.
		System.exit(0);
	}

    JMenuItem presentation3DItem;

    JMenuItem numericParameterItem;

    JMenuItem profileViewItem;

    JMenuItem geologicalLayerItem;

    private JMenuItem addFaultItem;

    JMenuItem verticalSectionItem;

    // shown depends on the edition flags in MainApp.
    private void createMenus(){
    	
	   	// Builds the File, Add, Tools, Modelling, Window and Help menus, the advanced tools and
	   	// the bar controls; each listener receives this frame. Many items are built in every
	   	// edition but added only in some, so their fields are never null.
	   	String localizedMenuString;
	    JMenuItem importTinItem;
	    
      	// aboutIcon needs appIcon, which the constructor loads before createMenus.
      	aboutIcon=new ImageIcon(appIcon);

        ImageIcon closeIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/CLOSE.GIF", this));
        
        ImageIcon openIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
        
        ImageIcon saveIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SAVE.GIF", this));

        ImageIcon toolIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/CS.GIF", this));      
        
        ImageIcon toolIcon2=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/TOOL.GIF", this));      
        
        ImageIcon toolIcon3=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/MAP.GIF", this));      

        ImageIcon toolIcon4=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/GR.GIF", this));      
        
        localizedMenuString=MainApp.localize("Datei");
        fileMenu = new JMenu(localizedMenuString);		        
        
        localizedMenuString=MainApp.localize("Projekt oeffnen");
        openProjectItem=new JMenuItem(localizedMenuString,openIcon);
        fileMenu.add(openProjectItem);        
        openProjectItem.addActionListener(new OpenProjectListener(this));

        recentProjectsMenu = new JMenu(MainApp.localize("Zuletzt geoeffnete Projekte"));
        fileMenu.add(recentProjectsMenu);
        // recentProjectsMenu must be assigned before rebuildRecentMenu is called.
        this.rebuildRecentMenu();
        
        localizedMenuString=MainApp.localize("Projekt oeffnen fuer Transformation");
		openForTransformationItem= new JMenuItem(localizedMenuString,openIcon);
		// Shown only when MainApp.hasTransformAndExport is set; its listener is attached either
		// way.
		if (MainApp.hasTransformAndExport){
		    fileMenu.add(openForTransformationItem);
		}
		openForTransformationItem.addActionListener(new RefreshListener(this));
 	
        localizedMenuString=MainApp.localize("Voxel Modell anhaengen");
        attachVoxelItem=new JMenuItem(localizedMenuString,openIcon);
        
        if (MainApp.isTnoEdition){
        	fileMenu.add(attachVoxelItem);
        }
        
		// This item starts disabled and nothing in this method enables it. It is also added to the
		// menu only in the TNO edition.
		attachVoxelItem.setEnabled(false);
		attachVoxelItem.addActionListener(new HideListener(this));

        localizedMenuString=MainApp.localize("Profilschnitte laden");
        loadSectionsItem=new JMenuItem(localizedMenuString,openIcon);
                        
        // Starts disabled; loadProject enables it after a successful load.
        loadSectionsItem.setEnabled(false);
        loadSectionsItem.addActionListener(new RefreshAction(this));
        fileMenu.add(loadSectionsItem);
        
        String saveAsString=MainApp.localize("Projekt speichern unter");
        saveAsItem=new JMenuItem(saveAsString, saveIcon);
        fileMenu.add(saveAsItem);
        MainApp.menuItems.add(saveAsItem);
        saveAsItem.addActionListener(new RedrawAction(this));
        
        String creatSvpString=MainApp.localize("SVP erstellen");
        createSvpItem=new JMenuItem(creatSvpString, saveIcon);
        MainApp.menuItems.add(createSvpItem);
        fileMenu.add(createSvpItem);
        // loadProject removes this item when an SVP or JAR file is opened.
        createSvpItem.addActionListener(new ApplyFilterAction(this));

        localizedMenuString=MainApp.localize("Profilschnitte speichern unter");
        saveSectionsItem=new JMenuItem(localizedMenuString, saveIcon);
        // Starts disabled; the reader edition's createProfile and importProfileSections enable it.
        saveSectionsItem.setEnabled(false);
        saveSectionsItem.addActionListener(new RedrawListener(this));
        fileMenu.add(saveSectionsItem);

        localizedMenuString=MainApp.localize("Neues Projekt");
        newProjectItem=new JMenuItem(localizedMenuString);
                        
        newProjectItem.addActionListener(new NewProjectListener(this));
        fileMenu.add(newProjectItem);

        localizedMenuString=MainApp.localize("Backup-Dateien loeschen");
        final JMenuItem deleteBackupsItem=new JMenuItem(localizedMenuString);
        
        
        // Outside the reader edition backup files can be deleted from the menu.
        if (!MainApp.isReaderEdition){
        	fileMenu.add(deleteBackupsItem);
        }
                                
        deleteBackupsItem.addActionListener(new DeleteBackupsListener(this));

        	fileMenu.addSeparator();
        	
            localizedMenuString=MainApp.localize("Projekt-Einstellungen");
            JMenuItem settingsItem=new JMenuItem(localizedMenuString);
            settingsItem.addActionListener(new SaveSettingsListener(this));
            MainApp.menuItems.add(settingsItem);
            fileMenu.add(settingsItem);

    		localizedMenuString=MainApp.localize("Projektgebiet begrenzen");
    		restrictAreaItem=new JMenuItem(localizedMenuString);
    		restrictAreaItem.addActionListener(new RestrictAreaListener(this));
    		fileMenu.add(restrictAreaItem); 		
    		// The item is enabled once it exists; addObject disables it for voxel models.
    		this.setRestrictAreaEnabled(true);
    		

        localizedMenuString=MainApp.localize("Import");
        importMenu = new JMenu(localizedMenuString);	
	
        fileMenu.addSeparator();
        
        if (!MainApp.isReaderEdition){
        	fileMenu.add(importMenu);	
        }
        
        // In demo mode the whole import menu is disabled; the export menu below follows the same
        // rule.
        if (MainApp.restrictLayers){        	
        	importMenu.setEnabled(false);
        }
        
        localizedMenuString=MainApp.localize("Profilschnitte importieren");
        JMenuItem importProfileItem=new JMenuItem(localizedMenuString, openIcon);
        importProfileItem.addActionListener(new SelectProfileListener(this));
        importMenu.add(importProfileItem);

        localizedMenuString=MainApp.localize("Schichten importieren");
		JMenuItem importLayerItem=new JMenuItem(localizedMenuString, openIcon);
		importLayerItem.addActionListener(new ImportLayerListener(this));
		importMenu.add(importLayerItem);
			
        localizedMenuString=MainApp.localize("TINs importieren");
		importTinItem= new JMenuItem(localizedMenuString, openIcon);
		
		 importTinItem.addActionListener(new SelectTinListener(this));
		 importMenu.add(importTinItem);
		
		JMenuItem importFaultItem=new JMenuItem(MainApp.localize("Stoerungen importieren"), openIcon);
	    importFaultItem.addActionListener(new SelectFaultListener(this));
	    
	    if (MainApp.hasFaults){
	    	importMenu.add(importFaultItem);	    
	    }
	    
	    JMenuItem importSectionsItem=new JMenuItem(MainApp.localize("Vertikale Schnitte importieren"), openIcon);	  
        importSectionsItem.addActionListener(new VerticalSliceListener(this));
        importMenu.add(importSectionsItem);
               
        localizedMenuString=MainApp.localize("Export");
        exportMenu2 = new JMenu(localizedMenuString);
        
        if (!MainApp.isReaderEdition){
        	fileMenu.add(exportMenu2);	
        }
        
        if (MainApp.restrictLayers){        	
        	exportMenu2.setEnabled(false);
        }
        
        localizedMenuString=MainApp.localize("Export der Schichten als SHP-Datei");
        JMenuItem exportShpItem=new JMenuItem(localizedMenuString, saveIcon);                
        exportShpItem.addActionListener(new ExportLayerShapesListener(this));                        
      	exportMenu2.add(exportShpItem);

        localizedMenuString=MainApp.localize("Export der Schichten als Grids");
        JMenuItem exportGridsItem=new JMenuItem(localizedMenuString, saveIcon);	
        
        exportMenu2.add(exportGridsItem);
        exportGridsItem.addActionListener(new SaveGridSurfacesListener(this));

        localizedMenuString=MainApp.localize("Export der Schichten als Projekt");
        JMenuItem exportProjectItem=new JMenuItem(localizedMenuString, saveIcon);
            
        exportProjectItem.addActionListener(new ViewerDrawListener(this));
        
        exportMenu2.add(exportProjectItem);


        localizedMenuString=MainApp.localize("Export der Schichten als Tiefenmodell ab Gelaende");
        JMenuItem exportDepthItem=new JMenuItem(localizedMenuString, saveIcon);
        
        exportDepthItem.addActionListener(new ViewerEraseListener(this));
   
        exportMenu2.add(exportDepthItem);

       		
		localizedMenuString=MainApp.localize("Export der Schichten nach GALMELIA");
        JMenuItem exportGALMELIAItem=new JMenuItem(localizedMenuString, saveIcon);
        exportMenu2.add(exportGALMELIAItem);
           	
       	exportGALMELIAItem.addActionListener(new ExportGalmeliaListener(this));


       			
		localizedMenuString=MainApp.localize("Export der Schichten nach VRML");
        JMenuItem exportVRMLItem=
            new JMenuItem(localizedMenuString, saveIcon);
        exportMenu2.add(exportVRMLItem);

        exportVRMLItem.addActionListener(new SaveAndCloseListener(this));
            

  		localizedMenuString=MainApp.localize("Export der Schichten als VOXEL-Modell");
        JMenuItem exportVoxelItem=
            new JMenuItem(localizedMenuString, saveIcon);
        exportMenu2.add(exportVoxelItem);
            
        exportVoxelItem.addActionListener(new ExportVoxelModelListener(this));
            
        exportMenu2.addSeparator();
            

        JMenuItem exportCorrelationItem=new JMenuItem(MainApp.localize("Export von Korrelationspunkten"), saveIcon);
            
        exportCorrelationItem.addActionListener(new CorrelationExportListener(this));
            
        if (!MainApp.isReaderEdition){
        	exportMenu2.add(exportCorrelationItem);
        }
            
		JMenuItem exportProfileItem=new JMenuItem(MainApp.localize("Export der Profilverlaeufe als SHP-Datei"), saveIcon);
	       
        exportProfileItem.addActionListener(new ViewerPListener(this));
 	      
        exportMenu2.add(exportProfileItem);

		JMenuItem exportGvsItem=new JMenuItem(MainApp.localize("Export der erweiterten Stammdaten"), saveIcon);
		    
        exportGvsItem.addActionListener(new ExtendedDataExportListener(this));
		    
        // This item needs both conditions: hasTransformAndExport set and not the reader edition.
        if (MainApp.hasTransformAndExport && !MainApp.isReaderEdition){
		 	exportMenu2.add(exportGvsItem);
		}
        
		fileMenu.addSeparator();
        
		final JMenuItem extendedModeItem=new JMenuItem(MainApp.localize("Erweiterter Modus an"));
        extendedModeItem.addActionListener(new ExtendedModeToggleListener(this, extendedModeItem));
        // Only the reader edition offers the extended mode switch.
        if (MainApp.isReaderEdition){
        	fileMenu.add(extendedModeItem);
        }
        
        localizedMenuString=MainApp.localize("Programm-Einstellungen");
        final JMenuItem setupItem=new JMenuItem(localizedMenuString);
        setupItem.addActionListener(new ProgramSettingsListener(this));		
        fileMenu.add(setupItem);         	
		
        localizedMenuString=MainApp.localize("Beenden");
        final JMenuItem exitItem=new JMenuItem(localizedMenuString, closeIcon);
        exitItem.addActionListener(new ExitListener(this));
        fileMenu.add(exitItem);

        ////////////////////////////
        // Add Menu
        
        addMenu=new JMenu(MainApp.localize("Hinzufuegen"));
        MainApp.menuItems.add(addMenu);
        
        // The Add menu's items are disabled by addObject in demo mode once their type is loaded.
        digitalElevationItem=new JMenuItem(MainApp.localize("Digitales Hoehenmodell & Raster"));
        digitalElevationItem.addActionListener(new NewProfileListener(this));
        MainApp.menuItems.add(digitalElevationItem);
		
        addMenu.add(digitalElevationItem);        
		
        geofactorRasterItem=new JMenuItem(MainApp.localize("Geofaktor-Raster"));		
        geofactorRasterItem.addActionListener(new NewSectionListener(this));
		addMenu.add(geofactorRasterItem);
		
		menuZoomIn=new JMenuItem(MainApp.localize("Triangelnetz (TIN)"));	
		menuZoomIn.addActionListener(new CreateTinListener(this));
		MainApp.menuItems.add(menuZoomIn);
		
		addMenu.add(menuZoomIn);
		geologicalLayerItem=new JMenuItem(MainApp.localize("Geologische Schicht"));
		geologicalLayerItem.addActionListener(new CreateLayerAreaListener(this));
		MainApp.menuItems.add(geologicalLayerItem);
		
		addMenu.add(geologicalLayerItem);
		
		addFaultItem=new JMenuItem(MainApp.localize("Stoerung"));
		addFaultItem.addActionListener(new ViewerBackListener(this));
        // This item is shown only outside the reader edition and with hasFaults set, the same
        // flag that gates importFaultItem in the import menu.
        if (!MainApp.isReaderEdition && MainApp.hasFaults){
        	addMenu.add(addFaultItem);
        }
        
        gvsMenuItem=new JMenuItem(MainApp.localize("Voxel-Modell"));	 
        gvsMenuItem.addActionListener(new ImportVoxelModelListener(this));
        MainApp.menuItems.add(gvsMenuItem);
        
		addMenu.add(gvsMenuItem);
		
		JMenuItem appendVoxelItem=new JMenuItem(MainApp.localize("Voxel-Modell anhaengen"));
		
		appendVoxelItem.addActionListener(new ImportVoxelModelSimpleListener(this));
		if (MainApp.isTnoEdition){
			addMenu.add(appendVoxelItem);
		}
		addMenu.addSeparator();
		
        digitalMapItem=new JMenuItem(MainApp.localize("Digitale Karte"));
		digitalMapItem.addActionListener(new DigitalMapImportListener(this));
		MainApp.menuItems.add(digitalMapItem);
		addMenu.add(digitalMapItem);
		
		exportMenuItem=new JMenuItem(MainApp.localize("Shape-Datei (*.shp)"));
		exportMenuItem.addActionListener(new ShapefileImportListener(this));
		MainApp.menuItems.add(exportMenuItem);
		
		addMenu.add(exportMenuItem);
		
		geometry2DItem=new JMenuItem(MainApp.localize("Geometry2D"));		
		
        geometry2DItem.addActionListener(new CreateGeometry2DListener(this));
        if (!MainApp.isReaderEdition){
        	addMenu.add(geometry2DItem);
        }
        
        JMenuItem import3dModelItem=new JMenuItem(MainApp.localize("OBJ-3D"));		
		
        import3dModelItem.addActionListener(new ImportModelAction(this));
        if (!MainApp.isReaderEdition){
        	addMenu.add(import3dModelItem);
        }
		
		actionMenuItem=new JMenuItem(MainApp.localize("Bohrungen (*.bid / *.blg)"));		
		actionMenuItem.addActionListener(new QuabebexSelectionListener(this));
		MainApp.menuItems.add(actionMenuItem);
		
		addMenu.add(actionMenuItem);
		
		
		addMenu.addSeparator();
		
		createProfileItem=new JMenuItem(MainApp.localize("Profilschnitt erstellen"), toolIcon);		
		createProfileItem.addActionListener(new SimpleActionListener(this));			
		addMenu.add(createProfileItem);
		// Disabled until addObject receives any object.
		createProfileItem.setEnabled(false);
		

		profileCutItem=new JMenuItem(MainApp.localize("Profilschnitt (*.bid / *.blg)"));		
		profileCutItem.addActionListener(new ProfileQuabebexSelectionListener(this));		
		if (!MainApp.isReaderEdition){
			addMenu.add(profileCutItem);
		}
		
		verticalSectionItem=new JMenuItem(MainApp.localize("Vertikaler Schnitt"));
		verticalSectionItem.addActionListener(new ExecuteListener(this));

		numericParameterItem=new JMenuItem(MainApp.localize("Numerischer Parameter"));
		numericParameterItem.addActionListener(new CreateParameterDisplayListener(this));

		dialogMenuItem=new JMenuItem(MainApp.localize("Voronoi-Diagramm"));
		dialogMenuItem.addActionListener(new RunListener(this));

		// Vertical section, numeric parameter and Voronoi items are added in every edition.
		addMenu.add(verticalSectionItem);
		addMenu.add(numericParameterItem);
		addMenu.add(dialogMenuItem);

		//////////////////
		// Werkzeuge

		toolMenu = new JMenu(MainApp.localize("Werkzeuge"));		
		
        // The Tools menu starts with the multi-criteria analysis item.
        JMenuItem smcaTool=new JMenuItem("Spatial Multi-Criteria Analysis (SMCA)");
        smcaTool.addActionListener(new OpenMultiCriteriaDialogListener(this));
		toolMenu.add(smcaTool);
		
		toolMenu.addSeparator(); 
		
		String createProfileString=MainApp.localize("Profiltypen-Karte erstellen");
		JMenuItem profileTypeMapItem =new JMenuItem(createProfileString);
		profileTypeMapItem.addActionListener(new OpenProfileCompilerListener(this));
		toolMenu.add(profileTypeMapItem);

		String createSliceString=MainApp.localize("Horizontalen Schnitt berechnen");
		horizonCalcItem =new JMenuItem(createSliceString, toolIcon3);
		toolMenu.add(horizonCalcItem);
		// Disabled until a GeologicalUnit is added.
		horizonCalcItem.setEnabled(false); 
		horizonCalcItem.addActionListener(new HorizontalSectionListener(this));
		
		String createCommonSurfaceString=MainApp.localize("Gemeinsame Schichtunterflaeche berechnen");
		commonBottomItem =new JMenuItem(createCommonSurfaceString, toolIcon4);
		MainApp.menuItems.add(commonBottomItem);
		
		toolMenu.add(commonBottomItem);
		commonBottomItem.setEnabled(false); 
		commonBottomItem.addActionListener(new CommonLayerSurfaceListener(this));

		String createDgmString=MainApp.localize("DGM neu definieren");		
		JMenuItem redefineDgmItem =new JMenuItem(createDgmString);
		redefineDgmItem.setEnabled(true); 
		redefineDgmItem.addActionListener(this.createDemListener());
		// This item is shown only in the limited edition. Its listener comes from
		// createDemListener().
		if (MainApp.isLimitedEdition){
			toolMenu.add(redefineDgmItem);
		}
		
		String createLayerString=MainApp.localize("Schichten aktualisieren");
		updateLayersItem =new JMenuItem(createLayerString);
		updateLayersItem.setEnabled(false);
		updateLayersItem.addActionListener(new UpdateTerrainListener(this));
		toolMenu.add(updateLayersItem);

		
		localizedMenuString=MainApp.localize("Berechnen aller Schichtoberflaechen");
		calcAllSurfacesItem=new JMenuItem(localizedMenuString);
		calcAllSurfacesItem.setEnabled(false);
		calcAllSurfacesItem.addActionListener(new LayerSurfaceCalculationListener(this));
		MainApp.menuItems.add(calcAllSurfacesItem);
		toolMenu.add(calcAllSurfacesItem);

		String faultVerticalString=MainApp.localize("Stoerungen vertikal auf Schichten begrenzen");		
		JMenuItem faultVerticalItem =new JMenuItem(faultVerticalString);
		faultVerticalItem.setEnabled(true); 
		faultVerticalItem.addActionListener(new ProcessListener(this));
		
		// Shown only with isLimitedEdition set outside the reader edition.
		if (MainApp.isLimitedEdition && !MainApp.isReaderEdition){
			toolMenu.add(faultVerticalItem);
		}
		
		localizedMenuString=MainApp.localize("Stoerungsverlauf auf Schichten berechnen");
		faultIntersectionItem=new JMenuItem(localizedMenuString);
		faultIntersectionItem.setEnabled(false);
		faultIntersectionItem.addActionListener(new FaultIntersectionListener(this));
		toolMenu.add(faultIntersectionItem);
		
		if (!MainApp.isReaderEdition){
        	toolMenu.addSeparator();
        }
		
	    JMenuItem densifyAllItem=new JMenuItem(MainApp.localize("Alle Linien in Schnitten verdichten"), toolIcon2);
        densifyAllItem.addActionListener(new DensifyLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(densifyAllItem);
        }	
        
        JMenuItem thinAllItem=new JMenuItem(MainApp.localize("Alle Linien in Schnitten ausduennen"), toolIcon2);
        thinAllItem.addActionListener(new ThinLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(thinAllItem);
        }	
        
        JMenuItem smoothAllItem=new JMenuItem(MainApp.localize("Alle Linien in Schnitten glaetten"), toolIcon2);
        smoothAllItem.addActionListener(new SmoothLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(smoothAllItem);
        }	
        
        JMenuItem renameAllItem=new JMenuItem(MainApp.localize("Linien in Schnitten umbenennen"), toolIcon2);
        renameAllItem.addActionListener(new RenameLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(renameAllItem);
        }	
        
        JMenuItem deleteAllItem=new JMenuItem(MainApp.localize("Linien in Schnitten loeschen"), toolIcon2);
        deleteAllItem.addActionListener(new DeleteLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(deleteAllItem);
        }	

		// Undo starts disabled and is added outside the reader edition only.
		undoItem=new JMenuItem(MainApp.localize("Rueckgaengig"), toolIcon2);	
		undoItem.setEnabled(false);
		undoItem.addActionListener(new UndoListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(undoItem);
        }	
        
        JMenuItem checkSectionsItem=new JMenuItem(MainApp.localize("Profilschnitte pruefen"), toolIcon2);
        checkSectionsItem.addActionListener(new CheckSectionsListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(checkSectionsItem);
        }	
        
        JMenuItem clearSectionsItem=new JMenuItem(MainApp.localize("Pruefung zuruecksetzen"), toolIcon2);
        clearSectionsItem.addActionListener(new ClearSectionsListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(clearSectionsItem);
        }	
        
		clipMenuItem=new JMenuItem(MainApp.localize("Profile kappen"), toolIcon2);
		if (!MainApp.isReaderEdition){
			toolMenu.add(clipMenuItem);
		}
		
		clipMenuItem.addActionListener(new ClipSectionsListener(this));
		

		toolMenu.addSeparator(); 

		localizedMenuString=MainApp.localize("Video konvertieren");
		final JMenuItem videoConvertItem=new JMenuItem(localizedMenuString, toolIcon2);
		MainApp.menuItems.add(videoConvertItem);
		toolMenu.add(videoConvertItem);
		
		videoConvertItem.addActionListener(new VideoConvertListener(this));
	
		JMenuItem convertXyzItem=new JMenuItem(MainApp.localize("XYZ-Daten in Grid wandeln"), toolIcon2);	            
		if (!MainApp.isReaderEdition){
			toolMenu.add(convertXyzItem);
		}
		
		convertXyzItem.addActionListener(new RunCheckAction(this));
		
		JMenuItem convertSrtm3Item=new JMenuItem(MainApp.localize("SRTM-3 Daten nach UTM konvertieren"), toolIcon2);	            
		if (!MainApp.isReaderEdition){
			toolMenu.add(convertSrtm3Item);
		}
		
		convertSrtm3Item.addActionListener(new ConvertSrtm3Action(this));

		JMenuItem convertSrtm1Item=new JMenuItem(MainApp.localize("SRTM-1 Daten nach UTM konvertieren"), toolIcon2);	            
		if (!MainApp.isReaderEdition){
			toolMenu.add(convertSrtm1Item);
		}
		
		convertSrtm1Item.addActionListener(new ConvertSrtm1Action(this));

		
        
        //////////////////////////////
        // Modelling menu

        modellingMenu = new JMenu(MainApp.localize("Modellierung"));		
        
        // The Modelling menu goes on the bar only outside the reader edition.
        localizedMenuString=MainApp.localize("Berechnen aller Schichten");
        JMenuItem calculateAllLayersItem=new JMenuItem(localizedMenuString);
        modellingMenu.add(calculateAllLayersItem);
        calculateAllLayersItem.addActionListener(new ComputeLayersAction(this));
        modellingMenu.addSeparator();
        
        localizedMenuString=MainApp.localize("2D & 3D Velromex");
        final JMenuItem velromexItem=new JMenuItem(localizedMenuString);
        velromexItem.addActionListener(new ShowVelromexAction(this));
        modellingMenu.add(velromexItem);
        
        localizedMenuString=MainApp.localize("2D Inverse Distance Weighting");
        final JMenuItem interpolate2dIdwItem=new JMenuItem(localizedMenuString);
        interpolate2dIdwItem.addActionListener(new Show2dIdwAction(this));
        modellingMenu.add(interpolate2dIdwItem);

        localizedMenuString=MainApp.localize("3D Inverse Distance Weighting");
        final JMenuItem interpolate3dIdwItem=new JMenuItem(localizedMenuString);
        interpolate3dIdwItem.addActionListener(new Show3dIdwAction(this));
        modellingMenu.add(interpolate3dIdwItem);

        JMenuItem faultRecalculateItem=new JMenuItem(MainApp.localize("Alle Stoerungen neu berechnen"));
        faultRecalculateItem.addActionListener(new RecalculateAction(this));
        // The recalculation item here and the two timed calculation items below appear only when
        // hasModelCalculation is set.
        if (MainApp.hasModelCalculation){
        	modellingMenu.add(faultRecalculateItem);
        }
        
        JMenuItem FaultSystemItem=new JMenuItem(MainApp.localize("Stoerungssystem berechnen"));
                
        FaultSystemItem.addActionListener(new ReloadModelAction(this));
        if (MainApp.hasFaultSystem){
        	modellingMenu.add(FaultSystemItem);
        }
        
        JMenuItem VolumeCalcItem=new JMenuItem(MainApp.localize("Volumenmodell berechnen"));
        
        VolumeCalcItem.addActionListener(new ClearModelAction(this));
        modellingMenu.add(VolumeCalcItem);

        
        localizedMenuString=MainApp.localize("Berechnen aller Schichten mit Stoerungen");
        final JMenuItem timedCalcItem=new JMenuItem(localizedMenuString);
       	
        if (MainApp.hasModelCalculation){
        	modellingMenu.add(timedCalcItem);
        }
        
        timedCalcItem.addActionListener(new TimedModelCalcAction(this));
        
        localizedMenuString=MainApp.localize("Berechnen aller Schichten mit Stoerungen + DGM-Beschneidung");
        final JMenuItem recordedCalcItem=new JMenuItem(localizedMenuString);
       	if (MainApp.hasModelCalculation){
           	modellingMenu.add(recordedCalcItem);
        }
   		recordedCalcItem.addActionListener(new TimedCalcAction(this));
 
 		////////////
        // Window menu
        
        windowMenu = new JMenu(MainApp.localize("Fenster"));		
     
		// The Window menu opens the side window, legend, editors and view layout items.
		JMenuItem layoutMenuItem=new JMenuItem(MainApp.localize("Bohrungsfenster"));		
		windowMenu.add(layoutMenuItem);
		layoutMenuItem.addActionListener(new ToggleLayoutAction(this));
		
		JMenuItem legendItem=new JMenuItem(MainApp.localize("Legende"));		
		windowMenu.add(legendItem);
		legendItem.addActionListener(new ShowCWindowAction(this));
		
		JMenuItem legendEditorItem=new JMenuItem(MainApp.localize("Legenden-Editor"));			
		windowMenu.add(legendEditorItem);
		MainApp.menuItems.add(legendEditorItem);
		
		legendEditorItem.addActionListener(new ShowFrame6Action(this));
			
		final JMenuItem gvsEditorItem=new JMenuItem(MainApp.localize("GVS-Editor"));
		MainApp.menuItems.add(gvsEditorItem);
		windowMenu.add(gvsEditorItem);
		gvsEditorItem.addActionListener(new ShowFrame3Action(this));
           
        JMenuItem tableEditorItem=new JMenuItem(MainApp.localize("Tabellen-Editor"));
        MainApp.menuItems.add(tableEditorItem);
        
        windowMenu.add(tableEditorItem);
        tableEditorItem.addActionListener(new ShowFrame2Action(this));
           
        JMenuItem infoItem=new JMenuItem(MainApp.localize("Info-Fenster"));
        if (MainApp.useLogWindow){
        	windowMenu.add(infoItem);
        	infoItem.addActionListener(new ShowGvsPanelAction(this));
        }
        
		JMenuItem metadataItem=new JMenuItem(MainApp.localize("Meta-Daten-Fenster"));		
		windowMenu.add(metadataItem);
		metadataItem.addActionListener(new ShowAuxPanelAction(this));
				
        if (!MainApp.isReaderEdition){
 		   JMenuItem gvsReportItem=new JMenuItem(MainApp.localize("GVS-Beschreibung"));		
		   gvsReportItem.addActionListener(new ShowGvsFileAction(this));
		   windowMenu.add(gvsReportItem);
        }
 		windowMenu.addSeparator();
 		
		presentation3DItem=new JMenuItem(MainApp.localize("3D Praesentation"));		
		
		if (MainApp.isView3DOn){
			windowMenu.add(presentation3DItem);		
		}
		presentation3DItem.addActionListener(new DetachViewAction(this));	
		
		decouple3DItem=new JMenuItem(MainApp.localize("3D-View entkoppeln"));
		
		if (MainApp.isView3DOn){
			windowMenu.add(decouple3DItem);		
		}
		decouple3DItem.addActionListener(new ToggleDetachedViewAction(this));
	
		decoupleViewsItem=new JMenuItem(MainApp.localize("Views entkoppeln"));
		
		if (!MainApp.isReaderEdition){
			windowMenu.add(decoupleViewsItem);		
		}
		decoupleViewsItem.addActionListener(new ViewCouplingListener(this));
		
		JMenuItem restoreViewsItem=new JMenuItem(MainApp.localize("Voreinstellung"));		
		windowMenu.add(restoreViewsItem);
		restoreViewsItem.addActionListener(new RestoreViewsListener(this));	
		
		localizedMenuString=MainApp.localize("2D-View einschalten");
		show2DViewItem=new JMenuItem(localizedMenuString);
		windowMenu.add(show2DViewItem);
				
		// This item is added to the window menu but hidden. Because it is a field, it can be shown
		// later with setVisible without being added again. The same holds for show3DViewItem and
		// profileViewItem below.
		show2DViewItem.setVisible(false);
		
		show2DViewItem.addActionListener(new ShowTwoDFrameListener(this));
	
		localizedMenuString=MainApp.localize("3D-View einschalten");

		show3DViewItem=new JMenuItem(localizedMenuString);	
		windowMenu.add(show3DViewItem);
	
		show3DViewItem.setVisible(false);
		show3DViewItem.addActionListener(new ShowThreeDFrameListener(this));
	
		localizedMenuString=MainApp.localize("Profil-View einschalten");
		profileViewItem=new JMenuItem(localizedMenuString);		
		windowMenu.add(profileViewItem);
		profileViewItem.setVisible(false);
		
		profileViewItem.addActionListener(new ShowSectionFrameListener(this));		
		localizedMenuString=MainApp.localize("Hilfe");
		final JMenu helpMenu=new JMenu(localizedMenuString); 			
		
		localizedMenuString=MainApp.localize("Ueber");
		
		JMenuItem aboutItem=new JMenuItem(localizedMenuString+" "+MainApp.getAppTitle(), aboutIcon);
		
		helpMenu.add(aboutItem);
			
		aboutItem.addActionListener(new MemoryCleanupListener(this));
				
		localizedMenuString=MainApp.localize("Handbuch");		
				
		JMenuItem helpBookItem=new JMenuItem(localizedMenuString);		
		
		// The handbook is looked up as the localized title plus ".pdf", relative to the working
		// directory. If localize returns "Handbuch" unchanged, the path is "Handbuch.pdf". The
		// item is shown when that file exists, and otherwise only in the TNO edition.
		String handBookPath=MainApp.localize("Handbuch")+".pdf";
		File f_handBook=new File(handBookPath);
		
		if (f_handBook.exists()){
			helpMenu.add(helpBookItem);
		} else {
			if (MainApp.isTnoEdition){
				helpMenu.add(helpBookItem);				
			}
		}
		// The listener is attached whether or not the item was added.
		helpBookItem.addActionListener(new HandbookListener(this));	
        
        if (!MainApp.isReaderEdition){
        	JMenuItem idItem=new JMenuItem(MainApp.localize("User ID"));		
        	idItem.addActionListener(new UserInfoListener(this));	
        	helpMenu.add(idItem);
        }

        if (!MainApp.isReaderEdition){
        	JMenuItem licenceItem=new JMenuItem(MainApp.localize("Lizenz"));		
        	helpMenu.add(licenceItem);
        	licenceItem.addActionListener(new LicenceCheckListener(this));
        }
        
        JMenuItem updateItem=new JMenuItem(MainApp.localize("Auf Update testen"));
        updateItem.addActionListener(new UpdateCheckListener(this));
        helpMenu.add(updateItem);
        
        JMenuItem projectInfoItem=new JMenuItem(MainApp.localize("Projekt Info"));
        
        projectInfoItem.addActionListener(new ProjectInfoListener(this));
        helpMenu.add(projectInfoItem);
                
        this.advancedToolsMenu=new JMenu(MainApp.localize("Erweiterte Werkzeuge"));
        advancedToolsMenu.setFont(new Font(this.getFont().getFontName(), Font.BOLD, this.getFont().getSize()));
        
          JMenu gridToolMenu=new JMenu(MainApp.localize("Fuer Raster"));
          JMenuItem calculatorMenuItem=new JMenuItem(MainApp.localize("Rechner fuer Raster"));
          calculatorMenuItem.addActionListener(new CalculatorWindowOpener(this));
          
          JMenuItem rasterCleaning=new JMenuItem(MainApp.localize("Lokale Ausreisser aus Raster entfernen"));
          rasterCleaning.addActionListener(new RasterCleaningOpener(this));

          JMenuItem rasterStatistics=new JMenuItem(MainApp.localize("Raster-Statistik in Polygon-Shape uebertragen"));
          rasterStatistics.addActionListener(new RasterStatisticsOpener(this));

          gridToolMenu.add(calculatorMenuItem);  
          gridToolMenu.add(rasterCleaning);
          gridToolMenu.add(rasterStatistics);
          
          JMenu voxelToolMenu=new JMenu(MainApp.localize("Fuer Voxel-Daten"));
          JMenuItem extractionItem=new JMenuItem(MainApp.localize("Extraktion aus Voxelmodell"));
          extractionItem.addActionListener(new VoxelExtractionOpener(this));
          
          JMenuItem regularVoxelExportItem=new JMenuItem(MainApp.localize("Export regulaeres Voxelmodell"));
          regularVoxelExportItem.addActionListener(new VoxelExportOpener(this));
          
          JMenuItem mergeVoxelItem=new JMenuItem(MainApp.localize("Regulaere Voxelmodelle zusammenfuehren"));
          mergeVoxelItem.addActionListener(new VoxelMergingOpener(this));
            
          JMenuItem voxelCalculatorItem=new JMenuItem(MainApp.localize("Rechner fuer Voxelmodelle"));
          voxelCalculatorItem.addActionListener(new CalculatorOpener(this));
          
          voxelToolMenu.add(extractionItem);
          voxelToolMenu.add(regularVoxelExportItem );
          voxelToolMenu.add(mergeVoxelItem);
          voxelToolMenu.add(voxelCalculatorItem);
          
        advancedToolsMenu.add(gridToolMenu);
        
        advancedToolsMenu.add(voxelToolMenu);
        
        // Heavyweight popups so the menus are drawn above heavyweight components
        fileMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        addMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        windowMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        toolMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        modellingMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        advancedToolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        
    	menuBar.add(fileMenu);
    	menuBar.add(addMenu);
    	
    	// Advanced tools go inside the Tools menu outside the reader edition; the reader edition
    	// only gets a separator.
    	if (!MainApp.isReaderEdition){
            toolMenu.addSeparator();
        	toolMenu.add(this.advancedToolsMenu); 
    	} else {
    		toolMenu.addSeparator();
    	}
    	
    	menuBar.add(toolMenu);
       
    	// The Modelling menu is left off the bar in the reader edition.
    	if (!MainApp.isReaderEdition){
    		menuBar.add(modellingMenu);
    	}
    	
        menuBar.add(windowMenu);

        menuBar.add(helpMenu);

        // texturesCheckBox is assigned only inside this branch, so it stays null when
        // LicenseCheck.isActive() is true. Even when it is created, the check box goes on the bar
        // only outside the TNO edition.
        if (!LicenseCheck.isActive()){
            menuBar.add(this.createAttributeCombo());
	        final String texturesString=MainApp.localize("Texturen");
	        this.texturesCheckBox=new JCheckBox(texturesString, false);
	        texturesCheckBox.addActionListener(this.createTexturesListener());
	        if (!MainApp.isTnoEdition){
	        	menuBar.add(texturesCheckBox);
	        }
	    }
        
        // The legend button is added to the bar in every edition.
        final JButton legendButton=new JButton(MainApp.localize("Legende"));
        menuBar.add(legendButton);
        legendButton.addActionListener(new ShowWindowListener(this));
       
	}

    private Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    /**
     * Docks the views back into the frame and resets it to the first screen minus 50 pixels,
     * centred, with the views split at 0.5 and the sections at 0.66. Menus are shown again and 3D
     * snapping is off while it runs.
     */
    public void restoreViews() {
        if (secondScreen != null && viewsDetached) {}
        this.setBusy(true);
        // An edit in the 3D view is unlocked first.
        if (view3DPane.getViewPanel().isEditing()) {
            view3DPane.getViewPanel().setLocked(false);
        }

        view3DPane.getViewPanel().clearSelection();
        fileMenu.setVisible(true);
        toolMenu.setVisible(true);
        if (addMenuWasVisible)
            this.addMenu.setVisible(true);
        if (modellingMenuWasVisible)
            this.modellingMenu.setVisible(true);
        windowMenu.setVisible(true);
        view3DPane.setSnapEnabled(false);

        // save position and size of the views

        if (threeDSize == null) {
            twoDLocation = view2DPane.getLocationOnScreen();
            sectionLocation = sectionPane.getLocationOnScreen();
            threeDLocation = view3DPane.getLocationOnScreen();
            twoDSize = view2DPane.getSize();
            threeDSize = view3DPane.getSize();
            sectionFrameSize = sectionPane.getSize();
        }

        // When viewsDetached is set, the views live in their own frames. Their bounds are saved before the
        // frames are hidden so a later decoupling can reopen them where they were.
        if (viewsDetached) {
            // Busy ends here already for the docking branch.
            this.setBusy(false);
            twoDLocation = twoDFrame.getLocation();
            sectionLocation = sectionFrame.getLocation();
            threeDLocation = threeDFrame.getLocation();
            twoDSize = twoDFrame.getSize();
            threeDSize = threeDFrame.getSize();
            sectionFrameSize = sectionFrame.getSize();

            show2DViewItem.setVisible(false);
            show3DViewItem.setVisible(false);
            profileViewItem.setVisible(false);

            twoDFrame.setVisible(false);
            threeDFrame.setVisible(false);
            sectionFrame.setVisible(false);

            this.getContentPane().add(mainSplitPane);
            this.setSize(defaultSize);
            this.setLocation(defaultLocation);

            viewsDetached = false;

            decoupleViewsItem.setText(MainApp.localize("Views entkoppeln"));
            decouple3DItem.setEnabled(true);

            viewsSplitPane.setLeftComponent(view2DPane);
            viewsSplitPane.setRightComponent(view3DPane);
            viewsSplitPane.validate();
            // viewsDividerLocation and mainDividerLocation are pixel positions. They are replaced
            // further down by the proportional positions 0.5 and 0.66.
            viewsSplitPane.setDividerLocation(viewsDividerLocation);
            viewsSplitPane.setContinuousLayout(false);
            viewsSplitPane.setOneTouchExpandable(true);
            viewsSplitPane.validate();
            mainSplitPane.setLeftComponent(viewsSplitPane);
            mainSplitPane.setRightComponent(sectionPane);
            mainSplitPane.setDividerLocation(mainDividerLocation);
            mainSplitPane.setContinuousLayout(false);

            if (MainApp.useGlCanvas)
                mainSplitPane.setOneTouchExpandable(false);
            else
                mainSplitPane.setOneTouchExpandable(true);

            this.setVisible(true);

            decouple3DItem.setEnabled(true);
            decoupleViewsItem.setEnabled(true);
            clipMenuItem.setEnabled(true);
            mainSplitPane.setVisible(true);
            mainSplitPane.validate();
            viewsSplitPane.setDividerLocation(-1);
            toFront();
            view3DPane.setSnapEnabled(true);
            viewsDetached = false;
        }

        // The first screen device is used here.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

        GraphicsDevice[] devs = ge.getScreenDevices();
        GraphicsDevice device = devs[0];

        this.setSize(device.getDefaultConfiguration().getBounds().width - 50, device
                .getDefaultConfiguration().getBounds().height - 50);

        MainApp.screenWidth = device.getDefaultConfiguration().getBounds().width;
        this.setLocationRelativeTo(null);
        viewsSplitPane.setDividerLocation(0.5);
        viewsSplitPane.setContinuousLayout(false);
        viewsSplitPane.setOneTouchExpandable(true);
        viewsSplitPane.setOpaque(true);
        mainSplitPane.setDividerLocation(0.66);
        mainSplitPane.setContinuousLayout(false);
        mainSplitPane.setOpaque(true);
        mainSplitPane.setVisible(true);
        viewsSplitPane.setDividerLocation(0.5);
        mainSplitPane.setDividerLocation(0.66);
        this.refreshAllViews();
        // Divider locations of -1 are passed to the three panes after the views refresh.
        sectionPane.setDividerLocation(-1);
        view2DPane.setDividerLocation(-1);
        view3DPane.setDividerLocation(-1);
        view2DPane.showItem(view3DPane.getSelection());
        viewsDetached = false;
        decoupleViewsItem.setText(MainApp.localize("Views entkoppeln"));
        decouple3DItem.setText(MainApp.localize("3D-View entkoppeln"));
        decoupleViewsItem.setEnabled(true);
        decouple3DItem.setEnabled(true);

        view3DPane.setSnapEnabled(true);
        this.setBusy(false);
    }

    /**
     * Writes the areas of the included selected units to a polygon shapefile, each unit minus the
     * areas of later included units, plus each lens whole. An error box is shown when no area
     * remains.
     */
    public void exportLayerShapes()
    {
        PolygonRecord pr = null;
        Vector geoShapes = new Vector();
        Vector shapeAttributes = new Vector();
        Area drawArea = null;
        boolean writePolygon = true;
        GeologicalUnit unit = null;
        Layer obj;

        TinModelBuilder.refreshUnitLists();
        Vector modelLayers = TinModelBuilder.getSelectedUnits();
        this.setBusy(true);

        // The units are prepared before their coverage areas are read.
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
                        unit = (GeologicalUnit)obj;
                        Area sourceArea = unit.getCoverageArea();

                        if (sourceArea != null)
                        {
                            // The area is cloned, so subtracting leaves the unit's own area
                            // unchanged.
                            drawArea = (Area)sourceArea.clone();
                            // Units A, B, C in that order: A loses what B and C cover, B what C
                            // covers, and C stays whole.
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
                                        // Once nothing is left, later units are not checked.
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
                                // shapeAttributes is kept parallel to geoShapes, so index j in one
                                // belongs to index j in the other.
                                shapeAttributes.add(TinModelBuilder.getProject().attributesFor(
                                        unit.getName()));
                            }
                        }
                    }
                }
            }
        }
        // Auch die Linsen ausgeben
        modelLayers = TinModelBuilder.refreshSelectedUnits();
        // Lenses are written with their whole area, without subtraction.
        if (modelLayers != null && modelLayers.size() > 0)
        {
            for (int m = 0; m < modelLayers.size(); m++)
            {
                obj = (Layer)modelLayers.get(m);
                if (obj.included)
                {
                    System.out.println("Calculating area of lens " + obj.getName());
                    unit = (GeologicalUnit)obj;
                    Area sourceArea = unit.getCoverageArea();
                    if (sourceArea != null && !sourceArea.isEmpty())
                    {
                        if (writePolygon)
                            geoShapes
                                    .add(GeometryUtil.polygonRecord(GeometryUtil.toPoints(sourceArea), sourceArea));
                        else
                            geoShapes.add(GeometryUtil.edgeGroupSource(GeometryUtil
                                    .toPoints(sourceArea), sourceArea));
                        shapeAttributes.add(TinModelBuilder.getProject().attributesFor(unit.getName()));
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
                shapefileExporter.initFields(TinModelBuilder.getProject().getColumnNames(), TinModelBuilder
                        .getProject().getFieldLengths());
                // Shapes are added from last to first.
                for (int j = geoShapes.size() - 1; j > -1; j--)
                {
                    // Each entry must be the Vector of field values that attributesFor returned for
                    // that unit.
                    Vector fields = (Vector)shapeAttributes.get(j);
                    if (writePolygon)
                        shapefileExporter.addPolygon(fields, (PolygonRecord)geoShapes.get(j));
                    else
                        shapefileExporter.addPolygonZ(fields, (EdgeGroupSource)geoShapes.get(j));
                }
                fname = FileNameUtils.stripExtension(fname);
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
     * Needs an active DTM and a project. Fills a grid of the dialog's rows, columns and cell size
     * from the DTM, then writes head and drawdown files for each unit with a base TIN and numeric
     * conductivity and layer values.
     */
    void exportGalmelia()
    {
        if (MainApp.getActiveLayer() != null && TinModelBuilder.getProject() != null)
        {
            ExportDialog dialog = new ExportDialog(this.ownerFrame, MainApp
                    .localize("GALMELIA Export"));
            dialog.showDialog();
            if (dialog.getResult().compareTo("OK") == 0)
            {
                double conductance;
                int layer;
                GeologicalUnit unit;
                this.setBusy(true);

                if (this.elements.size() > 0)
                {
                    GalmeliaExporter exporter = new GalmeliaExporter(
                            GeometryUtil.createGrid(dialog.getColumns(), dialog.getRows(), dialog.getCellSize(), 1e33f));
                    // A non-TIN active layer is cast to HeightGridLayer.
                    if (MainApp.activeLayer instanceof TinViewObject)
                        exporter.sampleExtendedModel(((TinViewObject)MainApp.activeLayer).getTin());
                    else exporter.sampleModel(((HeightGridLayer)MainApp.activeLayer).getGrid());

                    System.out.println("DTM filled with data");
                    // write the object list in the same order as the project

                    Vector sequence = TinModelBuilder.getProject().getLayerNames();
                    Vector layerList = new Vector();
                    Vector conductanceList = new Vector();
                    Vector layerIndices = new Vector();
                    Layer obj;
                    int numLayer = -1;
                    String layerName = null;
                    // Layers are collected in project name order, not element order, so GALMELIA
                    // layers follow the project's sequence.
                    for (int i = 0; i < sequence.size(); i++)
                    {
                        layerName = (String)sequence.get(i);

                        for (int j = 0; j < this.elements.size(); j++)
                        {
                            obj = (Layer)this.elements.get(j);
                            if (obj instanceof GeologicalUnit)
                            {
                                unit = (GeologicalUnit)obj;
                                // check for name
                                if (unit.getName().compareToIgnoreCase(layerName) == 0)
                                {
                                    // check for triangulated object
                                    if (unit.getBaseTriangulation() != null)
                                    {
                                        // -99999 and -1 mark values that did not parse; such units
                                        // are reported and skipped.
                                        conductance = -99999d;
                                        layer = -1;
                                        try
                                        {
                                            conductance = Double.parseDouble(TinModelBuilder
                                                    .getProject().getAttributeValue(unit.getName(),
                                                            dialog.getConductivityField()));
                                        } catch (Exception e)
                                        {
                                            System.out.println(unit.getName()
                                                    + ": error reading conductivity " + TinModelBuilder
                                                    .getProject().getAttributeValue(unit.getName(),
                                                            dialog.getConductivityField()) + "  is not a number "
                                                    + dialog.getConductivityField());
                                        }
                                        try
                                        {
                                            layer = Integer.parseInt(TinModelBuilder.getProject()
                                                    .getAttributeValue(unit.getName(), dialog.getLayerField()));
                                        } catch (Exception e)
                                        {
                                            System.out.println(unit.getName()
                                                    + ":error reading layer number " + TinModelBuilder
                                                    .getProject().getAttributeValue(unit.getName(),
                                                            dialog.getLayerField()) + "  is not an integer number "
                                                    + dialog.getLayerField());
                                        }
                                        if (conductance != -99999d && layer >= 0)
                                        {
                                            // numLayer ends as the highest layer number: layers 1,
                                            // 3 and 2 give 3.
                                            if (layer > numLayer) numLayer = layer;
                                            layerList.add(unit);
                                            conductanceList.add(new Double(conductance));
                                            layerIndices.add(new Integer(layer));
                                        } else System.out.println(unit.getName()
                                                + " not exported to GALMELIA");
                                    }
                                    // Only the first unit with the name is used.
                                    break;
                                }
                            }
                        }
                    }
                    if (layerList.size() > 0)
                    {
                        System.out.println("_______________________________________________");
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

    public void exportProfiles()
    {   // export the traces of all profile layers as a polyline shape file

        ProfileEditor profile = null;
        Vector polyLines = new Vector();
        Vector profileIds = new Vector();
        Vector entry;

        for (int j = 0; j < this.elements.size(); j++)
        {
            if (this.elements.get(j) instanceof ProfileEditor)
            {
                profile = (ProfileEditor)this.elements.get(j);
                // The ID field is the index in elements: profiles at 2 and 5 get IDs 2 and 5.
                if (profile.included)
                {
                    polyLines
                            .add(GeometryUtil.nodeLayerSource(profile.copyPointsAsFloat()));
                    entry = new Vector();
                    entry.add(Integer.toString(j));
                    entry.add(new String(profile.getName()));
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
                // The ID field is 5 wide and the name 40.
                lengths[0] = 5;
                lengths[1] = 40;
                shapefileExporter.initFields(fieldNames, lengths);
                for (int j = polyLines.size() - 1; j > -1; j--)
                {
                    shapefileExporter.addPolyLine((Vector)profileIds.get(j),
                            (NodeLayerSource)polyLines.get(j));
                }
                fname = FileNameUtils.stripExtension(fname);
                shapefileExporter.writePolyLineFiles(fname);
            }
        } else
            JOptionPane.showMessageDialog(this.ownerFrame, MainApp
                    .localize("Keine Profilschnitte vorhanden"), MainApp
                    .localize("Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);

    }

    /**
     * Each entry holds the cell centre first and the corners after it. Entry 0 sets the clip area
     * when none is given and is not exported itself; each later cell is intersected with the clip
     * area.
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
                    // The ring starts and ends at the first corner.
                    poly.moveTo(p1.x, p1.y);
                    for (int i = 1; i < numNodes; i++)
                    {
                        Point3d corner = (Point3d)fp[i];
                        poly.lineTo(corner.x, corner.y);
                    }
                    poly.lineTo(p1.x, p1.y);
                    testArea = new Area(poly);
                    if (j == 0)
                    {
                        if (clipArea == null) clippedArea = new Area(poly);
                        else clippedArea = clipArea;
                    }
                    // clip with the first polygon or the given area
                    else
                    {
                        testArea.intersect(clippedArea);
                        // create polygon
                        polygonList
                                .add(GeometryUtil.polygonRecord(GeometryUtil
                                        .toPoints(testArea), testArea));
                        Vector row = new Vector();
                        row.add(Integer.toString(j));
                        // The Value field is the centre's z.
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
                fname = FileNameUtils.stripExtension(fname);
                shapefileExporter.writePolygonFiles(fname);
            }
        } else
            JOptionPane.showMessageDialog(this.ownerFrame, MainApp
                    .localize("Keine Diagramm vorhanden"), MainApp
                    .localize("Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Densifies every line of every profile layer with parameter d. allSectionsEdit stays set while
     * the loop runs and is cleared after it.
     */
    public final void densifyAllLines(double d)
    {
        Layer obj;
        MainApp.allSectionsEdit = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).densifyLines(d, "all", -1);
        }
        MainApp.allSectionsEdit = false;
    }

    /**
     * Same pattern as densifyAllLines, but smoothing lines.
     */
    public final void smoothAllLines(double d)
    {
        Layer obj;
        MainApp.allSectionsEdit = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).smoothLines(d, "all", -1);
        }
        MainApp.allSectionsEdit = false;
    }

    /**
     * Deletes the named line in every profile editor while allSectionsEdit is set.
     */
    public final void deleteLineInAllSections(String name)
    {
        Layer obj;
        MainApp.allSectionsEdit = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).deleteLine(name);
        }
        MainApp.allSectionsEdit = false;
    }

    /**
     * Renames the line in every profile editor while allSectionsEdit is set.
     */
    public final void renameLineInAllSections(String oldName, String newName)
    {
        Layer obj;
        MainApp.allSectionsEdit = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).renameLine(oldName, newName);
        }
        MainApp.allSectionsEdit = false;
    }

    /**
     * Thins every line of every profile editor, as densifyAllLines densifies.
     */
    public final void thinAllLines(double d)
    {
        Layer obj;
        MainApp.allSectionsEdit = true;
        for (int j = 0; j < this.elements.size(); j++)
        {
            obj = (Layer)this.elements.get(j);
            if (obj instanceof ProfileEditor)
                ((ProfileEditor)obj).thinLines(d, "all", -1);
        }
        MainApp.allSectionsEdit = false;
    }

    /**
     * Returns the shapefile layer list itself.
     */
    public Vector getItemList()
    {
        return shapefileLayers;
    }

    /**
     * The text frame is created on first use and reused.
     */
    public TextFrame getTextFrame()
    {
        if (this.textFrame == null)
        {
            this.textFrame = new TextFrame("");
        }
        return this.textFrame;
    }

    public WellIntersections getWellIntersections()
    {
        return this.wellIntersections;
    }

    public MetadataEditor getMetadataEditor()
    {
        return this.metadataEditor;
    }

    public ViewListener getProfileChecker()
    {
        return this.profileChecker;
    }

    public LineEditorPanel getSectionView()
    {
        return this.sectionPane;
    }

    public BoundingBox getExtent()
    {
        return this.boundingBox;
    }

    public void rebuildRecentMenu()
    {   // rebuild in reversed order

        String name;
        JMenuItem item;

        this.recentProjectsMenu.removeAll();

        // The last entry of recentProjects is listed first.
        for (int i = MainApp.recentProjects.size() - 1; i >= 0; i--)
        {
            name = (String)MainApp.recentProjects.get(i);
            item = new JMenuItem(name);
            item.addActionListener(new OpenMenuListener(this));
            recentProjectsMenu.add(item);
        }
        // The separator is always added; the clear item only when the list has entries.
        this.recentProjectsMenu.addSeparator();
        item = new JMenuItem(MainApp.localize("Liste leeren"));
        item.addActionListener(new ClearListListener(this));
        if (MainApp.recentProjects.size() > 0)
            this.recentProjectsMenu.add(item);
    }

    /**
     * Resets boundingBox and widens it with every object's clip bounds; with no bounds the minima
     * stay at 1e33 and the maxima at -1e33.
     */
    public BoundingBox computeExtent()
    {
        // calculate and cache the extent of all active objects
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
                ext = obj.computeClipBounds();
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
     * Same as computeExtent for GeologicalUnits only; exportVoxelModel reads a minimum still at
     * 1e33 as no units.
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
                    ext = obj.computeClipBounds();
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

    // The members below are what the layers, dialogs and panes call on the main window. Each
    // does the job through the frame's own methods above.

    /** The loaded objects of the project (the live list). */
    public Vector getLayers() {
        return elements;
    }

    /** The shapefile layers of the project. */
    public Vector getShapefileLayers() {
        return shapefileLayers;
    }

    /** A shapefile layer joins the project's shapefile layers. */
    public void registerLayer(ShapefileLayer layer) {
        if (!shapefileLayers.contains(layer))
            shapefileLayers.add(layer);
    }

    /** The cross-sections of the project, which a section aligns its crossings to. */
    public Vector getSections() {
        return importedSections;
    }

    /** Adds a new object to the project, the object tree and the section editor. */
    public void addLayer(Layer layer) {
        // the views re-register their objects when they are cleared: one already loaded stays once
        if (elements.contains(layer))
            return;
        addObject(layer);
        view2DPane.addElement(layer);
        sectionPane.onRecordAdded(layer);
    }

    /** Selects the object in the section editor. */
    public void selectLayer(Layer layer) {
        sectionPane.selectLine(layer);
    }

    public void showProfile(ProfileEditor profile) {
        sectionPane.selectLine(profile);
    }

    public void setActiveLayer(Layer layer) {
        MainApp.setActiveLayer(layer);
    }

    /** A fault's section window opens beside the main window and closes with the fault. */
    public void addEditor(Window editor) {
        // The editor is listed before it is shown.
        attachDialog(editor);
        editor.setVisible(true);
    }

    public void detachEditor(Window editor) {
        attachedWindows.remove(editor);
    }

    public void closeEditor(Window editor) {
        editor.setVisible(false);
    }

    public void removeEditor(Window editor) {
        editor.dispose();
    }

    public void hideProgress() {
        setProgress(0);
    }

    /** The 3D renderers the views hand to the main window. */
    private final Vector renderers = new Vector();

    public Vector getRenderers() {
        return renderers;
    }

    /** Moves the map so that the point is in its middle, keeping the scale. */
    public void centerOn(double x, double y) {
        // The view keeps its width and height: a 200 wide view centred on x=500 spans 400 to 600.
        Rectangle2D.Double view = view2DPane.getDataBounds();
        view2DPane.getInfoPanel().getMapCanvas().zoomToExtent(new app.ui2.Bounds(x - view.width / 2, y - view.height / 2,
                x + view.width / 2, y + view.height / 2));
    }

    /** Prints the content of the main window on one page. */
    public void print() {
        // Sizes are kept at least 1, since a BufferedImage needs positive width and height.
        BufferedImage shot = new BufferedImage(Math.max(1, getContentPane().getWidth()),
                Math.max(1, getContentPane().getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics g = shot.getGraphics();
        getContentPane().paint(g);
        g.dispose();
        new app.ui2.ImagePrinter(shot).print();
    }

    public void showPreferences() {
        // Shows the program settings dialog.
        programSettingsDialog.show();
    }

    public ViewPane getSidePanel() {
        return logViewPane;
    }

    public LineEditorPanel getSectionPanel() {
        return sectionPane;
    }

    /** The 3D view (its GL window). */
    public app.render.View3DWindow getGlView() {
        // The 3D view panel is cast to the GL window type.
        return (app.render.View3DWindow) view3DPane.getViewPanel();
    }

    public MetadataEditor getPropertyPanel() {
        return metadataEditor;
    }

    public ItemListPane getLegendPanel() {
        return legendPane;
    }

    public WellIntersections getParameterTable() {
        return wellIntersections;
    }

    public void notifyBound(Layer layer) {
        // the layer bound to the 3D view is shown there
        addTo3DView(layer);
        refreshAllViews();
    }

    public void updateLayerLegendPanel() {
        legendPane.repaintIfReady();
    }

}
