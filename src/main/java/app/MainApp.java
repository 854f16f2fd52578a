package app;

import app.math.Point3d;
import app.render.ClipPlane;
import app.render.Keyframe;
import app.quabebex.QuabebexProfile;
import app.ui.MainFrame;
import app.ui2.Bounds;
import app.ui2.LegacyLegendPanel;
import app.ui2.LegendPanel;
import app.ui2.ModifierKey;
import app.ui2.TranslationTable;
import app.ui2.ViewBounds;
import profile.Layer;
import profile.ui.ModelViewerDialog;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Base64;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.border.AbstractBorder;
import javax.swing.border.EtchedBorder;

/**
 * The program's shared state: the settings, the loaded layers, the view and model limits, the
 * translation table and the float buffer pool of the 3D view. Everything here is static; the main
 * window sets mainWindow/mainFrame when it is built.
 */
public class MainApp
{
  // ---- edition (constants of this build, no setting) ----
  /** The full edition that Start launches by default (SubsurfaceViewer_8_MX.jar). */
  public static final boolean isReaderEdition = false;
  public static final boolean isLimitedEdition = false;

  // ---- program and files ----
  public static String jarName = "SubsurfaceViewer_8_MX.jar";
  public static String runtimeName = "java";
  /** Path of the jar (or class folder) the images are read from. */
  public static String classPath = findCodePath();
  public static String osName = "";
  public static String productId = "SubsurfaceViewer_8_MX";
  public static String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
  public static String settingsFileName = "SubsurfaceViewer_8_0_MX.settings";
  public static String translationFileName = "GUIText.txt";
  public static String[] arguments = new String[0];

  /** Project file given on the command line, "NN" or null when none. */
  public static String startProject = null;
  public static String sessionName = null;
  public static String gvsFile = null;
  public static String blgFile = null;
  public static String ebidFile = null;
  public static String plgFile = null;
  public static String plgFileAux = null;
  public static String plgPath = null;
  public static String legendPath = null;
  public static String layerFile = null;
  public static String quabebexFile = null;
  public static String dtmLayerName = null;
  public static String referencedProject = null;
  public static String lastProject = null;
  public static String lastProjectPath = null;
  public static String defaultDirectory = "";
  public static File defaultDirectoryFile = null;
  public static Vector recentProjects = new Vector();
  public static int maxRecentProjects = 10;
  public static Vector usedFiles = new Vector();

  // ---- licence ----
  public static String activationKey = "";
  public static String licenseSeed = "";
  /** Key material of the licence decryption. The product's own key is not part of the sources. */
  public static byte[] desKey = randomKey();

  // ---- fonts, sizes and colours ----
  public static String fontName = "Dialog";
  public static int fontSize = 12;
  public static Font labelFont = new Font("Dialog", Font.PLAIN, 12);
  public static Font dialogFont = new Font("Dialog", Font.PLAIN, 12);
  public static Insets borderInsets = new Insets(2, 2, 2, 2);
  public static Dimension smallButtonSize = new Dimension(60, 21);
  public static Dimension mediumButtonSize = new Dimension(96, 21);
  public static Dimension largeButtonSize = new Dimension(180, 21);
  public static Dimension toolbarButtonSize = new Dimension(40, 40);
  public static Dimension iconButtonSize = new Dimension(24, 24);
  public static Dimension comboBoxSize = new Dimension(120, 21);
  public static int sizeUnit = 12;
  public static int screenWidth = 1280;
  public static int screenHeight = 1024;
  public static Color backgroundColor = Color.white;
  public static Color backgroundColor3D = Color.white;
  public static Color selectionColor = Color.red;
  public static Color highlightColor = Color.yellow;
  public static DecimalFormat numberFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
  public static Image logoImage = null;

