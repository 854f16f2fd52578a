package profile;

import app.MainApp;
import contour.ElevationGrid;
import contour.TriangleMesh;
import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.Vector;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import app.math.Point3d;
import app.ui2.BoundingBox;
import app.ui2.Bounds;
import app.ui2.ColorRamp;
import app.ui2.PolygonSet;
import app.ui2.Slot;
import app.ui2.WorldInfo;

/**
* Layer built from triangle meshes and elevation grids, with an undo
* history for its lines and polygons.
*/
public final class GeologicalUnit extends Layer
{
	private ElevationGrid baseContainer = null;
	TriangleMesh baseClip = null;
	private Vector cachedPoints = null;
	private JMenuItem menuItem;
	private int defaultLimit = 99999;
	private TriangleMesh currentGraph;
	private ColorRamp colorScale = null;
	private Vector baseContours = null;
	boolean busy = false;
	private ElevationGrid baseSurface = null;
	TriangleMesh lowerCurveRef = null;

	// undo history: labels, line states and polygon states
	private Vector dirtyGrids =new Vector();
	private Vector dirtyTins =new Vector();
	private Vector dirtyShells=new Vector();

	public void recalculateBounds()
	{
		// The boxes start inverted at ±9.999999944957273E32, so the first real value from any
		// source replaces each limit.
		boundingBox=new BoundingBox(9.999999944957273E32,9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
		bounds=new Bounds(9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
		worldInfo=null;

		// baseClip takes precedence over baseContainer, and lowerCurveRef takes precedence over
		// baseSurface; only one of each pair contributes.
		if(baseClip!=null)
		{
			if(baseClip.getBounds().minX<bounds.minX) bounds.minX=baseClip.getBounds().minX;
			if(baseClip.getBounds().minX<boundingBox.minX) boundingBox.minX=baseClip.getBounds().minX;
			if(baseClip.getBounds().minY<bounds.minY) bounds.minY=baseClip.getBounds().minY;
			if(baseClip.getBounds().minY<boundingBox.minY) boundingBox.minY=baseClip.getBounds().minY;
			if(baseClip.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=baseClip.getBounds().minZ;
			if(baseClip.getBounds().maxX>bounds.maxX) bounds.maxX=baseClip.getBounds().maxX;
			if(baseClip.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=baseClip.getBounds().maxX;
			if(baseClip.getBounds().maxY>bounds.maxY) bounds.maxY=baseClip.getBounds().maxY;
			if(baseClip.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=baseClip.getBounds().maxY;
			if(baseClip.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=baseClip.getBounds().maxZ;
		}
		else if(baseContainer!=null)
		{
			if(baseContainer.getBounds().minX<bounds.minX) bounds.minX=baseContainer.getBounds().minX;
			if(baseContainer.getBounds().minX<boundingBox.minX) boundingBox.minX=baseContainer.getBounds().minX;
			if(baseContainer.getBounds().minY<bounds.minY) bounds.minY=baseContainer.getBounds().minY;
			if(baseContainer.getBounds().minY<boundingBox.minY) boundingBox.minY=baseContainer.getBounds().minY;
			if(baseContainer.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=baseContainer.getBounds().minZ;
			if(baseContainer.getBounds().maxX>bounds.maxX) bounds.maxX=baseContainer.getBounds().maxX;
			if(baseContainer.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=baseContainer.getBounds().maxX;
			if(baseContainer.getBounds().maxY>bounds.maxY) bounds.maxY=baseContainer.getBounds().maxY;
			if(baseContainer.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=baseContainer.getBounds().maxY;
			if(baseContainer.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=baseContainer.getBounds().maxZ;
		}


		if(lowerCurveRef!=null)
		{
			if(lowerCurveRef.getBounds().minX<bounds.minX) bounds.minX=lowerCurveRef.getBounds().minX;
			if(lowerCurveRef.getBounds().minX<boundingBox.minX) boundingBox.minX=lowerCurveRef.getBounds().minX;
			if(lowerCurveRef.getBounds().minY<bounds.minY) bounds.minY=lowerCurveRef.getBounds().minY;
			if(lowerCurveRef.getBounds().minY<boundingBox.minY) boundingBox.minY=lowerCurveRef.getBounds().minY;
			if(lowerCurveRef.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=lowerCurveRef.getBounds().minZ;
			if(lowerCurveRef.getBounds().maxX>bounds.maxX) bounds.maxX=lowerCurveRef.getBounds().maxX;
			if(lowerCurveRef.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=lowerCurveRef.getBounds().maxX;
			if(lowerCurveRef.getBounds().maxY>bounds.maxY) bounds.maxY=lowerCurveRef.getBounds().maxY;
			if(lowerCurveRef.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=lowerCurveRef.getBounds().maxY;
			if(lowerCurveRef.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=lowerCurveRef.getBounds().maxZ;
		}
		else if(baseSurface!=null)
		{
			if(baseSurface.getBounds().minX<bounds.minX) bounds.minX=baseSurface.getBounds().minX;
			if(baseSurface.getBounds().minX<boundingBox.minX) boundingBox.minX=baseSurface.getBounds().minX;
			if(baseSurface.getBounds().minY<bounds.minY) bounds.minY=baseSurface.getBounds().minY;
			if(baseSurface.getBounds().minY<boundingBox.minY) boundingBox.minY=baseSurface.getBounds().minY;
			if(baseSurface.getBounds().minZ<boundingBox.minZ) boundingBox.minZ=baseSurface.getBounds().minZ;
			if(baseSurface.getBounds().maxX>bounds.maxX) bounds.maxX=baseSurface.getBounds().maxX;
			if(baseSurface.getBounds().maxX>boundingBox.maxX) boundingBox.maxX=baseSurface.getBounds().maxX;
			if(baseSurface.getBounds().maxY>bounds.maxY) bounds.maxY=baseSurface.getBounds().maxY;
			if(baseSurface.getBounds().maxY>boundingBox.maxY) boundingBox.maxY=baseSurface.getBounds().maxY;
			if(baseSurface.getBounds().maxZ>boundingBox.maxZ) boundingBox.maxZ=baseSurface.getBounds().maxZ;
		}


		updateBounds(boundingBox,baseContours);
		// no z value was found
		if(boundingBox.minZ>1E32) boundingBox=null;

		// Polygons widen only the 2D bounds, not boundingBox. Each list's point type is taken from
		// its first element, and any other type is skipped.
		if(polygons.size()>0)
		{
			for(int i=0;i<polygons.size();i++)
			{
				Vector vpList=(Vector)polygons.get(i);
				if(vpList.size()>0)
				{
					if(vpList.get(0) instanceof Point2D.Float)
					{
						for(int j=0;j<vpList.size();j++)
						{
							Point2D.Float pt=(Point2D.Float)vpList.get(j);
							if(pt.x<bounds.minX) bounds.minX=pt.x;
							if(pt.x>bounds.maxX) bounds.maxX=pt.x;
							if(pt.y<bounds.minY) bounds.minY=pt.y;
							if(pt.y>bounds.maxY) bounds.maxY=pt.y;
						}
					}
					else if(vpList.get(0) instanceof Point2D.Double)
					{
						for(int j=0;j<vpList.size();j++)
						{
							Point2D.Double pt=(Point2D.Double)vpList.get(j);
							if(pt.x<bounds.minX) bounds.minX=pt.x;
							if(pt.x>bounds.maxX) bounds.maxX=pt.x;
							if(pt.y<bounds.minY) bounds.minY=pt.y;
							if(pt.y>bounds.maxY) bounds.maxY=pt.y;
						}
					}

				}
			}
		}


		// The world origin is the top-left corner (minX, maxY) at scale 1. For x from 100 to 300
		// and y from 50 to 90, that gives origin (100, 90) and size 200 x 40.
		if(bounds!=null) worldInfo=new WorldInfo(
			bounds.minX,
			bounds.maxY,
			1,
			1,
			(float)(bounds.maxX-bounds.minX),
			(float)(bounds.maxY-bounds.minY));
		else worldInfo=null;

	}


	/**
	 * Recreates an empty box when the field is null, for example after recalculateBounds dropped
	 * boundingBox for lack of z. Coordinates are narrowed to float. A null array changes nothing.
	 */
	void expandBounds(Point3d[] points)
	{
		if(points==null) return;

		if(boundingBox==null)
			boundingBox=new BoundingBox(9.999999944957273E32,9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);
		if(bounds==null)
			bounds=new Bounds(9.999999944957273E32,9.999999944957273E32,-9.999999944957273E32,-9.999999944957273E32);

		int len=points.length;
		for(int i=0;i<len;i++)
		{

			if(points[i].x>bounds.maxX) bounds.maxX=(float)points[i].x;
			if(points[i].x<bounds.minX) bounds.minX=(float)points[i].x;

			if(points[i].y>bounds.maxY) bounds.maxY=(float)points[i].y;
			if(points[i].y<bounds.minY) bounds.minY=(float)points[i].y;

			if(points[i].x>boundingBox.maxX) boundingBox.maxX=(float)points[i].x;
			if(points[i].x<boundingBox.minX) boundingBox.minX=(float)points[i].x;

			if(points[i].y>boundingBox.maxY) boundingBox.maxY=(float)points[i].y;
			if(points[i].y<boundingBox.minY) boundingBox.minY=(float)points[i].y;

			if(points[i].z>boundingBox.maxZ) boundingBox.maxZ=(float)points[i].z;
			if(points[i].z<boundingBox.minZ) boundingBox.minZ=(float)points[i].z;

		}

	}


	public void eraseSegment(double z)
	{
		Vector contours=extractContour(z);

		// The clip outline is taken before the mesh is rebuilt, and it bounds the new
		// triangulation.
		PolygonSet clipPolygon=new PolygonSet(baseClip.getFixedPoints());

		if(contours!=null && contours.size()>0)
		{
			// the last contour is the area to erase, the others are added back as points
			PolygonSet poly1=new PolygonSet((Vector)contours.get(contours.size()-1));
			contours.removeElementAt(contours.size()-1);
			// Vertices that markSlopeEdges flags as 1 are kept even inside the erased area, so the
			// mesh keeps its outline.
			baseClip.markSlopeEdges();
			TriangleMesh graph=baseClip;
			Vector vPoints=new Vector();

			for(int i=0;i<graph.getVertices().length;i++)
			{
				if(graph.getEdgeIndices()[i]==1)
				{
					vPoints.add(graph.getVertices()[i]);
				}
				else
				{
					if(!poly1.contains(graph.getVertices()[i].x,graph.getVertices()[i].y))
					{
						vPoints.add(graph.getVertices()[i]);
					}
				}
			}
			for(int i=0;i<contours.size();i++)
			{
				vPoints.add(contours.get(i));
			}

			Point3d[] faces=TriangleMesh.buildTriangles(vPoints,clipPolygon);
			// The rebuilt triangles replace those of baseClip itself, because graph is the same
			// object. If no contour is found at z, the mesh is left as it is.
			graph.setTrianglesFiltered(faces);
		}
	}

	public void splitAtJunction()
	{
		if(baseClip!=null && lowerCurveRef!=null)
		{
			// The mesh is split along lowerCurveRef. The pieces are applied only when exactly two
			// come back, the first with true and the second with false; otherwise nothing changes.
			Vector vPieces=baseClip.partitionByTin(lowerCurveRef,true);
			if(vPieces.size()==2)
			{
				setUnits((Point3d[])vPieces.get(0),true);
				setUnits((Point3d[])vPieces.get(1),false);
			}

		}
	}


	/**
	 * It counts first so the array has the exact size, then copies in order. Arrays of 3 and 4
	 * points give 7 points; an empty vector gives a zero-length array.
	 */
	private static Point3d[] concatPoints(Vector faces)
	{
		int count=0;
		for(int i=0;i<faces.size();i++)
			count+=((Point3d[])faces.get(i)).length;

		Point3d[] pts=new Point3d[count];
		int cnt=0;

		for(int i=0;i<faces.size();i++)
		{
			Point3d[] cp=(Point3d[])faces.get(i);
			for(int j=0;j<cp.length;j++) {pts[cnt]=cp[j];cnt++;}
		}
		return pts;
	}


	@Override
	public void undo()
	{
		if(dirtyGrids.size()>0)
		{
			// The three histories are parallel stacks: pushUndo adds one entry to each, and undo
			// reads and pops the last entry of each together, so they must stay the same length.
			Vector vtmpDirtyTin=(Vector)dirtyTins.get(dirtyTins.size()-1);
			Vector vtmpDirtyShells =(Vector)dirtyShells.get(dirtyShells.size()-1);

			// An empty snapshot leaves the current lines untouched rather than clearing them; the
			// same holds for polygons below.
			if(vtmpDirtyTin!=null && vtmpDirtyTin.size()>0)
			{
				if(vtmpDirtyTin.get(0) instanceof Slot)
				{
					if(lines!=null)
					{
						for(int t=0;t<vtmpDirtyTin.size();t++)
						{
							// a selected slot was removed and is inserted again
							if(((Slot)vtmpDirtyTin.get(t)).isSelected())
							{
								// A selected slot comes from a snapshot taken with viewMode 0; its
								// payload is inserted back at its stored index instead of
								// replacing the entry there.
								lines.insertElementAt(((Slot)vtmpDirtyTin.get(t)).getPayload(),((Slot)vtmpDirtyTin.get(t)).getIndex());
							}
							else
							{
								lines.set(((Slot)vtmpDirtyTin.get(t)).getIndex(),((Slot)vtmpDirtyTin.get(t)).getPayload());
							}
						}
					}
					else
					{
						// With no line list, it is filled with nulls to the snapshot's size so
						// that set() by stored index works. An index at or beyond that size
						// throws, is printed, and the remaining slots are still applied.
						lines=new Vector();
						for(int g=0;g<vtmpDirtyTin.size();g++)
						{
							lines.add(null);
						}

						for(int t=0;t<vtmpDirtyTin.size();t++)
						{
							try
							{
								lines.set(((Slot)vtmpDirtyTin.get(t)).getIndex(),((Slot)vtmpDirtyTin.get(t)).getPayload());
							}
							catch(Exception e)
							{
								System.out.println("");
								System.out.println("ERROR in line-undo option. LINES are not continuously indexed. FAILED!");
								System.out.println("Size of stored undo-Vector: "+vtmpDirtyTin.size());
								System.out.println("Found Line Index: "+((Slot)vtmpDirtyTin.get(t)).getIndex());
								System.out.println("");

							}
						}
					}

				}
				else
				{
					// Entries that are not slots come from copyLineStates, so the whole list is
					// replaced by the stored copy.
					if(lines!=null)
					{
						lines.removeAllElements();
					}
					else
					{
						lines=new Vector();
					}

					for(int t=0;t<vtmpDirtyTin.size();t++)
					{
						lines.add(vtmpDirtyTin.get(t));
					}
				}
			}

			if(vtmpDirtyShells !=null && vtmpDirtyShells.size()>0)
			{
				if(vtmpDirtyShells.get(0) instanceof Slot)
				{
					if(polygons!=null)
					{
						for(int t=0;t<vtmpDirtyShells.size();t++)
						{
							if(((Slot)vtmpDirtyShells.get(t)).isSelected())
							{
								polygons.insertElementAt(((Slot)vtmpDirtyShells.get(t)).getPayload(),((Slot)vtmpDirtyShells.get(t)).getIndex());
							}
							else
							{
								polygons.set(((Slot)vtmpDirtyShells.get(t)).getIndex(),((Slot)vtmpDirtyShells.get(t)).getPayload());
							}
						}
					}
					else
					{
						polygons=new Vector();
						for(int g=0;g<vtmpDirtyShells.size();g++)
						{
							polygons.add(null);
						}

						for(int t=0;t<vtmpDirtyShells.size();t++)
						{
							try
							{
								polygons.set(((Slot)vtmpDirtyShells.get(t)).getIndex(),((Slot)vtmpDirtyShells.get(t)).getPayload());
							}
							catch(Exception e)
							{
								System.out.println("");
								System.out.println("ERROR in polygon-undo option. POLYGONS are not continuously indexed. FAILED!");
								System.out.println("Size of stored undo-Vector: "+vtmpDirtyShells.size());
								System.out.println("Found Polygon Index: "+((Slot)vtmpDirtyShells.get(t)).getIndex());
								System.out.println("");
							}


						}
					}

				}
				else
				{
					if(polygons!=null)
					{
						polygons.removeAllElements();
					}
					else
					{
						polygons=new Vector();
					}

					for(int t=0;t<vtmpDirtyShells.size();t++)
					{
						polygons.add(vtmpDirtyShells.get(t));
					}
				}
			}

			// The label stack is popped with the others so that canUndo and undoLabel describe the
			// next remaining step.
			dirtyGrids.removeElementAt(dirtyGrids.size()-1);
			dirtyShells.removeElementAt(dirtyShells.size()-1);
			dirtyTins.removeElementAt(dirtyTins.size()-1);

			updateAfterUndo();
		}
	}

	@Override
	public String undoLabel()
	{
		if(dirtyGrids.size()>0)
		{
			return (String)dirtyGrids.get(dirtyGrids.size()-1);
		}
		// Returns an empty label when there is no history.
		return "";
	}

	@Override
	public boolean canUndo()
	{
		if(dirtyGrids.size()>0)
		{
			return true;
		}
		return false;
	}

	@Override
	public void pushUndo(String option,int viewMode)
	{
		dirtyGrids.add(option);

		// modes 1 and 2 store copies of the own lines and polygons, others the renderer's slots
		if(viewMode==2 || viewMode==1)
		{
			// Modes 1 and 2 store plain point lists, which undo restores by replacing the whole
			// list. Other modes store slots, which undo restores index by index.
			dirtyTins.add(copyLineStates());
			dirtyShells.add(copyPolygonStates());
		}
		else
		{
			dirtyTins.add(snapshotLines(viewMode));
			dirtyShells.add(snapshotPolygons(viewMode));
		}
	}

	/**
	 * Each point is copied into a new Point2D.Double, so later edits to the lines do not alter the
	 * stored history. Every point must be a Point2D.Double.
	 */
	public Vector copyLineStates()
	{
		Vector vResult=new Vector();

		if(lines.size()>0)
		{
			for(int i=0;i<lines.size();i++)
			{
				Vector vpList=(Vector)lines.get(i);
				Vector pointSet=new Vector();
				for(int j=0;j<vpList.size();j++)
				{
					Point2D.Double pt=(Point2D.Double)vpList.get(j);
					pointSet.add(new Point2D.Double(pt.x,pt.y));
				}
				vResult.add(pointSet);
			}
		}
		else
		{
			return vResult;
		}

		return vResult;
	}


	public Vector copyPolygonStates()
	{
		Vector vResult=new Vector();

		if(polygons.size()>0)
		{
			for(int i=0;i<polygons.size();i++)
			{
				Vector vpList=(Vector)polygons.get(i);
				Vector pointSet=new Vector();
				for(int j=0;j<vpList.size();j++)
				{
					Point2D.Double pt=(Point2D.Double)vpList.get(j);
					pointSet.add(new Point2D.Double(pt.x,pt.y));
				}
				vResult.add(pointSet);
			}
		}
		else
		{
			return vResult;
		}

		return vResult;
	}


	/**
	 * Only slots of level 1 are taken here, while snapshotPolygons takes level 0. viewMode 0 marks
	 * each copy selected, which makes undo reinsert it. Without a renderer or slots the result is
	 * empty, and undo then skips it.
	 */
	public Vector snapshotLines(int viewMode)
	{
		Vector vllLineList=new Vector();

		Slot tmpSlot;
		Vector vLinePoints;
		boolean bBooleanFlag=false;
		if(viewMode==0)bBooleanFlag=true;

		if(MainApp.renderer!=null && MainApp.renderer.getSlots().size()>0)
		{
			for(int c=0;c<MainApp.renderer.getSlots().size();c++)
			{
				tmpSlot=(Slot)MainApp.renderer.getSlots().get(c);
				if(tmpSlot.getLevel()==1)
				{
					vLinePoints=(Vector)tmpSlot.getPayload();

					Vector pointSet=new Vector();
					for(int j=0;j<vLinePoints.size();j++)
					{
						Point2D.Double pt=(Point2D.Double)vLinePoints.get(j);
						pointSet.add(new Point2D.Double(pt.x,pt.y));
					}
					Slot finalSlot=new Slot(tmpSlot.getIndex(),pointSet,tmpSlot.getLevel());
					finalSlot.setSelected(bBooleanFlag);
					vllLineList.add(finalSlot);
				}
			}
		}
		else
		{
			return vllLineList;
		}

		return vllLineList;

	}

	public Vector snapshotPolygons(int viewMode)
	{
		Vector vllPolyList=new Vector();

		Slot tmpSlot;
		Vector vPolygonPoints;
		boolean bBooleanFlag=false;
		if(viewMode==0)bBooleanFlag=true;

		if(MainApp.renderer!=null && MainApp.renderer.getSlots().size()>0)
		{
			for(int c=0;c<MainApp.renderer.getSlots().size();c++)
			{
				tmpSlot=(Slot)MainApp.renderer.getSlots().get(c);
				if(tmpSlot.getLevel()==0)
				{
					vPolygonPoints=(Vector)tmpSlot.getPayload();

					Vector pointSet=new Vector();
					for(int j=0;j<vPolygonPoints.size();j++)
					{
						Point2D.Double pt=(Point2D.Double)vPolygonPoints.get(j);
						pointSet.add(new Point2D.Double(pt.x,pt.y));
					}
					Slot finalSlot=new Slot(tmpSlot.getIndex(),pointSet,tmpSlot.getLevel());
					finalSlot.setSelected(bBooleanFlag);
					vllPolyList.add(finalSlot);
				}
			}
		}
		else
		{
			return vllPolyList;
		}

		return vllPolyList;

	}


	@Override
	public final JPopupMenu getPopupMenu(Component parent)
	{
		return createPopupMenu();
	}


}
