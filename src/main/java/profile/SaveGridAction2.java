/*
 * Asks for a grid extent, cell size and output path, then has the owning TinViewObject write the
 * grid through addFeature. The dialog starts from the owner's bounding box, and only the five
 * listed grid extensions are passed on.
 */
package profile;

import app.MainApp;
import app.dialog.GridSettingsDialog2;
import app.ui2.FileNameUtils;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import javax.swing.JOptionPane;

class SaveGridAction2 implements ActionListener {

	final TinViewObject owner ;

	SaveGridAction2(TinViewObject owner) {
		this.owner=owner ;
	}


	public void actionPerformed(ActionEvent e) {
		GridSettingsDialog2 dlg=new GridSettingsDialog2(null,MainApp.localize("Grid speichern"));
		dlg.setMinPoint(new Point2D.Double(owner.boundingBox.minX,owner.boundingBox.minY));
		dlg.setMaxPoint(new Point2D.Double(owner.boundingBox.maxX,owner.boundingBox.maxY));
		// The default cell size is a 250th of the box width; a width of 5000 gives 20.
		dlg.setCellSize((float)(owner.boundingBox.maxX-owner.boundingBox.minX)/250f);
		dlg.showDialog();
		// The result is checked for null before it is compared, so a dialog closed without a
		// result does nothing.
		if (dlg.getResult()!=null) {
			if (dlg.getResult().compareTo("OK")==0) {
				try {
					String ext=FileNameUtils.getExtension(dlg.getGridPath());
					System.out.println("Extension->"+ext+"<-");
					// The extension check ignores case and accepts each format the dialog offers.
					if (ext.compareToIgnoreCase("asc")==0||ext.compareToIgnoreCase("rst")==0||ext.compareToIgnoreCase("grd")==0||ext.compareToIgnoreCase("bgrid")==0||ext.compareToIgnoreCase("bgf")==0) {
						Point2D.Double minPt=new Point2D.Double(dlg.getMinPoint().x,dlg.getMinPoint().y);
						Point2D.Double maxPt=new Point2D.Double(dlg.getMaxPoint().x,dlg.getMaxPoint().y);
						owner.addFeature(dlg.getCellSize(),minPt,maxPt, dlg.getGridPath(),ext) ;
					} else {
						// Other extensions are only reported on the console; no dialog is shown
						// and nothing is written.
						System.out.println("Invalide filename -> Extension must be asc,grd, bgrid, bgf or rst");
					}                                            
				} catch (Exception e2) {
					System.out.println("Error writing Grid !");
					e2.printStackTrace();
					// The error dialog includes the exception's text, and the stack trace goes to
					// the console.
					JOptionPane.showMessageDialog(null,"Error writing Grid !\n"+e2,"Error",JOptionPane.ERROR_MESSAGE);
				}

			}
		}
	}
}
