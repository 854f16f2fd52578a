/*
 * Both focus handlers do the same work when focus moves either way, so typed abstract text is
 * committed to the record.
 */
package app.ui2;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Copies the abstract text into the record and revalidates its view when focus changes.
 */
class FocusRefreshListener implements FocusListener
{
	final MetadataEditor owner;

	FocusRefreshListener(final MetadataEditor owner)
	{
		this.owner = owner;
	}

	@Override
	public void focusGained(final FocusEvent e)
	{
		// While eventsEnabled is false, neither the record nor the layout is touched.
		if(!owner.eventsEnabled)
			return;
		owner.record.abstractText = owner.abstractArea.getText();
		// Revalidating both the area and its scroll pane lets the layout adjust to the new text.
		owner.abstractArea.revalidate();
		owner.abstractScroll.revalidate();
	}

	@Override
	public void focusLost(final FocusEvent e)
	{
		if(!owner.eventsEnabled)
			return;
		owner.record.abstractText = owner.abstractArea.getText();
		owner.abstractArea.revalidate();
		owner.abstractScroll.revalidate();
	}
}
