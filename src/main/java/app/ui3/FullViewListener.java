/*
 * Toolbar action that calls fitView on the owning drill-log pane's canvas to show the full view.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FullViewListener implements ActionListener
{
	final DrillLogPane owner;

	FullViewListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		this.owner.canvas.fitView();
	}
}
