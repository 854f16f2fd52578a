/*
 * Shows a colour image as a horizontal slice in the 3D view, either as one flat textured quad at a
 * fixed height or draped over a terrain's triangle mesh raised by that height. loadImage keeps the
 * raw image, and placeImage builds the texture image from it by adding a transparent border or
 * rotating it onto a larger canvas, works out world bounds and sets pixel alpha from the
 * transparency setting. draw3d uploads that image when the texture slot holds -1, which invalidate
 * sets. settingsDialog regenerates or re-places the image, and write stores placement and file
 * references as XML.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.nio.FloatBuffer;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import app.MainApp;
import app.dialog.StyleSettingsDialog;
import app.math.Point3d;
import app.math.Segment;
import app.math.Vector3f;
import app.render.NativeBuffers;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.ui2.FileNameUtils;
import app.ui2.GeometryUtil;
import app.ui2.NormalCalculator;
import app.ui2.Projection;
import app.ui2.WorldInfo;
import contour.ContourImage;
import contour.ElevationGrid;

/**
 * Horizontale Farbliniendarstellung der Daten
 */
public class HorizontalSliceLayer extends Layer {
	
    /**
     * Height of the flat slice when there is no terrain; with a terrain it is a vertical offset
     * applied to the mesh with glTranslatef and written as DELTAELEVATION.
     */
    private float elevation;

    /**
     * Grid that settingsDialog turns into a contour image; when null, the kept baseImage is placed
     * again instead.
     */
    private ElevationGrid sourceTerrain;

    /**
     * Grid whose cell triangles carry the texture; when null a single flat quad is drawn and
     * getInfoText has no value to report.
     */
    private ElevationGrid terrain;

    /**
     * Padded or rotated copy of baseImage with adjusted alpha; it is the texture source and what
     * getImage returns.
     */
    private BufferedImage sliceImage;

    /**
     * World placement of sliceImage including its border: originX and originY give the top-left
     * corner, getBottomRight the opposite one.
     */
    private WorldInfo imageBounds;
    
    /**
     * Slot 0 holds the OpenGL texture name; -1 means the image has not been uploaded, so draw3d
     * uploads it on its next call.
     */
    private int[] textureIds;

    /**
     * Colour passed to glMaterialfv; its alpha element, index 3, is overwritten on every draw from
     * the material alpha setting.
     */
    private float[] materialColor;

    private StyleSettingsDialog settings;
    
    /**
     * Native copies of the terrain triangle vertices and normals, three floats per entry, built
     * once by buildTinBuffers; vertexCount is how many vertices glDrawArrays reads.
     */
    private FloatBuffer vertexBuffer;
    private FloatBuffer normalBuffer;
    private int vertexCount;
    
    /**
     * Image as last given to loadImage, before padding, rotation and alpha changes, so it can be
     * placed again with new settings.
     */
    private BufferedImage baseImage;
    
    /**
     * Draws the terrain triangles from the client-side vertex and normal arrays and returns
     * quietly when no vertex buffer exists.
     */
    private void drawTin(GL2 gl, GLU glu) {
    	if (this.vertexBuffer == null)
    		return;
    	
        // draw TIN cells
    	gl.glEnableClientState(GL2.GL_VERTEX_ARRAY);
    	gl.glEnableClientState(GL2.GL_NORMAL_ARRAY);
    	
    	gl.glVertexPointer(3, GL2.GL_FLOAT, 0, this.vertexBuffer);
    	gl.glNormalPointer(GL2.GL_FLOAT, 0, this.normalBuffer);
		gl.glDrawArrays(GL2.GL_TRIANGLES, 0, this.vertexCount);
		
        gl.glDisableClientState(GL2.GL_VERTEX_ARRAY);
        gl.glDisableClientState(GL2.GL_NORMAL_ARRAY);
    }
    
