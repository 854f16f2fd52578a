package profile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import app.MainApp;

/**
 * Applies the first entry of the owner's list to its view and refreshes the main window.
 */
class TreeRefreshListener implements ActionListener {
  final ViewHolder owner;

  TreeRefreshListener(ViewHolder viewHolder) {
    owner = viewHolder;
  }

  /**
   * Acts only while the owner has a view. getItems() must then hold at least one entry, a Vector,
   * or get or the cast throws.
   */
  public void actionPerformed(ActionEvent e) {
    if (owner.view != null) {
      owner.view.applySelection((Vector) owner.getItems().get(0));
      owner.view.refreshItems();
      MainApp.mainWindow.refreshView();
    }
  }
}
