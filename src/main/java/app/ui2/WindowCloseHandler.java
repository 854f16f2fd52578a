package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter
{
	final ProjectWindow owner;

	WindowCloseHandler(final ProjectWindow owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(final WindowEvent e)
	{
		owner.copyFieldsToRecord(); // first update internal data until last change
		owner.saveMetadata();
		if(owner.source != null)	owner.source.setMetadata(owner.record); // update information to base record
		owner.setVisible(false);
	} // end of method "windowClosing"
}
