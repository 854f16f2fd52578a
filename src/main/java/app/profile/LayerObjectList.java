/*
 * Ordered list of LayerObject layers built from a name, priority, top and base, where each layer's
 * relative top and base are topY minus its absolute values. addObject places a layer by its base
 * among the existing ones, while insertObject fits a layer in by trimming, splitting or replacing
 * the layers it overlaps. mergeSameNames and removeBelow swap in a rebuilt Vector, and copy makes
 * a new Vector over the same LayerObject instances. getRelTop returns a layer's base field, and
 * this class reads it as the layer's lower bound.
 */
package app.profile;

import java.util.Vector;

public class LayerObjectList
{

  private double offsetX = 0.0;
  private double offsetY = 0.0;

  /**
   * Reference level for the relative values. It is read only when a layer is added, so set it
   * first: changing it later leaves existing layers as they are.
   */
  private double topY = 0.0;
  private Vector objects = null;

  public LayerObjectList() {
	  objects = new Vector();
  }

  /**
   * Keeps bases in descending order. The new layer goes before the first layer whose base it
   * exceeds, as long as it is below the previous base, or at the end when it is below the last
   * base. Example: bases 10 and 5 with a new base of 7 give 10, 7, 5. Equal bases fail every
   * strict test, so a layer whose base equals an existing one is not added.
   */
  public void addObject(String name, float priority, float top, float base)
  {
	  LayerObject object = new LayerObject(name);
	  object.setTopBase(top, base);
	  // Relative values are measured down from topY: topY 100, top 20 and base 10 give 80 and 90,
	  // and thickness stays at 10 from setTopBase.
	  object.setRelTopBase((float)(topY - top), (float)(topY - base));
	  object.setPriority(priority);
	  
	  if (!objects.isEmpty()) {
		  int count = objects.size();
		  for (int i = 0; i < count; i++) {
			  float relTopCurObj = ((LayerObject)objects.get(i)).getRelTop();
			  if (i == 0) {
				  if (base > relTopCurObj) {
					  objects.add(i, object);
				   	  break;
				  } else if ((i == objects.size() - 1)
						  && (base < relTopCurObj)) {
					  objects.add(object);
					  break;
				  }
			  }  else if (i == objects.size() - 1) {
				  if (base < relTopCurObj) {
					  objects.add(object);
					  break;
				  } else if ((base > relTopCurObj)
						  && (base < ((LayerObject)objects.get(i - 1)).getRelTop())) {
					  objects.add(i, object);
					  break;
				  }
			  } else {
				  if ((base > relTopCurObj)
						  && (base < ((LayerObject)objects.get(i - 1)).getRelTop())) {
					  objects.add(i, object);
					  break;
				  }
			  }
		  }
	  } else {
		  objects.add(object);
	  }
  }

