package mesh.split;

import app.ui2.GeometryUtil;
import app.ui2.SplitPath;
import app.math.Point3d;

import java.util.Hashtable;
import java.util.Vector;

//This is a container class for triangles.
//The outer limiting static box is provided upon creation.
//All triangles that intersect with this box are added to a local list of triangles


public class TriangleContainer {

	  /**
	   * Triangles are kept in three parallel vectors. vertices holds three points per triangle,
	   * while groupIds and triangleIndices hold one entry per triangle, so every insertion and
	   * removal must touch all three to keep them aligned. Corner names give x, y, z in that
	   * order, with 0 for the minimum and 1 for the maximum: corner100 is (maxX, minY, minZ).
	   */
	  private double [] corner000 = new double[3];
	  private double [] corner100 = new double[3];
	  private double [] corner110 = new double[3];
	  private double [] corner010 = new double[3];
	  private double [] corner001 = new double[3];
	  private double [] corner101 = new double[3];
	  private double [] corner111 = new double[3];
	  private double [] corner011 = new double[3];

	  /**
	   * Scratch arrays are reused by every intersection test instead of being allocated each time.
	   * Their contents only hold during one call, so an instance cannot run two tests at once.
	   */
	  private double [] testV0 = new double[3];
	  private double [] testV1 = new double[3];
	  private double [] testV2 = new double[3];

	  private double [] triV0 = new double[3];
	  private double [] triV1 = new double[3];
	  private double [] triV2 = new double[3];
	  
	  /**
	   * Package visible so TriangleSplitter can copy the root container's contents.
	   */
	  Vector vertices;
	  Vector groupIds;
	  Vector triangleIndices;
	  
	  private double minX;
	  private double maxX;
	  private double minY;
	  private double maxY;
	  private double minZ;
	  private double maxZ;
	  
	  /** Used to indicate, whether this container contains all the triangles of one group
	   *  Or if it contains mixed triangles
	   */
	  private int sharedGroup = -1;
	  
	  /**
	   * Set once a triangle's group differs from sharedGroup, and never cleared, not even when
	   * removeOccludedTriangles drops triangles. A first triangle with group -1 leaves sharedGroup
	   * unset, so the next triangle's group is taken as shared.
	   */
	  private boolean mixedGroups = false;
	  
	  /**
	   * if this is set to false, the container can not be split anymore
	   */
	  private boolean splittable = true;
	  
	  /**
	   * The box never changes after construction, so the corners are derived once here.
	   */
	  TriangleContainer( double minX, double minY, double minZ, double maxX, double maxY ,double maxZ)
	  {
		    this.minX = minX;
		    this.minY = minY;
		    this.minZ = minZ;

		    this.maxX = maxX;
		    this.maxY = maxY;
		    this.maxZ = maxZ;

		    corner000[0] = minX;
		    corner000[1] = minY;
		    corner000[2] = minZ;
		    
		    corner100[0] = maxX;
		    corner100[1] = minY;
		    corner100[2] = minZ;
		    
		    corner110[0] = maxX;
		    corner110[1] = maxY;
		    corner110[2] = minZ;
		    
		    corner010[0] = minX;
		    corner010[1] = maxY;
		    corner010[2] = minZ;
		    
		    corner001[0] = minX;
		    corner001[1] = minY;
		    corner001[2] = maxZ;
		    
		    corner101[0] = maxX;
		    corner101[1] = minY;
		    corner101[2] = maxZ;
		    
		    corner111[0] = maxX;
		    corner111[1] = maxY;
		    corner111[2] = maxZ;
		    
		    corner011[0] = minX;
		    corner011[1] = maxY;
		    corner011[2] = maxZ;

		    vertices = new Vector();
		    groupIds = new Vector();
		    triangleIndices = new Vector();
	  }