    /**
     * Flattens the terrain's cell vertices and normals into x, y, z float arrays and copies them
     * through NativeBuffers.copyFloats. glNormalPointer reads one normal per vertex, so the normal
     * array needs at least as many entries as the vertex array. On an exception only a message is
     * printed; if vertexBuffer is still null, draw3d calls this again on the next frame.
     */
    private void buildTinBuffers() {
    	if (this.terrain == null)
    		return;
    	
    	try {
	    	Point3d[] vertices = this.terrain.buildCellVertices();
	    	Point3d[] normals = this.terrain.buildNormalTriangles();
	    	
	    	this.vertexCount = vertices.length;
	    	
	    	// copy vertices and normals to array
	    	float[] varray = new float[vertices.length * 3];
	    	// Vertex i fills floats 3i to 3i+2; vertex 2 at x 5, y 6, z 7 becomes varray[6],
	    	// varray[7], varray[8] = 5, 6, 7.
	    	for (int i = 0; i < vertices.length; i++) {
	    		varray[i * 3] = (float) vertices[i].x;
	    		varray[i * 3 + 1] = (float) vertices[i].y;
	    		varray[i * 3 + 2] = (float) vertices[i].z;
	    	}
	    	
	    	this.vertexBuffer = NativeBuffers.copyFloats(FloatBuffer.wrap(varray));
	    	
	    	float[] narray = new float[normals.length * 3];
	    	for (int i = 0; i < normals.length; i++) {
	    		narray[i * 3] = (float) normals[i].x;
	    		narray[i * 3 + 1] = (float) normals[i].y;
	    		narray[i * 3 + 2] = (float) normals[i].z;
	    	}
	    	
	    	this.normalBuffer = NativeBuffers.copyFloats(FloatBuffer.wrap(narray));
    	}
		catch (Exception e) {
			System.out.println("Unable to show TIN in 3D " + e.toString());
		}
		
    	System.gc();
    }

    /**
     * Popupmenue anfordern
     */
    public JPopupMenu createPopupMenu() {
        JPopupMenu popUp = new JPopupMenu("- Hoehenraster-Karte -");
        popUp.setBorderPainted(true);
        JMenuItem item = null;
        JMenuItem availableLegendItem = createSettingsItem();
        popUp.add(availableLegendItem);
        item = new JMenuItem(MainApp.localize("Als Bild speichern"));
        item.addActionListener(new ExportImageAction(this));
        popUp.add(item);
        popUp.addSeparator();
        popUp.setLightWeightPopupEnabled(false);
        return popUp;
    }

    /**
     * Bestaetigung der neuen Darstellungsparameter
     */
    @Override
    public void settingsDialog() {
        this.settings.enableEditing();
        if (this.settings.getResult() == "OK") {
            this.elevation = this.settings.getElevation();
            if (this.sourceTerrain != null) {
                Vector cf = new Vector();
                cf.add(this.settings.getColorA());
                cf.add(this.settings.getColorB());
                cf.add(this.settings.getColorC());
                cf.add(this.settings.getColorD());
                ContourImage cImage = new ContourImage(cf, this.settings.getContourInterval(), 0.0f, this.settings.getShading(), this.settings.isLogarithmic(),
                        this.settings.getMidStop(), this.settings.getHighStop(), this.sourceTerrain);
                this.loadImage(cImage.getImage(), this.settings.createTransform());
            } else {
                this.loadImage(this.baseImage, this.settings.createTransform());
            }
            MainApp.mainWindow.refreshAllViews();
            MainApp.mainWindow.refreshAllViews();
        }
    }

    /**
     * Aktuelle Menuestruktur anfordern
     */
    @Override
    public JPopupMenu getPopupMenu(Component clicked) {
        return this.createPopupMenu();
    }

    /**
     * Bild fuer Texture loeschen
     */
    @Override
    public void invalidate() {
        this.textureIds[0] = -1;
    }

