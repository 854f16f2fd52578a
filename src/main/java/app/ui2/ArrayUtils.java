/*
 * Static helpers for arrays of Cell3d, sorted number arrays and Vectors of boxed values: finding
 * an index range, searching, removing entries, rounding and random shuffling. shuffleInto builds
 * on randomInt, round and indexOf, and records in a map which source index landed in which target
 * slot.
 */
package app.ui2;

import app.math.Cell3d;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

public class ArrayUtils {
  /**
   * Returns the half-open range [n[0], n[1]) of an ascending source whose values lie in [low,
   * high), or null when low >= high; e.g. {1,2,3,4} with low 2 and high 4 gives {1,3}. If no value
   * reaches low the start is 0, and if none is below high the end is the array length.
   */
  public static int[] rangeIndices(double [] source,double low,double high) {
    if(low >= high) return null;
    int [] n = new int[2];
    int lowi = -1, highi = -1;
    int i;

    for(i = 0;i < source.length;i++) {
      if(source[i] >= low) {
        lowi = i;
        break;
      }
    }
    for(i = source.length-1;i >= 0;i--) {
      if(source[i] < high) {
        highi = i+1;
        break;
      }
    }
    if(highi == -1) {
      highi = source.length;
    }
    if(lowi == -1) {
      lowi = 0;
    }
    n[0] = lowi;
    n[1] = highi;
    return n;
  }

  public static int[] rangeIndices(float [] source,double low,double high) {
    if(low >= high) return null;
    int [] n = new int[2];
    int lowi = -1, highi = -1;
    int i;

    for(i = 0;i < source.length;i++) {
      if(source[i] >= low) {
        lowi = i;
        break;
      }
    }
    for(i = source.length-1;i >= 0;i--) {
      if(source[i] < high) {
        highi = i+1;
        break;
      }
    }
    if(highi == -1) {
      highi = source.length;
    }
    if(lowi == -1) {
      lowi = 0;
    }
    n[0] = lowi;
    n[1] = highi;
    return n;
  }


  /**
   * Elements must be Integer; returns the first position equal to n, or -1.
   */
  public static int indexOf(Vector v,int n) {
    int index = -1;

    for(int i = 0;i < v.size();i++) {
      if(((Integer)v.get(i)).intValue() == n) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * Doubles count as equal when within 0.000001 of n.
   */
  public static int indexOfValue(Vector v,double n) {
    int index = -1;

    for(int i = 0;i < v.size();i++) {
      if(Math.abs(((Double)v.get(i)).doubleValue()- n) < 0.000001) {
        index = i;
        break;
      }
    }
    return index;
  }

  /**
   * An index outside 0..length-1 returns the same array, not a copy; otherwise the result is one
   * shorter with later entries shifted down.
   */
  public static Cell3d[] removeAt(Cell3d[] source,int n) {
    if(n > source.length-1) return source;
    if(n < 0) return source;
    Cell3d [] newArray = new Cell3d[source.length-1];
    for(int i = 0;i < source.length;i++) {
      if(i < n) newArray[i] = source[i];
      if(i > n) newArray[i-1] = source[i];
    }
    return newArray;
  }

  public static Cell3d[] removeIndices(Cell3d[] source,int[] indices) {
    if(indices.length == 0) return source;
    Vector newIndices = new Vector();
    for(int i = 0;i< indices.length;i++) {
      if(indices[i] >= 0 && indices[i] < source.length) {
        newIndices.add(new Integer(indices[i]));
      }
    }
    int [] removeRange = new int[newIndices.size()];
    for(int i = 0;i < newIndices.size();i++) {
      removeRange[i] = ((Integer)newIndices.get(i)).intValue();
    }
    Cell3d [] newArray = new Cell3d[source.length-removeRange.length];
    int numberThrownAway = 0;
    int start = 0;
    boolean throwAway = true;
    boolean doNow = true;
    // Indices are matched in the order given, each search resuming after the last hit, so callers
    // list them ascending; once all are consumed doNow stops searching.
    for(int i = 0;i < source.length;i++) {
      throwAway = false;
      if(doNow) {
        for(int j = start;j < removeRange.length;j++) {
          if(i == removeRange[j]) {
            throwAway = true;
            numberThrownAway++;
            start = j+1;
            break;
          }
        }
      }
      if(start >= removeRange.length) doNow = false;
      if(!throwAway) {
        try {
          newArray[i-numberThrownAway] = source[i];
        }
        catch (ArrayIndexOutOfBoundsException e) {
          System.out.println("ERROR in throw away from array: "+newArray.length+(i-numberThrownAway)+source.length);
        }
      }
    }
    return newArray;
  }

  public static double round(double d, int places) {
    // E.g. round(3.14159, 2): factor 100, Math.round(314.159) is 314, giving 3.14.
    double factor = Math.pow(10,places);
    return Math.round(d*factor)/factor;
  }

  public static int randomInt(int low,int high) {
    int res = -1;
    // Scales by high, shifts by low and rounds, so randomInt(0, n-1) yields 0..n-1.
    double x = Math.random()*high+low;
    return (int)round(x,0);
  }

  /**
   * target needs source.length slots, all null, because the fill step only writes null slots;
   * resultsHash maps each target slot to the source index placed there.
   */
  public static void shuffleInto(Cell3d[] source, Cell3d[] target,HashMap resultsHash) {
    boolean gotit = false;
    int random = -1;
    int count = 0;
    Vector ia = new Vector();

    for(int i = 0;i < source.length;i++) {
      gotit = false;
      count = 0;
      random = -1;
      // Draws slots until an unused one comes up; after more than 100 times source.length tries it
      // falls back to slot 0.
      while(!gotit) {
        count++;
        random = randomInt(0,source.length-1);
        if(indexOf(ia,random) == -1) {
          gotit = true;
          ia.add(new Integer(random));
        }
        if(count > (double)source.length*100) {
          random = 0;
          gotit = true;
        }
      }
      target[random] = source[i];
      resultsHash.put(new Integer(random),new Integer(i));
    }
    Collections.sort(ia);
    // Every slot drawn exactly once leaves no gaps to fill; this also covers an empty source.
    if(ia.size() == source.length) return;
    // Gaps are the slot numbers absent from the sorted draws: those before the first, between
    // neighbours and after the last; e.g. draws {0,2,3} for four items leave {1}.
    Vector missing = new Vector();
    if(((Integer)ia.get(0)).intValue() > 0) {
      for(int i = 0;i < ((Integer)ia.get(0)).intValue();i++) {
        missing.add(new Integer(i));
      }
    }
    int diff = 0;
    for(int i = 0;i < ia.size()-1;i++) {
      diff = ((Integer)ia.get(i+1)).intValue()-((Integer)ia.get(i)).intValue();
      if(diff > 1) {
        for(int j = 0;j < ((Integer)ia.get(i+1)).intValue()-((Integer)ia.get(i)).intValue()-1;j++) {
          missing.add(new Integer(((Integer)ia.get(i)).intValue()+(j+1)));
        }
      }
    }
    int last = ((Integer)ia.get(ia.size()-1)).intValue();
    if(last < source.length-1) {
      for(int i = 0;i < source.length-1-last;i++) {
        missing.add(new Integer(last+1+i));
      }
    }
    // Each null slot takes the next gap value as the index into source and records it in
    // resultsHash.
    for(int i = 0;i < target.length;i++) {
      if(target[i] == null) {
        int value = ((Integer)missing.get(0)).intValue();
        target[i] = source[value];
        resultsHash.put(new Integer(i),new Integer(value));
        missing.remove(0);
      }
    }
  }
}
