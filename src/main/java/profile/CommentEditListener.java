/*
 * Opens an input dialog filled with the layer's current description and stores the edited text
 * back.
 */
package profile;

import app.MainApp;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JOptionPane;

// Kommentar aendern: edits the comment (description) of the borehole profile layer
class CommentEditListener implements ActionListener {
	final BohrProfileLayer layer;
	CommentEditListener(BohrProfileLayer layer) {
		this.layer = layer;
	}
	public void actionPerformed(ActionEvent e) {
		Object comment = JOptionPane.showInputDialog(MainApp.mainWindow, MainApp.localize("Kommentar"),
				MainApp.localize("Kommentar aendern"), JOptionPane.QUESTION_MESSAGE, null, null, layer.getDescription());
		// showInputDialog returns null on cancel, which leaves the description as it was.
		if (comment != null)
			layer.setDescription(comment.toString());
	}
}
