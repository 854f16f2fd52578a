package profile;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;
import javax.swing.JPopupMenu;

import app.AppContext;
import app.CrossSectionLayout;
import app.dialog.DrillTool;
import app.math.Point3d;
import app.math.Segment;
import app.ui2.Annotation;
import model.PathNode;
import app.ui2.SceneNode;

public class ProfileEditor
   extends	Layer
   {
  private float offset=-1;
  
  private ActionListener actionListener;
  private String currentLabel="-";
  private Vector items=new Vector();
boolean selected=false;
private boolean	enabled=true;
private Vector	extras=new Vector();
private  Vector	areaGroups=new Vector();
private	DrillTool drillAnalyzer;
private  Vector  candidates=null;
private Vector	holes = new Vector();
private  Vector	 annotations=new Vector();
private  Area   clipArea=null;
private  Layer coloringLayer=null;
PathNode backgroundBounds=null;
  Vector points=new Vector();
  private  CrossSectionLayout  settings=new CrossSectionLayout();
  
/**
 * Aligns other profiles' lines named sectionName to the elevations this profile has where the two
 * cross. Needs more than one layer.
 */
public void correctToSection(String sectionName)
   {
   if(AppContext.getLayers().size()>1)
      {
      Vector	sa=getPoints();
      Vector foundSegments=new Vector();
      Vector watchSegments=new Vector();
      System.out.println("Correction of "+sectionName+" by cross section "+getDisplayName());
      rebuild();
      for(int i=0;i<AppContext.getLayers().size();i++)
         {
         Layer layer=(Layer)AppContext.getLayers().get(i);
         // The lists are cleared for every layer so results never carry over. They stay empty
         // unless the bounds overlap.
         foundSegments.removeAllElements();
         watchSegments.removeAllElements();
         if(layer instanceof ProfileEditor)
            {
            ProfileEditor	ep=(ProfileEditor)layer;
            if(ep!=this)
               {
               int nr;
               // Rectangle2D.intersects returns false when either rectangle has zero width or
               // height. A profile whose bounds are flat in one axis is therefore never paired.
               Rectangle2D.Float	rcc=new Rectangle2D.Float((float)bounds.minX,(float)bounds.minY,(float)(bounds.maxX-bounds.minX),(float)(bounds.maxY-bounds.minY));
               Rectangle2D.Float	rps=new Rectangle2D.Float((float)ep.bounds.minX,(float)ep.bounds.minY,(float)(ep.bounds.maxX-ep.bounds.minX),(float)(ep.bounds.maxY-ep.bounds.minY));
               if(rps.intersects(rcc))
                  {
                  // watchSegments is filled by ep against our points, and foundSegments by us
                  // against ep's points.
                  ep.computeIntersections(sa,watchSegments);
                  computeIntersections(ep.getPoints(),foundSegments);
                  // Entries whose name differs from sectionName, ignoring case, are dropped. nr
                  // steps back so the element shifted into this slot is still checked.
                  for(nr=0;nr<watchSegments.size();nr++)
                     {
                     SceneNode ns=(SceneNode)watchSegments.get(nr);
                     if(ns.getName().compareToIgnoreCase(sectionName)!=0)
                        {
                        watchSegments.removeElementAt(nr);
                        nr--;
                        }
                     }
                  for(nr=0;nr<foundSegments.size();nr++)
                     {
                     SceneNode ns=(SceneNode)foundSegments.get(nr);
                     if(ns.getName().compareToIgnoreCase(sectionName)!=0)
                        {
                        foundSegments.removeElementAt(nr);
                        nr--;
                        }
                     }
                  }
               if(watchSegments.size()>0 && foundSegments.size()>0)
                  {
                  SceneNode ns=(SceneNode)foundSegments.get(0);
                  SceneNode ws=(SceneNode)watchSegments.get(0);
                  // Only the first match on each side is compared. Differences up to about 1e-4
                  // are left unchanged.
                  if(Math.abs(ws.getGroup().elevation-ns.getGroup().elevation)>9.999999999999999e-05)
                     {
                     System.out.println("==============================================================================================");
                     System.out.println(ws.getStyle().getDisplayName()+"  "+" "+ws.getGroup().x+","+ws.getGroup().y+", delta "+ (ws.getGroup().elevation-ns.getGroup().elevation));
                        Vector polyPoints=ws.getChildren();
                        // A vertex of the other line within about 1e-4 of the crossing distance
                        // takes the new elevation. Otherwise a vertex is inserted between the two
                        // points that bracket the crossing. Only the first hit is changed.
                        for(int p=0;p<polyPoints.size()-1;p++)
                           {
                           Point2D.Float pp1=(Point2D.Float)polyPoints.get(p);
                           Point2D.Float pp2=(Point2D.Float)polyPoints.get(p+1);
                           if(Math.abs(ns.getGroup().distance-pp1.x)<9.999999999999999e-05)
                              {
                              pp1.y=(float)ns.getGroup().elevation;
                              System.out.println("punkt korrigiert an "+p);
                              ((ProfileEditor)ws.getStyle()).addEntry(AppContext.localize("Linie anpassen"),-1);
                              ((ProfileEditor)ws.getStyle()).rebuild();
                              break;
                              }
                           else if(Math.abs(ns.getGroup().distance-pp2.x)<9.999999999999999e-05)
                              {
                              pp2.y=(float)ns.getGroup().elevation;
                              System.out.println("punkt korrigiert an "+(p+1));
                              ((ProfileEditor)ws.getStyle()).rebuild();
                              ((ProfileEditor)ws.getStyle()).addEntry(AppContext.localize("Linie anpassen"),-1);
                              break;
                              }
                           else if((ns.getGroup().distance>pp1.x && ns.getGroup().distance<pp2.x) ||
                                   (ns.getGroup().distance<pp1.x && ns.getGroup().distance>pp2.x))
                              {
                              polyPoints.insertElementAt(new Point2D.Float((float)ns.getGroup().distance,(float)ns.getGroup().elevation), p+1);
                              System.out.println("punkt eingef\u00ef\u00bf\u00bdgt an "+(p+1));
                              ((ProfileEditor)ws.getStyle()).addEntry(AppContext.localize("Linie anpassen"),-1);
                              ((ProfileEditor)ws.getStyle()).rebuild();
                              break;
                              }
                           }
                     }
                  }
               }
            }
         }
      rebuild();
      }
   }
   /**
    * Rebuilds annotations for overlapping layers whose crossings disagree: names found on one side
    * only, or elevations differing by more than maxDelta. Layers before index searchDepth are
    * never checked.
    */
   public void crossCheck(boolean findMissing,boolean findMismatchedElevations,float maxDelta,int searchDepth)
   {
   annotations.removeAllElements();
   if(AppContext.getLayers().size()>1)
      {
      Vector	sa=getPoints();
      Vector foundSegments=new Vector();
      Vector watchSegments=new Vector();
      for(int i=searchDepth;i<AppContext.getLayers().size();i++)
         {
         Layer layer=(Layer)AppContext.getLayers().get(i);
         foundSegments.removeAllElements();
         watchSegments.removeAllElements();
         if(layer instanceof ProfileEditor)
            {
            ProfileEditor	ep=(ProfileEditor)layer;
            if(ep!=this)
               {
               Rectangle2D.Float	rcc=new Rectangle2D.Float((float)bounds.minX,(float)bounds.minY,(float)(bounds.maxX-bounds.minX),(float)(bounds.maxY-bounds.minY));
               Rectangle2D.Float	rps=new Rectangle2D.Float((float)ep.bounds.minX,(float)ep.bounds.minY,(float)(ep.bounds.maxX-ep.bounds.minX),(float)(ep.bounds.maxY-ep.bounds.minY));
               if(rps.intersects(rcc))
                  {
                  ep.computeIntersections(sa,watchSegments);
                  computeIntersections(ep.getPoints(),foundSegments);
                  }
               }
            if(watchSegments.size()>0 || foundSegments.size()>0)
               {
               // Each compared layer gets at most one annotation. It is created at the first
               // finding and placed at the first crossing, using ep's side when ep has one.
               Annotation amark=null;
               Object cMsg=null;
               Point2D.Double pospt;
               if(watchSegments.size()>0)
                  pospt=new Point2D.Double(((SceneNode)watchSegments.get(0)).getGroup().x,((SceneNode)watchSegments.get(0)).getGroup().y);
               else
                  pospt=new Point2D.Double(((SceneNode)foundSegments.get(0)).getGroup().x,((SceneNode)foundSegments.get(0)).getGroup().y);
               if(findMissing)
                  {
                  int runs=0;
                  for(int nr=0;nr<watchSegments.size();nr++)
                     {
                     int	cc=0;
                     SceneNode ns=(SceneNode)watchSegments.get(nr);
                     for(int fc=0;fc<foundSegments.size();fc++)
                        {
                        SceneNode fs=(SceneNode)foundSegments.get(fc);
                        if(ns.getName().compareToIgnoreCase(fs.getName())==0)
                           {
                           cc++;
                           }
                        }
                     if(cc<1)
                           {
                           if(amark==null)
                              {
                              amark=new Annotation((float)pospt.x,(float)pospt.y);
                              annotations.add(amark);
                              amark.setDescription("===============================================");
                              amark.setDescription("Cross-check "+getDisplayName()+"("+foundSegments.size()+") "+" -> "+
                                                   ep.getDisplayName()+"("+watchSegments.size()+")");
                              }
                           amark.setDescription("Schicht "+ns.getName()+" in "+getDisplayName()+" nicht vorhanden");
                           }
                     }
                  for(int nr=0;nr<foundSegments.size();nr++)
                     {
                     int	cc=0;
                     SceneNode ns=(SceneNode)foundSegments.get(nr);
                     for(int fc=0;fc<watchSegments.size();fc++)
                        {
                        SceneNode fs=(SceneNode)watchSegments.get(fc);
                        if(ns.getName().compareToIgnoreCase(fs.getName())==0)
                           {
                           cc++;
                           }
                        }
                     if(cc<1)
                           {
                           if(amark==null)
                              {
                              amark=new Annotation((float)pospt.x,(float)pospt.y);
                              annotations.add(amark);
                              amark.setDescription("===============================================");
                              amark.setDescription("Cross-check "+getDisplayName()+"("+foundSegments.size()+") "+" -> "+
                                                   ep.getDisplayName()+"("+watchSegments.size()+")");
                              }
                           amark.setDescription("Schicht "+ns.getName()+" in "+ep.getDisplayName()+" nicht vorhanden");
                           }
                     }
                  }
               if(findMismatchedElevations)
                  {
                  for(int nr=0;nr<foundSegments.size();nr++)
                     {
                     SceneNode ns=(SceneNode)foundSegments.get(nr);
                     // Every same-named pair is compared, so a name that crosses several times can
                     // report several errors.
                     for(int nc=0;nc<watchSegments.size();nc++)
                        {
                        SceneNode cs=(SceneNode)watchSegments.get(nc);
                        if(ns.getName().compareToIgnoreCase(cs.getName())==0 && Math.abs((ns.getGroup().elevation-cs.getGroup().elevation))>maxDelta)
                           {
                           if(amark==null)
                              {
                              amark=new Annotation((float)pospt.x,(float)pospt.y);
                              annotations.add(amark);
                              amark.setDescription("===============================================");
                              amark.setDescription("Cross-check "+getDisplayName()+"("+foundSegments.size()+") "+" -> "+
                                                   ep.getDisplayName()+"("+watchSegments.size()+")");
                              }
                           amark.setDescription("elevation error :"+ns.getName()+" ->"+Math.abs(ns.getGroup().elevation-cs.getGroup().elevation));
                           }
                        }
                     }
                  }  
               } 
            }
         }
      }
   }
  /**
   * Merges same-named lines whose end points lie within maxDistance in x. Every line must hold at
   * least one point.
   */
  public void connectLines(double maxDistance,String lineName)
    {
    if(lines.size()>0)
      {      
      addEntry(AppContext.localize("Linien verbinden"),-1);
      for(int i=0;i<lines.size()-1;i++)
        {
        String compareName=(String)lineNames.get(i); 
        Vector v1=(Vector)lines.get(i);
        // Line i is only merged with later lines of the same name. "all" lets every name take
        // part.
        if(lineName.compareTo("all")==0 || lineName.compareTo(compareName)==0)
          {
          Point2D.Float p1F=(Point2D.Float)v1.get(0);
          Point2D.Float p2F=(Point2D.Float)v1.get(v1.size()-1);
          for(int i2=i+1;i2<lines.size();i2++)
            {
            if(compareName.compareTo((String)lineNames.get(i2))==0) 
              {
              Vector v2=(Vector)lines.get(i2);
              Point2D.Float p1S=(Point2D.Float)v2.get(0);
              Point2D.Float p2S=(Point2D.Float)v2.get(v2.size()-1); 
              // Endpoints count as meeting on x alone; y is not compared. After a merge the
              // endpoint is refreshed, so later candidates are tested against the new end.
              if(Math.abs(p1F.x-p1S.x)<maxDistance) // vorn vorn
                {
                for(int i3=1;i3<v2.size();i3++)
                  {
                  // Inserting at index 0 one point at a time reverses v2, so the two lines join
                  // front to front in a consistent order. v2's first point is skipped because it
                  // meets v1's first point.
                  v1.insertElementAt(v2.get(i3),0);
                  }
                // lines and lineNames are parallel vectors, so both must drop the same index. i2
                // steps back so the line shifted into this slot is still checked.
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p1F=(Point2D.Float)v1.get(0);
                System.out.println(compareName+"  connected");
                }
              else if(Math.abs(p1F.x-p2S.x)<maxDistance) //vorn hinten
                {
                // Walking v2 backward while inserting at 0 keeps v2's order. Its last point is
                // dropped because it meets v1's first point.
                for(int i3=v2.size()-2;i3>=0;i3--) 
                  {
                  v1.insertElementAt(v2.get(i3),0);
                  }
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p1F=(Point2D.Float)v1.get(0);
                System.out.println(compareName+"  connected");
                }
              else if(Math.abs(p2F.x-p2S.x)<maxDistance) // hinten hinten
                {
                // v2 is appended reversed, without its last point, which meets v1's last point.
                for(int i3=v2.size()-2;i3>=0;i3--) 
                  {
                  v1.add(v2.get(i3));
                  }
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p2F=(Point2D.Float)v1.get(v1.size()-1);
                System.out.println(compareName+"  connected");
                }
              else if(Math.abs(p2F.x-p1S.x)<maxDistance) //hinten vorn
                {
                // v2 is appended in order, without its first point, which meets v1's last point.
                for(int i3=1;i3<v2.size();i3++) 
                  {
                  v1.add(v2.get(i3));
                  }
                lines.removeElementAt(i2);
                lineNames.removeElementAt(i2);
                i2--;
                p2F=(Point2D.Float)v1.get(v1.size()-1);
                System.out.println(compareName+"  connected");
                }
              }
            }
          }
        }
      }
    }

/**
 * Joins profiles whose end point matches this path's first or last point within 0.001 in both x
 * and y. Joined profiles are removed from the vector. points must not be empty.
 */
public boolean attachSegments(Vector	profiles)
   {
   float	deltaError=(float)0.001;
   ProfileEditor ep;
   boolean	 connected=false;
   Point2D.Double fp=(Point2D.Double)points.get(0);
   Point2D.Double lp=(Point2D.Double)points.get(points.size()-1);
   for(int nr=0;nr<profiles.size();nr++)
      {
      ep=(ProfileEditor)profiles.get(nr);
      Point2D.Double fe=ep.firstPoint();
      Point2D.Double le=ep.getLastPoint();
      // Their first point is our last point. Their points are appended after the shared point, and
      // their lines are shifted by our length so their stations continue from our end.
      if(Math.abs(lp.x-fe.x)<deltaError && Math.abs(lp.y-fe.y)<deltaError)
         {
         connected=true;
         float xoffset=getLengthUpTo(points.size()-1);
         for(int i=1;i<ep.getPathPoints().size();i++)
            {
            points.add(ep.getPathPoints().get(i));
            // holes is kept index-aligned with points, with one entry per added point.
            holes.add(ep.getSegments().get(i));
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getCutLines();
         for(int i=0;i<linesOffet.size();i++)
            {
            Vector currLine=(Vector)linesOffet.get(i);
            for(int f=0;f<currLine.size();f++)
               {
               Point2D.Float currPoly=(Point2D.Float)currLine.get(f);
               currPoly.x+=xoffset;
               }
            lines.add(currLine);
            lineNames.add(namesOffet.get(i));
            }
         // Removing the match and stepping nr back keeps the next profile from being skipped.
         profiles.removeElementAt(nr);
         nr--;
         }
      else if(Math.abs(lp.x-le.x)<deltaError && Math.abs(lp.y-le.y)<deltaError)
         {
         connected=true;
         float adrs=getLengthUpTo(points.size()-1);
         // Reversing ep makes the shared point its first point, so the append works as in the case
         // above.
         ep.reverse();
         for(int i=1;i<ep.getPathPoints().size();i++)
            {
            points.add(ep.getPathPoints().get(i));
            holes.add(ep.getSegments().get(i));
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getCutLines();
         for(int i=0;i<linesOffet.size();i++)
            {
            Vector currLine=(Vector)linesOffet.get(i);
            for(int f=0;f<currLine.size();f++)
               {
               Point2D.Float currPoly=(Point2D.Float)currLine.get(f);
               currPoly.x+=adrs;
               }
            lines.add(currLine);
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      else if(Math.abs(fp.x-fe.x)<deltaError && Math.abs(fp.y-fe.y)<deltaError)
         {
         connected=true;
         float delta;
         // ep's full length is taken before reversing. Our own lines are shifted by that length
         // because our path now starts after ep, while ep's lines keep their stations.
         delta=ep.getLengthUpTo(ep.points.size()-1);
         ep.reverse();
         for(int i=ep.getPathPoints().size()-1;i>=0;i--)
            {
            points.insertElementAt(ep.getPathPoints().get(i),0);
            holes.insertElementAt(ep.getSegments().get(i),0);
            }
         for(int off=0;off<lines.size();off++)
            {
            Vector namesOffet=(Vector)lines.get(off);
            for(int f=0;f<namesOffet.size();f++)
               {
               Point2D.Float pPoly=(Point2D.Float)namesOffet.get(f);
               pPoly.x+=delta;
               }
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getCutLines();
         for(int i=0;i<linesOffet.size();i++)
            {
            lines.add(linesOffet.get(i));
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      else if(Math.abs(fp.x-le.x)<deltaError && Math.abs(fp.y-le.y)<deltaError)
         {
         connected=true;
         float adrs;
         adrs=ep.getLengthUpTo(ep.points.size()-1);
         for(int i=ep.getPathPoints().size()-1;i>=0;i--)
            {
            points.insertElementAt(ep.getPathPoints().get(i),0);
            holes.insertElementAt(ep.getSegments().get(i),0);
            }
         for(int off=0;off<lines.size();off++)
            {
            Vector namesOffset=(Vector)lines.get(off);
            for(int i=0;i<namesOffset.size();i++)
               {
               Point2D.Float edp1=(Point2D.Float)namesOffset.get(i);
               edp1.x+=adrs;
               }
            }
         Vector linesOffet=ep.getBoundaryLines();
         Vector namesOffet=ep.getCutLines();
         for(int i=0;i<linesOffet.size();i++)
            {
            lines.add(linesOffet.get(i));
            lineNames.add(namesOffet.get(i));
            }
         profiles.removeElementAt(nr);
         nr--;
         }
      }
   // Bounds and geometry are recomputed only when something was joined.
   if(connected)
      {
      updateBounds();
      rebuild();
      }
   return connected;
   }

    /**
     * Places each sample on the path, with x as a station along the path. Returns null when ps is
     * empty, and entries stay null for samples outside every segment.
     */
    private Segment[] placeSamples(Point3d[]	ps)
       {
       Segment[] cacheHit=null;
       if(ps.length>0)
          {
          cacheHit=new Segment[ps.length];
          float	length[]=getCumulativeLengths();
          double begin=0.0;
          double end=0.0;
          
          // length[i] is used as the cumulative station of point i, so each consecutive point pair
          // is matched with its station range.
          for(int i=0;i<points.size()-1;i++)
             {
             double lineStart=length[i];
             double lineEnd=length[i+1];

             Point2D.Double ps1=(Point2D.Double)points.get(i);
             Point2D.Double ps2=(Point2D.Double)points.get(i+1);
             
             double start=ps1.x;
             double height1=ps1.y;
             double end1=ps2.x;
             double height2=ps2.y;

             double travel=end1-start;
             double slope=height2-height1;
             double vlen=lineEnd-lineStart;
             // Segments of zero station length are skipped, which also avoids dividing by zero
             // below.
             if(vlen!=0.0)
                {
                for(int j=0;j<ps.length;j++)
                   {
                   if(cacheHit[j]==null)
                      {
                      // A sample belongs to this segment when its station lies in the segment's
                      // station range, widened by 0.05 at each end. A sample on a shared vertex
                      // goes to the earlier segment, because filled slots are skipped.
                      if((ps[j].x>=lineStart ||
                          Math.abs(ps[j].x-lineStart)<0.049999999999999996) &&
                         (ps[j].x<=lineEnd ||
                          Math.abs(ps[j].x-lineEnd)<0.049999999999999996))
                         {
                         // interpolate the position linearly by the sample's station on this segment
                         double f=ps[j].x-lineStart;
                         // f is the sample's distance past this segment's start station, and
                         // f/vlen is the fraction applied to both coordinates. Example: stations
                         // 10 to 20, points (100,5) to (110,15), sample at station 12.5 gives
                         // fraction 0.25 and position (102.5, 7.5). The sample's y is stored
                         // negated.
                         cacheHit[j]=new Segment(start+travel*f/vlen,height1+slope*f/vlen,-1.0*ps[j].y,ps[j].x);
                         }
                      }
                   }
                }
             }
          }
       return cacheHit;
       }

    @Override
    public JPopupMenu getPopupMenu(Component owner) {
        return createPopupMenu();
    }

}
