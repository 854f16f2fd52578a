package app.quabebex;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * OK of the drill-log settings dialog (stores the settings, tells the listener and the layer and
 * closes) and of the LAS-log settings dialog (collects the columns and closes with "OK").
 */
class OkListener implements ActionListener
{
	final BoreProfileDialog dialog;
	final LogSettingsDialog logDialog;

	OkListener(BoreProfileDialog d)
	{
		dialog = d;
		logDialog = null;
	}

	OkListener(LogSettingsDialog d)
	{
		dialog = null;
		logDialog = d;
	}

	public void actionPerformed(ActionEvent e)
	{
		if (logDialog != null)
		{
			logDialog.collectColumns();
			logDialog.result = "OK";
			logDialog.setVisible(false);
			return;
		}
		dialog.storeSettings();
		dialog.cancelState = "OK";
		if (dialog.listener != null)
		{
			dialog.listener.apply();
		}
		if (dialog.callback != null)
		{
			dialog.callback.refresh();
		}
		dialog.setVisible(false);
	}
}
