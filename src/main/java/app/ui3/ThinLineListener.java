/*
 * Asks for a minimum point distance and gives it, with the selected node id and index, to the
 * line's thinLines. Afterwards the line is rebuilt, the canvas is recalculated and repainted, and
 * the popup menu is rebuilt.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class ThinLineListener implements ActionListener {

	LineEditorPanel owner;

	ThinLineListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String nodeId = (String) (owner.selectedNodes.get(owner.selectedPointIndex));
		String result = JOptionPane.showInputDialog(MainApp.mainFrame,
				MainApp.localize("Minimale Punkt-Distanz") + " :",
				MainApp.localize("Linien ausduennen"), JOptionPane.QUESTION_MESSAGE);
		if (result != null) {
			try {
				double distance = Double.parseDouble(result);
				((ProfileEditor) owner.selectedLine).thinLines(distance, nodeId, owner.selectedPointIndex);
				// rebuild runs with MainApp.limitedUpdate set to true, and the earlier value is
				// restored right after.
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
