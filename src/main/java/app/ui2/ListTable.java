package app.ui2;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;

import app.MainApp;

/**
 * @name The class ListTable.java  - class for tabular list
 * This Object works together with ArrayTableModel and implements a JTable view for the Model
 */
public class ListTable extends JTable {

  public ListTable(ArrayTableModel model) {
    super(model);
    // Row height is 1.5 times fontSize, truncated: fontSize 13 gives 19.
    this.setRowHeight((int)(MainApp.fontSize * 1.5f));
  }

  /**
   * Every selection event, including ones still adjusting, reaches the main window.
   */
  public void valueChanged(ListSelectionEvent e) {
    super.valueChanged(e);
    MainApp.mainWindow.refreshAllViews();
  }

}
