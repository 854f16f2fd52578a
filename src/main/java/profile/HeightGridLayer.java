/*
 * Shows an elevation grid as a map layer: contour polylines and an optional colored image in the
 * 2D view, and a shaded surface plus contour lines in the OpenGL view. setData takes a
 * SurfaceImage, usually from the grid options dialog, and derives the grid, the x/y/z bounds and
 * the dialog from it. reloadGrid, refresh and the two interval methods then rebuild the ColorRamp
 * and the isoline list that draw and draw3d read. The GPU mesh in gridBuffer is built lazily by
 * draw3d, and is released by dispose and setBounds. Each popup menu item is wired to an action
 * listener that receives this layer.
 */
package profile;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.BorderLayout;
import java.awt.Color;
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
import app.GridLayout2;
import app.filter.ui.DimensionDialog;
import app.ui2.BoundingBox;
import app.ui2.ColorRamp;
import app.ui2.FileNameUtils;
import app.ui2.LegendPanel2;
import app.ui2.LogEntry;
import app.ui2.PointDataStatistics;
import app.ui2.WorldInfo;
import app.dialog.DescriptiveStatisticsDialog;
import app.dialog.GridOptionsDialog;
import app.dialog.SmoothingDialog;
import app.math.Point3d;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import contour.ElevationGrid;
import contour.SurfaceImage;

/**
 * A Grid View Object : List of isolines aswell as a 3D view of it
 * 
 * 
 */
public class HeightGridLayer extends Layer {

	/**
	 * Scratch RGBA array reused by draw3d for shader uniforms and material colors;
	 * getRGBColorComponents fills only the first three entries, so draw3d sets the alpha entry
	 * itself each time.
	 */
	private float[] colorBuffer = new float[]{0.5f,0.5f,0.5f,1.0f};

	/**
	 * GPU mesh built from grid by rebuildGrid; null means it is not built yet or was released, and
	 * draw3d then rebuilds it.
	 */
	private VertexBatch gridBuffer = null;

	/**
	 * The grid this layer displays, replaced by every setData call; SaveGridAction reads it
	 * directly to save the grid.
	 */
	ElevationGrid grid = null;
	private ElevationGrid referenceGrid = null;

	// contours:

	private JPopupMenu popupMenu = null;

	// it's isolines
	private Vector isolines = null;

	// for the legend dialog :

	JFrame legendFrame = null;

	/**
	 * Points at isolines during a contour pass: a Vector of (Float level, Vector of paths) pairs,
	 * where each path is a Vector of Point3d.
	 */
	Vector activeIsolines = null;

	// a panel showing the numeric values or the color gradient
	LegendPanel2 legendPanel = null;

	// popup menu items

	private JMenuItem legendItem = null;
	private JMenuItem smoothItem = null;
	
	private JMenuItem copyIsolinesItem = null;
	
	SmoothingDialog controller = null;
	
	private JMenuItem filterItem = null;
	
	private GridOptionsDialog optionsDialog = null;

	// copied from optionsDialog after optionsDialog finished
	GridLayout2 style = null;
	/**
	 * Maps a contour level to its color; rebuilt whenever an interval is applied and read by both
	 * draw methods, so contours need one of those calls before they can be drawn.
	 */
	private ColorRamp intervalScale = null;
	
	
	// data & geo-reference info (as returned by the grid loader)
	private SurfaceImage data;
	
	// the interval the isolines were calculated for
	private float currentInterval = 0f;

	/**
	 * Geo bounds of the current SurfaceImage, set in setData and used there to fill the x/y
	 * bounds.
	 */
	private WorldInfo range;
	
	private JMenuItem statsItem = null;
	
	PointDataStatistics legend = null;
	
	DescriptiveStatisticsDialog window = null;

	private DimensionDialog filterDialog = null;

