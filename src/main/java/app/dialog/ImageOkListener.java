/*
 * Accepts the image save dialog only when its value field holds a number: a parsable value sets
 * result to OK and hides the dialog, and anything else shows a warning over the main window and
 * leaves the dialog open.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import app.MainApp;

class ImageOkListener implements ActionListener {
	final ImageSaveDialog2 dialog;

	ImageOkListener(ImageSaveDialog2 dialog) {
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// check parameter validity
		try {
			Double.parseDouble(dialog.valueField.getText().trim());
			dialog.result = "OK";
			dialog.setVisible(false);
		} catch (Exception ex) {
			JOptionPane
					.showMessageDialog(
							MainApp.mainWindow,
							dialog.valueField.getText().trim()
									+ "  "
									+ MainApp.localize("ist keine gueltige Zahl"),
							MainApp.localize("Bilderstellung nicht moglich"),
							JOptionPane.WARNING_MESSAGE);
			return;
		}

	}
}
