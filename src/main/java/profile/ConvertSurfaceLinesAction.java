/*
 * After confirmation, appends the visible surface lines held in extraLines to the editor's
 * correlation lines. Each becomes a list of 2D float points named "NN". The views are refreshed
 * whether or not the user confirms.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.math.Point3d2i;

class ConvertSurfaceLinesAction implements ActionListener {
		final ProfileEditor owner;
		ConvertSurfaceLinesAction(ProfileEditor editor) {
			owner=editor;
		}
	    @Override
	    public void actionPerformed(ActionEvent e) {
	        if (JOptionPane.showConfirmDialog(MainApp.mainWindow, MainApp.localize("Alle sichtbaren Linen von Flaechen zu Korrelationslinien machen"), MainApp.localize("Linien uebernehmen"),JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	        // extraLines and layerRefs are read in parallel by index.
	        for (int x = 0; x < owner.extraLines.size(); x++) {
	        	Layer layer = (Layer)owner.layerRefs.get(x);
	        	// Geological units and faults are skipped. Height grids count only when active,
	        	// and TIN objects only when both enabled and active. Any other layer type is
	        	// always taken.
	        	if (!(layer instanceof GeologicalUnit) && !(layer instanceof Fault)) {
		        	if (!(layer instanceof HeightGridLayer) || layer.active) { 
		        		if (!(layer instanceof TinViewObject) || (((TinViewObject)layer).isEnabled() && layer.active)) {
		        			Vector layerLines = (Vector)owner.extraLines.get(x);
		        			for (int y = 0; y < layerLines.size(); y++) {
		        				Vector unitList = (Vector)layerLines.get(y);
		        				Vector isections = new Vector();
		        				for (int z = 0; z < unitList.size(); z++) {
		        					Point3d2i ipoint = (Point3d2i)unitList.get(z);
		        					// Only x and y survive, cast to float.
		        					Point2D.Float point = new Point2D.Float((float)ipoint.x, (float)ipoint.y);
		        					isections.add(point);
		        				}
		        				// Unlike the calculated-line conversion, existing lines are kept
		        				// and the new ones are added after them.
		        				owner.lines.add(isections);
		        				owner.lineNames.addElement("NN");
		        			}
		        		}
	        		}
	        	}
	        }
	        }
	        MainApp.mainWindow.refreshAllViews();
	    }
	}
