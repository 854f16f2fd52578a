/*
 * Builds the geological model and answers queries about it from one shared element list. Static
 * state holds that list, the project that orders and excludes layer names, and the unit and fault
 * lists derived from both. setProject and setElements must supply this state before other calls,
 * and refreshUnitLists rebuilds the unit, fault-source and selected-unit lists that many methods
 * read. buildVolumeModel runs the whole pipeline: it prepares fault meshes, splits fault
 * triangulations at boundary and profile lines, clips unit and fault triangulations against the
 * active elevation layer, merges everything into one labelled TIN and hands each unit its region.
 * The lens methods give lens outlines elevations taken from nearby boundary line ends, and the
 * upstream methods chain cut lines through the units above a given unit and drape them on the
 * active elevation layer.
 */
package app.model2;

import app.MainApp;
import contour.FaultLine;
import contour.ElevationGrid;
import contour.TriangleMesh;
import app.dialog.SurfaceSettings;
import app.ui2.GeometryUtil;
import app.ui2.DescriptionFocusListener;
import app.ui2.PolygonSet;
import app.ui2.TriangleSlicer;
import app.math.Point3d;
import app.math.Point3d2i;
import profile.GeologicalUnit;
import profile.Fault;
import profile.FaultLayer;
import profile.HeightGridLayer;
import profile.Layer;
import profile.ProfileEditor;
import profile.TinViewObject;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Holds no instance state: every member is static, so all callers share one set of lists, and the
 * order of refresh calls decides what each method sees.
 */
public class TinModelBuilder {
  /**
   * Supplies layer names in sequence and the exclusion test; while it is null, the selected-unit
   * and between-layer lists are not built.
   */
  private static ColumnFormatter project = null;
  /**
   * Replaced by getElements with an array sized to the current number of selected units.
   */
  private static TriangleMesh[] tinArray = null;
  /**
   * Every GeologicalUnit found in elements, in element order; rebuilt by refreshUnitLists,
   * collectPrecedingUnits and getElements.
   */
  private static Vector units = null;
  /**
   * Order follows the project's layer names; a name that matches several units adds each of them.
   */
  private static Vector selectedUnits = null;  // wird durch excluded elements beschränkt
  /**
   * Fault elements taken from elements; initFaultHandling reads this list, so refreshUnitLists
   * must have run before it.
   */
  private static Vector faultSources = null;
  /**
   * Shared element list given by setElements; every collector scans it and picks entries by type
   * with instanceof.
   */
  private static Vector elements = null;
  /**
   * Fault triangulations that the Fault sources add in initFaultHandling; buildVolumeModel splits
   * the ones marked as changed.
   */
  private static Vector faultMeshes = null;
  /**
   * Filled by MeshGenerator.buildFaultMeshes in initFaultHandling; the left and right lines of
   * these faults are the boundary lines in buildVolumeModel.
   */
  private static Vector connectedFaults = null;
  /**
   * Receives the TriangleSlicer entries that clipToSurface produces; buildVolumeModel merges
   * entries of the same triangle and splits the elevation clip area with them.
   */
  private static Vector cleanedLines = null;
  /**
   * Filled by collectUnitsBetween on its first call and reused by every later call; no shown
   * method clears it.
   */
  private static Vector unitCache = null;


  /**
   * Needs selectedUnits to exist, which refreshUnitLists only creates when a project is set and
   * elements holds at least one unit; the units are recalculated in project layer order.
   */
  static final public void updateUnits(){
      refreshUnitLists();
      GeologicalUnit cs;

      for (int i = 0; i < selectedUnits.size(); i++) {
        cs = (GeologicalUnit)selectedUnits.get(i);
        cs.recalculate2();
      }
  }