	/**
	 * Sets the layer kind and name and builds the legend window, which stays hidden until shown;
	 * the legend title uses the name as it is at construction time.
	 */
	public HeightGridLayer(String name) {
		kind = ElementKind.RASTER;
		this.name = name;

		legendFrame = new JFrame(MainApp.getAppTitle());
		legendPanel = new LegendPanel2();
		legendPanel.setTitle(MainApp.localize("Legende") + " : "+getName());

		JScrollPane scrollSurface = new JScrollPane(legendPanel);
		legendFrame.getContentPane().add(scrollSurface, BorderLayout.CENTER);

		legendFrame.setSize(300, 500);
		legendFrame.setVisible(false);
		legendFrame.setIconImage(MainApp.logoImage);

		legendFrame.getContentPane().validate();

	}

	 
	/**
	 * The menu is built once and cached, so the edition flags are read only on the first call. The
	 * save item appears only when neither isReaderEdition nor hideEditAndExport is set; the smooth
	 * and copy items are left out in the reader edition.
	 */
	public JPopupMenu buildPopupMenu() {
		
		if(popupMenu!=null)return popupMenu;

		popupMenu = new JPopupMenu("- Hoehenraster-Karte -");

		popupMenu.setBorderPainted(true);
		
		

		popupMenu.add(createSettingsItem());
		
		legendItem=createLegendItem();
		popupMenu.add(legendItem);
		

		JMenuItem saveItem = new JMenuItem(MainApp
				.localize("Raster speichern"));
		saveItem.addActionListener(new SaveGridAction(this));
		if (!MainApp.isReaderEdition && !MainApp.hideEditAndExport)
			popupMenu.add(saveItem);
		
		
		
		smoothItem=createSmoothItem();
		if (!MainApp.isReaderEdition)
			popupMenu.add(smoothItem);
		
		
		statsItem=createStatsItem();		
		popupMenu.add(statsItem);
		
		filterItem=createFilterItem();
		popupMenu.add(filterItem);
		
		copyIsolinesItem = new JMenuItem(MainApp.localize("Isolinien kopieren"));
		copyIsolinesItem.addActionListener(new ApplySelectionsAction(this));
		if (!MainApp.isReaderEdition)
			popupMenu.add(copyIsolinesItem);
		
		
		
		// A heavyweight popup can appear above heavyweight components such as an OpenGL canvas,
		// which a lightweight popup would be drawn beneath.
		popupMenu.setLightWeightPopupEnabled(false);

		return popupMenu;

	}
	
	

	/**
	 * Releases the grid's previous mesh before building a new one, so the grid keeps a single
	 * mesh; does nothing without a grid.
	 */
	private void rebuildGrid() {

		if(grid==null)return;
		
		grid.releaseMesh();
		
		System.out.println(" Building new drawable buffer for grid");
		
		gridBuffer = this.grid.buildMesh();
		
		System.out.println(" Building new drawable buffer for grid finished");
		
	}
	
	
	/**
	 * Runs the grid options dialog and reloads the grid when it returns OK.
	 */
	@Override
	public void settingsDialog() {

		// The dialog is created once and reused; setTarget and setSettings push this layer and its
		// current style into it before the result is read, and the grid is reloaded only for an
		// "OK" result.
		if (optionsDialog == null)
			optionsDialog = new GridOptionsDialog(MainApp.mainWindow, grid,getName());
		
		optionsDialog.setTarget(this);
		
		// transfer settings to dialog
		optionsDialog.setSettings(style);
		
		if (optionsDialog.getResult()=="OK"){
			reloadGrid();
		}

	}

	   /**
	    * Keeps the options dialog's surface name in step with the description whenever the dialog
	    * already exists.
	    */
	   @Override
	   public void setDescription(String desc){
		   
	     super.setDescription(desc);
	     if (optionsDialog!=null)
	    	 optionsDialog.setSurfaceName(desc);
	   }

	@Override
	public JPopupMenu getPopupMenu(Component invoker) {

		return buildPopupMenu();
	}

	@Override
	public void draw(Graphics g, Point2D.Double offset) {
		// isolines are always drawn relative to the layer frame, do correction
		// here

		double ofsX = offset.x;
		double ofsY = offset.y;

		Graphics2D g2 = (Graphics2D) g;

		int x1, y1, x2, y2;

		// style must be set before the first 2D draw, since this flag and the contour colors are
		// read from it.
		if (this.style.contours2D) {

			activeIsolines = null;
			activeIsolines = isolines;

			if (activeIsolines == null)
				return;

			// A path of n points gives n-1 segments, so a path with fewer than two points draws
			// nothing.
			for (int i = 0; i < activeIsolines.size(); i++) {
				// each element is a (level, paths) tuple
				Vector e = (Vector) activeIsolines.get(i);

				Vector lines = (Vector) e.get(1);

				float zLevel = ((Float) e.get(0)).floatValue();

				// Every segment of one level shares this ramp color, so intervalScale must have
				// been built before contours are drawn.
				Color isoColor = intervalScale.colorAt(zLevel);
				g2.setColor(isoColor);

				// all paths for this contour
				if (lines != null)
					for (int j = 0; j < lines.size(); j++) {
						Vector path = (Vector) lines.get(j);
						// all segments of this path

						for (int t = 0; t < path.size() - 1; t++) {

							Point3d p1 = (Point3d) (path.get(t));
							Point3d p2 = (Point3d) (path.get(t + 1));

							// Map to screen: x = (mapX - ofsX) / scale, and y is flipped
							// because screen y grows downward. With offset (1000, 2000) and
							// scale 2, the point (1010, 1990) maps to (5, 5).
							x1 = (int) ((p1.x - ofsX) / scale);
							y1 = (int) ((ofsY - p1.y) / scale);

							x2 = (int) ((p2.x - ofsX) / scale);
							y2 = (int) ((ofsY - p2.y) / scale);

							g2.drawLine(x1, y1, x2, y2);

						}

					}
			}

		}

	}

