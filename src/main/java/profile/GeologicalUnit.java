/*
 * Represents one geological unit as a map layer with a base and a top surface, each held either as
 * a triangle mesh (baseClip for the base, lowerCurveRef for the top) or as an elevation grid
 * (baseContainer, baseSurface). The calculation methods triangulate fault, upstream and addition
 * points and clip the result to the DTM and the unit's outline. They then pass triangles to
 * setUnits or grids to setMap, which replace the surface and drop the render buffers and wall
 * vertices that depend on it. draw paints the 2D map. draw3d rebuilds any missing base, top or
 * wall buffer on its next frame before drawing with OpenGL, so replacing a source and nulling its
 * buffer is enough to refresh the 3D view. refreshDisplay recomputes bounds, isolines and legend,
 * while write, writeObject and the save methods put the unit out as XML, grids or meshes.
 */
package profile;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import app.MainApp;
import app.UnitCalculationSettings;
import app.dialog.LayerSelectionDialog;
import app.dialog.LayerSettingsDialog;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Point4d;
import app.math.Segment;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.render.VertexBatch;
import app.ui2.ColorRamp;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel2;
import app.ui2.PolygonSet;
import contour.ElevationGrid;
import contour.LayerListener;
import contour.TriangleMesh;
import app.math.Vector3f;
import app.ui2.BoundingBox;
import app.ui2.NormalCalculator;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.glu.GLU;
import javax.swing.JOptionPane;
import java.awt.Component;
import app.ui2.Bounds;
import app.ui2.Slot;
import app.ui2.WorldInfo;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import app.ui2.EditablePath;
import app.ui2.DescriptionFocusListener;
import app.math.VertexF;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.ui2.LogEntry;
import com.jogamp.opengl.GL2;
import static com.jogamp.opengl.GL2.*;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.shapefile.EdgeLayerSource;
import app.shapefile.ShapefileExporter;
import java.io.FileNotFoundException;
import java.io.IOException;
import app.model.GocadTinReader;
import app.model.ObjReader;
import app.model.StlLoader;
import voronoi.VoronoiDiagram;
import java.io.PrintWriter;
import app.ui2.IconFactory;
import contour.FaultLine;
import app.UnitLayout;

public final class GeologicalUnit extends Layer  {
	/**
	 * Addition points as Point3d, set by setAdditionPoints. triangulatePoints appends them to
	 * every point set it triangulates, and write emits them as ADDITIONPOINTS. refreshMenus labels
	 * the point item as add or delete depending on whether this is null.
	 */
	Vector sectionLines = null;

	private JMenuItem volumeAreaItem = null;

    /**
     * Base isolines. Each entry is a Vector holding the level as a Float at index 0 and a Vector
     * of Point3d polylines at index 1. draw shows them in surface mode 0, draw3d shows them under
     * the base isoline box, and exportShapefile writes them.
     */
    private java.util.Vector baseContours2 = null;

    /**
     * Render buffer of the base surface. draw3d builds it through updateBaseSource whenever it is
     * null, and every change to the base releases it and sets it to null so the next frame
     * rebuilds it.
     */
    private VertexBatch baseMesh = null;

    /**
     * Released and set to null by clearLineCache and releaseCaches, and clearLineCache runs on
     * every surface change through setMap and setUnits.
     */
    private VertexBatch bottomGridHandle = null;

	/**
	 * Triangulated outline built by setBoundary from an Area given in clip-plane space;
	 * clearOutline drops it together with outlineBuffer.
	 */
	private TriangleMesh outlineMesh = null;

	/**
	 * Base surface as an elevation grid, stored by setMap with setUpper true. recalculateBounds,
	 * baseValueAt, collectLines and the save methods prefer the base TIN in baseClip when that
	 * exists too.
	 */
	private ElevationGrid baseContainer = null;

	/**
	 * Resolved file path of the base grid. openPath sets it before loading, setBounds reopens it
	 * for a new window, and write emits it in a BASEGRID element.
	 */
	private String baseGridFile = null;

	/**
	 * Base surface as a triangle mesh, replaced through setUnits with setUpper true. Its presence
	 * selects the TIN route in recalculate, buildMesh, projectPoint and the export methods.
	 */
	TriangleMesh baseClip = null;

	/**
	 * Passed to VoronoiDiagram.setMinAngle in triangulatePoints and recalculate2.
	 */
	private float contourOffset = 0.0f;

	private JMenuItem cleanupMenuItem = null;

	private JMenuItem erosionItem = null;

	private Vector cachedPoints = null;

	/**
	 * One TriangleMesh per calculated cell, rebuilt by recalculate2. collectLines routes polygons
	 * through these meshes whenever the list exists, and getTriangulations returns it.
	 */
	private Vector contourCache = null;

    /**
     * Scratch RGBA array for glMaterialfv. draw3d overwrites it for each colour it sets and in
     * places replaces it with a new array, so between frames it holds whatever the last step left.
     */
    private float[] colorBuffer = new float[]
    {
        0.5f, 0.5f, 0.5f, 1.0f
    };

	/**
	 * Enabled by refreshMenus only while a LayerListener exists.
	 */
	private JMenuItem selectParameterItem;

	/**
	 * When true, draw adds start, centroid and edge markers, getInfoText reports triangle numbers,
	 * checkGlError prints OpenGL errors, and recalculate2 keeps boundaryContours.
	 */
	private boolean debug=false;

	private JMenu advancedMenu = null;

	/**
	 * refreshMenus switches its text between adding and deleting point data, so it needs
	 * createPopupMenu to have run first.
	 */
	JMenuItem addPointsItem;

	/**
	 * Cache for getLevelIndex; 99999 marks that the project has not been asked yet.
	 */
	private int defaultLimit = 99999;

	private JMenuItem insertMenuItem = null;

	private JMenuItem shellSurfaceItem;

	/**
	 * Left-side fault segments for this unit, filled by rebuildIndex and drawn in red. Entry i
	 * belongs to the unit named at index i of forwardNames.
	 */
	Vector areaResults = null;

    /**
     * Unit name for each entry of areaResults; getInfoText shows the one at the index of the
     * segment that was hit.
     */
    private Vector forwardNames = null;

	/**
	 * Left-side fault points from rebuildIndex, drawn in 2D as red crosses.
	 */
	private Vector crossings = null;

	/**
	 * Fault lines that contributed left-side segments in rebuildIndex, one entry per fault and
	 * unit.
	 */
	Vector forwardEntries = null;

	/**
	 * Menu item for the legend window; refreshMenus enables it only while a legend ramp is set and
	 * the isoline interval is not 0.
	 */
	private JMenuItem legendItem = null;

	LayerSelectionDialog clipper = null;

    // linked geometry and grid files
    String label = null;

	private Vector clippedRings = null;

	/**
	 * Cell graph built by recalculate2 from the neighbour and the upstream faults. draw and draw3d
	 * show its cells, segments and crossing points, and getInfoText picks cells from it.
	 */
	private MeshGenerator boundaryGraph = null;

    /**
     * Set by buildMesh when the wall has fewer than three vertices, so draw3d stops calling it on
     * every frame; setMap and setUnits clear it again.
     */
    private boolean loading = false;

	/**
	 * Full base mesh, copied the first time setBounds clips to a window. Later windows clip this
	 * copy, and a null window restores the base from it.
	 */
	private TriangleMesh currentGraph;

	/**
	 * Plays the same role as currentGraph for the top mesh; debug drawing also shows its open
	 * boundary lines.
	 */
	private TriangleMesh clipper2;

	/**
	 * Outline polylines of the base, built together with baseMesh in updateBaseSource and drawn by
	 * draw3d under the base outline box.
	 */
	private Vector baseVertices = null;

	private Vector topVertices = null;

	private LegendPanel2 legendPanel = null;

	private JPopupMenu popupMenu = null;

	Vector partialRingList = null;

	Vector baseLineVertices = null;

	Vector contourPolylines = null;

	Vector topLineVertices = null;

	private JMenuItem exportTinMenuItem;

	private JMenuItem exportXyzMenuItem;

	private JMenuItem exportShellMenuItem;

	private JMenuItem exportGridMenuItem;

	boolean legendVisible = false;

	private JMenuItem exportPointsMenuItem;

	boolean renderEnabled = true;

	boolean shellFlag = false;

	/**
	 * Index into the boundary graph's right cells of the cell found by the last info query, or -1.
	 * draw fills that cell in light grey.
	 */
	private int selectedIndex = -1;

	private JMenuItem isolineExportMenuItem;

	private JMenuItem copyIsolinesMenuItem;

	private int highlightIndex = -1;

	private Color baseColor = Color.gray;

	Vector pointData = null;

	private ColorRamp colorRamp = null;

	/**
	 * Joined boundary rings of the base mesh, set in setUnits and cleared with each base change;
	 * draw fills them as the unit's area when boundary polygons are shown.
	 */
	Vector outlineRings = null;
	/** outline of the calculated base cells, kept in debug mode */
	Vector boundaryContours = null;

	PolygonSet basePolygons = null;

	/**
	 * Settings dialog of this unit. Nearly every choice in draw, draw3d, refreshDisplay and
	 * refreshMenus reads its boxes and values, so it must not be null.
	 */
	LayerSettingsDialog controlPanel = null;

	/**
	 * Separate window holding legendPanel; refreshMenus and refreshDisplay hide it when the
	 * isoline interval is 0.
	 */
	JFrame legendFrame = null;

	private ColorRamp topColorRamp = null;

	private Vector baseIsolines = null;

	private Vector topIsolines = null;

	private Vector isolineValues = null;

	private Vector isolineLabels = null;

	/**
	 * Optional progress bar; calculateLayer steps it through 10, 30, 50, 80 and 100 and resets it
	 * to 0 at the end.
	 */
	private JProgressBar progressBar = null;

	private ColorRamp thicknessColorRamp = null;

	private Point3d[] outlinePoints = null;

	Segment[] segments = null;

	private Vector pointList = null;

	/**
	 * Unit from which the preceding units, grids and TINs are collected. The constructor points it
	 * at this unit.
	 */
	GeologicalUnit neighbour = null;

	boolean calculated = false;

	private Vector thicknessValues = null;

    /**
     * Render buffer of the top, built by updateTopSource on demand and released on every change to
     * the top.
     */
    private VertexBatch topMesh = null;

	private ElevationGrid topContainer = null;

	private String topGridFile = null;

	TriangleMesh topClip = null;

	UnitCalculationSettings properties = null;

	private PolygonSet topPolygons = null;

	private Vector baseGridList = new Vector();

	private Vector topGridList = new Vector();

	private Vector pointGridList = new Vector();

	private Color topColor = Color.GRAY;

	LayerListener isopachMap = null;

	private float topContourOffset = 0.0f;

	private Vector thicknessContours = null;

	private VertexBatch thicknessMesh = null;

	/**
	 * Needs a non-null dialog, because it registers the unit with it straight away. Besides the
	 * name and settings it builds the legend window, which stays hidden until the legend item asks
	 * for it.
	 */
	public GeologicalUnit(String name, LayerSettingsDialog controlPanel) {
		this.controlPanel = controlPanel;
		// Fresh calculation settings; calculate reads precision and options from them, and
		// setExtraData can replace them later.
		extraData = new UnitCalculationSettings();
		this.controlPanel.setUnit(this);
		this.kind = ElementKind.DEFAULT;
		// Preceding units are collected from this unit itself unless neighbour is changed later.
		neighbour=this;
		    
		this.name = name;

		// separate legend window, hidden until requested
		legendFrame = new JFrame(getName());
		legendPanel = new LegendPanel2();
		// The title combines the localized legend word and the unit name; refreshDisplay later
		// adds the name of the shown surface.
		legendPanel.setTitle(MainApp.localize("Legende")+" : "+getName());
		JScrollPane pane = new JScrollPane(legendPanel);
		legendFrame.getContentPane().add(pane, "Center");
		legendFrame.setSize(MainApp.sizeUnit*25, MainApp.sizeUnit*30);
		legendFrame.setVisible(false);
		legendFrame.setIconImage(MainApp.logoImage);
		legendFrame.getContentPane().validate();
	}

	/**
	 * Builds the base render buffer and outline lines from whichever base source exists. The grid
	 * is handled first and the TIN second, so with both present the TIN result wins and the buffer
	 * just built from the grid is released again. With neither source, baseMesh stays null and
	 * draw3d tries again on the next frame.
	 */
	private void updateBaseSource() {
		if(baseContainer!=null){
			
			   if(baseMesh!=null){
				   baseMesh.release();
			   }
			   baseMesh =baseContainer.buildMesh(); 
			   baseVertices =  validGridValues(baseContainer);
		}
		if(baseClip!=null){
			   if(baseMesh!=null){
				   baseMesh.release();
			   }
			   baseMesh =baseClip.toRenderBuffer(false); 
			   baseVertices =  validTinValues(baseClip);
		}	
		
	}

	/**
	 * Gathers the grid's edge polylines into a new Vector for the 3D outline. A null grid, or null
	 * from buildEdgePolylines, gives null.
	 */
	private static Vector validGridValues(ElevationGrid g) {
		if(g!=null){			       
			Vector result = new Vector();
			Vector v = g.buildEdgePolylines(null);
			if(v==null){return null;}
			Vector allContours = new Vector();
			
			for(int i=0;i<v.size();i++){
				allContours.add(v.get(i));
			}
			
			for(int i=0;i<allContours.size();i++){
				if(Math.abs(GeometryUtil.signedArea((Vector) allContours.get(i)))>-0.1d)	{       
					 		    
						 result.add(allContours.get(i));
				}
			    }
			return result;
		}
		return null;
	}

	/**
	 * Outline polylines of a TIN: its clip polygon rings followed by its contours, read after
	 * buildEdges has been called on it. A null mesh gives null.
	 */
	private static Vector validTinValues(TriangleMesh tinClip) {

		if(tinClip!=null){			       
			Vector result = new Vector();

			tinClip.buildEdges();
			
			Vector clipRings = tinClip.getClipPolygon(); Vector contours = tinClip.getContours();

			Vector allContours = new Vector();
			
			for(int i=0;i<clipRings.size();i++){
				allContours.add(clipRings.get(i));
			}
			for(int i=0;i<contours.size();i++){
				allContours.add(contours.get(i));
			}
			for(int i=0;i<allContours.size();i++){
				if(Math.abs(GeometryUtil.signedArea((Vector) allContours.get(i)))>-0.1d)	{       
					 		    
						 result.add(allContours.get(i));
				}
			    }
				
			return result;
		}
		return null;
	}

	 /**
	  * Replaces the unit's lines by the base TIN's clip rings, with each Point3d2i turned into a
	  * Point2D.Double of its x and y. Nothing changes without a base TIN or without rings.
	  */
	 public void updateBaseOutline() {
		 
	  		if(baseClip!=null){			       
				Vector r = baseClip.getClipPolygon();
	  	  	  if(r==null){return;}
	  			Vector displayList = new Vector();
	  			
	  			
	  	      for(int j=0;j<r.size();j++){
	  	          Vector data = (Vector) r.get(j);
	  	          Vector hull = new Vector();
	  	          for(int i = 0;i < data.size();i++){
	  	              Point3d2i p =(Point3d2i)data.get(i);
	  	              Point2D.Double sp = new Point2D.Double(p.x, p.y); 
	  	              hull.add(sp);
	  	          }
	  	          displayList.add(hull);
	  	      }
	  	      
	  	      // An empty ring list leaves the existing lines in place instead of clearing them.
	  	      if(displayList.size()>0){
	  	          setLines(displayList);
	  	      }

	  	  	}	  		
	 }

	/**
	 * Builds a new popup menu on each call and stores the item references in fields, which
	 * refreshMenus then enables, relabels or hides, so refreshMenus needs this to have run. Reader
	 * editions leave out the editing and calculation items, and hideEditAndExport leaves out the
	 * advanced submenu and the exports. Items are still created and given listeners either way.
	 */
	private JPopupMenu createPopupMenu(){
	    popupMenu = new JPopupMenu("- UnitViewObject -");
	    popupMenu.setBorderPainted(true);
	    //insert header
	    JMenuItem header = new JMenuItem(getName()); //Layer nennen      
	    header.setBackground(new Color(102,0,51));
	    header.setForeground(new Color(231,173,25));
	    header.setEnabled(false);
	    popupMenu.add(header);
	    
	    //settings item
	    popupMenu.add(createSettingsItem());
	    
	    // create update item
	    JMenuItem recalculate = new JMenuItem(MainApp.localize("Aktualisieren"));
	    // Each listener receives this unit, so the action works on the unit whose menu was opened.
	    recalculate.addActionListener(new RecomputeAction(this));
	    if(!MainApp.isReaderEdition){
	    	popupMenu.add(recalculate);
	    }
	    
	    // bind 2D geometry item
	    JMenuItem bindGeometryItem = new JMenuItem(MainApp.localize("Geometry2D anbinden"));
	    bindGeometryItem.addActionListener(new Geometry2DAssignListener(this));
	    if(!MainApp.isReaderEdition){
	    	popupMenu.add(bindGeometryItem);
	    }
	    
	    insertMenuItem = new JMenuItem(MainApp.localize("Einfuegen"));
	    insertMenuItem.addActionListener(new InsertListener(this));
	    if(!MainApp.isReaderEdition){
	    	popupMenu.add(insertMenuItem);
	    }
	    
	    //collect volume & area
	    volumeAreaItem = new JMenuItem(MainApp.localize("Volumen und Flaeche"));
	    volumeAreaItem.addActionListener(new VolumeAreaListener(this));

	    popupMenu.add(volumeAreaItem);

	    //Erweitert ->	
	    advancedMenu = new JMenu(MainApp.localize("Erweitert"));
	    if(!MainApp.hideEditAndExport){
	    	popupMenu.add(advancedMenu);
	    	MainApp.menuItems.add(advancedMenu);
	    }
	   
	    //Schichtflaechen berechnen
	    JMenuItem unitSurfacesItem = new JMenuItem(MainApp.localize("Schichtflaechen berechnen"));
	    unitSurfacesItem.addActionListener(new LayerSurfaceListener(this));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(unitSurfacesItem);
	    }
	    
