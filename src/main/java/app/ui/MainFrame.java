package app.ui;

import profile.Drawable;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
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
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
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
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.FileUtil;
import app.ui2.LegacyLegendPanel;
import app.ui2.LogWindow;
import app.ui2.MetadataEditor;
import app.ui2.TextFrame;
import app.ui2.WellIntersections;
import app.ui3.ItemListPane;
import app.ui3.LegendFrame;
import app.ui3.LineEditorPanel;
import app.ui3.PropertyPane;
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

/**
 * This is the main application window. It builds the menus, the split panes of views and the
 * separate editor and view frames, and it listens to its own component and mouse events.
 */
public final class MainFrame extends JFrame implements ComponentListener, MouseListener {

    final ViewPane owner;
    AboutDialog activeSelection = null;
    JMenuItem actionMenuItem;
    private final Timer autoSaveTimer;
    private boolean busy = false;
    private boolean busy2 = false;
    JMenuItem horizonCalcItem = null;
    private JMenuItem calcAllSurfacesItem = null;
    private JMenuItem exportMenuItem2 = null;
    JMenuItem commonBottomItem = null;
    private Cursor waitCursor = Cursor.getPredefinedCursor(0);
    private JMenuItem closeMenuItem;
    private JMenuItem exitMenuItem = null;
    int frameWidth = 400;
    private Drawable activeSection = null;
    JMenu calculationMenu = null;
    private GraphicsDevice primaryDevice = null;
    GraphicsDevice screenDevice = null;
    private GraphicsDevice graphicsDevice = null;
    private GraphicsDevice fourthScreen = null;
    JMenuItem digitalElevationItem;
    private JMenuItem decoupleItem;
    private JMenuItem attachVoxelItem;
    JMenuItem clipMenuItem;
    int frameHeight = 400;
    JSplitPane mainSplitPane;
    JMenu importMenu;
    WellIntersections gridModel = null;
    final ModelSettingsDialog projectSettingsDialog;
    final OptionsDialog programSettingsDialog;
    JMenu addMenu;
    GridDialog infoPanel;
    VoxelDialog geoHelper;
    Dimension defaultSize = new Dimension(800, 600);
    Point defaultLocation = new Point();
    private int dialogCount = 0;
    boolean showLayerMenu = true;
    boolean showSectionMenu = true;
    Point dragStart = new Point();
    Point dragEnd = new Point();
    Point dropPoint = new Point();
    private ItemListPane legendData;
    JMenuItem closeAllMenuItem;
    private JMenuItem closeItem2;
    JMenuItem exportShpItem;
    JMenuItem digitalMapItem;
    JMenuItem exportProfileItem;
    private Vector pendingItems;
    private Vector bindings;
    JMenuItem profileCutItem;
    JMenu exportMenu;
    AppDialog gridSurface;
    ModelViewerDialog viewer;
    private JProgressBar progressBar;
    final Hashtable boreholes;
    final BoundingBox boundingBox = new BoundingBox(
            9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32,
            -9.999999944957273E32, -10332.0, -9.999999944957273E32);
    final LineEditorPanel documentController;
    JFrame sectionFrame = new JFrame("Section-View");
    Dimension sectionFrameSize = new Dimension(800, 200);
    JMenuItem printItem;
    JMenuItem aboutMenuItem;
    JMenuItem helpMenuItem;
    Vector openWindows = new Vector<>();
    Vector importedSections = new Vector<>();
    private JMenuItem faultItem;
    private JMenuItem menuRedo;
    private JMenuItem createSvpItem;
    private JMenuItem copyMenuItem;
    JSplitPane leftSplitPane;
    JMenuItem layoutMenuItem;
    JMenuItem createProfileItem;
    private int counter = 0;
    private int scsCounter = 0;
    JComboBox attributeCombo = null;
    private final JFrame quabebexFrame;
    final JFrame legendFrame;
    LogWindow childFrame = null;
    MetadataEditor layerModel = null;
    final Frame ownerFrame;
    MainFrame parentWindow = null;
    ViewListener profileChecker = null;

    final Vector dataSources = new Vector<>();

    JMenuItem decoupleTwoDItem;
    JMenuItem decouple3DItem;
    JMenuItem menuZoomIn;

