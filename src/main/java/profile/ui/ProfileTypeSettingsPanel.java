/*
 * Builds the settings form of a profile-type map dialog and turns its inputs into the owning
 * dialog's ProfileTool project. With no document open, loadLayers scans the main window's layers
 * for voxel models, layered geological units and shapefile layers with a selected geometry, and
 * updateSourceFields then fills the extent, cell size and depth fields from the chosen source.
 * With a document open, every control shows the stored project values and is disabled.
 * actionPerformed reacts to the controls, asks for confirmation before discarding settings or an
 * already examined raster, and on the map button builds a grid layer from the project's profile
 * model. validateAndStore copies the form into the project and checks the grid dimensions, and the
 * eventsEnabled flag mutes event handling while the panel changes its own controls.
 */
package profile.ui;

import app.MainApp;
import app.GeoFactorLayout;
import app.model2.ColumnFormatter;
import app.model2.TinModelBuilder;
import app.profile.ProfileTool;
import app.ui2.FileDialogs;
import app.ui2.PolygonSet;
import app.ui2.RangeFieldValidator;
import app.ui2.PointDataStatistics;
import app.voxel.io.VoxelGrid;
import app.voxel.io.VoxelModel;
import contour.ElevationGrid;
import contour.SurfaceImage;
import profile.GeologicalUnit;
import profile.GridView;
import profile.Layer;
import profile.ShapefileLayer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;


/**
 * Listens to its own controls and reads and writes the parent dialog's project, log panel and
 * table panel directly, so the panel only works inside a ModelViewerDialog.
 */
public class ProfileTypeSettingsPanel extends JPanel implements ActionListener {

   /**
    * The two source choices are not in a button group, so every handler sets both selection states
    * itself to keep them mutually exclusive.
    */
   private JRadioButton voxelButton;
   private JRadioButton modelButton;
   
   /**
    * Holds the names of the VoxelModel layers in layer order; updateSourceFields maps a selected
    * name back to a model by comparing names.
    */
   private JComboBox profileTypeCombo;
   
   /**
    * Pressing Enter copies the text into project.mapName; updateSourceFields overwrites both the
    * text and project.mapName whenever it refills the source fields.
    */
   protected JTextField nameField = new JTextField(10);
   
   /**
    * Extent, cell size and relative depth inputs. validateAndStore parses each with
    * Double.parseDouble, and the matching block in actionPerformed puts a source default back when
    * the text does not parse.
    */
   private JTextField minXField = new JTextField(10);
   private JTextField minYField = new JTextField(10);
   private JTextField maxXField = new JTextField(10);
   private JTextField maxYField = new JTextField(10);
   private JTextField cellSizeField = new JTextField(10);
   private JTextField heightAboveField = new JTextField(10);
   private JTextField heightBelowField = new JTextField(10);
   
   /**
    * When checked, validateAndStore builds the cell mask from the shapefile layer whose name
    * equals polygonCombo's selection.
    */
   private JCheckBox restrictToPolygonBox;
   private JComboBox polygonCombo;
   
   protected JButton saveButton;
   protected JButton createMapButton;
   protected JButton closeButton;

   /**
    * Set by chooseSavePath; null means the save dialog was cancelled, and the save handler stops
    * before writing.
    */
   String savePath = null;

   /**
    * Created only when no document is open, one per numeric field, all with the same arguments,
    * and registered on the field ahead of this panel.
    */
   private RangeFieldValidator minXListener;
   private RangeFieldValidator minYListener;
   private RangeFieldValidator maxXListener;
   private RangeFieldValidator maxYListener;
   private RangeFieldValidator cellSizeListener;
   private RangeFieldValidator heightAboveListener;
   private RangeFieldValidator heightBelowListener;
   
   /**
    * The constructor replaces this static format with a three-decimal pattern that uses '.' as the
    * decimal separator, so fields show values such as 1234.500; because it is static, every
    * instance shares the replacement.
    */
   private static String numberFormatPattern = "########.##";
   private static DecimalFormat numberFormat = new DecimalFormat( numberFormatPattern );
   
   /**
    * Set by loadLayers: the model source needs TinModelBuilder's project plus at least one unit
    * with a base surface, and the voxel source needs at least one VoxelModel layer.
    */
   private boolean modelAvailable = false;
   private boolean voxelAvailable = false;
   
   protected boolean editable = true;

   /**
    * Filled by loadLayers from the main window's layers. Voxel and polygon entries are added in
    * the same order as their names in the two combo boxes, so list order matches combo order.
    */
   private Vector layerModels = null;
   private Vector voxelModels = null;
   private Vector polygonLayers = null;
   
   /**
    * The voxel model whose name matches the combo selection, together with its grid spec, both
    * resolved in updateSourceFields; in the voxel branch the grid supplies every field default.
    */
   private VoxelModel selectedVoxelModel = null;
   /**
    * TinModelBuilder's current project as read by loadLayers; it must be non-null for the model
    * source to be offered.
    */
   private ColumnFormatter selectedLayerSet = null;
   private VoxelGrid selectedVoxelGrid = null;
   /**
    * Built in validateAndStore and stored as project.cellMask.
    */
   private PolygonSet polygonFilter = null;
   /**
    * Cleared while loadLayers or updateSourceFields change controls themselves. Combo boxes fire
    * action events on addItem, removeAllItems and setSelectedItem, and without this flag those
    * events would reach actionPerformed and open confirmation dialogs.
    */
   private boolean eventsEnabled = true;
   
   /**
    * The owning dialog. Its document being non-null switches the whole panel into a read-only view
    * of its project.
    */
   private ModelViewerDialog parent = null;

   
    /**
     * Model-source defaults. loadLayers replaces the extent and Z values with the union of the
     * geological units' surface bounds and the cell size with that of a base interpolator. These
     * values refill fields whose text fails to parse.
     */
    private double defaultMinX = 0d;
    private double defaultMinY = 1d;
    private double defaultMaxX = 0d;
    private double defaultMaxY = 1d;
    private double defaultBottom = 0d;
    private double defaultTop = 1d;   
    private double defaultCellSize = 50d;
     
