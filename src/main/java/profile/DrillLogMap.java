/*
 * Holds the drill logs of one map layer and draws them: in 2D as colored symbols with optional
 * labels, and in 3D from two vertex batches built lazily from the logs. The drawing, picking,
 * extent and export-free passes skip logs outside clipBounds, so a clip change goes through
 * setBounds, which recomputes the extents and drops the face batch. draw3d rebuilds the batches
 * whenever faceBuffer is null, which setBounds, onBoundsChanged and onReload arrange. The popup
 * menu hands this map to listener objects that read drillLogs directly, and setDisplaySettings
 * must run before draw, write or settingsDialog, which all read the dialog.
 */
package profile;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.glu.GLU;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import app.MainApp;
import app.LogLayout;
import app.quabebex.QuabebexProfile;
import app.dialog.DrillMapSettingsDialog;
import app.listener.DataSetListener;
import app.math.Point3d;
import app.math.Vector3f;
import app.render.PickPass;
import app.render.VertexBatch;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.FileNameUtils;
import app.ui2.LabelRenderer;
import app.ui2.LogEntry;
import app.ui2.WorldInfo;

/*
 * Map layer holding a set of drill logs, drawn as points in 2D
 * and as buffered geometry in 3D
 */
public class DrillLogMap extends Layer implements DataSetListener {
	/**
	 * Reused by onDataSetWithLabels for every probe, so no point is allocated per call.
	 */
	private Point2D.Double probePoint=new Point2D.Double();// reused for label lookups
	private JPopupMenu popupMenu=null;

	public DrillLogMap(String mapname) {
		this.kind=ElementKind.DRILL_LOG_MAP;
		this.name=mapname;
	}

	// the list of pickable DrillLogs
	Vector drillLogs=new Vector();
	/**
	 * Log geometry handed to each log through setSettings before its mesh is built; setHeader and
	 * onReload replace it.
	 */
	private LogLayout header=new LogLayout();// geometry of a quabebex log
	private DrillMapSettingsDialog displaySettings=null;// display settings
	private JMenuItem menuItem=null;

	// geometry buffers of all logs
	private VertexBatch faceBuffer=null;    // quabebex faces
	/**
	 * Both batches are null until the first buffered draw3d and are set back to null before a
	 * rebuild; faceBuffer being null is what triggers the rebuild.
	 */
	private VertexBatch baseBuffer=null;    // top and base triangles
	
	/**
	 * Logs outside clipBounds are still appended to the list but leave the extents unchanged.
	 */
	public void addDrillLog(QuabebexProfile drillIn) {
		this.drillLogs.add(drillIn);
		updateBounds(drillIn);
	}
	
