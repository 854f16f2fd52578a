package profile;

import java.util.List;
import java.util.Vector;

/**
 * Holds a view and the selections that a TreeRefreshListener applies to it, first entry first.
 */
class ViewHolder {

  /** A view that shows a selection of items and lists them again. */
  interface SelectionView {
    void applySelection(Vector selection);

    void refreshItems();
  }

  /** The view the selections go to; null while none is open. */
  SelectionView view = null;

  private final List items = new Vector();

  List getItems() {
    return items;
  }
}
