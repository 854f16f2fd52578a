package ui;

import app.MainApp;
import core.Application;
import image.JarImageLoader;
import app.ui2.LicenseCheck;

import java.awt.Font;
import java.awt.Image;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;

// Main application frame.
public final class MainFrame extends JFrame implements ComponentListener, MouseListener {

    final Application owner;

    ////////////////////
    // menus
    JMenu editMenu = null;
    JMenuItem actionMenuItem;
    JMenuItem horizonCalcItem = null;
    private JMenuItem calcAllSurfacesItem = null;
    private JMenuItem exportMenuItem2 = null;
    JMenuItem commonBottomItem = null;
    private JMenuItem closeMenuItem;
    private JMenuItem faultItem = null;
    /**
     * This field holds the recently opened projects submenu of the file menu.
     */
    JMenu calculationMenu = null;
    JMenuItem digitalElevationItem;
    private JMenuItem decoupleItem;
    private JMenuItem attachVoxelItem;
    JMenuItem presentation3DItem;
    JSplitPane mainSplitPane;

    JMenu importMenu;
    JMenu addMenu;
    JMenuItem closeAllMenuItem;
    private JMenuItem closeItem2;
    /**
     * This field holds the "open for transformation" item. Inside createMenus, a local of the same
     * name hides it once the SHP export item is declared.
     */
    JMenuItem exportShpItem;
    JMenuItem digitalMapItem;
    JMenuItem numericParameterItem;
    JMenuItem profileCutItem;
    /**
     * This field holds the modelling menu, while exportMenu2 holds the export submenu of the file
     * menu.
     */
    JMenu exportMenu;
    JMenuItem profileViewItem;
    JMenuItem geologicalLayerItem;

    JMenuItem helpMenuItem;
    private JMenuItem addFaultItem;

    private JMenuItem menuRedo;

    private JMenuItem createSvpItem;

    private JMenuItem copyMenuItem;

    JMenuItem exportMenuItem;
    JMenuItem createProfileItem;
    JMenuItem decoupleTwoDItem;
    JMenuItem decouple3DItem;
    JMenuItem menuZoomIn;
    JMenuItem alignMenuItem;
    JMenuItem fitMenuItem;
    JMenuItem verticalSectionItem;
    JMenuItem geofactorRasterItem;
    /**
     * This field is null unless createMenus ran while LicenseCheck was inactive.
     */
    private JCheckBox autoSaveCheckBox;
    JMenuItem dialogMenuItem;
    JMenu exportMenu2;

    JMenu settingsMenu = null;

    /**
     * This field is not set by createMenus and must be assigned before that method runs.
     */
    private JMenuBar menuBar = null;

    public Image appIcon = null;

    JMenuItem gvsMenuItem;

    private Icon aboutIcon;

    JMenu toolMenu;
    private JMenu advancedToolsMenu;
    private JMenuItem closeItem;

