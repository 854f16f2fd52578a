/*
 * Stand-in for javax.media.jai.InterpolationNearest of Java Advanced Imaging, which no registry
 * serves: marks nearest-neighbour interpolation for the "scale" operation of JAI.create.
 */
package javax.media.jai;

public class InterpolationNearest {

  public InterpolationNearest() {
  }
}
