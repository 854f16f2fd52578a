/*
 * Runnable that revalidates, then repaints, the bar chart panel it holds.
 */
package app.weights;

class RepaintTask implements Runnable {

  final BarChartPanel panel;

  RepaintTask(BarChartPanel panel) {
    this.panel = panel;
  }

  @Override
  public void run() {
    panel.revalidate();
    panel.repaint();
  }
}
