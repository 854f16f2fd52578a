package profile;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Segment;
import app.ui2.Annotation;
import app.ui2.EditablePath;
import app.ui2.GeometryUtil;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ProfileEditor extends Drawable{

  private float offset=-1f;

  private boolean visible=true;
  private ActionListener actionListener;
  private boolean enabled=false;
  private String currentLabel="-";

  Vector extraSamples;
  Vector lineFilters;

  private Vector items=new Vector();
  private String comment="";

  private Vector areaGroups=new Vector();
  private Vector areaFills=new Vector();
  private QuabebexProfile currentHole=null;
  private Vector holes=new Vector();;
  private Vector annotations=new Vector();
  private Vector clipPolygons=null;

  Vector points=new Vector();

  private CrossSectionLayout settings=new CrossSectionLayout();
  private Point2D.Float anchorPoint=null;
  private Font labelFont=new Font("Daialog",Font.PLAIN,12);

  @Override
  public String labelAt(double x, double y){
    String ret=null;
    // The hit box is 6 pixels square, centred on the point and scaled by pixelSize.
    Rectangle2D.Double r=new Rectangle2D.Double(x-3*pixelSize,y-3*pixelSize,
                                                 6*pixelSize,6*pixelSize);
    if(annotations.size()>0){
      Point2D.Float p=new Point2D.Float((float)x,(float)y);
      for(int i=0;i<annotations.size();i++){
          double d1 = p.distance(((Annotation)annotations.get(i)).getLocation());
          // Only the first annotation within 50 units is activated.
          if(d1<=50){
            ((Annotation)annotations.get(i)).activate();
            break;
          }
      }
    }
    // holes is indexed in step with points and needs at least as many entries. A null hole is
    // labelled Co plus its index. currentHole is left at the last hole checked, and the first
    // segment hit is returned.
    if(holes.size()>1){
      for(int i=0;i<points.size()-1;i++){
        String fromHole=null;
        String toHole=null;
        Point2D.Double p=(Point2D.Double)(points.get(i));
        float x1=0;
        float y1=0;

        float x2=0;
        float y2=0;

        currentHole=(QuabebexProfile)holes.get(i);
        if(currentHole!=null){
          x1=(float)p.x;
          y1=(float)p.y;
          fromHole=currentHole.getName();
        }
        else{
          x1=(float)p.x;
          y1=(float)p.y;
          fromHole="Co"+Integer.toString(i);
        }

        p=(Point2D.Double)(points.get(i+1));
        currentHole=(QuabebexProfile)holes.get(i+1);
        if(currentHole!=null){
          x2=(float)p.x;
          y2=(float)p.y;
          toHole=currentHole.getName();
        }
        else{
          x2=(float)p.x;
          y2=(float)p.y;
          toHole="Co"+Integer.toString(i+1);
        }

        Line2D.Float l=new Line2D.Float(x1,y1,x2,y2);
        if(l.intersects(r))
          return fromHole+"->"+toHole;
      }

    }
    return ret;
  }

  public boolean isSelected(){
    return enabled;
  }

  @Override
  public Object getStyle(){
    return this.settings;
  }

  /**
   * Sums segment lengths from point 0 to point pos, e.g. (0,0),(3,4),(3,10) with pos 2 gives
   * 5+6=11. pos 0, or fewer than two points, gives 0; a pos past the last point throws.
   */
  public float getLengthUpTo(int pos){
    double dist=0;
    if(points.size()>1){
      Point2D.Double last=new Point2D.Double();
      Point2D.Double current=(Point2D.Double)points.get(0);
      last.x=current.x;
      last.y=current.y;

      for(int i=1;i<=pos;i++){
        current=(Point2D.Double)points.get(i);
        dist+=Math.sqrt((last.x-current.x)*(last.x-current.x)
                          +(last.y-current.y)*(last.y-current.y));
        last.x=current.x;
        last.y=current.y;
        }
    }
    return (float)dist;
  }

/**
 * Returns a flat list of pairs: an Area, then its label (source, or name when source is null).
 * Entries with a missing polyline or a failed area are left out.
 */
private Vector collectAreas(Hashtable fault){
  Enumeration e= fault.elements();
  Vector ret=new Vector();
  PolylineData core;
  Area a1,a2;
  Vector upper,lower;
  while(e.hasMoreElements()){
    core=(PolylineData)e.nextElement();
      upper=core.getPrimary();
      lower=core.getSecondary();
      if(upper==null || lower==null)
        continue;
    a1=this.buildClipArea(upper,null,null,false);
    // primary is closed toward valueRange.max+10 and secondary toward min-10, so their
    // intersection is the band between the two.
    a2=this.buildClipArea(lower,null,null,true);
    if(a2==null || a1==null)
      continue;
    a2.intersect(a1);





      ///add combined area
    ret.add(a2);
      if (core.getSource()==null)
        ret.add(core.getName());
      else
        ret.add(core.getSource());
  }
  return ret;
}

/**
 * Returns the live list, so changes show up in the editor. copyPoints builds new Point2D.Double
 * objects instead.
 */
public Vector getPoints(){return this.points;}

public Vector copyPoints(){
  Vector ret=new Vector();
  Point2D.Double p;
  for(int i=0;i<points.size();i++){
    p=(Point2D.Double)points.get(i);
    ret.add(new Point2D.Double(p.x,p.y));
  }
  return ret;
}

public Vector copyPointsAsFloat(){
  Vector ret=new Vector();
  Point2D.Double p;
  for(int i=0;i<points.size();i++){
    p=(Point2D.Double)points.get(i);
    ret.add(new Point2D.Float((float)p.x,(float)p.y));
  }
  return ret;
}

/**
 * Gives the y where the vertical at u first crosses a clip polygon segment. Returns 1.0e33 when
 * there is no crossing or clipPolygons does not hold Vectors; only the first element's type is
 * checked.
 */
public double intersectYAt(double u){
  if(clipPolygons==null)
    return 1.0e33;
  if(clipPolygons.size()==0)
    return 1.0e33;

  if(!(clipPolygons.get(0) instanceof Vector))
    return 1.0e33;

    Vector p;
      Point2D.Double p1=new Point2D.Double();
    Point2D.Double p2=new Point2D.Double();
    Point3d2i a,b;
    int ret;

    for(int i=0;i<clipPolygons.size();i++){
      p=(Vector)clipPolygons.get(i);
        for(int j=0;j<p.size()-1;j++){
          a=(Point3d2i)p.get(j);
          b=(Point3d2i)p.get(j+1);
          // The second segment is vertical at u over the y-range of a to b. Only a result of 1
          // counts as a hit.
          ret=GeometryUtil.intersectSegments(a.x,a.y,b.x,b.y,
                                     u,a.y,u,b.y,
                                     p1,p2);
          if(ret==1){
            return p1.y;
          }
        }
      }
return 1.0e33;
}
private Area buildClipArea(Vector pathPoints, String upper,Vector extension,boolean revert){
if(pathPoints.size()<=0)
  return null;

  // stretch both ends of each line onto the nearest matching sample line
  if(extraSamples!=null && extraSamples.size()>0){
    Point2D.Double p1=new Point2D.Double();
    Point2D.Double p2=new Point2D.Double();
    // Each Vector line in pathPoints, and its matching entry in extension, is changed in place
    // here. The loop stops at the first element that is not a Vector.
    for(int i=0;i<pathPoints.size() && pathPoints.get(i) instanceof Vector;i++){
      Vector line=(Vector)pathPoints.get(i);
      Vector extLine=null;
      if(extension!=null)
        extLine=(Vector)extension.get(i);
      // A two-point line gets its midpoint inserted so that once one end is moved onto a sample
      // line, the other end still has an unmoved neighbour to take its direction from.
      if(line.size()==2){
        Point3d2i a=(Point3d2i)line.get(0);
        Point3d2i b=(Point3d2i)line.get(1);
        // Point3d2i takes y before x here, as in every point built in this method.
        line.insertElementAt(new Point3d2i(0.0,0.0,(a.y+b.y)/2.0,(a.x+b.x)/2.0),1);
        if(extLine!=null)
          extLine.insertElementAt(new Point3d2i(0.0,0.0,(a.y+b.y)/2.0,(a.x+b.x)/2.0),1);
      }
      if(line.size()>1){
        // An offset of -1 means unset; otherwise the reach is six times the offset, e.g. offset 2
        // gives 12.
        double ext=MainApp.lineExtension;
        if(offset!=-1f)
          ext=offset*6f;
        Point3d2i first=(Point3d2i)line.get(0);
        Point3d2i second=(Point3d2i)line.get(1);
        Point3d start=new Point3d(first.x,first.y,0.0);
        Point3d next=new Point3d(second.x,second.y,0.0);
        Point2D.Double hit=new Point2D.Double();
        double best=1.0e33;
        int bestLine=0;
        int bestSeg=0;
        // The first segment is stretched backwards by ext and tested against every sample line
        // whose filter matches upper. With upper null nothing matches and the ends stay put.
        Point3d outer=GeometryUtil.extendPoint(start,next,ext);
        for(int k=0;k<extraSamples.size();k++){
          // lineFilters must hold one filter per entry of extraSamples, at the same index.
          LineFilter filter=(LineFilter)lineFilters.get(k);
          if(upper!=null && filter.matches(upper)){
            Vector v=(Vector)extraSamples.get(k);
            for(int j=0;j<v.size()-1;j++){
              Point3d2i pi1=(Point3d2i)v.get(j);
              Point3d2i pi2=(Point3d2i)v.get(j+1);
              if(GeometryUtil.intersectSegments(outer.x,outer.y,next.x,next.y,
                                                pi1.x,pi1.y,pi2.x,pi2.y,
                                                p1,p2)==1){
                double dist=Math.sqrt((start.x-p1.x)*(start.x-p1.x)
                                      +(start.y-p1.y)*(start.y-p1.y));
                // Of all crossings, the one nearest the original start wins.
                if(dist<best){
                  best=dist;
                  hit.x=p1.x;
                  hit.y=p1.y;
                  bestLine=k;
                  bestSeg=j;
                }
              }
            }
          }
        }
        // best drops below its 1.0e33 start value only when a crossing was found.
        if(best<1.0e32){
          line.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),0);
          if(extLine!=null)
            extLine.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),0);
          Vector v=(Vector)extraSamples.get(bestLine);
          // Inserting each point at index 0 reverses them: with bestSeg 1 and four sample points,
          // the line begins v[3], v[2], hit. Only line gets these points, not extLine.
          for(int k=bestSeg+1;k<v.size();k++)
            line.insertElementAt(v.get(k),0);
        }

        // hit, bestLine and bestSeg are reused; the end search overwrites them only when it finds
        // a crossing.
        double bestEnd=1.0e33;
        Point3d2i last=(Point3d2i)line.get(line.size()-1);
        Point3d2i beforeLast=(Point3d2i)line.get(line.size()-2);
        Point3d end=new Point3d(last.x,last.y,0.0);
        Point3d prev=new Point3d(beforeLast.x,beforeLast.y,0.0);
        Point3d outerEnd=GeometryUtil.extendPoint(end,prev,ext);
        for(int k=0;k<extraSamples.size();k++){
          LineFilter filter=(LineFilter)lineFilters.get(k);
          if(upper!=null && filter.matches(upper)){
            Vector v=(Vector)extraSamples.get(k);
            for(int j=0;j<v.size()-1;j++){
              Point3d2i pi1=(Point3d2i)v.get(j);
              Point3d2i pi2=(Point3d2i)v.get(j+1);
              if(GeometryUtil.intersectSegments(outerEnd.x,outerEnd.y,prev.x,prev.y,
                                                pi1.x,pi1.y,pi2.x,pi2.y,
                                                p1,p2)==1){
                double dist=Math.sqrt((end.x-p1.x)*(end.x-p1.x)
                                      +(end.y-p1.y)*(end.y-p1.y));
                if(dist<bestEnd){
                  bestEnd=dist;
                  hit.x=p1.x;
                  hit.y=p1.y;
                  bestLine=k;
                  bestSeg=j;
                }
              }
            }
          }
        }
        if(bestEnd<1.0e32){
          line.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),line.size()-1);
          if(extLine!=null)
            extLine.setElementAt(new Point3d2i(0.0,0.0,hit.y,hit.x),extLine.size()-1);
          // Appended in order, so the line runs from the crossing along the sample line to its
          // last point.
          Vector v=(Vector)extraSamples.get(bestLine);
          for(int k=bestSeg+1;k<v.size();k++)
            line.add(v.get(k));
        }
      }
    }
  }

  EditablePath path = new EditablePath();
  Point3d2i c;
  Object h;
  try{
    for(int i=0;i<pathPoints.size();i++){
      h=pathPoints.get(i);
      if(h instanceof Vector){
        Vector d=(Vector)h;
        if(d.size()>0){
          c=(Point3d2i)d.get(0);
          // Each line is closed against a baseline ten units beyond valueRange: min-10 when revert
          // is set, max+10 otherwise. y is negated throughout.
          if (revert)
            path.moveTo(c.x,
                        -(this.valueRange.min-10));
          else
            path.moveTo(c.x,
                        -(this.valueRange.max+10 ));
          path.lineTo(c.x, -c.y);
          for(int j=1;j<d.size();j++){
            c=(Point3d2i)d.get(j);
            path.lineTo(c.x,-c.y);
          }
          if (revert)
            path.lineTo(c.x,
                        -(this.valueRange.min-10));
          else
            path.lineTo(c.x,
                        -(this.valueRange.max+10));
          c=(Point3d2i)d.get(0);
          if (revert)
            path.lineTo(c.x,
                        -(this.valueRange.min-10));
          else
             path.lineTo(c.x,
                         -(this.valueRange.max+10));

          }
        }

        else{
          // Any element that is not a Vector must be a Segment[]. Anything else throws, and the
          // method returns null.
          Segment[] s=(Segment[])h;
          if(s !=null && s.length>0){
            Segment ss=s[0];
            boolean extended=false;
            int seg=0;
            if(s.length>1)
              if(extraSamples!=null && extraSamples.size()>0){
                Segment nz=s[1];
                Point2D.Double p1=new Point2D.Double();
                Point2D.Double p2=new Point2D.Double();
                for(int k=0;k<extraSamples.size();k++){
                  p1=new Point2D.Double();
                  p2=new Point2D.Double();
                  //search interersectioins
                  Vector v=(Vector)extraSamples.get(k);
                  for(int j=0;j<v.size()-1;j++){
                    Point3d2i pi1=(Point3d2i)v.get(j);
                    Point3d2i pi2=(Point3d2i)v.get(j+1);
                    int ret=GeometryUtil.intersectSegments(ss.x,
                                                       ss.y,
                                                       nz.x,
                                                       nz.y,
                                                       pi1.x,
                                                       pi1.y,
                                                       pi2.x,
                                                       pi2.y,
                                                       p1,
                                                       p2);
                    if(ret==1){
                      seg=j;
                      //p1 contains intersection point
                      //add first point of polyline at boreholes depth
                      extended=true;
                      // When the first two segment points cross a sample line, the outline starts
                      // at the baseline under that line's last point. It then follows the line
                      // backwards to the crossing instead of rising straight from s[0].
                      Point3d2i l=(Point3d2i)v.get(v.size()-1);
                      if(revert)
                        path.moveTo(l.x,
                                    -(this.valueRange.max+10));
                      else
                        path.moveTo(l.x,
                                    -(this.valueRange.max+10));

                      //add polyline and skip segments up to intersection point
                      for(int l1=v.size()-1;l1>seg;l1--){
                        Point3d2i r=(Point3d2i)v.get(l1);
                          path.lineTo(r.x,
                              -r.y);
                      }
                      //add intersection point
                      path.lineTo(p1.x,-p1.y);
                    }
                  }
                }


              }
            if (!extended){
              ss=s[0];
              if (revert)
                path.moveTo(ss.x,
                            -(this.valueRange.min-10));
              else
                path.moveTo(ss.x,
                            -(this.valueRange.max+10));
              path.lineTo(ss.x,
                  -ss.y);
            }

            // Interior points only; the first and last are handled by the blocks around this loop.
            for(int j=1;j<s.length-1;j++){
              ss=(Segment)s[j];
              path.lineTo(ss.x,
                  -ss.y);
            }

            ///last segment;

            ss=(Segment)s[s.length-1];
            boolean enteredQuabebex=false;
            if(s.length>1)
              if(extraSamples!=null && extraSamples.size()>0){
                Segment nz=s[s.length-2];
                Point2D.Double p1=new Point2D.Double();
                Point2D.Double p2=new Point2D.Double();
                for(int k=0;k<extraSamples.size();k++){
                  p1=new Point2D.Double();
                  p2=new Point2D.Double();
                  //search interersectioins
                  Vector v=(Vector)extraSamples.get(k);
                  for(int j=0;j<v.size()-1;j++){
                    Point3d2i pi1=(Point3d2i)v.get(j);
                    Point3d2i pi2=(Point3d2i)v.get(j+1);
                    int ret=GeometryUtil.intersectSegments(ss.x,
                                                       ss.y,
                                                       nz.x,
                                                       nz.y,
                                                       pi1.x,
                                                       pi1.y,
                                                       pi2.x,
                                                       pi2.y,
                                                       p1,
                                                       p2);
                    // At the end, a crossing carries the outline along the sample line to its last
                    // point and down to the baseline there.
                    if(ret==1){
                      seg=j;
                      enteredQuabebex=true;
                      path.lineTo(p1.x,-p1.y);
                      for(int l1=seg+1;l1<v.size();l1++){
                          Point3d2i r=(Point3d2i)v.get(l1);
                          path.lineTo((float)r.x,(float)-r.y);
                      }
                      //enter bottom at boreholes depth
                      path.lineTo(((Point3d2i)v.get(v.size()-1)).x,-(this.valueRange.max+10));


                    }
                  }
                }
              }
              // With a single segment point, the first and last point are both s[0].
              if(!enteredQuabebex){
                ss=(Segment)s[s.length-1];
                path.lineTo(ss.x,
                            -ss.y);
                if (revert)
                  path.lineTo(ss.x,
                              -(this.valueRange.min-10));
                else
                  path.lineTo(ss.x, -(this.valueRange.max+10));

            }
        }
      }
    }
    // Area treats the open subpaths as closed.
    return new Area(path);
  }
  catch(Exception e){
    // Any failure yields null, and collectAreas skips such entries.
    System.out.println("could not calculate area");
    e.printStackTrace();
    return null;
  }

}
/*
 * returns shape to which point belongs
 */
 public String shapeAt(float x,float y){
   if (this.areaFills.size()>0){
     Point2D.Float p=new Point2D.Float(x,-1*y);
     // areaFills is a flat list of triples: label, AreaStyle, Area. y is negated to match the
     // flipped coordinates the areas are built in.
     for(int i=0;i<this.areaFills.size();i+=3){
       Area a=(Area)(areaFills.get(i+2));
       if(a.contains(p )){
         String name=((AreaStyle)areaFills.get(i+1)) .getName();
         return "SHAPE :"+name + " -> " +(String)areaFills.get(i);
       }
     }
   return "";
 }
 return "";
}

