/*
 * Loads a saved project in two phases. The constructor runs a SAX parse in which startElement and
 * endElement keep a pointer to each open record (TIN, fault, unit, profile, geofactor and the
 * others), fill plain record objects from attributes and from the text gathered by characters, and
 * write program settings straight into MainApp's static fields. After parsing, the get methods
 * turn the records into layers, dialogs and views; they build new objects on every call, and
 * several of them read MainApp state, such as the loaded boreholes, that must already be in place.
 */
package app.model;

import app.CrossSectionLayout;
import app.LogLayout;
import app.MainApp;
import app.TinLayout;
import app.UnitCalculationSettings;
import app.dialog.DrillMapSettingsDialog;
import app.dialog.LayerSettingsDialog;
import app.dialog.ParameterDialog;
import app.dialog.TinDisplayDialog;
import app.dialog.VerticalSliceDialog;
import app.GeoFactorLayout;
import app.GridLayout2;
import app.dialog.VoronoiDialog;
import app.math.LabeledPoint3d;
import app.math.Point3d;
import app.ui2.FileNameUtils;
import app.ui2.NamedList;
import app.quabebex.QuabebexProfile;
import app.ui.MainFrame;
import app.ui2.PointDataStatistics;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.FileNameUtils;
import app.voxel.io.VoxelModel;
import app.weights.DecisionInfoParser;
import contour.PiecewiseCurve;
import profile.DimensionElement;
import profile.GridSession;
import profile.GridView;
import app.ui2.WorldInfo;
import contour.ElevationGrid;
import contour.ShapeDataset;
import contour.SurfaceImage;
import image.JaiImageLoader;
import profile.DrillLogMap;
import profile.ExportLayer;
import profile.Fault;
import profile.GeologicalUnit;
import profile.Geometry2DLayer;
import profile.HeightGridLayer;
import profile.ProfileEditor;
import profile.RasterMap;
import profile.ShapefileLayer;
import profile.TinViewObject;
import profile.ViewBinding;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipFile;
import profile.GeologicalUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX reader of the project files (gsipr) that MainFrame.saveProject writes: the program settings,
 * the log layouts and the layers with their data. parsed is set once the whole file has been read.
 * A file that can't be parsed throws from the constructor.
 */
public class ProjectXmlHandler2 extends DefaultHandler {

  /** element type codes of getNamesByType */
  public static final int TYPE_TIN = 20;
  public static final int TYPE_SHAPE = 21;
  public static final int TYPE_FAULT = 22;

  /**
   * Set only after parse returns; since a failed parse throws out of the constructor, every
   * handler a caller holds has it true.
   */
  public boolean parsed = false;

  /**
   * Reset at each start tag and appended to by characters, so at an end tag it holds the text
   * after the last start tag, which for a leaf element like LINE or POINTS is its whole content.
   */
  private StringBuffer text = new StringBuffer();
  /**
   * The project file's path; toPath resolves relative paths against its folder.
   */
  private String fileName;

  /**
   * Each borehole once, as the first row seen for its name across all BOHRKOORDINATEN blocks;
   * boreholeNames is the index that keeps later duplicates out.
   */
  private Vector boreholes = new Vector();
  private Hashtable boreholeNames = new Hashtable();
  /**
   * File order of the TINs, extended at each TINOBJECT end; tinData maps the name to its record,
   * so a repeated name appears twice here while both entries lead to the later record.
   */
  private Vector tinNames = new Vector();
  private Hashtable tinData = new Hashtable();
  /**
   * Same scheme as for TINs, filled at the SHPVIEWOBJECT start tag.
   */
  private Vector shapeNames = new Vector();
  private Hashtable shapeData = new Hashtable();
  private Vector faultNames = new Vector();
  /**
   * One {name, path} pair per GRIDVIEWOBJECT; gridLayouts gets one GridLayout2 at the same moment,
   * so index i of both lists belongs to the same grid.
   */
  private Vector gridData = new Vector();
  private Vector gridLayouts = new Vector();
  private Vector mapData = new Vector();
  /**
   * The open IMAGEMAP, which WORLDINFO elements attach to; null outside one.
   */
  private MapRecord currentMap = null;
  private Vector drillLogData = new Vector();
  private DrillLogRecord currentDrillLog = null;
  /**
   * One ViewBinding per VIEWOBJECTSETTINGS element, in file order.
   */
  private Vector objects3D = new Vector();

  /**
   * Both layouts are set at the end of a DRILL_LOGLAYOUT, chosen by its parent element; each stays
   * null if the file has none.
   */
  private LogLayout singleLogLayout = null;
  private LogLayout syntheticLogLayout = null;
  private CrossSectionLayout crossSectionLayout = null;

  /** state of the element being read */
  private String logLayoutParent = null;
  /**
   * The DRILL_LOGLAYOUT being read, whose LOGCOLUMN children fill its column slots.
   */
  private LogLayout currentLogLayout = null;
  /**
   * The open TINOBJECT, listed in tinNames and tinData only when its end tag is reached.
   */
  private TinRecord currentTin = null;
  /** the mesh the POINTS and INDEXLIST being read belong to */
  private TinRecord currentMesh = null;
  /**
   * Faults in file order; a record is added at its start tag, before any of its children are read.
   */
  private Vector faultData = new Vector();
  private FaultRecord currentFault = null;
  /**
   * True inside TINFORSECTIONS, so a fault's TIN there becomes its section mesh instead of its
   * main mesh.
   */
  private boolean inSectionTin = false;
  private Vector geometryData = new Vector();
  private GeometryRecord currentGeometry = null;
  /**
   * NAME of the last LINE start tag, null when absent; kept until the LINE ends so the points read
   * in between can be labelled.
   */
  private String lineName = null;
  private Vector profileData = new Vector();
  private Vector unitData = new Vector();
  /**
   * The open UNITOBJECT; in several branches it is checked before faults and profiles, so a unit's
   * children go to the unit.
   */
  private UnitRecord currentUnit = null;
  /** BASE, TOP, BASEGRID or TOPGRID while inside one of them in a unit */
  private String unitPart = null;
  /**
   * Parallel lists: index i of voronoiNames names the point list at index i of voronoiPoints.
   */
  private Vector voronoiNames = new Vector();
  private Vector voronoiPoints = new Vector();
  private ProfileRecord currentProfile = null;
  /**
   * True between the SETTINGS tags; the file, legend, DTM and limit settings are only taken inside
   * it.
   */
  private boolean inSettings = false;
  private Vector geoFactorData = new Vector();
  private GeoFactorRecord currentGeoFactor = null;
  private Vector voxelData = new Vector();
  private VoxelRecord currentVoxel = null;
  private Vector parameterData = new Vector();
  private ParameterRecord currentParameter = null;

  /** a TIN read from a TINOBJECT element */
  private static class TinRecord {
    String name;
    TinLayout layout = null;
    Vector points = new Vector();
    /**
     * One int[4] per triangle: three 0-based indices into points and, at [3], a region id that
     * stays 0 when the line has none.
     */
    Vector indices = new Vector();
    /**
     * Set once any INDEXLIST line carries a fourth value; getTin then passes the region ids along.
     */
    boolean hasRegions = false;
  }

  /** a fault read from a FAULTOBJECT element: elevations, trace lines and meshes */
  private static class FaultRecord {
    String name;
    /**
     * ANGLE of the fault plane, filled at the FAULTOBJECT start tag with 90 when absent.
     */
    float angle;
    boolean direction;
    float baseElevation;
    float topElevation;
    String topUnitId;
    String baseUnitId;
    String topReference;
    /**
     * Trace lines, each a Vector of Point2D.Double from pointBlock; empty ones are never added.
     */
    Vector lines = new Vector();
    /**
     * The mesh of a TIN outside TINFORSECTIONS; sectionTin holds the one inside it.
     */
    TinRecord tin = null;
    TinRecord sectionTin = null;
  }

  /** a 2D geometry read from a GEOMETRY2D element: colours, stroke, polygons and lines */
  private static class GeometryRecord {
    String name;
    String unitName;
    Color mainColor;
    Color secondColor;
    int stroke;
    /**
     * Polygons and lines as Vectors of Point2D.Double; a line may be a NamedList carrying its
     * LINE's NAME.
     */
    Vector polygons = new Vector();
    Vector lines = new Vector();
  }

  /** a cross-section read from a PROFILVIEWOBJECT element: its vertices and its named lines */
  private static class ProfileRecord {
    String name;
    boolean constructed;
    /**
     * LabeledPoint3d rows from BOHRKOORDINATEN, each a borehole name with x, y and z.
     */
    Vector vertices = new Vector();
    Vector lines = new Vector();
    /**
     * Parallel to lines, "NN" where a LINE had no name.
     */
    Vector lineNames = new Vector();
    /** the SECTIONBACKGROUNDIMAGE: file, START and END along the section, ZMIN and ZMAX */
    String backgroundUrl = null;
    double start;
    double end;
    double zMin;
    double zMax;
  }

