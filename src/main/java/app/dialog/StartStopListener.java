/*
 * Drives a CalculationDialog through one button whose exact label picks the action. START hides
 * Cancel, relabels the button EXIT, calls calculate and re-enables the button. EXIT sets status
 * "OK" and hides the dialog.
 */
package app.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StartStopListener	implements ActionListener	{
	final CalculationDialog owner;
	StartStopListener		(final CalculationDialog _owner )
	{

		owner=_owner;
	}


	public void	actionPerformed(ActionEvent	ae)	{

		if( owner.startButton.getText().compareTo("START")==0)	{
			owner.cancelButton.setEnabled(false);
			owner.cancelButton.setVisible(false);
			owner.startButton.setEnabled(false);
			owner.startButton.setText("EXIT");
			owner.calculate();
			owner.startButton.setEnabled(true);
		}
		else if( owner.startButton.getText().compareTo("EXIT")==0)	{
			owner.status="OK";
			owner.setVisible(false);
		}

	}
}