	/**
	 * Draws the surface and then the 3D contours. In a picking pass only the surface is drawn with
	 * the pick shader; otherwise the contour shader, if shaders are on, gets the interval, color
	 * mode, z range and three colors as uniforms, and the fixed-function material and blending are
	 * set from style.
	 */
	@Override
	public void draw3d(GL2 gl, GLU glu, int pickId, double z,
			boolean drawInvisibleLayers) {

		// Invisible layers are skipped unless the caller asks for them, for example for a bounding
		// or picking pass.
		if (!this.visible && !drawInvisibleLayers)
			return;
		
		
        if (gridBuffer == null) rebuildGrid();
        
        // -1 means no picking pass
        if (pickId!=-1) {
        			
			// Pick ids start at 1000 and grow with the entry list, so each entry gets its own id:
			// with two entries already listed, this layer gets 1002.
			int id = pickEntries.size() + 1000;

			LogEntry logEntry = new LogEntry(id, "GRID : " + getName(), this);
			pickEntries.add(logEntry);
			
	        PickPass.applyPickUniforms(gl,glu,id);			
			
			applyShader(gl,glu,"pickShader");
						
			return;
			
        } else if (MainApp.useShaders ){
        	
        	// Uniform locations are looked up by name on every frame through the shared program of
        	// that name.
        	gl.glUseProgram( ShaderPrograms.getShaderProgram(gl,glu,"contourShader") );
        	
        	    

            int isoInterval = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "ContourIntervall");
            int htreshold = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "threshold");
            
