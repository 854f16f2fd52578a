package app.quabebex;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closing the drill-log settings dialog by its window frame counts as Cancel: the saved settings
 * are restored.
 */
class DialogCloseListener extends WindowAdapter
{
	final BoreProfileDialog dialog;

	DialogCloseListener(BoreProfileDialog d)
	{
		dialog = d;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		dialog.cancelState = "Canceld";
		dialog.loadSettings(dialog.savedSettings);
		dialog.setVisible(false);
	}
}
