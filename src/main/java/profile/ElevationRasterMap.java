/*
 * Draws a georeferenced image in the 3D view in one of three ways: draped over an elevation grid,
 * draped over a triangle mesh, or as a single flat textured quad at the layer's elevation when
 * neither source is set. The grid and mesh are drawn through a VertexBatch that is built lazily.
 * Call setSettings and setImageAndGeoRef before draw3d, because drawing reads the dialog's
 * transparency, the georeference corners and the image. The bounds box follows the source extent
 * plus the elevation offset, and onSettingsChanged shifts or resets its Z range. Clearing
 * textureId[0] or the batch makes the next draw3d rebuild them.
 */
package profile;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

import javax.swing.JPopupMenu;

import app.MainApp;
import app.dialog.Map3DDialog;
import app.math.Vector3f;
import app.math.VertexF;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.ui2.WorldInfo;
import contour.ElevationGrid;
import contour.TriangleMesh;

public class ElevationRasterMap extends Layer {

	private Map3DDialog settings;
	private boolean showIn3D=false;
	boolean enabled=true;
	private float elevation=0;
	int noDataValue=-9999;
	private ElevationGrid rasterSource=null;
	private TriangleMesh vectorSource=null;
	private VertexBatch renderer=null;
	/**
	 * Material colour for the image. Only the alpha slot changes, and draw3d sets it on every draw
	 * from the dialog's transparency.
	 */
	private float[] materialColor = new float[]{1,1,1,1};
	/**
	 * Slot 0 holds the GL texture name, or -1 when the image still has to be uploaded on the next
	 * draw3d.
	 */
	int[] textureId=new int[1];
	/**
	 * Texture coordinate set built for the batch when shaders are off. The value -1 means none, so
	 * draw3d leaves the batch's set alone.
	 */
	int displayList=-1;
	private BufferedImage image=null;
	private WorldInfo geoRef;
	
	public ElevationRasterMap(String name) {
		super();
		this.kind=ElementKind.RASTER;
		this.name=name;
		textureId[0]=-1;
	}
	@Override
	public void invalidate(){
		textureId[0]=-1;
	}
	
	/**
	 * The origin is the upper-left corner, and the bottom-right corner gives the lower Y. Origin
	 * (1000, 2000) with bottom-right (3000, 500) yields X 1000..3000 and Y 500..2000. Z becomes a
	 * one-unit slab just below the current elevation.
	 */
	public void setImageAndGeoRef(BufferedImage image,WorldInfo geoRef){
		this.image=image;
		this.geoRef=geoRef;
		Point2D.Double ll=this.geoRef.getOrigin();
		Point2D.Double ur=this.geoRef.getBottomRight();
		boundingBox.minX=ll.x;
		boundingBox.maxX=ur.x;
		boundingBox.minY=ur.y;
		boundingBox.maxY=ll.y;
		bounds.minX=boundingBox.minX;
		bounds.maxX=boundingBox.maxX;
		bounds.minY=boundingBox.minY;
		bounds.maxY=boundingBox.maxY;
		bounds.minZ=elevation-1.0f;
		bounds.maxZ=elevation;
	}

	public JPopupMenu createPopupMenu(){
		JPopupMenu popupMenu = new JPopupMenu("- Hoehenraster-Karte -");
		popupMenu.setLightWeightPopupEnabled(false);
		return popupMenu;
	}

	/**
	 * The raster batch replaces the mesh batch when both sources are set. With shaders on, the
	 * shader takes coordinates from uniforms instead of a texture set.
	 */
	private void updateRenderer() {
		if(vectorSource!=null){
			if(MainApp.useShaders) {
				renderer=vectorSource.toRenderBuffer(false);
        	} else {
        		renderer=vectorSource.toRenderBuffer(false);
    			displayList=vectorSource.addTexCoords(geoRef, renderer);
        	}
		}
		if(rasterSource!=null){
			if(MainApp.useShaders) {
				renderer=rasterSource.buildMesh();
        	} else {
        		renderer=rasterSource.buildMesh();
    			displayList=rasterSource.addTexCoords(geoRef);
        	}
		}
	}
	