	/**
	 * Builds the 3D batches in two passes over the same clipped logs: the first sums quad and
	 * triangle counts so each batch gets its exact size, the second fills them. Both passes must
	 * apply identical clip tests, or the fill would not match the allocated sizes.
	 */
	private void rebuildBuffers() {
		int faceVertexCount = 0;    // number of faces
		int baseVertexCount = 0;    // number of top and base triangles

		if (faceBuffer!=null){
			faceBuffer.release();
			baseBuffer.release();
		}
		if (baseBuffer!=null){
			baseBuffer.release();
		}
		faceBuffer=null;
		baseBuffer=null;

		// count
		for (int i=0; i<this.drillLogs.size(); i++) {
			QuabebexProfile drillLog=(QuabebexProfile) this.drillLogs.get(i);

			if (this.clipBounds!=null){
				if (drillLog.getEasting() < this.clipBounds.minX) continue;
				if (drillLog.getEasting() > this.clipBounds.maxX) continue;
				if (drillLog.getNorthing() < this.clipBounds.minY) continue;
				if (drillLog.getNorthing() > this.clipBounds.maxY) continue;
			}

			// Palette and layout are applied in the counting pass, so the fill pass below finds
			// every included log already configured.
			drillLog.setColorScheme(this.palette);
			drillLog.setSettings(this.header);
			faceVertexCount += drillLog.getSideQuadCount();
			baseVertexCount  += drillLog.getCapTriangleCount();// for plane polygon
		}
		System.out.println(
				"Number of faces " + faceVertexCount +
						"  Number of top- base triangles " +
						baseVertexCount);

		// With no faces both batches stay null, so the next draw3d calls this method again.
		if(faceVertexCount==0) {
			return;
		}

		// Allocate drawing batches, exact sizes
		faceBuffer = new VertexBatch(faceVertexCount * 4 * 3,
				VertexBatch.MODE_COLORED,
				VertexBatch.MODE_SOLID);

		// Sizes are counts times vertices per primitive times three: 10 side quads give 10*4*3 =
		// 120 and 5 cap triangles give 5*3*3 = 45.
		baseBuffer= new VertexBatch(baseVertexCount * 3 * 3,
				VertexBatch.MODE_COLORED,
				VertexBatch.MODE_WIRE);

		Vector3f[] normal=null;
		for (int i=0; i<this.drillLogs.size(); i++) {
			QuabebexProfile drillLog=(QuabebexProfile) this.drillLogs.get(i);

			if (this.clipBounds!=null){
				if (drillLog.getEasting() < this.clipBounds.minX) continue;
				if (drillLog.getEasting() > this.clipBounds.maxX) continue;
				if (drillLog.getNorthing() < this.clipBounds.minY) continue;
				if (drillLog.getNorthing() > this.clipBounds.maxY) continue;
			}

			// Normals come from the first log that passes the clip and are reused for every later
			// log.
			if (normal==null) {
				normal=drillLog.computeNormals();
			}

			// appended: 4 * (n*3) face, 3 * (n*3) base
			drillLog.fillMeshBuffer(faceBuffer, normal, baseBuffer);
		}
		// Done once, after all logs are appended and before either batch is drawn.
		faceBuffer.rewindAll();
		baseBuffer.rewindAll();

		System.out.println("Drawable Buffer is ready");
	}

	/**
	 * Shows the dialog centered on the main frame; setDisplaySettings must have run first.
	 */
	@Override
	public void settingsDialog() {
		this.displaySettings.setLocationRelativeTo(MainApp.mainFrame);
		this.displaySettings.showDialog();
	}

	/**
	 * Grows the 2D bounds and the 3D bounding box to include one log, then rewrites worldInfo as a
	 * single cell spanning the 2D bounds. The box bottom is the log foot, elevation minus maximum
	 * depth: elevation 120 and depth 30 give a minZ candidate of 90. A log outside clipBounds
	 * returns before any change.
	 */
	public void updateBounds(QuabebexProfile drillLog) {
		double curEasting=drillLog.getEasting();
		double curNorthing=drillLog.getNorthing();
		double curElevation=drillLog.getElevation();
		double curBottomElevation=curElevation-drillLog.getMaxDepth();

		// Test ob Bounds gesetzt sind und Punkte in den Bounds liegen
		if (this.clipBounds!=null) {
			if (curEasting<this.clipBounds.minX) return;
			if (curEasting>this.clipBounds.maxX) return;
			if (curNorthing<this.clipBounds.minY) return;
			if (curNorthing>this.clipBounds.maxY) return;
		}
		if (this.bounds.maxY<curNorthing) this.bounds.maxY=curNorthing;
		if (this.bounds.minY>curNorthing) this.bounds.minY=curNorthing;
		if (this.bounds.maxX<curEasting) this.bounds.maxX=curEasting;
		if (this.bounds.minX>curEasting) this.bounds.minX=curEasting;

		// Bounding Box
		if (this.boundingBox.maxX<curEasting) this.boundingBox.maxX=curEasting;
		if (this.boundingBox.maxY<curNorthing) this.boundingBox.maxY=curNorthing;
		if (this.boundingBox.maxZ<curElevation) this.boundingBox.maxZ=curElevation;

		if (this.boundingBox.minX>curEasting) this.boundingBox.minX=curEasting;
		if (this.boundingBox.minY>curNorthing) this.boundingBox.minY=curNorthing;
		if (this.boundingBox.minZ>curBottomElevation) this.boundingBox.minZ=curBottomElevation;

		// The constructor values only seed the object; the assignments below replace its origin,
		// spacing and cell counts.
		if (this.worldInfo==null) {
			this.worldInfo=new WorldInfo(1E33F,
					1E33F,
					1,
					1,
					-1E33F,
					-1E33F);
		}
		// Origin is the upper left corner (minX, maxY) and the one cell spans the whole extent: X
		// from 1000 to 1500 gives xSpacing 500.
		this.worldInfo.originX=this.bounds.minX;
		this.worldInfo.originY=this.bounds.maxY;
		this.worldInfo.xSpacing=(float) (this.bounds.maxX-this.bounds.minX);
		this.worldInfo.ySpacing=(float) (this.bounds.maxY-this.bounds.minY);
		this.worldInfo.columns=1;
		this.worldInfo.rows=1;
	}


