/*
 * Loads a decision file chosen by the user into the host's model and checks that all its
 * geofactors share one grid geometry and can be found in the project. It can then transfer their
 * display settings to the project's grid layers. Geometry is compared by cell size (tolerance
 * 1e-6), origin X and Y (0.001), and column and row counts. A clash inside the file clears the
 * model and stops, while a same-named project layer with other geometry only warns and starts a
 * search for a project grid with matching geometry. Finally the load path is stored and the host
 * view is updated for the chosen project grid.
 */
package app.ui4;

import app.GeoFactorLayout;
import app.MainApp;
import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.SurfaceImage;
import app.weights.DecisionInfoParser;
import profile.GridView;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class GeofactorLoadListener implements ActionListener {
   final DecisionPanel owner;

   GeofactorLoadListener( DecisionPanel p ) {
      owner = p;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
      // A null loadPath after the chooser ends the action without touching the model.
      owner.chooseLoadInfo();
      if (owner.loadPath==null)
         return;
      // Parse errors are printed and end the load; the code goes on only when the host has a model afterwards.
      try {
         // The parsed model replaces the host's model before any validation, so a failing check
         // below has to null it again.
         owner.selectedSetting = new DecisionInfoParser(owner.loadPath);
         owner.host.model = owner.selectedSetting.getDecisionInfo();
      } catch (Exception ex) {ex.printStackTrace(); return;}
      if (owner.host.model==null) return;
      // The previous result is dropped here, so it stays cleared even when a check below stops the
      // load.
      owner.result=null;
      // Each geofactor is added exactly once: when its project layer matches, when it differs in
      // geometry, or when it is missing.
      Vector changedGrids = new Vector();
      // Only the first entry is checked for null, because it serves as the reference geometry for
      // all the others.
      if (owner.host.model.getGeofactors()[0]==null) {
         JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Die Dateien fuer die Geofaktoren wurden nicht gefunden. STOP!"),MainApp.localize("Geofaktoren-Check"), JOptionPane.ERROR_MESSAGE);
         System.out.println("ERROR:");
         System.out.println("Did not find any geofactors to load! STOP!");
         owner.host.model =null;
         return;
      }
      double cellSize = owner.host.model.getGeofactors()[0].getGrid().getCellSize();
      double originX = owner.host.model.getGeofactors()[0].getGrid().getOriginX();
      double originY = owner.host.model.getGeofactors()[0].getGrid().getOriginY();
      int xCount = owner.host.model.getGeofactors()[0].getGrid().getXCoords().length;
      int yCount = owner.host.model.getGeofactors()[0].getGrid().getYCoords().length;
      boolean geometriesDifferent = false;
      boolean gridMissing=false;
      // Grid file of a project layer, passed to updateViewForGroup at the end; it stays empty if
      // no layer matches by name and geometry or by geometry alone.
      String projectGridName="";
      GridView[] compareGrids = owner.host.model.getGeofactors();
      for (int g=0; g<compareGrids.length; g++) {
         GridView icg = compareGrids[g];
         boolean thisGridFound=false;
         geometriesDifferent=false;
         double cCheck = icg.getGrid().getCellSize();
         double xCheck = icg.getGrid().getOriginX();
         double yCheck = icg.getGrid().getOriginY();
         int xcheck = icg.getGrid().getXCoords().length;
         int ycheck = icg.getGrid().getYCoords().length;
         // The first geofactor is the reference, so only later ones are compared; any mismatch
         // clears the host model and aborts the whole load.
         if (g>0) {
            // Example: with a reference cell size of 25.0, a value of 25.0000001 passes
            // (difference 1e-7), but 25.00001 fails.
            if (Math.abs(cellSize-cCheck)>1e-6) {
               JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Die geladenen Geofaktoren haben nicht mehr die passende Geometrie. STOP!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.ERROR_MESSAGE);
               System.out.println("ERROR:");
               System.out.println("Geometries of decision geofactors have changed! Decision process now invalid! STOP!");
               owner.host.model =null;
               return;
            }
            // Origins use a looser tolerance: 1000.0 against 1000.0005 passes, against 1000.002
            // fails.
            if (Math.abs(originX-xCheck)>0.001) {
               JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Die geladenen Geofaktoren haben nicht mehr die passende Geometrie. STOP!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.ERROR_MESSAGE);
               System.out.println("ERROR:");
               System.out.println("Geometries of decision geofactors have changed! Decision process now invalid! STOP!");
               owner.host.model =null;
               return;
            }
            if (Math.abs(originY-yCheck)>0.001) {
               JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Die geladenen Geofaktoren haben nicht mehr die passende Geometrie. STOP!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.ERROR_MESSAGE);
               System.out.println("ERROR:");
               System.out.println("Geometries of decision geofactors have changed! Decision process now invalid! STOP!");
               owner.host.model =null;
               return;
            }
            // The counts are ints, so any difference of one column or more fails.
            if (Math.abs(xCount-xcheck)>1E-6) {
               JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Die geladenen Geofaktoren haben nicht mehr die passende Geometrie. STOP!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.ERROR_MESSAGE);
               System.out.println("ERROR:");
               System.out.println("Geometries of decision geofactors have changed! Decision process now invalid! STOP!");
               owner.host.model =null;
               return;
            }
            if (Math.abs(yCount-ycheck)>1E-6) {
               JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Die geladenen Geofaktoren haben nicht mehr die passende Geometrie. STOP!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.ERROR_MESSAGE);
               System.out.println("ERROR:");
               System.out.println("Geometries of decision geofactors have changed! Decision process now invalid! STOP!");
               owner.host.model =null;
               return;
            }
         }  //at this point, all geometries in the decision document are the same
         // Looks for the project layer named like this geofactor; only the first such GridView is
         // examined, because every branch below ends the loop.
         Vector objects = MainApp.mainWindow.getLayers();
         int anz = objects.size();
         for (int i=0; i<anz; i++) {
            Layer obj = (Layer) objects.get(i);
            if (!(obj instanceof GridView)) continue;
            if (!(      ((GridView)obj).getName().equals(icg.getName())    ))
               continue;
            double cProj = ((GridView)obj).getGrid().getCellSize();
            double xProj = ((GridView)obj).getGrid().getOriginX();
            double yProj = ((GridView)obj).getGrid().getOriginY();
            int xproj = ((GridView)obj).getGrid().getXCoords().length;
            int yproj = ((GridView)obj).getGrid().getYCoords().length;
            // geometriesDifferent is reset for each geofactor, so the warning and rescan below run
            // only for this one.
            if (Math.abs(cProj-cCheck)>1e-6) {
               thisGridFound=true;
               geometriesDifferent=true;
               changedGrids.add(icg);
               break;
            }
            if (Math.abs(xProj-xCheck)>0.001) {
               thisGridFound=true;
               geometriesDifferent=true;
               changedGrids.add(icg);
               break;
            }
            if (Math.abs(yProj-yCheck)>0.001) {
               thisGridFound=true;
               geometriesDifferent=true;
               changedGrids.add(icg);
               break;
            }
            if (Math.abs(xproj-xcheck)>1E-6) {
               thisGridFound=true;
               geometriesDifferent=true;
               changedGrids.add(icg);
               break;
            }
            if (Math.abs(yproj-ycheck)>1E-6) {
               thisGridFound=true;
               geometriesDifferent=true;
               changedGrids.add(icg);
               break;
            } else {
            // same name and same geometry in the project
            String fileName = ((GridView)obj).getGridUrl();
            // Only the first geofactor with a full match sets projectGridName.
            if (projectGridName.equals(""))
               projectGridName=fileName;
            changedGrids.add(icg);
            thisGridFound=true;
            break;
            }
         }
         // Rescans all project grids that have a file for one with this geofactor's geometry; the
         // first hit overwrites projectGridName, even one set by a full match.
         if (geometriesDifferent) {
            JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Der geladenen Geofaktor des SMCA hat eine andere Geometrie als der im Projekt."),icg.getName(),JOptionPane.WARNING_MESSAGE);
            System.out.println("WARNING:");
            System.out.println("Geometries of the geofactors with same name in the decision system are different from the projects geometries!");
            objects = MainApp.mainWindow.getLayers();
            anz = objects.size();
            for (int i=0; i<anz; i++) {
               Layer obj = (Layer) objects.get(i);
               if (!(obj instanceof GridView)) continue; 
               String fileName = ((GridView)obj).getGridUrl();
               // Layers with no grid file cannot be chosen as the project grid.
               if (fileName==null)
                  continue;
               double cProj = ((GridView)obj).getGrid().getCellSize();
               double xProj = ((GridView)obj).getGrid().getOriginX();
               double yProj = ((GridView)obj).getGrid().getOriginY();
               int xproj = ((GridView)obj).getGrid().getXCoords().length;
               int yproj = ((GridView)obj).getGrid().getYCoords().length;
               if (Math.abs(cProj-cCheck)>1e-6) 
                  continue;
               if (Math.abs(xProj-xCheck)>0.001) 
                  continue;
               if (Math.abs(yProj-yCheck)>0.001) 
                  continue;
               if (Math.abs(xproj-xcheck)>1E-6) 
                  continue;
               if (Math.abs(yproj-ycheck)>1E-6) 
                  continue;

               //if we get here, only the name is different
               projectGridName=fileName;
               break;
            }
         }
         // No GridView with this geofactor's name exists in the project.
         if (!thisGridFound) {
            gridMissing=true;
            changedGrids.add(icg);
         }
      }
         if (changedGrids.isEmpty()) {
            JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Die geladenen Geofaktoren befinden sich nicht im Projekt. STOP!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.ERROR_MESSAGE);
            return;
         }
         int ret=JOptionPane.YES_OPTION;
         // A missing geofactor forces NO, so no settings are transferred, but the file path is
         // still recorded below.
         if (gridMissing) {
            JOptionPane.showMessageDialog(MainApp.mainWindow,MainApp.localize("Es sind nicht alle geladenen Geofaktoren verfuegbar im Projekt! Weitere Analysen nicht moeglich!"),MainApp.localize("Geofaktoren-Check"),JOptionPane.WARNING_MESSAGE);
            ret = JOptionPane.NO_OPTION;
         } else
            ret = JOptionPane.showConfirmDialog(MainApp.mainWindow,MainApp.localize("Moechtest du die Einstellungen der Geofaktoren aus der Datei in das Projekt uebertragen")+"?",MainApp.localize("Neue Geofaktor Settings"),JOptionPane.YES_NO_OPTION);
         if (ret==JOptionPane.YES_OPTION) {
            // The same transfer as ApplyGeofactorListener, except that the criteria tabs are not
            // applied first.
            owner.host.model.setWeightsNormalized(true);
            GridView[] geos = owner.host.model.getGeofactors();
            Vector objects = MainApp.mainWindow.getLayers();
            for (int g=0; g<geos.length; g++) {
               GridView gv = geos[g];
               int anz = objects.size();
               for (int i=0; i<anz; i++) {
                  Layer obj = (Layer) objects.get(i);
                  if (!(obj instanceof GridView)) continue;
                  if (!(      ((GridView)obj).getName().equals(gv.getName())   ))
                     continue;
                  // Each matching layer receives a copy of the geofactor's layout, and its colour
                  // range is set on that copy below.
                  GeoFactorLayout lay = ((GeoFactorLayout)gv.getSettings()).copy();
                  ((GridView)obj).setDisplaySettings(((GridView)obj).getSettings());
                  ((GridView)obj).setDisplaySettings((Object) lay);
                  // The grid is reloaded from the layer's file, so normalization starts from the
                  // source values.
                  if (lay.normalizedMode) {
                     ElevationGrid grid=null;
                     try {
                        grid = new ElevationGrid(((GridView)obj).getGridUrl(), false);
                     }catch (Exception ex) {
                        // fall back to the secondary grid
                        ElevationGrid secondary = ((GridView)obj).getSecondaryGrid();
                        grid = new ElevationGrid(secondary.getXCoords(), secondary.getYCoords(), secondary.getOriginX(), secondary.getOriginY(), secondary.getRawValues(), false, null);
                     }
                     grid = GridOperations.normalize(grid);
                     ((GridView)obj).setGrid( grid );
                     ((GridView)obj).setLegend(new PointDataStatistics( ((GridView)obj).getGrid().getRawValues() ));
                  }
                  // This reloads from source again, so if normalizedMode is also set, the
                  // normalized grid above is replaced. The legend is built before the ranges are
                  // subtracted.
                  if (lay.objectiveMode) {
                     ElevationGrid grid=null;
                     try {
                        grid = new ElevationGrid(((GridView)obj).getGridUrl(), false);
                     }catch (Exception ex) {
                        // fall back to the secondary grid
                        ElevationGrid secondary = ((GridView)obj).getSecondaryGrid();
                        grid = new ElevationGrid(secondary.getXCoords(), secondary.getYCoords(), secondary.getOriginX(), secondary.getOriginY(), secondary.getRawValues(), false, null);
                     }
                     ((GridView)obj).setLegend(new PointDataStatistics( grid.getRawValues() ));
                     grid = GridOperations.interpolateAlongProfile(grid, lay.objectiveFunction);
                     ((GridView)obj).setGrid( grid );
                  }
                  // The range follows the grid finally stored on the layer, after normalization or
                  // the objective function.
                  lay.setRange(((GridView)obj).getGrid().getMinZ(), ((GridView)obj).getGrid().getMaxZ());
                  SurfaceImage res = new SurfaceImage(lay.minColor,lay.midColor,lay.maxColor,lay.classInterval, lay.transparency2D, lay.shadingLevel,lay.geoType, ((GridView)obj).getGrid(),false);
                  res.getSource().setLabel(((GridView)obj).getGrid().getSourceName());
                  ((GridView)obj).setGridResult(res);
               }
            }
            MainApp.mainWindow.refreshView();
         }
         // Runs for both YES and NO, so the model and the path field point to the loaded file
         // either way.
         owner.host.model.setFilePath(owner.loadPath);
         owner.pathField.setText(owner.loadPath);
      // Receives an empty name when no project grid matched.
      owner.host.updateViewForGroup(projectGridName);
   }
}
