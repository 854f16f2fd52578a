/*
 * Runnable queued by ListDialog.moveItem that moves the highlighted entry of the list model to a
 * new position. When the dialog has a data source, the resulting name order is passed to its
 * moveNamedObjectsToEnd.
 */
package app.dialog;

import java.util.Vector;

class ItemMover implements Runnable {
  private final String item;
  private final int index;
  final ListDialog dialog;
  ItemMover(  ListDialog listDialog, int i, String s) {
	dialog = listDialog;
	index = i;
    item = s;
  }

  public void run() {
	// At or past the end, the highlighted entry is removed first and the item appended.
	if(index >= dialog.listModel.getSize())
	{
		int selectedIndex = dialog.list.getSelectedIndex();
		
		dialog.listModel.remove(selectedIndex);
		dialog.listModel.addElement(item);
	}
	else
	{
	    // Otherwise the item is inserted first and the highlighted entry removed afterwards,
	    // reading the highlighted index only after the insert.
	    dialog.listModel.add(index, item); // inserts a string before the string at
   // 'index' in listModel
        int selectedIndex = dialog.list.getSelectedIndex();
        dialog.listModel.remove(selectedIndex);
	}
	if( dialog.dataSource != null )
	{
	   Vector names = new Vector();
	   for (int i = 0; i < dialog.listModel.getSize(); i++) {
           names.add( ((String) dialog.listModel.elementAt(i))  );
       }
	    dialog.dataSource.moveNamedObjectsToEnd(names);
	}
  }
}
