/*
 * Holds the display state of one object-tree entry: label, tooltip, visibility and editing flags,
 * icons, and the layer it stands for. The owner panel's viewMode decides what showing or hiding
 * the entry does to that layer and which items setObject puts into the popup menu. The menu
 * actions created there keep a reference to this node and call back into applyVisibility,
 * setVisible and the owner panel.
 */
package app.ui3;

import app.MainApp;
import profile.BohrProfileLayer;
import profile.ContourLayer;
import profile.Fault;
import profile.Geometry2DLayer;
import profile.GeologicalUnit;
import profile.HeightGridLayer;
import profile.HorizontalSliceLayer2;
import profile.Layer;
import profile.ProfileEditor;
import profile.TinViewObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * TreeNodeData. holds information about a tree node and builds its popup
 * menu with the menu action listeners.
 */

public final class TreeNodeData {
	final ObjectTreePanel owner;
	private String label;
	private String tooltip;
	private Icon hiddenIcon;
	private Icon visibleIcon;
	private ImageIcon thumbnail;
	private JPopupMenu popupMenu;
	private boolean editing;
	private boolean visible;
	private DefaultMutableTreeNode treeNode;
	/**
	 * Layer shown by this entry; until setObject sets it, applyVisibility does nothing and
	 * showMenu skips the menu-state update.
	 */
	Layer object;
	/**
	 * Edit toggle item; setObject creates it only in view mode 2 for the listed layer types, and
	 * setEditing relies on it existing.
	 */
	JMenuItem editItem;
	TreeNodeData self;

	public TreeNodeData(ObjectTreePanel owner, String label, Icon visibleIcon, Icon hiddenIcon, JPopupMenu popupMenu,
			String tooltip) {
		this.owner = owner;
		editing = false;
		visible = true;
		object = null;
		treeNode = null;
		this.tooltip = null;
		self = null;
		thumbnail = null;
		// toString returns this padded label as the tree's display text; setLabel later stores its
		// argument without padding.
		this.label = label + "                              ";
		this.visibleIcon = visibleIcon;
		this.hiddenIcon = hiddenIcon;
		this.popupMenu = popupMenu;
		if (this.popupMenu != null)
			this.popupMenu.setLightWeightPopupEnabled(false);
		this.tooltip = tooltip;
		self = this;
	}

	public void setTreeNode(DefaultMutableTreeNode node) {
		treeNode = node;
	}

	/**
	 * Rebuilds the tooltip with a type prefix, e.g. a height grid named Base gets Grid: Base;
	 * other layers get the bare label.
	 */
	public void setLabel(String label) {
		this.label = label;
		tooltip = "";
		if (object instanceof HeightGridLayer)
			tooltip = "Grid: ";
		if (object instanceof TinViewObject)
			tooltip = "TIN: ";
		tooltip += label;
	}

	/**
	 * applyVisibility already sets the flag when a layer exists; the assignments here also cover a
	 * node without a layer. The tree is then repainted.
	 */
	public final void toggleVisible() {
		if (isVisible()) {
			applyVisibility(false);
			visible = false;
		} else {
			applyVisibility(true);
			visible = true;
		}
		owner.tree.treeDidChange();
	}

	public final boolean isEditing() {
		return editing;
	}

	/**
	 * Geological units with a level colour redraw the thumbnail from setObject on every call: the
	 * on or off switch image at y 10 and, to its right, a black-outlined colour swatch of the same
	 * size. Other entries return the visible or hidden icon.
	 */
	public final Icon getIcon() {
		if (object instanceof GeologicalUnit && ((GeologicalUnit) object).getLevelColor() != null) {
			Graphics g = thumbnail.getImage().getGraphics();
			final Color c = ((GeologicalUnit) object).getLevelColor();
			if (isVisible()) {
				g.drawImage(owner.switchImage, 0, 10, MainApp.mainWindow);
			} else {
				g.drawImage(owner.switchOffImage, 0, 10, MainApp.mainWindow);
			}
			g.setColor(c);
			g.fillRect(owner.switchImage.getWidth(null), 10, owner.switchImage.getWidth(null),
					owner.switchImage.getHeight(null));
			g.setColor(Color.BLACK);
			g.drawRect(owner.switchImage.getWidth(null), 10, owner.switchImage.getWidth(null),
					owner.switchImage.getHeight(null));
			g.dispose();
			return thumbnail;
		} else {
			if (isVisible())
				return visibleIcon;

			return hiddenIcon;
		}
	}

