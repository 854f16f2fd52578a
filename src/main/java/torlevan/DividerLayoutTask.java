/*
 * Queued by ViewerWindow with invokeLater, it re-applies the three split-pane divider proportions
 * once the viewer is on screen, then revalidates and repaints the window.
 */
package torlevan;

import javax.swing.JSplitPane;

class DividerLayoutTask
	implements Runnable
{
	final ViewerWindow window;
	private final JSplitPane leftSplit;
	private final JSplitPane rightSplit;
	private final JSplitPane topSplit;

	DividerLayoutTask(ViewerWindow window,
		JSplitPane leftSplit,
		JSplitPane rightSplit,
		JSplitPane topSplit)
	{
		this.window = window;
		this.leftSplit = leftSplit;
		this.rightSplit = rightSplit;
		this.topSplit = topSplit;
	}
	/**
	 * Applies the final proportional divider positions after the window is laid out.
	 */
	public void run() {
		leftSplit.setDividerLocation(0.60);
		rightSplit.setDividerLocation(0.79);
		topSplit.setDividerLocation(0.25);
		// Revalidate before repaint so the new divider positions are laid out before they are
		// drawn.
		window.revalidate();
		window.repaint();
	}
}
