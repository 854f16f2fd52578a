/*
 * Asks for a maximum point distance and has the selected line's ProfileEditor connect lines for
 * the selected node id within that distance. It then rebuilds the line and redraws the canvas and
 * the popup menu.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class ConnectLinesListener implements ActionListener {

	LineEditorPanel owner;

	ConnectLinesListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String nodeId = (String) (owner.selectedNodes.get(owner.selectedPointIndex));
		String result = JOptionPane.showInputDialog(MainApp.mainFrame,
				MainApp.localize("Maximaler Punktabstand") + " :",
				MainApp.localize("Linien verbinden"), JOptionPane.QUESTION_MESSAGE);
		if (result != null) {
			try {
				double distance = Double.parseDouble(result);
				((ProfileEditor) owner.selectedLine).connectLines(distance, nodeId);
				// MainApp.limitedUpdate is forced to true only around rebuild and is then
				// restored, so the flag keeps its earlier value after this action.
				boolean limitedUpdate = MainApp.limitedUpdate;
				MainApp.limitedUpdate = true;
				owner.selectedLine.rebuild();
				MainApp.limitedUpdate = limitedUpdate;
				// lineCoords is reset to -1 before recalculate runs.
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
