/*
 * Runs TinModelBuilder.updateUnits and prints the elapsed wall-clock time in milliseconds to
 * standard output. Unlike TimedModelCalcAction, it does not first check whether a project is
 * loaded.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model2.TinModelBuilder;

/**
 * ActionListener that calculates the model and prints the time taken.
 */
class TimedCalcAction implements ActionListener {
  final MainFrame mainFrame;

  TimedCalcAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    long startTime = System.currentTimeMillis();
    TinModelBuilder.updateUnits();
    System.out.println("Time to calculate model " + (System.currentTimeMillis() - startTime));
  }
}