   // Volume building
   static final public void buildVolumeModel(){
     // The local units list shadows the static field and holds every GeologicalUnit, excluded or not.
     refreshUnitLists();

     Vector units = new Vector();
     for(int i = 0; i < elements.size(); i++){
       if(elements.get(i) instanceof GeologicalUnit)
         units.add( (GeologicalUnit) elements.get(i));
     }

     // Must follow refreshUnitLists because initFaultHandling reads faultSources; it also replaces
     // faultMeshes and connectedFaults, which the getters used below return.
     initFaultHandling(units);

     // Recalculates every unit, excluded ones included, after the fault setup and before their
     // triangulations are read below.
     for(int i = 0; i < elements.size(); i++){
       if(elements.get(i) instanceof GeologicalUnit)
         ((GeologicalUnit) elements.get(i)).recalculate2();
     }

     // Emptied here because clipToSurface appends to it later in this run.
     cleanedLines.removeAllElements();

     Vector tinsToSplit = new Vector(); //vertices;
     Vector indexList = new Vector();  // index auf die unit !!!!
     Vector unitIndex = new Vector();

     Vector FMeshes = getFaultMeshes();

     Vector connectedFMeshes = getConnectedFaults();

     // Start value for fault labels; the unit loop overwrites it with the last unit's number, so
     // it stays 10 only when there are no units. Example: three units leave index at 3, and the
     // first two kept fault parts get labels 1003 and 1004; with no units they get 1010 and 1011.
     int index = 10;
     TriangleMesh tin;
     PolygonSet stencil = null;
     GeologicalUnit layer;

     //---------------------------------------------------------------
     // Alle Deck und Bottom- Linien sammeln
     //---------------------------------------------------------------

     Vector modelBoundaryLines = new Vector();
     int i,j,k;
     // Union of all unit style areas; stays null when elements holds no GeologicalUnit.
     for(i = 0; i < elements.size(); i++){
       if(elements.get(i) instanceof GeologicalUnit){
         layer = (GeologicalUnit)elements.get(i);
         if(stencil==null)
           stencil = layer.getStyleSettings();
         else
           stencil = stencil.union(layer.getStyleSettings());
       }
     }


     Vector baseLines;
     Vector deckLines;

     // Gathers every left and right line of each connected fault into one list; changed fault
     // meshes are split along these lines below.
     for(i = 0; i < connectedFMeshes.size(); i++){
       FaultLine fl = (FaultLine)connectedFMeshes.get(i);

       baseLines = fl.getAllLeftLines();
       for(j = 0; j < baseLines.size(); j++)
         modelBoundaryLines.add(baseLines.get(j));

       deckLines = fl.getAllRightLines();
       for(j = 0; j < deckLines.size(); j++)
         modelBoundaryLines.add(deckLines.get(j));
     }

     //---------------------------------------------------------------
     // Alle Profillinien sammeln
     //---------------------------------------------------------------

     Vector profilLines = new Vector();
     for(i = 0; i < elements.size(); i++){
       if(elements.get(i) instanceof ProfileEditor){
         // a fault part is divided at one crossing per line: each leg of a bent section is a line of its own
         Vector points = ((ProfileEditor)elements.get(i)).copyPoints();
         for(j = 0; j + 1 < points.size(); j++)
           profilLines.add( new Vector(points.subList(j, j + 2)) );
       }
     }

     // cutLines runs parallel to units: entry i holds one empty list per triangulation of unit i,
     // indexed like getTriangulations, so the split pass below finds a triangulation's list at the
     // same positions.
     Vector faultTins = new Vector();
     Vector cutLines = new Vector();
     Vector tmp;
     for(i = 0; i < units.size(); i++){
       layer = (GeologicalUnit)units.get(i);
       tmp = new Vector();
       cutLines.add(tmp);  // leere Struktur für jede Unit

       Vector tins = layer.getTriangulations();
       for(j = 0; j < tins.size(); j++){
         tmp.add(new Vector());
       }
     }

     // Fault-Tins an den Grenzlinien teilen
     for(i = 0; i < FMeshes.size(); i++){
       FaultLine fl = (FaultLine)FMeshes.get(i);
       // Only changed fault meshes are split and put in faultTins; unchanged ones take no part in
       // the profile splitting, the crossing test or the clipping below.
       if(fl.isChanged()){
         TriangleMesh mesh = fl.getMesh();
         System.out.println("Starting spliting fault: " + i);
         Vector lp=new Vector();
         // A null result leaves the mesh triangles as they were.
         Point3d[] tr = mesh.splitTrianglesBy(modelBoundaryLines);
         if(tr!=null)
           mesh.setTrianglesFiltered(tr);
         faultTins.add(mesh);
       }
     }

     System.out.println("Fault parts after spliting " + faultTins.size() );

     // For each unit triangulation whose cut-line list is not empty, splits its triangles by those
     // lines, then detects the triangle structure again and cleans it.
     for(i = 0; i < units.size(); i++){
       layer = (GeologicalUnit)units.get(i);
       tmp = (Vector)cutLines.get(i);
       for(j = 0; j < layer.getTriangulations().size(); j++){
         Vector lp = (Vector)tmp.get(j);
         if(lp.size()>0){
           tin = (TriangleMesh)layer.getTriangulations().get(j);
           Point3d[] tr = tin.splitTriangles(lp);
           if(tr!=null)
             tin.setTrianglesFiltered(tr);
           tin.detectTriangles();
           tin.cleanTin();
         }
       }
       System.out.println("Unit splited with faults " + i );
     }

     //**********************************************************************************************************
     // Jetzt teile die Tins an den Profillinien
     //**********************************************************************************************************
     Vector sourceList;
     // Each two-point profile leg is offered to every fault part; a part the leg divides is
     // replaced by two new meshes.
     for(i = 0; i < profilLines.size(); i++){
       sourceList = new Vector();
       sourceList.add(profilLines.get(i));

       // end freezes the count so parts appended for this leg are not tested against the same leg
       // again; later legs do test them.
       int end = faultTins.size();
       for(j = 0; j < end; j++){
         Vector alist = ((TriangleMesh)faultTins.get(j)).splitAndPartition(sourceList);
         // A split is taken only when both halves have more than two vertices, so each holds at
         // least one triangle; otherwise the part stays whole.
         if(alist != null && ((Point3d[])alist.get(0)).length > 2 && ((Point3d[])alist.get(1)).length > 2){

           System.out.println(" Devided fault " + ((Point3d[])alist.get(0)).length + "  " + ((Point3d[])alist.get(1)).length);

           if(((Point3d[])alist.get(0)).length > 2){
             tin = new TriangleMesh((Point3d[])alist.get(0),"NN");
             faultTins.add( tin );
           }
           if(((Point3d[])alist.get(1)).length > 2){
             tin = new TriangleMesh((Point3d[])alist.get(1),"NN");
             faultTins.add( tin );
           }

           // Removing the parent shifts later entries down by one, so j and end both step back and
           // the entry now at j is tested next. Example: with parts [A,B] and A split into A1 and
           // A2, the list becomes [B,A1,A2], end drops from 2 to 1, and B is tested next.
           faultTins.removeElementAt(j);
           j--;
           end--;
         }
       }
     }
     System.out.println("Number of separeted tins " + faultTins.size() );

     //**********************************************************************************************************
     // Jetzt prüfe, ob ein Fault die Tin schneidet
     //**********************************************************************************************************

     Vector alist2 = new Vector();
     // A fault part is crossed where a unit's base meets it: by the fault lines that bound the units' base cells
     // (a fault line's stretch to a snapped outline point that no cell takes does not count).
     Vector cellLines = new Vector();
     // Gathers the default-kind cell lines of every unit; units whose getCellPoints is null are
     // passed over by the null test.
     for(i = 0; i < units.size(); i++){
       Vector cells = ((GeologicalUnit)units.get(i)).getCellPoints();
       for(j = 0; cells != null && j < cells.size(); j++)
         if(((DescriptionFocusListener)cells.get(j)).index == MeshGenerator.defaultKind)
           cellLines.add(cells.get(j));
     }
     for(j = 0; j < faultTins.size(); j++){
       tin = (TriangleMesh)faultTins.get(j);

       Vector alist = new Vector();
       Vector uselessList = new Vector();
       // splitByRegion fills alist with region point lists and uselessList with the rest; only
       // alist decides whether this part is kept.
       tin.splitByRegion(cellLines, alist, uselessList);
       if(alist.size()>0){
         boolean cut = false;
         // A region list with more than two points, or two points more than 1E-6 apart in x or y,
         // means a base cell's fault line crosses the tin. Two nearly coincident points are a single touch
         // and do not count.
         for(k = 0; k < alist.size(); k++){
           Vector ilist = (Vector)alist.get(k);
           if(ilist.size()>2){
             System.out.println("Check auf Randpunkt auf Tin erkannt");
             cut = true;
             break;
           }
           else if(ilist.size()==2){
             Point3d2i p1 = (Point3d2i)ilist.get(0);
             Point3d2i p2 = (Point3d2i)ilist.get(1);
             // Example: points (5,2) and (5,2.5) differ by 0.5 in y and count as a crossing, while
             // (5,2) and (5,2.0000001) count as one touch.
             if( Math.abs(p1.x - p2.x) > 1E-6 || Math.abs(p1.y - p2.y) > 1E-6 ){
               System.out.println("Check auf Randpunkt auf Tin so eben erkannt");
               cut = true;
               break;
             }
          }
         }

         if(cut){ // segment über eine oder mehrere Dreiecke oder sind Vertice eines Dreiecks
           alist2.add(tin);
         }
       }
       else{
         System.out.println("No intersection of lines with TIN");
       }
     }

     System.out.println("Number of separeted tins after check" + alist2.size() );

     // Grows the union of unit areas by the clip area of each kept fault part; with no units the
     // stencil stays null and is passed on as null.
     if(stencil!=null)
       for(j = 0; j < alist2.size(); j++)
         stencil = stencil.union( ((TriangleMesh)alist2.get(j)).clipArea );

    //****************************************************************************************
    // get TIN to clip layers
    //*******************************************************************************
      Layer cLayer = MainApp.getActiveLayer();
      // Only a TIN active layer supplies a clip area; a grid layer leaves tinLayer null, so the
      // clipping branch below still runs, but with no clip area.
      TinViewObject tinLayer = null;

      if(cLayer != null && (cLayer instanceof TinViewObject)){
        tinLayer = (TinViewObject)cLayer;
      }

    //*****************************************************************************
    //   DGM Cutting on the unit tins ****************************************************
    //*************************************************************************** */

      TriangleMesh clipArea = null; //  Layer with clip information
      if(tinLayer != null){
         // Takes the first entry of clipToPolygon's result as the triangles of the elevation
         // surface inside the stencil.
         Point3d clipTriangles[] = (Point3d[])tinLayer.getTin().clipToPolygon(stencil, false).get(0);
         clipArea = new TriangleMesh(clipTriangles,"NN");
      }

      // Emptied again so that only entries from the unit and fault clipping below are merged and
      // applied to the clip area.
      cleanedLines.removeAllElements();

      if(cLayer != null){ // else Build only the TIN for unit
        // Each unit's triangulations are clipped, stored back as filtered triangles and queued for
        // merging, every triangle labelled with the unit's 1-based position.
        for(i = 0; i < units.size(); i++){
          layer = (GeologicalUnit)units.get(i);
          index = i+1;

    	  Vector partList = layer.getTriangulations();  //cuts for all tins of this layer
    	  // indexList records the label of unit i so the final loop can flag each unit's region;
    	  // it is filled only in this branch, as is tinsToSplit, which guards that loop.
    	  indexList.add(new Integer(i+1));

    	  for(j = 0; j < partList.size(); j++){
          tin = (TriangleMesh)partList.get(j);

          // When clipArea is null the surface argument is null as well; a null result keeps the
          // current triangles.
          Point3d[] tr = GeometryUtil.clipToSurface(tin.getTriangleVertices(), clipArea == null ? null : clipArea.getTriangleVertices(), cleanedLines);
          if(tr!=null)
            tin.setTrianglesFiltered(tr);

          Point3d[] vertices = tin.getTriangleVertices();  // Filtered Vertices
    	    // Vertices come in triples, one per triangle, so the label array has one entry per
    	    // triangle, and tinsToSplit and unitIndex stay paired by position.
    	    int trianglecount = vertices.length/3;
          int[] ids = new int[trianglecount];
    	    for (k = 0; k < trianglecount; k++)
    	      ids[k] = index;
    	    unitIndex.add(ids);
    	    tinsToSplit.add(vertices);
    	  }
        }
        System.out.println("DTM Cliping units finished ");


      //---------------------------------------------------------------
      // Cutting the General fault planes
      //---------------------------------------------------------------

      Vector faultCuts = new Vector();

      // Only fault parts that passed the crossing test are clipped and labelled here.
      for(i = 0; i < alist2.size(); i++){
        tin = (TriangleMesh)alist2.get(i);
        Point3d[] tr = GeometryUtil.clipToSurface(tin.getTriangleVertices(), clipArea == null ? null : clipArea.getTriangleVertices(), cleanedLines);
        if(tr!=null)
      	  tin.setTrianglesFiltered(tr);

        faultCuts.add(tr);

        System.out.println("DTM Cliping fault   " + i );
        Point3d[] vertices = tin.getTriangleVertices();
    	  int trianglecount = vertices.length/3;
    	  int[] ids = new int[trianglecount];
    	  // Fault labels start 1000 above the running index and rise by one per part; since unit
    	  // labels run from 1 to the unit count, the two ranges never meet.
    	  for (k = 0; k < ids.length; k++)
    	    ids[k] = index + 1000;
    	  index++;

    	  unitIndex.add(ids);
    	  tinsToSplit.add(vertices); // Filtered Vertices
      }
      System.out.println("DTM Cliping faults finished ");


      // Nur zur Ansicht
      if(faultCuts.size() > 0)
        new TriangleMesh(GeometryUtil.mergeTriangles(faultCuts),"FaultTinCollection").toTinLayer("Faults");

      //---------------------------------------------------------------
      // merge all clipped tins into one
      //---------------------------------------------------------------
      TriangleMesh allTins = new TriangleMesh(GeometryUtil.mergeTriangles(tinsToSplit),"allTins",GeometryUtil.flattenIndices(unitIndex));
      // Detecting and cleaning changes the merged triangles, so vertices and labels are read back
      // afterwards instead of reusing the inputs.
      allTins.detectTriangles();
      allTins.cleanTin();
      Point3d[] allVertices = allTins.getTriangleVertices();
      int[] allIds = allTins.getLabels();
      // Both lists shrink to this single merged, labelled entry so the clip area can be placed in
      // front of it below.
      tinsToSplit.removeAllElements();
      unitIndex.removeAllElements();
      tinsToSplit.add(allVertices);
      unitIndex.add(allIds);

      //---------------------------------------------------------------
      // clean the TWL, sort to triangle numbers
      //---------------------------------------------------------------
      for(i = 0; i < cleanedLines.size()-1; i++){

        // Merges TriangleSlicer entries that share a triangle index: the lines of each later
        // duplicate are added to the first entry and the duplicate is removed, leaving one entry
        // per triangle. Example: indices [4,7,4] become [4,7], and the third entry's lines go to
        // the first.
        TriangleSlicer ts = (TriangleSlicer)cleanedLines.get(i);
        int index2 = ts.triangleIndex;

        for(j = i+1; j < cleanedLines.size(); j++){
          TriangleSlicer ts_new = (TriangleSlicer)cleanedLines.get(j);


          if(index2 == ts_new.triangleIndex){
            Vector l2 = ts_new.lines;
            for(k = 0; k < l2.size(); k++){
              ts.addLine( (Line2D.Double)l2.get(k) );
            }

            cleanedLines.removeElementAt(j);
            // Steps back after the removal so the entry shifted into position j is still compared.
            j--;
          }
        }
      }
      System.out.println("End cleaning twls " + cleanedLines.size());

      //---------------------------------------------------------------
      // include the TWLs in DGM
      //---------------------------------------------------------------

    if(clipArea!=null){
      // Splits the triangles of the elevation clip area by the merged lines before they are
      // labelled.
      Point3d[] tr = clipArea.splitTriangles(cleanedLines);
      if(tr!=null)
        clipArea.setTrianglesFiltered(tr);

      Point3d[] vertices = clipArea.getTriangleVertices();  // Filtered Vertices
      int label = 200;
      int trianglecount = vertices.length/3;
      int[] ids = new int[trianglecount];
      for (k = 0; k < ids.length; k++)
       ids[k] = label;
      label++;

      // Inserted at position 0, so the clip-area triangles, all labelled 200, come before the
      // merged unit and fault triangles when the final mesh is built.
      unitIndex.insertElementAt(ids,0);
      tinsToSplit.insertElementAt(vertices,0); // Filtered Vertices
      }
    }  // If in high level

    // Generate the elevation TIN and build tin to insert in tree

      TriangleMesh subTin;

      // Empty when no layer is active, since only that branch fills tinsToSplit; nothing is built
      // then.
      if(tinsToSplit.size() > 0 ){
        subTin = new TriangleMesh(GeometryUtil.mergeTriangles(tinsToSplit),"allTins",GeometryUtil.flattenIndices(unitIndex));

        System.out.println("Building total TIN for units");
        subTin.detectTriangles();
        subTin.cleanTin();

        // The detect and clean pair runs a second time on the result of the first pass.
        subTin.detectTriangles();
        subTin.cleanTin();

        subTin.toTinLayer("Unit model");

        // Labels in indexList are unit position plus one, the same values written into the unit
        // triangle labels above.
        for(int index2 = 0; index2 < units.size(); index2++){
          layer = (GeologicalUnit)units.get(index2);
          int ti = ((Integer)indexList.get(index2)).intValue();
          System.out.println("Volume build for ident " + ti);

          // The visible indices, labelled vertices and flags read below follow this call for the
          // same label, so each unit receives its own part of the merged model. The walk starts on
          // the front (upper) side of the unit's base, the side the unit lies on.
          subTin.flagRegion(ti, true);

          layer.getBaseTriangulation().setSourceIndices(subTin.getVisibleIndices());
          layer.setUnits(subTin.getLabeledVertices(),true);

          layer.getBaseTriangulation().setFrontFlags(subTin.getVisibleFlags());
        }
        return;
      }
   }

