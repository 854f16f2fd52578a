/*
 * Named grouping of an item vector with an optional MetadataRecord reference.
 */
package app.model;

import contour.MetadataRecord;

import java.util.Vector;

class Category {

    String name=null;
    Vector items = null;
    MetadataRecord reference = null;

    public void setReference(MetadataRecord ref) {
        if (ref == null)
            reference = null;
        else
            reference = ref.copy();
    }

    public Category(String catName) {
        name = catName;
    }

    public Vector getItems() {
        return items;
    }

    public void setItems(Vector itemVector) {
        // The vector is stored by reference, so the caller and getItems share one instance.
        items = itemVector;
    }

}
