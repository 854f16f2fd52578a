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
import app.math.Segment;
import app.model2.MeshGenerator;
import app.model2.TinModelBuilder;
import app.render.VertexBatch;
import app.ui2.ColorRamp;
import app.ui2.GeometryUtil;
import app.ui2.LegendPanel2;
import app.ui2.PolygonSet;
import contour.ElevationGrid;
import contour.IsopachMap;
import contour.TriangleMesh;

/**
 * A geological unit layer with a base and a top surface, each held either as a grid or as a TIN,
 * plus its popup menu and legend window.
 */
public final class GeologicalUnit extends Layer  {
	Vector sectionLines = null;
	private JMenuItem showCurveItem = null;
	private Vector baseContours2 = null;
	private VertexBatch baseMesh = null;
	private VertexBatch bottomGridHandle = null;
	private TriangleMesh outlineMesh = null;
	private ElevationGrid baseContainer = null;
	private String baseGridFile = null;
	TriangleMesh baseClip = null;
	private float contourOffset = 0.0f;
	private JMenuItem cleanupMenuItem = null;
	private JMenuItem editUnitItem = null;
	private Vector cachedPoints = null;
	private Vector contourCache = null;
	private float []colorBuffer = {0.5f, 0.5f, 0.5f, 1.0f};
	private JMenuItem menuItem;
	private boolean debug=false;
	private JMenu advancedMenu = null;
	JMenuItem addPointsItem;
	private int defaultLimit = 99999;
	private JMenuItem insertMenuItem = null;
	private JMenuItem deleteItem;
	Vector areaResults = null;
	Vector forwardNames = null;
	Vector crossings = null;
	Vector forwardEntries = null;
	private JMenuItem gridMenuItem = null;
	LayerSelectionDialog clipper = null;
	String label = null;
	private Vector clippedRings = null;
	private MeshGenerator boundaryGraph = null;
	private boolean loading = false;
	private TriangleMesh currentGraph;
	private TriangleMesh clipper2;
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
	private int selectedIndex = -1;
	private JMenuItem isolineExportMenuItem;
	private JMenuItem copyIsolinesMenuItem;
	private int highlightIndex = -1;
	private Color baseColor = Color.gray;
	Vector pointData = null;
	private ColorRamp colorRamp = null;
	Vector outlineRings = null;
	PolygonSet basePolygons = null;
	LayerSettingsDialog controlPanel = null;
	JFrame legendFrame = null;
	private ColorRamp topColorRamp = null;
	private Vector baseIsolines = null;
	private Vector topIsolines = null;
	private Vector isolineValues = null;
	private Vector isolineLabels = null;
	private JProgressBar progressBar = null;
	private ColorRamp thicknessColorRamp = null;
	private Point3d[] outlinePoints = null;
	Segment[] segments = null;
	private Vector pointList = null;
	GeologicalUnit neighbour = null;
	boolean calculated = false;
	private Vector thicknessValues = null;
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
	IsopachMap isopachMap = null;
	private float topContourOffset = 0.0f;
	private Vector thicknessContours = null;
	private VertexBatch thicknessMesh = null;

