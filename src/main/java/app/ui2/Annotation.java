package app.ui2;

import java.awt.geom.Point2D;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.MainApp;

/**
 * A marker set by the section check at a position of the section (distance along the section,
 * elevation). Each setDescription call adds a line to its text; activate shows the text in a
 * small window, and refresh brings an open window up to date with the text.
 */
public class Annotation {

	private final Point2D.Float position;

	private final Vector lines = new Vector();

	private JDialog window = null;

	private JTextArea textArea = null;

	public Annotation(float x, float y) {
		position = new Point2D.Float(x, y);
	}

	public void setDescription(String text) {
		lines.add(text);
	}

	public Point2D.Float getPosition() {
		return position;
	}

	public void activate() {
		if (window == null) {
			window = new JDialog(MainApp.mainWindow, MainApp.localize("Pruefung"), false);
			textArea = new JTextArea(8, 40);
			textArea.setEditable(false);
			window.getContentPane().add(new JScrollPane(textArea));
			window.pack();
			window.setLocationRelativeTo(MainApp.mainWindow);
		}
		refresh();
		window.setVisible(true);
	}

	public void refresh() {
		if (textArea != null) {
			StringBuffer text = new StringBuffer();
			for (int i = 0; i < lines.size(); i++)
				text.append((String) lines.get(i)).append('\n');
			textArea.setText(text.toString());
		}
	}
}
