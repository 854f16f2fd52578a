/*
 * Lets the user pick a well parameter and a reference depth, then creates a parameter display
 * layer from the well intersections at that depth. The pick list comes from the well names, the
 * settings from a ParameterDialog and the points from findIntersections. The new layer is added to
 * the frame, the 2D view and the section view. Nothing is built when no names exist, the pick is
 * cancelled or the depth is not a number.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.dialog.ParameterDialog;
import profile.DimensionElement;
import profile.Layer;

// create parameter display object for active parameter grid
class CreateParameterDisplayListener implements ActionListener {
    final MainFrame frame;

    CreateParameterDisplayListener(MainFrame frame) {
        this.frame = frame;
    }

    public void actionPerformed(ActionEvent e) {
      ParameterDialog paramDialog;
      String param = null;
      boolean process = true;
      float refHeight = 0;
      paramDialog = null;
      String[] paramNames = frame.wellIntersections.getWellNames();
      if (paramNames != null) {
          param = (String) JOptionPane.showInputDialog(
              frame.ownerFrame,
              MainApp.localize("Name des Parameters ?"),
              MainApp.localize("Name des Parameters"),
              JOptionPane.PLAIN_MESSAGE,
              null, paramNames, paramNames[0]);
        if (param != null) {
           paramDialog = new ParameterDialog(frame.parentWindow,param);
           paramDialog.setParameterText(param);
           paramDialog.showDialog();
           if (paramDialog.getResult() != "OK")  process = false;
           try {
               // The depth is held as text in the dialog and is parsed only here; a parse failure
               // prints a message and stops the build.
               refHeight = Float.parseFloat(paramDialog.getReferenceHeight());
            }
            catch (NumberFormatException ne) {
               System.out.println("Fehlerhafte Teufe");
               process = false;
            }
        }
        else process = false;
      }
      else process = false;
      if (param != null && process) {
        if (paramDialog == null) {
           JOptionPane.showMessageDialog(
              frame.ownerFrame,
              MainApp.localize("Keine Daten vorhanden oder fehlerhafte Dateneingabe"),
              MainApp.localize("Darstellung nicht erstellt"),
              JOptionPane.ERROR_MESSAGE);
        }
        else {
            Vector points = frame.wellIntersections.findIntersections(param, refHeight,
            paramDialog.getIntervalWidth(), paramDialog.isRelativeHeight(),
            paramDialog.isAveraging());
            // The name uses the depth text as typed, not the parsed float. With parameter Cl,
            // depth 12.5 and relative heights it becomes "Cl  12.5r", while a depth typed as 12.50
            // gives the different name "Cl  12.50r".
            String layerName = param + "  " + paramDialog.getReferenceHeight();
            if (paramDialog.isRelativeHeight()) layerName += "r";
            else layerName += "a";
            paramDialog.setDialogTitle(layerName);
            int i=0; boolean exists=false;
            // Case-insensitive scan of every frame element by name; each element is cast to Layer,
            // so all entries must be layers.
            while (i<frame.elements.size()) {
                if (((Layer)(frame.elements.get(i))).getName().
                    compareToIgnoreCase(layerName) == 0) {
                    exists=true; break;
                }
                i++;
            }
            // At least three intersection points are required and the name must not already be
            // taken; either failure shows the same combined error message.
            if (points.size() > 2 && !exists) {
                DimensionElement layer = null;
                layer = new DimensionElement(layerName, paramDialog, points);
                layer.attachGrid(frame.wellIntersections, param, refHeight);
                layer.build();
                frame.addObject(layer);
                frame.view2DPane.addElement(layer);
                frame.sectionPane.onRecordAdded(layer);
            }
            else {
               JOptionPane.showMessageDialog(
                   frame.ownerFrame,
                   MainApp.localize("Zu wenig Punkte oder Parameter schon vorhanden"),
                   MainApp.localize("Parameter :")+layerName,
                   JOptionPane.ERROR_MESSAGE);
            }
        }
      }
    }
}