public int segmentIndexAt(float x, float y){
  // No segment can be picked with fewer than two holes or when the editor is not editable.
  if (this.holes.size()<=1 || !this.editable )
    return -1;

  Rectangle2D.Float r=new Rectangle2D.Float(
        x-3f*(float)this.pixelSize,
        y-3f*(float)this.pixelSize,
        6f*(float)this.pixelSize,
        6f*(float)this.pixelSize);
  for(int i=0;i<points.size()-1;i++){
    Point2D.Double p=(Point2D.Double)(points.get(i));
    float x1=(float)p.x;
    float y1=(float)p.y;


    p=(Point2D.Double)(points.get(i+1));
    float x2=(float)p.x;
    float y2=(float)p.y;


    Line2D.Float l=new Line2D.Float(x1,y1,x2,y2);
    if(l.intersects(r))
      return i;
  }      
 return -1;
}
/**
 * Returns the index of the last tick lying within the tolerance of the x-coordinate
 */
public int tickIndexAt(Point2D.Float x,float fact){
  // Only x is compared, and the loop does not stop, so the last tick in range wins. E.g. fontSize
  // 12 and fact 0.5 give a tolerance of 6. Returns -1 when there are no lengths.
  Point2D.Float p  =new Point2D.Float(0,0);
  Point2D.Float mousePoint=new Point2D.Float(x.x,  0);
  int pos=-1;
  float aa [] = this.getCumulativeLengths();
  if(aa == null)
    return pos;
  int len =aa.length;
  for(int i=0;i<len;i++){
    p.x=aa[i];
    if(p.distance(mousePoint)< MainApp.fontSize * fact)
      pos=i;
 }
  return pos;
}


public Vector getPathPoints(){
  return this.points;
}

}
