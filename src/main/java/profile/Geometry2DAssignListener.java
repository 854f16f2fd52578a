/*
 * Lets the user pick one of the loaded Geometry2D layers by name and stores that name as the
 * unit's label.
 */
package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JOptionPane;

// Geometry2D anbinden: links one of the loaded Geometry2D layers to the unit by its name
class Geometry2DAssignListener implements ActionListener {
	final GeologicalUnit owner;
	Geometry2DAssignListener(GeologicalUnit owner) {
		this.owner = owner;
	}
	public void actionPerformed(ActionEvent e) {
		Vector names = new Vector();
		for (int i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof Geometry2DLayer)
				names.add(((Layer) MainApp.layers.get(i)).getName());
		}
		// With no Geometry2D layer loaded nothing is asked, and the dialog needs names.get(0) as
		// its default.
		if (names.size() == 0)
			return;
		Object choice = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Geometry2D anbinden"),
				owner.getName(), JOptionPane.QUESTION_MESSAGE, null, names.toArray(), names.get(0));
		// A cancelled dialog leaves the label unchanged.
		if (choice != null)
			owner.setLabel(choice.toString());
	}
}
