/*
 * Exports the vertices of the unit's two TINs as XYZ text. One save dialog gives a path, its
 * extension is stripped, and write is called for baseClip and, when present, lowerCurveRef, each
 * into its own suffixed file.
 */
package profile;

import app.MainApp;
import app.math.Point3d;
import app.ui2.FileDialogs;
import app.ui2.FileNameUtils;
import contour.TriangleMesh;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Vector;

/**
 * Export Base/Top als XYZ-Datei: writes the vertices of the base TIN and of the top TIN as
 * "x y z" lines into <file>_base.xyz and <file>_top.xyz, each vertex once.
 */
class PointExportListener implements ActionListener {
	final GeologicalUnit owner;
	PointExportListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		// Without a base TIN nothing is exported and no dialog opens.
		if (owner.baseClip == null)
			return;
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("XYZ-Datei *.xyz")));
		extensions.add(new String("XYZ"));
		String fileName = FileDialogs.saveFile(MainApp.localize("Export Base/Top als XYZ-Datei"), fileNames, extensions);
		if (fileName == null)
			return;
		String stem = FileNameUtils.stripExtension(fileName);
		try {
			// The base file is written first, so if it throws, the top file is never attempted and
			// the error only reaches the console.
			write(owner.baseClip, stem + "_base.xyz");
			if (owner.lowerCurveRef != null)
				write(owner.lowerCurveRef, stem + "_top.xyz");
		} catch (IOException ex) {
			System.out.println("Error writing XYZ " + ex.getMessage());
		}
	}

	static void write(TriangleMesh mesh, String path) throws IOException {
		PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(path)));
		// When the same vertex appears more than once in the array, the set of formatted lines
		// keeps only its first occurrence; for example, two triangles sharing an edge, listed as
		// six vertices, give four lines.
		Point3d[] vertices = mesh.getTriangleVertices();
		HashSet seen = new HashSet();
		// A null vertex array gives an empty file.
		for (int i = 0; vertices != null && i < vertices.length; i++) {
			String line = vertices[i].x + " " + vertices[i].y + " " + vertices[i].z;
			if (seen.add(line))
				out.println(line);
		}
		out.close();
	}
}
