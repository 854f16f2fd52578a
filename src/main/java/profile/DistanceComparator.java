/*
 * Orders Point3dIndex objects by ascending z value for SortComparator-based sorting, and rejects
 * any other argument type with INVALID_TYPE.
 */
package profile;

import app.math.Point3dIndex;
import app.sort.SortComparator;

class DistanceComparator implements SortComparator {
    final         ProfileEditor  edt;
    DistanceComparator(ProfileEditor  editor) { edt = editor;  }

    @Override
    public int compare(Object a, Object b) {
        if(a instanceof Point3dIndex && b instanceof Point3dIndex) {
            double pa = ((Point3dIndex) a).z;
            double pb = ((Point3dIndex) b).z;
            // Because the comparisons are explicit, a NaN z compares as equal to every value.
            if(pa < pb)
                return -1;
            else if(pa > pb)
                return 1;
            else
                return 0;
        }
        throw INVALID_TYPE;
    }
}
