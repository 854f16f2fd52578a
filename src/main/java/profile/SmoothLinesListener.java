/*
 * Asks for a preferred point distance and replaces every polygon and line of a Geometry2DLayer
 * with the new list returned by GeometryUtil.smooth, keeping the name of any NamedList. Cross
 * lines are left unchanged. One undo step is recorded before any change, and the main view is
 * refreshed even when the input was cancelled or invalid.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.GeometryUtil;
import app.ui2.NamedList;

/**
   * Listener to smooth all polygons and lines
   */
class SmoothLinesListener implements ActionListener {
  final Geometry2DLayer ownerRef;

  SmoothLinesListener(Geometry2DLayer owner){
   super();
   this.ownerRef=owner;
 
}

  
	public void actionPerformed(ActionEvent e) {
		double maxDist = 0.0d;
		String msg = MainApp.localize("Bevorzugte Punkt-Distanz") + " :";
		String input = javax.swing.JOptionPane.showInputDialog(
				MainApp.mainFrame, msg,
				MainApp.localize("Linien glaetten"),
				javax.swing.JOptionPane.QUESTION_MESSAGE);
		if (input != null) {
			try {
				// A non-numeric entry throws here, before pushUndo, so nothing is recorded or
				// changed.
				maxDist = Double.parseDouble(input);
				NamedList newLine = null;
				Vector line;
				ownerRef.pushUndo(
						MainApp.localize("Alle Polygone/Linien glaetten"),
						1);

				if (ownerRef.polygons != null) {
					for (int cc = 0; cc < ownerRef.polygons.size(); cc++) {
						line = (Vector) ownerRef.polygons.get(cc);
						// Unlike densify and thinOut, this builds a new list, which must be stored
						// back into the layer.
						newLine = GeometryUtil.smooth(maxDist, line);
						// The name is copied over so the smoothed contour keeps its label.
						if (line instanceof NamedList)
							newLine
									.setName(((NamedList) line)
											.getName());
						// Removing and then inserting at the same index keeps the order and the
						// size, so the loop index stays valid.
						ownerRef.polygons.removeElementAt(cc);
						ownerRef.polygons.insertElementAt(newLine, cc);

					}
				}

				if (ownerRef.lines != null) {
					for (int cc = 0; cc < ownerRef.lines.size(); cc++) {
						line = (Vector) ownerRef.lines.get(cc);
						newLine = GeometryUtil.smooth(maxDist, line);
						if (line instanceof NamedList)
							newLine
									.setName(((NamedList) line)
											.getName());
						// This is the same in-place swap, applied to the lines list.
						ownerRef.lines.removeElementAt(cc);
						ownerRef.lines.insertElementAt(newLine, cc);
					}
				}
			} catch (NumberFormatException e1) {
				System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
			}
		}
		MainApp.mainWindow.refreshView();
	}

}
