/*
 * OK button handler: sets the status to "OK", rebuilds the result image, notifies the edited layer
 * if there is one, and hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkListener2 implements ActionListener
{
	final MapDialog dialog;

	OkListener2(final MapDialog dialog) {
		this.dialog = dialog;
	}
	public void actionPerformed(final ActionEvent e) {
			dialog.status = "OK";
			dialog.processImage();
			if (dialog.mapObject!=null) dialog.mapObject.onSettingsChanged();
			dialog.setVisible(false);			

	}
}
