/*
 * Renders a list of mesh groups as a 3D surface layer with OpenGL, styled through an object-style
 * dialog. The mesh list comes from setObjects. draw3d then either registers the layer for picking
 * and draws every mesh with the pick shader, or draws each mesh filled, textured or shaded, and
 * optionally as a wireframe. The dialog supplies colour, transparency and whether faces and
 * wireframe are shown, and refresh reopens it. Teardown either resets material textures or
 * releases each group's vertex buffer.
 */
package profile;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPopupMenu;

import app.MainApp;
import app.dialog.ObjectStyleDialog;
import app.model.RenderOptions;
import app.render.PickPass;
import app.render.ShaderPrograms;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.LogEntry;
import contour.MeshGroup;

public class SurfaceLayer extends Layer{
	
	/**
	 * Holds MeshGroup entries and is null until setObjects is called. draw3d checks for null, but
	 * dispose, disposeObjects and updateObjects iterate it directly, so they expect setObjects to
	 * have been called first.
	 */
	private Vector objects=null;
	private Hashtable attributes=null;
	/**
	 * Scratch RGBA array, overwritten for each mesh in draw3d before it is passed to glMaterialfv.
	 */
	private float[] color={0.5f, 0.5f, 0.5f,1.0f};
	int noDataValue=-9999;
	int selectedIndex=-1;
	private ObjectStyleDialog renderSettings; 
	private BufferedImage image=null;
	
	
	public SurfaceLayer(String n) {
		renderSettings = new ObjectStyleDialog(MainApp.mainFrame,n);
		renderSettings.setCallback(this);
		name = n;
	}
	
	@Override
	public final void refresh() {
		renderSettings.showDialog();
		// The map is repainted only when the dialog ends with OK.
		if (renderSettings.getResult() == "OK")
			this.repaintMap();
	}
	
	@Override
	public void repaintMap() {
		MainApp.mainWindow.refreshAllViews();
	}
	
	@Override
	public void disposeObjects() {
		for(int i=0;i<objects.size();i++) {
			MeshGroup group=(MeshGroup)objects.get(i); 
			if(group.getMaterial()!=null)
				group.getMaterial().resetTextureId();
		}
	}
	
	public JPopupMenu createPopupMenu ( ) {
		JPopupMenu menuBar = new JPopupMenu("- Hoehenraster-Karte -");
		// make it use heavyweight popups to prevent lightweight overdraw of GLCanvas 
		menuBar.setLightWeightPopupEnabled(false); 
		
		return menuBar;
	}

	public void setGeometry(BoundingBox r) {
		boundingBox = r;
		// Copies the box extents into bounds, while boundingBox keeps a reference to the given
		// object itself.
		bounds.minX = boundingBox.minX;
		bounds.maxX = boundingBox.maxX;
		bounds.minY = boundingBox.minY;
		bounds.maxY = boundingBox.maxY;
	}

	@Override
	public JPopupMenu getPopupMenu(Component parent) {
		// A new menu is built on every call.
		return createPopupMenu();
	}
	
