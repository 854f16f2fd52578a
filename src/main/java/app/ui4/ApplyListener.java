/*
 * Applies the decision panel's settings. When the model's offsetting mode is "normalize", it first
 * warns if at least one geofactor has none of its four evaluation modes set. It then computes a
 * result grid. A fresh result becomes a new layer with a copied decision document and its own
 * surface image. An already loaded result instead takes the new grid, legend and name but keeps
 * its own display look. Finally the panel's result is set, the host is hidden and all views are
 * refreshed.
 */
package app.ui4;

import app.MainApp;
import app.GeoFactorLayout;
import app.weights.DecisionDocument;
import profile.GridView;
import contour.SurfaceImage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

class ApplyListener implements ActionListener
{
    final DecisionPanel panel;

    ApplyListener(DecisionPanel panel) 
    {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) 
    {
        // Warn if not all geofactors are still marked as evaluated when normalizing
        if(panel.host.model.getOffsetting().compareTo("normalize")==0)
        {
          int count=0;
          GridView loadedFactors[] = panel.host.model.getGeofactors();
          
          for(int i = 0; i < loadedFactors.length; i++)
          {
            // Each factor counts once if at least one of its scored, decision, objective or
            // normalized flags is set; the else chain stops a factor with several flags from
            // counting twice. For example, three factors with a flag on only two give count 2, and
            // the error dialog shows.
            if(loadedFactors[i].getSettings().scoredMode) count++;
            else
            if(loadedFactors[i].getSettings().decisionMode) count++;
            else
            if(loadedFactors[i].getSettings().objectiveMode) count++;
            else
            if(loadedFactors[i].getSettings().normalizedMode) count++;
          }
          
          if(count != panel.host.model.getGeofactors().length)
          {
            JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Die verwendeten Geofaktoren wurden nicht mehr alle als evaluiert definiert! Kann zu Fehlern fuehren."),
                                          MainApp.localize("Geofaktoren-Check"), JOptionPane.ERROR_MESSAGE);
          }
        }
        
      
        // computeResult may return null; then no layer is added or changed, but the host still
        // closes and views refresh below.
        GridView result = panel.computeResult();
        
        // Set before the null check, so it changes even when no result was computed.
        panel.cancelText="OK";
        
        if(result != null)
        {
          if(panel.loadedResult == null)
          {
            // The new layer gets a copy of the decision document. The loaded-result branch
            // attaches host.model itself.
            DecisionDocument decision = panel.host.model.copy();
          
            GeoFactorLayout layout = (GeoFactorLayout)result.getSettings();
            
            // A new layer always gets the gradient image built from the computed layout, whereas
            // the loaded-result branch follows useGradient.
            SurfaceImage img = new SurfaceImage(layout.minColor, layout.midColor, layout.maxColor, layout.classInterval, layout.transparency2D, layout.shadingLevel, layout.geoType, result.getGrid(), false);
            
            result.setGridResult(img);
            result.setDecision(decision);
            result.setDecisionUrl(decision.getFilePath());
            MainApp.mainWindow.addObject(result);
            MainApp.mainWindow.getView2DPane().addElement(result);
          }
          else
          {
            // Carries the loaded layer's colours, transparency, shading, type, gradient flag,
            // legend path and colour map onto the new layout so a recomputed layer keeps its look;
            // classInterval is not copied and keeps the computed value.
            GeoFactorLayout tmpLayout = (GeoFactorLayout)result.getSettings();
            tmpLayout.minColor = panel.loadedResult.getSettings().minColor;
            tmpLayout.midColor = panel.loadedResult.getSettings().midColor;
            tmpLayout.maxColor = panel.loadedResult.getSettings().maxColor;
            tmpLayout.transparency2D = panel.loadedResult.getSettings().transparency2D;
            tmpLayout.shadingLevel = panel.loadedResult.getSettings().shadingLevel;
            tmpLayout.geoType = panel.loadedResult.getSettings().geoType;
            tmpLayout.useGradient = panel.loadedResult.getSettings().useGradient;
            tmpLayout.legendPath = panel.loadedResult.getSettings().legendPath;
            tmpLayout.colorMap = panel.loadedResult.getSettings().colorMap;
            
            SurfaceImage img = null;
            
            // When useGradient is false, the image is built from colorMap and transparency alone.
            if(!tmpLayout.useGradient)
            {
              img = new SurfaceImage(tmpLayout.colorMap, tmpLayout.transparency2D, result.getGrid(), false);
            }
            else
            {
              img = new SurfaceImage(tmpLayout.minColor, tmpLayout.midColor, tmpLayout.maxColor, tmpLayout.classInterval, tmpLayout.transparency2D, tmpLayout.shadingLevel, tmpLayout.geoType, result.getGrid(), false);
            }
            
            panel.loadedResult.setDisplaySettings(panel.loadedResult.getSettings());
            panel.loadedResult.setGrid(result.getGrid());
            panel.loadedResult.setDisplaySettings(tmpLayout);
            panel.loadedResult.setLegend(result.getLegend());
            panel.loadedResult.setGridResult(img);
            
            // The decision attached before this apply is kept as the initial decision before the
            // current one is replaced.
            panel.loadedResult.setInitialDecision(panel.loadedResult.getDecision());
            panel.loadedResult.setDecision(panel.host.model);
            panel.loadedResult.setDecisionUrl(panel.host.model.getFilePath());
            panel.loadedResult.rename(result.getName());
          }
        }
        
        // For a freshly added layer loadedResult is null, so panel.result ends null; only a
        // reapplied loaded result stays referenced here.
        panel.result = null;
        panel.result = panel.loadedResult;
        
        
        
        panel.host.setVisible(false);
        
        MainApp.mainWindow.refreshAllViews();
    }
}