	  /**
	   * Adds a new triangle to this container, No checking if the triangle intersects the boundingbox is made. Also no splitting is done
	   * the vector indices will correspond to index = 3 * trianglecount and groupId = trianglecount
	   * 
	   * @param testV0 first point of the triangle
	   * @param testV1 second point of the triangle
	   * @param testV2 third point of the triangle
	   * @param triGroupId the group of the triangle
	   * @param triId the id of the triangle
	   */
	  public void addTriangle(Point3d testV0 , Point3d testV1, Point3d testV2, Integer triGroupId, Integer triId){
		  
		  // Stores the given point references, so the same Point3d objects are shared by every
		  // container a triangle lands in.
		  vertices.add(testV0);
		  vertices.add(testV1);
		  vertices.add(testV2);
		  //The group
		  groupIds.add(triGroupId);
		  
		  // The id is kept so that a triangle lying in several containers is still recognised as
		  // the same one.
		  triangleIndices.add(triId);
		  
		  //Take care of "group properties"
		  if( sharedGroup == -1 ){
			  //The shared group id has not been set, so set it now to the triangles current group
		      sharedGroup = triGroupId.intValue();
		  }
		  else{
			  if( mixedGroups == false ){
				  if( sharedGroup != triGroupId.intValue())
					  mixedGroups = true;
			  }
		  }
	  }
	  
	 /**
	  * Informs about whether the container may be split up more
	  */
	 public boolean isSplittable(){
		 return(splittable);
	 }
	  /**
	   * Creates a SplitPath object for each triangle of the given group found in the current container,
	   * unless the table already holds one, and adds all triangles of other groups to it.
	   * 
	   * @param splitPathTable A Hashtable containing the splitPaths to be calculated
	   * 
	   * @param group the group to register, or -1 for all groups
	   */
	  public void registerTriangles(Hashtable splitPathTable, int group){
		  
		  //Only if there is more than one triangle
		  if(vertices.size() > 3){
			  
			  // Only reached with at least two triangles; a lone triangle gets no record.
			  for(int triangleIndex = 0 ; triangleIndex < vertices.size(); triangleIndex+=3 ){
				  
				  //Only add triangles with the given group, or all triangles for group -1
				  if(group == -1 || (((Integer) groupIds.get(triangleIndex/3)).intValue() == group)){
				   //See if that triangle exists in the table
					  int indexOfCompareTriangle = ((Integer) triangleIndices.get(triangleIndex/3)).intValue();
				  // The key is the id as a decimal string, the same form used for insertion below
				  // and for the lookup in TriangleSplitter.
				  SplitPath triangleToSplit = (SplitPath)splitPathTable.get(((Integer) triangleIndices.get(triangleIndex/3)).toString());

				  // A triangle found in several containers gets one record, which collects
				  // other-group triangles from all of them. An other triangle sharing several
				  // containers with it is passed again for each.
				  if( triangleToSplit == null){
					  // Create new SplitPath
					  triangleToSplit = new SplitPath( ((Point3d) vertices.get(triangleIndex)), ((Point3d) vertices.get(triangleIndex + 1  )),
							                           ((Point3d) vertices.get(triangleIndex + 2)), indexOfCompareTriangle );
					  //Add to Set of splittable paths
					  splitPathTable.put(Integer.toString(indexOfCompareTriangle ), triangleToSplit);
				  }

				  //Now add the other triangles
				  for(int otherTriangleIndex = 0;otherTriangleIndex < vertices.size(); otherTriangleIndex += 3 ){
					  
					  //Only if the groups are different both triangles are eligible to clip each other.
					  if(( (Integer) groupIds.get(triangleIndex / 3)).intValue() != 
						  ((Integer) groupIds.get( otherTriangleIndex/3)).intValue() )
					  triangleToSplit.addTriangle( ( (Integer) triangleIndices.get(otherTriangleIndex/3)).intValue(),   ((Point3d) vertices.get(otherTriangleIndex )), 
	                          ( (Point3d) vertices.get(otherTriangleIndex + 1)), ((Point3d) vertices.get(otherTriangleIndex + 2)));
					  
				  }
			  }
			  }
		  }
	  }
	  
	  private final boolean[] coplanar = new boolean[1];
	  private final double[] isect1 = new double[3], isect2 = new double[3];

