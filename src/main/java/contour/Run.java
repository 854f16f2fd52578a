package contour;

import java.util.Vector;

/**
 * The point findNearest picks: its index in the run points, which end of the chain it is nearest
 * to (1 = start, 2 = end, -1 = none reachable) and the mesh path to it. The path vector is stored
 * as given.
 */
class Run 
{
	Vector path;
	int index;
	int nearEnd;
    final FaultLine owner;
	
	public Run( FaultLine owner, int index, int nearEnd, Vector path ) {
        this.owner = owner;
		this.index = index;
		this.nearEnd = nearEnd;
		this.path = path;
	}
}