	public GeologicalUnit(String name, LayerSettingsDialog controlPanel) {
		this.controlPanel = controlPanel;
		properties = new UnitCalculationSettings();
		this.controlPanel.register(this);
		this.settings  = DefaultSettings.g;
		// The unit starts as its own neighbour; this value is where the search for preceding grids
		// and TINs begins.
		neighbour=this;
		    
		this.name = name;

		// separate legend window, hidden until requested
		legendFrame = new JFrame(getName());
		legendPanel = new LegendPanel2();
		legendPanel.setTitle(MainApp.localize("Legende")+" : "+getName());
		JScrollPane pane = new JScrollPane(legendPanel);
		legendFrame.getContentPane().add(pane, "Center");
		legendFrame.setSize(MainApp.sizeUnit*25, MainApp.sizeUnit*30);
		legendFrame.setVisible(false);
		legendFrame.setIconImage(MainApp.appIcon);
		legendFrame.getContentPane().validate();
	}
	/**
	 * If both a grid and a TIN are set, the TIN is applied second and replaces the grid's mesh and
	 * vertices. The old batch is released before each replacement.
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
	 * Returns null for a null grid or when no edge polylines are produced. Otherwise the result is
	 * a new Vector.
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
	 * Fixed-point rings come before contours in the result. Edges are built on the TIN before
	 * either list is read.
	 */
	private static Vector validTinValues(TriangleMesh tinClip) {

		if(tinClip!=null){			       
			Vector result = new Vector();

			tinClip.buildEdges();
			
			Vector l1 = tinClip.getFixedPoints(); Vector l2 = tinClip.getContours();

			Vector allContours = new Vector();
			
			for(int i=0;i<l1.size();i++){
				allContours.add(l1.get(i));
			}
			for(int i=0;i<l2.size();i++){
				allContours.add(l2.get(i));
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
	  * Projects each fixed-point ring of the base TIN to 2D by dropping z. The polylines are left
	  * untouched when there is no TIN or no ring.
	  */
	 public void updateBaseOutline() {
		 
	  		if(baseClip!=null){			       
				Vector r = baseClip.getFixedPoints();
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
	  	      
	  	      if(displayList.size()>0){
	  	          setPolylines(displayList);
	  	      }

	  	  	}	  		
	 }

	/**
	 * Rebuilds the popup on every call. Most editing and export items are left out in the reader
	 * edition, and several start disabled until data exists.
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
	    recalculate.addActionListener(new ReUnitsAction(this));
	    if(!MainApp.isReaderEdition){
	    	popupMenu.add(recalculate);
	    }
	    
	    // bind 2D geometry item
	    JMenuItem downloadGeometry = new JMenuItem(MainApp.localize("Geometry2D anbinden"));
	    downloadGeometry.addActionListener(new Geometry2DAssignListener(this));
	    if(!MainApp.isReaderEdition){
	    	popupMenu.add(downloadGeometry);
	    }
	    
	    insertMenuItem = new JMenuItem(MainApp.localize("Einfuegen"));
	    insertMenuItem.addActionListener(new InsertListener(this));
	    if(!MainApp.isReaderEdition){
	    	popupMenu.add(insertMenuItem);
	    }
	    
	    //collect volume & area
	    showCurveItem = new JMenuItem(MainApp.localize("Volumen und Flaeche"));
	    showCurveItem.addActionListener(new VolumeAreaListener(this));

	    popupMenu.add(showCurveItem);

	    //Erweitert ->	
	    advancedMenu = new JMenu(MainApp.localize("Erweitert"));
	    if(!MainApp.settingsLoaded){
	    	popupMenu.add(advancedMenu);
	    	MainApp.menuItems.add(advancedMenu);
	    }
	   
	    //Schichtflaechen berechnen
	    JMenuItem sectionSurface = new JMenuItem(MainApp.localize("Schichtflaechen berechnen"));
	    sectionSurface.addActionListener(new LayerSurfaceListener(this));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(sectionSurface);
	    }
	    
	    //Schichtoberflaeche berechnen
	    deleteItem = new JMenuItem(MainApp.localize("Schichtoberflaeche berechnen"));
	    deleteItem.addActionListener(new ShellSurfaceListener(this));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(deleteItem);
	    }
	    
	    
	    if(!MainApp.isReaderEdition){
	    	if(MainApp.isRecordingMacro) advancedMenu.addSeparator();
	    	
	    }
	    
	    //clean up item
	    cleanupMenuItem = new JMenuItem(MainApp.localize("Top-Base bereinigen"));
	    cleanupMenuItem.addActionListener(new CleanupListener(this));
	    cleanupMenuItem.setEnabled(false);
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(cleanupMenuItem);
	    }
		    
	    //virtual erosion
	    editUnitItem = new JMenuItem(MainApp.localize("Virtuelle Erosion berechnen"));
	    editUnitItem.addActionListener(new ErosionListener(this));
	    editUnitItem.setEnabled(false);
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(editUnitItem);
	    }
	    
	    if(!MainApp.isReaderEdition && MainApp.isRecordingMacro){    
	    	advancedMenu.addSeparator();
	    }
		    
	    //topological subsurface calculation
	    JMenuItem newBtn = new JMenuItem(MainApp.localize("Topologische Schichtunterflaechenberechnung"));
	    newBtn.addActionListener(new SubsurfaceListener(this));
	    if(!MainApp.isReaderEdition && MainApp.isRecordingMacro){
	    	advancedMenu.add(newBtn);
	    }
	    
	    //fault lines on layer
	    JMenuItem faultsItem = new JMenuItem(MainApp.localize("Stoerungsverlauf auf Schicht berechnen"));
	    faultsItem.addActionListener(new ExecuteAction(this));
	    
	    //TinToGrid
	    JMenuItem toGrid= new JMenuItem(MainApp.localize("In Grids wandeln"));
	    toGrid.addActionListener(new ConvertToGridsAction(this));
	    if(!MainApp.isReaderEdition){    
	    	advancedMenu.addSeparator();
	    }

	    //import base Grid
	   JMenuItem gridout8 = new JMenuItem(MainApp.localize("Grid importieren : base"));
	   gridout8.addActionListener(new ImportBaseGridAction(this));
	   MainApp.menuItems.add(gridout8);
	   advancedMenu.add(gridout8);
	    //import top grid
	   JMenuItem gridout9 = new JMenuItem(MainApp.localize("Grid importieren : top"));
	   gridout9.addActionListener(new ImportTopGridAction(this));
	   advancedMenu.add(gridout9);
	  
    //import base TIN
   JMenuItem gridout10 = new JMenuItem(MainApp.localize("TIN importieren : base"));
   gridout10.addActionListener(new EnableOptionAction(this));
   advancedMenu.add(gridout10);
    //import top TIN
   JMenuItem gridout11 = new JMenuItem(MainApp.localize("TIN importieren : top"));
   gridout11.addActionListener(new DisableOptionAction(this));
   MainApp.menuItems.add(gridout11);
   advancedMenu.add(gridout11);
	    
   if(!MainApp.isReaderEdition){    
    advancedMenu.addSeparator();
}
	     
      	//export GRid base and top
	    exportGridMenuItem = new JMenuItem(MainApp.localize("Export Base & Top als GRID"));
	    exportGridMenuItem.addActionListener(new SaveGridDialogAction(this));
	    if(!MainApp.settingsLoaded && !MainApp.isReaderEdition){
	    	advancedMenu.add(exportGridMenuItem);
	    }
	   
		//export TIN base and top
	    exportTinMenuItem = new JMenuItem(MainApp.localize("Export Basis & Top als TIN"));
	    exportTinMenuItem.addActionListener(new TinExportAllListener(this));
	    if(!MainApp.settingsLoaded && !MainApp.isReaderEdition){
	    	advancedMenu.add(exportTinMenuItem);
	    }
	    //export shell to TIN
	    exportShellMenuItem = new JMenuItem(MainApp.localize("Export der Schicht (Shell) als TIN"));
	    exportShellMenuItem.addActionListener(new TinExportSingleListener(this));
	    if(!MainApp.isReaderEdition){
	    	if(!MainApp.settingsLoaded){
	    		advancedMenu.add(exportShellMenuItem);	    		
	    	}
	    }
		// export base/top to XYZ
	    exportXyzMenuItem = new JMenuItem(MainApp.localize("Export Base/Top als XYZ-Datei"));
	    exportXyzMenuItem.addActionListener(new PointExportListener(this));
	    if(!MainApp.isReaderEdition && !MainApp.settingsLoaded){
	    	if(MainApp.isLoading){advancedMenu.add(exportXyzMenuItem);}
	    }
	    
	    //export contour lines for base and top
	    if(isolineExportMenuItem==null){
		    isolineExportMenuItem = new JMenuItem(MainApp.localize("Export der Isolinien als Shape-Datei"));
		    isolineExportMenuItem.addActionListener(new RefreshListener2(this));
		    if(!MainApp.isReaderEdition){
		    	advancedMenu.add(isolineExportMenuItem);
		    }
		    isolineExportMenuItem.setEnabled(false);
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
	  
	    menuItem = new JMenuItem(MainApp.localize("Parameter selektieren"));
	    if(!MainApp.isReaderEdition){
	    	advancedMenu.add(menuItem);
	    }
	    menuItem.addActionListener(new VoronoiParameterListener(this));
   	    
	    // define layer parameters
	    JMenuItem bhGridItem = new JMenuItem(MainApp.localize("Parameter/Schichtdaten aus Bohrungen selektieren"));
	    if(MainApp.isDialogOpen){
	    	if(!MainApp.isReaderEdition){
	    		advancedMenu.add(bhGridItem);
	    	}
	    }
	    bhGridItem.addActionListener(new ParameterQuabebexListener(this));

	    gridMenuItem = createLegendItem();
	    popupMenu.add(gridMenuItem);

	    // A heavyweight popup, so it is not hidden behind heavyweight AWT components.
	    popupMenu.setLightWeightPopupEnabled(false);
	    return popupMenu;
	}

	/**
	 * Does nothing when the project already holds a layer with this unit's name. A base TIN takes
	 * precedence over a base grid.
	 */
	public void recalculate() {
		
		if(TinModelBuilder.getProject().hasLayerNamed(this.getName())){ return;}
		if(baseClip!=null){
			this.calculateTopFromTin();
		}
		else {
		this.calculateTopFromGrid();}				

	}
	public void calculateTopFromGrid() {
		if(baseContainer!=null){
			TinModelBuilder.refreshUnitLists();
			
			Vector grids =null;	
			//Collect base grids from preceding curves 
			grids = TinModelBuilder.collectPrecedingGrids(neighbour);
			
			
			ElevationGrid theMap = null;
				// With no active layer, theMap stays null and the method returns below. If the
				// active layer is not a height grid, nothing is calculated.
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
			ElevationGrid top = new ElevationGrid(theMap.getXCoords(),theMap.getYCoords(), theMap.getOriginX(), theMap.getOriginY(), theMap.getRawValues());
			float []arr = top.getRawValues();
			for(int i=0;i<arr.length;i++){
				arr[i]=1.0E33f;
			}
			// The DTM and the base must have the same cell count, because cells are matched by
			// index alone.
			if((arr.length)!=(baseContainer.getRawValues().length)){
				System.out.println("DTM grid size is not equal base grid size "+getName());
				System.out.println("No top grid calculated");
				return;
			}
			// Cells hold 1.0E33 until a grid lowers them, so the top is the cell-wise minimum over
			// the DTM and all preceding grids. For example, DTM 120 and a preceding base at 95
			// give 95. Values of 1e32 and above count as no data, and a cell stays 1.0E33 where no
			// grid is defined.
			for(int j=grids.size()-1;j>=0;j--)
			{
				if(grids.get(j) instanceof ElevationGrid){
					ElevationGrid curveGrid = ((ElevationGrid)grids.get(j));
					for(int i=0;i<arr.length;i++){
								// A grid only lowers a cell where the base is defined too, so the
								// top never covers cells the base lacks. Index i must mean the
								// same cell in every grid.
								if(baseContainer.getRawValues()[i]<1e32f && curveGrid.getRawValues()[i]<1e32f){ 
							if( curveGrid.getRawValues()[i]<top.getRawValues()[i]) { 
								top.getRawValues()[i] = curveGrid.getRawValues()[i];
							}
						}
					}
				}
			}
			// The masks come from the base so that the top is drawn over the same cells and
			// triangles.
			top.setMask(baseContainer.getCellMask());
			top.setTriangleMaskA(baseContainer.getTriangleMaskA());
			top.setTriangleMaskB(baseContainer.getTriangleMaskB());
			top.refresh();
			this.setMap(top,false);
		}		
	}
	/**
	 * Builds the top as a patchwork of TINs clipped to the base outline. The last TIN in the list
	 * is clipped first; each TIN's area is then cut out of the remaining polygon, so earlier
	 * entries only fill what is still uncovered.
	 */
	private void calculateTopFromTin() {
		if(baseClip!=null){	
		TinModelBuilder.refreshUnitLists();
		Vector rings = new Vector();
		Vector m1 =baseClip.getFixedPoints(); 
		PolygonSet ps = new PolygonSet(m1);
		Vector grids =null;	
		PolygonSet mask = null;
		//Collect base tins from preceding curves 
		grids = TinModelBuilder.collectPrecedingTins(neighbour);
			
			
		// A DTM that is a TIN goes to index 0 and so fills last. Unlike the grid path, any other
		// active layer is ignored and the calculation still runs.
		if(MainApp.getActiveLayer()!=null){
			Layer sl = MainApp.getActiveLayer();
				if(sl instanceof TinViewObject){
					grids.insertElementAt(((TinViewObject)sl).getTin(), 0);//insert dgrid at first
				}
		}
		
		System.out.println("Calculation top of -> "  + this.getName() ); 
			
			for(int j=grids.size()-1;j>=0;j--){
				if(grids.get(j) instanceof TriangleMesh){
					TriangleMesh curveTin = ((TriangleMesh)grids.get(j));
					System.out.println("clipping tin :"+curveTin.getCoordinateDefName());
					Vector rim = curveTin.clipToPolygon(ps, false);
					if(rim!=null){
						Point3d[] ring = (Point3d[]) rim.get(0);
						if(ring !=null){
							// Only the first clipped ring is used, and only if it has at least
							// three points.
							if(ring.length>2){
								rings.add(ring);
							}
						}
						mask = curveTin.getDrawer(); 
						// After index 0 nothing else is clipped, so the remaining polygon is not
						// reduced any further.
						if(j>0){

							ps = ps.subtract(mask); 
						}
						// Once the whole outline is covered, the remaining TINs are skipped.
						if(ps==null){break;}
					}
						 
				}
			}
			// If no TIN overlapped the outline, the current top is left as it is.
			if(rings.size()>0){
				this.setMap(GeometryUtil.joinPolygons(rings), false);
				}
		}		
		
	}
	/**
	 * Same order as for the base: a top TIN overrides a top grid, and the previous batch is
	 * released first.
	 */
	private void updateTopSource() {
		if(topContainer!=null){
			
			   if(topMesh!=null){
				   topMesh.release();
			   }
			   topMesh =topContainer.buildMesh(); 
			   topVertices =  validGridValues(topContainer);
		}
		if(topClip!=null){
			   if(topMesh!=null){
				   topMesh.release();
			   }
			   topMesh =topClip.toRenderBuffer(false); 
			   topVertices =  validTinValues(topClip);
		}	
		
	}
}
