package app.quabebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel of the LAS-log settings dialog: closes it with "Canceld", the columns unchanged.
 */
class CancelListener2 implements ActionListener
{
	final LogSettingsDialog dialog;

	CancelListener2(LogSettingsDialog d)
	{
		dialog = d;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