	/**
	 * Builds the menu on the first call and returns the same instance afterwards, so the MainApp
	 * flags tested here are read only once.
	 */
	@Override
	public JPopupMenu getPopupMenu(Component caller) {
		//	  Menus nur einmal anlegen
		if (this.popupMenu!=null) return this.popupMenu;
		this.popupMenu=new JPopupMenu("- BohrPunktKarte -");
		this.popupMenu.setBorderPainted(true);
		this.menuItem=createSettingsItem();
		this.popupMenu.add(this.menuItem);

		// Bohrdaten in Profilschnitten ueberpruefen
		JMenuItem mi=new JMenuItem(
				MainApp.localize("Bohrungen in Profilschnitten ueberpruefen")
				);
		// Each item is created on every build, but several are only added when their MainApp flag
		// allows.
		mi.addActionListener(new ExportBidListener(this));
		if (MainApp.hasBoreholeSelection) this.popupMenu.add(mi);

		// Bohrung im 2D-View zentrieren
		mi=new JMenuItem(
				MainApp.localize("Zentriere Bohrung im 2D-View")
				);
		mi.addActionListener(new CenterDrillListener(this));
		this.popupMenu.add(mi);

		// Abweichungen der Bohrungshoehen zum DGM exportieren
		mi=new JMenuItem(
				MainApp.localize("DGM-Z-Korrektur")// Elevation correction
				);
		mi.addActionListener(new ExportCorrectedListener(this));
		if (!MainApp.isReaderEdition) this.popupMenu.add(mi);

		// innerhalb einer Schicht exportieren
		mi=new JMenuItem(
				MainApp.localize("Schichtdaten innerhalb einer Schicht selektieren")
				);
		mi.addActionListener(new ExportBlgAction(this));
		if (MainApp.hasBoreholeSelection) this.popupMenu.add(mi);

		// Exportiere BID-Stammdaten
		mi=new JMenuItem(MainApp.localize("Export Stammdaten"));
		mi.addActionListener(new ExportBidAction(this));
		if (!MainApp.isReaderEdition) this.popupMenu.add(mi);

		// Exportiere erweiterte BID-Stammdaten
		mi=new JMenuItem(MainApp.localize("Export Erweiterte Stammdaten"));
		mi.addActionListener(new ExportExtendedBidAction(this));
		if (!MainApp.isReaderEdition) this.popupMenu.add(mi);

		// Exportiere Las-Datenbeschreibung als 3D-Punkte
		mi=new JMenuItem(
				MainApp.localize("Export von Las-Daten als 3D-Punktdaten")
				);
		mi.addActionListener(new ExportLas3dAction(this));
		if (MainApp.hasLasPointExport) this.popupMenu.add(mi);

		// Exportiere Las-Datenbeschreibung als 3D-Punkte innerhalb einer Schicht
		mi=new JMenuItem(
				MainApp.localize("Export von Las-Daten als 3D-Punktdaten in Schicht")
				);
		mi.addActionListener(new ExportLayerLas3dAction(this));
		if (MainApp.hasLasPointExport) this.popupMenu.add(mi);

		// A heavyweight popup lets the menu appear above heavyweight components such as an OpenGL
		// canvas.
		this.popupMenu.setLightWeightPopupEnabled(false);
		return this.popupMenu;
	}

