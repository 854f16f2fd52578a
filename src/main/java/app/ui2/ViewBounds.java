package app.ui2;

import java.awt.geom.Point2D;
import java.util.Vector;

import app.math.Point3d;

/**
 * Holds the currently selected shapes and moves or rotates their points.
 */
public class ViewBounds
{
   private Vector history=new Vector();
   // Shapes is the currently selected set.
   private Vector shapes=new Vector();
   private PolygonSet anchor=null;

   public ViewBounds()
   {
   }

   /**
    * Add or remove the shape — if it was not in shapes, add it. Else
    * remove it.
    * @param newShape Slot — the selected shape to add*remove
    */
   public void toggleShape(Slot newShape)
   {
      if(!removeShape(shapes,newShape)) shapes.add(newShape);
   }

   /**
    * Replace the selected shapes with the given shape.
    * @param newShape Slot — the shape to be added
    */
   public void replaceSelection(Slot newShape)
   {
      shapes.clear();
      shapes.add(newShape);
   }

   /**
    * Remove all from selected shapes list.
    */
   public void clearSelection()
   {
      shapes.clear();
   }

   /**
    * This causes <TT>shapes</TT> to contain at most one shape, of level 1:
    * all shapes of other levels are removed, then only the last remaining
    * shape is kept.
    */
   public void filterSelection()
   {
      if(shapes.size()==0) return;
      boolean containsOnePort=false;
      while(containsOnePort==false)
      {
         if(shapes.size()==0) containsOnePort=true;
         for(int i=0;i<shapes.size();i++)
         {
            if(((Slot)shapes.get(i)).getLevel()!=1)
            {
               shapes.removeElementAt(i);
               containsOnePort=false;
               break;
            } else
            {
               containsOnePort=true;
            }
         }
      }
      if(shapes.size()==0) return;
      boolean containsOneShape=false;
      while(containsOneShape==false)
      {
         if(shapes.size()==1) containsOneShape=true;
         if(!containsOneShape) shapes.removeElementAt(0);
      }
   }

   /**
    * Get <TT>shapes</TT>, the selected shape container.
    * @return Vector — the container
    */
   public Vector getShapes()
   {
      return shapes;
   }

   /**
    * Remove a shape with specified <TT>index</TT> and <TT>level</TT> from
    * selected shapes list.
    * @param shapes Vector - shapes container
    * @param shape Slot — shape to remove
    * @return boolean — true if removed, else false
    */
   private boolean removeShape(Vector shapes,Slot shape)
   {
      for(int i=0;i<shapes.size();i++)
      {
         if(((Slot)shapes.get(i)).getIndex()==shape.getIndex())
         {
            if(shape.getLevel()==((Slot)shapes.get(i)).getLevel())
            {
               shapes.removeElementAt(i);
               return true;
            }
         }
      }
      return false;
   }

   private boolean hasPrimary()
   {
      for(int i=0;i<shapes.size();i++)
      {
         if(((Slot)shapes.get(i)).getLevel()==1)
         {
            return true;
         }
      }
      return false;
   }

