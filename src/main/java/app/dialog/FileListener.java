/*
 * Handles the VoronoiDialog data file button. The user picks a point file with one of three
 * extensions, its path goes into the file field, and PointFileLoader reads it into dataSet.
 * Success records the path as dataName and enables OK; a read failure clears dataSet, disables OK
 * and warns.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.model.PointFileLoader;
import app.ui2.FileDialogs;

class FileListener implements ActionListener {
	
	final VoronoiDialog owner;
	
	FileListener(VoronoiDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * Chooses and reads the point data file. OK is enabled once the points are read; a file that
	 * cannot be read leaves OK disabled.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Vector descs = new Vector();
		Vector exts = new Vector();
		descs.add(new String(MainApp.localize("Punktdaten *.xyz")));
		exts.add(new String("XYZ"));
		descs.add(new String(MainApp.localize("Punktdaten *.txt")));
		exts.add(new String("TXT"));
		descs.add(new String(MainApp.localize("Punktdaten *.dat")));
		exts.add(new String("DAT"));
		String path = FileDialogs.openFile(MainApp.localize("Auswahl der Punktdatendatei"), descs, exts, owner.owner);
		// A cancelled chooser returns null, so the field, the data set and the OK state stay as
		// they were.
		if (path == null) return;
		// The path is shown before the read, so after a failed read the field still names the
		// rejected file.
		owner.fileField.setText(path);
		try {
			owner.dataSet = new PointFileLoader(path);
			owner.dataName = path;
			owner.okButton.setEnabled(true);
		} catch (IOException ex) {
			owner.dataSet = null;
			owner.okButton.setEnabled(false);
			JOptionPane.showMessageDialog(owner, MainApp.localize("Datei kann nicht gelesen werden"), path, JOptionPane.WARNING_MESSAGE);
		}
	}
}
