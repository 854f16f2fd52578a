/*
 * Shows a georeferenced map image in the 3D view. The image is draped over a height grid layer or
 * a TIN layer through a lazily built VertexBatch, or drawn as a flat textured quad at the layer's
 * elevation when neither is set. setBounds can cut the image to clip bounds, and it always starts
 * from the uncropped image and georeference kept in originalImage and originalGeoRef. Every image
 * change drops the batch and texture so that draw3d rebuilds them. The MapDialog must be set
 * before drawing or writing. onSettingsChanged takes the dialog's result image, reapplies the clip
 * and moves the elevation, and write serialises the layer as an IMAGEMAP element.
 */
package profile;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import app.MainApp;
import app.dialog.MapDialog;
import app.math.Vector3f;
import app.math.VertexF;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.FileNameUtils;
import app.ui2.LogEntry;
import app.ui2.NormalCalculator;
import app.ui2.WorldInfo;
import contour.ElevationGrid;
import contour.TriangleMesh;

public class RasterMap extends Layer {

	private MapDialog settings;
	boolean enabled=true;
	private float elevation=0;

	private JPopupMenu popupMenu = null;
	private JMenuItem menuItem = null;
	private JMenu menu = null;
	/**
	 * Uncropped image and georeference. setBounds cuts from these, so repeated clips never
	 * compound.
	 */
	private BufferedImage originalImage=null;
	private WorldInfo originalGeoRef=null;
	/**
	 * Height grid layer whose grid becomes rasterSource. Its name is written as the elevation
	 * reference.
	 */
	private HeightGridLayer source=null;
	private ElevationGrid rasterSource=null;
	private TriangleMesh vectorSource=null;
	/**
	 * TIN layer whose mesh becomes vectorSource. reset and computeClipBounds read the mesh from it
	 * again.
	 */
	private TinViewObject tinLayer=null;
	private VertexBatch renderer=null;
	private float[] materialColor = new float[]{1,1,1,1};
	/**
	 * Texture coordinate set for the batch when shaders are off. The value -1 means none is
	 * applied.
	 */
	int displayList=-1;

	public RasterMap(String name) {
		super();
		this.kind=ElementKind.RASTER;
		this.name=name;
		textureId[0]=-1;
	}
	
	/**
	 * originalImage follows the new image, so a later setBounds crops this one. Dropping the
	 * renderer and texture makes the next draw3d reload both.
	 */
	public void setImage(BufferedImage image){
		this.image=image;
		originalImage=this.image;
		releaseRenderer();
	}
	/**
	 * The origin is the upper-left corner and the bottom-right corner gives the lower Y. Z gets a
	 * fixed range of -0.1..0.1 until an elevation or source is set.
	 */
	public void setImageAndGeoRef(BufferedImage image,WorldInfo geoRef){
		this.image=image;
		originalImage=image;
		this.geoRef=geoRef;
		originalGeoRef=this.geoRef;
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
		bounds.minZ=-0.1f;
		bounds.maxZ=0.1f;

	}

	/**
	 * Builds a new menu on each request. The settings item is kept in menuItem so that
	 * updateMenuState can enable or disable it.
	 */
	private JPopupMenu createPopupMenu() {
		popupMenu = new JPopupMenu("- Map -");
		popupMenu.setBorderPainted(true);
		menuItem = createSettingsItem();
		popupMenu.add(menuItem);
		return popupMenu;
	}
	
	/**
	 * Resetting textureId[0] forces a fresh upload. Releasing the batch makes updateRenderer run
	 * on the next draw.
	 */
	private void releaseRenderer()
	{
		if(renderer!= null)renderer.release();
		renderer=null;
		textureId[0]=-1;
	}
	/**
	 * If both sources are set, the raster batch replaces the mesh batch because it is built last.
	 * With shaders on, no texture set is built and the shader gets its coordinates from uniforms
	 * in draw.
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
	public void settingsDialog(){
		settings.showForEdit();
	}
	@Override
	public JPopupMenu getPopupMenu(Component parent) {
		return createPopupMenu();
	}

	/**
	 * Slot 0 holds the GL texture name, or -1 when the image must be uploaded on the next draw3d.
	 */
	int[] textureId=new int[1];
	