    boolean dirty = false;
    JFrame twoDFrame = new JFrame("2D-View");
    Dimension twoDSize = new Dimension(400, 400);
    JMenuItem alignMenuItem;
    final ViewSplitPane objectList;
    JFrame threeDFrame = new JFrame("3D-View");
    Dimension threeDSize = new Dimension(400, 400);
    JMenuItem fitMenuItem;
    JMenuItem exportMenuItem;
    JMenuItem geofactorRasterItem;
    JMenuItem centerMenuItem;
    final PropertyPane mapPanel;
    private JCheckBox autoSaveCheckBox;
    ViewerWindow exportSettings;
    final Vector elements;
    private long licenseDaysLeft = 0L;
    JMenuItem dialogMenuItem;
    JMenu exportMenu2;
    JMenu editMenu = null;
    JFrame legendEditorFrame;
    private LegendEditor appSettings;
    JFrame gvsEditorFrame;
    private TableEditor tableEditor;
    JFrame tableEditorFrame;
    public TableEditor gvsEditor;
    JMenu settingsMenu = null;
    private JMenuBar menuBar = null;
    private CalculationDialog optionsStore = null;
    public Image appIcon = null;
    JMenuItem gvsMenuItem;

    private final ProgressDialog backupManager;

    BackupThread eventHandler = null;

    private Icon aboutIcon;
    private VoxelModel baseModel = null;
    int[] colorIndices = null;
    private long lastProgressUpdate;
    JMenu toolMenu;
    private JMenu advancedToolsMenu;
    private TextFrame labelModel;
    private JMenuItem closeItem;
    private RunClock clock = new RunClock(this);

    public void attachDialog(JDialog dialog) {
        Object o = null;
    }

