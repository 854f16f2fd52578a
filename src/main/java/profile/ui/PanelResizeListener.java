/*
 * Keeps a ProfilePanel's scroll viewport and recorded size in step with resizes. On every resize
 * it revalidates the viewport of the left or right scroll pane, chosen by deletedMode. It copies
 * the panel's current size into panelWidth and panelHeight only while trackSize is set.
 */
package profile.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class PanelResizeListener
  extends ComponentAdapter
{
  final ProfilePanel panel;
  private final boolean deletedMode;
  private final ModelViewerDialog owner;
  
  PanelResizeListener(ProfilePanel panel, boolean deletedMode, ModelViewerDialog owner)
  {
    this.panel = panel;
    this.deletedMode = deletedMode;
    this.owner = owner;
  }
  
  public void componentResized(ComponentEvent actionEvent)
  {
    if (!this.deletedMode) {
      this.owner.topPanel.leftScroll.getViewport().revalidate();
    } else {
      this.owner.topPanel.rightScroll.getViewport().revalidate();
    }
    if (!this.panel.trackSize) {
      return;
    }
    this.panel.panelWidth = this.panel.getWidth();
    this.panel.panelHeight = this.panel.getHeight();
  }
}
