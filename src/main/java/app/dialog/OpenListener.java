/*
 * Handles the open button. It asks the user for an image file, then looks for a matching world
 * file using three naming patterns tried in order, and stores the last candidate in
 * dialog.worldFilePath. The map name, path and OK button are filled in only when a world file
 * exists; otherwise an error message is shown and the OK button is left unchanged.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;

class OpenListener implements ActionListener 
{
	final MapDialog dialog;
	OpenListener(final MapDialog dialog) {
		this.dialog = dialog;
	}
	public void actionPerformed(final ActionEvent e)
	{
		String filterName, filterExtension;
		// These are parallel lists, so each label pairs with the extension at the same index.
		final Vector FilterNames = new Vector();
		final Vector FilterExtensions = new Vector();
		FileDialogs.resetSelection();

		filterName = MainApp.localize("Bilddatei *.gif");
		FilterNames.add(filterName);
		filterExtension = new String("gif");
		FilterExtensions.add(filterExtension);
		filterName = MainApp.localize("Bilddatei *.png");
		FilterNames.add(filterName);
		filterExtension = new String("png");
		FilterExtensions.add(filterExtension);
		filterName = MainApp.localize("Bilddatei *.bmp");
		FilterNames.add(filterName);
		filterExtension = new String("bmp");
		FilterExtensions.add(filterExtension);
		filterName = MainApp.localize("Bilddatei *.tif");
		FilterNames.add(filterName);
		filterExtension = new String("tif");
		FilterExtensions.add(filterExtension);
		filterName = MainApp.localize("Bilddatei *.jpg");
		FilterNames.add(filterName);
		filterExtension = new String("jpg");
		FilterExtensions.add(filterExtension);
		final String loadFileName = FileDialogs.openFile(MainApp.localize("Bild einlesen"),FilterNames, //
		FilterExtensions, dialog.owner);
		if (loadFileName!=null) 
		{
			// First candidate: the full name with w appended, such as map.tif giving map.tifw.
			dialog.worldFilePath = loadFileName+"w";
			File worldFileHandle = new File(dialog.worldFilePath);
			if (worldFileHandle.exists() == false)
			{
				filterName = FileNameUtils
						.getExtension(loadFileName);
				if (filterName != null)
				{
					// Variante tiffw
					dialog.worldFilePath = filterName.substring(0,
							filterName.length() - 1)
							+ "w";
					dialog.worldFilePath = FileNameUtils
							.replaceExtension(loadFileName,
									dialog.worldFilePath);
					worldFileHandle = new File(dialog.worldFilePath);
				}
			}
			// Variante tfw
			if (worldFileHandle.exists() == false)
			{
				filterName = FileNameUtils
						.getExtension(loadFileName);
				if (filterName != null) {
					// Third candidate, computed from the original name: the extension keeps its
					// first and last characters and gets w, so tif gives tfw and jpg gives jgw.
					dialog.worldFilePath = filterName.substring(0, 1)
							+ filterName.substring(2, filterName.length())
							+ "w";
					dialog.worldFilePath = FileNameUtils .replaceExtension(loadFileName,
									dialog.worldFilePath);
					worldFileHandle = new File(dialog.worldFilePath);
				}
			}
			// When no candidate exists, worldFilePath is still left holding the last one tried.
			if (worldFileHandle.exists())
			{
				dialog.mapNameField.setText(FileNameUtils.getBaseNameBefore(
						loadFileName, File.separator));
				dialog.imagePathField.setText(loadFileName);
				dialog.okButton.setEnabled(true);
			} else {
				JOptionPane.showMessageDialog(MainApp.mainFrame,
						MainApp.localize("World-File nicht vorhanden"),
						MainApp.localize("Karte kann nicht erstellt werden"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
