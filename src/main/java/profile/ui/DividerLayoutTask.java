package profile.ui;

import javax.swing.JSplitPane;

class DividerLayoutTask implements Runnable
{
	final ModelViewerDialog owner;

	private final JSplitPane topSplit;
	private final JSplitPane middleSplit;
	private final JSplitPane bottomSplit;

	DividerLayoutTask(ModelViewerDialog owner, JSplitPane topSplit, JSplitPane middleSplit, JSplitPane bottomSplit)
	{
		this.owner = owner;
		this.topSplit = topSplit;
		this.middleSplit = middleSplit;
		this.bottomSplit = bottomSplit;
	}

	/**
	 * Proportional divider locations depend on each pane's current size, so this must run after
	 * the panes have been laid out.
	 */
	@Override
	public void run()
	{
		this.topSplit.setDividerLocation(0.6);
		this.middleSplit.setDividerLocation(0.7);
		this.bottomSplit.setDividerLocation(0.25);
		this.owner.revalidate();
		this.owner.repaint();
	}
}
