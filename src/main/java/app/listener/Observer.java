package app.listener;

/**
 * Is told to apply changed display settings, e.g. by the Apply button of a settings dialog it
 * was handed to.
 */
public interface Observer {

  void apply();
}
