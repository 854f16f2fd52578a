/*
 * Declares a single no-argument update method for implementers to define.
 */
package app.ui2;

public interface Updatable {
  public abstract void update();
}
