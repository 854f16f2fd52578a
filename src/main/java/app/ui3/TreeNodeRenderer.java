/*
 * Cell renderer that reuses one label for every row of the tree. Each call resets icon, tooltip
 * and colors to the look-and-feel tree defaults; for nodes carrying TreeNodeData it then takes the
 * icon and tooltip from that data and swaps in the selection colors while the node is in edit
 * mode.
 */
package app.ui3;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders tree nodes; nodes in edit mode are shown highlighted.
 */

final class TreeNodeRenderer extends JLabel implements TreeCellRenderer {

    final ObjectTreePanel owner;

    public TreeNodeRenderer(ObjectTreePanel owner1) {
        owner = owner1;

        setOpaque(false);
        setText("");
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value,
                                                        boolean sel, boolean expanded, boolean leaf,
                                                        int row, boolean hasFocus) {

        Object obj;
        // The reset is needed because the same label is returned for every row, so values from the
        // previous row would otherwise carry over.
        setIcon(null);
        setToolTipText(null);
        setOpaque(false);
        setForeground(UIManager.getColor("Tree.textForeground"));
        setBackground(UIManager.getColor("Tree.textBackground"));
        if (value instanceof DefaultMutableTreeNode) {
            obj = ((DefaultMutableTreeNode) value).getUserObject();
            if (obj instanceof TreeNodeData) {
                TreeNodeData tni = (TreeNodeData) obj;
                setIcon(tni.getIcon());
                setToolTipText(tni.getTooltip());
                // The highlight follows the node's edit state, not the sel flag, so a row that is
                // only selected is drawn with the normal colors.
                if (tni.isEditing()) {
                    // A JLabel paints its background only when opaque, so this makes the selection
                    // color visible.
                    setOpaque(true);
                    setForeground(UIManager.getColor("Tree.selectionForeground"));
                    setBackground(UIManager.getColor("Tree.selectionBackground"));
                } else {
                    setOpaque(false);
                    setForeground(UIManager.getColor("Tree.textForeground"));
                    setBackground(UIManager.getColor("Tree.textBackground"));
                }

            }
        }

        // The text is the node's toString whatever its user object; a null value gives an empty
        // label.
        if (value != null) {
            setText(value.toString());
            validate();
        } else {
            setText("");
        }

        return this;
    }

}