  // Sammelt die Punkte der Lens-Grenzen und fügt sie an target an
  public static Vector appendLensPoints(Vector target, Vector lensLines, Vector boundaryLines, String layerName){
    // Appends every point of every elevated lens line to target, in order, and returns the
    // collectLensPoints result unchanged.
    Vector res = collectLensPoints(lensLines, boundaryLines, layerName);
    if(res != null){
      Vector lines = (Vector)res.get(0);
      for(int i = 0; i < lines.size(); i++){
        Vector line = (Vector)lines.get(i);
        for(int j = 0; j < line.size(); j++)
          target.add(line.get(j));
      }
      return res;
    }
    return null;
  }

  // SammlePunkte aus den Lens
  public static Vector collectLensPoints(Vector lensLines, Vector boundaryLines, String layerName){

    // Each boundary line gives only its first and last point as elevation references; copies are
    // taken, so moving them into lens lines leaves the boundary lines untouched.
    Vector trim_points = boundaryLines;
    Point3d p;
    Vector tmp;

  //------------------------------------------------------
  // Get the elevated points from KNB
  //------------------------------------------------------
    Vector ktrim_points = new Vector();

    double minPointDist;
    // A reference point matches an outline vertex when both coordinate offsets are below this
    // distance; its square is the threshold for the distance to an outline segment.
    minPointDist = MainApp.getMaxLenseBoundaryDistance();

    double pathLength;

    Point3d ppc;
    Point3d pph;

    Vector trimmedLensBoundary = new Vector();  // Ergebnis mit geänderter Elevation der Punkte
    double sqPointDist = minPointDist * minPointDist;

    if (trim_points.size() > 0) {
      for (int j = 0; j < trim_points.size(); j++) {
        tmp = (Vector)trim_points.get(j);
        if (tmp.size() > 0) {
          p = (Point3d)tmp.get(0);
          ktrim_points.add(new Point3d(p.x,p.y,p.z));
          p = (Point3d)tmp.get(tmp.size()-1);
          ktrim_points.add(new Point3d(p.x,p.y,p.z));
        }
      }

      Line2D.Double dint = new Line2D.Double();
      Point2D.Double pint = new Point2D.Double();
      Vector lenseBoundary = new Vector();

      // At least two reference points are needed; otherwise no lens line is produced and the
      // result holds an empty list.
      if (ktrim_points.size() > 1) {
        Vector outline;

        for (int k = 0; k < lensLines.size(); k++) {
          outline = (Vector)lensLines.get(k);

          lenseBoundary.removeAllElements();
          Vector pointLine = new Vector();  // ist ein Vector mit Knoten

          // highp counts the reference points attached to this outline; it decides below whether
          // elevations are copied, interpolated or left unset.
          int highp = 0;

          Point2D.Float pf1,pf2;
          Point2D.Double pd1,pd2;

          Point2D.Double dp1 = new Point2D.Double();
          Point2D.Double dp2 = new Point2D.Double();

          // Repeats the last vertex so the loop also visits it: that pair has zero length, but the
          // vertex's placeholder point is added before the length check skips the segment.
          outline.add(outline.get(outline.size()-1));

          for (int i = 0; i < outline.size()-1; i++) {
            if (outline.get(i) instanceof Point2D.Float) {
              pf1 = (Point2D.Float)outline.get(i);
              dp1.x = pf1.x;
              dp1.y = pf1.y;
              pf2 = (Point2D.Float)outline.get(i + 1);
              dp2.x = pf2.x;
              dp2.y = pf2.y;

              dint.setLine(dp1.x,dp1.y,dp2.x,dp2.y);
              // The placeholder elevation above 1E32 marks a vertex with no elevation yet; later
              // tests against 1E32 tell known points from unknown ones.
              pointLine.add(new Point3d(dp1.x,dp1.y,9.999999944957273E32));
            }

            if (outline.get(i) instanceof Point2D.Double) {
              pd1 = (Point2D.Double)outline.get(i);
              dp1.x = pd1.x;
              dp1.y = pd1.y;
              pd2 = (Point2D.Double)outline.get(i + 1);
              dp2.x = pd2.x;
              dp2.y = pd2.y;
              dint.setLine(dp1.x, dp1.y,dp2.x,dp2.y);
              pointLine.add(new Point3d(dp1.x,dp1.y,9.999999944957273E32));
            }

            if(GeometryUtil.lineLength(dint)<1.0E-6) // fast gleiche Punkte sind nicht auswertbar
              continue;

            for (int l = 0; l < ktrim_points.size(); l++) {
              p = (Point3d)ktrim_points.get(l);
              pint.x = p.x;
              pint.y = p.y;

              // A reference point near the segment start replaces that vertex's placeholder, so
              // the vertex takes the reference elevation.
              if (Math.abs(pint.x - dp1.x) < minPointDist && Math.abs(pint.y - dp1.y) < minPointDist) {
                pointLine.setElementAt(p,pointLine.size()-1);
                highp++;
                // Each reference point is used once, and each segment takes at most one of them,
                // the first match in list order.
                ktrim_points.removeElementAt(l);
                break;
              }
              else if (GeometryUtil.pointLineDistance(pint,dint) < sqPointDist) {
                // A reference point near the segment itself is inserted after the start vertex
                // instead, keeping the outline order.
                pointLine.add(p);
                highp++;

                ktrim_points.removeElementAt(l);
                break;
              }
            }
          }

          // Removes the repeated vertex so the caller's outline gets back its original length.
          outline.removeElementAt(outline.size()-1);
          if(highp==0)
            System.out.println("Lens boundary without elevation reference -> Position "+ outline.get(0));

            // muss aus der umgebenden Linie Werte erhalten
          if (highp == 1) {
            // With one reference point, the last known elevation in the line is copied onto every
            // point of it.
            double value = 0.0;
            ppc = null;

            for (int l = 0; l < pointLine.size(); l++) {
              ppc = (Point3d)pointLine.get(l);
              if (ppc.z < 1E+32)
                value = ppc.z;
            }
            for (int l = 0; l < pointLine.size(); l++) {
              ppc = (Point3d)pointLine.get(l);
              ppc.z = value;
            }
            System.out.println("Lens boundary has just one elevation value : " + value + " " + ppc);
            trimmedLensBoundary.add(pointLine);
          }

          if (highp > 1) { // Es gibt Punkte, aus denen die Höhe berechnet wird
            pathLength = 0.0;

            int contourIndex;
            // hindex lists the positions of points with known elevation, in line order.
            int[] hindex = new int[highp];
            int highCount = 0;

            for (int l = 0; l < pointLine.size(); l++) {
              if (((Point3d)pointLine.get(l)).z < 1E+32) {
                hindex[highCount] = l;
                highCount++;
              }
            }

            // berechne die hoehe vom hohen Punkt zum nächsten hohen Punkte
            for (int h = 0; h < highp-1; h++) {
              // Interpolates linearly by path length between consecutive known points. Example:
              // z=10 at index 0 and z=40 at index 3 with unit-length steps give pathLength 3 and
              // slope 10, so the points at 1 and 2 get 20 and 30.
              contourIndex = hindex[h];

              int nextKnownIndex;
              nextKnownIndex = hindex[h+1];

              pathLength = 0.0;

              for (int p1 = contourIndex; p1 < nextKnownIndex; p1++) {
                p = (Point3d)pointLine.get(p1);
                pph = (Point3d)pointLine.get(p1+1);
                pathLength += Math.sqrt( (p.x - pph.x)*(p.x - pph.x) + (p.y - pph.y)*(p.y - pph.y) );
              }
              p = (Point3d)pointLine.get(contourIndex);
              pph = (Point3d)pointLine.get(nextKnownIndex);
              double startZ = p.z;
              double slope = (pph.z - p.z)/pathLength;
              double walked = 0.0;

              // Stops before nextKnownIndex so the known endpoint keeps its own elevation.
              // Results are stored rounded to float precision.
              for (int p1 = contourIndex; p1 < nextKnownIndex-1; p1++) {
                ppc = (Point3d)pointLine.get(p1);
                pph = (Point3d)pointLine.get(p1+1);

                walked += Math.sqrt( (ppc.x - pph.x)*(ppc.x - pph.x) + (ppc.y - pph.y)*(ppc.y - pph.y) );
                pph.z = (float) (startZ + walked * slope);
              }
            } // h   have found a pair of high points

            // The outline is treated as closed: the stretch after the last known point wraps round
            // to the first known point.
            int lastKnownIndex = hindex[highp - 1]; // letzten Punkt suchen, von dem aus nach dem Anfang gegangen wird
            int startIndex = hindex[0];
            pathLength = 0.0;

            // The wrap length runs from the last known point to the end of the line, plus from the
            // start of the line to the first known point; no segment joins the line end to the
            // line start.
            for (int p1 = lastKnownIndex; p1 < pointLine.size()-1; p1++) {
              p = (Point3d)pointLine.get(p1);
              pph = (Point3d)pointLine.get(p1 + 1);
              pathLength += Math.sqrt( (p.x - pph.x)*(p.x - pph.x) + (p.y - pph.y)*(p.y - pph.y));
            }

            for (int p1 = 0; p1 < startIndex; p1++) {
              p = (Point3d)pointLine.get(p1);
              pph = (Point3d)pointLine.get(p1 + 1);
              pathLength += Math.sqrt( (p.x - pph.x)*(p.x - pph.x) + (p.y - pph.y)*(p.y - pph.y));
            }

            p = (Point3d)pointLine.get(lastKnownIndex);
            pph = (Point3d)pointLine.get(startIndex);

            double startZ = p.z;

            double slope = (pph.z - p.z)/pathLength;
            double walked = 0.0;

            // Fills the points after the last known one; walked keeps growing so the wrap
            // continues from where it stops here.
            for (int p1 = lastKnownIndex; p1 < pointLine.size()-1; p1++) {
              ppc = (Point3d)pointLine.get(p1);
              pph = (Point3d)pointLine.get(p1+1);

              // distanz ab dem low point
              walked += Math.sqrt( (ppc.x - pph.x)*(ppc.x - pph.x) + (ppc.y - pph.y)*(ppc.y - pph.y));

              pph.z = (float) (startZ + walked * slope);
            }

            // Punkt, von dem aus nach hinten gezählt wird.
            for (int p1 = 0; p1 <= startIndex-1; p1++) {

              // Points before the first known one continue the same slope, the first of them
              // taking the elevation reached at the line end.
              ppc = (Point3d)pointLine.get(p1);
              ppc.z = (float) (startZ + walked * slope);

              // Wenn der letzterstellte Punkt erreicht ist, hört das auf
              if (p1 == startIndex)
                break;

              pph = (Point3d)pointLine.get(p1+1);

              // distanz vom low Index
              walked += Math.sqrt( (ppc.x - pph.x)*(ppc.x - pph.x) + (ppc.y - pph.y)*(ppc.y - pph.y) );
            }

            // A point still above 1E32 was not reached by interpolation; it is reported but stays
            // in the line.
            for (int p1 = 0; p1 < pointLine.size(); p1++) {
              ppc = (Point3d)pointLine.get(p1);
              if (ppc.z > 1.0E32)
                System.out.println("Error in elevation calculation at :" + p1 + "  " + ppc + "  between " + lastKnownIndex + " - " + startIndex);
            }

            trimmedLensBoundary.add(pointLine);
          }
        }

        // Reference points that no outline took are listed with the layer name as a warning.
        if(ktrim_points.size() > 0){
          System.out.println("Layer: " + layerName + ":--------  WARNING----------- ");
          System.out.println("Some points are not used for lens boundary calculation");
          for (int k = 0; k < ktrim_points.size(); k++)
            System.out.println(ktrim_points.get(k));
        }
      } // If in trim_points
    }


    // Returns a one-element Vector holding the list of elevated lens lines; it is never null, and
    // that list is empty when nothing matched.
    Vector res = new Vector();
    res.add(trimmedLensBoundary);
    return res;
  }

