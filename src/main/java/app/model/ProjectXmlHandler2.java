package app.model;

import app.CrossSectionLayout;
import app.LogLayout;
import app.MainApp;
import app.TinLayout;
import app.dialog.TinDisplayDialog;
import app.math.LabeledPoint3d;
import app.math.Point3d;
import app.ui.MainFrame;
import app.ui2.FileNameUtils;
import contour.ShapeDataset;
import profile.Fault;
import profile.ShapefileLayer;
import profile.TinViewObject;

import java.awt.Color;
import java.io.File;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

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
  public static final int TYPE_SECTION = 22;

  public boolean parsed = false;

  private StringBuffer text = new StringBuffer();
  private String fileName;

  private Vector boreholes = new Vector();
  private Hashtable boreholeNames = new Hashtable();
  private Vector bidColumnNames = new Vector();
  private Vector tinNames = new Vector();
  private Hashtable tinData = new Hashtable();
  private Vector shapeNames = new Vector();
  private Hashtable shapeData = new Hashtable();
  private Vector sectionNames = new Vector();
  private Vector objects3D = new Vector();

  private LogLayout singleLogLayout = null;
  private LogLayout syntheticLogLayout = null;
  private CrossSectionLayout crossSectionLayout = null;
  private float verticalExaggeration = 1.0f;
  private float sectionExaggeration = 1.0f;

  /** state of the element being read */
  private String logLayoutParent = null;
  private LogLayout currentLogLayout = null;
  private TinRecord currentTin = null;
  private boolean inSettings = false;

  /** a TIN read from a TINOBJECT element */
  private static class TinRecord {
    String name;
    TinLayout layout = null;
    Vector points = new Vector();
    Vector indices = new Vector();
    boolean hasRegions = false;
  }

  /** a shapefile layer read from a SHPVIEWOBJECT element */
  private static class ShapeRecord {
    String name;
    String url;
    Color color;
  }

  public ProjectXmlHandler2(String fileName) throws Exception {
    this.fileName = fileName;
    File file = new File(fileName);
    if (!file.canRead())
      throw new Exception("Can not read " + fileName);
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setValidating(false);
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    SAXParser parser = factory.newSAXParser();
    parser.parse(file, this);
    parsed = true;
  }

  /** A path written as file://path, made absolute against the project's folder if relative. */
  private String toPath(String url) {
    if (url == null)
      return null;
    String path = url.replaceAll("file://", "");
    if (path.length() == 0)
      return null;
    File f = new File(path);
    if (!f.isAbsolute()) {
      File parent = new File(fileName).getAbsoluteFile().getParentFile();
      if (parent != null && new File(parent, path).exists())
        return new File(parent, path).getPath();
    }
    return path;
  }

  private static boolean bool(Attributes a, String name, boolean def) {
    String v = a.getValue(name);
    return v == null ? def : Boolean.valueOf(v.trim()).booleanValue();
  }

  private static float number(Attributes a, String name, float def) {
    try {
      return Float.parseFloat(a.getValue(name).trim());
    }
    catch (Exception e) {
      return def;
    }
  }

  private static Color color(Attributes a, String name, Color def) {
    try {
      return new Color(Integer.parseInt(a.getValue(name).trim()), true);
    }
    catch (Exception e) {
      return def;
    }
  }

  @Override
  public void characters(char[] buffer, int offset, int length) {
    text.append(buffer, offset, length);
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes a) {
    text = new StringBuffer();
    String tag = qName.toUpperCase();
    if (tag.equals("SETTINGS")) {
      inSettings = true;
    }
    else if (tag.equals("SVP_FILE")) {
      MainApp.gvsFile = toPath(a.getValue("URL"));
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
    else if (inSettings && tag.equals("SELECTED_ATTRIBUTE")) {
      MainApp.selectedAttribute = a.getValue("NAME");
    }
    else if (inSettings && tag.equals("MODELLIMITS")) {
      MainApp.setMinPointDistance(number(a, "MINPOINTDISTANCE", (float) MainApp.getMinPointDistance()));
      MainApp.setMaxLenseBoundaryDistance(number(a, "MAXLENSEBOUNDARYDISTANCE", (float) MainApp.getMaxLenseBoundaryDistance()));
      MainApp.setMaxZDistance(number(a, "MAXZDISTANCE", (float) MainApp.getMaxZDistance()));
      MainApp.setMinModelDepth(number(a, "MINMODELDEPTH", (float) MainApp.getMinModelDepth()));
      MainApp.setMaxModelHeight(number(a, "MAXMODELHEIGHT", (float) MainApp.getMaxModelHeight()));
    }
    else if (tag.equals("SINGLELOGLAYOUT") || tag.equals("SINGLESYNTHETICLOGLAYOUT")) {
      logLayoutParent = tag;
    }
    else if (tag.equals("DRILL_LOGLAYOUT") && logLayoutParent != null) {
      LogLayout layout = new LogLayout();
      layout.column1 = null;
      layout.width = number(a, "WIDTH", layout.width);
      layout.height = number(a, "WIDTH3D", layout.height);
      layout.labelVisible = bool(a, "LABEL", layout.labelVisible);
      layout.wholeText = bool(a, "WHOLETEXT", layout.wholeText);
      layout.depthLabel = bool(a, "DEPTHLABEL", layout.depthLabel);
      layout.relative = bool(a, "RELATIV", layout.relative);
      layout.absolute = bool(a, "ABSOLUT", layout.absolute);
      layout.fontSize = (int) number(a, "FONTSIZE", layout.fontSize);
      currentLogLayout = layout;
    }
    else if (tag.equals("LOGCOLUMN") && currentLogLayout != null) {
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
      currentTin = new TinRecord();
      currentTin.name = a.getValue("NAME");
    }
    else if (tag.equals("TINLAYOUT") && currentTin != null) {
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
      ShapeRecord shape = new ShapeRecord();
      shape.name = a.getValue("NAME");
      shape.url = toPath(a.getValue("URL"));
      shape.color = color(a, "COLOR", Color.GRAY);
      shapeNames.add(shape.name);
      shapeData.put(shape.name, shape);
    }
    else if (tag.equals("FAULTOBJECT") || tag.equals("PROFILVIEWOBJECT")) {
      if (a.getValue("NAME") != null)
        sectionNames.add(a.getValue("NAME"));
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) {
    String tag = qName.toUpperCase();
    if (tag.equals("SETTINGS")) {
      inSettings = false;
    }
    else if (tag.equals("DRILL_LOGLAYOUT") && currentLogLayout != null) {
      if ("SINGLELOGLAYOUT".equals(logLayoutParent))
        singleLogLayout = currentLogLayout;
      else
        syntheticLogLayout = currentLogLayout;
      currentLogLayout = null;
    }
    else if (tag.equals("SINGLELOGLAYOUT") || tag.equals("SINGLESYNTHETICLOGLAYOUT")) {
      logLayoutParent = null;
    }
    else if (tag.equals("POINTS") && currentTin != null) {
      StringTokenizer lines = new StringTokenizer(text.toString(), "\r\n");
      while (lines.hasMoreTokens()) {
        StringTokenizer values = new StringTokenizer(lines.nextToken());
        if (values.countTokens() < 3)
          continue;
        currentTin.points.add(new Point3d(Double.parseDouble(values.nextToken()),
            Double.parseDouble(values.nextToken()), Double.parseDouble(values.nextToken())));
      }
    }
    else if (tag.equals("INDEXLIST") && currentTin != null) {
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
          currentTin.hasRegions = true;
        }
        currentTin.indices.add(triangle);
      }
    }
    else if (tag.equals("TINOBJECT") && currentTin != null) {
      tinNames.add(currentTin.name);
      tinData.put(currentTin.name, currentTin);
      currentTin = null;
    }
    else if (tag.equals("BOHRKOORDINATEN")) {
      readBoreholes(text.toString());
    }
  }

  /**
   * Lines of "name x y z annotation [LAS file]", tab separated; an annotation of "-" stands for
   * none. A borehole listed more than once is kept once.
   */
  private void readBoreholes(String block) {
    StringTokenizer lines = new StringTokenizer(block, "\r\n");
    while (lines.hasMoreTokens()) {
      String line = lines.nextToken();
      String[] values = line.split("\t");
      if (values.length < 4)
        continue;
      String name = values[0].trim();
      if (name.length() == 0 || boreholeNames.get(name) != null)
        continue;
      try {
        LabeledPoint3d p = new LabeledPoint3d(Double.parseDouble(values[1].trim()), Double.parseDouble(values[2].trim()),
            Double.parseDouble(values[3].trim()), name);
        if (values.length > 4 && values[4].trim().length() > 0 && values[4].trim().compareTo("-") != 0)
          p.comment = values[4].trim();
        if (values.length > 5 && values[5].trim().length() > 0)
          p.tag = values[5].trim();
        boreholes.add(p);
        boreholeNames.put(name, p);
      }
      catch (NumberFormatException e) {
        System.out.println("Invalid drill-log coordinates: " + line);
      }
    }
  }

  /** The triangles of a TIN record, three corners each, and their region ids if written. */
  private static Point3d[] triangles(TinRecord tin, int[] regions) {
    Point3d[] result = new Point3d[tin.indices.size() * 3];
    for (int i = 0; i < tin.indices.size(); i++) {
      int[] triangle = (int[]) tin.indices.get(i);
      for (int k = 0; k < 3; k++) {
        Point3d p = (Point3d) tin.points.get(triangle[k]);
        result[i * 3 + k] = new Point3d(p.x, p.y, p.z);
      }
      if (regions != null)
        regions[i] = triangle[3];
    }
    return result;
  }

  public Vector getBoreholes() {
    return boreholes;
  }

  public Vector getBidColumnNames() {
    return bidColumnNames;
  }

  public Vector getObjects3D() {
    return objects3D;
  }

  /** The names of the elements of the given type: TYPE_TIN, TYPE_SHAPE or TYPE_SECTION. */
  public Vector getNamesByType(int type) {
    if (type == TYPE_TIN)
      return tinNames;
    if (type == TYPE_SHAPE)
      return shapeNames;
    if (type == TYPE_SECTION)
      return sectionNames;
    return null;
  }

  /** The TIN layer of the given name, built with its display settings and mesh; null if absent. */
  public TinViewObject getTin(String name) {
    TinRecord tin = (TinRecord) tinData.get(name);
    if (tin == null)
      return null;
    TinDisplayDialog dialog = new TinDisplayDialog(MainApp.mainWindow, name);
    if (tin.layout != null)
      dialog.applySettings(tin.layout);
    TinViewObject layer = new TinViewObject(name, dialog);
    if (tin.indices.size() > 0) {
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
    for (int i = 0; i < tinNames.size(); i++)
      result.add(getTin((String) tinNames.get(i)));
    return result;
  }

  /** the shapefile layers of the project whose files can be read, in file order */
  public Vector getShapes() {
    Vector result = new Vector();
    for (int i = 0; i < shapeNames.size(); i++) {
      ShapeRecord shape = (ShapeRecord) shapeData.get(shapeNames.get(i));
      if (shape.url == null || !new File(shape.url).canRead()) {
        System.out.println("Shape file not found: " + shape.url);
        continue;
      }
      ShapefileLayer layer = new ShapefileLayer(shape.name, new ShapeDataset(shape.url));
      layer.setLayerColor(shape.color);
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

  public float getVerticalExaggeration() {
    return verticalExaggeration;
  }

  public float getSectionExaggeration() {
    return sectionExaggeration;
  }

  /*
   * The layer kinds below are not read back from the file yet: their lists stay empty and
   * getSection finds nothing.
   */
  private Vector emptyList() {
    return new Vector();
  }

  public Vector getDrillLogs() {
    return emptyList();
  }

  public Vector getGridViews() {
    return emptyList();
  }

  public Vector getGeoFactorViews() {
    return emptyList();
  }

  public Vector getVoxels() {
    return emptyList();
  }

  public Vector getGeometries() {
    return emptyList();
  }

  public Vector getUnits() {
    return emptyList();
  }

  public Vector getVoronoiDiagrams() {
    return emptyList();
  }

  public Vector getNumericalValues() {
    return emptyList();
  }

  public Vector getSections() {
    return emptyList();
  }

  public Vector getProfileViews() {
    return emptyList();
  }

  public Vector getVerticalSlices(MainFrame frame) {
    return emptyList();
  }

  public Vector getImageMaps() {
    return emptyList();
  }

  public Fault getSection(String name) {
    return null;
  }

  public String getFileName() {
    return FileNameUtils.getFileName(fileName);
  }
}
