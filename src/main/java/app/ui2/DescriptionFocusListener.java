/*
 * A Vector list that also carries an integer index from its constructor, an arbitrary payload
 * defaulting to null, and a visibility flag defaulting to true.
 */
package app.ui2;

import java.util.Vector;

public class DescriptionFocusListener extends Vector
{
   public int index=-1;
   private Object payload=null;
   private boolean visible=true;

   public DescriptionFocusListener(int index)
   {
      this.index=index;
   }

   public void setVisible(boolean visible)
   {
      this.visible=visible;
   }

   public boolean isVisible()
   {
      return visible;
   }

   public void setPayload(Object payload)
   {
      this.payload=payload;
   }

   public Object getPayload()
   {
      return payload;
   }
}
