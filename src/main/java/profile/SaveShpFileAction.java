/*
 * Asks for a target file name and writes the layer's shapefile data to it through the
 * ShapeFileReader's writeTo, reporting any failure in a message dialog. If no file name comes
 * back, nothing happens.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.shapefile.ShapeFileReader;
import app.ui2.FileDialogs;

/*
 * Callback for menu "Save SHP file"
 */


class SaveShpFileAction implements ActionListener {

    final ShapefileLayer layer;

    SaveShpFileAction(ShapefileLayer parent) { layer = parent;   }

    @Override
    public void actionPerformed(ActionEvent e) {
        Vector ext = new Vector();
        Vector desc = new Vector();
        ext.add(new String(MainApp.localize("Shape-Datei *.shp")));
        desc.add(new String("shp"));
        String shpFileName = FileDialogs.saveFile(MainApp.localize("Speichern der Shape-Datei"), ext, desc,  MainApp.mainWindow);
        if (shpFileName != null) {
            try {
                // The reader is checked before the file is created or truncated.
                ShapeFileReader sh = layer.shapeFile.getShapeFile();
                // In this case the user gets no dialog, only console output.
                if (sh == null) {
                    System.out.println("Shapefile does not exist");
                }
                else {
                    // The stream is closed in finally, so it is released even when writeTo throws.
                    // That exception then reaches the outer handler.
                    FileOutputStream out = new FileOutputStream(shpFileName);
                    try {
                        sh.writeTo(out);
                    }
                    finally {
                        out.close();
                    }
                }
            }
            catch (Exception ex) {
                // Any I/O error is printed and shown to the user.
                ex.printStackTrace();
                // A null parent makes JOptionPane use its default frame instead of the main
                // window.
                JOptionPane.showMessageDialog(null, ex.toString(), MainApp.localize("Speichern der Shape-Datei"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