	@Override
	public void draw3d(GL2 gl,GLU glu, int pickId,double exaggeration, boolean force) {
		
		if (!visible && !force)
			return;
		if (objects != null) {
			if (pickId != -1) {
				// picking pass: register the layer and draw all meshes with the pick shader
				int mpos = pickEntries.size() + 1000;
				LogEntry entry = new LogEntry(mpos, "Obj 3D: " + getName(), this);
				pickEntries.add(entry);

				PickPass.applyPickUniforms(gl, glu, mpos);
				for(int i=0;i<objects.size();i++){
					MeshGroup group=(MeshGroup)objects.get(i);
					group.getVertexBuffer().draw(gl,glu,"pickShader");
				}
				// The picking pass returns before any colour, blend or texture state is set, so
				// the state reset at the end of the method is skipped.
				return;
			}
			gl.glShadeModel(GL2.GL_SMOOTH);
			gl.glPolygonMode(GL2.GL_FRONT_AND_BACK,GL2.GL_FILL);
			for(int i=0;i<objects.size();i++){
				// Colour is reset from the dialog for each mesh, so one group's material values do
				// not carry over to the next.
				renderSettings.getSurfaceColor().getRGBColorComponents(color);
				color[3]=1.0f;
				int tex_id=-1;
				MeshGroup group=(MeshGroup)objects.get(i);
				VertexBatch buffer=null;
				try{
					buffer=group.getVertexBuffer();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(group.getMaterial()!=null){
					tex_id=group.getMaterial().loadTexture(gl);
					RenderOptions ro=group.getMaterial().getDiffuse();
					// With a material, its diffuse lowerBound, upperBound and ratio replace red,
					// green and blue; alpha keeps the value set from the dialog.
					color[0]=(float)ro.lowerBound;
					color[1]=(float)ro.upperBound;
					color[2]=(float)ro.ratio;
				}

				float[] ambi={0.001f,0.001f,0.002f,1.0f};
				
				color[3]=1.0f;
				// Back faces are not culled, so both sides of the surface are drawn.
				gl.glDisable(GL.GL_CULL_FACE);
				// Below 0.5 the surface is added onto what lies behind it, with alpha equal to the
				// transparency. From 0.5 up, normal alpha blending uses 1 - transparency, so 0.8
				// gives alpha 0.2. Depth writes stop so the surface does not hide boundingBox drawn
				// after it.
				if(renderSettings.getTransparency()>0.0f) {
					gl.glEnable(GL.GL_BLEND);
					float trans=renderSettings.getTransparency();
		  			if(trans<0.5) {
			  			gl.glBlendEquation(GL.GL_FUNC_ADD);
			  			gl.glBlendFunc(GL.GL_SRC_ALPHA,GL.GL_SRC_COLOR);
			  			color[3]=trans;
		  			} else {
			  			gl.glBlendEquation(GL.GL_FUNC_ADD);
			  			gl.glBlendFunc(GL.GL_SRC_ALPHA,GL.GL_ONE_MINUS_SRC_ALPHA);
			  			color[3]=1.0f-trans;
		  			}
		  			gl.glDepthMask(false);
				}
	  			else {
	  				gl.glDisable(GL.GL_BLEND);
	  				gl.glDepthMask(true);
					}
	  		
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,color,0);
				if(tex_id!=-1){
					gl.glEnable(GL.GL_TEXTURE_2D);
					gl.glBindTexture(GL.GL_TEXTURE_2D,tex_id);
					int id=ShaderPrograms.getShaderProgram(gl,glu,"generalTextureShader");
					int location=gl.glGetUniformLocation(id,"theTex");
					gl.glUniform1i(location,0);
					if(buffer!=null){
						if(renderSettings.isFaceShown()){
							gl.glPolygonMode(GL2.GL_FRONT_AND_BACK,GL2.GL_FILL);
				        	gl.glEnable(GL2.GL_POLYGON_OFFSET_FILL);
				        	// The polygon offset pushes filled faces slightly back in depth, so
				        	// the wireframe drawn over them next is not hidden.
				        	gl.glPolygonOffset(1.0f,1.0f);
							buffer.draw(gl,glu,"generalTextureShader");
				        	gl.glDisable(GL2.GL_POLYGON_OFFSET_FILL);
				  			// Blending and depth writes are restored right after the textured
				  			// faces, so the wireframe draws opaque and writes depth.
				  			gl.glDisable(GL.GL_BLEND);
				  			gl.glDepthMask(true);
						}	
						// Program 0 unbinds the texture shader before the wireframe pass.
						gl.glUseProgram(0);					
						if(renderSettings.isMeshShown()){
							gl.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,new float[]{0.2f,0.2f,0.2f,1.0f},0);
			    			// Lighting is off while lines are drawn, so glColor3fv sets their grey
			    			// directly; it is turned back on afterwards.
			    			gl.glDisable(GL2.GL_LIGHTING);
			  	        	gl.glColor3fv(new float[]{0.2f,0.2f,0.2f,1.0f},0);
			  	        	gl.glLineWidth(1.0f);
			  	        	gl.glPolygonMode(GL2.GL_FRONT_AND_BACK,GL2.GL_LINE);
							buffer.draw(gl,glu,null);
			  	        	gl.glEnable(GL2.GL_LIGHTING);      
						}
					}
				}else{
					if(buffer!=null){
						gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);
						// Untextured faces use the phong shader with no polygon offset. Any blend
						// state set above stays on until the end of the method.
						if(renderSettings.isFaceShown())
							buffer.draw(gl,glu,"phongShader");
						if(renderSettings.isMeshShown()){
							gl.glMaterialfv(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE,new float[]{0.2f,0.2f,0.2f,1.0f},0);
			    			gl.glDisable(GL2.GL_LIGHTING);
			  	        	gl.glColor3fv(new float[]{0.2f,0.2f,0.2f,1.0f},0);
			  	        	gl.glLineWidth(1.0f);
			  	        	gl.glPolygonMode(GL2.GL_FRONT_AND_BACK,GL2.GL_LINE);
							buffer.draw(gl,glu,null);
			  	        	gl.glEnable(GL2.GL_LIGHTING);      
						}
					}
		   		}
			}
		}
		// Texture, blending and depth writes are reset once after all meshes, so state from the
		// last mesh does not leak into later drawing.
		gl.glDisable(GL.GL_TEXTURE_2D);
		gl.glDisable(GL.GL_BLEND);  
		gl.glDepthMask(true);
		
		if(MainApp.useShaders)
	        gl.glUseProgram(0);
	}

	@Override
	public BufferedImage getImage() {
		return image;
	}
	
	public void setObjects(Vector o) {
		objects=o;
	}
	public void setAttributes(Hashtable h) {
		attributes=h;
	}
	@Override
	public void dispose() {
		for(int i=0;i<objects.size();i++) {
			MeshGroup group=(MeshGroup)objects.get(i); 
			if(group.getMaterial()!=null)
	    	      	group.getMaterial().resetTextureId();
		}
	}
	@Override
	public void updateObjects() {
		for(int i=0;i<objects.size();i++) {
			MeshGroup group=(MeshGroup)objects.get(i);
			group.releaseBuffer();
		}
	}
}
