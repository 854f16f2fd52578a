package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

import app.MainApp;
import app.dialog.DescriptiveStatisticsDialog;
import app.dialog.GeoFactorDialog;
import app.dialog.RasterCorrelationDialog;
import app.filter.ui.DimensionDialog;
import app.math.Point3d;
import app.profile.ProfileTool;
import app.profile.ProfileType;
import profile.ui.ModelViewerDialog;
import profile.ui.ProfileTypeDialog;
import app.render.VertexBatch;
import app.ui2.ColorRamp;
import app.ui2.FileNameUtils;
import app.ui2.LegendPanel;
import app.ui2.LegendPanel3;
import app.ui2.MathUtil;
import app.ui2.BoundingBox;
import app.ui2.PointDataStatistics;
import app.ui2.WorldInfo;
import app.weights.DecisionDocument;
import app.ui4.AppDialog;
import app.GeoFactorLayout;
import contour.ElevationGrid;
import contour.PiecewiseCurve;
import contour.SurfaceImage;

/**
 * Map layer for one geo-factor grid: it keeps the display settings, the 2D isolines, the 3D
 * surface image and the optional profile tool and SMCA decision that belong to the grid.
 */
public class GridView extends Layer {
	
	
 private float[] defaultColor = {0.5f,0.5f,0.5f,1f};
 // Class attributes
 /** Graphical display of the legend */
 LegendPanel3 legendPanel = null;
 private ColorRamp colorScale = null;
 private VertexBatch legendUpdater = null;
 private JPopupMenu popupMenu = null;
 JFrame frame = null;
 private JMenuItem legendItem = null;
 private JMenuItem statisticsItem = null;
 private JMenuItem clipItem = null;
 private JMenuItem correlationItem = null;
 private JMenuItem editSmcaItem = null;
 private JMenuItem profileItem = null;
 private JMenuItem filterItem = null;
 GeoFactorDialog gridDialog = null;
 GeoFactorLayout settings = null;
 /**
  * The restore point for resetToSaved. It can be replaced by setSavedSettings.
  */
 private GeoFactorLayout savedSettings = null;
 /**
  * The first settings ever set. resetToInitial returns to them.
  */
 private GeoFactorLayout initialSettings = null;
 DescriptiveStatisticsDialog exportHelper = null;
 RasterCorrelationDialog spatialHelper = null;
 private ProfileTypeDialog overlayWindow = null;
 /** Dialog for dimension management */
 private DimensionDialog filterDialog = null;
 /** Filename of the grid */
 protected String gridUrl = null;
 /** Directory for SMCA information, is used to save the table configuration at project save */
 protected String ascUrl = null;
 /** Descision of the SMCA method */
 protected String decisionUrl = null;
 /** Elevation grid */
 ElevationGrid grid = null;
 /** Secondary grid of dominant parameter */
 private ElevationGrid secondaryGrid = null;
 /** Transformed geo parameter grid visible in the 3D scene*/
 private SurfaceImage gridResult;
 /** Range of the data */
 PointDataStatistics legendModel = null;
 /** Tile information */
 private WorldInfo extent;
 /** Isolines of the grid, each entry holds the level and its contours */
 private Vector isolines = null;
 /** Array of all isolines and their associated values
  * 2 Vectors*/
 private Vector isolineList = null;
 /** The actual distance of the current isolines */
 private float isolineInterval = 0;
 /**
  * The first decision ever set. restoreOriginalDecision returns to it.
  */
 private DecisionDocument originalDecision = null;
 /**
  * The restore point for restoreDecision. It can be replaced by setInitialDecision.
  */
 private DecisionDocument decisionBackup = null;
 /** SMCA configuration */
 private DecisionDocument decision = null;
 /** Profile tool*/
 private ProfileTool profile = null;

 /** Rating method dialog */
 private AppDialog smcaDialog = null;
 /** Profile/ Model viewer and creator - defines the input profiles */
 private ModelViewerDialog profileDialog = null;

