/*
 * Loads a triangulated surface from a GOCAD TSurf text file into a flat array of points, three per
 * triangle. After checking the first line and a HEADER block, the constructor reads the file three
 * times with one tokenizer. The first pass finds the lowest and highest vertex index, the second
 * maps each index, shifted by that lowest one, to a point, with ATOM lines reusing another
 * vertex's point, and the third turns each TRGL line into three points. A bad first or second line
 * is only printed, which leaves getVertices null.
 */
package app.model;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.HashMap;
import java.util.Vector;

import app.math.Point3d;
import app.ui2.Tokenizer;

public class GocadTinReader
{
	private Point3d[] vertices=null;
	/**
	 * Collects triangle corners in the third pass; it is dropped once copied into vertices.
	 */
	private Vector vertexList=new Vector();	

	public GocadTinReader(String fileUrl) throws IOException
		{
			Tokenizer ts=null;
			ts=new Tokenizer("");
			ts.setDelimiter(" ");
			LineNumberReader lnr=new LineNumberReader(new FileReader(fileUrl));
			// The finally closes whichever reader lnr holds last, including after a number-parsing
			// exception from a malformed line.
			try {
			
			if(lnr.ready())
				{
					String line=lnr.readLine();
					String header="";
					int vmax=0;
					int vmin=10000000;
					if(line.trim().compareToIgnoreCase("GOCAD TSurf 1")==0)					
						{
							// Without a second line, header stays empty and the file is reported
							// as having no HEADER.
							if(lnr.ready())
								{
									header=lnr.readLine();
								}
								if(header.trim().compareToIgnoreCase("HEADER {")==0)
									{
											String attributeName="";
											// read header part of the tin, not used
											while(attributeName.trim().compareToIgnoreCase("}")!=0)
											{
												// The header ends at a line reading },
												// ignoring outer spaces, or at end of file.
												attributeName=lnr.readLine();
												// Stops at end of file when the header is never
												// closed.
												if(attributeName==null) break;
												attributeName.lastIndexOf("name:");
												attributeName.lastIndexOf("*solid*color:");
											}// end of header part												
											// First pass: only the lowest and highest indices from
											// VRTX and ATOM lines are kept, so that keys can start
											// at zero.
											while(lnr.ready())
												{
													// look here for vertices (VRTX defined)	
													attributeName=lnr.readLine();
													int id=0;
													if(attributeName.lastIndexOf("VRTX")>-1)
														{
															ts.reset(attributeName);
															String data=ts.nextToken(); // remove VRTX or ATOM
															data=ts.nextToken(); // vertex index
															id=Integer.parseInt(data);
															
															if(id >vmax) vmax=id;
															if(id < vmin) vmin=id;
														}//end of defined vrtx
													// Region indicator marker lines also contain ATOM,
													// so they are excluded first; if the tokenizer
													// yields null for the second token, the bounds stay
													// unchanged.
													if(attributeName.trim().compareToIgnoreCase("BEGIN_ATOM_REGION_INDICATORS")!=0)
													  if(attributeName.trim().compareToIgnoreCase("END_ATOM_REGION_INDICATORS")!=0)
													  if(attributeName.lastIndexOf("ATOM")>-1)
														{
															ts.reset(attributeName);
															String data=ts.nextToken(); // swallow first token ( ATOM)
															data=ts.nextToken();
															String sourceVertex=data;
															if(data!=null)
																{
																	id=Integer.parseInt(sourceVertex);
																	if(id >vmax) vmax=id;
																	if(id < vmin) vmin=id;
																}
														}//end of atoms
												}
												// For indices 1 to 4, vmin is 1, vmax is 4 and the
												// count is 4; the count is only printed.
												int vertexCount=vmax+1-vmin;
												lnr.close();
												System.out.println("min VRTX index ="+vmin);
												System.out.println(vertexCount);
												HashMap<Integer,Point3d> vertexMap=new HashMap<Integer,Point3d>();
												// second pass
												// vertex definitions
												lnr=new LineNumberReader(new FileReader(fileUrl));
												int index=0;
												while(lnr.ready())
													{
														attributeName=lnr.readLine();
														// look here for vertices (VRTX defined)
															if(attributeName.lastIndexOf("VRTX")>-1)
																{
																	ts.reset(attributeName);
																	ts.nextToken();
																	index=Integer.parseInt(ts.nextToken()); // get the index
																	double x=Double.parseDouble(ts.nextToken());
																	double y=Double.parseDouble(ts.nextToken());
																	double z=Double.parseDouble(ts.nextToken());
																	// Keys are shifted by vmin, so VRTX 3 with vmin 1 is
																	// stored under key 2; a repeated index replaces the
																	// earlier point.
																	vertexMap.put(Integer.valueOf(index-vmin),new Point3d(x,y,z));																	
																}//end of defined vrtx def
															if(attributeName.trim().compareToIgnoreCase("BEGIN_ATOM_REGION_INDICATORS")!=0)
																if(attributeName.trim().compareToIgnoreCase("END_ATOM_REGION_INDICATORS")!=0)
																  if(attributeName.lastIndexOf("ATOM")>-1)
																	{
																		ts.reset(attributeName);
																		attributeName=ts.nextToken(); // swallow first token ( ATOM)
																		attributeName=ts.nextToken();
																		String sourceVertex=attributeName;
																		if(attributeName!=null)
																			{
																				// An ATOM line names a new index and, as its third
																				// token, an existing one; the new key gets that
																				// vertex's Point3d object itself, or null when that
																				// vertex has not yet been read in file order.
																				vertexMap.put(Integer.valueOf(Integer.parseInt(sourceVertex)-vmin),vertexMap.get(Integer.valueOf(Integer.parseInt(ts.nextToken())-vmin)));	
																			}
																	}// end of attributed vrtx																	
													}
												lnr.close();
												System.out.println("Number of points: "+vertexCount);
												
												
												// Third pass: triangles are read only after every
												// vertex and atom is mapped, so a TRGL line may
												// refer to any of them.
												lnr=new LineNumberReader(new FileReader(fileUrl));
												while(lnr.ready())
													{
														attributeName=lnr.readLine();
														// here the triangle is defined
														if(attributeName.lastIndexOf("TRGL")>-1)
															{
																ts.reset(attributeName);
																ts.nextToken(); // swallow first token (TRGL)
																int vindex1=Integer.parseInt(ts.nextToken())-vmin;
																int vindex2=Integer.parseInt(ts.nextToken())-vmin;
																int vindex3=Integer.parseInt(ts.nextToken())-vmin;
																// create the triangle as three points
																Point3d p1=vertexMap.get(Integer.valueOf(vindex1));
																Point3d p2=vertexMap.get(Integer.valueOf(vindex2));
																Point3d p3=vertexMap.get(Integer.valueOf(vindex3));
																// A triangle with any corner lacking a point is
																// dropped, so the list always holds whole triangles
																// of three consecutive points.
																if((p1!=null)&&(p2!=null)&&(p3!=null))
																	{
																			this.vertexList.add(p1);
																			this.vertexList.add(p2);
																			this.vertexList.add(p3);																	
																	}
															}// end of triangle																
													}
													this.vertices=new Point3d[vertexList.size()];
													for(int f=0;f<vertexList.size();f++) this.vertices[f]=(Point3d)vertexList.get(f);
													System.out.println("GOCAD TIN -> "+fileUrl+" "+(this.vertexList.size()/3)+" triangles loaded");
													this.vertexList=null;
													ts=null;	
													lnr.close();
									}//end of HEADER on second line
								else
									{
										System.out.println("No HEADER found -> invalid GOCAD-TIN");
									}							
						}
					else
						{
								System.out.println(fileUrl+" not a valid GOCAD-TIN");		
						}			
			}
			else
			{
				System.out.println("Can't read File : "+fileUrl);
			}
			} finally { lnr.close(); }
		}
	/**
	 * Returns the internal array itself; entries 3k, 3k+1 and 3k+2 form triangle k.
	 */
	public Point3d[] getVertices()
	{
		return this.vertices;
	}	
}
