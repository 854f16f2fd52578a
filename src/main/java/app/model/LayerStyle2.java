/*
 * Holds the display settings of one layer: text fields, visibility flags, opacity, offset, scale,
 * a colour and an optional palette record. Nearly every member is a plain getter or setter with no
 * checks, so any value, including null or out-of-range numbers, is stored as given.
 */
package app.model;

import contour.MetadataRecord;

import java.awt.Color;

class LayerStyle2 {

    String name = null;
    String path = null;
    /**
     * The comment starts as an empty string, while name, units and legend start as null, so
     * getComment returns a non-null value until setComment(null) is called.
     */
    String comment = "";
    String units = null;
    String legend = null;
    /**
     * Only these two flags are private; the other fields are package-visible and can be changed
     * from within app.model without the setters.
     */
    private boolean visible= true;
    private boolean labelsVisible= true;
    float opacity = 1;
    float offset = 0;
    /**
     * The defaults are opacity 1, offset 0 and scale 0.
     */
    float scale = 0;

    Color color = Color.GRAY;

    MetadataRecord palette = null;

    public void setVisible(boolean b) {
        visible = b;
    }
    public boolean getVisible() {
        return visible;
    }
    public void setLabelsVisible(boolean l) {
        labelsVisible = l;
    }
    public boolean getLabelsVisible() {
        return labelsVisible;
    }
    public void setOpacity(float f) {
        opacity = f;
    }
    public float getOpacity() {
        return opacity;
    }
    public void setOffset(float f) {
        offset = f;
    }
    public float getScale() {
        return scale;
    }
    public void setScale(float f) {
        scale = f;
    }
    public float getOffset() {
        return offset;
    }
    public void setPalette(MetadataRecord r) {
        // A null record clears the palette; otherwise the result of r.copy() is stored rather than
        // r itself.
        if (r == null) palette=null;
        else
        palette = r.copy();
    }

 //**************************************************************************************************
 public LayerStyle2(String path) {
   // Only path is set here; every other field keeps its default until its setter runs.
   this.path = path;
 }
  //**************************************************************************************************
 public String getName() {
          return name;
  }
 //**************************************************************************************************
 public String getComment() {
          return comment;
  }
 //**************************************************************************************************
 public String getUnits() {
          return units;
  }
 //**************************************************************************************************
 public Color getColor() {
          return color;
  }
 //**************************************************************************************************
 public String getLegend() {
          return legend;
  }

 //**************************************************************************************************
 public void setName(String s) {
      name = s;
  }
 //**************************************************************************************************
 public void setComment(String s) {
      comment = s;
  }
 //**************************************************************************************************
 public void setUnits(String s) {
     units = s;
  }
 //**************************************************************************************************
 public void setColor(int c) {
     // java.awt.Color reads the int as packed RGB with alpha fixed at 255, so 0x00FF00 gives pure
     // green and any bits above the low 24 are ignored.
     color = new Color(c);
  }
 //**************************************************************************************************
 public void setLegend(String s) {
      legend = s;
  }

}
