package profile;

import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;

public class ProfileEditor extends Drawable {
private JMenuItem menuItem;
private Vector areaItems = null;
private float scale = -1.0F;
private ActionListener actionListener;
private Vector regionAreas = new Vector();
private Vector itemList = new Vector();
boolean active = false;
private String unitName = "";
private Vector excludedItems = new Vector();
private Vector layerItems = new Vector();
public Hashtable propertyTable = new Hashtable();
private Vector cachedItems = null;
private Vector holes = new Vector();
String label = null;
private Vector annotations2 = new Vector();
private Area clipArea = null;
IconFactory.Marker marker = null;
Vector points = new Vector();
private Hashtable lineMap = null;
private Vector intersections = new Vector();
Vector entries = new Vector();

/**
 *  This method adds a point to the given polyline wherever it passes a cumulative
 *  node distance of the profile, maps every point onto the profile's coordinates
 *  and returns the results sorted, or null when there are too few of them.
 */
// begin method split by grid
private PointUtil.Segment[] splitByGrid(Vector segments) {
if (segments.size() > 1 && this.points.size() > 1) {
PointUtil.Segment[] result;
float[] lengths = this.getCumulativeLengths();
double length1 = 0.0;
double length2 = 0.0;
double distance = 0.0;
double step = 0.0;
Point2D.Double start = new Point2D.Double();
Point2D.Double finish = new Point2D.Double();
Vector edges = new Vector();
for (int i = 0; i < segments.size() - 1; i++) {
start.x = ((Point2D.Float)segments.get(i)).x;
start.y = ((Point2D.Float)segments.get(i)).y;
finish.x = ((Point2D.Float)segments.get(i + 1)).x;
finish.y = ((Point2D.Float)segments.get(i + 1)).y;
edges.add(new Point2D.Double(start.x, start.y));
step = finish.x - start.x;
distance = finish.y - start.y;
length1 = start.x;
length2 = finish.x;
double delta = start.y;
if (step > 0.0) {
for (int j = 0; j < this.points.size(); j++)
if (lengths[j] > length1)
if (lengths[j] < length2) {
double text = lengths[j] - length1;
double x = lengths[j];
// Linear interpolation of the value at a node distance strictly inside the segment. From (10, 5)
// to (30, 15), a node at 20 gives 5 + 10 * 10 / 20 = 10.
double value = delta + distance * text / step;
edges.add(new Point2D.Double(x, value));
}
} // if
else if (step < 0.0) {
// Nodes are visited from last to first on a falling segment so the inserted points keep the
// segment's direction of travel. Both differences are negative, so the ratio stays positive: from
// (30, 15) to (10, 5), a node at 20 gives 15 + (-10)(-10)/(-20) = 10.
for (int j = this.points.size() - 1; j >= 0; j--)
if (lengths[j] > length2)
if (lengths[j] < length1) {
double text = lengths[j] - length1;
double x = lengths[j];
double value = delta + distance * text / step;
edges.add(new Point2D.Double(x, value));
}
} // else if
}
edges.add(new Point2D.Double(((Point2D.Float)segments.get(segments.size() - 1)).x, ((Point2D.Float)segments.get(segments.size() - 1)).y));
// drop consecutive duplicate points
for (int i = 0; i < edges.size() - 1; i++) {
Point2D.Double edge1 = (Point2D.Double)edges.get(i);
Point2D.Double edge2 = (Point2D.Double)edges.get(i + 1);
if (Math.abs(edge1.x - edge2.x) < 1.0E-06 && Math.abs(edge1.y - edge2.y) < 1.0E-06) {
// Step back so the new neighbour is compared with the same point again, which removes runs of
// three or more duplicates.
edges.removeElementAt(i + 1);
i--;
} // if
} // for
Vector chunks = new Vector();
Point2D.Double edge = null;
PointUtil.Segment chunk = null;
for (int i = 0; i < this.points.size() - 1; i++)
if (edges.size() > 0) {
length1 = lengths[i];
length2 = lengths[i + 1];
start.x = ((Point2D.Double)this.points.get(i)).x;
start.y = ((Point2D.Double)this.points.get(i)).y;
finish.x = ((Point2D.Double)this.points.get(i + 1)).x;
finish.y = ((Point2D.Double)this.points.get(i + 1)).y;
double text = start.x;
double x = start.y;
double value = finish.x;
double length = finish.y;
step = value - text;
distance = length - x;
double len = length2 - length1;
// Zero-length profile segments are skipped so the division below never has a zero divisor.
if (len != 0.0) {
for (int j = 0; j < edges.size(); j++) {
edge = (Point2D.Double)edges.get(j);
if (edge.x >= length1 && edge.x <= length2) {
double quantity = edge.x - length1;
chunk = new PointUtil.Segment(text + step * quantity / len, x + distance * quantity / len, edge.y, edge.x);
chunks.add(chunk);
}
}
}
}
// Fewer than three mapped points give null rather than a short array.
if (chunks.size() > 2) {
result = new PointUtil.Segment[chunks.size()];
for (int i = 0; i < chunks.size(); i++) {
result[i] = (PointUtil.Segment)chunks.get(i);
}
Sorter sorter = new Sorter();
sorter.sort(result,new SegmentComparator(),false);
edge = null;
chunk = null;
} // if
else {
result = null;
} // else
return result;
} // if
return null;
} // end method split by grid
// exit split by grid

/**
 *  This method returns the lines stored for the given unit name.
 */
// begin get section
public Vector getSections(String unitName) {
// Returns null for a name that has no stored lines.
return (Vector)this.lineMap.get(unitName);
} // end get section
// exit get section

/**
 *  This method returns the points where the profile crosses the mesh lines of
 *  the named unit, each with its distance along the profile, or null when a
 *  mesh line holds points of an unexpected type.
 */
// begin find intersections data
public Vector findIntersections(String unitName) {
Vector layerData = new Vector(); // container is returned
// The unit list is refreshed once; if it is still missing, the result is empty rather than null.
if (Map2DView.getSelectedUnits() == null) {
Map2DView.refreshUnitLists(); // refresh project data
} // if
if (Map2DView.getSelectedUnits() == null) {
return layerData;
} // if
Point2D.Double hit = new Point2D.Double();
Point2D.Double hitEnd = new Point2D.Double();
CurveItem component = null;
// find the unit with the matching name
for (int i = 0; i < Map2DView.getSelectedUnits().size(); i++) {
component = (CurveItem)Map2DView.getSelectedUnits().get(i);
// Only the first unit whose title matches, ignoring case, is searched.
if (component.getTitle().compareToIgnoreCase(unitName) == 0) {
Vector sourcePolylines = this.copyPoints();
Vector targetPolylines = component.getMeshPoints();
double cumulative = 0.0;
for (int j = 0; j < sourcePolylines.size() - 1; j++) {
Point2D.Double pointA1 = (Point2D.Double)sourcePolylines.get(j); // starting vertex for line
Point2D.Double pointA2 = (Point2D.Double)sourcePolylines.get(j + 1); // ending vertex for line
for (int k = 0; k < targetPolylines.size(); k++) {
Vector polyline = (Vector)targetPolylines.get(k);
if (polyline.get(0) instanceof Point2D.Double) {
for (int h = 0; h < polyline.size() - 1; h++) {
Point2D.Double pointB1 = (Point2D.Double)polyline.get(h);
Point2D.Double pointB2 = (Point2D.Double)polyline.get(h + 1);
if (IconFactory.GeometryUtil.intersectSegments(pointA1.x,pointA1.y,pointA2.x,pointA2.y,pointB1.x,pointB1.y,pointB2.x,pointB2.y,hit,hitEnd) == 1) {
double sqrt = Math.sqrt((pointA1.x - hit.x) * (pointA1.x - hit.x) + (pointA1.y - hit.y) * (pointA1.y - hit.y));
// 1.0E33 is the sentinel for a value not yet found; rebuildFor lowers it.
layerData.add(new PointUtil.Segment(hit.x,hit.y,1.0E33,cumulative + sqrt));
} // if
} // for
} // if
else if (polyline.get(0) instanceof PointUtil.Point3d) {
for (int h = 0; h < polyline.size() - 1; h++) {
PointUtil.Point3d coordinateA1 = (PointUtil.Point3d)polyline.get(h);
PointUtil.Point3d coordinateB2 = (PointUtil.Point3d)polyline.get(h + 1);
if (IconFactory.GeometryUtil.intersectSegments(pointA1.x,pointA1.y,pointA2.x,pointA2.y,coordinateA1.x,coordinateA1.y,coordinateB2.x,coordinateB2.y,hit,hitEnd) == 1) {
double sqrt = Math.sqrt((pointA1.x - hit.x) * (pointA1.x - hit.x) + (pointA1.y - hit.y) * (pointA1.y - hit.y));
layerData.add(new PointUtil.Segment(hit.x,hit.y,1.0E33,cumulative + sqrt));
} // if
} // for
} // else if
else {
// A mesh polyline starting with any other point type makes the whole result null, not just that
// polyline.
return null;
} // else
} // for
// The segment length is added only after all its crossings are recorded, so each hit's distance is
// measured from the profile start.
cumulative += Math.sqrt((pointA1.x - pointA2.x) * (pointA1.x - pointA2.x) + (pointA1.y - pointA2.y) * (pointA1.y - pointA2.y));
} // for
return layerData;
} // if
} // for
return layerData;
} // end find intersections data
// exit find intersections data

public String getName() {
return this.unitName;
}

/**
 *  This method sets the unit name and recomputes the intersection points
 *  that lie within the clip area.
 */
// begin rebuild for
public void rebuildFor(String title) {
// Reset first so the outline stays null after any early return.
this.areaItems = null;
// assign the selection name
this.unitName = title;
// remove the intersection points
this.intersections.removeAllElements();
Map2DView.refreshUnitLists();
if (Map2DView.getSelectedUnits() == null)
return;
if (this.clipArea != null && Map2DView.getProject() != null) {
// Work on a clone so the stored clip area is not enlarged.
Area area = (Area)this.clipArea.clone();
for (int i = 0; i < this.excludedItems.size(); i += 2) {
String strA1 = (String)this.excludedItems.get(i);
// The loop stops at the first unit that is not before the title, so the excluded pairs must be
// stored in unit order.
if (Map2DView.isBeforeUnit(strA1,title))
area.add((Area)this.excludedItems.get(i + 1)); // add the areas of the earlier units
else
break;
} // for
// outline of the combined area
this.areaItems = IconFactory.GeometryUtil.toPolylines(area);
Vector intersections = this.findIntersections(title);
if (intersections != null && intersections.size() > 0) {
for (int i = 0; i < intersections.size(); i++) {
PointUtil.Segment p = (PointUtil.Segment)intersections.get(i);
p.minValue = 1.0E33;
for (int k = 0; k < this.areaItems.size(); k++) {
Vector region = (Vector)this.areaItems.get(k);
for (int h = 0; h < region.size() - 1; h++) {
Point2D.Float pnt1 = (Point2D.Float)region.get(h);
Point2D.Float pnt2 = (Point2D.Float)region.get(h + 1);
// Outline x values are distances along the profile, so an edge counts when it spans the
// intersection's distance in either direction.
if (p.distance >= pnt1.x && p.distance <= pnt2.x || p.distance <= pnt1.x && p.distance >= pnt2.x) {
double delta = Math.abs(pnt2.x - pnt1.x);
double frac = Math.abs(p.distance - pnt1.x) / delta;
double offset = (pnt1.y - pnt2.y) * frac;
// The y interpolated at that distance is negated, so the smallest kept value belongs to the
// highest outline point. For (0, 8) to (10, 4) at distance 5: frac 0.5, offset 2, ax = -6. A
// vertical edge gives 0/0 = NaN, which fails the comparison below and is skipped.
double ax = -1 * (pnt1.y - offset);
if (ax < p.minValue) {
p.minValue = ax;
} // if
} // if
} // for
} // for
if (p.minValue < 1.0E32) {
this.intersections.add(p);
} // if
} // for
} // if
} // if
} // end rebuild for
// exit rebuild for

/**
 *  This method returns pairs of unit name and the area the unit adds to the
 *  clip area, less the given areas.
 */
// begin collect section areas
private Vector collectSectionAreas(Vector holes) {
Vector components = new Vector();
if (this.clipArea != null && Map2DView.getProject() != null) {
Vector units = Map2DView.getProject().getUnitNames();
// The line map is filled for the current unit names before it is read below.
this.cacheSegments(units);
String section = null;
Area sectionArea = null;
Area totalArea = null;
// The running area starts as a clone of the clip area, so each section gets only the part not
// already covered.
Area clipArea = (Area)this.clipArea.clone();
for (int i = 0; i < units.size(); i++) {
section = (String)units.get(i);
if (Map2DView.getProject().isExcluded(section))
continue; // do nothing if the section is in the exclusion list
Vector polylines = (Vector)this.lineMap.get(section);
for (int j = 0; j < polylines.size(); j++) {
Area lineArea = this.buildClipArea(polylines,(String)null,(Vector)null,false);
// Check areas against the profile area
if (clipArea == null)
clipArea = lineArea;
else {
// Subtract line area from the total area to yield the delta area
totalArea = (Area)clipArea.clone();
clipArea.add(lineArea);
sectionArea = (Area)clipArea.clone();
// The section's share is what the union gained from its lines.
sectionArea.subtract(totalArea);
}
if (sectionArea != null) {
// Holes are subtracted only while region areas exist; areas sit at even indices of the pair list.
if (this.regionAreas.size() > 0) {
// Remove overlapping areas from the current section area
for (int k = 0; k < holes.size(); k += 2)
sectionArea.subtract((Area)holes.get(k));
} // if
// Each name and area in a pair in the result list
components.add(section);
components.add(sectionArea);
} // if
} // for
} // for
} // if
return components;
} // end collect section areas
// exit collect section areas

/**
 *  This method returns pairs of entry and the area the entry adds to the
 *  clip area, less the given areas.
 */
// begin collect entry areas
private Vector collectEntryAreas(Vector sections,Vector coordinates,Vector holes) {
Vector areas = new Vector();
if (this.clipArea != null && sections.size() > 0) {
Vector sectionItems = null;
CurveItem section = null;
Area sectionArea = null;
Area totalArea = null;
// Entries are processed in order and each keeps only the area not covered by the clip area or
// earlier entries, so the order decides which entry owns an overlap.
Area clipArea = (Area)this.clipArea.clone();
for (int i = 0; i < sections.size(); i++) {
Vector excluded = (Vector)sections.get(i); // get the polylines
sectionItems = null;
if (coordinates != null)
sectionItems = (Vector)coordinates.get(i); // get the segments
// Sections, coordinates and entries are indexed in parallel; non-curve entries add nothing.
if (this.entries.get(i) instanceof CurveItem) {
section = (CurveItem)this.entries.get(i);
if (Map2DView.getProject().isExcluded(section.getTitle()))
continue; // do nothing
Area lineArea = this.buildClipArea(excluded,section.getTitle(),sectionItems,false);
if (lineArea != null) {
// Check areas against the profile area
if (clipArea == null)
clipArea = lineArea;
else {
// Subtract line area from the total area to yield the delta area
totalArea = (Area)clipArea.clone();
clipArea.add(lineArea);
sectionArea = (Area)clipArea.clone();
sectionArea.subtract(totalArea);
}
if (sectionArea != null) {
if (holes.size() > 0) {
// Remove overlapping areas from the current section area
for (int j = 0; j < holes.size(); j += 2)
if (holes.get(j) != null)
sectionArea.subtract((Area)holes.get(j));
} // if
// Each entry and area in a pair in the result list
areas.add(section); // add entry
areas.add(sectionArea); // add area
} // if
} // if
} // if
} // for
} // if
return areas;
} // end collect entry areas
// exit collect entry areas

// begin is valid
public boolean isValid() {
return this.valid;
} // end is valid
// exit is valid

/**
 *  This method returns the distance along the profile to its first crossing
 *  of the rectangle's border, or 0 when the profile starts inside it.
 */
// begin distance to rect
public float distanceToRect(Rectangle2D.Double rect) {
float minDistance = 1.0E33F;
float distance = (float)0.0F;
Point2D.Double pointA1 = (Point2D.Double)null;
Point2D.Double pointA2 = (Point2D.Double)null;
Point2D.Double pointB = (Point2D.Double)null;
if (this.points.size() > 0) {
pointA1 = (Point2D.Double)this.points.get(0);
if (!rect.contains(pointA1.x, pointA1.y)) {
Line2D.Double[] lines = new Line2D.Double[4];
lines[0] = new Line2D.Double(rect.x, rect.y, rect.x + rect.width, rect.y);
lines[1] = new Line2D.Double(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height);
lines[2] = new Line2D.Double(rect.x + rect.width, rect.y + rect.height, rect.x, rect.y + rect.height);
lines[3] = new Line2D.Double(rect.x, rect.y + rect.height, rect.x, rect.y);
Line2D.Double segment = null;
float offset = 0.0F;
for (int i = 0; i < this.points.size() - 1; i++) {
pointA1 = (Point2D.Double)this.points.get(i);
pointA2 = (Point2D.Double)this.points.get(i + 1);
segment = new Line2D.Double(pointA1, pointA2);
for (int j = 0; j < 4; j++) {
if (segment.intersectsLine(lines[j])) {
pointB = IconFactory.GeometryUtil.intersection(lines[j],segment);
// Offset is the profile length before this segment, so the result is the distance along the
// profile, not a straight-line distance.
distance = offset + (float)Math.sqrt((pointA1.x - pointB.x) * (pointA1.x - pointB.x) + (pointA1.y - pointB.y) * (pointA1.y - pointB.y));
if (distance < minDistance)
minDistance = distance; // Store the least distance to a border of the Rectangle
} // if
} // for
offset += (float)Math.sqrt((pointA1.x - pointA2.x) * (pointA1.x - pointA2.x) + (pointA1.y - pointA2.y) * (pointA1.y - pointA2.y));
} // for
} else
minDistance = 0.0F;
} // if
// No crossing leaves the sentinel, which becomes 0, as it does for an empty profile.
if (minDistance > 1.0E32F)
minDistance = 0.0F;
return minDistance;
} // end distance to rect
// exit distance to rect

public Point2D.Double firstPoint() {
if (this.points.size() > 0) {
return (Point2D.Double)this.points.get(0);
}
return null;
}

/**
 *  This method splits the profile where it crosses the border lines and adds
 *  the pieces that lie within the clip area to the result, or the profile
 *  itself when it has no crossings and lies within the clip area.
 */
// begin split by region
public void splitByRegion(Vector result,Vector borderLines,Area clip) {
// profile nodes and border crossings, with their distance along the profile
Vector positions = new Vector();
double along = 0.0;
double len = 0.0;
int xBorder = 0;
int point = -1;
Point2D.Double pnt1 = null;
Point2D.Double pnt2 = null;
if (this.points.size() > 0) {
for (int i = 0; i < this.points.size() - 1; i++) {
pnt1 = (Point2D.Double)this.points.get(i);
pnt2 = (Point2D.Double)this.points.get(i + 1);
positions.add(new PointUtil.Point3dIndex(pnt1.x, pnt1.y, along, i));
Line2D.Double sectionEdge = new Line2D.Double(pnt1, pnt2);
for (int j = 0; j < borderLines.size(); j++) {
Vector freehandLine = (Vector)borderLines.get(j);
Line2D.Double line = new Line2D.Double();
for (int k = 0; k < freehandLine.size() - 1; k++) {
if (freehandLine.get(k) instanceof Point2D.Float) {
Point2D.Float linePnt1 = (Point2D.Float)freehandLine.get(k);
Point2D.Float linePnt2 = (Point2D.Float)freehandLine.get(k + 1);
line.setLine(linePnt1.x, linePnt1.y, linePnt2.x, linePnt2.y);
} // if
else if (freehandLine.get(k) instanceof PointUtil.Point3d) {
PointUtil.Point3d linePnt1 = (PointUtil.Point3d)freehandLine.get(k);
PointUtil.Point3d linePnt2 = (PointUtil.Point3d)freehandLine.get(k + 1);
line.setLine(linePnt1.x, linePnt1.y, linePnt2.x, linePnt2.y);
} // else if
else if (freehandLine.get(k) instanceof Point2D.Double) {
Point2D.Double linePnt1 = (Point2D.Double)freehandLine.get(k);
Point2D.Double linePnt2 = (Point2D.Double)freehandLine.get(k + 1);
line.setLine(linePnt1.x, linePnt1.y, linePnt2.x, linePnt2.y);
} // else if
if (sectionEdge.intersectsLine(line)) {
Point2D.Double pnt = IconFactory.GeometryUtil.intersection(sectionEdge,line);
if (pnt != null) {
xBorder = 1;
double dist = this.distanceToPoint(pnt, i);
// Index -1 marks a crossing rather than a node.
PointUtil.Point3dIndex pntm3d = new PointUtil.Point3dIndex(pnt.x, pnt.y, dist + along, -1);
positions.add(pntm3d); // add point
} // if
} // if
} // for k
} // for j
len = Math.sqrt((pnt1.x - pnt2.x) * (pnt1.x - pnt2.x) + (pnt1.y - pnt2.y) * (pnt1.y - pnt2.y));
along += len;
} // for i
} // if
pnt1 = (Point2D.Double)this.points.get(this.points.size() - 1);
positions.add(new PointUtil.Point3dIndex(pnt1.x, pnt1.y, along, this.points.size() - 1));
// The containment test uses the second node, so this shortcut requires at least two points.
if (xBorder == 0 && clip.contains((Point2D.Double)this.points.get(1))) {
result.add(this);
return; // no crossings and the profile lies within the clip area
} // if
PointUtil.Point3dIndex[] indexArray = new PointUtil.Point3dIndex[positions.size()];
for (int h = 0; h < indexArray.length; h++)
indexArray[h] = (PointUtil.Point3dIndex)positions.get(h);
DistanceComparator distanceComparator = new DistanceComparator(this);
Sorter sorter = new Sorter();
// Sorting by distance places each crossing between the nodes of the segment it lies on.
sorter.sort(indexArray,distanceComparator,false);
// keep the runs of positions whose segments lie within the clip area
Vector slopePositions = new Vector();
Vector filteredPositions = new Vector();
for (int h = 0; h < indexArray.length - 1; h++) {
PointUtil.Point3dIndex start = indexArray[h];
PointUtil.Point3dIndex end = indexArray[h + 1];
// A gap between two sorted positions belongs to the clip area when its midpoint does. A run is
// closed by the start of the first gap that lies outside.
if (clip.contains(new Point2D.Double((start.x + end.x) / 2, (start.y + end.y) / 2))) {
filteredPositions.add(start);
} // if
else {
if (filteredPositions.size() > 0) {
filteredPositions.add(start);
slopePositions.add(filteredPositions);
filteredPositions = new Vector();
} // if
} // else
} // for
if (filteredPositions.size() > 0) {
// The last entry of the unsorted list is the final node, which has the greatest distance and
// closes a run that reaches the profile's end.
filteredPositions.add(positions.get(positions.size() - 1)); // last point
slopePositions.add(filteredPositions);
} // if
for (int k = 0; k < slopePositions.size(); k++) {
filteredPositions = (Vector)slopePositions.get(k);
Vector areaSections = new Vector();
Vector cutLines = new Vector();
// Sub-profiles are named after this one with a suffix counting from 1, for example "A_1".
ProfileEditor newProfile = new ProfileEditor(String.valueOf(this.getTitle()).concat("_").concat(Integer.toString(k + 1)));
System.out.println("  sub sections: " + k + " positions: " + filteredPositions.size());
for (int i = 0; i < filteredPositions.size(); i++) {
PointUtil.Point3dIndex p = (PointUtil.Point3dIndex)filteredPositions.get(i);
point = p.index;
if (point == -1)
newProfile.addPoint(new Point2D.Double(p.x, p.y)); // store exactly at the intersection
else if (this.holes.get(point) != null) {
newProfile.addNode((QuabebexProfile)this.holes.get(point));
} // if
else
newProfile.addPoint(new Point2D.Double(p.x, p.y));
} // for
double lengthStart = ((PointUtil.Point3dIndex)filteredPositions.get(0)).distance;
double lengthEnd = ((PointUtil.Point3dIndex)filteredPositions.get(filteredPositions.size() - 1)).distance;
System.out.println("Cutting lines for sub section: " + k);
// The first and last distances of the run select the part of the stored lines that goes to the
// sub-profile.
clipPolylines(cutLines,areaSections,lengthStart,lengthEnd,this.pointSnapshot,this.floatPointSnapshot);
newProfile.setLines(cutLines);
newProfile.setAreaVectors(areaSections);
result.add(newProfile);
} // for k
} // end split by region
// exit split by region

// begin get sub paths
@Override
public Vector getSubPaths() {
return this.annotations2;
}

// begin get boundary lines
public Vector getBoundaryLines() {
return this.pointSnapshot;
} // end get boundary lines
// exit get boundary lines

// begin get cut lines
public Vector getCutLines() {
return this.floatPointSnapshot;
} // end get cut lines
// exit get cut lines
}
