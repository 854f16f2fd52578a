package app.dialog;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.TransferHandler;

/**
 * Lets the rows of the ListDialog be dragged to a new place. The dragged name is dropped before
 * the row under the pointer, or at the end, and ListDialog.moveItem reorders the objects.
 */
class ListTransferHandler extends TransferHandler {
	final ListDialog dialog;

	ListTransferHandler(ListDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		Object value = ((JList) c).getSelectedValue();
		if (value == null) return null;
		return new StringSelection(value.toString());
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDrop() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) return false;
		JList.DropLocation location = (JList.DropLocation) support.getDropLocation();
		try {
			String item = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
			dialog.moveItem(item, location.getIndex());
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
