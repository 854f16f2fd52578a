/*
 * Builds a non-modal dialog listing group names in a combo box, with OK and cancel buttons, and
 * reports the chosen name to a WeightingPanel. Names come from a map of name to integer.
 * showGroups refills the combo with the same filter, centres the dialog on the main frame, resizes
 * it and shows it. Because the dialog does not block, the choice arrives through
 * callback.setGroupName rather than a return value.
 */
package app.ui4;

import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import app.MainApp;

public class GroupSelectionDialog extends JDialog {
	JComboBox groupCombo = null;
	/**
	 * Becomes "OK" after the OK button and is "Canceld" at first and after cancel; closing the
	 * window leaves it unchanged.
	 */
	String result = "Canceld";
	private JLabel groupLabel;
	private JButton okButton;
	private JButton cancelButton;
	/**
	 * Receives the selected name on OK; if it is null, OK only sets result and hides the dialog.
	 */
	WeightingPanel callback = null;

public GroupSelectionDialog(String title, WeightingPanel weightPanel, HashMap groups) {
	setTitle(title);
	this.callback = weightPanel;
	
	javax.swing.ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
	
	java.awt.GridBagLayout gridBag = new java.awt.GridBagLayout();
	java.awt.GridBagConstraints constr = new java.awt.GridBagConstraints();
	
	addWindowListener(new DialogWindowListener(this));
	setModal(false);
	
	getContentPane().setLayout(gridBag);
	
	constr.anchor = java.awt.GridBagConstraints.NORTH;
	constr.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	constr.insets = MainApp.borderInsets;
	groupLabel = new JLabel(MainApp.localize("Auswahl der Geofaktorgruppe") + " :");
	groupLabel.setForeground(new java.awt.Color(0, 0, 0));
	getContentPane().add(groupLabel, constr);

	constr.anchor = java.awt.GridBagConstraints.WEST;
	constr.gridwidth = java.awt.GridBagConstraints.REMAINDER;
	
	groupCombo = new JComboBox();
	java.util.Set set = groups.keySet();
	Iterator it = set.iterator();
	while (it.hasNext()) {
		String groupName = (String)it.next();
		if ("".equals(groupName)) {
			continue;
		}
		int pos = (int)(groups.get(groupName));
		// Example: the map {"": 5, "Soil": 1, "Slope": 3} lists only Slope. The unboxing cast
		// throws if a value is null or not an Integer.
		if (pos < 2) {
			continue;
		}
		groupCombo.addItem(groupName);
	}
	getContentPane().add(groupCombo, constr);
	
	okButton = new JButton("OK");
	okButton.addActionListener(createOkListener());
	gridBag.setConstraints(okButton, constr);
	constr.gridwidth = 1;
    getContentPane().add(okButton, constr);
	okButton.setEnabled(true);

	cancelButton = new JButton(MainApp.localize("Abbruch"));
	cancelButton.addActionListener(createCancelListener());
	gridBag.setConstraints(okButton, constr);
	constr.gridwidth = 1;
    getContentPane().add(cancelButton, constr);
	cancelButton.setEnabled(true);
	
	pack();
	// Adds 10 pixels to the packed width and height as padding.
	this.setPreferredSize(new java.awt.Dimension(this.getWidth()+10, this.getHeight()+10));
	this.setSize(this.getWidth()+10, this.getHeight()+10);

	// JComboBox throws IllegalArgumentException here if every name was filtered out, as index 0
	// does not exist in an empty list.
	groupCombo.setSelectedIndex(0);
}

private ActionListener createOkListener() {
	return new OkListener(this);
}

private ActionListener createCancelListener() {
	return new CancelListener(this);
}

public void showGroups(HashMap groups) {
	groupCombo.removeAllItems();
	Set set = groups.keySet();
	Iterator it = set.iterator();
	while (it.hasNext()) {
		String groupName = (String)it.next();
		if ("".equals(groupName)) {
			continue;
		}
		int pos = (int)(groups.get(groupName));
		if (pos < 2) {
			continue;
		}
		groupCombo.addItem(groupName);
	}
	this.setLocationRelativeTo(MainApp.mainFrame);
	// Clearing the preferred size first lets pack measure the new items instead of the padded size
	// stored by the previous call.
	this.setPreferredSize(null);
	pack();
	this.setPreferredSize(new java.awt.Dimension(this.getWidth()+10, this.getHeight()+10));
	this.setSize(this.getWidth()+10, this.getHeight()+10);
	setVisible(true);
}
}