	@Override
	public void draw3d(GL2 gl,GLU glu, int pickIndex,double exaggeration, boolean force) {
		if(!visible&&!force) return;
		if(rasterSource!=null||vectorSource!=null)
			if(renderer==null)
				updateRenderer();
		
		if(renderer!=null) {
			// Picking draws the batch with the pick shader under id 1000 plus the number of
			// registered entries, then skips all texturing.
			if(pickIndex != -1) {
		        int entry = 1000 + pickEntries.size();
		        LogEntry pickEntry = new LogEntry(entry, "Raster map: " + getName(), this);
		        pickEntries.add(pickEntry);
		        
		        PickPass.applyPickUniforms(gl, glu, entry);
		        
		        renderer.draw(gl,glu, "pickShader");
		        return;
			}
		}

		if(textureId[0]==-1){
			textureId[0]=TextureLoader.loadTexture(gl, image);
		}
		if(settings.getTransparency3D()>0 && pickIndex==-1) {
			gl.glEnable(GL.GL_BLEND);
			// A setting of 0.3 gives alpha 0.3 with colour-weighted blending. A setting of 0.7
			// gives alpha 0.3 with ordinary alpha blending.
			float transp=settings.getTransparency3D();
			// Below one half the map is blended by its own colour, above it by its alpha
			if(transp<0.5) {
				gl.glBlendEquation(GL.GL_FUNC_ADD);
				gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_SRC_COLOR);
				materialColor[3]=transp;
			}else {
				gl.glBlendEquation(GL.GL_FUNC_ADD);
				gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
				materialColor[3]=1-transp;
			}
			gl.glDepthMask(false);
		}
		else{
			gl.glDisable(GL.GL_BLEND);
			materialColor[3]=1.0f;
		}
		gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
		gl.glShadeModel(GL2.GL_FLAT);
        gl.glPolygonMode(GL.GL_FRONT_AND_BACK, GL2.GL_FILL);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, textureId[0]);
		if(pickIndex==-1)
			gl.glUseProgram(0);
		// xminImage and yminImage carry the image's lower-left corner minus the scene offset, and
		// deltax and deltay the reciprocal of its world width and height. A georeference 500 units
		// wide gives deltax 0.002.
		if(MainApp.useShaders&&pickIndex==-1){
			gl.glUseProgram(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"));
			double minX=geoRef.getOrigin().x;
			double minY=geoRef.getBottomRight().y;

            double deltaxi=geoRef.getBottomRight().x-geoRef.originX;
            double deltayi=geoRef.originY-geoRef.getBottomRight().y;
            double deltax = 1 / deltaxi;
            double deltay = 1 / deltayi;
	        gl.glUniform1i(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "theTex"), 0);
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "xminImage"), (float)(minX-MainApp.offsetX));
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "yminImage"), (float)(minY-MainApp.offsetY));
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "deltax"), (float) deltax);
			gl.glUniform1f(gl.glGetUniformLocation(app.render.ShaderPrograms.getShaderProgram(gl,glu,"textureMapShader"), "deltay"), (float) deltay);


		}
		if (rasterSource!=null || vectorSource!=null) {
			// Raising the batch by the elevation and lowering it afterwards leaves the model-view
			// matrix as it was.
			gl.glTranslatef(0, 0, elevation);
			if(displayList!=-1)
				renderer.setTexSet(displayList);
			renderer.draw(gl,glu, "textureMapShader");
			gl.glTranslatef(0, 0, -elevation);
		}
		else{
			// Without a source, picking uses the flat quad and registers its entry here.
			if(pickIndex!=-1) {
        		int entry = 1000 + pickEntries.size();
        		LogEntry pickEntry = new LogEntry(entry, "Raster map: " + getName(), this);
        		pickEntries.add(pickEntry);
				PickPass.applyPickUniforms(gl, glu, entry);
			}
		gl.glBegin(GL2.GL_QUADS);
        Vector3f normal;
        VertexF vertexF1 = new VertexF((float) geoRef.originX, (float) geoRef.originY, elevation);
        VertexF vertexF2 = new VertexF((float) geoRef.originX, (float) geoRef.getBottomRight().y, elevation);
        VertexF vertexF3 = new VertexF((float)geoRef.getBottomRight().x, (float) geoRef.getBottomRight().y, elevation);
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
		// Restores texture, blend and depth-write state whichever path ran above.
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_BLEND);
        gl.glDepthMask(true);
		if(MainApp.useShaders)
			gl.glUseProgram(0);

	}


	@Override
	public void paint(Graphics g, Point2D.Float delta) {
	}
	
	@Override
	public BufferedImage getImage(){
		return image;
	}
	
	@Override
	public Object getData(){
		return null;
	}
	
	@Override
	public BoundingBox computeClipBounds() {
		// vectorSource is only ever assigned from tinLayer, so tinLayer is set whenever this
		// comparison is reached.
		if(vectorSource!=null && vectorSource != tinLayer.getTin()) {
			// The TIN layer holds another mesh now: rebuild from it
			reset();
			setTinLayer(tinLayer);
		}
		// The box takes X and Y from the clip and Z from the layer bounds. For example, clip X
		// 1200..1500, Y 1300..1800 with bounds Z 5..45 gives that rectangle spanning 5..45.
		if(clipBounds!=null && bounds!=null){
			BoundingBox box=new BoundingBox(clipBounds.minX,clipBounds.minY,bounds.minZ,clipBounds.maxX,clipBounds.maxY,bounds.maxZ);
			return box;
		}
		return (bounds.minZ<1e32) ? bounds : null;
	}

	@Override
	public float getTransparency(){

		return settings.getTransparency3D();
	}
	@Override
	public WorldInfo getWorldInfo(){
		return geoRef;
	}

	@Override
	public void reset(){
		// Reads the mesh from the TIN layer again and recomputes bounds with the elevation offset.
		// It then frees the batch and grid mesh so the next draw3d rebuilds them against current
		// data.
		if(vectorSource!=null){
			vectorSource=tinLayer.getTin();
			BoundingBox box=vectorSource.getBounds();
			bounds.minX=box.minX;
			bounds.maxX=box.maxX;
			bounds.minY=box.minY;
			bounds.maxY=box.maxY;
			bounds.minZ=box.minZ+elevation;
			bounds.maxZ=box.maxZ+elevation;
		}
		if(renderer!=null)
			renderer.release();
		renderer=null;
		if(rasterSource!=null){
			rasterSource.releaseMesh();
		}

	}
	@Override
	public void invalidate(){
		textureId[0]=-1;
	}

	@Override
	public void write(PrintWriter out) {
		// Excluded layers write nothing and register no files.
		if(excluded) return;
		// With relative paths and any protection or encryption flag, the name with the
		// .GSI3DEncrypt suffix is listed as used. Otherwise the plain file name is listed.
		if(MainApp.isRelativePaths && (MainApp.protectMaps||MainApp.encryptGridsAndImages || encrypted)){
			MainApp.usedFiles.add(fileName+".GSI3DEncrypt");
		}else
			MainApp.usedFiles.add(fileName);
		// "NN" means that no link file is set
		if(!"NN".equals(linkName))
			MainApp.usedFiles.add(linkName);
		if (MainApp.isRelativePaths) {
			if(MainApp.protectMaps||MainApp.encryptGridsAndImages||encrypted){
			    	out.print("<IMAGEMAP NAME=\"" + getName() + "\" URL=\"file://"
			    			+ FileNameUtils.getFileName(fileName) +".GSI3DEncrypt");
			}
			else{
			    	out.print("<IMAGEMAP NAME=\"" + getName() + "\" URL=\"file://"
			    			+ FileNameUtils.getFileName(fileName));
			}
		}
        else{
			out.print("<IMAGEMAP NAME=\"" + getName() + "\" URL=\"file://"
					+ fileName);
        }
		// When both references are set, the height grid layer's name wins because it is assigned
		// last. With neither, the attribute is empty.
		String elevationreference="";
		if(tinLayer!=null)
			elevationreference=tinLayer.getName();
		if(source!=null)
			elevationreference=source.getName();

			// Closes the opening tag after the transparency, 3D transparency, elevation and
			// reference attributes. The georeference and metadata follow as content before the
			// closing tag.
			out.println("\" TRANSPARENCY=\"" + 	settings.getTransparency() +"\""+
				"  TRANSPARENCY3D=" + "\""+settings.getTransparency3D()+"\"" +
				"  ELEVATIONVALUE=" + "\""+settings.getElevation()+"\"" +
				"  ELEVATIONREFERENCE=" + "\""+elevationreference+"\"" +
				"> ");

		geoRef.writeTo(out);
		writeMetadata(out);
		out.println("</IMAGEMAP>");

		out.flush();
	}


	@Override
	public void setBounds(BoundingBox bounds){
		// On the first call with no setter having run, the current image and georeference become
		// the originals.
		if(originalImage==null) {
			originalImage = image;
		}
		if(originalGeoRef==null){
			originalGeoRef=geoRef;
		}
		// Each call restores the full image first, so clipping to a wider box after a narrower one
		// still works. A null clip leaves the full image in place.
		this.clipBounds=bounds;
		image=originalImage;
		geoRef=originalGeoRef;
		releaseRenderer();
		if(bounds==null)
			return;
		Rectangle2D.Float bbox1=new Rectangle2D.Float((float)bounds.minX,(float)bounds.minY,(float)(bounds.maxX-bounds.minX),(float)(bounds.maxY-bounds.minY));
		Rectangle2D.Float bbox2=new Rectangle2D.Float();
		// bbox2 is the image's world rectangle with y at its lower edge, in the same layout as
		// bbox1.
		bbox2.setRect(geoRef.getOrigin().x,geoRef.getBottomRight().y,geoRef.getBottomRight().x-geoRef.getOrigin().x,geoRef.getOrigin().y-geoRef.getBottomRight().y);
		if(bbox1.intersects(bbox2)){
			// Cut the part of the image that lies inside the clip bounds
			Rectangle2D.Float bnew=(Rectangle2D.Float)bbox1.createIntersection(bbox2);
			// Example: image origin (1000, 2000), bottom-right (2000, 1000) and spacing 10, with
			// clip X 1200..1500 and Y 1300..1800. The intersection is at x 1200, y 1300 and
			// measures 300 by 500, giving a 30 by 50 pixel image.
			BufferedImage subimage = new BufferedImage((int)(bnew.width/geoRef.xSpacing),(int)((bnew.height/geoRef.ySpacing)),BufferedImage.TYPE_INT_ARGB);
			AffineTransform af = new AffineTransform();
			// The unit scale means the filter only copies the cut into the ARGB image, with
			// bilinear sampling.
			af.setToScale((double)1,(double)1);
			AffineTransformOp atf = new AffineTransformOp(af, AffineTransformOp.TYPE_BILINEAR);

	        // Columns count from the image's left edge and rows from its top edge. In the example,
	        // posx is (1200-1000)/10 = 20 and posy is (2000-1800)/10 = 20.
	        int posx=(int)((bnew.x - bbox2.x) / geoRef.xSpacing);
	        int posy=(int)(((bbox2.y+bbox2.height-(bnew.y +bnew.height))  /geoRef.ySpacing));
			int w=(int)(bnew.width/geoRef.xSpacing);
	        int h=(int)(bnew.height/geoRef.ySpacing);
	        System.out.println("Subimage :"+posx+"  "+posy+" "+w+"  "+h);
			atf.filter(((BufferedImage)image).getSubimage(posx,posy,w,h),subimage);
			image=subimage;
			// The new georeference starts at the intersection's top-left corner, (1200, 1800) in
			// the example, with the cropped size and the original spacing.
			geoRef=new WorldInfo(bnew.x,bnew.y+bnew.height,subimage.getWidth(),subimage.getHeight(),geoRef.xSpacing,geoRef.ySpacing);
			releaseRenderer();
		}
		else
			image=null;
	}

	private String fileName;
	private String linkName="NN";
	/**
	 * Current image and georeference, possibly cropped by setBounds.
	 */
	private BufferedImage image=null;
	private WorldInfo geoRef;

	/**
	 * Forwards to the dialog's fixed-height flag and does nothing while no dialog is set.
	 */
	public void setShowIn3D(boolean show){
		if(settings!=null)
			this.settings.setFixedHeight(show);
	}
	/**
	 * Z collapses to two units around the value, and the dialog is kept in step when present.
	 */
	public void setElevation(float value){
		this.elevation=value;
		bounds.minZ=elevation-1;
		bounds.maxZ=elevation+1;
		if(settings!=null)
			this.settings.setElevation(value);
	}
	
	/**
	 * Gives the dialog a reference back to this layer. draw3d, write and onSettingsChanged all
	 * read settings.
	 */
	public void setSettings(MapDialog settings){
		 this.settings = settings;
		 this.settings.setMapObject(this);
	 }
	/**
	 * The layer and its grid must not be null. Bounds come from the grid with Z offset by the
	 * elevation.
	 */
	public void setSource(HeightGridLayer source){
		this.source=source;
		this.rasterSource=this.source.getGrid();
		BoundingBox box=rasterSource.getBounds();
		bounds.minX=box.minX;
		bounds.maxX=box.maxX;
		bounds.minY=box.minY;
		bounds.maxY=box.maxY;
		bounds.minZ=box.minZ+elevation;
		bounds.maxZ=box.maxZ+elevation;
		if(settings!=null)
			this.settings.selectMap(this.source);
	}
	/**
	 * The TIN layer and its mesh must not be null. The mesh's bounds replace the current ones,
	 * with Z offset by the elevation.
	 */
	public void setTinLayer(TinViewObject tinLayer){
		this.tinLayer=tinLayer;
		this.vectorSource=this.tinLayer.getTin();
		BoundingBox box=vectorSource.getBounds();
		bounds.minX=box.minX;
		bounds.maxX=box.maxX;
		bounds.minY=box.minY;
		bounds.maxY=box.maxY;
		bounds.minZ=box.minZ+elevation;
		bounds.maxZ=box.maxZ+elevation;
		if(settings!=null)
			this.settings.selectMap(this.tinLayer);
	}

	public void setFileName(String name){
		this.fileName=name;
	}
	
	public void setLinkName(String name){
		this.linkName=name;
	}

	@Override
	public void updateMenuState() {
		// The settings item is enabled only while the layer is unlocked. The menu is visible only
		// when a legend exists.
		if(!locked){
			if(menuItem!=null){
				menuItem.setEnabled(true);
			}
		}else{
			if(menuItem!=null){
				menuItem.setEnabled(false);
			}
		}
		if(menu!=null){
			if(legend==null) 
				menu.setVisible(false);
			else 
				menu.setVisible(true);
		}
	}

	@Override
	public void onSettingsChanged(){
		
		// Nothing changes unless the dialog produced a result image.
		if(this.settings.getResultImage()!=null){

			setImage(this.settings.getResultImage());
			// setImage made the new image the uncropped original, so the stored clip is applied
			// again to it.
			if(clipBounds!=null)
				setBounds(clipBounds);

			// Without fixed height, Z keeps its thickness and moves by the change in elevation.
			// Bounds 10..50 at elevation 5 with a new value of 20 become 25..65.
			if(!(this.settings.isFixedHeight())){
				bounds.minZ-=elevation;
				bounds.maxZ-=elevation;
				elevation = settings.getElevation();
				bounds.minZ+=elevation;
				bounds.maxZ+=elevation;
			}
			else{
				elevation = settings.getElevation();
				bounds.minZ=elevation-1.0f;
				bounds.maxZ=elevation+1.0f;
			}
			MainApp.mainWindow.refreshAllViews();
		}
	}
	
}