	/**
	 * Maps each unclipped log to pixels with x = (easting - off.x) / scale and y = (off.y -
	 * northing) / scale, so northing grows upward: off (1000, 2000), scale 0.5 and a log at (1010,
	 * 1990) land at (20, 20). It draws an optional label and a colored symbol there, then clears
	 * dirtyFlag.
	 */
	@Override
	public void draw(Graphics gfx,
			Point2D.Double off) {
		Graphics2D g2d=(Graphics2D) gfx;
		double minEasting=off.x;
		double minNorthing=off.y;
		for (int i=0; i<this.drillLogs.size(); i++) {
			QuabebexProfile drillLog=(QuabebexProfile) this.drillLogs.get(i);
			double curEasting=drillLog.getEasting();
			double curNorthing=drillLog.getNorthing();

			if (this.clipBounds!=null){
				// Check if Bounds set and Point in Bounds
				if (curEasting<this.clipBounds.minX) continue;
				if (curEasting>this.clipBounds.maxX) continue;
				if (curNorthing<this.clipBounds.minY) continue;
				if (curNorthing>this.clipBounds.maxY) continue;
			}

			Color curColor=Color.black;

			if (MainApp.labelBoreholes) {
				gfx.setColor(curColor);
				gfx.setFont(MainApp.labelFont);
				String showString="";

				// Index -1 shows the display name, indices below the length of MainApp.bidColumns
				// pick fixed fields 0 to 5, and higher indices pick attribute values.
				if(displaySettings.getSelectedFieldIndex()== -1){
					gfx.drawString(drillLog.getDisplayName(),
							(int) ((curEasting-minEasting)/this.scale),
							(int) ((minNorthing-curNorthing)/this.scale));
				}else{
					if(displaySettings.getSelectedFieldIndex()<MainApp.bidColumns.length){
						if(displaySettings.getSelectedFieldIndex()==0) showString=drillLog.getDisplayName();
						if(displaySettings.getSelectedFieldIndex()==1) showString=Double.toString(drillLog.getEasting()); 
						if(displaySettings.getSelectedFieldIndex()==2) showString=Double.toString(drillLog.getNorthing()); 
						if(displaySettings.getSelectedFieldIndex()==3) showString=Double.toString(drillLog.getElevation());
						if(displaySettings.getSelectedFieldIndex()==4) showString=drillLog.getAnnotation();
						if(displaySettings.getSelectedFieldIndex()==5) showString=drillLog.getLasFile();
						if(showString !=null) gfx.drawString(showString,
								(int) ((curEasting-minEasting)/this.scale),
								(int) ((minNorthing-curNorthing)/this.scale));
					}
					else if(MainApp.bidColumns != null){
						// further attribute columns
						int xTmpIndex = displaySettings.getSelectedFieldIndex() - MainApp.bidColumns.length;
						// Attribute columns follow the fixed columns: with six bidColumns, index 8
						// reads attribute 2; an index past the log's attribute array draws no
						// label.
						if(drillLog.getAttributeValues() != null){
							if(xTmpIndex < drillLog.getAttributeValues().length){
								// show attribute value of the log
								showString = drillLog.getAttributeValues()[xTmpIndex];
								if(showString != null)
									gfx.drawString(showString,
											(int) ((curEasting-minEasting)/this.scale),
											(int) ((minNorthing-curNorthing)/this.scale));
							}
						}
					}
				}
			}

			// color depends on existing layers and on the end depth
			Color someLayerColor=null;
			// Logs without layers get the no-layer color; others get the end-depth color only when
			// maxDepth exceeds the size value, so depth 30 against a size value of 30 still gives
			// the point color.
			if (drillLog.countLayers()>0) {
				if (drillLog.getMaxDepth()>displaySettings.getSizeValue()) {
					someLayerColor=displaySettings.getEndDepthColor();
				} else {
					someLayerColor=displaySettings.getPointColor();
				}
			} else {
				someLayerColor=displaySettings.getNoLayerColor();
			}
			LabelRenderer.drawSymbol(g2d,
					(int) ((curEasting-minEasting)/this.scale),
					(int) ((minNorthing-curNorthing)/this.scale),
					0,
					someLayerColor
					);
		}
		dirtyFlag = false;
	}

