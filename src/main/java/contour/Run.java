package contour;

import java.util.Vector;

/**
 * A span of length values starting at start. The values vector is stored as given.
 */
class Run 
{
	Vector values;
	int start;
	int length;
    final FaultLine owner;
	
	public Run( FaultLine owner, int start, int span, Vector values ) {
        this.owner = owner;
		this.start = start;
		this.length = span;
		this.values = values;
	}
}
