/*
 * Asks for a GoCad TS file, reads its vertices with GocadTinReader and hands them to the fault as
 * its triangles, then redraws all views.
 */
package profile;

import app.MainApp;
import app.model.GocadTinReader;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JOptionPane;

// GoCad TIN laden: replaces the triangles of the fault by those of a GoCad TSurf file
class ClearListListener implements ActionListener {
	final Fault fault;
	ClearListListener(Fault fault) {
		this.fault = fault;
	}
	public void actionPerformed(ActionEvent e) {
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("GoCad Tin *.TS")));
		extensions.add(new String("TS"));
		String fileName = FileDialogs.openFile(MainApp.localize("GoCad TIN laden"), fileNames, extensions);
		// A null name ends the action before anything is read or changed.
		if (fileName == null)
			return;
		// If the reader throws, setTriangles is never reached. The error goes both to standard
		// output and to a dialog.
		try {
			fault.setTriangles(new GocadTinReader(fileName).getVertices());
			MainApp.mainWindow.refreshAllViews();
		} catch (Exception ex) {
			System.out.println("Error while reading file " + fileName + ": " + ex);
			JOptionPane.showMessageDialog(MainApp.mainWindow, "Error while reading file " + fileName + ": " + ex.getMessage(), MainApp.localize("GoCad TIN laden"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