  //-------------------------------------------------------
  // the line adjustment of layers and lenses has to be one procedure
  //---------------------------------------------------------------
  public static Vector adjustLensBoundaries(Vector lensBoundaries, Vector lina, String layerName){
    // Returns copies of the traces in lina, extended at their ends, followed by elevated lens
    // lines rebuilt from lensBoundaries; empty when lina is empty.
    Vector lensBoundary = new Vector();

    if (lina.size() > 0) {
      //**************************************************************************
      // Do the line fitting
      //**************************************************************************
      Vector lineList = new Vector(); // Liste mit den Position der Lens Boundaries
      Vector aline,holder;
      int j,k,l,m;

      for (int i = 0; i < lina.size(); i++) {

        aline = (Vector)lina.get(i);
        // Each trace is copied point by point, so the end extension below moves the copies, not
        // the points in lina.
        DescriptionFocusListener cline = new DescriptionFocusListener(MeshGenerator.faultKind);

        for (k = 0; k < aline.size(); k++) {
          Point3d p = (Point3d)aline.get(k);
          cline.add(new Point3d(p.x,p.y,p.z));
        }
        // Populate the big lens boundary array
        lineList.add(cline);
        lensBoundary.add(cline);
      }

      Vector contourLines = new Vector();

      // Lens outlines become 3D points with the unknown placeholder elevation; outlines with fewer
      // than two points are dropped.
      for (int h = 0; h < lensBoundaries.size(); h++) {
        holder = (Vector)lensBoundaries.get(h);
        Vector alist = new Vector();  // enthält alle Punkte der Lens in einem Vector
        for (k = 0; k < holder.size(); k++) {

          Point2D.Double pd = (Point2D.Double)holder.get(k);
          Point3d p = new Point3d(pd.x,pd.y,9.999999944957273E32);
          alist.add(p);
        }
        if(alist.size() > 1){
          contourLines.add(alist);
        }
      }

      // traces is the same list as lineList, so the edits below change the lines already added to
      // lensBoundary.
      Vector traces = lineList;
      Point2D.Double irpl = new Point2D.Double(); // intersection (real place)
      Point2D.Double pint = new Point2D.Double();

      Point3d p1, p2, p3, p4;

      double dx,dy,dz,norm_value;

    //------------------------------------------------
    // cut the traces with the knb points
    //------------------------------------------------
      for (l = 0; l < traces.size(); l++) {

        aline = (Vector)traces.get(l);

        if(aline.size() > 1){
          p1 = (Point3d)aline.get(0);
          p2 = (Point3d)aline.get(1);

          // Calculate first normal vector
          dx = (p1.x - p2.x);
          dy = (p1.y - p2.y);
          dz = (p1.z - p2.z); // Tiefe = Kote

          // Unit direction in 3D from the second point to the first; a zero length leaves the raw
          // difference, which is then zero.
          norm_value = Math.sqrt(dx*dx+dy*dy+dz*dz);
          if (norm_value != 0.0) {
            dx = dx/norm_value;
            dy = dy/norm_value;
            dz = dz/norm_value;
          }
          // The first point is pushed outward along that direction by the maximum lens boundary
          // distance, so the trace reaches slightly past its end. Example: points (0,0,0) and
          // (10,0,0) with distance 2 move the first point to (-2,0,0).
          dx *= MainApp.getMaxLenseBoundaryDistance();
          dy *= MainApp.getMaxLenseBoundaryDistance();
          dz *= MainApp.getMaxLenseBoundaryDistance();

          p1.x += dx;
          p1.y += dy;
          p1.z += dz;

          for (j = 0; j < contourLines.size(); j++) {
            holder = (Vector)contourLines.get(j);

            for (m = 0; m < holder.size()-1; m++) {

              p3 = (Point3d)holder.get(m);
              p4 = (Point3d)holder.get(m+1);

              // Where the extended end segment crosses a lens segment, the crossing written into
              // irpl gets an elevation from the segment's ends and is inserted into the lens
              // outline.
              if (GeometryUtil.segmentIntersection(p1.x,p1.y,p2.x,p2.y,p3.x,p3.y,p4.x,p4.y,irpl,pint) == 1) {
                // Jetzt eine Hoehe dem IR-Punkt verpassen
                double res = interpolateElevation(p1.x,p1.y,p1.z,p2.x,p2.y,p2.z,irpl);
                holder.insertElementAt(new Point3d(irpl.x,irpl.y,res),m+1);

                // Only the first crossing per lens outline is taken; the other outlines are still
                // tested.
                break;
              }
            }
          }
        }

        // The far end is extended only for traces with three or more points, so a two-point trace
        // is extended at its first end only.
        if(aline.size()> 2){
          p1 = (Point3d)aline.get(aline.size()-1);
          p2 = (Point3d)aline.get(aline.size()-2);

          // Calculate first normal vector
          dx = (p1.x - p2.x);
          dy = (p1.y - p2.y);
          dz = (p1.z - p2.z); // Tiefe = Kote

          norm_value = Math.sqrt(dx*dx+dy*dy+dz*dz);
          if (norm_value != 0.0) {
            dx = dx/norm_value;
            dy = dy/norm_value;
            dz = dz/norm_value;
          }
          dx *= MainApp.getMaxLenseBoundaryDistance();
          dy *= MainApp.getMaxLenseBoundaryDistance();
          dz *= MainApp.getMaxLenseBoundaryDistance();

          p1.x += dx;
          p1.y += dy;
          p1.z += dz;

          for (j = 0; j < contourLines.size(); j++) {
            holder = (Vector)contourLines.get(j);

            for (m = 0; m < holder.size()-1; m++) {
              p3 = (Point3d)holder.get(m);
              p4 = (Point3d)holder.get(m+1);

              if (GeometryUtil.segmentIntersection(p1.x,p1.y,p2.x,p2.y,p3.x,p3.y,p4.x,p4.y,irpl,pint) == 1) {
                double res = interpolateElevation(p1.x,p1.y,p1.z,p2.x,p2.y,p2.z,irpl);
                holder.insertElementAt(new Point3d(irpl.x,irpl.y,res),m+1);

                break;
              }
            }
          }
        }
      }
      //--------------------------------------------
      // Höhen zwischen den Kotenpunkten interpolieren,
      // Linien ohne Kotenpunkte werden nicht verwendet
      //-------------------------------------------------------------
      boolean elevation;
      // Lens outlines with no known elevation are reported and skipped; the others are rebuilt as
      // boundary lines with interpolated elevations.
      for(j=0; j < contourLines.size() ; j++){
        holder = (Vector)contourLines.get(j); // Contour lines is the list of lines for cutting
        elevation = false;
        for(k=0; k < holder.size(); k++){
          Point3d p = (Point3d)holder.get(k);
          if(p.z < 1.0000000331813535E32){
            elevation=true;
            break;
          }
        }

        if(elevation){
          int next = 0;
          DescriptionFocusListener lensLine = new DescriptionFocusListener(MeshGenerator.boundaryKind);

          // mit einem Kotenpunkt beginnen
          while(((Point3d)holder.get(0)).z > 1.0000000331813535E32){
            // Rotates the outline until a known point comes first; the loop ends because the check
            // above found one.
            holder.add(holder.get(0));
            holder.removeElementAt(0);
          }
          // Repeats the first point at the end so the stretch back to it is interpolated as well.
          holder.add(holder.get(0));

          int start = 0;
          // Walks from each known point to the next, adding the start point and the interpolated
          // points between them; next becomes -1 when no further known point remains, which ends
          // the walk.
          while(next != -1){
            next = -1;
            for(m = start; m < holder.size(); m++){
              if(((Point3d)holder.get(m)).z < 1.0000000331813535E32){
                start = m;
                break;
              }
            }
            for(m = start+1; m < holder.size(); m++){
              if(((Point3d)holder.get(m)).z < 1.0000000331813535E32){
                next = m;
                break;
              }
            }

            double dist = 0.0;
            if(start > -1 && next > -1){
              lensLine.add(holder.get(start));
              for(m = start; m < next; m++){
                p1 = (Point3d)holder.get(m);
                p2 = (Point3d)holder.get(m+1);
                dist += Math.sqrt( (p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y) );
              }

              // Two known points at nearly the same place give no points between them.
              if(dist > 1e-06){
                double deltaZ = ((Point3d)holder.get(next)).z - ((Point3d)holder.get(start)).z;
                double startZ = ((Point3d)holder.get(start)).z;
                double current = 0.0;
                // Example: z=0 and z=30 three unit steps apart give the two points between z=10
                // and z=20; points at zero distance from the start are not added.
                for(m = start; m < next-1; m++){
                  p1 = (Point3d)holder.get(m);
                  p2 = (Point3d)holder.get(m+1);
                  current += Math.sqrt( (p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y) );
                  if(current > 1e-06){
                    p2.z = current / dist * deltaZ + startZ;
                    lensLine.add(p2);
                  }
                }
              }
              start = next;
              // Adds the repeated first point when the walk reaches it, closing the line.
              if(next == holder.size()-1)
                lensLine.add(holder.get(next));
            }
          }

          // A line needs at least two points to be kept.
          if(lensLine.size() > 1)
            lensBoundary.add(lensLine);
        }
        else{
          System.out.println("Lens boundary not used " + holder.get(0) + "  " + layerName );
        }
      }
    }

    return lensBoundary;
  }

