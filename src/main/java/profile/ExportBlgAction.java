/*
 * Exports, for a chosen geological unit, the layers of each borehole that overlap it. chooseUnit
 * picks the unit, openTextFile asks for the target file, and the loop writes each borehole name
 * followed by the lines its profile writes for that unit. The two static helpers are also used by
 * the other export actions of the drill log map.
 */
package profile;

import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.ui2.FileDialogs;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Schichtdaten innerhalb einer Schicht selektieren: writes, for each borehole of the map, the
 * layers that overlap the chosen geological unit into a text file.
 */
class ExportBlgAction implements ActionListener {
	final DrillLogMap drillMap;
	ExportBlgAction(DrillLogMap main) {
		this.drillMap = main;
	}

	/**
	 * The active layer when it is a geological unit, otherwise the unit the user picks by name;
	 * null when there is none or the choice is cancelled.
	 */
	static GeologicalUnit chooseUnit() {
		// An active geological unit is taken directly, without a dialog.
		if (MainApp.getActiveLayer() instanceof GeologicalUnit)
			return (GeologicalUnit) MainApp.getActiveLayer();
		Vector units = new Vector();
		// names is filled in the same order as units, so the index of the chosen name is also the
		// index of its unit.
		Vector names = new Vector();
		for (int i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof GeologicalUnit) {
				units.add(MainApp.layers.get(i));
				names.add(((GeologicalUnit) MainApp.layers.get(i)).getName());
			}
		}
		// With no geological unit among the layers there is nothing to choose, and the dialog
		// below needs names.get(0) as its default.
		if (units.size() == 0)
			return null;
		Object choice = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Schicht"), MainApp.localize("Schicht"),
				JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
		if (choice == null)
			return null;
		return (GeologicalUnit) units.get(names.indexOf(choice));
	}

	/**
	 * Asks for a save path among text files and opens a buffered writer on it, or returns null
	 * when the dialog is cancelled. FileWriter replaces an existing file, and a failure to open
	 * the file reaches the caller as an IOException.
	 */
	static PrintWriter openTextFile(String title) throws IOException {
		Vector fileNames = new Vector();
		Vector extensions = new Vector();
		fileNames.add(new String(MainApp.localize("Textdatei *.txt")));
		extensions.add(new String("TXT"));
		String fileName = FileDialogs.saveFile(title, fileNames, extensions);
		if (fileName == null)
			return null;
		return new PrintWriter(new BufferedWriter(new FileWriter(fileName)));
	}

	public void actionPerformed(ActionEvent e) {
		GeologicalUnit unit = chooseUnit();
		// Without a unit no file dialog is shown.
		if (unit == null)
			return;
		try {
			PrintWriter out = openTextFile(MainApp.localize("Schichtdaten innerhalb einer Schicht selektieren"));
			if (out == null)
				return;
			for (int i = 0; i < drillMap.drillLogs.size(); i++) {
				QuabebexProfile log = (QuabebexProfile) drillMap.drillLogs.get(i);
				out.println(log.getName());
				log.writeLayersInRange(unit, out);
			}
			out.close();
			if (out.checkError())
				throw new IOException("write failed");
		} catch (IOException ex) {
			System.out.println("Error writing file " + ex.getMessage());
			JOptionPane.showMessageDialog(MainApp.mainWindow, "Error writing file " + ex.getMessage(),
					MainApp.localize("Schichtdaten innerhalb einer Schicht selektieren"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
