package profile;

import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import app.CrossSectionLayout;
import app.MainApp;
import app.quabebex.QuabebexProfile;
import contour.ElevationGrid;
import contour.TriangleMesh;
import app.dialog.DrillTool;
import geometry.LabelPoint;
import app.math.Point3d;
import app.math.Point3d2i;
import app.math.Segment;
import project.ProjectManager;
import app.ui2.EditablePath;
import app.ui2.GeometryUtil;
import app.ui2.SceneNode;
import app.shapefile.EdgeGroupSource;
import app.shapefile.PointHolder;

public class ProfileEditor extends Layer {
	private float boxHeight  = 2.0f; 
	
	public Hashtable pointCache = new Hashtable();
	
	private float offset = -1;
	
	private Vector curveSources = new Vector(); //Dreiecksnetze der Störungen

	private  boolean visible = true;
	private boolean enabled = false;
	
	Vector extraSamples;
	Vector lineFilters;
	Vector lineCoords;
	Vector endExtremes;
	

	private Vector pendingItems = new Vector();
	private Vector items = new Vector();
	
	 boolean selected = false;
	
	 private boolean enabled2 = true;

	
	private boolean fastMode = false;
	
	private Vector extras = new Vector();
	
	private Vector areaGroups = new Vector();
	public   Hashtable areaMap = new Hashtable();
	
	private DrillTool dataSource;
	
	private Vector candidates = null;
	
	private Vector holes = new Vector(); //Bohrlochprofile
	
	
	private Area clipArea = null;
	
	private Vector clipPolygons = null;
	
	
	private Layer coloringLayer=null;
	
	Vector points = new Vector();
	private CrossSectionLayout settings = new CrossSectionLayout();
	Vector layerUnitLists = new Vector();
	
	
	private Vector leftLines = new Vector();
	Vector entries = new Vector();
	
	Vector extraLines = new Vector();

	
	String caption = "";
	Vector layerRefs = new Vector();

	
	