  /**
   * a geofactor grid read from a GEOFACTORVIEWOBJECT element: its grid file, its layout with the
   * type, classification and target function, and the file of its SMCA decision
   */
  private static class GeoFactorRecord {
    String name;
    String url;
    /**
     * Created with the record so GEOFACTORLAYOUT, GEOFACTORDEFINITION, CLASSIFICATION and
     * TARGETFUNCTIONCOORDS all write into the same layout.
     */
    GeoFactorLayout layout = new GeoFactorLayout();
    String subFolder = null;
    /**
     * The class count and value range of TARGETFUNCTION, used with targetPoints to build the curve
     * when TARGETFUNCTIONCOORDS ends.
     */
    int numberClasses;
    double minValue;
    double maxValue;
    /**
     * null until TARGETFUNCTIONCOORDS starts; POINT3D elements are collected only while it is set.
     */
    Vector targetPoints = null;
    String decisionUrl = null;
  }

  /** a voxel model read from a VOXELVIEWOBJECT element: its file and its VOXELLAYOUT */
  private static class VoxelRecord {
    String name;
    String url;
    /**
     * Defaults for a voxel model without VOXELLAYOUT; once one is read, an absent attribute sets
     * its field to null.
     */
    String attribute = "";
    String attribute2 = "";
    String colorField = "";
    String saturationField = "";
    String legend = "-";
    String zIndex = null;
  }

  /** numeric borehole values read from a PARAMETEROBJECT element */
  private static class ParameterRecord {
    String name;
    String parameter;
    /**
     * REFERENCEHEIGHT, 0 when absent.
     */
    float referenceHeight;
    Vector points = new Vector();
  }

  /** a geological unit read from a UNITOBJECT element: lines, points, base and top */
  private static class UnitRecord {
    String name;
    /**
     * The NAME of LINKEDGEOMETRY2D, null when the unit has none.
     */
    String label = null;
    Vector lines = new Vector();
    Vector additionPoints = new Vector();
    TinRecord base = null;
    TinRecord top = null;
    /**
     * URLs of the GRID elements inside BASEGRID and TOPGRID, kept as written without toPath.
     */
    String baseGrid = null;
    String topGrid = null;
    UnitCalculationSettings settings = null;
  }

  /** a drill-log map read from a DRILLLOGMAP element: its display settings and its boreholes */
  private static class DrillLogRecord {
    String name;
    /**
     * BIDCOLUMNNUMBER, 0 when absent.
     */
    int column;
    Color pointColor;
    Color noLayerColor;
    Color endDepthColor;
    float depth;
    /**
     * Borehole names from the map's BOHRKOORDINATEN, resolved against MainApp.boreholes only in
     * getDrillLogs.
     */
    Vector boreholes = new Vector();
  }

  /** an image map read from an IMAGEMAP element */
  private static class MapRecord {
    String name;
    String url;
    float elevation;
    /**
     * Only the first WORLDINFO of the map is kept.
     */
    WorldInfo geoRef = null;
  }

  /** a shapefile layer read from a SHPVIEWOBJECT element */
  private static class ShapeRecord {
    String name;
    String url;
    /**
     * COLOR as a packed ARGB int, grey when absent or invalid.
     */
    Color color;
  }

  public ProjectXmlHandler2(String fileName) throws Exception {
    this.fileName = fileName;
    File file = new File(fileName);
    // Checked first so an unreadable file gives a message naming it rather than a parser error.
    if (!file.canRead())
      throw new Exception("Can not read " + fileName);
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    // These three features keep the parser from loading external entities and DTDs; a parser that
    // does not support one of them makes setFeature throw, and the constructor fails.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    SAXParser parser = factory.newSAXParser();
    String ext = FileNameUtils.getExtension(fileName);
    // Case is ignored, so ".svp" and ".JAR" both open the file as a zip archive.
    if ("SVP".equalsIgnoreCase(ext) || "JAR".equalsIgnoreCase(ext)) {
      // a package of Datei > SVP erstellen: the model is its entry TheModel.gsipr
      try (ZipFile zip = new ZipFile(file)) {
        // A package without that entry passes null to getInputStream, which throws;
        // try-with-resources closes the archive after parsing either way.
        parser.parse(zip.getInputStream(zip.getEntry("TheModel.gsipr")), this);
      }
    }
    else
      parser.parse(file, this);
    // Reached only when parse returned normally.
    parsed = true;
  }

  /** A path written as file://path, made absolute against the project's folder if relative. */
  private String toPath(String url) {
    if (url == null)
      return null;
    String path = url.replaceAll("file://", "");
    // An empty URL stands for no file.
    if (path.length() == 0)
      return null;
    File f = new File(path);
    if (!f.isAbsolute()) {
      File parent = new File(fileName).getAbsoluteFile().getParentFile();
      if (parent != null && new File(parent, path).exists())
        return new File(parent, path).getPath();
    }
    // Absolute paths, and relative ones not found beside the project, are returned as they are, so
    // a relative one is later taken against the working directory.
    return path;
  }

  /** Whether the file can be read from disk or, in an opened package, as its entry. */
  private static boolean canRead(String path) {
    if (new File(path).canRead())
      return true;
    // Only when the program runs from an exported package is the archive MainApp.sessionName
    // searched, with the path used unchanged as the entry name.
    if (!MainApp.isBidExported)
      return false;
    try (ZipFile zip = new ZipFile(MainApp.sessionName)) {
      return zip.getEntry(path) != null;
    }
    catch (Exception e) {
      // Any failure to open the archive counts as not readable.
      return false;
    }
  }

  private static boolean bool(Attributes a, String name, boolean def) {
    String v = a.getValue(name);
    // Boolean.valueOf gives true only for "true" in any case; any other present value, e.g. "yes",
    // gives false rather than def.
    return v == null ? def : Boolean.valueOf(v.trim()).booleanValue();
  }

  private static float number(Attributes a, String name, float def) {
    try {
      // A missing attribute makes trim throw on null and a non-numeric value makes parseFloat
      // throw; both give def. Example: "12.5" gives 12.5f.
      return Float.parseFloat(a.getValue(name).trim());
    }
    catch (Exception e) {
      return def;
    }
  }

  private static double decimal(Attributes a, String name, double def) {
    try {
      // Same rule as number, in double precision.
      return Double.parseDouble(a.getValue(name).trim());
    }
    catch (Exception e) {
      return def;
    }
  }

  private static Color color(Attributes a, String name, Color def) {
    try {
      // The value is a packed ARGB int with its alpha kept, e.g. "-16777216" is opaque black;
      // absent or invalid gives def.
      return new Color(Integer.parseInt(a.getValue(name).trim()), true);
    }
    catch (Exception e) {
      return def;
    }
  }

