/*
 * Asks for one file name and derives both output files from it. Each mesh is written through
 * TriangleMesh.writeGocadTSurf, together with the unit's level colour. IO failures are printed and
 * shown in an error dialog.
 */
package profile;

import app.MainApp;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import contour.TriangleMesh;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Export Basis & Top als TIN: writes the base TIN and, when there is one, the top TIN of the unit
 * as GoCad TSurf files named <file>_base.ts and <file>_top.ts.
 */
class TinExportAllListener implements ActionListener {
	final GeologicalUnit owner;
	TinExportAllListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		// Without a base mesh no file dialog opens.
		if (owner.baseClip == null)
			return;
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("GoCad Tin *.TS")));
		extensions.add(new String("TS"));
		String fileName = FileDialogs.saveFile(MainApp.localize("Export Basis & Top als TIN"), fileNames, extensions);
		if (fileName == null)
			return;
		// Both names come from the chosen name without its extension; for example, model.ts gives
		// model_base.ts and model_top.ts.
		String stem = FileNameUtils.stripExtension(fileName);
		try {
			write(owner.baseClip, stem + "_base.ts", owner.getName() + "_base");
			// If the base write throws, the top write is skipped, so a failure leaves at most the
			// base file.
			if (owner.lowerCurveRef != null)
				write(owner.lowerCurveRef, stem + "_top.ts", owner.getName() + "_top");
		} catch (IOException ex) {
			System.out.println("Error writing TIN " + ex.getMessage());
			JOptionPane.showMessageDialog(null, MainApp.localize("Error writing TIN") + " " + ex.getMessage(), MainApp.localize("Export Basis & Top als TIN"), JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Writes one mesh under the given object name, using the unit's level colour.
	 */
	private void write(TriangleMesh mesh, String path, String name) throws IOException {
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path)));
		mesh.writeGocadTSurf(out, name, owner.getLevelColor());
		out.close();
		// PrintWriter reports errors only through checkError; this turns them into an IOException
		// that carries the path.
		if (out.checkError())
			throw new IOException(path);
	}
}