  // Inserts a layer, trimming or replacing the existing layers it overlaps.
  public void insertObject(String name, float priority, float top, float base)
  {
	  	// Layers thinner than 1e-6 are ignored, and reversed bounds are swapped so that top is at
	  	// least base.
	  	if (Math.abs(top - base) < 1.0E-006) {
	  		return;
	  	}
	  	float tmp = base;

	  	if (top < base) {
	  		base = top;
	  		top = tmp;
	  	}
	  	LayerObject object = new LayerObject(name);
	  	object.setPriority(priority);
	  	object.setTopBase(top, base);
	  	object.setRelTopBase((float)(topY - top), (float)(topY - base));

	  	if (!objects.isEmpty()) {
	  		int count = objects.size();
	  		// Every branch that changes the list ends with break, so the stale count does no harm.
	  		// If no branch fires for any layer, the new layer is not added.
	  		for (int i = 0; i < count; i++) {
	  			// relTopCurObj holds the current layer's base, read through getRelTop.
	  			float relTopCurObj = ((LayerObject)objects.get(i)).getRelTop();
	  			float topCurObj = ((LayerObject)objects.get(i)).getTop();
	  			float priorityCurObj = ((LayerObject)objects.get(i)).getPriority();
	  			String nameCurObj = ((LayerObject)objects.get(i)).getName();
	  			if (top < topCurObj) {
	  				// The new top falls inside the current layer, so the current layer is cut to
	  				// end at the new top.
	  				if (top > relTopCurObj) {
	  					((LayerObject)objects.get(i)).setTopBase(topCurObj, top);
	  					((LayerObject)objects.get(i)).setRelTopBase((float)(topY - topCurObj), 
		  						(float)(topY - top));
	  					// The new layer lies wholly inside the current one. The lower remainder
	  					// becomes a second layer with the current name and priority, placed after
	  					// the new layer. Example: current 20 to 0 and new 15 to 5 give 20-15, then
	  					// the new 15-5, then 5-0.
	  					if ((base > relTopCurObj) && (base < topCurObj)) {

	  						if (i < objects.size() - 1) {
	  							LayerObject newObject = new LayerObject(priorityCurObj);
	  							newObject.setName(nameCurObj);
	  							newObject.setTopBase(base, relTopCurObj);
	  							newObject.setRelTopBase((float)(topY - base),
			  						(float)(topY - relTopCurObj));
	  							// Adding the remainder at i + 1 first and the new layer at i + 1
	  							// second leaves the new layer ahead of the remainder.
	  							objects.add(i + 1, newObject);
	  							objects.add(i + 1, object);
	  							break;
	  						}

	  						objects.add(object);

	  						LayerObject newObject = new LayerObject(priorityCurObj);
	  						newObject.setName(nameCurObj);
	  						newObject.setTopBase(base, relTopCurObj);
	  						newObject.setRelTopBase((float)(topY - base),
		  						(float)(topY - relTopCurObj));
	  						objects.add(newObject);
	  						break;
	  					}

	  					if (base == relTopCurObj) {
	  						if (i < objects.size() - 1) {
	  							objects.add(i + 1, object);
	  							break;
	  						}
	  						objects.add(object);

	  						break;
	  					}

	  					// The new layer reaches below the current base. The next layer is cut to
	  					// start at the new base, and the new layer goes between the two; nothing
	  					// is inserted when the new base is not above the next layer's base.
	  					if (base < relTopCurObj) {
	  						if (i < objects.size() - 1) {
	  							if (base > ((LayerObject)objects.get(i + 1)).getRelTop()) {
	  								((LayerObject)objects.get(i + 1)).setTopBase(base, 
	  										((LayerObject)objects.get(i + 1)).getRelTop());
	  								((LayerObject)objects.get(i + 1)).setRelTopBase
	  									((float)(topY - base), (float)(topY - ((LayerObject)objects.get(i + 1)).getRelTop()));
	  								objects.add(i + 1, object);
	  							}

	  							break;
	  						}
	  						objects.add(object);

	  						break;
	  					}
	  				}
	  			} else if (top == topCurObj) {
	  				// With the same top, the current layer keeps only the part below the new base,
	  				// or is replaced when the new base reaches its base. A lower base also cuts
	  				// the next layer to start there.
	  				if (top > relTopCurObj) {
	  					if (base > relTopCurObj) {
	  						((LayerObject)objects.get(i)).setTopBase(base, relTopCurObj);
	  						((LayerObject)objects.get(i)).setRelTopBase((float)(topY - base), 
		  						(float)(topY - relTopCurObj));
	  						objects.add(i, object);
	  						break;
	  					}
	  					if (base == relTopCurObj) {
	  						objects.set(i, object);

	  						break;
	  					}
	  					if (base < relTopCurObj) {
	  						objects.set(i, object);
	  						if ((i < objects.size() - 1) && 
	  							(base > ((LayerObject)objects.get(i + 1)).getRelTop())) {
	  							((LayerObject)objects.get(i + 1)).setTopBase(base, 
	  									((LayerObject)objects.get(i + 1)).getRelTop());
	  							((LayerObject)objects.get(i + 1)).setRelTopBase
	  									((float)(topY - base), (float)(topY - ((LayerObject)objects.get(i + 1)).getRelTop()));
	  						}

	  						break;
	  					}
	  				}
	  			} else if (top > topCurObj) {
	  				// At the head of the list, the first object is reset to run from the new base
	  				// down to its own lower bound, and the new layer goes in front. If the new base
	  				// reaches that lower bound, the new layer replaces the first object.
	  				if (i == 0) {
	  					if (base <= relTopCurObj) {
	  						objects.set(i, object);
	  						break;
	  					}
	  					((LayerObject)objects.get(i)).setTopBase(base, relTopCurObj);
	  					((LayerObject)objects.get(i)).setRelTopBase((float)(topY - base), 
		  					(float)(topY - relTopCurObj));
	  					objects.add(i, object);
	  					break;
	  				}
	  				if (i <= 0) {
	  					continue;
	  				}
	  				// The new top lies below the previous layer's base. The previous layer's base
	  				// moves down to the new top, then the current layer is either cut to start at
	  				// the new base or, when the new base reaches its base, replaced.
	  				if (top < ((LayerObject)objects.get(i - 1)).getRelTop()) {
	  					if (base > relTopCurObj) {
	  						if (i > 0) {
	  							((LayerObject)objects.get(i - 1)).setTopBase(((LayerObject)
	  								objects.get(i - 1)).getTop(), top);
	  							((LayerObject)objects.get(i - 1)).setRelTopBase((float)
	  								(topY - ((LayerObject)objects.get(i - 1)).getTop()), 
		  						(float)(topY - top));
	  							((LayerObject)objects.get(i)).setTopBase(base, relTopCurObj);
	  							((LayerObject)objects.get(i)).setRelTopBase((float)
	  								(topY - base), (float)(topY - relTopCurObj));
	  							objects.add(i, object);
	  							break;
	  						}

	  						((LayerObject)objects.get(i)).setTopBase(base, relTopCurObj);
	  						((LayerObject)objects.get(i)).setRelTopBase((float)
	  								(topY - base), (float)(topY - relTopCurObj));
	  						objects.add(i, object);
	  						break;
	  					}
	  					if (base == relTopCurObj)
	  					{
		  					if (i > 0) {
		  						((LayerObject)objects.get(i - 1)).setTopBase(((LayerObject)objects.get(i - 1)).getTop(), top);
		  						((LayerObject)objects.get(i - 1)).setRelTopBase((float)(topY - ((LayerObject)objects.get(i - 1)).getTop()), 
			  						(float)(topY - top));
	  							
		  						objects.set(i, object);
	  						} else {
	  							objects.set(i, object);
	  						}
	  	  					break;

	  					}
	  					if (base < relTopCurObj) {
	  						if (i > 0) {
	  							((LayerObject)objects.get(i - 1)).setTopBase(((LayerObject)objects.get(i - 1)).getTop(), top);
	  							((LayerObject)objects.get(i - 1)).setRelTopBase((float)(topY - ((LayerObject)objects.get(i - 1)).getTop()), 
		  						(float)(topY - top));
	  							objects.set(i, object);
	  						} else {
	  							objects.set(i, object);
	  						}
	  						break;

	  					}
	  				}
	  			}
	  		}
	  	} else {
	  		objects.add(object);
	  	}
  }
  