  /**
   * Linear elevation at the given point measured from the first point, scaled by the horizontal
   * distance from it. Example: (0,0,10) to (4,0,20) with the point at (1,0) gives 10 + 0.25 * 10 =
   * 12.5. Coincident end points, or the point on the first end point, return z1.
   */
  private static double interpolateElevation(double x1,double y1,double z1,double x2,double y2,double z2,Point2D.Double point){
    double res = 0.0;
    double norm = Math.sqrt( (x1-x2)*(x1-x2)+(y1-y2)*(y1-y2) );
    double axis = Math.sqrt( (x1-point.x)*(x1-point.x)+(y1-point.y)*(y1-point.y) );

    if (norm < 1E-6) {
      return z1;
    }

    if(axis < 1E-6)
      return z1;

    // The ratio is not clamped and uses distance only, so points beyond the second end
    // extrapolate: (8,0) on the example line gives 30.
    res = z1 + axis / norm * (z2 - z1);
    return res;
  }

  /**
   * Asks each ProfileEditor in elements to add its lines for the given name to one list; the list
   * stays empty when there are none.
   */
  public static final Vector collectLayerFaults(String name) {
    Vector alist = new Vector();
    if (elements.size() > 0) {

      for(int i = 0; i < elements.size(); i++){

        if(elements.get(i) instanceof ProfileEditor)
          ((ProfileEditor)elements.get(i)).collectLines(alist,name);
      }
    }

    return alist;
  }