	  /**
	   * A triangle is dropped when it lies in one plane with a triangle of another group that it
	   * overlaps (occluded by it). Removal is order dependent: of two such triangles the earlier one
	   * goes, and the later one no longer meets it and may stay. Triangles crossing one of another
	   * group stay, to be split along the crossing.
	   */
	  public void removeOccludedTriangles(){
		  if(vertices.size() > 0 ){
		  if( mixedGroups == true ){
			  //Now we try to delete, all completly occluded triangles from 
			  //this container.
			  
			  for(int triangleIndex = 0 ; triangleIndex < vertices.size(); triangleIndex+=3){
				 //Now compare with all other triangles
				 boolean isVisble = true;
				 
				 // The scratch arrays are filled once per outer triangle.
				 triV0[0] = ((Point3d) vertices.get(triangleIndex)).x;
				 triV0[1] = ((Point3d) vertices.get(triangleIndex)).y;
				 triV0[2] = ((Point3d) vertices.get(triangleIndex)).z;
				 
				 triV1[0] = ((Point3d) vertices.get(triangleIndex + 1)).x;
				 triV1[1] = ((Point3d) vertices.get(triangleIndex + 1)).y;
				 triV1[2] = ((Point3d) vertices.get(triangleIndex + 1)).z;
				 
				 triV2[0] = ((Point3d) vertices.get(triangleIndex + 2)).x;
				 triV2[1] = ((Point3d) vertices.get(triangleIndex + 2)).y;
				 triV2[2] = ((Point3d) vertices.get(triangleIndex + 2)).z;
				 
				 for( int compareTriangleIndex = 0; compareTriangleIndex < vertices.size(); compareTriangleIndex+=3){
					 if( (compareTriangleIndex != triangleIndex) && ((((Integer) groupIds.get(triangleIndex/3)).intValue() !=
					  ( ((Integer) groupIds.get(compareTriangleIndex/3)).intValue())))){//for different groups
				     testV0[0] = ((Point3d) vertices.get(compareTriangleIndex)).x;
				     testV0[1] = ((Point3d) vertices.get(compareTriangleIndex)).y;
				     testV0[2] = ((Point3d) vertices.get(compareTriangleIndex)).z;
				 
				     testV1[0] = ((Point3d) vertices.get(compareTriangleIndex + 1)).x;
				     testV1[1] = ((Point3d) vertices.get(compareTriangleIndex + 1)).y;
				     testV1[2] = ((Point3d) vertices.get(compareTriangleIndex + 1)).z;
				 
				     testV2[0] = ((Point3d) vertices.get(compareTriangleIndex + 2)).x;
				     testV2[1] = ((Point3d) vertices.get(compareTriangleIndex + 2)).y;
				     testV2[2] = ((Point3d) vertices.get(compareTriangleIndex + 2)).z;
				     
				       if(GeometryUtil.intersectTriangles( triV0, triV1, triV2, testV0, testV1, testV2, coplanar, isect1, isect2) && coplanar[0])  {
				    	   isVisble = false;
				    	   break;
				       }
				     
					 }  
				 }

				 //If now not visible then remove
				 if(isVisble == false){
                    //Remove the triangle completely

					 //and remove the group id of the deleted triangle
					 groupIds.removeElementAt(triangleIndex / 3);
					 // groupIds and triangleIndices lose the entry at triangleIndex / 3 together
					 // with its three vertices, keeping the vectors aligned.
					 triangleIndices.removeElementAt(triangleIndex / 3);
					 //Remove the triangle by simply shifting the elements
					 vertices.removeElementAt(triangleIndex);
					 // Each removal shifts the rest down, so the same index removes the next
					 // vertex.
					 vertices.removeElementAt(triangleIndex);
					 vertices.removeElementAt(triangleIndex);
					 // Steps back so the loop increment revisits the triangle that moved into this
					 // slot.
					 triangleIndex = triangleIndex-3;
				   }
  			  		   }
		    }   
		     else{
			   // Only a single-group container gets here. subdivide hands out mixed children only,
			   // so this is the root kept without splitting.
			   System.out.println("This container should not exist !!!!!!!!!!!!  #####################");
		   }   
	  }
}
	  
	  
	  /**
	   * Tells whether this container holds triangles of more than one group
	   */
	  public boolean hasMixedGroups(){
		  return(this.mixedGroups);
	  }
  
	  /**
	   * The number of triangles in this container
	   */
	  public int triangleCount(){
		  // Three vertices per triangle.
		  return(vertices.size()/3);
	  }
	  