  public double getOffsetX() {
	  return offsetX;
  }
  
  public double getOffsetY() {
	  return offsetY;
  }
  
  public double getTopY () {
	  return topY;
  }
  
  /**
   * Returns the live Vector, so changes made through it change this list.
   */
  public Vector getObjects() {
	  return objects;
  }
  
  public void setOffsetX(double offset) {
	  offsetX = offset;
  }

  public void setOffsetY(double offset) {
	  offsetY = offset;
  }
  
  public void setTopY(double top) {
	  topY = top;
  }
  
  // Merges each run of consecutive objects with the same name into one object.
  public void mergeSameNames() {
	  Vector newObjects = new Vector();

	  boolean done = false;
	  int i = 0;
	  // i marks the start of each run. The do-while grows j until the list ends or a different
	  // name appears, then i jumps by j to the next run. An empty list gives an empty result.
	  while(true) {
		  if (i >= objects.size()) {
			  done = true;
		  }

		  if (!done) {

			  boolean allSame = false;
			  int j = 0;
			  // getRelTop returns the base field and getBase returns relTop. So passing (top,
			  // reltop) to setTopBase and (base, relbase) to setRelTopBase pairs the first layer's
			  // top and relative top with the run's last base and relative base.
			  float top = ((LayerObject)objects.get(i)).getTop();
			  float reltop = ((LayerObject)objects.get(i)).getRelTop();

			  float base = ((LayerObject)objects.get(i)).getBase();
			  float relbase = ((LayerObject)objects.get(i)).getRelBase();

			  String name = ((LayerObject)objects.get(i)).getName();
			  float priority = ((LayerObject)objects.get(i)).getPriority();
			  do {
				  j++;
				  if (i + j == objects.size()) {
					  // The merged layer keeps the first layer's name and priority but gets no
					  // ranges or material. Example: A 20-15, A 15-5, B 5-0 becomes A 20-5, B 5-0.
					  LayerObject newObj = new LayerObject(name);
					  newObj.setTopBase(top, reltop);
					  newObj.setRelTopBase(base, relbase);
					  newObj.setPriority(priority);
					  newObjects.add(newObj);
					  allSame = true;
				  }
				  if (!allSame) {
					  // Names are compared with compareTo, so only identical strings merge.
					  if (((LayerObject)objects.get(i)).getName().compareTo(((LayerObject)objects.get(i + j)).getName()) == 0) {
						  reltop = ((LayerObject)objects.get(i + j)).getRelTop();
						  relbase = ((LayerObject)objects.get(i + j)).getRelBase();
					  } else {
						  LayerObject newObj = new LayerObject(name);
						  newObj.setTopBase(top, reltop);
						  newObj.setRelTopBase(base, relbase);
						  newObj.setPriority(priority);
						  newObjects.add(newObj);
						  allSame = true;
					  }
				  }
			  }
			  while (!allSame);
			  i += j;
		  }
		  if (done) {
			  break;
		  }
	  }


	  objects = null;
	  objects = newObjects;
  }
  
