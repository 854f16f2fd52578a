/*
 * Toggles the 3D view pane between a separate frame and the main frame's split pane, using
 * viewsDetached as the state flag. Detaching saves view sizes and locations, frame geometry and
 * both divider positions into main frame fields, then moves the pane into threeDFrame. Attaching
 * stores the 3D frame's current geometry, hides the separate view frames, and restores the saved
 * frame size, location and dividers. The frame is marked busy and snapping is off for the whole
 * switch.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

/**
 * ActionListener that moves the 3D view into its own frame, or back into the main frame.
 */
class ToggleDetachedViewAction implements ActionListener {
  final MainFrame mainFrame;

  ToggleDetachedViewAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    mainFrame.setBusy(true);
    mainFrame.view3DPane.getViewPanel().clearSelection();
    // View geometry is captured only while the views are attached; once detached, these fields
    // keep the values saved at detach time.
    if (!mainFrame.viewsDetached) {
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
    }
    mainFrame.view3DPane.setSnapEnabled(false);
    // Tested again after snapping is turned off; nothing between the two tests changes
    // viewsDetached.
    if (mainFrame.viewsDetached != true) {
      mainFrame.defaultSize = mainFrame.getSize();
      mainFrame.defaultLocation = mainFrame.getLocation();
      mainFrame.mainDividerLocation = mainFrame.mainSplitPane.getDividerLocation();
      mainFrame.viewsDividerLocation = mainFrame.viewsSplitPane.getDividerLocation();
      // Adding the pane to threeDFrame's content pane removes it from the split pane, because a
      // Swing component can have only one parent.
      mainFrame.threeDFrame.getContentPane().add(mainFrame.view3DPane);
      mainFrame.threeDFrame.setSize(mainFrame.threeDSize);
      mainFrame.threeDFrame.setLocation(mainFrame.threeDLocation);
      mainFrame.threeDFrame.setVisible(true);
      mainFrame.threeDFrame.setIconImage(mainFrame.appIcon);
      mainFrame.show3DViewItem.setVisible(true);
      mainFrame.viewsDetached = true;
      mainFrame.decouple3DItem.setEnabled(true);
      mainFrame.decouple3DItem.setText(MainApp.localize("3D-View koppeln"));
      mainFrame.decoupleViewsItem.setEnabled(false);
      mainFrame.clipMenuItem.setEnabled(false);
      mainFrame.mainSplitPane.setOneTouchExpandable(true);
      mainFrame.toFront();
      mainFrame.threeDFrame.toFront();
    } else {
      // The 3D frame's current size and location are written back into the shared fields before
      // the frame is hidden.
      mainFrame.threeDSize = mainFrame.threeDFrame.getSize();
      mainFrame.threeDLocation = mainFrame.threeDFrame.getLocation();
      mainFrame.show2DViewItem.setVisible(false);
      mainFrame.show3DViewItem.setVisible(false);
      mainFrame.profileViewItem.setVisible(false);
      mainFrame.twoDFrame.setVisible(false);
      mainFrame.threeDFrame.setVisible(false);
      mainFrame.sectionFrame.setVisible(false);
      mainFrame.setSize(mainFrame.defaultSize);
      mainFrame.setLocation(mainFrame.defaultLocation);
      mainFrame.viewsDetached = false;
      mainFrame.decouple3DItem.setText(MainApp.localize("3D-View entkoppeln"));
      mainFrame.decoupleViewsItem.setEnabled(true);
      mainFrame.decouple3DItem.setEnabled(true);
      mainFrame.clipMenuItem.setEnabled(true);
      mainFrame.viewsSplitPane.setDividerLocation(mainFrame.viewsDividerLocation);
      mainFrame.viewsSplitPane.setContinuousLayout(false);
      mainFrame.viewsSplitPane.setOneTouchExpandable(true);
      mainFrame.viewsSplitPane.setOpaque(true);
      mainFrame.viewsSplitPane.validate();
      mainFrame.mainSplitPane.setDividerLocation(mainFrame.mainDividerLocation);
      mainFrame.mainSplitPane.setContinuousLayout(false);
      if (MainApp.useGlCanvas) {
        mainFrame.mainSplitPane.setOneTouchExpandable(false);
      } else {
        mainFrame.mainSplitPane.setOneTouchExpandable(true);
      }
      mainFrame.mainSplitPane.setOpaque(true);
      // Setting the pane as the right component of the views split pane takes it back out of
      // threeDFrame.
      mainFrame.viewsSplitPane.setRightComponent(mainFrame.view3DPane);
      mainFrame.viewsSplitPane.validate();
      mainFrame.mainSplitPane.setVisible(true);
      mainFrame.toFront();
    }
    mainFrame.view3DPane.setSnapEnabled(true);
    mainFrame.setBusy(false);
  }
}
