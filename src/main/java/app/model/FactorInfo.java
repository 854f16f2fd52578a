/*
 * Holds the descriptive data of one factor identified by a code: title, summary, note, parent and
 * child lists, three arrays of Point3d, a calculation-settings object, a layout and a metadata
 * record. Each field is filled separately through a setter and read back through a getter, with no
 * checks between fields. Title and summary are trimmed on the way in, and the metadata record is
 * stored as a copy. The other setters store their argument as given.
 */
package app.model;

import app.UnitCalculationSettings;
import app.UnitLayout;
import app.math.Point3d;
import contour.MetadataRecord;

import java.util.Vector;

class FactorInfo {

	String title = null;
	Vector children = null;
	String code = null;
	Vector parents = null;
	private Point3d[] ranges = null;
	private Point3d[] limits = null;
	Point3d[] spans = null;
	String summary = null;
	UnitCalculationSettings header = null;
	private UnitLayout footer = null;
	MetadataRecord source = null;
	private String note = null;

	/**
	 * Stores the result of source.copy() rather than the argument, so the record held here is
	 * whatever copy() returns; null clears the field without calling copy.
	 */
	public void setSource(MetadataRecord source) {
		if (source == null) {
			this.source = null;
			return;
		}
		this.source = source.copy();
	}

	public void setFooter(UnitLayout footer) {
		this.footer = footer;
	}

	public FactorInfo(String code) {
		this.code = code;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getNote() {
		return note;
	}

	public String getTitle() {
		return title;
	}

	public Vector getChildren() {
		return children;
	}

	public UnitLayout getFooter() {
		return footer;
	}

	public Vector getParents() {
		return parents;
	}

	public Point3d[] getRanges() {
		return ranges;
	}

	public String getSummary() {
		return summary;
	}

	public Point3d[] getLimits() {
		return limits;
	}

	public void setSpans(Point3d[] spans) {
		this.spans = spans;
	}

	public void setTitle(String title) {
		// Trimmed before storing, so a null title throws NullPointerException and leaves the old
		// title in place.
		this.title = title.trim();
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public void setParents(Vector parents) {
		this.parents = parents;
	}

	public void setRanges(Point3d[] ranges) {
		this.ranges = ranges;
	}

	public void setSummary(String summary) {
		// Trimmed like the title: null throws NullPointerException and the previous summary stays.
		this.summary = summary.trim();
	}

	public void setLimits(Point3d[] limits) {
		this.limits = limits;
	}
}