	/**
	 * Hands  back the layer at depth z (elev) of drill with coordinates (x,y)
	 */
	public String describeAt(double x,
			double y,
			double z) {
		// Bohrpunktkarte ueber x,y ermitteln
		double toler=this.header.width3D*1.25;
		// Tolerance is 1.25 times the 3D log width, tested as a square: width 2 accepts x and y
		// within 2.5 of a log. The first log in list order that matches wins, and clipBounds is
		// not applied here.
		for (int i=0; i<this.drillLogs.size(); i++) {
			QuabebexProfile drillLog=(QuabebexProfile) this.drillLogs.get(i);
			if ((x>=drillLog.getEasting()-toler) &&
					(x<=drillLog.getEasting()+toler) &&
					(y>=drillLog.getNorthing()-toler) &&
					(y<=drillLog.getNorthing()+toler)) {
				String layerName=drillLog.getLayerAtDepth((float) z);
				String message="Drill log "+
						drillLog.getName()+
						" layer: "+
						layerName;
				return message;
			}
		}
		return "no drill log found";
	}

	/**
	 * Draws nothing when hidden unless force is set. In the buffered path it rebuilds the batches
	 * when faceBuffer is null, then draws both with the Phong shader, or, when pickIndex > -1,
	 * registers a LogEntry and draws both with the pick shader under its id.
	 */
	@Override
	public void draw3d(GL2 g,
			GLU glu,
			int pickIndex,
			double exaggeration,
			boolean force) {
		// Hidden layers are still drawn when forced.
		if ((!visible)&&(!force)) return;
		
		// With use2dMap set to true the buffered branch below runs; the per-log renderOpenGL loop
		// is taken only when it is false.
		boolean use2dMap = true;
		long startT2=System.currentTimeMillis();

		if (use2dMap==false) {
			for (int i=0; i<this.drillLogs.size(); i++) {
				QuabebexProfile drillLog=(QuabebexProfile) this.drillLogs.get(i);

				if (this.clipBounds!=null){
					if (drillLog.getEasting() < this.clipBounds.minX) continue;
					if (drillLog.getEasting() > this.clipBounds.maxX) continue;
					if (drillLog.getNorthing() < this.clipBounds.minY) continue;
					if (drillLog.getNorthing() > this.clipBounds.maxY) continue;
				}
				drillLog.setColorScheme(this.palette);
				drillLog.setSettings(this.header);
   				drillLog.renderOpenGL(g, glu, pickIndex,
						exaggeration);
			}
		} else {

				if (faceBuffer == null) {
					rebuildBuffers();
				}
				// The id is read before the entry is added, so ids count 0, 1, 2 as entries grow,
				// and each pick draw adds one more entry.
				int makeThisLayerId=this.entries.size();
				
				// faceBuffer is still null here when no log passed the clip, and then nothing is
				// drawn.
				if(faceBuffer!=null){
					if(pickIndex > -1){
						// register this layer for picking
						LogEntry entry=new LogEntry(makeThisLayerId,
								MainApp.localize("Bohrpunktkarte")+" : "+
										getName(), this);
						entry.addLine("Drill log map");
						this.entries.add(entry);
						PickPass.applyPickUniforms(g,glu, makeThisLayerId);
						faceBuffer.draw(g,glu, "pickShader");
						baseBuffer.draw(g,glu, "pickShader");
					}
				    else{
					 	faceBuffer.draw(g,glu, "phongPerVertexShader");
					 	baseBuffer.draw(g,glu, "phongPerVertexShader");
				    }
				}
		}
	}