  // ---- keyboard shortcuts (modifier code, key code) ----
  public static ModifierKey backgroundButton = new ModifierKey(1, KeyEvent.VK_B);
  public static ModifierKey saveButton = new ModifierKey(1, KeyEvent.VK_S);
  public static ModifierKey printButton = new ModifierKey(1, KeyEvent.VK_P);
  public static ModifierKey defaultButton = new ModifierKey(1, KeyEvent.VK_D);
  public static ModifierKey zoomButton = new ModifierKey(1, KeyEvent.VK_PLUS);
  public static ModifierKey zoomDownButton = new ModifierKey(1, KeyEvent.VK_MINUS);
  public static ModifierKey moveButton = new ModifierKey(1, KeyEvent.VK_M);
  public static ModifierKey zoomBackButton = new ModifierKey(1, KeyEvent.VK_Z);
  public static ModifierKey zoomSectionButton = new ModifierKey(1, KeyEvent.VK_F);
  public static ModifierKey mapTo3DButton = new ModifierKey(1, KeyEvent.VK_3);
  public static ModifierKey infoButton = new ModifierKey(1, KeyEvent.VK_I);
  public static ModifierKey toProfileButton = new ModifierKey(1, KeyEvent.VK_R);

  // ---- program settings ----
  /** 1 German (the keys), 2 English, 3 Dutch, 4 Polish, 5 Belgian Dutch. */
  public static int language = 1;
  public static int quality2D = 1;
  public static int quality3D = 4;
  public static int backupInterval = 0;
  public static int maxGridSize = 4000000;
  public static int maxPoints = 2000;
  public static int moveDirection = 1;
  public static int fullScreenDevice = 1;
  public static boolean activeStereo = false;
  public static boolean useGlCanvas = false;
  public static boolean useLookAndFeel = false;
  public static boolean isView2DOn = true;
  public static boolean isView3DOn = true;
  public static boolean isSectionViewOn = true;
  /** Shaders in the 3D view (option -noShader switches them off). */
  public static boolean useShaders = true;
  /** The TNO edition (its splash, the Dutch handbook, voxel models to attach). */
  public static boolean isTnoEdition = false;
  /** The "Texturen" check box of the menu bar: fills use the legend's textures. */
  public static boolean texturesOn = false;
  /** Off during quick redraws (slider drags, showing many layers): the 3D labels are not rebuilt then. */
  public static boolean fullRedraw = true;
  /** Zooming with the mouse wheel (option -noWheelZoom switches it off). */
  public static boolean wheelZoom = true;
  /** Output goes to a log window (option -nocon switches it off). */
  public static boolean useLogWindow = true;
  /** Edition with faults (import, add, their tree node). */
  public static boolean hasFaults = true;
  /** Saved maps point at their encrypted copies (option -protectMaps). */
  public static boolean protectMaps = false;
  // the check boxes of the map settings (SettingsPane)
  public static boolean labelSections = false;
  public static boolean markBoreholes = false;
  public static boolean markSectionEnds = false;
  public static boolean labelBoreholes = false;
  public static boolean alwaysShowBoreholeWindow = true;
  /** The object tree and the settings share tabs (else a split pane). */
  public static boolean showSettingsTabs = true;
  /** Edition with the "Stoerungssystem berechnen" item. */
  public static boolean hasFaultSystem = true;
  /** Show the info window when a point is picked in the 3D view (video settings). */
  public static boolean showInfoWindow = true;
  /** The object tree and the 3D settings of the property pane share tabs (else a split pane). */
  public static boolean tabbedPropertyPane = false;
  /** Off while a project loads or many layers are shown at once: the views are not redrawn then. */
  public static boolean viewRefreshOn = true;
  /** Hides the editing and export items of the layers (and the export menu of an opened package). */
  public static boolean hideEditAndExport = false;

