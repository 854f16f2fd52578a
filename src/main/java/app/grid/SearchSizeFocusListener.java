/*
 * Keeps the outlier dialog's search-size field a whole number by passing its text to setSearchSize
 * whenever it loses focus; gaining focus does nothing.
 */
package app.grid;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

class SearchSizeFocusListener implements FocusListener {
    final RasterOutlierDialog dialog;

    SearchSizeFocusListener(RasterOutlierDialog dialog) {
        this.dialog = dialog;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        dialog.setSearchSize(dialog.searchSizeField.getText());
    }
}
