package app.ui4;

/**
 * Lays the geofactor panel out again once the event queue has shown it.
 */
class RepaintTask implements Runnable {
  final GeofactorPanel owner;

  RepaintTask(GeofactorPanel owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    owner.revalidate();
    owner.repaint();
  }
}
