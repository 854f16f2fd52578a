package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import app.model2.TinModelBuilder;

/**
 * ActionListener that calculates the model, if a GVS is available, and prints the time taken.
 */
class TimedModelCalcAction implements ActionListener {
  final MainFrame mainFrame;
  TimedModelCalcAction(final MainFrame mainFrame) {
    this.mainFrame = mainFrame;
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
    if (TinModelBuilder.getProject() != null) {
      long startTime = System.currentTimeMillis();
      TinModelBuilder.updateUnits();
      
      System.out.println("Time to calculate model " + (System.currentTimeMillis() - startTime));
    } else {
      System.out.println("No GVS available");
    }
  }
}
