/*
 * Asks for one STL or OBJ file and asks whether Y and Z coordinates should be swapped. It then
 * reads the file with the matching reader and wraps the result in a visible SurfaceLayer, named
 * after the file's base name, which is added to the main frame. The reader is chosen by the
 * filename's ending in all lower or all upper case only, so any other ending is read by neither
 * branch. A file error stops the loop and shows an error dialog naming the file.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.model.ObjReader;
import app.model.StlLoader;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import profile.SurfaceLayer;

/**
 * ActionListener that imports 3D objects (OBJ and STL files).
 */
class ImportModelAction implements ActionListener {
  final MainFrame mainFrame;

  ImportModelAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Filters and extensions are parallel lists, with STL at index 0 and OBJ at index 1.
    final Vector filters = new Vector();
    final Vector extensions = new Vector();
    filters.add(new String(MainApp.localize("STL-File *.STL")));
    extensions.add(new String("STL"));
    filters.add(new String(MainApp.localize("Object-File *.OBJ")));
    extensions.add(new String("OBJ"));
    String filename = null;
    // Holds at most one name here; it stays null when the dialog returns null, which ends the
    // action.
    Vector<String> selectedFiles = null;
    filename = FileDialogs.openFile(MainApp.localize("3D Object-File laden"), filters, extensions);
    if (filename != null) {
      selectedFiles = new Vector<String>();
      selectedFiles.add(filename);
    }
    if (selectedFiles == null) {
      return;
    }
    try {
      for (int i = 0; i < selectedFiles.size(); i++) {
        filename = selectedFiles.get(i);
        System.out.println(selectedFiles.get(i));
        // The swap question is asked for each file before its type is checked, so it also appears
        // for a file that neither branch reads.
        int decision = JOptionPane.showConfirmDialog(MainApp.mainFrame, MainApp.localize("Y mit Z Koordinaten vertauschen") + "?",
                                                     MainApp.localize("3D Object-File laden"), JOptionPane.YES_NO_OPTION);
        if (filename.endsWith("obj") || filename.endsWith("OBJ")) {
          ObjReader objReader = new ObjReader(selectedFiles.get(i));
          if (decision == JOptionPane.YES_OPTION) {
            objReader.readFile(selectedFiles.get(i), true);
          } else {
            objReader.readFile(selectedFiles.get(i), false);
          }
          final SurfaceLayer surface = new SurfaceLayer(FileNameUtils.getBaseName(selectedFiles.get(i)));
          // OBJ input supplies objects, attributes and geometry, while the STL branch below sets
          // no attributes and uses the reader's bounds as geometry.
          surface.setObjects(objReader.getObjects());
          surface.setAttributes(objReader.getAttributes());
          surface.setGeometry(objReader.getGeometry());
          surface.setVisible(true);
          mainFrame.addLayer(surface);
        }
        if (filename.endsWith("stl") || filename.endsWith("STL")) {
          StlLoader stlReader = new StlLoader();
          if (decision == JOptionPane.YES_OPTION) {
            stlReader.readStl(selectedFiles.get(i), true);
          } else {
            stlReader.readStl(selectedFiles.get(i), false);
          }
          final SurfaceLayer surface = new SurfaceLayer(FileNameUtils.getBaseName(selectedFiles.get(i)));
          surface.setObjects(stlReader.getLayers());
          surface.setGeometry(stlReader.getBounds());
          surface.setVisible(true);
          mainFrame.addLayer(surface);
        }
      }
    } catch (FileNotFoundException ffe) {
      // This handler must come before the IOException handler because FileNotFoundException is a
      // subclass of it; the reverse order would not compile.
      System.out.println("File not found ");
      JOptionPane.showMessageDialog(MainApp.mainFrame, "File not found: " + filename,
                                    MainApp.localize("3D Object-File laden"), JOptionPane.ERROR_MESSAGE);
    } catch (IOException iio) {
      System.out.println("Error while reading file ");
      JOptionPane.showMessageDialog(MainApp.mainFrame, "Error while reading file: " + filename,
                                    MainApp.localize("3D Object-File laden"), JOptionPane.ERROR_MESSAGE);
    }
  }
}
