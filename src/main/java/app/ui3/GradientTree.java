/*
 * Tree view that paints a diagonal gradient behind its rows whenever the owning panel has a
 * default background colour. The gradient runs from that colour at the top-left to white at the
 * bottom-right, and normal tree painting follows. Row height is one and a half times the
 * application font size, e.g. 18 pixels at font size 12.
 */
package app.ui3;

import app.MainApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * GradientTree. renders gradients in the tree background.
 */

class GradientTree extends JTree {
	final ObjectTreePanel owner;
	GradientTree(ObjectTreePanel owner, TreeModel treeModel) {
		super(treeModel);
		this.owner = owner;
		setRowHeight((int) (MainApp.fontSize * 1.5f));
	}

	public void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		if (owner.defaultBackground != null) {
			Dimension size = getSize();
			// With opacity off, the superclass paints only the rows and not its own background
			// over the gradient.
			setOpaque(false);
			g2.fillRect(0, 0, size.width, size.height);
			if (owner.defaultBackground.getRed() > 200 && owner.defaultBackground.getGreen() > 200
					&& owner.defaultBackground.getBlue() > 200) {
				g2.setPaint(new GradientPaint(0, 0,
						new Color(owner.defaultBackground.getRed() - 0, owner.defaultBackground.getGreen() - 0,
								owner.defaultBackground.getBlue() - 0),
						size.width, size.height, Color.WHITE));
				g2.fillRect(0, 0, size.width, size.height);
			} else {
				g2.setPaint(new GradientPaint(0, 0, owner.defaultBackground, size.width, size.height, Color.WHITE));
				g2.fillRect(0, 0, size.width, size.height);
			}
		}
		super.paintComponent(g2);
	}
}