	/**
	 * Returns a flat list of triples: the trimmed shapefile title, the ShapefileLayer, and the
	 * Area where its label intervals overlap the belt drawn under a profile line. The list is
	 * empty unless shapefile layers exist and extraLines holds lines.
	 */
	private Vector buildLabelAreas()  {
		Vector result = new Vector();
		Vector target = new Vector();
		Vector layers = MainApp.mainWindow.getShapefileLayers();
		if(layers.size() > 0) {
	
			if(extraLines.size() > 0) {
			
				Vector copyList = new Vector();
				Vector lines = new Vector();
				Vector layerRefs2 = new Vector();
				for(int i = 0; i < extraLines.size(); i++) {
					lines.add(extraLines.get(i));
				}
			
				for(int i = 0; i < this.layerRefs.size(); i++) {
					layerRefs2.add(this.layerRefs.get(i));
				}
			
				// rebuildLayers fills extraLines and layerRefs in pairs, so index i of one belongs
				// to index i of the other.
				for(int i = 0; i < lines.size(); i++) {
					Point2D.Float p = new Point2D.Float();
				
					Vector ext = (Vector)lines.get(i);
					Vector candidates = new Vector();
				
				
					Layer fl = (Layer)layerRefs2.get(i);
					int count = 0;
					copyList.removeAllElements();
				
					for(int k = 0; k < layers.size(); k++) {
						ShapefileLayer sl = (ShapefileLayer)layers.get(k);
							
						if( sl.active == true && sl.isReferenceOf(fl) == true) {
		
							count++;
							copyList.add(sl);
						}
					}
				
					if(count > 0) {
						float Z = 10000;
						//Punkte sind umgekehrt
						
						float yOffset = 0;  
					
						float yOffsetPos = 0;
						float yOffsetNeg = 0;
					
						// Belts with a positive size stack on one side and negative ones on the
						// other. With sizes 2, 3 and -1 the offsets are 0, 2 and 0, which leaves
						// yOffsetPos at 5 and yOffsetNeg at -1.
						for(int k = 0; k < count; k++) {
							ShapefileLayer sl = (ShapefileLayer)copyList.get(k);
							Vector intersects = sl.intersectProfile(this.getPoints());
							// This overwrites the field with each belt size in turn, so the last
							// size remains after the loop.
							this.boxHeight = sl.getBeltSize();
							if(this.boxHeight > 0) {
								yOffset = yOffsetPos;
							} else {
								yOffset = yOffsetNeg;
							}
							if(intersects.size() > 0) {
					
								EditablePath area = new EditablePath();
								// Each outline is traced along its top edge, then back along the
								// same points shifted by boxHeight, then closed at its first
								// point, so the belt follows the line's shape. Elevations are
								// negated to get the drawing y axis.
								for(int m = 0; m < ext.size(); m++) {
									Vector outline = (Vector)ext.get(m);
									Point3d2i pp = (Point3d2i )outline.get(0);
									p.x = (float)pp.w;
									p.y = (float)-pp.z - yOffset;
									area.moveTo(p.x, p.y);
									for(int n = 1; n < outline.size(); n++) {
										pp = (Point3d2i )outline.get(n);
										p.x = (float)pp.w;
										p.y = (float)-pp.z  - yOffset;
										area.lineTo(p.x, p.y);
									}
								
									for(int n = outline.size() - 1; n >= 0 ; n--) {
										pp = (Point3d2i )outline.get(n);
										p.x = (float)pp.w;
										p.y = (float)-pp.z - this.boxHeight - yOffset;
										area.lineTo(p.x, p.y);
									}
								
						
									pp = (Point3d2i )outline.get(0);
									p.x = (float)pp.w;
									p.y = (float)-pp.z  - yOffset;
									area.lineTo(p.x, p.y);
								}
							
								Area polygonArea = new Area(area);
								for(int l = 0; l < intersects.size(); l++) {
								
									EditablePath unit = new EditablePath();
								
									Vector labels = (Vector)intersects.get(l);
									String title = (String)labels.get(0);
									// Index 0 holds the title and the rest are from/to pairs. An
									// odd trailing point is ignored.
									for(int n = 1; n < labels.size()-1; n+=2) {
										LabelPoint lp = (LabelPoint)labels.get(n);
										LabelPoint lp2 = (LabelPoint)labels.get(n+1);
										// With Z at 10000, each interval becomes a vertical strip
										// tall enough to cover belts within that height. The
										// intersect below cuts the strip down to the belt.
										unit.moveTo(lp.distance, Z);
										unit.lineTo(lp2.distance, Z);
										unit.lineTo(lp2.distance, -Z);
										unit.lineTo(lp.distance, -Z);;
										unit.lineTo(lp.distance, Z);
									}
									target.add(title.trim());
									target.add(sl);
									Area clip = new Area(unit);
									clip.intersect(polygonArea);
									target.add(clip);
								
								}
							} 
					
							// The offset grows even when this layer had no intersections, so its
							// place in the stack stays reserved.
							if(this.boxHeight > 0) {
								yOffsetPos += this.boxHeight;
							} else {
								yOffsetNeg += this.boxHeight;
							}
						}	
				
					}
				
				}
				result = target;
			
			} 
		}
		return result;
	}

	
	/**
	 * Feeds each named line into pointCache in project layer order. Names match
	 * case-insensitively, and names without a project unit are skipped. Role 1 units are cached
	 * under their group name, so several units can share one PolylineData.
	 */
	private void updateSeries() {
		if(ProjectManager.getProject() != null) {
			Vector v = ProjectManager.getProject().getLayerOrder();
			for(int i = 0; i < v.size(); i++) {
				String itemName = (String)v.get(i);
				for(int j = 0; j < this.lineNames.size(); j++) {
					String s = (String)this.lineNames.get(j);
					if(s.compareToIgnoreCase(itemName) == 0) {
						String cachename = s;
						if(ProjectManager.getProject().hasUnit(s)== true) {
							if(ProjectManager.getProject().getUnitRole(s) == 1) { 
								cachename = ProjectManager.getProject().getGroupName(s);
							}  
							PolylineData pData = (PolylineData)pointCache.get(cachename);
							if(pData == null) {
								pData = new PolylineData(this, cachename);
								pointCache.put(cachename, pData);
							}
						
							// The item's own role decides primary or secondary, not the role of
							// the name used as the cache key.
							if(ProjectManager.getProject().getUnitRole(itemName) == 1) {
								//das ist eine primäre Zeile
								pData.addPrimary( splitByGrid((Vector)pointLists.get(j)));
							} else {
								pData.addSecondary(splitByGrid ((Vector)pointLists.get(j)));
							}
						}
					}
				}
			
			}
		}
	}
	
