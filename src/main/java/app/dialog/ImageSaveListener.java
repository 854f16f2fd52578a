/*
 * Lets the user pick an image file to save as svg, png or jpg; a chosen path is stored in the
 * dialog's filePath, shown in its path field, and enables its OK button.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;
import app.ui2.FileDialogs;

class ImageSaveListener implements ActionListener {
	final ImageSaveDialog2 dialog;


	ImageSaveListener(ImageSaveDialog2 dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{

		Vector patterns = new Vector();;
		Vector descriptions = new Vector();
		FileDialogs.resetSelection();
		// Descriptions and patterns are parallel: entry i of each names the same file type, so
		// they must be added in pairs.
		descriptions.add(MainApp.localize("Vectorgraphik *.svg"));
		patterns.add(new String("svg"));
		descriptions.add(MainApp.localize("Bilddatei *.png"));
		patterns.add(new String("png"));
		descriptions.add(MainApp.localize("Bilddatei *.jpg"));
		patterns.add(new String("jpg"));

		String chosen = FileDialogs.saveFile(MainApp.localize("Bild speichern"),
									descriptions, patterns, dialog.owner);
		
		if(chosen!=null)
		{
			dialog.filePath = chosen;
			dialog.pathField.setText(dialog.filePath);
			dialog.okButton.setEnabled(true);
		}

	}


}
