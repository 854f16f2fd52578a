package contour;

import app.math.Point4d;

/**
 * Holds a start and an end point. Both stay null until set.
 */
class Span {

 final ElevationGrid grid;

 Point4d start;
 Point4d end;

 Span(ElevationGrid grid) {
  this.grid = grid;
 }

 public void setStart(Point4d segment) {
  start = segment;
 }

 public void setEnd(Point4d segment) {
  end = segment;
 }

}
