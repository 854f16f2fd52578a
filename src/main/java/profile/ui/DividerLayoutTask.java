/*
 * Runnable that sets the three split panes' dividers to fixed fractions of their current size,
 * then revalidates and repaints the owning dialog so the new layout is drawn.
 */
package profile.ui;

import javax.swing.JSplitPane;

class DividerLayoutTask implements Runnable
{
	final ModelViewerDialog owner;

	private final JSplitPane leftSplit;
	private final JSplitPane rightSplit;
	private final JSplitPane mainSplit;

	DividerLayoutTask(ModelViewerDialog owner, JSplitPane leftSplit, JSplitPane rightSplit, JSplitPane mainSplit)
	{
		this.owner = owner;
		this.leftSplit = leftSplit;
		this.rightSplit = rightSplit;
		this.mainSplit = mainSplit;
	}

	@Override
	public void run()
	{
		this.leftSplit.setDividerLocation(0.6);
		this.rightSplit.setDividerLocation(0.7);
		this.mainSplit.setDividerLocation(0.25);
		this.owner.revalidate();
		this.owner.repaint();
	}
}
