/*
 * Bundles a name, a BoundingBox, a description text and a MetadataRecord for one data source; only
 * the name is set at construction.
 */
package app.model;

import app.ui2.BoundingBox;
import contour.MetadataRecord;

class DataSourceHolder {

	BoundingBox dataset = null;
	String name = null;
	String description = null;
	MetadataRecord source = null;

	public DataSourceHolder(String name) {
		this.name = name;
	}

	public BoundingBox getDataset() {
		return dataset;
	}

	public String getDescription() {
		return description;
	}

	public void setDataset(BoundingBox dataset) {
		this.dataset = dataset;
	}


	public void setDescription(String description) {
		this.description = description;
	}
}