 /**
  * Creates a new GridView.
  * @param name
  */
 public GridView(String name) {
  this.name = name;
  this.kind = ElementKind.RASTER; //for 3D
  frame = new JFrame(MainApp.getAppTitle());

  // The legend window is built once and kept hidden until requested.
  legendPanel = new LegendPanel3();
  legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName());
  JScrollPane scroller = new JScrollPane(legendPanel);
  frame.getContentPane().add(scroller, BorderLayout.CENTER);
  frame.setSize(300, 500);
  frame.setVisible(false);
  frame.setIconImage(MainApp.logoImage);
  frame.getContentPane().validate();
 }

 /**
  * Creates the right mouse popup menu of the layer.
  * @return
  */
 public JPopupMenu createPopupMenu() {
  // The menu is built only once, so the SMCA and profile entries reflect whether a decision or
  // profile existed at the first call.
  if (popupMenu != null)
   return popupMenu;
  popupMenu = new JPopupMenu("- Geofaktor -");
  popupMenu.setBorderPainted(true);

  popupMenu.add(createSettingsItem());

  legendItem = createLegendItem();
  popupMenu.add(legendItem);
  
  JMenuItem exportRasterItem = new JMenuItem(MainApp.localize("Raster speichern"));
  exportRasterItem.addActionListener(new ExportRasterAction(this));

  statisticsItem = createStatisticsItem();
  popupMenu.add(statisticsItem);

  correlationItem = createCorrelationItem();
  popupMenu.add(correlationItem);

  clipItem = createClipItem();
  // Clipping and raster export are offered only while editing and exports are not hidden. The export item is
  // created either way.
  if (!MainApp.hideEditAndExport)
	  popupMenu.add(clipItem);

  filterItem = createFilterItem();
  popupMenu.add(filterItem);


  if (decision != null) {
   editSmcaItem = createSmcaItem();
   popupMenu.add(editSmcaItem);
  }
  if (profile != null) {
   profileItem = createProfileItem();
   popupMenu.add(profileItem);
  }
  if (!MainApp.hideEditAndExport)
	  popupMenu.add(exportRasterItem);
  // A heavyweight popup, so it can appear above heavyweight components such as the GL canvas.
  popupMenu.setLightWeightPopupEnabled(false);
  return popupMenu;
 }
 
 /**
  * Update the vertex array no. 2. When the legend is rebuild after a normalization, the array changes its dimensions.
  */
 private void refreshLegend(){
	 if (grid == null) return;
	 legendUpdater = grid.buildMesh();
 }
 
 /**
  * Runs the associated GeoFactorDialog or GridDialog
  * 
  */
 @Override
 public void settingsDialog() {
  if (gridDialog == null) {
   gridDialog = new GeoFactorDialog(MainApp.mainWindow, grid, getName());
  }
	 
  gridDialog.setGeoFactor(this);
  gridDialog.loadSettings(settings);
  // Settings are re-applied only when the dialog reports OK.
  if (gridDialog.getStatus() == "OK") {
   refresh();
  }
 }
 
 /**
  * Sets a new name to the view and the associated dialog, if there is one
  */
 @Override
 public void rename(String title) {
	 super.rename(title);
	 // Keeps the dialog title in sync with the layer name.
	 if (gridDialog != null){
		 gridDialog.setTitle(title);
	 }
  }

 /**
 * Creates a context menu for the 3D-Layer in sqrL-tree
 */
@Override
public JPopupMenu getPopupMenu(Component caller) {
	return createPopupMenu();
}

/**
 * Draws the isolines onto the 2D canvas of the tile viewer
 */
@Override
public void draw(Graphics g, Point2D.Double orig) {
 double leftX = orig.x;
 double topZ = orig.y;
 Graphics2D g2D = (Graphics2D) g;
 if (settings.contours2D) {
  isolineList = null;
  isolineList = isolines;

  if (isolineList != null) {
   for (int i = 0; i < isolineList.size(); i++) {
    Vector onecontour = (Vector) isolineList.get(i);
    Vector multicontour = (Vector) onecontour.get(1);
    float level = (Float) onecontour.get(0);
    // colorScale is set whenever isolines are built, in both setIsolineInterval and
    // buildIsolineVectors.
    g2D.setColor(colorScale.colorAt(level));
    if (multicontour != null) {
     for (int j = 0; j < multicontour.size(); j++) {

      Vector singlecontour = (Vector) multicontour.get(j);

      // Each contour is drawn as a polyline of consecutive segments. A contour with a single point
      // draws nothing.
      for (int k = 0; k < singlecontour.size() - 1; k++) {
       Point3d p1 = (Point3d) singlecontour.get(k);
       Point3d p2 = (Point3d) singlecontour.get(k + 1);
       // World to screen: x is measured from the left edge and y from the top, flipped because
       // world y grows upward. Both are divided by scale. Example: origin (1000, 5000),
       // scale 10, point (1250, 4800) gives pixel (25, 20).
       g2D.drawLine((int) ((p1.x - leftX) / scale), (int) ((topZ - p1.y) / scale), (int) ((p2.x - leftX) / scale), (int) ((topZ - p2.y) / scale));
      }
     }
    }
   }
  }

 }

 }

 // ------------------------------------------------------------------------
 // Getters

 @Override
public void draw3d(GL2 gl, GLU glu, int pickId, double exaggeration, boolean force) {
	
}

