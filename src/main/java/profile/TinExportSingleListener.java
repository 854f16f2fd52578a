/*
 * Asks the unit for its combined triangulation and, only if it returns one, writes it to a
 * user-chosen file. The output is a single GoCad TSurf named after the unit and coloured with its
 * level colour. Write errors are printed and shown in an error dialog.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import contour.TriangleMesh;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JOptionPane;

// Export der Schicht (Shell) als TIN: writes the closed shell of base, top and wall as one TSurf
class TinExportSingleListener implements ActionListener {
	final GeologicalUnit owner;
	TinExportSingleListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		// The mesh is built before the file dialog, so a unit without one never shows the dialog.
		TriangleMesh shell = owner.buildCombinedTriangulation();
		if (shell == null)
			return;
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("GoCad Tin *.TS")));
		extensions.add(new String("TS"));
		String fileName = FileDialogs.saveFile(MainApp.localize("Export der Schicht (Shell) als TIN"), fileNames, extensions);
		if (fileName == null)
			return;
		try {
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
			shell.writeGocadTSurf(out, owner.getName(), owner.getLevelColor());
			out.close();
			// PrintWriter hides IO errors; checkError after close turns them into an IOException
			// so the error dialog shows them.
			if (out.checkError())
				throw new IOException(fileName);
		} catch (IOException ex) {
			System.out.println("Error writing TIN " + ex.getMessage());
			JOptionPane.showMessageDialog(null, MainApp.localize("Error writing TIN") + " " + ex.getMessage(), MainApp.localize("Export der Schicht (Shell) als TIN"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