	/**
	 * A null point list leaves all previous results in place. Otherwise every derived list is
	 * cleared and rebuilt for the new profile.
	 */
	private  void rebuildLayers(Vector points) {
		if(points == null) return;
		
		extraLines.removeAllElements();
		layerRefs.removeAllElements();
		layerUnitLists.removeAllElements();
		leftLines.removeAllElements();
		entries.removeAllElements();
		
		extraSamples = new Vector();
		lineFilters = new Vector();
		lineCoords = new Vector();
		endExtremes = new Vector();
		
		this.items.removeAllElements();
		this.pendingItems.removeAllElements();
		
		areaMap  = new Hashtable();
		
		Vector lineList = null;

		// This stays -1 unless the active layer is a height grid, in which case it holds the grid
		// cell size.
		offset = -1;
		
		if( MainApp.getActiveLayer() != null) {
			if(MainApp.getActiveLayer() instanceof ContourLayer) {
				Vector v = new Vector();
				v.add(points);
				TriangleMesh con = ((ContourLayer)MainApp.getActiveLayer()).getTin();
				if(con != null) {
					if(this.fastMode == true) {
						lineList = con.buildPolygons(v, null);
					} else {
						lineList = TriangleMesh.clipToBounds(con.getTriangleVertices(), points, con.getBounds());
					}
				}
					
			}
			if(MainApp.getActiveLayer() instanceof HeightGridLayer) {
				Vector v = new Vector();
				v.add(points);
				ElevationGrid grid = ((HeightGridLayer)MainApp.getActiveLayer()).getData().getElevationGrid();
				lineList = grid.clipContours(v, null);
				offset = grid.getCellSize();
			}
		} 
		
		// clipPolygons and coloringLayer are only replaced when the active layer produced lines.
		if(lineList != null) {
			coloringLayer = MainApp.getActiveLayer();
			clipPolygons = lineList;
			
		}
		curveSources.removeAllElements();
		
		if(MainApp.getLayers()!= null) {
		
			for(int i = 0; i < MainApp.getLayers().size(); i++) {
				//zunächst alle Schichtenlinien, Gitter, Konturen und Störungen
				Layer layer = null;
				
				if(MainApp.getLayers().get(i) instanceof GeologicalUnit) {
					layer = (GeologicalUnit)MainApp.getLayers().get(i);
				} else if(MainApp.getLayers().get(i) instanceof HeightGridLayer) {
					layer = (HeightGridLayer)MainApp.getLayers().get(i);
				}  else if(MainApp.getLayers().get(i) instanceof ContourLayer) {
					layer = (ContourLayer)MainApp.getLayers().get(i);
				}  else if(MainApp.getLayers().get(i) instanceof Fault) {
					layer = (Fault)MainApp.getLayers().get(i);
					TriangleMesh faultTin = ((Fault)MainApp.getLayers().get(i)).getFaultTin();
					curveSources.add(faultTin);
				} 					
				
				if(layer != null) {
					Vector v = new Vector();
					v.add(points);
					if(layer instanceof ContourLayer) {
						if(((ContourLayer)layer).getTin() != null) {
							if(this.fastMode == true) {
								lineList = ((ContourLayer)layer).getTin().buildPolygons(v, null);
								// In fast mode the result is stored even when empty. The exact
								// clip below stores only non-empty results.
								extraLines.add(lineList);
								layerRefs.add(layer);
							} else {
								Vector contour = TriangleMesh.clipToBounds(((ContourLayer)layer).getTin().getTriangleVertices(), points, ((ContourLayer)layer).getTin().getBounds());
								if(contour != null && contour.size() > 0) {
									extraLines.add(contour);
									layerRefs.add(layer);
								}
								
							}
						}
					}
					// A unit not in the project adds one line set. A project unit adds base lines
					// as primary and top lines as secondary to a PolylineData keyed by unit name,
					// so one unit can occupy two slots in extraLines.
					if(layer instanceof GeologicalUnit) {
						GeologicalUnit gu = (GeologicalUnit)layer;
						if(  ProjectManager.getProject().hasUnit(layer.getName()) == false) {
							TriangleMesh faces = ((GeologicalUnit)layer).getBaseTriangulation();
							if(faces != null && this.fastMode == false) {
								lineList = TriangleMesh.clipToBounds(faces.getTriangleVertices(), points, faces.getBounds());
								if(lineList != null && lineList.size() > 0) {
									extraLines.add(lineList);
									layerRefs.add(layer);
								}
								
							} else {
								lineList = gu.collectLines(v, null, true);
								extraLines.add(lineList);
								layerRefs.add(layer);
							
								
							}
							
						} else {
							TriangleMesh faces = ((GeologicalUnit)layer).getBaseTriangulation();
								
							PolylineData pData = (PolylineData)areaMap.get(gu.getName());
							 
							if(pData == null) {
								pData = new PolylineData(this, gu.getName());
								pData.setSource(gu);
								areaMap.put(gu.getName(), pData);
										
							}
							
							
							if(faces != null   &&  this.fastMode == false){
								Vector subLines = TriangleMesh.clipToBounds(faces.getTriangleVertices(), points, faces.getBounds());
								if(subLines != null && subLines.size() > 0) {
									pData.setPrimary(subLines);
									extraLines.add(subLines);
									layerRefs.add( (Layer)gu);
								
								} 
							} else {
									lineList = gu.collectLines(v, null, true);
									pData.setPrimary(lineList);
									extraLines.add(lineList);
									layerRefs.add( (Layer)gu);
								
							}
						
							
							faces = gu.getTopTriangulation();
							ElevationGrid grid = gu.getTopInterpolator(); //obere Oberfläche aus dem Gitter
							if(faces != null   && this.fastMode == false){
								Vector subLines = TriangleMesh.clipToBounds(faces.getTriangleVertices(), points, faces.getBounds());
								if(subLines != null && subLines.size() > 0) {
									pData.setSecondary(subLines);
									extraLines.add(subLines);
									layerRefs.add(gu);
								}
							} else {
									// When a top triangulation exists but fast mode is on, lines
									// come from collectLines. Without a top triangulation they
									// come from the top grid.
									if(faces != null) {
										lineList = gu.collectLines(v, null, false);
									} else if(grid != null) {
										lineList = grid .clipContours(v, null);
									}
									
									pData.setSecondary(lineList);
									extraLines.add(lineList);
									layerRefs.add(gu);
								
							}
							
						}
					}
					
					if(layer instanceof HeightGridLayer) {
						lineList = ((HeightGridLayer)layer).getData().getElevationGrid().clipContours(v, null);
						extraLines.add(lineList);
						layerRefs.add(layer);
					
					}
					if(layer instanceof Fault) {
						TriangleMesh faces = ((Fault)layer).getFaultTin();
						if(faces != null) {
							
							if(this.fastMode == true) {
								lineList = faces.buildPolygons(v, null);
								extraLines.add(lineList);
								layerRefs.add(layer);
							} else {
								Vector llist = TriangleMesh.clipToBounds(faces.getTriangleVertices(), points, faces.getBounds());
								if(llist != null && llist.size() > 0) {
									extraLines.add( llist);
									layerRefs.add(layer);
								}
							}
							faces = ((Fault)layer).getClippedOrFaultTin();
							Vector cList = null;
							
							if(this.fastMode== true) {
								cList = faces.buildPolygons(v, null);
							} else {
								cList = TriangleMesh.clipToBounds(faces.getTriangleVertices(), points, faces.getBounds());
								
							}
							if(cList != null) {
							 
								// Each clipped fault line adds one entry to extraSamples,
								// lineCoords, endExtremes and lineFilters, which keeps the four
								// lists index-aligned.
								for(int j = 0; j < cList.size(); j++) {
									Vector line = (Vector)cList.get(j);
								 
								 	//umdrehen, wenn die Linie von oben nach unten läuft
									Point3d2i p = (Point3d2i)line.get(0);
									Point3d2i p2 = (Point3d2i)line.get(line.size() - 1);
									// Orients the line so its first point has the lower or equal
									// z.
									if(p.z > p2.z) {						
										GeometryUtil.reversePoints(line);
									}
									extraSamples.add(line);
									lineCoords.add(new Point3d(1E33, -1E33, 0.0));
									endExtremes.add(new Point3d(1E33, 1E33, 0.0));
									lineFilters.add(layer);
								}
							}
						}
					}
				}
			}
		}
	 
		 //die Ebenen in der Reihenfolge des Projekts hinzufügen
	 	if(ProjectManager.getProject() != null) {
		 	// Rebuilds entries and layerUnitLists in project layer order, skipping empty line
		 	// sets. A unit with both base and top lines is added once per slot.
		 	Vector v = ProjectManager.getProject().getLayerOrder();
		 	
		 	for(int i = 0; i < v.size(); i++) {
		 		String name = (String)v.get(i);
		 		for(int j = 0; j < layerRefs.size(); j++) {
		 			Layer layer = (Layer)layerRefs.get(j);
		 			if(layer != null && layer.getName().compareToIgnoreCase(name) == 0) {
		 				Vector llist =(Vector)extraLines.get(j);
		 				if(llist.size() > 0) {
		 					layerUnitLists.add(llist);
		 					entries.add(layer);
		 				} 
		 			}
		 		}
		 	}
	 	}
	 	
		
		if(extraLines.size() > 0) {
			for(int i = 0; i < extraLines.size(); i++) {
				Vector layer = (Vector)extraLines.get(i);
				for(int j = 0; j < layer.size(); j++) {
					Vector line = (Vector)layer.get(j);
					for(int k = 0; k < line.size(); k++) {
						Point3d2i p = (Point3d2i)line.get(k);
						// z values of 1E32 and above are left out of the range. The range is only
						// widened here.
						if(p.z < 1E32) {
							 
							if(p.z > valueRange.max) {
								valueRange.max = (float) p.z;
							}
							 
							if(p.z < valueRange.min) {
								valueRange.min = (float) p.z;
							}
						}
					}
				}
			}
		}
		updateBounds();
		
		// Built after updateBounds, from the polygons of the active layer.
		if(this.clipPolygons != null) {
			this.clipArea = buildClipArea(clipPolygons, null, null, false);
		}
	
	}
	