   /**
    * Lays the form out with GridBagLayout: a component added with gridwidth 1 starts a row and the
    * next one added with REMAINDER ends it, so each label sits left of its field.
    */
   public ProfileTypeSettingsPanel( ModelViewerDialog p ){
		 
		parent = p;
		
      // Fixing '.' as the decimal separator keeps formatted field text readable by
      // Double.parseDouble, which expects '.' whatever the default locale.
      DecimalFormatSymbols symbols = new DecimalFormatSymbols();
      symbols.setDecimalSeparator('.');
      symbols.setGroupingSeparator(',');
      numberFormat = new DecimalFormat("########0.000", symbols);

      JPanel msp = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.anchor = GridBagConstraints.WEST;
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      gbc.insets = MainApp.borderInsets;
      msp.setLayout( gbl );
		  
      JLabel chooseSourceLabel = new JLabel(MainApp.localize("Waehle Quelle fuer Profiltypen"));
      chooseSourceLabel.setForeground(Color.black);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( chooseSourceLabel, gbc );

      modelButton = new JRadioButton(MainApp.localize( "Schichtenmodell" ));
      // Without a document the button stays live, and loadLayers, run at the end of the
      // constructor, recomputes its enabled and selected state from the layers it finds. With a
      // document, the saved sourceType decides the selection and the button is locked.
      if( parent.document == null ) {
         modelButton.setSelected( true );
         if(!modelAvailable){
           modelButton.setEnabled( false );
           if(voxelAvailable)
              modelButton.setSelected( false );
         }
         modelButton.addActionListener( this );
      }
      else {
         // Compared with the same "model" and "voxel" strings that validateAndStore writes into
         // sourceType.
         if( parent.project.sourceType.equals( "model" ) )
           modelButton.setSelected( true );
         else
           modelButton.setSelected( false );
         modelButton.setEnabled( false );
      }
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( modelButton, gbc );
		  
      voxelButton = new JRadioButton(MainApp.localize("Voxelmodell" ));
      if( parent.document == null ) {
         voxelButton.setSelected( false );
         if(!modelAvailable && voxelAvailable)
           voxelButton.setSelected( true );
         if(!voxelAvailable)
           voxelButton.setEnabled( false );
         voxelButton.addActionListener( this );
      }
      else{
          if( parent.project.sourceType.equals( "voxel" ) )
              voxelButton.setSelected( true );
          else
              voxelButton.setSelected( false );
          voxelButton.setEnabled( false );
      }
      gbc.gridwidth = 1;
      msp.add( voxelButton, gbc );
		  
      // With a document the combo shows only the project's title and cannot change; without one it
      // is filled by loadLayers.
      profileTypeCombo = new JComboBox<>();
      if( parent.document == null ) {
         if(!voxelAvailable)
           profileTypeCombo.setEnabled( false );
         else
           profileTypeCombo.setEnabled( true );
         profileTypeCombo.addActionListener( this );
      }
      else{
         profileTypeCombo.addItem( parent.project.title );
         profileTypeCombo.setEnabled( false );
      }
      profileTypeCombo.setMinimumSize( MainApp.comboBoxSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( profileTypeCombo, gbc );

      
      JLabel profileNameLabel = new JLabel(MainApp.localize("Name der Profiltypenkarte"));
      profileNameLabel.setForeground(Color.BLACK);
      gbc.gridwidth = 1;
      msp.add( profileNameLabel, gbc );
      
      // With a document the stored map name is shown read-only; otherwise updateSourceFields fills
      // in a generated name.
      if( parent.document == null ) {
         nameField.setText( "" );
         nameField.addActionListener( this );
      }
      else{
         nameField.setText( parent.project.mapName );
         nameField.setEnabled( false );
      }
      nameField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( nameField, gbc );		  

      JLabel separatorLabel1 = new JLabel("__________________________________________");
      separatorLabel1.setForeground(Color.BLACK);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( separatorLabel1, gbc );
      
      restrictToPolygonBox = new JCheckBox(MainApp.localize("Auf Polygon beschraenken"));
      restrictToPolygonBox.addActionListener( this );
      if( parent.document == null )
        restrictToPolygonBox.setEnabled( true );
      else{
         restrictToPolygonBox.setEnabled( false );
      }
      gbc.gridwidth = 1;
      msp.add( restrictToPolygonBox, gbc );
      
      polygonCombo = new JComboBox<String>();
      polygonCombo.setMinimumSize( MainApp.mediumButtonSize );
      polygonCombo.setPreferredSize( MainApp.mediumButtonSize );
      if( parent.document == null )
        polygonCombo.addActionListener( this );
      else{
         polygonCombo.setEnabled( false );
      }
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( polygonCombo, gbc );

      JLabel boundsLabel = new JLabel(MainApp.localize("Grid Reichweite und Aufloesung"));
      boundsLabel.setForeground(Color.black);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( boundsLabel, gbc );
      
      JLabel minXLabel = new JLabel(MainApp.localize("Gridbereich X-Min:"));
      gbc.gridwidth = 1;
      msp.add( minXLabel, gbc );
      // Without a document the field starts empty and later gets a default from
      // updateSourceFields; with a document it shows the stored lower-left X and is locked. The
      // other numeric rows follow the same pattern.
      if( parent.document == null ) {
         minXField.setText( "" );
         minXListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
         minXField.addActionListener( minXListener );
         minXField.addActionListener( this );
      }
      else{
         minXField.setText( Double.toString( parent.project.xLowerLeft ) );
         minXField.setEnabled( false );
      }
      minXField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( minXField, gbc );
		  
      JLabel minYLabel = new JLabel(MainApp.localize("Gridbereich Y-Min:"));
      gbc.gridwidth = 1;
      msp.add( minYLabel, gbc );
      if( parent.document == null ) {
         minYField.setText( "" );
         minYListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
         minYField.addActionListener( minYListener );
         minYField.addActionListener( this );
      }
      else{
         minYField.setText( Double.toString( parent.project.yLowerLeft ) );
         minYField.setEnabled( false );
      }
      minYField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( minYField, gbc );		  
		  
      JLabel maxXLabel = new JLabel(MainApp.localize("Gridbereich X-Max:"));
      gbc.gridwidth = 1;
      msp.add( maxXLabel, gbc );
      if( parent.document == null ) {
         maxXField.setText( "" );
         maxXListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
          maxXField.addActionListener( maxXListener );
          maxXField.addActionListener( this );
      }
      else{
         maxXField.setText( Double.toString( parent.project.xUpperRight ) );
         maxXField.setEnabled( false );
      }
      maxXField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( maxXField, gbc );		  
		  
      JLabel maxYLabel = new JLabel(MainApp.localize("Gridbereich Y-Max:"));
      gbc.gridwidth = 1;
      msp.add( maxYLabel, gbc );
      if( parent.document == null ) {
         maxYField.setText( "" );
         maxYListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
         maxYField.addActionListener( maxYListener );
         maxYField.addActionListener( this );
      }
      else{
         maxYField.setText( Double.toString( parent.project.yUpperRight ) );
         maxYField.setEnabled( false );
      }
      maxYField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( maxYField, gbc );		  
         
      JLabel cellSizeLabel = new JLabel(MainApp.localize("Zellengroesse"));
      gbc.gridwidth = 1;
      msp.add( cellSizeLabel, gbc );
      if( parent.document == null ) {
         cellSizeField.setText( "" );
         cellSizeListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
         cellSizeField.addActionListener( cellSizeListener );
         cellSizeField.addActionListener( this );
      }
      else{
         cellSizeField.setText( Double.toString( parent.project.cellSize ) );
         cellSizeField.setEnabled( false );
      }
      cellSizeField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( cellSizeField, gbc );		  
		  

      // This field and the next map to project.relZMin and project.relZMax in validateAndStore.
      JLabel heightAboveLabel = new JLabel(MainApp.localize("Ansatzhoehe unter Gelaende"));
      gbc.gridwidth = 1;
      msp.add( heightAboveLabel, gbc );
      if( parent.document == null ) {
         heightAboveField.setText( "" );
         heightAboveListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
         heightAboveField.addActionListener( heightAboveListener );
         heightAboveField.addActionListener( this );
      }
      else{
         heightAboveField.setText( Double.toString( parent.project.relZMin ) );
         heightAboveField.setEnabled( false );
      }
      heightAboveField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( heightAboveField, gbc );		  
		  

      JLabel heightBelowLabel = new JLabel(MainApp.localize("Endhoehe unter Gelaende"));
      gbc.gridwidth = 1;
      msp.add( heightBelowLabel, gbc );
      if( parent.document == null ) {
         heightBelowField.setText( "" );
         heightBelowListener = new RangeFieldValidator( 0.1f, 10000f, 0f );
         heightBelowField.addActionListener( heightBelowListener );
         heightBelowField.addActionListener( this );
      }
      else{
         heightBelowField.setText( Double.toString( parent.project.relZMax ) );
         heightBelowField.setEnabled( false );
      }
      heightBelowField.setMinimumSize( MainApp.smallButtonSize );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( heightBelowField, gbc );
      
          
      JLabel separatorLabel2 = new JLabel("__________________________________________");
      separatorLabel2.setForeground(Color.BLACK);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( separatorLabel2, gbc );
      
      saveButton = new JButton(MainApp.localize("Sichern"));
      saveButton.addActionListener( this );
      saveButton.setToolTipText(MainApp.localize("Sichert eine ProfilTypen-Information in einer XML Datei"));
      saveButton.setHorizontalTextPosition(AbstractButton.CENTER);
      saveButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      saveButton.setEnabled( false );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( saveButton, gbc );		  
      
      JLabel separatorLabel3 = new JLabel("__________________________________________");
      separatorLabel3.setForeground(Color.BLACK);
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( separatorLabel3, gbc );
      
      // Starts disabled, and each source or voxel-model change disables it again when a fresh
      // project replaces the old one; it is added to the form only when no document is open.
      createMapButton = new JButton(MainApp.localize("Karte erzeugen"));
      createMapButton.addActionListener(this);
      createMapButton.setToolTipText(MainApp.localize("Berechnet die Profiltypenkarte und laedt sie zum Projekt"));
      createMapButton.setHorizontalTextPosition(AbstractButton.CENTER);
      createMapButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      createMapButton.setEnabled(false);
      gbc.gridwidth = 1;
      if( parent.document == null ) {
         msp.add( createMapButton, gbc );
      }
      
      closeButton = new JButton(MainApp.localize("Schliessen"));
      closeButton.addActionListener(this);
      closeButton.setToolTipText(MainApp.localize("Schliesst das Fenster vollstaendig."));
      closeButton.setHorizontalTextPosition(AbstractButton.CENTER);
      closeButton.setVerticalTextPosition(AbstractButton.BOTTOM);
      closeButton.setEnabled( true );
      gbc.gridwidth = GridBagConstraints.REMAINDER;
      msp.add( closeButton, gbc );
      
      // Layers are scanned only in editable mode; in the read-only view the fields already hold
      // the project's values.
      if ( parent.document == null ) loadLayers();

      add( msp );

   }
   
	
   /**
    * Rebuilds the source lists and both combo boxes from the main window's layers, derives the
    * model defaults, sets availability and control states, and then refills the fields through
    * updateSourceFields. It clears the combos and replaces all three lists first, so it can be run
    * again.
    */
   public void loadLayers(){

      // Turned off so the combo events from removeAllItems and addItem below never reach
      // actionPerformed.
      eventsEnabled = false;
      
      profileTypeCombo.removeAllItems();
      polygonCombo.removeAllItems();
      
      polygonLayers = new Vector();
      voxelModels = new Vector();
      layerModels = new Vector();
      selectedLayerSet = TinModelBuilder.getProject();
		
      boolean foundDocument = false;
		

      // Starting bounds lie beyond any expected coordinate (10E32 is 1e33), so the first surface
      // seen sets each bound. If no unit adds a surface, these starting values become the
      // defaults, but the model source is disabled in that case.
      double minX = 10E32, minY = 10E32, maxX = -10E32, maxY = -10E32;
      double minZ = 10E32, maxZ = -10E32;
      // A NullPointerException anywhere in the scan skips the default assignments, so the previous
      // defaults stay, while the lists keep whatever was collected up to that layer.
      try{
        for( int i = 0; i < MainApp.mainWindow.getLayers().size(); i++ ) {
           Layer r = (Layer)MainApp.mainWindow.getLayers().get( i );
           // The three type checks are independent ifs, so each layer is tested against all of
           // them.
           if( r instanceof VoxelModel ){
              voxelModels.add( r );
              profileTypeCombo.addItem( ((VoxelModel)r).getName() );
           }
           // Only shapefile layers with a selected geometry can act as polygon filters, because
           // validateAndStore builds the mask from that selection.
           if( (r instanceof ShapefileLayer) && (((ShapefileLayer)r).getSelectedGeometry() != null)) {
              polygonLayers.add( r );
              polygonCombo.addItem( ((ShapefileLayer)r).getName() );
           }
           // Every GeologicalUnit goes into layerModels, but only a unit with a base triangulation
           // or base interpolator marks the model source as usable.
           if( r instanceof GeologicalUnit ){
              layerModels.add( r );
              // For the base surface the triangulation takes precedence, and the interpolator is
              // read only when there is none. Example: units with base minX 100 and 250 leave minX
              // at 100.
              if( ((GeologicalUnit)r).getBaseTriangulation() != null ) {
                foundDocument = true;
                if( ((GeologicalUnit)r).getBaseTriangulation().getBounds().minX < minX )
                  minX = ((GeologicalUnit)r).getBaseTriangulation().getBounds().minX;
                if( ((GeologicalUnit)r).getBaseTriangulation().getBounds().minY < minY )
                  minY = ((GeologicalUnit)r).getBaseTriangulation().getBounds().minY;
                if( ((GeologicalUnit)r).getBaseTriangulation().getBounds().maxX > maxX )
                  maxX = ((GeologicalUnit)r).getBaseTriangulation().getBounds().maxX;
                if( ((GeologicalUnit)r).getBaseTriangulation().getBounds().maxY > maxY )
                  maxY = ((GeologicalUnit)r).getBaseTriangulation().getBounds().maxY;
                if( ((GeologicalUnit)r).getBaseTriangulation().getBounds().minZ < minZ )
                  minZ = ((GeologicalUnit)r).getBaseTriangulation().getBounds().minZ;
                // Max Z values of 10E31 (1e32) or more are skipped, so they never raise the top
                // bound; the lower Z bound has no such filter.
                if( (((GeologicalUnit)r).getBaseTriangulation().getBounds().maxZ > maxZ) 
                        && (((GeologicalUnit)r).getBaseTriangulation().getBounds().maxZ < 10E31) )
                  maxZ = ((GeologicalUnit)r).getBaseTriangulation().getBounds().maxZ;
              }
              else if( ((GeologicalUnit)r).getBaseInterpolator() != null ) {
                foundDocument = true;
                 if( ((GeologicalUnit)r).getBaseInterpolator().getMinX() < minX )
                  minX = ((GeologicalUnit)r).getBaseInterpolator().getMinX();
                if( ((GeologicalUnit)r).getBaseInterpolator().getMinY() < minY )
                  minY = ((GeologicalUnit)r).getBaseInterpolator().getMinY();
                if( ((GeologicalUnit)r).getBaseInterpolator().getMaxX() > maxX )
                  maxX = ((GeologicalUnit)r).getBaseInterpolator().getMaxX();
                if( ((GeologicalUnit)r).getBaseInterpolator().getMaxY() > maxY )
                  maxY = ((GeologicalUnit)r).getBaseInterpolator().getMaxY();
                if( ((GeologicalUnit)r).getBaseInterpolator().getMinZ() < minZ )
                  minZ = ((GeologicalUnit)r).getBaseInterpolator().getMinZ();
                if( ((GeologicalUnit)r).getBaseInterpolator().getMaxZ() > maxZ && (((GeologicalUnit)r).getBaseInterpolator().getMaxZ() < 10E31) )
                  maxZ = ((GeologicalUnit)r).getBaseInterpolator().getMaxZ();
                // Each unit with a base interpolator overwrites the cell size, so the last such
                // unit in layer order wins; triangulated bases leave the cell size unchanged.
                defaultCellSize = ((GeologicalUnit)r).getBaseInterpolator().getCellSize();
              }
              
              // The top surface widens the same bounds with the same precedence, but it never
              // marks the model as available and never sets the cell size.
              if( ((GeologicalUnit)r).getTopTriangulation() != null ) {
                if( ((GeologicalUnit)r).getTopTriangulation().getBounds().minX < minX )
                  minX = ((GeologicalUnit)r).getTopTriangulation().getBounds().minX;
                if( ((GeologicalUnit)r).getTopTriangulation().getBounds().minY < minY )
                  minY = ((GeologicalUnit)r).getTopTriangulation().getBounds().minY;
                if( ((GeologicalUnit)r).getTopTriangulation().getBounds().maxX > maxX )
                  maxX = ((GeologicalUnit)r).getTopTriangulation().getBounds().maxX;
                if( ((GeologicalUnit)r).getTopTriangulation().getBounds().maxY > maxY )
                  maxY = ((GeologicalUnit)r).getTopTriangulation().getBounds().maxY;
                if( ((GeologicalUnit)r).getTopTriangulation().getBounds().minZ < minZ )
                  minZ = ((GeologicalUnit)r).getTopTriangulation().getBounds().minZ;
                if( (((GeologicalUnit)r).getTopTriangulation().getBounds().maxZ > maxZ) 
                        && (((GeologicalUnit)r).getTopTriangulation().getBounds().maxZ < 10E31) )
                  maxZ = ((GeologicalUnit)r).getTopTriangulation().getBounds().maxZ;

              }
              else if( ((GeologicalUnit)r).getTopInterpolator() != null ) {
                if( ((GeologicalUnit)r).getTopInterpolator().getMinX() < minX )
                  minX = ((GeologicalUnit)r).getTopInterpolator().getMinX();
                if( ((GeologicalUnit)r).getTopInterpolator().getMinY() < minY )
                  minY = ((GeologicalUnit)r).getTopInterpolator().getMinY();
                if( ((GeologicalUnit)r).getTopInterpolator().getMaxX() > maxX )
                  maxX = ((GeologicalUnit)r).getTopInterpolator().getMaxX();
                if( ((GeologicalUnit)r).getTopInterpolator().getMaxY() > maxY )
                  maxY = ((GeologicalUnit)r).getTopInterpolator().getMaxY();
                if( ((GeologicalUnit)r).getTopInterpolator().getMinZ() < minZ )
                  minZ = ((GeologicalUnit)r).getTopInterpolator().getMinZ();
                if( (((GeologicalUnit)r).getTopInterpolator().getMaxZ() > maxZ) 
                        && (((GeologicalUnit)r).getTopInterpolator().getMaxZ() < 10E31) )
                  maxZ = ((GeologicalUnit)r).getTopInterpolator().getMaxZ();
              }

           }
       }
        
        // The Z bounds become defaultBottom and defaultTop, and their difference is the default
        // end depth. Example: minZ -40 and maxZ 120 give 160.
        defaultMinX = minX;
        defaultMinY = minY;
        defaultMaxX = maxX;
        defaultMaxY = maxY;
        defaultBottom = minZ;
        defaultTop = maxZ;

      } catch( NullPointerException ex ) {
      }
      
      // voxelAvailable still holds the result of the previous run at this point, because it is
      // recomputed below. The final check repeats the switch to voxel with the fresh value.
      if ( (selectedLayerSet != null) && foundDocument ) {
         modelAvailable = true;
         modelButton.setEnabled( true );
      }
      else {
         if(voxelAvailable)
           voxelButton.setSelected( true );
         modelAvailable = false;
         modelButton.setEnabled( false );
      }

     // Polygon controls are enabled only when some shapefile layer has a selected geometry and no
     // document is open.
     if( polygonLayers.isEmpty() ) {
         restrictToPolygonBox.setEnabled( false );
         polygonCombo.setEnabled( false );
      } 
      else if( (parent.document == null ) ){
         restrictToPolygonBox.setEnabled( true );
         polygonCombo.setEnabled( true );
      }
       
      if(!voxelModels.isEmpty()){
        voxelAvailable = true;
        voxelButton.setEnabled( true );
        profileTypeCombo.setEnabled( true );
      }  
      else{
        voxelAvailable = false;
        if(modelAvailable)
          modelButton.setSelected( true );  
        voxelButton.setEnabled( false );
        profileTypeCombo.setEnabled( false );
      }
      
      // With only voxel data the voxel source is forced on. When both sources are available, the
      // current radio selection stays.
      if(!modelAvailable && voxelAvailable){
        modelButton.setSelected( false );  
        voxelButton.setSelected( true );
        voxelButton.setEnabled( true );
        profileTypeCombo.setEnabled( true );
      }
             
      // Runs while events are still off; updateSourceFields turns them back on itself before it
      // returns.
      updateSourceFields();

      eventsEnabled = true;

   }

   
   /**
    * Dispatches on the event source through independent ifs, each comparing against a different
    * control, so at most one block runs per event. Actions that would discard the project, or a
    * raster already examined (project.cells non-null), first ask for confirmation, and declining
    * restores the previous state.
    */
   @Override
   public void actionPerformed( ActionEvent e ) {

      // Ignores events caused by the panel's own updates; see eventsEnabled.
      if ( ! eventsEnabled ) return;

      if(e.getSource() == voxelButton) {
          
        // With no voxel data, clicking leaves neither source selected and changes nothing else.
        if(!voxelAvailable){
          
            voxelButton.setSelected( false );
            modelButton.setSelected( false );
            return;
        }

        voxelButton.setSelected( true );
        modelButton.setSelected( false );
        // Confirmation is asked only when model settings exist (project.layers set). Declining
        // restores the model selection and keeps the current project.
        if ( (parent.project.layers != null) &&
                (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: alle vorherigen Einstellungen gehen verloren. Wirklich neu")+"?!",
             MainApp.localize("Neue Profiltyp Settings"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
                if( (parent.project.layers != null) ){
                    modelButton.setSelected( true );
                    voxelButton.setSelected( false );
                    return;
                }
        }
           
        // Switching the source always starts a fresh ProfileTool, disables the map button and
        // refills the fields from the newly selected source.
        parent.project = new ProfileTool();
        createMapButton.setEnabled( false );
        
        updateSourceFields();
      }
      
      if(e.getSource() == modelButton){

        if(!modelAvailable){
          
            voxelButton.setSelected( false );
            modelButton.setSelected( false );
            return;
        }

        modelButton.setSelected( true );
        voxelButton.setSelected( false );
        // Mirrors the voxel case: confirmation is asked only when voxel settings exist
        // (project.voxelSource set).
        if ( (parent.project.voxelSource != null) &&
                (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: alle vorherigen Einstellungen gehen verloren. Wirklich neu")+"?!",
             MainApp.localize("Neue Profiltyp Settings"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
                if( (parent.project.voxelSource != null) ){
                    voxelButton.setSelected( true );
                    modelButton.setSelected( false );
                    return;
                }
            }

        parent.project = new ProfileTool();
        createMapButton.setEnabled( false );        
        
        updateSourceFields();
        
      }
        
      if( e.getSource() == profileTypeCombo ){
        
          // Reselecting the current model's name returns here without a prompt. This includes the
          // setSelectedItem used below to undo a declined change, which fires this handler again.
          if(selectedVoxelModel != null && selectedVoxelModel.getName().equals( (String)profileTypeCombo.getSelectedItem() )){
            return;
          }
        
           // Any other selection asks for confirmation, and declining puts the combo back on the
           // previous model's name. Accepting resets the project only while the voxel source is
           // selected.
           if( (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: alle vorherigen Einstellungen gehen verloren. Wirklich neu")+"?!",
             MainApp.localize("Neue Profiltyp Settings"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
             if( selectedVoxelModel != null )
               profileTypeCombo.setSelectedItem( selectedVoxelModel.getName() );
             return;
            }
            
           if( voxelButton.isSelected() ){
              parent.project = new ProfileTool();
              createMapButton.setEnabled( false );
              
              updateSourceFields();             
           }
        
      }

      if( e.getSource() == saveButton ) {
        
         // chooseSavePath leaves savePath null when the dialog is cancelled, which ends the
         // handler without writing.
         chooseSavePath();
         
         if( savePath == null )
            return;

         try {
            // The file gets an XML header and a wrapper root element around the project's own XML.
            // An IOException is printed and reported to the user.
            PrintWriter pw = new PrintWriter( new BufferedWriter( new FileWriter( savePath ) ) );
            pw.println( "<?xml version=\"1.0\" encoding=\"utf-8\"?>" );
            pw.println( "<SubsurfaceViewerMX version=\"8.0\">" );
            parent.project.writeXml( pw );
            pw.println( "</SubsurfaceViewerMX>" );
            pw.flush();
            pw.close();
         } catch( IOException ex ) {
            ex.printStackTrace();
            JOptionPane.showMessageDialog( MainApp.mainWindow,
                MainApp.localize("Fehler beim Sichern") + ": " + ex.getMessage(),
                MainApp.localize("Sichern"),
                JOptionPane.ERROR_MESSAGE );
         }
      }

      // Changing the polygon restriction after a raster has been examined needs confirmation.
      // Declining flips the box back, because the click has already toggled it.
      if( e.getSource() == restrictToPolygonBox ) {
            if( (parent.project.cells != null) 
                    && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
                MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
                MainApp.localize("Neue Profiltyp Settings"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
                    restrictToPolygonBox.setSelected( !restrictToPolygonBox.isSelected() );
                    return;
            }
        parent.logPanel.enableConditionControls();
      }
      
      if( e.getSource() == polygonCombo ) {
        
         // Same confirmation for a new polygon choice; declining returns before the log panel is
         // updated.
         if( (parent.project.cells != null) && 
                 (JOptionPane.showConfirmDialog( MainApp.mainWindow,
            MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
            MainApp.localize("Neue Profiltyp Settings"),
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
               return;
        }
        parent.logPanel.enableConditionControls();
      }
      
      // On Enter in an extent field: once a raster exists, declining the prompt restores the
      // project's stored value. Otherwise text that does not parse is replaced by the source
      // default, and the log panel's condition controls are refreshed.
      if( e.getSource() == minXField ) {
            if( (parent.project.cells != null) 
                    && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
                MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
                MainApp.localize("Neue Profiltyp Settings"),
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
               minXField.setText( numberFormat.format( parent.project.xLowerLeft ) );
               return;
        }
        try {
           Double.parseDouble(minXField.getText());
        } catch (NumberFormatException nef) {
           // The voxel default is the centre of the first cell. Example: originX 1000 and
           // cellWidthX 50 give 1025.000.
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
             minXField.setText( numberFormat.format( selectedVoxelGrid.originX+(selectedVoxelGrid.cellWidthX)/2.0 ) );
           }
           else if(modelButton.isSelected()){
             minXField.setText( numberFormat.format( defaultMinX ) );
           }
        }
        parent.logPanel.enableConditionControls();
      }
      
      if( e.getSource() == minYField ) {
         if( (parent.project.cells != null) 
                 && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
             MainApp.localize("Neue Profiltyp Settings"),
             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
               minYField.setText( numberFormat.format( parent.project.yLowerLeft ) );
               return;
         }
         try {
           Double.parseDouble(minYField.getText());
        } catch (NumberFormatException nef) {
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
              minYField.setText( numberFormat.format( selectedVoxelGrid.originY+selectedVoxelGrid.cellWidthY/2.0 ) );
           }
           else if(modelButton.isSelected()){
              minYField.setText( numberFormat.format( defaultMinY ) );
           }
        }
         parent.logPanel.enableConditionControls();
      }
      
      if( e.getSource() == maxXField ) {
         if( (parent.project.cells != null) 
                 && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
             MainApp.localize("Neue Profiltyp Settings"),
             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
               maxXField.setText( numberFormat.format( parent.project.xUpperRight ) );
               return;
         }
        try {
           Double.parseDouble(maxXField.getText());
        } catch (NumberFormatException nef) {
           // For a regular grid this is the centre of the last cell: with originX 1000, width 50
           // and 20 cells, 1000 + 25 + 50*19 = 1975. Irregular grids use rangeMinX plus half a
           // cell here.
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
                double testPoint = 0;
                if(!selectedVoxelGrid.xyIrregular)
                   testPoint = selectedVoxelGrid.originX+(selectedVoxelGrid.cellWidthX)/2.0+
                           (selectedVoxelGrid.cellWidthX*(selectedVoxelGrid.countX-1));
                else
                   testPoint = selectedVoxelGrid.rangeMinX+(selectedVoxelGrid.cellWidthX)/2.0;
               maxXField.setText( numberFormat.format( testPoint ) );
           }
           else if(modelButton.isSelected()){
             maxXField.setText( numberFormat.format( defaultMaxX ) );
           }
        }
         parent.logPanel.enableConditionControls();
      }
      
      if( e.getSource() == maxYField ) {
         if( (parent.project.cells != null) 
                 && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
             MainApp.localize("Neue Profiltyp Settings"),
             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
                maxYField.setText( numberFormat.format( parent.project.yUpperRight ) );
               return;
         }
        try {
           Double.parseDouble(maxYField.getText());
        } catch (NumberFormatException nef) {
           // Same rule in Y, using originY, cellWidthY and countY.
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
                double testPoint = 0;
                if(!selectedVoxelGrid.xyIrregular)
                   testPoint = selectedVoxelGrid.originY+(selectedVoxelGrid.cellWidthY)/2.0+
                           (selectedVoxelGrid.cellWidthY*(selectedVoxelGrid.countY-1));
                else
                   testPoint = selectedVoxelGrid.rangeMinY+(selectedVoxelGrid.cellWidthY)/2.0;
               maxYField.setText( numberFormat.format( testPoint ) );
           }
           else if(modelButton.isSelected()){
              maxYField.setText( numberFormat.format( defaultMaxY ) );
           }
        }
         parent.logPanel.enableConditionControls();
      }
      
      if( e.getSource() == cellSizeField ) {
         if( (parent.project.cells != null) 
                 && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
             MainApp.localize("Neue Profiltyp Settings"),
             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
               cellSizeField.setText( numberFormat.format( parent.project.cellSize ) );
               return;
         }
        try {
           Double.parseDouble(cellSizeField.getText());
        } catch (NumberFormatException nef) {
           // The voxel default cell size is the X cell width; the model source uses
           // defaultCellSize.
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
              cellSizeField.setText( numberFormat.format( selectedVoxelGrid.cellWidthX ) );
           }
           else if(modelButton.isSelected()){
             cellSizeField.setText( numberFormat.format( defaultCellSize) );
           }
        }
         parent.logPanel.enableConditionControls();
      }
      
      // Both sources give 0 as the default start depth.
      if( e.getSource() == heightAboveField ) {
         if( (parent.project.cells != null) 
                 && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
             MainApp.localize("Neue Profiltyp Settings"),
             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
                heightAboveField.setText( numberFormat.format( parent.project.relZMin ) );
                return;
         }
        try{
            Double.parseDouble(heightAboveField.getText());
        } catch(NumberFormatException nef){
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
                heightAboveField.setText( numberFormat.format( 0 ) );
           }
           else if(modelButton.isSelected()){
                heightAboveField.setText( numberFormat.format( 0 ) );
           }
        }
        parent.logPanel.enableConditionControls();
      }
      
      if( e.getSource() == heightBelowField ) {
         if( (parent.project.cells != null) 
                 && (JOptionPane.showConfirmDialog( MainApp.mainWindow,
             MainApp.localize("Achtung: Das Raster muss neu untersucht werden. Wirklich aendern")+"?!",
             MainApp.localize("Neue Profiltyp Settings"),
             JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) ){
                heightBelowField.setText( numberFormat.format( parent.project.relZMax ) );
                return;
         }
        try{ 
        	Double.parseDouble(heightBelowField.getText());
        } catch(NumberFormatException nef){
           // The default end depth is the voxel column height: cellWidthZ*countZ for a regular
           // grid, for example 2 * 30 = 60, and rangeMaxZ - rangeMinZ otherwise. The model source
           // uses defaultTop - defaultBottom.
           if(voxelButton.isSelected() && selectedVoxelGrid != null){
                double testPoint = 0;
                if(!selectedVoxelGrid.xyIrregular)
                   testPoint = (selectedVoxelGrid.cellWidthZ*selectedVoxelGrid.countZ);
                else
                   testPoint = (selectedVoxelGrid.rangeMaxZ-selectedVoxelGrid.rangeMinZ);
                
               heightBelowField.setText( numberFormat.format( testPoint ) );
           }
           else if(modelButton.isSelected()){
              heightBelowField.setText( numberFormat.format( defaultTop-defaultBottom ) );
           }
        }
        parent.logPanel.enableConditionControls();
      }
      
      // Builds a new grid layer from project.profileModel, whose grid must already be computed
      // since it is read directly, and adds the layer to the main window and the 2D view.
      if( e.getSource() == createMapButton ) {
		
        // Keys are lower-cased groups of grid layers whose geometry differs from the result grid. The
        // fallback loop below avoids them, ignoring case.
        HashMap used = new HashMap();
        // Numbers the fallback group names.
        int count = 0;
        boolean proposeProfile = false;
			
        // reuse the group of an existing grid layer whose geometry matches the result grid
        for( int i = 0; i < MainApp.mainWindow.getLayers().size(); i++ ) {
          
           Layer r = (Layer)MainApp.mainWindow.getLayers().get( i );
			   
           if( r instanceof GridView ){

              String newName = r.getGroup();
              
              // Layers without a group are skipped, and a group already found to differ is not
              // compared again, whatever its case.
              if ( newName != null ) {

                 if ( ! used.containsKey( newName.toLowerCase() ) ){
                  
                    double oldCellSize = ((GridView)r).getGrid().getCellSize();
                    double oldXOrigin = ((GridView)r).getGrid().getOriginX();
                    double oldYOrigin = ((GridView)r).getGrid().getOriginY();
                    int oldXCoordCount = ((GridView)r).getGrid().getXCoords().length;
                    int oldYCoordCount = ((GridView)r).getGrid().getYCoords().length;

                    double currentCellSize = parent.project.profileModel.getGrid().getCellSize();
                    double currentXOrigin = parent.project.profileModel.getGrid().getOriginX();
                    double currentYOrigin = parent.project.profileModel.getGrid().getOriginY();
                    int currentXCoordCount = parent.project.profileModel.getGrid().getXCoords().length;
                    int currentYCoordCount = parent.project.profileModel.getGrid().getYCoords().length;

                    // Cell sizes must agree within 1e-6 and origins within 1e-3. For the integer
                    // coordinate counts, any difference counts as a mismatch. The first fully
                    // matching grid layer gives its group, and the search stops.
                    if(Math.abs( oldCellSize-currentCellSize) > 10E-7){

                        // Recording the mismatching group keeps the fallback names below from
                        // reusing it.
                        used.put(newName.toLowerCase(), false);

                    }

                    else if(Math.abs(oldXCoordCount-currentXCoordCount) > 10E-7){

                         used.put(newName.toLowerCase(), false);

                    }else if(Math.abs(oldYCoordCount-currentYCoordCount) > 10E-7){

                         used.put(newName.toLowerCase(), false);

                    }else if(Math.abs(oldXOrigin-currentXOrigin) > 1E-3){

                        used.put(newName.toLowerCase(), false);

                    }else if(Math.abs(oldYOrigin-currentYOrigin) > 1E-3){
                      
                         used.put(newName.toLowerCase(), false);

                    }else{
                      // The result joins the matching layer's group, and fallback naming is
                      // skipped.
                      parent.project.profileModel.setGroup( newName );
                      proposeProfile = true;
                      break;
                    }
                 }
              }
           }
        }
         
        // Candidate groups are numbered from 1 with a localized prefix, for example
        // "GeofaktorGruppe-3", or the SMCA prefix when smca is set. After 100 tries, the loop
        // stops without renaming.
        if ( ! proposeProfile ) {
           boolean done = false;
           do {
             count++;
             String newName = String.join("-", (parent.project.profileModel.getSettings().dataSource != null? MainApp.localize("SMCA-Ergebnis"): MainApp.localize("GeofaktorGruppe")),
                     Integer.toString( count ) );
             if ( ! used.containsKey( newName.toLowerCase() ) ) {
                  parent.project.profileModel.setGroup( newName );
                  done = true;
             }
             if ( count == 100 )
               done = true;
           } while ( ! done );

         }
         
        // Legend statistics come from the raw grid values. The model is renamed after the name
        // field of the dialog's table panel, not this panel's nameField.
        parent.project.profileModel.setLegend( new PointDataStatistics( parent.project.profileModel.getGrid().getRawValues() ) );
        parent.project.profileModel.rename( parent.tablePanel.nameField.getText() );
       
         // A project copy is attached to the profile model here and to the new layer further down.
         parent.project.profileModel.setProfile( parent.project.copy() );
         
         
         // The new layer gets a copy of the result grid, filled with a clone of the raw values,
         // and uses that same copy as both primary and secondary grid.
         GridView newGrid = new GridView( parent.project.profileModel.getName() );
         ElevationGrid newElevGrid = parent.project.profileModel.getGrid().copy();
         
         float[] resultVector = parent.project.profileModel.getGrid().getRawValues().clone();
              
	 newGrid.setLegend( new PointDataStatistics( resultVector ) );
         newGrid.setGroup( parent.project.profileModel.getGroup() );
         newGrid.rename( parent.tablePanel.nameField.getText() );
      

         newElevGrid.setValues( resultVector );
         newGrid.setGrid( newElevGrid );
         newGrid.setSecondaryGrid( newElevGrid );

         // Colours come from project.resultValues with no gradient, and the surface image is drawn
         // from the copied grid using the layout's 2D transparency.
         GeoFactorLayout contour = new GeoFactorLayout();
         contour.colorMap = parent.project.resultValues;
         contour.useGradient = false;
  
         newGrid.setSettings( (Object) contour );
         

         newGrid.setGridResult( new SurfaceImage(
                 contour.colorMap, 
                 contour.transparency2D, 
                 newElevGrid, 
                 false ) );
         newGrid.setProfile( parent.project.copy() );
         newGrid.getSettings().profileResult = true;


         // The layer is registered with the main window and then added to the 2D view.
         MainApp.mainWindow.addObject( newGrid );
         MainApp.mainWindow.getView2DPane().addElement( newGrid );
         
      }
      
      if( e.getSource() == closeButton ) {
         // Without a document, closing discards the project (set to null) only after confirmation,
         // and declining keeps the dialog open. With a document the dialog is hidden without a
         // prompt and the project stays.
         if( parent.document == null ){
             if ( ( JOptionPane.showConfirmDialog( MainApp.mainWindow,
                 MainApp.localize("ACHTUNG: alle vorherigen Einstellungen gehen verloren. Wirklich schliessen")+"?!",
                 MainApp.localize("Schliesse Profiltypen"),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) 
                    ) {
                       parent.project = null;
                       parent.setVisible(false);
             }
         }
         else{
              parent.setVisible(false);
         }
      }
      
      // Only Enter stores the name; typing alone does not update project.mapName.
      if( e.getSource() == nameField ) {
        parent.project.mapName = nameField.getText();
      }
      
   }

   /**
    * Copies the chosen source, polygon mask, extent, cell size and depths into parent.project. It
    * returns false after an error dialog when the grid would have no cells. Every numeric field
    * must hold text that Double.parseDouble accepts, since a NumberFormatException is not caught
    * here. The values are stored before the check, so a false result still leaves them in the
    * project.
    */
   protected boolean validateAndStore() {
      

      // The voxel branch dereferences selectedVoxelModel, which updateSourceFields sets when the
      // combo names a model with a grid spec. The legend is used when present; otherwise the
      // colour scale is stored as modelSource.
      if( voxelButton.isSelected() && voxelButton.isEnabled() ){
         parent.project.voxelSource = selectedVoxelModel;
         parent.project.voxelValues = selectedVoxelModel.getViewSettings().getLegend();
         
         if( parent.project.voxelValues == null ){
             
            parent.project.modelSource = selectedVoxelModel.getViewSettings().getColorScale();
            
            if( parent.project.modelSource != null ){
               TinModelBuilder.findUnitByName( selectedVoxelModel.getName() );
               TinModelBuilder.collectTypeFaults( selectedVoxelModel.getName() );
            }
            
         }
   
         // sourceType is what the constructor reads to preselect the source in the read-only view.
         parent.project.sourceType = "voxel";
      }
      else if ( modelButton.isSelected() && selectedLayerSet != null && ! layerModels.isEmpty() ) {
         parent.project.layers = layerModels;
         parent.project.modelValues = MainApp.legend;
         parent.project.sourceType = "model";
      }
      
      // The first shapefile layer whose name equals the combo selection supplies the mask from its
      // selected geometry.
      if( restrictToPolygonBox.isSelected() ){
         for( int i = 0; i < polygonLayers.size(); i++ ) {
             if( ((ShapefileLayer)polygonLayers.get( i )).getName().equals(polygonCombo.getSelectedItem())) {
                 polygonFilter = new PolygonSet( ((ShapefileLayer)polygonLayers.get( i )).getSelectedGeometry() );
                 break;
             }
         }
      }
      else{
         polygonFilter = null;
      }
      
      // Written on every call, so unchecking the box clears any earlier mask from the project.
      parent.project.cellMask = polygonFilter;

     parent.project.xLowerLeft = Double.parseDouble( minXField.getText() );
	  parent.project.yLowerLeft = Double.parseDouble( minYField.getText() );
     parent.project.xUpperRight = Double.parseDouble( maxXField.getText() );
	  parent.project.yUpperRight = Double.parseDouble( maxYField.getText() );

     parent.project.cellSize = Double.parseDouble( cellSizeField.getText() );
     
     parent.project.relZMin = Double.parseDouble( heightAboveField.getText() );
     parent.project.relZMax = Double.parseDouble( heightBelowField.getText() );
     
    

        // Cell counts along each axis. Example: X from 0 to 1000 with cell size 50 gives 20. Equal
        // or swapped bounds give 0 or a negative count and are rejected, as is a cell size of 0 or
        // less.
        double xFields = (parent.project.xUpperRight-parent.project.xLowerLeft)/
                              parent.project.cellSize;
        double yFields = (parent.project.yUpperRight-parent.project.yLowerLeft)/
                              parent.project.cellSize;
             
          if(parent.project.cellSize <= 0.0 || xFields <= 0 || yFields <= 0){
	   JOptionPane.showMessageDialog( MainApp.mainWindow,
                MainApp.localize("Die Dimension fuer die Profiltypenkarte ist nicht zulaessig.Bitte pruefen!"),
                MainApp.localize("Modell-Check"),
                JOptionPane.ERROR_MESSAGE );
           return false;
          }
     
      return true;
      
   }
   
   /**
    * Fills every field with defaults from the selected voxel model's grid spec, or from the model
    * defaults, depending on which source is selected and available. It also sets project.mapName
    * and the name field. It re-enables events and, when no document is open and the project has a
    * profile list, refreshes the log panel's condition controls.
    */
   protected void updateSourceFields() {
        
      eventsEnabled = false;

      if(voxelAvailable && voxelButton.isSelected()){

        // The model is looked up by the combo's name when the project has no profile list, an
        // empty one, or no model chosen yet. Otherwise the combo is pointed back at the current
        // model.
        if( parent.project.profiles == null ){
        
            for( int i = 0; i < voxelModels.size(); i++ ) {
               if( ((VoxelModel)voxelModels.get( i )).getName().equals((String)profileTypeCombo.getSelectedItem() ) ) {
                  selectedVoxelModel = (VoxelModel)voxelModels.get( i );
                  selectedVoxelGrid = selectedVoxelModel.getVoxelData().getGridSpec();
                  // The search stops at the first matching model that has a grid spec, and the log
                  // panel then loads that grid's field names.
                  if ( selectedVoxelGrid != null ) {
                    if( parent.logPanel != null ) parent.logPanel.loadFieldNames( selectedVoxelGrid );
                     break;
                  }
               }
            }
         }
         else{
            if(parent.project.profiles.isEmpty()){
               for( int i = 0; i < voxelModels.size(); i++ ) {
                  if( ((VoxelModel)voxelModels.get( i )).getName().equals((String)profileTypeCombo.getSelectedItem() ) ) {
                     selectedVoxelModel = (VoxelModel)voxelModels.get( i );
                     selectedVoxelGrid = selectedVoxelModel.getVoxelData().getGridSpec();
                     if ( selectedVoxelGrid != null ) {
                       if( parent.logPanel != null ) parent.logPanel.loadFieldNames( selectedVoxelGrid );
                      break;
                     }
                  }
               }
            }
            else if(selectedVoxelModel == null){
               for( int i = 0; i < voxelModels.size(); i++ ) {
                  if( ((VoxelModel)voxelModels.get( i )).getName().equals((String)profileTypeCombo.getSelectedItem() ) ) {
                     selectedVoxelModel = (VoxelModel)voxelModels.get( i );
                     selectedVoxelGrid = selectedVoxelModel.getVoxelData().getGridSpec();
                     if ( selectedVoxelGrid != null ) {
                       if( parent.logPanel != null ) parent.logPanel.loadFieldNames( selectedVoxelGrid );
                      break;
                     }
                  }
               }
            }
            else{
              profileTypeCombo.setSelectedItem( selectedVoxelModel.getName() );
            }
         }
        
         // Without a usable grid spec the fields keep their text and only events are re-enabled.
         if( selectedVoxelGrid == null ){
            eventsEnabled = true;
            return;
         }
         // From here on, selectedVoxelGrid must be set. Min fields show the centre of the first
         // cell.
         minXField.setText( numberFormat.format( selectedVoxelGrid.originX+(selectedVoxelGrid.cellWidthX)/2.0 ) );
         minYField.setText( numberFormat.format( selectedVoxelGrid.originY+(selectedVoxelGrid.cellWidthY)/2.0 ) );
         
         double testPoint = 0;
         // Max X is the centre of the last cell for a regular grid, for example 1000 + 25 + 50*19
         // = 1975. An irregular grid uses rangeMaxX minus half a cell.
         if(!selectedVoxelGrid.xyIrregular)
           testPoint = selectedVoxelGrid.originX+(selectedVoxelGrid.cellWidthX)/2.0+
                           (selectedVoxelGrid.cellWidthX*(selectedVoxelGrid.countX-1));
         else
           testPoint = selectedVoxelGrid.rangeMaxX-(selectedVoxelGrid.cellWidthX)/2.0;
         maxXField.setText( numberFormat.format( testPoint ) );

         if(!selectedVoxelGrid.xyIrregular)
           testPoint = selectedVoxelGrid.originY+(selectedVoxelGrid.cellWidthY)/2.0+
                           (selectedVoxelGrid.cellWidthY*(selectedVoxelGrid.countY-1));
         else
           testPoint = selectedVoxelGrid.rangeMaxY-(selectedVoxelGrid.cellWidthY)/2.0;
         maxYField.setText( numberFormat.format( testPoint ) );

         // The voxel X cell width becomes the map cell size; the Y width is not used for it.
         cellSizeField.setText( numberFormat.format( selectedVoxelGrid.cellWidthX ) );
         
         // The start depth defaults to 0, and the end depth below is the full column height.
         heightAboveField.setText( numberFormat.format( 0 ) );

         if(!selectedVoxelGrid.xyIrregular)
            testPoint = (selectedVoxelGrid.cellWidthZ*selectedVoxelGrid.countZ);
         else
            testPoint = (selectedVoxelGrid.rangeMaxZ-selectedVoxelGrid.rangeMinZ);
         heightBelowField.setText( numberFormat.format( testPoint ) );
         
          // The map name is the voxel model name with a _profiletypes suffix, replacing any name
          // typed before.
          parent.project.mapName = (String)(selectedVoxelModel.getName()+"_profiletypes");
	  nameField.setText( selectedVoxelModel.getName()+"_profiletypes" );
         
      }
      else if(modelAvailable && modelButton.isSelected()){
            

         // For the model source, the log panel loads column names from TinModelBuilder's project
         // and the fields show the bounds gathered by loadLayers. The end depth is defaultTop -
         // defaultBottom, for example 120 - (-40) = 160.
         if( parent.logPanel != null ) parent.logPanel.loadColumnNames( selectedLayerSet );
         
         minXField.setText( numberFormat.format( defaultMinX ) );
         minYField.setText( numberFormat.format( defaultMinY ) );
         maxXField.setText( numberFormat.format( defaultMaxX ) );
         maxYField.setText( numberFormat.format( defaultMaxY ) );

         cellSizeField.setText( numberFormat.format( defaultCellSize ) );
         
         heightAboveField.setText( numberFormat.format( 0 ) );
         heightBelowField.setText( numberFormat.format( defaultTop-defaultBottom ) );
         
          parent.project.mapName = "layermodel_profiletypes";
	  nameField.setText( "layermodel_profiletypes" );
          
      }
         
      eventsEnabled = true;
      
      // Refreshes the condition controls only in editable mode and only once the project has a
      // profile list.
      if ( ( parent.document == null ) && ( parent.project.profiles != null ) )
         parent.logPanel.enableConditionControls();

   }
   
   /**
    * Asks FileDialogs for a save path under the PTINFO filter. savePath is reset first, so a
    * cancelled dialog leaves it null, and the return value reports whether a path was chosen.
    */
   private boolean chooseSavePath() {

      savePath = null;

      Vector filters = new Vector();
      Vector descriptions = new Vector();

      descriptions.add( new String(MainApp.localize("ProfileTypen-Infodatei *.ptinfo" )) );
      filters.add( new String("PTINFO") );
       
      String newPath = FileDialogs.saveFile(MainApp.localize("ProfileTypen-Information speichern"), descriptions, filters, this);

      if( newPath != null ) {
         savePath = newPath;
         return( true );
      }
      else
         return( false );

   }
   
}
