/*
 * Apply button handler: rebuilds the dialog's result image from the current settings, then
 * refreshes the layer being edited.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ApplyListener2 implements ActionListener {

	final MapDialog dialog;

	ApplyListener2(final MapDialog dialog) {
		this.dialog = dialog;
	}
	
	public void actionPerformed(final ActionEvent e)
	{
			dialog.processImage();
			dialog.mapObject.refresh();
	}
}
