package profile;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.math.Point3d;
import app.math.Segment;
import app.math.Vector3f;
import app.model2.TinModelBuilder;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.ui2.Bounds;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.voxel.io.VoxelModel;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

/**
 * ProfileEditor
 *
 * A Drawable for a geological profile. It renders the unit areas, the quabebex
 * profiles, the correlation lines and an optional background image of the
 * profile in 3D and draws the profile's areas in a 2D map view.
 */
public class ProfileEditor extends Drawable 
{	
	
	/* rebuild the cached shapes before the next draw */
	private boolean visible = true;
	/* items of this drawable entity */
	private Vector items = new Vector();
	/* selection flag */
	boolean selected = false;
	/* enabled? */
	private boolean drawEnabled = true;
	/* enabled flag */
	private boolean enabled2 = true;

	private Vector areaGroups = new Vector();
	/* texture id of the background image, -1 until loaded */
	int selectedIndex = -1;  
	/* current hole */
	private QuabebexProfile currentHole = null;	
	/* correlation lines drawn in 3D */
	private Vector contourLines = null;	
	/* quabebex profiles along this profile */
	private Vector holes = new Vector();

	/* a background image and its path */
	BufferedImage backgroundImage = null;
	String backgroundPath = null;
	/* boundaries of the image */
	Bounds backgroundBounds = null;
	
	/* points of the profile line */
	Vector points = new Vector();
	
	/* profile unique settings */
	private CrossSectionLayout settings = new CrossSectionLayout();

	private Vector markers = new Vector();
	
    // cached shapes of the correlated units
    private Vector cachedShapes = new Vector();
    // cached shapes of the synthetic units
    private Vector endSegments = new Vector();

	/**
	 * Draw this profile editor in 3D at current settings
	 * 
	 * @param gl2 - current opengl context
	 * @param glu - glu
	 * @param crossSectionIndex - -1 for regular drawing, otherwise pick entries are registered
	 * @param exag - current vertical exaggeration
	 * @param pickPass - draw even if no draw is pending
	 */
	@Override
	public void render(GL2 gl2, final GLU glu, int crossSectionIndex, double exag,
			boolean pickPass) 
	{
		if (!pendingDraw && !pickPass) 
			return;
		
		// Despite its name, this flag triggers one cache rebuild. drawEnabled is forced on during
		// rebuild() and then restored.
		if (visible) {
			// rebuild cache for visuals
			boolean b = drawEnabled; 
			drawEnabled = true;
			rebuild();
			drawEnabled = b;
			// only rebuild once
			visible = false; 
		}
				
		// remember this
		float currentAlpha = settings.transparency3D;
		
		// is there a base image to draw? - draw for slices
		renderSliceImage(gl2, glu, crossSectionIndex);
		
		Segment[] seg = null;
		float[] c = {0.5f, 0.5f, 0.5f, 1f};
		Vector shapes = null;
		
		// choose only the shapes of choice
		if (settings.showCorrelatedUnitAreas) {
			shapes = cachedShapes;
		}
		// When both options are on and synthetic shapes exist, the synthetic shapes replace the
		// correlated ones.
		if (settings.showSyntheticUnitAreas && endSegments.size() > 0 ) {
			shapes = endSegments;
		}
		
		if (shapes != null) {
			// loop and draw the segment data (and add to scene at pick pass)
			for (int i = 0; i < shapes.size(); i+=2) {
			
				String layerName = null;
				String layerName2 = null;
				// get line segment data
				if (shapes.get(i) instanceof CurveItem) {
					CurveItem ci = (CurveItem)shapes.get(i);
					if (!ci.enabled) continue;
					layerName = ci.getTitle();
				}
				else {
					layerName = (String)shapes.get(i);
				}			

				int index = -1;
				
				// push the filled areas behind lines
				gl2.glEnable(GL.GL_POLYGON_OFFSET_FILL);
				gl2.glPolygonOffset(1.f, 1.f);
				if (settings.showSyntheticUnitAreas) {
					colorScheme.colorOf(TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameSynthetic())).getRGBColorComponents(c);
					layerName2 = TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameSynthetic());
					// check for pickpass -> different to log display
					if (crossSectionIndex != -1) {
						// Pick ids start at 1000 and grow with the shared log list, so each id
						// maps to one entry. Example: with 3 entries the id is 1003.
						int id = logEntries.size()+1000;
						LogEntry logEntry = new LogEntry(id, MainApp.localize("Profilschnitt")+" : " + getTitle(), this);
						logEntry.addLine(MainApp.localize("Schicht")+" :" + layerName + " -> " + layerName2);
						logEntries.add(logEntry);
						PickPass.applyPickUniforms(gl2, glu, id);
					}
													
					// A texture is only loaded when shaders are in use. Otherwise index stays -1
					// and the phong shader is chosen below.
					if (settings.textureSynthetic || MainApp.isAutoSave) {
						if (MainApp.isTooltipsOn) {
							index = TextureLoader.loadTexture(gl2, layerName2);
						}
					}
				}
				// If both show flags are set, this block runs after the synthetic one. Its colour
				// and texture win, and two pick entries are registered.
				if (settings.showCorrelatedUnitAreas) {
					colorScheme.colorOf(TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameCorrelated())).getRGBColorComponents(c);
					layerName2 = TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameCorrelated());
					// check for pickpass -> different to log display
					if (crossSectionIndex != -1) {
						int id = logEntries.size()+1000;
						LogEntry logEntry = new LogEntry(id, MainApp.localize("Profilschnitt")+" : " + getTitle(), this);
						logEntry.addLine(MainApp.localize("Schicht")+" :" + layerName + " -> " + layerName2);
						logEntries.add(logEntry);
						PickPass.applyPickUniforms(gl2, glu, id);
					}
													