	/**
	 * Left empty; 2D drawing of this layer goes through draw.
	 */
	@Override
	public void paint(java.awt.Graphics gc,
			java.awt.geom.Point2D.Float offset) {
	}

	/**
	 * Positionliste (Point2D) durchwandern, wenn gefunden, Bohrung zurueckgeben
	 */
	public QuabebexProfile findLogAt(Point2D.Double p2dPoint,
			float pointSize) {
		// Berechnungen sinnlos, da ausserhalb der Bounds
		QuabebexProfile drillMapPoint=null;    //keine gefunden

		if (this.clipBounds!=null) {
			if ((p2dPoint.x<this.clipBounds.minX))
				return null;
			if ((p2dPoint.y<this.clipBounds.minY))
				return null;
			if ((p2dPoint.x>this.clipBounds.maxX))
				return null;
			if ((p2dPoint.y>this.clipBounds.maxY))
				return null;
		}
		Point2D.Double curPoint=new Point2D.Double();
		if (this.drillLogs.size()>0) {
			for (int i=0; i<this.drillLogs.size(); i++) {
				QuabebexProfile testPoint=(QuabebexProfile) this.drillLogs.get(i);
				curPoint.x=testPoint.getEasting();
				curPoint.y=testPoint.getNorthing();
				// Distance is Euclidean in map units and inclusive: pointSize 5 accepts a log
				// exactly 5 away. The first log in list order within range is returned, even when
				// a later one is closer.
				if (curPoint.distance(p2dPoint)<=pointSize) {
					drillMapPoint=testPoint;
					break;
				}
			}
		}
		return drillMapPoint;
	}

	public LogLayout getHeader() {
		return this.header;
	}

	/**
	 * getStyle and getHeader return the same LogLayout instance.
	 */
	@Override
	public Object getStyle() {
		return this.header;
	}

	// //////////////////////////////////////////////////////////
	// implement DataSetListener
	// //////////////////////////////////////////////////////////
	@Override
	public void onDataSet(Point3d pntPosition) {
	}

	/**
	 * Writes only labels[0], and only when labelShown is set and a log lies within pointSize of
	 * the probe's x and y; z is ignored and the other label entries are untouched.
	 */
	@Override
	public void onDataSetWithLabels(Point3d pntPosition,
			String[] labels,
			float pointSize) {
		if (this.labelShown) {
			this.probePoint.x=pntPosition.x;
			this.probePoint.y=pntPosition.y;
			QuabebexProfile label=findLogAt(this.probePoint, pointSize);
			if (label!=null) {
				labels[0]=new String("    "+
						MainApp.localize("Bohrung")+
						":"+
						label.getDisplayName());
			}
		}
	}

	@Override
	public void reset() {
		super.reset();
	}

