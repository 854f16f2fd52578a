package profile;

import app.MainApp;
import app.ui2.WellIntersections;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Parameter/Schichtdaten aus Bohrungen selektieren: lists, for one borehole parameter, the
 * intervals of each borehole that lie inside the given part of the unit (from and to in percent
 * of its thickness, measured from the top), as tab separated lines in a window.
 */
class ParameterQuabebexListener implements ActionListener {
	final GeologicalUnit owner;
	ParameterQuabebexListener(GeologicalUnit owner) {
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
		String range = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Bereich in Prozent (von-bis)"), "0-100");
		if (range == null)
			return;
		double from = 0.0, to = 100.0;
		try {
			String[] parts = range.split("-");
			from = Double.parseDouble(parts[0].trim());
			to = Double.parseDouble(parts[1].trim());
		} catch (Exception ex) {
			return;
		}
		Vector results = wells.findIntervals(name.toString(), owner.boundaryBuilder, from, to);
		JTextArea text = new JTextArea();
		text.append("x\ty\tthickness\tbase\ttop\tinterval\toverlap\t" + name + "\n");
		for (int i = 0; i < results.size(); i++)
			text.append(results.get(i) + "\n");
		JFrame frame = new JFrame(owner.getName() + " : " + name);
		frame.getContentPane().add(new JScrollPane(text), BorderLayout.CENTER);
		frame.setSize(600, 400);
		frame.setVisible(true);
	}
}
