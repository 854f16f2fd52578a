package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JOptionPane;

import app.MainApp;
import app.shapefile.ShapeFileReader;
import app.ui2.FileNameUtils;
import app.ui2.FileDialogs;
import contour.ShapeDataset;

class ShapeOpenListener implements ActionListener {

	final ShpSettingsDialog owner;

	ShapeOpenListener(ShpSettingsDialog owner) {
		this.owner = owner;
	}

	/**
	 * Loads a shapefile and fills the field list and dependent controls. filePath holds the
	 * chosen path, or null if nothing was chosen.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Vector descs = new Vector();
		Vector exts = new Vector();
		descs.add(new String(MainApp.localize("SHP-Datei *.shp")));
		exts.add(new String("SHP"));
		owner.filePath = FileDialogs.openFile(MainApp.localize("SHP-Datei einlesen"), descs, exts, owner.owner);
		if (owner.filePath != null) {
			// An unsupported file returns before any control changes, but filePath already
			// holds the rejected path.
			if (!ShapeFileReader.isSupported(owner.filePath)) {
				JOptionPane.showMessageDialog(owner.owner, MainApp.localize("Shape-Format wird nicht unterstuetzt"), "Shape-File : " + owner.filePath,
						JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		if (owner.filePath != null) {
			owner.objectNameField.setText(FileNameUtils.getBaseNameBefore(owner.filePath, File.separator));
			try {
				owner.fieldSource = new ShapeDataset(owner.filePath);
				// Copies the field names into an array for the list and selects the first one.
				// With no fields, index 0 is out of range and nothing is selected.
				owner.fieldNames = new String[owner.fieldSource.getFieldNames().size()];
				Vector tmp = owner.fieldSource.getFieldNames();
				for (int i = 0; i < tmp.size(); i++) {
					owner.fieldNames[i] = (String) (tmp.get(i));
				}
				owner.fieldList.setListData(owner.fieldNames);
				owner.fieldList.setSelectedIndex(0);

				// Outline, fill, band width, item list and transparency controls are disabled for
				// any type other than 5 or 15 and enabled again for a file of type 5 or 15.
				if (owner.getFieldSource().getShapeType() != 5 && owner.getFieldSource().getShapeType() != 15) {
					owner.outlineCheck.setEnabled(false);
					owner.fillCheck.setEnabled(false);
					owner.bandwidthField.setEnabled(false);
					owner.itemScrollPane.setEnabled(false);
					owner.itemList.setEnabled(false);
					owner.transparency2DField.setEnabled(false);
					owner.transparency3DField.setEnabled(false);

				} else {
					owner.outlineCheck.setEnabled(true);
					owner.fillCheck.setEnabled(true);
					owner.bandwidthField.setEnabled(true);
					owner.itemScrollPane.setEnabled(true);
					owner.itemList.setEnabled(true);
					owner.transparency2DField.setEnabled(true);
					owner.transparency3DField.setEnabled(true);
				}

			} catch (Exception ex) {
				// Any failure while reading warns and returns before the title and path field
				// are set from the path.
				JOptionPane.showMessageDialog(MainApp.mainFrame, MainApp.localize("SHP-Datei ungueltg"), owner.filePath, JOptionPane.WARNING_MESSAGE);
				return;
			}
		} else {
			// With no file chosen, "-" is shown in the path field and passed to getDescription in
			// place of null.
			owner.filePath = "-";
		}
		owner.shapeDescription = ShapeFileReader.getDescription(owner.filePath);
		owner.setTitle(MainApp.localize("SHP-Datei") + "  ->  " + owner.shapeDescription);
		owner.shpPathField.setText(owner.filePath);
	}
}
