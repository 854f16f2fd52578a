package app.quabebex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the LAS-log settings dialog by its window frame counts as Cancel.
 */
class WindowCloseListener extends WindowAdapter
{
	final LogSettingsDialog dialog;

	WindowCloseListener(LogSettingsDialog d)
	{
		dialog = d;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		dialog.result = "Canceld";
		dialog.setVisible(false);
	}
}