	public String getTooltip() {
		return tooltip;
	}

	public final Layer getObject() {
		return object;
	}

	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Maps show or hide onto the layer by view mode: 0 and 2 switch layer visibility, 3 locks or
	 * unlocks it, 4 switches preview. When showing in mode 0, it also asks the owner to hide the
	 * other entries.
	 */
	public final void applyVisibility(boolean state) {
		if (object != null) {
			if (state) {
				if (owner.viewMode == 0) {
					object.setVisible(true);
					owner.hideOtherEntries(this);
				}
				if (owner.viewMode == 3) {
					object.setLocked(true);
				}
				if (owner.viewMode == 2) {
					object.setVisible(true);
				}
				if (owner.viewMode == 4) {
					// Profile editors and contour layers make the owner hide its profile subtree
					// before their preview is switched on.
					if (object instanceof ProfileEditor || object instanceof ContourLayer)
						owner.hideTree(owner.profileNode);
					object.setPreview(true);
				}
				setVisible(true);
			} else {
				if (owner.viewMode == 0) {
					object.setVisible(false);
				}
				if (owner.viewMode == 3) {
					object.setLocked(false);
				}
				if (owner.viewMode == 2) {
					object.setVisible(false);
				}
				if (owner.viewMode == 4) {
					object.setPreview(false);
				}
				setVisible(false);
			}
		}
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public final void setObject(Layer object) {
		this.object = object;
		if (object instanceof GeologicalUnit) {

			// Three font sizes wide and two high, e.g. 36 by 24 pixels at font size 12.
			BufferedImage img = new BufferedImage(MainApp.fontSize * 3, MainApp.fontSize * 2, BufferedImage.TYPE_INT_ARGB);
			thumbnail = new ImageIcon(img);

		}
		// A fresh menu replaces the one given to the constructor in every case except profile
		// editors and contour layers in view mode 4, borehole profiles in view mode 0, and other
		// layers in view mode 2. The null check below covers those cases when no menu was given.
		if (!(object instanceof ProfileEditor) && !(object instanceof BohrProfileLayer)
				&& !(object instanceof ContourLayer) && owner.viewMode != 2) {
			popupMenu = new JPopupMenu();
			popupMenu.setLightWeightPopupEnabled(false);
		}
		if (object instanceof ProfileEditor && owner.viewMode != 4) {
			popupMenu = new JPopupMenu();
			popupMenu.setLightWeightPopupEnabled(false);
		}
		if (object instanceof ContourLayer && owner.viewMode != 4) {
			popupMenu = new JPopupMenu();
			popupMenu.setLightWeightPopupEnabled(false);
		}
		if (object instanceof BohrProfileLayer && owner.viewMode != 0) {
			popupMenu = new JPopupMenu();
			popupMenu.setLightWeightPopupEnabled(false);
		}
		if (popupMenu == null) {
			popupMenu = new JPopupMenu();
			popupMenu.setLightWeightPopupEnabled(false);
		}

		final JMenuItem item1 = new JMenuItem(MainApp.localize("Einstellungen"));
		item1.addActionListener(new SettingsAction(this, object));
		popupMenu.add(item1);

		if (owner.viewMode == 0) {
			final JMenuItem item2 = new JMenuItem(MainApp.localize("Metadaten"));
			item2.addActionListener(new MetadataAction(this));
			popupMenu.add(item2);
		}
		if (owner.viewMode == 2) {

			final JMenuItem item2 = new JMenuItem(MainApp.localize("In den Vordergrund"));
			item2.addActionListener(new BringToFrontAction(this));
			popupMenu.add(item2);
			final JMenuItem item3 = new JMenuItem(MainApp.localize("In den Hintergrund"));
			item3.addActionListener(new SendToBackAction(this));
			popupMenu.add(item3);
			final JMenuItem item4 = new JMenuItem(MainApp.localize("Metadaten"));
			item4.addActionListener(new ForegroundMetadataAction(this));
			if (!(object instanceof HorizontalSliceLayer2))
			popupMenu.add(item4);
			final JMenuItem item6 = new JMenuItem(MainApp.localize("Umbenennen"));
			item6.addActionListener(new RenameAction(this));
			if (!MainApp.isReaderEdition)
				popupMenu.add(item6);
			popupMenu.addSeparator();
			// Editing is offered only for geological units, TIN views, faults and 2D geometry
			// layers, and not when editing is hidden or in the reader edition.
			if (!MainApp.hideEditAndExport && !MainApp.isReaderEdition
					&& (this.object instanceof GeologicalUnit  || this.object instanceof TinViewObject || this.object instanceof Fault || this.object instanceof Geometry2DLayer )) {
				editItem = new JMenuItem(MainApp.localize("Bearbeiten einschalten"));
				editItem.addActionListener(new EditToggleAction(this));
				popupMenu.add(editItem);

			}
		}

		// The delete item is built in every mode but added only outside view mode 4.
		final JMenuItem item5 = new JMenuItem(MainApp.localize("Objekt loeschen"), owner.offIcon);
		item5.addActionListener(new DeleteObjectAction(this));
		if (owner.viewMode != 4)
			popupMenu.add(item5);

		if (owner.viewMode == 3 && MainApp.hasMetadataItem) {
			final JMenuItem item6 = new JMenuItem(MainApp.localize("Metadaten"));
			item6.addActionListener(new ShowPropertiesAction(this));
			if (!(object instanceof HorizontalSliceLayer2))
			popupMenu.add(item6);
		}

		// View mode 4 isolates with IsolateItemAction, while modes 2 and 3 use IsolateAllAction.
		// Profile editors in mode 4 get metadata and rename entries instead of the isolate item.
		if (owner.viewMode == 3 || owner.viewMode == 2
				|| owner.viewMode == 4) {
			final JMenuItem item6 = new JMenuItem(MainApp.localize("Objekt isolieren"));

			if (owner.viewMode == 4)
				item6.addActionListener(new IsolateItemAction(this));
			else
				item6.addActionListener(new IsolateAllAction(this));

			if (owner.viewMode == 4 && this.object instanceof ProfileEditor) {
				final JMenuItem item7m = new JMenuItem(MainApp.localize("Metadaten"));
				item7m.addActionListener(new IsolatedMetadataAction(this));
				popupMenu.add(item7m);

				final JMenuItem item7r = new JMenuItem(MainApp.localize("Umbenennen"));
				item7r.addActionListener(new IsolatedRenameAction(this));
				if (!MainApp.isReaderEdition)
					popupMenu.add(item7r);

			} else {
				popupMenu.add(item6);
			}

		}

	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Needs a layer and an editItem from setObject; the toggle item is relabelled to match the new
	 * state.
	 */
	public final void setEditing(boolean editing) {
		this.editing = editing;
		object.setEditing(editing);
		if (editing)
			editItem.setText(MainApp.localize("Bearbeiten auschalten"));
		else
			editItem.setText(MainApp.localize("Bearbeiten einschalten"));
		owner.tree.treeDidChange();
	}

	/**
	 * The layer refreshes its menu state before the popup is shown at x, y in component.
	 */
	public final void showMenu(Component component, int x, int y) {
		if (object != null)
			object.updateMenuState();
		if (popupMenu != null)
			popupMenu.show(component, x, y);
	}

	@Override
	public String toString() {
		return label;
	}

}