    /**
     * Rendert das Objekt in OpenGL
     */
    @Override
    public void draw3d(GL2 gl, GLU glu, int pickId, double exaggeration, boolean forced) {

        if (!this.visible && !forced) {
            return;
        }

        if (this.textureIds[0] == -1) {
            this.textureIds[0] = TextureLoader.loadTexture(gl, this.sliceImage);
        }

        // A pickId of -1 means no pick name is pushed.
        if (pickId != -1) {
            gl.glLoadName(pickId);
        }

        // A positive material alpha is used as such. Depth writes are turned off
        // for the translucent pass and turned back on at the end of render.
        if (this.settings.getMaterialAlpha() > 0.0f) {
            gl.glEnable(GL2.GL_BLEND);
            gl.glBlendEquation(GL2.GL_FUNC_ADD);
            // The destination factor GL_SRC_COLOR keeps more of the background behind brighter
            // slice pixels, while the slice itself is weighted by its alpha.
            gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_SRC_COLOR);
            this.materialColor[3] = this.settings.getMaterialAlpha();
            gl.glDepthMask(false);
        } else {
            this.materialColor[3] = 1.0f;
        }
        gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, this.materialColor, 0);
        // A weak grey highlight, flat shading and filled polygons on both faces.
        float[] SPECULAR = { 0.1f, 0.1f, 0.1f, 0.1f };
        gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_SPECULAR, SPECULAR, 0);
        gl.glShadeModel(GL2.GL_FLAT);
        gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

        gl.glEnable(GL2.GL_TEXTURE_2D);
        gl.glBindTexture(GL2.GL_TEXTURE_2D, this.textureIds[0]);

        // The texture map shader is active only while shaders are on, and it is released under
        // the same condition at the end.
        if (MainApp.useShaders) {
            gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "textureMapShader"));
            // xminImage is the left edge and yminImage the bottom edge in world units; with a top
            // edge of 500 and a bottom edge of 300, deltay is 1/200 = 0.005.
            double ref_x = this.imageBounds.getOrigin().x;
            double ref_y = this.imageBounds.getBottomRight().y;
            double br_x = this.imageBounds.getBottomRight().x;
            double tl_y = this.imageBounds.originY;
            // Reciprocal of the boundingBox, so the shader can map world x to 0..1. For example,
            // originX 100 and br_x 300 give 0.005.
            double deltax_ = 1.0 / (br_x - this.imageBounds.originX);
            double deltay_ = 1.0 / (tl_y - ref_y);
            // bounds is refreshed on every shader frame, with z from 10 below to 10 above the
            // slice height.
            this.bounds.minX = this.imageBounds.originX;
            this.bounds.minY = this.imageBounds.getBottomRight().y;
            this.bounds.maxX = this.imageBounds.getBottomRight().x;
            this.bounds.maxY = this.imageBounds.originY;
            this.bounds.minZ = this.elevation - 10.0f;
            this.bounds.maxZ = this.elevation + 10.0f;

            // The sampler theTex reads texture unit 0.
            gl.glUniform1i(gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureMapShader"), "theTex"), 0);
            gl.glUniform1f(gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureMapShader"), "xminImage"), (float) ref_x);
            gl.glUniform1f(gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureMapShader"), "yminImage"), (float) ref_y);
            gl.glUniform1f(gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureMapShader"), "deltax"), (float) deltax_);
            gl.glUniform1f(gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureMapShader"), "deltay"), (float) deltay_);
        }
        

        if (this.terrain != null) {
        	// Mesh buffers are built on first use and then kept, so a changed terrain is only
        	// picked up if vertexBuffer is cleared.
        	if (this.vertexBuffer == null)
        		this.buildTinBuffers();
        	
            // The mesh is raised by elevation and lowered again afterwards, leaving the modelview
            // matrix as it was without push and pop.
            gl.glTranslatef(0.0f, 0.0f, this.elevation);
            
            this.drawTin(gl, glu);
            
            gl.glTranslatef(0.0f, 0.0f, -this.elevation);
        } else {
            gl.glBegin(GL2.GL_QUADS);
            	// All three corners share one height, so the normal is vertical and is set once
            	// for the whole quad.
            	Vector3f normal = NormalCalculator.computeNormal(
            			new Point3d(this.imageBounds.originX, this.imageBounds.originY, elevation),
            			new Point3d(this.imageBounds.originX, this.imageBounds.getBottomRight().y, elevation),
            			new Point3d(this.imageBounds.getBottomRight().x, this.imageBounds.getBottomRight().y, elevation)
            	);
            	gl.glNormal3f(normal.x, normal.y, normal.z);
                // Corners go top-left, bottom-left, bottom-right, top-right, with v 1 on the top
                // edge and 0 on the bottom edge.
                gl.glTexCoord2f(0.0f, 1.0f);
                gl.glVertex3f((float) this.imageBounds.originX, (float) this.imageBounds.originY, this.elevation);
                gl.glTexCoord2f(0.0f, 0.0f);
                gl.glVertex3f((float) this.imageBounds.originX, (float) this.imageBounds.getBottomRight().y, this.elevation);
                gl.glTexCoord2f(1.0f, 0.0f);
                gl.glVertex3f((float) this.imageBounds.getBottomRight().x, (float) this.imageBounds.getBottomRight().y, this.elevation);
                gl.glTexCoord2f(1.0f, 1.0f);
                gl.glVertex3f((float) this.imageBounds.getBottomRight().x, (float) this.imageBounds.originY, this.elevation);
            gl.glEnd();
        }

        // Blending is switched off and depth writes back on in every case, whether or not the
        // translucent path changed them.
        gl.glDisable(GL2.GL_TEXTURE_2D);
        gl.glDisable(GL2.GL_BLEND);
        gl.glDepthMask(true);
        if (MainApp.useShaders) {
            gl.glUseProgram(0);
        }
    }

    @Override
    public BufferedImage getImage() {
        return this.sliceImage;
    }

    /**
     * Liefert die Hoehe der Grafik zurueck
     */
    public float getElevation() {
        return this.elevation;
    }

    /**
     * Reports the terrain value under world point x, y as text, or "<>" when there is no terrain
     * or the sample is 1E32 or more, which counts as no data.
     */
    @Override
    public String getInfoText(double x, double y) {
        String value = "<>";
        if (this.terrain != null) {
            Segment s = new Segment(x, y, 9.999999944957273E32, 0.0);
            s.value = this.terrain.sampleAt(x, y);
            if (s.value < 1E32) {
                value = Float.toString((float) s.value);
            }
        }
        return value;
    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public void setSelection(Object o) {
    }

    /**
     * Laed das Bild fuer die Darstellung
     */
    public void loadImage(BufferedImage bf, Projection tp) {
        // Keeps the unpadded image so settingsDialog can place it again later.
        this.baseImage = bf;
        placeImage(this.baseImage, tp);
    }

    /**
     * Platziert die Grafik im Raum
     */
    public void placeImage(BufferedImage bf, Projection tp) {
        // Origin is the top-left corner: yll is the bottom edge, so rows times ySpacing is added;
        // yll 1000 with 200 rows of 0.5 gives originY 1100.
        this.imageBounds = new WorldInfo(tp.xll, tp.yll + bf.getHeight() * tp.ySpacing, bf.getWidth(), bf.getHeight(), tp.xSpacing, tp.ySpacing);
        // Without rotation the image is copied one pixel in from the edges of a canvas two pixels
        // larger, leaving a transparent border.
        if (tp.rotationAngle == 0.0f) {
            BufferedImage erweitert = new BufferedImage(bf.getWidth() + 2, bf.getHeight() + 2, BufferedImage.TYPE_INT_ARGB);
            // The origin moves one cell left and up and the grid grows by two each way, so each
            // original pixel keeps its world position; xll 0 with xSpacing 0.5 gives originX -0.5.
            this.imageBounds.originX = this.imageBounds.originX - this.imageBounds.xSpacing;
            this.imageBounds.originY = this.imageBounds.originY + this.imageBounds.ySpacing;
            this.imageBounds.columns = this.imageBounds.columns + 2;
            this.imageBounds.rows = this.imageBounds.rows + 2;
            Graphics g = erweitert.getGraphics();
            g.setColor(new Color(255, 255, 255, 0));
            g.fillRect(0, 0, erweitert.getWidth(), erweitert.getHeight());
            g.drawImage(bf, 1, 1, MainApp.mainWindow);
            this.sliceImage = erweitert;
            g.dispose();
            // Here ref and br are read after the padding, so boundingBox includes the border
            // cells.
            java.awt.geom.Point2D.Double ref = this.imageBounds.getOrigin();
            java.awt.geom.Point2D.Double br = this.imageBounds.getBottomRight();
            this.boundingBox.minX = ref.x;
            this.boundingBox.maxX = br.x;
            this.boundingBox.minY = br.y;
            this.boundingBox.maxY = ref.y;
            this.worldInfo = this.imageBounds;
            this.bounds.minX = this.imageBounds.originX;
            this.bounds.minY = this.imageBounds.getBottomRight().y;
            this.bounds.maxX = this.imageBounds.getBottomRight().x;
            this.bounds.maxY = this.imageBounds.originY;
        } else {
            // Rotates the four pixel corners about the pixel origin to find the turned image's
            // extent; the canvas is that extent plus two, so a 100 by 50 image at 90 degrees spans
            // about 50 by 100 and gets a canvas of about 52 by 102.
            Point2D.Float p1 = new Point2D.Float(0, 0);
            Point2D.Float p2 = new Point2D.Float(bf.getWidth(), 0);
            Point2D.Float p3 = new Point2D.Float(bf.getWidth(), bf.getHeight());
            Point2D.Float p4 = new Point2D.Float(0, bf.getHeight());
            Point2D.Float o = new Point2D.Float(0, 0);
            Point2D.Float t1 = GeometryUtil.rotatePoint(p1, tp.rotationAngle, o);
            Point2D.Float t2 = GeometryUtil.rotatePoint(p2, tp.rotationAngle, o);
            Point2D.Float t3 = GeometryUtil.rotatePoint(p3, tp.rotationAngle, o);
            Point2D.Float t4 = GeometryUtil.rotatePoint(p4, tp.rotationAngle, o);
            Point2D.Float mp = new Point2D.Float(bf.getWidth() / 2.0f, bf.getHeight() / 2.0f);
            float max_x = -100000.0f;
            float min_x = 100000.0f;
            float max_y = -100000.0f;
            float min_y = 100000.0f;
            if (t1.x > max_x)
                max_x = t1.x;
            if (t2.x > max_x)
                max_x = t2.x;
            if (t3.x > max_x)
                max_x = t3.x;
            if (t4.x > max_x)
                max_x = t4.x;
            if (t1.y > max_y)
                max_y = t1.y;
            if (t2.y > max_y)
                max_y = t2.y;
            if (t3.y > max_y)
                max_y = t3.y;
            if (t4.y > max_y)
                max_y = t4.y;
            if (t1.x < min_x)
                min_x = t1.x;
            if (t2.x < min_x)
                min_x = t2.x;
            if (t3.x < min_x)
                min_x = t3.x;
            if (t4.x < min_x)
                min_x = t4.x;
            if (t1.y < min_y)
                min_y = t1.y;
            if (t2.y < min_y)
                min_y = t2.y;
            if (t3.y < min_y)
                min_y = t3.y;
            if (t4.y < min_y)
                min_y = t4.y;
            BufferedImage erw = new BufferedImage((int) (max_x - min_x) + 2, (int) (max_y - min_y) + 2, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = (Graphics2D) erw.getGraphics();
            g2d.setColor(new Color(255, 255, 255, 0));
            g2d.fillRect(0, 0, erw.getWidth(), erw.getHeight());
            // The image centre is moved onto the canvas centre and turned about it, so the turned
            // image sits in the middle of the canvas.
            g2d.rotate(Math.toRadians(tp.rotationAngle), erw.getWidth() / 2, erw.getHeight() / 2);
            g2d.translate(erw.getWidth() / 2 - (int) mp.x, erw.getHeight() / 2 - (int) mp.y);
            g2d.drawImage(bf, 0, 0, MainApp.mainWindow);
            g2d.dispose();
            this.sliceImage = erw;
            java.awt.geom.Point2D.Double mp0 = new java.awt.geom.Point2D.Double(this.imageBounds.originX + mp.x * tp.xSpacing, this.imageBounds.originY
                    - mp.y * tp.ySpacing);
            mp0.x -= erw.getWidth() / 2.0f * tp.xSpacing;
            mp0.y += erw.getHeight() / 2.0f * tp.ySpacing;
            float norm_x = (float) this.imageBounds.originX;
            float norm_y = (float) this.imageBounds.originY;
            Point2D.Float on_x = null;
            Point2D.Float on_y = null;
            Point2D.Float is_x = null;
            Point2D.Float is_y = null;
            // World corners rotated about the bottom-left corner; the quarter the angle falls in
            // picks which of them gives the new top-left origin, and negative angles or angles
            // above 360 keep the unrotated origin.
            Point2D.Float nm1 = GeometryUtil.rotatePoint(new Point2D.Float((float) this.imageBounds.originX, (float) this.imageBounds.getBottomRight().y),
                    tp.rotationAngle - 180.0f, new Point2D.Float((float) this.imageBounds.originX, (float) this.imageBounds.getBottomRight().y));
            Point2D.Float nm2 = GeometryUtil.rotatePoint(new Point2D.Float((float) this.imageBounds.getBottomRight().x, (float) this.imageBounds.getBottomRight().y),
                    tp.rotationAngle, new Point2D.Float((float) this.imageBounds.originX, (float) this.imageBounds.getBottomRight().y));
            Point2D.Float nm3 = GeometryUtil.rotatePoint(new Point2D.Float((float) this.imageBounds.getBottomRight().x, (float) this.imageBounds.originY),
                    tp.rotationAngle, new Point2D.Float((float) this.imageBounds.originX, (float) this.imageBounds.getBottomRight().y));
            Point2D.Float nm4 = GeometryUtil.rotatePoint(new Point2D.Float((float) this.imageBounds.originX, (float) this.imageBounds.originY),
                    tp.rotationAngle, new Point2D.Float((float) this.imageBounds.originX, (float) this.imageBounds.getBottomRight().y));
            if (tp.rotationAngle > 0.0f && tp.rotationAngle <= 90.0f) {
                norm_y = nm4.y;
            }
            if (tp.rotationAngle > 90.0f && tp.rotationAngle <= 180.0f) {
                norm_x = nm2.x;
                norm_y = nm1.y;
            }
            if (tp.rotationAngle > 180.0f && tp.rotationAngle <= 270.0f) {
                norm_x = nm3.x;
                norm_y = nm2.y;
            }
            if (tp.rotationAngle > 270.0f && tp.rotationAngle <= 360.0f) {
                norm_x = nm4.x;
                norm_y = nm3.y;
            }
            // Placement is rebuilt from the chosen origin with the canvas size as its column and
            // row counts.
            this.imageBounds = new WorldInfo(norm_x, norm_y, erw.getWidth(), erw.getHeight(), tp.xSpacing, tp.ySpacing);
            java.awt.geom.Point2D.Double ref = this.imageBounds.getOrigin();
            java.awt.geom.Point2D.Double br = this.imageBounds.getBottomRight();
            // The same one-cell padding as in the unrotated branch. ref and br were read before
            // this shift, so boundingBox uses the unpadded corners.
            this.imageBounds.originX = this.imageBounds.originX - this.imageBounds.xSpacing;
            this.imageBounds.originY = this.imageBounds.originY + this.imageBounds.ySpacing;
            this.imageBounds.columns = this.imageBounds.columns + 2;
            this.imageBounds.rows = this.imageBounds.rows + 2;
            this.boundingBox.minX = ref.x;
            this.boundingBox.maxX = br.x;
            this.boundingBox.minY = br.y;
            this.boundingBox.maxY = ref.y;
            this.worldInfo = this.imageBounds;
            this.bounds.minX = this.imageBounds.originX;
            this.bounds.minY = this.imageBounds.getBottomRight().y;
            this.bounds.maxX = this.imageBounds.getBottomRight().x;
            this.bounds.maxY = this.imageBounds.originY;
            this.bounds.minZ = this.elevation - 10.0f;
            this.bounds.maxZ = this.elevation + 10.0f;
        }
        // Each pixel with alpha above 1 gets alpha 255 minus 255 times the transparency; pixels at
        // 0 or 1, such as the border, stay see-through. Transparency 0.5 gives px 127 and alpha
        // 128, and shifting 128 into the top byte turns the int negative, which is just the ARGB
        // bit pattern.
        float m = settings.getTransparency();
        int px = (int) (255 * m);
        int m11 = 255 - px;
        int packedArgbAllValue = m11 * 256 * 256 * 256;
        for (int i = 0; i < sliceImage.getWidth(); i++) {
            for (int j = 0; j < sliceImage.getHeight(); j++) {
                // Masking to a long keeps the value positive, so the shift yields an alpha from 0
                // to 255.
                long e = sliceImage.getRGB(i, j) & 0xFFFFFFFFL;
                int ret = (int) (e >>> 24);
                if (ret > 1) {
                    // RGB bits are kept and the new alpha is added into the cleared top byte; this
                    // changes sliceImage in place while baseImage stays as loaded.
                    sliceImage.setRGB(i, j, (sliceImage.getRGB(i, j) & 0x00FFFFFF) + packedArgbAllValue);
                }
            }
        }
    }

    /**
     * Schriebt die Grundeigenschaften des Layers XML-konform weg
     */
    @Override
    public void write(PrintWriter buffer) {
        // Hidden layers write nothing. Referenced files go into MainApp.usedFiles, then a
        // HORIZONTALSLICE element holds the projection from createTransform, FIXELEVATION without
        // terrain or DELTAELEVATION plus the terrain file otherwise, the image file URL and the
        // metadata.
        if (this.hidden) {
            return;
        }
        if (this.terrain != null) {
            MainApp.usedFiles.add(this.settings.getElevationReference());
        }
        MainApp.usedFiles.add(this.settings.getName());
        Projection projection = settings.createTransform();
        buffer.println("<HORIZONTALSLICE NAME=\"" + this.getName() + "\">");
        buffer.print("<TRANSFORMINFO XLL=\"" + projection.xll + "\" YLL=\"" + projection.yll + "\" " + "XSPACING=\"" + projection.xSpacing + "\" ");
        buffer.print(" YSPACING=\"" + projection.ySpacing + "\" " + "ROTATIONANGLE=\"" + projection.rotationAngle + "\" ");
        if (this.terrain == null) {
            buffer.println("FIXELEVATION=\"" + this.getElevation() + "\" />");
        } else {
            if (MainApp.isRelativePaths) {
                buffer.println("DELTAELEVATION=\"" + this.getElevation() + "\" " + "ELEVATIONREFERENCE=\"file://" + FileNameUtils.getFileName(this.settings.getElevationReference()) + "\" />");
            } else {
                buffer.println("DELTAELEVATION=\"" + this.getElevation() + "\" " + "ELEVATIONREFERENCE=\"file://" + this.settings.getElevationReference() + "\" />");
            }
        }
        if (MainApp.isRelativePaths) {
            buffer.println("<HORIZONTALSLICEURL NAME=\"file://" + FileNameUtils.getFileName(this.settings.getName()) + "\" /> ");
        } else {
            buffer.println("<HORIZONTALSLICEURL NAME=\"file://" + this.settings.getName() + "\" /> ");
        }
        this.writeMetadata(buffer);
        buffer.println("</HORIZONTALSLICE>");
        buffer.flush();
    }
}
