package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

// Top-Base bereinigen: removes the parts of the unit thinner than the given minimum thickness
class CleanupListener implements ActionListener {
	final GeologicalUnit owner;
	CleanupListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		String input = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Minimale Maechtigkeit"),
				MainApp.localize("Top-Base bereinigen"), JOptionPane.QUESTION_MESSAGE);
		if (input == null)
			return;
		try {
			double minThickness = Double.parseDouble(input.trim());
			MainApp.mainWindow.setBusy(true);
			owner.eraseSegment(minThickness);
			MainApp.mainWindow.setBusy(false);
			MainApp.mainWindow.refreshAllViews();
		} catch (NumberFormatException nf) {
			// invalid input is ignored
		}
	}
}
