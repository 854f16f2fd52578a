/*
 * Asks for a grid extent, cell size and path, then calls saveLayers on the owning GeologicalUnit
 * with them. The dialog's extent comes from the unit's bounding box unless MainApp.viewBounds.minX
 * is below 1e32, in which case the view bounds take over. Extensions other than the five grid
 * formats are reported on the console, and nothing is saved.
 */
package profile;

import app.MainApp;
import app.dialog.GridSettingsDialog2;
import app.ui2.FileNameUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import javax.swing.JOptionPane;

class SaveGridDialogAction implements ActionListener {

	final GeologicalUnit owner ;

	SaveGridDialogAction(GeologicalUnit owner) {
		this.owner=owner ;
	}

	public void actionPerformed(ActionEvent e) {
		GridSettingsDialog2 dlg=new GridSettingsDialog2(null,MainApp.localize("Grid speichern"));
		dlg.setMinPoint(new Point2D.Double(owner.boundingBox.minX,owner.boundingBox.minY));
		dlg.setMaxPoint(new Point2D.Double(owner.boundingBox.maxX,owner.boundingBox.maxY));
		// The cell size starts at a hundredth of the box width; a box 5000 units wide gives 50.
		dlg.setCellSize((float)(owner.boundingBox.maxX-owner.boundingBox.minX)/100f);
		// When this test passes, the view's extent and a cell size of a hundredth of its width
		// replace the defaults set above; a view from minX 1000 to maxX 3000 gives 20.
		if (MainApp.viewBounds.minX < 1e32) {
			dlg.setMinPoint(new Point2D.Double(MainApp.viewBounds.minX,MainApp.viewBounds.minY));
			dlg.setMaxPoint(new Point2D.Double(MainApp.viewBounds.maxX,MainApp.viewBounds.maxY));
			dlg.setCellSize(((float)MainApp.viewBounds.maxX-(float)MainApp.viewBounds.minX)/100f);
		}
		dlg.setVisible(true);
		if (dlg.getResult().compareTo("OK")==0) {
			try {
				String ext=FileNameUtils.getExtension(dlg.getGridPath());
				System.out.println("Extension->"+ext+"<-");
				// Each format the dialog offers is accepted, in any case.
				if (ext.compareToIgnoreCase("asc")==0||ext.compareToIgnoreCase("rst")==0||ext.compareToIgnoreCase("grd")==0||ext.compareToIgnoreCase("bgrid")==0||ext.compareToIgnoreCase("bgf")==0) {
					Point2D.Double minPt=new Point2D.Double(dlg.getMinPoint().x,dlg.getMinPoint().y);
					Point2D.Double maxPt=new Point2D.Double(dlg.getMaxPoint().x,dlg.getMaxPoint().y);
					// The min and max values are copied into fresh points before saveLayers
					// receives them.
					owner.saveLayers(dlg.getCellSize(),minPt,maxPt, dlg.getGridPath(),ext) ;
				} else {
					System.out.println("Invalide filename -> Extension must be asc,grd,bgrid,bgf or rst");
				}
			} catch (Exception e2) {
				// Any failure is printed to the console and shown to the user.
				System.out.println("Error writing Grid !");
				JOptionPane.showMessageDialog(null, MainApp.localize("Error writing Grid !"), MainApp.localize("Grid speichern"), JOptionPane.ERROR_MESSAGE);
			}
		}
		
	}
	}