    /**
     * The constructor sets up logging, screens, look and feel, fonts and licence state. It then
     * builds the panes and frames and finally opens the startup project. The order of these steps
     * matters, as noted below.
     */
    public MainFrame() {
        super(new StringBuilder().append(MainApp.getAppTitle())
                .append(" Version ").append("8.2.2  December 2021").toString());
        System.setProperty("com.sun.media.jai.disableMediaLib", "true");
        MainApp.isDebug = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long bootTime = -1L;
        if (MainApp.backupInterval > 0) {
            // The interval is in minutes, e.g. 5 gives 300000 ms. The reader edition builds the
            // timer but never starts it here.
            autoSaveTimer = new Timer(MainApp.backupInterval * 60000, createActionListener2());
            if (!MainApp.isReaderEdition)
                autoSaveTimer.start();
        } else {
            // With no backup interval the timer is still created, with a one-day delay, so the
            // final field is set on every path. It is not started here.
            autoSaveTimer = new Timer(86400000, createActionListener2());
        }
        // bootTime is always -1 at this point, so the start time printed is the current time.
        if (bootTime == -1L)
            bootTime = System.currentTimeMillis();
        System.out.println(new StringBuilder().append("Start time = ").append(sdf.format(new Date(bootTime))).toString());
        MainApp.initialize();
        licenseDaysLeft = syncRunState();
        Font defaultFont = new Font(MainApp.fontName, 0, MainApp.fontSize);
        setFont(defaultFont);
        MainApp.mainFrame = this;
        MainApp.mainWindow = this;
        // boreholes is the same table as MainApp.translations, not a copy. gridModel receives that
        // same table.
        boreholes = MainApp.translations;
        if (MainApp.isRenderShadows) {
            LogWindow loginFrame = new LogWindow(MainApp.getAppTitle());
            loginFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
            attachDialog(loginFrame);
            loginFrame.setVisible(false);
        }
        System.out.println("#############################################################");
        System.out.println(new StringBuilder().append(MainApp.getAppTitle()).append(" ").append("8.2.2  December 2021").toString());
        System.out.println("Acme Earth Modelling Ltd, Sampletown");
        System.out.println(" (c) 2001-2021");
        System.out.println("#############################################################");
        System.out.println();
        setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        FileUtil.deleteMatching(System.getProperty("java.io.tmpdir"), "SSVtmp");
        appIcon = JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this);
        // the widest of up to four screens becomes the primary one
        GraphicsDevice[] devices = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
        // Only the first four screens are compared. The comparison is strict, so on equal widths
        // the earlier screen stays primary.
        primaryDevice = devices[0];
        if (devices.length > 1) {
            screenDevice = devices[1];
            if (primaryDevice.getDefaultConfiguration().getBounds().width <
                    screenDevice.getDefaultConfiguration().getBounds().width)
                primaryDevice = screenDevice;
            System.out.println("second Monitor detected");
        }
        if (devices.length > 2) {
            graphicsDevice = devices[2];
            if (primaryDevice.getDefaultConfiguration().getBounds().width <
                    graphicsDevice.getDefaultConfiguration().getBounds().width)
                primaryDevice = graphicsDevice;
            System.out.println("third Monitor detected");
        }
        if (devices.length > 3) {
            fourthScreen = devices[3];
            if (primaryDevice.getDefaultConfiguration().getBounds().width <
                    fourthScreen.getDefaultConfiguration().getBounds().width)
                primaryDevice = fourthScreen;
            System.out.println("fourth Monitor detected");
        }
        // The frame is 50 pixels smaller than the chosen screen in each direction, e.g. 1920x1080
        // gives 1870x1030.
        setSize(primaryDevice.getDefaultConfiguration().getBounds().width - 50,
                primaryDevice.getDefaultConfiguration().getBounds().height - 50);
        MainApp.screenWidth = primaryDevice.getDefaultConfiguration().getBounds().width;
        MainApp.screenHeight = primaryDevice.getDefaultConfiguration().getBounds().height;
        // The scale is relative to a 1980 pixel wide screen. For example, a 3960 pixel screen
        // gives 2.0, and a bottom inset of 5 becomes 10 on all four sides. Only the bottom value
        // is read, so all sides end up equal. At exactly 1980 pixels the insets are left as they
        // are.
        float gap = MainApp.screenWidth / 1980.0F;
        if (gap != 1.0F) {
            int tmp = MainApp.borderInsets.bottom;
            MainApp.borderInsets = new Insets((int) (tmp * gap),
                    (int) (tmp * gap),
                    (int) (tmp * gap),
                    (int) (tmp * gap));
        }
        setLocationRelativeTo(null);
        // 0 is DO_NOTHING_ON_CLOSE. Closing is handled by the WindowClosingListener registered
        // further down.
        setDefaultCloseOperation(0);
        elements = MainApp.getLayers();
        // If installing a look and feel fails, the trace is printed and startup continues with the
        // current one. On Windows, when useLookAndFeel is set, Metal is chosen if it is installed
        // and the cross-platform class is used otherwise. Without useLookAndFeel the system class
        // is used.
        try {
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
            if (MainApp.osName == "MAC") {
                if (MainApp.useLookAndFeel) {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Metal".equals(info.getName())) {
                            className = info.getClassName();
                            break;
                        }
                    }
                }
                // The Mac menu and rendering properties are set before the look and feel is
                // installed.
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", MainApp.jarName);
                System.setProperty("apple.awt.textantialiasing", "true");
                System.setProperty("apple.awt.graphics.EnableQ2DX", "true");
                UIManager.setLookAndFeel(className);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This runs after the look and feel is installed, so it reaches the keys that look and
        // feel defines. Every default whose key ends in ".font", or whose value is a
        // FontUIResource, becomes the application font, so components built afterwards use
        // MainApp.fontName and MainApp.fontSize.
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
        // The localized button texts must be in place before any option pane or file chooser is
        // built.
        UIManager.put("OptionPane.yesButtonText", MainApp.localize("Ja"));
        UIManager.put("OptionPane.noButtonText", MainApp.localize("Nein"));
        UIManager.put("OptionPane.cancelButtonText", MainApp.localize("Abbruch"));
        UIManager.put("FileChooser.saveButtonText", MainApp.localize("Speichern"));
        UIManager.put("FileChooser.cancelButtonText", MainApp.localize("Abbrechen"));
        UIManager.put("FileChooser.openButtonText", MainApp.localize("Oeffnen"));
        parentWindow = this;
        long expiryDate = 1L;
        // isDebug is off only while the ProgressDialog is built. It is cleared for good once the
        // editors exist.
        MainApp.isDebug = false;
        backupManager = new ProgressDialog();
        MainApp.isDebug = true;
        PrinterJob.getPrinterJob();
        FileDialogs.resetSelection();
        // no licence days left means demo mode
        if (licenseDaysLeft < expiryDate) {
            MainApp.restrictLayers = true;
        } else {
            MainApp.restrictLayers = false;
        }
        ownerFrame = this;
        ownerFrame.setIconImage(appIcon);
        // Tooltips are drawn in heavyweight windows, so they are not hidden behind heavyweight
        // components.
        ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
        // The legend source must exist before gridModel takes it as its colour ramp.
        MainApp.legendNvSource = new LegacyLegendPanel();
        projectSettingsDialog = new ModelSettingsDialog(MainApp.localize("Projekt-Einstellungen"));
        programSettingsDialog = new OptionsDialog(this, MainApp.localize("Programm-Einstellungen"));
        gridModel = new WellIntersections(boreholes);
        gridModel.setWells(boreholes);
        gridModel.setColorRamp(MainApp.legendNvSource);
        owner = new ViewPane();
        objectList = new ViewSplitPane();
        mapPanel = new PropertyPane();
        profileChecker = new ViewListener(this, MainApp.localize("Profile ueberpruefen"));
        documentController = new LineEditorPanel();
        documentController.setListener(owner);
        documentController.setListener(profileChecker);
        objectList.setOverlay(owner);
        TinModelBuilder.setElements(elements);
        addWindowListener(new WindowClosingListener(this));
        setResizable(true);
        menuBar = new JMenuBar();
        // createMenus fills menuBar, so it must run after menuBar is created and before it is
        // attached.
        createMenus();
        setJMenuBar(menuBar);
        // 1 is HORIZONTAL_SPLIT, placing objectList left of mapPanel. The divider width is
        // fontSize / 1.5, e.g. 12 gives 8 pixels.
        leftSplitPane = new JSplitPane(1, objectList, mapPanel);
        leftSplitPane.setDividerLocation(0.5D);
        leftSplitPane.setDividerSize((int) (MainApp.fontSize / 1.5D));
        leftSplitPane.setContinuousLayout(false);
        leftSplitPane.setOneTouchExpandable(true);
        leftSplitPane.setOpaque(true);
        // 0 is VERTICAL_SPLIT, placing the left pane above documentController.
        mainSplitPane = new JSplitPane(0, leftSplitPane, documentController);
        mainSplitPane.setDividerLocation(0.66D);
        mainSplitPane.setDividerSize((int) (MainApp.fontSize / 1.5D));
        mainSplitPane.setContinuousLayout(false);
        // One-touch expansion of the main pane is turned off when the GL canvas is used.
        if (MainApp.useGlCanvas) {
            mainSplitPane.setOneTouchExpandable(false);
        } else {
            mainSplitPane.setOneTouchExpandable(true);
        }
        mainSplitPane.setOpaque(true);
        getContentPane().add(mainSplitPane);
        mainSplitPane.setVisible(true);
        String title = MainApp.localize("Bohrungsfenster");
        quabebexFrame = new JFrame(title);
        quabebexFrame.getContentPane().add(owner);
        quabebexFrame.setSize(500, 500);
        quabebexFrame.setVisible(false);
        quabebexFrame.setIconImage(appIcon);
        quabebexFrame.getContentPane().validate();
        title = MainApp.localize("LEGENDE");
        legendData = new ItemListPane(elements);
        legendFrame = new LegendFrame(title, legendData, appIcon);
        JRootPane progressPanel = new JRootPane();
        getContentPane().add(progressPanel, "South");
        progressBar = new JProgressBar();
        progressPanel.getContentPane().add(progressBar, "Center");
        // Proportional divider locations have no effect until a split pane is shown and has a
        // size, so the values set before setVisible are applied again here. A location of -1
        // returns the pane to its components' preferred sizes.
        setVisible(true);
        leftSplitPane.setDividerLocation(0.5D);
        mainSplitPane.setDividerLocation(0.6D);
        documentController.setDividerLocation(-1);
        objectList.setDividerLocation(-1);
        objectList.setItems(mapPanel.getSelection());
        // These startup fields are cleared once the frame is shown. Any later code that reads them
        // must handle null.
        dragStart = null;
        dragEnd = null;
        dropPoint = null;
        twoDSize = null;
        threeDSize = null;
        sectionFrameSize = null;
        if (backupManager != null)
            backupManager.startTimer();
        if (MainApp.restrictLayers) {
            JOptionPane.showMessageDialog(parentWindow,
                    MainApp.localize("Programm laeuft im Demo-Modus"),
                    new StringBuilder().append(MainApp.getAppTitle())
                            .append(" Version ").append("8.2.2  December 2021").toString(),
                    JOptionPane.WARNING_MESSAGE);
        }
        // The remaining-days warning appears only for 1 to 9 days and never in the reader edition.
        if (!MainApp.isReaderEdition && (licenseDaysLeft < 10L) && (licenseDaysLeft > 0L)) {
            JOptionPane.showMessageDialog(parentWindow,
                    new StringBuilder().append(MainApp.localize("Verbleibende Laufzeit der Lizenz")).append(" : ").append(Long.toString(licenseDaysLeft)).append(" ").append(MainApp.localize("Tage")).toString(),
                    new StringBuilder().append(MainApp.getAppTitle())
                            .append(" Version ").append("8.2.2  December 2021").toString(),
                    JOptionPane.WARNING_MESSAGE);
        }
        final String fileNameStr = "_BackUp.gsipr";
        int backupCount = FileUtil.countMatching(MainApp.getAppDataDir(), fileNameStr);
        // The warning starts at 21 backup files. Exactly 20 stays silent.
        if (!MainApp.isReaderEdition && backupCount > 20)
            JOptionPane.showMessageDialog(parentWindow,
                    new StringBuilder().append(backupCount).append(" ").append(MainApp.localize("Backup-Dateien vorhanden in")).append(" : ").append(MainApp.getAppDataDir()).toString(),
                    new StringBuilder().append(MainApp.getAppTitle())
                            .append(" Version ").append("8.2.2  December 2021").toString(),
                    JOptionPane.WARNING_MESSAGE);
        addComponentListener(this);
        layerModel = new MetadataEditor(MainApp.localize("Metadaten"));
        layerModel.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        legendEditorFrame = new JFrame(MainApp.localize("Legenden-Editor"));
        legendEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        legendEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        appSettings = new LegendEditor();
        appSettings.setOpaque(true);
        // 20 and 30 are VERTICAL_SCROLLBAR_AS_NEEDED and HORIZONTAL_SCROLLBAR_AS_NEEDED.
        JScrollPane spLegendEditor = new JScrollPane(appSettings, 20, 30);
        legendEditorFrame.setContentPane(spLegendEditor);
        gvsEditorFrame = new JFrame(MainApp.localize("GVS-Editor"));
        gvsEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        gvsEditor = new TableEditor();
        // Descriptions and patterns are parallel lists. Entry i of one belongs to entry i of the
        // other, so they must be extended together.
        Vector gvsDesc = new Vector();
        Vector gvsPatterns = new Vector();
        gvsDesc.add(new String(MainApp.localize("SFB-Date *.SFB")));
        gvsPatterns.add(new String("SFB"));
        gvsDesc.add(new String(MainApp.localize("GVS-Datei *.GVS")));
        gvsPatterns.add(new String("GVS"));
        gvsEditor.setDialogData(gvsDesc, gvsPatterns);
        gvsEditor.setOpaque(true);
        JScrollPane spGvsEditor = new JScrollPane(gvsEditor, 20, 30);
        gvsEditorFrame.setContentPane(spGvsEditor);
        tableEditorFrame = new JFrame(MainApp.localize("Tabellen-Editor"));
        tableEditorFrame.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
        tableEditor = new TableEditor();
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
        JScrollPane spTableEditor = new JScrollPane(tableEditor, 20, 30);
        tableEditorFrame.setContentPane(spTableEditor);
        MainApp.isDebug = false;
        validate();
        restoreViews();
        if (MainApp.isReaderEdition) {
            MainApp.setMenuItemsVisible(false);
        } else {
            MainApp.setMenuItemsVisible(true);
        }
        initDefaults();
        // The project path in MainApp.serialNumber is opened at startup unless it is null or
        // equals "NN", ignoring case. When a gvsFile is set, that file is loaded first and
        // isBidExported stays false for the main load. Failures in the XML handler or the first
        // load are only printed. The main load sits outside the try, so its exceptions leave the
        // constructor.
        if ((MainApp.serialNumber != null) && (MainApp.serialNumber.compareToIgnoreCase("NN") != 0)) {
            System.out.println(MainApp.serialNumber);
            MainApp.setDefaultDirectory(FileArchiveUtil.getParentFile(MainApp.serialNumber));
            try {
                new ProjectXmlHandler(MainApp.serialNumber);
                if (MainApp.gvsFile != null)
                    loadProject(MainApp.gvsFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (MainApp.gvsFile != null)
                MainApp.isBidExported = false;
            loadProject(MainApp.serialNumber);
            if (MainApp.gvsFile != null) {
                MainApp.isBidExported = true;
            }
        }
        // Panes are removed only after the project is loaded. When isView3DOn is false, only the
        // right pane goes, whatever isView2DOn says.
        if (!MainApp.isView3DOn) {
            leftSplitPane.setRightComponent(null);
        } else if (!MainApp.isView2DOn) {
            leftSplitPane.setLeftComponent(null);
        }
        // Without the section view, documentController is detached from the main pane.
        if (!MainApp.isSectionViewOn) {
            mainSplitPane.setRightComponent(null);
        }
    }

    /**
     * The object is passed to mapPanel only.
     */
    public final void addDocument(Drawable obj) {
        mapPanel.addElement(obj);
    }

    /**
     * The same item is registered with the frame, the section editor and the object list, in that
     * order.
     */
    public void addElement(ProfileEditor item) {
        addObject((Drawable) item);
        documentController.onRecordAdded(item);
        objectList.addElement((Drawable) item);
    }
}
