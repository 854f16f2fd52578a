package app.stats;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PreselectListener implements ActionListener {

  final StatsPanel panel;


  PreselectListener(StatsPanel sidePanel) {
    this.panel = sidePanel;
  }


  // keeps the check box at its preset state; user clicks are undone
  @Override
  public void actionPerformed(ActionEvent e) {
    // Skipped while setPreselected changes the box itself.
    if (!panel.listening)
      return;
    panel.preselectBox.setSelected(panel.preselected);
  }
}
