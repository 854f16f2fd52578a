/*
 * Sends the image and name of the GridView behind the newly selected tab to the dialog's detail
 * panel.
 */
package app.ui4;

import profile.GridView;

class TabChangeListener implements javax.swing.event.ChangeListener {
    final ImageTabbedPane tabbedPane;

    TabChangeListener(ImageTabbedPane tabbedPane) {
        this.tabbedPane = tabbedPane;
    }

    @Override
    public void stateChanged(javax.swing.event.ChangeEvent ce) {
        // Events are skipped while ImageTabbedPane rebuilds its tabs. getSelectedIndex returns -1
        // when no tab exists, which the second check handles.
        if (!tabbedPane.listening) {
            return;
        }
        tabbedPane.selectedIndex = tabbedPane.getSelectedIndex();
        if (tabbedPane.selectedIndex < 0) {
            return;
        }
        GridView view = tabbedPane.context.model.getGeofactors()[tabbedPane.selectedIndex];
        java.awt.image.BufferedImage image = view.getData().getImage();
        tabbedPane.context.detailPanel.setImage(image, view.getName(), null);
    }
}
