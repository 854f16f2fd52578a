/*
 * Holds one legend row: a name key, a display label, a fill color, a texture path and a float
 * value range parsed from text, plus the panel that created it.
 */
package app.ui2;

import java.awt.Color;

class LegendEntry {
    final LegacyLegendPanel owner;
    private String label=null;
    private Color color=null;
    String name=null;
    float lowerBound = 0,upperBound;//Wie, keine setter dazu!!!
    private String texturePath=null;
    public LegendEntry(LegacyLegendPanel owner,
		       String pNameKey, 
		       String pLabel, 
		       Color pColor,
		       String pTexturePath,
		       String pLowerBound,
		       String pUpperBound) {
	this.owner=owner;
        name = pNameKey;
        label = pLabel;
        this.color = pColor;
	texturePath = pTexturePath;
	// Bounds arrive as text; a non-numeric string throws NumberFormatException from the
	// constructor.
	lowerBound=Float.parseFloat(pLowerBound);
	upperBound=Float.parseFloat(pUpperBound);
    }
    
    public Color getColor(){
        return color;
    }
    
    public String getName(){
        return name;
    }
    public float getLowerBound(){
	return lowerBound;
    }
}
