/*
 * Shows a dialog where the user sets value conditions in a ConditionPanel and applies them to a
 * grid layer. Applying turns the conditions into a per-cell byte mask on the target's grid,
 * rebuilds the layer's SurfaceImage over that grid, and refreshes all views. actionPerformed
 * drives the flow: it saves and attaches the panel's selections, calls updateMask, rebuilds the
 * image for a HeightGridLayer or GridView target, then restores the selections. updateMask sets
 * autoSave, which each new SurfaceImage receives, so it must run before the images are built.
 */
package app.filter.ui;

import app.GeoFactorLayout;
import app.GridLayout2;
import app.MainApp;
import app.filter.FilterManager;
import contour.ElevationGrid;
import contour.SurfaceImage;
import profile.GridView;
import profile.HeightGridLayer;
import profile.Layer;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Dialog for masking grid layers by value conditions
 */
public class DimensionDialog extends JDialog implements ActionListener {
	private ConditionPanel conditionPanel = null;
	private JButton closeButton, applyButton;
	private Layer target = null;
	/**
	 * Passed to every SurfaceImage built on apply; updateMask sets it false when there are no
	 * conditions and true otherwise.
	 */
	private boolean autoSave = true;
	/**
	 * The apply path runs only while this is 3, and nothing here changes it.
	 */
	private int mode = 3;

	public DimensionDialog(final Frame owner, final String title, final Layer target) {
		super(owner, title);
		this.target = target;

		// Closing through the window frame disposes the dialog, while the close button below only
		// hides it.
		addWindowListener(new CloseWindowListener(this));

		final BorderLayout bo = new BorderLayout();
		getContentPane().setLayout(bo);
		// The panel gets a reference back to this dialog and is preset to type 3, the same value
		// as mode.
		conditionPanel = new ConditionPanel(false);
		conditionPanel.setDialog(this);
		conditionPanel.selectType(3);
		final JScrollPane scrollPane = new JScrollPane(conditionPanel,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		final JPanel buttonPanel = new JPanel();
		applyButton = new JButton(MainApp.localize("Uebernehmen"));
		applyButton.addActionListener(this);
		applyButton.setHorizontalTextPosition(SwingConstants.CENTER);
		applyButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		applyButton.setBorderPainted(true);
		buttonPanel.add(applyButton);

		closeButton = new JButton(MainApp.localize("Schliessen"));
		closeButton.addActionListener(this);
		closeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		closeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		closeButton.setBorderPainted(true);
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		// Only hides, so showDialog can show the same dialog again.
		if (e.getSource() == closeButton) {
			setVisible(false);
		}

		if (e.getSource() == applyButton) {
			// The selection saved here is put back by restoreSelection once the images have been
			// rebuilt.
			conditionPanel.saveSelection();
			conditionPanel.attachSelections();
			if (mode == 3) {
				// Must come first: it fills the mask and sets autoSave, and both feed the
				// SurfaceImage built below.
				updateMask();
				// The image takes the style's three colors, interval, transparency, shading and
				// type, plus the grid that now carries the new mask.
				if (target instanceof HeightGridLayer) {
					final GridLayout2 sg = ((HeightGridLayer)target).getStyle();
					final SurfaceImage sr = new SurfaceImage(sg.color1, sg.color2, sg.color3, sg.classInterval,
							sg.transparency2D, sg.shadingLevel, sg.type, ((HeightGridLayer)target).getGrid(), autoSave);
					((HeightGridLayer)target).setData(sr);
					((HeightGridLayer)target).refresh();
				}

				if (target instanceof GridView) {
					final GeoFactorLayout gs = ((GridView)target).getSettings();
					// The color map is used only when gs.useGradient is false and a map exists.
					// Otherwise the three-color ramp is used.
					if (gs.useGradient || gs.colorMap == null) {
						final SurfaceImage sr = new SurfaceImage(gs.minColor, gs.midColor, gs.maxColor, gs.classInterval,
								gs.transparency2D, gs.shadingLevel, gs.geoType, ((GridView)target).getGrid(), autoSave);
						((GridView)target).setGridResult(sr);
					} else {
						final SurfaceImage sr = new SurfaceImage(gs.colorMap, gs.transparency2D,
								((GridView)target).getGrid(), autoSave);
						((GridView)target).setGridResult(sr);
					}
				}

				conditionPanel.restoreSelection();
				// Runs after both image rebuilds so every view shows the new mask.
				MainApp.mainWindow.refreshAllViews();
			}
		}
	}

	public int getMode() {
		return mode;
	}

	public Layer getTarget() {
		return target;
	}

	public void showDialog() {
		setLocationRelativeTo(MainApp.mainFrame);
		toFront();
		setVisible(true);
	}

	/**
	 * Clears any old mask, then writes one byte per cell: 1 where the cell is kept and 0 where it
	 * is hidden, judged by a FilterManager at the cell's position and raw value.
	 */
	private void updateMask() {

		if (target instanceof GridView) {
			((GridView)target).getGrid().setMask((byte[])null);
		}

		if (target instanceof HeightGridLayer) {
			((HeightGridLayer)target).getGrid().setMask((byte[])null);
		}

		if (conditionPanel.getConditions().isEmpty()) { // show all if no condition set
			autoSave = false;
			return;
		}
		autoSave = true;
		final FilterManager vrf = new FilterManager();

		vrf.setConditions(conditionPanel.getConditions());
		vrf.invertSelection = conditionPanel.invertSelection;

		ElevationGrid grid = null;

		if (target instanceof GridView) {
			grid = ((GridView)target).getGrid();
		} else if (target instanceof HeightGridLayer) {
			grid = ((HeightGridLayer)target).getGrid();
		}

		// A target that is neither kind keeps the cleared mask.
		if (grid == null) {
			return;
		}
		// The mask has one byte per raw value, in the same row-major order.
		final byte data[] = new byte[grid.getRawValues().length];

		final int xCount = grid.getXCoords().length;
		final double delta = grid.getCellSize();
		final double minx = grid.getOriginX();
		final double miny = grid.getOriginY();
		double x1, x2, y1, y2;
		int dataIndex;
		boolean valid;
		int yindex = 0;

		for (dataIndex = 0; dataIndex < grid.getRawValues().length; dataIndex++) {
			// Example: with xCount 4, dataIndex 9 gives row 2 and column 1, so x is minx + delta
			// and y is miny + 2 * delta.
			yindex = dataIndex / xCount;

			x1 = minx + (dataIndex % xCount) * delta;
			// The cell is tested as a point, so both x values are equal and both y values are
			// equal.
			x2 = x1;
			y1 = miny + yindex * delta;
			y2 = y1;

			valid = vrf.matches(x1, x2, y1, y2, grid.getRawValues()[dataIndex]);

			// With invertSelection set, matching cells get 0 and all others get 1.
			if (!vrf.invertSelection) {
				if (valid) {
					data[dataIndex] = 1;
				} else {
					data[dataIndex] = 0;
				}
			} else {
				if (valid) {
					data[dataIndex] = 0;
				} else {
					data[dataIndex] = 1;
				}
			}
		}

		if (target instanceof GridView) {
			((GridView)target).getGrid().setMask(data);
		}

		if (target instanceof HeightGridLayer) {
			((HeightGridLayer)target).getGrid().setMask(data);
		}
	}
}
