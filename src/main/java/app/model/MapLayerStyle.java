/*
 * Holds the display data of one map layer, identified by a label: a list of entries, an index
 * array, marker points, a TinLayout, scale and offset values and a metadata record. The four
 * colors start as the standard AWT constants. The entries, indices, markers and bounds each have a
 * getter and setter.
 */
package app.model;

import app.TinLayout;
import app.math.Point3d;
import contour.MetadataRecord;

import java.awt.Color;
import java.util.Vector;

class MapLayerStyle {

	/**
	 * Preset AWT colors, assigned when each instance is created.
	 */
	Color colorGreen = Color.GREEN;
	Color colorOrange = Color.ORANGE;
	Color colorLightGray = Color.LIGHT_GRAY;
	Color colorBlue = Color.BLUE;
	private boolean visible = true;

	String label = null;
	Vector entries = null;
	int[] indices = null;
	private Point3d[] markers = null;
	float scale = 0f;
	float offset = 0f;
	MetadataRecord source = null;
	private TinLayout bounds = null;


	/**
	 * Keeps the result of source.copy() rather than the caller's object; null clears the field
	 * without calling copy.
	 */
	public void setSource(MetadataRecord source) {
		if (source == null) {
			this.source = null;
			return;
		}
		this.source = source.copy();
	}

	public MapLayerStyle(String label) {
		this.label = label;
	}

	public int[] getIndices() {
		return indices;
	}

	public Vector getEntries() {
		return entries;
	}

	public Point3d[] getMarkers() {
		return markers;
	}

	public TinLayout getBounds() {
		return bounds;
	}
	
	public void setIndices(int[] indices) {
		this.indices = indices;
	}

	public void setEntries(Vector entries) {
		this.entries = entries;
	}

	public void setMarkers(Point3d[] markers) {
		this.markers = markers;
	}

	public void setBounds(TinLayout bounds) {
		this.bounds = bounds;
	}
}
