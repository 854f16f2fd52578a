package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.util.Vector;

import app.MainApp;
import app.shapefile.ShapeFileReader;
import app.ui2.FileDialogs;

/*
 * Callback for menu "Save SHP file"
 */


class SaveShpFileAction implements ActionListener {

    final ShapefileLayer layer;

    SaveShpFileAction(ShapefileLayer parent) { layer = parent;   }

    /**
     * Writes the layer's shapefile data to a file the user picks.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        Vector ext = new Vector();
        Vector desc = new Vector();
        ext.add(new String(MainApp.localize("Shape-Datei *.shp")));
        desc.add(new String("shp"));
        String shpFileName = FileDialogs.saveFile(MainApp.localize("Speichern der Shape-Datei"), ext, desc,  MainApp.mainWindow);
        if (shpFileName != null) {
            try {
                // The file is created or truncated before the reader is checked. When there is no
                // reader, it is left empty.
                FileOutputStream out = new FileOutputStream(shpFileName);

                ShapeFileReader sh = layer.shapeFile.getShapeFile();
                if (sh == null) {
                    System.out.println("Shapefile does not exist");
                }
                else
                    sh.writeTo(out);
                out.close();
            }
            catch (Exception ex) {
                // Any I/O error is only printed, and the user sees no message.
                ex.printStackTrace();
            }
        }
    }
}
