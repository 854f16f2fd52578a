package app.ui4;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Listener for resizing. Resets the display image from the source image.
 */
class ResizeListener extends ComponentAdapter {
	final PreviewPanel owner;

	ResizeListener(PreviewPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentResized(ComponentEvent e) {
		// The next paint scales from the original, not from an earlier scaled copy.
		owner.displayImage = owner.sourceImage;
	}

}
