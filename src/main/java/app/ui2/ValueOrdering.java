/*
 * Orders ColorRecord objects by ascending startIndex, then by ascending startWeight, returning 0
 * when both are equal; arguments of any other type throw ClassCastException.
 */
package app.ui2;

import app.sort.SortComparator;

class ValueOrdering implements SortComparator {
    public int compare(Object a, Object b) {
	ColorRecord recA, recB;
	recA=(ColorRecord)a;
	recB=(ColorRecord)b;
	if(recA.startIndex<recB.startIndex)
	    return -1;
	else if (recA.startIndex>recB.startIndex)
	    return 1;
	else if(recA.startWeight<recB.startWeight)
	    return -1;
	else if (recA.startWeight>recB.startWeight)
	    return 1;
	else 
	    return 0;
    }
}
