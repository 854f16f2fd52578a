/*
 * Replaces the main frame's split-pane layout with the 3D view pane alone. It first saves frame,
 * pane and divider geometry into main frame fields, then hides the menus and menu items that do
 * not apply. The earlier visibility of the add and modelling menus is kept in flags. The frame is
 * marked busy for the whole switch, and viewsDetached is set true.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that replaces the split panes of the main frame by the 3D view alone.
 */
class DetachViewAction implements ActionListener {
  final MainFrame mainFrame;

  DetachViewAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.setBusy(true);
    // An edit in progress is unlocked before the selection is cleared.
    if (mainFrame.view3DPane.getViewPanel().isEditing()) {
      mainFrame.view3DPane.getViewPanel().setLocked(false);
    }
    mainFrame.view3DPane.getViewPanel().clearSelection();
    mainFrame.view3DPane.setSnapEnabled(false);
    // Screen locations are read only for views flagged as on, because getLocationOnScreen throws
    // when a component is not showing.
    if (MainApp.isView2DOn) {
      mainFrame.twoDLocation = mainFrame.view2DPane.getLocationOnScreen();
    }
    if (MainApp.isSectionViewOn) {
      mainFrame.sectionLocation = mainFrame.sectionPane.getLocationOnScreen();
    }
    if (MainApp.isView3DOn) {
      mainFrame.threeDLocation = mainFrame.view3DPane.getLocationOnScreen();
    }
    mainFrame.twoDSize = mainFrame.view2DPane.getSize();
    mainFrame.threeDSize = mainFrame.view3DPane.getSize();
    mainFrame.sectionFrameSize = mainFrame.sectionPane.getSize();
    mainFrame.defaultSize = mainFrame.getSize();
    mainFrame.defaultLocation = mainFrame.getLocation();
    mainFrame.mainDividerLocation = mainFrame.mainSplitPane.getDividerLocation();
    mainFrame.viewsDividerLocation = mainFrame.viewsSplitPane.getDividerLocation();
    mainFrame.getContentPane().remove(mainFrame.mainSplitPane);
    mainFrame.show2DViewItem.setVisible(false);
    mainFrame.show3DViewItem.setVisible(false);
    mainFrame.profileViewItem.setVisible(false);
    mainFrame.viewsDetached = true;
    mainFrame.decouple3DItem.setEnabled(false);
    mainFrame.decoupleViewsItem.setEnabled(false);
    mainFrame.clipMenuItem.setEnabled(false);
    mainFrame.fileMenu.setVisible(true);
    mainFrame.toolMenu.setVisible(false);
    mainFrame.windowMenu.setVisible(false);
    // Records whether each menu was visible before it is hidden; the flag is false when the menu
    // was already hidden.
    if (mainFrame.addMenu.isVisible()) {
      mainFrame.addMenu.setVisible(false);
      mainFrame.addMenuWasVisible = true;
    } else {
      mainFrame.addMenuWasVisible = false;
    }
    if (mainFrame.modellingMenu.isVisible()) {
      mainFrame.modellingMenu.setVisible(false);
      mainFrame.modellingMenuWasVisible = true;
    } else {
      mainFrame.modellingMenuWasVisible = false;
    }
    mainFrame.getContentPane().add(mainFrame.view3DPane);
    // The temporary minimum size keeps pack from shrinking the pane below its saved size; it is
    // cleared to zero on the last line so the frame can be made smaller afterwards.
    mainFrame.view3DPane.setMinimumSize(mainFrame.threeDSize);
    mainFrame.pack();
    mainFrame.setSize(mainFrame.threeDSize);
    mainFrame.toFront();
    mainFrame.view3DPane.setSnapEnabled(true);
    mainFrame.view3DPane.setVisible(true);
    mainFrame.setBusy(false);
    mainFrame.view3DPane.setMinimumSize(new Dimension(0, 0));
  }
}
