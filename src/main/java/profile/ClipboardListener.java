package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/*
 Callback for menu: Copy selected lines/points to clipBoard
 */


class ClipboardListener implements ActionListener {

	 final ShapefileLayer layer;


    ClipboardListener(ShapefileLayer parent) { layer = parent;   }

    /**
     * Shapefile type codes: 5 Polygon and 15 PolygonZ go to copiedPolygons; 3 PolyLine goes to
     * copiedLines as polylines; 13 PolyLineZ goes to copiedLines as 3D lines. Any other type changes
     * nothing.
     */
    @Override
    public void actionPerformed(ActionEvent em) {
        if(layer.shapeFile.getShapeType() == 5)
            MainApp.copiedPolygons = layer.getSelectedParts();
        if(layer.shapeFile.getShapeType() == 15)
            MainApp.copiedPolygons = layer.getSelectedParts();
        if(layer.shapeFile.getShapeType() == 3)
            MainApp.copiedLines = layer.getSelectedPolylines();
        if(layer.shapeFile.getShapeType() == 13) {
            MainApp.copiedLines = layer.getSelectedLines();

            System.out.println("3D lines in clipBoard");
        }
    }
}
