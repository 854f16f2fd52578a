/*
 * Sets the legend gradient from the display options' low, mid and high colors over the layer's Z
 * range, then shows the frame.
 */
package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// TIN anzeigen.
class TinShowListener implements ActionListener {
	final TinViewObject layer;

	TinShowListener(TinViewObject layer) {
		this.layer = layer;
	}

	public void actionPerformed(ActionEvent aev) {
		layer.legendPanel.setGradient(
				layer.displayOptions.getGradientLowColor(), layer.displayOptions.getGradientMidColor(),
				layer.displayOptions.getGradientHighColor(), layer.bounds.minZ,
				layer.bounds.maxZ);
		layer.frame.setVisible(true);
	}
}
