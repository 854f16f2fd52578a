package torlevan;

import javax.swing.JSplitPane;

class DividerLayoutTask
	implements Runnable
{
	final ViewerWindow window;
	private final JSplitPane mainSplit;
	private final JSplitPane rightSplit;
	private final JSplitPane leftSplit;

	DividerLayoutTask(ViewerWindow window,
		JSplitPane mainSplit,
		JSplitPane rightSplit,
		JSplitPane leftSplit)
	{
		this.window = window;
		this.mainSplit = mainSplit;
		this.rightSplit = rightSplit;
		this.leftSplit = leftSplit;
	}
	/**
	 * Applies the final proportional divider positions to the panes as passed in, after the window
	 * is laid out.
	 */
	public void run() {
		mainSplit.setDividerLocation(0.60);
		rightSplit.setDividerLocation(0.79);
		leftSplit.setDividerLocation(0.25);
		window.revalidate();
		window.repaint();
	}
}
