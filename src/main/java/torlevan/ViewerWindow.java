/*
 * Opens a viewer dialog over the main frame at 85 by 90 percent of the default screen. It creates
 * the torlevan plot, control, settings and distribution panels, links each to the others and
 * arranges them in nested split panes. The dialog is made visible before the DividerLayoutTask is
 * queued, because proportional divider locations only take effect once a split pane is on screen.
 */
package torlevan;

import app.MainApp;
import app.render.ImageLoader;

import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.JDialog;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ViewerWindow
	extends JDialog
{
	private final TorlevanPanel2 plotPanel;
	private final TorlevanDialog controlPanel;
	private final TorlevanPanel settingsPanel;
	/**
	 * Self reference that ViewerWindowListener uses to hide this window.
	 */
	final ViewerWindow window;
	private String cancelText = "Canceld";

	public ViewerWindow(Frame parent, String title)
	{
		super(parent,title);
		GraphicsEnvironment environment =
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = environment.getDefaultScreenDevice();
		// A 1920 by 1080 display mode gives 1632 by 972.
		int width = (int)(0.85  * device.getDisplayMode().getWidth());
		int height = (int)(0.9  * device.getDisplayMode().getHeight());
		setSize(width,height);
		window = this;
		ViewerWindowListener listener = new ViewerWindowListener(this);
		addWindowListener(listener);
		setLocationRelativeTo(MainApp.mainFrame);
		setTitle(title);
		setIconImage(ImageLoader.loadImage(MainApp.classPath, "images/3DDESIGN.GIF", this));
		plotPanel = new TorlevanPanel2();
		controlPanel = new TorlevanDialog();
		settingsPanel = new TorlevanPanel();
		distributionPlot = new DistributionPlot();
		controlPanel.setTorlevanPlot(plotPanel);
		controlPanel.setSettingsPanel(settingsPanel);
		controlPanel.setPlot(distributionPlot);
		settingsPanel.setController(controlPanel);
		settingsPanel.setResultHandler(plotPanel);
		plotPanel.setListener(controlPanel);
		distributionPlot.setController(settingsPanel);
		distributionPlot.setMainWindow(controlPanel);
		settingsPanel.setPlot(distributionPlot);
		// Dialog Split Panes
		JSplitPane topSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		JSplitPane rightSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		JSplitPane leftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		// Left column: control panel over distribution plot; right column: plot over settings;
		// topSplit puts the two columns side by side.
		rightSplit.setTopComponent(plotPanel);
		rightSplit.setBottomComponent(settingsPanel);
		rightSplit.setContinuousLayout(true);
		rightSplit.setOneTouchExpandable(false);
		rightSplit.setDividerLocation(0.80);
		// Resize weights keep the proportions when the window is resized; here extra space is
		// split 80/20 between top and bottom.
		rightSplit.setResizeWeight(0.80);
		leftSplit.setTopComponent(controlPanel);
		leftSplit.setBottomComponent(distributionPlot);
		leftSplit.setContinuousLayout(true);
		leftSplit.setOneTouchExpandable(false);
		leftSplit.setDividerLocation(0.60);
		leftSplit.setResizeWeight(0.60);
		topSplit.setLeftComponent(leftSplit);
		topSplit.setRightComponent(rightSplit);
		topSplit.setContinuousLayout(true);
		topSplit.setOneTouchExpandable(false);
		add(topSplit);
		topSplit.setDividerLocation(0.25);
		topSplit.setResizeWeight(0.25);
		setVisible(true);
		SwingUtilities.invokeLater(new DividerLayoutTask
			(this,leftSplit,rightSplit,topSplit));
	}
	private final DistributionPlot distributionPlot;
}