	/**
	 * Writes the map as a DRILLLOGMAP element: display settings as attributes, the log layout, a
	 * BOHRKOORDINATEN block with one tab-separated line per log, then metadata. A hidden map
	 * writes nothing at all.
	 */
	@Override
	public void write(PrintWriter stream) {
		if (this.hidden) return;
		Object xPE=null;
		stream.println(
				"<DRILLLOGMAP NAME=\""+
						getName()+
						"\" "+
						"BIDCOLUMNNUMBER=\""+
						displaySettings.getSelectedFieldIndex()+"\" "+						
						"COLOR1=\""+
						displaySettings.getPointColor().getRGB()+
						"\" "+
						"COLOR2=\""+
						displaySettings.getNoLayerColor().getRGB()+
						"\" "+
						"COLOR3=\""+
						displaySettings.getEndDepthColor().getRGB()+
						"\" "+
						"DEPTH=\""+
						displaySettings.getSizeValue()+"\">"
				);
		
		// Geometry of a quabebex
		this.header.writeXml(stream);

		// The coordinate block is left out entirely when the map has no logs.
		if (this.drillLogs.size()>0) {
			stream.println("<BOHRKOORDINATEN>");
			for (int i=0; i<this.drillLogs.size(); i++) {
				QuabebexProfile bel=(QuabebexProfile) this.drillLogs.get(i);
				if (bel==null) continue;
				double x=bel.getEasting();
				double y=bel.getNorthing();
				double z=bel.getElevation();
				// Each line is name, easting, northing, elevation, then the annotation or " -"
				// when it is null, then the LAS file name only when one is set, so lines have five
				// or six fields.
				String name=bel.getName().trim();
				stream.print(
						name+
								"\t"+
								x+
								"\t"+
								y+
								"\t"+
								z);
				if (bel.getAnnotation()!=null)
					stream.print("\t"+bel.getAnnotation());
				else
					stream.print("\t -");
				if (bel.getLasFile() != null) {
					stream.print("\t"+FileNameUtils.getFileName(bel.getLasFile()));
				}
				stream.println();
			}
			stream.println("</BOHRKOORDINATEN>");
		}
		this.writeMetadata(stream);
		stream.println("</DRILLLOGMAP>");// End of Logpoint Section
	}

	/**
	 * Replaces clipBounds and rebuilds the extents from scratch by seeding them empty (min 1E33,
	 * max -1E33) and passing every log through updateBounds, so logs now clipped no longer widen
	 * them. Dropping faceBuffer makes the next draw3d rebuild the batches with the new clip.
	 */
	@Override
	public void setBounds(BoundingBox bounds) {
		this.clipBounds=bounds;
		this.bounds=new Bounds(1E33F, 1E33F, -1E33F, -1E33F);// start with an empty extent
		this.boundingBox=new BoundingBox(1E33F, 1E33F, 1E33F, -1E33F, -1E33F, -1E33F);// start with an empty extent
		this.worldInfo=null;
		for (int i=0; i<this.drillLogs.size(); i++) {
			QuabebexProfile bel=(QuabebexProfile) this.drillLogs.get(i);
			updateBounds(bel);
		}
		if (this.faceBuffer!=null) {
			this.faceBuffer.release();
			this.faceBuffer=null;
		}
		System.out.println(this.bounds);
	}

	/**
	 * Also registers this map as the dialog's listener, so the dialog can call back into it.
	 */
	public void setDisplaySettings(DrillMapSettingsDialog settings) {
		this.displaySettings=settings;
		this.displaySettings.setListener(this);
	}

	@Override
	public void setHeader(Object header) {
		this.header=(LogLayout) header;
	}

	/**
	 * Dialog visibility follows the selected flag, and the settings item is re-enabled whenever
	 * the menu exists.
	 */
	@Override
	public void refreshControls() {
		if (this.displaySettings!=null) {
			if (!this.selected) this.displaySettings.setVisible(false);
			else
				this.displaySettings.setVisible(true);
		}
		if (this.menuItem!=null) this.menuItem.setEnabled(true);
	}

	/**
	 * The 3D view's offsets changed: the buffers, built relative to the old ones, are rebuilt on
	 * the next draw.
	 */
	@Override
	public void onBoundsChanged() {
		if(this.faceBuffer != null){
			this.faceBuffer.release();
		}
		this.faceBuffer=null;
	}

	@Override
	public void onReload() {
		// buffers are rebuilt on the next draw
		if(this.faceBuffer != null){
			this.faceBuffer.release();
		}
		this.faceBuffer=null;
		// The layout is taken from the settings dialog before the views refresh, so the batches
		// rebuilt on the next draw use it.
		this.header=this.displaySettings.getLogLayout();
		MainApp.mainWindow.refreshAllViews();
		MainApp.mainWindow.revalidate();
	}
}