    // Builds the menu bar with its menus, items, icons and listeners; which items are
    // shown depends on the edition flags in MainApp.
    private void createMenus(){
    	
	   	String localizedMenuString;
	    JMenuItem importTinItem;
	    
      	// appIcon must be assigned before createMenus runs, because the About item's icon is built
      	// from it here.
      	aboutIcon=new ImageIcon(appIcon);

        // Each image is loaded once from MainApp.classPath, and the resulting icon is shared by
        // every item that shows it.
        ImageIcon closeIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/CLOSE.GIF", this));
        
        ImageIcon openIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
        
        ImageIcon saveIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/SAVE.GIF", this));

        ImageIcon toolIcon=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/CS.GIF", this));      
        
        ImageIcon toolIcon2=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/TOOL.GIF", this));      
        
        ImageIcon toolIcon3=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/MAP.GIF", this));      

        ImageIcon toolIcon4=new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,"images/GR.GIF", this));      
        
        localizedMenuString=MainApp.localize("Datei");
        editMenu = new JMenu(localizedMenuString);		        
        
        // closeAllMenuItem holds the open-project item of the file menu.
        localizedMenuString=MainApp.localize("Projekt oeffnen");
        closeAllMenuItem=new JMenuItem(localizedMenuString,openIcon);
        editMenu.add(closeAllMenuItem);        
        closeAllMenuItem.addActionListener(new ViewerSListener(this));

        calculationMenu = new JMenu(MainApp.localize("Zuletzt geoeffnete Projekte"));
        editMenu.add(calculationMenu);
        // calculationMenu holds the recently opened projects and must be assigned before
        // rebuildRecentMenu is called.
        this.rebuildRecentMenu();
        
        localizedMenuString=MainApp.localize("Projekt oeffnen fuer Transformation");
		exportShpItem= new JMenuItem(localizedMenuString,openIcon);
		// Items are always built and wired to their listener, and the edition flags only decide
		// whether they are added to a menu. The same pattern recurs throughout this method.
		if (MainApp.isLoading){
		    editMenu.add(exportShpItem);
		}
		exportShpItem.addActionListener(new OkListener(this));
 	
        localizedMenuString=MainApp.localize("Voxel Modell anhaengen");
        attachVoxelItem=new JMenuItem(localizedMenuString,openIcon);
        
        if (MainApp.isToolbarVisible){
        	editMenu.add(attachVoxelItem);
        }
        
		// This item starts disabled and nothing in this method enables it. It is also added to the
		// menu only when the toolbar is visible.
		attachVoxelItem.setEnabled(false);
		attachVoxelItem.addActionListener(new HideListener(this));

        localizedMenuString=MainApp.localize("Profilschnitte laden");
        closeItem2=new JMenuItem(localizedMenuString,openIcon);
                        
        closeItem2.setEnabled(false);
        closeItem2.addActionListener(new RefreshAction(this));
        
        String copyString=MainApp.localize("Projekt speichern unter");
        menuRedo=new JMenuItem(copyString, saveIcon);
        editMenu.add(menuRedo);
        // Only some items go into MainApp.menuItems. An item that should be reached through that
        // list must be added there as well as to its menu.
        MainApp.menuItems.add(menuRedo);
        menuRedo.addActionListener(new RedrawAction(this));
        
        String creatSvpString=MainApp.localize("SVP erstellen");
        createSvpItem=new JMenuItem(creatSvpString, saveIcon);
        MainApp.menuItems.add(createSvpItem);
        editMenu.add(createSvpItem);
        createSvpItem.addActionListener(new ApplyFilterAction(this));

        localizedMenuString=MainApp.localize("Profilschnitte speichern unter");
        copyMenuItem=new JMenuItem(localizedMenuString, saveIcon);
        copyMenuItem.setEnabled(false);
        copyMenuItem.addActionListener(new RedrawListener(this));

        localizedMenuString=MainApp.localize("Neues Projekt");
        closeItem=new JMenuItem(localizedMenuString);
                        
        closeItem.addActionListener(new NewProjectListener(this));

        localizedMenuString=MainApp.localize("Backup-Dateien loeschen");
        final JMenuItem deleteBackupsItem=new JMenuItem(localizedMenuString);
        
        
        if (!MainApp.isReaderEdition){
        	editMenu.add(deleteBackupsItem);
        }
                                
        deleteBackupsItem.addActionListener(new DeleteBackupsListener(this));

        	// Project settings and area restriction are added in every edition.
        	editMenu.addSeparator();
        	
            localizedMenuString=MainApp.localize("Projekt-Einstellungen");
            JMenuItem settingsItem=new JMenuItem(localizedMenuString);
            settingsItem.addActionListener(new ProjectSettingsListener(this));
            MainApp.menuItems.add(settingsItem);
            editMenu.add(settingsItem);

    		localizedMenuString=MainApp.localize("Projektgebiet begrenzen");
    		exportMenuItem2=new JMenuItem(localizedMenuString);
    		exportMenuItem2.addActionListener(new RestrictAreaListener(this));
    		editMenu.add(exportMenuItem2); 		
    		this.setExportEnabled(true);
    		

        localizedMenuString=MainApp.localize("Import");
        importMenu = new JMenu(localizedMenuString);	
	
        editMenu.addSeparator();
        
        if (!MainApp.isReaderEdition){
        	editMenu.add(importMenu);	
        }
        
        // restrictLayers disables the whole import menu rather than hiding it. Its items are still
        // created and added below.
        if (MainApp.restrictLayers){        	
        	importMenu.setEnabled(false);
        }
        
        localizedMenuString=MainApp.localize("Profilschnitte importieren");
        JMenuItem importProfileItem=new JMenuItem(localizedMenuString, openIcon);
        importProfileItem.addActionListener(new SelectProfileListener(this));
        importMenu.add(importProfileItem);

        localizedMenuString=MainApp.localize("Schichten importieren");
		JMenuItem importLayerItem=new JMenuItem(localizedMenuString, openIcon);
		importLayerItem.addActionListener(new ImportLayerListener(this));
		importMenu.add(importLayerItem);
			
        localizedMenuString=MainApp.localize("TINs importieren");
		importTinItem= new JMenuItem(localizedMenuString, openIcon);
		
		 importTinItem.addActionListener(new SelectTinListener(this));
		 importMenu.add(importTinItem);
		
		JMenuItem importFaultItem=new JMenuItem(MainApp.localize("Stoerungen importieren"), openIcon);
	    importFaultItem.addActionListener(new SelectFaultListener(this));
	    
	    if (MainApp.isRenderAxes){
	    	importMenu.add(importFaultItem);	    
	    }
	    
	    JMenuItem importSectionsItem=new JMenuItem(MainApp.localize("Vertikale Schnitte importieren"), openIcon);	  
        importSectionsItem.addActionListener(new VerticalSliceListener(this));
               
        localizedMenuString=MainApp.localize("Export");
        exportMenu2 = new JMenu(localizedMenuString);
        
        if (!MainApp.isReaderEdition){
        	editMenu.add(exportMenu2);	
        }
        
        // As with the import menu, restrictLayers disables the export menu rather than hiding it.
        if (MainApp.restrictLayers){        	
        	exportMenu2.setEnabled(false);
        }
        
        localizedMenuString=MainApp.localize("Export der Schichten als SHP-Datei");
        // This local shadows the field exportShpItem for the rest of the method. The field keeps
        // the "open for transformation" item created above, while this name now means the SHP
        // export item.
        JMenuItem exportShpItem=new JMenuItem(localizedMenuString, saveIcon);                
        exportShpItem.addActionListener(new ViewerNListener(this));                        
      	exportMenu2.add(exportShpItem);

        localizedMenuString=MainApp.localize("Export der Schichten als Grids");
        JMenuItem exportIEdbItem=new JMenuItem(localizedMenuString, saveIcon);	
        
        exportMenu2.add(exportIEdbItem);
        exportIEdbItem.addActionListener(new ViewerIListener(this));

        localizedMenuString=MainApp.localize("Export der Schichten als Projekt");
        JMenuItem exportGeneralItem=new JMenuItem(localizedMenuString, saveIcon);
            
        exportGeneralItem.addActionListener(new ViewerDrawListener(this));
        
        exportMenu2.add(exportGeneralItem);


        localizedMenuString=MainApp.localize("Export der Schichten als Tiefenmodell ab Gelaende");
        JMenuItem exportDepthItem=new JMenuItem(localizedMenuString, saveIcon);
        
        exportDepthItem.addActionListener(new ViewerEraseListener(this));
   
        exportMenu2.add(exportDepthItem);

       		
		localizedMenuString=MainApp.localize("Export der Schichten nach GALMELIA");
        JMenuItem exportGALMELIAItem=new JMenuItem(localizedMenuString, saveIcon);
        exportMenu2.add(exportGALMELIAItem);
           	
       	exportGALMELIAItem.addActionListener(new ViewerOListener(this));


       			
		localizedMenuString=MainApp.localize("Export der Schichten nach VRML");
        JMenuItem exportVRMLItem=
            new JMenuItem(localizedMenuString, saveIcon);
        exportMenu2.add(exportVRMLItem);

        exportVRMLItem.addActionListener(new SaveAndCloseListener(this));
            

  		localizedMenuString=MainApp.localize("Export der Schichten als VOXEL-Modell");
        JMenuItem exportVoxelItem=
            new JMenuItem(localizedMenuString, saveIcon);
        exportMenu2.add(exportVoxelItem);
            
        exportVoxelItem.addActionListener(new ViewerJListener(this));
            
        exportMenu2.addSeparator();
            

        JMenuItem exportCorrelationItem=new JMenuItem(MainApp.localize("Export von Korrelationspunkten"), saveIcon);
            
        exportCorrelationItem.addActionListener(new CorrelationExportListener(this));
            
        if (!MainApp.isReaderEdition){
        	exportMenu2.add(exportCorrelationItem);
        }
            
		JMenuItem exportProfileItem=new JMenuItem(MainApp.localize("Export der Profilverlaeufe als SHP-Datei"), saveIcon);
	       
        exportProfileItem.addActionListener(new ViewerPListener(this));
 	      
        exportMenu2.add(exportProfileItem);

		JMenuItem exportGvsItem=new JMenuItem(MainApp.localize("Export der erweiterten Stammdaten"), saveIcon);
		    
        exportGvsItem.addActionListener(new ExtendedDataExportListener(this));
		    
        // This item needs both conditions: isLoading set and not the reader edition.
        if (MainApp.isLoading && !MainApp.isReaderEdition){
		 	exportMenu2.add(exportGvsItem);
		}
        
		editMenu.addSeparator();
        
		final JMenuItem darkModeItem=new JMenuItem(MainApp.localize("Erweiterter Modus an"));
        darkModeItem.addActionListener(new ExtendedModeToggleListener(this, darkModeItem));
        // Unlike most gated items, this one appears only in the reader edition. Its listener
        // receives the item itself as well as the frame.
        if (MainApp.isReaderEdition){
        	editMenu.add(darkModeItem);
        }
        
        localizedMenuString=MainApp.localize("Programm-Einstellungen");
        final JMenuItem setupItem=new JMenuItem(localizedMenuString);
        setupItem.addActionListener(new ViewerBListener(this));		
        editMenu.add(setupItem);         	
		
        localizedMenuString=MainApp.localize("Beenden");
        final JMenuItem exitItem=new JMenuItem(localizedMenuString, closeIcon);
        exitItem.addActionListener(new ViewerUListener(this));
        editMenu.add(exitItem);

        ////////////////////////////
        // Add Menu
        
        addMenu=new JMenu(MainApp.localize("Hinzufuegen"));
        MainApp.menuItems.add(addMenu);
        
        digitalElevationItem=new JMenuItem(MainApp.localize("Digitales Hoehenmodell & Raster"));
        digitalElevationItem.addActionListener(new NewProfileListener(this));
        MainApp.menuItems.add(digitalElevationItem);
		
        addMenu.add(digitalElevationItem);        
		
        geofactorRasterItem=new JMenuItem(MainApp.localize("Geofaktor-Raster"));		
        geofactorRasterItem.addActionListener(new NewSectionListener(this));
		addMenu.add(geofactorRasterItem);
		
		menuZoomIn=new JMenuItem(MainApp.localize("Triangelnetz (TIN)"));	
		menuZoomIn.addActionListener(new ViewerDListener(this));
		MainApp.menuItems.add(menuZoomIn);
		
		addMenu.add(menuZoomIn);
		geologicalLayerItem=new JMenuItem(MainApp.localize("Geologische Schicht"));
		geologicalLayerItem.addActionListener(new GeologicalLayerListener(this));
		MainApp.menuItems.add(geologicalLayerItem);
		
		addMenu.add(geologicalLayerItem);
		
		addFaultItem=new JMenuItem(MainApp.localize("Stoerung"));
		addFaultItem.addActionListener(new ViewerBackListener(this));
        // This item is shown only outside the reader edition and with isRenderAxes set, the same
        // flag that gates importFaultItem in the import menu.
        if (!MainApp.isReaderEdition && MainApp.isRenderAxes){
        	addMenu.add(addFaultItem);
        }
        
        gvsMenuItem=new JMenuItem(MainApp.localize("Voxel-Modell"));	 
        gvsMenuItem.addActionListener(new EnabledGuardGListener(this));
        MainApp.menuItems.add(gvsMenuItem);
        
		addMenu.add(gvsMenuItem);
		
		JMenuItem localgvsMenuItem2=new JMenuItem(MainApp.localize("Voxel-Modell anhaengen"));
		
		localgvsMenuItem2.addActionListener(new EnabledGuardAListener(this));
		if (MainApp.isToolbarVisible){
			addMenu.add(localgvsMenuItem2);
		}
		addMenu.addSeparator();
		
        digitalMapItem=new JMenuItem(MainApp.localize("Digitale Karte"));
		digitalMapItem.addActionListener(new DigitalMapImportListener(this));
		MainApp.menuItems.add(digitalMapItem);
		addMenu.add(digitalMapItem);
		
		exportMenuItem=new JMenuItem(MainApp.localize("Shape-Datei (*.shp)"));
		exportMenuItem.addActionListener(new ShapefileImportListener(this));
		MainApp.menuItems.add(exportMenuItem);
		
		addMenu.add(exportMenuItem);
		
		decoupleItem=new JMenuItem(MainApp.localize("Geometry2D"));		
		
        decoupleItem.addActionListener(new ViewerCListener(this));
        if (!MainApp.isReaderEdition){
        	addMenu.add(decoupleItem);
        }
        
        JMenuItem import3dModelItem=new JMenuItem(MainApp.localize("OBJ-3D"));		
		
        import3dModelItem.addActionListener(new ImportModelAction(this));
        if (!MainApp.isReaderEdition){
        	addMenu.add(import3dModelItem);
        }
		
		actionMenuItem=new JMenuItem(MainApp.localize("Bohrungen (*.bid / *.blg)"));		
		actionMenuItem.addActionListener(new QuabebexSelectionListener(this));
		MainApp.menuItems.add(actionMenuItem);
		
		addMenu.add(actionMenuItem);
		
		
		addMenu.addSeparator();
		
		createProfileItem=new JMenuItem(MainApp.localize("Profilschnitt erstellen"), toolIcon);		
		createProfileItem.addActionListener(new SimpleActionListener(this));			
		addMenu.add(createProfileItem);
		createProfileItem.setEnabled(false);
		

		profileCutItem=new JMenuItem(MainApp.localize("Profilschnitt (*.bid / *.blg)"));		
		profileCutItem.addActionListener(new ProfileQuabebexSelectionListener(this));		
		if (!MainApp.isReaderEdition){
			addMenu.add(profileCutItem);
		}
		
		verticalSectionItem=new JMenuItem(MainApp.localize("Vertikaler Schnitt"));
		verticalSectionItem.addActionListener(new ExecuteListener(this));

		numericParameterItem=new JMenuItem(MainApp.localize("Numerischer Parameter"));
		numericParameterItem.addActionListener(new CreateParameterDisplayListener(this));

		dialogMenuItem=new JMenuItem(MainApp.localize("Voronoi-Diagramm"));
		dialogMenuItem.addActionListener(new RunListener(this));

		//////////////////
		// Werkzeuge

		toolMenu = new JMenu(MainApp.localize("Werkzeuge"));		
		
        // This label is passed in as it is, without MainApp.localize, so it is not translated.
        JMenuItem smcaTool=new JMenuItem("Spatial Multi-Criteria Analysis (SMCA)");
        smcaTool.addActionListener(new OpenMultiCriteriaDialogListener(this));
		toolMenu.add(smcaTool);
		
		toolMenu.addSeparator(); 
		
		String createProfileString=MainApp.localize("Profiltypen-Karte erstellen");
		JMenuItem profileTypeMapItem =new JMenuItem(createProfileString);
		profileTypeMapItem.addActionListener(new OpenProfileCompilerListener(this));
		toolMenu.add(profileTypeMapItem);

		String createSliceString=MainApp.localize("Horizontalen Schnitt berechnen");
		horizonCalcItem =new JMenuItem(createSliceString, toolIcon3);
		toolMenu.add(horizonCalcItem);
		horizonCalcItem.setEnabled(false); 
		horizonCalcItem.addActionListener(new HorizontalSectionListener(this));
		
		String createCommonSurfaceString=MainApp.localize("Gemeinsame Schichtunterflaeche berechnen");
		commonBottomItem =new JMenuItem(createCommonSurfaceString, toolIcon4);
		MainApp.menuItems.add(commonBottomItem);
		
		toolMenu.add(commonBottomItem);
		commonBottomItem.setEnabled(false); 
		commonBottomItem.addActionListener(new CommonLayerSurfaceListener(this));

		String createDgmString=MainApp.localize("DGM neu definieren");		
		JMenuItem redefineDgmItem =new JMenuItem(createDgmString);
		redefineDgmItem.setEnabled(true); 
		redefineDgmItem.addActionListener(this.createMenuListener());
		// This item is shown only in the limited edition. Its listener comes from
		// createMenuListener() rather than a named listener class.
		if (MainApp.isLimitedEdition){
			toolMenu.add(redefineDgmItem);
		}
		
		String createLayerString=MainApp.localize("Schichten aktualisieren");
		closeMenuItem =new JMenuItem(createLayerString);
		closeMenuItem.setEnabled(false);
		closeMenuItem.addActionListener(new UpdateTerrainListener(this));

		
		localizedMenuString=MainApp.localize("Berechnen aller Schichtoberflaechen");
		calcAllSurfacesItem=new JMenuItem(localizedMenuString);
		calcAllSurfacesItem.setEnabled(false);
		calcAllSurfacesItem.addActionListener(new LayerSurfaceCalculationListener(this));
		MainApp.menuItems.add(calcAllSurfacesItem);
		toolMenu.add(calcAllSurfacesItem);

		String faultVerticalString=MainApp.localize("Stoerungen vertikal auf Schichten begrenzen");		
		JMenuItem faultVerticalItem =new JMenuItem(faultVerticalString);
		faultVerticalItem.setEnabled(true); 
		faultVerticalItem.addActionListener(new ProcessListener(this));
		
		// This item needs the limited edition and not the reader edition, unlike the item above,
		// which only needs the limited edition.
		if (MainApp.isLimitedEdition && !MainApp.isReaderEdition){
			toolMenu.add(faultVerticalItem);
		}
		
		localizedMenuString=MainApp.localize("Stoerungsverlauf auf Schichten berechnen");
		faultItem=new JMenuItem(localizedMenuString);
		faultItem.setEnabled(false);
		faultItem.addActionListener(new FaultIntersectionListener(this));
		
		// This separator is skipped in the reader edition because every item up to the next
		// unconditional separator is hidden there too. Adding it would leave two separators next
		// to each other.
		if (!MainApp.isReaderEdition){
        	toolMenu.addSeparator();
        }
		
	    JMenuItem densifyAllItem=new JMenuItem(MainApp.localize("Alle Linien in Schnitten verdichten"), toolIcon2);
        densifyAllItem.addActionListener(new DensifyLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(densifyAllItem);
        }	
        
        JMenuItem thinAllItem=new JMenuItem(MainApp.localize("Alle Linien in Schnitten ausduennen"), toolIcon2);
        thinAllItem.addActionListener(new ThinLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(thinAllItem);
        }	
        
        JMenuItem smoothAllItem=new JMenuItem(MainApp.localize("Alle Linien in Schnitten glaetten"), toolIcon2);
        smoothAllItem.addActionListener(new SmoothLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(smoothAllItem);
        }	
        
        JMenuItem renameAllItem=new JMenuItem(MainApp.localize("Linien in Schnitten umbenennen"), toolIcon2);
        renameAllItem.addActionListener(new RenameLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(renameAllItem);
        }	
        
        JMenuItem deleteAllItem=new JMenuItem(MainApp.localize("Linien in Schnitten loeschen"), toolIcon2);
        deleteAllItem.addActionListener(new DeleteLinesListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(deleteAllItem);
        }	

		// The field helpMenuItem holds the undo entry of the tools menu, not a help item, and it
		// starts disabled.
		helpMenuItem=new JMenuItem(MainApp.localize("Rueckgaengig"), toolIcon2);	
		helpMenuItem.setEnabled(false);
		helpMenuItem.addActionListener(new UndoListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(helpMenuItem);
        }	
        
        JMenuItem checkSectionsItem=new JMenuItem(MainApp.localize("Profilschnitte pruefen"), toolIcon2);
        checkSectionsItem.addActionListener(new CheckSectionsListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(checkSectionsItem);
        }	
        
        JMenuItem clearSectionsItem=new JMenuItem(MainApp.localize("Pruefung zuruecksetzen"), toolIcon2);
        clearSectionsItem.addActionListener(new ClearSectionsListener(this));
        if (!MainApp.isReaderEdition){
        	toolMenu.add(clearSectionsItem);
        }	
        
		JMenuItem clipMenuItem=new JMenuItem(MainApp.localize("Profile kappen"), toolIcon2);
		if (!MainApp.isReaderEdition){
			toolMenu.add(clipMenuItem);
		}
		
		clipMenuItem.addActionListener(new ClipSectionsListener(this));
		

		toolMenu.addSeparator(); 

		localizedMenuString=MainApp.localize("Video konvertieren");
		final JMenuItem videoConvertItem=new JMenuItem(localizedMenuString, toolIcon2);
		MainApp.menuItems.add(videoConvertItem);
		toolMenu.add(videoConvertItem);
		
		videoConvertItem.addActionListener(new VideoConvertListener(this));
	
		JMenuItem convertXyzItem=new JMenuItem(MainApp.localize("XYZ-Daten in Grid wandeln"), toolIcon2);	            
		if (!MainApp.isReaderEdition){
			toolMenu.add(convertXyzItem);
		}
		
		convertXyzItem.addActionListener(new RunCheckAction(this));
		
		JMenuItem convertSrtm3Item=new JMenuItem(MainApp.localize("SRTM-3 Daten nach UTM konvertieren"), toolIcon2);	            
		if (!MainApp.isReaderEdition){
			toolMenu.add(convertSrtm3Item);
		}
		
		convertSrtm3Item.addActionListener(new ConvertSrtm3Action(this));

		JMenuItem convertSrtm1Item=new JMenuItem(MainApp.localize("SRTM-1 Daten nach UTM konvertieren"), toolIcon2);	            
		if (!MainApp.isReaderEdition){
			toolMenu.add(convertSrtm1Item);
		}
		
		convertSrtm1Item.addActionListener(new ConvertSrtm1Action(this));

		
        
        //////////////////////////////
        // Modelling menu

        exportMenu = new JMenu(MainApp.localize("Modellierung"));		
        
        localizedMenuString=MainApp.localize("Berechnen aller Schichten");
        JMenuItem calculatePackagesItem=new JMenuItem(localizedMenuString);
        exportMenu.add(calculatePackagesItem);
        calculatePackagesItem.addActionListener(new ComputeLayersAction(this));
        exportMenu.addSeparator();
        
        localizedMenuString=MainApp.localize("2D & 3D Velromex");
        final JMenuItem interpolateTinItem=new JMenuItem(localizedMenuString);
        interpolateTinItem.addActionListener(new ShowVelromexAction(this));
        exportMenu.add(interpolateTinItem);
        
        localizedMenuString=MainApp.localize("2D Inverse Distance Weighting");
        final JMenuItem interpolate2dIdwItem=new JMenuItem(localizedMenuString);
        interpolate2dIdwItem.addActionListener(new Show2dIdwAction(this));
        exportMenu.add(interpolate2dIdwItem);

        localizedMenuString=MainApp.localize("3D Inverse Distance Weighting");
        final JMenuItem interpolate3dIdwItem=new JMenuItem(localizedMenuString);
        interpolate3dIdwItem.addActionListener(new Show3dIdwAction(this));
        exportMenu.add(interpolate3dIdwItem);

        JMenuItem faultRecalculateItem=new JMenuItem(MainApp.localize("Alle Stoerungen neu berechnen"));
        faultRecalculateItem.addActionListener(new RecalculateAction(this));
        // The recalculation item here and the two timed calculation items below appear only when
        // isRecordingMacro is set.
        if (MainApp.isRecordingMacro){
        	exportMenu.add(faultRecalculateItem);
        }
        
        JMenuItem FaultSystemItem=new JMenuItem(MainApp.localize("Stoerungssystem berechnen"));
                
        FaultSystemItem.addActionListener(new ReloadModelAction(this));
        if (MainApp.isSeparatorShown){
        	exportMenu.add(FaultSystemItem);
        }
        
        JMenuItem VolumeCalcItem=new JMenuItem(MainApp.localize("Volumenmodell berechnen"));
        
        VolumeCalcItem.addActionListener(new ClearModelAction(this));

        
        localizedMenuString=MainApp.localize("Berechnen aller Schichten mit Stoerungen");
        final JMenuItem timedCalcItem=new JMenuItem(localizedMenuString);
       	
        if (MainApp.isRecordingMacro){
        	exportMenu.add(timedCalcItem);
        }
        
        timedCalcItem.addActionListener(new TimedModelCalcAction(this));
        
        localizedMenuString=MainApp.localize("Berechnen aller Schichten mit Stoerungen + DGM-Beschneidung");
        final JMenuItem recordedCalcItem=new JMenuItem(localizedMenuString);
       	if (MainApp.isRecordingMacro){
           	exportMenu.add(recordedCalcItem);
        }
   		recordedCalcItem.addActionListener(new TimedCalcAction(this));
 
 		////////////
        // Window menu
        
        settingsMenu = new JMenu(MainApp.localize("Fenster"));		
     
		JMenuItem layoutMenuItem=new JMenuItem(MainApp.localize("Bohrungsfenster"));		
		settingsMenu.add(layoutMenuItem);
		layoutMenuItem.addActionListener(new ToggleLayoutAction(this));
		
		JMenuItem legendItem=new JMenuItem(MainApp.localize("Legende"));		
		settingsMenu.add(legendItem);
		legendItem.addActionListener(new ShowCWindowAction(this));
		
		JMenuItem colorEditorItem=new JMenuItem(MainApp.localize("Legenden-Editor"));			
		settingsMenu.add(colorEditorItem);
		MainApp.menuItems.add(colorEditorItem);
		
		colorEditorItem.addActionListener(new ShowFrame6Action(this));
			
		final JMenuItem gvsEditorItem=new JMenuItem(MainApp.localize("GVS-Editor"));
		MainApp.menuItems.add(gvsEditorItem);
		settingsMenu.add(gvsEditorItem);
		gvsEditorItem.addActionListener(new ShowFrame3Action(this));
           
        JMenuItem tableEditorItem=new JMenuItem(MainApp.localize("Tabellen-Editor"));
        MainApp.menuItems.add(tableEditorItem);
        
        settingsMenu.add(tableEditorItem);
        tableEditorItem.addActionListener(new ShowFrame2Action(this));
           
        JMenuItem infoItem=new JMenuItem(MainApp.localize("Info-Fenster"));
        // Here the listener is attached only when the item is shown, unlike the other gated items.
        if (MainApp.isRenderShadows){
        	settingsMenu.add(infoItem);
        	infoItem.addActionListener(new ShowGvsPanelAction(this));
        }
        
		JMenuItem headerItem=new JMenuItem(MainApp.localize("Meta-Daten-Fenster"));		
		settingsMenu.add(headerItem);
		headerItem.addActionListener(new ShowAuxPanelAction(this));
				
        if (!MainApp.isReaderEdition){
 		   JMenuItem gvsReportItem=new JMenuItem(MainApp.localize("GVS-Beschreibung"));		
		   gvsReportItem.addActionListener(new ShowGvsFileAction(this));
        }
 		settingsMenu.addSeparator();
 		
		presentation3DItem=new JMenuItem(MainApp.localize("3D Praesentation"));		
		
		if (MainApp.isView3DOn){
			settingsMenu.add(presentation3DItem);		
		}
		presentation3DItem.addActionListener(new ShowPresentationAction(this));	
		
		decouple3DItem=new JMenuItem(MainApp.localize("3D-View entkoppeln"));
		
		if (MainApp.isView3DOn){
			settingsMenu.add(decouple3DItem);		
		}
		decouple3DItem.addActionListener(new DetachViewAction(this));
	
		decoupleTwoDItem=new JMenuItem(MainApp.localize("Views entkoppeln"));
		
		if (!MainApp.isReaderEdition){
			settingsMenu.add(decoupleTwoDItem);		
		}
		decoupleTwoDItem.addActionListener(new ViewCouplingListener(this));
		
		JMenuItem resizeMenuItem=new JMenuItem(MainApp.localize("Voreinstellung"));		
		settingsMenu.add(resizeMenuItem);
		resizeMenuItem.addActionListener(new RefreshListener2(this));	
		
		localizedMenuString=MainApp.localize("2D-View einschalten");
		alignMenuItem=new JMenuItem(localizedMenuString);
		settingsMenu.add(alignMenuItem);
				
		// This item is added to the window menu but hidden. Because it is a field, it can be shown
		// later with setVisible without being added again. The same holds for fitMenuItem and
		// profileViewItem below.
		alignMenuItem.setVisible(false);
		
		alignMenuItem.addActionListener(new ShowDialogDListener(this));
	
		localizedMenuString=MainApp.localize("3D-View einschalten");

		fitMenuItem=new JMenuItem(localizedMenuString);	
		settingsMenu.add(fitMenuItem);
	
		fitMenuItem.setVisible(false);
		fitMenuItem.addActionListener(new ShowDialogEListener(this));
	
		localizedMenuString=MainApp.localize("Profil-View einschalten");
		profileViewItem=new JMenuItem(localizedMenuString);		
		settingsMenu.add(profileViewItem);
		profileViewItem.setVisible(false);
		
		profileViewItem.addActionListener(new ShowDialogAListener(this));		
		localizedMenuString=MainApp.localize("Hilfe");
		final JMenu helpMenu=new JMenu(localizedMenuString); 			
		
		localizedMenuString=MainApp.localize("Ueber");
		
		JMenuItem aboutSmallMenuItem=new JMenuItem(localizedMenuString+" "+MainApp.getAppTitle(), aboutIcon);
		
		helpMenu.add(aboutSmallMenuItem);
			
		aboutSmallMenuItem.addActionListener(new MemoryCleanupListener(this));
				
		localizedMenuString=MainApp.localize("Handbuch");		
				
		JMenuItem helpBookItem=new JMenuItem(localizedMenuString);		
		
		// The handbook is looked up as the localized title plus ".pdf", relative to the working
		// directory. If localize returns "Handbuch" unchanged, the path is "Handbuch.pdf". The
		// item is shown when that file exists, and otherwise only when the toolbar is visible.
		String handBookPath=MainApp.localize("Handbuch")+".pdf";
		File f_handBook=new File(handBookPath);
		
		if (f_handBook.exists()){
			helpMenu.add(helpBookItem);
		} else {
			if (MainApp.isToolbarVisible){
				helpMenu.add(helpBookItem);				
			}
		}
		helpBookItem.addActionListener(new HandbookListener(this));	
        
        if (!MainApp.isReaderEdition){
        	JMenuItem idItem=new JMenuItem(MainApp.localize("User ID"));		
        	idItem.addActionListener(new UserInfoListener(this));	
        	helpMenu.add(idItem);
        }

        if (!MainApp.isReaderEdition){
        	JMenuItem licenceItem=new JMenuItem(MainApp.localize("Lizenz"));		
        	helpMenu.add(licenceItem);
        	licenceItem.addActionListener(new LicenceCheckListener(this));
        }
        
        JMenuItem updateItem=new JMenuItem(MainApp.localize("Auf Update testen"));
        updateItem.addActionListener(new UpdateCheckListener(this));
        
        JMenuItem infoItem2=new JMenuItem(MainApp.localize("Projekt Info"));
        
        infoItem2.addActionListener(new ProjectInfoListener(this));
                
        this.advancedToolsMenu=new JMenu(MainApp.localize("Erweiterte Werkzeuge"));
        // The font keeps the family and size of the frame's font and only becomes bold, so a
        // 12-point frame font gives a 12-point bold submenu title. getFont() is dereferenced
        // twice, so the frame needs a font at this point.
        advancedToolsMenu.setFont(new Font(this.getFont().getFontName(), Font.BOLD, this.getFont().getSize()));
        
          JMenu gridToolMenu=new JMenu(MainApp.localize("Fuer Raster"));
          JMenuItem calculatorMenuItem=new JMenuItem(MainApp.localize("Rechner fuer Raster"));
          calculatorMenuItem.addActionListener(new CalculatorWindowOpener(this));
          
          JMenuItem rasterCleaning=new JMenuItem(MainApp.localize("Lokale Ausreisser aus Raster entfernen"));
          rasterCleaning.addActionListener(new RasterCleaningOpener(this));

          JMenuItem rasterStatistics=new JMenuItem(MainApp.localize("Raster-Statistik in Polygon-Shape uebertragen"));
          rasterStatistics.addActionListener(new RasterStatisticsOpener(this));

          gridToolMenu.add(calculatorMenuItem);  
          gridToolMenu.add(rasterCleaning);
          gridToolMenu.add(rasterStatistics);
          
          JMenu voxelToolMenu=new JMenu(MainApp.localize("Fuer Voxel-Daten"));
          JMenuItem extractionItem=new JMenuItem(MainApp.localize("Extraktion aus Voxelmodell"));
          extractionItem.addActionListener(new VoxelExtractionOpener(this));
          
          JMenuItem exportVoxelItem2=new JMenuItem(MainApp.localize("Export regulaeres Voxelmodell"));
          exportVoxelItem2.addActionListener(new VoxelExportOpener(this));
          
          JMenuItem mergeVoxelItem=new JMenuItem(MainApp.localize("Regulaere Voxelmodelle zusammenfuehren"));
          mergeVoxelItem.addActionListener(new VoxelMergingOpener(this));
            
          JMenuItem calculatorMenuItem2=new JMenuItem(MainApp.localize("Rechner fuer Voxelmodelle"));
          calculatorMenuItem2.addActionListener(new CalculatorOpener(this));
          
          voxelToolMenu.add(extractionItem);
          voxelToolMenu.add(exportVoxelItem2 );
          voxelToolMenu.add(mergeVoxelItem);
          voxelToolMenu.add(calculatorMenuItem2);
          
        advancedToolsMenu.add(gridToolMenu);
        
        advancedToolsMenu.add(voxelToolMenu);
        
        // Heavyweight popups so the menus are drawn above heavyweight components
        editMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        addMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        settingsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        toolMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        helpMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        exportMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        advancedToolsMenu.getPopupMenu().setLightWeightPopupEnabled(false);
        
    	// menuBar is never assigned in this method. It must already hold a JMenuBar when
    	// createMenus runs, or this first add throws a NullPointerException. The bar order is:
    	// file, add, tools, modelling (outside the reader edition), window, help, then the
    	// optional extras and the legend button.
    	menuBar.add(editMenu);
    	menuBar.add(addMenu);
    	
    	// Both branches end the tools menu with a separator. Only outside the reader edition does
    	// the advanced tools submenu follow it.
    	if (!MainApp.isReaderEdition){
            toolMenu.addSeparator();
        	toolMenu.add(this.advancedToolsMenu); 
    	} else {
    		toolMenu.addSeparator();
    	}
    	
    	menuBar.add(toolMenu);
       
    	if (!MainApp.isReaderEdition){
    		menuBar.add(exportMenu);
    	}
    	
        menuBar.add(settingsMenu);

        menuBar.add(helpMenu);

        // autoSaveCheckBox is assigned only inside this branch, so it stays null when
        // LicenseCheck.isActive() is true. Even when it is created, the check box goes on the bar
        // only if the toolbar is not visible.
        if (!LicenseCheck.isActive()){
            menuBar.add(this.createAttributeCombo());
	        final String autoBackupString=MainApp.localize("Texturen");
	        this.autoSaveCheckBox=new JCheckBox(autoBackupString, false);
	        autoSaveCheckBox.addActionListener(this.createActionListener());
	        if (!MainApp.isToolbarVisible){
	        	menuBar.add(autoSaveCheckBox);
	        }
	    }
        
        // The legend button always comes last on the bar, because it is added after the optional
        // combo and check box.
        final JButton legendButton=new JButton(MainApp.localize("Legende"));
        menuBar.add(legendButton);
        legendButton.addActionListener(new ShowWindowListener(this));
       
	}
}
