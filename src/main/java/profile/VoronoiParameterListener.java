package profile;

import app.MainApp;
import app.ui2.WellIntersections;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JOptionPane;

/**
 * Parameter selektieren: collects the values of one borehole parameter logged inside the unit,
 * one point per borehole (minimum, maximum or thickness-weighted mean where a borehole holds
 * several), and hands them to the 3D point clipboard.
 */
class VoronoiParameterListener implements ActionListener {
	final GeologicalUnit owner;
	VoronoiParameterListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		WellIntersections wells = MainApp.mainWindow.getWellIntersections();
		if (wells == null || owner.boundaryBuilder == null)
			return;
		String[] names = wells.getWellNames();
		if (names == null)
			return;
		Object name = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Parameter selektieren"),
				owner.getName(), JOptionPane.QUESTION_MESSAGE, null, names, names[0]);
		if (name == null)
			return;
		String[] modes = { MainApp.localize("Minimum"), MainApp.localize("Maximum"), MainApp.localize("Mittelwert") };
		Object mode = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Mehrere Werte je Bohrung"),
				owner.getName(), JOptionPane.QUESTION_MESSAGE, null, modes, modes[2]);
		if (mode == null)
			return;
		int action = 1;
		for (int i = 0; i < modes.length; i++)
			if (modes[i].equals(mode))
				action = i + 1;
		Vector points = wells.findPoints(name.toString(), owner.boundaryBuilder, action);
		if (points.size() > 0)
			MainApp.copiedPoints = points;
		JOptionPane.showMessageDialog(MainApp.mainWindow, MainApp.localize("Punkte") + " : " + points.size(),
				owner.getName(), JOptionPane.INFORMATION_MESSAGE);
	}
}
