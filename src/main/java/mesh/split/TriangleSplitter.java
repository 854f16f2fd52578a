package mesh.split;

import app.ui2.BoundingBox;
import app.ui2.GeometryUtil;
import app.ui2.SplitPath;
import contour.TriangleMesh;
import app.math.Point3d;

import java.util.Hashtable;
import java.util.Vector;

//Our mesh consists of a series of triangles. It is made out of several basic elements (groups of triangles).
//Our task now is to reduce the mesh to just one element. Also some parts of the mesh may be occluded. Those hidden
//parts should be removed.
//The task is solved by using a special bounding box. This splits up our mesh into individual containers. When a container
//holds more than 75 triangles the box is split up into eight childs. This creates some kind of a tree which can be
//iterated to gather all remaining leaf containers.
//Now we take in account all triangles that might occlude parts of our mesh. We do that by registering them in containers.
//When all occlusions are added the triangles can be clipped accordingly.
//After this clipping we add all remaining occlusion clipped triangles to the new mesh element


/**
 * Use the TriangleSplitter to extract a submesh.
 * The result of this call is a mesh containing only one of the elements 
 * of the original mesh. 
 * Additionally the mesh might be cleaned up. 
 */
public class TriangleSplitter {
	
	/**
	 * Starts inverted so the first vertex sets every limit. It is static and never reset here, so
	 * it keeps the extremes of earlier calls and each call's root box covers those points too.
	 */
	private static BoundingBox bounds = new BoundingBox(999999999999999999999999999999999.0f, 999999999999999999999999999999999.0f ,999999999999999999999999999999999.0f, 
    		                                      -999999999999999999999999999999999.0f,-999999999999999999999999999999999.0f, -999999999999999999999999999999999.0f);
	
	//IMPORTANT FOR THIS TO WORK : vector index == triangle index !!!
	private static Hashtable clipRecords = new Hashtable();
	
	private static boolean debugOutput = false;
	
