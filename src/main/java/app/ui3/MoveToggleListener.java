/*
 * Toggles move mode on the drill-log canvas, setting mode 1 to turn it on and -1 to turn it off.
 */
package app.ui3;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveToggleListener implements ActionListener
{
	final DrillLogPane owner;

	MoveToggleListener(DrillLogPane drillLogPane)
	{
		this.owner = drillLogPane;
	}

	public void actionPerformed(ActionEvent arg0)
	{
		// The flag, the canvas mode and the button state change together, so they stay in step.
		if (this.owner.moveActive)
		{
			this.owner.canvas.setMode(-1);
			this.owner.moveActive = false;
			this.owner.moveButton.setSelected(false);
		}
		else
		{
			this.owner.canvas.setMode(1);
			this.owner.moveActive = true;
			this.owner.moveButton.setSelected(true);
		}
	}
}
