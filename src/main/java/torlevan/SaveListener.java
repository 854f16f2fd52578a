/*
 * On the save button, asks for an output file and writes the grids only if a path was chosen.
 */
package torlevan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SaveListener implements ActionListener {
	final VelromexDialog dialog;

	SaveListener(VelromexDialog dialog) {
		this.dialog = dialog;
	}
    public void actionPerformed(ActionEvent event) {
        if (dialog.chooseSaveFile()) {
			dialog.saveGrid();
		}
    }
}
