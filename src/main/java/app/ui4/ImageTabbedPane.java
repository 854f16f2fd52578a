/*
 * Shows one GeofactorPanel tab per GridView and, through TabChangeListener, sends the selected
 * view's image to the dialog's detail panel. setItems copies the array and rebuilds every tab.
 */
package app.ui4;

import java.util.Vector;

import javax.swing.JTabbedPane;

import profile.GridView;

public class ImageTabbedPane extends JTabbedPane {
	private Vector tabData = null;
	protected Vector tabs = null;
	AppDialog context = null;
	boolean listening = true;
	/**
	 * Index of the tab last reported by TabChangeListener; it is reset to 0 after each rebuild.
	 */
	protected int selectedIndex = 0;

public ImageTabbedPane(AppDialog context) {
    this.context = context;
	addChangeListener(new TabChangeListener(this));
}

public void setItems(GridView[] items) {
	if (items == null) {
		return;
	}
	tabData = new Vector();
	for (int i = 0; i < items.length; i++) {
		tabData.add(items[i]);
	}
	rebuildTabs();
}

private void rebuildTabs() {
	tabs = new Vector();
	removeAll();
	// listening stays false during the rebuild, so TabChangeListener ignores the change events that
	// removeAll and add fire.
	listening = false;
	int len = tabData.size();
	for (int i = 0; i < len; i++) {
		// Null entries get no tab, so tab positions shift against array positions when the array
		// contains nulls.
		if (tabData.get(i) == null) {
			continue;
		}
		GeofactorPanel pan = new GeofactorPanel(context, (GridView)tabData.get(i));
		tabs.add(pan);
		add(pan, ((GridView)tabData.get(i)).getName());
		invalidate();
		repaint();
	}
	listening = true;
	selectedIndex = 0;
}
}
