/*
 * Asks for a maximum point distance and passes it, with the selected node id and index, to the
 * line's densifyLines. It then rebuilds the line with MainApp.limitedUpdate temporarily true and
 * refreshes the canvas and the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class MaxDistanceListener implements ActionListener {

	LineEditorPanel owner;

	MaxDistanceListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String nodeId = (String) (owner.selectedNodes.get(owner.selectedPointIndex));
		String result = JOptionPane.showInputDialog(MainApp.mainFrame,
				MainApp.localize("Maximale Punkt-Distanz") + " :",
				MainApp.localize("Eingabe der maximalen Punktdistanz"), JOptionPane.QUESTION_MESSAGE);
		// A cancelled dialog returns null and leaves the line untouched.
		if (result != null) {
			try {
				double distance = Double.parseDouble(result);
				((ProfileEditor) owner.selectedLine).densifyLines(distance, nodeId, owner.selectedPointIndex);
				// The earlier limitedUpdate value is saved here and written back right after
				// rebuild.
				boolean limitedUpdate = MainApp.limitedUpdate;
				MainApp.limitedUpdate = true;
				owner.selectedLine.rebuild();
				MainApp.limitedUpdate = limitedUpdate;
				owner.lineView.getProfileCanvas().lineCoords = -1;
				owner.lineView.getProfileCanvas().recalculate();
				owner.lineView.getProfileCanvas().repaint();
				owner.rebuildPopupMenu();
			} catch (NumberFormatException ex) {
				System.out.println(MainApp.localize("Fehlerhafte Zahleneingabe"));
			}
		}
	}

}
