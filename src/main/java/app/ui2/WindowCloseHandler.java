package app.ui2;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseHandler extends WindowAdapter
{
	final MetadataEditor owner;

	WindowCloseHandler(final MetadataEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void windowClosing(final WindowEvent e)
	{
		owner.copyFieldsToRecord(); // first update internal data until last change
		owner.saveMetadata();
		if(owner.layer != null)	owner.layer.setMetadata(owner.record); // update information to base record
		owner.setVisible(false);
	} // end of method "windowClosing"
}
