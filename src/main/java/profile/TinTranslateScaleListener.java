/*
 * Reads one axis operation as text, such as "x+100" or "z*2", and applies it to every triangle
 * vertex of the layer's TIN. The moved copies go to setTriangles. Input that does not start with
 * x, y or z (either case) followed by *, + or -, or whose remaining number cannot be parsed,
 * brings up a warning dialog and changes nothing.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import app.math.Point3d;

// Translate/Scale
class TinTranslateScaleListener implements ActionListener {
	final TinViewObject layer;

	TinTranslateScaleListener(TinViewObject layer) {
		this.layer = layer;
	}

	public void actionPerformed(ActionEvent ev) {
		if (layer.tin == null)
			return;
		String input = JOptionPane
				.showInputDialog(
						MainApp.mainWindow,
						MainApp.localize("Betrag: (x , y , z , + , - , *)  z.B. x+100"),
						MainApp.localize("TIN verschieben & skalieren"),
						JOptionPane.QUESTION_MESSAGE);
		if (input == null)
			return;
		// Only the operator prefix is removed. For + and - only the axis letter is replaced, so
		// the sign stays with the number: "x-25" becomes "-25" and adds -25, and "x+100" becomes
		// "+100", which parseFloat reads as 100.
		String wert = input.trim();
		try {
			boolean x = false, y = false, z = false;
			boolean plus_x = false, plus_y = false, plus_z = false;
			if (wert.indexOf("x*") == 0) {
				x = true;
				wert = wert.replace("x*", " ").trim();
			} else if (wert.indexOf("y*") == 0) {
				y = true;
				wert = wert.replace("y*", " ").trim();
			} else if (wert.indexOf("z*") == 0) {
				z = true;
				wert = wert.replace("z*", " ").trim();
			} else if (wert.indexOf("x+") == 0 || wert.indexOf("x-") == 0) {
				plus_x = true;
				wert = wert.replace("x", " ").trim();
			} else if (wert.indexOf("y+") == 0 || wert.indexOf("y-") == 0) {
				plus_y = true;
				wert = wert.replace("y", " ").trim();
			} else if (wert.indexOf("z+") == 0 || wert.indexOf("z-") == 0) {
				plus_z = true;
				wert = wert.replace("z", " ").trim();
			} else if (wert.indexOf("X*") == 0) {
				x = true;
				wert = wert.replace("X*", " ").trim();
			} else if (wert.indexOf("Y*") == 0) {
				y = true;
				wert = wert.replace("Y*", " ").trim();
			} else if (wert.indexOf("Z*") == 0) {
				z = true;
				wert = wert.replace("Z*", " ").trim();
			} else if (wert.indexOf("X+") == 0 || wert.indexOf("X-") == 0) {
				plus_x = true;
				wert = wert.replace("X", " ").trim();
			} else if (wert.indexOf("Y+") == 0 || wert.indexOf("Y-") == 0) {
				plus_y = true;
				wert = wert.replace("Y", " ").trim();
			} else if (wert.indexOf("Z+") == 0 || wert.indexOf("Z-") == 0) {
				plus_z = true;
				wert = wert.replace("Z", " ").trim();
			} else {
				// Input with no known prefix is thrown as a NumberFormatException, so it reaches
				// the same warning as an unparseable number.
				throw new NumberFormatException(wert);
			}
			float faktor = Float.parseFloat(wert);
			Point3d[] tr_array = new Point3d[layer.tin
					.getTriangleVertices().length];
			Point3d[] tri_array = layer.tin.getTriangleVertices();
			// Parsing has already succeeded at this point, so a bad input never leaves the window
			// busy.
			MainApp.mainWindow.setBusy(true);
			// Exactly one flag is set, so each vertex is replaced by a copy with one coordinate
			// changed. For example, "z*2" turns z 10 into 20 and leaves x and y as they are.
			for (int i = 0; i < tr_array.length; i++) {
				if (x)
					tr_array[i] = new Point3d(tri_array[i].x
							* faktor, tri_array[i].y, tri_array[i].z);
				if (plus_x)
					tr_array[i] = new Point3d(tri_array[i].x
							+ faktor, tri_array[i].y, tri_array[i].z);
				if (y)
					tr_array[i] = new Point3d(tri_array[i].x, tri_array[i].y
							* faktor, tri_array[i].z);
				if (plus_y)
					tr_array[i] = new Point3d(tri_array[i].x, tri_array[i].y
							+ faktor, tri_array[i].z);
				if (z)
					tr_array[i] = new Point3d(tri_array[i].x, tri_array[i].y,
							tri_array[i].z * faktor);
				if (plus_z)
					tr_array[i] = new Point3d(tri_array[i].x, tri_array[i].y,
							tri_array[i].z + faktor);
			}
			layer.setTriangles(tr_array);
			MainApp.mainWindow.setBusy(false);
		} catch (NumberFormatException nf) {
			JOptionPane.showMessageDialog(MainApp.mainWindow,
					MainApp.localize("Fehlerhafte Eingabe"), MainApp
							.localize("Berechnung nicht moeglich"),
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
