package profile.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JOptionPane;

import app.MainApp;

class EditorWindowListener extends WindowAdapter
{
	final ModelViewerDialog owner;

	EditorWindowListener(ModelViewerDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// Without a document, closing asks for confirmation and then drops the project; with one,
		// the window is only hidden.
		if (this.owner.document == null)
		{
			if (JOptionPane.showConfirmDialog(MainApp.mainWindow,
					MainApp.localize("ACHTUNG: alle vorherigen Einstellungen gehen verloren. Wirklich schliessen") + "?!",
					MainApp.localize("Schliesse Profiltypen"),
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			{
				// Any answer but Yes, closing the box too, keeps the project and leaves the
				// dialog attached to the main window.
				return;
			}
			this.owner.project = null;
			this.owner.self.setVisible(false);
			MainApp.mainWindow.remove(this.owner.self);
		}
		else
		{
			this.owner.self.setVisible(false);
		}
	}
}
