/*
 * After confirmation, replaces the editor's correlation lines with its calculated unit lines. Each
 * inner point list of layerUnitLists becomes one line of 2D float points, taken from the x and y
 * of its Point3d2i entries. Each line is named after the layer at the same index in entries. The
 * editor is then rebuilt and the views are refreshed.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.math.Point3d2i;

class ConvertCalculatedLinesAction implements ActionListener {
        final ProfileEditor owner;
        ConvertCalculatedLinesAction(ProfileEditor editor) {
        	owner=editor;
        }
        @Override
        public void actionPerformed(ActionEvent e) {
            if (JOptionPane.showConfirmDialog(MainApp.mainWindow, MainApp.localize("Berechnete Linen zu Korrelationslinien machen - rueckgaengig machen nicht moeglich"),MainApp.localize("Linien uebernehmen"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
                return;
            // With no calculated lines the old lines are kept; otherwise they are replaced as a
            // whole, not appended to.
            if (owner.layerUnitLists.size() > 0) {
            	owner.lines = new Vector();
            	owner.lineNames = new Vector();
                for (int i = 0; i < owner.layerUnitLists.size(); i++) {
                    Vector layerUnitList = (Vector)owner.layerUnitLists.get(i);
                    // layerUnitLists and entries are read by the same index, so entry i must be
                    // the layer that owns list i. A layer with two unit lists gives two lines with
                    // the same name.
                    Layer layer = (Layer)owner.entries.get(i);
                    for (int j = 0; j < layerUnitList.size(); j++) {
                        Vector unitList = (Vector)layerUnitList.get(j);
                        Vector isections = new Vector();
                        for (int k = 0; k < unitList.size(); k++) {
                            Point3d2i ipoint = (Point3d2i)unitList.get(k);
                            // Only x and y are carried over, cast to float.
                            Point2D.Float point = new Point2D.Float((float)ipoint.x, (float)ipoint.y);
                            isections.add(point);
                        }
                        owner.lines.add(isections);
                        owner.lineNames.addElement(layer.getName());
                    }
                }
                owner.rebuild();
                MainApp.mainWindow.refreshAllViews();
            }
        }
}
