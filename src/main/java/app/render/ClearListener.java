/*
 * Action listener that responds to any action by having the application's main window restore its
 * views.
 */
package app.render;

import app.MainApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Standard ActionListener um das Aufräumen zu realisieren
 *
 */
class ClearListener implements ActionListener
{
	
	final View3DWindow window;
	
	ClearListener(View3DWindow view3dwindow)
	{
		window = view3dwindow;
	}
	
	@Override
	public void actionPerformed(ActionEvent actionevent)
	{
		MainApp.mainWindow.restoreViews();
	}
}
