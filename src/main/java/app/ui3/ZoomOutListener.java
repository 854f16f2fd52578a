/*
 * Toolbar action that calls zoomOut on the owning drill-log pane's canvas.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomOutListener implements ActionListener
{
	final DrillLogPane owner;

	ZoomOutListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		this.owner.canvas.zoomOut();
	}
}