  /**
   * Same scan as collectLayerFaults, calling addLinesNamed with a type name.
   */
  public static Vector collectTypeFaults(String typeName){
    Vector alist = new Vector();
    if (elements.size() > 0) {

      for(int i = 0; i < elements.size(); i++){
        if(elements.get(i) instanceof ProfileEditor)
          ((ProfileEditor) elements.get(i)).addLinesNamed(alist,typeName);
      }
    }
    return alist;
  }

  /**
   * Base interpolators of the selected units above the given unit, matched by identity; when the
   * unit is not selected, every selected unit contributes, and units without a grid are passed
   * over.
   */
  public static Vector collectPrecedingGrids(GeologicalUnit layer){
    Vector alist = new Vector();

    Vector layers = getSelectedUnits();
    if (layers.size() > 0) {
      for (int i = 0; i < layers.size(); i++) {
        GeologicalUnit layer2 = (GeologicalUnit)layers.get(i);
        if (layer2 == layer)
          break;
        ElevationGrid grid = layer2.getBaseInterpolator();
        if (grid != null)
          alist.add(grid);
      }
    }

    return alist;
  }

  /**
   * Same walk as collectPrecedingGrids, collecting base triangulations instead.
   */
  public static Vector collectPrecedingTins(GeologicalUnit layer){
    Vector alist = new Vector();

    Vector layers = getSelectedUnits();
    if (layers.size() > 0) {
      for (int i = 0; i < layers.size(); i++) {
        GeologicalUnit layer2 = (GeologicalUnit)layers.get(i);
        if (layer2 == layer)
          break;
        TriangleMesh mesh = layer2.getBaseTriangulation();
        if (mesh != null)
          alist.add(mesh);
      }
    }

    return alist;
  }

  //**************************************************************************************************
  // DGM load
  //**************************************************************************************************

  public static Vector getDtmOutlines(){

    // Returns copies of the active layer's outlines, a TIN's clip polygon or a grid source's
    // contours; null when no such data exists or the layer is of another type.
    if(MainApp.getActiveLayer() == null)
      return null;

    if(MainApp.getActiveLayer() instanceof TinViewObject){
      TinViewObject hgl = (TinViewObject)MainApp.getActiveLayer();
      if(hgl.getTin()==null)
        return null;
      return GeometryUtil.copyContours(hgl.getTin().getClipPolygon());
    }

    if( MainApp.getActiveLayer() instanceof HeightGridLayer){
      HeightGridLayer hgl = (HeightGridLayer)MainApp.getActiveLayer();
      if(hgl.getData().getSource()==null)
        return null;
      return GeometryUtil.copyContours(hgl.getData().getSource().getContours());
    }

    return null;
  }


  /**
   * Returns the list built by the last initFaultHandling run; null before its first run.
   */
  public static Vector getConnectedFaults() {
    return connectedFaults;
  }

  //**************************************************************************************************
  // Return the actual DTM elevation value
  //**************************************************************************************************

  public static double getDgmElevation(double x,double y){
    // Samples the active layer at (x,y); 1E+33 comes back when no layer is active or it is neither
    // a TIN nor a grid.
    Layer dLayer = MainApp.getActiveLayer();

    if (dLayer != null) {
      if(dLayer instanceof TinViewObject)
        return ((TinViewObject) dLayer).getTin().heightAt(x,y);

      if (dLayer instanceof HeightGridLayer)
        return ((HeightGridLayer) dLayer).getGrid().sampleAt(x,y);
    }

    return 1E+33;
  }


  /**
   * Returns the list built by the last initFaultHandling run; null before its first run.
   */
  public static Vector getFaultMeshes() {
    return faultMeshes;
  }

  //**************************************************************************************************
  // Return the fault medial strands clipped with current DGM
  //**************************************************************************************************

  public static Vector collectUpstreamFaults( GeologicalUnit layer,Vector cutLines){
    // selectionIndex stays -1 when no selected unit has the name, and the upward walk below then
    // does nothing.
    int selectionIndex = -1;

    String origin = layer.getName();
    Vector medialLines = new Vector();

    for(int k=0; k < selectedUnits.size(); k++)
      if(origin.compareToIgnoreCase(((GeologicalUnit)selectedUnits.get(k)).getName())==0){
        selectionIndex = k;
        break;
      }

    //--------------------------------------------------------------
    // Collect the upstream events
    //--------------------------------------------------------------
    Vector tmp = null;
    Vector pvec = null;

    // Walks upward from the unit just above; the points each unit gathers in pvec become the cut
    // lines for the next unit up, chaining the lines through the sequence.
    for (int k = selectionIndex-1; k >= 0; k--) {
      pvec = new Vector();
      // Fault end points (x,y,z) for the intercept with previous layer
      tmp = ((GeologicalUnit)selectedUnits.get(k)).collectLines(cutLines,pvec);
      cutLines = pvec;

      if(tmp != null && tmp.size() > 0){
        for(int l=0; l < tmp.size(); l++)
          medialLines.add((Vector)tmp.get(l));
      }
    }

    //--------------------------------------------------------------
    // cut the fault strands with the DGM
    //--------------------------------------------------------------

    Layer dLayer = MainApp.getActiveLayer();
    if (dLayer!=null) {

      if( !(dLayer instanceof TinViewObject) && !(dLayer instanceof HeightGridLayer)) {
        System.out.println(MainApp.localize("DGM muss ein TIN oder GRID sein"));
      }
      else{
        // The final cut lines are draped on the active layer, by buildPolygons for a TIN or
        // drapePolylines for a grid source, and the results are appended.
        if(dLayer instanceof TinViewObject)
          tmp = ((TinViewObject) dLayer).getTin().buildPolygons(cutLines,null);
        else if(dLayer instanceof HeightGridLayer)
          tmp = ((HeightGridLayer) dLayer).getData().getSource().drapePolylines(cutLines,null);

        if(tmp != null && tmp.size()>0){
          for(int k=0; k < tmp.size(); k++)
            medialLines.add((Vector)tmp.get(k));

          return medialLines;
        }
      }
    }
    else
      System.out.println(MainApp.localize("DGM ist nicht definiert"));

    return medialLines;
  }

