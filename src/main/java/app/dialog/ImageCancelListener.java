/*
 * Records a canceled outcome on the image save dialog and hides it.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageCancelListener implements ActionListener {
	final ImageSaveDialog2 dialog;

	ImageCancelListener(ImageSaveDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Same "Canceld" spelling as the other dialogs' results.
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