  /**
   * Keeps the layers whose thickness is at least the threshold, in their original order; the kept
   * objects are the same instances.
   */
  public void removeBelow(float thickness) {
	  Vector newObjects = new Vector();
	  int count = objects.size();
	  for (int i = 0; i < count; i++) {
		  if (((LayerObject)objects.get(i)).getThickness() >= thickness) {
			  newObjects.add(objects.get(i));
		  }
	  }
	  objects = null;
	  objects = newObjects;
  }
  
  public boolean containsName(String name) {
	  int count = objects.size();
	  for (int i = 0; i < count; i++) {
		  if (((LayerObject)objects.get(i)).getName().compareTo(name) == 0) {
			  return true;
		  }
	  }

	  return false;
  }
  
  /**
   * Exact-match search that returns the first matching index, or -1 when the name is absent.
   */
  public int indexOfName(String name) {
	  int count = objects.size();
	  for (int i = 0; i < count; i++) {
		  if (((LayerObject)objects.get(i)).getName().compareTo(name) == 0) {
			  return i;
		  }
	  }

	  return -1;
  }
  
  /**
   * The new list gets its own Vector but shares the LayerObject instances, so changing a layer's
   * bounds, as insertObject does, shows in both lists.
   */
  public LayerObjectList copy() {
	  LayerObjectList list = new LayerObjectList();
	  list.offsetX = offsetX;
	  list.offsetY = offsetY;

	  list.topY = topY;

	  Vector newObjects = new Vector();
	  int count = objects.size();
	  for (int i = 0; i < count; i++)
		  newObjects.add(objects.get(i));
	  list.objects = newObjects;

	  return list;
  }
}