  // Units oberhalb der gegebenen Unit, ohne ausgeschlossene Layer
  public static Vector collectPrecedingUnits(GeologicalUnit layer){
    // Side effect: replaces the shared units and faultSources lists.
    units = new Vector();
    faultSources = new Vector();
    Vector alist = new Vector();

    for(int i=0; i < elements.size(); i++){
      if(elements.get(i) instanceof GeologicalUnit)
        units.add( elements.get(i) );
      if(elements.get(i) instanceof Fault)
        faultSources.add(elements.get(i));
    }

    // Stops at the given unit's name, matched ignoring case, so only non-excluded units listed
    // before it come back; a name missing from the list returns all of them.
    if(project != null && units.size() > 0){
      Vector list = project.getLayerNames();
      for (int i = 0; i < list.size(); i++) {
        String name = (String) list.get(i);
        if(name.compareToIgnoreCase(layer.getName())==0)
          return alist;
        if (!project.isExcluded(name)) {
          for(int j=0; j < units.size(); j++) {
            if(((GeologicalUnit)units.get(j)).getName().compareToIgnoreCase(name)==0)
              alist.add(units.get(j));
          }
        }
      }
    }

    return alist;
  }

  // Units zwischen zwei Layernamen, ohne ausgeschlossene Layer
  public static Vector collectUnitsBetween(String first, String second){
    Vector alist = new Vector();

    if(unitCache == null){
      unitCache = new Vector();
      for(int i=0; i < elements.size(); i++){
        if(elements.get(i) instanceof GeologicalUnit)
          unitCache.add( elements.get(i) );
      }
    }

    // Keeps the first unit matching each listed name, in the order getLayerNamesBetween gives,
    // skipping excluded names.
    if(project != null && unitCache.size() > 0){
      Vector list = project.getLayerNamesBetween(first, second);
      for (int i = 0; i < list.size(); i++) {
        String name = (String) list.get(i);
        for(int j=0; j < unitCache.size(); j++) {
          GeologicalUnit unit = (GeologicalUnit)unitCache.get(j);
          if(!project.isExcluded(name) && unit.getName().compareToIgnoreCase(name)==0){
            alist.add(unit);
            break;
          }
        }
      }
    }

    return alist;
  }

  //-------------------------------------------------------------
  // Calculate the upstream fault cutting for the current DGM
  //-------------------------------------------------------------
  public static Vector collectUpstreamTins(GeologicalUnit layer, Vector cutLines) {
    // Like collectUpstreamFaults, but each upper unit's base triangulation cuts the lines, and the
    // points of every returned polygon are flattened into one list.
    int selectionIndex = -1;
    String originName = layer.getName();

    Vector meshes = new Vector();

    for (int k = 0; k < selectedUnits.size(); k++) {
      if (originName.compareToIgnoreCase( ( (GeologicalUnit) selectedUnits.get(k)).getName()) == 0) {
        selectionIndex = k;
        break;
      }
    }

    Vector tmp = null;
    Vector polygonList = null;
    TriangleMesh tracks;

    for (int k = selectionIndex-1; k >= 0; k--) {
      tracks = ((GeologicalUnit)selectedUnits.get(k)).getBaseTriangulation();

      tmp = null;
      // A unit without a base triangulation leaves cutLines unchanged for the next unit up.
      if(tracks != null){
        polygonList = new Vector();
        // buildPolygons returns the cut polygons and fills polygonList, which becomes the input
        // for the next unit.
        tmp = tracks.buildPolygons(cutLines,polygonList);
        cutLines = polygonList;
      }
      if(tmp != null && tmp.size() > 0){
        // Flattens the returned polygons into single points.
        for(int j=0; j < tmp.size(); j++){
          Vector linia = (Vector) tmp.get(j);
          for(int i=0; i < linia.size(); i++)
            meshes.add( linia.get(i) );
        }
      }
    }

    Layer dLayer = MainApp.getActiveLayer();
    if (dLayer!=null) {
      if( !(dLayer instanceof TinViewObject) && !(dLayer instanceof HeightGridLayer)) {
        System.out.println(MainApp.localize("DGM muss ein TIN oder GRID sein"));
      }
      else{
        if(dLayer instanceof TinViewObject)
          tmp = ((TinViewObject) dLayer).getTin().buildPolygons(cutLines,null);
        else if(dLayer instanceof HeightGridLayer)
          tmp = ((HeightGridLayer) dLayer).getData().getSource().drapePolylines(cutLines,null);


        if(tmp != null && tmp.size() > 0){
          for(int i=0; i < tmp.size(); i++){
            Vector linia = (Vector) tmp.get(i);
            for(int j=0; j < linia.size(); j++)
              meshes.add( linia.get(j) );
          }
          return meshes;
        }
      }
    }
    else
      System.out.println(MainApp.localize("DGM ist nicht definiert"));

    return meshes;
  }

  //*******************************************************************************************************************
  // collect upstream cutting
  // return Vector of polygon lists trough the other meshes
  //*******************************************************************************************************************

  public static Vector collectUpstreamTinGroups(GeologicalUnit layer, Vector cutLines) {

    // Same chain as collectUpstreamTins, but each step's polygon list is appended as one group
    // instead of being flattened, and the draped result is added as the last group.
    int selectionIndex = -1;
    String originName = layer.getName();
    Vector meshes = new Vector();

    //*********************************************************************************************************
    // Hole Indextabelle für auswählbare Units
    //*********************************************************************************************************
    for (int k = 0; k < selectedUnits.size(); k++) {
      if (originName.compareToIgnoreCase( ( (GeologicalUnit) selectedUnits.get(k)).getName()) == 0) {
        selectionIndex = k;
        break;
      }
    }

    //*********************************************************************************************************
    // Gehe über die Tins und bestimme Schnittlinien
    //*********************************************************************************************************
    Vector tmp = null;
    Vector polygonList=null;
    TriangleMesh tracks;

    for (int k = selectionIndex-1; k >= 0; k--) {

      tracks = ((GeologicalUnit)selectedUnits.get(k)).getBaseTriangulation();
      if(tracks != null){
        polygonList = new Vector();
        tmp = tracks.buildPolygons(cutLines,polygonList);
        cutLines = polygonList;
      }

      if(tmp != null && tmp.size() > 0){
        meshes.add(tmp);
      }
    }


    Layer dLayer = MainApp.getActiveLayer();
    if (dLayer!=null) {
      if( !(dLayer instanceof TinViewObject) && !(dLayer instanceof HeightGridLayer)) {
        System.out.println(MainApp.localize("DGM muss ein TIN oder GRID sein"));
      }
      else{
        if(dLayer instanceof TinViewObject)
          tmp = ((TinViewObject) dLayer).getTin().buildPolygons(cutLines,null);
        else if(dLayer instanceof HeightGridLayer)
          tmp = ((HeightGridLayer) dLayer).getData().getSource().drapePolylines(cutLines,null);

        if(tmp != null && tmp.size() > 0){
          meshes.add(tmp);
        }
      }
    }
    else
      System.out.println(MainApp.localize("DGM ist nicht definiert"));

    return meshes;
  }

  public static ColumnFormatter getProject() {
    return project;
  }

  /**
   * Returns the live list: refreshUnitLists replaces it, while getElements refills it in place.
   */
  static public Vector getSelectedUnits() {
    return selectedUnits;
  }

