/*
 * Writes the unit's sectionLines list to a file the user picks, one space-separated "x y z" line
 * per element, each element read as a Point3d. A cancelled dialog writes nothing. A failed write
 * is printed to the console and shown in an error dialog.
 */
package profile;

import app.MainApp;
import app.math.Point3d;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JOptionPane;

// Export der Einzelpunkte: writes the point data added to the unit as "x y z" lines
class SinglePointSaveListener implements ActionListener {
	final GeologicalUnit owner;
	SinglePointSaveListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		// Without a list nothing is exported and no save dialog opens.
		if (owner.sectionLines == null)
			return;
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("XYZ-Datei *.xyz")));
		extensions.add(new String("XYZ"));
		String fileName = FileDialogs.saveFile(MainApp.localize("Export der Einzelpunkte"), fileNames, extensions);
		// A null name means the save dialog was cancelled.
		if (fileName == null)
			return;
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			for (int i = 0; i < owner.sectionLines.size(); i++) {
				Point3d p = (Point3d) owner.sectionLines.get(i);
				out.println(p.x + " " + p.y + " " + p.z);
			}
			out.close();
			// PrintWriter hides IO errors, so checking after close is the only way a failed write
			// reaches the catch block.
			if (out.checkError())
				throw new IOException(fileName);
		} catch (IOException ex) {
			System.out.println("Error writing XYZ " + ex.getMessage());
			JOptionPane.showMessageDialog(null, "Error writing XYZ " + ex.getMessage(), MainApp.localize("Export der Einzelpunkte"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