   private boolean hasSecondary()
   {
      for(int i=0;i<shapes.size();i++)
      {
         if (((Slot)shapes.get(i)).getLevel()==0)
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Return the centroid of the selected shape.
    */
   public Point2D.Double getCentroid()
   {
      if(shapes.size()==0) return null;
      if(hasPrimary() || hasSecondary())
      {
         Point2D.Double centroid=new Point2D.Double();
         double xSum=0;
         double ySum=0;
         int count=0;
         for(int i=0;i<shapes.size();i++)
         {
            if(((Slot)shapes.get(i)).getLevel()==1
                  || ((Slot)shapes.get(i)).getLevel()==0)
            {
               Vector vector=(Vector)((Slot)shapes.get(i)).getPayload();
               for(int j=0;j<vector.size();j++)
               {
                  if(vector.get(j) instanceof Point2D.Float)
                  {
                     xSum+=((Point2D.Float)vector.get(j)).x;
                     ySum+=((Point2D.Float)vector.get(j)).y;
                  }
                  if(vector.get(j) instanceof Point2D.Double)
                  {
                     xSum+=((Point2D.Double)vector.get(j)).x;
                     ySum+=((Point2D.Double)vector.get(j)).y;
                  }
                  if(vector.get(j) instanceof Point3d)
                  {
                     xSum+=((Point3d)vector.get(j)).x;
                     ySum+=((Point3d)vector.get(j)).y;
                  }
                  count++;
               }
            }
         }
         double xCentroid=xSum/count;
         double yCentroid=ySum/count;
         centroid.x=xCentroid;
         centroid.y=yCentroid;
         return centroid;
      }
      return null;
   }

   public void translate(double x,double y)
   {
      for(int i=0;i<shapes.size();i++)
      {
         Slot slot=(Slot)shapes.get(i);
         Vector vector=(Vector)slot.getPayload();
         int indexLimit=vector.size();
         if(slot.getLevel()==0) indexLimit=indexLimit-1;
         for(int j=0;j<indexLimit;j++)
         {
            if(vector.get(j) instanceof Point2D.Float)
            {
               ((Point2D.Float)vector.get(j)).x+=x;
               ((Point2D.Float)vector.get(j)).y+=y;
            }
            if(vector.get(j) instanceof Point2D.Double)
            {
               ((Point2D.Double)vector.get(j)).x+=x;
               ((Point2D.Double)vector.get(j)).y+=y;
            }
            if(vector.get(j) instanceof Point3d)
            {
               ((Point3d)vector.get(j)).x+=x;
               ((Point3d)vector.get(j)).y+=y;
            }
         }
      }
   }

   /**
    * Rotates the points of the selected shapes about <TT>center</TT> by
    * <TT>angle</TT> radians.
    */
   public void rotate(Point2D.Double center,double angle)
   {
      for(int i=0;i<shapes.size();i++)
      {
         Slot slot=(Slot)shapes.get(i);
         Vector vector=(Vector)slot.getPayload();
         int indexLimit=vector.size();
         if(slot.getLevel()==0) indexLimit=indexLimit-1;
         for(int j=0;j<indexLimit;j++)
         {
            if(vector.get(j) instanceof Point2D.Float)
            {
               double x0=((Point2D.Float)vector.get(j)).x-center.x;
               double y0=((Point2D.Float)vector.get(j)).y-center.y;
               double x1=x0*Math.cos(angle)-y0*Math.sin(angle)+center.x;
               double x2=x0*Math.sin(angle)+y0*Math.cos(angle)+center.y;
               ((Point2D.Float)vector.get(j)).x=(float)x1;
               ((Point2D.Float)vector.get(j)).y=(float)x2;
            }
            if(vector.get(j) instanceof Point2D.Double)
            {
               double x0=((Point2D.Double)vector.get(j)).x-center.x;
               double y0=((Point2D.Double)vector.get(j)).y-center.y;
               double x1=x0*Math.cos(angle)-y0*Math.sin(angle)+center.x;
               double x2=x0*Math.sin(angle)+y0*Math.cos(angle)+center.y;
               ((Point2D.Double)vector.get(j)).x=x1;
               ((Point2D.Double)vector.get(j)).y=x2;
            }
            if(vector.get(j) instanceof Point3d)
            {
               double x0=((Point3d)vector.get(j)).x-center.x;
               double y0=((Point3d)vector.get(j)).y-center.y;
               double x1=x0*Math.cos(angle)-y0*Math.sin(angle)+center.x;
               double x2=x0*Math.sin(angle)+y0*Math.cos(angle)+center.y;
               ((Point3d)vector.get(j)).x=x1;
               ((Point3d)vector.get(j)).y=x2;
            }
         }
      }
   }
}
