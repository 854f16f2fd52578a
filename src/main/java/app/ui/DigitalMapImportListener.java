/*
 * Creates a raster map layer from the map dialog and hands it to the owning frame. When the dialog
 * ends with OK and an image, the map takes its name, image, georeference, file and world-file
 * paths, 3D flag and elevation from the dialog. It is then linked to the layer named in the
 * dialog, added to the frame's objects and 2D view, and all views refresh. Any exception is only
 * printed.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.dialog.MapDialog;
import profile.HeightGridLayer;
import profile.RasterMap;
import profile.TinViewObject;

class DigitalMapImportListener implements ActionListener
{
  final MainFrame owner;

  DigitalMapImportListener(MainFrame owner)
  {
    this.owner = owner;
  }

  public void actionPerformed(ActionEvent ev)
  {
    try
    {
      MapDialog sDialog = new MapDialog(owner.ownerFrame, MainApp.localize("Digitale Karte"));
      sDialog.showForNewMap();
      RasterMap rasterMap = null;
      HeightGridLayer surface = null;
      TinViewObject tin = null;
      if (sDialog.getStatus() == "OK" && sDialog.getResultImage() != null)
      {
        rasterMap = new RasterMap(sDialog.getMapName());
        rasterMap.setImageAndGeoRef(sDialog.getResultImage(), sDialog.getGeoReference());
        rasterMap.setSettings(sDialog);
        rasterMap.setFileName(sDialog.getLoadedImagePath());
        rasterMap.setLinkName(sDialog.getWorldFilePath());
        rasterMap.setShowIn3D(sDialog.isFixedHeight());
        rasterMap.setElevation(sDialog.getElevation());

        String selectedMap = sDialog.getSelectedMap();
        Vector layers = MainApp.getLayers();

        // link the map to the surface or TIN chosen in the dialog
        for(int i = 0; i < layers.size(); i++)
        {
          if(layers.get(i) instanceof HeightGridLayer)
          {
            HeightGridLayer heightGridLayer = (HeightGridLayer)layers.get(i);
            if(selectedMap.compareToIgnoreCase(heightGridLayer.getName()) == 0)
            {
              surface = heightGridLayer;
              break;
            }
          }

          if(layers.get(i) instanceof TinViewObject)
          {
            TinViewObject tin2 = (TinViewObject)layers.get(i);
            if(selectedMap.compareToIgnoreCase(tin2.getName()) == 0)
            {
              tin = tin2;
              break;
            }
          }
        }

        if (surface != null) rasterMap.setSource(surface);
        if (tin != null) rasterMap.setTinLayer(tin);
        owner.addObject(rasterMap);
        owner.view2DPane.addElement(rasterMap);
        owner.refreshAllViews();
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
}
