/*
 * Asks for a preferred point distance and passes it, with the selected node id and index, to the
 * line's smoothLines. It then rebuilds the line and refreshes the canvas and the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class SmoothLineListener implements ActionListener {

	LineEditorPanel owner;

	SmoothLineListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String nodeId = (String) (owner.selectedNodes.get(owner.selectedPointIndex));
		String result = JOptionPane.showInputDialog(MainApp.mainFrame,
				MainApp.localize("Bevorzugte Punkt-Distanz") + " :",
				MainApp.localize("Linien glaetten"), JOptionPane.QUESTION_MESSAGE);
		if (result != null) {
			try {
				double distance = Double.parseDouble(result);
				((ProfileEditor) owner.selectedLine).smoothLines(distance, nodeId, owner.selectedPointIndex);
				// limitedUpdate is saved, forced to true for the rebuild and then put back, so the
				// value that other code sees survives this action.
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
