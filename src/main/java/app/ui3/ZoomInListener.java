/*
 * Toolbar action that calls zoomIn on the owning drill-log pane's canvas.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ZoomInListener implements ActionListener
{
	final DrillLogPane owner;

	ZoomInListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		this.owner.canvas.zoomIn();
	}
}
