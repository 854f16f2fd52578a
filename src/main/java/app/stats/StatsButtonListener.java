/*
 * Opens a statistics dialog for the data held by a StatsPanel when its statistics button is
 * clicked.
 */
package app.stats;

import app.MainApp;
import app.dialog.DescriptiveStatisticsDialog;
import app.dialog.StatisticsDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StatsButtonListener implements ActionListener {

  final StatsPanel panel;


  StatsButtonListener(StatsPanel panel) {
    this.panel = panel;
  }


  /**
   * open dialog with all stats.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Point data takes precedence over category data. With neither set, the click does nothing.
    // The dialog title is a localized prefix followed by the panel title.
    if (panel.dataSource == null && panel.categoryData == null) {
      return;
    }
    if (panel.dataSource != null) {
      new DescriptiveStatisticsDialog(panel.dataSource,
          MainApp.localize("Statistik fuer ") + panel.title).showDialog();
    }
    else if (panel.categoryData != null)
      new StatisticsDialog(panel.categoryData,
          MainApp.localize("Statistik fuer ") + panel.title).showDialog();
  }
}
