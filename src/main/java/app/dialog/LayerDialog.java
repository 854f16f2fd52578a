/*
 * Modal dialog for picking a layer by name from a combo box that starts with only "NN" and is
 * refilled from the GeologicalUnit entries of MainApp.layers whenever showDialog runs with a
 * project loaded and such layers present. The combo's selection listener copies the chosen entry
 * into selectedLayers, which getSelectedLayers returns; the OK and Cancel listeners set result and
 * hide the dialog, which ends the blocking setVisible call.
 */
package app.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

import app.MainApp;
import profile.GeologicalUnit;
import app.model2.TinModelBuilder;

public class LayerDialog extends JDialog {

	/**
	 * Not reset by showDialog or the close handler, so closing the window keeps whichever outcome
	 * the last button set.
	 */
	String result = "Canceld";

	private JLabel titleLabel;

	private JButton okButton;

	Frame owner;

	JComboBox layerCombo = null;

	private String selectedLayer = "NN";
	/**
	 * Null until the combo fires its first selection event.
	 */
	String[] selectedLayers;

	public LayerDialog(Frame owner, String title) {
		super(owner, title);
		this.owner = owner;
		// A global ToolTipManager setting, so every tooltip in the application becomes
		// heavyweight.
		ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
		this.addWindowListener(new LayerWindowListener(this));

		setModal(true);
		toFront();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		getContentPane().setLayout(layout);
		c.anchor = GridBagConstraints.NORTH;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = MainApp.borderInsets;

		titleLabel = new JLabel(MainApp
				.localize("LAS-Daten selektieren in Schichten")
				+ " :");

		titleLabel.setForeground(new Color(0, 0, 0));
		getContentPane().add(titleLabel, c);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		getContentPane().add(createLayerCombo(), c);
		okButton = new JButton(MainApp.localize("OK"));
		okButton.addActionListener(createOkListener());
		layout.setConstraints(okButton, c);
		c.gridwidth = 1;
		getContentPane().add(okButton, c);
		okButton.setEnabled(true);
		JButton cancel = new JButton(MainApp.localize("Abbruch"));
		cancel.addActionListener(createCancelListener());
		layout.setConstraints(cancel, c);
		getContentPane().add(cancel, c);

		pack();
	}

	private ActionListener createCancelListener() {
		return new LayerCancelListener3(this);
	}

	public String[] getSelectedLayers() {
		return selectedLayers;
	}

	JComboBox createLayerCombo() {
		Vector items = new Vector();

		items.add(new String("NN"));

		layerCombo = new JComboBox();
		for (int i = 0; i < items.size(); i++) {
			layerCombo.addItem(items.get(i));

		}

		layerCombo.setMaximumSize(new Dimension(200, 25));
		layerCombo.setPreferredSize(new Dimension(200, 25));
		// Registered after the "NN" item is added, so filling the combo here does not set
		// selectedLayers.
		layerCombo.addActionListener(new LayerSelectionListener3(this));
		layerCombo.setToolTipText(MainApp.localize("Auswahl der Schicht"));

		return layerCombo;
	}

	private ActionListener createOkListener() {
		return new LayerOkListener2(this);
	}

	public void refreshLayers() {
		if (layerCombo == null) {
			return;
		}
		if (TinModelBuilder.getProject() == null) {
			return;
		}

		// layernames of this project
		Vector layerNames = new Vector();
		for (int i = 0; i < MainApp.layers.size(); i++) {
			if (MainApp.layers.get(i) instanceof GeologicalUnit) {
				GeologicalUnit layer = (GeologicalUnit) MainApp.layers.get(i);

				layerNames.add(layer.getName());

			}
		}
		if (layerNames.size() == 0) {
			return;
		}
		// Read before removeAllItems, which drops the selection.
		String selectedName = (String) layerCombo.getSelectedItem();
		layerCombo.removeAllItems();
		// always the null layer
		layerCombo.addItem("NN");
		for (int i = 0; i < layerNames.size(); i++) {
			layerCombo.addItem(layerNames.get(i));
		}
		// Defaults to the first real layer; example: if "NN" was selected, no layer name matches
		// it, so the first layer stays selected and the "NN" choice is not kept.
		layerCombo.setSelectedItem(layerNames.get(0));
		for (int i = 0; i < layerNames.size(); i++) {

			if (selectedName.compareTo((String) layerNames.get(i)) == 0) {
				layerCombo.setSelectedItem(layerNames.get(i));
				selectedLayer = (String) layerNames.get(i);
				break;
			}

		}

	}

	/**
	 * Refresh comes before pack so the size fits the new names; the dialog then grows 10 pixels
	 * each way, e.g. 300x120 to 310x130, and setVisible blocks until a listener hides it.
	 */
	public void showDialog() {
		setLocationRelativeTo(MainApp.mainFrame);
		refreshLayers();

		okButton.setEnabled(true);
		pack();
		setPreferredSize(new Dimension(getWidth() + 10, getHeight() + 10));
		setSize(getWidth() + 10, getHeight() + 10);
		setVisible(true);

	}

}