  // ---- run state ----
  public static MainFrame mainWindow = null;
  public static JFrame mainFrame = null;
  public static ModelViewerDialog viewer = null;
  /** The section shown in the section window; the map's "fit to section" shows its trace. */
  public static Layer shownSection = null;
  public static boolean restrictLayers = true;
  public static boolean isSaveAllowed = false;
  public static boolean isSnapEnabled = false;
  /** Set while layers chosen in a selection dialog are imported. */
  public static boolean isImporting = false;
  public static boolean isDebug = false;
  /** Set while an edit runs on every section at once; such edits have their own undo stack. */
  public static boolean allSectionsEdit = false;
  /** Set while the 3D view draws a frame. */
  public static boolean isRendering3D = false;
  /** Edition with "Projekt oeffnen fuer Transformation" and the extended master data and XYZ exports. */
  public static boolean hasTransformAndExport = true;
  /** Keep the single frames of an exported video as JPG files in the default directory. */
  public static boolean saveMovieFrames = false;
  /** Encrypt all grids and images of an SVP package being written. */
  public static boolean encryptGridsAndImages = false;
  /** Edition with the export of LAS data as 3D points. */
  public static boolean hasLasPointExport = true;
  public static boolean isRelativePaths = false;
  public static boolean isBidExported = false;
  /** Edition with the model calculation (model tab and limits, fault and timed calculations). */
  public static boolean hasModelCalculation = true;
  /** Edition with the selection of layer data from boreholes and the residuals. */
  public static boolean hasBoreholeSelection = true;
  /** Edition with the "Metadaten" item of the borehole tree. */
  public static boolean hasMetadataItem = false;
  /** Whether the program runs from a jar (the shaders are then read from it). */
  public static boolean runsFromJar = classPath.endsWith(".jar");
  /** "Limitierte Aktualisierung" of the section window: a section rebuild keeps its layers and fills. */
  public static boolean limitedUpdate = false;
  /** Set while a section editor extracts the lines of a clip area. */
  public static boolean extractingLines = false;
  public static boolean isRefreshing = false;
  public static boolean isExitRequested = false;
  public static boolean expertMode = true;
  public static boolean viewerMode = false;
  public static boolean menuItemsVisible = true;
  /** The coordinate pick passes of the 3D view: each renders one coordinate (x, y or z) into the colours. */
  public static boolean pickingX = false;
  public static boolean pickingY = false;
  public static boolean pickingZ = false;
  /** Where the last borehole name was drawn rotated in a section. */
  public static int nameLabelX = 0;
  public static int nameLabelY = 0;
  public static Vector menuItems = new Vector();

  // ---- data of the project ----
  public static Vector layers = new Vector();
  public static Layer activeLayer = null;
  /** The boreholes (QuabebexProfile) of the project by name. */
  public static Hashtable boreholes = new Hashtable();
  public static Vector attributes = new Vector();
  static
  {
    // The empty first entry stands for "no column": the log-column combos of the section
    // settings select it by default, so the list is never empty (BoreProfileDialog).
    attributes.add("");
  }
  public static Vector syntheticAttributes = new Vector();
  public static Vector parameters = new Vector();
  public static String[] bidColumns = null;
  public static String[] bidColumnsAlt = null;
  public static String selectedAttribute = null;
  /** The colour legend of the project. */
  public static LegendPanel legend = null;
  public static LegacyLegendPanel parameterLegend = null;
  // the clipboard of the map: copied lines, polygons and points
  public static Vector copiedLines = null;
  public static Vector copiedPolygons = null;
  public static Vector copiedPoints = null;
  public static Vector modelLayers = null;
  /** The pieces drawn in the 3D view's id pass, by object id - 1000. */
  public static Vector pickEntries = new Vector();
  /** The borehole last picked in the map. */
  public static QuabebexProfile selectedBorehole = null;
  /** The shapes selected in the map. */
  public static ViewBounds shapeSelection = new ViewBounds();
  /** The section (clip) plane of the 3D view. */
  public static ClipPlane clipPlane = new ClipPlane();
  /** The view state (camera) of the 3D view. */
  public static Keyframe viewState = null;
  public static float noDataValue = 1E33F;

  // ---- view and model ----
  public static Bounds viewBounds = new Bounds(1.0E33, 1.0E33, -1.0E33, -1.0E33);
  /** The point last picked in the map or the 3D view (1E33 while none). */
  public static Point3d pickedPoint = new Point3d(1.0E33, 1.0E33, 1.0E33);
  public static double offsetX = 0.0;
  public static double offsetY = 0.0;
  public static double offsetZ = 0.0;
  public static double scaleX = 1.0;
  public static double scaleY = 1.0;
  public static double scaleZ = 1.0;
  public static float threeDExaggeration = 1.0f;
  public static float sectionExaggeration = 1.0f;
  /** Texture scale of the 3D view (0..100, video settings slider). */
  public static float textureScale = 1.0f;
  public static double shaderOffset = 0.0;
  public static double lineExtension = 100.0;
  public static double minPointDistance = 1.0;
  public static double maxLenseBoundaryDistance = 1.0;
  public static double maxZDistance = 1.0;
  public static double minModelDepth = -1000.0;
  public static double maxModelHeight = 1000.0;

