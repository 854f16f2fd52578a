package app.quabebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.LogLayout;

/**
 * The Logs button of the drill-log settings dialog: edits the LAS-log columns of the settings in
 * the LAS-log settings dialog and keeps them when it closes with OK.
 */
class LogsListener implements ActionListener
{
	final BoreProfileDialog dialog;

	LogsListener(BoreProfileDialog d)
	{
		dialog = d;
	}

	public void actionPerformed(ActionEvent e)
	{
		dialog.storeSettings();
		LogLayout settings = dialog.getSettings();
		if (settings.logSettings != null)
			dialog.logDialog.showColumns(settings.logSettings);
		dialog.logDialog.display();
		if (dialog.logDialog.getResult() == "OK")
			settings.logSettings = dialog.logDialog.getColumns();
	}
}
