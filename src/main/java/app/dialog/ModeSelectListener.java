/*
 * Makes the three display-mode check boxes of a GridOptionsDialog behave like radio buttons: each
 * click clears all three, then reselects the clicked box, so clicking the selected one keeps it
 * on.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ModeSelectListener implements ActionListener	{
	final GridOptionsDialog option_dialog;

	ModeSelectListener(final GridOptionsDialog newDialog)	{
	  option_dialog = newDialog;
	}


	public void actionPerformed (ActionEvent ae)	{
		option_dialog.heightCheckBox.setSelected(false);
		option_dialog.directionCheckBox.setSelected(false);
		option_dialog.gradientCheckBox.setSelected(false);
		((JCheckBox)ae.getSource()).setSelected(true);
	}
}
