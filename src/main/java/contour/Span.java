package contour;

import app.math.Segment;

/**
 * Holds a start and an end Segment. Both stay null until set.
 */
class Span {

 final ElevationGrid grid;

 Segment start;
 Segment end;

 Span(ElevationGrid grid) {
  this.grid = grid;
 }

 public void setStart(Segment segment) {
  start = segment;
 }

 public void setEnd(Segment segment) {
  end = segment;
 }

}