            int type = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "type");
            
            int minz = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "minz");
            int maxz = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "maxz");
            
            int offsetz = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "offset");
            
            int r1 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "red_1");
            int g1 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "green_1");
            int b1 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "blue_1");
          
            int r2 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "red_2");
            int g2 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "green_2");
            int b2 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "blue_2");
            
            int r3 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "red_3");
            int g3 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "green_3");
            int b3 = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "blue_3");
            
            int transparency = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl,glu,"contourShader"), "transparency");
            
            
            gl.glUniform1f(isoInterval, this.style.classInterval);
            gl.glUniform1f(htreshold, 0.0f);

            // type picks what the shader colors by: 1 uses the layer z bounds, 2 the z range of
            // the grid normals, and 3 a fixed range from 0 to 2π; any other value sets no range
            // here.
            gl.glUniform1f(type, this.style.type);
                        
            
            if ( this.style.type == 1){
            	
                gl.glUniform1f(minz, (float)this.bounds.minZ);
                gl.glUniform1f(maxz, (float)this.bounds.maxZ);
            	
            }
            
            if ( this.style.type == 2){
            	
                gl.glUniform1f(minz, (float)this.grid.getMinNormal().z);
                gl.glUniform1f(maxz, (float)this.grid.getMaxNormal().z);	

            }
            
            if ( this.style.type == 3){
            	
            	gl.glUniform1f(minz, (float)0f);
                gl.glUniform1f(maxz, (float)(2.0f*Math.PI));
            }

           
            gl.glUniform1f(offsetz, (float)MainApp.offsetZ);
        	
            // The three style colors reach the shader as separate float uniforms per channel, each
            // read through the same scratch buffer.
            this.style.color1.getRGBColorComponents( this.colorBuffer );
        	
            gl.glUniform1f(r1, this.colorBuffer[0]);
            gl.glUniform1f(g1, this.colorBuffer[1]);
            gl.glUniform1f(b1, this.colorBuffer[2]);

            this.style.color2.getRGBColorComponents( this.colorBuffer );
            
        	
            gl.glUniform1f(r2, this.colorBuffer[0]);
            gl.glUniform1f(g2, this.colorBuffer[1]);
            gl.glUniform1f(b2, this.colorBuffer[2]);
              
         
            this.style.color3.getRGBColorComponents( this.colorBuffer );
            
            
            gl.glUniform1f(r3, this.colorBuffer[0]);
            gl.glUniform1f(g3, this.colorBuffer[1]);
            gl.glUniform1f(b3, this.colorBuffer[2]);
            
            // The shader receives opacity, not transparency: transparency3D 0.3 gives 0.7, and
            // zero or negative values give full opacity.
            if(this.style.transparency3D>0){
            	gl.glUniform1f(transparency, 1.0f-this.style.transparency3D);
            	
            } else {
            	
            	gl.glUniform1f(transparency, 1.0f);
            }
                  
        	
        }
        
		
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, new float[]{0.1f,0.1f,0.1f,0.1f}, 0);
		gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL2.GL_SHININESS, 0.3f);
        

		// draw in opengl
        
        if (this.gridBuffer == null) rebuildGrid();

		// Fixed-function color of the surface is color1, with alpha taken straight from
		// transparency3D or 1 when it is not positive; the blend branch below may replace that
		// alpha.
		this.style.color1.getRGBColorComponents(colorBuffer);
		
        if(this.style.transparency3D>0){
        	colorBuffer[3] = this.style.transparency3D;
        } else {
        	colorBuffer[3] =  1.0f;
        }
		
		
        gl.glShadeModel(GL2.GL_SMOOTH);
        
		// quads filled
		gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);

		if (this.style.transparency3D>0){
						
			gl.glEnable(GL.GL_BLEND);
			
		    final float alpha = this.style.transparency3D;
			
			// Below 0.5 the surface is blended additively with SRC_COLOR and alpha equals the
			// transparency; from 0.5 on, standard alpha blending is used with alpha 1 minus the
			// transparency, so 0.7 gives 0.3.
			if (alpha < 0.5f) {
				gl.glBlendEquation ( GL.GL_FUNC_ADD );
		    	
		    	gl.glBlendFunc( GL.GL_SRC_ALPHA  , GL.GL_SRC_COLOR );
		    	colorBuffer[3] = alpha;
				
			} else {
				gl.glBlendEquation ( GL.GL_FUNC_ADD );
	            gl.glBlendFunc( GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA );
				colorBuffer[3] = 1.0f - alpha;
			}
			
			
			// Depth writes are turned off while blending, so objects drawn later behind the
			// transparent surface are not discarded by the depth test.
			gl.glDepthMask( false ); 
			
			
		} else {
			gl.glDisable(GL.GL_BLEND);
			gl.glDepthMask( true ); 
		}
		
		
		
		gl.glMaterialfv( GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE,
				colorBuffer, 0 );

		// Pushes the filled surface slightly back in depth so contour lines lying on it are not
		// hidden by it.
		gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
        gl.glPolygonOffset(1.0f,1.0f);		

		// surfaceOn3D only controls the surface mesh; the contour pass below runs independently of
		// it.
		if (this.style.surfaceOn3D){
		
		applyShader(gl,glu,"contourShader");
		
		}
		// make sure next layers will have a clean state :
		gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
		gl.glDisable(GL.GL_BLEND);
		gl.glDepthMask( true ); 

		// Unbinds the contour shader so the contour lines and later layers do not draw with it.
		if(MainApp.useShaders) gl.glUseProgram(0);
		
		// ------- ISOLINES ----------
		if (this.style.contours3D) {

			activeIsolines = isolines;

			// Returning here is safe for GL state, since the phong program has not been bound yet.
			if (activeIsolines == null)
				return;
			
			if (MainApp.useShaders){
			
			  gl.glUseProgram( ShaderPrograms.getShaderProgram(gl,glu,"phongShader") );
        	
			}

			// Each level gets its own GL_LINES batch in its ramp color; every consecutive point
			// pair is sent as a separate segment, so inner points of a path are sent twice.
			for (int i = 0; i < activeIsolines.size(); i++) {
				// each element is a (level, paths) tuple
				Vector e = (Vector) activeIsolines.get(i);

				Vector lines = (Vector) e.get(1);

				float zLevel = ((Float) e.get(0)).floatValue();
								

				// set color from ramp
				intervalScale.colorAt(zLevel).getRGBColorComponents(colorBuffer);

				  gl.glMaterialfv( GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE,
						colorBuffer, 0 );
				 				  
				// set width
				gl.glLineWidth(1.0f);

				gl.glBegin(GL.GL_LINES);

				if (lines != null) {
					// all paths for this contour
					for (int j = 0; j < lines.size(); j++) {
						Vector path = (Vector) lines.get(j);
						// all segments of this path

						for (int t = 0; t < path.size() - 1; t++) {

							Point3d p1 = (Point3d) (path.get(t));
							Point3d p2 = (Point3d) (path.get(t + 1));

							SceneView.emitVertex(gl,p1.x, p1.y, (float) p1.z);
							SceneView.emitVertex(gl,p2.x, p2.y, (float) p2.z);

						}
					}
				}

				gl.glEnd();

			}

			if(MainApp.useShaders)
			
			  gl.glUseProgram( 0 );

		}// end draw 3D contours

	}

	/**
	 * Draws the mesh with the named shader program; without a mesh nothing is drawn.
	 */
	private void applyShader(GL2 gl, GLU glu,String shader) {
		if(gridBuffer==null) return;
		
		gridBuffer.draw(gl,glu,shader);
		
	}

	/**
	 * The 2D image exists only when data is loaded and surfaceOn2D is set; otherwise null tells
	 * the caller there is no raster to draw.
	 */
	@Override
	public BufferedImage getImage() {

		if (data != null && this.style.surfaceOn2D) {

			return data.getImage();
		}

		return null;
	}

	public GridLayout2 getStyle() {

		return style;
	}

	/**
	 * Samples the grid at the map position and returns its value as text; values of 1.0E32 or more
	 * are treated as no data and give null. grid must be loaded.
	 */
	@Override
	public String getInfoText(double mapX, double mapY) {

		String result = null;

		double value = grid.sampleAt(mapX, mapY);

		if (value < 1.0E32)
			result = Float.toString((float) value);

		return result;

	}

	@Override
	public Object getSettings() {

		return this.style;

	}
	
	/**
	 * The legend item's listener receives this layer.
	 */
	private JMenuItem createLegendItem() {

		JMenuItem legendItem = new JMenuItem(MainApp.localize("Legende"));
		legendItem.addActionListener(new ApplyRangeAction(this));

		return legendItem;
	}
	
	/**
	 * Open a dialog to smooth this grid
	 */
	private JMenuItem createSmoothItem() {

		JMenuItem smoothItem = new JMenuItem(MainApp.localize("Glaetten"));
		smoothItem.addActionListener(new SmoothGridAction(this));

		return smoothItem;
	}
	
	
	/**
	 * The statistics item's listener receives this layer.
	 */
	private JMenuItem createStatsItem() {
		JMenuItem statsItem = new JMenuItem( MainApp.localize("Deskriptive Statistik"));		
		statsItem.addActionListener( new RefreshAction(this) );
		return statsItem;
	}

	private JMenuItem createFilterItem() {
		JMenuItem filterItem = new JMenuItem( MainApp.localize("Filter"));		
		filterItem.addActionListener( new UpdateAction(this) );
		return filterItem;
	}

	/**
	 * The filter dialog is created on first use with the name the layer has then, and reused on
	 * later calls.
	 */
	final void openFilterDialog() {
		
		
		if (filterDialog==null){
			
		filterDialog = new DimensionDialog(MainApp.mainWindow,MainApp.localize("Filter fuer ")+" "+getName(),this);
		}
		filterDialog.show();
	}
	
	@Override
	public SurfaceImage getData() {

		return data;
	}

	public ElevationGrid getGrid() {

		return grid;
	}

	@Override
	public float getTransparency() {

		return style.transparency3D;
	}

	/**
	 * Requires data to be loaded; the bounds come straight from the SurfaceImage.
	 */
	@Override
	public WorldInfo getWorldInfo() {

		return this.data.getBounds();
	}

	/**
	 * Lets action listeners and inner code reach this layer.
	 */
	final HeightGridLayer getSelf() {

		return this;
	}

	@Override
	public PointDataStatistics getLegend() {
		return legend;
	}
	
	/**
	 * Returns null for a null grid; otherwise the isoline list built by buildIsolines.
	 */
	private Vector computeIsolines(ElevationGrid grid) {

		Vector result = null;

		if (grid != null)
			result = buildIsolines(grid);

		return result;
	}

	public ElevationGrid getReferenceGrid() {

		return referenceGrid;
	}

	/**
	 * limits the interval range and avoids rounding errors of incremental
	 * additions later uses the interval
	 */
	private static float[] computeLevels(BoundingBox zRange, float interval) {

		float[] result;

		if (zRange == null)
			return null;

		// kein Wertebereich
		if (zRange.minZ == zRange.maxZ)
			return null;

		// Levels are computed from the range, not by adding the interval step by step, so rounding
		// cannot build up. Example: minZ 12.3, maxZ 47.9, interval 5 gives 7 levels from 15 to 45.
		// Returns null for a flat range, a negative interval, an interval wider than the range, or
		// more than 256 levels.
		int nLevels = (int) ((zRange.maxZ - zRange.minZ) / interval);

		if (nLevels <= 0)
			return null;

		// This check still accepts exactly 256 levels, while onIntervalChanged and
		// applyIntervalChange already reject 256.
		if (nLevels > 256) {

			return null;

		}

		result = new float[nLevels];

		// The first level is the smallest multiple of the interval not below minZ (12.3 becomes
		// 15). For negative minZ it also lies at or above minZ (-12.3 with interval 5 becomes
		// -10).
		float minZIsolevel = (float) (Math.ceil(zRange.minZ / interval) * interval);

		// Each level is computed from the first one by multiplication: with first level 15 and
		// interval 5, index 6 gives 45.
		for (int i = 0; i < nLevels; i++) {
			result[i] = (float) minZIsolevel + i * interval;
		}

		return result;

	}

	/**
	 * Builds a Vector of (level, contour paths) pairs for the grid.
	 */
	private Vector buildIsolines(ElevationGrid grid) {

		Vector result = null;

		if (grid != null) {

			float[] levels;

			// regenerate colors
			float interval = style.contourInterval;

			// The z range comes from the grid itself, while the interval methods use the layer
			// bounds copied from the grid in setData.
			BoundingBox zRange = grid.getBounds();

			// interval scale to init
			// from style.color1--style.color3
			int nLevels = (int) ((zRange.maxZ - zRange.minZ) / style.contourInterval);

			// The ramp start is truncated toward zero, not rounded up: minZ 12.3 with interval 5
			// gives 10, one step below the first level 15, and the ramp spans nLevels steps from
			// there, 10 to 45.
			float minZIsolevel = (int) (zRange.minZ / style.contourInterval)
					* style.contourInterval;

			intervalScale = new ColorRamp(style.color1, style.color2,
					style.color3, interval, minZIsolevel, minZIsolevel
							+ (float) (nLevels * interval));

			// A null result (flat range, too many levels or a negative interval) leaves the whole
			// isoline list null, so no contours are drawn.
			levels = computeLevels(zRange, interval);

			if (levels != null) {

				result = new Vector();

				for (int i = 0; i < levels.length; i++) {

					// Each entry pairs a Float level with the paths extractContour returns for it,
					// the shape both draw methods cast back to.
					Vector e = new Vector();
					e.add(new Float(levels[i]));
					// path zu level liste, alle zusammen zu isolines
					e.add(grid.extractContour((double) levels[i]));
					result.add(e);

				}
			}

		}

		return result;

	}

	/**
	 * Releases the GPU buffer and the grid's mesh; the next draw3d rebuilds both through
	 * rebuildGrid.
	 */
	@Override
	public void dispose() {

		if (this.gridBuffer != null)
			gridBuffer.release();

		gridBuffer = null;
		
		
		if(this.grid!=null) this.grid.releaseMesh();
	}

	/**
	 * Appends the layer as XML to an XML file
	 */
	@Override
	public void write(PrintWriter p) {

		// Hidden layers write nothing at all, not even their file name into usedFiles.
		if (hidden)
			return;

		String sourceURL = grid.getSourceName();

		System.out.println("GRID URL =" + sourceURL);

		// maybe pack in encrypted file

		if (MainApp.isRelativePaths
				&& (MainApp.encryptGridsAndImages || this.encrypted == true)) {

			// With relative paths and encryption on, globally or for this layer, the stored
			// reference gets the encrypted-file suffix.
			sourceURL += ".GSI3DEncrypt";
		}

		// Records the referenced file so it can be collected with the project.
		MainApp.usedFiles.add(sourceURL);

		// In relative mode only the file name is stored, so the file is expected next to the
		// project file.
		if (MainApp.isRelativePaths) {

			p
					.println("<GRIDVIEWOBJECT NAME=\""
							+ MainApp.xmlText(getName())
							+ "\"  URL=\"file://"
							+ FileNameUtils.getFileName(sourceURL)
							+ "\"  > ");
		} else {
			p
					.println("<GRIDVIEWOBJECT NAME=\"" + MainApp.xmlText(getName())
							+ "\"  URL=\"file://" + sourceURL + "\"  > ");
		}

		// now write settings :

		this.style.writeXml(p);

		writeMetadata(p); 

		p.println("</GRIDVIEWOBJECT>");

		p.flush();

	}

	/**
	 * Reloads the full grid from its source, clips it to the window box, subsamples it if it is
	 * too large, and rebuilds the data, bounds and mesh. Without a grid or a source name only the
	 * old mesh is released.
	 */
	@Override
	public void setBounds(BoundingBox windowBox) {

	

		if (grid!=null){
			
		
			this.clipBounds = windowBox;
			
			String sourceURL = grid.getSourceName();
			
			grid.releaseMesh();
	
			if (sourceURL != null) {
						
				// always load the full grid each time
				ElevationGrid dataGrid = new ElevationGrid(sourceURL, false);
				
				if (clipBounds != null) {
					dataGrid = dataGrid.subGrid(clipBounds.minX, clipBounds.minY,
							clipBounds.maxX, clipBounds.maxY, 1);
					}
	
				if (dataGrid == null)return;
				
				int nodes = dataGrid.getPointCount();
				int subSampling = 1;
	
				// too many points for current settings, so scale it down
				if (nodes > MainApp.maxGridSize) {
	
					if (nodes / 3600 < MainApp.maxGridSize)
						subSampling = 60;
					if (nodes / 2500 < MainApp.maxGridSize)
						subSampling = 50;
					if (nodes / 1600 < MainApp.maxGridSize)
						subSampling = 40;
					if (nodes / 900 < MainApp.maxGridSize)
						subSampling = 30;
					if (nodes / 400 < MainApp.maxGridSize)
						subSampling = 20;
					if (nodes / 100 < MainApp.maxGridSize)
						subSampling = 10;
					if (nodes / (9 * 9) < MainApp.maxGridSize)
						subSampling = 9;
					if (nodes / (8 * 8) < MainApp.maxGridSize)
						subSampling = 8;
					if (nodes / (7 * 7) < MainApp.maxGridSize)
						subSampling = 7;
					if (nodes / (6 * 6) < MainApp.maxGridSize)
						subSampling = 6;
					if (nodes / (5 * 5) < MainApp.maxGridSize)
						subSampling = 5;
					if (nodes / (4 * 4) < MainApp.maxGridSize)
						subSampling = 4;
					if (nodes / (3 * 3) < MainApp.maxGridSize)
						subSampling = 3;
					if (nodes / 4 < MainApp.maxGridSize)
						subSampling = 2;
	
					if (subSampling != 1) {
	
						// The box is widened by one unit on each side so it fully encloses the
						// grid's extent before subsampling.
						double newOriginX = dataGrid.getOriginX() - 1.0;
						double newOriginY = dataGrid.getOriginY() - 1.0;
	
						double newMaxX = dataGrid.getMaxX() + 1.0;
						double newMaxY = (double) dataGrid.getMaxY() + 1.0;
	
						dataGrid = dataGrid.subGrid(newOriginX, newOriginY,
								newMaxX, newMaxY, subSampling);
	
					}
	
				}
				
				// Relies on setData having created the options dialog.
				optionsDialog.setGridSource(dataGrid);
							
				// The new image takes its colors, interval, 2D transparency, shading and color
				// type from the current style; setData then replaces grid and bounds.
				setData( new SurfaceImage( this.style.color1,
						this.style.color2, this.style.color3,
						this.style.classInterval,
						this.style.transparency2D, this.style.shadingLevel,
						this.style.type,
			
						dataGrid, false ) ) ;
				
				// The old buffer is released so that rebuildGrid builds from the new grid.
				if (this.gridBuffer != null) {
    			
					this.gridBuffer.release();
					this.gridBuffer = null;
					
                }
				
				rebuildGrid();

				
			} // end if src is valid
			
			
		} // end if grid != null
		
	}

	
	@Override
	public void setDisplaySettings(Object settings) {
		// settings must be a GridLayout2, otherwise the cast throws.
		this.style = (GridLayout2)settings;
		
	}

	
	/**
	 * Makes surfaceImage the layer's data: grid, range, x/y/z bounds and boundingBox are all
	 * derived from it, and the options dialog is created if needed and pointed at this layer.
	 * surfaceImage and its source grid must be non-null.
	 */
	public void setData(SurfaceImage surfaceImage) {
		
	

		this.data = surfaceImage;
		
		this.grid = data.getSource();
		
		this.range = data.getBounds();
		
        Point2D.Double min  = range.getOrigin();   // left, top
        Point2D.Double max  = range.getBottomRight(); // right, bottom    
        
        this.bounds.minX = (float) min.x;
        this.bounds.maxX = (float) max.x;
   	    
        // The origin is the top-left corner, so its y is the largest y and the bottom-right corner
        // gives the smallest.
        this.bounds.minY = (float) max.y;
        this.bounds.maxY = (float) min.y;
        
		
		// The z bounds come from the grid, so the ramp, legend, level count and 3D view all follow
		// the loaded data.
		this.bounds.minZ = this.grid.getMinZ();
		this.bounds.maxZ = this.grid.getMaxZ();
		this.boundingBox = new BoundingBox(bounds.minX,bounds.minY,this.grid.getMinZ(),bounds.maxX,bounds.maxY,this.grid.getMaxZ());
		
		
        if (optionsDialog==null)
		optionsDialog = new GridOptionsDialog(MainApp.mainWindow,grid,getName());
        
        optionsDialog.setTarget(this);
	}
	
	public void setReferenceGrid(ElevationGrid grid) {

		this.referenceGrid = grid;
		
	}

	@Override
	public void setLegend(PointDataStatistics legend) {
	
		this.legend = legend;
	}
	      
	/**
	 * Rebuilds the color ramp, and the isolines if the interval changed.
	 */
	public void onIntervalChanged(GridLayout2 style) {
           			
		boolean isNewInterval = false;
		
		// A zero interval means none is set; ramp and isolines are then left as they are.
		if (style.contourInterval != 0.0f) {

			float interval = style.contourInterval;

			// With bounds 100 to 350, interval 1 gives 250 levels and is accepted, while 0.5 gives
			// 500 and is rejected; a negative interval gives a negative count and is rejected too.
			int nLevels = (int) ((bounds.maxZ - bounds.minZ) / interval);

			// never build or refresh more than 256
			if ( nLevels >= 256 || nLevels <= 0) {

				JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize(
								"Zu viele Isolinien fuer das Intervall oder Intervall negativ")
								+ " :" + nLevels + " "+MainApp.localize( "Isolinien"), MainApp.localize("Isolinien nicht berechnet"),
						JOptionPane.WARNING_MESSAGE);

				this.isolines = null;
				// A sentinel no real interval matches, so the next valid interval always counts as
				// new.
				currentInterval = -10E32f;
				return;

			}
			
			// The ramp is rebuilt on every call, but isolines only when the interval changed.
			if ( style.contourInterval != currentInterval ) 
				isNewInterval = true;
			
			currentInterval = style.contourInterval;
			
			// For minZ 103 and interval 10 the ramp starts at 100 and, with 24 levels, ends at
			// 340.
			float minZIsolevel =
				        (int)(bounds.minZ / interval) * interval;
			
			intervalScale = new ColorRamp(style.color1, style.color2,
					style.color3, interval, minZIsolevel, (float) (minZIsolevel
							+ (nLevels ) * interval) );			

			// need to recompute isolines
			if (grid != null && isNewInterval==true){ 
				
				isolines = computeIsolines(grid); 
				
			}
					

		}// interval set

	}
	
	
	/**
	 * Rebuilds the color ramp and the isolines for the given style.
	 */
	public void applyIntervalChange(GridLayout2 style) {

		// interval has been set => rebuild scale and isolines 
		if (style.contourInterval != 0.0f) {

			float interval = style.contourInterval;

			int nLevels = (int) ((bounds.maxZ - bounds.minZ) / interval);

			// never build or refresh more than 256
			if ( nLevels >= 256 || nLevels <= 0) {

				JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize(
								"Zu viele Isolinien fuer das Intervall oder Intervall negativ")
								+ " :" + nLevels + " "+MainApp.localize( "Isolinien"), MainApp.localize("Isolinien nicht berechnet"),
						JOptionPane.WARNING_MESSAGE);

				this.isolines = null;
				currentInterval = -10E32f;
				return;

			}
			
			currentInterval = style.contourInterval;
			
			float minZIsolevel =
				        (int)(bounds.minZ / interval) * interval;
			
			intervalScale = new ColorRamp(style.color1, style.color2,
					style.color3, interval, minZIsolevel, (float) (minZIsolevel
							+ (nLevels ) * interval) );			

			// need to recompute isolines
			if (grid != null)
				isolines = computeIsolines(grid); 
			
				
		}// end if interval set

	}

	
	
	/**
	 * Rebuilds the grid, legend and isolines from the settings of the grid
	 * options dialog.
	 */	
	@Override
	public void reloadGrid() {
		
		if(optionsDialog==null)
			return;
		
		if(optionsDialog.getSurfaceImage()==null)
			return;
		
		// setData must run first so the legend gradient and level count below use the bounds of
		// the new image.
		this.setData(optionsDialog.getSurfaceImage()); 
		
		// The style is taken from the dialog, replacing the layer's own settings.
		this.style = optionsDialog.getSettings();
		
		legendPanel.setGradient(style.color1, style.color2, style.color3,
				this.bounds.minZ, this.bounds.maxZ);
		
		if ( optionsDialog.getSurfaceImage() != null ) {
			applyIntervalChange(this.style);
			
		}
		
		legendPanel.refresh();
		
		// Repaints every view so the new surface and contours appear.
		MainApp.mainWindow.refreshAllViews();		
	}
	
	/**
	 * Rebuilds the legend colors and the isolines from the current data.
	 */
	public void refresh() {
		
		legendPanel.setGradient(style.color1, style.color2, style.color3,
				this.bounds.minZ, this.bounds.maxZ);
		
		// Releasing the mesh here makes the next draw3d build a fresh one.
		dispose();
		
		// Hands the current grid and image back to the dialog so it edits the current state.
		optionsDialog.setGridSource(this.grid);
		optionsDialog.setSurfaceImage(this.data);
		
		
		if ( data != null ) {
			
			applyIntervalChange( this.style );
			
		}
		
		legendPanel.refresh();

		
		
	}


}
