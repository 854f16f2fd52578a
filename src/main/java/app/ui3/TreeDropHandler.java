/*
 * Handles drops on the object tree by moving the currently selected node: the dragged node comes
 * from the tree selection, not from the transferred data, and the target is the row closest to the
 * drop point. A series of early returns refuses the drop: reader edition, root rows, grid view
 * layers leaving their parent folder, other layers landing in a grid view's folder, and moves
 * between top-level folders. A drop that passes may re-parent the node under a node without a
 * layer or reorder it among siblings with the same parent label; the tree is then redrawn.
 */
package app.ui3;

import app.MainApp;
import profile.GridView;
import profile.Layer;

import java.awt.Point;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class TreeDropHandler extends DropTargetAdapter {

    final ObjectTreePanel owner;

    TreeDropHandler(ObjectTreePanel owner1) {
        owner = owner1;
    }

    public void drop(DropTargetDropEvent e) {

        // not allowed in reader edition
        if (MainApp.isReaderEdition) {
            return;
        }

        DefaultMutableTreeNode targetNode = null;
        DefaultMutableTreeNode selectedNode = null;

        // The dragged node is the current selection, so a drop with no row selected ends here.
        TreePath treePath = owner.tree.getSelectionPath();
        if (treePath == null) {
            return;
        }

        // The parent path stays null for a root selection, but that case returns below before
        // srcPath is used.
        TreePath srcPath = treePath.getParentPath();
        selectedNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();

        Point loc = e.getLocation();
        // The closest row is taken even when the point lies below the last row, so a drop into
        // empty space still has a target.
        TreePath targetPath = owner.tree.getClosestPathForLocation(loc.x, loc.y);

        if (targetPath == null) {
            return;
        }

        targetNode = (DefaultMutableTreeNode) targetPath.getLastPathComponent();

        System.out.println("target node " + targetNode.toString());

        // A path count of 1 means the root itself is selected, which has no parent folder to
        // leave.
        if (treePath.getPathCount() < 2) {
            System.out.println("root selected");
            return;
        }

        // The root row has no parent and no top-level folder, so it cannot be a drop target.
        if (targetPath.getPathCount() < 2) {
            return;
        }

        System.out.println();
        System.out.println("###################");
        System.out.println("srcPath: " + srcPath);
        System.out.println("targetPath: " + targetPath);
        System.out.println("selectionPath: " + treePath);

        System.out.println(treePath.getPathComponent(1).toString());

        System.out.println("selectedNode: " + selectedNode);

        // Whether the dragged layer is a grid view decides which of the two folder checks below
        // runs.
        boolean isGridView = false;

        for (int i = 0; i < MainApp.mainWindow.getLayers().size(); i++) {
            Layer layer = (Layer) MainApp.mainWindow.getLayers().get(i);
            // Node labels are compared to layer names with spaces removed, e.g. a node shown as
            // "Grid A" matches a layer named "GridA".
            String nodeName = selectedNode.toString().replace(" ", "");
            if (layer.getName().compareTo(nodeName) == 0) {
                // A grid view may only move among nodes sharing its parent label; any other target
                // parent ends the drop.
                if (layer instanceof GridView) {
                    isGridView = true;
                    if (selectedNode.getParent().toString().compareTo(targetNode.getParent().toString()) != 0) {
                        return;
                    }
                }
                // Only the first layer whose name matches is checked.
                break;
            }
        }

        // Any other layer is refused when the target's parent label or the target's own label
        // equals some grid view's parentName.
        if (!isGridView) {

            for (int i = 0; i < MainApp.mainWindow.getLayers().size(); i++) {
                Layer layer = (Layer) MainApp.mainWindow.getLayers().get(i);
                if (layer instanceof GridView) {
                    //use grid views parent name and check if equals target node parent name or
                    // then grid view layer name and check if equals target node name
                    String parentNode = targetNode.getParent().toString().replace(" ", "");
                    String nodeName = targetNode.toString().replace(" ", "");
                    if (parentNode.compareTo(layer.parentName) == 0 ||
                            nodeName.compareTo(layer.parentName) == 0) {
                        return;
                    }
                }
            }
        }

        // Index 1 is the top-level folder under the root; source and target must share it.
        if (treePath.getPathComponent(1).toString().compareTo(
                targetPath.getPathComponent(1).toString()) != 0) {
            System.out.println("Unallowed object for this folder");
            return;
        }


        // Dropping onto the node's own parent folder is the one case rejected through the event
        // itself.
        if (targetPath.equals(srcPath)) {
            System.out.println("drop: reject");
            e.rejectDrop();
            e.dropComplete(false);
            return;
        }


        System.out.println("drop accept");


        DefaultMutableTreeNode targetObject = (DefaultMutableTreeNode) targetPath.getLastPathComponent();
        DefaultMutableTreeNode srcObject = (DefaultMutableTreeNode) srcPath.getLastPathComponent();

        TreeNodeData targetNObject = (TreeNodeData) targetNode.getUserObject();
        System.out.println("targetNode ViewObject = " + targetNObject.getObject());

        TreeNodeData selectedNObject = (TreeNodeData) selectedNode.getUserObject();
        System.out.println("selectedNode ViewObject = " + selectedNObject.getObject());


        // A target whose data holds no layer takes the selected node as its last child, and the
        // layer's parentName becomes the target's label so the grid view checks above see the new
        // parent.
        if (targetNObject.getObject() == null && selectedNObject.getObject() != null) {


            srcObject.remove(selectedNode);
            targetObject.add(selectedNode);

            ((TreeNodeData) selectedNode.getUserObject()).object.parentName = new String(targetPath.getLastPathComponent().toString());

        }

        else if (treePath.getPathComponent(treePath.getPathCount() - 2).toString().compareTo(
                targetPath.getPathComponent(targetPath.getPathCount() - 2).toString()) == 0) {

            System.out.println("source path " + treePath.getPathComponent(treePath.getPathCount() -
                    2).toString());

            System.out.println("target path " + targetPath.getPathComponent(treePath.getPathCount() -
                    2).toString());
            System.out.println("Element must be moved");

            // ict is the target's index among its siblings. With siblings A, B, C and A dropped on
            // C, ict is 2; removing A leaves B, C, and inserting at 2 gives B, C, A. Dropping C on
            // A gives ict 0 and C, A, B.
            int ict = targetNode.getParent().getIndex(targetNode);
            System.out.println("selected in target path : " + ict);

            int ics = srcObject.getIndex(selectedNode);
            System.out.println("selected in source path : " + ics);

            srcObject.remove(selectedNode);
            srcObject.insert(selectedNode, ict);
        }
        // The drop is reported as complete even when neither branch moved the node; updateUI
        // redraws the tree with its changed structure.
        e.dropComplete(true);
        owner.tree.updateUI();
    }

}
