package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.MainApp;
import image.JarImageLoader;

/**
 * Modal dialog for saving a view as an image: the file (svg, png or jpg) and the scale factor of
 * the image. OK is enabled once a file has been chosen, and accepts only a number as scale.
 * Callers read getResult, getScale and getFilePath after openDialog returns.
 */
public class ImageSaveDialog2 extends JDialog {

	/**
	 * "OK" after a valid OK, otherwise "Canceld".
	 */
	String result = "Canceld";

	String filePath = null;

	JTextField pathField;

	JTextField valueField;

	JButton okButton;

	private JButton cancelButton;

	private JButton fileButton;

	Frame owner;

	public ImageSaveDialog2(Frame owner, String title) {
		super(owner, title);
		this.owner = owner;
		addWindowListener(new CloseImageDialogListener(this));
		setModal(true);
		toFront();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(layout);
		c.anchor = GridBagConstraints.WEST;
		c.insets = MainApp.borderInsets;

		ImageIcon openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath, "images/OPEN.GIF", this));
		fileButton = new JButton(openIcon);
		fileButton.setToolTipText(MainApp.localize("Bilddatei auswaehlen"));
		fileButton.setHorizontalTextPosition(SwingConstants.CENTER);
		fileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		fileButton.addActionListener(new ImageSaveListener(this));
		c.gridwidth = 1;
		getContentPane().add(fileButton, c);

		pathField = new JTextField("-", 20);
		pathField.setEditable(false);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(pathField, c);

		JLabel valueLabel = new JLabel(MainApp.localize(scaleLabel()));
		valueLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(valueLabel, c);

		valueField = new JTextField("1", 8);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(valueField, c);

		addOptions(c);

		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(new ImageOkListener(this));
		okButton.setEnabled(false);
		c.gridwidth = 1;
		getContentPane().add(okButton, c);

		cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(new ImageCancelListener(this));
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(cancelButton, c);

		pack();
		setSize(getWidth() + 20, getHeight() + 20);
		setResizable(false);
	}

	/**
	 * Text of the scale row.
	 */
	String scaleLabel() {
		return "Masstab (m pro Pixel)";
	}

	/**
	 * Further rows placed above the buttons; none here.
	 */
	void addOptions(GridBagConstraints c) {
	}

	public String getResult() {
		return result;
	}

	/**
	 * The value of the scale field; 1e32 when it holds no number.
	 */
	public float getScale() {
		try {
			return Float.parseFloat(valueField.getText().trim());
		} catch (NumberFormatException e) {
			return 1.0E32f;
		}
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * Each opening starts as cancelled and without a file, and blocks until the dialog is hidden.
	 */
	public void openDialog() {
		result = "Canceld";
		filePath = null;
		pathField.setText("-");
		okButton.setEnabled(false);
		setLocationRelativeTo(MainApp.mainFrame);
		setVisible(true);
	}
}
