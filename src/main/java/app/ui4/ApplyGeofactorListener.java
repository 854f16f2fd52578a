/*
 * Reapplies the geofactor display settings held in the decision model to the matching grid layers
 * of the main window, once the user confirms. For each geofactor it first applies the criteria tab
 * at the same index. Then every GridView layer with the geofactor's name gets a copy of the
 * model's GeoFactorLayout, a grid that may be reloaded and normalized or transformed, a new legend
 * and a newly rendered SurfaceImage. The view is refreshed once, at the end. The criteria tabs and
 * the geofactor array must be in the same order.
 */
package app.ui4;

import app.GeoFactorLayout;
import app.MainApp;
import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.SurfaceImage;
import profile.GridView;
import profile.Layer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class ApplyGeofactorListener implements ActionListener {
   /**
    * Panel whose host supplies the decision model and the criteria tabs that are applied below.
    */
   final DecisionPanel owner;

   ApplyGeofactorListener( DecisionPanel p ) {
      owner = p;
   }
   
   @Override
   public void actionPerformed(ActionEvent evt) {
     int ret = JOptionPane.showConfirmDialog(MainApp.mainWindow,MainApp.localize("Moechtest du die Einstellungen der Geofaktoren aus der Datei wirklich in das Projekt uebertragen")+"?!" ,MainApp.localize("Neue Geofaktor Settings"),JOptionPane.YES_NO_OPTION);
      if (ret==JOptionPane.YES_OPTION) {
         owner.host.model.setWeightsNormalized(true);
         GridView[] geos = owner.host.model.getGeofactors();
         Vector objects = MainApp.mainWindow.getLayers();
         for (int g=0; g<geos.length; g++) {
            ((GeofactorPanel)owner.host.topPanel.getCriteriaPanel().tabs.get(g)).apply();
            GridView gv = geos[g];
            int anz = objects.size();
            for (int i=0; i<anz; i++) {
               Layer obj = (Layer) objects.get(i);
               if (!(obj instanceof GridView)) continue;
               if (!(      ((GridView)obj).getName().equals(gv.getName())   ))
                  continue;
               // The layer receives a copy of the geofactor's layout, and the colour range below
               // is set on that copy.
               GeoFactorLayout lay = ((GeoFactorLayout)gv.getSettings()).copy();
               ((GridView)obj).setDisplaySettings(((GridView)obj).getSettings());
               ((GridView)obj).setDisplaySettings((Object) lay);
               if (lay.normalizedMode) {
                     ElevationGrid grid=null;
                     try {
                        // Starts from the layer's source file rather than its current grid, so
                        // normalizing twice does not stack.
                        grid = new ElevationGrid(((GridView)obj).getGridUrl(), false);
                     }catch (Exception ex) {
                        // fall back to the secondary grid
                        ElevationGrid secondary = ((GridView)obj).getSecondaryGrid();
                        grid = new ElevationGrid(secondary.getXCoords(), secondary.getYCoords(), secondary.getOriginX(), secondary.getOriginY(), secondary.getRawValues(), false, null);
                     }
                     // The legend below is built from the normalized values, not the raw ones.
                     grid = GridOperations.normalize(grid);
                     ((GridView)obj).setGrid( grid );
                     ((GridView)obj).setLegend(new PointDataStatistics( ((GridView)obj).getGrid().getRawValues() ));
               }
               // Reloads from source again, so with normalizedMode also set the normalized grid is
               // replaced. The legend keeps the values before the transfer function.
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
               // The range comes from the grid finally stored on the layer, so it reflects
               // normalization or the objective function when either ran.
               lay.setRange(((GridView)obj).getGrid().getMinZ(), ((GridView)obj).getGrid().getMaxZ());
               // The image is rendered from the layout's colours, class interval, transparency,
               // shading and type over the layer's current grid.
               SurfaceImage res = new SurfaceImage(lay.minColor,lay.midColor,lay.maxColor,lay.classInterval, lay.transparency2D,lay.shadingLevel,lay.geoType, ((GridView)obj).getGrid(),false);
               // The label is taken from the grid's source name, not from the layer name.
               res.getSource().setLabel(((GridView)obj).getGrid().getSourceName());
               ((GridView)obj).setGridResult(res);
            }
         }
         // A single repaint after all layers are updated.
         MainApp.mainWindow.refreshView();
      }   
   }
}