					if (settings.textureCorrelated || MainApp.isAutoSave) {
						if (MainApp.isTooltipsOn) {
							index = TextureLoader.loadTexture(gl2, layerName2);
						}
					}
				}
				
				// A shown background image forces half transparency so the image shows through.
				// currentAlpha restores it after the loop.
				if ((backgroundImage != null) && (settings.showBackgroundImage)) {
					settings.transparency3D = 0.5f;
				}
				// transparency?
				if (settings.transparency3D > 0.f) {
					// Zero transparency means fully opaque.
					c[3] = settings.transparency3D;
				}
				else {
					c[3] = 1.f;
				}
				// gl material
				gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);
				gl2.glShadeModel(GL2.GL_FLAT);		
				
				gl2.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
					
				
				seg = (Segment[])shapes.get(i+1);				
				
				if (!MainApp.isTooltipsOn) {
					gl2.glUseProgram(0);
				}
				// On a pick pass the program set by applyPickUniforms is kept, so no shader is
				// selected here.
				if ((MainApp.isTooltipsOn) && (crossSectionIndex == -1) ) {				
					if (index == -1) {
						gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "phongShader"));
					}
					else {							
						gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"));
						int exag1 = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "exageration");
						int hcswap1 = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "swapYZ");
						int scale1 = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "texScale");
						int uniTex = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureShader"), "theTex");			
						gl2.glUniform1i(uniTex, 0);
						gl2.glUniform1f(exag1, (float)exag);
						gl2.glUniform1f(hcswap1, 1.f);			
						gl2.glUniform1f(scale1, MainApp.pointSize);
					}
				}
				
				gl2.glEnable(GL.GL_TEXTURE_2D);
				gl2.glBindTexture(GL.GL_TEXTURE_2D, index);

			
				// Blending only on regular draws; pick colours must stay exact. Depth writes are
				// off while blending.
				if ((settings.transparency3D > 0.f) && (crossSectionIndex == -1)){
					// note: this needs rendering from back to front
					// (in particular with Overlapping transparent areas)
					// or better: use depth sort or O-i-T
					gl2.glEnable(GL.GL_BLEND);
					gl2.glBlendEquation(GL.GL_FUNC_ADD); 
					gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_SRC_COLOR ); 
					gl2.glDepthMask(false);
				}
				else {
					gl2.glDisable(GL.GL_BLEND);
					gl2.glDepthMask(true);
				}
				
				
				Vector3f normal;
				if (seg != null) {
				
					// draw triangles			
					gl2.glBegin(GL.GL_TRIANGLES);
					// Segments come in triples, one flat-normal triangle each. param serves as
					// height and as the texture v coordinate.
					for (int j = 0; j < seg.length; j+=3){
						normal = NormalCalculator.computeNormal(seg[j], seg[j+1], seg[j+2]);
						gl2.glNormal3f(normal.x, normal.y, normal.z);					
						gl2.glTexCoord2f((float)seg[j].distance, (float)seg[j].param);
						SceneView.emitVertex(gl2, seg[j].x, seg[j].y, seg[j].param); 
						gl2.glTexCoord2f((float)seg[j+1].distance, (float)seg[j+1].param);					
						SceneView.emitVertex(gl2, seg[j+1].x, seg[j+1].y, seg[j+1].param); 
						gl2.glTexCoord2f((float)seg[j+2].distance, (float)seg[j+2].param);					
						SceneView.emitVertex(gl2, seg[j+2].x, seg[j+2].y, (float)seg[j+2].param);
					}			
					gl2.glEnd();
			
				}
				
			
			}
		}
		
		// turn off features
		gl2.glDisable(GL.GL_POLYGON_OFFSET_FILL);
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glDisable(GL.GL_BLEND);
		gl2.glDepthMask(true);
				
		// restore transparency
		settings.transparency3D = currentAlpha;
		
		// turn on shader again
		if (MainApp.isTooltipsOn) {
			// Reinstates the phong shader for the quabebex and voxel drawing that follows.
			gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "phongShader"));
		}
		
		// draw the quabebex profiles in 3D
		if (settings.show3DLogs) {
		
			// holes is indexed by profile point, so it needs at least as many entries as points.
			// Null entries are skipped.
			for (int i = 0; i < points.size(); i++) {
				this.currentHole = (QuabebexProfile)holes.get(i);
				if (this.currentHole != null) {
					this.currentHole.setSettings(settings);
					this.currentHole.setColorScheme(colorScheme);
					this.currentHole.renderOpenGL(gl2, glu, crossSectionIndex, exag);
				} 
			
			}
		}

		if (settings.showCorrelatedLines) {
			// Correlation lines are drawn only on regular draws, never on pick passes.
			if ((crossSectionIndex == -1) && (contourLines != null)) {
		
					c = new float[] {0.3f, 0.3f, 0.3f, 1.f};
					// set color, ...
					gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);
					gl2.glLineWidth(1);
					gl2.glEnable(GL2.GL_LIGHTING);
		
					gl2.glBegin(GL.GL_LINES);
						
					// draw polygan (world coords)
					for (int i = 0; i < contourLines.size(); i++) {
						Segment[] pts = (Segment[])contourLines.get(i);
						if (pts.length > 1) {
							// Each polyline is emitted as separate vertex pairs for GL_LINES.
							// Lines with fewer than two points are skipped.
							for (int j = 0; j < pts.length-1; j++) {
								SceneView.emitVertex(gl2, pts[j].x, pts[j].y, pts[j].param);
								SceneView.emitVertex(gl2, pts[j+1].x, pts[j+1].y, pts[j+1].param);			
							}
						}
					}
				
					gl2.glEnd();
			}
		}
		
		// render the voxel model layers along this profile
		Vector v = MainApp.getLayers();
		// With a background image shown, voxel layers are drawn with 0.75 transparency and
		// blending; line 340 restores the value.
		if ((backgroundImage != null) && (settings.showBackgroundImage)) {
			settings.transparency3D = 0.75f;
			gl2.glEnable(GL.GL_BLEND);
			gl2.glBlendEquation(GL.GL_FUNC_ADD); 
			gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_SRC_COLOR); 
			gl2.glDepthMask(false);
			// gl material
			gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);

		}
		for (int i = 0; i < v.size(); i++) {
			Drawable d2 = (Drawable)v.elementAt(i);
			if (d2 instanceof VoxelModel) {								
				if (d2.enabled) {
					((VoxelModel)d2).setLogEntries(logEntries);
					((VoxelModel)d2).render(gl2, glu, crossSectionIndex, exag, pickPass, this.getTitle());
				}				
			}
		}
		settings.transparency3D = currentAlpha;

		// disable polygon offset fill and textures
		gl2.glDisable(GL.GL_POLYGON_OFFSET_FILL);
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glDisable(GL.GL_BLEND);
		gl2.glDepthMask(true);
		if (MainApp.isTooltipsOn) {
			gl2.glUseProgram(0);			
		}
		
				
	}

	/**
	 * Draws the background image of this profile along the profile line
	 * 
	 * @param gl2
	 * @param glu
	 * @param croosssectionIndex - -1 for regular drawing, otherwise a pick entry is registered
	 */
	private void renderSliceImage(GL2 gl2, GLU glu, int croosssectionIndex) {
		// not available at all
		if (this.backgroundImage == null) {
			return; // earlyout
		}
		
		// not shown through settings: earlyout
		if (settings.showBackgroundImage == false) {
			return;
		}

		// check if stored
		if (selectedIndex == -1) {
			// The image texture is loaded once and its id cached in selectedIndex.
			selectedIndex = TextureLoader.loadTexture(gl2, this.backgroundImage);
		}
		// check for pickpass
		if (croosssectionIndex != -1) {
			int id = logEntries.size()+1000;
			LogEntry logEntry = new LogEntry(id, MainApp.localize("Profilschnitt")+" : " + getTitle(), this);
			logEntry.addLine("Image :" + this.backgroundPath);
			logEntries.add(logEntry);

			PickPass.applyPickUniforms(gl2, glu, id);

		}

		// enbale blending			
		if ((settings.transparency3D > 0.f) && (croosssectionIndex == -1)) {
			// note: this needs rendering from back to front
			// (in particular with Overlapping transparent areas)
			// or better: use depth sort or O-i-T
			gl2.glEnable(GL.GL_BLEND);
			gl2.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA); 
			gl2.glBlendEquationSeparate(GL.GL_FUNC_ADD, GL2.GL_MAX); 
			
			gl2.glDepthMask(false);
		}
		
		// Alpha here is 1 minus transparency3D, while render uses transparency3D itself as alpha.
		float c[] = new float[] {1.f, 1.f, 1.f, 1.f-settings.transparency3D};
			
		// gl material
		gl2.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, c, 0);
		
		// turn on textures and shaders
		gl2.glEnable(GL.GL_POLYGON_OFFSET_FILL);
		// A larger offset than the unit areas (1) keeps the image behind them.
		gl2.glPolygonOffset(3.f, 3.f);
		gl2.glShadeModel(GL2.GL_FLAT);		
		gl2.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
		gl2.glEnable(GL.GL_TEXTURE_2D);
		gl2.glBindTexture(GL.GL_TEXTURE_2D, selectedIndex);
		if (croosssectionIndex == -1) {
			gl2.glUseProgram(0);
		}
		if ((MainApp.isTooltipsOn) && (croosssectionIndex == -1)) {								
			gl2.glUseProgram(ShaderPrograms.getShaderProgram(gl2, glu, "textureSliceShader"));
			int uniTex = gl2.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl2, glu, "textureSliceShader"), "theTex");			
			gl2.glUniform1i(uniTex, 0);
	
		}
		
		// render the image as full height polygons along the profile line
		
		Point2D.Double p1 = null;
		Point2D.Double p2 = null;
		double d1 = 0;
		double d2 = 0;
		// Along-line width of the image; bounds.max must exceed bounds.min for the texture
		// coordinates to be finite.
		double dHeight = this.backgroundBounds.max - this.backgroundBounds.min;
		
		Vector s = new Vector();
		// Needs at least one profile point; an empty list throws here.
		p1 = (Point2D.Double)points.get(0);
		s.add(new Segment(p1.x, p1.y, 0, 0));
		for (int i = 0; i < points.size()-1; i++) {
			p1 = (Point2D.Double)points.get(i);
			p2 = (Point2D.Double)points.get(i+1);
			float de = (float)Math.sqrt((p1.x-p2.x)*(p1.x-p2.x)+(p1.y-p2.y)*(p1.y-p2.y));			
			// The third Segment argument holds the length of this step and the fourth the running
			// distance, which is filled in below.
			s.add(new Segment(p2.x, p2.y,  (float)de, 0));
		}
		
		// assign the total distance
		for (int i = 1; i < s.size(); i++) {
			Segment segm1 = (Segment)s.get(i-1);
			Segment segm2 = (Segment)s.get(i);
			// Turns per-step lengths into running distances along the line. Example: points (0,0),
			// (3,4), (3,10) give lengths 5 and 6, so distances 0, 5 and 11.
			segm2.distance = segm1.distance + segm2.param;
		}
		
		for (int i = 0; i < s.size()-1; i++) {
			Segment segm1 = (Segment)s.get(i);
			Segment segm2 = (Segment)s.get(i+1);
			// insert the next segment into the existing line
			if ((this.backgroundBounds.min > segm1.distance-1.e-6) && (this.backgroundBounds.min < segm2.distance)) {
				float t = (float)((this.backgroundBounds.min-segm1.distance)/segm2.param);
				Segment segm = new Segment(segm1.x+(segm2.x-segm1.x)*t, segm1.y+(segm2.y-segm1.y)*t, this.backgroundBounds.min-segm1.distance, segm1.distance+(this.backgroundBounds.min-segm1.distance));
				s.insertElementAt(segm, i+1);
				break;
			}
		}

		for (int i = 0; i < s.size()-1; i++) {
			Segment segm1 = (Segment)s.get(i);
			Segment segm2 = (Segment)s.get(i+1);
			// insert the next segment into the existing line
			if ((this.backgroundBounds.max > segm1.distance-1.e-6) && (this.backgroundBounds.max < segm2.distance)) {
				float t = (float)((this.backgroundBounds.max-segm1.distance)/segm2.param);
				Segment segm = new Segment(segm1.x+(segm2.x-segm1.x)*t, segm1.y+(segm2.y-segm1.y)*t, this.backgroundBounds.max-segm1.distance, segm1.distance+(this.backgroundBounds.max-segm1.distance));
				s.insertElementAt(segm, i+1);
				break;
			}
		}
		
		for (int i = 0; i < s.size()-1; i++) {
			Segment segm = (Segment)s.get(i);
			Segment segm2 = (Segment)s.get(i+1);

			d1 = segm.distance;
			d2 = segm2.distance;
			// Texture u is the distance mapped onto [min,max]. With min=2 and max=8, distance 5
			// gives u=0.5. param is overwritten here, so the step lengths are gone after this
			// loop.
			double a = (d1-this.backgroundBounds.min)/dHeight;
			double b = (d2-this.backgroundBounds.min)/dHeight;
			segm.param = a;
			segm2.param = b;
			// Only spans lying inside the image range are drawn; the split vertices above make its
			// ends exact.
			if (!(a >= 0.0 && b <= 1.0)) continue;

			// Each span becomes a vertical quad from bottom to top. v=0 is the bottom and v=1 the
			// top.
			Point3d p = new Point3d(segm.x, segm.y, this.backgroundBounds.bottom);
			Point3d p_ = new Point3d(segm.x, segm.y, this.backgroundBounds.top);
			Point3d p1_ = new Point3d(segm2.x, segm2.y, this.backgroundBounds.bottom);
			Vector3f n = NormalCalculator.computeNormal(p,p_,p1_);

			gl2.glBegin(GL2.GL_QUADS);
			gl2.glNormal3f(n.x, n.y, n.z);

			gl2.glTexCoord2f((float)a, 0);
			SceneView.emitVertex(gl2, segm.x, segm.y, this.backgroundBounds.bottom);
			gl2.glTexCoord2f((float)a, 1);
			SceneView.emitVertex(gl2, (float)segm.x, (float)segm.y, this.backgroundBounds.top);
			gl2.glTexCoord2f((float)b, 1);
			SceneView.emitVertex(gl2, segm2.x, segm2.y, this.backgroundBounds.top);
			gl2.glTexCoord2f((float)b, 0);
			SceneView.emitVertex(gl2, segm2.x, segm2.y, this.backgroundBounds.bottom);
			gl2.glEnd();
		}
		
		// disable polygon offset fill
		gl2.glDisable(GL.GL_POLYGON_OFFSET_FILL);
		gl2.glDisable(GL.GL_TEXTURE_2D);
		gl2.glDisable(GL.GL_BLEND);
		gl2.glDepthMask(true);
		if (MainApp.isTooltipsOn) {
			gl2.glUseProgram(0);			
		}
		
	}

	/**
	 * draw in 2D map view of the mainapp the correlated or synthetic
	 * cached units.
	 * 
	 * 
	 * @param g2 - 2D graphics
	 * @param undoFactorX - factor to zoom (x-axis)
	 * @param undoFactorY - y-axis
	 * @param offsetX - offset to translate (x-axis)
	 * @param offsetY - offset to translate (y-axis)
	 * @param areas - cached shapes (layer name or item followed by its area)
	 * @param bounds - cached areas each followed by its layer name or item
	 * @param realTimeDraw - true for the synthetic units, false for the correlated ones
	 */
	private void paintProfile2D(Graphics g2, float undoFactorX,
			float undoFactorY, float offsetX, float offsetY, Vector areas, Vector bounds, boolean realTimeDraw) {
		Color c = null;
		Paint p = null;
		// Without a graphics context nothing is drawn.
		if (g2 == null) return;
		Graphics2D g2d = (Graphics2D)g2;
		// the area polygons are assume to be following currents baseline
		// therefore for drawing to projectedTrace use inverse transform
		AffineTransform a = new AffineTransform();
		// The scale is applied first, then the translation. A point (x,y) maps to (x/fx+offsetX,
		// y/fy+offsetY+height/fy). Example: fx=fy=2, offsets 0, height 100 gives (10,20) ->
		// (5,60).
		a.translate(offsetX, offsetY+mapView.height/undoFactorY);
		a.scale(1.f/undoFactorX, 1.f/undoFactorY);

		// draw all areas
		if ((areas != null) && (areas.size() > 0)) {
			// areas holds pairs with the key at i and the Area at i+1. With realTimeDraw every key
			// must be a CurveItem, otherwise a String.
			for (int i = 0; i < areas.size(); i+=2) {
				Area as = (Area)areas.get(i+1);
				String layerName = null;
				if (realTimeDraw) {
					CurveItem ci = ((CurveItem)areas.get(i));
					if (!ci.enabled) continue;
					as = (Area)as.clone();
					as.transform(a);
					layerName = ci.getTitle();
					
					// set color
					c = colorScheme.colorOf(TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameSynthetic()));
					g2d.setColor(c);
					// texturesupport
					if (settings.textureSynthetic || MainApp.isAutoSave) {
						p = colorScheme.paintOf(TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameSynthetic()));
						// The paint replaces the colour just set when textures are on.
						g2d.setPaint(p);
					}						
				}
				else {
				
					layerName = (String)areas.get(i);
					as = (Area)as.clone();
					as.transform(a);					

					// set color
					c = colorScheme.colorOf(TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameCorrelated()));
					g2d.setColor(c);
					// texturesupport
					if (settings.textureCorrelated || MainApp.isAutoSave) {
						p = colorScheme.paintOf(TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameCorrelated()));
						g2d.setPaint(p);
					}	
				}
				g2d.fill(as);
			}
			g2d.setColor(Color.black);
			// Resets colour and paint so later map drawing is not tinted.
			g2d.setPaint(null);
		}

		// draw the bounds areas
		Vector s = bounds;

		// bounds must not be null. Its pairs are in reverse order: Area at i, name or CurveItem at
		// i+1.
		if (s.size() > 0) {
			for (int i = 0; i < s.size(); i+=2) {
				if (s.get(i) != null) {
					Area ar = (Area)((Area)s.get(i)).clone();
					String layerName = null;
					CurveItem ci = null;
					if (!(s.get(i+1) instanceof String)) {						
						ci = ((CurveItem)s.get(i+1));
						layerName = ci.getTitle();
					}
					else {
						layerName = (String)s.get(i+1);
					}
					// check for 2d draw type
					String itemName = null;
					// get attribute to draw
					if (realTimeDraw) {
						// Disabled items are skipped only for synthetic drawing.
						if (ci != null)
							if (!ci.enabled) continue;
					
						// The attribute name "-" falls back to the globally selected attribute.
						if (settings.getAttributeNameSynthetic().compareTo("-") != 0) 
							itemName = TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameSynthetic());						
						else 
							itemName = TinModelBuilder.getProject().attributeFor(layerName, MainApp.selectedAttribute);
					}
					else {
						if (settings.getAttributeNameCorrelated().compareTo("-") != 0) 
							itemName = TinModelBuilder.getProject().attributeFor(layerName, settings.getAttributeNameCorrelated());
						else 
							itemName = TinModelBuilder.getProject().attributeFor(layerName, MainApp.selectedAttribute);
					}					
					
					
					ar.transform(a);
					// set color
					c = colorScheme.colorOf(itemName);
					g2d.setColor(c);
					// texturesupport
					if (settings.textureCorrelated || MainApp.isAutoSave) {
						p = colorScheme.paintOf(itemName);
						g2d.setPaint(p);
					}
					g2d.fill(ar);
				}
			}
		}
	}

}
