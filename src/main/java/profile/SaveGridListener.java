/*
 * Interpolates a grid from a Geometry2DLayer and writes it to the file chosen in a
 * GridSettingsDialog2. The dialog is prefilled with the layer's bounds and a cell size that fits
 * 250 cells across the width, and the user may change any of these. Only five extensions are
 * written. Any other extension only prints a message, and failures while writing are shown in an
 * error dialog.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;

import javax.swing.JOptionPane;

import app.MainApp;
import app.dialog.GridSettingsDialog2;
import app.ui2.FileNameUtils;
import contour.ElevationGrid;

/**
   * Listener to export Grid of Geometry2DLayer
   */
class SaveGridListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  SaveGridListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}

	public void actionPerformed(ActionEvent e) {
		// Bounds must be current before they prefill the dialog.
		ownerRef.updateBounds();
		GridSettingsDialog2 dlg = new GridSettingsDialog2(null, MainApp
				.localize("Grid speichern"));
		dlg.setMinPoint(new Point2D.Double(ownerRef.bounds.minX, ownerRef.bounds.minY));
		dlg.setMaxPoint(new Point2D.Double(ownerRef.bounds.maxX, ownerRef.bounds.maxY));
		// For example, a width of 1000 gives a cell size of 4.
		dlg.setCellSize(((float) (ownerRef.bounds.maxX - ownerRef.bounds.minX)) / 250.0f);
		dlg.showDialog();
		if (dlg.getResult() != null) {
			// Any result other than OK, such as cancelling, writes nothing.
			if (dlg.getResult().compareTo("OK") == 0)
				try {
					String ext = FileNameUtils.getExtension(dlg.getGridPath());
					System.out.println("Extension->" + ext + "<-");
					// The comparison ignores case, so out.ASC is accepted just like out.asc.
					if (ext.compareToIgnoreCase("asc") == 0
							|| ext.compareToIgnoreCase("rst") == 0
							|| ext.compareToIgnoreCase("grd") == 0
							|| ext.compareToIgnoreCase("bgrid") == 0
							|| ext.compareToIgnoreCase("bgf") == 0) {
						Point2D.Double mn = new Point2D.Double(dlg.getMinPoint().x,
								dlg.getMinPoint().y);
						Point2D.Double mx = new Point2D.Double(dlg.getMaxPoint().x,
								dlg.getMaxPoint().y);
						ElevationGrid resultGrid = ownerRef.interpolateGrid(dlg.getCellSize(), mn,
								mx);
						resultGrid.save(dlg.getGridPath(), ext);
					} else
						System.out
								.println("Invalide filename -> Extension must be asc,grd, bgf, bgrid or rst");
				} catch (Exception exc) {
					// Failures from both interpolation and saving end up here.
					System.out.println("Error writing Grid !");
					JOptionPane.showMessageDialog(null, "Error writing Grid !\n" + exc.getMessage(),
							MainApp.localize("Grid speichern"), JOptionPane.ERROR_MESSAGE);
				}
		}
	}
}
