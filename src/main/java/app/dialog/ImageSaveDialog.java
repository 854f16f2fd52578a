package app.dialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;

import app.MainApp;

/**
 * Image save dialog of the map: the scale row holds the cell size of the image in map units, or
 * the pixel size when the image is cut to the map boundary.
 */
public class ImageSaveDialog extends ImageSaveDialog2 {

	private JCheckBox boundaryBox;

	public ImageSaveDialog(Frame owner, String title) {
		super(owner, title);
	}

	@Override
	String scaleLabel() {
		return "Zellengroesse (Karteneinheiten)";
	}

	@Override
	void addOptions(GridBagConstraints c) {
		boundaryBox = new JCheckBox(MainApp.localize("Kartenbegrenzung"), false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(boundaryBox, c);
	}

	public boolean useMapBoundary() {
		return boundaryBox.isSelected();
	}

}