  // ---- float buffer pool of the 3D view ----
  public static int bufferSizeFloats = 262144;
  public static int bufferAllocCount = 0;
  /** true while BackupThread saves the project */
  public static boolean backupRunning = false;
  public static Vector<FloatBuffer> floatBuffers = new Vector<FloatBuffer>();

  private static TranslationTable translationTable = null;
  private static boolean initialized = false;

  // =========================================================================================
  // start

  /** Keeps the command line. */
  public static void setArguments(String[] args)
  {
    if (args != null) arguments = args;
  }

  /**
   * Sets what depends on the system: the OS name, the sizes that follow the font size and the
   * licence seed. Runs once; later calls do nothing.
   */
  public static void initialize()
  {
    if (initialized) return;
    initialized = true;
    String os = System.getProperty("os.name", "");
    if (os.startsWith("Windows")) osName = "Win";
    else if (os.toLowerCase().startsWith("mac")) osName = "MAC";
    else osName = "Linux";
    setSizes();
    licenseSeed = System.getProperty("user.name", "") + System.getProperty("os.name", "");
    activationKey = licenseSeed;
  }

  /** Button and field sizes follow the font size. */
  static void setSizes()
  {
    smallButtonSize = new Dimension(fontSize * 5, (int) (fontSize * 1.8));
    mediumButtonSize = new Dimension(fontSize * 8, (int) (fontSize * 1.8));
    largeButtonSize = new Dimension(fontSize * 15, (int) (fontSize * 1.8));
    comboBoxSize = new Dimension(fontSize * 10, (int) (fontSize * 1.8));
    toolbarButtonSize = new Dimension(fontSize * 10 / 3, fontSize * 10 / 3);
    iconButtonSize = new Dimension(fontSize * 2, fontSize * 2);
    sizeUnit = fontSize;
    labelFont = new Font(fontName, Font.PLAIN, fontSize);
    dialogFont = new Font(fontName, Font.PLAIN, fontSize);
  }

  public static String getAppTitle()
  {
    return "SubsurfaceViewer MX";
  }

  /** The folder of the running jar (or class folder), ending with the file separator. */
  public static String getJarPath()
  {
    File f = new File(classPath);
    File dir = f.isDirectory() ? f : f.getParentFile();
    if (dir == null) return "";
    return dir.getAbsolutePath() + File.separator;
  }

