/*
 * Asks for a target unit, then builds a common base surface through it and adds it as a new layer.
 * When the active layer is a TIN, the frame builds the result itself. Otherwise the frame returns
 * an elevation grid, which is wrapped in a colour image, a statistics legend and a height grid
 * layer named after the chosen unit plus "_bg". All views are refreshed afterwards, even when the
 * dialog was cancelled.
 */
package app.ui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.GridLayout2;
import app.MainApp;
import app.dialog.LayerChoiceDialog;
import app.ui2.PointDataStatistics;
import contour.ElevationGrid;
import contour.SurfaceImage;
import profile.HeightGridLayer;
import profile.TinViewObject;

// calculate common surface of all selected geological units
class CommonLayerSurfaceListener implements ActionListener {
    final MainFrame frame;

    CommonLayerSurfaceListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent ae) {
    LayerChoiceDialog lcd = new LayerChoiceDialog(
                    frame.parentWindow,
                    MainApp.localize("Gemeinsame Schichtunterflaeche berechnen"),
                    MainApp.localize("Gemeinsame Schichtunterflaeche berechnen bis"));
    lcd.showDialog();
    // Runs only when the dialog ended with "ok" in any letter case and an active layer exists;
    // otherwise control falls through to the refresh.
    if (lcd.getResult() != null && lcd.getResult().compareToIgnoreCase("ok") == 0
            && MainApp.getActiveLayer() != null) {
        frame.setBusy(true);
        if (MainApp.getActiveLayer() instanceof TinViewObject) {
            frame.buildCommonBaseTin(lcd.getSelectedLayer());
        }
        else {
          ElevationGrid grid = frame.calculateCommonBase(lcd.getSelectedLayer(), true);
          SurfaceImage image =
            new SurfaceImage(Color.black, Color.red, Color.yellow,
                             1f, 0f, 0f, 1, grid, false);
          image.getSource().setLabel(lcd.getSelectedLayer()+"_bg");
          HeightGridLayer baseLayer = new  HeightGridLayer(lcd.getSelectedLayer()+"_bg");
          PointDataStatistics pds = new PointDataStatistics(grid.getRawValues());
          baseLayer.setData(image);
          baseLayer.setLegend(pds);
          baseLayer.setReferenceGrid(grid.copy());
          baseLayer.setDisplaySettings(new GridLayout2());
          frame.addObject(baseLayer);
          frame.view2DPane.addElement(baseLayer);
        }
       frame.setBusy(false);
    }
    frame.refreshAllViews();
  }
}