  /**
   * Refreshes the unit lists and returns the lenses: the loaded units whose names the project
   * excludes from the layer sequence, in project layer order. Empty without a project.
   */
  static public Vector refreshSelectedUnits() {
    refreshUnitLists();
    Vector lenses = new Vector();
    if (project == null || units == null)
      return lenses;
    Vector list = project.getLayerNames();
    for (int i = 0; i < list.size(); i++) {
      String name = (String) list.get(i);
      if (project.isExcluded(name)) {
        for (int j = 0; j < units.size(); j++) {
          if (((GeologicalUnit) units.get(j)).getName().compareToIgnoreCase(name) == 0)
            lenses.add(units.get(j));
        }
      }
    }
    return lenses;
  }

  /**
   * First GeologicalUnit in elements whose name matches ignoring case, excluded units included;
   * null when none matches.
   */
  static public GeologicalUnit findUnitByName(String name) {
    for (int i = 0; i < elements.size(); i++) {
      if(elements.get(i) instanceof GeologicalUnit){
        GeologicalUnit l = (GeologicalUnit) elements.get(i);
        if (l.getName().compareToIgnoreCase(name)==0) {
          return l;
        }
      }
    }
    return null;
  }

  /**
   * Requires faultSources from refreshUnitLists. Replaces faultMeshes and connectedFaults, gathers
   * the fault triangulations, gives each of them every unit name, connects them through
   * MeshGenerator and adds a layer for each connected fault.
   */
  public static void initFaultHandling(Vector units){
    System.out.println(" !!!  New fault handling initialized ");

    faultMeshes = new Vector();
    connectedFaults = new Vector();

    if(faultSources.size() > 0) {
      for(int i = 0; i < faultSources.size(); i++)
        ((Fault)faultSources.get(i)).collectFaultTins(faultMeshes);

      // Each fault mesh loads a correlation for every unit name.
      if(units !=null && faultMeshes.size() > 0)
  	    for(int i = 0; i < faultMeshes.size(); i++){
  	      FaultLine fl = (FaultLine)faultMeshes.get(i);
  	      for(int j = 0; j < units.size(); j++)
  		    fl.loadCorrelation(((GeologicalUnit)units.get(j)).getName());
  	    }

      if(faultMeshes.size() > 0){
        MeshGenerator quad = new MeshGenerator();
        // buildFaultMeshes reads faultMeshes and fills connectedFaults.
        quad.buildFaultMeshes(faultMeshes,connectedFaults,true,true);

        System.out.println("UnConnectedFaultmeshes =" + faultMeshes.size());
        System.out.println("ConnectedFaultmeshes =" + connectedFaults.size());
      }

  	  if(connectedFaults.size() > 0){

        Vector names;

        for(int l = 0; l < connectedFaults.size(); l++){
          FaultLine fl = (FaultLine)connectedFaults.get(l);
          // Each connected fault is intersected with the elevation surface before its layer is
          // created.
          fl.intersectDtm();

          // The layer and its settings dialog share one title: GFS, the fault's position in
          // connectedFaults, its side and its name. Example: the third connected fault is numbered
          // 2.
          FaultLayer layer = new FaultLayer("GFS " +
                                          Integer.toString(l) +
                                          "  (Type=" + fl.getSide() + ")  " + fl.getName(),
                                          new SurfaceSettings(MainApp.mainWindow,
                                                                 "GFS " +
                                                                 Integer.toString(l) +
                                                                 "  (Type=" + fl.getSide() + ")  " + fl.getName()),
                                          fl);

          System.out.println("Generalfault   (Type=" + fl.getSide() + ")  " +
                             fl.getName() + " added");
          MainApp.mainWindow.addLayer(layer);
          // Added to the main window, then taken out of the 3D pane.
          MainApp.mainWindow.removeFrom3DPane(layer);

          names = new Vector();
          if(units != null){
      	    for(int k=0; k < units.size(); k++)
      	      names.add( ((GeologicalUnit)units.get(k)).getName() );
          }

          // Profile editors cache segments for all unit names; this runs once per connected fault,
          // with the same names each time.
          for(int k = 0; k < elements.size(); k++){
            if(elements.get(k) instanceof ProfileEditor)
              ((ProfileEditor)elements.get(k)).cacheSegments(names);
          }
        }
      }// fault Meshes > 0
    }
  }

   /**
    * Requires units and selectedUnits to exist already; both are refilled in place, so holders of
    * these Vector objects see the new contents.
    */
   static public Vector getElements(){
     units.removeAllElements();
     for(int i=0; i < elements.size(); i++){
       if(elements.get(i) instanceof GeologicalUnit)
         units.add( elements.get(i) );
     }

    if (project != null && units.size() > 0){

      Vector list = project.getLayerNames();
      selectedUnits.removeAllElements();

      if (units.size() > 0) {
        for (int i = 0; i < list.size(); i++) {
          String name = (String) list.get(i);
          if (!project.isExcluded(name)) {
            for(int j=0; j < units.size(); j++) {
              if(((GeologicalUnit)units.get(j)).getName().compareToIgnoreCase(name)==0){
                selectedUnits.add(units.get(j));
              }
            }
          }
        }
      }


      // Profile editors receive every project layer name, excluded ones included.
      for(int i=0; i < elements.size(); i++){
        if(elements.get(i) instanceof ProfileEditor)
          ((ProfileEditor)elements.get(i)).cacheSegments(list);
      }
    }
    // Sized from selectedUnits even when the refill above was skipped for lack of a project or
    // units.
    tinArray = new  TriangleMesh[selectedUnits.size()];

    return selectedUnits;
  }

  /**
   * Creates new lists, so Vectors returned earlier by getSelectedUnits keep their old contents.
   */
  static public void refreshUnitLists() {
    units = new Vector();
    faultSources = new Vector();
    cleanedLines = new Vector();

    for(int i=0; i < elements.size(); i++){
      if(elements.get(i) instanceof GeologicalUnit)
        units.add( elements.get(i) );
      if(elements.get(i) instanceof Fault)
        faultSources.add(elements.get(i));
    }


    // selectedUnits and the profile caches are rebuilt only with a project and at least one unit;
    // otherwise the previous selectedUnits stays.
    if(project != null && units.size() > 0){

      Vector list = project.getLayerNames();
      selectedUnits = new Vector();
      for (int i = 0; i < list.size(); i++) {
        String name = (String) list.get(i);
        if (!project.isExcluded(name)) {
          for(int j=0; j < units.size(); j++) {
            if(((GeologicalUnit)units.get(j)).getName().compareToIgnoreCase(name)==0){
              selectedUnits.add(units.get(j));
            }
          }
        }
      }

      for(int i=0; i < elements.size(); i++){
        if(elements.get(i) instanceof ProfileEditor)
          ((ProfileEditor)elements.get(i)).cacheSegments(list);
      }

      return;
    }
  }

  /**
   * Compares positions in units, names matched ignoring case, the last match winning, and an
   * unknown name counting as position 0. Example: with units [A,B,C], isBeforeUnit("X","B") is
   * true and isBeforeUnit("B","X") is false.
   */
  public static boolean isBeforeUnit(String first, String second){
    int first_index = 0;
    int second_index = 0;

    for(int i=0; i < units.size(); i++){
      String name = ((GeologicalUnit)units.get(i)).getName();

      if(name.compareToIgnoreCase(first)== 0)
        first_index = i;

      if(name.compareToIgnoreCase(second) == 0)
        second_index = i;
    }

    if(first_index < second_index)
      return true;
    return false;
  }

  /**
   * Adds one entry per ProfileEditor, whatever getSections returns, so positions follow the editor
   * order in elements.
   */
  public static final Vector collectFaultAttributes(String name) {
    Vector alist = new Vector();
    if (elements.size() > 0) {

      for(int i = 0; i < elements.size(); i++){
       if(elements.get(i) instanceof ProfileEditor){
         Vector vec = ((ProfileEditor)elements.get(i)).getSections(name);
         alist.add(vec);
       }
      }
    }
    return alist;
  }

  /**
   * Setting the project does not rebuild any list; refreshUnitLists must run afterwards.
   */
  public static void setProject(ColumnFormatter gvsTable) {
    project = gvsTable;
  }


  /**
   * Stores the caller's Vector itself, so later changes to it are seen by every scan here.
   */
  public static void setElements(Vector vec) {
    elements = vec;
  }

}
