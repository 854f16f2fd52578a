/*
 * Bundles a named symbol's description, fill colour, optional outline colour and a texture key.
 * The key is turned into a TexturePaint through a table that the caller passes in.
 */
package app.ui2;

import java.awt.Color;
import java.awt.TexturePaint;
import java.util.Hashtable;

public class SymbolEntry
{
  // fields
  private String description = null;
  private Color fillColor = null;
  private Color outlineColor = null;
  private String name = null;
  private String textureKey = null;
  /**
   * Stays -1 until setIndex assigns a position.
   */
  private int index = -1;
  private Color highlightColor = null;
  
  
  /**
   * Leaves the outline colour null; the five-argument constructor is the way to set one.
   */
  public SymbolEntry(final String newName, final  String newDescription, final Color fill, final String newTextureKey)
  {
    super();
    name = newName;
    description = newDescription;
    fillColor = fill;
    outlineColor = null;
    textureKey = newTextureKey;
  }

  public SymbolEntry(final String newName, final  String newDescription, final Color fill, final Color outline, final String newTextureKey)
  {
    super();
    name = newName;
    description = newDescription;
    fillColor = fill;
    outlineColor = outline;
    textureKey = newTextureKey;
  }
  
  @Override
  public String toString()
  {
    return new String(name+"  "+description+" "+fillColor.toString()+" "+textureKey);
  }
  
  public int getIndex()
  { return index; }
  
  public void setIndex(final int newIndex)
  { index = newIndex; }
  
  public String getDescription()
  {  return description; }

  public Color getFillColor()
  {  return fillColor; }

  public Color getOutlineColor() 
  { return outlineColor; }

  public String getName() 
  { return name; }
  
  public String getTextureKey() 
  { 
  	// A missing key comes back as an empty string, so callers can use it as text without checking
  	// for null.
  	if(textureKey == null)
  		return "";
  	else
  		return textureKey; 
  }
  
  public TexturePaint lookupTexture(final Hashtable texturePool)
  { // returns null when no texture key is set, else the texture stored under the key
  	// Without a key the pool is not consulted. With a key, one that is absent from the pool also
  	// gives null through Hashtable.get.
  	if(textureKey == null) return null;
  	else return (TexturePaint)(texturePool.get(textureKey));
  }
}
