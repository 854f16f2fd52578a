/*
 * Builds a modal settings dialog for the drill point map. It offers a choice of label column,
 * three point colours each shown as an icon on its button, a numeric field, and a button that
 * opens a bore-profile settings helper. The helper's settings go in through setLogLayout and come
 * out through getLogLayout. Every button click goes to a small listener object built by a private
 * factory method and handed this dialog. Callers set values with the setters, call showDialog
 * (which blocks while the modal dialog is visible), then read the getters; refresh forwards to the
 * Layer registered with setListener, if there is one.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import app.LogLayout;
import app.MainApp;
import app.quabebex.BoreProfileDialog;
import app.listener.Observer;
import app.ui2.ColorIcon;
import app.ui2.RangeFieldValidator;
import image.JarImageLoader;
import profile.Layer;

public class DrillMapSettingsDialog extends JDialog implements ActionListener, Observer {

	/**
	 * Outcome flag, starting as "Canceld"; it is package-visible, so other classes in this package
	 * can change it.
	 */
	String result = "Canceld";
	JButton pointColorButton;
	JButton noLayerColorButton;
	JButton endDepthColorButton;
	/**
	 * Default colours: points are black, points without a layer description red, and points from
	 * the end depth on green, until the setters replace them.
	 */
	Color pointColor = new Color(000, 000, 000);
	Color noLayerColor = new Color(255, 0, 0);
	Color endDepthColor = new Color(0, 255, 0);
	private JLabel titleLabel;
	private JTextField sizeField;
	private RangeFieldValidator sizeVerifier;
	/**
	 * Set in the constructor to the starting colours; Color objects are immutable, so these keep
	 * those values even after the setters assign new ones to the working fields.
	 */
	Color pointColorRef;
	Color noLayerColorRef;
	Color endDepthColorRef;
	private final JComboBox fieldCombo = new JComboBox();
	private JButton okButton;
	private JButton cancelButton;
	private JButton applyButton;
	/**
	 * Stays null until setListener is called; refresh checks for null, so refreshing before
	 * registration does nothing.
	 */
	Layer callback = null;
	BoreProfileDialog helper = null;
	JDialog dialog;

	public DrillMapSettingsDialog(Frame owner, String title) {
		super(owner, title);
		this.addWindowListener(new CalculateListener(this));
		this.setModal(true);

		// The helper is created and configured before the layout is built: this dialog is
		// registered as its listener and its own OK button is hidden, so the helper's settings are
		// only read and written through setLogLayout and getLogLayout.
		helper = new BoreProfileDialog();
		helper.setListener(this);
		helper.hideOkButton();
		dialog = this;
		toFront();

		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(gridbag);
		c.anchor = GridBagConstraints.NORTH;
		// REMAINDER ends the row, so the title sits alone on the first row; later rows switch
		// between width 1 and REMAINDER to put two or three cells on each row.
		c.gridwidth = GridBagConstraints.REMAINDER;

		// Titel

		c.insets = MainApp.borderInsets;
		this.titleLabel = new JLabel(MainApp.localize("Einstellungen der Bohrpunktkarte"));
		this.titleLabel.setForeground(new Color(0, 000, 000));
		getContentPane().add(this.titleLabel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.insets = MainApp.borderInsets;

		JLabel profileLabel = new JLabel(MainApp.localize("Einstellung der Bohrprofile"));
		profileLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(profileLabel, c);

		ImageIcon profileIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/PLUS.GIF", this));
		JButton profileButton = new JButton(profileIcon);
		profileButton.setToolTipText(MainApp.localize("Bohrprofil Einstellungen"));
		profileButton.setHorizontalTextPosition(SwingConstants.CENTER);
		profileButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		profileButton.addActionListener(createProfileListener());
		profileButton.setVisible(true);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(profileButton, c);

		c.gridwidth = 1; // next-to-last in row
		JLabel fieldLabel = new JLabel(MainApp.localize("Spalte fuer die Beschriftung"));
		getContentPane().add(fieldLabel, c);
		c.gridwidth = GridBagConstraints.REMAINDER; // last on the row
		// populateFieldCombo fills and sizes the shared combo before it is added, so the combo's
		// preferred size is already fixed when the layout measures it.
		getContentPane().add(this.populateFieldCombo(fieldCombo), c);

		JLabel pointColorLabel = new JLabel(MainApp.localize("Farbe der Bohrpunkte"));
		pointColorLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(pointColorLabel, c);

		this.pointColorRef = this.pointColor;
		this.pointColorButton = new JButton(ColorIcon.colorIcon(pointColor));
		this.pointColorButton.setEnabled(true);
		this.pointColorButton.setVisible(true);
		this.pointColorButton.addActionListener(createPointColorListener());
		c.gridwidth = GridBagConstraints.REMAINDER; // last on the row
		getContentPane().add(this.pointColorButton, c);

		c.gridwidth = 1;
		JLabel pointColorAltLabel = new JLabel(
				MainApp.localize("Farbe der Bohrpunkte ohne Schichtbeschreibung"));
		pointColorAltLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(pointColorAltLabel, c);

		this.noLayerColorRef = this.noLayerColor;
		this.noLayerColorButton = new JButton(ColorIcon.colorIcon(noLayerColor));
		this.noLayerColorButton.setEnabled(true);
		this.noLayerColorButton.setVisible(true);
		this.noLayerColorButton.addActionListener(createNoLayerColorListener());
		c.gridwidth = GridBagConstraints.REMAINDER; // last on the row
		getContentPane().add(this.noLayerColorButton, c);

		JLabel lastLabel = new JLabel(MainApp.localize("Farbe der Bohrpunkte ab Endteufe :"));
		lastLabel.setForeground(new Color(0, 000, 000));
		c.gridwidth = 1;
		getContentPane().add(lastLabel, c);
		c.gridwidth = 1;

		 // This row has three cells: the label, this field (starting at "10"), and the colour
		 // button that ends the row with REMAINDER.
		 this.sizeField = new JTextField(6);
		 this.sizeField.setText("10");
		// The same validator object is registered for both Enter presses and focus changes, with
		// the bounds 0.000001 to 1000000 and the third argument 10 passed to it.
		this.sizeVerifier = new RangeFieldValidator(0.000001f, 1000000.0f, 10.0f);
		this.sizeField.addActionListener(sizeVerifier);
		this.sizeField.addFocusListener(sizeVerifier);
		c.gridwidth = 1;
		getContentPane().add(this.sizeField, c);

		this.endDepthColorRef = this.endDepthColor;
		this.endDepthColorButton = new JButton(ColorIcon.colorIcon(endDepthColor));
		this.endDepthColorButton.setEnabled(true);
		this.endDepthColorButton.setVisible(true);
		this.endDepthColorButton.addActionListener(createEndDepthColorListener());
		c.gridwidth = GridBagConstraints.REMAINDER; // last on the row
		getContentPane().add(this.endDepthColorButton, c);

		// ok- Button
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		c.gridwidth = 1;
		getContentPane().add(okButton, c);
		okButton.setEnabled(true);
		// Cancel- Button
		cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(this.createCancelListener());
		c.gridwidth = 1;
		gridbag.setConstraints(cancelButton, c);
		getContentPane().add(this.cancelButton, c);

		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.addActionListener(this.createApplyListener());
		c.gridwidth = GridBagConstraints.REMAINDER;
		gridbag.setConstraints(applyButton, c);
		getContentPane().add(applyButton, c);

		this.pack();
		// Pack gives the minimum size and this enlarges it by a quarter; for example, 400 by 240
		// becomes 500 by 300, and the int cast drops any fraction.
		this.setSize((int) (this.getWidth() * 1.25), (int) (this.getHeight() * 1.25));

	}

	/**
	 * Delegates to the helper, which holds the profile settings for this dialog.
	 */
	public void setLogLayout(LogLayout layout) {
		helper.loadSettings(layout);
	}

	private ActionListener createCancelListener() {
		return new DrillMapCancelListener(this);
	}

	@Override
	public void apply() {
		refresh();
	}

	/**
	 * Forwards to the registered Layer; without one set through setListener, nothing happens.
	 */
	public void refresh() {
		if (callback != null)
			this.callback.refresh();
	}

	private ActionListener createApplyListener() {
		return new RedrawListener(this);
	}

	public void setListener(Layer layer) {
		callback = layer;
	}

	public LogLayout getLogLayout() {
		return helper.getSettings();
	}

	public Color getPointColor() {
		return this.pointColor;
	}

	public Color getNoLayerColor() {
		return this.noLayerColor;
	}

	public Color getEndDepthColor() {
		return this.endDepthColor;
	}

	/**
	 * Parses the field text each time it is called; text that Float.parseFloat cannot read, such
	 * as an empty string, throws NumberFormatException to the caller.
	 */
	public float getSizeValue() {
		return Float.parseFloat(this.sizeField.getText());
	}

	/**
	 * A disabled combo reports -1, the same value JComboBox returns when nothing is selected, so
	 * callers cannot tell these two cases apart.
	 */
	public int getSelectedFieldIndex() {
		if (fieldCombo.isEnabled()) {
			return fieldCombo.getSelectedIndex();
		} else
			return -1;
	}

	/**
	 * Each colour setter stores the colour and rebuilds its button's icon, so it must run after
	 * the constructor has created the buttons.
	 */
	public void setPointColor(Color color) {
		this.pointColor = color;
		this.pointColorButton.setIcon(ColorIcon.colorIcon(this.pointColor));

	}

	public void setNoLayerColor(Color color) {
		this.noLayerColor = color;
		this.noLayerColorButton.setIcon(ColorIcon.colorIcon(this.noLayerColor));
	}

	public void setEndDepthColor(Color color) {
		this.endDepthColor = color;
		this.endDepthColorButton.setIcon(ColorIcon.colorIcon(this.endDepthColor));
	}

	/**
	 * Writes the float in Float.toString form; for example, 2.5f shows as "2.5" and 10f as "10.0".
	 */
	public void setSizeValue(float f) {
		this.sizeField.setText(Float.toString(f));
	}

	/**
	 * JComboBox rejects an index below -1 or at or past the item count with an exception; here
	 * that is caught and only a message is printed, so the selection stays unchanged. For example,
	 * index 0 on an empty combo lands here.
	 */
	public void setSelectedFieldIndex(int f) {
		try {
			fieldCombo.setSelectedIndex(f);
		} catch (Exception e) {
			System.out.println("No fields in drill log map defined");
		}
	}

	/**
	 * Adds the primary column names, then the alternative ones, skipping either array when it is
	 * null. With 3 primary and 2 alternative names, the alternatives get indices 3 and 4, which is
	 * what getSelectedFieldIndex and setSelectedFieldIndex count in.
	 */
	public JComboBox populateFieldCombo(JComboBox combo) {

		if (MainApp.bidColumns != null) {
			String[] tmpString = MainApp.bidColumns;
			for (int i = 0; i < tmpString.length; i++)
				combo.addItem(tmpString[i]);
		}
		if (MainApp.bidColumnsAlt != null) {
			String[] tmpString = MainApp.bidColumnsAlt;
			for (int i = 0; i < tmpString.length; i++)
				combo.addItem(tmpString[i]);
		}
		// All three sizes derive from the font size; for example, fontSize 12 gives 120 by 18
		// pixels. Setting the preferred size matters because GridBagLayout lays out by preferred
		// size.
		combo.setSize(new Dimension((int) (MainApp.fontSize * 10.0), (int) (MainApp.fontSize * 1.5)));
		combo.setMaximumSize(new Dimension((int) (MainApp.fontSize * 10.0), (int) (MainApp.fontSize * 1.5)));
		combo.setPreferredSize(new Dimension((int) (MainApp.fontSize * 10.0), (int) (MainApp.fontSize * 1.5)));
		combo.addActionListener(this);

		return combo;
	}

	private ActionListener createProfileListener() {
		return new ShowDialogListener(this);
	}

	private ActionListener createPointColorListener() {
		return new PointColorListener2(this);
	}

	private ActionListener createNoLayerColorListener() {
		return new PointAltColorListener(this);
	}

	private ActionListener createEndDepthColorListener() {
		return new PointThirdColorListener(this);
	}

	private ActionListener createOkListener() {
		return new OkListener4(this);
	}

	/**
	 * Re-centres on the main frame and resets the buttons for this use, with cancel hidden and
	 * apply shown; since the dialog is modal, setVisible(true) returns only once the dialog is
	 * hidden.
	 */
	public void showDialog() {
		this.setLocationRelativeTo(MainApp.mainFrame);
		okButton.setEnabled(true);
		cancelButton.setVisible(false);
		applyButton.setVisible(true);
		this.setVisible(true);
	}

	public void actionPerformed(ActionEvent arg0) {
	}
}
