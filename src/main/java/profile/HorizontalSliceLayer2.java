/*
 * For one height z, gathers the surface section of every GeologicalUnit layer that has a boundary
 * builder, and presents these meshes as a layer. It draws filled triangles in the 3D view and
 * filled, optionally outlined polygons in the 2D view, and it can export their clip polygons to a
 * shapefile. The constructor collects the meshes once into sliceSections and merges their extents
 * into the bounding box; draw3d, draw and saveShapefile all read that same list. Colours and
 * textures come from the project attribute chosen in MainApp.selectedAttribute, looked up per mesh
 * label through the palette. RenderOptionsDialog supplies opacity and outline settings.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import app.MainApp;
import app.dialog.RenderOptionsDialog;
import app.math.Point3d;
import app.model2.TinModelBuilder;
import app.render.PickPass;
import app.render.SceneView;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.shapefile.PolygonRecord;
import app.shapefile.ShapefileExporter;
import app.ui2.BoundingBox;
import app.ui2.EditablePath;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import app.ui2.GeometryUtil;
import app.ui2.LogEntry;
import contour.LayerListener;
import contour.TriangleMesh;

/**
 * Type Layer specialised for displaying horizontal isopach slices
 */
public class HorizontalSliceLayer2 extends Layer {

	/**
	 * Shared RGBA array passed to glMaterialfv. draw3d overwrites all four entries for each mesh
	 * before using it.
	 */
	private float materialColor[] = { .9f, .9f, 0.9f, 1f };
	private RenderOptionsDialog sliceDialog;
	/**
	 * TriangleMesh sections, at most one per geological unit; the list is filled only in the
	 * constructor.
	 */
	private Vector sliceSections;

	public HorizontalSliceLayer2(String layerName, double z) {

		sliceSections = new Vector();
		Vector layers = MainApp.getLayers();
		for (int i = 0; i < layers.size(); i++) {
			Layer myLayer = (Layer) layers.get(i);
			if (myLayer instanceof GeologicalUnit) {
				LayerListener isopachBuilder = ((GeologicalUnit) myLayer).getBoundaryBuilder();
				if (isopachBuilder != null) {
					// Units whose builder returns no surface at this height are skipped, so the
					// list is empty when z lies outside every unit.
					TriangleMesh slice = isopachBuilder.getSurfaceAt(z);
					if (slice != null) {
						sliceSections.add(slice);
					}
				}
			}
		}

		sliceDialog = new RenderOptionsDialog(MainApp.mainWindow, MainApp.localize("Einstellung des horizontalen Schnittes"));
		kind = ElementKind.DEFAULT;
		// The box starts inverted at plus and minus 1e33 so that the first mesh extent replaces
		// every side. With no meshes it stays inverted.
		boundingBox = new BoundingBox(1.0E33f, 1.0E33f, 1.0E33f, -1.0E33f, -1.0E33f, -1.0E33f);
		for (int i = 0; i < sliceSections.size(); i++) {
			TriangleMesh mesh = (TriangleMesh) sliceSections.get(i);
			if (mesh != null) {
				BoundingBox ext = mesh.getBounds();
				if (boundingBox.minX > ext.minX)
					boundingBox.minX = ext.minX;
				if (boundingBox.minY > ext.minY)
					boundingBox.minY = ext.minY;
				if (boundingBox.minZ > ext.minZ)
					boundingBox.minZ = ext.minZ;
				if (boundingBox.maxX < ext.maxX)
					boundingBox.maxX = ext.maxX;
				if (boundingBox.maxY < ext.maxY)
					boundingBox.maxY = ext.maxY;
				if (boundingBox.maxZ < ext.maxZ)
					boundingBox.maxZ = ext.maxZ;
			}
		}

		// Only the X/Y extent is copied into the 2D bounds, and this happens before the
		// zero-height adjustment below.
		bounds.minX = boundingBox.minX;
		bounds.minY = boundingBox.minY;
		bounds.maxX = boundingBox.maxX;
		bounds.maxY = boundingBox.maxY;
		// A flat slice has equal min and max Z, so maxZ is raised by 0.001 to keep a nonzero
		// height; for example, 120.0 becomes 120.001.
		if (boundingBox.maxZ == boundingBox.minZ)
			boundingBox.maxZ = boundingBox.maxZ + 0.001;
		name = layerName;
	}

