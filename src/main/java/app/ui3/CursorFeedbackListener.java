/*
 * Gives mouse feedback on the drill-log canvas. The owning pane shows a crosshair cursor while a
 * button is held and the default cursor otherwise. Entering the canvas sends the current log's
 * position and name to the main window's log view again.
 */
package app.ui3;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import app.MainApp;

class CursorFeedbackListener extends MouseAdapter
{
	final DrillLogPane owner;

	CursorFeedbackListener(DrillLogPane drillLogPane)
	{
		super();
		this.owner = drillLogPane;
	}

	public void mousePressed(MouseEvent event)
	{
		this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
	}

	public void mouseReleased(MouseEvent event)
	{
		this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	public void mouseEntered(MouseEvent event)
	{
		this.owner.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		// Skipped until a log has been shown, and while no main window exists.
		if ((this.owner.currentLog != null) && (MainApp.mainWindow != null)) MainApp.mainWindow.getSidePanel().getLogView().showDrillLog(this.owner.currentLog
			.getEasting(), this.owner.currentLog.getNorthing(), this.owner.currentLog.getElevation(), "Drill log : "
			+ this.owner.currentLog.getName());
	}
}
