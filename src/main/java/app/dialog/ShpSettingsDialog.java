/*
 * Modal settings dialog for a shapefile layer: object name, shapefile and legend paths, the legend
 * field list, outline and fill flags, a TIN or height-grid height reference, a standard color, a
 * profile bandwidth and 2D and 3D transparencies. Separate listener classes reach its
 * package-visible fields, while callers configure it through setters such as setFieldSource and
 * setSourceObjects, call showDialog or showObject, and read getResult and the getters once the
 * modal call returns. showObject reuses the same window to show an existing object with its source
 * and name locked.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;

import app.MainApp;
import app.ui2.ColorIcon;
import app.ui2.LegendPanel;
import app.ui2.RangeFieldValidator;
import contour.ShapeDataset;
import image.JarImageLoader;
import profile.Layer;
import profile.HeightGridLayer;
import profile.TinViewObject;

public class ShpSettingsDialog extends JDialog {

	JTextField bandwidthField = new JTextField(10);

	/**
	 * Starts as "Canceld" and is returned by getResult after the modal call.
	 */
	String result = "Canceld";

	/**
	 * Single-selection list of fieldSource's field names; holds only "-" until setFieldSource.
	 */
	JList fieldList;

	private RangeFieldValidator transparency2DHandler;

	/**
	 * getBandwidth reads this validator, not bandwidthField's text, whereas the transparency
	 * getters parse their fields directly.
	 */
	private RangeFieldValidator bandwidthHandler;

	JTextField shpPathField;

	JTextField legendPathField;

	LegendPanel legend = null;

	/**
	 * Replaced by "" at the end of the constructor; getName returns it and setFieldSource copies
	 * it into shpPathField.
	 */
	String filePath = "-";

	String[] fieldNames;

	JTextField objectNameField;

	JButton okButton;

	private JButton cancelButton;

	private JButton applyButton;

	Color currentColor;

	JButton colorButton;

	/**
	 * Gray unless setStandardColor changes it, which also redraws the color button's icon.
	 */
	Color standardColor = Color.GRAY;

	private Icon openIcon;

	private JButton shpButton;

	private JButton legendButton;

	Frame owner;

	/**
	 * Set only by updateSelection; null when no valid row of itemList is selected.
	 */
	private Layer selectedItem;

	/**
	 * Trimmed display names, index-aligned with items.
	 */
	private Vector itemLabels;

	String shapeDescription = "";

	JList itemList;

	JScrollPane itemScrollPane;

	/**
	 * Layers behind itemList's rows, rebuilt by each showDialog; null before the first one, so
	 * updateSelection needs showDialog to have run.
	 */
	private Vector items = null;

	private JLabel objectNameLabel;

	private JScrollPane fieldScrollPane;

	/**
	 * showObject reads its shape file, so setFieldSource must come before showObject.
	 */
	ShapeDataset fieldSource = null;

	/**
	 * Kept across showings so showDialog can reselect the same height reference by name, ignoring
	 * case.
	 */
	private String selectedItemName;

	Layer resultItem = null;

	private String numberText;

	JTextField transparency2DField = new JTextField(10);

	JTextField transparency3DField = new JTextField(10);

	JCheckBox outlineCheck;

	JCheckBox fillCheck;

	/**
	 * Only TinViewObject and HeightGridLayer entries become height reference choices.
	 */
	private Vector sourceObjects;

	public ShpSettingsDialog(Frame owner, String title) {
		super(owner, title);
		this.owner = owner;
		setLocationRelativeTo(owner);

		// Sets the icon on the owner frame, not on this dialog.
		owner.setIconImage(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/3DDESIGN.GIF", this));

		this.addWindowListener(new MainWindowListener(this));

		// Modal, so setVisible(true) in showDialog blocks until a listener hides the dialog.
		setModal(true);
		toFront();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(layout);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.insets = MainApp.borderInsets;

		objectNameLabel = new JLabel(MainApp.localize("Objektname"));
		objectNameLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(objectNameLabel, c);

		objectNameField = new JTextField(MainApp.localize("SHP"), 10);
		objectNameField.setEditable(true);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(objectNameField, c);

		c.gridwidth = 1;
		openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/OPEN.GIF", this));

		shpButton = new JButton(openIcon);
		shpButton.setToolTipText(MainApp.localize("SHP-Datei auswaehlen"));
		shpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		shpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		shpButton.addActionListener(createShpListener());
		shpButton.setVisible(true);
		getContentPane().add(shpButton, c);

		shpPathField = new JTextField("", 20);
		shpPathField.setEditable(false);
		layout.setConstraints(shpPathField, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(shpPathField, c);

		c.gridwidth = 1;
		openIcon = new ImageIcon(JarImageLoader.loadJarImage(MainApp.classPath,
				"images/OPEN.GIF", this));

		legendButton = new JButton(openIcon);
		legendButton.setToolTipText(MainApp
				.localize("Legendendatei auswaehlen"));
		legendButton.setHorizontalTextPosition(SwingConstants.CENTER);
		legendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		legendButton.addActionListener(createLegendListener());
		legendButton.setVisible(true);
		getContentPane().add(legendButton, c);

		legendPathField = new JTextField("", 20);
		legendPathField.setEditable(false);
		layout.setConstraints(legendPathField, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(legendPathField, c);

		JLabel fieldLabel = new JLabel(
				MainApp.localize("Feldname fuer Legende"));
		fieldLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(fieldLabel, c);

		// Placeholder "-" row until setFieldSource supplies real names.
		fieldNames = new String[1];
		fieldNames[0] = "-";
		fieldList = new JList(fieldNames);
		fieldList.setVisibleRowCount(3);
		fieldList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		fieldList.addListSelectionListener(createFieldSelectionListener());
		// Only sizes the cells: the list is as wide as this string.
		fieldList.setPrototypeCellValue("Das ist jetzt ein feldname mit");
		fieldScrollPane = new JScrollPane(fieldList);
		fieldScrollPane.setSize(20, 2);
		fieldScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		c.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(fieldScrollPane, c);

		// Added without constraints, so GridBagLayout uses those given by setConstraints just
		// above.
		getContentPane().add(fieldScrollPane);

		// Outline and fill
		c.gridwidth = 1;
		outlineCheck = new JCheckBox(MainApp.localize("Umrandungslinien malen"),
				true);
		outlineCheck.setToolTipText(MainApp
				.localize("Flaechenumrandung ein/aus-schalten"));
		outlineCheck.getModel().setRollover(false);
		outlineCheck.setForeground(new Color(0, 0, 0));
		getContentPane().add(outlineCheck, c);
		fillCheck = new JCheckBox(MainApp.localize("Flaechen fuellen"), true);
		fillCheck.setToolTipText(MainApp
				.localize("Flaechenfuellung ein/aus-schalten"));
		fillCheck.getModel().setRollover(false);
		fillCheck.setForeground(new Color(0, 0, 0));
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(fillCheck, c);

		// object list
		JLabel objectLabel = new JLabel(
				MainApp.localize("Hoehenbezug der SHP-Daten"));
		objectLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(objectLabel, c);

		itemLabels = new Vector();
		// Blank placeholder row until showDialog finds sources.
		itemLabels.add(new String("  "));
		itemList = new JList(itemLabels);
		itemList.setVisibleRowCount(3);
		itemList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemList.setPrototypeCellValue("Das ist jetzt ein feldname mit");
		itemScrollPane = new JScrollPane(itemList);
		itemScrollPane.getHorizontalScrollBar().setEnabled(true);
		itemScrollPane.setSize(20, 2);
		itemScrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
		c.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(itemScrollPane, c);
		getContentPane().add(itemScrollPane);

		// Created here but added after the color row, and GridBagLayout places these relative
		// components in the order they are added.
		JLabel bandwidthLabel = new JLabel(
				MainApp.localize("Bandbreite in Profil (-100 .. +100)"));

		JLabel colorLabel = new JLabel(MainApp.localize("Standard-Farbe"));
		colorLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(colorLabel, c);

		// set current foreground color
		currentColor = standardColor;
		// The icon shows the same gray that currentColor and standardColor start with.
		colorButton = new JButton(ColorIcon.colorIcon(standardColor));
		colorButton.setEnabled(true);
		colorButton.setVisible(true);
		colorButton.addActionListener(createColorListener());
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(colorButton, c);

		c.gridwidth = 1;
		bandwidthLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(bandwidthLabel, c);
		numberText = "1";
		bandwidthField = new JTextField(6);
		bandwidthField.setText(numberText);
		// Bounds match the label's -100 .. +100; the field starts at "1".
		bandwidthHandler = new RangeFieldValidator(-100.0, +100.0, 1.0);
		bandwidthField.addActionListener(bandwidthHandler);
		bandwidthField.addFocusListener(bandwidthHandler);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(bandwidthField, c);

		JLabel transparency2DLabel = new JLabel(MainApp
				.localize("Transparenz 2D (0..1)"));
		transparency2DLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(transparency2DLabel, c);
		numberText = "0";
		transparency2DField = new JTextField(6);
		transparency2DField.setText(numberText);
		transparency2DHandler = new RangeFieldValidator(0.0, 1.0, 0.0);
		transparency2DField.addActionListener(transparency2DHandler);
		transparency2DField.addFocusListener(transparency2DHandler);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(transparency2DField, c);

		JLabel transparency3DLabel = new JLabel(MainApp
				.localize("Transparenz 3D (0..1)"));
		transparency3DLabel.setForeground(new Color(0, 0, 0));
		c.gridwidth = 1;
		getContentPane().add(transparency3DLabel, c);
		numberText = "0";
		transparency3DField = new JTextField(6);
		transparency3DField.setText(numberText);
		// Kept local, unlike the 2D and bandwidth validators; getTransparency3D reads the text
		// field instead.
		RangeFieldValidator transparency3DHandler = new RangeFieldValidator(
				0.0, 1.0, 0.0);
		transparency3DField.addActionListener(transparency3DHandler);
		transparency3DField.addFocusListener(transparency3DHandler);
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(transparency3DField, c);

		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		c.gridwidth = 1;
		getContentPane().add(okButton, c);
		// Nothing in this class enables OK again.
		okButton.setEnabled(false);

		cancelButton = new JButton(MainApp.localize("Abbruch"));
		cancelButton.addActionListener(createCancelListener());
		c.gridwidth = 1;
		layout.setConstraints(cancelButton, c);
		getContentPane().add(cancelButton, c);

		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.addActionListener(createApplyListener());
		c.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(applyButton, c);
		getContentPane().add(applyButton, c);
		// Apply stays hidden until showObject swaps it in for Cancel.
		applyButton.setVisible(false);

		okButton.setEnabled(false);
		shpPathField.setText("-");
		filePath = "";

		pack();
		// Adds 20 pixels of slack to the packed size, e.g. 400x500 becomes 420x520, and then fixes
		// the size.
		this.setSize(getWidth() + 20, getHeight() + 20);
		this.setResizable(false);
	}

	public void setResultItem(Layer item) {
		resultItem = item;
	}

	private ActionListener createApplyListener() {
		return new RunActionListener(this);
	}

	private ActionListener createCancelListener() {
		return new CancelActionListener2(this);
	}

	/** stores the item selected in the height reference list */
	void updateSelection() {

		// Cleared first, so a missing or out-of-range selection leaves null; no listener is
		// attached to itemList in this class, so a new list selection reaches selectedItem only
		// when this method is called.
		selectedItem = null;
		// Example: with no TIN or grid sources, items is empty while the list may still show its
		// blank row at index 0, so index 0 fails the check.
		if (this.itemList.getSelectedIndex() > -1
				&& this.itemList.getSelectedIndex() < items.size()) {

			selectedItem = (Layer) items.get(itemList.getSelectedIndex());

			// Remembered for the name match in the next showDialog.
			selectedItemName = selectedItem.getName();
		}
	}

	public float getBandwidth() {
		// Narrows the validator's double to float.
		return (float) bandwidthHandler.getValue();
	}

	public void setBandwidth(float value) {
		// Updates validator and text together so getBandwidth and the field agree.
		bandwidthHandler.setValue(value);
		bandwidthField.setText(Float.toString(value));
	}

	public String getResult() {
		return result;
	}

	public Layer getSelectedItem() {
		return selectedItem;
	}

	public Color getStandardColor() {
		return standardColor;
	}

	/**
	 * Falls back to MainApp.getLegend() when no legend has been set.
	 */
	public LegendPanel getLegend() {
		if (legend == null) {
			return MainApp.getLegend();
		}
		return legend;
	}

	public void setStandardColor(Color col) {
		standardColor = col;
		colorButton.setIcon(ColorIcon.colorIcon(standardColor));
	}

	public void setLegend(LegendPanel temp) {
		// temp must not be null, since its legend name fills the path field.
		legend = temp;
		legendPathField.setText(legend.getLegendName());
	}

	/**
	 * Returns filePath, not a name set through setName.
	 */
	@Override
	public String getName() {
		return filePath;
	}

	public String getObjectName() {
		return objectNameField.getText();
	}

	public int getFieldIndex() {
		// No selection maps to 0, the same as selecting the first field.
		if (fieldList.getSelectedIndex() == -1) {
			return 0;
		}
		return fieldList.getSelectedIndex();
	}

	/** name of the selected legend field
	 */
	public String getSelectedField() {
		// Null when nothing is selected, and "-" before setFieldSource.
		return (String) fieldList.getSelectedValue();
	}

	public void selectField(String fieldName) {
		//select equal value and scroll
		if (fieldList != null) {
			// Same effect as selectFieldValue; per JList, a value absent from the list clears the
			// selection, after which getFieldIndex falls back to 0.
			fieldList.setSelectedValue(fieldName, true);
		}
	}

	/** 
	 * select equal value and scroll
	 */
	public void selectFieldValue(String fieldValue) {
		if (fieldList != null) {
			fieldList.setSelectedValue(fieldValue, true);
		}
	}

	private ListSelectionListener createFieldSelectionListener() {
		return new LayerSelectionListener2(this);
	}

	public ShapeDataset getFieldSource() {
		return fieldSource;
	}

	/** returns 2D transparency, 0 if the input is no number
	 */
	public float getTransparency2D() {
		float result = 0.0f;
		try {
			// No clamping here: "0.35" gives 0.35f, and "1.5" gives 1.5f if the field holds it.
			result = Float.parseFloat(transparency2DField.getText());
		} catch (NumberFormatException nfe) {
			result = 0.0f;
		}
		return result;
	}

	public void setTransparency2D(float value) {
		// Sets only the text; the getters parse it back.
		transparency2DField.setText(Float.toString(value));
	}

	public void setTransparency3D(float value) {
		transparency3DField.setText(Float.toString(value));
	}

	/** returns 3D transparency, 0 if the input is no number
	 */
	public float getTransparency3D() {
		float result = 0.0f;
		try {
			result = Float.parseFloat(transparency3DField.getText());
		} catch (NumberFormatException nfe) {
			result = 0.0f;
		}
		return result;
	}

	public boolean isOutline() {
		return outlineCheck.isSelected();
	}

	public void setOutline(boolean outline) {
		outlineCheck.setSelected(outline);
	}

	public boolean isFill() {
		return fillCheck.isSelected();
	}

	public void setFill(boolean fill) {
		fillCheck.setSelected(fill);
	}

	private ActionListener createOkListener() {

		return new OkActionListener2(this);
	}

	private ActionListener createColorListener() {

		return new PointColorListener(this);
	}

	/**
	 * Requires a non-null dataset. A dataset with no fields leaves the list empty, and
	 * setSelectedIndex(0) then selects nothing, so getSelectedField returns null.
	 */
	public void setFieldSource(ShapeDataset dataTable) {
		// Objekt aus dem die Felder fuer die Legende uebernommen werden

		fieldSource = dataTable;
		fieldNames = new String[fieldSource.getFieldNames()
				.size()];
		Vector fields = fieldSource.getFieldNames();
		for (int i = 0; i < fields.size(); i++) {
			fieldNames[i] = (String) fields.get(i);
		}
		fieldList.setListData(fieldNames);
		// Selecting row 0 also notifies the field selection listener.
		fieldList.setSelectedIndex(0);
		// Replaces the "-" shown after construction with filePath.
		shpPathField.setText(filePath);
	}

	private ActionListener createLegendListener() {

		return new LegendOpenListener(this);
	}

	private ActionListener createShpListener() {
		return new ShapeOpenListener(this);
	}

	public void setSourceObjects(Vector sourceObjects) {
		this.sourceObjects = sourceObjects;
	}

	/**
	 * Rebuilds items and itemLabels from sourceObjects, selects row 0 and then the row matching
	 * selectedItemName, and blocks in setVisible until the dialog is hidden. With no sources,
	 * items becomes empty but the list keeps its old rows.
	 */
	public void showDialog() {
		setLocationRelativeTo(MainApp.mainFrame);

		int selectedNameIndex = -1;

		items = new Vector();
		// add TIN and grid objects to the list
		if (sourceObjects != null && sourceObjects.size() > 0) {
			Vector itemNames = new Vector();

			for (int i = 0; i < sourceObjects.size(); i++) {

				if (sourceObjects.get(i) instanceof TinViewObject) {
					TinViewObject tin = (TinViewObject) sourceObjects.get(i);
					if (tin != null) {

						items.add(tin);
						itemNames.add(tin.getName());
					}
				} else if (sourceObjects.get(i) instanceof HeightGridLayer) {
					HeightGridLayer gridSheet = (HeightGridLayer) sourceObjects
							.get(i);
					if (gridSheet != null) {

						items.add(gridSheet);
						itemNames.add(gridSheet.getName());
					}
				}

			}
			itemLabels = new Vector();
			for (int i = 0; i < items.size(); i++) {
				Layer obj = (Layer) items.get(i);
				itemLabels.add(new String(obj.getName().trim()));
				if (selectedItemName != null) {
					// Compared ignoring case against the remembered name, so "Base" matches
					// "base".
					if (((String) itemLabels.get(i)).compareToIgnoreCase(
							selectedItemName) == 0) {
						// Later matches overwrite earlier ones, so with duplicate names the last
						// row wins.
						selectedNameIndex = i;
					}
				}
			}
			if (itemLabels.size() > 0) {
				itemList.setListData(itemLabels);
				// Row 0 gives a default selection when no remembered name matches.
				itemList.setSelectedIndex(0);
				itemList.validate();
			}

		}
		if (selectedNameIndex != -1) {
			itemList.setSelectedIndex(selectedNameIndex);
		}

		itemScrollPane.getHorizontalScrollBar().setEnabled(true);
		itemScrollPane.repaint();

		setVisible(true);

	}

	/**
	 * Locks the shapefile button, path and name, swaps Cancel for Apply and, for other shape
	 * types, also disables the drawing, bandwidth, height reference and transparency controls
	 * before showing the dialog. None of these changes are undone in this class, so a later
	 * showDialog on the same instance keeps them.
	 */
	public void showObject(String objectName) {
		// shows parameters of object

		shpButton.setEnabled(false);
		shpPathField.setEnabled(false);

		objectNameField.setEnabled(false);
		objectNameField.setText(objectName);
		cancelButton.setVisible(false);
		applyButton.setVisible(true);

		// only shape types 5 and 15 keep these settings editable
		if (getFieldSource().getShapeFile().getShapeType() != 5
				&& getFieldSource().getShapeFile().getShapeType() != 15) {
			outlineCheck.setEnabled(false);
			fillCheck.setEnabled(false);
			bandwidthField.setEnabled(false);
			itemScrollPane.setEnabled(false);
			itemList.setEnabled(false);
			transparency2DField.setEnabled(false);
			transparency3DField.setEnabled(false);
		}

		showDialog();

	}

}