  /** A colour written as "r,g,b,a". */
  private static Color rgba(String value, Color def) {
    try {
      // "255,0,0" gives opaque red, as alpha defaults to 255; a null value, fewer than three parts
      // or a non-numeric part gives def.
      String[] c = value.split(",");
      return new Color(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()),
          c.length > 3 ? Integer.parseInt(c[3].trim()) : 255);
    }
    catch (Exception e) {
      return def;
    }
  }

  /** A block of the point count followed by one "x y" line per point. */
  private static Vector pointBlock(String block) {
    StringTokenizer lines = new StringTokenizer(block, "\r\n");
    Vector points = new Vector();
    // The first line is the count and is skipped unchecked; the number of points comes from the
    // lines themselves.
    if (lines.hasMoreTokens())
      lines.nextToken();
    while (lines.hasMoreTokens()) {
      // Example: "2\n0 0\n10 5" gives (0, 0) and (10, 5); blank lines vanish in the tokenizer and
      // lines with one token are skipped.
      StringTokenizer values = new StringTokenizer(lines.nextToken());
      if (values.countTokens() < 2)
        continue;
      // Tokens beyond two are ignored; a non-numeric coordinate throws out of the handler, which
      // ends the parse and makes the constructor throw.
      points.add(new Point2D.Double(Double.parseDouble(values.nextToken()), Double.parseDouble(values.nextToken())));
    }
    return points;
  }

  @Override
  public void characters(char[] buffer, int offset, int length) {
    // A parser may deliver one element's text in several calls, so it is appended rather than
    // assigned.
    text.append(buffer, offset, length);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes a) {
    // Starting a fresh buffer here is what limits text to the current leaf element.
    text = new StringBuffer();
    // Upper-cased so tag names match in any case; attribute names below are still looked up
    // case-sensitively.
    String tag = qName.toUpperCase();
    if (tag.equals("SETTINGS")) {
      // Cleared again by the SETTINGS end tag.
      inSettings = true;
    }
    else if (tag.equals("SVP_FILE")) {
      // Taken at any depth, and the only setting path passed through toPath; the ones below are
      // stored as written.
      MainApp.referencedProject = toPath(a.getValue("URL"));
    }
    else if (inSettings && tag.equals("GVS_FILE")) {
      MainApp.gvsFile = a.getValue("URL");
    }
    else if (inSettings && tag.equals("LEGEND_FILE")) {
      MainApp.legendPath = a.getValue("URL");
    }
    else if (inSettings && tag.equals("PLG_LEGEND_FILE")) {
      MainApp.plgPath = a.getValue("URL");
    }
    else if (inSettings && tag.equals("BLG_FILE")) {
      MainApp.blgFile = a.getValue("URL");
    }
    else if (inSettings && tag.equals("EBID_FILE")) {
      MainApp.ebidFile = a.getValue("URL");
    }
    else if (inSettings && tag.equals("PLG_FILE")) {
      MainApp.plgFile = a.getValue("URL");
    }
    else if (inSettings && tag.equals("PLG_FILE_AUX")) {
      MainApp.plgFileAux = a.getValue("URL");
    }
    else if (inSettings && tag.equals("DTM")) {
      MainApp.dtmLayerName = a.getValue("NAME");
    }
    else if (inSettings && tag.equals("SELECTED_ATTRIBUTE")) {
      MainApp.selectedAttribute = a.getValue("NAME");
    }
    else if (inSettings && tag.equals("MODELLIMITS")) {
      // Each limit keeps its current value when its attribute is absent or not a number; the
      // values pass through float, so extra double precision is lost.
      MainApp.setMinPointDistance(number(a, "MINPOINTDISTANCE", (float) MainApp.getMinPointDistance()));
      MainApp.setMaxLenseBoundaryDistance(number(a, "MAXLENSEBOUNDARYDISTANCE", (float) MainApp.getMaxLenseBoundaryDistance()));
      MainApp.setMaxZDistance(number(a, "MAXZDISTANCE", (float) MainApp.getMaxZDistance()));
      MainApp.setMinModelDepth(number(a, "MINMODELDEPTH", (float) MainApp.getMinModelDepth()));
      MainApp.setMaxModelHeight(number(a, "MAXMODELHEIGHT", (float) MainApp.getMaxModelHeight()));
    }
    else if (tag.equals("SINGLELOGLAYOUT") || tag.equals("SINGLESYNTHETICLOGLAYOUT")) {
      // Records which parent the following DRILL_LOGLAYOUT belongs to; endElement uses it to
      // choose the single or the synthetic layout.
      logLayoutParent = tag;
    }
    else if (tag.equals("DRILL_LOGLAYOUT") && logLayoutParent != null) {
      LogLayout layout = new LogLayout();
      // Cleared so the first LOGCOLUMN fills the first slot; the others are filled in order while
      // they are still null.
      layout.column1 = null;
      layout.width = number(a, "WIDTH", layout.width);
      layout.width3D = number(a, "WIDTH3D", layout.width3D);
      layout.labelVisible = bool(a, "LABEL", layout.labelVisible);
      layout.wholeText = bool(a, "WHOLETEXT", layout.wholeText);
      layout.depthLabel = bool(a, "DEPTHLABEL", layout.depthLabel);
      layout.relative = bool(a, "RELATIV", layout.relative);
      layout.absolute = bool(a, "ABSOLUT", layout.absolute);
      layout.fontSize = (int) number(a, "FONTSIZE", layout.fontSize);
      currentLogLayout = layout;
    }
    else if (tag.equals("LOGCOLUMN") && currentLogLayout != null) {
      // Columns fill slots 1 to 4 in order; once the fourth is set, further LOGCOLUMNs are
      // ignored.
      String name = a.getValue("NAME");
      boolean texture = bool(a, "TEXTURE", false);
      if (currentLogLayout.column1 == null) {
        currentLogLayout.column1 = name;
        currentLogLayout.texture1 = texture;
      }
      else if (currentLogLayout.column2 == null) {
        currentLogLayout.column2 = name;
        currentLogLayout.texture2 = texture;
      }
      else if (currentLogLayout.column3 == null) {
        currentLogLayout.column3 = name;
        currentLogLayout.texture3 = texture;
      }
      else if (currentLogLayout.column4 == null) {
        currentLogLayout.column4 = name;
        currentLogLayout.texture4 = texture;
      }
    }
    else if (tag.equals("CROSS_SECTIONLAYOUT")) {
      // Absent attributes keep the defaults of a new CrossSectionLayout; a later
      // CROSS_SECTIONLAYOUT replaces the earlier one.
      CrossSectionLayout layout = new CrossSectionLayout();
      layout.show2DLogs = bool(a, "SHOW2DLOGS", layout.show2DLogs);
      layout.show3DLogs = bool(a, "SHOW3DLOGS", layout.show3DLogs);
      layout.showCorrelatedLines = bool(a, "SHOWCORRELATEDLINES", layout.showCorrelatedLines);
      layout.showSyntheticLines = bool(a, "SHOWSYNTHETICLINES", layout.showSyntheticLines);
      layout.showCorrelatedUnitAreas = bool(a, "SHOWCORRELATEDUNITAREAS", layout.showCorrelatedUnitAreas);
      layout.showSyntheticUnitAreas = bool(a, "SHOWSYNTHETICUNITAREAS", layout.showSyntheticUnitAreas);
      layout.showKinkLines = bool(a, "SHOWKINKLINES", layout.showKinkLines);
      layout.connectLogsToDgm = bool(a, "CONNECTLOGSTODGM", layout.connectLogsToDgm);
      layout.labelSectionOnMap = bool(a, "LABLESECTIONONMAP", layout.labelSectionOnMap);
      if (a.getValue("ATTRIBUTENAMECORRELATED") != null)
        layout.attributeNameCorrelated = a.getValue("ATTRIBUTENAMECORRELATED");
      if (a.getValue("ATTRIBUTENAMESYNTHETIC") != null)
        layout.attributeNameSynthetic = a.getValue("ATTRIBUTENAMESYNTHETIC");
      layout.textureCorrelated = bool(a, "TEXTURECORRELATED", layout.textureCorrelated);
      layout.textureSynthetic = bool(a, "TEXTURESYNTHETIC", layout.textureSynthetic);
      layout.showCrossPoints = bool(a, "SHOWCROSSPOINTS", layout.showCrossPoints);
      layout.showMapPolygon = bool(a, "SHOWMAPPOLYGON", layout.showMapPolygon);
      layout.frontBack = bool(a, "FRONTBACK", layout.frontBack);
      crossSectionLayout = layout;
    }
    else if (tag.equals("TINOBJECT")) {
      // Until its end tag registers it, POINTS and INDEXLIST reach this record through the TIN
      // branch at the bottom of this method.
      currentTin = new TinRecord();
      currentTin.name = a.getValue("NAME");
    }
    else if (tag.equals("TINLAYOUT") && currentTin != null) {
      // Ignored when no TINOBJECT is open; absent attributes keep the defaults of a new TinLayout.
      TinLayout layout = new TinLayout();
      layout.color1 = color(a, "COLOR1", layout.color1);
      layout.color2 = color(a, "COLOR2", layout.color2);
      layout.color3 = color(a, "COLOR3", layout.color3);
      layout.lineColor = color(a, "LINECOLOR", layout.lineColor);
      layout.sectionColor = color(a, "SECTIONCOLOR", layout.sectionColor);
      layout.type = (int) number(a, "TYPE", layout.type);
      layout.contourInterval = number(a, "CONTOURINTERVAL", layout.contourInterval);
      layout.contoursOn = bool(a, "CONTOURSON", layout.contoursOn);
      layout.pointsOn = bool(a, "POINTSON", layout.pointsOn);
      layout.polygonOn = bool(a, "POLYGONON", layout.polygonOn);
      layout.tinOn = bool(a, "TINON", layout.tinOn);
      layout.beltsOn = bool(a, "BELTSON", layout.beltsOn);
      layout.contours3DOn = bool(a, "CONTOURS3DON", layout.contours3DOn);
      layout.surface3DOn = bool(a, "SURFACE3DON", layout.surface3DOn);
      layout.tin3DOn = bool(a, "TIN3DON", layout.tin3DOn);
      layout.outlines3DOn = bool(a, "OUTLINES3DON", layout.outlines3DOn);
      layout.flatShadingOn = bool(a, "FLATSHADINGDON", layout.flatShadingOn);
      layout.transparency2D = number(a, "TRANSPARENCY2D", layout.transparency2D);
      layout.transparency3D = number(a, "TRANSPARENCY3D", layout.transparency3D);
      currentTin.layout = layout;
    }
    else if (tag.equals("SHPVIEWOBJECT")) {
      // Listed at once, as nothing inside a SHPVIEWOBJECT is read.
      ShapeRecord shape = new ShapeRecord();
      shape.name = a.getValue("NAME");
      shape.url = toPath(a.getValue("URL"));
      shape.color = color(a, "COLOR", Color.GRAY);
      // A later SHPVIEWOBJECT of the same name replaces the record in shapeData but adds the name
      // again.
      shapeNames.add(shape.name);
      shapeData.put(shape.name, shape);
    }
    else if (tag.equals("DRILLLOGMAP")) {
      currentDrillLog = new DrillLogRecord();
      currentDrillLog.name = a.getValue("NAME");
      // Column 0, black points, grey for no layer, red end depth and depth 1 when the attributes
      // are absent.
      currentDrillLog.column = (int) number(a, "BIDCOLUMNNUMBER", 0f);
      currentDrillLog.pointColor = color(a, "COLOR1", Color.black);
      currentDrillLog.noLayerColor = color(a, "COLOR2", Color.gray);
      currentDrillLog.endDepthColor = color(a, "COLOR3", Color.red);
      currentDrillLog.depth = number(a, "DEPTH", 1f);
      drillLogData.add(currentDrillLog);
    }
    else if (tag.equals("GRIDVIEWOBJECT")) {
      // Pushed in pairs, so GRIDLAYOUT can take the last layout and getGridViews can pair both
      // lists by index.
      gridData.add(new String[] {a.getValue("NAME"), toPath(a.getValue("URL"))});
      gridLayouts.add(new GridLayout2());
    }
    else if (tag.equals("GRIDLAYOUT") && gridLayouts.size() > 0) {
      // the display settings HeightGridLayer writes inside its GRIDVIEWOBJECT
      GridLayout2 layout = (GridLayout2) gridLayouts.lastElement();
      layout.color1 = color(a, "COLOR1", layout.color1);
      layout.color2 = color(a, "COLOR2", layout.color2);
      layout.color3 = color(a, "COLOR3", layout.color3);
      layout.color4 = color(a, "COLOR4", layout.color4);
      layout.type = (int) number(a, "TYPE", layout.type);
      layout.classInterval = number(a, "CLASSINTERVAL", layout.classInterval);
      layout.shadingLevel = number(a, "SHADING", layout.shadingLevel);
      layout.contourInterval = number(a, "CONTOURINTERVAL", layout.contourInterval);
      layout.contours2D = bool(a, "CONTOURS2D", layout.contours2D);
      layout.contours3D = bool(a, "CONTOURS3D", layout.contours3D);
      layout.surfaceOn2D = bool(a, "SURFACEON2D", layout.surfaceOn2D);
      layout.surfaceOn3D = bool(a, "SURFACEON3D", layout.surfaceOn3D);
      layout.transparency2D = number(a, "TRANSPARENCY2D", layout.transparency2D);
      layout.transparency3D = number(a, "TRANSPARENCY3D", layout.transparency3D);
    }
    else if (tag.equals("IMAGEMAP")) {
      // Listed at once; a map that gets no WORLDINFO is later skipped by getImageMaps.
      currentMap = new MapRecord();
      currentMap.name = a.getValue("NAME");
      currentMap.url = toPath(a.getValue("URL"));
      currentMap.elevation = number(a, "ELEVATIONVALUE", 0f);
      mapData.add(currentMap);
    }
    else if (tag.equals("WORLDINFO") && currentMap != null && currentMap.geoRef == null) {
      // X, Y, B and H are required: a missing or non-numeric one throws and ends the parse; XS and
      // YS default to 1.
      currentMap.geoRef = new WorldInfo(Double.parseDouble(a.getValue("X")), Double.parseDouble(a.getValue("Y")),
          Integer.parseInt(a.getValue("B")), Integer.parseInt(a.getValue("H")), number(a, "XS", 1f), number(a, "YS", 1f));
    }
    else if (tag.equals("FAULTOBJECT")) {
      currentFault = new FaultRecord();
      currentFault.name = a.getValue("NAME");
      // Absent attributes give an angle of 90 and a base elevation of -1.
      currentFault.angle = number(a, "ANGLE", 90f);
      currentFault.direction = bool(a, "DIRECTION", false);
      currentFault.baseElevation = number(a, "BASEELEVATION", -1f);
      // "NN" stands for an unset top, which Fault.setElevations reads as below -1e32
      currentFault.topElevation = number(a, "TOPELEVATION", -1e33f);
      currentFault.topUnitId = a.getValue("TOPUNITID");
      currentFault.baseUnitId = a.getValue("BASEUNITID");
      currentFault.topReference = a.getValue("TOPELEVATIONREFERENCE");
      // Name and record are listed at the start tag; getFault later finds the record by this name.
      faultNames.add(currentFault.name);
      faultData.add(currentFault);
    }
    else if (tag.equals("TINFORSECTIONS")) {
      // Only read while a fault is open, in the TIN branch at the end of this method.
      inSectionTin = true;
    }
    else if (tag.equals("GEOMETRY2D")) {
      currentGeometry = new GeometryRecord();
      currentGeometry.name = a.getValue("NAME");
      // An absent UNITNAME becomes "" rather than null.
      currentGeometry.unitName = a.getValue("UNITNAME") == null ? "" : a.getValue("UNITNAME");
      // Colours of a geometry use the "r,g,b,a" form; black and grey when absent.
      currentGeometry.mainColor = rgba(a.getValue("COLORMAIN"), Color.black);
      currentGeometry.secondColor = rgba(a.getValue("COLORSECOND"), Color.gray);
      currentGeometry.stroke = (int) number(a, "STROKE", 1f);
      geometryData.add(currentGeometry);
    }
    else if (tag.equals("LINE")) {
      // Taken at the start tag because the points only arrive as text at the end tag.
      lineName = a.getValue("NAME");
    }
    else if (tag.equals("GEOFACTORVIEWOBJECT")) {
      currentGeoFactor = new GeoFactorRecord();
      currentGeoFactor.name = a.getValue("NAME");
      currentGeoFactor.url = toPath(a.getValue("URL"));
      // Listed at once; its children fill the record's layout until GEOFACTORVIEWOBJECT ends.
      geoFactorData.add(currentGeoFactor);
    }
    else if (tag.equals("GEOFACTORLAYOUT") && currentGeoFactor != null) {
      GeoFactorLayout layout = currentGeoFactor.layout;
      // Absent attributes keep the values of the record's new GeoFactorLayout.
      layout.minColor = color(a, "COLOR1", layout.minColor);
      layout.midColor = color(a, "COLOR2", layout.midColor);
      layout.maxColor = color(a, "COLOR3", layout.maxColor);
      layout.geoType = (int) number(a, "TYPE", layout.geoType);
      layout.classInterval = number(a, "CLASSINTERVAL", layout.classInterval);
      layout.shadingLevel = number(a, "SHADING", layout.shadingLevel);
      layout.contourInterval = number(a, "CONTOURINTERVAL", layout.contourInterval);
      layout.contours2D = bool(a, "CONTOURS2D", layout.contours2D);
      layout.contours3D = bool(a, "CONTOURS3D", layout.contours3D);
      layout.surfaceOn2D = bool(a, "SURFACEON2D", layout.surfaceOn2D);
      layout.surfaceOn3D = bool(a, "SURFACEON3D", layout.surfaceOn3D);
      layout.transparency2D = number(a, "TRANSPARENCY2D", layout.transparency2D);
      layout.transparency3D = number(a, "TRANSPARENCY3D", layout.transparency3D);
    }
    else if (tag.equals("GEOFACTORDEFINITION") && currentGeoFactor != null) {
      // the type written from the first of decisionMode, scoredMode, normalizedMode and a target
      // function
      String type = a.getValue("TYPE");
      // The mode flags are only set, never cleared, so a second definition can add a second mode;
      // an unknown or absent TYPE sets none.
      if ("result".equals(type))
        currentGeoFactor.layout.decisionMode = true;
      else if ("category".equals(type))
        currentGeoFactor.layout.scoredMode = true;
      else if ("normed".equals(type))
        currentGeoFactor.layout.normalizedMode = true;
      else if ("targetfunction".equals(type))
        currentGeoFactor.layout.objectiveMode = true;
      // fixed is false unless ISFIXED is "true".
      currentGeoFactor.layout.fixed = bool(a, "ISFIXED", false);
      String subFolder = a.getValue("SUBFOLDER");
      // The text "null" is treated like an absent sub folder.
      if (subFolder != null && subFolder.compareTo("null") != 0)
        currentGeoFactor.subFolder = subFolder;
    }
    else if (tag.equals("CLASSIFICATION") && currentGeoFactor != null) {
      // These bounds go into the layout; the MINVAL and MAXVAL of TARGETFUNCTION go into the
      // record instead, for the curve.
      currentGeoFactor.layout.minValue = decimal(a, "MINVAL", currentGeoFactor.layout.minValue);
      currentGeoFactor.layout.maxValue = decimal(a, "MAXVAL", currentGeoFactor.layout.maxValue);
    }
    else if (tag.equals("TARGETFUNCTION") && currentGeoFactor != null) {
      // Zero when absent.
      currentGeoFactor.numberClasses = (int) number(a, "NUMBERCLASSES", 0f);
      currentGeoFactor.minValue = decimal(a, "MINVAL", 0);
      currentGeoFactor.maxValue = decimal(a, "MAXVAL", 0);
    }
    else if (tag.equals("TARGETFUNCTIONCOORDS") && currentGeoFactor != null) {
      // A new list per TARGETFUNCTIONCOORDS, which the POINT3D branch fills.
      currentGeoFactor.targetPoints = new Vector();
    }
    else if (tag.equals("POINT3D") && currentGeoFactor != null && currentGeoFactor.targetPoints != null) {
      // Missing coordinates are read as 0.
      currentGeoFactor.targetPoints.add(new Point3d(decimal(a, "X", 0), decimal(a, "Y", 0), decimal(a, "Z", 0)));
    }
    else if ((tag.equals("AHP_DECISION") || tag.equals("SWP_DECISION")) && currentGeoFactor != null) {
      // Either tag gives the file that getGeoFactorViews parses into the layout's data source.
      currentGeoFactor.decisionUrl = toPath(a.getValue("URL"));
    }
    else if (tag.equals("VIEWOBJECTSETTINGS")) {
      // the settings ViewSplitPane.writeSettings writes per object of the tree, in tree order
      ViewBinding binding = new ViewBinding(a.getValue("NAME"));
      // visible follows visible2D; a missing visible2D or visibleVertical counts as visible,
      // missing 3D flags as not.
      binding.visible2D = bool(a, "visible2D", true);
      binding.visible = binding.visible2D;
      binding.is3DObject = bool(a, "is3DObject", false);
      binding.visible3D = bool(a, "visible3D", false);
      binding.visibleVertical = bool(a, "visibleVertical", true);
      binding.encrypted = bool(a, "encryptdata", false);
      // Read as "SubFolder", in this case, since attribute names are case-sensitive; the text
      // "null" again counts as absent.
      String subFolder = a.getValue("SubFolder");
      if (subFolder != null && subFolder.compareTo("null") != 0)
        binding.subFolder = subFolder;
      // null when absent.
      binding.hyperlink = a.getValue("hyperlink");
      objects3D.add(binding);
    }
    else if (tag.equals("VOXELVIEWOBJECT")) {
      currentVoxel = new VoxelRecord();
      currentVoxel.name = a.getValue("NAME");
      // The model file, resolved beside the project when relative.
      currentVoxel.url = toPath(a.getValue("URL"));
      voxelData.add(currentVoxel);
    }
    else if (tag.equals("VOXELLAYOUT") && currentVoxel != null) {
      // Each is read straight from the attributes, so an absent one becomes null and replaces the
      // record's default.
      currentVoxel.attribute = a.getValue("SELECTEDATTRIBUTENAME");
      currentVoxel.attribute2 = a.getValue("SELECTEDATTRIBUTENAME_2");
      currentVoxel.colorField = a.getValue("SELECTEDCOLORFIELDNAME");
      currentVoxel.saturationField = a.getValue("SELECTEDSATURATIONFIELDNAME");
      String legend = a.getValue("SELECTEDLEGENDNAME");
      // a legend written with relative paths is looked for beside the project
      currentVoxel.legend = legend == null ? "-" : legend.compareToIgnoreCase("null") == 0 ? legend : toPath(legend);
      // Example: an empty SELECTEDLEGENDNAME goes through toPath to null and ends as "-"; the
      // literal text "null" is kept unchanged by the line above.
      if (currentVoxel.legend == null)
        currentVoxel.legend = "-";
      // Kept as text and handed to createVoxelModel as written.
      currentVoxel.zIndex = a.getValue("ZSLICEPOSITION");
    }
    else if (tag.equals("PARAMETEROBJECT")) {
      currentParameter = new ParameterRecord();
      currentParameter.name = a.getValue("NAME");
      currentParameter.parameter = a.getValue("PARAMETER");
      // REFERENCEHEIGHT, 0 when absent.
      currentParameter.referenceHeight = number(a, "REFERENCEHEIGHT", 0f);
      parameterData.add(currentParameter);
    }
    else if (tag.equals("POINT") && currentParameter != null) {
      // Checked before the Voronoi POINT branch, so inside a PARAMETEROBJECT every POINT belongs
      // to the parameter; outside one, a POINT with an X attribute goes to the last Voronoi
      // diagram.
      currentParameter.points.add(new Point3d(decimal(a, "X", 0), decimal(a, "Y", 0), decimal(a, "Z", 0)));
    }
    else if (tag.equals("SECTIONBACKGROUNDIMAGE") && currentProfile != null) {
      // Only taken inside a PROFILVIEWOBJECT; the four numbers default to 0.
      currentProfile.backgroundUrl = toPath(a.getValue("URL"));
      currentProfile.start = decimal(a, "START", 0);
      currentProfile.end = decimal(a, "END", 0);
      currentProfile.zMin = decimal(a, "ZMIN", 0);
      currentProfile.zMax = decimal(a, "ZMAX", 0);
    }
    else if (tag.equals("VORONOIOBJECT")) {
      // Name and an empty point list are added together, keeping the two lists aligned.
      voronoiNames.add(a.getValue("NAME"));
      voronoiPoints.add(new Vector());
    }
    else if (tag.equals("POINT") && voronoiPoints.size() > 0 && a.getValue("X") != null) {
      ((Vector) voronoiPoints.lastElement()).add(new Point3d(decimal(a, "X", 0), decimal(a, "Y", 0), decimal(a, "Z", 0)));
    }
    else if (tag.equals("PROFILVIEWOBJECT")) {
      currentProfile = new ProfileRecord();
      currentProfile.name = a.getValue("NAME");
      // CONSTRUCTED is false when absent; with the background, vertex count and lines it decides
      // in isSlice whether the section is a vertical slice.
      currentProfile.constructed = bool(a, "CONSTRUCTED", false);
      profileData.add(currentProfile);
    }
    else if (tag.equals("UNITOBJECT")) {
      currentUnit = new UnitRecord();
      currentUnit.name = a.getValue("NAME");
      // Listed at once; its children fill it until UNITOBJECT ends.
      unitData.add(currentUnit);
    }
    else if (tag.equals("UNITCALCULATIONSETTINGS") && currentUnit != null) {
      // Absent attributes keep the defaults of a new UnitCalculationSettings; ratio is text and is
      // replaced only when written.
      UnitCalculationSettings s = currentUnit.settings = new UnitCalculationSettings();
      s.smooth = bool(a, "smooth", s.smooth);
      s.refinement = bool(a, "refinement", s.refinement);
      if (a.getValue("ratio") != null)
        s.ratio = a.getValue("ratio");
      s.cleanTopBase = bool(a, "cleanTopBase", s.cleanTopBase);
      s.minThickness = decimal(a, "minThickness", s.minThickness);
      s.clipTopBase = bool(a, "clipTopBase", s.clipTopBase);
      s.useGeometry2D = bool(a, "useGeometry2D", s.useGeometry2D);
    }
    else if (tag.equals("LINKEDGEOMETRY2D") && currentUnit != null) {
      currentUnit.label = a.getValue("NAME");
    }
    else if (currentUnit != null && (tag.equals("BASE") || tag.equals("TOP") || tag.equals("BASEGRID") || tag.equals("TOPGRID"))) {
      // Remembers which part is open so the GRID and TIN branches below know where their data
      // goes.
      unitPart = tag;
    }
    else if (tag.equals("GRID") && currentUnit != null) {
      // A GRID outside BASEGRID and TOPGRID is ignored.
      if ("BASEGRID".equals(unitPart))
        currentUnit.baseGrid = a.getValue("URL");
      else if ("TOPGRID".equals(unitPart))
        currentUnit.topGrid = a.getValue("URL");
    }
    else if (tag.equals("TIN") && currentUnit != null) {
      // This branch comes before the fault branch, so a TIN inside a unit belongs to the unit even
      // while a fault is open; outside BASE and TOP the new mesh is filled but attached to
      // nothing.
      currentMesh = new TinRecord();
      if ("BASE".equals(unitPart))
        currentUnit.base = currentMesh;
      else if ("TOP".equals(unitPart))
        currentUnit.top = currentMesh;
    }
    else if (tag.equals("TIN")) {
      // An open fault takes precedence over an open TINOBJECT.
      if (currentFault != null) {
        currentMesh = new TinRecord();
        if (inSectionTin)
          currentFault.sectionTin = currentMesh;
        else
          currentFault.tin = currentMesh;
      }
      else {
        // Without an open TINOBJECT currentMesh stays null and the POINTS and INDEXLIST of this
        // TIN are ignored.
        currentMesh = currentTin;
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    String tag = qName.toUpperCase();
    if (tag.equals("SETTINGS")) {
      // From here on file and legend elements are no longer taken as settings.
      inSettings = false;
    }
    else if (tag.equals("TARGETFUNCTIONCOORDS") && currentGeoFactor != null) {
      // a target function without points is dropped, as the decision files are read
      GeoFactorLayout layout = currentGeoFactor.layout;
      // targetPoints is set here, since the matching start tag created it.
      if (currentGeoFactor.targetPoints.size() > 0) {
        // The curve is built from the class count, the value range of TARGETFUNCTION and the
        // collected points.
        layout.objectiveFunction = new PiecewiseCurve(currentGeoFactor.numberClasses, currentGeoFactor.minValue,
            currentGeoFactor.maxValue, currentGeoFactor.targetPoints);
        layout.objectiveMode = true;
      }
      else {
        layout.objectiveFunction = null;
        layout.objectiveMode = false;
      }
    }
    else if (tag.equals("GEOFACTORVIEWOBJECT")) {
      // Cleared so tags after the object, such as a later POINT3D, are not attached to it; the
      // next two branches do the same for voxels and parameters.
      currentGeoFactor = null;
    }
    else if (tag.equals("VOXELVIEWOBJECT")) {
      currentVoxel = null;
    }
    else if (tag.equals("PARAMETEROBJECT")) {
      currentParameter = null;
    }
    else if (tag.equals("DRILL_LOGLAYOUT") && currentLogLayout != null) {
      // The parent is SINGLELOGLAYOUT or SINGLESYNTHETICLOGLAYOUT, as the start branch needs one
      // of them to create the layout.
      if ("SINGLELOGLAYOUT".equals(logLayoutParent))
        singleLogLayout = currentLogLayout;
      else
        syntheticLogLayout = currentLogLayout;
      currentLogLayout = null;
    }
    else if (tag.equals("SINGLELOGLAYOUT") || tag.equals("SINGLESYNTHETICLOGLAYOUT")) {
      logLayoutParent = null;
    }
    else if (tag.equals("LINE") && currentFault != null) {
      // A LINE goes to the first open owner in the order fault, geometry, unit, profile; each
      // owner drops a line without points.
      Vector line = pointBlock(text.toString());
      if (line.size() > 0)
        currentFault.lines.add(line);
    }
    else if (tag.equals("LINE") && currentGeometry != null) {
      Vector points = pointBlock(text.toString());
      // a named line keeps its name, which holds its height definition
      Vector line = lineName != null ? new NamedList(lineName) : new Vector();
      // The named list gets the same points a plain one would.
      line.addAll(points);
      if (line.size() > 0)
        currentGeometry.lines.add(line);
    }
    else if (tag.equals("LINE") && currentUnit != null) {
      Vector line = pointBlock(text.toString());
      if (line.size() > 0)
        currentUnit.lines.add(line);
    }
    else if (tag.equals("ADDITIONPOINTS") && currentUnit != null) {
      // Unlike pointBlock there is no count line to skip: lines with fewer than three tokens, a
      // lone count among them, are skipped, and each other line gives an (x, y, z) point.
      StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
      while (lines.hasMoreTokens()) {
        StringTokenizer values = new StringTokenizer(lines.nextToken());
        if (values.countTokens() < 3)
          continue;
        currentUnit.additionPoints.add(new Point3d(Double.parseDouble(values.nextToken()),
            Double.parseDouble(values.nextToken()), Double.parseDouble(values.nextToken())));
      }
    }
    else if (currentUnit != null && (tag.equals("BASE") || tag.equals("TOP") || tag.equals("BASEGRID") || tag.equals("TOPGRID"))) {
      // Closes the part so later GRID and TIN elements are not taken as base or top.
      unitPart = null;
    }
    else if (tag.equals("UNITOBJECT")) {
      currentUnit = null;
    }
    else if (tag.equals("LINE") && currentProfile != null) {
      Vector line = pointBlock(text.toString());
      if (line.size() > 0) {
        currentProfile.lines.add(line);
        // Keeps lineNames aligned with lines, using "NN" for an unnamed LINE.
        currentProfile.lineNames.add(lineName == null ? "NN" : lineName);
      }
    }
    else if (tag.equals("PROFILVIEWOBJECT")) {
      currentProfile = null;
    }
    else if (tag.equals("POLYGON") && currentGeometry != null) {
      // An empty POLYGON is dropped.
      Vector polygon = pointBlock(text.toString());
      if (polygon.size() > 0)
        currentGeometry.polygons.add(polygon);
    }
    else if (tag.equals("GEOMETRY2D")) {
      currentGeometry = null;
    }
    else if (tag.equals("TINFORSECTIONS")) {
      inSectionTin = false;
    }
    else if (tag.equals("TIN")) {
      // Cleared so POINTS after this TIN no longer reach its mesh.
      currentMesh = null;
    }
    else if (tag.equals("FAULTOBJECT")) {
      currentFault = null;
    }
    else if (tag.equals("POINTS") && currentMesh != null) {
      // One "x y z" line per point; lines with fewer tokens are skipped and extra tokens ignored.
      StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
      while (lines.hasMoreTokens()) {
        StringTokenizer values = new StringTokenizer(lines.nextToken());
        if (values.countTokens() < 3)
          continue;
        currentMesh.points.add(new Point3d(Double.parseDouble(values.nextToken()),
            Double.parseDouble(values.nextToken()), Double.parseDouble(values.nextToken())));
      }
    }
    else if (tag.equals("INDEXLIST") && currentMesh != null) {
      // Example: "0 1 2 3" gives the triangle of points 0, 1 and 2 with region 3 and sets
      // hasRegions; "0 1 2" leaves the region at 0.
      StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
      while (lines.hasMoreTokens()) {
        StringTokenizer values = new StringTokenizer(lines.nextToken());
        if (values.countTokens() < 3)
          continue;
        int[] triangle = new int[4];
        triangle[0] = Integer.parseInt(values.nextToken());
        triangle[1] = Integer.parseInt(values.nextToken());
        triangle[2] = Integer.parseInt(values.nextToken());
        if (values.hasMoreTokens()) {
          triangle[3] = Integer.parseInt(values.nextToken());
          currentMesh.hasRegions = true;
        }
        currentMesh.indices.add(triangle);
      }
    }
    else if (tag.equals("TINOBJECT") && currentTin != null) {
      // Registered at the end, once its POINTS and INDEXLIST are read; a repeated name is listed
      // again and its record replaces the earlier one.
      tinNames.add(currentTin.name);
      tinData.put(currentTin.name, currentTin);
      currentTin = null;
    }
    else if (tag.equals("IMAGEMAP")) {
      currentMap = null;
    }
    else if (tag.equals("BOHRKOORDINATEN")) {
      // One block serves both owners: a drill-log map keeps only the names, a profile the
      // positioned rows; every row also passes through the unique borehole list.
      Vector rows = readBoreholes(text.toString());
      if (currentDrillLog != null)
        for (int i = 0; i < rows.size(); i++)
          currentDrillLog.boreholes.add(((LabeledPoint3d) rows.get(i)).label);
      if (currentProfile != null)
        currentProfile.vertices.addAll(rows);
    }
    else if (tag.equals("DRILLLOGMAP")) {
      currentDrillLog = null;
    }
  }

  /**
   * Lines of "name x y z annotation [LAS file]", tab separated; an annotation of "-" stands for
   * none. A borehole listed more than once is kept once. Returns the rows read, in order.
   */
  private Vector readBoreholes(String block) {
    Vector rows = new Vector();
    StringTokenizer lines = new StringTokenizer(block, "\r\n");
    while (lines.hasMoreTokens()) {
      String line = lines.nextToken();
      // Split on tabs only, so names and annotations may contain spaces.
      String[] values = line.split("\t");
      // A row needs name, x, y and z; shorter lines are skipped.
      if (values.length < 4)
        continue;
      String name = values[0].trim();
      if (name.length() == 0)
        continue;
      try {
        LabeledPoint3d p = new LabeledPoint3d(Double.parseDouble(values[1].trim()), Double.parseDouble(values[2].trim()),
            Double.parseDouble(values[3].trim()), name);
        // Example: "B1\t100\t200\t50\t-\tb1.las" gives (100, 200, 50) named B1, no comment because
        // of the "-", and tag "b1.las".
        if (values.length > 4 && values[4].trim().length() > 0 && values[4].trim().compareTo("-") != 0)
          p.comment = values[4].trim();
        if (values.length > 5 && values[5].trim().length() > 0)
          p.tag = values[5].trim();
        rows.add(p);
        // rows keeps every occurrence; the unique list keeps only the first point read for a name.
        if (boreholeNames.get(name) == null) {
          boreholes.add(p);
          boreholeNames.put(name, p);
        }
      }
      catch (NumberFormatException e) {
        // A row with a non-numeric coordinate is printed and skipped; the rest of the block is
        // still read.
        System.out.println("Invalid drill-log coordinates: " + line);
      }
    }
    return rows;
  }

  /** The triangles of a TIN record, three corners each, and their region ids if written. */
  private static Point3d[] triangles(TinRecord tin, int[] regions) {
    // Three fresh Point3d per triangle, corner k of triangle i at i * 3 + k; an index outside
    // points throws.
    Point3d[] result = new Point3d[tin.indices.size() * 3];
    for (int i = 0; i < tin.indices.size(); i++) {
      int[] triangle = (int[]) tin.indices.get(i);
      for (int k = 0; k < 3; k++) {
        Point3d p = (Point3d) tin.points.get(triangle[k]);
        result[i * 3 + k] = new Point3d(p.x, p.y, p.z);
      }
      // regions needs one slot per triangle; triangle[3] is 0 where no region was written.
      if (regions != null)
        regions[i] = triangle[3];
    }
    return result;
  }

  public Vector getBoreholes() {
    return boreholes;
  }

  /** The project file holds no BID column names: the ones of the loaded BID file are kept. */
  public String[] getBidColumnNames() {
    return MainApp.bidColumns;
  }

  /** the view settings of the objects (ViewBinding), in the order of the object tree they were saved from */
  public Vector getObjects3D() {
    return objects3D;
  }

  /** The names of the elements of the given type: TYPE_TIN, TYPE_SHAPE or TYPE_FAULT. */
  public Vector getNamesByType(int type) {
    // Returns the live lists, not copies; any other type gives null.
    if (type == TYPE_TIN)
      return tinNames;
    if (type == TYPE_SHAPE)
      return shapeNames;
    if (type == TYPE_FAULT)
      return faultNames;
    return null;
  }

  /** The TIN layer of the given name, built with its display settings and mesh; null if absent. */
  public TinViewObject getTin(String name) {
    TinRecord tin = (TinRecord) tinData.get(name);
    if (tin == null)
      return null;
    // A new dialog and layer are built on every call, so two calls give independent layers.
    TinDisplayDialog dialog = new TinDisplayDialog(MainApp.mainWindow, name);
    if (tin.layout != null)
      dialog.applySettings(tin.layout);
    TinViewObject layer = new TinViewObject(name, dialog);
    // A TIN without INDEXLIST leaves its layer without triangles.
    if (tin.indices.size() > 0) {
      // Region ids are passed only when at least one triangle had one; the others then carry 0.
      if (tin.hasRegions) {
        int[] regions = new int[tin.indices.size()];
        Point3d[] triangles = triangles(tin, regions);
        layer.setTrianglesWithIndices(triangles, regions);
      }
      else {
        layer.setTriangles(triangles(tin, null));
      }
    }
    return layer;
  }

  /** the TIN layers of the project, in file order */
  public Vector getTins() {
    Vector result = new Vector();
    // Built through getTin by name, so a repeated name yields the later record twice.
    for (int i = 0; i < tinNames.size(); i++)
      result.add(getTin((String) tinNames.get(i)));
    return result;
  }

  /** the shapefile layers of the project whose files can be read, in file order */
  public Vector getShapes() {
    Vector result = new Vector();
    for (int i = 0; i < shapeNames.size(); i++) {
      ShapeRecord shape = (ShapeRecord) shapeData.get(shapeNames.get(i));
      // Missing or unreadable files are reported and skipped, so the result can be shorter than
      // shapeNames.
      if (shape.url == null || !canRead(shape.url)) {
        System.out.println("Shape file not found: " + shape.url);
        continue;
      }
      // with its settings dialog, which the main window and the layer's menus use
      ShapefileLayer layer = GridSession.loadSurface(shape.name, shape.url, null, null, null);
      // The colour from the file is applied after loading.
      layer.setLayerColor(shape.color);
      result.add(layer);
    }
    return result;
  }

  /**
   * The drill-log maps of the project with their display settings. Their boreholes are taken
   * from the loaded drill-log table (MainApp.boreholes), so the boreholes must be loaded first.
   */
  public Vector getDrillLogs() {
    Vector result = new Vector();
    for (int i = 0; i < drillLogData.size(); i++) {
      DrillLogRecord record = (DrillLogRecord) drillLogData.get(i);
      DrillLogMap map = new DrillLogMap(record.name);
      // Each map gets its own settings dialog, filled from the record before it is attached.
      DrillMapSettingsDialog settings = new DrillMapSettingsDialog(MainApp.mainWindow, "");
      settings.setSelectedFieldIndex(record.column);
      settings.setPointColor(record.pointColor);
      settings.setNoLayerColor(record.noLayerColor);
      settings.setEndDepthColor(record.endDepthColor);
      settings.setSizeValue(record.depth);
      map.setDisplaySettings(settings);
      for (int k = 0; k < record.boreholes.size(); k++) {
        // Boreholes are looked up by name in MainApp.boreholes; names not loaded there are skipped
        // without a message.
        QuabebexProfile log = (QuabebexProfile) MainApp.boreholes.get(record.boreholes.get(k));
        if (log != null)
          map.addDrillLog(log);
      }
      // Called once, after all logs are added.
      map.reset();
      result.add(map);
    }
    return result;
  }

  /** The fault of the given name with its trace lines and meshes; null if absent. */
  public Fault getFault(String name) {
    for (int i = 0; i < faultData.size(); i++) {
      FaultRecord record = (FaultRecord) faultData.get(i);
      // The first record with that name wins; records without a name are skipped.
      if (record.name == null || record.name.compareTo(name) != 0)
        continue;
      // the fault with its plane settings (angle, direction, elevations), which its jobs read
      Fault fault = GridSession.createScalar(record.name, new Vector(), record.baseElevation, record.topElevation,
          record.direction, record.angle, record.topReference);
      fault.setLines(record.lines);
      // Each mesh is set only when it has triangles.
      if (record.sectionTin != null && record.sectionTin.indices.size() > 0)
        fault.setSectionTriangles(triangles(record.sectionTin, null));
      if (record.tin != null && record.tin.indices.size() > 0)
        fault.setTriangles(triangles(record.tin, null));
      fault.setElevations(record.angle, record.direction, record.baseElevation, record.topElevation);
      // Horizon names need both ids; one alone is not passed on.
      if (record.topUnitId != null && record.baseUnitId != null)
        fault.setHorizonNames(record.topUnitId, record.baseUnitId);
      return fault;
    }
    return null;
  }

  /** the faults of the project, in file order */
  public Vector getFaults() {
    Vector result = new Vector();
    // Each fault is built by name through getFault, so a repeated name gives the first matching
    // record each time.
    for (int i = 0; i < faultData.size(); i++)
      result.add(getFault(((FaultRecord) faultData.get(i)).name));
    return result;
  }

  /**
   * The cross-sections of the project: their vertices, at the boreholes of the loaded drill-log
   * table (MainApp.boreholes) where the name is known, their named lines and their background
   * image.
   */
  public Vector getProfileViews() {
    Vector result = new Vector();
    for (int i = 0; i < profileData.size(); i++) {
      ProfileRecord record = (ProfileRecord) profileData.get(i);
      // vertical slices are taken by getVerticalSlices
      if (isSlice(record))
        continue;
      ProfileEditor section = new ProfileEditor(record.name);
      section.setConstructed(record.constructed);
      for (int k = 0; k < record.vertices.size(); k++) {
        LabeledPoint3d p = (LabeledPoint3d) record.vertices.get(k);
        // Example: a hole at (100, 200) and a vertex at (100, 200) add the hole itself; a vertex
        // at (100.5, 200) adds the hole at the vertex position; a name not loaded adds a plain
        // point.
        QuabebexProfile hole = (QuabebexProfile) MainApp.boreholes.get(p.label);
        if (hole == null)
          section.addPoint(new Point2D.Double(p.x, p.y));
        else if (Math.abs(hole.getEasting() - p.x) < 1e-6 && Math.abs(hole.getNorthing() - p.y) < 1e-6)
          section.addQuabebex(hole);
        else
          section.addQuabebexAt(hole, p.x, p.y);
      }
      section.setLines(record.lines);
      section.setLineNames(record.lineNames);
      // The background needs a readable file; its box runs from START to END along the section and
      // from ZMIN to ZMAX in height.
      if (record.backgroundUrl != null && canRead(record.backgroundUrl))
        section.setBackgroundImage(JaiImageLoader.loadImage(record.backgroundUrl),
            new Bounds(record.start, record.zMin, record.end, record.zMax), record.backgroundUrl);
      result.add(section);
    }
    return result;
  }

  /**
   * The geological units of the project: their lines, additional points, base and top meshes and
   * grids.
   */
  public Vector getUnits() {
    Vector result = new Vector();
    for (int i = 0; i < unitData.size(); i++) {
      UnitRecord record = (UnitRecord) unitData.get(i);
      // A new unit and settings dialog on each call, so units from two calls are distinct objects.
      GeologicalUnit unit = new GeologicalUnit(record.name, new LayerSettingsDialog(record.name));
      if (record.label != null)
        unit.setLabel(record.label);
      if (record.settings != null)
        unit.setExtraData(record.settings);
      // Lines, points, meshes and grids are each applied only when the file had them; the base
      // mesh is passed with true, the top with false.
      if (record.lines.size() > 0)
        unit.addUnits(record.lines, false);
      if (record.additionPoints.size() > 0)
        unit.setAdditionPointArray((Point3d[]) record.additionPoints.toArray(new Point3d[0]));
      if (record.base != null && record.base.indices.size() > 0)
        unit.setUnits(triangles(record.base, null), true);
      if (record.top != null && record.top.indices.size() > 0)
        unit.setUnits(triangles(record.top, null), false);
      // baseGrid and topGrid are passed as written, not resolved by toPath.
      if (record.baseGrid != null)
        unit.openPath(record.baseGrid);
      if (record.topGrid != null)
        unit.loadSecondary(record.topGrid);
      result.add(unit);
    }
    return result;
  }

  /** the Voronoi diagrams of the project, built again from their points */
  public Vector getVoronoiDiagrams() {
    Vector result = new Vector();
    for (int i = 0; i < voronoiNames.size(); i++) {
      String name = (String) voronoiNames.get(i);
      ExportLayer diagram = new ExportLayer(name, new VoronoiDialog(MainApp.mainWindow, name));
      // The points are set before build, which makes the diagram from them.
      diagram.setPoints((Vector) voronoiPoints.get(i));
      diagram.build();
      result.add(diagram);
    }
    return result;
  }

  /** the 2D geometries of the project with their polygons and lines, in file order */
  public Vector getGeometries() {
    Vector result = new Vector();
    for (int i = 0; i < geometryData.size(); i++) {
      GeometryRecord record = (GeometryRecord) geometryData.get(i);
      Geometry2DLayer layer = new Geometry2DLayer(record.name, record.unitName);
      layer.setMainColor(record.mainColor);
      layer.setSecondColor(record.secondColor);
      layer.setStrokeWidth(record.stroke);
      // An empty polygon list is not passed; lines are always set, even when empty.
      if (record.polygons.size() > 0)
        layer.addPolygons(record.polygons, false);
      layer.setLines(record.lines);
      result.add(layer);
    }
    return result;
  }

  /** the grid layers of the project whose grid files can be read, in file order */
  public Vector getGridViews() {
    Vector result = new Vector();
    for (int i = 0; i < gridData.size(); i++) {
      String[] grid = (String[]) gridData.get(i);
      // A skipped grid still advances i, so gridLayouts.get(i) below stays paired with this grid.
      if (grid[1] == null || !canRead(grid[1])) {
        System.out.println("Grid file not found: " + grid[1]);
        continue;
      }
      ElevationGrid values = new ElevationGrid(grid[1], false);
      GridLayout2 style = (GridLayout2) gridLayouts.get(i);
      SurfaceImage image = new SurfaceImage(style.color1, style.color2, style.color3, style.classInterval,
          style.transparency2D, style.shadingLevel, style.type, values, false);
      HeightGridLayer layer = new HeightGridLayer(grid[0]);
      layer.setData(image);
      // The legend is made from the grid's raw values, and the reference grid below is a copy of
      // them.
      layer.setLegend(new PointDataStatistics(values.getRawValues()));
      layer.setReferenceGrid(values.copy());
      layer.setDisplaySettings(style);
      result.add(layer);
    }
    return result;
  }

  /** the image maps of the project whose images can be read, in file order */
  public Vector getImageMaps() {
    Vector result = new Vector();
    for (int i = 0; i < mapData.size(); i++) {
      MapRecord map = (MapRecord) mapData.get(i);
      // A map also needs its WORLDINFO; without one it is reported as not found.
      if (map.url == null || !canRead(map.url) || map.geoRef == null) {
        System.out.println("Image map not found: " + map.url);
        continue;
      }
      RasterMap layer = new RasterMap(map.name);
      layer.setImageAndGeoRef(JaiImageLoader.loadImage(map.url), map.geoRef);
      layer.setFileName(map.url);
      layer.setElevation(map.elevation);
      result.add(layer);
    }
    return result;
  }

  public LogLayout getSingleLogLayout() {
    return singleLogLayout;
  }

  public LogLayout getSyntheticLogLayout() {
    return syntheticLogLayout;
  }

  public CrossSectionLayout getCrossSectionLayout() {
    return crossSectionLayout;
  }

  /** The project file holds no exaggerations: the current ones of the program are kept. */
  public float getVerticalExaggeration() {
    return MainApp.threeDExaggeration;
  }

  public float getSectionExaggeration() {
    return MainApp.sectionExaggeration;
  }

  /**
   * The geofactor grids of the project whose grid files can be read, each built by
   * GridSession.loadGridView from its layout, with its sub folder and, for a rating result, its
   * SMCA decision read from the decision file.
   */
  public Vector getGeoFactorViews() {
    Vector result = new Vector();
    for (int i = 0; i < geoFactorData.size(); i++) {
      GeoFactorRecord record = (GeoFactorRecord) geoFactorData.get(i);
      if (record.url == null || !canRead(record.url)) {
        System.out.println("Geofactor grid not found: " + record.url);
        continue;
      }
      // The decision file is only looked for on disk, not in a package; when it can't be read or
      // parsed the view is still loaded, without a data source.
      if (record.decisionUrl != null && new File(record.decisionUrl).canRead()) {
        try {
          record.layout.dataSource = new DecisionInfoParser(record.decisionUrl).getDecisionInfo();
          record.layout.dataSource.setFilePath(record.decisionUrl);
        }
        catch (Exception e) {
          System.out.println("Invalid decision file: " + record.decisionUrl);
        }
      }
      // A view that fails to load is skipped without a message.
      GridView view = GridSession.loadGridView(record.name, record.url, record.layout);
      if (view == null)
        continue;
      view.subFolder = record.subFolder;
      result.add(view);
    }
    return result;
  }

  /** the voxel models of the project whose files can be read, built with their VOXELLAYOUT */
  public Vector getVoxels() {
    Vector result = new Vector();
    for (int i = 0; i < voxelData.size(); i++) {
      VoxelRecord record = (VoxelRecord) voxelData.get(i);
      if (record.url == null || !canRead(record.url)) {
        System.out.println("Voxel model not found: " + record.url);
        continue;
      }
      VoxelModel voxel = GridSession.createVoxelModel(record.name, record.url, record.attribute2, record.attribute,
          record.colorField, record.saturationField, record.legend, record.zIndex);
      // A model that createVoxelModel returns as null is left out.
      if (voxel != null)
        result.add(voxel);
    }
    return result;
  }



  /** The geological unit of that name (case ignored), or null. */
  public GeologicalUnit getUnit(String name) {
    // Builds every unit anew on each call and returns the first match; a unit it returns is not
    // one from an earlier getUnits list.
    Vector units = getUnits();
    for (int i = 0; i < units.size(); i++) {
      GeologicalUnit unit = (GeologicalUnit) units.get(i);
      if (unit.getName().compareToIgnoreCase(name) == 0)
        return unit;
    }
    return null;
  }


  /**
   * The numeric borehole values of the project, each with its parameter, reference height and
   * values; the main window attaches its boreholes.
   */
  public Vector getNumericalValues() {
    Vector result = new Vector();
    for (int i = 0; i < parameterData.size(); i++) {
      ParameterRecord record = (ParameterRecord) parameterData.get(i);
      ParameterDialog settings = new ParameterDialog(MainApp.mainWindow, record.parameter);
      settings.setParameterText(record.parameter);
      settings.setDialogTitle(record.name);
      DimensionElement values = new DimensionElement(record.name, settings, record.points);
      values.attachGrid(null, record.parameter, record.referenceHeight);
      // Built only after attachGrid has given it the parameter and reference height.
      values.build();
      result.add(values);
    }
    return result;
  }

  /**
   * Whether a cross-section is a vertical slice: the section the main window makes for a slice
   * shows its file as the background of a two-point trace, unconstructed and without lines.
   */
  private static boolean isSlice(ProfileRecord record) {
    return record.backgroundUrl != null && !record.constructed && record.vertices.size() == 2 && record.lines.isEmpty();
  }

  /**
   * The vertical slices of the project whose files are found: the file, and the box from the
   * start to the end of the slice's trace and from its ZMIN to its ZMAX.
   */
  public Vector getVerticalSlices(MainFrame frame) {
    Vector result = new Vector();
    for (int i = 0; i < profileData.size(); i++) {
      ProfileRecord record = (ProfileRecord) profileData.get(i);
      if (!isSlice(record))
        continue;
      // isSlice guarantees exactly two vertices here.
      LabeledPoint3d start = (LabeledPoint3d) record.vertices.firstElement();
      LabeledPoint3d end = (LabeledPoint3d) record.vertices.lastElement();
      // The start fills the first three slots and the end the last three, unsorted: start (0, 0),
      // end (100, 50), ZMIN -20 and ZMAX 10 give (0, 0, -20) to (100, 50, 10).
      BoundingBox box = new BoundingBox(start.x, start.y, record.zMin, end.x, end.y, record.zMax);
      VerticalSliceDialog slice = GridSession.createVerticalSlice(record.name, record.backgroundUrl, box, frame);
      if (slice != null)
        result.add(slice);
    }
    return result;
  }
}
