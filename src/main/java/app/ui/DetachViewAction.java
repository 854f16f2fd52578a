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
    if (mainFrame.mapPanel.getViewPanel().isEditing()) {
      mainFrame.mapPanel.getViewPanel().setLocked(false);
    }
    mainFrame.mapPanel.getViewPanel().clearSelection();
    mainFrame.mapPanel.setSnapEnabled(false);
    if (MainApp.isView2DOn) {
      mainFrame.twoDLocation = mainFrame.objectList.getLocationOnScreen();
    }
    if (MainApp.isSectionViewOn) {
      mainFrame.sectionLocation = mainFrame.documentController.getLocationOnScreen();
    }
    if (MainApp.isView3DOn) {
      mainFrame.threeDLocation = mainFrame.mapPanel.getLocationOnScreen();
    }
    mainFrame.twoDSize = mainFrame.objectList.getSize();
    mainFrame.threeDSize = mainFrame.mapPanel.getSize();
    mainFrame.sectionFrameSize = mainFrame.documentController.getSize();
    mainFrame.defaultSize = mainFrame.getSize();
    mainFrame.defaultLocation = mainFrame.getLocation();
    mainFrame.mainDividerLocation = mainFrame.mainSplitPane.getDividerLocation();
    mainFrame.leftDividerLocation = mainFrame.leftSplitPane.getDividerLocation();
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
    mainFrame.getContentPane().add(mainFrame.mapPanel);
    mainFrame.mapPanel.setMinimumSize(mainFrame.threeDSize);
    mainFrame.pack();
    mainFrame.setSize(mainFrame.threeDSize);
    mainFrame.toFront();
    mainFrame.mapPanel.setSnapEnabled(true);
    mainFrame.mapPanel.setVisible(true);
    mainFrame.setBusy(false);
    mainFrame.mapPanel.setMinimumSize(new Dimension(0, 0));
  }
}
