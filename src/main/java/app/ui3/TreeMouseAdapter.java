/*
 * Handles mouse input on the owner's object tree. On release it finds the node under the pointer.
 * A single right click or popup trigger stores that node in owner.pendingNode and opens the node's
 * menu, whose listeners act on it. A single left click toggles visibility, and a double click
 * toggles visibility, refreshes the controller and activates the node's object. Entering the tree
 * sets the owner's cursor.
 */
package app.ui3;

import app.MainApp;
import profile.ContourLayer;
import profile.ProfileEditor;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeMouseAdapter extends MouseAdapter {

	ObjectTreePanel owner;

	TreeMouseAdapter(ObjectTreePanel owner) {
		this.owner = owner;
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		owner.setCursor(owner.cursor);
	}

	/**
	 * Presses are ignored; all handling, including the popup trigger check, happens on release.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		TreePath path = owner.tree.getPathForLocation(me.getX(), me.getY());
		// Only click counts 1 and 2 are handled; a click on empty space gives a null path and is
		// ignored.
		if (me.getClickCount() == 1) {
			if (me.isPopupTrigger() || me.getButton() == MouseEvent.BUTTON3) {
				if (path != null) {
					Object o = path.getLastPathComponent();
					if (o instanceof DefaultMutableTreeNode) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
						Object s = node.getUserObject();
						if (s instanceof TreeNodeData) {
							TreeNodeData nodeData = (TreeNodeData) s;
							// pendingNode is set before the menu is shown, so the actions chosen
							// from that menu see this node.
							owner.pendingNode = node;
							nodeData.showMenu((Component) me.getSource(), me.getX(), me.getY());
						}
					}
				}
			} else if (path != null) {
				Object o = path.getLastPathComponent();
				if (o instanceof DefaultMutableTreeNode) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
					Object s = node.getUserObject();
					if (s instanceof TreeNodeData) {
						TreeNodeData nodeData = (TreeNodeData) s;
						// In view mode 4, a click on a profile editor or contour layer only
						// switches it on, never off, and then refreshes the controller. Other
						// objects toggle both ways and also repaint the view and all main-window
						// views.
						if (owner.viewMode == 4) {
							if (nodeData.getObject() instanceof ProfileEditor || nodeData.getObject() instanceof ContourLayer) {
								if (!nodeData.isVisible()) {
									nodeData.toggleVisible();
									owner.controller.refresh();
								}
							} else {
								nodeData.toggleVisible();
								owner.repaintView();
								MainApp.mainWindow.refreshAllViews();
							}
						} else {
							nodeData.toggleVisible();
							owner.controller.refresh();
						}
					}
				}
			}
		} else if (me.getClickCount() == 2 && path != null) {
			Object o = path.getLastPathComponent();
			if (o instanceof DefaultMutableTreeNode) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) o;
				Object s = node.getUserObject();
				if (s instanceof TreeNodeData) {
					TreeNodeData nodeData = (TreeNodeData) s;
					// A double click on a node whose data has no object does nothing.
					if (nodeData.getObject() != null) {
						nodeData.toggleVisible();
						owner.controller.refresh();
						nodeData.getObject().activate();
					}

				}
			}
		}
	}

}