	    //Schichtoberflaeche berechnen
	    shellSurfaceItem = new JMenuItem(MainApp.localize("Schichtoberflaeche berechnen"));
	    shellSurfaceItem.addActionListener(new ShellSurfaceListener(this));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(shellSurfaceItem);
	    }
	    
	    
	    if(!MainApp.isReaderEdition){
	    	if(MainApp.hasModelCalculation) advancedMenu.addSeparator();
	    	
	    }
	    
	    //clean up item
	    cleanupMenuItem = new JMenuItem(MainApp.localize("Top-Base bereinigen"));
	    cleanupMenuItem.addActionListener(new CleanupListener(this));
	    cleanupMenuItem.setEnabled(false);
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(cleanupMenuItem);
	    }
		    
	    //virtual erosion
	    erosionItem = new JMenuItem(MainApp.localize("Virtuelle Erosion berechnen"));
	    erosionItem.addActionListener(new ErosionListener(this));
	    erosionItem.setEnabled(false);
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(erosionItem);
	    }
	    
	    if(!MainApp.isReaderEdition && MainApp.hasModelCalculation){    
	    	advancedMenu.addSeparator();
	    }
		    
	    //topological subsurface calculation
	    JMenuItem subsurfaceItem = new JMenuItem(MainApp.localize("Topologische Schichtunterflaechenberechnung"));
	    subsurfaceItem.addActionListener(new SubsurfaceListener(this));
	    if(!MainApp.isReaderEdition && MainApp.hasModelCalculation){
	    	advancedMenu.add(subsurfaceItem);
	    }
	    
	    //fault lines on layer
	    JMenuItem faultsItem = new JMenuItem(MainApp.localize("Stoerungsverlauf auf Schicht berechnen"));
	    faultsItem.addActionListener(new ExecuteAction(this));
	    
	    //TinToGrid
	    JMenuItem toGrid= new JMenuItem(MainApp.localize("In Grids wandeln"));
	    toGrid.addActionListener(new ConvertToGridsAction(this));
	    if(!MainApp.isReaderEdition){    
	    	advancedMenu.add(toGrid);
	    	advancedMenu.addSeparator();
	    }

	    //import base Grid
	   JMenuItem importBaseGridItem = new JMenuItem(MainApp.localize("Grid importieren : base"));
	   importBaseGridItem.addActionListener(new ImportBaseGridAction(this));
	   MainApp.menuItems.add(importBaseGridItem);
	   advancedMenu.add(importBaseGridItem);
	    //import top grid
	   JMenuItem importTopGridItem = new JMenuItem(MainApp.localize("Grid importieren : top"));
	   importTopGridItem.addActionListener(new ImportTopGridAction(this));
	   advancedMenu.add(importTopGridItem);
	  
    //import base TIN
   JMenuItem importBaseTinItem = new JMenuItem(MainApp.localize("TIN importieren : base"));
   importBaseTinItem.addActionListener(new EnableOptionAction(this));
   advancedMenu.add(importBaseTinItem);
    //import top TIN
   JMenuItem importTopTinItem = new JMenuItem(MainApp.localize("TIN importieren : top"));
   importTopTinItem.addActionListener(new DisableOptionAction(this));
   MainApp.menuItems.add(importTopTinItem);
   advancedMenu.add(importTopTinItem);
	    
   if(!MainApp.isReaderEdition){    
    advancedMenu.addSeparator();
}
	     
      	//export GRid base and top
	    exportGridMenuItem = new JMenuItem(MainApp.localize("Export Base & Top als GRID"));
	    exportGridMenuItem.addActionListener(new SaveGridDialogAction(this));
	    if(!MainApp.hideEditAndExport && !MainApp.isReaderEdition){
	    	advancedMenu.add(exportGridMenuItem);
	    }
	   
		//export TIN base and top
	    exportTinMenuItem = new JMenuItem(MainApp.localize("Export Basis & Top als TIN"));
	    exportTinMenuItem.addActionListener(new TinExportAllListener(this));
	    if(!MainApp.hideEditAndExport && !MainApp.isReaderEdition){
	    	advancedMenu.add(exportTinMenuItem);
	    }
	    //export shell to TIN
	    exportShellMenuItem = new JMenuItem(MainApp.localize("Export der Schicht (Shell) als TIN"));
	    exportShellMenuItem.addActionListener(new TinExportSingleListener(this));
	    if(!MainApp.isReaderEdition){
	    	if(!MainApp.hideEditAndExport){
	    		advancedMenu.add(exportShellMenuItem);	    		
	    	}
	    }
		// export base/top to XYZ
	    exportXyzMenuItem = new JMenuItem(MainApp.localize("Export Base/Top als XYZ-Datei"));
	    exportXyzMenuItem.addActionListener(new PointExportListener(this));
	    if(!MainApp.isReaderEdition && !MainApp.hideEditAndExport){
	    	if(MainApp.hasTransformAndExport){advancedMenu.add(exportXyzMenuItem);}
	    }
	    
	    //export contour lines for base and top
	    if(isolineExportMenuItem==null){
		    isolineExportMenuItem = new JMenuItem(MainApp.localize("Export der Isolinien als Shape-Datei"));
		    isolineExportMenuItem.addActionListener(new RefreshListener2(this));
		    isolineExportMenuItem.setEnabled(false);
	    }
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(isolineExportMenuItem);
	    }
	    // copyIsolinesItem
	    copyIsolinesMenuItem = new JMenuItem(MainApp.localize("Isolinien kopieren"));
	    copyIsolinesMenuItem.addActionListener(new ContourCollectListener(this));
	    copyIsolinesMenuItem.setEnabled(false);
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(copyIsolinesMenuItem);
	    }
	    if(!MainApp.isReaderEdition){    
	    	advancedMenu.addSeparator();
	    }
	    // add points data item
	    addPointsItem = new JMenuItem(MainApp.localize("Punktdaten hinzufuegen"));
	    addPointsItem.addActionListener(new PointDataToggleListener(this));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(addPointsItem);
	    }
	    //export points
	    exportPointsMenuItem = new JMenuItem(MainApp.localize("Export der Einzelpunkte"));
	    exportPointsMenuItem.setEnabled(false);
	    exportPointsMenuItem.addActionListener(new SinglePointSaveListener(this));
	  
	    selectParameterItem = new JMenuItem(MainApp.localize("Parameter selektieren"));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(selectParameterItem);
	    }
	    selectParameterItem.addActionListener(new VoronoiParameterListener(this));
   	    
	    // define layer parameters
	    JMenuItem bhGridItem = new JMenuItem(MainApp.localize("Parameter/Schichtdaten aus Bohrungen selektieren"));
	    // Borehole selection is offered only when that feature is available and the edition is not
	    // the reader one.
	    if(MainApp.hasBoreholeSelection){
	    	if(!MainApp.isReaderEdition){
	    		advancedMenu.add(bhGridItem);
	    	}
	    }
	    bhGridItem.addActionListener(new ParameterQuabebexListener(this));

	    legendItem = createLegendItem();
	    popupMenu.add(legendItem);

	    // A heavyweight popup is used, which Swing needs for the menu to appear over heavyweight
	    // components.
	    popupMenu.setLightWeightPopupEnabled(false);
	    return popupMenu;
	}

	/**
	 * Builds the top from the bases above. Does nothing for a unit that is no layer of the GVS table
	 * (a lens or an unknown name), which has no units above it. A base TIN takes precedence over a
	 * base grid.
	 */
	public void recalculate() {
		
		if(TinModelBuilder.getProject().isExcluded(this.getName())){ return;}
		// With neither a base TIN nor a base grid, calculateTopFromGrid returns without any
		// change.
		if(baseClip!=null){
			this.calculateTopFromTin();
		}
		else {
		this.calculateTopFromGrid();}				

	}

	/**
	 * Computes the top grid as the cell-wise minimum of the DTM grid and the base grids of the
	 * preceding units. A grid only counts in cells where both it and the base grid have data, and
	 * cells with no data stay at 1e33. The active layer must be a HeightGridLayer whose grid has
	 * as many cells as the base grid, and a base grid must exist.
	 */
	public void calculateTopFromGrid() {
		if(baseContainer!=null){
			TinModelBuilder.refreshUnitLists();
			
			Vector grids =null;	
			//Collect base grids from preceding curves 
			grids = TinModelBuilder.collectPrecedingGrids(neighbour);
			
			
			// theMap stays null when there is no active layer, which ends the calculation after
			// the log line below.
			ElevationGrid theMap = null;
				if(MainApp.getActiveLayer()!=null){
					Layer sl = MainApp.getActiveLayer();
					if(sl instanceof HeightGridLayer){
						grids.insertElementAt(((HeightGridLayer)sl).getGrid(), 0);//insert dgrid at first
						theMap = ((HeightGridLayer)sl).getGrid();
					} else {
						System.out.println("_______TopCalculation of "+getName()+"___________"+" not possible: DTM is not a grid ");
						return;
					}
				}
			
			System.out.println("_______TopCalculation of "+getName()+"___________" );
			if(theMap==null){return;}
			// The new top takes the DTM's coordinates and origin; its values are reset in the next
			// loop.
			ElevationGrid top = new ElevationGrid(theMap.getXCoords(),theMap.getYCoords(), theMap.getOriginX(), theMap.getOriginY(), theMap.getRawValues());
			float []arr = top.getRawValues();
			// Every cell starts at 1e33, the no-data level that the tests below treat as missing
			// because it is not under 1e32.
			for(int i=0;i<arr.length;i++){
				arr[i]=1.0E33f;
			}
			// Only the total cell counts are compared, so the grids must share their layout for
			// index i to mean the same cell in each.
			if((arr.length)!=(baseContainer.getRawValues().length)){
				System.out.println("DTM grid size is not equal base grid size "+getName());
				System.out.println("No top grid calculated");
				return;
			}
			// Example for one cell: DTM 120 and a preceding base of 110 over a valid base cell
			// give a top of 110. A minimum does not depend on order, so walking the list from its
			// end does not change the result.
			for(int j=grids.size()-1;j>=0;j--)
			{
				if(grids.get(j) instanceof ElevationGrid){
					ElevationGrid curveGrid = ((ElevationGrid)grids.get(j));
					for(int i=0;i<arr.length;i++){
								if(baseContainer.getRawValues()[i]<1e32f && curveGrid.getRawValues()[i]<1e32f){ 
							if( curveGrid.getRawValues()[i]<top.getRawValues()[i]) { 
								top.getRawValues()[i] = curveGrid.getRawValues()[i];
							}
						}
					}
				}
			}
			// The top takes the base grid's cell and triangle masks, so it covers the same cells
			// as the base.
			top.setCellMask(baseContainer.getCellMask());
			top.setTriangleMaskA(baseContainer.getTriangleMaskA());
			top.setTriangleMaskB(baseContainer.getTriangleMaskB());
			// Any mesh of the new grid is dropped before setMap stores it as the top with setUpper
			// false.
			top.releaseMesh();
			this.setMap(top,false);
		}		
	}

	/**
	 * Builds the top TIN by clipping the bases of the preceding units, and the DTM TIN when it is
	 * the active layer, to the base's clip polygon. The list is walked from its end: each TIN is
	 * clipped to the area still left, then its clip area is cut out. TINs late in the list
	 * therefore take precedence, and the DTM at index 0 gets the remainder. Example: with bases A
	 * and B after the DTM over base region R, B fills its part of R, A fills part of what B left,
	 * and the DTM fills the rest.
	 */
	private void calculateTopFromTin() {
		if(baseClip!=null){	
		TinModelBuilder.refreshUnitLists();
		Vector rings = new Vector();
		Vector clipRings =baseClip.getClipPolygon(); 
		PolygonSet ps = new PolygonSet(clipRings);
		Vector grids =null;	
		PolygonSet mask = null;
		//Collect base tins from preceding curves 
		grids = TinModelBuilder.collectPrecedingTins(neighbour);
			
			
		if(MainApp.getActiveLayer()!=null){
			Layer sl = MainApp.getActiveLayer();
				if(sl instanceof TinViewObject){
					// The DTM TIN goes first in the list, so it is clipped last.
					grids.insertElementAt(((TinViewObject)sl).getTin(), 0);//insert dgrid at first
				}
		}
		
		System.out.println("Calculation top of -> "  + this.getName() ); 
			
			for(int j=grids.size()-1;j>=0;j--){
				if(grids.get(j) instanceof TriangleMesh){
					TriangleMesh curveTin = ((TriangleMesh)grids.get(j));
					System.out.println("clipping tin :"+curveTin.getLabel());
					Vector rim = curveTin.clipToPolygon(ps, false);
					if(rim!=null){
						// Only the first element of the clip result is used as the triangle list;
						// lists of fewer than three vertices are skipped.
						Point3d[] ring = (Point3d[]) rim.get(0);
						if(ring !=null){
							if(ring.length>2){
								rings.add(ring);
							}
						}
						mask = curveTin.getClipArea(); 
						// Nothing is subtracted after the last TIN of the walk, since no later TIN
						// would use the area.
						if(j>0){

							ps = ps.subtract(mask); 
						}
						// Once subtract yields null, nothing is left to cover and the walk stops.
						if(ps==null){break;}
					}
						 
				}
			}
			// The collected triangle lists are merged and become the top through setUnits with
			// setUpper false; with none, the top is left as it was.
			if(rings.size()>0){
				this.setUnits(GeometryUtil.mergeTriangles(rings), false);
				}
		}		
		
	}

	/**
	 * Top counterpart of updateBaseSource. It builds topMesh and fills baseSamples with the top
	 * outline, and the TIN is handled after the grid, so it wins when both exist.
	 */
	private void updateTopSource() {
		if(baseSurface!=null){
			
			   if(topMesh!=null){
				   topMesh.release();
			   }
			   topMesh =baseSurface.buildMesh(); 
			   baseSamples =  validGridValues(baseSurface);
		}
		if(lowerCurveRef!=null){
			   if(topMesh!=null){
				   topMesh.release();
			   }
			   topMesh =lowerCurveRef.toRenderBuffer(false); 
			   baseSamples =  validTinValues(lowerCurveRef);
		}	
		
	}

   // region polygon of the unit
   PolygonSet clipArea = null;

   /**
    * Calculation settings. calculate reads the ratio, smoothing, refinement, cleanup, minimum
    * thickness and split options from them, and write saves them.
    */
   UnitCalculationSettings extraData = null;

   /**
    * Set after a TIN import. While it is true, calculateLayer keeps the existing surfaces, skips
    * the overlap test and does not triangulate the base again.
    */
   boolean busy = false;

   /**
    * Wall vertices from boundaryBuilder.buildSegments, built on demand and cleared whenever a
    * surface changes. For TIN surfaces they come in triangles of three, for grids in groups of
    * six; w feeds the wall's texture values.
    */
   Point4d[] extraVertices = null;

    // surfaces
    TriangleMesh lowerCurveRef = null;

   /**
    * Render buffer of the wall between base and top, built by buildMesh from extraVertices.
    */
   private VertexBatch bottomGridCursor = null;

   /**
    * Outline polylines of the top surface, built together with topMesh in updateTopSource and
    * drawn under the top outline box.
    */
   private Vector baseSamples = null;

   /**
    * Thickness isolines from the LayerListener, built in refreshDisplay for surface mode 2 and
    * shown there in 2D.
    */
   private Vector gridLines = null;

   /**
    * Top surface as an elevation grid, stored by setMap with setUpper false; topValueAt uses it
    * when there is no top TIN.
    */
   private ElevationGrid baseSurface = null;

   /**
    * Created by setMap or setUnits the first time a surface arrives and then given each new upper
    * and lower surface. It supplies the wall vertices, the thickness isolines and their legend
    * ramp.
    */
   LayerListener boundaryBuilder = null;

   /**
    * Isolines of the wall vertices, drawn under the wall isoline box.
    */
   private Vector clipLinesAlt = null;

   /**
    * Isolines of the top surface, shown in surface mode 1 and under the top isoline box.
    */
   private Vector cellContours = null;

   /**
    * Builds the wall render buffer from extraVertices, asking boundaryBuilder for them when they
    * are not cached. For a base TIN every vertex is used as given, in triangles of three; for a
    * base grid each group of six vertices gives one quad from its corners 0, 1, 4 and 5. Normals
    * and texture values are written in the same order as the vertices. With fewer than three
    * vertices nothing is built and loading is set instead.
    */
   private void buildMesh() {
      Point4d[] tbl;
      if (bottomGridCursor != null)
         bottomGridCursor.release();
      // Cached vertices are reused. setUnits, setBounds, releaseCaches and onBoundsChanged clear
      // them to force a new build.
      if (boundaryBuilder != null && extraVertices == null)
         extraVertices = boundaryBuilder.buildSegments();
      if (extraVertices == null)
         return;
      else
         tbl = extraVertices;
      if (extraVertices.length > 2) {
         if (baseClip != null)
            bottomGridCursor = new VertexBatch(tbl.length * 3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_WIRE);
         else if (baseContainer != null)
            bottomGridCursor = new VertexBatch(tbl.length * 3, VertexBatch.MODE_SMOOTH, VertexBatch.MODE_SOLID);
         if (baseClip != null) {
            for (int i = 0; i < tbl.length; i++) {
               bottomGridCursor.addVertexX(tbl[i].x);
               bottomGridCursor.addVertexY(tbl[i].y);
               bottomGridCursor.addVertexZ(tbl[i].z);
            }
         } else {
            // quads: corners 0, 1, 4 and 5 of every group of six
            for (int i = 0; i < tbl.length; i += 6) {
               // Example: for i = 6 the quad takes tbl[6], tbl[7], tbl[10] and tbl[11]. The array
               // length must be a multiple of six, otherwise tbl[i + 5] runs past the end in the
               // last group.
               bottomGridCursor.addVertexX(tbl[i].x);
               bottomGridCursor.addVertexY(tbl[i].y);
               bottomGridCursor.addVertexZ(tbl[i].z);
               bottomGridCursor.addVertexX(tbl[i + 1].x);
               bottomGridCursor.addVertexY(tbl[i + 1].y);
               bottomGridCursor.addVertexZ(tbl[i + 1].z);
               bottomGridCursor.addVertexX(tbl[i + 4].x);
               bottomGridCursor.addVertexY(tbl[i + 4].y);
               bottomGridCursor.addVertexZ(tbl[i + 4].z);
               bottomGridCursor.addVertexX(tbl[i + 5].x);
               bottomGridCursor.addVertexY(tbl[i + 5].y);
               bottomGridCursor.addVertexZ(tbl[i + 5].z);
            }
         }

         if (baseClip != null) {
            // One flat normal per triangle, taken from its three vertices, is written once for
            // each of them so the normals stay aligned with the vertices.
            for (int i = 0; i < tbl.length; i += 3) {
               Vector3f n;
               Point4d a = tbl[i];
               Point4d b = tbl[i + 1];
               Point4d c = tbl[i + 2];
               n = NormalCalculator.computeNormal(a, b, c);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
            }
         } else {
            // For a grid quad the normal comes from the group's vertices 0, 1 and 2 and is written
            // four times, once per quad corner.
            for (int i = 0; i < tbl.length; i += 6) {
               Vector3f n;
               Point4d a = tbl[i];
               Point4d b = tbl[i + 1];
               Point4d c = tbl[i + 2];
               n = NormalCalculator.computeNormal(a, b, c);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
               bottomGridCursor.addNormal(n.x);
               bottomGridCursor.addNormal(n.y);
               bottomGridCursor.addNormal(n.z);
            }
         }

         bottomGridCursor.rewindAll();
         bottomGridCursor.addTexSet();
         // Each vertex gets two texture values: its w and 0 for a TIN wall, its w and its z for a
         // grid wall.
         if (baseClip != null) {
            for (int i = 0; i < tbl.length; i++) {
               bottomGridCursor.addTexCoord((float)tbl[i].w, 0);
               bottomGridCursor.addTexCoord(0.0F, 0);
            }
         } else {
            for (int i = 0; i < tbl.length; i += 6) {
               bottomGridCursor.addTexCoord((float)tbl[i].w, 0);
               bottomGridCursor.addTexCoord((float)tbl[i].z, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 1].w, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 1].z, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 4].w, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 4].z, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 5].w, 0);
               bottomGridCursor.addTexCoord((float)tbl[i + 5].z, 0);
            }
         }

         bottomGridCursor.rewindTexCoords();
         bottomGridCursor.setTexSet(0);
      } else loading = true;
   }

   /**
    * Returns the isoline levels for a box's z range: the whole part of (maxZ - minZ) / spacing
    * values, one spacing apart. It returns null without a box, for a flat range, and when that
    * count is 0, negative or above 256, the same limits that validateInterval reports to the user.
    */
   private static float[] levelValues(BoundingBox box, float spacing) {
      if (box == null)
         return null;
      if (box.minZ == box.maxZ)
         return null;
      int count = (int)((box.maxZ - box.minZ) / spacing);
      if (count <= 0)
         return null;
      if (count > 256)
         return null;
      float[] values = new float[count];
      // The start is the smallest multiple of the spacing not below minZ. For minZ 12.5, maxZ 47
      // and spacing 10: count = (int)(34.5 / 10) = 3, start = 20, levels 20, 30, 40. For minZ
      // -12.5 the start is -10.
      float start = (float) (Math.ceil(box.minZ / spacing) * spacing);
      for (int i = 0; i < count; i++)
         values[i] = start + i * spacing;
      return values;
   }

   /**
    * Marks where fault surfaces cut the base and top grids. Each Fault layer that carries this
    * unit as a horizon contributes its clipped or fault TIN, after the grids' flags have been
    * reset. Afterwards the base's render data is dropped, and when a top grid exists its render
    * data too, followed by a wall rebuild. Without a base grid the method returns at once.
    */
   public void updateIntersections() {
      if (baseContainer == null) return;
      int i;
      Vector faults;

      faults = MainApp.layers;
      baseContainer.initFlags();
      if (baseSurface != null)
         baseSurface.initFlags();
      for (i = 0; i < faults.size(); i++) {
         if (faults.get(i) instanceof Fault) {
            Fault fault;
            TriangleMesh tin;
            fault = (Fault)faults.get(i);
            if (fault.hasHorizon(getName())) {
               tin = fault.getClippedOrFaultTin();
               baseContainer.markIntersections(tin);
               if (baseSurface != null)
                  baseSurface.markIntersections(tin);
            }
         }
      }
      baseContainer.releaseMesh();
      baseMesh = null;
      baseVertices = null;
      if (baseSurface != null) {
         baseSurface.releaseMesh();
         topMesh = null;
         baseSamples = null;
         buildMesh();
      }
   }

   /**
    * Derives the triangulation precision from the ratio setting and runs calculateLayer with the
    * stored options. The precision starts at 0.01, becomes 0.02 for "low" and 0.005 for "high" in
    * any letter case, and any other text keeps 0.01. Without settings only a message is printed.
    */
   final public void calculate(boolean withTin) {

      double precision;

      if (extraData != null) {
         precision = 0.01;
         if (extraData.ratio.compareToIgnoreCase("low") == 0)
            precision = precision * 2;
         if (extraData.ratio.compareToIgnoreCase("high") == 0)
            precision = precision * 0.5;
         calculateLayer(
             withTin,
             extraData.useGeometry2D,
             extraData.smooth,
             extraData.refinement,
             extraData.cleanTopBase,
             extraData.minThickness,
             extraData.clipTopBase,
             precision);
      } else {
         System.out.println("no calculation settings availabel for layer " + getName());
      }
   }

   /**
    * Builds the unit's base, and for lens units or when buildTin is set also its top, as TINs. The
    * active DTM must be a TIN. Unless busy, all surfaces and buffers are cleared first. The base
    * is triangulated from sampled upstream TIN points, fault points and optionally Geometry2D
    * points, clipped to the DTM outline and the unit polygon, and optionally rebuilt for smoothing
    * or refinement. Units not listed in the project are built as lenses, and at the end the pair
    * is split or cleaned when both surfaces exist.
    */
   final public void calculateLayer(
       boolean buildTin,
       boolean util2D,
       boolean smoothing,
       boolean useFineRefinement,
       boolean useCleanup,
       double minthickness,
       boolean allowSplit,
       double precision) {

      Vector toTriangulate;
      Vector result;
      Vector items;
      Point3d[] baseCoords;
      PolygonSet dgmArea;
      PolygonSet lensArea;
      MeshGenerator generator;
      Vector tmp;

      // The calculation needs the active DGM to be a TinViewObject (a TIN). Otherwise the user gets
      // an error dialog and nothing changes.
      if (MainApp.getActiveLayer() == null) {
         JOptionPane.showMessageDialog(
             null,
             MainApp.localize("DGM nicht definiert - Berechnung nicht moeglich"),
             MainApp.localize("Schichtberechnung nicht moeglich"),
             JOptionPane.ERROR_MESSAGE);
         return;
      } else if (!(MainApp.getActiveLayer() instanceof TinViewObject)) {
         JOptionPane.showMessageDialog(
             null,
             MainApp.localize("DGM ist kein TIN - Bitte TIN als DGM definieren"),
             MainApp.localize("Schichtberechnung nicht moeglich"),
             JOptionPane.ERROR_MESSAGE);
         return;
      }

      toTriangulate = new Vector();
      // An imported surface is kept while busy; otherwise every surface, render buffer and isoline
      // set is dropped here, so a step that fails below leaves the unit without surfaces.
      if (!busy) {
         if (topMesh != null)
            topMesh.release();
         topMesh = null;
         if (baseMesh != null)
            baseMesh.release();
         baseMesh = null;
         if (bottomGridCursor != null)
            bottomGridCursor.release();
         bottomGridCursor = null;
         baseClip = null;
         lowerCurveRef = null;
         baseContours2 = null;
         cellContours = null;
         clipLinesAlt = null;
         gridLines = null;
      }
      if (progressBar != null)
         progressBar.setValue(10);
      // Area covered by the DTM outlines; the base and the lens surfaces are clipped to it.
      dgmArea = new PolygonSet(TinModelBuilder.getDtmOutlines());
      System.out.println("Calculation base of -> " + getName());
      // Unit polygon from the current lines, which must not be null.
      clipArea = new PolygonSet(lines);
      // An empty line list skips this test, so a unit without lines does not have to overlap the
      // DTM.
      if (!busy && lines.size() > 0) {
         PolygonSet overlap = dgmArea.intersect(clipArea);
         if (debug)
            System.out.println("Intersection DGM - UNIT finished");
         // Outside the DTM the calculation ends with no base, since the surfaces were already
         // cleared above.
         if (overlap == null) {
            System.out.println("Layer not inside DTM area");
            baseClip = null;
            return;
         }
      }
      // A locked unit keeps its base; only unlocked units are calculated again.
      if (!TinModelBuilder.getProject().isLocked(getName())) {
         if (!busy) {
            if (debug)
               System.out.println("Abtastung der Anbindungspunkte gestartet");
            // Upstream TINs are sampled at the unit's lines, and their points follow the unit's
            // fault points in items.
            result = TinModelBuilder.collectUpstreamTins(this, getMeshPoints());
            if (debug)
               System.out.println("Abtastung der Anbindungspunkte beendet");
            items = TinModelBuilder.collectTypeFaults(getName());
            for (int i = 0; i < result.size(); i++)
               items.add(result.get(i));
            // Geometry2D points are added only when the setting is on, a layer name is linked and
            // that layer exists as a Geometry2DLayer.
            if (util2D && label != null) {
               Layer layer;
               layer = MainApp.findLayer(label);
               if (layer != null && layer instanceof Geometry2DLayer) {
                  Vector lines;
                  System.out.println(" using Geometry2D " + layer.getName());
                  lines = ((Geometry2DLayer)layer).getPoints3D();
                  if (lines != null) {
                     for (int i = 0; i < lines.size(); i++)
                        items.add(lines.get(i));
                  }
               }
            }
            // Points closer than the application's minimum distance are merged before
            // triangulation.
            result = GeometryUtil.removeNearDuplicates(items, MainApp.getMinPointDistance());
            for (int i = 0; i < result.size(); i++)
               toTriangulate.add(result.get(i));
            if (debug)
               System.out.println("Starting Tin calculation");
            // The second argument true makes triangulatePoints store the result as the base
            // through setUnits.
            triangulatePoints(toTriangulate, true);
            if (debug)
               System.out.println("Tin calculation finished");
            if (progressBar != null) {
               progressBar.setValue(30);
               progressBar.validate();
            }
         } else {
            System.out.println(getName() + " Tin frozen. No calculation for base");
         }
         if (debug)
            System.out.println("Clippen der Basis");
         // A base with no triangle vertices is left as it is.
         if (baseClip != null && baseClip.getTriangleVertices().length > 0) {
            if (debug)
               System.out.println("Clipping started " + baseClip.getTriangleVertices().length);
            // The first element of the clip result is the list of triangle vertices inside the DTM
            // area.
            baseCoords = (Point3d[])baseClip.clipToPolygon(dgmArea, false).get(0);
            if (debug)
               System.out.println("Clipping finished ");
            if (lines.size() > 0) {
               // With unit lines present, triangles outside the unit polygon are filtered out as
               // well.
               baseCoords = TriangleMesh.filterTriangles(baseCoords, clipArea, true);
            }
            if (baseCoords == null)
               baseClip = null;
            else {
               // Fewer than three vertices mean no triangle is left, and the base is dropped.
               if (baseCoords.length > 2) {
                  setUnits(baseCoords, true);
                  // Smoothing or refinement rebuilds the TIN over the window's extent with the
                  // given precision, and the rebuilt triangles are then stored again as the base.
                  if (smoothing || useFineRefinement) {
                     baseClip.rebuildTin(MainApp.mainWindow.computeExtent(), precision, smoothing);
                     setUnits(baseClip.getTriangleVertices(), true);
                  }
               } else
                  baseClip = null;
            }
            if (progressBar != null) {
               progressBar.setValue(50);
               progressBar.validate();
            }
            // With buildTin the top is then built from the bases above.
            if (buildTin) {
               if (baseClip != null)
                  calculateTopFromTin();
            }
         }
      }
      if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
         //		generate lenses when there is no unit defined
         boolean lenses = true;
         lensArea = null;
         if (!busy) {
            // Lens top: points from this unit's faults plus lens points. The first polygon
            // returned by appendLensPoints, if there is one, becomes the lens area; otherwise the
            // unit polygon is used.
            items = TinModelBuilder.collectTypeFaults(getName());
            if (lenses) {
               tmp = TinModelBuilder.appendLensPoints(
                   items,
                   lines,
                   TinModelBuilder.collectLayerFaults(getName()),
                   getName());
               if (tmp.size() > 0)
                  lensArea = new PolygonSet((Vector)tmp.get(0));
               else
                  lensArea = clipArea;
               // false stores this triangulation as the top.
               triangulatePoints(items, false);
            } else {
               result =
                  TinModelBuilder.adjustLensBoundaries(
                      lines,
                      TinModelBuilder.collectLayerFaults(getName()),
                      getName());
               generator = new MeshGenerator(result);
               triangulatePoints(generator.getCellPoints(), false);
               if (lowerCurveRef != null && (smoothing || useFineRefinement))
                  lowerCurveRef.rebuildTin(
                      MainApp.mainWindow.computeExtent(),
                      precision,
                      smoothing);
               System.out.println("lense top build " + getName());
            }
         }
         // The lens top is clipped the same way as the base above, with the lens area in place of
         // the unit polygon.
         if (lenses && lowerCurveRef != null) {
            lowerCurveRef.getTriangleVertices();
            if (lowerCurveRef.getTriangleVertices().length > 0) {
               if (debug)
                  System.out.println("Cliping started " + lowerCurveRef.getTriangleVertices().length);
               baseCoords = (Point3d[])lowerCurveRef.clipToPolygon(dgmArea, false).get(0);
               if (debug)
                  System.out.println("Cliping finished " + baseCoords.length);
               // The lens-area filter is skipped for an imported surface.
               if (!busy && baseCoords != null) {
                  if (lines.size() > 0)
                     baseCoords = TriangleMesh.filterTriangles(baseCoords, lensArea, true);
                  if (debug)
                     System.out.println("Clean finished " + baseCoords.length);
               }
               if (baseCoords != null) {
                  if (baseCoords.length > 2) {
                     setUnits(baseCoords, false);
                     if (smoothing || useFineRefinement) {
                        lowerCurveRef.rebuildTin(MainApp.mainWindow.computeExtent(), precision, smoothing);
                        setUnits(lowerCurveRef.getTriangleVertices(), false);
                     }
                  } else
                     lowerCurveRef = null;
               }
            }
            // Lens base: built from the faults of the unit above, as named by getUpperUnitName.
            if (TinModelBuilder.getProject().getUpperUnitName(getName()) != null) {
               String name = TinModelBuilder.getProject().getUpperUnitName(getName());
               if (lenses) {
                  result = TinModelBuilder.collectTypeFaults(name);
                  tmp = TinModelBuilder.appendLensPoints(
                      result,
                      lines,
                      TinModelBuilder.collectLayerFaults(name),
                      getName());
                  if (tmp.size() > 0)
                     lensArea = new PolygonSet((Vector)tmp.get(0));
                  else
                     lensArea = clipArea;
                  // true stores this triangulation as the base.
                  triangulatePoints(result, true);
               }
            } else {
               // Without an upper unit name, the base is triangulated from the cell points of a
               // MeshGenerator over the adjusted lens boundaries.
               result =
                  TinModelBuilder.adjustLensBoundaries(
                      lines,
                      TinModelBuilder.collectLayerFaults(
                          TinModelBuilder.getProject().getUpperUnitName(getName())),
                      getName());
               generator = new MeshGenerator(result);
               triangulatePoints(generator.getCellPoints(), true);
               if (baseClip != null && (smoothing || useFineRefinement))
                  baseClip.rebuildTin(MainApp.mainWindow.computeExtent(), precision, smoothing);
               System.out.println("lense base build " + getName());
            }
            // The lens base is clipped to the DTM and then to the lens area.
            if (lenses) {
               if (baseClip != null) {
                  if (baseClip.getTriangleVertices().length > 0) {
                     if (debug)
                        System.out.println("Cliping started " + baseClip.getTriangleVertices().length);
                     baseCoords = (Point3d[])baseClip.clipToPolygon(dgmArea, false).get(0);
                     if (debug)
                        System.out.println("Cliping finished " + baseCoords.length);

                     if (baseCoords == null)
                        baseClip = null;
                     else {
                        if (lines.size() > 0)
                           baseCoords = TriangleMesh.filterTriangles(baseCoords, lensArea, true);
                        if (debug)
                           System.out.println("Clean finished " + baseCoords.length);
                        if (baseCoords.length > 2) {
                           setUnits(baseCoords, true);
                           if (smoothing || useFineRefinement) {
                              baseClip.rebuildTin(MainApp.mainWindow.computeExtent(), precision, smoothing);
                              setUnits(baseClip.getTriangleVertices(), true);
                           }
                        } else
                           baseClip = null;
                     }

                  } // lensen basis ende
               }
            }
         }
      }
      if (progressBar != null) {
         progressBar.setValue(80);
         progressBar.validate();
      }
      // Splitting and cleanup run for lens units and when the top was built here.
      if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1 || buildTin) {
         // allowSplit splits the surfaces where they meet; otherwise, with cleanup on, parts
         // thinner than minthickness are erased.
         if (baseClip != null && lowerCurveRef != null && allowSplit) {
            splitAtJunction();
         }
         if (!allowSplit && baseClip != null && lowerCurveRef != null) {
            if (useCleanup)
               eraseSegment(minthickness);
         }
      }
      if (progressBar != null) {
         progressBar.setValue(100);
         progressBar.validate();
      }
      System.out.println(" ______________________");
      if (progressBar != null)
         progressBar.setValue(0);
   }

   /**
    * Shows the settings dialog and reloads the default colour. The unit is redrawn only when the
    * dialog's result is "OK", with the main window marked busy while refreshDisplay runs.
    */
   @Override
   final public void settingsDialog() {
      controlPanel.showDialog();
      controlPanel.loadDefaultColor();
      if (controlPanel.getResult() != null) {
         if (controlPanel.getResult() == "OK") {
            MainApp.mainWindow.setBusy(true);
            refreshDisplay();
            MainApp.mainWindow.setBusy(false);
         }
      }
   }

   /**
    * Checks an isoline interval against a z range with the same count as levelValues and tells the
    * user why a count is rejected. Example: minZ 100, maxZ 3100 and interval 10 give 300 levels,
    * above the limit of 256, so a warning appears and false is returned. A negative interval gives
    * a count below 1.
    */
   private static boolean validateInterval(BoundingBox box, float spacing) {
      if (box == null)
         return false;
      if (box.minZ == box.maxZ)
         return false;
      int count = (int)((box.maxZ - box.minZ) / spacing);
      if (count <= 0) {
         JOptionPane.showMessageDialog(
             MainApp.mainWindow,
             MainApp.localize("Isolinien-Interval negatv") + " :" + spacing,
             MainApp.localize("Isolinien nicht berechnet"),
             JOptionPane.WARNING_MESSAGE);
         return false;
      }
      if (count > 256) {
         JOptionPane.showMessageDialog(
             MainApp.mainWindow,
             MainApp.localize("Zu viele Isolinien") + " :" + count,
             MainApp.localize("Isolinien nicht berechnet"),
             JOptionPane.WARNING_MESSAGE);
         return false;
      }
      return true;
   }

   /**
    * Grows box over a list of surfaces, each a Vector of polygons of Point3d. Coordinates at or
    * above 1e32 are skipped as no-data values, and each limit is compared on its own axis.
    */
   private void updateBounds(BoundingBox box, Vector surfaces) {
      Vector surface;
      Vector polygon;
      Point3d pt;
      if (surfaces != null) {
         for (int i = 0; i < surfaces.size(); i++) {
            surface = (Vector)surfaces.get(i);
            for (int j = 0; j < surface.size(); j++) {
               polygon = (Vector)surface.get(j);
               for (int v = 0; v < polygon.size(); v++) {
                  pt = (Point3d)polygon.get(v);
                  if (pt.x < 1E32 && pt.x > box.maxX)
                     box.maxX = pt.x;
                  if (pt.y < 1E32 && pt.y > box.maxY)
                     box.maxY = pt.y;
                  if (pt.z < 1E32 && pt.z > box.maxZ)
                     box.maxZ = pt.z;
                  if (pt.x < 1E32 && pt.x < box.minX)
                     box.minX = pt.x;
                  if (pt.y < 1E32 && pt.y < box.minY)
                     box.minY = pt.y;
                  if (pt.z < 1E32 && pt.z < box.minZ)
                     box.minZ = pt.z;
               }
            }
         }
      }
   }

   //	prints pending OpenGL errors in debug mode
   private void checkGlError(GL gl, GLU glu, String error) {
      int error2;
      String errorText;

      if (debug) {
         error2 = gl.glGetError();
         if (error2 != GL.GL_NO_ERROR) {
            errorText = glu.gluErrorString(error2);
            System.err.println(error);
            System.err.println(getName() + "  OpenGL error : " + errorText);
         }
      }
   }

	/**
	 * Isoline colour ramp. The slice methods and refreshDisplay rebuild it, and draw and draw3d
	 * colour each level by it.
	 */
	private ColorRamp colorScale = null;

	/**
	 * Fault polylines set by refreshHitTests, held as a Vector of polygons of Point3d rings.
	 * draw3d draws them with the base, and recalculateBounds grows the 3D box over them.
	 */
	private Vector baseContours = null;

	// undo history: labels, line states and polygon states
	private Vector dirtyGrids =new Vector();

	/**
	 * dirtyTins and dirtyShells grow and shrink together with dirtyGrids, whose size alone decides
	 * canUndo and getUndoName.
	 */
	private Vector dirtyTins =new Vector();

	private Vector dirtyShells=new Vector();

	/**
	 * Rebuilds bounds, boundingBox and worldInfo from scratch. Both boxes start at about +1e33 for
	 * minima and -1e33 for maxima and grow over the base (TIN before grid), the top (TIN before
	 * grid) and baseContours. The 2D polygons then widen only the flat bounds. When no z value was
	 * seen, the 3D box becomes null.
	 */
	public void recalculateBounds()
	{
		boundingBox=new BoundingBox(9.999999944957273E32,9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
		bounds=new Bounds(9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
		worldInfo=null;

		if(baseClip!=null)
		{
			if(baseClip.getBounds().minX<bounds.minX) bounds.minX=baseClip.getBounds().minX;
			if(baseClip.getBounds().minX<boundingBox.minX) boundingBox.minX=baseClip.getBounds().minX;
			if(baseClip.getBounds().minY<bounds.minY) bounds.minY=baseClip.getBounds().minY;
			if(baseClip.getBounds().minY<boundingBox.minY) boundingBox.minY=baseClip.getBounds().minY;
			if(baseClip.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=baseClip.getBounds().minZ;
			if(baseClip.getBounds().maxX>bounds.maxX) bounds.maxX=baseClip.getBounds().maxX;
			if(baseClip.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=baseClip.getBounds().maxX;
			if(baseClip.getBounds().maxY>bounds.maxY) bounds.maxY=baseClip.getBounds().maxY;
			if(baseClip.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=baseClip.getBounds().maxY;
			if(baseClip.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=baseClip.getBounds().maxZ;
		}
		else if(baseContainer!=null)
		{
			if(baseContainer.getBounds().minX<bounds.minX) bounds.minX=baseContainer.getBounds().minX;
			if(baseContainer.getBounds().minX<boundingBox.minX) boundingBox.minX=baseContainer.getBounds().minX;
			if(baseContainer.getBounds().minY<bounds.minY) bounds.minY=baseContainer.getBounds().minY;
			if(baseContainer.getBounds().minY<boundingBox.minY) boundingBox.minY=baseContainer.getBounds().minY;
			if(baseContainer.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=baseContainer.getBounds().minZ;
			if(baseContainer.getBounds().maxX>bounds.maxX) bounds.maxX=baseContainer.getBounds().maxX;
			if(baseContainer.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=baseContainer.getBounds().maxX;
			if(baseContainer.getBounds().maxY>bounds.maxY) bounds.maxY=baseContainer.getBounds().maxY;
			if(baseContainer.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=baseContainer.getBounds().maxY;
			if(baseContainer.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=baseContainer.getBounds().maxZ;
		}


		if(lowerCurveRef!=null)
		{
			if(lowerCurveRef.getBounds().minX<bounds.minX) bounds.minX=lowerCurveRef.getBounds().minX;
			if(lowerCurveRef.getBounds().minX<boundingBox.minX) boundingBox.minX=lowerCurveRef.getBounds().minX;
			if(lowerCurveRef.getBounds().minY<bounds.minY) bounds.minY=lowerCurveRef.getBounds().minY;
			if(lowerCurveRef.getBounds().minY<boundingBox.minY) boundingBox.minY=lowerCurveRef.getBounds().minY;
			if(lowerCurveRef.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=lowerCurveRef.getBounds().minZ;
			if(lowerCurveRef.getBounds().maxX>bounds.maxX) bounds.maxX=lowerCurveRef.getBounds().maxX;
			if(lowerCurveRef.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=lowerCurveRef.getBounds().maxX;
			if(lowerCurveRef.getBounds().maxY>bounds.maxY) bounds.maxY=lowerCurveRef.getBounds().maxY;
			if(lowerCurveRef.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=lowerCurveRef.getBounds().maxY;
			if(lowerCurveRef.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=lowerCurveRef.getBounds().maxZ;
		}
		else if(baseSurface!=null)
		{
			if(baseSurface.getBounds().minX<bounds.minX) bounds.minX=baseSurface.getBounds().minX;
			if(baseSurface.getBounds().minX<boundingBox.minX) boundingBox.minX=baseSurface.getBounds().minX;
			if(baseSurface.getBounds().minY<bounds.minY) bounds.minY=baseSurface.getBounds().minY;
			if(baseSurface.getBounds().minY<boundingBox.minY) boundingBox.minY=baseSurface.getBounds().minY;
			if(baseSurface.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=baseSurface.getBounds().minZ;
			if(baseSurface.getBounds().maxX>bounds.maxX) bounds.maxX=baseSurface.getBounds().maxX;
			if(baseSurface.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=baseSurface.getBounds().maxX;
			if(baseSurface.getBounds().maxY>bounds.maxY) bounds.maxY=baseSurface.getBounds().maxY;
			if(baseSurface.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=baseSurface.getBounds().maxY;
			if(baseSurface.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=baseSurface.getBounds().maxZ;
		}


		// baseContours grow boundingBox only; bounds takes just its z limits below, not its x and
		// y.
		updateBounds(boundingBox,baseContours);
		// no z value was found
		if(boundingBox.minZ>1E32) boundingBox=null;
		else { // the 3D view takes the height of its scene from bounds
			bounds.minZ=boundingBox.minZ;
			bounds.maxZ=boundingBox.maxZ;
		}

		// Polygon points widen the flat bounds in x and y only; the type of a polygon's first
		// point decides how its other points are read.
		if(polygons.size()>0)
		{
			for(int i=0;i<polygons.size();i++)
			{
				Vector vpList=(Vector)polygons.get(i);
				if(vpList.size()>0)
				{
					if(vpList.get(0) instanceof Point2D.Float)
					{
						for(int j=0;j<vpList.size();j++)
						{
							Point2D.Float pt=(Point2D.Float)vpList.get(j);
							if(pt.x<bounds.minX) bounds.minX=pt.x;
							if(pt.x>bounds.maxX) bounds.maxX=pt.x;
							if(pt.y<bounds.minY) bounds.minY=pt.y;
							if(pt.y>bounds.maxY) bounds.maxY=pt.y;
						}
					}
					else if(vpList.get(0) instanceof Point2D.Double)
					{
						for(int j=0;j<vpList.size();j++)
						{
							Point2D.Double pt=(Point2D.Double)vpList.get(j);
							if(pt.x<bounds.minX) bounds.minX=pt.x;
							if(pt.x>bounds.maxX) bounds.maxX=pt.x;
							if(pt.y<bounds.minY) bounds.minY=pt.y;
							if(pt.y>bounds.maxY) bounds.maxY=pt.y;
						}
					}

				}
			}
		}


		// The world description is anchored at minX and maxY with unit steps and the bounds' width
		// and height as extent.
		if(bounds!=null) worldInfo=new WorldInfo(
			bounds.minX,
			bounds.maxY,
			1,
			1,
			(float)(bounds.maxX-bounds.minX),
			(float)(bounds.maxY-bounds.minY));
		else worldInfo=null;

	}

	/**
	 * Grows bounds and boundingBox over the given points, first creating a missing box at about
	 * ±1e33. Coordinates are narrowed to float as they are stored. A null array changes nothing.
	 */
	void expandBounds(Point3d[] points)
	{
		if(points==null) return;

		if(boundingBox==null)
			boundingBox=new BoundingBox(9.999999944957273E32,9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
		if(bounds==null)
			bounds=new Bounds(9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);

		int len=points.length;
		for(int i=0;i<len;i++)
		{

			if(points[i].x>bounds.maxX) bounds.maxX=(float)points[i].x;
			if(points[i].x<bounds.minX) bounds.minX=(float)points[i].x;

			if(points[i].y>bounds.maxY) bounds.maxY=(float)points[i].y;
			if(points[i].y<bounds.minY) bounds.minY=(float)points[i].y;

			if(points[i].x>boundingBox.maxX) boundingBox.maxX=(float)points[i].x;
			if(points[i].x<boundingBox.minX) boundingBox.minX=(float)points[i].x;

			if(points[i].y>boundingBox.maxY) boundingBox.maxY=(float)points[i].y;
			if(points[i].y<boundingBox.minY) boundingBox.minY=(float)points[i].y;

			if(points[i].z>boundingBox.maxZ) boundingBox.maxZ=(float)points[i].z;
			if(points[i].z<boundingBox.minZ) boundingBox.minZ=(float)points[i].z;

		}
		bounds.minZ=boundingBox.minZ; // the 3D view's height, as in recalculateBounds
		bounds.maxZ=boundingBox.maxZ;

	}

	/**
	 * Removes the part of the base TIN where the pair is thinner than z and fills that part with
	 * shifted points instead. The list from extractContour ends with the area to erase. Base
	 * vertices inside it are dropped unless flagged as boundary, and the other list entries,
	 * front-mesh vertices moved down by z, are added. The base TIN must exist; without a top or a
	 * front mesh, nothing changes.
	 */
	public void eraseSegment(double z)
	{
		Vector contours=extractContour(z);

		// The clip polygon is taken before the mesh changes, so the new triangles stay within the
		// old outline.
		PolygonSet clipPolygon=new PolygonSet(baseClip.getClipPolygon());

		if(contours!=null && contours.size()>0)
		{
			// the last contour is the area to erase, the others are added back as points
			PolygonSet poly1=new PolygonSet((Vector)contours.get(contours.size()-1));
			contours.removeElementAt(contours.size()-1);
			// Vertices that markBoundaryVertices flags as 1 are kept even inside the erased area, so the
			// mesh keeps its outline.
			baseClip.markBoundaryVertices();
			TriangleMesh graph=baseClip;
			Vector vPoints=new Vector();

			for(int i=0;i<graph.getVertices().length;i++)
			{
				if(graph.getBoundaryVertexFlags()[i]==1)
				{
					vPoints.add(graph.getVertices()[i]);
				}
				else
				{
					if(!poly1.contains(graph.getVertices()[i].x,graph.getVertices()[i].y))
					{
						vPoints.add(graph.getVertices()[i]);
					}
				}
			}
			for(int i=0;i<contours.size();i++)
			{
				vPoints.add(contours.get(i));
			}

			// The new triangles are set on the existing base mesh directly, not through setUnits.
			Point3d[] faces=TriangleMesh.buildTriangles(vPoints,clipPolygon);
			graph.setTrianglesFiltered(faces);
		}
	}

	/**
	 * Splits base and top where they cross, through partitionByTin. Only a result of exactly two
	 * parts is used, the first as the new base and the second as the new top; any other count
	 * leaves both surfaces unchanged.
	 */
	public void splitAtJunction()
	{
		if(baseClip!=null && lowerCurveRef!=null)
		{
			Vector vPieces=baseClip.partitionByTin(lowerCurveRef,true);
			if(vPieces.size()==2)
			{
				setUnits((Point3d[])vPieces.get(0),true);
				setUnits((Point3d[])vPieces.get(1),false);
			}

		}
	}

	/**
	 * Joins triangle vertex arrays into one array in list order. Example: arrays of 3 and 6
	 * vertices give one of 9 that starts with the three from the first array. An empty list gives
	 * an empty array.
	 */
	private static Point3d[] concatPoints(Vector faces)
	{
		int count=0;
		for(int i=0;i<faces.size();i++)
			count+=((Point3d[])faces.get(i)).length;

		Point3d[] pts=new Point3d[count];
		int cnt=0;

		for(int i=0;i<faces.size();i++)
		{
			Point3d[] cp=(Point3d[])faces.get(i);
			for(int j=0;j<cp.length;j++) {pts[cnt]=cp[j];cnt++;}
		}
		return pts;
	}

	/**
	 * Restores lines and polygons from the newest entries of the undo stacks and pops one entry
	 * from each of the three. In an entry of Slots, a slot marked selected is inserted again at
	 * its index, and the others overwrite the element at their index. Any other entry is a full
	 * copy that replaces the list's contents. Nothing happens while dirtyGrids is empty.
	 */
	@Override
	public void undo()
	{
		if(dirtyGrids.size()>0)
		{
			Vector vtmpDirtyTin=(Vector)dirtyTins.get(dirtyTins.size()-1);
			Vector vtmpDirtyShells =(Vector)dirtyShells.get(dirtyShells.size()-1);

			if(vtmpDirtyTin!=null && vtmpDirtyTin.size()>0)
			{
				if(vtmpDirtyTin.get(0) instanceof Slot)
				{
					if(lines!=null)
					{
						for(int t=0;t<vtmpDirtyTin.size();t++)
						{
							// a selected slot was removed and is inserted again
							if(((Slot)vtmpDirtyTin.get(t)).isSelected())
							{
								lines.insertElementAt(((Slot)vtmpDirtyTin.get(t)).getPayload(),((Slot)vtmpDirtyTin.get(t)).getIndex());
							}
							else
							{
								lines.set(((Slot)vtmpDirtyTin.get(t)).getIndex(),((Slot)vtmpDirtyTin.get(t)).getPayload());
							}
						}
					}
					else
					{
						// Without a list, one with as many null elements as slots is made, and
						// each slot is placed at its index. Example: two slots with indices 0 and
						// 5 give a list of size 2, and index 5 fails with the message below.
						lines=new Vector();
						for(int g=0;g<vtmpDirtyTin.size();g++)
						{
							lines.add(null);
						}

						for(int t=0;t<vtmpDirtyTin.size();t++)
						{
							try
							{
								lines.set(((Slot)vtmpDirtyTin.get(t)).getIndex(),((Slot)vtmpDirtyTin.get(t)).getPayload());
							}
							catch(Exception e)
							{
								System.out.println("");
								System.out.println("ERROR in line-undo option. LINES are not continuously indexed. FAILED!");
								System.out.println("Size of stored undo-Vector: "+vtmpDirtyTin.size());
								System.out.println("Found Line Index: "+((Slot)vtmpDirtyTin.get(t)).getIndex());
								System.out.println("");

							}
						}
					}

				}
				else
				{
					// A full copy replaces the contents; an existing list object is kept and
					// emptied.
					if(lines!=null)
					{
						lines.removeAllElements();
					}
					else
					{
						lines=new Vector();
					}

					for(int t=0;t<vtmpDirtyTin.size();t++)
					{
						lines.add(vtmpDirtyTin.get(t));
					}
				}
			}

			if(vtmpDirtyShells !=null && vtmpDirtyShells.size()>0)
			{
				if(vtmpDirtyShells.get(0) instanceof Slot)
				{
					if(polygons!=null)
					{
						for(int t=0;t<vtmpDirtyShells.size();t++)
						{
							if(((Slot)vtmpDirtyShells.get(t)).isSelected())
							{
								polygons.insertElementAt(((Slot)vtmpDirtyShells.get(t)).getPayload(),((Slot)vtmpDirtyShells.get(t)).getIndex());
							}
							else
							{
								polygons.set(((Slot)vtmpDirtyShells.get(t)).getIndex(),((Slot)vtmpDirtyShells.get(t)).getPayload());
							}
						}
					}
					else
					{
						polygons=new Vector();
						for(int g=0;g<vtmpDirtyShells.size();g++)
						{
							polygons.add(null);
						}

						for(int t=0;t<vtmpDirtyShells.size();t++)
						{
							try
							{
								polygons.set(((Slot)vtmpDirtyShells.get(t)).getIndex(),((Slot)vtmpDirtyShells.get(t)).getPayload());
							}
							catch(Exception e)
							{
								System.out.println("");
								System.out.println("ERROR in polygon-undo option. POLYGONS are not continuously indexed. FAILED!");
								System.out.println("Size of stored undo-Vector: "+vtmpDirtyShells.size());
								System.out.println("Found Polygon Index: "+((Slot)vtmpDirtyShells.get(t)).getIndex());
								System.out.println("");
							}


						}
					}

				}
				else
				{
					if(polygons!=null)
					{
						polygons.removeAllElements();
					}
					else
					{
						polygons=new Vector();
					}

					for(int t=0;t<vtmpDirtyShells.size();t++)
					{
						polygons.add(vtmpDirtyShells.get(t));
					}
				}
			}

			// All three stacks shrink by one together, matching the single push in pushUndo.
			dirtyGrids.removeElementAt(dirtyGrids.size()-1);
			dirtyShells.removeElementAt(dirtyShells.size()-1);
			dirtyTins.removeElementAt(dirtyTins.size()-1);

			refreshDisplay();
		}
	}

	/**
	 * Label of the newest undo step, or an empty string when none is stored.
	 */
	@Override
	public String getUndoName()
	{
		if(dirtyGrids.size()>0)
		{
			return (String)dirtyGrids.get(dirtyGrids.size()-1);
		}
		return "";
	}

	@Override
	public boolean canUndo()
	{
		if(dirtyGrids.size()>0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void pushUndo(String option,int viewMode)
	{
		dirtyGrids.add(option);

		// modes 1 and 2 store copies of the own lines and polygons, others the renderer's slots
		if(viewMode==2 || viewMode==1)
		{
			dirtyTins.add(copyLineStates());
			dirtyShells.add(copyPolygonStates());
		}
		else
		{
			// Renderer selection slots instead. View mode 0 marks them selected, so undo inserts
			// them again rather than overwriting by index.
			dirtyTins.add(snapshotLines(viewMode));
			dirtyShells.add(snapshotPolygons(viewMode));
		}
	}

	/**
	 * Deep copy of lines as new Point2D.Double objects, for undo. Every point must be a
	 * Point2D.Double and lines must not be null; an empty list gives an empty copy.
	 */
	public Vector copyLineStates()
	{
		Vector vResult=new Vector();

		if(lines.size()>0)
		{
			for(int i=0;i<lines.size();i++)
			{
				Vector vpList=(Vector)lines.get(i);
				Vector pointSet=new Vector();
				for(int j=0;j<vpList.size();j++)
				{
					Point2D.Double pt=(Point2D.Double)vpList.get(j);
					pointSet.add(new Point2D.Double(pt.x,pt.y));
				}
				vResult.add(pointSet);
			}
		}
		else
		{
			return vResult;
		}

		return vResult;
	}

	/**
	 * The same deep copy for polygons.
	 */
	public Vector copyPolygonStates()
	{
		Vector vResult=new Vector();

		if(polygons.size()>0)
		{
			for(int i=0;i<polygons.size();i++)
			{
				Vector vpList=(Vector)polygons.get(i);
				Vector pointSet=new Vector();
				for(int j=0;j<vpList.size();j++)
				{
					Point2D.Double pt=(Point2D.Double)vpList.get(j);
					pointSet.add(new Point2D.Double(pt.x,pt.y));
				}
				vResult.add(pointSet);
			}
		}
		else
		{
			return vResult;
		}

		return vResult;
	}

	/**
	 * Copies the selected shapes of level 1 as Slots with fresh point lists, keeping each slot's
	 * index and level. The copies are marked selected only in view mode 0. Without a selection the
	 * result is empty.
	 */
	public Vector snapshotLines(int viewMode)
	{
		Vector vllLineList=new Vector();

		Slot slot;
		Vector vLinePoints;
		boolean selected=false;
		if(viewMode==0)selected=true;

		if(MainApp.shapeSelection!=null && MainApp.shapeSelection.getShapes().size()>0)
		{
			for(int c=0;c<MainApp.shapeSelection.getShapes().size();c++)
			{
				slot=(Slot)MainApp.shapeSelection.getShapes().get(c);
				if(slot.getLevel()==1)
				{
					vLinePoints=(Vector)slot.getPayload();

					Vector pointSet=new Vector();
					for(int j=0;j<vLinePoints.size();j++)
					{
						Point2D.Double pt=(Point2D.Double)vLinePoints.get(j);
						pointSet.add(new Point2D.Double(pt.x,pt.y));
					}
					Slot finalSlot=new Slot(slot.getIndex(),pointSet,slot.getLevel());
					finalSlot.setSelected(selected);
					vllLineList.add(finalSlot);
				}
			}
		}
		else
		{
			return vllLineList;
		}

		return vllLineList;

	}

	/**
	 * Level 0 counterpart of snapshotLines, used for polygons.
	 */
	public Vector snapshotPolygons(int viewMode)
	{
		Vector vllPolyList=new Vector();

		Slot slot;
		Vector vPolygonPoints;
		boolean selected=false;
		if(viewMode==0)selected=true;

		if(MainApp.shapeSelection!=null && MainApp.shapeSelection.getShapes().size()>0)
		{
			for(int c=0;c<MainApp.shapeSelection.getShapes().size();c++)
			{
				slot=(Slot)MainApp.shapeSelection.getShapes().get(c);
				if(slot.getLevel()==0)
				{
					vPolygonPoints=(Vector)slot.getPayload();

					Vector pointSet=new Vector();
					for(int j=0;j<vPolygonPoints.size();j++)
					{
						Point2D.Double pt=(Point2D.Double)vPolygonPoints.get(j);
						pointSet.add(new Point2D.Double(pt.x,pt.y));
					}
					Slot finalSlot=new Slot(slot.getIndex(),pointSet,slot.getLevel());
					finalSlot.setSelected(selected);
					vllPolyList.add(finalSlot);
				}
			}
		}
		else
		{
			return vllPolyList;
		}

		return vllPolyList;

	}

	@Override
	public final JPopupMenu getPopupMenu(Component parent)
	{
		// Each call builds a new menu through createPopupMenu; parent is not used.
		return createPopupMenu();
	}

	/**
	 * Base triangle indices whose centroids draw marks in cyan in debug mode; entries below 0 are
	 * skipped.
	 */
	private Vector pointSetBoundary = null;

	private TriangleMesh secondaryClip;

	/**
	 * Right-side fault segments from rebuildIndex, drawn in green; faultLabels holds the unit name
	 * for each entry.
	 */
	Vector faultLines = null;

	/**
	 * Right-side fault points from rebuildIndex, drawn as green crosses.
	 */
	Vector greenCrosses = null;

	/**
	 * Fill colour of the unit; draw and draw3d set it again from the project attribute on each
	 * pass.
	 */
	private Color fillColor = Color.gray;

	/**
	 * Isoline set chosen last by draw, draw3d, exportShapefile or setUnits; getInfoText searches
	 * whatever set it points to.
	 */
	Vector activeContours = null;

	/**
	 * Points last given to triangulatePoints, drawn as crosses when points are shown.
	 */
	Vector baseLines = null;

	/**
	 * Fault polylines of this unit, or of the previous unit for a covered one, collected by
	 * computeBounds.
	 */
	private Vector allPoints = null;

	private ColorRamp colorScale2 = null;

	/**
	 * Triangle vertices drawn in 2D TIN mode, three per triangle.
	 */
	private Point3d[] outputCurves = null;

	/**
	 * Paints the unit in the 2D map in a fixed order: filled outline, lines, fault lines and
	 * points on both sides, triangulation points, TIN edges, debug markers, the boundary graph and
	 * finally isolines. Each point goes to the screen by x = (px - offset.x) / scale and y =
	 * (offset.y - py) / scale. Example: offset (1000, 5000), scale 2 and point (1010, 4990) give
	 * (5, 5), so screen y grows as map y falls.
	 */
	@Override
	public final void draw(Graphics graphics, Point2D.Double offset) {
		Graphics2D g2D = (Graphics2D) graphics;
		// get viewer offset
		double xOffset = offset.x;
		double yOffset = offset.y;

		// fill boundary polygons in 2D mode
		if (controlPanel.isBoundaryPolygonsSelected()) {

			if (outlineRings != null) {
				Point2D.Double p = new Point2D.Double();

				if (outlineRings.size() > 0) {
					EditablePath gp = new EditablePath();
					gp.setWindingRule(0);
					g2D.setPaintMode();
					// use highest quality setting
					// so the user can see good looking figures
					g2D.setColor(Color.black);
					// Antialiasing follows the application's 2D quality setting, where 1 turns it
					// on.
					if (MainApp.quality2D == 1) {
						g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_ON);
					} // end of if ()
					else {
						g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
								RenderingHints.VALUE_ANTIALIAS_OFF);
					} // end of else
					for (int k = 0; k < outlineRings.size(); k++) {
						// get current path
						Vector points = (Vector) outlineRings.get(k);
						// The type of a ring's first point decides how all its points are read, so
						// a ring must not mix point types.
						if (points.size() > 0) {
							// move to first vertex
							// set current cursor location
							if (points.get(0) instanceof Point2D.Float) {
								p.x = ((Point2D.Float) points.get(0)).x;
								p.y = ((Point2D.Float) points.get(0)).y;
							}
							else if (points.get(0) instanceof Point3d) {
								p.x = ((Point3d) points.get(0)).x;
								p.y = ((Point3d) points.get(0)).y;
							}
							else if (points.get(0) instanceof Point2D.Double) {
								p.x = ((Point2D.Double) points.get(0)).x;
								p.y = ((Point2D.Double) points.get(0)).y;
							}
							double x = (p.x - xOffset) / scale;
							double y = (yOffset - p.y) / scale;
							// mark start vertex for debugging
							if (debug) {
								g2D.setColor(Color.red);
								g2D.drawLine( (int) x - 5, (int) y, (int) x + 5, (int) y);
								g2D.drawLine( (int) x, (int) y - 5, (int) x, (int) y + 5);
							}

							gp.moveTo(x, y);
							double lastX = x;
							double lastY = y;
							// set current cursor location then move to it
							for (int i = 1; i < points.size(); i++) {
								// set current cursor location then move to it
								if (points.get(0) instanceof Point2D.Float) {
									p.x = ((Point2D.Float) points.get(i)).x;
									p.y = ((Point2D.Float) points.get(i)).y;
								}
								else if (points.get(0) instanceof Point3d) {
									p.x = ((Point3d) points.get(i)).x;
									p.y = ((Point3d) points.get(i)).y;
								}
								else if (points.get(0) instanceof Point2D.Double) {
											p.x = ((Point2D.Double)
											points.get(i)).
											x;
									p.y = ( (Point2D.Double) points.get(i)).y;
								}
								x = (p.x - xOffset) / scale;
								y = (yOffset - p.y) / scale;
								gp.lineTo(x, y);

								// some debugging information
								if (debug) {
									if (i == 1) {
										// mark second vertex
										g2D.setColor(Color.green);
										g2D.drawLine( (int) x - 5, (int) y, (int) x + 5, (int) y);
										g2D.drawLine( (int) x, (int) y - 5, (int) x, (int) y + 5);
									} // end of if ()
								}

								lastX = x;
								lastY = y;

							}
						} // end of if ()
					} // end of for ()
					// Alpha is 255 times one minus the transparency; 0.25 gives 191, and 0 gives a
					// fully opaque fill.
					float transparencyU = controlPanel.get2DTransparency();
					int transparencyInt = (int) (255.0f * (1.0f - transparencyU));
					if (transparencyInt > 255) {
						transparencyInt = 200;
					}

					g2D.setColor(new Color(fillColor.getRed(), fillColor.getGreen(), fillColor.getBlue(), transparencyInt));
					g2D.setPaint(null);
					// With units in the project, the fill colour comes from the unit's value of
					// the selected attribute, and the LayerListener's line colour follows it.
					if (TinModelBuilder.getProject() != null
							&& TinModelBuilder.getProject().getUnitCount() > 0) {
						String colorName = TinModelBuilder.getProject().
								getAttributeValue(this.getName(),
												  MainApp.selectedAttribute);
						fillColor = palette.colorForKey(colorName);
						g2D.setColor(new Color(fillColor.getRed(),
								fillColor.getGreen(),
								fillColor.getBlue(),
								transparencyInt));
						if (boundaryBuilder != null) {
							boundaryBuilder.setLineColor(fillColor);
						}
						if (MainApp.texturesOn &&
							palette.getTexturePaint(TinModelBuilder.getProject().
												  getAttributeValue(this.
								getName(),
								MainApp.selectedAttribute)) != null) {
							// Only with textures on and a colour name that parses to a Paint does
							// that Paint replace the translucent colour for the fill.
							g2D.setPaint(palette.getTexturePaint(TinModelBuilder.getProject().
								getAttributeValue(this.getName(), MainApp.selectedAttribute)));
						} // end of if ()
					}
					// The path is filled first and then outlined in black.
					g2D.fill(gp);
					g2D.setColor(Color.black);
					g2D.draw(gp);
				} // end of if ()
			} // end of if ()
		} // end of if ()
		// paint lines in 2D mode
		if (controlPanel.isLinesSelected()) {
			//paint
			int flag = 1;
			g2D.setColor(controlPanel.getLineColor());
			if (allPoints != null && allPoints.size() > 0) {

				for (int i = 0; i < allPoints.size(); i++) {
					if (flag != 0) {
						Vector points = (Vector) allPoints.get(i);
						int[] xtmp = new int[points.size()];
						int[] ytmp = new int[points.size()];
						for (int c = 0; c < points.size(); c++) {
							Point3d p = (Point3d) points.get(c);

							xtmp[c] = (int) ( (p.x - xOffset) / scale);
							ytmp[c] = (int) ( (yOffset - p.y) / scale);

						}
						graphics.drawPolyline(xtmp, ytmp, points.size());
					}
					else {
						Vector points = (Vector) allPoints.get(i);
						// move to first vertex
						int lastX = -1;
						int lastY = -1;

						Point3d first = (Point3d) points.get(0);
						lastX = (int) ( (first.x - xOffset) / scale);
						lastY = (int) ( (yOffset - first.y) / scale);
						for (int c = 1; c < points.size(); c++) {
							// set current cursor location then move to it
							Point3d p = (Point3d) points.get(c);

							int x = (int) ( (p.x - xOffset) / scale);
							int y = (int) ( (yOffset - p.y) / scale);

							g2D.drawLine(lastX, lastY, x, y);
							lastX = x;
							lastY = y;

						}

					} // end of else

				}
			}
		}

		// Right-side fault segments appear in green; left-side ones follow further down in red.
		if (controlPanel.rightConnectionLinesCheckBox.isSelected()) {
			g2D.setColor(Color.GREEN);
			if (faultLines != null && faultLines.size() > 0) {
				for (int i = 0; i < faultLines.size(); i++) {
						Vector points = (Vector) faultLines.get(i);
						// move to first vertex
						int lastX = -1;
						int lastY = -1;

						Point3d first = (Point3d) points.get(0);
						lastX = (int) ( (first.x - xOffset) / scale);
						lastY = (int) ( (yOffset - first.y) / scale);
						for (int c = 1; c < points.size(); c++) {
							// set current cursor location then move to it
							Point3d p = (Point3d) points.get(c);

							int x = (int) ( (p.x - xOffset) / scale);
							int y = (int) ( (yOffset - p.y) / scale);

							g2D.drawLine(lastX, lastY, x, y);
							lastX = x;
							lastY = y;

						}

					}

				
			}
		}


		if (controlPanel.rightConnectionPointsCheckBox.isSelected()) {
			g2D.setColor(Color.GREEN);
			if (greenCrosses != null && greenCrosses.size() > 0) {
				for (int i = 0; i < greenCrosses.size(); i++) {
					Vector points = (Vector) greenCrosses.get(i);
					for (int k = 0; k < points.size(); k++) {
						Point3d first = (Point3d) points.get(k);

						int x = (int) ( (first.x - xOffset) / scale);
						int y = (int) ( (yOffset - first.y) / scale);
						g2D.drawLine(x - 6, y, x + 6, y);
						g2D.drawLine(x, y - 6, x, y + 6);
					}

				}

			}
		}

		// paint edges in 2D mode
		if (controlPanel.leftConnectionLinesCheckBox.isSelected()) {
			g2D.setColor(Color.RED);

			if (areaResults != null && areaResults.size() > 0) {
				for (int i = 0; i < areaResults.size(); i++) {

					Vector points = (Vector) areaResults.get(i);
					// move to first vertex
					int lastX = -1;
					int lastY = -1;

					Point3d first = (Point3d) points.get(0);
					lastX = (int) ( (first.x - xOffset) / scale);
					lastY = (int) ( (yOffset - first.y) / scale);
					for (int c = 1; c < points.size(); c++) {
						// set current cursor location then move to it
						Point3d p = (Point3d) points.get(c);

						int x = (int) ( (p.x - xOffset) / scale);
						int y = (int) ( (yOffset - p.y) / scale);

						g2D.drawLine(lastX, lastY, x, y);
						lastX = x;
						lastY = y;
					}
				}
			}
		}

		// paint point crosses in 2D mode
		if (controlPanel.leftConnectionPointsCheckBox.isSelected()) {
			g2D.setColor(Color.RED);

			if (crossings != null && crossings.size() > 0) {
				for (int i = 0; i < crossings.size(); i++) {

					Vector points = (Vector) crossings.get(i);
					for (int k = 0; k < points.size(); k++) {
						Point3d first = (Point3d) points.get(k);

						int x = (int) ( (first.x - xOffset) / scale);
						int y = (int) ( (yOffset - first.y) / scale);
						g2D.drawLine(x - 6, y, x + 6, y);
						g2D.drawLine(x, y - 6, x, y + 6);
					}
				}
			}
		}

		// paint fixed points in 2D mode
		if (baseLines != null && controlPanel.isPointsSelected()) {

			g2D.setColor(controlPanel.getLineColor());
			float size = 5.0f;
			for (int i = 0; i < baseLines.size(); i++) {
				Point3d p = (Point3d) baseLines.get(i);
				double xp = p.x;
				double yp = p.y;
				// draw x from center
				g2D.drawLine( (int) ( (xp - xOffset) / scale - size),
							 (int) ( (yOffset - yp) / scale),
							 ( (int) ( (xp - xOffset) / scale + size)),
							 (int) ( (yOffset - yp) / scale));
				g2D.drawLine( (int) ( (xp - xOffset) / scale),
							 ((int) ( (yOffset - yp) / scale - size)),
							 ( (int) ( (xp - xOffset) / scale)),
							 (int) ( (yOffset - yp) / scale + size));
			}
		}

		if (controlPanel.isTinSelected()) {

			// Surface mode 0 shows the base edges, any other mode the top's. When the chosen
			// surface is missing, outputCurves keeps the vertices it held before.
			if (controlPanel.getSurfaceMode() == 0) {
				if (baseClip != null) {
					outputCurves = baseClip.getTriangleVertices();
				}
			}
			else  if (lowerCurveRef != null) {
				outputCurves = lowerCurveRef.getTriangleVertices();
			}

			if (outputCurves != null) {
				// three vertices per triangle
				int lim = outputCurves.length;
				// Each triangle takes three consecutive vertices, so the length must be a multiple
				// of three.
				for (int i = 0; i < lim; i += 3) {
					// set color
					g2D.setColor(fillColor);
					Point3d a = outputCurves[i];
					Point3d b = outputCurves[i + 1];
					Point3d c = outputCurves[i + 2];

					g2D.drawLine( (int) ( (a.x - xOffset) / scale),
								 (int) ( (yOffset - a.y) / scale),
								 (int) ( (b.x - xOffset) / scale),
								 (int) ( (yOffset - b.y) / scale));
					g2D.drawLine( (int) ( (a.x - xOffset) / scale),
								 (int) ( (yOffset - a.y) / scale),
								 (int) ( (c.x - xOffset) / scale),
								 (int) ( (yOffset - c.y) / scale));
					g2D.drawLine( (int) ( (b.x - xOffset) / scale),
								 (int) ( (yOffset - b.y) / scale),
								 (int) ( (c.x - xOffset) / scale),
								 (int) ( (yOffset - c.y) / scale));

					// some debugging information
					if (debug) {
						// The triangle's centroid, the mean of its corners, is marked with a small
						// cross.
						double xc = (a.x + b.x + c.x) / 3.0;
						double yc = (a.y + b.y + c.y) / 3.0;

						g2D.drawLine( (int) ( (xc - xOffset) / scale) - 2,
									 (int) ( (yOffset - yc) / scale),
									 ( (int) ( (xc - xOffset) / scale) + 2),
									 (int) ( (yOffset - yc) / scale));
						g2D.drawLine( (int) ( (xc - xOffset) / scale),
									 ((int) ( (yOffset - yc) / scale) - 2),
									 ( (int) ( (xc - xOffset) / scale)),
									 (int) ( (yOffset - yc) / scale) + 2);
					}

				}
			}
		}

		// mark centroids of the listed triangles in debug mode
		if (debug) {
			if (pointSetBoundary != null) {
				g2D.setColor(Color.CYAN);
				for (int wp = 0; wp < pointSetBoundary.size(); wp++) {
					int pos = ( (Integer) pointSetBoundary.get(wp)).intValue();
					if (pos > -1) {
						// pos is a triangle index, so its vertices start at pos * 3 in the base's
						// vertex array.
						Point3d a = baseClip.getTriangleVertices()[pos * 3];
						Point3d b = baseClip.getTriangleVertices()[pos * 3 + 1];
						Point3d c = baseClip.getTriangleVertices()[pos * 3 + 2];
						double xc = (a.x + b.x + c.x) / 3.0;
						double yc = (a.y + b.y + c.y) / 3.0;
						g2D.drawLine( (int) ( (xc - xOffset) / scale) - 2,
									 (int) ( (yOffset - yc) / scale),
									 ( (int) ( (xc - xOffset) / scale) + 2),
									 (int) ( (yOffset - yc) / scale));
						g2D.drawLine( (int) ( (xc - xOffset) / scale),
									 ((int) ( (yOffset - yc) / scale) - 2),
									 ( (int) ( (xc - xOffset) / scale)),
									 (int) ( (yOffset - yc) / scale) + 2);
					}
				}
			}
		}


		// highlight the selected cell in 2D mode
		if (boundaryGraph != null) {
			Vector res = boundaryGraph.getRightCells();
			// selectedIndex comes from getInfoText and indexes the same right-cell list.
			if (selectedIndex != -1) {
				Vector perimterMesh = (Vector) res.get(selectedIndex);
				Vector all = new Vector();
				all.add(perimterMesh);
				EditablePath gp = GeometryUtil.buildPath(all, xOffset, yOffset,
						scale);

				g2D.setColor(Color.lightGray);

				g2D.fill(gp);

				g2D.setColor(Color.darkGray);
				g2D.draw(gp);

			}
		}
		// paint the boundary graph in 2D mode
		if (boundaryGraph != null) {

			if (controlPanel.isBoundaryPolygonsSelected()) {

				float transparencyU = controlPanel.get2DTransparency();
				// Here alpha is 255 times the transparency value itself; 0.25 gives 63.
				int transparencyInt = (int) (255.0f * transparencyU);
				if (transparencyInt > 255) {
					transparencyInt = 200;
				}
				String colorName = TinModelBuilder.getProject().
									   getAttributeValue(this.getName(),
						MainApp.selectedAttribute);
				fillColor = palette.colorForKey(colorName);
				g2D.setColor(new Color(fillColor.getRed(),
									   fillColor.getGreen(),
									   fillColor.getBlue(),
									   transparencyInt));

				if (clippedRings != null) {
					for (int k = 0; k < clippedRings.size(); k++) {
						TriangleMesh ex = (TriangleMesh) clippedRings.get(k);

						EditablePath gp = GeometryUtil.buildPath(ex.
								getClipPolygon(), xOffset, yOffset, scale);
						g2D.fill(gp);

					}
				}

			}

			if (controlPanel.usedSegmentsCheckBox.isSelected()) {

				g2D.setColor(Color.CYAN);
				Vector drawers = boundaryGraph.getCellPoints();
				// paint the segments
				for (int n = 0; n < drawers.size(); n++) {
					g2D.setColor(Color.CYAN);
					DescriptionFocusListener path = (DescriptionFocusListener) drawers.get(n);
					
					// Segments of the default kind are green when visible and red otherwise; all
					// others stay cyan.
					if (path.index == MeshGenerator.defaultKind) {
						if (path.isVisible()) {
							g2D.setColor(Color.green);
						}
						else {
							g2D.setColor(Color.RED);
						}
					}
					for (int a = 0; a < path.size() - 1; a++) {
						Point3d s = (Point3d) path.get(a);
						Point3d e = (Point3d) path.get(a + 1);
						int x1 = (int) ( (s.x - xOffset) / scale);
						int y1 = (int) ( (yOffset - s.y) / scale);
						int x2 = (int) ( (e.x - xOffset) / scale);
						int y2 = (int) ( (yOffset - e.y) / scale);
						g2D.drawLine(x1, y1, x2, y2);

					}
				}

			}

			if (controlPanel.unusedSegmentsCheckBox.isSelected()) {

				g2D.setColor(Color.GREEN);
				Vector drawers = boundaryGraph.getOutputLines();
				// paint the segments
				for (int n = 0; n < drawers.size(); n++) {
					Vector path = (Vector) drawers.get(n);

					for (int a = 0; a < path.size() - 1; a++) {
						Point3d s = (Point3d) path.get(a);
						Point3d e = (Point3d) path.get(a + 1);
						int x1 = (int) ( (s.x - xOffset) / scale);
						int y1 = (int) ( (yOffset - s.y) / scale);
						int x2 = (int) ( (e.x - xOffset) / scale);
						int y2 = (int) ( (yOffset - e.y) / scale);
						g2D.drawLine(x1, y1, x2, y2);

					}
				}

			}

			if (controlPanel.intersectionsCheckBox.isSelected()) {

				g2D.setColor(Color.RED);
				// Intersection points are red crosses with 4-pixel arms; swap candidates follow in
				// magenta and swap points in cyan, both with 7-pixel arms.
				Vector crosses = boundaryGraph.getIntersectionPoints();

				// paint the points
				for (int c = 0; c < crosses.size(); c++) {
					Point2D.Double cr = (Point2D.Double) crosses.get(c);
					double xp = cr.x;
					double yp = cr.y;
					// draw x from center
					g2D.drawLine( (int) ( (xp - xOffset) / scale) - 4,
								 (int) ( (yOffset - yp) / scale),
								 ( (int) ( (xp - xOffset) / scale) + 4),
								 (int) ( (yOffset - yp) / scale));
					g2D.drawLine( (int) ( (xp - xOffset) / scale),
								 ((int) ( (yOffset - yp) / scale) - 4),
								 ( (int) ( (xp - xOffset) / scale)),
								 (int) ( (yOffset - yp) / scale) + 4);

				}
				g2D.setColor(Color.MAGENTA);
				Vector crossings2 = boundaryGraph.getSwapCandidates();
				// paint the points
				for (int c = 0; c < crossings2.size(); c++) {
					Point3d cr = (Point3d) crossings2.get(c);
					double xp = cr.x;
					double yp = cr.y;
					// draw x from center
					g2D.drawLine( (int) ( (xp - xOffset) / scale) - 7,
								 (int) ( (yOffset - yp) / scale),
								 ( (int) ( (xp - xOffset) / scale) + 7),
								 (int) ( (yOffset - yp) / scale));
					g2D.drawLine( (int) ( (xp - xOffset) / scale),
								 ((int) ( (yOffset - yp) / scale) - 7),
								 ( (int) ( (xp - xOffset) / scale)),
								 (int) ( (yOffset - yp) / scale) + 7);

				}

				g2D.setColor(Color.CYAN);
				Vector crossings3 = boundaryGraph.getSwapPoints();
				// paint the points
				for (int c = 0; c < crossings3.size(); c++) {
					Point3d cr = (Point3d) crossings3.get(c);
					double xp = cr.x;
					double yp = cr.y;
					// draw x from center
					g2D.drawLine( (int) ( (xp - xOffset) / scale) - 7,
								 (int) ( (yOffset - yp) / scale),
								 ( (int) ( (xp - xOffset) / scale) + 7),
								 (int) ( (yOffset - yp) / scale));
					g2D.drawLine( (int) ( (xp - xOffset) / scale),
								 ((int) ( (yOffset - yp) / scale) - 7),
								 ( (int) ( (xp - xOffset) / scale)),
								 (int) ( (yOffset - yp) / scale) + 7);

				}

			}

		}

		// paint fixed point paths in debug mode
		if (baseClip != null) {
			if (debug) {
				Vector toDraw = null;
				g2D.setColor(Color.BLUE);
				if (controlPanel.getSurfaceMode() == 0) {
					toDraw = baseClip.getClipPolygon();
				}
				else if (lowerCurveRef != null) {
					toDraw = lowerCurveRef.getClipPolygon();
				}
				if (toDraw != null) {
					for (int i = 0; i < toDraw.size(); i++) {
						Vector obj = (Vector) toDraw.get(i);
						if (obj.get(0) instanceof Point3d) {

							for (int c = 0; c < obj.size() - 1; c++) {
								Point3d p1 = (Point3d) obj.get(c);
								Point3d p2 = (Point3d) obj.get(c + 1);
								g2D.drawLine( (int) ( (p1.x - xOffset) / scale),
											 (int) ( (yOffset - p1.y) / scale),
											 (int) ( (p2.x - xOffset) / scale),
											 (int) ( (yOffset - p2.y) / scale));

							}

						}
						else if (obj.get(0) instanceof VertexF) {
							for (int c = 0; c < obj.size() - 1; c++) {
								VertexF a = (VertexF) obj.get(c);
								VertexF b = (VertexF) obj.get(c + 1);
								g2D.drawLine( (int) ( (a.x - xOffset) / scale),
											 (int) ( (yOffset - a.y) / scale),
											 (int) ( (b.x - xOffset) / scale),
											 (int) ( (yOffset - b.y) / scale));

							}
						}

					}
				}

			}
		}

		// paint triangles in 2D mode
		if (debug) {
			Vector toRender = null;
			if (controlPanel.getSurfaceMode() == 0) {
				if (baseClip != null) {
					toRender = baseClip.getOpenBoundaryLines();
				} // end of if ()
			} // end of if ()
			else if (lowerCurveRef != null) {
				toRender = lowerCurveRef.getOpenBoundaryLines();
			}
			if (toRender != null && toRender.size() > 0) {

				for (int i = 0; i < toRender.size(); i++) {
					Vector point3dArray = (Vector) toRender.get(i);

					g2D.setColor(Color.YELLOW);
					for (int j = 0; j < point3dArray.size() - 1; j++) {
						Point3d p1 = (Point3d) point3dArray.get(j);
						Point3d p2 = (Point3d) point3dArray.get(j + 1);

						g2D.drawLine( (int) ( (p1.x - xOffset) / scale),
									 (int) ( (yOffset - p1.y) / scale),
									 (int) ( (p2.x - xOffset) / scale),
									 (int) ( (yOffset - p2.y) / scale));
					}
				} // end of for ()

			}
		} // end of if ()

		if (debug) {
			if (clipper2 != null) {
				for (int ti = 0; ti < clipper2.getOpenBoundaryLines().size(); ti++) {
					g2D.setColor(Color.GREEN);
					Vector tri = (Vector) clipper2.getOpenBoundaryLines().get(ti);

					for (int c = 0; c < tri.size() - 1; c++) {
						Point3d p1 = (Point3d) tri.get(c);
						Point3d p2 = (Point3d) tri.get(c + 1);

						int x = (int) ( (p1.x - xOffset) / scale);
						int y = (int) ( (yOffset - p1.y) / scale);
						int x2 = (int) ( (p2.x - xOffset) / scale);
						int y2 = (int) ( (yOffset - p2.y) / scale);
						g2D.drawLine(x, y, x2, y2);
					}
				}
			} // end of if ()
		}

		// paint isolines in 2D mode
		if (controlPanel.isIsolinesSelected() ||
			controlPanel.getSurfaceMode() == 2) {

			// Surface mode 0 shows base isolines, mode 1 top isolines and mode 2 thickness lines.
			// Each entry holds the level as a Float at index 0 and its polylines at index 1.
			activeContours = null;
			if (controlPanel.getSurfaceMode() == 0) {
				activeContours = baseContours2;
			}
			else if (controlPanel.getSurfaceMode() == 1) {
				activeContours = cellContours;
			}
			else {
				activeContours = gridLines;
			}
			if (activeContours != null) {
				int flag = 1;
				for (int j = 0; j < activeContours.size(); j++) {
					Vector current = (Vector) activeContours.get(j);
					Vector allLines = (Vector) current.get(1);
					float v = ( (Float) current.get(0)).floatValue();
					// Thickness levels use the LayerListener's legend ramp, all other levels
					// colorScale.
					if (controlPanel.getSurfaceMode() != 2) {
						g2D.setColor(colorScale.colorAt(v));
					} // end of if ()
					else {
						g2D.setColor(colorScale2.colorAt(v));
					}

					if (allLines != null) {
						for (int al = 0; al < allLines.size(); al++) {

							Vector points = (Vector) allLines.get(al);
							if (flag != 0) {
								int[] xtmp = new int[points.size()];
								int[] ytmp = new int[points.size()];
								for (int c = 0; c < points.size(); c++) {
									Point3d p = (Point3d) points.get(c);

									xtmp[c] = (int) ( (p.x - xOffset) / scale);
									ytmp[c] = (int) ( (yOffset - p.y) / scale);

								}
								graphics.drawPolyline(xtmp, ytmp, points.size());

							} // end of if ()
							else {
								for (int c = 0; c < points.size() - 1; c++) {
									Point3d p1 = (Point3d) points.get(c);
									Point3d p2 = (Point3d) points.get(c + 1);

									int x = (int) ( (p1.x - xOffset) / scale);
									int y = (int) ( (yOffset - p1.y) / scale);
									int x2 = (int) ( (p2.x - xOffset) / scale);
									int y2 = (int) ( (yOffset - p2.y) / scale);
									g2D.drawLine(x, y, x2, y2);
								}
							}
						} // end of for ()
					} // end of if ()
				} // end of for ()

			} // end of if ()
		} // end of if ()

		// restore pen color
		g2D.setColor(Color.black);

		// clean up layer
		dirtyFlag = false;
	}

    /**
     * Texture id for the current frame, or -1 when no texture was found or textures are off.
     */
    private int activeIndex = -1;

    /**
     * Fault polylines of this unit when it is covered, set by computeBounds and drawn as 3D lines
     * with the top.
     */
    private Vector pendingBases = null;

    /**
     * Lens polylines from this unit's own faults, set by refreshHitTests for a covered unit and
     * drawn with the top.
     */
    private Vector pendingShells = null;

    /**
     * Draws the unit in 3D: base, top and wall as lit surfaces and as wireframes, then outlines,
     * isolines and the graph and fault lines. Missing render buffers are built here first, so any
     * change that nulls them shows on the next frame. A pick pass instead draws each shown surface
     * with its own id and returns early. All steps except the final line groups need bounds.
     */
    @Override
    public void draw3d(GL2 gl, GLU glu, int pickIndex, double exaggeration, boolean force)
    {
        int anzlayers;
        // A hidden layer is skipped entirely unless force is set.
        if (!visible && !force)
            return;

        if (bounds != null)
        {
            // Buffers are rebuilt on demand from the current sources.
            if (baseMesh == null)
            {
                updateBaseSource();
            }

            if (topMesh == null)
            {
                updateTopSource();
            }


            // The wall needs a base and a top of the same kind, both TINs or both grids; loading
            // blocks further tries after a failed build.
            if (!loading && bottomGridCursor == null)
            {
                if (baseClip != null && lowerCurveRef != null)
                {
                    buildMesh();
                }

                if (baseContainer != null && baseSurface != null)
                {
                    buildMesh();
                }
            }

            float[] materialSpecular = new float[]{0.1f, 0.1f, 0.1f, 0.1f};
            float[] materialDiffuse = new float[]{0.6f, 0.6f, 0.6f, 1.0f};
            float[] materialAmbient = new float[]{0.1f, 0.1f, 0.1f, 1.0f};

            // Selection pass: each visible surface gets its own pick id
            if (pickIndex != -1)
            {
                // Pick ids start at the number of entries plus 1000 and rise by one per surface,
                // even for skipped surfaces. Example: with 4 entries the base gets 1004, the top
                // 1005 and the wall 1006. Each drawn surface adds a LogEntry so a picked id leads
                // back to this unit and the named surface.
                anzlayers = entries.size() + 1000;
                LogEntry ulog;
                if (controlPanel.sub3DCheckBox.isSelected() && baseMesh != null)
                {
                    ulog = new LogEntry(anzlayers, MainApp.translate("Schicht") + " : " + getName(), this);
                    ulog.addLine("Base");
                    entries.add(ulog);
                    PickPass.applyPickUniforms(gl, glu, anzlayers);
                    baseMesh.draw(gl, glu, "pickShader");
                }
                anzlayers++;
                if (controlPanel.surf3DCheckBox.isSelected() && topMesh != null)
                {
                    ulog = new LogEntry(anzlayers, MainApp.translate("Schicht") + " : " + getName(), this);
                    ulog.addLine("Top");
                    entries.add(ulog);
                    PickPass.applyPickUniforms(gl, glu, anzlayers);
                    topMesh.draw(gl, glu, "pickShader");
                }
                anzlayers++;
                if (controlPanel.side3DCheckBox.isSelected() && bottomGridCursor != null)
                {
                    ulog = new LogEntry(anzlayers, MainApp.translate("Schicht") + " : " + getName(), this);
                    ulog.addLine("Wall");
                    entries.add(ulog);
                    PickPass.applyPickUniforms(gl, glu, anzlayers);
                    // A positive polygon offset pushes the wall's depth back; an excluded unit
                    // without the wall mesh box is pulled forward with a negative offset instead.
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (!controlPanel.side3DMeshBox.isSelected() && TinModelBuilder.getProject().isExcluded(getName()))
                    {
                        gl.glPolygonOffset(-2.0f, -2.0f);
                    }
                    bottomGridCursor.draw(gl, glu, "pickShader");
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
                return;
            }

            // 3D line view: fault polylines and lens polylines are drawn as separate segments.
            if (controlPanel.lines3DCheckBox.isSelected())
            {
                if (controlPanel.sub3DCheckBox.isSelected())
                {
                    if (baseContours != null)
                    {
                        if (MainApp.useShaders)
                        {
                            MainApp.clipPlane.applyUniforms(gl, glu, "phongShaderCP");
                            int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                            gl.glUseProgram(prog);
                        }
                        for (int i = 0; i < baseContours.size(); i++)
                        {
                            Vector<Vector> polygon = (Vector) baseContours.get(i);
                            Color.DARK_GRAY.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int j = 0; j < polygon.size(); j++)
                            {
                                Vector<Point3d> ring = (Vector) polygon.get(j);
                                for (int k = 0; k < ring.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) ring.get(k);
                                    Point3d p2 = (Point3d) ring.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                            gl.glEnd();
                        }
                    }
                    if (allPoints != null)
                    {
                        for (int i = 0; i < allPoints.size(); i++)
                        {
                            Vector<Point3d> ring = (Vector) allPoints.get(i);
                            // Each ring is drawn in the unit's attribute colour, or in dark grey
                            // without a project.
                            Color polyColor = Color.DARK_GRAY;
                            if (TinModelBuilder.getProject() != null)
                            {
                                String colval = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
                                polyColor = palette.colorForKey(colval);
                            }
                            polyColor.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int k = 0; k < ring.size() - 1; k++)
                            {
                                Point3d p1 = (Point3d) ring.get(k);
                                Point3d p2 = (Point3d) ring.get(k + 1);
                                SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                            }
                            gl.glEnd();
                        }
                    }
                }
                if (controlPanel.surf3DCheckBox.isSelected())
                {
                    if (pendingShells != null)
                    {
                        if (MainApp.useShaders)
                        {
                            MainApp.clipPlane.applyUniforms(gl, glu, "phongShaderCP");
                            int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                            gl.glUseProgram(prog);
                        }
                        for (int i = 0; i < pendingShells.size(); i++)
                        {
                            Vector<Vector> polygon = (Vector) pendingShells.get(i);
                            Color.DARK_GRAY.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int j = 0; j < polygon.size(); j++)
                            {
                                Vector<Point3d> ring = (Vector) polygon.get(j);
                                for (int k = 0; k < ring.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) ring.get(k);
                                    Point3d p2 = (Point3d) ring.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                            gl.glEnd();
                        }
                    }
                    if (pendingBases != null)
                    {
                        for (int i = 0; i < pendingBases.size(); i++)
                        {
                            Vector<Point3d> ring = (Vector) pendingBases.get(i);
                            Color polyColor = Color.DARK_GRAY;
                            if (TinModelBuilder.getProject() != null)
                            {
                                String colval = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
                                polyColor = palette.colorForKey(colval);
                            }
                            polyColor.getRGBColorComponents(colorBuffer);
                            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                            gl.glLineWidth(1.0f);
                            gl.glBegin(GL_LINES);
                            for (int k = 0; k < ring.size() - 1; k++)
                            {
                                Point3d p1 = (Point3d) ring.get(k);
                                Point3d p2 = (Point3d) ring.get(k + 1);
                                SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                            }
                            gl.glEnd();
                        }
                    }
                }
            }

            // Layerfarbe holen
            fillColor = Color.gray;
            String colval = "";
            if (TinModelBuilder.getProject() != null)
            {
                colval = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
            }
            fillColor = palette.colorForKey(colval);
            // A highlighted unit uses the selection colour, which also keeps the texture shader
            // off below.
            if (highlighted)
            {
                fillColor = MainApp.selectionColor;
            }
            fillColor.getRGBColorComponents(colorBuffer);

            // Textur ermitteln und aktivieren
            activeIndex = -1;
            if (MainApp.useShaders)
            {
                if (MainApp.texturesOn)
                {
                    // The texture is looked up by the attribute value; -1 means none was found.
                    activeIndex = TextureLoader.loadTexture(gl, colval);
                }
                if (activeIndex != -1 && !highlighted)
                {
                    int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                    gl.glUseProgram(prog);
                    prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                    int u_Explode = gl.glGetUniformLocation(prog, "exageration");
                    int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                    int u_TexScale = gl.glGetUniformLocation(prog, "texScale");
                    int u_TexUnit = gl.glGetUniformLocation(prog, "theTex");
                    gl.glUniform1i(u_TexUnit, 0);
                    gl.glUniform1f(u_Explode, (float) exaggeration);
                    gl.glUniform1f(u_SwapYZ, 0.0f);
                    gl.glUniform1f(u_TexScale, MainApp.textureScale);
                }
                else
                {
                    // Without a texture the contour shader colours the surface. All three of its
                    // colours are the fill colour, and its z range comes from bounds.
                    MainApp.clipPlane.applyUniforms(gl, glu, "contourShaderCP");
                    int prog = ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP");
                    gl.glUseProgram(prog);

                    int iso = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "ContourIntervall");
                    int u_Threshold = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "threshold");
                    int u_Type = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "type");
                    int u_MinZ = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "minz");
                    int u_MaxZ = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "maxz");
                    int u_OffsetZ = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "offset");
                    int u_Color1Red = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "red_1");
                    int u_Color1Green = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "green_1");
                    int u_Color1Blue = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "blue_1");
                    int u_Color2Red = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "red_2");
                    int u_Color2Green = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "green_2");
                    int u_Color2Blue = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "blue_2");
                    int u_Color3Red = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "red_3");
                    int u_Color3Green = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "green_3");
                    int u_Color3Blue = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "blue_3");
                    int u_Transparency = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "contourShaderCP"), "transparency");

                    float contourvalue = controlPanel.getIsolineInterval();

                    gl.glUniform1f(iso, contourvalue);
                    gl.glUniform1f(iso, contourvalue);
                    // Bands mode sets the shader threshold to 1, lines mode to 0.
                    if (controlPanel.isBandsSelected())
                    {
                        gl.glUniform1f(u_Threshold, 1.0f);
                    }
                    else
                    {
                        gl.glUniform1f(u_Threshold, 0.0f);
                    }
                    gl.glUniform1f(u_Type, 1.0f);
                    gl.glUniform1f(u_MinZ, (float) bounds.minZ);
                    gl.glUniform1f(u_MaxZ, (float) bounds.maxZ);
                    gl.glUniform1f(u_OffsetZ, (float) MainApp.offsetZ);
                    gl.glUniform1f(u_Color1Red, colorBuffer[0]);
                    gl.glUniform1f(u_Color1Green, colorBuffer[1]);
                    gl.glUniform1f(u_Color1Blue, colorBuffer[2]);
                    gl.glUniform1f(u_Color2Red, colorBuffer[0]);
                    gl.glUniform1f(u_Color2Green, colorBuffer[1]);
                    gl.glUniform1f(u_Color2Blue, colorBuffer[2]);
                    gl.glUniform1f(u_Color3Red, colorBuffer[0]);
                    gl.glUniform1f(u_Color3Green, colorBuffer[1]);
                    gl.glUniform1f(u_Color3Blue, colorBuffer[2]);
                    // The shader's opacity is one minus the panel transparency, or 1 when the
                    // transparency is 0.
                    if (controlPanel.get3DTransparency() > 0.0f)
                    {
                        gl.glUniform1f(u_Transparency, 1.0f - controlPanel.get3DTransparency());
                    }
                    else
                    {
                        gl.glUniform1f(u_Transparency, 1.0f);
                    }
                }
            }

            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT, materialAmbient, 0);
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_DIFFUSE, materialDiffuse, 0);
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_SPECULAR, materialSpecular, 0);
            gl.glMaterialf(GL_FRONT_AND_BACK, GL_SHININESS, 0.03f);
            if (controlPanel.get3DTransparency() > 0.0f)
            {
                colorBuffer[3] = controlPanel.get3DTransparency();
            }
            else
            {
                colorBuffer[3] = 1.0f;
            }
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            gl.glShadeModel(GL_SMOOTH);
            gl.glPolygonMode(GL_FRONT_AND_BACK, GL_FILL);
            if (activeIndex != -1)
            {
                gl.glEnable(GL_TEXTURE_2D);
                gl.glBindTexture(GL_TEXTURE_2D, activeIndex);
            }
            // Below 0.5 transparency, blending uses the source colour with alpha equal to the
            // transparency. From 0.5 up it is ordinary alpha blending with alpha 1 - t, so 0.7
            // gives 0.3. Depth writes stay off while blending, so transparent surfaces do not hide
            // what lies behind them.
            if (controlPanel.get3DTransparency() > 0.0f)
            {
                gl.glEnable(GL_BLEND);
                float transparency = controlPanel.get3DTransparency();
                if (transparency < 0.5)
                {
                    gl.glBlendEquation(GL_FUNC_ADD);
                    gl.glBlendFunc(GL_SRC_ALPHA, GL_SRC_COLOR);
                    colorBuffer[3] = transparency;
                }
                else
                {
                    gl.glBlendEquation(GL_FUNC_ADD);
                    gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
                    colorBuffer[3] = 1f - transparency;
                }
                gl.glDepthMask(false);
            }
            else
            {
                gl.glDisable(GL_BLEND);
                gl.glDepthMask(true);
            }
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            if (bottomGridCursor != null)
            {
                // The wall is filled only when both its box and its surface box are ticked.
                if (controlPanel.side3DCheckBox.isSelected() && controlPanel.side3DSurfaceBox.isSelected())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (!controlPanel.side3DMeshBox.isSelected())
                    {
                        if (TinModelBuilder.getProject().isExcluded(getName()))
                        {
                            gl.glPolygonOffset(-2.0f, -2.0f);
                        }
                    }
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        // The texture shader's swapYZ value is 1 for the wall and 0 for the base,
                        // top and bottom grid handle.
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 1.0f);
                        bottomGridCursor.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        bottomGridCursor.draw(gl, glu, "contourShaderCP");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            if (baseMesh != null)
            {
                if (controlPanel.sub3DCheckBox.isSelected() && controlPanel.sub3DSurfaceBox.isSelected())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 0.0f);
                        baseMesh.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        baseMesh.draw(gl, glu, "contourShaderCP");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            if (topMesh != null)
            {
                if (controlPanel.surf3DCheckBox.isSelected() && controlPanel.surf3DSurfaceBox.isSelected())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 0.0f);
                        topMesh.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        topMesh.draw(gl, glu, "contourShaderCP");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            if (bottomGridHandle != null)
            {
                // The bottom grid handle is shown only together with the wall and when clipPlane
                // is enabled.
                if (controlPanel.side3DCheckBox.isSelected() && MainApp.clipPlane.isClipEnabled())
                {
                    gl.glEnable(GL_POLYGON_OFFSET_FILL);
                    gl.glPolygonOffset(2.0f, 2.0f);
                    if (activeIndex != -1)
                    {
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "textureShader");
                        int u_SwapYZ = gl.glGetUniformLocation(prog, "swapYZ");
                        gl.glUniform1f(u_SwapYZ, 0.0f);
                        bottomGridHandle.draw(gl, glu, "textureShader");
                    }
                    else
                    {
                        bottomGridHandle.draw(gl, glu, "phongShader");
                    }
                    gl.glDisable(GL_POLYGON_OFFSET_FILL);
                }
            }
            // Texture, blending and depth writes are reset before the line passes.
            gl.glDisable(GL_TEXTURE_2D);
            gl.glDisable(GL_BLEND);
            gl.glDepthMask(true);

            // Kanten zeichnen
            checkGlError(gl, glu, "before wireframe");
            if (MainApp.useShaders)
            {
                MainApp.clipPlane.applyUniforms(gl, glu, "simpleShader");
                int prog = ShaderPrograms.getShaderProgram(gl, glu, "simpleShader");
                gl.glUseProgram(prog);
            }
            if (baseMesh != null)
            {
                if (controlPanel.sub3DCheckBox.isSelected() && controlPanel.sub3DMeshBox.isSelected())
                {
                    // Wireframes are drawn unlit in polygon-line mode. The mode stays GL_LINE
                    // after this block, and draw3d sets GL_FILL again earlier on the next frame.
                    gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glDisable(GL_LIGHTING);
                    gl.glColor3fv(new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glLineWidth(1.0f);
                    gl.glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);

                    baseMesh.draw(gl, glu, "simpleShader");

                    gl.glEnable(GL_LIGHTING);
                }
            }
            if (topMesh != null)
            {
                if (controlPanel.surf3DCheckBox.isSelected() && controlPanel.surf3DMeshBox.isSelected())
                {
                    gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glDisable(GL_LIGHTING);
                    gl.glColor3fv(new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glLineWidth(1.0f);
                    gl.glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);

                    topMesh.draw(gl, glu, "simpleShader");

                    gl.glEnable(GL_LIGHTING);
                }
            }
            if (bottomGridCursor != null)
            {
                if (controlPanel.side3DCheckBox.isSelected() && controlPanel.side3DMeshBox.isSelected())
                {
                    gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glDisable(GL_LIGHTING);
                    gl.glColor3fv(new float[]{0.2f, 0.2f, 0.2f, 1.0f}, 0);
                    gl.glLineWidth(1.0f);
                    gl.glPolygonMode(GL_FRONT_AND_BACK, GL_LINE);

                    bottomGridCursor.draw(gl, glu, "simpleShader");

                    gl.glEnable(GL_LIGHTING);
                }
            }
            // Top outline polylines from updateTopSource, drawn in dark grey.
            if (controlPanel.surf3DCheckBox.isSelected() && controlPanel.surf3DOutlineBox.isSelected())
            {
                if (baseSamples != null)
                {
                    if (MainApp.useShaders)
                    {
                        MainApp.clipPlane.applyUniforms(gl, glu, "simpleShader");
                        gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "simpleShader"));
                    }
                    for (int i = 0; i < baseSamples.size(); i++)
                    {
                        Vector<Point3d> segment = (Vector) baseSamples.get(i);
                        Color.darkGray.getRGBColorComponents(colorBuffer);
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "simpleShader");
                        gl.glUseProgram(prog);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        for (int j = 0; j < segment.size() - 1; j++)
                        {
                            Point3d p1 = (Point3d) segment.get(j);
                            Point3d p2 = (Point3d) segment.get(j + 1);
                            SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                            SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                        }
                        gl.glEnd();
                    }
                }
            }
            // Base outline polylines from updateBaseSource, drawn in dark grey.
            if (controlPanel.sub3DCheckBox.isSelected() && controlPanel.sub3DOutlineBox.isSelected())
            {
                if (baseVertices != null)
                {
                    if (MainApp.useShaders)
                    {
                        MainApp.clipPlane.applyUniforms(gl, glu, "simpleShader");
                        gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "simpleShader"));
                    }
                    for (int i = 0; i < baseVertices.size(); i++)
                    {
                        Vector<Point3d> segment = (Vector) baseVertices.get(i);
                        Color.darkGray.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        for (int j = 0; j < segment.size() - 1; j++)
                        {
                            Point3d p1 = (Point3d) segment.get(j);
                            Point3d p2 = (Point3d) segment.get(j + 1);
                            SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                            SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                        }
                        gl.glEnd();
                    }
                }
            }

            // Base, top and wall isolines each use their own set, all coloured by colorScale at
            // the line's level.
            if (controlPanel.sub3DCheckBox.isSelected() && controlPanel.sub3DIsolinesBox.isSelected())
            {
                activeContours = baseContours2;
                if (activeContours != null)
                {
                    if (MainApp.useShaders)
                    {
                        MainApp.clipPlane.applyUniforms(gl, glu, "phongShaderCP");
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                        gl.glUseProgram(prog);
                    }
                    for (int i = 0; i < activeContours.size(); i++)
                    {
                        Vector segment = (Vector) activeContours.get(i);
                        Vector<Vector> segList = (Vector) segment.get(1);
                        float altitude = ((Float) segment.get(0)).floatValue();
                        Color color = colorScale.colorAt(altitude);
                        color.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        if (segList != null)
                        {
                            for (int j = 0; j < segList.size(); j++)
                            {
                                Vector<Point3d> polygon = (Vector) segList.get(j);
                                for (int k = 0; k < polygon.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) polygon.get(k);
                                    Point3d p2 = (Point3d) polygon.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                        }
                        gl.glEnd();
                    }
                }
            }

            if (controlPanel.surf3DCheckBox.isSelected() && controlPanel.surf3DIsolinesBox.isSelected())
            {
                activeContours = cellContours;
                if (activeContours != null)
                {
                    if (MainApp.useShaders)
                    {
                        MainApp.clipPlane.applyUniforms(gl, glu, "phongShaderCP");
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                        gl.glUseProgram(prog);
                    }
                    for (int i = 0; i < activeContours.size(); i++)
                    {
                        Vector segment = (Vector) activeContours.get(i);
                        Vector<Vector> segList = (Vector) segment.get(1);
                        float altitude = ((Float) segment.get(0)).floatValue();
                        Color color = colorScale.colorAt(altitude);
                        color.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        if (segList != null)
                        {
                            for (int j = 0; j < segList.size(); j++)
                            {
                                Vector<Point3d> polygon = (Vector) segList.get(j);
                                for (int k = 0; k < polygon.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) polygon.get(k);
                                    Point3d p2 = (Point3d) polygon.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                        }
                        gl.glEnd();
                    }
                }
            }

            if (controlPanel.side3DCheckBox.isSelected() && controlPanel.side3DIsolinesBox.isSelected())
            {
                activeContours = clipLinesAlt;
                if (activeContours != null)
                {
                    if (MainApp.useShaders)
                    {
                        MainApp.clipPlane.applyUniforms(gl, glu, "phongShaderCP");
                        int prog = ShaderPrograms.getShaderProgram(gl, glu, "phongShaderCP");
                        gl.glUseProgram(prog);
                    }
                    for (int i = 0; i < activeContours.size(); i++)
                    {
                        Vector segment = (Vector) activeContours.get(i);
                        Vector<Vector> segList = (Vector) segment.get(1);
                        float altitude = ((Float) segment.get(0)).floatValue();
                        Color color = colorScale.colorAt(altitude);
                        color.getRGBColorComponents(colorBuffer);
                        gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                        gl.glLineWidth(1.0f);
                        gl.glBegin(GL_LINES);
                        if (segList != null)
                        {
                            for (int j = 0; j < segList.size(); j++)
                            {
                                Vector<Point3d> polygon = (Vector) segList.get(j);
                                for (int k = 0; k < polygon.size() - 1; k++)
                                {
                                    Point3d p1 = (Point3d) polygon.get(k);
                                    Point3d p2 = (Point3d) polygon.get(k + 1);
                                    SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                                    SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                                }
                            }
                        }
                        gl.glEnd();
                    }
                }
            }
        }
        // Program 0 returns the remaining line groups to fixed-function drawing.
        if (MainApp.useShaders)
        {
            gl.glUseProgram(0);
        }

        // These groups are drawn whether bounds exist or not.
        if (controlPanel.unusedSegmentsCheckBox.isSelected())
        {
            if (boundaryGraph != null)
            {

                // colorBuffer is replaced by a new array, which later steps and frames then reuse.
                colorBuffer = new float[]
                {
                    0.1f, 0.1f, 0.9f, 1.0f
                };
                gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                // The unused-segment box draws the boundary graph's cell points in blue here.
                Vector close = boundaryGraph.getCellPoints();
                for (int i = 0; i < close.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) close.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        if (controlPanel.usedSegmentsCheckBox.isSelected())
        {
            if (boundaryGraph != null)
            {

                colorBuffer = new float[]
                {
                    0.1f, 0.9f, 0.9f, 1.0f
                };
                gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
                // The used-segment box draws the boundary graph's output lines in cyan here.
                Vector close = boundaryGraph.getOutputLines();
                for (int i = 0; i < close.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) close.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        // Right-side fault segments in green.
        if (controlPanel.connectionPointsCheckBox.isSelected())
        {
            colorBuffer = new float[]
            {
                0.1f, 0.9f, 0.1f, 1.0f
            };
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            if (faultLines != null && faultLines.size() > 0)
            {
                gl.glLineWidth(1.0f);
                gl.glEnable(GL_LIGHTING);
                for (int i = 0; i < faultLines.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) faultLines.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        // Left-side fault segments in red.
        if (controlPanel.intersectionsCheckBox.isSelected())
        {
            colorBuffer = new float[]
            {
                0.9f, 0.1f, 0.1f, 1.0f
            };
            gl.glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, colorBuffer, 0);
            if (areaResults != null && areaResults.size() > 0)
            {
                gl.glLineWidth(1.0f);
                gl.glEnable(GL_LIGHTING);
                for (int i = 0; i < areaResults.size(); i++)
                {
                    Vector<Point3d> segment = (Vector) areaResults.get(i);
                    gl.glBegin(GL_LINES);
                    for (int j = 0; j < segment.size() - 1; j++)
                    {
                        Point3d p1 = (Point3d) segment.get(j);
                        Point3d p2 = (Point3d) segment.get(j + 1);
                        SceneView.emitVertex(gl, p1.x, p1.y, p1.z);
                        SceneView.emitVertex(gl, p2.x, p2.y, p2.z);
                    }
                    gl.glEnd();
                }
            }
        }
        gl.glDisable(GL_BLEND);

        checkGlError(gl, glu, "UnitViewObject end draw3d");
    }

  /**
   * Exports the isolines of the current surface mode as a polyline shape file with one text field,
   * Contour, 40 characters wide. Each polyline becomes one record holding its level as text, such
   * as 120.0. Records are added from last to first, and the user is told when there are no
   * isolines.
   */
  public void exportShapefile() {
    Vector paths = new Vector();
    Vector ids = new Vector();
    activeContours = null;
    if (controlPanel.getSurfaceMode() == 0)
      activeContours = baseContours2;
    else if (controlPanel.getSurfaceMode() == 1)
      activeContours = cellContours;
    else
      activeContours = gridLines;
    if (activeContours != null) {
      for (int i = 0; i < activeContours.size(); i++) {
        Vector v = (Vector) activeContours.get(i);
        Vector lines = (Vector) v.get(1);
        float value = ( (Float) v.get(0)).floatValue();
        if (lines != null && lines.size() > 0) {
          for (int j = 0; j < lines.size(); j++) {
            paths.add(GeometryUtil.toEdgeLayer( (Vector) lines.get(j)));
            Vector aVec = new Vector();
            aVec.add(new String(java.lang.Float.toString(value)));
            ids.add(aVec);
          }
        }
      }
    }
    if (paths.size() > 0) {
      Vector filt = new Vector();
      Vector ext = new Vector();
      filt.add(new String(MainApp.localize("Shape-Datei *.shp")));
      ext.add(new String("shp"));
      String name = FileDialogs.saveFile(MainApp.localize(
          "Export der Isolinien als Shape-Datei"), filt, ext,
                                         MainApp.mainWindow);
      if (name != null) {
        ShapefileExporter shp = new ShapefileExporter();
        Vector descr = new Vector();
        descr.add("Contour");
        int[] len = new int[1];
        len[0] = 40;
        shp.initFields(descr, len);
        for (int i = paths.size() - 1; i > -1; i--)
          shp.addPolyLineZ( (Vector) ids.get(i),
                           (EdgeLayerSource) paths.get(i));
        // The extension is stripped from the chosen name before the writer creates its files.
        shp.writePolyLineZFiles(FileNameUtils.stripExtension(name));
      }
    }
    else
      JOptionPane.showMessageDialog(MainApp.mainWindow,
                                    MainApp.localize(
          "Keine Isolinien vorhanden"),
                                    MainApp.localize(
          "Shape-Datei nicht erstellt"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shortcut for collectLines with bad cells hidden.
   */
  public Vector collectLines(Vector polys, Vector badLines) {
    return collectLines(polys, badLines, false);
  }

  /**
   * Cuts the given polygons against the unit's base and returns the resulting lines; what no mesh
   * takes goes to badLines when that list is given. With per-cell meshes from recalculate2, each
   * mesh takes the polygons in turn, and with bad cells hidden each later mesh gets only what the
   * earlier ones left. Without them the base TIN, or else a TIN of the base grid's cells, does the
   * work; with neither, every polygon is bad.
   */
  public Vector collectLines(Vector polys, Vector badLines, boolean showBadCells) {

    Vector ret = new Vector();

    if (contourCache != null) {
      Vector result = polys;
      for (int i = 0; i < contourCache.size(); i++) {
        Vector remaining = new Vector();
        Vector results = ( (TriangleMesh) contourCache.get(i)).
            buildPolygonsAndStore(result, remaining, true);
        // With showBadCells the full input goes to every mesh and is also what ends up in
        // badLines.
        if (!showBadCells)
          result = remaining;
        for (int j = 0; j < results.size(); j++)
          ret.add(results.get(j));
      }
      // Cross check: each mesh's cachedPolygons are run through every other mesh, and segments of
      // more than one point are returned and also counted as bad lines.
      if (!showBadCells) {
        // look for lines where one TIN's stored polygons cross another TIN
        for (int i = 0; i < contourCache.size(); i++) {
          TriangleMesh tin = ( (TriangleMesh) contourCache.get(i));
          for (int j = 0; j < contourCache.size(); j++) {
            TriangleMesh tin2 = ( (TriangleMesh) contourCache.get(j));
            if (i != j) {
              Vector isoLines = tin2.buildPolygonsAndStore(tin.
                  cachedPolygons, null, false);
              if (isoLines.size() > 0) {
                for (int k = 0; k < isoLines.size(); k++) {
                  Vector segment = ( (Vector) isoLines.get(k));
                  if (segment.size() > 1) {
                    System.out.println(
                        "$$$$$$$$$$$$ Subcrop line an ueberschobenem Tin entdeckt $$$$$$$$$$$$  "
                        + tin.getLabel() + " -> " +
                        tin2.getLabel());
                    ret.add(isoLines.get(k));
                    System.out.println(isoLines.get(k));
                    result.add(isoLines.get(k));
                  }
                }
              }
            }
          }
        }
      }
      if (badLines != null && result.size() > 0) {
        for (int k = 0; k < result.size(); k++)
          badLines.add(result.get(k));
      }
    }
    else {
      if (getBaseTriangulation() != null)
        return getBaseTriangulation().buildPolygons(polys, badLines);
      else if (getBaseInterpolator() != null) {
        return new TriangleMesh(getBaseInterpolator().buildCellVertices(), getName()).buildPolygons(polys, badLines);
      }
      else if (badLines != null) {
        for (int i = 0; i < polys.size(); i++) {
          badLines.add(polys.get(i));
        }
      }
    }
    return ret;
  }

  public ElevationGrid getBaseInterpolator() {
    return baseContainer;
  }

  public TriangleMesh getBaseTriangulation() {
    return baseClip;
  }

  /**
   * Base height at a point from the TIN, else from the grid, else 1e33 as the no-data value.
   */
  public double baseValueAt(double x, double y) {
    if (baseClip != null)
      return baseClip.heightAt(x, y);
    else if (baseContainer != null)
      return baseContainer.sampleAt(x, y);
    return 1E33;
  }

  /**
   * Top height with the same order and no-data value.
   */
  public double topValueAt(double x, double y) {
    if (lowerCurveRef != null)
      return lowerCurveRef.heightAt(x, y);
    else if (baseSurface != null)
      return baseSurface.sampleAt(x, y);
    return 1E33;
  }

  /**
   * Returns the live lines list, not a copy.
   */
  public final Vector getMeshPoints() {
    return lines;
  }

  @Override
  public Vector getBoundaryLines() {
    return boundaryLines;
  }

  public Vector getTriangulations() {
    return contourCache;
  }

  /**
   * Area of the base's clip polygon, else of the lines, or null with neither.
   */
  public Area getCoverageArea() {
    if (baseClip != null)
      return new Area(GeometryUtil.toShape(baseClip.getClipPolygon()));
    else if (lines.size() > 0)
      return new Area(GeometryUtil.toShape(lines));
    return null;
  }

  /**
   * Looks the unit's position up in the project once and caches it. Example: index 3 is stored and
   * returned on all later calls, and -1 for an unlisted unit is cached as well. Without a project
   * 99999 is returned and the lookup is tried again next time.
   */
  public int getLevelIndex() {
    if (defaultLimit != 99999)
      return defaultLimit;
    if (TinModelBuilder.getProject() != null)
      defaultLimit = TinModelBuilder.getProject().indexOfUnit(getName());
    return defaultLimit;
  }

  /**
   * Answers a hover query at map point (px, py). The tolerance is 5 times the scale, that is 5
   * screen pixels, so 10 map units at scale 2. A cell hit selects that cell and repaints as a side
   * effect. The other checks then run in a fixed order and the first hit's text is returned: debug
   * triangle numbers, unused segments, right and left fault lines, and finally the isoline level.
   * null means nothing was hit.
   */
  @Override
  public String getInfoText(double px, double py) {
    float nearestDist = 0;
    float test = 5 * (float) scale;
    Line2D.Float myLine = new Line2D.Float();
    if (controlPanel.isBoundaryPolygonsSelected() && boundaryGraph != null) {
      Vector cells = boundaryGraph.getRightCells();
      // The selection is cleared on every query, so a miss removes the highlight at the next
      // repaint.
      selectedIndex = -1;
      for (int i = 0; i < cells.size(); i++) {
        DescriptionFocusListener pv = (DescriptionFocusListener) cells.get(i);
        Vector pv2 = new Vector();
        pv2.add(pv);
        java.awt.Shape polyShape = GeometryUtil.toShape(pv2);
        if (polyShape.contains(px, py)) {
          System.out.println(i + ". Mesh.ID= " + Integer.toString(pv.index) +
                             " >");
          selectedIndex = i;
          MainApp.mainWindow.refreshAllViews();
          break;
        }
      }
    }
    Point2D.Float pnt = new Point2D.Float( (float) px, (float) py);
    if (controlPanel.getSurfaceMode() == 0 && debug && baseClip != null &&
        controlPanel.isTinSelected()) {
      int index = baseClip.findContainingTriangle(px, py);
      if (index > -1) {
        baseClip.printTriangle(index);
        return new String("Base triangle-Nr. " + Integer.toString(index) +
                          " >");
      }
    }
    if (controlPanel.getSurfaceMode() == 1 && debug && lowerCurveRef != null &&
        controlPanel.isTinSelected()) {
      int index = lowerCurveRef.findContainingTriangle(px, py);
      if (index > -1) {
        lowerCurveRef.printTriangle(index);
        return new String("Top triangle-Nr. " + Integer.toString(index) + " >");
      }
    }
    if (controlPanel.unusedSegmentsCheckBox.isSelected() && boundaryGraph != null) {
      Vector lines = boundaryGraph.getOutputLines();
      for (int i = 0; i < lines.size(); i++) {
        Vector line = (Vector) lines.get(i);
        for (int j = 0; j < line.size() - 1; j++) {
          Point3d p1 = (Point3d) line.get(j);
          Point3d p2 = (Point3d) line.get(j + 1);
          myLine.setLine(p1.x, p1.y, p2.x, p2.y);
          float pDist = (float) myLine.ptSegDist(pnt);
          if (pDist < test) {
            System.out.println("unused : " + line.get(0) + " = " +
                               line.get(line.size() - 1));
            return new String("< " + line.get(0) + " = " + line.get(line.size() -
                1));
          }
        }
      }
    }
    if (controlPanel.rightConnectionLinesCheckBox.isSelected() &&
        faultLines != null && faultLines.size() > 0) {
      for (int i = 0; i < faultLines.size(); i++) {
        Vector line = (Vector) faultLines.get(i);
        for (int j = 0; j < line.size() - 1; j++) {
          Point3d p1 = (Point3d) line.get(j);
          Point3d p2 = (Point3d) line.get(j + 1);
          myLine.setLine(p1.x, p1.y, p2.x, p2.y);
          float pDist = (float) myLine.ptSegDist(pnt);
          if (pDist < test) {
            System.out.println(faultLabels.get(i) + "  " +
                               line.get(0) + "  " +
                               line.get(line.size() - 1));
            return new String("< " + faultLabels.get(i) + " = " +
                              GeometryUtil.describe(line));
          }
        }
      }
    }
    if (controlPanel.leftConnectionLinesCheckBox.isSelected() &&
        areaResults != null && areaResults.size() > 0) {
      for (int i = 0; i < areaResults.size(); i++) {
        Vector line = (Vector) areaResults.get(i);
        for (int j = 0; j < line.size() - 1; j++) {
          Point3d p1 = (Point3d) line.get(j);
          Point3d p2 = (Point3d) line.get(j + 1);
          myLine.setLine(p1.x, p1.y, p2.x, p2.y);
          float pDist = (float) myLine.ptSegDist(pnt);
          if (pDist < test) {
            System.out.println(forwardNames.get(i) + "  " +
                               line.get(0) + "  " +
                               line.get(line.size() - 1));
            return new String("< " + forwardNames.get(i) + " = " +
                              GeometryUtil.describe(line));
          }
        }
      }
    }
    // activeContours is whatever set was chosen last, usually by draw.
    if (activeContours != null) {
      for (int i = 0; i < activeContours.size(); i++) {
        Vector v = (Vector) activeContours.get(i);
        Vector lines = (Vector) v.get(1);
        Object result = null;
        if (lines != null) {
          for (int j = 0; j < lines.size(); j++) {
            Vector line = (Vector) lines.get(j);
            for (int k = 0; k < line.size() - 1; k++) {
              Point3d p1 = (Point3d) line.get(k);
              Point3d p2 = (Point3d) line.get(k + 1);
              myLine.setLine(p1.x, p1.y, p2.x, p2.y);
              float pDist = (float) myLine.ptSegDist(pnt);
              if (pDist < test) {
                Float result2 = (Float) v.get(0);
                return new String("< " + result2.toString() + " >");
              }
            }
          }
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Cell points of the boundary graph, or null before recalculate2 has built it.
   */
  public Vector getCellPoints() {
    if (boundaryGraph != null)
      return boundaryGraph.getCellPoints();
    else
      return null;
  }

  @Override
  public final Object getUserData() {
    return null;
  }

  public LayerSettingsDialog getControlPanel() {
    return controlPanel;
  }

  private JMenuItem createLegendItem() {
    JMenuItem legendItem = new JMenuItem(MainApp.localize("Legende"));
    legendItem.addActionListener(new LegendListener(this));
    return legendItem;
  }

  /**
   * Writes the base height into pos.x and the top height into pos.y at (px, py). Both surfaces
   * must be TINs or both grids; a mixed pair or a missing surface gives false. A value above 1e32
   * on either surface also gives false, possibly after pos.x was already written.
   */
  public boolean projectPoint(double px, double py, Point2D.Float pos) {
    if (baseClip != null && lowerCurveRef != null) {
      double val = baseClip.heightAt(px, py);
      if (val > 1E32)
        return false;
      pos.x = (float) val;
      val = lowerCurveRef.heightAt(px, py);
      if (val > 1E32)
        return false;
      pos.y = (float) val;
      return true;
    }
    else if (baseContainer != null && baseSurface != null) {
      double val = baseContainer.sampleAt(px, py);
      if (val > 1E32)
        return false;
      pos.x = (float) val;
      val = baseSurface.sampleAt(px, py);
      if (val > 1E32)
        return false;
      pos.y = (float) val;
      return true;
    }
    else
      return false;
  }

  /**
   * Triangle count is the vertex count divided by three.
   */
  public int getBaseTriangleCount() {
    if (baseClip != null)
      return baseClip.getTriangleVertices().length / 3;
    else
      return 0;

  }

  public int getTopTriangleCount() {
    if (lowerCurveRef != null)
      return lowerCurveRef.getTriangleVertices().length / 3;
    else
      return 0;
  }

  /**
   * The result mixes types. It holds a Point3d for each vertex whose boundary flag is 0, with z
   * shifted down by val (z 120, val 100 gives 20), and then, as the last element, the clip polygon
   * of the front mesh. The result is null if either surface or the front mesh is missing.
   */
  public Vector extractContour(double val) {
    int n = 0;
    if (baseClip != null && lowerCurveRef != null) {
      TriangleMesh base = null;
      Vector result = new Vector();
      if (n == 0) {
        Point3d[] mesh = baseClip.buildFrontMesh(lowerCurveRef);
        if (mesh == null)
          return null;
        base = new TriangleMesh(mesh, "ttt");
      }
      if (base != null) {
        base.markBoundaryVertices();
        for (int i = 0; i < base.getVertices().length; i++) {
          if (base.getBoundaryVertexFlags()[i] == 0) {
            result.add(new Point3d(base.getVertices()[i].x,
                                   base.getVertices()[i].y,
                                   base.getVertices()[i].z - val));
          }
        }
        result.add(base.getClipPolygon());
        return result;
      }
    }
    return null;
  }

  @Override
  public final Vector getVertices() {
    return lines;
  }

  /**
   * Colour of the unit's value of the selected attribute, or null without a project.
   */
  public final java.awt.Color getLevelColor() {
    if (TinModelBuilder.getProject() != null) {
      String colName = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
      return palette.colorForKey(colName);
    }
    return null;
  }

  /**
   * Builds one closed mesh from the base triangles, the top triangles with reversed winding, and
   * the wall triangles. Example: top triangle (a, b, c) is added as (c, b, a). Missing wall
   * vertices are fetched, which needs a LayerListener, and their w is dropped. Without both TINs
   * or a wall the result is null.
   */
  public TriangleMesh buildCombinedTriangulation() {
    if (baseClip != null && lowerCurveRef != null && extraVertices == null) {
      extraVertices = boundaryBuilder.buildSegments();
    }
    if (baseClip != null && lowerCurveRef != null && extraVertices != null) {
      Object boundary = null;
      Point3d[] mesh = new Point3d[baseClip.getTriangleVertices().
          length + lowerCurveRef.getTriangleVertices().length +
          extraVertices.length];
      int n = 0;
      for (int i = 0; i < baseClip.getTriangleVertices().length; i++) {
        mesh[n] = baseClip.getTriangleVertices()[i];
        n++;
      }
      // top triangles are added with reversed vertex order
      for (int i = 0; i < lowerCurveRef.getTriangleVertices().length; i += 3) {
        mesh[n] = lowerCurveRef.getTriangleVertices()[i + 2];
        mesh[n + 1] = lowerCurveRef.getTriangleVertices()[i + 1];
        mesh[n + 2] = lowerCurveRef.getTriangleVertices()[i];
        n += 3;
      }
      for (int i = 0; i < extraVertices.length; i++) {
        mesh[n] = new Point3d(extraVertices[i].x, extraVertices[i].y,
                              extraVertices[i].z);
        n++;
      }
      return new TriangleMesh(mesh, "NN", true);
    }

    return null;
  }

  public ElevationGrid getTopInterpolator() {
    return baseSurface;
  }

  public TriangleMesh getTopTriangulation() {
    return lowerCurveRef;
  }

  @Override
  public float getStrokeWidth() {
    return controlPanel.get3DTransparency();
  }

  /**
   * Returns the union of cell polygons from recalculate2, or null before it has run.
   */
  public PolygonSet getStyleSettings() {
    return clipPolygon;
  }

  /**
   * Fault polylines, only while lines are shown and some exist; null otherwise.
   */
  public Vector getExtraPoints() {
    if (controlPanel.isLinesSelected() && allPoints != null && allPoints.size() > 0)
      return allPoints;
    return null;
  }

  public LayerListener getBoundaryBuilder() {
    return boundaryBuilder;
  }

  /**
   * Matches the unit name against the id without regard to case.
   */
  @Override
  public boolean accepts(String ptID) {
    if (getName().compareToIgnoreCase(ptID) == 0)
      return true;
    else
      return false;
  }

  /**
   * Unit name for each entry of faultLines.
   */
  Vector faultLabels = null;

  /**
   * Export choices set by setExportFlags and read by write and writeObject.
   */
  boolean exportBase = false, exportTop = false;


  /**
   * Union of the cell polygons built in recalculate2; it is reset at the start of each run.
   */
  private PolygonSet clipPolygon = null;

    /**
     * Render buffer of outlineMesh, built by setBoundary.
     */
    private VertexBatch outlineBuffer = null;

    private Vector sectionPoints = null;

    private JMenuItem importMenuItem;

    Vector contourLines = null;

    private JMenuItem exportMenuItem = null;

    private boolean modified = false;

    private TriangleMesh coverMesh;

    private JMenuItem tinMenuItem;

    boolean showContours = true;

    private JMenuItem clipMenuItem;

    private Vector boundaryLines = null;

    /**
     * Pastes the copied polygons and lines from the application's clipboard lists into this unit
     * and then clears those lists. Every point becomes a Point2D.Double of its x and y, so any z
     * is dropped, and points of other types are skipped. lines must exist when lines were copied.
     */
    public void importGeometry()
    {
        if (MainApp.copiedPolygons != null)
        {
            Vector line;

            Object o = null;

            for (int g = 0; g < MainApp.copiedPolygons.size(); g++)
            {
                line = new Vector();

                Vector polygon = (Vector)(MainApp.copiedPolygons.get(g));

                for (int f=0; f < polygon.size(); f++)
                {
                    if (polygon.get(f) instanceof Point2D.Float)
                    {
                        Point2D.Float pt = (Point2D.Float)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point2D.Double)
                    {
                        Point2D.Double pt = (Point2D.Double)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point3d)
                    {
                        Point3d pt = (Point3d)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }
                }

                polygons.add(line);
            }

            System.out.println(""+MainApp.copiedPolygons.size() + " polygons inserted");
            MainApp.copiedPolygons = null;
        }

        if (MainApp.copiedLines != null)
        {
            Vector line;

            for (int g = 0; g < MainApp.copiedLines.size(); g++)
            {
                line = new Vector();

                Vector polygon = (Vector)(MainApp.copiedLines.get(g));

                for (int f=0; f < polygon.size(); f++)
                {
                    if (polygon.get(f) instanceof Point2D.Float)
                    {
                        Point2D.Float pt = (Point2D.Float)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point2D.Double)
                    {
                        Point2D.Double pt = (Point2D.Double)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }

                    if (polygon.get(f) instanceof Point3d)
                    {
                        Point3d pt = (Point3d)(polygon.get(f));
                        line.add(new Point2D.Double(pt.x, pt.y));
                    }
                }

                lines.add(line);
            }
            System.out.println(""+MainApp.copiedLines.size()+" lines inserted");
            MainApp.copiedLines = null;
        }
        MainApp.mainWindow.repaint();
    }

    /**
     * Imports a TIN from a TS, STL or OBJ file chosen by the user. The file ending, all upper or
     * all lower case, picks the reader, and for STL and OBJ the user decides whether Y and Z are
     * swapped. The flag is passed to setUnits as setUpper, so true loads the base and false the
     * top. After a load busy is set, which makes calculateLayer keep the imported surface. Read
     * errors are only printed.
     */
    public void importTin(boolean smooth)
    {
        Vector formats = new Vector();
        Vector extensions = new Vector();
        formats.add(new String(MainApp.localize("STL-File *.STL")));
        extensions.add(new String("STL"));
        formats.add(new String(MainApp.localize("Object-File *.OBJ")));
        extensions.add(new String("OBJ"));
        formats.add(new String(MainApp.localize("GoCad Tin *.TS")));
        extensions.add(new String("TS"));
        Vector names = null;
        String fileName =
            FileDialogs.openFile(MainApp.localize("TIN importieren (TS/OBJ/STL)"), formats, extensions);
        // Cancelling the dialog ends the import.
        if (fileName == null) { return; }
        if (fileName.endsWith("TS") || fileName.endsWith("ts"))
        {
            if (fileName != null)
            {
                names = new Vector();
                names.add(fileName);
            }
            if (names != null)
            {
                try
                {
                    Vector readers = new Vector();
                    for (int i = 0; i < names.size(); i++)
                    {
                        System.out.println(names.get(i));
                        readers.add(new GocadTinReader((String) (names.get(i))));
                    }
                    // The total vertex count across the readers sizes one array, which is then
                    // filled reader by reader.
                    int np = 0;
                    for (int i = 0; i < readers.size(); i++)
                    {
                        np += ((GocadTinReader) (readers.get(i))).getVertices().length;
                    }

                    Point3d[] vertices = new Point3d[np];

                    int k = 0;
                    for (int i = 0; i < readers.size(); i++)
                    {
                        Point3d[] vert_ar = ((GocadTinReader) (readers.get(i))).getVertices();
                        for (int j = 0; j < vert_ar.length; j++)
                        {
                            vertices[k] = vert_ar[j];
                            k++;
                        }
                    }
                    setUnits(vertices, smooth);
                    vertices = null;

                    busy = true;
                    MainApp.mainWindow.refreshAllViews();
                    System.gc();
                }
                catch (FileNotFoundException fe
                )
                {
                    System.out.println("File not found ");
                }
                catch (IOException ie
                )
                {
                    System.out.println("Error while reading file ");
                }
            }
        }
        if (fileName.endsWith("STL") || fileName.endsWith("stl"))
        {
            if (fileName != null)
            {
                names = new Vector();
                names.add(fileName);
            }
            if (names != null)
            {
                Point3d[] vertices = null;
                for (int i = 0; i < names.size(); i++)
                {
                    System.out.println(names.get(i));
                    StlLoader reader = new StlLoader();
                    // The swap question is asked before the file is read.
                    if (javax.swing.JOptionPane.showConfirmDialog(MainApp.mainFrame, MainApp.localize("Y mit Z Koordinaten vertauschen") + "?", MainApp.localize("STL-File laden") , javax.swing.JOptionPane.YES_NO_OPTION) == javax.swing.JOptionPane.YES_OPTION)
                    {
                        vertices = reader.readStl((String) (names.get(i)), true);
                    }
                    else
                    {
                        vertices = reader.readStl((String) (names.get(i)), false);
                    }
                }
                setUnits(vertices, smooth);
                busy = true;
                MainApp.mainWindow.refreshAllViews();
                System.gc();
            }

        }
        if (fileName.endsWith("OBJ") || fileName.endsWith("obj"))
        {
            if (fileName != null)
            {
                names = new Vector();
                names.add(fileName);
            }
            if (names != null)
            {
                Point3d[] vertices = null;
                try
                {
                    for (int i = 0; i < names.size(); i++)
                    {
                        System.out.println(names.get(i));
                        int reply = javax.swing.JOptionPane.showConfirmDialog(MainApp.mainFrame, MainApp.localize("Y mit Z Koordinaten vertauschen") + "?", MainApp.localize("OBJ-File laden") , javax.swing.JOptionPane.YES_NO_OPTION);
                        ObjReader reader = new ObjReader((String) (names.get(i)));
                        if (reply == javax.swing.JOptionPane.YES_OPTION)
                        {
                            vertices = reader.readObj((String) (names.get(i)), true);
                        }
                        else
                        {
                            vertices = reader.readObj((String) (names.get(i)), false);
                        }

                    }
                    setUnits(vertices, smooth);
                    busy = true;
                    MainApp.mainWindow.refreshAllViews();
                    System.gc();
                }
                catch (FileNotFoundException fe
                )
                {
                    System.out.println("File not found ");
                }
                catch (IOException ie
                )
                {
                    System.out.println("Error while reading file ");
                }
            }
        }
    }

    /**
     * True when the project marks the unit as excluded; false without a project.
     */
    public boolean isCovered()
    {
        if (TinModelBuilder.getProject() != null)
        {
            return TinModelBuilder.getProject().isExcluded(getName());
        }
        return false;
    }

    /**
     * Slices triangle vertices into isolines at the panel's interval and sets colorScale for them.
     * Example: interval 10 and z from 12.5 to 47 give n = 3 and a ramp base of (int)(1.25) * 10 =
     * 10, so the ramp runs from 10 to 40 and the levels are 20, 30 and 40. Each entry holds the
     * level as a Float and the slice at that height; null comes back when levelValues finds no
     * usable levels.
     */
    private Vector sliceFromPoints(Point3d[] vertices)
    {
        Vector isolines = null;
        if (vertices != null)
        {
            float dz = controlPanel.getIsolineInterval();


            BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);

            for (int i = 0; i < vertices.length; i++)
            {
                if (vertices[i].x < bounds.minX)
                {
                    bounds.minX = (float) vertices[i].x;
                }
                if (vertices[i].y < bounds.minY)
                {
                    bounds.minY = (float) vertices[i].y;
                }
                if (vertices[i].z < bounds.minZ)
                {
                    bounds.minZ = (float) vertices[i].z;
                }
                if (vertices[i].x > bounds.maxX)
                {
                    bounds.maxX = (float) vertices[i].x;
                }
                if (vertices[i].y > bounds.maxY)
                {
                    bounds.maxY = (float) vertices[i].y;
                }
                if (vertices[i].z > bounds.maxZ)
                {
                    bounds.maxZ = (float) vertices[i].z;
                }
            }
            float z = controlPanel.getIsolineInterval();
            int n = (int) ((bounds.maxZ - bounds.minZ) / z);
            // The ramp base truncates toward zero while levelValues rounds up, so for positive
            // heights the ramp can start one interval below the first level.
            float base = (int) (bounds.minZ / z) * z;
            colorScale = new ColorRamp(controlPanel.getFirstColor(),
                                            controlPanel.getSecondColor(), controlPanel.getThirdColor(), z, base, base + n * z);
            float[] hstep = levelValues(bounds, dz);
            if (hstep != null)
            {
                isolines = new Vector();
                for (int i = 0; i < hstep.length; i++)
                {
                    Vector crossing = new Vector();
                    crossing.add(new Float(hstep[i]));
                    crossing.add((TriangleMesh.sliceAtHeight(vertices, hstep[i], bounds)));
                    isolines.add(crossing);
                }
            }
            else
            {
                return null;
            }
        }
        return isolines;
    }

    /**
     * Does the same as sliceFromPoints for the wall's Point4d vertices, but returns null before
     * touching colorScale when the interval is 0 or less or the range holds no full interval.
     */
    private Vector sliceFromTriangles(Point4d[] vertices)
    {
        Vector isolines = null;
        if (vertices != null)
        {
            float dz = controlPanel.getIsolineInterval();
            BoundingBox bounds = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);

            for (int i = 0; i < vertices.length; i++)
            {
                if (vertices[i].x < bounds.minX)
                {
                    bounds.minX = (float) vertices[i].x;
                }
                if (vertices[i].y < bounds.minY)
                {
                    bounds.minY = (float) vertices[i].y;
                }
                if (vertices[i].z < bounds.minZ)
                {
                    bounds.minZ = (float) vertices[i].z;
                }
                if (vertices[i].x > bounds.maxX)
                {
                    bounds.maxX = (float) vertices[i].x;
                }
                if (vertices[i].y > bounds.maxY)
                {
                    bounds.maxY = (float) vertices[i].y;
                }
                if (vertices[i].z > bounds.maxZ)
                {
                    bounds.maxZ = (float) vertices[i].z;
                }
            }

            float z = controlPanel.getIsolineInterval();
            if (z <= 0.0f) {
                return null;
            }

            int n = (int) ((bounds.maxZ - bounds.minZ) / z);
            if (n == 0)
            {
                return null;
            }

            float base = (int) (bounds.minZ / z) * z;
            colorScale = new ColorRamp(controlPanel.getFirstColor(),
                                            controlPanel.getSecondColor(), controlPanel.getThirdColor(), z, base, base + n * z);
            float[] hstep = levelValues(bounds, dz);
            if (hstep != null)
            {
                isolines = new Vector();
                for (int i = 0; i < hstep.length; i++)
                {
                    Vector crossing = new Vector();
                    crossing.add(new Float(hstep[i]));
                    crossing.add((TriangleMesh.sliceAtHeight(vertices, hstep[i], bounds)));
                    isolines.add(crossing);
                }
            }
            else
            {
                return null;
            }
        }
        return isolines;
    }

    /**
     * Grid isolines, or null without a grid.
     */
    private Vector sliceFromSurface(ElevationGrid g) {
        Vector isolines = null;
        if (g != null) {
            isolines = sliceFromGrid(g);
        }
        return isolines;
    }

    /**
     * Isolines of a TIN's triangle vertices, or null without a mesh.
     */
    private Vector sliceFromMesh(TriangleMesh s)
    {
        Point3d[] vertices;
        Vector isolines = null;
        if (s != null)
        {
            vertices = s.getTriangleVertices();
            isolines = sliceFromPoints(vertices);
        }
        return isolines;
    }

    /**
     * Grid isolines: the range comes from the grid's bounds and each level's lines from the grid's
     * own extractContour, while colorScale is set as in sliceFromPoints.
     */
    private Vector sliceFromGrid(ElevationGrid g)
    {
        Vector isolines = null;
        if (g != null)
        {
            float dz = controlPanel.getIsolineInterval();
            BoundingBox bounds = g.getBounds();
            float z = controlPanel.getIsolineInterval();
            int n = (int) ((bounds.maxZ - bounds.minZ) / z);
            float base = (int) (bounds.minZ / z) * z;
            colorScale = new ColorRamp(controlPanel.getFirstColor(),
                                            controlPanel.getSecondColor(), controlPanel.getThirdColor(), z, base, base + n * z);
            float[] hstep = levelValues(bounds, dz);
            if (hstep != null)
            {
                isolines = new Vector();
                for (int i = 0; i < hstep.length; i++)
                {
                    Vector crossing = new Vector();
                    crossing.add(new Float(hstep[i]));
                    crossing.add(g.extractContour(hstep[i]));
                    isolines.add(crossing);
                }
            }
        }
        return isolines;
    }

    /**
     * Triangulates a point set and stores the triangles through setUnits, with the flag acting as
     * setUpper: true makes them the base, false the top. Addition points are appended to the given
     * Vector itself; near duplicates are then merged and the result kept in baseLines. A null list
     * does nothing.
     */
    public final void triangulatePoints(Vector points, boolean smooth)
    {
        if (points == null) return;
        baseLines = points;

        if (exportTinMenuItem != null)
        {
            // Triangulated points exist from here on, so the TIN export item is enabled.
            exportTinMenuItem.setEnabled(true);
        }

        if (sectionLines != null)
        {
            for (int i = 0; i < sectionLines.size(); i++)
            {
                baseLines.add(sectionLines.get(i));
            }
        }

        // Points closer than about 1e-4 are merged.
        baseLines = GeometryUtil.removeNearDuplicates(baseLines, 9.999999999999999E-05);

        if (debug) System.out.println("Delaunay nach sortAndCleanPoint3dData mit" +  baseLines.size() + " angeworfen");

        VoronoiDiagram v = new VoronoiDiagram();
        v.setMinAngle(this.contourOffset);
        v.buildDiagram(baseLines);
        setUnits(v.getTriangles(), smooth);

        if (debug)
            System.out.println("Delaunay beendet  ");
        v = null;
    }

    /**
     * Triangulates each cell of a boundary graph on its own, keeps only the triangles inside the
     * cell, clips them to the DTM outline and joins all cells with at least three vertices into
     * one array. baseLines ends up holding the last cell's points.
     */
    private Point3d[] buildBoundaryArrays(MeshGenerator s)
    {
        PolygonSet polygonSet = new PolygonSet(TinModelBuilder.getDtmOutlines());

        Vector cells = s.getCellPoints();
        Vector extraPolys = new Vector();
        Vector ps = null;
        for (int i = 0; i < cells.size(); i++)
        {
            Vector cell = (Vector) cells.get(i);
            Vector face = new Vector();
            face.add(cell);
            PolygonSet p = new PolygonSet(face);
            baseLines = GeometryUtil.removeNearDuplicates(cell, 0.000001d);
            VoronoiDiagram v = new VoronoiDiagram();
            v.setMinAngle(0f);
            v.buildDiagram(baseLines);
            Point3d[] triangles = TriangleMesh.filterTriangles(v.getTriangles(), p, true);
            if (triangles != null)
            {
                if (triangles.length > 2)
                {
                    Vector layers = (new TriangleMesh(triangles, "NN")).clipToPolygon(polygonSet, false);
                    triangles = (Point3d[]) layers.get(0);
                }
                else
                {
                    triangles = null;
                }
            }
            if ((triangles != null) && (triangles.length > 2))
            {
                extraPolys.add(triangles);
            }
        }

        return concatPoints(extraPolys);
    }

    /**
     * Releases the surface render buffers, the bottom grid handle, the cached wall vertices and
     * the grids' meshes, so draw3d rebuilds them from the sources on its next frame. The wall
     * buffer itself is left; onBoundsChanged releases that as well.
     */
    @Override
    public void releaseCaches()
    {
        if (this.bottomGridHandle != null)
        {
            this.bottomGridHandle.release();
        }
        bottomGridHandle = null;
        extraVertices = null;

        if (baseMesh != null)
        {
            baseMesh.release();
        }
        baseMesh = null;
        if (topMesh != null)
        {
            topMesh.release();
        }
        topMesh = null;
        if (baseContainer != null)
        {
            baseContainer.releaseMesh();
        }
        if (baseSurface != null)
        {
            baseSurface.releaseMesh();
        }
    }

    /**
     * The 3D view's offsets changed: the surfaces and the wall, built relative to the old ones, are
     * built anew on the next draw.
     */
    @Override
    public void onBoundsChanged()
    {
        releaseCaches();
        if (bottomGridCursor != null)
        {
            bottomGridCursor.release();
        }
        bottomGridCursor = null;
    }

    /**
     * Releases only the bottom grid handle.
     */
    private void clearLineCache()
    {
        if (this.bottomGridHandle != null)
        {
            this.bottomGridHandle.release();
        }
        bottomGridHandle = null;
    }

    /**
     * Cuts the base with the clip plane and returns the cut as polylines in the plane's local
     * coordinates, each running from smaller to larger x, with the list sorted by the x of first
     * points. A base TIN and a base grid both add segments when both exist. With two or fewer
     * segments, or no joined polyline, the result is null.
     */
    public Vector getSegments()
    {
        Vector uncoupledSegments = new Vector();

        if (baseClip != null)
        {
            TriangleMesh.sliceWithPlane(baseClip.getTriangleVertices(), MainApp.clipPlane, uncoupledSegments);
        }
        if (baseContainer != null)
        {
            baseContainer.intersectTriangles(MainApp.clipPlane, uncoupledSegments);
        }

        if (uncoupledSegments.size() > 2)
        {
            Vector boundaryPolygons_ = GeometryUtil.joinSegments(uncoupledSegments, false, 0.000001d);
            if (boundaryPolygons_.size() > 0)
            {
                for (int p = 0; p < boundaryPolygons_.size(); p++)
                { // offset von POINT3d
                    Vector polygon = (Vector) (boundaryPolygons_.get(p));
                    for (int i = 0; i < polygon.size(); i++)
                    {
                        Point3d v = (Point3d) (polygon.get(i));
                        // toLocal changes each point in place.
                        MainApp.clipPlane.toLocal(v);
                    }
                }
                for (int p = 0; p < boundaryPolygons_.size(); p++)
                {
                    Vector polygon = (Vector) (boundaryPolygons_.get(p));

                    Point3d v = (Point3d) (polygon.get(0));
                    Point3d w = (Point3d) (polygon.get(polygon.size() - 1));

                    // A polyline whose first point lies right of its last is reversed.
                    if (v.x > w.x)
                    {
                        GeometryUtil.reversePoints(polygon);
                    }
                }

                // bubble sort of the polygons by the x of their first point
                boolean sorted_ = false;
                if (boundaryPolygons_.size() > 1)
                {
                    sorted_ = true;

                    // Each swap restarts the scan, and the loop ends after a full pass without a
                    // swap. Example: first x values 5, 2, 8 become 2, 5, 8 after one swap and one
                    // clean pass.
                    while (sorted_)
                    {
                        for (int t = 0; t < boundaryPolygons_.size() - 1; t++)
                        {
                            sorted_ = false;
                            Point3d v = (Point3d) ((Vector) (boundaryPolygons_.get(t))).get(0);
                            Point3d w = (Point3d) ((Vector) (boundaryPolygons_.get(t + 1))).get(0);
                            if (v.x > w.x)
                            {
                                Vector pttt_ = (Vector) (boundaryPolygons_.get(t));
                                boundaryPolygons_.removeElementAt(t);
                                boundaryPolygons_.insertElementAt(pttt_, t + 1);
                                sorted_ = true;
                                break;
                            }
                        }
                    }
                }
                for (int p = 0; p < boundaryPolygons_.size(); p++)
                {
                    Vector polygon = (Vector) (boundaryPolygons_.get(p));
                    Point3d v = (Point3d) (polygon.get(0));
                    Point3d w = (Point3d) (polygon.get(polygon.size() - 1));
                }
                return boundaryPolygons_;
            }
        }
        return null;
    }

    /**
     * Releases the outline buffer and drops its mesh.
     */
    public void clearOutline()
    {
        if (this.outlineBuffer != null)
        {
            this.outlineBuffer.release();
        }
        outlineBuffer = null;
        outlineMesh = null;
    }

    /**
     * Triangulates an Area given in clip-plane coordinates and moves each vertex, taken at local z
     * 0, into world space with clipPlane.toWorld and the application offsets. The vertices are
     * changed in place, and a mesh and its buffer are built only from at least three vertices.
     */
    public void setBoundary(Area a)
    {
        clearOutline();

        Vector face = GeometryUtil.areaToPolygons(a);
        PolygonSet polygon = new PolygonSet(face);

        face = null;
        Point3d[] triangles = polygon.triangulate(false);
        if (triangles != null)
        {
            for (int v = 0; v < triangles.length; v++)
            { // offset von POINT3d
                Point3d offset = new Point3d(triangles[v].x, triangles[v].y, 0.0);
                MainApp.clipPlane.toWorld(offset);
                triangles[v].x = offset.x + MainApp.offsetX;
                triangles[v].y = offset.y + MainApp.offsetY;
                triangles[v].z = offset.z + MainApp.offsetZ;
            }

            if (triangles.length > 2)
            {
                outlineMesh = new TriangleMesh(triangles, "NN", false);
                outlineBuffer = outlineMesh.toRenderBuffer(true);
            }
        }
    }

    /**
     * Resolved path of the top grid. loadSecondary sets it, setMap reloads from it after a new
     * base grid, and write emits it as TOPGRID.
     */
    private String label2 = null;

    private Point3d[] additionPointArray = null;

    /**
     * On by default; when off, write leaves out polygons, lines and units with no surface or grid
     * link.
     */
    boolean exportGeometry = true;

    /**
     * Saves base and top as grids over the rectangle from p0 to pOpp, named after fileName with
     * _base or _top before the extension. Example: model.asc with format asc gives model_base.asc
     * and model_top.asc. A grid-only surface is first turned into a TIN from its cells. Exceptions
     * are printed, and one thrown while saving the base also stops the top.
     */
    public void saveLayers(double noData, Point2D.Double p0, Point2D.Double pOpp, String fileName, String format) {
        TriangleMesh mesh = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            mesh = new TriangleMesh(baseContainer.buildCellVertices(), getName());
        }

        try {
            if (mesh != null) {
                ElevationGrid rd = mesh.createGrid(noData, p0, pOpp);
                String fb = FileNameUtils.stripExtension(fileName) + "_base." + format;

                if (rd != null) {
                    rd.save(fb, format);
                }
            }

            TriangleMesh ref = lowerCurveRef;

            if ((lowerCurveRef == null) && (baseSurface != null)) {
                ref = new TriangleMesh(baseSurface.buildCellVertices(), getName());
            }

            if (ref != null) {
                ElevationGrid rd = ref.createGrid(noData, p0, pOpp);

                String ft = FileNameUtils.stripExtension(fileName) + "_top." + format;

                if (rd != null) {
                    rd.save(ft, format);
                }
            }
        }
        catch (Exception exe) {
            System.out.println(exe);
        }
    }

    /**
     * Thickness grid (top minus base). Cells without data or with a negative
     * thickness are set to 1e33.
     */
    public ElevationGrid computeDifference(double noData, Point2D.Double p0, Point2D.Double pOpp) {
        ElevationGrid rdBase = null;
        TriangleMesh m = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            m = new TriangleMesh(baseContainer.buildCellVertices(), getName());
        }

        if (m != null) {
            rdBase = m.createGrid(noData, p0, pOpp);
        }

        if (rdBase != null) {
            TriangleMesh ref = lowerCurveRef;

            if ((lowerCurveRef == null) && (baseSurface != null)) {
                ref = new TriangleMesh(baseSurface.buildCellVertices(), getName());
            }

            if (ref != null) {
                ElevationGrid rdTop = ref.createGrid(noData, p0, pOpp);

                if (rdTop != null) {
                    float[] b = rdBase.getValues();
                    float[] t = rdTop.getValues();

                    // rdBase's values are overwritten in place and rdBase is returned. Example:
                    // top 130 over base 100 gives 30, top 90 over base 100 gives 1e33. Both grids
                    // come from the same rectangle and no-data value, which the index-by-index
                    // pairing relies on.
                    for (int i = 0; i < b.length; i++) {
                        float tt = t[i];
                        float bb = b[i];
                        float val = 1e33f;

                        if ((tt < 1e32) && (bb < 1e32)) {
                            float diff = tt - bb;

                            if (diff >= 0) {
                                val = diff;
                            }
                        }

                        b[i] = val;
                    }

                    return rdBase;
                }
            }
        }
        return null;
    }

    /**
     * Saves the base alone to fileName, converting a grid-only base to a TIN first.
     */
    public void saveBase(double noData, Point2D.Double p0, Point2D.Double pOpp, String fileName, String format) {
        TriangleMesh mesh = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            mesh = new TriangleMesh(baseContainer.buildCellVertices(), getName());
        }

        if (mesh != null) {
            ElevationGrid rd = mesh.createGrid(noData, p0, pOpp);

            if (rd != null) {
                rd.save(fileName, format);
            }
        }
    }

    /**
     * Writes the three grids from subtractGrid, base, top and thickness, as prefix + unit + _B, _T
     * and _TH with the format as extension. Slashes in the unit name become underscores: prefix
     * out/ and unit A/1 give out/A_1_B.asc for format asc. Only the first grid is checked for
     * null.
     */
    public void saveThicknessLayers(ElevationGrid base, ElevationGrid top, String prefix, String format) {
        TriangleMesh mesh = baseClip;

        if ((baseClip == null) && (baseContainer != null)) {
            mesh = new TriangleMesh(baseContainer.buildCellVertices(), getName());
        }

        if (mesh != null) {
            Vector grids = mesh.subtractGrid(base, top);

            String unit = getName();

            unit = unit.replace('/', '_');

            String fb = prefix + unit + "_B." + format;
            ElevationGrid rd = (ElevationGrid) grids.get(0);
            if (rd != null) {
            rd.save(fb, format);

            String ft = prefix + unit + "_T." + format;

            rd = (ElevationGrid) grids.get(1);
            rd.save(ft, format);

            String ftk = prefix + unit + "_TH." + format;

            rd = (ElevationGrid) grids.get(2);
            rd.save(ftk, format);
            }
        }
    }

    /**
     * Writes the unit's surfaces with each TIN clipped to pt, plus panel settings, grid links and
     * metadata. Unlike write it leaves out calculation settings, polygons, lines, addition points
     * and the linked geometry, and it neither records used files nor adds a suffix to grid paths.
     */
    public final void writeObject(PrintWriter ow, TriangleMesh pt) {
        if (excluded) {
            return;
        }

        if (!exportGeometry && !exportTop && !exportBase) {
            return;
        }

        String back = baseGridFile;
        String back2 = label2;

        if (!exportGeometry && (baseClip == null) && (lowerCurveRef == null) && (baseGridFile == null) && (label2 == null)) {
            return;
        }

        ow.println("<UNITOBJECT NAME=\"" + getName() + "\">");

        // layer management
        if (controlPanel != null) {
            controlPanel.saveSettings();
            controlPanel.getSettings().writeXml(ow);
        }

        if (exportBase && (baseClip != null)) {
            ow.println("<BASE>");
            baseClip.clipTo(pt).writeTin(ow);
            ow.println("</BASE>");
        }

        if (exportTop && (lowerCurveRef != null)) {
            ow.println("<TOP>");
            lowerCurveRef.clipTo(pt).writeTin(ow);
            ow.println("</TOP>");
        }
        else if (!exportTop && exportBase && TinModelBuilder.getProject().containsUnit(getName()) && (lowerCurveRef != null)){
            ow.println("<TOP>");
            lowerCurveRef.clipTo(pt).writeTin(ow);
            ow.println("</TOP>");
        }

        if (baseGridFile != null) {
            ow.println("<BASEGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + FileNameUtils.getFileName(back) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back + "\"/>");
            }

            ow.println("</BASEGRID>");
        }

        if (label2 != null) {
            ow.println("<TOPGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + FileNameUtils.getFileName(back2) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back2 + "\"/>");
            }

            ow.println("</TOPGRID>");
        }

        writeMetadata(ow);
        ow.println("</UNITOBJECT>");
        ow.flush();
    }

    /**
     * Writes the unit as a UNITOBJECT element: linked geometry, calculation settings, panel
     * settings, polygons, lines, addition points, the flagged TINs, grid links and metadata. The
     * grid paths are added to MainApp.usedFiles before the check below, so they are listed even
     * when the unit itself is then left out.
     */
    @Override
    public final void write(PrintWriter ow) {
        if (excluded) {
            return;
        }

        // With exportGeometry off, the unit is written only if its top or base is flagged for export.
        if (!exportGeometry && !exportTop && !exportBase) {
            return;
        }

        String back = baseGridFile;
        String back2 = label2;

        // With relative paths and encryption on, the grid path gets a fixed suffix appended.
        if (MainApp.isRelativePaths && (baseGridFile != null) && (MainApp.encryptGridsAndImages || encrypted)) {
            back = back + ".GSI3DEncrypt";
        }

        if (MainApp.isRelativePaths && (label2 != null) && (MainApp.encryptGridsAndImages || encrypted)) {
            back2 = back2 + ".GSI3DEncrypt";
        }

        if (baseGridFile != null) {
            MainApp.usedFiles.add(back);
        }

        if (label2 != null) {
            MainApp.usedFiles.add(back2);
        }

        // With exportGeometry off, a unit that has no surface and no grid link is left out entirely.
        if (!exportGeometry && (baseClip == null) && (lowerCurveRef == null) && (baseGridFile == null) && (label2 == null)) {
            return;
        }

        ow.println("<UNITOBJECT NAME=\"" + getName() + "\">");

        if (label != null) {
            ow.println("<LINKEDGEOMETRY2D NAME=\"" + label + "\"/>");
        }

        if (extraData != null) {
            extraData.writeXml(ow);
        }

        // layer management
        if (controlPanel != null) {
            controlPanel.saveSettings();
            controlPanel.getSettings().writeXml(ow);
        }

        // polygons
        if (exportGeometry && (polygons != null) && (polygons.size() > 0)) {
            ow.println("<UNITPOLYGON>");

            Vector vv;
            Point3d p3;

            for (int kk = 0; kk < polygons.size(); kk++) {
                vv = (Vector) polygons.get(kk);

                if (vv.size() > 0) {
                    ow.println("<POLYGON>");
                    // Each POLYGON holds the point count and then one x, tab, y line per point.
                    ow.println(vv.size());

                    Point2D.Float p2;

                    // Float points are written as they are, and Point3d points without their z.
                    if (vv.get(0) instanceof Point2D.Float) {
                        for (int i = 0; i < vv.size(); i++) {
                            p2 = (Point2D.Float) vv.get(i);
                            ow.println(p2.x + " \t" + p2.y);
                        }
                    }

                    // coordinates are rounded to three decimals
                    double xone, yone;

                    if (vv.get(0) instanceof Point2D.Double) {
                        for (int i = 0; i < vv.size(); i++) {
                            Point2D.Double pp3 = (Point2D.Double) vv.get(i);

                            // Rounds to three decimals: 12.34567 becomes 12346 and gives 12.346,
                            // and -1.2346 gives -1.235.
                            xone = Math.round(pp3.x * 1000) / (double) 1000;
                            yone = Math.round(pp3.y * 1000) / (double) 1000;

                            ow.println(xone + " \t" + yone);
                        }
                    }

                    if (vv.get(0) instanceof Point3d) {
                        for (int i = 0; i < vv.size(); i++) {
                            p3 = (Point3d) vv.get(i);
                            ow.println(p3.x + " \t" + p3.y);
                        }
                    }

                    ow.println("</POLYGON>");
                }
            }
            ow.println("</UNITPOLYGON>");
        }

        // lines
        if (exportGeometry) {
            // Unlike polygons, lines is not null-checked here, so it must be set whenever
            // exportGeometry is on.
            for (int kk = 0; kk < lines.size(); kk++) {
                Vector vv = (Vector) lines.get(kk);

                if (vv.size() > 0) {
                    ow.println("<LINE>");
                    ow.println(vv.size());

                    Point2D.Float p2;

                    if (vv.get(0) instanceof Point2D.Float) {
                        for (int i = 0; i < vv.size(); i++) {
                            p2 = (Point2D.Float) vv.get(i);
                            ow.println(p2.x + " \t" + p2.y);
                        }
                    }

                    Point3d p3;
                    double xone, yone;

                    if (vv.get(0) instanceof Point2D.Double) {
                        for (int i = 0; i < vv.size(); i++) {
                            Point2D.Double pp3 = (Point2D.Double) vv.get(i);

                            xone = Math.round(pp3.x * 1000) / (double) 1000;
                            yone = Math.round(pp3.y * 1000) / (double) 1000;

                            ow.println(xone + " \t" + yone);
                        }
                    }

                    if (vv.get(0) instanceof Point3d) {
                        for (int i = 0; i < vv.size(); i++) {
                            p3 = (Point3d) vv.get(i);
                            ow.println(p3.x + " \t" + p3.y);
                        }
                    }

                    ow.println("</LINE>");
                }
            }
        }

        // additional points
        if (sectionLines != null) {
            if (sectionLines.size() > 0) {
                ow.println("<ADDITIONPOINTS>");

                Point3d kr;

                for (int i = 0; i < sectionLines.size(); i++) {
                    kr = (Point3d) sectionLines.get(i);
                    double xx = kr.x;
                    double yy = kr.y;
                    double zz = kr.z;

                    ow.print(xx + "\t" + yy + "\t" + zz);
                    ow.println();
                }

                ow.println("</ADDITIONPOINTS>");
            }
        }

        if (exportBase && (baseClip != null)) {
            ow.println("<BASE>");
            baseClip.writeTin(ow);
            ow.println("</BASE>");
        }

        if (exportTop && (lowerCurveRef != null)) {
            ow.println("<TOP>");
            lowerCurveRef.writeTin(ow);
            ow.println("</TOP>");
        }
        else if (!exportTop && exportBase && TinModelBuilder.getProject().containsUnit(getName()) && (lowerCurveRef != null)){
            ow.println("<TOP>");
            lowerCurveRef.writeTin(ow);
            ow.println("</TOP>");
        }

        if (baseGridFile != null) {
            ow.println("<BASEGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + FileNameUtils.getFileName(back) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back + "\"/>");
            }

            ow.println("</BASEGRID>");
        }

        if (label2 != null) {
            ow.println("<TOPGRID>");
            if (MainApp.isRelativePaths) {
                ow.println("<GRID URL=\"file://" + FileNameUtils.getFileName(back2) + "\"/>");
            } else {
                ow.println("<GRID URL=\"file://" + back2 + "\"/>");
            }

            ow.println("</TOPGRID>");
        }

        writeMetadata(ow);
        ow.println("</UNITOBJECT>");
        ow.flush();
    }

    /**
     * Saves the top alone, converting a grid-only top to a TIN first.
     */
    public void saveTop(double noData, Point2D.Double p0, Point2D.Double pOpp, String fileName, String format) {
        TriangleMesh mesh = lowerCurveRef;

        if ((lowerCurveRef == null) && (baseSurface != null)) {
            mesh = new TriangleMesh(baseSurface.buildCellVertices(), getName());
        }

        if (mesh != null) {
            ElevationGrid rd = mesh.createGrid(noData, p0, pOpp);

            if (rd != null) {
                rd.save(fileName, format);
            }
        }
    }

    /**
     * Writes base and top TINs as scene objects named after the unit with _b and _t, with dashes
     * replaced by underscores. Both TINs must exist. The colour comes from the selected attribute;
     * without attributes the array stays 0, 0, 0.
     */
    public void writePovray(PrintWriter p, double noData) {
        float[] color = new float[3];
        String unitName = getName();

        unitName = unitName.replace('-', '_');
        baseClip.writePovRay(p, unitName + "_b", noData);
        p.println("object {");
        p.println(unitName + "_b");

        if ((TinModelBuilder.getProject() != null) && (TinModelBuilder.getProject().getAttributeCount() > 0)) {
            String st = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
            palette.colorForKey(st).getRGBColorComponents(color);
        }

        p.println("pigment {color rgb <" + color[0] + "," + color[1] + "," + color[2] + "> }");
        p.println("finish {");
        p.println("reflection {");
        p.println("0.5,0.5");
        p.println("fresnel");
        p.println("}");
        p.println("}");
        p.println("}");
        lowerCurveRef.writePovRay(p, unitName + "_t", noData);
        p.println("object {");
        p.println(unitName + "_t");
        p.println("pigment {color rgb <" + color[0] + "," + color[1] + "," + color[2] + "> }");
        p.println("finish {");
        p.println("roughness 0.001");
        p.println("reflection {");
        p.println("0.5,0.5");
        p.println("fresnel");
        p.println("}");
        p.println("}");
        p.println("}");
    }

    /**
     * Writes the closed combined mesh as one shape in the attribute colour, grey 0.5 by default;
     * nothing is written when buildCombinedTriangulation returns null.
     */
    public void writeVrml(PrintWriter p, double thickness) {
        TriangleMesh po = buildCombinedTriangulation();

        if (po != null) {
            float[] color = new float[3];

            color[0] = 0.5f;
            color[1] = 0.5f;
            color[2] = 0.5f;

            if ((TinModelBuilder.getProject() != null) && (TinModelBuilder.getProject().getAttributeCount() > 0)) {
                String st = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
                palette.colorForKey(st).getRGBColorComponents(color);
            }

            p.println("DEF " + getName() + " Shape {");
            p.println("appearance Appearance { material  Material { " + "diffuseColor " + color[0] + " " + color[1] + " " + color[2] + " shininess 0.3 }" + " }");

            po.writeVrml(p, thickness);
            p.println(" } ");
        }
    }

    /**
     * Points added after basic creation; the bounds are extended to hold them.
     *
     * @param points Vector of Point3d
     */
    public final void setAdditionPoints(Vector points) {
        // The list is kept as given. bounds is not created here and must already exist, while
        // boundingBox is made if missing; z widens boundingBox only.
        sectionLines = points;
        if (boundingBox == null) {
            boundingBox = new BoundingBox(9.999999944957273E32, 9.999999944957273E32, 9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32, -9.999999944957273E32);
        }
        for (int i = 0; i < sectionLines.size(); i++) {
            Point3d nn = (Point3d) sectionLines.get(i);
            if (nn.x > bounds.maxX) {
                bounds.maxX = (float) nn.x;
            }
            if (nn.x < bounds.minX) {
                bounds.minX = (float) nn.x;
            }
            if (nn.y > bounds.maxY) {
                bounds.maxY = (float) nn.y;
            }
            if (nn.y < bounds.minY) {
                bounds.minY = (float) nn.y;
            }

            if (nn.x > boundingBox.maxX) {
                boundingBox.maxX = (float) nn.x;
            }
            if (nn.x < boundingBox.minX) {
                boundingBox.minX = (float) nn.x;
            }
            if (nn.y > boundingBox.maxY) {
                boundingBox.maxY = (float) nn.y;
            }
            if (nn.y < boundingBox.minY) {
                boundingBox.minY = (float) nn.y;
            }
            if (nn.z > boundingBox.maxZ) {
                boundingBox.maxZ = (float) nn.z;
            }
            if (nn.z < boundingBox.minZ) {
                boundingBox.minZ = (float) nn.z;
            }
        }
        worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1, (float) (bounds.maxX - bounds.minX), (float) (bounds.maxY - bounds.minY));
    }

    /**
     * Points added after basic creation
     *
     * @param nm Point3d[]
     *
     */
    public final void setAdditionPointArray(Point3d[] nm) {
        // Copies the array into a Vector for setAdditionPoints; null is ignored.
        if (nm == null) {
            return;
        }
        Vector v = new Vector();

        for (int i = 0; i < nm.length; i++) {
            v.add(nm[i]);
        }

        this.setAdditionPoints(v);
    }

	private TriangleMesh auxiliaryMesh = null;

	Vector extraLines = null;

	/**
	 * Ramp shown in the legend window: the thickness legend in surface mode 2, colorScale
	 * otherwise.
	 */
	private ColorRamp activeLegend = null;

	/**
	 * Interval of the last isoline check in refreshDisplay, which checks again only when the
	 * panel's value differs.
	 */
	private float lastInterval = 0.0F;

	public void setExtraData(UnitCalculationSettings unitsettings) {
		extraData = unitsettings;
	}

	/**
	 * Rebuilds this unit's base surface from the clip lines, the connected faults and the units
	 * collected before the neighbour, and its top from the bases above, then refreshes the index,
	 * bounds and window.
	 */
	public void recalculate2() {
		int i;
		long startTime = System.currentTimeMillis();
		clipPolygon = null;
		// The per-cell mesh list is rebuilt from scratch by this run.
		contourCache = new Vector();
		Vector beforeconnections = TinModelBuilder.collectPrecedingUnits(neighbour);
		Vector faults = TinModelBuilder.getConnectedFaults();
		Vector clipLines = null;
		Vector profilenames = new Vector();
		profilenames.add(getName());
		// Profile editors cache their segments for this unit first.
		for (i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof ProfileEditor) {
				((ProfileEditor) MainApp.layers.get(i)).cacheSegments(profilenames);
			}
		}
		// if clipping with lines
		if (lines != null && lines.size() > 0) {
			clipLines = new Vector();
			for (i = 0; i < lines.size(); i++) {
				Vector cline = (Vector) lines.get(i);
				// Points are copied into new objects, so snapping moves the copies and leaves
				// lines itself unchanged; index 0 means neither end is snapped yet.
				DescriptionFocusListener input = new DescriptionFocusListener(0);
				for (int j = 0; j < cline.size(); j++) {
					Point2D tp = (Point2D) cline.get(j);
					input.add(new Point2D.Double(tp.getX(), tp.getY()));
				}
				clipLines.add(input);
			}
		}
		// if clipping with boundaryContours
		if (boundaryContours != null && boundaryContours.size() > 0) {
			// Outlines kept from a debug run are used as clip lines as well.
			if (clipLines == null)
				clipLines = new Vector();
			for (i = 0; i < boundaryContours.size(); i++) {
				Vector cline = (Vector) boundaryContours.get(i);
				DescriptionFocusListener input = new DescriptionFocusListener(0);
				for (int j = 0; j < cline.size(); j++) {
					Point2D.Double tp = (Point2D.Double) cline.get(j);
					input.add(new Point2D.Double(tp.x, tp.y));
				}
				clipLines.add(input);
			}
		}
		// clip lines with connections
		if (faults != null) {
			// remove all points
			for (i = 0; i < faults.size(); i++) {
				FaultLine f = (FaultLine) faults.get(i);
				// Each fault drops this unit's points and reloads its correlation before snapping.
				f.clearPoints(getName());
				f.loadCorrelation(getName());
			}
			// clip lines and boundary contours
			if (clipLines != null && clipLines.size() > 0 && beforeconnections.size() > 0) {
				// now get all Cuts
				Vector leftCut = new Vector();
				Vector rightCut = new Vector();
				Point2D.Double x1 = new Point2D.Double();
				Point2D.Double x2 = new Point2D.Double();
				// Units are walked from last to first. For every fault line of the default kind,
				// each clip line's ends are snapped onto the fault surface: where the line's first
				// or last segment crosses the fault trace, z is interpolated along the trace and a
				// level segment at that z is cut with the fault triangles. The end then moves to
				// the right cut for a visible fault or to the left cut otherwise.
				for (i = beforeconnections.size() - 1; i >= 0; i--) {
					GeologicalUnit unit2 = (GeologicalUnit) beforeconnections.get(i);
					Vector unitLines = unit2.getLines();
					if (unitLines != null) {
						for (int j = 0; j < unitLines.size(); j++) {
							DescriptionFocusListener pv3 = (DescriptionFocusListener) unitLines.get(j);
							if (pv3.index == MeshGenerator.defaultKind) {
								FaultLine sectionLine = (FaultLine) pv3.getPayload();
								for (int n = 0; n < clipLines.size(); n++) {
									DescriptionFocusListener pv1 = (DescriptionFocusListener) clipLines.get(n);
									Point2D.Double a = (Point2D.Double) pv1.get(0);
									Point2D.Double b = (Point2D.Double) pv1.get(1);
									// index flags: 1 = start point snapped, 2 = end point snapped
									if (pv1.index != 1 && pv1.index != 3) { // point 1 is not yet finished
										for (int k = 0; k < pv3.size() - 1; k++) {
											Point3d pp1 = (Point3d) pv3.get(k);
											Point3d pp2 = (Point3d) pv3.get(k + 1);
											int result = GeometryUtil.intersectSegments(a.x, a.y, b.x, b.y, pp1.x, pp1.y, pp2.x, pp2.y, x1, x2);
											if (result == 1) {
												double startEnd = Math.sqrt((pp1.x - pp2.x) * (pp1.x - pp2.x) + (pp1.y - pp2.y) * (pp1.y - pp2.y));
												double distPoint = Math.sqrt((pp1.x - x1.x) * (pp1.x - x1.x) + (pp1.y - x1.y) * (pp1.y - x1.y));
												double dz = (pp2.z - pp1.z);
												// Example: a trace from z 100 to z 200 over 50
												// units, crossed 10 units from its start, gives z =
												// 100 + 100 * 10 / 50 = 120.
												double zPoint = pp1.z + dz * (distPoint / startEnd);
												Point3d p3d1 = new Point3d(a.x, a.y, zPoint);
												Point3d p3d2 = new Point3d(b.x, b.y, zPoint);
												leftCut.removeAllElements();
												rightCut.removeAllElements();
												sectionLine.intersectTriangles(p3d1, p3d2, sectionLine.getVertices(), rightCut, leftCut, null);
												if (rightCut.size() > 0 && pv3.isVisible()) {
													a.x = ((Point3d) rightCut.get(0)).x;
													a.y = ((Point3d) rightCut.get(0)).y;
													if (pv1.index != 1 && pv1.index != 3) {
														// Index 1 records the start as snapped, and adding 2
														// at the end makes 3 for both, so each end is moved
														// at most once.
														pv1.index++;
													}
													sectionLine.addPoint(true, (Point3d) rightCut.get(0), getName());
													System.out.println(getName() + " -> " + unit2.getName() + " right Point at start" + rightCut.get(0));
												}
												if (leftCut.size() > 0 && pv3.isVisible() != true) {
													a.x = ((Point3d) leftCut.get(0)).x;
													a.y = ((Point3d) leftCut.get(0)).y;
													if (pv1.index != 1 && pv1.index != 3) {
														pv1.index++;
													}
													sectionLine.addPoint(false, (Point3d) leftCut.get(0), getName());
													System.out.println(getName() + " -> " + unit2.getName() + " left Point at start" + leftCut.get(0));
												}
											}
										}
									}
									if (pv1.index != 2 && pv1.index != 3) {
										// The end is snapped only on lines of more than two
										// points, so on a two-point line only the start can move.
										if (pv1.size() > 2) {
											Point2D.Double endPoint = (Point2D.Double) pv1.get(pv1.size() - 1);
											Point2D.Double beforeEnd = (Point2D.Double) pv1.get(pv1.size() - 2);
											for (int k = 0; k < pv3.size() - 1; k++) {
												Point3d pp1 = (Point3d) pv3.get(k);
												Point3d pp2 = (Point3d) pv3.get(k + 1);
												int result = GeometryUtil.intersectSegments(endPoint.x, endPoint.y, beforeEnd.x, beforeEnd.y, pp1.x, pp1.y, pp2.x, pp2.y, x1, x2);
												if (result == 1) {
													double startEnd = Math.sqrt((pp1.x - pp2.x) * (pp1.x - pp2.x) + (pp1.y - pp2.y) * (pp1.y - pp2.y));
													double distPoint = Math.sqrt((pp1.x - x1.x) * (pp1.x - x1.x) + (pp1.y - x1.y) * (pp1.y - x1.y));
													double dz = (pp2.z - pp1.z);
													double zPoint = pp1.z + dz * (distPoint / startEnd);
													Point3d p3d1 = new Point3d(endPoint.x, endPoint.y, zPoint);
													Point3d p3d2 = new Point3d(beforeEnd.x, beforeEnd.y, zPoint);
													leftCut.removeAllElements();
													rightCut.removeAllElements();
													sectionLine.intersectTriangles(p3d1, p3d2, sectionLine.getVertices(), rightCut, leftCut, null);
													if (rightCut.size() > 0 && pv3.isVisible()) {
														endPoint.x = ((Point3d) rightCut.get(0)).x;
														endPoint.y = ((Point3d) rightCut.get(0)).y;
														if (pv1.index != 2 && pv1.index != 3) {
															pv1.index += 2;
														}
														sectionLine.addPoint(true, (Point3d) rightCut.get(0), getName());
														System.out.println(getName() + " -> " + unit2.getName() + " right Point at end" + rightCut.get(0));
													}
													if (leftCut.size() > 0 && pv3.isVisible() != true) {
														endPoint.x = ((Point3d) leftCut.get(0)).x;
														endPoint.y = ((Point3d) leftCut.get(0)).y;
														if (pv1.index != 2 && pv1.index != 3) {
															pv1.index += 2;
														}
														sectionLine.addPoint(false, (Point3d) leftCut.get(0), getName());
														System.out.println(getName() + " -> " + unit2.getName() + " left Point at end" + leftCut.get(0));
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			for (i = 0; i < faults.size(); i++) {
				FaultLine fault = (FaultLine) faults.get(i);
				// snap line to unit boundary
				if (clipLines != null) {
					// Faults then snap to the unit's clip lines and build their segments for this
					// unit.
					fault.snapToLines(clipLines, getName());
				}
			}
			for (i = 0; i < faults.size(); i++) {
				FaultLine fault = (FaultLine) faults.get(i);
				System.out.println("Calculation faultline " + fault.getName() + " " + fault.isClosed() + " for unit " + getName());
				fault.buildSegments(getName());
			}
		}
		if (TinModelBuilder.getSelectedUnits() == null) {
			TinModelBuilder.refreshUnitLists();
		}
		// The boundary graph combines the neighbour with the upstream faults on the clip lines,
		// which may be null.
		boundaryGraph = new MeshGenerator(neighbour, TinModelBuilder.collectUpstreamFaults(this, clipLines));
		// create clip polygons
		Vector allCells = boundaryGraph.getRightCells();
		Vector baseCellsArray = new Vector();
		PolygonSet fullPolygon = null;
		// Each right cell is unioned into clipPolygon, triangulated on its own from its outline
		// and clipped to itself.
		for (i = 0; i < allCells.size(); i++) {
			Vector polygonVector = (Vector) allCells.get(i);
			Vector linesframeTemp = new Vector();
			linesframeTemp.add(polygonVector);
			PolygonSet poly = new PolygonSet(linesframeTemp);
			if (clipPolygon == null) {
				clipPolygon = poly;
			} else {
				clipPolygon = clipPolygon.union(poly);
			}
			baseLines = GeometryUtil.removeNearDuplicates(polygonVector, 1.e-6);
			VoronoiDiagram diagram = new VoronoiDiagram();
			diagram.setMinAngle(contourOffset);
			diagram.buildDiagram(baseLines);
			Point3d[] basemane = (Point3d[]) new TriangleMesh(diagram.getTriangles(), getName()).clipToPolygon(poly, false).get(0);
			baseCellsArray.add(basemane);
		}
		Vector tri = new Vector();
		for (i = 0; i < baseCellsArray.size(); i++) {
			// Cells with fewer than three vertices are dropped; the rest become meshes named after
			// the unit and the cell's index.
			if (((Point3d[]) baseCellsArray.get(i)).length > 2) {
				TriangleMesh mesh1 = new TriangleMesh((Point3d[]) baseCellsArray.get(i), getName() + " " + i, true);
				tri.add(mesh1.getTriangleVertices());
				contourCache.add(mesh1);
				if (debug == true) {
					if (fullPolygon == null) {
						fullPolygon = mesh1.getClipArea();
					} else {
						fullPolygon = fullPolygon.union(mesh1.getClipArea());
					}
				}
			}
		}
		if (debug == true && fullPolygon != null) {
			boundaryContours = fullPolygon.getContours();
		}
		Point3d[] allPoints = concatPoints(tri);
		// The joined cells become the base, and the top is then computed from the units above.
		if (allPoints.length > 2) {
			setUnits(allPoints, true);
			recalculate();
			System.out.println("Time to calculate base of unit" + (System.currentTimeMillis() - startTime));
		} else {
			baseClip = null;
		}
		Vector units = new Vector();
		units.add(this);
		// Fault segments and points are indexed for this unit alone.
		rebuildIndex(units, faults);
		// create bounding box
		computeBounds();
		MainApp.mainWindow.refreshAllViews();
	}

	/**
	 * Brings the popup items in line with the unit's state. It reads fields set by
	 * createPopupMenu, so a menu must have been built first. Exports need a base TIN, the legend a
	 * ramp and a nonzero interval, isoline export visible isolines, and paste copied lines or
	 * polygons on an active layer.
	 */
	@Override
	public void refreshMenus() {
		super.refreshMenus();
		if (sectionLines == null)
			addPointsItem.setText(MainApp.localize("Punktdaten hinzufuegen"));
		else
			addPointsItem.setText(MainApp.localize("Punktdaten loeschen"));
		// check export menu
		if (baseClip == null) {
			exportXyzMenuItem.setEnabled(false);
			exportTinMenuItem.setEnabled(false);
			exportShellMenuItem.setEnabled(false);
			exportGridMenuItem.setEnabled(false);
		} else {
			exportXyzMenuItem.setEnabled(true);
			exportTinMenuItem.setEnabled(true);
			exportShellMenuItem.setEnabled(true);
			exportGridMenuItem.setEnabled(true);
		}
		if (activeLegend != null)
			legendItem.setEnabled(true);
		else
			legendItem.setEnabled(false);
		// correct if interval for isolines=0
		if (controlPanel.getIsolineInterval() == 0) {
			legendItem.setEnabled(false);
			legendFrame.setVisible(false);
		}
		if (baseClip != null && lowerCurveRef != null) {
			erosionItem.setEnabled(true);
			cleanupMenuItem.setEnabled(true);
		}
		if (MainApp.hideEditAndExport == true)
			advancedMenu.setEnabled(false);
		// Parameter selection needs a LayerListener.
		if (boundaryBuilder != null)
			selectParameterItem.setEnabled(true);
		else
			selectParameterItem.setEnabled(false);
		// check isolines menu
		if (controlPanel.isIsolinesSelected() && controlPanel.getIsolineInterval() != 0) {
			// Isoline export and copy need isolines shown with a nonzero interval.
			isolineExportMenuItem.setEnabled(true);
			copyIsolinesMenuItem.setEnabled(true);
		} else {
			isolineExportMenuItem.setEnabled(false);
			copyIsolinesMenuItem.setEnabled(false);
		}
		// The volume and area item is shown only when base and lower surface exist, either as meshes or as
		// grids.
		if (volumeAreaItem != null) {
			volumeAreaItem.setVisible(false);
			if (baseClip != null && lowerCurveRef != null)
				volumeAreaItem.setVisible(true);
			if (baseContainer != null && baseSurface != null)
				volumeAreaItem.setVisible(true);
		}

		// The shell surface item needs a base of either kind, TIN or grid.
		if (baseClip == null && baseContainer == null)
			shellSurfaceItem.setEnabled(false);
		else
			shellSurfaceItem.setEnabled(true);
		// Insert is off by default and enabled only when editing is not hidden, the layer is
		// active and selections or point layers exist.
		insertMenuItem.setEnabled(false);
		if (MainApp.hideEditAndExport == false)
			if (active == true) {
				if (MainApp.copiedLines != null || MainApp.copiedPolygons != null) {
					insertMenuItem.setEnabled(true);
				}
			}
		MainApp.setMenuItemsVisible(MainApp.menuItemsVisible);
	}

	/**
	 * Takes the settings shown in the unit's control panel into the unit and redraws it.
	 */
	public void applyPanelSettings() {
		controlPanel.saveSettings();
		refreshDisplay();
	}

	/**
	 * Redraw pipeline: it picks the 2D TIN vertices, builds thickness lines and their legend,
	 * recalculates bounds, rebuilds isolines when the interval changed, drops the render caches
	 * and updates the colour ramp and legend. Bounds are recalculated before the isolines because
	 * the isoline range and ramp are read from them.
	 */
	@Override
	public void refreshDisplay() {
		// correct if interval for isolines=0
		if (controlPanel.getIsolineInterval() == 0) {
			legendItem.setEnabled(false);
			legendFrame.setVisible(false);
		}
		// replace display curves if neccessary
		if (controlPanel.getSurfaceMode() == 0)
			if (baseClip != null)
				outputCurves = baseClip.getTriangleVertices();
		if (controlPanel.getSurfaceMode() == 1)
			if (lowerCurveRef != null)
				outputCurves = lowerCurveRef.getTriangleVertices();
		if (boundaryBuilder != null) {
			// Thickness lines are built only in surface mode 2 with a nonzero interval; the legend
			// ramp is taken from the LayerListener in any mode.
			if (controlPanel.getSurfaceMode() == 2 && controlPanel.getIsolineInterval() != 0)
				gridLines = boundaryBuilder.buildContours(controlPanel.getIsolineInterval(), controlPanel.getFirstColor(), controlPanel.getSecondColor(), controlPanel.getThirdColor());
			colorScale2 = boundaryBuilder.getLegend();
		}
		recalculateBounds();
		// if isolines are shown and the interval changed
		boolean changed = false;
		if ((controlPanel.isIsolinesSelected() || controlPanel.surf3DIsolinesBox.isSelected()) && controlPanel.getIsolineInterval() != lastInterval && controlPanel.getIsolineInterval() != 0) {
			changed = validateInterval(bounds, controlPanel.getIsolineInterval());
			// The interval is remembered even when it fails the check, so the same rejected value
			// is not checked or warned about again until the panel value changes.
			lastInterval = controlPanel.getIsolineInterval();
			// recalculate contours
			if (changed == true) {
				float interval = controlPanel.getIsolineInterval();
				int intervals = (int) ((bounds.maxZ - bounds.minZ) / interval);
				float bottomBar = (int) (bounds.minZ / interval) * interval;
				colorScale = new ColorRamp(controlPanel.getFirstColor(), controlPanel.getSecondColor(), controlPanel.getThirdColor(), interval, bottomBar, bottomBar + intervals * interval);
				// Grid results are assigned after TIN ones, so a grid wins when both exist for one
				// surface.
				if (baseClip != null)
					baseContours2 = sliceFromMesh(baseClip);
				if (lowerCurveRef != null)
					cellContours = sliceFromMesh(lowerCurveRef);
				if (baseContainer != null)
					baseContours2 = sliceFromSurface(baseContainer);
				if (baseSurface != null)
					cellContours = sliceFromSurface(baseSurface);
				if (extraVertices == null && boundaryBuilder != null)
					extraVertices = boundaryBuilder.buildSegments();
				if (extraVertices != null)
					clipLinesAlt = sliceFromTriangles(extraVertices);
			} else {
				// A rejected interval clears all isoline sets.
				baseContours2 = null;
				cellContours = null;
				clipLinesAlt = null;
				gridLines = null;
			}
		}
		if (controlPanel.getIsolineInterval() == 0) {
			baseContours2 = null;
			cellContours = null;
			clipLinesAlt = null;
			gridLines = null;
		}
		// Render caches are dropped so draw3d rebuilds the buffers.
		releaseCaches();
		// update color scale
		if (colorScale != null && bounds != null) {
			// An existing ramp is rebuilt over the current bounds. Example: interval 10 with z
			// from 12.5 to 47 gives 3 intervals from 10 to 40.
			float interval = controlPanel.getIsolineInterval();
			int intervals = (int) ((bounds.maxZ - bounds.minZ) / interval);
			float bottomBar = (int) (bounds.minZ / interval) * interval;
			colorScale = new ColorRamp(controlPanel.getFirstColor(), controlPanel.getSecondColor(), controlPanel.getThirdColor(), interval, bottomBar, bottomBar + intervals * interval);
		}
		if (controlPanel.getSurfaceMode() == 2)
			activeLegend = colorScale2;
		else
			activeLegend = colorScale;
		if (activeLegend != null) {
			legendPanel.setRampWithRange(activeLegend, activeLegend.getMinValue(), activeLegend.getMaxValue());
			if (controlPanel.getSurfaceMode() == 2)
				legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName() + " " + MainApp.localize("Maechtigkeit"));
			if (controlPanel.getSurfaceMode() == 1)
				legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName() + " " + MainApp.localize("Oberflaeche"));
			if (controlPanel.getSurfaceMode() == 0)
				legendPanel.setTitle(MainApp.localize("Legende") + " : " + getName() + " " + MainApp.localize("Unterflaeche"));
			legendPanel.refresh();
		} else {
			legendPanel.setRamp(null);
		}
		MainApp.mainWindow.refreshAllViews();
	}


    // ---- unit surfaces: grid and mesh loading, bounds and slices ----




    Vector cutRows = null;










    public void openPath(String Path) {

        Path = FileNameUtils.resolvePath(Path.replaceAll("file://", ""));
        baseGridFile = Path;

        if (Path != null) {

            ElevationGrid grid = new ElevationGrid(Path, false);
            if (!grid.valid) {

                setMap((ElevationGrid) null, true);
                return;
            }

            int sizeSubGrid = grid.getPointCount();
            int rcCount = 0;
            if (clipBounds != null) {
                rcCount = grid.countCellsInBox(clipBounds.minX,
                        clipBounds.minY, clipBounds.maxX, clipBounds.maxY);
                sizeSubGrid = rcCount;
                if (sizeSubGrid == -1) {
                    setMap((ElevationGrid) null, true);
                    return;
                }
            }

            // pick the smallest sampling step that brings the cell count under the limit
            int subGridSize = 1;
            // Example: 10,000,000 cells with a limit of 1,000,000. The steps from 60 down to 4 all
            // pass, since 10,000,000 / 16 = 625,000, but step 3 gives 1,111,111, so the step ends
            // at 4. Integer division is used, and if even 60 fails the step stays 1.
            if (sizeSubGrid > MainApp.maxGridSize) {

                if (sizeSubGrid / (60 * 60) < MainApp.maxGridSize) {
                    subGridSize = 60;
                }
                if (sizeSubGrid / (50 * 50) < MainApp.maxGridSize) {
                    subGridSize = 50;
                }
                if (sizeSubGrid / (40 * 40) < MainApp.maxGridSize) {
                    subGridSize = 40;
                }
                if (sizeSubGrid / (30 * 30) < MainApp.maxGridSize) {
                    subGridSize = 30;
                }
                if (sizeSubGrid / (20 * 20) < MainApp.maxGridSize) {
                    subGridSize = 20;
                }
                if (sizeSubGrid / (10 * 10) < MainApp.maxGridSize) {
                    subGridSize = 10;
                }
                if (sizeSubGrid / (9 * 9) < MainApp.maxGridSize) {
                    subGridSize = 9;
                }
                if (sizeSubGrid / (8 * 8) < MainApp.maxGridSize) {
                    subGridSize = 8;
                }
                if (sizeSubGrid / (7 * 7) < MainApp.maxGridSize) {
                    subGridSize = 7;
                }
                if (sizeSubGrid / (6 * 6) < MainApp.maxGridSize) {
                    subGridSize = 6;
                }
                if (sizeSubGrid / (5 * 5) < MainApp.maxGridSize) {
                    subGridSize = 5;
                }
                if (sizeSubGrid / (4 * 4) < MainApp.maxGridSize) {
                    subGridSize = 4;
                }
                if (sizeSubGrid / (3 * 3) < MainApp.maxGridSize) {
                    subGridSize = 3;
                }
                if (sizeSubGrid / (2 * 2) < MainApp.maxGridSize) {
                    subGridSize = 2;
                }
            }

            // Untergrid aus Grid-Ausschnitt berechnen
            if (subGridSize != 1 && clipBounds == null) {
                // Without a window the whole grid is resampled, using its own boundingBox widened by
                // 1.0 on every side. With a step of 1 and no window, the grid is used as loaded.
                grid = grid.subGrid(
                        grid.getOriginX() - 1.0,
                        grid.getOriginY() - 1.0,
                        grid.getMaxX() + 1.0, grid.getMaxY() + 1.0, subGridSize);
            } else if (clipBounds != null) {
                // With a window the grid is always cut to it, at step 1 when no sampling is
                // needed.
                grid = grid.subGrid(clipBounds.minX,
                        clipBounds.minY, clipBounds.maxX, clipBounds.maxY, subGridSize);
            }
            setMap(grid, true);
        }
    }

    /**
     * Applies a new view window. clipBounds must be assigned first, because openPath and
     * loadSecondary read it to choose the cut and the sampling step; both grids are therefore
     * rebuilt for the new window. A null box restores the full meshes.
     */
    @Override
    public void setBounds(BoundingBox box) {
        this.clipBounds = box;// worldBox
        // Only render caches and outlines are dropped first; the sources stay until they are
        // reloaded below.
        releaseCaches();
        baseVertices = null;
        baseSamples = null;

        // The base grid's boxes are cleared and the grid is reopened, so openPath cuts it to the
        // new window.
        if (baseContainer != null) {
            boundingBox = null;
            bounds = null;
            worldInfo = null;
            baseContainer.releaseMesh();  // Clean Container
            openPath(baseGridFile);      //reopen Grid with new subgrid Size
        }
        if (baseSurface != null) {
            baseSurface.releaseMesh();  // Clean Container
            // The top grid is reloaded from its file when it has one; otherwise it is recomputed
            // from the DTM and the bases above.
            if (label2 != null) {
                loadSecondary(label2);
            } else {
                calculateTopFromGrid();
            }
        }

        if (bottomGridCursor != null) {
            bottomGridCursor.release();  // Clean Surface when Base New
        }
        bottomGridCursor = null;
        extraVertices = null;
        /*
         * if Clipping windows set clip Mesh to this Box Tiangles selected Tiangelmesh Overlapping, contains, interect Box.
         */
        if (box == null) {// Alle Dreiecke anzeigen

            // Without a window, both surfaces are restored from their full copies where those
            // exist, and the method ends.
            if (currentGraph != null) {
                setUnits(currentGraph.getTriangleVertices(), true);
            }
            if (clipper2 != null) {
                setUnits(clipper2.getTriangleVertices(), false);
            }
            return;
        } else if (this.baseClip != null) {
            if (baseMesh != null) {
                baseMesh.release();  // del mesh Buffer
            }
            // The first window keeps a full copy of the base, and later windows clip that copy,
            // not the already clipped base.
            if (currentGraph == null) {
                currentGraph = new TriangleMesh(baseClip.getTriangleVertices(),
                        getName() + " in clipping rectangle ", false);
            }
            Point3d[] tri = currentGraph.clipToRectangle(
                    box.minX, box.minY, box.maxX, box.maxY);

            if (tri != null) {
                setUnits(tri, true);
            } else {
                setUnits((Point3d[]) null, true);
            }//no data in window
        } else {
            recalculateBounds();  // in Window but no Data
        }
        if (this.lowerCurveRef != null) {
            if (topMesh != null) {
                topMesh.release();
            }
            // The top keeps its full copy in the same way.
            if (clipper2 == null) {
                clipper2 = new TriangleMesh(lowerCurveRef.getTriangleVertices(), getName() + " in clipping rectangle ", false);
            }

            Point3d[] tri = clipper2.clipToRectangle(
                    box.minX, box.minY, box.maxX, box.maxY);
            if (tri != null) {
                setUnits(tri, false);
            } else {
                setUnits((Point3d[]) null, false);
            } //no Data in View
        } else {
            recalculateBounds();
        }
    }

    @Override
    public void setActive(boolean activ) {
        this.active = activ;

        // Deactivating snapshots the current lines into clipArea; activating leaves clipArea as it
        // is.
        if (!activ) {
            clipArea = new PolygonSet(this.lines);
        }

    }

    /**
     * Collects the fault segments and points of the given units from the given fault lines into
     * the display lists, which are emptied first. Units are taken from last to first. Right-side
     * results go to faultLines, faultLabels, cutRows and greenCrosses; left-side ones go to
     * areaResults, forwardNames, forwardEntries and crossings. Entries that are not FaultLine are
     * skipped.
     */
    private final void rebuildIndex(Vector project,
            Vector toptopLineList) {
        faultLines = new Vector();
        greenCrosses = new Vector();
        faultLabels = new Vector();
        cutRows = new Vector();

        areaResults = new Vector();
        crossings = new Vector();
        forwardNames = new Vector();
        forwardEntries = new Vector();

        GeologicalUnit topUnit;
        for (int i = project.size() - 1; i >= 0; i--) {//Stratigraphie Top first
            topUnit = (GeologicalUnit) project.get(i);
            System.out.println("TopUnit " + topUnit.getName());
            if (toptopLineList != null) {
                for (int j = 0; j < toptopLineList.size(); j++) {

                    if (toptopLineList.get(j) instanceof FaultLine) {
                        FaultLine tn = (FaultLine) toptopLineList.get(j);
                        // side 0 collects both sides, 1 only the right one
                        if (tn.getSide() == 0 || tn.getSide() == 1) {
                            Vector rightSegments = tn.getRightSegments(topUnit.getName());
                            if (rightSegments != null) {
                                for (int g = 0; g < rightSegments.size(); g++) {
                                    faultLines.add(rightSegments.get(g));
                                    faultLabels.add(topUnit.getName());
                                }
                                cutRows.add(tn);
                            }

                            Vector cross = tn.getRightPoints(topUnit.getName());
                            if (cross != null) {
                                greenCrosses.add(cross);
                            }
                        }
                        // side 0 collects both sides, 2 only the left one
                        if (tn.getSide() == 0 || tn.getSide() == 2) {

                            Vector leftSegments = tn.getLeftSegments(topUnit.getName());
                            if (leftSegments != null) {
                                for (int g = 0; g < leftSegments.size(); g++) {
                                    areaResults.add(leftSegments.get(g));
                                    forwardNames.add(topUnit.getName());
                                }
                                forwardEntries.add(tn);
                            }
                            Vector cross = tn.getLeftPoints(topUnit.getName());
                            if (cross != null) {
                                crossings.add(cross);
                            }

                        }
                    }
                }
            }
        }
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Stores a grid as the base (setUpper true) or as the top (false) and drops that side's render
     * buffer and outline. The line cache and clipArea are cleared even for a null grid, which
     * otherwise changes nothing. A missing LayerListener is created, coloured by the unit's
     * attribute and made visible for units not listed in the project.
     */
    public final void setMap(ElevationGrid Container, boolean setUpper) {
        loading = false;
        clearLineCache();
        clipArea = null;

        if (Container != null) {

            if (setUpper) {
                baseContainer = Container;
            }else{
                baseSurface=Container;
            }

            if (setUpper) {
                if (baseMesh != null) {
                    baseMesh.release();// del mesh Buffer
                }
                baseMesh = null;
                baseVertices = null;
            } else {
                if (topMesh != null) {
                    topMesh.release();
                }
                topMesh = null;
                baseSamples = null;
            }
            // A new upper grid discards the LayerListener so it is rebuilt around that grid; a lower
            // grid is added to the existing one.
            if (setUpper) {
                boundaryBuilder = null;
            }
            if (boundaryBuilder!= null){
                 if (setUpper){
                    boundaryBuilder.setUpperGrid(baseContainer);
                 }else{
                    boundaryBuilder.setLowerGrid(baseSurface);
                 }
            } else {
                boundaryBuilder = new LayerListener(getName());
                String hex = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
                boundaryBuilder.setLineColor(palette.colorForKey(hex));
                if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                    boundaryBuilder.setVisible(true);
                }

                if (setUpper){
                    boundaryBuilder.setUpperGrid(baseContainer);
                 }else{
                    boundaryBuilder.setLowerGrid(baseSurface);
                 }
            }

            // Bounds are recalculated over all current surfaces.
            recalculateBounds();

           // After an upper grid, the lower grid is loaded from the source path of the new
           // LayerListener's spatial index. loadSecondary calls back with false, so this does not
           // recurse.
           if (setUpper && label2 != null){
               loadSecondary(label2);
           }
        }
    }

    @Override
    public final void setSelection(Object layerItem) {
        // A non-null layout item is loaded into the panel; it must be a UnitLayout.
        if (layerItem != null && controlPanel != null) {
                controlPanel.loadSettings((UnitLayout) layerItem);// Update Panel
        }
    }

    /**
     * Collects the lines drawn with the base. A unit that is not covered gets the upstream fault
     * lines at its lines in baseContours. A covered one gets lens polylines: its own in
     * pendingShells and the previous unit's in baseContours. The bounds are recalculated
     * afterwards.
     */
    public final void refreshHitTests() {

         if (!isCovered()) {
            baseContours = TinModelBuilder.collectUpstreamFaults(neighbour, getMeshPoints());
            recalculateBounds();
        }else {
        pendingShells = TinModelBuilder.collectLensPoints(lines, TinModelBuilder.collectLayerFaults(getName()), getName());
        baseContours = TinModelBuilder.collectLensPoints(lines, TinModelBuilder.collectLayerFaults(TinModelBuilder.getProject().getPreviousUnit(getName())), getName());
        recalculateBounds();
        }
    }

    /**
     * Collects the fault polylines shown with this unit and widens bounds over them.
     * recalculateBounds runs first because it resets bounds; the polylines then widen only x and
     * y, null points are skipped, and worldInfo follows the result. For a covered unit allPoints
     * comes from the previous unit and pendingBases from this one.
     */
    public final void computeBounds() {
        if (isCovered()) {
            allPoints = TinModelBuilder.collectLayerFaults(TinModelBuilder.getProject().getPreviousUnit(getName()));
            pendingBases = TinModelBuilder.collectLayerFaults(getName());
        } else {
            allPoints = TinModelBuilder.collectLayerFaults(getName());
        }
        recalculateBounds();

        if (allPoints != null && allPoints.size() > 0) {
            for (int i = 0; i < allPoints.size(); i++) {
                Vector vecCords = (Vector) allPoints.get(i);

                for (int k = 0; k < vecCords.size(); k++) {
                    Point3d transportBox = (Point3d) vecCords.get(k);
                    if (transportBox != null) {
                        if (transportBox.x > bounds.maxX) {
                            bounds.maxX = (float) transportBox.x;
                        }
                        if (transportBox.x < bounds.minX) {
                            bounds.minX = (float) transportBox.x;
                        }
                        if (transportBox.y > bounds.maxY) {
                            bounds.maxY = (float) transportBox.y;
                        }
                        if (transportBox.y < bounds.minY) {
                            bounds.minY = (float) transportBox.y;
                        }
                    }
                }
            }
        }

        if (pendingBases != null && pendingBases.size() > 0) {
            for (int i = 0; i < pendingBases.size(); i++) {
                Vector vecCords = (Vector) pendingBases.get(i);

                for (int k = 0; k < vecCords.size(); k++) {
                    Point3d transportBox = (Point3d) vecCords.get(k);
                    if (transportBox != null) {
                        if (transportBox.x > bounds.maxX) {
                            bounds.maxX = (float) transportBox.x;
                        }
                        if (transportBox.x < bounds.minX) {
                            bounds.minX = (float) transportBox.x;
                        }
                        if (transportBox.y > bounds.maxY) {
                            bounds.maxY = (float) transportBox.y;
                        }
                        if (transportBox.y < bounds.minY) {
                            bounds.minY = (float) transportBox.y;
                        }
                    }
                }
            }
        }
        //get all BaseMap Points and calculate worldInfo
        worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1,
                (float) (bounds.maxX - bounds.minX),
                (float) (bounds.maxY - bounds.minY));
    }

    /**
     * Sets the same linked layer name as setLabel.
     */
    public void setTitle(String name) {
        this.label = name;
    }

    /**
     * add true appends p to lines and reloads the whole list; false loads p alone and leaves lines
     * untouched.
     */
    public final void addUnits(Vector p, boolean add) {
        // Either way, setLines then runs over the final list, removing short lines and widening
        // bounds.
        if (add) {
            if (lines == null) {
                lines = new Vector();
            }
            for (int i = 0; i < p.size(); i++) {
                lines.add(p.get(i));
            }
            setLines(lines);
        } else {
            setLines(p);
        }
    }

    public final void setProgressBar(JProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Chooses what write and writeObject put out: the polygons and lines, the base, the top.
     */
    public void setExportFlags(boolean exportGeometry, boolean exportBase, boolean exportTop) {
        this.exportGeometry = exportGeometry;
        this.exportBase = exportBase;
        this.exportTop = exportTop;
    }

    /**
     * Stores the lines and widens bounds over their points. The type of each line's first point
     * decides whether all its points are read as Float or Double points. bounds must exist, and it
     * only grows here.
     */
    @Override
    public final void setLines(Vector drawable) {
        this.lines = drawable;

        /**
         * remove single clicks Points
         */
        if (drawable != null && drawable.size() > 0) {
            // The given Vector itself becomes lines and is edited in place. Example: lines of
            // sizes 1, 3 and 1 leave only the 3-point line, since g-- makes the loop check the
            // same index again after each removal.
            for (int g = 0; g < this.lines.size(); g++) {
                if (((Vector) this.lines.get(g)).size() < 2) {
                    lines.removeElementAt(g);
                    g--;
                }
            }

            for (int m = 0; m < drawable.size(); m++) {
                Vector all = (Vector) drawable.get(m);
                for (int i = 0; i < all.size(); i++) {

                    if (all.get(0) instanceof Point2D.Float) {
                        Point2D.Float transport = (Point2D.Float) all.get(i);
                        if (transport.x > bounds.maxX) {
                            bounds.maxX = transport.x;
                        }
                        if (transport.x < bounds.minX) {
                            bounds.minX = transport.x;
                        }
                        if (transport.y > bounds.maxY) {
                            bounds.maxY = transport.y;
                        }
                        if (transport.y < bounds.minY) {
                            bounds.minY = transport.y;
                        }
                    }else {
                        Point2D.Double transport = (Point2D.Double) all.get(i);
                        if (transport.x > bounds.maxX) {
                            bounds.maxX = transport.x;
                        }
                        if (transport.x < bounds.minX) {
                            bounds.minX = transport.x;
                        }
                        if (transport.y > bounds.maxY) {
                            bounds.maxY = transport.y;
                        }
                        if (transport.y < bounds.minY) {
                            bounds.minY = transport.y;
                        }
                    }
                }
            }
            worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1,
                    (float) (bounds.maxX - bounds.minX),
                    (float) (bounds.maxY - bounds.minY));
        }
    }

    /**
     * Stores a triangle list as the base TIN (setUpper true) or as the top (false). The field is
     * cleared first and a new mesh is built, so a null list or one of fewer than three vertices
     * leaves that surface empty. A base of a unit not listed in the project is labelled with the
     * previous unit's name. The side's render buffer, the wall and its vertices are then dropped,
     * the LayerListener gets the new surface, isolines are sliced when shown, and boundingBox is
     * rebuilt over both meshes.
     */
    public final void setUnits(Point3d[] tristrip, boolean setUpper) {
        loading = false;
        clearLineCache();
        if (setUpper) {
            baseClip = null;
            outlineRings = null;
        } else {
            lowerCurveRef = null;
        }
        if (tristrip != null && tristrip.length > 2) {

            if (setUpper) {
                if (baseClip != null) {
                    baseClip.setTrianglesFiltered(tristrip);
                } else {
                    if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                        baseClip = new TriangleMesh(tristrip, TinModelBuilder.getProject().getPreviousUnit(
                                getName()), true);
                    } else {
                        baseClip = new TriangleMesh(tristrip, getName(), true);
                    }

                }

                outputCurves = baseClip.getTriangleVertices();
                // Boundary lines are joined into rings for the 2D fill.
                outlineRings = GeometryUtil.joinLines(baseClip.getBoundaryLines());
                if (boundaryBuilder != null) {
                    boundaryBuilder.setUpperSurface(baseClip);
                } else {
                    boundaryBuilder = new LayerListener(getName());
                    String hex = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);

                    boundaryBuilder.setLineColor(palette.colorForKey(hex));
                    if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                        boundaryBuilder.setVisible(true);
                    }
                    boundaryBuilder.setUpperSurface(baseClip);
                }
            } else {
                if (lowerCurveRef != null) {
                    lowerCurveRef.setTrianglesFiltered(tristrip);
                } else {
                    lowerCurveRef = new TriangleMesh(tristrip, getName(), true);
                }
                if (boundaryBuilder != null) {
                    boundaryBuilder.setLowerSurface(lowerCurveRef);
                } else {
                    boundaryBuilder = new LayerListener(getName());
                    String hex = TinModelBuilder.getProject().getAttributeValue(getName(), MainApp.selectedAttribute);
                    boundaryBuilder.setLineColor(palette.colorForKey(hex));
                    if (TinModelBuilder.getProject().indexOfUnit(getName()) == -1) {
                        boundaryBuilder.setVisible(true);
                    }
                    boundaryBuilder.setLowerSurface(lowerCurveRef);
                }
            }

            if (setUpper) {
                if (baseMesh != null) {
                    baseMesh.release();
                }// del mesh Buffer
                baseMesh = null;
                baseVertices = null;
            } else {
                if (topMesh != null) {
                    topMesh.release();  // del mesh Buffer
                }
                topMesh = null;
                baseSamples = null;
            }
            extraVertices = null;

            if (bottomGridCursor != null) {
                bottomGridCursor.release();  // Clean Surface when Base New
            }
            bottomGridCursor = null;
            if (debug) {
                System.out.println("Resource Object erstellt");
            }
            // bounds grows over the new surface here and is not reset, so it only widens.
            if (setUpper) {
                if (baseClip != null) {
                    expandBounds(baseClip.getTriangleVertices());
                }
            } else if (lowerCurveRef != null) {
                expandBounds(lowerCurveRef.getTriangleVertices());
            }
            //World MAximum erstellen.
            worldInfo = new WorldInfo(bounds.minX, bounds.maxY, 1, 1,
                    (float) (bounds.maxX - bounds.minX),
                    (float) (bounds.maxY - bounds.minY));

            // Isolines are sliced into activeContours only for the side shown: a base change in
            // surface mode 0, a top change in the other modes. A grid of the same side wins over
            // the TIN.
            if (this.controlPanel.isIsolinesSelected()) {

                if (controlPanel.getSurfaceMode() == 0) {
                    if (setUpper) {
                        if (baseClip != null) {
                            activeContours = sliceFromMesh(baseClip);
                        }
                        if (baseContainer != null) {
                            activeContours = sliceFromSurface(baseContainer);
                        }
                    }
                } else if (!setUpper) {
                    if (lowerCurveRef != null) {
                        activeContours = sliceFromMesh(lowerCurveRef);
                    }
                    if (baseSurface != null) {
                        activeContours = sliceFromSurface(baseSurface);
                    }
                }
            }

            // reset the boundingBox and grow it over both meshes
            boundingBox = new BoundingBox(9.999999944957273E32,
                    9.999999944957273E32,
                    9.999999944957273E32,
                    -9.999999944957273E32,
                    -9.999999944957273E32,
                    -9.999999944957273E32);
            // Starting from the limits of about 1e33 above, the first vertex sets each limit. Both
            // meshes are added, so the boundingBox covers both surfaces whichever side changed.
            if (baseClip != null) {
                expandBounds(baseClip.getTriangleVertices());
            }
            if (lowerCurveRef != null) {
                expandBounds(lowerCurveRef.getTriangleVertices());
            }

        }

    }

    /**
     * Top counterpart of openPath: it loads, cuts and samples a grid the same way and stores it as
     * the top with setMap. The path is remembered before loading, and an invalid file or -1 from
     * the window count returns without changing the top.
     */
    public void loadSecondary(String Path) {

        Path = FileNameUtils.resolvePath(Path.replaceAll("file://", ""));

        this.label2 = Path;

        if (Path != null) {

            ElevationGrid grid = new ElevationGrid(Path, false);
            if (!grid.valid) {
                return;
            }
            int rcCount = grid.getPointCount();
            if (clipBounds != null) {
                rcCount = grid.countCellsInBox(clipBounds.minX,
                        clipBounds.minY, clipBounds.maxX, clipBounds.maxY);
                if (rcCount == -1) {
                    return;
                }
            }

            // pick the smallest sampling step that brings the cell count under the limit
            int subGridSize = 1;
            // Example: 5,000,000 cells with a limit of 1,000,000 end at step 3, since 5,000,000 /
            // 9 = 555,555 passes and 5,000,000 / 4 = 1,250,000 does not.
            if (rcCount > MainApp.maxGridSize) {

                if (rcCount / (60 * 60) < MainApp.maxGridSize) {
                    subGridSize = 60;
                }
                if (rcCount / (50 * 50) < MainApp.maxGridSize) {
                    subGridSize = 50;
                }
                if (rcCount / (40 * 40) < MainApp.maxGridSize) {
                    subGridSize = 40;
                }
                if (rcCount / (30 * 30) < MainApp.maxGridSize) {
                    subGridSize = 30;
                }
                if (rcCount / (20 * 20) < MainApp.maxGridSize) {
                    subGridSize = 20;
                }
                if (rcCount / (10 * 10) < MainApp.maxGridSize) {
                    subGridSize = 10;
                }
                if (rcCount / (9 * 9) < MainApp.maxGridSize) {
                    subGridSize = 9;
                }
                if (rcCount / (8 * 8) < MainApp.maxGridSize) {
                    subGridSize = 8;
                }
                if (rcCount / (7 * 7) < MainApp.maxGridSize) {
                    subGridSize = 7;
                }
                if (rcCount / (6 * 6) < MainApp.maxGridSize) {
                    subGridSize = 6;
                }
                if (rcCount / (5 * 5) < MainApp.maxGridSize) {
                    subGridSize = 5;
                }
                if (rcCount / (4 * 4) < MainApp.maxGridSize) {
                    subGridSize = 4;
                }
                if (rcCount / (3 * 3) < MainApp.maxGridSize) {
                    subGridSize = 3;
                }
                if (rcCount / (2 * 2) < MainApp.maxGridSize) {
                    subGridSize = 2;
                }
            }
            // Same cut as in openPath: the widened full boundingBox without a window, the window
            // otherwise.
            if (subGridSize != 1 && clipBounds == null) {
                grid = grid.subGrid(
                        grid.getOriginX() - 1.0,
                        grid.getOriginY() - 1.0,
                        grid.getMaxX() + 1.0, grid.getMaxY() + 1.0, subGridSize);
            } else if (clipBounds != null) {
                grid = grid.subGrid(clipBounds.minX,
                        clipBounds.minY, clipBounds.maxX, clipBounds.maxY, subGridSize);
            }
            setMap(grid, false);
        }
    }
}
