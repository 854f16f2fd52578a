package app.ui;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.dialog.FixGeofactorsDialog;
import app.dialog.ImportedFile;
import app.dialog.ProjectSaveDialog;
import app.idw.GridDialog;
import app.math.Point3d;
import app.model.DataLoader;
import app.model.ProjectXmlHandler2;
import app.model2.TinModelBuilder;
import app.render.ShaderPrograms;
import app.render.TextureLoader;
import app.shapefile.PointShape;
import app.shapefile.ShapefileExporter;
import app.ui2.FileArchiveUtil;
import app.ui2.FileDialogs;
import app.ui2.FileUtil;
import app.ui2.GeometryUtil;
import app.ui2.MetadataEditor;
import app.ui3.ItemListPane;
import app.ui3.LineEditorPanel;
import app.ui3.PropertyPane;
import app.ui3.ViewPane;
import app.ui3.ViewSplitPane;
import contour.ContourImage;
import contour.ElevationGrid;
import editor.LegendEditor;
import image.ImageLoader;
import image.JarImageLoader;
import profile.ContourLayer;
import profile.GridView;
import profile.Layer;
import profile.ProfileEditor;
import profile.ShapefileLayer;
import profile.GeologicalUnit;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public final class MainFrame extends JFrame implements ComponentListener, MouseListener {
	final ViewPane owner;
	private boolean busy2 = false;

	private JMenuItem exportMenuItem2 = null;
	private Cursor waitCursor=Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
	private JMenuItem exitMenuItem=null;
	JMenu calculationMenu = null;
	private JMenuItem decoupleItem;
	JMenuItem clipMenuItem;
	GridDialog infoPanel;
	Dimension defaultSize = new Dimension(800,600);
	private ItemListPane legendData;
	JMenuItem closeAllMenuItem;
	JMenuItem exportShpItem;
	private Vector pendingItems;
	final LineEditorPanel documentController;
	JMenuItem helpMenuItem;
	Vector importedSections = new Vector();
	private JMenuItem faultItem;
	private JMenuItem menuRedo;
	private JMenuItem copyMenuItem;
	JMenuItem layoutMenuItem;
	JMenuItem createProfileItem;

	private int counter = 0;
	JComboBox attributeCombo = null;
	private final JFrame quabebexFrame;
	MetadataEditor layerModel = null;

	final Frame ownerFrame;
	MainFrame parentWindow = null;
	final Vector geofactorLayers = new Vector();
	JMenuItem decoupleTwoDItem;
	JMenuItem decouple3DItem;
	JMenuItem menuZoomIn;
	JMenuItem alignMenuItem;
	final ViewSplitPane objectList;
	JMenuItem fitMenuItem;
	JMenuItem exportMenuItem;
	JMenuItem geofactorRasterItem;
	JMenuItem centerMenuItem;
	final PropertyPane mapPanel;
	final Vector elements;
	private LegendEditor appSettings;
	private JMenuItem closeItem;

	/**
	 * Imports profile sections and adds them to the view
	 */
	void importProfileSections(){
		Vector FILTER_NAMES = new Vector();
		Vector FILTER_EXTS = new Vector();

		FILTER_NAMES.add(new String(MainApp.localize("Datei der Schnitte *.SVPS")));
		FILTER_EXTS.add(new String("SVPS"));
		String filename=FileDialogs.openFile(MainApp.localize("Profilschnitte einlesen"), FILTER_NAMES, FILTER_EXTS, this);
		if(filename != null){
			ProjectXmlHandler2 pxh2 = null;
			try{
				// If the file cannot be parsed, a warning is shown and the busy state is cleared
				// before returning.
				pxh2 = new ProjectXmlHandler2(filename);

			}
			catch(Exception e){
				System.out.println(" Unable to read "+filename);
				JOptionPane.showMessageDialog(parentWindow,
						MainApp.localize("Ungueltige Projektdatei"),
						MainApp.getAppTitle()+" Version "+"8.2.2  December 2021", JOptionPane.WARNING_MESSAGE);
				setBusy(false);
				return;
			}
			Vector sections = pxh2.getProfileViews();
			// The copy item is enabled when the file holds at least one section, even if
			// canAddLayer rejects all of them.
			if(sections.size() > 0){
				copyMenuItem.setEnabled(true);
				for(int i=0; i< sections.size(); i++){
					ProfileEditor ps=(ProfileEditor) sections.get(i);
					// Each imported section is marked fixed and not constructed and is rebuilt
					// before it is added, so it shows up already built.
					ps.setDisplaySettings(new CrossSectionLayout(true));
					ps.setFixed(true);
					ps.setConstructed(false);
					ps.rebuild();
					if(MainApp.canAddLayer(ps)){
						addObject((Layer) ps);
						objectList.addElement((Layer) ps);
						documentController.onRecordAdded(ps);
						documentController.onLineChanged(ps);
					}
				}
			}
		}
	}

	/**
	 * loadDataFile loads an image or grid from the specified file and adds it as a section
	 * @param dataFile the file to be loaded
	 */
	void loadDataFile(ImportedFile dataFile){
		BufferedImage image = null;
		ElevationGrid grid = null;
		ContourLayer cl = new ContourLayer(dataFile.getOwner());
		cl.setFile(dataFile);
		cl.setDescription(dataFile.getExtent());
		String ext = FileArchiveUtil.getExtension(dataFile.getName());
		// Only gif, jpg and png are loaded as images; any other extension is read as an elevation
		// grid.
		if(ext.compareToIgnoreCase("gif") == 0 ||
				ext.compareToIgnoreCase("jpg") == 0 ||
				ext.compareToIgnoreCase("png") == 0){
			String fn = FileArchiveUtil.resolvePath(dataFile.getName());
			Image javaImage = null;
			// In an exported session the image comes from the session archive and is copied into
			// an ARGB BufferedImage.
			if(MainApp.isBidExported){
				try {
					javaImage = JarImageLoader.loadJarImage(MainApp.sessionName, fn, MainApp.mainWindow);
					Frame fr = new Frame();
					image = new BufferedImage(javaImage.getWidth(fr), javaImage.getHeight(fr), BufferedImage.TYPE_INT_ARGB);
					Graphics g = image.getGraphics();	    			
					g.drawImage(javaImage, 0, 0, fr);
					g.dispose();
					javaImage=null;
				} catch (Exception e) { e.printStackTrace(); }
			}
			else
				image = ImageLoader.loadBufferedImage(fn,false);
		}
		else {
			grid = new ElevationGrid(dataFile.getName(),false);
			cl.setGrid(grid);
		}
		// When no image was loaded, the layer image is built as a contour image from the file's
		// label, unit, note and extent, with grid left null if an image load was tried.
		if(image==null) {
			Vector legendColumns = new Vector();
			legendColumns.add(dataFile.getLabel());
			legendColumns.add(dataFile.getUnit());
			legendColumns.add(dataFile.getNote());
			cl.setImage(new ContourImage(legendColumns,dataFile.getWidth(),0F,dataFile.getHeight(),
					dataFile.getOriginX(), dataFile.getStepX(), dataFile.getOriginY(),grid).getImage() );
		}
		else {
			cl.setImage(image);
			System.gc();
		}
		ProfileEditor ps=cl.getProfile();
		if(MainApp.canAddLayer(ps)){
			addObject((Layer) ps);
			objectList.addElement((Layer) ps);
			// Adding a data layer disables close-all, shapefile export and the calculation menu.
			closeAllMenuItem.setEnabled(false);
			exportShpItem.setEnabled(false);
			calculationMenu.setEnabled(false);
			documentController.onRecordAdded(ps);
			importedSections.add(ps);
		}		
		// The tree is refreshed even when canAddLayer rejects the layer.
		documentController.refresh();
	}
	/**
	 * mouseClicked the mouse is clicked
	 * @param evt adapt the click
	 * @see           mouseEntered()
	 */
	@Override
	public void mouseClicked(MouseEvent evt){
	}

	/**
	 * mouseEntered the mouse enters a clickable field
	 * @param evt adapt this event
	 * @see           mouseClicked()
	 */
	@Override
	public void mouseEntered(MouseEvent evt){
		setCursor(waitCursor);
	}
	@Override
	public void mouseExited(MouseEvent evt){
	}
	@Override
	public void mousePressed(MouseEvent evt) { }
	@Override
	public void mouseReleased(MouseEvent evt){
	}

	void exitApplication(){
		// A return of 0 is the YES option. Pending changes are confirmed before the settings are
		// saved, and SSVtmp files in the temp directory are removed before the JVM exits.
		if ( JOptionPane.showConfirmDialog(ownerFrame,
				MainApp.localize("SubsurfaceViewer beenden"), MainApp.localize("Beenden bestaetigen"),JOptionPane.YES_NO_OPTION) == 0 ){
			appSettings.confirmPendingChanges();
			MainApp.saveSettings();
			MainApp.resetText();
			FileUtil.deleteMatching(System.getProperty("java.io.tmpdir"),"SSVtmp");
			System.exit(0);
		}
	}

	/**
	 * saves imported lithologies to the specified filename
	 * @param filename save lithologies to this file
	 * @param lnameHash a hashtable containing lithologies to be saved
	 */
	public static void saveSettings(String filename, Hashtable lnameHash){
		DataLoader dl = new DataLoader("\t");
		Vector items = new Vector();
		Enumeration enu = MainApp.translations.elements();
		while(enu.hasMoreElements()){
			// Each quabebex's intervals are cleared and it gets the grid model's settings, and its
			// display name is collected for the grid model's item list.
			QuabebexProfile well = (QuabebexProfile)enu.nextElement();
			items.add(well.getDisplayName());
			well.clearIntervals();
			well.setSettings(MainApp.mainWindow.getGridModel());
		}
		MainApp.mainWindow.getGridModel().setItems(items);
		dl.loadParameters(lnameHash, filename);		
	}

	public static void loadSettings(String fn, Hashtable lnameHash){
		DataLoader dl = new DataLoader("\t");
		dl.loadOptional(lnameHash, fn);
		lnameHash = null;
	}

	public void refreshView(){
		this.revalidate();
		this.repaint();
	}
	/**
	 * refreshSectionView refreshes the section list view
	 * @see #refreshAllViews()
	 */
	public final void refreshSectionView(){
		objectList.refresh();
	}

	public final void recalculateSections(){
		for(int i=0; i< elements.size()-1; i++){
			Layer io=(Layer)elements.get(i);
			if(io instanceof ProfileEditor)
				((ProfileEditor)io).rebuild();
		}
	}
	public final void updateInterpretations(){
		MainApp.mainWindow.setBusy(true);
		TinModelBuilder.refreshUnitLists();
		for(int i=0; i< elements.size()-1; i++){
			Layer io=(Layer)elements.get(i);
			if(io instanceof GeologicalUnit){
				GeologicalUnit gu=(GeologicalUnit)io;
				gu.computeBounds();
				gu.refreshHitTests();
			}
		}
		refreshAllViews();
		MainApp.mainWindow.setBusy(false);
	}
	public final void updateMissingLogs(){
		MainApp.mainWindow.setBusy(true);
		for(int i=0; i< elements.size()-1; i++){
			Layer io=(Layer)elements.get(i);
			if(io instanceof GeologicalUnit){
				GeologicalUnit gu=(GeologicalUnit)io;
				// A unit is recalculated when a base exists without a matching top, checked once
				// for interpolators and once for triangulations, so it may be recalculated twice.
				if(gu.getBaseInterpolator() != null && gu.getTopInterpolator()==null)
					gu.recalculate();
				if(gu.getBaseTriangulation() != null && gu.getTopTriangulation()==null)
					gu.recalculate();
			}
		}
		refreshAllViews();
		MainApp.mainWindow.setBusy(false);
	}
	public final void refreshColumns(){
		owner.refresh();
	}
	private void syncSideWindow(){
		quabebexFrame.toFront();
		quabebexFrame.setVisible(true);
		quabebexFrame.setVisible(true);
		quabebexFrame.validate();
		quabebexFrame.setState(Frame.NORMAL);
		Point p=MainApp.mainWindow.getLocationOnScreen();
		// This places the side window flush left of the main window at the same height, e.g. main
		// at x 300 with side width 250 gives x 50.
		p.x-=quabebexFrame.getWidth();
		quabebexFrame.setSize(quabebexFrame.getWidth(),MainApp.mainWindow.getHeight());
		quabebexFrame.setLocation(p);
	}
	public final void refreshSectionTree(){
		documentController.refresh();
	}

	public final void refreshAllSections(){
		setBusy(true);
		if(elements.size() > 0 ){
			for(int i=0; i< elements.size(); i++){
				Layer o = (Layer)elements.get(i);
				if(o instanceof ProfileEditor){
					System.out.println("refreshing section : "+
							((ProfileEditor)elements.get(i)).getSelected());
					o.rebuild();
					o.refresh();
				}
			}
		}
		refreshAllViews();
		setBusy(false);
	}

	public void updateLayerCombo(){
		if(attributeCombo != null){
			Vector layerItems = new Vector();
			if(TinModelBuilder.getProject() != null){
				Vector labels=TinModelBuilder.getProject().getLabelModel();
				// The first two label-model entries are skipped. Without a project the combo holds
				// only "-".
				for(int i=2; i< labels.size(); i++)
					layerItems.add( labels.get(i));

			}
			else {
				layerItems = new Vector();
				layerItems.add(new String("-"));
			}

			attributeCombo.removeAllItems();
			for(int i=0; i< layerItems.size(); i++)
				attributeCombo.addItem( layerItems.get(i));
			// On a non-editable combo box, an attribute that is not in the list is ignored by
			// setSelectedItem.
			attributeCombo.setSelectedItem(MainApp.selectedAttribute);
		}
	}
	public final void refreshWellPanel(){
		mapPanel.refresh();
	}

	public final void refreshAllViews(){
		owner.refresh();
		mapPanel.refresh();
		objectList.refresh();
		documentController.refresh();
		legendData.repaintIfReady();
	}

	/** removeSection invoked when deleting an element
	 * @param io the <code>Layer</code> to be removed
	 */
	public void removeSection(Layer io){
		elements.removeElement(io);
		io.releaseCaches();
		// Shapefile layers also close their table and leave the geofactor list, and only then is
		// the section tree refreshed.
		if(io instanceof ShapefileLayer){
			ShapefileLayer gis = (ShapefileLayer)io;
			gis.closeTable();
			geofactorLayers.removeElement(io);
			documentController.refresh();
		}
	}
	/**
	 * updateTrackItem refreshes the element in the object list
	 * @param io the element to be refreshed
	 */
	public void updateTrackItem(Layer io){
		objectList.refreshElement(io);
	}

	/**
	 * updateWell 
	 * @param io well to be updated 
	 */
	public void updateWellItem(Layer io){
		mapPanel.showElement(io);
	}
	/**
	 * updateProfile 
	 * @param io profile section to be updated 
	 */
	public void updateSectionItem(Layer io){
		documentController.refreshElement(io);
	}
	/**
	 * resets all GL renderers
	 **/
	public void resetDisplays(){
		// Shader programs and textures are cleared before each layer resets its selection.
		ShaderPrograms.resetPrograms();
		TextureLoader.clear();
		for(int i=0; i<elements.size(); i++)
			((Layer)elements.get(i)).resetSelection();
	}

	/**
	 * reset the counter
	 */
	public void resetCounter(){
		counter = 0;
	}

	/**
	 * Exports the points of the named layer to a shape or text file
	 * @param label the layer name
	 * @param selSection take the depths relative to the base of the matching unit
	 */
	public void exportPoints(String label, boolean selSection) {		
		Vector names = new Vector();
		names.add(getName());
		// Every profile editor caches its segments for this frame's name before the points are
		// collected.
		for(int i=0;i<MainApp.layers.size();i++)
			if(MainApp.layers.get(i) instanceof ProfileEditor){
				((ProfileEditor)MainApp.layers.get(i)).cacheSegments(names);
			}
		Vector items = TinModelBuilder.collectTypeFaults(label);		
		if(selSection){
			Vector items2 = new Vector();
			for(int j=0;j<elements.size();j++){
				if(elements.get(j) instanceof GeologicalUnit){
					GeologicalUnit gu = (GeologicalUnit)elements.get(j);
					if(gu.getName().compareToIgnoreCase(label)==0) {
						Point3d po;
						for (int k=0;k<items.size();k++) {
							po=(Point3d)items.get(k);
							double val=gu.baseValueAt(po.x,po.y);
							// Base values at or above 1.0E32 mean the unit has no base at that
							// position, and such points are dropped. Kept points get z replaced by
							// depth below the base, e.g. base 120 and z 95 give 25. The Point3d
							// objects are changed in place.
							if(val < 1.0E32){
								po.z=val - po.z;							
								items2.add(po);
							}
						}	
						// The list is replaced only when a unit name matches; if none matches,
						// absolute z values are exported.
						items=items2;
					}
				}
			}
		}
		// At least three points are needed to write a file; with fewer, an error dialog is shown
		// instead.
		if(items.size() > 2) {
			Vector FILTER_NAMES = new Vector();
			Vector FILTER_EXTS = new Vector();
			FILTER_NAMES.add(new String(MainApp.localize("Shape-Datei (3D-Punkte)")));
			FILTER_EXTS.add(new String("SHP"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte DAT-Datei")));
			FILTER_EXTS.add(new String("DAT"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte TXT-Datei")));
			FILTER_EXTS.add(new String("TXT"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte PTD-Datei")));
			FILTER_EXTS.add(new String("PTD"));
			FILTER_NAMES.add(new String(MainApp.localize("Punkte XYZ-Datei")));
			FILTER_EXTS.add(new String("XYZ"));

			String filename = FileDialogs.saveFile(MainApp.localize("Speichern aller Einzelpunkte"),
					FILTER_NAMES, FILTER_EXTS, this);
			if(filename == null) return;
			String ext = FileArchiveUtil.getExtension(filename);
			// The chosen extension sets the format. SHP writes one point shape per point with a
			// single 20-character Z field holding the value as text, and the files take the name
			// without its extension.
			if (ext.compareToIgnoreCase("shp") == 0){								
				Vector shapeFiles = new Vector();
				Vector dbData = new Vector();
				Vector l1;
				Point3d po;
				for(int i=0;i<items.size();i++){
					po=(Point3d)items.get(i);
					shapeFiles.add(GeometryUtil.toPointShape(po));
					l1 = new Vector();
					l1.add(Double.toString(po.z));
					dbData.add(l1);
				}    				
				ShapefileExporter exp1 = new ShapefileExporter();
				Vector ll0 = new Vector();
				ll0.add("Z");
				int[] lengths = new int[1];
				lengths[0]=20;	    			
				exp1.initFields(ll0,lengths);	    			
				for(int i=0;i<shapeFiles.size();i++){
					exp1.addPoint((Vector)dbData.get(i),(PointShape)shapeFiles.get(i));
				}
				exp1.writePointFiles(FileArchiveUtil.stripExtension(filename));		
			}
			else {
				try{
					PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
					// Only TXT gets a quoted header line. TXT rows are comma-separated, DAT rows
					// start with a tab, PTD rows are tab-separated and XYZ rows are
					// space-separated.
					if(ext.compareToIgnoreCase("txt") == 0)	
						pw.println("\"X\",\"Y\",\"Z\"");
					for(int i=0;i<items.size();i++){
						Point3d p = (Point3d)items.get(i);
						if(ext.compareToIgnoreCase("txt") == 0)    				
							pw.println(p.x+","+p.y+","+p.z);
						if(ext.compareToIgnoreCase("dat") == 0)							
							pw.println("\t"+p.x+"\t"+p.y+"\t"+p.z);
						if(ext.compareToIgnoreCase("ptd") == 0)							
							pw.println(p.x+"\t"+p.y+"\t"+p.z);    				
						if(ext.compareToIgnoreCase("xyz") == 0)							
							pw.println(p.x+" "+p.y+" "+p.z);    				
					}
					pw.flush();
					pw.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		else {
			JOptionPane.showMessageDialog(MainApp.mainFrame, 
					MainApp.localize("Keine Korrelationspunkte vorhanden"), 
					MainApp.localize("Schicht :")+getName(), JOptionPane.ERROR_MESSAGE);
		}
	}

	// The following is for saving the project to a GSI file

	public void saveProject(String filename, Vector elements, boolean writesvp, boolean writeFileName, boolean isBareSave){
		if(filename != null){
			MainApp.usedFiles.removeAllElements();
			try{
				PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(filename)));
				pw.println(MainApp.xmlHeader);
				pw.println("<SubsurfaceViewer>");
				if(MainApp.isBidExported){
					String svpFile = "<SVP_FILE URL=\"file://"+MainApp.sessionName+"\" />";
					pw.println(svpFile);
				}
				// Application and controller settings are written only when writesvp is false.
				if(!writesvp) {
					// only save this if writing real project:
					MainApp.writeSettingsXml(pw);
					documentController.getSettings().writeXml(pw);
				}
				pw.println("<SINGLELOGLAYOUT>");
				owner.getDefaultStyle().writeXml(pw);
				pw.println("</SINGLELOGLAYOUT>");
				
				pw.println("<SINGLESYNTHETICLOGLAYOUT>");
				owner.getHoverStyle().writeXml(pw);
				pw.println("</SINGLESYNTHETICLOGLAYOUT>");
				
				// A bare save writes each layer itself. Otherwise the object list writes its own
				// element list. In both cases elements is the parameter, not the field.
				if(isBareSave){
					if(elements.size() > 0 ){				
						float delta = elements.size()/100;
						for(int i=0; i< elements.size(); i++)
						{
							int currentNum = (int) (i*delta);
							setProgress(currentNum);						
							((Layer)elements.get(i)).write(pw);
						}					
					}
				}
				else {
					if(elements.size() > 0 )					
						objectList.getElementList().writeXml(pw);
				}
				if(writesvp)
					pw.println("</SubsurfaceViewer>");
				else
					pw.println("</SubsurfaceViewer>");
				pw.close();
				// The window title changes only when writeFileName is set, so a bare save leaves
				// the title alone.
				if(writeFileName) {
					setTitle(filename+" - "+MainApp.getAppTitle()+" "+"Version "+"8.2.2  December 2021");				        
				}
				setProgress(0);
			}
			catch (FileNotFoundException e) {System.out.println(e);}
			catch (IOException e) { System.out.println(e); }
		}
	}	

	void saveProjectDialog(Vector items, boolean bareSave) {
		ProjectSaveDialog saveDialog=null;
		String filename=null;
		// Outside the reader edition, the save dialog's choices set the display flags of every
		// geological unit. The reader edition uses a plain file dialog and always passes false,
		// true, true.
		if(!MainApp.isReaderEdition){
			saveDialog = new ProjectSaveDialog(ownerFrame,MainApp.localize("Projekt speichern"), "gsipr");	
			saveDialog.showDialog();
			filename = saveDialog.getSavedPath();
			if(items.size() > 0 ){  
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setDisplayFlags( saveDialog.isPolygonsSelected(), 
								saveDialog.isBaseTinSelected(), saveDialog.isTopTinSelected());
					}
			}
		}
		else{
			Vector FILTER_NAMES = new Vector();
			Vector FILTER_EXTS = new Vector();
			FILTER_NAMES.add(new String(MainApp.localize("Projekt *.GSIPR")));
			FILTER_EXTS.add(new String("GSIPR"));
			filename=FileDialogs.saveFile(MainApp.localize("Projekt speichern"),FILTER_NAMES,FILTER_EXTS, MainApp.mainWindow);			
			if(items.size() > 0 ){
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setDisplayFlags( false, true,true );
					}
			}
		}
		// When the dialog is cancelled nothing is saved, but the display flags set above stay
		// changed.
		if(filename != null){
			MainApp.lastProjectPath=FileArchiveUtil.getParentPath(filename);
			if(layerModel!=null)
				layerModel.saveMetadata();
			MainApp.addRecentProject(filename);
			setBusy(true);
			if(bareSave)
				saveProject(filename, items, false, false,bareSave);
			else saveProject(filename, items, false, true,bareSave);
			setBusy(false);
		}
	}

	void saveSvpPackage(Vector items){			
		ProjectSaveDialog saveDialog=null;
		String filename=null;
		boolean isSnapEnabledLocal = MainApp.isSnapEnabled;
		if(MainApp.isSnapEnabled){
			if (JOptionPane.showConfirmDialog(ownerFrame,MainApp.localize("SVP verschluesseln "), MainApp.localize("SVP erstellen"),JOptionPane.YES_NO_OPTION) == 0 ){
				MainApp.isSnapEnabled = true;
				if (JOptionPane.showConfirmDialog(ownerFrame,MainApp.localize("Alle GRIDs und IMAGEs verschluesseln "), MainApp.localize("Einstellungen fuer alle GRIDs und IMAGEs"),
						JOptionPane.YES_NO_OPTION) == 0 )
					MainApp.isSaving = true;
				else MainApp.isSaving = false;
			}
			else MainApp.isSnapEnabled = false;
		}
		// Grid views are unfixed before the fix dialog is shown, and again after saving.
		if(items.size() > 0 ){
			Vector moreItems = new Vector();
			for(int i=0; i< items.size(); i++)
				if(items.get(i) instanceof GridView){
					GridView gv = (GridView)items.get(i);
					gv.getSettings().fixed = false;
					moreItems.add(gv);
				}
			if(!moreItems.isEmpty())
				new FixGeofactorsDialog(parentWindow,MainApp.localize("Geofaktoren fixieren"), moreItems);
		}
		if(!MainApp.isReaderEdition){
			saveDialog = new ProjectSaveDialog(ownerFrame,MainApp.localize("Projekt speichern"), "svp");	
			saveDialog.showDialog();
			filename = saveDialog.getSavedPath();	
			if(items.size() > 0 ){
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setDisplayFlags( saveDialog.isPolygonsSelected(), 
								saveDialog.isBaseTinSelected(), saveDialog.isTopTinSelected());
					}

			}	
		}
		else{
			Vector FILTER_NAMES = new Vector();
			Vector FILTER_EXTS = new Vector();
			FILTER_NAMES.add(new String(MainApp.localize("Projekt *.SVP")));
			FILTER_EXTS.add(new String("SVP"));		
			filename=FileDialogs.saveFile(MainApp.localize("SVP erstellen"),FILTER_NAMES,FILTER_EXTS, MainApp.mainWindow);			
			if(items.size() > 0 ){
				for( int i=0; i< items.size(); i++)
					if(items.get(i) instanceof GeologicalUnit){
						((GeologicalUnit)items.get(i)).setDisplayFlags( false, true, true );
					}
			}
		}
		if(filename != null){
			if(layerModel!=null)
				layerModel.saveMetadata();
			setBusy(true);
			System.out.println("Save SVP started");
			// Relative paths apply only while the package is being written; the flag is switched
			// back off once the archive is done.
			MainApp.isRelativePaths = true;			
			// The model is written to the temp directory under a fixed name, zipped along with the
			// other used files, and deleted again below, so this path must match the delete call.
			saveProject(System.getProperty("java.io.tmpdir")+"TheModel.gsipr", items, false, false,false);
			// saveProject empties MainApp.usedFiles as it starts, so the model file and the LAS
			// paths must be added after it returns or they would be lost from the archive.
			MainApp.usedFiles.add(System.getProperty("java.io.tmpdir")+"TheModel.gsipr");
			// add the files referenced by the quabebex profiles
			Hashtable lnameHash = MainApp.translations;
			Enumeration enu = lnameHash.keys();			
			QuabebexProfile well;
			while(enu.hasMoreElements()){
				well = (QuabebexProfile)lnameHash.get(enu.nextElement());
				if(well.getLasFile() != null){
					// resolve path before adding to list
					String pathname = FileArchiveUtil.resolvePath(well.getLasFile());
					MainApp.usedFiles.add(pathname);
				}
			}
			// The last argument passes the snap setting chosen in the dialogs above to the zip
			// step.
			if(MainApp.isSnapEnabled)
				FileArchiveUtil.zipFiles(MainApp.usedFiles,filename,true);
			else
				FileArchiveUtil.zipFiles(MainApp.usedFiles,filename,false);
			
			
			FileArchiveUtil.deleteFileAt(System.getProperty("java.io.tmpdir"),
					"TheModel.gsipr");				
			MainApp.isRelativePaths = false;
		}
		// The confirm dialogs above may switch snapping off for this one package, so the caller's
		// setting is restored here whether or not a file was chosen.
		MainApp.isSnapEnabled = isSnapEnabledLocal;
		if(items.size() > 0 ){
			for(int i=0; i< items.size(); i++)
				if(items.get(i) instanceof GridView){
					GridView gv = (GridView)items.get(i);
					gv.getSettings().fixed = false;
				}
		}
		setBusy(false);
	}


}
