/*
 * Turns a GeologicalUnit's baseClip, and its lowerCurveRef if present, into ElevationGrid maps
 * over an area and cell size the user confirms in a dialog. The grids replace the clip-based data
 * on the unit, and then all views are refreshed.
 */
package profile;

import app.MainApp;
import app.dialog.GridSettingsDialog2;
import contour.ElevationGrid;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

class ConvertToGridsAction implements ActionListener {

	final GeologicalUnit owner ;

	ConvertToGridsAction(GeologicalUnit owner) {
		this.owner=owner ;
	}

	/**
	 * Nothing happens when baseClip is null, so a unit whose clip was already converted is left as
	 * it is.
	 */
	public void actionPerformed(ActionEvent e) {
		// Base clip ersetzen
		if (owner.baseClip != null) {
			GridSettingsDialog2 dialog=new GridSettingsDialog2(null,MainApp.localize("In Grids wandeln"));
			dialog.setMinPoint(new Point2D.Double(owner.boundingBox.minX,owner.boundingBox.minY));
			dialog.setMaxPoint(new Point2D.Double(owner.boundingBox.maxX,owner.boundingBox.maxY));
			// The default cell size is a hundredth of the box width; minX 0 and maxX 5000 give 50.
			dialog.setCellSize((float)(owner.boundingBox.maxX-owner.boundingBox.minX)/100f);
			dialog.setVisible(true);
			if (dialog.getResult().compareTo("OK")==0) {
				Point2D.Double minPt=new Point2D.Double(dialog.getMinPoint().x,dialog.getMinPoint().y);
				Point2D.Double maxPt=new Point2D.Double(dialog.getMaxPoint().x,dialog.getMaxPoint().y);
				// The grid is built before baseClip is cleared, since createGrid is called on it.
				ElevationGrid map=owner.baseClip.createGrid(dialog.getCellSize(),minPt,maxPt);
				owner.baseClip=null ;
				owner.boundaryBuilder=null ;
				owner.extraVertices=null ;
				owner.releaseCaches() ;
				owner.setMap(map,true);
				if (owner.lowerCurveRef!=null) {
					minPt=new Point2D.Double(dialog.getMinPoint().x,dialog.getMinPoint().y);
					maxPt=new Point2D.Double(dialog.getMaxPoint().x,dialog.getMaxPoint().y);
					// This grid uses the same dialog extent and cell size as the first one; the
					// first went to setMap with flag true, this one with flag false.
					ElevationGrid map2=owner.lowerCurveRef.createGrid(dialog.getCellSize(),minPt,maxPt);
					owner.setMap(map2,false);
					owner.lowerCurveRef=null ;
				}
				MainApp.mainWindow.refreshAllViews();
			}
		}
	}
}
