/*
 * Asks for an offset in the Z direction and hands it, with the selected node id and index, to the
 * line's copyLine. The line is then rebuilt with MainApp.limitedUpdate temporarily true, and the
 * canvas and popup menu are refreshed.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;
import profile.ProfileEditor;

class OffsetZListener implements ActionListener {

	LineEditorPanel owner;

	OffsetZListener(LineEditorPanel owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String nodeId = (String) (owner.selectedNodes.get(owner.selectedPointIndex));
		String result = JOptionPane.showInputDialog(MainApp.mainFrame,
				MainApp.localize("Versatzbetrag in Z-Richtung") + " :",
				MainApp.localize("Eingabe des Versatzbetrags"), JOptionPane.QUESTION_MESSAGE);
		if (result != null) {
			try {
				// The parsed value, named distance here, is the offset that copyLine receives as
				// its first argument.
				double distance = Double.parseDouble(result);
				((ProfileEditor) owner.selectedLine).copyLine(
						distance, nodeId, owner.selectedPointIndex);
				// The flag is saved, forced to true for rebuild, and then restored to its earlier
				// value.
				boolean limitedUpdate = MainApp.limitedUpdate;
				MainApp.limitedUpdate = true;
				owner.selectedLine.rebuild();
				MainApp.limitedUpdate = limitedUpdate;
				owner.lineView.getProfileCanvas().lineCoords = -1;
				owner.lineView.getProfileCanvas().recalculate();
				owner.lineView.getProfileCanvas().repaint();
				owner.rebuildPopupMenu();
			} catch (NumberFormatException ex) {
				JOptionPane.showMessageDialog(MainApp.mainFrame, MainApp.localize("Fehlerhafte Zahleneingabe"));
			}

		}
	}

}