  private static String findCodePath()
  {
    try
    {
      return new File(MainApp.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getAbsolutePath();
    }
    catch (Exception e)
    {
      return jarName;
    }
  }

  /** The settings folder under the user's home, ending with the file separator; made if missing. */
  public static String getSettingsDir()
  {
    File dir = new File(System.getProperty("user.home"), ".SubsurfaceViewer");
    if (!dir.exists()) dir.mkdirs();
    return dir.getAbsolutePath() + File.separator;
  }

  /** Backups, the licence file and the EULA marker go to the settings folder. */
  public static String getAppDataDir()
  {
    return getSettingsDir();
  }

  public static String getDefaultDirectory()
  {
    return defaultDirectory;
  }

  public static void setDefaultDirectory(File dir)
  {
    defaultDirectoryFile = dir;
    if (dir != null && dir.getPath().length() > 0) defaultDirectory = dir.getPath();
    else defaultDirectory = "";
  }

  /** The default directory, or the user's home when none is set. */
  public static File getDefaultDirectoryFile()
  {
    if (defaultDirectoryFile != null && defaultDirectoryFile.getPath().length() > 0) return defaultDirectoryFile;
    if (defaultDirectory != null && defaultDirectory.length() > 0) return new File(defaultDirectory);
    return new File(System.getProperty("user.home"));
  }

  /** Puts a project at the head of the recent list (the newest is last, as MainFrame reads it). */
  public static void addRecentProject(String fileName)
  {
    if (fileName == null) return;
    recentProjects.remove(fileName);
    recentProjects.add(fileName);
    while (recentProjects.size() > maxRecentProjects) recentProjects.removeElementAt(0);
    lastProject = fileName;
    if (mainWindow != null) mainWindow.rebuildRecentMenu();
  }

  // =========================================================================================
  // settings

  public static File getSettingsFile()
  {
    return new File(getSettingsDir() + settingsFileName);
  }

  /**
   * Reads the program settings written by saveSettings; without a file the defaults stay. A value
   * given on the command line (setArguments) is kept.
   */
  public static void loadSettings()
  {
    File f = getSettingsFile();
    if (!f.exists()) return;
    Properties p = new Properties();
    try (BufferedReader in = new BufferedReader(new FileReader(f)))
    {
      p.load(in);
    }
    catch (Exception e)
    {
      System.out.println("Settings not readable : " + e);
      return;
    }
    if (!hasArgument("-l")) language = getInt(p, "language", language);
    fontName = p.getProperty("fontName", fontName);
    fontSize = getInt(p, "fontSize", fontSize);
    quality2D = getInt(p, "quality2D", quality2D);
    if (!hasArgument("-3DQ")) quality3D = getInt(p, "quality3D", quality3D);
    if (!hasArgument("-BackupInterval")) backupInterval = getInt(p, "backupInterval", backupInterval);
    maxGridSize = getInt(p, "maxGridSize", maxGridSize);
    moveDirection = getInt(p, "moveDirection", moveDirection);
    fullScreenDevice = getInt(p, "fullScreenDevice", fullScreenDevice);
    if (!hasArgument("-Stereo")) activeStereo = getBool(p, "activeStereo", activeStereo);
    if (!hasArgument("-METALL")) useLookAndFeel = getBool(p, "useLookAndFeel", useLookAndFeel);
    isView2DOn = getBool(p, "view2D", isView2DOn);
    isView3DOn = getBool(p, "view3D", isView3DOn);
    isSectionViewOn = getBool(p, "sectionView", isSectionViewOn);
    texturesOn = getBool(p, "autoSave", texturesOn);
    backgroundColor3D = getColor(p, "backgroundColor3D", backgroundColor3D);
    selectionColor = getColor(p, "selectionColor", selectionColor);
    String dir = p.getProperty("defaultDirectory", null);
    if (dir != null) setDefaultDirectory(new File(dir));
    ModifierKey[] keys = shortcutKeys();
    for (int i = 0; i < keys.length; i++)
    {
      keys[i].setPrimary(getInt(p, "key" + i + ".modifier", keys[i].getPrimary()));
      keys[i].setSecondary(getInt(p, "key" + i + ".code", keys[i].getSecondary()));
    }
    recentProjects.removeAllElements();
    for (int i = 0; p.getProperty("recent" + i) != null; i++)
      recentProjects.add(p.getProperty("recent" + i));
    setSizes();
  }

  /** Writes the program settings to the settings folder. */
  public static void saveSettings()
  {
    Properties p = new Properties();
    p.setProperty("language", Integer.toString(language));
    p.setProperty("fontName", fontName);
    p.setProperty("fontSize", Integer.toString(fontSize));
    p.setProperty("quality2D", Integer.toString(quality2D));
    p.setProperty("quality3D", Integer.toString(quality3D));
    p.setProperty("backupInterval", Integer.toString(backupInterval));
    p.setProperty("maxGridSize", Integer.toString(maxGridSize));
    p.setProperty("moveDirection", Integer.toString(moveDirection));
    p.setProperty("fullScreenDevice", Integer.toString(fullScreenDevice));
    p.setProperty("activeStereo", Boolean.toString(activeStereo));
    p.setProperty("useLookAndFeel", Boolean.toString(useLookAndFeel));
    p.setProperty("view2D", Boolean.toString(isView2DOn));
    p.setProperty("view3D", Boolean.toString(isView3DOn));
    p.setProperty("sectionView", Boolean.toString(isSectionViewOn));
    p.setProperty("autoSave", Boolean.toString(texturesOn));
    p.setProperty("backgroundColor3D", Integer.toString(backgroundColor3D.getRGB()));
    p.setProperty("selectionColor", Integer.toString(selectionColor.getRGB()));
    p.setProperty("defaultDirectory", defaultDirectory == null ? "" : defaultDirectory);
    ModifierKey[] keys = shortcutKeys();
    for (int i = 0; i < keys.length; i++)
    {
      p.setProperty("key" + i + ".modifier", Integer.toString(keys[i].getPrimary()));
      p.setProperty("key" + i + ".code", Integer.toString(keys[i].getSecondary()));
    }
    for (int i = 0; i < recentProjects.size(); i++)
      p.setProperty("recent" + i, (String) recentProjects.get(i));
    try (PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(getSettingsFile()))))
    {
      p.store(out, getAppTitle() + " settings");
    }
    catch (Exception e)
    {
      showWarning(localize("Einstellungen koennen nicht gespeichert werden"), getAppTitle());
    }
  }

  /** Writes the project's own settings (its files and model limits) into a project file. */
  public static void writeSettingsXml(PrintWriter out)
  {
    out.println("<SETTINGS>");
    writeFileTag(out, "GVS_FILE", gvsFile);
    writeFileTag(out, "LEGEND_FILE", legendPath);
    writeFileTag(out, "PLG_LEGEND_FILE", plgPath);
    writeFileTag(out, "BLG_FILE", blgFile);
    writeFileTag(out, "EBID_FILE", ebidFile);
    writeFileTag(out, "PLG_FILE", plgFile);
    writeFileTag(out, "PLG_FILE_AUX", plgFileAux);
    if (selectedAttribute != null)
      out.println("<SELECTED_ATTRIBUTE NAME=\"" + xmlText(selectedAttribute) + "\" />");
    // the DEM: the open code activates the TIN or grid layer of that name (dtmLayerName)
    if (activeLayer != null)
      out.println("<DTM NAME=\"" + xmlText(activeLayer.getName()) + "\" />");
    out.println("<MODELLIMITS MINPOINTDISTANCE=\"" + minPointDistance + "\" MAXLENSEBOUNDARYDISTANCE=\""
        + maxLenseBoundaryDistance + "\" MAXZDISTANCE=\"" + maxZDistance + "\" MINMODELDEPTH=\""
        + minModelDepth + "\" MAXMODELHEIGHT=\"" + maxModelHeight + "\" />");
    out.println("</SETTINGS>");
  }

  private static void writeFileTag(PrintWriter out, String tag, String path)
  {
    if (path == null) return;
    // the file goes into an SVP package with the model, which names it by its file name
    usedFiles.add(path);
    out.println("<" + tag + " URL=\"" + xmlText(isRelativePaths ? new File(path).getName() : path) + "\" />");
  }

  /** The text escaped for an XML attribute or element; null stays null. */
  public static String xmlText(String s)
  {
    if (s == null) return null;
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
  }

  private static ModifierKey[] shortcutKeys()
  {
    return new ModifierKey[] {backgroundButton, saveButton, printButton, defaultButton, zoomButton,
        zoomDownButton, moveButton, zoomBackButton, zoomSectionButton, mapTo3DButton, infoButton,
        toProfileButton};
  }

  /** Whether the command line holds that option (case ignored). */
  static boolean hasArgument(String option)
  {
    for (int i = 0; i < arguments.length; i++)
      if (arguments[i].compareToIgnoreCase(option) == 0) return true;
    return false;
  }

  private static int getInt(Properties p, String key, int def)
  {
    try
    {
      return Integer.parseInt(p.getProperty(key));
    }
    catch (Exception e)
    {
      return def;
    }
  }

  private static boolean getBool(Properties p, String key, boolean def)
  {
    String v = p.getProperty(key);
    if (v == null) return def;
    return Boolean.parseBoolean(v);
  }

  private static Color getColor(Properties p, String key, Color def)
  {
    try
    {
      return new Color(Integer.parseInt(p.getProperty(key)), true);
    }
    catch (Exception e)
    {
      return def;
    }
  }

  // =========================================================================================
  // translation

  /**
   * The text of the chosen language for a German key. A key without an entry, or without a text
   * in that language, comes back unchanged.
   */
  public static String localize(String key)
  {
    if (key == null) return null;
    if (translationTable == null) translationTable = new TranslationTable(findTranslationFile());
    return translationTable.translate(key, language);
  }

  public static String translate(String key)
  {
    return localize(key);
  }

  /**
   * Forgets the file names of the current project (GVS and master data files, session and
   * referenced project), so that a new project does not write them again.
   */
  public static void forgetProjectFiles()
  {
    gvsFile = null;
    ebidFile = null;
    sessionName = null;
    referencedProject = null;
  }

  /**
   * The table file next to the jar, else the one shipped in the resources (copied out of the jar
   * to the settings folder when it is packed).
   */
  static String findTranslationFile()
  {
    File beside = new File(getJarPath() + translationFileName);
    if (beside.exists()) return beside.getPath();
    try
    {
      java.net.URL url = MainApp.class.getResource("/" + translationFileName);
      if (url == null) return beside.getPath();
      if ("file".equals(url.getProtocol())) return new File(url.toURI()).getPath();
      File copy = new File(getSettingsDir() + translationFileName);
      try (InputStream in = url.openStream())
      {
        Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
      return copy.getPath();
    }
    catch (Exception e)
    {
      return beside.getPath();
    }
  }

  // =========================================================================================
  // layers

  public static Vector getLayers()
  {
    return layers;
  }

  public static Layer getActiveLayer()
  {
    return activeLayer;
  }

  public static void setActiveLayer(Layer layer)
  {
    activeLayer = layer;
  }

  /** The loaded layer of that name (case ignored), or null. */
  public static Layer findLayer(String name)
  {
    if (name == null) return null;
    for (int i = 0; i < layers.size(); i++)
    {
      Layer l = (Layer) layers.get(i);
      if (l.getName() != null && l.getName().compareToIgnoreCase(name) == 0) return l;
    }
    return null;
  }

  /**
   * In demo mode (restrictLayers) only the first object of each type may be loaded: false when a
   * layer of the same class is loaded already. Without the restriction every layer may be added.
   */
  public static boolean canAddLayer(Layer layer)
  {
    if (!restrictLayers) return true;
    if (layer == null) return false;
    for (int i = 0; i < layers.size(); i++)
    {
      Object o = layers.get(i);
      if (o != layer && o != null && o.getClass() == layer.getClass()) return false;
    }
    return true;
  }

  /** The colour legend of the project. */
  public static LegendPanel getLegend()
  {
    if (legend == null) legend = new LegendPanel();
    return legend;
  }

  /** The legend of the numeric parameters. */
  public static LegacyLegendPanel getParameterLegend()
  {
    if (parameterLegend == null) parameterLegend = new LegacyLegendPanel();
    return parameterLegend;
  }

  /** Adds the attribute names not yet known. */
  public static void addAttributes(Vector names)
  {
    addNew(attributes, names);
  }

  public static void addSyntheticAttributes(Vector names)
  {
    addNew(syntheticAttributes, names);
  }

  public static void addParameters(Vector names)
  {
    addNew(parameters, names);
  }

  public static void clearParameters()
  {
    parameters.removeAllElements();
  }

  private static void addNew(Vector target, Vector names)
  {
    if (names == null) return;
    for (int i = 0; i < names.size(); i++)
      if (!target.contains(names.get(i))) target.add(names.get(i));
  }

  // =========================================================================================
  // view and model limits

  public static double getMinPointDistance()
  {
    return minPointDistance;
  }

  public static void setMinPointDistance(double d)
  {
    minPointDistance = d;
  }

  public static double getMaxLenseBoundaryDistance()
  {
    return maxLenseBoundaryDistance;
  }

  public static void setMaxLenseBoundaryDistance(double d)
  {
    maxLenseBoundaryDistance = d;
  }

  public static double getMaxZDistance()
  {
    return maxZDistance;
  }

  public static void setMaxZDistance(double d)
  {
    maxZDistance = d;
  }

  public static double getMinModelDepth()
  {
    return minModelDepth;
  }

  public static void setMinModelDepth(double d)
  {
    minModelDepth = d;
  }

  public static double getMaxModelHeight()
  {
    return maxModelHeight;
  }

  public static void setMaxModelHeight(double d)
  {
    maxModelHeight = d;
  }

  /**
   * The restricted view area as one closed contour of Point2D.Double, or null while no area is
   * set (viewBounds.minX at 1E32 or above).
   */
  public static Vector getBoundsPolygon()
  {
    if (viewBounds == null || viewBounds.minX >= 1.0E32) return null;
    Vector contour = new Vector();
    contour.add(new Point2D.Double(viewBounds.minX, viewBounds.minY));
    contour.add(new Point2D.Double(viewBounds.maxX, viewBounds.minY));
    contour.add(new Point2D.Double(viewBounds.maxX, viewBounds.maxY));
    contour.add(new Point2D.Double(viewBounds.minX, viewBounds.maxY));
    contour.add(new Point2D.Double(viewBounds.minX, viewBounds.minY));
    Vector polygons = new Vector();
    polygons.add(contour);
    return polygons;
  }

  // =========================================================================================
  // user interface helpers

  public static AbstractBorder createBorder(Color background)
  {
    return new EtchedBorder(EtchedBorder.LOWERED, background.brighter(), background.darker());
  }

  public static void showError(Object message, String title)
  {
    JOptionPane.showMessageDialog(mainFrame, message, title, JOptionPane.ERROR_MESSAGE);
  }

  public static void showWarning(Object message, String title)
  {
    JOptionPane.showMessageDialog(mainFrame, message, title, JOptionPane.WARNING_MESSAGE);
  }

  /** Opens a web address or a file with the system's browser or viewer. */
  public static void openUrl(String url)
  {
    if (url == null) return;
    try
    {
      if (!Desktop.isDesktopSupported()) return;
      if (url.startsWith("http") || url.startsWith("file:") || url.startsWith("mailto:"))
        Desktop.getDesktop().browse(new URI(url));
      else
        Desktop.getDesktop().open(new File(url));
    }
    catch (Exception e)
    {
      System.out.println("Cannot open " + url + " : " + e);
    }
  }

  /** Memory the heap can still give, in bytes. */
  public static long getFreeMemory()
  {
    Runtime r = Runtime.getRuntime();
    return r.maxMemory() - (r.totalMemory() - r.freeMemory());
  }

  /** Shows or hides every item registered in menuItems (the extended mode). */
  public static void setMenuItemsVisible(boolean visible)
  {
    menuItemsVisible = visible;
    for (int i = 0; i < menuItems.size(); i++)
    {
      Object o = menuItems.get(i);
      if (o instanceof JComponent) ((JComponent) o).setVisible(visible);
    }
  }

  // =========================================================================================
  // float buffer pool

  /** Adds count direct float buffers of bufferSizeFloats to the pool; false when memory runs out. */
  public static boolean allocateBuffers(int count)
  {
    try
    {
      for (int i = 0; i < count; i++)
      {
        floatBuffers.add(ByteBuffer.allocateDirect(bufferSizeFloats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer());
        bufferAllocCount++;
      }
      return true;
    }
    catch (OutOfMemoryError e)
    {
      return false;
    }
  }

  /** Whether count buffers can be taken: the pool's free ones plus new ones that fit in memory. */
  public static boolean hasBufferCapacity(int count)
  {
    long missing = count - floatBuffers.size();
    if (missing <= 0) return true;
    return missing * bufferSizeFloats * 4L < getFreeMemory();
  }

  /** Number of buffers allocated so far. */
  public static int getBufferCount()
  {
    return bufferAllocCount;
  }

  // =========================================================================================
  // licence

  /** The licence file in the app data folder ("UserName=", "ActivationKey=" lines). */
  static File getLicenseFile()
  {
    return new File(getSettingsDir() + (isReaderEdition ? "SubsurfaceViewer_8_0.lini" : "SubsurfaceViewer_8_0_MX.lini"));
  }

  public static String readActivationKey()
  {
    return readLicenseEntry("ActivationKey=");
  }

  public static String readUserName()
  {
    return readLicenseEntry("UserName=");
  }

  private static String readLicenseEntry(String prefix)
  {
    File f = getLicenseFile();
    if (!f.exists()) return null;
    try (BufferedReader in = new BufferedReader(new FileReader(f)))
    {
      String line;
      while ((line = in.readLine()) != null)
        if (line.startsWith(prefix)) return line.substring(prefix.length()).trim();
    }
    catch (Exception e)
    {
      System.out.println(e);
    }
    return null;
  }

  /**
   * Decrypts an activation key into its comma separated fields, or null when it cannot be
   * decrypted with this build's key material.
   */
  public static String decryptValue(String value)
  {
    try
    {
      Cipher cipher = Cipher.getInstance("DESede");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(desKey, "DESede"));
      return new String(cipher.doFinal(Base64.getMimeDecoder().decode(value)), "UTF8");
    }
    catch (Exception e)
    {
      return null;
    }
  }

  private static byte[] randomKey()
  {
    byte[] key = new byte[24];
    new SecureRandom().nextBytes(key);
    return key;
  }
}
