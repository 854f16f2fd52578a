/*
 * Asks for a maximum point distance and applies GeometryUtil.thinOut to every polygon, line and
 * cross line of a Geometry2DLayer, after recording one undo step. The main view is refreshed
 * afterwards, even when the input was cancelled or invalid.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.GeometryUtil;

/**
   * Listener to thin out all polygons and lines
   */
class ThinOutListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  ThinOutListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}

  /**
   * Action implementation
   */
 
public void actionPerformed(ActionEvent e) {
	double maxDist = 0.0d;
	String msg = MainApp.localize("Maximale Punkt-Distanz") + " :";
	String input = javax.swing.JOptionPane.showInputDialog(MainApp.mainFrame, msg,
			MainApp.localize("Eingabe der maximalen Punktdistanz"),
			javax.swing.JOptionPane.QUESTION_MESSAGE);
	if (input != null) {
		try {
			// A non-numeric entry throws here, before pushUndo, so no undo step is recorded and no
			// contour is touched.
			maxDist = Double.parseDouble(input);

			ownerRef.pushUndo(
					MainApp.localize("Alle Polygone/Linien ausduennen"),
					1);

			if (ownerRef.polygons != null) {
				for (int cc = 0; cc < ownerRef.polygons.size(); cc++) {
					// Each contour vector is passed directly, and nothing is replaced in the
					// layer's list.
					GeometryUtil.thinOut(maxDist, (Vector) ownerRef.polygons
							.get(cc));
				}
			}

			if (ownerRef.lines != null) {
				for (int cc = 0; cc < ownerRef.lines.size(); cc++) {
					GeometryUtil.thinOut(maxDist, (Vector) ownerRef.lines.get(cc));
				}
			}

			if (ownerRef.crossLines != null) {
				for (int cc = 0; cc < ownerRef.crossLines.size(); cc++) {
					GeometryUtil.thinOut(maxDist, (Vector) ownerRef.crossLines
							.get(cc));
				}
			}
		} catch (NumberFormatException e1) {
			System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
		}
	}
	// This also runs when the dialog was cancelled or the number was rejected.
	MainApp.mainWindow.refreshView();

}

}
