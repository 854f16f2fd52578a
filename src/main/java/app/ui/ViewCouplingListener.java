/*
 * Switches the three views between one window built from two split panes and three separate
 * frames, with viewsDetached recording the current mode. Decoupling saves the main window geometry
 * and both divider positions, then moves each view pane into its own frame. Coupling saves each
 * frame's geometry, hides the frames and puts the split panes back. Geometry stored in frame
 * fields during one switch is reused by the next, so each mode reopens where it was left.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.MainApp;

// toggle coupling / uncoupling views
class ViewCouplingListener implements ActionListener {
   final MainFrame frame;

    ViewCouplingListener(MainFrame frame) {
       this.frame = frame;
    }

  /**
   * Toggles between one window and three separate frames. frame.viewsDetached is true while the
   * views are decoupled. The wait indicator and map interaction are switched off for the whole switch.
   */
  public void actionPerformed(ActionEvent e) {
          frame.view3DPane.setSnapEnabled(false);
          frame.setBusy(true); // wait indicator
          frame.view3DPane.getViewPanel().updateView();
          if (!frame.viewsDetached) {
              // getLocationOnScreen throws when a component is not showing, so only views flagged
              // on are asked; a view that is off keeps its last stored location.
              if (MainApp.isView2DOn) frame.twoDLocation  = frame.view2DPane.getLocationOnScreen();
              if (MainApp.isSectionViewOn) frame.sectionLocation = frame.sectionPane.getLocationOnScreen();
              if (MainApp.isView3DOn) frame.threeDLocation  = frame.view3DPane.getLocationOnScreen();
              // Sizes are read for all three panes, whether shown or not.
              frame.twoDSize =  frame.view2DPane.getSize();
              frame.threeDSize = frame.view3DPane.getSize();
              frame.sectionFrameSize   = frame.sectionPane.getSize();
          }
          if (!frame.viewsDetached) {
              // Saved here and restored when coupling, along with both divider positions.
              frame.defaultSize = frame.getSize();
              frame.defaultLocation = frame.getLocation();
              frame.mainDividerLocation = frame.mainSplitPane.getDividerLocation();
              frame.viewsDividerLocation = frame.viewsSplitPane.getDividerLocation();
              frame.getContentPane().remove(frame.mainSplitPane); // decouple
              frame.twoDFrame.getContentPane().add(frame.view2DPane);
              // Sizes and locations are applied here and again after the menus are updated; the 3D
              // frame gets its location only in the second pass.
              frame.twoDFrame.setLocation(frame.twoDLocation);
              frame.twoDFrame.setSize(frame.twoDSize);
              frame.twoDFrame.setVisible(true);
              frame.twoDFrame.setIconImage(frame.appIcon);
              frame.twoDFrame.getContentPane().validate();
              frame.threeDFrame.getContentPane().add(frame.view3DPane);
              frame.threeDFrame.setSize(frame.threeDSize);
              frame.threeDFrame.setVisible(true);
              frame.threeDFrame.setIconImage(frame.appIcon);
              frame.sectionFrame.getContentPane().add(frame.sectionPane);
              frame.sectionFrame.setLocation(frame.sectionLocation);
              frame.sectionFrame.setSize(frame.sectionFrameSize);
              frame.sectionFrame.setVisible(true);
              frame.sectionFrame.setIconImage(frame.appIcon);
              frame.sectionFrame.getContentPane().validate();
              // The per-view menu items are visible only while decoupled, and the 3D-decouple and
              // clip items stay disabled until the views are coupled again.
              frame.show2DViewItem.setVisible(true);
              frame.show3DViewItem.setVisible(true);
              frame.profileViewItem.setVisible(true);
              frame.viewsDetached = true;
              frame.decoupleViewsItem.setText(MainApp.localize("Views koppeln"));
              frame.decouple3DItem.setEnabled(false);
              frame.clipMenuItem.setEnabled(false);
              frame.twoDFrame.setSize(frame.twoDSize);
              frame.threeDFrame.setSize(frame.threeDSize);
              frame.sectionFrame.setSize(frame.sectionFrameSize);
              frame.twoDFrame.setLocation(frame.twoDLocation);
              frame.sectionFrame.setLocation(frame.sectionLocation);
              frame.threeDFrame.setLocation(frame.threeDLocation);
              // pack resizes the main window, which no longer holds the split pane, to its
              // remaining content.
              frame.pack();
              frame.toFront();
          }
          else {
              // With a second screen present, coupling is refused unless all three frames share
              // one GraphicsConfiguration; the configurations are compared by reference.
              if  ((frame.secondScreen != null  &&
                  ((frame.twoDFrame.getGraphicsConfiguration() != frame.sectionFrame.getGraphicsConfiguration()) ||
                  (frame.twoDFrame.getGraphicsConfiguration() != frame.threeDFrame.getGraphicsConfiguration()) ||
                  (frame.sectionFrame.getGraphicsConfiguration() != frame.threeDFrame.getGraphicsConfiguration()))
              )) {
                  MainFrame.showCouplingError();
                  // The busy state and map interaction have to be restored before the early return.
                  frame.setBusy(false); // reset wait indicator
                  frame.view3DPane.setSnapEnabled(true);
                  return;
              }
              // The frames' current geometry is saved so that the next decoupling reopens them
              // where they were left.
              frame.twoDLocation  = frame.twoDFrame.getLocation();
              frame.sectionLocation = frame.sectionFrame.getLocation();
              frame.threeDLocation  = frame.threeDFrame.getLocation();
              frame.twoDSize = frame.twoDFrame.getSize();
              frame.threeDSize = frame.threeDFrame.getSize();
              frame.sectionFrameSize = frame.sectionFrame.getSize();
              frame.show2DViewItem.setVisible(false);
              frame.show3DViewItem.setVisible(false);
              frame.profileViewItem.setVisible(false);
              frame.twoDFrame.setVisible(false);
              frame.threeDFrame.setVisible(false);
              frame.sectionFrame.setVisible(false);
              frame.getContentPane().add(frame.mainSplitPane);
              frame.setSize(frame.defaultSize);
              frame.setLocation(frame.defaultLocation);
              frame.viewsDetached = false;
              frame.decoupleViewsItem.setText(MainApp.localize("Views entkoppeln"));
              frame.decouple3DItem.setEnabled(true);
              frame.clipMenuItem.setEnabled(true);
              // The view panes were moved into the frames, so they are put back into the split
              // panes, inner pane first, before the dividers are restored from the values saved at
              // decoupling.
              frame.viewsSplitPane.setLeftComponent(frame.view2DPane);
              frame.viewsSplitPane.setRightComponent(frame.view3DPane);
              frame.viewsSplitPane.validate();
              frame.viewsSplitPane.setDividerLocation(frame.viewsDividerLocation);
              frame.viewsSplitPane.setContinuousLayout(false);
              frame.viewsSplitPane.setOneTouchExpandable(true);
              frame.viewsSplitPane.validate();
              frame.mainSplitPane.setLeftComponent(frame.viewsSplitPane);
              frame.mainSplitPane.setRightComponent(frame.sectionPane);
              frame.mainSplitPane.setDividerLocation(frame.mainDividerLocation);
              frame.mainSplitPane.setContinuousLayout(false);
              // With the GL canvas the main split pane gets no one-touch arrows; otherwise it
              // does.
              if (MainApp.useGlCanvas) frame.mainSplitPane.setOneTouchExpandable(false);
              else frame.mainSplitPane.setOneTouchExpandable(true);
              frame.setVisible(true);
              frame.decouple3DItem.setEnabled(true);
              frame.mainSplitPane.setVisible(true);
              frame.mainSplitPane.validate();
              frame.toFront();
          }
          // Both modes reach this point; the early return above restores the same two states
          // itself.
          frame.setBusy(false);
          frame.view3DPane.setSnapEnabled(true);
  }
}