	/**
	 * Builds a mesh of only one of the elements. This involves
	 * arranging all triangles of all meshes in an octree like structure.
	 *  
	 * There is also some clean up which removes triangles that are completely occluded
	 *
	 * @param trianglesToSplit The triangle data of the original mesh, one array of vertices per element.
	 *
	 * @param groupsToSplit For each element a vector holding the group id of each of its triangles.
	 *
	 * @param disiredGroup The group to create the mesh of, or -1 for all groups.
	 *
	 * @param subObjects Receives the vertices of all kept triangles that were not clipped. Can be null.
	 *
	 * @param newContourVertices Receives the vertices of all clipped triangles. Can be null. If set, no mesh is returned.
	 *
	 * @return the new mesh or null
	 */
    public static TriangleMesh buildSubMesh(Vector trianglesToSplit, Vector groupsToSplit, int disiredGroup, Vector subObjects, Vector newContourVertices){
    	
    	//Iterate through all elements and set our limits to the most extreme values in all directions.
    	
    	
    	for( int i = 0 ; i < trianglesToSplit.size(); i++){
    		// Each element is a flat vertex array, three consecutive points per triangle.
    		Point3d[] currentElement = (Point3d[])trianglesToSplit.get(i);

    		//Determine the dimensions of the mesh in three dimensions
    		
     		for( int k = 0 ; k < currentElement.length; k++){
     	    	
     	  		    	if( currentElement[k].x < bounds.minX )
     	  		    		bounds.minX = (float)currentElement[k].x;
     	  		        if( currentElement[k].x > bounds.maxX )
     	  		    		bounds.maxX = (float)currentElement[k].x;
     	  		    	
     	  		        if( currentElement[k].y < bounds.minY )
     	  		    		bounds.minY = (float)currentElement[k].y;
     	  		        if( currentElement[k].y > bounds.maxY )
     	  		    		bounds.maxY =  (float)currentElement[k].y;
     	  		    		
     	  		    	if( currentElement[k].z < bounds.minZ)
     	  		    		bounds.minZ =  (float)currentElement[k].z;
     	  		        if( currentElement[k].z > bounds.maxZ )
     	  		    		bounds.maxZ =  (float)currentElement[k].z;
     	  		    }

     		}
    		
    	long startTime = System.currentTimeMillis();

    	// Now we need to divide the scene into containers.
    	// We build an octree like structure.
    	
        TriangleContainer inputContainer = new TriangleContainer( bounds.minX,bounds.minY,bounds.minZ,bounds.maxX,bounds.maxY,bounds.maxZ);
        
        //Go through all elements and register their triangles with the container representing the total bounding box
    		int triangleId = 0;
    	    // Ids run on across elements. With elements of 6 and 9 vertices, the first gets ids 0
    	    // and 1 and the second gets 2, 3 and 4.
    	    for( int i = 0 ; i < trianglesToSplit.size(); i++){
        		Point3d[] currentElement = (Point3d[])trianglesToSplit.get(i);
        		// One Integer group id per triangle, so element i needs currentElement.length / 3
        		// entries.
        		Vector currentElementGroups = (Vector)groupsToSplit.get(i);
         		
         		// The array length must be a multiple of three, or the k+2 access fails.
         		for( int k = 0 ; k < currentElement.length; k+=3){
         	    	
         		    inputContainer.addTriangle(currentElement[k],currentElement[k+1],currentElement[k+2], (Integer)currentElementGroups.get(k/3) , new Integer(triangleId) );
         			triangleId++;	    	
         		  		    }

         		}
    	    
    	    //Copy the complete triangle data of the root container
    	    Vector threeDVertices = new Vector();
    	    // The root holds triangles in id order, so position 3*id in these copies is triangle
    	    // id. The copies keep the full set even when the root stays in the container list and
    	    // later loses occluded triangles.
    	    for( int i = 0 ; i < inputContainer.vertices.size(); i++){
    	    	threeDVertices.add(inputContainer.vertices.get(i));
    	    }
    	    Vector threeDGroupIds = new Vector();
    	    for( int i = 0 ; i < inputContainer.groupIds.size(); i++){
    	    	threeDGroupIds.add(inputContainer.groupIds.get(i));
    	    }
    	    Vector triangleIndexs = new Vector();
    	    for( int i = 0 ; i < inputContainer.triangleIndices.size(); i++){
    	    	triangleIndexs.add(inputContainer.triangleIndices.get(i));
    	    }
       
    
    	// Start the subdivision with the root container.
    	Vector containerVector = new Vector();
    	containerVector.add(inputContainer);
    	
    	
       //This loop indicates, whether a step was done so we stay in the outer loop
    	boolean stepSuccess = true;
    	// Passes repeat until one splits nothing. Children are appended at the end and are visited
    	// in the same pass.
    	while(stepSuccess == true){
    		//We assume ourself failed before we step inside
    		stepSuccess = false;
        	for( int i = 0 ; i <containerVector.size() ; i++){
        		TriangleContainer currentContainer = (TriangleContainer)containerVector.get(i);
        	 	// subdivide returns either mixed-group children or this container alone, now
        	 	// marked unsplittable. In the latter case it is removed and appended again, so it
        	 	// ends up in the list and is never split twice. An empty result drops the
        	 	// container, and its triangles then survive only in the copies above.
        	 	if((currentContainer.triangleCount() > 75 ) && (currentContainer.isSplittable() == true )){
        	  		//Subdivide current container
        	  		
        	  		Vector childContainers = currentContainer.subdivide();
        	  		//Insert new containers
        	  		if(childContainers.size() > 0){
        	  			//We performed a division of the container, so remove the old one
        	  		containerVector.removeElementAt(i);
        	  		stepSuccess = true;
        	  		// The removal shifted the next container into slot i.
        	  		i--;
        	  		
        	  		

        	  		for( int k = 0; k < childContainers.size() ; k++){
        	  			containerVector.add(childContainers.get(k));
        	  		}
        	  		}
        	  		else{
        	  			//No child holds mixed groups, so remove it
        	  			containerVector.removeElementAt(i);
        	  			//Correct current pointer
        	  			i--;
        	  		}
        	  	}// here we checked if steps are necessary
        		
        	}
    	}
    	
    	//Count the triangles of all containers and drop the empty ones
    	int trianglesInContainers = 0;
    	// The sum is taken before empty containers are dropped, and it counts a triangle once per
    	// container holding it.
    	for( int i = 0 ; i < containerVector.size() ; i++){
    		trianglesInContainers += ((TriangleContainer) containerVector.get(i)).triangleCount();
    		if(((TriangleContainer) containerVector.get(i)).triangleCount() == 0){
    			containerVector.removeElementAt(i);
    			i--;
    		}
    	}
    	
    	// Container arrangement finished, Let s scan, fill the container buckets with the triangles to split
        
       if (containerVector.size() == 0)
          return (null);


       Vector newTriangles = new Vector();
       // Must be cleared before registration, because registerTriangles only creates records that
       // are missing.
       clipRecords.clear();

       long containConstructionTime = System.currentTimeMillis() - startTime;
       
       if(debugOutput)
       System.out.println("Time to build all container "+containConstructionTime+"  "+containerVector.size() +
    		              " triangles "+ (threeDVertices.size() / 3) );

       
       startTime = System.currentTimeMillis();
       //First of all remove all triangles from the container which are complete occluded
       int counter = 0;
       // Only the leaf containers lose triangles here; threeDVertices still holds every triangle.
       for(int containerIndex = 0; containerIndex < containerVector.size(); containerIndex++){
    	   ((TriangleContainer) containerVector.get(containerIndex)).removeOccludedTriangles();
    	   counter = counter + ((TriangleContainer) containerVector.get(containerIndex)).triangleCount();
       }
       
       if(debugOutput)
       System.out.println("Time to clean all container "+(System.currentTimeMillis() - startTime)+ " remaining triangles "+counter);

       
       // Register triangles in all container
       for(int containerIndex = 0; containerIndex < containerVector.size(); containerIndex ++){
    	   ((TriangleContainer) containerVector.get(containerIndex)).registerTriangles(clipRecords,disiredGroup);
       }
       
       long containRegistrationTime = System.currentTimeMillis() - startTime;
       
       if(debugOutput)
       System.out.println("Time to fill all container "+ containRegistrationTime+ " tris to split "+ clipRecords.size() );
              
       /// and now as a last loop through all triangles and check for intersection
       

       // Triangles have to be clipped according to their occlusions.
       startTime = System.currentTimeMillis() - containRegistrationTime ;
       // A triangle whose first vertex is replaced by this marker counts as clipped. Later loops
       // test only the first of every three slots.
       Integer spaceHole = new Integer(-1);
       Vector neuDreieck = new Vector();
       neuDreieck.add(spaceHole);

       Vector clippedList3d = new Vector();
       Vector clippedListId = new Vector();
       
       
       //Take all triangles that have a clip record and clip them
		for( int triangleIndex = 0 ; triangleIndex < threeDVertices.size(); triangleIndex +=3){
			
			//get the clipping record for the current triangles
			SplitPath currentClipRecord = (SplitPath)clipRecords.get(((Integer)triangleIndexs.get(triangleIndex/3)).toString()); //Pointer to the split path this triangle is associated with;
			// A record exists only for triangles of the desired group, or of any group for -1,
			// that share a container with at least one other triangle.
			if( currentClipRecord != null){
				
			    //This triangle is a candidate for clipping
				if(((Integer)currentClipRecord.triangleIndex)*3 > (threeDVertices.size() - 1) ){
					// A record whose id points past the vertex list aborts the whole call with
					// null.
					System.out.println(" Error clipping tin "+((Integer)currentClipRecord.triangleIndex)*3+"  "+(threeDVertices.size() - 1 ));
					return(null);
				}
				
				//Remove this triangle
				threeDVertices.setElementAt(spaceHole,((Integer)currentClipRecord.triangleIndex)*3);
				//And define the neuDreieck
				neuDreieck = new Vector();
				neuDreieck.add(currentClipRecord);
				
				//Clip the corresponding split path, add the results to the output stack
				 neuDreieck = GeometryUtil.clip(currentClipRecord);

				 // clip returns a flat list of vertices, three per resulting triangle. The pieces
				 // keep the group of the original triangle.
				 for(int k = 0; k < neuDreieck.size(); k = k+3){
					 // threeDGroupIds is indexed by triangle id, which holds because the root copy
					 // is in id order.
					 if(disiredGroup == -1 || 
							 ( (Integer)threeDGroupIds.get(currentClipRecord.triangleIndex )).intValue() == disiredGroup){
			         clippedList3d.add(neuDreieck.get(k));
			         clippedList3d.add(neuDreieck.get(k+1));
			         clippedList3d.add(neuDreieck.get(k+2));
			         
			         // One id per three vertices keeps clippedListId aligned with clippedList3d
			         // for the groupIndex fill below.
			         clippedListId.add(threeDGroupIds.get(currentClipRecord.triangleIndex ));
			         
			         // Contour output takes only clipped pieces; unclipped triangles go to
			         // subObjects.
			         if(newContourVertices != null){
			        	 newContourVertices.add(neuDreieck.get(k));
				         newContourVertices.add(neuDreieck.get(k+1));
				         newContourVertices.add(neuDreieck.get(k+2));
			         }
					 }
				 }
				  	                   
		       }
		}	       
		long triangleClippingTime = System.currentTimeMillis() - startTime;

	    if(debugOutput)
		System.out.println("Time to clip triangles "+ triangleClippingTime);
		
		
		startTime = System.currentTimeMillis() - triangleClippingTime;
		
		// This first pass only counts kept unclipped triangles so the arrays can be sized. For
		// example, 10 of them plus 12 clipped vertices give 42 vertices and 14 group entries.
		int anzahl = 0;
		// Count the remaining unclipped triangles
		for ( int i = 0 ; i < threeDVertices.size(); i+=3){
			if(threeDVertices.get(i) instanceof Point3d){
				if(disiredGroup == -1)
		         anzahl ++;
				else{
				   if(( (Integer)threeDGroupIds.get(i/3)).intValue() == disiredGroup)
		        	   anzahl++;
				}
			}
		}
		
		//Reserve space for the vertices
		Point3d[] newObjectVertices = new Point3d[anzahl * 3 + clippedList3d.size() ];
		int[]     groupIndex = new int[(anzahl * 3 + clippedList3d.size())/3];
		
		// Reused as the vertex write position. It is a multiple of three at the start of each
		// triangle, so anzahl / 3 is the triangle slot.
		anzahl = 0;
		for ( int i = 0 ; i < threeDVertices.size(); i+=3){
			if(threeDVertices.get(i) instanceof Point3d){
				if(disiredGroup == -1 || 
						( (Integer)threeDGroupIds.get(i/3)).intValue() == disiredGroup ){
					groupIndex[anzahl / 3] = ( (Integer)threeDGroupIds.get(i/3)).intValue();
		         newObjectVertices[anzahl] = (Point3d)(threeDVertices.get(i));
		        
		         // subObjects gets only unclipped triangles, in id order.
		         if(subObjects != null){
		 			
		 			  subObjects.add(threeDVertices.get(i));
		 			  subObjects.add(threeDVertices.get(i+1));
		 			  subObjects.add(threeDVertices.get(i+2));
		 			  }		        	  
		        
		        
		         anzahl++;
		         newObjectVertices[anzahl] = (Point3d)(threeDVertices.get(i+1));
		         
		         anzahl++;
		         newObjectVertices[anzahl] = (Point3d)(threeDVertices.get(i+2));
		         
		         anzahl++;

				}
				}
		}
		

		//And for all new added triangles
		for ( int i = 0 ; i < clippedList3d.size(); i+=3){
			
			
	         // Continues after the unclipped triangles, so clipped pieces fill the tail of both
	         // arrays.
	         groupIndex[anzahl / 3] = ( (Integer)(clippedListId.get(i/3))).intValue();
	         
	        newObjectVertices[anzahl] = (Point3d) (clippedList3d.get(i));
			    
	         anzahl++;
	         newObjectVertices[anzahl] = (Point3d)  (clippedList3d.get(i+1));
	             
	         anzahl++;
	         newObjectVertices[anzahl] = (Point3d)  (clippedList3d.get(i+2));
	             
	         anzahl++;
	         }
		
		
				

		//Some writing operations
		if(debugOutput)
		if(containerVector.size() > 0){
			System.out.println("Anzahl der Container "+ containerVector.size());
		    // Integer division, rounded down.
		    System.out.println("Durchschnittliche Triangelanzahl "+(trianglesInContainers / containerVector.size()));
		    System.out.println("Triangels to split "+ clipRecords.size());
		}
		
		// With contour output requested, the vectors are filled but no mesh is built.
		if( newContourVertices != null ){
			return(null);
		}
		// Group indices are passed only when all groups are kept; a single-group mesh is built
		// without them.
		TriangleMesh rebuildMesh = null;
			
			//Create new mesh from found vertices		
			
			if(disiredGroup != -1)
				rebuildMesh = new TriangleMesh(newObjectVertices, "Test");
				else
				rebuildMesh = new TriangleMesh(newObjectVertices, "Test", groupIndex);					
		
		long meshBuildTime = System.currentTimeMillis() - startTime;
		
		if(debugOutput)
		System.out.println("Time for the rest "+meshBuildTime);
		
		return(rebuildMesh);
    	
    }
	
	
	
	}