	  /**
	   * Splits this container into eight children and distributes the triangles among them.
	   * Only children holding triangles of mixed groups are returned. If the container is too
	   * small to be split it is marked as not splittable and returned itself.
	   */
	  public Vector subdivide(){
		  Vector childContainers = new Vector();
		 
		 //Calculate the child limits
		  double newSideX2 = minX + ((maxX - minX )/ 2);
		  double newSideY2 = minY + ((maxY - minY )/ 2);
		  double newSideZ2 = minZ + ((maxZ - minZ )/ 2);
		  
		  // A half width under 5 in x or y, or under 0.2 in z, stops splitting. A width of 9 gives
		  // 4.5, and the container is returned alone and marked unsplittable, which the caller
		  // treats as a finished leaf.
		  if( ((maxX - minX )/ 2) <  5.00){
			 //no space for further partition
		  	  splittable = false;
		  	  childContainers.add(this);
		  	  //Exit here we can not use this anymore
		  	  return(childContainers);
		  }
		  
		  if( ((maxY - minY )/ 2) <  5.00){
			 //no space for further partition.
			 splittable = false;
			 childContainers.add(this);
			 //Exit here we can not use this anymore
			 return(childContainers);
		  }
		  
		  if( ((maxZ - minZ )/ 2.0) <  0.2){
		  //no space for further partition.
		  splittable = false;
		  childContainers.add(this);
		  //Exit here we can not use this anymore
		  return(childContainers);
		  }
		  
		  //Build the new containers
		  TriangleContainer container000 = new TriangleContainer(minX,minY,minZ,newSideX2,newSideY2,newSideZ2);
		  // Child names read x, z, y, unlike the corner names: container001 is the upper y half
		  // and container010 the upper z half.
		  TriangleContainer container001 = new TriangleContainer(minX,newSideY2,minZ,newSideX2,maxY,newSideZ2);
		  TriangleContainer container010 = new TriangleContainer(minX,minY,newSideZ2,newSideX2,newSideY2,maxZ);
		  TriangleContainer container011 = new TriangleContainer(minX,newSideY2,newSideZ2,newSideX2,maxY,maxZ);
		  TriangleContainer container100 = new TriangleContainer(newSideX2,minY,minZ,maxX,newSideY2,newSideZ2);
		  TriangleContainer container101 = new TriangleContainer(newSideX2,newSideY2,minZ,maxX,maxY,newSideZ2);
	  	  TriangleContainer container110 = new TriangleContainer(newSideX2,minY,newSideZ2,maxX,newSideY2,maxZ);
		  TriangleContainer container111 = new TriangleContainer(newSideX2,newSideY2,newSideZ2,maxX,maxY,maxZ);
		  
		  //Now loop through all triangles and add them wherever they can be used
		  for(int triangleIndex = 0 ; triangleIndex < vertices.size(); triangleIndex+=3 ){
			  
			  // A triangle goes to every child it touches, so one straddling the middle planes
			  // lands in several. The child boxes share their middle faces and the test is
			  // inclusive, so a vertex on a middle plane counts for both sides.
			  if(container000.intersectsBox((Point3d) vertices.get(triangleIndex),
						                    		(Point3d) vertices.get(triangleIndex+1) ,
						                    		(Point3d) vertices.get(triangleIndex+2) ) == true ){
				 container000.addTriangle( (Point3d) vertices.get( triangleIndex),
						                   (Point3d) vertices.get( triangleIndex +1),
						                   (Point3d) vertices.get( triangleIndex +2),
						                   (Integer) groupIds.get(triangleIndex/3),
						                   (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container001.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
              container001.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                     (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container010.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
               container010.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                    (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container011.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
              container011.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                    (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container100.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
               container100.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                    (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container101.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
              container101.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                     (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container110.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
              container110.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                    (Integer) triangleIndices.get(triangleIndex/3));
			  }
			  if(container111.intersectsBox((Point3d) vertices.get(triangleIndex),
                                            (Point3d) vertices.get(triangleIndex+1) ,
                                            (Point3d) vertices.get(triangleIndex+2) ) == true ){
              container111.addTriangle( (Point3d) vertices.get( triangleIndex),
                     (Point3d) vertices.get( triangleIndex +1),
                     (Point3d) vertices.get( triangleIndex +2),
                     (Integer) groupIds.get(triangleIndex/3),
                     (Integer) triangleIndices.get(triangleIndex/3));
			  }

		  }
	  
		  
		  // Children that are empty or hold a single group are dropped, and their triangles take
		  // no further part in clipping.
		  if(container000.triangleCount() > 0 && container000.hasMixedGroups()){
		  childContainers.add(container000);}
		  
		  if(container001.triangleCount() > 0 && container001.hasMixedGroups()){
		  childContainers.add(container001);}
		  
		  if(container010.triangleCount() > 0 && container010.hasMixedGroups()){
		  childContainers.add(container010);}
		  
		  if(container011.triangleCount() > 0  && container011.hasMixedGroups()){
		  childContainers.add(container011);}
		  
		  if(container100.triangleCount() > 0 && container100.hasMixedGroups()){
		  childContainers.add(container100);}
		  
		  if(container101.triangleCount() > 0 && container101.hasMixedGroups()){
		  childContainers.add(container101);}
		  
		  if(container110.triangleCount() > 0 && container110.hasMixedGroups()){
		  childContainers.add(container110);}
		  
		  if(container111.triangleCount() > 0 && container111.hasMixedGroups()){
		  childContainers.add(container111);}
		  
		  return(childContainers);
	  }

	  
	  /**
	   * Quick reject comes first, when all three vertices lie beyond the same face. Next comes
	   * accept, when any vertex is inside the closed box. Only then is the costly test against the
	   * twelve face triangles run, since a triangle crossing the box without a vertex inside must
	   * meet its surface.
	   */
	  boolean intersectsBox(Point3d testV0 , Point3d testV1, Point3d testV2)
	  {
		  
	    //Check if all 3 points are on the same side of the grouping box
	    if(testV0.x < minX && testV1.x < minX && testV2.x < minX)
	      return(false);

	    if(testV0.x > maxX && testV1.x > maxX && testV2.x > maxX)
	      return(false);

	    if(testV0.y < minY && testV1.y < minY && testV2.y < minY)
	      return(false);

	    if(testV0.y > maxY && testV1.y > maxY && testV2.y > maxY)
	      return(false);
	  
	    if(testV0.z < minZ && testV1.z < minZ && testV2.z < minZ)
	      return(false);

	    if(testV0.z > maxZ && testV1.z > maxZ && testV2.z > maxZ)
	      return(false);

	  
	    //Check if one of the point is inside this box
	    //If yes then return true
	      if( testV0.x >= minX && testV0.y >= minY && testV0.z >= minZ &&
	          testV0.x <= maxX && testV0.y <= maxY && testV0.z <= maxZ )
	        return(true);

	      if( testV1.x >= minX && testV1.y >= minY && testV1.z >= minZ &&
	          testV1.x <= maxX && testV1.y <= maxY && testV1.z <= maxZ )
	        return(true);

	      if( testV2.x >= minX && testV2.y >= minY && testV2.z >= minZ &&
	          testV2.x <= maxX && testV2.y <= maxY && testV2.z <= maxZ )
	        return(true);

	      
	      // The parameters shadow the scratch fields, hence the explicit this; GeometryUtil takes
	      // double arrays.
	      this.testV0[0] = testV0.x;
          this.testV0[1] = testV0.y; 
          this.testV0[2] = testV0.z; 
          
          this.testV1[0] = testV1.x;
          this.testV1[1] = testV1.y; 
          this.testV1[2] = testV1.z; 

          this.testV2[0] = testV2.x;
          this.testV2[1] = testV2.y; 
          this.testV2[2] = testV2.z; 

	    //Check all 12 triangle interceptions, if one works return true
	    if(GeometryUtil.trianglesIntersect(corner000,corner100,corner110,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner000,corner110,corner010,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner001,corner101,corner111,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner001,corner111,corner011,this.testV0,this.testV1,this.testV2))
	      return(true);
	    
	    if(GeometryUtil.trianglesIntersect(corner100,corner110,corner101,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner110,corner111,corner101,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner000,corner010,corner011,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner000,corner011,corner001,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner000,corner100,corner101,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner000,corner101,corner001,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner010,corner110,corner111,this.testV0,this.testV1,this.testV2))
	      return(true);

	    if(GeometryUtil.trianglesIntersect(corner010,corner111,corner011,this.testV0,this.testV1,this.testV2))
	      return(true);

	    return(false);
	  }


	
	
}