/**
  * Returns the scalar field displayed by the associated 2D-tile.
  */
 @Override
 public BufferedImage getImage() {
  if (gridResult == null) return null;
  if (!settings.surfaceOn2D) return null;
  return gridResult.getImage();
 }

 /**
  * Returns all settings associated to the field.
  */
 public GeoFactorLayout getSettings() {
  return settings;
 }

 /**
  * Gets the value at the given coordinate and shows the profile type found there, if any.
  * @param x
  * @param y
  */
 @Override
 public String getInfoText(double x, double y) {
  String ausgabe = null;
  double val = grid.sampleAt(x, y);
  // Values of 1e32 or more count as no data. Then the text stays null.
  if (val < 1e+32) {
	  ausgabe = Float.toString((float) val);
  }
  if (profile != null) {
   // secondaryGrid must be set whenever a profile tool is registered.
   double val2 = secondaryGrid.sampleNearest(x, y);
   if (val2 < 1e+32) {
    String m = Float.toString((float) val2);
    ProfileType profile_t = null;
    for (int i = 0; i < profile.getOutputProfiles().size(); i++) {
	    ProfileType candidate = (ProfileType) profile.getOutputProfiles().get(i);
	    // Profile types are matched by comparing their name with the cell value printed as a
	    // float. When several match, the last one wins. A copy is shown so the dialog does not
	    // edit the tool's list.
	    if (candidate.getName().compareTo(m) == 0) profile_t = candidate.copy();
	   } // for      
    if (profile_t != null) {
     // The dialog is created once and afterwards only gets the new profile, so its legend and
     // flags keep their first values.
     if (overlayWindow == null) {
      boolean t = false;
      if (profile.secondParameter != null
       && !profile.secondParameter.equals(""))
       t = true;
      
      LegendPanel lp = null;
      ColorRamp colo = null;
      // Legend source: voxel profiles use their voxel legend, or else the model color ramp. Model
      // profiles use the model legend. When nothing is available, an empty LegendPanel is used.
      if (profile.sourceType.equals("voxel")) {
       lp = profile.voxelValues;
       if (lp == null) {
    	   colo = profile.modelSource;
         if (colo == null) 
         lp = new LegendPanel();
       }
      } else if (profile.sourceType.equals("model")) 
       lp = profile.modelValues;
      else 
       lp = new LegendPanel();
           overlayWindow = new ProfileTypeDialog(profile_t, profile.relZMin, profile.relZMax, t, lp, colo, profile.mapName);
      overlayWindow.toFront();
     } else {
      overlayWindow.setProfile(profile_t);
      overlayWindow.toFront();
     }
    }
    return ausgabe;
   }
  }
  return ausgabe;
 }

 /**
  * Returns an object of all settings that reflect the properties of this layer.
  * The returned object can be used by the GeoField- Settings Dialog to construct
  * a representation of the settings in GeoDialog.
  * @return Any Object
  */
 @Override
 public Object getStyle() {
  return settings;
 }

 /**
  * Returns the class that stores the gradient of the data.
  * @return Statistics analysis
  */
 @Override
 public PointDataStatistics getLegend() {
  return this.legendModel;
 }

 /**************************************************/
 /****************Standard Drawable Getters*********/
 /**************************************************/
  /**
  * Returns the URL of the grid data set.
  * @return
  */
 public String getGridUrl() {
  return this.gridUrl;
 }

 /** The decision file written beside the project (see write). */
 public String getFileUrl() {
  return this.ascUrl;
 }

 public void setFileUrl(String url) {
  this.ascUrl = url;
 }

 public ColorRamp getColorScale() {
  return this.colorScale;
 }

 public void setColorScale(ColorRamp scale) {
  this.colorScale = scale;
 }

 /**
  * Returns the profile instance for the view.
  * @return
  */
 public ProfileTool getProfile() {
  return this.profile;
 }

 /**
  * Returns the search space definition associated with a SMCA field.
  * @return
  */
 public DecisionDocument getDecision() {
  return this.decision;
 }

 public double getMinValue() {
  return settings.minValue;
 }

 
 public double getMaxValue() {
  return settings.maxValue;
 }

 
 /**
  * The transfer function of the geofactor, with its lower and upper bound.
  */
 public PiecewiseCurve getRange() {
  return settings.objectiveFunction;
 }

 /**
  * Cell size, origin and the number of columns and rows of the grid: grids with equal keys have
  * cells at the same places.
  */
 public String getGeometryKey() {
  return grid.getCellSize() + " " + grid.getOriginX() + " " + grid.getOriginY() + " " + grid.getXCoords().length + " "
    + grid.getYCoords().length;
 }

 public boolean isResult() {
  return settings.decisionMode;
}

 /**
  * Creates a legend panel representing the theme settings of the grid viewer.
  * @return
  */
 public LegendPanel3 buildLegend() {
  // With useGradient the layer gets a 256-class ramp over the grid's range. The optimum marker is
  // shown only for a target function outside scored and decision mode. Otherwise the color map legend is used.
  if (settings.useGradient) {
   legendPanel.setDataSource(null);
   ColorRamp scale = new ColorRamp(settings.minColor, settings.midColor, settings.maxColor,256,0.0);
   legendPanel.setColorScale(scale, grid.getMinZ(), grid.getMaxZ());

   if ((settings.objectiveFunction != null) &&!(settings.scoredMode) &&!(settings.decisionMode)) legendPanel.setOptimum(true, settings.objectiveFunction.getLower(), settings.objectiveFunction.getUpper()); 
    else legendPanel.setOptimum(false, 0.0, 1.0);
  } else {
   legendPanel.setDataSource(settings.colorMap);
   legendPanel.refresh();
  }

  return legendPanel;
 }

 /**
  * Creates and returns a JMenuItem (part of the popup menu).
  *
  * @return
  */
 private JMenuItem createLegendItem() {
  JMenuItem item = new JMenuItem(MainApp.localize("Legende"));
  item.addActionListener(new ShowGridAction(this));
  return item;
 }

 /**
  * Creates and returns a JMenuItem (part of the popup menu).
  *
  * @return
  */
 private JMenuItem createStatisticsItem() {

  JMenuItem item = new JMenuItem(MainApp.localize("Deskriptive Statistik"));
  item.addActionListener(new ShowTinAction(this));
  return item;
 }

 /**
  * Creates a JMenuItem linked to the required test statistics.
  * @return
  */
 private JMenuItem createCorrelationItem() {
  JMenuItem item = new JMenuItem(MainApp.localize("Raster Korrelation"));
  item.addActionListener(new OpenDialogAction(this));
  return item;
 }

 /**
  * Creates a JMenuItem that connects to the associated search space definition.
  *
  * @return
  */
 private JMenuItem createSmcaItem() {

  JMenuItem smcaItem = new JMenuItem(MainApp.localize("Entscheidung (SMCA) bearbeiten"));
  smcaItem.addActionListener(new SmcaDialogListener(this));
  return smcaItem;
 }

 /**
  * Creates a JMenuItem that connects to the associated response space.
  *
  * @return
  */
 private JMenuItem createProfileItem() {

  JMenuItem profileItem = new JMenuItem(MainApp.localize("Profiltypen"));
  profileItem.addActionListener(new ProfileDialogListener(this));
  return profileItem;
 }

 /**
  * Creates a JMenuItem that links to a DimensionDialog.
  *
  * @return
  */
 private JMenuItem createFilterItem() {
  JMenuItem filterItem = new JMenuItem(MainApp.localize("Filter"));
  filterItem.addActionListener(new FilterDialogListener(this));
  return filterItem;
 }

 /**
  * Opens the dialog for SMCA.
  */
 final void showSmcaDialog() {
  if (smcaDialog == null) {
   // An existing dialog is reused and only its panels are refreshed.
   smcaDialog = new AppDialog(MainApp.mainWindow, MainApp.localize("Entscheidungsprozess fuer ") + " " + getName(), this);
  } else
   smcaDialog.refreshPanels();
  smcaDialog.setVisible(true);
 }

 /**
  * Opens the ModelViewerDialog to define the response space.
  */
 final void showProfileDialog() {
  if (profileDialog == null) {
   profileDialog = new ModelViewerDialog(MainApp.mainWindow, MainApp.localize("Profiltypen fuer ") + " " + getName(), this);
  }
  profileDialog.refreshView();
 }

 /**
  * Opens the DimensionDialog.
  */
 final void showFilterDialog() {
  if (filterDialog == null) {
   filterDialog = new DimensionDialog(MainApp.mainWindow, MainApp.localize("Filter fuer ") + " " + getName(), this);
  }
  filterDialog.showDialog();
 }

 /**
  * Getter for the drawable, this class.
  * @return
  */
 final GridView getView() {
  return this;
 }

 /**
  * Returns the map with the dominant profiles if available, otherwise null.
  * @return
  */
 public ElevationGrid getSecondaryGrid() {
  return this.secondaryGrid;
 }

 /**
  * Creates a new Menu Item that creates a layer clipped from the original/
  * based on a 2D vector geometry.
  * @return
  */
 private JMenuItem createClipItem() {
  JMenuItem clipItem = new JMenuItem(MainApp.localize("Schneide mit Polygon"));
  ExportGridListener action = new ExportGridListener(this);
  clipItem.addActionListener(action);
  return clipItem;
 }
 
 //##########################################################################
 //############################ Getters & Setters ###########################
 
 /**
  * Returns the texture representing this field in the 3D scene. 
  */
 @Override
 public SurfaceImage getData() {
  return gridResult;
 }
 /**
  * Returns the grid model which the view displays.
  * @return
  */
 public ElevationGrid getGrid() {
  return grid;
 }
 
 /**
  * Returns the sampling interval.
  * @return
  */
 @Override
 public float getScale() {
  return settings.classInterval;
 }

 
 /**
  * Returns the bounding of the map tile shown in the 3D scene.
  * @return
  */
 @Override
 public WorldInfo getExtent() {
  return gridResult.getBounds();
 }

 @Override
 public WorldInfo getWorldInfo() {
  return extent;
 }

 /**
  * Function called when the scalar field changes and isolines have to be recomputed.
  * @return
  */
 private Vector computeIsolines(ElevationGrid df) {
  if (df != null ) {
   return buildIsolineVectors(df);
  }
  return null;
 }
 
 /**
  * Builds a list of isoline levels based on a value range (BoundingBox) and a spacing.
  * @param grad
  * @param spacing
  * @return
  */
 private static float[] computeLevels(BoundingBox zRange, float spacing) {
  if (zRange == null) return null;
  if (zRange.minZ == zRange.maxZ) return null;

  // Worked example: minZ 3.7, maxZ 12.2, spacing 2 gives (int)(8.5 / 2) = 4 levels. The first
  // level is (int)(1.85) * 2 = 2, so the levels are 2, 4, 6, 8. A flat range, fewer than one level
  // or more than 256 levels yields null.
  int nrLevels = (int) ((zRange.maxZ - zRange.minZ) / spacing);
  if (nrLevels <= 0) return null;
  if (nrLevels > 256) return null;

  float[] level = new float[nrLevels];
  // The cast truncates toward zero, so with a negative minimum the first level lies above minZ.
  // For example, -3.7 with spacing 2 gives -2.
  float firstLevel = ((int) (zRange.minZ / spacing)) * spacing;
  for (int i = 0; i < nrLevels; i++) {
   level[i] = firstLevel + i * spacing;
  }
  return level;
 }


 /**
  * Builds the vectors for each isoline.
  */
 private Vector buildIsolineVectors(ElevationGrid data) {
  if (data != null) {
   float isolineInterval = settings.contourInterval;
   BoundingBox range = data.getBounds();
   float intervalIsolineDisplay = settings.contourInterval;
   int nrLevels = (int) ((range.maxZ - range.minZ) / intervalIsolineDisplay);
   float firstLevel = ((int) (range.minZ / intervalIsolineDisplay)) * intervalIsolineDisplay;
   // Besides building the levels, this replaces colorScale, which drawIsolines uses to color each
   // level.
   colorScale = new ColorRamp(settings.minColor, settings.midColor, settings.maxColor, intervalIsolineDisplay, firstLevel, firstLevel + nrLevels * intervalIsolineDisplay);

   float z[] = computeLevels(range, isolineInterval);
   if (z != null) {
    // The result has one entry per level, each a Vector of [Float level, contours of that level].
    // drawIsolines reads it in that layout.
    Vector singleline = new Vector();
    for (int i = 0; i < z.length; i++) {
     Vector line = new Vector();
     line.add(new Float(z[i]));
     line.add(data.extractContour((double) z[i]));
     singleline.add(line);
    }
    return singleline;
   }
  }
  return null;
 }

 /**
  * Releases the legend display mesh of the layer.
  */
 @Override
 public void dispose(){
  // The legend mesh is cleared so that updateExtent no longer rebuilds it.
  if (legendUpdater != null)
	  legendUpdater.release();
  legendUpdater = null;
  if (grid != null)
   grid.releaseMesh();
 }
 
 /**
  * Writes all settings and file dependencies to XML.
  * @param out
  */
 @Override
 public void write(PrintWriter out) {
  if (excluded) return;
  // The file name is taken in this order: the grid's source name, then gridUrl, then a freshly
  // saved ASC file.
  String target = grid.getSourceName();
  if (target == null) target = gridUrl;
  if (target == null) {//ASC is not valid
   // Without a source file and during a backup, nothing is written for this layer.
   if (MainApp.backupRunning)
	   return; //Nothing to do here
   if (decision != null) {// SMCA-Profiles
    String ascname = decision.getFilePath();
    if (ascname != null) {
     // Example: decision file /p/d and view "Slope" give /p/d_Slope.ASC.
     String r = ascname + "_" + getName() + ".ASC"; 
     target = r;
     grid.setSourceName(target);
     gridUrl = r;
     grid.save(r, "ASC");
    } else {
     String ascExportname = MainApp.lastProjectPath + "\\" + getName() + ".ASC"; 
     target = ascExportname;
     grid.setSourceName(target);
     gridUrl = ascExportname;
     grid.save(ascExportname, "ASC");
     ascUrl = MainApp.lastProjectPath + "\\" + getName() + ".ASC";
     // The SMCA info file is the ASC name plus an .AHPINFO or .SWPINFO suffix, depending on the
     // method.
     if (decision.method == DecisionDocument.METHOD_AHP)
      ascUrl += ".AHPINFO";
     else if (decision.method == DecisionDocument.METHOD_SWP)
      ascUrl += ".SWPINFO";
    }
   }
  }
  // Only reached without a decision. The dominant-profile grid is saved instead, so secondaryGrid
  // must be set in this case.
  if (target == null) {
   if (ascUrl != null) {
    String asc = ascUrl + "_" + getName() + ".ASC";
    target = asc;
    secondaryGrid.setSourceName(target);
    gridUrl = asc;
    secondaryGrid.save(asc, "ASC");
   } else {
    String asc = MainApp.lastProjectPath + "\\" + getName() + ".ASC";
    target = asc;
    secondaryGrid.setSourceName(target);
    gridUrl = asc;
    secondaryGrid.save(asc, "ASC");
   }
  }
  if (target != null) {
   System.out.println("GRID URL ="+target);

   // The suffix is added both to the listed file and to the URL written below.
   if (MainApp.isRelativePaths &&(MainApp.encryptGridsAndImages || encrypted)) target += ".GSI3DEncrypt";
   MainApp.usedFiles.add(target);
   if (settings.colorMap != null  ) 
    MainApp.usedFiles.add(settings.colorMap.getLegendName());
   // With relative paths only the file name is written, and the archive resolves it.
   if (MainApp.isRelativePaths) {
    out.println("<GEOFACTORVIEWOBJECT NAME=\"" + getName() + "\"  URL=\"file://" + FileNameUtils.getFileName(target) + "\"  > ");
   } else
    out.println("<GEOFACTORVIEWOBJECT NAME=\"" + getName() + "\"  URL=\"file://" + target + "\"  > ");
   settings.writeXml(out);
   // The type precedence is decision, then scored, then normalized, then target function, then raw.
   // CLASSIFICATION is written only for "category".
   String param = "raw";
   if (settings.decisionMode)
    param = "result";
   else if (settings.scoredMode)
    param = "category";
   else if (settings.normalizedMode)
    param = "normed";
   else if (settings.objectiveFunction != null)
    param = "targetfunction"; // RESPONSE FUNCTION
   
   out.println("<GEOFACTORDEFINITION  TYPE=\"" + param+ "\"" + " ISFIXED=\"" + settings.fixed +"\"" + " SUBFOLDER=\"" + subFolder +"\"" + " />");
   if (param == "category"){
	   out.println("<CLASSIFICATION  MINVAL=\"" + settings.minValue+ "\"" +" MAXVAL=\"" + settings.maxValue+"\"" + " />");
   }
   if (settings.objectiveFunction != null) {
    out.println("<TARGETFUNCTION  NUMBERCLASSES=\"" + settings.objectiveFunction.getGridSize() + "\"" + " MINVAL=\"" + settings.objectiveFunction.getLower() + "\"" +" MAXVAL=\"" + settings.objectiveFunction.getUpper()+"\"" + " >");
    out.println("<TARGETFUNCTIONCOORDS>");
    for (int i = 0; i < settings.objectiveFunction.getNodes().size(); i++) {
     out.println("<POINT3D  X=\"" + ((Point3d) settings.objectiveFunction.getNodes().get(i)).x + "\"" +" Y=\"" + ((Point3d) settings.objectiveFunction.getNodes().get(i)).y +"\"" + " Z=\"" + ((Point3d) settings.objectiveFunction.getNodes().get(i)).z +"\" />");
    }
    out.println("</TARGETFUNCTIONCOORDS>");
    out.println("</TARGETFUNCTION>");      // TARGETFUNCTION
   }
   writeMetadata(out);
   if (profile != null) profile.writeXml(out);
   if (decision != null) {
    // ascUrl must be set whenever a decision exists. The scheme prefix is removed so the string
    // works as a file path.
    ascUrl = ascUrl.replaceAll("file://","");
    if (decision.method == DecisionDocument.METHOD_AHP) {
     // With relative paths the decision file is only referenced, not saved, here.
     if (MainApp.isRelativePaths)
      out.println("<AHP_DECISION URL=\"file://" + FileNameUtils.getFileName(ascUrl) + "\"" + " />");
     else {
      decision.saveToFile(ascUrl);
      out.println("<AHP_DECISION URL=\"file://" + ascUrl + "\"" + " />");
     }
    } else if (decision.method == DecisionDocument.METHOD_SWP) {
     if (MainApp.isRelativePaths)
      out.println("<SWP_DECISION URL=\"file://" + FileNameUtils.getFileName(ascUrl) + "\"" + " />");
     else {
      decision.saveToFile(ascUrl);
      out.println("<SWP_DECISION URL=\"file://" + ascUrl + "\"" + " />");
     }
    }
    MainApp.usedFiles.add(ascUrl);
   }
   out.println("</GEOFACTORVIEWOBJECT>");
   out.flush();
  } else
   return;
 }
 
 /**
  * Reloads the grid from its source, clipped to the given bounds, and reduces its
  * resolution when the number of cells exceeds MainApp.maxGridSize.
  * @param ao
  */
 @Override
 public void setBounds(BoundingBox box) {
  if (grid == null) return;
  this.clipBounds = box;
  String actualUrl = grid.getSourceName();
  if ((actualUrl != null)){
   ElevationGrid df = new ElevationGrid(actualUrl, false);
   if ((this.clipBounds != null)) {
    df = df.subGrid(this.clipBounds.minX, this.clipBounds.minY, this.clipBounds.maxX, this.clipBounds.maxY, 1);
   }
   int cellcount = df.getPointCount();
   int reductionmax = 1;
   if (cellcount > MainApp.maxGridSize) {
         // Each factor k is tried against cellcount / k², since stepping by k in both directions
         // keeps about one cell in k². Later checks overwrite earlier ones, so the smallest factor
         // that gets under the limit wins. Example: limit 1,000,000 and 5,000,000 cells: /4 gives
         // 1,250,000, which is too many, and /9 gives 555,555, so the factor is 3. If even /3600
         // does not get under the limit, the factor stays 1 and the grid is used at full size.
         if (cellcount/3600 < MainApp.maxGridSize) reductionmax = 60;
         if (cellcount/2500 < MainApp.maxGridSize) reductionmax = 50;
         if (cellcount/1600 < MainApp.maxGridSize) reductionmax = 40;
         if (cellcount/900 < MainApp.maxGridSize) reductionmax = 30;
         if (cellcount/400 < MainApp.maxGridSize) reductionmax = 20;
         if (cellcount/100 < MainApp.maxGridSize)  reductionmax = 10;
         if (cellcount/81 < MainApp.maxGridSize) reductionmax = 9; 
         if (cellcount/64 < MainApp.maxGridSize) reductionmax = 8;
         if (cellcount/49 < MainApp.maxGridSize) reductionmax = 7; 
         if (cellcount/36 < MainApp.maxGridSize) reductionmax = 6; 
         if (cellcount/25 < MainApp.maxGridSize) reductionmax = 5; 
         if (cellcount/16 < MainApp.maxGridSize) reductionmax = 4; 
         if (cellcount/9 < MainApp.maxGridSize) reductionmax = 3;
         if (cellcount/4 < MainApp.maxGridSize) reductionmax = 2;
   }
   // resample the grid with the chosen reduction
   if (reductionmax != 1) {
    // The bounds are widened by 1.0 on every side so the clip covers the whole grid and only the
    // step width changes.
    df = df.subGrid(df.getOriginX() - 1.0, df.getOriginY() - 1.0, df.getMaxX() + 1.0, df.getMaxY() + 1.0, reductionmax);
   }
   setGridResult(new SurfaceImage(settings.minColor, settings.midColor, settings.maxColor, settings.classInterval, 
    		settings.transparency2D, settings.shadingLevel, settings.geoType, df, false));
   // The legend mesh is rebuilt only if one already exists. After dispose() it stays null, so no
   // mesh is rebuilt here.
   if (legendUpdater!=null){
    legendUpdater.release();
    refreshLegend();
   }
  }
 }

 /**
  * Takes the layout the grid was loaded with (GridSession.loadGridView) as its settings.
  */
 @Override
 public void attach(Object o) {
  setSettings(o);
 }

 /**
  * Stores the given settings object and memorizes any save/ restore anchores.
  */
 @Override
 public void setSettings(Object o) {
  settings = null;
  settings = (GeoFactorLayout) o;
  // Both snapshots are taken on the first call only. Later calls, including the resets, leave them
  // untouched.
  if (savedSettings == null) savedSettings = settings.copy();
  if (initialSettings == null) initialSettings = settings.copy();
 } 

 /**
  * Sets the snapshot of the settings which may be restored.
  * @param _settings
  */
 public void setSavedSettings(GeoFactorLayout _settings) {
  savedSettings = _settings.copy();
 }

 /**
  * Restores the last checked point in time in the lifetime of this view.
  */
 public void resetToSaved() {
  // A copy is passed so that later edits to the live settings never change the snapshot.
  setSettings((Object) savedSettings.copy());
 }

 /**
  * Restores the first checked point in time in the lifetime of this view.
  */
 public void resetToInitial() {
  setSettings((Object) initialSettings.copy());
 }

 /**
  * Stores a histogram describing the data range of the current geodata set which this layer refers to.
  * 
  * @param legendModel
  *            Statistic of the raster data.
  */
 @Override
 public void setLegend(PointDataStatistics legendModel) {
  this.legendModel = legendModel;
 }

 /**
  * Change the filename associated with the original data map.
  * @param newURl
  */
 public void setGridUrl(String newURl) {
  this.gridUrl = newURl;
 }

 /**
  * Change the filename for SMCA configuration and information.
  * @param newURl
  */
 public void setDecisionUrl(String newURl) {
  this.ascUrl = newURl;
 }

 /**
  * Sets the data set shown by this view.
 * @param df New data set.
  */
 public void setGrid(ElevationGrid df) {
  this.grid = df;
 }

 
 /**
  * Sets the surface visible in 3D and updates grid, bounds and dialog.
 * @param gfl SurfaceImage to be visible in 3D.
  */
 public void setGridResult(SurfaceImage gfl) {
  if (gfl == null) return;
  // The grid is replaced by the image's source, and tile and data bounds are derived from it. Top
  // comes from the upper-right corner and bottom from the origin.
  this.grid = gfl.getSource();
  this.gridResult = gfl;
  extent = gfl.getBounds();
  Point2D.Double bottomLeft = extent.getOrigin();
  Point2D.Double topRight = extent.getBottomRight();
  bounds.minX = (float) bottomLeft.x;
  bounds.maxX = (float) topRight.x;
  bounds.minY = (float) topRight.y;
  bounds.maxY = (float) bottomLeft.y;
  // The data bounds span the tile in x and y and the grid's value range in z. setIsolineInterval
  // relies on that z range.
  boundingBox = new BoundingBox(bounds.minX, bounds.minY, grid.getMinZ(), bounds.maxX, bounds.maxY, grid.getMaxZ());
  if (gridDialog == null){
	  gridDialog = new GeoFactorDialog(MainApp.mainWindow, grid ,getName());
  }
  gridDialog.setGeoFactor(this);
 }

 /**
  * Sets the minimum value of the classification.
  * @param min
  */
 public void setMinValue(double min) {
  settings.minValue = min;
 } 

 /**
  * Sets the maximum value of the classification.
  * @param max
  */
 public void setMaxValue(double max) {
  settings.maxValue = max;
 }

 /**
  * Register the profile engine to the layer.
  * @param engine
  */
 public void setProfile(ProfileTool engine) {
  this.profile = engine;
 }

 /**
  * Set the search space definition of a SMCA.
  * @param decision
  */
 public void setDecision(DecisionDocument decision) {
  this.decision = decision;
  if (decision == null) return;
  // Like the settings snapshots: the original is fixed on the first call, while the backup can
  // later be replaced by setInitialDecision.
  if (this.originalDecision == null) this.originalDecision = this.decision.copy();
  if (this.decisionBackup == null) this.decisionBackup = this.decision.copy();
 }

 /**
  * Backup of search space
  * @param doc
  */
 public void setInitialDecision(DecisionDocument doc) {
  decisionBackup = doc.copy();
 }

 
 public void restoreDecision() {
  // Restores from a copy so the backup stays reusable.
  decision = decisionBackup.copy();
 }

 
 public void restoreOriginalDecision() {
  decision = originalDecision.copy();
 }

 /**
  * Sets the dominant profile information grid.
  * @param map
  */
 public void setSecondaryGrid(ElevationGrid map) {
  this.secondaryGrid = map;
 }

 /**
  * Updates the isoline data structures.
  * When the isoline interval has changed the [Float -> Vector[Vector]] list 
  * is recomputed.
  * @param settings
  */
 public void setIsolineInterval(GeoFactorLayout settings) {
  // A zero interval leaves the isolines and the color ramp untouched.
  if (settings.contourInterval != 0) {
   float newInterval = settings.contourInterval;
   int nrLevels = (int) ((boundingBox.maxZ - boundingBox.minZ) / newInterval);
   // Only 1 to 255 levels are accepted. A negative interval gives a negative count and ends in the
   // warning branch.
   if ((nrLevels < 256) && (nrLevels > 0)) {
    // Contours are re-extracted only when the interval really changed. Colors are always rebuilt.
    boolean recompute = (settings.contourInterval != isolineInterval);
    isolineInterval = settings.contourInterval;
    float firstLevel = ((int) (boundingBox.minZ / newInterval)) * newInterval;
    colorScale = new ColorRamp(settings.minColor, settings.midColor, settings.maxColor, newInterval, firstLevel, firstLevel + nrLevels * newInterval);
    if ((grid != null) && (recompute)) isolines = computeIsolines(grid);
   } else {
    JOptionPane
     .showMessageDialog(
      MainApp.mainWindow,
      MainApp.localize("Zu viele Isolinien fuer das Intervall oder Intervall negativ") + " :" + nrLevels + " " + MainApp.localize("Isolinien"),
      MainApp.localize("Isolinien nicht berechnet"), JOptionPane.WARNING_MESSAGE);
    isolines = null;
    // This sentinel cannot equal any valid interval, so the next valid setting always forces a
    // recompute.
    isolineInterval = -1e33f;
     }
  }
 }

 /**
  * When settings have been updated from GeoDialog.
  */
 @Override
 public void refresh() {
  if (gridDialog == null) return;
  if (gridDialog.getGeoFactor() == null) return;
  setSettings(gridDialog.getSettings());
  // The stored settings are replaced by the dialog's settings right after setSettings has taken
  // its first snapshots.
  settings = gridDialog.getSettings();
  
  ColorRamp scale = new ColorRamp(settings.minColor, settings.midColor, settings.maxColor,
			(int) MathUtil.round((grid.getMaxZ() - grid.getMinZ()) / 100.0, 0), 1.0);
  legendPanel.setColorScale(scale, grid.getMinZ(), grid.getMaxZ());
  
  // Isolines are recomputed only if the new interval differs from the current one.
  if (gridDialog.getGeoFactor() != null) setIsolineInterval(settings);
  legendPanel.refresh();
  MainApp.mainWindow.updateLayerLegendPanel();
 }
	
}