	public JPopupMenu buildPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu("-   -");
		popupMenu.add(createSettingsItem());

		// The shapefile export entry is left out in the reader edition.
		if (!MainApp.isReaderEdition) {
			JMenuItem saveShpItem = new JMenuItem(MainApp.localize("Horizontalen Schnitt als SHP speichern"));
			saveShpItem.addActionListener(new SaveShpListener(this));
			popupMenu.add(saveShpItem);

		}
		popupMenu.setLightWeightPopupEnabled(false);
		return popupMenu;

	}



	@Override
	public void settingsDialog() {
		// Views are refreshed only when the dialog result is OK.
		sliceDialog.showDialog();
		if (sliceDialog.getResult() == "OK")
			MainApp.mainWindow.refreshAllViews();

	}

	@Override
	public JPopupMenu getPopupMenu(Component source) {
		JPopupMenu popupMenu = buildPopupMenu();
		return popupMenu;
	}

	@Override
	public void draw3d(GL2 gl, GLU glu, int pickId, double exaggeration, boolean force) {
		// When no unit gave a section, the method returns without touching any GL state.
		if (sliceSections.size() == 0)
			return;
		// Drawing happens only while the layer is active or drawing is forced.
		if (active || (force == true)) {
			String unitName = "";
			for (int i = 0; i < sliceSections.size(); i++) {

				Point3d[] triangles = ((TriangleMesh) sliceSections.get(i)).getTriangleVertices();
				String unit = ((TriangleMesh) sliceSections.get(i)).getLabel();

				Color color = Color.LIGHT_GRAY; // default color

			// Without a project, every mesh is drawn light grey and no pick entry is recorded.
			if (TinModelBuilder.getProject() != null) {
					unitName = TinModelBuilder.getProject().getAttributeValue(unit,MainApp.selectedAttribute);
					color = palette.colorForKey(unitName);

					if (pickId != -1) {
						// Pick keys start at 1000 and grow with the list, so with three entries
						// already recorded the next key is 1003. Each entry stores the unit label
						// and its attribute value under that key.
						int key = pickEntries.size() + 1000;
						LogEntry key2 = new LogEntry(key, "Horizontal slice: "+ this.getName(),this);
						key2.addLine("Unit :" + unit+" -> "+unitName);
						pickEntries.add(key2);
						PickPass.applyPickUniforms(gl, glu, key);
					}
			}
				color.getRGBColorComponents(materialColor);
				float alpha = 1;
				// Blending, with depth writes off, is used only for normal rendering with a
				// positive opacity. Pick passes and opacity 0 draw opaque with alpha 1.
				if ((pickId == -1) && (sliceDialog.getOpacity() > 0)) {
					gl.glEnable(GL2.GL_BLEND);

					gl.glBlendEquation(GL2.GL_FUNC_ADD);
					gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_SRC_COLOR);
					materialColor[3] = sliceDialog.getOpacity();
					// Depth writes stay off for the rest of the loop and are turned back on only
					// after all meshes are drawn.
					gl.glDepthMask(false);

				} else
					materialColor[3] = alpha;
				gl.glMaterialfv(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE, materialColor, 0);
				gl.glShadeModel(GL2.GL_FLAT);
				gl.glPolygonMode(GL2.GL_FRONT_AND_BACK, GL2.GL_FILL);

				// textureId stays -1, which selects the phong shader, unless shaders and textures
				// are both on and loadTexture returns another value for the unit's name.
				int textureId = -1;

				if (pickId == -1 && MainApp.useShaders) {
					if (MainApp.texturesOn)
						 textureId = TextureLoader.loadTexture(gl, unitName);

					if (textureId == -1) {
						gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
					} else {
						gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "textureShader"));
						int exageration = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureShader"), "exageration");
						int swapZY = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureShader"), "swapYZ");
						int texScale = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureShader"), "texScale");
						int txUniformID = gl.glGetUniformLocation(ShaderPrograms.getShaderProgram(gl, glu, "textureShader"), "theTex");

						gl.glUniform1i(txUniformID, 0); // texture unit 0
						gl.glUniform1f(exageration, (float) exaggeration);
						gl.glUniform1f(swapZY, 0);
						gl.glUniform1f(texScale, MainApp.textureScale);

						// and bind the texture (texture unit 0)
						gl.glEnable(GL2.GL_TEXTURE_2D);
						gl.glBindTexture(GL2.GL_TEXTURE_2D, textureId);
					}
				}
				if (triangles != null) {
					gl.glBegin(GL2.GL_TRIANGLES);
					// One upward normal serves every triangle, which fits a horizontal slice and
					// the flat shade model set above.
					gl.glNormal3f(0, 0, 1);
					// Vertices come in consecutive triples, one triangle each, so the array length
					// is taken to be a multiple of three.
					for (int k = 0; k < triangles.length; k = k + 3) {
						SceneView.emitVertex(gl, triangles[k].x, triangles[k].y, triangles[k].z);
						SceneView.emitVertex(gl, triangles[k + 1].x, triangles[k + 1].y, triangles[k + 1].z);
						SceneView.emitVertex(gl, triangles[k + 2].x, triangles[k + 2].y, triangles[k + 2].z);
					}
					gl.glEnd();
		             // The shader program is reset to 0 after each mesh, while texture and blend
		             // state are cleared only once after the loop.
		             if (MainApp.useShaders) {
						gl.glUseProgram(0);
		             }
				}

			}
			// Turns off texturing and blending and restores depth writes once after all meshes,
			// whichever branch set them.
			gl.glDisable(GL2.GL_TEXTURE_2D);
			gl.glDisable(GL2.GL_BLEND);
			gl.glDepthMask(true);
	
             // With shaders on, the phong program is left bound when the method returns.
             if (MainApp.useShaders) {
 			gl.glUseProgram(ShaderPrograms.getShaderProgram(gl, glu, "phongShader"));
             }

		}

	}

	@Override
	public final void draw(Graphics g, Point2D.Double offset) {

		double xOffset = offset.x;
		double yOffset = offset.y;
		Graphics2D g2 = (Graphics2D) g;
		Color faceColor = Color.GRAY;

		for (int i = 0; i < sliceSections.size(); i++) {
			// The clip polygon is a Vector of parts, each a Vector of Point3d. All parts go into
			// one path with the even-odd rule, so a part lying inside another is drawn as a hole.
			Vector points = ((TriangleMesh) sliceSections.get(i)).getClipPolygon();
			String coodDefName = ((TriangleMesh) sliceSections.get(i)).getLabel();
			if ((points != null) && (points.size() > 0)) {
				EditablePath path = new EditablePath();
				path.setWindingRule(Path2D.WIND_EVEN_ODD);
				g2.setPaintMode();
				g2.setColor(Color.black);

				for (int j = 0; j < points.size(); j++) {
					Vector part = (Vector) points.get(j);
					if (part.size() > 0) {
						Point3d pos = (Point3d) part.get(0);
						// Y is flipped so that larger world Y appears higher on screen. With
						// yOffset 1000, pos.y 900 and scale 2, the screen y is 50.
						path.moveTo((float) ((pos.x - xOffset) / scale), (float) ((yOffset - pos.y) / scale));
						for (int k = 1; k < part.size(); k++) {
							Point3d pos2 = (Point3d) part.get(k);
							float thisx = (float) ((pos2.x - xOffset) / scale);
							float thisy = (float) ((yOffset - pos2.y) / scale);
							path.lineTo(thisx, thisy);
							float lastx = thisx;
							float lasty = thisy;
						}
						// Each part is closed by a final line back to its first point.
						pos = (Point3d) part.get(0);
						path.lineTo((float) ((pos.x - xOffset) / scale), (float) ((yOffset - pos.y) / scale));
					}
				}
				int alpha = 255;
				if (alpha > 255)
					alpha = 200;

				g2.setPaint(null);

				if (TinModelBuilder.getProject() != null) {
					// The mesh label is mapped to its value for the selected attribute, and that
					// value picks the palette colour.
					String key = TinModelBuilder.getProject().getAttributeValue(coodDefName, MainApp.selectedAttribute);
					Color unitColor = palette.colorForKey(key);
					g2.setColor(new Color(unitColor.getRed(), unitColor.getGreen(), unitColor.getBlue(), alpha));
					// A unit fill pattern replaces the plain colour only when textures are on and
					// a pattern exists for the unit.
					if (MainApp.texturesOn)
						if (palette.getTexturePaint(key) != null)
							g2.setPaint(palette.getTexturePaint(key));
				} else
					g2.setColor(new Color(faceColor.getRed(), faceColor.getGreen(), faceColor.getBlue(), alpha));

				g2.fill(path);
				// The outline is always black and is drawn over the fill only when the dialog's
				// outline option is set.
				g2.setColor(Color.black);
				if (sliceDialog.isOutlined())
					g2.draw(path);
			}
		}

	}

	/**
	 * Turns each mesh's clip polygon into an Area and skips empty areas. Polygons and attribute
	 * rows are added together, so index p pairs them when writing. The save dialog appears only
	 * when at least one polygon exists; otherwise an error message is shown.
	 */
	final void saveShapefile() {

		Vector polygons = new Vector();
		Vector attributes = new Vector();
		if (sliceSections.size() > 0) {
			for (int i = 0; i < sliceSections.size(); i++) {
				TriangleMesh myMesh = (TriangleMesh) sliceSections.get(i);
				if (myMesh != null) {
					Vector fixedPoints = myMesh.getClipPolygon();
					if (fixedPoints != null) {

						Area fixedArea = new Area(GeometryUtil.toShape(fixedPoints));
						if (!fixedArea.isEmpty()) {
							Vector outlines = GeometryUtil.areaToPolygons(fixedArea);
							PolygonRecord myPolygon = GeometryUtil.toPolygon(outlines, fixedArea);
							polygons.add(myPolygon);
							// Reads the attributes from the project for the mesh label, so this
							// step needs a loaded project.
							attributes.add(TinModelBuilder.getProject().attributesFor(myMesh.getLabel()));
						}
						
					}
				}

			}
		}
		if (polygons.size() > 0) {
			Vector ext = new Vector();
			Vector desc = new Vector();
			ext.add(new String(MainApp.localize("Shape-Datei  *.shp")));
			desc.add(new String("shp"));
			String shapeFile = FileDialogs.saveFile(MainApp.localize("Horizontalschnitt als SHP-Datei speichern"), ext, desc, MainApp.mainWindow);
			if (shapeFile != null) {
				ShapefileExporter shp = new ShapefileExporter();
				shp.initFields(TinModelBuilder.getProject().getColumnNames(), TinModelBuilder.getProject().getFieldLengths());
				// Records are added from last to first, so the file lists them in the reverse of
				// sliceSections order.
				for (int p = polygons.size() - 1; p > -1; p--)
					shp.addPolygon((Vector) attributes.get(p), (PolygonRecord) polygons.get(p));
				// The chosen name is passed to the exporter without its extension.
				shp.writePolygonFiles(FileNameUtils.stripExtension(shapeFile));
			}
		} else
			JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Keine Schichtkoerper vorhanden"), MainApp.localize("Shape-Datei nicht erstellt"),
					JOptionPane.ERROR_MESSAGE);

	}

}
