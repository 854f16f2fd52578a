/*
 * Toolbar action that asks the drill-log canvas to undo its view back to the previous one.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RestoreViewListener implements ActionListener
{
	final DrillLogPane owner;

	RestoreViewListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		this.owner.canvas.undoView();
	}
}
