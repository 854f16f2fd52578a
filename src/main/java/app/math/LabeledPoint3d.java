/*
 * Labelled point: the constructor sets the inherited x, y and z and a label, while comment and tag
 * stay null until assigned.
 */
package app.math;

public class LabeledPoint3d extends Segment {
	public LabeledPoint3d(double x, double y, double z, String label) {
		this.x = x;
		this.y = y;
		this.z = z;
		this.label = label;
	}
	
	public String label;
	public String comment;
	public String tag;
}
