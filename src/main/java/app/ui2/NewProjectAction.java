/*
 * Resets the editor to an empty metadata record once the user confirms. It then refills the form
 * and removes the metadata from the editor's layer, if there is one.
 */
package app.ui2;

import contour.MetadataRecord;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NewProjectAction implements ActionListener
{
	final MetadataEditor owner;

	NewProjectAction(final MetadataEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void actionPerformed(final ActionEvent e)
	{
		// Only the clear-all button can trigger the reset.
		if(e.getSource() != owner.clearAllButton)
			return; // ignore events from other sources

		if(owner.confirmClearAll())
		{
			owner.record = new MetadataRecord();
			owner.fillFieldsFromRecord();
			if(owner.layer != null)
				owner.layer.setMetadata((MetadataRecord) null);
		}
	}
}