	/**
	 * Appends (unit name or GeologicalUnit, line) pairs to target. polygons holds key-then-Area
	 * pairs, while ebenen holds Area-then-key pairs, and a null Area skips its pair. The method
	 * returns before reading ebenen when polygons is null, and ebenen must not be null. A key that
	 * is not a String must be a GeologicalUnit.
	 */
	private void appendLabelPoints(Vector polygons, Vector ebenen, Vector target) {
		Area clip = null;
		if(polygons == null) return;
		
		
		if(polygons.size() > 0) {
			for(int j = 0; j < polygons.size(); j+=2) {
				String unitName = "";
				Layer gu = null;
				
				if(polygons.get(j) instanceof String) {
					unitName =(String)polygons.get(j);
				} else {
					gu = (GeologicalUnit)polygons.get(j);
					unitName = gu.getName();
				}
				
				Area area2 =  (Area)polygons.get(j+1);
				Vector linien = this.extractLines(area2);
				if(linien != null) {
					for(int m = 0; m < linien.size(); m++) {
						if(gu == null) {
							 
							target.add(unitName);
						} else {
							 
							target.add(gu);
						}
						target.add (linien.get(m));
					}
				}
			}
		}
			
					  
		if(ebenen.size() > 0) {
			for(int j = 0; j < ebenen.size(); j+=2) {
				String unitName = "";
				Layer gu = null;
			
				Area area = null;
		
				if(ebenen.get(j) == null) {
				} else {
					area = (Area)ebenen.get(j);
				
					if(ebenen.get(j+1) instanceof String) {
					 unitName =(String)ebenen.get(j+1);
					} else {
						gu = (GeologicalUnit)ebenen.get(j+1);
						unitName = gu.getName();
					}
					
					Vector linien = extractLines(area);
					if(linien != null) {
						for(int m = 0; m < linien.size(); m++) {
							if(gu == null) {
								target.add(unitName);
							} else {
								target.add(gu);
							}
							target.add (linien.get(m));
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns null for an area with no points. placeSamples must return at least one Segment per
	 * sample, in the same order, because its x, y and z are written back into the group's point
	 * holders.
	 */
	private EdgeGroupSource triangulateArea(Area area) {
		EdgeGroupSource group = GeometryUtil.buildEdgeGroup(GeometryUtil.areaToRing(area), area);
	 
		PointHolder[] pointHolders = group.getPointHolders();
		if(pointHolders.length == 0) {
			System.out.println("empty polygon");
			return null;
		}
		Point3d[] samples = new Point3d[pointHolders.length];
				 
		for(int i = 0; i < samples.length; i++) {
			samples[i] = new Point3d(pointHolders[i].x, pointHolders[i].y, 0);
		}
		
		Segment[] triangles = placeSamples(samples);
		
		for(int i = 0; i < pointHolders.length; i++) {
			pointHolders[i].x = triangles[i].x;
			pointHolders[i].y = triangles[i].y;
			pointHolders[i].z = triangles[i].z;
		}
		return group;
	}
	
	
	/**
	 * The dialog is created once and reused. Settings are replaced, applied and the profile
	 * rebuilt only when the dialog ends with OK and returns settings.
	 */
	@Override
	public void editSettings() {
		if(dataSource == null) {
			dataSource = new DrillTool();
		}
		dataSource.setSettings(settings);
		dataSource.setLocationRelativeTo(MainApp.mainWindow);
		dataSource.setOwner(this);
		dataSource.showDialog();
		if(dataSource.getResult() == "OK") {
			if(dataSource.getSettings() != null) {
				settings = dataSource.getSettings();
				applySettings();
				rebuild();
		
			}
		}
	}
	

	
	/**
	 * Makes a deep copy with new lists holding new Point2D.Float objects, so edits to the copy
	 * leave pointLists unchanged.
	 */
	public Vector copyPointLists() {
		Vector result = new Vector();
		if(pointLists.size() > 0) {
			for(int i = 0; i < pointLists.size(); i++) {
				Vector lst = (Vector)pointLists.get(i);
				Vector lst2 = new Vector();
				for(int j = 0; j < lst.size(); j++) {
					Point2D.Float p = (Point2D.Float)lst.get(j);
					lst2.add(new Point2D.Float(p.x, p.y));
				}
				result.add(lst2);
			}
		}
		return result;
	}
	
	public Vector copyLineNames() {
		Vector result = new Vector();
		if(lineNames.size() > 0) {
			for(int i = 0; i < lineNames.size(); i++) {
				result.add(lineNames.get(i));
			}
		}
		return result;
	}
	
	public Vector copyDataPoints() {
		Vector result = new Vector();
		if(points.size() > 0) {
			for(int i = 0; i < points.size(); i++) {
				Point2D.Double p = (Point2D.Double)points.get(i);
				result.add(new Point2D.Double(p.x, p.y));
			}
		}
		return result;
	}
	
	/**
	 * Copies the list only, so the QuabebexProfile objects are shared.
	 */
	public Vector getControlPoints() {
		Vector result = new Vector();
		if(holes.size() > 0) {
			for(int i = 0; i < holes.size(); i++) {
				result.add( (QuabebexProfile)holes.get(i));
			}
		}
		return result;
	}
	
	public void setCaption(String text) {
		caption = text;
		rebuildFor(caption);
	}
	
	/**
	 * Finds where the neighbour's profile crosses this one and keeps only crossing nodes whose
	 * name matches nd, ignoring case. Only the first match is used, and only when the elevations
	 * differ by more than 1E-6.
	 */
	public void alignToNeighbor(SceneNode nd) {
		Vector cps = new Vector();
		ProfileEditor neighborEditor = (ProfileEditor)nd.getStyle();
		 computeIntersections( neighborEditor.getPoints(),cps);
		 
		String myName = nd.getName();
		for(int i = 0; i < cps.size(); i++) {
			SceneNode node2 = (SceneNode)cps.get(i);
			String otherName = node2.getName();
			if(otherName.compareToIgnoreCase(myName) != 0) {
				cps.removeElementAt(i);
				// Steps back so the element shifted into slot i is not skipped.
				i--;
			}
		}
		
		if(cps.size() > 0) {
			SceneNode myNode = nd;
			SceneNode intNode = (SceneNode)cps.get(0);
			
			if(Math.abs(intNode.getGroup().elevation -myNode.getGroup().elevation) > 1E-6) {

				System.out.println("==============================================================================================");
				System.out.println(intNode.getStyle().getName() + "  " + " " + intNode.getGroup().x + "," + intNode.getGroup().y + ", delta " + (intNode.getGroup().elevation -myNode.getGroup().elevation));
				
				Vector points = myNode.getChildren();
				double dist = intNode.getGroup().distance;
				
				// Only the first segment touching dist is changed. A vertex within 1E-4 of dist is
				// moved; otherwise a new vertex is inserted between the segment's ends. Each
				// change also records an entry on the crossing node's editor.
				for(int k = 0; k < points.size()-1; k++) {
					Point2D.Float p0 = (Point2D.Float)points.get(k);
					Point2D.Float p1 = (Point2D.Float)points.get(k+1);
					if(Math.abs(dist - p0.x) < 9.999999999999999E-5) {
						p0.y = (float)myNode.getGroup().elevation;
						((ProfileEditor)intNode.getStyle()).addEntry(MainApp.localize("Linie anpassen"), -1);
						((ProfileEditor)intNode.getStyle()).refreshFromWindow();
						break;
					} else if(Math.abs(dist - p1.x) < 9.999999999999999E-5) {
						p1.y = (float)myNode.getGroup().elevation;
						((ProfileEditor)intNode.getStyle()).refreshFromWindow();
						((ProfileEditor)intNode.getStyle()).addEntry(MainApp.localize("Linie anpassen"), -1);
						
						break;
					} else if( (dist > p0.x && dist < p1.x) || (dist < p0.x && dist > p1.x)) {
						//zwischendrin
						points.insertElementAt(new Point2D.Float((float)dist, (float)intNode.getGroup().elevation), k+1);
						((ProfileEditor)intNode.getStyle()).addEntry(MainApp.localize("Linie anpassen"), -1);
						((ProfileEditor)intNode.getStyle()).refreshFromWindow();
					 
						break;
					}
				}
				neighborEditor.refreshFromWindow();
			} 
			
		}
	}
	 
}
