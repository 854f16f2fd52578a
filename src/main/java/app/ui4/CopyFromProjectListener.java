/*
 * After a yes/no confirmation, copies each geofactor's display settings from the same-named grid
 * layer in the main window into the decision model. Grids are rebuilt where the copied settings
 * ask for it. Normalized mode reloads the grid from its file, falling back to the in-memory grid
 * if loading throws, and normalizes it. Objective mode does the same load and maps the values
 * through the objective function. Each factor's tab is then refreshed from its settings and the
 * host repainted, and all views are refreshed at the end.
 */
package app.ui4;

import profile.Layer;
import profile.GridView;
import contour.ElevationGrid;
import contour.GridOperations;
import contour.SurfaceImage;
import app.MainApp;
import app.GeoFactorLayout;
import app.ui2.PointDataStatistics;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

class CopyFromProjectListener implements ActionListener
{
    final DecisionPanel panel;

    CopyFromProjectListener(DecisionPanel panel) 
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        int option = JOptionPane.showConfirmDialog(MainApp.mainWindow,
                                                   MainApp.localize("Moechtest du die Einstellungen der Geofaktoren aus dem Projekt wirklich hierher uebertragen")+"?!", MainApp.localize("Neue Geofaktor Settings"),
                                                   JOptionPane.YES_NO_OPTION);
        
        if(option!=JOptionPane.YES_OPTION) return;
        
        // Weights are marked as not normalized before the copy starts, even if no layer matches
        // afterwards.
        panel.host.model.setWeightsNormalized(false);
        
        // Kopiere nun die Einstellungen aller Geofaktoren in das Dokument hinein und aktualisiere das GUI!!!
        Vector layers = MainApp.mainWindow.getLayers();
        
        GridView geofactors[] = panel.host.model.getGeofactors();
        
        for(int i = 0; i < geofactors.length; i++)
        {
          // Tab i is cast to GeofactorPanel and paired with geofactor i, so the criteria tabs must
          // follow the model's factor order.
          GeofactorPanel factor = (GeofactorPanel)panel.host.topPanel.getCriteriaPanel().tabs.get(i);
          // Modes are cleared even when no layer below matches this factor.
          factor.clearModes();
          
          GridView factorLayer = geofactors[i];
          factorLayer.setDisplaySettings(factorLayer.getSettings());
          
          // Suche das Geofaktor-Layer in der Liste aller Layer
          for(int j = 0, q = layers.size(); j < q; j++)
          {
            Layer layer = (Layer)layers.get(j);
            
            // Matching is by name among GridView layers only; if several layers share the name,
            // each is applied in turn and the last one wins.
            if(layer instanceof GridView && layer.getName().equals(factorLayer.getName()))
            {
              GeoFactorLayout settings = ((GridView)layer).getSettings().copy();
              factorLayer.setDisplaySettings(settings);
              
              if(settings.normalizedMode)
              {
                ElevationGrid grid;
                try
                {
                  // A failed load of any kind falls back to a new grid built from the current
                  // in-memory coordinates, origin and raw values.
                  grid = new ElevationGrid(factorLayer.getGridUrl(), false);
                }
                catch(Exception ee)
                {
                  ElevationGrid original = factorLayer.getGrid();
                  grid = new ElevationGrid(original.getXCoords(), original.getYCoords(), original.getOriginX(), original.getOriginY(), original.getRawValues(), false, null);
                }
                factorLayer.setGrid(GridOperations.normalize(grid));
                factorLayer.setLegend(new PointDataStatistics(factorLayer.getGrid().getRawValues()));
              }
              
              // With both modes set, this step starts from a fresh load, or, if that fails, from
              // the grid just normalized above; its legend is built from the values before
              // interpolation.
              if(settings.objectiveMode)
              {
                ElevationGrid grid;
                try
                {
                  grid = new ElevationGrid(factorLayer.getGridUrl(), false);
                }
                catch(Exception ee)
                {
                  ElevationGrid original = factorLayer.getGrid();
                  grid = new ElevationGrid(original.getXCoords(), original.getYCoords(), original.getOriginX(), original.getOriginY(), original.getRawValues(), false, null);
                }
                factorLayer.setLegend(new PointDataStatistics(grid.getRawValues()));
                factorLayer.setGrid(GridOperations.interpolateAlongProfile(grid, settings.objectiveFunction));
              }
              
              // The colour range is taken from the final grid, so the ramp spans its actual
              // minimum to maximum.
              settings.setRange(factorLayer.getGrid().getMinZ(), factorLayer.getGrid().getMaxZ());
              
              SurfaceImage result = new SurfaceImage(settings.minColor, settings.midColor, settings.maxColor, settings.classInterval, settings.transparency2D, settings.shadingLevel, settings.geoType, factorLayer.getGrid(), false);
              result.getSource().setLabel(factorLayer.getGrid().getLabel());
              factorLayer.setGridResult(result);
            }
          }
          
          factor.refreshFromSettings();
          // The host is repainted after every factor, not once at the end.
          panel.host.update(panel.host.getGraphics());
        }
        
        MainApp.mainWindow.refreshAllViews();
    }
}