	@Override
	public void reset(){
		// After this the batch and grid mesh are freed and renderer is null, so the next draw3d
		// rebuilds them through updateRenderer.
		if(renderer!=null)
			renderer.release();
		renderer=null;
		if(rasterSource!=null){
			rasterSource.releaseMesh();
		}
	}
	
	@Override
	public void onSettingsChanged(){
		// Without fixed height, the Z extent keeps its thickness and moves by the change in
		// height. Bounds 10..50 at elevation 5 with a new height of 20 become 25..65.
		if(!(this.settings.isFixedHeight())){
			bounds.minZ-=elevation;
			bounds.maxZ-=elevation;
			elevation = settings.getHeight();
			bounds.minZ+=elevation;
			bounds.maxZ+=elevation;
		}
		else{
			elevation = settings.getHeight();
			bounds.minZ=elevation-1.0f;
			bounds.maxZ=elevation+1.0f;
		}
			MainApp.mainWindow.refreshAllViews();
	}
	
	@Override
	public void settingsDialog(){
		settings.release();		
	}

	
	@Override
	public JPopupMenu getPopupMenu(Component parent){
		
		return createPopupMenu();
	}

	@Override
	public void draw3d(GL2 gl,GLU glu, int pickIndex,double exaggeration, boolean force) {
		if(!visible&&!force) return;
		// The batch is built only when none exists, so a source set after the first draw takes
		// effect only after reset.
		if(rasterSource!=null||vectorSource!=null)
			if(renderer==null){
				updateRenderer();
			}
		if(renderer!=null) {
			// Picking draws the batch with the pick shader under id 1000 plus the number of
			// entries already registered. It then returns before any texturing. Without a batch,
			// picking falls through to the quad path below.
			if(pickIndex != -1) {
		        int entry = 1000 + pickEntries.size();
		        LogEntry pickEntry = new LogEntry(entry, "2D view -> 3D view: " + getName(), this);
		        pickEntries.add(pickEntry);
		        
		        PickPass.applyPickUniforms(gl, glu, entry);
		        
		        renderer.draw(gl,glu, "pickShader");
		        return;
			}
		}
		// The upload waits until here because it needs the live GL context passed to draw3d.
		if(textureId[0]==-1){
			textureId[0]=TextureLoader.loadTexture(gl, image);
		}
		// Blending adds the source weighted by alpha to the destination weighted by source colour.
		// Depth writes stop so that objects behind stay visible, and the end of draw3d restores
		// both settings.
		if(settings.getTransparency()>0  && pickIndex==-1) {
			gl.glEnable(GL.GL_BLEND);
			gl.glBlendEquation(GL.GL_FUNC_ADD);
			gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_SRC_COLOR);
			materialColor[3]=settings.getTransparency();
			gl.glDepthMask(false);
		}
		else{
			materialColor[3]=1.0f;
		}
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
		gl.glShadeModel(GL2.GL_FLAT);
        	gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId[0]);
		if(pickIndex==-1)
			gl.glUseProgram(0);
		// xminImage and yminImage carry the image's lower-left corner minus the scene offset.
		// deltax and deltay carry the reciprocal of its width and height in world units, so an
		// image 2000 units wide gives deltax 0.0005.
		if(MainApp.useShaders&&pickIndex==-1){
			gl.glUseProgram(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"));
			double minX=geoRef.getOrigin().x;
			double minY=geoRef.getBottomRight().y;

	        double delatxi=geoRef.getBottomRight().x-geoRef.originX;
	        double deltayi=geoRef.originY-geoRef.getBottomRight().y;
	        float deltax=(float)(1/(delatxi));
	        float deltay=(float)(1/(deltayi));
	         gl.glUniform1i(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "theTex"), 0);	
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "xminImage"), (float)(minX-MainApp.offsetX));
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "yminImage"), (float)(minY-MainApp.offsetY));
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "deltax"), deltax);
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "deltay"), deltay);


		}
		if (rasterSource!=null || vectorSource!=null) {
			// The batch is raised by the elevation and lowered again afterwards, which leaves the
			// model-view matrix unchanged for later layers.
			gl.glTranslatef(0, 0, elevation);
			if(displayList!=-1)
				renderer.setTexSet(displayList);
			renderer.draw(gl,glu, "textureMapShader");
			gl.glTranslatef(0, 0, -elevation);
		}
		else{
			// Without a source, the quad path also serves picking and registers its own entry
			// before drawing.
			if(pickIndex!=-1) {
        		int entry = 1000 + pickEntries.size();
        		LogEntry pickEntry = new LogEntry(entry, "2D view -> 3D view: " + getName(), this);
        		pickEntries.add(pickEntry);
				PickPass.applyPickUniforms(gl, glu, entry);
			}
		gl.glBegin(GL2.GL_QUADS);
        Vector3f normal;
        VertexF vertexF1 = new VertexF((float) geoRef.originX, (float) geoRef.originY, elevation);
        VertexF vertexF2 = new VertexF((float) geoRef.originX, (float) geoRef.getBottomRight().y, elevation);
        VertexF vertexF3 = new VertexF((float)geoRef.getBottomRight().x, (float) geoRef.getBottomRight().y, elevation);
        // All corners share one height, so the normal from three of them covers the whole quad.
        normal = NormalCalculator.computeNormal(
                vertexF1,vertexF2,vertexF3
        );

		gl.glNormal3f(normal.x,normal.y,normal.z);
			// U runs from 0 at the origin's X to 1 at the right edge. V is 1 along the origin's
			// edge and 0 along the bottom edge.
			gl.glTexCoord2f(0, 1);
			SceneView.emitVertex(gl, geoRef.originX, geoRef.originY, elevation);
			gl.glTexCoord2f(0, 0);
			SceneView.emitVertex(gl, geoRef.originX, geoRef.getBottomRight().y, elevation);
			gl.glTexCoord2f(1, 0);
			SceneView.emitVertex(gl, geoRef.getBottomRight().x, geoRef.getBottomRight().y, elevation);
			gl.glTexCoord2f(1, 1);
			SceneView.emitVertex(gl, geoRef.getBottomRight().x, geoRef.originY, elevation);
		gl.glEnd();
		}
		// Restores texture, blend and depth-write state for whatever draws next, whichever path
		// ran above.
		gl.glDisable(GL.GL_TEXTURE_2D);		
		gl.glDisable(GL.GL_BLEND);
		gl.glDepthMask(true);
		if(MainApp.useShaders)
			gl.glUseProgram(0);

	}

	@Override
	public BufferedImage getImage(){
		return image;
	}

	@Override
	public float getTransparency(){
		return settings.getTransparency();
	}
	@Override
	public WorldInfo getWorldInfo(){
		return geoRef;
	}

	@Override
	public void resetTextureId(){
		textureId[0]=-1;
	}

	public void setShowIn3D(boolean show){
		this.showIn3D=show;
	}

	/**
	 * Unlike onSettingsChanged, this always sets Z to two units around the value.
	 */
	public void setElevation(float value){
		this.elevation=value;
		bounds.minZ=this.elevation-1.0f;
		bounds.maxZ=this.elevation+1.0f;
	}

	/**
	 * Gives the dialog a reference back to this layer. This must precede draw3d, getTransparency
	 * and onSettingsChanged, which all read settings.
	 */
	public void setSettings(Map3DDialog settings){
		this.settings=settings;
		this.settings.setMapObject(this);
	}

	/**
	 * The grid's bounds are read at once, so the argument must not be null. Its Z range is offset
	 * by the current elevation.
	 */
	public void setRasterSource(ElevationGrid rasterSource){
		this.rasterSource=rasterSource;
		BoundingBox box=this.rasterSource.getBounds();
		bounds.minX=box.minX;
		bounds.maxX=box.maxX;
		bounds.minY=box.minY;
		bounds.maxY=box.maxY;
		bounds.minZ=box.minZ+elevation;
		bounds.maxZ=box.maxZ+elevation;
	}

	/**
	 * Same as setRasterSource for a triangle mesh. If both sources are set, whichever setter runs
	 * last decides the bounds.
	 */
	public void setVectorSource(TriangleMesh vectorSource){
		this.vectorSource=vectorSource;
		BoundingBox box=this.vectorSource.getBounds();
		bounds.minX=box.minX;
		bounds.maxX=box.maxX;
		bounds.minY=box.minY;
		bounds.maxY=box.maxY;
		bounds.minZ=box.minZ+elevation;
		bounds.maxZ=box.maxZ+elevation;
	}
}
